/*
 * Supplies Android-like SAX parsers on the JVM. It wraps the JVM's default factory, sets it to
 * namespace-aware once in the constructor, and forwards parser creation and feature calls to it.
 * Because every call goes to that one wrapped factory, a feature set here applies to all parsers
 * made afterwards.
 */
package com.belrorix.snapnews;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Part of the host: on Android, SAXParserFactory.newInstance() hands out namespace-aware parsers,
 * so the app's handlers find element names in localName. The JVM's default parsers are not, so
 * under Robolectric this factory, named in META-INF/services, gives the app Android's default.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance() is used rather than newInstance(), which would consult the service
	 * entry again and could return this class itself.
	 */
	private final SAXParserFactory jvmFactory = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		jvmFactory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jvmFactory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jvmFactory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jvmFactory.getFeature(name);
	}
}
