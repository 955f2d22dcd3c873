package com.garsadex.sdk.nativeauth;

import android.app.Activity;

import java.util.List;

/**
 * Entry point for native authentication. It covers enabling the policy, launching verification
 * with a caller's request code, and the list of white-listed activity class names.
 */
public interface INativeAuth {
    /**
     * 认证类型枚举
     */
    enum AuthTypeEnum {
        /**
         * 手势密码
         */
        AUTH_GESTURE,
        /**
         * 指纹
         */
        AUTH_FIGURE,
        /**
         * 手势密码且指纹
         */
        AUTH_BOTH
    }

    /**
     * 开启鉴权能力
     */
    void enableAutoAuthPolicy();

    /**
     * 停止鉴权能力
     */
    void disableAutoAuthPolicy();

    /**
     * 查询当前是否启用鉴权能力
     */
    boolean isAutoAuthPolicyEnabled();

    /**
     * 鉴权成功或者失败的事件回调
     */
    interface NativeAuthStatusChangeListener {
        /**
         * 鉴权失败回调
         * @param remainTimes 剩余次数
         */
        void onVerifyFailed(int remainTimes);

        /**
         * 鉴权通过回调
         */
        void onVerifySuccess();

        /**
         * 鉴权开始回调
         */
        void onVerifyStart();
    }

    /**
     * 判断当前是否在验证中
     */
    boolean isVerifying();

    /**
     * 更新策略
     * @param policy 策略
     */
    boolean updateNativeAuthPolicy(String policy);

    /**
     * 是否需要立即进行验证
     */
    boolean isNeedAuthNow();

    /**
     * 注册事件回调
     */
    void setAutoAuthEventCbk(AutoNativeAuthCbk cbk);

    /**
     * 取消验证
     */
    void cancelVerify();

    /**
     * 在需要时拉起验证
     */
    boolean verifyIfNeed(Activity activity, int requestCode);

    /**
     * 立即拉起验证
     */
    void verifyNow(Activity activity, int requestCode);

    /**
     * 按指定认证类型唤起认证窗
     */
    void verifyBy(Activity activity, int requestCode, AuthTypeEnum type, boolean isFromSetting);

    /**
     * 修改手势密码
     * @param activity 调用者
     * @param sourceType 来源类型
     * */
    void modifyGesture(Activity activity, int sourceType);


    /**
     * 录制手势密码
     * @param activity 调用者
     * @param sourceType 来源类型
     */
    void recorderGesture(Activity activity, int sourceType);


    /**
     * 增加白名单页面
     */
    void addWhiteActivity(String className);

    /**
     * 移除名单
     */
    void removeWhiteActivity(String className);


    /**
     * 获得名单
     */
    List<String> getWhiteActivitiesList();


    /**
     * Registered through setAutoAuthEventCbk. preVerify is called before the verification screen
     * is shown.
     */
    interface AutoNativeAuthCbk {
        /**
         * 弹出验证界面前调用该方法
         */
        boolean preVerify();
    }

    /*
    * 判断Activity是否是鉴权会影响到的界面
    * */
    boolean isVerifyActivity(Activity activity);

    /*
     * 是否已经启用NativeAuth功能
     * */
    boolean isNativeAuthEnabled();
}
