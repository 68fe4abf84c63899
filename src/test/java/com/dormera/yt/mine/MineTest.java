/*
 * Drives the Mine screens end to end under Robolectric. Each test signs in or registers through
 * the inherited helpers and seeds data by posting to the server or writing into its store. It then
 * starts screens, clicks views and waits with waitFor or waitAnswered, and finally checks view
 * texts, toasts, started intents and the stored records. Small helpers build on one another:
 * mineTab and editor open screens, send and tapRow act on them, pullUp and pullUpAfterAFailure
 * page lists, and checkVersion, installed, update and waitDownloaded stage the version check and
 * download. State shared across steps is the server store, shared preferences, the shadow package
 * manager and the main looper's clock, which several steps advance by hand. Steps must follow each
 * screen's own order: a permission grant before the chooser, and a result delivered before the
 * next started intent is read.
 */
package com.dormera.yt.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormera.yt.AppTest;
import com.dormera.yt.R;
import com.dormera.yt.base.utils.PathConfig;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.RefreshLayout;
import com.dormera.yt.mine.activity.AlertDialogActivity;
import com.dormera.yt.mine.activity.ChangeClassActivity;
import com.dormera.yt.mine.activity.ChangeIntroduce;
import com.dormera.yt.mine.activity.ChangeNameActivity;
import com.dormera.yt.mine.activity.ChangeSchoolActivity;
import com.dormera.yt.mine.activity.ChangeSexActivity;
import com.dormera.yt.mine.activity.MyCompActivity;
import com.dormera.yt.mine.activity.MyRecommendActivity;
import com.dormera.yt.mine.activity.SetActivity;
import com.dormera.yt.mine.activity.UpdateActivity;
import com.dormera.yt.mine.activity.UserDetailActivity;
import com.dormera.yt.mine.activity.UserInfoActivity;
import com.dormera.yt.mine.fragment.CommentedFragment;
import com.dormera.yt.mine.fragment.UnCommentFragment;
import com.dormera.yt.mine.service.CheckVersion;
import com.dormera.yt.mine.service.UpdateService;
import com.dormera.yt.start.activity.MainActivity;
import com.dormera.yt.start.activity.SplashActivity;
import com.dormera.yt.upload.activity.DialogActivity;
import com.dormera.yt.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The Mine jobs through their screens: the Mine tab, the profile and its editors, my essays, my
 * recommendations, settings, the version check and update, the WeChat entry.
 */
public class MineTest extends AppTest {

    /** The text of a view of an activity or of a page. */
    private static Application app() {
        // Helpers that touch the package manager, permissions, notifications or service binding
        // all go through this one application, so their shadows see the same state.
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen with the Mine tab shown. */
    private static MainActivity mineTab() {
        // A fresh main screen on every call, so a changed preference or a newly signed-in account
        // is read anew when the tab opens.
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.btnMainTabMine);
        return main;
    }

