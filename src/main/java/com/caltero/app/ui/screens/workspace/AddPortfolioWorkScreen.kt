/*
 * Shows the post-creation screen in "post" mode as this screen's content, passing it this
 * fragment's parentLayout before it builds its view.
 */
package com.caltero.app.ui.screens.workspace

import android.content.Context
import android.view.View

import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.screens.home.CreatePostOrStoryScreen

class AddPortfolioWorkScreen : BaseFragment() {
    private val delegate = CreatePostOrStoryScreen("post")

    override fun createView(context: Context): View {
        delegate.parentLayout = parentLayout
        return delegate.createView(context)
    }
}
