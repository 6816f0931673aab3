/*
 * Carries one order record as a mutable, serializable bean. It holds identifiers that link the
 * order to a registration, a clinic and a doctor, along with integer status flags, text
 * timestamps, BigDecimal amounts and doctor display fields. It also holds two groups of
 * payment-request fields, prefixed payment and wechat. There is no logic: each setter stores its
 * argument as given and each getter returns the stored value, so validation, defaults and
 * consistency between related fields are left to whoever fills the object.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Each field has a public get/set pair whose names keep the underscore, so bean introspection maps
 * getOrder_Id to the property order_Id and getCr_Time to cr_Time.
 */
public class Order implements Serializable {

	private String order_Id;
	private String user_Id; // 申请医生ID
	private String register_Id; // 挂号ID
	private String order_Type; // 医嘱类型
	private String order_Content; // 医嘱内容
	/**
	 * The int is 0 on a new instance, which is the timed-out value listed above, so an order whose
	 * setter never ran reads as closed rather than pending.
	 */
	private int order_Status; // 0超时关闭，1已支付，-1待支付
	/**
	 * Kept apart from order_Status; nothing here keeps the two in step, so a caller that updates
	 * one must set the other itself.
	 */
	private int pay_Status; // 支付状态 1：支付成功 0：未支付
	private String cr_Time; // 提交时间
	private String ch_Time; // 修改时间
	private String pay_Time; // 支付时间
	private String close_Time; // 关闭时间
	/**
	 * Both this flag and application_Status are 0 on a new instance until their setters run.
	 */
	private int need_Logistics; // 是否需要物流 1：需要 0不需要
	private int application_Status; // 申领状态 1已申领 0未申领
	private String order_Title; // 医嘱标题
	/**
	 * The four amounts may be null until set; compare them with compareTo, because
	 * BigDecimal.equals also checks scale and treats 10.0 and 10.00 as different.
	 */
	private BigDecimal order_Fee; // 医嘱总金额
	private BigDecimal order_Fee_Own; // 个人应付金额
	private BigDecimal order_Sub; // 优惠金额
	/**
	 * Nothing here derives need_Pay from the other amounts: with order_Fee 100.00 and order_Sub
	 * 20.00, need_Pay stays null unless a caller sets 80.00.
	 */
	private BigDecimal need_Pay; // 需要交纳的金额
	/**
	 * Holds 0, the first listed consultation type, when never set.
	 */
	private int clinic_Type; // 就诊方式 0 图文咨询 1 视频咨询 2 电话咨询
	private int is_Further; // 是否免费复诊 0-不是,1-是
	private String doctor_Id;
	private String clinic_Id;
	private String doctor_Img;
	private String doctor_Name;
	private String job_Title;//职称
	
	/**
	 * Request fields for the first payment channel; paymentMoney is a separate amount from
	 * need_Pay and order_Fee, with no link enforced between them.
	 */
	private String paymentOutTradeNo; // 支付宝商户订单号
	private String paymentSubject; // 支付宝交易的商品或服务名称
	private String paymentBody; // 支付宝交易的描述信息
	private BigDecimal paymentMoney; // 支付宝的实际交易金额
	
	/**
	 * Request fields for the second channel; totalFee keeps whatever scale the caller gives, with
	 * no unit conversion here.
	 */
	private String wechatOrderBody; // 商品描述
	private String wechatOutTradeNo; // 商户订单号
	private BigDecimal totalFee; // 支付金额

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

	public String getOrder_Type() {
		return order_Type;
	}

	public void setOrder_Type(String order_Type) {
		this.order_Type = order_Type;
	}

	public String getOrder_Content() {
		return order_Content;
	}

	public void setOrder_Content(String order_Content) {
		this.order_Content = order_Content;
	}

	public int getOrder_Status() {
		return order_Status;
	}

	public void setOrder_Status(int order_Status) {
		this.order_Status = order_Status;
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

	public int getApplication_Status() {
		return application_Status;
	}

	public void setApplication_Status(int application_Status) {
		this.application_Status = application_Status;
	}

	public String getOrder_Title() {
		return order_Title;
	}

	public void setOrder_Title(String order_Title) {
		this.order_Title = order_Title;
	}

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

	public BigDecimal getOrder_Sub() {
		return order_Sub;
	}

	public void setOrder_Sub(BigDecimal order_Sub) {
		this.order_Sub = order_Sub;
	}

	public BigDecimal getNeed_Pay() {
		return need_Pay;
	}

	public void setNeed_Pay(BigDecimal need_Pay) {
		this.need_Pay = need_Pay;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public int getClinic_Type() {
		return clinic_Type;
	}

	public void setClinic_Type(int clinic_Type) {
		this.clinic_Type = clinic_Type;
	}

	public int getIs_Further() {
		return is_Further;
	}

	public void setIs_Further(int is_Further) {
		this.is_Further = is_Further;
	}

	public String getDoctor_Id() {
		return doctor_Id;
	}

	public void setDoctor_Id(String doctor_Id) {
		this.doctor_Id = doctor_Id;
	}

	public String getClinic_Id() {
		return clinic_Id;
	}

	public void setClinic_Id(String clinic_Id) {
		this.clinic_Id = clinic_Id;
	}

	public String getDoctor_Img() {
		return doctor_Img;
	}

	public void setDoctor_Img(String doctor_Img) {
		this.doctor_Img = doctor_Img;
	}

	public String getDoctor_Name() {
		return doctor_Name;
	}

	public void setDoctor_Name(String doctor_Name) {
		this.doctor_Name = doctor_Name;
	}

	public String getPaymentOutTradeNo() {
		return paymentOutTradeNo;
	}

	public void setPaymentOutTradeNo(String paymentOutTradeNo) {
		this.paymentOutTradeNo = paymentOutTradeNo;
	}

	public String getPaymentSubject() {
		return paymentSubject;
	}

	public void setPaymentSubject(String paymentSubject) {
		this.paymentSubject = paymentSubject;
	}

	public String getPaymentBody() {
		return paymentBody;
	}

	public void setPaymentBody(String paymentBody) {
		this.paymentBody = paymentBody;
	}

	public BigDecimal getPaymentMoney() {
		return paymentMoney;
	}

	public void setPaymentMoney(BigDecimal paymentMoney) {
		this.paymentMoney = paymentMoney;
	}

	public String getWechatOrderBody() {
		return wechatOrderBody;
	}

	public void setWechatOrderBody(String wechatOrderBody) {
		this.wechatOrderBody = wechatOrderBody;
	}

	public String getWechatOutTradeNo() {
		return wechatOutTradeNo;
	}

	public void setWechatOutTradeNo(String wechatOutTradeNo) {
		this.wechatOutTradeNo = wechatOutTradeNo;
	}

	/**
	 * Returns the stored reference; BigDecimal is immutable, so sharing it with callers cannot
	 * change this order's amount.
	 */
	public BigDecimal getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(BigDecimal totalFee) {
		this.totalFee = totalFee;
	}

	public String getJob_Title() {
		return job_Title;
	}

	public void setJob_Title(String job_Title) {
		this.job_Title = job_Title;
	}
}
