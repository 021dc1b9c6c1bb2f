/*
 * Decides from the server's version data whether to offer an update and whether it is forced, then
 * shows an UpdateDialog whose confirm button starts a DownloadUpdater. checkVersion fetches that
 * data with the check_version request and passes it to handleResponse in silent mode.
 * AppPaths.loginRequired guards checkVersion, so a successful check is not repeated until
 * something clears the flag.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;

import com.lorrera.recruit.widget.UpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {

    /**
     * Show the update dialog when the server reports a newer version
     * @param jsonObject---version data from the server
     * @param activity---current activity
     * @param mode----check mode:0 silent mode;1 common mode( with toast)
     * */
    public static void handleResponse(JSONObject jsonObject, Activity activity, String mode){
        if (jsonObject!=null){
            try {
                final String downloadUrl = jsonObject.getString("downurl");
                int curApkVersion = AppUtils.getVersionCode();
                int latestAPKVersion=Integer.valueOf(jsonObject.getString("vercode"));
                String forceVerTemp = jsonObject.getString("forcever");
                // An empty forcever becomes 0, which never forces an update.
                int force = Integer.valueOf(forceVerTemp.equals("") ? "0" : forceVerTemp);
                String forceInfo = jsonObject.getString("forceinfo");
                String info = jsonObject.getString("info");
                if (curApkVersion < latestAPKVersion) {
                    boolean forceUpdate = false;
                    // An update is forced only when the installed code is strictly below forcever;
                    // an equal code falls through and stays false. Example: installed 5, latest 7
                    // and forcever 6 gives a forced update, while forcever 5 gives a normal one.
                    if (curApkVersion < force) {
                        forceUpdate=true;
                    } else if (curApkVersion > force) {
                        forceUpdate=false;
                    }
                    String description=forceUpdate?forceInfo:info;
                    // A final copy lets the listener pass the flag on to DownloadUpdater, where it
                    // decides whether cancelling exits the app.
                    final boolean exitOnCancel=forceUpdate;
                    UpdateDialog updateDialog=new UpdateDialog(activity,forceUpdate,description);
                    updateDialog.show();
                    updateDialog.setConfirmListener(new UpdateDialog.OnUpdateConfirmListener() {
                        @Override
                        public void onConfirm() {
                            //执行下载任务，弹出进度框，强制更新或普通更新
                            new DownloadUpdater(activity,downloadUrl, exitOnCancel);
                        }
                    });
                } else  if(mode.equals("1")){
                    // Mode "1" tells the user they are up to date; mode "0" says nothing.
                    ToastHelper.showToast("未发现新版本，当前是最新版本");
                }
            }catch (JSONException e){
                // A missing field ends the whole check without showing anything.
                e.getLocalizedMessage();
            }
        }

    }

    /**
     * Check the server for a newer version
     * */
    public static void checkVersion(Activity activity){
        if (AppPaths.loginRequired){return;}
        VolleyApi.request(activity, "check_version", null, new VolleyApi.ResponseListener() {
            @Override
            public void response(String response) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    if(responseJSON.getBoolean("success")){
                        // The flag is set before the data is handled, so later calls return early
                        // even when no dialog was shown.
                        AppPaths.loginRequired = true;
                        handleResponse(responseJSON.getJSONObject("data"),activity,"0");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }


}
