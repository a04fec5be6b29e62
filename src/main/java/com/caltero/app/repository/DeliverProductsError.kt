package com.caltero.app.repository

import com.caltero.app.models.Product

/**
 * Fallback sur le cache SQLite après une erreur réseau : relit les produits actifs
 * et les livre sur le thread principal ; l'erreur n'est transmise que si le cache est vide.
 */
internal suspend fun CalteroRepository.deliverProductsError(
    callback: (List<Product>, String?) -> Unit,
    error: String
) {
    // The suspend read runs on the caller's dispatcher, so this must be called from a background
    // scope.
    val products = db.productDao().getAllActiveProductsSync().map { entity ->
        Product(
            id = entity.id,
            title = entity.title,
            description = entity.description,
            price = entity.price,
            category = entity.category,
            imageUrl = entity.imageUrl ?: "",
            stockQuantity = entity.stock,
            sellerUsername = entity.sellerUsername
        )
    }
    // As with posts, the error reaches the callback only when no active product is cached.
    mainHandler.post {
        callback(if (products.isNotEmpty()) products else emptyList(), if (products.isNotEmpty()) null else error)
    }
}
