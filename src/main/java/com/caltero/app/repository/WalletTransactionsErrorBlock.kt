package com.caltero.app.repository

import com.caltero.app.models.WalletTransaction
import kotlinx.coroutines.CoroutineScope

/**
 * Reads cached transactions on error, and reports the error only when the cache is empty.
 */
class WalletTransactionsErrorBlock(
    private val repository: CalteroRepository,
    private val callback: (List<WalletTransaction>?, String?) -> Unit,
    private val error: String,
) : suspend CoroutineScope.() -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val cached = repository.db.walletDao().getAllTransactionsSync().map {
            WalletTransaction(
                id = it.id,
                amount = it.amount,
                type = it.transactionType,
                description = it.description,
                createdAt = it.createdAt,
            )
        }
        // Deliver the callback on the main thread.
        repository.mainHandler.post {
            // With a non-empty cache the error is dropped and null is passed, so callers see
            // cached data as a success.
            callback(if (cached.isNotEmpty()) cached else emptyList(), if (cached.isNotEmpty()) null else error)
        }
    }
}
