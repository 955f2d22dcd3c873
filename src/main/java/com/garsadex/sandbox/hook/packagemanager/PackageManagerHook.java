package com.garsadex.sandbox.hook.packagemanager;

import android.os.IInterface;

import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.BinderHookStub;
import com.garsadex.sandbox.base.mirror.ActivityThread;

public class PackageManagerHook extends BinderHookStub {

    private static final String NAME = "PackageManagerStub";

    public PackageManagerHook() {
        super(ActivityThread.sPackageManager.get());
    }

    public static PackageManagerHook create() {
        return new PackageManagerHook();
    }

    @Override
    public boolean isInstalled() {
        return ActivityThread.sPackageManager.get() == getHookProxy();
    }

    @Override
    public void install() {
        ActivityThread.sPackageManager.set((IInterface) getHookProxy());
        replaceService("package");
        Logger.info(NAME, "replace package service");
    }
}
