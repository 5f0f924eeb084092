/*
 * Hosts a tabbed screen with a right-hand sliding menu and swaps content fragments into
 * R.id.content by tag. onCreate sets up analytics, push, the sliding menu and its menu fragment,
 * then runs init, getDate, selectTab, initClickListener, addContext and initReceiver in that
 * order. The "tab" and "tag" intent extras choose the highlighted tab button and the first
 * fragment, which addContext swaps in after a short delay. The bottom tab buttons start other tab
 * activities carrying the same two extras. Two broadcast receivers, one refreshing the cart badge
 * and one toasting push messages, are registered in onCreate and unregistered in onDestroy.
 */
package com.quabelor.vecn.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.quabelor.receiver.MyReceiver;
import com.quabelor.util.AndroidUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.application.BaseApplication;
import com.quabelor.vecn.custom.BadgeView;
import com.quabelor.vecn.fragment.BabyFragment;
import com.quabelor.vecn.fragment.BeautyMallFragment;
import com.quabelor.vecn.fragment.FavoriteFragment;
import com.quabelor.vecn.fragment.GoodsListFragment;
import com.quabelor.vecn.fragment.GroupBuyFramgment;
import com.quabelor.vecn.fragment.MakeUpFragment;
import com.quabelor.vecn.fragment.MineFragment;
import com.quabelor.vecn.fragment.MyOrderFragment;
import com.quabelor.vecn.fragment.RebateProductFragment;
import com.quabelor.vecn.fragment.RepayFragment;
import com.quabelor.vecn.fragment.RepayMineFragment;
import com.quabelor.vecn.fragment.SaleMallFragment;
import com.quabelor.vecn.fragment.ShoppingCartFragment;
import com.quabelor.vecn.fragment.SupRebateFragment;
import com.quabelor.vecn.fragment.menu.RightMenuFragment;
import com.quabelor.vecn.jpush.JPushUtil;
import com.quabelor.vecn.model.CartProduct;
import com.quabelor.vecn.service.CacheService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Silences lint's check that each beginTransaction is followed by a commit.
 */
@SuppressLint("CommitTransaction")
public class BaseSlideTabActivity extends SlidingFragmentActivity implements OnClickListener {

	/**
	 * Both activity and context point at this instance, so the anonymous listeners below can pass
	 * it without writing BaseSlideTabActivity.this.
	 */
	private Activity activity = this;
	private Context context = this;

	/**
	 * 应该显示哪个Fragment
	 */
	private String TAG = GroupBuyFramgment.TAG;

	private SlidingMenu sm;
	/**
	 * On a fresh start mFrag is a new RightMenuFragment; on recreation both menu fields are read
	 * back from whatever fragment occupies R.id.menu_frame.
	 */
	protected Fragment mFrag;
	protected Fragment mRightFrag;

	private FragmentManager fm;
	/**
	 * Content fragment last placed in R.id.content; the next swap removes it first.
	 */
	private Fragment fragment;
	private FragmentTransaction tr;
	/**
	 * Tab number 1 to 5 from the "tab" extra, default 1; it picks the highlighted button, hides
	 * the header for tab 5 and stops a tab button from relaunching its own tab.
	 */
	private int selectTab = 1;
	/**
	 * Fragment tag from the "tag" extra, falling back to TAG, which starts as
	 * GroupBuyFramgment.TAG.
	 */
	private String selectTag;
	private View baseHeader;
	/**
	 * All intent extras, given as arguments to the first fragment; null when the intent has no
	 * extras.
	 */
	private Bundle exIntent;

	/**
	 * Main-thread handler for the delayed fragment swap; onDestroy empties its queue.
	 */
	private Handler handler = new Handler();

	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private TextView bt1;
	private TextView bt2;
	private TextView bt3;
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;
	private MyReceiver myReceiver = new MyReceiver();
	/**
	 * Created in init over R.id.boundBadge and kept up to date by refreshBadge with the total cart
	 * quantity.
	 */
	public BadgeView badgeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.pullActivity(this);
		setContentView(R.layout.activity_baseslide);

		MobclickAgent.updateOnlineConfig(this);
		CacheService.getLoginUser(this);

