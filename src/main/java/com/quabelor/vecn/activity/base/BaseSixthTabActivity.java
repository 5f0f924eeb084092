/*
 * Hosts the same five-tab bar as the second-tab screen. It can also be opened by an ACTION_VIEW
 * Intent, in which case it shows GoodsListFragment.TAG under tab 1 and ignores the tab and tag
 * extras. For other Intents it reads "tab" and "tag", then posts the fragment swap 100 ms after
 * onCreate. TAG records the fragment on screen and guards the tab buttons. The cart badge is
 * recounted from BaseApplication.products on resume and on each receiver broadcast. None of the
 * tab buttons here add FLAG_ACTIVITY_NEW_TASK, and button 5 restarts this class.
 */
package com.quabelor.vecn.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.quabelor.event.bus.EventBusManager;
import com.quabelor.receiver.MyReceiver;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.BadgeView;
import com.quabelor.vecn.event.CartAddEvent;
import com.quabelor.vecn.fragment.BeautyMallFragment;
import com.quabelor.vecn.fragment.GoodsListFragment;
import com.quabelor.vecn.fragment.GroupBuyFramgment;
import com.quabelor.vecn.fragment.MineFragment;
import com.quabelor.vecn.fragment.SaleMallFragment;
import com.quabelor.vecn.fragment.ShoppingCartFragment;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.service.CacheService;
import com.umeng.analytics.MobclickAgent;

public class BaseSixthTabActivity extends BaseFragmentActivity{

	
	private ImageButton btn1,btn2,btn3,btn4,btn5;
	private View baseHeader;

	private FragmentManager fm;
	private FragmentTransaction tr;
	private BaseFragmentActivity activity = this;
	/**
	 * Starts as GroupBuyFramgment.TAG and is rewritten by every swap; a missing "tag" extra falls
	 * back to this initial value.
	 */
	private String TAG = GroupBuyFramgment.TAG;
	
	/**
	 * Stays 1 on the ACTION_VIEW path, so btn1 is both highlighted and ignored there.
	 */
	private int selectTab = 1;
	private Fragment fragment;
	private Handler handler = new Handler();
	private String selectTag;
	public BadgeView badgeView;
	/**
	 * Becomes the fragment's arguments. For a view Intent it is whatever extras that Intent
	 * carries, and it is null when there are none.
	 */
	private Bundle exIntent;

	private MyReceiver myReceiver = new MyReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.pullActivity(this);
		setContentView(R.layout.activity_comm_tab);
		CacheService.getLoginUser(this);
		
		// init comes first because getDate may hide baseHeader. getDate must run before selectTab
		// and addContext read the tab and tag.
		init();
		getDate();
		initClickListener();
		selectTab();
		addContext();
		
