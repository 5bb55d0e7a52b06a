package io.nautilus.android.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import okhttp3.OkHttpClient

/** Preferences-backed [DataStore] named `nautilus_auth`. */
val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "nautilus_auth")

private val sharedClient by lazy { OkHttpClient() }

/** The plain OkHttp client that the panel, token-refresh and realtime clients start from (one pool). */
fun defaultClient(): OkHttpClient = sharedClient
