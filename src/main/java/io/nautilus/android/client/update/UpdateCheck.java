package io.nautilus.android.client.update;

/** The outcome of an update check. */
public interface UpdateCheck {}
