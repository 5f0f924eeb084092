/*
 * Purchase-success screen that closes when either the back button or the background image is
 * tapped. The activity listens to both views and identifies the clicked one by reference.
 */
package com.quabelor.vecn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;

/**
 * 抢购成功
 */
public class FlashSucessActivity extends BaseActivity{
	private ImageButton backButton;
	private ImageView bg;
	
	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_flash_sucess);
		super.onCreate(bundle);
		backButton = (ImageButton) findViewById(R.id.back);
		bg = (ImageView) findViewById(R.id.bg);
		backButton.setOnClickListener(this);
		bg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton || v == bg) {
			finish();
		}
	}

}
