/*
 * Drives a teacher's review screens under Robolectric against the replacement server. Each test
 * creates users and essays through post, opens MainActivity or the details screen, and acts
 * through clicks, scrolls, pulls and popups. It then checks both the views and what the server now
 * answers. Static state (the invited list and LocalBroadcastManager's instance) is reset before
 * every test, and users must run before essay because essay posts studentId and teacherId.
 * Failures are staged with server.on handlers and undone with ReviewApi.register, while pagesAsked
 * records the pageNow each list requested, so the page counter after a failure can be checked.
 */
package com.dormera.yt.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dormera.stub.Replies;
import com.dormera.stub.ReviewApi;
import com.dormera.yt.AppTest;
import com.dormera.yt.R;
import com.dormera.yt.base.activity.ShowImageActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.SeekBar.SeekBarWithMark;
import com.dormera.yt.comment.activity.CompDetailsActivity;
import com.dormera.yt.comment.fragment.CommentContainerFragment;
import com.dormera.yt.comment.fragment.CompListFragment;
import com.dormera.yt.comment.fragment.UncorrectedFragment;
import com.dormera.yt.comment.popup.CommentActionPopup;
import com.dormera.yt.mine.activity.MyCompActivity;
import com.dormera.yt.start.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A teacher's review work through the app's screens against the replacement server: the review
 * lists, reviewing with a grade, refusing, recommending, likes and the essay's comments. The
 * essays come from a student account made on the server, as the app sends them.
 */
public class ReviewTest extends AppTest {
    /**
     * Set by users; both stay null until it runs, and essay posts them as they are.
     */
    private String studentId;
    private String teacherId;

    /** The list of invited essays and the local broadcasts outlive a test: start them empty. */
    @Before
    public void clearStatics() throws Exception {
        // The fragment's static list would otherwise still hold essays loaded by an earlier test.
        CompListFragment.compList.clear();
        // Nulling the singleton's static field makes the next getInstance build a new manager, so
        // receivers registered by an earlier test's screens get nothing here.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A student made on the server and the signed-in teacher of the given type. */
    private void users(String teacherType) throws Exception {
        // The student is only registered while the teacher is signed in, so the app's session is
        // the teacher's even though essays are posted under studentId.
        studentId = register("13900000001", "001011").getString("user_Id");
        teacherId = signIn("13900000002", teacherType).getString("user_Id");
    }

    /** A text essay of the student, invited to the teacher when asked; answers its id. */
    private String essay(String title, boolean invite) throws Exception {
        // Each call makes a new essay, and the lists show them newest first, so the last one made
        // is row 0; only the invite ties it to teacherId, and uninvited essays are the open ones.
        String id = post("comp/subtext", "user_id", studentId, "grade", "027003", "title", title, "text", "正文" + title)
                .getString("comp_id");
        if (invite) {
            post("invite/send", "comp_id", id, "teacId", teacherId, "teacName", "老师");
        }
        return id;
    }

    /**
     * Scans getItem over every position and returns the first fragment of the wanted class; when
     * none matches, the AssertionError fails the test.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.vpContainerComp)).getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            Fragment page = ((FragmentPagerAdapter) pages).getItem(i);
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(Fragment fragment) {
        // Both review pages use the same list id, so the fragment passed in decides which list
        // comes back.
        return (ListView) fragment.getView().findViewById(R.id.commSwipeListView);
    }

    /** The titles that the list's rows show. */
    private static List<String> titles(ListView list) {
        // Each row is built fresh from the data adapter with no view to reuse, so the titles
        // follow the data even for rows that are not on screen.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            titles.add(text(rows(list).getView(i, null, list), R.id.tvCompLibTitle));
        }
        return titles;
    }

    /** The row on screen at the given position. */
    private static View row(final ListView list, int position) throws Exception {
        // Waits until enough children are laid out, then turns the adapter position into a child
        // index by subtracting the first visible position.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text under the list: loading or nothing more. */
    private static String foot(ListView list) {
        // The list's own adapter has one more item than the data rows, the footer, so its last
        // position's refresh_load_text tells whether more pages are expected.
        return text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.refresh_load_text);
    }

