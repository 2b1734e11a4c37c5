/*
 * Robolectric tests of asking a question and replying in a question thread, driven through the
 * app's screens against the test server that AppTestBase provides. Each test starts from the
 * answer board, opens the ask or thread screen, and feeds it typed text, a held-down voice clip,
 * album or camera pictures, or a recorded video. It then checks toasts, dialogs, list rows and the
 * server's questions table. Some tests make chosen server paths fail with server.fail first. The
 * private helpers open the ask screen, submit it, pick from the add-file dialog and simulate
 * holding the record button.
 */
package com.jalvavel.llniu.student;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.fragment.AnswerFragment;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.VideoRecoderActivity;
import com.jalvavel.llniu.view.AudioRecorderButton;
import com.jalvavel.llniu.view.AudioRecorderManager;
import com.jalvavel.llniu.view.VideoRecordView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking (J20) and one-to-one answers (J22), from the 答疑 tab. */
public class AskTest extends AppTestBase {

    /**
     * Runs before each test so the recorder, camera and album screens start with these permissions
     * already granted.
     */
    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gives every media source a 3000 ms duration and no preparation delay, so recorded clips
        // can be prepared and played without registering each one.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void studentAsksWithTextVoicePhotosAndVideo() throws IOException {
        loginAsSeedStudent();
        server.fail("http://app.ask.example/UserAPP33/Upload/", "http://app.ask.example/UserAPP33/Ask/addAsk"); // https only
        MainActivity main = AnswerBoardTest.board();

        // 文字
        AskActivity ask = openAsk(main);
        ((TextView) ask.findViewById(R.id.ask_text)).performClick();
        type(ask, R.id.ask_content, "三角形内角和为什么是180度？");
        submit(ask);
        // A count of one shows the successful submit raised no other toast first.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

