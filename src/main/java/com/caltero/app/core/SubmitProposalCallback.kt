/*
 * Parses a successful raw result into a proposal for onDone. A failure is forwarded without
 * touching the value.
 */
package com.caltero.app.core

import org.json.JSONObject

private class SubmitProposalCallback(
    private val onDone: (Result<ProposalDto>) -> Unit,
) : (Result<Any?>) -> Unit {
    override fun invoke(p1: Result<Any?>) {
        p1.exceptionOrNull()?.let {
            onDone(Result.failure(it))
            return
        }
        onDone(Result.success(ApiClient.parseProposalDto(p1.getOrNull() as JSONObject)))
    }
}
