package com.caltero.app.ui.main

/** Slug identifying the tab. */
enum class MainTab(val slug: String) {
    /**
     * Each tab carries its own slug string; keep slugs distinct so one slug maps back to one tab.
     */
    HOME("home"),
    ORDERS("orders"),
    NOTIFICATIONS("notifications"),
    CHAT("chat"),
    PROFILE("profile");
}
