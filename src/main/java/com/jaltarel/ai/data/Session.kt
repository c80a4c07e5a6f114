package com.jaltarel.ai.data

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

private val Context.sessionStore by preferencesDataStore(name = "session")

/** The app's saved state: sign-in, device and guest ids, settings and the updater's marks. */
object Session {
    val K_TOKEN = stringPreferencesKey("token")
    val K_ROLE = stringPreferencesKey("role")
    val K_NAME = stringPreferencesKey("full_name")
    val K_EMAIL = stringPreferencesKey("email")
    val K_DEVICE = stringPreferencesKey("device_id")
    val K_GUEST = stringPreferencesKey("guest_id")
    val K_THEME = stringPreferencesKey("theme_mode")
    val K_VOICE = stringPreferencesKey("voice")
    val K_FCM = stringPreferencesKey("fcm_token")
    val K_DISMISSED_UPDATE = stringPreferencesKey("dismissed_update")
    val K_AUTOPLAY = booleanPreferencesKey("autoplay")
    val K_NOTIF = booleanPreferencesKey("notifications")
    val K_LAST_UPDATE_CHECK = longPreferencesKey("last_update_check")

    private fun data(ctx: Context): Flow<Preferences> = ctx.applicationContext.sessionStore.data
    private suspend fun edit(ctx: Context, block: suspend (MutablePreferences) -> Unit) =
        ctx.applicationContext.sessionStore.edit(block)

    suspend fun token(ctx: Context): String? = data(ctx).first()[K_TOKEN]

    suspend fun guestId(ctx: Context): String = id(ctx, K_GUEST) { GuestIdEdit(it) }
    suspend fun deviceId(ctx: Context): String = id(ctx, K_DEVICE) { DeviceIdEdit(it) }

    /** A random id made on first use, inside one edit so that two first callers get the same. */
    private suspend fun id(ctx: Context, key: Preferences.Key<String>, save: (String) -> suspend (MutablePreferences) -> Unit) =
        data(ctx).first()[key] ?: edit(ctx) { if (it[key] == null) save(UUID.randomUUID().toString())(it) }[key]!!

    suspend fun setAuth(ctx: Context, token: String, role: String, fullName: String, email: String) {
        edit(ctx, setAuthEdit(token, role, fullName, email))
    }

    suspend fun clearAuth(ctx: Context) { edit(ctx, ClearAuthEdit) }

    suspend fun fcmToken(ctx: Context): String? = data(ctx).first()[K_FCM]
    suspend fun setFcmToken(ctx: Context, token: String) { edit(ctx, setFcmTokenEdit(token)) }

    suspend fun setThemeMode(ctx: Context, mode: String) { edit(ctx, setThemeModeEdit(mode)) }
    suspend fun setVoice(ctx: Context, voice: String) { edit(ctx, setVoiceEdit(voice)) }
    suspend fun setAutoplay(ctx: Context, v: Boolean) { edit(ctx, setAutoplayEdit(v)) }
    suspend fun setNotifications(ctx: Context, v: Boolean) { edit(ctx, setNotificationsEdit(v)) }

    fun meFlow(ctx: Context): Flow<Me?> = MeFlowMap(data(ctx))
    fun themeModeFlow(ctx: Context): Flow<String> = ThemeModeFlow(data(ctx))
    fun voiceFlow(ctx: Context): Flow<String> = SessionVoiceFlowMap(data(ctx))
    fun autoplayFlow(ctx: Context): Flow<Boolean> = AutoplayFlowMap(data(ctx))
    fun notificationsFlow(ctx: Context): Flow<Boolean> = NotificationsFlow(data(ctx))

    /** The version code the user answered "later" to, if any. */
    suspend fun dismissedUpdate(ctx: Context): Int? = data(ctx).first()[K_DISMISSED_UPDATE]?.toIntOrNull()
    suspend fun setDismissedUpdate(ctx: Context, code: Int) { edit(ctx, setDismissedUpdateEdit(code)) }

    /** Milliseconds since the epoch of the last automatic update check; 0 before the first. */
    suspend fun lastUpdateCheck(ctx: Context): Long = data(ctx).first()[K_LAST_UPDATE_CHECK] ?: 0L
    suspend fun setLastUpdateCheck(ctx: Context, ms: Long) { edit(ctx, setLastUpdateCheckEdit(ms)) }
}
