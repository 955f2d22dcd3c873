/*
 * Extends the client lock model with setters for the password, the freeze and lock intervals, the
 * wrong-try counts, the lock state and the deprecated enable switch.
 */
package com.garsadex.sdk.nativeauth;

/**
 * Setters return this server type, so calls can be chained; the inherited save returns only the
 * client type, so it has to end the chain.
 */
public interface IActivityLockServerModel extends IActivityLockClientModel {
    /*
     * 设置是否启用锁屏
     */
    @Deprecated
    IActivityLockServerModel setLockEnabled(boolean enabled);

    /*
     * 获取锁屏密码
     */
    String getLockPassword();

    /*
     * 设置锁屏密码
     * @param password 锁屏密码
     */

    IActivityLockServerModel setLockPassword(String password);

    /**
     * 锁屏的冻结时间。
     * @param freezeInterval 冻结时间
     */
    IActivityLockServerModel setFreezeInterval(long freezeInterval);


    /**
     * 锁屏间隔,执行updateLastHiddenTimeIfNeed 后，iLock在lockInterval 内回到前台不锁屏
     */
    IActivityLockServerModel setLockInterval(long lockInterval);

    /**
     * 最大允许错误认证次数。
     *
     * @param times
     */
    IActivityLockServerModel setMaxWrongTimes(int times);

    /*
     * 记录错误的认证次数
     */
    IActivityLockServerModel setCurrentWrongTimes(int wrongTryTimes);

    /*
     * 设置锁屏状态
     */
    IActivityLockServerModel setLocked(boolean lock);

}
