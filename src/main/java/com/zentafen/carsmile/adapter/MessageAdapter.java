/*
 * Lists Message objects in a SlideMenuListView showing each message's title, and lets a tap on the
 * row's drag handle close the slide menu and delete that message. getView reuses a row only when
 * its tag is a ViewHolder, otherwise inflates adapter_message_item, and applies a negative right
 * padding on every bind. Deletion edits mDataList, the list the caller passed in, and then
 * refreshes the view with notifyDataSetChanged.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.Message;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

import java.util.List;

/**
 * 消息适配器
 */
public class MessageAdapter extends ArrayAdapter<Message> {
	private Context mContext = null;
	/**
	 * Read by getCount, getItem and getView, and shrunk in place by the delete click.
	 */
	private List<Message> mDataList = null;
	private TopListener mListener = null;

	public MessageAdapter(Context context, List<Message> mMsgList) {
		super(context, R.layout.adapter_message_item,
				R.id.artist_name_textview, mMsgList);
		mContext = context;
		mDataList = mMsgList;
	}

	public void setTopListener(TopListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list is reported as empty.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Message getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views whose tag is not a ViewHolder are inflated afresh rather than reused, so the cast
		// cannot fail.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_message_item, null);

			holder.mImageLogo = (ImageView) convertView
					.findViewById(R.id.adapter_contact_book_list_logo);
			holder.mBookName = (TextView) convertView
					.findViewById(R.id.contact_book_name);
			holder.mPeopleName = (TextView) convertView
					.findViewById(R.id.contact_book_people_name);
			holder.mCreateTime = (TextView) convertView
					.findViewById(R.id.contact_book_create_time);
			holder.mRemaindImg = (ImageView) convertView
					.findViewById(R.id.adapter_contact_book_list_remaind_img);
			holder.mIsModifyImg = (ImageView) convertView
					.findViewById(R.id.adapter_contact_book_list_is_modify);
			holder.mDragView = convertView.findViewById(R.id.drag_handle);

			convertView.setTag(holder);
		}

		// A right padding of minus 100dp in pixels, set on every bind, lets the row's content
		// extend past its right edge.
		convertView.setPadding(0, 0, -DensityUtil.dip2px(mContext, 100), 0);

		final Message message = mDataList.get(position);
		
		// Only the title is bound; the other holder views keep their layout defaults.
		holder.mBookName.setText(message.getTitle());
		
		final ViewGroup parentView = parent;
		// The click handler reads its index back from this tag.
		holder.mDragView.setTag(Integer.valueOf(position));
		holder.mDragView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentView != null && parentView instanceof SlideMenuListView) {
					((SlideMenuListView) parentView).slideBack();
				} 
				// Example: with [M0, M1, M2], tapping row 1 leaves [M0, M2]; every row, row 0
				// included, can be deleted this way.
				int index = (Integer) v.getTag();
				mDataList.remove(index);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row; binding uses only
	 * mBookName and mDragView.
	 */
	class ViewHolder {
		private ImageView mImageLogo;
		private TextView mBookName;
		private TextView mPeopleName;
		private TextView mCreateTime;
		private ImageView mRemaindImg;
		private ImageView mIsModifyImg;
		private View mDragView;
	}
	
	class ViewHolderNameCard {
		private TextView mCardName;
		private ImageView mSendCard;
		private TextView mGetCard;
		private TextView mGiveCard;
	}

	public interface TopListener {
		void putTop();
		void playCard(String book);
	}
}
