package com.garsadex.atrust.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * H5资源的打开入口，AppStore通过反射调用
 */
public class H5BrowserManger {

    public static void openH5Page(Context context, String url, String param) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
