/*
 * Small bean for one emoji or option entry, where the int type carries a drawable resource id.
 */
package com.lorrera.recruit.app;

/**
 * 表情/选项项: type为图片资源id, name为显示文字, desc为说明
 */
public class SelectOption {
    /**
     * Defaults to 0, which is not a valid resource id, until setType is called.
     */
    private int type;
    private String name;
    private String desc;

    public SelectOption() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * desc can be set but has no getter here.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
