/*
 * Builds a right-to-left form where staff record how far the sewing of one order has progressed,
 * then send that report to the customer. The stage rows, the media picker and the send button
 * share two fields: the chosen stage index and the picked images. Tapping a stage updates both the
 * check marks and the suggested percentage. Sending calls ApiClient.addOrderProgress, and only on
 * success updates CalteroStorage and closes the screen.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.AndroidUtilities.dp
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.actionbar.LaunchActivity
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

class UpdateSewingStageScreen(private val orderId: Int) : BaseFragment() {
    /**
     * Each first value is the key sent to the API and to storage, and each second value is the row
     * label. The list order fixes the indices used by selectedStageIdx and by the
     * suggested-percentage mapping.
     */
    private val stageOptions = listOf(
        "cutting" to "برش و طراحی الگو (۲۰٪)",
        "embroidery" to "سوزن‌دوزی و هنر دست (۶۰٪)",
        "stitching" to "چرخ‌کاری و مونتاژ لباس (۸۵٪)",
        "qc" to "اتوکشی و کنترل کیفیت نهایی (۱۰۰٪)"
    )
    /**
     * Starting at 1 marks the embroidery row as selected, which matches the initial "60" in the
     * progress box.
     */
    private var selectedStageIdx = 1
    /**
     * Stays empty unless the user picks images, and the empty list is still passed to
     * addOrderProgress.
     */
    private var mediaFiles: List<AndroidUtilities.PickedFileData> = emptyList()

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        root.addView(AtomicHeaderBar(context = context, title = "ثبت گزارش پیشرفت دوخت", onBack = { finishFragment() }))

        val scrollView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16f), dp(14f), dp(16f), dp(24f))
        }

        val progressInput = AtomicInputBox(context = context, hint = "درصد پیشرفت کار (۰ تا ۱۰۰)", initialValue = "60")
        val descInput = AtomicInputBox(context = context, hint = "توضیح برای مشتری (مثال: نخ‌کشی نقوش اصلی تمام شد)...", multiline = true)

        val stageCells = mutableListOf<SettingTextCell>()
        stageOptions.forEachIndexed { index, pair ->
            val cell = SettingTextCell(context)
            // Rows are bound here and rebound on every tap, so the check mark follows
            // selectedStageIdx; the progress text also changes on tap.
            cell.bind(pair.second, if (index == selectedStageIdx) "انتخاب‌شده ✓" else "")
            cell.setOnClickListener {
                selectedStageIdx = index
                stageCells.forEachIndexed { i, c -> c.bind(stageOptions[i].second, if (i == selectedStageIdx) "انتخاب‌شده ✓" else "") }
                // For example, tapping index 2 writes "85", and any index above 2 writes "100".
                // This overwrites whatever the user had typed.
                val suggestedProgress = when (index) { 0 -> "25"; 1 -> "60"; 2 -> "85"; else -> "100" }
                progressInput.editText.setText(suggestedProgress)
                showToast(context, "مرحله انتخاب شد: ${pair.second}")
            }
            stageCells.add(cell)
            scrollView.addView(cell)
        }

        scrollView.addView(progressInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(12f); bottomMargin = dp(10f) })
        scrollView.addView(descInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(12f) })

        val mediaCell = SettingTextCell(context)
        mediaCell.bind("تصاویر مراحل دوخت (برای اعتماد مشتری)", "انتخاب تصاویر")
        mediaCell.setOnClickListener {
            // Each pick replaces the earlier selection rather than adding to it. take(4) keeps the
            // first four files, so picking six shows "۴ تصویر".
            LaunchActivity.pickMedia("image/*", true) { files ->
                mediaFiles = files.take(4)
                mediaCell.bind("تصاویر پیوست‌شده", "${AndroidUtilities.toPersianDigits(mediaFiles.size.toString())} تصویر")
            }
        }
        scrollView.addView(mediaCell)

        // The progress text goes through normalizePhone and then toIntOrNull, so empty or
        // non-numeric input sends 50. No range check happens here. A blank description is replaced
        // by the selected stage's label.
        scrollView.addView(PillActionButton(context = context, text = "ارسال گزارش پیشرفت به مشتری", style = PillActionButton.Style.GRADIENT, onClick = {
            val perc = AndroidUtilities.normalizePhone(progressInput.editText.text.toString()).toIntOrNull() ?: 50
            val desc = descInput.editText.text.toString().trim().ifBlank { stageOptions[selectedStageIdx].second }

            ApiClient.addOrderProgress(orderId, stageOptions[selectedStageIdx].first, perc, desc, mediaFiles) { result ->
                result.exceptionOrNull()?.let {
                    // A failure shows the error and returns before storage is touched, leaving the
                    // form open for another try.
                    showToast(context, it.message ?: "خطا در ثبت پیشرفت")
                    return@addOrderProgress
                }
                // Storage is written only after the server accepts the report. It reads
                // selectedStageIdx at callback time.
                CalteroStorage.updateOrderStage(orderId, stageOptions[selectedStageIdx].first, stageOptions[selectedStageIdx].second)
                showToast(context, "گزارش پیشرفت ثبت و برای مشتری ارسال شد")
                finishFragment()
            }
        }), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54f)).apply { topMargin = dp(16f) })

        // Adding the form after the header keeps the header at the top of the vertical root.
        root.addView(scrollView)
        return root
    }
}
