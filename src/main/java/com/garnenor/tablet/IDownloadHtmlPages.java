package com.garnenor.tablet;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDownloadHtmlPages extends IInterface {

    public boolean downloadHtmlPages(boolean localService, boolean[] isIp, String defaultDomain,
            int mvnDataSize, int mrnDataSize, String[] urls, String baseUrl)
            throws RemoteException;
}
