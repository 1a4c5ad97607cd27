/*
 * Holds one category's id and display name as read from XML.
 */
package com.belrorix.snapnews;

public class Category 
{
	public String id;
	public String name;
}
