package com.eltenix.core.logic;

/**
 * Holds the application key the SDK was initialized with; IOUtils names the advertisement
 * storage folder after it.
 */
public class SDKClient {
    private static final SDKClient instance = new SDKClient();

    private String applicationKey = "";

    public static SDKClient getInstance() {
        return instance;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }
}
