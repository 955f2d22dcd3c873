/*
 * Runs on a pool thread and loops until interrupted. It reads packets from the tun input into the
 * processor's shared buffer and passes each one to sendDataToNative.
 */
package com.garsadex.vpn.business;

import com.garsadex.sdk.utils.SFLogN;

public class TunToNativeTask implements Runnable {
    public final TunDataProcessor processor;
    public TunToNativeTask(TunDataProcessor processor){
        this.processor = processor;
    }

    @Override
    public void run() {
        while (true) {
            if(Thread.interrupted()){
                return;
            }
            try {
                int dataLen = 0;
                // Read tcp|ip frame from tun and send through tunnel.
                while ((dataLen = processor.tunInput.read(processor.tunReadBuffer)) > 0) {
                    processor.sendDataToNative(processor.tunReadBuffer, dataLen);
                }
            } catch (Exception e) {
                SFLogN.error(TunDataProcessor.TAG, "vpn read from tun exception", e);
            }
        }
    }
}
