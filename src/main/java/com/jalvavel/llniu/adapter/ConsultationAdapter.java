/*
 * Shows a list of news items, each with a title, a time, an image and a hot marker, bound from
 * ConsultInfo.NewsListBean entries. setDatas replaces the list and addDatas appends to it, and
 * both trigger a redraw. getView inflates a row only once, lets the ViewHolder constructor attach
 * itself as the view's tag, and rebinds the fields on every call.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.ConsultInfo;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ConsultationAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;

    private List<ConsultInfo.NewsListBean> mDatas;

    private ImageOptions mImageOptions;

    public ConsultationAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
    }

    public void setDatas(List<ConsultInfo.NewsListBean> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so earlier entries keep their order: [a, b] plus [c] gives [a, b,
     * c].
     */
    public void addDatas(List<ConsultInfo.NewsListBean> data) {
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
        // The position doubles as the id, so ids follow list order rather than the news item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("getview", "getView: " + mDatas.size());
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_consultation, null);
            // The holder is not kept in a local here; its constructor stores itself as the view's
            // tag, which the next line reads back for both fresh and recycled views.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ConsultInfo.NewsListBean newsListBean = mDatas.get(position);
        // A null entry skips binding, so a recycled row keeps the text and image from its previous
        // item.
        if (newsListBean != null) {
            String time = newsListBean.getNews_time();
            String title = newsListBean.getNews_title();
            String imgUrl = newsListBean.getNews_image();
            holder.item_consultation_title.setText(title);
            holder.item_consultation_time.setText(time);
            // The image path is appended to the fixed server prefix and loaded asynchronously into
            // the row's image view.
            x.image().bind(holder.item_consultation_img, "http://app.example/" + imgUrl);
            // Only type "1" hides the hot marker and every other value shows it; because both
            // branches set visibility, a recycled row never carries over the previous state.
            if (!newsListBean.getNews_type().equals("1")) {
                holder.item_hot.setVisibility(View.VISIBLE);
            } else {
                holder.item_hot.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView item_consultation_title, item_consultation_time;
        ImageView item_consultation_img,item_hot;

        public ViewHolder(View view) {
            item_consultation_title = (TextView) view.findViewById(R.id.item_consultation_title);
            item_consultation_time = (TextView) view.findViewById(R.id.item_consultation_time);
            item_consultation_img = (ImageView) view.findViewById(R.id.item_consultation_img);
            item_hot = (ImageView) view.findViewById(R.id.item_hot);
            view.setTag(this);
        }

    }
}
