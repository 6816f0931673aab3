/*
 * A serializable shipping address. It is a plain holder: each private field is read and written
 * only through its matching getter and setter, with no validation and no derived state.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 收货地址。
 */
public class Address implements Serializable {

    /** 主键 **/
    private String id;

    /** 用户ID **/
    private String register_Id;

    /** 收货人 **/
    private String name;

    /** 联系电话 **/
    private String tel;

    /** 省 **/
    private String r1;

    /** 市 **/
    private String r2;

    /** 区县 **/
    private String r3;

    /** 详细地址 **/
    private String address;

    /** 是否默认地址（1，默认；0，否） **/
    private int is_Default;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getR1() {
        return r1;
    }

    public void setR1(String r1) {
        this.r1 = r1;
    }

    public String getR2() {
        return r2;
    }

    public void setR2(String r2) {
        this.r2 = r2;
    }

    public String getR3() {
        return r3;
    }

    public void setR3(String r3) {
        this.r3 = r3;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the flag exactly as stored. An Address on which setIs_Default was never called reads
     * 0, which the field's own legend marks as not the default.
     */
    public int getIs_Default() {
        return is_Default;
    }

    /**
     * Stores any int without checking it against the 1 and 0 legend, so a value such as 2 is kept
     * unchanged.
     */
    public void setIs_Default(int is_Default) {
        this.is_Default = is_Default;
    }
}
