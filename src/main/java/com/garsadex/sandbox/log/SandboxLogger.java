package com.garsadex.sandbox.log;

/**
 * 宿主提供的日志打印接口
 */
public interface SandboxLogger {

    void d(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);

    void i(String tag, String msg, Throwable throwable);

    void d(String tag, String format, Object... args);

    void w(String tag, String format, Object... args);

    void i(String tag, String format, Object... args);

    void e(String tag, String format, String arg, Throwable thr);

    void e(String tag, String format, String arg);

    void w(String tag, String format, String arg, Throwable thr);

    void w(String tag, String format, String arg);
}
