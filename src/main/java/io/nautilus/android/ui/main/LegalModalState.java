package io.nautilus.android.ui.main;

/**
 * State of the legal modal: Loading, Loaded or Error.
 */
public interface LegalModalState {
}
