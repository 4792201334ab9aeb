/*
 * Drives a city-specific login screen. The city arrives as an extra on the launching intent and
 * decides which inputs and remember checkboxes appear and which server a login posts to. A login
 * button checks the account and a three-digit on-screen captcha, shows a blocking progress dialog,
 * then sends an asynchronous OkHttp request. Each network callback posts the raw reply body to the
 * main-thread handler under a message code. The handler parses the reply, stores tokens and
 * remembered credentials in the "User_token" preferences and opens HostActivity; for 唐山市 a second
 * request must succeed first. The fields name, passWord and loginCity are shared between loginFS,
 * newTsLogin and the handler.
 */
package com.welrolia.mycarbysql.activitynow;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welrolia.mycarbysql.CarFragment;
import com.welrolia.mycarbysql.R;
import com.welrolia.mycarbysql.bean.JsonTsLogin;
import com.welrolia.mycarbysql.model.SysApplication;
import com.welrolia.mycarbysql.utils.Captcha;
import com.welrolia.mycarbysql.utils.CodeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the captcha refresh button and the captcha image; the two
 * login buttons and the exit button use their own anonymous listeners set in onCreate.
 */
public class LogInActivity extends AppCompatActivity implements View.OnClickListener {

    protected boolean useThemeStatusBarColor = true;//是否使用特殊的标题栏背景颜色，android5.0以上可以设置状态栏背景色，如果不使用则使用透明色值
    protected boolean useStatusBarColor = true;//是否使用状态栏文字和图标为暗色，如果状态栏采用了白色系，则需要使状态栏和图标为暗色，android6.0以上可以设置
    private EditText mEtCaptcha;
    private Captcha mCaptcha;
    private ImageView mIvCaptcha;
    private Button btn;
    private Intent intent;
    private CodeUtils codeUtils;
    private String codeStr;
    private CheckBox rb_remember;
    private CheckBox rb_remember_yhmm;
    private String city = null;
    private Button button;
    private Button submit;
    private Button bt_exit;
    private Button btLogin_fill;
    /**
     * Message codes for handler: each network callback posts one of them with the reply body in
     * obj, and the handler's switch chooses the parsing path by this code.
     */
    private final static int SUCCESS = 1;
    private final static int SUCCESS_2 = 11;
    private final static int SUCCESS_BT = 22;
    private final static int SUCCESS_LOGIN = 1001;
    private final static int SUCCESS_LOGIN_NEW = 1003;
    private final static int ERROR_QQSB = 4;
    private final static int ERROR_OBD = 2;
    private final static int ERROR = 3;
    private final static int ERROR_QQS = 5;
    private final static int ERROR_G5 = 1002;
    private final static int ERROR_NEW = 1004;
    /**
     * Created anew for each accepted login attempt in loginFS and dismissed by the handler
     * branches; it is not cancelable, so the screen stays blocked until a reply or failure message
     * arrives.
     */
    private ProgressDialog pd;
    /**
     * Set once in onCreate from the intent's city and stays "" when the activity is started with
     * any other action; newTsLogin and the SUCCESS_LOGIN_NEW branch both branch on it.
     */
    private String loginCity = "";
    private String name = null;
    private String passWord = null;
    private String urlPath = null;
    private String urlPathSjz = null;
    private String urlPath_bd = null;
    private String urlPathHs = null;
    private String urlPathCz = null;
    private String urlPathZb = null;
    private String urlPathDz = null;
    private String urlPathTs = null;
    /**
     * Token-endpoint base URLs; newTsLogin appends "api-auth/oauth/user/token" to the one that
     * matches loginCity.
     */
    private String urlPathTsLoginTS = "";
    private String urlPathTsLoginHS = "";
    private String urlPathTsLoginBD = "";
    private String urlPathKf = null;
    private String urlAppZz = null;
    private String urlAppJz = null;
    private String pathMsg = null;
    private EditText mTextName;
    private EditText mTextPwd;
    /**
     * Both are set in onCreate, and the single spEditor is reused throughout, so each commit or
     * apply writes every put and remove queued on it so far.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor spEditor;
    private TextView mTextViewMsg;
    private TextView mTextViewShow;
    private String appVersion = "";
    private static final String TAG = "WD---";
    private TextView tvTitle;
    /**
     * Token from a successful SUCCESS_2 reply, passed on to HostActivity as the "messageId" extra.
     */
    private String mg_token = "";
    private boolean xtType;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so OkHttp callbacks running on background threads hand their results here
     * before views, the dialog or toasts are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    pd.dismiss();
                    showToast("登录成功");
                    break;
                case ERROR_OBD:
                    pd.dismiss();
                    showToast("登录失败,账号或密码不正确,请重新输入");
                    break;
                case ERROR:
                    pd.dismiss();
                    String errorMsg = (String) msg.obj;
                    showToast(errorMsg + ",请重新输入");
                    break;
                case ERROR_QQS:
                    pd.dismiss();
                    showToast("网络出了小差，请检查网络或服务器异常");
                    break;
                // Reply to a "补填" login from a city outside the token group. The "data" value may
                // be a nested object or a string holding JSON, because getString returns either as
                // text and it is parsed again below.
                case SUCCESS_BT:
                    pd.dismiss();
                    String json = (String) msg.obj;
                    System.out.println("登陆返回的数据：" + json);
                    try {
                        JSONObject jb = new JSONObject(json);
                        // getString turns a JSON boolean true into "true", so the comparisons work
                        // whether the server sends a boolean or a string. A missing "error" key
                        // throws JSONException even on success and lands in the catch.
                        String success = jb.getString("success");
                        String error = jb.getString("error");
                        System.out.println("----error:" + error);
                        if ("true".equals(success)) {
                            String messageId = jb.getString("data");
                            JSONObject tokenJs = new JSONObject(messageId);
                            String tokenObd = tokenJs.getString("token");
                            String userName = mTextName.getText().toString();
                            // Only the account is remembered on this path; the password is never
                            // stored here.
                            if (rb_remember.isChecked()) {
                                spEditor.putString("obdUserName", userName);
                            }
                            // obdUserType and xtType record which kind of login succeeded: this
                            // endpoint family stores xtType false, while the token login stores
                            // true.
                            spEditor.putString("obdUserType", "补填");
                            spEditor.putBoolean("xtType", false);
                            spEditor.commit();
                            intent = new Intent(LogInActivity.this, HostActivity.class);
                            intent.setAction("补填");
                            intent.putExtra("messageId", tokenObd);
                            startActivity(intent);
                        } else if ("false".equals(success)) {
                            spEditor.remove("obdUserName");
                            spEditor.commit();
                            showToast(error + ",请检查后重新登陆");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("异常提示：" + json);
                    }
                    break;
                // Reply to a "登录" login from a city outside the token group; same JSON shape as
                // SUCCESS_BT.
                case SUCCESS_2:
                    pd.dismiss();
                    String json2 = (String) msg.obj;
                    System.out.println("登陆返回的数据：" + json2);
                    try {
                        JSONObject jb = new JSONObject(json2);
                        String success = jb.getString("success");
                        String error = jb.getString("error");
                        System.out.println("----error:" + error);
                        if ("true".equals(success)) {
                            String jbData = jb.getString("data");
                            JSONObject jbDa = new JSONObject(jbData);
                            mg_token = jbDa.getString("token");
                            String userName = mTextName.getText().toString();
                            String passWord = mTextPwd.getText().toString();
                            // Either checkbox causes both account and password to be saved here,
                            // unlike SUCCESS_BT, which saves only the account when rb_remember is
                            // checked.
                            if (rb_remember.isChecked() || rb_remember_yhmm.isChecked()) {
                                spEditor.putString("obdUserName", userName);
                                spEditor.putString("obdPassword", passWord);
                            }
                            spEditor.putString("obdUserType", "登录");
                            spEditor.putBoolean("xtType", false);
                            spEditor.commit();
                            intent = new Intent(LogInActivity.this, HostActivity.class);
                            intent.setAction("登录");
                            intent.putExtra("messageId", mg_token);
                            startActivity(intent);
                        } else if ("false".equals(success)) {
                            spEditor.remove("obdUserName");
                            spEditor.remove("obdPassword");
                            spEditor.commit();
                            showToast(error + ",请检查后重新登陆");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("异常提示：" + json2);
                    }
                    break;
                // Reply of getTsLogin, reached only after a successful 唐山市 token login. pd was
                // already dismissed in SUCCESS_LOGIN_NEW, so it is not touched here. All five keys
                // must be present or the catch shows the raw body.
                case SUCCESS_LOGIN:
                    String json1001 = (String) msg.obj;
                    System.out.println("--解析数据为：" + json1001);
                    try {
                        JSONObject jb = new JSONObject(json1001);
                        String type = jb.getString("type");
                        String message = jb.getString("message");
                        int code = jb.getInt("code");
                        String data = jb.getString("data");
                        String responseTime = jb.getString("responseTime");
                        // Only type "success" stores UserToken and opens HostActivity, without a
                        // messageId extra. "fail" shows a long centered toast through its own
                        // Toast instead of showToast.
                        if ("success".equals(type)) {
                            JSONObject jd = new JSONObject(data);
                            String token = jd.getString("token");
                            spEditor.putString("UserToken", token);
                            spEditor.commit();
                            intent = new Intent(LogInActivity.this, HostActivity.class);
                            intent.setAction("登录");
                            startActivity(intent);
                        } else if ("fail".equals(type)) {
                            Toast toast = Toast.makeText(LogInActivity.this, "OBD联网登录系统异常,请重新登陆", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        showToast("异常提示：" + json1001);
                    }
                    break;
                // Reply of the token endpoint used by 唐山市, 黄山市 and 保定市, mapped by Gson onto
                // JsonTsLogin; flag says whether the login was accepted and msg carries the server
                // text.
                case SUCCESS_LOGIN_NEW:
                    pd.dismiss();
                    String json10011_new = (String) msg.obj;
                    System.out.println("新登录--解析数据为：" + json10011_new);
                    Gson gson = new Gson();
                    try {
                        JsonTsLogin jsonTsLogin = gson.fromJson(json10011_new, JsonTsLogin.class);
                        boolean isSuccess = jsonTsLogin.isFlag();
                        String message = jsonTsLogin.getMsg();
                        if (isSuccess) {
                            String token = jsonTsLogin.getData().getAccess_token();
                            spEditor.putString("access_token", token);
                            spEditor.putBoolean("xtType", true);
                            // apply writes asynchronously. The token is written before the 唐山市
                            // check so it is kept even if the second request fails.
                            spEditor.apply();
                            // For 唐山市 the token alone is not enough: getTsLogin sends a second
                            // request, and HostActivity opens only from the SUCCESS_LOGIN branch.
                            // 黄山市 and 保定市 open it right away.
                            if ("唐山市".equals(loginCity)) {
                                getTsLogin();
                            } else {
                                intent = new Intent(LogInActivity.this, HostActivity.class);
                                intent.setAction("登录");
                                startActivity(intent);
                            }

                            // Credentials are saved after navigation starts; this still runs
                            // because the activity is not finished. Only rb_remember_yhmm counts
                            // on this path.
                            if (rb_remember_yhmm.isChecked()) {
                                String userName = mTextName.getText().toString();
                                String passWord = mTextPwd.getText().toString();
                                spEditor.putString("obdUserName", userName);
                                spEditor.putString("obdPassword", passWord);
                                spEditor.commit();
                            }
                        } else {
                            showToast("提示：" + message);
                        }
                    } catch (JsonSyntaxException e) {
                        showToast("异常提示！" + json10011_new);
                    }
                    break;
                // Sent by getTsLogin on transport failure. pd was dismissed when the token reply
                // arrived, so there is no dismiss here.
                case ERROR_G5:
                    showToast("网络出错，请检查网络或国家平台服务器异常");
                    break;
                // Transport failure of the token-endpoint request, including the 10-second
                // timeouts of client.
                case ERROR_NEW:
                    pd.dismiss();
                    showToast("网络出错，请检查网络或服务器异常");
                    break;

            }
        }
    };
    /**
     * One Toast reused by showToast, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast = null;
    /**
     * Shared by all three request paths; a connect, read or write that takes longer than 10
     * seconds reaches onFailure and is reported through the matching error code.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * The first call creates the toast bound to this activity; later calls only change its text,
     * duration and centering, then show it again.
     */
    private void showToast(String text) {
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0, 0);
            toast.show();
        } else {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0, 0);
            toast.show();
        }
    }

    /**
     * Builds and sends the login request for loginCity. loginType matters only in the non-token
     * branch, where it chooses SUCCESS_2 or SUCCESS_BT. loginFS has already shown pd, so every
     * early return here must dismiss it.
     */
    private void newTsLogin(String loginType) {
        Request.Builder builder = null;
        // These three cities post a form with username and password plus client_id and
        // client_secret headers, and they require a password.
        if ("唐山市".equals(loginCity) || "黄山市".equals(loginCity) || "保定市".equals(loginCity)) {
            if (TextUtils.isEmpty(passWord)) {
                pd.dismiss();
                Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: for "黄山市" the first test fails and sets "", then the next test replaces it
            // with urlPathTsLoginHS plus the token path.
            String urlPathTS;
            if ("唐山市".equals(loginCity)) {
                urlPathTS = urlPathTsLoginTS + "api-auth/oauth/user/token";
            } else {
                urlPathTS ="";
            }
            if ("黄山市".equals(loginCity)) {
                urlPathTS = urlPathTsLoginHS + "api-auth/oauth/user/token";
            }
            if ("保定市".equals(loginCity)) {
                urlPathTS = urlPathTsLoginBD + "api-auth/oauth/user/token";
            }
            // name and passWord were read from the inputs by loginFS just before this call;
            // FormBody url-encodes both values.
            RequestBody requestBody = new FormBody.Builder()
                    .add("username", name)
                    .add("password", passWord)
                    .build();
            builder = new Request.Builder()
                    .url(urlPathTS)
                    .addHeader("Content-Type",
                            "application/x-www-form-urlencoded; charset=utf-8")
                    .header("client_id", "YOUR_CLIENT_ID")
                    .header("client_secret", "YOUR_CLIENT_SECRET")
                    .post(requestBody);
            Request request = builder.build();
            // The callbacks run on an OkHttp worker thread, so they only build a Message and let
            // handler do the UI work.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = Message.obtain();
                    msg.what = ERROR_NEW;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read whatever the HTTP status, so an error response with a body
                    // is still parsed by the handler rather than reported as a network failure.
                    String json = response.body().string();
                    Message msg = Message.obtain();
                    msg.what = SUCCESS_LOGIN_NEW;
                    msg.obj = json;
                    handler.sendMessage(msg);
                }
            });

        } else {
            // 郑州市 is the only city outside the token group that checks and sends the password; it
            // also sends a fixed versionName of "1.3.5".
            if ("郑州市".equals(loginCity)){
                if (TextUtils.isEmpty(passWord)) {
                    pd.dismiss();
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                pathMsg = urlAppZz + "app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("versionName", "1.3.5")
                        .add("account", name)
                        .add("password", passWord)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            } else if ("邯郸市".equals(loginCity)) {
                // The remaining cities send only the account to their base URL plus
                // "app/applogin"; 衡水市 differs by using "guns/app/applogin".
                pathMsg = urlPath + "app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("account", name)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            } else if ("开封市".equals(loginCity)) {
                pathMsg = urlPathKf + "app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("account", name)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            } else if ("晋中市".equals(loginCity)) {
                pathMsg = urlAppJz + "app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("account", name)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            } else if ("石家庄".equals(loginCity)) {
                pathMsg = urlPathSjz + "app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("account", name)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            } else if ("衡水市".equals(loginCity)) {
                pathMsg = urlPathHs + "guns/app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("account", name)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            } else if ("淄博市".equals(loginCity)) {
                pathMsg = urlPathZb + "app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("account", name)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            } else if ("定州市".equals(loginCity)) {
                pathMsg = urlPathDz + "app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("account", name)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            } else if ("沧州市".equals(loginCity)) {
                pathMsg = urlPathCz + "app/applogin";
                RequestBody requestBody = new FormBody.Builder()
                        .add("account", name)
                        .build();
                builder = new Request.Builder()
                        .url(pathMsg)
                        .post(requestBody);
            }


            // Transport failures are reported as ERROR_QQS; replies are routed by loginType below.
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = Message.obtain();
                    msg.what = ERROR_QQS;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    Message msg = Message.obtain();
                    // loginType comes only from the two buttons, "登录" from bt_login and "补填" from
                    // bt_login_kf_fill.
                    if ("登录".equals(loginType)) {
                        msg.what = SUCCESS_2;
                    } else if ("补填".equals(loginType)) {
                        msg.what = SUCCESS_BT;
                    }
                    msg.obj = json;
                    handler.sendMessage(msg);
                }
            });
        }

    }
    /**
     * Second step of the 唐山市 login. It posts a fixed JSON account to url_g6_login; the reply goes
     * to SUCCESS_LOGIN and a transport failure to ERROR_G5.
     */
    private void getTsLogin() {
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        Map<String, Object> map = new HashMap<>();
        map.put("username", "YOUR_USERNAME");
        map.put("password", "YOUR_PASSWORD");
        // Gson serializes the map into a JSON object with username and password keys, sent with
        // the JSON media type set above.
        RequestBody requestBody = RequestBody.create(json, new Gson().toJson(map));
        Request request = new Request.Builder()
                .url(getResources().getString(R.string.url_g6_login))
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = ERROR_G5;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = Message.obtain();
                msg.what=SUCCESS_LOGIN;
                msg.obj=json;
                handler.sendMessage(msg);
            }
        });
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        // The permission request is asynchronous, so setup continues while the system dialog is
        // shown.
        applyForPermissionList();
        setStatusBar();
        // A single editor is created here and shared by the listeners and the handler for the life
        // of the activity.
        preferences = getSharedPreferences("User_token",  Context.MODE_PRIVATE);
        spEditor = preferences.edit();
        spEditor.apply();
        // Every base URL is loaded up front from string resources; newTsLogin reads these fields
        // when a button is pressed.
        urlPath = getResources().getString(R.string.url_root_hd);
        urlPathSjz = getResources().getString(R.string.url_root_sjz);
        urlPathHs = getResources().getString(R.string.url_root_hs);
        urlPathCz = getResources().getString(R.string.url_root_cz);
        urlPathDz = getResources().getString(R.string.url_root_dz);
        urlPathZb = getResources().getString(R.string.url_root_zb);
        urlPathTs = getResources().getString(R.string.url_root_ts);
        urlPathTsLoginTS = getResources().getString(R.string.url_root_ts_login);
        urlPathTsLoginHS = getResources().getString(R.string.url_ah_hs_login);
        urlPathTsLoginBD = getResources().getString(R.string.url_hb_bd_login);
        urlPathKf = getResources().getString(R.string.url_root_kf);
        urlAppZz = getResources().getString(R.string.url_root_zz);
        urlAppJz = getResources().getString(R.string.url_root_jz);
        urlPath_bd = getResources().getString(R.string.url_root_bd_cs);
        SysApplication.getInstance().addActivity(this);
        // setSystemUiVisibility replaces the whole flag set, so this call overrides the flags
        // setStatusBar set and leaves a full-screen layout with dark status icons; the status bar
        // color set earlier stays.
        setAndroidNativeLightStatusBar(this, true);

        // bindEvent must run before initData, because initData draws into mIvCaptcha, which
        // bindEvent looks up.
        bindEvent();
        initData();
        tvTitle = findViewById(R.id.tv_title_name);
        rb_remember = findViewById(R.id.rb_remember);
        rb_remember_yhmm = findViewById(R.id.rb_remember_yhmm);
        // The listener reads mTextName and mTextPwd, which are assigned a few lines below. It only
        // fires after those assignments, including when showYhMm checks the box.
        rb_remember_yhmm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String userName = mTextName.getText().toString();
                    String passWord = mTextPwd.getText().toString();
                    // Checking the box with an empty field only shows a toast: the box stays
                    // checked but nothing is saved.
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
                        showToast("账号密码不能为空");
                    } else {
                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
                            spEditor.putString("obdUserName", userName);
                            spEditor.putString("obdPassword", passWord);

                            spEditor.commit();
                        }
                    }
                } else {
                    spEditor.remove("obdUserName");
                    spEditor.remove("obdPassword");
                    spEditor.commit();
                }
            }
        });
        // The account-only counterpart of the listener above, used by cities that never remember
        // the password.
        rb_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String userName = mTextName.getText().toString();
                    if (TextUtils.isEmpty(userName)) {
                        showToast("账号不能为空");
                    } else {
                        spEditor.putString("obdUserName", userName);
                        spEditor.commit();

                    }
                } else {
                    spEditor.remove("obdUserName");
                    spEditor.commit();
                }
            }
        });
        mTextName = findViewById(R.id.edit_id_name);
        mTextPwd = findViewById(R.id.edit_id_pasWord);


        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {

            mActionBar.hide();
        }
        btLogin_fill = findViewById(R.id.bt_login_kf_fill);
        btLogin_fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the checks in loginFS, so toasts and the progress
                // dialog are not covered.
                CarFragment.HideKeyboard(v);
                loginFS("补填");
            }
        });
        bt_exit = findViewById(R.id.bt_login_qx_exit);
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LoginWelcomeActivity without finishing this one, so it stays on the back
                // stack.
                intent = new Intent(LogInActivity.this, LoginWelcomeActivity.class);
                startActivity(intent);
            }
        });
        button = findViewById(R.id.bt_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarFragment.HideKeyboard(v);
                loginFS("登录");
            }
        });
        Intent intent_pd = getIntent();
        String action = intent_pd.getAction();
        // Only the "区县" action sets up a city; the city name arrives in the "messageZH" extra.
        if ("区县".equals(action)) {
            city = intent_pd.getStringExtra("messageZH");
            System.out.println("-------传过来的值:" + city);
            // These four cities show the password field and the account-and-password checkbox and
            // restore both values; the others restore only the account.
            if ("郑州市".equals(city) || "唐山市".equals(city) || "黄山市".equals(city) || "保定市".equals(city)) {
                rb_remember_yhmm.setVisibility(View.VISIBLE);
                rb_remember.setVisibility(View.GONE);
                mTextPwd.setVisibility(View.VISIBLE);
                // showYhMm sets the text before checking the box, so the listener fired by
                // setChecked(true) reads the restored values and saves them again unchanged.
                showYhMm();
            } else {
                getName();
                if ("开封市".equals(city)) {
                    // Only 开封市 shows the "补填" button, which calls loginFS("补填").
                    btLogin_fill.setVisibility(View.VISIBLE);
                }
            }
            tvTitle.setText(city + "重型柴油车\nOBD安装配置系统");
            loginCity = city;
            // Stores the chosen city under LoginUser in the same preferences file as the tokens.
            spEditor.putString("LoginUser", city);
            spEditor.commit();
        }


    }

    /**
     * Collects only the permissions not yet granted and asks for them in one request with request
     * code 1; when none are missing it only logs.
     */
    private void applyForPermissionList() {
        List<String> requestPermissions = new ArrayList<>();

        // 获取相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.CAMERA);
        }
        // 获取写入权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 获取读取权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // 是否有需要申请的权限
        if (!requestPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[requestPermissions.size()]), 1);
        } else {
            Log.i(TAG, "已获取权限等信息");
        }
    }

    /**
     * On API 21 and up it lays content out behind the status bar and colors the bar gray_light,
     * because useThemeStatusBarColor is true. On 19–20 it sets the translucent flag; below 19 it
     * only shows a toast.
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (useThemeStatusBarColor) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.gray_light));//设置状态栏背景色
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);//设置透明
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            } else {
                Toast.makeText(this, "低于4.4的安卓版本不存在沉浸式状态栏", Toast.LENGTH_SHORT).show();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useStatusBarColor) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * 设置状态栏图标和文字的颜色
     *
     * @param activity        需要设置的activity
     * @param blackStatusIcon true 状态栏图标和文字为深色
     */

    private static void setAndroidNativeLightStatusBar(Activity activity, boolean blackStatusIcon) {
        // Static so it takes any activity; onCreate calls it with true for dark status icons.
        View decor = activity.getWindow().getDecorView();
        if (blackStatusIcon) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void bindEvent() {
        mEtCaptcha = findViewById(R.id.et_captcha);
        mIvCaptcha = findViewById(R.id.iv_captcha);
        btn = findViewById(R.id.btn_get);
        btn.setOnClickListener(this);
        mIvCaptcha.setOnClickListener(this);
        // Pressing Done on the captcha field checks the code at once without logging in; any other
        // editor action returns false so the default handling runs.
        mEtCaptcha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleResult();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 处理用户输入的验证码
     */
    private void handleResult() {
        // The captcha is only checked here; loginFS repeats the same check before sending a
        // request.
        String input_code = mEtCaptcha.getText().toString();
        if (TextUtils.isEmpty(input_code)) {
            showToast("请输入验证码");
            return;
        }
        // The check is exact and case-sensitive: with code "472", input "472" passes and "472 "
        // fails.
        if (input_code.equals(mCaptcha.getCode())) {
            showToast("验证码正确");
        } else {
            showToast("验证码错误,注意区分大小写");
        }
    }

    private void initData() {
        // Captcha.getInstance is configured with builder-style setters for a numeric
        // three-character code on a 200×80 white image.
        mCaptcha = Captcha.getInstance()
                .setType(Captcha.TYPE.NUMBER)
                .setSize(200, 80)
                .setBackgroundColor(Color.WHITE)
                .setLength(3)
                .setLineNumber(3)
                .setFontSize(50)
                .setFontPadding(20, 20, 45, 15);

        // 显示验证码图片
        mIvCaptcha.setImageBitmap(mCaptcha.create());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get:
                // The refresh button and the image both draw a new image. Login input is compared
                // with mCaptcha.getCode() as it stands when the button is pressed.
                mIvCaptcha.setImageBitmap(mCaptcha.create());
                break;
            case R.id.iv_captcha:
                mIvCaptcha.setImageBitmap(mCaptcha.create());
                break;
            default:
                break;
        }
    }

    /**
     * Copies the inputs into the shared name and passWord fields, then checks, in order, a
     * non-empty account, a non-empty captcha and a matching captcha. Only then are the dialog
     * shown and the request sent; the password is checked later, in newTsLogin, and only for some
     * cities.
     */
    private void loginFS(String loginType) {
        name = mTextName.getText().toString();
        passWord = mTextPwd.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("账号不能为空");
            return;
        }
        String input_code = mEtCaptcha.getText().toString();
        if (TextUtils.isEmpty(input_code)) {
            showToast("请输入验证码");
            return;
        }

        if (input_code.equals(mCaptcha.getCode())) {

            // A new dialog per attempt replaces the reference in pd, so handler branches dismiss
            // the latest one.
            pd = new ProgressDialog(this);
            pd.setTitle("登录");
            pd.setMessage("校对用户数据中...");
            pd.setCancelable(false);
            pd.show();
            newTsLogin(loginType);
        } else {
            showToast("验证码错误,注意区分大小写");
        }
    }

    /**
     * Restores the account and password only when both are saved; otherwise it leaves the inputs
     * empty and the box unchecked.
     */
    private void showYhMm() {
        String name = preferences.getString("obdUserName", "");
        String password = preferences.getString("obdPassword", "");
        Log.i(TAG, "用户：" + name);
        // setChecked(false) on a box that is already unchecked does not fire its listener, so
        // nothing is removed here.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            rb_remember_yhmm.setChecked(false);
        } else {
            mTextName.setText(name);
            mTextPwd.setText(password);
            rb_remember_yhmm.setChecked(true);
        }
    }

    /**
     * Account-only restore for the cities without a password field: a saved name fills the input
     * and checks rb_remember, which fires its listener and saves the same name again.
     */
    private void getName() {
        String name = preferences.getString("obdUserName", "");
        Log.i(TAG, "obdUserName：" + name);
        if (TextUtils.isEmpty(name)) {
            rb_remember.setChecked(false);
        } else {
            mTextName.setText(name);
            rb_remember.setChecked(true);
        }
    }
}
