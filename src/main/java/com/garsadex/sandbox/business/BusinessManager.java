package com.garsadex.sandbox.business;

import android.os.Build;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.business.basic.BasicBusiness;
import com.garsadex.sandbox.business.clipboard.ClipboardBusiness;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessV29;
import com.garsadex.sandbox.business.file.FileBusiness;
import com.garsadex.sandbox.business.screencapture.ScreenCaptureBusiness;
import com.garsadex.sandbox.business.shortcut.ShortCutBusiness;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.storage.SandboxSettings;

import java.util.ArrayList;
import java.util.List;

public final class BusinessManager {

    public static final BusinessManager INSTANCE = new BusinessManager();
    public static final List<BaseBusiness> sBusinesses = new ArrayList<>();

    public static void initialize() {
        INSTANCE.addBusinesses();
    }

    public static void updateEmmPolicy() {
        Logger.info("BusinessManager", "BusinessManager updateEmmPolicy call");
        synchronized (BusinessManager.class) {
            SandboxManager.getMainHandler().post(new ConfigUpdateRunnable());
        }
    }

    public static List getBusinesses() {
        return sBusinesses;
    }

    private void addBusinesses() {
        addBusiness(FileBusiness.getInstance());
        Logger.info("BusinessManager", "FileBusiness addBusiness done");
        addBusiness(ShareBusiness.getInstance());
        Logger.info("BusinessManager", "ShareBusiness addBusiness done");
        addBusiness(ScreenCaptureBusiness.getInstance());
        Logger.info("BusinessManager", "ScreenCaptureBusiness addBusiness done");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            addBusiness(ClipboardBusinessV29.getInstance());
        } else {
            addBusiness(ClipboardBusiness.getInstance());
        }

        Logger.info("BusinessManager", "ClipboardBusiness addBusiness done");
        addBusiness(ShortCutBusiness.getInstance());
        Logger.info("BusinessManager", "ShortCutBusiness addBusiness done");
        addBusiness(BasicBusiness.getInstance());
        Logger.info("BusinessManager", "RecentListBlurBusiness addBusiness done");
        addBusiness(WaterMarkBusiness.getInstance());
        Logger.info("BusinessManager", "WaterMarkBusiness addBusiness done");
        addBusiness(SandboxSettings.getInstance().getLocation());
        Logger.info("BusinessManager", "WebInjectBusiness addBusiness done");
    }

    private void addBusiness(BaseBusiness business) {
        if (business != null) {
            sBusinesses.add(business);
            // 业务注册完毕之后才调用该函数
            business.initBusiness();
        } else {
            Logger.error("BusinessManager", "addBusiness arg invalid");
        }
        Logger.debug("BusinessManager", "addBusiness size:[%d]", sBusinesses.size());
    }

}
