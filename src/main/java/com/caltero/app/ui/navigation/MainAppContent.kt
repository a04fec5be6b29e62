package com.caltero.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.main.MainAppScreen
import com.caltero.app.ui.main.MainTab

/**
 * Destination content for the main screen, built as a function object so a navigation graph can
 * take it as a composable route body. Each callback maps a user action to a route string on the
 * held controller.
 */
internal class MainAppContent(
    private val repository: CalteroRepository,
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    /**
     * Always opens on the HOME tab; the transition scope and back stack entry are ignored, so
     * arguments in the entry cannot change the starting tab.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) = MainAppScreen(
        repository             = repository,
        MainTab.HOME,
        onChatRoom             = { chatId ->
            navController.navigate("chat_room/$chatId")
        },
        onUserProfile          = { username ->
            navController.navigate("user_profile/$username")
        },
        onChat                 = { chatId, name, avatar ->
            navController.navigate(CalteroRoutes.chatRoomRoute(chatId, name, avatar))
        },
        onOrderDetail          = { orderId ->
            navController.navigate("orders/$orderId")
        },
        onCreateOrder          = { tailor ->
            // A missing tailor is passed on as the literal "null"
            val route = "orders/new?tailorId=${tailor?.id}"
            navController.navigate(route)
        },
        onProductDetail        = { productId ->
            navController.navigate("products/$productId")
        },
        onCart                 = { navController.navigate("cart") },
        onSupport              = { navController.navigate("support") },
        onSettings             = { navController.navigate("settings") },
        onOrders               = { navController.navigate("orders") },
        onWallet               = { navController.navigate("wallet") },
        onGetVerified          = { navController.navigate("verify") },
        onHashtag              = { tag -> navController.navigate("hashtag/$tag") },
        onCallHistory          = { navController.navigate("call_history") },
        { navController.navigate("notifications") },
        { navController.navigate("search") },
        { navController.navigate("saved") },
        onCreatePost           = { navController.navigate("create/post") },
        onCreateStory          = { navController.navigate("create/story") },
        onGetPremium           = { navController.navigate("premium") },
        onAds                  = { navController.navigate("ads") },
        onMyStore              = { navController.navigate("my_store") },
        onUserList             = { username, kind ->
            navController.navigate("$kind/$username")
        }
    )
}
