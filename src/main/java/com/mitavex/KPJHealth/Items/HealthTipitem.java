/*
 * A plain Serializable bean, so a tip can travel in a Bundle. WebViewClientInternational reads its
 * name and web link whenever the "Webview" argument is not "NewsFeed". String fields start as "",
 * and id starts at 0.
 */
package com.mitavex.KPJHealth.Items;

import java.io.Serializable;

/** A health tip. */
public class HealthTipitem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "";
	private String detail = "";
	private String weblink = "";
	private String date = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getWebLink() {
		return weblink;
	}

	public void setWebLink(String weblink) {
		this.weblink = weblink;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
