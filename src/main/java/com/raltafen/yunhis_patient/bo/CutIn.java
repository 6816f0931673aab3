/*
 * Carries an appointment slot tying a clinic, patient, doctor and ampm value to a date and start
 * and end times, all held as Strings. CutInForSubmit has the same field names but no id, and it
 * keeps the date and both times as long values. Code that moves data between the two classes must
 * convert those three fields.
 */
package com.raltafen.yunhis_patient.bo;

public class CutIn {
	private String id;//"id": "string",
	private String clinic_Id;//"clinic_Id": "string",
	private String pat_Id;//"pat_Id": "string",
	private String ampm;//"ampm": "string",
	private String doc_Id;//	医生ID
	/**
	 * The date and time fields accept any text. Nothing in this class checks or parses their
	 * format.
	 */
	private String clinic_Date;
	private String clinic_Start_Time;
	private String clinic_End_Time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPat_Id() {
		return pat_Id;
	}
	public void setPat_Id(String pat_Id) {
		this.pat_Id = pat_Id;
	}
	public String getAmpm() {
		return ampm;
	}
	public void setAmpm(String ampm) {
		this.ampm = ampm;
	}
	public String getClinic_Date() {
		return clinic_Date;
	}
	public void setClinic_Date(String clinic_Date) {
		this.clinic_Date = clinic_Date;
	}
	public String getClinic_Start_Time() {
		return clinic_Start_Time;
	}
	public void setClinic_Start_Time(String clinic_Start_Time) {
		this.clinic_Start_Time = clinic_Start_Time;
	}
	public String getClinic_End_Time() {
		return clinic_End_Time;
	}
	public void setClinic_End_Time(String clinic_End_Time) {
		this.clinic_End_Time = clinic_End_Time;
	}
	public String getDoc_Id() {
		return doc_Id;
	}
	public void setDoc_Id(String doc_Id) {
		this.doc_Id = doc_Id;
	}
	public String getClinic_Id() {
		return clinic_Id;
	}
	public void setClinic_Id(String clinic_Id) {
		this.clinic_Id = clinic_Id;
	}
	
}
