/*
 * Keeps one AuthSession encrypted at rest and mirrored in memory. save writes JSON encrypted with
 * AES-GCM and prefixed by its IV, as Base64; load decrypts the stored blob back into the cache.
 * One mutex orders load, save, clear and updateIfCurrent, while current reads the volatile cache
 * without locking.
 */
package io.nautilus.android.client.panel.auth

import android.util.Base64
import io.nautilus.android.client.panel.api.PanelJson
import javax.crypto.Cipher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Keystore-AES-GCM-encrypted JSON blob in a DataStore. */
class DefaultTokenStore(
    private val blobStore: SessionBlobStore,
    private val crypto: KeystoreSessionCrypto,
) {
    private val mutex = Mutex()
    /** The session in memory, read by the interceptors on every request. */
    @Volatile var cache: AuthSession? = null
        private set

    fun current(): AuthSession? = cache

    suspend fun load(): AuthSession? =
        mutex.withLock {
            val blob =
                blobStore.blob.first() ?: run {
                    cache = null
                    return@withLock null
                }
            try {
                val json = PanelJson.decodeFromString(AuthSession.serializer(), crypto.decrypt(blob))
                cache = json
                json
            } catch (_: Exception) {
                cache = null
                null
            }
        }

    suspend fun save(session: AuthSession) =
        mutex.withLock {
            saveLocked(session)
        }

    suspend fun clear() =
        mutex.withLock {
            clearLocked()
        }

    suspend fun updateIfCurrent(
        expected: AuthSession?,
        replacement: AuthSession?,
        afterUpdate: suspend () -> Unit,
    ): Boolean =
        mutex.withLock {
            // The cached session is compared by equality, so if another caller already changed it,
            // nothing is written and false is returned. afterUpdate runs only on success, still
            // inside the lock.
            if (cache != expected) return@withLock false
            if (replacement == null) clearLocked() else saveLocked(replacement)
            afterUpdate()
            true
        }

    private suspend fun saveLocked(session: AuthSession) {
        val encoded = PanelJson.encodeToString(AuthSession.serializer(), session)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, crypto.secretKey())
        // The IV is read after init because the cipher picks a fresh one for each encryption.
        val iv = cipher.iv
        val ciphertext = cipher.doFinal(encoded.toByteArray(Charsets.UTF_8))
        // Stored blob is the IV followed by the ciphertext.
        val combined = iv.copyOf(iv.size + ciphertext.size)
        System.arraycopy(ciphertext, 0, combined, iv.size, ciphertext.size)
        blobStore.write(Base64.encodeToString(combined, Base64.NO_WRAP))
        // The cache changes only after the write returns, so a failed write keeps the old session
        // in memory.
        cache = session
    }

    private suspend fun clearLocked() {
        blobStore.clear()
        cache = null
    }
}
