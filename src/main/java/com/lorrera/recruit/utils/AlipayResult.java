/*
 * Splits a raw payment result on semicolons and keeps the text between the braces of its
 * resultStatus item. parse must run before getResultStatus, which stays null until then or when no
 * such item exists.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

/**
 * 支付宝支付结果解析, 原始结果形如 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {
    private final String rawResult;
    private String resultStatus;

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // lastIndexOf takes the final brace of the item, so "resultStatus={9000}" yields 9000; a
        // missing or misplaced brace gives "".
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
