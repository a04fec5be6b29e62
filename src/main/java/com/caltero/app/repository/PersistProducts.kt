package com.caltero.app.repository

import com.caltero.app.data.local.entities.ProductEntity

/**
 * Insère dans Room les produits reçus du réseau.
 */
internal suspend fun CalteroRepository.persistProducts(entities: List<ProductEntity>) {
    // What happens on conflict with existing ids is decided by the DAO.
    db.productDao().insertProducts(entities)
}
