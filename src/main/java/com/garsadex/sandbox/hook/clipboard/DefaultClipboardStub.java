/*
 * Wraps the system clipboard service for the hook base class and picks the access path by platform
 * version. On Oreo and above the service comes from the "clipboard" entry of ServiceManager and is
 * swapped with replaceService. Below Oreo it is read from, and written to, the static sService
 * field of the default clipboard manager holder. resolveService runs inside the constructor, so
 * each instance captures the service once, when it is created.
 */
package com.garsadex.sandbox.hook.clipboard;

import android.os.IBinder;
import android.os.IInterface;

import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.BinderHookStub;
import com.garsadex.sandbox.base.mirror.ServiceManager;
import com.garsadex.sandbox.base.mirror.clip.ClipboardManager;
import com.garsadex.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sdk.utils.SdkVersionUtils;

/**
 * 默认剪切板服务的 hook
 */
public class DefaultClipboardStub extends BinderHookStub {

    public DefaultClipboardStub(){
        super(resolveService());
    }

    public static DefaultClipboardStub create() {
        return new DefaultClipboardStub();
    }

    /**
     * Static because it runs before the instance exists; its result is what the base class
     * receives.
     */
    public static IInterface resolveService() {
        if (SdkVersionUtils.isOreoOrAbove()) {
            IBinder rawBinder = ServiceManager.getService.call("clipboard");
            return IClipboard.Stub.asInterface.call(rawBinder);
        } else {
            return ClipboardManager.ClipboardManagerDefault.getService.call();
        }
    }

    @Override
    public boolean isHooked() {
        if (SdkVersionUtils.isOreoOrAbove()) {
            IBinder rawBinder = ServiceManager.getService.call("clipboard");
            // Compares the binder now registered under "clipboard" with getOriginal by identity,
            // and reports false while getOriginal is null.
            return getOriginal() != null && rawBinder == getOriginal();
        } else {
            // Below Oreo, hooked means the static holder already returns this stub's proxy.
            return ClipboardManager.ClipboardManagerDefault.getService.call() == getProxy();
        }
    }

    @Override
    public void hook() {
        if (SdkVersionUtils.isOreoOrAbove()) {
            replaceService("clipboard");
            Logger.info("DefaultClipBoardStub", "default clip replace above 8.0");
        } else {
            ClipboardManager.ClipboardManagerDefault.sService.set(getProxy());
            Logger.info("DefaultClipBoardStub", "default clip replace below 8.0");
        }
    }
}
