/*
 * Provides a second preferences DataStore in its own file, with no migrations.
 */
package io.nautilus.android.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Opening another DataStore on this file name in the same process throws.
 */
val Context.subscriptionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "nautilus_subscription",
)
