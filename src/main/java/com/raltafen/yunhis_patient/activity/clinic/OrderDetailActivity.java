/*
 * Shows one prescription order passed in as a serialized Recipe extra. onCreate reads the extra
 * and calls initView. initView fills the summary fields and turns status and pickup codes into
 * text. It then inflates one row per drug into drugList, or shows the empty marker when there are
 * none.
 */
package com.raltafen.yunhis_patient.activity.clinic;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.bo.Recipe;
import com.raltafen.yunhis_patient.bo.RecipeDetail;

/**
 * 处方订单详情：显示订单列表传来的处方（RECIPE_ITEM）的名称、医生、时间、状态、袋数、用法、取药时间、费用和药品明细
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String RECIPE_ITEM = "RECIPE_ITEM";

    private static BaseActivity instance;

    Recipe recipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        instance = this;

        recipe = (Recipe) getIntent().getSerializableExtra(RECIPE_ITEM);

        backBtn = (LinearLayout) $(R.id.back_btn);
        backBtn.setOnClickListener(this);

        initView();
    }

    public void initView() {
        ((TextView) $(R.id.order_summary)).setText(recipe.getSummary());

        // Falls back to the nested doctor info's name when the flat doctor name is null or empty.
        // If there is no nested info, the name is shown as it is.
        String doctorName = recipe.getDoc_Name();
        if ((doctorName == null || doctorName.equals("")) && recipe.getDoctorInfo() != null) {
            doctorName = recipe.getDoctorInfo().getName();
        }
        ((TextView) $(R.id.order_doctor)).setText(doctorName);
        ((TextView) $(R.id.order_time)).setText(recipe.getCreate_Time());
        ((TextView) $(R.id.order_status)).setText(getStatusText(recipe.getStatus()));
        ((TextView) $(R.id.order_packets)).setText(recipe.getPackets_Num() + "");
        ((TextView) $(R.id.order_method)).setText(recipe.getMethod());
        ((TextView) $(R.id.order_take_days)).setText(recipe.getTake_Medicine_Days() == 1 ? "次日取" : "当日取");
        ((TextView) $(R.id.order_fee)).setText(recipe.getFee() == null ? "" : "￥" + recipe.getFee());

        LinearLayout drugList = (LinearLayout) $(R.id.drugList);
        // Cleared first, so calling initView again does not add the drug rows twice.
        drugList.removeAllViews();
        if (recipe.getRecipeDetailList() == null || recipe.getRecipeDetailList().size() == 0) {
            $(R.id.drugEmpty).setVisibility(View.VISIBLE);
            return;
        }
        for (RecipeDetail detail : recipe.getRecipeDetailList()) {
            // Each row's text parts pass through text(). For example, use_num 2, day_times 3 and
            // days 7 read as 每次2…，每日3次，共7天.
            View view = View.inflate(getInstance(), R.layout.list_order_detail_drug, null);
            ((TextView) view.findViewById(R.id.drug_name)).setText(detail.getDrug_Name());
            ((TextView) view.findViewById(R.id.drug_num)).setText(text(detail.getSend_Num()) + text(detail.getSend_Unit()));
            ((TextView) view.findViewById(R.id.drug_spec)).setText("规格：" + text(detail.getSpec()) + "  单价：￥" + detail.getDrug_Unitprice());
            ((TextView) view.findViewById(R.id.drug_usage)).setText(
                    text(detail.getUse_Way()) + " 每次" + detail.getUse_Num() + text(detail.getUse_Unit())
                    + "，每日" + detail.getDay_Times() + "次，共" + detail.getDays() + "天");
            drugList.addView(view);
        }
    }

    /**
     * Turns null into an empty string, so concatenation never prints "null" for these fields.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * 单据状态 0审核成功 1待审核 -1不合法，拒绝处方
     */
    public static String getStatusText(int status) {
        // Codes other than 0, 1 and -1 give an empty string.
        switch (status) {
            case 0:
                return "审核通过";
            case 1:
                return "待审核";
            case -1:
                return "已拒绝";
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }
}
