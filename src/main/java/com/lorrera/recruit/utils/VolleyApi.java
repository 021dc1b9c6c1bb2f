/*
 * Sends POST form requests to the app's API through Volley and delivers every outcome to a
 * ResponseListener as a JSON-style string. Each successful reply is first checked for an
 * expired-login code; when it has one, the stored token is cleared, the login screen opens, and
 * the reply is replaced with a fixed failure message. Errors become a fixed message chosen by
 * error type. Requests go into the shared queue from HttpClientHolder.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorrera.recruit.app.HttpClientHolder;
import com.lorrera.recruit.view.LoginActivity;

import java.util.Map;

import org.json.JSONObject;

public class VolleyApi {
    /**
     * apiName is appended to AppPaths.getApiUrl(), and params become the POST form body through
     * getParams.
     */
    public static void request(final Activity activity, final String apiName, final Map<String, String> params, final ResponseListener listener) {
        String apiUrl = AppPaths.getApiUrl() + apiName;
        Log.d("jdoe_network", "url: " + apiUrl + " ---> " + params);
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, apiUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // When login has expired, the reply is swapped for a fixed code -3 failure, so the
                // listener sees a failure while the login screen is shown.
                if (handleExpiredLogin(response, activity)) {
                    response = "{'msg':'对不起,没找到你要的信息','code':-3,'success':false,'data':[]}";
                }
                Log.d("jdoe_network", "apiName: " + apiName + " <--- " + response);
                if (listener != null) {
                    listener.response(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (listener != null) {
                    listener.response(buildErrorJson(error.toString().trim()));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The first attempt waits up to 30 s and one retry is allowed; Volley grows the timeout by
        // timeout × 1.0, so the retry waits up to 60 s.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0F));
        HttpClientHolder.getSecureClient().addToRequestQueue(request);
    }

    /**
     * Matches class names within VolleyError.toString(): connection, timeout and network errors
     * give the network message, and parse, server and plain Volley errors give the generic one. A
     * string matching none of these falls back to a connectivity check. For example, a
     * TimeoutError yields the network message with code -946503.
     */
    private static String buildErrorJson(String exception) {
        String error = "对不起没找到你要的信息";
        if (exception.contains("com.android.volley.NoConnectionError")) {
            error = "网络不给力呀,请检查网络后重试";
        } else if (exception.contains("com.android.volley.TimeoutError")) {
            error = "网络不给力呀,请检查网络后重试";
        } else if (exception.contains("com.android.volley.NetworkError")) {
            error = "网络不给力呀,请检查网络后重试";
        } else if (exception.contains("com.android.volley.ParseError")) {
            error = "对不起没找到你要的信息";
        } else if (exception.contains("com.android.volley.ServerError")) {
            error = "对不起没找到你要的信息";
        } else if (exception.contains("com.android.volley.VolleyError")) {
            error = "对不起没找到你要的信息";
        } else {
            if (!AppUtils.isNetworkAvailable()) {
                error = "网络不给力呀,请检查网络后重试";
            }
        }
        // Uses single quotes, which org.json's JSONObject accepts; code -946503 marks a Volley
        // error rather than a reply from the server.
        return "{'msg':'"+error+"','code':-946503,'success':false,'data':{}}";
    }

    /**
     * Returns true only when the reply parses, has code -3, an activity exists and a token is
     * stored. Because the token is cleared first, a second -3 reply does not open login again, and
     * an unparseable reply returns false and passes through unchanged.
     */
    private static boolean handleExpiredLogin(String result, Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == -3 && activity != null && !TextUtils.isEmpty(AppPrefs.getAccountToken())) {
                AppPrefs.setAccountToken("");
                ToastHelper.showToast(jsonObject.optString("msg"));
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityForResult(intent, 872);
                return true;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return false;
    }

    public interface ResponseListener {
        void response(String result);
    }
}
