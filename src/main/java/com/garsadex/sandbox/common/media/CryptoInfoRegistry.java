package com.garsadex.sandbox.common.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garsadex.sandbox.log.Logger;

/**
 * 查询安全媒体组件中文件的隔离、加密状态
 */
public class CryptoInfoRegistry {
    private static final String TAG = "CryptoInfoRegistry";
    // 安全媒体组件标记沙箱内文件的列
    private static final String COLUMN_SAFE_FILE = "safe_file";

    public Context context;

    public static final class Holder {
        public static final CryptoInfoRegistry INSTANCE = new CryptoInfoRegistry();
    }

    public static CryptoInfoRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * @return 不是安全媒体组件的文件或查询失败时返回null
     */
    public CryptoInfo getCryptoInfo(Uri uri) {
        if (context == null || uri == null || !ProviderUris.AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{COLUMN_SAFE_FILE}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            CryptoInfo info = new CryptoInfo();
            // 沙箱内的文件加密存放
            info.isolated = cursor.getInt(0) == 1;
            info.encrypted = info.isolated;
            return info;
        } catch (RuntimeException e) {
            Logger.warn(TAG, "query crypto info failed " + uri, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static class CryptoInfo {
        public boolean isolated;
        public boolean encrypted;
    }
}
