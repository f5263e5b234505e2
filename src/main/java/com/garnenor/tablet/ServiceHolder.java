/*
 * Static slot holding the most recently created ChapService, set in its onCreate.
 */
package com.garnenor.tablet;

public final class ServiceHolder {

    public static ChapService service = null;
}
