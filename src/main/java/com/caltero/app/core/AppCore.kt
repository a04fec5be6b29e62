package com.caltero.app.core

import android.content.Context

/** The application context for code that has none at hand; CalteroApplication sets it first. */
object AppCore {
    @Volatile
    var appContext: Context? = null
}
