package com.garsadex.sandbox.config;

import com.garsadex.sandbox.log.Logger;
import java.util.HashSet;
import java.util.Set;

public class FileIsolationConfig extends BaseConfig {

    public static int sValue;

    public static final int ENABLE_DISTRUSTED_FILE = 1;

    public boolean disableDomainFile = false;

    public Set<String> whiteList = null;

    public FileIsolationConfig(boolean enabled) {
        super(enabled);
    }

    public boolean isDisableDomainFile() {
        synchronized (this) {
            return disableDomainFile;
        }
    }


    public Set<String> getWhiteList() {
        synchronized (this) {
            return whiteList;
        }
    }


    @Override
    public String toString() {
        return super.toString()
                + "  {disableDomainFile=" + disableDomainFile
                + ", mWhiteList=" + whiteList
                + '}';
    }


    public void setDisableDomainFile(boolean disableDomainFile) {
        synchronized (this) {
            this.disableDomainFile = disableDomainFile;
        }
        Logger.info("FileConfig", "disableDomainFile:" + disableDomainFile);
    }

    public void setWhiteList(Set<String> whiteList) {
        synchronized (this) {
            if (null == this.whiteList) {
                this.whiteList = new HashSet<>();
            }
            this.whiteList.clear();
            if (null != whiteList) {
                this.whiteList.addAll(whiteList);
            }
        }
        Logger.info("FileConfig", "whilteList:" + whiteList);
    }
}
