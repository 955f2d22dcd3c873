/*
 * Runs on a pool thread and loops until the thread is interrupted. Each pass receives one packet
 * from the processor's shared local datagram socket and writes it to the tun output stream.
 */
package com.garsadex.vpn.business;

import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.base.LocalUdpSocket;

public class NativeToTunTask implements Runnable {
    public final TunDataProcessor processor;

    public NativeToTunTask(TunDataProcessor processor){
        this.processor = processor;
    }

    @Override
    public void run() {
        while (true) {
            if(Thread.interrupted()){
                return;
            }
            try {
                // Reads at most 1600 bytes, which matches the size of nativeRecvBuffer. A zero or
                // negative length writes nothing. Any exception is logged, and the loop tries
                // again.
                int dataLen = LocalUdpSocket.recvFrom(processor.localSocketFd, processor.nativeRecvBuffer, 1600);
                if (dataLen > 0) {
                    processor.tunOutput.write(processor.nativeRecvBuffer, 0, dataLen);
                }
            } catch (Exception e) {
                SFLogN.error(TunDataProcessor.TAG, "vpn get data from native data processor module exception", e);
            }
        }
    }
}
