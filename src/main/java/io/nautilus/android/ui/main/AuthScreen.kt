package io.nautilus.android.ui.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.client.panel.api.AndroidCommConfig
import io.nautilus.android.ui.components.ASegmented
import io.nautilus.android.ui.components.PrimaryButton
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.viewmodel.AuthUiState
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.EmailExistence
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.xflash.android.R

// Sign-in screen: the idle orb, the sign-in / register tabs over their forms, the password reset,
// and Google and Apple sign-in.

/** The flows the screen switches between: the two tabs, then the password reset. */
private val AuthFlows = listOf(
    AuthFlow("login", R.string.auth_flow_login, R.string.auth_login_title, R.string.auth_login_sub),
    AuthFlow("register", R.string.auth_flow_register, R.string.auth_register_title, R.string.auth_register_sub),
    AuthFlow("forgot", R.string.auth_flow_forgot, R.string.auth_forgot_title, R.string.auth_forgot_sub),
)

/**
 * Shown while signed out: signing in, registering and resetting the password against the panel
 * whose comm [config] says which fields and checks it wants. Every sign-in calls [onSuccess].
 */
@Composable
fun AuthScreen(model: AuthViewModel, config: AndroidCommConfig, onSuccess: () -> Unit) {
    val c = LocalNautilusColors.current
    val uiState = model.state.collectAsStateWithLifecycle()
    val ui = uiState.value
    val flowState = rememberSaveable { mutableStateOf("login") }
    val flow = AuthFlows.first { it.id == flowState.value }
    val resetNotice = rememberSaveable { mutableStateOf(false) }
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // A finished reset comes back to the sign-in form with its notice.
    LaunchedEffect(ui.resetSuccess) { authScreenResetNotice(model, uiState, flowState, resetNotice) }
    // Coming back from the browser (or after the process was recreated) picks up an Apple sign-in.
    LifecycleResumeEffect(model) {
        resumeAppleSignIn(model, onSuccess)
        onPauseOrDispose { }
    }

    Box(Modifier.fillMaxSize().background(c.bg0).drawBehind(AuthScreenDrawLambda(c, 0))) {
        Column(
            Modifier
                .fillMaxSize()
                .nestedScroll(remember(keyboard, focusManager) { HideKeyboardOnScrollConnection(keyboard, focusManager) })
                .verticalScroll(rememberScrollState())
                .systemBarsPadding()
                .imePadding()
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Canvas(Modifier.size(120.dp), onDraw = AuthScreenDrawLambda(c, 1))
                Spacer(Modifier.height(10.dp))
                GoConnectChip(AuthSwitchFlowAction(model, flowState, 1))
            }
            KickerLine(stringResource(R.string.app_name))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(flow.title), color = c.fg0, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
                flow.sub?.let { Text(stringResource(it), color = c.fg2, fontSize = 13.sp) }
            }
            if (flow.id == "forgot") {
                BackToLogin(AuthSwitchFlowAction(model, flowState, 0))
            } else {
                val tabs = AuthFlows.take(2)
                val onFlow = AuthInputHandler(model, flowState, 0)
                ASegmented(
                    options = tabs.map { stringResource(it.label) },
                    selectedIndex = tabs.indexOf(flow),
                    onSelect = { onFlow(tabs[it].id) },
                    modifier = Modifier.fillMaxWidth(),
                    minHeight = 38.dp,
                )
            }
            when (flow.id) {
                "register" -> RegisterForm(model, config, onSuccess)
                "forgot" -> ForgotForm(model, config, ui)
                else -> LoginForm(model, config, ui, flowState, resetNotice.value, onSuccess)
            }
        }
    }
}

@Composable
private fun LoginForm(
    model: AuthViewModel,
    config: AndroidCommConfig,
    ui: AuthUiState,
    flowState: MutableState<String>,
    resetNotice: Boolean,
    onSuccess: () -> Unit,
) {
    val c = LocalNautilusColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    // Raised while the Credential Manager sheet is up, before the view model's googleLoading.
    val googleLaunching = remember { mutableStateOf(false) }
    val signingIn = ui.loading || ui.googleLoading || ui.appleLoading || googleLaunching.value

    EmailField(model, email)
    PasswordField(
        value = password.value,
        label = stringResource(R.string.auth_password),
        onValueChange = AuthInputHandler(model, password, 1),
        placeholder = stringResource(R.string.auth_password_placeholder),
    )
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Text(
            stringResource(R.string.auth_forgot_link),
            color = c.accent,
            fontSize = 12.5.sp,
            modifier = Modifier.tappable(onClick = AuthSwitchFlowAction(model, flowState, 2)).padding(4.dp),
        )
    }
    if (resetNotice) AuthSuccess(stringResource(R.string.auth_reset_done))
    ui.error?.let { AuthErrorSlot(it, ui.errorNonce) }
    PrimaryButton(
        label = stringResource(R.string.auth_flow_login),
        enabled = isValidEmail(email.value) && password.value.isNotEmpty() && !signingIn,
        loading = ui.loading,
    ) { model.login(email.value.trim(), password.value, onSuccess) }

    if (config.googleClientId.isNotBlank() || config.appleClientId.isNotBlank()) {
        AuthDivider(stringResource(R.string.auth_or))
    }
    if (config.googleClientId.isNotBlank()) {
        SocialButton(stringResource(R.string.auth_google), Modifier, !signingIn, ui.googleLoading || googleLaunching.value, false) {
            googleLaunching.value = true
            scope.launch {
                try {
                    when (val result = GoogleSignInLauncher(context, 0).signIn(config.googleClientId)) {
                        is GoogleSignInLauncher.Result.Success -> model.loginWithGoogle(result.idToken, onSuccess)
                        is GoogleSignInLauncher.Result.Failed -> model.reportGoogleSignInError(UiText.Raw(result.message))
                        GoogleSignInLauncher.Result.NoAccount -> model.reportGoogleSignInError(UiText.Res(R.string.auth_google_unreachable))
                        GoogleSignInLauncher.Result.Cancelled -> Unit
                    }
                } finally {
                    googleLaunching.value = false
                }
            }
        }
    }
    if (config.appleClientId.isNotBlank()) {
        SocialButton(stringResource(R.string.auth_apple), Modifier, !signingIn, ui.appleLoading, true) {
            model.loginWithApple({ url -> openInBrowser(context, url) }, onSuccess)
        }
    }
}

