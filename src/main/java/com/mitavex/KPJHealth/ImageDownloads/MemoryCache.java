/*
 * The map is wrapped by Collections.synchronizedMap, so single calls such as clear may come from
 * any thread; clear drops every entry.
 */
package com.mitavex.KPJHealth.ImageDownloads;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Bitmaps kept in memory by key. */
public class MemoryCache {
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public void clear() {
		cache.clear();
	}
}
