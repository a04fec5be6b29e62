package com.caltero.app

import android.app.Application
import com.caltero.app.realtime.CalteroFirebaseMessagingService

/**
 * Application class for Caltero Android App.
 * Keeps the application instance and sets up notification channels at startup.
 */
class CalteroApp : Application() {

    companion object {
        /**
         * Set in onCreate; calling getInstance before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: CalteroApp

        fun getInstance(): CalteroApp = instance
    }

    override fun onCreate() {
        super.onCreate()
        // The instance must be assigned before any later setup that might call getInstance.
        instance = this

        // Log whether the native library is loaded
        val nativeStatus = CalteroNativeBridge.isNativeLoaded()
        android.util.Log.i("CalteroApp", "Application started. C++ Native Engine active: $nativeStatus")

        // Create notification channels
        CalteroFirebaseMessagingService.createNotificationChannels(this)
    }
}
