/*
 * A plain Serializable bean, so an appointment can be put in a Bundle or an Intent extra. Each
 * setter stores its value as given, with no checks, and each getter returns it. String fields
 * start as "", so a getter never returns null unless a setter was given null. Ids start at 0.
 */
package com.mitavex.KPJHealth.Items;

import java.io.Serializable;

/** An approved appointment with its doctor. */
public class AppointmentItem implements Serializable {
	/**
	 * Serialized copies are matched against this fixed number, not against a hash computed from
	 * the fields; a field change that old copies cannot satisfy needs a new number.
	 */
	private static final long serialVersionUID = 1L;

	private int appointmentid;
	private int doctorid;
	private String appointmenttitle = "";
	/**
	 * The date and time strings are stored as received and never parsed here.
	 */
	private String appointmentdate = "";
	private String appointmenttime = "";
	private String allocateddate = "";
	private String remarks = "";
	/**
	 * Kept as text; AppointmentRequestItem carries a field of the same name.
	 */
	private String request_randomno = "";
	/**
	 * These doctor fields use the same names as the fields in DoctorItem, so an appointment can be
	 * shown without a separate doctor record.
	 */
	private String docname = "";
	private String image = "";
	private String image_name = "";
	private String qualification = "";
	private String specialtyname = "";
	private String hospitalname = "";

	public int getAppointmentid() {
		return appointmentid;
	}

	public void setAppointmentid(int appointmentid) {
		this.appointmentid = appointmentid;
	}

	public int getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(int doctorid) {
		this.doctorid = doctorid;
	}

	public String getAppointmenttitle() {
		return appointmenttitle;
	}

	public void setAppointmenttitle(String appointmenttitle) {
		this.appointmenttitle = appointmenttitle;
	}

	public String getAppointmentdate() {
		return appointmentdate;
	}

	public void setAppointmentdate(String appointmentdate) {
		this.appointmentdate = appointmentdate;
	}

	/**
	 * The accessors are named getAppointmentTime and setAppointmentTime with a capital T, although
	 * the field is appointmenttime.
	 */
	public String getAppointmentTime() {
		return appointmenttime;
	}

	public void setAppointmentTime(String appointmenttime) {
		this.appointmenttime = appointmenttime;
	}

	public String getAllocateddate() {
		return allocateddate;
	}

	public void setAllocateddate(String allocateddate) {
		this.allocateddate = allocateddate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getRequest_randomno() {
		return request_randomno;
	}

	public void setRequest_randomno(String request_randomno) {
		this.request_randomno = request_randomno;
	}

	public String getDocname() {
		return docname;
	}

	public void setDocname(String docname) {
		this.docname = docname;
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
}
