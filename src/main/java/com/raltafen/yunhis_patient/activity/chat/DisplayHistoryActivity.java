/*
 * Fills DisplayPageActivity's hooks, so a history link opens the medical record page under
 * /page/emr/ for the same id.
 */
package com.raltafen.yunhis_patient.activity.chat;

import com.raltafen.yunhis_patient.R;

/**
 * 历史记录：显示消息给出的 history://{病历id} 对应的电子病历页面 /page/emr/{id}
 */
public class DisplayHistoryActivity extends DisplayPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_history_record_detail;
	}

	@Override
	protected String flag() {
		return ChatActivity.HISTORY_FLAG;
	}

	@Override
	protected String page() {
		return "/page/emr/";
	}
}
