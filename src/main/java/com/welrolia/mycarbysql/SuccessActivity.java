/*
 * Shows the result screen after a vehicle submission and, when opened with the Tangshan-success
 * action, lets the user ask a server whether the vehicle with the received VIN is online. onCreate
 * reads the token and login city from the "User_token" preferences and three base URLs from
 * resources. The check button calls okHttpVin, which sends an authorized GET on an OkHttp worker
 * thread and posts the body or a failure to handler. handler runs on the thread that built the
 * activity, shows the returned status and clears sfRefresh; a Timer sets it back after three
 * minutes, so the button refuses repeat checks in between. The OK and toolbar home buttons leave
 * for HostActivity or LogInActivity, using values from the same preferences.
 */
package com.welrolia.mycarbysql;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrolia.mycarbysql.activitynow.HostActivity;
import com.welrolia.mycarbysql.activitynow.LogInActivity;
import com.welrolia.mycarbysql.model.SysApplication;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessActivity extends AppCompatActivity {
    private static final String TAG1 = "SuccessActivity";
    /**
     * Message codes for handler: SUCCESS_TS carries the response body in obj, ERROR carries
     * nothing, and SUCCESS_QCSJ only starts the cooldown timer.
     */
    private static final int SUCCESS_TS = 1001;
    private static final int ERROR = 1002;
    private static final int SUCCESS_QCSJ = 1003;

    private Button btok;
    private String vin;
    private LinearLayout llt_ts_sfsx_zt;
    private TextView tv_ysc_vin;
    private TextView tv_ysc_sfsx;
    private Button bt_jy_sfsx;
    /**
     * Base URLs filled from string resources in onCreate; okHttpVin appends the endpoint path to
     * the one matching loginUser.
     */
    private String urlPathTs = "";
    private String urlPathAhhs = "";
    private String urlPathHbbd = "";
    private String loginUser = "";
    private String obdToken = "";
    /**
     * Gate for the check button: true lets okHttpVin run. It is cleared after a reply is parsed
     * and restored from the Timer thread three minutes later.
     */
    private boolean sfRefresh = true;
    private SharedPreferences preferences;
    private SharedPreferences.Editor spEditor;
    /**
     * A new dialog is created on each okHttpVin call; handler dismisses the latest one on both the
     * success and the error path.
     */
    private ProgressDialog pd;

    /**
     * Built during activity construction, so messages from the OkHttp callbacks are handled on the
     * main thread, where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS_TS://唐山市提取接口
                    pd.dismiss();
                    String result = (String) msg.obj;
                    System.out.println("TS接口返回：" + result);
                    // Expects a JSON object with flag, code, msg and data. A missing key or
                    // non-JSON body lands in the catch, which shows the raw body and leaves
                    // sfRefresh true, so the user can retry at once.
                    try {
                        JSONObject PzTsjk = new JSONObject(result);
                        boolean flag = PzTsjk.getBoolean("flag");
                        int code = PzTsjk.getInt("code");
                        String message = PzTsjk.getString("msg");
                        String data = PzTsjk.getString("data");
                        if (flag) {
                            tv_ysc_sfsx.setText("车辆上线状态：" + data);
                        } else {
                            tv_ysc_sfsx.setText("车辆上线状态：" + data);
                        }
                        // The cooldown starts only after a parsed reply; network failures (ERROR)
                        // do not start it.
                        sfRefresh = false;
                        Message ms = Message.obtain();
                        ms.what = SUCCESS_QCSJ;
                        handler.sendMessage(ms);
                    } catch (JSONException e) {
                        showToast("请求异常!" + result);
                    }
                    break;
                case ERROR:
                    pd.dismiss();
                    showToast("请检查网络或服务器异常");
                    break;
                case SUCCESS_QCSJ:
                    // Each reply gets its own Timer; its task restores sfRefresh after 180000 ms
                    // (3 × 60 × 1000) and cancels its own Timer so the timer thread ends.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sfRefresh = true;
                            System.out.println("状态删除成功!");
                            timer.cancel();
                        }
                    }, 180000);
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private Toast toast = null;
    protected boolean useThemeStatusBarColor = true;//是否使用特殊的标题栏背景颜色，android5.0以上可以设置状态栏背景色，如果不使用则使用透明色值
    protected boolean useStatusBarColor = true;//是否使用状态栏文字和图标为暗色，如果状态栏采用了白色系，则需要使状态栏和图标为暗色，android6.0以上可以设置
    OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * The first call creates the Toast with makeText; later calls reuse it and reset text,
     * duration and position (top, 50 px down).
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 50);
            toast.show();
        } else {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 50);
            toast.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setToolbar and initView, because both look up views in it.
        setContentView(R.layout.activity_success);
        preferences = getSharedPreferences("User_token", MODE_PRIVATE);
        spEditor = preferences.edit();
        spEditor.apply();
        obdToken = preferences.getString("access_token", "");
        loginUser = preferences.getString("LoginUser", "");
        urlPathTs = getResources().getString(R.string.url_root_ts);
        urlPathAhhs = getResources().getString(R.string.url_ah_hs);
        urlPathHbbd = getResources().getString(R.string.url_hb_bd);
        setToolbar();
        //将Activity添加至自定义的List中
        SysApplication.getInstance().addActivity(this);
        setStatusBar();
        initView();

        Intent intent = getIntent();
        String action = intent.getAction();
        // Only the Tangshan action shows the status panel and sets the VIN that okHttpVin sends.
        if (action.equals("唐山成功")) {
            llt_ts_sfsx_zt.setVisibility(View.VISIBLE);
            vin = intent.getStringExtra("TsVin");
            tv_ysc_vin.setText("车辆信息(VIN)：" + vin);
        } else if (action.equals("其它成功")) {
            Log.d(TAG1, "其它地区提交成功");
        } else {
            Log.d(TAG1, "other：异常");
        }
    }

    private void initView() {
        llt_ts_sfsx_zt = findViewById(R.id.llt_ts_sfsx_zt);
        bt_jy_sfsx = findViewById(R.id.bt_jy_sfsx);
        bt_jy_sfsx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // okHttpVin is reached only while sfRefresh is true; during the cooldown the click
                // just shows the wait message.
                if (sfRefresh) {
                    okHttpVin();
                } else {
                    showToast("请耐心等3分钟后，再次刷新");
                }
            }
        });
        btok = findViewById(R.id.bt_success_ok);
        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity finishes before HostActivity starts, so it leaves the back stack.
                // HostActivity gets obdUserType as its action and userID as the messageId extra.
                finish();
                String userID = preferences.getString("userID", "");
                String obdUserType = preferences.getString("obdUserType", "");
                Intent it = new Intent(SuccessActivity.this, HostActivity.class);
                it.setAction(obdUserType);
                it.putExtra("messageId", userID);
                startActivity(it);
            }
        });
        tv_ysc_vin = findViewById(R.id.tv_ysc_vin);
        tv_ysc_sfsx = findViewById(R.id.tv_ysc_sfsx);
    }

    private void okHttpVin() {
        pd = new ProgressDialog(SuccessActivity.this);
        pd.setTitle("数据提交");
        pd.setMessage("上传数据中...");
        pd.setCancelable(false);
        pd.show();

        String url = "";

        // Three separate checks pick the base URL. For example, loginUser "保定市" gives urlPathHbbd
        // + "api-obd/app/checkCarIsOnLine?vin=" + vin; a city matching none leaves url empty.
        if ("唐山市".equals(loginUser)) {
            url = urlPathTs + "api-obd/app/checkCarIsOnLine?vin=" + vin;
        }
        if ("黄山市".equals(loginUser)) {
            url = urlPathAhhs + "api-obd/app/checkCarIsOnLine?vin=" + vin;
        }
        if ("保定市".equals(loginUser)) {
            url = urlPathHbbd + "api-obd/app/checkCarIsOnLine?vin=" + vin;
        }

        Request request = new Request.Builder().url(url).header("Authorization", "Bearer " + obdToken)
                .get()
                .build();
        // enqueue runs the callbacks on OkHttp's background threads, which is why results are
        // passed to handler instead of touching views here.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory. A non-2xx status still arrives here
                // and goes out as SUCCESS_TS, because only I/O failures reach onFailure.
                String result = response.body().string();
                Message message = Message.obtain();
                message.what = SUCCESS_TS;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }

    private void btSuccess() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets RESULT_OK with an empty Intent, then the default handling runs and may
        // finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    //透明状态栏
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0
            //SYSTEM_UI_FLAG_LAYOUT_STABLE：Activity的布局会稳定显示，即使隐藏状态栏或者导航栏，布局不会变动
            //SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN：会全屏显示，隐藏状态栏并且覆盖在布局上面
            //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR：设置状态栏字体颜色为深色，6.0才能使用
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(option);
            if (useThemeStatusBarColor) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.gray_dark));//设置特定的状态栏色值
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);//设置透明
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //19表示4.4
                WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
                // On 4.4 the translucent-status flag is ORed into the existing window flags,
                // keeping any already set.
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            } else {
                Toast.makeText(this, "低于4.4的安卓版本不存在沉浸式状态栏", Toast.LENGTH_SHORT).show();
            }
        }
        //针对6.0以上版本进行处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useStatusBarColor) {
            // This call replaces the flags set above, so on 6.0+ LAYOUT_STABLE is dropped and only
            // the fullscreen layout and dark icons remain.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_success_a);
        //将toolbar设置为支持Actionbar
        setSupportActionBar(toolbar);
        //显示返回按键
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        //去除默认Title显示
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /*菜单点击事件*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button asks for confirmation first. Confirming finishes this screen and opens
        // LogInActivity with action "区县" and the saved spqxLX as messageZH; cancelling only closes
        // the dialog.
        if (item.getItemId() == android.R.id.home) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(SuccessActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage("是否确定退出OBD车辆信息备案");
            dialog.setCancelable(false);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                    String zh = preferences.getString("spqxLX", "");
                    Intent it2 = new Intent(SuccessActivity.this, LogInActivity.class);
                    it2.setAction("区县");
                    it2.putExtra("messageZH", zh);
                    startActivity(it2);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }
}
