/*
 * Declares static native entry points with no Java bodies, so each call goes straight to native
 * code, which must already be loaded.
 */
package com.garsadex.arthook;

import android.app.Activity;

public final class ArtHook {
    //定义native相关方法
    public native static void dummyNativeMethod1(String packageName);
    public native static void dummyNativeMethod0();
    public native static long dummyNativeMethod2(String libobj,int flag);
    public native static Activity dummyNativeMethod3(String libobj,int num,long handle);
}
