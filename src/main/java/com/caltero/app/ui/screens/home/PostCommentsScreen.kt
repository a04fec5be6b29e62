/*
 * Builds a right-to-left comments screen for one post: a header, a scrollable list, a hidden reply
 * banner and an input row pinned at the bottom. Comments are fetched when the view is created and
 * fetched again after each successful send, then redrawn from the comments list. The field
 * replyToCommentId ties the parts together. Tapping a comment sets it and shows the banner, while
 * tapping the banner or sending resets it to 0. The send button passes the id as the parent of the
 * new comment.
 */
package com.caltero.app.ui.screens.home

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.CommentDto
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton
import com.caltero.app.ui.screens.profile.UserProfileScreen

/**
 * دیدگاه‌های یک پست، با امکان پاسخ به دیدگاه دیگر.
 */
class PostCommentsScreen(private val postId: Int) : BaseFragment() {
    /**
     * Assigned only in createView, so loadComments and renderComments must not run before the view
     * exists.
     */
    private lateinit var listContainer: LinearLayout
    lateinit var replyBanner: TextView
    /**
     * 0 means the next comment has no reply target and goes out as top-level.
     */
    var replyToCommentId = 0
    /**
     * Refilled as a whole by loadComments and read only by renderComments.
     */
    private val comments = mutableListOf<CommentDto>()

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context, "دیدگاه‌ها", "نظرات کاربران و مشتریان درباره این اثر") { finishFragment() })

        listContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Height 0 with weight 1 lets the scroll area take all space left over, which keeps the
        // input row at the bottom.
        root.addView(ScrollView(context).apply { addView(listContainer) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        replyBanner = TextView(context).apply {
            visibility = View.GONE
            typeface = AndroidUtilities.fontMedium; textSize = 12f
            setTextColor(Theme.colorAccentLight); setBackgroundColor(Theme.colorSurfaceElevated)
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(8f), AndroidUtilities.dp(16f), AndroidUtilities.dp(8f))
            // Tapping the banner cancels the reply by clearing the target and hiding the banner
            // itself.
            setOnClickListener { replyToCommentId = 0; visibility = View.GONE }
        }
        root.addView(replyBanner)

        root.addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setBackgroundColor(Theme.colorSurface)
            // Bottom padding adds navigationBarHeight so the input row sits above the system
            // navigation bar.
            setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(10f), AndroidUtilities.dp(14f), AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(12f))
            val editInput = AtomicInputBox(context, "دیدگاه خود را بنویسید...")
            addView(editInput, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = AndroidUtilities.dp(10f) })
            addView(PillActionButton(context, "ارسال", PillActionButton.Style.ACCENT) {
                val text = editInput.editText.text.toString().trim()
                // Text that is empty after trimming is dropped without any request.
                if (text.isBlank()) return@PillActionButton
                LaunchActivity.requireAuth {
                    editInput.editText.setText("")
                    // The target is copied before the reset below, so the request still carries
                    // it. For example, after tapping comment 42 the parent sent is 42, while the
                    // field returns to 0 at once.
                    val parent = replyToCommentId
                    replyToCommentId = 0; replyBanner.visibility = View.GONE
                    ApiClient.addComment(postId, text, parent) { r ->
                        val err = r.exceptionOrNull()
                        // On success the whole list is fetched and rebuilt rather than the new
                        // comment being appended locally.
                        if (err == null) { loadComments(context); showToast(context, "دیدگاه شما ثبت شد") }
                        else showToast(context, err.message ?: "خطا در ثبت دیدگاه")
                    }
                }
            }, LinearLayout.LayoutParams(AndroidUtilities.dp(84f), AndroidUtilities.dp(46f)))
        })

        loadComments(context)
        return root
    }

    fun loadComments(context: Context) {
        ApiClient.fetchPostComments(postId) { r ->
            val json = r.getOrNull() ?: return@fetchPostComments
            val arr = json.optJSONArray("results") ?: return@fetchPostComments
            comments.clear()
            // Comments keep the order in which the server returned them.
            for (i in 0 until arr.length()) comments.add(ApiClient.parseCommentDto(arr.getJSONObject(i)))
            renderComments(context)
        }
    }

    private fun renderComments(context: Context) {
        // Old cells are cleared first so repeated loads never show duplicates.
        listContainer.removeAllViews()
        if (comments.isEmpty()) {
            listContainer.addView(TextView(context).apply {
                text = "هنوز دیدگاهی ثبت نشده است. اولین نفر باشید!"; typeface = AndroidUtilities.fontRegular; textSize = 13.5f
                setTextColor(Theme.colorTextMuted); gravity = Gravity.CENTER; setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(48f), AndroidUtilities.dp(24f), AndroidUtilities.dp(48f))
            })
        } else {
            for (comment in comments) {
                listContainer.addView(SettingTextCell(context).apply {
                    val verifiedBadge = if (comment.authorVerified) " ✓" else ""
                    // Replies are not nested; they stay in server order and only get an arrow
                    // prefix, as in "↳ name ✓ • relativeTime" for a verified reply.
                    val levelBadge = if (comment.parentId > 0) "↳ " else ""
                    bind("$levelBadge${comment.authorName}$verifiedBadge • ${comment.relativeTime}", comment.text)
                    // A tap replaces any earlier reply target with this comment's id.
                    setOnClickListener { replyToCommentId = comment.id; replyBanner.text = "در حال پاسخ به ${comment.authorName} (برای لغو ضربه بزنید)"; replyBanner.visibility = View.VISIBLE }
                    // Returning true consumes the long press, so the tap handler above does not
                    // also fire.
                    setOnLongClickListener { presentFragment(UserProfileScreen(comment.authorUsername)); true }
                })
            }
        }
    }
}
