/*
 * Client-side binder proxy for IDownloadHtmlPages. It packs the seven arguments in the order
 * DownloadHtmlPagesStub.onTransact unpacks them, makes one synchronous transaction, and decodes
 * the boolean reply.
 */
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
    public boolean downloadHtmlPages(boolean showHelp, boolean[] noScrolling,
            String url, int maxPages, int disconnectMinutes,
            String[] pages, String progressUrl)
            throws RemoteException {
        
        Parcel sent = Parcel.obtain();
        Parcel received = Parcel.obtain();

        try {
            // write method interface
            sent.writeInterfaceToken(DownloadHtmlPagesStub.DESCRIPTOR);

            // write method parameter
            sent.writeInt(showHelp ? 1 : 0);
            // Booleans travel as ints, 1 for true and 0 for false. The arrays are rebuilt on the
            // other side by createBooleanArray and createStringArray.
            sent.writeBooleanArray(noScrolling);
            sent.writeString(url);
            sent.writeInt(maxPages);
            sent.writeInt(disconnectMinutes);
            sent.writeStringArray(pages);
            sent.writeString(progressUrl);

            // Flag 0 makes this a two-way call that blocks until the stub has replied.
            remote.transact(DownloadHtmlPagesStub.TRANSACTION_downloadHtmlPages, sent, received, 0);

            // read method in exception and return value
            received.readException();

            // Any nonzero reply int counts as success.
            return received.readInt() != 0;
        } finally {
            // Parcels are recycled even when the call throws.
            received.recycle();
            sent.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
