/*
 * Keeps an app-local secure clipboard in front of the system clipboard service: hooked clipboard
 * calls reach defaultInvoke, which serves reads, writes and listener registration from secureClip
 * and decides how much of a copy reaches the system clipboard. Construction through getInstance
 * runs init, which picks the clipboard binder signature present on this platform, snapshots the
 * system clip, asks peers for their secure clip with an ordered broadcast, registers request and
 * change receivers, and listens on the system clipboard. Config mode bits steer every path: 1 lets
 * copies reach the system clipboard, 2 lets system content be read in, 4 broadcasts local copies
 * to peers, and 8 makes secureClip count in has-clip queries. Clips this class writes to the
 * system clipboard carry intent extras, so later reads can tell them from foreign content. Static
 * accessors give the receiver, handler and hook classes access to the shared fields.
 */
package com.garsadex.sandbox.business.clipboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.ReportKeys;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.hook.clipboard.DefaultClipboardStub;
import com.garsadex.sdk.utils.SdkVersionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SecureClipboardBusiness extends BaseBusiness {

    // Slot 0 holds the system clipboard data, slot 1 the secure clipboard data
    public ClipData[] clipSlots = new ClipData[]{null, null};
    /**
     * Index of the slot written most recently; this class only sets it to 0, and other classes
     * change it through setClipSlotIndex.
     */
    public int clipSlotIndex = 0;
    /**
     * The clip the app actually sees through getPrimaryClip, the description call and the has-clip
     * queries; it is replaced by every app write and whenever a new system clip is adopted.
     */
    public ClipData secureClip = null;
    public Context context;
    public String packageName;
    public IInterface clipboardService;
    public int userId;
    /**
     * Which reflected clipboard signature exists; detectClipboardApis stops at the first of D or C
     * found, so those two are never both true, while B is split into a getter flag and a flag used
     * for all other calls.
     */
    public boolean isClipboardD;
    public boolean isClipboardC;
    public boolean isClipboardB;
    public boolean hasPrimaryClipB;
    private static final String TAG = "DefaultClipBusinessV29";
    public DefaultClipboardStub hooker;
    public static SecureClipboardBusiness instance = null;
    public ClipboardConfig config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
    /**
     * App listeners registered through the hooked addPrimaryClipChangedListener, guarded by the
     * list's own monitor.
     */
    public final List<IOnPrimaryClipChangedListener> listeners = new ArrayList<>();
    public String requestPackageName;
    /**
     * Cleared before each peer request and otherwise read and written only through the static
     * accessors.
     */
    public boolean pendingRespond = false;
    /**
     * respondReceiver is registered in requestSecureClipData for this package's respond action,
     * requestReceiver in init for the shared request action, and changedReceiver in init for
     * change notices.
     */
    public final BroadcastReceiver respondReceiver = new SecureClipInitReceiver(this);

    public final BroadcastReceiver requestReceiver = new SecureClipRespondReceiver(this);

    public final BroadcastReceiver changedReceiver = new SecureClipChangedReceiver(this);

    private static final String ACTION_SECURE_CLIPBOARD_CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    private static final String ACTION_REQUEST_SECURE_CLIPBOARD_DATA = "com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA";

    public final Handler handler = new ClipMessageHandler(this);

    public final IOnPrimaryClipChangedListener.Stub listenerStub = new SecurePrimaryClipListener(this);

    /**
     * Order matters here: detectClipboardApis must run before fetchSystemClip and
     * startSystemClipboardMonitor because both branch on the flags it sets. The user id is the uid
     * divided by 100000, so uid 1010123 gives user 10 and uid 10123 gives user 0.
     */
    private void init() {
        context = SandboxManager.getContext();
        packageName = context.getPackageName();
        clipboardService = SandboxManager.getBaseClipBoardManager();
        // Android user id derived from the application uid
        userId = context.getApplicationInfo().uid / 100000;

        detectClipboardApis();

        clipSlots[0] = fetchSystemClip();
        clipSlotIndex = 0;

        // With mode bit 2 the app starts out seeing the current system clip; without it secureClip
        // stays null until something sets it.
        if ((config.getMode() & 2) != 0) {
            secureClip = clipSlots[0];
        }

        requestSecureClipData();

        // Seeded from the clock, so each process registers its request receiver at a priority
        // between 0 and 999 and the order in which peers see an ordered request differs between
        // processes.
        Random random = new Random(System.currentTimeMillis());
        {
            IntentFilter filter = new IntentFilter(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
            filter.setPriority(random.nextInt(1000));
            context.registerReceiver(requestReceiver, filter, DefaultClipBusiness.PERMISSION_SECURE_CLIPBOARD, null);
        }

        context.registerReceiver(changedReceiver,
                new IntentFilter(ACTION_SECURE_CLIPBOARD_CHANGED), DefaultClipBusiness.PERMISSION_SECURE_CLIPBOARD, null);

        startSystemClipboardMonitor();
    }


    /**
     * On Android R and later a null secureClip is first filled from the system clip, so the
     * description can come from system content even when mode bit 2 is off; null is returned when
     * no clip is available.
     */
    private ClipDescription getPrimaryClipDescription() {
        if (secureClip == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            secureClip = fetchSystemClip();
        }
        if (secureClip != null) {
            ClipDescription clipDescription = secureClip.getDescription();
            Logger.info(TAG, "getPrimaryClipDescription " + clipDescription);
            return clipDescription;
        }
        return null;
    }

    /**
     * Probes the reflected variants in the order D, C, B; an exception from a probe is swallowed
     * and leaves that flag false. Only when neither D nor C exists do both B probes run, and if
     * every probe fails the A variant is used by all callers.
     */
    private void detectClipboardApis() {
        try {
            isClipboardD = IClipboard.IClipboardD.hasPrimaryClip.isExist();
            if (isClipboardD) {
                return;
            }
        } catch (Exception e) {
        }
        try {
            isClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
            if (isClipboardC) {
                return;
            }
        } catch (Exception e) {
        }
        try {
            isClipboardB = IClipboard.IClipboardB.getPrimaryClip.isExist();
        } catch (Exception e) {
        }

        try {
            hasPrimaryClipB = IClipboard.IClipboardB.hasPrimaryClip.isExist();
        } catch (Exception e) {
        }

    }

    /**
     * Reads the system clip with the signature chosen by detectClipboardApis, falling back to the
     * A variant that takes only the package; any failure is logged and gives null.
     */
    private ClipData fetchSystemClip() {
        try {
            if (isClipboardD) {
                return IClipboard.IClipboardD.getPrimaryClip.call(clipboardService, packageName, null, userId, 0);
            } else if (isClipboardC) {
                return IClipboard.IClipboardC.getPrimaryClip.call(clipboardService, packageName, userId);
            } else if (isClipboardB) {
                return IClipboard.IClipboardB.getPrimaryClip.call(clipboardService);
            } else {
                return IClipboard.IClipboardA.getPrimaryClip.call(clipboardService, packageName);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Get SystemClipboard Data Failed", e);
        }
        return null;
    }

    /**
     * The respond action embeds this package name, so replies are addressed to this process's
     * respondReceiver. The request names that action in extra_respond_action and is sent as an
     * ordered broadcast that requires the secure clipboard permission.
     */
    private void requestSecureClipData() {
        String respondAction = context.getPackageName() + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
        {
            IntentFilter filter = new IntentFilter(respondAction);
            context.registerReceiver(respondReceiver, filter, DefaultClipBusiness.PERMISSION_SECURE_CLIPBOARD, null);
        }

        pendingRespond = false;
        Intent intent = new Intent(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
        intent.putExtra("extra_respond_action", respondAction);
        context.sendOrderedBroadcast(intent, DefaultClipBusiness.PERMISSION_SECURE_CLIPBOARD);
    }


    /**
     * Copies the listeners under the lock and calls them outside it, so a listener that adds or
     * removes itself during dispatch does not alter the array being walked. A RemoteException from
     * one listener is logged and the rest are still called.
     */
    private void notifyListeners() {
        Object[] objects;
        synchronized (listeners) {
            int size = listeners.size();
            if (size <= 0) {
                return;
            }
            objects = listeners.toArray();
        }
        for (int i = 0; i < objects.length; i++) {
            try {
                ((IOnPrimaryClipChangedListener) objects[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                Logger.error(TAG, "", e);
            }
        }
    }


    /**
     * Registers listenerStub with the system clipboard using the same variant order as the
     * setters; a failure is only logged and the registration is not retried.
     */
    private void startSystemClipboardMonitor() {
        try {
            if (isClipboardD) {
                IClipboard.IClipboardD.addPrimaryClipChangedListener.call(clipboardService, listenerStub, packageName, null, userId, 0);
            } else if (isClipboardC) {
                IClipboard.IClipboardC.addPrimaryClipChangedListener.call(clipboardService, listenerStub, packageName, userId);
            } else if (hasPrimaryClipB) {
                IClipboard.IClipboardB.addPrimaryClipChangedListener.call(clipboardService, listenerStub);
            } else {
                IClipboard.IClipboardA.addPrimaryClipChangedListener.call(clipboardService, listenerStub, packageName);
            }
        } catch (Exception e) {
            Logger.error(TAG, "startSystemClipboardMonitor failed ", e);
        }
    }


    /**
     * With mode bit 2 the secure clip is reloaded from the system; otherwise it becomes a one-item
     * plain-text clip holding the blocked-clipboard text, so the app sees a placeholder instead.
     */
    private void initSecureClip() {
        if ((config.getMode() & 2) != 0) {
            secureClip = fetchSystemClip();
        } else {
            ClipData.Item item = new ClipData.Item(ReportKeys.ClipboardConstants.blockedClipboardText, null, null);
            secureClip = new ClipData("text", new String[]{"text/plain"}, item);
        }
    }


    /**
     * Rebuilds the clip as one plain-text item holding only the first item's text, tagged
     * key_secure_latest so that isMarkedSysClipData later recognises it as this class's own write.
     * Further items and any URI or intent on the first item are dropped.
     */
    private ClipData interceptClipData(ClipData clipData) {
        if (clipData == null) {
            Logger.warn(TAG, "interceptClipData clipdata is null");
            return null;
        }
        CharSequence text = getClipText(clipData);
        Intent intent = new Intent();
        intent.putExtra("key_secure_latest", true);
        ClipData.Item item = new ClipData.Item(text, intent, null);
        return new ClipData("text", new String[]{"text/plain"}, item);
    }

    /**
     * The hash switch only narrows the candidates; equals decides, so exactly getPrimaryClip and
     * getUserPrimaryClip return true.
     */
    private boolean isGetPrimaryClipMethod(String method) {
        boolean result;
        switch (method.hashCode()) {
            case -1508336836:
                result = method.equals("getPrimaryClip");
                break;
            case 583279985:
                result = method.equals("getUserPrimaryClip");
                break;
            default:
                result = false;
                break;
        }
        Logger.info(TAG, "methodIsGetPrimaryClip  methodName:" + method + "  result:" + result);
        return result;
    }

    /**
     * Dispatches hooked clipboard calls by method name. setPrimaryClip and
     * addPrimaryClipChangedListener take the package at index 1 and the query methods at index 0,
     * and only setPrimaryClip and the two has-queries pass it on. Three extra method names get
     * fixed empty answers. Any other name, and removePrimaryClipChangedListener after the local
     * removal, reaches method.invoke on proxy, and whatever it throws is rethrown unchanged.
     */
    private Object defaultInvoke(Object proxy, Method method, Object... args) {
        String name = method.getName();
        String currentPkg = this.packageName;
        Logger.info(TAG, "defaultInvoke called  " + name);
        if (name.equals("setPrimaryClip")) {
            String pkg = currentPkg;
            if (args.length >= 2) {
                pkg = (String) args[1];
            }
            setPrimaryClip((ClipData) args[0], pkg);
            return null;
        }
        if (isGetPrimaryClipMethod(name)) {
            String pkg = currentPkg;
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            }
            return getPrimaryClip();
        }
        if (name.equals("getPrimaryClipDescription")) {
            String pkg = currentPkg;
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            }
            return getPrimaryClipDescription();
        }
        if (name.equals("hasPrimaryClip")) {
            String pkg = currentPkg;
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            }
            return hasPrimaryClip(pkg);
        }
        if (name.equals("addPrimaryClipChangedListener")) {
            String pkg = currentPkg;
            if (args.length >= 2) {
                pkg = (String) args[1];
            }
            addListener((IOnPrimaryClipChangedListener) args[0]);
            return null;
        }
        if (name.equals("removePrimaryClipChangedListener")) {
            removeListener((IOnPrimaryClipChangedListener) args[0]);
        } else if (name.equals("hasClipboardText")) {
            String pkg = currentPkg;
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            }
            return hasClipboardText(pkg);
        } else {
            if (name.equals("UpdateClipboardDB")) {
                return null;
            }
            if (name.equals("addData")) {
                return null;
            }
            if (name.equals("getData")) {
                return Collections.EMPTY_LIST;
            }
        }
        try {
            return method.invoke(proxy, args);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void removeListener(IOnPrimaryClipChangedListener listener) {
        Logger.debug(TAG, "removePrimaryClipChangedListener");
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per change, and List.remove
     * drops only one occurrence per call.
     */
    private void addListener(IOnPrimaryClipChangedListener listener) {
        Logger.debug(TAG, "addPrimaryClipChangedListener");
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Adopts a system clip as the new secure clip unless it is null or carries
     * is_interceptedClipData. That keeps the truncated copy this class wrote under a length limit
     * from replacing the app's full secure clip.
     */
    private void updateClipData(ClipData data) {
        if (data == null) {
            Logger.info(TAG, "handleMessage clipData is null: ");
        } else if (isInterceptedClipData(data)) {
            Logger.info(TAG, "handleMessage isInterceptedClipData:true " + data);
        } else {
            clipSlots[0] = data;
            clipSlotIndex = 0;
            secureClip = clipSlots[0];
            Logger.info(TAG, "updateClipData success " + data);
        }
    }

    private ClipData.Item getFirstItem(ClipData clipData) {
        ClipData.Item item = null;
        if (clipData.getItemCount() > 0) {
            item = clipData.getItemAt(0);
        }
        return item;
    }

    private CharSequence getClipText(ClipData clipData) {
        CharSequence text = null;
        ClipData.Item firstItem = getFirstItem(clipData);
        if (firstItem != null) {
            text = firstItem.getText();
        }
        return text;
    }

    /**
     * Slot 1 being empty gives false, so until a peer's secure clip arrives every system clip
     * counts as foreign and getPrimaryClip adopts it. Otherwise a clip is marked when its first
     * item's intent has either tag, and a null clip also counts as marked, which keeps the current
     * secure clip.
     */
    private boolean isMarkedSysClipData(ClipData clipData) {
        boolean hasLatestTag;
        boolean marked = false;
        if (clipSlots[1] == null) {
            return false;
        }
        if (clipData != null && clipData.getItemCount() >= 0 && clipData.getItemAt(0) != null) {
            Intent intent = clipData.getItemAt(0).getIntent();
            if (intent == null) {
                return false;
            }
            boolean hasInterceptTag = intent.getBooleanExtra("is_interceptedClipData", false);
            hasLatestTag = intent.getBooleanExtra("key_secure_latest", false);
            if (hasInterceptTag || hasLatestTag) {
                marked = true;
            }
            return marked;
        }
        Logger.warn(TAG, "isMarkedSysClipData clipdata is null");
        return true;
    }

    /**
     * Checks only the length-limit tag; clips tagged key_secure_latest are not treated as
     * intercepted here.
     */
    private boolean isInterceptedClipData(ClipData clipData) {
        if (clipData == null) {
            Logger.warn(TAG, "isInterceptedClipData clipdata is null");
            return false;
        } else if (clipData.getItemCount() < 1) {
            return false;
        } else {
            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                return false;
            }
            Intent intent = item.getIntent();
            if (intent == null) {
                return false;
            }
            return intent.getBooleanExtra("is_interceptedClipData", false);
        }
    }

    /**
     * Truncates the first item's text to the allowed length and tags it is_interceptedClipData.
     * For example, a limit of 5 turns "clipboard" into "clipb", while a limit of 0 or less leaves
     * the text whole.
     */
    private ClipData interceptClipDataWithLimit(ClipData clipData) {
        if (clipData == null) {
            Logger.warn(TAG, "interceptClipData clipdata is null");
            return null;
        }
        CharSequence text = getClipText(clipData);
        synchronized (this) {
            if (config.getAllowCopyCharLength() > 0 && text != null && text.length() > config.getAllowCopyCharLength()) {
                text = text.subSequence(0, config.getAllowCopyCharLength());
            }
        }
        Intent intent = new Intent();
        intent.putExtra("is_interceptedClipData", true);
        ClipData.Item item = new ClipData.Item(text, intent, null);
        return new ClipData("text", new String[]{"text/plain"}, item);
    }

    /**
     * Mode bit 2 asks the system clipboard with the caller's package, and mode bit 8 ORs in
     * whether secureClip has any item. With neither bit set the answer is false.
     */
    private boolean hasClipboardText(String pkg) {
        Logger.info(TAG, "hasClipboardText");
        boolean result = false;
        if ((config.getMode() & 2) != 0) {
            result = (isClipboardD ? IClipboard.IClipboardD.hasClipboardText.call(clipboardService, pkg, null, userId, 0)
                    : isClipboardC ? IClipboard.IClipboardC.hasClipboardText.call(clipboardService, pkg, userId)
                    : hasPrimaryClipB ? IClipboard.IClipboardB.hasClipboardText.call(clipboardService)
                    : IClipboard.IClipboardA.hasClipboardText.call(clipboardService, pkg)).booleanValue();
            Logger.info(TAG, "hasClipboardText SYSTEM_CLIPBOARD:" + result);
        }
        if ((config.getMode() & 8) != 0) {
            boolean hasSecure = secureClip != null && secureClip.getItemCount() > 0;
            Logger.info(TAG, "hasClipboardText SECURE_CLIPBOARD:" + hasSecure);
            result = result || hasSecure;
        }
        return result;
    }

    /**
     * Same combination as hasClipboardText, but it asks the system through hasPrimaryClip.
     */
    public boolean hasPrimaryClip(String pkg) {
        Logger.info(TAG, "hasPrimaryClip");
        boolean result = false;
        if ((config.getMode() & 2) != 0) {
            result = (isClipboardD ? IClipboard.IClipboardD.hasPrimaryClip.call(clipboardService, pkg, null, userId, 0)
                    : isClipboardC ? IClipboard.IClipboardC.hasPrimaryClip.call(clipboardService, pkg, userId)
                    : hasPrimaryClipB ? IClipboard.IClipboardB.hasPrimaryClip.call(clipboardService)
                    : IClipboard.IClipboardA.hasPrimaryClip.call(clipboardService, pkg)).booleanValue();
            Logger.info(TAG, "hasPrimaryClip SYSTEM_CLIPBOARD:" + result);
        }
        if ((config.getMode() & 8) != 0) {
            boolean hasSecure = secureClip != null && secureClip.getItemCount() > 0;
            Logger.info(TAG, "hasPrimaryClip SECURE_CLIPBOARD:" + hasSecure);
            result = result || hasSecure;
        }
        return result;
    }

    /**
     * The app's clip always becomes secureClip, and listeners are notified before the system
     * clipboard is touched. Then exactly one branch runs: mode bit 1 writes a key_secure_latest
     * text copy; otherwise a positive length limit writes a truncated,
     * is_interceptedClipData-tagged copy; otherwise the current system clip is rewritten in tagged
     * form, so the app's content does not reach the system clipboard.
     */
    public void setPrimaryClip(ClipData clipData, String pkg) {
        Logger.debug(TAG, "setPrimaryClip");
        secureClip = clipData;
        notifyListeners();
        if ((config.getMode() & 1) != 0) {
            Logger.info(TAG, "setPrimaryClip FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD:");
            ClipData data = interceptClipData(clipData);
            try {
                if (isClipboardD) {
                    IClipboard.IClipboardD.setPrimaryClip.call(clipboardService, data, pkg, null, userId, 0);
                } else if (isClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, data, pkg, userId);
                } else if (hasPrimaryClipB) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, data);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, data, pkg);
                }
            } catch (Exception e) {
                Logger.error(TAG, "setPrimaryClip Failed", e);
            }
        } else if (config.getAllowCopyCharLength() > 0) {
            Logger.info(TAG, "setPrimaryClip mPermittedCopyLen:" + config.getAllowCopyCharLength());
            ClipData data = interceptClipDataWithLimit(clipData);
            try {
                if (isClipboardD) {
                    IClipboard.IClipboardD.setPrimaryClip.call(clipboardService, data, pkg, null, userId, 0);
                } else if (isClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, data, pkg, userId);
                } else if (hasPrimaryClipB) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, data);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, data, pkg);
                }
            } catch (Exception e) {
                Logger.error(TAG, "setPrimaryClip Failed", e);
            }
        } else {
            // Re-mark the current system clip so it is recognised as already seen
            ClipData systemClip = fetchSystemClip();
            if (systemClip != null) {
                ClipData data = interceptClipData(systemClip);
                if (isClipboardD) {
                    IClipboard.IClipboardD.setPrimaryClip.call(clipboardService, data, pkg, null, userId, 0);
                } else if (isClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, data, pkg, userId);
                } else if (hasPrimaryClipB) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, data);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, data, pkg);
                }
            }
        }
        // The broadcast carries the unfiltered clip, so peers holding the permission receive the
        // full content whatever bit 1 or the length limit say.
        if ((config.getMode() & 4) != 0) {
            Intent intent = new Intent(ACTION_SECURE_CLIPBOARD_CHANGED);
            putClipDataIntoIntent(intent, clipData);
            putPackageNameIntoIntent(intent, context.getPackageName());
            context.sendBroadcast(intent, DefaultClipBusiness.PERMISSION_SECURE_CLIPBOARD);
            Logger.info(TAG, "setPrimaryClip sendBroadcast:" + clipData);
        }
    }

    /**
     * With mode bit 2 the system clip is read and adopted through updateClipData unless it is
     * marked as this class's own, and the interceptClipData call in the log line only builds the
     * message. secureClip is returned either way, so without bit 2 system changes are not seen
     * here.
     */
    public ClipData getPrimaryClip() {
        Logger.debug(TAG, "getPrimaryClip");
        Logger.debug(TAG, "getPrimaryClip");
        if ((config.getMode() & 2) != 0) {
            ClipData data = fetchSystemClip();
            Logger.info(TAG, "getPrimaryClip data" + data);
            if (isMarkedSysClipData(data)) {
                Logger.info(TAG, "getPrimaryClip SYSTEM_CLIPBOARD system:" + data);
                Logger.info(TAG, "getPrimaryClip SYSTEM_CLIPBOARD secure:" + clipSlots[1]);
            } else {
                updateClipData(data);
                Logger.info(TAG, "getPrimaryClip 2:" + interceptClipData(data));
            }
        }
        return secureClip;
    }

    // Returns the part of the clip that may leave the secure clipboard, or null if none may
    public ClipData filterForSystemClipboard(ClipData data) {
        // For example, mode 0 with a limit of 3 turns "abcdef" into a tagged "abc", mode 0 with a
        // limit of 0 gives null, and mode 1 returns the clip unchanged.
        if ((config.getMode() & 1) == 0) {
            if (config.getAllowCopyCharLength() > 0) {
                return interceptClipDataWithLimit(data);
            }
            data = null;
        }
        return data;
    }

    public static String getPackageNameFromIntent(Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "getPackageNameFromIntent failed, reason: intent is null");
            return null;
        }
        return intent.getStringExtra("extra_packagename");
    }

    public static Intent putPackageNameIntoIntent(Intent intent, String pkg) {
        if (intent == null) {
            Logger.warn(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
            return null;
        }
        intent.putExtra("extra_packagename", pkg);
        return intent;
    }

    /**
     * Uses the Intent's own clip data field where supported and a parcelable extra otherwise;
     * getClipDataFromIntent reads from the same place, so sender and receiver must make the same
     * supportsIntentClipData decision.
     */
    @SuppressLint("NewApi")
    public static Intent putClipDataIntoIntent(Intent intent, ClipData data) {
        if (SdkVersionUtils.supportsIntentClipData()) {
            intent.setClipData(data);
        } else {
            intent.putExtra("extra_clipdata", data);
        }
        return intent;
    }

    @SuppressLint("NewApi")
    public static ClipData getClipDataFromIntent(Intent intent) {
        if (SdkVersionUtils.supportsIntentClipData()) {
            return intent.getClipData();
        }
        return intent.getParcelableExtra("extra_clipdata");
    }

    /**
     * This and the next three methods only delegate to the get and put helpers above.
     */
    public static ClipData clipDataOf(Intent intent) {
        return getClipDataFromIntent(intent);
    }

    public static String packageNameOf(Intent intent) {
        return getPackageNameFromIntent(intent);
    }

    public static Intent withClipData(Intent intent, ClipData data) {
        return putClipDataIntoIntent(intent, data);
    }

    public static Intent withPackageName(Intent intent, String pkg) {
        return putPackageNameIntoIntent(intent, pkg);
    }

    /**
     * These static accessors let the receiver, handler and hook classes read and write the shared
     * fields directly, without any locking.
     */
    public static int setClipSlotIndex(SecureClipboardBusiness business, int index) {
        business.clipSlotIndex = index;
        return index;
    }

    public static int getClipSlotIndex(SecureClipboardBusiness business) {
        return business.clipSlotIndex;
    }

    public static String getRequestPackageName(SecureClipboardBusiness business) {
        return business.requestPackageName;
    }

    public static String setRequestPackageName(SecureClipboardBusiness business, String pkg) {
        business.requestPackageName = pkg;
        return pkg;
    }

    public static ClipboardConfig getConfig(SecureClipboardBusiness business) {
        return business.config;
    }

    public static void resetSecureClip(SecureClipboardBusiness business) {
        business.initSecureClip();
    }

    public static Context getContext(SecureClipboardBusiness business) {
        return business.context;
    }

    public static void notifyClipChanged(SecureClipboardBusiness business) {
        business.notifyListeners();
    }

    public static ClipData readSystemClip(SecureClipboardBusiness business) {
        return business.fetchSystemClip();
    }

    public static Handler getHandler(SecureClipboardBusiness business) {
        return business.handler;
    }

    public static ClipData[] getClipSlots(SecureClipboardBusiness business) {
        return business.clipSlots;
    }

    public static ClipData setSecureClip(SecureClipboardBusiness business, ClipData clipData) {
        business.secureClip = clipData;
        return clipData;
    }

    public static Object invokeProxy(SecureClipboardBusiness business, Object proxy, Method method, Object[] args) {
        return business.defaultInvoke(proxy, method, args);
    }

    public static boolean isPendingRespond(SecureClipboardBusiness business) {
        return business.pendingRespond;
    }

    public static boolean setPendingRespond(SecureClipboardBusiness business, boolean pending) {
        business.pendingRespond = pending;
        return pending;
    }

    /**
     * Lazily creates one instance under the DefaultClipBusiness class lock; the hooker passed to
     * later calls is ignored, and init's registrations therefore run once per process.
     */
    public static SecureClipboardBusiness getInstance(DefaultClipboardStub hooker) {
        synchronized (DefaultClipBusiness.class) {
            if (instance == null) {
                instance = new SecureClipboardBusiness(hooker);
            }
        }
        return instance;
    }

    /**
     * Runs init at once, so each directly constructed instance registers its own receivers and
     * system clipboard listener.
     */
    public SecureClipboardBusiness(DefaultClipboardStub hooker) {
        this.hooker = hooker;
        init();
    }

    /**
     * Does nothing when no hooker was supplied; otherwise it installs a hook bound to this
     * instance.
     */
    @Override
    public void initBusiness() {
        if (this.hooker != null) {
            this.hooker.addHook(new SecureClipboardHook(this));
        }
    }

}
