package com.caltero.app.core

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.json.JSONObject

// Shared HTTP client setup, the preferences-backed session fields (tokens, user identity,
// verification flags), the save and logout helpers, and the JSON field readers.
object ApiClient {
    private const val TAG = "CalteroApiClient"
    private const val PREFS_NAME = "caltero_auth_tg_prefs"

    lateinit var client: OkHttpClient
        private set
    private var prefs: SharedPreferences? = null
    private var onAuthExpired: (() -> Unit)? = null

    private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
    private val networkExecutor = Executors.newCachedThreadPool()
    private val refreshLock = Any()
    /**
     * Copy-on-write lets listeners be added or removed while another thread iterates them.
     */
    internal val wsListeners = CopyOnWriteArrayList<(JSONObject) -> Unit>()

    /**
     * Must run before any use of client, which otherwise throws because it is lateinit; the
     * application context is used so the preferences outlive the caller.
     */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Reads and writes get a longer timeout than connecting; failed connections are retried by
        // OkHttp.
        client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(45, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    // ── Session state ──────────────────────────────────────────────────────────

    var accessToken: String
        get() = prefs?.getString("access_token", "") ?: ""
        set(v) { prefs?.edit()?.putString("access_token", v)?.apply() }

    var refreshToken: String
        get() = prefs?.getString("refresh_token", "") ?: ""
        set(v) { prefs?.edit()?.putString("refresh_token", v)?.apply() }

    var currentUserId: Int
        get() = prefs?.getInt("user_id", 0) ?: 0
        set(v) { prefs?.edit()?.putInt("user_id", v)?.apply() }

    var currentUsername: String
        get() = prefs?.getString("username", "") ?: ""
        set(v) { prefs?.edit()?.putString("username", v)?.apply() }

    var currentDisplayName: String
        get() = prefs?.getString("display_name", "") ?: ""
        set(v) { prefs?.edit()?.putString("display_name", v)?.apply() }

    var currentPhone: String
        get() = prefs?.getString("phone", "") ?: ""
        set(v) { prefs?.edit()?.putString("phone", v)?.apply() }

    var currentAvatar: String
        get() = prefs?.getString("avatar", "") ?: ""
        set(v) { prefs?.edit()?.putString("avatar", v)?.apply() }

    var currentBio: String
        get() = prefs?.getString("bio", "") ?: ""
        set(v) { prefs?.edit()?.putString("bio", v)?.apply() }

    var currentCity: String
        get() = prefs?.getString("city", "") ?: ""
        set(v) { prefs?.edit()?.putString("city", v)?.apply() }

    var currentProvince: String
        get() = prefs?.getString("province", "") ?: ""
        set(v) { prefs?.edit()?.putString("province", v)?.apply() }

    var isTailorVerified: Boolean
        get() = prefs?.getBoolean("is_tailor_verified", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("is_tailor_verified", v)?.apply() }

    var isSellerVerified: Boolean
        get() = prefs?.getBoolean("is_seller_verified", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("is_seller_verified", v)?.apply() }

    var isPremiumUser: Boolean
        get() = prefs?.getBoolean("is_premium", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("is_premium", v)?.apply() }

    var hasCompletedOnboarding: Boolean
        get() = prefs?.getBoolean("onboarding_done", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("onboarding_done", v)?.apply() }

    var twoFactorEnabled: Boolean
        get() = prefs?.getBoolean("two_factor_enabled", false) ?: false
        set(v) { prefs?.edit()?.putBoolean("two_factor_enabled", v)?.apply() }

    // Helpers for auth state
    val isAuthenticated: Boolean get() = accessToken.isNotBlank() && currentUserId > 0

    fun saveUserObj(u: JSONObject?) {
        // Does nothing before init or without a user object; after this check the force-unwrap of
        // prefs below cannot throw.
        if (u == null || prefs == null) return
        val business = u.optStr("business_name")
        val firstName = u.optStr("first_name")
        val lastName = u.optStr("last_name")
        val username = u.optStr("username")
        // Display name falls back from full_name to business_name, then "first last" trimmed, then
        // username; for first "Ana" and blank last it yields "Ana".
        val display = u.optStr("full_name").ifBlank {
            business.ifBlank {
                "$firstName $lastName".trim().ifBlank { username }
            }
        }

        val prefs = prefs!!
        val editor = prefs.edit()

        // Identity, username, display name and phone are written only when present, so a partial
        // user object keeps the stored values; the fields below are always overwritten.
        val uid = u.optInt("id", 0)
        if (uid > 0) editor.putInt("user_id", uid)
        if (username.isNotBlank()) editor.putString("username", username)
        if (display.isNotBlank()) editor.putString("display_name", display)
        val phone = u.optStr("phone_number")
        if (phone.isNotBlank()) editor.putString("phone", phone)
        val avatarUrl = u.optStr("avatar_url").ifBlank { u.optStr("avatar") }
        // Avatar prefers avatar_url over avatar and is stored after resolving through
        // AndroidUtilities, even when both are blank.
        editor.putString("avatar", AndroidUtilities.resolveMediaUrl(avatarUrl))
        editor.putString("bio", u.optStr("bio"))
        editor.putString("city", u.optStr("city"))
        editor.putString("province", u.optStr("province"))
        editor.putBoolean("is_tailor_verified", u.optBoolSafe("is_tailor_verified", false))
        // Either of the two seller flags marks the user as a verified seller.
        editor.putBoolean("is_seller_verified", u.optBoolSafe("is_seller_verified", false) || u.optBoolSafe("is_verified_seller", false))
        editor.putBoolean("is_premium", u.optBoolSafe("is_premium", false))
        editor.putBoolean("two_factor_enabled", u.optBoolSafe("two_factor_enabled", false))
        // Any saved user object marks onboarding as done.
        editor.putBoolean("onboarding_done", true)

        editor.apply()
    }

    /**
     * Clears tokens, identity and flags, but city, province and onboarding_done stay in
     * preferences after logout.
     */
    fun logout() {
        prefs?.edit()
            ?.remove("access_token")
            ?.remove("refresh_token")
            ?.remove("user_id")
            ?.remove("username")
            ?.remove("display_name")
            ?.remove("phone")
            ?.remove("avatar")
            ?.remove("bio")
            ?.remove("is_tailor_verified")
            ?.remove("is_seller_verified")
            ?.remove("is_premium")
            ?.remove("two_factor_enabled")
            ?.apply()
    }

    // ── JSON Helpers ──────────────────────────────────────────────────────────

    fun JSONObject.optStr(key: String, fallback: String = ""): String {
        if (!has(key) || isNull(key)) return fallback
        val value = optString(key, fallback).trim()
        // Treats the literal text "null" or "none" (any case, after trimming) as absent, so a
        // server that stringifies missing values never stores those words as real data.
        return if (value.equals("null", ignoreCase = true) || value.equals("none", ignoreCase = true)) fallback else value
    }

    /**
     * The Safe readers return the fallback for a missing key or explicit JSON null instead of the
     * library default for that type.
     */
    fun JSONObject.optIntSafe(key: String, fallback: Int = 0): Int =
        if (has(key) && !isNull(key)) optInt(key, fallback) else fallback

    fun JSONObject.optLongSafe(key: String, fallback: Long = 0L): Long =
        if (has(key) && !isNull(key)) optLong(key, fallback) else fallback

    fun JSONObject.optBoolSafe(key: String, fallback: Boolean = false): Boolean =
        if (has(key) && !isNull(key)) optBoolean(key, fallback) else fallback

    fun JSONObject.optDoubleSafe(key: String, fallback: Double = 0.0): Double =
        if (has(key) && !isNull(key)) optDouble(key, fallback) else fallback

}
