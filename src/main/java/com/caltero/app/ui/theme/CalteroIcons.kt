package com.caltero.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.caltero.app.R

/**
 * Centralized icon accessors for the Caltero app.
 * Each property resolves to a vector drawable painter.
 */
object CalteroIcons {
    
    // Navigation and action icons
    val Add: Painter
        @Composable get() = painterResource(id = R.drawable.ic_spark)
    
    val Document: Painter
        /**
         * Document and MessageText both point at ic_message_text.
         */
        @Composable get() = painterResource(id = R.drawable.ic_message_text)
    
    val Info: Painter
        @Composable get() = painterResource(id = R.drawable.ic_help_circle)
    
    val Folder: Painter
        /**
         * Folder and Box both point at ic_box.
         */
        @Composable get() = painterResource(id = R.drawable.ic_box)
    
    val Warning: Painter
        /**
         * Warning, Cancel and Delete share ic_cancel, so restyling that drawable changes all three
         * at once.
         */
        @Composable get() = painterResource(id = R.drawable.ic_cancel)
    
    val Home: Painter
        @Composable get() = painterResource(id = R.drawable.ic_home)
    
    val HomeSimple: Painter
        @Composable get() = painterResource(id = R.drawable.ic_home_simple)
    
    val Search: Painter
        @Composable get() = painterResource(id = R.drawable.ic_search)
    
    val ArrowLeft: Painter
        @Composable get() = painterResource(id = R.drawable.ic_arrow_left)
    
    val ArrowRight: Painter
        @Composable get() = painterResource(id = R.drawable.ic_arrow_right)
    
    val NavArrowLeft: Painter
        @Composable get() = painterResource(id = R.drawable.ic_nav_arrow_left)
    
    val NavArrowRight: Painter
        @Composable get() = painterResource(id = R.drawable.ic_nav_arrow_right)
    
    // Common utility icons
    val Cancel: Painter
        @Composable get() = painterResource(id = R.drawable.ic_cancel)
    
    val Xmark: Painter
        @Composable get() = painterResource(id = R.drawable.ic_xmark)
    
    val Check: Painter
        @Composable get() = painterResource(id = R.drawable.ic_check)
    
    val CheckCircle: Painter
        @Composable get() = painterResource(id = R.drawable.ic_check_circle)
    
    val BadgeCheck: Painter
        @Composable get() = painterResource(id = R.drawable.ic_badge_check)
    
    val Scissor: Painter
        @Composable get() = painterResource(id = R.drawable.ic_scissor)
    
    val Cut: Painter
        @Composable get() = painterResource(id = R.drawable.ic_cut)
    
    val Ruler: Painter
        @Composable get() = painterResource(id = R.drawable.ic_ruler)
    
    val Cart: Painter
        @Composable get() = painterResource(id = R.drawable.ic_cart)
    
    val ShoppingBag: Painter
        @Composable get() = painterResource(id = R.drawable.ic_shopping_bag)
    
    val Shop: Painter
        @Composable get() = painterResource(id = R.drawable.ic_shop)
    
    val Box: Painter
        @Composable get() = painterResource(id = R.drawable.ic_box)
    
    val Package: Painter
        @Composable get() = painterResource(id = R.drawable.ic_package)
    
    val ChatBubble: Painter
        @Composable get() = painterResource(id = R.drawable.ic_chat_bubble)
    
    val ChatLines: Painter
        @Composable get() = painterResource(id = R.drawable.ic_chat_lines)
    
    val Message: Painter
        @Composable get() = painterResource(id = R.drawable.ic_message)
    
    val MessageText: Painter
        @Composable get() = painterResource(id = R.drawable.ic_message_text)
    
    val Send: Painter
        @Composable get() = painterResource(id = R.drawable.ic_send)
    
    val SendDiagonal: Painter
        @Composable get() = painterResource(id = R.drawable.ic_send_diagonal)
    
    val Mic: Painter
        @Composable get() = painterResource(id = R.drawable.ic_mic)
    
    val Microphone: Painter
        @Composable get() = painterResource(id = R.drawable.ic_microphone)
    
    val Heart: Painter
        @Composable get() = painterResource(id = R.drawable.ic_heart)
    
    val Bookmark: Painter
        @Composable get() = painterResource(id = R.drawable.ic_bookmark)
    
    val Star: Painter
        @Composable get() = painterResource(id = R.drawable.ic_star)
    
    val StarSolid: Painter
        @Composable get() = painterResource(id = R.drawable.ic_star_solid)
    
    val Bell: Painter
        @Composable get() = painterResource(id = R.drawable.ic_bell)
    
    val BellNotification: Painter
        @Composable get() = painterResource(id = R.drawable.ic_bell_notification)
    
    val User: Painter
        @Composable get() = painterResource(id = R.drawable.ic_user)
    
    val UserCircle: Painter
        @Composable get() = painterResource(id = R.drawable.ic_user_circle)
    
    val ProfileCircle: Painter
        @Composable get() = painterResource(id = R.drawable.ic_profile_circle)
    
    val Wallet: Painter
        @Composable get() = painterResource(id = R.drawable.ic_wallet)
    
    val CreditCard: Painter
        @Composable get() = painterResource(id = R.drawable.ic_credit_card)
    
