/*
 * Mutable holder for a list of path strings, exposed through a plain getter and setter.
 */
package com.garsadex.sandbox.business.file.paths;

import java.util.List;

public class FileNameList {
    public List<String> paths;

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
