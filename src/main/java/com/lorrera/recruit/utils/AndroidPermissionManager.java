/*
 * Runs each permission request for the four request codes 1792 to 1795 through one shared instance
 * and reports the outcome to a single registered PermissionCallback. Below API 23 it answers at
 * once with isAllow true, probing the camera by opening it. From API 23 it hands the matching
 * permission group to the AndPermission library, whose rationale hook shows a confirm dialog and
 * whose result reaches the inner PermissionActionListener. Denials can lead to a settings dialog,
 * and refusing storage finishes the activity and exits the process. Every callback call is guarded
 * by a null check, so setPermissionCallback must come before requestPermission for any result to
 * reach the caller.
 */
package com.lorrera.recruit.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一处理权限申请流程的类,根据权限类型返回相应的回调事件
 * 6.0以下的手机直接回调结果,6.0及以上走运行时权限申请
 **/
public class AndroidPermissionManager {
    /**
     * Only one callback is held; each setPermissionCallback call replaces the previous one, and
     * both the immediate path and the listener read this field when they report.
     */
    private PermissionCallback permissionCallback;
    /**
     * Created eagerly when the class loads, so getInstance normally returns this object.
     */
    private static AndroidPermissionManager instance = new AndroidPermissionManager();

    //私有化
    private AndroidPermissionManager() {

    }

    public static AndroidPermissionManager getInstance() {
        if (instance == null) {
            instance = new AndroidPermissionManager();
        }
        return instance;
    }

