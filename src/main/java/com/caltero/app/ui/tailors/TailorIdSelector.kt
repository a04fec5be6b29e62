package com.caltero.app.ui.tailors

import com.caltero.app.models.Tailor

/**
 * Supplies the list key, so each row's state follows its tailor id rather than its position.
 */
object TailorIdSelector : (Tailor) -> Any? {
    override fun invoke(tailor: Tailor): Any? {
        return tailor.id
    }
}
