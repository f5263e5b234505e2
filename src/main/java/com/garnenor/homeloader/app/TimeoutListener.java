/*
 * Called on the SessionTimer's handler thread when the idle period expires.
 */
package com.garnenor.homeloader.app;

public interface TimeoutListener {

    public void onTimeout();
}
