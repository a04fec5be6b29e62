package com.caltero.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.caltero.app.CalteroApiClient
import com.caltero.app.MainActivity
import com.caltero.app.models.Product
import com.caltero.app.testing.AppTesting.resetSingletons
import com.caltero.app.testing.StubServer
import com.caltero.app.testing.text
import com.caltero.app.testing.tree
import com.caltero.app.ui.actionbar.ActionBarLayout
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.MainTabsFragment
import com.caltero.app.ui.actionbar.all
import com.caltero.app.ui.actionbar.button
import com.caltero.app.ui.actionbar.keypad
import com.caltero.app.ui.actionbar.lastToast
import com.caltero.app.ui.actionbar.shows
import com.caltero.app.ui.actionbar.tap as press
import com.caltero.app.ui.actionbar.type
import com.caltero.app.ui.actionbar.withText
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.screens.auth.OtpVerifyScreen
import com.caltero.app.ui.screens.auth.PhoneLoginScreen
import com.caltero.app.ui.screens.auth.WelcomeAuthScreen
import com.caltero.app.ui.screens.profile.EditUsernameScreen
import com.caltero.app.ui.screens.workspace.CreateCustomOrderScreen
import com.caltero.app.ui.actionbar.awaitRequests
import com.caltero.app.ui.cells.ChatMessageCell
import com.caltero.app.ui.screens.chat.OrderChatScreen
import com.caltero.app.ui.auth.PhoneLoginView
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.chat.ChatRoomView
import com.caltero.app.ui.navigation.CalteroDeepLinkRouter
import com.caltero.app.ui.order.OrderDetailView
import com.caltero.app.ui.order.OrdersListView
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
import com.caltero.app.ui.screens.workspace.CreateTailoringRequestScreen
import com.caltero.app.ui.screens.workspace.SupportTicketsScreen
import com.caltero.app.ui.shop.CartView
import com.caltero.app.ui.shop.ProductDetailView
import com.caltero.app.ui.vision.PatternAnalyzerView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import com.caltero.app.realtime.CalteroFirebaseMessagingService
import com.caltero.app.testing.field
import com.caltero.app.testing.tap
import com.caltero.app.testing.texts
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        resetSingletons()
        CalteroDeepLinkRouter.consume()
        // Robolectric drops the main looper's messages between tests, while Compose's main
        // dispatcher may still count one as posted and would then never post again.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
            AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
        }
    }

    // A destroyed activity's nav host stops following links; one left running would take them.
    // Its requests (the sync poll's among them) are answered before the next test signs anyone in.
    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        awaitRequests()
    }

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle()
    }

    /** Lets Compose run its frames and the screens their first loads. */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out at $route" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The texts the Compose screens show (Robolectric draws nothing, and Compose lays out on draw). */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun composeTexts(): List<String> {
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        return activity.window.decorView.tree().filterIsInstance<ViewRootForTest>()
            .onEach { it.measureAndLayoutForTest() }
            .flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** The Compose nodes of the activity and its shown dialogs (a button's texts merged into it). */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun composeNodes(): List<SemanticsNode> =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView })
            .flatMap { it.tree() }.filterIsInstance<ViewRootForTest>().onEach { it.measureAndLayoutForTest() }
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun composeTap(label: String) = composeNodes()
        .first { n -> SemanticsActions.OnClick in n.config && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
        .config[SemanticsActions.OnClick].action!!.invoke()

    private val route get() = activity.navController?.currentDestination?.route
    private fun argument(name: String) = activity.navController?.currentBackStackEntry?.arguments?.getString(name)

    private inline fun <reified T : View> shown(): T =
        activity.window.decorView.tree().filterIsInstance<T>().single { it.isShown }

    private inline fun <reified T : View> header() = shown<T>().tree().filterIsInstance<AtomicHeaderBar>().first()

    private fun fragment() = shown<ActionBarLayout>().currentFragment

    /** The fragment route's screen once its current fragment is a [T], laid out (by a Compose layout pass). */
    private inline fun <reified T : BaseFragment> screen(): View {
        until { runCatching { fragment() is T }.getOrDefault(false) }
        composeNodes()
        return fragment()!!.fragmentView!!
    }

    /** Signs in through the app's own client, as the sign-in screen leaves it. */
    private fun signIn(user: StubServer.User = StubServer.signUp()) = user.also {
        CalteroApiClient.getInstance(app).apply {
            setTokens(it.access, it.refresh)
            setCurrentUserId(it.id)
            setCurrentUsername(it.username)
        }
    }

    @Test
    fun eachRouteOpensItsScreenWithItsArgument() {
        start()
        val user = signIn()
        val product = StubServer.post(
            "products/", JSONObject().put("title", "شال ترمه").put("price", 250000), user.access,
        ).getInt("id")
        // Newer products fill the store list's first page, so the product is found by its id.
        repeat(40) { StubServer.post("products/", JSONObject().put("title", "شال ترمه").put("price", 250000), user.access) }

        activity.openOrdersList()
        settle()
        assertEquals("orders", route)
        shown<OrdersListView>()

        activity.openOrderDetail(7)
        settle()
        assertEquals("7", argument("orderId"))
        assertEquals("NZ-7", header<OrderDetailView>().subtitle)

        activity.openChatRoom(5, "مینا")
        settle()
        assertEquals("5", argument("roomId"))
        assertEquals("مینا", header<ChatRoomView>().title)

        activity.openProductDetail(Product(id = product, title = "شال ترمه", price = 250000, category = "clothing", imageUrl = ""))
        settle()
        until { activity.window.decorView.tree().any { it is ProductDetailView } }
        shown<ProductDetailView>().text("شال ترمه")

        for ((open, text) in listOf("tailors" to "خیاطان نژوا", "explore" to "کاوش", "shop" to "شال ترمه")) {
            activity.navController!!.navigate(open)
            until { text in composeTexts() }
        }

        activity.openCart()
        settle()
        shown<CartView>()

        activity.openPatternAnalyzer()
        settle()
        shown<PatternAnalyzerView>()

        for ((open, screen) in listOf(
            activity::openWallet to WalletScreen::class,
            activity::openWithdraw to WalletWithdrawScreen::class,
            activity::openSupport to SupportTicketsScreen::class,
            { activity.openNewOrder() } to CreateTailoringRequestScreen::class,
            { activity.navController!!.navigate("create/story") } to CreatePostOrStoryScreen::class,
        )) {
            open()
            settle()
            assertEquals(screen, fragment()!!::class)
        }

        // Back leaves the fragment route for the screen below it.
        assertTrue(activity.popScreen())
        settle()
        assertEquals(CreateTailoringRequestScreen::class, fragment()!!::class)
    }

    @Test
    fun theHubsRoutesOpenTheirFragmentScreens() {
        start()
        val user = signIn()
        val slug = StubServer.upload("posts/", mapOf("caption" to "کت"), "media", "a.jpg", byteArrayOf(1), user.access).getString("slug")
        val product = StubServer.post("products/", JSONObject().put("title", "شال").put("price", 1000).put("stock", 2), StubServer.signUp().access)
        val address = StubServer.post("user-addresses/", JSONObject().put("city", "زاهدان").put("address", "خیابان"), user.access).getInt("id")
        val items = org.json.JSONArray().put(JSONObject().put("product_id", product.getInt("id")).put("quantity", 1))
        StubServer.post("store/checkout/", JSONObject().put("items", items).put("address_id", address).put("pay_method", "gateway"), user.access)
        val storeOrder = StubServer.get("store-orders/", user.access).getJSONArray("results").getJSONObject(0).getInt("id")

        for ((open, screen) in listOf(
            "feed" to HomeFeedScreen::class, "profile" to UserProfileScreen::class,
            "user_profile/${user.username}" to UserProfileScreen::class, "user_list/${user.username}/followers" to FollowListScreen::class,
            "account/${user.username}" to AccountSettingsScreen::class, "settings" to SettingsScreen::class,
            "settings_section/profile" to AccountSettingsScreen::class, "settings_section/none" to SettingsScreen::class,
            "dashboard" to WorkspaceScreen::class,
            "my_store" to WorkspaceScreen::class, "requisitions" to OpenRequisitionsScreen::class,
            "messages" to DialogsListScreen::class, "notifications" to NotificationsScreen::class,
            "post/$slug" to PostDetailScreen::class, "store_orders/$storeOrder" to StoreOrderDetailScreen::class,
        )) {
            activity.navController!!.navigate(open)
            until { runCatching { fragment()!!::class == screen }.getOrDefault(false) }
        }
    }

    @Test
    fun paymentResultLinkShowsItsOutcome() {
        start(Intent(Intent.ACTION_VIEW, Uri.parse("caltero://payment?status=success"), app, MainActivity::class.java))
        assertEquals("پرداخت با موفقیت تایید شد و کیف پول شارژ گردید.", ShadowToast.getTextOfLatestToast())

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("caltero://payment?status=failed")))
        assertEquals("پرداخت توسط کاربر لغو شد یا ناموفق بود.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun firstStartSignedOutShowsSignInThenHome() {
        start()
        assertEquals("login", route)
        val login = shown<PhoneLoginView>()
        val user = StubServer.signUp()
        login.field("۰۹xxxxxxxxx").setText(user.phone)
        login.text("دریافت کد تایید پیامکی").tap()
        until { login.texts("زمان باقیمانده").isNotEmpty() }
        login.field("کد ۵ رقمی").setText(StubServer.otp(user.phone))
        login.text("تایید و ورود به حساب کاربری").tap()
        until { route == "home" }
        // Sign-in is not a screen to go back to.
        assertNull(activity.navController!!.previousBackStackEntry)
        assertEquals(user.username, CalteroApiClient.getInstance(app).getCurrentUsername())
    }

    @Test
    fun premiumLinkOpensPremiumWithItsOutcome() {
        signIn(StubServer.signUp())
        start(Intent(Intent.ACTION_VIEW, Uri.parse("caltero://premium?status=success"), app, MainActivity::class.java))
        until { route == "premium" }
        assertEquals("پرداخت با موفقیت تایید شد و کیف پول شارژ گردید.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webLinkOpensItsRoute() {
        signIn(StubServer.signUp())
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://marketplace.example/orders/17")))
        until { route == "orders/{orderId}" }
        assertEquals("NZ-17", header<OrderDetailView>().subtitle)
    }

    @Test
    fun theForegroundPollBringsAPeersMessageIntoTheOpenChatAndTheBalanceToWithdraw() {
        val me = signIn()
        StubServer.markPaid(StubServer.post("wallet-transactions/charge/", JSONObject().put("amount", 500_000), me.access).getString("payment_id"))
        val peer = StubServer.signUp()
        val roomId = StubServer.post("chat-rooms/open/", JSONObject().put("user_id", me.id), peer.access).getInt("id")
        start()
        activity.navController!!.navigate("messages")
        screen<DialogsListScreen>()
        shown<ActionBarLayout>().presentFragment(OrderChatScreen(roomId))
        settle()
        awaitRequests()

        StubServer.post("messages/", JSONObject().put("chat_room", roomId).put("text", "لباس آماده است"), peer.access)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        until { screen<OrderChatScreen>().all<ChatMessageCell>().isNotEmpty() }

        activity.navController!!.navigate("wallet/withdraw")
        assertEquals("50000", screen<WalletWithdrawScreen>().all<AtomicInputBox>().first().editText.hint.toString())
    }

    @Test
    fun pushTapOpensTheChatRoom() {
        signIn(StubServer.signUp())
        Robolectric.setupService(CalteroFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("caltero@fcm.googleapis.com")
                .setData(mapOf("type" to "chat_message", "chat_room_id" to "12", "sender_name" to "مینا", "message" to "سلام")).build(),
        )
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        start(shadowOf(notifications.getNotification(12).contentIntent).savedIntent)
        until { route?.startsWith("chat_room/") == true }
        assertEquals("12", argument("roomId"))
        shown<ChatRoomView>()
    }

    @Test
    fun bothClientsKnowWhoSignedInAfterASignOutAndAUsernameChange() {
        signIn()
        start()
        activity.navController!!.navigate("settings")
        screen<SettingsScreen>().withText<SettingTextCell>("خروج از حساب کاربری").press()
        assertEquals("", CalteroApiClient.getInstance(app).getCurrentUsername())

        val user = StubServer.signUp()
        screen<WelcomeAuthScreen>().button("ورود با شماره موبایل").press()
        screen<PhoneLoginScreen>().keypad(user.phone)
        screen<PhoneLoginScreen>().button("دریافت کد تایید").press()
        screen<OtpVerifyScreen>().keypad(StubServer.otp(user.phone))
        screen<MainTabsFragment>()
        assertEquals(user.username, CalteroApiClient.getInstance(app).getCurrentUsername())

        activity.navController!!.navigate("account/${user.username}")
        screen<AccountSettingsScreen>().withText<SettingTextCell>("تغییر نام کاربری").press()
        val edit = screen<EditUsernameScreen>()
        edit.all<AtomicInputBox>().single().type("m" + user.username)
        edit.button("ذخیره نام کاربری").press()
        until { lastToast == "نام کاربری تغییر یافت" }
        assertEquals("m" + user.username, CalteroApiClient.getInstance(app).getCurrentUsername())
    }

    @Test
    fun aSessionTheServerEndedOpensSignIn() {
        val user = signIn()
        start()
        activity.navController!!.navigate("account/${user.username}")
        screen<AccountSettingsScreen>()
        StubServer.post("auth/logout-all/", JSONObject(), user.access)
        activity.navController!!.navigate("wallet")
        until { route == "login" }
    }

    @Test
    fun anOrderShowsItsStatusAndItsDeliveryIsConfirmed() {
        val (customer, tailor) = signIn() to StubServer.signUp()
        val order = StubServer.post("orders/", JSONObject().put("tailor", tailor.id).put("title", "پیراهن بلوچی").put("suggested_price", 900_000), customer.access)
        val id = order.getInt("id")
        StubServer.post("orders/$id/accept/", JSONObject().put("final_price", 1_200_000).put("final_days", 10), tailor.access)
        StubServer.markPaid(StubServer.post("orders/$id/start_payment/", JSONObject(), customer.access).getInt("payment_id").toString())
        start()
        activity.openOrderDetail(id)
        until { runCatching { shown<OrderDetailView>().text("کد رهگیری: ${order.getString("code")}") }.isSuccess }
        shown<OrderDetailView>().text("در حال دوخت")
        shown<OrderDetailView>().text("تایید تحویل و آزادسازی وجه").tap()
        until { runCatching { shown<OrderDetailView>().text("تکمیل شده") }.isSuccess }
        assertEquals("completed", StubServer.get("orders/$id/", customer.access).getString("status"))
    }

    @Test
    fun theTailorsSkillPickerLeavesTheTailorsWithTheSkillAndOrdersFromOne() {
        val prefix = "s" + kotlin.random.Random.nextLong(1_000_000_000L, 9_999_999_999L)
        val (skilled, other) = listOf(StubServer.signUp(prefix + "a"), StubServer.signUp(prefix + "b"))
        for ((tailor, skills) in listOf(skilled to "سوزن‌دوزی $prefix", other to "")) {
            StubServer.post("verification/request/", JSONObject().put("verification_type", "tailor").put("specialization_text", skills), tailor.access)
        }
        signIn()
        start()
        activity.navController!!.navigate("tailors")
        until { composeNodes().any { SemanticsActions.SetText in it.config } }
        composeNodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(prefix))
        until { composeTexts().count { it.startsWith("@$prefix") } == 2 }

        composeTap("همه مهارت‌ها")
        until { composeNodes().any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "سوزن‌دوزی $prefix" } } }
        composeTap("سوزن‌دوزی $prefix")
        until { composeTexts().filter { it.startsWith("@$prefix") } == listOf("@${skilled.username} · زاهدان") }

        composeTap("سفارش دوخت")
        val order = screen<CreateCustomOrderScreen>()
        until { order.shows("(@${skilled.username})") }
    }
}
