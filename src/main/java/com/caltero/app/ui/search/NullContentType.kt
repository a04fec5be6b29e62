package com.caltero.app.ui.search

/**
 * Content-type provider that always yields null, so every item counts as the same type.
 */
object NullContentType : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
