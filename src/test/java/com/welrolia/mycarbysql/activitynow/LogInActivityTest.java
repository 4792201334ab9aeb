package com.welrolia.mycarbysql.activitynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrolia.mycarbysql.R;
import com.welrolia.mycarbysql.utils.Captcha;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    static LogInActivity open(String city) {
        Intent intent = new Intent("区县").putExtra("messageZH", city);
        return Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("User_token", Context.MODE_PRIVATE);
    }

    private static Bitmap captchaImage(LogInActivity login) {
        return ((BitmapDrawable) ((ImageView) login.findViewById(R.id.iv_captcha)).getDrawable()).getBitmap();
    }

    @Test
    public void captchaRenewsOnEachTapAndChecksInput() {
        LogInActivity login = open("邯郸市");
        Bitmap first = captchaImage(login);
        login.findViewById(R.id.btn_get).performClick();
        Bitmap second = captchaImage(login);
        login.findViewById(R.id.iv_captcha).performClick();
        assertNotSame(first, second);
        assertNotSame(second, captchaImage(login));
        String code = Captcha.getInstance().getCode();
        assertTrue(code.matches("\\d{3}"));

        EditText input = login.findViewById(R.id.et_captcha);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        input.setText(code + "0");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("验证码错误,注意区分大小写", ShadowToast.getTextOfLatestToast());
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("验证码正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberAccountSavesAndRemovesIt() {
        LogInActivity login = open("邯郸市");
        CheckBox remember = login.findViewById(R.id.rb_remember);
        remember.setChecked(true);
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs(login).contains("obdUserName"));
        remember.setChecked(false);
        ((EditText) login.findViewById(R.id.edit_id_name)).setText("hd001");
        remember.setChecked(true);
        assertEquals("hd001", prefs(login).getString("obdUserName", ""));
        remember.setChecked(false);
        assertFalse(prefs(login).contains("obdUserName"));
    }

    @Test
    public void rememberAccountAndPasswordFillsTheNextLogin() {
        LogInActivity login = open("唐山市");
        CheckBox remember = login.findViewById(R.id.rb_remember_yhmm);
        ((EditText) login.findViewById(R.id.edit_id_name)).setText("ts001");
        remember.setChecked(true);
        assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
        remember.setChecked(false);
        ((EditText) login.findViewById(R.id.edit_id_pasWord)).setText("ts123456");
        remember.setChecked(true);
        assertEquals("ts123456", prefs(login).getString("obdPassword", ""));

        LogInActivity again = open("唐山市");
        assertEquals("ts001", ((EditText) again.findViewById(R.id.edit_id_name)).getText().toString());
        assertEquals("ts123456", ((EditText) again.findViewById(R.id.edit_id_pasWord)).getText().toString());
        CheckBox rememberAgain = again.findViewById(R.id.rb_remember_yhmm);
        assertTrue(rememberAgain.isChecked());
        rememberAgain.setChecked(false);
        assertFalse(prefs(again).contains("obdUserName") || prefs(again).contains("obdPassword"));
    }

    @Test
    public void exitButtonGoesBackToCityChoice() {
        LogInActivity login = open("沧州市");
        login.findViewById(R.id.bt_login_qx_exit).performClick();
        assertEquals(LoginWelcomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
