package com.garsadex.sandbox.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 分享限制配置
 */
public class ShareConfig extends BaseConfig {

    public final Set<String> allowShareFromPackages = new HashSet<>();

    public final Set<String> allowShareToPackages = new HashSet<>();

    public boolean activityRedirectEnabled;

    public String redirectActivityName;

    public String disAllowActivityName;

    public final List<String> noRedirectActivities = new ArrayList<>();

    public SaveUserActivityTokenCallback saveUserActivityTokenCallback;

    public ShareConfig(boolean enabled) {
        super(enabled);
    }

    public void addAllowShareFromPackages(Set<String> packages) {
        allowShareFromPackages.clear();
        allowShareFromPackages.addAll(packages);
    }

    public void addAllowShareToPackages(Set<String> packages) {
        allowShareToPackages.clear();
        allowShareToPackages.addAll(packages);
    }

    public Set<String> getAllowShareFromPackages() {
        return allowShareFromPackages;
    }

    public Set<String> getAllowShareToPackages() {
        return allowShareToPackages;
    }

    public boolean isActivityRedirectEnabled() {
        return activityRedirectEnabled;
    }

    public void setActivityRedirectEnabled(boolean enabled) {
        activityRedirectEnabled = enabled;
    }

    public String getRedirectActivityName() {
        return redirectActivityName;
    }

    public void setRedirectActivityName(String name) {
        redirectActivityName = name;
    }

    public String getDisAllowActivityName() {
        return disAllowActivityName;
    }

    public List<String> getNoRedirectActivities() {
        return noRedirectActivities;
    }

    public void addNoRedirectActivity(Collection<String> activities) {
        noRedirectActivities.addAll(activities);
    }

    public SaveUserActivityTokenCallback getSaveUserActivityTokenCallback() {
        return saveUserActivityTokenCallback;
    }

    public void setSaveUserActivityTokenCallback(SaveUserActivityTokenCallback callback) {
        saveUserActivityTokenCallback = callback;
    }

    /**
     * 保存用户Activity的token
     */
    public interface SaveUserActivityTokenCallback {
        void onSaveUserActivityToken(Activity activity);
    }
}
