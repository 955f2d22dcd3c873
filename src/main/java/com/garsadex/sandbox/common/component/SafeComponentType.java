package com.garsadex.sandbox.common.component;

/**
 * 缺失的安全组件类型，按序号放在 extra_safe_component_type 里
 */
public enum SafeComponentType {
    NONE,
    SAFE_DOWNLOADS,
    SAFE_MEDIA_SERVICE
}
