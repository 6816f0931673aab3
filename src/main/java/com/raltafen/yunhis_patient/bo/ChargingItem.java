/*
 * Serializable holder for a consultation charge item: an id and a BigDecimal price. The price
 * stays null until setPrice is called; it does not default to zero.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 问诊的收费项。
 */
public class ChargingItem implements Serializable {

    /** 主键 **/
    private String id;

    /** 价格 **/
    private BigDecimal price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
