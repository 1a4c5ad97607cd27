/*
 * Checks how FeedsXMLParser finds a feed's source logo. parse() feeds it a one-feed document
 * naming a path under external storage and returns the parsed feed. A file already at that path is
 * used as it is, and a missing one is downloaded and saved there. A path leading outside the
 * storage directory yields no bitmap.
 */
package com.belrorix.snapnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ImageCacheTest extends AppTest {

	static Feeds parse(String sourceImage) throws Exception {
		FeedsXMLParser handler = new FeedsXMLParser();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(
			"<feeds><feed><id>1</id><source_image>" + sourceImage + "</source_image><media></media></feed></feeds>")));
		return handler.feeds.get(0);
	}

	@Test
	public void logosComeFromTheCacheElseAreDownloadedAndSaved() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		File wide = new File("stubs/backend/data/media/chip.png");
		new File(storage, "logos").mkdirs();
		Files.copy(wide.toPath(), new File(storage, "logos/worldwire.png").toPath());
		// The copied image is 160 pixels wide, so this width shows the cached file was used rather
		// than a download, which gives 48.
		assertEquals(160, parse("logos/worldwire.png").sourcebmp.getWidth());

		assertFalse(new File(storage, "logos/matchday.png").exists());
		assertEquals(48, parse("logos/matchday.png").sourcebmp.getWidth());
		assertTrue(new File(storage, "logos/matchday.png").isFile());

		Files.copy(wide.toPath(), new File(storage.getParentFile(), "x").toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertNull(parse("../x").sourcebmp);
	}
}
