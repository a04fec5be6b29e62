package com.caltero.app.ui.explore

import com.caltero.app.models.Tailor

/**
 * Uses the tailor id as the list key so rows keep state across reorders.
 */
private object TailorIdKey : (Tailor) -> Any? {

    override fun invoke(p1: Tailor): Any? {
        return p1.id
    }
}
