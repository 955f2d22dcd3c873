/*
 * Chooses which Activity class Instrumentation.newActivity actually instantiates. invoke reads the
 * class loader, requested class name and Intent from args, then runs up to three checks. A blocked
 * URL intent, or a source app not allowed to share in, routes to DisallowShareActivity. An enabled
 * redirect routes to the configured activity unless the requested class matches the no-redirect
 * list. The calling-package extra is then removed and the chosen name written back into args
 * before delegating.
 */
package com.garsadex.sandbox.business.share;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.business.share.shortcututils.OAuth2Info;
import com.garsadex.sandbox.business.share.shortcututils.ShortcutUrlHelper;
import com.garsadex.sandbox.common.Preconditions;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.ui.DisallowShareActivity;

import java.lang.reflect.Method;
import java.util.List;

public class NewActivityHook extends MethodHook {

    public final InstrumentBusiness owner;

    public NewActivityHook(InstrumentBusiness owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object invoke(Object thisObject, Method method, Object... args) {
        try {
            Logger.debug("InstrumentBusinessProxy", getMethodName() + " hooked");
            ClassLoader cl = (ClassLoader) args[0];
            String clsName = (String) args[1];
            String redirectClz = clsName;
            Intent intent = (Intent) args[2];
            // The body runs once; each break fixes redirectClz and skips the remaining checks, so
            // the first matching rule wins.
            do {
                /*处理生成的跳转intent参数*/
                if (ShortcutUrlHelper.getInstance().isUrlIntent(intent)) {//URL协议跳转
                    String targetURL = ShortcutUrlHelper.getInstance().getTargetUrl(intent);
                    if (!TextUtils.isEmpty(targetURL)) {
                        if (ShortcutUrlHelper.getInstance().isUrlBlocked(targetURL)) {
                            redirectClz = DisallowShareActivity.class.getName();
                            break;
                        }
                        //通过OAuth2实现安全授权的 H5 Activity，修改Intent参数传递授权需要的数据
                        OAuth2Info info = ShortcutUrlHelper.getInstance().getOAuth2Info(targetURL);
                        // An enabled OAuth2 entry only alters the Intent's data and leaves the
                        // target class alone, so the checks continue afterward.
                        if (info != null && info.enable) {
                            Logger.info("InstrumentBusinessProxy", "is oauth2 h5,need modify intent");
                            ShortcutUrlHelper.getInstance().applyOAuth2Info(intent, info);
                        }
                    }
                }

                //来源应用不允许分享时跳转到禁止分享页面
                if (InstrumentBusiness.getConfig(owner) != null && InstrumentBusiness.getConfig(owner).isEnabled()
                        && InstrumentBusiness.getRouter(owner) != null) {
                    // A null calling package is still passed to isAllowedToShareIn; its result
                    // alone decides the redirect.
                    if (InstrumentBusiness.getRouter(owner).shouldHandle(intent)) {
                        String srcPackageName = CallingPackageExtras.getCallingPackage(intent);
                        if (!InstrumentBusiness.getRouter(owner).isAllowedToShareIn(srcPackageName)) {
                            redirectClz = DisallowShareActivity.class.getName();
                            break;
                        }
                    }
                }
                //是否重定向到配置的Activity
                if (InstrumentBusiness.isActivityRedirectEnabled(owner) && InstrumentBusiness.getRedirectActivityName(owner) != null) {
                    //仅当不在免重定向列表中的Activity才重定向
                    Class clz = cl.loadClass(clsName);
                    List<String> list = InstrumentBusiness.getNoRedirectActivities(owner);
                    boolean noRedirect = false;
                    for (String className : list) {
                        try {
                            Class cls = cl.loadClass(className);
                            if (cls.isAssignableFrom(clz)) {    //判断clz是否为className所代表的类或接口的子类
                                noRedirect = true;
                                break;
                            }
                        } catch (Exception e) {
                            Logger.exception("InstrumentBusinessProxy", "newActivity method mNoRedirectActivities loadClass failed", e);
                        }
                    }
                    if (!noRedirect) {
                        redirectClz = InstrumentBusiness.getRedirectActivityName(owner);
                        break;
                    }
                }

            } while (false);
            // Stripped on every path out of the checks, so the created Activity doesn't receive
            // the calling-package extra.
            CallingPackageExtras.removeCallingPackage(intent);
            Logger.info("InstrumentBusinessProxy", "new activity " + clsName + " to " + redirectClz);
            args[1] = Preconditions.requireNonNull(redirectClz, "Target class must not be null.");
            args[2] = intent;

            return super.invoke(thisObject, method, args);
        } catch (Throwable t) {
            // Checked exceptions, such as ClassNotFoundException from loadClass, are rethrown
            // unchanged without being declared.
            throw sneakyThrow(t);
        }
    }

    @Override
    public String getMethodName() {
        return "newActivity";
    }

    @Override
    public boolean isEnabled() {
        // Unlike the other hooks here, this one doesn't consult config; each check inside invoke
        // does its own gating.
        return true;
    }

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so any Throwable propagates as it is; the
        // declared RuntimeException return value is never produced.
        throw (T) thrown;
    }

}
