/*
 * Backs a list view with MessageInfo rows. Callers replace the held list with setDatas or append
 * to it with addDatas, and each call triggers notifyDataSetChanged so the list asks getCount and
 * getView again. getView inflates item_message once per recycled row and caches its child views in
 * a ViewHolder tag. It then fills the title, content and formatted time, picks an icon from the
 * title and type, and shows the unread marker. The adapter copies entries into its own ArrayList,
 * so later changes to a list passed in do not appear until a setter is called again.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.MessageInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

public class MessageAdapter extends BaseAdapter {
    /**
     * Holds the callback given to setmListener; MessageInterface hands a MessageInfo to
     * messageJump.
     */
    private MessageInterface mListener;

    /**
     * 点击监听接口
     *
     * @param mListener
     */
    public void setmListener(MessageInterface mListener) {
        this.mListener = mListener;
    }


    private LayoutInflater inflater;
    private List<MessageInfo> mDatas;
    private ImageOptions mImageOptions;

    public MessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    public void setDatas(List<MessageInfo> data) {
        // Clears before copying so the rows shown match the new list exactly.
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<MessageInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return mDatas.get(position);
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
            convertView = inflater.inflate(R.layout.item_message, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.item_message_title);
            holder.content = (TextView) convertView.findViewById(R.id.item_message_content);
            holder.data = (TextView) convertView.findViewById(R.id.item_message_time);
            holder.item = (LinearLayout) convertView.findViewById(R.id.item_message_parent);
            holder.image = (ImageView) convertView.findViewById(R.id.item_message_img);
            holder.newMsg = (ImageView) convertView.findViewById(R.id.item_message_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MessageInfo bean = mDatas.get(position);
        if (bean != null) {

            // Reset to hidden first because a recycled row may still show the marker from an
            // earlier message; it is shown again below only when getIsRead equals "n".
            holder.newMsg.setVisibility(View.GONE);
            holder.title.setText(bean.getMsgTitle());
            holder.content.setText(bean.getMsgContent());
            // getMsgTime is parsed as a long before formatting, so a null or non-numeric value
            // throws NumberFormatException.
            holder.data.setText(Utils.getDatas(Long.parseLong(bean.getMsgTime())));

            // Order matters: the 问答通知 title wins over type, and type msg or top wins over the 课程通知
            // title. So a 课程通知 message of type msg gets the system icon, and anything unmatched
            // also falls back to the system icon.
            if ("问答通知".equals(bean.getMsgTitle())) {
                holder.image.setImageResource(R.drawable.ask11);
            } else if ("msg".equals(bean.getMsgType()) || "top".equals(bean.getMsgType())) {
                holder.image.setImageResource(R.drawable.system11);
            } else if ("课程通知".equals(bean.getMsgTitle())) {
                holder.image.setImageResource(R.drawable.course11);
            } else {
                holder.image.setImageResource(R.drawable.system11);
            }

            if ("n".equals(bean.getIsRead())) {
                holder.newMsg.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title, content, data;
        LinearLayout item;
        ImageView image, newMsg;
    }

    /**
     * 消息跳转接口
     */
    public interface MessageInterface {
        void messageJump(MessageInfo msgInfo);
    }
}
