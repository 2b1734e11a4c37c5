/*
 * Hosts four content fragments and a "mine" panel behind five tabs, and selectTab is the one place
 * that switches between them. The fragments are created once, added the first time they are
 * selected, and after that shown or hidden rather than replaced, so each keeps its state. Tab 4
 * has no fragment; selecting it hides every added fragment and shows the main_mine view. onResume
 * refreshes the panel's name and message labels from shared preferences each time the screen
 * returns.
 */
package com.jalvavel.llniu.student;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.fragment.AnswerFragment;
import com.jalvavel.llniu.fragment.ConsultationFragment;
import com.jalvavel.llniu.fragment.CourseFragment;
import com.jalvavel.llniu.fragment.EventFragment;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

/**
 * 主界面：课程、资讯、活动、答疑四个 Fragment 和“我的”页面
 */
public class MainActivity extends BaseActivity {

    /**
     * Ordered course, consult, event, answer, mine; the array index is the value passed to
     * selectTab.
     */
    private TextView[] tabs;
    /**
     * Indexes 0 to 3 match the first four tabs; there is no fragment for index 4.
     */
    private Fragment[] fragments;
    private View main_mine;
    private TextView mine_name;
    private TextView mine_message;
    /**
     * Each id here gets this activity as its click listener and has its own case in onEventClick.
     */
    private static final int[] MINE_ENTRIES = {R.id.mine_name, R.id.mine_course, R.id.mine_indent, R.id.mine_evaluate,
            R.id.mine_quiz, R.id.mine_answer, R.id.mine_event, R.id.mine_message, R.id.mine_feedback, R.id.mine_setting};
    /**
     * -1 means nothing is selected yet, so the first selectTab call, whether for 0 or 2, always
     * goes ahead.
     */
    private int current = -1;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void doLogicBeforeInitView() {
        fragments = new Fragment[]{new CourseFragment(), new ConsultationFragment(), new EventFragment(), new AnswerFragment()};
    }

    @Override
    protected void initView() {
        tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_course), (TextView) findViewById(R.id.main_tab_consult),
                (TextView) findViewById(R.id.main_tab_event), (TextView) findViewById(R.id.main_tab_answer),
                (TextView) findViewById(R.id.main_tab_mine)};
        main_mine = findViewById(R.id.main_mine);
        mine_name = (TextView) findViewById(R.id.mine_name);
        mine_message = (TextView) findViewById(R.id.mine_message);
    }

    @Override
    protected void doLogicAfterInitView() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        for (int id : MINE_ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
        // 从推送的活动消息返回时打开“活动”
        selectTab(getIntent().getBooleanExtra("activity", false) ? 2 : 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String name = (String) SharedPreferencesUtils.getParam(this, "user_name", "");
        // A logged-in user with no stored name sees the stored phone number instead; if both are
        // missing, the label is empty.
        if (isLogined()) {
            mine_name.setText(TextUtils.isEmpty(name) ? (String) SharedPreferencesUtils.getParam(this, "user_phone", "") : name);
        } else {
            mine_name.setText("登录/注册");
        }
        // 推送来了新消息
        mine_message.setText((Boolean) SharedPreferencesUtils.getParam(this, "newMsg", false) ? "我的消息（新）" : "我的消息");
    }

    private boolean isLogined() {
        // Logged in means a non-empty session key is stored; the default empty value counts as
        // logged out.
        return !"".equals(SharedPreferencesUtils.getParam(this, "app_session_key", ""));
    }

    private void selectTab(int index) {
        // Re-selecting the current tab returns early, skipping both the transaction and the voice
        // stop.
        if (index == current) {
            return;
        }
        // Leaving the answer tab calls stopVoice on its fragment before switching.
        if (current == 3) {
            ((AnswerFragment) fragments[3]).stopVoice();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only the chosen fragment is added or shown. Every other fragment that is already added
        // is hidden, and fragments never added stay untouched. For index 4 nothing matches, so all
        // added fragments are hidden.
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (fragments[i].isAdded()) {
                    ft.show(fragments[i]);
                } else {
                    ft.add(R.id.main_content, fragments[i]);
                }
            } else if (fragments[i].isAdded()) {
                ft.hide(fragments[i]);
            }
        }
        // commitAllowingStateLoss lets the switch happen even after the activity state has been
        // saved, at the cost that the change may be lost if the activity is restored.
        ft.commitAllowingStateLoss();
        // The mine panel is a plain view, not a fragment, so its visibility is toggled here by
        // hand.
        main_mine.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        current = index;
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_course:
                selectTab(0);
                break;
            case R.id.main_tab_consult:
                selectTab(1);
                break;
            case R.id.main_tab_event:
                selectTab(2);
                break;
            case R.id.main_tab_answer:
                selectTab(3);
                break;
            case R.id.main_tab_mine:
                selectTab(4);
                break;
            case R.id.mine_name:
                if (isLogined()) {
                    startActivity(PersonalActivity.class);
                } else {
                    startActivityForResult(LoginActivity.class, 0);
                }
                break;
            case R.id.mine_course:
                startActivity(MyCourseActivity.class);
                break;
            case R.id.mine_indent:
                startActivity(MyIndentActivity.class);
                break;
            case R.id.mine_evaluate:
                startActivity(MyEvaluateActivity.class);
                break;
            case R.id.mine_quiz:
                startActivity(MyQuizActivity.class);
                break;
            case R.id.mine_answer:
                startActivity(MyAnswerActivity.class);
                break;
            case R.id.mine_event:
                startActivity(MyEventActivity.class);
                break;
            case R.id.mine_message:
                startActivity(MyMessageActivity.class);
                break;
            case R.id.mine_feedback:
                startActivity(FeedbackActivity.class);
                break;
            case R.id.mine_setting:
                startActivity(SettingActivity.class);
                break;
            default:
                break;
        }
    }
}
