package a.b.c.manager;

import android.content.Context;
import android.util.TypedValue;

public class DimenManager {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
