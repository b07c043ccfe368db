/*
 * Describes one first-level tag category, with its display colours and tag names, as filled from
 * the tag catalogue reply.
 */
package com.rallezo.pocketplayer.entitys.tag;

import java.util.Arrays;

/**
 * 一级标签分类: color是标签底色，bgColor是分类名底色和选中标签的颜色("#RRGGBB")
 */
public class TagCategory {

    private String name;
    private String color;
    private String bgColor;
    private String[] tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the tag names themselves instead of the array's identity, and
        // prints null when tags was never set, e.g. TagCategory{name=a, color=#FFFFFF,
        // bgColor=#000000, tags=[x, y]}.
        return "TagCategory{name=" + name + ", color=" + color + ", bgColor=" + bgColor + ", tags=" + Arrays.toString(tags) + "}";
    }
}
