/*
 * Adds a watermark on top of each window the app adds, by hooking the window-session add calls.
 * Each enabled hook takes the window's root view from the first call argument by reflection, then
 * forwards the call. A FrameLayout root gets a WaterMarkView kept as its last child. Any other
 * root gets a drawable pinned to the top of its view overlay. Weak references to the watermarked
 * views let config updates and returns to the foreground redraw them with the shared painter's
 * bitmap.
 */
package com.garsadex.sandbox.business.watermark;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewOverlay;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garsadex.lifecyclemonitor.Foreground;
import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.Preconditions;
import com.garsadex.sandbox.config.WaterMarkBusinessConfig;
import com.garsadex.sandbox.hook.windowsession.WindowSessionStub;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sdk.utils.ReflectHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * desc   : 添加水印的业务
 */
public class WaterMarkBusiness extends BaseBusiness {
    /**
     * Shared drawing config passed to every WaterMarkView and overlay drawable. It stays null when
     * the config disables the hook, so updateConfig checks it before rebuilding the bitmap.
     */
    public WatermarkDrawConfig painter;
    /**
     * Null when the config disables the hook, and in that case initBusiness registers nothing.
     */
    public WindowSessionStub hookManager;
	/**
	 * Lazily created singleton, set under the class lock in getInstance.
	 */
	public static WaterMarkBusiness instance;
    public WaterMarkBusinessConfig config;

    /**
     * 是否正在添加水印，防止重入
     */
    public AtomicBoolean addingWatermark = new AtomicBoolean(Boolean.FALSE);
    /**
     * Weak references to the watermarked views, either WaterMarkView children or overlay host
     * views, so closed windows can still be collected. Entries whose view is gone are pruned in
     * refreshWatermarks and purgeDeadViews.
     */
    public Set<WeakReference<View>> watermarkViews = new HashSet<>();

    /**
     * Requires the "water_mark" config. When hooking is disabled it returns early, which leaves
     * painter and hookManager null and registers no foreground listener. Otherwise it builds the
     * painter and its bitmap before installing the window-session stub, so hooked windows have
     * something to draw.
     */
    public WaterMarkBusiness() {
        config = (WaterMarkBusinessConfig) ConfigManager.getConfig("water_mark");
        Preconditions.requireNonNull(config);
        if (!config.isHookEnabled()) {
            Logger.warn("WaterMarkBusiness", "watermark hook invalid by config");
            return;
        }
        Logger.info("WaterMarkBusiness", "watermark hook valid in config");
        painter = new WatermarkDrawConfig(SandboxManager.getContext());
        updateConfig();
        hookManager = WindowSessionStub.create();
        boolean success = installHooker(hookManager);
        if (success) {
            Logger.info("WaterMarkBusiness", "hook window session " +
                    "watermark success");
        } else {
            Logger.error("WaterMarkBusiness",
                    "hook window session watermark failed");
        }

        // Lets the business prune, rebuild and redraw its watermarks each time the app returns to
        // the foreground.
        Foreground.get().addListener(new WaterMarkForegroundListener(this));
    }

	public static WaterMarkBusiness getInstance() {
		synchronized (WaterMarkBusiness.class) {
			if (instance == null) {
				instance = new WaterMarkBusiness();
			}
		}
		return instance;
	}

	/**
	 * Each hooker runs hookWatermark on the call arguments, then forwards the original call
	 * through super.invoke. Failures on the watermark path are logged in addWatermarkToViewRoot,
	 * so the window call still proceeds. A hooker is enabled only when the config enables the
	 * method named by getMethodName.
	 */
	public class AddHooker extends MethodHook {
		@Override
		public Object invoke(Object proxy, Method method, Object... args) {
			hookWatermark(args);
			return super.invoke(proxy, method, args);
		}

		@Override
		public boolean isEnabled() {
			return config.isMethodEnable(getMethodName());
		}

		@Override
		public String getMethodName() {
			return "add";
		}
	}

	public class AddToDisplayHooker extends MethodHook {
		@Override
		public Object invoke(Object proxy, Method method, Object... args) {
			hookWatermark(args);
			return super.invoke(proxy, method, args);
		}

