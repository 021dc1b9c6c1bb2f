/*
 * Shows a row of advert images that wraps around and advances on a timer, with one dot per image
 * marking the current one. Each call to start copies the URLs and rebuilds the dots and the
 * adapter. It then jumps to the first image and starts the timer. All timing runs through one
 * Handler and the autoScroll runnable. The timer is stopped by a finger-down and by detaching, and
 * restarted by a finger-up or cancel and by attaching. Paging and programmatic jumps both report
 * to the page listener, which recolours the dots.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图
 * <p>
 * With more than one image the pages wrap around and advance every interval; a finger on the
 * banner holds it until lifted. One dot per image in the given layout marks the current one.
 */
public class AdvertGallery extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> dots = new ArrayList<>();
    /**
     * Replaced with a copy in start, so later changes to the caller's list do not change the page
     * count behind the adapter.
     */
    private List<String> imageUrls = new ArrayList<>();
    private Activity activity;
    private int interval;
    private int focusedDotRes;
    private int normalDotRes;
    private ItemClickListener itemClickListener;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            // Reposts itself, so one start keeps the banner moving every interval until
            // removeCallbacks drops the pending post.
            handler.postDelayed(this, interval);
        }
    };

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public AdvertGallery(Context context) {
        this(context, null);
    }

    public AdvertGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fires for swipes and for setCurrentItem alike, so the timer's page changes also move the
        // focused dot.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    /**
     * Called again on every reload of the adverts: the banner and the dots are rebuilt and the
     * timer starts over.
     *
     * @param imageUrls     图片地址
     * @param interval      切换间隔（毫秒）
     * @param dotsLayout    放置指示点的布局
     * @param focusedDotRes 当前页的指示点
     * @param normalDotRes  其他页的指示点
     */
    public void start(Activity activity, List<String> imageUrls, int interval, LinearLayout dotsLayout,
                      int focusedDotRes, int normalDotRes) {
        // Stops the old timer first, so a banner being reloaded does not advance while it is
        // rebuilt.
        stopAutoScroll();
        this.activity = activity;
        this.imageUrls = new ArrayList<>(imageUrls);
        this.interval = interval;
        this.focusedDotRes = focusedDotRes;
        this.normalDotRes = normalDotRes;

        dots.clear();
        if (dotsLayout != null) {
            dotsLayout.removeAllViews();
            // With zero or one image the layout is only emptied and no dots are made, so
            // updateDots has nothing to colour.
            if (this.imageUrls.size() > 1) {
                // 3dp in pixels for the space on each side of a dot; at density 2 this gives 6 px.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                        getResources().getDisplayMetrics());
                for (int i = 0; i < this.imageUrls.size(); i++) {
                    ImageView dot = new ImageView(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(margin, 0, margin, 0);
                    dotsLayout.addView(dot, params);
                    dots.add(dot);
                }
            }
        }

        setAdapter(new AdvertAdapter());
        if (this.imageUrls.size() > 1) {
            // Starts in the middle of the wrapped range, on the first image, so both directions
            // can be swiped.
            int middle = Integer.MAX_VALUE / 2;
            // Example with 4 images: middle is 1073741823, and 1073741823 % 4 = 3, so the pager
            // starts on 1073741820. That position maps to index 0, the first image.
            setCurrentItem(middle - middle % this.imageUrls.size(), false);
            startAutoScroll();
        }
        updateDots();
    }

    public void setMyOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void updateDots() {
        if (imageUrls.isEmpty()) {
            return;
        }
        // Maps the wrapped pager position to an image index; position 1073741821 with 4 images
        // gives dot 1.
        int current = getCurrentItem() % imageUrls.size();
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == current ? focusedDotRes : normalDotRes);
        }
    }

    private void startAutoScroll() {
        handler.removeCallbacks(autoScroll);
        // Clears any pending post before adding one, so repeated starts never stack timers. A
        // single image or an interval of zero or less leaves the banner still.
        if (imageUrls.size() > 1 && interval > 0) {
            handler.postDelayed(autoScroll, interval);
        }
    }

    private void stopAutoScroll() {
        handler.removeCallbacks(autoScroll);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The masked action drops the pointer-index bits, so a second finger is not taken as a
        // first press.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoScroll();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Restarts with a full interval after release, not the time left before the touch.
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending post, so a banner off screen stops paging; onAttachedToWindow
        // resumes it under the same size and interval checks.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    private class AdvertAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // More than one image gives Integer.MAX_VALUE pages for the wrap-around; zero or one
            // image gives the exact count and no wrapping.
            return imageUrls.size() > 1 ? Integer.MAX_VALUE : imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fixed per page view, so a click reports the image index, not the pager position.
            final int index = position % imageUrls.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().display(activity, imageUrls.get(index), imageView, R.mipmap.default_img_);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after start.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are built anew in instantiateItem and not reused after removal.
            container.removeView((View) object);
        }
    }
}
