/*
 * Describes a doctor for display, holding identity, profile text, department and hospital info and
 * a picture link. It also holds counters for fans, volunteer slots, evaluations, reception and
 * credit. Every accessor passes its value through unchanged, and no field is computed from
 * another. Some fields sit beside their accessors and the rest at the end, which has no effect on
 * behaviour. As a Serializable class with no declared serialVersionUID, its derived serialization
 * id changes whenever fields change.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

public class DocInfo implements Serializable{
	/**
	 * rateNumber is a String while the other counters are ints. It is stored and returned exactly
	 * as given, with no numeric parsing.
	 */
	private String rateNumber;
	public String getRateNumber() {
		return rateNumber;
	}
	public void setRateNumber(String rateNumber) {
		this.rateNumber=rateNumber;
	}
	private int fansNumber;
	public int getFansNumber() {
		return fansNumber;
	}
	public void setFansNumber(int fansNumber) {
		this.fansNumber = fansNumber;
	}
	private int volunteerTotal;
	public int getVolunteerTotal() {
		return volunteerTotal;
	}
	public void setVolunteerTotal(int volunteerTotal) {
		this.volunteerTotal = volunteerTotal;
	}
	/**
	 * volunteerRemain is set on its own. Nothing here lowers it or bounds it by volunteerTotal.
	 */
	private int volunteerRemain;
	public int getVolunteerRemain() {
		return volunteerRemain;
	}
	public void setVolunteerRemain(int volunteerRemain) {
		this.volunteerRemain = volunteerRemain;
	}
	private int returnSpeed;
	public int getReturnSpeed() {
		return returnSpeed;
	}
	public void setReturnSpeed(int returnSpeed) {
		this.returnSpeed = returnSpeed;
	}
	private String id;
	private String name;
	/**
	 * gender and sex_Cure are raw ints with no constants or validation in this class, and both
	 * read 0 until set.
	 */
	private int gender;
	private String job_Title;
	private String user_Id;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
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
	private int sex_Cure;
	private String dept_Info;
	private int evaluate;
	private int reception;
	private String status;
	/**
	 * create_Time is a raw long with no unit or time zone attached here.
	 */
	private long create_Time;
	/**
	 * pic_Url is kept as a plain String and is neither validated nor parsed.
	 */
	private String pic_Url;
	private String doctor_Intro;
	private int credit;
	private String hosp_Info;
	private String good_At;
}
