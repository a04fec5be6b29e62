package com.caltero.app.core

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.text.TextPaint
import com.caltero.app.ui.theme.CalteroThemeController
import com.caltero.app.ui.theme.CalteroThemeMode

/**
 * Colours and shared paints of the canvas-drawn fragment screens. The values are those of the
 * Compose palette in ui/theme/Color.kt; the mode (dark, light, system) is CalteroThemeController's.
 */
object Theme {
    private var appContext: Context? = null

    var colorBg = 0; private set
    var colorSurface = 0; private set
    var colorSurfaceElevated = 0; private set
    var colorSurfaceTranslucent = 0; private set
    var colorBorder = 0; private set
    var colorTextPrimary = 0; private set
    var colorTextSecondary = 0; private set
    var colorTextMuted = 0; private set
    var colorAccent = 0; private set
    var colorAccentLight = 0; private set
    var colorAccentDeep = 0; private set
    var colorAccentPillBg = 0; private set
    var colorSuccess = 0; private set
    var colorDanger = 0; private set
    var colorShadow = 0; private set
    var colorGoldText = 0; private set
    var colorChatOutTop = 0; private set
    var colorChatOutBottom = 0; private set
    var colorChatIncoming = 0; private set
    var colorAvatarOlive = 0; private set

    val surfacePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val surfaceElevatedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val surfaceTranslucentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val thumbPlaceholderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val accentPillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val dangerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    val selectedBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    val bodySecondaryPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    init {
        applyPalette()
    }

    fun init(context: Context) {
        appContext = context.applicationContext
        CalteroThemeController.init(context)
        applyPalette()
    }

    fun isDark(): Boolean = when (CalteroThemeController.themeModeState.value) {
        CalteroThemeMode.LIGHT -> false
        CalteroThemeMode.DARK -> true
        CalteroThemeMode.SYSTEM -> appContext?.resources?.configuration?.let {
            it.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        } ?: true
    }

    private fun applyPalette() {
        val dark = isDark()
        colorBg = if (dark) 0xFF1A1A1B.toInt() else 0xFFF8F5F8.toInt()
        colorSurface = if (dark) 0xFF252525.toInt() else 0xFFFFFFFF.toInt()
        colorSurfaceElevated = if (dark) 0xFF282829.toInt() else 0xFFF4F1F4.toInt()
        colorSurfaceTranslucent = colorSurface and 0x00FFFFFF or 0xE6000000.toInt()
        colorBorder = if (dark) 0xFF2E2E2F.toInt() else 0xFFECE9F6.toInt()
        colorTextPrimary = if (dark) 0xFFFFFFFF.toInt() else 0xFF1C1930.toInt()
        colorTextSecondary = if (dark) 0xFFB8B8BA.toInt() else 0xFF55506B.toInt()
        colorTextMuted = if (dark) 0xFF797979.toInt() else 0xFF8A86A0.toInt()
        colorAccent = 0xFF7F34EA.toInt()
        colorAccentLight = 0xFFAD30FF.toInt()
        colorAccentDeep = 0xFF4C1D95.toInt()
        colorAccentPillBg = if (dark) 0x337F34EA else 0x1F7F34EA
        colorSuccess = 0xFF10B981.toInt()
        colorDanger = 0xFFEF4444.toInt()
        colorShadow = if (dark) 0x66000000 else 0x1F000000
        colorGoldText = 0xFFF59E0B.toInt()
        colorChatOutTop = if (dark) 0xFF7F34EA.toInt() else 0xFFCEBBFF.toInt()
        colorChatOutBottom = if (dark) 0xFF4C1D95.toInt() else 0xFFB89CFF.toInt()
        colorChatIncoming = if (dark) 0xFF2E2E2F.toInt() else 0xFFFFFFFF.toInt()
        colorAvatarOlive = 0xFF6B7F3A.toInt()

        val density = AndroidUtilities.density
        surfacePaint.color = colorSurface
        surfaceElevatedPaint.color = colorSurfaceElevated
        surfaceTranslucentPaint.color = colorSurfaceTranslucent
        thumbPlaceholderPaint.color = colorSurfaceElevated
        accentPaint.color = colorAccent
        accentPillPaint.color = colorAccentPillBg
        dangerPaint.color = colorDanger
        dividerPaint.color = colorBorder
        dividerPaint.strokeWidth = density
        borderPaint.color = colorBorder
        borderPaint.strokeWidth = density
        selectedBorderPaint.color = colorAccent
        selectedBorderPaint.strokeWidth = 2 * density
        bodySecondaryPaint.color = colorTextSecondary
        bodySecondaryPaint.textSize = 14 * density
        bodySecondaryPaint.typeface = AndroidUtilities.fontRegular
    }
}
