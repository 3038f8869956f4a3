package com.lanbetec.helpers;

/**
 * A picture of the gallery grid; a tap on it flips isSelected.
 */
public class GalleryItem
{
	public boolean isSelected;
}
