package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController
import com.caltero.app.models.Tailor

/**
 * Here the tailor is non-null, so tailor.id is always sent and never -1.
 */
class TailorsOnNewOrder(private val navController: NavHostController) : (Tailor) -> Unit {
    override fun invoke(tailor: Tailor) {
                navController.navigate("orders/new?tailorId=${tailor.id}")
            }
}
