/*
 * Holds a user name, password and custom file name as one value; create() fills a new instance
 * from SSOHelper's three native getters. equals compares all three fields with TextUtils.equals,
 * so two nulls match. needUpdate uses it to report whether the current native values differ from
 * this snapshot.
 */
package com.garsadex.sdk.sso;

import android.text.TextUtils;

/***
 * 用户登录认证和SSO相关信息的封装类
 */
public class AuthInfo
{
    public String mUser;
    public String mPassword;
    public String mCustomFileName;
    
    public AuthInfo(String user, String password, String customFileName)
    {
        mUser = user;
        mPassword = password;
        mCustomFileName = customFileName;
    }

    public static AuthInfo create(){
        return new AuthInfo(SSOHelper.GetSSOUserName(), SSOHelper.GetSSOPassword(), SSOHelper.GetCustomFileName());
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof AuthInfo)){
            return false;
        }
        AuthInfo authInfo = (AuthInfo) o;

        return TextUtils.equals(mUser, authInfo.mUser)
                && TextUtils.equals(mPassword, authInfo.mPassword)
                && TextUtils.equals(mCustomFileName, authInfo.mCustomFileName);
    }

    public String getCustomFileName() {
        return mCustomFileName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUser() {
        return mUser;
    }

    /**
     * Builds a fresh AuthInfo on each call, so every call reads the native values again.
     */
    public boolean needUpdate (){
        return  !equals(AuthInfo.create());
    }
}
