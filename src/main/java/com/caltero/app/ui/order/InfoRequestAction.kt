package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

internal class InfoRequestAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: SimpleOrderCallback,
    private val infoRequestNote: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // A blank note sends nothing; otherwise the trimmed text is sent.
        if (infoRequestNote.value.isNotBlank()) {
            repo.api.requestOrderInfo(orderId, infoRequestNote.value.trim(), simpleCallback)
            // The note is cleared as soon as the request is sent, so it is already empty if the
            // call fails.
            infoRequestNote.value = ""
        }
    }
}
