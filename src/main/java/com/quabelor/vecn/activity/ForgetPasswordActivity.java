/*
 * Runs the password-reset screen: the user asks for an SMS code for a phone number, then submits
 * phone, code and a new password, and on success is sent back to LoginActivity. sendMsg and
 * changePassword each build signed request parameters and post them through HttpManger, handling
 * the JSON reply in callbacks that hide the loading indicator first. A successful code request
 * calls initTimer, whose background Timer counts timerIndex down once a second and posts button
 * updates through the shared handler so they run on the main thread. The send button stays
 * unclickable from the request until the countdown ends or the request fails.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseFragmentActivity {

    private TextView save;
    private EditText phoneView, passwordView, smsView;
    private TextView sendMsg;

    /**
     * Created anew by each initTimer call and cancelled by its own task when the countdown runs
     * out.
     */
    private Timer timer;
    /**
     * Seconds shown on the send button. The timer task reads and decrements it, and sets it to 60
     * when a countdown ends, so the trailing decrement leaves 59 for the next countdown.
     */
    private int timerIndex = 100;
    /**
     * Created on the main thread, so Runnables posted to it from the timer thread update views
     * there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initView();
        initListener();
    }

    // 绑定控件
    private void initView() {
        save = (TextView) findViewById(R.id.save);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        smsView = (EditText) findViewById(R.id.sms_text);
        sendMsg = (TextView) findViewById(R.id.send_msg);

        // Caps input at 16 characters and accepts only ASCII letters and digits; onClick
        // separately requires at least 6.
        passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16),
                DigitsKeyListener.getInstance("1234567890abcdefghijklmnopqrstuvwxyzQWERTYUIOPASDFGHJKLZXCVBNM")});
    }

    // 点击事件
    private void initListener() {
        save.setOnClickListener(this);
        sendMsg.setOnClickListener(this);
    }

    // 修改密码
    private void changePassword() {
        showLoading(false);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", phoneView.getText().toString());
        params.addQueryStringParameter("verify_code", smsView.getText().toString());
        // The password goes in the body as an MD5 hash, so it is not part of the query parameters
        // that the signature below is computed over.
        params.addBodyParameter("password", ApiEncryptService.MD5(passwordView.getText().toString()));
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // Must be added after every other query parameter, because getApiSign reads the query
        // parameters collected so far; a parameter added later would not be covered by the
        // signature.
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

        HttpManger.HttpSend(this, HttpRequest.HttpMethod.POST, BaseUrl.BASE_USER_URL + "?a=changepwd&c=user", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                Log.e("result", responseInfo.result);

                try {
                    JSONObject resultJSON = new JSONObject(responseInfo.result);
                    // The reply code is compared as a string, and any value other than "10000"
                    // shows the server's desc text. A reply that is not JSON or lacks these keys
                    // only prints the exception and leaves the screen as it is.
                    if (resultJSON.getString("code").equals("10000")) {
                        UIUtil.toast(context, "修改密码成功");
                        Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Finishing takes this screen out of the back stack, so back on the login
                        // page does not return here.
                        finish();
                    } else {
                        UIUtil.toast(context, resultJSON.getString("desc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideLoading();
                UIUtil.toast(context, "网络链接失败，请检测您的网络");
            }

            @Override
            public boolean onBeforeSuccess() {
                return ForgetPasswordActivity.this != null;
            }
        });
    }

    // 发送验证码
    public void sendMsg() {
        showLoading(false);
        // Blocks repeat requests; clickability comes back on an error reply, on a network failure,
        // or when the countdown ends.
        sendMsg.setClickable(false);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("status", "pwd");
        params.addQueryStringParameter("mobile", phoneView.getText().toString());
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

        HttpManger.HttpSend(this, HttpRequest.HttpMethod.POST, BaseUrl.BASE_SMS_URL + "?a=sendMsg&c=sms", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                Log.e("result", responseInfo.result);

                try {
                    JSONObject resultJSON = new JSONObject(responseInfo.result);
                    if (resultJSON.getString("code").equals("10000")) {
                        UIUtil.toast(context, "手机验证码发送成功");
                        initTimer(); // 倒计时

                    } else {
                        UIUtil.toast(context, resultJSON.getString("desc"));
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
                return ForgetPasswordActivity.this != null;
            }
        });
    }

    public void initTimer() {
        // A new Timer is made for each successful send; with no initial delay and a 1000 ms
        // period, the first tick runs at once.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick either shows the remaining seconds on a gray button or, once
                // timerIndex reaches 0, restores the button's look, text and clickability; views
                // are only touched inside handler posts.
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
                    // Resetting before the decrement below leaves timerIndex at 59 after a
                    // countdown finishes; cancel stops later ticks, but the current run still
                    // completes.
                    timerIndex = 60;
                    timer.cancel();
                }
                timerIndex--;
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v == save) {
            // Any empty field is reported first, and only then is the password length checked
            // against the range of 6 to 16 characters.
            if (phoneView.getText().toString().equals("") || smsView.getText().toString().equals("") || passwordView.getText().toString().equals("")) {
                UIUtil.toast(context, "请正确输入信息");
            } else if (passwordView.getText().toString().length() < 6 || passwordView.getText().toString().length() > 16) {
                UIUtil.toast(context, "密码长度有误");
            } else {
                changePassword();
            }
        } else if (v.getId() == R.id.forget_password) {
            Intent intent = new Intent(context, RegisterActivity.class);
            startActivity(intent);
            finish();
        } else if (v == sendMsg) {
            // The number must be longer than ten characters: an 11-digit mobile number passes,
            // while "1381234567" is rejected.
            if (phoneView.getText().toString().equals("") || phoneView.getText().toString().length() <= 10) {
                UIUtil.toast(context, "请正确输入手机号码");
            } else {
                sendMsg();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens LoginActivity and closes this screen, because LoginActivity finishes
        // itself when it opens this one.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(ForgetPasswordActivity.this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
