/*
 * Finds a node's rate in a map keyed by node name, first by exact key and then by comparing names
 * with a trailing multiplier suffix removed. The fallback returns a value only when exactly one
 * key matches after stripping.
 */
package io.nautilus.android.client.panel.nodes;

import java.util.Map;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class NodeRateCacheKt {
    /**
     * Matches whitespace, then x or ×, then a number with an optional decimal part at the end of
     * the text; for example, "Node x1.5" becomes "Node".
     */
    public static final Regex LEGACY_RATE_SUFFIX = new Regex("\\s+[x×]\\s*\\d+(?:\\.\\d+)?\\s*$");

    public static final Double displayRateFor(Map map, String nodeName) {
        Double exact = (Double) map.get(nodeName);
        if (exact != null) {
            return exact;
        }
        // fall back to a single entry whose name matches once the rate suffix is stripped
        String baseName = nodeNameWithoutRateSuffix(nodeName);
        Map.Entry match = null;
        boolean found = false;
        for (Object item : map.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (!nodeNameWithoutRateSuffix((String) entry.getKey()).equals(baseName)) {
                continue;
            }
            // For example, keys "A x1" and "A x2" both reduce to "A", so looking up "A" returns
            // null.
            if (found) {
                // more than one candidate: ambiguous
                match = null;
                break;
            }
            found = true;
            match = entry;
        }
        if (match != null) {
            return (Double) match.getValue();
        }
        return null;
    }

    public static final String nodeNameWithoutRateSuffix(String nodeName) {
        String stripped = LEGACY_RATE_SUFFIX.replace(nodeName, "");
        String trimmed = StringsKt.trimEnd(stripped).toString();
        // A name made up only of a suffix, such as " x2", would strip to empty, so the original is
        // returned instead. Without leading whitespace, as in "x2", the pattern does not match at
        // all.
        if (trimmed.length() == 0) {
            return nodeName;
        }
        return trimmed;
    }
}
