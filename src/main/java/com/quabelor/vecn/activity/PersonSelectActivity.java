/*
 * Lets the user pick pregnant, girl or boy, then choose a date in a dialog, and turns that choice
 * into a numeric filter category. onClick stores the sex string and sex code first, then initDate
 * builds a fresh dialog whose OK handler reads them back together with the chosen date. On confirm
 * the UserAge and filter go to CacheService, a MyAttrEvent carries the filter to subscribers, and
 * the screen opens the shop web page and finishes. The skip button goes to the same page without
 * saving anything.
 */
package com.quabelor.vecn.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.event.MyAttrEvent;
import com.quabelor.vecn.model.UserAge;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.CacheService;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 我的属性
 */

public class PersonSelectActivity extends BaseFragmentActivity {

    /**
     * Rebuilt by each initDate call, so it always holds the dialog for the most recent selection.
     */
    private Dialog dateDialog;

    private DatePicker datePicker;
    /**
     * sex is set in onClick and read by the OK handler to choose the filter; birth is the chosen
     * date as yyyy-MM-dd.
     */
    private String sex, birth;
    private int age, filter;
    private UserAge userAge = new UserAge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_select);
        initListener();
    }

    private void initListener() {
        findViewById(R.id.person_pregnant).setOnClickListener(this);
        findViewById(R.id.person_girl).setOnClickListener(this);
        findViewById(R.id.person_boy).setOnClickListener(this);
        findViewById(R.id.tv_out).setOnClickListener(this);
    }

    /**
     * Builds a new dialog on each call. Pregnant limits the picker to today up to one year ahead;
     * otherwise it allows sixteen years back up to today. Both branches end with calendar reset to
     * now, so the picker starts on today, which lies inside either range.
     */
    private void initDate(boolean isFregnant) {
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());

        dateDialog = new Dialog(this, R.style.dialog_loaing);
        View view = LayoutInflater.from(this).inflate(R.layout.date_select, null);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        TextView title = (TextView) view.findViewById(R.id.title);

        if (isFregnant) {                               // 怀孕
            title.setText("预产期");
            datePicker.setMinDate(calendar.getTimeInMillis());
            // Moves the same month, day and time forward by one year, giving the upper bound.
            calendar.set(calendar.get(Calendar.YEAR) + 1,
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
            datePicker.setMaxDate(calendar.getTimeInMillis());   //最大日期为系统日期后的一年
            // Restores now because calendar is used later as the picker's start date and as the
            // reference time in the OK handler.
            calendar.setTime(new Date());
        } else {
            title.setText("出生日期");
            calendar.set(calendar.get(Calendar.YEAR) - 16,
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
            datePicker.setMinDate(calendar.getTimeInMillis());  //最小日期为系统日期前的十六年
            calendar.setTime(new Date());
            datePicker.setMaxDate(calendar.getTimeInMillis());   //最大日期为系统日期

        }

        // The picker opens on today.
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    }
                });
        view.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only year, month and day are replaced, so the time of day stays at the moment OK
                // is pressed.
                Calendar selected = Calendar.getInstance(Locale.CHINA);
                selected.set(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth());

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                birth = format.format(new Date(selected.getTimeInMillis()));

                // Whole seconds from the chosen date to the time the dialog was built, divided by
                // 31536000 (365 days) and truncated. A date 1000 days back gives 86400000 /
                // 31536000 = 2.74, so age 2.
                long age = (calendar.getTimeInMillis() / 1000 - selected.getTimeInMillis() / 1000) / 31536000;
                Log.e("VECN", "birth: " + format.format(new Date(selected.getTimeInMillis())) + " age: " + age);
                // Pregnant is checked first because its future date gives a negative age. Codes: 2
                // pregnant, 1 under 3, 3 for ages 3 to 5, 4 boy aged 6 or more, 5 for any other
                // sex aged 6 or more. A date four years back, for example, yields 3.
                if ("pregnant".equals(sex)) {                              // 孕妇
                    filter = 2;
                } else if (age < 3) {                                     //婴儿
                    filter = 1;
                } else if (age < 6) {                                      //幼儿
                    filter = 3;
                } else if (age >= 6) {
                    if ("boy".equals(sex)) {
                        filter = 4;
                    } else {
                        filter = 5;
                    }
                }

                // userAge already holds the sex code set in onClick; birth is added here before
                // caching.
                userAge.setBirth(birth);
                CacheService.setUserAge(PersonSelectActivity.this, userAge);
                CacheService.setUserFilter(PersonSelectActivity.this, filter);
                EventBus.getDefault().post(new MyAttrEvent(true, filter));

                dateDialog.dismiss();

                Nav.from(PersonSelectActivity.this).toUri("http://h5.shop.example/index.html");
                finish();
            }
        });

        dateDialog.setContentView(view);
    }

    /**
     * Each selection sets sex and the sex code before initDate, because the OK handler reads them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_out:
                Nav.from(this).toUri("http://h5.shop.example/index.html");
                finish();
                break;
            case R.id.person_pregnant:
                sex = "pregnant";
                userAge.setSex("3");
                initDate(true);

                dateDialog.show();
                break;
            case R.id.person_girl:
                sex = "girl";
                userAge.setSex("2");
                initDate(false);

                dateDialog.show();
                break;
            case R.id.person_boy:
                sex = "boy";
                userAge.setSex("1");
                initDate(false);

                dateDialog.show();
                break;
        }
    }
}
