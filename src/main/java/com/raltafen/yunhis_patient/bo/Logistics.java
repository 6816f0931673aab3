/*
 * Tracks one shipment. It holds the current place and sender contact, related order and payment
 * ids, receiver, address, carrier company details, an integer status and a BigDecimal fee.
 * Accessors store and return values unchanged, with no checks between fields. The fields fall into
 * two groups, each declared after its accessors, which does not affect behaviour.
 */
package com.raltafen.yunhis_patient.bo;

import java.math.BigDecimal;
import java.util.Date;

public class Logistics {

	public void setNow_Place(String now_Place) {
		this.now_Place = now_Place;
	}
	public String getNow_Place() {
		return now_Place;
	}
	public String getNow_Sender_Id() {
		return now_Sender_Id;
	}
	/**
	 * The getter returns the stored Date itself, and the setter keeps the caller's instance.
	 * Because Date is mutable, changing it through any reference changes this record's timestamp.
	 */
	public Date getLast_Update_Time() {
		return last_Update_Time;
	}
	public void setLast_Update_Time(Date last_Update_Time) {
		this.last_Update_Time = last_Update_Time;
	}
	public void setNow_Sender_Id(String now_Sender_Id) {
		this.now_Sender_Id = now_Sender_Id;
	}
	public String getNow_Sender_Name() {
		return now_Sender_Name;
	}
	public void setNow_Sender_Name(String now_Sender_Name) {
		this.now_Sender_Name = now_Sender_Name;
	}
	public String getNow_Sender_Tel() {
		return now_Sender_Tel;
	}
	public void setNow_Sender_Tel(String now_Sender_Tel) {
		this.now_Sender_Tel = now_Sender_Tel;
	}
	public String getBloc_Id() {
		return bloc_Id;
	}
	public void setBloc_Id(String bloc_Id) {
		this.bloc_Id = bloc_Id;
	}
	public String getOrgan_Id() {
		return organ_Id;
	}
	public void setOrgan_Id(String organ_Id) {
		this.organ_Id = organ_Id;
	}
	public String getReceiver_Id() {
		return receiver_Id;
	}
	public void setReceiver_Id(String receiver_Id) {
		this.receiver_Id = receiver_Id;
	}
	private String now_Place;
	private Date last_Update_Time;
	private String now_Sender_Id;
	private String now_Sender_Name;
	private String now_Sender_Tel;
	private String bloc_Id;
	private String organ_Id;
	private String receiver_Id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrder_Relate_Id() {
		return order_Relate_Id;
	}
	public void setOrder_Relate_Id(String order_Relate_Id) {
		this.order_Relate_Id = order_Relate_Id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * fee stays null until set, unlike the int status, which defaults to 0. Code reading fee must
	 * handle null.
	 */
	public BigDecimal getFee() {
		return fee;
	}
	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}
	/**
	 * company, company_Name and company_No are three separate Strings set independently, and
	 * nothing here keeps them consistent.
	 */
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getCompany_Name() {
		return company_Name;
	}
	public void setCompany_Name(String company_Name) {
		this.company_Name = company_Name;
	}
	public String getCompany_No() {
		return company_No;
	}
	public void setCompany_No(String company_No) {
		this.company_No = company_No;
	}
	public String getOrder_Payment_Id() {
		return order_Payment_Id;
	}
	public void setOrder_Payment_Id(String order_Payment_Id) {
		this.order_Payment_Id = order_Payment_Id;
	}
	private String id;
	private String order_Relate_Id;
	private String address;
	private int status;
	private BigDecimal fee;
	private String company;
	private String company_Name;
	private String company_No;
	private String order_Payment_Id;

}
