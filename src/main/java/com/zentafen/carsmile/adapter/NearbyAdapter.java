/*
 * Binds Goods items to rows showing name, sell price, title, market price, distance, district and
 * a picture loaded through ImageLoaderUtil. Rows are inflated once and reused through a ViewHolder
 * kept in the view tag.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.Goods;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.util.DensityUtil;

import java.util.List;

public class NearbyAdapter extends BaseAdapter {
    private Context context;
    private List<Goods> list;

    public NearbyAdapter(Context context, List<Goods> list) {
        this.context = context;
        this.list = list;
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
        // The id is parsed from the Goods string id. Long.valueOf throws NumberFormatException if
        // that id is null or not a decimal number.
        return Long.valueOf(list.get(position).getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mall_nearly_local_list_item, null);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tvGoodsPrice);
            holder.tvCashBack = (TextView) convertView.findViewById(R.id.tvCashBack);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            holder.tvGoodsDesc = (TextView) convertView.findViewById(R.id.tvGoodsDesc);
            holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivGoodsPic);
            holder.tvSaleCount = (TextView) convertView.findViewById(R.id.tvSaleCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods goods = list.get(position);
        holder.tvDistance.setText(goods.getDistance());
        holder.tvGoodsName.setText(goods.getName());
        holder.tvGoodsPrice.setText(goods.getSell_price());
        holder.tvGoodsDesc.setText(goods.getTitle());
        // The market price is shown after a fixed label and a yuan sign.
        holder.tvCashBack.setText("门市价:￥" + goods.getMarket_price());
        // The district text goes into the view named for the sale count.
        holder.tvSaleCount.setText(goods.getDistrict());
        ImageLoaderUtil.getInstance().displayImage(goods.getImg_url(), holder.ivGoodsPic, false);

        // This is the same 100dp negative right padding as in MessageTypeAdapter, applied on every
        // bind.
        convertView.setPadding(0, 0, -DensityUtil.dip2px(context, 100), 0);
        return convertView;
    }

    private String getStringNumFormat(int id, String str) {
        // Returns "0" for null or empty input. Otherwise it formats string resource id with str as
        // its single argument; for example, "12" is inserted into that resource's placeholder.
        return TextUtils.isEmpty(str) ? "0" : context.getString(id, str);
    }

    class ViewHolder {
        TextView tvGoodsName, tvGoodsPrice, tvCashBack, tvDistance, tvGoodsDesc, tvSaleCount;
        ImageView ivGoodsPic;
    }

}
