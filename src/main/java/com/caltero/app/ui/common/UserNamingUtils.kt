package com.caltero.app.ui.common

object UserNamingUtils {
    fun clean(text: String?, fallback: String = ""): String {
        val s = text?.trim() ?: return fallback
        // The literal strings "null", "None" and "null null" (any case) count as missing, just
        // like blank text.
        if (s.isEmpty() || s.equals("null", true) || s.equals("None", true) || s.equals("null null", true)) return fallback
        return s
    }

    /**
     * A business name wins over the username, and the fixed label is returned only when both clean
     * to empty.
     */
    fun getDisplayName(businessName: String?, username: String?): String {
        val bName = clean(businessName)
        if (bName.isNotEmpty()) return bName
        
        val uName = clean(username)
        if (uName.isNotEmpty()) return uName
        
        return "کاربر نژوا"
    }

    fun getHandle(username: String?): String {
        val uName = clean(username)
        return if (uName.isNotEmpty()) "@$uName" else ""
    }
}
