package com.caltero.app.ui.vision

import com.caltero.app.models.Tailor

/**
 * Returns a lambda rather than navigating; calling this only builds the click action.
 */
fun TailorProfileClick(onNavigateTailorProfile: (Tailor) -> Unit, tailor: Tailor) = {
    onNavigateTailorProfile(tailor)
}
