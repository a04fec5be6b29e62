package com.caltero.app.ui.support

import androidx.compose.runtime.MutableState
import com.caltero.app.models.SupportTicket

internal class SupportDataLoadedCallback(
    private val isLoadingState: MutableState<Boolean>,
    private val ticketsState: MutableState<List<SupportTicket>>,
    private val errorTextState: MutableState<String?>,
) : (List<SupportTicket>?, String?) -> Unit {
    override fun invoke(loadedTickets: List<SupportTicket>?, loadError: String?) {
        // Loading ends whether or not the load succeeded; a null list becomes empty, and the error
        // is replaced, including being cleared when it is null.
        isLoadingState.value = false
        ticketsState.value = loadedTickets.orEmpty()
        errorTextState.value = loadError
    }
}
