package com.valvavan.clean.common.util;

/**
 * Shared state and settings of the junk clean.
 */
public class CleanConfig {

    /**
     * Set once a scan's result is shown; a new scan clears it.
     */
    public static boolean dataReady = false;

    /**
     * Folders, relative to a storage root, where ad SDKs keep their cache.
     */
    public static final String[] AD_CACHE_DIRS = {".adcache", "adcache", ".ads", "mopub"};

}
