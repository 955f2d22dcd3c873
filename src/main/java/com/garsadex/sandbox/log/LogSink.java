package com.garsadex.sandbox.log;

/**
 * 日志接口
 */
@SuppressWarnings("unused")
public interface LogSink {


    /**
     * verbose
     * @param tag 标签
     * @param msg 日志信息
     */
    void verbose(String tag, String msg);

    /**
     * verbose
     * @param tag 标签
     * @param msg 日志信息
     * @param toPrint 附加信息
     */
    void verbose(String tag, String msg, String toPrint);

    /**
     * verbose
     * @param tag 标签
     * @param msg 日志信息
     * @param toPrint 附加信息
     * @param t 异常信息
     */
    void verbose(String tag, String msg, String toPrint, Throwable t);

    /**
     * verbose
     * @param tag 标签
     * @param msg 日志信息
     * @param t 异常信息
     */
    void verbose(String tag, String msg, Throwable t);

    /**
     * verbose
     * @param tag 标签
     * @param fmt 格式
     * @param args 动态参数
     */
    void verbose(String tag, String fmt, Object... args);

    /**
     * Info
     * @param tag 标签
     * @param msg 日志信息
     */
    void info(String tag, String msg);

    /**
     * Info
     * @param tag 标签
     * @param fmt 格式
     * @param args 动态参数
     */
    void info(String tag, String fmt, Object... args);

    /**
     * Info
     * @param tag 标签
     * @param msg 日志信息
     * @param toPrint 附加信息
     */
    void info(String tag, String msg, String toPrint);

    /**
     * Info
     * @param tag 标签
     * @param msg 日志信息
     * @param toPrint 附加信息
     * @param t 异常信息
     */
    void info(String tag, String msg, String toPrint, Throwable t);

    /**
     * Info
     * @param tag 标签
     * @param msg 日志信息
     * @param t 异常信息
     */
    void info(String tag, String msg, Throwable t);

    /**
     * warning
     * @param tag 标签
     * @param msg 日志信息
     */
    void warning(String tag, String msg);

    /**
     * warning
     * @param tag 标签
     * @param fmt 格式
     * @param args 动态参数
     */
    void warning(String tag, String fmt, Object... args);

    /**
     * Error
     * @param tag 标签
     * @param msg 日志信息
     */
    void error(String tag, String msg);
}
