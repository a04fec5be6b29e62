package com.caltero.app.ui.viewmodel

/**
 * out T lets a UiState<String> be used where a UiState<Any> is expected.
 */
sealed interface UiState<out T> : MviState {
    data class Loading<T>(val message: String? = null) : UiState<T>
    
    data class Success<T>(val data: T) : UiState<T>
    
    /**
     * retryAction is part of equals, so two Errors with different lambdas compare unequal.
     */
    data class Error<T>(
        val message: String,
        val throwable: Throwable? = null,
        val retryAction: (() -> Unit)? = null
    ) : UiState<T>
    
    data class Empty<T>(val message: String = "\u062f\u0627\u062f\u0647\u200c\u0627\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f") : UiState<T>
}
