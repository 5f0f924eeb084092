/*
 * Shows the outcome of paying for an order, or first starts the payment. initView reads the intent
 * extras. initData finishes when there is no order, starts goPay when "toPay" is set, and
 * otherwise renders the result. goPay hides the root and hands off by pay type. The first onResume
 * is skipped; each later one, like the payment callback, calls show to render the status and
 * reveal the root. onNewIntent repeats the extra reading and the dispatch for a reused instance.
 */
package com.quabelor.vecn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.model.Aliapp;
import com.quabelor.vecn.model.Order;
import com.quabelor.vecn.model.WeixinPay;
import com.quabelor.vecn.nav.Nav;
import com.quabelor.vecn.service.PayService;
import com.quabelor.vecn.service.PayService.PayResult;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class PayStatusActivity extends BaseFragmentActivity {

	private boolean status;
	private TextView redButton;
	private TextView whiteButton;
	private TextView resultView;
	private TitleBar titlebar;
	
	private Order order;
	private boolean isTwice;
	private LinearLayout root;
	private boolean isCashPay;
	private int position;
	
	/**
	 * The first onResume directly follows onCreate, which has already rendered the result or
	 * launched payment, so only later resumes show the result.
	 */
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_status);
		initView();
		initListener();
		initData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// initListener is not repeated, because the same views keep their click listeners.
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirstIn)
			isFirstIn = false;
		else
			show();
	}
	
	private void show(){
		updateView();
		root.setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		status = getIntent().getBooleanExtra("status", false);
		order = (Order)getIntent().getSerializableExtra("order");
		isTwice = getIntent().getBooleanExtra("isTwice", false);
		isCashPay = getIntent().getBooleanExtra("isCashPay", false);
		position = getIntent().getIntExtra("position", 0);
		root = (LinearLayout)findViewById(R.id.root);
		titlebar = (TitleBar)findViewById(R.id.titlebar);
		resultView = (TextView)findViewById(R.id.result);
		redButton = (TextView)findViewById(R.id.button_1);
		whiteButton = (TextView)findViewById(R.id.button_2);
	}

	private void initListener() {
		redButton.setOnClickListener(this);
		whiteButton.setOnClickListener(this);
	}
	
	private void initData() {
		// finish does not end the method; when order is null the else branches simply do not run.
		if(null == order)
			finish();
		else if(getIntent().getBooleanExtra("toPay", false))
			goPay();
		else
			updateView();
	}
	
	private void updateView(){
		if(status){
			if(isCashPay)
				titlebar.setTitle("下单成功");
			else
				titlebar.setTitle("支付成功");
			resultView.setText("恭喜你,支付成功啦!");
			redButton.setText("继续逛逛");
			whiteButton.setText("查看订单");
			findViewById(R.id.pay_status_sucess).setVisibility(View.VISIBLE);
			findViewById(R.id.pay_status_fail).setVisibility(View.GONE);
			// Success sends a once or twice event pair depending on isTwice, plus Page_paysuccess
			// every time; failure sends Page_payfail.
			if(!isTwice){
				MobclickAgent.onEvent(this, "Page_once_paysuccess");
				TCAgent.onEvent(this, "Page_once_paysuccess");
			}else{
				MobclickAgent.onEvent(this, "Page_two_paysuccess");
				TCAgent.onEvent(this, "Page_two_paysuccess");
			}
			TCAgent.onEvent(this, "Page_paysuccess");
		}else{
			titlebar.setTitle("支付失败");
			resultView.setText("支付失败,请抓紧时间重新支付哦!");
			redButton.setText("重新支付");
			whiteButton.setText("再去逛逛");
			findViewById(R.id.pay_status_sucess).setVisibility(View.GONE);
			findViewById(R.id.pay_status_fail).setVisibility(View.VISIBLE);
			MobclickAgent.onEvent(this, "Page_payfail");
			TCAgent.onEvent(this, "Page_payfail");
		}
	}
	
	private void goPay() {
		root.setVisibility(View.GONE);
		// Type 20 hands over to PayBrowserActivity and finishes, and 23 and 24 go through
		// PayService, with a callback only for 24. Any other type leaves the root hidden until a
		// resume or back calls show.
		switch (order.getPayType()) {
		case 20:
			payWeb();
			break;
		case 23:
			// There is no result callback here, so status stays as read from the intent until a
			// later onResume renders it.
			PayService.pay(this, (WeixinPay) getIntent().getSerializableExtra("weixinPay"));
			break;
		case 24:
			PayService.pay(this, (Aliapp) getIntent().getSerializableExtra("aliapp"), new PayResult() {
				
				@Override
				public void onError() {
					status = false;
					show();
				}
				
				@Override
				public void onComplete() {
					status = true;
					show();
				}
			});
			break;
		default:
			break;
		}
	}
	
	private void payWeb() {
		Intent intent = new Intent(this, PayBrowserActivity.class);
		intent.putExtra("html_url", getIntent().getStringExtra("html_url"));
		intent.putExtra("order", order);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_1:
			if(status){
				Nav.from(context).toUri("http://h5.shop.example/index.html");
				finish();
			}else{
				Nav.from(context).toUri("http://h5.shop.example/my_order.html?from_repay=1");
				finish();
			}
			break;
		case R.id.button_2:
			// This URI is built for both outcomes but used only on success; on failure the second
			// button opens the index page instead.
			StringBuffer uri = new StringBuffer("http://h5.shop.example/order_detail.html?sn=" + order.getOrder_sn() 
					+ "&date=" + order.getTime() + "&type=6&order_list=0" + "&position=" + position);
			if(status){
				if(isCashPay)
					uri.append("&status=已下单");
				else
					uri.append("&status=已付款");
				Nav.from(context).toUri(uri.toString());
			}else{
				Nav.from(context).toUri("http://h5.shop.example/index.html");
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// A root hidden by goPay is revealed on back. Back is consumed either way, so this
			// screen never closes through it.
			if(null != root && View.GONE == root.getVisibility()){
				show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
