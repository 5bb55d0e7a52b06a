package io.nautilus.android.viewmodel;

/**
 * Marker type with no members. The variants here compare by type or by their reason.
 */
public interface EmptyReason {
}
