/*
 * Offers two buttons that start the LibraryInitOCR scanner and shows the fields it recognizes as
 * labeled text. onCreate sets up the layout, status bar and toolbar, wires the buttons to onClick,
 * and asks for camera and storage permission through AndPermission. onClick initializes the OCR
 * library and starts a scan with a Bundle whose requestCode and type describe the document.
 * onActivityResult switches on the same codes, parses the "OCRResult" JSON extra and writes one
 * labeled line per field into tv_jg.
 */
package com.welrolia.mycarbysql.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.msd.ocr.idcard.LibraryInitOCR;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.welrolia.mycarbysql.R;
import com.welrolia.mycarbysql.model.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanLXActivity extends AppCompatActivity implements View.OnClickListener {
    protected boolean useThemeStatusBarColor = true;//是否使用特殊的标题栏背景颜色，android5.0以上可以设置状态栏背景色，如果不使用则使用透明色值
    protected boolean useStatusBarColor = true;//是否使用状态栏文字和图标为暗色，如果状态栏采用了白色系，则需要使状态栏和图标为暗色，android6.0以上可以设置
    private TextView tvScan;
    private Button mScanIdCard;
    private Button mScanDriverCard;
    private Button mScanCarCard;
    private TextView mSuccessText;
    /**
     * Request codes placed in the scanner Bundle and matched in onActivityResult; only 1 and 2 are
     * handled there.
     */
    public static final int SCAN_IDCARD_REQUEST = 1;
    public static final int SCAN_DRIVERCARD_REQUEST = 2;
    public static final int SCAN_BANKCARD_REQUEST = 3;
    public static final int SCAN_CAR_REQUEST = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_lx);
        //将Activity添加至自定义的List中
        SysApplication.getInstance().addActivity(this);
        //透明状态栏
        setStatusBar();
        // Like setStatusBar, this needs setContentView to have run first.
        setToolbar();
        //初始化控件
        mSuccessText = findViewById(R.id.tv_jg);
        // bt_car_id starts a scan with SCAN_DRIVERCARD_REQUEST and type 1; bt_car_number uses
        // SCAN_IDCARD_REQUEST and type 0.
        mScanDriverCard = findViewById(R.id.bt_car_id);
        mScanDriverCard.setOnClickListener(this);
        mScanCarCard = findViewById(R.id.bt_car_number);
        mScanCarCard.setOnClickListener(this);

        // No granted or denied callback is registered, so the permission outcome does not change
        // what the buttons do.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                .start();
    }

    private void setToolbar() {
        //将toolbar设置为支持Actionbar
        setSupportActionBar(findViewById(R.id.toolbar_scan_lx));
        //显示返回按键
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        //去除默认Title显示
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike the result screen, the up button finishes here at once, with no confirmation.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the status bar styling: gray_dark or transparent on 5.0+, the translucent flag on
     * 4.4, and dark icons on 6.0+.
     */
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_car_id:
                // initOCR runs before every startScan, so each click initializes the library
                // again. saveImage is true and showSelect is false for both scans.
                LibraryInitOCR.initOCR(this);
                Bundle driverBundle = new Bundle();
                driverBundle.putBoolean("saveImage", true);
                driverBundle.putBoolean("showSelect", false);
                driverBundle.putInt("requestCode", SCAN_DRIVERCARD_REQUEST);
                driverBundle.putInt("type", 1);
                LibraryInitOCR.startScan(this, driverBundle);
                break;
            case R.id.bt_car_number:
                LibraryInitOCR.initOCR(this);
                Bundle bundle = new Bundle();
                bundle.putBoolean("saveImage", true);
                bundle.putBoolean("showSelect", false);
                bundle.putInt("requestCode", SCAN_IDCARD_REQUEST);
                bundle.putInt("type", 0);
                LibraryInitOCR.startScan(this, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled scan, leaves the text unchanged. data is read
        // only after RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCAN_IDCARD_REQUEST:
                    String ocrResult = data.getStringExtra("OCRResult");
                    System.out.println("身份证-图片上的数据： " + ocrResult);
                    try {
                        // opt returns null for a missing key, and String.format prints null as
                        // "null", so absent fields show as "null" and do not throw. Only an
                        // unparsable result reaches the catch, which leaves the text as it was.
                        JSONObject object = new JSONObject(ocrResult);
                        StringBuffer result = new StringBuffer()
                                .append(String.format("正面 = %s\n", object.opt("type")))
                                .append(String.format("姓名 = %s\n", object.opt("name")))
                                .append(String.format("性别 = %s\n", object.opt("sex")))
                                .append(String.format("民族 = %s\n", object.opt("folk")))
                                .append(String.format("日期 = %s\n", object.opt("birt")))
                                .append(String.format("号码 = %s\n", object.opt("num")))
                                .append(String.format("住址 = %s\n", object.opt("addr")))
                                .append(String.format("签发机关 = %s\n", object.opt("issue")))
                                .append(String.format("有效期限 = %s\n", object.opt("valid")));
                        mSuccessText.setText(result.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SCAN_DRIVERCARD_REQUEST:
                    String ocrResult2 = data.getStringExtra("OCRResult");
                    System.out.println("驾驶证-图片上的数据： " + ocrResult2);
                    try {
                        JSONObject object2 = new JSONObject(ocrResult2);
                        // Fields are read by the scanner's key names. For example, startTime fills
                        // the first-license line and registerDate fills the validity line.
                        StringBuffer result2 = new StringBuffer()
                                .append(String.format("证号 = %s\n", object2.opt("num")))
                                .append(String.format("国家 = %s\n", object2.opt("nation")))
                                .append(String.format("姓名 = %s\n", object2.opt("name")))
                                .append(String.format("性别 = %s\n", object2.opt("sex")))
                                .append(String.format("住址 = %s\n", object2.opt("addr")))
                                .append(String.format("出生日期 = %s\n", object2.opt("birt")))
                                .append(String.format("初始领证 = %s\n", object2.opt("startTime")))
                                .append(String.format("准驾车型 = %s\n", object2.opt("drivingType")))
                                .append(String.format("有效期限 = %s\n", object2.opt("registerDate")));
                        mSuccessText.setText(result2.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Codes 3 and 4 have no case here, so their results are ignored.
                default:
                    break;
            }
        }
    }
}
