/*
 * Builds the account and security screen: a right-to-left header with a back action, then a
 * scrollable list of setting cells. Each cell shows a label and, where one is given, a current
 * value read from ApiClient when the view is created, so later changes appear only after
 * createView runs again. Most cells push an editor screen with presentFragment. The logout-all
 * cell instead calls ApiClient and, in its callback, replaces the root fragment with the welcome
 * screen. Cells appear in the order they are added, from name down to account deletion.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.screens.auth.WelcomeAuthScreen
import com.caltero.app.ui.screens.profile.ChangePhoneScreen
import com.caltero.app.ui.screens.profile.EditBioScreen
import com.caltero.app.ui.screens.profile.EditNameScreen
import com.caltero.app.ui.screens.profile.EditUsernameScreen

class AccountSettingsScreen : BaseFragment() {

    override fun createView(context: Context): View {
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        container.addView(AtomicHeaderBar(context, "مدیریت حساب و امنیت", onBackClick = { finishFragment() }))

        // A ScrollView holds a single child, so every cell goes into contentLayout, which is added
        // to the scroll view only after the list is complete.
        val scrollView = ScrollView(context)
        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        // 1. Edit Name
        val editNameCell = SettingTextCell(context)
        editNameCell.bind("تغییر نام و شهر کارگاه", ApiClient.currentDisplayName)
        editNameCell.setOnClickListener { presentFragment(EditNameScreen()) }
        contentLayout.addView(editNameCell)

        // 2. Edit Username / Handle
        val editUsernameCell = SettingTextCell(context)
        // The handle is shown with an added @ prefix, so an empty username shows just "@".
        editUsernameCell.bind("تغییر نام کاربری (@username)", "@${ApiClient.currentUsername}")
        editUsernameCell.setOnClickListener { presentFragment(EditUsernameScreen()) }
        contentLayout.addView(editUsernameCell)

        // 3. Edit Biography
        val editBioCell = SettingTextCell(context)
        // The bio cell passes an empty value rather than reading a current bio.
        editBioCell.bind("تغییر بیوگرافی", "")
        editBioCell.setOnClickListener { presentFragment(EditBioScreen()) }
        contentLayout.addView(editBioCell)

        // 4. Change Phone
        val changePhoneCell = SettingTextCell(context)
        changePhoneCell.bind("تغییر شماره موبایل", ApiClient.currentPhone)
        changePhoneCell.setOnClickListener { presentFragment(ChangePhoneScreen()) }
        contentLayout.addView(changePhoneCell)

        // 5. Setup 2-Step verification
        val setup2faCell = SettingTextCell(context)
        // The status text comes from the twoFactorEnabled flag at build time, and the accent style
        // sets this row apart from the edit rows.
        setup2faCell.bind("ورود دومرحله‌ای (2FA)", if (ApiClient.twoFactorEnabled) "فعال" else "غیرفعال", isAccent = true)
        setup2faCell.setOnClickListener { presentFragment(TwoFactorSetupScreen()) }
        contentLayout.addView(setup2faCell)

        // 6. Logout All devices
        val logoutAllCell = SettingTextCell(context)
        logoutAllCell.bind("خروج از تمام دستگاه‌های دیگر (Logout All)", "ابطال تمام توکن‌ها", isDanger = true)
        logoutAllCell.setOnClickListener {
            // The success toast shows only when the server revoked the sessions. This device is
            // signed out either way, so the return to the welcome screen always runs.
            ApiClient.logoutAllDevices { success ->
                showToast(context, if (success.isSuccess) "تمام نشست‌ها مسدود و خروج انجام شد" else "خروج از دستگاه‌های دیگر انجام نشد")
                // Return to the welcome screen
                parentLayout?.setRootFragment(WelcomeAuthScreen())
            }
        }
        contentLayout.addView(logoutAllCell)

        // 7. Permanent account deletion
        val deleteAccountCell = SettingTextCell(context)
        // Only the label and the danger style are passed here; tapping opens
        // DeleteAccountFlowScreen instead of deleting directly.
        deleteAccountCell.bind("درخواست حذف دائمی حساب کاربری", isDanger = true)
        deleteAccountCell.setOnClickListener {
            presentFragment(DeleteAccountFlowScreen())
        }
        contentLayout.addView(deleteAccountCell)

        scrollView.addView(contentLayout)
        container.addView(scrollView)

        return container
    }
}
