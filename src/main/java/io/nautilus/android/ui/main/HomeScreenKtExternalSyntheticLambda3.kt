/*
 * Holds a point list, an active flag, a modifier and a glow flag, and passes them unchanged to
 * MobileChart when invoked as a composable.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.nautilus.android.viewmodel.TrafficPoint

class HomeScreenKtExternalSyntheticLambda3(
    val points: List<TrafficPoint>,
    val active: Boolean,
    val modifier: Modifier,
    val glow: Boolean,
    changed: Int,
) {
    @Composable
    operator fun invoke() {
        MobileChart(points, active, modifier, glow)
    }
}
