/*
 * Shows the saved body-measurement profiles as a list with a header and footer, both of which open
 * the profile creation screen. A CalteroStorage observer redraws the list from
 * measurementProfilesCache whenever it fires. When the view is built, the list is first drawn from
 * the local cache, and then a server fetch overwrites the cache with the server's profiles plus
 * local unsynced ones. Tapping a profile opens a sheet to edit it or delete it. The observer is
 * added in createView and removed in onFragmentDestroy.
 */
package com.caltero.app.ui.screens.measurements

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.BottomSheet
import com.caltero.app.ui.components.PillActionButton

class MeasurementProfilesScreen : BaseFragment() {

    private lateinit var listWrap: LinearLayout

    /**
     * The observer reads the context from fragmentView, so calls that arrive before the view
     * exists, or after it is gone, pass null and renderList does nothing.
     */
    private val observer: () -> Unit = {
        val ctx = fragmentView?.context
        renderList(ctx)
    }

    override fun createView(context: Context): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            // The right-to-left direction mirrors the header, list and cells for the Persian text.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // Atomic Header
        root.addView(
            AtomicHeaderBar(
                context,
                title = "پروفیل اندازه‌های بدنی",
                subtitle = "سایزهای ذخیره‌شده برای ثبت سریع سفارش دوخت",
                leftActionText = "جدید +",
                onBack = { finishFragment() },
                onAction = {
                    presentFragment(CreateMeasurementProfileScreen())
                }
            )
        )

        val scroll = ScrollView(context)
        listWrap = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        scroll.addView(listWrap)
        // A height of 0 with weight 1 lets the scroll area take exactly the space left between the
        // header and the footer button.
        root.addView(scroll, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
        ))

        // Add Button Footer
        val addBtn = PillActionButton(
            context,
            text = "+ افزودن پروفیل اندازه جدید",
            style = PillActionButton.Style.ACCENT,
            onClick = { presentFragment(CreateMeasurementProfileScreen()) }
        )
        root.addView(addBtn, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AndroidUtilities.dp(52f)
        ).apply {
            leftMargin = AndroidUtilities.dp(16f)
            rightMargin = AndroidUtilities.dp(16f)
            // The navigation bar height is added so the button sits above the system navigation
            // bar instead of under it.
            bottomMargin = AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(14f)
        })

        // The observer is registered before the first render and the fetch, so the list is redrawn
        // from any cache update the fetch triggers.
        CalteroStorage.addObserver(observer)
        renderList(context)
        // The server's profiles replace the stored ones; drafts it hasn't taken yet stay.
        ApiClient.fetchMeasurements { res ->
            res.onSuccess { list -> CalteroStorage.saveMeasurements(list + CalteroStorage.measurementProfilesCache.filter { it.id <= 0 }) }
        }
        return root
    }

    private fun renderList(context: Context?) {
        if (context == null) return
        // The list is cleared first so repeated renders replace the cells instead of appending
        // duplicates.
        listWrap.removeAllViews()
        val profiles = CalteroStorage.measurementProfilesCache

        if (profiles.isEmpty()) {
            val empty = TextView(context).apply {
                text = "هنوز پروفیل اندازه‌ای ثبت نشده است."
                typeface = AndroidUtilities.fontRegular
                textSize = 14f
                setTextColor(Theme.colorTextMuted)
                gravity = Gravity.CENTER
                setPadding(
                    AndroidUtilities.dp(24f),
                    AndroidUtilities.dp(48f),
                    AndroidUtilities.dp(24f),
                    AndroidUtilities.dp(48f)
                )
            }
            listWrap.addView(empty)
            return
        }

        profiles.forEach { profile ->
            val cell = SettingTextCell(context).apply {
                bind(
                    profile.title,
                    "سینه: ${profile.chestCm} • کمر: ${profile.waistCm} • قد پیراهن: ${profile.shirtLengthCm}"
                )
                setOnClickListener {
                    BottomSheet(
                        context,
                        title = profile.title,
                        items = listOf(
                            BottomSheet.SheetItem("ویرایش اندازه‌ها", isAccent = true),
                            BottomSheet.SheetItem("حذف این پروفیل", isDestructive = true)
                        ),
                        onSelect = { idx ->
                            if (idx == 0) {
                                // Passing the profile opens the creation screen in edit mode for
                                // that entry.
                                presentFragment(CreateMeasurementProfileScreen(profile))
                            } else {
                                // Handle deletion
                                val list = CalteroStorage.measurementProfilesCache.filter { it.id != profile.id }
                                CalteroStorage.saveMeasurements(list)
                                // Only positive ids exist on the server. Local drafts with id 0 or
                                // below are removed from storage only, and the result of the
                                // server delete is ignored.
                                if (profile.id > 0) ApiClient.deleteMeasurement(profile.id) {}
                                showToast(context, "پروفیل حذف شد")
                            }
                        }
                    ).show()
                }
            }
            listWrap.addView(cell)
        }
    }

    override fun onFragmentDestroy() {
        // Unregistering before super stops later storage changes from calling into this destroyed
        // fragment and its dropped views.
        CalteroStorage.removeObserver(observer)
        super.onFragmentDestroy()
    }
}
