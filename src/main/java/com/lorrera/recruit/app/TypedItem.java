/*
 * Wraps any data object with a layout type so a multi-type list adapter can choose the row layout
 * from getItemType.
 */
package com.lorrera.recruit.app;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 多类型列表项: itemType为布局类型, data为数据, title为附加文字(如邀请id)
 */
public class TypedItem<T> implements MultiItemEntity {
    /**
     * Fixed at construction, so a row cannot switch layout later. The data reference is fixed too.
     */
    private final int itemType;
    private final T data;
    private String title;

    public TypedItem(int itemType, T data) {
        this.itemType = itemType;
        this.data = data;
    }

    /**
     * The title stays null when the two-argument constructor is used.
     */
    public TypedItem(int itemType, T data, String title) {
        this(itemType, data);
        this.title = title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
