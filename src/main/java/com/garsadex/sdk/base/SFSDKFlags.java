/*
 * Bit flags for the SDK, each a distinct power of two, so they combine with bitwise OR and are
 * tested with AND. Values skip 0x80, 0x100, 0x200 and 0x800.
 */
package com.garsadex.sdk.base;

/**
 * SDK FLAGS
 */
public class SFSDKFlags {
	/**
	 * FLAGS_NONE is bit 0x1, not zero, so OR-ing it in sets a bit; test it with AND like any other
	 * flag.
	 */
	public static final int FLAGS_NONE = 0x00000001;

	/**
	 * 使用系统的tcp协议栈
	 */
    public static final int FLAGS_VPN_MODE_TCP = 0x00000002;

    /**
     * 使用SDK的L3 VPN特性
     */
    public static final int FLAGS_VPN_MODE_L3VPN = 0x00000004;

	/*
	 * 表示SDK使用在宿主进程中
	 */
	public static final int FLAGS_HOST_APPLICATION = 0x00000008;

	/**
	 * 子application
	 */
	public static final int FLAGS_SUB_APPLICATION = 0x00000010;

	/**
	 * 文件隔离标识
	 */
	public static final int FLAGS_ENABLE_FILE_ISOLATION = 0x00000020;

	/**
	 * 支持托管策略标识
	 */
	public static final int FLAGS_SUPPORT_MANAGE_POLICY = 0x00000040;

	public static final int FLAGS_MAIN_PROCESS = 0x00000400;

	public static final int FLAGS_CHILD_PROCESS = 0x00001000;

	public static final int FLAGS_IS_AWORK = 0x00002000;

	public static final int FLAGS_INJECT_SDK = 0x00004000;

	/**
	 * The highest bit, 0x8000, above every other flag.
	 */
	public static final int FLAGS_MAX = 0x00008000;


}
