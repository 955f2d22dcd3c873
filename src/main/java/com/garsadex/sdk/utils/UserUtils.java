/*
 * Derives user identifiers from the login name and host held in DataStorageManager, through a
 * lazily created singleton. getLauncherUser hashes "user@host" into a prefixed MD5 ID and caches
 * it until either value changes.
 */
package com.garsadex.sdk.utils;

import android.text.TextUtils;

import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.vpn.util.VpnUtils;

/**
 * Description: 用户信息
 */
public class UserUtils {

    public static final String TAG = "UserUtils";

    public static final String USER_SECURE_PREFIX = "user_";

    public String mLastHost;
    public String mLastUser;
    public String mLastLauncherUser;

    public final DataStorageManager mDataStorageManager;

    public UserUtils() {
        mDataStorageManager = DataStorageManager.getInstance();

    }

    public static UserUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        /**
         * Built once, on the first getInstance call, by class initialization.
         */
        public static final UserUtils INSTANCE = new UserUtils();
    }

    /**
     * 根据传入的用户标识，生成一串ID
     * @return user_id with prefix user_
     */
    public static String makeLauncherUser(String userIdentify) {
        // Throws NullPointerException on null input; getBytes uses the platform default charset.
        return USER_SECURE_PREFIX + VpnUtils.md5Hex(userIdentify.getBytes());
    }

    public String getHost() {
        return mDataStorageManager.getInputHost();
    }

    /**
     * 根据用户名和服务器地址生成一串ID，结果按 host+user 缓存
     * @return user_id，host 或用户名为空时返回空串
     */
    public String getLauncherUser() {
        String host = getHost();
        String user = getUserName();
        // Returns before touching the cached fields, so an empty host or user leaves the previous
        // ID cached.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(user)) {
            return "";
        }

        // TextUtils.equals treats two nulls as equal, and the cached fields start null, so the
        // first non-empty call always recomputes.
        if (!TextUtils.equals(host, mLastHost) || !TextUtils.equals(user, mLastUser)) {
            // 用户或地址变了，重新生成ID
            mLastHost = host;
            mLastUser = user;
            String userIdentity = user + "@" + host;
            mLastLauncherUser = makeLauncherUser(userIdentity);
        }

        return mLastLauncherUser;
    }

    public String getUserIdentify() {
        String hostName = getHost();
        return getUserName() + "@" + hostName;
    }

    public String getUserName() {
        return mDataStorageManager.getLoginName();
    }

}
