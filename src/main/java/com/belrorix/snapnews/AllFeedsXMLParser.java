/*
 * Maps each child element of a feed onto the Feeds field of the same name, using its text.
 * startElement starts a new text buffer for every element, and a new Feeds for <feed>; characters
 * appends to that buffer. endElement copies the buffer into the current feed, or at </feed> adds
 * the feed to the list. For source_image and media it also loads a bitmap, from a file under
 * external storage when one exists or else over the network, and saves a PNG copy for later
 * parses.
 */
package com.belrorix.snapnews;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the feeds XML. Each <feed> becomes a Feeds object, added to feeds at its end
 * tag; ActivityGlobe.loadFeeds moves them to ActivityGlobe.myFeeds on the UI thread. Image files
 * are read or downloaded during parsing, so it has to run off the UI thread.
 */
public class AllFeedsXMLParser extends DefaultHandler{	
	/**
	 * The feed being filled; set at each <feed> start, and every child end tag writes into
	 * whichever feed was started last.
	 */
	Feeds myfeed;
	/**
	 * Text of the most recently opened element; it is reset at every start tag, so only leaf
	 * elements' text is kept.
	 */
	StringBuilder builder;	
	/**
	 * ActivityGlobe.loadFeeds replaces this with its own list before parsing; otherwise this empty
	 * list is used.
	 */
	ArrayList<Feeds> feeds = new ArrayList<Feeds>();
	
	@Override
    public void startDocument() throws SAXException 
    {    	  	      
    }
    
    //catch the beginning of an element
    public void startElement( String uri, String localName, String qName, 
            			Attributes attributes) throws SAXException 
    {
    	
    	// Resetting here drops any text gathered for an enclosing element, which endElement never
    	// reads.
    	builder = new StringBuilder();   	  
	    // Apart from <feed>, these branches do nothing; tag names are matched exactly here but
	    // ignoring case in endElement.
	    if(localName.equals("id"))
	    {    	    	
	    }
	    else if(localName.equals("time"))
	    {
	    }
	    else if(localName.equals("date"))
	    {
	    }
	    else if(localName.equals("tweetid"))
	    {
	    }
	    else if(localName.equals("source"))
	    {
	    }
	    else if(localName.equals("source_name"))
	    {
	    }
	    else if(localName.equals("source_image"))
	    {
	    }
	    else if(localName.equals("text"))
	    {
	    }	    
	    else if(localName.equals("link"))
	    {
	    }	    
	    else if(localName.equals("media"))
	    {
	    }
	    else if(localName.equals("feeds"))
	    {
	    }	    
        else if(localName.equals("feed"))
        {
           myfeed = new Feeds();
        }
    }  
    
