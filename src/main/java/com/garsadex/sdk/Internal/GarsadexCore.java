/*
 * Keeps one process-wide core object that holds the application context, the package name and a
 * main-thread handler. init2 fills these in once, and static getters read them. init2 is
 * synchronized and guarded by the initialized flag, so calls made after a successful run do
 * nothing. The getters return null until init2 has completed.
 */
package com.garsadex.sdk.Internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.lifecyclemonitor.ActivityLifeManager;
import com.garsadex.masterslave.MasterSlaveModeManager;
import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 持有Application context，在整个app声明周期中一直存活
 */
public class GarsadexCore {
    public Context context;
    public Handler mainHandler;
    public String packageName;
    public boolean initialized;

    /**
     * The holder builds the instance when it is first touched, and class initialization guarantees
     * one instance even when several threads call at once.
     */
    public static class GarsadexCoreHolder {
        public static final GarsadexCore instance = new GarsadexCore();
        /**
         * @return the shared GarsadexCore instance
         */
        public static GarsadexCore getInstance() {
            return instance;
        }
    }

    public static final GarsadexCore getInstance() {
        return GarsadexCoreHolder.getInstance();
    }

    public GarsadexCore () {

    }

    public static synchronized void init2 (Context context) {

        GarsadexCore core = GarsadexCore.getInstance();
        SFLogN.info("GarsadexCore","GarsadexCore init : " + core.initialized);
        if(!core.initialized) {
            // The application context is preferred, so the stored reference outlives the caller's
            // activity; the passed context is kept only when it reports no application context.
            core.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            core.packageName =  context.getPackageName();
            core.mainHandler = new Handler(Looper.getMainLooper());
            // The context field is assigned first because the sandbox, logging and master/slave
            // managers below are each handed it.
            SandboxManager.setContext(core.context);
            ActivityLifeManager.init();

            SFLogN.init(core.context);
            MasterSlaveModeManager.getInstance().init(core.context);

            // The flag is set last, so if any step above throws it stays false and the next init2
            // call repeats the whole setup.
            core.initialized = true;
            SFLogN.info("GarsadexCore", "GarsadexCore init call " + context );
        }

    }

    public static Context getContext() {
        return GarsadexCore.getInstance().context;
    }

    public static String getPackageName() {
        return GarsadexCore.getInstance().packageName;
    }

    public static Handler getMainHandler() {
        return GarsadexCore.getInstance().mainHandler;
    }
}
