package com.garsadex.sandbox.base.hook;

/**
 * 一个拦截点：hook() 装上，isHooked() 校验是否仍在
 */
public interface Hooker {

    void hook();

    boolean isHooked();

    default void init() {
    }

    default boolean install() {
        if (!isHooked()) {
            hook();
        }
        return isHooked();
    }
}
