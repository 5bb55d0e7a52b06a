/*
 * Starts two coroutines in the given scope that read the same pointer input. One forwards
 * long-press drags to the drag observer, and the other shows the selection toolbar on a tap. Both
 * start undispatched, so their detectors are running before this function returns.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

// Text-field cursor handle input: drag tracking and tap handling run side by side,
// both started undispatched.
private fun authScreenLaunchCollectors(scope: CoroutineScope, pointerScope: PointerInputScope, dragObserver: TextDragObserver, selectionManager: TextFieldSelectionManager) {
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
        // Drag tracking starts only after a long press. onDrag passes just the offset delta and
        // ignores the pointer change.
        pointerScope.detectDragGesturesAfterLongPress(
            onDragStart = { dragObserver.onStart(it) },
            onDragEnd = { dragObserver.onStop() },
            onDragCancel = { dragObserver.onCancel() },
            onDrag = { _, delta -> dragObserver.onDrag(delta) },
        )
    }
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
        // Only taps are handled here, and each one shows the toolbar.
        pointerScope.detectTapGestures(onTap = { selectionManager.showSelectionToolbar() })
    }
}
