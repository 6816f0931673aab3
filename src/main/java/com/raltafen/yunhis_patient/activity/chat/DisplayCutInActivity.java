/*
 * Fills DisplayPageActivity's three hooks, so a cutting link opens the /page/cutting/ page for the
 * same id in its own layout.
 */
package com.raltafen.yunhis_patient.activity.chat;

import com.raltafen.yunhis_patient.R;

/**
 * 门诊加号单：显示消息或加号列表给出的 cutting://{id} 对应的页面 /page/cutting/{id}
 */
public class DisplayCutInActivity extends DisplayPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_display_cut_in;
	}

	@Override
	protected String flag() {
		return ChatActivity.CUT_IN_FLAG;
	}

	@Override
	protected String page() {
		return "/page/cutting/";
	}
}
