package io.nautilus.android.ui.main

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope

/** Graphics layer block driven by [animatable]: [classId] 0 shifts horizontally by dp, otherwise sets alpha. */
class AuthScreenKtLambda68(
  @JvmField val animatable: Animatable<*, *>,
  @JvmField val classId: Int,
) : (ReusableGraphicsLayerScope) -> Unit {
  override fun invoke(scope: ReusableGraphicsLayerScope) {
    when (classId) {
      0 -> {
        val offset = (animatable.value as Number).toFloat()
        // The value is in dp and is converted to pixels: 8 at density 2.75 shifts by 22 px.
        scope.translationX = scope.graphicsDensity.density * offset
      }

      else -> {
        // The animated value is used directly as alpha.
        scope.alpha = (animatable.value as Number).toFloat()
      }
    }
  }
}
