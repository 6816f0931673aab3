package com.mylhyl.crlayout;

public final class R {

	public static final class attr {
		public static final int empty_text = 2130903228;
		public static final int layoutManager = 2130903292;
		public static final int load_animator = 2130903364;
		public static final int load_completed_text = 2130903365;
		public static final int load_indeterminate_drawable = 2130903366;
		public static final int load_layout = 2130903367;
		public static final int load_text = 2130903368;
		public static final int reverseLayout = 2130903412;
		public static final int spanCount = 2130903428;
		public static final int stackFromEnd = 2130903434;

		public attr() {
		}
	}

	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099781;
		public static final int item_touch_helper_swipe_escape_max_velocity = 2131099782;
		public static final int item_touch_helper_swipe_escape_velocity = 2131099783;

		public dimen() {
		}
	}

	public static final class id {
		public static final int item_touch_helper_previous_elevation = 2131231234;

		public id() {
		}
	}

	public static final class styleable {
		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_fastScrollEnabled = 2;
		public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
		public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
		public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
		public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
		public static final int RecyclerView_layoutManager = 7;
		public static final int RecyclerView_reverseLayout = 8;
		public static final int RecyclerView_spanCount = 9;
		public static final int RecyclerView_stackFromEnd = 10;
		public static final int[] RecyclerView = new int[] { 16842948, 16842993, 2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903292, 2130903412, 2130903428, 2130903434 };
		public static final int crLayout_empty_text = 0;
		public static final int crLayout_load_animator = 1;
		public static final int crLayout_load_completed_text = 2;
		public static final int crLayout_load_indeterminate_drawable = 3;
		public static final int crLayout_load_layout = 4;
		public static final int crLayout_load_text = 5;
		public static final int[] crLayout = new int[] { 2130903228, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368 };

		public styleable() {
		}
	}
}
