package com.caltero.app.ui.order

import androidx.compose.runtime.remember

/**
 * Holds the wizard's shared state cells; step handlers write back into these cells, so every step
 * reads and edits the same values.
 */
private class WizardStepContent(
    private val currentStep: androidx.compose.runtime.MutableState<Int>,
    private val tailor: androidx.compose.runtime.MutableState<com.caltero.app.models.Tailor?>,
    private val tailorsList: androidx.compose.runtime.MutableState<List<com.caltero.app.models.Tailor>>,
    private val clothingType: androidx.compose.runtime.MutableState<String>,
    private val fabricType: androidx.compose.runtime.MutableState<String>,
    private val modelDescription: androidx.compose.runtime.MutableState<String>,
    private val serverOrderTypes: androidx.compose.runtime.MutableState<List<String>>,
    private val selectedPalette: androidx.compose.runtime.MutableState<String>,
    private val selectedDensity: androidx.compose.runtime.MutableState<String>,
    private val suggestedPrice: androidx.compose.runtime.MutableState<String>,
    private val suggestedDays: androidx.compose.runtime.MutableState<String>,
    private val materialsProvider: androidx.compose.runtime.MutableState<String>,
    private val isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    private val repo: com.caltero.app.repository.CalteroRepository,
    private val initialTailorId: Int?,
    private val measurements: androidx.compose.runtime.MutableState<com.caltero.app.models.BodyMeasurements>,
    private val context: android.content.Context,
    private val onNavigateOrderDetail: (Int) -> Unit
) {
    // Shows the form of the current wizard step; field handlers are remembered across recompositions.
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.Content() {
        // Any step value outside 1 to 4 renders nothing, so currentStep must stay within that
        // range.
        when (currentStep.value) {
            // The remember calls sit at different positions in each branch, so changing step drops
            // the previous step's handlers and makes new ones on return.
            1 -> { Step1SelectTailor(tailor.value, tailorsList.value, remember { TailorSelectHandler(tailor, currentStep) }, remember { TailorNextHandler(tailor, currentStep) }) }
            2 -> { Step2ClothingDetails(clothingType.value, remember { ClothingTypeHandler(clothingType) }, fabricType.value, remember { FabricTypeHandler(fabricType) }, modelDescription.value, remember { ModelDescriptionHandler(modelDescription) }, serverOrderTypes.value) }
            // Step 3 edits the same clothingType and modelDescription cells as step 2, so edits
            // made in either step show up in the other.
            3 -> { Step3TargetSectionsAndSpecs(clothingType.value, remember { ClothingTypeStep3Handler(clothingType) }, selectedPalette.value, remember { SelectedPaletteHandler(selectedPalette) }, selectedDensity.value, remember { SelectedDensityHandler(selectedDensity) }, modelDescription.value, remember { ModelDescriptionStep3Handler(modelDescription) }) }
            4 -> {
                Step4PricingAndSubmit(
                    clothingType.value, selectedDensity.value, suggestedPrice.value, remember { SuggestedPriceHandler(suggestedPrice) },
                    suggestedDays.value, remember { SuggestedDaysHandler(suggestedDays) }, materialsProvider.value, remember { MaterialsProviderHandler(materialsProvider) }, isSubmitting.value,
                    SubmitOrderAction(repo, initialTailorId, isSubmitting, suggestedPrice, suggestedDays, clothingType, modelDescription, selectedPalette, selectedDensity, tailor, fabricType, measurements, materialsProvider, context, onNavigateOrderDetail)
                )
            }
        }
    }
}
