package com.caltero.app.ui.search

import kotlin.jvm.internal.Lambda

object NullItemKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
