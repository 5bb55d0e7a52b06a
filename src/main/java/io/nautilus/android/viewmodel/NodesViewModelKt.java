/*
 * Shared toast messages for node actions, each a string resource with no format arguments.
 */
package io.nautilus.android.viewmodel;

import io.nautilus.android.ui.components.UiText;

import kotlin.collections.ArraysKt;

import org.xflash.android.R;

public abstract class NodesViewModelKt {
    /**
     * Each constant is built once when the class loads, so every use shares the same UiText.Res
     * instance.
     */
    public static final UiText.Res NOT_RUNNING_TOAST = new UiText.Res(R.string.nodes_toast_not_running, ArraysKt.toList(new Object[0]));
    public static final UiText.Res STARTING_TOAST = new UiText.Res(R.string.nodes_toast_starting, ArraysKt.toList(new Object[0]));
    public static final UiText.Res TESTING_ALL_TOAST = new UiText.Res(R.string.nodes_toast_testing_all, ArraysKt.toList(new Object[0]));
    public static final UiText.Res GROUP_UNAVAILABLE_TOAST = new UiText.Res(R.string.nodes_toast_group_unavailable, ArraysKt.toList(new Object[0]));
    public static final UiText.Res SELECT_FAILED_TOAST = new UiText.Res(R.string.nodes_toast_select_failed, ArraysKt.toList(new Object[0]));
    public static final UiText.Res TEST_FAILED_TOAST = new UiText.Res(R.string.nodes_toast_test_failed, ArraysKt.toList(new Object[0]));
}
