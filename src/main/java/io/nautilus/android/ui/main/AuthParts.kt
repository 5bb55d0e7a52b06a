package io.nautilus.android.ui.main

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.string
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import org.xflash.android.R

// The sign-in screens' parts: the fields, the social buttons, the notices and the captcha overlay.

/**
 * A labelled input with a leading [icon], [placeholder] while empty, an optional [trailing] part and
 * [error] under it. The keyboard's Done hides the keyboard and clears the focus.
 */
@Composable
fun AuthField(
    label: String,
    icon: ImageVector,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean = true,
    error: String? = null,
    enabled: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailing: (@Composable () -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    contentType: ContentType? = null,
) {
    val c = LocalNautilusColors.current
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val shape = RoundedCornerShape(12.dp)
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = c.fg2, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(6.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .height(46.dp)
                .clip(shape)
                .background(c.inputBg)
                .border(1.dp, if (error != null) c.red else c.inputBd, shape)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = c.fg3)
            Spacer(Modifier.width(10.dp))
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                // The label names the input for accessibility (and for tests).
                modifier = Modifier.weight(1f).semantics {
                    contentDescription = label
                    if (contentType != null) this.contentType = contentType
                },
                enabled = enabled,
                textStyle = TextStyle(color = c.fg0, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
                keyboardActions = KeyboardActions(onDone = {
                    keyboard?.hide()
                    focusManager.clearFocus()
                }),
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                cursorBrush = SolidColor(c.accent),
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        if (value.isEmpty()) Text(placeholder, color = c.fg4, fontSize = 14.sp)
                        inner()
                    }
                },
            )
            if (trailing != null) {
                Spacer(Modifier.width(8.dp))
                trailing()
            }
        }
        if (error != null) {
            Text(error, color = c.red, fontSize = 11.5.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/** The password input: hidden text with the eye toggle that shows it. */
@Composable
fun PasswordField(
    value: String,
    label: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    enabled: Boolean = true,
    imeAction: ImeAction = ImeAction.Done,
    contentType: ContentType = ContentType.Password,
    error: String? = null,
) {
    val c = LocalNautilusColors.current
    val visible = rememberSaveable { mutableStateOf(false) }
    AuthField(
        label = label,
        icon = XIcons.shield,
        value = value,
        onValueChange = onValueChange,
        placeholder = placeholder,
        error = error,
        enabled = enabled,
        visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailing = { AuthPasswordContent(c, visible, 0)() },
        keyboardType = KeyboardType.Password,
        imeAction = imeAction,
        contentType = contentType,
    )
}

/** The e-mail code input with its send button, which counts down [cooldownSeconds] after a send. */
@Composable
fun CodeField(
    code: String,
    label: String,
    onCodeChange: (String) -> Unit,
    cooldownSeconds: Int,
    sending: Boolean,
    onSend: () -> Unit,
) {
    AuthField(
        label = label,
        icon = XIcons.mail,
        value = code,
        onValueChange = onCodeChange,
        placeholder = stringResource(R.string.auth_code_placeholder),
        trailing = { ButtonContent(stringResource(R.string.auth_code_send), cooldownSeconds, cooldownSeconds <= 0 && !sending, sending, onSend, 0)() },
        keyboardType = KeyboardType.Number,
        contentType = ContentType.SmsOtpCode,
    )
}

/** A full-width sign-in button of another service; [outlined] draws it on no fill. */
@Composable
fun SocialButton(label: String, modifier: Modifier, enabled: Boolean, loading: Boolean, outlined: Boolean, onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier
            .fillMaxWidth()
            .height(46.dp)
            .clip(shape)
            .background(if (outlined) Color.Transparent else c.bg3)
            .border(1.dp, c.line2, shape)
            .tappable(enabled = enabled && !loading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (loading) {
            SpinningRefreshIcon(c.fg2, 16.dp)
        } else {
            Text(label, color = if (enabled) c.fg0 else c.fg3, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** A hairline on each side of [text], between the form and the other ways to sign in. */
@Composable
fun AuthDivider(text: String) {
    val c = LocalNautilusColors.current
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f).height(1.dp).background(c.line1))
        Text(text, color = c.fg3, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 12.dp))
        Box(Modifier.weight(1f).height(1.dp).background(c.line1))
    }
}

/** The form's error line. */
@Composable
fun AuthError(text: String) = AuthNotice(text, XIcons.alert, LocalNautilusColors.current.red)

/** [text] as the form's error; each new [index] (the error's nonce) shakes it with a haptic tick. */
@Composable
fun AuthErrorSlot(text: UiText, index: Int) {
    val shakeX = remember { Animatable(0f) }
    val haptics = LocalHapticFeedback.current
    LaunchedEffect(index) { authErrorShake(index, haptics, shakeX) }
    Box(Modifier.graphicsLayer { translationX = shakeX.value.dp.toPx() }) {
        AuthError(text.string())
    }
}

/** A notice that something went through, e.g. the password reset. */
@Composable
fun AuthSuccess(text: String) = AuthNotice(text, XIcons.check, LocalNautilusColors.current.green)

/** A line of the form in [color], on its own tint, with [icon]: the error and the success notice. */
@Composable
private fun AuthNotice(text: String, icon: ImageVector, color: Color) {
    val shape = RoundedCornerShape(10.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(color.copy(alpha = 0.1f))
            .border(1.dp, color.copy(alpha = 0.35f), shape)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = color)
        Text(text, color = color, fontSize = 12.5.sp)
    }
}

/** The back arrow and label that leave the password reset for the sign-in form. */
@Composable
fun BackToLogin(onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    Row(
        Modifier.clip(RoundedCornerShape(8.dp)).tappable(onClick = onClick).padding(vertical = 6.dp, horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AuthScreenContent(c, 1)()
        Text(stringResource(R.string.auth_back_to_login), color = c.fg1, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/** The small mono line above the title, after an accent dash. */
@Composable
fun KickerLine(text: String) {
    val c = LocalNautilusColors.current
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.width(18.dp).height(1.dp).background(c.accent))
        Text(text.uppercase(), color = c.accent, fontSize = 11.sp, fontFamily = NautilusFonts.mono, letterSpacing = 1.5.sp)
    }
}

/** The chip under the orb that takes the user to the sign-in form. */
@Composable
fun GoConnectChip(onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    val shape = RoundedCornerShape(50)
    Row(
        Modifier.clip(shape).background(c.bg3).border(1.dp, c.line2, shape).tappable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(6.dp).clip(shape).background(c.red))
        Text(stringResource(R.string.auth_go_connect), color = c.fg1, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Icon(XIcons.chevronRight, contentDescription = null, modifier = Modifier.size(12.dp), tint = c.fg3)
    }
}

/** Dims what lies beneath and says the human check is running, while [visible]. */
@Composable
fun CaptchaVerifyingOverlay(visible: Boolean) {
    if (visible) AuthScreenContent(LocalNautilusColors.current, 0)()
}

/** The refresh icon turning once every 750 ms, the sign-in screens' spinner. */
@Composable
fun SpinningRefreshIcon(color: Color, size: Dp = 16.dp) {
    val spin = rememberInfiniteTransition("authSpin")
    val angle by spin.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(750, easing = LinearEasing), RepeatMode.Restart),
        label = "authSpinAngle",
    )
    Icon(XIcons.refresh, contentDescription = null, modifier = Modifier.size(size).rotate(angle), tint = color)
}
