/*
 * Creates a new baby entry or edits an existing one, taking its starting values from the query of
 * a VIEW-action intent URI (type, name, birth, babyId, sex). The sex field is shared state: it is
 * seeded from the URI, normalised when a radio button is checked, updated by onCheckedChanged, and
 * then decides the date picker's range, the wording of validation messages and the value sent.
 * Tapping the date builds a fresh dialog, and tapping done validates the name and date before
 * updateBabyInfo posts them. On success the request broadcasts the user's filter value, opens
 * another page and finishes.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.event.MyAttrEvent;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.url.BaseUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改妈妈信息中的 宝宝信息页面
 * 在这里实现新建宝宝和修改宝宝信息
 */
public class ModifyBabyInfoActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /*
    * 标题栏
    * */
    private TitleBar titleBar;
    /*
    *选择预产期 的时间
    * */
    private TextView dueDateText;
    /*
    *完成按钮
    * */

    private TextView babyOK;
    /*
    *清除宝宝名字按钮
    * */

    private TextView nameDelete;

    /*
    *宝宝名字
    * */

    private EditText babyName;
    /*
   *选择性别的RadioGroup
   * */
    private RadioGroup sexGroup;
    /*
    *选择性别的男宝
    * */
    private RadioButton radioBoy;
    /*
   *选择性别的女宝
   * */
    private RadioButton radioGirl;
    /*
   *选择性别的待产妈妈
   * */
    private RadioButton radioPregnant;
    /*
    *时间选择器的弹出的 对话框
    * */
    private Dialog dateDialog;
    /*
    *时间选择器
    * */
    private DatePicker datePicker;
    /*
    *宝宝性别
    * */
    private String sex; //  1:男 2:女 3:待产
    /*
    *宝宝出生时间
    * */
    private String birth;
    /*
    *返回的宝宝名字
    * */

    private String oldName;
    /*
    *返回的宝宝出生时间
    * */
    private String oldBirth;
    /*
   *宝宝id
   * */

    private String babyId;
    /*
   *跳转的方式
   * */

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info_modify);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        dueDateText = (TextView) findViewById(R.id.due_date);
        babyOK = (TextView) findViewById(R.id.btn_baby_ok);
        nameDelete = (TextView) findViewById(R.id.name_delete);
        babyName = (EditText) findViewById(R.id.baby_name);
        sexGroup = (RadioGroup) findViewById(R.id.baby_sex);
        radioBoy = (RadioButton) findViewById(R.id.baby_boy);
        radioGirl = (RadioButton) findViewById(R.id.baby_girl);
        radioPregnant = (RadioButton) findViewById(R.id.baby_pregnant);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        //限制宝宝名字最大输入长度
        InputFilter[] filters = {new InputFilter.LengthFilter(12)};
        babyName.setFilters(filters);
        //添加宝宝名字监听
        babyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the name has text, including after initData
                // fills it in.
                if (s.length() > 0) {
                    nameDelete.setVisibility(View.VISIBLE);
                } else {
                    nameDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initListener() {
        // onClick below handles all three of these views; the RadioGroup reports to
        // onCheckedChanged instead.
        dueDateText.setOnClickListener(this);
        babyOK.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this);
        nameDelete.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void initData() {
        //获取Intent数据
        if (getIntent() != null) {
            // Only VIEW intents carry data here; any other launch leaves type, babyId and the name
            // and date fields null, so the form starts empty.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    type = uri.getQueryParameter("type");
                    // Any type other than "add", including none, gets the edit title.
                    if ("add".equals(type)) {
                        titleBar.setTitle("宝宝信息");
                    } else {
                        titleBar.setTitle("修改信息");
                    }
                    //从H5页面中获取数据
                    oldName = uri.getQueryParameter("name");
                    oldBirth = uri.getQueryParameter("birth");
                    babyId = uri.getQueryParameter("babyId");
                    sex = uri.getQueryParameter("sex");
                    babyName.setText(oldName);
                    // Places the cursor after the name, which may already have been shortened by
                    // the length filter.
                    babyName.setSelection(babyName.getText().toString().length());
                    // The date shown here is what gets submitted unless the user picks another;
                    // the birth field is only set from the dialog.
                    dueDateText.setText(oldBirth);
                }
            } else {
                if (getIntent().getExtras() != null) {
                    Bundle bundle = getIntent().getExtras();
                }
            }
        }

        // This runs after initListener, so checking a button fires onCheckedChanged and rewrites
        // sex to that button's code. Example: sex "2" checks the girl button and stays "2", while
        // a null or unknown value such as "5" checks the pregnant button and sex becomes "3".
        if ("1".equals(sex)) {
            radioBoy.setChecked(true);
            radioGirl.setChecked(false);
            radioPregnant.setChecked(false);
        } else if ("2".equals(sex)) {
            radioBoy.setChecked(false);
            radioGirl.setChecked(true);
            radioPregnant.setChecked(false);
        } else {
            radioBoy.setChecked(false);
            radioGirl.setChecked(false);
            radioPregnant.setChecked(true);
        }

    }

    /**
     * @param isFregnant 要显示的是不是预产期
     */
    private void initDate(boolean isFregnant) {
        // Each call builds a new dialog and replaces dateDialog, and the picker opens on today.
        // For a due date the range runs from today to the same day next year; for a birth date it
        // runs from the same day sixteen years ago to today.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());
        //初始化对话框
        dateDialog = new Dialog(this, R.style.dialog_loaing);
        View dateView = LayoutInflater.from(this).inflate(R.layout.date_select, null);
        datePicker = (DatePicker) dateView.findViewById(R.id.date_picker);
        TextView title = (TextView) dateView.findViewById(R.id.title);

        if (isFregnant) { //当显示的是预产期的时候
            title.setText("预产期");
            datePicker.setMinDate(calendar.getTimeInMillis());
            // Calendar is lenient, so adding a year to a 29 February rolls over to 1 March of the
            // next year.
            calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            datePicker.setMaxDate(calendar.getTimeInMillis());
            // Reset to now after taking the upper bound, so init below opens on today, which lies
            // inside both ranges.
            calendar.setTime(new Date());
        } else {
            title.setText("出生日期");
            //当显示的时候宝宝的出生日期的时候
            calendar.set(calendar.get(Calendar.YEAR) - 16, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            // The minimum is taken while the calendar still holds the date sixteen years back,
            // then the calendar is reset to now for the maximum.
            datePicker.setMinDate(calendar.getTimeInMillis());
            calendar.setTime(new Date());
            datePicker.setMaxDate(calendar.getTimeInMillis());
        }
        // The change listener is empty; the chosen date is read from the picker only when OK is
        // pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });

        dateView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });
        dateView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance(Locale.CHINA);
                // set(y, m, d) keeps the current time of day, which the yyyy-MM-dd pattern drops.
                // Months are zero-based in both DatePicker and Calendar, so no shift is needed:
                // picking day 5 of month index 2 yields "...-03-05".
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                birth = sdf.format(new Date(c.getTimeInMillis()));
                //设置妈妈预产期
                dueDateText.setText(birth);
                dateDialog.dismiss();
            }
        });
        dateDialog.setContentView(dateView);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed avoids
        // leaking its window.
        if (dateDialog != null && dateDialog.isShowing()) {
            dateDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_delete: //名字删除按钮
                // Clearing the text fires the text watcher, which hides this button again.
                babyName.setText("");
                break;
            case R.id.due_date:
                //添加时间选择对话框
                if ("3".equals(sex)) {
                    initDate(true);
                } else {
                    initDate(false);
                }
                dateDialog.show();
                break;
            case R.id.btn_baby_ok:
                //完成按钮
                //做数据验证
                if (TextUtils.isEmpty(babyName.getText().toString().trim())) {
                    UIUtil.toast(this, "宝宝姓名不能为空！");
                } else {
                    if (TextUtils.isEmpty(dueDateText.getText())) {
                        // The wording of the missing-date message follows the current sex value.
                        if ("3".equals(sex)) {
                            UIUtil.toast(this, "预产期不能为空！");
                        } else {
                            UIUtil.toast(this, "出生日期不能为空！");
                        }
                    } else {
                        updateBabyInfo(type);
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the sex group is registered; an id outside the three buttons leaves sex unchanged.
        switch (group.getId()) {
            case R.id.baby_sex:
                switch (checkedId) {
                    case R.id.baby_boy:
                        sex = "1";
                        break;
                    case R.id.baby_girl:
                        sex = "2";
                        break;
                    case R.id.baby_pregnant:
                        sex = "3";
                        break;
                }
                break;
        }
    }

    private void updateBabyInfo(final String evalType) {
        // Nothing is sent and no message is shown when no user is signed in.
        if (BaseApplication.getUser_2() != null) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
            params.addQueryStringParameter("evalType", evalType);// add ,update
            params.addQueryStringParameter("name", babyName.getText().toString().trim());
            // babyId is only sent for "update"; an "add" request carries no id.
            if ("update".equals(evalType)) {
                params.addQueryStringParameter("babyId", babyId);
            }
            params.addQueryStringParameter("sex", sex);
            params.addQueryStringParameter("birthday", dueDateText.getText().toString());
            params.addQueryStringParameter("ver", "1.0");
            params.addQueryStringParameter("app", "android");
            params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
            // The signature is computed over every parameter added so far, so it must come last.
            params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));
            HttpManger.HttpSend(context, HttpRequest.HttpMethod.POST, BaseUrl.BASE_USER_URL + "?a=evalbaby&c=user", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        //判断请求后是否正确返回
                        if ("00000".equals(object.optString("code"))) {
                            //将 user 字符串解析成 User 对象
                            User user = User.parseModel(object.getJSONObject("data").optString("user"), User.class);
                            //判断通知首页刷新首页 阶段
                            if (!TextUtils.isEmpty(user.getFilter())) {
                                EventBus.getDefault().post(new MyAttrEvent(true, Integer.parseInt(user.getFilter())));
                            }
                            //跳转 妈妈信息页面
                            Nav.from(ModifyBabyInfoActivity.this).toUri("http://h5.shop.example/mother-info.html");
                            // Finishing after navigating removes this form, so Back from the next
                            // page does not return to it.
                            finish();
                        } else {
                            //提交宝宝信息失败
                            UIUtil.toast(ModifyBabyInfoActivity.this, object.optString("desc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UIUtil.toast(ModifyBabyInfoActivity.this, "提交失败，请重试");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure shows the same message as an unparseable response.
                    UIUtil.toast(ModifyBabyInfoActivity.this, "提交失败，请重试");
                }

                @Override
                public boolean onBeforeSuccess() {
                    return context != null;
                }
            });
        }
    }
}
