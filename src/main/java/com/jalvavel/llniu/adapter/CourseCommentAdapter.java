/*
 * Lists course comments with an avatar, a name, a time, the content and a star rating, taken from
 * CourseDetailsInfo.CommentdataBean entries. The constructor reads the height of the red_star
 * drawable once. Each new ViewHolder then sizes its RatingBar to that height with wrap-content
 * width. getView reuses rows through a holder stored as the view tag, binds the text directly, and
 * loads the avatar asynchronously with circular 32dp options, using the image view's tag to guard
 * against recycled rows.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.CourseDetailsInfo;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CourseCommentAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;

    private List<CourseDetailsInfo.CommentdataBean> mDatas;

    private ImageOptions mImageOptions;

    /**
     * This shared field is overwritten by every getView call, so it holds whichever comment was
     * bound last.
     */
    private CourseDetailsInfo.CommentdataBean commentdataBean;
    private int scoreHeight;

    public CourseCommentAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
        // Avatars are decoded at 32dp square and cropped to a circle, with default_1 shown while
        // loading and on failure.
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
                .setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
        // The decoded bitmap is only measured. Its pixel height becomes scoreHeight, which every
        // ViewHolder constructor reads; the constructor sets it before any row can be created.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.red_star);
        scoreHeight = bm.getHeight();
    }

    public void setDatas(List<CourseDetailsInfo.CommentdataBean> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so comments already shown keep their positions.
     */
    public void addDatas(List<CourseDetailsInfo.CommentdataBean> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_course_comment, null);
            // The rating bar is resized only here, when a row is first created; recycled rows keep
            // the size they were given.
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        commentdataBean = mDatas.get(position);
        holder.item_rated_detail_time_s.setText(commentdataBean.getUser_evaluate_time());
        holder.item_rated_detail_name_s.setText(commentdataBean.getUser_name());
        // The content goes through Utils.getBase64 before display, unlike the name and time, which
        // are shown as received.
        holder.item_rated_detail_question_s.setText(Utils.getBase64(commentdataBean.getUser_evaluate_content()));

        // The avatar arrives asynchronously: the row shows the default avatar until it does, and a
        // late callback is dropped once the row shows another comment.
        final String headUrl = "http://app.example/" + commentdataBean.getHead_image();
        // The URL is stored as the tag before the request so the callback can compare it. If the
        // row is rebound to comment B while A's avatar is loading, the tag holds B's URL and A's
        // drawable is ignored.
        holder.item_rated_detail_head_s.setTag(headUrl);
        holder.item_rated_detail_head_s.setImageResource(R.drawable.default_1);
        x.image().loadDrawable(headUrl, mImageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                if (headUrl.equals(holder.item_rated_detail_head_s.getTag())) {
                    holder.item_rated_detail_head_s.setImageDrawable(result);
                }
            }

            // Errors leave the default_1 image that was set before the request.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // The star value arrives as a string and must parse as a float, otherwise Float.parseFloat
        // throws NumberFormatException; for example "4.5" sets four and a half stars.
        holder.item_rated_detail_rated.setRating(Float.parseFloat(commentdataBean.getUser_evaluate_star()));
        return convertView;
    }

    class ViewHolder {
        TextView item_rated_detail_name_s, item_rated_detail_time_s, item_rated_detail_question_s;
        ImageView item_rated_detail_head_s,item_hot;
        RatingBar item_rated_detail_rated;

        public ViewHolder(View view) {
            item_rated_detail_name_s = (TextView) view.findViewById(R.id.item_rated_detail_name_s);
            item_rated_detail_time_s = (TextView) view.findViewById(R.id.item_rated_detail_time_s);
            item_rated_detail_question_s = (TextView) view.findViewById(R.id.item_rated_detail_question_s);
            item_rated_detail_head_s = (ImageView) view.findViewById(R.id.item_rated_detail_head_s);
            item_rated_detail_rated = (RatingBar) view.findViewById(R.id.item_rated_detail_rated);
            item_hot = (ImageView) view.findViewById(R.id.item_hot);
            // The cast requires the rating bar's parent in item_course_comment to be a
            // RelativeLayout; any other parent type would throw ClassCastException here.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item_rated_detail_rated.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = scoreHeight;
            item_rated_detail_rated.setLayoutParams(lp);
            view.setTag(this);
        }

    }
}
