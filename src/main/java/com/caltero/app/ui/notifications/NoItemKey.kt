package com.caltero.app.ui.notifications

/**
 * Key provider that returns null for every item, so the default index-based keys apply.
 */
internal object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
