package com.github.elvitec.recycleritemclick;

public final class R {

    public static final class attr {

        public static final int layoutManager = 0x7f01015e;

        public static final int reverseLayout = 0x7f010160;

        public static final int spanCount = 0x7f01015f;

        public static final int stackFromEnd = 0x7f010161;
    }

    public static final class dimen {

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a00ae;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f10000a;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {0x010100c4, 0x010100f1, 0x7f01015e, 0x7f01015f, 0x7f010160, 0x7f010161};

        public static final int RecyclerView_android_orientation = 0;

        public static final int RecyclerView_layoutManager = 2;

        public static final int RecyclerView_reverseLayout = 4;

        public static final int RecyclerView_spanCount = 3;

        public static final int RecyclerView_stackFromEnd = 5;
    }
}
