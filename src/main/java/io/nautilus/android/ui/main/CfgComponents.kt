package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.ASwitch
import io.nautilus.android.ui.components.BackButton
import io.nautilus.android.ui.components.XIcon
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import org.xflash.android.R

// The settings pages' parts: their header, switch and link rows, and the dialog that edits one value.

/** A settings page's header: the back button and the page's [title]. */
@Composable
fun CfgHeader(title: String, onBack: () -> Unit, modifier: Modifier = Modifier) {
    val c = LocalNautilusColors.current
    Row(
        modifier.fillMaxWidth().padding(start = 10.dp, top = 8.dp, end = 20.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackButton(onBack)
        Spacer(Modifier.width(4.dp))
        Text(title, color = c.fg0, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * A row with a [label], its [subtitle] and a switch; tapping anywhere on the row flips it. A row that
 * is not [enabled], or is [locked], shows its state and takes no tap; a [warning] row labels in orange.
 */
@Composable
fun CfgSwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
    locked: Boolean = false,
    warning: Boolean = false,
) {
    val c = LocalNautilusColors.current
    Row(
        modifier.fillMaxWidth()
            .toggleable(value = checked, enabled = enabled && !locked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Text(label, color = if (warning) c.orange else c.fg0, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
            if (subtitle != null) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = c.fg3, fontSize = 11.sp, lineHeight = 15.sp)
            }
        }
        Spacer(Modifier.width(12.dp))
        ASwitch(checked, onCheckedChange, interactive = false)
    }
}

/**
 * A row with a [label], its [subtitle], the current [value] and a chevron; tapping it calls [onClick]
 * (the edit dialog). A [placeholder] value (nothing set) shows muted.
 */
@Composable
fun CfgLinkRow(
    label: String,
    subtitle: String?,
    value: String,
    onClick: () -> Unit,
    placeholder: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val c = LocalNautilusColors.current
    Row(
        modifier.fillMaxWidth().tappable(onClick = onClick).padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Text(label, color = c.fg0, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
            if (subtitle != null) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = c.fg3, fontSize = 11.sp, lineHeight = 15.sp)
            }
        }
        Spacer(Modifier.width(12.dp))
        Text(value, color = if (placeholder) c.fg3 else c.fg1, fontSize = 12.sp, fontFamily = NautilusFonts.mono)
        Spacer(Modifier.width(6.dp))
        XIcon(XIcons.chevronRight, c.fg3, 14.dp)
    }
}

/**
 * How a stored [raw] value reads in its row: the chosen option's label, or the value with the
 * spec's unit. The second half says the value is the empty one (shown muted).
 */
@Composable
fun fmtCfgValue(spec: CfgEditSpec, raw: String?): Pair<String, Boolean> {
    if (raw.isNullOrBlank()) return spec.empty.ifEmpty { stringResource(R.string.common_none) } to true
    return when (spec.kind) {
        CfgFieldKind.SELECT -> (spec.options.firstOrNull { it.value == raw }?.label ?: raw) to false
        else -> (if (spec.unit.isEmpty()) raw else "$raw ${spec.unit}") to false
    }
}

/**
 * Edits one value over a dimmed backdrop: a SELECT spec saves the option tapped; the other kinds
 * save what was typed, trimmed (a LIST line by line, blank lines dropped). Tapping the backdrop or
 * cancel dismisses it.
 */
@Composable
fun CfgEditDialog(spec: CfgEditSpec, initial: String, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    val c = LocalNautilusColors.current
    val text = remember { mutableStateOf(initial) }
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
            .imePadding(),
        contentAlignment = Alignment.Center,
    ) {
        // Taps on the card are consumed so they do not reach the dismissing backdrop.
        Column(
            Modifier.padding(horizontal = 32.dp).clip(RoundedCornerShape(18.dp)).background(c.bg2)
                .border(1.dp, c.line2, RoundedCornerShape(18.dp))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(20.dp),
        ) {
            Text(spec.label, color = c.fg0, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            if (spec.hint != null) {
                Spacer(Modifier.height(8.dp))
                Text(spec.hint, color = c.fg2, fontSize = 11.5.sp, lineHeight = 17.sp)
            }
            Spacer(Modifier.height(14.dp))
            if (spec.kind == CfgFieldKind.SELECT) {
                for (option in spec.options) {
                    CfgOptionRow(option, selected = option.value == initial) { onSave(option.value) }
                }
            } else {
                val shape = RoundedCornerShape(12.dp)
                BasicTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    modifier = Modifier.fillMaxWidth().clip(shape).background(c.inputBg).border(1.dp, c.inputBd, shape)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    textStyle = TextStyle(color = c.fg0, fontSize = 13.sp, fontFamily = NautilusFonts.mono),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (spec.kind == CfgFieldKind.PORT) KeyboardType.Number else KeyboardType.Text,
                    ),
                    singleLine = spec.kind != CfgFieldKind.LIST,
                    cursorBrush = SolidColor(c.accent),
                    decorationBox = { field ->
                        Box {
                            if (text.value.isEmpty() && spec.placeholder != null) {
                                Text(spec.placeholder, color = c.fg3, fontSize = 13.sp, fontFamily = NautilusFonts.mono)
                            }
                            field()
                        }
                    },
                )
                Spacer(Modifier.height(18.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    Box(
                        Modifier.height(36.dp).clip(RoundedCornerShape(50)).tappable(onClick = onDismiss).padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(stringResource(R.string.common_cancel), color = c.fg2, fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
                    }
                    Spacer(Modifier.width(4.dp))
                    Box(
                        Modifier.height(36.dp).clip(RoundedCornerShape(50)).background(c.accentFill)
                            .tappable { onSave(trimmedEntry(spec, text.value)) }.padding(horizontal = 18.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(stringResource(R.string.cfg_save), color = c.onAccentFill, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/** One option of a SELECT dialog: a radio dot, the label and its description. */
@Composable
private fun CfgOptionRow(option: CfgOption, selected: Boolean, onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(12.dp))
            .background(if (selected) c.accentSoft else c.bg3)
            .border(1.dp, if (selected) c.accent else c.line2, RoundedCornerShape(12.dp))
            .tappable(onClick = onClick).padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.width(15.dp).height(15.dp).clip(CircleShape).border(1.5.dp, if (selected) c.accent else c.line3, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) Box(Modifier.width(7.dp).height(7.dp).clip(CircleShape).background(c.accent))
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(option.label, color = c.fg0, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            if (option.desc != null) Text(option.desc, color = c.fg2, fontSize = 11.sp)
        }
    }
}

/** What the dialog saves: a LIST's lines trimmed with the blank ones dropped; any other entry trimmed. */
internal fun trimmedEntry(spec: CfgEditSpec, input: String): String =
    if (spec.kind == CfgFieldKind.LIST) {
        input.split("\n").map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
    } else {
        input.trim()
    }
