/*
 * Converts between org.json objects and string maps, and joins one field across a JSON array. The
 * static methods share no state. Null input gives null from the two JSON builders but an empty map
 * from jsonToMap.
 */
package com.lorrera.recruit.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 与 Map 互相转换
 */
public class AddressUtils {

    /**
     * Nested maps and lists become nested JSON. A null map gives null.
     */
    public static JSONObject toJsonObject(HashMap map) {
        if (map == null) {
            return null;
        }
        return new JSONObject(map);
    }

    public static JSONObject mapToJson(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        return new JSONObject(map);
    }

    public static HashMap<String, String> jsonToMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into text, so a number 3 is stored as "3" and a nested
            // object as its JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * Joins one field of each object: [{"code":"1"},{"code":"2"}] with "," and "code" gives "1,2".
     */
    public static String joinValues(JSONArray array, String separator, String key) throws JSONException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // getJSONObject and getString throw JSONException when an element is not an object or
            // lacks the key, so one bad row fails the whole join; an empty array gives "".
            builder.append(array.getJSONObject(i).getString(key));
        }
        return builder.toString();
    }
}
