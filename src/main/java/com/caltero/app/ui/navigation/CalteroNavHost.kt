package com.caltero.app.ui.navigation

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import org.json.JSONArray
import org.json.JSONObject
import com.caltero.app.models.Product
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.repository.FetchMyProductsCallback
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.ads.AdsCenterScreen
import com.caltero.app.ui.auth.PhoneLoginView
import com.caltero.app.ui.home.HomeScreen
import com.caltero.app.ui.premium.PremiumScreen
import com.caltero.app.ui.search.SearchScreen
import com.caltero.app.ui.chat.ChatRoomView
import com.caltero.app.ui.shop.StoreScreen
import com.caltero.app.ui.tailors.TailorsScreen
import com.caltero.app.ui.order.OrderDetailView
import com.caltero.app.ui.order.OrdersListView
import com.caltero.app.core.ApiClient
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.screens.chat.DialogsListScreen
import com.caltero.app.ui.screens.home.CreatePostOrStoryScreen
import com.caltero.app.ui.screens.home.HomeFeedScreen
import com.caltero.app.ui.screens.home.PostDetailScreen
import com.caltero.app.ui.screens.notifications.NotificationsScreen
import com.caltero.app.ui.screens.profile.FollowListScreen
import com.caltero.app.ui.screens.profile.UserProfileScreen
import com.caltero.app.ui.screens.settings.AccountSettingsScreen
import com.caltero.app.ui.screens.settings.SettingsScreen
import com.caltero.app.ui.screens.workspace.OpenRequisitionsScreen
import com.caltero.app.ui.screens.workspace.StoreOrderDetailScreen
import com.caltero.app.ui.screens.workspace.WorkspaceScreen
import com.caltero.app.ui.screens.wallet.WalletScreen
import com.caltero.app.ui.screens.wallet.WalletWithdrawScreen
import com.caltero.app.ui.screens.workspace.CreateCustomOrderScreen
import com.caltero.app.ui.screens.workspace.CreateTailoringRequestScreen
import com.caltero.app.ui.screens.workspace.SupportTicketsScreen
import com.caltero.app.ui.shop.CartView
import com.caltero.app.ui.shop.ProductDetailView
import com.caltero.app.ui.vision.PatternAnalyzerView

