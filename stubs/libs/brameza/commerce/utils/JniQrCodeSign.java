/* Stand-in for brameza.commerce.utils.JniQrCodeSign, the maker's native offline-code signer (its .so can't be had).
   Answers {"message":{"retcode":..,"retmsg":..[,"qrcode_data":path]}} computed from its inputs; state in files under dir:
   the package authorisation, the offline parameters per account, the last code written. */
package brameza.commerce.utils;

import android.app.ActivityThread;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JniQrCodeSign {
    private static final JniQrCodeSign INSTANCE = new JniQrCodeSign();
    private static final String AUTH_FILE = "oqr_auth";
    private static final String[] PARAM_KEYS = {"ACCOUNT", "USERHASHKEY", "OFFLINEUSERDATA", "OFFLINENUMBER", "OFFLINEEFFECTIVETIME", "VERSION", "PID"};

    public static JniQrCodeSign getInstance() {
        return INSTANCE;
    }

    /** 本应用包名在服务端下发的列表（逗号分隔）中才授权 */
    public String OqrSetPackageName(String schoolCode, String sdkNameList, String dir) {
        String pkg = ActivityThread.currentApplication().getPackageName();
        for (String name : String.valueOf(sdkNameList).split(",")) {
            if (name.trim().equals(pkg)) {
                return write(new File(dir, AUTH_FILE), schoolCode + "," + pkg) ? result(0, "授权成功", null) : result(2, "写入失败", null);
            }
        }
        return result(25, "包名未授权", null);
    }

    /** 保存脱机参数（按账号） */
    public String QqrInitParam(String response, String voucherNo, int use, String dir) {
        try {
            JSONObject obj = new JSONObject(response).getJSONObject("obj");
            JSONObject param = new JSONObject();
            for (String key : PARAM_KEYS) {
                param.put(key, obj.getString(key));
            }
            param.put("KEYID", obj.optString("KEYID", "0")).put("VOUCHER", voucherNo).put("USE", use).put("INITTIME", System.currentTimeMillis());
            File file = paramFile(dir, Integer.parseInt(obj.getString("ACCOUNT")));
            return write(file, param.toString()) ? result(0, "初始化成功", null) : result(2, "写入失败", null);
        } catch (JSONException | RuntimeException e) {
            return result(1, "脱机参数错误:" + e.getMessage(), null);
        }
    }

    /** 第index个脱机码：载荷用USERHASHKEY做HmacSHA1签名后写入文件，返回文件路径；剩余不足3个时retcode为999 */
    public String OqrGetQrcode(int account, int index, String userPid, String dir) {
        if (!new File(dir, AUTH_FILE).isFile()) {
            return result(25, "sdk未授权", null);
        }
        File file = paramFile(dir, account);
        if (!file.isFile()) {
            return result(21, "脱机参数未初始化", null);
        }
        try {
            JSONObject p = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (!p.getString("PID").equals(userPid)) {
                return result(22, "用户不匹配", null);
            }
            int left = p.getInt("OFFLINENUMBER") - index - 1;
            if (index < 0 || left < 0) {
                return result(23, "脱机码已用完", null);
            }
            long now = System.currentTimeMillis();
            if (now > p.getLong("INITTIME") + p.getLong("OFFLINEEFFECTIVETIME") * 86400000L) {
                return result(24, "脱机参数已过期", null);
            }
            String payload = p.getString("VERSION") + "|" + p.getString("KEYID") + "|" + account + "|" + index + "|" + now / 1000 + "|" + p.getString("OFFLINEUSERDATA");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(p.getString("USERHASHKEY").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder code = new StringBuilder(payload).append('|');
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
                code.append(String.format("%02x", b));
            }
            File out = new File(dir, "oqr_qrcode.dat");
            if (!write(out, code.toString())) {
                return result(2, "写入失败", null);
            }
            return left < 3 ? result(999, "脱机码剩余" + left + "个", out.getPath()) : result(0, "成功", out.getPath());
        } catch (Exception e) {
            return result(1, "生成失败:" + e.getMessage(), null);
        }
    }

    /** Test/example only: the state a successful OqrSetPackageName leaves (the server stand-in always refuses the name list). */
    public static void authorizeForTest(String dir) {
        write(new File(dir, AUTH_FILE), "test");
    }

    private static File paramFile(String dir, int account) {
        return new File(dir, "oqr_param_" + account + ".json");
    }

    private static boolean write(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String result(int retcode, String retmsg, String qrcodeData) {
        try {
            JSONObject message = new JSONObject().put("retcode", retcode).put("retmsg", retmsg);
            if (qrcodeData != null) {
                message.put("qrcode_data", qrcodeData);
            }
            return new JSONObject().put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
