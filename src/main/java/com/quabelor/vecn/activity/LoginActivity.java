/*
 * Drives the login screen: it validates an account and password, or starts a third-party platform
 * login, and hands the work to LoginService. The outcome arrives as a LoginEvent on the default
 * EventBus, which onEventMainThread handles on the main thread. On success it saves the user,
 * refreshes cart, ads, push alias and analytics, opens any pending BaseApplication.loginSource URI
 * and finishes. Registration happens in onCreate and is undone in onDestroy; each request path
 * shows the loading indicator, which the event handler and onResume hide.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelor.util.AndroidUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.event.LoginEvent;
import com.quabelor.vecn.event.MyAttrEvent;
import com.quabelor.vecn.jpush.JPushUtil;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.AdvertisingService;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.service.LoginService;
import com.quabelor.vecn.service.ShoppingCartService;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

/**
 * 登录界面
 */
public class LoginActivity extends BaseFragmentActivity {
    private TextView qqButton, weixinButton, weiboButton, alipayButton;
    private EditText phoneView, passwordView;
    private TextView forgetView;
    private TextView login, regist;

    /**
     * Used with find(), not matches(), so it is anchored only at the end: "13812345678" passes,
     * and so does any string ending in such 11 digits.
     */
    private String phoneRegEx = "1[3-9]\\d{9}$";
    private Pattern phonePat = Pattern.compile(phoneRegEx);
    /**
     * Also used with find(), so it accepts a matching address anywhere within the input.
     */
    private String emailRegEx = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
    private Pattern emailPat = Pattern.compile(emailRegEx);

    public static final int ALIPAY_OK = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        MobclickAgent.onEvent(this, "page_login");
        // The check keeps the activity from registering twice with EventBus.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
        initListener();
    }

    //  绑定控件
    private void initView() {
        login = (TextView) findViewById(R.id.login);
        regist = (TextView) findViewById(R.id.register);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        forgetView = (TextView) findViewById(R.id.forget_password);
        qqButton = (TextView) findViewById(R.id.qq_login);
        weixinButton = (TextView) findViewById(R.id.weixin_login);
        weiboButton = (TextView) findViewById(R.id.weibo_login);
        alipayButton = (TextView) findViewById(R.id.alipay_login);
        // The button is hidden when the package checked by checkApkExist is not installed.
        if (!AndroidUtil.checkApkExist(this, "com.tencent.mm")) {
            weixinButton.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        login.setOnClickListener(this);
        regist.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
    }

    // 登录
    private void login() {
        if (TextUtils.isEmpty(phoneView.getText())) {
            UIUtil.toast(context, "请输入用户名");
        } else if (TextUtils.isEmpty(passwordView.getText())) {
            UIUtil.toast(context, "请输入密码");
        } else if (!phonePat.matcher(phoneView.getText().toString()).find() && !emailPat.matcher(phoneView.getText().toString()).find()) {
            UIUtil.toast(context, "请正确输入用户账号");
        } else {
            showLoading(false);
            // Only the MD5 hash of the password is handed to LoginService, and the result comes
            // back through onEventMainThread.
            LoginService.login(this, phoneView.getText().toString(), ApiEncryptService.MD5(passwordView.getText().toString()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register:
                startActivity(new Intent(context, RegisterActivity.class));
                finish();
                break;
            case R.id.forget_password:
                startActivity(new Intent(context, ForgetPasswordActivity.class));
                finish();
                break;
            // Each platform button shows the loading indicator before delegating to LoginService;
            // onResume hides it again when the activity returns to the foreground.
            case R.id.qq_login:
                showLoading(false);
                LoginService.loginByPlatform(LoginActivity.this, LoginService.Type.QQ);
                break;
            case R.id.weixin_login:
                showLoading(false);
                LoginService.loginByPlatform(LoginActivity.this, LoginService.Type.WEIXIN);
                break;
            case R.id.weibo_login:
                showLoading(false);
                LoginService.loginByPlatform(LoginActivity.this, LoginService.Type.SINA);
                break;
            case R.id.alipay_login:
                showLoading(false);
                LoginService.loginByPlatform(LoginActivity.this, LoginService.Type.ALIPAY);
                break;
            case R.id.login:
                login();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Posts a failed LoginEvent with an empty error to every subscriber. This activity
            // also receives it, hides the loading indicator, and shows no toast because the error
            // is empty. The key is still passed on, so back behaves as usual.
            EventBus.getDefault().post(new LoginEvent(false, null, ""));
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideLoading();
        TCAgent.onPageStart(context, "page_login");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(context, "page_login");
    }

    public void onEventMainThread(LoginEvent loginEvent) {
        hideLoading();
        Log.e("login", "onEventMainThread " + System.currentTimeMillis());

        if (loginEvent.isLoginSuccess) {
            // Saved first; the calls below take the user id and filter straight from the event.
            CacheService.saveLoginUser(context, loginEvent.user);
            // A non-empty filter must be a decimal integer, or parseInt throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(loginEvent.user.getFilter())) {
                EventBus.getDefault().post(new MyAttrEvent(true, Integer.parseInt(loginEvent.user.getFilter())));
            }

            ShoppingCartService.getCartData_new(context, null);
            AdvertisingService.getAdvertis(getApplicationContext(), "login_success");

            JPushUtil.setAlias(this, loginEvent.user.getUserId());
            TalkingDataAppCpa.onLogin(loginEvent.user.getUserId());
            hideLoading();
            // A pending return URI is opened once and then cleared, so a later login does not
            // reuse it.
            if (!TextUtils.isEmpty(BaseApplication.loginSource)) {
                Nav.from(this).toUri(BaseApplication.loginSource);
                BaseApplication.loginSource = null;
            }
            // The login screen closes only after success; on failure it stays open, and a
            // non-empty error is shown as a toast.
            finish();

        } else if (!TextUtils.isEmpty(loginEvent.error)) {
            UIUtil.toast(this, loginEvent.error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the destroyed activity
        // receives no further events.
        EventBus.getDefault().unregister(this);
    }
}