    /** Scrolls the list to its last row, where it loads the next page. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last data row and idling the main looper lets the scroll callback run and
        // send the next page request before the caller starts waiting.
        list.setSelection(rows(list).getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags the refresh layout down as a finger would. Robolectric runs view animations without
     * calling View.onAnimationEnd, which drawing calls at the spinner's end: the test calls it.
     */
    private static void pullToRefresh(ViewGroup layout) throws Exception {
        // All events share one timestamp; the finger goes down at y 10, moves in 50-pixel steps to
        // 800 (16 moves) and lifts there, a 790-pixel drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 800; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        // onAnimationEnd is protected on View, so it is reached by reflection and invoked on every
        // child except the list itself.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof ListView)) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    /** Opens the popup of the given view and clicks the row with the given id in it. */
    private static void popupClick(View anchor, int id) {
        anchor.performClick();
        // Only works when the click has just opened a new PopupWindow, since the latest one
        // Robolectric recorded for the application is used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** The pages that the app asks of the list address from now on. */
    private static List<String> pagesAsked(Activity activity, final String path) {
        // The list starts empty and fills as requests finish, so it must be made before the
        // actions it should see; each matching URL adds its pageNow query value, or null when
        // there is none.
        final List<String> pages = new ArrayList<>();
        VolleyManager.getInstance(activity).getRequestQueue().addRequestFinishedListener(
                new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        if (request.getUrl().contains(path)) {
                            pages.add(Uri.parse(request.getUrl()).getQueryParameter("pageNow"));
                        }
                    }
                });
        return pages;
    }

    private static Intent detailsOf(String compId) {
        // comp_id is passed as an int, so a non-numeric id throws NumberFormatException here;
        // format 1 marks a text essay.
        return new Intent().putExtra("comp_id", Integer.parseInt(compId)).putExtra("format", 1);
    }

    private JSONArray info(String path, String... namesAndValues) throws Exception {
        // Throws JSONException when the server's answer has no info array.
        return post(path, namesAndValues).getJSONArray("info");
    }

    @Test
    public void reviewListsPageRefreshAndLoadPastTheEnd() throws Exception {
        users("001010");
        // Twenty invited essays fill exactly two pages of ten, and one open essay goes to the
        // other tab.
        for (int i = 1; i <= 20; i++) {
            essay("邀请" + i, true);
        }
        essay("公开", false);
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView invited = list(page(main, CompListFragment.class));
        final ListView open = list(page(main, UncorrectedFragment.class));
        // Both tabs load their first page; waitAnswered then lets any request still running finish
        // before rows are read.
        waitFor(() -> titles(invited).size() == 10 && titles(open).size() == 1);
        waitAnswered();
        assertEquals("邀请20", titles(invited).get(0));
        assertEquals("正在加载…", foot(invited));
        assertEquals("公开", titles(open).get(0));
        // Essays open to any teacher wait while invitations are pending.
        assertEquals(View.GONE, row(open, 0).findViewById(R.id.btnUnComment).getVisibility());

        // The first scroll fetches page 2 and appends it, so the oldest essay lands last at index
        // 19; the second finds nothing more and changes only the footer.
        scrollToEnd(invited);
        waitFor(() -> titles(invited).size() == 20);
        assertEquals("邀请1", titles(invited).get(19));
        scrollToEnd(invited);
        waitFor(() -> foot(invited).equals("没有更多了"));
        assertEquals(20, titles(invited).size());

        // A new invitation after the last page: back at the top, the pull must replace the 20 rows
        // with a fresh first page of 10 headed by it rather than append.
        essay("新邀请", true);
        invited.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh((ViewGroup) page(main, CompListFragment.class).getView().findViewById(R.id.commSwipeLayout));
        waitFor(() -> titles(invited).size() == 10 && titles(invited).get(0).equals("新邀请"));
    }

