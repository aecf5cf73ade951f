/*
 * Sends text POST requests through RetrofitUtil's shared client, either asynchronously with
 * results handed to the main thread or blocking with the body returned. Both paths build the
 * request in call, which needs RetrofitUtil.init to have run because the client is a lateinit
 * property.
 */
package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a text body (the AES-encrypted parameters) to the backend through RetrofitUtil's shared
 * client, whose DomainInterceptor sends it to the debug server when one is set.
 */
public class OkNetUtil {
    private static final OkNetUtil INSTANCE = new OkNetUtil();
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");
    /**
     * Bound to the main looper; moves async results off OkHttp's worker threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(String result);

        void onFailed(String msg);
    }

    public static OkNetUtil getInstance() {
        return INSTANCE;
    }

    private static Call call(String url, String body) {
        // A null body is sent as an empty text body.
        Request request = new Request.Builder().url(url).post(RequestBody.create(body == null ? "" : body, TEXT)).build();
        return RetrofitUtil.INSTANCE.getClient().newCall(request);
    }

    /** Answers on the main thread. */
    public void post(String url, String body, final Callback callback) {
        call(url, body).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure without a message is reported as the text "null".
                mainHandler.post(() -> callback.onFailed(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread because it cannot be read after
                // close; only the text and the success flag cross to the main thread.
                final String text = response.body().string();
                final boolean ok = response.isSuccessful();
                response.close();
                mainHandler.post(() -> {
                    if (ok) {
                        callback.onSuccess(text);
                    } else {
                        // The status code stays readable after close, e.g. a 404 answer yields
                        // "HTTP 404".
                        callback.onFailed("HTTP " + response.code());
                    }
                });
            }
        });
    }

    /** Waits for the answer (not on the main thread); null on failure. */
    public String post(String url, String body) {
        // Blocks the calling thread; try-with-resources closes the response on every path.
        try (Response response = call(url, body).execute()) {
            // A non-2xx status gives null, and so does any exception caught below.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
