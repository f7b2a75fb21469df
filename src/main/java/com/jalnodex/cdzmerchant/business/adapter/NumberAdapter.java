/*
 * Adapter for the keypad grid: each cell inflates item_number and shows the string at its
 * position.
 */
package com.jalnodex.cdzmerchant.business.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnodex.cdzmerchant.R;
import com.jalnodex.cdzmerchant.base.SimpleBaseAdapter;

import java.util.List;

/**
 * The keypad's keys: one text each, in the grid's order.
 */
public class NumberAdapter extends SimpleBaseAdapter<String> {

    public NumberAdapter(Context context, List<String> data, GridView gridView) {
        super(context, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_number;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView number = holder.findView(R.id.tv_number);
        // The item is cast back to String, the adapter's element type; tv_number is looked up
        // through the base adapter's holder.
        number.setText((String) getItem(position));
        return convertView;
    }
}
