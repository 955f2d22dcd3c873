package com.garsadex.sandbox.hook.packagemanager;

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
    public boolean isHooked() {
        return ActivityThread.sPackageManager.get() == getProxy();
    }

    @Override
    public void hook() {
        ActivityThread.sPackageManager.set(getProxy());
        replaceService("package");
        Logger.info(NAME, "replace package service");
    }
}
