/*
 * Puts a temporary square image over the whole window at a start point given in window
 * coordinates. It then animates the image to the centre of a target view, shrinking and fading it,
 * and removes it at the end. init must run before any animation, because it computes the size that
 * every placement uses.
 */
package com.quabelor.vecn.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabelor.imageLoader.VolleyTool;
import com.quabelor.util.AndroidUtil;

/**
 * 加入购物车动画：商品图片从点击的位置飞向购物车按钮，边飞边缩小，到达后消失。
 */
public class AddCarAnim {

    private static final long DURATION = 600;

    private final Activity activity;
    private int size;

    public AddCarAnim(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        size = AndroidUtil.dpToPx(40, activity);
    }

    /**
     * 从 from 的左上角飞向 to；to 为 null 时原地缩小消失。imageUrl 为空时用 from 自己的图片。
     */
    public void startAnim(String imageUrl, View from, View to) {
        int[] start = new int[2];
        from.getLocationInWindow(start);
        fly(imageUrl, from, start[0], start[1], to);
    }

    /**
     * 同 startAnim，但从 from 的中心飞出
     */
    public void startCenterAnim(String imageUrl, View from, View to) {
        int[] start = new int[2];
        from.getLocationInWindow(start);
        // The start is offset by half the spare space. For example, a 200-pixel-wide view with a
        // 120-pixel size starts at start[0] + 40.
        fly(imageUrl, from, start[0] + (from.getWidth() - size) / 2, start[1] + (from.getHeight() - size) / 2, to);
    }

    private void fly(String imageUrl, View from, int startX, int startY, View to) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView flyView = new ImageView(activity);
        flyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The flying view starts with the source view's own drawable when it has one. VolleyTool
        // then loads the URL into the same view.
        flyView.setImageDrawable(from instanceof ImageView ? ((ImageView) from).getDrawable() : null);
        VolleyTool.getInstance(activity).displayImage(imageUrl, flyView);
        // Adding the view to the decor view lets it draw above the content, in the same window
        // coordinates that getLocationInWindow returns.
        root.addView(flyView, new FrameLayout.LayoutParams(size, size));

        int endX = startX;
        int endY = startY;
        if (to != null) {
            int[] end = new int[2];
            to.getLocationInWindow(end);
            // This centres the flying view on the target, the same way startCenterAnim centres the
            // start.
            endX = end[0] + (to.getWidth() - size) / 2;
            endY = end[1] + (to.getHeight() - size) / 2;
        }
        flyView.setX(startX);
        flyView.setY(startY);
        // Scale and alpha both reach 0.3 over 600 ms. The end listener removes the view, so
        // repeated adds do not pile up views in the window.
        flyView.animate().x(endX).y(endY).scaleX(0.3f).scaleY(0.3f).alpha(0.3f).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        root.removeView(flyView);
                    }
                });
    }
}
