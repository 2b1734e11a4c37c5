/*
 * Shows the user's orders as four swipeable tabs, one IndentFragment per title in mTitles, with a
 * ViewPagerIndicator strip above the ViewPager. initView sets up the strip, has initDatas build
 * the fragments and the adapter, then attaches the adapter and binds the strip to the pager. The
 * title-bar back button just finishes the screen.
 */
package com.jalvavel.llniu.student;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.fragment.IndentFragment;
import com.jalvavel.llniu.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyIndentActivity extends BaseActivity {

    private ViewPagerIndicator mIndicator;//title的主体
    private ViewPager mViewPager;//页面的主体
    //title的标题
    private List<String> mTitles = Arrays.asList("全部", "待支付", "已支付", "退款");
    /**
     * Filled once by initDatas in the same order as mTitles, so tab i and page i refer to the same
     * title.
     */
    private List<IndentFragment> mContents = new ArrayList<>();//viewPager的主体
    private FragmentPagerAdapter mAdapter;//viewpager的adapter


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_indent);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("我的订单", 0, 0);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mIndicator = (ViewPagerIndicator) findViewById(R.id.activity_my_indent_tabs);
        mViewPager = (ViewPager) findViewById(R.id.activity_my_indent_pager);
        //indicator为一个固定值
        mIndicator.setVisibleTabCount(4);
        //title数据
        mIndicator.setTabItemTitles(mTitles);
        //每个viewPager数据
        initDatas();

        //将每个viewPager数据适配
        mViewPager.setAdapter(mAdapter);
        //viewPager和indicator绑定
        mIndicator.setViewPager(mViewPager, 0);

    }

    @Override
    protected void doLogicAfterInitView() {

    }


    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * Must run before mViewPager.setAdapter in initView, because mAdapter is only created here.
     * Calling it twice would append a second set of fragments.
     */
    private void initDatas() {
        for (String title : mTitles) {
            IndentFragment tabFragment = IndentFragment
                    .newInstance(title);
            mContents.add(tabFragment);
        }
        // FragmentPagerAdapter asks getItem only for pages not yet added to the fragment manager.
        // Here it hands back the prebuilt instances, so getCount equals the number of titles.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mContents.get(position);
            }

        };
    }
}
