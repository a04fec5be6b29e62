package com.caltero.app.ui.viewmodel

/**
 * MviEvent — user actions or system events that trigger state changes.
 */
interface MviEvent
