/*
 * Shows a full-screen popup that pages through images loaded from a list of URLs with xUtils,
 * starting at a given index. The constructor measures the display to size the popup and dismisses
 * it on outside touches. It then creates one ImageView per URL and a PagerAdapter that binds each
 * URL into its view when the ViewPager asks for that page. A loading dialog is shown while a page
 * loads and is dismissed when the load finishes. Tapping an image closes the popup, and a long
 * press opens a save dialog for that image's URL.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.student.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImgsPopupWindow extends PopupWindow{
    private Context context;
    private View contentView;
    private List<String> mDatas;
    private int position;
    private int mWidth;
    private int mHeight;
    private ViewPager mViewPager;
    private List<ImageView> imgs;
    private ImageOptions options;
    private DialogLoadingManager dialog;

    /**
     * position is the index of the first page shown, and mDatas supplies one URL per page.
     */
    public ImgsPopupWindow(Context context, List<String> mDatas, int position) {
        super();
        contentView = LayoutInflater.from(context).inflate(R.layout.img_popupwindow,null);
        this.mDatas = mDatas;
        this.context = context;
        this.position = position;
        // This must run before setWidth and setHeight, because it is what fills mWidth and
        // mHeight.
        callWidthAndHeight(context);
        this.setContentView(contentView);
        this.setWidth(mWidth);
        this.setHeight(mHeight);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // A touch reported outside the popup dismisses it and is consumed; all other touches
        // return false and go through normal handling.
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsumed = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    isConsumed = true;
                }
                return isConsumed;
            }

        });


        dialog =new DialogLoadingManager(context);

        initDatas();
        initView(context);

    }

    private void initDatas() {
             imgs = new ArrayList<>();
             // Requests decoding at BaseActivity's stored screen size, fitted within the view,
             // using RGB_565 (2 bytes per pixel instead of the 4 of ARGB_8888), with the memory
             // cache on.
             options = new ImageOptions.Builder()
                    .setSize(BaseActivity.mWidth,BaseActivity.mHeight)
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setConfig(Bitmap.Config.RGB_565)
                    .setUseMemCache(true)
                    .setAutoRotate(true)
                    .build();
        // Each ImageView lasts as long as the popup, so a page that leaves and later returns
        // reuses the same view.
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView iv = new ImageView(context);
            imgs.add(iv);
        }
    }

    private void initView(final Context context) {
        mViewPager = (ViewPager)contentView.findViewById(R.id.imgs_popup_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final  ImageView img = imgs.get(position);
                // A loading dialog is shown for every page instantiated, including neighbouring
                // pages the ViewPager prepares in advance, and each load's onFinished dismisses
                // it.
                dialog.showLoadingDialog("加载中...",true);
                x.image().bind(img,mDatas.get(position),options,new Callback.CommonCallback<Drawable>(){

                    @Override
                    public void onSuccess(Drawable result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed load only shows a toast, and the ImageView is left as it is.
                        Toast.makeText(context,"加载失败！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        dialog.dismissDialog();
                    }
                });
                // The view must be in the container before it is returned; destroyItem removes it
                // again, which lets the same view be added back later.
                container.addView(img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isShowing()){
                            dismiss();
                        }
                    }
                });

                img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSaveDialog(context,mDatas.get(position));
                        return false;
                    }
                });

                return imgs.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(imgs.get(position));
            }
        });
        // Jumps to the requested start page once the adapter is in place.
        mViewPager.setCurrentItem(position);

    }

    private void showSaveDialog(Context context, String url) {
        DialogSaveManager save = new DialogSaveManager(context);
        save.showLoadingDialog(url);
    }

    /**
     * Reads the full display size in pixels for the popup's width and height.
     */
    private void callWidthAndHeight(Context context) {
        WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mWidth = outMetrics.widthPixels;
        mHeight = outMetrics.heightPixels;
    }
}
