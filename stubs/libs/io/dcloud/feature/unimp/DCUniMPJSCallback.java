/* Stand-in for DCloud's uni-app mini-program SDK (io.dcloud), which no registry serves: the callback a JS call answers through. */
package io.dcloud.feature.unimp;

public interface DCUniMPJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
