package com.caltero.app.repository

import com.caltero.app.data.local.entities.WalletTransactionEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine block that persists transaction entities through the wallet DAO.
 */
class WalletTransactionsSaveBlock(
    private val repository: CalteroRepository,
    private val entities: List<WalletTransactionEntity>,
) : suspend CoroutineScope.() -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // Needs a coroutine context, because it is a suspending DAO write.
        repository.db.walletDao().insertTransactions(entities)
    }
}
