/*
 * Lists candidate addresses held as JSON objects and remembers a single selection made by tapping
 * a row. getView shows each object's "address_info" text and ticks every row whose text equals the
 * stored address. A tap copies that row's address, short address and map coordinates into the
 * adapter's fields and redraws the list so the tick moves. The owning screen reads the choice back
 * through the getters and can preset it with setAddress or setAddressInfo.
 */
package com.lorrera.recruit.view.adapater;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：    地址列表适配器
 */
public class HomePageAddressAdapter extends BaseAdapter {

    /**
     * Must not be set to null through setItems, because getCount and getView dereference it
     * directly.
     */
    private List<JSONObject> items = new ArrayList<>();
    //当前选中的地址信息
    private String address = "";
    /**
     * Filled together with address by selectAddress or setAddressInfo; setAddress alone leaves
     * these three as they were.
     */
    private String shortAddress = "";
    private String mapX = "";
    private String mapY = "";

    private Activity activity;

    public HomePageAddressAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only changes which rows get the tick, and does not notify the list, so visible rows keep
     * their old icons until they are redrawn.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressInfo(String address, String shortAddress, String mapX, String mapY) {
        this.address = address;
        this.shortAddress = shortAddress;
        this.mapX = mapX;
        this.mapY = mapY;
    }

    /**
     * 设置列表
     * @param items 数据集列表
     */
    public void setItems(List<JSONObject> items) {
        // Notifying here makes the ListView call getCount and getView again, so the new rows and
        // their tick states appear at once.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder addressViewHolder;

        if (convertView == null) {
            addressViewHolder = new AddressViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_page_address,
                    parent, false);
            addressViewHolder.icon = convertView.findViewById(R.id.iv_selectIcon);
            addressViewHolder.addressText = convertView.findViewById(R.id.tv_address);
            convertView.setTag(addressViewHolder);
        } else {
            addressViewHolder = (AddressViewHolder) convertView.getTag();
        }

        final JSONObject jsonObject = items.get(position);
        String item = jsonObject.optString("address_info");
        addressViewHolder.addressText.setText(item);

        // Matching is by text, so two rows with the same address_info both show the tick;
        // TextUtils.equals also treats two nulls as equal.
        addressViewHolder.icon.setImageResource(TextUtils.equals(item, address)
                ? R.mipmap.tick_on_icon : R.mipmap.tick_off_icon);

        final AddressViewHolder viewHolder = addressViewHolder;
        // Rebound on every call because a recycled view must act on the row it now shows, not on
        // the row it was created for.
        convertView.setOnClickListener(view -> selectAddress(jsonObject, viewHolder, view));

        return convertView;

    }

    private void selectAddress(JSONObject jsonObject, AddressViewHolder viewHolder, View view) {
        shortAddress = jsonObject.optString("short_address");
        // Taken from the row's TextView, which getView filled with address_info, so the stored
        // address is exactly the string the tick test compares against.
        address = viewHolder.addressText.getText().toString();
        mapX = jsonObject.optString("map_x");
        mapY = jsonObject.optString("map_y");

        // Redraws every visible row so the previous tick clears and the tapped row shows the
        // selected icon.
        notifyDataSetChanged();

    }

    public String getAddress() {
        return address;
    }

    public String getShortAddress () {
        return shortAddress;
    }

    public String getMapX() {
        return mapX;
    }

    public String getMapY() {
        return mapY;
    }

    private class AddressViewHolder {
        private ImageView icon;
        private TextView addressText;
    }
}
