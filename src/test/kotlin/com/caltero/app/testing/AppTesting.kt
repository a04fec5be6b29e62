package com.caltero.app.testing

import android.os.Looper
import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.CalteroDatabase
import com.caltero.app.network.TokenStorage
import com.caltero.app.realtime.CalteroRealtimeNotificationEngine
import com.caltero.app.sync.CalteroSyncManager
import com.caltero.app.sync.OutboxProcessor
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Helpers for tests of the repository stack: a fresh app with a signed-in user, waits, Room access. */
object AppTesting {

    /** Forgets the singletons built on an earlier test's application (each test gets a fresh one). */
    fun resetSingletons() {
        CalteroDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .also { (it.get(null) as CalteroDatabase?)?.close() }.set(null, null)
        for (type in listOf(
            CalteroApiClient::class.java, TokenStorage::class.java, CalteroSyncManager::class.java,
            OutboxProcessor::class.java, CalteroRealtimeNotificationEngine::class.java,
        )) {
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    /** A fresh app with [user] signed in. */
    fun signIn(user: StubServer.User) {
        resetSingletons()
        val api = CalteroApiClient.getInstance(RuntimeEnvironment.getApplication())
        api.setTokens(user.access, user.refresh)
        api.setCurrentUserId(user.id)
        api.setCurrentUsername(user.username)
    }

    /** Starts an async call and idles the main looper until its callback has answered. */
    fun <T> waitFor(start: ((T) -> Unit) -> Unit): T {
        val box = AtomicReference<Result<T>?>(null)
        start { box.set(Result.success(it)) }
        until { box.get() != null }
        return box.get()!!.getOrThrow()
    }

    /** Idles the main looper until [condition] holds (worker threads post their results there). */
    fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Room refuses the main thread: runs [block] on an IO thread. */
    fun <T> room(block: suspend CalteroDatabase.() -> T): T =
        runBlocking(Dispatchers.IO) { CalteroDatabase.getInstance(RuntimeEnvironment.getApplication()).block() }

    /**
     * Ends the stub server that listens on port 8000 (found by its listening socket), so the app
     * meets a server that is down; StubServer.ensureRunning() starts it again.
     */
    fun stopStubServer() {
        val sockets = listOf("/proc/net/tcp", "/proc/net/tcp6").map(::File).filter(File::exists)
            .flatMap { it.readLines().drop(1) }
            .map { it.trim().split(Regex("\\s+")) }
            .filter { it[1].endsWith(":1F40") && it[3] == "0A" }
            .map { "socket:[${it[9]}]" }.toSet()
        File("/proc").listFiles()!!.mapNotNull { it.name.toLongOrNull() }.filter { pid ->
            File("/proc/$pid/fd").listFiles()?.any { fd ->
                runCatching { Files.readSymbolicLink(fd.toPath()).toString() }.getOrNull() in sockets
            } == true
        }.forEach { pid -> ProcessHandle.of(pid).ifPresent { it.destroy() } }
        until {
            runCatching {
                (URL(StubServer.ROOT + "/stub/health").openConnection() as HttpURLConnection).apply { connectTimeout = 500 }.responseCode
            }.isFailure
        }
    }
}
