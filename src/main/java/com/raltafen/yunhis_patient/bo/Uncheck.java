/*
 * Holds one order record, covering fees, payment and status codes, timestamps, logistics details
 * and a link to a parent order, as a mutable bean. Setters store values unchanged, and no method
 * derives one field from another. The caller must therefore keep related fields, such as the
 * logistics id and object, consistent. Unset int fields read 0, which by the codes below means no
 * logistics needed, approval pending, a parent order and no payment required before printing.
 */
package com.raltafen.yunhis_patient.bo;

import java.math.BigDecimal;

public class Uncheck {
	
	private String order_Id;

	private String register_Id;

	private String user_Id;
	
	private String user_Name;

	private String order_Type;

	private String order_Meth;

	private String order_Content;

	/**
	 * Both fee fields are BigDecimal and stay null until set. BigDecimal.equals treats 2.0 and
	 * 2.00 as different, so compare amounts with compareTo.
	 */
	private BigDecimal order_Fee;

	private BigDecimal order_Fee_Own;

	private int order_Status;

	private String pay_Id;

	private int pay_Status;

	/**
	 * The four timestamps are Strings, unlike the long times in the other records, so how they
	 * order depends on the text format they were written in.
	 */
	private String cr_Time;

	private String ch_Time;

	private String pay_Time;

	private String close_Time;
	
	private String bloc_Id;
	
	private String dept_Id;
	
	private String item_Id;
	
	private String item_Type;
	
	/** 是否需要物流（0，不需要；1，需要） **/
	private int need_Logistics;
	
	/**
	 * logistics_Id and the logistics object are separate fields, and setting one does not update
	 * the other.
	 */
	private String logistics_Id;
	
	/** 申请审核状态（0：待审核 1：已通过 2：未通过） **/
	private int application_Status;
	
	/** 子订单（0：之前的订单（母订单） 1：子订单） **/
	private int order_Sub;
	
	/** 所属母订单 **/
	private String order_Pid;
	
	/** 需支付才打印病历（0，不需要；1 需要） **/
	private int need_Pay;
	
	private String order_Title;
	
	/**
	 * organ_Id is a String here, whereas Setting stores it as an int.
	 */
	private String organ_Id;
	
	/**
	 * The getter returns this same reference, so changes made through it show on this order.
	 */
	private Logistics logistics;

	public String getOrder_Id() {
		return order_Id;
	}

	public void setOrder_Id(String order_Id) {
		this.order_Id = order_Id;
	}

	public String getRegister_Id() {
		return register_Id;
	}

	public void setRegister_Id(String register_Id) {
		this.register_Id = register_Id;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public String getUser_Name() {
		return user_Name;
	}

	public void setUser_Name(String user_Name) {
		this.user_Name = user_Name;
	}

	public String getOrder_Type() {
		return order_Type;
	}

	public void setOrder_Type(String order_Type) {
		this.order_Type = order_Type;
	}

	public String getOrder_Meth() {
		return order_Meth;
	}

	public void setOrder_Meth(String order_Meth) {
		this.order_Meth = order_Meth;
	}

	public String getOrder_Content() {
		return order_Content;
	}

	public void setOrder_Content(String order_Content) {
		this.order_Content = order_Content;
	}

	/**
	 * The getter returns the stored BigDecimal itself. Because BigDecimal is immutable, callers
	 * cannot alter the stored amount through it.
	 */
	public BigDecimal getOrder_Fee() {
		return order_Fee;
	}

	public void setOrder_Fee(BigDecimal order_Fee) {
		this.order_Fee = order_Fee;
	}

	public BigDecimal getOrder_Fee_Own() {
		return order_Fee_Own;
	}

	public void setOrder_Fee_Own(BigDecimal order_Fee_Own) {
		this.order_Fee_Own = order_Fee_Own;
	}

	public int getOrder_Status() {
		return order_Status;
	}

	public void setOrder_Status(int order_Status) {
		this.order_Status = order_Status;
	}

	public String getPay_Id() {
		return pay_Id;
	}

	public void setPay_Id(String pay_Id) {
		this.pay_Id = pay_Id;
	}

	public int getPay_Status() {
		return pay_Status;
	}

	public void setPay_Status(int pay_Status) {
		this.pay_Status = pay_Status;
	}

	public String getCr_Time() {
		return cr_Time;
	}

	public void setCr_Time(String cr_Time) {
		this.cr_Time = cr_Time;
	}

	public String getCh_Time() {
		return ch_Time;
	}

	public void setCh_Time(String ch_Time) {
		this.ch_Time = ch_Time;
	}

	public String getPay_Time() {
		return pay_Time;
	}

	public void setPay_Time(String pay_Time) {
		this.pay_Time = pay_Time;
	}

	public String getClose_Time() {
		return close_Time;
	}

	public void setClose_Time(String close_Time) {
		this.close_Time = close_Time;
	}

	public int getNeed_Logistics() {
		return need_Logistics;
	}

	public void setNeed_Logistics(int need_Logistics) {
		this.need_Logistics = need_Logistics;
	}

	public String getLogistics_Id() {
		return logistics_Id;
	}

	public void setLogistics_Id(String logistics_Id) {
		this.logistics_Id = logistics_Id;
	}

	public int getApplication_Status() {
		return application_Status;
	}

	public void setApplication_Status(int application_Status) {
		this.application_Status = application_Status;
	}

	public int getOrder_Sub() {
		return order_Sub;
	}

	public void setOrder_Sub(int order_Sub) {
		this.order_Sub = order_Sub;
	}

	/**
	 * Nothing ties order_Pid to order_Sub. An order marked as a sub-order (1) can still carry a
	 * null parent id, and a parent order (0) can still carry one.
	 */
	public String getOrder_Pid() {
		return order_Pid;
	}

	public void setOrder_Pid(String order_Pid) {
		this.order_Pid = order_Pid;
	}

	public int getNeed_Pay() {
		return need_Pay;
	}

	public void setNeed_Pay(int need_Pay) {
		this.need_Pay = need_Pay;
	}

	public String getOrder_Title() {
		return order_Title;
	}

	public void setOrder_Title(String order_Title) {
		this.order_Title = order_Title;
	}

	public String getOrgan_Id() {
		return organ_Id;
	}

	public void setOrgan_Id(String organ_Id) {
		this.organ_Id = organ_Id;
	}

	public String getBloc_Id() {
		return bloc_Id;
	}

	public void setBloc_Id(String bloc_Id) {
		this.bloc_Id = bloc_Id;
	}

	public String getDept_Id() {
		return dept_Id;
	}

	public void setDept_Id(String dept_Id) {
		this.dept_Id = dept_Id;
	}

	public String getItem_Id() {
		return item_Id;
	}

	public void setItem_Id(String item_Id) {
		this.item_Id = item_Id;
	}

	public String getItem_Type() {
		return item_Type;
	}

	public void setItem_Type(String item_Type) {
		this.item_Type = item_Type;
	}

	public Logistics getLogistics() {
		return logistics;
	}

	public void setLogistics(Logistics logistics) {
		this.logistics = logistics;
	}

	
	
}
