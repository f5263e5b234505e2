package com.garnenor.homeloader.status;

/**
 * The Interface StatusBase.
 */
public interface StatusBase {
}
