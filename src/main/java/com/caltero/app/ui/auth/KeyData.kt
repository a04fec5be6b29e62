package com.caltero.app.ui.auth

/**
 * One keypad key: the digit plus its secondary label.
 */
data class KeyData(val digit: String, val sub: String)
