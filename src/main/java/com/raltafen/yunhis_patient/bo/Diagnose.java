/*
 * Records one diagnosis linked to clinic, doctor and user ids, with a diagnosis code and name plus
 * two integer attributes. Accessors pass values through unchanged. The class is Serializable, so
 * all eight fields are written during Java serialization.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, any field change alters the derived serialization id and
 * breaks reading of older serialized copies.
 */
public class Diagnose implements Serializable{
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getClinic_Id() {
		return clinic_Id;
	}
	public void setClinic_Id(String clinic_Id) {
		this.clinic_Id = clinic_Id;
	}
	public String getDoc_Id() {
		return doc_Id;
	}
	public void setDoc_Id(String doc_Id) {
		this.doc_Id = doc_Id;
	}
	public String getUser_Id() {
		return user_Id;
	}
	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}
	public String getDiagnosis_Code() {
		return diagnosis_Code;
	}
	public void setDiagnosis_Code(String diagnosis_Code) {
		this.diagnosis_Code = diagnosis_Code;
	}
	public String getDiagnosis_Name() {
		return diagnosis_Name;
	}
	public void setDiagnosis_Name(String diagnosis_Name) {
		this.diagnosis_Name = diagnosis_Name;
	}
	/**
	 * classify and status are plain ints with no constants or range checks in this class. Both
	 * read 0 until set.
	 */
	public int getClassify() {
		return classify;
	}
	public void setClassify(int classify) {
		this.classify = classify;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	private String id;
	private String clinic_Id;
	private String doc_Id;
	private String user_Id;
	private String diagnosis_Code;
	private String diagnosis_Name;
	private int classify;
	private int status;

}
