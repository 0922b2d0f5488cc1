/*
 * Renders the top level of a filter list: each row shows a Filter's name and count, an arrow only
 * when the filter has children, and a distinct style for the selected filter. The constructor's
 * layout resource is inflated per new row and must hold the local_type ids looked up in getView.
 * Items come from ArrayAdapter's getItem, while the count is read from the stored list.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选分类列表适配器
 */
public class LocalTypeAdapter2 extends ArrayAdapter<Filter> {

    private int resource;
    private Context ctx;
    private List<Filter> objects;

    /**
     * Accepts an ArrayList and keeps it as objects; getCount reads this list directly, so it must
     * not be null.
     */
    public LocalTypeAdapter2(Context context, int resource,
                             ArrayList<Filter> listDate) {
        super(context, resource, listDate);
        ctx = context;
        this.resource = resource;
        this.objects = listDate;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    private static class ViewHolder {
        ImageView typeImageView;
        TextView typeTextView;
        TextView typeCountView;
        ImageView typeImageViewRight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A non-null convertView is reused and assumed to carry this class's ViewHolder tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater
                    .from(ctx);
            // Inflated without a parent so the layout's root params are not resolved against the
            // list.
            view = inflater.inflate(resource, null);
            ViewHolder holder = new ViewHolder();

            holder.typeImageView = (ImageView) view
                    .findViewById(R.id.local_type_image);
            holder.typeTextView = (TextView) view
                    .findViewById(R.id.local_type_text);
            holder.typeCountView = (TextView) view
                    .findViewById(R.id.local_type_count);
            holder.typeImageViewRight = (ImageView) view
                    .findViewById(R.id.local_type_image_right);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        Filter filter = getItem(position);
        holder.typeTextView.setText(filter.getName());
        holder.typeCountView.setText(filter.getCount());

        // A null or an empty child list both hide the arrow; INVISIBLE keeps its space in the row.
        if(filter.getChildren()==null || filter.getChildren().size()<=0){
            holder.typeImageViewRight.setVisibility(View.INVISIBLE);
        }else{
            holder.typeImageViewRight.setVisibility(View.VISIBLE);
        }

        // Selected rows get the searchGrey background and titleBack colour on both name and count,
        // others white and black; every property is set in both branches so a recycled row drops
        // its old styling.
        if (filter.isSelected()) {
            view.setBackgroundColor(ctx.getResources().getColor(R.color.searchGrey));
            holder.typeTextView.setTextColor(ctx.getResources().getColor(
                    R.color.titleBack));
            holder.typeCountView.setTextColor(ctx.getResources().getColor(
                    R.color.titleBack));
        } else {
            view.setBackgroundColor(Color.WHITE);
            holder.typeTextView.setTextColor(ctx.getResources().getColor(
                    R.color.black));
            holder.typeCountView.setTextColor(ctx.getResources().getColor(
                    R.color.black));
        }

        return view;
    }
}
