package com.jaltarel.ai.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.jaltarel.ai.data.Updater

/**
 * Manual "check for update": checks for a newer release, downloads and
 * verifies it, starts the install and reports each step through updateText.
 */
internal suspend fun checkForUpdate(
    ctx: Context,
    updateBusy: MutableState<Boolean>,
    updateText: MutableState<String>,
) {
    val u = Updater(ctx)
    val result = u.check(true)
    // Busy is cleared once the check finishes, so it is already false while the download runs.
    updateBusy.value = false
    val info = result.info
    if (info == null) {
        // A missing release reports up to date only if the server answered.
        updateText.value = if (result.reachedServer) {
            "أنت على أحدث إصدار"
        } else {
            "تعذّر الوصول لخادم التحديثات (تحقق من الإنترنت)"
        }
        return
    }
    updateText.value = "يوجد إصدار أحدث ${info.versionName} — جارٍ التنزيل والتحقق…"
    val apk = u.downloadAndVerify(info)
    // A failed install gets the same message as a failed download.
    updateText.value = when {
        apk == null -> "تعذّر تنزيل التحديث أو التحقق منه الآن"
        u.install(apk) -> "التحديث جاهز — أكمل التثبيت من شاشة النظام"
        else -> "تعذّر تنزيل التحديث أو التحقق منه الآن"
    }
}
