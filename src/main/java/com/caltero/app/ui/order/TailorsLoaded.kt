package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState

import com.caltero.app.models.Tailor

/** Stores the loaded tailors and, if nothing is selected yet, preselects the one
 *  matching [initialTailorId]. */
private class TailorsLoaded(
    private val initialTailorId: Int?,
    private val tailorsList: MutableState<List<Tailor>>,
    private val tailor: MutableState<Tailor?>,
) : (List<Tailor>?, String?) -> Unit {
    /**
     * A null list leaves the current tailors and selection untouched; err is never read.
     */
    override fun invoke(list: List<Tailor>?, err: String?): Unit {
        if (list != null) {
            tailorsList.value = list
            // Only preselects once: a tailor the user already picked is never overwritten on
            // reload.
            if (initialTailorId != null && tailor.value == null) {
                val selectedId = initialTailorId
                // Stays null when no loaded tailor has that id.
                tailor.value = list.firstOrNull { it.id == selectedId }
            }
        }
    }
}
