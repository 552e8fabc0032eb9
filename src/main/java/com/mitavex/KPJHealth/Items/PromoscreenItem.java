/*
 * A plain Serializable bean for one promo screen: its id, its image, its image_name and a detail
 * text. Each setter stores its value unchecked. String fields start as "", and the id starts at 0.
 */
package com.mitavex.KPJHealth.Items;

import java.io.Serializable;

/** A promo screen image. */
public class PromoscreenItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int promoscreen_id;
	private String image = "";
	private String image_name = "";
	private String detail = "";

	public int getPromoscreen_id() {
		return promoscreen_id;
	}

	public void setPromoscreen_id(int promoscreen_id) {
		this.promoscreen_id = promoscreen_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
