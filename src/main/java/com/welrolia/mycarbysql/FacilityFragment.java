/*
 * Binds a vehicle terminal to the logged-in user: a form takes model, IMEI and supplier, and
 * submit posts them with the saved token to the server. onActivityCreated loads the token and
 * finds the fields, then getButton wires the submit button. Each valid click shows a blocking
 * progress dialog, and the HTTP callbacks turn the JSON reply into one of four message codes. The
 * Handler closes the dialog and shows a toast for that code, so the dialog must exist before any
 * message is sent.
 */
package com.welrolia.mycarbysql;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

//设备绑定界面，以json字符串格式与服务器交互
public class FacilityFragment extends Fragment {

    public FacilityFragment() {
        // Required empty public constructor
    }

    /**
     * Input fields are looked up in onActivityCreated and read on every click, so they must be set
     * before the button is wired.
     */
    private EditText etType;//终端型号
    private EditText etIMEI;//终端IMEI号
    private EditText et_gys;//绑定供应商
    private SharedPreferences preferences;
    private SharedPreferences.Editor spEditor;
    /**
     * Created again on each valid click and closed only by the handler, which relies on it being
     * non-null.
     */
    private ProgressDialog pd;
    private Button btc;

    /**
     * Sent as the "token" parameter; null when no login value was saved under "userID".
     */
    private String nameID;//登录后保存的token
    private String resu;

    /**
     * These codes travel in Message.what from the HTTP callbacks to the handler, which chooses the
     * toast by them.
     */
    private static final int SUCCESS = 1;//由json得到的字符串数据里success的值为true，并且data里有请求得到的数据
    private static final int ERROR_OBD = 2;//由json得到的字符串数据里success的值为false
    private static final int ERROR = 3;//其他的异常
    private static final int ERROR_QQSB = 4;//客户端请求服务端失败

