package com.garsadex.sdk.nativeauth;

/**
 * Mutators return the model so calls chain, as in clearLockPassword().save(). save() persists the
 * configuration. The lock fragment calls load() on every resume before reading the lock state, the
 * wrong count or the freeze time.
 */
public interface IActivityLockClientModel {
    /*
     * 用于加载锁相关配置。
     *
     * */
    IActivityLockClientModel load();

    /**
     * 将锁配置持久化到本地.
     */
    IActivityLockClientModel save();

    /**
     * 判断用户是否设置了锁屏密码。
     */
    boolean isLockPasswordValid();

    /*
     * 返回当前记录的错误认证次数
     */
    int getCurrentWrongTimes();

    /**
     * 试图解锁。
     *
     * @return 锁屏密码是否匹配
     */
    boolean tryUnlock(String password);

    /**
     * 最大允许错误认证次数。
     *
     * @return 最大允许错误次数。
     */
    int getMaxWrongTimes();

    /**
     * 锁屏的冻结时间。
     */
    long getFreezeInterval();


    /**
     * 锁屏间隔,执行updateLastHiddenTimeIfNeed 后，iLock在lockInterval 内回到前台不锁屏
     */
    long getLockInterval();

    /*
     * 当前是否处于锁屏状态
     */
    boolean isLocked();

    /**
     * 查询锁屏是否是冻结状态, 返回大于 0, 则 app 被冻结。
     *
     * @return 锁屏的冻结时间。
     */
    long getLockFrozenDuration();

    /*
     * 锁屏功能是否总开关
     */
    boolean isLockEnabled();

    /*
     *  当前是否在拥有后台保护的授权签到后的工作范围
     */
    boolean isInWorkArea();

    /**
     * 获取当前activity隐藏时间。
     */
    long getLockHiddenDuration();

    /**
     * 记录当前时间,每次切入后台的时候需要调用
     */
    IActivityLockClientModel updateLastHiddenTimeIfNeed();

    /*
     *  强制记录当前时间
     */
    IActivityLockClientModel updateLastHiddenTimeForce();

    /*
     * 锁屏
     */
    IActivityLockClientModel lock();

    /*
     * 清除锁屏密码
     */
    IActivityLockClientModel clearLockPassword();
}
