/*
 * Wraps one AppPreferences store behind a shared instance, with typed get and put calls for
 * strings, booleans, floats, ints and longs, plus remove. Every key is lower-cased before use, so
 * keys that differ only in case reach the same entry. setContext must run before any other call,
 * since it creates the store; getters return a default when the key is absent, and putters ignore
 * null or empty keys and only print storage exceptions.
 */
package com.mirario.superapp;

import android.content.Context;

import mirario.AppPreferences;

public class AppConfig {

	public AppPreferences appPreferences;
	/**
	 * 存储App配置数据
	 */
	public static final String DATA_NAME = "configdata";
	/**
	 * 缓存路径，内置sdcard缓存路径
	 */
	public static final String KEY_INTERNAL_CACHE_DIR = "internal_cache_dir";
	/**
	 * 缓存路径，外置sdcard缓存路径
	 */
	public static final String KEY_EXTERNAL_CACHE_DIR = "external_cache_dir";

	public Context mContext;

	public static final AppConfig instance = new AppConfig();

	public void setContext(Context context) {
		// The application context is kept rather than the caller's, so an Activity passed here is
		// not held by the shared instance.
		mContext = context.getApplicationContext();
		appPreferences = new AppPreferences(mContext);
	}

	/**
	 * 获取字符数据
	 */
	public String getString(String key) {
		// The key is checked with contains first, so a missing key returns an empty string; a null
		// key throws NullPointerException from toLowerCase.
		if(appPreferences.contains(key.toLowerCase())) {
			return appPreferences.getString(key.toLowerCase(), "");
		}else
			return "";
	}

	/**
	 *
	 * @param defaultString
	 *            未找到key时默认的返回值
	 */
	public String getString(String key, String defaultString) {
		if(appPreferences.contains(key.toLowerCase())) {
			return appPreferences.getString(key.toLowerCase(), defaultString);
		}else
			return defaultString;
	}

	/**
	 * 保存字符数据
	 */
	public void putString(String key, String value) {
		// A null or empty key returns without writing anything; for example putString("", "x")
		// leaves the store unchanged.
		if (null==key||(key!=null&&"".equals(key))){
			return;
		}
		// Exceptions from the store are caught and only printed, so callers get no signal that a
		// write failed.
		try {
			appPreferences.putString(key.toLowerCase(), value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 获取Boolean数据
     */
    public Boolean getBoolean(String key) {
        // A missing boolean key reads as false.
        if(appPreferences.contains(key.toLowerCase())) {
            return appPreferences.getBoolean(key.toLowerCase(), false);
        }else
            return false;
    }

    public Boolean getBoolean(String key, boolean defaultBoolean) {
        if(appPreferences.contains(key.toLowerCase())) {
            return appPreferences.getBoolean(key.toLowerCase(), defaultBoolean);
        }else
            return defaultBoolean;
    }

    /**
     * 保存数据
     */
    public void putBoolean(String key, Boolean value) {
        if (null==key||(key!=null&&"".equals(key))){
            return;
        }
        try {
            appPreferences.putBoolean(key.toLowerCase(), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Float数据
     */
    public Float getFloat(String key) {
        // Without a default, a missing float reads as -1, so a stored -1 looks the same as
        // absence; the two-argument form avoids that.
        if(appPreferences.contains(key.toLowerCase())) {
            return appPreferences.getFloat(key.toLowerCase(), -1f);
        }else
            return -1f;
    }

    public Float getFloat(String key, Float defaultFloat) {
        if(appPreferences.contains(key.toLowerCase())) {
            return appPreferences.getFloat(key.toLowerCase(), defaultFloat);
        }else
            return defaultFloat;
    }

    /**
     * 保存数据
     */
    public void putFloat(String key, Float value) {
        if (null==key||(key!=null&&"".equals(key))){
            return;
        }
        try {
            appPreferences.putFloat(key.toLowerCase(), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Integer数据
     */
    public Integer getInt(String key) {
        // As with getFloat, a missing int key yields -1.
        if(appPreferences.contains(key.toLowerCase())) {
            return appPreferences.getInt(key.toLowerCase(), -1);
        }else
            return -1;
    }

    public Integer getInt(String key, Integer defaultInt) {
        if(appPreferences.contains(key.toLowerCase())) {
            return appPreferences.getInt(key.toLowerCase(), defaultInt);
        }else
            return defaultInt;
    }

    /**
     * 保存数据
     */
    public void putInt(String key, Integer value) {
        if (null==key||(key!=null&&"".equals(key))){
            return;
        }
        try {
            appPreferences.putInt(key.toLowerCase(), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取long数据
     */
    public Long getLong(String key) {
        if(appPreferences.contains(key.toLowerCase())) {
            return appPreferences.getLong(key.toLowerCase(), -1L);
        }else
            return -1L;
    }

    public Long getLong(String key, Long defaultLong) {
        if(appPreferences.contains(key.toLowerCase())) {
            return appPreferences.getLong(key.toLowerCase(), defaultLong);
        }else
            return defaultLong;
    }

    /**
     * 保存数据
     */
    public void putLong(String key, Long value) {
        if (null==key||(key!=null&&"".equals(key))){
            return;
        }
        try {
            appPreferences.putLong(key.toLowerCase(), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 删除key
	 */
	public void remove(String key) {
		// Removal lower-cases the key too, matching how the putters stored it; there is no null or
		// empty check here, so a null key throws.
		appPreferences.remove(key.toLowerCase());
	}
}
