/*
 * Keeps two lists of weakly held listeners, one for traffic updates and one for flow exceptions,
 * and ties each list to a native listener whose handle it stores. Registering into an empty list
 * starts the native side first. Unregistering until a list is empty stops the native side and
 * zeroes the handle. The private dispatch methods pass an event to every listener still alive.
 * Each list is its own lock, so registration, removal and dispatch on the same list never overlap.
 */
package com.garsadex.vpn.business.flow;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class FlowManager {

	public static String TAG = "FlowManager";

	/**
	 * Weak references let a listener be collected without unregistering; dispatch skips entries
	 * whose referent is gone.
	 */
	public ArrayList<WeakReference<FlowInfoListener>> mFlowInfoListeners = new ArrayList<WeakReference<FlowInfoListener>>();
	public ArrayList<WeakReference<FlowExceptionListener>> mFlowExceptionListener = new ArrayList<WeakReference<FlowExceptionListener>>();
	/**
	 * Native handle of the traffic listener, nonzero only while mFlowInfoListeners has entries.
	 */
	public long mNativeFlowInfoListenerPtr = 0;
	public long mNativeFlowExceptionListenerPtr = 0;
	
	/**
	 * 流量异常时通知所有监听者
	 */
	private void dispatchFlowExceptionEvent() {
		synchronized (mFlowExceptionListener) {
			/** 在dispatchXXXEvent中通知所有抛过来的监听者 **/
			for (WeakReference<FlowExceptionListener> itemWeakRef : new ArrayList<WeakReference<FlowExceptionListener>>(mFlowExceptionListener)) {
				if (itemWeakRef == null) {
					continue;
				}

				FlowExceptionListener itemListener = itemWeakRef.get();
				if (itemListener == null) {
					continue;
				}

				itemListener.onFlowException();
			}
		}
	}
	
	private void dispatchFlowInfoChangeEvent(FlowInfo fi) {
		synchronized (mFlowInfoListeners) {
			/** 在dispatchXXXEvent中通知所有抛过来的监听者 **/
			for (WeakReference<FlowInfoListener> itemWeakRef : new ArrayList<WeakReference<FlowInfoListener>>(mFlowInfoListeners)) {
				if (itemWeakRef == null) {
					continue;
				}

				FlowInfoListener itemListener = itemWeakRef.get();
				if (itemListener == null) {
					continue;
				}

				itemListener.onFlowInfoChanged(fi);
			}
		}
	}

	public static final FlowManager getInstance() {
		return FlowManagerHolder.getInstance();
	}
	
	/**
	 * 获取流量信息
	 */
	public FlowInfo getFlowInfo() {
		return nativeGetFlowInfo();
	}

	/**
	 * 注册回调，流量异常时回调onFlowException
	 */
	public void registerFlowExceptionListener(FlowExceptionListener l) {
		if(l==null){
			SFLogN.info(TAG, "register IFlowInfoListener is null, " +
					"invalid arugment.");
		}
		
		synchronized (mFlowExceptionListener) {
			// Only the first registration starts the native listener. Registering the same
			// listener twice adds two entries, so it is notified twice.
			if(mFlowExceptionListener.size() == 0){
				mNativeFlowExceptionListenerPtr = nativeStartFlowExceptionListener();
			}
			
			WeakReference<FlowExceptionListener> flowExceptionListener = new WeakReference<FlowExceptionListener>(l);
			mFlowExceptionListener.add(flowExceptionListener);
		}
	}
	
	/**
	 * 注册回调，在流量信息变化时回调onFlowInfoChanged
	 */
	public void registerFlowInfoListener(FlowInfoListener l) {
		if(l==null){
			SFLogN.info(TAG, "register IFlowInfoListener is null, " +
					"invalid arugment.");
		}
		
		synchronized (mFlowInfoListeners) {
			if(mFlowInfoListeners.size() == 0){
				mNativeFlowInfoListenerPtr = nativeStartFlowInfoListener();
			}
			
			WeakReference<FlowInfoListener> flowInfoListener = new WeakReference<FlowInfoListener>(l);
			mFlowInfoListeners.add(flowInfoListener);
		}
	}
	
	/**
	 * 注销流量异常回调，最后一个监听者注销后停止native监听
	 */
	public void unregisterFlowExceptionListener(FlowExceptionListener l) {
		if(l==null){
			SFLogN.info(TAG, "unregister IFlowInfoListener is null, " +
					"invalid arugment.");
		}
		
		synchronized (mFlowExceptionListener) {
			for (Iterator<WeakReference<FlowExceptionListener>> it = mFlowExceptionListener.iterator(); it.hasNext();) {
				WeakReference<FlowExceptionListener> itemWeakRef = it.next();
				// Matches by identity and removes every entry for this listener, so duplicates
				// from repeated registration all go.
				if (itemWeakRef.get() == l){
					it.remove();
				}
			}
			
			if(mFlowExceptionListener.size() == 0){
				nativeStopFlowExceptionListener(mNativeFlowExceptionListenerPtr);
				mNativeFlowExceptionListenerPtr = 0;
			}
		}
	}
	
	public void unregisterFlowInfoListener(FlowInfoListener l) {
		if(l==null){
			SFLogN.info(TAG, "unregister IFlowInfoListener is null, " +
					"invalid arugment.");
		}
		
		synchronized (mFlowInfoListeners) {
			for (Iterator<WeakReference<FlowInfoListener>> it = mFlowInfoListeners.iterator(); it.hasNext();) {
				WeakReference<FlowInfoListener> itemWeakRef = it.next();
				if (itemWeakRef.get() == l){
					it.remove();
				}
			}
			
			// The last removal stops the native listener, and zeroing the handle lets the next
			// registration start a new one.
			if(mFlowInfoListeners.size() == 0){
				nativeStopFlowInfoListener(mNativeFlowInfoListenerPtr);
				mNativeFlowInfoListenerPtr = 0;
			}
		}
	}
	
	private native FlowInfo nativeGetFlowInfo();
	
	private native long nativeStartFlowExceptionListener();
	
	private native long nativeStartFlowInfoListener();
	
	private native void nativeStopFlowExceptionListener(long ptr);
	
	private native void nativeStopFlowInfoListener(long ptr);
	
	/**
	 * INSTANCE is built when this holder class is first initialised, which the JVM does once, on
	 * the first getInstance call.
	 */
	public static final class FlowManagerHolder {
		public static final FlowManager INSTANCE = new FlowManager();

		public static FlowManager getInstance() {
			return INSTANCE;
		}
	}

}
