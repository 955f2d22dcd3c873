/* Stand-in for libemmsdk's flow statistics behind FlowManager (the maker's native core, which can't be had): the
 * bytes the core's L3VPN relay moves up (tun to core) and down (core to tun), speeds in bytes per second since the
 * previous reading, and the listeners: while the info listener runs, the core reports the flow once a second; the
 * exception listener hears when the core can't hand a packet back to the relay. */
package libemmsdk;

import com.garsadex.vpn.business.flow.FlowInfo;
import com.garsadex.vpn.business.flow.FlowManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Implements(FlowManager.class)
public class ShadowFlowManager {
    private static long up, down, lastUp, lastDown, lastTime = System.nanoTime(), upSpeed, downSpeed;
    private static long nextHandle = 1, exceptionHandle;
    private static ScheduledFuture<?> ticker;
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "emmsdk-flow");
        t.setDaemon(true);
        return t;
    });

    static synchronized void count(long upBytes, long downBytes) {
        up += upBytes;
        down += downBytes;
    }

    static synchronized void exception() {
        if (exceptionHandle != 0) {
            ReflectionHelpers.callInstanceMethod(FlowManager.getInstance(), "dispatchFlowExceptionEvent");
        }
    }

    @Implementation
    protected FlowInfo nativeGetFlowInfo() {
        return flowInfo();
    }

    private static synchronized FlowInfo flowInfo() {
        long now = System.nanoTime();
        long ms = TimeUnit.NANOSECONDS.toMillis(now - lastTime);
        if (ms >= 1000) {
            upSpeed = (up - lastUp) * 1000 / ms;
            downSpeed = (down - lastDown) * 1000 / ms;
            lastUp = up;
            lastDown = down;
            lastTime = now;
        }
        return new FlowInfo(upSpeed, downSpeed, up, down);
    }

    @Implementation
    protected long nativeStartFlowInfoListener() {
        final FlowManager fm = FlowManager.getInstance();
        synchronized (ShadowFlowManager.class) {
            ticker = timer.scheduleAtFixedRate(() -> ReflectionHelpers.callInstanceMethod(fm,
                    "dispatchFlowInfoChangeEvent", ClassParameter.from(FlowInfo.class, flowInfo())), 1, 1, TimeUnit.SECONDS);
            return nextHandle++;
        }
    }

    @Implementation
    protected void nativeStopFlowInfoListener(long ptr) {
        stopTicker();
    }

    private static synchronized void stopTicker() {
        if (ticker != null) {
            ticker.cancel(false);
            ticker = null;
        }
    }

    @Implementation
    protected long nativeStartFlowExceptionListener() {
        synchronized (ShadowFlowManager.class) {
            exceptionHandle = nextHandle++;
            return exceptionHandle;
        }
    }

    @Implementation
    protected void nativeStopFlowExceptionListener(long ptr) {
        exceptionHandle = 0;
    }

    static synchronized void reset() {
        up = down = lastUp = lastDown = upSpeed = downSpeed = 0;
        lastTime = System.nanoTime();
    }
}
