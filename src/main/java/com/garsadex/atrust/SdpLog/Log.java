/*
 * Provides a static logging front end: each of the level methods d, i, w, e and v formats the
 * message, prefixes it with the calling class, method and line taken from a fresh stack trace, and
 * hands it to the LogImpl currently held in sLogImpl. That sink is process-wide shared state. It
 * starts as an anonymous default that filters by sLevel and writes to android.util.Log. setLogImpl
 * can swap it for another implementation or for null, which silences every logging call. When the
 * class loads, a static initializer also captures a one-line summary of android.os.Build fields
 * into SYS_INFO.
 */
package com.garsadex.atrust.SdpLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * 主要负责管理日志级别以及输出日志
 * <p>
 */
public class Log {

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for the println method.
     */
    public static final int FATAL = 7;

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = 4;
    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int VERBOSE = 2;

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = 5;

    /**
     * Log对象TAG
     */
    public static final String TAG = "Log";

    /**
     * Built once in the static block below; if reading a Build field throws, it keeps only the
     * text appended before the failure.
     */
    public static final String SYS_INFO;

    /**
     * Threshold read only by the default sink: lower priority values are dropped, so with the
     * starting INFO (4), DEBUG (3) and VERBOSE (2) are suppressed while INFO, WARN and ERROR pass.
     */
    public static int sLevel = INFO;
    /**
     * Assigned in the same expression as sLogImpl, so it keeps the built-in sink even after
     * setLogImpl installs another one.
     */
    public static LogImpl sDefaultLog;
    // 默认实现：按 sLevel 过滤后输出到 android.util.Log
    public static LogImpl sLogImpl = sDefaultLog = new LogImpl() {
        @Override
        public void close() {

        }

        @Override
        public void flush(final boolean drop) {

        }

        @Override
        public int getLogLevel() {
            return sLevel;
        }

        @Override
        public void println(final int level, final String tag, final String msg) {
            // With sLevel at WARN (5), for example, an INFO call (4) returns here while an ERROR
            // call (6) goes on.
            if (sLevel > level) {
                return;
            }
            // Only these five priorities map to android.util.Log calls; any other value falls
            // through the switch without output.
            switch (level) {
                case DEBUG:
                    android.util.Log.d(tag, msg);
                    break;
                case ERROR:
                    android.util.Log.e(tag, msg);
                    break;
                case INFO:
                    android.util.Log.i(tag, msg);
                    break;
                case VERBOSE:
                    android.util.Log.v(tag, msg);
                    break;
                case WARN:
                    android.util.Log.w(tag, msg);
                    break;
            }
        }

        @Override
        public void setLogLevel(final int level) {
            sLevel = level;
        }
    };

    static {
        StringBuilder sb = new StringBuilder();
        // The Throwable is caught so that class loading still completes, with sb holding whatever
        // prefix was built before the failure.
        try {
            sb.append("VERSION.RELEASE:[");
            sb.append(android.os.Build.VERSION.RELEASE);
            sb.append("] VERSION.CODENAME:[");
            sb.append(android.os.Build.VERSION.CODENAME);
            sb.append("] VERSION.INCREMENTAL:[");
            sb.append(android.os.Build.VERSION.INCREMENTAL);
            sb.append("] BOARD:[");
            sb.append(android.os.Build.BOARD);
            sb.append("] DEVICE:[");
            sb.append(android.os.Build.DEVICE);
            sb.append("] DISPLAY:[");
            sb.append(android.os.Build.DISPLAY);
            sb.append("] FINGERPRINT:[");
            sb.append(android.os.Build.FINGERPRINT);
            sb.append("] HOST:[");
            sb.append(android.os.Build.HOST);
            sb.append("] MANUFACTURER:[");
            sb.append(android.os.Build.MANUFACTURER);
            sb.append("] MODEL:[");
            sb.append(android.os.Build.MODEL);
            sb.append("] PRODUCT:[");
            sb.append(android.os.Build.PRODUCT);
            sb.append("] TAGS:[");
            sb.append(android.os.Build.TAGS);
            sb.append("] TYPE:[");
            sb.append(android.os.Build.TYPE);
            sb.append("] USER:[");
            sb.append(android.os.Build.USER);
            sb.append("]");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        SYS_INFO = sb.toString();
    }

    public static void close() {
        if (sLogImpl != null) {
            sLogImpl.close();
        }
    }

    public static void d(final String tag, final String msg) {
        if (sLogImpl == null) {
            return;
        }
        // Index 0 of a new Throwable's stack trace is this method's own frame, so index 1 is the
        // caller whose location goes into the prefix; calling this through another helper would
        // report that helper's location instead.
        sLogImpl.println(DEBUG, tag, logStringFormat(msg,
                new Throwable().getStackTrace()[1]));
    }

    public static void e(final String tag, final String msg) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(ERROR, tag, logStringFormat(msg,
                new Throwable().getStackTrace()[1]));
    }

    /**
     * The flag reaches the sink as its drop argument; the default sink and SdpLog both ignore it.
     */
    public static void flush(final boolean immediately) {
        if (sLogImpl != null) {
            sLogImpl.flush(immediately);
        }
    }

    /**
     * Appends the printed stack trace of the throwable and then of each cause in turn, each block
     * preceded by a newline; a null argument yields "unknown exception" instead.
     */
    public static String getExceptionContent(final Throwable e) {

        if (e == null) {
            return "unknown exception";
        }
        StringBuilder sb = new StringBuilder();
        Throwable t = e;
        while (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            sb.append(String.format("%s%s", "\n", sw.toString()));
            t = t.getCause();
        }
        return sb.toString();
    }

