/*
 * Immutable analysis result holding descriptive text, price and duration estimates, motif names
 * and a list of recommended tailors.
 */
package com.caltero.app.core

data class PatternAnalysisDto(
    val patternType: String,
    val stitchDensity: String,
    val originRegion: String,
    val complexity: String,
    val estimatedPriceRial: Long,
    val estimatedPriceToman: Long,
    val estimatedDays: Int,
    val motifs: List<String>,
    val fabricAdvice: String,
    val summary: String,
    val recommendedTailors: List<UserDto>,
)
