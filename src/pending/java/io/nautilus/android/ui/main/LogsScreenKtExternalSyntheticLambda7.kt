/*
 * Packs many unrelated no-argument callbacks into one Function0 class. classId picks the branch
 * that invoke runs, and first and second hold the two captured values, which that branch casts
 * back to their real types. Most branches are UI handlers that write a MutableState, call a
 * captured lambda or start a view-model coroutine. The others build a JSON alias map for a serial
 * descriptor, hand a new HTTP/2 stream to the connection listener, or apply received HTTP/2
 * settings. Branch 16 queues a new instance with classId 17, which falls to the else branch and
 * reports the merged settings to the listener.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.nautilus.android.ui.main

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.`ImageKt$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope

import io.nautilus.android.client.panel.api.DeviceInfo
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.components.ModeOption
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.AccountViewModelRetryDevicesTask
import io.nautilus.android.viewmodel.GeoFileUiRow
import io.nautilus.android.viewmodel.LogViewModel
import io.nautilus.android.viewmodel.NodesViewModelTestNodeTask
import io.nautilus.android.viewmodel.ProvidersViewModel
import io.nautilus.android.viewmodel.RuleProviderRow
import io.nautilus.android.viewmodel.UpdateViewModel

import java.io.IOException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecodingException
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.formatDecodingException
import kotlinx.serialization.json.internal.namingStrategy

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform

/**
 * first and second are untyped, so a mismatch between classId and the captured values only shows
 * up as a ClassCastException when invoke runs.
 */
