/*
 * Relays IP packets between the tun device and a native module over a local datagram socket, held
 * as one lazily created shared instance. start binds a server socket at one path under the local
 * data directory and wraps the tun descriptor in input and output streams. It then runs two tasks
 * on a two-thread pool: one reads the tun and sends packets to the other path, and the other
 * receives packets and writes them back to the tun. Both tasks read this object's public buffers,
 * streams and socket descriptor directly, so start must run before them. release stops the pool
 * before it closes the socket and the streams.
 */
package com.garsadex.vpn.business;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.base.LocalUdpSocket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TunDataProcessor {

    static final String TAG = "TunDataProcessor";
    public static TunDataProcessor sInstance;
    public int localSocketFd;
    public String localRecvPath;
    public String localSendPath;
    /**
     * Receive buffer used by NativeToTunTask. Its 1600 bytes match the length that task passes to
     * recvFrom.
     */
    public byte[] nativeRecvBuffer = new byte[1600];
    /**
     * Filled from the tun by TunToNativeTask, and sendDataToNative sends from it.
     */
    public byte[] tunReadBuffer = new byte[1600];
    public FileInputStream tunInput;
    public FileOutputStream tunOutput;

    public ExecutorService executor;

    /**
     * 单例
     *
     * @return TunDataProcessor实例
     */
    public static TunDataProcessor getInstance() {
        // The class lock ensures that concurrent first calls create just one instance.
        synchronized (TunDataProcessor.class) {
            if (sInstance == null) {
                sInstance = new TunDataProcessor();
            }
        }
        return sInstance;
    }

    private void initSocketPaths() {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            throw new NullPointerException("TunDataProcessor context invalid");
        }

        // Outgoing packets are addressed to tun_up, and this side binds tun_up_r to receive. Both
        // paths are under the same storage directory.
        localSendPath = StoreInfoManager.getInstance().getLocalDataStorageDir() + File.separator + "tun_up";
        localRecvPath = StoreInfoManager.getInstance().getLocalDataStorageDir() + File.separator + "tun_up_r";

        SFLogN.info(TAG, "vpn service LocalSendSocket path " + localSendPath);
        SFLogN.info(TAG, "vpn service LocalRecvSocket path " + localRecvPath);
    }

    private void setUpLocalSocket() {
        initSocketPaths();
        try {
            // A negative descriptor means creation failed. Setup then stops, and localSocketFd
            // keeps the negative value.
            localSocketFd = LocalUdpSocket.createServer(localRecvPath);
            if (localSocketFd < 0) {
                SFLogN.error(TAG, "setUpLocalSendRecvSocket create send fd failed");
                return;
            }
            // A negative result from setBlock is logged and ends setup, but the socket that was
            // already created is left open.
            int recvFlag = LocalUdpSocket.setBlock(localSocketFd);
            if (recvFlag < 0) {
                SFLogN.error(TAG, "send setNonblock failed");
                return;
            }
            SFLogN.info(TAG, "setUpLocalSendRecvSocket success");
        } catch (IOException e) {
            SFLogN.error(TAG, "setUpLocalSendRecvSocket IOException", e);
            SFLogN.error(TAG, "vpn local socket set up failed");
        }
    }

    private void closeLocalSocket() {
        try {
            LocalUdpSocket.close(localSocketFd);
        } catch (IOException e) {
            SFLogN.error(TAG, "closeLocalSocket failed", e);
        }
    }

    /**
     * closeTunnel vpn 用到的资源
     */
    public void release() {
        SFLogN.info(TAG, "vpn resources release");
        //close threads
        if (executor != null) {
            try {
                // shutdown alone does not stop the tasks, because their loops exit only on
                // interrupt. If they are still running after 100 ms, shutdownNow interrupts them.
                executor.shutdown();
                if (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException te) {
                SFLogN.warn(TAG, "awaitTermination interrupted: ", te);
                executor.shutdownNow();
            } catch (Exception e) {
                SFLogN.warn(TAG, "shutDown ", e);
            }
        }

        // close unix domain socket
        closeLocalSocket();
        // close file descriptor
        if (tunOutput != null) {
            IoUtils.close(tunOutput);
        }
        if (tunInput != null) {
            IoUtils.close(tunInput);
        }
    }

    /**
     * Sends dataLen bytes of tunReadBuffer to localSendPath over the bound socket. A null body is
     * only logged, and send failures are logged rather than thrown.
     */
    void sendDataToNative(byte[] body, int dataLen) {
        if (body == null) {
            SFLogN.error(TAG, "sendDataToNativeProcessor arg failed");
            return;
        }
        try {
            LocalUdpSocket.sendTo(localSocketFd, localSendPath, tunReadBuffer, dataLen);
        } catch (IOException e) {
            SFLogN.error(TAG, "sendDataToNativeProcessor failed", e);
        }
    }

    /**
     * 启动两个数据处理线程，分别处理发送和接收的数据
     *
     * @param fd 本地虚拟网卡描述符
     */
    public void start(ParcelFileDescriptor fd) {
        SFLogN.info(TAG, "vpn service submitTask to thread pools");
        // A null descriptor means the tun was not established, so no socket, stream or thread is
        // created.
        if (fd == null) {
            SFLogN.error(TAG, "establish tun failed");
            return;
        }
        setUpLocalSocket();
        try {
            // The tun descriptor gets the same setBlock call as the local socket. A failure is
            // only logged, and startup continues.
            LocalUdpSocket.setBlock(fd.getFd());
        } catch (IOException e) {
            SFLogN.warn(TAG, "LocalUdpSocket.setBlock failed", e);
        }
        SFLogN.info(TAG, "VPN thread Started,tun fd is %d", fd.getFd());
        // Both streams wrap the same tun descriptor. release closes them, so start must run again
        // before the tasks can be used after a release.
        tunInput = new FileInputStream(fd.getFileDescriptor());
        tunOutput = new FileOutputStream(fd.getFileDescriptor());
        // Uses one thread per task, because each task loops until interrupted and holds its thread
        // for that whole time.
        executor = Executors.newFixedThreadPool(2);
        executor.submit(new TunToNativeTask(this));
        executor.submit(new NativeToTunTask(this));
    }
}
