/*
 * Feeds a sliding-menu list of plain strings, one row per string, and lets the user move a row up
 * to second place or close the slide menu from buttons inside the row. getView builds or reuses a
 * row, gives it a negative right padding, writes the row index into the tags of two child views
 * and attaches click handlers that read that index back. A move edits mDataList in place,
 * refreshes the list with notifyDataSetChanged and only then notifies the registered TopListener
 * through putTop.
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
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

import java.util.List;

public class ContactBookListAdapter extends ArrayAdapter<String> {
	private Context mContext = null;
	/**
	 * The same list handed to the superclass; count, items and rows are all read from it, and the
	 * move-up click reorders it in place.
	 */
	private List<String> mDataList = null;
	/**
	 * Optional; while null, moves still happen but nobody is told.
	 */
	private TopListener mListener = null;

	public ContactBookListAdapter(Context context, List<String> bookList) {
		super(context, R.layout.adapter_contact_book_list_item,
				R.id.artist_name_textview, bookList);
		mContext = context;
		mDataList = bookList;
	}

	public void setTopListener(TopListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list is reported as empty instead of failing.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when it is moved.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String book = mDataList.get(position);
		ViewHolder holder;
		// A recycled view is reused only if it carries this adapter's ViewHolder tag; any other
		// view is replaced by a fresh inflate, so the cast below cannot fail.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			holder = new ViewHolder();
			// Inflated without a parent, so the layout params of the XML root are not resolved
			// against the list.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_contact_book_list_item, null);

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
			holder.mPlayCardView = convertView.findViewById(R.id.rl_paly_card);

			convertView.setTag(holder);
		}

		// Set on every bind, reused or not: a right padding of minus 100dp, converted to pixels by
		// DensityUtil.dip2px, lets the row's children lay out past its right edge.
		convertView.setPadding(0, 0, -DensityUtil.dip2px(mContext, 100), 0);

		final ViewGroup parentView = parent;
		// The click handler reads its index from this tag at click time.
		holder.mDragView.setTag(Integer.valueOf(position));
		// Row 0 is already on top, so its handle gets no handler; clearing it matters because a
		// recycled view may still hold one from another position.
		if (position == 0) {
			holder.mDragView.setOnClickListener(null);
		} else {
			holder.mDragView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close any open slide menu before the list changes under it.
					if (parentView != null
							&& parentView instanceof SlideMenuListView) {
						((SlideMenuListView) parentView).slideBack();
					}
					int index = (Integer) v.getTag();
					// Example: [A, B, C, D] with D tapped at index 3 becomes [A, B, C] after the
					// removal and [A, D, B, C] after the insert below, so the moved row lands
					// right under the first entry, which stays fixed.
					String removeBook = mDataList.remove(index);
					if (mDataList.size() > 0) {
						mDataList.add(1, removeBook);
					} else {
						mDataList.add(0, removeBook);
					}
					notifyDataSetChanged();
					// Called after the list has already been refreshed.
					if (mListener != null) {
						mListener.putTop();
					}
				}
			});
		}
		
		holder.mPlayCardView.setTag(Integer.valueOf(position));
		// This button only closes the slide menu; it changes no data and does not call the
		// listener.
		holder.mPlayCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentView != null
						&& parentView instanceof SlideMenuListView) {
					((SlideMenuListView) parentView).slideBack();
				}
			}
		});

		holder.mBookName.setText(book);
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row; binding uses only
	 * mBookName, mDragView and mPlayCardView.
	 */
	class ViewHolder {
		private ImageView mImageLogo;
		private TextView mBookName;
		private TextView mPeopleName;
		private TextView mCreateTime;
		private ImageView mRemaindImg;
		private ImageView mIsModifyImg;
		private View mDragView;
		private View mPlayCardView;
	}
	
	class ViewHolderNameCard {
		private TextView mCardName;
		private ImageView mSendCard;
		private TextView mGetCard;
		private TextView mGiveCard;
	}

	public interface TopListener {
		/**
		 * Called after a row has been moved up and the list refreshed.
		 */
		void putTop();
		void playCard(String book);
	}
}
