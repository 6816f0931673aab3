/*
 * Serializable header of one inquiry form: id, title, status, creation time, the consultation and
 * doctor it belongs to, and a form type. Each is read and written through a plain getter and
 * setter with no validation.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 问诊表。
 */
public class InquiryForm implements Serializable {

    /** 主键 **/
    private String id;

    /** 标题 **/
    private String title;

    /** 状态 **/
    private int status;

    /** 创建时间 **/
    private String create_Time;

    /** 问诊单ID **/
    private String clinic_Id;

    /** 医生ID **/
    private String doc_Id;

    /** 表单类型 **/
    private int sheet_Type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * status has no legend here; an unset form reads 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreate_Time() {
        return create_Time;
    }

    public void setCreate_Time(String create_Time) {
        this.create_Time = create_Time;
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

    /**
     * Answer carries a sheet_Type of the same int kind alongside its sheet_Id. An unset value here
     * reads 0.
     */
    public int getSheet_Type() {
        return sheet_Type;
    }

    public void setSheet_Type(int sheet_Type) {
        this.sheet_Type = sheet_Type;
    }
}
