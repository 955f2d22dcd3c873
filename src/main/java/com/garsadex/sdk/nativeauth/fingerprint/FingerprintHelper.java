package com.garsadex.sdk.nativeauth.fingerprint;

import android.os.CancellationSignal;

import com.garsadex.sdk.utils.SFLogN;

/**
 * 指纹识别：查询硬件/录入状态，开始与停止监听
 */
public class FingerprintHelper {
    public static final String TAG = "FingerprintHelper";

    public static class SingletonHolder {
        public static final FingerprintHelper INSTANCE = new FingerprintHelper();
    }

    public static FingerprintHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public CancellationSignal mCancellationSignal;

    public boolean isHardwareDetected() {
        return FingerprintManagerCompat.getInstance().isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return FingerprintManagerCompat.getInstance().hasEnrolledFingerprints();
    }

    public boolean isFingerprintAvailable() {
        return isHardwareDetected() && hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject,
                               FingerprintManagerCompat.AuthenticationCallback callback) {
        stopListening();
        SFLogN.info(TAG, "startListening, crypto:" + (cryptoObject != null));
        mCancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.getInstance().authenticate(cryptoObject, 0, mCancellationSignal, callback, null);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
