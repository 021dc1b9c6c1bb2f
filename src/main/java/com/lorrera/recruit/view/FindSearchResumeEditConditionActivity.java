/*
 * Edits a set of resume search conditions, fills them from the last saved set on open, and on
 * search turns them into a string map that is saved as history and passed to
 * FindSearchResumeActivity. handleConditionMode carries the work: mode 1 clears the form, mode 2
 * builds and submits the map, and mode 3 loads a saved map. Industry, current address and desired
 * position are picked in CommonCodeMultiSelectActivity under request codes 257, 260 and 261. For
 * each, the raw JSON result and its joined codes are kept in fields beside the visible text. Work
 * years, age, height, education and photo use presenter dialogs on their TextViews, and mode 2
 * reads both their text and tags. Work address comes from a popup whose confirmed JSONObject is
 * kept in expData.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.SearchFilterPresenter;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.widget.CommonCodeMultiSelectActivity;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.ConditionPopup;
import com.lorrera.recruit.widget.WorkAddressPopup;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 搜索简历条件编辑页
 */
public class FindSearchResumeEditConditionActivity extends BaseActivity {
private RelativeLayout titleLayout2;
private TextView workYearsView, ageView, workAddressView, callingView, heightView, minEduView, addressView, photoView, jobPositionView;
private CheckBox lastPositionView, sexMan, sexWomen;
private EditText keywordsEt, lastPositionEt, specialtyEt;
private WorkAddressPopup dropdownWindow;
/**
 * Attached in onCreate and set to null in onDestroy; it shows the picker dialogs and saves the
 * search history.
 */
private SearchFilterPresenter projectHelper;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_find_search_resume_edit_condition);
projectHelper = RepositoryFactory.getInstance().createSearchFilterPresenter();
projectHelper.attach(this);
// initView must run before loadSearchInfo, because mode 3 writes straight into the view fields
// that initView assigns.
initView();
loadSearchInfo();
}

private void initView() {
findViewById(R.id.btn_search).setOnClickListener(this);
titleLayout2 = (RelativeLayout) findViewSafely(R.id.rl_title_bgm);

workYearsView = (TextView) findViewSafely(R.id.tv_workYears);
ageView = (TextView) findViewSafely(R.id.tv_age);
heightView = (TextView) findViewSafely(R.id.tv_height);
minEduView = (TextView) findViewSafely(R.id.tv_minEdu);
callingView = (TextView) findViewSafely(R.id.tv_calling);
addressView = (TextView) findViewSafely(R.id.tv_address);
workAddressView = (TextView) findViewSafely(R.id.tv_workAddress);
photoView = (TextView) findViewSafely(R.id.tv_photo);
jobPositionView = (TextView) findViewSafely(R.id.tv_hopePosition);
lastPositionView = (CheckBox) findViewSafely(R.id.cb_lastPosition);
sexMan = (CheckBox) findViewSafely(R.id.cb_sexMan);
sexWomen = (CheckBox) findViewSafely(R.id.cb_sexWomen);
keywordsEt = (EditText) findViewSafely(R.id.et_keywords);
lastPositionEt = (EditText) findViewSafely(R.id.et_lastPosition);
specialtyEt = (EditText) findViewSafely(R.id.et_specialty);

setTitleBar("搜索简历", "清空", true, false, "#ffffff");

findViewSafely(R.id.rl_workYears).setOnClickListener(this);
findViewById(R.id.rl_age).setOnClickListener(this);
findViewById(R.id.rl_height).setOnClickListener(this);
findViewById(R.id.rl_minEdu).setOnClickListener(this);
findViewById(R.id.rl_calling).setOnClickListener(this);
findViewById(R.id.rl_workAddress).setOnClickListener(this);
findViewById(R.id.rl_address).setOnClickListener(this);
findViewById(R.id.rl_photo).setOnClickListener(this);
findViewById(R.id.rl_hopePosition).setOnClickListener(this);
}

private void loadSearchInfo() {
HashMap<String, String> searchData = AppUtils.getSearchCondition(this);
// Mode 3 acts only on a non-null, non-empty map, so with no saved condition the form stays as
// inflated.
handleConditionMode(3, searchData);
}

