/*
 * Puts a ListView built from this view's XML attributes into PullToRefreshAdapterViewBase. It adds
 * a setAdapter shortcut that goes to that list.
 */
package com.quabelor.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView; the list takes the XML attributes, the id stays with this view.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Replaces any id taken from the XML attributes, so the inner list never shares this
        // view's id.
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
