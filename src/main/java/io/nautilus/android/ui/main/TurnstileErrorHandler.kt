/*
 * Adapts a one-argument throwable callback to the shared finish routine. The throwable is ignored,
 * and finish always gets a null token, the same call the JS bridge makes for an error message.
 */
package io.nautilus.android.ui.main

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class TurnstileErrorHandler(
    private val resumed: AtomicBoolean,
    private val onInteractive: (Boolean) -> Unit,
    private val decor: ViewGroup,
    private val cont: CancellableContinuation<String?>,
    private val scope: CoroutineScope,
    private val web: Ref.ObjectRef<WebView?>,
    private val container: FrameLayout,
) : Function1<Throwable?, Unit> {
    /**
     * A null or non-null throwable both take this single path.
     */
    override fun invoke(it: Throwable?) { finish(resumed, onInteractive, decor, cont, scope, web, container, null) }
}
