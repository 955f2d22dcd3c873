package com.garsadex.sdk.appstore.bean;

import java.util.List;

/**
 * 推荐信息列表，以JSON保存
 */
public class RecommendInfoData {
    private List<RecommendInfo> recommendInfoData;

    public List<RecommendInfo> getRecommendInfoData() {
        return recommendInfoData;
    }

    public void setRecommendInfoData(List<RecommendInfo> recommendInfoData) {
        this.recommendInfoData = recommendInfoData;
    }
}
