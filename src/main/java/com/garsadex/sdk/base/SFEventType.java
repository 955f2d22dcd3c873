/*
 * Event kinds the SDK reports, each tied to an int: 0 for ACL access and 1 for launching an app.
 */
package com.garsadex.sdk.base;

/**
 * 事件类型
 */
public enum SFEventType {
    SFEventTypeACL(0),                       // ACL访问
    SFEventTypeLaunchApp(1);                // 启动应用

    // 定义成员变量
    public int mValue;

    // 构造函数，枚举类型只能为私有
    private SFEventType(int value) {
        this.mValue = value;
    }

    public int intValue() {
        return this.mValue;
    }

    /**
     * Reverse of intValue(): maps 0 and 1 back to their constants and throws
     * IllegalArgumentException for any other int, such as 2.
     */
    public static SFEventType valueOf(int value) {
        switch(value) {
            case 0:
                return SFEventTypeACL;
            case 1:
                return SFEventTypeLaunchApp;
            default:
                throw new IllegalArgumentException("SFEventType valueOf failed, invalid value = " + value);

        }
    }
}
