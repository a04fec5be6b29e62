/*
 * Carries one user address as read-only values; data-class equality compares every field,
 * isDefault included.
 */
package com.caltero.app.core

data class UserAddressDto(
    val id: Int,
    val title: String,
    val province: String,
    val city: String,
    val address: String,
    val postalCode: String,
    val landline: String,
    val isDefault: Boolean
)
