package a.b.c.manager;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class IMEManager {

    public static void closeIME(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
