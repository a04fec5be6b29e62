package com.caltero.app.ui.order

/**
 * Key selector that always returns null, so list items get no explicit key.
 */
private object WorkbenchItemNoKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
