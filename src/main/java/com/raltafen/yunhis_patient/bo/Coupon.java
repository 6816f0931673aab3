/*
 * Holds one coupon's data as a mutable bean. Every getter and setter passes its value straight
 * through, with no checks, conversions or derived values. Because the class implements
 * Serializable, all ten fields take part in Java serialization.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping a field therefore stops instances serialized before the change from
 * deserializing.
 */
public class Coupon implements Serializable{
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCoupon_Name() {
		return coupon_Name;
	}
	public void setCoupon_Name(String coupon_Name) {
		this.coupon_Name = coupon_Name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}	
	public String getCreate_Id() {
		return create_Id;
	}
	public void setCreate_Id(String create_Id) {
		this.create_Id = create_Id;
	}
	public long getCreate_Time() {
		return create_Time;
	}
	public void setCreate_Time(long create_Time) {
		this.create_Time = create_Time;
	}

	public String getUser_Id() {
		return user_Id;
	}
	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}
	/**
	 * rule_Valid_Time and create_Time are raw long values, and the class stores no unit or time
	 * zone with them.
	 */
	public long getRule_Valid_Time() {
		return rule_Valid_Time;
	}
	public void setRule_Valid_Time(long rule_Valid_Time) {
		this.rule_Valid_Time = rule_Valid_Time;
	}
	public double getRule_Min_Cost() {
		return rule_Min_Cost;
	}
	public void setRule_Min_Cost(double rule_Min_Cost) {
		this.rule_Min_Cost = rule_Min_Cost;
	}
	/**
	 * Each field holds its Java default until a setter runs: null for the Strings and 0 for the
	 * numbers. An unset price, total or time therefore reads as 0, not as missing.
	 */
	private String id;
	private String coupon_Name;
	private double price;
	private double total;
	private String status;
	private String create_Id;
	private long create_Time;
	private String user_Id;
	private long rule_Valid_Time;
	private double rule_Min_Cost;	
}
