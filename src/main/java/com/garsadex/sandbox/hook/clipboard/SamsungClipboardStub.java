/*
 * Targets a Samsung clipboard service through one of two managers, chosen by supportsSemClipboard.
 * One is the sem manager, whose binder is registered under "semclipboard". The other is an older
 * manager that exposes getServiceEx and sServiceEx. resolveService, isHooked and hook all make the
 * same check to pick the path, so they must stay consistent.
 */
package com.garsadex.sandbox.hook.clipboard;

import android.os.IBinder;
import android.os.IInterface;

import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.BinderHookStub;
import com.garsadex.sandbox.base.mirror.ServiceManager;
import com.garsadex.sandbox.base.mirror.clip.ClipboardManager;
import com.garsadex.sdk.utils.SdkVersionUtils;

/**
 * 三星的剪切板
 */
public class SamsungClipboardStub extends BinderHookStub {

    public SamsungClipboardStub() {
        super(resolveService());
    }

    public static SamsungClipboardStub create() {
        return new SamsungClipboardStub();
    }

    public static IInterface resolveService() {
        if (SdkVersionUtils.supportsSemClipboard()) {
            return ClipboardManager.SamsungSemClipboardManager.getService.call();
        } else {
            return ClipboardManager.SamsungClipboardManager.getServiceEx.call();
        }
    }

    @Override
    public boolean isHooked() {
        Logger.info("SansungClipBoardStub", "SansungClipBoard hook");
        if (SdkVersionUtils.supportsSemClipboard()) {
            IBinder rawBinder = ServiceManager.getService.call("semclipboard");
            // On the sem path both conditions must hold: the registered binder matches
            // getOriginal, and the manager returns the proxy.
            boolean originalCheck = getOriginal() != null && rawBinder == getOriginal();
            return ClipboardManager.SamsungSemClipboardManager.getService.call() == getProxy()
                    && originalCheck;
        } else {
            return ClipboardManager.SamsungClipboardManager.getServiceEx.call() == getProxy();

        }

    }

    @Override
    public void hook() {
        if (SdkVersionUtils.supportsSemClipboard()) {
            replaceService("semclipboard");
        } else {
            ClipboardManager.SamsungClipboardManager.sServiceEx.set(getProxy());
        }
        // The proxy is also written to a further static sService field, whichever path ran above.
        // If setting the ex manager's field throws, the sem manager's sService is set instead.
        try {
            ClipboardManager.SamsungClipboardExManager.sService.set(getProxy());
        } catch (Exception e) {
            ClipboardManager.SamsungSemClipboardManager.sService.set(getProxy());
        }
    }
}
