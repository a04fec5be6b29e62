/*
 * Result handler that discards every outcome of its request, whether success or failure.
 */
package com.caltero.app.core

object SendHeartbeatCallback : (Result<Any?>) -> Unit {
    override fun invoke(p1: Result<Any?>) = Unit
}