@Composable
fun CalteroNavHost(
    repository: CalteroRepository,
    startDestination: String = "home",
    navController: NavHostController = rememberNavController(),
    onSignedIn: () -> Unit = {},
) {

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
            ViewScreen { context ->
                PhoneLoginView(context) {
                    onSignedIn()
                    navController.navigate("home") {
                        popUpTo("login") {
                            inclusive = true
                        }
                    }
                }
            }
        }

        composable("home") {
            HomeScreen(
                repository = repository,
                onNavigateProfile = { navController.navigate("profile") },
                onNavigateChat = { chatId, name, avatar -> navController.navigate(CalteroRoutes.chatRoomRoute(chatId, name, avatar)) },
                onNavigateOrderDetail = { orderId -> navController.navigate("orders/$orderId") },
                onNavigateWallet = { navController.navigate("wallet") },
                // A missing tailor is passed on as the literal "null"
                onNavigateNewOrder = { tailor -> navController.navigate("orders/new?tailorId=${tailor?.id}") },
                onNavigateProductDetail = { productId -> navController.navigate("products/$productId") },
                onNavigateCart = { navController.navigate("cart") },
                onNavigateSupport = { navController.navigate("support") },
                onNavigatePostDetail = PostOpen(navController),
                onNavigateUserProfile = { username -> navController.navigate("user_profile/$username") },
                onNavigateSearch = OpenSearch(navController),
                onNavigateShop = { navController.navigate("shop") },
                onNavigateTailors = { navController.navigate("tailors") },
                onNavigatePatternAnalyzer = { navController.navigate("pattern_analyzer") },
                onNavigateExplore = { navController.navigate("explore") },
                onCreatePost = { navController.navigate("create/post") },
                onCreateStory = { navController.navigate("create/story") },
                onNavigateUserList = ::openUserList,
            )
        }

        composable("search") {
            SearchScreen(
                repository = repository,
                onNavigateBack = { navController.popBackStack() },
                onNavigateUserProfile = { username -> navController.navigate("user_profile/$username") },
                onNavigatePostDetail = PostOpen(navController),
                onNavigateProductDetail = { productId -> navController.navigate("products/$productId") },
                onNavigateOrderDetail = { orderId -> navController.navigate("orders/$orderId") },
            )
        }

        composable("premium") {
            PremiumScreen(
                repository = repository,
                onNavigateBack = { navController.popBackStack() },
                onNavigateWallet = OpenWallet(navController),
            )
        }

        composable("ads") {
            AdsCenterScreen(
                repository = repository,
                onNavigateBack = AdsCenterOnBack(navController),
                onNavigateWallet = AdsCenterOnWallet(navController),
                onNavigateCreatePost = AdsCenterOnCreatePost(navController),
            )
        }

        composable("explore") { entry ->
            ExploreRoute(repository, navController)(this, entry)
        }

        composable("tailors") {
            TailorsScreen(
                repository = repository,
                onOpenTailorProfile = TailorsOnProfile(navController),
                onOrderWithTailor = TailorsOnNewOrder(navController),
                onChatWithTailor = TailorsOnChat(navController),
            )
        }

        composable("shop") {
            StoreScreen(
                repository = repository,
                onNavigateProductDetail = { productId -> navController.navigate("products/$productId") },
                onNavigateCart = { navController.navigate("cart") },
            )
        }

        composable("orders") {
            ViewScreen { context -> OrdersListView(context, repository) }
        }

        composable(
            "orders/{orderId}",
            arguments = listOf(
                navArgument("orderId") {
                    type = NavType.StringType
                }
            )
        ) { entry ->
            val orderId = entry.arguments?.getString("orderId")?.toIntOrNull()
            ViewScreen { context -> OrderDetailView(context, repository, orderId = orderId) }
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
            NewRequisitionScreen(repository, navController, tailorId)
        }

        composable("orders/new") {
            NewRequisitionScreen(repository, navController, "")
        }

        composable(
            "products/{productId}",
            arguments = listOf(
                navArgument("productId") {
                    type = NavType.StringType
                }
            )
        ) { entry ->
            val productId = entry.arguments?.getString("productId")?.toIntOrNull() ?: 0
            ProductDetailRoute(repository, productId)
        }

        composable("cart") {
            ViewScreen { context -> CartView(context, repository) }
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
        ) { entry ->
            val roomId = entry.arguments?.getString("roomId")?.toIntOrNull() ?: 0
            val name = entry.arguments?.getString("name").orEmpty()
            ChatRoomRoute(repository, roomId, name)
        }

        composable(
            "messages/{roomId}",
            arguments = listOf(
                navArgument("roomId") {
                    type = NavType.StringType
                }
            )
        ) { entry ->
            val roomId = entry.arguments?.getString("roomId")?.toIntOrNull() ?: 0
            ViewScreen { context -> ChatRoomView(context, repository, roomId) }
        }

        composable("wallet") {
            FragmentScreen(navController) { WalletScreen() }
        }

        composable("wallet/withdraw") {
            // The balance the wallet screen last stored, as the wallet screen itself passes it.
            FragmentScreen(navController) { WalletWithdrawScreen(CalteroStorage.walletSummaryCache.balanceRial) }
        }

        composable("support") {
            FragmentScreen(navController) { SupportTicketsScreen() }
        }

        composable("create/post") {
            FragmentScreen(navController) { CreatePostOrStoryScreen("post") }
        }

        composable("create/story") {
            FragmentScreen(navController) { CreatePostOrStoryScreen("story") }
        }

        composable("pattern_analyzer") {
            ViewScreen { context -> PatternAnalyzerView(context) }
        }

        composable("feed") { FragmentScreen(navController) { HomeFeedScreen() } }
        composable("profile") { FragmentScreen(navController) { UserProfileScreen(isSelf = true) } }
        composable("user_profile/{username}") { entry ->
            FragmentScreen(navController) { UserProfileScreen(entry.arguments?.getString("username")) }
        }
        composable("user_list/{username}/{kind}") { entry ->
            // The list screen takes the user's id: it is looked up from the username first.
            val kind = entry.arguments?.getString("kind").orEmpty()
            LoadedFragmentScreen(navController) { show ->
                ApiClient.fetchProfileDetail(entry.arguments?.getString("username").orEmpty()) { result ->
                    result.getOrNull()?.let { show(FollowListScreen(it.user.id, kind, if (kind == "followers") "دنبال‌کنندگان" else "دنبال‌شوندگان")) }
                }
            }
        }
        composable("account/{username}") { FragmentScreen(navController) { AccountSettingsScreen() } }
        composable("settings") { FragmentScreen(navController) { SettingsScreen() } }
        composable("settings_section/{section}") { entry ->
            // A section with a screen of its own opens it; any other section shows the settings hub.
            FragmentScreen(navController) { if (entry.arguments?.getString("section") == "profile") AccountSettingsScreen() else SettingsScreen() }
        }
        composable("dashboard") { FragmentScreen(navController) { WorkspaceScreen() } }
        composable("my_store") { FragmentScreen(navController) { WorkspaceScreen() } }
        composable("requisitions") { FragmentScreen(navController) { OpenRequisitionsScreen() } }
        composable("messages") { FragmentScreen(navController) { DialogsListScreen() } }
        composable("notifications") { FragmentScreen(navController) { NotificationsScreen() } }
        composable("post/{slug}") { entry ->
            LoadedFragmentScreen(navController) { show ->
                repository.api.getPostBySlug(entry.arguments?.getString("slug").orEmpty(), object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) = show(PostDetailScreen(result.optInt("id")))
                    override fun onError(error: String) {}
                })
            }
        }
        composable("store_orders/{orderId}") { entry ->
            LoadedFragmentScreen(navController) { show ->
                repository.api.getStoreOrderDetail(entry.arguments?.getString("orderId")?.toIntOrNull() ?: 0, object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) = show(StoreOrderDetailScreen(ApiClient.parseStoreOrderDto(result)))
                    override fun onError(error: String) {}
                })
            }
        }
    }
}

