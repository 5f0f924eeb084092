/*
 * Lets the user edit and send a share of the SINA login type. The text, link, title and an
 * optional image path arrive as intent extras; the text goes into an editable field and the image
 * into a preview. Tapping the title bar's right button checks that the text is not empty, shows a
 * progress dialog and calls ShareService.share. Its result callback closes the dialog, then
 * finishes the activity on success or shows a toast on failure.
 */
package com.quabelor.vecn.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quabelor.util.BitmapUtil;
import com.quabelor.util.UIUtil;
import com.quabelor.vecn.R;
import com.quabelor.vecn.custom.TitleBar;
import com.quabelor.vecn.service.LoginService;
import com.quabelor.vecn.service.ShareService;

import java.io.File;

public class SinaShareActivity extends BaseFragmentActivity implements TitleBar.OnRightClickListener
{

    private String content;
    private String share_url;
    private String imagePath;

    private EditText contentView;
    private ImageView picView;

    private ProgressDialog progDialog = null;
    private TitleBar titlebar;
    private ShareService.ShareResult result;
    private String title;
    private int type = 0;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sina_share);

        if (getIntent() != null)
        {
            content = getIntent().getStringExtra("content");
            share_url = getIntent().getStringExtra("url");
            imagePath = getIntent().getStringExtra("imagePath");
            title = getIntent().getStringExtra("title");
            // A missing or empty title falls back to a default label.
            title = TextUtils.isEmpty(title)?"微博分享":title;
            if(content != null){
                // type becomes 1 only when a content extra was passed.
                type = 1;
            }
        }

        initView();
    }

    private void initView()
    {
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        contentView = (EditText) findViewById(R.id.content);
        picView = (ImageView) findViewById(R.id.pic);

        titlebar.setOnRightClickListener(this);

        // progDialog is created in initLoading, which share calls before handing over this
        // callback, so it is already set when either method runs.
        result = new ShareService.ShareResult() {
            @Override
            public void onError() {
                progDialog.dismiss();
                // The toast goes through runOnUiThread so that it is shown on the UI thread
                // whichever thread reports the error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

            @Override
            public void onComplete() {
                progDialog.dismiss();
                finish();
            }
        };

        contentView.setText(content);
        // The preview is skipped when the path is missing or holds the text "null".
        if (imagePath != null && !"null".equals(imagePath))
        {
            picView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(imagePath), 0, 0));
        }

    }


    private void initLoading()
    {
        progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // Back can cancel the dialog; the empty cancel listener leaves the share request running.
        progDialog.setCancelable(true);
        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progDialog.setMessage("正在分享中...");
        progDialog.show();

    }

    @Override public void onClick(View v)
    {

    }



    @Override public void onRightClick()
    {
        share();
    }

    private void share()
    {
        if (!TextUtils.isEmpty(contentView.getText()))
        {
            initLoading();
            // The image is sent only when its file decodes into a bitmap; otherwise the share goes
            // out as text with no image.
            if (imagePath != null && !"null".equals(imagePath) && BitmapUtil.getBitmapFromFile(new File(imagePath), 0, 0) != null)
            {
                ShareService.share(context, LoginService.Type.SINA, contentView.getText().toString(), share_url, title, imagePath, result);
            }
            else
            {
                ShareService.share(context, LoginService.Type.SINA, contentView.getText().toString(), share_url, title, null, result);
            }
        }
        else
        {
            UIUtil.toast(context, "请输入分享的内容！");
        }
    }
}
