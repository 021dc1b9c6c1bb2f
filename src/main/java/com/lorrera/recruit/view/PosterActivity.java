/*
 * Displays poster images in a horizontal, card-scaling carousel and lets the user save the current
 * card as a JPEG or share it to WeChat. The current card is the scale helper's position taken
 * modulo the list size. In edit mode, the right title opens a web editor with request code 257;
 * its returned posterArray replaces the list in place. Leaving the screen in edit mode then hands
 * the updated list back to the caller.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.AppUtils;
import com.lorrera.recruit.utils.CardScaleHelper;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.BitmapUtils;
import com.lorrera.recruit.utils.ToastHelper;
import com.lorrera.recruit.view.adapater.CardImageAdapter;
import com.lorrera.recruit.widget.ShareDialog;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 海报
 */
public class PosterActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CardImageAdapter adapter;
    /**
     * Request code shared by the editor launch and onActivityResult.
     */
    private final int posterRequestCode = 257;
    private CardScaleHelper scaleHelper = null;
    /**
     * Replaced by the intent extra in initViews, so it is null if the caller sends no
     * "posterImageUrl"; onClick checks for null or empty before indexing.
     */
    private List<String> posterUrls = new ArrayList<String>();
    private boolean editPoster = false; //是否编辑海报

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poster);

        initViews();
    }

    private void initViews() {
        // This same list object is given to the adapter and later cleared and refilled in place
        // when the editor returns.
        posterUrls = (List<String>) getIntent().getSerializableExtra("posterImageUrl");
        editPoster = getIntent().getBooleanExtra("editPoster", false);

        setTitleBar("招聘海报", editPoster ? "编辑海报内容" : "", true, false, "");

        recyclerView = (RecyclerView) findViewSafely(R.id.recycleView);

        findAndBindClick(R.id.tv_shareFriends, true);
        findAndBindClick(R.id.tv_shareWeChat, true);
        findAndBindClick(R.id.iv_savePicture, true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CardImageAdapter(this, posterUrls);
        recyclerView.setAdapter(adapter);

        scaleHelper = new CardScaleHelper();
        // Starts on the first card.
        scaleHelper.setCurrentPosition(0);
        scaleHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        String imageUrl = "";
        if(posterUrls != null && posterUrls.size() > 0){
            // The modulo keeps the index in range, so position 4 with 3 URLs picks index 1; with
            // no URLs, imageUrl stays "".
            imageUrl = posterUrls.get(scaleHelper.getCurrentPosition() % posterUrls.size());
        }
        switch (view.getId()) {
            case R.id.iv_savePicture: // 保存图片到本地
                MiStatInterface.recordCountEvent("汇博企业海报保存本地", "lorrera_poster_save_picture");
                // A final copy so the anonymous listener can build the file name.
                final String url = imageUrl;
                ImageLoader.getInstance().display(this, imageUrl, new ImageLoader.OnBitmapLoadedListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // Saved as the name from getFileName plus ".jpg" under userDir; a toast
                        // appears only when saving succeeds, and a failure shows nothing.
                        String localName = AppPaths.userDir + File.separator + ImageLoader.getFileName(url);
                        boolean success = BitmapUtils.saveCompressedJpeg(bitmap, localName + ".jpg");
                        if (success) {
                            ToastHelper.showToast("图片已保存到："+AppPaths.userDir);
                        }
                    }
                });
                break;
            case R.id.tv_shareFriends:
                MiStatInterface.recordCountEvent("汇博企业海报分享朋友圈", "lorrera_poster_share_friends");
                // Sharing is attempted only when WeChat is installed; otherwise a toast asks the
                // user to install it.
                if (AppUtils.isWeChatInstalled(getApplicationContext())) {
                    ShareDialog.shareImageToWeChat(this, 6, imageUrl); // 分享到朋友圈
                } else {
                    ToastHelper.showToast("未检测到微信,请安装后分享");
                }
                break;
            case R.id.tv_shareWeChat:
                MiStatInterface.recordCountEvent("汇博企业海报分享微信好友", "lorrera_poster_share_chat");
                if (AppUtils.isWeChatInstalled(getApplicationContext())) {
                    ShareDialog.shareImageToWeChat(this, 5, imageUrl); // 分享给微信好友
                } else {
                    ToastHelper.showToast("未检测到微信,请安装后分享");
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case posterRequestCode:
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        String resultStr = data.getStringExtra("posterArray");
                        if(!TextUtils.isEmpty(resultStr)) {
                            JSONArray array = new JSONArray(resultStr);
                            if (array.length() > 0) {
                                // The old posters are replaced only when the returned array is
                                // non-empty; an empty or absent array keeps them.
                                posterUrls.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    posterUrls.add(array.optString(i));
                                }
                                adapter.setImageUrls(posterUrls);
                                // Scrolls back to the first card after the list is replaced.
                                recyclerView.scrollToPosition(0);
                            }
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
                break;
        }
    }

    @Override
    public void onRightTitleClick() {
        super.onRightTitleClick();

        // The right title does nothing unless the screen was opened in edit mode.
        if(editPoster) {
            Intent intent = new Intent(this, X5WebViewActivity.class);
            intent.putExtra("url", AppPaths.getMobileUrl() + "editPoster");
            intent.putExtra("show_top", "0");
            startActivityForResult(intent, posterRequestCode);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Routes the title-bar back button through onBackPressed so that edit mode still returns
        // its result.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only edit mode returns the poster list, as a Serializable extra with RESULT_OK; the
        // activity finishes directly, without calling super.onBackPressed.
        if(editPoster) {
            Intent intent = new Intent();
            intent.putExtra("posterImageUrl", (Serializable)posterUrls);
            setResult(RESULT_OK, intent);
        }
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with recordPageEnd in onPause to time the page.
        MiStatInterface.recordPageStart(this, "PosterActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }
}
