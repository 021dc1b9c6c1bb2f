/*
 * Gets the device location once through the Baidu location SDK after the location permission is
 * granted, caches the city and the reported position in ParamCache, and reports success or failure
 * to a callback. If a location was cached less than 15 minutes ago, requestLocation answers at
 * once. Otherwise it installs a permission callback, requests the permission, and on grant starts
 * a fresh client. The first fix delivered to the listener ends the request, because notifyResult
 * stops the client before calling back. Two static flags, kept for the life of the process, let
 * each settings prompt appear at most once.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorrera.recruit.R;
import com.lorrera.recruit.app.AppContextHolder;

import java.util.List;

public class LocationHelper {
    private LocationClient locationClient;
    private static boolean promptShown = false;
    private static boolean settingsShown = false;

    public static LocationHelper getInstance() {
        return SingletonHolder.instance;
    }

    private LocationHelper() {
    }

    /**
     * Holder idiom: the instance is created the first time getInstance touches SingletonHolder,
     * and class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static LocationHelper instance = new LocationHelper();
    }

    /**
     * Must run after locationClient is assigned, because it configures that field.
     */
    private void configureClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span = 5000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setAddrType("all");//返回的定位结果包含完整地址信息
        locationClient.setLocOption(option);
    }

    private void startLocation(BDLocationListener listener) {

        // Stops any earlier client so that only one runs; each request gets a new client built on
        // the application context.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(AppContextHolder.getContext());
        locationClient.registerLocationListener(listener); //注册监听函数
        configureClient();
        locationClient.start();
    }

    public interface LocationCallback {
        /**
         * Get the location result.
         *
         * @param status
         */
        void result(boolean status);
    }

    /**
     * Obtain the user's current location asynchronously.
     *
     * @param callback --this callback is invoked when the location is obtained.
     */
    public synchronized void requestLocation(final Activity activity, final LocationCallback callback) {

        // A recent cached location answers with success at once, without asking for permission.
        if (hasRecentLocation()) {
            notifyResult(callback, true);
            return;
        }
        //先判断下权限 如果是6.0以上
        AndroidPermissionManager.getInstance().setPermissionCallback(new AndroidPermissionManager.PermissionCallback() {
            @Override
            public void checkPermissionCallBack(Activity activity, List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    startLocation(new BDLocationListener() {

                        private String address = "";
                        private double longitude = 0.0;
                        private double latitude = 0.0;
                        boolean locationSuccess = false;

                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            // A null fix returns without calling back and leaves the client
                            // running for the next fix.
                            if (location == null) {
                                return;
                            }
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            //定位结束后回调已定位的城市值缓存
                            ParamCache.putParam("5", location.getCity());
                            // GPS fixes use only the city and network fixes use the full address;
                            // any other fix type leaves the address empty, which counts as a
                            // failure.
                            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                                address = location.getCity();
                            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                                address = location.getAddrStr();
                            }
                            // Success needs both coordinates to be non-zero and the address to be
                            // non-empty.
                            if (longitude != 0.0 && latitude != 0.0 && !TextUtils.isEmpty(address)) {
                                locationSuccess = true;
                                ParamCache.reportLocation(latitude, longitude, address);

                            } else {//判断手机定位是否已经打开，如果打开，弹框让用户打开app权限
                                // Prompts only when the device's location service is on, so the
                                // failed fix has some other cause, such as the app's permission.
                                if (AppUtils.isLocationEnabled()) {
                                    if (!promptShown) {
                                        // Above API 23 (M), the service dialog appears if
                                        // checkLocationPermission(activity, true) returns true; at
                                        // API 23 and below, a notice dialog appears instead.
                                        // Setting promptShown limits this block to once per
                                        // process.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                            promptShown = true;
                                            if (AndroidPermissionManager.getInstance().checkLocationPermission(activity, true)) {
                                                settingsShown = true;
                                                AndroidPermissionManager.getInstance().showLocationServiceDialog(activity);
                                            }
                                        } else {
                                            AndroidPermissionManager.getInstance().showNoticeDialog(activity, activity.getResources().getString(R.string.request_location_setting));
                                            promptShown = true;
                                        }
                                    }
                                    // On later failed fixes, if the service dialog has not
                                    // appeared yet, this checks again with false and shows it
                                    // once.
                                    if (!settingsShown && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        if (AndroidPermissionManager.getInstance().checkLocationPermission(activity, false)) {
                                            AndroidPermissionManager.getInstance().showLocationServiceDialog(activity);
                                            settingsShown = true;
                                        }
                                    }
                                }

                            }
                            notifyResult(callback, locationSuccess);
                        }
                    });
                } else {
                    notifyResult(callback, false);
                }
            }
        });
        // The permission callback is registered above, before this request; 1793 is the request
        // code passed along.
        AndroidPermissionManager.getInstance().requestPermission(activity, 1793);
    }

    private void notifyResult(LocationCallback callback, boolean status) {

        // Stopping here ends the repeating 5000 ms scan, so each request reports exactly one fix.
        if (locationClient != null) {
            locationClient.stop();
        }
        if (callback != null) {
            callback.result(status);
        }
    }

    private boolean hasRecentLocation() {
        //距上次定位由缓存的时间是15分钟重新获取定位
        try {
            String lastTime = ParamCache.getParam("4");
            if (TextUtils.isEmpty(lastTime)) return false;
            // Example: a stored value of 1000000 and a current time of 1600000 differ by 600000
            // ms, which is under the 900000 ms (15 minutes) limit, so the result is true. A
            // missing or unparsable value counts as not recent.
            double time = Double.valueOf(lastTime);
            double curTime = System.currentTimeMillis();
            return (curTime - time) < 900000;
        } catch (Exception e) {
            Logger.logV(e.getLocalizedMessage());
            return false;
        }
    }
}
