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
}