    /**
     * 申请某个类型的权限
     * 1792:相机 1793:定位 1794:麦克风 1795:存储
     */
    public void requestPermission(final Activity activity, final int requestCode) {
        // A null activity makes the call a no-op: no dialog and no callback.
        if (null == activity)
            return;
        // Before API 23 permissions are granted at install time, so each known code reports
        // success straight away instead of prompting.
        if (Build.VERSION.SDK_INT < 23) {
            switch (requestCode) {
                case 1792:
                    // Camera access can still fail here, so it is probed by opening the camera; on
                    // failure the caller gets no callback, only a notice dialog.
                    if (canUseCamera()) {
                        if (null != permissionCallback) {
                            // The list names the manifest permissions covered by the code, so the
                            // callback can tell which request it is answering.
                            List<String> permissionList = new ArrayList<>();
                            permissionList.add(Manifest.permission.CAMERA);
                            permissionCallback.checkPermissionCallBack(activity, permissionList, true);
                        }
                    } else {
                        showNoticeDialog(activity, activity.getResources().getString(R.string.request_camera_setting));
                    }
                    break;
                case 1793:
                    if (null != permissionCallback) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        permissionCallback.checkPermissionCallBack(activity, permissionList, true);
                    }
                    break;
                case 1794:
                    if (null != permissionCallback) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.RECORD_AUDIO);
                        permissionCallback.checkPermissionCallBack(activity, permissionList, true);
                    }
                    break;
                case 1795:
                    if (null != permissionCallback) {
                        List<String> permissionList = new ArrayList<>();
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        permissionCallback.checkPermissionCallBack(activity, permissionList, true);
                    }
                    break;
                // Codes other than the four listed produce neither a callback nor a dialog on this
                // path.
                default:
                    break;
            }
        } else {
            //6.0及以上走运行时权限申请
            String[] permissions = null;
            // content becomes the rationale text handed to buildRationale.
            String content = "";
            switch (requestCode) {
                case 1792:
                    permissions = com.yanzhenjie.permission.Permission.CAMERA;
                    content = activity.getResources().getString(R.string.stop_camera_permission_msg);
                    break;
                case 1794:
                    permissions = com.yanzhenjie.permission.Permission.MICROPHONE;
                    content = activity.getResources().getString(R.string.stop_recode_video_permission_msg);
                    break;
                case 1795:
                    permissions = com.yanzhenjie.permission.Permission.STORAGE;
                    content = activity.getResources().getString(R.string.stop_storage_permission_msg);
                    break;
                case 1793:
                    permissions = com.yanzhenjie.permission.Permission.LOCATION;
                    content = activity.getResources().getString(R.string.stop_location_permission_msg);
                    break;
            }
            // The library reports grant or denial to a fresh PermissionActionListener bound to
            // this activity, and calls the rationale listener when an explanation should be shown
            // before asking again.
            com.yanzhenjie.permission.AndPermission.with(activity)
                    .requestCode(requestCode).permission(permissions)
                    .callback((new PermissionActionListener(activity)))
                    .rationale((buildRationale(activity, content, permissions)))
                    .start();
        }
    }

    /**
     * Builds the rationale hook as a two-button dialog with agree and cancel texts, where agree
     * resumes the paused request.
     */
    private com.yanzhenjie.permission.RationaleListener buildRationale(final Activity activity, final String message, final String[] permissions) {
        return (requestCode, request) -> {
            CommonDialog dialog = new CommonDialog(activity, message, 2);
            dialog.setButtonTexts("同意", "取消");
            dialog.show();
            dialog.setCancelOnFocusLost(true);
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    request.resume();
                }

                @Override
                public void onCancel() {
                    // The identity comparison works because permissions holds the very array taken
                    // from Permission.STORAGE in requestPermission; declining storage closes the
                    // activity and ends the process, while declining any other group only cancels
                    // the request.
                    if (permissions == com.yanzhenjie.permission.Permission.STORAGE) {
                        activity.finish();
                        System.exit(0);
                    } else {
                        request.cancel();
                    }
                }
            });
        };
    }

    /**
     * 为了操作成功或拒绝后的事件,用回调返回
     */
    public void setPermissionCallback(PermissionCallback permissionCallback) {
        // Replaces any earlier callback; passing null stops results from reaching any caller.
        this.permissionCallback = permissionCallback;
    }

    /**
     * 魅族6.0系统特殊处理
     */
    private boolean needMeizuCameraCheck(List<String> permissions) {
        // True only when all three hold: the device brand equals the literal checked here, the
        // granted list contains CAMERA, and the system is API 23 or above. A granted camera
        // permission is then double-checked by opening the camera.
        return Build.BRAND.equals("Meizu") && permissions.contains(Manifest.permission.CAMERA) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 取消授予时的提示框
     */
    public void showSettingDialog(Activity activity, String message, final int requestCode) {
        // The settings request is created before the dialog so both buttons act on the same
        // object: confirm runs it, cancel cancels it.
        final com.yanzhenjie.permission.SettingService settingRequest = com.yanzhenjie.permission.AndPermission.defineSettingDialog(activity, 1797);
        CommonDialog dialog = new CommonDialog(activity, message, 2);
        dialog.setButtonTexts("去设置", "取消");
        // Touching outside does not close the dialog, so the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setCancelOnFocusLost(true);
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                settingRequest.execute();
            }

            @Override
            public void onCancel() {
                settingRequest.cancel();
                // Only storage (1795) is treated as mandatory: cancelling its settings prompt
                // finishes the activity and exits the process.
                if (requestCode == 1795) {
                    activity.finish();
                    System.exit(0);
                }
            }
        });
    }

    //检查是否需要提示设置权限
    public void checkStoragePermission(Activity activity) {
        // No request is made here; when storage is missing the user goes straight to the settings
        // prompt, with the same exit-on-cancel rule.
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(activity, com.yanzhenjie.permission.Permission.STORAGE)) {
            showSettingDialog(activity, activity.getResources().getString(R.string.request_storage_setting), 1795);
        }
    }

    /**
     * 判断是否有定位权限
     */
    public boolean checkLocationPermission(Activity activity, boolean isShow) {
        // A grant needs all three location permissions; any single one missing makes the result
        // false, for example coarse and fine granted but extra commands denied still gives false.
        boolean isPermissionGranted = !(ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) != PackageManager.PERMISSION_GRANTED);
        if (isPermissionGranted) {
            return true;
        } else {
            // isShow only controls whether the notice dialog appears; the return value is the same
            // either way.
            if (isShow) {
                showNoticeDialog(activity, activity.getResources().getString(R.string.request_location_setting));
            }
            return false;
        }
    }

    public void showLocationServiceDialog(Activity activity) {
        CommonDialog dialog = new CommonDialog(activity, "开启位置服务,获取精准定位", 2);
        dialog.setButtonTexts("去设置", "取消");
        dialog.show();
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                // Opens the system location-source settings screen; the outcome is not tracked,
                // and the cancel button does nothing.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //相机是否能使用
    private boolean canUseCamera() {
        // From API 23 the runtime grant is handled through the library, so only older systems need
        // the open-camera probe.
        if (Build.VERSION.SDK_INT < 23) {
            return testCameraOpen();
        } else {
            return true;
        }
    }

    private boolean testCameraOpen() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Opening the camera and round-tripping its parameters is the test itself: any
            // exception from open, getParameters or setParameters marks the camera unusable.
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
            e.getLocalizedMessage();
        }
        // The camera is released whenever it was opened, even if the parameter step failed, so it
        // is not left held.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return canUse;
    }

    public void showNoticeDialog(Activity activity, String message) {
        CommonDialog dialog = new CommonDialog(activity, message, 1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 权限申请结果的回调
     */
    class PermissionActionListener implements com.yanzhenjie.permission.PermissionListener {
        /**
         * Each listener is tied to the activity of the request that created it, so dialogs and
         * callbacks land on that screen.
         */
        public Activity activity;

        public PermissionActionListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (null != permissionCallback) {
                // When the brand check applies, success is reported only if the camera really
                // opens; otherwise the caller hears nothing and a notice dialog is shown.
                if (needMeizuCameraCheck(grantPermissions)) {
                    if (testCameraOpen()) {
                        permissionCallback.checkPermissionCallBack(activity, grantPermissions, true);
                    } else {
                        showNoticeDialog(activity, activity.getResources().getString(R.string.request_camera_setting));
                    }
                } else {
                    permissionCallback.checkPermissionCallBack(activity, grantPermissions, true);
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // True when the library reports that at least one of the denied permissions is denied
            // permanently.
            boolean hasAlways = com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);

            // A storage denial always leads to the settings prompt, permanent or not, and that
            // prompt's cancel button exits the app.
            if (requestCode == 1795) {
                showSettingDialog(activity, activity.getResources().getString(R.string.request_storage_setting), 1795);
            }

            if (null != permissionCallback) {
                // The caller learns of the denial before any settings dialog for camera, location
                // or microphone appears.
                permissionCallback.checkPermissionCallBack(activity, deniedPermissions, false);
            }
            // Camera, location and microphone get a settings prompt only when permanently denied;
            // storage is left out of this switch since it was handled above, so it never gets two
            // dialogs.
            if (hasAlways) {
                switch (requestCode) {
                    case 1792:
                        showSettingDialog(activity, activity.getResources().getString(R.string.request_camera_setting), 1792);
                        break;
                    case 1793:
                        showSettingDialog(activity, activity.getResources().getString(R.string.request_location_setting), 1793);
                        break;
                    case 1794:
                        showSettingDialog(activity, activity.getResources().getString(R.string.request_microphone_setting), 1794);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 申请权限的回调检测
     */
    public interface PermissionCallback {
        /**
         * permissions lists the manifest permissions concerned, and isAllow is true for a grant
         * and false for a denial.
         */
        void checkPermissionCallBack(Activity activity, List<String> permissions, boolean isAllow);
    }
}
