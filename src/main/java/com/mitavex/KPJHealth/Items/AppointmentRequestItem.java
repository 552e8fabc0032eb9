/*
 * A plain Serializable bean that holds three things: the requester's details, the request and its
 * answer, and the doctor's details for display. Each setter stores its value as given, with no
 * checks or parsing, and each getter returns it. String fields start as "", so a getter never
 * returns null unless a setter was given null. doctorid starts at 0.
 */
package com.mitavex.KPJHealth.Items;

import java.io.Serializable;

/** An appointment request sent to the server, with its doctor and answer. */
public class AppointmentRequestItem implements Serializable {
	/**
	 * Serialized copies are matched against this fixed number, not against a hash computed from
	 * the fields; a field change that old copies cannot satisfy needs a new number.
	 */
	private static final long serialVersionUID = 1L;

	private int doctorid;
	/**
	 * The name, email, subject and message are kept as the user typed them; nothing here checks
	 * their format.
	 */
	private String username = "";
	private String useremail = "";
	private String usersubject = "";
	private String requestmessage = "";
	/**
	 * requestdate, conformationdate, prefdate and canceldate are plain strings, so ordering or
	 * comparing them is left to whoever reads them.
	 */
	private String requestdate = "";
	private String conformationdate = "";
	/**
	 * requestconfirm and cancelstatus are strings, not booleans, so their values are whatever text
	 * the server or caller stores.
	 */
	private String requestconfirm = "";
	private String request_randomno = "";
	/**
	 * The field, getter and setter names keep this spelling, so any code or mapping that looks
	 * them up by name must use it too.
	 */
	private String appointment_reamrks = "";
	private String prefdate = "";
	private String cancelstatus = "";
	private String canceldate = "";
	/**
	 * These doctor fields use the same names as the fields in DoctorItem and AppointmentItem, so a
	 * request can be shown without a separate doctor record.
	 */
	private String docname = "";
	private String image = "";
	private String image_name = "";
	private String qualification = "";
	private String specialtyname = "";
	private String hospitalname = "";

	public int getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(int doctorid) {
		this.doctorid = doctorid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUseremail() {
		return useremail;
	}

	public void setUseremail(String useremail) {
		this.useremail = useremail;
	}

	public String getUsersubject() {
		return usersubject;
	}

	public void setUsersubject(String usersubject) {
		this.usersubject = usersubject;
	}

	public String getRequestmessage() {
		return requestmessage;
	}

	public void setRequestmessage(String requestmessage) {
		this.requestmessage = requestmessage;
	}

	/**
	 * The accessors are named getRequestDate and setRequestDate with a capital D, although the
	 * field is requestdate.
	 */
	public String getRequestDate() {
		return requestdate;
	}

	public void setRequestDate(String requestdate) {
		this.requestdate = requestdate;
	}

	public String getConformationdate() {
		return conformationdate;
	}

	public void setConformationdate(String conformationdate) {
		this.conformationdate = conformationdate;
	}

	public String getRequestconfirm() {
		return requestconfirm;
	}

	public void setRequestconfirm(String requestconfirm) {
		this.requestconfirm = requestconfirm;
	}

	public String getRequest_randomno() {
		return request_randomno;
	}

	public void setRequest_randomno(String request_randomno) {
		this.request_randomno = request_randomno;
	}

	public String getAppointment_reamrks() {
		return appointment_reamrks;
	}

	public void setAppointment_reamrks(String appointment_reamrks) {
		this.appointment_reamrks = appointment_reamrks;
	}

	public String getPrefdate() {
		return prefdate;
	}

	public void setPrefdate(String prefdate) {
		this.prefdate = prefdate;
	}

	public String getCancelstatus() {
		return cancelstatus;
	}

	public void setCancelstatus(String cancelstatus) {
		this.cancelstatus = cancelstatus;
	}

	public String getCanceldate() {
		return canceldate;
	}

	public void setCanceldate(String canceldate) {
		this.canceldate = canceldate;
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
