/*
 * Wraps one native packet-capture session behind a shared instance. startCapturePacket fills in
 * defaults and asks native code for a handle, stopCapturePacket releases it, and the two query
 * methods read it. The handle in mCapturePtr is the only state, with zero meaning no session.
 * Every read and write of it happens under mCaptureLock, so at most one session exists at a time.
 */
package com.garsadex.vpn.business.flow;

import android.text.TextUtils;

public class CapturePacketManager {
	
	/**
	 * Native session handle; it must go back to zero after stopping or the next start is refused.
	 */
	public long mCapturePtr = 0;
	public Object mCaptureLock = new Object();

	public static final CapturePacketManager getInstance() {
		return CapturePacketManagerHolder.getInstance();
	}
	
	public boolean isCaptureComplete() {
		synchronized (mCaptureLock) {
			// With no session there is nothing pending, so this reports complete without passing a
			// zero handle to native code.
			if (mCapturePtr == 0)
				return true;
			return nativeIsCaptureComplete(mCapturePtr);
		}
	}
	
	public boolean isCapturing() {
		synchronized (mCaptureLock) {
			return mCapturePtr != 0;
		}
	}

	/**
	 * 启动本地抓包
	 * 
	 * @return ture:启动成功 false:启动失败
	 */
	public boolean startCapturePacket(String capPacktFile, int capPktFileBufLen,
			long capPktFileMaxSize, long capPktFileMaxTime,
			boolean capPktLoginPacket) {
		if (TextUtils.isEmpty(capPacktFile))
			return false;

		if (capPktFileBufLen <= 0) {
			// Default buffer length: 2 * 1024 * 128 = 262144.
			capPktFileBufLen = 2 * 1024 * 128;
		}

		// Non-positive size or time limits are replaced with the largest long, here and just
		// below.
		if (capPktFileMaxSize <= 0) {
			capPktFileMaxSize = Long.MAX_VALUE;
		}

		if (capPktFileMaxTime <= 0) {
			capPktFileMaxTime = Long.MAX_VALUE;
		}

		synchronized (mCaptureLock) {
			// Starting again while a session exists fails rather than overwriting and losing the
			// current handle.
			if (mCapturePtr != 0)
				return false;
			mCapturePtr = nativeStartCapturePacket(capPacktFile, capPktFileBufLen, 
					capPktFileMaxSize, capPktFileMaxTime, capPktLoginPacket);
			if (mCapturePtr != 0)
				return true;
			return false;
		}
	}

	/**
	 * 停止本地抓包
	 * 
	 */
	public void stopCapturePacket() {
		synchronized (mCaptureLock) {
			if (mCapturePtr == 0)
				return;
			nativeStopCapturePacket(mCapturePtr);
			mCapturePtr = 0;
		}
	}

	public static final class CapturePacketManagerHolder {
		public static final CapturePacketManager INSTANCE = new CapturePacketManager();

		public static CapturePacketManager getInstance() {
			return INSTANCE;
		}
	}

	// jni函数
	private native long nativeStartCapturePacket(String capPacktFile,
			int capPktFileBufLen, long capPktFileMaxSize, long capPktFileMaxTime,
			boolean capPktLoginPacket);

	private native int nativeStopCapturePacket(long mCapturePtr);

	private native boolean nativeIsCaptureComplete(long mCapturePtr);
}
