package com.caltero.app.ui.profile

/**
 * Key function that always returns null, whatever item it receives.
 */
object NullKeyLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
