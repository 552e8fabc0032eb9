/*
 * Downloads images on background threads into the application's storage directory, each saved
 * under the item's image name. DisplayImage only queues the work; downloadImage streams the URL's
 * body to the file, then records the folder path on the application controller. On any failure it
 * closes the streams, deletes the partial file and logs the URL.
 */
package com.mitavex.KPJHealth.ImageDownloads;

import android.content.Context;

import com.mitavex.KPJHealth.KPJApplicationController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads the images of the synced rows into the application's image folder. */
public class ImageLoader {
	private final KPJApplicationController kac;
	/**
	 * At most three downloads run at once; further calls wait in the pool's queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);

	public ImageLoader(Context context) {
		kac = (KPJApplicationController) context.getApplicationContext();
	}

	/**
	 * Returns at once, so the caller sees neither the result nor any error.
	 */
	public void DisplayImage(final ImagedownloadItems image) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				downloadImage(image);
			}
		});
	}

	private void downloadImage(ImagedownloadItems image) {
		File directory = kac.getStorageDirectory();
		File file = new File(directory, image.getImage_name());
		InputStream is = null;
		OutputStream os = null;
		try {
			directory.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(image.getImage_url()).openConnection();
			// Thirty-second limits on connecting and on each read make a stalled server end in an
			// exception instead of holding a pool thread.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
			// Reached only after the whole body is written and both streams are closed.
			kac.setImagesLocation(directory.getPath());
		} catch (Exception e) {
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (Exception closing) {
			}
			file.delete(); // no part of an image is kept: the next sync downloads it again
			kac.log("Image download failed: " + image.getImage_url() + " " + e);
		}
	}
}
