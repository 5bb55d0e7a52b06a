package io.nautilus.android.client.panel.api

import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * On-disk cache of the panel's user info, kept in a single file.
 */
class UserInfoCache(private val file: File) {

    private val io: CoroutineDispatcher = Dispatchers.IO

    suspend fun clear(): Unit = withContext(io) {
        // Delete failures and exceptions are discarded; callers cannot tell whether the file was
        // removed.
        runCatching { file.delete() }
    }

    suspend fun store(info: UserInfo): Unit = withContext(io) {
        file.writeText(PanelJson.encodeToString(UserInfo.serializer(), info))
    }

    /** The user info last stored, or null when there is none or it no longer decodes. */
    suspend fun load(): UserInfo? = withContext(io) {
        runCatching { PanelJson.decodeFromString(UserInfo.serializer(), file.readText()) }.getOrNull()
    }
}
