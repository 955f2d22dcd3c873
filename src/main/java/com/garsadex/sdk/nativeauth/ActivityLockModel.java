package com.garsadex.sdk.nativeauth;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garsadex.sdk.nativeauth.util.TicketAuthManager;
import com.garsadex.sdk.storage.DataStorageManager;

/**
 * 本地锁配置与运行状态，持久化到DataStorageManager
 */
public class ActivityLockModel implements IActivityLockServerModel
{
    public static final String KEY_LOCKED = "NativeAuth.Locked";

    public String mPassword = "";
    public int mWrongTimes;
    public int mMaxWrongTimes = NativeAuthManager.PATTERN_LOCK_MAX_WRONG_TIMES;
    // 冻结开始时间(currentTimeMillis)，0 表示未冻结
    public long mFrozenTime;
    public long mFreezeInterval = NativeAuthManager.PATTERN_LOCK_FREEZE_INTERVAL;
    // 最近一次切到后台的时间(elapsedRealtime)
    public long mHiddenTime;
    public long mLockInterval = NativeAuthManager.PATTERN_LOCK_SHOW_INTERVAL;
    public boolean mLocked;
    public boolean mNativeAuthEnable;

    @Override
    public IActivityLockClientModel load()
    {
        DataStorageManager dm = DataStorageManager.getInstance();
        String password = dm.getGesturePasscode();
        mPassword = password == null ? "" : password;
        mWrongTimes = dm.getGestureUnLockErrTimes();
        mFrozenTime = dm.getFrozenTime();
        mHiddenTime = dm.getHiddenTime();
        if (dm.getLockIntervalTime() > 0)
        {
            mLockInterval = dm.getLockIntervalTime();
        }
        mLocked = "1".equals(dm.getGlobalValue(KEY_LOCKED));
        mNativeAuthEnable = dm.getNativeAuthEnable();
        resetIfFreezeExpired();
        return this;
    }

    @Override
    public IActivityLockClientModel save()
    {
        DataStorageManager dm = DataStorageManager.getInstance();
        dm.setGesturePasscode(mPassword);
        dm.setGestureUnLockErrTimes(mWrongTimes);
        dm.setFrozenTime(mFrozenTime);
        dm.setGlobalValue(KEY_LOCKED, mLocked ? "1" : "0");
        dm.setNativeAuthEnable(mNativeAuthEnable);
        return this;
    }

    @Override
    public boolean isLockPasswordValid()
    {
        return !TextUtils.isEmpty(mPassword);
    }

    @Override
    public int getCurrentWrongTimes()
    {
        return mWrongTimes;
    }

    @Override
    public boolean tryUnlock(String password)
    {
        resetIfFreezeExpired();
        if (getLockFrozenDuration() > 0)
        {
            return false;
        }

        if (isLockPasswordValid() && mPassword.equals(password))
        {
            mWrongTimes = 0;
            mFrozenTime = 0;
            save();
            return true;
        }

        mWrongTimes++;
        if (mWrongTimes >= mMaxWrongTimes)
        {
            mFrozenTime = System.currentTimeMillis();
        }
        save();
        return false;
    }

    // 冻结期满后重新计算错误次数
    private void resetIfFreezeExpired()
    {
        if (mFrozenTime > 0 && getLockFrozenDuration() <= 0)
        {
            mFrozenTime = 0;
            mWrongTimes = 0;
        }
    }

    @Override
    public int getMaxWrongTimes()
    {
        return mMaxWrongTimes;
    }

    @Override
    public long getFreezeInterval()
    {
        return mFreezeInterval;
    }

    @Override
    public long getLockInterval()
    {
        return mLockInterval;
    }

    @Override
    public boolean isLocked()
    {
        return mLocked;
    }

    @Override
    public long getLockFrozenDuration()
    {
        if (mFrozenTime <= 0)
        {
            return 0;
        }
        return Math.max(0, mFrozenTime + mFreezeInterval - System.currentTimeMillis());
    }

    @Override
    public boolean isLockEnabled()
    {
        return mNativeAuthEnable || TicketAuthManager.getInstance().isTicketAuthEnable();
    }

    @Override
    public boolean isInWorkArea()
    {
        return TicketAuthManager.getInstance().isTicketAuthEnable();
    }

    /**
     * 后台间隔剩余时间，小于等于0表示已超时；从未切后台或设备重启过视为超时
     */
    @Override
    public long getLockHiddenDuration()
    {
        long now = SystemClock.elapsedRealtime();
        long bootTime = System.currentTimeMillis() - now;
        if (mHiddenTime <= 0 || mHiddenTime > now
                || Math.abs(DataStorageManager.getInstance().getSysBootTime() - bootTime) > DataStorageManager.MAX_FIX_BOOT_TIME_INTERVAL)
        {
            return 0;
        }
        return mLockInterval - (now - mHiddenTime);
    }

    @Override
    public IActivityLockClientModel updateLastHiddenTimeIfNeed()
    {
        if (!mLocked)
        {
            updateLastHiddenTimeForce();
        }
        return this;
    }

    @Override
    public IActivityLockClientModel updateLastHiddenTimeForce()
    {
        mHiddenTime = SystemClock.elapsedRealtime();
        DataStorageManager.getInstance().setHiddenTime(mHiddenTime);
        return this;
    }

    @Override
    public IActivityLockClientModel lock()
    {
        mLocked = true;
        return this;
    }

    @Override
    public IActivityLockClientModel clearLockPassword()
    {
        mPassword = "";
        return this;
    }

    @Deprecated
    @Override
    public IActivityLockServerModel setLockEnabled(boolean enabled)
    {
        mNativeAuthEnable = enabled;
        return this;
    }

    @Override
    public String getLockPassword()
    {
        return mPassword;
    }

    @Override
    public IActivityLockServerModel setLockPassword(String password)
    {
        mPassword = password == null ? "" : password;
        return this;
    }

    @Override
    public IActivityLockServerModel setFreezeInterval(long freezeInterval)
    {
        mFreezeInterval = freezeInterval;
        return this;
    }

    @Override
    public IActivityLockServerModel setLockInterval(long lockInterval)
    {
        mLockInterval = lockInterval;
        return this;
    }

    @Override
    public IActivityLockServerModel setMaxWrongTimes(int times)
    {
        mMaxWrongTimes = times;
        return this;
    }

    @Override
    public IActivityLockServerModel setCurrentWrongTimes(int wrongTryTimes)
    {
        mWrongTimes = wrongTryTimes;
        return this;
    }

    @Override
    public IActivityLockServerModel setLocked(boolean lock)
    {
        mLocked = lock;
        return this;
    }
}
