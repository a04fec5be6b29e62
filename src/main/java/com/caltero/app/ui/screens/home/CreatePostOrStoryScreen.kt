/*
 * Builds a screen for publishing either a feed post or a 24‑hour story, keeping the user's choices
 * in fields that the click handlers built in createView read and change. Picking media fills
 * selectedFiles and updates a preview, and the tabs, category cell and toggle cell update mode,
 * category and acceptsSimilarOrders. The publish button validates the input, sets isUploading, and
 * calls the story or post multipart upload depending on mode. When the upload succeeds, the result
 * is saved to local storage and the fragment closes.
 */
package com.caltero.app.ui.screens.home

import android.content.Context
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.HorizontalPillTabs
import com.caltero.app.ui.components.PillActionButton

/**
 * initialMode only seeds mode, and the tabs can change it later; "story" is compared literally,
 * and any other value picks the first tab and the post branch when publishing.
 */
class CreatePostOrStoryScreen(private val initialMode: String = "post") : BaseFragment() {
    private var mode = initialMode
    /**
     * Each successful pick replaces the whole list rather than adding to it, so choosing a video
     * after images leaves only the video.
     */
    private var selectedFiles: List<AndroidUtilities.PickedFileData> = emptyList()
    /**
     * Holds the key half of a pair from the categories list, and the category cell's first label
     * is bound to match this default.
     */
    private var category = "dastdoz"
    private var acceptsSimilarOrders = true
    /**
     * Set before an upload starts and cleared first thing in its callback, so extra taps on
     * publish while a request is in flight are ignored.
     */
    private var isUploading = false

