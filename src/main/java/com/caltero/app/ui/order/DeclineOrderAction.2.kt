package com.caltero.app.ui.order

import android.content.Context

import androidx.compose.runtime.MutableIntState

import com.caltero.app.repository.CalteroRepository

internal class DeclineOrderAction(
    private val repo: CalteroRepository,
    private val reqId: Int,
    private val context: Context,
    private val refreshTrigger: MutableIntState
) : () -> Unit {
    override fun invoke() {
        repo.api.declineOrder(reqId, DeclineOrderCallback(context, refreshTrigger))
    }
}
