/*
 * Renders the child level of a filter list: each row shows a Filter's name and count, with both
 * texts switched to the titleBack colour when that filter is selected. Count and items come from
 * ArrayAdapter itself, from the ArrayList passed to the constructor, and the layout resource must
 * contain local_type_chd_text and local_type_chd_count.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.Filter;

import java.util.ArrayList;

/**
 * 筛选子分类列表适配器
 */
public class LocalTypeChdAdapter2 extends ArrayAdapter<Filter> {

    private int resource;
    private Context ctx;

    public LocalTypeChdAdapter2(Context context, int resource,
                                ArrayList<Filter> listDate) {
        super(context, resource, listDate);
        ctx = context;
        this.resource = resource;
    }

    private static class ViewHolder {
        TextView typeTextView;
        TextView typeCountView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A non-null convertView is taken as already holding a ViewHolder tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater
                    .from(ctx);
            // Inflated without a parent, so the root's layout params are not applied against the
            // list.
            view = inflater.inflate(resource, null);
            ViewHolder holder = new ViewHolder();

            holder.typeTextView = (TextView) view
                    .findViewById(R.id.local_type_chd_text);
            holder.typeCountView = (TextView) view
                    .findViewById(R.id.local_type_chd_count);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        Filter filter = getItem(position);
        holder.typeTextView.setText(filter.getName());
        holder.typeCountView.setText(filter.getCount());

        // Selection changes text colour only, with no background change; both texts are reset to
        // black otherwise, since recycled rows keep the last colour they were given.
        if (filter.isSelected()) {
            holder.typeTextView.setTextColor(ctx.getResources().getColor(
                    R.color.titleBack));
            holder.typeCountView.setTextColor(ctx.getResources().getColor(
                    R.color.titleBack));
        } else {
            holder.typeTextView.setTextColor(ctx.getResources().getColor(
                    R.color.black));
            holder.typeCountView.setTextColor(ctx.getResources().getColor(
                    R.color.black));
        }

        return view;
    }
}
