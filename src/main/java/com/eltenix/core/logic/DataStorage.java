package com.eltenix.core.logic;

import java.io.Serializable;

/**
 * The legacy SDK's stored state, read back by IOUtils from the file named NAME + "1".
 */
public class DataStorage implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "DataStorage";

    private int level;

    public DataStorage() {
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
