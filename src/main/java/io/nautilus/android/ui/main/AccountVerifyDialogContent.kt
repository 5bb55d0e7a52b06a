/*
 * Renders a modal verification panel on a dimmed, full-screen backdrop that moves up with the
 * on-screen keyboard. The typed code and the resend countdown live in MutableState objects the
 * caller owns. This composable writes the code and only reads the countdown. Nothing here lowers
 * resendSecondsState, so whatever owns it must count it down before Resend can be tapped. While
 * verifying is true, tapping the backdrop, Cancel, Resend or Confirm does nothing.
 */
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.NautilusColors
import org.xflash.android.R

/** Body of the email verification dialog: code field, resend button with countdown, and cancel/confirm actions. */
@Composable
internal fun AccountVerifyDialogContent(
    verifying: Boolean,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    onResend: () -> Unit,
    c: NautilusColors,
    errorText: String?,
    codeState: MutableState<String>,
    resendSecondsState: MutableState<Int>,
) {
    // The delegate writes each edit straight into the caller's state, so the text survives
    // recomposition and the caller can read or reset it.
    var code by codeState
    // The delegate is read-only here. A value above zero shows as a countdown such as "30s" and
    // blocks resend. Zero or a negative value shows the resend label.
    val resendSeconds by resendSecondsState

    // The ime insets padding keeps the centred card above the keyboard. A tap outside the card
    // dismisses the dialog unless a verification is running. The remembered interaction source
    // keeps the same instance across recompositions, and a null indication means the tap shows no
    // ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.ime)
            .background(Color.Black.copy(alpha = 0.55f), RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { if (!verifying) onDismiss() },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Clipping comes before the background so the fill follows the 18dp corners, and the
        // border repeats the same radius to line up with it.
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(c.bg2, RectangleShape)
                .border(1.dp, c.line2, RoundedCornerShape(18.dp))
                // Swallows taps so they don't reach the dismissing backdrop.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {})
                .padding(20.dp),
        ) {
            Text(
                stringResource(R.string.account_verify_email_title),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = c.fg0,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.account_verify_email_message),
                fontSize = 11.5.sp,
                lineHeight = 17.sp,
                color = c.fg2,
            )
            Spacer(Modifier.height(14.dp))
            // The code field and the resend button share one row. weight(1f) gives the field all
            // the width the button leaves free.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) {
                    // Nothing here filters out non-digits. The numeric keyboard is only an input
                    // hint, and onValueChange stores whatever text arrives.
                    DialogTextField(
                        value = code,
                        onValueChange = { code = it },
                        placeholder = stringResource(R.string.account_code_placeholder),
                        keyboardType = KeyboardType.Number,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // Resend works only when the countdown has reached zero or below and no
                // verification is running. For example, with resendSeconds at 12 the label reads
                // "12s" in fg3 and taps are ignored. At 0 it shows the resend string in the accent
                // colour.
                Row(
                    modifier = Modifier
                        .height(40.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(c.bg3, RectangleShape)
                        .border(1.dp, c.line2, RoundedCornerShape(10.dp))
                        .tappable(
                            enabled = resendSeconds <= 0 && !verifying,
                            onClick = { onResend() },
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label depends only on resendSeconds, not on verifying. So with 0 seconds
                    // left during a verification, it still shows the accent-coloured resend text
                    // while taps stay disabled.
                    Text(
                        text = if (resendSeconds > 0) "${resendSeconds}s" else stringResource(R.string.account_resend),
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Medium,
                        color = if (resendSeconds > 0) c.fg3 else c.accent,
                    )
                }
            }
            // The spacer and the error line are added only when errorText is non-null. An empty
            // string still adds both.
            errorText?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, fontSize = 11.sp, color = c.red)
            }
            Spacer(Modifier.height(18.dp))
            // The end arrangement pushes Cancel and Confirm to the right edge of the card.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Cancel follows the same rule as the backdrop: it is disabled while verifying.
                Row(
                    modifier = Modifier
                        .height(36.dp)
                        .clip(RoundedCornerShape(50))
                        .tappable(enabled = !verifying, onClick = { onDismiss() })
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.common_cancel),
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.Medium,
                        color = c.fg2,
                    )
                }
                Spacer(Modifier.width(4.dp))
                // Confirm also needs a non-blank code. "   " keeps it disabled, while " 123 "
                // enables it and is passed to onConfirm untrimmed.
                Row(
                    modifier = Modifier
                        .height(36.dp)
                        .clip(RoundedCornerShape(50))
                        .background(c.accentFill, RectangleShape)
                        .tappable(
                            enabled = !verifying && code.isNotBlank(),
                            onClick = { onConfirm(code) },
                        )
                        .padding(horizontal = 18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // During a verification the label changes to the verifying string, and the
                    // button's tap is already disabled by the check above.
                    Text(
                        text = if (verifying) {
                            stringResource(R.string.account_verifying)
                        } else {
                            stringResource(R.string.account_confirm)
                        },
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.Bold,
                        color = c.onAccentFill,
                    )
                }
            }
        }
    }
}
