/*
 * Backs a list of added course-time entries, each row showing weekday, time and a lesson count
 * with a delete icon. Callers fill the list with setDatas or addDatas, and getView binds rows
 * through a ViewHolder stored as the row's tag. A delete tap removes the entry here and, by the
 * same index, through WriteOrderActivity.delete, so both lists must stay in the same order.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.AddCurseTimeInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.student.WriteOrderActivity;

import java.util.ArrayList;
import java.util.List;

public class AddCourseTimeAdapter extends BaseAdapter {

    private List<AddCurseTimeInfo> mDatas;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Holds the entry bound most recently by getView; it is overwritten on every bind and is not
     * tied to any one row.
     */
    private AddCurseTimeInfo addCurseTimeInfo;

    public AddCourseTimeAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        mDatas = new ArrayList<>();
    }

    public void setDatas(List<AddCurseTimeInfo> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addDatas(List<AddCurseTimeInfo> datas) {
        mDatas.addAll(datas);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_add_course_time, null);
            // The ViewHolder constructor stores itself as the view's tag, so the getTag call below
            // works for new and recycled rows alike.
            holder = new ViewHolder(convertView);
        }
        holder= (ViewHolder) convertView.getTag();
        addCurseTimeInfo = mDatas.get(position);
        holder.add_weekday.setText(addCurseTimeInfo.getWeekday());
        holder.add_time.setText(addCurseTimeInfo.getTime());
        holder.add_curse_num.setText(addCurseTimeInfo.getCourseNum()+"课时");
        // The listener captures this bind's position; after the removal, notifyDataSetChanged
        // rebinds the visible rows, so later rows get listeners with their shifted positions.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatas.remove(position);
                WriteOrderActivity.delete(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView add_weekday,add_time,add_curse_num;
        ImageView delete;
        public ViewHolder(View view) {
            add_weekday = (TextView) view.findViewById(R.id.add_weekday);
            add_time = (TextView) view.findViewById(R.id.add_time);
            add_curse_num = (TextView) view.findViewById(R.id.add_curse_num);
            delete = (ImageView) view.findViewById(R.id.delete);
            view.setTag(this);
        }
    }
}
