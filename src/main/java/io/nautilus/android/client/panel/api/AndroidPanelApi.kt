/*
 * Implements the panel API for the Android client on top of PanelHttpClient. Most calls build a
 * JSON body with buildJsonObject, send it as a GET or POST with or without the auth token, and
 * decode the reply as an ApiEnvelope whose data field is returned. Parse failures become
 * PanelApiException.Decode. HTTP-layer exceptions pass through unchanged, except in deleteDevice
 * and logout. The optional token store is read only by logout.
 */
package io.nautilus.android.client.panel.api

import io.nautilus.android.client.panel.auth.AuthSession
import io.nautilus.android.client.panel.auth.DefaultTokenStore
import io.nautilus.android.client.panel.auth.DeviceMeta
import io.nautilus.android.client.panel.realtime.RealtimeConfig
import io.nautilus.android.client.panel.subscription.SubscribeData
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URLEncoder

/**
 * A null tokenStore turns logout into a no-op.
 */
class AndroidPanelApi(
  val http: PanelHttpClient,
  private val tokenStore: DefaultTokenStore? = null,
) : PanelApi {
  override suspend fun deleteDevice(
    deviceUuid: String,
    password: String?,
    emailCode: String?,
  ): DeleteDeviceResult =
    try {
      // Null password or emailCode are left out of the body rather than sent as JSON null, so the
      // first attempt carries only device_uuid.
      val body = PanelJson.encodeToString(
        JsonObject.serializer(),
        buildJsonObject {
          put("device_uuid", deviceUuid)
          if (password != null) put("password", password)
          if (emailCode != null) put("email_code", emailCode)
        },
      )
      // The response body is ignored; reaching the next line without an exception is what counts
      // as success.
      http.postJson(path = "/api/v1/app/android/user/devices/delete", body = body, auth = true)
      DeleteDeviceResult.Success.INSTANCE
    } catch (e: PanelApiException.Server) {
      // 422 + DEVICE_DELETE_VERIFY_REQUIRED 表示需要二次验证，其余错误原样抛出。
      if (e.status == 422 && e.errorCode == "DEVICE_DELETE_VERIFY_REQUIRED") {
        // Only the exact string "email_code" selects EmailCode; null or any other value falls back
        // to Password.
        val method = if (e.verifyMethod == "email_code") {
          VerifyMethod.EmailCode
        } else {
          VerifyMethod.Password
        }
        DeleteDeviceResult.VerifyRequired(method)
      } else {
        // Other Server errors, such as a 422 with a different code, are rethrown. Non-Server
        // exceptions are not caught here at all.
        throw e
      }
    }

  override suspend fun logout() {
    // Returns early without a request when there is no store, no cache or no refresh token.
    val refreshToken = tokenStore?.cache?.refreshToken ?: return
    val body = PanelJson.encodeToString(
      JsonObject.serializer(),
      buildJsonObject { put("refresh_token", refreshToken) },
    )
    // best-effort：失败吞下不向上抛。
    try {
      // Only PanelApiException is swallowed; any other exception type still reaches the caller.
      http.postJson(path = "/api/v1/app/android/user/logout", body = body, auth = true)
    } catch (e: PanelApiException) {
      // 吞下：登出接口失败不向调用方报告。
    }
  }

  override suspend fun getDevices(): List<DeviceInfo> {
    // The request sits outside the try, so only JSON parsing failures below are mapped to Decode.
    val body = http.getJson(path = "/api/v1/app/android/user/devices", auth = true)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<List<DeviceInfo>>>(body).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  override suspend fun sendEmailCode(email: String, captchaData: String?): Int {
    val body = PanelJson.encodeToString(
      JsonObject.serializer(),
      buildJsonObject {
        put("email", email)
        if (captchaData != null) put("captcha_data", captchaData)
      },
    )
    val response = http.postJson(path = "/api/v1/app/android/auth/sendEmailVerify", body = body, auth = false)
    try {
      // Returns the server's cooldown in seconds from the envelope's data, not the code itself.
      return PanelJson.decodeFromString<ApiEnvelope<SendCodeData>>(response).data.cooldownSeconds
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  override suspend fun register(
    email: String,
    password: String,
    emailCode: String?,
    inviteCode: String?,
    captchaData: String?,
    meta: DeviceMeta,
  ): AuthSession {
    val body = PanelJson.encodeToString(
      JsonObject.serializer(),
      buildJsonObject {
        put("email", email)
        put("password", password)
        if (emailCode != null) put("email_code", emailCode)
        if (inviteCode != null) put("invite_code", inviteCode)
        if (captchaData != null) put("captcha_data", captchaData)
        // DeviceMeta fields are written after the explicit fields. A meta key with the same name,
        // such as "email", would replace the earlier value in the builder.
        for ((key, value) in meta.toFields()) put(key, value)
      },
    )
    // 注册返回与登录同形的 AuthSession，解析失败映射为 Decode。
    val response = http.postJson(path = "/api/v1/app/android/auth/register", body = body, auth = false)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<AuthSession>>(response).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  /**
   * Builds the start URL as a string instead of calling the endpoint. Only resolveBaseUrl runs
   * here, and state is appended to the query as given.
   */
  override suspend fun appleStartUrl(state: String): String {
    // state 直接拼入 query；baseUrl 经 resolveBaseUrl 解析。
    val baseUrl = http.resolveBaseUrl()
    return "$baseUrl/api/v1/app/android/auth/apple/start?state=$state"
  }

  /** The panel's Turnstile page, which the captcha loads in a WebView and which posts its token back. */
  suspend fun turnstilePageUrl(): String = "${http.resolveBaseUrl()}/api/v1/app/android/captcha/turnstile"

  /**
   * Exchanges the same state value used in appleStartUrl for the result, sending device metadata
   * alongside it.
   */
  override suspend fun consumeAppleResult(state: String, meta: DeviceMeta): AppleResultData {
    val body = PanelJson.encodeToString(
      JsonObject.serializer(),
      buildJsonObject {
        put("state", state)
        // DeviceMeta 字段直接展开到请求体。
        for ((key, value) in meta.toFields()) put(key, value)
      },
    )
    val response = http.postJson(path = "/api/v1/app/android/auth/apple/result", body = body, auth = false)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<AppleResultData>>(response).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  /**
   * Authenticated fetch of the realtime connection settings, unwrapped from the envelope.
   */
  override suspend fun getRealtimeConfig(): RealtimeConfig {
    val body = http.getJson(path = "/api/v1/app/android/realtime/config", auth = true)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<RealtimeConfig>>(body).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  /**
   * Signs a realtime channel subscription: the socket id and channel name go to the panel's
   * broadcasting auth endpoint, and the signature string comes back.
   */
  override suspend fun channelAuth(socketId: String, channelName: String): String {
    // body 字段用 snake_case。
    val body = PanelJson.encodeToString(
      JsonObject.serializer(),
      buildJsonObject {
        put("socket_id", socketId)
        put("channel_name", channelName)
      },
    )
    val response = http.postJson(
      path = "/api/v1/app/android/user/broadcasting/auth",
      body = body,
      auth = true,
    )
    try {
      // This reply is decoded without ApiEnvelope, because the signature is a top-level "auth"
      // field.
      return PanelJson.decodeFromString<ChannelAuthResponse>(response).auth
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  /**
   * Holds only the top-level auth string of the broadcasting reply. Any other fields must be
   * tolerated by PanelJson's settings for decoding to succeed.
   */
  @Serializable
  private data class ChannelAuthResponse(val auth: String)

  /**
   * Authenticated server list; an empty JSON array decodes to an empty list.
   */
  override suspend fun getServers(): List<ServerListItem> {
    val body = http.getJson(path = "/api/v1/app/android/user/server/fetch", auth = true)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<List<ServerListItem>>>(body).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  override suspend fun checkEmail(email: String): Boolean {
    // 匿名 GET /auth/checkEmail?email=；query 值用 URLEncoder 编码,
    // 避免邮箱里的 '+' 等字符被当成空格或分隔符。
    val encoded = URLEncoder.encode(email, "UTF-8")
    val body = http.getJson(
      path = "/api/v1/app/android/auth/checkEmail?email=$encoded",
      auth = false,
    )
    try {
      // The envelope's data is a bare JSON boolean.
      return PanelJson.decodeFromString<ApiEnvelope<Boolean>>(body).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  /**
   * Sends the Google ID token, unverified here, together with device metadata, and returns a
   * session shaped like a password login.
   */
  override suspend fun loginWithGoogle(idToken: String, meta: DeviceMeta): AuthSession {
    val body = PanelJson.encodeToString(
      JsonObject.serializer(),
      buildJsonObject {
        put("id_token", idToken)
        // DeviceMeta 字段直接展开到请求体。
        for ((key, value) in meta.toFields()) put(key, value)
      },
    )
    val response = http.postJson(path = "/api/v1/app/android/auth/google", body = body, auth = false)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<AuthSession>>(response).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  /**
   * Authenticated fetch of the user's subscription data.
   */
  override suspend fun getSubscribe(): SubscribeData {
    val body = http.getJson(path = "/api/v1/app/android/user/subscribe", auth = true)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<SubscribeData>>(body).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  /**
   * Both platform and lang are placed into the path and query without encoding.
   */
  override suspend fun agreement(platform: String, lang: String): AgreementData {
    // 匿名 GET /api/v1/app/android/comm/{platform}?lang=xx；公开端点，auth=false。
    val body = http.getJson(
      path = "/api/v1/app/android/comm/$platform?lang=$lang",
      auth = false,
    )
    try {
      return PanelJson.decodeFromString<ApiEnvelope<AgreementData>>(body).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  override suspend fun commConfig(): AndroidCommConfig {
    // No auth argument is passed, so whether a token is attached depends on getJson's default.
    val body = http.getJson(path = "/api/v1/app/android/comm/config")
    try {
      return PanelJson.decodeFromString<ApiEnvelope<AndroidCommConfig>>(body).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  override suspend fun login(email: String, password: String, meta: DeviceMeta): AuthSession {
    val body = PanelJson.encodeToString(
      JsonObject.serializer(),
      buildJsonObject {
        put("email", email)
        put("password", password)
        // DeviceMeta 字段直接展开到请求体。
        for ((key, value) in meta.toFields()) put(key, value)
      },
    )
    // 登录不带 token（还没登录）。解析失败映射为 Decode。
    val response = http.postJson(path = "/api/v1/app/android/auth/login", body = body, auth = false)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<AuthSession>>(response).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }

  /**
   * Requires a logged-in session; a failing HTTP call propagates before decoding starts.
   */
  override suspend fun userInfo(): UserInfo {
    val body = http.getJson(path = "/api/v1/app/android/user/info", auth = true)
    try {
      return PanelJson.decodeFromString<ApiEnvelope<UserInfo>>(body).data
    } catch (e: SerializationException) {
      throw PanelApiException.Decode(e)
    }
  }
}
