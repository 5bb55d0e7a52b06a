/*
 * Renders the account card as one column: an identity row with avatar initials, display name, plan
 * line, an optional offline badge and a logout button, then a divider, then a row of three wallet
 * figures and a wallet button. The avatar and wallet figures read the nullable info parameter,
 * while the plan line reads the separate uiState, so they come from two sources. Logout goes to
 * the onLogout callback, and the wallet button only writes true into the shared walletSheetVisible
 * state.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.nautilus.android.client.panel.api.UserInfo
import io.nautilus.android.ui.components.Pill
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.AccountUiState

import java.text.SimpleDateFormat
import java.util.Date

import org.xflash.android.R

// 账户卡片：身份、套餐、退出登录与钱包资产。
@Composable
internal fun AccountSection(
    colors: NautilusColors,
    isOffline: Boolean,
    onLogout: () -> Unit,
    info: UserInfo?,
    displayName: String,
    uiState: State<AccountUiState>,
    walletSheetVisible: MutableState<Boolean>,
) {
    Column(Modifier.padding(16.dp)) {
        // —— IdentityCard ——
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar gradient runs from accentFill to a darker copy whose red, green and blue
            // are each multiplied by 0.78 with alpha forced to 1, so a channel of 1.0 ends at
            // 0.78. Clip comes before background so the gradient takes the rounded corners.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(colors.accentFill, Color(red = colors.accentFill.red * 0.78f, green = colors.accentFill.green * 0.78f, blue = colors.accentFill.blue * 0.78f, alpha = 1f))
                        )
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Initials come from the trimmed email. A null or blank email shows "··";
                // otherwise the first two characters are upper-cased, so "bob@mail" becomes "BO"
                // and a one-character email yields one letter.
                Text(
                    text = (info?.email?.trim().orEmpty().let { if (it.isEmpty()) "··" else it.take(2).uppercase() }),
                    fontSize = 16.sp, fontWeight = FontWeight.Bold, color = colors.onAccentFill,
                )
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives this column whatever width the avatar, badge and logout button leave,
            // so a long display name is cut to one line with an ellipsis instead of pushing the
            // buttons off the row.
            Column(Modifier.weight(1f)) {
                Text(displayName, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = colors.fg0, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Reading uiState.value here makes the plan line recompose when the account state
                // changes, and each of the three states maps to one line of text.
                val planLine = when (val s = uiState.value) {
                    is AccountUiState.Loading -> stringResource(R.string.common_loading)
                    is AccountUiState.Loaded -> {
                        // expiredAt is read as seconds and multiplied by 1000 for the
                        // millisecond-based Date, then formatted year-month-day in the first
                        // locale of the current configuration. A null expiry selects the
                        // permanent-validity string instead.
                        val expiry = s.info.expiredAt?.let {
                            val fmt = SimpleDateFormat("yyyy-MM-dd", LocalConfiguration.current.locales[0])
                            val dateStr = fmt.format(Date(it * 1000))
                            stringResource(R.string.account_expiry_date, dateStr)
                        } ?: stringResource(R.string.account_expiry_permanent)
                        // A missing plan name falls back to the no-plan string, and plan and
                        // expiry are joined with a middle dot.
                        val plan = s.info.planName ?: stringResource(R.string.account_no_plan)
                        "$plan · $expiry"
                    }
                    is AccountUiState.Error -> stringResource(R.string.account_plan_unavailable)
                }
                Text(planLine, fontSize = 10.5.sp, color = colors.fg3, modifier = Modifier.padding(top = 2.dp))
            }
            // The offline badge and its trailing spacer appear together, so the gap before the
            // logout button exists only when the badge is shown.
            if (isOffline) {
                Pill(
                    stringResource(R.string.common_badge_offline),
                    active = false,
                    fontSize = 9.5.sp,
                    minHeight = 20.dp,
                    horizontalPadding = 7.dp,
                    textColor = colors.fg3,
                )
                Spacer(Modifier.width(8.dp))
            }
            // 退出登录
            Row(
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .heightIn(min = 30.dp)
                    .clip(RoundedCornerShape(50))
                    .background(colors.bg3)
                    .border(1.dp, colors.line2, RoundedCornerShape(50))
                    .tappable(onClick = { onLogout() })
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon has no content description because the text beside it names the action.
                // minimumInteractiveComponentSize keeps the touch area at the Material minimum
                // even when the drawn pill is only 30 dp tall. RoundedCornerShape(50) means 50
                // percent corners, which gives a full pill.
                Icon(XIcons.logout, null, modifier = Modifier.size(12.dp), tint = colors.red)
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.account_logout), fontSize = 11.5.sp, fontWeight = FontWeight.Medium, color = colors.red)
            }
        }
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(1.dp).background(colors.line1))
        Spacer(Modifier.height(12.dp))
        // —— 资产 WalletStatCells ——
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Each triple is a label, a formatted amount and a text colour. The total is balance
            // plus commission, with each missing value counted as 0, so balance 1200 and
            // commission 300 pass 1500 to formatYuan; with no info all three cells show
            // formatYuan(0).
            val cells = listOf(
                Triple(
                    stringResource(R.string.account_wallet_total),
                    formatYuan((info?.balance ?: 0) + (info?.commissionBalance ?: 0)),
                    colors.fg1,
                ),
                Triple(
                    stringResource(R.string.account_wallet_balance),
                    formatYuan(info?.balance ?: 0),
                    colors.fg0,
                ),
                Triple(
                    stringResource(R.string.account_wallet_commission),
                    formatYuan(info?.commissionBalance ?: 0),
                    colors.fg1,
                ),
            )
            // A divider goes only before cells after the first, so three cells get two inner
            // dividers. Each cell has weight 1 and takes an equal share of the width left after
            // the fixed dividers and the wallet button.
            cells.forEachIndexed { i, (label, value, tone) ->
                if (i > 0) {
                    Box(Modifier.width(1.dp).height(30.dp).background(colors.line1))
                }
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(value, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = tone, fontFamily = NautilusFonts.mono)
                    Text(label, fontSize = 10.sp, color = colors.fg3, modifier = Modifier.padding(top = 2.dp))
                }
            }
            // This extra divider separates the last figure from the wallet button.
            Box(Modifier.width(1.dp).height(30.dp).background(colors.line1))
            // 钱包管理入口
            Box(
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.surfaceInset)
                    .border(1.dp, colors.line1, RoundedCornerShape(10.dp))
                    .tappable(onClick = { walletSheetVisible.value = true }),
                contentAlignment = Alignment.Center,
            ) {
                // The wallet button only sets walletSheetVisible to true; nothing here sets it
                // back to false. Its icon has a content description because the button has no
                // visible label.
                Icon(XIcons.wallet, stringResource(R.string.account_wallet_manage), modifier = Modifier.size(17.dp), tint = colors.accent)
            }
        }
    }
}
