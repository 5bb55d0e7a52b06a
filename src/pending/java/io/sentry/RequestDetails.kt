/*
 * Packs many unrelated helpers into one type that holds two untyped slots, url and headers, plus a
 * classId fixed by whichever constructor ran. Most methods cast those slots to the concrete type
 * their role needs: an EditingBuffer and TextFieldValue for edit batches, a SavedStateRegistryImpl
 * for saved state, a LayoutNodeSubcompositionsState and key for paused precomposition, a Signal
 * and text for word segments, or SentryOptions and a delegate for filtered logging. A method
 * therefore works only on an instance built for its role, and otherwise fails with
 * ClassCastException. Several methods cache into a slot on first use, so later calls see the
 * stored value instead of recomputing it.
 */
package io.sentry

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.SparseIntArray
import android.view.View
import android.view.WindowInsetsAnimation
import android.view.autofill.AutofillManager

import androidx.collection.MutableScatterMap
import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.text.`TextLinkScope$$ExternalSyntheticLambda9`
import androidx.compose.foundation.text.contextmenu.modifier.TextContextMenuToolbarHandlerNode
import androidx.compose.foundation.text.contextmenu.modifier.ToolbarHandlerState
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProvider
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProviderKt
import androidx.compose.runtime.PausedCompositionImpl
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.composer.gapbuffer.SlotWriter
import androidx.compose.runtime.composer.gapbuffer.changelist.OperationErrorContext
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotId_jvmKt
import androidx.compose.ui.input.pointer.util.VelocityTracker1D
import androidx.compose.ui.layout.LayoutNodeSubcompositionsState
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.node.HitTestResultKt
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.android.selection.SegmentFinder
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditingBuffer
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.graphics.Insets
import androidx.core.util.Preconditions
import androidx.datastore.core.`DataStoreImpl$data$1`
import androidx.fragment.app.FragmentManagerImpl
import androidx.lifecycle.LegacySavedStateHandleController
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.internal.SavedStateRegistryImpl
import androidx.tracing.Trace

import com.abovevacant.epitaph.core.Signal
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.zzw

import io.sentry.internal.debugmeta.IDebugMetaLoader
import io.sentry.util.Objects

