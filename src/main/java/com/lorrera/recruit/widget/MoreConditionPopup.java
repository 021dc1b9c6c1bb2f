/*
 * A filter popup built on ConditionPopup and driven by a JSONObject, with three range seek bars
 * (degree 1–7, age 16–65, height 150–220) and three option groups (sex, photo, job status).
 * bindData reads the filter JSON, clamps the values into range, and places the seek bars and the
 * group selections. Each seek bar callback stores the dragged range in fields and refreshes its
 * label. collectData writes those fields and the groups' codes back into JSON, using empty strings
 * for a full range and adding a not_empty flag. clearData returns the views to full range with no
 * selection and blanks the same keys.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreConditionPopup extends ConditionPopup<JSONObject> {
    private static final String TAG = "w";

    private LinearLayout container;

    private TextView degreeText, ageText, heightText;
    /**
     * The update methods store the seek bars' lowIndex and highIndex straight into the range
     * fields below; a pair equal to its full default range (degree 1–7, age 16–65, height 150–220)
     * counts as no limit in labels, JSON and not_empty.
     */
    private DoubleSideSeekBar degreeSeekBar, ageSeekBar, heightSeekBar;

    //学历范围
    private int degreeMin = 1, degreeMax = 7;
    //年龄范围
    private int ageLower = 16, ageUpper = 65;
    //身高范围
    private int statureMin = 150, statureMax = 220;

    /**
     * Each group builds its options from a JSON array of code/name pairs; its selection is read
     * and written as a code string through getSelectedCodes and selectByCodes.
     */
    private TextSelectGroup sexFilter, photoFilter, jobStatusFilter;

    public MoreConditionPopup(Activity activity, JSONObject args) {
        super(activity, args);
    }

    @Override
    protected void initViews(Context context, View contentView) {
        container = (LinearLayout) contentView.findViewById(R.id.ll_moreSelectCondition);

        // The option codes such as '1' and '2' are the values collectData writes under sex,
        // has_photo and jsi.
        sexFilter = new TextSelectGroup(activity, container, "性别", "[{'code':'1','name':'男'},{'code':'2','name':'女'}]");
        photoFilter = new TextSelectGroup(activity, container, "头像/生活照", "[{'code':'1','name':'有'},{'code':'2','name':'没有'}]");
        jobStatusFilter = new TextSelectGroup(activity, container, "求职状态", "[{'code':'1','name':'不在职，正在找工作'},{'code':'2','name':'在职，打算近期换工作'},{'code':'3','name':'在职，有更好的机会才考虑'},{'code':'4','name':'不考虑换工作'}]");

        // Anything the layout placed in the container is removed first, so the seek bar block
        // always comes first, followed by the sex, photo and job status groups in that order.
        container.removeAllViews();
        container.addView(initPopup());
        container.addView(sexFilter.getView());
        container.addView(photoFilter.getView());
        container.addView(jobStatusFilter.getView());
    }

    private View initPopup() {
        // The container supplies layout params, but with attachToRoot false the caller adds the
        // view itself.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_age_and_height_seek_bar, container, false);

        degreeSeekBar = (DoubleSideSeekBar) contentView.findViewById(R.id.dss_degreeSeekBar);
        ageSeekBar = (DoubleSideSeekBar) contentView.findViewById(R.id.dss_ageSeekBar);
        heightSeekBar = (DoubleSideSeekBar) contentView.findViewById(R.id.dss_heightSeekBar);

        degreeText = (TextView) contentView.findViewById(R.id.tv_degreeText);
        ageText = (TextView) contentView.findViewById(R.id.tv_ageText);
        heightText = (TextView) contentView.findViewById(R.id.tv_heightText);

        // Because each callback writes the fields, collectData picks up whatever range the user
        // dragged last.
        degreeSeekBar.setOnSeekBarChangeListener((lowIndex, lowText, highIndex, highText)
                -> updateDegreeText(lowIndex, lowText, highIndex, highText));
        ageSeekBar.setOnSeekBarChangeListener((lowIndex, lowText, highIndex, highText)
                -> updateAgeText(lowIndex, lowText, highIndex, highText));
        heightSeekBar.setOnSeekBarChangeListener((lowIndex, lowText, highIndex, highText)
                -> updateHeightText(lowIndex, lowText, highIndex, highText));
        return contentView;
    }

    private void updateDegreeText(int lowIndex, String lowText, int highIndex,
                                  String highText) {
        degreeMin = lowIndex;
        degreeMax = highIndex;
        // The label reads "(不限)" only when both ends sit at full range; otherwise it uses the seek
        // bar's texts, not the indices, for example "(本科 - 硕士)".
        if (degreeMin == 1 && degreeMax == 7) {
            degreeText.setText("(不限)");
        } else {
            degreeText.setText(MessageFormat.format("({0} - {1})", lowText, highText));
        }
    }

    private void updateAgeText(int lowIndex, String lowText, int highIndex,
                               String highText) {
        ageLower = lowIndex;
        ageUpper = highIndex;
        // Same rule as degree: 16 and 65 show "(不限)", while a range such as 20 to 30 shows the
        // texts the bar reports.
        if (ageLower == 16 && ageUpper == 65) {
            ageText.setText("(不限)");
        } else {
            ageText.setText(MessageFormat.format("({0} - {1})", lowText, highText));
        }
    }

    private void updateHeightText(int lowIndex, String lowText, int highIndex,
                                  String highText) {
        statureMin = lowIndex;
        statureMax = highIndex;
        // Same rule for height: 150 and 220 mean no limit.
        if (statureMin == 150 && statureMax == 220) {
            heightText.setText("(不限)");
        } else {
            heightText.setText(MessageFormat.format("({0} - {1})", lowText, highText));
        }
    }

    @Override
    protected void bindData(JSONObject arg) {
        // optString returns an empty string when a key is missing, which the groups receive as is.
        sexFilter.selectByCodes(arg.optString("sex"));
        photoFilter.selectByCodes(arg.optString("has_photo"));
        jobStatusFilter.selectByCodes(arg.optString("jsi"));
        //学历
        degreeMin = arg.optInt("degree_min", 1);
        // The minimum is raised to 1 but not capped above. The maximum falls back to 7 when it is
        // 0 or less or above 7, so degree_max 9 becomes 7. A minimum above the maximum is passed
        // through unchanged.
        if (degreeMin < 1) {
            degreeMin = 1;
        }
        degreeMax = arg.optInt("degree_max", 7);
        if (degreeMax <= 0 || degreeMax > 7) {
            degreeMax = 7;
        }
        //年龄
        ageLower = arg.optInt("age_lower", 16);
        // An age_lower of 10 becomes 16 and an age_upper of 70 becomes 65. optInt also returns the
        // fallback for an empty string, so the blanks collectData writes read back as the full
        // range.
        if (ageLower < 16) {
            ageLower = 16;
        }
        ageUpper = arg.optInt("age_upper", 65);
        if (ageUpper <= 0 || ageUpper > 65) {
            ageUpper = 65;
        }
        //身高
        statureMin = arg.optInt("stature_min", 150);
        // A stature_min below 150 is raised to 150.
        if (statureMin < 150) {
            statureMin = 150;
        }
        statureMax = arg.optInt("stature_max", 220);
        // A stature_max of 0 or less, or above 220, becomes 220.
        if (statureMax <= 0 || statureMax > 220) {
            statureMax = 220;
        }

        // The fields already hold the clamped values, so collectData is consistent even when the
        // user never drags a bar.
        degreeSeekBar.setRange(degreeMin, degreeMax);
        ageSeekBar.setRange(ageLower, ageUpper);
        heightSeekBar.setRange(statureMin, statureMax);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_more_condition;
    }


    @Override
    protected JSONObject collectData(JSONObject target) {
        // A null target yields a fresh object; otherwise keys are overwritten in place on the
        // caller's object, and other keys are kept.
        if (target == null) {
            target = new JSONObject();
        }

        try {
            //学历
            if (degreeMin == 1 && degreeMax == 7) { //不限时传递空
                // A full range is sent as empty strings rather than 1 and 7, and bindData's optInt
                // maps those back to the defaults.
                target.put("degree_min", "");
                target.put("degree_max", "");
            } else {
                target.put("degree_min", degreeMin);
                target.put("degree_max", degreeMax);
            }
            //年龄
            if (ageLower == 16 && ageUpper == 65) { //不限时传递空
                target.put("age_lower", "");
                target.put("age_upper", "");
            } else {
                target.put("age_lower", ageLower);
                target.put("age_upper", ageUpper);
            }
            //身高
            if (statureMin == 150 && statureMax == 220) { //不限时传递空
                target.put("stature_min", "");
                target.put("stature_max", "");
            } else {
                target.put("stature_min", statureMin);
                target.put("stature_max", statureMax);
            }
            //性别
            String sex = sexFilter.getSelectedCodes();
            target.put("sex", sex);
            //头像
            String photo = photoFilter.getSelectedCodes();
            target.put("has_photo", photo);
            //求职状态
            String jsi = jobStatusFilter.getSelectedCodes();
            // After jsi, not_empty is true when any range differs from full or any group returns a
            // non-empty code string; for example, setting only age 20–30 gives true.
            target.put("jsi", jsi);
            //非空
            target.put("not_empty",
                    !(degreeMin == 1 && degreeMax == 7 && ageLower == 16
                            && ageUpper == 65 && statureMin == 150
                            && statureMax == 220 && TextUtils.isEmpty(sex)
                            && TextUtils.isEmpty(photo)
                            && TextUtils.isEmpty(jsi)));
        } catch (JSONException e) {
            // On a JSON error the target is still returned, holding whatever keys were written
            // before the failure.
            e.printStackTrace();
        }
        return target;
    }

    @Override
    protected void clearData(JSONObject arg) {
        // Views go back to full range with no selection; when arg is given, every filter key is
        // blanked and not_empty is set to false, which matches what collectData writes for an
        // untouched filter.
        degreeSeekBar.setRange(1, 7);
        ageSeekBar.setRange(16, 65);
        heightSeekBar.setRange(150, 220);

        sexFilter.clearSelection();
        photoFilter.clearSelection();
        jobStatusFilter.clearSelection();

        // With a null arg only the views are reset.
        if (arg != null) {
            try {
                //学历
                arg.put("degree_min", "");
                arg.put("degree_max", "");
                //性别
                arg.put("sex", "");
                //头像
                arg.put("has_photo", "");
                //求职状态
                arg.put("jsi", "");
                //年龄
                arg.put("age_lower", "");
                arg.put("age_upper", "");
                //身高
                arg.put("stature_min", "");
                arg.put("stature_max", "");
                //非空
                arg.put("not_empty", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
