package com.garsadex.sdk.utils;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.sdk.base.SFUploadLogListner;
import com.garsadex.sdk.https.HttpConnect;
import com.garsadex.sdk.storage.DataStorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * SDK日志：输出到logcat，并写入日志目录下的日志文件
 */
public class SFLogN {
    public static final String TAG = "SFLogN";
    public static final String LOG_DIR_NAME = "garsadex_log";

    public static String sLogBasePath;
    public static Writer sWriter;

    public static native void setLogLevelNative(int level);

    public static synchronized void init(Context context) {
        if (sLogBasePath != null) {
            return;
        }
        File dir = new File(context.getFilesDir(), LOG_DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "init mkdirs failed: " + dir);
            return;
        }
        sLogBasePath = dir.getAbsolutePath();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            sWriter = new FileWriter(new File(dir, "sdk_" + day + ".log"), true);
        } catch (IOException e) {
            Log.e(TAG, "open log file failed", e);
        }
    }

    public static String getLogBasePath() {
        return sLogBasePath;
    }

    public static String getSDKLogDir() {
        return sLogBasePath;
    }

    public static void debug(String tag, String msg, Object... args) {
        println(Log.DEBUG, tag, format(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        println(Log.INFO, tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        println(Log.WARN, tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        println(Log.ERROR, tag, format(msg, args));
    }

    public static void warn2(String tag, String title, String reason, Object... extra) {
        println(Log.WARN, tag, title + " reason:" + reason + extras(extra));
    }

    public static void error2(String tag, String title, String reason, Object... extra) {
        println(Log.ERROR, tag, title + " reason:" + reason + extras(extra));
    }

    /**
     * 调用者的调用者(类.方法:行号)
     */
    public static String getCallerInfo() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length < 3) {
            return "unknown";
        }
        StackTraceElement e = st[2];
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }

    public static String getExceptionContent(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * 把日志目录打包成zip
     * @return zip路径，失败返回null
     */
    public static synchronized String packLog(String zipPath) {
        if (sLogBasePath == null) {
            error2(TAG, "packLog failed", "SFLogN not init");
            return null;
        }
        File zip = new File(zipPath);
        File parent = zip.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        ZipOutputStream zos = null;
        try {
            if (sWriter != null) {
                sWriter.flush();
            }
            zos = new ZipOutputStream(new FileOutputStream(zip));
            zipDir(zos, new File(sLogBasePath), "", zip);
            zos.close();
            zos = null;
            return zip.getAbsolutePath();
        } catch (IOException e) {
            error2(TAG, "packLog failed", "zip " + zipPath, e);
            zip.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(zos);
        }
    }

    /**
     * 打包日志并上传到已登录的网关（带会话cookie），网关的回复或失败原因通过listener返回
     */
    public static void uploadLogs(final SFUploadLogListner listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = sLogBasePath == null ? null
                        : packLog(new File(sLogBasePath).getParent() + "/garsadex_log_" + System.currentTimeMillis() + ".zip");
                String host = DataStorageManager.getInstance().getInputHost();
                String twfid = DataStorageManager.getInstance().getTwfid();
                boolean success = false;
                String msg;
                if (path == null) {
                    msg = "pack log failed";
                } else if (TextUtils.isEmpty(twfid) || TextUtils.isEmpty(host)) {
                    msg = "not logged in";
                } else {
                    try {
                        HttpConnect conn = new HttpConnect().setCookie(host, "TWFID", twfid);
                        conn.setUploadFile(new File(path));
                        msg = conn.requestStringWithURL(host + "/por/upload_log.csp", new HashMap<String, String>(), "POST");
                        success = true;
                    } catch (Exception e) {
                        error2(TAG, "uploadLogs failed", host, e);
                        msg = e.getMessage();
                    }
                }
                if (path != null) {
                    new File(path).delete();
                }
                if (listener != null) {
                    listener.onUploadLog(success, msg);
                }
            }
        }, "SFLogN-upload").start();
    }

    private static void zipDir(ZipOutputStream zos, File dir, String prefix, File exclude) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buf = new byte[8192];
        for (File f : files) {
            if (f.isDirectory()) {
                zipDir(zos, f, prefix + f.getName() + "/", exclude);
                continue;
            }
            if (f.equals(exclude)) {
                continue;
            }
            zos.putNextEntry(new ZipEntry(prefix + f.getName()));
            InputStream in = new FileInputStream(f);
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    zos.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            zos.closeEntry();
        }
    }

    /**
     * 兼容C风格格式(%ld/%lu/%lld/%u/%i)，末尾的Throwable输出堆栈，格式化失败不抛异常
     */
    static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        Throwable thr = null;
        if (args[args.length - 1] instanceof Throwable) {
            thr = (Throwable) args[args.length - 1];
            args = Arrays.copyOf(args, args.length - 1);
        }
        String text = String.valueOf(msg);
        if (args.length > 0) {
            String fmt = text.replaceAll("%(-?\\d*)(?:ll|l|z|h)?([diu])", "%$1d")
                    .replaceAll("%(-?\\d*(?:\\.\\d+)?)l([fg])", "%$1$2");
            try {
                text = String.format(Locale.US, fmt, args);
            } catch (RuntimeException e) {
                text = text + " " + Arrays.toString(args);
            }
        }
        return thr == null ? text : text + "\n" + getExceptionContent(thr);
    }

    private static String extras(Object... extra) {
        StringBuilder sb = new StringBuilder();
        for (Object o : extra) {
            sb.append(o instanceof Throwable ? "\n" + getExceptionContent((Throwable) o) : " " + o);
        }
        return sb.toString();
    }

    private static void println(int level, String tag, String msg) {
        Log.println(level, tag, msg);
        synchronized (SFLogN.class) {
            if (sWriter == null) {
                return;
            }
            try {
                String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                sWriter.write(time + " " + Process.myPid() + " " + Process.myTid() + " "
                        + "  VDIWE".charAt(level) + "/" + tag + ": " + msg + "\n");
                sWriter.flush();
            } catch (IOException e) {
                Log.e(TAG, "write log failed", e);
            }
        }
    }
}
