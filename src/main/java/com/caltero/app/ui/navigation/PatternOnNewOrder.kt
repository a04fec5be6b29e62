package com.caltero.app.ui.navigation

import androidx.navigation.NavHostController
import com.caltero.app.models.Tailor

/**
 * A null tailor still opens a new order, with tailorId set to -1.
 */
class PatternOnNewOrder(private val navController: NavHostController) : (Tailor?) -> Unit {
    override fun invoke(tailor: Tailor?) {
                // For example, id 7 gives "orders/new?tailorId=7", and null gives
                // "orders/new?tailorId=-1".
                navController.navigate("orders/new?tailorId=${tailor?.id ?: -1}")
            }
}
