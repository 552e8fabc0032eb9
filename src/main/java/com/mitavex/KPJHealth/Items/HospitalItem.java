/*
 * A plain Serializable bean for one hospital. The coordinates, the distance and the text fields
 * are all stored unchecked. Coordinates and distance are doubles that start at 0.0, so a hospital
 * whose position was never set sits at latitude 0, longitude 0. String fields start as "".
 */
package com.mitavex.KPJHealth.Items;

import android.content.Context;

import java.io.Serializable;

/** A hospital of the group, as the maps and lists show it. */
public class HospitalItem implements Serializable {
	/**
	 * Serialized copies are matched against this fixed number, not against a hash computed from
	 * the fields; a field change that old copies cannot satisfy needs a new number.
	 */
	private static final long serialVersionUID = 1L;

	private int hospital_id;
	private String name = "";
	private String image = "";
	private String image_name = "";
	private String state = "";
	private String country = "";
	private double latitude;
	private double longitude;
	private String address1 = "";
	private String address2 = "";
	private String phone = "";
	private String email = "";
	/**
	 * Nothing here computes the distance; it holds whatever a caller last set, and 0.0 until then.
	 */
	private double distance;
	private String emergencyphone = "";
	private String city = "";

	public HospitalItem() {
	}

	/**
	 * The Context is neither used nor stored, so this builds the same empty item as the
	 * no-argument constructor, and the item stays serializable.
	 */
	public HospitalItem(Context context) {
	}

	/**
	 * Fills only the image name, name, first address line and state; every other field keeps its
	 * default.
	 */
	public HospitalItem(String image_name, String name, String address1, String state) {
		this.image_name = image_name;
		this.name = name;
		this.address1 = address1;
		this.state = state;
	}

	public int getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(int hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getEmergencyphone() {
		return emergencyphone;
	}

	public void setEmergencyphone(String emergencyphone) {
		this.emergencyphone = emergencyphone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
