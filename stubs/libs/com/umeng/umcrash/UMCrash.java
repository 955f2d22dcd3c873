/* Stand-in for Umeng's crash reporter (com.umeng.umcrash), which no registry serves: keeps the logs it is given. */
package com.umeng.umcrash;

import java.util.ArrayList;
import java.util.List;

public class UMCrash {
    public static final List<String> logs = new ArrayList<>();

    public static void generateCustomLog(Throwable e, String type) {
        logs.add(type + ": " + e);
    }
}