    public static LogImpl getImpl() {
        return sLogImpl;
    }

    /**
     * Falls back to sLevel only when no sink is installed; with SdpLog installed this returns
     * DEBUG whatever setLevel was given.
     */
    public static int getLogLevel() {
        if (sLogImpl != null) {
            return sLogImpl.getLogLevel();
        }
        return sLevel;
    }

    public static String getSysInfo() {
        return SYS_INFO;
    }

    public static void i(final String tag, final String msg) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(INFO, tag, logStringFormat(msg,
                new Throwable().getStackTrace()[1]));
    }

    public static String logStringFormat(final String msg, final StackTraceElement frame) {
        String className = frame.getClassName();
        if (className.contains(".")) {
            className = className.substring(className.lastIndexOf(".") + 1);
        }
        return String.format(Locale.CHINA, "[%s:%s:%d] %s",
                className,
                frame.getMethodName(), frame.getLineNumber(), msg);
    }

    public static void setLevel(final int level) {
        // Logged before the change, so the old level decides whether this message appears; under
        // SdpLog the following setLogLevel does nothing.
        Log.i(TAG, "Update log level:" + level);
        if (sLogImpl != null) {
            sLogImpl.setLogLevel(level);
        }
    }

    /**
     * Replaces the sink for all callers; null makes every logging method return before formatting,
     * and passing sDefaultLog restores the built-in sink.
     */
    public static void setLogImpl(final LogImpl log) {
        sLogImpl = log;
    }

    public static void v(final String tag, final String msg) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(VERBOSE, tag, logStringFormat(msg, new Throwable().getStackTrace()[1]));
    }

    public static void w(final String tag, final String msg) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(WARN, tag, logStringFormat(msg, new Throwable().getStackTrace()[1]));
    }

    /**
     * A sink receives the level constant, the tag and an already prefixed message, and it decides
     * any filtering, buffering and flushing.
     */
    public interface LogImpl {

        void close();

        void flush(boolean drop);

        int getLogLevel();

        void println(int level, String tag, String msg);

        void setLogLevel(int level);
    }


    /**
     * With no extra arguments objects is an empty array, not null, so the text still goes through
     * String.format and a literal percent sign must be written as %%. A call with only a tag and
     * one String resolves to the two-argument d instead, because Java prefers the fixed-arity
     * overload.
     */
    public static void d(final String tag, final String format, final Object... objects) {
        if (sLogImpl == null) {
            return;
        }

        String outStr = format;
        if (objects != null) {
            outStr = String.format(format, objects);
        }

        // Only a null format combined with an explicit null argument array leaves outStr null, and
        // it becomes an empty message.
        if (outStr == null) {
            outStr = "";
        }

        sLogImpl.println(DEBUG, tag, logStringFormat(outStr, new Throwable().getStackTrace()[1]));
    }

    public static void e(final String tag, final String format, final Object... objects) {
        if (sLogImpl == null) {
            return;
        }

        String outStr = format;
        if (objects != null) {
            outStr = String.format(format, objects);
        }

        if (outStr == null) {
            outStr = "";
        }

        sLogImpl.println(ERROR, tag, logStringFormat(outStr, new Throwable().getStackTrace()[1]));
    }

    public static void i(final String tag, final String format, final Object... objects) {
        if (sLogImpl == null) {
            return;
        }

        String outStr = format;
        if (objects != null) {
            outStr = String.format(format, objects);
        }

        if (outStr == null) {
            outStr = "";
        }

        sLogImpl.println(INFO, tag, logStringFormat(outStr, new Throwable().getStackTrace()[1]));
    }

    public static void v(final String tag, final String format, final Object... objects) {
        if (sLogImpl == null) {
            return;
        }

        String outStr = format;
        if (objects != null) {
            outStr = String.format(format, objects);
        }

        if (outStr == null) {
            outStr = "";
        }

        sLogImpl.println(VERBOSE, tag, logStringFormat(outStr, new Throwable().getStackTrace()[1]));
    }

    public static void w(final String tag, final String format, final Object... objects) {
        if (sLogImpl == null) {
            return;
        }

        String outStr = format;
        if (objects != null) {
            outStr = String.format(format, objects);
        }

        if (outStr == null) {
            outStr = "";
        }

        sLogImpl.println(WARN, tag, logStringFormat(outStr, new Throwable().getStackTrace()[1]));
    }

    /**
     * A Throwable third argument selects this overload over the varargs one. The trace text is
     * joined to msg with no separator except the newline that getExceptionContent adds, and a null
     * exception appends "unknown exception" directly.
     */
    public static void d(final String tag, final String msg, final Throwable exception) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(DEBUG, tag,
                logStringFormat(msg + getExceptionContent(exception),
                        new Throwable().getStackTrace()[1]));
    }

    public static void e(final String tag, final String msg, final Throwable exception) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(ERROR, tag,
                logStringFormat(msg + getExceptionContent(exception),
                        new Throwable().getStackTrace()[1]));
    }

    public static void i(final String tag, final String msg, final Throwable exception) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(INFO, tag,
                logStringFormat(msg + getExceptionContent(exception),
                        new Throwable().getStackTrace()[1]));
    }

    public static void v(final String tag, final String msg, final Throwable exception) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(VERBOSE, tag,
                logStringFormat(msg + getExceptionContent(exception),
                        new Throwable().getStackTrace()[1]));
    }

    public static void w(final String tag, final String msg, final Throwable exception) {
        if (sLogImpl == null) {
            return;
        }
        sLogImpl.println(WARN, tag,
                logStringFormat(msg + getExceptionContent(exception),
                        new Throwable().getStackTrace()[1]));
    }
}
