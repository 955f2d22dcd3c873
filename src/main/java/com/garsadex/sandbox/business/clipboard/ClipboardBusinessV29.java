/*
 * Follows the same setup sequence as ClipboardBusiness, but builds SecureClipboardBusiness and
 * SangsunSecureClipBusiness in place of DefaultClipBusiness and SangsunClipBusiness.
 * MiuiClipBusiness is built the same way in both. The config is read at construction, stubs are
 * installed in initHooks, and businesses are built in initBusinesses. initBusiness must then be
 * called so each created business attaches its handlers. A disabled config leaves every stub and
 * business unset.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.Preconditions;
import com.garsadex.sandbox.common.util.RomUtils;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.hook.clipboard.SamsungClipboardStub;
import com.garsadex.sandbox.hook.clipboard.MiuiClipboardStub;
import com.garsadex.sandbox.hook.clipboard.DefaultClipboardStub;
import com.garsadex.sandbox.log.Logger;

public class ClipboardBusinessV29 extends BaseBusiness {

    private static final String TAG = "ClipboardBusiness";

    public ClipboardConfig config;

    public DefaultClipboardStub defaultHooker;
    public SamsungClipboardStub samsungHooker;
    public MiuiClipboardStub miuiHooker;

    public SecureClipboardBusiness defaultBusiness;
    public SangsunSecureClipBusiness samsungBusiness;
    public MiuiClipBusiness miuiBusiness;

    public static ClipboardBusinessV29 instance;

    /**
     * Creation runs under the class lock, so concurrent first calls build one instance, which
     * every later call returns.
     */
    public static ClipboardBusinessV29 getInstance() {
        synchronized (ClipboardBusinessV29.class) {
            if (instance == null) {
                instance = new ClipboardBusinessV29();
            }
        }
        return instance;
    }

    public ClipboardBusinessV29() {
        // The cast expects a ClipboardConfig under "clipboard"; a null result fails the
        // precondition in initHooks.
        config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
        initHooks();
    }

    private void initHooks() {
        Preconditions.requireNonNull(config);
        // Returning here leaves all hooker and business fields null, which initBusiness tolerates.
        if (!config.isHookEnabled()) {
            Logger.warn(TAG, "hook clip invalid by config");
            return;
        }
        Logger.info(TAG, "hook clip valid by config," + config.toString());

        // Installed on every ROM; a failed install is only logged and the stub is still handed to
        // SecureClipboardBusiness.
        defaultHooker = DefaultClipboardStub.create();
        if (installHooker(defaultHooker)) {
            Logger.info(TAG, "hook default clipboard success");
        } else {
            Logger.error(TAG, "hook default clipboard watermark failed");
        }

        // Created only when the ROM check matches, so the business creation below depends on
        // samsungHooker being non-null.
        if (RomUtils.isSamsung()) {
            samsungHooker = SamsungClipboardStub.create();
            if (installHooker(samsungHooker)) {
                Logger.info(TAG, "hook sangsung clipboard success");
            } else {
                Logger.error(TAG, "hook sangsung clipboard failed");
            }
        }

        if (RomUtils.isMiui()) {
            miuiHooker = MiuiClipboardStub.create();
            if (installHooker(miuiHooker)) {
                Logger.info(TAG, "hook miui clipboard success");
            } else {
                Logger.error(TAG, "hook miui clipboard failed");
            }
        }

        initBusinesses();
    }

    private void initBusinesses() {
        // Built whenever hooking is enabled; the secure Sangsun business below takes this object
        // as well as its own stub.
        defaultBusiness = SecureClipboardBusiness.getInstance(defaultHooker);

        if (samsungHooker != null) {
            samsungBusiness = SangsunSecureClipBusiness.getInstance(defaultBusiness, samsungHooker);
        }

        if (miuiHooker != null) {
            miuiBusiness = MiuiClipBusiness.getInstance(miuiHooker);
        }
    }

    @Override
    public void initBusiness() {
        // Each check covers a business that was never created, either because hooking was disabled
        // or because the ROM stub was absent.
        if (defaultBusiness != null) {
            defaultBusiness.initBusiness();
            Logger.info(TAG, "default clip business initBusiness called");
        }

        if (samsungBusiness != null) {
            samsungBusiness.initBusiness();
            Logger.info(TAG, "default clip business sangsun clip initBusiness called");
        }

        if (miuiBusiness != null) {
            miuiBusiness.initBusiness();
            Logger.info(TAG, "default clip business miui clip initBusiness called");
        }
    }
}
