package com.caltero.app.ui.auth

import androidx.compose.runtime.DisposableEffectResult

/**
 * No-op result for effects that registered nothing, so there is nothing to release.
 */
class EmptyDisposable : DisposableEffectResult { override fun dispose() {} }
