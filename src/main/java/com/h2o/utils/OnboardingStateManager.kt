package com.h2o.utils

import android.content.Context
import android.content.SharedPreferences

// tracks locations in onboarding process
class OnboardingStateManager(context: Context) {
    // Define keys for SharedPreferences
    private val recordingTimeKey = "recordingTime"
    /**
     * These strings are the names stored on disk. Renaming one makes previously saved values
     * unreadable under the new name.
     */
    private val isRecordedKey = "isRecorded"
    private val isRecordingKey = "isRecording"
    private val waterDrinkingTimeKey = "waterDrinkingTime"
    private val hasDrunkWaterKey = "hasDrunkWater"
    private val drinkingWaterKey = "drinkingWater"
    private val postWaterRecordingTimeKey = "postWaterRecordingTime"
    private val postWaterRecordingKey = "postWaterRecording"
    private val postWaterRecordedKey = "postWaterRecorded"
    private val uploadedAndValidatedKey = "uploadedAndValidated"
    private val nextDayScheduledKey = "nextDayScheduled"
    private val onboardingFinishedKey = "onboardingFinished"
    /**
     * Any other code opening "h2o_prefs" reads and writes these same keys.
     */
    private val initializedKey = "initialized"

    // init sharedPreferences with Context
    private val prefs: SharedPreferences = context.getSharedPreferences("h2o_prefs", Context.MODE_PRIVATE)

    // Property to manage start recording time
    @set:JvmName("setStartRecordingTimer")
    var startRecordingTime: Long
        get() = prefs.getLong(recordingTimeKey, System.currentTimeMillis()) // Retrieves stored time or defaults to current time if not available
        set(value) {
            prefs.edit().apply {
                // Until this setter runs, the getter returns the current time on every read, so an
                // unset time cannot be told apart from a stored one. The same holds for
                // waterDrinkingTime and postWaterRecordingTime.
                putLong(recordingTimeKey, value) // stores provided time value in SharedPreferences
                // apply() updates the in-memory value at once, so the getter sees it immediately.
                // The disk write happens later and can be lost if the process dies first.
                apply() // saves changes asynchronously
            }
        }

    // Property to manage the recording state
    @get:JvmName("getIsRecorded")
    @set:JvmName("setIsRecorded")
    var isRecorded: Boolean
        get() = prefs.getBoolean(isRecordedKey, false) // returns stored boolean value, false by default
        set(value) {
            // The JvmName annotations only change the accessor names Java callers see. Kotlin code
            // still uses the property name.
            prefs.edit().apply {
                putBoolean(isRecordedKey, value) // stores provided value in SharedPreferences
                apply() // saves changes
            }
        }

    // Property to manage the "is recording" state
    @get:JvmName("getIsRecording")
    @set:JvmName("setIsRecording")
    var isRecording: Boolean
        get() = prefs.getBoolean(isRecordingKey, false) // returns stored boolean value, false by default
        set(value) {
            prefs.edit().apply {
                putBoolean(isRecordingKey, value) // saves provided value to SharedPreferences
                apply()
            }
        }

    // Property to manage flag to check if onboarding has been initialized
    var isInitialized: Boolean
        get() = prefs.getBoolean(initializedKey, false) // Returns stored boolean value, false if not set
        set(value) {
            prefs.edit().apply {
                putBoolean(initializedKey, value)
                apply()
            }
        }

    // Property to track the time when water was drunk
    var waterDrinkingTime: Long
        get() = prefs.getLong(waterDrinkingTimeKey, System.currentTimeMillis())
        set(value) {
            prefs.edit().apply {
                putLong(waterDrinkingTimeKey, value)
                apply()
            }
        }

    // Property to check if the user has drunk water
    var hasDrunkWater: Boolean
        get() = prefs.getBoolean(hasDrunkWaterKey, false)
        set(value) {
            prefs.edit().apply {
                putBoolean(hasDrunkWaterKey, value)
                apply()
            }
        }

    // Property to track if the person is currently drinking water
    var drinkingWater: Boolean
        get() = prefs.getBoolean(drinkingWaterKey, false)
        set(value) {
            prefs.edit().apply {
                putBoolean(drinkingWaterKey, value)
                apply()
            }
        }

    // Property to track the time after drinking water (post-water recording time)
    var postWaterRecordingTime: Long
        get() = prefs.getLong(postWaterRecordingTimeKey, System.currentTimeMillis())
        set(value) {
            prefs.edit().apply {
                putLong(postWaterRecordingTimeKey, value)
                apply()
            }
        }

    // Property to check if the post-water recording has been completed
    var postWaterRecorded: Boolean
        get() = prefs.getBoolean(postWaterRecordedKey, false)
        set(value) {
            prefs.edit().apply {
                putBoolean(postWaterRecordedKey, value)
                apply()
            }
        }


    // Property to check if the post-water recording is in progress
    var postWaterRecording: Boolean
        get() = prefs.getBoolean(postWaterRecordingKey, false)
        set(value) {
            prefs.edit().apply {
                putBoolean(postWaterRecordingKey, value)
                apply()
            }
        }

    /**
     * Reads false until set, like the other flags here. Each flag is stored independently, so
     * nothing keeps them consistent with one another.
     */
    var uploadedAndValidated: Boolean
        get() = prefs.getBoolean(uploadedAndValidatedKey, false)
        set(value) {
            prefs.edit().apply {
                putBoolean(uploadedAndValidatedKey, value)
                apply()
            }
        }

    // Property to check if the next day tracking has been scheduled
    var nextDayScheduled: Boolean
        get() = prefs.getBoolean(nextDayScheduledKey, false)
        set(value) {
            prefs.edit().apply {
                putBoolean(nextDayScheduledKey, value)
                apply()
            }
        }

    // Property to track whether the entire onboarding process is finished
    var onboardingFinished: Boolean
        get() = prefs.getBoolean(onboardingFinishedKey, false)
        set(value) {
            prefs.edit().apply {
                putBoolean(onboardingFinishedKey, value)
                apply()
            }
        }
}