		initReceiver();
	}

	/**
	 * 获取传值
	 */
	public void getDate(){
		Intent i_getvalue = getIntent();
		String action = i_getvalue.getAction();
    	
    	// A view Intent always gets tab 1 and the goods-list tag and keeps the header visible. For
    	// example, a view Intent that also carries "tab" = 5 still shows tab 1.
    	if (Intent.ACTION_VIEW.equals(action)) {  
            selectTab = 1;
    		selectTag = GoodsListFragment.TAG;
    		exIntent = getIntent().getExtras();
        }else{
        	selectTab = getIntent().getIntExtra("tab", 1);
    		selectTag = getIntent().getStringExtra("tag")==null?TAG:getIntent().getStringExtra("tag");
    		exIntent = getIntent().getExtras();
    		
    		// Only the non-view path can hide the header, and only for tab 5.
    		if(selectTab == 5)
    			baseHeader.setVisibility(View.GONE);
        }
	}
	
	/**
	 * 初始化控件
	 */
	public void init(){
		btn1 = (ImageButton) findViewById(R.id.btn1);
		btn2 = (ImageButton) findViewById(R.id.btn2);
		btn3 = (ImageButton) findViewById(R.id.btn3);
		btn4 = (ImageButton) findViewById(R.id.btn4);
		btn5 = (ImageButton) findViewById(R.id.btn5);
		baseHeader = findViewById(R.id.base_header);
		
		//产品数量标签初始化
		badgeView = new BadgeView(activity, findViewById(R.id.boundBadge));
		badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.red));
		badgeView.setBadgePosition(2);
	}

	/**
	 * 页面显示
	 */
	public void addContext(){
		// The swap runs 100 ms later on the Handler; onDestroy clears it if the activity ends
		// first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				changeFragmentAnOnResume(selectTag,exIntent);
			}
		}, 100);
	}

	/**
	 * 选择Tab
	 */
	public void selectTab(){
		// Buttons 3, 4 and 5 take the tab_05_1, tab_03_1 and tab_04_1 drawables; other tab values
		// highlight nothing.
		switch (selectTab) {
		case 1:
			btn1.setImageResource(R.drawable.tab_01_1);
			break;
		case 2:
			btn2.setImageResource(R.drawable.tab_02_1);
			break;
		case 3:
			btn3.setImageResource(R.drawable.tab_05_1);
			break;
		case 4:
			btn4.setImageResource(R.drawable.tab_03_1);
			break;
		case 5:
			btn5.setImageResource(R.drawable.tab_04_1);
			break;
		}
	}
	
	/**
	 * tab切换
	 */
	public void initClickListener(){
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each guard skips the launch when its tab is already selected or its fragment is
				// already shown; otherwise it starts the tab's activity, fades across, and passes
				// this activity to BaseApplication.clearBackActivity.
				if(selectTab != 1 && !TAG.equals(GroupBuyFramgment.TAG)){
					Intent intent = new Intent(context,BaseSlideTabActivity.class);
					intent.putExtra("tab", 1); 
					intent.putExtra("tag", GroupBuyFramgment.TAG);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(selectTab != 2 && !TAG.equals(SaleMallFragment.TAG)){
					Intent intent = new Intent(context,BaseSecondTabActivity.class);
					intent.putExtra("tab", 2);
					intent.putExtra("tag", SaleMallFragment.TAG);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(selectTab != 3 && !TAG.equals(BeautyMallFragment.TAG)){
					Intent intent = new Intent(context,BaseThirdTabActivity.class);
					intent.putExtra("tab", 3);
					intent.putExtra("tag", BeautyMallFragment.TAG);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			
			}
		});
		
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(selectTab != 4 && !TAG.equals(ShoppingCartFragment.TAG)){
					Intent intent = new Intent(context,BaseForthTabActivity.class);
					intent.putExtra("tab", 4);
					intent.putExtra("tag", ShoppingCartFragment.TAG);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(selectTab != 5 && !TAG.equals(MineFragment.TAG)){
					// Button 5 launches a fresh instance of this same class with tab 5, and that
					// instance hides its header.
					Intent intent = new Intent(context,BaseSixthTabActivity.class);
					intent.putExtra("tab", 5); 
					intent.putExtra("tag", MineFragment.TAG);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});
	}
	
	//切换Fragment
	public Fragment changeFragmentAnOnResume( String tag,Bundle args ){
		// The manager and transaction are fetched anew on each call; the fields only hold the
		// latest ones.
		fm = getSupportFragmentManager();
		tr = fm.beginTransaction();
		
		if( fragment != null )
			tr.remove(fragment);
		
		Fragment changeFragment = findFragment(tag);
		
		// An instance that is already attached is queued for removal, and the lookup is repeated
		// with true; the transaction places that second result.
		if( changeFragment.isAdded() ){
			tr.remove(changeFragment);
			changeFragment = findFragment(tag, true);
		}
		
		if( args != null )
			changeFragment.setArguments(args);
		
		// fragment and TAG are set before the commit, so they already name the new fragment even
		// if the commit is later dropped.
		tr.replace(R.id.content, changeFragment, tag);
		
		fragment = changeFragment;
		TAG = tag;
		
		// Allowed to commit after state has been saved, which the delayed call can hit; the change
		// may then be lost on restore.
		tr.commitAllowingStateLoss();
		
		return changeFragment;
	}
	
	public Fragment findFragment( String tag ){

		return findFragment(tag,false);
	}

	

	@Override
	public void onClick(View view) {

	}

	public void initReceiver(){
		myReceiver.setOnReceive(new MyReceiver.Receive() {
			@Override
			public void callBack(Context context, Intent intent) {
				// A broadcast recounts the badge.
				CacheService.getLoginUser(BaseSixthTabActivity.this);
				refreshBadge();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quabelor.service.receiver");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(myReceiver, filter);
	}

	/**
	 * 跳转到二级界面
	 */
	public void startTabActivity(Activity activity,int tab,String tag){
		// Opens another instance of this class; the activity argument is only the Intent's
		// context, and no flags are added.
		Intent intent = new Intent(activity,BaseSixthTabActivity.class);
		intent.putExtra("tab", tab);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        boolean stop = true;  
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){  
        	// The flag is reset once CartAddEvent(true) is posted, so the event fires once per
        	// time it is set.
        	if( BaseApplication.IsCart ){
        		EventBusManager.getEventBust().post(new CartAddEvent(true));
        		BaseApplication.IsCart = false;
        	}
        	
            
            // The back key-down finishes the activity and returns true; every other key goes to
            // the superclass.
            finish();  
        }else {  
            stop = super.onKeyDown(keyCode, event);  
        }  
        return stop;     
    }  

	@Override
	protected void onDestroy() {
		// The null token clears all pending work on this Handler, including the fragment swap.
		handler.removeCallbacksAndMessages(null);
		if( myReceiver != null ){
			unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		CacheService.getLoginUser(this);
		refreshBadge();
	}

	/**
	 * Total of getNum across cart products, for example 1 and 4 give "5". A non-empty cart
	 * totalling 0 shows "0" and hides it at once, and an empty cart only hides the badge.
	 */
	private void refreshBadge() {
		int num = 0;
		if( BaseApplication.products.size() > 0){
			for (CartProduct product : BaseApplication.products){
				num += product.getNum();
			}

			badgeView.setText(String.valueOf(num));
			badgeView.show();
			if (num == 0)
				badgeView.hide();

		}
		else{
			badgeView.hide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Reloads the login cache after the paired analytics pause call.
		CacheService.getLoginUser(this);
	}

}
