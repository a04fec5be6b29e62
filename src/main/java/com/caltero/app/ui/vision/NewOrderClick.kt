package com.caltero.app.ui.vision

import com.caltero.app.models.Tailor

/**
 * Builds a deferred click action; navigation happens when the returned lambda runs.
 */
internal fun NewOrderClick(onNavigateNewOrder: (Tailor) -> Unit, tailor: Tailor) = {
    onNavigateNewOrder(tailor)
}
