package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.ui.components.BushidoDivider
import io.nautilus.android.ui.components.DividerStyle
import io.nautilus.android.ui.components.EmptyState
import io.nautilus.android.ui.components.FaultEmptyState
import io.nautilus.android.ui.components.PrimaryButton
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcon
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.relativeTimeLabel
import io.nautilus.android.ui.components.resolve
import io.nautilus.android.ui.components.string
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.ProvidersUiState
import io.nautilus.android.viewmodel.ProvidersViewModel
import org.xflash.android.R

/**
 * The resources hub: links to the geo databases, the rule sets and the subscription's rules with
 * their counts ([onOpenRoute] opens each page), and the update of everything with its progress; its
 * outcome goes to [onMessage]. Without subscription access it offers [onOpenSubscription].
 */
@Composable
fun ResourcesHubScreen(
    onMessage: (String) -> Unit,
    onBack: () -> Unit,
    onOpenRoute: (String) -> Unit,
    onOpenSubscription: () -> Unit,
    modifier: Modifier = Modifier,
    model: ProvidersViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    val state by model.state.collectAsStateWithLifecycle()
    ProviderMessages(model, onMessage)

    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        CfgHeader(stringResource(R.string.tools_resources), onBack)
        ResourceStates(resourcePresentation(state, empty = false), XIcons.layers, "", onOpenSubscription) {
            XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                val newestGeo = state.geoFiles.maxOfOrNull { it.file.mtimeMs }
                ResourceLinkRow(
                    XIcons.globe,
                    stringResource(R.string.providers_geo_title),
                    buildAnnotatedString {
                        append(pluralStringResource(R.plurals.providers_geo_count, state.geoFiles.size, state.geoFiles.size))
                        if (newestGeo != null) {
                            append(" · ")
                            // The time of the newest file stands out from the count.
                            withStyle(SpanStyle(color = c.fg2)) {
                                append(relativeTimeLabel(newestGeo))
                            }
                        }
                    },
                    { onOpenRoute("providers-geo") },
                    first = true,
                )
                ResourceLinkRow(
                    XIcons.layers,
                    stringResource(R.string.providers_rulesets_title),
                    AnnotatedString(pluralStringResource(R.plurals.providers_rulesets_count, state.providers.size, state.providers.size)),
                    { onOpenRoute("providers-rulesets") },
                )
                ResourceLinkRow(
                    XIcons.rules,
                    stringResource(R.string.providers_rules_title),
                    AnnotatedString(pluralStringResource(R.plurals.providers_rules_count, state.rules.size, state.rules.size)),
                    { onOpenRoute("providers-rules") },
                )
            }
            Spacer(Modifier.height(16.dp))
            Box(Modifier.padding(horizontal = 16.dp)) {
                PrimaryButton(
                    stringResource(R.string.providers_update_all),
                    enabled = state.kernelReady,
                    loading = state.updatingAll,
                    onClick = model::updateAll,
                )
            }
            val progress = state.progress
            if (progress != null) {
                // Step and total, then what the step updates: "2/4 · ads".
                val (step, total) = progress
                Spacer(Modifier.height(10.dp))
                Text(
                    "$step/$total · ${state.progressLabel?.string().orEmpty()}",
                    modifier = Modifier.padding(horizontal = 22.dp),
                    color = c.fg2,
                    fontSize = 11.sp,
                    fontFamily = NautilusFonts.mono,
                )
                Spacer(Modifier.height(6.dp))
                Box(Modifier.fillMaxWidth().padding(horizontal = 22.dp).height(3.dp).clip(RoundedCornerShape(2.dp)).background(c.bg3)) {
                    Box(Modifier.fillMaxWidth(step.toFloat() / total).height(3.dp).background(c.accent))
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/** A link of the hub: [icon], [title] over its [subtitle], and a chevron; a row after the [first] has a divider above. */
@Composable
fun ResourceLinkRow(icon: ImageVector, title: String, subtitle: AnnotatedString, onClick: () -> Unit, first: Boolean = false) {
    val c = LocalNautilusColors.current
    if (!first) BushidoDivider(DividerStyle.Soft)
    Row(
        Modifier.fillMaxWidth().tappable(onClick = onClick).padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        XIcon(icon, c.accent, 18.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = c.fg0, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, color = c.fg3, fontSize = 11.sp)
        }
        XIcon(XIcons.chevronRight, c.fg3, 16.dp)
    }
}

/** What a resource page shows for [state]: loading, the lost subscription, nothing ([empty]), or its content. */
internal fun resourcePresentation(state: ProvidersUiState, empty: Boolean): ResourceContentPresentation {
    val reason = state.subscriptionReason
    return when {
        !state.loaded -> ResourceContentPresentation.Loading.INSTANCE
        reason != null -> ResourceContentPresentation.SubscriptionUnavailable(reason)
        empty -> ResourceContentPresentation.Empty.INSTANCE
        else -> ResourceContentPresentation.Content.INSTANCE
    }
}

/**
 * Draws [presentation]: the loading line, the subscription fault with its way to the subscription
 * ([onOpenSubscription]), an empty state titled [emptyTitle], or [content].
 */
@Composable
internal fun ResourceStates(
    presentation: ResourceContentPresentation,
    emptyIcon: ImageVector,
    emptyTitle: String,
    onOpenSubscription: () -> Unit,
    content: @Composable () -> Unit,
) {
    val c = LocalNautilusColors.current
    when (presentation) {
        is ResourceContentPresentation.Loading -> Box(Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.common_loading), color = c.fg3, fontSize = 12.5.sp, fontFamily = NautilusFonts.mono)
        }
        is ResourceContentPresentation.SubscriptionUnavailable -> FaultEmptyState(AppFault.SubscriptionUnavailable, onOpenSubscription)
        is ResourceContentPresentation.Empty -> EmptyState(emptyIcon, emptyTitle)
        else -> content()
    }
}

/** Passes what [model] tells (an update done or failed) to [onMessage] while the page is shown. */
@Composable
internal fun ProviderMessages(model: ProvidersViewModel, onMessage: (String) -> Unit) {
    val context: Context = LocalContext.current
    LaunchedEffect(model) {
        model.events.collect { onMessage(it.resolve(context)) }
    }
}
