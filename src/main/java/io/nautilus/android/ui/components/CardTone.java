package io.nautilus.android.ui.components;

/** Card background tone. */
public enum CardTone {
    Raised,
    Inset,
}
