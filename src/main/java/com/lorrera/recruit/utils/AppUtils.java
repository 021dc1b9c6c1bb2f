/*
 * Static helpers shared across screens: launching activities with one string extra or a HashMap
 * extra that getLaunchParams reads back, null-tolerant reads from maps and view tags, dp/sp/px
 * conversion, screen measurement, date formatting and parsing, and checks for network, location,
 * installed packages and the app's own version. Many public methods only forward to one helper, so
 * changing that helper changes every alias with it. The shared state is the readResumeIds map and
 * the screenMetrics cache, both process-wide statics without locking. Where no activity or context
 * is passed, device helpers use AppContextHolder's context.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.app.AppContextHolder;

import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 通用工具: 页面跳转、参数读取、单位换算、屏幕、时间格式、设备信息
 */
public class AppUtils {

    /**
     * 页面间传递 HashMap 参数使用的 Intent key
     */
    private static final String PARAM_MAP = "param_map";

    /**
     * 本次运行中已查看过的简历id (key 与 value 相同)
     */
    public static Map<String, String> readResumeIds = new HashMap<>();

    /**
     * Filled by prepareScreenSize and reused by getScreenMetrics; it changes only when
     * prepareScreenSize is called again, so a later rotation or resize is not reflected until
     * then.
     */
    private static DisplayMetrics screenMetrics;

