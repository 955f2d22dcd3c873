/*
 * Targets the clipboard service held in the mService field of a MIUI clipboard manager singleton,
 * which getInstance fetches again on every call. The constructor captures the current field value.
 * hook writes getProxy into that field, and isHooked checks the field for that same proxy by
 * identity.
 */
package com.garsadex.sandbox.hook.clipboard;

import android.os.IInterface;

import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.BinderHookStub;
import com.garsadex.sandbox.base.mirror.clip.ClipboardManager;

/**
 * 小米剪切板服务的 hook
 */
public class MiuiClipboardStub extends BinderHookStub {

    public MiuiClipboardStub() {
        super(resolveService());
    }

    public static MiuiClipboardStub create() {
        return new MiuiClipboardStub();
    }

    public static IInterface resolveService() {
        return ClipboardManager.MiuiClipServiceManagerExtra.mService.get(ClipboardManager.MiuiClipServiceManagerExtra.getInstance.call());
    }

    @Override
    public boolean isHooked() {
        // Logs on every check, not only when a hook is installed.
        Logger.debug("MiuiClipBoardStub", "MiuiClipBoard hook");
        return ClipboardManager.MiuiClipServiceManagerExtra.mService.get(ClipboardManager.MiuiClipServiceManagerExtra.getInstance.call()) == getProxy();
    }

    @Override
    public void hook() {
        ClipboardManager.MiuiClipServiceManagerExtra.mService.set(ClipboardManager.MiuiClipServiceManagerExtra.getInstance.call(), getProxy());
    }
}
