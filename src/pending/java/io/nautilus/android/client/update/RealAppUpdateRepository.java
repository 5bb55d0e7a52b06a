package io.nautilus.android.client.update;

import android.content.Context;

import java.io.IOException;

import kotlin.collections.CollectionsKt__IterablesKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Request$Builder;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

public final class RealAppUpdateRepository {

    public final Context context;
    public final OkHttpClient client;

    public RealAppUpdateRepository(Context context, OkHttpClient client) {
        // Throws NullPointerException at construction when client is null.
        client.getClass();

        this.context = context;
        this.client = client;
    }

    /** Downloads the update metadata at the given URL, capped at 256 KiB. */
    public static final byte[] _access$fetch(RealAppUpdateRepository repository, String url) throws IOException {
        repository.getClass();

        Request$Builder builder = new Request$Builder(0);
        builder.url(url);
        builder.method("GET", null);
        Request request = new Request(builder);

        OkHttpClient client = repository.client;
        client.getClass();

        // Runs synchronously on the calling thread.
        Response response = new RealCall(client, request, false).execute();
        byte[] bytes;

        try {
            // Non-2xx status throws IllegalStateException, not InvalidUpdateManifest.
            if (!response.isSuccessful) {
                throw new IllegalStateException("update HTTP " + response.code);
            }

            ResponseBody body = response.body;

            if (body == null) {
                throw new IllegalStateException("update response missing body");
            }

            // contentLength is -1 when unknown, which passes this check, so the size is checked
            // again after reading. 262144 bytes is 256 KiB.
            if (body.contentLength() > 262144L) {
                throw new InvalidUpdateManifest("metadata too large");
            }

            bytes = body.bytes();

            if (bytes.length > 262144L) {
                throw new InvalidUpdateManifest("metadata too large");
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CollectionsKt__IterablesKt.closeFinally(response, e);
            }
        }

        // Reached only on success, so the response is closed exactly once.
        response.close();

        return bytes;
    }
}
