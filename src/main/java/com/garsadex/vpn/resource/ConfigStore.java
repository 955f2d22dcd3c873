/*
 * Lazily created shared instance, plus the "1" and "0" flag strings that ResourceManager compares
 * config values with. ResourceManager also asks it for connection and tunnel state.
 */
package com.garsadex.vpn.resource;

public class ConfigStore {
	public static String ENABLED_VALUE = "1";
	public static String DISABLED_VALUE = "0";
	public static ConfigStore instance = null;

	public static ConfigStore getInstance() {
		synchronized (ConfigStore.class) {
			if (instance == null) {
				instance = new ConfigStore();
			}
		}
		return instance;
	}

	public Object getOptionValue(int type, String key) {
		return null;
	}



	/**
	 * 是否连接
	 */
	public boolean isConnected() {
		return true;
	}

	public boolean isTunnelUp() {
		return true;
	}

}
