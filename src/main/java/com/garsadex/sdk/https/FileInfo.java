/*
 * Collects the attributes of a file to upload in a string map and hands them out as two parallel
 * arrays. A constructor stores the absolute path, and the chainable setters add or replace the
 * other fields. toArrays is called last to get the keys and values.
 */
package com.garsadex.sdk.https;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileInfo {

    public static final String FILE_PATH = "file.pathname";
    public static final String FILE_EXTRA_BODY = "file.extrabody";
    public static final String FILE_TYPE = "file.type";
    public static final String FILE_PART = "file.part";

    /**
     * Holds at most four entries, keyed by the FILE_ constants. The shorter constructors leave the
     * missing keys out instead of storing null.
     */
    public final Map<String, String> mMap = new HashMap<>(3);

    public FileInfo(File file, String extraBody, String mimeType, String fileBoundary) {
        mMap.put(FILE_PATH, file.getAbsolutePath());
        mMap.put(FILE_EXTRA_BODY, extraBody);
        mMap.put(FILE_TYPE, mimeType);
        mMap.put(FILE_PART, fileBoundary);
    }

    public FileInfo(File file, String extraBody) {
        mMap.put(FILE_PATH, file.getAbsolutePath());
        mMap.put(FILE_EXTRA_BODY, extraBody);
    }

    public FileInfo(File file) {
        mMap.put(FILE_PATH, file.getAbsolutePath());
    }

    public FileInfo setBody(String body) {
        mMap.put(FILE_EXTRA_BODY, body);
        return this;
    }

    public FileInfo setMimeType(String mimeType) {
        mMap.put(FILE_TYPE, mimeType);
        return this;
    }

    public FileInfo setFileBoundary(String boundary) {
        mMap.put(FILE_PART, boundary);
        return this;
    }

    /**
     * keys[i] always pairs with values[i], but HashMap gives no fixed order. Only keys present in
     * the map are emitted, and a null value becomes an empty string: new FileInfo(f, null) yields
     * two keys, with "" as the extra body.
     */
    public String[][] toArrays() {
        String[] keys = new String[mMap.size()];
        String[] values = new String[mMap.size()];
        int count = 0;
        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            keys[count] = entry.getKey();
            values[count] = entry.getValue();
            if (values[count] == null) {
                values[count] = "";
            }

            count++;
        }
        return new String[][]{keys, values};
    }
}