/** A fragment route whose screen needs something looked up first (an id, an order). */
@Composable
private fun LoadedFragmentScreen(navController: NavHostController, load: ((BaseFragment) -> Unit) -> Unit) {
    var screen by remember { mutableStateOf<BaseFragment?>(null) }
    LaunchedEffect(Unit) { load { screen = it } }
    screen?.let { loaded -> FragmentScreen(navController) { loaded } }
}

/** Shows a View screen as a route; the view's context is the activity, its AppNavigator. */
@Composable
private fun ViewScreen(create: (Context) -> View) {
    AndroidView(factory = create, modifier = Modifier.fillMaxSize())
}

/**
 * The new-order route: an order to the chosen tailor (looked up by id for its username), or a
 * request open to all tailors when none is chosen.
 */
@Composable
private fun NewRequisitionScreen(repository: CalteroRepository, navController: NavHostController, tailorId: String) {
    val id = tailorId.toIntOrNull() ?: 0
    if (id <= 0) FragmentScreen(navController) { CreateTailoringRequestScreen() }
    else LoadedFragmentScreen(navController) { show ->
        repository.api.getUserById(id, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = show(CreateCustomOrderScreen(preselectedTailor = result.optString("username")))
            override fun onError(error: String) {}
        })
    }
}

/** The product detail route: the product is looked up by its id, then shown. */
@Composable
private fun ProductDetailRoute(repository: CalteroRepository, productId: Int) {
    var product by remember { mutableStateOf<Product?>(null) }
    LaunchedEffect(productId) {
        repository.api.getProductDetail(productId, object : CalteroApiClient.Callback<JSONObject> {
            // The product list parser, for the one product.
            override fun onSuccess(result: JSONObject) = FetchMyProductsCallback { products, _ -> product = products.firstOrNull() }.onSuccess(JSONArray().put(result))
            override fun onError(error: String) {}
        })
    }
    product?.let { loaded -> ViewScreen { context -> ProductDetailView(context, repository, loaded) } }
}

/**
 * A chat room route: an id opens that room; id 0 with a name (a tailor's username, as the tailor
 * lists send it) first opens the room with that user.
 */
@Composable
private fun ChatRoomRoute(repository: CalteroRepository, roomId: Int, name: String) {
    var room by remember { mutableStateOf(roomId.takeIf { it != 0 }) }
    if (room == null && name.isNotBlank()) {
        LaunchedEffect(name) { repository.openChatRoom(username = name) { opened, _ -> room = opened?.id } }
    }
    room?.let { id -> ViewScreen { context -> ChatRoomView(context, repository, id, name.ifBlank { "Chat" }) } }
}
