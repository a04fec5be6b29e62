package com.caltero.app.ui.notifications

/**
 * Returns null for every item, whatever is passed in, including null.
 */
object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
