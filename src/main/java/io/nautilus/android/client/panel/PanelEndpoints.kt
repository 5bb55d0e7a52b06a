package io.nautilus.android.client.panel

import io.nautilus.android.client.panel.api.PanelBaseUrlProvider
import io.nautilus.android.client.panel.link.PanelLinks
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Where the panel is. Its base URL comes from a hosted list of panel URLs, one a line: the first that
 * answers wins and stays in [resolved] until someone clears it (a failed sign-in does, so that the next
 * attempt resolves again). The `panel_url_list` setting, when set, names the list in place of the one
 * the caller passes: that is how the app is pointed at another panel.
 */
object PanelEndpoints {
    /** The settings the list override is read from; set once at start. */
    @Volatile var settingsStore: DataStoreSettingsStore? = null

    /** The base URL in use, without a trailing slash, or null when the next call resolves it again. */
    @Volatile var resolved: String? = null

    /** The base URL when no list answers. None is built in. */
    const val defaultBaseUrl = ""

    private val client = OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()

    /** Resolves the list at [listUrl] (or the setting's) to a base URL; an [IOException] when none is known. */
    suspend fun resolve(listUrl: String?): String {
        resolved?.let { return it }
        val list = settingsStore?.flow(SettingKeys.panelUrlList)?.first()?.ifBlank { null } ?: listUrl
        val url = withContext(Dispatchers.IO) {
            val text = list?.let { runCatching { get(it) }.getOrNull() }.orEmpty()
            val urls = text.lines().map { it.trim().trimEnd('/') }.filter { PanelLinks.HTTP_SCHEME.containsMatchIn(it) }
            // The first that answers; when none does (offline), the first listed.
            urls.firstOrNull { runCatching { get("$it/api/v1/app/android/comm/config") }.isSuccess } ?: urls.firstOrNull()
        } ?: defaultBaseUrl.ifBlank { throw IOException("no panel URL list answers") }
        resolved = url
        return url
    }

    /** The base URL from the app's own list. */
    suspend fun resolveBaseUrl(): String = PanelBaseUrlProvider()

    private fun get(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code} from $url")
            resp.body?.string().orEmpty()
        }
}
