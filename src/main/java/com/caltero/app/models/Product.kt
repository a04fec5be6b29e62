package com.caltero.app.models

/**
 * Seller fields default to empty strings and sellerIsVerified defaults to true when not supplied.
 */
data class Product(
    val id: Int,
    val title: String,
    val description: String = "",
    val price: Int,
    val category: String,
    val imageUrl: String,
    val stock: Int = 1,
    val sellerName: String = "",
    val sellerAvatar: String = "",
    val sellerUsername: String = "",
    val sellerPhone: String = "",
    val sellerIsVerified: Boolean = true,
    val isActive: Boolean = true,
    val createdAt: String = "",
)
