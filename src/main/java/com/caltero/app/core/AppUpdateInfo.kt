/*
 * Carries the newest release's details and whether updating is mandatory.
 */
package com.caltero.app.core

data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val apkUrl: String,
    val releaseNotes: String,
    val isForceUpdate: Boolean,
)
