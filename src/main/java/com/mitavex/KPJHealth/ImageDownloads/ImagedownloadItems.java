/*
 * Holds an image's id, name and URL, its last_modified value, and the table and column it belongs
 * to. Only name and URL can be read back; the other fields have setters only. String fields start
 * as "" rather than null, and the int fields start at 0.
 */
package com.mitavex.KPJHealth.ImageDownloads;

/** An image waiting to be downloaded for a row of a table. */
public class ImagedownloadItems {
	private int image_id;
	private String image_name = "";
	private String image_url = "";
	private int last_modified;
	private String table_name = "";
	private String column_name = "";

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setLast_modified(int last_modified) {
		this.last_modified = last_modified;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}
}
