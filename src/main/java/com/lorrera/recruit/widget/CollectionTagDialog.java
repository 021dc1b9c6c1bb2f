/*
 * Dialog that lets the user label a resume, either by picking one tag from a JSON list or by
 * typing a name. Tapping a tag copies its name into the edit box and stores its tag_id as the edit
 * box's view tag. Each tag view's own tag holds a Boolean selected flag, and selectedTagView
 * points at the tag selected last. Clearing the text deselects that tag and empties the stored id.
 * Confirm reports the stored id, or "" if there is none, together with the current text.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.recruit.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签收藏选择对话框
 * <p>
 * 主要功能：
 * 1. 动态展示标签列表并支持单选
 * 2. 实时反馈选中标签状态
 * 3. 支持直接输入自定义标签
 * 4. 数据状态回调通知
 */
@SuppressWarnings("all")
public class CollectionTagDialog extends Dialog {

    // ======================== 核心成员 ========================
    private Activity activity;              // 上下文Activity
    private JSONArray tags = null;           // 标签数据集合

    /**
     * Besides holding the name, its view tag carries the id of the chosen tag; onTagConfirmed
     * reads that id.
     */
    private EditText nameEdit;               // 标签编辑框
    private TextView sureButton;             // 确认按钮
    private TextView cancelButton;           // 取消按钮
    private TagSelectListener listener;      // 选择结果回调
    private AutoLineFeedWidget tagLayout;   // 标签布局容器

    // ======================== 状态管理 ========================
    private TextView selectedTagView;     // 当前选中标签
    /**
     * Shown highlighted in the prompt heading.
     */
    private String resumeName;

    /**
     * 构造函数
     *
     * @param activity   上下文Activity
     * @param tags       标签数据集合（字段：tag_id、tag_name）
     * @param resumeName 简历名称
     * @param listener   选择监听器
     */
    public CollectionTagDialog(Activity activity, JSONArray tags, String resumeName, TagSelectListener listener) {
        super(activity, R.style.Alert_Dialog);
        this.activity = activity;
        this.tags = tags;
        this.listener = listener;
        this.resumeName = resumeName;
    }

    // ======================== 初始化配置 ========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView and setupTags look up views by id.
        setContentView(R.layout.dialog_resume_detail_collection);
        setupWindowParams();  // 调整窗口参数
        initView();
        setupTags();
    }

    /**
     * 初始化窗口参数
     */
    private void setupWindowParams() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getWindow().getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the dialog as wide as the screen and dims what lies behind it by 0.7.
        lp.width = dm.widthPixels;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        nameEdit = findViewById(R.id.et_editText);

        // htmlEncode escapes the resume name so characters such as < are shown as text and not
        // read as markup; String.valueOf shows a null name as "null".
        String htmlStr = "<font color='#4e74d9'>" + TextUtils.htmlEncode(String.valueOf(resumeName)) + "</font>适合您公司的什么岗位?";
        ((TextView) findViewById(R.id.tv_resumeName)).setText(Html.fromHtml(htmlStr));

        tagLayout = findViewById(R.id.autoLineFeedWidget);
        cancelButton = findViewById(R.id.tv_cancel);
        sureButton = findViewById(R.id.tv_sure);
    }

    // ======================== 核心逻辑 ========================

    /**
     * 初始化标签系统
     * 功能流程：
     * 1. 清空现有标签
     * 2. 遍历创建标签项
     * 3. 配置点击事件
     * 4. 设置输入框监听
     */
    private void setupTags() {

        // Clears earlier children so that building the tags again does not repeat them.
        tagLayout.removeAllViews();
        tagLayout.setSpacing(8, 15);

        // With no tags, no tag views are made, but the buttons and text watcher below are still
        // set up.
        if (tags != null && tags.length() > 0) {

            for (int i = 0; i < tags.length(); i++) {

                JSONObject item = tags.optJSONObject(i);
                String tagId = item.optString("tag_id"); // 标签id
                String tagName = item.optString("tag_name");// 标签名称

                View tagView = LayoutInflater.from(activity).inflate(R.layout.dialog_resume_collrction_item, null);
                TextView tagView2 = (TextView) tagView.findViewById(R.id.tv_resumeCollection);
                tagView2.setText(tagName);
                // Starts unselected; the click handler and text watcher cast this tag to boolean,
                // so it must always hold a Boolean.
                tagView2.setTag(false);
                tagView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on a tag that is already selected does nothing.
                        if (!(boolean) view.getTag()) {
                            // The text is set before the id is stored. If the name is empty, the
                            // watcher fires on empty text and clears the id, and setTag then
                            // writes the id back.
                            nameEdit.setText(tagName);
                            nameEdit.setTag(tagId);
                            nameEdit.setSelection(nameEdit.length());

                            // The new tag is marked first; the previous one is unmarked only if it
                            // still reads as selected, which can differ after the text was
                            // cleared.
                            setTagSelected(tagView2, true);
                            if (selectedTagView != null && selectedTagView.getTag() != null &&
                                    (boolean) selectedTagView.getTag()) {
                                setTagSelected(selectedTagView, false);
                            }
                            selectedTagView = tagView2;
                        }
                    }
                });
                tagLayout.addView(tagView);
                tagLayout.childDrawableStateChanged(tagView2);
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is sent only when a non-empty one is stored, so typed text with no tag
                // chosen is confirmed with id "".
                String tagid = "";
                if (nameEdit.getTag() != null) {
                    if (!TextUtils.isEmpty(nameEdit.getTag().toString())) {
                        tagid = nameEdit.getTag().toString();
                    }
                }
                // The id is not cleared by editing the text, only by emptying it. So picking tag
                // A, then changing the text, confirms A's id with the new text.
                listener.onTagConfirmed(tagid, nameEdit.getText().toString());
                dismiss();
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the box becomes empty, the highlighted tag is unmarked and the stored id is
                // set to "".
                if (s.length() == 0) {
                    if (selectedTagView != null && selectedTagView.getTag() != null &&
                            (boolean) selectedTagView.getTag()) {
                        setTagSelected(selectedTagView, false);
                    }
                    nameEdit.setTag("");
                }
            }
        });
    }

    /**
     * 标签状态管理中心
     *
     * @param view     标签视图
     * @param selected 是否选中
     *                 状态更新内容包括：
     *                 1. 背景样式
     *                 2. 文字颜色
     *                 3. 标签选中状态
     */
    private void setTagSelected(TextView view, boolean selected) {

        // Guards callers that pass selectedTagView before any tag was chosen.
        if (view == null) {
            return;
        }

        view.setBackground(selected ?
                activity.getResources().getDrawable(R.drawable.shape_solid_ffffff_stroke_4e74d9_corners2) :
                activity.getResources().getDrawable(R.drawable.shape_solid_ffffff_stroke_999999_corners2));

        view.setTextColor(selected ?
                activity.getResources().getColor(R.color.color_4e74d9) :
                activity.getResources().getColor(R.color.color_666666));

        // Stores the Boolean that the click handler and text watcher read as the selected state.
        view.setTag(selected);
    }

    // ======================== 接口定义 ========================

    /**
     * 标签选择结果回调接口
     */
    public interface TagSelectListener {
        /**
         * 当用户确认选择时触发
         *
         * @param id   选中标签的id
         * @param name 输入框中的标签名称
         */
        void onTagConfirmed(String id, String name);
    }

}
