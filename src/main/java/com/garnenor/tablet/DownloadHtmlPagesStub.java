/*
 * Binder base class for downloadHtmlPages. Subclasses implement the method, and onTransact decodes
 * each call's arguments and encodes the boolean result. asInterface returns the local object in
 * the same process or a DownloadHtmlPagesProxy otherwise. The descriptor and the transaction code
 * must agree with the proxy.
 */
package com.garnenor.tablet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadHtmlPagesStub extends Binder implements IDownloadHtmlPages {
    
    /**
     * Token written by the proxy; enforceInterface checks it before any argument is read.
     */
    static final String DESCRIPTOR = "com.garnenor.tablet.DownloadHtmlPages";

    static final int TRANSACTION_downloadHtmlPages = IBinder.FIRST_CALL_TRANSACTION;

    /** Construct the stub at attach it to the interface. */
    public DownloadHtmlPagesStub() {
        // Lets queryLocalInterface find this object, so same-process callers skip parceling.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an DownloadHtmlPages interface, generating a
     * proxy if needed.
     */
    public static IDownloadHtmlPages asInterface(IBinder obj) {

        if ((obj == null)) {
            return null;
        }

        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IDownloadHtmlPages))) {
            return ((IDownloadHtmlPages) iin);
        }

        return new DownloadHtmlPagesProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        switch (code) {

            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_downloadHtmlPages:

                // A call with a mismatched token is rejected before its arguments are read.
                data.enforceInterface(DESCRIPTOR);

                // in method parameter defination
                boolean showHelp = data.readInt() != 0;
                // Reads follow the proxy's write order exactly; any shift would misassign every
                // later argument.
                boolean[] noScrolling = data.createBooleanArray();
                String url = data.readString();
                int maxPages = data.readInt();
                int disconnectMinutes = data.readInt();
                String[] pages = data.createStringArray();
                String progressUrl = data.readString();

                // return method's calling result
                boolean success = downloadHtmlPages(showHelp, noScrolling, url, maxPages,
                        disconnectMinutes, pages, progressUrl);

                reply.writeNoException();
                // The proxy turns this int back into true for any nonzero value.
                reply.writeInt(success ? 1 : 0);

                return true;
        }

        // Other codes go to Binder's default handler.
        return super.onTransact(code, data, reply, flags);
    }

}
