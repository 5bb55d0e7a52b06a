package io.nautilus.android.client.panel.api;

/** 面板 API 接口。 */
public interface PanelApi {
}
