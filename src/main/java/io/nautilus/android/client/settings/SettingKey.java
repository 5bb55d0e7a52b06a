package io.nautilus.android.client.settings;

/** A typed, named preference key with a declared default. */
public sealed interface SettingKey<T> permits BoolKey, IntKey, StringKey, StringSetKey {

    /** Preference name on disk. */
    String getName();

    /** Value used when nothing is stored. */
    T getDefault();
}
