package com.github.elvitec.recycleradapter;

public final class R {
	  public static final class attr {
	    public static final int layoutManager=0x7f01015e;
	    public static final int reverseLayout=0x7f010160;
	    public static final int spanCount=0x7f01015f;
	    public static final int stackFromEnd=0x7f010161;
	  }
	  public static final class color {
	    public static final int text_more=0x7f0e01e8;
	  }
	  public static final class dimen {
	    public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0a00ae;
	    public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0a00af;
	    public static final int item_touch_helper_swipe_escape_velocity=0x7f0a00b0;
	  }
	  public static final class drawable {
	    public static final int background_more=0x7f020053;
	  }
	  public static final class id {
	    public static final int item_touch_helper_previous_elevation=0x7f10000a;
	    public static final int tv_more=0x7f1001f5;
	    public static final int pb_more=0x7f1001f6;
	  }
	  public static final class layout {
	    public static final int layout_more=0x7f04008a;
	  }
	  public static final class string {
	    public static final int more_manager_click_load_more=0x7f0900f5;
	    public static final int more_manager_load_more_complete=0x7f0900f6;
	    public static final int more_manager_loading=0x7f0900f7;
	  }
	  public static final class styleable {
	    public static final int[] RecyclerView={0x010100c4, 0x010100f1, 0x7f01015e, 0x7f01015f, 0x7f010160, 0x7f010161};
	    public static final int RecyclerView_android_descendantFocusability=1;
	    public static final int RecyclerView_android_orientation=0;
	    public static final int RecyclerView_layoutManager=2;
	    public static final int RecyclerView_reverseLayout=4;
	    public static final int RecyclerView_spanCount=3;
	    public static final int RecyclerView_stackFromEnd=5;
	  }
	}