    val HeadsetHelp: Painter
        @Composable get() = painterResource(id = R.drawable.ic_headset_help)
    
    val HelpCircle: Painter
        @Composable get() = painterResource(id = R.drawable.ic_help_circle)
    
    val Camera: Painter
        @Composable get() = painterResource(id = R.drawable.ic_camera)
    
    val Play: Painter
        @Composable get() = painterResource(id = R.drawable.ic_play)
    
    val Eye: Painter
        @Composable get() = painterResource(id = R.drawable.ic_eye)
    
    val MagicWand: Painter
        @Composable get() = painterResource(id = R.drawable.ic_magic_wand)
    
    val Spark: Painter
        @Composable get() = painterResource(id = R.drawable.ic_spark)
    
    val Sparks: Painter
        @Composable get() = painterResource(id = R.drawable.ic_sparks)
    
    // Aliases mapped onto existing drawables
    val Settings: Painter
        /**
         * Settings draws ic_help_circle, the same drawable as Info and HelpCircle, so all three
         * render identically; giving Settings its own look means pointing this getter at a
         * different resource, not editing ic_help_circle.
         */
        @Composable get() = painterResource(id = R.drawable.ic_help_circle)
    
    val Edit: Painter
        /**
         * Edit shares ic_cut with Cut; Sort shares ic_ruler with Ruler.
         */
        @Composable get() = painterResource(id = R.drawable.ic_cut)
    
    val Delete: Painter
        @Composable get() = painterResource(id = R.drawable.ic_cancel)
    
    val Share: Painter
        /**
         * Share shares ic_send with Send; SendDiagonal keeps its own drawable.
         */
        @Composable get() = painterResource(id = R.drawable.ic_send)
    
    val More: Painter
        /**
         * More, Refresh, Loading, Wifi, WifiOff, Add and Spark all resolve to ic_spark. Callers
         * cannot tell these apart by painter, so a screen that shows Wifi and WifiOff side by side
         * gets two identical images.
         */
        @Composable get() = painterResource(id = R.drawable.ic_spark)
    
    val Filter: Painter
        /**
         * Filter and Location share ic_search with Search.
         */
        @Composable get() = painterResource(id = R.drawable.ic_search)
    
    val Sort: Painter
        @Composable get() = painterResource(id = R.drawable.ic_ruler)
    
    val Refresh: Painter
        @Composable get() = painterResource(id = R.drawable.ic_spark)
    
    val Loading: Painter
        @Composable get() = painterResource(id = R.drawable.ic_spark)
    
    val Wifi: Painter
        @Composable get() = painterResource(id = R.drawable.ic_spark)
    
    val WifiOff: Painter
        @Composable get() = painterResource(id = R.drawable.ic_spark)
    
    val Location: Painter
        @Composable get() = painterResource(id = R.drawable.ic_search)
    
    val Calendar: Painter
        /**
         * Calendar and Clock both resolve to ic_bookmark, the same image as Bookmark.
         */
        @Composable get() = painterResource(id = R.drawable.ic_bookmark)
    
    val Clock: Painter
        @Composable get() = painterResource(id = R.drawable.ic_bookmark)
    
    val Notification: Painter
        /**
         * Notification shares ic_bell with Bell, while BellNotification keeps its own
         * ic_bell_notification drawable.
         */
        @Composable get() = painterResource(id = R.drawable.ic_bell)
    
    val Menu: Painter
        /**
         * Menu shares ic_home with Home, distinct from ic_home_simple used by HomeSimple.
         */
        @Composable get() = painterResource(id = R.drawable.ic_home)
    
    val Close: Painter
        /**
         * Close shares ic_xmark with Xmark.
         */
        @Composable get() = painterResource(id = R.drawable.ic_xmark)
    
    val Expand: Painter
        @Composable get() = painterResource(id = R.drawable.ic_arrow_right)
    
    val Collapse: Painter
        @Composable get() = painterResource(id = R.drawable.ic_arrow_left)
    
    val ChevronUp: Painter
        /**
         * ChevronUp reuses ic_arrow_left and ChevronDown reuses ic_arrow_right, the same drawables
         * as Collapse, ChevronLeft, Expand and ChevronRight; any rotation a caller applies is the
         * only thing that distinguishes them.
         */
        @Composable get() = painterResource(id = R.drawable.ic_arrow_left)
    
    val ChevronDown: Painter
        @Composable get() = painterResource(id = R.drawable.ic_arrow_right)
    
    val ChevronLeft: Painter
        @Composable get() = painterResource(id = R.drawable.ic_arrow_left)
    
    val ChevronRight: Painter
        @Composable get() = painterResource(id = R.drawable.ic_arrow_right)

    // Lower-case names some callers use (JVM names differ from the getters above)
    @get:JvmName("eyeIcon") val eye: Painter @Composable get() = Eye
    @get:JvmName("magicWandIcon") val magicWand: Painter @Composable get() = MagicWand
    @get:JvmName("navArrowLeftIcon") val navArrowLeft: Painter @Composable get() = NavArrowLeft
    @get:JvmName("scissorIcon") val scissor: Painter @Composable get() = Scissor
    @get:JvmName("searchIcon") val search: Painter @Composable get() = Search
    @get:JvmName("walletIcon") val wallet: Painter @Composable get() = Wallet
}
