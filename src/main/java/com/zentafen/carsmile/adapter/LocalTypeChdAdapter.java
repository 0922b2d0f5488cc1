/*
 * Renders the child types of a NativeType category as single text rows and colours the selected
 * child. Count and items come from ArrayAdapter itself, since getCount and getItem are not
 * overridden, and the constructor's layout resource must contain local_type_chd_text.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.NativeType.ChdType;

import java.util.List;

/**
 * 子分类列表适配器
 */
public class LocalTypeChdAdapter extends ArrayAdapter<ChdType> {

    private int resource;
    private Context ctx;

    public LocalTypeChdAdapter(Context context, int resource,
                               List<ChdType> objects) {
        super(context, resource, objects);
        ctx = context;
        this.resource = resource;
    }

    private static class ViewHolder {
        TextView typeTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Inflate only when nothing is recycled; a reused view must already hold this class's
        // ViewHolder tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater
                    .from(ctx);
            view = inflater.inflate(resource, null);
            ViewHolder holder = new ViewHolder();

            holder.typeTextView = (TextView) view
                    .findViewById(R.id.local_type_chd_text);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        ChdType chdType = getItem(position);
        holder.typeTextView.setText(chdType.typeName);
        // Only the text colour marks selection and the background stays as inflated; selected text
        // uses the orange resource, others a fixed ARGB literal, and both branches set it so
        // reused rows are restyled.
        if (chdType.isSelected) {
            holder.typeTextView.setTextColor(ctx.getResources().getColor(
                    R.color.orange));
        } else {
            holder.typeTextView.setTextColor(Color.parseColor("#ff666666"));
        }

        return view;
    }
}