    /*定义好更新ui的Handler对象，如果说需要更新界面上的一些东西的话使用handler对象就ok了*/
    private Handler handler = new Handler(){
        // Runs on the thread of the looper the handler was built on, and is the one place that
        // closes the dialog for the four coded outcomes.
        @Override
        public void handleMessage(Message msg) {
            //界面已关闭时不再提示（对话框已随界面关闭）
            if (getActivity() == null) {
                return;
            }
            // The dialog is closed before the switch, so it closes even for a code the switch
            // doesn't list.
            pd.dismiss();
            switch (msg.what){
                case SUCCESS:
                    Toast.makeText(getActivity(), "数据提交成功", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_OBD:
                    // Holds the server's "error" text, so the toast reads, for example,
                    // "<error>,请重新提交".
                    String obd = (String) msg.obj;
                    Toast.makeText(getActivity(), obd + ",请重新提交", Toast.LENGTH_LONG).show();
                    break;
                case ERROR:
                    Toast.makeText(getActivity(), "抛出异常,数据错误,提交失败", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_QQSB:
                    Toast.makeText(getActivity(), "请求失败,请重新输入", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The layout is inflated without a parent, so nothing is attached here; the fragment manager
     * attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //fragment_facility_type:终端型号
        //fragment_facility_IMEI_number:IMEI号
        //fragment_facility_gys:供应商
        return inflater.inflate(R.layout.fragment_facility, null);
    }

    /**
     * getView() is non-null here because onCreateView has already returned the inflated layout.
     */
    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*得到保存登录信息的SharedPreferences*/
        preferences = getActivity().getSharedPreferences("User_token", Context.MODE_PRIVATE);
        spEditor = preferences.edit();

        // Read once per view creation, so a token saved later only takes effect after the view is
        // created again.
        nameID = preferences.getString("userID", null);//登录后保存的token（键为userID）

        etType = getView().findViewById(R.id.fragment_facility_type);
        etIMEI = getView().findViewById(R.id.fragment_facility_IMEI_number);
        et_gys = getView().findViewById(R.id.fragment_facility_gys);

        //获得按钮的引用
        getButton();
    }

    /**
     * Wires the submit button; its listener validates input, shows the dialog, builds the request
     * and handles the reply.
     */
    private void getButton() {
        btc = getView().findViewById(R.id.fragment_ff_commit_bt);
        btc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*得到用户输入提交的终端绑定信息，注意部分数据为空的判断*/
                final String devicetype = etType.getText().toString().trim();
                final String imei = etIMEI.getText().toString().trim();
                final String devicsupplier = et_gys.getText().toString().trim();
                // Values are trimmed first, so an entry of only spaces, such as "  ", becomes ""
                // and is rejected without a request.
                if (TextUtils.isEmpty(devicetype) || TextUtils.isEmpty(imei) || TextUtils.isEmpty(devicsupplier)){
                    Toast.makeText(getActivity(),"终端型号,终端IMEI号,供应商等均不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    pd = new ProgressDialog(getActivity());
                    pd.setTitle("系统查询");
                    pd.setMessage("上传数据中...");
                    // Not cancelable, so the user can't dismiss it or tap submit again until the
                    // handler closes it.
                    pd.setCancelable(false);
                    pd.show();
                    //1、httpClient对象
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    //2、请求参数实体对象
                    RequestParams params = new RequestParams();
                    // Parameters go as key=value form fields; the server reads the names exactly,
                    // including "devicsupplier".
                    params.put("token", nameID);//key=value的形式下去
                    params.put("imei", imei);//请把“终端IMEI号”这个参数传给服务器
                    params.put("devicetype", devicetype);//请把“终端型号”这个参数传给服务器
                    params.put("devicsupplier", devicsupplier);//请把“绑定供应商”这个参数传给服务器
                    // The connect timeout is in milliseconds, so 1000 gives up after one second
                    // and the failure path reports ERROR_QQSB.
                    httpClient.setConnectTimeout(1000);//设置连接超时时间
                    //3、请求方式
                    httpClient.post(getResources().getString(R.string.url_app_bind_imei), params, new AsyncHttpResponseHandler() {

                        @Override
                        //statusCode：状态码,得到200的状态码才算请求服务器成功
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            //只有状态码为200时才解析返回的json数据
                            if (statusCode == 200){
                                try {
                                    // The body is decoded as UTF-8 before JSON parsing; a decoding
                                    // exception leads to the ERROR code.
                                    String result = new String(responseBody, "UTF-8");
                                    System.out.println("-------------字符串数据:" + result);
                                    JSONObject jsonObject = new JSONObject(result);

                                    String success = jsonObject.getString("success");
                                    System.out.println("-------------得到的字符串数据类型:" + success);
                                    // "error" is read before the success check, so a reply without
                                    // it throws JSONException and reports ERROR even when success
                                    // is true.
                                    String error = jsonObject.getString("error");
                                    System.out.println("---------error:" + error);
                                    if ("true".equals(success)){

                                        // "data" is a nested object, parsed again from its string
                                        // form; its three fields are only logged.
                                        String data = jsonObject.getString("data");
                                        JSONObject myJsonObject = new JSONObject(data);
                                        String devicetype = myJsonObject.getString("devicetype");
                                        String devicsupplier = myJsonObject.getString("devicsupplier");
                                        String imei = myJsonObject.getString("imei");

                                        //打印服务器返回的绑定信息
                                        System.out.println("-----------得到的imei:" + imei + "\n" +
                                                "-------------得到的devicetype:" + devicetype + "\n" +
                                                "-------------得到的devicsupplier:" + devicsupplier + "\n");
                                        // Only the label changes; the listener stays, so the
                                        // button can still submit.
                                        btc.setText("已提交成功");
                                        // Message.obtain takes a message from the shared pool
                                        // instead of allocating a new one.
                                        Message message = Message.obtain();
                                        message.what = SUCCESS;
                                        handler.sendMessage(message);
                                    }else if ("false".equals(success)){
                                        Message message = Message.obtain();
                                        // The server's error text rides in obj so the handler can
                                        // put it in the toast.
                                        message.obj = error;
                                        message.what = ERROR_OBD;
                                        handler.sendMessage(message);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    Message message = Message.obtain();
                                    message.what = ERROR;
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    // Malformed JSON, or a missing success, error or data key,
                                    // ends here with the same ERROR code as a decoding failure.
                                    e.printStackTrace();
                                    Message message = Message.obtain();
                                    message.what = ERROR;
                                    handler.sendMessage(message);
                                }
                            }else {
                                //状态码不为200时显示返回的内容
                                try {
                                    String result = new String(responseBody, "UTF-8");
                                    System.out.println("++++++++++++++++" + result);
                                    // This branch sends no message, so the toast shows the raw
                                    // body directly.
                                    Toast.makeText(getActivity(), "result是" + result, Toast.LENGTH_SHORT).show();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Called for network errors, timeouts and status codes of 300 and above;
                        // the status and error are not passed on.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                            Message message = Message.obtain();
                            // Every failure gives the same generic "request failed" toast through
                            // the handler.
                            message.what = ERROR_QQSB;
                            handler.sendMessage(message);
                        }
                    });

                }
            }
        });
    }
}
