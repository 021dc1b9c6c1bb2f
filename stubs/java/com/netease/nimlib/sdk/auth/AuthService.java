// Stand-in for the NetEase NIM SDK: login and logout of the IM account.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    /** Fails with code 302 when the account or token is empty; otherwise the account is logged in. */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
