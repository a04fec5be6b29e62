package com.caltero.app.ui.support

import androidx.compose.runtime.MutableState

internal class ShowCreateFromHeroAction(
    private val showCreateState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Same effect as ShowCreateDialogAction, kept separate for the hero card.
     */
    override fun invoke() { showCreateState.value = true }
}
