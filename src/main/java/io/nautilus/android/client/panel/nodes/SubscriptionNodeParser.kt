package io.nautilus.android.client.panel.nodes

import java.util.ArrayList

/**
 * Extracts proxy nodes from a Clash YAML subscription body as a [ParsedNode] list.
 */
internal object SubscriptionNodeParser {

    // Node name: `name:` value, up to the next field's `,` or `}`. Quoted values (single or
    // double) may contain commas; a bare value terminates at `,`, `}`, or a newline.
    val NAME_RE =
        "(?<![\\w-])name:\\s*(?:\"([^\"]*)\"|'([^']*)'|([^,}\\n]+))".toRegex()

    // Node type: a bare `type:` key whose value is letters, digits, `_` or `-`.
    val TYPE_RE = "(?<![\\w-])type:\\s*([A-Za-z0-9_-]+)".toRegex()

    // A trailing `x<multiplier>` or `×<multiplier>` suffix on a node name.
    val TRAILING_MULTIPLIER = "\\s+[x×]\\s*(\\d+(?:\\.\\d+)?)\\s*\$".toRegex()

    /**
     * Returns the first `type:` value, or null when there is none. The lookbehind keeps keys such
     * as `sub-type:` or `subtype:` from matching.
     */
    fun extractType(s: String): String? =
        TYPE_RE.find(s)?.groupValues?.get(1)?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * The nodes of the `proxies:` block of [yaml], in order and each name once. A node starts at a
     * line with a `name:`; its type is on that line or on the first later one before the next
     * name. The block ends at the first line that is not indented.
     */
    fun parse(yaml: String): List<ParsedNode> {
        val lines = yaml.lines()
        val header = lines.indexOfFirst { it.trimEnd() == "proxies:" }
        val out = ArrayList<ParsedNode>()
        if (header < 0) return out
        var name: String? = null
        var type: String? = null
        for (line in lines.drop(header + 1)) {
            if (line.isNotBlank() && !line.startsWith(" ") && !line.startsWith("\t")) break
            val found = NAME_RE.find(line)?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() }?.trim()?.ifEmpty { null }
            if (found != null) {
                parseFlush(name, out, type)
                name = found
                type = extractType(line)
            } else if (name != null && type == null) {
                type = extractType(line)
            }
        }
        parseFlush(name, out, type)
        return out.distinctBy { it.name }
    }

    /**
     * After a node entry closes, turn it into a [ParsedNode]: skip it when it has no name,
     * upper-case the type, and read a trailing multiplier off the name, kept only when it is a
     * finite, non-negative value. The name itself is added unchanged.
     */
    private fun parseFlush(raw: String?, out: ArrayList<ParsedNode>, typeOut: String?) {
        // A missing type is stored as an empty string, not null.
        val type = (typeOut ?: "").uppercase()
        if (raw == null) return
        val name = raw
        // "HK 01 x1.5" gives 1.5 and "Node × 2" gives 2.0. A name without the suffix gets a null
        // multiplier.
        val mult = TRAILING_MULTIPLIER.find(name)
            ?.groupValues?.get(1)
            ?.toDoubleOrNull()
            ?.takeIf { it.isFinite() && it >= 0.0 }
        out.add(ParsedNode(name, type, mult))
    }
}
