/*
 * Shows a countdown number over a pie indicator, with a background thread driving it. Each tick,
 * the worker sweeps the pie in 16-degree steps, decrements mCount and posts it to a handler on the
 * thread that created the view. The handler displays the count and starts shake and scale
 * animations once it reaches their thresholds. Below zero, it calls onTimeUp and resets the count
 * to mTime. The constructor reads XML values, inflates the layout and starts the clock; detaching
 * stops it and reattaching restarts it.
 */
package com.quabelor.vecn.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.vecn.R;

public class ClockView extends RelativeLayout {
    //倒计时
    private TextView mClockTime;
    //时钟圆圈
    private RelativeLayout mClockBg;
    //自定义画饼
    private PieProgress mPieProgress;
    private TranslateAnimation mAnim;
    //缩放动画
    private ScaleAnimation mScaleAnim;
    private Thread mClocktThread;
    private CountOutListener mCountOutListener;

    /**
     * These are the defaults when XML omits the attributes: start at 30, shake at 6 or below,
     * scale at 25 or below.
     */
    private int mTime = 30;
    private int mShankTime = 6;
    private int mScaleTime = 25;
    private boolean mIsRun = true;
    private int mPie = 0;
    private int mCount;
    /**
     * Set only when detaching actually stopped a running thread, so reattaching restarts the clock
     * only in that case.
     */
    private boolean mStoppedOnDetach = false;

    /**
     * 倒计时结束回调接口
     */
    public interface CountOutListener {
        void onTimeUp();
    }

    /**
     * 接受子线程消息更新界面
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // With mTime 30 the label reads 30 at start, then 29 down to 0; the next message
            // carries -1 and takes the time-up branch.
            if (msg.arg1 >= 0) {
                mClockTime.setText(msg.arg1 + "");

                if (msg.arg1 <= mShankTime) {
                    mClockBg.startAnimation(mAnim);
                }

                if (msg.arg1 <= mScaleTime) {
                    mClockTime.startAnimation(mScaleAnim);
                }
            } else {
                //回调的方式通知结束
                if (mCountOutListener != null) {
                    // After this callback mCount goes back to mTime, and the worker, which keeps
                    // looping, counts down again from there.
                    mCountOutListener.onTimeUp();
                }

                //计时归位
                mCount = mTime;
                mClockTime.setText(mCount + "");
            }
        }
    };

    /**
     * 计时+画饼过程
     */
    final Runnable indicatorRunnable = new Runnable() {
        public void run() {
            while (mIsRun) {
                // The pie values run 0, 16, ... 352, which is 23 steps of 50ms each, so one tick
                // lasts about 1.15 seconds.
                while (mPie <= 360) {
                    mPieProgress.setProgress(mPie);
                    mPie += 16;
                    //更新间隔
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt from stopClock lands here, so the current sweep finishes
                        // and one more count is posted before mIsRun is checked again.
                        e.printStackTrace();
                    }
                }
                mPie = 0;
                mCount--;

                Message msg = handler.obtainMessage();
                msg.arg1 = mCount;
                handler.sendMessage(msg);
            }
        }

    };

    public void setmTime(int mTime) {
        this.mTime = mTime;
        // This changes the shown start value and later resets, but not the count already running.
        mClockTime.setText(mTime + "");
    }

    public void setmShankTime(int mShankTime) {
        this.mShankTime = mShankTime;
    }

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // parseAttributes reads positions 0, 1 and 2 of this styleable, so their order decides
        // which value feeds mTime, mShankTime and mScaleTime.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClockView);
        parseAttributes(a);

        initView();
    }

    private void initView() {
        mClocktThread = new Thread(indicatorRunnable);
        //初始化动画
        initAnimation();

        inflate(getContext(), R.layout.clock_layout, this);
        mClockTime = (TextView) findViewById(R.id.count);
        mClockTime.setText(mTime + "");
        mClockBg = (RelativeLayout) findViewById(R.id.clock_bg);
        mPieProgress = (PieProgress) findViewById(R.id.pie_progress2);

        // 倒计时起始值
        mCount = mTime;
        // The views must be found first, because the worker draws on mPieProgress; the countdown
        // begins at construction, before the view is attached.
        startClock();
    }

    /**
     * 获取xml的参数
     *
     * @param a
     */
    private void parseAttributes(TypedArray a) {
        mTime = a.getInteger(0, mTime);
        mShankTime = a.getInteger(1, mShankTime);
        mScaleTime = a.getInteger(2, mScaleTime);
        a.recycle();
    }

    public void startClock() {
        mIsRun = true;
        mClocktThread = new Thread(indicatorRunnable);
        mClocktThread.start();
    }

    public void stopClock() {
        mIsRun = false;
        // stopClock needs a live thread reference. Nulling it makes a later detach skip stopping a
        // second time.
        mClocktThread.interrupt();
        mClocktThread = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mClocktThread != null) {
            stopClock();
            mStoppedOnDetach = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStoppedOnDetach) {
            mStoppedOnDetach = false;
            startClock();
        }
    }

    public void setOnCountOutListener(CountOutListener countOutListener) {
        this.mCountOutListener = countOutListener;
    }

    /**
     * 计时抖动动画 缩放动画
     */
    private void initAnimation() {
        //左右抖动的位移动画
        mAnim = new TranslateAnimation(getWidth(), getWidth() + 10, getHeight(), getHeight());
        // This runs from the constructor before layout, so width and height are 0 and the shake
        // moves between x 0 and 10px. CycleInterpolator(2) swings it twice within 300ms.
        mAnim.setInterpolator(new CycleInterpolator(2));
        mAnim.setDuration(300);

        // The number shrinks from twice its size to normal around its centre in 500ms.
        mScaleAnim = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnim.setDuration(500);
    }
}
