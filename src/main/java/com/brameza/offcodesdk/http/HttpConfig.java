/*
 * Holds the base URL as a mutable static string, initially empty.
 */
package com.brameza.offcodesdk.http;

public class HttpConfig {

    public static String BASE_URL = "";

}
