/*
 * Robolectric tests of the course tab of MainActivity against the test server's seed data. They
 * cover the home page carousel, recommended courses and the city's hot teachers. They also cover
 * choosing another city through the province and city screens, and the course and teacher detail
 * pages with their comments, reviews, albums, picture popup and video player. A buy attempt that
 * requires a login first is checked as well. The helpers read list rows by calling the adapter's
 * getView directly, so rows not yet laid out are checked too. Picture and video checks go through
 * the latest popup window and the started player activity.
 */
package com.jalvavel.llniu.student;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.server.Data;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7–J10: the 课程 tab (home, city filter, course and teacher details), from MainActivity. */
public class CourseTabTest extends AppTestBase {

    @Test
    public void homeShowsCarouselCoursesAndChengduHotTeachers() {
        // The home page loads with the city saved in preferences, which here is the default 成都市.
        MainActivity main = openHome();
        assertEquals("成都市", text(main, R.id.txt_left));
        assertEquals(Arrays.asList("少儿钢琴启蒙", "少儿英语口语", "数学思维训练", "少儿书法"),
                rowTexts(main, R.id.recommended_course_lv, R.id.item_course_name));
        assertEquals(Arrays.asList("李明", "王芳"), rowTexts(main, R.id.recommended_teacher_lv, R.id.item_teacher_name));

        // the carousel: the top news (the news area's table), newest first
        List<JsonObject> top = server.data().where("news", "is_top", "1");
        // Finds the top news item with the largest news_time. For example, with times 100 and 200,
        // the item with 200 is the newest.
        JsonObject newest = top.get(0);
        for (JsonObject n : top) {
            if (Long.parseLong(Data.s(n, "news_time")) > Long.parseLong(Data.s(newest, "news_time"))) {
                newest = n;
            }
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(top.size(), pager.getAdapter().getCount());
        // The carousel's first page links to the newest top news, opened in a web view.
        currentPage(pager).performClick();
        ConsultInfoActivity page = follow(main, ConsultInfoActivity.class);
        assertEquals("课程介绍", text(page, R.id.title_name));
        assertEquals(Data.s(newest, "news_url"),
                shadowOf((WebView) page.findViewById(R.id.consult_webView)).getLastLoadedUrl());
    }

    @Test
    public void cityFilterShowsThatCitysHotTeachers() {
        // The controller is kept so the main screen can be paused and resumed around the city
        // picker.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the carousel turns a page
        // After 3 seconds of looper time the carousel has moved from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());

        click(main, R.id.txt_left);
        // Pausing main stands for it going into the background while the picker screens are on
        // top.
        controller.pause();
        GetPActivity provinces = follow(main, GetPActivity.class);
        settle();
        assertEquals(Arrays.asList("四川省", "广东省", "北京市"), rowTexts(provinces, R.id.get_p_lv, R.id.views_address_name));
        // Row 1 of the provinces list is 广东省, whose cities are listed next.
        clickRow(provinces, R.id.get_p_lv, 1);
        GetCActivity cities = follow(provinces, GetCActivity.class);
        settle();
        assertEquals(Arrays.asList("深圳市", "广州市"), rowTexts(cities, R.id.city_lv, R.id.views_address_name));
        // Row 0 of that province's cities is 深圳市.
        clickRow(cities, R.id.city_lv, 0);
        // Results pass back in order: city to province screen, then province screen to main.
        returnResult(provinces, cities);
        returnResult(main, provinces);
        // Resuming reloads the home data for the new city.
        controller.resume();
        settle();

        assertEquals("深圳市", text(main, R.id.txt_left));
        assertEquals(Arrays.asList("陈静", "刘洋"), rowTexts(main, R.id.recommended_teacher_lv, R.id.item_teacher_name));
        // the reloaded carousel starts on its first page, and so does its dot
        assertEquals(0, pager.getCurrentItem());
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.viewGroup);
        // The first dot uses the focused drawable, matching page 0.
        assertEquals(R.drawable.page_bluefocused,
                shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void courseOpensWithPriceCommentsPhotosAndVideo() {
        // Comment 2 gets an avatar path that does not load, which the avatar recycling check
        // relies on.
        server.data().find("course_comments", "comment_id", "2").addProperty("head_image", "course/none.png");
        MainActivity main = openHome();
        clickRow(main, R.id.recommended_course_lv, 0);
        CourseInfoActivity course = follow(main, CourseInfoActivity.class);
        settle();
        assertEquals("少儿钢琴启蒙", text(course, R.id.title_name));
        // 150 per lesson × 10 lessons gives the total 1500.00.
        assertEquals("150元/课时", text(course, R.id.course_price));
        assertEquals("10课时（每课时45分钟）", text(course, R.id.course_num));
        assertEquals("1500.00元", text(course, R.id.course_total_price));
        assertEquals("4条评论", text(course, R.id.comment_num));
        // the first three comments, newest first
        assertEquals(Arrays.asList("老师很有耐心，孩子很喜欢上钢琴课。", "上课准时，讲解清楚。", "孩子进步很快，考级顺利通过。"),
                rowTexts(course, R.id.course_comment_lv, R.id.item_rated_detail_question_s));
        // The detail page's album grid shows three items.
        assertEquals(3, ((GridView) course.findViewById(R.id.course_detail_fengcai)).getAdapter().getCount());
        // Checks a comment row reused for the second comment, whose avatar does not load.
        assertRecycledAvatarIsDefault(course, R.id.course_comment_lv);

        click(course, R.id.more_comment);
        CourseMoreCommentActivity comments = follow(course, CourseMoreCommentActivity.class);
        settle();
        assertEquals(Arrays.asList("小明妈妈", "乐乐爸爸", "婷婷妈妈", "豆豆奶奶"),
                rowTexts(comments, R.id.all_comment_lv, R.id.item_rated_detail_name_s));
        assertRecycledAvatarIsDefault(comments, R.id.all_comment_lv);

        click(course, R.id.more_video_and_photo);
        CoursePhotoActivity album = follow(course, CoursePhotoActivity.class);
        settle();
        GridView grid = (GridView) album.findViewById(R.id.teacher_photo_grid);
        // With the video at position 0, grid position 2 is picture index 1.
        assertEquals(3, grid.getAdapter().getCount()); // the video, then two pictures
        clickRow(album, R.id.teacher_photo_grid, 2);
        assertPictureShown(1);

        clickRow(album, R.id.teacher_photo_grid, 0);
        // The test device is not on Wi-Fi, so playing asks for confirmation first.
        assertTrue(dialogTexts().contains("流量提醒")); // not on WIFI: asked first
        click(ShadowDialog.getLatestDialog(), R.id.dialog_alert_white_yes);
        assertVideoPlays(album, "http://api.example/course/c1_video_1.mp4");
    }

    @Test
    public void teacherOpensWithTagsCoursesAlbumAndReviews() {
        // Review 4 keeps its stars but gets empty text.
        server.data().find("teacher_comments", "comment_id", "4").addProperty("user_evaluate_content", ""); // stars only
        MainActivity main = openHome();
        clickRow(main, R.id.recommended_teacher_lv, 0);
        TeacherDetailActivity teacher = follow(main, TeacherDetailActivity.class);
        settle();
        assertEquals("李明", text(teacher, R.id.title_name));
        assertEquals("四川省-成都市", text(teacher, R.id.teacher_detail_local));
        assertEquals(Arrays.asList("耐心细致", "因材施教", "幽默风趣"), texts(teacher.findViewById(R.id.teacher_detail_points)));
        assertEquals(Arrays.asList("四川音乐学院钢琴系学习", "成都某艺术学校钢琴教师"),
                rowTexts(teacher, R.id.teacher_detail_jingli, R.id.item_teacher_jingli_content));
        assertEquals(Arrays.asList("少儿钢琴启蒙"), rowTexts(teacher, R.id.teacher_detail_course, R.id.item_teacher_course_name));
        assertEquals("4条评价", text(teacher, R.id.teacher_detail_rated_num));
        // The page shows only the first three of the four reviews.
        assertEquals(Arrays.asList("小明妈妈", "乐乐爸爸", "婷婷妈妈"), // the first three on the page
                rowTexts(teacher, R.id.teacher_detail_rated, R.id.item_rated_detail_name_s));

        click(teacher, R.id.teacher_detail_rated_more);
        AllStudentRatedActivity reviews = follow(teacher, AllStudentRatedActivity.class);
        settle();
        assertEquals(Arrays.asList("李老师教得好，孩子每天主动练琴。", "很专业的老师。", "方法得当，推荐。", ""),
                rowTexts(reviews, R.id.all_student_rated_list, R.id.item_rated_detail_question_s));
        AbsListView reviewList = (AbsListView) reviews.findViewById(R.id.all_student_rated_list);
        // Row 0 is built fresh, then reused for review 3, whose text area must be hidden again.
        View row = reviewList.getAdapter().getView(0, null, reviewList);
        reviewList.getAdapter().getView(3, row, reviewList); // recycled for the review without text
        assertEquals(View.GONE, row.findViewById(R.id.item_rated_detail_rl_s).getVisibility());

        click(teacher, R.id.teacher_detail_fengcai_more);
        TeacherPhotoActivity album = follow(teacher, TeacherPhotoActivity.class);
        settle();
        assertEquals(3, ((GridView) album.findViewById(R.id.teacher_photo_grid)).getAdapter().getCount());
        // Position 0 holds the video, so position 1 is picture index 0.
        clickRow(album, R.id.teacher_photo_grid, 1);
        assertPictureShown(0);
        // Reporting a connected Wi-Fi network makes the video play with no confirmation dialog.
        ConnectivityManager cm = (ConnectivityManager) album.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        clickRow(album, R.id.teacher_photo_grid, 0);
        assertTrue(dialogTexts().isEmpty()); // on WIFI: plays at once
        assertVideoPlays(album, "http://app.tutor.example/course/t1_video_1.mp4");

        clickRow(teacher, R.id.teacher_detail_course, 0);
        CourseInfoActivity course = follow(teacher, CourseInfoActivity.class);
        // The teacher's course opens its course page with that course's id.
        assertEquals("1", course.getIntent().getStringExtra("c_id"));
    }

    @Test
    public void picturesOpenWhenTheReplyHasNoVideoList() {
        // Without a videos list, album positions map straight to picture indexes.
        server.data().find("courses", "c_id", "1").remove("videos");
        server.data().find("teachers", "t_id", "1").remove("videos");
        MainActivity main = openHome();
        clickRow(main, R.id.recommended_course_lv, 0);
        CourseInfoActivity course = follow(main, CourseInfoActivity.class);
        settle();
        // Position 1 is picture 1 here, since no video comes first.
        clickRow(course, R.id.course_detail_fengcai, 1);
        assertPictureShown(1);

        clickRow(main, R.id.recommended_teacher_lv, 0);
        TeacherDetailActivity teacher = follow(main, TeacherDetailActivity.class);
        settle();
        clickRow(teacher, R.id.teacher_detail_fengcai, 0);
        assertPictureShown(0);
        click(teacher, R.id.teacher_detail_fengcai_more);
        TeacherPhotoActivity album = follow(teacher, TeacherPhotoActivity.class);
        settle();
        // The same position 1 opened picture 0 when a video came first.
        clickRow(album, R.id.teacher_photo_grid, 1);
        assertPictureShown(1);
    }

    @Test
    public void buyAsksToLogInFirstThenOpensTheOrderForm() {
        MainActivity main = openHome();
        clickRow(main, R.id.recommended_course_lv, 1);
        CourseInfoActivity course = follow(main, CourseInfoActivity.class);
        settle();
        // Course row 1 has a different total and a single comment.
        assertEquals("1440.00元", text(course, R.id.course_total_price));
        assertEquals("1条评论", text(course, R.id.comment_num));

        // Request count before buying, compared after the login prompt appears.
        int before = server.requestCount();
        click(course, R.id.buy_course);
        assertTrue(dialogTexts().contains("您尚未登录，前去登录"));
        // The login prompt comes up without contacting the server.
        assertEquals(before, server.requestCount());
        click(ShadowDialog.getLatestDialog(), R.id.dialog_alert_white_yes);
        LoginActivity login = follow(course, LoginActivity.class);
        type(login, R.id.login_phoneNum, "13800000001");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_btn_login);
        waitFor(login::isFinishing);
        // Returning the login result lets the course page continue with the logged-in state.
        returnResult(course, login);

        click(course, R.id.buy_course); // the order form is the next issue's: only its start is checked
        waitFor(() -> shadowOf(course).peekNextStartedActivity() != null);
        // The next started activity is the order form, given the course's id.
        Intent next = shadowOf(course).getNextStartedActivity();
        assertEquals(WriteOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getExtras().getString("c_id"));
    }

    @Test
    public void teacherWithoutReviewsOrAlbumSaysSo() {
        // Saving 深圳市 before opening home makes the home page load that city's teachers.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "CourseCity", "深圳市");
        MainActivity main = openHome();
        assertEquals(Arrays.asList("陈静", "刘洋"), rowTexts(main, R.id.recommended_teacher_lv, R.id.item_teacher_name));
        clickRow(main, R.id.recommended_teacher_lv, 1);
        TeacherDetailActivity teacher = follow(main, TeacherDetailActivity.class);
        settle();
        assertEquals("刘洋", text(teacher, R.id.title_name));
        // Row 1, 刘洋, teaches one course but has no reviews or album.
        assertEquals(Arrays.asList("少儿书法"), rowTexts(teacher, R.id.teacher_detail_course, R.id.item_teacher_course_name));
        assertEquals("暂无评价", text(teacher, R.id.teacher_detail_rated_num));
        assertEquals(View.GONE, teacher.findViewById(R.id.teacher_detail_rated_more).getVisibility());
        assertEquals(0, ((GridView) teacher.findViewById(R.id.teacher_detail_fengcai)).getAdapter().getCount());
    }

    // ---- helpers ----

    private static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The texts of one TextView in each row of a list. */
    private static List<String> rowTexts(android.app.Activity a, int listId, int textId) {
        AbsListView lv = (AbsListView) a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((android.widget.TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** A row recycled from the first comment to the second (whose avatar does not load) shows the default avatar. */
    private static void assertRecycledAvatarIsDefault(android.app.Activity a, int listId) {
        AbsListView lv = (AbsListView) a.findViewById(listId);
        // Settling lets the first comment's avatar load before it is read.
        View row = lv.getAdapter().getView(0, null, lv);
        settle();
        ImageView head = (ImageView) row.findViewById(R.id.item_rated_detail_head_s);
        Object firstAvatar = head.getDrawable();
        // The same row is reused for comment 1. A non-null first avatar that has since changed
        // shows the reused row did not keep it.
        lv.getAdapter().getView(1, row, lv);
        settle();
        assertTrue(firstAvatar != null && firstAvatar != head.getDrawable());
    }

    private static void clickRow(android.app.Activity a, int listId, int position) {
        AbsListView lv = (AbsListView) a.findViewById(listId);
        // getChildAt needs the row laid out. The assert fails if the click is not handled.
        assertTrue(lv.performItemClick(lv.getChildAt(position), position, position));
        settle();
    }

    /** The full-screen picture popup shows the picture at this index, loaded from the server. */
    private static void assertPictureShown(int index) {
        // The picture popup is the latest popup window shown by the application.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof ImgsPopupWindow && pop.isShowing());
        ViewPager pager = (ViewPager) pop.getContentView().findViewById(R.id.imgs_popup_pager);
        settle();
        assertEquals(index, pager.getCurrentItem());
        // Waits until the current page is an image whose picture has loaded.
        waitFor(() -> currentPage(pager) instanceof ImageView && ((ImageView) currentPage(pager)).getDrawable() != null);
        // Dismissing lets the next check find a fresh popup.
        pop.dismiss();
    }

    /** The player is started with this video, and it plays once its surface is there. */
    private static void assertVideoPlays(android.app.Activity from, String url) {
        // The data source is registered with a 5000 ms duration so ShadowMediaPlayer can prepare
        // this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoPlayerActivity player = follow(from, VideoPlayerActivity.class);
        assertEquals(url, player.getIntent().getStringExtra("videoPath"));
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.activity_video_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake surface never calls its callbacks, so each one is called by hand. Iterating
        // over a copy lets a callback change the list.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        settle();
        // Once the surface exists and the player is prepared, the loading view is hidden and the
        // progress control is enabled.
        assertEquals(View.GONE, player.findViewById(R.id.activity_video_loading).getVisibility());
        assertTrue(player.findViewById(R.id.activity_video_progress).isEnabled());
        player.finish();
    }

    private static void click(android.app.Dialog d, int id) {
        assertTrue(d.findViewById(id).performClick());
        // Idling runs what the dialog click posted, such as starting the player.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
