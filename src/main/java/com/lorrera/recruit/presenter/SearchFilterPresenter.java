/*
 * Opens filter pickers that write the chosen value into a given TextView, joins one field from a
 * JSON array into text, and keeps a short search history in a file. attach creates the picker
 * helper, and every show method uses it, so attach must run first. saveSearchHistory puts a new
 * condition at the front, skips one whose "str" is already saved, and keeps at most ten entries.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.Config;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.PickerHelper;
import com.lorrera.recruit.utils.RepositoryFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFilterPresenter {

    private Activity activity;
    private PickerHelper picker = null;

    public void attach(Activity activity) {
        this.activity = activity;
        // A new helper is created by the factory singleton on each attach call.
        picker = RepositoryFactory.getInstance().
                createActivityHelper(activity);
    }

    public void showExperienceDialog(TextView textView) {
        // The same option array is passed for both ends of the range.
        picker.showRangePicker(activity, "工作经验",
                Config.experienceOptions,
                Config.experienceOptions,
                textView);
    }

    public void showAgeDialog(TextView textView) {
        picker.showRangePicker(activity, "年龄", Config.ageOptions,
                Config.ageOptions, textView);
    }

    public void showHeightDialog(TextView textView) {
        picker.showOptionPicker("身高", Config.heightOptions, textView);
    }

    /**
     * 选择最低学历
     */
    public void showEducationDialog(TextView textView) {
        picker.showOptionPicker("最低学历", Config.educationOptions, textView);
    }

    public void showPhotoDialog(TextView textView) {
        // Unlike the other pickers, the two photo options are written inline here.
        picker.showOptionPicker("照片", new String[]{"不限", "有头像/生活照"}, textView);
    }

    public static String joinJsonField(String jsonArray, String joiner, String valueName) {
        // Example: '[{"n":"a"},{"n":"b"}]' with joiner "," and valueName "n" gives "a,b". Null or
        // empty input returns "". A parse error, a missing field or a non-object element stops the
        // loop, and the text built so far is returned.
        String result = "";
        try {
            if (!TextUtils.isEmpty(jsonArray)) {
                JSONArray array = new JSONArray(jsonArray);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String item = array.getJSONObject(i).getString(valueName);
                        // The joiner is left off after the last item, so a single element gives
                        // just its value.
                        if (i == array.length() - 1) {
                            result = result + item;
                        } else {
                            result = result + item + joiner;
                        }
                    }
                }
            }
        } catch (JSONException jsonEx) {
            jsonEx.getLocalizedMessage();
        }
        return result;
    }

    public void saveSearchHistory(HashMap<String, String> data) {
        try {
            String jsonData = FileUtils.readFile(AppPaths.searchConditionFile);
            JSONArray array;
            // An empty or missing file starts a new, empty history.
            if (!TextUtils.isEmpty(jsonData)) {
                array = new JSONArray(jsonData);
            } else {
                array = new JSONArray();
            }
            boolean exists = false;
            int i = 0;
            while (i < array.length()) {
                JSONObject object = array.optJSONObject(i);
                // Entries are compared only on "str". If data has no "str", data.get returns null
                // and never equals optString's result, so the entry is always saved. A match
                // writes nothing and leaves the old entry where it is.
                if (object.optString("str").equals(data.get("str"))) {
                    exists = true;
                    break;
                }
                i++;
            }
            if (!exists) {
                JSONObject object = new JSONObject();
                for (String key : data.keySet()) {
                    object.put(key, data.get(key));
                }
                // The new entry goes first, then old entries from index 0 up to 8 are copied.
                // Example: with 10 saved entries, the new one plus the first 9 are written and the
                // last one is dropped.
                JSONArray tempJArray = new JSONArray();
                tempJArray.put(object);
                for (int j = 0; j < array.length(); j++) {
                    tempJArray.put(array.optJSONObject(j));
                    if (j == 8) break;
                }
                FileUtils.writeFile(AppPaths.searchConditionFile, tempJArray.toString());
            }
        } catch (Exception e) {
            // Read, parse and write errors are swallowed. If the error happens before the write,
            // the file is unchanged.
            e.getLocalizedMessage();
        }
    }
}
