package com.caltero.app.ui.navigation

import android.os.Build
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.caltero.app.repository.CalteroRepository

@Composable
fun CalteroNavHost(repository: CalteroRepository, startDestination: String = "home") {
    val navController = rememberNavController()

    fun openUserList(username: String, kind: String) {
        navController.navigate("user_list/$username/$kind")
    }

    LaunchedEffect(navController) {
        CalteroDeepLinkRouter.pendingRoute.collect { route ->
            if (!route.isNullOrBlank()) {
                // Deep links are only followed once the user is signed in
                val safe = if (!repository.api.isLoggedIn()) "login" else route
                try {
                    navController.navigate(safe) {
                        launchSingleTop = true
                    }
                } catch (e: Exception) {
                }
                CalteroDeepLinkRouter.consume()
            }
        }
    }

    NavHost(navController, startDestination = startDestination) {

        composable("login") {
            LoginRegisterScreen(navController, repository) {
                navController.navigate("home") {
                    popUpTo("login") {
                        inclusive = true
                    }
                }
            }
        }

        composable("home") {
            HomeScreen(navController, repository)
        }

        composable("feed") {
            FeedScreen(navController)
        }

        composable("search") {
            SearchScreen(navController, repository)
        }

        composable("explore") {
            ExploreScreen(navController, repository)
        }

        composable("tailors") {
            TailorsScreen(navController, repository)
        }

        composable("orders") {
            OrdersScreen(navController, repository)
        }

        composable(
            "orders/{orderId}",
            arguments = listOf(
                navArgument("orderId") {
                    type = NavType.StringType
                }
            )
        ) {
            OrderDetailScreen(navController)
        }

        composable(
            "orders/new?tailorId={tailorId}",
            arguments = listOf(
                navArgument("tailorId") {
                    type = NavType.StringType
                    defaultValue = ""
                }
            )
        ) { entry ->
            val tailorId = entry.arguments?.getString("tailorId").orEmpty()

            NewRequisitionScreen(
                navController = navController,
                repository = repository,
                initialTailorId = tailorId
            )
        }

        composable("orders/new") {
            NewRequisitionScreen(navController, repository)
        }

        composable("profile") {
            ProfileScreen(navController, repository)
        }

        composable(
            "user_profile/{username}",
            arguments = listOf(
                navArgument("username") {
                    type = NavType.StringType
                }
            )
        ) { entry ->
            UserProfileScreen(
                navController = navController,
                repository = repository,
                username = entry.arguments?.getString("username").orEmpty()
            )
        }

        composable(
            "user_list/{username}/{kind}",
            arguments = listOf(
                navArgument("username") {
                    type = NavType.StringType
                },
                navArgument("kind") {
                    type = NavType.StringType
                }
            )
        ) {
            UserListScreen(
                navController = navController,
                repository = repository
            )
        }

        composable(
            "account/{username}",
            arguments = listOf(
                navArgument("username") {
                    type = NavType.StringType
                }
            )
        ) {
            AccountManagerScreen(navController)
        }

        composable("settings") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                SettingsScreen(navController, repository)
            } else {
                NewSettingsScreen(navController, repository)
            }
        }

        composable(
            "settings_section/{section}",
            arguments = listOf(
                navArgument("section") {
                    type = NavType.StringType
                }
            )
        ) {
            SettingsSectionScreen(navController, repository)
        }

        composable("dashboard") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                TailorDashboardScreen(navController, repository)
            } else {
                NewTailorDashboardScreen(navController, repository)
            }
        }

        composable("requisitions") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AdminRequisitionsScreen(navController, repository)
            } else {
                NewAdminRequisitionsScreen(navController, repository)
            }
        }

        composable("shop") {
            StoreScreen(navController, repository)
        }

        composable(
            "products/{productId}",
            arguments = listOf(
                navArgument("productId") {
                    type = NavType.StringType
                }
            )
        ) {
            ProductDetailScreen(navController, repository)
        }

        composable(
            "store_orders/{orderId}",
            arguments = listOf(
                navArgument("orderId") {
                    type = NavType.StringType
                }
            )
        ) {
            com.caltero.app.ui.screens.StoreOrderDetailScreen(navController, repository)
        }

        composable("cart") {
            CartScreen(navController, repository)
        }

        composable("messages") {
            MessagesScreen(navController, repository)
        }

        composable(
            "chat_room/{roomId}?name={name}&avatar={avatar}",
            arguments = listOf(
                navArgument("roomId") {
                    type = NavType.StringType
                },
                navArgument("name") {
                    type = NavType.StringType
                    defaultValue = "Chat"
                },
                navArgument("avatar") {
                    type = NavType.StringType
                    defaultValue = ""
                }
            )
        ) {
            ChatRoomScreen(navController)
        }

        composable(
            "messages/{roomId}",
            arguments = listOf(
                navArgument("roomId") {
                    type = NavType.StringType
                }
            )
        ) {
            FullChatScreen(navController)
        }

        composable("wallet") {
            WalletScreen(navController, repository)
        }

        composable("wallet/withdraw") {
            WalletWithdrawScreen(navController, repository)
        }

        composable("support") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                SupportTicketsScreen(navController, repository)
            } else {
                NewSupportTicketsScreen(navController, repository)
            }
        }

        composable("my_store") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MyStoreScreen(navController, repository)
            } else {
                NewMyStoreScreen(navController, repository)
            }
        }

        composable("notifications") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationsScreen(navController, repository)
            } else {
                NewNotificationsScreen(navController, repository)
            }
        }

        composable(
            route = "post/{slug}",
            arguments = listOf(
                navArgument("slug") { type = NavType.StringType }
            ),
            enterTransition = { slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(300)) },
            exitTransition = { slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, tween(300)) },
            popEnterTransition = { slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(300)) },
            popExitTransition = { slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, tween(300)) }
        ) { entry ->
            val slug = entry.arguments?.getString("slug") ?: ""
            ArticleDetailScreen(
                navController = navController,
                repository = repository,
                slug = slug
            )
        }

        composable("create/post") {
            CreatePostScreen(navController, repository)
        }

        composable("create/story") {
            CreateStoryScreen(navController, repository)
        }

        composable("premium") {
            PremiumScreen(navController, repository)
        }

        composable("ads") {
            MyAdsScreen(navController, repository)
        }

        composable("adminsroompanel-ponter") {
            AdminPanelScreen(navController, repository)
        }

        composable("pattern_analyzer") {
            PatternAnalyzer(navController, repository)
        }
    }
}
