package io.nautilus.android.ui.main

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

// On an auth failure (errorNonce bump) fire a haptic and shake horizontally: snap shakeX to 0,
// then run a keyframed shake that ends back at 0.
internal suspend fun authErrorShake(errorNonce: Int, haptics: HapticFeedback, shakeX: Animatable<Float, AnimationVector1D>) {
    // Nonce 0 means no failure yet, so the first composition stays silent.
    if (errorNonce == 0) return
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    // Snapping first restarts the shake from rest even if a previous shake was mid-flight.
    shakeX.snapTo(0f)
    shakeX.animateTo(
        targetValue = 0f,
        animationSpec = keyframes {
            // Offsets alternate and shrink (12, 12, 8, 6, 3) over 360ms before settling at 0.
            durationMillis = 360
            0f at 0 using FastOutSlowInEasing
            (-12f) at 45
            12f at 120
            (-8f) at 195
            6f at 270
            (-3f) at 330
        },
    )
}
