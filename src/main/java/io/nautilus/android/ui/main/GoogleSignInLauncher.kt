/*
 * Gets a Google ID token through Credential Manager and turns each outcome into one Result value;
 * the class also serves as an EmojiCompat metadata loader. signIn builds one request and asks for
 * a credential up to twice. It turns a token credential into Success, a dismissed sheet into
 * Cancelled, a second empty answer into NoAccount and other errors into Failed with a localized
 * message. load starts a one-thread executor, builds the default EmojiCompat config on it and
 * hands the caller's callback to that config's own loader. Both paths read the single context
 * chosen at construction.
 */
package io.nautilus.android.ui.main

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import org.xflash.android.R

/**
 * Thin wrapper around Credential Manager's `GetGoogleIdOption` flow.
 *
 * The credential request is retried once on `NoCredentialException`
 * before we give up.
 */
class GoogleSignInLauncher : EmojiCompat.MetadataRepoLoader {

    /**
     * Shared by signIn and load; which context it holds depends on the constructor used.
     */
    val activityContext: Context

    // Mode 1 keeps the application context; any other mode keeps the given context.
    constructor(activityContext: Context, mode: Int) {
        this.activityContext = when (mode) {
            1 -> activityContext.applicationContext
            else -> activityContext
        }
    }

    /**
     * Keeps the given context as is, whatever marker holds.
     */
    constructor(context: Context, marker: Byte) {
        activityContext = context
    }

    /**
     * Outcome of signIn: Success carries the raw ID token, Failed carries text from a string
     * resource, and NoAccount and Cancelled carry nothing.
     */
    sealed interface Result {
        data class Success(val idToken: String) : Result
        data object NoAccount : Result
        data object Cancelled : Result
        data class Failed(val message: String) : Result
    }

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        val factory = ThreadFactory { runnable -> Thread(runnable, "EmojiCompatInitializer") }
        // With corePoolSize 0 and an unbounded queue, at most one thread runs, so tasks run one at
        // a time in submit order; an idle thread exits after 15 seconds and a new one is made for
        // the next task.
        val executor = ThreadPoolExecutor(
            /* corePoolSize = */ 0,
            /* maxPoolSize = */ 1,
            /* keepAliveTime = */ 15L,
            /* unit = */ TimeUnit.SECONDS,
            /* workQueue = */ LinkedBlockingDeque(),
            /* threadFactory = */ factory,
        )
        executor.allowCoreThreadTimeOut(true)
        executor.execute {
            try {
                val config = DefaultEmojiCompatConfig.create(activityContext)
                    ?: throw IllegalStateException("EmojiCompat font provider not available")
                // Font loading reuses this same single thread instead of another pool.
                config.setLoadingExecutor(executor)
                // The default config's own loader fetches the font and tells the caller's callback.
                (EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader")
                    .apply { isAccessible = true }.invoke(config) as EmojiCompat.MetadataRepoLoader)
                    .load(loaderCallback)
            } catch (t: Throwable) {
                // Failures before the delegate loader takes over, or thrown synchronously by it,
                // are reported once here and the executor is shut down; on success it stays up and
                // its thread ends after 15 idle seconds.
                loaderCallback.onFailed(t)
                executor.shutdown()
            }
        }
    }

    suspend fun signIn(serverClientId: String): Result {
        val googleIdOption = GetGoogleIdOption.Builder()
            .setServerClientId(serverClientId)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()
        // Two attempts: a NoCredentialException on attempt 0 waits 600 ms and retries, and on
        // attempt 1 it logs and yields NoAccount. Every other outcome returns on its first
        // attempt.
        val maxAttempts = 2
        for (attempt in 0 until maxAttempts) {
            try {
                // A new manager is made on each attempt; getCredential suspends until the system
                // sheet returns or fails.
                val response = CredentialManager.create(activityContext)
                    .getCredential(activityContext, request)
                val credential = response.credential
                return if (credential is CustomCredential &&
                    credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
                ) {
                    // createFrom can throw GoogleIdTokenParsingException, which is handled below
                    // as a parse failure.
                    Result.Success(GoogleIdTokenCredential.createFrom(credential.data).idToken)
                } else {
                    // Any credential that is not a Google ID token is treated as a generic
                    // failure.
                    Result.Failed(activityContext.getString(R.string.auth_google_failed))
                }
            } catch (e: GetCredentialCancellationException) {
                return Result.Cancelled
            } catch (e: NoCredentialException) {
                if (attempt == maxAttempts - 1) {
                    Log.w("GoogleSignIn", "no credential after ${attempt + 1} attempts: msg=${e.message}")
                    return Result.NoAccount
                }
                delay(600L)
            } catch (e: GoogleIdTokenParsingException) {
                Log.w("GoogleSignIn", "id_token parse failed", e)
                return Result.Failed(activityContext.getString(R.string.auth_google_parse_failed))
            } catch (e: GetCredentialException) {
                Log.w(
                    "GoogleSignIn",
                    "getCredential failed: type=${e.type} class=${e.javaClass.simpleName} msg=${e.message}",
                )
                return Result.Failed(activityContext.getString(R.string.auth_google_unreachable))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w(
                    "GoogleSignIn",
                    "unexpected sign-in failure: ${e.javaClass.simpleName} msg=${e.message}",
                    e,
                )
                return Result.Failed(activityContext.getString(R.string.auth_google_failed))
            }
        }
        return Result.NoAccount
    }
}
