/*
 * Binds a list of RedPacket records to red_packet_list_item rows, showing the receipt time, name,
 * amount and picture, and reuses each row's child views through a ViewHolder kept in the row's
 * tag.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.RedPacket;
import com.zentafen.carsmile.util.ImageLoaderUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 历史红包列表适配器
 */
public class RedPacketLogAdapter extends BaseAdapter {
    private Context context=null;
    private List<RedPacket> list=null;
    
    /**
     * The list is kept by reference; the constructor asks for a LinkedList, but the adapter only
     * uses it through the List interface.
     */
    public RedPacketLogAdapter(Context context, LinkedList<RedPacket> redPackets) {
        this.context = context;
        this.list = redPackets;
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
        // Position doubles as the row id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once per new row; later binds only rewrite their
        // contents.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.red_packet_list_item, null);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tvGoodsPrice);
            holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivGoodsPic);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        RedPacket redPacket = list.get(position);
        // The receipt time follows a fixed label, and the amount gets 元 appended, e.g. price "5"
        // shows as "5元".
        holder.tvDate.setText("领取时间:"+redPacket.getAdd_time());
        holder.tvGoodsName.setText(redPacket.getName());
        holder.tvGoodsPrice.setText(redPacket.getPrice()+"元");
        //商品图片
        ImageLoaderUtil.getInstance().displayImage(redPacket.getImg_url(), 
                holder.ivGoodsPic, true);
        return convertView;
    }
    
    /**
     * 商品
     */
    class ViewHolder {
        ImageView ivGoodsPic;
        TextView tvGoodsName;
        TextView tvDate;
        TextView tvGoodsPrice;
    }
}
