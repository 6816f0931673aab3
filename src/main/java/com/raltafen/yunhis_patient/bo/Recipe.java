/*
 * Holds one prescription header as a serializable bean. It carries prescriber and patient
 * identifiers, a fee, status and timing values, dosage settings, its line items as a list of
 * RecipeDetail, and an attached SearchDoctor. The list and the doctor object are stored by
 * reference: getters hand back the same instances the setters received, so changes made through
 * either side show up on the other. No totals are computed; total, fee and packets_Num hold
 * whatever the caller set.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class Recipe implements Serializable {
    private String recipe_Id; // 处方单据ID
    private String user_Id; // 开方医生ID
    private String clinic_Id; // 就诊ID
    private String patient_Id; // 患者ID
    /**
     * total is not recomputed from recipeDetailList; a recipe with 3 details whose total was never
     * set still reports 0.
     */
    private int total; // 总药数
    /**
     * doc_Id and doc_Name sit alongside user_Id and doctorInfo; the class keeps no link between
     * these values.
     */
    private String doc_Id;
    private String doc_Name;
    private int classify; // 类别
    /**
     * fee is BigDecimal while RecipeDetail.drug_Unitprice is double, so summing details into fee
     * needs a conversion such as BigDecimal.valueOf.
     */
    private BigDecimal fee; // 费用
    private int fee_Type; // 收费类型
    /**
     * A new instance holds 0, the value listed for approved, so an unset status reads as approved.
     */
    private int status; // 单据状态 0审核成功 1待审核 -1不合法，拒绝处方

    private String create_Time; // 出处方时间
    /**
     * approve_Time is a long while create_Time is a String, so the two cannot be compared without
     * parsing create_Time.
     */
    private long approve_Time; // 通过审核时间
    private int packets_Num; // 处方袋数
    private String method; // 方法剂量，外用，口服
    private int freq; // 处方的频次
    /**
     * divide is a String here but an int in RecipeDetail, so values cannot be copied between the
     * two without conversion.
     */
    private String divide; // 是否分装
    private int display; // 处方是否在前台显示
    private String summary; // 处方名称
    private int take_Medicine_Days; // 处方取药时间 0当日取 1次日取

    /**
     * Null until setRecipeDetailList is called, so callers that iterate it must handle null.
     */
    private ArrayList<RecipeDetail> recipeDetailList;
    
    private SearchDoctor doctorInfo;

    public SearchDoctor getDoctorInfo() {
		return doctorInfo;
	}

	public void setDoctorInfo(SearchDoctor doctorInfo) {
		this.doctorInfo = doctorInfo;
	}

	public String getRecipe_Id() {
        return recipe_Id;
    }

    public void setRecipe_Id(String recipe_Id) {
        this.recipe_Id = recipe_Id;
    }

    public String getUser_Id() {
        return user_Id;
    }

    public void setUser_Id(String user_Id) {
        this.user_Id = user_Id;
    }

    public String getClinic_Id() {
        return clinic_Id;
    }

    public void setClinic_Id(String clinic_Id) {
        this.clinic_Id = clinic_Id;
    }

    public String getPatient_Id() {
        return patient_Id;
    }

    public void setPatient_Id(String patient_Id) {
        this.patient_Id = patient_Id;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public int getFee_Type() {
        return fee_Type;
    }

    public void setFee_Type(int fee_Type) {
        this.fee_Type = fee_Type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreate_Time() {
        return create_Time;
    }

    public void setCreate_Time(String create_Time) {
        this.create_Time = create_Time;
    }

    public long getApprove_Time() {
        return approve_Time;
    }

    public void setApprove_Time(long approve_Time) {
        this.approve_Time = approve_Time;
    }

    public int getPackets_Num() {
        return packets_Num;
    }

    public void setPackets_Num(int packets_Num) {
        this.packets_Num = packets_Num;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDoc_Id() {
        return doc_Id;
    }

    public void setDoc_Id(String doc_Id) {
        this.doc_Id = doc_Id;
    }

    public String getDoc_Name() {
        return doc_Name;
    }

    public void setDoc_Name(String doc_Name) {
        this.doc_Name = doc_Name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public String getDivide() {
        return divide;
    }

    public void setDivide(String divide) {
        this.divide = divide;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getTake_Medicine_Days() {
        return take_Medicine_Days;
    }

    public void setTake_Medicine_Days(int take_Medicine_Days) {
        this.take_Medicine_Days = take_Medicine_Days;
    }

    /**
     * Returns the list held by this recipe, so adding or removing items through the result changes
     * the recipe itself.
     */
    public ArrayList<RecipeDetail> getRecipeDetailList() {
        return recipeDetailList;
    }

    public void setRecipeDetailList(ArrayList<RecipeDetail> recipeDetailList) {
        this.recipeDetailList = recipeDetailList;
    }
}
