package com.caltero.app.core

import android.os.Looper
import com.caltero.app.testing.StubServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf

/** Starts [call] and runs the main looper until its callback (posted there) has answered. */
fun <T> awaitMain(call: ((T) -> Unit) -> Unit): T {
    val answer = arrayOfNulls<Any>(1)
    var answered = false
    call { answer[0] = it; answered = true }
    waitUntil { answered }
    @Suppress("UNCHECKED_CAST")
    return answer[0] as T
}

/** Runs the main looper until [done] holds (15 s at most). */
fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Signs [user] in through ApiClient's OTP calls, as the phone and code screens do. */
fun signIn(user: StubServer.User = StubServer.signUp()): StubServer.User {
    awaitMain<Result<*>> { ApiClient.sendOtp(user.phone, it) }.getOrThrow()
    awaitMain<Result<*>> { ApiClient.verifyOtp(user.phone, StubServer.otp(user.phone), it) }.getOrThrow()
    return user
}

fun pngBytes(width: Int, height: Int): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
