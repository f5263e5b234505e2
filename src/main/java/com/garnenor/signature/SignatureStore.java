/*
 * Keeps signature capture data in an XML file, SignatureFile.xml, under a root pages element, with
 * one page element per saved page. Each page's name attribute and each stored value is Base64 text
 * made by encode, so lookups encode the wanted name and compare it with equalsIgnoreCase against
 * the stored attribute. init must run first: it sets filePath and fileUri, which writeDocument and
 * the DOM methods addPage, removePage, hasPage and getPageFlags use. Each DOM method re-parses the
 * whole file and rewrites it when something changes, while readPage streams the file with a pull
 * parser from a path it builds from the context.
 */
package com.garnenor.signature;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.garnenor.signature2.SignatureSession;
import com.garnenor.homeloader.app.LoaderConfig;
import com.garnenor.webPages.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class stores data accumulated during the signature entry process in an XML file.
 * Each "page" tag under the root "pages" tag represents a page; the data stored about
 * each page is kept in sub tags as Base64 encoded text.
 *
 */
public class SignatureStore
{
	/**
	 * The factory and builder are rebuilt by each DOM method before parsing, so no method depends
	 * on another having built them.
	 */
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	/**
	 * File URI string of the signature file, passed to DocumentBuilder.parse; it stays null until
	 * init runs.
	 */
	private String fileUri;
	/**
	 * Filesystem path of the signature file that writeDocument overwrites; set by init.
	 */
	private String filePath;
	/**
	 * Session singleton whose paths, location and view size addPage writes out.
	 */
	private SignatureSession signature = SignatureSession.getInstance();
	
	/**
	 * Write the document to the signature file, creating the file if needed.
	 * 
	 * @param omitXmlDecl If specified, removes the xml declaration tags
	 * @param document The document to operate on.
	 * @throws IOException
	 * @throws TransformerException
	 */
	private void writeDocument(boolean omitXmlDecl, Document document) throws IOException, TransformerException
	{		
		// Indenting puts whitespace text nodes between elements, which readPage skips and the DOM
		// lookups pass over by checking node names.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty("indent", "yes");
		// Only init's reset passes true, so the freshly written empty root has no XML declaration
		// while later writes have one.
		if(omitXmlDecl) transformer.setOutputProperty("omit-xml-declaration", "yes");
			
		//get a file object
		//-----------------
		File file = new File(filePath);
		if(!file.exists())
			file.createNewFile();
		
		// StreamResult replaces the whole file contents, so the document passed in must hold every
		// page, not just the changed one.
		StreamResult result = new StreamResult(file);  
        DOMSource source = new DOMSource(document);  
		transformer.transform(source, result);	
	}
	
	private String decode(String value){
		// Round-trips with encode using the platform default charset; null passes through as null
		// in both directions.
		return value == null ? null : new String(Base64.decode(value.getBytes(), Base64.DEFAULT));
	}
	
	private String encode(String value){
		return value == null ? null : Base64.encodeToString(value.getBytes(), Base64.DEFAULT);  
	}
	
