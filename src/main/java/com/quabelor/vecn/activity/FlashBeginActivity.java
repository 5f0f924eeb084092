/*
 * Countdown intro played before the flash sale. A background image inside a horizontal scroll view
 * is centred and set rotating. A chain of animations then runs "ready" in three steps followed by
 * "go" in three steps, each step started from the previous one's onAnimationEnd. When the last go
 * step ends, the screen opens QuickBuyActivity and finishes itself, so going back skips the intro.
 * The back button ends the screen early.
 */
package com.quabelor.vecn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.base.BaseActivity;

/**
 * 快速购买
 */
public class FlashBeginActivity extends BaseActivity{
	private ImageButton backButton;
	private HorizontalScrollView hScrollView;
	private ImageView bgView;
	private ImageView readyView;
	private ImageView goView;
	/**
	 * Screen width in pixels from the default display, used to compute the centring scroll offset.
	 */
	private int width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_flash_begin);
		super.onCreate(savedInstanceState);
		initView();
		setAnimation();
		
	}

	private void initView(){
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		width = display.getWidth();
		
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		hScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		hScrollView.setSmoothScrollingEnabled(false);
		// 屏蔽用户滑动
		hScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the scroll position changes only through
				// the scrollTo call below.
				return true;
			}
		});
		readyView = (ImageView) findViewById(R.id.ready);
		goView = (ImageView) findViewById(R.id.go);
		bgView = (ImageView) findViewById(R.id.bg);
		Log.e("res", ""+(AndroidUtil.dpToPx(600, context) - width) / 2);
		// A linear interpolator keeps the background rotation at a constant speed.
		final Animation bgAnimatin = AnimationUtils.loadAnimation(context,R.anim.bg_roate);
		LinearInterpolator lir = new LinearInterpolator();
		bgAnimatin.setInterpolator(lir);
		// The scroll runs 100 ms later instead of at once. The offset centres a 600 dp span on the
		// screen: if 600 dp is 1200 px on a 720 px wide screen, the view scrolls (1200 - 720) / 2
		// = 240 px.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				
				hScrollView.scrollTo(
						(AndroidUtil.dpToPx(600, context) - width) / 2, 0);
				bgView.startAnimation(bgAnimatin);
			}
		}, 100);
		
		setAnimation();
	}
	
	/**
	 * Loads six animations and links them through listeners so that each end starts the next:
	 * ready 1, 2, 3, then go 1, 2, 3. The end of go 3 navigates away.
	 */
	private void setAnimation() {
		final Animation redayStep1 = AnimationUtils.loadAnimation(context,
				R.anim.ready_step1);

		final Animation redayStep2 = AnimationUtils.loadAnimation(context,
				R.anim.ready_step2);
		final Animation redayStep3 = AnimationUtils.loadAnimation(context,
				R.anim.ready_step3);
		final Animation goStep1 = AnimationUtils.loadAnimation(context,
				R.anim.go_step1);
		final Animation goStep2 = AnimationUtils.loadAnimation(context,
				R.anim.go_step2);
		final Animation goStep3 = AnimationUtils.loadAnimation(context,
				R.anim.go_step3);
		// Fill-after keeps each view in the final state of its third step, so ready stays as left
		// while go plays, and go holds until the screen closes.
		redayStep3.setFillAfter(true);
		goStep3.setFillAfter(true);
		// CycleInterpolator(2) runs each second step through two full sine cycles within its
		// duration, so the view swings back and forth twice.
		redayStep2.setInterpolator(new CycleInterpolator(2)); 
		goStep2.setInterpolator(new CycleInterpolator(2)); 
		redayStep1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The ready image is made visible only as its first step starts.
				readyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				readyView.startAnimation(redayStep2);
				
			}
		});
		redayStep2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				readyView.startAnimation(redayStep3);

			}
		});
		redayStep3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goView.startAnimation(goStep1);
			}
		});
		
		goStep1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The go image is made visible only when the ready chain has finished and go step
				// 1 begins.
				goView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				goView.startAnimation(goStep2);
				
			}
		});
		goStep2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				goView.startAnimation(goStep3);
				
			}
		});

		goStep3.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				Intent intent = new Intent(context,QuickBuyActivity.class);
				startActivity(intent);
				// Finishing right after startActivity removes the intro from the back stack.
				finish();
			}
		});
		// Starting ready step 1 sets off the whole chain.
		readyView.startAnimation(redayStep1);
	}
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

}
