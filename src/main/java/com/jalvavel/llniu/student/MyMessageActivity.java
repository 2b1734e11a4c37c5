/*
 * Lists the stored push messages for the current user and sends a tapped message to the screen
 * that handles it. updateMessage reloads rows from the local xUtils database on every resume. It
 * keeps rows whose msgUId matches the saved u_id or is empty, newest id first. Swipe-delete and a
 * returning evaluation both remove a row from the list and from the database by msgTime.
 * messageJump marks a message read before routing it, and ComeFromPush runs on each exit to
 * refresh the newMsg flag and, for a notification launch, to restart MainActivity.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jalvavel.llniu.MyAppliction;
import com.jalvavel.llniu.adapter.MessageAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MessageInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MyMessageActivity extends BaseActivity implements MessageAdapter.MessageInterface {

    private MessageAdapter adapter;
    private SwipeMenuListView mMsgListView;
    private DbManager mDbManager;
    private List<MessageInfo> list;
    private TextView defatlt;
    /**
     * Row count from the previous load, so updateMessage can report how many rows were added
     * since.
     */
    private int messageNum;
    /**
     * The "msg" extra; any non-empty value means the screen was opened from a notification.
     */
    private String isPush;
    /**
     * Set only when a message titled "活动" is tapped, and forwarded to MainActivity by
     * ComeFromPush.
     */
    private boolean activityFlag;
    /**
     * Position of the last tapped row, or -1 when none. onActivityResult uses it to remove an
     * evaluated message.
     */
    private int commentPosition = -1;
    
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.fragment_message);
    }

    @Override
    protected void doLogicBeforeInitView() {

        isPush = getIntent().getStringExtra("msg");
        initTitles("我的消息", 0, 0);
        title_left.setOnClickListener(this);
        // Opened with the app's shared config; all reads, read-flag updates and deletes go through
        // this manager.
        mDbManager = x.getDb(MyAppliction.getDaoConfig());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows read flags and deletions made while other screens were on
        // top. It relies on initView having already created the adapter.
        updateMessage();
    }

    /**
     * 更新数据
     */
    public int updateMessage() {
        Log.i("msg", "updata");
        String u_id = (String) SharedPreferencesUtils.getParam(this, "u_id", "");
        try {
            // orderBy with true sorts by id descending, so the newest stored rows come first.
            list = mDbManager
                    .selector(MessageInfo.class)
                    .where("msgUId", "=", u_id).or("msgUId", "=", "").orderBy("id", true).findAll();
            if (list != null && list.size() > 0) {
                adapter.setDatas(list);
                Log.i("msg", list.toString());
                // Returns the growth since the last load: with messageNum 3 and 5 rows found, it
                // returns 2 and stores 5. Dropping from 5 rows to 3 returns -2.
                int num = list.size() - messageNum;
                messageNum = list.size();
                return num;
            }
            // An empty result is replaced by a new list, so the adapter clears and later removes
            // work on a non-null list. This path and a DbException both return 0 and leave
            // messageNum unchanged.
            list = new ArrayList<MessageInfo>();
            adapter.setDatas(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void initView() {
        mMsgListView = (SwipeMenuListView) findViewById(R.id.fragment_message_list);
        adapter = new MessageAdapter(this);
        mMsgListView.setAdapter(adapter);
        defatlt = (TextView) findViewById(R.id.fragment_message_default);
        mMsgListView.setEmptyView(defatlt);
        adapter.setmListener(this);
        initMenu();
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // Leaving through the title bar or the system back key both pass through
                // ComeFromPush first.
                ComeFromPush();
                finish();
                break;
        }
    }

    /**
     * 如果当前有未读消息
     */
    @Override
    public void onBackPressed() {
        ComeFromPush();
        super.onBackPressed();
    }

    /**
     * 拨开消息红点
     */
    private void ComeFromPush() {
        // The flag is cleared first and set again if any loaded message still has isRead "n", so
        // it mirrors the current list.
        SharedPreferencesUtils.setParam(this, "newMsg", false);

        if (list != null && list.size() > 0) {
            for (MessageInfo messageInfo : list) {
                if ("n".equals(messageInfo.getIsRead())) {
                    SharedPreferencesUtils.setParam(this, "newMsg", true);
                    break;
                }
            }
        }
        // For a notification launch, this calls finishAll and then starts MainActivity in a new
        // task. The "activity" extra is added only when activityFlag is true.
        if (!TextUtils.isEmpty(isPush)) {
            finishAll();
            Intent intent = new Intent(this, MainActivity.class);
            if (activityFlag) {
                intent.putExtra("activity", activityFlag);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 初始化活动侧滑菜单
     */
    private void initMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MyMessageActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mMsgListView.setMenuCreator(creator);

        // step 2. listener item click event
        mMsgListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        switch (index) {
                            /**
                             * 删除对应的消息
                             */
                            case 0:
                                // Index 0 is the only menu item, delete. The message is fetched
                                // before it leaves the list so its msgTime can select the database
                                // rows. Every row with that msgTime is deleted.
                                MessageInfo removed = adapter.getItem(position);
                                list.remove(position);
                                try {
                                    mDbManager.delete(MessageInfo.class, WhereBuilder.b("msgTime", "=",
                                            removed.getMsgTime()));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                adapter.setDatas(list);
                                break;
                        }

                        // Returning false lets the list close the swiped menu after the delete.
                        return false;
                    }
                });

        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so onActivityResult can remove this row after an evaluation returns.
                commentPosition = position;
                messageJump(adapter.getItem(position));
            }
        });
    }

    /**
     * Converts dp to pixels using the screen density: 90 dp at density 2.0 gives 180 px. The cast
     * drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    /**
     * 点击消息后的跳转
     */
    @Override
    public void messageJump(MessageInfo bean) {
        //将当前实体设置为已读,目前改变实体以及数据库/
        try {
            // The shown object and its database row are both marked "y", and only the msgIsRead
            // column is written.
            bean.setIsRead("y");
            MessageInfo msg = mDbManager.findById(MessageInfo.class, bean.getId());
            msg.setIsRead("y");
            mDbManager.update(msg, "msgIsRead");
        } catch (DbException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        // Routing checks the Q&A title first, then type msg, then the course-notice title, then
        // type top. So a course-notice title with type msg is handled by the msg branch, and a
        // message that matches none of these opens nothing.
        if ("问答通知".equals(bean.getMsgTitle())) {
            if ("zhuiwen".equals(bean.getMsgType())) {
                bundle.putSerializable("ask_id", bean.getAskId());
                bundle.putString("t_id", bean.getTeacherId());
                bundle.putString("u_id", bean.getUserId());
                String msgContent = bean.getMsgContent();
                // The name is the content text before the first "对你". The content must contain
                // that marker, otherwise substring throws.
                bundle.putString("name", msgContent.substring(0, msgContent.indexOf("对你")));
                bundle.putBoolean("isAdopt", false);
                startActivity(AnswerPersonActivity.class, bundle);

            } else if ("ask".equals(bean.getMsgType())) {
                bundle.putString("ask_id", bean.getAskId());
                bundle.putInt("answered", 0);
                startActivity(AnswerDetailActivity.class, bundle);

            }
        } else if ("msg".equals(bean.getMsgType())) {
            if ("系统通知".equals(bean.getMsgTitle()) || "课程通知".equals(bean.getMsgTitle())) {
                bundle.putString("title", bean.getMsgTitle());
                // msgTime is stored as numeric text and parsed to a long for Utils.getDatas.
                // Non-numeric text throws NumberFormatException.
                bundle.putString("time", Utils.getDatas(Long.parseLong(bean.getMsgTime())));
                bundle.putString("content", bean.getMsgContent());
                bundle.putString("record_id", bean.getRecordId());
                startActivity(ActivityMessageDetail.class, bundle);
            } else if ("新闻资讯".equals(bean.getMsgTitle()) || "活动资讯".equals(bean.getMsgTitle())) {
                Intent intent = new Intent(this, ConsultInfoActivity.class);
                Log.i("msg", "newsID-" + bean.getNewsId() + ";news_url-" + bean.getNewsUrl());
                intent.putExtra("key", "2");
                intent.putExtra("newsID", bean.getNewsId());
                // Both titles matched here are four characters long, so newsName is always their
                // first two characters.
                intent.putExtra("newsName", bean.getMsgTitle().substring(0, 2));
                intent.putExtra("news_url", bean.getNewsUrl());
                startActivity(intent);
            }else if ("活动".equals(bean.getMsgTitle())) {
                // activityFlag is set before ComeFromPush so that a notification launch carries it
                // into MainActivity. The screen then closes with result code 272-187.
                setResult(272-187);
                activityFlag =true;
                ComeFromPush();
                finish();
            }
        } else if ("课程通知".equals(bean.getMsgTitle())) {
            if ("course".equals(bean.getMsgType())) {
                startActivity(MyCourseActivity.class);
            } else if ("comment".equals(bean.getMsgType())) {
                bundle.putString("u_id", bean.getUserId());
                bundle.putString("course_name", bean.getCourseName());
                String msgContent = bean.getMsgContent();
                // Same name rule as the zhuiwen case, with "对您的上课" as the marker that must be
                // present.
                bundle.putString("name", msgContent.substring(0, msgContent.indexOf("对您的上课")));
                startActivity(RatedDetailActivity.class, bundle);
            } else if ("docomment".equals(bean.getMsgType())) {
                bundle.putString("record_id", bean.getRecordId());
                // Request code 272 ties this launch to onActivityResult, which removes the message
                // only when the evaluation screen also returns 272.
                startActivityForResult(IWantToEvaluateActivity.class, bundle, 272);
            } else if ("msgc".equals(bean.getMsgType())) {
                bundle.putString("title", bean.getMsgTitle());
                bundle.putString("time", Utils.getDatas(Long.parseLong(bean.getMsgTime())));
                bundle.putString("content", bean.getMsgContent());
                startActivity(ActivityMessageDetail.class, bundle);
            }
        } else if ("top".equals(bean.getMsgType())) {
            if ("系统通知".equals(bean.getMsgTitle()) || "课程通知".equals(bean.getMsgTitle())) {
                bundle.putString("title", bean.getMsgTitle());
                bundle.putString("time", Utils.getDatas(Long.parseLong(bean.getMsgTime())));
                bundle.putString("content", bean.getMsgContent());
                bundle.putString("record_id", bean.getRecordId());
                startActivity(ActivityMessageDetail.class, bundle);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 272 && requestCode == 272) {
            // onActivityResult runs before onResume, so the list still matches the positions seen
            // at tap time. Deleting here keeps the following reload from showing the message
            // again.
            MessageInfo removed = adapter.getItem(commentPosition);
            list.remove(commentPosition);
            try {
                mDbManager.delete(MessageInfo.class, WhereBuilder.b("msgTime", "=",
                        removed.getMsgTime()));
            } catch (DbException e) {
                e.printStackTrace();
            }
            adapter.setDatas(list);
            // Reset so a later result cannot act on a stale position.
            commentPosition = -1;
        }
    }
}
