package com.garsadex.sandbox.common.compat.clipboard.convert;

import android.content.ClipData;
import android.content.Context;

/**
 * 三星剪切板数据（文本）与 ClipData 互转，转不了返回 null
 */
public final class ClipDataConverter {

    private static final String SAMSUNG_TEXT_DATA = "android.sec.clipboard.data.list.ClipboardDataText";

    private ClipDataConverter() {
    }

    public static ClipData toClipData(Context context, Object data) {
        if (data == null) {
            return null;
        }
        try {
            Object text = data.getClass().getMethod("getText").invoke(data);
            return text == null ? null : ClipData.newPlainText("text", text.toString());
        } catch (Throwable t) {
            return null;
        }
    }

    public static Object fromClipData(Context context, ClipData clip) {
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(SAMSUNG_TEXT_DATA);
            Object data = cls.newInstance();
            cls.getMethod("setText", CharSequence.class).invoke(data, clip.getItemAt(0).coerceToText(context));
            return data;
        } catch (Throwable t) {
            return null;
        }
    }
}
