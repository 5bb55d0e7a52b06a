/*
 * Stands in for the device's Credential Manager service (android.credentials.CredentialManager, the
 * system service that Jetpack's CredentialManager reaches on Android 14 and later), through which the
 * app asks for the Google account on the device; Google's sign-in services cannot be reached here. A
 * Robolectric shadow, registered in src/test/resources/robolectric.properties. A request for a
 * Google ID token is answered for the device's [googleAccount] with a token from [idTokens] (in
 * tests the panel stand-in's `googleIdToken`, so the panel accepts it); a device with no Google
 * account answers "no credential", as the service does.
 */
package stubs

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(value = CredentialManager::class, minSdk = 34)
class ShadowCredentialManager {
    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val wantsGoogle = request.credentialOptions.any { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        val account = googleAccount
        val issue = idTokens
        executor.execute {
            if (!wantsGoogle || account == null || issue == null) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available"))
            } else {
                val credential = GoogleIdTokenCredential.Builder().setId(account).setIdToken(issue(account)).build()
                callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data)))
            }
        }
    }

    companion object {
        /** The Google account signed in on the device; null for none. */
        @JvmStatic var googleAccount: String? = null

        /** Issues the ID token of an account (its e-mail). */
        @JvmStatic var idTokens: ((String) -> String)? = null

        @JvmStatic
        @Resetter
        fun reset() {
            googleAccount = null
            idTokens = null
        }
    }
}
