/*
 * Binder interface with one call that takes per-page flags, a URL, a page limit, a minutes value,
 * a page list and a progress URL, and returns a boolean.
 */
package com.garnenor.tablet;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDownloadHtmlPages extends IInterface {

    public boolean downloadHtmlPages(boolean showHelp, boolean[] noScrolling, String url,
            int maxPages, int disconnectMinutes, String[] pages, String progressUrl)
            throws RemoteException;
}
