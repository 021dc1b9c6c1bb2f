/*
 * ListView with a pull-down refresh header and a load-more footer. The header is kept off-screen
 * by a negative top padding equal to its measured height. onTouchEvent tracks a drag that starts
 * at the top and moves headState from PULL_TO_REFRESH through REFRESHNDELAY to RELEASE_TO_REFRESH;
 * on release it enters REFRESHING and calls the RefreshListener, and only runRefreshAnimation
 * later resets the header. The footer exists once a load listener or setCanLoadMore(true) enables
 * it. onScroll records positions, and onScrollStateChanged calls the LoadMoreListener when
 * scrolling stops on the last row of a list longer than a screen; the caller then uses resetFooter
 * or checkLoadEnd.
 */
package com.lorrera.recruit.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 刷新的ListView
 * 
 * 支持上翻加载，下翻刷新
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// 头部刷新状态
	private int headState;
	// 尾部加载更多状态
	private int footState;

	// 头部状态常量
	private final static int PULL_TO_REFRESH = 3;
	/**
	 * headState takes one of these four values. footState uses the three below, which form a
	 * separate state and may repeat these numbers.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int REFRESHING = 2;
	private final static int REFRESHNDELAY = 1;

	// 尾部状态常量
	private final static int LOADING = 1;
	private final static int END = 2;
	/**
	 * AUTOLOAD is the idle state when loading triggers on scroll; END is the idle state when the
	 * footer must be tapped.
	 */
	private final static int AUTOLOAD = 3;

	// 是否还有更多
	private boolean canLoadMore = false;
	// 是否可以刷新
	private boolean canRefresh = false;
	// 是否自动加载更多
	private boolean autoLoadMore = true;
	// 刷新成功后是否移到首行
	private boolean moveToFirstItem = false;
	// 列表是否不可滚动
	private boolean notScrollable = false;
	// 是否自动刷新
	private boolean autoRefresh;
	// 是否有打开的侧滑菜单
	private boolean swipeMenuOpen = false;
	// 上拉动作是否执行标志
	private boolean pullStarted;
	// 是否需要把箭头转回向下
	private boolean arrowFlipPending;
	// 列表是否可以滚动
	private boolean hasScrollableContent;
	// 控件高度
	private int headerHeight;
	private int headerWidth;
	// 开始Y坐标
	private int startY;
	// 首行Item索引
	private int firstVisibleItem;
	// 总行索引
	private int totalItemIndex;
	// 最后一个可视Item索引
	private int lastVisibleIndex;
	// 布局加载器
	private LayoutInflater inflater;
	// 头部控件
	private LinearLayout headerView;
	// 尾部控件
	private View footerView;
	// 头部箭头控件
	private ImageView arrowImageView;
	// 头部刷新控件
	private ImageView headProgressView;
	// 尾部更多按钮控件
	private TextView loadMoreTextView;
	// 尾部进度条控件
	private ProgressBar footerProgressBar;
	// 头部文本提示控件
	private TextView tipsTextView;
	// 头部刷新时间控件
	private TextView lastUpdatedTextView;
	// 刷新监听器
	private RefreshListener refreshListener;
	// 加载更多监听器
	private LoadMoreListener loadMoreListener;
	// 自动刷新监听器
	private AutoRefreshListener autoRefreshListener;
	// 滑动事件监听器
	private ScrollingListener scrollingListener;
	// 箭头向上动画
	private RotateAnimation rotateUpAnimation;
	// 箭头向下动画
	private RotateAnimation rotateDownAnimation;

	// 移动到底部的handler 延时2秒消失
	Handler hideFooterHandler = new Handler() {
		// Hides the footer when the delayed message queued by checkLoadEnd arrives; other message
		// codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 18) {
				hideFooter();
			}
		}
	};

	/**
	 * UI线程Handler
	 */
	Handler uiHandler = new Handler();

	/**
	 * 支持下拉刷新和上拉更多的ListView
	 */
	public XListView(Context context) {
		// All three constructors build the header the same way, so it exists before any setter or
		// setAdapter touches its views.
		super(context);
		// 初始化
		initView(context);
		// 去掉尾部分割线
		this.setFooterDividersEnabled(false);
	}

	/**
	 * 支持下拉刷新和上拉更多的ListView
	 */
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化
		initView(context);
		// 去掉尾部分割线
		this.setFooterDividersEnabled(false);
	}

	/**
	 * 支持下拉刷新和上拉更多的ListView
	 */
	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 初始化
		initView(context);
		// 去掉尾部分割线
		this.setFooterDividersEnabled(false);
	}

	// 用于动态设置list不可滚动
	public void setListViewNotScroll(boolean bool) {
		notScrollable = bool;
	}

	// 自动刷新列表
	public void setmIsAutoRefresh(boolean bool) {
		autoRefresh = bool;
	}

	// 是否启用加载更多方式
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// Creates the footer only when none is attached, so repeated calls don't stack footers;
		// passing false leaves removal to onScrollStateChanged.
		if (this.canLoadMore == true && this.getFooterViewsCount() == 0) {
			initFooter();
		}
	}

	// 是否可能启用刷新方式
	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	// 设置是否自动加载更多
	public void setAutoLoadMore(boolean bool) {
		autoLoadMore = bool;
	}

	// 设置刷新完毕后移动到第一行
	public void setMoveToFirstItemAfterRefresh(boolean bool) {
		moveToFirstItem = bool;
	}

	private void initView(Context context) {
		// 设置缓冲
		this.setCacheColorHint(context.getResources().getColor(R.color.color_ffffff));
		inflater = LayoutInflater.from(context);
		initHeader();
		// The list is its own scroll listener; a later setOnScrollListener call would replace it
		// and stop the position tracking that load-more relies on.
		this.setOnScrollListener(this);
		// 初始化动画方式
		initAnimations(0);
	}

	/**
	 * 初始化刷新头部视图
	 */
	private void initHeader() {
		headerView = (LinearLayout) inflater.inflate(R.layout.listview_refresh_header, null);
		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);

        arrowImageView.setMinimumWidth(60);
        arrowImageView.setMinimumHeight(60);

		// 声明动画标识
		headProgressView = (ImageView) headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured before layout so its height is known; the negative top padding
		// then hides exactly that much, e.g. a 150 px header gets padding -150.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added in the constructor before any other header, so row 0 is this header and
		// firstVisibleItem == 0 means the list is scrolled to the top.
		addHeaderView(headerView, null, false);
		headState = PULL_TO_REFRESH;
	}

	/**
	 * 初始化尾部加载更多视图
	 */
	private void initFooter() {
		footerView = inflater.inflate(R.layout.listview_refresh_footer, null);
		footerView.setVisibility(View.VISIBLE);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more);
		loadMoreTextView.setVisibility(View.GONE);
		footerProgressBar.setVisibility(View.GONE);
		// 设置加载更多按钮点击事件
		footerView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A tap loads only when load-more is on, nothing is loading, the list overflows
				// the screen, and, if refresh is enabled, the header isn't refreshing.
				if (canLoadMore) {
					// 有下拉刷新，需要另外处理
					if (canRefresh) {
						// 不能是下拉刷新状态
						if (footState != LOADING && headState != REFRESHING) {
							//有内容能滚动的情况下
							if(hasScrollableContent){
								footState = LOADING;
								// 执行加载更多的事件
								invokeLoadMore();
							}
						}
					} else {
						//有内容能滚动的情况下
						if(hasScrollableContent){
							if (footState != LOADING) {
								footState = LOADING;
								// 执行加载更多的事件
								invokeLoadMore();
							}
						}
					}
				}
			}
		});
		addFooterView(footerView);
		// The initial idle state follows autoLoadMore as it stands when the footer is created.
		if(autoLoadMore){
			footState = AUTOLOAD;
		}else{
			footState = END;
		}
	}

	/**
	 * 
	 * @param duration
	 *            动画时间
	 */
	private void initAnimations(int duration) {
		// The constructor passes 0, so the 250 ms default applies there.
		if (duration <= 0)
			duration = 250;// 默认是250毫秒
		LinearInterpolator lin = new LinearInterpolator();
		rotateUpAnimation = new RotateAnimation(0f, -180f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setInterpolator(lin);
		rotateUpAnimation.setDuration(duration);
		// Fill-after keeps the arrow at its rotated angle once the animation ends.
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setInterpolator(lin);
		rotateDownAnimation.setDuration(duration);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * 测量控件
	 *
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured against a zero unspecified parent spec. Height is exact when the
		// layout params give a positive size; otherwise it is unspecified, so the view reports its
		// content height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 滑动中触发
	 */
	public void onScroll(AbsListView arg0, int firstVisiableItem,
                         int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisiableItem;
		// Both indices subtract 2, so they match exactly when the last visible row is the last
		// row: first 8, visible 5 and total 13 give 11 == 11. Header and footer rows are included
		// in these counts.
		this.lastVisibleIndex = firstVisiableItem + visibleItemCount - 2;
		this.totalItemIndex = totalItemCount - 2;
		// True only when some rows, header and footer included, are off-screen; load-more and the
		// footer text depend on it.
		if (totalItemCount > visibleItemCount) {
			this.hasScrollableContent = true;
		} else {
			this.hasScrollableContent = false;
		}
	}

	/**
	 * 滑动状态监听器
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动监听
		if(scrollingListener != null)
			scrollingListener.onScrolling();

		// 列表内容不超过一屏时，隐藏底部提示
		if (footerView != null) {
			if (hasScrollableContent) {
				loadMoreTextView.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(footState == LOADING ? View.VISIBLE : View.GONE);
			} else {
				loadMoreTextView.setVisibility(View.GONE);
				footerProgressBar.setVisibility(View.GONE);
			}
		}

		// 判断是否是加载更多的状态
		if (canLoadMore) {
			// Loading starts only when the scroll comes to rest with the last row visible; every
			// state change passes here, so flings that stop elsewhere do nothing.
			if (lastVisibleIndex == totalItemIndex
					&& scrollState == SCROLL_STATE_IDLE) {
				if (footState != LOADING) {
					if (autoLoadMore) { // 自动加载
						// 不能是下拉刷新状态
						if (canRefresh) {
							if (headState != REFRESHING) {
								if (hasScrollableContent) {// 列表内容超过一屏
									footState = LOADING;
									// 执行加载更多的事件
									invokeLoadMore();
									// 更新加载更多状态的UI
									updateFooterState();
								}
							}
						} else {
							if (hasScrollableContent) {
								footState = LOADING;
								// 执行加载更多的事件
								invokeLoadMore();
								// 更新加载更多状态的UI
								updateFooterState();
							}
						}
					} else {
						// In manual mode, reaching the end only shows the tap-to-load text; the
						// footer click then starts the load.
						footState = END; // 有点击了才加载
						// 更新加载更多状态的UI
						updateFooterState();
					}
				}
			}
		} else {
			// Once load-more is off, the footer is removed, so a later setCanLoadMore(true) or
			// load listener builds a fresh one.
			if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
				footerView.setVisibility(View.GONE);
				removeFooterView(footerView);
			}
		}
	}

	/**
	 * 更新尾部加载更多状态UI
	 */
	private void updateFooterState() {
		if (canLoadMore) {
			// AUTOLOAD has no case, so resetting in auto mode leaves the footer's text and
			// visibility unchanged.
			switch (footState) {
			case LOADING: // 加载更多
				if(!loadMoreTextView.getText().equals(R.string.p2refresh_doing_end_refresh)){
					loadMoreTextView.setText(R.string.p2refresh_doing_end_refresh);
					loadMoreTextView.setVisibility(View.VISIBLE);
					footerProgressBar.setVisibility(View.VISIBLE);
				}
				break;
			case END: // 点击加载更多
				loadMoreTextView.setText(R.string.p2refresh_end_click_load_more);
				loadMoreTextView.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (canRefresh) {
			// 正在加载更多时不处理下拉
			if (canLoadMore) {
				// While a load-more runs, pulls are ignored and touches go straight to the normal
				// list handling.
				if (footState == LOADING) {
					return super.onTouchEvent(event);
				}
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 手指按下
				// A cached SwipeMenuLayout view means a swipe menu is open; this touch closes it,
				// and the move branch swallows the rest of the gesture.
				swipeMenuOpen = SwipeMenuLayout.getViewCache() != null;
				if(swipeMenuOpen){
					requestDisallowInterceptTouchEvent(true);
					SwipeMenuLayout.getViewCache().smoothClose();
				}
				if (firstVisibleItem == 0 && !pullStarted) {
					pullStarted = true;
					// The start point is taken only when the header row is at the top; otherwise
					// the move branch takes it once the list reaches the top.
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_MOVE:// 手指移动
				// Returning true without super.onTouchEvent keeps the list from scrolling while
				// the menu closes.
				requestDisallowInterceptTouchEvent(swipeMenuOpen);
				if(swipeMenuOpen)
					return true;
				int y = (int) event.getY();
				// 在首行时记录起始位置
				if (!pullStarted && firstVisibleItem == 0) {
					pullStarted = true;
					startY = y;
				}
				// 非刷新中且已开始下拉
				if (headState != REFRESHING && pullStarted && headState != 4) {
					// 松开刷新状态
					if (headState == RELEASE_TO_REFRESH) {
						// 滑动到顶部
						setSelection(0);
						// 没有超过预设的高度，手动下滑
						if ((y - startY) / 3 < headerHeight && y - startY > 0) {
							// Dragging back under the threshold drops to the pulling state: with a
							// 150 px header, a 300 px drag gives 300 / 3 = 100, under 150.
							headState = REFRESHNDELAY;
							updateHeaderState();
						// 往上滑或者还没滑出屏幕
						} else if (y - startY <= 0) {
							headState = PULL_TO_REFRESH;
							updateHeaderState();
						}
					}

					// 下拉中状态
					if (headState == REFRESHNDELAY) {
						//滑动到首行
						setSelection(0);
						 // 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((y - startY) / 3 >= headerHeight) {
							// Needs 3 × headerHeight of finger travel, 450 px for a 150 px header.
							// arrowFlipPending makes a later return to REFRESHNDELAY rotate the
							// arrow back down.
							headState = RELEASE_TO_REFRESH;
							arrowFlipPending = true;
							updateHeaderState();
						} else if (y - startY <= 0) {// 上推到顶了
							headState = PULL_TO_REFRESH;
							updateHeaderState();
						}
					}

					// 还没有下拉
					if (headState == PULL_TO_REFRESH) {
						// 开始下拉了，改成REFRESHNDELAY状态
						if (y - startY > 0) {
							// The state blocks run in sequence within one move event, so the
							// switch to REFRESHNDELAY here is followed at once by the padding
							// update below.
							headState = REFRESHNDELAY;
							updateHeaderState();
						}
					}

					// 下拉头部
					if (headState == REFRESHNDELAY) {
						// Top padding follows the drag: a 300 px drag with a 150 px header gives
						// -150 + 100 = -50, showing 100 px of header.
						headerView.setPadding(0, -1 * headerHeight	+ (y - startY) / 3, 0, 0);
					}
					// 不用进入下拉刷新状态，直接添加head的高度
					if (headState == RELEASE_TO_REFRESH) {
						headerView.setPadding(0, (y - startY) / 3- headerHeight, 0, 0);
					}
				}
				break;

			case MotionEvent.ACTION_UP: // 手指提起
				swipeMenuOpen = false;
				if (headState != REFRESHING && headState != 4) {
					int tmp = headState;
					// 未拉到可刷新的位置，恢复初始状态
					if (headState == REFRESHNDELAY) {
						// Releasing before the threshold snaps the header back without refreshing.
						headState = PULL_TO_REFRESH;
						updateHeaderState();
					}
					// 松开后开始刷新
					if (headState == RELEASE_TO_REFRESH) {
						// Refresh starts only on release from RELEASE_TO_REFRESH; headState stays
						// REFRESHING, which blocks further pulls, until runRefreshAnimation resets
						// it.
						headState = REFRESHING;
						updateHeaderState();
						invokeRefresh();
					}
				}
				// Cleared so the next gesture records a new start point.
				pullStarted = false;
				arrowFlipPending = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				swipeMenuOpen = false;
				// A cancelled gesture returns to the ready state and never starts a refresh.
				if (headState == REFRESHNDELAY || headState == RELEASE_TO_REFRESH) {
					headState = PULL_TO_REFRESH;
					updateHeaderState();
				}
				pullStarted = false;
				arrowFlipPending = false;
				break;
			}
		}
		// Every path except the swallowed move events ends here, so the list still scrolls
		// normally.
		return super.onTouchEvent(event);
	}

	/**
	 * 更新头部刷新状态UI
	 */
	private void updateHeaderState() {
		switch (headState) {
		case RELEASE_TO_REFRESH: // 准备刷新
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressView.setVisibility(View.GONE);
			setHeadProgressRunning(false);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// Turns the arrow 180 degrees and leaves it there through fill-after.
			arrowImageView.startAnimation(rotateUpAnimation);
			tipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHNDELAY: // 下拉中
			headProgressView.setVisibility(View.GONE);
			setHeadProgressRunning(false);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_TO_REFRESH状态转变来的
			if (arrowFlipPending) {
				arrowFlipPending = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnimation);
				tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			} else {
				tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			}
			break;
		case REFRESHING: // 刷新中
			// Zero padding shows the whole header while refreshing.
			headerView.setPadding(0, 0, 0, 0);
			headProgressView.setVisibility(View.VISIBLE);
			setHeadProgressRunning(true);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;

		case PULL_TO_REFRESH: // 就绪状态
			// Hides the header again and restores the arrow image.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headProgressView.setVisibility(View.GONE);
			setHeadProgressRunning(false);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.mipmap.xia);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 检查加载是否已经到底
	 */
	public void checkLoadEnd(int position, int page, int adapterCount) {
		// position is the page number, page the page size, adapterCount the items that page
		// brought. This acts only when fewer than a page arrived: on page 1 the footer hides at
		// once; a later page with 0 items shows the end text, then hides it after 2 s.
		if (adapterCount < page) {
			// A later page with 1 to page-1 items matches neither branch, so the footer is left as
			// it is.
			if (position > 1 && adapterCount == 0) {// 假如到达底部
				setEndRootViewMsg("已经到底了哟");
				//2秒后自动消失，延时消失
				Message msg = new Message();
				msg.what = 18;
				hideFooterHandler.sendMessageDelayed(msg, 2000);
			} else if (position == 1
					&& adapterCount < page) {// 第一页少于默认加载的条数
				hideFooter();
			}
		}
	}

	/**
	 * 隐藏底部提示
	 */
	public void hideFooter() {
		if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
			this.footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置底部提示
	 * @param atr 文字提示
	 */
	public void setEndRootViewMsg(String atr) {
		// Uses the footer views, which exist only after load-more has been enabled.
		loadMoreTextView.setText(atr);
		loadMoreTextView.setVisibility(View.VISIBLE);
		footerProgressBar.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置刷新监听器
	 * @param refreshListener
	 */
	public void setOnRefreshListener(RefreshListener refreshListener) {
		// A null listener is ignored: it neither clears the stored one nor turns refresh off.
		if (refreshListener != null) {
			this.refreshListener = refreshListener;
			canRefresh = true;
		}
	}

	/**
	 * 设置自动刷新监听器
	 * @param autoRefreshListener
	 */
	public void setAutoRefreshListener(AutoRefreshListener autoRefreshListener) {
		// Acts only if setmIsAutoRefresh(true) was called first; the header takes on its
		// refreshing look without changing headState.
		if (autoRefreshListener != null && autoRefresh) {
			this.autoRefreshListener = autoRefreshListener;
			headerView.setPadding(0, 0, 0, 0);
			headProgressView.setVisibility(View.VISIBLE);
			setHeadProgressRunning(true);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			// Pull-to-refresh stays disabled until runRefreshAnimation turns it back on.
			canRefresh = false;
			// 开启自动刷新样式
			invokeAutoRefresh();
		}
	}

	/**
	 * 设置加载更多事件
	 * @param loadMoreListener
	 */
	public void setOnLoadListener(LoadMoreListener loadMoreListener) {
		if (loadMoreListener != null) {
			this.loadMoreListener = loadMoreListener;
			canLoadMore = true;
			//避免重复添加底部提示
			if (canLoadMore == true && this.getFooterViewsCount() == 0) {
				initFooter();
			}
		}
	}

	// 执行刷新事件
	public void invokeRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void invokeAutoRefresh() {
		if (autoRefreshListener != null) {
			autoRefreshListener.onAutoRefresh();
		}
	}

	/**
	 * 刷新完成后显示结果提示并复位头部
	 */
	public void runRefreshAnimation() {
		// A background thread waits 1500 ms, posts the success or failure text chosen by
		// AppUtils.isSuccess, waits 1000 ms more, then posts the reset. All view changes go
		// through uiHandler, so they run on the thread that constructed the list.
		new Thread() {
			@Override
			public void run() {
				try {
					// 停顿1500ms后显示结果
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						headerView.findViewById(R.id.loadok_div).setVisibility(View.VISIBLE);
						TextView tv = (TextView) headerView.findViewById(R.id.textView1);
						if (AppUtils.isSuccess()) {
							tv.setText("刷新成功");
						} else {
							tv.setText("刷新失败");
						}
						headerView.findViewById(R.id.head_contentLayout).setVisibility(View.GONE);
					}
				});

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The second post reopens pull-to-refresh and returns the header to its hidden
				// ready state, stamping the update time.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// 隐藏头部结果提示
						headerView.findViewById(R.id.loadok_div).setVisibility(View.GONE);
						// 显示头部信息
						headerView.findViewById(R.id.head_contentLayout).setVisibility(View.VISIBLE);
						// 是否有移动到第一行
						if (moveToFirstItem) {
							setSelection(0);
						}
						// 重置头部状态
						headState = PULL_TO_REFRESH;
						// 允许刷新
						canRefresh = true;
						// 设置最后更新时间
						lastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
										+ (new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA).format(new Date())));
						// 更新参数
						updateHeaderState();
					}
				});
			}
		}.start();
	}

	/**
	 * 调用加载更多事件
	 */
	private void invokeLoadMore() {
		// With no listener, the footer UI isn't touched, but the footState set by the caller stays
		// LOADING.
		if (loadMoreListener != null) {
			footerView.setVisibility(View.VISIBLE);
			loadMoreTextView.setText(R.string.p2refresh_doing_end_refresh);
			loadMoreTextView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.VISIBLE);
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * 重置底部提示内容
	 */
	public void resetFooter() {
		// Call this after a load finishes; while footState is LOADING, both load-more and
		// pull-to-refresh stay blocked.
		if (autoLoadMore) {
			footState = AUTOLOAD;
		} else footState = END;
		updateFooterState();
	}

	/**
	 * Only calls that pass a BaseAdapter reach this overload, which stamps the last-updated time
	 * before delegating.
	 */
	public void setAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
						+ (new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA)
								.format(new Date())));
		super.setAdapter(adapter);
	}

	/**
	 * 是否执行头部动画
	 * @param isRun
	 */
	public void setHeadProgressRunning(boolean isRun) {
		// Requires the progress view's background to be an AnimationDrawable.
		AnimationDrawable anim = (AnimationDrawable) headProgressView.getBackground();
		if(isRun)
			anim.start();
		else
			anim.stop();
	}

	/**
	 * 返回滑动监听器
	 * @return
	 */
	public ScrollingListener getScrollingListener() {
		return scrollingListener;
	}

	/**
	 * 设置滑动监听器
	 */
	public void setScrollingListener(ScrollingListener scrollingListener) {
		this.scrollingListener = scrollingListener;
	}

	/**
	 * 刷新监听器
	 */
	public static interface RefreshListener {
		void onRefresh();
	}

	/**
	 * 加载更多监听器
	 */
	public static interface LoadMoreListener {
		void onLoadMore();
	}

	/**
	 * 自动刷新监听器
	 */
	public static interface AutoRefreshListener {
		void onAutoRefresh();
	}

	/**
	 * 滑动视图
	 */
	public interface ScrollingListener{
		void onScrolling();
	}
}
