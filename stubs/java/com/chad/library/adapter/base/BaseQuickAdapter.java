// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseQuickAdapter: a RecyclerView adapter over a data list, with header views, item clicks, load-more and up-fetch.
package com.chad.library.adapter.base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int HEADER_VIEW = 0x10000111;
    private static final int LOADING_VIEW = 0x10000222;

    private static final int LOAD_MORE_IDLE = 0;
    private static final int LOAD_MORE_LOADING = 1;
    private static final int LOAD_MORE_FAIL = 2;
    private static final int LOAD_MORE_END = 3;

    /** Rows bound at or above this position ask for earlier data while up-fetch is on. */
    private static final int UP_FETCH_POSITION = 1;

    protected List<T> mData;
    private int layoutResId;

    private LinearLayout headerLayout;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private UpFetchListener upFetchListener;
    private boolean upFetchEnable;
    private boolean upFetching;

    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private int preLoadNumber = 1;
    private int loadMoreStatus = LOAD_MORE_IDLE;

    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.layoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface UpFetchListener {
        void onUpFetch();
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    // ---------------------------------------------------------------- data

    public List<T> getData() {
        return mData;
    }

    /**
     * Takes the list itself as the new data; load-more starts over.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadMoreStatus = LOAD_MORE_IDLE;
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into the adapter's own list in place of its content.
     */
    public void replaceData(Collection<? extends T> data) {
        List<T> copy = new ArrayList<>(data);
        mData.clear();
        mData.addAll(copy);
        notifyDataSetChanged();
    }

    public void addData(T data) {
        addData(mData.size(), data);
    }

    public void addData(int position, T data) {
        int footerBefore = getLoadMoreViewCount();
        mData.add(position, data);
        if (footerBefore != getLoadMoreViewCount()) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(position + getHeaderLayoutCount());
        }
    }

    // ---------------------------------------------------------------- headers

    /**
     * All header views share one row at the top, stacked vertically. Returns the view's index in
     * that row.
     */
    public int addHeaderView(View header) {
        boolean hadHeader = getHeaderLayoutCount() > 0;
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        headerLayout.addView(header);
        if (hadHeader) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(0);
        }
        return headerLayout.indexOfChild(header);
    }

    public void removeHeaderView(View header) {
        if (getHeaderLayoutCount() == 0 || headerLayout.indexOfChild(header) < 0) {
            return;
        }
        headerLayout.removeView(header);
        if (headerLayout.getChildCount() == 0) {
            notifyItemRemoved(0);
        } else {
            notifyItemChanged(0);
        }
    }

    /**
     * 1 while at least one header view is added (they all sit in one row), else 0.
     */
    public int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    // ---------------------------------------------------------------- clicks

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    // ---------------------------------------------------------------- up-fetch

    public void setUpFetchEnable(boolean upFetchEnable) {
        this.upFetchEnable = upFetchEnable;
    }

    /**
     * While true, binding the top rows does not ask for more.
     */
    public void setUpFetching(boolean upFetching) {
        this.upFetching = upFetching;
    }

    public void setUpFetchListener(UpFetchListener upFetchListener) {
        this.upFetchListener = upFetchListener;
    }

    private void autoUpFetch(int position) {
        if (!upFetchEnable || upFetching || upFetchListener == null || position > UP_FETCH_POSITION) {
            return;
        }
        final UpFetchListener listener = upFetchListener;
        // Here the listener is posted to run after layout when a RecyclerView is known, and the
        // start position is fixed at 1; the library calls onUpFetch directly while binding and
        // lets that position be changed.
        runAfterLayout(new Runnable() {
            @Override
            public void run() {
                listener.onUpFetch();
            }
        });
    }

    // ---------------------------------------------------------------- load-more

    public void setEnableLoadMore(boolean enable) {
        int before = getLoadMoreViewCount();
        loadMoreEnable = enable;
        if (before != getLoadMoreViewCount()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Load-more is asked for once a row this many rows before the footer binds.
     */
    public void setPreLoadNumber(int preLoadNumber) {
        this.preLoadNumber = preLoadNumber;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.loadMoreEnable = true;
        this.loadMoreStatus = LOAD_MORE_IDLE;
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
        }
    }

    /** The page arrived; the next one may be asked for. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LOAD_MORE_IDLE);
    }

    /** No more pages: the footer says so and nothing more is asked for. */
    public void loadMoreEnd() {
        setLoadMoreStatus(LOAD_MORE_END);
    }

    /** The page failed: the footer offers a retry on tap. */
    public void loadMoreFail() {
        setLoadMoreStatus(LOAD_MORE_FAIL);
    }

    private void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        if (getLoadMoreViewCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private int getLoadMoreViewCount() {
        return loadMoreListener != null && loadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    private void autoLoadMore(int position) {
        if (getLoadMoreViewCount() == 0 || loadMoreStatus != LOAD_MORE_IDLE) {
            return;
        }
        if (position < getItemCount() - 1 - preLoadNumber) {
            return;
        }
        requestLoadMore();
    }

    private void requestLoadMore() {
        loadMoreStatus = LOAD_MORE_LOADING;
        final RequestLoadMoreListener listener = loadMoreListener;
        runAfterLayout(new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        });
    }

    /**
     * Listeners change the data, which RecyclerView forbids while it binds rows, so they run
     * after the current layout pass.
     */
    private void runAfterLayout(Runnable action) {
        if (recyclerView != null) {
            recyclerView.post(action);
        } else {
            action.run();
        }
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Unlike the library, no span lookup is set here, so in a GridLayoutManager the header row
        // and the load-more row take one cell instead of a full row.
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int index = position - headers;
        if (index < mData.size()) {
            return getDefItemViewType(index);
        }
        return LOADING_VIEW;
    }

    int getDefItemViewType(int position) {
        return 0;
    }

    int getItemLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) {
            if (headerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
            }
            return createBaseViewHolder(headerLayout);
        }
        if (viewType == LOADING_VIEW) {
            return createLoadMoreHolder(parent);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        final K holder = createBaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
                }
            }
        });
        return holder;
    }

    private K createLoadMoreHolder(ViewGroup parent) {
        TextView footer = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        footer.setGravity(Gravity.CENTER);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreStatus == LOAD_MORE_FAIL) {
                    requestLoadMore();
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        });
        return createBaseViewHolder(footer);
    }

    /**
     * This always builds a plain BaseViewHolder and casts it to K, whereas the library creates the
     * K subclass itself by reflection; a custom holder type is therefore never instantiated here.
     */
    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        autoUpFetch(position);
        autoLoadMore(position);
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMore((TextView) holder.itemView);
                break;
            default:
                convert(holder, mData.get(position - getHeaderLayoutCount()));
                break;
        }
    }

    private void bindLoadMore(TextView footer) {
        // Both the idle and the loading status show the loading text here, while the library's
        // default footer shows none of its texts while idle.
        switch (loadMoreStatus) {
            case LOAD_MORE_FAIL:
                footer.setText("加载失败，点击重试");
                break;
            case LOAD_MORE_END:
                footer.setText("没有更多了");
                break;
            default:
                footer.setText("正在加载...");
                break;
        }
    }
}
