/*
 * Full-screen swipeable gallery of images passed in the intent. The URL list, start index, source
 * page name and one large image URL come from extras. ImagePagerAdapter builds an
 * ImageDetailFragment for each page, and the indicator text is formatted from
 * R.string.viewpager_indicator with the 1-based page and the page count. The current page is saved
 * in onSaveInstanceState and restored in onCreate.
 */
package com.lorrera.recruit.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerActivity extends BaseActivity {
	private HackyViewPager viewPager;
	private int currentIndex;
	private TextView indicator;
	/**
	 * Name of the opening screen; it decides how each list entry is read in getItem.
	 */
	private String whichPage = "";
	/**
	 * The same large image URL is passed to every page's fragment.
	 */
	private String bigImageUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		whichPage = getIntent().getStringExtra("whichPage");
		bigImageUrl = getIntent().getStringExtra("BAGUA_BIG_IMAGE");
		currentIndex = getIntent().getIntExtra("image_index", 0);
		ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
		viewPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);

		// Starts as page 1; onPageSelected updates it as pages change.
		CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so page 0 is shown as 1.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount());
				indicator.setText(text);
			}
		});
		// A saved position overrides the index from the intent, so recreation returns to the page
		// last shown.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("STATE_POSITION");
		}

		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<String> imageUrls;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A missing list gives zero pages instead of failing.
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = "";
			try {
				// Entries from UploadAlbumActivity are JSON text with a url field; other sources
				// pass plain URLs. Text that fails to parse leaves url empty.
				if (!TextUtils.isEmpty(whichPage) && whichPage.equals("UploadAlbumActivity")) {
					JSONObject json = new JSONObject(imageUrls.get(position));
					url = json.getString("url");
				} else if (!TextUtils.isEmpty(whichPage) && whichPage.equals("GossipFragment")) {
					url = imageUrls.get(position);
				} else {
					url = imageUrls.get(position);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ImageDetailFragment.newInstance(url, bigImageUrl);
		}
	}
}
