package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController
import com.caltero.app.models.Tailor

/**
 * Opens the tailor's profile, keyed by username rather than id.
 */
class PatternOnProfile(private val navController: NavHostController) : (Tailor) -> Unit {
    override fun invoke(tailor: Tailor) {
                navController.navigate("user_profile/${tailor.username}")
            }
}
