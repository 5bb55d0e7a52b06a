package io.nautilus.android.client.settings;

/** A typed, named preference key with a declared default. */
public interface SettingKey {

    /** Preference name on disk. */
    String getName();

    /** Value used when nothing is stored. */
    Object getDefault();
}
