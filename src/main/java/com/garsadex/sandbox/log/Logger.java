package com.garsadex.sandbox.log;

import android.util.Log;

import java.util.Arrays;

/**
 * 沙盒日志，有宿主打印器时交给它，否则走 android.util.Log
 */
public final class Logger {

    private static volatile SandboxLogger sPrinter;

    private Logger() {
    }

    public static void setLogPrinter(SandboxLogger printer) {
        sPrinter = printer;
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt + " " + Arrays.toString(args);
        }
    }

    public static void debug(String tag, String fmt, Object... args) {
        String msg = format(fmt, args);
        SandboxLogger p = sPrinter;
        if (p != null) p.d(tag, msg); else Log.d(tag, msg);
    }

    public static void info(String tag, String fmt, Object... args) {
        String msg = format(fmt, args);
        SandboxLogger p = sPrinter;
        if (p != null) p.i(tag, msg); else Log.i(tag, msg);
    }

    public static void warn(String tag, String fmt, Object... args) {
        String msg = format(fmt, args);
        SandboxLogger p = sPrinter;
        if (p != null) p.w(tag, msg); else Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        warn(tag, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void error(String tag, String fmt, Object... args) {
        String msg = format(fmt, args);
        SandboxLogger p = sPrinter;
        if (p != null) p.e(tag, msg); else Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        SandboxLogger p = sPrinter;
        if (p != null) p.e(tag, msg, t); else Log.e(tag, msg, t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }
}
