package com.jaltarel.ai

import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging
import com.jaltarel.ai.data.Api
import com.jaltarel.ai.data.Session
import com.jaltarel.ai.data.Updater
import com.jaltarel.ai.fcm.NotificationChannels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JaltarelApp : Application() {
    override fun onCreate() {
        super.onCreate()

        // Notification channels should exist before any heads-up notification arrives.
        NotificationChannels.ensure(this)

        // Best-effort startup work; failures of Firebase, the network or the
        // updater are swallowed so they never crash the app.
        CoroutineScope(Dispatchers.IO).launch {
            // Each step has its own try, so a Firebase failure never skips the update check below.
            try {
                // Play Services delivers Task listeners on the main thread, so the work inside is
                // moved back to IO.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // The token is stored before registering, so a failed network call still
                        // leaves it saved locally.
                        Session.setFcmToken(applicationContext, token)
                        try {
                            Api(applicationContext).registerFcmToken(token)
                        } catch (_: Exception) { }
                    }
                }
            } catch (_: Exception) {
                // Do not crash the app if Google Play Services/Firebase fails here.
            }

            try {
                Updater(applicationContext).check(false)
            } catch (_: Exception) { }
        }
    }
}
