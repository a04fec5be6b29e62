package com.caltero.app.core

import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import org.json.JSONObject

object ApiClient {
    fun sendChangePhoneOtp(newPhone: String, onDone: (Result<JSONObject>) -> Unit) {
        val phone = AndroidUtilities.normalizePhone(newPhone)
        postJson("users/change_phone/", JSONObject().put("phone_number", phone), onDone = onDone)
    }

    fun verifyChangePhoneOtp(
        newPhone: String,
        code: String,
        onDone: (Result<JSONObject>) -> Unit,
    ) {
        val phone = AndroidUtilities.normalizePhone(newPhone)
        // The normalized number goes under both "phone" and "phone_number" in the same body.
        val body = JSONObject()
            .put("phone", phone)
            .put("phone_number", phone)
            .put("code", code.trim())
        postJson("users/verify_phone/", body) { result ->
            result.onSuccess {
                // The isInitialized check stops this callback from throwing when prefs was never
                // assigned; the request itself still runs.
                if (::prefs.isInitialized) prefs.edit().putString("auth_phone", phone).apply()
                registerPendingPushIfAny()
            }
            onDone(result)
        }
    }

    fun requestDeleteAccountOtp(onDone: (Result<JSONObject>) -> Unit) {
        postJson("users/request_delete_account/", JSONObject(), onDone = onDone)
    }

    fun confirmDeleteAccountOtp(code: String, onDone: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().put("code", code.trim())
        postJson("users/delete_account/", body, onDone = onDone)
    }

    fun sendHeartbeat() {
        // Heartbeats and story views are skipped when unauthenticated, and their results are
        // ignored.
        if (!isAuthenticated()) return
        postJson("users/heartbeat/", JSONObject()) { }
    }

    /**
     * Sends a token saved in prefs while unauthenticated. It is removed only after the server
     * accepts it, so a failed attempt leaves it for the next call.
     */
    internal fun registerPendingPushIfAny() {
        if (!::prefs.isInitialized) return
        // A missing key and a blank stored value are both treated as "nothing pending".
        val token = prefs.getString("fcm_token", "") ?: ""
        if (token.isBlank()) return
        registerPushToken(token) { result ->
            result.onSuccess { prefs.edit().remove("fcm_token").apply() }
        }
    }

    fun registerPushToken(token: String, onDone: (Result<JSONObject>) -> Unit = { }) {
        if (::prefs.isInitialized) {
            prefs.edit().putString("fcm_token", token).apply()
        }
        if (!isAuthenticated()) {
            onDone(Result.success(JSONObject()))
            // Unauthenticated registration reports success without calling the server; the token
            // is already in prefs, so registerPendingPushIfAny can send it after login or phone
            // verification.
            return
        }
        val body = JSONObject()
            .put("token", token)
            .put("platform", "android")
        postJson("push/register/", body, onDone = onDone)
    }

    private val networkExecutor: ExecutorService = Executors.newCachedThreadPool()
    private lateinit var prefs: SharedPreferences
    private lateinit var client: OkHttpClient

    fun fetchMe(onDone: (Result<UserDto>) -> Unit) {
        getJson("users/me/", true) { result ->
            onDone(result.mapCatching { UserDto.fromJson(it) })
        }
    }

    fun updateMeProfile(
        fields: Map<String, String>,
        avatarFile: AndroidUtilities.PickedFileData? = null,
        onDone: (Result<UserDto>) -> Unit,
    ) {
        if (avatarFile != null) {
            postMultipart(
                "users/me/",
                fields,
                listOf(
                    MultipartFilePart("avatar", avatarFile.fileName, avatarFile.mimeType, avatarFile.bytes),
                ),
                "PATCH",
            ) { result ->
                onDone(result.mapCatching { UserDto.fromJson(it) })
            }
        } else {
            // Without an avatar the fields go as a JSON PATCH; with one, as a multipart PATCH.
            val body = JSONObject()
            fields.forEach { (key, value) -> body.put(key, value) }
            patchJson("users/me/", body) { result ->
                onDone(result.mapCatching { UserDto.fromJson(it) })
            }
        }
    }

    fun fetchProfile(username: String, onDone: (Result<JSONObject>) -> Unit) {
        // A leading "@" and surrounding spaces are removed before encoding, so "@ali " and "ali"
        // reach the same URL.
        val safe = encodeUrlParam(username.trim().removePrefix("@"))
        getJson("users/by_username/$safe/", false, onDone)
    }

