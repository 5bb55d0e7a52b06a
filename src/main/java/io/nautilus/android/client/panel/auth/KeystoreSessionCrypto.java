/*
 * Decrypts Base64 session blobs using an AES-GCM key held in the Android Keystore under the alias
 * "nautilus.session.key", and creates that key on first use. The blob layout is a 12-byte nonce
 * followed by ciphertext and a 128-bit tag. decrypt and secretKey cast the keyStore field to
 * KeyStore, so they require an instance built with the no-argument constructor; an instance built
 * with the DataStore constructor fails that cast.
 */
package io.nautilus.android.client.panel.auth;

import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import java.util.Arrays;
import kotlin.text.Charsets;

public final class KeystoreSessionCrypto {
    public static final Preferences.Key<String> KEY = new Preferences.Key<>("device_uuid");
    public static final Preferences.Key<String> SESSION_BLOB_KEY = new Preferences.Key<>("session");
    // holds either the loaded AndroidKeyStore or a DataStore, depending on the constructor
    public final Object keyStore;

    public KeystoreSessionCrypto() {
        try {
            KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) initializes the provider-backed store without a stream or password, and
            // getEntry needs this before it can be used.
            androidKeyStore.load(null);
            keyStore = androidKeyStore;
        } catch (Throwable thrown) {
            // Any checked exception from getInstance or load leaves the constructor unwrapped,
            // even though the constructor does not declare it.
            throw rethrow(thrown);
        }
    }

    public KeystoreSessionCrypto(DataStore store) {
        keyStore = store;
    }

    public String decrypt(String encoded) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, 
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Flag 2 is Base64.NO_WRAP. For example, a 40-byte result splits into a 12-byte nonce and
        // 28 bytes, which are 12 bytes of text plus a 16-byte tag. Input shorter than 12 bytes
        // makes the second copyOfRange throw IllegalArgumentException.
        byte[] combined = Base64.decode(encoded, 2);
        // first 12 bytes are the GCM nonce, the rest is ciphertext with tag
        byte[] nonce = Arrays.copyOfRange(combined, 0, 12);
        byte[] cipherText = Arrays.copyOfRange(combined, 12, combined.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 is Cipher.DECRYPT_MODE. If the blob was altered or made with a different key,
        // doFinal fails the tag check and throws AEADBadTagException, a subclass of
        // BadPaddingException.
        cipher.init(2, secretKey(), new GCMParameterSpec(128, nonce));
        byte[] plain = cipher.doFinal(cipherText);
        return new String(plain, Charsets.UTF_8);
    }

    public SecretKey secretKey()
            throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
                   NoSuchProviderException, UnrecoverableEntryException {
        KeyStore androidKeyStore = (KeyStore) this.keyStore;
        // getEntry is called with a null protection parameter; a missing entry, or any entry that
        // is not a secret key, falls through to key generation.
        KeyStore.Entry entry = androidKeyStore.getEntry("nautilus.session.key", null);
        KeyStore.SecretKeyEntry existingKey = entry instanceof KeyStore.SecretKeyEntry
                ? (KeyStore.SecretKeyEntry) entry
                : null;
        if (existingKey != null) {
            SecretKey key = existingKey.getSecretKey();
            return key;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 is PURPOSE_ENCRYPT plus PURPOSE_DECRYPT. Because the key is generated by the
        // AndroidKeyStore provider, it is stored under the alias, and later calls find it. A newly
        // generated key cannot decrypt blobs made with an earlier one.
        keyGenerator.init(
            new KeyGenParameterSpec.Builder("nautilus.session.key", 3)
                .setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding")
                .setKeySize(256)
                .build()
        );
        SecretKey generatedKey = keyGenerator.generateKey();
        return generatedKey;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
