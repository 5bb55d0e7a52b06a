package androidx.compose.foundation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.MutatePriority as AnimationMutatePriority
import androidx.compose.animation.core.MutationInterruptedException
import androidx.compose.animation.core.MutatorMutex as AnimationMutatorMutex
import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleRegistry
import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.panel.api.AgreementData
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.settings.OrphanSettingsCleanup
import io.nautilus.android.ui.main.LegalModalState
import io.nautilus.android.ui.main.parseMarkdownLite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.channels.Channel
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

/**
 * Registers a default-priority mutator for the current job with [mutex], then runs [block]
 * while holding the mutex's lock. The mutator is released again once [block] finishes.
 *
 * @param block mutation code to run mutually exclusive with any other call to mutate.
 */
suspend fun <R> CoroutineScope.mutateWithBlock(
    mutex: MutatorMutex,
    block: suspend () -> R
): R {
    val userMutator = MutatorMutex.Mutator(
        MutatePriority.Default,
        coroutineContext[Job]!!
    )
    mutex.tryMutateOrCancel(userMutator)
    return mutex.mutex.withLock {
        try {
            block()
        } finally {
            val currentMutator = mutex.currentMutator
            // Retries only while the slot still holds this mutator, so a newer mutator that
            // already replaced it is left in place and never cleared.
            while (!currentMutator.compareAndSet(userMutator, null) && currentMutator.get() == userMutator) {
            }
        }
    }
}

/**
 * Receives items from [channel] until it is closed. Each item is replaced by a newer pending
 * one when available, and handled in its own coroutine.
 */
internal suspend fun <T> CoroutineScope.collectAndLoad(
    channel: Channel<T>,
    animatable: Animatable<*, *>,
    firstState: MutableState<*>,
    secondState: MutableState<*>
) {
    for (newTitle in channel) {
        // Skips at most one queued item. Queue A, B, C: A is dropped for B, then C loads. Earlier
        // launched loads are not cancelled.
        val latePendingTitle = channel.tryReceive().getOrNull() ?: newTitle
        launch {
            accountViewModelLoad(latePendingTitle, animatable, firstState, secondState)
        }
    }
}

/**
 * Replaces the current mutator of [mutex] with one for the current job, cancelling the
 * previous one, then runs [block] while holding the mutex's lock.
 */
suspend fun <R> CoroutineScope.mutateAnimationCore(
    mutex: AnimationMutatorMutex,
    block: suspend () -> R
): R {
    val userMutator = AnimationMutatorMutex.Mutator(coroutineContext[Job]!!)
    val jobToCancel = mutex.currentMutator
    while (true) {
        val oldJob = jobToCancel.get()
        // Every mutation here runs at the default priority, so this never throws.
        if (oldJob != null && AnimationMutatePriority.Default < AnimationMutatePriority.Default) {
            throw CancellationException("Current mutation had a higher priority")
        }
        // A lost race means another caller swapped in first, so the loop rereads and tries again.
        // The old job is cancelled only after this mutator is installed; its block then exits and
        // releases the lock this call waits for.
        if (jobToCancel.compareAndSet(oldJob, userMutator)) {
            oldJob?.job?.cancel(MutationInterruptedException("Mutation interrupted"))
            break
        }
    }
    return mutex.mutex.withLock {
        try {
            block()
        } finally {
            // Clears the slot only if it still holds this mutator; a newer mutation that took over
            // stays registered.
            while (!jobToCancel.compareAndSet(userMutator, null) && jobToCancel.get() == userMutator) {
            }
        }
    }
}

/**
 * Removes the orphaned keys of every cleanup that finds any of them in the preferences,
 * and queues that cleanup's clean-up step in [cleanUps].
 */
internal suspend fun List<OrphanSettingsCleanup>.cleanOrphanSettings(
    cleanUps: MutableList<suspend () -> Unit>,
    initialPreferences: Preferences
): Preferences {

    var settings = initialPreferences

    for (card in this@cleanOrphanSettings) {
        // Checks the preferences already stripped by earlier entries, so a key shared by two
        // entries triggers only the first.
        val hasOrphans = card.orphans.any { settings.contains(it) }
        if (!hasOrphans) continue

        // Clean-up steps are only queued here, in list order; the caller runs them.
        cleanUps.add { card.cleanUp() }
        val flattenState = settings.toMutablePreferences()
        for (key in card.orphans) {
            flattenState.remove(key)
        }
        settings = flattenState.toPreferences()
    }

    return settings
}

/**
 * Runs [block] each time [lifecycle] reaches [minActiveState] and cancels it when the
 * lifecycle drops below it, until the lifecycle is destroyed.
 */
internal suspend fun CoroutineScope.repeatWhileStarted(
    lifecycle: LifecycleRegistry,
    minActiveState: Lifecycle.State,
    block: suspend CoroutineScope.() -> Unit
) {
    // A destroyed lifecycle sends no ON_DESTROY, so waiting would never end.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return

    var repeatJob: Job? = null
    var currentLifecycleObserver: LifecycleEventObserver? = null
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            val startEvent = when (minActiveState) {
                Lifecycle.State.STARTED -> Lifecycle.Event.ON_START
                Lifecycle.State.CREATED -> Lifecycle.Event.ON_CREATE
                Lifecycle.State.RESUMED -> Lifecycle.Event.ON_RESUME
                else -> null
            }
            val stopEvent = when (minActiveState) {
                Lifecycle.State.STARTED -> Lifecycle.Event.ON_STOP
                Lifecycle.State.CREATED -> Lifecycle.Event.ON_DESTROY
                Lifecycle.State.RESUMED -> Lifecycle.Event.ON_PAUSE
                else -> null
            }
            // Makes a new run wait until the previous cancelled run has finished, so two runs of
            // block never overlap.
            val mutex = Mutex()
            val observer = LifecycleEventObserver { _, event ->
                if (event == startEvent) {
                    repeatJob = this@repeatWhileStarted.launch {
                        mutex.withLock {
                            coroutineScope {
                                block()
                            }
                        }
                    }
                    // Returning here keeps a start event from also being matched as a stop or
                    // destroy event.
                    return@LifecycleEventObserver
                }
                if (event == stopEvent) {
                    repeatJob?.cancel()
                    repeatJob = null
                }
                if (event == Lifecycle.Event.ON_DESTROY) {
                    cont.resume(Unit)
                }
            }
            currentLifecycleObserver = observer
            lifecycle.addObserver(observer)
        }
    } finally {
        // Cancelling the caller also stops a running block and detaches the observer.
        repeatJob?.cancel()
        currentLifecycleObserver?.let { lifecycle.removeObserver(it) }
    }
}

internal suspend fun loadLegalModal(
    state: MutableState<LegalModalState>,
    fetch: suspend (docId: String, locale: String) -> AgreementData,
    docId: String,
    locale: String,
) {
    state.value = LegalModalState.Loading
    state.value = try {
        val agreement = fetch(docId, locale)
        LegalModalState.Loaded(parseMarkdownLite(agreement.content))
    } catch (e: PanelApiException) {
        LegalModalState.Error(e.toFault())
    }
}