    @Test
    public void theInvitedListAsksAgainForAPageThatFailed() throws Exception {
        users("001010");
        for (int i = 1; i <= 15; i++) {
            essay("邀请" + i, true);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView invited = list(page(main, CompListFragment.class));
        waitFor(() -> titles(invited).size() == 10);
        waitAnswered();
        // Recording starts only after the first page, so the list below holds just the pages asked
        // for from here on.
        List<String> pages = pagesAsked(main, "invitelist");
        // A refresh that fails, then a next page that the server refuses.
        server.on("corr/invitelist", r -> { throw new Exception("down"); });
        pullToRefresh((ViewGroup) page(main, CompListFragment.class).getView().findViewById(R.id.commSwipeLayout));
        waitAnswered();
        server.on("corr/invitelist", r -> Replies.fail(500, "忙"));
        scrollToEnd(invited);
        waitAnswered();
        // Puts the ordinary handlers back so later requests succeed.
        ReviewApi.register(server);
        // The list asks again once it is redrawn, here by a like.
        invited.setSelection(0);
        row(invited, 0).findViewById(R.id.ivUserPraise).performClick();
        waitAnswered();
        scrollToEnd(invited);
        waitFor(() -> titles(invited).size() == 15);
        // Page 1 from the failed refresh, page 2 refused with 500, then page 2 again: neither
        // failure moved the page counter, and the retry brings all 15 essays in.
        assertEquals(Arrays.asList("1", "2", "2"), pages);
    }

    @Test
    public void theOpenListMovesNoPageOnAFailedRefreshOrCheckAndTheTabsFollowTheSwipe() throws Exception {
        users("001010");
        for (int i = 1; i <= 15; i++) {
            essay("公开" + i, false);
        }
        // Built through a controller so the test can pause and resume the screen later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = screen.get();
        final ListView open = list(page(main, UncorrectedFragment.class));
        waitFor(() -> titles(open).size() == 10);
        waitAnswered();
        List<String> pages = pagesAsked(main, "getunclist");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpContainerComp);
        // The pager is moved to item 1 here; the tab click at the end must bring it back to 0.
        pager.setCurrentItem(1);
        server.on("corr/getunclist", r -> { throw new Exception("down"); });
        pullToRefresh((ViewGroup) page(main, UncorrectedFragment.class).getView().findViewById(R.id.commSwipeLayout));
        waitAnswered();
        ReviewApi.register(server);
        scrollToEnd(open);
        waitFor(() -> titles(open).size() == 15);
        // Each return to the screen asks whether the teacher may review: failed, then answered.
        server.on("corr/remain", r -> { throw new Exception("down"); });
        // Pause then resume runs the remain check while it fails; the second resume runs it
        // against the ordinary handler.
        screen.pause().resume();
        waitAnswered();
        ReviewApi.register(server);
        screen.pause().resume();
        scrollToEnd(open);
        waitAnswered();
        // Only the failed refresh's page 1 and the scroll's page 2: the checks, the resumes and
        // the last scroll past the final row asked for no page.
        assertEquals(Arrays.asList("1", "2"), pages);

        click(main, R.id.ArticleRgHad);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theReviewListsShowAgainOnARecreatedScreen() throws Exception {
        users("001010");
        essay("春天", true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        waitAnswered();
        // After recreation the manager may list more than one container fragment, so the loop
        // below keeps the last of them.
        screen.recreate();
        // The container added last is the one drawn on top.
        Fragment shown = null;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            shown = fragment instanceof CommentContainerFragment ? fragment : shown;
        }
        final View container = shown.getView();
        // The new view's list may not be there yet, so its lookup is waited for before it is read.
        waitFor(() -> container.findViewById(R.id.commSwipeListView) != null);
        final ListView invited = (ListView) container.findViewById(R.id.commSwipeListView);
        waitFor(() -> titles(invited).equals(Collections.singletonList("春天")));
    }

    @Test
    public void aRowWithoutPicturesShowsNoneOfThoseOfTheRowBefore() throws Exception {
        users("001010");
        // An entry neither of text (1) nor of pictures (2) comes with no picture list.
        server.on("corr/getunclist", r -> Replies.ok().put("info", new JSONArray()
                .put(new JSONObject().put("format", 2).put("pic", new JSONArray().put(new JSONObject().put("order", 0).put("comp_pic", "a.png"))))
                .put(new JSONObject().put("format", 3))));
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView open = list(page(main, UncorrectedFragment.class));
        // The server's two entries are the only rows.
        waitFor(() -> rows(open).getCount() == 2);
        View row = rows(open).getView(0, null, open);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivs1CompLib).getVisibility());
        // Row 0's view is passed back as the view to reuse for row 1, as a scrolling list would
        // recycle it, so a picture left over from row 0 would be visible.
        assertEquals(View.INVISIBLE, rows(open).getView(1, row, open).findViewById(R.id.ivs1CompLib).getVisibility());
    }

    @Test
    public void platformTeacherListsTheEssaysNobodyReviewed() throws Exception {
        users("001009");
        // With this teacher type and the platform flag set, the invited tab lists every essay
        // nobody has reviewed, including one invited to another teacher.
        SharedPrefsManager.getInstance().putBoolean("xml_platform_teac", true);
        String other = register("13900000003", "001010").getString("user_Id");
        essay("公开", false);
        String elsewhere = essay("邀请他人", false);
        post("invite/send", "comp_id", elsewhere, "teacId", other, "teacName", "他人");
        // Reviewed by the other teacher, so it must be left out; the expected order is newest
        // first, 邀请他人 having been made after 公开.
        post("corr/submit", "teac_id", other, "comp_id", essay("已点评", false), "commContent", "好", "score_id", "010002");
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView invited = list(page(main, CompListFragment.class));
        waitFor(() -> titles(invited).equals(Arrays.asList("邀请他人", "公开")));
    }

    @Test
    public void teacherGradesAndReviewsAnInvitedEssay() throws Exception {
        users("001010");
        essay("春天", true);
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView invited = list(page(main, CompListFragment.class));
        // The row's review button opens the details screen, which next returns as the started
        // activity.
        row(invited, 0).findViewById(R.id.btnComment).performClick();
        final CompDetailsActivity details = (CompDetailsActivity) next(main);
        // Waiting for the empty-comments toast as well keeps it from arriving after, and being
        // mistaken for, the submit toast.
        waitFor(() -> text(details, R.id.tvCompLibDetailsTitle).equals("春天") && "评论为空".equals(lastToast()));
        assertEquals("正文春天", text(details, R.id.tvCompLibDetailsContent));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ivCommentBaseRefuse).getVisibility());

        SeekBarWithMark marks = (SeekBarWithMark) details.findViewById(R.id.seekBarCommentBaseScore);
        ((ViewGroup) marks.getChildAt(1)).getChildAt(2).performClick();
        type(details, R.id.etCommentBaseContent, "结构清楚，结尾有力。");
        click(details, R.id.btnCommentSubmit);
        waitFor(details::isFinishing);
        assertEquals("提交成功", lastToast());
        // The reviewed essay leaves the teacher's invited list.
        waitFor(() -> titles(invited).isEmpty());

        JSONObject reviewed = info("comp/stucedlist", "stu_id", studentId).getJSONObject(0);
        assertEquals("010003", reviewed.getString("corr_scole"));
        assertEquals("结构清楚，结尾有力。", reviewed.getString("corr_comm"));
        assertEquals("comp_corrected", info("todo/list", "user_id", studentId, "group_type", "corr")
                .getJSONObject(0).getString("type"));
        final MyCompActivity mine = start(MyCompActivity.class, new Intent());
        waitFor(() -> mine.findViewById(R.id.ivCompPdedLevel) != null);
        ImageView badge = (ImageView) mine.findViewById(R.id.ivCompPdedLevel);
        assertEquals(R.drawable.score_b_up, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pictureEssayShowsItsPictureFullScreen() throws Exception {
        users("001010");
        // Writes the decoded bytes to a temporary .png file, which is uploaded under key 0 with
        // the form fields below.
        File png = File.createTempFile("page", ".png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0));
        out.close();
        Map<String, String> fields = new HashMap<>();
        fields.put("user_id", studentId);
        fields.put("grade", "027003");
        fields.put("title", "插图");
        final String[] answer = new String[1];
        // run is called on the test thread; the server's answer arrives as msg.obj through a
        // Handler on the main looper, and the array holds it until waitFor sees it.
        new MultipartUploader(server.baseUrl() + "comp/subpic", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (String) msg.obj;
            }
        }, fields, Collections.singletonMap("0", png.getPath())).run();
        waitFor(() -> answer[0] != null);
        String compId = new JSONObject(answer[0]).getString("comp_id");
        post("invite/send", "comp_id", compId, "teacId", teacherId, "teacName", "老师");

        MainActivity main = start(MainActivity.class, new Intent());
        // A click on the row body, not a review button, also opens the details.
        row(list(page(main, CompListFragment.class)), 0).findViewById(R.id.viewCompItem).performClick();
        CompDetailsActivity details = (CompDetailsActivity) next(main);
        final ListView pictures = (ListView) details.findViewById(R.id.vpCompLibDetailsPic);
        // A picture essay hides the text view and shows its pictures in a list.
        assertEquals(View.GONE, details.findViewById(R.id.tvCompLibDetailsContent).getVisibility());
        row(pictures, 0).findViewById(R.id.ivItemVpDetails).performClick();
        Activity shown = next(details);
        assertTrue(shown instanceof ShowImageActivity);
        // The full-screen screen gets the path the server stored for the first picture, and a
        // click on the image closes it.
        assertEquals(post("comp/get", "comp_id", compId).getJSONObject("info").getJSONArray("pic").getJSONObject(0).getString("comp_pic"),
                shown.getIntent().getStringExtra("show_image_file_url"));
        click(shown, R.id.ivShowImage);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void refusingHandsTheEssayBackFromTheDetailsOrTheList() throws Exception {
        users("001010");
        essay("甲", true);
        essay("乙", true);
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView invited = list(page(main, CompListFragment.class));
        // The refuse request fails, so the error toast shows and both rows stay, newest first.
        server.on("corr/refusecorrect", r -> { throw new Exception("down"); });
        popupClick(row(invited, 0).findViewById(R.id.ivCommentRefuse), R.id.llytPopRefuse);
        waitFor(() -> "错误的请求".equals(lastToast()));
        assertEquals(Arrays.asList("乙", "甲"), titles(invited));
        ReviewApi.register(server);
        // With the handlers restored, refusing from the details closes that screen and drops 乙
        // from the list.
        row(invited, 0).findViewById(R.id.viewCompItem).performClick();
        final Activity details = next(main);
        click(details, R.id.ivCommentBaseRefuse);
        waitFor(details::isFinishing);
        waitFor(() -> titles(invited).equals(Collections.singletonList("甲")));

        // Refusing the remaining essay from the row's popup empties the list.
        popupClick(row(invited, 0).findViewById(R.id.ivCommentRefuse), R.id.llytPopRefuse);
        waitFor(() -> titles(invited).isEmpty());
        JSONArray told = info("todo/list", "user_id", studentId, "group_type", "corr");
        assertEquals(2, told.length());
        assertEquals("comp_refuse_correct", told.getJSONObject(0).getString("type"));
        assertEquals(0, post("corr/getunclist", "teac_id", teacherId).getInt("count"));
        String other = register("13900000003", "001010").getString("user_Id");
        assertEquals(2, post("corr/getunclist", "teac_id", other).getInt("count"));
    }

    @Test
    public void anOpenEssayOffersNoRefusalAndAnEmptyReviewIsNotSent() throws Exception {
        users("001010");
        essay("公开", false);
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView open = list(page(main, UncorrectedFragment.class));
        // With no invitation pending, the open row's review button shows.
        View button = row(open, 0).findViewById(R.id.btnUnComment);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        final Activity details = next(main);
        // An open essay's details have no refuse button.
        assertEquals(View.GONE, details.findViewById(R.id.ivCommentBaseRefuse).getVisibility());
        waitFor(() -> text(details, R.id.tvCompLibDetailsTitle).equals("公开"));
        // The comment list's own toast (评论为空) is in before the empty review is tried.
        waitAnswered();
        // Whitespace-only text counts as empty: the toast asks for content, the screen stays open
        // and the server has no review for this teacher.
        type(details, R.id.etCommentBaseContent, "   ");
        click(details, R.id.btnCommentSubmit);
        assertEquals("请输入评点内容", lastToast());
        assertFalse(details.isFinishing());
        assertEquals(0, post("corr/teaccedlist", "teac_id", teacherId).getInt("count"));
    }

    @Test
    public void recommendingAddsTheEssayToTheLibraryOnce() throws Exception {
        users("001010");
        String compId = essay("秋", true);
        // Opened straight from the essay id, with no list behind it.
        CompDetailsActivity details = start(CompDetailsActivity.class, detailsOf(compId));
        waitAnswered();
        // The title bar's right icon opens the action popup; recommending twice gives the success
        // toast, then the already-recommended one.
        popupClick(details.findViewById(R.id.iv_title_right), R.id.llytPopRecommend);
        waitFor(() -> "推荐成功".equals(lastToast()));
        popupClick(details.findViewById(R.id.iv_title_right), R.id.llytPopRecommend);
        waitFor(() -> "您已推荐过该作文".equals(lastToast()));
        // After a further popup is built, the window's alpha is checked to be 1f.
        new CommentActionPopup(details, 0, compId, "秋", null);
        assertEquals(1f, details.getWindow().getAttributes().alpha, 0f);
        // The library holds the essay once despite the second recommendation.
        assertEquals(1, post("comp/recommalt", "key", "").getInt("count"));
    }

    @Test
    public void likesFromTheListAndTheDetailsFollowEachOther() throws Exception {
        users("001010");
        essay("公开", false);
        String compId = essay("夏", true);
        MainActivity main = start(MainActivity.class, new Intent());
        final ListView invited = list(page(main, CompListFragment.class));
        final ListView open = list(page(main, UncorrectedFragment.class));
        // A like from the invited row raises its count to 1, switches its icon and is stored for
        // the teacher.
        row(invited, 0).findViewById(R.id.ivUserPraise).performClick();
        waitFor(() -> text(row(invited, 0), R.id.tvPraiseSub).equals("1"));
        assertEquals(R.drawable.praisedye,
                shadowOf(row(invited, 0).findViewById(R.id.ivUserPraise).getBackground()).getCreatedFromResId());
        assertEquals(1, post("comp/get", "comp_id", compId, "user_id", teacherId).getJSONObject("info").getInt("isLike"));

        // The details screen shows the liked state; unliking there also resets the list row, and
        // the server count drops to 0.
        row(invited, 0).findViewById(R.id.viewCompItem).performClick();
        final Activity details = next(main);
        waitFor(() -> text(details, R.id.tvDetailsPraise).equals("取消赞"));
        click(details, R.id.tvDetailsPraise);
        waitFor(() -> text(details, R.id.tvDetailsPraise).equals("赞一下"));
        waitFor(() -> text(row(invited, 0), R.id.tvPraiseSub).equals("0"));
        assertEquals(0, post("comp/get", "comp_id", compId).getJSONObject("info").getInt("count_like"));

        // While invitations are pending an open essay opens in the library's details.
        row(open, 0).findViewById(R.id.viewCompItem).performClick();
        final Activity library = next(main);
        waitFor(() -> text(library, R.id.tvDetailsPraise).equals("赞一下"));
        click(library, R.id.tvDetailsPraise);
        // The like in the library's details also updates the open row's count.
        waitFor(() -> text(row(open, 0), R.id.tvPraiseSub).equals("1"));
    }

    @Test
    public void aSecondLikeOfTheSameTeacherIsNotCounted() throws Exception {
        users("001010");
        String compId = essay("冬", true);
        // Two details screens on one essay; the second has loaded its unliked state before the
        // first one likes.
        final Activity first = start(CompDetailsActivity.class, detailsOf(compId));
        final Activity second = start(CompDetailsActivity.class, detailsOf(compId));
        waitFor(() -> text(second, R.id.tvDetailsPraise).equals("赞一下"));
        click(first, R.id.tvDetailsPraise);
        waitFor(() -> text(first, R.id.tvDetailsPraise).equals("取消赞"));
        // A one-element array lets the anonymous listener count the finished like requests.
        final int[] answered = {0};
        VolleyManager.getInstance(second).getRequestQueue().addRequestFinishedListener(
                new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        answered[0] += request.getUrl().contains("comp/like") ? 1 : 0;
                    }
                });
        // The second screen's like request completes, yet its label stays unchanged and the server
        // keeps count_like at 1, so a teacher's second like is not counted.
        click(second, R.id.tvDetailsPraise);
        waitFor(() -> answered[0] == 1);
        assertEquals("赞一下", text(second, R.id.tvDetailsPraise));
        assertEquals(1, post("comp/get", "comp_id", compId).getJSONObject("info").getInt("count_like"));
    }
}
