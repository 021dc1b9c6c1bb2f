/*
 * Holds a process-wide static map from text keys to text values. A blank key is ignored on write
 * and reads as "", a null value is stored as "", and a missing key reads as "". reportLocation
 * stores latitude, longitude, location text and the current time in milliseconds under the keys
 * "1" to "4".
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class ParamCache {
    private static HashMap<String, String> params = new HashMap<>();

    public static String getParam(String key){
        if (params.size()==0||TextUtils.isEmpty(key)){
            return "";
        }
        String result = params.get(key);
        if (result==null){
            result="";
        }
        return result;
    }

    public static void putParam(String key, String value){
        if (TextUtils.isEmpty(key)){
            return;
        }
        if (value==null){
            value="";
        }
        params.put(key, value);
    }

    // 以编号为键缓存位置信息及记录时间
    public static void reportLocation(double latitude, double longitude, String location){
        putParam("1", String.valueOf(latitude));
        putParam("2", String.valueOf(longitude));
        // String.valueOf turns a null location into the text "null", so the "" fallback in
        // putParam never applies here.
        putParam("3", String.valueOf(location));
        putParam("4", String.valueOf(System.currentTimeMillis()));
    }
}
