/*
 * Backs a list view with the caller's list of MenuItem. The adapter keeps that reference, so
 * changes to the list show once the view is told the data changed.
 */
package com.valvavan.clean.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.menu.MenuItem;

import java.util.List;

/**
 * Shows each MenuItem's title in a row of its own.
 */
public class MenuAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItem> items;

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle; each reuse just resets the
        // title text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_menu_title)).setText(getItem(position).getTitle());
        return convertView;
    }
}
