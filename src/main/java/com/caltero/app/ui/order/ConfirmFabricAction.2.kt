package com.caltero.app.ui.order

import android.content.Context

import androidx.compose.runtime.MutableIntState

import com.caltero.app.repository.CalteroRepository

internal class ConfirmFabricAction(
    private val repo: CalteroRepository,
    private val actId: Int,
    private val context: Context,
    private val refreshTrigger: MutableIntState
) : () -> Unit {
    override fun invoke() {
        repo.confirmFabricReceived(actId, ConfirmFabricCallback(context, refreshTrigger))
    }
}