		@Override
		public boolean isEnabled() {
			return config.isMethodEnable(getMethodName());
		}

		@Override
		public String getMethodName() {
			return "addToDisplay";
		}
	}

	/**
	 * Registered by initBusiness only on Android R and later.
	 */
	public class AddToDisplayAsUserHooker extends MethodHook {
		@Override
		public Object invoke(Object proxy, Method method, Object... args) {
			hookWatermark(args);
			return super.invoke(proxy, method, args);
		}

		@Override
		public boolean isEnabled() {
			return config.isMethodEnable(getMethodName());
		}

		@Override
		public String getMethodName() {
			return "addToDisplayAsUser";
		}
	}

	public class AddToDisplayForTranslateHooker extends MethodHook {
		@Override
		public Object invoke(Object proxy, Method method, Object... args) {
			hookWatermark(args);
			return super.invoke(proxy, method, args);
		}

		@Override
		public boolean isEnabled() {
			return config.isMethodEnable(getMethodName());
		}

		@Override
		public String getMethodName() {
			return "addToDisplayForTranslate";
		}
	}

    /**
     * Keeps the first WindowManager.LayoutParams found in the arguments, if any. It treats the
     * first argument as the object whose mViewAncestor field leads to the root view.
     */
    private void hookWatermark(Object... args) {
        Log.i("WaterMarkBusiness", "hookWatermark start...");
        WindowManager.LayoutParams attrs = null;
        for (final Object arg : args) {
            // 获取到LayoutParams对象
            if (arg instanceof WindowManager.LayoutParams) {
                attrs = (WindowManager.LayoutParams) arg;
                break;
            }
        }
        Object viewImpl = args[0];
        addWatermarkToViewRoot(viewImpl, attrs);
	}

    /**
     * Rebuilds the bitmap first, then invalidates the live watermarks so they redraw with it.
     */
    @Override
    public void onConfigUpdated() {
        updateConfig();
        refreshWatermarks();
    }

    /**
     * Rebuilds the painter's bitmap when the config is missing or enables the watermark. When the
     * config disables the watermark, the old bitmap is left as it was.
     */
    void updateConfig() {
        WaterMarkBusinessConfig watermarkConfig = (WaterMarkBusinessConfig) ConfigManager.getConfig("water_mark");
        if (watermarkConfig == null) {
            Logger.warn("WaterMarkBusiness", "WatermarkConfig is null, change nothing");
            if (painter != null) {
                painter.updateBitmap();
            }
            return;
        }
        Logger.info("WaterMarkBusiness", "WatermarkConfig=" + watermarkConfig);
        if (!watermarkConfig.isWatermarkEnabled()) {
            return;
        }
        if (painter != null) {
            painter.updateBitmap();
        }
    }

	/**
	 * Follows two reflective steps. First, mViewAncestor on the given object holds a
	 * WeakReference. Second, the referenced object's mView field is the root view. Any exception
	 * along the way is logged rather than thrown.
	 */
	private void addWatermarkToViewRoot(Object viewRootImpl, WindowManager.LayoutParams attrs) {
		if (viewRootImpl == null) {
			return;
        }
        try {
            Field mViewAncestorField = ReflectHelper.findField(viewRootImpl,
                    "mViewAncestor");
            WeakReference viewGroupRef = (WeakReference) mViewAncestorField.get(
                    viewRootImpl);
            Object viewGroup = viewGroupRef.get();
            if (viewGroup == null) {
                Logger.error("WaterMarkBusiness", "ViewRootImpl is null");
                return;
            }
            Field mViewField = ReflectHelper.findField(viewGroup, "mView");
            View view = (View) mViewField.get(viewGroup);
            addWatermarkToView(view, attrs);
        } catch (Exception e) {
            Logger.error("WaterMarkBusiness", "add Watermark failed", e);
        }
    }

