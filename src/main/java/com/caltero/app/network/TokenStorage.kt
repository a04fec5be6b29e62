package com.caltero.app.network

import android.content.Context

/**
 * The session tokens and signed-in user id and username of both API stacks: they live in
 * core.ApiClient's preferences file under its keys, so a sign-in, sign-out or username change
 * through either client is seen by the other.
 */
class TokenStorage private constructor(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getAccessToken(): String? = prefs.getString(KEY_ACCESS, null)?.takeIf { it.isNotBlank() }
    fun getRefreshToken(): String? = prefs.getString(KEY_REFRESH, null)?.takeIf { it.isNotBlank() }

    fun saveTokens(access: String, refresh: String) {
        prefs.edit().putString(KEY_ACCESS, access).putString(KEY_REFRESH, refresh).apply()
    }

    // core.ApiClient counts a session as signed in only with a user id beside the token.
    fun saveUserId(id: Int) {
        prefs.edit().putInt("user_id", id).apply()
    }

    fun getUserId(): Int = prefs.getInt("user_id", 0)
    fun getUsername(): String = prefs.getString("username", "") ?: ""

    fun saveUsername(username: String) {
        prefs.edit().putString("username", username).apply()
    }

    /** Signs out of both stacks: removes what core.ApiClient.logout removes. */
    fun clear() {
        prefs.edit().apply {
            listOf(
                KEY_ACCESS, KEY_REFRESH, "user_id", "username", "display_name", "phone", "avatar", "bio",
                "is_tailor_verified", "is_seller_verified", "is_premium", "two_factor_enabled",
            ).forEach { remove(it) }
        }.apply()
    }

    companion object {
        private const val PREFS_NAME = "caltero_auth_tg_prefs"
        private const val KEY_ACCESS = "access_token"
        private const val KEY_REFRESH = "refresh_token"

        @Volatile
        private var instance: TokenStorage? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TokenStorage =
            instance ?: TokenStorage(context).also { instance = it }
    }
}
