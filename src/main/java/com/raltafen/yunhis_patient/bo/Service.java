/*
 * Bean for one service a doctor offers, read and written only through plain getters and setters
 * that check nothing: type is not limited to the listed values, remain is not kept at or below
 * limit, both counts default to 0, and price stays null until set.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 医生提供的一项服务。
 */
public class Service implements Serializable {

    /** 服务类型（volunteer，义诊；clinic，问诊；clinic_further，复诊） **/
    private String type;

    /** 价格 **/
    private BigDecimal price;

    /** 名额 **/
    private int limit;

    /** 剩余名额 **/
    private int remain;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }
}
