package com.welrolia.mycarbysql.activitynow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolia.mycarbysql.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginWelcomeActivityTest {

    private LogInActivity chooseCity(int position, String city) {
        LoginWelcomeActivity activity = Robolectric.setupActivity(LoginWelcomeActivity.class);
        ListView list = activity.findViewById(R.id.lv_city);
        assertEquals(12, list.getAdapter().getCount());
        shadowOf(list).performItemClick(position);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("区县", next.getAction());
        assertEquals(city, next.getStringExtra("messageZH"));
        assertEquals(city, LogInActivityTest.prefs(activity).getString("spqxLX", ""));
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class, next).setup().get();
        assertEquals(city + "重型柴油车\nOBD安装配置系统", ((TextView) login.findViewById(R.id.tv_title_name)).getText().toString());
        return login;
    }

    @Test
    public void passwordCityShowsPasswordAndAccountPasswordBox() {
        LogInActivity login = chooseCity(0, "郑州市");
        assertEquals(View.VISIBLE, login.findViewById(R.id.edit_id_pasWord).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rb_remember_yhmm).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.rb_remember).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.bt_login_kf_fill).getVisibility());
    }

    @Test
    public void kaifengShowsFillInButtonAndSavedAccount() {
        LogInActivityTest.prefs(Robolectric.setupActivity(LoginWelcomeActivity.class))
                .edit().putString("obdUserName", "kf001").commit();
        LogInActivity login = chooseCity(5, "开封市");
        assertEquals(View.GONE, login.findViewById(R.id.edit_id_pasWord).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rb_remember).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.bt_login_kf_fill).getVisibility());
        assertEquals("kf001", ((TextView) login.findViewById(R.id.edit_id_name)).getText().toString());
    }
}
