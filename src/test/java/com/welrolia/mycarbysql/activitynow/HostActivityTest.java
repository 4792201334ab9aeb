/*
 * Robolectric tests for HostActivity and the device-binding fragment it hosts, against the class's
 * TestServer. They check that the token from the intent is saved as userID and passed on to the
 * filing screen. They also check that binding a device validates its three fields and shows the
 * server's success and duplicate answers, and that destroying the activity while a binding reply
 * is pending does not crash.
 */
package com.welrolia.mycarbysql.activitynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.welrolia.mycarbysql.MainActivity;
import com.welrolia.mycarbysql.R;
import com.welrolia.mycarbysql.TestServer;
import com.welrolia.mycarbysql.activity.ScanLXActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    private static HostActivity hostAfterLogin() throws Exception {
        // A real login supplies a token issued by the server, so the binding requests below carry
        // it.
        Intent login = LogInActivityTest.logInToHost("邯郸市", "hd001", "", R.id.bt_login);
        return Robolectric.buildActivity(HostActivity.class, login).setup().get();
    }

    @Test
    public void hostStoresTokenAndOpensFilingAndScanning() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class,
                new Intent("登录").putExtra("messageId", "token-1")).setup().get();
        assertEquals("token-1", LogInActivityTest.prefs(host).getString("userID", ""));
        // The binding fragment's button is shown, which proves the fragment was added on creation.
        assertTrue(host.findViewById(R.id.fragment_ff_commit_bt).isShown());
        host.findViewById(R.id.bt_host_car).performClick();
        assertEquals("token-1", TestServer.nextScreen(host, MainActivity.class).getStringExtra("messageId"));
        host.findViewById(R.id.bt_host_scan).performClick();
        TestServer.nextScreen(host, ScanLXActivity.class);
    }

    @Test
    public void bindingADevice() throws Exception {
        HostActivity host = hostAfterLogin();
        Button commit = host.findViewById(R.id.fragment_ff_commit_bt);
        commit.performClick();
        // Empty fields are refused locally with this toast, before any request is sent.
        assertEquals("终端型号,终端IMEI号,供应商等均不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) host.findViewById(R.id.fragment_facility_type)).setText("OBD-X1");
        ((EditText) host.findViewById(R.id.fragment_facility_IMEI_number)).setText("860000000000001");
        ((EditText) host.findViewById(R.id.fragment_facility_gys)).setText("供应商甲");
        commit.performClick();
        TestServer.waitFor(() -> "数据提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // After success the button text changes to 已提交成功.
        assertEquals("已提交成功", commit.getText().toString());

        commit.performClick();
        // Submitting the same IMEI a second time is refused by the server.
        TestServer.waitFor(() -> "该IMEI已绑定,请重新提交".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeTheReplyDoesNotCrash() throws Exception {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class,
                new Intent("登录").putExtra("messageId", "token-1")).setup();
        HostActivity host = controller.get();
        ((EditText) host.findViewById(R.id.fragment_facility_type)).setText("OBD-X1");
        ((EditText) host.findViewById(R.id.fragment_facility_IMEI_number)).setText("860000000000002");
        ((EditText) host.findViewById(R.id.fragment_facility_gys)).setText("供应商甲");
        host.findViewById(R.id.fragment_ff_commit_bt).performClick();
        // The activity is destroyed while the binding request is still in flight.
        controller.pause().stop().destroy();
        // Waiting until the server has recorded the binding means its reply is already on the way.
        TestServer.waitFor(() -> TestServer.server().binding("860000000000002") != null);
        long replyDelivered = System.currentTimeMillis() + 500;
        // The looper keeps running for another half second, so the late reply reaches the
        // destroyed screen, and any exception thrown there would fail the test.
        TestServer.waitFor(() -> System.currentTimeMillis() > replyDelivered);
    }
}
