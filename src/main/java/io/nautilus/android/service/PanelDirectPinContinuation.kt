package io.nautilus.android.service