import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import java.util.ArrayList
import java.util.Enumeration
import java.util.HashMap
import java.util.Properties
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`

import kotlinx.coroutines.CompletableDeferredImpl
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.JobKt
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.channels.BufferedChannel

import okhttp3.internal.ws.RealWebSocket

import okio.`Buffer$$ExternalSyntheticBUOutline0`

/**
 * Only toString branches on classId. Every other method trusts its casts alone and never checks
 * classId before reading url or headers.
 */
public class RequestDetails : IDebugMetaLoader, OperationErrorContext, SubcomposeLayoutState.PausedPrecomposition,
    SegmentFinder, OnCompleteListener, ILogger {
    /**
     * Builds fresh backing objects from classId alone. 5 sets only headers, to the uninitialized
     * toolbar state that show() checks, and leaves url null. 6 gets two empty scatter maps. 12
     * gets a 16-slot reference vector and a reference queue. 22 pairs a SparseIntArray with the
     * GoogleApiAvailability value in zab. Any other value gets two differential VelocityTracker1D
     * instances.
     */
    public constructor(i: Int) {
        this.classId = i
        when (i) {
            5 -> {
                this.headers = ToolbarHandlerState.Uninitialized
            }
            6 -> {
                this.url = MutableScatterMap<Any?, Any?>()
                this.headers = MutableScatterMap<Any?, Any?>()
            }
            12 -> {
                this.url = MutableVector<Reference<*>>(arrayOfNulls(16))
                this.headers = ReferenceQueue<Any>()
            }
            22 -> {
                val availability: GoogleApiAvailability = GoogleApiAvailability.zab
                this.url = SparseIntArray()
                this.headers = availability
            }
            else -> {
                this.url = VelocityTracker1D(isDataDifferential = true)
                this.headers = VelocityTracker1D(isDataDifferential = true)
            }
        }
    }

    /**
     * Applies each EditCommand in list order to the EditingBuffer in headers. It then snapshots
     * the buffer into a new TextFieldValue that also replaces url, so url must already hold the
     * previous TextFieldValue. Commands applied before a failure stay applied. The failure is
     * rethrown with a message listing buffer length, composition, selection and every command.
     */
    public fun apply(editCommands: List<*>): TextFieldValue {
        var range: TextRange? = null
        var editCommand: EditCommand? = null
        try {
            val size = editCommands.size
            // Holds the last command whose cast succeeded, so after a failure it is normally the
            // one that threw. It is handed to the joinTo transform along with this instance.
            editCommand = null
            for (i in 0 until size) {
                // A list element that is not an EditCommand fails this cast and lands in the catch
                // below. In that case editCommand still names the previous command, or null when
                // the first element is the bad one.
                editCommand = editCommands[i] as EditCommand
                editCommand.applyTo(this.headers as EditingBuffer)
            }
        } catch (e: Exception) {
            val sb = StringBuilder()
            val editingBuffer = this.headers as EditingBuffer
            // Length, composition and selection are read after the failure, so they describe the
            // buffer with all earlier commands already applied.
            val length = editingBuffer.gapBuffer.length
            val composition: TextRange? = editingBuffer.composition
            val selection = TextRange(editingBuffer.selectionStart, editingBuffer.selectionEnd).toString()
            sb.append(
                "Error while applying EditCommand batch to buffer (length=" + length + ", composition=" +
                    composition + ", selection=" + selection + "):"
            )
            sb.append('\n')
            @Suppress("UNCHECKED_CAST")
            editCommands.joinTo(
                sb,
                transform = `AbstractMap$$ExternalSyntheticLambda0`(editCommand, this) as (Any?) -> CharSequence
            )
            // The original exception is kept as the cause, so its stack trace survives behind the
            // batch description.
            throw RuntimeException(sb.toString(), e)
        }
        val editingBuffer = this.headers as EditingBuffer
        // Built from the buffer's plain text, so only the characters carry over into the new
        // value.
        val annotatedString = AnnotatedString(editingBuffer.gapBuffer.toString())
        val selection: TextRange = TextRange(editingBuffer.selectionStart, editingBuffer.selectionEnd)
        // Keep the previous selection direction when it was reversed.
        if (!(this.url as TextFieldValue).selection.reversed) {
            // Only a forward previous selection keeps the buffer's own start-to-end order.
            range = selection
        }
        // Example: the buffer holds selection 2..5 and the previous value's selection was
        // reversed. Then range stays null and the result is TextRange(5, 2), so the direction is
        // kept. Otherwise the result is TextRange(2, 5).
        val selectionFromEditor: TextRange = range ?: TextRange(selection.max, selection.min)
        val textFieldValue = TextFieldValue(
            annotatedString,
            selectionFromEditor,
            (this.headers as EditingBuffer).composition
        )
        // Stored so the next batch compares against this value's reversed flag.
        this.url = textFieldValue
        return textFieldValue
    }

    /**
     * Prepends entries for the slot writer's current parent group to the trace built by the outer
     * context in url. The outer trace is requested with null rather than from.
     */
    override fun buildStackTrace(from: Int?): List<*> {
        val buildStackTrace = (this.url as OperationErrorContext).buildStackTrace(null)
        val slotWriter = this.headers as SlotWriter
        val parent = slotWriter.parent
        // A negative parent index skips the writer's part, so only the outer trace is returned.
        return if (parent < 0) {
            buildStackTrace
        } else {
            // buildTrace receives the writer, the caller's from, the parent index and that
            // parent's own parent looked up in groups. Its entries come before the outer ones in
            // the returned list.
            Trace.buildTrace(
                slotWriter,
                from,
                parent,
                slotWriter.parent(slotWriter.groups, parent)
            ) + buildStackTrace
        }
    }

    /**
     * Disposes the precomposed slot for the key in headers only while its node state has a
     * non-null paused composition. With no node state, or a null paused composition, the call does
     * nothing.
     */
    override fun cancel() {
        if (getNodeState()?.pausedComposition != null) {
            LayoutNodeSubcompositionsState.`_access$disposePrecomposedSlot`(
                this.url as LayoutNodeSubcompositionsState,
                this.headers
            )
        }
    }

    /**
     * Hands out the bundle saved under key only once, because the key is removed afterwards.
     * Before the registry reports isRestored, the message is passed to m$1 and null is returned
     * without touching any state.
     */
    public fun consumeRestoredStateForKey(key: String?): Bundle? {
        val savedStateRegistryImpl = this.url as SavedStateRegistryImpl
        if (!savedStateRegistryImpl.isRestored) {
            `Buffer$$ExternalSyntheticBUOutline0`.`m$1`(
                "You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state"
            )
            return null
        }
        val restoredState: Bundle? = savedStateRegistryImpl.restoredState
        if (restoredState == null) {
            return null
        }
        // For an absent key the remove below does nothing, and null is returned.
        val savedState: Bundle? =
            if (restoredState.containsKey(key))
                Preconditions.getSavedState_impl(key, restoredState)
            else
                null
        restoredState.remove(key)
        // Example: restored state holds keys "a" and "b". Consuming "a" leaves "b". Consuming "b"
        // empties the bundle, so the registry's restoredState becomes null and every later call
        // returns null.
        if (restoredState.isEmpty) {
            savedStateRegistryImpl.restoredState = null
        }
        return savedState
    }

    /**
     * First forwards the event with recursive forced to true to the parent manager's dispatcher,
     * so ancestors hear it. It then examines only the first entry of the list in url. A null first
     * entry throws NullPointerException. A non-null one calls
     * Arrangement$$ExternalSyntheticLambda0.m(). With an empty list, only the parent forwarding
     * happens.
     */
    public fun dispatchOnFragmentActivityCreated(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentActivityCreated(true)
        }
        // A CopyOnWriteArrayList iterator walks a snapshot, so entries added during dispatch are
        // not seen by this call.
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same parent forwarding and first-entry check as dispatchOnFragmentActivityCreated, for the
     * attached event; it also reads mContext from the manager's host first.
     */
    public fun dispatchOnFragmentAttached(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        val context: SignInHubActivity = fragmentManagerImpl.mHost.mContext
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentAttached(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the created event.
     */
    public fun dispatchOnFragmentCreated(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentCreated(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the destroyed event.
     */
    public fun dispatchOnFragmentDestroyed(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentDestroyed(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the detached event.
     */
    public fun dispatchOnFragmentDetached(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentDetached(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the paused event.
     */
    public fun dispatchOnFragmentPaused(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentPaused(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same shape as the attached variant, including the host context read, for the pre-attached
     * event.
     */
    public fun dispatchOnFragmentPreAttached(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        val context: SignInHubActivity = fragmentManagerImpl.mHost.mContext
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentPreAttached(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the pre-created event.
     */
    public fun dispatchOnFragmentPreCreated(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentPreCreated(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the resumed event.
     */
    public fun dispatchOnFragmentResumed(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentResumed(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the save-instance-state event.
     */
    public fun dispatchOnFragmentSaveInstanceState(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentSaveInstanceState(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the started event.
     */
    public fun dispatchOnFragmentStarted(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentStarted(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the stopped event.
     */
    public fun dispatchOnFragmentStopped(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentStopped(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Same forwarding and first-entry check, for the view-destroyed event.
     */
    public fun dispatchOnFragmentViewDestroyed(recursive: Boolean) {
        val fragmentManagerImpl = this.headers as FragmentManagerImpl
        fragmentManagerImpl.mParent?.let {
            it.getParentFragmentManager().mLifecycleCallbacksDispatcher
                .dispatchOnFragmentViewDestroyed(true)
        }
        val each = (this.url as CopyOnWriteArrayList<*>).iterator()
        if (each.hasNext()) {
            val next = each.next()
            if (next == null) {
                if (recursive) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            `Arrangement$$ExternalSyntheticLambda0`.m()
        }
    }

    /**
     * Loads bytes lazily. The first call runs the Callable in headers and caches the result in
     * url, and later calls return that cache. A null result is not cached, so the callable runs
     * again next time and an empty array is returned meanwhile. Exceptions from the callable reach
     * the caller.
     */
    @Throws(Exception::class)
    public fun getBytes(): ByteArray {
        if (this.url as ByteArray? == null) {
            this.url = (this.headers as Callable<*>).call() as ByteArray?
        }
        return this.url as ByteArray? ?: ByteArray(0)
    }

    /**
     * Resolves the key in headers to a LayoutNode through precomposeMap, then to that node's
     * NodeState. The result is null when the key was never precomposed or the node has no state
     * entry. cancel, isComplete, resume and apply all start from this lookup.
     */
    public fun getNodeState(): LayoutNodeSubcompositionsState.NodeState? {
        val layoutNodeSubcompositionsState = this.url as LayoutNodeSubcompositionsState
        val layoutNode = layoutNodeSubcompositionsState.precomposeMap.get(this.headers) as LayoutNode?
        return if (layoutNode != null)
            layoutNodeSubcompositionsState.nodeToNodeState.get(layoutNode) as LayoutNodeSubcompositionsState.NodeState?
        else
            null
    }

    /**
     * Fetches the AutofillManager from the Context in url on first use and caches it in headers.
     * When the system service is unavailable, the message goes to m$1 and null is returned.
     * Nothing is cached in that case, so the lookup repeats on the next call.
     */
    public fun getPlatformAndroidManager(): AutofillManager? {
        val manager = this.headers as AutofillManager?
        if (manager == null) {
            val systemService: AutofillManager? =
                (this.url as Context).getSystemService(AutofillManager::class.java)
            if (systemService != null) {
                this.headers = systemService
                return systemService
            }
            `Buffer$$ExternalSyntheticBUOutline0`.`m$1`("Could not locate AutofillManager from context")
            return null
        }
        return manager
    }

    /**
     * Scans keyToProviders under the registry lock for an entry whose key equals key, where a null
     * key matches a null key. It returns that entry's provider. A matching entry with a null
     * provider does not stop the scan. Null comes back once the entries run out.
     */
    public fun getSavedStateProvider(key: String?): SavedStateRegistry.SavedStateProvider? {
        val savedStateRegistryImpl = this.url as SavedStateRegistryImpl
        synchronized(savedStateRegistryImpl.lock) {
            val entryIterator = savedStateRegistryImpl.keyToProviders.entries.iterator()
            var result: SavedStateRegistry.SavedStateProvider?
            do {
                result = null
                if (!entryIterator.hasNext()) return result
                val entry = entryIterator.next()
                val entryKey = entry.key as String?
                val value = entry.value as SavedStateRegistry.SavedStateProvider?
                if (entryKey == key) {
                    result = value
                }
            } while (result == null)
            return result
        }
    }

    /**
     * Delegates to the outer context in url; nothing here changes the answer.
     */
    override fun getSourceInformationEnabled(): Boolean {
        return (this.url as OperationErrorContext).getSourceInformationEnabled()
    }

    /**
     * Reports true whenever nothing is paused, meaning there is no node state or no paused
     * composition. Otherwise it asks the paused composition.
     */
    override fun isComplete(): Boolean {
        val nodeState = getNodeState()
        val pausedComposition: PausedCompositionImpl? = nodeState?.pausedComposition
        return if (pausedComposition != null)
            pausedComposition.isComplete()
        else
            true
    }

    /**
     * Accepts a level only when debug is on and the level's ordinal is at or above the diagnostic
     * level's. Example: with the diagnostic level at ordinal 2, levels with ordinal 2 or more pass
     * and lower ones are dropped. A null level is always rejected, even in debug.
     */
    override fun isEnabled(logLevel: SentryLevel?): Boolean {
        val sentryOptions = this.url as SentryOptions
        val diagnosticLevel: SentryLevel = sentryOptions.getDiagnosticLevel()
        return if (logLevel == null)
            false
        else
            sentryOptions.isDebug && logLevel.ordinal >= diagnosticLevel.ordinal
    }

    /**
     * Collects every sentry-debug-meta.properties resource visible to the ClassLoader in headers,
     * one Properties per URL, and logs through the ILogger in url. A file that fails to parse with
     * a RuntimeException is logged and skipped. An IOException from getResources, or from opening
     * or reading a stream, ends the whole scan, but files already loaded are kept. Null, not an
     * empty list, signals that nothing loaded.
     */
    override fun loadDebugMeta(): List<Properties?>? {
        val iLogger: ILogger = this.url as ILogger
        val debugIdProperties: MutableList<Properties?> = ArrayList<Properties?>()
        try {
            val resources: Enumeration<URL> = (this.headers as ClassLoader)
                .getResources("sentry-debug-meta.properties")
            while (resources.hasMoreElements()) {
                val next: URL = resources.nextElement()
                try {
                    // use closes the stream whether or not load succeeds.
                    next.openStream().use { stream ->
                        val props = Properties()
                        props.load(stream)
                        debugIdProperties.add(props)
                        iLogger.log(
                            SentryLevel.INFO, "Debug Meta Data Properties loaded from %s", next
                        )
                    }
                } catch (exception: RuntimeException) {
                    iLogger.log(
                        SentryLevel.ERROR, exception, "%s file is malformed.", next
                    )
                }
            }
        } catch (exception: IOException) {
            iLogger.log(
                SentryLevel.ERROR, exception,
                "Failed to load %s", "sentry-debug-meta.properties"
            )
        }
        if (debugIdProperties.isEmpty()) {
            iLogger.log(
                SentryLevel.INFO, "No %s file was found.", "sentry-debug-meta.properties"
            )
            return null
        }
        return debugIdProperties
    }

    /**
     * Forwards to the delegate logger in headers only when isEnabled accepts the level, which
     * reads the SentryOptions in url. A null delegate silently drops the message.
     */
    override fun log(level: SentryLevel?, message: String?, vararg args: Any?) {
        (this.headers as ILogger?)?.let {
            if (this.isEnabled(level)) it.log(level, message, *args)
        }
    }

    /**
     * Advances through the boundaries reported by the Signal in headers until one follows a
     * non-whitespace character of the text in url. This keeps a word end from landing just after
     * spaces. Example: for "ab  cd" with boundaries 2, 4 and 6, starting from offset 2 skips 4
     * because index 3 is a space, and returns 6. Returns -1 when the boundaries run out.
     */
    override fun nextEndBoundary(offset: Int): Int {
        var boundary: Int = offset
        while (true) {
            boundary = (this.headers as Signal).nextBoundary(boundary)
            if (boundary != -1) {
                if (!Character.isWhitespace((this.url as CharSequence).get(index = boundary - 1))) {
                    break
                }
            } else {
                return -1
            }
        }
        return boundary
    }

    /**
     * Returns the first boundary after offset where a non-whitespace character starts. A boundary
     * equal to the text length has no character there, so it ends the search with -1, the same as
     * running out of boundaries.
     */
    override fun nextStartBoundary(offset: Int): Int {
        val text: CharSequence = this.url as CharSequence
        var boundary: Int = offset
        while (true) {
            boundary = (this.headers as Signal).nextBoundary(boundary)
            if (boundary != -1 && boundary != text.length) {
                if (!Character.isWhitespace(text.get(index = boundary))) {
                    break
                }
            } else {
                return -1
            }
        }
        return boundary
    }

    /**
     * Below API 27 the call is dropped entirely. On 27 and above, a missing AutofillManager makes
     * the !! throw NullPointerException.
     */
    public fun notifyViewVisibilityChanged(view: View, virtualId: Int, isVisible: Boolean) {
        if (Build.VERSION.SDK_INT >= 27) {
            getPlatformAndroidManager()!!.notifyViewVisibilityChanged(view, virtualId, isVisible)
        }
    }

    /**
     * Completes the deferred in headers with the close text, for example code 1000 and reason
     * "bye" give "closed: 1000 bye". Only then does it close the channel in url, with no cause.
     */
    public fun onClosed(webSocket: RealWebSocket, code: Int, reason: String) {
        (this.headers as CompletableDeferredImpl<*>).`makeCompleting$kotlinx_coroutines_core`("closed: $code $reason")
        (this.url as BufferedChannel<*>).close(null)
    }

    /**
     * On task completion, removes the TaskCompletionSource in url as a key from the map in the
     * SentryEnvelope's items. The completed task itself is not inspected.
     */
    override fun onComplete(task: zzw) {
        @Suppress("UNCHECKED_CAST")
        ((this.headers as SentryEnvelope).items as MutableMap<Any?, Any?>).remove(this.url as TaskCompletionSource<*>)
    }

    /**
     * Walks backwards until the character just before a boundary is non-whitespace. Boundary 0 has
     * no preceding character, so it yields -1 just as exhaustion does.
     */
    override fun previousEndBoundary(offset: Int): Int {
        var boundary: Int = offset
        while (true) {
            boundary = (this.headers as Signal).prevBoundary(boundary)
            if (boundary != -1 && boundary != 0) {
                if (!Character.isWhitespace((this.url as CharSequence).get(index = boundary - 1))) {
                    break
                }
            } else {
                return -1
            }
        }
        return boundary
    }

    /**
     * Walks backwards to a boundary whose own character is non-whitespace, returning -1 when the
     * Signal reports no earlier boundary.
     */
    override fun previousStartBoundary(offset: Int): Int {
        var boundary: Int = offset
        while (true) {
            boundary = (this.headers as Signal).prevBoundary(boundary)
            if (boundary == -1) {
                return -1
            }
            if (!Character.isWhitespace((this.url as CharSequence).get(index = boundary))) {
                break
            }
        }
        return boundary
    }

    /**
     * Registers under the registry lock. A second registration for the same key fails through
     * require with IllegalArgumentException and leaves the first provider in place.
     */
    public fun registerSavedStateProvider(key: String?, provider: SavedStateRegistry.SavedStateProvider) {
        val savedStateRegistryImpl = this.url as SavedStateRegistryImpl
        synchronized(savedStateRegistryImpl.lock) {
            require(!savedStateRegistryImpl.keyToProviders.containsKey(key)) {
                "SavedStateProvider with the given key is already registered"
            }
            savedStateRegistryImpl.keyToProviders.put(key, provider)
        }
    }

    /**
     * Returns true when nothing is paused or the paused composition is already complete. Otherwise
     * it returns what resume reports for this step.
     */
    override fun resume(shouldKeepRecomposing: `TextLinkScope$$ExternalSyntheticLambda9`): Boolean {
        val nodeState = getNodeState()
        val pausedComposition: PausedCompositionImpl? = nodeState?.pausedComposition
        if (pausedComposition != null && !pausedComposition.isComplete()) {
            // Resume without recording snapshot reads.
            val currentThreadSnapshot: Snapshot? = SnapshotId_jvmKt.getCurrentThreadSnapshot()
            val readObserver = currentThreadSnapshot?.readObserver
            val snapshot: Snapshot? = SnapshotId_jvmKt.makeCurrentNonObservable(currentThreadSnapshot)
            try {
                return pausedComposition.resume(shouldKeepRecomposing)
            } finally {
                // Runs even when resume throws, so the thread's previous snapshot and read
                // observer are always put back.
                SnapshotId_jvmKt.restoreNonObservable(currentThreadSnapshot, snapshot, readObserver)
            }
        }
        return true
    }

    /**
     * Requires that saving state is still allowed; otherwise the message goes to m$1 and nothing
     * changes. It creates the Recreator provider in headers on first use, then adds OnRecreation's
     * class name to that provider's classes.
     */
    public fun runOnNextRecreation() {
        val savedStateRegistryImpl = this.url as SavedStateRegistryImpl
        if (!savedStateRegistryImpl.isAllowingSavingState) {
            `Buffer$$ExternalSyntheticBUOutline0`.`m$1`("Can not perform this action after onSaveInstanceState")
            return
        }
        val provider: Recreator.SavedStateProvider? = this.headers as Recreator.SavedStateProvider?
        this.headers = if (provider == null)
            Recreator.SavedStateProvider(this)
        else
            provider
        try {
            // Only checks that a no-argument constructor exists; no instance is created here. A
            // missing one surfaces as IllegalArgumentException.
            LegacySavedStateHandleController.OnRecreation::class.java.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw IllegalArgumentException(
                "Class ${LegacySavedStateHandleController.OnRecreation::class.java.simpleName} must have default constructor in order to be automatically recreated",
                e
            )
        }
        // headers was filled just above, so the provider is non-null whenever this point is
        // reached.
        val provider2: Recreator.SavedStateProvider? = this.headers as Recreator.SavedStateProvider?
        provider2?.classes?.add(LegacySavedStateHandleController.OnRecreation::class.java.getName())
    }

    /**
     * Launches the toolbar only if the node in url is attached, has no active textToolbarJob, and
     * finds a provider in the composition local. The new job is stored in textToolbarJob, so calls
     * made while it runs return early. UNDISPATCHED starts it on the calling thread until its
     * first suspension.
     */
    public fun show() {
        // headers still being Uninitialized means the requester has not been set up, so the call
        // is refused before touching the node.
        if (this.headers == ToolbarHandlerState.Uninitialized) {
            InlineClassHelperKt.throwIllegalStateException("ToolbarRequester is not initialized.")
        }
        (this.url as TextContextMenuToolbarHandlerNode?)?.let { node ->
            if (!node.isAttached) return
            val job: JobSupport? = node.textToolbarJob
            if (job != null && job.isActive) {
                return
            }
            (HitTestResultKt.currentValueOf(node, TextContextMenuProviderKt.LocalTextContextMenuToolbarProvider)
                    as TextContextMenuProvider?)?.let {
                node.textToolbarJob = JobKt.`launch$default`(
                    node.coroutineScope, null,
                    CoroutineStart.UNDISPATCHED, `DataStoreImpl$data$1`(node, it, null), 1
                )
            }
        }
    }

    /**
     * Only instances built from WindowInsetsAnimation.Bounds print their lower and upper insets.
     * Every other role falls back to the default object string.
     */
    override fun toString(): String {
        return when (this.classId) {
            16 -> "Bounds{lower=${this.url as Insets} upper=${this.headers as Insets}}"
            else -> super.toString()
        }
    }

    /**
     * Same level filtering as the vararg overload, for a message paired with a throwable.
     */
    override fun log(level: SentryLevel?, message: String?, throwable: Throwable?) {
        (this.headers as ILogger?)?.let {
            if (this.isEnabled(level)) it.log(level, message, throwable)
        }
    }

    /**
     * Same level filtering, for a throwable followed by a formatted message and its arguments.
     */
    override fun log(
        loggingLevel: SentryLevel?, throwable: Throwable?,
        message: String?, vararg args: Any?
    ) {
        (this.headers as ILogger?)?.let {
            if (this.isEnabled(loggingLevel)) it.log(loggingLevel, throwable, message, *args)
        }
    }

    /**
     * Generic role constructor: the caller picks classId and fills both slots directly.
     */
    public constructor(classId: Int, url: Any?, headers: Any?) {
        this.classId = classId
        this.url = url
        this.headers = headers
    }

    /**
     * Like the three-argument form but takes headers before url.
     */
    public constructor(classId: Int, headers: Any?, url: Any?, flag: Boolean) {
        this.classId = classId
        this.headers = headers
        this.url = url
    }

    /**
     * Leaves url and headers null, for roles that fill them later.
     */
    public constructor(classId: Int, flag: Boolean) {
        this.classId = classId
    }

    /**
     * Turns url into a java.net.URL and keeps the headers map as given. A null url is rejected by
     * requireNonNull. A string URI.create cannot parse, or a relative URI, throws
     * IllegalArgumentException directly. An unknown scheme gives MalformedURLException, which is
     * rewrapped.
     */
    public constructor(url: String?, headers: HashMap<*, *>?) {
        this.classId = 0
        Objects.requireNonNull(url, "url is required")
        try {
            this.url = URI.create(url!!).toURL()
        } catch (e: MalformedURLException) {
            throw IllegalArgumentException("Failed to compose the Sentry's server URL.", e)
        }
        this.headers = headers
    }

    public constructor(classId: Int, url: Any?) {
        this.classId = classId
        this.url = url
    }

    /**
     * Pairs the logger in url with a class loader in headers, chosen by
     * Objects.classLoaderOrDefault from this type's own loader. This is the layout loadDebugMeta
     * casts to.
     */
    public constructor(url: ILogger?) {
        this.classId = 1
        val classLoader: ClassLoader? = RequestDetails::class.java.classLoader
        this.url = url
        this.headers = Objects.classLoaderOrDefault(classLoader)
    }

    /**
     * Pairs the FragmentManagerImpl in headers with a new empty list in url, the layout every
     * dispatch method expects.
     */
    public constructor(headers: FragmentManagerImpl?) {
        this.classId = 17
        this.url = CopyOnWriteArrayList<Any?>()
        this.headers = headers
    }

    /**
     * Copies two paired lists into parallel arrays sized by intValues. floatValues must be at
     * least as long, and the elements must unbox to Int and Float. Example: [10, 20] and [0.0f,
     * 1.0f] become intArrayOf(10, 20) and floatArrayOf(0f, 1f).
     */
    public constructor(intValues: ArrayList<*>, floatValues: ArrayList<*>) {
        this.classId = 15
        val size = intValues.size
        this.url = IntArray(size)
        this.headers = FloatArray(size)
        for (i in 0 until size) {
            (this.url as IntArray)[i] = intValues[i] as Int
            (this.headers as FloatArray)[i] = floatValues[i] as Float
        }
    }

    /**
     * Converts the platform bounds into compat Insets so toString can print them.
     */
    public constructor(bounds: WindowInsetsAnimation.Bounds) {
        this.classId = 16
        this.url = Insets.toCompatInsets(bounds.lowerBound)
        this.headers = Insets.toCompatInsets(bounds.upperBound)
    }

    /**
     * Pairs first with 0.0f and second with 1.0f in the same parallel-array layout as the list
     * constructor.
     */
    public constructor(first: Int, second: Int) {
        this.classId = 15
        this.url = intArrayOf(first, second)
        this.headers = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Pairs the three values with 0.0f, 0.5f and 1.0f respectively.
     */
    public constructor(first: Int, second: Int, third: Int) {
        this.classId = 15
        this.url = intArrayOf(first, second, third)
        this.headers = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /**
     * url starts null, so the first getBytes call runs this Callable.
     */
    public constructor(headers: Callable<*>?) {
        this.classId = 27
        this.headers = headers
    }

    /**
     * Applies any paused precomposition found for the key, passing false. It returns a handle for
     * the key in headers whether or not node state was found.
     */
    override fun apply(): SubcomposeLayoutState.PrecomposedSlotHandle {
        val layoutNodeSubcompositionsState = this.url as LayoutNodeSubcompositionsState
        val nodeState = getNodeState()
        if (nodeState != null) {
            layoutNodeSubcompositionsState.applyPausedPrecomposition(nodeState, false)
        }
        return layoutNodeSubcompositionsState.createPrecomposedSlotHandle(this.headers)
    }

    /**
     * Its meaning depends on the role, for example a URL, a TextFieldValue, a registry, a logger,
     * text or cached bytes. Methods cast it without checking.
     */
    @JvmField
    public var url:                 Any? = null
    /**
     * The partner slot to url, read the same way. Some methods lazily replace it, such as the
     * AutofillManager and the Recreator provider.
     */
    @JvmField
    public var headers:             Any? = null

    // Selects the role of this instance; url and headers are interpreted accordingly.
    @JvmField
    public val classId: Int
}