        // 语音（第一次按住只是试录音权限）
        ask = openAsk(main);
        AudioRecorderButton recorder = (AudioRecorderButton) ask.findViewById(R.id.ask_recorde);
        holdToTalk(recorder, 300);
        // This second, 2000 ms hold is the one whose clip the ask keeps.
        holdToTalk(recorder, 2000);
        settle();
        assertEquals(View.VISIBLE, ask.findViewById(R.id.ask_yuyin_ll).getVisibility());
        String seconds = text(ask, R.id.ask_yuyin_time);
        // A 2000 ms hold can be reported as 2 or 3 seconds depending on timing, so both are
        // accepted. The value is kept to compare with the board row later.
        assertTrue(seconds, seconds.matches("[23]S"));
        ((TextView) ask.findViewById(R.id.ask_text)).performClick();
        type(ask, R.id.ask_content, "还有文字");
        int before = server.requestCount();
        // Voice and text together are refused on the device. The unchanged request count shows
        // nothing was sent.
        click(ask, R.id.title_right);
        assertEquals("不能同时上传语音和文字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
        // Clearing the text leaves only the voice clip, so this submit goes through.
        type(ask, R.id.ask_content, "");
        submit(ask);

        // 相册里的两张照片
        ask = openAsk(main);
        // pick also writes three pictures into the external pictures folder before the dialog item
        // is tapped.
        pick(ask, "从手机相册选择");
        ImgChoiseActivity album = follow(ask, ImgChoiseActivity.class);
        GridView photos = (GridView) album.findViewById(R.id.img_choise_grid);
        // Those three pictures fill the album grid once it has loaded.
        waitFor(() -> photos.getChildCount() == 3);
        // The first and third pictures are chosen, giving two.
        photos.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        photos.getChildAt(2).findViewById(R.id.id_item_image).performClick();
        click(album, R.id.title_right);
        returnResult(ask, album);
        settle();
        // Two chosen photos plus the trailing add cell that pick taps gives 2 + 1 = 3.
        assertEquals(3, ((GridView) ask.findViewById(R.id.ask_img_grid)).getAdapter().getCount());
        ((TextView) ask.findViewById(R.id.ask_text)).performClick();
        type(ask, R.id.ask_content, "这两道题怎么做？");
        submit(ask);

        // 录一段视频
        ask = openAsk(main);
        pick(ask, "拍摄视频");
        VideoRecoderActivity camera = follow(ask, VideoRecoderActivity.class);
        click(camera, R.id.startBtn);
        File clip = ((VideoRecordView) camera.findViewById(R.id.movieRecorderView)).getRecordFile();
        // Bytes are written into the view's record file so the later upload finds a non-empty
        // file.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}); // the shadow camera records nothing
        // The main looper is advanced 2.6 seconds so timed work posted while recording runs before
        // the end button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        click(camera, R.id.endBtn);
        click(camera, R.id.nextStepBtn);
        returnResult(ask, camera);
        settle();
        // The recorded clip becomes the first grid item, typed as a video.
        assertEquals("videos", ((com.jalvavel.llniu.beans.AskFileInfo) ((GridView) ask.findViewById(R.id.ask_img_grid))
                .getAdapter().getItem(0)).getType());
        ((TextView) ask.findViewById(R.id.ask_text)).performClick();
        type(ask, R.id.ask_content, "视频里的实验做对了吗？");
        submit(ask);

        // 都出现在答疑里
        ListView all = AnswerBoardTest.list(AnswerBoardTest.board(), "全部");
        // The board is reloaded, so it now includes the four asks posted above.
        assertEquals(10, all.getAdapter().getCount());
        // Rows run newest first: row 0 is the video ask, row 1 the photos, row 2 the voice and row
        // 3 the first text ask, the reverse of the order they were posted.
        View video = AnswerBoardTest.row(all, 0);
        assertTrue(texts(video).containsAll(Arrays.asList("张同学", "视频里的实验做对了吗？", "0人回答")));
        assertTrue(((GridView) video.findViewById(R.id.id_anwser_grid)).getAdapter().getItem(0).toString().endsWith(".mp4"));
        GridView two = (GridView) AnswerBoardTest.row(all, 1).findViewById(R.id.id_anwser_grid);
        // One thumbnail for each of the two chosen photos.
        assertEquals(2, two.getChildCount());
        assertTrue(texts(AnswerBoardTest.row(all, 1)).contains("这两道题怎么做？"));
        View voice = AnswerBoardTest.row(all, 2);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.id_anwser_yy).getVisibility());
        // The board shows the same duration text the ask screen showed.
        assertEquals(seconds, ((TextView) voice.findViewById(R.id.id_anwser_yuyin_time)).getText().toString());
        // The voice ask was submitted with its text cleared, so the row hides the question text.
        assertEquals(View.GONE, voice.findViewById(R.id.id_anwser_question).getVisibility());
        assertTrue(texts(AnswerBoardTest.row(all, 3)).contains("三角形内角和为什么是180度？"));
        // The six rows for this user include the four asks posted in this test.
        assertEquals(6, server.data().where("questions", "u_id", "1").size());
    }

    @Test
    public void emptyQuestionIsRefusedAndLoggedOutIsAskedToLogIn() {
        // No login here, so validation and the login prompt can be checked.
        MainActivity main = AnswerBoardTest.board();
        AskActivity ask = openAsk(main);
        // Request count before the invalid submits, compared at the end of the block.
        int before = server.requestCount();
        click(ask, R.id.title_right);
        assertEquals("请输入语音或者文字", ShadowToast.getTextOfLatestToast());
        ((TextView) ask.findViewById(R.id.ask_text)).performClick();
        // 201 characters is one over the 200-character limit the toast states.
        char[] long201 = new char[201];
        Arrays.fill(long201, '问');
        type(ask, R.id.ask_content, new String(long201));
        click(ask, R.id.title_right);
        assertEquals("字数控制在200字以内", ShadowToast.getTextOfLatestToast());
        // Both refusals happen on the device: no request reached the server.
        assertEquals(before, server.requestCount());

        // A valid question without a login reaches the server and comes back as an expired-login
        // dialog.
        type(ask, R.id.ask_content, "没有登录能提问吗？");
        click(ask, R.id.title_right);
        settle();
        assertTrue(dialogTexts().contains("登录已过期，请重新登陆"));
        dialogButton("前去登录");
        follow(ask, LoginActivity.class);
        // The ask screen stays open under the login screen.
        assertFalse(ask.isFinishing());
        // The questions table keeps its seed size, so nothing was saved.
        assertEquals(12, server.data().table("questions").size());
    }

    @Test
    public void voiceThatFailedToUploadIsNotPosted() throws IOException {
        loginAsSeedStudent();
        AskActivity ask = openAsk(AnswerBoardTest.board());
        // Only the voice upload path fails, so the clip cannot be uploaded.
        server.fail("Upload/upVideo");
        AudioRecorderButton recorder = (AudioRecorderButton) ask.findViewById(R.id.ask_recorde);
        holdToTalk(recorder, 300);
        holdToTalk(recorder, 2000);
        settle();
        assertTrue(dialogTexts().contains("连接失败，请检查你的网络连接"));
        dialogYes();
        // The failed clip was not kept, so the submit finds neither voice nor text.
        click(ask, R.id.title_right);
        settle();
        assertEquals("请输入语音或者文字", ShadowToast.getTextOfLatestToast());
        // No question was added to the 12 seed rows.
        assertEquals(12, server.data().table("questions").size());
    }

    @Test
    public void threadSendKeepsTheTextWhenTheNetworkOrTheQuestionFails() {
        loginAsSeedStudent();
        MainActivity main = AnswerBoardTest.board();
        // Sending a text reply now fails at the server.
        server.fail("Answer/addText");
        // The answer button of the first board row opens its reply thread.
        assertTrue(AnswerBoardTest.row(AnswerBoardTest.list(main, "全部"), 0).findViewById(R.id.id_anwser_ans).performClick());
        AnswerPersonActivity thread = follow(main, AnswerPersonActivity.class);
        settle();
        // This button is clicked before typing and again before recording, so it switches between
        // the two inputs.
        click(thread, R.id.answer_from_me_choise);
        type(thread, R.id.answer_from_me_edit, "配方法和公式法都可以。");
        click(thread, R.id.answer_from_me_send);
        settle();
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
        // After the failed send the typed reply is still in the editor, ready to resend.
        assertEquals("配方法和公式法都可以。", text(thread, R.id.answer_from_me_edit));

        // 问题没有加载出来
        server.fail("AskList/askInfo");
        assertTrue(AnswerBoardTest.row(AnswerBoardTest.list(main, "全部"), 0).findViewById(R.id.id_anwser_ans).performClick());
        thread = follow(main, AnswerPersonActivity.class);
        settle();
        click(thread, R.id.answer_from_me_choise);
        type(thread, R.id.answer_from_me_edit, "配方法和公式法都可以。");
        click(thread, R.id.answer_from_me_send);
        // The send does not clear the editor when the question never loaded.
        assertEquals("配方法和公式法都可以。", text(thread, R.id.answer_from_me_edit));
    }


    @Test
    public void threadTakesTextVoiceAndPictureAndTheAskerAdopts() throws IOException {
        loginAsSeedStudent();
        server.fail("http://api.qaservice.example/UserAPP33/Answer/", "http://api.qaservice.example/UserAPP33/Ask/adopt"); // https only
        MainActivity main = AnswerBoardTest.board();
        // Opens the reply thread of the first board row, as the logged-in student.
        assertTrue(AnswerBoardTest.row(AnswerBoardTest.list(main, "全部"), 0).findViewById(R.id.id_anwser_ans).performClick());
        AnswerPersonActivity thread = follow(main, AnswerPersonActivity.class);
        settle();
        assertEquals("我的回复", text(thread, R.id.title_name));
        assertEquals("二次函数的顶点坐标怎么求？", text(thread, R.id.answer_from_me_question));
        ListView elements = (ListView) thread.findViewById(R.id.answer_from_me_lv);
        // Before any reply the list holds a single element.
        assertEquals(1, elements.getAdapter().getCount());

        click(thread, R.id.answer_from_me_choise);
        type(thread, R.id.answer_from_me_edit, "配方法和公式法都可以。");
        click(thread, R.id.answer_from_me_send);
        settle();
        assertEquals(2, elements.getChildCount());
        // The sent text becomes the second element, holding exactly that text.
        assertEquals(Arrays.asList("配方法和公式法都可以。"), texts(elements.getChildAt(1)));

        click(thread, R.id.answer_from_me_choise);
        AudioRecorderButton recorder = (AudioRecorderButton) thread.findViewById(R.id.answer_from_me_recorder);
        holdToTalk(recorder, 300);
        holdToTalk(recorder, 2000);
        settle();
        assertEquals(3, elements.getChildCount());
        View voice = elements.getChildAt(2);
        // The 2000 ms hold shows as 2 or 3 seconds, as on the ask screen.
        assertTrue(texts(voice).get(0).matches("[23]S"));
        // The first tap plays the clip and sets an animated drawable. The second tap on the same
        // row is only checked to be handled.
        assertTrue(voice.findViewById(R.id.answer_from_me_item_yuyin_rl).performClick());
        assertTrue(((ImageView) voice.findViewById(R.id.answer_from_me_item_yuyin)).getDrawable() instanceof AnimationDrawable);
        assertTrue(voice.findViewById(R.id.answer_from_me_item_yuyin_rl).performClick());

        // Registers MediaStandIn under the MediaStore authority, so the capture's output Uri maps
        // to a file through its files map.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        click(thread, R.id.answer_from_me_add);
        dialogButton("拍照");
        Intent capture = shadowOf(thread).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40×30 JPEG is written where the camera would have saved, before the result comes back.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", MediaStandIn.files.get(photo));
        // Delivering RESULT_OK for the capture intent makes the thread upload the picture as a
        // fourth element.
        shadowOf(thread).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        assertEquals(4, elements.getChildCount());
        assertEquals(View.VISIBLE, elements.getChildAt(3).findViewById(R.id.answer_from_me_item_img).getVisibility());

        // 提问者采纳老师的回答
        assertTrue(AnswerBoardTest.row(AnswerBoardTest.list(main, "全部"), 3).performClick());
        AnswerDetailActivity detail = follow(main, AnswerDetailActivity.class);
        settle();
        // The first answer in the detail list opens that answerer's thread.
        assertTrue(((ListView) detail.findViewById(R.id.id_ad_lv)).getChildAt(0).performClick());
        AnswerPersonActivity teacher = follow(detail, AnswerPersonActivity.class);
        settle();
        assertEquals("赵强的回复", text(teacher, R.id.title_name));
        assertEquals("采纳", text(teacher, R.id.title_right));
        // Adopting shows a toast, then hides both the adopt button and the reply editor.
        click(teacher, R.id.title_right);
        settle();
        assertEquals("采纳成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, teacher.findViewById(R.id.title_right).getVisibility());
        assertEquals(View.GONE, teacher.findViewById(R.id.answer_from_me_editor).getVisibility());
        // A fresh board reloads from the server, so it shows the adoption.
        MainActivity later = AnswerBoardTest.board();
        ViewGroup tabs = (ViewGroup) later.findViewById(R.id.fg_answer_tabs);
        // The third tab switches the board to the solved list.
        assertTrue(tabs.getChildAt(2).performClick());
        settle();
        ListView solved = AnswerBoardTest.list(later, "已解决");
        assertEquals(5, solved.getAdapter().getCount());
        // The adopted question now appears as row 1 of the five solved ones, marked solved.
        assertTrue(texts(AnswerBoardTest.row(solved, 1)).containsAll(Arrays.asList("英语完形填空有什么技巧？", "已解决")));
    }

    // ---- helpers ----

    private static AskActivity openAsk(MainActivity main) {
        // The ask button on the answer board starts the ask screen, which follow returns.
        click(main, R.id.fg_answer_ask);
        return follow(main, AskActivity.class);
    }

    private static void submit(AskActivity ask) {
        click(ask, R.id.title_right);
        // The ask screen finishes only after a successful submit, so waiting for that confirms the
        // post.
        waitFor(ask::isFinishing);
    }

    /** Taps the add cell of the files grid, then this item of the dialog. */
    private static void pick(AskActivity ask, String item) throws IOException {
        GridView grid = (GridView) ask.findViewById(R.id.ask_img_grid);
        // The add cell is always the last grid item, so its index is count minus one.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        // Only album picks need pictures on external storage, and they must exist before the album
        // screen lists them.
        if (item.startsWith("从手机相册")) {
            File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            for (int i = 1; i <= 3; i++) {
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "p" + i + ".jpg"));
            }
        }
        dialogButton(item);
    }

    /** Holds the button to talk for that long, as a finger would; the shadow recorder writes nothing, so the clip is written here. */
    private static void holdToTalk(AudioRecorderButton button, long millis) throws IOException {
        // Both events share this down time. The up event is stamped millis later, so they read as
        // one gesture.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The long click is what starts recording after the down event.
        button.performLongClick();
        String clip = AudioRecorderManager.getInstance(Utils.DIR_VOICE_CACHE).getCurrentFilePath();
        // A file is written only when a recording path exists but nothing was saved there. When
        // recording did not start, the path is null and nothing is written.
        if (clip != null && !new File(clip).exists()) {
            Files.write(new File(clip).toPath(), "#!AMR\n".getBytes());
        }
        // Waits in real wall-clock time rather than looper time, so the hold lasts millis as a
        // real finger would.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling the main looper runs what the up event posted, such as finishing the clip.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
