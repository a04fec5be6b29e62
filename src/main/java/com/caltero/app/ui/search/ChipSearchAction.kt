package com.caltero.app.ui.search

import android.content.Context

import androidx.compose.runtime.MutableState

import com.caltero.app.models.Post
import com.caltero.app.models.Product
import com.caltero.app.models.Tailor
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository

// Puts the chip text into the query and runs the search for it
internal class ChipSearchAction(
    private val chip: String,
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
) : Function0<Unit> {
    /**
     * The query is set before the search starts, so the field already shows the chip text while
     * results load.
     */
    override fun invoke(
    ): Unit {
        // The search is passed the chip string itself, not query.value, so it runs on exactly the
        // chip text.
        query.value = chip
        executeSearch(
            repository,
            chip,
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
