/*
 * Holds an already-built update info and delivers it to onDone when invoked.
 */
package com.caltero.app.core

internal class CheckUpdateCallback(
    private val onDone: (AppUpdateInfo) -> Unit,
    private val info: AppUpdateInfo
) : () -> Unit {
    override fun invoke() {
        onDone(info)
    }
}
