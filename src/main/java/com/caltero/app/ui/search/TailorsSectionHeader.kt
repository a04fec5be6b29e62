package com.caltero.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caltero.app.models.User

internal class TailorsSectionHeader(
    private val tailorsListState: MutableState<List<User>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionHeaderTitle("سوزن\u200cدوزان و خیاطان تایید شده", tailorsListState.value.size)
    }
}
