/*
 * Holds one doctor's profile and counters as a plain mutable bean: each private field is read and
 * written only through its own getter and setter pair, with no validation, derived values or
 * shared state. The class implements Serializable without declaring a serialVersionUID, so the
 * runtime computes one from the class shape. Adding, removing or retyping a field therefore
 * changes that id, and instances written before the change may no longer read back.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * Accessor names such as getJob_Title keep the underscore, so JavaBeans introspection exposes the
 * property as job_Title rather than jobTitle. Renaming a field without renaming its accessors
 * changes the name that is exposed.
 */
public class SearchDoctor implements Serializable{
	
	private String id;
	private String name;
	private int gender;
	private String job_Title;
	private String user_Id;
	private int sex_Cure;
	private String dept_Info;
	private int evaluate;
	private int reception;
	private int status;
	private long create_Time;
	private String pic_Url;
	private String doctor_Intro;
	private int credit;
	private String hosp_Info;
	private String good_At;
	/**
	 * volunteerTotal and volunteerRemain are independent ints, and the setters store whatever they
	 * are given. A remain of 12 against a total of 10 is accepted as is.
	 */
	private int volunteerTotal;
	private int volunteerRemain;
	private int returnSpeed;
	/**
	 * rateNumber and fansNumber are stored as text, unlike the int counters above. Sorting or
	 * comparing them needs parsing first, because as strings "9" sorts after "10".
	 */
	private String rateNumber;
	private String fansNumber;
	
	
	
	public String getRateNumber() {
		return rateNumber;
	}
	public void setRateNumber(String rateNumber) {
		this.rateNumber = rateNumber;
	}
	public String getFansNumber() {
		return fansNumber;
	}
	public void setFansNumber(String fansNumber) {
		this.fansNumber = fansNumber;
	}
	public int getVolunteerTotal() {
		return volunteerTotal;
	}
	public void setVolunteerTotal(int volunteerTotal) {
		this.volunteerTotal = volunteerTotal;
	}
	public int getVolunteerRemain() {
		return volunteerRemain;
	}
	public void setVolunteerRemain(int volunteerRemain) {
		this.volunteerRemain = volunteerRemain;
	}
	public int getReturnSpeed() {
		return returnSpeed;
	}
	public void setReturnSpeed(int returnSpeed) {
		this.returnSpeed = returnSpeed;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getJob_Title() {
		return job_Title;
	}
	public void setJob_Title(String job_Title) {
		this.job_Title = job_Title;
	}
	public String getUser_Id() {
		return user_Id;
	}
	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}
	public int getSex_Cure() {
		return sex_Cure;
	}
	public void setSex_Cure(int sex_Cure) {
		this.sex_Cure = sex_Cure;
	}
	public String getDept_Info() {
		return dept_Info;
	}
	public void setDept_Info(String dept_Info) {
		this.dept_Info = dept_Info;
	}
	public int getEvaluate() {
		return evaluate;
	}
	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}
	public int getReception() {
		return reception;
	}
	public void setReception(int reception) {
		this.reception = reception;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getCreate_Time() {
		return create_Time;
	}
	public void setCreate_Time(long create_Time) {
		this.create_Time = create_Time;
	}
	public String getPic_Url() {
		return pic_Url;
	}
	public void setPic_Url(String pic_Url) {
		this.pic_Url = pic_Url;
	}
	public String getDoctor_Intro() {
		return doctor_Intro;
	}
	public void setDoctor_Intro(String doctor_Intro) {
		this.doctor_Intro = doctor_Intro;
	}
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public String getHosp_Info() {
		return hosp_Info;
	}
	public void setHosp_Info(String hosp_Info) {
		this.hosp_Info = hosp_Info;
	}
	public String getGood_At() {
		return good_At;
	}
	public void setGood_At(String good_At) {
		this.good_At = good_At;
	}
	
}
