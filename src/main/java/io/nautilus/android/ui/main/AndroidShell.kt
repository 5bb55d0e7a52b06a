/*
 * Builds the phone app frame. It is a full-screen column: the top area holds the caller's content
 * and a snackbar, and the bottom holds either a five-tab navigation bar or, on wide layouts, only
 * a spacer for the bottom inset. Tab selection is stateless here. The selected tab id comes in as
 * a string and taps report a tab id through onSelect, so the caller owns the state and must pass
 * the new id back before the highlight moves. All colors come from LocalNautilusColors, and an
 * optional overlay is drawn in the root Box after the column.
 */
package io.nautilus.android.ui.main

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.lightCardShadow
import io.nautilus.android.ui.theme.LocalNautilusColors
import org.xflash.android.R


/**
 * The order of this list is the left-to-right order of the tabs. The id strings are what selected
 * is compared against and what onSelect receives, and the id "tools" also decides which tab can
 * show the badge.
 */
private val AndroidTabs = listOf(
    TabSpec("home", R.string.shell_tab_dashboard, XIcons.dashboard),
    TabSpec("nodes", R.string.shell_tab_nodes, XIcons.globe),
    TabSpec("sub", R.string.shell_tab_sub, XIcons.crown),
    TabSpec("tools", R.string.shell_tab_settings, XIcons.settings),
    TabSpec("account", R.string.shell_tab_account, XIcons.user),
)

/**
 * Bottom navigation bar for the phone layout: safe-area bottom padding, 1dp top
 * divider, card shadow, tabs capped at 600dp wide.
 */
@Composable
fun AndroidNavBar3(
    selected: String,
    onSelect: (String) -> Unit,
    showBadge: Boolean,
) {
    val c = LocalNautilusColors.current
    // The c.dark flag switches the bar background between bg2 and bg3. The shadow uses a
    // 0dp-radius shape, so its corners are square.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .lightCardShadow(RoundedCornerShape(0.dp), elevation = 6.dp)
                .background(if (c.dark) c.bg2 else c.bg3),
    ) {
        // The divider sits outside the row's 600dp cap, so it spans the whole screen width even on
        // wide screens.
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(c.line1),
        )
        // widthIn comes before fillMaxWidth, so the row fills at most 600dp and align centres it.
        // The bottom inset padding is applied before the fixed padding, so the 12dp bottom gap
        // sits above the system navigation inset.
        Row(
            modifier =
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .widthIn(max = 600.dp)
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                    .padding(start = 6.dp, top = 10.dp, end = 6.dp, bottom = 12.dp)
                    .semantics { contentDescription = "Primary navigation" },
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The list is fixed, so each remember call below keeps the same position across
            // recompositions and each tab keeps its own interaction source.
            AndroidTabs.forEach { t ->
                val active = t.id == selected
                // This one resolved label serves as both the icon's content description and the
                // visible text.
                val tabLabel = stringResource(t.labelRes)
                val interaction = remember { MutableInteractionSource() }
                // weight(1f) gives the five tabs equal widths. clip comes before selectable, so
                // the ripple is cut to the 12dp rounded shape. Role.Tab together with the selected
                // flag exposes the tab state to accessibility services.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .selectable(
                                selected = active,
                                interactionSource = interaction,
                                indication = ripple(),
                                role = Role.Tab,
                                onClick = { onSelect(t.id) },
                            )
                            .padding(vertical = 2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // This 52x28dp pill is the active indicator; it is transparent for inactive
                    // tabs.
                    Box(
                        Modifier
                            .size(width = 52.dp, height = 28.dp)
                            .clip(CircleShape)
                            .background(if (active) c.accentSoft else Color.Transparent),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            t.icon,
                            tabLabel,
                            modifier = Modifier.size(20.dp),
                            tint = if (active) c.accent else c.fg3,
                        )
                        // The dot is drawn only on the "tools" tab and only while showBadge is
                        // true. Because it comes after the icon, it paints on top, at the pill's
                        // top-end corner, inset by 3dp and 8dp. Its 1dp bg3 border separates it
                        // from the pill behind it.
                        if (t.id == "tools" && showBadge) {
                            Box(
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(top = 3.dp, end = 8.dp)
                                    .size(6.dp)
                                    .clip(CircleShape)
                                    .background(c.red)
                                    .border(1.dp, c.bg3, CircleShape),
                            )
                        }
                    }
                    // Padding on an empty Spacer gives it a 4dp height, which is the gap between
                    // the pill and the label.
                    androidx.compose.foundation.layout.Spacer(Modifier.padding(top = 4.dp))
                    // The label's font scale is capped at 1.3.
                    val baseDensity = LocalDensity.current
                    // Only the font scale is clamped; pixel density stays the same. For example, a
                    // system font scale of 2.0 becomes 1.3, so 10.5sp renders like 13.65sp at
                    // scale 1. A scale of 0.85 passes through unchanged.
                    val clampedDensity = Density(baseDensity.density, baseDensity.fontScale.coerceAtMost(1.3f))
                    CompositionLocalProvider(LocalDensity provides clampedDensity) {
                        // Inactive labels use fg3. Active labels use fg0 in dark mode and accent
                        // in light mode. Labels are kept to one line and long ones end in an
                        // ellipsis.
                        Text(
                            text = tabLabel,
                            color = if (!active) c.fg3 else if (c.dark) c.fg0 else c.accent,
                            fontSize = 10.5.sp,
                            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/** Top-level shell: content `weight(1)` + embedded bottom nav BAR. */
@Composable
fun AndroidShell(
    selected: String,
    onSelect: (String) -> Unit,
    snackbarHostState: SnackbarHostState,
    showBadge: Boolean,
    wide: Boolean,
    overlay: (@Composable BoxScope.() -> Unit)?,
    content: @Composable BoxScope.() -> Unit,
) {
    val c = LocalNautilusColors.current
    // The root bg1 background fills the whole screen, including the area behind the system bars,
    // because insets are applied only further in.
    Box(Modifier.fillMaxSize().background(c.bg1)) {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives this area all the height left after the nav bar or spacer. Only the
            // top inset is applied here; the bottom inset is handled by whichever element comes
            // after.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top)),
            ) {
                // Content column is capped at 600dp and centred.
                Box(
                    Modifier
                        .align(Alignment.TopCenter)
                        .widthIn(max = 600.dp)
                        .fillMaxSize(),
                    content = content,
                )
                // The snackbar host is declared after the content, so it draws over it. It is
                // placed inside the weighted box, so it shows above the nav bar rather than
                // overlapping it. It is capped at 600dp with 14dp side and bottom margins.
                SnackbarHost(
                    snackbarHostState,
                    Modifier
                        .align(Alignment.BottomCenter)
                        .widthIn(max = 600.dp)
                        .fillMaxWidth()
                        .padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
                ) { data ->
                    Snackbar(snackbarData = data, containerColor = c.bg3, contentColor = c.fg0)
                }
            }
            // When wide is true, no tabs are shown, so selected, onSelect and showBadge have no
            // effect.
            if (!wide) {
                AndroidNavBar3(selected = selected, onSelect = onSelect, showBadge = showBadge)
            } else {
                // This spacer has only the height of the bottom safe-drawing inset, which keeps
                // the content clear of the system navigation area when the bar is hidden.
                androidx.compose.foundation.layout.Spacer(
                    Modifier.windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
                )
            }
        }
        // Overlay is drawn last, above the content and the nav bar.
        overlay?.invoke(this)
    }
}
