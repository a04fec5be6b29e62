package com.caltero.app.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.models.Post
import com.caltero.app.repository.CalteroRepository
import kotlinx.coroutines.CoroutineScope

/** اکشن بارگیری صفحه بعدی پست‌ها در صفحه خانه. */
internal class HomeLoadNextPageAction(
    private val repo: CalteroRepository,
    private val isLoading: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val hasMorePages: MutableState<Boolean>,
    private val selectedCategory: MutableState<String>,
    private val currentPage: MutableIntState,
    private val allPosts: MutableState<List<Post>>
) {
    /**
     * Forwards all state holders to loadNextPage; the scope argument is not passed on.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        loadNextPage(
            repo = repo,
            isLoading = isLoading,
            isLoadingMore = isLoadingMore,
            hasMorePages = hasMorePages,
            selectedCategory = selectedCategory,
            currentPage = currentPage,
            allPosts = allPosts
        )
    }
}