    fun fetchProfileDetail(username: String, onDone: (Result<ProfileDetailDto>) -> Unit) {
        fetchProfile(username) { result ->
            onDone(result.mapCatching { ProfileDetailDto.fromJson(it) })
        }
    }

    fun fetchFollowers(userId: Int, page: Int = 1, onDone: (Result<List<UserDto>>) -> Unit) {
        getJson("users/$userId/followers/?page=$page", false) { result ->
            onDone(result.mapCatching { json ->
                JsonListExtractor.extract(json, "results", "users").map(UserDto::fromJson)
            })
        }
    }

    fun fetchFollowing(userId: Int, page: Int = 1, onDone: (Result<List<UserDto>>) -> Unit) {
        getJson("users/$userId/following/?page=$page", false) { result ->
            onDone(result.mapCatching { json ->
                JsonListExtractor.extract(json, "results", "users").map(UserDto::fromJson)
            })
        }
    }

    fun toggleFollowUser(identifier: String, onDone: (Result<JSONObject>) -> Unit) {
        postJson("users/${encodeUrlParam(identifier.trim().removePrefix("@"))}/toggle_follow/", JSONObject(), onDone = onDone)
    }

    fun fetchTailors(verifiedOnly: Boolean = true, query: String = "", city: String = "", onDone: (Result<List<UserDto>>) -> Unit) {
        val endpoint = buildString {
            append("tailors/?verified=")
            // With verifiedOnly false the parameter is still sent, as an empty value:
            // "tailors/?verified=".
            append(if (verifiedOnly) "1" else "")
            if (query.isNotBlank()) append("&q=").append(encodeUrlParam(query))
            if (city.isNotBlank()) append("&city=").append(encodeUrlParam(city))
        }
        getJson(endpoint, false) { result ->
            onDone(result.mapCatching { json ->
                JsonListExtractor.extract(json, "results").map(UserDto::fromJson)
            })
        }
    }

    fun fetchHomeFeed(category: String = "", page: Int = 1, onDone: (Result<JSONObject>) -> Unit) {
        // The category filter is left out when blank or equal to "همه", so both ask for the
        // unfiltered feed. Example: page=2 with an empty category gives "home/super/?page=2".
        val endpoint = "home/super/?page=$page" + if (category.isBlank() || category == "همه") "" else "&category=${encodeUrlParam(category)}"
        getJson(endpoint, false, onDone)
    }

    fun fetchPostDetail(postId: Int, onDone: (Result<JSONObject>) -> Unit) {
        getJson("posts/$postId/", false, onDone)
    }

    fun toggleLikePost(postId: Int, currentlyLiked: Boolean, onDone: (Result<JSONObject>) -> Unit) {
        // The current state picks the endpoint, so a stale currentlyLiked sends the request that
        // matches it, not the one the server state would need.
        val path = if (currentlyLiked) "posts/$postId/unlike/" else "posts/$postId/like/"
        postJson(path, JSONObject(), onDone = onDone)
    }

    fun toggleSavePost(postId: Int, currentlySaved: Boolean, onDone: (Result<JSONObject>) -> Unit) {
        val path = if (currentlySaved) "posts/$postId/unsave/" else "posts/$postId/save/"
        postJson(path, JSONObject(), onDone = onDone)
    }

    fun createPostMultipart(
        mediaFiles: List<AndroidUtilities.PickedFileData>,
        caption: String,
        category: String = "dastdoz",
        location: String = "",
        acceptsSimilarOrders: Boolean = true,
        onDone: (Result<PostDto>) -> Unit,
    ) {
        val fieldMap = mutableMapOf<String, String>()
        fieldMap["caption"] = caption.trim()
        fieldMap["category"] = category
        fieldMap["accepts_similar_orders"] = acceptsSimilarOrders.toString()
        if (location.isNotBlank()) fieldMap["location"] = location.trim()

        // The index check builds a value that is never stored; every file becomes a "media" part
        // in list order.
        val fileParts = mediaFiles.mapIndexed { i, file ->
            if (i == 0) file.mimeType.startsWith("video/")
            MultipartFilePart("media", file.fileName, file.mimeType, file.bytes)
        }
        postMultipart("posts/", fieldMap, fileParts) { result ->
            onDone(result.mapCatching { PostDto.fromJson(it) })
        }
    }

