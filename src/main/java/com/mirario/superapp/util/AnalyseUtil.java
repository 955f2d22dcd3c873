/*
 * Reports a caught throwable to UMCrash as a custom log entry.
 */
package com.mirario.superapp.util;

import com.umeng.umcrash.UMCrash;

public class AnalyseUtil {

    public static void catchResult(Throwable ex) {
        UMCrash.generateCustomLog(ex, "UmengException");
    }
}