@OptIn(ExperimentalSerializationApi::class)
class LogsScreenKtExternalSyntheticLambda7(
    val classId: Int,
    val first: Any?,
    val second: Any?,
) : Function0<Any?> {

    /**
     * Builds the branch 11 instance, which needs only the context and the update state.
     */
    constructor(model: UpdateViewModel, context: Context, state: MutableState<*>) : this(11, context, state)

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val model = first as LogViewModel
                val level = second as String
                // Writes the chosen level straight into the view model's level state, so anything
                // observing it sees the new level.
                model.level.value = level
                return Unit
            }
            1 -> {
                (first as (Any?) -> Any?).invoke((second as ModeOption).value)
                return Unit
            }
            2 -> {
                val spec = first as ConfirmSpec
                val function = second as () -> Any?
                spec.onConfirm.invoke()
                function.invoke()
                return Unit
            }
            3 -> {
                val info = first as DeviceInfo
                (second as MutableState<Any?>).value = info
                return Unit
            }
            4 -> {
                val service = first as ExternalService
                (second as MutableState<Any?>).value = service.path
                return Unit
            }
            5 -> {
                (first as (Any?) -> Any?).invoke((second as TabSpec).id)
                return Unit
            }
            6 -> {
                (first as (Any?) -> Any?).invoke((second as AuthFlow).id)
                return Unit
            }
            7 -> {
                (first as (Any?) -> Any?).invoke((second as CfgOption).value)
                return Unit
            }
            8 -> {
                val manager = first as ClipboardManager
                val text = second as String
                // Copies the text to the clipboard as an AnnotatedString with no styling.
                manager.setText(AnnotatedString(text))
                return Unit
            }
            9 -> {
                val model = first as ProvidersViewModel
                val target = (second as GeoFileUiRow).file.target
                // A geo file refresh starts only if resources can be updated, no bulk update is
                // running and no single file is updating. Otherwise the tap does nothing.
                if (model.canUpdateResources()) {
                    val state = model.mutableState.value
                    val geoFiles = state.geoFiles
                    if (!state.updatingAll) {
                        // Skips while any geo file is already updating.
                        if (geoFiles.any { it.updating }) {
                            return Unit
                        }
                        val accessGeneration = model.accessGeneration
                        val row = geoFiles.firstOrNull { it.file.target == target }
                        // If no row matches the target, the target itself is used as the display
                        // name.
                        val name = row?.file?.name ?: target
                        // Marks the file as updating before the coroutine is launched. The
                        // launched task receives the target, the access generation read just above
                        // and the display name.
                        model.setGeoUpdating(`ImageKt$$ExternalSyntheticLambda0`(target, 7), true)
                        model.viewModelScope.launch(
                            block = NodesViewModelTestNodeTask(model, target, accessGeneration, name, null, 7)
                        )
                    }
                }
                return Unit
            }
            10 -> {
                val feedback = first as HapticFeedback
                val function = second as () -> Any?
                feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                function.invoke()
                return Unit
            }
            11 -> {
                val context = first as Context
                // The safe cast yields null for any state other than ReadyToInstall, and for a
                // null value, so those cases do nothing.
                val install = (second as MutableState<*>).value as? UpdateUiState.ReadyToInstall
                if (install != null) {
                    val apk = install.apk
                    // The APK is exposed as a content URI from the app's FileProvider, whose
                    // authority is the package name followed by .fileprovider.
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apk)
                    // Without permission to install from unknown sources, this opens the settings
                    // page for this package instead of the installer. No install follows in this
                    // call, so the action has to run again after the permission is granted.
                    if (!context.packageManager.canRequestPackageInstalls()) {
                        context.startActivity(Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.packageName)).addFlags(268435456))
                    } else {
                        val intent = Intent("android.intent.action.VIEW")
                            .setDataAndType(uri, "application/vnd.android.package-archive")
                            .addFlags(268435457)
                        intent.clipData = ClipData.newRawUri("XFLASH update", uri)
                        context.startActivity(intent)
                    }
                }
                return Unit
            }
            12 -> {
                val model = first as ProvidersViewModel
                val name = (second as RuleProviderRow).info.name
                if (model.canUpdateResources()) {
                    val row = model.mutableState.value.providers.firstOrNull { it.info.name == name }
                    // An unknown provider name or a provider that is already updating does
                    // nothing.
                    if (row != null && !row.updating) {
                        val accessGeneration = model.accessGeneration
                        // Sets the provider's updating flag before the coroutine starts. The task
                        // receives the name and the access generation read just above.
                        model.setProviderUpdating(name, true)
                        model.viewModelScope.launch(
                            block = AccountViewModelRetryDevicesTask(model, name, accessGeneration, null, 2)
                        )
                    }
                }
                return Unit
            }
            13 -> {
                val function = first as () -> Any?
                (second as MutableState<Boolean>).value = false
                function.invoke()
                return Unit
            }
            // Builds a map from each JsonNames alias to the index of the element that declares it.
            // Enum entries and properties are handled alike, and only the wording of the error
            // message differs.
            14 -> {
                val descriptor = first as SerialDescriptor
                val json = second as Json
                val map = LinkedHashMap<String, Int>()
                descriptor.namingStrategy(json)
                for (index in 0 until descriptor.elementsCount) {
                    // singleOrNull gives null when an element has no JsonNames annotation (or more
                    // than one), and such elements add no aliases.
                    val names = descriptor.getElementAnnotations(index).filterIsInstance<JsonNames>().singleOrNull()
                    if (names != null) {
                        for (alias in names.names) {
                            val entity = if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
                            // An alias claimed by two elements is rejected. For example, alias
                            // "id" on elements 0 and 2 throws when element 2 is reached, and the
                            // message names both elements.
                            if (map.containsKey(alias)) {
                                val message = "The suggested name '" + alias + "' for " + entity + " " +
                                    descriptor.getElementName(index) + " is already one of the names for " +
                                    entity + " " + descriptor.getElementName(map.getValue(alias)) + " in " + descriptor
                                throw JsonDecodingException(formatDecodingException(-1, message, null, null, null))
                            }
                            map[alias] = index
                        }
                    }
                }
                // An empty result returns the shared empty map instead of the new LinkedHashMap.
                return if (map.isEmpty()) emptyMap<String, Int>() else map
            }
            15 -> {
                val connection = first as Http2Connection
                val stream = second as Http2Stream
                // The listener gets the new stream. If it throws an IOException, the failure is
                // logged with the connection name and the stream is closed with PROTOCOL_ERROR; an
                // IOException while closing is swallowed.
                try {
                    connection.listener.onStream(stream)
                } catch (e: IOException) {
                    Platform.get().log("Http2Connection.Listener failure for " + connection.connectionName, 4, e)
                    try {
                        stream.close(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (ignored: IOException) {
                    }
                }
                return Unit
            }
            16 -> {
                // Applies a SETTINGS frame from the peer. It merges the frame into the current
                // peer settings, queues the listener callback and acknowledges through the writer,
                // then moves each stream's send limit by the change in initial window size.
                val runnable = first as Http2Connection.ReaderRunnable
                val settings = second as Settings
                val ref = Ref.ObjectRef<Settings>()
                val connection = runnable.`this$0` as Http2Connection
                var streams: Array<Http2Stream>? = null
                var delta = 0L
                // The writer lock covers both the settings update and the acknowledgement. The
                // connection lock is nested inside it only for the update.
                synchronized(connection.writer) {
                    synchronized(connection) {
                        val peerSettings = connection.peerSettings
                        // Current peer settings overlaid with the received ones.
                        val merged = Settings()
                        for (id in 0 until 10) {
                            if (peerSettings.isSet(id)) {
                                merged.set(id, peerSettings[id])
                            }
                        }
                        // Values sent by the peer override existing ones, and ids it did not send
                        // keep their previous values.
                        for (id in 0 until 10) {
                            if (settings.isSet(id)) {
                                merged.set(id, settings[id])
                            }
                        }
                        ref.element = merged
                        // Example: a previous initial window of 65535 and a new one of 131070 give
                        // a delta of 65535, which is added to each open stream's send limit below.
                        delta = merged.initialWindowSize.toLong() - peerSettings.initialWindowSize
                        // Streams are snapshotted only when the window changed and some exist. The
                        // adjustment loop then runs on the copy after both locks are released.
                        if (delta != 0L && connection.streams.isNotEmpty()) {
                            streams = connection.streams.values.toTypedArray()
                        }
                        connection.peerSettings = ref.element
                        // The listener is not called inline. A classId 17 instance holding the
                        // merged settings is queued on the settings queue instead.
                        connection.settingsListenerQueue.execute(
                            connection.connectionName + " onSettings",
                            block = LogsScreenKtExternalSyntheticLambda7(17, connection, ref) as () -> Unit
                        )
                    }
                    try {
                        connection.writer.applyAndAckSettings(ref.element)
                    } catch (e: IOException) {
                        val code = ErrorCode.PROTOCOL_ERROR
                        connection.close(code, code, e)
                    }
                }
                val updated = streams
                if (updated != null) {
                    for (stream in updated) {
                        synchronized(stream) {
                            // delta may be negative and shrink the limit. Waiters are woken only
                            // when it grows, since a smaller window cannot unblock a writer.
                            stream.writeBytesMaximum += delta
                            if (delta > 0L) {
                                (stream as Object).notifyAll()
                            }
                        }
                    }
                }
                return Unit
            }
            else -> {
                // Branch 17 runs on the settings queue. By the time it reports the merged settings
                // to the listener, the connection's peerSettings already holds them.
                val connection = first as Http2Connection
                val ref = second as Ref.ObjectRef<*>
                connection.listener.onSettings(connection, ref.element as Settings)
                return Unit
            }
        }
    }
}