/** The e-mail field of the sign-in and reset forms. */
@Composable
private fun EmailField(model: AuthViewModel, email: MutableState<String>) {
    AuthField(
        label = stringResource(R.string.auth_email),
        icon = XIcons.mail,
        value = email.value,
        onValueChange = AuthInputHandler(model, email, 1),
        placeholder = stringResource(R.string.auth_email_placeholder),
        keyboardType = KeyboardType.Email,
        contentType = ContentType.EmailAddress,
    )
}

/** The password reset: a code to the account's e-mail, then the new password. */
@Composable
private fun ForgotForm(model: AuthViewModel, config: AndroidCommConfig, ui: AuthUiState) {
    val email = rememberSaveable { mutableStateOf("") }
    val code = rememberSaveable { mutableStateOf("") }
    val newPassword = rememberSaveable { mutableStateOf("") }
    val captcha = rememberCaptchaController(model, config)
    Box {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            EmailField(model, email)
            CodeField(code.value, stringResource(R.string.auth_code), AuthInputHandler(model, code, 1), ui.codeCooldownSeconds, ui.sendingCode) {
                // An invalid e-mail sends nothing; the reset asks for an account that exists.
                if (isValidEmail(email.value)) {
                    model.sendEmailCode(email.value.trim(), config.isCaptchaEnable, captcha.run as suspend () -> String?, EmailExistence.MustExist)
                }
            }
            PasswordField(
                value = newPassword.value,
                label = stringResource(R.string.auth_new_password),
                onValueChange = AuthInputHandler(model, newPassword, 1),
                placeholder = stringResource(R.string.auth_new_password_placeholder),
                contentType = ContentType.NewPassword,
            )
            ui.error?.let { AuthErrorSlot(it, ui.errorNonce) }
            PrimaryButton(
                label = stringResource(R.string.auth_flow_forgot),
                enabled = isValidEmail(email.value) && code.value.isNotBlank() && newPassword.value.isNotEmpty(),
                loading = ui.resetLoading,
            ) { model.resetPassword(email.value.trim(), code.value.trim(), newPassword.value) {} }
        }
        Box(Modifier.matchParentSize()) { CaptchaVerifyingOverlay(captcha.verifying.value as Boolean) }
    }
}

/**
 * The captcha of a form: the panel's Turnstile page when its comm config enables the captcha, run
 * through [rememberCaptchaRun]; `verifying` is up while a challenge runs.
 */
@Composable
internal fun rememberCaptchaController(model: AuthViewModel, config: AndroidCommConfig): CaptchaController {
    val context = LocalContext.current
    val enabled = config.isCaptchaEnable
    val verifying = remember { mutableStateOf(false) }
    // The page's address; it stays null (and the captcha fails) when the panel cannot be reached.
    val turnstileUrl = produceState<String?>(null, enabled) {
        value = if (!enabled) null else runCatching { model.api.turnstilePageUrl() }.getOrNull()
    }
    return remember(config) {
        val run: suspend () -> String? = { rememberCaptchaRun(enabled, verifying, context, config, turnstileUrl) }
        CaptchaController(run as Function1<*, *>, verifying)
    }
}

/**
 * Switches the screen to [flow] ("login", "register" or "forgot"). Requests still running for the
 * flow left behind no longer touch the form (the auth-flow generation moves on); their loading
 * flags and any error are cleared, while a code's cooldown keeps counting.
 */
fun switchFlow(model: AuthViewModel, state: MutableState<String>, flow: String) {
    if (state.value == flow) return
    state.value = flow
    model.authFlowGeneration++
    model._state.update { AuthUiState(codeCooldownSeconds = it.codeCooldownSeconds) }
}

/** Whether [email] reads as an e-mail address; surrounding spaces are ignored. */
fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

/** Opens [url] in the browser; false when no app can open it. */
private fun openInBrowser(context: Context, url: String): Boolean = try {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    true
} catch (_: ActivityNotFoundException) {
    false
}
