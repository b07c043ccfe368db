/*
 * Stores the logged-in user as three strings in the "user" settings group and rebuilds a new User
 * from them on each getUser call. Whether anyone is logged in is decided by the uuid alone.
 */
package com.rallezo.pocketplayer.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.entitys.user.User;

/**
 * The logged-in user, kept in the settings group "user". getUser is null when nobody is logged in.
 */
public class UserDataManager {

    private static final String GROUP = "user";

    public static User getUser() {
        String uuid = SettingsManager.get(GROUP, "uuid");
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        User user = new User();
        user.setUuid(uuid);
        user.setName(SettingsManager.get(GROUP, "name"));
        user.setAvatar(SettingsManager.get(GROUP, "avatar"));
        return user;
    }

    public static void saveUser(User user) {
        // Nulls are saved as empty strings, so saving a user without a uuid reads back as logged
        // out.
        SettingsManager.save(GROUP, "uuid", user.getUuid() == null ? "" : user.getUuid());
        SettingsManager.save(GROUP, "name", user.getName() == null ? "" : user.getName());
        SettingsManager.save(GROUP, "avatar", user.getAvatar() == null ? "" : user.getAvatar());
    }

    public static void logout(Context context) {
        // Removing uuid is what makes getUser return null; name and avatar are removed as well so
        // no old values stay stored.
        SettingsManager.remove(GROUP, "uuid");
        SettingsManager.remove(GROUP, "name");
        SettingsManager.remove(GROUP, "avatar");
    }
}
