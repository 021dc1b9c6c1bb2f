// Stand-in for the NetEase NIM SDK: a pending request; its callback is called once on the main thread.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
