package com.garsadex.sdk.utils;

public interface IGeneral {
    String CHARSET_UTF8 = "UTF-8";
}
