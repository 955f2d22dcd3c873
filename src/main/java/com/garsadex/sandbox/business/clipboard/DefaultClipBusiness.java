/*
 * Keeps a per-process copy of the primary clip that hooked clipboard-service calls are answered
 * from, and syncs it with other apps over permission-guarded broadcasts. At construction,
 * initialize reads the system clip into slot 0 and sends an ordered request whose reply
 * ClipInitReceiver stores in slot 1. It also registers the respond and changed receivers and
 * starts listening to the real clipboard. defaultInvoke, reached through invokeDefault or
 * invokeDefaultProxy, dispatches by method name to local handlers that read or replace
 * mPrimaryClip. Config mode bits decide what is stored, written to the system clipboard or
 * broadcast, and receivers and handlers reach private state through the static accessors.
 */
package com.garsadex.sandbox.business.clipboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.ReportKeys;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.hook.clipboard.DefaultClipboardStub;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sdk.utils.SdkVersionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DefaultClipBusiness extends BaseBusiness {

    static final String TAG = "DefaultClipBusiness";

    static final String ACTION_REQUEST_SECURE_CLIPBOARD_DATA = "com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA";
    static final String ACTION_SECURE_CLIPBOARD_CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    /**
     * Appended to this app's package name in requestSecureData, so each app waits for replies on
     * its own action.
     */
    static final String ACTION_RESPOND_SECURE_CLIPBOARD_DATA = ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
    static final String EXTRA_RESPOND_ACTION = "extra_respond_action";
    static final String EXTRA_LATEST = "extra_latest";
    static final String EXTRA_CLIPDATA = "extra_clipdata";
    static final String EXTRA_PACKAGENAME = "extra_packagename";
    // Signature-level: only the maker's apps send and receive the secure clipboard broadcasts
    static final String PERMISSION_SECURE_CLIPBOARD = "com.garsadex.permission.SECURE_CLIPBOARD";
    /**
     * Boolean extra set on the item intent of clips built by interceptClipData and read back by
     * isInterceptedClipData.
     */
    private static final String INTERCEPT_CLIPDATA_KEY = "is_interceptedClipData";

    public IInterface clipboardService;
    public String packageName;
    public Context context;
    public DefaultClipboardStub hooker;

    /**
     * Set by detectClipboardApi. supportsHasPrimaryClipB picks the B signatures for writes and
     * listener registration, while supportsGetPrimaryClipB picks them only for reads.
     */
    public boolean supportsHasPrimaryClipB;
    public boolean supportsGetPrimaryClipB;
    /**
     * When true it overrides both B flags, and the C signatures that take package name and user id
     * are used.
     */
    public boolean useClipboardC;
    public int userId;

    /**
     * Slot 0 is the system clip read during initialize; slot 1 is the clip from the secure-data
     * reply.
     */
    public ClipData[] clipDataSlots = new ClipData[] { null, null };
    /**
     * Set to 1 when the reply says its clip is the most recent; ClipInitReceiver sets it and
     * ClipRespondReceiver echoes it.
     */
    public int mLatest = 0;
    /**
     * Served to hooked getPrimaryClip, hasPrimaryClip, hasClipboardText and
     * getPrimaryClipDescription calls; null means no clip.
     */
    public ClipData mPrimaryClip = null;
    public String mSecureAppPackage;

    /**
     * Guarded by its own monitor; notifyListeners copies it before calling out.
     */
    public final List<IOnPrimaryClipChangedListener> clipChangedListeners = new ArrayList<>();
    /**
     * Lets ClipInitReceiver accept only the first reply and ClipRespondReceiver answer only after
     * it.
     */
    public boolean mInitDone = false;
    /**
     * Created at field initialisation, before the constructor calls initialize, so they exist when
     * it registers them.
     */
    public final BroadcastReceiver initReceiver = new ClipInitReceiver(this);
    public final BroadcastReceiver requestReceiver = new ClipRespondReceiver(this);
    public final BroadcastReceiver changedReceiver = new ClipChangedReceiver(this);

    public final Handler handler = new SystemClipHandler(this);
    public final IOnPrimaryClipChangedListener.Stub listenerStub = new PrimaryClipListener(this);

    /**
     * The hooker is used only by the call that creates the instance; later calls get the same
     * object whatever they pass.
     */
    public static DefaultClipBusiness getInstance(DefaultClipboardStub hooker) {
        synchronized (DefaultClipBusiness.class) {
            if (instance == null) {
                instance = new DefaultClipBusiness(hooker);
            }
        }
        return instance;
    }

    public static DefaultClipBusiness instance;

    /**
     * Field initialisers run before the constructor body, so initialize can already read the mode
     * bits.
     */
    public ClipboardConfig config = (ClipboardConfig) ConfigManager.getConfig("clipboard");

    public DefaultClipBusiness(DefaultClipboardStub hooker) {
        this.hooker = hooker;
        initialize();
    }

    @Override
    public void initBusiness() {
        // Skipped when constructed with a null hooker.
        if (hooker != null) {
            hooker.addHook(new MethodHookHandler(this));
        }
    }

    /**
     * Returns true only when the first item carries an intent with the interception flag, as in
     * clips made by interceptClipData; any null or empty step gives false.
     */
    private boolean isInterceptedClipData(ClipData clipData) {
        if (clipData == null) {
            Logger.warn(TAG, "isInterceptedClipData clipdata is null");
            return false;
        }

        if (clipData.getItemCount() < 1) {
            return false;
        }

        Item item = clipData.getItemAt(0);
        if (item == null) {
            return false;
        }

        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra(INTERCEPT_CLIPDATA_KEY, false);
    }

    private ClipData interceptClipData(ClipData clipData) {
        if (clipData == null) {
            Logger.warn(TAG, "interceptClipData clipdata is null");
            return null;
        }

        // Example: with an allowed length of 5, copied text "abcdefgh" becomes "abcde"; a length
        // of 0 or less keeps the whole text.
        CharSequence sequence = getItemText(clipData);
        synchronized (this) {
            if (config.getAllowCopyCharLength() > 0 && sequence != null && sequence.length() > config.getAllowCopyCharLength()) {
                sequence = sequence.subSequence(0, config.getAllowCopyCharLength());
            }
        }

        Intent tempIntent = new Intent();
        tempIntent.putExtra(INTERCEPT_CLIPDATA_KEY, true);

        // Only the text is kept; any URI or original intent of the item is dropped and replaced by
        // the flagged intent.
        Item item = new Item(sequence, tempIntent, null);
        return new ClipData("text", new String[] { "text/plain" }, item);
    }

    private void updatePrimaryClip() {
        // With mode bit 2 set, the real system clip is mirrored; otherwise a fixed blocked-text
        // clip replaces it.
        if ((config.getMode() & 2) != 0) {
            mPrimaryClip = readSystemClip();
        } else {
            Item item = new Item(ReportKeys.ClipboardConstants.blockedClipboardText, null, null);
            mPrimaryClip = new ClipData("text", new String[] { "text/plain" }, item);
        }
    }

    private ClipData readSystemClip() {
        try {
            // Uses the C, B and A forms in the order detectClipboardApi checks them; a throwing
            // call is logged and yields null.
            if (useClipboardC) {
                return IClipboard.IClipboardC.getPrimaryClip.call(clipboardService, packageName, userId);
            } else if (supportsGetPrimaryClipB) {
                return IClipboard.IClipboardB.getPrimaryClip.call(clipboardService);
            } else {
                return IClipboard.IClipboardA.getPrimaryClip.call(clipboardService, packageName);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Get SystemClipboard Data Failed", e);
        }
        return null;
    }

    private void startSystemMonitor() {
        try {
            if (useClipboardC) {
                IClipboard.IClipboardC.addPrimaryClipChangedListener.call(clipboardService, listenerStub, packageName, userId);
            } else if (supportsHasPrimaryClipB) {
                IClipboard.IClipboardB.addPrimaryClipChangedListener.call(clipboardService, listenerStub);
            } else {
                IClipboard.IClipboardA.addPrimaryClipChangedListener.call(clipboardService, listenerStub, packageName);
            }
        } catch (Exception e) {
            Logger.error(TAG, "startSystemClipboardMonitor failed ", e);
        }
    }


    /**
     * initReceiver is registered on this package's own reply action before the request goes out,
     * so a reply cannot arrive with no receiver. Example: package com.example.app listens on
     * "com.example.app.action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA". The ordered send lets the
     * first receiver that has finished init answer and abort delivery.
     */
    private void requestSecureData() {
        String action = context.getPackageName() + ACTION_RESPOND_SECURE_CLIPBOARD_DATA;
        IntentFilter receiverFilter = new IntentFilter(action);
        context.registerReceiver(initReceiver, receiverFilter, PERMISSION_SECURE_CLIPBOARD, null);

        // Cleared so ClipInitReceiver accepts the coming reply.
        mInitDone = false;
        Intent intent = new Intent(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
        intent.putExtra(EXTRA_RESPOND_ACTION, action);
        context.sendOrderedBroadcast(intent, PERMISSION_SECURE_CLIPBOARD);
    }

    private void initialize() {
        context = SandboxManager.getContext();
        packageName = context.getPackageName();
        clipboardService = SandboxManager.getBaseClipBoardManager();
        // Android user id derived from the app uid
        userId = context.getApplicationInfo().uid / 100000;

        // Must run before readSystemClip, which branches on the flags it sets.
        detectClipboardApi();
        clipDataSlots[0] = readSystemClip();
        // Starts as not latest until a reply says otherwise.
        mLatest = 0;

        // With mode bit 2 clear, mPrimaryClip stays null until a reply or a hooked setPrimaryClip
        // sets it.
        if ((config.getMode() & 2) != 0) {
            mPrimaryClip = clipDataSlots[0];
        }

        requestSecureData();

        Random random = new Random(System.currentTimeMillis());
        // Answer other apps' requests for the secure clipboard data.
        IntentFilter requestFilter = new IntentFilter(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
        // Random priority from 0 to 999, seeded by the current time; among several apps the
        // highest-priority receiver that has finished init answers and aborts the rest.
        requestFilter.setPriority(random.nextInt(1000));
        context.registerReceiver(requestReceiver, requestFilter, PERMISSION_SECURE_CLIPBOARD, null);

        // Receive the change
        IntentFilter changedFilter = new IntentFilter(ACTION_SECURE_CLIPBOARD_CHANGED);
        context.registerReceiver(changedReceiver, changedFilter, PERMISSION_SECURE_CLIPBOARD, null);

        // Start system clip monitor.
        startSystemMonitor();
    }

    /**
     * Probes the mirrors in order. Once the C form exists the B flags stay false. A probe that
     * throws leaves its flag false, so the A form is the fallback.
     */
    private void detectClipboardApi() {
        try {
            useClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
            if (useClipboardC) {
                return;
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            supportsGetPrimaryClipB = IClipboard.IClipboardB.getPrimaryClip.isExist();
        } catch (Exception e) {
            // ignore
        }
        try {
            supportsHasPrimaryClipB = IClipboard.IClipboardB.hasPrimaryClip.isExist();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Mode bit 1 set returns the clip unchanged. Otherwise a positive allowed length gives a
     * truncated, flagged copy, and anything else gives null. Example: mode 0 and length 10 give a
     * copy of at most 10 characters; mode 0 and length 0 give null.
     */
    public ClipData filterClipData(ClipData clip) {
        if ((config.getMode() & 1) == 0) {
            if (config.getAllowCopyCharLength() > 0) {
                return interceptClipData(clip);
            }
            return null;
        }
        return clip;
    }

    private ClipDescription getPrimaryClipDescription(String callingPkg) {
        if (mPrimaryClip != null) {
            return mPrimaryClip.getDescription();
        }
        return null;
    }

    /**
     * Stores the app's clip locally and notifies listeners first, whatever the mode. With mode bit
     * 1 set the full clip goes to the real clipboard. With it clear, a truncated flagged copy is
     * written only when the allowed length is positive, and otherwise nothing is written.
     */
    public void applyPrimaryClip(ClipData clip, String callingPkg) {
        Logger.debug(TAG, "setPrimaryClip");

        mPrimaryClip = clip;
        notifyListeners();

        if ((config.getMode() & 1) == 0) {
            // Takes the same monitor that interceptClipData locks inside, which is allowed because
            // Java monitors are reentrant.
            synchronized (this) {
                if (config.getAllowCopyCharLength() > 0) {
                    ClipData intercepted = interceptClipData(clip);

                    try {
                        if (useClipboardC) {
                            // Write failures are only logged; the local mPrimaryClip set above is
                            // kept.
                            IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, intercepted, callingPkg, userId);
                        } else if (supportsHasPrimaryClipB) {
                            IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, intercepted);
                        } else {
                            IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, intercepted, callingPkg);
                        }
                    } catch (Exception ex) {
                        Logger.error(TAG, "setPrimaryClip Failed", ex);
                    }
                }
            }

        } else {
            try {
                if (useClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, clip, callingPkg, userId);
                } else if (supportsHasPrimaryClipB) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, clip);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, clip, callingPkg);
                }
            } catch (Exception ex) {
                Logger.error(TAG, "setPrimaryClip Failed", ex);
            }
        }

        // With mode bit 4 set, other permission holders are told of the change and get the full
        // clip, not the truncated copy.
        if ((config.getMode() & 4) != 0) {
            Intent intent = new Intent(ACTION_SECURE_CLIPBOARD_CHANGED);
            putClipDataIntoIntent(intent, clip);
            putPackageNameIntoIntent(intent, context.getPackageName());
            context.sendBroadcast(intent, PERMISSION_SECURE_CLIPBOARD);
        }
    }

    /**
     * Returns the local clip, not a fresh system read; callingPkg is unused.
     */
    public ClipData getPrimaryClip(String callingPkg) {
        Logger.debug(TAG, "getPrimaryClip");
        return mPrimaryClip;
    }

    public boolean hasPrimaryClip(String callingPkg) {
    	Logger.debug(TAG, "hasPrimaryClip");
        return mPrimaryClip != null && mPrimaryClip.getItemCount() > 0;
    }

    private void addClipListener(IOnPrimaryClipChangedListener listener, String callingPkg) {
        Logger.debug(TAG, "addPrimaryClipChangedListener");
        synchronized (clipChangedListeners) {
            clipChangedListeners.add(listener);
        }
    }

    private void removeClipListener(IOnPrimaryClipChangedListener listener) {
        Logger.debug(TAG, "removePrimaryClipChangedListener");
        synchronized (clipChangedListeners) {
            clipChangedListeners.remove(listener);
        }
    }

    private boolean hasClipboardText(String callingPkg) {
    	Logger.debug(TAG, "hasClipboardText");
        return mPrimaryClip != null && mPrimaryClip.getItemCount() > 0
                && !TextUtils.isEmpty(mPrimaryClip.getItemAt(0).getText());
    }

    /**
     * Copies under the lock and calls outside it, so listeners added or removed during dispatch
     * don't disturb the loop. A RemoteException from one listener is logged and the rest still
     * run.
     */
    private void notifyListeners() {
        Object[] reports;
        synchronized (clipChangedListeners) {
            if (clipChangedListeners.size() <= 0) {
                return;
            }
            reports = clipChangedListeners.toArray();
        }

        for (int i = 0; i < reports.length; ++i) {
            try {
                ((IOnPrimaryClipChangedListener) reports[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                Logger.error(TAG, "", e);
            }
        }
    }

    /**
     * Expects a non-null clip; the callers reach it only after checking for null.
     */
    private ClipData.Item getFirstItem(ClipData clip) {
        if (clip.getItemCount() > 0) {
            return clip.getItemAt(0);
        }
        return null;
    }

    private CharSequence getItemText(ClipData clipData) {
        Item item = getFirstItem(clipData);
        if (item != null) {
            return item.getText();
        }
        return null;
    }

    /**
     * Package arguments follow the hooked signatures: setPrimaryClip and
     * addPrimaryClipChangedListener take it second, and the getters take it first. When absent,
     * this app's packageName is used. The first and fifth branches read args.length directly, so
     * they expect a non-null args array.
     */
    private Object defaultInvoke(Object object, Method method, Object... args) throws Throwable {
        final String methodName = method.getName();
        final String callingPkg = packageName;
        Logger.info(TAG, "defaultInvoke called " + methodName);

        if (methodName.equals("setPrimaryClip")) {
            String pkgName = args.length >= 2 ? (String) args[1] : callingPkg;
            applyPrimaryClip((ClipData) args[0], pkgName);
            return null;

        } else if (methodName.equals("getPrimaryClip")) {
            String pkgName = args != null && args.length >= 1 ? (String) args[0] : callingPkg;
            return getPrimaryClip(pkgName);

        } else if (methodName.equals("getPrimaryClipDescription")) {
            String pkgName = args != null && args.length >= 1 ? (String) args[0] : callingPkg;
            return getPrimaryClipDescription(pkgName);

        } else if (methodName.equals("hasPrimaryClip")) {
            String pkgName = args != null && args.length >= 1 ? (String) args[0] : callingPkg;
            return hasPrimaryClip(pkgName);

        } else if (methodName.equals("addPrimaryClipChangedListener")) {
            String pkgName = args.length >= 2 ? (String) args[1] : callingPkg;
            addClipListener((IOnPrimaryClipChangedListener) args[0], pkgName);
            return null;

        } else if (methodName.equals("removePrimaryClipChangedListener")) {
            // With no return here, the call also falls through to method.invoke on the real
            // service after the local removal.
            removeClipListener((IOnPrimaryClipChangedListener) args[0]);

        } else if (methodName.equals("hasClipboardText")) {
            String pkg = args != null && args.length >= 1 ? (String) args[0] : callingPkg;
            return hasClipboardText(pkg);

        } else if (methodName.equals("UpdateClipboardDB")) {
            // deny
            return null;

        } else if (methodName.equals("addData")) {
            // addData, like UpdateClipboardDB, returns null without reaching the real service.
            return null;

        } else if (methodName.equals("getData")) {
            // getData always reports an empty list.
            return Collections.EMPTY_LIST;
        }
        // Any method not named above is forwarded unchanged to the real object.
        return method.invoke(object, args);
    }

    // Accessors used by the receivers, handler and listeners of this business.

    public static boolean isInitDone(DefaultClipBusiness business) {
        return business.mInitDone;
    }

    public static boolean setInitDone(DefaultClipBusiness business, boolean initDone) {
        business.mInitDone = initDone;
        return initDone;
    }

    public static int getLatest(DefaultClipBusiness business) {
        return business.mLatest;
    }

    public static int setLatest(DefaultClipBusiness business, int latest) {
        business.mLatest = latest;
        return latest;
    }

    public static String getSecureAppPackage(DefaultClipBusiness business) {
        return business.mSecureAppPackage;
    }

    public static String setSecureAppPackage(DefaultClipBusiness business, String secureAppPackage) {
        business.mSecureAppPackage = secureAppPackage;
        return secureAppPackage;
    }

    public static ClipData[] getClipDataSlots(DefaultClipBusiness business) {
        return business.clipDataSlots;
    }

    public static ClipData setPrimaryClip(DefaultClipBusiness business, ClipData clip) {
        business.mPrimaryClip = clip;
        return clip;
    }

    public static ClipboardConfig getConfig(DefaultClipBusiness business) {
        return business.config;
    }

    public static Context getContext(DefaultClipBusiness business) {
        return business.context;
    }

    public static Handler getHandler(DefaultClipBusiness business) {
        return business.handler;
    }

    public static void refreshPrimaryClip(DefaultClipBusiness business) {
        business.updatePrimaryClip();
    }

    public static void dispatchClipChanged(DefaultClipBusiness business) {
        business.notifyListeners();
    }

    public static ClipData loadSystemClip(DefaultClipBusiness business) {
        return business.readSystemClip();
    }

    public static boolean checkInterceptedClipData(DefaultClipBusiness business, ClipData clipData) {
        return business.isInterceptedClipData(clipData);
    }

    public static Object invokeDefault(DefaultClipBusiness business, Object object, Method method, Object[] args)
            throws Throwable {
        return business.defaultInvoke(object, method, args);
    }

    /**
     * Rethrows any Throwable through RefClass.sneaky, for callers whose signatures cannot declare
     * Throwable.
     */
    public static Object invokeDefaultProxy(DefaultClipBusiness business, Object object, Method method, Object[] args) {
        try {
            return business.defaultInvoke(object, method, args);
        } catch (Throwable t) {
            throw RefClass.<RuntimeException>sneaky(t);
        }
    }

    public static Intent attachClipData(Intent intent, ClipData clipData) {
        return putClipDataIntoIntent(intent, clipData);
    }

    public static Intent attachPackageName(Intent intent, String packageName) {
        return putPackageNameIntoIntent(intent, packageName);
    }

    public static ClipData getClipDataFromIntent(Intent intent) {
        return readClipDataFromIntent(intent);
    }

    public static String getPackageNameFromIntent(Intent intent) {
        return readPackageNameFromIntent(intent);
    }

    @SuppressLint("NewApi")
    public static ClipData readClipDataFromIntent(Intent intent) {
        // Uses the intent's ClipData field where SdkVersionUtils reports support, else the
        // EXTRA_CLIPDATA extra. putClipDataIntoIntent makes the same choice, so sender and reader
        // agree when both get the same result.
        if (SdkVersionUtils.supportsIntentClipData()) {
            return intent.getClipData();
        }
        return intent.getParcelableExtra(EXTRA_CLIPDATA);
    }

    @SuppressLint("NewApi")
    public static Intent putClipDataIntoIntent(Intent intent, ClipData clipData) {
        if (SdkVersionUtils.supportsIntentClipData()) {
            intent.setClipData(clipData);
        } else {
            intent.putExtra(EXTRA_CLIPDATA, clipData);
        }
        return intent;
    }

    public static String readPackageNameFromIntent(Intent intent) {
        // A null intent gives null instead of throwing, and putPackageNameIntoIntent below handles
        // it the same way.
        if (intent == null) {
            Logger.warn(TAG, "getPackageNameFromIntent failed, reason: intent is null");
            return null;
        }
        return intent.getStringExtra(EXTRA_PACKAGENAME);
    }

    public static Intent putPackageNameIntoIntent(Intent intent, String packageName) {
        if (intent == null) {
            Logger.warn(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
            return null;
        }
        return intent.putExtra(EXTRA_PACKAGENAME, packageName);
    }
}
