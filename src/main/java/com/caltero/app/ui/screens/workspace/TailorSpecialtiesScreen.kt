package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.AtomicInputBox
import com.caltero.app.ui.components.PillActionButton

/**
 * The workshop's specialties, kept on the user's profile as its skills (customers search them and
 * see them on tailor cards), and the way to the lead time and deposit settings.
 */
class TailorSpecialtiesScreen : BaseFragment() {

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        root.addView(AtomicHeaderBar(context, "تخصص‌های کارگاه", subtitle = "در جستجو و کارت کارگاه شما نمایش داده می‌شود", onBack = { finishFragment() }))

        val col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(40f))
        }
        val skillsInput = AtomicInputBox(context, "پلیوار، جوک، پندول...", isMultiline = true, label = "تخصص‌های سوزن‌دوزی و گلدوزی")
        col.addView(skillsInput)

        col.addView(SettingTextCell(context).apply {
            bind("مدت زمان دوخت و درصد بیعانه", showDivider = false)
            setOnClickListener { presentFragment(TailorLeadTimeScreen()) }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = AndroidUtilities.dp(12f) })

        col.addView(PillActionButton(context, "ذخیره تخصص‌ها", PillActionButton.Style.GRADIENT, onClick = {
            val skills = skillsInput.editText.text.toString().split(',', '،').map { it.trim() }.filter { it.isNotEmpty() }
            ApiClient.updateMeProfile(mapOf("skills" to skills.joinToString("، "))) { result ->
                result.onSuccess {
                    showToast(context, "تخصص‌های کارگاه ذخیره شد")
                    finishFragment()
                }.onFailure { showToast(context, it.message ?: "خطا در ذخیره") }
            }
        }), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(52f)).apply { topMargin = AndroidUtilities.dp(18f) })
        root.addView(col)

        ApiClient.fetchMe { result ->
            result.getOrNull()?.let { skillsInput.editText.setText(it.specialties.joinToString("، ")) }
        }
        return root
    }
}
