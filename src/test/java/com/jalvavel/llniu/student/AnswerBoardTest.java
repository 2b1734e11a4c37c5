/*
 * Robolectric tests that drive the answer tab of MainActivity and the screens it opens, against
 * the stub `server` inherited from AppTestBase. They cover list paging, voice, picture and video
 * playback, question details and threads, reports, and the user's own questions and answers. Each
 * test sets up server data or login, then reaches views through the static helpers: board opens
 * the tab, list finds a page's ListView by title, and row scrolls a position into view. Tests that
 * play voice install a 3000 ms media info provider, so idling the main looper for 4 seconds lets a
 * clip finish. Server tables persist within a test, so later assertions read records written by
 * earlier steps.
 */
package com.jalvavel.llniu.student;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.fragment.AnswerFragment;
import com.jalvavel.llniu.server.Data;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 答疑 tab (J19), a question's detail (J21), reports (J23), my questions and answers (J24). */
public class AnswerBoardTest extends AppTestBase {

    @Test
    public void boardListsTabsPagesAndPlaysMedia() throws Exception {
        // Every data source handed to ShadowMediaPlayer is recorded here, so the voice URL and
        // later the video URL can both be checked.
        List<DataSource> played = new ArrayList<>();
        // Each source reports a 3000 ms duration and a 0 ms preparation delay, so playback
        // completes once the looper has advanced past 3 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        MainActivity main = board();
        ListView all = list(main, "全部");
        // The first page holds 10 rows; the count of 12 below shows the second page adds 2.
        assertEquals(10, all.getAdapter().getCount());
        assertTrue(texts(row(all, 0)).containsAll(Arrays.asList("小明同学", "二次函数的顶点坐标怎么求？", "5S", "2人回答", "回答")));

        // 翻到底加载第二页：先失败（提示），再翻到底仍是第二页
        server.failNext("AskList/index");
        // With failNext set, the load triggered by reaching the last row fails and only shows a
        // toast; the list keeps its 10 rows.
        all.smoothScrollToPosition(9);
        waitFor(() -> "网络不给力，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling back to the top and down again triggers a second load of the same page, which
        // now succeeds.
        all.smoothScrollToPosition(0);
        settle();
        all.smoothScrollToPosition(9);
        waitFor(() -> all.getAdapter().getCount() == 12);
        assertTrue(texts(row(all, 11)).contains("英语现在完成时什么时候用？"));

        // 语音：播放，再点停止
        View voiceRow = row(all, 0);
        ImageView icon = (ImageView) voiceRow.findViewById(R.id.id_anwser_yuyin);
        assertTrue(voiceRow.findViewById(R.id.id_anwser_yuyin_rl).performClick());
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        // The URL is opened directly and compared byte for byte with the stub file, so the played
        // source and the served file are tied together.
        String voiceUrl = "http://app.example/ask/q1_voice.amr";
        assertEquals(DataSource.toDataSource(voiceUrl), played.get(0));
        try (InputStream in = new URL(voiceUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/ask/q1_voice.amr")), readAll(in));
        }
        // A second click while the clip plays stops it, and the icon loses its animation.
        assertTrue(voiceRow.findViewById(R.id.id_anwser_yuyin_rl).performClick());
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
        // 播完后再点：重新播放
        assertTrue(voiceRow.findViewById(R.id.id_anwser_yuyin_rl).performClick());
        // Four seconds is longer than the 3000 ms duration, so completion fires and the animation
        // stops; the next click must start playback again rather than act as a stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
        assertTrue(voiceRow.findViewById(R.id.id_anwser_yuyin_rl).performClick());
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);

        // 图片全屏
        GridView pictures = (GridView) row(all, 1).findViewById(R.id.id_anwser_grid);
        // The second question's grid lays out two pictures; tapping the second one opens the
        // full-screen ImgsPopupWindow.
        assertEquals(2, pictures.getChildCount());
        assertTrue(pictures.getChildAt(1).performClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ImgsPopupWindow && popup.isShowing());
        // Dismissed so it no longer shows while the rest of the test runs.
        popup.dismiss();

        // 视频播放
        GridView video = (GridView) row(all, 2).findViewById(R.id.id_anwser_grid);
        assertTrue(video.getChildAt(0).findViewById(R.id.item_myself_photo_video).performClick());
        VideoPlayerActivity player = follow(main, VideoPlayerActivity.class);
        assertEquals("http://app.example/ask/q3_video.mp4", player.getIntent().getStringExtra("videoPath"));
        // Robolectric's fake surface holder does not call its callbacks by itself, so the test
        // fires surfaceCreated to let the player start.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.activity_video_surface))
                .getFakeSurfaceHolder();
        // The callback list is copied first, so a callback that adds or removes callbacks cannot
        // disturb the iteration.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        settle();
        // The video URL reached the media player, and the loading indicator is gone once playback
        // has started.
        assertTrue(played.contains(DataSource.toDataSource("http://app.example/ask/q3_video.mp4")));
        assertEquals(View.GONE, player.findViewById(R.id.activity_video_loading).getVisibility());
        player.finish();

        // 已解决、未解决
        tab(main, "已解决");
        ListView solved = list(main, "已解决");
        assertEquals(4, solved.getAdapter().getCount());
        // In the solved page the answer button shows 已解决 instead of 回答.
        assertEquals("已解决", ((TextView) row(solved, 0).findViewById(R.id.id_anwser_ans)).getText().toString());
        assertEquals(8, list(main, "未解决").getAdapter().getCount());
    }

    @Test
    public void emptyBoardShowsItsTextAndPullsInNewQuestions() {
        // With the questions table empty, the first load returns no rows, so the page shows its
        // placeholder and refresh views.
        server.data().table("questions").clear();
        MainActivity main = board();
        ListView all = list(main, "全部");
        // The ListView's grandparent is the page view that holds the placeholder and refresh
        // views.
        View page = (View) all.getParent().getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_list_default).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_list_refresh).getVisibility());
        // reset restores the seeded data, so the pull-down below fetches the 10 first-page rows
        // and the placeholder hides.
        server.reset();
        NewsEventTest.pullDown(all, page.findViewById(R.id.fragment_list_refresh));
        assertEquals(10, all.getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.fragment_list_default).getVisibility());
    }

    @Test
    public void afterTheScreenIsRebuiltAPageChangeStillStopsTheVoice() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // setup runs the activity through create, start and resume before the tab is clicked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.main_tab_answer);
        settle();
        // 例如旋转屏幕：主界面按保存的状态重建
        MainActivity main = controller.recreate().get();
        settle();
        View voiceRow = row(list(main, "全部"), 0);
        ImageView icon = (ImageView) voiceRow.findViewById(R.id.id_anwser_yuyin);
        assertTrue(voiceRow.findViewById(R.id.id_anwser_yuyin_rl).performClick());
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        // Switching to another page while the voice plays must stop it, so the icon loses its
        // animation.
        tab(main, "未解决");
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void answeringAsksToLogInAndRefusesOwnQuestion() {
        MainActivity main = board();
        ListView all = list(main, "全部");
        // Without login, tapping 回答 shows a dialog, and choosing its login button starts
        // LoginActivity.
        assertTrue(row(all, 0).findViewById(R.id.id_anwser_ans).performClick());
        assertTrue(dialogTexts().contains("您尚未登录，前去登录？"));
        dialogButton("前去登录");
        follow(main, LoginActivity.class);

        loginAsSeedStudent();
        // Row 3 is the question asked by the seed student, so answering it is refused with a
        // toast.
        View own = row(all, 3);
        assertTrue(texts(own).contains("英语完形填空有什么技巧？"));
        assertTrue(own.findViewById(R.id.id_anwser_ans).performClick());
        assertEquals("您不能回答自己的问题", ShadowToast.getTextOfLatestToast());
        // No activity is queued to start after the refusal.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }

    @Test
    public void questionOpensWithItsThreadsBestFirst() {
        MainActivity main = board();
        // Row 1 is 小红同学's question; the detail shows its text, an answer count of 2 and two grid
        // images.
        assertTrue(row(list(main, "全部"), 1).performClick());
        AnswerDetailActivity detail = follow(main, AnswerDetailActivity.class);
        settle();
        assertEquals("小红同学的提问", text(detail, R.id.title_name));
        assertEquals("光合作用的产物是什么？", text(detail, R.id.id_ad_question));
        assertEquals("2", text(detail, R.id.id_ad_anwser_num));
        assertEquals(2, ((GridView) detail.findViewById(R.id.id_ad_grid)).getAdapter().getCount());
        ListView threads = (ListView) detail.findViewById(R.id.id_ad_lv);
        // The first thread is the best answer, whose accept mark is visible; the second thread's
        // mark is gone.
        assertEquals(2, threads.getChildCount());
        View best = threads.getChildAt(0);
        assertTrue(texts(best).containsAll(Arrays.asList("赵强", "光合作用的产物是有机物（葡萄糖）和氧气。")));
        assertEquals(View.VISIBLE, best.findViewById(R.id.item_ad_accept).getVisibility());
        assertTrue(texts(threads.getChildAt(1)).containsAll(Arrays.asList("小刚同学", "课本上的图是这样的：", "[图片]")));
        assertEquals(View.GONE, threads.getChildAt(1).findViewById(R.id.item_ad_accept).getVisibility());

        // 打开一个对话
        assertTrue(threads.getChildAt(1).performClick());
        AnswerPersonActivity thread = follow(detail, AnswerPersonActivity.class);
        settle();
        assertEquals("小刚同学的回复", text(thread, R.id.title_name));
        ListView elements = (ListView) thread.findViewById(R.id.answer_from_me_lv);
        assertEquals(1, elements.getAdapter().getCount());
    }

    @Test
    public void questionThatDidNotLoadTakesTapsWithoutCrashing() {
        loginAsSeedStudent();
        // fail, unlike failNext, makes every askInfo request fail, so the detail never receives
        // its data.
        server.fail("AskList/askInfo");
        MainActivity main = board();
        assertTrue(row(list(main, "全部"), 0).performClick());
        AnswerDetailActivity detail = follow(main, AnswerDetailActivity.class);
        settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.id_ad_anwser).getVisibility());
        // The answer button and the first thread row are tapped on a detail with no data; neither
        // may crash, and no activity is queued.
        click(detail, R.id.id_ad_anwser);
        assertTrue(((ListView) detail.findViewById(R.id.id_ad_lv)).getChildAt(0).performClick());
        assertTrue(shadowOf(detail).peekNextStartedActivity() == null);
    }

    @Test
    public void reportsOfAQuestionAndAnAnswerAreKept() {
        loginAsSeedStudent();
        MainActivity main = board();
        assertTrue(row(list(main, "全部"), 1).performClick());
        AnswerDetailActivity detail = follow(main, AnswerDetailActivity.class);
        settle();
        click(detail, R.id.title_right);
        ReportActivity report = follow(detail, ReportActivity.class);
        assertEquals("举报小红同学的提问", text(report, R.id.title_name));
        // Submitting without a reason toasts, and the unchanged request count shows nothing was
        // sent.
        int before = server.requestCount();
        click(report, R.id.title_right);
        assertEquals("请输入举报原因", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
        // item2 picks a preset reason; the stored reason must equal the seqingdisu string
        // resource.
        click(report, R.id.anwser_detail_item2);
        click(report, R.id.title_right);
        waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The report's result is handed back to the detail, which then finishes.
        returnResult(detail, report);
        assertTrue(detail.isFinishing());
        // The first stored report is for the question (type ask) with target id 2, the question
        // opened from row 1.
        JsonObject kept = server.data().table("reports").get(0);
        assertEquals("ask", Data.s(kept, "report_type"));
        assertEquals("2", Data.s(kept, "target_id"));
        assertEquals(report.getString(R.string.seqingdisu), Data.s(kept, "report_reson"));

        // 老师的回答，其他原因
        assertTrue(row(list(main, "全部"), 0).performClick());
        AnswerDetailActivity again = follow(main, AnswerDetailActivity.class);
        settle();
        ListView threads = (ListView) again.findViewById(R.id.id_ad_lv);
        assertTrue(threads.getChildAt(0).performClick());
        AnswerPersonActivity thread = follow(again, AnswerPersonActivity.class);
        settle();
        ListView elements = (ListView) thread.findViewById(R.id.answer_from_me_lv);
        longPress(elements, 0);
        dialogButton("举报");
        ReportActivity teacherReport = follow(thread, ReportActivity.class);
        // item5 leads to ReportElseActivity for a free-text reason; an empty submit toasts and
        // keeps it open.
        click(teacherReport, R.id.anwser_detail_item5);
        ReportElseActivity other = follow(teacherReport, ReportElseActivity.class);
        click(other, R.id.title_right);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
        type(other, R.id.activity_detail_report_else_edit, "答案抄自网上");
        click(other, R.id.title_right);
        // The typed reason returns to the report screen, which sends it and finishes; the second
        // record has type teacher_answer and target id 1.
        returnResult(teacherReport, other);
        waitFor(teacherReport::isFinishing);
        kept = server.data().table("reports").get(1);
        assertEquals("teacher_answer", Data.s(kept, "report_type"));
        assertEquals("1", Data.s(kept, "target_id"));
        assertEquals("答案抄自网上", Data.s(kept, "report_reson"));
    }

    @Test
    public void myQuestionsAndAnswersPlayOpenAndDelete() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        loginAsSeedStudent();
        // Built directly instead of through board, because this test goes to the mine tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_quiz);
        MyQuizActivity quiz = follow(main, MyQuizActivity.class);
        settle();
        ListView mine = (ListView) quiz.findViewById(R.id.my_ask_lv);
        // The seed student has two questions; row 0 shows name, text and a formatted time.
        assertEquals(2, mine.getAdapter().getCount());
        assertTrue(texts(row(mine, 0)).containsAll(Arrays.asList("张同学", "英语完形填空有什么技巧？", "2024-04-25 03:06")));
        View voice = row(mine, 1).findViewById(R.id.item_my_answer_yuyin_rl);
        ImageView icon = (ImageView) row(mine, 1).findViewById(R.id.item_my_answer_yuyin);
        assertTrue(voice.performClick());
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // 播完
        // Playback ended after 4 seconds, so the icon stops animating, and the next click restarts
        // it.
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
        assertTrue(voice.performClick());
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        assertTrue(voice.performClick());

        // 打开问题
        assertTrue(((ViewGroup) row(mine, 0)).getChildAt(0).performClick());
        AnswerDetailActivity detail = follow(quiz, AnswerDetailActivity.class);
        settle();
        assertEquals("英语完形填空有什么技巧？", text(detail, R.id.id_ad_question));

        // 滑动删除第二条
        View swiped = swipeLeft(mine, 1);
        View menu = findText(swiped, "删除");
        // After the swipe, the content is shifted left by the menu's width and the menu's parent
        // sits at 0, so the delete button is fully shown; 0.5 px is allowed for rounding.
        assertEquals(-menu.getWidth(), ((ViewGroup) swiped).getChildAt(0).getTranslationX(), 0.5f);
        assertEquals(0, ((View) menu.getParent()).getTranslationX(), 0.5f);
        assertTrue(menu.performClick());
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mine.getAdapter().getCount());
        // The swiped row was question 5, and deleting it removes that record from the server data.
        assertTrue(server.data().find("questions", "ask_id", "5") == null);

        // 我的回答：删除一条回答后不再列出
        click(main, R.id.mine_answer);
        MyAnswerActivity answers = follow(main, MyAnswerActivity.class);
        settle();
        ListView answered = (ListView) answers.findViewById(R.id.my_answer_lv);
        // The seed student answered two questions; row 0 answers the 二次函数 question.
        assertEquals(2, answered.getAdapter().getCount());
        assertTrue(texts(row(answered, 0)).contains("二次函数的顶点坐标怎么求？"));
        View answerVoice = row(answered, 0).findViewById(R.id.item_my_answer_yuyin_rl);
        ImageView answerIcon = (ImageView) row(answered, 0).findViewById(R.id.item_my_answer_yuyin);
        assertTrue(answerVoice.performClick());
        assertTrue(answerIcon.getDrawable() instanceof AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // 播完
        assertTrue(answerVoice.performClick());
        assertTrue(answerIcon.getDrawable() instanceof AnimationDrawable);
        assertTrue(answerVoice.performClick());
        assertTrue(row(answered, 0).performClick());
        AnswerDetailActivity question = follow(answers, AnswerDetailActivity.class);
        settle();
        // Because the user has already answered, the answer button reads 继续回答.
        assertEquals("继续回答", text(question, R.id.id_ad_anwsered));
        // Thread 1 is the user's own reply; a long press on its only element offers 删除.
        assertTrue(((ListView) question.findViewById(R.id.id_ad_lv)).getChildAt(1).performClick());
        AnswerPersonActivity thread = follow(question, AnswerPersonActivity.class);
        settle();
        ListView elements = (ListView) thread.findViewById(R.id.answer_from_me_lv);
        longPress(elements, 0);
        dialogButton("删除");
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, elements.getAdapter().getCount());
        click(main, R.id.mine_answer);
        MyAnswerActivity after = follow(main, MyAnswerActivity.class);
        settle();
        // Reopening my answers lists one entry, so the deleted reply's question has dropped out.
        assertEquals(1, ((ListView) after.findViewById(R.id.my_answer_lv)).getAdapter().getCount());
    }

    // ---- helpers ----

    static MainActivity board() {
        // setup brings the activity to resumed; then the answer tab is clicked and settled, so its
        // pages have loaded before the activity is returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_answer);
        settle();
        return main;
    }

    private static AnswerFragment answerFragment(MainActivity main) {
        // Scans main's fragments for the AnswerFragment and fails the test if the tab has not been
        // added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswerFragment) {
                return (AnswerFragment) f;
            }
        }
        throw new AssertionError("no 答疑 tab");
    }

    static ListView list(MainActivity main, String title) {
        // Pages are child fragments of AnswerFragment, matched by their "title" argument; every
        // child fragment must carry arguments and a view for this lookup.
        for (Fragment f : answerFragment(main).getChildFragmentManager().getFragments()) {
            if (title.equals(f.getArguments().getString("title"))) {
                return (ListView) f.getView().findViewById(R.id.fragment_list_list);
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static void tab(MainActivity main, String title) {
        // Each tab child is cast to TextView. Every child whose text matches is clicked; if none
        // matches, nothing is clicked and no error is raised.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fg_answer_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                assertTrue(tabs.getChildAt(i).performClick());
            }
        }
        settle();
    }

    /** A finger drawn from the right edge of the row to its left. */
    private static View swipeLeft(ListView list, int position) {
        View row = row(list, position);
        // y is the row's vertical centre in list coordinates; the stroke starts 5 px inside the
        // list's right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 5;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        // Ten moves 10 ms apart step x from right toward 5 in equal parts; for example, with width
        // 485, right is 480, the step is 47.5, and move 10 lands on 5.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, right - i * (right - 5) / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5, y, 0));
        // Idling runs whatever the touch handlers posted, such as the menu's reveal, before the
        // row is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** A long press on a list row, as the list hands it to its listener. */
    private static void longPress(ListView list, int position) {
        // The listener is called directly, with the position also passed as the id, and the child
        // index equals the position, so this works only while the list is not scrolled.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The laid-out row at that position (scrolled into view first). */
    static View row(ListView list, int position) {
        // setSelection only asks for a scroll; the wait lets layout bring the row on screen. For
        // example, position 11 with first visible 4 gives child 7.
        list.setSelection(position);
        waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // The loop reads 4096-byte chunks and stops when read returns -1 at end of stream.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
