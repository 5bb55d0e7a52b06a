/*
 * When invoked, writes a fixed value picked by classId into the shared state, which holds mixed
 * types: a Boolean, a route-like String or null.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
class ToolsScreenLambda2(
    val state: MutableState<Any?>,
    val classId: Int
  ) : Function0<Unit> {

  override fun invoke() {
    // Ids 0–11 are listed; any other id, including a negative one, clears the state to null.
    when (classId) {
      0 -> state.value = false
      1 -> state.value = "providers"
      2 -> state.value = "providers"
      3 -> state.value = "providers"
      4 -> state.value = "debug-config"
      5 -> state.value = "debug"
      6 -> state.value = false
      7 -> state.value = null
      8 -> state.value = false
      9 -> state.value = false
      10 -> state.value = null
      11 -> state.value = true
      else -> state.value = null
    }
  }
}
