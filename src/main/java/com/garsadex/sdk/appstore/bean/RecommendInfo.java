package com.garsadex.sdk.appstore.bean;

/**
 * 应用的推荐状态：EMM推荐(0 不推荐, 1 推荐, 2 不再推荐)、个人桌面推荐、是否安装过、是否用户添加的H5
 */
public class RecommendInfo {
    private String appId;
    private int recommendState;
    private int recommendPersonalDesk;
    private int everInstalled;
    private int addedByUserH5;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getRecommendState() {
        return recommendState;
    }

    public void setRecommendState(int recommendState) {
        this.recommendState = recommendState;
    }

    public int getRecommendPersonalDesk() {
        return recommendPersonalDesk;
    }

    public void setRecommendPersonalDesk(int recommendPersonalDesk) {
        this.recommendPersonalDesk = recommendPersonalDesk;
    }

    public int getEverInstalled() {
        return everInstalled;
    }

    public void setEverInstalled(int everInstalled) {
        this.everInstalled = everInstalled;
    }

    public int getAddedByUserH5() {
        return addedByUserH5;
    }

    public void setAddedByUserH5(int addedByUserH5) {
        this.addedByUserH5 = addedByUserH5;
    }
}
