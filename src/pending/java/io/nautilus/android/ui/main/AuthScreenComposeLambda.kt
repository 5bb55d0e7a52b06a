/*
 * Wraps two composable bodies as a Function2<Composer, Int, Unit> so they can be held and re-run
 * as restartable calls. The public constructors pack their arguments into generic slots and pick
 * classId 0 or 1. Case 0 draws the send-code button, skipping when the composer reports nothing to
 * do. Any other id re-invokes ASwitch with the stored arguments.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.ASwitch
import io.nautilus.android.ui.theme.NautilusColors
import org.xflash.android.R

class AuthScreenComposeLambda private constructor(
  val classId: Int,
  val flag: Boolean,
  val firstArg: Any,
  val secondArg: Any,
  val intArg: Int,
  val secondFlag: Boolean,
) : Function2<Composer, Int, Unit> {

  // Send-code button: countdown label, progress ellipsis or the send text.
  constructor(
    disabled: Boolean,
    colors: NautilusColors,
    onClick: () -> Unit,
    seconds: Int,
    sending: Boolean,
  ) : this(0, disabled, colors, onClick, seconds, sending)

  // Restartable call of ASwitch.
  constructor(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    changed: Int,
  ) : this(1, checked, onCheckedChange, modifier, changed, enabled)

  override fun invoke(composer: Composer, changed: Int) {
    when (classId) {
      0 -> {
        val colors = firstArg as NautilusColors
        @Suppress("UNCHECKED_CAST")
        val onClick = secondArg as () -> Unit
        // When the composer should not run this body, skipToGroupEnd must be called so it moves
        // past this group's recorded content instead of leaving it unbalanced.
        if (!composer.shouldExecute(changed and 0b0001, changed and 0b0011 != 0b0010)) {
          composer.skipToGroupEnd()
          return
        }
        // Here flag means disabled. A disabled button shows muted fg3 text on a bg3 fill and
        // ignores clicks. An enabled one uses the accent colour with a 12% tinted fill and a 50%
        // border.
        val btnColor = if (flag) colors.fg3 else colors.accent
        Box(
          modifier = Modifier
            .height(30.dp)
            .then(
              if (flag) Modifier.background(colors.bg3, RoundedCornerShape(8.dp))
              else Modifier
                .background(
                  colors.accent.copy(alpha = 0.12f),
                  RoundedCornerShape(8.dp),
                )
                .border(
                  width = 1.dp,
                  color = colors.accent.copy(alpha = 0.5f),
                  shape = RoundedCornerShape(8.dp),
                )
            )
            .clickable(enabled = !flag) { onClick() }
            .padding(horizontal = 12.dp),
          contentAlignment = Alignment.Center,
        ) {
          Text(
            text = when {
              // The countdown wins over the sending state, so seconds = 5 with sending true shows
              // "5s". Only zero or negative seconds fall through to the ellipsis or the send text.
              intArg > 0 -> "${intArg}s"
              secondFlag -> "…"
              else -> stringResource(R.string.auth_code_send)
            },
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            color = btnColor,
          )
        }
      }

      else -> {
        @Suppress("UNCHECKED_CAST")
        val onCheckedChange = firstArg as (Boolean) -> Unit
        val modifier = secondArg as Modifier
        // The second constructor fills the slots this way: flag is checked, secondFlag is enabled,
        // and intArg holds the caller's changed flags, which get their lowest bit set before
        // ASwitch reads them.
        ASwitch(
          flag,
          onCheckedChange,
          modifier,
          secondFlag,
          composer,
          Updater.updateChangedFlags(intArg or 0b0001),
        )
      }
    }
  }
}
