/*
 * Offers five attribute choices, and each click posts a MyAttrEvent with a fixed filter number:
 * pregnant 2, girl 5, boy 4, baby 1, small 3. It then opens the index page and finishes. The title
 * bar's right button takes the same route but posts filter 0.
 */
package com.quabelor.vecn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.custom.TitleBar.OnRightClickListener;
import com.quabelor.vecn.event.MyAttrEvent;
import com.quabelor.vecn.nav.Nav;

import de.greenrobot.event.EventBus;

public class MyAttrActivity extends BaseFragmentActivity {

	private LinearLayout baby;
	private LinearLayout small;
	private LinearLayout boy;
	private LinearLayout girl;
	private LinearLayout pregnant;
	
	private TitleBar titleBar;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.my_attr);
		initView();
	}

	private void initView() {
		baby = (LinearLayout)findViewById(R.id.baby_layout);
		small = (LinearLayout)findViewById(R.id.small_layout);
		boy = (LinearLayout)findViewById(R.id.boy_layout);
		girl = (LinearLayout)findViewById(R.id.girl_layout);
		pregnant = (LinearLayout)findViewById(R.id.pregnant_layout);
		titleBar = (TitleBar)findViewById(R.id.titlebar);
		baby.setOnClickListener(this);
		small.setOnClickListener(this);
		boy.setOnClickListener(this);
		girl.setOnClickListener(this);
		pregnant.setOnClickListener(this);
		
		titleBar.setOnRightClickListener(new OnRightClickListener() {
			
			@Override
			public void onRightClick() {
				// Filter 0 goes out when the right title button is used instead of one of the
				// choices.
				EventBus.getDefault().post(new MyAttrEvent(true, 0));
				Nav.from(MyAttrActivity.this).toUri("http://h5.shop.example/index.html");
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.pregnant_layout:
			EventBus.getDefault().post(new MyAttrEvent(true, 2));
			break;
		case R.id.girl_layout:
			EventBus.getDefault().post(new MyAttrEvent(true, 5));
			break;
		case R.id.boy_layout:
			EventBus.getDefault().post(new MyAttrEvent(true, 4));
			break;
		case R.id.baby_layout:
			EventBus.getDefault().post(new MyAttrEvent(true, 1));
			break;
		case R.id.small_layout:
			EventBus.getDefault().post(new MyAttrEvent(true, 3));
			break;
		default:
			break;
		}
		// Navigation and finish run after the switch for every click, including views that match
		// no case.
		Nav.from(this).toUri("http://h5.shop.example/index.html");
		finish();
	}

}
