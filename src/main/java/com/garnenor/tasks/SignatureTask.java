package com.garnenor.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garnenor.signature2.SignatureSession;
import com.garnenor.signature.SignatureManager;
import com.garnenor.webPages.PageLogger;

/**
 * Saves, removes or initializes signature pages in the signature store.
 *
 */
@SuppressWarnings("rawtypes")
public class SignatureTask extends AsyncTask
{
	private int action = 0;
	private SignatureManager manager;
	/**
	 * Shared by all instances: set in onPreExecute and cleared in onPostExecute.
	 */
	public static boolean running = false;	
	private SignatureSession signature;
	private TaskListener listener;
	private Context context;
	
	private String pageName;
	
	public SignatureTask(SignatureManager manager, TaskListener listener, int action)
	{
		this.manager = manager;		
		this.action = action;
		this.context = listener.getContext();
		this.listener = listener;
		this.signature = SignatureSession.getInstance();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		running = true;
		super.onPreExecute();
	}
	
	/*//////////////////////////////////////////////////////////////
	 * *******************HELPER FUNCTIONS******************
	 *////////////////////////////////////////////////////////////*/	
	private boolean savePage(String name) 
	{
		boolean success = true; 
		
		try 
		{			
			//add the page to the repository
			//--------------------------------------
			manager.addPage(name);
		}
		catch (OutOfMemoryError e) 
		{
			PageLogger.showMessage(context, "" + e);
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Actions 1, 2 and 4 save pageName, 3 removes the current page, and 5 stores every remaining
	 * session page; other actions do nothing. Only the save actions can return true.
	 */
	protected Boolean run(Void... data)
	{
		boolean success = false;
		
		switch (action) 
		{
			case 1:
			case 2:
			case 4:
				success = this.savePage(pageName);
				break;
			case 3:
				//remove page if it exists
				boolean[] flags = manager.getCurrentPageFlags();
				
				if(flags[0])
				{
					//restore signature so we can manipulate it
					if(flags[1])
						manager.restoreSignature(context);
					
					//remove the current page
					manager.removeCurrentPage();
				}
				break;
				
				/*
				 * Adds every page of the session to the signature storage
				 */
			case 5:
				
				String fname = "";
				//add pages and append their paths
				while(!signature.isAfterLastPage())
				{
					fname = signature.getCurrentFileName();

					if(!manager.hasPage(fname))
					{
						//add the page to the document
						manager.addPage(fname);
						
						//initialize the signature for storage
						signature.clearStrokes();
					}					
					signature.setForward(true);
					signature.advancePage();
				}		
				break;				
														
			default:
				break;
		}

		return success;
	}
	
	protected void finish(Boolean result)
	{	
		running = false;
		listener.onTaskFinished(result, this.action);				
		super.onPostExecute(result);
	}
	
	/**
	 * Page name can be changed after this class is instantiated.
	 * Used here to always get who the current page is (long running tasks)
	 * 
	 * @param pageName
	 */
	public void setPageName(String pageName){
		this.pageName = pageName;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return this.run();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		this.finish((Boolean) result);
	}
}
