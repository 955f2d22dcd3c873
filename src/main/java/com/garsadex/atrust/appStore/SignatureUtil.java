/*
 * Turns the signing certificates of an installed package into hex-encoded digests, one entry per
 * signature, in the order PackageManager returns them. getSignInfos fetches the signatures through
 * getSignatures and digests each one with getSignatureDigest. Bad parameters or an unknown package
 * give an empty list, and an unsupported algorithm gives empty strings; neither throws.
 */
package com.garsadex.atrust.appStore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.garsadex.atrust.SdpLog.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SignatureUtil {

    /*
     * 获取应用程序签名;
     * @digestAlgorithm: 签名的摘要算法
     * return 每个签名的十六进制摘要列表
     * */
    public static ArrayList<String> getSignInfos(Context context, String packageName, String digestAlgorithm) {
        ArrayList<String> signInfoList = new ArrayList<>();
        Signature[] signatures = getSignatures(context, packageName);
        // A null result (bad parameters or unknown package) and an empty array both give an empty
        // list, never null.
        if (signatures == null || signatures.length == 0) {
            return signInfoList;
        }
        for (Signature signature : signatures
                ) {
            // A failed digest adds an empty string, so the list length still equals the signature
            // count.
            signInfoList.add(getSignatureDigest(signature, digestAlgorithm));
        }

        return signInfoList;
    }

    public static Signature[] getSignatures(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Log.e("AppStoreUtil", "getSignatures param is wrong!");
            return null;
        }
        try {
            // GET_SIGNATURES asks for the package's signing certificates; NameNotFoundException
            // covers a package that is not installed.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppStoreUtil", "getSignatures failed!", e);
            return null;
        }
    }


    public static String getSignatureDigest(Signature signature, String digestAlgorithm) {
        String signatureString = "";
        if (signature == null || TextUtils.isEmpty(digestAlgorithm)) {
            Log.e("AppStoreUtil", "getSignatureString param is wrong!");
            return signatureString;
        }
        byte[] signatureByteArr = signature.toByteArray();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            if (messageDigest == null) {
                return signatureString;
            }
            byte[] digest = messageDigest.digest(signatureByteArr);

            StringBuilder sb = new StringBuilder();
            for (byte signatureByte : digest
                    ) {
                // OR-ing 0x100 forces a three-digit hex value, so substring(1,3) keeps exactly two
                // zero-padded digits. Byte 0x0A becomes 0x10A, then "10a", then "0a"; byte -1
                // masks to 0xFF, becomes 0x1FF, then "1ff", then "ff".
                int signByteInt = (signatureByte & 0x000000FF) | 0x00000100;

                sb.append(Integer.toHexString(signByteInt).substring(1, 3));
            }
            // Lowercase hex with two characters per digest byte, so SHA-256 gives 64 characters.
            signatureString = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            // An unsupported algorithm name leaves the result as the empty string.
            Log.e("AppStoreUtil", "getSignatureString failed!", e);
        }

        return signatureString;
    }


}
