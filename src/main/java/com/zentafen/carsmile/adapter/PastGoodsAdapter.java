/*
 * Binds a list of Goods to past_goods_list_item rows, caching child views in a ViewHolder tag so
 * recycled rows skip the lookups. Each bind writes distance, title, sell price, a labelled market
 * price and a labelled sold count, loads the picture, and applies a negative right padding.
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

/**
 * 过期或下架商品列表适配器
 */
public class PastGoodsAdapter extends BaseAdapter {
    private Context context=null;
    private List<Goods> list=null;
    
    public PastGoodsAdapter(Context context, List<Goods> list) {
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
        // The row id comes from the goods id through Long.valueOf, so it stays tied to the item
        // rather than to its position; if that id is a string it must parse as a long or this
        // throws.
        return Long.valueOf(list.get(position).getId());
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.past_goods_list_item, null);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tvGoodsPrice);
            holder.tvCashBack = (TextView) convertView.findViewById(R.id.tvCashBack);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            holder.tvGoodsDesc = (TextView) convertView.findViewById(R.id.tvGoodsDesc);
            holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivGoodsPic);
            holder.tvSaleCount = (TextView) convertView.findViewById(R.id.tvSaleCount);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        Goods goods = list.get(position);
        holder.tvDistance.setText(goods.getDistance());
        holder.tvGoodsName.setText(goods.getTitle());
        // The sell price is set with no prefix added here, while the market price gets a fixed
        // label and a ￥ sign.
        holder.tvGoodsPrice.setText(goods.getSell_price());
        holder.tvCashBack.setText("门市价:￥"+goods.getMarket_price());

        holder.tvSaleCount.setText("已售"+goods.getSell_count());
        //商品图片
        ImageLoaderUtil.getInstance().displayImage(goods.getImg_url(), holder.ivGoodsPic, false);
        // A negative right padding of 100 dp lets the row content run 100 dp past the row's right
        // edge, out of view; it is reapplied on every bind so recycled rows keep it.
        convertView.setPadding(0, 0, -DensityUtil.dip2px(context, 100), 0);
        return convertView;
    }
    

    
    /**
     * 带格式字符串的格式化，值为空时直接返回"0"
     * @param textId String.xml文本资源ID
     * @param value 要格式化的值
     */
    private String getStringNumFormat(int textId, String value) {
        // An empty value returns a bare "0" that is not put into the resource template; otherwise
        // value is substituted as the first format argument of the string resource.
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        return context.getString(textId, value);
    }
    
    /**
     * 商品
     */
    class ViewHolder {
        ImageView ivGoodsPic;
        TextView tvGoodsName;
        TextView tvGoodsDesc;
        TextView tvDistance;
        TextView tvCashBack;
        TextView tvSaleCount;
        TextView tvGoodsPrice;
    }
}
