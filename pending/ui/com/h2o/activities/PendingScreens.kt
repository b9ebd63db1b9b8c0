// Build-order placeholders, not app code: the two screens services/notification's
// BleNotificationManager names in its intents, so the BLE layer builds before activities/ joins
// the build. This folder and its pom line go when the screens come in.
package com.h2o.activities

import androidx.appcompat.app.AppCompatActivity

class LogsActivity : AppCompatActivity()

class SplashActivity : AppCompatActivity()
