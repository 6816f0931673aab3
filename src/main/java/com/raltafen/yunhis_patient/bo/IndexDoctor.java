/*
 * Serializable holder for a recommended doctor on the home page: id, name, department, hospital,
 * short description and avatar address. All are Strings read and written through plain getters and
 * setters.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 首页推荐医生。
 */
public class IndexDoctor implements Serializable {

    /** 医生ID **/
    private String user_id;

    /** 姓名 **/
    private String name;

    /** 科室 **/
    private String dept;

    /** 医院 **/
    private String hospital;

    /** 简介 **/
    private String desc;

    /** 头像地址 **/
    private String img;

    /**
     * The id field is spelled user_id in lower case, unlike the capitalised segments in most
     * sibling classes, so its accessors are getUser_id and setUser_id.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
