package io.nautilus.android.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Preferences-backed [DataStore] named `nautilus_auth`. */
val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "nautilus_auth")
