/*
 * Holds process-wide sandbox state in a lazily created singleton: the app Context, the package
 * name, and the platform's original ActivityThread, activity manager, package manager, clipboard
 * service and Instrumentation, all read through static getters. initSandbox(context, config,
 * keyInfo) takes effect once: it stores the config, calls native init with the key, then captures
 * the context and originals before ConfigManager and BusinessManager initialize on the main
 * thread. The getters return null until that has run, and the config-backed getters need the
 * config to be set first.
 */
package com.garsadex.sandbox;

import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.garsadex.sandbox.base.mirror.ActivityManagerNative;
import com.garsadex.sandbox.base.mirror.ActivityThread;
import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.compat.HiddenApiAccess;
import com.garsadex.sandbox.config.SandboxConfig;
import com.garsadex.sandbox.hook.clipboard.DefaultClipboardStub;
import com.garsadex.sandbox.log.SandboxLog;
import com.garsadex.sdk.utils.VersionUtils;

import java.util.Set;

/**
 * 沙盒管理类
 */
public final class SandboxManager {

    /**
     * Order matters here. getContext needs mContext, which initSandbox sets before calling this
     * method. mInstrumentation is read from the ActivityThread object captured just before it.
     */
    private void initOriginFunctions() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mMainThread = ActivityThread.currentActivityThread.call();
        mBaseActivityManager = ActivityManagerNative.getDefault.call();
        mBasePackageManager = getContext().getPackageManager();
        mBaseClipBoardManager = DefaultClipboardStub.resolveService();
        mBaseInstrument = (Instrumentation) ActivityThread.mInstrumentation.get(mMainThread);
        SandboxLog.warning(TAG, "sandbox init origin function list done");
    }

    public SandboxManager() {
    }

    /**
     * 获取BaseActivityManager
     * @return BaseActivityManager
     */
    public static Object getBaseActivityManager() {
        return getInstance().mBaseActivityManager;
    }

    /**
     * 获取 ClipBoardManager
     * @return ClipBoardManager
     */
    public static IInterface getBaseClipBoardManager() {
        return getInstance().mBaseClipBoardManager;
    }

    /**
     * 获取Instrumentation
     * @return Instrumentation
     */
    public static Instrumentation getBaseInstrumentation() {
        return getInstance().mBaseInstrument;
    }

    /**
     * 获取包管理类
     * @return PackageManager
     */
    public static PackageManager getBasePackageManager() {
        return getInstance().mBasePackageManager;
    }

    /**
     * 获取Context
     * @return Context
     */
    public static Context getContext() {
        return getInstance().mContext;
    }

    /**
     * 获取包名
     * @return String
     */
    public static String getPackageName() {
        return getInstance().mPackageName;
    }

    /**
     * 获取主线程
     * @return Object
     */
    public static Object mainThread() {
        return getInstance().mMainThread;
    }

    /**
     * 获取主线程Handler
     * @return Handler
     */
    public static Handler getMainHandler() {
        return getInstance().mMainHandler;
    }

    /**
     * 设置上下文
     * @param context context
     */
    public static void setContext(Context context) {
        getInstance().mContext = context;
    }

    /**
     * 配置
     * */
    public SandboxConfig mSFSandboxConfig;

    /**
     * 是否已经初始化
     */
    public volatile boolean isSandBoxInited = false;

    /**
     * 上下文
     */
    public Context mContext;

    public String mPackageName;

    /**
     * 主线程
     */
    public Object mMainThread;

    /**
     * BaseActivityManager
     */
    public Object mBaseActivityManager;

    /**
     * 粘贴板原生服务管理类
     */
    public IInterface mBaseClipBoardManager;

    /**
     * 包管理类
     */
    public PackageManager mBasePackageManager;

    /**
     * Instrumentation
     */
    public Instrumentation mBaseInstrument;

    /**
     * 主线程handler
     */
    public Handler mMainHandler;

    /**
     * SandboxManager实例对象
     */
    public static SandboxManager sSandboxManager;

    /**
     * 获取SandboxManager实例
     *
     * @return 实例对象
     */
    public static SandboxManager getInstance() {
        // Locks on every call, so concurrent first calls still create a single instance.
        synchronized (SandboxManager.class) {
            if (sSandboxManager == null) {
                sSandboxManager = new SandboxManager();
            }
        }
        return sSandboxManager;
    }

    public static final String TAG = "SandboxManager";

    /**
     * 文件隔离的额外配置
     *
     * @return 配置
     */
    public String getFileIsolationExtra() {
        // Needs initSandbox(context, config, keyInfo) to have stored a non-null config; otherwise
        // mSFSandboxConfig is null.
        return mSFSandboxConfig.getPolicy();
    }

    /**
     * 文件隔离是否使能
     *
     * @return 是/否
     */
    public boolean getFileIsolationEnableStatus() {
        // Reports the config's isDebug value as the file-isolation status.
        return mSFSandboxConfig.isDebug();
    }

    /**
     * 获取分享业务默认的白名单
     *
     * @return 白名单集合
     */
    public Set<String> getDefaultShareWhiteList() {
        return mSFSandboxConfig.getWhitelist();
    }

    /**
     * 初始化沙盒环境
     *
     * @param context 应用上下文环境
     */
    public synchronized void initSandbox(Context context, SandboxConfig config, String keyInfo) {
        SandboxLog.warning(TAG, "initSandbox for config, is init:  " + isSandBoxInited());
        // Once the flag is set, later calls do nothing and their config and keyInfo are ignored.
        // Native init runs with an empty share-args string before the Java-side setup.
        if (!isSandBoxInited()) {
            mSFSandboxConfig = config;
            initSandboxNative(keyInfo, "");
            initSandbox(context);
        }
    }

    /**
     * 沙盒初始化本地接口
     */
    public static native void initSandboxNative(String keyInfo, String shareArgs);

    private synchronized void initSandbox(Context context) {
        SandboxLog.warning(TAG, "initSandbox , is init:  " + isSandBoxInited());
        if (!isSandBoxInited()) {
            // The flag is set before any other step. If a later step throws, the flag stays true
            // and later calls skip initialization.
            isSandBoxInited = true;
            mContext = context;
            mPackageName = context.getPackageName();

            makeAccessAndroidPApi();
            initOriginFunctions();

            // On the main thread, config and business init run immediately. Otherwise they are
            // posted as InitTask, so they run on the main thread after this method has returned.
            if (isMainThread()) {
                ConfigManager.initConfig();
                BusinessManager.initialize();
            } else {
                getMainHandler().post(new InitTask(this));
            }
        }
        SandboxLog.warning(TAG, "sandbox init done");
    }

    private boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 沙盒是否已经初始化
     *
     * @return 是否已初始化
     */
    public static boolean isSandBoxInited() {
        return getInstance().isSandBoxInited;
    }

    private void makeAccessAndroidPApi() {
        // Below Android P this returns early, so HiddenApiAccess.enable runs only on P and above.
        if (!VersionUtils.isAboveAndroidP()) {
            SandboxLog.warning(TAG, "current version is not above android P, makeAccessAndroidPApi do nothing ");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            HiddenApiAccess.enable();
        }
    }
}
