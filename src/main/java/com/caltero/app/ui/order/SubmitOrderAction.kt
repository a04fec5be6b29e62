package com.caltero.app.ui.order

import android.content.Context

import androidx.compose.runtime.MutableState

import com.caltero.app.models.BodyMeasurements
import com.caltero.app.models.Tailor
import com.caltero.app.repository.CalteroRepository

/**
 * Captures every piece of order state so submission can run later from a plain () -> Unit
 * callback.
 */
private class SubmitOrderAction(
    private val repo: CalteroRepository,
    private val initialTailorId: Int?,
    private val isSubmitting: MutableState<Boolean>,
    private val suggestedPrice: MutableState<String>,
    private val suggestedDays: MutableState<String>,
    private val clothingType: MutableState<String>,
    private val modelDescription: MutableState<String>,
    private val selectedPalette: MutableState<String>,
    private val selectedDensity: MutableState<String>,
    private val tailor: MutableState<Tailor?>,
    private val fabricType: MutableState<String>,
    private val measurements: MutableState<BodyMeasurements?>,
    private val materialsProvider: MutableState<String>,
    private val context: Context,
    private val onNavigateOrderDetail: (Int) -> Unit,
) : () -> Unit {
    /**
     * Passes the MutableState holders themselves, not their values, so submitOrder reads the
     * values current at tap time and can update isSubmitting.
     */
    override fun invoke(): Unit {
        submitOrder(
            repo,
            initialTailorId,
            isSubmitting,
            suggestedPrice,
            suggestedDays,
            clothingType,
            modelDescription,
            selectedPalette,
            selectedDensity,
            tailor,
            fabricType,
            measurements,
            materialsProvider,
            context,
            onNavigateOrderDetail,
        )
    }
}
