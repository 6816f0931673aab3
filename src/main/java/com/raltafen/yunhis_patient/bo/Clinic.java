/*
 * Serializable record of one consultation. It links the consultation, registration, doctor and
 * patient by id, and carries the type and status codes, date and start time, the last message
 * text, the doctor's avatar address and a nested DocInfo. Every field is private and reached only
 * through a matching getter and setter. Nothing here validates the codes or parses the time
 * strings.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 一次问诊。
 */
public class Clinic implements Serializable {

    /** 问诊单ID **/
    private String clinic_Id;

    /** 挂号ID **/
    private String register_Id;

    /** 医生ID **/
    private String doctor_Id;

    /** 患者ID **/
    private String user_Id;

    /** 患者姓名 **/
    private String user_Name;

    /** 问诊类型（10，问诊；15，随访；20，转诊） **/
    private int clinic_Type;

    /** 问诊状态（0，已退诊；17，待接诊；20，问诊中；45，随访中；46，结束问诊；47，随访结束） **/
    private int status;

    /** 问诊日期 **/
    private String clinic_Date;

    /** 开始时间（yyyy-MM-dd HH:mm:ss） **/
    private String start_Time;

    /** 最后一条消息 **/
    private String lastContent;

    /** 医生头像地址 **/
    private String imgUrl;

    /** 医生信息 **/
    private DocInfo doctorinfo;

    public String getClinic_Id() {
        return clinic_Id;
    }

    public void setClinic_Id(String clinic_Id) {
        this.clinic_Id = clinic_Id;
    }

    public String getRegister_Id() {
        return register_Id;
    }

    public void setRegister_Id(String register_Id) {
        this.register_Id = register_Id;
    }

    public String getDoctor_Id() {
        return doctor_Id;
    }

    public void setDoctor_Id(String doctor_Id) {
        this.doctor_Id = doctor_Id;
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

    /**
     * clinic_Type is an int. The legend lists 10, 15 and 20, but any int is stored, and an unset
     * Clinic reads 0.
     */
    public int getClinic_Type() {
        return clinic_Type;
    }

    public void setClinic_Type(int clinic_Type) {
        this.clinic_Type = clinic_Type;
    }

    /**
     * An unset status reads 0, the same value the legend gives for a withdrawn consultation, so
     * the object alone cannot tell the two apart.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClinic_Date() {
        return clinic_Date;
    }

    public void setClinic_Date(String clinic_Date) {
        this.clinic_Date = clinic_Date;
    }

    /**
     * start_Time is held as the String it was given; the yyyy-MM-dd HH:mm:ss pattern is not
     * checked here.
     */
    public String getStart_Time() {
        return start_Time;
    }

    public void setStart_Time(String start_Time) {
        this.start_Time = start_Time;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public DocInfo getDoctorinfo() {
        return doctorinfo;
    }

    public void setDoctorinfo(DocInfo doctorinfo) {
        this.doctorinfo = doctorinfo;
    }
}
