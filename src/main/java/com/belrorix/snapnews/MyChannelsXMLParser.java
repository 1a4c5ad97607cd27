/*
 * A SAX handler that rebuilds ActivityMysubscriptions.myChannels from a channels XML document, one
 * Channel per channel element. startElement resets the text buffer and opens a new Channel at each
 * channel tag, and characters collects the text. endElement copies that text into the current
 * Channel's id, name, source_image or push field, and adds the Channel to the list when its
 * element closes. For source_image it also loads the logo bitmap, from external storage when
 * present or else by download, and saves downloads in a logos folder.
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

public class MyChannelsXMLParser extends DefaultHandler {
	/**
	 * The channel being built; child elements must appear inside a channel element, or their
	 * fields are set on the previous Channel or on null.
	 */
	Channel mychannel;
	StringBuilder builder;	
	
	public void startDocument() throws SAXException {
		 // Each parse replaces the list instead of adding to it.
		 ActivityMysubscriptions.myChannels = new ArrayList<Channel>();
	}
	public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {
		// Reset on every element so each field gets only its own text.
		builder=new StringBuilder();
		if (localName.equals("id")) {
		} else if (localName.equals("name")) {
		} else if (localName.equals("source_image")) {
		} else if (localName.equals("push")) {
		} else if (localName.equals("channels")) {				
		} else if (localName.equals("channel")) {
			mychannel=new Channel();
		}
	}

	@SuppressLint("SdCardPath")
	public void endElement(String namespaceURI, String localName,String qName) throws SAXException {
		if (localName.equals("channel")) {
			ActivityMysubscriptions.myChannels.add(mychannel);
		} else if (localName.equalsIgnoreCase("id")) {
			mychannel.id=builder.toString();
		} else if (localName.equalsIgnoreCase("name")) {
			mychannel.name=builder.toString();
		} else if (localName.equalsIgnoreCase("source_image")) {				
		   mychannel.source_image=builder.toString();
		   // Any failure while loading or saving is swallowed by the outer catch, which leaves
		   // source_image set but sourcebmp null or unset.
		   try {
			//checking if we downloaded the source image before or not
		    File myfile = Environment.getExternalStorageDirectory();
		    File myimage = new File(myfile, mychannel.source_image);
			// A source_image path that resolves outside external storage is not read from disk and
			// goes to the download branch.
			if(isInside(myfile, myimage) && myimage.exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(myimage.getPath());	
				mychannel.sourcebmp=bitmap;
				Log.e("FeedsXMLParser", "Source Image Found");
			}
			else{
				Log.e("FeedsXMLParser", "Source Image NOT Found");
    	        //downloading the source image
				URL url = new URL(MainActivity.link+mychannel.source_image);
				InputStream is = url.openConnection().getInputStream();   
			    Bitmap bitmap = BitmapFactory.decodeStream(is);
			    is.close();
				mychannel.sourcebmp=bitmap;
				// A stream that is not an image leaves sourcebmp null and skips saving, through
				// the outer catch.
				if (bitmap == null) throw new IOException("Not an image: " + url);
				//saving the source image in logos folder
				String extr= Environment.getExternalStorageDirectory()
				.toString();	
				File mFolder = new File(extr+"/logos");
				if(!mFolder.exists()) {
					mFolder.mkdir();
				}
				// The file name is source_image without its first six characters; a shorter value
				// throws and is caught by the outer catch.
				String s=mychannel.source_image.substring(6,mychannel.source_image.length());
				File f = new File(mFolder.getAbsolutePath(),s);	
				if (isInside(mFolder, f)) {
				try (FileOutputStream fos = new FileOutputStream(f)) {
					   bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
					    fos.flush();
				} catch(FileNotFoundException e) {
					   e.printStackTrace();
				} catch (Exception e) {
					   e.printStackTrace();
				}
				}
			}
		} catch (Exception e) {}
		} else if (localName.equalsIgnoreCase("push")) {
			mychannel.push=builder.toString();
		}	
	}
	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		// The trailing separator matters: "/x/logos2/a" is not inside "/x/logos", but "/x/logos/a"
		// is.
		return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tempString=new String(ch,start,length);
		// The parser may deliver one text node in several calls, so the pieces are appended.
		builder.append(tempString);
	}
}
