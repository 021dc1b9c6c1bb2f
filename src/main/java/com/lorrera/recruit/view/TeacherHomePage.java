/*
 * Shows one lecturer's profile and links to that lecturer's activities and courses screens.
 * onCreate binds the views, then readIntent stores teacherId from the intent and calls loadData.
 * loadData shows a loading state over scrollView and sends a VolleyApi request for lecturer_info
 * with that id. The response callback passes either the "data" object or null to showTeacher,
 * which shows a not-found message or fills in the profile. Retry simply runs loadData again.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.VolleyApi;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONObject;

public class TeacherHomePage extends BaseActivity implements View.OnClickListener{

	private LinearLayout infoLayout;
	private RoundedImageView headImage;
	private TextView tvName, tvIntroduction, tvGoodField,tvGoodIndustry,tvQualifications,
	       		tvCharacteristic, tvCurriculum, tvCustomer;
	private ScrollView scrollView;
	private String teacherId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_homepage);
		initViews();
		// readIntent must follow initViews, because the load it starts updates views that are
		// bound there.
		readIntent();
	}

	private void initViews() {
		infoLayout = (LinearLayout) findViewById(R.id.ll_teacher_info);
		headImage = (RoundedImageView) findViewById(R.id.iv_teacher_head);
		tvName = (TextView) findViewById(R.id.tv_teacher_name);
		tvIntroduction = (TextView) findViewById(R.id.tv_teacher_introduction);
		tvGoodField = (TextView) findViewById(R.id.tv_teacher_good_field);
		tvGoodIndustry = (TextView) findViewById(R.id.tv_teacher_good_industry);
		tvQualifications = (TextView) findViewById(R.id.tv_teacher_qualifications);
		tvCharacteristic = (TextView) findViewById(R.id.tv_teacher_characteristic);
		tvCurriculum = (TextView) findViewById(R.id.tv_teacher_curriculum);
		tvCustomer = (TextView)findViewById(R.id.tv_teacher_customer);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		findViewById(R.id.rl_act).setOnClickListener(this);
		findViewById(R.id.rl_class).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_titleSearchMoreResume);
		title.setText("讲师主页");
		// The loading layout is prepared here, before loadData first calls showLoadingState.
		initLoadingLayout();
	}

	private void readIntent() {
		teacherId = getIntent().getStringExtra("teacherId");
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rl_act:
				// teacherId is passed on under "teacherId", the key both child screens read.
				AppUtils.startActivity(this, TeacherActActivity.class, "teacherId", teacherId);
				break;
			case R.id.rl_class:
				AppUtils.startActivity(this, TeacherClassActivity.class, "teacherId", teacherId);
				break;
			default:
				break;
		}
		// super.onClick runs after every case, including back.
		super.onClick(v);
	}

	@Override
	public void onLoadRetryClick() {
		loadData();
		super.onLoadRetryClick();
	}

	public void loadData() {
		showLoadingState(1, scrollView, "");
		// teacherId goes straight into the request string. If the extra was missing it is null,
		// and concatenation sends the text "null".
		VolleyApi.request(this, "lecturer_info&resume_id=" + teacherId, null,
      new VolleyApi.ResponseListener() {
				@Override
				public void response(String jsonString) {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						boolean  success = jsonObject.optBoolean("success");
						// When success is false or the response is not JSON, the not-found state
						// is shown, and only a retry loads again.
						if (success) {
							// optJSONObject returns null when "data" is missing or is not an
							// object, so success with no data also ends in the not-found state.
							JSONObject data = jsonObject.optJSONObject("data");
							showTeacher(data);
						} else {
							showTeacher(null);
						}
					} catch (Exception e) {
						e.getLocalizedMessage();
						showTeacher(null);
					}
				}
			});
	}

	public void showTeacher(JSONObject data) {
		try {
			if (data == null) {
				// State 3 with a message is the not-found view. State 2 is set before the fields
				// are filled.
				showLoadingState(3, scrollView, "对不起没有找到你要的信息!");
			} else {
				showLoadingState(2, scrollView, "");
				infoLayout.setVisibility(View.VISIBLE);
				String headUrl  = data.optString("photo");
				// With no photo URL the placeholder image is set directly. The same placeholder is
				// also passed to ImageLoader.
				if (!TextUtils.isEmpty(headUrl)) {
					ImageLoader.getInstance().display(this, headUrl, headImage, R.mipmap.user_img);
				} else {
					headImage.setImageResource(R.mipmap.user_img);
				}
				tvName.setText(data.optString("user_name"));
				tvIntroduction.setText(data.optString("lecturer_desc"));
				tvGoodField.setText(data.optString("signory_names"));
				tvGoodIndustry.setText(data.optString("calling"));
				tvCharacteristic.setText(data.optString("teach_features"));
				tvCurriculum.setText(data.optString("curriculum"));
				tvQualifications.setText(data.optString("qualifications"));
				tvCustomer.setText(data.optString("customer_service"));
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}
}
