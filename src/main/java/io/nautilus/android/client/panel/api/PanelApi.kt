package io.nautilus.android.client.panel.api

import io.nautilus.android.client.panel.auth.AuthSession
import io.nautilus.android.client.panel.auth.DeviceMeta
import io.nautilus.android.client.panel.realtime.RealtimeConfig
import io.nautilus.android.client.panel.subscription.SubscribeData

/** The panel API: accounts, devices, plan, nodes and the panel's public config ([AndroidPanelApi]). */
interface PanelApi {
    suspend fun deleteDevice(deviceUuid: String, password: String?, emailCode: String?): DeleteDeviceResult
    suspend fun logout()
    suspend fun getDevices(): List<DeviceInfo>
    /** Returns the resend cooldown in seconds. */
    suspend fun sendEmailCode(email: String, captchaData: String?): Int
    suspend fun register(
        email: String,
        password: String,
        emailCode: String?,
        inviteCode: String?,
        captchaData: String?,
        meta: DeviceMeta,
    ): AuthSession
    /** The page the browser opens for an Apple sign-in under [state]. */
    suspend fun appleStartUrl(state: String): String
    suspend fun consumeAppleResult(state: String, meta: DeviceMeta): AppleResultData
    suspend fun getRealtimeConfig(): RealtimeConfig
    suspend fun channelAuth(socketId: String, channelName: String): String
    suspend fun getServers(): List<ServerListItem>
    suspend fun checkEmail(email: String): Boolean
    suspend fun loginWithGoogle(idToken: String, meta: DeviceMeta): AuthSession
    suspend fun getSubscribe(): SubscribeData
    suspend fun agreement(platform: String, lang: String): AgreementData
    suspend fun commConfig(): AndroidCommConfig
    suspend fun login(email: String, password: String, meta: DeviceMeta): AuthSession
    suspend fun userInfo(): UserInfo
}
