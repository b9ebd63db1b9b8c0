/*
 * Runs the profile form used after sign-up and when editing from settings. It fills birth date,
 * gender, height, weight, unit, activity and sports from App.context.userDetails, keeps heightInCm
 * and weightInKg as the metric values behind whatever unit is on screen, and updates a BMI as
 * fields change. On continue, updateProfile validates the required fields, copies the form into
 * signUpRequest and the sport ids into updateSportsRequest, then runs
 * performProfileUpdateNetworkWork on the IO dispatcher. That chain saves the profile, may log in,
 * updates sports and refreshes settings. Back on the main thread, applyProfileUpdateSuccess stores
 * the session and picks the next screen.
 */
package com.h2o.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.icu.text.DecimalFormat
import android.icu.text.DecimalFormatSymbols
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MultiAutoCompleteTextView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputLayout
import com.h2o.App
import com.h2o.FormValidator
import com.h2o.R
import com.h2o.SharedPrefsManager
import com.h2o.Utils
import com.h2o.adapters.SportsAdapter
import com.h2o.api_services.ApiResult
import com.h2o.api_services.RetrofitClient
import com.h2o.models.requests.SignUpRequest
import com.h2o.models.requests.UpdateSportsRequest
import com.h2o.models.responses.CommonResponse
import com.h2o.models.responses.GetUserSettings
import com.h2o.models.responses.LoginResponse
import com.h2o.models.responses.SignUpResponse
import com.h2o.models.responses.Sport
import com.h2o.models.responses.SportsResponse

import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

/**
 * Form state lives in these fields: view references found in onCreate, the two requests filled by
 * updateProfile, and heightInCm and weightInKg, which hold metric numbers as text whichever unit
 * the form shows.
 */
class ProfileActivity : AppCompatActivity() {
    /**
     * Comes from the "signUpRequest" extra during registration, or is a fresh SignUpRequest
     * otherwise; updateProfile writes the form values into it before sending.
     */
    var signUpRequest: SignUpRequest? = null
    var updateSportsRequest: UpdateSportsRequest? = null
    var monthAutoCompleteTextView: AutoCompleteTextView? = null
    var monthAutoCompleteLayout: TextInputLayout? = null
    var yearAutoCompleteTextView: AutoCompleteTextView? = null
    var yearAutoCompleteLayout: TextInputLayout? = null
    var genderAutoCompleteTextView: AutoCompleteTextView? = null
    var unitRadioGroup: RadioGroup? = null
    var weightEditText: TextInputLayout? = null
    var heightEditText: TextInputLayout? = null

    /**
     * Height in centimetres as text, rewritten by the height watcher on each edit; an empty string
     * means no usable height, which stops the BMI from being recomputed.
     */
    var heightInCm: String? = ""
    /**
     * Weight in kilograms as text, kept by the weight watcher; a value entered in pounds is stored
     * as whole kilograms, e.g. 150 lb becomes "68".
     */
    var weightInKg: String? = ""


    var sportAutoCompleteTextView: MultiAutoCompleteTextView? = null
    /**
     * Starts with the user's saved sports, is passed as this same list to SportsAdapter, and is
     * the list updateProfile turns into sport_ids.
     */
    val selectedItems = mutableListOf<Sport>()
    /**
     * Wires the form in one pass. Views and saved measurements come first, then the sports
     * request, unit and input listeners. Saved birth date, gender, activity and unit come last, so
     * checking the unit button at the end can run the unit listener that is already attached.
     */
    @SuppressLint("UseKtx")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.setEdgeToEdge(this)
        setContentView(R.layout.activity_profile)

        // API 33 and later use the typed getParcelableExtra overload, and older releases use the
        // untyped one. A missing extra, as on the settings path, falls back to an empty
        // SignUpRequest.
        signUpRequest =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("signUpRequest", SignUpRequest::class.java)
            else intent.getParcelableExtra("signUpRequest")
        if (signUpRequest == null) signUpRequest = SignUpRequest()

        // Starts with no sport ids; updateProfile fills sport_ids just before sending.
        updateSportsRequest = UpdateSportsRequest(emptyList())


