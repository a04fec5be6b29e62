package com.caltero.app.ui.theme

enum class CalteroThemeMode(val code: String) {
    DARK("dark"),
    LIGHT("light"),
    SYSTEM("system");

    companion object {
        /**
         * Case and surrounding spaces are ignored; null, empty or unknown codes all become DARK,
         * e.g. " Light " gives LIGHT.
         */
        fun fromCode(code: String?): CalteroThemeMode {
            return when (code?.lowercase()?.trim()) {
                "light" -> LIGHT
                "system" -> SYSTEM
                else -> DARK
            }
        }
    }
}
