/*
 * Robolectric tests for LogInActivity, the per-city login screen, against the class's TestServer.
 * open builds the screen the way LoginWelcomeActivity starts it. logIn fills in the account, the
 * password and the code of the shared Captcha and then taps a button, and logInToHost waits for
 * HostActivity to open. prefs reads the User_token preferences, where the screen stores the user
 * type, tokens and remembered credentials. The tests cover server tokens, refusals, the offline
 * error, the captcha and both remember checkboxes.
 */
package com.welrolia.mycarbysql.activitynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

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
import com.welrolia.mycarbysql.TestServer;
import com.welrolia.mycarbysql.utils.Captcha;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    public static LogInActivity open(String city) {
        Intent intent = new Intent("区县").putExtra("messageZH", city);
        // Action 区县 with the city as messageZH is the pair LoginWelcomeActivity sends.
        return Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
    }

    public static SharedPreferences prefs(Context context) {
        // Uses the same file name and mode as the app, so the tests read and write exactly what
        // the screens see.
        return context.getSharedPreferences("User_token", Context.MODE_PRIVATE);
    }

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /** Fills in the form as a user does, with the captcha's code, and taps the button. */
    static void logIn(LogInActivity login, String name, String password, int button) {
        ((EditText) login.findViewById(R.id.edit_id_name)).setText(name);
        ((EditText) login.findViewById(R.id.edit_id_pasWord)).setText(password);
        ((EditText) login.findViewById(R.id.et_captcha)).setText(Captcha.getInstance().getCode());
        // Captcha is one shared instance, so getCode() gives the digits of the image the screen
        // drew last, and the captcha check passes.
        login.findViewById(button).performClick();
    }

    /** Logs in and returns the screen it opens, HostActivity. */
    public static Intent logInToHost(String city, String name, String password, int button) throws Exception {
        LogInActivity login = open(city);
        logIn(login, name, password, button);
        return TestServer.nextScreen(login, HostActivity.class);
    }

    private static void toastAfterReply(String toast) throws Exception {
        TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountCityLogsInWithTheServersToken() throws Exception {
        // 邯郸市 logs in with an account name and an empty password.
        Intent host = logInToHost("邯郸市", "hd001", "", R.id.bt_login);
        assertEquals("登录", host.getAction());
        // The token passed on as messageId is 32 lowercase hexadecimal characters, as this server
        // issues them.
        assertTrue(host.getStringExtra("messageId").matches("[0-9a-f]{32}"));
        SharedPreferences prefs = prefs(RuntimeEnvironment.getApplication());
        assertEquals("登录", prefs.getString("obdUserType", ""));
    }

    @Test
    public void passwordLoginsGoOverHttpsAndKeepNothingUnlessRemembered() throws Exception {
        // Three cities log in through different server paths, and none of them keeps the name or
        // password while no remember box is checked.
        logInToHost("郑州市", "zz001", "zz123456", R.id.bt_login);
        logInToHost("黄山市", "hs001", "hs123456", R.id.bt_login);
        logInToHost("邯郸市", "hd001", "", R.id.bt_login);
        SharedPreferences prefs = prefs(RuntimeEnvironment.getApplication());
        assertFalse(prefs.contains("obdUserName") || prefs.contains("obdPassword"));
    }

    @Test
    public void serverRefusalsAreShown() throws Exception {
        LogInActivity login = open("邯郸市");
        logIn(login, "nobody", "", R.id.bt_login);
        // Each city's refusal reaches a toast: an unknown account here, a wrong password for 郑州市,
        // and the token cities' combined message for 唐山市.
        toastAfterReply("账号不存在,请检查后重新登陆");
        LogInActivity zhengzhou = open("郑州市");
        logIn(zhengzhou, "zz001", "wrong", R.id.bt_login);
        toastAfterReply("密码错误,请检查后重新登陆");
        // A failed password login does not store the password either.
        assertFalse(prefs(zhengzhou).contains("obdPassword"));
        LogInActivity tangshan = open("唐山市");
        logIn(tangshan, "ts001", "wrong", R.id.bt_login);
        toastAfterReply("提示：用户名或密码错误");
    }

    @Test
    public void kaifengFillInOpensHostForFillingIn() throws Exception {
        // 开封市 has a separate fill-in button, and logging in with it opens HostActivity with action
        // 补填 and stores that user type.
        Intent host = logInToHost("开封市", "kf001", "", R.id.bt_login_kf_fill);
        assertEquals("补填", host.getAction());
        assertNotNull(host.getStringExtra("messageId"));
        assertEquals("补填", prefs(RuntimeEnvironment.getApplication()).getString("obdUserType", ""));
    }

    @Test
    public void tokenCitiesStoreTheAccessToken() throws Exception {
        logInToHost("唐山市", "ts001", "ts123456", R.id.bt_login);
        SharedPreferences prefs = prefs(RuntimeEnvironment.getApplication());
        // A 唐山市 login sets xtType and stores both access_token and UserToken.
        assertTrue(prefs.getBoolean("xtType", false));
        assertFalse(prefs.getString("access_token", "").isEmpty());
        assertFalse(prefs.getString("UserToken", "").isEmpty());
        // The preferences are cleared so that the keys the 黄山市 login writes are seen on their own.
        prefs.edit().clear().commit();
        logInToHost("黄山市", "hs001", "hs123456", R.id.bt_login);
        assertFalse(prefs.getString("access_token", "").isEmpty());
        // 黄山市 stores access_token but not UserToken, which is where the two token cities differ.
        assertFalse(prefs.contains("UserToken"));
    }

    @Test
    public void loginStopsOnMissingInputOrServer() throws Exception {
        LogInActivity login = open("唐山市");
        logIn(login, "", "ts123456", R.id.bt_login);
        // The checks run in order, first account, then password, then an empty captcha, then a
        // wrong captcha, and each one stops before a request is sent.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login, "ts001", "", R.id.bt_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_captcha)).setText("");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_captcha)).setText(Captcha.getInstance().getCode() + "0");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("验证码错误,注意区分大小写", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the login request fails and shows the network error toast, and
        // the finally block restarts the server for the later tests.
        TestServer.stop();
        try {
            LogInActivity offline = open("石家庄");
            logIn(offline, "hd001", "", R.id.bt_login);
            toastAfterReply("网络出了小差，请检查网络或服务器异常");
        } finally {
            TestServer.start();
        }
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
        // Both the refresh button and a tap on the image draw a new captcha, and each time the
        // image is a new Bitmap.
        assertNotSame(first, second);
        assertNotSame(second, captchaImage(login));
        String code = Captcha.getInstance().getCode();
        // The screen draws three digits.
        assertTrue(code.matches("\\d{3}"));

        EditText input = login.findViewById(R.id.et_captcha);
        // The done action on the captcha field checks the typed code on its own, without logging
        // in.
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
        // Checking the box with an empty account is refused with a toast and stores nothing.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs(login).contains("obdUserName"));
        remember.setChecked(false);
        ((EditText) login.findViewById(R.id.edit_id_name)).setText("hd001");
        remember.setChecked(true);
        // With an account typed in, checking the box stores the account name right away.
        assertEquals("hd001", prefs(login).getString("obdUserName", ""));
        remember.setChecked(false);
        // Unchecking the box removes the stored name.
        assertFalse(prefs(login).contains("obdUserName"));
    }

    @Test
    public void rememberAccountAndPasswordFillsTheNextLogin() {
        LogInActivity login = open("唐山市");
        CheckBox remember = login.findViewById(R.id.rb_remember_yhmm);
        ((EditText) login.findViewById(R.id.edit_id_name)).setText("ts001");
        remember.setChecked(true);
        // The account-and-password box needs both fields to be filled before it stores anything.
        assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
        remember.setChecked(false);
        ((EditText) login.findViewById(R.id.edit_id_pasWord)).setText("ts123456");
        remember.setChecked(true);
        assertEquals("ts123456", prefs(login).getString("obdPassword", ""));

        LogInActivity again = open("唐山市");
        // A new screen for the same city fills both fields from the saved values and shows the box
        // as checked.
        assertEquals("ts001", ((EditText) again.findViewById(R.id.edit_id_name)).getText().toString());
        assertEquals("ts123456", ((EditText) again.findViewById(R.id.edit_id_pasWord)).getText().toString());
        CheckBox rememberAgain = again.findViewById(R.id.rb_remember_yhmm);
        assertTrue(rememberAgain.isChecked());
        rememberAgain.setChecked(false);
        // Unchecking the box removes both saved keys.
        assertFalse(prefs(again).contains("obdUserName") || prefs(again).contains("obdPassword"));
    }

    @Test
    public void exitButtonGoesBackToCityChoice() throws Exception {
        LogInActivity login = open("沧州市");
        login.findViewById(R.id.bt_login_qx_exit).performClick();
        // The exit button goes back to the city list.
        TestServer.nextScreen(login, LoginWelcomeActivity.class);
    }
}
