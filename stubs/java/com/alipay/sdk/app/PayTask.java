// Stand-in for the Alipay SDK's PayTask: no Alipay cashier here, so every signed order is answered unpaid (left by the user) unless a test sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the cashier answers paid (9000) instead of unpaid (6001); no server is told either way. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** The cashier's answer to an order string, as resultStatus={..};memo={..};result={..}. */
    public synchronized String pay(String orderInfo, boolean showLoading) {
        if (TextUtils.isEmpty(orderInfo) || !orderInfo.contains("out_trade_no=") || !orderInfo.contains("sign=")) {
            return "resultStatus={4001};memo={订单参数错误};result={}";
        }
        if (!paidForTest) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
