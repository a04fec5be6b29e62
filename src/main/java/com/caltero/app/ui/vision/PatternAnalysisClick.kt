package com.caltero.app.ui.vision

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository

import java.text.NumberFormat

/**
 * Hands every argument on to startPatternAnalysis unchanged and in the same order, so the click
 * handler and the analysis can't drift apart on parameters. The four option states are the same
 * objects the options card writes.
 */
fun PatternAnalysisClick(
    context: Context,
    repo: CalteroRepository,
    selectedImage: MutableState<Uri?>,
    isAnalyzing: MutableState<Boolean>,
    analysisResult: MutableState<String?>,
    optDetectType: MutableState<Boolean>,
    optMatchBank: MutableState<Boolean>,
    optExtractMap: MutableState<Boolean>,
    optEstimateCost: MutableState<Boolean>,
    detectedPatternType: MutableState<String?>,
    estimatedPrice: MutableState<Long?>,
    estimatedDays: MutableState<Int?>,
    formatter: NumberFormat,
    recommendedTailors: MutableState<List<Tailor>>
) {
    startPatternAnalysis(
        context, repo, selectedImage, isAnalyzing, analysisResult,
        optDetectType, optMatchBank, optExtractMap, optEstimateCost,
        detectedPatternType, estimatedPrice, estimatedDays,
        formatter, recommendedTailors
    )
}
