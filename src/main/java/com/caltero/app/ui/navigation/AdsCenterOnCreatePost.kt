package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Ads center action that pushes the "create/post" route onto the stack.
 */
class AdsCenterOnCreatePost(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
                    navController.navigate("create/post")
            }
}
