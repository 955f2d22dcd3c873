package com.garsadex.sandbox;

/**
 * 标记类型，仅用于区分构造方法重载
 */
public class ConstructorMarker {
}
