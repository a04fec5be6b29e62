package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController
import com.caltero.app.models.Tailor

/**
 * Opens a tailor profile from the list, keyed by username.
 */
class TailorsOnProfile(private val navController: NavHostController) : (Tailor) -> Unit {
    override fun invoke(tailor: Tailor) {
                navController.navigate("user_profile/${tailor.username}")
            }
}
