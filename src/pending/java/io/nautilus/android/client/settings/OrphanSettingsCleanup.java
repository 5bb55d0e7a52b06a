package io.nautilus.android.client.settings;

import androidx.datastore.preferences.core.Preferences$Key;

import java.util.List;

import kotlin.collections.CollectionsKt__IterablesKt;

/** Stored preference keys that no longer belong to any declared [SettingKey]. */
public final class OrphanSettingsCleanup {

    /**
     * Stored names with no declared SettingKey; "app_language" is not among SettingKeys.
     */
    public final List orphans = CollectionsKt__IterablesKt.listOf(new Preferences$Key("app_language"));
}
