/*
 * Packs many different zero-argument actions into one Function0 type, where classId picks the
 * action and first, second and third hold up to three captured values. Each constructor only fills
 * those four fields, and invoke then switches on classId and casts the captured values back to the
 * types that branch expects. A branch's casts must match the order in which its constructor stored
 * the values, or the call fails at run time with a ClassCastException. Most branches write into
 * captured MutableState, view-model or layout-node objects and return Unit, while a few build and
 * return a result.
 */
package androidx.compose.runtime

import android.content.Context
import androidx.appcompat.view.menu.`StandardMenuPopup$2`
import androidx.collection.MutableScatterMap
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.ContentInViewNode.Request
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.layout.LazyLayoutNearestRangeState
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.composer.gapbuffer.GapAnchor
import androidx.compose.runtime.composer.gapbuffer.SlotReader
import androidx.compose.runtime.composer.gapbuffer.SlotWriter
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.runtime.composer.gapbuffer.changelist.OperationErrorContext
import androidx.compose.runtime.internal.AtomicInt
import androidx.compose.runtime.internal.AwaiterQueue
import androidx.compose.runtime.tooling.ComposeStackTrace
import androidx.compose.runtime.tooling.ComposeStackTraceFrame
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.layout.VerticalRuler
import androidx.compose.ui.node.LookaheadCapablePlaceable
import androidx.compose.ui.node.LookaheadCapablePlaceable.ResettableRulerScope
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.DelegatingSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.IntSize
import androidx.credentials.CredentialProviderFactory
import androidx.lifecycle.ViewModelKt
import androidx.tracing.Trace
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.api.DeviceInfo
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.main.AuthTransitionKind
import io.nautilus.android.ui.main.CfgEditSpec
import io.nautilus.android.ui.main.CfgFieldKind
import io.nautilus.android.ui.main.DevMode
import io.nautilus.android.ui.main.`LogsScreenKt$$ExternalSyntheticLambda10`
import io.nautilus.android.ui.main.NautilusAppKt
import io.nautilus.android.ui.main.TapResult
import io.nautilus.android.ui.main.TapState
import io.nautilus.android.ui.main.UpdateDownloadPhase
import io.nautilus.android.update.UpdateUiState.Downloading
import io.nautilus.android.viewmodel.AccountViewModel
import io.nautilus.android.viewmodel.`AccountViewModel$kick$1`
import io.nautilus.android.viewmodel.AuthUiState
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.`AuthViewModel$login$3`
import io.nautilus.android.viewmodel.`AuthViewModel$loginWithApple$3`
import io.nautilus.android.viewmodel.LogViewModel
import io.nautilus.android.viewmodel.NodesViewModel
import io.nautilus.android.viewmodel.`RoutingViewModel$2`
import io.nautilus.android.viewmodel.SubscriptionPlanViewModel
import io.nautilus.android.viewmodel.TagGroupCount
import io.nautilus.android.viewmodel.UpdateViewModel
import io.sentry.android.core.`ActivityLifecycleIntegration$$ExternalSyntheticLambda2`
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger
import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import kotlin.collections.CollectionsKt
import kotlin.collections.CollectionsKt__IterablesKt
import kotlin.io.FilesKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import kotlin.math.MathKt
import kotlin.text.StringsKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobKt
import okhttp3.Address
import okhttp3.CertificatePinner
import okhttp3.Handshake
import okhttp3.internal.http.StatusLine
import org.xflash.android.R

class GapComposerLambda : Function0<Any?> {
    /**
     * Selects the branch run by invoke; values 0 through 22 each have their own branch, and every
     * other value falls to the certificate-chain branch at the end.
     */
    val classId: Int
    /**
     * Captured values that invoke reads back with casts; their types depend on classId, so the
     * same slot holds a GapComposer in one case and a Context in another.
     */
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(phase: UpdateDownloadPhase, onReadyToInstall: Function0<Unit>, flag: Boolean, onOtherPhase: Function0<Unit>, handler: Function1<*, *>, label: String) {
        classId = 21
        first = phase
        second = onReadyToInstall
        third = onOtherPhase
    }

