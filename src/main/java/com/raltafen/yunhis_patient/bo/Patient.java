/*
 * Holds one booking or visit record for a patient as a mutable, serializable bean. It carries
 * identifiers for the booking, registration, clinic, doctor, department and hospital, plus patient
 * details, integer flags and three long time values. Accessors only copy values in and out;
 * nothing is validated or derived.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;
import java.util.ArrayList;

public class Patient implements Serializable {
	private String booking_Id;

	private String clinic_Id;
	private String register_Id;

	private String clinic_Date; // 就诊时间段
		
	private String user_Id; // 用户ID
	private String user_Name; // 用户姓名
	private int user_Age; // 用户年龄
	/**
	 * Holds 0 on a new instance, which matches neither listed code, so an unset gender can be told
	 * apart from both.
	 */
	private int user_Gender; // 性别 1男 2女
	/**
	 * Count and clinic number are plain ints; nothing here increments or checks them, so 0 means
	 * either unset or a real zero.
	 */
	private int booking_Count; // 预约数量
	private int application_Status; // 申领状态
	private int clinic_No; // 就诊号
	private int is_Further; // 是否免费复诊 0-不是,1-是

	private int cr_Channel; // 来源 关注公众码 2
	/**
	 * status and cr_Channel start at 0, which for status is the invalid value, so a record whose
	 * setter never ran reads as invalid.
	 */
	private int status; // 状态 1是有效 0是无效
	
	private String doctor_Id; // 医生ID
	private String doctor_Name; // 医生姓名
	private String dept_Id; // 科室ID
	private String bloc_Id; // 医院ID

    /**
     * Uses the same codes as Order.clinic_Type and is_Further, and holds 0 when unset.
     */
    private int clinic_Type; // 就诊类型 0 图文咨询 1 视频咨询 2 电话咨询
    /**
     * The three times are primitive longs, so an unset time is 0 rather than null; this class does
     * not fix their unit, so the code that sets them and the code that reads them must agree on
     * it.
     */
    private long start_Time; // 开始时间
	private long end_Time; // 结束时间
    private long reg_Time;
	private ArrayList infoconsultations;
	
	
	public String getClinic_Id() {
		return clinic_Id;
	}

	public void setClinic_Id(String clinic_Id) {
		this.clinic_Id = clinic_Id;
	}

	public String getClinic_Date() {
		return clinic_Date;
	}

	public void setClinic_Date(String clinic_Date) {
		this.clinic_Date = clinic_Date;
	}

	public String getRegister_Id() {
		return register_Id;
	}

	public void setRegister_Id(String register_Id) {
		this.register_Id = register_Id;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public String getUser_Name() {
		return user_Name;
	}

	public void setUser_Name(String user_Name) {
		this.user_Name = user_Name;
	}

	public String getBooking_Id() {
		return booking_Id;
	}

	public void setBooking_Id(String booking_Id) {
		this.booking_Id = booking_Id;
	}

	public int getClinic_Type() {
		return clinic_Type;
	}

	public void setClinic_Type(int clinic_Type) {
		this.clinic_Type = clinic_Type;
	}

	public long getStart_Time() {
        return start_Time;
    }
	
    public void setStart_Time(long start_Time) {
        this.start_Time = start_Time;
    }

    public long getEnd_Time() {
        return end_Time;
    }

    public void setEnd_Time(long end_Time) {
        this.end_Time = end_Time;
    }

    public long getReg_Time() {
        return reg_Time;
    }

    public void setReg_Time(long reg_Time) {
        this.reg_Time = reg_Time;
    }

    public String getBloc_Id() {
		return bloc_Id;
	}

	public void setBloc_Id(String bloc_Id) {
		this.bloc_Id = bloc_Id;
	}

	public String getDept_Id() {
		return dept_Id;
	}

	public void setDept_Id(String dept_Id) {
		this.dept_Id = dept_Id;
	}

	public String getDoctor_Id() {
		return doctor_Id;
	}

	public void setDoctor_Id(String doctor_Id) {
		this.doctor_Id = doctor_Id;
	}

	public String getDoctor_Name() {
		return doctor_Name;
	}

	public void setDoctor_Name(String doctor_Name) {
		this.doctor_Name = doctor_Name;
	}

	public int getBooking_Count() {
		return booking_Count;
	}

	public void setBooking_Count(int booking_Count) {
		this.booking_Count = booking_Count;
	}

	public int getApplication_Status() {
		return application_Status;
	}

	public void setApplication_Status(int application_Status) {
		this.application_Status = application_Status;
	}

	public int getClinic_No() {
		return clinic_No;
	}

	public void setClinic_No(int clinic_No) {
		this.clinic_No = clinic_No;
	}

	public int getIs_Further() {
		return is_Further;
	}

	public void setIs_Further(int is_Further) {
		this.is_Further = is_Further;
	}

	public int getCr_Channel() {
		return cr_Channel;
	}

	public void setCr_Channel(int cr_Channel) {
		this.cr_Channel = cr_Channel;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUser_Gender() {
		return user_Gender;
	}

	public void setUser_Gender(int user_Gender) {
		this.user_Gender = user_Gender;
	}

	public int getUser_Age() {
		return user_Age;
	}

	/**
	 * Any int is stored as given, including zero or negative ages.
	 */
	public void setUser_Age(int user_Age) {
		this.user_Age = user_Age;
	}

}
