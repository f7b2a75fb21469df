/*
 * Merges a User returned by the server with the one in preferences, then saves both the user and
 * its token.
 */
package com.jalnodex.cdzmerchant.utils;

import com.jalnodex.cdzmerchant.app.HSDApplication;
import com.jalnodex.cdzmerchant.entity.User;

public class UserUtil {

    /**
     * Stores the user the server answered with. A plain account and password handed in are
     * encrypted; what the answer lacks (account, password, sign) is kept from the stored user, so
     * the next auto-login still has it. The token is kept apart for HSDApplication.getToken.
     */
    public static void saveUser(User user) {
        HSDApplication context = HSDApplication.getInstance();
        User stored = (User) PreferencesUtils.getObject(context, "sp_data", "user");
        // A non-null password is taken as plain text, and it and merCount are encrypted together;
        // otherwise the stored pair, already encrypted, is copied unchanged.
        if (user.getPassword() != null) {
            user.setPassword(DesUtil.encrypt(user.getPassword()));
            user.setMerCount(DesUtil.encrypt(user.getMerCount()));
        } else if (stored != null) {
            user.setPassword(stored.getPassword());
            user.setMerCount(stored.getMerCount());
        }
        if (user.getSign() == null && stored != null) {
            user.setSign(stored.getSign());
        }
        PreferencesUtils.putObject(context, "sp_data", "user", user);
        // A user without a token removes the stored token, because putObject with null deletes the
        // key.
        PreferencesUtils.putObject(context, "sp_data", "token", user.getToken());
    }
}
