/*
 * Main-thread handler that turns numeric message codes into UI actions on the home loader
 * activity. These actions show or hide the message view, open the login dialog, show or dismiss
 * errors, restart an upload, and relaunch and rebind the Chap service. The codes handled are 1, 2,
 * 3, 4, 6, 7, 8, 9, 12 and 14, and any other code does nothing. Any exception thrown while
 * handling a message is printed and swallowed, so the handler keeps processing later messages.
 */
package com.garnenor.homeloader.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.garnenor.restart.AppRestarter;
import com.garnenor.webPages.PageLogger;

/**
 * Handler for the UI messages of the home loader activity.
 */
class HomeLoaderHandler extends Handler {
    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, so the view
     * changes below need this handler to be created on the main thread.
     */
    HomeLoaderHandler(ZSHomeLoaderActivity activity) {
        super();
        this.activity = activity;
    }

    final ZSHomeLoaderActivity activity;

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The fade-in plays only when the view was hidden, so repeated messages only
                    // change the text.
                    if(activity.messageView.getVisibility()==View.GONE) {
                        activity.messageView.startAnimation(activity.fadeInAnimation);
                    }                    
                    activity.messageView.setVisibility(View.VISIBLE);
                    // arg1 is a string resource id here, which is how FirstBootCheckTask sends it.
                    activity.messageView.setText(msg.arg1);
                    break;
                case 3:
                    activity.hideMessage();
                    break;
                case 4:
                    // Code 4 is what the first-boot check sends; the Wi-Fi check timer fields are
                    // cleared before the login dialog opens.
                    activity.wifiCheckTask = null;
                    activity.wifiCheckTimer = null;
                    activity.showDialog(ZSHomeLoaderActivity.DIALOG_LOGIN);
                    break;
                case 6:
                    activity.showDialog(ZSHomeLoaderActivity.DIALOG_LOGIN);
                    Toast.makeText(activity.getApplicationContext(), msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    // msg.obj must be a String; any other type fails the cast, and the catch below
                    // drops the message.
                    activity.errorDialog.show(activity,(String)msg.obj);
                    break;
                case 9:
                    activity.dismissError();    					
                    break;
                case 12:
                    activity.showError(true, "Connection is very weak ! Do you wish to reset?");
                    break;
                case 14:
                	if(activity.signatureUploader != null){
                		activity.signatureUploader.restartUpload();
                	}
                	break;
                case 7:
                	// Code 7 restarts the app and then unbinds the current Chap connection.
                	// Unbinding a connection that is not bound throws IllegalArgumentException,
                	// which is caught so that the rebind below still runs.
                	AppRestarter.restartApp(activity);
                    try{
                        PageLogger.showMessage(activity," RELAUNCHING APPLICATION");
                        activity.hideLoadingProgress();
                        activity.unbindService(activity.remoteConnection);
                    }catch(IllegalArgumentException iAE){
                        iAE.printStackTrace();
                    }            
                    // falls through: bind the Chap service again
                case 2:
                    // The bind is skipped while the activity reports busy. Otherwise a status text
                    // is shown, the service is bound by explicit class name with BIND_AUTO_CREATE,
                    // the bind result is logged, and hiding the message is scheduled.
                    if(!activity.isBusy()){
                        if(activity.messageView.getVisibility()==View.GONE) {
                            activity.messageView.startAnimation(activity.fadeInAnimation);
                        }                    
                        activity.messageView.setVisibility(View.VISIBLE);
                        activity.messageView.setText("will start Chap service");
                        
                        Intent intent = new Intent();
                        intent.setClassName("com.garnenor.homeloader", "com.garnenor.tablet.ChapService");
                        boolean result = activity.bindService(intent, activity.remoteConnection, Context.BIND_AUTO_CREATE);
                        PageLogger.showMessage(activity, "CHAP SERVICE INVOKED: "+result);
                        activity.scheduleHideMessage();                        
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
