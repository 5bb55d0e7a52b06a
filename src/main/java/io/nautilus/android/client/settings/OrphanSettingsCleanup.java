package io.nautilus.android.client.settings;

import androidx.datastore.core.DataMigration;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

/** Stored preference keys that no longer belong to any declared [SettingKey]. */
public final class OrphanSettingsCleanup implements DataMigration<Preferences> {

    /**
     * Stored names with no declared SettingKey; "app_language" is not among SettingKeys.
     */
    public final List<Preferences.Key<String>> orphans = CollectionsKt.listOf(PreferencesKeys.stringKey("app_language"));

    /** Runs only when the stored preferences still hold one of the orphans. */
    @Override
    public Object shouldMigrate(Preferences currentData, Continuation<? super Boolean> continuation) {
        for (Preferences.Key<String> key : orphans) {
            if (currentData.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** Returns the preferences without the orphaned keys. */
    @Override
    public Object migrate(Preferences currentData, Continuation<? super Preferences> continuation) {
        MutablePreferences settings = currentData.toMutablePreferences();
        for (Preferences.Key<String> key : orphans) {
            settings.remove(key);
        }
        return settings.toPreferences();
    }

    /** Nothing outside the preferences is left to clean once the keys are gone. */
    @Override
    public Object cleanUp(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
