/*
 * Builds the settings hub as a right-to-left vertical layout: a header bar on top, then a scroll
 * view holding four titled groups of tappable rows. Each row opens its own sub-screen through
 * presentFragment. Row values are read from ApiClient, ImageCache and CalteroStorage once, while
 * the view is built, so they show the state at creation time. The logout row calls
 * ApiClient.logout and then replaces the root fragment with the welcome screen. After the tree is
 * assembled, an authenticated user's synced preferences are requested with a callback and written
 * to CalteroStorage.
 */
package com.caltero.app.ui.screens.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.ui.actionbar.BaseFragment
import com.caltero.app.ui.cells.SettingTextCell
import com.caltero.app.ui.components.AtomicHeaderBar
import com.caltero.app.ui.components.SectionHeaderView
import com.caltero.app.ui.screens.auth.WelcomeAuthScreen
import com.caltero.app.ui.screens.measurements.MeasurementProfilesScreen
import com.caltero.app.ui.screens.profile.ChangePhoneScreen
import com.caltero.app.ui.screens.profile.EditBioScreen
import com.caltero.app.ui.screens.profile.EditNameScreen
import com.caltero.app.ui.screens.profile.PremiumSubscriptionScreen
import com.caltero.app.ui.screens.profile.TailorVerificationRequestScreen
import com.caltero.app.ui.screens.profile.UserAddressesScreen
import com.caltero.app.ui.screens.wallet.WalletScreen
import com.caltero.app.ui.screens.workspace.SupportTicketsScreen

/**
 * Settings hub listing the parent categories and navigating to their sub-screens.
 */
class SettingsScreen : BaseFragment() {

    override fun createView(context: Context): View {
        // fl is the root returned by createView. Setting RTL direction here mirrors the whole
        // tree, so the rows lay out from right to left.
        val fl = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.colorBg)
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // The subtitle shows the username with an @ prefix only when the name is not blank.
        // Otherwise a fixed label is used, so an empty or whitespace-only name never renders as a
        // lone @.
        fl.addView(AtomicHeaderBar(context, "تنظیمات و حریم خصوصی", if (ApiClient.currentUsername.isNotBlank()) "@${ApiClient.currentUsername}" else "نژوا", onBack = { finishFragment() }))

        val scroll = ScrollView(context)
        // The bottom padding is the navigation bar height plus 32dp, so the last row (logout) can
        // scroll clear of the system navigation bar.
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(0, 0, 0, AndroidUtilities.navigationBarHeight + AndroidUtilities.dp(32f)) }

        // Section 1: Account & Profile
        container.addView(SectionHeaderView(context, "حساب کاربری"))
        container.addView(SettingTextCell(context).apply {
            bind("نام و مشخصات کارگاه", ApiClient.currentDisplayName)
            setOnClickListener { presentFragment(EditNameScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            // Only the first 36 characters of the bio are shown. A shorter bio, including an empty
            // one, passes through take unchanged.
            bind("بیوگرافی و معرفی", ApiClient.currentBio.take(36))
            setOnClickListener { presentFragment(EditBioScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("شماره موبایل", ApiClient.currentPhone)
            setOnClickListener { presentFragment(ChangePhoneScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            // The value text follows twoFactorEnabled as it was when the view was built.
            bind("مدیریت حساب، ورود دومرحله‌ای و حذف حساب", if (ApiClient.twoFactorEnabled) "2FA فعال ✓" else "2FA غیرفعال")
            setOnClickListener { presentFragment(AccountSettingsScreen()) }
        })

        // Section 2: App Settings & Preferences (Synchronized)
        container.addView(SectionHeaderView(context, "تنظیمات همگام‌سازی‌شده برنامه"))
        container.addView(SettingTextCell(context).apply {
            bind("حریم خصوصی و امنیت")
            setOnClickListener { presentFragment(PrivacyAndSecurityScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("اعلان‌ها و صدا")
            setOnClickListener { presentFragment(NotificationsSettingsScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            // The cache size label is read once here, so the row keeps that value until createView
            // runs again.
            bind("داده و حافظه کش", ImageCache.getCacheSizeLabel())
            setOnClickListener { presentFragment(DataAndStorageScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("تنظیمات پیام‌رسان و اندازه فونت")
            setOnClickListener { presentFragment(ChatSettingsScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("زبان و تقویم (شمسی / میلادی)")
            setOnClickListener { presentFragment(LanguageAndCultureScreen()) }
        })

        // Section 3: Workshop & Tailoring
        container.addView(SectionHeaderView(context, "خیاطی، فروشگاه و مالی"))
        container.addView(SettingTextCell(context).apply {
            bind("تنظیمات کارگاه خیاطی (سفارش‌گیری)")
            setOnClickListener { presentFragment(TailorWorkshopSettingsScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("پروفیل اندازه‌های بدنی")
            setOnClickListener { presentFragment(MeasurementProfilesScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("احراز هویت رسمی (تیک خیاط / فروشنده)")
            setOnClickListener { presentFragment(TailorVerificationRequestScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            // The balance comes from the cached wallet summary in CalteroStorage rather than a
            // network call. It is formatted from rial into a toman string, and isAccent highlights
            // the row.
            bind("کیف‌پول نژوا", AndroidUtilities.formatRialAsToman(CalteroStorage.walletSummaryCache.balanceRial), isAccent = true)
            setOnClickListener { presentFragment(WalletScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("آدرس‌های ارسال من")
            setOnClickListener { presentFragment(UserAddressesScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("اشتراک پریمیوم نژوا", if (ApiClient.isPremiumUser) "فعال ★" else "ارتقا", isAccent = true)
            setOnClickListener { presentFragment(PremiumSubscriptionScreen()) }
        })

        // Section 4: Support & About
        container.addView(SectionHeaderView(context, "پشتیبانی و درباره برنامه"))
        container.addView(SettingTextCell(context).apply {
            bind("تیکت‌های پشتیبانی و ارتباط با ادمین")
            setOnClickListener { presentFragment(SupportTicketsScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("درباره نژوا و بررسی بروزرسانی", "نسخه 6.3.0")
            setOnClickListener { presentFragment(AboutCalteroScreen()) }
        })
        container.addView(SettingTextCell(context).apply {
            bind("خروج از حساب کاربری", isDanger = true)
            setOnClickListener {
                // logout is called before navigation changes. If parentLayout is null, the session
                // call still runs but no root fragment is set.
                ApiClient.logout()
                parentLayout?.setRootFragment(WelcomeAuthScreen())
            }
        })

        scroll.addView(container)
        // Width -1 is MATCH_PARENT. A height of 0 with weight 1 makes the scroll view take all the
        // vertical space left under the header bar.
        fl.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))

        // Refresh the synced app preferences in the background when the screen is created
        if (ApiClient.isAuthenticated()) {
            // The callback receives a Result. On failure getOrNull yields null and nothing is
            // saved, so the stored preferences stay as they were. The rows built above are not
            // re-bound after a save.
            ApiClient.fetchAppPreferences { resultPrefs ->
                resultPrefs.getOrNull()?.let { dto ->
                    CalteroStorage.saveAppPreferences(dto)
                }
            }
        }

        return fl
    }
}
