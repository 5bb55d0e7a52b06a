package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.client.RuleInfo
import io.nautilus.android.ui.components.EmptyState
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.segmentedCardRow
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.ProvidersViewModel
import org.xflash.android.R

/**
 * The rules of the running subscription config, in order, with a search over their payloads.
 * Without subscription access it offers [onOpenSubscription]; [onMessage] takes what the view model
 * tells.
 */
@Composable
fun SubscriptionRulesScreen(
    onMessage: (String) -> Unit,
    onBack: () -> Unit,
    onOpenSubscription: () -> Unit,
    modifier: Modifier = Modifier,
    model: ProvidersViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    val query by model.rulesQuery.collectAsStateWithLifecycle()
    val filtered by model.filteredRules.collectAsStateWithLifecycle()
    ProviderMessages(model, onMessage)

    LazyColumn(modifier.fillMaxSize()) {
        item { CfgHeader(stringResource(R.string.providers_rules_title), onBack) }
        val presentation = resourcePresentation(state, empty = state.rules.isEmpty())
        if (presentation !is ResourceContentPresentation.Content) {
            item { ResourceStates(presentation, XIcons.rules, stringResource(R.string.sub_rules_empty), onOpenSubscription) {} }
        } else {
            item { SearchBox(query, model::setRulesQuery, { model.setRulesQuery("") }) }
            if (filtered.isEmpty()) {
                item { EmptyState(XIcons.search, stringResource(R.string.sub_rules_no_match)) }
            } else {
                val rules = filtered
                items(rules.size, contentType = RuleKeyFunction(rules)) { index ->
                    Box(
                        segmentedCardRow(Modifier.fillMaxWidth().padding(horizontal = 16.dp), index == 0, index == rules.lastIndex),
                    ) {
                        Box(Modifier.padding(horizontal = 14.dp, vertical = 9.dp)) { ResourceRuleLine(rules[index]) }
                    }
                }
            }
        }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/** One rule: its type, its payload (none for MATCH) and the proxy it sends to. */
@Composable
fun ResourceRuleLine(rule: RuleInfo) {
    val c = LocalNautilusColors.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(rule.type, color = c.accent, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = NautilusFonts.mono)
        Spacer(Modifier.width(8.dp))
        Text(
            rule.payload,
            modifier = Modifier.weight(1f),
            color = c.fg0,
            fontSize = 12.sp,
            fontFamily = NautilusFonts.mono,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(8.dp))
        Text(rule.proxy, color = c.fg2, fontSize = 11.sp, fontFamily = NautilusFonts.mono)
    }
}
