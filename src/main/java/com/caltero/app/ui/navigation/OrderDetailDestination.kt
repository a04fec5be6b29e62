package com.caltero.app.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.ui.order.OrderDetailScreen

// Content of the order detail route; the order id comes from the back stack arguments.
internal fun OrderDetailDestination(
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val orderId = backStackEntry.arguments?.getInt("orderId") ?: 0
    OrderDetailScreen(
        orderId = orderId,
        onOpenPhotoFullscreen = { path, _, _ ->
            navController.navigate(Screen.PhotoFullscreen.createRoute(Uri.encode(path)))
        },
        onOpenWorkResult = { editOrderId, _ ->
            navController.navigate(Screen.NewOrder.createRoute(editOrderId))
        },
    )
}