   //detect the end of an element 
    @SuppressLint("SdCardPath")
	public void endElement(String uri, String localName, String qName) throws SAXException 
    {
    	if(localName.equals("feed"))
    	{
    		// The feed is added only at its end tag, after all its fields and bitmaps have been
    		// filled.
    		feeds.add(myfeed);
    	}
    	else if(localName.equalsIgnoreCase("id"))
    	{
    		myfeed.id=builder.toString();
    	}
    	else if(localName.equalsIgnoreCase("time"))
    	{
    		myfeed.time=builder.toString();
    	}
    	else if(localName.equalsIgnoreCase("date"))
    	{
    		myfeed.date=builder.toString();
    	}
    	else if(localName.equalsIgnoreCase("tweetid"))
    	{
    		myfeed.tweetid=builder.toString();
    	}
    	else if(localName.equalsIgnoreCase("source"))
    	{
    		myfeed.source=builder.toString();
    	}    	
    	else if(localName.equalsIgnoreCase("source_name"))
    	{
    		myfeed.source_name=builder.toString();
    	}    	
    	else if(localName.equalsIgnoreCase("source_image"))
    	{
    		myfeed.source_image=builder.toString();
    		try
    		{
	    		File myfile=Environment.getExternalStorageDirectory();
	    		File myimage = new File(myfile,myfeed.source_image);
	    		// Canonical paths are compared, so a name whose ".." steps lead outside external
	    		// storage is rejected; the IOException is swallowed below, leaving sourcebmp
	    		// unset.
	    		if(!isInsideFolder(myfile, myimage))
	    		{
	    			throw new IOException("Invalid source image path: "+myfeed.source_image);
	    		}
	    		Bitmap bitmap = null;
	    		if(myimage.exists())
	    		{        	
	    			bitmap = BitmapFactory.decodeFile(myimage.getPath());
	    			myfeed.sourcebmp=bitmap;
	    			Log.e("FeedsXMLParser", "Source Image Found");
	    		}
	    		else
	    		{
	    			// Download the logo and cache it under /logos
	    			Log.e("FeedsXMLParser", "Source Image NOT Found");
	    			// The logo is fetched from the shared base link plus the same relative name;
	    			// sourcebmp is assigned before the null check, so a response that is not an
	    			// image leaves it null.
	    			URL url = new URL(MainActivity.link+myfeed.source_image);
		        	InputStream is = url.openConnection().getInputStream();
		        	bitmap = BitmapFactory.decodeStream(is);
		        	is.close();
		        	myfeed.sourcebmp=bitmap;
		        	if (bitmap == null) throw new IOException("Not an image: " + url);
		        	String extr = Environment.getExternalStorageDirectory().toString();
		        	File mFolder = new File(extr + "/logos");
				    if (!mFolder.exists()) 
				    {
				        mFolder.mkdir();
				    }				    
				    // The cache name drops the first six characters of source_image; a name
				    // shorter than six characters throws here, and the exception is swallowed
				    // below.
				    String s=myfeed.source_image.substring(6, myfeed.source_image.length() );
				    File f = new File(mFolder.getAbsolutePath(),s);				    
				    if(!isInsideFolder(mFolder, f))
				    {
				    	throw new IOException("Invalid source image path: "+myfeed.source_image);
				    }
		    		
				    try (FileOutputStream fos = new FileOutputStream(f))
				    {
				        // PNG is lossless, so the quality value 70 does not change the output;
				        // write errors are only printed.
				        bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
				        fos.flush();
				    } 
				    catch (FileNotFoundException e) 
				    {
				        e.printStackTrace();
				    } 
				    catch (Exception e) 
				    {
				        e.printStackTrace();
				    }
	    		}	
    		}
    		catch(Exception exio)
    		{
    			
    		}
    	}
    	else if(localName.equalsIgnoreCase("text"))
    	{
    		myfeed.text=builder.toString();
    	}    	
    	else if(localName.equalsIgnoreCase("link"))
    	{
    		myfeed.link=builder.toString();
    	}    	
    	else if(localName.equalsIgnoreCase("media"))
    	{
    		myfeed.media=builder.toString();
    		if(!myfeed.media.equals(""))
    		{
    			try
    			{	    		
	    			File myfile=Environment.getExternalStorageDirectory();
	    			// Slashes become dashes so the whole media string is one file name:
	    			// "a/b/c.jpg" is looked up as snapmedia/a-b-c.jpg.
	    			String myMedia="snapmedia/"+myfeed.media.replace('/','-');
	    			File myimage = new File(myfile,myMedia);
	        		Bitmap bitmap = null;
	        		if(myimage.exists())
	        		{        	
	        			bitmap = BitmapFactory.decodeFile(myimage.getPath());
	        			myfeed.mediabmp=bitmap;
	        			Log.e("FeedsXMLParser", "Feed Image Found");
	        		}
	        		else
	        		{
	        			// Download the feed image and cache it under /snapmedia
	        			Log.e("FeedsXMLParser", "Feed Image NOT Found");
	        			// Unlike the logo, the media value is used as a complete URL on its own.
	        			URL url = new URL(myfeed.media);
		        		InputStream is = url.openConnection().getInputStream();
		        		bitmap = BitmapFactory.decodeStream(is);
		        		is.close();
			        	myfeed.mediabmp=bitmap;
			        	if (bitmap == null) throw new IOException("Not an image: " + url);
			        	String extr = Environment.getExternalStorageDirectory().toString();
			        	File mFolder = new File(extr + "/snapmedia");
					    if (!mFolder.exists()) 
					    {
					        mFolder.mkdir();
					    }				    
					    // Built the same way as the lookup name above, so a later parse finds the
					    // saved copy.
					    String s=myfeed.media.replace('/','-');
					    File f = new File(mFolder.getAbsolutePath(),s);
			    		
					    try (FileOutputStream fos = new FileOutputStream(f))
					    {
					        bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
					        fos.flush();
					    } 
					    catch (FileNotFoundException e) 
					    {
					        e.printStackTrace();
					    } 
					    catch (Exception e) 
					    {
					        e.printStackTrace();
					    }
	        		}	
    			}
        		catch(Exception exio)
        		{
        			
        		}
    		}
    	}

    }
    
    /**
     * SAX may split one text node across several calls, so each piece is appended rather than
     * assigned.
     */
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
    	String tempString = new String(ch, start, length);
      	builder.append(tempString);
    }
    
    /**
     * Adding the separator before the prefix test keeps a sibling folder with a longer name out:
     * with folder /x/logos, /x/logos2/a.png fails while /x/logos/a.png passes.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
    	String folderPath = folder.getCanonicalPath();
    	String filePath = file.getCanonicalPath();
    	return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }
}
