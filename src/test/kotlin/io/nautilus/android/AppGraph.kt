package io.nautilus.android

import androidx.test.core.app.ApplicationProvider

/** The running app's singleton component, as its Application built it, for tests that drive the app whole. */
val appGraph: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
    get() = ApplicationProvider.getApplicationContext<NautilusApplication>().generatedComponent()
        as `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
