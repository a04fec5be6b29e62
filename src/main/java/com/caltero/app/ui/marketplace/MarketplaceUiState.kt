package com.caltero.app.ui.marketplace

import com.caltero.app.models.ProductDto

/**
 * isLoading defaults to true, so a fresh state shows loading before any products arrive.
 */
data class MarketplaceUiState(
    val isLoading: Boolean = true,
    val products: List<ProductDto> = emptyList(),
    val errorMessage: String? = null,
    val selectedCategory: String? = null,
)
