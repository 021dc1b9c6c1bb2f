/*
 * Sets up top-placement promotion for one job. It shows the per-keyword, per-day price and a tip
 * naming the position, then builds time-selection rows in llSelectTime through
 * TopMarketingPresenter. All inputs come from the intent extras topPromotionPrice, job_id,
 * top_list and station. Rows are built from the top_list JSON array when it has entries, and
 * otherwise one empty row is added. The add icon adds more rows, and OK submits jobId and price
 * through the presenter.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.TopMarketingPresenter;
import com.lorrera.recruit.utils.RepositoryFactory;
import com.lorrera.recruit.view.contract.LoadingView;

import org.json.JSONArray;

public class TopPromotionActivity extends BaseActivity implements LoadingView {
  private TextView tvTopMoney;
  private LinearLayout llSelectTime;
  private ImageView ivAddKeywords;
  private TextView tvTip;
  private TopMarketingPresenter presenter;

  private String price = "";
  private String jobId = "";
  private String topList = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activit_top_marketing);
    presenter = RepositoryFactory.getInstance().createTopMarketingPresenter();
    // The presenter is attached before initViews and loadData, because loadData already asks it to
    // build rows.
    presenter.attachView(this, this);
    initViews();
    loadData();
  }

  private void initViews() {
    setTitleBar("置顶推广", "", true, false, "#ffffff");
    tvTopMoney = (TextView) findViewById(R.id.tv_top_money);
    llSelectTime = (LinearLayout) findViewById(R.id.ll_top_marketing_slect_time);
    // The container is cleared so that it holds only rows the presenter creates.
    llSelectTime.removeAllViews();
    ivAddKeywords = (ImageView) findViewById(R.id.iv_add_top_keywords);
    tvTip = (TextView) findViewSafely(R.id.tv_tishi);
    findViewById(R.id.btn_ok).setOnClickListener(this);
    ivAddKeywords.setOnClickListener(this);
  }

  private void loadData() {
    price = getIntent().getStringExtra("topPromotionPrice");
    jobId = getIntent().getStringExtra("job_id");
    topList = getIntent().getStringExtra("top_list");
    String station = getIntent().getStringExtra("station");
    // For example, price "5" shows "(一个关键词1天花费5元)". A missing extra leaves price null and shows
    // "null".
    tvTopMoney.setText("(一个关键词1天花费" + price + "元)");
    tvTip.setText(Html.fromHtml(
        "将『" + station + "』设为<font color=#ff5105>『置顶』</font>,"
            + "搜索特定关键词或该职位所属的职位类别时,会展示在列表顶端,有助于提升招聘效果"
    ));
    if (!TextUtils.isEmpty(topList)) {
      try{
        JSONArray topArray = new JSONArray(topList);
        // Three or more existing entries hide the add icon here. With fewer entries it stays
        // visible.
        if (topArray.length() >= 3) {
          ivAddKeywords.setVisibility(View.GONE);
        }
        // An empty array is handled the same way as a missing top_list: one new row.
        if (topArray.length() > 0) {
          presenter.renderTimeItems(llSelectTime, topArray, jobId);
        } else {
          presenter.addTimeItem(llSelectTime, ivAddKeywords, jobId);
        }
      }catch (Exception e) {
        e.getLocalizedMessage();
      }
    } else {
      presenter.addTimeItem(llSelectTime, ivAddKeywords, jobId);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_ok:
        // The submit call uses the jobId and price that loadData read from the extras.
        presenter.submitTopMarketing(jobId, price);
        break;
      case R.id.iv_add_top_keywords:
        presenter.addTimeItem(llSelectTime, ivAddKeywords, jobId);
        break;
      default:
        break;
    }
    super.onClick(v);
  }

  @Override
  public void onBackClick() {
    finish();
    super.onBackClick();
  }

  @Override
  public void showError(String message) {
    // Errors reported by the presenter are shown through the loading dialog with the given
    // message.
    showLoadingDialog(this, message);
  }

  @Override
  public void dismissLoadingDialog() {
    super.dismissLoadingDialog();
  }
}
