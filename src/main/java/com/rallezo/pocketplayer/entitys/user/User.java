/*
 * Holds the signed-in account that ServerApiManager.sinaLogin builds from the server reply;
 * ShareHelper passes it to UserDataManager.saveUser, and the class implements Serializable.
 */
package com.rallezo.pocketplayer.entitys.user;

import java.io.Serializable;

/**
 * 登录用户(新浪登录后由服务器返回)
 */
public class User implements Serializable {

    private String uuid;
    private String name;
    private String avatar;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
