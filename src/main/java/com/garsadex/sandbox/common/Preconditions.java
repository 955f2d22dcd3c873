/*
 * Throws early on a null reference or a false argument, and returns the checked object so a check
 * can wrap an assignment.
 */
package com.garsadex.sandbox.common;

public class Preconditions {

    public static <T> T requireNonNull(T obj) {
        if (obj == null) throw new NullPointerException();
        return obj;
    }

    public static <T> T requireNonNull(T obj, Object message) {
        // String.valueOf turns a null message into the text "null" rather than failing.
        if (obj == null) throw new NullPointerException(String.valueOf(message));
        return obj;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

}
