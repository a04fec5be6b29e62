package com.caltero.app.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.caltero.app.repository.CalteroRepository
import kotlinx.coroutines.launch

/**
 * Tailor list ViewModel
 */
class TailorViewModel(
    private val repository: CalteroRepository
) : BaseViewModel<TailorState, TailorEvent, TailorEffect>() {
    
    /**
     * Paging and filter state lives in the ViewModel, not in TailorState; reduce changes it as a
     * side effect before returning the new state.
     */
    private var currentPage = 1
    private var hasMore = true
    private var currentFilters = TailorFilters()
    
    override fun initialState(): TailorState = TailorState.Loading
    
    override fun reduce(state: TailorState, event: TailorEvent): TailorState {
        return when (event) {
            is TailorEvent.LoadTailors -> {
                // Filters are replaced before loadTailors runs, so the launched fetch reads the
                // new values.
                currentFilters = TailorFilters(
                    city = event.city,
                    query = event.query,
                    categoryFilter = event.categoryFilter,
                    dokhtTypeFilter = event.dokhtTypeFilter,
                    budget = event.budget
                )
                // Without pull-to-refresh, currentPage and hasMore keep their earlier values.
                if (event.isPullToRefresh) {
                    currentPage = 1
                    hasMore = true
                }
                loadTailors()
                TailorState.Loading
            }
            
            is TailorEvent.LoadMoreTailors -> {
                // Once a page shorter than 20 has arrived, further load-more events return the
                // state unchanged.
                if (!hasMore) return state
                currentPage++
                loadTailors(loadMore = true)
                // Only a Loaded state becomes LoadingMore with its current list; any other state
                // is returned as is.
                if (state is TailorState.Loaded) {
                    TailorState.LoadingMore(state.tailors)
                } else {
                    state
                }
            }
            
            is TailorEvent.UpdateFilters -> {
                currentFilters = event.filters
                currentPage = 1
                hasMore = true
                loadTailors()
                TailorState.Loading
            }
            
            is TailorEvent.ClearFilters -> {
                currentFilters = TailorFilters()
                currentPage = 1
                hasMore = true
                loadTailors()
                TailorState.Loading
            }
            
            is TailorEvent.SelectTailor -> {
                // Navigation is emitted before the haptic effect; the state itself does not
                // change.
                emitEffect(TailorEffect.NavigateToTailorProfile(event.tailor))
                emitEffect(TailorEffect.HapticFeedback(HapticType.Light))
                state
            }
        }
    }
    
    private fun loadTailors(loadMore: Boolean = false) {
        viewModelScope.launch {
            repository.fetchTailors(
                currentFilters.city,
                currentFilters.query,
                currentFilters.categoryFilter,
                currentFilters.dokhtTypeFilter,
                currentFilters.budget
            ) { tailors, error ->
                if (error != null || tailors == null) {
                    // A failed load-more leaves the shown list in place instead of replacing it
                    // with Error.
                    if (!loadMore) {
                        setState(TailorState.Error(error ?: "\u062e\u0637\u0627 \u062f\u0631 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u062e\u06cc\u0627\u0637\u0627\u0646"))
                    }
                    return@fetchTailors
                }
                
                // The state is read when the callback runs. If it is no longer Loaded, the new
                // page replaces the list instead of being appended.
                val allTailors = if (loadMore) {
                    val currentState = state.value
                    if (currentState is TailorState.Loaded) {
                        currentState.tailors + tailors
                    } else {
                        tailors
                    }
                } else {
                    tailors
                }
                
                // A full page means more tailors may follow
                hasMore = tailors.size >= 20 // Assume page size is 20
                
                setState(
                    TailorState.Loaded(
                        tailors = allTailors,
                        filters = currentFilters,
                        hasMore = hasMore
                    )
                )
            }
        }
    }
    
    override fun handleEffect(effect: TailorEffect) {
        // Handle side effects if needed
    }
}
