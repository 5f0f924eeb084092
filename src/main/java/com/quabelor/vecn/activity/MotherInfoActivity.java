/*
 * Shows the mother's profile header above a list of her babies, backed by the shared
 * BaseApplication.userBabys list. onCreate wires the views, then getBabyData loads the user and
 * babies from UserService, refreshes the cached login user and switches between the chooser layout
 * and the info layout. Tapping pregnant, girl or boy stores that choice in sex and opens a date
 * dialog. Confirming the date derives a filter number, caches it and passes the baby to
 * syncUserBaby, whose reply replaces the shared list. Edit, add and back all navigate to web
 * pages.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.adapter.UserBabyAdapter;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.callback.BabyInfoCallBack;
import com.quabelor.vecn.event.MyAttrEvent;
import com.quabelor.vecn.model.User;
import com.quabelor.vecn.model.UserBaby;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.CacheService;
import com.quabelor.vecn.service.UserService;
import com.quabelor.vecn.service.UserService.UserListener;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MotherInfoActivity extends BaseFragmentActivity implements BabyInfoCallBack {

	private ListView babyListView;
	private LinearLayout unselect;
	private LinearLayout hasinfo;
	private LinearLayout pregnant;
	private LinearLayout girl;
	private LinearLayout boy;

	private TextView motherName;
	private TextView motherText;
	private ImageView motherImage;
	private TextView motherEdit;

	private Dialog dateDialog;

	private UserBabyAdapter adapter;
	/**
	 * Set by onClick before the date dialog opens, and read later by the dialog's OK handler and
	 * syncUserBaby; it is one of "pregnant", "girl" or "boy".
	 */
	private String sex;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mother_info);
		initView();
		getBabyData();
	}

	private void initView() {
		unselect = (LinearLayout)findViewById(R.id.unselect_layout);
		pregnant = (LinearLayout)findViewById(R.id.pregnant_layout);
		girl = (LinearLayout)findViewById(R.id.girl_layout);
		boy = (LinearLayout)findViewById(R.id.boy_layout);
		pregnant.setOnClickListener(this);
		girl.setOnClickListener(this);
		boy.setOnClickListener(this);
		hasinfo = (LinearLayout)findViewById(R.id.has_info_layout);
		initListView();
	}

	private void initListView () {
		babyListView = (ListView)findViewById(R.id.baby_list_view);
		// The adapter is built on this same shared list object, so the later clear and add calls
		// on BaseApplication.userBabys, followed by notifyDataSetChanged, refresh the rows.
		adapter = new UserBabyAdapter(this, BaseApplication.userBabys);
		adapter.setBabyInfoCallBack(this);
		View header = LayoutInflater.from(MotherInfoActivity.this).inflate(R.layout.item_mother_header, null);
		motherName = (TextView)header.findViewById(R.id.mother_name);
		motherText = (TextView)header.findViewById(R.id.mother_text);
		motherImage = (ImageView)header.findViewById(R.id.mother_image);
		motherEdit = (TextView)header.findViewById(R.id.mother_edit);
		motherEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Nav.from(MotherInfoActivity.this).toUri("http://h5.shop.example/modify-mother.html");
				finish();
			}
		});
		// Header and footer are attached before setAdapter, because on older platform versions
		// ListView refuses addHeaderView once an adapter is set.
		babyListView.addHeaderView(header);
		View footer = LayoutInflater.from(MotherInfoActivity.this).inflate(R.layout.item_baby_add, null);
		FrameLayout babyAdd = (FrameLayout)footer.findViewById(R.id.add_baby_layout);
		babyAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Nav.from(MotherInfoActivity.this).toUri("http://h5.shop.example/modify-baby.html?type=add");
				finish();
			}
		});
		babyListView.addFooterView(footer);
		babyListView.setAdapter(adapter);
	}
	
	private void getBabyData() {
		UserService.getBabyInfo(this, new UserListener() {
			
			@Override
			public void beforeModify() {
				
			}
			
			@Override
			public void afterModify(JSONObject object) {
				try {
					// The response is acted on only when its code is "00000"; any other code
					// leaves the layouts and the list as they were.
					if("00000".equals(object.optString("code"))){
						JSONObject data = object.getJSONObject("data");
						User user = User.parseModel(data.optString("user"), User.class);
						// A filter is broadcast only when the server returned one, and it must
						// parse as an int.
						if (!TextUtils.isEmpty(user.getFilter())) {
							EventBus.getDefault().post(new MyAttrEvent(true, Integer.parseInt(user.getFilter())));
						}
						// The access token is read before setUser replaces the application user
						// and is written back afterwards, so the user saved to cache keeps the
						// current token rather than whatever the parsed user carries.
						String token = BaseApplication.getUser_2().getAccessToken();
						BaseApplication.setUser(user);
						BaseApplication.getUser_2().setAccessToken(token);
						CacheService.saveLoginUser(MotherInfoActivity.this, BaseApplication.getUser_2());
						List<UserBaby> babyList = UserBaby.parseList(data.getString("userBaby"), new TypeToken<List<UserBaby>>() {});
						// A null or empty baby list shows the chooser layout and returns early,
						// leaving the header, the shared list and the adapter untouched.
						if (babyList != null && babyList.size() != 0) {
							unselect.setVisibility(View.GONE);
							hasinfo.setVisibility(View.VISIBLE);
						}else{
							unselect.setVisibility(View.VISIBLE);
							hasinfo.setVisibility(View.GONE);
							return;
						}
						motherName.setText(user.getNickName().trim());
						BaseApplication.userBabys.clear();
						BaseApplication.userBabys.addAll(babyList);
						// Baby types "1" and "2" share one header text and image, and "3" gets the
						// other; any other value keeps what the header showed before.
						if("1".equals(user.getBabyType()) || "2".equals(user.getBabyType())){
							motherText.setText("恭喜你当妈妈啦！");
							motherImage.setBackgroundResource(R.drawable.img_mom_210);
						}else if("3".equals(user.getBabyType())){
							motherText.setText("加油！马上就要做妈咪了！");
							motherImage.setBackgroundResource(R.drawable.img_pregant_grey_210);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Each call builds a new dialog and replaces dateDialog, and the caller must show it. With
	 * isFregnant the picker is limited to the coming year from today; otherwise it is limited to
	 * the last 16 years up to today.
	 */
	private void initDate (final boolean isFregnant) {
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(new Date());
		dateDialog = new Dialog(this, R.style.dialog_loaing);
		View dateView = LayoutInflater.from(MotherInfoActivity.this).inflate(R.layout.date_select, null);
		final DatePicker datePicker = (DatePicker)dateView.findViewById(R.id.date_picker);
		TextView title = (TextView)dateView.findViewById(R.id.title);
		if(isFregnant){
			title.setText("预产期");
			//设置当前日期为datepicker允许选择的最小日期
			datePicker.setMinDate(calendar.getTimeInMillis());
			//设置未来一年以内为datepicker允许选择的最大日期
			calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			datePicker.setMaxDate(calendar.getTimeInMillis());
			// Resets calendar to now, so the picker opens on today and the OK handler measures age
			// from the current time, not from a year ahead.
			calendar.setTime(new Date());
		}else{
			title.setText("出生日期");
			//设置16年前的今日为datepicker允许选择的最小日期
			calendar.set(calendar.get(Calendar.YEAR) - 16, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			datePicker.setMinDate(calendar.getTimeInMillis());
			// Back to now, which serves as the upper bound, the initial picker date and the
			// reference time for the age calculation.
			calendar.setTime(new Date());
			datePicker.setMaxDate(calendar.getTimeInMillis());
		}
		// The change listener does nothing; the chosen date is read only when OK is pressed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
			        int dayOfMonth) {
			}
		});

		dateView.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateDialog.dismiss();
			}
		});
		dateView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Calendar c =  Calendar.getInstance(Locale.CHINA);
				// Only year, month and day are set, so c keeps roughly the current time of day,
				// and its difference from calendar is close to whole days.
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String birth = sdf.format(new Date(c.getTimeInMillis()));
				// Age is counted in whole 365-day years with truncating division. A date 1,100
				// days back gives 95,040,000 s / 31,536,000 = 3, while 1,094 days back gives 2.
				long age = ((calendar.getTimeInMillis() / 1000 - c.getTimeInMillis() / 1000) / (60*60*24*365));
				Log.e("VECN", "birth: " + sdf.format(new Date(c.getTimeInMillis())) + " age: " + age);
				int filter = 0;
				// Pregnant always maps to 2. Otherwise an age under 3 gives 1, 3 to 5 gives 3, and
				// 6 or more gives 4 for "boy" and 5 for anything else. These are the same numbers
				// MyAttrActivity posts for those categories.
				if("pregnant".equals(sex)){
					filter = 2;
				}else{
					if(age < 3){
						filter = 1;
					}else if(age < 6){
						filter = 3;
					}else if(age >= 6){
						if("boy".equals(sex))
							filter = 4;
						else
							filter = 5;
					}
				}
				dateDialog.dismiss();
				CacheService.setUserFilter(context, filter);
				// The info layout is shown at once, before the sync reply arrives.
				unselect.setVisibility(View.GONE);
				hasinfo.setVisibility(View.VISIBLE);
				syncUserBaby(sex, birth);
			}
		});
		dateDialog.setContentView(dateView);
	}
	
	/**
	 * Sends the chosen sex and the yyyy-MM-dd birth date to UserService. The reply's data is
	 * parsed as a single baby, its filter is broadcast, and the shared list is replaced by that
	 * one baby before the header and adapter are refreshed.
	 */
	private void syncUserBaby(String sex, String birth) {
		UserService.syncUserBaby(this, sex, birth, new UserListener() {
			
			@Override
			public void beforeModify() {
				
			}
			
			@Override
			public void afterModify(JSONObject object) {
				UserBaby userBaby = UserBaby.parseModel(object.optString("data"), UserBaby.class);
				EventBus.getDefault().post(new MyAttrEvent(true, Integer.parseInt(userBaby.getFilter())));
				motherName.setText(BaseApplication.getUser_2().getNickName());
				BaseApplication.userBabys.clear();
				BaseApplication.userBabys.add(userBaby);
				if("1".equals(userBaby.getBabyType()) || "2".equals(userBaby.getBabyType())){
					motherText.setText("恭喜你当妈妈啦！");
					motherImage.setBackgroundResource(R.drawable.img_mom_210);
				}else if("3".equals(userBaby.getBabyType())){
					motherText.setText("加油！马上就要做妈咪了！");
					motherImage.setBackgroundResource(R.drawable.img_pregant_grey_210);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Each case records sex before building the dialog, because the OK handler reads the field
	 * when it runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pregnant_layout:
			sex = "pregnant";
			initDate(true);
			dateDialog.show();
			break;
		case R.id.girl_layout:
			sex = "girl";
			initDate(false);
			dateDialog.show();
			break;
		case R.id.boy_layout:
			sex = "boy";
			initDate(false);
			dateDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Callback from the adapter registered in initListView; it returns the header to its default
	 * look.
	 */
	@Override
	public void update() {
		motherText.setVisibility(View.GONE);
		motherImage.setImageResource(R.drawable.default_photo);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates to a web page without finishing; returning true stops the default back
		// action.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Nav.from(this).toUri("http://h5.shop.example/myve.html");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
