package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.ui.components.FilterChip
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.fmtBytes
import io.nautilus.android.ui.components.relativeTimeLabel
import io.nautilus.android.ui.components.segmentedCardRow
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.ProvidersViewModel
import org.xflash.android.R

/**
 * The geo databases in the core's home: each with its size and update time, and its update, which
 * ends in a message to [onMessage]. Without subscription access it offers [onOpenSubscription].
 */
@Composable
fun GeoDbScreen(
    onMessage: (String) -> Unit,
    onBack: () -> Unit,
    onOpenSubscription: () -> Unit,
    modifier: Modifier = Modifier,
    model: ProvidersViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    ProviderMessages(model, onMessage)

    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        CfgHeader(stringResource(R.string.providers_geo_title), onBack)
        val presentation = resourcePresentation(state, empty = state.geoFiles.isEmpty())
        ResourceStates(presentation, XIcons.globe, stringResource(R.string.providers_geo_empty), onOpenSubscription) {
            // One geo update at a time, none during the update of everything.
            val busy = state.updatingAll || state.geoFiles.any { it.updating }
            state.geoFiles.forEachIndexed { index, row ->
                ResourceFileRow(
                    name = row.file.name,
                    meta = "${fmtBytes(row.file.sizeBytes.toDouble())} · ${relativeTimeLabel(row.file.mtimeMs)}",
                    isFirst = index == 0,
                    isLast = index == state.geoFiles.lastIndex,
                    canUpdate = state.kernelReady && !busy,
                    updating = row.updating,
                    onUpdate = { model.updateGeo(row.file.target) },
                )
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * A file of a resource list, a part of a segmented card: its [name], the [meta] line under it and
 * an update button that spins while [updating].
 */
@Composable
internal fun ResourceFileRow(
    name: String,
    meta: String,
    isFirst: Boolean,
    isLast: Boolean,
    canUpdate: Boolean,
    updating: Boolean,
    onUpdate: () -> Unit,
) {
    val c = LocalNautilusColors.current
    Row(
        segmentedCardRow(Modifier.fillMaxWidth().padding(horizontal = 16.dp), isFirst, isLast)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Text(name, color = c.fg0, fontSize = 13.sp, fontWeight = FontWeight.Medium, fontFamily = NautilusFonts.mono)
            Spacer(Modifier.height(2.dp))
            Text(meta, color = c.fg3, fontSize = 11.sp)
        }
        Spacer(Modifier.width(12.dp))
        FilterChip(stringResource(R.string.providers_update), 0, enabled = canUpdate, loading = updating, onClick = onUpdate)
    }
}
