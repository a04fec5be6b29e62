/*
 * Captures a finished result and replays it into onDone when invoked, which lets delivery run
 * later as a no-argument action.
 */
package com.caltero.app.core

import org.json.JSONObject

private class RunAsyncCallback(
    private val onDone: (Result<JSONObject>) -> Unit,
    private val result: Result<JSONObject>
) : () -> Unit {
    override fun invoke() {
        onDone(result)
    }
}
