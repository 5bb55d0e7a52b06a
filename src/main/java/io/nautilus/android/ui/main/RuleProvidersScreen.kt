package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.fmtBytes
import io.nautilus.android.ui.components.relativeTimeLabel
import io.nautilus.android.viewmodel.ProvidersViewModel
import java.time.Instant
import org.xflash.android.R

/**
 * The rule providers of the running config: each with its behaviour, rule count, file size and
 * update time, and its update, which ends in a message to [onMessage]. Without subscription access
 * it offers [onOpenSubscription].
 */
@Composable
fun RuleProvidersScreen(
    onMessage: (String) -> Unit,
    onBack: () -> Unit,
    onOpenSubscription: () -> Unit,
    modifier: Modifier = Modifier,
    model: ProvidersViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    ProviderMessages(model, onMessage)

    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        CfgHeader(stringResource(R.string.providers_rulesets_title), onBack)
        val presentation = resourcePresentation(state, empty = state.providers.isEmpty())
        ResourceStates(presentation, XIcons.layers, stringResource(R.string.providers_rulesets_empty), onOpenSubscription) {
            state.providers.forEachIndexed { index, row ->
                val info = row.info
                // The core's update time is an instant; one it does not give as such shows as it is.
                val updatedMs = runCatching { Instant.parse(info.updatedAt).toEpochMilli() }.getOrNull()
                val updated = updatedMs?.let { relativeTimeLabel(it) } ?: info.updatedAt
                val meta = listOfNotNull(
                    info.behavior.ifEmpty { null },
                    pluralStringResource(R.plurals.providers_rule_entries, info.ruleCount, info.ruleCount),
                    row.sizeBytes?.let { fmtBytes(it.toDouble()) },
                    updated.ifEmpty { null },
                ).joinToString(" · ")
                ResourceFileRow(
                    name = info.name,
                    meta = meta,
                    isFirst = index == 0,
                    isLast = index == state.providers.lastIndex,
                    canUpdate = state.kernelReady && !state.updatingAll && !row.updating,
                    updating = row.updating,
                    onUpdate = { model.updateProvider(info.name) },
                )
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}
