package io.nautilus.android.viewmodel

/** What [PanelSsoLinker.resolve] found: a link to open, or why there is none. */
sealed interface PanelLinkOutcome {
    data class Open(val url: String) : PanelLinkOutcome

    /** The panel's website URL is not known (no config yet, or not http(s)). */
    data object NotConfigured : PanelLinkOutcome

    /** The session ended while its token was being refreshed. */
    data object SessionGone : PanelLinkOutcome
}
