package com.caltero.app.ui.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SupportHeroItem(
    private val showCreateState: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The remember keeps one action instance across recompositions so the card's click
        // argument does not change on every pass.
        SupportHeroCard(onCreateClick = remember { ShowCreateFromHeroAction(showCreateState) })
    }
}
