/*
 * Builds a data and storage page with three cells. One clears the image cache and shows its size
 * label, and two toggle the autoplay and save-to-gallery preferences. Each toggle keeps its state
 * in a local var captured by its listener, replaces prefs with a copy, saves it through
 * CalteroStorage, rebinds the cell and sends one key to ApiClient. CacheAndStorageScreen also gets
 * its view from this class.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar

class DataAndStorageScreen : BaseFragment() {
    /**
     * Both toggle listeners share this value, so each save also carries the latest value of the
     * other toggle.
     */
    private var prefs = CalteroStorage.preferencesCache

    override fun createView(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        layout.addView(AtomicHeaderBar(
            context,
            title = "داده و حافظه کش",
            onBackClick = { finishFragment() }
        ))

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val clearCacheCell = SettingTextCell(context)
        clearCacheCell.bind(
            title = "پاکسازی کش تصاویر و رسانه‌ها",
            value = ImageCache.getCacheSizeLabel(),
            isAccent = true
        )
        clearCacheCell.setOnClickListener {
            // Once clearing finishes, the callback reads the size label again to rebind the cell
            // and then shows a toast using the context captured by createView.
            ImageCache.clearAll {
                clearCacheCell.bind("پاکسازی کش تصاویر و رسانه‌ها", ImageCache.getCacheSizeLabel(), isAccent = true)
                showToast(context, "کش تصاویر پاک شد")
            }
        }
        container.addView(clearCacheCell)

        // This local copy of the flag is flipped on each tap, and because it starts from prefs,
        // the first tap inverts the stored value.
        var autoplay = prefs.autoplayVideos
        val autoplayCell = SettingTextCell(context)
        autoplayCell.bind("پخش خودکار ویدیوها در فید", isToggle = true, isChecked = autoplay)
        autoplayCell.setOnClickListener {
            autoplay = !autoplay
            prefs = prefs.copy(autoplayVideos = autoplay)
            CalteroStorage.saveAppPreferences(prefs)
            autoplayCell.bind("پخش خودکار ویدیوها در فید", isToggle = true, isChecked = autoplay)
            ApiClient.updateAppPreferences(mapOf("autoplay_videos" to autoplay))
        }
        container.addView(autoplayCell)

        var saveToGallery = prefs.saveToGallery
        val saveCell = SettingTextCell(context)
        saveCell.bind("ذخیره خودکار تصاویر گفتگو در گالری", isToggle = true, isChecked = saveToGallery)
        saveCell.setOnClickListener {
            saveToGallery = !saveToGallery
            prefs = prefs.copy(saveToGallery = saveToGallery)
            CalteroStorage.saveAppPreferences(prefs)
            saveCell.bind("ذخیره خودکار تصاویر گفتگو در گالری", isToggle = true, isChecked = saveToGallery)
            ApiClient.updateAppPreferences(mapOf("save_to_gallery" to saveToGallery))
        }
        container.addView(saveCell)

        layout.addView(container)
        return layout
    }
}
