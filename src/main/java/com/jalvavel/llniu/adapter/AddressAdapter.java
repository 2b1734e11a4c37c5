/*
 * Feeds a list view with regions and shows only each region's name, one text view per row. The
 * adapter owns its own list: setDatas replaces the contents and asks the view to redraw. getView
 * reuses rows through a ViewHolder kept in the view's tag.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.GetAddressInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区列表，每行显示地区名称
 */
public class AddressAdapter extends BaseAdapter {

    private List<GetAddressInfo> mDatas;
    private LayoutInflater inflater;

    public AddressAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mDatas = new ArrayList<>();
    }

    /**
     * Copies the items into the internal list, so later changes to the caller's list are not seen;
     * a null argument throws from addAll after the old items are already cleared.
     */
    public void setDatas(List<GetAddressInfo> datas) {
        this.mDatas.clear();
        this.mDatas.addAll(datas);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public GetAddressInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id does not follow its item after setDatas.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A row is inflated only when no recycled view is offered; the holder then saves the
        // findViewById lookup on every reuse.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.views_item_address, parent, false);
            mHolder.name = (TextView) convertView.findViewById(R.id.views_address_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.name.setText(mDatas.get(position).getRegion_name());
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
