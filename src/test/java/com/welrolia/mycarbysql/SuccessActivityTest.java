/*
 * Robolectric tests for SuccessActivity, the screen a vehicle commit opens. afterTangshanFiling
 * logs in for 唐山市, writes the preferences MainActivity uses, commits a vehicle, and builds
 * SuccessActivity from the intent the commit started. The tests then check the online-status query
 * and its waiting period, the button back to HostActivity, the home-arrow dialog that leads to
 * LogInActivity, and the result the back key sets.
 */
package com.welrolia.mycarbysql;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welrolia.mycarbysql.activitynow.HostActivity;
import com.welrolia.mycarbysql.activitynow.LogInActivity;
import com.welrolia.mycarbysql.activitynow.LogInActivityTest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuccessActivityTest {

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /** Logs in for 唐山市 and files a vehicle: the screen that the commit opens. */
    private static SuccessActivity afterTangshanFiling(String vin) throws Exception {
        LogInActivityTest.logInToHost("唐山市", "ts001", "ts123456", R.id.bt_login);
        // No extras are given; the preferences written after setup supply the city, the token and
        // the user type that the commit reads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LogInActivityTest.prefs(main).edit()
                .putString("spqxLX", "唐山市").putString("userID", "token-1").putString("obdUserType", "登录").commit();
        MainActivityTest.fillIn(main, vin);
        main.findViewById(R.id.bt_main_commit).performClick();
        // The screen is built from the very intent the commit started, so its action and the TsVin
        // extra are the real ones.
        return Robolectric.buildActivity(SuccessActivity.class, TestServer.nextScreen(main, SuccessActivity.class)).setup().get();
    }

    @Test
    public void tangshanShowsTheVinAndQueriesItsStatusOnceInThreeMinutes() throws Exception {
        SuccessActivity success = afterTangshanFiling("LZZ1CLVB0AA000010");
        // The status row is shown only for a 唐山成功 outcome; the 其它成功 case below hides it.
        assertEquals(View.VISIBLE, success.findViewById(R.id.llt_ts_sfsx_zt).getVisibility());
        assertEquals("车辆信息(VIN)：LZZ1CLVB0AA000010", ((TextView) success.findViewById(R.id.tv_ysc_vin)).getText().toString());
        TextView status = success.findViewById(R.id.tv_ysc_sfsx);
        success.findViewById(R.id.bt_jy_sfsx).performClick();
        // The status query is answered asynchronously, so the looper is pumped until the label
        // shows the server's answer.
        TestServer.waitFor(() -> "车辆上线状态：在线".equals(status.getText().toString()));
        success.findViewById(R.id.bt_jy_sfsx).performClick();
        // A second tap straight after the first is refused with a toast instead of sending another
        // query.
        assertEquals("请耐心等3分钟后，再次刷新", ShadowToast.getTextOfLatestToast());

        success.findViewById(R.id.bt_success_ok).performClick();
        Intent host = TestServer.nextScreen(success, HostActivity.class);
        // Going back to HostActivity uses action 登录 and passes the stored userID as messageId, as
        // the login flow does.
        assertEquals("登录", host.getAction());
        assertEquals("token-1", host.getStringExtra("messageId"));
    }

    @Test
    public void homeArrowConfirmsAndBackReturnsOk() throws Exception {
        SuccessActivity success = afterTangshanFiling("LZZ1CLVB0AA000011");
        success.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog opens the login screen for the stored city, with the same action
        // and extra as LoginWelcomeActivity uses.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = TestServer.nextScreen(success, LogInActivity.class);
        assertEquals("区县", login.getAction());
        assertEquals("唐山市", login.getStringExtra("messageZH"));

        SuccessActivity other = Robolectric.buildActivity(SuccessActivity.class, new Intent("其它成功")).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.llt_ts_sfsx_zt).getVisibility());
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on this screen sets RESULT_OK for whichever screen started it.
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }
}
