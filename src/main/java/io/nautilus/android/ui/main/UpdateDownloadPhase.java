package io.nautilus.android.ui.main;

// Phases of the update download flow.
public enum UpdateDownloadPhase {
    /**
     * Declaration order fixes ordinal(). Reordering changes any order-based comparison.
     */
    Available,

    Checking,

    Downloading,

    ReadyToInstall,
}
