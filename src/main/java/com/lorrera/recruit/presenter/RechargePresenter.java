/*
 * Starts account top-ups through two payment SDKs and reports progress and outcome with dialogs,
 * toasts and a LoadingView. For Alipay, startAlipay asks the server for an order string, runs the
 * blocking PayTask on a worker thread and posts the raw result to the caller's Handler.
 * handleAlipayResult parses such a result string and picks a dialog by its status. For WeChat,
 * startWeixinPay builds a PayReq from the server reply and sends it through the shared
 * RecruitApplication.wxApi. A failed server reply on either path goes to showRetryDialog, which
 * restarts that same path. attach must be called first.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorrera.recruit.RecruitApplication;
import com.lorrera.recruit.utils.AlipayResult;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.utils.VolleyApi.ResponseListener;
import com.lorrera.recruit.view.contract.LoadingView;
import com.lorrera.recruit.widget.CommonDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

public class RechargePresenter
{
    private LoadingView view;
    private Activity activity;


    public void attach(Activity activity,LoadingView view)
    {
        this.view = view;
        this.activity = activity;
    }


    /**
     *  启动支付宝充值支付
     * @param money 充值金额
     * @param handler 回调处理
     */
    public void startAlipay(final String money,final Handler handler)
    {
        // showError is the view call used here to show the in-progress text; every branch below
        // closes it with dismissLoadingDialog.
        view.showError("充值中...");

        // No parameter map is sent; the amount travels inside the request string.
        VolleyApi.request(activity, "get_alipay"+"&money="+money, null, new ResponseListener()
        {
            @Override
            public void response(final String msg)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(msg);
                    if (jsonObj.optBoolean("success"))
                    {
                        // The loading dialog is closed before the SDK opens its own screen.
                        view.dismissLoadingDialog();

                        // A reply without a data object throws here and lands in the catch branch,
                        // which shows a toast.
                        final String payInfo = jsonObj.optJSONObject("data").optString("prestr");
                        Runnable payRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // PayTask.pay blocks until the user finishes, so it runs on a new
                                // thread rather than on the thread delivering the response. The
                                // second argument asks the SDK to show its own loading indicator.
                                PayTask alipay = new PayTask(activity);
                                String result = alipay.pay(payInfo, true);

                                // The result goes back as a Message with what 257 and the raw
                                // result string in obj, so a Handler that reacts to it has to
                                // match 257.
                                Message msg = new Message();
                                msg.what = 257;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else
                    {
                        // Type 1 makes the retry dialog call startAlipay again with the same
                        // amount and Handler.
                        showRetryDialog(1,money,handler);
                    }

                } catch (Exception e)
                {
                    ToastHelper.showToast("支付失败，请稍候重试");

                    view.dismissLoadingDialog();
                    e.getLocalizedMessage();
                }
            }
        });
    }


    public void startWeixinPay(final String money, String payUrl)
    {
        boolean isInstalled = RecruitApplication.wxApi.isWXAppInstalled();
        if(isInstalled)
        {
            String weixinpayUrl;
            // An empty or null payUrl falls back to the default request built from money.
            // Otherwise payUrl is used as given, and money only matters for a retry.
            if(TextUtils.isEmpty(payUrl))
            {
                weixinpayUrl = "get_weixinpay"+"&money="+money;
            }else
            {
                weixinpayUrl = payUrl;
            }

            view.showError("充值中...");

            VolleyApi.request(activity,weixinpayUrl,null,new ResponseListener()
            {
                @Override
                public void response(String msg)
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(msg);
                        if (jsonObj.optBoolean("success"))
                        {
                            JSONObject dataObj = jsonObj.optJSONObject("data");

                            PayReq req = new PayReq();
                            req.appId = dataObj.optString("appid");
                            req.partnerId = dataObj.optString("partnerid");
                            req.timeStamp = dataObj.optString("timestamp");
                            req.nonceStr = dataObj.optString("noncestr");
                            req.packageValue = dataObj.optString("package");
                            req.prepayId = dataObj.optString("prepayid");
                            req.sign = dataObj.optString("paysign");

                            // Only hands the order to the WeChat app; the payment outcome does not
                            // come back through this presenter.
                            RecruitApplication.wxApi.sendReq(req);
                        } else
                        {
                            // Type 2 retries with an empty payUrl, so a retry uses the default
                            // money-based request even if a custom payUrl was passed first.
                            showRetryDialog(2,money,null);
                        }

                    } catch (Exception e)
                    {
                        ToastHelper.showToast("支付失败，请稍候重试");
                        e.getLocalizedMessage();
                    }finally
                    {
                        // Closes the loading dialog for success, failure and exceptions alike; on
                        // failure showRetryDialog has already closed it too.
                        view.dismissLoadingDialog();
                    }
                }
            });
        }else
        {
            // Without the app installed no request is made. Confirming the dialog opens the
            // download page in a browser through an ACTION_VIEW intent.
            final CommonDialog dialog = new CommonDialog(activity, "你尚未安装微信,是否现在下载安装",2);
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener()
            {
                @Override
                public void onConfirm()
                {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://weixin.qq.com/m");
                    intent.setData(content_url);
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel()
                {
                }
            });

        }
    }


    //弹出支付失败提示
    private void showRetryDialog(final int type,final String money,final Handler handler)
    {
        // Closes any loading dialog first, so the retry dialog is not left behind it.
        view.dismissLoadingDialog();

        final CommonDialog dialog = new CommonDialog(activity, "支付失败", 2);
        dialog.setButtonTexts("重新支付","取消");
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener()
        {
            @Override
            public void onConfirm()
            {
                // Any type other than 1 or 2 makes confirm do nothing. The handler is used only by
                // the Alipay path and may be null for type 2.
                if(type ==1)
                {
                    startAlipay(money,handler);
                }else if(type ==2)
                {
                    startWeixinPay(money,"");
                }
            }
            @Override
            public void onCancel() {
            }
        });
    }


    public void handleAlipayResult(String payResult,String money,Handler handler)
    {
        view.dismissLoadingDialog();

        // parse must run before getResultStatus is read.
        AlipayResult result = new AlipayResult(payResult);
        result.parse();
        String resultStatus = result.getResultStatus();

        // Status "9000" shows the success dialog. Its cancel button sets RESULT_OK and finishes
        // the activity, while its confirm does nothing further here, so another top-up can follow.
        if (TextUtils.equals(resultStatus, "9000"))
        {
            final CommonDialog dialog = new CommonDialog(activity, "支付成功", 1);
            dialog.setButtonTexts("继续充值", "返回");
            dialog.show();

            dialog.setListener(new CommonDialog.CommonDialogListener()
            {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });

        } else if (TextUtils.equals(resultStatus, "4000"))
        {
            // Status "4000" shows an informational dialog whose buttons do nothing further.
            final CommonDialog dialog = new CommonDialog(activity, "检测到手机尚未安装支付宝,请先下载安装!", 1);
            dialog.setListener(new CommonDialog.CommonDialogListener()
            {
                @Override
                public void onConfirm()
                {

                }

                @Override
                public void onCancel()
                {

                }
            });
            dialog.show();

        } else if (TextUtils.equals(resultStatus, "8000"))
        {
            // Status "8000" shows only a short toast, with no dialog and no retry.
            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
        } else
        {
            // Any other status, including null, offers an Alipay retry with the same amount and
            // Handler.
            showRetryDialog(1,money,handler);
        }
    }
}
