package com.garsadex.sandbox.common.mode;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 运行模式：沙盒宿主已把 libemmsdk 载入本进程时为沙盒模式
 */
public final class RunMode {

    private RunMode() {
    }

    public static boolean isSandboxMode() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith("/libemmsdk.so")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
