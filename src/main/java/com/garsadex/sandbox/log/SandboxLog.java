package com.garsadex.sandbox.log;

/**
 * 沙盒管理层的日志入口，转给 Logger
 */
public final class SandboxLog {

    private SandboxLog() {
    }

    public static void warning(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void info(String tag, String msg, String toPrint) {
        Logger.info(tag, msg + " " + toPrint);
    }
}
