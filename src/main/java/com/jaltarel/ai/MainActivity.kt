/*
 * Runs the app's Compose UI: it installs the splash screen, draws edge-to-edge, asks for the
 * notification permission if it is not yet granted, then sets App inside JaltarelTheme as the
 * content.
 */
package com.jaltarel.ai

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.jaltarel.ai.ui.App
import com.jaltarel.ai.ui.JaltarelTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen has to be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // On API 33+ the notification permission has to be requested at runtime.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request does not block: setContent below runs before the user answers, and 1001
            // is the request code that comes back with the result.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001
            )
        }
        setContent {
            JaltarelTheme {
                App()
            }
        }
    }
}
