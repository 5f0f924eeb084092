/*
 * Shows and submits a logged-in user's real-name identity details. onCreate queries the current
 * status, and when the server answers code 00000 with is_real "1", the name and ID number are
 * filled in, isReal is set and the ID number is kept in oldIdCard. The title bar's right button
 * calls save, which checks the inputs and posts to the edit URL if a record exists or to the add
 * URL if not, closing the screen on success. Every request carries the access token plus version,
 * platform, timestamp and a signature over all earlier parameters.
 */
package com.quabelor.vecn.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.quabelor.vecn.utils.VerifyIdCard;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证：打开时查询已有的认证信息并填入；保存时没有记录就新增，有记录就修改
 */
public class CertificationActivity extends BaseFragmentActivity implements TitleBar.OnRightClickListener {

    private TitleBar titlebar;
    private EditText nameEdit;
    private EditText idCardEdit;
    /**
     * 已有认证记录
     */
    private boolean isReal = false;
    /**
     * ID number loaded from the server, null until a record is found; save skips the format check
     * while the field still equals it.
     */
    private String oldIdCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        nameEdit = (EditText) findViewById(R.id.real_name);
        idCardEdit = (EditText) findViewById(R.id.id_card);
        titlebar.setOnRightClickListener(this);
        checkRealName();
    }

    /**
     * Reads getUser_2() without a null check, so both callers confirm a logged-in user before
     * calling it.
     */
    private RequestParams userParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
        return params;
    }

    /**
     * Both requests call this after adding their own fields; ver and app are fixed, and the
     * timestamp comes from ApiEncryptService.lastTimeStamp.
     */
    private void sign(RequestParams params) {
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        // 签名放在最后，覆盖前面所有参数
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
    }

    /**
     * 查询认证信息
     */
    private void checkRealName() {
        // Without a logged-in user no query is sent, the fields stay empty and isReal stays false.
        if (BaseApplication.getUser_2() == null) {
            return;
        }
        // Hidden again in both onSuccess and onFailure.
        showLoading(false);
        RequestParams params = userParams();
        sign(params);
        HttpManger.HttpSend(context, HttpRequest.HttpMethod.GET, BaseUrl.BASE_CHECK_REALNAME_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    JSONObject data = object.optJSONObject("data");
                    // All three conditions must hold for a record to count as existing; any other
                    // code, a missing data object or another is_real value leaves the form empty
                    // and isReal false.
                    if ("00000".equals(object.optString("code")) && data != null && "1".equals(data.optString("is_real"))) {
                        isReal = true;
                        oldIdCard = data.optString("id_card");
                        nameEdit.setText(data.optString("real_name"));
                        idCardEdit.setText(oldIdCard);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged, and hideLoading still runs after the
                    // catch.
                    e.printStackTrace();
                }
                hideLoading();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideLoading();
            }

            @Override
            public boolean onBeforeSuccess() {
                return CertificationActivity.this != null;
            }
        }, true);
    }

    /**
     * 提交认证信息
     */
    private void save() {
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure, so at most one message shows.
        if (TextUtils.isEmpty(name)) {
            UIUtil.toast(context, "请输入真实姓名");
        } else if (!idCard.equals(oldIdCard) && !VerifyIdCard.verify(idCard)) {
            // 未改动的已认证号码不再校验
            UIUtil.toast(context, "请正确输入身份证号码");
        } else if (BaseApplication.getUser_2() != null) {
            // A logged-out user who passes both checks sends nothing and gets no message.
            showLoading(false);
            RequestParams params = userParams();
            params.addQueryStringParameter("real_name", name);
            params.addQueryStringParameter("id_card", idCard);
            sign(params);
            // isReal chooses the endpoint. For example, a user whose query returned is_real "1"
            // and who only changes the name passes the ID check unchanged and posts to the edit
            // URL.
            String url = isReal ? BaseUrl.BASE_EDIT_CERTIFICATION_URL : BaseUrl.BASE_ADD_CERTIFICATION_URL;
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Hidden before parsing so the indicator clears even when the body is not
                    // JSON.
                    hideLoading();
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        if ("00000".equals(object.optString("code"))) {
                            UIUtil.toast(context, "实名认证成功");
                            // Closes only on code 00000; any other code shows the server's desc
                            // text and keeps the form open.
                            finish();
                        } else {
                            UIUtil.toast(context, object.optString("desc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                }

                @Override
                public boolean onBeforeSuccess() {
                    return CertificationActivity.this != null;
                }
            }, true);
        }
    }

    @Override
    public void onRightClick() {
        save();
    }

    @Override
    public void onClick(View v) {

    }
}
