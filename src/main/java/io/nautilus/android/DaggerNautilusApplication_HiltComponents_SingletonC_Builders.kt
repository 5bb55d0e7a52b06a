package io.nautilus.android

import android.app.Activity
import android.app.Service
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.internal.Preconditions

/**
 * Builders of the child components. Each takes the instance its component is made for and checks
 * that it was given before build(); the components themselves only read singletonCImpl.
 */
class `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCBuilder`(
    private val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
) : ActivityRetainedComponentBuilder {
  private var savedStateHandleHolder: SavedStateHandleHolder? = null

  override fun savedStateHandleHolder(savedStateHandleHolder: SavedStateHandleHolder): ActivityRetainedComponentBuilder {
    this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder)
    return this
  }

  override fun build(): `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl` {
    checkNotNull(savedStateHandleHolder) { "${SavedStateHandleHolder::class.java.canonicalName} must be set" }
    return `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`(singletonCImpl)
  }
}

class `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCBuilder`(
    private val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`,
    private val activityRetainedCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`
) : ActivityComponentBuilder {
  private var activity: Activity? = null

  override fun activity(activity: Activity): ActivityComponentBuilder {
    this.activity = Preconditions.checkNotNull(activity)
    return this
  }

  override fun build(): `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCImpl` {
    checkNotNull(activity) { "${Activity::class.java.canonicalName} must be set" }
    return `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCImpl`(singletonCImpl, activityRetainedCImpl)
  }
}

class `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCBuilder`(
    private val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`,
    private val activityRetainedCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`
) : ViewModelComponentBuilder {
  private var savedStateHandle: SavedStateHandle? = null
  private var viewModelLifecycle: ViewModelLifecycle? = null

  override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder {
    this.savedStateHandle = Preconditions.checkNotNull(handle)
    return this
  }

  override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder {
    this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle)
    return this
  }

  override fun build(): `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl` {
    val handle = checkNotNull(savedStateHandle) { "${SavedStateHandle::class.java.canonicalName} must be set" }
    checkNotNull(viewModelLifecycle) { "${ViewModelLifecycle::class.java.canonicalName} must be set" }
    return `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl`(singletonCImpl, activityRetainedCImpl, handle)
  }
}

class `DaggerNautilusApplication_HiltComponents_SingletonC$ServiceCBuilder`(
    private val singletonCImpl: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
) : ServiceComponentBuilder {
  private var service: Service? = null

  override fun service(service: Service): ServiceComponentBuilder {
    this.service = Preconditions.checkNotNull(service)
    return this
  }

  override fun build(): `DaggerNautilusApplication_HiltComponents_SingletonC$ServiceCImpl` {
    checkNotNull(service) { "${Service::class.java.canonicalName} must be set" }
    return `DaggerNautilusApplication_HiltComponents_SingletonC$ServiceCImpl`(singletonCImpl)
  }
}
