package com.caltero.app.repository

import com.caltero.app.models.Tailor
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun CalteroRepository.fetchTailorsOnError(callback: (List<Tailor>, String?) -> Unit, error: String) {
        val cachedEntities = db.userDao().getVerifiedTailors().firstOrNull() ?: emptyList()
        // Missing city and business name get defaults, and specialties, score and flags are fixed,
        // so cached tailors are not their real profiles.
        val domainTailors = cachedEntities.map { Tailor(it.id, it.username, it.businessName ?: it.username, it.city ?: "چابهار", it.rating, it.successfulOrdersCount, it.avatarUrl ?: "", listOf("سوزن\u200cدوزی بلوچی", "دوخت اصیل"), 85f, false, false, false, false) }
        // Results are delivered on the main handler whether or not the cache had data.
        mainHandler.post { 
            if (domainTailors.isNotEmpty()) callback(domainTailors, null) 
            else callback(emptyList(), error) 
        }
    }
