package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.BrandMarkIcon
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import kotlinx.coroutines.delay
import org.xflash.android.R

/** What each transition shows and how long it holds; the boot splash holds until boot itself ends. */
private fun transitionSpec(kind: AuthTransitionKind): TransitionSpec = when (kind) {
    AuthTransitionKind.BOOT -> TransitionSpec(R.string.app_name, R.string.common_loading, 0L, "")
    AuthTransitionKind.LOGIN, AuthTransitionKind.APP -> TransitionSpec(R.string.auth_transition_login_title, R.string.auth_transition_login_sub, 900L, "●")
    AuthTransitionKind.LOGOUT -> TransitionSpec(R.string.auth_transition_logout_title, R.string.auth_transition_logout_sub, 900L, "○")
}

/**
 * A full-screen cover over the app while it boots, or for a moment after a sign-in or sign-out: the brand
 * mark, a title and a line under it. A timed transition calls [onDone] when it has held; it takes every
 * tap meanwhile, so nothing under it reacts.
 */
@Composable
fun AuthTransition(kind: AuthTransitionKind, onDone: () -> Unit) {
    val c = LocalNautilusColors.current
    val spec = transitionSpec(kind)
    if (spec.durationMs > 0) {
        LaunchedEffect(kind) {
            delay(spec.durationMs)
            onDone()
        }
    }
    Column(
        Modifier.fillMaxSize().background(c.bg0)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandMarkIcon(Modifier.size(56.dp))
        Spacer(Modifier.height(18.dp))
        if (spec.kicker.isNotEmpty()) {
            Text(spec.kicker, color = c.accent, fontSize = 10.sp, fontFamily = NautilusFonts.mono)
            Spacer(Modifier.height(6.dp))
        }
        Text(stringResource(spec.title), color = c.fg0, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(stringResource(spec.sub), color = c.fg3, fontSize = 12.sp)
    }
}
