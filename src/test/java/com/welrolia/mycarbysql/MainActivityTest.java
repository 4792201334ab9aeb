/*
 * Robolectric tests for MainActivity, the vehicle filing form, run against the local server that
 * TestServer starts for the class. Each test first opens the login screen for a city, so that the
 * city is stored, and then builds MainActivity with token-1. fillIn types one complete vehicle.
 * Commits are checked through the vehicle map the server records and the SuccessActivity intent
 * they start, and saves are checked through the activity's Room DAO.
 */
package com.welrolia.mycarbysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.welrolia.mycarbysql.activitynow.HostActivity;
import com.welrolia.mycarbysql.activitynow.LogInActivityTest;
import com.welrolia.mycarbysql.model.CarList;

import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /** Opens the city's login screen (it stores the city as LoginUser), then vehicle filing. */
    static MainActivity open(String city) {
        LogInActivityTest.open(city);
        // The token arrives as messageId, the same way HostActivity passes it.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("messageId", "token-1")).setup().get();
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Fills every text field that a commit requires, so individual tests can clear a single field
     * to trigger validation.
     */
    static void fillIn(MainActivity main, String vin) {
        type(main, R.id.car_number, "冀B12345");
        type(main, R.id.car_VIN_number, vin);
        type(main, R.id.urea_box, "30");
        type(main, R.id.basic_benchmark_torque, "1500");
        type(main, R.id.car_type, "重型货车");
        type(main, R.id.car_manufacturer, "某汽车厂");
        type(main, R.id.car_man, "张三");
        type(main, R.id.car_displacement, "9.7");
    }

    @Test
    public void countersAndRadioButtonsFollowTheForm() throws Exception {
        MainActivity main = open("邯郸市");
        type(main, R.id.car_number, "冀B12345");
        // 冀B12345 is 7 characters long, so the counter shows 20 - 7 = 13 characters left.
        assertEquals("你还可以输入：13/20", text(main, R.id.textItemCar));
        type(main, R.id.basic_benchmark_torque, "1500");
        // 1500 is 4 characters out of a limit of 10, which leaves 6.
        assertEquals("你还可以输入：6/10", text(main, R.id.textItemMax));

        fillIn(main, "LZZ1CLVB0AA000001");
        main.findViewById(R.id.car_discharge_5).performClick();
        main.findViewById(R.id.car_fuel_type_q).performClick();
        main.findViewById(R.id.bt_main_commit).performClick();
        // The commit reply arrives asynchronously, so the main looper is pumped until the server
        // has recorded this VIN.
        TestServer.waitFor(() -> TestServer.server().vehicle("LZZ1CLVB0AA000001") != null);
        Map<String, String> filed = TestServer.server().vehicle("LZZ1CLVB0AA000001");
        // The two radio buttons clicked above reach the server as these values: car_discharge_5
        // becomes pfjd 国五 and car_fuel_type_q becomes rl 汽油.
        assertEquals("国五", filed.get("pfjd"));
        assertEquals("汽油", filed.get("rl"));
    }

    @Test
    public void savingKeepsEveryRowAndShowsTheNewest() {
        MainActivity main = open("邯郸市");
        main.findViewById(R.id.bt_main_click).performClick();
        // Saving an empty form is refused with this toast before any row is written.
        assertEquals("车牌号,VIN编号,尿素箱容积,最大基准扭矩均不能为空", ShadowToast.getTextOfLatestToast());

        fillIn(main, "LZZ1CLVB0AA000002");
        main.findViewById(R.id.bt_main_click).performClick();
        type(main, R.id.car_number, "冀B54321");
        type(main, R.id.car_VIN_number, "LZZ1CLVB0AA000003");
        main.findViewById(R.id.bt_main_click).performClick();
        // Only the plate and VIN were retyped, so the urea and torque lines still show 30 and 1500
        // with their units appended.
        assertEquals("车牌号：冀B54321", text(main, R.id.tv_car_number));
        assertEquals("VIN：LZZ1CLVB0AA000003", text(main, R.id.tv_vin));
        assertEquals("尿素箱容积：30L", text(main, R.id.tv_urea_box));
        assertEquals("最大基准扭矩：1500µN·m", text(main, R.id.tv_max));
        List<CarList> rows = main.carListDao.getAllCarLists();
        assertEquals(2, rows.size());
        // Two saves give two rows, and the first saved VIN is at index 1, so the DAO lists the
        // newest row first.
        assertEquals("LZZ1CLVB0AA000002", rows.get(1).getVIN());
    }

    @Test
    public void commitFilesTheVehicleAndOpensTheOutcome() throws Exception {
        MainActivity tangshan = open("唐山市");
        fillIn(tangshan, "LZZ1CLVB0AA000004");
        tangshan.findViewById(R.id.bt_main_commit).performClick();
        // The 唐山市 login leads to action 唐山成功 and carries the VIN as TsVin, while other cities get
        // 其它成功, as checked below.
        Intent success = TestServer.nextScreen(tangshan, SuccessActivity.class);
        assertEquals("唐山成功", success.getAction());
        assertEquals("LZZ1CLVB0AA000004", success.getStringExtra("TsVin"));
        // The token given as messageId reaches the server together with the filing.
        assertEquals("token-1", TestServer.server().vehicle("LZZ1CLVB0AA000004").get("token"));

        MainActivity other = open("邯郸市");
        fillIn(other, "LZZ1CLVB0AA000005");
        other.findViewById(R.id.bt_main_commit).performClick();
        assertEquals("其它成功", TestServer.nextScreen(other, SuccessActivity.class).getAction());
        // Committing a VIN the server already holds is refused, and the refusal shows up as a
        // toast once the reply is handled.
        other.findViewById(R.id.bt_main_commit).performClick();
        TestServer.waitFor(() -> "添加失败,请重新提交".equals(ShadowToast.getTextOfLatestToast()));

        type(other, R.id.car_man, "");
        other.findViewById(R.id.bt_main_commit).performClick();
        // A single cleared required field blocks the commit locally, with a message that differs
        // from the save check's.
        assertEquals("车牌号,VIN编号,最大基准扭矩等均不能为空", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the commit request fails and shows the failure toast, and the
        // finally block restarts the server so later tests in the class still reach it.
        TestServer.stop();
        try {
            fillIn(other, "LZZ1CLVB0AA000006");
            other.findViewById(R.id.bt_main_commit).performClick();
            TestServer.waitFor(() -> "请求失败,请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEveryScreen() {
        // A HostActivity is created first so the test can see that the second back press closes
        // other screens as well as this one.
        HostActivity host = Robolectric.buildActivity(HostActivity.class, new Intent("登录")).setup().get();
        MainActivity main = open("邯郸市");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows a toast and consumes the key, and the screen stays open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次推出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // The second press right after the first closes every screen, including the earlier
        // HostActivity.
        assertTrue(host.isFinishing());
    }
}
