/*
 * Parses a successful JSON object into an AgreementDto through ApiClient.parseAgreementDto and
 * hands the Result to onDone, and a failure skips parsing.
 */
package com.caltero.app.core

import org.json.JSONObject

private class PrepareAgreementCallback(
    private val onDone: (Result<AgreementDto>) -> Unit
) : (Result<JSONObject>) -> Unit {
    override fun invoke(result: Result<JSONObject>) {
        result
            .map { obj -> ApiClient.parseAgreementDto(obj) }
            .let(onDone)
    }
}
