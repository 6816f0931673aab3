/*
 * Holds one line item of a prescription as a serializable bean. It carries drug identity and
 * specification, quantities to hand out and to take per use, a double unit price with an integer
 * discount, and dosing-schedule values. It links back to its parent only through the recipe_Id
 * string, and its accessors store and return values unchanged.
 */
package com.raltafen.yunhis_patient.bo;

import java.io.Serializable;

public class RecipeDetail implements Serializable {
    private String id;
    private String recipe_Id; // 处方单据ID
    private String bloc_Drug_Id; // 院内药品编码
    private String drug_Name; // 药品名称
    private String spec; // 药品规格
    /**
     * send_Num is text while use_Num is an int, so any arithmetic on the amount handed out needs
     * parsing first.
     */
    private String send_Num; // 取药数量
    private String send_Unit; // 取药数量单位
    /**
     * A double, so decimal prices are binary approximations; for example, 0.1 + 0.2 gives
     * 0.30000000000000004, which shows when prices are summed.
     */
    private double drug_Unitprice; // 单价
    /**
     * Only the int is stored; nothing here applies it to drug_Unitprice, and values outside the
     * listed scale are accepted unchanged.
     */
    private int discount; // 折扣(10就是100，8就是80，5就是50)
    private int use_Num; // 单次用药数量
    private String use_Unit; // 单次用药数量单位
    private int dis_Index; // 缓释片序列
    private int group_No; // 多组评定为1次取药袋数

    /**
     * days, day_Times and use_Num are independent ints; no total dose is derived from them in this
     * class.
     */
    private int days; // 天数
    private int divide; // 是否分装
    private String use_Way; // 用药方式
    private int day_Times; // 日用药次数
    private String day_Unit; // 用量单位
    private int classify; // 0:药品 1：成药

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecipe_Id() {
        return recipe_Id;
    }

    public void setRecipe_Id(String recipe_Id) {
        this.recipe_Id = recipe_Id;
    }

    public String getBloc_Drug_Id() {
        return bloc_Drug_Id;
    }

    public void setBloc_Drug_Id(String bloc_Drug_Id) {
        this.bloc_Drug_Id = bloc_Drug_Id;
    }

    public String getDrug_Name() {
        return drug_Name;
    }

    public void setDrug_Name(String drug_Name) {
        this.drug_Name = drug_Name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSend_Num() {
        return send_Num;
    }

    public void setSend_Num(String send_Num) {
        this.send_Num = send_Num;
    }

    public String getSend_Unit() {
        return send_Unit;
    }

    public void setSend_Unit(String send_Unit) {
        this.send_Unit = send_Unit;
    }

    public double getDrug_Unitprice() {
        return drug_Unitprice;
    }

    public void setDrug_Unitprice(double drug_Unitprice) {
        this.drug_Unitprice = drug_Unitprice;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getUse_Num() {
        return use_Num;
    }

    public void setUse_Num(int use_Num) {
        this.use_Num = use_Num;
    }

    public String getUse_Unit() {
        return use_Unit;
    }

    public void setUse_Unit(String use_Unit) {
        this.use_Unit = use_Unit;
    }

    public int getDis_Index() {
        return dis_Index;
    }

    public void setDis_Index(int dis_Index) {
        this.dis_Index = dis_Index;
    }

    public int getGroup_No() {
        return group_No;
    }

    public void setGroup_No(int group_No) {
        this.group_No = group_No;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getDivide() {
        return divide;
    }

    public void setDivide(int divide) {
        this.divide = divide;
    }

    public String getUse_Way() {
        return use_Way;
    }

    public void setUse_Way(String use_Way) {
        this.use_Way = use_Way;
    }

    public int getDay_Times() {
        return day_Times;
    }

    public void setDay_Times(int day_Times) {
        this.day_Times = day_Times;
    }

    public String getDay_Unit() {
        return day_Unit;
    }

    public void setDay_Unit(String day_Unit) {
        this.day_Unit = day_Unit;
    }

    public int getClassify() {
        return classify;
    }

    /**
     * Accepts any int; a detail never passed through this setter reports 0, the first listed
     * category.
     */
    public void setClassify(int classify) {
        this.classify = classify;
    }
}
