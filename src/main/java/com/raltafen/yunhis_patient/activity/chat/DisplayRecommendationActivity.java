package com.raltafen.yunhis_patient.activity.chat;

import com.raltafen.yunhis_patient.R;

/**
 * 严选推荐：显示消息给出的 recommendation://{id} 对应的页面 /page/recommendation/{id}
 */
public class DisplayRecommendationActivity extends DisplayPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_display_recommendation;
	}

	@Override
	protected String flag() {
		return ChatActivity.RECOMMENDATION_FLAG;
	}

	@Override
	protected String page() {
		return "/page/recommendation/";
	}
}
