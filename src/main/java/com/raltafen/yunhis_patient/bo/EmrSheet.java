/*
 * Serializable header of an electronic medical record sheet. It holds the sheet id, the
 * consultation it belongs to, the doctor's and patient's ids and names, and a creation time in
 * milliseconds. The fields are set and read only through plain getter and setter pairs, with no
 * checks.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 电子病历单。
 */
public class EmrSheet implements Serializable {

    /** 主键 **/
    private String id;

    /** 问诊单ID **/
    private String clinic_Id;

    /** 医生ID **/
    private String doc_Id;

    /** 医生姓名 **/
    private String doc_User_Name;

    /** 患者ID **/
    private String patient_Id;

    /** 患者姓名 **/
    private String patient_Name;

    /** 创建时间（毫秒） **/
    private long create_Time;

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

    public String getDoc_User_Name() {
        return doc_User_Name;
    }

    public void setDoc_User_Name(String doc_User_Name) {
        this.doc_User_Name = doc_User_Name;
    }

    public String getPatient_Id() {
        return patient_Id;
    }

    public void setPatient_Id(String patient_Id) {
        this.patient_Id = patient_Id;
    }

    public String getPatient_Name() {
        return patient_Name;
    }

    public void setPatient_Name(String patient_Name) {
        this.patient_Name = patient_Name;
    }

    /**
     * create_Time is a primitive long, so an unset sheet reads 0 rather than null. A missing time
     * therefore cannot be told apart from the value 0.
     */
    public long getCreate_Time() {
        return create_Time;
    }

    public void setCreate_Time(long create_Time) {
        this.create_Time = create_Time;
    }
}
