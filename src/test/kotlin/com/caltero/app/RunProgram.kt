package com.caltero.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.caltero.app.testing.AppTesting.resetSingletons
import com.caltero.app.testing.StubServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Runs the program as a user meets it (README, "Running the program"): the stub server, then
 * MainActivity signed out and signed in, each first screen saved as a PNG whose path is printed.
 * Not part of the test suite (its name is no test's).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunProgram {

    @Test
    fun run() {
        StubServer.ensureRunning()
        resetSingletons()
        shoot("start-signed-out")
        val user = StubServer.signUp()
        CalteroApiClient.getInstance(RuntimeEnvironment.getApplication()).apply {
            setTokens(user.access, user.refresh)
            setCurrentUserId(user.id)
            setCurrentUsername(user.username)
        }
        shoot("start-signed-in")
    }

    private fun shoot(name: String) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Frames and the first screen's loads from the server.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.navController?.currentDestination?.route}: $file")
    }
}
