package com.garnenor.homeloader.app;

/**
 * Listener for boolean state changes.
 */
public interface UploadStateListener {
    
    /**
     * Implementations receive each state change as a single boolean and return nothing.
     */
    void setActive(boolean boolStatus);
    
    void setUpEnabled(boolean enabled);
    
    void setDownEnabled(boolean enabled);
}
