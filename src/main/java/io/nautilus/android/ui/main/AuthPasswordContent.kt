/*
 * Draws one of two small controls that write a Boolean state owned by the caller. Kind 0 is an eye
 * icon that flips the state, and any other kind is a red cancel label that only sets it to false.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.NautilusColors
import org.xflash.android.R

/**
 * 依赖同一个布尔状态的可组合内容，[kind] 选择渲染哪一种。
 */
internal class AuthPasswordContent(
    private val colors: NautilusColors,
    private val state: MutableState<Boolean>,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            // 切换密码可见性的眼睛图标。
            0 -> {
                // While the state is true the icon shows eye-off with the hide description, and
                // while it is false it shows the eye with the show description.
                val vector = if (state.value) XIcons.eyeOff else XIcons.eye
                val description = if (state.value) {
                    stringResource(R.string.auth_hide_password)
                } else {
                    stringResource(R.string.auth_show_password)
                }
                val fg3 = colors.fg3
                // The minimum interactive size comes before size, so the touch area can stay
                // larger than the 18 dp icon.
                val modifier = Modifier.minimumInteractiveComponentSize().size(18.dp)
                // Unkeyed remember keeps one toggle lambda for this position across
                // recompositions, and that lambda flips whatever value the state holds at click
                // time.
                val onToggle = remember { { state.value = !state.value } }
                Icon(
                    imageVector = vector,
                    contentDescription = description,
                    modifier = modifier.clickable(onClick = onToggle),
                    tint = fg3,
                )
            }

            // 红色的「取消」文字按钮。
            else -> {
                val label = stringResource(R.string.common_cancel)
                // Setting false is idempotent, so repeated taps change nothing further.
                val function = remember { { state.value = false } }
                Text(
                    text = label,
                    modifier = Modifier.tappable(onClick = function),
                    color = colors.red,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