    fun deletePost(postId: Int, onDone: (Result<JSONObject>) -> Unit) {
        deleteJson("posts/$postId/", onDone = onDone)
    }

    fun createStoryMultipart(
        file: AndroidUtilities.PickedFileData,
        caption: String = "",
        acceptsSimilarOrders: Boolean = false,
        onDone: (Result<StoryDto>) -> Unit,
    ) {
        // Stories send one file under "video" or "image", chosen by MIME prefix; any other type
        // goes as "image".
        val isVideo = file.mimeType.startsWith("video/")
        val fieldName = if (isVideo) "video" else "image"
        postMultipart(
            "stories/",
            mapOf(
                "caption" to caption.trim(),
                "accepts_similar_orders" to acceptsSimilarOrders.toString(),
            ),
            listOf(MultipartFilePart(fieldName, file.fileName, file.mimeType, file.bytes)),
        ) { result ->
            onDone(result.mapCatching { StoryDto.fromJson(it) })
        }
    }

    fun markStoryViewed(storyId: Int) {
        if (!isAuthenticated()) return
        postJson("stories/$storyId/view/", JSONObject()) { }
    }

    fun deleteStory(storyId: Int, onDone: (Result<JSONObject>) -> Unit) {
        deleteJson("stories/$storyId/", onDone = onDone)
    }

    fun fetchPostComments(postId: Int, page: Int = 1, onDone: (Result<JSONObject>) -> Unit) {
        getJson("posts/$postId/comments/?page=$page", false, onDone)
    }

    fun addComment(postId: Int, text: String, parentId: Int = 0, onDone: (Result<JSONObject>) -> Unit) {
        val body = JSONObject().put("post", postId).put("text", text.trim())
        // Zero or a negative parentId means a top-level comment, and then no "parent" key is sent.
        if (parentId > 0) body.put("parent", parentId)
        postJson("comments/", body, onDone = onDone)
    }

    fun searchGlobal(query: String, onDone: (Result<JSONObject>) -> Unit) {
        getJson("search/?q=${encodeUrlParam(query)}", false, onDone)
    }

    /**
     * Runs on the calling thread and swallows every failure, so crash reporting never throws. The
     * stack trace is cut to 3500 characters.
     */
    fun reportCrashSync(throwable: Throwable, screen: String = "global") {
        runCatching {
            val payload = JSONObject()
                .put("error_type", throwable::class.java.simpleName)
                .put("message", throwable.message ?: "Unknown crash")
                .put("stack_trace", Log.getStackTraceString(throwable).take(3500))
                .put("screen", screen)
                .put("app_version", "6.3.0")
                .put("version_code", 5396)
                .put("android_version", Build.VERSION.RELEASE)
                .put("device_model", Build.MANUFACTURER + " " + Build.MODEL)
            executeJsonSync(
                method = "POST",
                path = "client-crash/",
                body = payload,
                requireAuth = false,
                allowRefresh = true,
            )
        }
    }

    fun checkUpdate(onDone: (AppUpdateInfo?) -> Unit) {
        networkExecutor.execute {
            val url = "app/ota/check/?platform=android&version_code=5396"
            // Runs on networkExecutor because executeJsonSync blocks; the callback goes back to
            // the UI thread.
            val result = executeJsonSync("GET", url, body = null, requireAuth = false)
            val body = result.getOrNull()
            val updateInfo = if (body != null) {
                val latest = body.optIntSafe("latest_version_code", 0)
                // Only a version code above 5396 counts as an update. A missing or zero code gives
                // null even when has_update is true, and has_update counts as true when absent.
                if (latest > 5396 && body.optBoolSafe("has_update", true)) {
                    AppUpdateInfo(
                        latest,
                        body.optStr("latest_version_name", "6.3.0"),
                        AndroidUtilities.resolveMediaUrl(body.optStr("apk_url").ifBlank { "https://downloads.example/download/android/app.apk" }),
                        body.optStr("release_notes", "نسخه جدید نژوا آماده نصب است"),
                        body.optBoolSafe("is_force_update", body.optBoolSafe("force_update", false)),
                    )
                } else {
                    null
                }
            } else {
                // A failed request and "no update" both give null, so callers cannot tell them
                // apart.
                null
            }
            AndroidUtilities.runOnUIThread { onDone(updateInfo) }
        }
    }

}
