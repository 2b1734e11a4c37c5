/*
 * Feeds a list view with event tickets: each row shows the ticket name, the event name, a
 * reformatted start time, and city plus address, styled by the ticket's used flag. Callers fill
 * the list through setDatas or addDatas. getView binds the row at a position and reuses rows
 * through a ViewHolder stored as the view's tag. Tapping a row's code area hands the ticket URL to
 * the listener set by setOnMyListener. Tapping the row body opens EventDetailsActivity with the
 * event's key, URL and state.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.MyEventInfo;
import com.jalvavel.llniu.student.EventDetailsActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * 我的活动
 */
public class MyEventAdapter extends BaseAdapter {

    private List<MyEventInfo> mDatas;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Receives taps on the code area; it stays null until setOnMyListener is called, and while
     * null those taps do nothing.
     */
    private MyQRInterface mListener;

    private String eventId;
    private String eventUrl;
    private int state;


    public void setOnMyListener(MyQRInterface mListener) {
        this.mListener = mListener;
    }


    /**
     * Callback for the code area; showMyQR receives the string returned by the bound ticket's
     * getTestTicketUrl.
     */
    public interface MyQRInterface {
        void showMyQR(String url);
    }

    private org.xutils.image.ImageOptions mImageOptions;

    public MyEventAdapter(Context context) {
        this.mContext = context;

        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();

        mImageOptions = new org.xutils.image.ImageOptions.Builder()
                .setUseMemCache(true) // 设置使用缓存默认是true  
                .setFailureDrawableId(R.drawable.default_1) // 加载失败后显示的图片  
                .setLoadingDrawableId(R.drawable.default_1) // 加载中默认显示图片资源  
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)// 设置居中显示  
                .setAutoRotate(true).build();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen; a null list throws from addAll after the old rows are already cleared.
     */
    public void setDatas(List<MyEventInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows; duplicates stay as separate rows.
     */
    public void addDatas(List<MyEventInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a slot rather than a ticket and changes meaning after
        // setDatas.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its holder, so only a fresh inflation needs one; the
        // getTag cast below depends on the ViewHolder constructor having called setTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_event, parent, false);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();


        final MyEventInfo myEventInfo = mDatas.get(position);

        final String isApply = myEventInfo.getTicket_used();

        // begin_time must be numeric text or parseLong throws; the indexing below expects
        // Utils.getDatas to return a date and a time separated by a space, with the date split by
        // hyphens into three parts.
        final String[] times = Utils.getDatas(Long.parseLong(myEventInfo.getBegin_time())).split(" ");
        final String[] last = times[0].split("-");

        holder.ticket_type.setText(myEventInfo.getTicket_name());
        holder.my_event_name.setText(myEventInfo.getActivity_name());
        // Rebuilds the date with dots, so a result shaped "yyyy-MM-dd HH:mm" is shown as
        // "yyyy.MM.dd HH:mm".
        holder.my_event_time.setText(last[0] + "." + last[1] + "." + last[2] + " " + times[1]);


        holder.my_event_address.setText(myEventInfo.getActivity_city() + myEventInfo.getActivity_address());
        // Only "0" and "1" restyle the name color, badge image and background; an empty, null or
        // other value skips the switch and leaves whatever styling the reused view last had.
        if (!TextUtils.isEmpty(isApply)) {
            switch (isApply) {
                case "0":
                    holder.my_event_name.setTextColor(Color.parseColor("#876706"));
                    holder.img_type.setImageResource(R.drawable.new_pic_useing);
                    holder.my_event_background.setBackgroundResource(R.drawable.bg_useing);
                    break;
                case "1":
                    holder.my_event_name.setTextColor(Color.parseColor("#777777"));
                    holder.img_type.setImageResource(R.drawable.pic_used);
                    holder.my_event_background.setBackgroundResource(R.drawable.bg_used);
                    break;
            }
        }

        // Listeners are set on every bind so that a recycled view drops the one capturing its
        // previous ticket; each new listener captures this position's myEventInfo.
        holder.get_two_dimension_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.showMyQR(myEventInfo.getTestTicketUrl());
                }
            }
        });
        holder.myEvent_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three extras are keyed "eventId", "eventUrl" and "state"; renaming a key
                // here changes what the started activity receives under that name.
                Bundle bundle = new Bundle();
                bundle.putString("eventId", myEventInfo.getActivity_key());
                bundle.putString("eventUrl", myEventInfo.getActivity_url());
                bundle.putInt("state", myEventInfo.getState());
                Intent intent = new Intent(mContext, EventDetailsActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


    class ViewHolder {
        TextView ticket_type;
        TextView sign_in_txt;
        TextView sign_in_num;
        TextView my_event_name;
        TextView my_event_time;
        TextView my_event_address;
        RelativeLayout myEvent_info;
        LinearLayout my_event_background;
        LinearLayout get_two_dimension_code;

        ImageView img_type;

        /**
         * Looks up the row's views once per inflation and stores the holder as the view's tag,
         * which getView reads back on reuse.
         */
        public ViewHolder(View view) {
            ticket_type = (TextView) view.findViewById(R.id.ticket_type);
            myEvent_info = (RelativeLayout) view.findViewById(R.id.myEvent_info);
            my_event_time = (TextView) view.findViewById(R.id.my_event_time);
            my_event_address = (TextView) view.findViewById(R.id.my_event_address);
            my_event_name = (TextView) view.findViewById(R.id.my_event_name);

            img_type = (ImageView) view.findViewById(R.id.img_type);
            my_event_background = (LinearLayout) view.findViewById(R.id.my_event_background);
            get_two_dimension_code = (LinearLayout) view.findViewById(R.id.get_two_dimension_code);

            view.setTag(this);
        }
    }
}
