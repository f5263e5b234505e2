package com.garnenor.signature;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.garnenor.signature2.SignatureGrid;
import com.garnenor.signature2.SignatureSession;
import com.garnenor.homeloader.app.LoaderConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * This class is used to handle the entry or retrieval of
 * 	signature data from the signature store.
 *
 */
public class SignatureManager
{
	private SignatureStore store = null;

	/**
	 * Constructor
	 * 
	 * @param context The context
	 * @param init Initialize the storage?
	 */
	public SignatureManager(Context context, boolean init)
	{
		store = new SignatureStore();
		
		try 
		{
			store.init(context, init);
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (TransformerException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Parses space-separated tokens, each with a one-character prefix. A token containing "|" has
	 * a two-character prefix and first adds a -1 stroke marker. The last token is never parsed,
	 * and a final -1 always closes the list. Example: "a1.5 a2 |b3 z" adds 1.5, 2.0, -1, 3.0, -1.
	 */
	public static void parseFloatValues(String values, LinkedList dest)
	{
		//split into sub tags
		String[] parts = values.split(" ");
		String tmp;
		
		LinkedList parts_holder = new LinkedList(Arrays.asList(parts));

		while(parts_holder.size() > 1)
		{
			//search for a stroke
			if(((String) parts_holder.get(0)).indexOf("|") != -1)
			{
				//restore each stroke marker with -1
				dest.add(-1.0f);
				//cut off the 2 character prefix
				tmp = ((String) parts_holder.get(0)).substring(2);
			}
			else
			{
				//retrieve the data
				tmp = ((String) parts_holder.get(0)).substring(1);
			}
			
			dest.add(Float.parseFloat(tmp));			
			parts_holder.remove(0);
		}		
		
		dest.add(-1.0f);		
	}
	
	/**
	 * Uses the same token format as parseFloatValues, but each value is an "x,y" pair, and strokes
	 * are also fed to the grid by index into dest. Example: "p1,2 p3,4 |q5,6 z" adds (1,2), (3,4),
	 * (-1,-1), (5,6), (-1,-1); strokes start at 0 and 2 and are committed at 2 and 4. These
	 * indices match point positions only when dest starts empty.
	 */
	private static void parseTimedPoints(String coords, LinkedList dest, SignatureGrid grid)
	{
		long t = System.currentTimeMillis();
		
		//split into sub tags
		String[] parts = coords.split(" ");
		String[] tmp;
		PointF mPoint;

		LinkedList parts_holder = new LinkedList(Arrays.asList(parts));
		
		grid.startStroke(0);
				
		while(parts_holder.size() > 1)
		{
			//search for a stroke
			if(((String) parts_holder.get(0)).indexOf("|") != -1)
			{
				dest.add(new PointF(-1.0f, -1.0f));
				grid.commitStroke(dest.size() - 1);
								
				//cut off the 2 character prefix
				tmp = ((String) parts_holder.get(0)).substring(2).split(",");
				
				//prepare the next stroke for the grid
				grid.startStroke(dest.size() - 1);
			}
			else
			{
				//retrieve the data
				tmp = ((String) parts_holder.get(0)).substring(1).split(",");
			}

			mPoint = new PointF(Float.parseFloat(tmp[0]), Float.parseFloat(tmp[1]));
			
			//store the point in the stroke to the grid
			grid.extendCurrentStroke(mPoint);
			
			dest.add(mPoint);
					
			parts_holder.remove(0);
		}		
		
		dest.add(new PointF(-1.0f, -1.0f));
		grid.commitStroke(dest.size() - 1);					
		grid.logCellSizes();
		
		Log.e("TimeCapture", "TimeCapture : " + (System.currentTimeMillis() - t));
	}
	
	/**
	 * Works like parseTimedPoints, without the grid.
	 */
	private static void parsePoints(String coords, LinkedList dest)
	{
		//split into sub tags
		String[] parts = coords.split(" ");
		String[] tmp;
		PointF mPoint;
		
		LinkedList parts_holder = new LinkedList(Arrays.asList(parts));

		while(parts_holder.size() > 1)
		{
			//search for a stroke
			if(((String) parts_holder.get(0)).indexOf("|") != -1)
			{
				dest.add(new PointF(-1.0f, -1.0f));
				//cut off the 2 character prefix
				tmp = ((String) parts_holder.get(0)).substring(2).split(",");
			}
			else
			{
				//retrieve the data
				tmp = ((String) parts_holder.get(0)).substring(1).split(",");
			}
			
			mPoint = new PointF(Float.parseFloat(tmp[0]), Float.parseFloat(tmp[1]));			
			dest.add(mPoint);
			
			parts_holder.remove(0);
		}		
		
		dest.add(new PointF(-1.0f, -1.0f));		
	}
	
	private static void parseCoordinates(String values, LinkedList dest)
	{
		parsePoints(values, dest);
	}
	

	/**
	 * Restore the stored signature data of the current page into the session.
	 * 
	 * @param context
	 */
	public void restoreSignature(Context context)
	{
		SignatureSession session = SignatureSession.getInstance();
		LoaderConfig config = store.readPage(context, session.getCurrentFileName());
		
		session.clearStrokes();
		// Width and height must hold decimal integer text, since they are parsed outside the try
		// below. A page with nothing stored keeps the grid it has.
		SignatureGrid sigGrid = config == null ? null : session.newGrid(Integer.parseInt(config.getWebViewWidth()), Integer.parseInt(config.getWebViewHeight()));
		
		try{
			//config will be null if nothing was found
			if(config != null)
			{
				parseTimedPoints(config.getSignatureCoordinates(), session.getPoints(),sigGrid);
				parseFloatValues(config.getSignaturePressure(), session.getPressures());
				parseCoordinates(config.getSignatureSpeed(), session.getVelocities());		
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Add a signature page entry to the store
	 * 
	 * @param name
	 */
	public void addPage(String name)
	{
		try {
			store.addPage(name);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 
		catch (IndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Attempt to remove the signature page from the store.
	 * 
	 * @return Success of operation.
	 */
	public boolean removeCurrentPage()
	{		
		try 
		{				
			String name = SignatureSession.getInstance().getCurrentFileName();		
			return store.removePage(name);
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (TransformerException e) 
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Retrieve the flags for the current page from the store.
	 * 
	 * @return Whether the page exists and whether it has a signature path.
	 */
	public boolean[] getCurrentPageFlags()
	{
		try 
		{
			String name = SignatureSession.getInstance().getCurrentFileName();
			return store.getPageFlags(name);
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		}
		
		return new boolean[2];
	}
	
	/**
	 * Attempt to retrieve the flags for the signature page from the store.
	 * 
	 * @return Whether the page exists and whether it has a signature path.
	 */
	public boolean[] getPageFlags(String name){
		
		try {
			return this.store.getPageFlags(name);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return new boolean[2];
	}
	
	/**
	 * Check for a page in the signature store.
	 * 
	 * @param name
	 * @return Success of operation.
	 */
	public boolean hasPage(String name)
	{
		try 
		{
			return store.hasPage(name);
			
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return false;
	}
}
