/*
 * Keeps one shared cache directory, set by init from AppEnv, and sends object reads and writes to
 * CacheDataUtils under that directory; init must run before any read or write.
 */
package com.mirario.superapp;

import android.content.Context;

import com.mirario.superapp.util.AppEnv;
import com.mirario.superapp.util.CacheDataUtils;
import com.mirario.superapp.util.HashUtil;

public class DataCache {

	public String cacheDir;
	// 获取推取消息通知 KEY
	public static String KEY_GETUI_MSG_IDS = "KEY_GETUI_MSG_IDS";

	public static final DataCache instance = new DataCache();
	
	public void init(Context context) {
		this.cacheDir = AppEnv.getSerializeDataDiskCacheDir(context);

	}
	
	/**
	 * 获取缓存对象
	 */
	public <T> T getCacheData(String fileDir,String key){
		// The result is cast unchecked to T, so a type mismatch shows up as ClassCastException
		// where the caller assigns it.
		return (T)CacheDataUtils.readCacheData(cacheDir, key);
	}
	
	/**
	 * 保存缓存对象
	 */
	public boolean saveCacheData(String fileDir,String key,Object data){
		return CacheDataUtils.writeCacheData(cacheDir,key,data);
	}
	
	/**
	 * 生成hash数据key
	 */
	public String getHashData(String str){
		// Returns the MD5 hash of str from HashUtil, usable as a cache key.
		return HashUtil.GetHashCode(str, HashUtil.HashType.MD5.toString());
	}
	
	/**
	 * 获取当前缓存目录
	 */
	public String getCacheDir(){
		return cacheDir;
	}
	
}
