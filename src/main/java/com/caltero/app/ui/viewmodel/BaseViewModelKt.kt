@file:JvmName("BaseViewModelKt")

package com.caltero.app.ui.viewmodel

/**
 * Extension to update pagination state
 */
fun PaginationState.nextPage() = copy(currentPage = currentPage + 1, isLoadingMore = true)

/**
 * Returns to page 1 with paging re-enabled and no load in progress.
 */
fun PaginationState.reset() = copy(currentPage = 1, hasMore = true, isLoadingMore = false)

fun PaginationState.loadingMore() = copy(isLoadingMore = true)

/**
 * Clears the loading flag and records whether another page may exist.
 */
fun PaginationState.loadedMore(hasMore: Boolean) = copy(isLoadingMore = false, hasMore = hasMore)
