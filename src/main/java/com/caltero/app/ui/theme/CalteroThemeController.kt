package com.caltero.app.ui.theme

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object CalteroThemeController {
    private const val PREFS_NAME = "caltero_appearance_prefs"
    private const val KEY_THEME_MODE = "theme_mode"

    @Volatile
    private var initialized = false

    val themeModeState: MutableState<CalteroThemeMode> = mutableStateOf(CalteroThemeMode.DARK)

    /**
     * Runs once; later calls are ignored so a stored choice never overwrites a mode already set by
     * setThemeMode.
     */
    fun init(context: Context) {
        if (initialized) return
        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Missing key or null value both fall back to dark.
        val code = prefs.getString(KEY_THEME_MODE, CalteroThemeMode.DARK.code) ?: CalteroThemeMode.DARK.code
        themeModeState.value = CalteroThemeMode.fromCode(code)
        initialized = true
    }

    fun setThemeMode(context: Context, modeCode: String) {
        val resolved = CalteroThemeMode.fromCode(modeCode)
        themeModeState.value = resolved
        // Marks initialized so a later init cannot replace this choice with the stored value,
        // which apply writes asynchronously.
        initialized = true

        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_THEME_MODE, resolved.code).apply()
    }

    fun toggleTheme(context: Context) {
        // SYSTEM toggles to LIGHT, same as DARK.
        val next = when (themeModeState.value) {
            CalteroThemeMode.LIGHT -> CalteroThemeMode.DARK
            else -> CalteroThemeMode.LIGHT
        }
        setThemeMode(context, next.code)
    }
}
