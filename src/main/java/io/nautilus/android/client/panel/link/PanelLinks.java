package io.nautilus.android.client.panel.link;

import kotlin.text.Regex;

public abstract class PanelLinks {
    public static final Regex HTTP_SCHEME = new Regex("^https?://[^/]");
}
