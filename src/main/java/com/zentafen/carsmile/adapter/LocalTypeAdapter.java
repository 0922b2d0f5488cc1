/*
 * Renders a list of NativeType categories: each row shows the category name, an arrow image that
 * is visible only when the category has child types, and colours that mark the selected entry. The
 * row layout is the resource id given to the constructor and must contain the local_type ids
 * looked up in getView. Items come from ArrayAdapter's getItem, while the count is read from the
 * list kept in objects.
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
import com.zentafen.carsmile.entity.NativeType;

import java.util.List;

/**
 * 分类列表适配器
 */
public class LocalTypeAdapter extends ArrayAdapter<NativeType> {

    /**
     * Layout resource inflated for each new row.
     */
    private int resource;
    private Context ctx;
    /**
     * The same list given to the superclass; getCount reads its size, so it must not be null.
     */
    private List<NativeType> objects;

    public LocalTypeAdapter(Context context, int resource,
                            List<NativeType> objects) {
        super(context, resource, objects);
        ctx = context;
        this.resource = resource;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    private static class ViewHolder {
        ImageView typeImageView;
        TextView typeTextView;
        ImageView typeImageViewRight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Inflate only when nothing is recycled; any reused view is assumed to carry this class's
        // ViewHolder tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater
                    .from(ctx);
            view = inflater.inflate(resource, null);
            ViewHolder holder = new ViewHolder();

            holder.typeImageView = (ImageView) view
                    .findViewById(R.id.local_type_image);
            holder.typeTextView = (TextView) view
                    .findViewById(R.id.local_type_text);
            holder.typeImageViewRight = (ImageView) view
                    .findViewById(R.id.local_type_image_right);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        NativeType nativeType = getItem(position);
        holder.typeTextView.setText(nativeType.typeName);
        // INVISIBLE rather than GONE keeps the arrow's space, so the row keeps the same layout
        // either way; both branches set visibility because a recycled row keeps its last state.
        if (nativeType.chdType == null || nativeType.chdType.size() == 0) {
            holder.typeImageViewRight.setVisibility(View.INVISIBLE);
        } else {
            holder.typeImageViewRight.setVisibility(View.VISIBLE);
        }

        // Background and text colour are set in both branches, otherwise a reused row would keep
        // the selected look of the item it showed before.
        if (nativeType.isSelected) {
            view.setBackgroundColor(ctx.getResources().getColor(R.color.grey));
            holder.typeTextView.setTextColor(ctx.getResources().getColor(
                    R.color.orange));
        } else {
            view.setBackgroundColor(Color.WHITE);
            holder.typeTextView.setTextColor(ctx.getResources().getColor(
                    R.color.black));
        }

        return view;
    }
}
