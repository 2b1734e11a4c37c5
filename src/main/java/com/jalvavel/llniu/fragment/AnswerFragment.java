/*
 * Hosts three question-list pages, all, unsolved and solved, as AnswerFilterFragment instances in
 * a ViewPager driven by a tab indicator, plus a button that opens AskActivity. The titles list
 * sets the tab labels, the page count and each page's filter. Switching pages stops voice playback
 * in every page through stopVoice, which walks mContents. For that reason mContents must hold the
 * page instances actually shown.
 */
package com.jalvavel.llniu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.student.AskActivity;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Student答疑Fragment
 */
public class AnswerFragment extends BaseFragment {
    /**
     * The order is the tab order; each title is passed to its page and picks that page's ask_state
     * filter.
     */
    private List<String> mTitles = Arrays.asList("全部", "未解决", "已解决");
    private List<AnswerFilterFragment> mContents = new ArrayList<>();
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private ViewPagerIndicator mIndicator;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_answer, container, false);
        return mView;
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        mIndicator = (ViewPagerIndicator) mView.findViewById(R.id.fg_answer_tabs);
        mViewPager = (ViewPager) mView.findViewById(R.id.fg_answer_pager);
        mView.findViewById(R.id.fg_answer_ask).setOnClickListener(this);
        initTabs();
    }

    private void initTabs() {
        // Three visible tabs, one for each title.
        mIndicator.setVisibleTabCount(3);
        mIndicator.setTabItemTitles(mTitles);
        // The pages must be built before the adapter is set on the pager.
        initDatas();
        mViewPager.setAdapter(mAdapter);
        // Ties the indicator to the pager, starting on the first tab.
        mIndicator.setViewPager(mViewPager, 0);
        mIndicator.setOnPageChangeLinstener(new ViewPagerIndicator.PageOnChangedLinstener() {
            @Override
            public void onPageSelected(int position) {
                // Stops playback in every page, not only the one just left.
                stopVoice();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        if (v.getId() == R.id.fg_answer_ask) {
            startActivity(AskActivity.class);
        }
    }

    private void initDatas() {
        // Clearing first keeps a rebuilt view from adding duplicate pages, so getCount stays equal
        // to the number of titles.
        mContents.clear();
        for (String title : mTitles) {
            AnswerFilterFragment fragment = AnswerFilterFragment.newInstance(title, getActivity());
            mContents.add(fragment);
        }
        // Child manager, because the pages are nested in this fragment. getItem returns the
        // prebuilt instances; a page the manager still holds from an earlier view is used instead,
        // and instantiateItem puts it in mContents so stopVoice reaches the page shown.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mContents.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                AnswerFilterFragment fragment = (AnswerFilterFragment) super.instantiateItem(container, position);
                mContents.set(position, fragment);
                return fragment;
            }
        };

    }

    /**
     * Each page's stopVoice resets its icon and releases the player only if that page was playing.
     */
    public void stopVoice() {
        if (mContents != null && mContents.size() > 0) {
            for (AnswerFilterFragment fg : mContents) {
                fg.stopVoice();
            }
        }
    }
}
