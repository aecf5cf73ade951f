/*
 * An OkHttp interceptor that, whenever GUB.debugServer parses as a URL, replaces the request's
 * scheme, host and port with the debug server's and keeps its path, query, headers and body.
 */
package com.melsanor.dzang.network.retrofit;

import com.melsanor.dzang.GUB;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends every request to the debug server GUB.checkDebugSever() read, keeping path and query. */
public class DomainInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A null or unparsable value gives null here, and the request then passes through
        // unchanged.
        HttpUrl server = GUB.debugServer == null ? null : HttpUrl.parse(GUB.debugServer);
        if (server != null) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
