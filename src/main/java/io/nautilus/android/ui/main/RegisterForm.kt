package io.nautilus.android.ui.main

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import io.nautilus.android.ui.components.tappable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.client.panel.api.AndroidCommConfig
import io.nautilus.android.ui.components.ASwitch
import io.nautilus.android.ui.components.PrimaryButton
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.AuthViewModel
import org.xflash.android.R

/**
 * The register tab: the e-mail (its name and an allowed domain when the panel limits domains), the
 * e-mail code when the panel verifies e-mails, the password, the invite code when the panel asks for
 * one, and the agreement with its terms and privacy texts; the captcha runs first when enabled.
 */
@Composable
fun RegisterForm(model: AuthViewModel, config: AndroidCommConfig, onSuccess: () -> Unit) {
    val ui = model.state.collectAsStateWithLifecycle().value
    val suffixes = config.emailWhitelistSuffix
    val email = rememberSaveable { mutableStateOf("") }
    var suffix by rememberSaveable { mutableStateOf(suffixes.firstOrNull()) }
    val code = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val invite = rememberSaveable { mutableStateOf("") }
    var agreed by rememberSaveable { mutableStateOf(false) }
    var legalDoc by remember { mutableStateOf<String?>(null) }
    val captcha = rememberCaptchaController(model, config)
    // With a domain list the field holds the name only.
    val fullEmail = suffix?.let { "${email.value.trim()}@$it" } ?: email.value.trim()

    Box {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            AuthField(
                label = stringResource(R.string.auth_email),
                icon = XIcons.mail,
                value = email.value,
                onValueChange = AuthInputHandler(model, email, if (suffix != null) 5 else 1),
                placeholder = stringResource(if (suffix != null) R.string.auth_email_name_placeholder else R.string.auth_email_placeholder),
                trailing = suffix?.let { current -> { EmailSuffixPicker(suffixes, current) { suffix = it } } },
                keyboardType = KeyboardType.Email,
                contentType = ContentType.EmailAddress,
            )
            if (config.isEmailVerify) {
                CodeField(
                    code.value,
                    stringResource(R.string.auth_code),
                    AuthInputHandler(model, code, 1),
                    ui.codeCooldownSeconds,
                    ui.sendingCode,
                    EmailCodeSendAction(fullEmail, !ui.sendingCode && ui.codeCooldownSeconds <= 0, model, config, captcha),
                )
            }
            PasswordField(
                value = password.value,
                label = stringResource(R.string.auth_password),
                onValueChange = AuthInputHandler(model, password, 1),
                placeholder = stringResource(R.string.auth_new_password_placeholder),
                imeAction = if (config.isInviteForce) ImeAction.Next else ImeAction.Done,
                contentType = ContentType.NewPassword,
            )
            if (config.isInviteForce) {
                AuthField(
                    label = stringResource(R.string.auth_invite),
                    icon = XIcons.ticket,
                    value = invite.value,
                    onValueChange = AuthInputHandler(model, invite, 1),
                    placeholder = stringResource(R.string.auth_invite_placeholder),
                    imeAction = ImeAction.Done,
                )
            }
            if (config.isAgreementEnable) {
                ConsentCheck(agreed, { agreed = it }, { legalDoc = "terms" }, { legalDoc = "privacy" })
            }
            ui.error?.let { AuthErrorSlot(it, ui.errorNonce) }
            PrimaryButton(
                label = stringResource(R.string.auth_flow_register),
                enabled = isValidEmail(fullEmail) && password.value.isNotEmpty() &&
                    (!config.isEmailVerify || code.value.isNotBlank()) &&
                    (!config.isInviteForce || invite.value.isNotBlank()) &&
                    (!config.isAgreementEnable || agreed),
                loading = ui.registerLoading,
                onClick = AuthRegisterAction(model, fullEmail, config, captcha, onSuccess, password, code, invite),
            )
        }
        Box(Modifier.matchParentSize()) { CaptchaVerifyingOverlay(captcha.verifying.value as Boolean) }
    }

    legalDoc?.let { doc ->
        LegalModal(doc, { d, locale -> loadLegalModal(model::registerAgreement, d, locale) }) { legalDoc = null }
    }
}

/** The agreement switch with its line, whose terms and privacy names open those texts. */
@Composable
fun ConsentCheck(checked: Boolean, onCheckedChange: (Boolean) -> Unit, onOpenTerms: () -> Unit, onOpenPrivacy: () -> Unit) {
    val c = LocalNautilusColors.current
    val terms = stringResource(R.string.legal_terms_title)
    val privacy = stringResource(R.string.legal_privacy_title)
    val line = stringResource(R.string.auth_agree, terms, privacy)
    val linkStyle = TextLinkStyles(SpanStyle(color = c.accent, fontWeight = FontWeight.Medium))
    val text = buildAnnotatedString {
        append(line)
        val t = line.indexOf(terms)
        addLink(LinkAnnotation.Clickable("terms", linkStyle, LinkClickHandler(onOpenTerms, 0)::onClick), t, t + terms.length)
        val p = line.indexOf(privacy)
        addLink(LinkAnnotation.Clickable("privacy", linkStyle, LinkClickHandler(onOpenPrivacy, 1)::onClick), p, p + privacy.length)
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        ASwitch(checked, onCheckedChange, interactive = true)
        Text(text, color = c.fg2, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

/** The "@domain" after the e-mail name, opening the list of the domains the panel allows. */
@Composable
private fun EmailSuffixPicker(names: List<String>, selected: String, onSelect: (String) -> Unit) {
    val c = LocalNautilusColors.current
    var open by remember { mutableStateOf(false) }
    Row(
        Modifier.clip(RoundedCornerShape(8.dp)).tappable { open = true }.padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("@$selected", color = c.fg1, fontSize = 13.sp, fontFamily = NautilusFonts.mono)
        Spacer(Modifier.width(2.dp))
        Icon(XIcons.chevronDown, contentDescription = null, modifier = Modifier.size(12.dp), tint = c.fg3)
    }
    if (!open) return
    val shape = RoundedCornerShape(12.dp)
    Popup(alignment = Alignment.TopEnd, onDismissRequest = { open = false }) {
        val scroll = rememberScrollState()
        Box(
            Modifier.shadow(16.dp, shape).clip(shape).background(c.bg3).border(1.dp, c.line1, shape)
                .width(176.dp).heightIn(max = 300.dp),
        ) {
            Column(Modifier.verticalScroll(scroll).padding(vertical = 6.dp)) {
                for (name in names) {
                    val active = name == selected
                    Row(
                        Modifier.fillMaxWidth()
                            .tappable {
                                onSelect(name)
                                open = false
                            }
                            .background(if (active) c.accent.copy(alpha = 0.12f) else Color.Transparent)
                            .padding(start = 14.dp, top = 11.dp, end = 16.dp, bottom = 11.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "@$name",
                            color = if (active) c.accent else c.fg1,
                            fontSize = 13.sp,
                            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                            fontFamily = NautilusFonts.mono,
                        )
                        if (active) Icon(XIcons.check, contentDescription = null, modifier = Modifier.size(14.dp), tint = c.accent)
                    }
                }
            }
            // A scrollbar only when the list is longer than the popup.
            if (scroll.maxValue > 0) {
                Canvas(
                    Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(4.dp).padding(horizontal = 1.dp, vertical = 6.dp),
                    onDraw = AuthScreenScrollbarDraw(scroll, c.line1, c.fg3),
                )
            }
        }
    }
}
