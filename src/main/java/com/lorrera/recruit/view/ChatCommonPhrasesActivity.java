/*
 * Edits two greeting phrases and an auto-send switch on the server. loadTemplates fills both rows
 * and the switch from get_person_template_msg. Each change goes to update_person_template_msg with
 * type 3 for the switch, 2 for choosing the default phrase and 1 for editing text, and the rows
 * and switch change only after a success reply. Each phrase view keeps its server id as its tag,
 * and each default button keeps "1" or "0" as its tag, which AppUtils.getTagValue reads back. The
 * three update calls clear and refill the shared requestParams map and show the progress dialog
 * until the reply arrives.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPrefs;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.utils.VolleyApi;
import com.lorrera.recruit.widget.AddExampleWordDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCommonPhrasesActivity extends BaseActivity{
	
	private LinearLayout phrasesLayout;
	private ImageView switchIcon;//自动发送开关按钮
	private TextView phraseOne;//第一条常用语
	private TextView setDefaultOneView;//第一条常用语为默认开场白按钮
	private TextView editOneView;//编辑第一条常用语
	private TextView phraseTwo;//第二条常用语
	private TextView setDefaultTwoView;//第二条常用语为默认开场白按钮
	private TextView editTwoView;//编辑第二条常用语
	private HashMap<String, String> requestParams=new HashMap<>();
	/**
	 * Starts from the cached preference, so the switch shows the last known value before the
	 * server replies. loadTemplates and toggleAutoReply keep the cache in step.
	 */
	private boolean autoReplyOn=AppPrefs.getAutoPhrasesFlag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_common_phrases);
		initView();
	}
	
	private void initView(){
		setTitleBar("打招呼设置", "", true, false, "");
		initLoadingLayout();
		phrasesLayout = findViewSafely(R.id.ll_showPhrases);
		switchIcon = findAndBindClick(R.id.iv_switch,true);
		phraseOne = findViewSafely(R.id.tv_phrasesOne);
		setDefaultOneView = findAndBindClick(R.id.tv_setDefaultOne,true);
		editOneView = findAndBindClick(R.id.tv_editPhrasesOne,true);
		phraseTwo = findViewSafely(R.id.tv_phrasesTwo);
		setDefaultTwoView = findAndBindClick(R.id.tv_setDefaultTwo,true);
		editTwoView = findAndBindClick(R.id.tv_editPhrasesTwo,true);
		switchIcon.setImageResource(autoReplyOn ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
		showLoadingState(1, phrasesLayout, "");
		loadTemplates();
	}
	
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_switch:
                toggleAutoReply();
                break;
            case R.id.tv_editPhrasesOne:
            	// The dialog opens with the row's current text. It is final so the listener can
            	// dismiss it after a successful save.
            	final AddExampleWordDialog dialog = new AddExampleWordDialog(this, phraseOne.getText().toString());
                dialog.setListener(new AddExampleWordDialog.ExampleWordListener() {
                    @Override
                    public void onSelected(String exampleWord) {
                        saveEditedPhrase(true, exampleWord, dialog);
                    }
                });
                dialog.show();
                break;
            case R.id.tv_editPhrasesTwo:
            	final AddExampleWordDialog dialog2 = new AddExampleWordDialog(this, phraseTwo.getText().toString());
                dialog2.setListener(new AddExampleWordDialog.ExampleWordListener() {
                    @Override
                    public void onSelected(String exampleWord) {
                        saveEditedPhrase(false, exampleWord, dialog2);
                    }
                });
                dialog2.show();
                break;
            case R.id.tv_setDefaultOne:
                // A tag of "1" means this row is already the default, so no request is sent. The
                // server receives the phrase view's id tag.
                if(!AppUtils.getTagValue(setDefaultOneView).equals("1")){
                    setDefaultPhrase(AppUtils.getTagValue(phraseOne));
                }
                break;
            case R.id.tv_setDefaultTwo:
                if(!AppUtils.getTagValue(setDefaultTwoView).equals("1")){
                    setDefaultPhrase(AppUtils.getTagValue(phraseTwo));
                }
                break;
			default:break;
        }
    }

	private void loadTemplates(){
		VolleyApi.request(this, "get_person_template_msg", null, new VolleyApi.ResponseListener() {
			@Override
			public void response(String response) {
				try {
					JSONObject response1 = new JSONObject(response);
					if(response1.optBoolean("success")){
						JSONObject obj = response1.optJSONObject("data");
						// Only an is_auto of exactly "1" counts as on, and the result overwrites
						// the cached preference.
						autoReplyOn = TextUtils.equals(obj.optString("is_auto"), "1");
						switchIcon.setImageResource(autoReplyOn ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
						AppPrefs.setAutoPhrasesFlag(autoReplyOn);
						JSONArray list = obj.optJSONArray("list");
						// The first two list entries fill rows one and two in order, and each
						// entry's is_default sets its button icon.
						JSONObject one = list.optJSONObject(0);
						phraseOne.setText(one.optString("content"));
						phraseOne.setTag(one.optString("id"));
						updateDefaultIcon(true, one.optString("is_default").equals("1"));
						JSONObject two = list.optJSONObject(1);
						phraseTwo.setText(two.optString("content"));
						phraseTwo.setTag(two.optString("id"));
						updateDefaultIcon(false, two.optString("is_default").equals("1"));
						// The content appears only after both rows are filled.
						showLoadingState(2, phrasesLayout, "");
					}else{
						showLoadingState(3, phrasesLayout, response1.optString("msg"));
					}
				} catch (JSONException e) {
					showLoadingState(3, phrasesLayout, "对不起,没找到你要的信息");
					e.printStackTrace();
				}
			}
		});
	}
	
	private void toggleAutoReply(){
		showLoadingDialog(this, "设置中...");
		requestParams.clear();
		requestParams.put("type", "3");
		// Sends the opposite of the current value and flips the local flag only on success. For
		// example, with autoReplyOn true it sends is_auto "0", and a success reply turns the flag
		// false, shows the off icon and stores false.
		requestParams.put("is_auto", autoReplyOn ? "0" : "1");
		VolleyApi.request(this, "update_person_template_msg", requestParams, new VolleyApi.ResponseListener() {
			@Override
			public void response(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if(json.optBoolean("success") ){
						autoReplyOn = !autoReplyOn;
						switchIcon.setImageResource(autoReplyOn ? R.mipmap.my_open_icon : R.mipmap.my_conceal_icon);
						AppPrefs.setAutoPhrasesFlag(autoReplyOn);
                        ToastHelper.showToast("设置成功");
					}else{
                        ToastHelper.showToast("设置失败");
					}
				} catch (Exception e) {
					e.getLocalizedMessage();
				}finally{
					// Closes the progress dialog whichever way the reply was handled, including
					// after a parse error.
					dismissLoadingDialog();
				}
			}
		});
	}
	
	private void setDefaultPhrase(final String id){
		showLoadingDialog(this, "设置中...");
		requestParams.clear();
		requestParams.put("type", "2");
		requestParams.put("id", id);
		VolleyApi.request(this, "update_person_template_msg", requestParams, new VolleyApi.ResponseListener() {
			@Override
			public void response(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if(json.optBoolean("success") ){
						// The row whose id tag equals the chosen id becomes selected and the other
						// row is cleared, so exactly one row ends up with the "1" tag.
						boolean isFirst = AppUtils.getTagValue(phraseOne).equals(id);
						updateDefaultIcon(true, isFirst);
						updateDefaultIcon(false, !isFirst);
						updateDefaultIcon(AppUtils.getTagValue(phraseOne).equals(id), true);
                        ToastHelper.showToast("设置成功");
					}else{
                        ToastHelper.showToast("设置失败");
					}
				} catch (Exception e) {
					e.getLocalizedMessage();
				}finally{
					dismissLoadingDialog();
				}
			}
		});
	}
	
	private void saveEditedPhrase(final boolean isOne,final String content,final AddExampleWordDialog dialog){
		showLoadingDialog(this, "设置中...");
		requestParams.clear();
		requestParams.put("type", "1");
		requestParams.put("content", content);
		// The id is the tag that loadTemplates set on the edited row.
		requestParams.put("id", AppUtils.getTagValue(isOne ? phraseOne : phraseTwo));
		VolleyApi.request(this, "update_person_template_msg", requestParams, new VolleyApi.ResponseListener() {
			@Override
			public void response(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if(json.optBoolean("success") ){
						if(isOne){
							phraseOne.setText(content);
						}else{
							phraseTwo.setText(content);
						}
						// The edit dialog closes only on success; after a failure it stays open so
						// the user can try again.
						dialog.dismiss();
                        ToastHelper.showToast("设置成功");
					}else{
                        ToastHelper.showToast("设置失败");
					}
				} catch (Exception e) {
					e.getLocalizedMessage();
				}finally{
					dismissLoadingDialog();
				}
			}
		});
	}
	
	/**
	 * The tag is set together with the icon because onClick reads the tag, not the icon, to tell
	 * whether a row is already the default.
	 */
	private void updateDefaultIcon(boolean isOne,boolean selected){
		if(isOne){
			setDefaultOneView.setCompoundDrawablesRelativeWithIntrinsicBounds(selected ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
			setDefaultOneView.setTag(selected ? "1" : "0");
		}else{
			setDefaultTwoView.setCompoundDrawablesRelativeWithIntrinsicBounds(selected ? R.mipmap.data_selected_icon : R.mipmap.data_unselected_icon, 0, 0, 0);
			setDefaultTwoView.setTag(selected ? "1" : "0");
		}
	}
	
	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
