/*
 * Feeds a RecyclerView carousel of image cards from a list of URLs. With two or more URLs,
 * getItemCount reports Integer.MAX_VALUE and bindItem maps each position back with position %
 * size, so the list seems to loop without end. SpacingDecoration sizes each inflated card and sets
 * spacing by position. bindItem shows a placeholder, then loads the URL through ImageLoader and
 * applies the bitmap only if the view's tag still holds that URL.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.ImageLoader;
import com.lorrera.recruit.utils.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片Adapter
 */
public class CardImageAdapter extends RecyclerView.Adapter
{

    private Activity activity;
    private List<String> imageUrls = new ArrayList<>();

    private SpacingDecoration layoutHelper = new SpacingDecoration();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemView(parent, viewType);
    }

    public CardImageAdapter(Activity activity, List<String> imageUrls)
    {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    public void setImageUrls(List<String> imageUrls)
    {
        // A null or empty list is ignored, so the previous URLs stay on screen.
        if (imageUrls != null && imageUrls.size() > 0)
        {
            this.imageUrls = imageUrls;
            notifyDataSetChanged();
        }
    }


    public ViewHolder createItemView(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_card_item, parent, false);
        layoutHelper.setItemWidth(parent, view);
        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, int position)
    {

        layoutHelper.applyItemSpacing(holder.itemView, position, getItemCount());

        // ---------- 占位图片
        holder.imageView.setImageResource(R.mipmap.poster_img);

        // ---------- 加载图片
        final String url = imageUrls.get(position % imageUrls.size());
        // The URL is picked by position % size: with 3 URLs, position 7 gives 7 % 3 = 1, the
        // second URL. Tagging the view with it lets the async callback spot a recycled holder, so
        // a late bitmap for an old URL is dropped.
        holder.imageView.setTag(R.id.imageView, url);
        ImageLoader.getInstance().display(activity, url, new ImageLoader.OnBitmapLoadedListener()
        {
            @Override
            public void onLoaded(Bitmap bitmap)
            {
                if (bitmap != null && url.equals(holder.imageView.getTag(R.id.imageView)))
                {
                    holder.imageView.setImageBitmap(bitmap);
                }

            }
        });

    }

    /**
     * One URL gives a count of 1 and none gives 0, so there is no looping. With 0 items bindItem
     * is never called, which avoids a modulo by zero.
     */
    @Override
    public int getItemCount()
    {
        // ---------- 处理无限循环轮播问题
        return imageUrls.size() > 1 ? Integer.MAX_VALUE : imageUrls.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;
        public ViewHolder(View view)
        {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }

}
