/*
 * Hides the soft keyboard of the window that the given view belongs to, through the system input
 * method service; the fragment class itself adds nothing else.
 */
package com.welrolia.mycarbysql;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public class CarFragment extends Fragment {

    //隐藏软键盘
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
