package io.nautilus.android.ui.main;

// How a config field is edited. SELECT picks from fixed options, TEXT is a free string,
// PORT is a port field, LIST is a list of entries.
public enum CfgFieldKind {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    SELECT,
    TEXT,
    PORT,
    LIST,
}
