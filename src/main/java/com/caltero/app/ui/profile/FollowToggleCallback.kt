package com.caltero.app.ui.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Result callback for toggling follow; on error the optimistic update is undone.
 */
internal class FollowToggleCallback(
    private val optimistic: Boolean,
    private val isFollowingDelegate: MutableState<Boolean>,
    private val followersCountDelegate: MutableIntState,
    private val followingCountDelegate: MutableIntState,
    private val previous: Boolean,
    private val context: Context
) : CalteroApiClient.Callback<JSONObject> {
    /**
     * Missing keys fall back to the optimistic value or the current count, so a partial response
     * keeps the local guess.
     */
    override fun onSuccess(result: JSONObject) {
        isFollowingDelegate.value = result.optBoolean("following", optimistic)
        followersCountDelegate.intValue = result.optInt("followers_count", followersCountDelegate.intValue)
        followingCountDelegate.intValue = result.optInt("following_count", followingCountDelegate.intValue)
    }

    /**
     * The follower count is reverted heuristically: after an optimistic follow, 5 becomes 4; after
     * an unfollow, 4 becomes 5. The count is never pushed below zero.
     */
    override fun onError(err: String) {
        isFollowingDelegate.value = previous
        val followersCount = followersCountDelegate.intValue
        followersCountDelegate.intValue = if (optimistic && followersCount > 0) followersCount - 1 else followersCount + 1
        // A blank server message is replaced with a fixed fallback text.
        Toast.makeText(context, err.ifBlank { "خطا در برقراری ارتباط" }, Toast.LENGTH_SHORT).show()
    }
}
