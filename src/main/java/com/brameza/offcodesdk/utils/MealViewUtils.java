/*
 * Collects static UI helpers: unit conversion, status bar height, a one-second click debounce, and
 * launchers for the SDK's password, verification and pay-limit screens and its input dialog. The
 * launchers cast the Context to Activity and start screens for a result, so they need an Activity
 * context.
 */
package com.brameza.offcodesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brameza.offcodesdk.view.InputVerifyNumActivity;
import com.brameza.offcodesdk.view.PayLimitActivity;
import com.brameza.offcodesdk.view.PwdInputActivity;
import com.brameza.offcodesdk.widget.InputDialog;

public class MealViewUtils {
    public static long lastClickTime;
    public static boolean isAllowQrcodeGet;
    public static boolean isAllowRead;

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Returns 0 when the platform dimension is not found, since getIdentifier yields 0 then.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 防止快速点击
     *
     * @return
     */
    public static synchronized boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Only accepted clicks update lastClickTime, so clicks 600 ms and 1100 ms after an
        // accepted click return true and then false; the rejected click does not move the window.
        if ((curClickTime - lastClickTime) < 1000) {
            flag = true;
        } else {
            lastClickTime = curClickTime;
        }
        return flag;
    }

    public static void showPwdInput(Context context, String account, String verifyNum, String idtype, String id) {
        Intent intent = new Intent(context, PwdInputActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("verifyNum", verifyNum);
        intent.putExtra("idtype", idtype);
        intent.putExtra("id", id);
        // Launched with request code 1, the same as toModifyPwd, while toSetPayLimit uses 2.
        intent.putExtra("isVerified", true);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    public static void showSnoInput(Context context, InputDialog.OnFinishedListener listener) {
        InputDialog inputDg = new InputDialog(context);
        inputDg.setOnFinishedListener(listener);
        inputDg.show();
    }


    public static void toModifyPwd(Context context) {
        Intent intent = new Intent(context, InputVerifyNumActivity.class);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    public static void toSetPayLimit(Context context, String account, String acctype) {
        Intent intent = new Intent(context, PayLimitActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("acctype", acctype);
        ((Activity) context).startActivityForResult(intent, 2);
    }
}
