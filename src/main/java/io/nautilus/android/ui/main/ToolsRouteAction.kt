/*
 * Maps a numeric classId to a fixed route string and passes it to onSelect when invoked. Ids 0–9
 * each name a route, and any other id, such as 10, selects "conns".
 */
package io.nautilus.android.ui.main

@Suppress("FunctionName")
class ToolsRouteAction(
    val onSelect: (String) -> Unit,
    val classId: Int
  ) : Function0<Unit> {
  override fun invoke() {
    when (classId) {
      0 -> onSelect("logs")
      1 -> onSelect("providers-geo")
      2 -> onSelect("providers-rulesets")
      3 -> onSelect("providers-rules")
      4 -> onSelect("/plan")
      5 -> onSelect("providers")
      6 -> onSelect("debug")
      7 -> onSelect("cfg-app")
      8 -> onSelect("routing")
      9 -> onSelect("cfg-vpn")
      else -> onSelect("conns")
    }
  }
}
