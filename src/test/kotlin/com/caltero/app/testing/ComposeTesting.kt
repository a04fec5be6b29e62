package com.caltero.app.testing

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.caltero.app.ui.theme.CalteroTheme
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A screen as the app shows it: [content] inside CalteroTheme in a ComponentActivity, read and
 * acted on through the semantics trees of every Compose window it opens (dialogs included).
 */
class ComposeScreen(content: @Composable () -> Unit) {
    val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val roots = mutableListOf<ViewRootForTest>()

    init {
        // Robolectric drops the main looper's messages between tests, while Compose's main
        // dispatcher may still count one as posted and would then never post again.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
            AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
        }
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        activity.setContent { CalteroTheme(content = content) }
    }

    private fun attached() = roots.filter { it.view.isAttachedToWindow }

    // Robolectric draws nothing, and Compose lays out on draw: layout runs here, as Compose's own
    // test rules do.
    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(): List<SemanticsNode> = attached().onEach { it.measureAndLayoutForTest() }
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    /** The first node showing [label] (text or content description, or containing it when [part]). */
    fun node(label: String, part: Boolean = false): SemanticsNode? =
        nodes().firstOrNull { n -> n.texts().any { if (part) label in it else it == label } }

    /** Frames and posted work run (the clock advances) until [condition] holds. */
    fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out; on screen: ${texts()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Lets [ms] of frames and callbacks run (an answer that changes nothing on screen). */
    fun pause(ms: Long) {
        val end = System.currentTimeMillis() + ms
        until { System.currentTimeMillis() >= end }
    }

    fun waitFor(label: String, part: Boolean = false): SemanticsNode {
        until { node(label, part) != null }
        return node(label, part)!!
    }

    fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    fun click(label: String, part: Boolean = false) = click(
        nodes().first { n -> SemanticsActions.OnClick in n.config && n.texts().any { if (part) label in it else it == label } }
    )

    /** The clickable [label] nearest above [anchor] (e.g. a post card's like button above its caption). */
    fun clickAbove(label: String, anchor: SemanticsNode) = click(
        nodes().filter { label in it.texts() && SemanticsActions.OnClick in it.config && it.boundsInRoot.top < anchor.boundsInRoot.top }
            .maxBy { it.boundsInRoot.top }
    )

    /** Types [text] into the screen's text field. */
    fun type(text: String) {
        until { nodes().any { SemanticsActions.SetText in it.config } }
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
}