@Override
public void onClick(View v) {
switch (v.getId()) {
case R.id.btn_search:
handleConditionMode(2, null);
break;
case R.id.rl_workYears:
projectHelper.showExperienceDialog(workYearsView);
break;
case R.id.rl_age:
projectHelper.showAgeDialog(ageView);
break;
case R.id.rl_calling:
// The last JSON result for this field goes back under "data", and the request code tells
// onActivityResult which field pair to update.
Intent mIntent1 = new Intent(FindSearchResumeEditConditionActivity.this, CommonCodeMultiSelectActivity.class);
mIntent1.putExtra("name", "所属行业");
mIntent1.putExtra("code", "");
mIntent1.putExtra("apiname", "get_callings");
mIntent1.putExtra("data", callingData);
startActivityForResult(mIntent1, 257);
break;
case R.id.rl_workAddress:
showExpPopup();
break;
case R.id.rl_height:
projectHelper.showHeightDialog(heightView);
break;
case R.id.rl_minEdu:
projectHelper.showEducationDialog(minEduView);
break;
case R.id.rl_address:
Intent mIntentAddress = new Intent(FindSearchResumeEditConditionActivity.this, CommonCodeMultiSelectActivity.class);
mIntentAddress.putExtra("name", "现居地");
mIntentAddress.putExtra("code", "");
mIntentAddress.putExtra("apiname", "get_search_area");
mIntentAddress.putExtra("data", addressData);
startActivityForResult(mIntentAddress, 260);
break;
case R.id.rl_photo:
projectHelper.showPhotoDialog(photoView);
break;
case R.id.rl_hopePosition:
Intent mIntentPosition = new Intent(FindSearchResumeEditConditionActivity.this, CommonCodeMultiSelectActivity.class);
mIntentPosition.putExtra("name", "期望职位");
mIntentPosition.putExtra("code", "");
mIntentPosition.putExtra("apiname", "get_jobsort");
mIntentPosition.putExtra("data", jobsortData);
startActivityForResult(mIntentPosition, 261);
break;
}
// The base class handler runs after the switch for every click.
super.onClick(v);
}

/**
 * The *Data strings hold the picker's raw JSON and the *Code strings hold the codes sent as search
 * parameters; modes 1 and 3 reset or restore both together.
 */
private String callingData = "";
private String jobsortData = "";
private String jobsortCode = "";
private String callingCode = "";
private String addressData = "";
private String addressCode = "";
/**
 * Confirmed work address with exp_areas, exp_name and address_index; it is null until a popup
 * confirm or a restore, and mode 2 adds those keys only when it is set.
 */
private JSONObject expData;

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data);
// The same result is passed to joinJsonField twice: with "+" and "name" for the visible text, and
// with "," and "code" for the parameter. An empty result keeps the previous selection.
if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
String result = data.getStringExtra("data");
if (!TextUtils.isEmpty(result)) {
callingData = result;
String name = SearchFilterPresenter.joinJsonField(callingData, "+", "name");
callingView.setText(name);
callingCode = SearchFilterPresenter.joinJsonField(callingData, ",", "code");
}
}
if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
String result = data.getStringExtra("data");
if (!TextUtils.isEmpty(result)) {
addressData = result;
String name = SearchFilterPresenter.joinJsonField(addressData, "+", "name");
addressView.setText(name);
addressCode = SearchFilterPresenter.joinJsonField(addressData, ",", "code");
}
}
if (requestCode == 261 && resultCode == Activity.RESULT_OK) {
String result = data.getStringExtra("data");
if (!TextUtils.isEmpty(result)) {
jobsortData = result;
String name = SearchFilterPresenter.joinJsonField(jobsortData, "+", "name");
jobPositionView.setText(name);
jobsortCode = SearchFilterPresenter.joinJsonField(jobsortData, ",", "code");
}
}
}

private void showExpPopup() {
// The popup is built once and reused, so it gets whatever expData holds at the first tap.
if (dropdownWindow == null) {
dropdownWindow = new WorkAddressPopup(this, expData);
dropdownWindow.setConfirmListener((popup, jsonObject) -> onExpSelected(popup, jsonObject));
}
// The popup is anchored below the title layout.
dropdownWindow.showAsDropDown(titleLayout2);
}

private void onExpSelected(ConditionPopup popup, JSONObject jsonObject) {
// The confirmed object replaces expData, and mode 2 reads it when it adds the exp_* keys.
expData = jsonObject;
workAddressView.setText(jsonObject.optString("exp_name"));
}

