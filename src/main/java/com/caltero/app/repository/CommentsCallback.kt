package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Comment
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import org.json.JSONArray
import org.json.JSONObject

class CommentsCallback(
    private val callback: (List<Comment>?, String?) -> Unit
) : CalteroApiClient.Callback<JSONArray> {
    override fun onSuccess(result: JSONArray) {
        val comments = mutableListOf<Comment>()
        for (i in 0 until result.length()) {
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            val commentJson = result.optJSONObject(i) ?: continue
            // Author data may sit under "author" or "user"; without either, top-level fields are
            // used.
            val author = commentJson.optJSONObject("author") ?: commentJson.optJSONObject("user")
            val resolvedUsername = if (author != null) {
                val authorUsername = author.optCleanString("username").orEmpty()
                // A blank author username falls back to the comment's own username, then to the
                // fixed placeholder "کاربر".
                if (authorUsername.isNotBlank()) authorUsername else commentJson.optCleanString("username", "کاربر")
            } else {
                commentJson.optCleanString("username", "کاربر")
            }
            // The avatar is tried on the author object first; a blank result falls through to the
            // top-level avatar fields.
            val resolvedAvatarUrl = if (author != null) {
                author.optCleanUrl("avatar_url", "avatar").orEmpty()
            } else {
                ""
            }.ifBlank {
                commentJson.optCleanUrl("avatar_url", "avatar")
            }
            comments.add(
                Comment(
                    id = commentJson.optInt("id"),
                    username = resolvedUsername,
                    userAvatar = resolvedAvatarUrl,
                    text = commentJson.optCleanString("text", ""),
                    likesCount = commentJson.optInt("likes_count", 0),
                    createdAt = commentJson.optCleanString("created_at", "")
                )
            )
        }
        // Unlike the edit callback, this runs on the calling thread with no main-handler post.
        callback(comments, null)
    }

    override fun onError(error: String) {
        callback(null, error)
    }
}
