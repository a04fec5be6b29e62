package com.caltero.app.ui.ads

import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

private class AdsCampaignCallback(
    private val isBusy: MutableState<Boolean>,
    private val success: MutableState<String?>,
    private val repository: CalteroRepository,
    private val campaigns: MutableState<List<AdCampaign>>,
    private val error: MutableState<String?>,
) : CalteroApiClient.Callback<JSONObject> {
    /**
     * Clears the busy flag first, then reloads the campaign list so the new campaign appears. The
     * error state is left unchanged.
     */
    override fun onSuccess(result: JSONObject) {
        isBusy.value = false
        success.value = "کمپین با موفقیت ایجاد شد و از کیف پول کسر گردید."
        loadCampaigns(repository, campaigns)
    }

    /**
     * The success message is left unchanged on failure.
     */
    override fun onError(errorMessage: String) {
        isBusy.value = false
        error.value = errorMessage
    }
}