/**
* 1：空状态 2：搜索值 3：加载数据
*/
private void handleConditionMode(int type, HashMap<String, String> params) {
// Any exception in any mode ends the method quietly, because getLocalizedMessage's result is
// discarded; in mode 2 that means no history save and no navigation.
try {
hideKeyboard();
// Mode 1 sets the work-years and age tags to "" but the height and education tags to "0", the
// values mode 2 parses as index zero.
if (type == 1) {
callingData = "";
addressData = "";
jobsortData = "";
callingCode = "";
expData = null;
addressCode = "";
jobsortCode = "";
//内容数据
keywordsEt.setText("");
lastPositionEt.setText("");
workYearsView.setText("");
workYearsView.setTag("");
ageView.setText("");
ageView.setTag("");
workAddressView.setText("");
callingView.setText("");
heightView.setText("");
heightView.setTag("0");
minEduView.setText("");
minEduView.setTag("0");
addressView.setText("");
photoView.setText("");
jobPositionView.setText("");
//勾选项
lastPositionView.setChecked(false);
sexMan.setChecked(false);
sexWomen.setChecked(false);
specialtyEt.setText("");
} else if (type == 3 && params != null && params.size() > 0) {
callingData = AppUtils.getValue(params, "callingsData");
addressData = AppUtils.getValue(params, "liveAddressData");
jobsortData = AppUtils.getValue(params, "exp_station_data");

addressCode = AppUtils.getValue(params, "cur_areas");
callingCode = AppUtils.getValue(params, "callings");
jobsortCode = AppUtils.getValue(params, "exp_station_code");

keywordsEt.setText(AppUtils.getValue(params, "keyword"));//关键字
lastPositionEt.setText(AppUtils.getValue(params, "station"));//上一职位
jobPositionView.setText(AppUtils.getValue(params, "exp_station"));//期望职位
specialtyEt.setText(AppUtils.getValue(params, "specialty"));//专业

String workyearMin = AppUtils.getValue(params, "workyear_min");//工作年限
String workyearMax = AppUtils.getValue(params, "workyear_max");

// The text is rebuilt only when both bounds exist; for example, min "3" and max "不限" give "3年-不限",
// which mode 2 splits back apart.
if (!TextUtils.isEmpty(workyearMin) && !TextUtils.isEmpty(workyearMax)) {
String text = "";
text += workyearMin.equals("不限") ? workyearMin + "-" : workyearMin + "年" + "-";
text += workyearMax.equals("不限") ? workyearMax : workyearMax + "年";
workYearsView.setText(text);
}
workYearsView.setTag(AppUtils.getValue(params, "workyear_index"));

String ageLower = AppUtils.getValue(params, "age_lower");//年龄
String ageUpper = AppUtils.getValue(params, "age_upper");
if (!TextUtils.isEmpty(ageLower) && !TextUtils.isEmpty(ageUpper)) {
ageView.setText(ageLower + "-" + ageUpper);
}
ageView.setTag(AppUtils.getValue(params, "age_index"));
String sex = AppUtils.getValue(params, "sexStr");//性别
// The checkboxes are set by substring, so a saved "男,女" checks both.
sexMan.setChecked(sex.contains("男"));
sexWomen.setChecked(sex.contains("女"));
lastPositionView.setChecked("1".equals(AppUtils.getValue(params, "st")));
String expName = AppUtils.getValue(params, "exp_name");
// expData is rebuilt only when exp_name is non-empty; otherwise it keeps its earlier value.
if (!TextUtils.isEmpty(expName)) {
expData = new JSONObject();
expData.put("exp_areas", AppUtils.getValue(params, "exp_areas"));
expData.put("exp_name", expName);
expData.put("address_index", AppUtils.getValue(params, "address_index"));
}
workAddressView.setText(expName);//工作地点
callingView.setText(AppUtils.getValue(params, "callingsStr"));//行业
heightView.setText(AppUtils.getValue(params, "stature_min"));//身高
heightView.setTag(AppUtils.getValue(params, "height_index"));
minEduView.setText(AppUtils.getValue(params, "degree_minStr"));//学历
minEduView.setTag(AppUtils.getValue(params, "degree_min"));
addressView.setText(AppUtils.getValue(params, "liveAddressStr"));//现居住地
// The photo text shows "有头像/生活照" only when has_photo is exactly "1"; any other value shows "不限".
photoView.setText("1".equals(AppUtils.getValue(params, "has_photo")) ? "有头像/生活照" : "不限");//照片
photoView.setTag(AppUtils.getValue(params, "has_photo"));
jobPositionView.setText(AppUtils.getValue(params, "exp_station"));//期望职位
} else if (type == 2) {
// str collects each non-empty shown value followed by "+". It becomes the summary parameter and
// also decides whether any condition was chosen.
HashMap<String, String> params1 = new HashMap<>();
String str = "";
//关键字
String keywords = keywordsEt.getText().toString().trim();
params1.put("keyword", keywords);
str += TextUtils.isEmpty(keywords) ? "" : keywords + "+";

//上一职位
String lastPosition = lastPositionEt.getText().toString();
params1.put("st", lastPositionView.isChecked() ? "1" : "0");
params1.put("station", lastPosition);
str += TextUtils.isEmpty(lastPosition) ? "" : lastPosition + "+";

//工作年限
String workYears = workYearsView.getText().toString();
params1.put("workyear_min", "");
params1.put("workyear_max", "");
params1.put("workyear_index", workYearsView.getTag() == null ? "" : workYearsView.getTag().toString());
if (!TextUtils.isEmpty(workYears)) {
str += workYears + "+";
// The text "3年-5年" splits into "3年" and "5年", and dropping the last character gives "3" and "5";
// "不限" is sent unchanged.
String[] split = workYears.split("-");
String minYear = split[0];
String maxYear = split[1];
if (!minYear.equals("不限")) {
minYear = minYear.substring(0, minYear.length() - 1);
}
if (!maxYear.equals("不限")) {
maxYear = maxYear.substring(0, maxYear.length() - 1);
}
params1.put("workyear_min", minYear);
params1.put("workyear_max", maxYear);
}
// The flag is "0" only when the last position is empty and the work years are empty or "不限-不限".
params1.put("last_work_not_empty", TextUtils.isEmpty(lastPosition) && (TextUtils.isEmpty(workYears) || TextUtils.equals(workYears, "不限-不限")) ? "0" : "1");

//期望职位
String jobPosition = jobPositionView.getText().toString();
params1.put("jobsorts", jobsortCode);
params1.put("jobsorts_name", jobPosition);
params1.put("jobsorts_data", jobsortData);
str += TextUtils.isEmpty(jobPosition) ? "" : jobPosition + "+";
params1.put("hope_work_not_empty", TextUtils.isEmpty(jobPosition) ? "0" : "1");

//年龄
String age = ageView.getText().toString();
params1.put("age_lower", "");
params1.put("age_upper", "");
params1.put("age_index", ageView.getTag() == null ? "" : ageView.getTag().toString());
if (!TextUtils.isEmpty(age)) {
str += age + "+";
// For example, "20-30" gives age_lower "20" and age_upper "30".
String[] split = age.split("-");
params1.put("age_lower", split[0]);
params1.put("age_upper", split[1]);
}

//性别
String sexStr = "";
String sex = "";
// Man alone gives sex "1" and "男", both give "1,2" and "男,女", and neither puts sex "0" and an
// empty sexStr.
if (sexMan.isChecked()) {
sexStr += "男";
sex += "1";
}
if (sexWomen.isChecked()) {
sexStr += sexStr.isEmpty() ? "女" : ",女";
sex += sex.isEmpty() ? "2" : ",2";
}
params1.put("sex", sex.isEmpty() ? "0" : sex);
params1.put("sexStr", sexStr);
str += TextUtils.isEmpty(sexStr) ? "" : sexStr + "+";

//工作地点
String workAddress = workAddressView.getText().toString();
// Without a confirmed popup choice or a stored work address, no exp_areas, exp_name or
// address_index keys are put.
if (expData != null) {
params1.put("exp_areas", expData.optString("exp_areas"));
params1.put("exp_name", expData.optString("exp_name"));
params1.put("address_index", expData.optString("address_index"));
}
// address_not_empty follows the visible text, not expData.
str += TextUtils.isEmpty(workAddress) ? "" : workAddress + "+";
params1.put("address_not_empty", TextUtils.isEmpty(workAddress) ? "0" : "1");

//行业
String calling = callingView.getText().toString();
params1.put("callings", callingCode);
params1.put("callingsStr", calling);
params1.put("callingsData", callingData);
str += TextUtils.isEmpty(calling) ? "" : calling + "+";

//身高
String height = heightView.getText().toString();
params1.put("stature_min_str", height);
params1.put("stature_min", "");
if (!TextUtils.isEmpty(height)) {
str += height + "+";
try {
// The tag is an offset from 150, rounded down to a multiple of 5 by integer division: index 7
// gives 157/5*5 = 155. A non-numeric tag leaves stature_min as "".
int index = Integer.parseInt(heightView.getTag() == null ? "0" : heightView.getTag().toString());
params1.put("stature_min", (150 + index) / 5 * 5 + "");
} catch (NumberFormatException e) {
e.printStackTrace();
}
// height_index is put only when a height is shown.
params1.put("height_index", heightView.getTag() == null ? "" : heightView.getTag().toString());
}

//最低学历
String minEducation = minEduView.getText().toString();
params1.put("degree_min", "");
params1.put("degree_minStr", minEducation);
if (!TextUtils.isEmpty(minEducation)) {
str += minEducation + "+";
if (minEduView.getTag() != null) {
int degreeIndex = 0;
try {
degreeIndex = TextUtils.isEmpty(minEduView.getTag().toString()) ? 0 : Integer.parseInt(minEduView.getTag().toString());
} catch (NumberFormatException e) {
}
// Index 0 is sent as "0" and index 3 as "03"; an empty or unparsable tag counts as 0. A null tag
// leaves degree_min as "".
params1.put("degree_min", degreeIndex == 0 ? "0" : "0" + degreeIndex);
}
}

//专业
String specialty = specialtyEt.getText().toString();
params1.put("specialty", specialty);
str += TextUtils.isEmpty(specialty) ? "" : specialty + "+";

//现居住地
String liveAddress = addressView.getText().toString();
params1.put("cur_areas", addressCode);
params1.put("liveAddressStr", liveAddress);
params1.put("liveAddressData", addressData);
str += TextUtils.isEmpty(liveAddress) ? "" : liveAddress + "+";

//照片
String hasPhoto = photoView.getText().toString();
// "1" only for the exact photo label; empty text or "不限" give "0".
params1.put("has_photo", hasPhoto.equals("有头像/生活照") ? "1" : "0");
str += TextUtils.isEmpty(hasPhoto) ? "" : hasPhoto + "+";
//other_not_empty
if (!TextUtils.isEmpty(minEducation) || !TextUtils.isEmpty(age) || !TextUtils.isEmpty(height) || !TextUtils.isEmpty(sex) || !TextUtils.isEmpty(hasPhoto)) {
params1.put("other_not_empty", "1");
} else {
params1.put("other_not_empty", "0");
}

// An empty summary keeps the user on the page with a prompt. Otherwise the trailing "+" is cut, so
// "java+3年-5年+" becomes "java+3年-5年".
if (TextUtils.isEmpty(str)) {
new CommonDialog(this, "请至少选择一个搜索条件", 1).show();
} else {
str = str.endsWith("+") ? str.substring(0, str.lastIndexOf("+")) : str;
params1.put("str", str);

// History is saved before the results page is opened, and finish removes this editor from the back
// stack.
projectHelper.saveSearchHistory(params1);
//跳转页面
AppUtils.startActivityWithParams(this, FindSearchResumeActivity.class, params1);
finish();
}
}
} catch (Exception e) {
e.getLocalizedMessage();
}
}

@Override
public void onBackClick() {
// An open popup is dismissed instead of leaving the page; the base handler runs first either way.
super.onBackClick();
// 优先处理下拉窗口：存在则关闭，不退出页面
if (dropdownWindow != null && dropdownWindow.isShowing()) {
dropdownWindow.dismiss();
return;
}
// 直接关闭当前页面
finish();
}

@Override
public void onRightTitleClick() {
super.onRightTitleClick();
// The title's right button clears every field through mode 1.
handleConditionMode(1, null);
}

@Override
public void onBackPressed() {
// 处理系统返回键时关闭下拉弹框
if (dropdownWindow != null && dropdownWindow.isShowing()) {
dropdownWindow.dismiss();
} else {
super.onBackPressed();
}
}

@Override
protected void onDestroy() {
projectHelper = null;
super.onDestroy();
}
}
