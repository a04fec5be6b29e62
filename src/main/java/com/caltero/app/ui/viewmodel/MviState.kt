package com.caltero.app.ui.viewmodel

/**
 * MviState — representation of the screen state.
 */
interface MviState
