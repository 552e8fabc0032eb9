/*
 * A plain Serializable bean for one doctor. It carries the numeric ids of his specialty and
 * hospital and, next to them, their names as text, so a list can show the names without looking
 * them up. Each setter stores its value unchecked. String fields start as "", and the three ids
 * start at 0.
 */
package com.mitavex.KPJHealth.Items;

import java.io.Serializable;

/** A doctor, with the names of his hospital and specialty. */
public class DoctorItem implements Serializable {
	/**
	 * Serialized copies are matched against this fixed number, not against a hash computed from
	 * the fields; a field change that old copies cannot satisfy needs a new number.
	 */
	private static final long serialVersionUID = 1L;

	private int doctorsid;
	private String name = "";
	private String image = "";
	private String image_name = "";
	private String email = "";
	private String gender = "";
	private String phone = "";
	private String qualification = "";
	/**
	 * The names and the ids below are set separately, so nothing here keeps a name in step with
	 * its id.
	 */
	private String specialtyname = "";
	private String hospitalname = "";
	/**
	 * 0 until set, which a caller cannot tell apart from a real id of 0.
	 */
	private int specialtyid;
	private int hospital_id;

	public int getDoctorsid() {
		return doctorsid;
	}

	public void setDoctorsid(int doctorsid) {
		this.doctorsid = doctorsid;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public String getSpecialtyname() {
		return specialtyname;
	}

	public void setSpecialtyname(String specialtyname) {
		this.specialtyname = specialtyname;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public int getSpecialtyid() {
		return specialtyid;
	}

	public void setSpecialtyid(int specialtyid) {
		this.specialtyid = specialtyid;
	}

	public int getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(int hospital_id) {
		this.hospital_id = hospital_id;
	}
}
