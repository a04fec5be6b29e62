package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

internal class InfoRequestAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: SimpleCallback,
    private val infoRequestNote: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // A blank note sends nothing; otherwise the trimmed text is sent.
        if (readInfoRequestNote(infoRequestNote).isNotBlank()) {
            repo.api.requestOrderInfo(orderId, readInfoRequestNote(infoRequestNote).trim(), simpleCallback)
            // The note is cleared as soon as the request is sent, so it is already empty if the
            // call fails.
            writeInfoRequestNote(infoRequestNote, "")
        }
    }
}
