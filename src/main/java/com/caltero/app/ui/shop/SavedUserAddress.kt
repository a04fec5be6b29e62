package com.caltero.app.ui.shop

/**
 * Private data class: equality and copy compare all seven fields, including id.
 */
private data class SavedUserAddress(
    val id: Int,
    val title: String,
    val recipientName: String,
    val phone: String,
    val city: String,
    val postalCode: String,
    val addressText: String
)
