/*
 * Lets the user add a new delivery address or edit one passed in, posts it to the user API and
 * hands the result back to the caller. onCreate reads the launch extras, fills the form in edit
 * mode, wires the listeners and builds a four-wheel region picker from the bundled region file,
 * with street lists from DbService. The picker keeps pending choices in the current* fields and
 * copies them into the mCurrent* fields only on confirm; sendData turns those names back into ids.
 * The title bar's right button runs commit, which checks the form and the ID-card number before
 * sendData picks the add or edit endpoint. On success the screen finishes with result 101 plus the
 * card number when the cartId extra is set, or with result 0 and the launch intent otherwise.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quabelor.http.HttpManger;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.custom.kankan.wheel.widget.OnWheelChangedListener;
import com.quabelor.vecn.custom.kankan.wheel.widget.WheelView;
import com.quabelor.vecn.custom.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.quabelor.vecn.model.Address;
import com.quabelor.vecn.service.ApiEncryptService;
import com.quabelor.vecn.service.DbService;
import com.quabelor.vecn.url.BaseUrl;
import com.quabelor.vecn.utils.VerifyIdCard;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own wheel-change listener and title-bar listener; onChanged and onRightClick
 * below are the entry points for the picker and the save action.
 */
public class ModifyAddressActivity extends BaseFragmentActivity implements OnWheelChangedListener, TitleBar.OnRightClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);

        // Records an analytics event for this page; onResume and onPause add a separate page
        // start/end pair.
        MobclickAgent.onEvent(this, "page_new_address");

        // Order matters: beforeInit fills address, Is_Modify and the mCurrent* names that initView
        // reads to prefill the form, and initBuyDialog needs dbService, which beforeInit creates.
        beforeInit();
        initView();
        initListener();

        initBuyDialog();
    }

    /**
     * Created in beforeInit and used by updateTown to load the streets of an area.
     */
    private DbService dbService;

    private void beforeInit() {

        dbService = new DbService(this);
        // When an address is passed, its region names replace the Beijing defaults of the
        // mCurrent* fields, so an untouched picker keeps the stored region.
        address = (Address) getIntent().getSerializableExtra("address");
        Is_Modify = getIntent().getBooleanExtra("IsModify", false);
        // A boolean extra despite its name; when true, a non-empty ID-card number is required and
        // the save result is sent back with code 101.
        cartId = getIntent().getBooleanExtra("cartId", false);
        // Sent back unchanged in the result intent; -1 when absent, and -2 also shows the ID-card
        // notice below.
        position = getIntent().getIntExtra("position", -1);

        if (address != null) {
            Log.e("modify_address", address.toJsonString() + "Is_Modify = " + Is_Modify);
            mCurrentProviceName = address.getProvince();
            mCurrentCityName = address.getCity();
            mCurrentAreaName = address.getArea();
            // A stored town id of "0" is shown as the "我不清楚" (don't know) street option; sendData
            // maps that option back to "0".
            mCurrentTownName = "0".equals(address.getTown_id())? "我不清楚" : address.getTown();
            if (position == -2){

                //弹窗提示 身份证的用途  5秒自动消失
                notificationDialog = new Dialog(this, R.style.NewCustomDialog);
                notificationDialog.setContentView(R.layout.dialog_id_cart_notification);
                notificationDialog.setCanceledOnTouchOutside(false);
                notificationDialog.setCancelable(false);
                notificationDialog.show();

                // Dismisses the non-cancelable notice after 5000 ms; the 1000 ms ticks do nothing.
                CountDownTimer timer = new CountDownTimer(5000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        notificationDialog.dismiss();
                    }
                };
                timer.start();
            }
        }

    }

    /**
     * idNoEdit holds the ID-card number; provinceEdit is a TextView that shows the chosen region
     * and opens the picker when tapped.
     */
    private EditText phoneEdit, streetEdit, nameEdit, idNoEdit;
    private TextView provinceEdit;
    /**
     * 1 for the default address, 0 otherwise; sent as the "default" parameter.
     */
    private int default_addr;
    private RadioGroup radioGroup;
    private TitleBar titlebar;
    private Dialog notificationDialog;

    private void initView() {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        streetEdit = (EditText) findViewById(R.id.address_manage_street_text);
        nameEdit = (EditText) findViewById(R.id.address_manage_people_text);
        phoneEdit = (EditText) findViewById(R.id.address_manage_phone_text);
        idNoEdit = (EditText) findViewById(R.id.id_no_manage_phone_text);
        provinceEdit = (TextView) findViewById(R.id.address_manage_province_text);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group_default);

        // Adds dashes to landline numbers while the user types: after a 3-digit area code for the
        // prefixes 01, 02, 85, 86 and 88, and after a 4-digit code for other numbers that start
        // with 0.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            int l = 0;
            int location = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length and cursor position before the edit, so afterTextChanged can
                // act only when text grew and can put the cursor back.
                l = s.length();
                location = phoneEdit.getSelectionStart();

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deletions are ignored, so the user can remove a dash without it coming back at
                // once.
                if (l < s.toString().length())
                {
                    // Typing "010" appends "-" to give "010-", and typing "0571" gives "0571-"; a
                    // number that starts with "13" matches no branch and gets no dash.
                    String str = s.toString();
                    //电话号码输入验证，输入符“-”的验证
                    if(str.length()==3 && (str.substring(0,2).equals("02") || str.substring(0,2).equals("01") || str.substring(0,2).equals("85") || str.substring(0,2).equals("86")||str.substring(0,2).equals("88") ))
                    {
                        phoneEdit.append("-");
                    }else if(str.length() == 4 && str.substring(0,1).equals("0") && !(str.substring(0,2).equals("02") || str.substring(0,2).equals("01")  || str.substring(0,2).equals("85") || str.substring(0,2).equals("86")||str.substring(0,2).equals("88") ))
                    {
                        phoneEdit.append("-");
                    }else if(str.length() > 3 && (str.substring(0, 2).equals("02") || str.substring(0, 2).equals("01")|| str.substring(0,2).equals("85") || str.substring(0,2).equals("86")|| str.substring(0,2).equals("88")))
                    {
                        // For longer text, every dash is removed and one is put back after the
                        // code, e.g. "0101234" becomes "010-1234"; setText calls the watcher
                        // again, but the length is then unchanged, so it stops there.
                        StringBuilder sb = new StringBuilder(phoneEdit.getText().toString().replace("-","").toString());
                        sb.insert(3,"-");
                        phoneEdit.setText(sb);
                        Editable etable = phoneEdit.getText();
                        Selection.setSelection(etable, location);
                    }else if(str.length() > 4 && str.substring(0, 1).equals("0") && !(str.substring(0, 2).equals("02") || str.substring(0, 2).equals("01")|| str.substring(0,2).equals("85") || str.substring(0,2).equals("86")|| str.substring(0,2).equals("88")))
                    {

                        // The same rebuild for 4-digit area codes: "05718888" becomes "0571-8888",
                        // and the cursor goes back to where it was before the edit.
                        StringBuilder sb = new StringBuilder(phoneEdit.getText().toString().replace("-","").toString());
                        sb.insert(4,"-");
                        phoneEdit.setText(sb);
                        Editable etable = phoneEdit.getText();
                        Selection.setSelection(etable, location);
                    }
                }
            }
        });

        // Edit mode fills every field from the passed address; a new address starts empty and not
        // default.
        if (Is_Modify) {
            if (mCurrentProviceName != null) {
                // For these six regions the province name is left out of the text and it starts at
                // the city, e.g. "北京-东城区" or "北京-东城区-<town>".
                if(mCurrentProviceName.equals("北京") || mCurrentProviceName.equals("上海") ||
                        mCurrentProviceName.equals("天津") || mCurrentProviceName.equals("重庆")
                        || mCurrentProviceName.equals("香港") || mCurrentProviceName.equals("台湾"))
                    if(mCurrentTownName!=null && !mCurrentTownName.equals(""))
                        provinceEdit.setText(mCurrentCityName + "-" + mCurrentAreaName + "-" + mCurrentTownName);
                    else
                        provinceEdit.setText(mCurrentCityName + "-" + mCurrentAreaName);
                else if(mCurrentProviceName.equals("澳门")){
                    // Macau shows the province with the town, or the province alone when there is
                    // no town.
                    if(mCurrentTownName!=null && !mCurrentTownName.equals("")){
                        provinceEdit.setText(mCurrentProviceName + "-" + mCurrentTownName);
                    }else{
                        provinceEdit.setText(mCurrentProviceName);

                    }
                }else {
                    if(mCurrentTownName!=null && !mCurrentTownName.equals(""))
                        provinceEdit.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentAreaName + "-" + mCurrentTownName);
                    else
                        provinceEdit.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentAreaName);
                }
            } else
                provinceEdit.setText("");

            // A missing card number is shown as empty, so commit's text comparisons see "" instead
            // of null.
            idNoEdit.setText(address.getCardid()==null?"":address.getCardid());
            streetEdit.setText(address.getAddress());
            nameEdit.setText(address.getName());
            phoneEdit.setText(address.getPhone());
            // An edit keeps the address's default flag until the user picks another.
            default_addr = "1".equals(address.getIs_default()) ? 1 : 0;
            ((RadioButton) findViewById(default_addr == 1 ? R.id.radio_defalut : R.id.radio_not_defalut)).setChecked(true);
        }else
            ((RadioButton) findViewById(R.id.radio_not_defalut)).setChecked(true); // 没有地址时 默认为取消默认地址

        // Only makes the ID field focusable; commit enforces that a number is present.
        if (cartId){
            idNoEdit.setFocusable(true);
        }
    }

    /**
     * provinceEdit clicks reach onClick below, which opens the picker dialog.
     */
    private void initListener() {
        titlebar.setOnRightClickListener(this);
        provinceEdit.setOnClickListener(this);
        // default_addr starts at 0, or in edit mode at the address's own flag, until the user picks
        // a button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id, not checkedId, and leaves default_addr as it was
                // for any other id.
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId){
                    case R.id.radio_defalut:
                        default_addr = 1;
                        break;
                    case R.id.radio_not_defalut:
                        default_addr = 0;
                        break;
                }
            }
        });
    }

    /**
     * Builds the signed query from the form and the committed region, then posts it to the add
     * endpoint or, when Is_Modify is set, to the edit endpoint; the two callbacks differ only in
     * their toasts and is_allow_cash.
     */
    private void sendData() {
        showLoading(false);
        RequestParams params = new RequestParams();
        // The access token is sent only when a user is logged in; without one the request still
        // goes out.
        if (BaseApplication.getUser_2() != null) {
            params.addQueryStringParameter("accessToken", BaseApplication.getUser_2().getAccessToken());
        }
        params.addQueryStringParameter("country", "1");
        // Keeps the passed address's stored id while the province name is unchanged, and otherwise
        // looks the name up in provinceMap; an empty stored id or a failed lookup falls back to
        // the fixed id "2".
        final String provinceId = ( address != null && mCurrentProviceName.equals(address.getProvince())) ?
                ((address.getProvince_id() == null || address.getProvince_id().equals("")) ?
                        "2" : address.getProvince_id())
                : provinceMap.get(mCurrentProviceName) == null ? "2" : provinceMap.get(mCurrentProviceName);
        params.addQueryStringParameter("provice", provinceId);
        // City id, same rule as the province with fallback "52"; cityMap holds one id per name, so
        // when two cities share a name the one parsed last wins.
        final String cityId = (( address != null && mCurrentCityName.equals(address.getCity())) ?
                (address.getCity_id() == null || address.getCity_id().equals("") ?
                        "52" : address.getCity_id())
                : cityMap.get(mCurrentCityName) == null ? "52" : cityMap.get(mCurrentCityName)
        );
        params.addQueryStringParameter("city", cityId);
        // Area id, same rule with fallback "715"; areaMap is keyed by name alone, like cityMap.
        final String areaId = (address != null && mCurrentAreaName.equals(address.getArea())) ?
                (address.getArea_id() == null || address.getArea_id().equals("") ?
                        "715" : address.getArea_id())
                : areaMap.get(mCurrentAreaName) == null ? "715" : areaMap.get(mCurrentAreaName);
        params.addQueryStringParameter("area", areaId);

        // Town is 0 for 我不清楚 or empty; like the levels above, it reuses the stored id while it keeps
        // the passed address's name; otherwise it is looked up in streetMap, which holds the streets
        // of the area last loaded into the town wheel.
        final String townId = mCurrentTownName==null || mCurrentTownName.equals("我不清楚") || mCurrentTownName.equals("")?
                "0":(address != null && mCurrentTownName.equals(address.getTown())) ? address.getTown_id() : streetMap.get(mCurrentTownName);
        // On a new address, an empty street list or "我不清楚" gives "0"; a named street is looked up
        // in streetMap.
        params.addQueryStringParameter("town", townId);

        params.addQueryStringParameter("address", streetEdit.getText().toString());
        params.addQueryStringParameter("name", nameEdit.getText().toString());
        params.addQueryStringParameter("phone", phoneEdit.getText().toString());
        params.addQueryStringParameter("default", String.valueOf(default_addr));
        // Only edits carry the address id, which tells the edit endpoint which record to change.
        if (Is_Modify) {
            params.addQueryStringParameter("id", address.getId());
        }
        // The card number is sent only when it is non-empty and, for a passed address, differs
        // from the stored one, so an unchanged number is not resent.
        if (!TextUtils.isEmpty(idNoEdit.getText().toString()) && (address == null ||
                (address!=null && !idNoEdit.getText().toString().equals(address.getCardid())))) {
            params.addQueryStringParameter("cardid", idNoEdit.getText().toString());
        }
        params.addQueryStringParameter("ver", "1.0");
        params.addQueryStringParameter("app", "android");
        // The timestamp must be added before the signature, since api_sign is computed from the
        // query parameters gathered so far; a parameter added after it would not be covered.
        params.addQueryStringParameter("timestamp", String.valueOf(ApiEncryptService.lastTimeStamp()));
        params.addQueryStringParameter("api_sign", ApiEncryptService.getApiSign(params.getQueryStringParams()));

        if (!Is_Modify) {
            HttpManger.HttpSend(this, HttpRequest.HttpMethod.POST, BaseUrl.BASE_USER_URL + "?a=address&c=user", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e("onFailure", msg);
                    hideLoading();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("url",getRequestUrl());
                    hideLoading();
                    try {
                        // A body that is not JSON, or has no "code", throws JSONException, which
                        // is only printed: the loading view is already hidden, the screen stays
                        // open and nothing is shown.
                        JSONObject object = new JSONObject(responseInfo.result);
                        // "00000" marks success; any other code shows the server's "desc" text and
                        // keeps the form open for another try.
                        if (object.getString("code").equals("00000")) {//请求成功
                            Intent intent = new Intent();
                            // A new address has no Address object yet, so one is created to carry
                            // the saved values back.
                            if (address == null)
                                address = new Address();
                            // The server's addr_id replaces the id; optString gives "" when the
                            // field is missing.
                            address.setId(object.optString("addr_id"));
                            address.setProvince(mCurrentProviceName);
                            address.setCity(mCurrentCityName);
                            address.setArea(mCurrentAreaName);
                            address.setTown(mCurrentTownName);
                            address.setAddress(streetEdit.getText().toString());
                            address.setName(nameEdit.getText().toString());
                            address.setPhone(phoneEdit.getText().toString());
                            // The region ids sent, which the ID-card step of an overseas order reads back.
                            address.setProvince_id(provinceId);
                            address.setCity_id(cityId);
                            address.setArea_id(areaId);
                            address.setTown_id(townId);
                            // Only the add response sets this flag; the edit branch leaves the
                            // address's existing value.
                            address.setIs_allow_cash(object.optBoolean("is_allow_cash")); //是否允许货到付款
                            intent.putExtra("address", address);
                            intent.putExtra("position", position);
                            intent.putExtra("Is_Modify", Is_Modify);

                            if (Is_Modify) {
                                UIUtil.toast(context, "修改收货信息成功");
                            } else {
                                UIUtil.toast(context, "添加收货信息成功");
                            }
                            // The card number is read from the response, not from the form, and is
                            // returned both on the address and as its own extra.
                            if (cartId) {
                                Log.e("cardid", object.optString("cardid"));
                                address.setCardid(object.optString("cardid"));
                                intent.putExtra("cardid", object.optString("cardid"));
                                intent.setClass(ModifyAddressActivity.this, CartOrderActivity.class);
                                setResult(101, intent);
                            } else {
                                // The non-cart path returns the original launch intent with the
                                // updated address under "address", result code 0.
                                getIntent().putExtra("address", address);
                                setResult(0, getIntent());
                            }
                            // finish runs only on success, after setResult, so the caller always
                            // gets the new address together with the result code.
                            finish();
                        } else {
                            UIUtil.toast(ModifyAddressActivity.this, object.getString("desc"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public boolean onBeforeSuccess() {
                    return ModifyAddressActivity.this != null;
                }
            });
        } else {
            // Edit endpoint; the success handling below mirrors the add branch and includes the
            // server's addr_id.
            HttpManger.HttpSend(this, HttpRequest.HttpMethod.POST, BaseUrl.BASE_USER_URL + "?a=editaddress&c=user", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e("onFailure", msg);
                    hideLoading();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    hideLoading();
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        Log.e("modify", responseInfo.result);
                        if (object.getString("code").equals("00000")) {//请求成功
                            Intent intent = new Intent();
                            if (address == null)
                                address = new Address();
                            address.setId(object.optString("addr_id"));
                            address.setProvince(mCurrentProviceName);
                            address.setCity(mCurrentCityName);
                            address.setArea(mCurrentAreaName);
                            address.setTown(mCurrentTownName);
                            address.setAddress(streetEdit.getText().toString());
                            address.setName(nameEdit.getText().toString());
                            address.setPhone(phoneEdit.getText().toString());
                            address.setProvince_id(provinceId);
                            address.setCity_id(cityId);
                            address.setArea_id(areaId);
                            address.setTown_id(townId);
                            intent.putExtra("address", address);
                            intent.putExtra("position", position);
                            intent.putExtra("Is_Modify", Is_Modify);
                            if (Is_Modify) {
                                UIUtil.toast(context, "修改地址成功");
                            } else {
                                UIUtil.toast(context, "添加地址成功");
                            }
                            if (cartId) {
                                Log.e("cardid", object.optString("cardid"));
                                address.setCardid(object.optString("cardid"));
                                intent.putExtra("cardid", object.optString("cardid"));
                                intent.setClass(ModifyAddressActivity.this, CartOrderActivity.class);
                                setResult(101, intent);
                            } else {
                                getIntent().putExtra("address", address);
                                setResult(0, getIntent());
                            }
                            finish();
                        } else {
                            UIUtil.toast(ModifyAddressActivity.this, object.getString("desc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean onBeforeSuccess() {
                    return ModifyAddressActivity.this != null;
                }
            });
        }
    }

    /**
     * Copied from the launch extras in beforeInit and sent back with the saved address.
     */
    private int position;
    private boolean Is_Modify = false;
    /**
     * Set from the boolean "cartId" extra; see beforeInit.
     */
    private boolean cartId = false;
    /**
     * the address
     */
    private Address address;

    /**
     * Province names in the order of the wheel, indexed by the province wheel's current item.
     */
    private String[] mProvinceDatas;
    /**
     * key - 省 values - 市
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * City name to its area names; a city whose entry has no "q" array gets no entry here.
     */
    private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
    /**
     * Area name to the street list last built for it in updateTown, read by onChanged when the
     * town wheel moves.
     */
    private Map<String, String[]> mTownDatasMap = new HashMap<String, String[]>();

    /**
     * Name-to-id lookups used by sendData; provinceMap, cityMap and areaMap are filled once from
     * the region file.
     */
    private Map<String, String> provinceMap;
    private Map<String, String> cityMap;
    private Map<String, String> areaMap;
    /**
     * Street name to id for the area last loaded into the town wheel; it always has "我不清楚" mapped
     * to "0".
     */
    private Map<String, String> streetMap;

    /**
     * 当前省的名称
     */
    private String mCurrentProviceName = "北京";
    /**
     * 当前市的名称
     */
    private String mCurrentCityName = "北京";
    /**
     * 当前区的名称
     */
    private String mCurrentAreaName = "东城区";
    /**
     * 当前街道的名称
     */
    private String mCurrentTownName = "";
    /**
     * 当前省的名称
     */
    private String currentProviceName = "";
    /**
     * 当前市的名称
     */
    private String currentCityName = "";
    /**
     * 当前区的名称
     */
    private String currentAreaName = "";
    /**
     * 当前街道的名称
     */
    private String currentTownName = "";
    /**
     * The region picker, built once in initBuyDialog and reused by showDialog.
     */
    private Dialog dialog;
    private WheelView mProvince;
    private WheelView mCity;
    private WheelView mArea;
    private WheelView mTown;
    /**
     * Parsed region file; set to null in initDatas once its contents are copied into the arrays
     * and maps.
     */
    private JSONObject mJsonObj;

    /**
     * Requires initBuyDialog to have run, which onCreate does, since dialog is null before that.
     */
    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        dialog.dismiss();
    }

    /**
     * Builds the picker only once; later calls find dialog non-null and do nothing.
     */
    public void initBuyDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(context).inflate(R.layout.dialog_province_choose, null);
            dialog.setContentView(viewToLoad);

            // 按返回键会消失
            dialog.setCancelable(true);

            // 也可以按点击外部消失
            dialog.setCanceledOnTouchOutside(true);

            mProvince = (WheelView) dialog.findViewById(R.id.id_province);
            mCity = (WheelView) dialog.findViewById(R.id.id_city);
            mArea = (WheelView) dialog.findViewById(R.id.id_area);
            mTown = (WheelView) dialog.findViewById(R.id.id_town);


            // initJsonData must run first because initDatas reads mJsonObj, and initDatas must
            // fill mProvinceDatas before it becomes the province wheel's data.
            initJsonData();
            initDatas();
            mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));

            // 添加change事件
            mProvince.addChangingListener(this);
            mCity.addChangingListener(this);
            mArea.addChangingListener(this);
            mTown.addChangingListener(this);

            // Each wheel shows five rows at a time.
            mProvince.setVisibleItems(5);
            mCity.setVisibleItems(5);
            mArea.setVisibleItems(5);
            mTown.setVisibleItems(5);

            // Fills the city, area and town wheels for the first province and sets the pending
            // current* names, so confirming at once gives a full region.
            updateCities();
            updateAreas();
            updateTown();

            Button comfirmButton = (Button) dialog.findViewById(R.id.city_choose);
            comfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();

                    // Pending wheel choices become the committed region only here; cancel or an
                    // outside tap closes the dialog and keeps the previous mCurrent* values.
                    mCurrentProviceName = currentProviceName;
                    mCurrentCityName = currentCityName;
                    mCurrentAreaName = currentAreaName;
                    mCurrentTownName = currentTownName;
                    // The label follows the same rules as initView, except that for Macau it shows
                    // the area instead of the province.
                    if(mCurrentProviceName.equals("北京") || mCurrentProviceName.equals("上海") ||
                            mCurrentProviceName.equals("天津") || mCurrentProviceName.equals("重庆")
                            || mCurrentProviceName.equals("香港") || mCurrentProviceName.equals("台湾"))
                        if(mCurrentTownName!=null && !mCurrentTownName.equals(""))
                            msg.obj = mCurrentCityName + "-" + mCurrentAreaName + "-" + mCurrentTownName;
                        else
                            msg.obj = mCurrentCityName + "-" + mCurrentAreaName;
                    else if(mCurrentProviceName.equals("澳门")){
                        if(mCurrentTownName!=null && !mCurrentTownName.equals("")){
                            msg.obj = mCurrentAreaName + "-" + mCurrentTownName;
                        }else{
                            msg.obj = mCurrentAreaName;

                        }
                    }else
                        if(mCurrentTownName!=null && !mCurrentTownName.equals(""))
                            msg.obj = mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentAreaName + "-" + mCurrentTownName;
                        else
                            msg.obj = mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentAreaName ;

                    // The label is set later, when the handler's message is handled, instead of
                    // inside the click callback.
                    handler.sendMessage(msg);
                    hideDialog();

                }
            });

            // Cancel only hides the dialog; the pending current* names stay as they are until the
            // next confirm.
            Button cancleButton = (Button) dialog.findViewById(R.id.city_cancle);
            cancleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();

                }
            });
        }
    }

    /**
     * verify phone number
     *
     * @param phone
     */
    private boolean checkPhone(String phone) {

        // Mobile: an optional prefix of 2-3 digits in parentheses or 3 digits with a dash, then 1,
        // one of 3-9 and nine more digits, e.g. 13912345678.
        String regNumber = "^((\\(\\d{2,3}\\))|(\\d{3}\\-))?1(3|4|5|6|7|8|9)\\d{9}$";         //check phone number
        Pattern pNumber = Pattern.compile(regNumber);                                  //general regular expression pattern mode to filter phone number

        // Landline: an optional prefix, an optional area code such as "(010)" or "0571-", then 7
        // or 8 digits not starting with 0 and an optional extension, e.g. "010-12345678" or
        // "0571-8888888-12".
        String regStt = "^((\\(\\d{2,3}\\))|(\\d{3}\\-))?(\\(0\\d{2,3}\\)|0\\d{2,3}-)?[1-9]\\d{6,7}(\\-\\d{1,4})?$";         //check tel-phone number
        Pattern pStt = Pattern.compile(regStt);                                                                  //general regular expression pattern mode to filter tel-phone number

        Matcher mNumber = pNumber.matcher(phone);
        Matcher mStt = pStt.matcher(phone);

        // Either pattern is enough; the watcher's dashed output, such as "010-12345678", is in the
        // landline form.
        return (mNumber.matches() || mStt.matches());
    }

    /**
     * 根据当前的区 更新街道
     */
    private void updateTown() {
        // Uses the area wheel's position to refresh currentAreaName, then rebuilds the street
        // wheel for that area.
        int pCurrent = mArea.getCurrentItem();

        // When the city has no areas, currentAreaName keeps its previous value.
        if (mAreaDatasMap.get(currentCityName)!=null) {
            currentAreaName = (mAreaDatasMap.get(currentCityName))[pCurrent];
        }
        // Gets the area's id from DbService using its name, its city's id from cityMap and 4, then
        // fetches that id's street names and ids.
        Map<String, String> tempStreet = dbService.getMap(dbService.getId(currentAreaName,cityMap.get(currentCityName),4));
        String[] towns = null;
        // With streets, "我不清楚" goes first and the streets follow in the map's iteration order,
        // e.g. two streets give a three-item wheel.
        if(tempStreet!=null && tempStreet.size()>0){
            towns = new String[tempStreet.size()+1];
            towns[0] = "我不清楚";
            // A new streetMap replaces the old one, so it only holds streets of this area plus
            // "我不清楚".
            streetMap = new HashMap<String, String>();
            int h = 1;
            for(Map.Entry<String,String>entry : tempStreet.entrySet()){
                String street = entry.getKey();
                String id = entry.getValue();
                towns[h] = street;
                streetMap.put(street,id);
                h++;
            }
            // Added after the loop, so a street with that exact name would be mapped to "0".
            streetMap.put("我不清楚","0");
        }else {
            // With no streets the wheel shows only "我不清楚", and streetMap keeps its earlier entries
            // with that key added.
            towns = new String[]{"我不清楚"};
            streetMap.put("我不清楚","0");
        }
        // Keyed by area name so that onChanged can turn a town wheel index into a name.
        mTownDatasMap.put(currentAreaName, towns);
        // Each area change resets the pending street to "我不清楚", the first item.
        currentTownName = towns[0];
        mTown.setVisibility(View.VISIBLE);
        mTown.setViewAdapter(new ArrayWheelAdapter<String>(this, towns));
        mTown.setCurrentItem(0);

    }


    /**
     * 根据当前的市 更新地区
     */
    private void updateAreas() {
        // Uses the city wheel's position to refresh currentCityName, fills the area wheel and then
        // updates the towns.
        int pCurrent = mCity.getCurrentItem();

        // A province without cities leaves currentCityName unchanged, because initDatas skipped it
        // in mCitisDatasMap.
        if (mCitisDatasMap.get(currentProviceName)!=null) {
            currentCityName = (mCitisDatasMap.get(currentProviceName))[pCurrent];
        }
        String[] areas = mAreaDatasMap.get(currentCityName);

        // A single blank item keeps the wheel non-empty; currentAreaName is then left as it was.
        if (areas == null) {
            areas = new String[]{""};
        } else {
            currentAreaName = areas[0];
        }
        mArea.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        mArea.setCurrentItem(0);
        updateTown();
    }

    /**
     * 根据当前的省/直辖市/自治区，更新市
     */
    private void updateCities() {
        // Top of the cascade: province, then cities, areas and towns, with each lower wheel reset
        // to its first item.
        int pCurrent = mProvince.getCurrentItem();
        currentProviceName = mProvinceDatas[pCurrent];

        String[] cities = mCitisDatasMap.get(currentProviceName);
        // A province without cities gets a single blank item.
        if (cities == null) {
            cities = new String[]{""};
        }
        mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mCity.setCurrentItem(0);
        updateAreas();
    }


    @Override
    public void onClick(View view) {
        // Only the region label is handled; tapping it opens the picker.
        switch (view.getId()) {
            case R.id.address_manage_province_text:
                showDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, back included, sets result 101 without data before default handling, so
        // leaving with back returns 101.
        setResult(101);
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Checks the form in order: region, street, name, phone and then the ID number, and shows the
     * first failure as a toast. An edit whose region, street, name and phone all match the passed
     * address only has its ID number checked, and may finish without any request. Anything else
     * goes to sendData.
     */
    private void commit() {

        //地址和收货人中不允许出现的特殊字符
        String regAddres = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        // Any one of these ASCII or full-width punctuation marks in the street or name rejects the
        // form.
        Pattern patjs = Pattern.compile(regAddres);

        // Rejects an empty region label, or one that is exactly two double-quote characters.
        if (TextUtils.isEmpty(provinceEdit.getText()) || provinceEdit.getText().toString().equals("\"\"")) {
            UIUtil.toast(context, "请选择省市区街道");

        } else if (TextUtils.isEmpty(streetEdit.getText())) {
            UIUtil.toast(context, "请输入详细地址");

        } else if (patjs.matcher(streetEdit.getText()).find()) {
            UIUtil.toast(context, "请输入正确的详细地址");

        } else if (TextUtils.isEmpty(nameEdit.getText())) {
            UIUtil.toast(context, "请输入收货人");

        } else if (patjs.matcher(nameEdit.getText()).find()) {
            UIUtil.toast(context, "请输入正确的收货人名字");

        } else if (TextUtils.isEmpty(phoneEdit.getText())) {
            UIUtil.toast(context, "请输入联系电话");

        } else if (!checkPhone(phoneEdit.getText().toString())) {
            // The phone must match checkPhone's mobile or landline pattern.
            UIUtil.toast(context, "您输入的联系电话有误");

        } else if (Is_Modify && address != null && mCurrentProviceName.equals(address.getProvince()) && mCurrentCityName.equals(address.getCity()) && mCurrentAreaName.equals(address.getArea())
                && (mCurrentTownName!=null && address.getTown_id().equals("0")? mCurrentTownName.equals("我不清楚"): mCurrentTownName.equals(address.getTown()))
                && streetEdit.getText().toString().equals(address.getAddress()) && nameEdit.getText().toString().equals(address.getName()) && phoneEdit.getText().toString().equals(address.getPhone())) {
            // 地址信息未改动，只需处理身份证号码
            if (cartId) {
                // When an ID is required, an unchanged address is still sent if the number is
                // non-empty and either equals the stored one or passes VerifyIdCard.
                if (!TextUtils.isEmpty(idNoEdit.getText().toString()) &&
                        (idNoEdit.getText().toString().equals(address.getCardid())||VerifyIdCard.verify(idNoEdit.getText().toString()))) {
                    sendData();
                } else {
                    UIUtil.toast(context, "购买海淘商品请正确输入身份证号码");

                }
            } else if ((idNoEdit.getText().toString()!=null && !idNoEdit.getText().equals("")) && address.getCardid()!=null && idNoEdit.getText().toString().equals(address.getCardid())) {
                // The number equals the stored card and nothing else changed, so the screen closes
                // without a request and without setting a result.
                UIUtil.toast(this, "修改地址成功");
                finish();
            } else if (!TextUtils.isEmpty(idNoEdit.getText().toString()) && !(idNoEdit.getText().toString().equals(address.getCardid())) && !VerifyIdCard.verify(idNoEdit.getText().toString())) {
                // Blocks a new card number that VerifyIdCard rejects; an empty number falls
                // through to sendData.
                UIUtil.toast(context, "请正确输入身份证号码");
            } else {
                sendData();
            }
        } else {

            // The region or contact details changed, or this is a new address.
            if (cartId) {
                // The number must be non-empty and either there is no passed address, it equals
                // the stored one, or VerifyIdCard accepts it.
                if (!TextUtils.isEmpty(idNoEdit.getText().toString()) &&
                        ((address==null||idNoEdit.getText().toString().equals(address.getCardid()))||VerifyIdCard.verify(idNoEdit.getText().toString()))) {
                    sendData();
                } else {
                    UIUtil.toast(context, "购买海淘商品请正确输入身份证号码");

                }
            } else {
                // Without the ID requirement an empty number is allowed; only a changed, non-empty
                // number that fails VerifyIdCard blocks saving.
                if (!TextUtils.isEmpty(idNoEdit.getText().toString()) && address!=null && (!idNoEdit.getText().toString().equals(address.getCardid())) &&!VerifyIdCard.verify(idNoEdit.getText().toString())) {
                    UIUtil.toast(context, "请正确输入身份证号码");
                } else {
                    sendData();
                }
            }


        }
    }

    /**
     * Wheel changes only update the pending current* names; nothing is committed until confirm.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCity) {
            updateAreas();
        } else if (wheel == mArea) {
            // Sets the name from newValue first; updateTown then reads the same index back from
            // the wheel and rebuilds the town list.
            currentAreaName = (mAreaDatasMap.get(currentCityName))[newValue];
            updateTown();
        } else if (wheel == mTown) {
            // Only the pending town name changes; the street list stays as it is.
            currentTownName = (mTownDatasMap.get(currentAreaName))[newValue];
        }
    }

    /**
     * 解析整个Json对象
     */
    private void initDatas() {
        // Parses "cates" → "p" provinces → "c" cities → "q" areas into the wheel arrays and the
        // name-to-id maps.
        try {
            JSONArray jsonArray = mJsonObj.getJSONArray("cates");

            provinceMap = new HashMap<String, String>();
            cityMap = new HashMap<String, String>();
            areaMap = new HashMap<String, String>();
            streetMap = new HashMap<String, String>();
            // "我不清楚" is always mapped to id "0", even before any street list is loaded.
            streetMap.put("我不清楚","0");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                JSONArray privinceArray = object.getJSONArray("p");
                // Replaced for each "cates" entry, so the province wheel only lists the provinces
                // of the last entry, while the id maps gather all of them.
                mProvinceDatas = new String[privinceArray.length()];
                for (int j = 0; j < privinceArray.length(); j++) {
                    JSONObject jsonP = privinceArray.getJSONObject(j);
                    String province = jsonP.getString("name");
                    provinceMap.put(province, jsonP.getString("id"));// 存放省id
                    mProvinceDatas[j] = province;
                    JSONArray jsonCs = null;
                    // A province without a "c" array keeps its name and id but gets no cities.
                    try {
                        jsonCs = jsonP.getJSONArray("c");
                    } catch (Exception e1) {
                        continue;
                    }

                    String[] mCitiesDatas = new String[jsonCs.length()];
                    for (int k = 0; k < jsonCs.length(); k++) {
                        JSONObject jsonCity = jsonCs.getJSONObject(k);
                        String city = jsonCity.getString("name");
                        cityMap.put(city, jsonCity.getString("id"));// 存放城市id
                        mCitiesDatas[k] = city;
                        JSONArray jsonAreas = null;
                        // A city without a "q" array stays in its province's list but gets no
                        // areas, so updateAreas shows a blank area for it.
                        try {
                            jsonAreas = jsonCity.getJSONArray("q");
                        } catch (Exception e) {
                            continue;
                        }

                        String[] mAreasDatas = new String[jsonAreas.length()];
                        for (int l = 0; l < jsonAreas.length(); l++) {
                            JSONObject jsonArea = jsonAreas.getJSONObject(l);
                            String area = jsonArea.getString("name");
                            areaMap.put(area, jsonArea.getString("id"));// 存放地区id
                            mAreasDatas[l] = area;
                        }

                        // Stored by city name, so a later city with the same name replaces the
                        // earlier area list.
                        mAreaDatasMap.put(city, mAreasDatas);
                    }

                    mCitisDatasMap.put(province, mCitiesDatas);
                }
            }

        } catch (JSONException e) {
            // On a parse error the arrays and maps keep whatever was filled up to that point.
            e.printStackTrace();
        }

        // Releases the parsed tree; mProvinceDatas and the maps now hold everything the picker
        // needs.
        mJsonObj = null;
    }

    /**
     * 从assert文件夹中读取省市区的json文件，然后转化为json对象
     */
    private void initJsonData() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = getAssets().open("region.js");
            // The asset is decoded as GB2312, so the file must use that charset for the Chinese
            // names to read correctly.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "GB2312"));
            String data;
            // Lines are joined without separators, which still gives valid JSON because line
            // breaks in JSON are only whitespace.
            while ((data = br.readLine()) != null) {
                sb.append(data);
            }
            is.close();
            br.close();

            // On an IO or JSON error mJsonObj stays null.
            mJsonObj = new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that created the activity, so the confirm button's label text is set
     * there from msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String address = (String) msg.obj;
            provinceEdit.setText(address);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page start is paired with the page end in onPause, so each visible period is counted
        // once.
        TCAgent.onPageStart(context, "page_new_address");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(context, "page_new_address");
    }

    @Override
    public void onRightClick() {
        // The title bar's right button saves; nothing is sent unless commit's checks pass.
        commit();
    }
}
