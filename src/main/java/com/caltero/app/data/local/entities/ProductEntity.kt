package com.caltero.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row for the "products" table keyed by id; price is a whole Int, and stock and isActive are
 * stored separately.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: Int,
    val sellerId: Int,
    val sellerUsername: String,
    val sellerBusinessName: String?,
    val title: String,
    val description: String,
    val price: Int,
    val category: String,
    val imageUrl: String?,
    val stock: Int,
    val isActive: Boolean,
    val createdAt: String
)
