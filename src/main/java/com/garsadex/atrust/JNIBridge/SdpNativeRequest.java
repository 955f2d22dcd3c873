/*
 * Loading this class registers the JniTool singleton with NetworkMonitor, which routes network
 * events to native callbacks. LoadLib installs the SdpLog logger and then starts a dedicated
 * worker thread whose looper backs mWorkHandler. enableEventHandler passes through to native
 * setup.
 */
package com.garsadex.atrust.JNIBridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.garsadex.atrust.SdpLog.SdpLog;
import com.garsadex.atrust.networkmonitor.NetworkMonitor;

public class SdpNativeRequest
{
    public static final String TAG = "SdpNativeRequest.java";
    /**
     * Null until initWorkHandler runs.
     */
    public static Handler mWorkHandler;
    public static final Object mLock;
    public static HandlerThread mHandlerThread;

    static
    {
        NetworkMonitor.getInstance().registerNetworkMonitorListener(JniTool.getInstance());
        mLock = new Object();
    }

    public static void enableEventHandler()
    {
        setEventHandlerC();
    }

    public static native void setEventHandlerC();

    public static void sdpNativeRequestEventHandler(String eventName, final String eventParamJson)
    {
        Log.i(TAG, "sdpNativeRequestEventHandler empty ignore");
        return;
    }


    // native method
    public native static void dispatchC(final String type, final String strUbiType, final String req, final Object callback);
    /**
     * Every call starts a new thread and overwrites both fields, leaving any earlier thread
     * running.
     */
    public static void initWorkHandler()
    {
        Log.i(TAG, "initWorkHandler called");
        mHandlerThread = new HandlerThread("dispathThread");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Logging is installed before the worker thread starts.
     */
    public static void LoadLib()
    {
        Log.i(TAG, "LoadLib called");
        com.garsadex.atrust.SdpLog.Log.setLogImpl(new SdpLog());
        initWorkHandler();
    }

    public static void sdpNativeRequestCallback(final String reqId, final String strResult, Object callback)
    {

    }
}
