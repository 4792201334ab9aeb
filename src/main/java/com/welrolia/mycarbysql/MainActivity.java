/*
 * Collects a vehicle's details from a form, saves four core fields to a local Room database and
 * shows the first stored row, and uploads the full set of fields to a server. Radio-button clicks
 * go through onClick, which keeps the chosen discharge and fuel labels in pfjd and rl until commit
 * reads them. Both click and commit open a non-cancellable progress dialog, and every outcome is
 * posted as a status code to the shared handler, which dismisses that dialog and shows a toast.
 * onCreate must run first, since it binds every view, attaches the text watchers and opens the
 * database that click, updateView and onDestroy rely on.
 */
package com.welrolia.mycarbysql;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrolia.mycarbysql.db.CarListDao;
import com.welrolia.mycarbysql.db.CarListDataBase;
import com.welrolia.mycarbysql.model.CarList;
import com.welrolia.mycarbysql.model.SysApplication;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Form inputs bound in onCreate; only the first four get remaining-character counters from
     * getEditText.
     */
    private EditText carNumber, VINnumber, ureaBox, maxBenchmark, carType, carManufacturer, carMan, carDischarge, carFuelType, carDisplacement;
    /**
     * tv to tv4 show the live counters for the four core inputs.
     */
    private TextView tv, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10;
    //最多可输入文字个数
    int MAX_LENGTH = 20;
    //剩余字数
    int Rest_Length = MAX_LENGTH;
    //最多可输入文字个数
    int MAX_LENGTH2 = 17;
    //剩余字数
    int Rest_Length2 = MAX_LENGTH2;
    //最多可输入文字个数
    int MAX_LENGTH3 = 5;
    //剩余字数
    int Rest_Length3 = MAX_LENGTH3;
    //最多可输入文字个数
    int MAX_LENGTH4 = 10;
    //剩余字数
    int Rest_Length4 = MAX_LENGTH4;
    /**
     * All eight buttons share onClick, which tells them apart by view id.
     */
    private RadioButton rb3, rb4, rb5, rb6, rbc, rbq, rbd, rbh;
    /**
     * Shared between click, commit and handler: a new dialog is created per submit, and handler
     * dismisses whichever one was created last.
     */
    private ProgressDialog pd;
    /*
       Handler消息机制状态码
     */
    private static final int SUCCESS = 1;
    /**
     * ERROR_OBD is sent when the server's success field is not "true", ERROR when the reply can't
     * be decoded or parsed or the database returns null, and ERROR_QQSB when the HTTP request
     * itself fails.
     */
    private static final int ERROR_OBD = 2;
    private static final int ERROR = 3;
    private static final int ERROR_QQSB = 4;

    //手机系统中的按钮点击事件
    //返回键超出应用程序
    private long mExitTime;
    /**
     * Read from the "messageId" extra in onCreate and sent unchanged as the token parameter; it is
     * null if the extra is absent.
     */
    private String token;
    /**
     * Set only by onClick; stays null until a discharge button is clicked, and commit sends it as
     * it stands.
     */
    private String pfjd;
    /**
     * Fuel label set by onClick; null until a fuel button is clicked.
     */
    private String rl;

    /**
     * The transition call after super.finish() sets the animation used as this activity closes.
     */
    @Override
    public void finish() {
        super.finish();
        //增加自己的跳转动画
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_left);
    }

    //监听返回按钮状态：按下

    /**
     * @param keyCode 当前操作的按钮，整型键值编号
     * @param event   当前的事件类型
     * @return False:自行处理当前事件的逻辑流程
     * True:消费当前事件，系统不再处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat events sent while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Two presses within 2000 ms exit. Example: mExitTime 0, press at 10000 gives a gap
            // over 2000, so it toasts and records 10000; a press at 11500 (gap 1500) exits, while
            // one at 12500 (gap 2500) toasts again and restarts the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次推出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Hands exit to the SysApplication singleton this activity registered with in
                // onCreate.
                SysApplication.getInstance().exit();
            }
            // Consuming the key stops the default back handling from finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Adds this activity to the SysApplication singleton that onKeyDown later calls exit on.
        SysApplication.getInstance().addActivity(this);

        //隐藏掉标题栏
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Intent intent = getIntent();
        token = intent.getStringExtra("messageId");

        carNumber = findViewById(R.id.car_number);
        VINnumber = findViewById(R.id.car_VIN_number);
        ureaBox = findViewById(R.id.urea_box);
        maxBenchmark = findViewById(R.id.basic_benchmark_torque);
        carType = findViewById(R.id.car_type);
        carManufacturer = findViewById(R.id.car_manufacturer);
        carMan = findViewById(R.id.car_man);
        carDisplacement = findViewById(R.id.car_displacement);
        rb3 = findViewById(R.id.car_discharge_3);
        rb4 = findViewById(R.id.car_discharge_4);
        rb5 = findViewById(R.id.car_discharge_5);
        rb6 = findViewById(R.id.car_discharge_6);
        rbc = findViewById(R.id.car_fuel_type_c);
        rbq = findViewById(R.id.car_fuel_type_q);
        rbd = findViewById(R.id.car_fuel_type_d);
        rbh = findViewById(R.id.car_fuel_type_h);
        /*
            为单选框添加监听器
         */
        rb3.setOnClickListener(this);
        rb4.setOnClickListener(this);
        rb5.setOnClickListener(this);
        rb6.setOnClickListener(this);

        rbc.setOnClickListener(this);
        rbq.setOnClickListener(this);
        rbd.setOnClickListener(this);
        rbh.setOnClickListener(this);

        tv = findViewById(R.id.textItemCar);
        tv2 = findViewById(R.id.textItemVIN);
        tv3 = findViewById(R.id.textItemUrea);
        tv4 = findViewById(R.id.textItemMax);
        tv5 = findViewById(R.id.textItemCarType);
        tv6 = findViewById(R.id.textItemCarMF);
        tv7 = findViewById(R.id.textItemCarMan);
        tv8 = findViewById(R.id.textItemCarDischarge);
        tv9 = findViewById(R.id.textItemCarFT);
        tv10 = findViewById(R.id.textItemCarDisplacement);
        // These four show the record read back in updateView.
        tvCarNumber = findViewById(R.id.tv_car_number);
        tvVIN = findViewById(R.id.tv_vin);
        tvUreaBox = findViewById(R.id.tv_urea_box);
        tvMax = findViewById(R.id.tv_max);
        // Must follow the findViewById calls, because the watchers write to tv to tv4 and read the
        // inputs' lengths.
        getEditText();

        // allowMainThreadQueries lets click and updateView insert and query synchronously on the
        // UI thread; Room throws IllegalStateException on main-thread access without it.
        carListDatabase = Room
                .databaseBuilder(this, CarListDataBase.class, "carList_dataBase")
                .allowMainThreadQueries()
                .build();
        carListDao = carListDatabase.getCarListDao();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        carListDatabase.close();
    }

    //显示剩余字数
    private void getEditText() {
        // before and after both render remaining/limit in red; onTextChanged recomputes from the
        // field's current length. Example: typing "AB" gives 20 - 2 = 18, shown as 18/20.
        carNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tv.setText(Html.fromHtml("你还可以输入：" + "<font color=\"red\">"
                        + Rest_Length + "/" + MAX_LENGTH + "</font>"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Rest_Length > 0) {
                    Rest_Length = MAX_LENGTH - carNumber.getText().length();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv.setText(Html.fromHtml("你还可以输入：" + "<font color=\"red\">"
                        + Rest_Length + "/" + MAX_LENGTH + "</font>"));
            }
        });
        // Same counter scheme for the VIN field, limit 17: "ABC" shows 14/17.
        VINnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tv2.setText(Html.fromHtml("你还可以输入：" + "<font color=\"red\">"
                        + Rest_Length2 + "/" + MAX_LENGTH2 + "</font>"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Rest_Length2 > 0) {
                    Rest_Length2 = MAX_LENGTH2 - VINnumber.getText().length();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv2.setText(Html.fromHtml("你还可以输入：" + "<font color=\"red\">"
                        + Rest_Length2 + "/" + MAX_LENGTH2 + "</font>"));
            }
        });
        // Same counter scheme for the urea box, limit 5.
        ureaBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tv3.setText(Html.fromHtml("你还可以输入：" + "<font color=\"red\">"
                        + Rest_Length3 + "/" + MAX_LENGTH3 + "</font>"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Rest_Length3 > 0) {
                    Rest_Length3 = MAX_LENGTH3 - ureaBox.getText().length();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv3.setText(Html.fromHtml("你还可以输入：" + "<font color=\"red\">"
                        + Rest_Length3 + "/" + MAX_LENGTH3 + "</font>"));
            }
        });
        // Same counter scheme for the max benchmark field, limit 10.
        maxBenchmark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tv4.setText(Html.fromHtml("你还可以输入：" + "<font color=\"red\">"
                        + Rest_Length4 + "/" + MAX_LENGTH4 + "</font>"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Rest_Length4 > 0) {
                    Rest_Length4 = MAX_LENGTH4 - maxBenchmark.getText().length();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv4.setText(Html.fromHtml("你还可以输入：" + "<font color=\"red\">"
                        + Rest_Length4 + "/" + MAX_LENGTH4 + "</font>"));
            }
        });
    }

    /**
     * DAO taken from carListDatabase in onCreate; both are null until then.
     */
    CarListDao carListDao;
    CarListDataBase carListDatabase;
    private TextView tvCarNumber, tvVIN, tvUreaBox, tvMax;

    //按钮点击事件，并保存到数据库
    public void click(View view) {
        // Trimming makes whitespace-only input count as empty for the check below.
        String carNumber1 = carNumber.getText().toString().trim();
        String VINnumber1 = VINnumber.getText().toString().trim();
        String ureaBox1 = ureaBox.getText().toString().trim();
        String maxBenchmark1 = maxBenchmark.getText().toString().trim();
        // All four core fields are required before anything is written.
        if (!TextUtils.isEmpty(carNumber1) && !TextUtils.isEmpty(VINnumber1)
                && !TextUtils.isEmpty(ureaBox1) && !TextUtils.isEmpty(maxBenchmark1)) {
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle("数据库查询");
            pd.setMessage("获取数据中...");
            pd.setCancelable(false);
            pd.show();
            // The insert runs synchronously, so the row exists before updateView reads it back.
            CarList carList = new CarList(carNumber1, VINnumber1, ureaBox1, maxBenchmark1);
            carListDao.insertCarLists(carList);
            // updateView may itself post ERROR, in which case the handler gets that code as well
            // as SUCCESS.
            updateView();
            // SUCCESS makes the handler dismiss the dialog shown above and toast.
            Message message = Message.obtain();
            message.what = SUCCESS;
            handler.sendMessage(message);
        } else {
            Toast.makeText(this, "车牌号,VIN编号,尿素箱容积,最大基准扭矩均不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    //查询数据库并显示第一条记录
    void updateView() {
        // Shows index 0 of whatever list the DAO returns, which need not be the row just inserted.
        List<CarList> carLists = carListDao.getAllCarLists();
        if (carLists != null) {
            CarList carList = carLists.get(0);
            tvCarNumber.setText("车牌号：" + carList.getCarNumber());
            tvVIN.setText("VIN：" + carList.getVIN());
            tvUreaBox.setText("尿素箱容积：" + carList.getUrea() + "L");
            tvMax.setText("最大基准扭矩：" + carList.getMax() + "µN·m");

        } else {
            // A null result posts ERROR, which dismisses the dialog and toasts.
            Message message = Message.obtain();
            message.what = ERROR;
            handler.sendMessage(message);
        }
    }

    //提交按钮----将提交的数据发送到服务器存储
    public void commit(View view) {
        // Eight text fields are required; pfjd and rl are not checked and may be sent as null.
        String carNumber2 = carNumber.getText().toString().trim();
        String VINnumber2 = VINnumber.getText().toString().trim();
        String ureaBox2 = ureaBox.getText().toString().trim();
        String maxBenchmark2 = maxBenchmark.getText().toString().trim();
        String carType2 = carType.getText().toString().trim();
        String carManufacturer2 = carManufacturer.getText().toString().trim();
        String carMan2 = carMan.getText().toString().trim();
        String carDisplacement2 = carDisplacement.getText().toString().trim();
        if (!TextUtils.isEmpty(carNumber2) && !TextUtils.isEmpty(VINnumber2) && !TextUtils.isEmpty(ureaBox2)
                && !TextUtils.isEmpty(maxBenchmark2) && !TextUtils.isEmpty(carType2) && !TextUtils.isEmpty(carManufacturer2)
                && !TextUtils.isEmpty(carMan2) && !TextUtils.isEmpty(carDisplacement2)) {
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle("系统查询");
            pd.setMessage("上传数据中...");
            pd.setCancelable(false);
            pd.show();
            // A new client per submit, with a 2000 ms connect timeout.
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(2000);
            RequestParams params = new RequestParams();
            // Each value goes under the server's key as written; pfjd and rl come from onClick.
            params.put("token", token);
            params.put("cph", carNumber2);
            params.put("cx", carType2);
            params.put("vin", VINnumber2);
            params.put("fdjcknj", maxBenchmark2);
            params.put("sccj", carManufacturer2);
            params.put("clsyr", carMan2);
            params.put("pfjd", pfjd);
            params.put("rl", rl);
            params.put("fdjpl", carDisplacement2);
            params.put("nsxrz", ureaBox2);
            // The endpoint comes from the url_car_bind_idn string resource; every outcome reaches
            // the dialog only through handler.
            client.post(getResources().getString(R.string.url_car_bind_idn), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // The body is parsed only for status 200.
                    if (i == 200) {
                        try {
                            // Expected body: an object whose "success" field is "true" and whose
                            // "data" field holds an object with companyid, pfjd and rl; any
                            // missing key makes getString throw, which leads to ERROR.
                            String data = new String(bytes, "UTF-8");
                            JSONObject jsonObject = new JSONObject(data);
                            String s = jsonObject.getString("success");
                            System.out.println("----------------" + s);
                            // getString turns a JSON boolean true into the string "true", so
                            // either form passes.
                            if ("true".equals(s)) {
                                String data1 = jsonObject.getString("data");
                                // Reparsing data1 works whether "data" arrives as a nested object,
                                // which getString returns as its JSON text, or as a string holding
                                // JSON.
                                JSONObject jsonObject1 = new JSONObject(data1);
                                // s1 to s3 are only logged, but reading them still requires the
                                // three keys to be present.
                                String s1 = jsonObject1.getString("companyid");
                                String s2 = jsonObject1.getString("pfjd");
                                String s3 = jsonObject1.getString("rl");
                                System.out.print("---------------" + s1 + "\n" + s2 + "\n" + s3);
                                Message message = Message.obtain();
                                // The handler does not read obj; only what selects the toast.
                                message.obj = jsonObject1;
                                message.what = SUCCESS;
                                handler.sendMessage(message);
                                Intent intent = new Intent(MainActivity.this, SuccessActivity.class);
                                // With no stored LoginUser the default "" falls to the else
                                // branch; a match on the fixed city name sets that action and also
                                // passes the VIN as TsVin.
                                if ("唐山市".equals(getSharedPreferences("User_token", MODE_PRIVATE).getString("LoginUser", ""))) {
                                    intent.setAction("唐山成功");
                                    intent.putExtra("TsVin", VINnumber2);
                                } else {
                                    intent.setAction("其它成功");
                                }
                                startActivity(intent);
                            } else {
                                // A reply that parses but is not marked successful maps to
                                // ERROR_OBD.
                                Message message = Message.obtain();
                                message.what = ERROR_OBD;
                                handler.sendMessage(message);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Message message = Message.obtain();
                            message.what = ERROR;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message message = Message.obtain();
                            message.what = ERROR;
                            handler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Network errors and non-2xx statuses land here and map to ERROR_QQSB.
                    Message message = Message.obtain();
                    message.what = ERROR_QQSB;
                    handler.sendMessage(message);
                }
            });
        } else {
            Toast.makeText(this, "车牌号,VIN编号,最大基准扭矩等均不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Built on the main thread, so the no-argument Handler uses the main Looper and handleMessage
     * can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code dismisses the dialog first, so each submit path must post exactly one
            // status for it to close.
            pd.dismiss();
            // Unknown codes only dismiss the dialog, with no toast.
            switch (msg.what) {
                case SUCCESS:
                    Toast.makeText(MainActivity.this, "数据提交成功", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR:
                    Toast.makeText(MainActivity.this, "返回数据错误,提交失败", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_OBD:
                    Toast.makeText(MainActivity.this, "添加失败,请重新提交", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_QQSB:
                    Toast.makeText(MainActivity.this, "请求失败,请重新输入", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Discharge buttons set pfjd and fuel buttons set rl; each click overwrites, and the
        // values carry over to later submits.
        switch (v.getId()) {
            case R.id.car_discharge_3:
                pfjd = "国三";
                break;
            case R.id.car_discharge_4:
                pfjd = "国四";
                break;
            case R.id.car_discharge_5:
                pfjd = "国五";
                break;
            case R.id.car_discharge_6:
                pfjd = "国六";
                break;
            case R.id.car_fuel_type_c:
                rl = "柴油";
                break;
            case R.id.car_fuel_type_q:
                rl = "汽油";
                break;
            case R.id.car_fuel_type_d:
                rl = "电力";
                break;
            case R.id.car_fuel_type_h:
                rl = "混动";
                break;
            default:
                break;
        }
    }
}
