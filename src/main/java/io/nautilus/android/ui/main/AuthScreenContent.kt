/*
 * Renders one of two fixed pieces of the auth screen, chosen by kind and coloured from the given
 * palette. Kind 0 is a full-size dimmed overlay with a centred card that shows a spinner and the
 * captcha-verifying text, and any other kind is an 18 dp back-arrow icon. Neither piece has a
 * click handler of its own.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.NautilusColors
import org.xflash.android.R

/**
 * 认证界面中的小块可组合内容，[kind] 选择渲染哪一块。
 */
internal class AuthScreenContent(
    private val colors: NautilusColors,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            // 验证码校验中的半透明遮罩与居中提示。
            0 -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.45f), RectangleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(colors.bg3, RectangleShape)
                            .border(1.dp, colors.line1, RoundedCornerShape(14.dp))
                            .padding(horizontal = 20.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The spinner uses the accent colour at 18 dp, the same size as the back
                        // arrow.
                        SpinningRefreshIcon(colors.accent, 18.dp)
                        Text(
                            text = stringResource(R.string.auth_captcha_verifying),
                            color = colors.fg1,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }

            // 返回箭头图标。
            else -> {
                // Only the arrow is drawn, and this branch attaches no click handling.
                Icon(
                    imageVector = XIcons.arrowLeft,
                    contentDescription = stringResource(R.string.common_back),
                    modifier = Modifier.size(18.dp),
                    tint = colors.fg1,
                )
            }
        }
    }
}
