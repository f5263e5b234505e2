package com.garnenor.tablet;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class DownloadHtmlPagesProxy implements IDownloadHtmlPages {
    
    private IBinder remote;

    DownloadHtmlPagesProxy(IBinder remote) {
        this.remote = remote;
    }
    
    @Override
    public boolean downloadHtmlPages(boolean localService, boolean[] isIp,
            String defaultDomain, int mvnDataSize, int mrnDataSize,
            String[] urls, String baseUrl)
            throws RemoteException {
        
        Parcel sent = Parcel.obtain();
        Parcel received = Parcel.obtain();

        try {
            // write method interface
            sent.writeInterfaceToken(DownloadHtmlPagesStub.DESCRIPTOR);

            // write method parameter
            sent.writeInt(localService ? 1 : 0);
            sent.writeBooleanArray(isIp);
            sent.writeString(defaultDomain);
            sent.writeInt(mvnDataSize);
            sent.writeInt(mrnDataSize);
            sent.writeStringArray(urls);
            sent.writeString(baseUrl);

            remote.transact(DownloadHtmlPagesStub.TRANSACTION_downloadHtmlPages, sent, received, 0);

            // read method in exception and return value
            received.readException();
            boolean success = received.readInt() != 0;

            return success;
        } finally {
            received.recycle();
            sent.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
