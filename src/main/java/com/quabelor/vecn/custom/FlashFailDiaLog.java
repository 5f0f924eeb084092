/*
 * Builds a Dialog once in the constructor that shows the pop_flash_fail layout on a custom window
 * background. show() only displays it, and tapping the go_on button dismisses it.
 */
package com.quabelor.vecn.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quabelor.vecn.R;

public class FlashFailDiaLog {
    Context context;
    private LayoutInflater mInflater;
    Dialog dialog;
    public FlashFailDiaLog(Context context){
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    public void init(){
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_flash_fail);
        dialog.setTitle("提示");
        View bg = mInflater.inflate(R.layout.pop_flash_fail, null);

        ImageButton goON = (ImageButton) bg.findViewById(R.id.go_on);
        goON.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The layout was inflated without a parent, so its root layout params are not applied;
        // setting them here lets the content fill the dialog.
        bg.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setContentView(bg);



    }

    public void show(){
        dialog.show();
    }


}
