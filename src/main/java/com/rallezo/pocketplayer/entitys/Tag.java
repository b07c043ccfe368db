/*
 * Plain data holder for a tag with getters and setters only. The subscriber count is kept as a
 * string, so callers must parse it before doing arithmetic. No field has a default other than
 * null.
 */
package com.rallezo.pocketplayer.entitys;

import com.rallezo.pocketplayer.common.base.BaseData;

/**
 * 标签<br/>
 * name:显示的名字; value:拿value去搜视频; subscribedNum:订阅人数(数字串); tagImg:图标
 */
public class Tag extends BaseData {

    private String name;
    private String value;
    private String subscribedNum;
    private String tagImg;

    public Tag() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSubscribedNum() {
        return subscribedNum;
    }

    public void setSubscribedNum(String subscribedNum) {
        this.subscribedNum = subscribedNum;
    }

    public String getTagImg() {
        return tagImg;
    }

    public void setTagImg(String tagImg) {
        this.tagImg = tagImg;
    }
}
