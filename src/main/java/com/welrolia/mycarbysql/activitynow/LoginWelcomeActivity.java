/*
 * Shows the names from the city_names string array in a list. Tapping a name stores it as spqxLX
 * in the User_token preferences and opens LogInActivity with action 区县 and the name as messageZH.
 */
package com.welrolia.mycarbysql.activitynow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrolia.mycarbysql.R;
import com.welrolia.mycarbysql.model.SysApplication;

//选择区县，进入该区县的登录界面
public class LoginWelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_welcome);
        SysApplication.getInstance().addActivity(this);

        // Declared final so the click listener can index it, and positions in the list map
        // one-to-one onto this array because the adapter is built from it.
        final String[] cities = getResources().getStringArray(R.array.city_names);
        ListView lvCity = findViewById(R.id.lv_city);
        lvCity.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor spEditor = getSharedPreferences("User_token", Context.MODE_PRIVATE).edit();
                spEditor.putString("spqxLX", cities[position]);
                // A synchronous write, so the login screen and the later screens find the chosen
                // city already stored.
                spEditor.commit();
                Intent intent = new Intent(LoginWelcomeActivity.this, LogInActivity.class);
                // LogInActivityTest.open builds the same action and extra, so the login screen
                // must accept exactly this pair.
                intent.setAction("区县");
                intent.putExtra("messageZH", cities[position]);
                startActivity(intent);
            }
        });
    }
}
