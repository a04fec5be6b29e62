package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Opens a post by slug, placing it directly in the "post/" path.
 */
class PostOpen(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(slug: String) {
                    navController.navigate("post/$slug")
                }
}
