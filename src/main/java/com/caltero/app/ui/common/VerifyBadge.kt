package com.caltero.app.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.caltero.app.models.User
import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroUiUx

/**
 * Check mark beside a name: gold for tailors, blue for premium users, grey for other verified
 * accounts, nothing for the rest. A given [iconTint] replaces the colour.
 */
@Composable
fun VerifyBadge(
    isVerified: Boolean,
    isTailor: Boolean,
    isPremium: Boolean,
    badgeType: String,
    iconTint: Color? = null,
    sizeDp: Dp = 14.dp,
) {
    val type = when {
        isTailor || badgeType == "tailor" || badgeType == "gold" -> BadgeType.GOLD
        isPremium || badgeType == "premium" || badgeType == "blue" -> BadgeType.BLUE
        isVerified || badgeType.isNotBlank() -> BadgeType.GRAY
        else -> BadgeType.NONE
    }
    if (type == BadgeType.NONE) return
    val tint = iconTint ?: when (type) {
        BadgeType.GOLD -> CalteroUiUx.gold
        BadgeType.BLUE -> Color(0xFF3B82F6)
        else -> CalteroUiUx.textMuted
    }
    Icon(CalteroIcons.BadgeCheck, contentDescription = "تایید شده", tint = tint, modifier = Modifier.size(sizeDp))
}

@Composable
fun VerifyBadge(user: User, sizeDp: Dp = 14.dp) =
    VerifyBadge(user.isVerified || user.isSellerVerified, user.isTailorVerified, user.isPremium, user.badgeType, sizeDp = sizeDp)