	/**
	 * Read the stored properties of a page from the signature file.
	 * 
	 * @param context The context
	 * @param pageName Page name to search for
	 * @return The retrieved properties for the selected page, or null if it was not found
	 */
	public LoaderConfig readPage(Context context, String pageName)
	{
		// Encoded the same way as the stored name attribute, so the comparison below is between
		// Base64 forms.
		pageName = Base64.encodeToString(pageName.getBytes(), Base64.DEFAULT);  
		
		// Built from the context rather than filePath, so readPage works even before init has run.
		String path = FileUtils.getFilePath(context, "SignatureFile.xml");
		
		XmlPullParser parser = Xml.newPullParser();
		boolean foundPage = false;
		// Filled in while the matching page is open and returned at that page's end tag.
		LoaderConfig p = new LoaderConfig();
		FileInputStream in = null;
		// A missing file or a malformed document raises an exception that is caught below, and the
		// method then returns null.
		try 
		{
			in = new FileInputStream(path);
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			
			System.out.println("->>>--Start Parsing For--->---"+pageName);
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{ 
				switch (eventType) 
				{
					case XmlPullParser.START_DOCUMENT:
				
						break;
						
					case XmlPullParser.START_TAG:
						
						String tag = parser.getName();

						if("pages".equalsIgnoreCase(tag)){
							
						} else if("page".equalsIgnoreCase(tag)){
							
							String strTmp = parser.getAttributeValue("", "name");
							// foundPage is reset at each page start tag, so field tags are read
							// only inside the matching page. With duplicate names the first match
							// is returned, because its end tag returns at once.
							if(strTmp.equalsIgnoreCase(pageName)){
								p.setSource(decode(strTmp));
								foundPage = true;

							}
							else {
								// For pages A then B, asking for B sets foundPage false at A,
								// ignores A's fields, sets it true at B and returns at B's end
								// tag.
								foundPage = false;
							}
						} else if("SignatureFieldColor".equalsIgnoreCase(tag) && 
								true == foundPage){	
							
						} else if("SignatureFieldCoordinates".equalsIgnoreCase(tag) && 
								true == foundPage){
							// Steps from the start tag to its text event; the loop's own next()
							// below then lands on this field's end tag.
							parser.next();
							p.setSignatureCoordinates(decode(parser.getText()));

						} else if("SignatureFields".equalsIgnoreCase(tag) && 
								true == foundPage){
							
						} else if("SignatureFieldPressure".equalsIgnoreCase(tag) && 
								true == foundPage){
							parser.next();
							p.setSignaturePressure(decode(parser.getText()));

						} else if("SignatureFieldSpeed".equalsIgnoreCase(tag) && 
								true == foundPage){
							parser.next();
							p.setSignatureSpeed(decode(parser.getText()));

						} else if("WebViewHeight".equalsIgnoreCase(tag) && 
								true == foundPage){
							parser.next();
							p.setWebViewHeight(decode(parser.getText()));

						} else if("WebViewWidth".equalsIgnoreCase(tag) && 
								true == foundPage){
							parser.next();
							p.setWebViewWidth(decode(parser.getText()));

						} else if("CapturedImage".equalsIgnoreCase(tag) && 
								true == foundPage){								

						} else if("GPSCoordinates".equalsIgnoreCase(tag) && 
								true == foundPage){
							parser.next();
							p.setGpsCoordinates(decode(parser.getText()));
						}
						
						break;
						
					case XmlPullParser.END_TAG:				

						String name = parser.getName();

						// Only the closing tag of the matching page ends the search; end tags of
						// its fields and of other pages fall through.
						if (name.equalsIgnoreCase ("page") && true == foundPage){
							return p;
						}
						break;
				}
				eventType = parser.next();
			}	
								
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) { }
		}
		
