/*
 * Collects feed items into its own feeds list. Start tags reset the text buffer and create a Feeds
 * at <feed>. End tags copy the text into the matching field, and </feed> appends the item. On
 * </source_image>, and on a non-empty </media>, the image is also loaded: first from external
 * storage, otherwise over the network, with the download cached to storage. Because of that
 * network I/O, parsing has to run off the UI thread.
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

public class FeedsXMLParser extends DefaultHandler 
{
	Feeds myfeed;
	StringBuilder builder;
	// filled off the UI thread; MainActivity.loadFeeds adds these to MainActivity.myFeeds
	ArrayList<Feeds> feeds = new ArrayList<Feeds>();

	/**
	 * The list is set up at construction, not here, so a handler reused for a second document
	 * appends to the earlier items.
	 */
	@Override
	public void startDocument() throws SAXException
	{
	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException 
	{
		// The buffer is reset on every start tag, so at a leaf's end tag it holds only that leaf's
		// text.
		builder = new StringBuilder();
		if (localName.equals("id"))
		{
		}
		else if (localName.equals("time"))
		{
		}
		else if (localName.equals("date"))
		{
		}
		else if (localName.equals("tweetid"))
		{
		}
		else if (localName.equals("source"))
		{
		}
		else if (localName.equals("source_name"))
		{
		}
		else if (localName.equals("source_image"))
		{
		}
		else if (localName.equals("text"))
		{
		}
		else if (localName.equals("link"))
		{
		}
		else if (localName.equals("media"))
		{
		}
		else if (localName.equals("feeds"))
		{
		}
		else if (localName.equals("feed"))
		{
			myfeed = new Feeds();
		}
		else
		{
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException 
	{
		if (localName.equals("feed")) 
		{
			// The item is added only at its closing tag, after all of its child fields were set.
			feeds.add(myfeed);
		}
		else if (localName.equalsIgnoreCase("id")) 
		{
			myfeed.id = builder.toString();
		}
		else if (localName.equalsIgnoreCase("time")) 
		{
			myfeed.time = builder.toString();
		}
		else if (localName.equalsIgnoreCase("date")) 
		{
			myfeed.date = builder.toString();
		}
		else if (localName.equalsIgnoreCase("tweetid")) 
		{
			myfeed.tweetid = builder.toString();
		}
		else if (localName.equalsIgnoreCase("source")) 
		{
			myfeed.source = builder.toString();
		}
		else if (localName.equalsIgnoreCase("source_name")) 
		{
			myfeed.source_name = builder.toString();
		}
		else if (localName.equalsIgnoreCase("source_image")) 
		{
			// The value is a path relative both to the external storage root and to
			// MainActivity.link.
			myfeed.source_image = builder.toString();

			// Use the cached logo on external storage, otherwise download and cache it
			try 
			{
				File myfile = Environment.getExternalStorageDirectory();
				File myimage = new File(myfile,myfeed.source_image);
				// A path that resolves outside the storage root is not read and goes to the
				// download branch.
				if(isInside(myfile, myimage) && myimage.exists())
				{
					Bitmap bitmap = BitmapFactory.decodeFile(myimage.getPath());
					myfeed.sourcebmp = bitmap;
					Log.e("FeedsXMLParser","Source Image Found");
				}
				else
				{
					Log.e("FeedsXMLParser","Source Image NOT Found");
					// The URL is plain concatenation with no separator added.
					URL url = new URL(MainActivity.link+myfeed.source_image);
					InputStream is = url.openConnection().getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					myfeed.sourcebmp = bitmap;
					// The bitmap is already stored as null here, and the exception skips the save;
					// the outer catch swallows it.
					if (bitmap == null) throw new IOException("Not an image: " + url);

					String extr = Environment.getExternalStorageDirectory().toString();
					File mFolder = new File(extr + "/logos");
					if (!mFolder.exists()) 
					{
						mFolder.mkdir();
					}
					// Drop the six-character folder prefix from the image path
					String s = myfeed.source_image.substring(6,myfeed.source_image.length());

					File f = new File(mFolder.getAbsolutePath(), s);
					// The write happens only when the target resolves inside the logos folder.
					if (isInside(mFolder, f))
					{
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
			}
			catch (Exception e) 
			{
			}
		}
		else if (localName.equalsIgnoreCase("text")) 
		{
			myfeed.text = builder.toString();
		}
		else if (localName.equalsIgnoreCase("link")) 
		{
			myfeed.link = builder.toString();
		}
		else if (localName.equalsIgnoreCase("media")) 
		{
			// Unlike source_image, media is opened directly as a full URL, not joined to
			// MainActivity.link.
			myfeed.media = builder.toString();
			// An empty value skips loading and leaves mediabmp null; FeedsAdapter tests the same
			// empty string.
			if (!myfeed.media.equals(""))
			{
				// Media images are cached under snapmedia/ with '/' replaced by '-'
				try 
				{
					File myfile = Environment.getExternalStorageDirectory();
					// Turning every '/' into '-' makes the whole value one file name, e.g.
					// "a/b/c.png" is cached as snapmedia/a-b-c.png.
					String myMedia = "snapmedia/"+myfeed.media.replace('/', '-');
					File myimage = new File(myfile,myMedia);
					if(myimage.exists())
					{
						Bitmap bitmap = BitmapFactory.decodeFile(myimage.getPath());
						myfeed.mediabmp = bitmap;
						Log.e("FeedsXMLParser","Feed Image Found");
					}
					else
					{
						Log.e("FeedsXMLParser","Feed Image NOT Found");
						URL url = new URL(myfeed.media);
						InputStream is = url.openConnection().getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						myfeed.mediabmp = bitmap;
						// The exception skips the save; mediabmp stays null.
						if (bitmap == null) throw new IOException("Not an image: " + url);

						String extr = Environment.getExternalStorageDirectory().toString();
						File mFolder = new File(extr + "/snapmedia");
						if (!mFolder.exists()) 
						{
							mFolder.mkdir();
						}
						// This must match the name built above, or the cached file would never be
						// found on the next parse.
						String s = myfeed.media.replace('/', '-');

						File f = new File(mFolder.getAbsolutePath(), s);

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
				catch (Exception e) 
				{
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException 
	{
		String tempString = new String(ch, start, length);
		// Text for one element may arrive in several chunks, so each is appended.
		builder.append(tempString);
	}

	/**
	 * Both paths are canonicalised first. The trailing separator keeps "/sdcard/logosX/a" from
	 * matching base "/sdcard/logos". It throws IOException if a path cannot be resolved.
	 */
	private static boolean isInside(File base, File f) throws IOException
	{
		String basePath = base.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(basePath);
	}
}
