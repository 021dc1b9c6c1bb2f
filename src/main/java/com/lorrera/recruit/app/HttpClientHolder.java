/*
 * Holds two lazily created Volley queues as process-wide singletons. The API queue is wrapped in
 * this class and used through addToRequestQueue, while the image queue is handed out as a bare
 * RequestQueue. Both are built by VolleyQueueFactory with the same arguments, from the application
 * context in AppContextHolder, so that holder must be filled first.
 */
package com.lorrera.recruit.app;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lorrera.recruit.utils.VolleyQueueFactory;

/**
 * Volley请求队列持有者: 接口请求队列(校验SSL) 与 图片下载队列
 */
public class HttpClientHolder {
    private static HttpClientHolder secureClient;
    private static RequestQueue plainClient;

    private final RequestQueue requestQueue;

    private HttpClientHolder(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * 接口请求使用的队列, 第一次调用时创建并启动
     */
    public static synchronized HttpClientHolder getSecureClient() {
        // The method is synchronized, so two threads that make the first call at the same moment
        // still share one queue.
        if (secureClient == null) {
            // -1: no pinned certificate, https is checked against the system trust store.
            secureClient = new HttpClientHolder(new VolleyQueueFactory().newQueue(AppContextHolder.getContext(), null, true, -1));
        }
        return secureClient;
    }

    /**
     * 图片下载使用的队列, 校验SSL证书
     */
    public static synchronized RequestQueue getPlainClient() {
        if (plainClient == null) {
            plainClient = new VolleyQueueFactory().newQueue(AppContextHolder.getContext(), null, true, -1);
        }
        return plainClient;
    }

    /**
     * Only the instance from getSecureClient exists, so every request added here goes to the API
     * queue.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
