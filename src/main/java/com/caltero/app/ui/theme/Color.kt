package com.caltero.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

// Brand
private val BrandPrimary = Color(0xFF7F34EA)
/**
 * Used for the secondary role in both schemes; alpha copies at 0.12 (light) and 0.2 (dark) form
 * the secondary containers.
 */
private val BrandSecondary = Color(0xFFAD30FF)
/**
 * Same ARGB value as Warning, but this one feeds the tertiary role; changing one does not change
 * the other.
 */
private val BrandGold = Color(0xFFF59E0B)

// Light neutrals
private val LightBg = Color(0xFFF8F5F8)
/**
 * LightSurface is also the dark scheme's inverseSurface, so edits here show up in dark mode too.
 */
private val LightSurface = Color(0xFFFFFFFF)
private val LightSurface2 = Color(0xFFF4F1F4)
private val LightSurfaceHover = Color(0xFFECE9F6)
private val LightInputBg = Color(0xFFFFFFFF)
private val LightInputBorder = Color(0xFFECE9F6)

// Dark neutrals
private val DarkBg = Color(0xFF1A1A1B)
/**
 * DarkSurface doubles as the light scheme's inverseSurface, paired there with DarkText.
 */
private val DarkSurface = Color(0xFF252525)
private val DarkSurface2 = Color(0xFF282829)
private val DarkSurfaceHover = Color(0xFF363636)
private val DarkInputBg = Color(0xFF363636)
private val DarkInputBorder = Color(0xFF3A3A3B)

// Light text
private val LightText = Color(0xFF1C1930)
private val LightText2 = Color(0xFF55506B)
private val LightText3 = Color(0xFF8A86A0)

// Dark text
private val DarkText = Color(0xFFFFFFFF)
private val DarkText2 = Color(0xFFB8B8BA)
private val DarkText3 = Color(0xFF797979)

// Borders
private val LightBorder = Color(0xFFECE9F6)
private val DarkBorder = Color(0xFF2E2E2F)

// Chat bubbles
private val LightChatOutBg = Color(0xFFCEBBFF)
private val LightChatOutText = Color(0xFF2D0860)
private val LightChatInBg = Color(0xFFFFFFFF)
private val LightChatInText = Color(0xFF1C1930)
/**
 * Outgoing bubbles keep a deep brand violet with near-white text so they stand apart from
 * DarkChatInBg.
 */
private val DarkChatOutBg = Color(0xFF4C1D95)
private val DarkChatOutText = Color(0xFFF5EEFF)
private val DarkChatInBg = Color(0xFF2E2E2F)
private val DarkChatInText = Color(0xFFFFFFFF)

// Semantics
private val Success = Color(0xFF10B981)
/**
 * Danger is the error color in both schemes; its container is a 0.12 or 0.2 alpha copy, with
 * Danger itself as the on-color.
 */
private val Danger = Color(0xFFEF4444)
private val Warning = Color(0xFFF59E0B)
private val Info = Color(0xFF3B82F6)

// Full M3 schemes built from the brand and neutral palettes; the surface
// container colors keep the Material defaults.
@Composable
fun CalteroLightColorScheme(): ColorScheme = lightColorScheme(
    primary = BrandPrimary,
    onPrimary = Color.White,
    primaryContainer = BrandPrimary.copy(alpha = 0.12f),
    onPrimaryContainer = BrandPrimary,
    inversePrimary = BrandPrimary,

    secondary = BrandSecondary,
    onSecondary = Color.White,
    secondaryContainer = BrandSecondary.copy(alpha = 0.12f),
    onSecondaryContainer = BrandSecondary,

    tertiary = BrandGold,
    onTertiary = Color.White,
    tertiaryContainer = BrandGold.copy(alpha = 0.12f),
    onTertiaryContainer = BrandGold,

    background = LightBg,
    onBackground = LightText,

    surface = LightSurface,
    onSurface = LightText,
    surfaceVariant = LightSurface2,
    onSurfaceVariant = LightText2,
    surfaceTint = BrandPrimary,
    inverseSurface = DarkSurface,
    inverseOnSurface = DarkText,

    error = Danger,
    onError = Color.White,
    errorContainer = Danger.copy(alpha = 0.12f),
    onErrorContainer = Danger,

    outline = LightBorder,
    outlineVariant = LightBorder.copy(alpha = 0.5f),
    scrim = Color.Black,
)

/**
 * Containers use 0.2 alpha here against 0.12 in the light scheme, so a tint of BrandPrimary still
 * reads over the near-black DarkBg; their on-colors are white rather than the brand hue.
 */
@Composable
fun CalteroDarkColorScheme(): ColorScheme = darkColorScheme(
    primary = BrandPrimary,
    onPrimary = Color.White,
    primaryContainer = BrandPrimary.copy(alpha = 0.2f),
    onPrimaryContainer = Color.White,
    inversePrimary = BrandPrimary,

    secondary = BrandSecondary,
    onSecondary = Color.White,
    secondaryContainer = BrandSecondary.copy(alpha = 0.2f),
    onSecondaryContainer = Color.White,

    tertiary = BrandGold,
    onTertiary = Color.Black,
    tertiaryContainer = BrandGold.copy(alpha = 0.2f),
    onTertiaryContainer = Color.White,

    background = DarkBg,
    onBackground = DarkText,

    surface = DarkSurface,
    onSurface = DarkText,
    surfaceVariant = DarkSurface2,
    onSurfaceVariant = DarkText2,
    surfaceTint = BrandPrimary,
    inverseSurface = LightSurface,
    inverseOnSurface = LightText,

    error = Danger,
    onError = Color.White,
    errorContainer = Danger.copy(alpha = 0.2f),
    onErrorContainer = Danger,

    outline = DarkBorder,
    outlineVariant = DarkBorder.copy(alpha = 0.5f),
    scrim = Color.Black,
)

// Palettes that CalteroUiUx reads, from the same neutrals as the schemes above.
val CalteroDarkPalette = CalteroPalette(
    bg = DarkBg, surface = DarkSurface, surfaceCard = DarkSurface2, surfaceInput = DarkInputBg,
    border = DarkBorder, borderSubtle = DarkInputBorder,
    primary = BrandPrimary, primaryLight = BrandSecondary, primaryDark = Color(0xFF5B21B6),
    primaryContainer = BrandPrimary.copy(alpha = 0.2f),
    gold = BrandGold, green = Success, red = Danger,
    textMain = DarkText, textMuted = DarkText2, textSubtle = DarkText3,
    chatMe = DarkChatOutBg, chatOther = DarkChatInBg, bottomBarBg = DarkSurface,
)
@get:JvmName("calteroDarkPaletteAlias") val calteroDarkPalette get() = CalteroDarkPalette

val CalteroLightPalette = CalteroPalette(
    bg = LightBg, surface = LightSurface, surfaceCard = LightSurface, surfaceInput = LightSurface2,
    border = LightBorder, borderSubtle = LightInputBorder,
    primary = BrandPrimary, primaryLight = BrandSecondary, primaryDark = Color(0xFF5B21B6),
    primaryContainer = BrandPrimary.copy(alpha = 0.12f),
    gold = BrandGold, green = Success, red = Danger,
    textMain = LightText, textMuted = LightText2, textSubtle = LightText3,
    chatMe = LightChatOutBg, chatOther = LightChatInBg, bottomBarBg = LightSurface,
)

/** The palette in use; CalteroTheme writes the dark or the light one for the current mode. */
val calteroPaletteState: MutableState<CalteroPalette> = mutableStateOf(CalteroDarkPalette)
