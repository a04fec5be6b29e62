package com.caltero.app

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import com.caltero.app.core.AndroidUtilities
import com.caltero.app.core.ApiClient
import com.caltero.app.core.AppCore
import com.caltero.app.core.Theme
import com.caltero.app.storage.ImageCache
import com.caltero.app.storage.CalteroStorage
import com.caltero.app.storage.SyncQueue

/**
 * Initialises the app-wide singletons once per process.
 *
 * It also installs a process-wide crash reporter that hands the throwable to
 * [ApiClient.reportCrashSync] before passing it on to the previously installed
 * handler.
 */
class CalteroApplication : Application(), Configuration.Provider {

    /**
     * WorkManager (CalteroSyncScheduler) starts on its first use with the default configuration;
     * no library manifest brings its startup initializer into this one.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppCore.appContext = this
        AndroidUtilities.init(this)
        Theme.init(this)
        ImageCache.init(this)
        CalteroStorage.init(this)
        // ApiClient starts after CalteroStorage and before SyncQueue, and the reporter is installed
        // only after all of them, so a crash report never finds ApiClient uninitialised.
        ApiClient.init(this)
        SyncQueue.init(this)
        installCrashReporter()
    }

    private fun installCrashReporter() {
        // Captured before replacing so the crash still reaches the earlier handler; if none was
        // set, the throwable stops here.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                // Report on a worker thread, waiting at most 1.2s before
                // handing over to the previous handler.
                val worker = Thread {
                    ApiClient.reportCrashSync(throwable, "uncaught:${thread.name}")
                }
                worker.start()
                // Bounded wait: a report that hangs cannot keep the crashing process alive longer
                // than 1200 ms.
                worker.join(1200)
            } catch (_: Throwable) {
                // Reporter must never throw on the crash path.
            }
            // Runs even when reporting failed or timed out, so the process still ends through the
            // normal crash path.
            previous?.uncaughtException(thread, throwable)
        }
    }

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: CalteroApplication
            private set
    }
}
