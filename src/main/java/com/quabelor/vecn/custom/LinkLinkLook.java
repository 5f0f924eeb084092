/*
 * Runs a tile-matching game in a dialog: eight tiles, two each of four kinds, shuffled into a
 * four-column grid. Each tap goes through checkSelect, which toggles the tile and links it with
 * any other selected tile of the same class. Other selected tiles of different classes are
 * deselected. checkWin then calls the result listener once every tile is linked, and the adapter
 * redraws. Each Product subclass supplies only its two drawables.
 */
package com.quabelor.vecn.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabelor.util.AndroidUtil;
import com.quabelor.vecn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LinkLinkLook {
    Context context;
    Dialog dialog;
    MyAdapter adapter;
    /**
     * list keeps the tiles in fixed order; newList is the shuffled copy the grid shows, so a grid
     * position is an index into newList.
     */
    List<Product> list;
    List<Product> newList;



    public LinkLinkLook(Context context){
        this.context = context;
        init();
    }

    public LinkLinkLook.OnResultListener getOnResultListener() {
        return onResultListener;
    }

    public void setOnResultListener(LinkLinkLook.OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * The default listener does nothing, so success() can be called without a null check.
     */
    OnResultListener onResultListener = new OnResultListener() {
        @Override
        public void success() {

        }
    };

    public void init(){
        dialog = new Dialog(context, R.style.dialog_loaing);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_game);
        LinearLayout bg = new LinearLayout(context);
        bg.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        title.setText("连连看");
        title.setHeight(AndroidUtil.dpToPx(45,context));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(context.getResources().getColor(R.color.white));
        bg.addView(title);
        GridView gridView = new GridView(context);
        bg.addView(gridView);
        gridView.setPadding(0,AndroidUtil.dpToPx(20,context),0,0);
        gridView.setNumColumns(4);
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(context.getResources().getDrawable(android.R.color.transparent));
        gridView.setVerticalSpacing(24);
        list = new ArrayList<>();
        newList = new ArrayList<>();
        // The adapter wraps newList itself, so filling newList later and notifying is enough to
        // show the tiles.
        adapter = new MyAdapter(context,newList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flags are updated first, then the win is checked, and the redraw comes last so
                // every tile shows its new state.
                checkSelect(position);

                if(checkWin()){
                    onResultListener.success();
                }

                adapter.notifyDataSetChanged();
            }
        });
        dialog.addContentView(bg, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        initData();
        adapter.notifyDataSetChanged();
    }

    private void initData() {

        // Each kind appears twice, so every tile has exactly one partner and a full board takes
        // four matches.
        list.add(new Nipple());
        list.add(new Car());
        list.add(new Sock());
        list.add(new Milk());
        list.add(new Sock());
        list.add(new Car());
        list.add(new Milk());
        list.add(new Nipple());

        newList.addAll(randomSort(list));

    }

    public void show(){
        dialog.show();
    }

    public void close(){
        dialog.dismiss();
    }

    class MyAdapter extends ArrayAdapter<Product>{
        public MyAdapter(Context context,List<Product> list){
            super(context,0,list);

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh ImageView is built on every call, and its image comes from getDrawable, so
            // each redraw reflects the current flags.
            ImageView image = new ImageView(getContext());
            image.setLayoutParams(new GridView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Product product = getItem(position);
            image.setBackgroundResource(product.getDrawable());
            return image;
        }
    }

    class Product{
        boolean isSelected;
        boolean isLinked;
        int unselectRes;
        int selectedRes;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public boolean isLinked() {
            return isLinked;
        }

        public void setLinked(boolean isLinked) {
            this.isLinked = isLinked;
        }

        int getDrawable(){
            // Linked wins over selected, so a matched tile shows the blank image whatever its
            // selection flag is.
            if(isLinked){
                return R.drawable.button_game_null;
            }
            if(isSelected){
                return selectedRes;
            }else{
                return unselectRes;
            }

        }
    }

    class Nipple extends Product{
        Nipple(){
            unselectRes = R.drawable.button_game_3a;
            selectedRes = R.drawable.button_game_3;
        }
    }
    class Milk extends Product{
        Milk(){
            unselectRes = R.drawable.button_game_2a;
            selectedRes = R.drawable.button_game_2;
        }
    }
    class Sock extends Product{
        Sock(){
            unselectRes = R.drawable.button_game_1a;
            selectedRes = R.drawable.button_game_1;
        }
    }
    class Car extends Product{
        Car(){
            unselectRes = R.drawable.button_game_4a;
            selectedRes = R.drawable.button_game_4;
        }
    }

    /**
     * Example: tap Sock A, and it becomes selected. Tap Car: Car is selected and A is deselected
     * because their classes differ. Tap Sock B: B is selected and Car is deselected. Tap Sock A
     * again: A is selected, and because B is selected with the same class, both become linked and
     * stay selected. Tapping a linked tile only toggles its selection; links are never cleared.
     */
    void checkSelect(int position){
        Product currentProduct = newList.get(position);
        if(currentProduct.isSelected){
            currentProduct.isSelected = false;
        }else{
            currentProduct.isSelected = true;
        }
        for (Product product:newList){
            if(product == currentProduct)
                continue;
            if(!product.isSelected)
                continue;
            // Tiles match by runtime class name, so any two instances of the same subclass pair
            // up.
            if(product.getClass().getName().equals(currentProduct.getClass().getName())){
                product.isLinked = true;
                currentProduct.isLinked =true;
            }else{
                product.isSelected = false;
            }

        }
    }

    /**
     * This counts linked tiles and is true only when all of them are linked. Links persist, so
     * once true, every later tap reports success again.
     */
    boolean checkWin(){
        int i = 0;
        for (Product product:newList){
            if(product.isLinked)
                i++;
        }
        return i >= newList.size();
    }


    /**
     * 对列表进行随机排序，返回打乱顺序后的新列表
     * @param list 待排序列表,不会被修改
     *
     */
    private List<Product> randomSort(List<Product> list)
    {
        int len=list.size();
        List<Product> newList = new ArrayList<>();
        //辅助数组，用于保存尚未取出的下标
        int[] seed=new int[len];
        for (int i = 0; i < len; i++) {
            seed[i]=i;
        }
        Random ran=new Random();

        //依次随机取出一个未使用的下标
        for (int i = 0; i < len; i++)
        {
            int r=ran.nextInt(len-i);//生成[0,len-i)的随机数

            // seed keeps the indices not yet taken in its first len-i slots, and the last live
            // slot moves into the used one. With len 3 and seed {0,1,2}: r=1 takes 1, leaving
            // {0,2,2}; r=1 takes 2; r=0 takes 0. The order is 1, 2, 0.
            newList.add(list.get(seed[r]));
            //把取出的下标换成末尾尚未取出的下标
            seed[r]=seed[len-1-i];

        }

        return newList;
    }

    /**
     * Called from the tap handler after every tap for which checkWin returns true.
     */
    public interface OnResultListener{
        public void success();

    }

}
