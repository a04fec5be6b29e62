package com.caltero.app.ui.marketplace

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caltero.app.network.CalteroApiService
import com.caltero.app.network.NetworkModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Only the first page is requested, so at most 12 products are fetched; category filtering happens
 * afterwards on this page, so a filtered list can hold fewer than 12 even when more matches exist
 * on the server.
 */
private const val MARKETPLACE_PAGE_SIZE = 12

class MarketplaceViewModel(application: Application) : AndroidViewModel(application) {

    private val api: CalteroApiService = NetworkModule.getApiService(application.applicationContext)

    private val _uiState = MutableStateFlow(MarketplaceUiState())
    val uiState: StateFlow<MarketplaceUiState> = _uiState.asStateFlow()

    init {
        loadProducts()
    }

    fun loadProducts(category: String? = null, sellerUsername: String? = null) {
        viewModelScope.launch {
            // Category is stored before the request so the UI reflects the selection while
            // loading; the previous product list stays visible until the response replaces it.
            _uiState.update {
                it.copy(
                    isLoading = true,
                    errorMessage = null,
                    selectedCategory = category
                )
            }
            try {
                val response = api.getProducts(
                    MARKETPLACE_PAGE_SIZE,
                    1,
                    sellerUsername
                )
                if (response.isSuccessful) {
                    // A successful response with no body or no results yields an empty list rather
                    // than an error.
                    val allProducts = response.body()?.results.orEmpty()
                    // A null or blank category shows the whole page; otherwise the match ignores
                    // case, so "Dress" and "dress" select the same items.
                    val filteredProducts = if (!category.isNullOrBlank()) {
                        allProducts.filter { product ->
                            product.category.equals(category, ignoreCase = true)
                        }
                    } else {
                        allProducts
                    }
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            products = filteredProducts
                        )
                    }
                } else {
                    // Non-2xx responses keep the old products and only surface the HTTP status
                    // code in the message.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "خطا در دریافت محصولات (${response.code()})"
                        )
                    }
                }
            } catch (e: Exception) {
                // Any thrown exception, including parse failures, is reported as a connection
                // error.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "خطای اتصال به سرور نژوا"
                    )
                }
            }
        }
    }
}
