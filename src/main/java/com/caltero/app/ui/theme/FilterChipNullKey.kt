package com.caltero.app.ui.theme

/** Default item key lambda: returns no key. */
internal object FilterChipNullKey : (Any?) -> Any? {

    /**
     * Returning null means no explicit key is given for any item.
     */
    override fun invoke(item: Any?): Any? = null

}
