/*
 * Builds one pooled Apache HttpClient 5 client when the class loads and wraps it in Spring request
 * factories, so every RestTemplate made from them shares one connection pool and one set of
 * timeouts. Callers reach the client only through getHttpRequestFactory.
 */
package com.zallavia.httpclient.util;

import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * HTTP client for the calls the portal makes to other hosts (Apache HttpClient 5).
 */
public class HttpClientUtil {

    /**
     * Ten seconds bounds both opening a TCP connection and waiting to lease a free connection from
     * the pool.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    /**
     * A request fails when the server sends no response data for 60 seconds, however long the
     * whole exchange takes.
     */
    private static final int RESPONSE_TIMEOUT_SECONDS = 60;

    /** One pooled client shared by every request factory; it is thread-safe. */
    private static final CloseableHttpClient HTTP_CLIENT = createHttpClient();

    private static CloseableHttpClient createHttpClient() {
        // No pool size limits are set here, so the library's defaults apply.
        PoolingHttpClientConnectionManager connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
                .setDefaultConnectionConfig(ConnectionConfig.custom()
                        .setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .build())
                .build();
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .setResponseTimeout(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        return HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .build();
    }

    /** A request factory for a RestTemplate, backed by the shared client. */
    public static HttpComponentsClientHttpRequestFactory getHttpRequestFactory() {
        // Each call makes a new factory, but all of them share the same client and pool.
        return new HttpComponentsClientHttpRequestFactory(HTTP_CLIENT);
    }
}
