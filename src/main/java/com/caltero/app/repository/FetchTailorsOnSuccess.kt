package com.caltero.app.repository

import com.caltero.app.data.local.entities.UserEntity

/**
 * Caches fetched users for the offline tailor list fallback.
 */
internal suspend fun CalteroRepository.fetchTailorsOnSuccess(userEntities: List<UserEntity>) {
        db.userDao().insertUsers(userEntities)
    }
