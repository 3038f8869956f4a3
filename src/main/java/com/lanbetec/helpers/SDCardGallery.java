/*
 * Gallery item that adds an integer id and a path string.
 */
package com.lanbetec.helpers;

public class SDCardGallery extends GalleryItem
{
	public int id;
	public String sdcardPath;
	
	public SDCardGallery()
	{
		super();
	}
}
