/*
 * Shows or hides the Turnstile container when posted to the UI thread. Mode 0 darkens it with
 * translucent black and moves it back into place. Any other mode clears the background and shifts
 * it 10,000 pixels left, off screen.
 */
package io.nautilus.android.ui.main

import android.graphics.Color
import android.widget.FrameLayout

class TurnstileViewRunnable(private val container: FrameLayout, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                container.setBackgroundColor(0xCC000000.toInt())
                container.translationX = 0f
            }
            else -> {
                container.setBackgroundColor(Color.TRANSPARENT)
                container.translationX = -10_000f
            }
        }
    }
}