    // ------------------------------ 页面跳转 ------------------------------

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, String key, String value) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivity(intent);
    }

    /**
     * The map travels as one Serializable extra under "param_map", read back by getLaunchParams.
     */
    public static void startActivity(Activity activity, Class<?> cls, HashMap<String, String> params) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(PARAM_MAP, params);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, String key, String value, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, HashMap<String, String> params, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(PARAM_MAP, params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The startActivityWithExtra, startActivityWithAction, startActivityWithParams,
     * openActivityWithParams, openActivity, openPage and openWebPage overloads add no behaviour of
     * their own; each forwards to one of the launchers above, and only those given a requestCode
     * deliver a result back to the calling activity.
     */
    public static void startActivityWithExtra(Activity activity, Class<?> cls, String key, String value) {
        startActivity(activity, cls, key, value);
    }

    public static void startActivityWithExtra(Activity activity, Class<?> cls, String key, String value, int requestCode) {
        startActivityForResult(activity, cls, key, value, requestCode);
    }

    public static void startActivityWithAction(Activity activity, Class<?> cls, String key, String value, int requestCode) {
        startActivityForResult(activity, cls, key, value, requestCode);
    }

    public static void startActivityWithParams(Activity activity, Class<?> cls, HashMap<String, String> params) {
        startActivity(activity, cls, params);
    }

    public static void openActivityWithParams(Activity activity, Class<?> cls, HashMap<String, String> params) {
        startActivity(activity, cls, params);
    }

    public static void openActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls);
    }

    public static void openActivity(Activity activity, Class<?> cls, String key, String value) {
        startActivity(activity, cls, key, value);
    }

    public static void openActivity(Activity activity, Class<?> cls, String key, String value, int requestCode) {
        startActivityForResult(activity, cls, key, value, requestCode);
    }

    public static void openPage(Activity activity, Class<?> cls) {
        startActivity(activity, cls);
    }

    public static void openPage(Activity activity, Class<?> cls, String key, String value) {
        startActivity(activity, cls, key, value);
    }

    public static void openWebPage(Activity activity, Class<?> cls, String key, String value) {
        startActivity(activity, cls, key, value);
    }

    /**
     * 读取启动页面时传入的参数, 没有时返回null
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getLaunchParams(Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return null;
        }
        // The cast checks only that the extra is a HashMap, not the types of its entries; a screen
        // started without the map extra, for example with just a string extra, gets null here.
        return (HashMap<String, String>) activity.getIntent().getSerializableExtra(PARAM_MAP);
    }

    /**
     * getIntentParams, getParamMap and getSearchCondition are plain aliases of getLaunchParams.
     */
    public static HashMap<String, String> getIntentParams(Activity activity) {
        return getLaunchParams(activity);
    }

    public static HashMap<String, String> getParamMap(Activity activity) {
        return getLaunchParams(activity);
    }

    public static HashMap<String, String> getSearchCondition(Activity activity) {
        return getLaunchParams(activity);
    }

    // ------------------------------ Map取值 ------------------------------

    /**
     * A null map or a missing value gives "", so callers can call equals on the result.
     */
    public static String getValue(Map<String, String> map, String key) {
        if (map == null) {
            return "";
        }
        String value = map.get(key);
        return value == null ? "" : value;
    }

    public static String getParam(Map<String, String> map, String key) {
        return getValue(map, key);
    }

    public static String getMapValue(Map<String, String> map, String key) {
        return getValue(map, key);
    }

    public static String getStringValue(Map<String, String> map, String key) {
        return getValue(map, key);
    }

    /**
     * Raw-map variant for maps whose values are not strings: each value comes back through
     * toString, e.g. an Integer 5 gives "5", and a missing key gives "".
     */
    public static String getParamString(Map map, String key) {
        if (map == null) {
            return "";
        }
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * The index of the row whose key holds value: position when that row still does, else the
     * first such row, or -1 when the list (reloaded meanwhile) no longer has it.
     */
    public static int indexOfRow(List<JSONObject> rows, int position, String key, String value) {
        // The remembered position is used only when it is in range and still holds the value; e.g.
        // rows [x, y] with position 5 and the value of y fails this check, and the scan below
        // returns 1. TextUtils.equals accepts null, while optString gives "" for a missing key, so
        // a null value never matches a row without that key.
        if (position >= 0 && position < rows.size() && TextUtils.equals(value, rows.get(position).optString(key))) {
            return position;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (TextUtils.equals(value, rows.get(i).optString(key))) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------ View的tag ------------------------------

    /**
     * The view's tag as text; "" when no tag is set.
     */
    public static String getViewTag(View view) {
        if (view == null || view.getTag() == null) {
            return "";
        }
        return view.getTag().toString();
    }

    /**
     * These TextView and ImageView variants all forward to getViewTag; their names reflect what
     * callers keep in the tag, and no extra processing is done.
     */
    public static String getTagValue(TextView textView) {
        return getViewTag(textView);
    }

    public static String getTagText(TextView textView) {
        return getViewTag(textView);
    }

    public static String getTagString(TextView textView) {
        return getViewTag(textView);
    }

    public static String getReportStatus(ImageView imageView) {
        return getViewTag(imageView);
    }

    public static String getShortAddress(TextView textView) {
        return getViewTag(textView);
    }

    // ------------------------------ 单位换算 ------------------------------

    private static DisplayMetrics systemMetrics() {
        // Resources.getSystem() supplies the device display metrics without a context, so the
        // conversions below can be called from anywhere, including static code.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, truncated to 28 px.
        return (int) (dp * systemMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(Context context, float dp) {
        // Same rounding as dpToPx, but with the metrics of the given context's resources instead
        // of the system ones.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        // Uses scaledDensity so the user's font-size setting is included: 14sp at scaledDensity 3
        // gives 42 px.
        return (int) (sp * systemMetrics().scaledDensity + 0.5f);
    }

    public static int px2sp(float px) {
        // Inverse of spToPx with the same rounding: 42 px at scaledDensity 3 gives 14 + 0.5 =
        // 14.5, truncated to 14sp.
        return (int) (px / systemMetrics().scaledDensity + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / systemMetrics().density + 0.5f);
    }

    // ------------------------------ 屏幕 ------------------------------

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics of the activity's default display, measured fresh on every call; getMetrics can
        // leave out system decorations such as the navigation bar, so the height may be below the
        // physical panel size.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Measures the screen again and keeps the result for getScreenMetrics.
     */
    public static void prepareScreenSize(Activity activity) {
        screenMetrics = getDisplayMetrics(activity);
    }

    /**
     * The size kept by the last prepareScreenSize, measured now if there is none yet.
     */
    public static DisplayMetrics getScreenMetrics(Activity activity) {
        // Only a call that finds no cached value measures; after that the activity argument is
        // ignored until prepareScreenSize is called again.
        if (screenMetrics == null) {
            prepareScreenSize(activity);
        }
        return screenMetrics;
    }

    /**
     * Without an activity (read in static initialisers before the main screen exists), the
     * application's display size is used.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return AppContextHolder.getContext().getResources().getDisplayMetrics().heightPixels;
        }
        return getDisplayMetrics(activity).heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        // The platform status_bar_height dimension is preferred; when that resource is not found,
        // the top of the window's visible display frame is used instead.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    // ------------------------------ 文字与时间 ------------------------------

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // A null argument becomes "", so the legacy Html.fromHtml call never receives null.
        return Html.fromHtml(html == null ? "" : html);
    }

    public static CharSequence parseHtml(String html) {
        return fromHtml(html);
    }

    public static String formatDate(String pattern, long millis) {
        // A new formatter is made on every call, because SimpleDateFormat holds mutable state and
        // is not meant to be shared between threads; Locale.CHINA keeps the output the same
        // whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * The date days days after startMillis, e.g. 2024-01-30 plus 3 days gives 2024-02-02.
     */
    public static String formatDateAfterDays(long startMillis, Integer days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startMillis);
        // Calendar.add carries over month and year ends, and a negative count goes back in time;
        // days is unboxed here, so it must not be null.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(pattern, calendar.getTimeInMillis());
    }

    /**
     * Text that does not match the pattern gives 0.
     */
    public static long parseDate(String pattern, String date) {
        try {
            // NullPointerException is caught as well as ParseException, so a null date text also
            // gives 0.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Compares two "yyyy-MM-dd HH:mm" times: 1 when equal, 2 when the first is later, 3 when the
     * second is later, 0 when either cannot be read.
     */
    public static long compareDateTime(String first, String second) {
        long firstTime = parseDate("yyyy-MM-dd HH:mm", first);
        long secondTime = parseDate("yyyy-MM-dd HH:mm", second);
        // Either side failing to parse gives 0 before any comparison; e.g. 09:30 against 08:00 on
        // the same day gives 2, and the reverse order gives 3.
        if (firstTime == 0 || secondTime == 0) {
            return 0;
        }
        if (firstTime == secondTime) {
            return 1;
        }
        return firstTime > secondTime ? 2 : 3;
    }

    /**
     * 消息列表时间: 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd", 更早 "yyyy-MM-dd"; 0 为空
     */
    public static String formatTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        // Checks go from the narrowest range to the widest: today, then yesterday, then the same
        // year, else the full date. Yesterday is found by stepping a calendar back one day, so it
        // also works across month and year ends. A time later this year, but not today, shows as
        // MM-dd.
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        if (isToday(millis)) {
            return formatDate("HH:mm", millis);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(time, yesterday)) {
            return "昨天 " + formatDate("HH:mm", millis);
        }
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return formatDate("MM-dd", millis);
        }
        return formatDate("yyyy-MM-dd", millis);
    }

    public static String formatMessageTime(long millis) {
        return formatTime(millis);
    }

    /**
     * Reads a time text into milliseconds; text that does not match gives 0.
     */
    public static long formatTime(String pattern, String time) {
        return parseDate(pattern, time);
    }

    public static boolean isToday(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // Compares calendar year and day of year in the default time zone, so 23:59 and 00:01 on
        // consecutive days are different days although only two minutes apart.
        return sameDay(time, Calendar.getInstance());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 今天的日期 yyyy-MM-dd
     */
    public static String getDefaultDate() {
        return formatDate("yyyy-MM-dd", System.currentTimeMillis());
    }

    public static String generateId() {
        // A random UUID with its hyphens removed, leaving 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ------------------------------ 设备与环境 ------------------------------

    public static boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected; this says nothing
        // about whether a particular server is reachable.
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    /**
     * 下拉刷新结果: 有网络时视为刷新成功
     */
    public static boolean isSuccess() {
        return isNetworkAvailable();
    }

    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) AppContextHolder.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // GPS or network location either one counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * isWeChatInstalled and isQQInstalled pass fixed package names to isInstalled; isAppInstalled
     * uses the application context for any package name.
     */
    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstalled(Activity activity) {
        return isInstalled(activity, "com.tencent.mobileqq");
    }

    public static boolean isAppInstalled(String packageName) {
        return isInstalled(AppContextHolder.getContext(), packageName);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package the package manager does
            // not know, and that exception is what turns into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Missing package info or a null versionName gives "", and getVersionCode gives 0 in the
        // same case, so callers always get a value.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 外部存储根目录; 未挂载时用应用内部目录
     */
    @SuppressWarnings("deprecation")
    public static String getExternalRoot() {
        // Any storage state other than mounted, including read-only, falls back to the app's
        // internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return AppContextHolder.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callNumber(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer, so no call permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void copyToClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) AppContextHolder.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // The clip label is fixed to "text"; when the clipboard service is unavailable nothing
            // is copied and no error is raised.
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 用系统浏览器下载
     */
    public static void openDownloadUrl(String url, Activity activity) {
        viewUri(Uri.parse(url), null, activity);
    }

    /**
     * 用能打开此类文件的应用查看, 类型由文件后缀决定
     */
    public static void openFile(String url, Activity activity) {
        // The extension is lower-cased before the MIME lookup so that "PDF" maps like "pdf"; when
        // no extension is found, or it has no known type, type stays null and the viewer is chosen
        // by URI alone.
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        String type = TextUtils.isEmpty(extension) ? null
                : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        viewUri(Uri.parse(url), type, activity);
    }

    private static void viewUri(Uri uri, String type, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType is needed when a type is known, because calling setData and setType
        // separately would clear the value set first.
        if (type == null) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, type);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast("没有可以打开此文件的应用");
        }
    }

    /**
     * A file counts as an image when its header decodes to a size.
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes the decoder read only the header and allocate no pixels, even
        // for large files; a file it cannot decode leaves the width and height unset, so the check
        // below fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    // ------------------------------ 已查看简历 ------------------------------

    public static boolean isResumeViewed(String resumeId) {
        // Only keys are looked up; the ids last only for the life of the process. isResumeLooked
        // and isViewed are aliases of this method.
        return readResumeIds.containsKey(resumeId);
    }

    public static boolean isResumeLooked(String resumeId) {
        return isResumeViewed(resumeId);
    }

    public static boolean isViewed(String resumeId) {
        return isResumeViewed(resumeId);
    }
}
