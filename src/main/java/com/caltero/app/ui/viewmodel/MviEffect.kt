package com.caltero.app.ui.viewmodel

/**
 * MviEffect — one-off event emitted to UI (navigation, toast, haptic).
 */
interface MviEffect
