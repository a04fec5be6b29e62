/*
 * Ignores the outcome of a preferences update, so nothing is reported back.
 */
package com.caltero.app.core

object UpdateAppPreferencesCallback : (Result<Any?>) -> Unit {
    override fun invoke(p1: Result<Any?>) = Unit
}