		// Reached when no page name matches or reading failed.
		return null;
	}

	/*
	 * Sets up the signature file.  When reset is set, the file is
	 * recreated with an empty "pages" root.
	 */
	public void init(Context context, boolean reset) throws IOException, ParserConfigurationException, TransformerException
	{		
		// filePath and fileUri are set whether or not reset is true, so init must run before every
		// other method except readPage.
		filePath = FileUtils.getFilePath(context, "SignatureFile.xml");
		
		if(reset){
			File file = new File(filePath);
			file.delete();
		}
			
		Uri targetUri = Uri.fromFile(new File(filePath));
		this.fileUri = targetUri + "";		
		
		factory = DocumentBuilderFactory.newInstance();  
		builder = factory.newDocumentBuilder();   
		
		//create the document
		//---------------------
        Document document = builder.newDocument(); 
        
        // Without reset the built document is never written, which leaves an existing file
        // untouched.
        if(reset){
	        //append the root element
	        //---------------------
	        Element root = document.createElement("pages");        
	        document.appendChild(root);    
	        
	        //write the document
			//---------------------
	        writeDocument(true, document);	        
        }
	}
	
	public void addPage(String name) throws IOException, ParserConfigurationException, SAXException
	{
		factory = DocumentBuilderFactory.newInstance(); 
		builder = factory.newDocumentBuilder();   
			
		//get the document from the xml file
		//-------------------------------------
		 Document document = builder.parse(fileUri);
		
        //get the parent node of a document
		//-------------------------------------
        Element root = document.getDocumentElement();        
        // The new page is appended after every page already stored. No check is made for an
        // existing page with the same name, so a duplicate can be added, and the lookups here then
        // see only the first one.
        Element page = document.createElement("page");		
        page.setAttribute("name", encode(name));
        root.appendChild(page);         
        
        //a single signature field per page
		for(int i = 0; i < 1; i++)
		{
			//append signature fields node
			
			//---------------------
			Log.e("Tracking", "===TRACK =====WRITING TAG NAME=============" + name);
			// The loop body runs once, giving the page a single SignatureFields element with the
			// encoded name Field1 that holds coordinate, speed, pressure and empty color children.
			Element fields = document.createElement("SignatureFields");
			fields.setAttribute("name", encode("Field1"));
			page.appendChild(fields);
			
	         //append signature fields coordinate path
			//---------------------
			Log.e("Tracking", "===TRACK =====WRITING SIG PATH=============");
			Element coords = document.createElement("SignatureFieldCoordinates");
			// getPageFlags later reads this text node to decide whether the page has a signature.
			coords.appendChild(document.createTextNode(encode(signature.getMovePath())));        
			fields.appendChild(coords);
	     	
	     	//write speed path
	     	//---------------------
			Log.e("Tracking", "===TRACK =====WRITING SPEED DATA=============");
			Element speed = document.createElement("SignatureFieldSpeed");
			speed.appendChild(document.createTextNode(encode(signature.getVelocityPath())));        
			fields.appendChild(speed);	      
					
	     	//write pressure path
	     	//---------------------
			Log.e("Tracking", "===TRACK =====WRITING PRESSURE DATA=============");
			Element pressure = document.createElement("SignatureFieldPressure");
			pressure.appendChild(document.createTextNode(encode(signature.getPressurePath())));        
			fields.appendChild(pressure);	      

			//write an empty color
	     	//---------------------------------
			Log.e("Tracking", "===TRACK =====WRITING FIELD COLOR=============");
			Element color = document.createElement("SignatureFieldColor");
			color.appendChild(document.createTextNode(encode("")));        
			fields.appendChild(color);
		}
		
		//GPS Path
		//--------------------------------------
		Log.e("Tracking", "===TRACK =====WRITING GPS DATA=============");
		// GPS, width, height and the empty image sit directly under page, beside SignatureFields;
		// readPage finds them by tag name at any depth.
		Element gpsCoords = document.createElement("GPSCoordinates");
		gpsCoords.appendChild(document.createTextNode(encode(signature.getLocation())));
		page.appendChild(gpsCoords);

		//WebView Width
		//--------------------------------------
		Log.e("Tracking", "===TRACK =====WRITING WIDTH=============");
		Element width = document.createElement("WebViewWidth");
		// SignatureManager.restoreSignature parses the decoded width and height as integers, so
		// these values must decode to decimal integer text.
		width.appendChild(document.createTextNode(encode(signature.getWebViewWidth())));        
		page.appendChild(width);
		
		//WebView Height
		//--------------------------------------
		Log.e("Tracking", "===TRACK =====WRITING HEIGHT=============");
        Element height = document.createElement("WebViewHeight");
        height.appendChild(document.createTextNode(encode(signature.getWebViewHeight())));        
        page.appendChild(height);		
        
        //Captured Image
		//--------------------------------------------
		Log.e("Tracking", "===TRACK =====WRITING IMAGE=============");
		Element image = document.createElement("CapturedImage");
		image.appendChild(document.createTextNode(encode("")));        
		page.appendChild(image);		
		
		// A write failure is logged here and not rethrown, so addPage returns normally even when
		// the file was not updated.
		try 
		{
			writeDocument(false, document);
		} 
		catch (TransformerException e) 
		{
			e.printStackTrace();
		}		
	}

	public boolean removePage(String name) throws IOException, ParserConfigurationException, TransformerException, SAXException
	{		
		name = encode(name);
		
		factory = DocumentBuilderFactory.newInstance(); 
		builder = factory.newDocumentBuilder();   
		
		//get the document from the xml file
		//-------------------------------------
		Document document = builder.parse(fileUri);		
		NodeList signatures = document.getElementsByTagName("page");
		boolean found = false;
		
		
		// getElementsByTagName returns a live list; the loop breaks right after removing a node,
		// so indexes never shift under it.
		for(int i = 0; i < signatures.getLength(); i++)
		{		
			Node curr = signatures.item(i);
			// Compares the first attribute, which for pages written by addPage is name.
			if(curr.getAttributes().item(0).getNodeValue().equalsIgnoreCase(name))
			{
				curr.getParentNode().removeChild(curr);
				// The file is rewritten only when a page is removed; otherwise it stays as it was
				// and false is returned.
				writeDocument(false, document);
				
				found = true;		
				break;
			}
		}
		
		return found;
	}

	public boolean hasPage(String name) throws IOException, ParserConfigurationException, SAXException
	{
		name = encode(name);
		
		factory = DocumentBuilderFactory.newInstance(); 
		builder = factory.newDocumentBuilder();   
		 
		//get the document from the xml file
		//-------------------------------------
		 Document document = builder.parse(fileUri);		
		 
		 NodeList signatures = document.getElementsByTagName("page");
		
		 boolean found = false;
		 
		 for(int i = 0; i < signatures.getLength(); i++)
		 {	
			Node curr = signatures.item(i);
				 
			// Matches the same way as removePage but never writes the file.
			if(curr.getAttributes().item(0).getNodeValue().equalsIgnoreCase(name))
			{
				 found = true;					
				 break;
			 }			 				
		 }
		
		return found;
	}

	public boolean[] getPageFlags(String name) throws IOException, ParserConfigurationException, SAXException
	{

		name = encode(name);
		
		Node curr;
		// flags[0] means a page with this name exists, and flags[1] means its coordinate text is
		// non-empty; both stay false when nothing matches.
		boolean[] flags = new boolean[2];
		
		factory = DocumentBuilderFactory.newInstance(); 
		builder = factory.newDocumentBuilder();   
		 
		//builds a document from the xml file
		//---------------------------------------
		 Document document = builder.parse(fileUri);	
		 
		 NodeList pages = document.getElementsByTagName("page");
		 
		 for(int i = 0; i < pages.getLength(); i++)
		 {	
			curr = pages.item(i);
				 
			if(curr.getAttributes().item(0).getNodeValue().equalsIgnoreCase(name))
			{
				//the page exists
				flags[0] = true;
				
				// Child nodes include whitespace text from indenting, so each one is matched by
				// node name.
				for (int j = 0; j < curr.getChildNodes().getLength(); j++) 
				{
					//only a page with a signatures node will have validated paths to store
					if(curr.getChildNodes().item(j).getNodeName().equalsIgnoreCase("SignatureFields"))
					{
						curr = curr.getChildNodes().item(j);
						
						for (int k = 0; k < curr.getChildNodes().getLength(); k++) 
						{
							if(curr.getChildNodes().item(k).getNodeName().equalsIgnoreCase("SignatureFieldCoordinates"))
							{	
								curr = curr.getChildNodes().item(k);
								
								// The coordinate element's first child is the Base64 text node
								// that addPage wrote; an element with no children leaves flags[1]
								// false.
								if(curr.getChildNodes() != null && curr.getChildNodes().getLength() > 0)
								{
									String value = curr.getChildNodes().item(0).getNodeValue();
									
									//we've found the path and have a signature for this page
									flags[1] = value != null && !value.equalsIgnoreCase("");
								}
							}
						}
					}				
				}	
			}			 				
		 }
		
		return flags;
	}
}
