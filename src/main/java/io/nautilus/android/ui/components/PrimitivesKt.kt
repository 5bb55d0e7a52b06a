package io.nautilus.android.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import org.xflash.android.R

/** The proxy-mode options, in display order. */
val ModeOptions = listOf(
    ModeOption(R.string.mode_rule, R.string.mode_rule_desc, R.string.mode_rule_tag, "rule"),
    ModeOption(R.string.mode_global, R.string.mode_global_desc, null, "global"),
    ModeOption(R.string.mode_direct, R.string.mode_direct_desc, null, "direct"),
)

/** Localized label for a mode value; the persisted value itself stays English. */
val ModeLabelRes = mapOf(
    "rule" to R.string.mode_rule,
    "global" to R.string.mode_global,
    "direct" to R.string.mode_direct,
)

/**
 * Bottom sheet for choosing the proxy mode over a dim overlay. Tapping an option calls onSelect(value);
 * tapping the dim calls onDismiss.
 */
@Composable
fun AModeSheet(selected: String, onSelect: (String) -> Unit, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    val c = LocalNautilusColors.current
    // The overlay's clickable has no indication, so tapping the dim area dismisses without a
    // ripple.
    Box(
        modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onDismiss() },
    ) {
        // This clickable has no action. It consumes taps inside the sheet so they never reach the
        // dim overlay's dismiss handler. It comes before the insets padding and inner padding, so
        // the whole sheet area, padding included, consumes taps.
        Column(
            Modifier.align(Alignment.BottomCenter).widthIn(max = 560.dp).fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                .background(c.bg2).border(1.dp, c.line2, RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { /* swallow inner taps */ },
                )
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 22.dp),
        ) {
            // This handle is only a visual. No drag gesture is attached.
            Box(Modifier.align(Alignment.CenterHorizontally).width(36.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(c.line3))
            Spacer(Modifier.height(12.dp))
            Text(
                stringResource(R.string.mode_sheet_title), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = c.fg0,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                stringResource(R.string.mode_sheet_hint), fontSize = 10.5.sp, color = c.fg3,
            )
            Spacer(Modifier.height(12.dp))
            // Rows follow the order of ModeOptions.
            for (opt in ModeOptions) {
                // The value is copied into a local so each row's tap lambda keeps its own option's
                // value.
                val value = opt.value
                val tag = opt.tagRes
                // If selected matches no option value, no row is highlighted.
                val isSel = value == selected
                val rowMod = Modifier.fillMaxWidth().padding(vertical = 5.dp).clip(RoundedCornerShape(14.dp))
                    .background(if (isSel) c.accentSoft else c.bg3)
                    .border(1.dp, if (isSel) c.accent else c.line2, RoundedCornerShape(14.dp))
                    .tappable { onSelect(value) }
                Row(
                    rowMod.padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        Modifier.padding(top = 2.dp).size(17.dp).clip(CircleShape)
                            .border(1.5.dp, if (isSel) c.accent else c.line3, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (isSel) Box(Modifier.size(8.dp).clip(CircleShape).background(c.accent))
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                stringResource(opt.labelRes), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = c.fg0,
                            )
                            if (tag != null) {
                                Spacer(Modifier.width(6.dp))
                                Box(
                                    Modifier.clip(RoundedCornerShape(4.dp)).background(c.accent)
                                        .padding(horizontal = 6.dp, vertical = 1.5.dp),
                                ) {
                                    Text(
                                        stringResource(tag), fontSize = 8.5.sp, fontWeight = FontWeight.Bold, fontFamily = NautilusFonts.mono, color = c.accentInk,
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.height(3.dp))
                        Text(
                            stringResource(opt.descRes), fontSize = 11.sp, color = c.fg2, lineHeight = 16.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Segmented selector: a row of connected equal-width segments inside a bordered rect, the active one
 * filled with accentSoft + a 12-dp check + accent text. The row is a selectable group and each segment
 * uses [Role.RadioButton], so accessibility services treat it like a radio group.
 */
@Composable
fun ASegmented(options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier, minHeight: Dp) {
    val c = LocalNautilusColors.current
    val shape = RoundedCornerShape(11.dp)
    // IntrinsicSize.Min gives the row a definite height equal to its tallest segment, at least
    // minHeight. The fillMaxHeight dividers and segments then stretch to that height instead of
    // the incoming maximum.
    Row(
        modifier.heightIn(min = minHeight).height(IntrinsicSize.Min).clip(shape).border(1.dp, c.line2, shape)
            .selectableGroup(),
    ) {
        options.forEachIndexed { i, label ->
            if (i > 0) Box(Modifier.width(1.dp).fillMaxHeight().background(c.line2))
            // A selectedIndex outside the range, such as -1, leaves every segment unselected.
            val sel = i == selectedIndex
            // weight(1f) splits the width left after dividers evenly. For example, 3 options in
            // 302 dp leave 300 dp, so each segment is 100 dp.
            Row(
                Modifier.weight(1f).fillMaxHeight()
                    .background(if (sel) c.accentSoft else Color.Transparent)
                    .selectable(
                        selected = sel,
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(),
                        role = Role.RadioButton,
                    ) { onSelect(i) },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 12 dp check plus the 4 dp gap widen the selected segment's content by 16 dp.
                // The content stays centred.
                if (sel) {
                    Icon(XIcons.check, contentDescription = null, modifier = Modifier.size(12.dp), tint = c.accent)
                    Spacer(Modifier.width(4.dp))
                }
                Text(
                    label, fontSize = 12.5.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Medium, color = if (sel) c.accent else c.fg2,
                )
            }
        }
    }
}

/**
 * Custom 46x26 dp toggle (not the Material 3 Switch). Off = `bg2` track + `line3` border + a `fg3` knob on
 * the left; on = accent track + `onAccentFill` knob on the right; colours, knob offset and knob size animate.
 * When [interactive] is set, input is handled by [Modifier.toggleable] and reported through [onCheckedChange].
 */
@Composable
fun ASwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier, interactive: Boolean) {
    val c = LocalNautilusColors.current
    // Dark uses accent for the on state; light uses accentFill.
    val onFill = if (c.dark) c.accent else c.accentFill
    val trackColor by animateColorAsState(if (checked) onFill else c.bg2, label = "trackColor")
    val borderColor by animateColorAsState(if (checked) onFill else c.line3, label = "borderColor")
    val knobColor by animateColorAsState(if (checked) c.onAccentFill else c.fg3, label = "knobColor")
    // Knob positions: off, the knob spans 3 to 17 dp. On, it spans 22 to 40 dp of the 46 dp track.
    // Both knobs are vertically centred, leaving 6 dp and 4 dp above and below.
    val offsetDp by animateDpAsState(if (checked) 22.dp else 3.dp, label = "knobOffset")
    val diameterDp by animateDpAsState(if (checked) 18.dp else 14.dp, label = "knobSize")
    // When interactive is false, the switch gets no toggle semantics or click handling, so taps go
    // to whatever wraps it.
    val base = if (interactive) Modifier.toggleable(
        value = checked,
        interactionSource = remember { MutableInteractionSource() },
        indication = ripple(),
        enabled = true,
        role = Role.Switch,
        onValueChange = onCheckedChange,
    ) else Modifier
    // minimumInteractiveComponentSize comes before size, so the layout can reserve a larger touch
    // target while the track is still drawn at 46x26 dp inside it.
    Box(
        modifier.minimumInteractiveComponentSize().size(width = 46.dp, height = 26.dp).clip(RoundedCornerShape(13.dp))
            .background(trackColor).border(1.5.dp, borderColor, RoundedCornerShape(13.dp))
            .then(base),
    ) {
        Box(
            Modifier.align(Alignment.CenterStart).padding(start = offsetDp)
                .size(diameterDp).clip(CircleShape).background(knobColor),
        )
    }
}

/** 36x36 dp back icon button; invokes onClick. */
@Composable
fun BackButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = LocalNautilusColors.current
    IconButton(onClick = onClick, modifier = modifier.size(36.dp)) {
        Icon(XIcons.back, contentDescription = null, modifier = Modifier.size(18.dp), tint = c.fg2)
    }
}

/** Brand mark: the full-colour image in dark mode, an icon tinted with `onBrandMarkFill` in light mode. */
@Composable
fun BrandMarkIcon(modifier: Modifier = Modifier) {
    val nc = LocalNautilusColors.current
    // Image keeps the drawable's own colours. Icon paints the whole shape in the single tint.
    if (nc.dark) Image(painter = painterResource(R.drawable.nautilus_mark), contentDescription = null, modifier = modifier)
    else Icon(painter = painterResource(R.drawable.nautilus_mark), contentDescription = null, modifier = modifier, tint = nc.onBrandMarkFill)
}

/** Generic confirm dialog whose content comes from [spec]; [onDismiss] runs when the dialog is dismissed. */
@Composable
fun ConfirmDialog(spec: ConfirmSpec, onDismiss: () -> Unit) {
    // The colours are read here and passed to the content explicitly.
    val c = LocalNautilusColors.current
    // usePlatformDefaultWidth = false lets the content decide its own width instead of the
    // platform dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        ConfirmDialogContent(spec, c, onDismiss)
    }
}

/**
 * Rounded status pill with an optional LED dot before its text. The dot shows when [active] is set or an
 * [idleLedColor] is given; an active dot pulses when [pulse] is set, otherwise it may carry a faint [halo].
 */
@Composable
fun Pill(
    text: String,
    modifier: Modifier = Modifier,
    active: Boolean,
    tint: Color? = null,
    fontSize: TextUnit = 11.sp,
    minHeight: Dp = 26.dp,
    horizontalPadding: Dp = 10.dp,
    ledColor: Color? = null,
    idleLedColor: Color? = null,
    pulse: Boolean = true,
    halo: Boolean = false,
    ledSize: Dp = 6.dp,
    ledGap: Dp = 6.dp,
    fontWeight: FontWeight = FontWeight.Medium,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textColor: Color? = null,
) {
    val c = LocalNautilusColors.current
    // The LED colour falls back in order: ledColor, then tint, then accent.
    val led = ledColor ?: tint ?: c.accent
    Row(
        modifier.heightIn(min = minHeight).clip(RoundedCornerShape(percent = 50))
            .background(c.bg3).border(1.dp, c.line2, RoundedCornerShape(percent = 50))
            .padding(horizontal = horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot and its gap show only when the pill is active or an idleLedColor is given.
        // Otherwise the text starts right at the padding.
        if (active || idleLedColor != null) {
            if (active && pulse) {
                // The infinite transition lives only inside this branch. Toggling active or pulse
                // removes it, and the pulse restarts from full alpha when it comes back.
                val transition = rememberInfiniteTransition(label = "led")
                // Alpha runs from 1 to 0.35 over 900 ms and then back, so a full pulse takes 1.8
                // s.
                val ledAlpha by transition.animateFloat(
                    initialValue = 1f,
                    targetValue = 0.35f,
                    animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
                    label = "ledAlpha",
                )
                Box(Modifier.size(ledSize).clip(CircleShape).background(led.copy(alpha = ledAlpha)))
            } else {
                // The outer box takes ledSize, so the halo fills ledSize while the dot itself is
                // sized at 6 dp.
                Box(Modifier.size(ledSize), contentAlignment = Alignment.Center) {
                    if (active && halo) Box(Modifier.size(ledSize).clip(CircleShape).background(led.copy(alpha = 0.25f)))
                    Box(
                        Modifier.size(6.dp).clip(CircleShape)
                            .background(if (!active && idleLedColor != null) idleLedColor else led),
                    )
                }
            }
            // The gap is added only when a dot is drawn.
            Spacer(Modifier.width(ledGap))
        }
        Text(
            text,
            color = textColor ?: if (active) c.fg0 else c.fg2,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            letterSpacing = letterSpacing,
            style = TabularNums,
        )
    }
}

/** Section heading: 12sp SemiBold `fg2` text with 22 dp side insets. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    val c = LocalNautilusColors.current
    Text(
        text,
        modifier = modifier.padding(start = 22.dp, top = 4.dp, end = 22.dp, bottom = 8.dp),
        color = c.fg2,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Light-mode card shadow colours. */
val LightShadowSpot = Color(0x2E11182D)
/**
 * Same colour as the spot shadow, but with a lower alpha byte (0x14 against 0x2E), so the ambient
 * shadow is fainter.
 */
val LightShadowAmbient = Color(0x1411182D)

/**
 * Light-only card shadow: returns [this] with a shadow applied, or unchanged in dark mode or when
 * [elevation] is not positive.
 */
@Composable
fun Modifier.lightCardShadow(shape: RoundedCornerShape, elevation: Dp = 6.dp): Modifier {
    // Dark mode and a zero or negative elevation both return the receiver unchanged, so no shadow
    // modifier is added.
    if (LocalNautilusColors.current.dark || elevation <= 0.dp) return this
    // clip = false leaves clipping to the caller. XCard clips after this modifier.
    return this.shadow(elevation = elevation, shape = shape, clip = false, ambientColor = LightShadowAmbient, spotColor = LightShadowSpot)
}

/**
 * Card surface with 16 dp corners and a 1 dp ring ([border], or `line1`), laying out [content] in a column.
 * A [CardTone.Raised] card fills with `bg3` and, when [elevated], carries the light-mode shadow; other tones
 * fill with `surfaceInset`.
 */
@Composable
fun XCard(
    modifier: Modifier,
    border: Color? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    elevated: Boolean = true,
    tone: CardTone = CardTone.Raised,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = LocalNautilusColors.current
    val shape = RoundedCornerShape(16.dp)
    // The shadow goes on before clip in the chain, so the shadow drawn outside the shape is not
    // cut away by the card's own clip.
    val m = if (elevated && tone == CardTone.Raised) modifier.lightCardShadow(shape) else modifier
    val bg = if (tone == CardTone.Raised) c.bg3 else c.surfaceInset
    // Padding comes after border, so content sits inside the ring. The border comes after clip, so
    // it follows the 16 dp corners.
    Column(
        m.clip(shape).background(bg).border(1.dp, border ?: c.line1, shape).padding(contentPadding),
        content = content,
    )
}

/**
 * Shell for one part of a card of stacked rows: `bg3` fill with a 16 dp `line1` ring.
 *
 * [firstRowRounded] / [lastRowRounded] round only the extremities; on a side that is not rounded the ring
 * is drawn past the edge so it stays open there, and a non-first part draws a `line1` divider on its top edge.
 */
@Composable
fun segmentedCardRow(modifier: Modifier, firstRowRounded: Boolean, lastRowRounded: Boolean): Modifier {
    val c = LocalNautilusColors.current
    val shape = RoundedCornerShape(
        topStart = if (firstRowRounded) 16.dp else 0.dp,
        topEnd = if (firstRowRounded) 16.dp else 0.dp,
        bottomStart = if (lastRowRounded) 16.dp else 0.dp,
        bottomEnd = if (lastRowRounded) 16.dp else 0.dp,
    )
    // Clipping first makes both the fill and everything drawn in drawWithContent follow this
    // part's own corners. The ring extension relies on this clip.
    return modifier.clip(shape).background(c.bg3)
        .drawWithContent {
            // The content is drawn first so the ring and divider paint on top of it.
            drawContent()
            // One radius-lg ring, extended past any edge that is not rounded …
            val ringR = 16.dp.toPx()
            val hairline = 1.dp.toPx()
            val topInset = if (firstRowRounded) 0f else ringR
            val botInset = if (lastRowRounded) 0f else ringR
            // The hairline/2 offsets and the minus hairline in the size keep the stroke centred
            // inside the bounds, so the clip does not cut half of it away on the rounded sides.
            drawRoundRect(
                color = c.line1,
                topLeft = Offset(hairline / 2f, -topInset + hairline / 2f),
                size = Size(size.width - hairline, size.height + topInset + botInset - hairline),
                cornerRadius = CornerRadius(ringR),
                style = Stroke(hairline),
            )
            // … and a line1 divider on the top edge of every part but the first.
            if (!firstRowRounded) drawLine(c.line1, Offset(0f, hairline / 2f), Offset(size.width, hairline / 2f), hairline)
        }
}

/**
 * Clickable with a ripple indication; the `MutableInteractionSource` is kept across recompositions
 * via `remember`.
 */
@Composable
fun Modifier.tappable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    this.clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = ripple(),
        enabled = enabled,
        onClick = onClick,
    )
