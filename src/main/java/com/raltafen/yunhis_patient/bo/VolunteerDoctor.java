/*
 * Holds a doctor's profile together with a clinic fee, a Setting, a Service and volunteer
 * counters, as a mutable bean whose setters store values unchecked. It repeats most of
 * SearchDoctor's fields under the same names and types, lacking create_Time. Unlike SearchDoctor,
 * it does not implement Serializable.
 */
package com.raltafen.yunhis_patient.bo;

import java.math.BigDecimal;

public class VolunteerDoctor {

	private String id;
	private String name;
	private int gender;
	private String job_Title;
	private String user_Id;
	private int sex_Cure;
	private String hosp_Info;
	private String dept_Info;
	private int evaluate;
	private int reception;
	private int status;
	private String pic_Url;
	private String doctor_Intro;
	private int credit;
	private String good_At;
	/**
	 * clinicFee is a BigDecimal that stays null until set. Compare amounts with compareTo, because
	 * equals also checks the scale, so 50.0 and 50.00 differ.
	 */
	private BigDecimal clinicFee;
	/**
	 * The Setting and Service fields hold references. Their getters return the same objects, so
	 * changes made through them show on this doctor.
	 */
	private Setting cacheDoctorSetting;
	private	Service volunteerSrc;
	/**
	 * As in SearchDoctor, volunteerTotal and volunteerRemain are stored independently, so a remain
	 * above the total is accepted as given.
	 */
	private int volunteerTotal;
	private int volunteerRemain;
	private int returnSpeed;
	/**
	 * rateNumber and fansNumber are Strings, so numeric order needs parsing; as text, "9" sorts
	 * after "10".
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
	public Service getVolunteerSrc() {
		return volunteerSrc;
	}
	public void setVolunteerSrc(Service volunteerSrc) {
		this.volunteerSrc = volunteerSrc;
	}
	public Setting getCacheDoctorSetting() {
		return cacheDoctorSetting;
	}
	public void setCacheDoctorSetting(Setting cacheDoctorSetting) {
		this.cacheDoctorSetting = cacheDoctorSetting;
	}
	public BigDecimal getClinicFee() {
		return clinicFee;
	}
	public void setClinicFee(BigDecimal clinicFee) {
		this.clinicFee = clinicFee;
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
	/**
	 * Accessor names keep the underscore, so JavaBeans properties take names like job_Title.
	 * Renaming a field alone does not rename the exposed property.
	 */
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
	public String getHosp_Info() {
		return hosp_Info;
	}
	public void setHosp_Info(String hosp_Info) {
		this.hosp_Info = hosp_Info;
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
	public String getGood_At() {
		return good_At;
	}
	public void setGood_At(String good_At) {
		this.good_At = good_At;
	}
	
}
