package io.nautilus.android.client.fault

/** The Kotlin callers' form of [FaultMappingKt.toFault]: panel failures by kind, anything else Unknown. */
fun Throwable.toFault(): AppFault = FaultMappingKt.toFault(this)
