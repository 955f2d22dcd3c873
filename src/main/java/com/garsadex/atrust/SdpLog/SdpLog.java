/*
 * Forwards every line unfiltered to native logWrite and maps both close and flush to native
 * logFlush. Its level is fixed at DEBUG and setLogLevel is ignored, so Log's level settings have
 * no effect while it is installed.
 */
package com.garsadex.atrust.SdpLog;

public class SdpLog implements Log.LogImpl {
    public static native void logFlush();

    public static native void logWrite(final int level, final String tag, final String msg);

    @Override
    public void close() {
        logFlush();
    }

    @Override
    public void flush(final boolean drop) {
        logFlush();
    }

    @Override
    public int getLogLevel() {
        return Log.DEBUG;
    }

    @Override
    public void println(final int level, final String tag, final String msg) {
        logWrite(level, tag, msg);
    }

    @Override
    public void setLogLevel(final int level) {
    }
}
