package com.caltero.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily

// No font files ship with the app: both families are the platform's.
val calteroDanaFamily: FontFamily = FontFamily.Default
val calteroProductSansFamily: FontFamily = FontFamily.Default

val CalteroDefaultTextStyle = TextStyle(fontFamily = calteroDanaFamily)

val CalteroTypography = Typography()
@get:JvmName("calteroTypographyAlias") val calteroTypography get() = CalteroTypography
