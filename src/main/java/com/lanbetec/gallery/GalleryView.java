/*
 * Keeps one list of media store photos that both the adapter and the click listener index by grid
 * position, so a cell's position is always its index in that list. displayImagesFromSDCard fills
 * the list and refreshes the grid. Each tap flips the item's own isSelected and redraws, so the
 * dimming follows the selection. setGalleryInterface must come before the first tap, because the
 * listener calls it with no check.
 */
package com.lanbetec.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanbetec.helpers.GalleryItem;
import com.lanbetec.helpers.SDCardGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A grid of the device's photos: the media store's images whose file exists. A tap selects or
 * deselects a photo and tells the GalleryInterface. Thumbnails load through the universal image
 * loader, which the host activity sets up.
 */
public class GalleryView extends GridView
{
	public interface GalleryInterface
	{
		void onItemSelected(GalleryItem item, int position);

		void onItemDeselected(GalleryItem item, int position);

		void clickOnErrorImage(GalleryItem item, int position);

		void maxSelectedItemsReached(GalleryItem item, int position);

		void selectedItemsOverflow(GalleryItem item, int position);
	}

	/**
	 * Replaced whole by displayImagesFromSDCard and never reordered elsewhere, so positions stay
	 * stable between loads.
	 */
	ArrayList<SDCardGallery> items = new ArrayList<SDCardGallery>();
	GalleryInterface galleryInterface;
	// When set, selected photos are shown dimmed.
	boolean displayCheck = true;

	BaseAdapter adapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled cell already has its scale type and size, so only its picture and alpha
			// are set again below.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null)
			{
				imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The height equals the column width, which makes each cell square.
				imageView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getColumnWidth()));
			}
			SDCardGallery item = items.get(position);
			// The loader takes a URI string, so the stored file path becomes a file URI.
			ImageLoader.getInstance().displayImage(Uri.fromFile(new File(item.sdcardPath)).toString(), imageView);
			// Example: with displayCheck true, a selected photo draws at 0.5 alpha; with it false,
			// every photo draws at 1.
			imageView.setAlpha(displayCheck && item.isSelected ? 0.5f : 1f);
			return imageView;
		}
	};

	public GalleryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SDCardGallery item = items.get(position);
				item.isSelected = !item.isSelected;
				if (item.isSelected)
				{
					galleryInterface.onItemSelected(item, position);
				}
				else
				{
					galleryInterface.onItemDeselected(item, position);
				}
				// Redraws the grid so the tapped cell's alpha matches its new state.
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void setGalleryInterface(GalleryInterface galleryInterface)
	{
		this.galleryInterface = galleryInterface;
	}

	public void setDisplayChech(boolean displayCheck)
	{
		this.displayCheck = displayCheck;
		// Cells visible now are redrawn with or without dimming at once.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fills the grid from the media store, in the store's order or, with newestFirst, in reverse.
	 */
	public void displayImagesFromSDCard(Context context, boolean newestFirst)
	{
		// Cleared first, so a second load replaces the list rather than appending to it.
		items.clear();
		// The projection order, DATA then _ID, is what getString(0) and getInt(1) below rely on.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID}, null, null, null);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				SDCardGallery item = new SDCardGallery();
				item.sdcardPath = cursor.getString(0);
				item.id = cursor.getInt(1);
				// Rows whose file no longer exists on disk are dropped.
				if (new File(item.sdcardPath).isFile())
				{
					items.add(item);
				}
			}
			cursor.close();
		}
		if (newestFirst)
		{
			// Example: store order A, B, C becomes C, B, A.
			Collections.reverse(items);
		}
		adapter.notifyDataSetChanged();
	}
}
