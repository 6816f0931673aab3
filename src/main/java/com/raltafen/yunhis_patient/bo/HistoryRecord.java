/*
 * Serializable summary of one past medical record: the record id, the patient and doctor ids, a
 * creation time kept as text, and a short summary, each reached through a plain getter and setter.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 历史病历。
 */
public class HistoryRecord implements Serializable {

    /** 病历单ID **/
    private String id;

    /** 患者ID **/
    private String patient_Id;

    /** 医生ID **/
    private String doc_Id;

    /** 创建时间 **/
    private String create_Time;

    /** 摘要 **/
    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatient_Id() {
        return patient_Id;
    }

    public void setPatient_Id(String patient_Id) {
        this.patient_Id = patient_Id;
    }

    public String getDoc_Id() {
        return doc_Id;
    }

    public void setDoc_Id(String doc_Id) {
        this.doc_Id = doc_Id;
    }

    /**
     * Unlike EmrSheet, whose creation time is a long, this one is a String and is returned exactly
     * as set.
     */
    public String getCreate_Time() {
        return create_Time;
    }

    public void setCreate_Time(String create_Time) {
        this.create_Time = create_Time;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
