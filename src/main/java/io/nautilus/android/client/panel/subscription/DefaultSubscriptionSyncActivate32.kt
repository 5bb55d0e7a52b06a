package io.nautilus.android.client.panel.subscription
