/*
 * Turns a categories XML document into Category objects in ActivityCategories.myCategories.
 * startDocument swaps in a new empty list. startElement resets the text buffer and creates a
 * Category at each <category>. characters gathers text, and endElement copies it into id or name
 * before appending the category on </category>.
 */
package com.belrorix.snapnews;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoriesXMLParser extends DefaultHandler 
{
	Category mycategory;
	StringBuilder builder;
	@Override
	public void startDocument() throws SAXException
	{
		 ActivityCategories.myCategories = new ArrayList<Category>(); 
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
		else if (localName.equals("name"))
		{
		}
		else if (localName.equals("categories"))
		{
		}
		else if (localName.equals("category"))
		{
			mycategory = new Category();
		}
		else
		{
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException 
	{
		if (localName.equals("category")) 
		{
			// The category is added only at its closing tag, so fields from every child element
			// are already set.
			ActivityCategories.myCategories.add(mycategory);
		}
		else if (localName.equalsIgnoreCase("id")) 
		{
			// Assumes <id> and <name> sit inside a <category>, after mycategory was created.
			mycategory.id = builder.toString();
		}
		else if (localName.equalsIgnoreCase("name")) 
		{
			mycategory.name = builder.toString();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException 
	{
		String tempString = new String(ch, start, length);
		// A parser may split one element's text over several calls, so chunks are appended, not
		// assigned.
		builder.append(tempString);
	}
}
