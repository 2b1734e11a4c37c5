/*
 * Shows a teacher's HdataBean entries as rows with a time span and a text. The span joins the
 * formatted begin and end dates with a hyphen. setDatas replaces, and addDatas appends to, the
 * adapter's own list, each followed by a redraw. getView inflates one row layout and reuses its
 * text views through a ViewHolder kept as the view's tag.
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

public class TeacherJingliAdapter extends BaseAdapter{

    private List<TeacherDetailInfo.HdataBean> mDatas;
    private LayoutInflater inflater;

    public TeacherJingliAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        this.mDatas=new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show until another call.
     */
    public void setDatas(List<TeacherDetailInfo.HdataBean> hdataBeans){
        this.mDatas.clear();
        this.mDatas.addAll(hdataBeans);
        this.notifyDataSetChanged();
    }

    public void addDatas(List<TeacherDetailInfo.HdataBean> hdataBeans){
        this.mDatas.addAll(hdataBeans);
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public TeacherDetailInfo.HdataBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder=null;
        if(convertView==null){
            mHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_teacher_jingli,parent,false);
            mHolder.time = (TextView) convertView.findViewById(R.id.item_teacher_jingli_year);
            mHolder.content = (TextView) convertView.findViewById(R.id.item_teacher_jingli_content);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry sets nothing, leaving a recycled row with an earlier position's text.
        TeacherDetailInfo.HdataBean hdataBean=mDatas.get(position);
        if(hdataBean!=null){
            // Each end is formatted on its own, so "2010-09-01" and "2014-06-30" show as
            // "2010年9月-2014年6月". An end without a hyphen becomes empty, leaving only the other
            // side of the hyphen.
            mHolder.time.setText(getDate(hdataBean.getBegin_day())+"-"+getDate(hdataBean.getEnd_day()));
            mHolder.content.setText(hdataBean.getHistory_content());
        }
        return convertView;
    }

    private class ViewHolder{
        TextView time;
        TextView content;
    }

    /**
     * Unlike the other adapters' copies, any non-empty month part is kept here: "2015-3" gives
     * "2015年3月" and "2015-03" also gives "2015年3月". An empty month part, as in "2015--01", gives
     * only "2015年". A string with no hyphen returns an empty string.
     */
    private String getDate(String datetime){
        String[] array = datetime.split("-");
        if(array.length<2){
            return "";
        }
        StringBuffer date=new StringBuffer();
        date.append(array[0]);
        date.append("年");
        if(array[1].length()>0){
            String month=array[1].substring(0,1).equals("0")? array[1].substring(1) : array[1];
            date.append(month);
            date.append("月");
        }
        return date.toString();
    }

}
