package com.caltero.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ══════════════════════════════════════════════════════════════
// UIUX üçün unified palette accessor
// Məsələn: CalteroUiUx.bg, CalteroUiUx.primary və s.
// ══════════════════════════════════════════════════════════════
object CalteroUiUx {
    /**
     * Every accessor reads the current palette state on each call, so a palette switch is seen
     * without recreating this object; when read inside composition, the read also subscribes the
     * caller to palette changes.
     */
    private val p get() = calteroPaletteState.value

    // Ötürülməyən klik üçün ortaq boş funksiya
    private val noOpClick: () -> Unit = {}

    val bg            get() = p.bg
    val surface       get() = p.surface
    val surfaceCard   get() = p.surfaceCard
    val surfaceInput  get() = p.surfaceInput
    val border        get() = p.border
    val borderSubtle  get() = p.borderSubtle
    val primary       get() = p.primary
    val primaryLight  get() = p.primaryLight
    val primaryDark   get() = p.primaryDark
    val primaryContainer get() = p.primaryContainer
    val gold          get() = p.gold
    val green         get() = p.green
    val red           get() = p.red
    val textMain      get() = p.textMain
    val textMuted     get() = p.textMuted
    val textSubtle    get() = p.textSubtle
    val chatMe        get() = p.chatMe
    val chatOther     get() = p.chatOther
    val bottomBarBg   get() = p.bottomBarBg

    /**
     * Keep onWalletClick's default as noOpClick: the wallet-or-favorites choice compares by
     * reference, so a fresh {} default would always count as supplied.
     */
    @Composable
    fun CalteroTopCapsuleHeader(
        onProfileClick: () -> Unit = {},
        onWalletClick: () -> Unit = noOpClick,
        onFavoritesClick: () -> Unit = {},
        avatarUrl: String? = null,
        hasNotif: Boolean = false
    ) {
        // Wallet klik verilibsə o, yoxsa favorites istifadə olunur
        val walletOrFavorites = if (onWalletClick !== noOpClick) onWalletClick else onFavoritesClick
        // Only one of wallet or favorites reaches the header slot; favorites is used only when no
        // wallet handler was passed.
        CalteroTopHeaderUiUx(
            avatarUrl,
            onProfileClick,
            walletOrFavorites, // Hansı funksiya gəlirsə, biri ora düşməlidir
            hasUnreadNotifications = hasNotif
        )
    }

    // Köhnə adlar üçün alias-lar
    val bgDark       get() = p.bg
    /**
     * These aliases resolve to the same palette fields as the names above, so they change with the
     * theme too.
     */
    val surfaceDark  get() = p.surface
    val surface2     get() = p.surfaceInput
    val cardBgDark   get() = p.surfaceCard
    val borderDark   get() = p.border
    val text1        get() = p.textMain
    val text2        get() = p.textMuted
    val text3        get() = p.textSubtle
    val textGold     get() = p.gold
    val purple       get() = p.primary
    val purpleBadge  get() = p.primaryLight
    val purpleBubbleMe get() = p.chatMe
    val goldStar     get() = p.gold
    val text         get() = p.textMain
    val textPrimary  get() = p.textMain
    val textSecondary get() = p.textMuted
    @get:JvmName("getText1Alias") val Text1 get() = p.textMain
    @get:JvmName("getText2Alias") val Text2 get() = p.textMuted
    @get:JvmName("getText3Alias") val Text3 get() = p.textSubtle
    @get:JvmName("getRedAlias") val Red get() = p.red
    @get:JvmName("getGreenAlias") val Green get() = p.green
    @get:JvmName("getPurpleAlias") val Purple get() = p.primary
    val success      get() = p.green
    val danger       get() = p.red
    val stroke       get() = p.border
    val cardBorder   get() = p.border
    val cardBg       get() = p.surfaceCard
    val bg3          get() = p.surfaceCard
    val radiusLg     = 16.dp
    val goldGradient get() = Brush.horizontalGradient(listOf(p.gold, Color(0xFFFBBF24)))
    /**
     * White and black are fixed and do not follow the palette.
     */
    val white        get() = Color.White
    val black        get() = Color.Black
}
