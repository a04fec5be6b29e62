@file:JvmName("UserNamingUtilsKt")

package com.caltero.app.ui.common

import com.caltero.app.R
import com.caltero.app.core.AppCore
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

fun JSONObject.optCleanString(name: String, fallback: String = ""): String {
    // A missing key or a JSON null returns the fallback before optString can turn it into the text
    // "null".
    if (isNull(name) || !has(name)) return fallback
    val value = optString(name, fallback).trim()
    if (value.isEmpty() || value.equals("null", ignoreCase = true) || value.equals("None", ignoreCase = true) || value.equals("null null", ignoreCase = true) || value.equals("undefined", ignoreCase = true)) {
        return fallback
    }
    return value
}

// Turns relative, protocol-relative and plain-http URLs into absolute https URLs; relative paths go
// under the media host (the media_base_url setting), whose own URLs stay as they are.
fun normalizeCalteroUrl(raw: String?): String {
    val value = raw?.trim() ?: return ""
    if (value.isEmpty() || value.equals("null", ignoreCase = true) || value.equals("None", ignoreCase = true) || value.equals("undefined", ignoreCase = true)) return ""
    val mediaHost = AppCore.appContext?.getString(R.string.media_base_url)?.trim()?.trimEnd('/').orEmpty()
    if (mediaHost.isNotEmpty() && value.startsWith("$mediaHost/")) return value
    if (value.startsWith("http://")) return "https://${value.removePrefix("http://")}"
    if (value.startsWith("https://")) return value
    if (value.startsWith("//")) return "https:$value"
    if (value.startsWith("/")) return "$mediaHost$value"
    return "$mediaHost/$value"
}

fun getCalteroAvatarUrl(raw: String?): String = normalizeCalteroUrl(raw)

/** The user's badge name as the server sends it ("tailor", "premium", "gold", "blue", "official", …), lower-cased; "" for none. */
fun JSONObject.extractUserBadgeType(): String = optCleanString("badge_type").lowercase()

@JvmName("extractUserBadgeTypeOf")
fun extractUserBadgeType(obj: JSONObject): String = obj.extractUserBadgeType()

fun JSONObject.optCleanUrl(vararg keys: String): String {
    for (name in keys) {
        val raw = optCleanString(name)
        if (raw.isNotEmpty()) return normalizeCalteroUrl(raw)
    }
    return ""
}

/** The same reads in function form, as some callers write them. */
@JvmName("optCleanStringOf")
fun optCleanString(obj: JSONObject, name: String, fallback: String = ""): String = obj.optCleanString(name, fallback)

@JvmName("optCleanUrlOf")
fun optCleanUrl(obj: JSONObject, vararg keys: String): String = obj.optCleanUrl(*keys)

fun JSONObject.extractPostMedia(): ExtractedPostMedia {
    // The keys are tried in order and the first non-blank one wins, so "image_url" takes priority
    // over "thumbnail".
    var image = optCleanUrl("image_url", "image", "cover_url", "thumbnail_url", "thumbnail", "file_url", "file")
    var video = optCleanUrl("video_url", "video")
    var isVideo = optBoolean("is_video", false)
    val allMedia = mutableListOf<String>()

    // Only the first array found is used, so "images" is ignored when "media" is present.
    val mediaArray = optJSONArray("media") ?: optJSONArray("media_items") ?: optJSONArray("files") ?: optJSONArray("images")
    if (mediaArray != null && mediaArray.length() > 0) {
        for (i in 0 until mediaArray.length()) {
            val item = mediaArray.optJSONObject(i)
            if (item != null) {
                val url = item.optCleanUrl("url", "file", "image_url", "image", "video_url", "video")
                // The extension test catches video items that lack an is_video flag, for example
                // ".../clip.MP4".
                val itemIsVideo = item.optBoolean("is_video", false) ||
                    url.lowercase().endsWith(".mp4") ||
                    url.lowercase().endsWith(".webm") ||
                    url.lowercase().endsWith(".mov") ||
                    url.lowercase().endsWith(".m4v")
                
                if (url.isNotEmpty()) {
                    allMedia.add(url)
                    if (itemIsVideo) {
                        if (video.isEmpty()) video = url
                        // The post counts as a video from this item only when the video comes
                        // first, though any video still fills the video URL.
                        if (i == 0) isVideo = true
                    } else {
                        if (image.isEmpty()) image = url
                    }
                }
            } else {
                // A plain string entry is always treated as an image.
                val urlStr = normalizeCalteroUrl(mediaArray.optString(i, ""))
                if (urlStr.isNotEmpty()) {
                    allMedia.add(urlStr)
                    if (image.isEmpty()) image = urlStr
                }
            }
        }
    }

    // With no still image available, the video URL stands in as the preview image.
    if (image.isEmpty() && video.isNotEmpty()) {
        image = video
        isVideo = true
    }
    if (video.isNotEmpty()) isVideo = true
    
    // Keeps allMedia non-empty whenever a single image was found at the top level.
    if (allMedia.isEmpty() && image.isNotEmpty()) {
        allMedia.add(image)
    }

    return ExtractedPostMedia(image, video, isVideo, allMedia)
}

fun isStoryWithin24Hours(createdAt: String?, expiresAt: String?): Boolean {
    val now = System.currentTimeMillis()
    val expires = parseIsoMs(expiresAt)
    if (expires != null) return expires > now
    val created = parseIsoMs(createdAt)
    // The expiry time takes precedence; this is only the fallback of 86,400,000 ms after creation.
    if (created != null) return (now - created) <= (24 * 60 * 60 * 1000L)
    // If neither date can be parsed, the story is kept visible.
    return true
}

private fun parseIsoMs(value: String?): Long? {
    val input = value?.trim()?.takeIf { it.isNotEmpty() && !it.equals("null", true) } ?: return null
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss"
    )
    for (pattern in patterns) {
        try {
            val fmt = SimpleDateFormat(pattern, Locale.US)
            // A quoted 'Z' is matched as literal text, so the timezone must be forced to UTC; the
            // patterns without a zone use the device's default zone.
            if (pattern.endsWith("'Z'")) fmt.timeZone = TimeZone.getTimeZone("UTC")
            val date = fmt.parse(input)
            if (date != null) return date.time
        } catch (_: Exception) {}
    }
    return null
}
