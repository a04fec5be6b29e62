package com.caltero.app.ui.auth

/**
 * Permission outcome is ignored; without the grant the code is simply typed by hand.
 */
object SmsPermissionResult : (Boolean) -> Unit { override fun invoke(granted: Boolean) {} }
