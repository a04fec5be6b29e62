package com.caltero.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.caltero.app.models.User

internal class UsersSectionHeader(
    private val usersListState: MutableState<List<User>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionHeaderTitle("کاربران و هنرمندان", usersListState.value.size)
    }
}
