package com.minodex.lektz.util;

import minodex.lektzlite.R;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Loads book thumbnails from their URLs into ImageViews off the UI thread. It uses one Picasso
 * instance with its own memory cache, shared by every ImageLoader, so clearCache empties the
 * cache for all of them.
 */
public class ImageLoader {

	private static LruCache memoryCache;
	private static Picasso picasso;

	public ImageLoader(Context context) {
		synchronized (ImageLoader.class) {
			if (picasso == null) {
				Context appContext = context.getApplicationContext();
				memoryCache = new LruCache(appContext);
				picasso = new Picasso.Builder(appContext).memoryCache(memoryCache).build();
			}
		}
	}

	/**
	 * Shows the no_book image while loading and when the URL is empty or cannot be loaded.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		if (url == null || url.trim().length() == 0) {
			picasso.cancelRequest(imageView);
			imageView.setImageResource(R.drawable.no_book);
			return;
		}
		picasso.load(AELUtil.encodeURL(url)).placeholder(R.drawable.no_book)
				.error(R.drawable.no_book).into(imageView);
	}

	public void clearCache() {
		memoryCache.clear();
	}
}
