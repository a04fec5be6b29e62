/*
 * Reuses the DataAndStorageScreen page: createView copies this fragment's parentLayout into an
 * owned delegate, then returns the delegate's view.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import com.caltero.app.ui.actionbar.BaseFragment

class CacheAndStorageScreen : BaseFragment() {
    private val delegate = DataAndStorageScreen()

    override fun createView(context: Context): View {
        delegate.parentLayout = parentLayout
        return delegate.createView(context)
    }
}
