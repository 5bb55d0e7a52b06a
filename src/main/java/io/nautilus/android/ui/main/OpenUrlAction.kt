/*
 * When invoked, publishes url into the shared openedUrl state; both classId branches store url,
 * replacing any earlier value.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
class OpenUrlAction(
    val url: String,
    val openedUrl: MutableState<String?>,
    val classId: Int
  ) : Function0<Unit> {
  override fun invoke() {
    when (classId) {
      0 -> openedUrl.value = url
      else -> openedUrl.value = url
    }
  }
}