    override fun createView(context: Context): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.colorBg)
        // Right-to-left is set on the root, and the child views here inherit it.
        layout.layoutDirection = View.LAYOUT_DIRECTION_RTL

        layout.addView(
            AtomicHeaderBar(
                context = context,
                title = "انتشار اثر جدید",
                subtitle = "آپلود مستقیم در فید و استوری نژوا",
                onBackClick = { finishFragment() }
            )
        )

        // Switching tabs changes only mode; selectedFiles is kept, so several images picked in
        // post mode stay selected after switching to story.
        val tabs = HorizontalPillTabs(context, listOf("پست نمونه کار", "استوری ۲۴ ساعته")) { index ->
            mode = if (index == 0) "post" else "story"
        }
        // Makes the tab highlight match a mode passed in through initialMode.
        tabs.select(if (mode == "story") 1 else 0)
        layout.addView(tabs)

        val scroll = ScrollView(context)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(
            AndroidUtilities.dp(16f),
            AndroidUtilities.dp(12f),
            AndroidUtilities.dp(16f),
            AndroidUtilities.dp(40f)
        )

        // Local image preview
        val previewImg = ImageView(context)
        previewImg.scaleType = ImageView.ScaleType.CENTER_CROP
        previewImg.setBackgroundColor(Theme.colorSurface)
        previewImg.visibility = View.GONE
        
        val mediaStatusTv = TextView(context).apply {
            text = "هنوز عکس یا ویدیویی انتخاب نشده است"
            typeface = AndroidUtilities.fontMedium
            textSize = 13f
            setTextColor(Theme.colorTextSecondary)
            gravity = Gravity.CENTER
            setPadding(0, AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(10f))
        }
        
        content.addView(previewImg, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(220f)).apply { bottomMargin = AndroidUtilities.dp(10f) })
        content.addView(mediaStatusTv)

        val buttonRow = LinearLayout(context)
        buttonRow.orientation = LinearLayout.HORIZONTAL

        val imageBtn = PillActionButton(
            context = context,
            text = "انتخاب تصویر",
            style = PillActionButton.Style.SURFACE,
            onClick = {
                LaunchActivity.pickMedia("image/*", allowMultiple = mode == "post") { files ->
                    if (files.isNotEmpty()) {
                        selectedFiles = files
                        // Shows the file count in Persian digits and names only the first file,
                        // e.g. three images gives a count of three and the first file's name.
                        mediaStatusTv.text = "${AndroidUtilities.toPersianDigits(files.size.toString())} تصویر انتخاب شد (${files.first().fileName})"
                        // Only the first picked file is decoded for the preview; decodeByteArray
                        // returns null for bytes it cannot decode, and then the preview is left as
                        // it was while the status text is still updated.
                        val bmp = BitmapFactory.decodeByteArray(files.first().bytes, 0, files.first().bytes.size)
                        if (bmp != null) {
                            previewImg.setImageBitmap(bmp)
                            previewImg.visibility = View.VISIBLE
                        }
                    }
                }
            }
        )
        // In the right-to-left row this first button sits on the right, so its left margin and the
        // video button's right margin together leave a 12dp gap between them.
        buttonRow.addView(imageBtn, LinearLayout.LayoutParams(0, AndroidUtilities.dp(48f), 1f).apply { leftMargin = AndroidUtilities.dp(6f) })

        val videoBtn = PillActionButton(
            context = context,
            text = "انتخاب ویدیو",
            style = PillActionButton.Style.SURFACE,
            onClick = {
                LaunchActivity.pickMedia("video/*", allowMultiple = false) { files ->
                    if (files.isNotEmpty()) {
                        selectedFiles = files
                        // Video bytes are never decoded here, so the image preview is hidden to
                        // avoid showing a stale picture.
                        previewImg.visibility = View.GONE
                        mediaStatusTv.text = "ویدیو انتخاب شد: ${files.first().fileName}"
                    }
                }
            }
        )
        buttonRow.addView(videoBtn, LinearLayout.LayoutParams(0, AndroidUtilities.dp(48f), 1f).apply { rightMargin = AndroidUtilities.dp(6f) })

        content.addView(buttonRow, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(16f) })

        val captionBox = AtomicInputBox(context, "توضیحات اثر، نوع دوخت، نخ و رنگ‌بندی...", isMultiline = true)
        content.addView(captionBox, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })

        // Prefilled with ApiClient.currentCity; its text is sent only with posts, never with
        // stories.
        val locationBox = AtomicInputBox(context, "شهر (مثال: چابهار)", ApiClient.currentCity)
        content.addView(locationBox, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = AndroidUtilities.dp(12f) })

        // Category selector, cycles to the next category on each tap
        val categories = listOf("dastdoz" to "سوزن‌دوزی", "ziastin" to "زی‌آستین", "other" to "سایر آثار")
        val categoryCell = SettingTextCell(context).apply {
            bind("دسته‌بندی اثر", "سوزن‌دوزی")
            setOnClickListener {
                val curIndex = categories.indexOfFirst { it.first == category }
                // Steps to the next pair with wrap-around: "other" at index 2 gives (2+1)%3 = 0,
                // which is "dastdoz". A key that is not found gives -1, which is coerced to 0, so
                // it moves to index 1.
                val nextPair = categories[(curIndex.coerceAtLeast(0) + 1) % categories.size]
                category = nextPair.first
                bind("دسته‌بندی اثر", nextPair.second)
            }
        }
        content.addView(categoryCell)

        val similarCell = SettingTextCell(context).apply {
            // The toggle's checked state is rebound from the field after each flip, so the cell
            // always shows the current value.
            bind("پذیرش سفارش دوخت مشابه", isToggle = true, isChecked = acceptsSimilarOrders, isAccent = false)
            setOnClickListener {
                acceptsSimilarOrders = !acceptsSimilarOrders
                bind("پذیرش سفارش دوخت مشابه", isToggle = true, isChecked = acceptsSimilarOrders, isAccent = false)
            }
        }
        content.addView(similarCell)

        // Declared lateinit so the onClick lambda can refer to the button before the constructor
        // call has returned.
        lateinit var publishBtn: PillActionButton
        publishBtn = PillActionButton(
            context = context,
            text = "انتشار روی سرور نژوا",
            style = PillActionButton.Style.GRADIENT,
            onClick = {
                if (isUploading) return@PillActionButton
                if (selectedFiles.isEmpty()) {
                    showToast(context, "لطفاً ابتدا یک عکس یا ویدیو انتخاب کنید")
                    return@PillActionButton
                }
                val captionVal = captionBox.editText.text.toString().trim()
                if (mode == "post" && captionVal.isBlank()) {
                    showToast(context, "لطفاً توضیحات کوتاه برای اثر بنویسید")
                    return@PillActionButton
                }

                isUploading = true
                publishBtn.label = "در حال آپلود به سرور..."
                publishBtn.invalidate()

                if (mode == "story") {
                    // Only the first selected file is uploaded for a story, and category and
                    // location are not sent.
                    ApiClient.createStoryMultipart(
                        file = selectedFiles.first(),
                        caption = captionVal,
                        acceptsSimilarOrders = acceptsSimilarOrders
                    ) { result ->
                        isUploading = false
                        publishBtn.label = "انتشار روی سرور نژوا"
                        publishBtn.invalidate()
                        result.fold(
                            onSuccess = { story ->
                                CalteroStorage.saveStories(listOf(story) + CalteroStorage.storiesCache)
                                showToast(context, "استوری با موفقیت منتشر شد")
                                finishFragment()
                            },
                            onFailure = { err ->
                                showToast(context, err.message ?: "خطا در آپلود استوری")
                            }
                        )
                    }
                } else {
                    // The post branch sends every selected file along with the chosen category and
                    // the trimmed location text.
                    ApiClient.createPostMultipart(
                        mediaFiles = selectedFiles,
                        caption = captionVal,
                        category = category,
                        location = locationBox.editText.text.toString().trim(),
                        acceptsSimilarOrders = acceptsSimilarOrders
                    ) { result ->
                        isUploading = false
                        publishBtn.label = "انتشار روی سرور نژوا"
                        publishBtn.invalidate()
                        result.fold(
                            onSuccess = { post ->
                                CalteroStorage.savePosts(listOf(post), replace = false)
                                showToast(context, "اثر شما با موفقیت در فید منتشر شد")
                                finishFragment()
                            },
                            onFailure = { err ->
                                showToast(context, err.message ?: "خطا در انتشار پست")
                            }
                        )
                    }
                }
            }
        )
        content.addView(publishBtn, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(54f)).apply { topMargin = AndroidUtilities.dp(18f) })

        scroll.addView(content)
        // Height 0 with weight 1 makes the scroll view take the height left below the header and
        // tabs.
        layout.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        return layout
    }
}
