/*
 * Shows a teacher's CdataBean entries as rows of a date and a text. getDate rewrites the
 * hyphenated date as year and month with Chinese unit characters. setDatas replaces, and addDatas
 * appends to, the adapter's own list, each followed by a redraw. getView inflates one row layout
 * and keeps the looked-up text views in a ViewHolder stored as the view's tag.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.TeacherDetailInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherChengjiuAdapter extends BaseAdapter{

    private List<TeacherDetailInfo.CdataBean> mDatas;
    private LayoutInflater inflater;

    public TeacherChengjiuAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        this.mDatas=new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list, so later edits to the caller's list are not
     * seen until another call.
     */
    public void setDatas(List<TeacherDetailInfo.CdataBean> cdataBeans){
        this.mDatas.clear();
        this.mDatas.addAll(cdataBeans);
        this.notifyDataSetChanged();
    }

    public void addDatas(List<TeacherDetailInfo.CdataBean> cdataBeans){
        this.mDatas.addAll(cdataBeans);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public TeacherDetailInfo.CdataBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder=null;
        // Only a new view needs the lookups; a recycled one already holds its ViewHolder in its
        // tag.
        if(convertView==null){
            mHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_teacher_chengjiu,parent,false);
            mHolder.time = (TextView) convertView.findViewById(R.id.item_teacher_chengjiu_year);
            mHolder.bisai = (TextView) convertView.findViewById(R.id.item_teacher_chengjiu_bisai);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }

        // With a null entry nothing is set, so a recycled row keeps the text of whatever position
        // it showed before.
        TeacherDetailInfo.CdataBean cdataBean=mDatas.get(position);
        if(cdataBean!=null){
            mHolder.time.setText(getDate(cdataBean.getSuccesse_time()));
            mHolder.bisai.setText(cdataBean.getSuccesse_content());
        }
        return convertView;
    }

    private class ViewHolder{
        TextView time;
        TextView bisai;
    }

    /**
     * Keeps only year and month: "2016-07-01" becomes "2016年7月". A date without a hyphen yields an
     * empty string. A month part of one character, as in "2016-7", contributes nothing, giving
     * "2016年". One leading zero is stripped from a longer month.
     */
    private String getDate(String datetime){
        String[] array = datetime.split("-");
        if(array.length<2){
            return "";
        }
        StringBuffer date=new StringBuffer();
        date.append(array[0]);
        date.append("年");
        if(array[1].length()>1){
            String month=array[1].substring(0,1).equals("0")? array[1].substring(1) : array[1];
            date.append(month);
            date.append("月");
        }
        return date.toString();
    }

}
