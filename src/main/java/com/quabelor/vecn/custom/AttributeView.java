/*
 * Builds a wrapping set of selectable option labels from a FlashProduct.suxing array. setSuXings
 * stores the array and calls initView. initView creates one TextView per option and measures what
 * each costs in width. It fills a horizontal row until the remaining budget would drop to 48dp or
 * less, then starts a new row. The first option starts highlighted, and a click moves the red
 * highlight to the clicked label and reports it to the listener.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabelor.util.AndroidUtil;
import com.quabelor.util.FuncUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.model.FlashProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 规格选项视图，按屏幕宽度自动换行排列选项
 */
public class AttributeView extends LinearLayout {

    private AttributeOnClickLinstener linstener;

    private FlashProduct.suxing[] mSuxing;

    /**
     * Set to the first element each time rows are built; clicks do not change it, they only write
     * clickSuxing, which stays null until the first click.
     */
    private FlashProduct.suxing currentSuxing;
    private FlashProduct.suxing clickSuxing;

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public AttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置规格选项并初始化视图
     *
     */
    public void setSuXings(FlashProduct.suxing[] mSuXing){

        // The array must not be null, because initView reads its length. initView never removes
        // existing children, so each call appends another full set of rows.
        this.mSuxing = mSuXing;
        initView();
    }

    /**
     * 设置点击监听
     *
     * @param linstener
     */
    public void setAttributeOnClickLinstener(AttributeOnClickLinstener linstener) {
        this.linstener = linstener;
    }

    /**
     * 初始化自定义类
     */

    private void initView() {
        final List<TextView> textViewList = new ArrayList<>();
        int disWidth = AndroidUtil.getDisplayMetrics(getContext()).widthPixels;
        // The first row's budget is the screen width less 56dp; on a 360dp-wide screen that leaves
        // 304dp.
        int countWidth = disWidth - AndroidUtil.dpToPx(56, getContext());
        LinearLayout eachChildLayout = new LinearLayout(getContext());
        eachChildLayout.setBackgroundColor(getResources().getColor(R.color.white));
        eachChildLayout.setPadding(0,AndroidUtil.dpToPx(12,getContext()),0,0);
        List<View> childView = new ArrayList<>();
        childView.add(eachChildLayout);

        for (int i = 0; i < mSuxing.length; i++) {

            final FlashProduct.suxing suxing = mSuxing[i];

            final TextView textViewChild = new TextView(getContext());
            // Only the first option starts highlighted. An empty array adds one empty padded row
            // and leaves currentSuxing as it was.
            if (i==0) {
                currentSuxing = suxing;
                textViewChild.setTag("select");
                textViewChild.setBackgroundResource(R.drawable.red_border2);
                textViewChild.setTextColor(getResources().getColor(R.color.red));
            }else {
                textViewChild.setTag("unselect");
                textViewChild.setBackgroundResource(R.drawable.gray_border2);
                textViewChild.setTextColor(getResources().getColor(R.color.font_light_gray2));
            }
            textViewChild.setPadding(AndroidUtil.dpToPx(12,getContext()),AndroidUtil.dpToPx(8,getContext()),AndroidUtil.dpToPx(12,getContext()),AndroidUtil.dpToPx(8,getContext()));
            textViewChild.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            textViewChild.setSingleLine(true);
            textViewChild.setText(suxing.getName());
            textViewList.add(textViewChild);

            LinearLayout.LayoutParams childparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            childparams.setMargins(AndroidUtil.dpToPx(12,getContext()),0,0,0);
            textViewChild.setLayoutParams(childparams);

            // An option costs its measured text width plus 32dp; the label itself carries 24dp of
            // horizontal padding and a 12dp left margin.
            int textLength = (int) (FuncUtil.getTextViewLength(suxing.getName(),textViewChild) + AndroidUtil.dpToPx(32,getContext()));

            countWidth = countWidth - textLength;
            // Worked in dp with a 304 budget and three options costing 100 each: 204 and then 104
            // remain, both above 48, so the first two share a row. The third leaves 4, so it opens
            // a new row whose budget becomes 304 - 100 = 204.
            if(countWidth>AndroidUtil.dpToPx(48,getContext())){
                eachChildLayout.addView(textViewChild);
            }else {
                eachChildLayout = new LinearLayout(getContext());
                // The new row's budget starts from the screen width less 56dp and this option's cost.
                countWidth = disWidth - AndroidUtil.dpToPx(56, getContext()) - textLength;
                eachChildLayout.setPadding(0,AndroidUtil.dpToPx(12,getContext()),0,0);
                eachChildLayout.addView(textViewChild);
                childView.add(eachChildLayout);
            }

            textViewChild.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSuxing = suxing;
                    if (linstener != null) {
                        linstener.onClickAttribute(suxing);
                    }
                    // The listener has already run by this point. Resetting every label before
                    // highlighting this one keeps exactly one label red, even when the selected
                    // label is clicked again.
                    for (TextView childText : textViewList) {
                        childText.setTag("unselect");
                        childText.setBackgroundResource(R.drawable.gray_border2);
                        childText.setTextColor(getResources().getColor(R.color.font_light_gray2));
                    }

                    textViewChild.setTag("select");
                    textViewChild.setBackgroundResource(R.drawable.red_border2);
                    textViewChild.setTextColor(getResources().getColor(R.color.red));

                }
            });
        }
        for (View child:childView) {
            addView(child);
        }
    }

    /**
     * 规格选项点击监听接口
     */
    public interface AttributeOnClickLinstener {
        void onClickAttribute(FlashProduct.suxing sux);
    }
}
