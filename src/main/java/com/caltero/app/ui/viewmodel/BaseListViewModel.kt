package com.caltero.app.ui.viewmodel

/**
 * Extended BaseViewModel for paginated list screens.
 */
abstract class BaseListViewModel<Item, State : MviState, Event : MviEvent, Effect : MviEffect> : BaseViewModel<State, Event, Effect>() {

    /**
     * Reset on each successful first load and advanced by one per successful loadMore; subclasses
     * can read it but only these loaders replace it.
     */
    protected var pagination = PaginationState()
        private set

    /**
     * Load first page (reset pagination)
     *
     * @param loader Function to load data
     * @param onSuccess Callback on success containing new state
     * @param onError Callback on error containing new state
     */
    protected suspend fun loadFirstPage(
        loader: suspend (page: Int, pageSize: Int) -> Result<List<Item>>,
        onSuccess: (List<Item>) -> State,
        onError: (String) -> State
    ) {
        // The first page is always page 1, whatever page was reached before.
        val result = loader(1, pagination.pageSize)

        // On failure pagination is left unchanged, so the previous page position and hasMore still
        // apply.
        result.fold(
            onSuccess = { items ->
                pagination = pagination.reset()
                pagination = pagination.loadedMore(items.size >= pagination.pageSize)
                val newState = onSuccess(items)
                setState(newState)
            },
            onFailure = { error ->
                val newState = onError(error.message ?: "خطای ناشناخته")
                setState(newState)
            }
        )
    }

    /**
     * Load next page (append data)
     *
     * @param loader Function to load data
     * @param onSuccess Callback on success containing new state
     * @param onError Callback on error containing new state
     */
    protected suspend fun loadMore(
        loader: suspend (page: Int, pageSize: Int) -> Result<List<Item>>,
        onSuccess: (List<Item>) -> State,
        onError: (String) -> State
    ) {
        // Skips when a load is marked in progress or the last page came back short.
        if (pagination.isLoadingMore || !pagination.hasMore) return

        // Pages are 1-based, so after page 3 this requests page 4.
        val nextPage = pagination.currentPage + 1
        val result = loader(nextPage, pagination.pageSize)

        result.fold(
            onSuccess = { items ->
                val hasMore = items.size >= pagination.pageSize
                pagination = pagination.nextPage().loadedMore(hasMore)
                val newState = onSuccess(items)
                setState(newState)
            },
            onFailure = { error ->
                val newState = onError(error.message ?: "خطای ناشناخته")
                setState(newState)
            }
        )
    }
}
