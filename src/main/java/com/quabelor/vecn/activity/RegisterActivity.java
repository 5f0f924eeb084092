/*
 * Registers an account from phone number, SMS code and password. The send-code button checks the
 * phone length, then requests an SMS. On success code "10000" it starts a countdown that keeps the
 * button disabled. The register button checks the fields and password length, then sends a signed
 * request that also carries any cached sex and birthday. On success code "00000" it stores the
 * returned user in the application and CacheService, posts a MyAttrEvent with the user's filter,
 * sets the push alias and registration tracking, and finishes. Both requests add api_sign last,
 * computed over the query parameters already added.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.event.MyAttrEvent;
import com.quabelor.vecn.jpush.JPushUtil;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.service.AdvertisingService;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseFragmentActivity {

    private TextView sendMsg;
    private TextView login;
    private TextView regist;
    private EditText smsView, phoneView, passwordView;
    private Timer timer;
    /**
     * Seconds shown on the send button. The first countdown starts at 100; after a countdown ends
     * it is reset.
     */
    private int timerIndex = 100;
    /**
     * Created with the activity, so its Runnables run on the UI thread; the Timer thread uses it
     * for every view change.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Records a page-view analytics event for this screen.
        MobclickAgent.onEvent(this, "page_register");

        initView();
        initListener();
    }

    private void initView() {
        login = (TextView) findViewById(R.id.login);
        regist = (TextView) findViewById(R.id.regist);

        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        smsView = (EditText) findViewById(R.id.sms_text);
        sendMsg = (TextView) findViewById(R.id.send_msg);
    }

    private void initListener() {
        login.setOnClickListener(this);
        regist.setOnClickListener(this);
        sendMsg.setOnClickListener(this);
    }

    /**
     * 注册
     */
    private void initRegister() {
        showLoading(false);
        //参数设置
        RequestParams params = new RequestParams();
        // Sex and birthday are sent only when a cached UserAge exists; a missing value inside it
        // is sent as an empty string.
        if (CacheService.getUserAge(this) != null) {
            params.addQueryStringParameter("sex", TextUtils.isEmpty(CacheService.getUserAge(this).getSex()) ? "" : CacheService.getUserAge(this).getSex());
            params.addQueryStringParameter("birthday", TextUtils.isEmpty(CacheService.getUserAge(this).getBirth()) ? "" : CacheService.getUserAge(this).getBirth());
        }
        params.addQueryStringParameter("source", BaseApplication.appChanle);      // app渠道
        params.addQueryStringParameter("phone", phoneView.getText().toString());
        params.addQueryStringParameter("verify_code", smsView.getText().toString());
        // The password is MD5-hashed and sent as a body parameter, so it is not among the query
        // parameters passed to getApiSign.
        params.addBodyParameter("password", ApiEncryptService.MD5(passwordView.getText().toString()));
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // Must stay after all other query parameters; a query parameter added later would not be
        // covered by the signature.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        HttpManger.HttpSend(this, HttpRequest.HttpMethod.POST,
                BaseUrl.BASE_USER_URL + "?a=signup&c=user",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // The token sits at the top level of the response, beside the "user"
                            // object, and is copied onto the parsed User before it is stored.
                            if (object.getString("code").equals("00000")) {
                                User user = gson.fromJson(object.optString("user"), User.class);
                                user.setAccessToken(object.getString("accessToken"));
                                BaseApplication.setUser(user);
                                CacheService.saveLoginUser(context, user);

                                //通知属性选项更新
                                EventBus.getDefault().post(new MyAttrEvent(true, Integer.parseInt(user.getFilter())));

                                UIUtil.toast(context, "注册成功");
                                AdvertisingService.getAdvertis(getApplicationContext(), "register");             //指定注册
                                JPushUtil.setAlias(RegisterActivity.this, user.getUserId());                   //设置别名

                                //TalkingData 注册账号跟踪
                                TalkingDataAppCpa.onRegister(user.getUserId());

                                hideLoading();
                                finish();
                            } else {
                                hideLoading();
                                UIUtil.toast(RegisterActivity.this, object.getString("desc"));
                            }
                            hideLoading();
                        } catch (JSONException e) {
                            hideLoading();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        hideLoading();
                        UIUtil.toast(RegisterActivity.this, "网络链接失败，请检测您的网络");
                    }

                    @Override
                    public boolean onBeforeSuccess() {
                        return RegisterActivity.this != null;
                    }
                });
    }

    /**
     * 发送短信验证码
     */
    public void sendMsg() {
        showLoading(false);
        // Disabled until a result arrives. Failure or a non-success code re-enables it; on success
        // it stays disabled until the countdown ends.
        sendMsg.setClickable(false);
        //参数配置
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("status", "register");
        params.addQueryStringParameter("mobile", phoneView.getText().toString());
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
        //短信验证请求
        HttpManger.HttpSend(this, HttpRequest.HttpMethod.POST,
                BaseUrl.BASE_SMS_URL + "?a=sendMsg&c=sms",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        hideLoading();
                        Log.e("result", responseInfo.result);
                        //短信验证返回值处理
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // The SMS service reports success as "10000", unlike the "00000" used
                            // by registration.
                            if (object.getString("code").equals("10000")) {
                                UIUtil.toast(context, "手机验证码发送成功");
                                initTimer();
                            } else {
                                UIUtil.toast(context, object.getString("desc"));
                                sendMsg.setClickable(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        hideLoading();
                        sendMsg.setClickable(true);
                        UIUtil.toast(context, "网络链接失败，请检测您的网络");
                    }

                    @Override
                    public boolean onBeforeSuccess() {
                        return RegisterActivity.this != null;
                    }
                });
    }

    /**
     * 验证码 定时器
     */
    public void initTimer() {
        // Runs every 1000 ms from the start on a background thread. While timerIndex is above
        // zero, each tick posts the grey countdown text. The first tick at zero restores the
        // button and stops the Timer. Starting from 60, that means 60 countdown ticks, then a
        // restoring tick. The posted Runnables read timerIndex when they run on the UI thread.
        timer = new Timer();
        //TimerTask定时器任务
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timerIndex > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendMsg.setBackgroundResource(R.drawable.btn_gary);
                            sendMsg.setTextColor(getResources().getColor(R.color.default_gray_9));
                            sendMsg.setText("剩余" + String.valueOf(timerIndex) + "S");
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendMsg.setBackgroundResource(R.drawable.btn_yellow);
                            sendMsg.setTextColor(getResources().getColor(R.color.get_code_yellow));
                            sendMsg.setClickable(true);
                            sendMsg.setText("获取验证码");
                        }
                    });
                    // The decrement below still runs after this reset, so the next countdown
                    // starts from 59.
                    timerIndex = 60;
                    timer.cancel();
                }
                timerIndex--;
            }
        }, 0, 1000);
    }
    /**
     * 监听
     */
    @Override
    public void onClick(View view) {
        // Register requires all three fields to be non-empty and a password of at least 6
        // characters. Send-code requires a phone number longer than 10 characters, so 11 or more.
        if (view == login) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
        }else if (view == regist) {
            if (phoneView.getText().toString().equals("") || smsView.getText().toString().equals("") || passwordView.getText().toString().equals("")) {
                UIUtil.toast(context, "请正确输入注册信息");
            } else {
                if (passwordView.getText().toString().length() < 6) {
                    UIUtil.toast(context, "请输入6至16位的字母与数字的密码");
                } else {
                    initRegister();
                }
            }
        }else if (view == sendMsg) {
            if (phoneView.getText().toString().equals("") || phoneView.getText().toString().length() <= 10) {
                UIUtil.toast(context, "请正确输入手机号码");
            } else {
                sendMsg();
            }
        }
    }

    /**
     * Page timing starts here and is closed in onPause, so each visible period is recorded once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //TalkingData 注册界面打点
        TCAgent.onPageStart(context, "page_register");
    }

    @Override
    protected void onPause() {
        super.onPause();
        //TalkingData 注册界面打点
        TCAgent.onPageEnd(context, "page_register");
    }
}
