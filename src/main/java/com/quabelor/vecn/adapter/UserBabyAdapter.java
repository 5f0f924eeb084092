/*
 * Shows the mother-info screen's own list of babies. Each UserBaby fills a row cached in a
 * ViewHolder. The sex code picks a type label and either a birthday line or a due-date line. The
 * edit link opens the baby web page with that baby's fields in the query. Because the screen
 * changes the list and then calls notifyDataSetChanged, that override is where the adapter tells
 * the screen the list has become empty.
 */
package com.quabelor.vecn.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabelor.vecn.R;
import com.quabelor.vecn.activity.MotherInfoActivity;
import com.quabelor.vecn.callback.BabyInfoCallBack;
import com.quabelor.vecn.model.UserBaby;
import com.quabelor.vecn.nav.Nav;

import java.util.List;

/**
 * 妈妈信息页的宝宝列表：每行显示宝宝的名字、男宝/女宝/待产和生日（预产期），"修改"打开宝宝信息页。
 * 列表清空时通过 BabyInfoCallBack 让页面头部回到默认样子。
 */
public class UserBabyAdapter extends ArrayAdapter<UserBaby> {

    private MotherInfoActivity activity;
    private List<UserBaby> list;
    private BabyInfoCallBack babyInfoCallBack;

    public UserBabyAdapter(MotherInfoActivity activity, List<UserBaby> list) {
        // 直接使用传入的列表，外面改了列表再 notifyDataSetChanged 即可
        super(activity, 0, list);
        this.activity = activity;
        // This is the same list the ArrayAdapter reads. It is kept here only to test for emptiness
        // after each change.
        this.list = list;
    }

    public void setBabyInfoCallBack(BabyInfoCallBack babyInfoCallBack) {
        this.babyInfoCallBack = babyInfoCallBack;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The callback runs after the views are refreshed, and again on every notify while the
        // list stays empty, not only when it first becomes empty. If no callback is set, nothing
        // extra happens.
        if (list.isEmpty() && babyInfoCallBack != null) {
            babyInfoCallBack.update();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its four text views in the tag. Recycled
        // rows reuse them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_user_baby, null);
            holder.name = (TextView) convertView.findViewById(R.id.baby_name);
            holder.type = (TextView) convertView.findViewById(R.id.baby_type);
            holder.birthday = (TextView) convertView.findViewById(R.id.baby_birthday);
            holder.edit = (TextView) convertView.findViewById(R.id.baby_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserBaby baby = getItem(position);
        holder.name.setText(baby.getName());
        // sex：1 男宝，2 女宝，其他为待产（生日即预产期）
        if ("1".equals(baby.getSex())) {
            holder.type.setText(R.string.baby_boy);
            // Boys and girls share the birthday format. The equals calls are made on the literals,
            // so a null sex does not throw.
            holder.birthday.setText(activity.getString(R.string.baby_birthday, baby.getBirthday()));
        } else if ("2".equals(baby.getSex())) {
            holder.type.setText(R.string.baby_girl);
            holder.birthday.setText(activity.getString(R.string.baby_birthday, baby.getBirthday()));
        } else {
            // Any other sex value, null included, lands here and uses the due-date format.
            holder.type.setText(R.string.baby_pregnant);
            holder.birthday.setText(activity.getString(R.string.baby_due_date, baby.getBirthday()));
        }
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is URL-encoded, so values containing spaces, '&' or non-ASCII
                // characters stay inside their own query parameter.
                Nav.from(activity).toUri("http://h5.shop.example/modify-baby.html?type=update"
                        + "&name=" + Uri.encode(baby.getName())
                        + "&birth=" + Uri.encode(baby.getBirthday())
                        + "&babyId=" + Uri.encode(baby.getBabyId())
                        + "&sex=" + Uri.encode(baby.getSex()));
                // The mother-info screen finishes right after the navigation request, so it is not
                // left beneath the edit page.
                activity.finish();
            }
        });
        return convertView;
    }

    /**
     * Caches the row's text views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView name;
        TextView type;
        TextView birthday;
        TextView edit;
    }
}