		JPushInterface.init(this);
		// The push alias is set only when a user is present after getLoginUser has run.
		if (BaseApplication.getUser_2() != null) {
			JPushUtil.setAlias(this, BaseApplication.getUser_2().getUserId());
		}
		// mMessageReceiver is registered here unconditionally, which is why onDestroy can
		// unregister it without a null check.
		registerMessageReceiver(); // used for receive msg

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);// 左侧阴影
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);// 右侧阴影

		// behindOffset 主要用于 leftmenu
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		// 设置右侧边栏xml视图
		sm.setSecondaryMenu(R.layout.menu_frame);

		// 设置边缘渐变效果
		sm.setFadeDegree(0.5f);
		// 设置触摸模式
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// 设置左侧边栏xml视图
		setBehindContentView(R.layout.menu_frame);
		// Only a fresh start creates menu fragments; on recreation the FragmentManager restores
		// them, and adding new ones would stack duplicates.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new RightMenuFragment();// 左侧fragment
			t.replace(R.id.menu_frame, mFrag);

			// This second replace in the same transaction targets the same container, so
			// rightMenuFragment is what ends up in R.id.menu_frame.
			RightMenuFragment rightMenuFragment = new RightMenuFragment();
			t.replace(R.id.menu_frame, rightMenuFragment);// 右侧fragment
			t.commit();
		} else {
			mFrag = this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
			mRightFrag = this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// init must run first: getDate reads baseHeader and selectTab and initClickListener use
		// the button fields it looks up.
		init();
		getDate();
		selectTab();
		initClickListener();
		addContext();
		initReceiver();
	}
	
	/**
	 * Sizes R.id.top to the full screen width with height width*246/640 plus 54dp; for a
	 * 1080px-wide screen that is 415px (integer division of 265680 by 640) plus 54dp in pixels. It
	 * then shows the show_help overlay, which hides itself when tapped.
	 */
	public void initTip() {
		View top=findViewById(R.id.top);
		
		int width=AndroidUtil.getDisplayMetrics(activity).widthPixels;
		int height=  width*246/640;
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,height+AndroidUtil.dpToPx(54, activity));
		top.setLayoutParams(params);
		
		findViewById(R.id.show_help).setVisibility(View.VISIBLE);
		findViewById(R.id.show_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.show_help).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 注册广播
	 */
	public void initReceiver() {
		myReceiver.setOnReceive(new MyReceiver.Receive() {
			@Override
			public void callBack(Context context, Intent intent) {
				// Recounts the cart badge whenever this broadcast arrives.
				refreshBadge();
			}
		});
		// 过滤器
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.quabelor.service.receiver");
		// Registered on this activity, so it is active only while the activity lives; onDestroy
		// unregisters it.
		registerReceiver(myReceiver, mIntentFilter);
	}

	/**
	 * 销毁时清除广播
	 */
	@Override
	protected void onDestroy() {
		// Drops pending runnables, including the delayed swap from addContext, so they cannot
		// touch the fragment manager of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		// 清除广播
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Example: an intent with tab=5 and tag=MineFragment.TAG hides the header and later shows
	 * MineFragment; an intent with no extras gives tab 1 and the GroupBuyFramgment tag.
	 */
	public void getDate() {
		selectTab = getIntent().getIntExtra("tab", 1);
		selectTag = (getIntent().getStringExtra("tag") == null) ? TAG
				: getIntent().getStringExtra("tag");// 如果显示别的fragment,跳转到这里
		exIntent = getIntent().getExtras();
		if (selectTab == 5) {
			baseHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		btn1 = (ImageButton) this.findViewById(R.id.btn1);
		btn2 = (ImageButton) this.findViewById(R.id.btn2);
		btn3 = (ImageButton) this.findViewById(R.id.btn3);
		btn4 = (ImageButton) this.findViewById(R.id.btn4);
		btn5 = (ImageButton) this.findViewById(R.id.btn5);
		baseHeader = findViewById(R.id.base_header);
		badgeView = new BadgeView(activity, findViewById(R.id.boundBadge));
		badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.red));
		badgeView.setBadgePosition(2);
	}

	public void addContext() {

		// The swap runs 100 ms after onCreate, and the whole extras bundle, "tab" and "tag"
		// included, becomes the fragment's arguments.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				changeFragmentAnOnResume(selectTag, exIntent);
			}
		}, 100);
	}

	/**
	 * 高亮当前选中的tab
	 */
	public void selectTab() {
		// Only the selected button gets its highlighted image; any value outside 1 to 5 highlights
		// none.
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
	 * 初始化tab点击事件
	 */
	public void initClickListener() {

		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A relaunch needs both a different tab number and a different shown fragment; TAG
				// holds the tag last passed to changeFragmentAnOnResume. Tab 1 restarts this class
				// without FLAG_ACTIVITY_NEW_TASK, while the other tabs start their own activity
				// classes with it.
				if (selectTab != 1 && !TAG.equals(GroupBuyFramgment.TAG)) {
					Intent i = new Intent(context, BaseSlideTabActivity.class);
					i.putExtra("tab", 1);
					i.putExtra("tag", GroupBuyFramgment.TAG);
					startActivity(i);
					// overridePendingTransition takes effect only when called right after
					// startActivity, giving the fade between tabs.
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});

		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (selectTab != 2 && !TAG.equals(SaleMallFragment.TAG)) {
					Intent i = new Intent(context, BaseSecondTabActivity.class);
					i.putExtra("tab", 2);
					i.putExtra("tag", SaleMallFragment.TAG);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});

		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (selectTab != 3 && !TAG.equals(BeautyMallFragment.TAG)) {
					Intent i = new Intent(context, BaseThirdTabActivity.class);
					i.putExtra("tab", 3);
					i.putExtra("tag", BeautyMallFragment.TAG);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});

		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (selectTab != 4 && !TAG.equals(ShoppingCartFragment.TAG)) {
					Intent i = new Intent(context, BaseForthTabActivity.class);
					i.putExtra("tab", 4);
					i.putExtra("tag", ShoppingCartFragment.TAG);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});

		btn5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (selectTab != 5 && !TAG.equals(MineFragment.TAG)) {
					Intent i = new Intent(context, BaseFifthTabActivity.class);
					i.putExtra("tab", 5);
					i.putExtra("tag", MineFragment.TAG);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					BaseApplication.clearBackActivity(activity);
				}
			}
		});
	}

	/**
	 * Removes the fragment shown before, then looks the target up by tag. If it is already added,
	 * it is removed and a fresh instance is built, because arguments cannot be set on an active
	 * fragment. The result replaces the content and is recorded in fragment and TAG.
	 */
	public Fragment changeFragmentAnOnResume(String TAG, Bundle bundle) {
		fm = this.getSupportFragmentManager();
		tr = fm.beginTransaction();

		if (this.fragment != null) {
			tr.remove(this.fragment);
		}
		Fragment changeFragment = findFragment(TAG);
		// 如果存在使用上一次,否则用新的并保存数据
		if (!changeFragment.isAdded()) {
		} else { // 否则就删除
			tr.remove(changeFragment);
			changeFragment = findFragment(TAG, true);
		}
		// 保存传过来的数据
		if (bundle != null) {
			changeFragment.setArguments(bundle);
		}
		// 将changeFragment 加入到队列
		tr.replace(R.id.content, changeFragment, TAG);
		// 记录正在显示的Fragment
		this.fragment = changeFragment;
		// 记录要显示的Fragment
		this.TAG = TAG;

		// Allows state loss because this can run from the delayed handler or a click after state
		// is saved, where a plain commit throws; the change may then be lost if the activity is
		// restored.
		tr.commitAllowingStateLoss();
		return changeFragment;
	}

	public Fragment findFragment(String TAG) {
		return findFragment(TAG, false);
	}

	/**
	 * With isAlwaysNew any existing fragment is ignored and a new one is built; a tag matching
	 * none of the listed fragments, with nothing found, returns null.
	 */
	public Fragment findFragment(String TAG, boolean isAlwaysNew) {
		FragmentManager fm = this.getSupportFragmentManager();
		Fragment foundFragMent = fm.findFragmentByTag(TAG);
		if (isAlwaysNew) {
			foundFragMent = null;
		}
		// 如果没有
		if (foundFragMent == null) {
			if (TAG.equals(MineFragment.TAG)) {
				foundFragMent = new MineFragment();
			} else if (TAG.equals(SaleMallFragment.TAG)) {
				foundFragMent = new SaleMallFragment();
			} else if (TAG.equals(ShoppingCartFragment.TAG)) {
				foundFragMent = new ShoppingCartFragment();
			} else if (TAG.equals(GroupBuyFramgment.TAG)) {
				foundFragMent = new GroupBuyFramgment();
			} else if (TAG.equals(GoodsListFragment.TAG)) {
				foundFragMent = new GoodsListFragment();
			} else if (TAG.equals(RepayFragment.TAG)) {
				foundFragMent = new RepayFragment();
			} else if (TAG.equals(RepayMineFragment.TAG)) {
				foundFragMent = new RepayMineFragment();
			} else if (TAG.equals(SupRebateFragment.TAG)) {
				foundFragMent = new SupRebateFragment();
			} else if (TAG.equals(RebateProductFragment.TAG)) {
				foundFragMent = new RebateProductFragment();
			} else if (TAG.equals(MyOrderFragment.TAG)) {
				foundFragMent = new MyOrderFragment();
			} else if (TAG.equals(BeautyMallFragment.TAG)) {
				foundFragMent = new BeautyMallFragment();
			} else if (TAG.equals(FavoriteFragment.TAG)) {
				foundFragMent = new FavoriteFragment();
			} else if (TAG.equals(MakeUpFragment.TAG)) {
				foundFragMent = new MakeUpFragment();
			} else if (TAG.equals(BabyFragment.TAG)) {
				foundFragMent = new BabyFragment();
			}
		}

		return foundFragMent;
	}

	/**
	 * for JPUSH SDK
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);

		CacheService.getLoginUser(this);
		// Static flag shared by every instance: true between onResume and onPause.
		isForeground = true;
		refreshBadge();
	}

	/**
	 * Sums getNum over BaseApplication.products: quantities 2 and 3 show "5". An empty list, or a
	 * total of 0, leaves the badge hidden.
	 */
	private void refreshBadge() {
		int num=0;
		if (BaseApplication.products.size() > 0) {
			for (CartProduct p : BaseApplication.products) {
				num+=p.getNum();
			}
			badgeView.setText(String.valueOf(num));
			badgeView.show();
			if(num==0){
				badgeView.hide();
			}
		}else{
			badgeView.hide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		CacheService.getLoginUser(this);
		isForeground = false;
	}
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;//退出时间，首次点击返回键后的时间

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// When is_qzsj equals 1, back presses return false without calling super or showing
			// the toast.
			if (BaseApplication.is_qzsj != 1) {
				// Two presses within 2000 ms finish the activity. A press at t shows the toast and
				// records t; a press at t+1500 finishes; one at t+2500 shows the toast again and
				// records the new time.
				if (System.currentTimeMillis() - exitTime > 2000) { //比较上一次按返回键操作的时间
					Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show(); //提示
					exitTime = System.currentTimeMillis(); //记录本次点击事件
				}else{
					this.finish();
				}

				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// / for JPUSH
	private MessageReceiver mMessageReceiver;// 如果不再使用该广播，要进行销毁的操作
	/**
	 * Only broadcasts carrying this exact action string reach MessageReceiver.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY is 1000; priority only decides order for ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // 设置优先级最高1000
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

				// Builds "message : <text>" plus an "extras : <json>" line when extras are not
				// empty, then toasts the result.
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String messge = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);
					StringBuilder showMsg = new StringBuilder();
					showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
					if (!JPushUtil.isEmpty(extras)) {
						showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
					}
					UIUtil.toast(context, showMsg.toString());
				}
				
		}
	}

	// jpush 结束
	public static boolean isForeground = false;

	@Override
	public void onClick(View v) {
		// Views are matched by identity; each of the three labels highlights itself and its
		// underline, dims the other two and shows its own fragment without arguments.
		if (v == bt1) {
			isFocus(bt1, line1, true);
			isFocus(bt2, line2, false);
			isFocus(bt3, line3, false);
			changeFragmentAnOnResume(GroupBuyFramgment.TAG, null);
			
		} else if (v == bt2) {
			isFocus(bt1, line1, false);
			isFocus(bt2, line2, true);
			isFocus(bt3, line3, false);
			changeFragmentAnOnResume(BabyFragment.TAG, null);
			
		} else if (v == bt3) {
			isFocus(bt1, line1, false);
			isFocus(bt2, line2, false);
			isFocus(bt3, line3, true);
			changeFragmentAnOnResume(MakeUpFragment.TAG, null);
			
		}
		
	}

	/**
	 * True sets the focus colour and shows the underline; false sets the unfocused colour and
	 * removes the underline from layout with GONE.
	 */
	private void isFocus(TextView btn, ImageView line, boolean arg) {
		if (arg) {
			btn.setTextColor(getResources().getColor(R.color.maintab_focus));
			line.setVisibility(View.VISIBLE);
		} else {
			btn.setTextColor(getResources().getColor(R.color.maintab_unfocus));
			line.setVisibility(View.GONE);
		}
	}
}
