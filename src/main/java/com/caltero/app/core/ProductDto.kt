/*
 * Holds one product listing as an immutable value, with its seller's details and stock and sales
 * counts.
 */
package com.caltero.app.core

/**
 * The last three seller fields default to 0, an empty string and false, so callers may omit them.
 */
data class ProductDto(
    val id: Int,
    val sellerUsername: String,
    val sellerName: String,
    val title: String,
    val description: String,
    val price: Long,
    val category: String,
    val imageUrl: String,
    val stock: Int,
    val salesCount: Int,
    val isActive: Boolean,
    val sellerId: Int = 0,
    val sellerAvatar: String = "",
    val sellerVerified: Boolean = false
)
