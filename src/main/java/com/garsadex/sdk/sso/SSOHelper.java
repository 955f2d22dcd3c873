package com.garsadex.sdk.sso;

/**
 * Static bridge into the native library. AuthInfo.create builds its snapshot from the three
 * getters below, so they must stay in step with one another.
 */
public class SSOHelper
{
    // 更新用户登录认认证和SSO相关信息
    public static native String UpdateSSOInfo();

    // 获取用户名
    public static native String GetSSOUserName();

    // 获取密码
    public static native String GetSSOPassword();

    // 获取自定义字符串
    public static native String GetCustomFileName();

    /**
     * 向服务端发送SSO请求。
     *
     * @param _ssoUrl
     *            应用(应用SSO)或资源(资源SSO)的URL
     * @param _cookieKeys
     *            应用(应用SSO)所需要的Cookie名称列表
     * @param _cookieValues
     *            应用(应用SSO)所需要的Cookie值列表
     * @param _postValues
     *            资源(资源SSO)所需要的POST数据，以字节数组的形式表示
     * @param _postKey
     *            POST数据内容格式
     * @param _method
     *            资源(资源SSO)所对应的HTTP请求方式
     */
    public static native String SendRequestForJson(String _ssoUrl,
            String[] _cookieKeys, String[] _cookieValues, byte[] _postValues,
            byte[] _postKey, int _method);
}
