package com.caltero.app.ui.ads

// Default lookup that gives no value for any list item.
private object NoItemKey : Function1<Any?, Any?> {
    /**
     * Returning null for every item means no item gets its own value.
     */
    override operator fun invoke(item: Any?): Any? = null
}
