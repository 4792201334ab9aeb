/*
 * Saves the token passed in the launching intent as userID in the User_token preferences, attaches
 * the device-binding fragment once, and wires two buttons. One button opens MainActivity with the
 * same token as messageId, and the other opens ScanLXActivity. The screen is registered with
 * SysApplication, so a later exit() finishes it along with every other registered screen.
 */
package com.welrolia.mycarbysql.activitynow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolia.mycarbysql.FacilityFragment;
import com.welrolia.mycarbysql.MainActivity;
import com.welrolia.mycarbysql.R;
import com.welrolia.mycarbysql.activity.ScanLXActivity;
import com.welrolia.mycarbysql.model.SysApplication;

//登录后的主界面：设备绑定，进入车辆备案和证件扫描
public class HostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        SysApplication.getInstance().addActivity(this);

        //登录返回的token，保存为userID供设备绑定和成功界面使用
        final String messageId = getIntent().getStringExtra("messageId");
        SharedPreferences.Editor spEditor = getSharedPreferences("User_token", Context.MODE_PRIVATE).edit();
        spEditor.putString("userID", messageId);
        // commit() writes synchronously, so userID is already stored when the fragment and the
        // later screens read it.
        spEditor.commit();

        // Runs only on first creation, because after a recreation the fragment manager restores
        // the fragment it already holds, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_host_facility, new FacilityFragment())
                    .commit();
        }
        findViewById(R.id.bt_host_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HostActivity.this, MainActivity.class);
                // The token goes on as an extra as well as in preferences, so MainActivity
                // receives it in its intent.
                intent.putExtra("messageId", messageId);
                startActivity(intent);
            }
        });
        findViewById(R.id.bt_host_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HostActivity.this, ScanLXActivity.class));
            }
        });
    }
}
