package com.caltero.app.glass.core

/**
 * Immutable configuration for a liquid-glass surface.
 *
 * All float parameters are in pixel space.
 *
 * @property material         Visual density preset
 * @property level            Elevation layer
 * @property cornerRadius     Rounding in pixels.
 * @property blurRadius       Content blur radius in pixels.
 * @property refractionStrength  Refraction strength.
 * @property dispersion       RGB offset for chromatic-dispersion edges.
 * @property specularIntensity  Top-rim highlight intensity.
 * @property tintColor        ARGB packed Int tint.
 * @property innerGlowColor   Inner rim glow color.
 * @property rimThickness     Width of the specular top-rim band.
 * @property enablePressAnimation  Animate on press.
 * @property enableTiltHighlight   Specular highlight follows tilt.
 * @property reduceTransparency    System "Reduce Transparency" is on.
 * @property reduceMotion          System "Reduce Motion" is on.
 * @property readabilityBoost      Allows [forTextReadability] to adjust the config.
 * @property intensity        Strength of the fill and rim, 0..1.
 * @property enableSpecular   Draws the specular rim.
 * @property rimWidth         Width of the rim light band (kept for callers; not drawn).
 * @property rimFlow          Position of the rim gradient's middle stop, 0..1.
 * @property fillOpacityScale Scales the alpha of the fill.
 * @property fillColor        Fill used when [tintColor] is 0.
 */
data class GlassConfig @JvmOverloads constructor(
    val material: GlassMaterial = GlassMaterial.REGULAR,
    val level: GlassLevel = GlassLevel.BASE,
    val cornerRadius: Float = 36f,
    val blurRadius: Float = 48f,
    val refractionStrength: Float = 0.45f,
    val dispersion: Float = 0.30f,
    val specularIntensity: Float = 0.75f,
    val tintColor: Int = 0x00000000,
    val innerGlowColor: Int = 0x32FFFFFF,
    val rimThickness: Float = 3.5f,
    val enablePressAnimation: Boolean = true,
    val enableTiltHighlight: Boolean = true,
    val reduceTransparency: Boolean = false,
    val reduceMotion: Boolean = false,
    val readabilityBoost: Boolean = true,
    val intensity: Float = 1f,
    val enableSpecular: Boolean = true,
    val rimWidth: Float = 0f,
    val rimFlow: Float = 0.5f,
    val fillOpacityScale: Float = 1f,
    val fillColor: Int = 0,
) {
    /**
     * Returns a copy tuned for text-heavy surfaces, or this config if
     * [readabilityBoost] is off.
     */
    fun forTextReadability(): GlassConfig =
        if (!readabilityBoost) this
        else copy(
            blurRadius = blurRadius * 1.2f,             // +20% blur
            refractionStrength = refractionStrength * 0.25f, // 75% refraction reduction
            dispersion = 0f,                             // no dispersion behind glyphs
            // Add slight tint if none set
            tintColor = if (tintColor == 0) 0x28FFFFFF else tintColor,
        )

    /**
     * Returns a copy for nested glass surfaces (a glass element on a glass container):
     * less blur, refraction and highlight, no dispersion.
     */
    fun forNestedSurface(): GlassConfig =
        copy(
            blurRadius = blurRadius * 0.5f,
            refractionStrength = refractionStrength * 0.2f,
            dispersion = 0f,
            specularIntensity = specularIntensity * 0.6f,
        )
}
