/*
 * Holds an appointment slot in the shape used for submission, with clinic_Date and both clinic
 * times as long numbers. Accessors copy values in and out unchanged.
 */
package com.raltafen.yunhis_patient.bo;

public class CutInForSubmit {
	private String clinic_Id;
	public String getClinic_Id() {
		return clinic_Id;
	}
	public void setClinic_Id(String clinic_Id) {
		this.clinic_Id = clinic_Id;
	}
	private String pat_Id;//"pat_Id": "string",
	private String ampm;//"ampm": "string",
	private String doc_Id;//	医生ID
	/**
	 * These three longs default to 0 when never set, which matches the sample value in their
	 * trailing comments. An unset field therefore cannot be told apart from an explicit 0.
	 */
	private long clinic_Date;//"clinic_Date": 0,
	private long clinic_Start_Time;//"clinic_Start_Time": 0,
	private long clinic_End_Time;//"clinic_End_Time": 0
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
	public long getClinic_Date() {
		return clinic_Date;
	}
	public void setClinic_Date(long clinic_Date) {
		this.clinic_Date = clinic_Date;
	}
	public long getClinic_Start_Time() {
		return clinic_Start_Time;
	}
	public void setClinic_Start_Time(long clinic_Start_Time) {
		this.clinic_Start_Time = clinic_Start_Time;
	}
	public long getClinic_End_Time() {
		return clinic_End_Time;
	}
	public void setClinic_End_Time(long clinic_End_Time) {
		this.clinic_End_Time = clinic_End_Time;
	}
	public String getDoc_Id() {
		return doc_Id;
	}
	public void setDoc_Id(String doc_Id) {
		this.doc_Id = doc_Id;
	}
}