	/**
	 * A FrameLayout root gets a WaterMarkView child and a hierarchy listener that lifts the
	 * watermark again whenever the children change. setOnHierarchyChangeListener replaces any
	 * listener the layout already had. Other roots use the view overlay, which needs API 18.
	 */
	private void addWatermarkToView(View rootView, WindowManager.LayoutParams params) {
        Logger.info("WaterMarkBusiness", "rootView=" + rootView);
        if (rootView == null) {
            Logger.warn("WaterMarkBusiness", "view is null");
            return;
        }
        Logger.debug("WaterMarkBusiness", "sdk build version " + Build.VERSION.SDK_INT);
        if (rootView instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) rootView;
            frameLayout.setOnHierarchyChangeListener(new WaterMarkHierarchyListener(
                    this, frameLayout));
            addWatermark(frameLayout);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                addWatermarkToOverlay(rootView);
            } else {
                Logger.warn("WaterMarkBusiness",
                        "non-FrameLayout not supported under api 18");
            }
        }
	}
    /**
     * The flag stops re-entry. addView inside addWatermarkToLayout fires the hierarchy listener,
     * which calls back here and returns at this check instead of adding again.
     */
    void addWatermark(FrameLayout viewGroup) {
        if (addingWatermark.get()) {
            Logger.warn("WaterMarkBusiness", "mAddingWatermark = " +
                    addingWatermark.get());
            return;
        }
        addingWatermark.set(true);
        addWatermarkToLayout(viewGroup);
        addingWatermark.set(false);
    }

    /**
     * 将水印视图放到布局的最上层
     * @param frameLayout 要添加水印的布局
     * @return 是否触发了添加新的水印
     */
    private boolean addWatermarkToLayout(FrameLayout frameLayout) {
        assert (frameLayout != null);
        final int childCount = frameLayout.getChildCount();
        // If the watermark is already the last child, nothing changes.
        if (childCount > 0) {
            // 判断最后一层是否是水印
            View view = frameLayout.getChildAt(childCount - 1);
            if (view instanceof WaterMarkView) {
                return false;
            }
        }
        // An empty layout stays empty; no watermark is added until the layout has content.
        if (childCount == 0) {
            return false;
        }
        WaterMarkView waterMarkView = null;
        int index = -1;
        // 判断当前层是否有旧水印，有则删除
        for (int i = 0; i < childCount; ++i) {
            final View view = frameLayout.getChildAt(i);
            if (view instanceof WaterMarkView) {
                waterMarkView = (WaterMarkView) view;
                index = i;
                break;
            }
        }
        if (index >= 0) {
            frameLayout.removeViewAt(index);
        }
        // 添加水印
        if (waterMarkView == null) {
            waterMarkView = new WaterMarkView(frameLayout.getContext(), painter);
        }
        // A new WeakReference is added on every call, even for a reused view. WeakReference
        // compares by identity, so the set can hold several entries for one view.
        this.watermarkViews.add(new WeakReference<View>(waterMarkView));
        frameLayout.addView(waterMarkView);
        return true;
    }

    /**
     * postInvalidate may be called off the UI thread. Dead references go into a separate set and
     * are removed after the loop, because removing from the HashSet while iterating it would throw
     * ConcurrentModificationException.
     */
    void refreshWatermarks() {
        Set<WeakReference<View>> deadViews = new HashSet<>();
        for (WeakReference<View> watermarkViewRef : watermarkViews) {
            View view = watermarkViewRef.get();
            if (view != null) {
                view.postInvalidate();
                Logger.info("WaterMarkBusiness", "refreshWaterMark," +
                        "call view postInvalidate");
            } else {
                deadViews.add(watermarkViewRef);
            }
        }
        if (deadViews.size() > 0) {
            watermarkViews.removeAll(deadViews);
        }
    }

    /**
     * Same pruning as refreshWatermarks but without redrawing. The empty check skips allocating
     * the temporary set.
     */
    void purgeDeadViews() {
        if (watermarkViews.isEmpty()) {
            return;
        }
        Set<WeakReference<View>> deadViews = new HashSet<>();
        for (WeakReference<View> watermarkViewRef : watermarkViews) {
            View view = watermarkViewRef.get();
            if (view == null) {
                deadViews.add(watermarkViewRef);
            }
        }
        if (deadViews.size() > 0) {
            watermarkViews.removeAll(deadViews);
        }
    }

    /**
     * A list that keeps the watermark as its last element, so overlay drawables added later are
     * drawn beneath it. Only add(E) and clear are overridden.
     */
    public static final class WatermarkOverlayList<E> extends ArrayList<E> {
        public final E watermark;

        /**
         * Copies the existing items, then appends the watermark unless it is already last.
         * Example: from [d1, W] stays [d1, W], from [d1] becomes [d1, W], and null or empty gives
         * [W]. capacity is only the initial capacity.
         */
        public WatermarkOverlayList(int capacity, ArrayList<E> from, E watermark) {
            super(capacity);
            if (from != null) {
                super.addAll(from);
            }
            final int size = super.size();
            if (size > 0) {
                if (super.get(size - 1) != watermark) {
                    super.add(watermark);
                }
            } else {
                super.add(watermark);
            }
            this.watermark = watermark;
        }

        @Override
        public boolean add(E object) {
            // Inserts before the last element, so [d1, W] plus d2 gives [d1, d2, W]. It appends
            // normally only when the list is empty.
            int size = super.size();
            if (size > 0) {
                super.add(size - 1, object);
                return true;
            }
            return super.add(object);
        }

        @Override
        public void clear() {
            // Clearing leaves [W], so the watermark survives the removal of all other drawables.
            super.clear();
            super.add(watermark);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void addWatermarkToOverlay(View view) {
        assert view != null;
        Logger.info("WaterMarkBusiness", "addWatermarkToOverlay above android 18");
        ViewOverlay overlay = view.getOverlay();
        if (overlay == null) {
            Logger.warn("WaterMarkBusiness", "water mark view " +
                    "ViewOverlay unsupport above android 18");
            return;
        }
        // The host view itself is tracked, not the drawable, so refreshWatermarks invalidates the
        // view that owns the overlay.
        this.watermarkViews.add(new WeakReference<View>(view));
        Logger.info("WaterMarkBusiness", "water mark view added above android 18");
        final WatermarkOverlayDrawable overlayDrawable = new WatermarkOverlayDrawable(
                painter,
                view);
        // The drawable is added before the list swap, so the copy made by WatermarkOverlayList
        // starts from the overlay's current drawables.
        overlay.add(overlayDrawable);
        // 替换 mOverlayViewGroup.mDrawables，使水印始终保持在最上层
        try {
            // Reads the overlay's internal group and its mDrawables list by reflection, then swaps
            // in a WatermarkOverlayList. On failure the drawable stays in the overlay but is not
            // pinned on top.
            Field mOverlayViewGroupField = ReflectHelper.findField(overlay,
                    "mOverlayViewGroup");
            Object mOverlayViewGroupObj = mOverlayViewGroupField.get(overlay);
            Field mDrawablesField = ReflectHelper.findField(mOverlayViewGroupObj,
                    "mDrawables");
            ArrayList mDrawablesValue = (ArrayList) mDrawablesField.get(
                    mOverlayViewGroupObj);
            // An overlay whose list was swapped earlier keeps that list.
            if (mDrawablesValue instanceof WatermarkOverlayList) {
                Logger.warn("WaterMarkBusiness", "this overlay has hooked before");
                return;
            }
            mDrawablesValue = new WatermarkOverlayList(4, mDrawablesValue,
                    overlayDrawable);
            mDrawablesField.set(mOverlayViewGroupObj, mDrawablesValue);
        } catch (Exception e) {
            Logger.warn("WaterMarkBusiness", "hook overlay failed", e);
        }
    }

    @Override
    public void initBusiness() {
        // Hooks are added only when the constructor got past the config check. Each hook still
        // checks its own method flag through isEnabled.
        if (hookManager != null) {
            // hook window session 的 add 系列方法，从参数中的 window 取得 ViewRootImpl，然后在其上添加水印
            hookManager.addHook(new AddHooker());
            hookManager.addHook(new AddToDisplayHooker());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                hookManager.addHook(new AddToDisplayAsUserHooker());
            }
            hookManager.addHook(new AddToDisplayForTranslateHooker());
        }
    }

}
