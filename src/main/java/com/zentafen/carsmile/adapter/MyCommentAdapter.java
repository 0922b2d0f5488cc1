/*
 * Lists comments with their text, author name, date, a star rating from the score, an anonymity
 * label and up to five thumbnails. Tapping the shop area opens ShopDetailActivity for the
 * comment's shop. Tapping a thumbnail opens MallImageActivity with that comment's full image list
 * and the tapped index. Thumbnails are rebuilt on every bind, sized from the screen width so that
 * five fit across, and the context must be an Activity because the screen is measured through its
 * window manager.
 */
package com.zentafen.carsmile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MallImageActivity;
import com.zentafen.carsmile.activity.ShopDetailActivity;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.Comment;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> list;

    public MyCommentAdapter(Context context, List<Comment> list) {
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
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The comment is read first so the click handlers below capture this row's comment.
        final Comment comment = list.get(position);
        // Unlike MessageTypeAdapter, a non-null convertView is assumed to carry a ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_comment_item, null);
            holder.layShopDetail = (RelativeLayout) convertView.findViewById(R.id.layShopDetail);
            holder.ivUserGrade = (ImageView) convertView.findViewById(R.id.ivUserGrade);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            holder.tvCommUserName = (TextView) convertView.findViewById(R.id.tvCommUserName);
            holder.tvCommDate = (TextView) convertView.findViewById(R.id.tvCommDate);
            holder.ratBarEvaluate = (RatingBar) convertView.findViewById(R.id.ratBarEvaluate);
            holder.layImgs = (LinearLayout) convertView.findViewById(R.id.layImgs);
            holder.tvIsAnonymous = (TextView) convertView.findViewById(R.id.tvIsAnonymous);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvComment.setText(comment.getRemark());
        holder.tvCommUserName.setText(comment.getName());
        holder.tvCommDate.setText(comment.getAdd_time());
        holder.ratBarEvaluate.setRating(Float.valueOf(StringUtils.emptyStrToZero(comment.getScore())));

        // The anonymous flag is compared ignoring case, and a null flag throws. When the comment
        // is not anonymous, the label shows the nick name of the session user in LocSession, not
        // the comment's name field.
        if (comment.getIs_anonymous().equalsIgnoreCase("true")) {
            holder.tvIsAnonymous.setText("匿名评价");
        } else {
            holder.tvIsAnonymous.setText(LocSession.userInfo.getNick_name());
        }

        // The listener is replaced on each bind so it captures this comment's shop id under the
        // key "storeID".
        holder.layShopDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentShop = new Intent(context, ShopDetailActivity.class);
                intentShop.putExtra("storeID", comment.getShop_id());
                context.startActivity(intentShop);
            }
        });
        if (!TextUtils.isEmpty(comment.getCmt_thumb_url())) {
            // Old thumbnails are removed first because a recycled row still holds the images from
            // its previous comment.
            holder.layImgs.removeAllViews();
            holder.layImgs.setVisibility(View.VISIBLE);

            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(metric);
            int width = metric.widthPixels;
            int layPaddingLeft = holder.layImgs.getPaddingLeft();
            int layPaddingRight = holder.layImgs.getPaddingRight();
            // For example, if the screen is 1080px wide, the padding is 0 and dip2px(2) gives 6,
            // then (1080 - 0 - 60) / 5 = 204px per square thumbnail. The 2dp left and right
            // margins on each of the five thumbnails then use up the 60px.
            int showWidth = (width - layPaddingLeft - layPaddingRight - DensityUtil.dip2px(context, 2) * 10) / 5;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(showWidth, showWidth);
            lp.setMargins(DensityUtil.dip2px(context, 2), 0, DensityUtil.dip2px(context, 2), 0);

            // Only the first five parts are shown. For example, "a,b,c,d,e,f,g" splits into 7
            // parts, and the count is capped to 5.
            String[] strArray = comment.getCmt_thumb_url().split(",");
            int thumbCount = strArray.length;
            if (thumbCount > 5) {
                thumbCount = 5;
            }

            for (int i = 0; i < thumbCount; i++) {
                ImageView img = new ImageView(context);
                img.setLayoutParams(lp);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The plain tag holds the URL. The keyed tags hold the thumbnail index and the row
                // position, and these are what the click handler reads.
                img.setTag(strArray[i]);
                img.setTag(R.id.position, i);
                img.setTag(R.id.position_parent, position);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int index = (Integer) v.getTag(R.id.position);
                        int indexParent = (Integer) v.getTag(R.id.position_parent);
                        // Full-size images come from cmt_img_url, looked up through the stored row
                        // position, so the tapped index matches only if both strings list images
                        // in the same order. One empty description is added per URL, which keeps
                        // the two lists the same length.
                        String[] strArray = list.get(indexParent).getCmt_img_url().split(",");
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        ArrayList<String> imageUrlDescs = new ArrayList<String>();
                        for (int i = 0; i < strArray.length; i++) {
                            imageUrls.add(strArray[i]);
                            imageUrlDescs.add("");
                        }

                        Intent it = new Intent(context, MallImageActivity.class);
                        it.putExtra("imageUrls", imageUrls);
                        it.putExtra("imageUrlDescs", imageUrlDescs);
                        it.putExtra("imageIndex", index);
                        context.startActivity(it);
                    }
                });

                ImageLoaderUtil.getInstance().displayImage(strArray[i], img, false);
                holder.layImgs.addView(img);

            }

        } else {
            // The container is hidden, not emptied. Its old thumbnails stay until a later bind
            // that has thumbnails clears them.
            holder.layImgs.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout layShopDetail;
        ImageView ivUserGrade;
        TextView tvComment, tvCommUserName, tvCommDate, tvIsAnonymous;
        RatingBar ratBarEvaluate;
        LinearLayout layImgs;
    }


}
