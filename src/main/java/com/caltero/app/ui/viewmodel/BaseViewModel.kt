package com.caltero.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Base ViewModel following MVI (Model-View-Intent) pattern
 */
abstract class BaseViewModel<State : MviState, Event : MviEvent, Effect : MviEffect> : ViewModel() {

    protected val job: CompletableJob = Job()

    /**
     * Not read anywhere; state below holds its own initialInitial value.
     */
    private val _state = initialState()

    // UI State
    val state = MutableStateFlow(initialState())

    // Side effects (navigation, toasts, etc.)
    val effects = MutableSharedFlow<Effect>(replay = 0, extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Get initial state */
    protected abstract fun initialState(): State

    /** Reduce event to new state */
    protected abstract fun reduce(state: State, event: Event): State

    /** Handle side effects (navigation, etc.) */
    protected abstract fun handleEffect(effect: Effect)

    /**
     * Send event to ViewModel
     */
    fun onEvent(event: Event) {
        // Launched on job so onCleared can cancel pending reductions; each event reduces against
        // the state current when it runs.
        viewModelScope.launch(job) {
            val newState = reduce(state.value, event)
            state.value = newState
        }
    }

    /** Emit side effect */
    protected fun emitEffect(effect: Effect) {
        // Buffer holds 16 undelivered effects; beyond that the oldest are dropped rather than
        // suspending.
        viewModelScope.launch(job) {
            effects.emit(effect)
        }
    }

    /**
     * Directly update state (for async operations that complete later)
     */
    protected fun setState(newState: State) {
        state.value = newState
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels coroutines started through onEvent and emitEffect.
        job.cancel()
    }
}