        // Pads the root view so content clears the system bars. While the keyboard shows, its
        // height replaces the bottom bar inset, e.g. a 900 px keyboard over a 48 px navigation bar
        // gives 900 px of bottom padding. Returning the insets unchanged passes them on to child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)
        ) { v: View, insets: WindowInsetsCompat ->
            val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom

            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            if (isKeyboardVisible) {
                v.setPadding(
                    systemBarInsets.left,
                    systemBarInsets.top,
                    systemBarInsets.right,
                    keyboardHeight
                )
            } else {
                v.setPadding(
                    systemBarInsets.left,
                    systemBarInsets.top,
                    systemBarInsets.right,
                    systemBarInsets.bottom
                )
            }

            insets
        }
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { view -> finish() }

        val from = intent.getStringExtra("from")
        // When opened from settings, the screen swaps the sign-up image, header and description
        // for the edit-profile title; any other value keeps the layout defaults.
        if (from == "settings") {
            findViewById<ImageView>(R.id.imgLogin).visibility = View.GONE
            findViewById<TextView>(R.id.tv_edit_profile).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_complete_profile).visibility = View.GONE
            findViewById<TextView>(R.id.tv_profile_desc).visibility = View.GONE
        }

        // ===== LOAD EXISTING USER DETAILS =====
        heightEditText = findViewById(R.id.height_layout)
        weightEditText = findViewById(R.id.weight_layout)

        // Load units preference (metric or imperial)
        val toggle = App.context.userDetails?.units

        // Load measurements stored in cm and kg from server
        weightInKg = (App.context.userDetails?.weight_kg ?: "").toString()
        heightInCm = (App.context.userDetails?.height_cm ?: "").toString()

        // Convert to valid floats (or null if invalid/empty)
        val h = heightInCm!!.toFloatOrNull()
        val w = weightInKg!!.toFloatOrNull()
        Log.d("PROFILE ACTIVTY", toggle.toString())
        // Fields and BMI are filled only when both numbers parse; a single missing value leaves
        // both fields blank.
        if (h != null && w != null) {
            // Any units value other than "metric", null included, takes the imperial branch.
            // Metric truncates, so 70.9 kg shows as 70, while imperial rounds, so 70 kg is 154.32
            // lb, shown as 154.
            if (toggle == "metric") {
                // Metric system: show values directly (no conversion needed)
                heightEditText?.editText?.setText(h.toInt().toString())
                weightEditText?.editText?.setText(w.toInt().toString())
            } else {
                // Imperial system: convert cm to feet, kg to lbs
                heightEditText?.editText?.setText(((h / 30.48).roundToInt().toString()))
                weightEditText?.editText?.setText(((w / 0.453592).roundToInt().toString()))
            }

            // Calculate and display BMI
            // Determine if we're using imperial units for BMI calculation
            // If toggle is "imperial" OR toggle is null (default to imperial), use imperial formula
            val isImperial = (toggle == "imperial" || toggle == null)

            // Pass isImperial as the third parameter
            val bmi = Utils.calculateBMI(h, w, isImperial)
            // String.format without a locale uses the device default, so the decimal separator
            // follows device settings.
            findViewById<TextView>(R.id.tv_bmi_value).text = String.format("%.2f", bmi)
        }


        // ===== MONTH DROPDOWN SETUP =====
        // Initialize Month (Birth Month) dropdown with ArrayAdapter
        monthAutoCompleteTextView = findViewById(R.id.birth_month_auto_text_view)
        monthAutoCompleteLayout = findViewById(R.id.birth_month_layout)
        // Zero-padded so the list reads 01 to 12; updateProfile parses the chosen text with toInt,
        // giving 1 to 12.
        val months = listOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")
        val monthAdapter = ArrayAdapter(this, R.layout.custom_dropdown_item, months)
        monthAutoCompleteTextView?.setAdapter(monthAdapter)


        // ===== YEAR DROPDOWN SETUP =====
        // Generate years from 1950 to current year for Birth Year dropdown
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Runs from 1950 up to the current year, oldest first, so the last entry is the current
        // year.
        val years: List<String> = (1950..currentYear).map { "%02d".format(it) }

        // Initialize Year (Birth Year) dropdown with ArrayAdapter
        yearAutoCompleteTextView = findViewById(R.id.birth_year_auto_text_view)
        yearAutoCompleteLayout = findViewById(R.id.birth_year_layout)

        // Show dropdown and scroll to bottom when user touches the year field
        yearAutoCompleteTextView?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                yearAutoCompleteTextView?.showDropDown()
                yearAutoCompleteTextView?.let {
                    it.setListSelection((it.adapter?.count ?: 0) - 1)
                }
                return@setOnTouchListener true
            }
            false
        }
        val yearAdapter = ArrayAdapter(this, R.layout.custom_dropdown_item, years)
        yearAutoCompleteTextView?.setAdapter(yearAdapter)


        // ===== GENDER DROPDOWN SETUP =====
        // Initialize Gender dropdown with Male, Female, and Prefer not to say options
        genderAutoCompleteTextView = findViewById(R.id.gender_auto_text_view)
        // The chosen label is lowercased in updateProfile, e.g. "Prefer not to say" is sent as
        // "prefer not to say"; the saved value is passed through capitalizeWords before display
        // below.
        val genderOptions = listOf("Male", "Female", "Prefer not to say")
        val genderAdapter = ArrayAdapter(this, R.layout.custom_dropdown_item, genderOptions)
        genderAutoCompleteTextView?.setAdapter(genderAdapter)


        sportAutoCompleteTextView = findViewById(R.id.select_sport_auto_text_view)

        // Prevent the keyboard from appearing
        sportAutoCompleteTextView?.showSoftInputOnFocus = false

        // Hide the keyboard when the field gains focus
        sportAutoCompleteTextView?.onFocusChangeListener =
            View.OnFocusChangeListener { v: View, hasFocus: Boolean ->
                if (hasFocus) {
                    (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        v.windowToken,
                        0
                    )
                }
            }

        // Load existing selected sports from user profile
        val sportsFromApi = App.context.userDetails?.sports ?: emptyList()
        selectedItems.addAll(sportsFromApi)

        // The dialog stays up until the sports request returns. lifecycleScope runs the rest on
        // the main thread, and only the call itself moves to IO.
        Utils.showProgressDialog(this)
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                RetrofitClient.call(
                    apiCall = { (this@ProfileActivity.application as App).api.sportsResponse() },
                    responseType = SportsResponse::class.java
                )
            }
            Utils.hideProgressDialog()
            when (result) {
                is ApiResult.Success -> {
                    // The adapter gets every sport plus the shared selectedItems list. Its
                    // callback writes the names of the list it reports as one comma-separated
                    // string, and false in setText keeps the dropdown from filtering or opening on
                    // that text.
                    val allSports = result.data.sports

                    // Create adapter with all available sports and selected items
                    val sportsAdapter = SportsAdapter(
                        this@ProfileActivity,
                        allSports,
                        { selectedList ->
                            sportAutoCompleteTextView?.setText(selectedList.joinToString(", ") { it.name }, false)
                        },
                        selectedItems
                    )

                    sportAutoCompleteTextView?.setAdapter(sportsAdapter)

                    // Update text with selected items
                    sportAutoCompleteTextView?.setText(selectedItems.joinToString(", ") { it.name }, false)

                    // With no input type and no key listener, the field cannot be typed into, so
                    // choices go only through the adapter.
                    sportAutoCompleteTextView?.setInputType(InputType.TYPE_NULL)
                    sportAutoCompleteTextView?.setKeyListener(null)
                }

                is ApiResult.Error -> {
                    // On failure the field gets no adapter, so no sport can be picked. The saved
                    // sports still in selectedItems are still sent with the form.
                    Utils.showErrorSnackBar(findViewById(R.id.main), this@ProfileActivity, "Something went wrong")
                }

            }
        }


        // ===== UNIT TOGGLE (METRIC/IMPERIAL) SETUP =====
        unitRadioGroup = findViewById<RadioGroup>(R.id.unitRadioGroup)

        // Handle unit system change (Metric cm/kg or Imperial ft/lb)
        // Automatically convert values when user switches between units
        unitRadioGroup?.setOnCheckedChangeListener { group, checkedId ->
            unitRadioGroup?.check(checkedId)
            if (checkedId == R.id.radioMetric) {

                // Show labels for metric system (cm and kg)
                findViewById<TextView>(R.id.tv_height).text = "Height (cm)"
                findViewById<TextView>(R.id.tv_weight).text = "Weight (kg)"

                // Display metric values (already in cm/kg from server)
                if (weightInKg != null) {
                    weightEditText?.editText?.setText(weightInKg)
                }
                // Metric shows the stored text unchanged, and the watchers store it back as typed.
                if (heightInCm != null) {
                    heightEditText?.editText?.setText(heightInCm)
                }
            } else if (checkedId == R.id.radioImperial) {

                // Show labels for imperial system (feet and pounds)
                findViewById<TextView>(R.id.tv_height).text = "Height (ft)"
                findViewById<TextView>(R.id.tv_weight).text = "Weight (lb)"

                // Convert kg to pounds (1 kg = 2.205 lbs)
                if ((weightInKg != null) && (weightInKg!!.isNotEmpty())) {
                    weightEditText?.editText?.setText((weightInKg!!.toDouble() * 2.205).toString())
                }

                // Convert cm to feet (1 ft = 30.48 cm)
                if (heightInCm != null && heightInCm!!.isNotEmpty()) {
                    val heightInFeet = heightInCm!!.toDouble() / 30.48
                    // Locale.US keeps a dot as the decimal separator, e.g. 180 cm / 30.48 = 5.905,
                    // shown as "5.91". The watcher's toFloatOrNull needs that dot to read it back,
                    // giving 180.14, stored as "180".
                    heightEditText?.editText?.setText(String.format(Locale.US, "%.2f", heightInFeet))
                }
            }
        }


        // ===== HEIGHT INPUT LISTENER =====
        // Real-time height input validation and BMI calculation

        // Update activity level labels (Low, Moderate, High, Athletic)
        (findViewById<MaterialRadioButton>(R.id.radio_low_activity)).text = getActivityRadioString(
            "Low Activity", "Minimal 0-1 times per week"
        )
        (findViewById<MaterialRadioButton>(R.id.radio_moderate_activity)).text =
            getActivityRadioString(
                "Moderate Activity", "Light exercise 1-3 times per week"
            )
        (findViewById<MaterialRadioButton>(R.id.radio_high_activity)).text =
            getActivityRadioString("High Activity", "Regular exercise 4+ times per week")
        (findViewById<MaterialRadioButton>(R.id.radio_athletic_activity)).text =
            getActivityRadioString("Athletic", "Intense training or competitive sports")
        // Keeps heightInCm in centimetres whatever unit is on screen. It runs on every change,
        // including the setText calls made in onCreate and by the unit listener.
        heightEditText?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val inputHeight = s?.toString() ?: ""
                // Cleared first so text that is not a number of feet, such as "", leaves no stale
                // height; the BMI then keeps its last shown value.
                heightInCm = ""

                if (unitRadioGroup?.checkedRadioButtonId == R.id.radioMetric) {
                    // User is on metric system - height already in cm
                    heightInCm = inputHeight
                } else {
                    // User is on imperial system - convert feet to cm (1 ft = 30.48 cm)
                    val feet = inputHeight.toFloatOrNull()
                    if (feet != null) {
                        // E.g. 5.5 ft gives 167.64 cm, stored as "168".
                        val cm = feet * 30.48
                        heightInCm = cm.roundToInt().toString()
                    }
                }

                // Calculate and display BMI when both height and weight are available
                if (!heightInCm.isNullOrEmpty() && weightInKg?.isNotEmpty()==true) {
                    val hcm = heightInCm!!.toFloatOrNull()
                    val wkg = weightInKg!!.toFloatOrNull()

                    if (hcm != null && wkg != null) {
                        val isImperial = unitRadioGroup?.checkedRadioButtonId == R.id.radioImperial
                        val bmi = Utils.calculateBMI(hcm, wkg, isImperial)
                        findViewById<TextView>(R.id.tv_bmi_value).text =
                            String.format("%.2f", bmi)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // ===== WEIGHT INPUT LISTENER =====
        // Real-time weight input validation and BMI calculation
        weightEditText?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val inputWeight = s?.toString() ?: ""
                // Cleared first for the same reason as heightInCm. A pounds value that does not
                // parse leaves weightInKg empty, and the BMI keeps its last value.
                weightInKg = ""

                if (unitRadioGroup?.checkedRadioButtonId == R.id.radioMetric) {
                    // User is on metric system - weight already in kg
                    weightInKg = inputWeight
                } else {
                    // User is on imperial system - convert pounds to kg (1 kg = 2.205 lbs)
                    val lbs = inputWeight.toFloatOrNull()
                    if (lbs != null) {
                        val kg = lbs * 0.453592
                        weightInKg = kg.roundToInt().toString()
                    }
                }
                Log.e("TAG", "onCreate: $weightInKg")

                // Calculate and display BMI when both height and weight are available
                if (!heightInCm.isNullOrEmpty() && !weightInKg.isNullOrEmpty()) {
                    val hcm = heightInCm!!.toFloatOrNull()
                    val wkg = weightInKg!!.toFloatOrNull()

                    if (hcm != null && wkg != null) {
                        val isImperial = unitRadioGroup?.checkedRadioButtonId == R.id.radioImperial
                        val bmi = Utils.calculateBMI(hcm, wkg, isImperial)
                        findViewById<TextView>(R.id.tv_bmi_value).text =
                            String.format("%.2f", bmi)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // ===== GENDER DROPDOWN VALIDATION =====
        // Clear error when user selects a gender option
        genderAutoCompleteTextView?.setOnClickListener(View.OnClickListener { v: View? ->
            val genderLayout = findViewById<TextInputLayout>(R.id.gender_layout)
            if (genderLayout != null) {
                genderLayout.error = null
            }
        })


        // ===== CONTINUE BUTTON CLICK LISTENER =====
        findViewById<MaterialButton>(R.id.btnContinurProfile).setOnClickListener {
            updateProfile()
        }

        // false keeps the saved month and year from filtering or opening the dropdowns when shown.
        if (App.context.userDetails?.birth_month != null) {
            monthAutoCompleteTextView?.setText(App.context.userDetails?.birth_month.toString(), false)
        }
        if (App.context.userDetails?.birth_year != null) {
            yearAutoCompleteTextView?.setText(App.context.userDetails?.birth_year.toString(), false)
        }

        // The stored gender is passed through Utils.capitalizeWords before it is shown in the
        // field.
        if (App.context.userDetails?.gender != null) {
            genderAutoCompleteTextView?.setText(
                with(Utils) { App.context.userDetails?.gender.toString().capitalizeWords() },
                false
            )
        }

        // Null when the saved level is missing or unknown, leaving the activity group as the
        // layout sets it.
        val checkedId = getCheckedActivityLevel(App.context.userDetails?.activity_level)

        if (checkedId != null) {
            findViewById<RadioGroup>(R.id.radio_group_activity).check(checkedId)
        }

        // Runs after every listener is attached. If it changes the checked button, the unit
        // listener rewrites labels and fields, and the watchers recompute heightInCm and
        // weightInKg. A null units value is treated as imperial, matching the BMI setup above.
        if (App.context.userDetails?.units == "imperial" || App.context.userDetails?.units == null) {
            unitRadioGroup?.check(R.id.radioImperial)
        }else{
            unitRadioGroup?.check(R.id.radioMetric)
        }
    }

    /**
     * Maps lowercase level strings, the form updateProfile sends, to radio ids; any other value
     * gives null.
     */
    private fun getCheckedActivityLevel(level: String?):Int?{
        return when(level){
            "low" -> R.id.radio_low_activity
            "moderate" -> R.id.radio_moderate_activity
            "high" -> R.id.radio_high_activity
            "athletic" -> R.id.radio_athletic_activity
            else ->null
        }
    }

    // ===== ACTIVITY LEVEL HELPER FUNCTIONS =====
    // Get the selected activity level from radio group
    private fun getActivityLevel(): String {
        // Returns the capitalised label for the checked option, which updateProfile lowercases to
        // match getCheckedActivityLevel's keys. With nothing checked the group reports -1, which
        // matches no branch, so "" is returned.
        val radioGroup = findViewById<RadioGroup>(R.id.radio_group_activity)
        val selectedId = radioGroup.getCheckedRadioButtonId()

        return when (selectedId) {
            R.id.radio_low_activity -> "Low"
            R.id.radio_moderate_activity -> "Moderate"
            R.id.radio_high_activity -> "High"
            R.id.radio_athletic_activity -> "Athletic"
            else -> ""
        }
    }

    // Create styled text for activity level options (title + description)
    private fun getActivityRadioString(firstTitle: String, subTitle: String): SpannableString {
        // Title and subtitle share one string split by a newline, and the spans below index into
        // it by the title's length. E.g. for "Athletic" (8 chars), the bold and size spans cover 0
        // to 8 and the gray span starts at 9, so the newline itself gets no style.
        val fullText = firstTitle + "\n" + subTitle

        val spannable = SpannableString(fullText)

        // Bold first line (activity level title)
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            firstTitle.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Set font size for first line (14dp)
        spannable.setSpan(
            AbsoluteSizeSpan(14, true),
            0,
            firstTitle.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Set gray color for second line (activity description)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#484848")),
            (firstTitle + "\n").length,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    /**
     * Result of performProfileUpdateNetworkWork, handed back to the main thread. Success carries
     * what applyProfileUpdateSuccess needs to store the session and choose the next screen; Error
     * carries the snackbar text plus a tag and optional exception for the log.
     */
    internal sealed class ProfileUpdateFlowResult {
        /**
         * loginResponse is set only for a registration that logged in, and userSettings is null
         * when the settings refresh failed.
         */
        data class Success(
            val isRegistration: Boolean,
            val email: String?,
            val password: String?,
            val loginResponse: LoginResponse?,
            val userSettings: GetUserSettings?
        ) : ProfileUpdateFlowResult()

        data class Error(
            val logTag: String,
            val message: String,
            val exception: Throwable? = null
        ) : ProfileUpdateFlowResult()

        data object UserRefreshFailed : ProfileUpdateFlowResult()
    }

    /**
     * Runs the profile chain in a fixed order, each step only after the previous one succeeded:
     * save profile, log in (registration only), update sports, refresh settings. Any API error,
     * non-"ok" status or thrown exception returns an Error at once, so later calls are skipped. It
     * touches no views, and the caller runs it on Dispatchers.IO.
     */
    internal suspend fun performProfileUpdateNetworkWork(
        profileRequest: SignUpRequest,
        sportsRequest: UpdateSportsRequest,
    ): ProfileUpdateFlowResult {
        try {
            // A non-empty password selects the profileResponse endpoint; an empty or null password
            // goes through updateUserProfileResponse instead.
            when (val signupResult = if (profileRequest.password?.isNotEmpty() == true) {
                RetrofitClient.call(
                    apiCall = {
                        (this@ProfileActivity.application as App).api.profileResponse(profileRequest)
                    },
                    responseType = SignUpResponse::class.java
                )
            } else {
                RetrofitClient.call(
                    apiCall = {
                        updateUserProfileResponse(profileRequest)
                    },
                    responseType = SignUpResponse::class.java
                )
            }) {
                is ApiResult.Success -> {
                    val response = signupResult.data
                    Log.d("TAG", "Response: $signupResult")
                    // A response that parses but whose status is not "ok" still ends the chain,
                    // with the server's message.
                    if (response.status != "ok") {
                        return ProfileUpdateFlowResult.Error(
                            logTag = "TAG",
                            message = response.message
                        )
                    }
                }

                is ApiResult.Error -> {
                    // Falls back to a generic message when the error carries no parsed body.
                    return ProfileUpdateFlowResult.Error(
                        logTag = "TAG",
                        message = signupResult.data?.message ?: "Something went wrong",
                        exception = signupResult.exception
                    )
                }
            }

            // Login needs both credentials, so a request with a password but no email is saved
            // through profileResponse above yet skips login here.
            val isRegistration =
                (profileRequest.password != null && profileRequest.password!!.isNotEmpty()) &&
                        (profileRequest.email != null && profileRequest.email!!.isNotEmpty())

            var loginResponse: LoginResponse? = null
            if (isRegistration) {
                when (
                    val loginResult = loginUser(profileRequest.email!!, profileRequest.password!!)
                ) {
                    is ApiResult.Success -> {
                        val parsedLoginResponse = loginResult.data
                        // A status of "ok" with an empty token also counts as failure.
                        if (parsedLoginResponse.status != "ok" || parsedLoginResponse.token.isEmpty()) {
                            return ProfileUpdateFlowResult.Error(
                                logTag = "ProfileActivity",
                                message = parsedLoginResponse.message
                            )
                        }
                        // Kept so applyProfileUpdateSuccess can store the user and token on the
                        // main thread.
                        loginResponse = parsedLoginResponse
                        // The sports update and the settings fetch below are made as the new user.
                        App.context.token = parsedLoginResponse.token
                    }

                    is ApiResult.Error -> {
                        return ProfileUpdateFlowResult.Error(
                            logTag = "ProfileActivity",
                            message = loginResult.data?.message ?: "Something went wrong",
                            exception = loginResult.exception
                        )
                    }
                }
            }

            // Sends the sport ids collected from selectedItems; this step runs for both
            // registration and edits.
            when (val sportsResult = updateSports(sportsRequest)) {
                is ApiResult.Success -> {
                    if (sportsResult.data.status != "ok") {
                        return ProfileUpdateFlowResult.Error(
                            logTag = "TAG",
                            message = sportsResult.data.message
                        )
                    }
                }

                is ApiResult.Error -> {
                    return ProfileUpdateFlowResult.Error(
                        logTag = "TAG",
                        message = sportsResult.data?.message ?: "Something went wrong",
                        exception = sportsResult.exception
                    )
                }
            }

            // Carries the credentials and login response forward with whatever the settings call
            // returned.
            return when (val userResult = fetchUserDetails()) {
                is ApiResult.Success -> {
                    ProfileUpdateFlowResult.Success(
                        isRegistration = isRegistration,
                        email = profileRequest.email,
                        password = profileRequest.password,
                        loginResponse = loginResponse,
                        userSettings = userResult.data
                    )
                }

                // The profile is already saved, so a failed refresh goes on without the settings.
                is ApiResult.Error -> {
                    ProfileUpdateFlowResult.Success(isRegistration, profileRequest.email, profileRequest.password, loginResponse, null)
                }
            }
        } catch (e: Exception) {
            // Any exception thrown along the chain becomes a generic Error, with the exception
            // kept for logging.
            return ProfileUpdateFlowResult.Error(
                logTag = "TAG",
                message = "Something went wrong",
                exception = e
            )
        }
    }

    /**
     * Applies a Success on the main thread. Login data is written first and then settings, which
     * replace userDetails when their status is "ok", so settings win over the login user. For a
     * registration the session is then reset and LoginActivity opened with the "email" extra, and
     * finishAffinity closes this task's activities. An edit just finishes back to the caller.
     */
    private fun applyProfileUpdateSuccess(success: ProfileUpdateFlowResult.Success) {
        success.loginResponse?.let { loginResponse ->
            if (success.email != null && success.password != null) {
                SharedPrefsManager.set(applicationContext, "email", success.email)
                SharedPrefsManager.set(applicationContext, "password", success.password)
            }
            App.context.userDetails = loginResponse.user
            App.context.token = loginResponse.token
        }

        success.userSettings?.let { userSettings ->
            if (userSettings.status == "ok") {
                App.context.userDetails = userSettings.user
            }
        }

        if (success.isRegistration) {
            SharedPrefsManager.clear(this)
            App.context.userDetails = null
            App.context.token = null
            startActivity(
                Intent(this, LoginActivity::class.java).putExtra("email", success.email)
            )
            finishAffinity()
        } else {
            finish()
        }
    }

    /**
     * Wraps the sports endpoint; RetrofitClient.call parses the body as CommonResponse and reports
     * the outcome as an ApiResult.
     */
    private suspend fun updateSports(
        sportsRequest: UpdateSportsRequest,
    ): ApiResult<CommonResponse> {
        return RetrofitClient.call(
            apiCall = { (this@ProfileActivity.application as App).api.updateSports(sportsRequest) },
            responseType = CommonResponse::class.java
        )
    }

    /**
     * Fetches the current user settings, parsed as GetUserSettings, for the last step of the
     * chain.
     */
    private suspend fun fetchUserDetails(): ApiResult<GetUserSettings> {
        return RetrofitClient.call(
            apiCall = { (this@ProfileActivity.application as App).api.getUserSettings() },
            responseType = GetUserSettings::class.java
        )
    }

    /**
     * Logs in with the credentials just registered, parsed as LoginResponse, so the following
     * calls can use the new token.
     */
    private suspend fun loginUser(email: String, password: String): ApiResult<LoginResponse> {
        return RetrofitClient.call(
            apiCall = {
                (this@ProfileActivity.application as App).api.loginResponse(email, password)
            },
            responseType = LoginResponse::class.java
        )
    }

    // ===== PROFILE UPDATE FUNCTION =====
    // Validates form data, saves user profile to server, and logs in automatically
    private fun updateProfile() {
        // Each entry is the error text for one required field, null when filled. The order matches
        // views below, because errors are matched to layouts by index.
        val validations = listOf(
            FormValidator.validateRequired(genderAutoCompleteTextView?.text?.toString(), ""),
            FormValidator.validateRequired(monthAutoCompleteTextView?.text?.toString(), ""),
            FormValidator.validateRequired(yearAutoCompleteTextView?.text?.toString(), ""),
            FormValidator.validateRequired(heightEditText?.editText?.text?.toString(), ""),
            FormValidator.validateRequired(weightEditText?.editText?.text?.toString(), "")
        )

        val views = listOf(
            findViewById<TextInputLayout>(R.id.gender_layout),
            monthAutoCompleteLayout,
            yearAutoCompleteLayout,
            heightEditText,
            weightEditText
        )

        // Attaches a live required-check to each layout so an error clears or reappears as the
        // user edits after a failed press.
        Utils.attachRealTimeValidation(
            views[0],
        ) { FormValidator.validateRequired(it, "") }
        Utils.attachRealTimeValidation(
            views[1],
        ) { FormValidator.validateRequired(it, "") }
        Utils.attachRealTimeValidation(
            views[2],
        ) { FormValidator.validateRequired(it, "") }
        Utils.attachRealTimeValidation(
            views[3],
        ) { FormValidator.validateRequired(it, "") }
        Utils.attachRealTimeValidation(
            views[4],
        ) { FormValidator.validateRequired(it, "") }


        // Sets or clears each layout's error; a null entry removes one left from an earlier press.
        validations.forEachIndexed { index, error ->
            views[index]?.error = error
        }

        // Any missing field stops here, before the request is changed or sent.
        if (validations.any { it != null })
            return


        // With no password this is an edit, so name and email come from the signed-in user rather
        // than the form.
        if (signUpRequest?.password.isNullOrEmpty()) {
            signUpRequest?.first_name = App.context.userDetails?.first_name
            signUpRequest?.last_name = App.context.userDetails?.last_name
            signUpRequest?.email = App.context.userDetails?.email
        }
        // Calculate age from birth month and year
        signUpRequest?.age =
            Utils.calculateAge(
                monthAutoCompleteTextView?.text.toString().toInt(),
                yearAutoCompleteTextView?.text.toString().toInt()
            )
        signUpRequest?.gender = genderAutoCompleteTextView?.text.toString().lowercase()
        // The unit sent is the one checked at press time, read back by onCreate on the next visit
        // to pick the radio button.
        signUpRequest?.units =
            if (unitRadioGroup?.checkedRadioButtonId == R.id.radioMetric) "metric" else "imperial"

        // Convert height to cm if user is on imperial system
        if (unitRadioGroup?.checkedRadioButtonId == R.id.radioMetric) {
            signUpRequest?.height_cm = heightEditText?.editText?.text.toString().toDouble()
        } else {
            signUpRequest?.let {
                val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                it.height_cm =
                    df.format(heightEditText?.editText?.text.toString().toDouble() * 30.48).toDouble()
            }
        }

        // Weight comes from weightInKg, already in kilograms in either unit; text that does not
        // parse sends 0.0.
        signUpRequest?.weight_kg = weightInKg?.toDoubleOrNull() ?: 0.0

        // height gets the same centimetre value as height_cm.
        if (unitRadioGroup?.checkedRadioButtonId == R.id.radioMetric) {
            signUpRequest?.height = heightEditText?.editText?.text.toString().toDouble()
        } else {
            signUpRequest?.let {
                val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                it.height =
                    df.format(heightEditText?.editText?.text.toString().toDouble() * 30.48).toDouble()
            }
        }

        // Weight in kg as tracked by the weight input listener
        signUpRequest?.weight = weightInKg?.toDoubleOrNull() ?: 0.0
        // E.g. "Moderate" is sent as "moderate", the form getCheckedActivityLevel reads back; with
        // nothing checked it is "".
        signUpRequest?.activity_level = getActivityLevel().lowercase()
        // Non-empty after validation; the month list gives values 1 to 12.
        signUpRequest?.birth_month = monthAutoCompleteTextView?.text.toString().toInt()
        signUpRequest?.birth_year = yearAutoCompleteTextView?.text.toString().toInt()
        // Built from selectedItems at press time, so it reflects the list as it stands after any
        // picks.
        updateSportsRequest?.sport_ids = selectedItems.map { it.id }
        // signUpRequest is set in onCreate; a null here ends the press without any request.
        val request = signUpRequest ?: return
        val sportsRequest = updateSportsRequest ?: UpdateSportsRequest(emptyList())

        // The dialog stays up through the whole chain; the work runs on IO and the result is
        // handled back on the main thread.
        Utils.showProgressDialog(this@ProfileActivity)
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                performProfileUpdateNetworkWork(
                    profileRequest = request,
                    sportsRequest = sportsRequest,
                )
            }

            // If the activity is finishing or destroyed by then, the result is dropped without
            // touching views.
            if (isFinishing || isDestroyed) {
                return@launch
            }

            Utils.hideProgressDialog()
            // Success stores the session and moves on; Error logs any exception under its tag and
            // shows its message.
            when (result) {
                is ProfileUpdateFlowResult.Success -> applyProfileUpdateSuccess(result)
                is ProfileUpdateFlowResult.Error -> {
                    result.exception?.let { Log.e(result.logTag, "Exception: ", it) }
                    Utils.showErrorSnackBar(findViewById(R.id.main), this@ProfileActivity, result.message)
                }

                ProfileUpdateFlowResult.UserRefreshFailed -> {
                }
            }
        }
    }
}
