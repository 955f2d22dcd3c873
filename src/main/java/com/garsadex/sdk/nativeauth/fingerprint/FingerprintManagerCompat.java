package com.garsadex.sdk.nativeauth.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import com.garsadex.sdk.Internal.GarsadexCore;

import javax.crypto.Cipher;

/**
 * 对系统FingerprintManager的封装，API 23 以下视为无指纹硬件
 */
public class FingerprintManagerCompat {

    public static class SingletonHolder {
        public static final FingerprintManagerCompat INSTANCE = new FingerprintManagerCompat(GarsadexCore.getContext());
    }

    public static FingerprintManagerCompat getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final Context mContext;

    public FingerprintManagerCompat(Context context) {
        mContext = context;
    }

    private FingerprintManager getManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isHardwareDetected() {
        FingerprintManager fm = getManager();
        return fm != null && fm.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintManager fm = getManager();
        return fm != null && fm.hasEnrolledFingerprints();
    }

    public void authenticate(CryptoObject crypto, int flags, CancellationSignal cancel,
                             final AuthenticationCallback callback, Handler handler) {
        FingerprintManager fm = getManager();
        if (fm == null) {
            return;
        }
        FingerprintManager.CryptoObject platformCrypto = crypto == null ? null : new FingerprintManager.CryptoObject(crypto.cipher);
        fm.authenticate(platformCrypto, cancel, flags, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                FingerprintManager.CryptoObject co = result.getCryptoObject();
                callback.onAuthenticationSucceeded(new AuthenticationResult(co == null ? null : new CryptoObject(co.getCipher())));
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        }, handler);
    }

    public static class CryptoObject {
        public final Cipher cipher;

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
        }
    }

    public static class AuthenticationResult {
        public final CryptoObject cryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
