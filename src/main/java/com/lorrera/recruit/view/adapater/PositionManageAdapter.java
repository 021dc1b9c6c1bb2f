/*
 * Binds the active job-posting list, one JSONObject per row, into recycled row views whose
 * children are cached in ViewHolder. Before the list draws, the owner sets the rows, the recruit
 * type and list state through setStatus, and the promotion prices. getView then picks which areas
 * show for the recruit type, and bindItem reads the item's fields, builds the title's tag icons
 * and wires every button. Clicks go to PositionManagePresenter for server actions and the shared
 * selected ids, to RecruitFragment for refreshes and screens started for a result, or open dialogs
 * and activities directly. Selection is stored both in each item's is_select field and in the
 * presenter's selected id collection, and the select icon and selectAll update both.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.PositionManagePresenter;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.view.PosterActivity;
import com.lorrera.recruit.view.PrecisionMarketingActivity;
import com.lorrera.recruit.view.RecruitFragment;
import com.lorrera.recruit.view.SalesPromotionActivity;
import com.lorrera.recruit.view.TopPromotionActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.widget.CommonDialog;
import com.lorrera.recruit.widget.CustomTextImageMix;
import com.lorrera.recruit.widget.PositionPromotionDialog;
import com.lorrera.recruit.widget.ShareDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionManageAdapter extends BaseAdapter{
    private List<JSONObject> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;
    private PositionManagePresenter controller;
    private RecruitFragment fragment;
    /**
     * Compared against "1" and "2" in getView and bindItem; setStatus must be called before the
     * first getView because recruitType and listType are dereferenced there.
     */
    private String recruitType;     //招聘类型
    private String listType;    //列表状态
    /**
     * Promotion strings from setPromotionParams. topPrice and topDays must parse as integers once
     * the top promotion is opened; the sales values are passed on unchanged.
     */
    private String topPrice = "";
    private String topDays = "";
    private String salesPrice = "";
    private String salesDays = "";
    /**
     * Scratch list rebuilt for each row in bindItem; it is shared by all rows, so it only holds
     * the icons of the row bound last.
     */
    private List<Integer> tagIcons = new ArrayList<>();

    /**
     * Holds one row's child views, stored in the row's tag so a recycled row skips the
     * findViewById calls.
     */
    public class ViewHolder{
        private RelativeLayout delayLayout;  //延期
        private RelativeLayout stopLayout;  //停止招聘
        private RelativeLayout sharePosterLayout;   //分享海报
        private LinearLayout firstAreaLayout; //第一个功能区域
        private RelativeLayout engageLayout;  //职位推广
        private RelativeLayout generalizeLayout;  //精准推广
        private RelativeLayout refreshLayout, qualityLayout;  //刷新职位、设置精品职位
        private View bottomLine, bottomLine2;
        private TextView endTimeText;
        private ImageView selectIcon;
        private TextView  waitReplayText;
        private TextView unreadText;
        private TextView posterText, refreshTimeText, refreshPositionText, qualityText;
        private TextView adPriceText;
        private CustomTextImageMix positionTitle;
    }

    public PositionManageAdapter(Activity activity, PositionManagePresenter controller, RecruitFragment fragment){
        this.activity = activity;
        this.controller = controller;
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Keeps the caller's list itself, so the removal in the quality callback changes that same
     * list.
     */
    public void setData(List<JSONObject> data){
        this.dataList = data;
    }

    /**
     * 设置招聘类型和列表状态
     * @param recruitType
     * @param listType
     */
    public void setStatus(String recruitType, String listType){
        // Stored without checks; getView treats "2", "1" and any other recruit type differently.
        this.recruitType = recruitType;
        this.listType = listType;
    }

    public void setPromotionParams(String topPrice, String topDays, String salesPrice, String salesDays){
        this.topPrice = topPrice;
        this.topDays = topDays;
        this.salesPrice = salesPrice;
        this.salesDays = salesDays;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position, so ids shift when a row is removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        // A new row is inflated only when no recycled view is offered; otherwise the holder is
        // read back from the tag set below.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.fragment_position_managment_recurit_item, null);
            viewHolder.positionTitle = view.findViewById(R.id.tv_position);
            viewHolder.endTimeText = view.findViewById(R.id.tv_recruitEndTime);
            viewHolder.posterText = view.findViewById(R.id.tv_shapePoster);
            viewHolder.stopLayout = view.findViewById(R.id.rl_stop);
            viewHolder.sharePosterLayout = view.findViewById(R.id.rl_sharePoster);
            viewHolder.delayLayout = view.findViewById(R.id.rl_delay);
            viewHolder.bottomLine = view.findViewById(R.id.view_bottom_line);
            viewHolder.bottomLine2 = view.findViewById(R.id.view_bottom_line2);
            viewHolder.firstAreaLayout = view.findViewById(R.id.ll_first_area);
            viewHolder.waitReplayText = view.findViewById(R.id.tv_recruitWaitReplay);
            viewHolder.unreadText = view.findViewById(R.id.tv_recruitUnread);
            viewHolder.engageLayout = view.findViewById(R.id.rl_positionEngage);
            viewHolder.adPriceText = view.findViewById(R.id.tv_advertisementPrice);
            viewHolder.generalizeLayout = view.findViewById(R.id.rl_generalizeArea);
            viewHolder.selectIcon = view.findViewById(R.id.iv_selectIcon);
            viewHolder.refreshTimeText = view.findViewById(R.id.tv_refreshTime);
            viewHolder.refreshPositionText = view.findViewById(R.id.tv_refreshPosition);
            viewHolder.qualityText = view.findViewById(R.id.tv_setQualityPosition);
            viewHolder.qualityLayout = view.findViewById(R.id.rl_setQualityPosition);
            viewHolder.refreshLayout = view.findViewById(R.id.rl_refreshArea);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Type "2" shows the refresh area without a select icon. Type "1" shows the refresh area
        // and shows the select icon only when listType is "1". Any other type hides both; e.g.
        // recruitType "1" with listType "0" shows refresh but hides selection.
        if(recruitType.equals("2")){
            viewHolder.refreshLayout.setVisibility(View.VISIBLE);
            viewHolder.selectIcon.setVisibility(View.GONE);
        }else if(recruitType.equals("1")){
            viewHolder.refreshLayout.setVisibility(View.VISIBLE);
            viewHolder.selectIcon.setVisibility(listType.equals("1") ? View.VISIBLE : View.GONE);
        }else{
            viewHolder.refreshLayout.setVisibility(View.GONE);
            viewHolder.selectIcon.setVisibility(View.GONE);
        }
        final JSONObject item = dataList.get(i);
        final String jobId = item.optString("job_id");
        bindItem(item, viewHolder, jobId, i);
        // Tapping the row body opens the job detail page in the web view, with job_id appended to
        // the mobile base URL.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //职位详情
                AppUtils.startActivity(activity, X5WebViewActivity.class, "url",
                        AppPaths.getMobileUrl()+"jobdetail&job_id="+jobId);
            }
        });
        return view;
    }

    /**
     * Fields are read with optString, so a missing key acts as an empty string and fails every "1"
     * comparison. The flags and strings captured here as finals are what the click handlers below
     * use, so a handler sees the row as it was at this bind until the list is redrawn.
     */
    private void bindItem(final JSONObject item, final ViewHolder holder, final String jobId, final int position){
        // Cleared first because the field is reused for each row; without this, icons from the
        // previously bound row would carry over.
        tagIcons.clear();
        final String station = item.optString("station");
        final String endTimeName = item.optString("end_time_name"); //职位招聘结束时间
        // Expiry is detected only by the trimmed end-time text equalling "已过期". An expired row
        // hides the first action area and swaps which bottom line is shown.
        final boolean isExpired = endTimeName.trim().equals("已过期"); //是否过期
        holder.firstAreaLayout.setVisibility(isExpired ? View.GONE : View.VISIBLE);
        holder.bottomLine.setVisibility(isExpired ? View.GONE : View.VISIBLE);
        holder.bottomLine2.setVisibility(isExpired ? View.VISIBLE : View.GONE);
        final String canShare = item.optString("can_share"); //是否可分享
        holder.sharePosterLayout.setVisibility(canShare.equals("1") ? View.VISIBLE : View.GONE);
        final boolean isQuality = item.optString("is_quality").equals("1"); //是否是精品职位
        // The quality toggle appears only for recruit type "2". Its label and icon follow
        // is_quality: "1" offers cancel, any other value offers set.
        holder.qualityLayout.setVisibility("2".equals(recruitType) ? View.VISIBLE : View.GONE);
        holder.qualityText.setText(isQuality ? "取消精品" : "设置精品");
        holder.qualityText.setCompoundDrawablesRelativeWithIntrinsicBounds(isQuality ? R.mipmap.cancel_icon : R.mipmap.set_up_icon, 0, 0, 0);
        final JSONObject sharePosterData = item.optJSONObject("share_data");     //分享海报数据
        holder.refreshTimeText.setText(item.optString("refresh_time_text"));
        // can_refresh must be exactly "1". It also picks the refresh button background and, below,
        // whether the select icon can be toggled.
        final boolean canRefresh = "1".equals(item.optString("can_refresh"));  //是否可以刷新职位
        final String notRefreshNotice = item.optString("not_refresh_notice");       //刷新职位的错误信息
        holder.refreshPositionText.setBackgroundResource(canRefresh ? R.drawable.common_submit_ellipse_btn_no_click_style : R.drawable.common_ellipse_btn_no_click_cancel_style);
        // INVISIBLE rather than GONE, so the empty end-time view still takes its space in the row.
        holder.endTimeText.setVisibility(TextUtils.isEmpty(endTimeName) ? View.INVISIBLE : View.VISIBLE);
        holder.endTimeText.setText(endTimeName);
        final String noReplyNum = item.optString("no_reply_num");  //待回复数
        final String applyNotReadCount = item.optString("applyNotReadCount");          //未读数
        holder.waitReplayText.setText(MessageFormat.format("待回复：{0}", noReplyNum));
        holder.unreadText.setText(MessageFormat.format(" 未读：{0}", applyNotReadCount));
        final boolean isPromise = item.optString("is_promise").equals("1");
        // Tag icons are added in a fixed order: quality, top, urgent, check_state "4", re-apply
        // days, then not_show_out.
        if(isQuality){  //精品
            tagIcons.add(R.mipmap.label_boutique_icon);
        }
        if("1".equals(item.optString("is_top"))){  //置顶
            tagIcons.add(R.mipmap.label_top_icon);
        }
        if("1".equals(item.optString("is_ugent"))){   //急聘
            tagIcons.add(R.mipmap.label_help_wanted_icon);
        }
        if ("4".equals(item.optString("check_state"))){    //审核
            tagIcons.add(R.mipmap.label_examine_icon);
        }
        final JSONArray shareImages = item.optJSONArray("share_img_list");    //分享海报
        final JSONObject spreadData = item.optJSONObject("spread_data");    //精准推广数据
        // The precision-promotion area shows only when spread_data has a non-empty spread_id and
        // the posting is not expired. spread_data is read here with no null check, so each item
        // needs to carry it.
        holder.generalizeLayout.setVisibility(!TextUtils.isEmpty(spreadData.optString("spread_id")) && !isExpired ? View.VISIBLE : View.GONE);   //是否显示精准推广区域
        final boolean hasLicense = "1".equals(item.optString("is_zhizhao"));  //是否有营业执照
        final boolean isLevelZero = "0".equals(item.optString("com_level"));  //企业等级是否为0
        // When the label contains "推广中", that word is recolored by splitting the text around it;
        // the 3 added to its index is the word's length. E.g. spread_string "推广中(3天)" gives front
        // "精准推广：", the blue word, then "(3天)". Only the first occurrence is recolored.
        String adPrice = "精准推广：" + spreadData.optString("spread_string");
        if (adPrice.contains("推广中")) {
            int index = adPrice.indexOf("推广中");
            String front = adPrice.substring(0, index);
            String after = adPrice.substring(index + 3, adPrice.length());
            holder.adPriceText.setText(AppUtils.fromHtml(front + "<font color=#4066f3>推广中</font>" + after));
        }else{
            holder.adPriceText.setText(adPrice);
        }
        final String ugentEndTime = item.optString("ugent_end_time");    //急聘结束时间
        final JSONArray topList = item.optJSONArray("top_list");    //置顶列表
        final String reApplyType = item.optString("re_apply_type");
        // re_apply_type "2" and "5" each add their own day label; any other value adds none.
        if("2".equals(reApplyType)){   //2日
            tagIcons.add(R.mipmap.label_twodays_icon);
        }else if("5".equals(reApplyType)){     //5日
            tagIcons.add(R.mipmap.label_fivedays_icon);
        }
        // not_show_out is read as a JSON boolean, unlike the string flags above.
        if (item.optBoolean("not_show_out"))
            tagIcons.add(R.mipmap.not_show_out);
        holder.positionTitle.updateContent(tagIcons, station);
        boolean is_selected = "1".equals(item.optString("is_select"));
        // A row that cannot refresh always shows the not-optional icon, whatever is_select holds;
        // otherwise the icon follows is_select.
        holder.selectIcon.setImageResource(!canRefresh ? R.mipmap.not_optionalicon : (is_selected ? R.mipmap.choiced_on_icon : R.mipmap.choice_off_icon));
        // The tag holds the selection as a Boolean, so the click handler reads and flips it
        // without going back to the item.
        holder.selectIcon.setTag(is_selected);
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clicks on rows that cannot refresh do nothing. A click flips the icon, the
                    // tag, the item's is_select and whether job_id is in the presenter's selected
                    // ids, then lets the fragment update its selection display; e.g. a tag of
                    // false adds job_id and writes "1".
                    if(canRefresh){
                        boolean is_selected = (boolean) view.getTag();
                        holder.selectIcon.setImageResource(is_selected ? R.mipmap.choice_off_icon : R.mipmap.choiced_on_icon);
                        holder.selectIcon.setTag(!is_selected);
                        item.put("is_select", is_selected ? "0" : "1");
                        if(is_selected){
                            controller.getSelectedIds().remove(jobId);
                        }else {
                            controller.getSelectedIds().add(jobId);
                        }
                        fragment.refreshSelectionState();
                    }
                }catch (Exception e){
                    e.getLocalizedMessage();
                }
            }
        });
        //刷新职位
        holder.refreshPositionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row that cannot refresh shows the server's not_refresh_notice instead;
                // otherwise the fragment refreshes this job, passing "0" and the row position.
                if(!canRefresh){
                    ToastHelper.showToast(notRefreshNotice);
                }else {
                    fragment.refreshJobs(jobId, "0", position);
                }
            }
        });
        //设置精品职位
        holder.qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isQuality is captured at bind time. "-2" removes this row's item from the list
                // and shows the empty page state 3 when no rows remain. "-1" flips
                // is_quality locally. Any other result changes no data, but the list is redrawn in
                // every case.
                controller.setQuality(jobId, isQuality, "0", new PositionManagePresenter.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            if("-2".equals(result)){
                                dataList.remove(item);
                                if (dataList.size() == 0){
                                    fragment.showMessage(3, "暂无职位");
                                }
                            }else if("-1".equals(result)){
                                item.put("is_quality", isQuality ? "0" : "1");
                            }
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        //人才推广（精准人才、置顶推广、急聘快招）
        holder.engageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new promotion dialog is built on each click. Each of its three callbacks
                // starts a screen for a result that the fragment receives.
                PositionPromotionDialog promotionDialog = new PositionPromotionDialog(activity);
                promotionDialog.setListener(new PositionPromotionDialog.OnPromotionActionListener() {
                    //精准人才
                    @Override
                    public void onPromotionClick() {
                        try {
                            // For recruit type "2", precision and top promotion both require the
                            // posting to be a quality posting first; other types skip this check.
                            if(!isQuality && "2".equals(recruitType)){
                                new CommonDialog(activity, "请先将此职位设为精品职位，只有精品职位才能进行置顶推广或精准推广", 1).show();
                            }else {
                                MiStatInterface.recordCountEvent("职位管理-推广", "position_manager_promotion");
                                // Title, job_id and list position are written into the item's own
                                // spread_data object before it is serialised, so these fields stay
                                // on the item afterwards.
                                spreadData.put("position", station);
                                spreadData.put("job_id", jobId);
                                spreadData.put("index", position);
                                Intent intent = new Intent(activity, PrecisionMarketingActivity.class);
                                intent.putExtra("precisionMarketingData", spreadData.toString());
                                fragment.startActivityForResult(intent, 259);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //置顶推广
                    @Override
                    public void onTopClick() {
                        if(!isQuality && "2".equals(recruitType)){
                            new CommonDialog(activity, "请先将此职位设为精品职位，只有精品职位才能进行置顶推广或精准推广", 1).show();
                        }else {
                            MiStatInterface.recordCountEvent("职位管理-推广-置顶", "position_manager_position_top");
                            Intent intent = new Intent(activity, TopPromotionActivity.class);
                            // Per-day price by integer division of the promotion params, e.g.
                            // topPrice "30" and topDays "7" give "4"; both must be integer
                            // strings.
                            intent.putExtra("topPromotionPrice", String.valueOf(Integer.valueOf(topPrice) / Integer.valueOf(topDays)));
                            intent.putExtra("job_id", jobId);
                            intent.putExtra("top_list", topList.toString());
                            intent.putExtra("station", station);
                            fragment.startActivityForResult(intent, 258);
                        }
                    }

                    //急聘快招
                    @Override
                    public void onEngageClick() {
                        MiStatInterface.recordCountEvent("职位管理-推广-急聘", "position_manager_position_engage");
                        Intent intent = new Intent(activity, SalesPromotionActivity.class);
                        intent.putExtra("salesPromotionPrice", salesPrice);
                        intent.putExtra("salesPromotionEndTime", ugentEndTime);
                        intent.putExtra("salesPromotionDay", salesDays);
                        intent.putExtra("job_id", jobId);
                        intent.putExtra("station", station);
                        // Urgent hiring has no quality requirement; it passes the sales params
                        // unchanged along with this posting's ugent_end_time.
                        fragment.startActivityForResult(intent, 257);
                    }
                });
                promotionDialog.show();
            }
        });
        //精准推广
        holder.generalizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MiStatInterface.recordCountEvent("职位管理-精准推广", "position_manager_generalize");
                    spreadData.put("position", station);
                    spreadData.put("job_id", jobId);
                    spreadData.put("index", position);
                    Intent intent = new Intent(activity, PrecisionMarketingActivity.class);
                    intent.putExtra("precisionMarketingData", spreadData.toString());
                    // Same payload and request code 259 as the precision option in the promotion
                    // dialog.
                    fragment.startActivityForResult(intent, 259);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //分享海报
        holder.sharePosterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiStatInterface.recordCountEvent("示例职位管理点击分享海报", "position_manager_click_share_poster");
                ShareDialog shareDialog;

                // The last argument is true only when is_zhizhao is "1" and com_level is not "0".
                shareDialog = new ShareDialog(activity,"2",
                        sharePosterData.optString("share_title"),
                        sharePosterData.optString("share_logo_path"),
                        sharePosterData.optString("share_content"),
                        sharePosterData.optString("share_link"),
                        hasLicense && !(isLevelZero));
                shareDialog.setPosterListener(new ShareDialog.OnPosterClickListener() {
                    @Override
                    public void onPosterClick() {
                        MiStatInterface.recordCountEvent("示例分享弹窗海报事件", "position_manager_share_poster");
                        List<String> data = new ArrayList<String>();
                        // Poster URLs are copied from share_img_list; a missing or empty array
                        // still opens the poster screen, with an empty list.
                        if (shareImages != null && shareImages.length() > 0) {
                            for (int j = 0; j < shareImages.length(); j++) {
                                data.add(shareImages.optString(j));
                            }
                        }
                        Intent intent = new Intent(activity, PosterActivity.class);
                        // The ArrayList is cast to Serializable so putExtra stores it as a
                        // serializable extra.
                        intent.putExtra("posterImageUrl", (Serializable) data);
                        activity.startActivity(intent);
                    }
                });
                shareDialog.show();
            }
        });
        // 延期
        holder.delayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiStatInterface.recordCountEvent("职位管理-延期", "position_manager_delay");
                controller.showDelayPicker(jobId, view);
            }
        });
        //停止招聘
        holder.stopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiStatInterface.recordCountEvent("职位管理-停招", "position_manager_stop_recruit");
                // Stop confirmation gets is_promise, re_apply_type and the pending-reply count as
                // read at bind time, plus the row position.
                controller.confirmStop(jobId, isPromise, reApplyType, noReplyNum, position);
            }
        });
        //待回复简历
        holder.waitReplayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiStatInterface.recordCountEvent("职位管理-待回复", "position_manager_wait_replay");
                // Type 1 opens pending-reply resumes and type 2 (below) unread ones, the same
                // types the ended-posting list passes to openResumes.
                controller.openResumes(noReplyNum, jobId, station, 1);
            }
        });
        //未读
        holder.unreadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiStatInterface.recordCountEvent("职位管理-未读", "position_manager_unread");
                controller.openResumes(applyNotReadCount, jobId, station, 2);
            }
        });
    }

    /**
     * 全选或取消全选
     */
    public void selectAll(boolean selectAll) {
        // true empties the presenter's selected ids and writes "0" to is_select on matching rows;
        // false replaces the selection with every refreshable id and writes "1". Nothing is
        // redrawn here, so the caller must refresh the list.
        try {
            if(selectAll){  //取消全选
                controller.getSelectedIds().clear();
            }else {         //全选
                controller.getSelectedIds().clear();
                controller.getSelectedIds().addAll(controller.getRefreshableIds());
            }
            // count starts at the number of refreshable ids and drops by one per matching row, so
            // the scan stops after that many matches; e.g. 3 refreshable ids among 10 rows stops
            // at the third match. Rows whose job_id is not refreshable keep their is_select.
            int count = controller.getRefreshableIds().size();
            for (int i = 0; i < dataList.size(); i++){
                if(controller.getRefreshableIds().contains(dataList.get(i).optString("job_id"))){
                    count--;
                    dataList.get(i).put("is_select", selectAll ? "0" : "1");
                    if(count == 0){
                        break;
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
