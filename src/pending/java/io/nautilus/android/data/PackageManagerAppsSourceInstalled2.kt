/*
 * Runs one of six suspend blocks chosen by the integer key, casting the stored receiver to the
 * type that block needs. Key 1 opens a text classification session for a selection helper and
 * stores it on that helper. Key 2 lists which known geo files exist in a home directory. Keys 3 to
 * 5 trigger a device load, call a plain function, or clear a rules query, each returning Unit. Any
 * other key parses proxy node names and types from a stored YAML config. A receiver of the wrong
 * type for its key fails with a cast exception.
 */
package io.nautilus.android.data

import android.view.textclassifier.TextClassificationContext
import android.view.textclassifier.TextClassificationManager
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl
import io.nautilus.android.client.panel.nodes.ParsedNode
import io.nautilus.android.client.panel.nodes.SubscriptionNodeParser
import io.nautilus.android.viewmodel.AccountViewModel
import io.nautilus.android.viewmodel.NodesViewModel
import io.nautilus.android.viewmodel.ProvidersViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** Suspend blocks selected by [classId], each acting on [thisRef]. */
class PackageManagerAppsSourceInstalled2(
    private val thisRef: Any,
    private val classId: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val unit = Unit
        val receiver = thisRef
        return when (classId) {
            1 -> {
                val impl = receiver as PlatformSelectionBehaviorsImpl
                val context = impl.context
                val selectedTextType = impl.selectedTextType
                val textClassificationManager = context.getSystemService(TextClassificationManager::class.java)
                // Maps the enum by ordinal, so 0 becomes "edittext" and 1 becomes "textview"; any
                // later constant throws NoWhenBranchMatchedException, so a new constant needs a
                // branch here.
                val widgetType = when (selectedTextType.ordinal) {
                    0 -> "edittext"
                    1 -> "textview"
                    else -> throw NoWhenBranchMatchedException()
                }
                val classificationSessionContext =
                    TextClassificationContext.Builder(context.packageName, widgetType).build()
                val newTextClassificationSession =
                    textClassificationManager.createTextClassificationSession(classificationSessionContext)
                // The session is stored on the helper before it is returned, so the caller and the
                // helper hold the same instance.
                impl.textClassificationSession = newTextClassificationSession
                newTextClassificationSession
            }
            2 -> {
                val intentionalScan = HomeDirProviderFilesSource.KNOWN_GEO_FILES
                val result = receiver as HomeDirProviderFilesSource
                val destination = ArrayList<GeoFileRow>()
                // Rows follow the order of KNOWN_GEO_FILES; entries whose path is missing or is
                // not a regular file are skipped, so the list can be empty.
                for ((name, target) in intentionalScan) {
                    val file = File(result.homeDir, name)
                    val row: GeoFileRow? = if (file.isFile) GeoFileRow(file.length(), file.lastModified(), name, target) else null
                    if (row != null) {
                        destination.add(row)
                    }
                }
                destination
            }
            3 -> {
                (receiver as AccountViewModel).loadDevices()
                unit
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                (receiver as () -> Any?).invoke()
                unit
            }
            5 -> {
                (receiver as ProvidersViewModel).mutableRulesQuery.value = ""
                unit
            }
            else -> {
                val vm = receiver as NodesViewModel
                // A null config makes the whole block return null, which is distinct from the
                // empty list returned when the config has no proxies header.
                val config = vm.store.read()
                if (config != null) {
                    val regex = SubscriptionNodeParser.NAME_RE
                    val rawNodeLines = config.yaml.lines()
                    // The header matches only when the line is exactly "proxies:" after trailing
                    // whitespace is trimmed; leading spaces or an inline value give an empty list.
                    val rawNodesHeaderIdx = rawNodeLines.indexOfFirst { it.trimEnd() == "proxies:" }
                    val parsed: List<ParsedNode> = if (rawNodesHeaderIdx >= 0) {
                        val parsed2 = ArrayList<ParsedNode>()
                        var pendingName: String? = null
                        var pendingType: String? = null

                        // Emits the pending node, if a name has been seen.
                        fun flush() {
                            val name = pendingName ?: return
                            parsed2.add(ParsedNode(name, pendingType))
                        }

                        var idx = rawNodesHeaderIdx + 1
                        val n = rawNodeLines.size
                        while (idx < n) {
                            val line = rawNodeLines.get(idx)
                            // The block ends at the first non-blank line that is not indented.
                            if (!line.isBlank() && !line.startsWith(" ") && !line.startsWith("\t")) {
                                break
                            }
                            val m = regex.find(line)
                            val nameLit = if (m != null) {
                                // Whichever of the three name groups captured non-empty text wins.
                                val g1 = m.groupValues.get(1)
                                val g2 = m.groupValues.get(2)
                                val g3 = m.groupValues.get(3)
                                // For example, groups ("", "b", "c") pick "b"; if all three are
                                // empty, the trimmed result is empty and nameLit becomes null.
                                val picked = if (g1.length != 0) {
                                    g1
                                } else {
                                    if (g2.length != 0) {
                                        g2
                                    } else {
                                        g3
                                    }
                                }
                                picked.trim().toString().ifEmpty { null }
                            } else {
                                null
                            }
                            // A new name flushes the previous node and starts another. Its type
                            // comes from this same line or, failing that, from the first later
                            // line where extractType finds one before the next name.
                            if (nameLit != null) {
                                flush()
                                pendingName = nameLit
                                pendingType = SubscriptionNodeParser.extractType(line)
                            } else if (pendingName != null && pendingType == null) {
                                val t = SubscriptionNodeParser.extractType(line)
                                if (t != null) {
                                    pendingType = t
                                }
                            }
                            idx++
                        }
                        // Emits the last pending node, which no later name line has flushed.
                        flush()
                        parsed2
                    } else {
                        emptyList()
                    }
                    // Removes duplicates by name and keeps the first occurrence, so names a, b, a
                    // yield nodes a and b, with the first a's type.
                    val seen = HashSet<String>()
                    val result = ArrayList<ParsedNode>()
                    val each = parsed.iterator()
                    while (each.hasNext()) {
                        val node = each.next()
                        if (seen.add(node.name)) {
                            result.add(node)
                        }
                    }
                    result
                } else {
                    null
                }
            }
        }
    }
}
