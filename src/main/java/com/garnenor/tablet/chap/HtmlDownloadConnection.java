/*
 * Service connection that, once the bind completes, passes the download settings parsed by a
 * SetConfigHandler to the HTML page download service in one remote call. It reads the owner's
 * package-private fields at connect time, so those fields must already be filled by then.
 */
package com.garnenor.tablet.chap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garnenor.tablet.DownloadHtmlPagesStub;
import com.garnenor.tablet.IDownloadHtmlPages;

class HtmlDownloadConnection implements ServiceConnection {

    private IDownloadHtmlPages service;
    
    final SetConfigHandler owner;

    HtmlDownloadConnection(SetConfigHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.service = DownloadHtmlPagesStub.asInterface(service);
        try {
            // pages is copied into a String array. A RemoteException is only printed and is not
            // passed on.
            this.service
                    .downloadHtmlPages(owner.showHelp, owner.noScrolling, owner.url
                            , owner.maxPages, owner.disconnectMinutes
                            , (String[]) owner.pages.toArray(new String[0]), owner.progressUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
