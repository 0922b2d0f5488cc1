/*
 * Binds a list of Message objects to swipeable rows. Each row shows title, content and post time,
 * greys out read messages and hides their red dot, and picks an icon from the message type. Rows
 * are built once and reused through a ViewHolder kept in the view tag. Each row has a delete
 * handle that carries its current position: tapping it slides the row back when the parent is a
 * SlideMenuListView, then passes that position to the TopListener set through setTopListener,
 * which is left to remove the data.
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

public class MessageTypeAdapter extends ArrayAdapter<Message> {

    private Context mContext = null;
    /**
     * This is the same list reference passed to the superclass, and counting and binding both read
     * it.
     */
    private List<Message> mDataList = null;

    /**
     * Optional. While it is null, tapping the delete handle only slides the row back.
     */
    private TopListener mListener = null;

    public MessageTypeAdapter(final Context context, final List<Message> mMsgList) {
        super(context, R.layout.adapter_message_type_item, R.id.artist_name_textview, mMsgList);
        this.mContext = context;
        this.mDataList = mMsgList;
    }

    public void setTopListener(final TopListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list yields an empty view rather than an exception.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Message getItem(final int position) {
        return mDataList != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // The row id is the position, so ids shift whenever an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is reused only when its tag is a ViewHolder. A null tag or any other tag causes a
        // fresh row to be inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_message_type_item, null);

            holder.mImageLogo = (ImageView) convertView.findViewById(R.id.adapter_contact_book_list_logo);
            holder.mBookName = (TextView) convertView.findViewById(R.id.contact_book_name);
            holder.mPeopleName = (TextView) convertView.findViewById(R.id.contact_book_people_name);
            holder.mCreateTime = (TextView) convertView.findViewById(R.id.contact_book_create_time);
            holder.ivRedPonit = (ImageView) convertView.findViewById(R.id.ivRedPonit);
            holder.mDragView = convertView.findViewById(R.id.drag_handle);

            convertView.setTag(holder);
        }
        // The negative right padding pushes the rightmost 100dp of the row's content past its
        // visible right edge. It is reapplied on every bind, including recycled rows.
        convertView.setPadding(0, 0, -DensityUtil.dip2px(mContext, 100), 0);
        final ViewGroup parentView = parent;
        // The position tag and a new listener are set on every bind, so a recycled row reports the
        // position it now shows, not the one it was built for.
        holder.mDragView.setTag(position);
        holder.mDragView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (parentView != null && parentView instanceof SlideMenuListView)
                    ((SlideMenuListView) parentView).slideBack();
                // The row is slid back before the listener is called, so it closes before its data
                // is removed.
                int index = (Integer) v.getTag();
                if (mListener != null) {
                    mListener.del(index);
                }
            }

        });
        final Message message = mDataList.get(position);
        int colorVal = mContext.getResources().getColor(R.color.black);
        // Only the exact string "true" counts as read; "TRUE" or any other value shows black text
        // and the red dot. A null is_read throws here.
        if (message.getIs_read().equals("true")) {
            colorVal = mContext.getResources().getColor(R.color.grey);
            holder.ivRedPonit.setVisibility(View.GONE);
        } else {
            holder.ivRedPonit.setVisibility(View.VISIBLE);
        }
        holder.mBookName.setTextColor(colorVal);
        holder.mPeopleName.setTextColor(colorVal);
        holder.mCreateTime.setTextColor(colorVal);
        holder.mBookName.setText(message.getTitle());
        holder.mPeopleName.setText(message.getContent());
        holder.mCreateTime.setText(message.getPost_time());

        // The type must be non-null, because equals is called on it below.
        String type = message.getType();

        // Types other than these five show no icon, on a recycled row as on a new one.
        if (type.equals("1")) {
            holder.mImageLogo.setImageResource(R.drawable.img_msg_balance);
        } else if (type.equals("2")) {
            holder.mImageLogo.setImageResource(R.drawable.img_msg_hb);
        } else if (type.equals("3")) {
            holder.mImageLogo.setImageResource(R.drawable.img_msg_order);
        } else if (type.equals("100")) {
            holder.mImageLogo.setImageResource(R.drawable.img_msg_notice);
        } else if (type.equals("101")) {
            holder.mImageLogo.setImageResource(R.drawable.img_msg_system);
        } else {
            holder.mImageLogo.setImageDrawable(null);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView mImageLogo;
        private TextView mBookName;
        private TextView mPeopleName;
        private TextView mCreateTime;
        private ImageView mIsModifyImg;
        private ImageView ivRedPonit;
        private View mDragView;
    }

    public interface TopListener {
        void del(int position);
    }

}
