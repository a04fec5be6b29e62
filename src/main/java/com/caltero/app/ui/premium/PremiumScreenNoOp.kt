package com.caltero.app.ui.premium

/**
 * A single shared instance that does nothing, usable wherever a callback of type () -> Unit is
 * required.
 */
private object PremiumScreenNoOp : () -> Unit {
    override fun invoke() {}
}