    /**
     * Builds the case-0 action, storing the composer, the change list to record into and the slot
     * reader to read from.
     */
    constructor(composer: GapComposer, list: ChangeList, reader: SlotReader, reference: MovableContentStateReference) {
        classId = 0
        first = composer
        second = list
        third = reader
    }

    /**
     * General form for the other tags: the three captured values are stored in order, and classId
     * alone decides how invoke interprets them.
     */
    constructor(captured0: Any?, captured1: Any?, captured2: Any?, classId: Int) {
        this.classId = classId
        first = captured0
        second = captured1
        third = captured2
    }

    /**
     * Dispatches on classId and returns the branch's result, which is either Unit for side-effect
     * actions or a computed object such as an item provider, a rectangle, a stack trace or a
     * certificate list.
     */
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val composer = first as GapComposer
                val changes = second as ChangeList
                val reader = third as SlotReader
                // Swaps in the captured change list, reader, node-count overrides and provider
                // updates, then puts every saved value back in nested finally blocks, so the
                // composer ends as it started whether the body returns or throws.
                val changeListWriter = composer.changeListWriter
                val changeList = changeListWriter.changeList
                try {
                    changeListWriter.changeList = changes
                    val previousReader = composer.reader
                    val nodeCountOverrides = composer.nodeCountOverrides
                    val providerUpdates = composer.providerUpdates
                    // With the overrides and provider updates cleared, the inner block sees none
                    // of the outer composition's values.
                    composer.nodeCountOverrides = null
                    composer.providerUpdates = null
                    try {
                        composer.reader = reader
                        val implicitRootStart = changeListWriter.implicitRootStart
                        try {
                            // implicitRootStart is turned off only inside this block, and the
                            // saved value is restored on the way out.
                            changeListWriter.implicitRootStart = false
                            throw NullPointerException()
                        } finally {
                            changeListWriter.implicitRootStart = implicitRootStart
                        }
                    } finally {
                        composer.reader = previousReader
                        composer.nodeCountOverrides = nodeCountOverrides
                        composer.providerUpdates = providerUpdates
                    }
                } finally {
                    changeListWriter.changeList = changeList
                }
            }
            1 -> {
                val node = first as ContentInViewNode
                val state = second as UpdatableAnimationState
                val spec = third as BringIntoViewSpec
                // Pops requests off the end of the vector while the newest one's bounds are null
                // or already fully visible, resuming each popped continuation with success; the
                // loop stops at the first request not yet visible or when the vector is empty.
                val bringIntoViewRequests = node.bringIntoViewRequests
                while (true) {
                    val delegate = bringIntoViewRequests.delegate as MutableVector<Request>
                    var size = delegate.size
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        `ActivityLifecycleIntegration$$ExternalSyntheticLambda2`.m("MutableVector is empty.")
                        return null
                    }
                    size--
                    val rect = (delegate.content[size] as Request).currentBounds.invoke()
                    if (rect != null && !ContentInViewNode.`isMaxVisible__EQwtKw$default`(node, rect, 0L, 0L, 3)) {
                        break
                    }
                    val requests = bringIntoViewRequests.delegate as MutableVector<Request>
                    requests.removeAt(requests.size - 1).continuation.resumeWith(Result.success(Unit))
                }
                // When a focused child is being tracked and its rectangle is now fully visible,
                // tracking stops, so later passes no longer count it.
                if (node.trackingFocusedChild) {
                    val rect = node.getFocusedRect.invoke()
                    if (rect != null) {
                        if (ContentInViewNode.`isMaxVisible__EQwtKw$default`(node, rect, 0L, 0L, 3)) {
                            node.trackingFocusedChild = false
                        }
                    }
                }
                // The scroll delta that the node computes for the spec and the requests still
                // pending is written into the animation state's value.
                state.value = ContentInViewNode.`_access$calculateScrollDelta_I_oMVgE`(node, spec, 0L)
                return Unit
            }
            2 -> {
                val state = first as DerivedSnapshotState
                val listState = second as LazyListState
                val itemScope = third as LazyItemScopeImpl
                // Builds a fresh item provider from the current interval content; the list state's
                // nearest-range value is paired with that content to form the map passed as
                // keyIndexMap.
                val value = state.value as LazyListIntervalContent
                val keyIndexMap = StatusLine((listState.scrollPosition.nearestRangeState as LazyLayoutNearestRangeState).value, value)
                return LazyListItemProviderImpl(listState, value, itemScope, keyIndexMap)
            }
            3 -> {
                val node = first as BringIntoViewResponderNode
                // Computes the child's rectangle in local terms; a null result means there is
                // nothing to bring into view, and null is returned.
                val rect = BringIntoViewResponderNode.`bringIntoView$localRect`(node, second as NodeCoordinator, third as `Recomposer$$ExternalSyntheticLambda6`)
                var translated: Any? = null
                if (rect != null) {
                    val responder = node.responder
                    // A viewport size of -1 means the parents are not placed yet, so the call
                    // fails instead of computing an offset.
                    if (IntSize.equals_impl0(responder.viewportSize, -1L)) {
                        InlineClassHelperKt.throwIllegalStateException("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // The returned rectangle is the local one translated by the responder's
                    // relocation offset for the current viewport, after that packed offset is
                    // combined with a constant by xor.
                    translated = rect.translate_k_4lQ0M(responder.relocationOffset_fbGrOKE(rect, responder.`getViewportSizeOrZero_YbymL2g$foundation`(), 0L) xor -0x7fff_ffff_8000_0000L)
                }
                return translated
            }
            4 -> {
                val anchor = first as GapAnchor?
                val writer = second as SlotWriter
                val context = third as OperationErrorContext
                // With an anchor, the writer first moves to the anchored group by the difference
                // of the two indexes; for example, an anchor at group 12 with the writer on group
                // 5 advances it by 7.
                if (anchor != null) {
                    writer.advanceBy(writer.anchorIndex(anchor) - writer.currentGroup)
                }
                // The writer's trace comes first, and its last frame's group offset is handed to
                // the error context so that the context trace starts from that position.
                val writerTrace = Trace.buildTrace(writer, null, writer.currentGroup, null)
                val frame = CollectionsKt.lastOrNull(writerTrace) as ComposeStackTraceFrame?
                val groupOffset: Int? = frame?.groupOffset
                var contextTrace = context.buildStackTrace(groupOffset)
                // When an offset exists, the first context frame is replaced by one that keeps its
                // group key but carries that offset, so the two traces meet at the same group;
                // writer frames precede context frames in the result.
                if (groupOffset != null && contextTrace.isNotEmpty()) {
                    val firstFrame = CollectionsKt.first(contextTrace) as ComposeStackTraceFrame
                    val rest = CollectionsKt.drop(contextTrace)
                    val groupKey = firstFrame.groupKey
                    contextTrace = CollectionsKt.plus(
                        listOf(ComposeStackTraceFrame(groupKey, null, groupOffset)),
                        rest
                    )
                }
                return ComposeStackTrace(CollectionsKt.plus(writerTrace, contextTrace), context.sourceInformationEnabled)
            }
            5 -> {
                val awaiter = first as AwaiterQueue.Awaiter
                val builder = second as okhttp3.Request.Builder
                val ref = third as Ref.IntRef
                // Cancels the waiter, then decrements the shared counter in a compare-and-set loop
                // only when the four-bit field starting at bit 27 equals ref's value; otherwise
                // the same value is written back, and the loop retries if another thread changed
                // the counter in between.
                awaiter.cancel()
                val headers: AtomicInteger = builder.headers as AtomicInt
                val expected = ref.element
                var current: Int
                do {
                    current = headers.get()
                } while (!headers.compareAndSet(current, if ((current ushr 27 and 0x0f) == expected) current - 1 else current))
                return Unit
            }
            6 -> {
                val function = first as Function2<Any?, Any?, Any?>
                val ref = second as Ref.ObjectRef<*>
                val ruler = third as VerticalRuler
                val element = ref.element as LookaheadCapablePlaceable
                // Creates the placeable's ruler-scope map and this ruler's scope on first use, so
                // each ruler reuses a single scope across calls.
                var map = element._rulerScopes
                if (map == null) {
                    map = MutableScatterMap()
                    element._rulerScopes = map
                }
                var rulerScope = map.get(ruler)
                if (rulerScope == null) {
                    rulerScope = ResettableRulerScope(element)
                    map.set(ruler, rulerScope)
                }
                val scope = rulerScope as ResettableRulerScope
                // coordinatesAccessed is reset before running the block, so afterwards it reflects
                // only this invocation.
                scope.coordinatesAccessed = false
                function.invoke(scope, ruler)
                return Unit
            }
            7 -> {
                val function = first as Function1<Any?, Any?>
                val coordinator = second as NodeCoordinator
                val ref = third as Ref.BooleanRef
                // rect starts as Rect.Zero and stays so unless the new outline has bounds;
                // whatever it ends as is stored as the last outline bounds.
                var rect: Rect? = Rect.Zero
                val graphicsLayerScope: ReusableGraphicsLayerScope = NodeCoordinator.graphicsLayerScope
                // Runs the layer block against the shared graphics-layer scope, then compares the
                // resulting shape, clip and outline bounds with the values cached on the
                // coordinator.
                function.invoke(graphicsLayerScope)
                val shapeUnchanged = coordinator.lastShape == graphicsLayerScope.shape
                var clipChanged = 0
                if (coordinator.lastClip != graphicsLayerScope.clip) {
                    clipChanged = 1
                }
                val newOutline = graphicsLayerScope.shape.createOutline_Pq9zytI(graphicsLayerScope.size, graphicsLayerScope.layoutDirection, graphicsLayerScope.graphicsDensity)
                graphicsLayerScope.outline = newOutline
                val boundsUnchanged = coordinator.graphicsOutlineBoundsCache == newOutline.bounds
                // The boolean ref reports only whether the outline bounds changed, regardless of
                // shape or clip changes.
                ref.element = !boundsUnchanged
                // The cached shape, clip and bounds are refreshed only when at least one of them
                // differs from the new values.
                if (!shapeUnchanged || clipChanged != 0 || !boundsUnchanged) {
                    coordinator.lastShape = graphicsLayerScope.shape
                    coordinator.lastClip = graphicsLayerScope.clip
                    val outline = graphicsLayerScope.outline
                    val bounds: Rect? = outline?.bounds ?: rect
                    coordinator.graphicsOutlineBoundsCache = bounds
                    val currentOutline = graphicsLayerScope.outline
                    if (currentOutline != null) {
                        val outlineBounds = currentOutline.bounds
                        if (outlineBounds != null) {
                            // Outline bounds are converted to an integer rectangle with
                            // roundToIntRect and then turned back into a Rect before being stored.
                            val intRect = MathKt.roundToIntRect(outlineBounds)
                            rect = Rect(intRect.left, intRect.top, intRect.right, intRect.bottom)
                        }
                    }
                    coordinator.lastOutlineBounds = rect
                    // Semantics are invalidated only if the block has already run before, and then
                    // only when the clip changed or the clip is on and the shape changed; the
                    // first run only records state.
                    if (coordinator.wasLayerBlockInvoked && (clipChanged != 0 || coordinator.lastClip && !shapeUnchanged)) {
                        coordinator.layoutNode.`invalidateSemantics$ui`()
                    }
                }
                // Marks the block as invoked, which allows the next call to invalidate semantics.
                coordinator.wasLayerBlockInvoked = true
                return Unit
            }
            8 -> {
                val view = first as AbstractComposeView
                val listener = second as `StandardMenuPopup$2`
                val lambda = third as `Arrangement$$ExternalSyntheticLambda0`
                // Removes both the attach-state listener and the pooling-container listener, so
                // neither stays registered on the view.
                view.removeOnAttachStateChangeListener(listener)
                MathKt.getPoolingContainerListenerHolder(view).listeners.remove(lambda)
                return Unit
            }
            9 -> {
                val model = first as AccountViewModel
                val targetId = second as String
                (third as MutableState<Any?>).value = null
                JobKt.`launch$default`(ViewModelKt.getViewModelScope(model), null, null, `AccountViewModel$kick$1`(model, targetId, null, 1), 3)
                return Unit
            }
            10 -> {
                val model = first as AccountViewModel
                val info = second as DeviceInfo
                (third as MutableState<Any?>).value = null
                // Works like the previous branch, but kicks by the device's uuid and passes 0 as
                // the last argument.
                val deviceUuid = info.deviceUuid
                JobKt.`launch$default`(ViewModelKt.getViewModelScope(model), null, null, `AccountViewModel$kick$1`(model, deviceUuid, null, 0), 3)
                return Unit
            }
            11 -> {
                val context = first as Context
                val model = second as AuthViewModel
                val function = third as Function0<*>
                val factory = CredentialProviderFactory(context, 3)
                val lambda = `AbstractMap$$ExternalSyntheticLambda0`(20, factory)
                val stateFlow = model._state
                // Does nothing while a login or a Google login is already loading; otherwise it
                // starts a fresh sign-in poll.
                if (!(stateFlow.value as AuthUiState).loading && !(stateFlow.value as AuthUiState).googleLoading) {
                    // A previous login fault flagged for re-resolution clears the resolved panel
                    // endpoints, and the flag is reset so this happens once per fault.
                    if (model.lastLoginFaultWarrantsReresolve) {
                        model.lastLoginFaultWarrantsReresolve = false
                        PanelEndpoints.resolved = null
                    }
                    val applePollJob = model.applePollJob
                    // Any earlier poll job is cancelled before a new one starts, and the current
                    // auth flow generation is read and passed to the new job.
                    applePollJob?.cancel(null)
                    val authFlowGeneration = model.authFlowGeneration
                    // Encoding 24 random bytes from SecureRandom as URL-safe Base64 without
                    // padding gives a 32-character token.
                    val bytes = ByteArray(24)
                    SecureRandom().nextBytes(bytes)
                    val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
                    var value: Any?
                    do {
                        value = stateFlow.value
                    } while (!stateFlow.compareAndSet(value, AuthUiState.`copy$default`(value as AuthUiState, false, true, true, false, 0, null, 0, 1019)))
                    // The job is kept in applePollJob so that the next call can cancel it.
                    model.applePollJob = JobKt.`launch$default`(
                        ViewModelKt.getViewModelScope(model),
                        null, null,
                        `AuthViewModel$loginWithApple$3`(model, token, authFlowGeneration, lambda, function, null),
                        3
                    )
                }
                return Unit
            }
            12 -> {
                val function = first as Function1<String, Unit>
                val text = second as String
                val state = third as MutableState<Boolean>
                // Passes the text to the callback, then sets the captured flag to false.
                function.invoke(text)
                state.value = false
                return Unit
            }
            13 -> {
                val spec = first as CfgEditSpec
                val function = second as Function1<String, Unit>
                val state = third as MutableState<String>
                val result: String
                // For LIST fields, each line is trimmed and empty lines are dropped before the
                // rest are rejoined with newlines, so lines " a ", "" and " b" become "a" and "b";
                // other field kinds are only trimmed as a whole.
                if (spec.kind == CfgFieldKind.LIST) {
                    val lines = StringsKt.`split$default`(state.value, arrayOf("\n"), 6)
                    val trimmed = ArrayList<String>(CollectionsKt.collectionSizeOrDefault(lines, 10))
                    for (line in lines) {
                        trimmed.add(StringsKt.trim(line).toString())
                    }
                    val nonEmpty = ArrayList<String>()
                    for (item in trimmed) {
                        if (item.length > 0) {
                            nonEmpty.add(item)
                        }
                    }
                    result = CollectionsKt.`joinToString$default`(nonEmpty, "\n", null, null, null, 62)
                } else {
                    result = StringsKt.trim(state.value).toString()
                }
                function.invoke(result)
                return Unit
            }
            14 -> {
                val context = first as Context
                // Stores a ConfirmSpec in the captured state, built from the clear-logs title,
                // message and button strings, the cancel text and a callback bound to the log view
                // model.
                val model = second as LogViewModel
                (third as MutableState<ConfirmSpec?>).value =
                    ConfirmSpec(
                        Objects.requireNonNull(context.getString(R.string.logs_clear_title)),
                        Objects.requireNonNull(context.getString(R.string.logs_clear_message)),
                        Objects.requireNonNull(context.getString(R.string.logs_clear)),
                        Objects.requireNonNull(context.getString(R.string.common_cancel)),
                        `LogsScreenKt$$ExternalSyntheticLambda10`(model, 1),
                        true
                    )
                return Unit
            }
            15 -> {
                val context = first as Context
                val scope = second as CoroutineScope
                val state = third as SnackbarHostState
                val unlockedState = DevMode._unlocked
                val currentTimeMillis = System.currentTimeMillis()
                val unlocked = DevMode._unlocked
                val result: TapResult
                // Once developer mode is unlocked, taps change nothing and report a count of 0.
                if (unlocked.value as Boolean) {
                    result = TapResult(0, false)
                } else {
                    val taps = DevMode.taps
                    val count = taps.count
                    val nextTaps: TapState
                    // A tap within 1500 ms of the previous one extends the streak, and any later
                    // tap restarts the count at 1; taps at 0, 1000 and 3000 ms give counts 1, 2
                    // and then 1.
                    if (count != 0 && currentTimeMillis - taps.lastMs <= 1500L) {
                        nextTaps = TapState(count + 1, currentTimeMillis)
                    } else {
                        nextTaps = TapState(1, currentTimeMillis)
                    }
                    DevMode.taps = nextTaps
                    val newCount = nextTaps.count
                    // The seventh tap of a streak unlocks developer mode, while earlier taps only
                    // report the running count.
                    if (newCount < 7) {
                        result = TapResult(newCount, false)
                    } else {
                        unlocked.updateState(null, true)
                        result = TapResult(DevMode.taps.count, true)
                    }
                }
                // Only the tap that unlocks developer mode shows a snackbar message.
                if (result.unlockedNow) {
                    val string = context.getString(R.string.tools_dev_mode_unlocked)
                    NautilusAppKt.`NautilusApp$notify`(scope, state, string)
                }
                return Unit
            }
            16 -> {
                val routeState = first as MutableState<String?>
                val clearedState = second as MutableState<Any?>
                val transitionState = third as MutableState<Any?>
                // Sets the route state to "home", clears the second state and sets the transition
                // to LOGIN.
                routeState.value = "home"
                clearedState.value = null
                transitionState.value = AuthTransitionKind.LOGIN
                return Unit
            }
            17 -> {
                val model = first as UpdateViewModel
                val update = second as AppUpdate
                (third as MutableState<Boolean>).value = false
                val coordinator = model.coordinator
                val context = model.context
                val versionCode = update.versionCode
                // Keeps only the APK named for this version code in the update directory and
                // recursively deletes every other entry; with versionCode 42, only nautilus-42.apk
                // survives.
                val updateDir = CollectionsKt__IterablesKt.updateDirectory(context)
                val apkFile = File(updateDir, "nautilus-$versionCode.apk")
                // File.listFiles returns null when the directory cannot be listed, and in that
                // case cleanup is skipped.
                val files = updateDir.listFiles()
                if (files != null) {
                    val stale = ArrayList<File>()
                    for (index in files.indices) {
                        val entry = files[index]
                        if (entry != apkFile) {
                            stale.add(entry)
                        }
                    }
                    for (entry in stale) {
                        FilesKt.deleteRecursively(entry)
                    }
                }
                val downloadJob = coordinator.downloadJob
                // A download starts only when none is active; the generation is increased first
                // and handed to the job, and the state shows zero bytes of the asset's size
                // downloaded.
                if (downloadJob == null || !downloadJob.isActive) {
                    coordinator.downloadGeneration += 1L
                    val generation = coordinator.downloadGeneration
                    val stateFlow = coordinator._state
                    val downloading = Downloading(update, 0L, update.asset.size)
                    stateFlow.updateState(null, downloading)
                    coordinator.downloadJob = JobKt.`launch$default`(
                        coordinator.`scope$delegate`.value as CoroutineScope,
                        null, null,
                        `AuthViewModel$login$3`(coordinator, update, apkFile, generation, null, 3),
                        3
                    )
                }
                return Unit
            }
            18 -> {
                val controller = first as SoftwareKeyboardController?
                val owner = second as FocusOwner
                val state = third as MutableState<Boolean>
                // Hides the keyboard when a controller exists, clears focus and then sets the
                // captured flag to true.
                if (controller != null) {
                    (controller as DelegatingSoftwareKeyboardController).hide()
                }
                FocusOwner.`clearFocus$default`(owner)
                state.value = true
                return Unit
            }
            19 -> {
                val model = first as NodesViewModel
                val currentTag = second as String
                val name = (third as TagGroupCount).name
                var newTag: String? = null
                // Choosing the tag that is already active clears the filter to null, while
                // choosing any other tag selects it; publish then pushes the change, so choosing
                // "eu" while "eu" is active gives null.
                if (currentTag != name) {
                    newTag = name
                }
                model.activeTag = newTag
                model.publish()
                return Unit
            }
            20 -> {
                val model = first as SubscriptionPlanViewModel
                val selection = second as String
                (third as MutableState<Any?>).value = null
                JobKt.`launch$default`(
                    ViewModelKt.getViewModelScope(model),
                    null, null,
                    `RoutingViewModel$2`(model, selection, null, 19),
                    3
                )
                return Unit
            }
            21 -> {
                val phase = first as UpdateDownloadPhase
                val onReadyToInstall = second as Function0<*>
                val onOtherPhase = third as Function0<*>
                // Downloading and Checking do nothing, ReadyToInstall runs the install callback,
                // and every other phase runs the other callback.
                when (phase) {
                    UpdateDownloadPhase.Downloading, UpdateDownloadPhase.Checking -> {}
                    UpdateDownloadPhase.ReadyToInstall -> onReadyToInstall.invoke()
                    else -> onOtherPhase.invoke()
                }
                return Unit
            }
            22 -> {
                val handler = first as AndroidUriHandler
                val uri = second as String
                (third as MutableState<Any?>).value = null
                handler.openUri(uri)
                return Unit
            }
            else -> {
                val pinner = first as CertificatePinner
                val handshake = second as Handshake
                val address = third as Address
                // Every unmatched classId lands here: the pinner's chain cleaner turns the
                // handshake's peer certificates into a chain for the address host, and that list
                // is returned.
                val certificateChainCleaner = pinner.certificateChainCleaner
                val peerCertificates = handshake.peerCertificates()
                return certificateChainCleaner.clean(address.url.host, peerCertificates)
            }
        }
    }
}
