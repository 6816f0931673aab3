/*
 * Serializable health profile of one patient, who may be the user or a relative. It holds ids for
 * the patient and the owning user, plus name, gender, age, birth time, height, weight, relation,
 * phone and home address. Every field is private behind a plain getter and setter, and no derived
 * value is computed.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 就诊人（用户本人或家人）的健康档案。
 */
public class PatientInfo implements Serializable {

    /** 就诊人ID **/
    private String pid;

    /** 所属用户ID **/
    private String register_Id;

    /** 姓名 **/
    private String name;

    /** 性别（1，男；2，女） **/
    private int gender;

    /** 年龄 **/
    private int age;

    /** 出生日期（毫秒） **/
    private long birthday;

    /** 身高（cm） **/
    private int height;

    /** 体重（kg） **/
    private int weight;

    /** 与用户的关系 **/
    private String relation;

    /** 联系电话 **/
    private String tel;

    /** 居住地址 **/
    private String live_Addr;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRegister_Id() {
        return register_Id;
    }

    public void setRegister_Id(String register_Id) {
        this.register_Id = register_Id;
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
     * age is stored separately from birthday and is not computed from it, so the two can disagree
     * if only one is set.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /**
     * Height and weight are whole numbers, in centimetres and kilograms per the field legends.
     * Fractions cannot be held, and an unset value reads 0.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLive_Addr() {
        return live_Addr;
    }

    public void setLive_Addr(String live_Addr) {
        this.live_Addr = live_Addr;
    }
}
