package com.jaltarel.ai.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** The notification channel that pushes arrive on. */
object NotificationChannels {
    const val PUSH = "push"

    /** Creating an existing channel again changes nothing, so this runs at every start. */
    fun ensure(ctx: Context) {
        if (Build.VERSION.SDK_INT < 26) return
        ctx.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(NotificationChannel(PUSH, "الإشعارات", NotificationManager.IMPORTANCE_HIGH))
    }
}
