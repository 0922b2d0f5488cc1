/*
 * Renders comment rows with an avatar, a grade badge, the comment text, the nickname, the date, a
 * star rating, an optional merchant reply and up to five thumbnails. Thumbnail views are rebuilt
 * on each bind and sized from the screen width. Tapping one opens MallImageActivity with every URL
 * from cmt_img_url and the tapped index. The context must be an Activity, because the thumbnail
 * width comes from its window's display metrics.
 */
package com.zentafen.carsmile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MallImageActivity;
import com.zentafen.carsmile.entity.Comment;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<Comment> list;
	private Context context;

	public CommentAdapter(Context context, List<Comment> mList) {
		this.context = context;
		this.list = mList;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Comment comment = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_item, null);
			holder.ivUserPic = (ImageView) convertView
					.findViewById(R.id.ivUserPic);
			holder.ivUserGrade = (ImageView) convertView
					.findViewById(R.id.ivUserGrade);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tvComment);
			holder.tvCommUserName = (TextView) convertView
					.findViewById(R.id.tvCommUserName);
			holder.tvCommDate = (TextView) convertView
					.findViewById(R.id.tvCommDate);
			holder.ratBarEvaluate = (RatingBar) convertView
					.findViewById(R.id.ratBarEvaluate);
			holder.layImgs = (LinearLayout) convertView
					.findViewById(R.id.layImgs);
			holder.layReply = (LinearLayout) convertView
					.findViewById(R.id.layReply);
			holder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoaderUtil.getInstance().displayImage(comment.getU_img_url(),
				holder.ivUserPic, true);
		
		// Grades "1" to "10" each select their own badge drawable; any other value leaves the
		// image view unchanged.
		if(comment.getGrade().equals("1")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade1);
		}
		if(comment.getGrade().equals("2")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade2);
		}
		if(comment.getGrade().equals("3")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade3);
		}
		if(comment.getGrade().equals("4")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade4);
		}
		if(comment.getGrade().equals("5")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade5);
		}
		if(comment.getGrade().equals("6")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade6);
		}
		if(comment.getGrade().equals("7")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade7);
		}
		if(comment.getGrade().equals("8")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade8);
		}
		if(comment.getGrade().equals("9")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade9);
		}
		if(comment.getGrade().equals("10")){//等级
			holder.ivUserGrade.setImageResource(R.drawable.img_user_grade10);
		}
		

		holder.tvComment.setText(comment.getRemark());
		holder.tvCommUserName.setText(comment.getNick_name());
		holder.tvCommDate.setText(comment.getAdd_time());
		// An empty score becomes "0" before parsing, so "" gives 0 stars and "4.5" gives 4.5.
		holder.ratBarEvaluate.setRating(Float.valueOf(StringUtils
				.emptyStrToZero(comment.getScore())));
		// The text is cleared as well as hidden, so a recycled row never shows another comment's
		// reply.
		if (TextUtils.isEmpty(comment.getReply())) {
			holder.layReply.setVisibility(View.GONE);
			holder.tvReply.setText("");
		} else {
			holder.layReply.setVisibility(View.VISIBLE);
			String addStr = "商家回复:";
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(235,
					99, 99));
			SpannableStringBuilder builder = new SpannableStringBuilder(addStr
					+ " " + comment.getReply());
			// The span covers only the prefix, so the prefix is red and the reply after the space
			// keeps the default colour.
			builder.setSpan(redSpan, 0, addStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvReply.setText(builder);
		}
		if (!TextUtils.isEmpty(comment.getCmt_thumb_url())) {
			// A recycled row's layout still holds the thumbnails of its earlier comment, so they
			// are removed before new ones are added.
			holder.layImgs.removeAllViews();
			holder.layImgs.setVisibility(View.VISIBLE);
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）

			int layPaddingLeft = holder.layImgs.getPaddingLeft();
			int layPaddingRight = holder.layImgs.getPaddingRight();
			// Five images each have a 2dp margin on both sides, which is ten margins in all.
			// Example: width 1080px, no padding and 2dp = 6px gives (1080 - 60) / 5 = 204px per
			// thumbnail.
			int showWidth = (width - layPaddingLeft - layPaddingRight - DensityUtil
					.dip2px(context, 2) * 5 * 2) / 5;

			// One LayoutParams object is shared by every thumbnail in the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(showWidth, showWidth);
			lp.setMargins(DensityUtil.dip2px(context, 2), 0,
					DensityUtil.dip2px(context, 2), 0);
			// Thumbnail URLs are comma-separated; any past the fifth are not shown.
			String[] strArray = comment.getCmt_thumb_url().split(",");
			int thumbCount = strArray.length;
			if (thumbCount > 5) {
				thumbCount = 5;
			}
			for (int i = 0; i < thumbCount; i++) {
				ImageView img = new ImageView(context);
				img.setLayoutParams(lp);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setTag(strArray[i]);
				// The click handler reads the index and the row position from these keyed tags,
				// not from the plain tag holding the URL.
				img.setTag(R.id.position, i);
				img.setTag(R.id.position_parent, position);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag(R.id.position);
						int indexParent = (Integer) v
								.getTag(R.id.position_parent);
						// The list is read again at click time through the stored row position.
						// The full-size URLs come from cmt_img_url, and the thumbnail index i is
						// used as the index into them.
						String[] strArray = list.get(indexParent)
								.getCmt_img_url().split(",");
						ArrayList<String> imageUrls = new ArrayList<String>();
						ArrayList<String> imageUrlDescs = new ArrayList<String>();
						for (int i = 0; i < strArray.length; i++) {
							imageUrls.add(strArray[i]);
							// Descriptions form a parallel list of empty strings, the same length
							// as the URL list.
							imageUrlDescs.add("");
						}
						Intent it = new Intent(context,
								MallImageActivity.class);
						it.putExtra("imageUrls", imageUrls);
						it.putExtra("imageUrlDescs", imageUrlDescs);
						it.putExtra("imageIndex", index);
						context.startActivity(it);
					}
				});
				ImageLoaderUtil.getInstance().displayImage(strArray[i], img,
						false);
				holder.layImgs.addView(img);
			}
		} else {
			// The layout is only hidden here, so any thumbnails left over from an earlier bind
			// stay in it, unseen.
			holder.layImgs.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivUserPic,ivUserGrade;
		TextView tvComment, tvCommUserName, tvCommDate, tvReply;
		RatingBar ratBarEvaluate;
		LinearLayout layImgs, layReply;
	}
}
