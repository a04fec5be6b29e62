package com.caltero.app.storage

/**
 * Calls every registered observer in the order that CalteroStorage.observers iterates them.
 */
object NotifyObserversAction : () -> Unit {
    override fun invoke() {
        CalteroStorage.observers.forEach { it() }
    }
}
