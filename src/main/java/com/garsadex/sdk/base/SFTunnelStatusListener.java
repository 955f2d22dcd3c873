package com.garsadex.sdk.base;

/**
 * Flow totals are passed as long, so they can exceed the int range. err is reported alongside each
 * status change.
 */
public interface SFTunnelStatusListener {
    /**
     * SDK通知隧道状态改变
     * @param status 当前的状态
     */
    public void onTunnelStatusChanged(int status, int err);

    /**
     * SDK通知隧道流量
     * @param upTotal
     * @param downTotal
     */
    public void onTunnelPacketFlowRate(long upTotal, long downTotal);
}
