package com.garsadex.atrust.SdpLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsadex.atrust.JNIBridge.SdpNativeRequest;
import com.garsadex.sdk.storage.DataStorageManager;

import libemmsdk.ShadowSdpLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SdpLogTest {
    @After
    public void restoreLog() {
        Log.setLogImpl(Log.sDefaultLog);
    }

    @Test
    public void coreLogKeepsTheLinesAtTheLevelSet() throws Exception {
        SdpNativeRequest.LoadLib();
        DataStorageManager.getInstance().setLogLevel(Log.INFO);
        Log.d("Tunnel", "hidden detail");
        Log.i("Tunnel", "tunnel %s", "up");
        Log.e("Tunnel", "relay failed", new IOException("EPIPE"));
        Log.flush(true);

        String text = new String(Files.readAllBytes(ShadowSdpLog.logFile().toPath()), "UTF-8");
        assertFalse(text.contains("hidden detail"));
        assertTrue(text, Pattern.compile(" I/Tunnel: \\[[^]]+] tunnel up\n\\S+ \\S+ E/Tunnel: \\[[^]]+] relay failed\n"
                + "java.io.IOException: EPIPE\n").matcher(text).find());
    }
}
