package com.garnenor.homeloader.app;

/**
 * Listener for boolean state changes.
 */
public interface UploadStateListener {
    
    /**
     * Implementations receive each state change as a single boolean and return nothing.
     */
    void setActive(boolean boolStatus);
    
    void setVisible(boolean boolStatus);
    
    void setEnabled(boolean boolStatus);
}
