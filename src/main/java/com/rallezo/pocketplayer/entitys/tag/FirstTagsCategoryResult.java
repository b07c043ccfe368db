/*
 * Holds the first-level tag catalogue returned by ServerApiManager.getFirstTags; fastjson fills it
 * through the setters, and min stays 0 when the reply omits it.
 */
package com.rallezo.pocketplayer.entitys.tag;

import java.util.List;

/**
 * 一级标签目录: data是分类列表，min是至少要选的标签数
 */
public class FirstTagsCategoryResult {

    private List<TagCategory> data;
    private int min;

    public List<TagCategory> getData() {
        return data;
    }

    public void setData(List<TagCategory> data) {
        this.data = data;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }
}
