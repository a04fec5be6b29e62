package com.caltero.app.ui.profile

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.User
import org.json.JSONObject

/**
 * Result callback for loading the profile; the payload is applied through parseUserData.
 */
internal class ProfileLoadCallback(
    private val isLoadingDelegate: MutableState<Boolean>,
    private val userStateDelegate: MutableState<User>,
    private val followersCountDelegate: MutableIntState,
    private val followingCountDelegate: MutableIntState,
    private val completedOrdersCountDelegate: MutableIntState,
    private val totalOrdersCountDelegate: MutableIntState,
    private val ratingScoreDelegate: MutableFloatState,
    private val ratingsTotalCountDelegate: MutableIntState,
    private val experienceTextDelegate: MutableState<String>,
    private val skillsListDelegate: MutableState<List<String>>
) : CalteroApiClient.Callback<JSONObject> {
    /**
     * The loading flag is cleared before parsing, so the spinner stops even if parseUserData
     * throws on a malformed payload.
     */
    override fun onSuccess(result: JSONObject) {
        isLoadingDelegate.value = false
        // The trailing null is passed as the last parseUserData argument; every other argument is
        // a state this callback owns.
        parseUserData(userStateDelegate, followersCountDelegate, followingCountDelegate, completedOrdersCountDelegate, totalOrdersCountDelegate, ratingScoreDelegate, ratingsTotalCountDelegate, experienceTextDelegate, skillsListDelegate, result, null)
    }

    /**
     * Only the loading flag is cleared on failure, so the previously shown profile and counts stay
     * as they were.
     */
    override fun onError(err: String) {
        isLoadingDelegate.value = false
    }
}
