package io.nautilus.android.ui.main;

// Which authentication transition is shown.
public enum AuthTransitionKind {
    /**
     * Declaration order fixes ordinal() values.
     */
    BOOT,
    LOGIN,
    LOGOUT,
    APP,
}