    @Test
    public void mineTabShowsNameAndTheEntriesOfTheRoleAndSharesTheApp() throws Exception {
        // The name is stored on the server before the screen opens; the user id comes from the
        // sign-in reply's user_Id field.
        post("user/infoset", "user_id", signIn("13900000001", "001010").getString("user_Id"), "real_name", "王老师");
        MainActivity main = mineTab();
        // The name view fills only after the profile loads, so the check polls instead of reading
        // it once.
        waitFor(() -> text(main, R.id.MineUserId).equals("王老师"));
        assertEquals("我的评点", text(main, R.id.tvMineMyComptype));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Recommend).getVisibility());
        click(main, R.id.MyArticle);
        // getNextStartedActivity consumes the intent, so each later click is checked against its
        // own started intent only.
        Intent mine = shadowOf(main).getNextStartedActivity();
        // Class name and type extra are joined into one string so a mismatch reports both values
        // together.
        assertEquals(MyRecommendActivity.class.getName() + " comp", mine.getComponent().getClassName() + " " + mine.getStringExtra("type"));
        click(main, R.id.Recommend);
        assertEquals("reco", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        click(main, R.id.ShareUs);
        // The share is observed through its log tag; the first entry must carry the fixed title
        // and the app name as the site.
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        assertTrue(shared, shared.contains("title=一堂作文课") && shared.contains("site=" + main.getString(R.string.app_name)));
        // The flag stays in shared preferences for the rest of this test, and the Mine tab opened
        // next hides both the recommend and the share rows.
        SharedPrefsManager.getInstance().putBoolean("xml_platform_teac", true);
        MainActivity platform = mineTab();
        assertTrue(platform.findViewById(R.id.Recommend).getVisibility() == View.GONE && platform.findViewById(R.id.ShareUs).getVisibility() == View.GONE);

        // Signing in with the other role code replaces the account; with no name stored, the name
        // view shows the phone number instead.
        signIn("13900000002", "001011");
        MainActivity student = mineTab();
        waitFor(() -> text(student, R.id.MineUserId).equals("13900000002"));
        // The row label and the target of the same row both change with the role, as the next
        // click shows.
        assertEquals("我的作文", text(student, R.id.tvMineMyComptype));
        assertEquals(View.GONE, student.findViewById(R.id.Recommend).getVisibility());
        click(student, R.id.MyArticle);
        assertEquals(MyCompActivity.class.getName(), shadowOf(student).getNextStartedActivity().getComponent().getClassName());
    }

    /** The width of the picture that an image view shows. */
    private static int shownWidth(ImageView view) {
        // Answers -1 when the view holds no bitmap drawable, so a wait for width 37 keeps polling
        // through placeholders until the real picture is set.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** What the given activity started for a result, with that request code. */
    private static IntentForResult forResult(Activity from, int requestCode) {
        // Consumes the next for-result intent and fails at once on another request code, which
        // pins the order 100 chooser, 200 crop, 103 grade picker.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void profileShowsTheFieldsAndTakesANewAvatarFromCameraOrGalleryAndAGrade() throws Exception {
        String id = signIn("13900000003", "001011").getString("user_Id");
        // Every field is seeded at once, so the detail screen can be checked in a single joined
        // string.
        post("user/infoset", "user_id", id, "real_name", "李明", "sex", "男", "school", "城南小学",
                "userEmail", "lm@example.com", "remark", "爱写作");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent());
        // startsWith is used because the view joins the name with more text after it.
        waitFor(() -> text(info, R.id.PsonDataNameAndId).startsWith("李明"));
        assertEquals("学生", text(info, R.id.tvPersonDataType));
        click(info, R.id.PsonDataBaseSms);
        // next gives the activity the click started; waitAnswered lets its profile request finish
        // before the fields are read.
        UserDetailActivity detail = (UserDetailActivity) next(info);
        waitAnswered();
        assertEquals("李明 男 城南小学 lm@example.com 爱写作", text(detail, R.id.BaseNameTv) + " " + text(detail, R.id.BaseSexTv) + " "
                + text(detail, R.id.BaseSchoolTv) + " " + text(detail, R.id.BaseEmailTv) + " " + text(detail, R.id.BaseIntroduceTv));

        // The first tap on the photo only requests permissions; the chooser opens on a later tap.
        click(detail, R.id.BasePhoto);
        PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // The grant is recorded on the application shadow and then delivered by hand, one granted
        // entry for each of the two requested permissions.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("获取成功", lastToast());
        click(detail, R.id.BasePhoto);
        // With permissions held, the same tap now opens the chooser under request code 100.
        IntentForResult chooser = forResult(detail, 100);
        Uri gallery = Uri.parse("content://media/external/images/media/7");
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(gallery));
        // A gallery pick's uri must be forwarded unchanged as the data of the crop request 200.
        assertEquals(gallery, forResult(detail, 200).intent.getData());

        click(detail, R.id.BasePhoto);
        chooser = forResult(detail, 100);
        // The chooser's first initial intent is the camera capture, whose output extra names the
        // file the camera would write.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(shot.getPath()).getParentFile().mkdirs();
        // The test plays the camera by writing a 37 by 23 picture at that path, so a shown width
        // of 37 later identifies this exact picture.
        ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", new File(shot.getPath()));
        // A camera result has no data intent, so the screen must fall back on its own output uri,
        // which the crop request then carries.
        shadowOf(detail).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        IntentForResult crop = forResult(detail, 200);
        assertEquals(shot, crop.intent.getData());
        shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(shot));
        // Volley's image loader answers after a short delay of the main looper's clock.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shownWidth((ImageView) detail.findViewById(R.id.BasePhotoIv)) == 37;
        });
        // The uploaded avatar is stored as a URL under the server's files path.
        assertTrue(server.store.get("users", id).getString("avatar").startsWith(server.baseUrl() + "files/"));

        click(detail, R.id.BaseGrade);
        IntentForResult pick = forResult(detail, 103);
        // The picker is started with the very intent sent for result, and its result is handed
        // back by hand with receiveResult.
        DialogActivity grades = start(DialogActivity.class, pick.intent);
        click(grades, R.id.highLevelOne);
        shadowOf(detail).receiveResult(pick.intent, shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
        // Both the toast and the stored grade are polled, since the toast alone does not prove the
        // server kept the value.
        waitFor(() -> "修改成功".equals(lastToast()) && server.store.get("users", id).getString("grade").equals("高一"));
        assertEquals("高一", text(detail, R.id.BaseGradeTv));
        waitAnswered();
        // From here user/update answers code 500, so the same pick must end in the failure toast.
        server.on("user/update", r -> new JSONObject().put("code", 500));
        click(detail, R.id.BaseGrade);
        // The picker's earlier result is reused; only the server reply differs from the first
        // pick.
        shadowOf(detail).receiveResult(forResult(detail, 103).intent, shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
        waitFor(() -> "修改失败".equals(lastToast()));
        // Even on failure the progress dialog must be closed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the editor of a row of a freshly loaded profile, checking which one opens. */
    private static Activity editor(int row, Class<?> type) throws Exception {
        // Each call starts a fresh profile and waits for the name before clicking, so the row
        // opens its editor on loaded data.
        UserDetailActivity detail = start(UserDetailActivity.class, new Intent());
        waitFor(() -> !text(detail, R.id.BaseNameTv).isEmpty());
        click(detail, row);
        Activity editor = next(detail);
        assertEquals(type, editor.getClass());
        return editor;
    }

    /** Types into an editor's field, sends it with the button and waits until it closes. */
    private static void send(Activity editor, int field, String text, int button) throws Exception {
        // A null text skips typing, for editors whose button alone makes the change, as with the
        // sex radio buttons.
        if (text != null) {
            type(editor, field, text);
        }
        click(editor, button);
        // The editor finishes only once the change is accepted, so isFinishing marks that the
        // reply came back.
        waitFor(() -> editor.isFinishing());
        assertEquals("修改成功", lastToast());
    }

    @Test
    public void eachEditorPostsItsFieldAndTheProfileShowsItBack() throws Exception {
        signIn("13900000004", "001011");
        // Name and email both use ChangeNameActivity; the row that opened it decides which field
        // it edits.
        send(editor(R.id.BaseName, ChangeNameActivity.class), R.id.ChangeNameEt, "张小红", R.id.tv_title_right);
        send(editor(R.id.BaseEmail, ChangeNameActivity.class), R.id.ChangeNameEt, "xh@example.com", R.id.tv_title_right);
        // The field id 0 is never read because the text is null.
        send(editor(R.id.BaseSex, ChangeSexActivity.class), 0, null, R.id.ChangeSexWomanRb);
        Activity school = editor(R.id.BaseSchool, ChangeSchoolActivity.class);
        ListView schools = (ListView) school.findViewById(R.id.ChangeSchoolLv);
        // The school list first loads 12 entries; the clock then moves so pending list work
        // settles before typing.
        waitFor(() -> schools.getAdapter().getCount() == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Typing starts a search whose reply replaces the list.
        type(school, R.id.ChangeSchoolEt, "城北");
        // a tap on a row while the search is on its way
        schools.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The final profile shows the searched school, so this early tap must not pick a row from
        // the list being replaced.
        schools.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Once the search answers, one school remains, and picking it closes the editor.
        waitFor(() -> schools.getAdapter().getCount() == 1);
        schools.performItemClick(null, 0, 0);
        waitFor(() -> school.isFinishing());
        send(editor(R.id.BaseClass, ChangeClassActivity.class), R.id.ChangeGradeEt, "三班", R.id.ChangeGradeSubmit);
        send(editor(R.id.BaseIntroduce, ChangeIntroduce.class), R.id.ChangeIntroEt, "喜欢读书", R.id.tv_title_right);

        // A fresh screen reloads from the server, so every value checked must have been stored,
        // not just shown.
        UserDetailActivity detail = start(UserDetailActivity.class, new Intent());
        waitFor(() -> text(detail, R.id.BaseNameTv).equals("张小红"));
        assertEquals("xh@example.com 女 城北小学 三班 喜欢读书", text(detail, R.id.BaseEmailTv) + " "
                + text(detail, R.id.BaseSexTv) + " " + text(detail, R.id.BaseSchoolTv) + " "
                + text(detail, R.id.BaseGradeTv) + " " + text(detail, R.id.BaseIntroduceTv));
    }

    @Test
    public void editorsSendNoEmptyNameAndNoMalformedEmailButAnyWellFormedOne() throws Exception {
        signIn("13900000005", "001011");
        Activity name = editor(R.id.BaseName, ChangeNameActivity.class);
        // A text of only spaces is rejected as empty.
        type(name, R.id.ChangeNameEt, "   ");
        click(name, R.id.tv_title_right);
        assertEquals("输入内容有误", lastToast());
        Activity email = editor(R.id.BaseEmail, ChangeNameActivity.class);
        type(email, R.id.ChangeNameEt, "not-an-email");
        click(email, R.id.tv_title_right);
        assertEquals("邮箱格式不正确", lastToast());
        // Rejected input keeps both editors open.
        assertTrue(!name.isFinishing() && !email.isFinishing());
        // A domain ending of more than three letters must still pass the email check and be saved.
        send(email, R.id.ChangeNameEt, "x@mail.example.online", R.id.tv_title_right);
    }

    /** Essays of a student, the first ones reviewed by the teacher; answers their ids. */
    private List<String> essays(String studentId, int count, String teacherId, int reviewed) throws Exception {
        // Posts count essays with a fixed grade code and titles numbered from 1; the first
        // reviewed of them get a review from the teacher with a fixed score code. reviewed above
        // count makes subList throw.
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            ids.add(post("comp/subtext", "user_id", studentId, "grade", "027021", "title", "作文" + i,
                    "text", "内容" + i).getString("comp_id"));
        }
        for (String id : ids.subList(0, reviewed)) {
            post("corr/submit", "teac_id", teacherId, "comp_id", id, "commContent", "写得好", "score_id", "010001");
        }
        return ids;
    }

    /** Taps a row of a list as the user does: on the row's view that takes the tap. */
    private static void tapRow(ListView list, int index, int id) {
        // Builds a row with no recycled view and clicks its child with the given id, the view that
        // takes the tap, rather than the list item itself.
        rows(list).getView(index, null, list).findViewById(id).performClick();
    }

    /** Scrolls a list to its end and pulls it up, as the user does to load the next page. */
    private static void pullUp(RefreshLayout layout, ListView list) {
        // Selecting the last row puts the list at its end; the clock then moves so the layout
        // settles.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Down at y 400, a move to 200 and up at 200 at x 10 make an upward drag of 200 pixels.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}};
        for (int[] move : moves) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
        }
    }

    /** Pulls a list up while its next page fails to come, then pulls it up again. */
    private void pullUpAfterAFailure(String path, RefreshLayout layout, ListView list) throws Exception {
        // The page path now throws, so the first pull gets no page.
        server.on(path, r -> {
            throw new Exception("down");
        });
        pullUp(layout, list);
        // The failure must reach the screen before registerAll puts the normal replies back; the
        // next pull must then ask for the same page again.
        waitAnswered();
        server.registerAll();
        pullUp(layout, list);
    }

    private static View page(MyCompActivity activity, Class<? extends Fragment> type) {
        // Answers the view of the first fragment of the given class, or null, after which the
        // caller fails on findViewById.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void myEssaysListReviewedAndWaitingOnesPageByPageAndDeleteTheSelected() throws Exception {
        String teacher = register("13900000010", "001010").getString("user_Id");
        // Twelve essays, only the first reviewed: one reviewed and eleven waiting.
        List<String> ids = essays(signIn("13900000011", "001011").getString("user_Id"), 12, teacher, 1);
        MyCompActivity mine = start(MyCompActivity.class, new Intent());
        View reviewed = page(mine, CommentedFragment.class);
        View waiting = page(mine, UnCommentFragment.class);
        ListView reviewedList = (ListView) reviewed.findViewById(R.id.MyArticleLv);
        ListView waitingList = (ListView) waiting.findViewById(R.id.MyArticleLv);
        waitAnswered();
        // The waiting list shows a first page of 10 of its 11, while the hints give the full
        // totals.
        assertTrue(rows(reviewedList).getCount() == 1 && rows(waitingList).getCount() == 10);
        assertEquals("已评点作文（1）", text(reviewed, R.id.tvPDHintView));
        assertEquals("未评点作文（11）", text(waiting, R.id.tvPDHintView));
        // Switches to the waiting page before pulling it.
        click(mine, R.id.ArticlePdedRgHaveT);
        RefreshLayout waitingPull = (RefreshLayout) waiting.findViewById(R.id.ArticleInviteList);
        pullUpAfterAFailure("comp/stunnlist", waitingPull, waitingList);
        // After the failed pull, the next pull brings the eleventh row.
        waitFor(() -> rows(waitingList).getCount() == 11);
        // A pull past the last row brings nothing new, and the title's right button stays visible.
        pullUp(waitingPull, waitingList);
        waitAnswered();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_title_right).getVisibility());

        click(mine, R.id.tv_title_right);
        // Delete with nothing selected: no success toast and all twelve essays remain.
        waiting.findViewById(R.id.ArticleDelect).performClick();
        waitAnswered();
        assertTrue(!"删除成功".equals(lastToast()) && server.store.table("essays").size() == 12);
        // Rows come newest first, so rows 0 and 1 are the last two posted essays.
        tapRow(waitingList, 0, R.id.linearUnPdView);
        tapRow(waitingList, 1, R.id.linearUnPdView);
        waiting.findViewById(R.id.ArticleDelect).performClick();
        waitFor(() -> "删除成功".equals(lastToast()) && rows(waitingList).getCount() == 9);
        // The deleted essays are removed from the store, leaving 9 rows and 10 essays.
        assertTrue(server.store.get("essays", ids.get(11)) == null && server.store.get("essays", ids.get(10)) == null);
        assertEquals(10, server.store.table("essays").size());
    }

    @Test
    public void aTeachersEssayListsAreHisReviewsAndInvitationsAndHeDeletesHisReviews() throws Exception {
        String teacher = signIn("13900000012", "001010").getString("user_Id");
        List<String> ids = essays(register("13900000013", "001011").getString("user_Id"), 2, teacher, 1);
        // The second essay is sent as an invitation to this teacher, which fills the teacher's
        // waiting list.
        post("invite/send", "comp_id", ids.get(1), "teacId", teacher, "teacName", "老师");
        MyCompActivity mine = start(MyCompActivity.class, new Intent());
        View reviewed = page(mine, CommentedFragment.class);
        ListView reviewedList = (ListView) reviewed.findViewById(R.id.MyArticleLv);
        ListView waitingList = (ListView) page(mine, UnCommentFragment.class).findViewById(R.id.MyArticleLv);
        waitAnswered();
        assertTrue(rows(reviewedList).getCount() == 1 && rows(waitingList).getCount() == 1);
        click(mine, R.id.tv_title_right);
        // For the teacher, reviewed rows take the tap on linearRecom, not on the student's row
        // view.
        tapRow(reviewedList, 0, R.id.linearRecom);
        reviewed.findViewById(R.id.ArticleDelect).performClick();
        waitFor(() -> "删除成功".equals(lastToast()) && rows(reviewedList).getCount() == 0);
        // Deleting hides the review rather than removing it: the record stays with hidden set to
        // true.
        assertTrue(server.store.find("reviews", "comp_id", ids.get(0)).getBoolean("hidden"));
    }

    @Test
    public void aTeachersReviewListsLoadAPageThatFailedToComeOnTheNextPull() throws Exception {
        String teacher = signIn("13900000016", "001010").getString("user_Id");
        // All eleven essays reviewed, so the reviewed list has a second page of one.
        essays(register("13900000017", "001011").getString("user_Id"), 11, teacher, 11);
        MyRecommendActivity corrected = start(MyRecommendActivity.class, new Intent().putExtra("type", "comp"));
        ListView list = (ListView) corrected.findViewById(R.id.MyRecommendLv);
        waitAnswered();
        pullUpAfterAFailure("corr/teaccedlist", (RefreshLayout) corrected.findViewById(R.id.RecommendInviteList), list);
        waitFor(() -> rows(list).getCount() == 11);

        // The same paging is checked on the reviewed page of MyCompActivity, which loads from the
        // same path.
        View reviewed = page(start(MyCompActivity.class, new Intent()), CommentedFragment.class);
        ListView reviewedList = (ListView) reviewed.findViewById(R.id.MyArticleLv);
        waitAnswered();
        pullUpAfterAFailure("corr/teaccedlist", (RefreshLayout) reviewed.findViewById(R.id.ArticleInviteList), reviewedList);
        waitFor(() -> rows(reviewedList).getCount() == 11);
    }

    /** Makes an essay a photo essay with the given pictures, as a photo upload leaves it. */
    private void pictures(String id, String... urls) throws Exception {
        // Each picture gets its position as order.
        JSONArray pics = new JSONArray();
        for (int i = 0; i < urls.length; i++) {
            pics.put(new JSONObject().put("order", i).put("comp_pic", urls[i]));
        }
        // Written straight into the stored essay, not posted, so it must run before the list
        // screen loads.
        server.store.get("essays", id).put("format", 2).put("content", "").put("pics", pics);
    }

    @Test
    public void aRecycledRowShowsOnlyThePicturesOfItsNewEssay() throws Exception {
        String teacher = register("13900000018", "001010").getString("user_Id");
        List<String> ids = essays(signIn("13900000019", "001011").getString("user_Id"), 4, teacher, 2);
        // The served picture is 37 wide, so a width of 37 in a view shows it arrived.
        ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", new File(System.getProperty("dormera.files"), "p.png"));
        String picture = server.baseUrl() + "files/p.png";
        CountDownLatch late = new CountDownLatch(1);
        // late.png holds its reply until the latch counts down or 5 seconds pass, then fails, so
        // that picture never loads and the test decides when the failure arrives.
        server.on("late.png", r -> {
            late.await(5, TimeUnit.SECONDS);
            throw new Exception("late");
        });
        // The first two essays are reviewed: three pictures, then one. The other two wait: one
        // late picture, then one.
        pictures(ids.get(0), picture, picture, picture);
        pictures(ids.get(1), picture);
        pictures(ids.get(2), server.baseUrl() + "late.png");
        pictures(ids.get(3), picture);
        MyCompActivity mine = start(MyCompActivity.class, new Intent());
        ListView reviewed = (ListView) page(mine, CommentedFragment.class).findViewById(R.id.MyArticleLv);
        ListView waiting = (ListView) page(mine, UnCommentFragment.class).findViewById(R.id.MyArticleLv);
        waitAnswered();
        // Rows come newest first: the row of the essay with three pictures is recycled for the one with one.
        View row = rows(reviewed).getView(1, null, reviewed);
        rows(reviewed).getView(0, row, reviewed);
        assertEquals(View.INVISIBLE + " " + View.INVISIBLE, row.findViewById(R.id.AirticleIvs2).getVisibility() + " "
                + row.findViewById(R.id.AirticleIvs3).getVisibility());

        // The row of the essay whose picture comes late is recycled for the next one before it comes.
        row = rows(waiting).getView(1, null, waiting);
        rows(waiting).getView(0, row, waiting);
        ImageView image = (ImageView) row.findViewById(R.id.ivCompImage1);
        // Each poll moves the clock 200 ms so the new picture's reply can be shown.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shownWidth(image) == 37;
        });
        // The late reply fails only now, and that failure must not clear or replace the picture
        // already shown.
        late.countDown();
        waitAnswered();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(37, shownWidth(image));
    }

    @Test
    public void myRecommendationsAndReviewedEssaysDeleteTheSelectedOnesOnly() throws Exception {
        String teacher = signIn("13900000014", "001010").getString("user_Id");
        List<String> ids = essays(register("13900000015", "001011").getString("user_Id"), 2, teacher, 1);
        post("recomm/addrecomm", "comp_id", ids.get(0), "user_id", teacher);
        post("recomm/addrecomm", "comp_id", ids.get(1), "user_id", teacher);
        MyRecommendActivity recommended = start(MyRecommendActivity.class, new Intent().putExtra("type", "reco"));
        waitAnswered();
        assertEquals("推荐作文（2）", text(recommended, R.id.tvRecomHint));
        click(recommended, R.id.tv_title_right);
        click(recommended, R.id.rbRecommendSwithDel);
        waitAnswered();
        assertEquals(2, server.store.table("recomms").size());
        ListView list = (ListView) recommended.findViewById(R.id.MyRecommendLv);
        tapRow(list, 0, R.id.linearRecom);
        click(recommended, R.id.rbRecommendSwithDel);
        waitFor(() -> text(recommended, R.id.tvRecomHint).equals("推荐作文（1）") && rows(list).getCount() == 1);
        assertEquals("修改成功", lastToast());
        assertEquals(ids.get(0), server.store.table("recomms").get(0).getString("comp_id"));

        MyRecommendActivity corrected = start(MyRecommendActivity.class, new Intent().putExtra("type", "comp"));
        waitAnswered();
        assertEquals("已评点作文（1）", text(corrected, R.id.tvRecomHint));
        click(corrected, R.id.tv_title_right);
        tapRow((ListView) corrected.findViewById(R.id.MyRecommendLv), 0, R.id.linearRecom);
        click(corrected, R.id.rbRecommendSwithDel);
        waitFor(() -> text(corrected, R.id.tvRecomHint).equals("已评点作文（0）"));
        assertTrue(server.store.find("reviews", "comp_id", ids.get(0)).getBoolean("hidden"));
    }

    /** The version check, run by the host as the given screen asked for it. */
    private static void checkVersion(Activity from) throws Exception {
        // Robolectric only records started services, so the recorded intent is built into a
        // service, created and given one start command with flags 0 and start id 1.
        Robolectric.buildService(CheckVersion.class, shadowOf(from).getNextStartedService()).create().startCommand(0, 1);
        waitAnswered();
    }

    /** Makes the installed app the given version, signed by the key "0a0b". */
    private static void installed(String version) {
        // Edits the package info the package manager returns for this app, so later version and
        // signature reads see these values.
        PackageInfo app = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        app.versionName = version;
        app.signatures = new Signature[]{new Signature("0a0b")};
    }

    /** The update screen that the intent opens, with the download service that it binds. */
    private static UpdateActivity update(Intent intent) {
        // The intent must open the update screen before anything else is wired.
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // The binder is registered before the screen starts, so a bind made while it starts
        // receives this service.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), UpdateService.class), service.onBind(null));
        return start(UpdateActivity.class, intent);
    }

    /** Waits until the download is done (its notifications gone) and checks the file it saved. */
    private static void waitDownloaded(UpdateActivity screen) throws Exception {
        NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Done means the progress text reads 100% and every notification is cancelled.
        waitFor(() -> text(screen, R.id.tvUpdateProgress).equals("100%") && shadowOf(notes).size() == 0);
        // The saved apk must match the served file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/yt-update.apk").toPath()),
                Files.readAllBytes(new File(PathConfig.downloadDir, "ytzwk.apk").toPath())));
    }

    @Test
    public void settingsShowAboutDialTheContactAndTellThatTheVersionIsTheLatest() throws Exception {
        SetActivity set = start(SetActivity.class, new Intent());
        click(set, R.id.AboutUs);
        // next gives the about screen, whose version text is checked.
        assertEquals("版本号1.0", text(next(set), R.id.tvVersion));
        click(set, R.id.CContactB);
        Intent dial = shadowOf(set).getNextStartedActivity();
        // Action and number are joined into one string so a mismatch reports both.
        assertEquals(Intent.ACTION_DIAL + " tel:01000000000", dial.getAction() + " " + dial.getDataString());
        // With 1.1 installed, the check ends in the latest-version toast; with 1.0, other tests
        // get an offer.
        installed("1.1");
        click(set, R.id.FindNewVb);
        checkVersion(set);
        assertEquals("已是最新版本!", lastToast());
        // a reply without a version offers nothing
        server.on("version/last", r -> new JSONObject().put("code", 200));
        click(set, R.id.FindNewVb);
        checkVersion(set);
        // Neither an offer screen nor an alert dialog appears.
        assertNull(shadowOf(set).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewVersionIsOfferedDownloadedAndHandedToTheInstallerWhenSignedByTheSameKey() throws Exception {
        // The device brand is set before any screen starts; from settings, the offer then opens as
        // AlertDialogActivity.
        ShadowBuild.setBrand("Xiaomi");
        installed("1.0");
        SetActivity set = start(SetActivity.class, new Intent());
        click(set, R.id.FindNewVb);
        checkVersion(set);
        AlertDialogActivity offer = (AlertDialogActivity) next(set);
        click(offer, R.id.dialog_activity_confirm);
        // The archive at the download path gets the installed package name and the same signature,
        // so the check before install passes.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app().getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(PathConfig.downloadDir + "ytzwk.apk", archive);
        UpdateActivity screen = update(shadowOf(offer).getNextStartedActivity());
        waitDownloaded(screen);
        // The installer gets a view intent with the apk type and the saved file's uri, and the
        // update screen then closes.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive " + Uri.fromFile(new File(PathConfig.downloadDir, "ytzwk.apk")),
                install.getAction() + " " + install.getType() + " " + install.getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSplashChecksQuietlyAndTheInstallKeepsTheSignatureCheck() throws Exception {
        installed("1.1");
        Activity splash = start(SplashActivity.class, new Intent());
        checkVersion(splash);
        // A check from the splash shows no toast when the version is current.
        assertNull(lastToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        installed("1.0");
        splash = start(SplashActivity.class, new Intent());
        checkVersion(splash);
        // Drains every started activity, among them the splash's own next screen, so the next one
        // read is the update screen.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the splash's own next screen
        }
        // From the splash the offer is an alert dialog; idle runs the work its button posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No archive info is set here, so the signature check fails after the download.
        UpdateActivity screen = update(shadowOf(splash).getNextStartedActivity());
        waitDownloaded(screen);
        // No installer intent starts, and the update screen stays open.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void theWeChatEntryShowsTheExtInfoOrOpensTheApp() throws Exception {
        // The show command toasts its ext info text.
        start(WXEntryActivity.class, new Intent().putExtra("wx_command", "show").putExtra("wx_ext_info", "来自微信"));
        assertEquals("来自微信", lastToast());
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent().putExtra("wx_command", "get"));
        // The get command opens the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
