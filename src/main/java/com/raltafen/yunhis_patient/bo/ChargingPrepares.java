/*
 * Serializable wrapper for one selectable price, held as a double that reads 0.0 until setPrice is
 * called.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * 收费设置的一个可选价格。
 */
public class ChargingPrepares implements Serializable {

    /** 价格 **/
    private double price;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
