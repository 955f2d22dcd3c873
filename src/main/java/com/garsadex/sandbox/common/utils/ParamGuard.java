package com.garsadex.sandbox.common.utils;

import android.content.Intent;
import android.os.Bundle;

import com.garsadex.sandbox.base.reflect.RefObject;
import com.garsadex.sandbox.log.Logger;

/**
 * 启动 Activity 前检查 ActivityClientRecord 里的 Intent，extras 无法解包时丢弃，避免启动崩溃
 */
public final class ParamGuard {

    private ParamGuard() {
    }

    public static void check(Object record) {
        if (record == null) {
            return;
        }
        RefObject<Intent> intentField = RefObject.of(record.getClass(), "intent");
        Intent intent = intentField == null ? null : intentField.get(record);
        if (intent == null) {
            return;
        }
        try {
            intent.hasExtra("");
        } catch (RuntimeException e) {
            Logger.warn("ParamGuard", "drop bad extras of " + intent, e);
            intent.replaceExtras((Bundle) null);
        }
    }
}
