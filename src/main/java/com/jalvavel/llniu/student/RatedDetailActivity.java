/*
 * Shows three tabs of FragmentRated pages in a ViewPager with a ViewPagerIndicator. Each page is
 * built from its tab title and the course_name extra, and the name extra becomes the screen title.
 */
package com.jalvavel.llniu.student;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.fragment.FragmentRated;
import com.jalvavel.llniu.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RatedDetailActivity extends BaseActivity {

    private List<String> mTitles = Arrays.asList("全部", "老师课评", "我的评价");
    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private List<FragmentRated> mContents = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private String name;
    private String course_name;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_rated_detail);
    }

    @Override
    protected void doLogicBeforeInitView() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null){
            name = bundle.getString("name");
            course_name = bundle.getString("course_name");
        }
        // If the intent carries no extras, name and course_name stay null and the title is null.
        initTitles(name,0,0);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mIndicator = (ViewPagerIndicator) findViewById(R.id.activity_my_rated_detail_tabs);
        mViewPager = (ViewPager) findViewById(R.id.activity_my_rated_detail_pager);
        mIndicator.setVisibleTabCount(3);
        mIndicator.setTabItemTitles(mTitles);
        // Must run before setAdapter, because mAdapter is only created inside initDatas.
        initDatas();
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager, 0);
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Builds one fragment per title, all sharing the same course_name, so the page order
        // matches the tab order.
        for (String title : mTitles) {
            mContents.add(FragmentRated
                    .newInstance(title,course_name));
        }

        // The adapter serves the prebuilt fragments from mContents, giving a count of three.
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
