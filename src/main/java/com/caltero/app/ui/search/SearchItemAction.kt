package com.caltero.app.ui.search

import android.content.Context

import androidx.compose.runtime.MutableState

import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository

/**
 * Click handler for a search item: the query field and the search both take the item text, so the
 * shown text matches the results being loaded.
 */
internal class SearchItemAction(
    private val itemText: String,
    private val query: MutableState<String>,
    private val repository: CalteroRepository,
    private val usersList: MutableState<List<User>>,
    private val tailorsList: MutableState<List<User>>,
    private val postsList: MutableState<List<Post>>,
    private val productsList: MutableState<List<Product>>,
    private val openOrdersList: MutableState<List<OpenOrderSearchResult>>,
    private val isLoading: MutableState<Boolean>,
    private val showcasePosts: MutableState<List<Post>>,
    private val showcaseTailors: MutableState<List<Tailor>>,
    private val context: Context
) : () -> Unit {
    /**
     * Passes itemText rather than query.value, so the search uses exactly this item's text.
     */
    override fun invoke() {
        // Set before searching so the field already shows the selected text while results load.
        query.value = itemText
        // Trigger immediate search when selecting from recent
        executeSearch(
            repository,
            itemText,
            usersList,
            tailorsList,
            postsList,
            productsList,
            openOrdersList,
            isLoading,
            showcaseTailors,
            showcasePosts,
            context
        )
    }
}
