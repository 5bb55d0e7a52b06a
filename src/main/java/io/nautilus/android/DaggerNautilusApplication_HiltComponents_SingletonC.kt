package io.nautilus.android

import dagger.internal.Preconditions
import io.nautilus.android.ui.main.GoogleSignInLauncher

/**
 * Entry to the component graph: Hilt_NautilusApplication builds the singleton component through
 * [builder] once per process, handing it the application context.
 */
class DaggerNautilusApplication_HiltComponents_SingletonC private constructor() {
  companion object {
    @JvmStatic
    fun builder(): `DaggerNautilusApplication_HiltComponents_SingletonC$Builder` =
        `DaggerNautilusApplication_HiltComponents_SingletonC$Builder`()
  }
}

/** Collects the application-context module; [build] fails when it was not given. */
class `DaggerNautilusApplication_HiltComponents_SingletonC$Builder` {
  private var applicationContextModule: GoogleSignInLauncher? = null

  fun applicationContextModule(applicationContextModule: GoogleSignInLauncher):
      `DaggerNautilusApplication_HiltComponents_SingletonC$Builder` {
    this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule)
    return this
  }

  fun build(): `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl` {
    val module = checkNotNull(applicationContextModule) { "${GoogleSignInLauncher::class.java.canonicalName} must be set" }
    return `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`(module)
  }
}
