package io.nautilus.android.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

/**
 * While [enabled], each time the screen comes to the front it calls [onMarkReady], which pre-warms the
 * VPN service in standby so a connect from there starts at once.
 */
@Composable
fun KeepStandbyWhileResumed(enabled: Boolean, onMarkReady: () -> Unit) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val markReady by rememberUpdatedState(onMarkReady)
    LaunchedEffect(enabled, lifecycle) {
        if (enabled) lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { markReady() }
    }
}
