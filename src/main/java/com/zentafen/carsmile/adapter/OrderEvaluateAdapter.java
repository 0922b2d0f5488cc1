/*
 * Shows picture slots for an order evaluation. Each slot is a map whose "localUrl" holds Base64
 * image data and whose "url" records the upload result. A slot with an empty localUrl is the
 * upload placeholder and shows the upload icon. A filled slot shows the decoded bitmap, a delete
 * button and an upload status. Deleting edits the shared list directly and then refreshes the
 * view.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderEvaluateAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's list object itself; the delete button removes entries from it and
     * appends to it in place.
     */
    private List<Map<String, String>> list;

    public OrderEvaluateAdapter(Context context, List<Map<String, String>> listData) {
        this.context = context;
        this.list = listData;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.order_evaluate_item, null);
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
            holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> item = list.get(position);

        // TextUtils.isEmpty treats null as empty, so a missing "localUrl" key also makes the slot
        // a placeholder.
        if (TextUtils.isEmpty(item.get("localUrl"))) {
            holder.ivDel.setVisibility(View.GONE);
            holder.tvState.setVisibility(View.GONE);
            holder.ivLogo.setImageResource(R.drawable.iv_upload);
        } else {
            holder.ivDel.setVisibility(View.VISIBLE);
            holder.tvState.setVisibility(View.VISIBLE);
            // Base64.decode throws IllegalArgumentException on malformed input. If the bytes are
            // not an image, decodeByteArray returns null and the slot shows nothing.
            byte[] data = Base64.decode(item.get("localUrl"), Base64.DEFAULT);
            holder.ivLogo.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }

        // An empty url means the upload is in progress, the literal "false" means it failed and a
        // retry label is shown, and any other value hides the status. On a placeholder the text is
        // still set, but the status stays hidden from the branch above.
        if (TextUtils.isEmpty(item.get("url"))) {
            holder.tvState.setText("正在上传");
        } else if (item.get("url").equals("false")) {
            holder.tvState.setText("请重试");
        } else {
            holder.tvState.setVisibility(View.GONE);
        }

        holder.ivDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped item is removed. When the list was full of images (no empty placeholder
                // last), an empty placeholder is appended, keeping the list size the same.
                if (TextUtils.isEmpty(list.get(list.size() - 1).get("localUrl"))) {
                    // For example, three images plus the placeholder (size 4): deleting image 1
                    // leaves two images and the placeholder, size 3.
                    list.remove(position);
                } else {
                    list.remove(position);
                    Map<String, String> picUrl = new HashMap<String, String>();
                    picUrl.put("localUrl", "");
                    picUrl.put("url", "");
                    picUrl.put("thumb_url", "");
                    list.add(picUrl);
                }
                // Rebinding gives every row a new listener holding its shifted position. Without
                // it, a second tap would use a stale index.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView ivLogo, ivDel;
        TextView tvState;
    }

}
