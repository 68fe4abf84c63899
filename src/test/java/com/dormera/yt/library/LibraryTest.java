/*
 * Tests the essay library, its search, essay details, messages and a person's page end to end
 * against a StubServer. The helpers first create data by posting the same requests the app sends:
 * essays, reviews, recommendations, comments and multipart uploads. The tests then open screens,
 * wait for lists to fill and assert on rows. Reflection reaches the server's endpoint map, so a
 * handler can be wrapped to answer late (hold) or swapped for a failing one and put back
 * (pullUpAfterAFailure). Rows come from calling the adapter's getView directly, offset past the
 * headers, so a test can pass in a view already bound to see what rebinding leaves behind.
 * Main-looper idling stands in for frames.
 */
package com.dormera.yt.library;

import static com.dormera.yt.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormera.stub.Replies;
import com.dormera.stub.StubServer;
import com.dormera.yt.AppTest;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.utils.GradeUtils;
import com.dormera.yt.base.view.Swipe.SwipeWidget;
import com.dormera.yt.complib.activity.MessageActivity;
import com.dormera.yt.complib.activity.PdMsgActivity;
import com.dormera.yt.complib.activity.PersonIndexActivity;
import com.dormera.yt.complib.bean.CompLibBean;
import com.dormera.yt.complib.fragment.CompLibFragment;
import com.dormera.yt.complib.fragment.IntroduceFragment;
import com.dormera.yt.complib.fragment.StudentIndexFragment;
import com.dormera.yt.complib.fragment.UnpdIndexFragment;
import com.dormera.yt.start.activity.LoginActivity;
import com.dormera.yt.start.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

/**
 * The essay library with its search, an essay's details, messages and a person's page, each
 * through the app's screens; the essays, reviews and recommendations are made in setup as the
 * app sends them.
 */
public class LibraryTest extends AppTest {

    private static String id(JSONObject user) throws Exception {
        // The server spells the key with a capital I.
        return user.getString("user_Id");
    }

    private static String enc(String text) throws Exception {
        // Form encoding, as the app sends titles and texts: a space becomes "+" and each Chinese
        // character becomes its UTF-8 bytes in percent form.
        return URLEncoder.encode(text, "UTF-8");
    }

    /** A student's text essay, title and text URL-encoded as the upload screen sends them. */
    private String essay(JSONObject student, String title, String text) throws Exception {
        // The new essay's id is read as a string so it can be passed straight back as a form
        // value.
        return post("comp/subtext", "user_id", id(student), "grade", "027021", "title", enc(title), "text", enc(text))
                .getString("comp_id");
    }

    /** A teacher's review, grade code 010003. */
    private void review(JSONObject teacher, String compId, String comment) throws Exception {
        // The comment is encoded the same way as the essay text.
        post("corr/submit", "teac_id", id(teacher), "comp_id", compId, "commContent", enc(comment), "score_id", "010003");
    }

    private void recommend(JSONObject teacher, String compId) throws Exception {
        post("recomm/addrecomm", "comp_id", compId, "user_id", id(teacher));
    }

    private void comment(JSONObject user, String compId, String text) throws Exception {
        // The content goes out as given, not through enc; the other values are passed as they
        // stand.
        post("comm/add", "comp_id", compId, "sourceType", "011001", "content", text, "type", "0", "user_id", id(user));
    }

    /** A multipart form with one picture under the field name given, as the app uploads. */
    private JSONObject multipart(String path, String file, String... namesAndValues) throws Exception {
        // The body is built by hand with the boundary "b": one part for each name and value pair,
        // then the picture part, then the closing boundary.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Pairs are read two at a time, so an odd count of arguments throws at i + 1.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.write(("--b\r\nContent-Disposition: form-data; name=\"" + namesAndValues[i] + "\"\r\n\r\n"
                    + namesAndValues[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        // The picture part takes its field name from file and always claims the filename a.png.
        body.write(("--b\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"a.png\"\r\n\r\n").getBytes("UTF-8"));
        // The app's own icon serves as the picture; the path is relative, so the test must run
        // from the module's root.
        body.write(Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        body.write("\r\n--b--\r\n".getBytes("UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        // The boundary declared here must match the "b" used in every part above.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        // setDoOutput turns the request into a POST; getInputStream below sends it and throws an
        // IOException on an error status.
        conn.getOutputStream().write(body.toByteArray());
        // The "\\A" delimiter makes the whole response one token, which is parsed as one JSON
        // object.
        return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @SuppressWarnings("unchecked")
    private StubServer.Endpoint endpoint(String path) throws Exception {
        Field field = StubServer.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        return ((Map<String, StubServer.Endpoint>) field.get(server)).get("/" + path);
    }

    /** Holds the server's answers on a path until the latch opens, as a slow network would. */
    private void hold(String path, CountDownLatch latch) throws Exception {
        // The current handler is captured before it is replaced, so the wrapper calls the old
        // answer instead of itself.
        StubServer.Endpoint endpoint = endpoint(path);
        server.on(path, request -> {
            // Each request blocks its server thread until the test opens the latch, then gets the
            // old answer unchanged.
            latch.await();
            return endpoint.handle(request);
        });
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type, and fails with the type's name if none
        // is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The main screen with its library tab open. */
    private static CompLibFragment library(MainActivity main) {
        click(main, btnMainTabComp);
        return fragment(main, CompLibFragment.class);
    }

    private static SwipeWidget widget(CompLibFragment library) {
        return (SwipeWidget) library.getView().findViewById(commSwipeWidget);
    }

    private static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    /** A row of a list (after its headers) as its adapter binds it. */
    private static View row(ListView list, int position) {
        // Adapter positions count the headers first: with one header, row 0 is adapter position 1.
        // A null convertView gives a fresh view, not the one on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    private static View header(ListView list, int id) {
        // Headers take the first getHeaderViewsCount positions, and the first header that holds
        // the id wins.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View found = list.getAdapter().getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        // Runs whatever the click posted, such as a request start or a screen change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the views lay out again, as the next frames would. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A pull down: the spinner shows and the listener is called as the end of its animation calls it. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) shows the spinner but never calls the listener, so the private
        // listener is read and called directly; with no listener set this throws a
        // NullPointerException.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A pull up at the end of a RefreshLayout's list. */
    private static void pullUp(View layout) {
        // The finger goes down at y 300 and moves up to y 200 over 100 ms at the same x, which is
        // an upward drag of 100 px.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        // Lets the load that the pull started be posted and sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls up at the end of a list once while the server fails on its path, then again once it is back. */
    private void pullUpAfterAFailure(ListView list, View layout, String path) throws Exception {
        // Earlier requests finish first, then the last row is selected and frames let the list
        // register that it reached its end.
        waitAnswered();
        list.setSelection(list.getCount() - 1);
        frames();
        StubServer.Endpoint endpoint = endpoint(path);
        // The saved handler is swapped for one that throws, so the first pull's page request
        // fails.
        server.on(path, request -> { throw new Exception("down"); });
        pullUp(layout);
        waitAnswered();
        // The original handler goes back before the second pull, which must ask for the same page
        // again and succeed.
        server.on(path, endpoint);
        frames();
        pullUp(layout);
    }

    /** The drawable resource of an image view's background, or else of its image. */
    private static int drawable(View view) {
        // The background wins when it is set; otherwise the view must be an ImageView. Robolectric
        // reports -1 for a drawable that was not made from a resource.
        return shadowOf(view.getBackground() == null ? ((ImageView) view).getDrawable() : view.getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void theLibraryPagesRecommendedEssaysForAGuestAndAUserWhoLikesAndUnlikes() throws Exception {
        JSONObject student = register("13800000001", "001011");
        JSONObject teacher = register("13800000002", "001010");
        // Twelve essays, each reviewed and recommended, fill one page of 10 and two rows of a
        // second page.
        for (int i = 1; i <= 12; i++) {
            String compId = essay(student, "作文" + i, "正文" + i);
            review(teacher, compId, "点评" + i);
            recommend(teacher, compId);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        CompLibFragment library = library(main);
        ListView list = widget(library).getSwipeListView();
        // The newest essay comes first, so row 0 is 作文12.
        waitFor(() -> rows(list).getCount() == 10);
        View first = row(list, 0);
        assertEquals("作文12", text(first, tvCompLibTitle));
        assertEquals(GradeUtils.getDrawableForCode("010003"), drawable(first.findViewById(ivCompLibGradeLevel)));
        tap(first, ivUserPraise);
        // A guest's like sends them to the login screen instead of recording anything.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Selecting row 9 reaches the end of page 1, and the frames let the list ask for page 2,
        // which brings 12 rows with 作文1 last.
        list.setSelection(9);
        frames();
        waitFor(() -> rows(list).getCount() == 12);
        assertEquals("作文1", text(row(list, 11), tvCompLibTitle));

        JSONObject reader = signIn("13800000003", "001011");
        list.setSelection(0);
        frames();
        // After signing in, a pull reloads page 1, so the list is back to 10 rows.
        pull(widget(library).getSwipeLayout());
        waitFor(() -> rows(list).getCount() == 10);
        tap(row(list, 0), ivUserPraise);
        waitFor(() -> text(row(list, 0), tvPraiseSub).equals("1"));
        assertEquals(R.drawable.praisedye, drawable(row(list, 0).findViewById(ivUserPraise)));
        // The like is stored with the reader's id; the second tap removes it and the count returns
        // to 0.
        assertEquals(id(reader), server.store.table("likes").get(0).optString("user_id"));
        tap(row(list, 0), ivUserPraise);
        waitFor(() -> text(row(list, 0), tvPraiseSub).equals("0"));
        assertTrue(server.store.table("likes").isEmpty());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnEssayAndTheLibraryPagesRightAfterAFailureOrANewView() throws Exception {
        JSONObject student = register("13800000001", "001011");
        JSONObject teacher = register("13800000002", "001010");
        JSONObject other = register("13800000004", "001011");
        // Only the other student gets an avatar, uploaded through the multipart form.
        multipart("user/update", "Files", "user_id", id(other));
        for (int i = 1; i <= 12; i++) {
            // Essay 12, the newest and so row 0, is by the other student and is never reviewed, so
            // its row must show no grade.
            String compId = essay(i < 12 ? student : other, "作文" + i, "正文");
            if (i < 12) {
                review(teacher, compId, "好");
            }
            recommend(teacher, compId);
        }
        // The student's avatar answers late, with an error: a row rebound meanwhile keeps the other's avatar.
        CountDownLatch slow = new CountDownLatch(1);
        // The student's avatar URL points at a path that blocks until released and then fails.
        server.store.get("users", id(student)).put("avatar", server.baseUrl() + "slow/avatar");
        server.on("slow/avatar", request -> {
            slow.await();
            throw new Exception("down");
        });
        MainActivity main = start(MainActivity.class, new Intent());
        CompLibFragment library = library(main);
        ListView list = widget(library).getSwipeListView();
        waitFor(() -> rows(list).getCount() == 10);
        View recycled = row(list, 1);
        // Row 1's view, a student's essay, is rebound to row 0; the grade left from the student's
        // reviewed essay must be cleared.
        list.getAdapter().getView(list.getHeaderViewsCount(), recycled, list);
        assertNull(((ImageView) recycled.findViewById(ivCompLibGradeLevel)).getDrawable());
        View avatar = recycled.findViewById(ivCompLibAuthorPic);
        // Frames are run on each check until the other student's avatar replaces any placeholder.
        waitFor(() -> {
            frames();
            return drawable(avatar) != R.drawable.user_icon_error;
        });
        slow.countDown();
        waitAnswered();
        frames();
        // The student's failed load arrives after the rebinding and must not write the error icon
        // into the reused view.
        assertNotEquals(R.drawable.user_icon_error, drawable(avatar));

        list.setSelection(9);
        frames();
        waitFor(() -> rows(list).getCount() == 12);
        // A view made again starts from page 1, in place of the essays that the fragment kept.
        main.getSupportFragmentManager().beginTransaction().detach(library).commitNow();
        // Detaching and attaching rebuilds the fragment's view and its list.
        main.getSupportFragmentManager().beginTransaction().attach(library).commitNow();
        ListView again = widget(library).getSwipeListView();
        waitAnswered();
        again.setSelection(9);
        frames();
        waitAnswered();
        // 12 rows means page 1 and then page 2 were loaded into the new view, with no essays
        // appended twice.
        assertEquals(12, rows(again).getCount());
        CompLibBean first = (CompLibBean) rows(again).getItem(0);
        int comments = first.getCommentCount();
        // The comment broadcast must add one to the matching essay's count in place, on the same
        // bean object.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.dormera.action.comment").putExtra("comp_id", first.getCompId()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(comments + 1, first.getCommentCount());
        // The refresh request fails with 500, and the spinner must still stop.
        server.on("comp/recommalt", request -> Replies.fail(500, "系统繁忙"));
        pull(widget(library).getSwipeLayout());
        waitAnswered();
        assertFalse(widget(library).getSwipeLayout().isRefreshing());
    }

    /** Opens the search from the library's search box and searches for the key typed. */
    private static Activity search(MainActivity main, CompLibFragment library, String key) throws Exception {
        library.getView().findViewById(linearytJumpToSearchComp).performClick();
        // next presumably returns the screen that main started last, the search screen opened by
        // the click.
        Activity search = next(main);
        if (key != null) {
            // With a key typed, tvCancle is the button that submits; the first test shows that the
            // search screen is finishing after it.
            type(search, etSearchComp, key);
            click(search, tvCancle);
        }
        return search;
    }

    @Test
    public void aSearchKeyGoesIntoTheHistoryAndTheLibraryShowsTheEssaysThatMatchIt() throws Exception {
        JSONObject student = register("13800000001", "001011");
        JSONObject teacher = register("13800000002", "001010");
        recommend(teacher, essay(student, "春天的故事", "花开了"));
        // This essay matches "春风 又" only by its text, space included.
        recommend(teacher, essay(student, "秋天", "春风 又绿江南岸"));
        recommend(teacher, essay(student, "冬天", "下雪了"));
        MainActivity main = start(MainActivity.class, new Intent());
        CompLibFragment library = library(main);
        ListView list = widget(library).getSwipeListView();
        waitFor(() -> rows(list).getCount() == 3);
        assertTrue(search(main, library, "春风 又").isFinishing());
        // "春风 又" matches only 秋天.
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("秋天", text(row(list, 0), tvCompLibTitle));
        search(main, library, "春");
        // "春" matches 春天的故事 by title and 秋天 by text; 秋天 is newer, so 春天的故事 is row 1.
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("春天的故事", text(row(list, 1), tvCompLibTitle));

        Activity search = search(main, library, null);
        // The search box reopens holding the last key, and history slot 1 holds the newest key.
        assertEquals("春", text(search, etSearchComp));
        assertEquals("春", text(search, tvSearHistory1));
        // Slot 2 holds the earlier key; tapping it searches again and the library shows the key
        // above its list.
        click(search, tvSearHistory2);
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("春风 又", text(library.getView(), tvSearchContent));

        search = search(main, library, null);
        click(search, tvClearAll);
        // Cancelling after the history is cleared, with the box holding no new key, brings all
        // three essays back.
        click(search, tvCancle);
        waitFor(() -> rows(list).getCount() == 3);
        assertEquals(View.INVISIBLE, search(main, library, null).findViewById(tvSearHistory1).getVisibility());
    }

    @Test
    public void theHistoryKeepsFiveKeysNewestFirstEachOnceAndASearchWithNoMatchEmptiesTheLibrary() throws Exception {
        JSONObject teacher = register("13800000002", "001010");
        recommend(teacher, essay(signIn("13800000001", "001011"), "春天", "花开了"));
        MainActivity main = start(MainActivity.class, new Intent());
        CompLibFragment library = library(main);
        ListView list = widget(library).getSwipeListView();
        waitFor(() -> rows(list).getCount() == 1);
        // Worked order: after 五 the history is 五四三二一, and 六 makes it 六五四三二. The repeated 四 keeps
        // its old place instead of moving up, and 没有这篇 pushes out 二, which gives 没有这篇,六,五,四,三.
        for (String key : new String[]{"一", "二", "三", "四", "五", "六", "四", "没有这篇"}) {
            search(main, library, key);
        }
        // The last key matches nothing, so the list empties and the empty text shows.
        waitFor(() -> rows(list).getCount() == 0);
        assertTrue(widget(library).getEmptyText().isShown());
        assertEquals("这里还没有数据呦", text(widget(library).getEmptyText()));
        Activity search = search(main, library, null);
        assertEquals("没有这篇,六,五,四,三", String.join(",", text(search, tvSearHistory1), text(search, tvSearHistory2),
                text(search, tvSearHistory3), text(search, tvSearHistory4), text(search, tvSearHistory5)));
    }

    @Test
    public void anEssayFromTheLibraryShowsItsPicturesOrTextAndReviewAndIsCommentedLikedAndShared() throws Exception {
        JSONObject student = register("13800000001", "001011");
        JSONObject teacher = register("13800000002", "001010");
        String compId = essay(student, "春天", "春天来了，花开了。");
        review(teacher, compId, "好文章");
        recommend(teacher, compId);
        comment(teacher, compId, "写得好");
        // The picture essay uploads its file under the field name "0" and is newer, so it becomes
        // library row 0.
        String picId = multipart("comp/subpic", "0", "user_id", id(student), "grade", "027021", "title", "pic").getString("comp_id");
        recommend(teacher, picId);
        signIn("13800000003", "001011");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView library = widget(library(main)).getSwipeListView();
        waitFor(() -> rows(library).getCount() == 2);
        tap(row(library, 0), viewCompItem);
        Activity details = next(main);
        // The pictures are shown in a ListView inside one of the details list's headers.
        ListView pictures = (ListView) header((ListView) details.findViewById(lvCompLibDetails), vpCompLibDetailsPic);
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);
        tap(pictures.getAdapter().getView(0, null, pictures), ivItemVpDetails);
        Intent shown = shadowOf(details).getNextStartedActivity();
        assertEquals("com.dormera.yt.base.activity.ShowImageActivity", shown.getComponent().getClassName());
        // Tapping a picture opens the image screen with the stored picture URL.
        assertEquals(server.store.get("essays", picId).getJSONArray("pics").getJSONObject(0).getString("comp_pic"),
                shown.getStringExtra("show_image_file_url"));

        tap(row(library, 1), viewCompItem);
        details = next(main);
        ListView list = (ListView) details.findViewById(lvCompLibDetails);
        waitFor(() -> text(header(list, tvCompLibDetailsTitle)).equals("春天"));
        assertEquals("春天来了，花开了。", text(header(list, tvCompLibDetailsContent)));
        assertEquals(GradeUtils.getDrawableForCode("010003"), drawable(header(list, ivCompLibDetailsPraiseLevel)));
        assertEquals("好文章", text(header(list, tvCompLibDetailsPd)));
        View count = header(list, tvDetailsHead3Count);
        waitFor(() -> text(count).equals("作文评论（1）"));
        row(list, 0).findViewById(lytComment).performLongClick();
        // Long-pressing the teacher's comment, which the signed-in reader did not write, must open
        // no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(details, etComment, "我也喜欢");
        click(details, btnSubmitComment);
        waitFor(() -> text(count).equals("作文评论（2）"));
        assertEquals("评论成功", lastToast());
        // The library's row shows the new comment count without a reload.
        assertEquals("2", text(row(library, 1), tvCommentSub));
        // The reader's own comment is the newest and so row 0; its long press asks for
        // confirmation, and accepting deletes it.
        row(list, 0).findViewById(lytComment).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(count).equals("作文评论（1）"));
        assertEquals("写得好", text(row(list, 0), tvCompComment));

        View praise = header(list, tvDetailsPraise);
        praise.performClick();
        waitFor(() -> text(praise).equals("取消赞"));
        // Liking changes the button to 取消赞 and raises the library row's like count to 1.
        assertEquals("1", text(row(library, 1), tvPraiseSub));

        click(details, iv_title_right);
        // The share entry of the popup is expected to log the share's parameters under the tag
        // read below.
        shadowOf(details.getApplication()).getLatestPopupWindow().getContentView().findViewById(llytPopShardComp).performClick();
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("OnekeyShare");
        // The trailing space checks that the URL ends right after the essay id.
        assertTrue(shared.get(shared.size() - 1).msg.contains("title=春天 titleUrl=" + ApiUrls.compviewUrl + "?comp_id=" + compId + " "));
    }

    private static boolean read(View row) {
        // A message counts as read when its text takes the color9A9A9A colour.
        return ((TextView) row.findViewById(tvPdContent)).getCurrentTextColor()
                == row.getResources().getColor(R.color.color9A9A9A);
    }

    @Test
    public void messagesCountReviewsAndCommentsAndListOneKindPageByPageToReadAndDelete() throws Exception {
        JSONObject student = signIn("13800000001", "001011");
        JSONObject teacher = register("13800000002", "001010");
        String compId = null;
        for (int i = 1; i <= 12; i++) {
            compId = essay(student, "作文" + i, "正文");
            review(teacher, compId, "点评");
        }
        comment(teacher, compId, "写得好");
        MainActivity main = start(MainActivity.class, new Intent());
        tap(library(main).getView(), ivComplibMsg);
        Activity counts = next(main);
        // Twelve reviews give 12 review messages; the teacher's one comment gives 1 comment
        // message.
        waitFor(() -> text(counts, tvPdMsgSize).equals("12"));
        assertEquals("1", text(counts, tvBackMsgSize));
        click(counts, linearPdMsg);
        Activity messages = next(counts);
        ListView list = (ListView) messages.findViewById(lvPdMsg);
        waitFor(() -> rows(list).getCount() == 10);
        // The screen asks for page 1 on create and again on resume: both answers are in before the pull.
        waitAnswered();
        // Messages are newest first, so row 0 is about 作文12.
        assertEquals("您的作文《作文12》已被13800000002老师批改", text(row(list, 0), tvPdContent));
        pullUpAfterAFailure(list, messages.findViewById(RefreshLayoutPdMsg), "todo/list");
        waitFor(() -> rows(list).getCount() == 12);
        assertTrue(text(row(list, 11), tvPdContent).contains("《作文1》"));
        list.setSelection(11);
        frames();
        // A pull at the very end when no pages remain must show tv_title_right, as asserted below.
        pullUp(messages.findViewById(RefreshLayoutPdMsg));
        waitAnswered();
        assertTrue(messages.findViewById(tv_title_right).isShown());

        tap(row(list, 0), linearItemPdMsg);
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(Integer.parseInt(compId), opened.getIntExtra("comp_id", 0));
        // Tapping a message opens its essay with the essay's id and type 2, and marks the row
        // read.
        assertEquals(2, opened.getIntExtra("type", 0));
        waitFor(() -> read(row(list, 0)));
        // The list holds 10 rows again afterwards, as the test expects.
        assertEquals(10, rows(list).getCount());

        click(messages, tv_title_right);
        tap(row(list, 1), linearItemPdMsg);
        // tv_title_right enters the selection mode, row 1 is picked and the delete switch removes
        // it, so 作文10 moves up to row 1.
        click(messages, rbPdMsgSwithDel);
        waitFor(() -> text(row(list, 1), tvPdContent).contains("《作文10》"));
        // The server still holds all 12 rows.
        assertEquals(12, server.store.table("todos").size());
        Activity again = start(MessageActivity.class, new Intent());
        // 12 messages minus one read and one deleted leaves 10 unread.
        waitFor(() -> text(again, tvPdMsgSize).equals("10"));
    }

    @Test
    public void aMessageTappedTwiceBeforeTheAnswerIsReadOnce() throws Exception {
        JSONObject student = signIn("13800000001", "001011");
        JSONObject teacher = register("13800000002", "001010");
        review(teacher, essay(student, "春天", "花开了"), "好");
        review(teacher, essay(student, "秋天", "叶落了"), "好");
        Activity messages = start(PdMsgActivity.class, new Intent().putExtra("type", "corr"));
        ListView list = (ListView) messages.findViewById(lvPdMsg);
        waitFor(() -> rows(list).getCount() == 2);
        waitAnswered();
        View row = row(list, 0);
        tap(row, linearItemPdMsg);
        // Both taps land before the first answer arrives, yet only this message may turn read.
        tap(row, linearItemPdMsg);
        waitFor(() -> read(row(list, 0)));
        assertFalse(read(row(list, 1)));
        Activity counts = start(MessageActivity.class, new Intent());
        // Two unread minus the one read leaves 1.
        waitFor(() -> text(counts, tvPdMsgSize).equals("1"));
    }

    @Test
    public void aMessageRowRecycledFromADeletedEssaysMessageShowsTheTeacherAgain() throws Exception {
        JSONObject student = register("13800000001", "001011");
        JSONObject teacher = signIn("13800000002", "001010");
        String deleted = essay(student, "春天", "花开了");
        for (String compId : new String[]{deleted, essay(student, "秋天", "叶落了")}) {
            post("invite/send", "comp_id", compId, "teacId", id(teacher), "teacName", "王老师");
        }
        // The id list is sent as a bracketed array holding the one deleted essay.
        post("comp/del", "comp_id", "[" + deleted + "]");
        Activity messages = start(PdMsgActivity.class, new Intent().putExtra("type", "corr"));
        ListView list = (ListView) messages.findViewById(lvPdMsg);
        waitFor(() -> rows(list).getCount() == 2);
        View recycled = row(list, 0);
        // The row bound for the deleted essay's message hides the teacher.
        assertEquals(View.GONE, recycled.findViewById(tvPdTeac).getVisibility());
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, recycled, list);
        // Rebinding the same view to the other message must show the teacher again, so the
        // visibility is set both ways.
        assertEquals(View.VISIBLE, recycled.findViewById(tvPdTeac).getVisibility());
    }

    @Test
    public void aPersonsListsAskAgainForAPageThatFailed() throws Exception {
        JSONObject student = register("13800000001", "001011");
        JSONObject teacher = register("13800000002", "001010");
        // Eleven essays make one full page of 10 and a second page of 1 on each tab.
        for (int i = 1; i <= 11; i++) {
            String compId = essay(student, "作文" + i, "正文");
            review(teacher, compId, "好");
            recommend(teacher, compId);
        }
        signIn("13800000003", "001011");
        FragmentActivity page = start(PersonIndexActivity.class, new Intent().putExtra("type", "teac").putExtra("teac_id", id(teacher)));
        ListView reviewed = list(fragment(page, StudentIndexFragment.class), lvIndexPded);
        waitFor(() -> rows(reviewed).getCount() == 10);
        // The failed second page must be requested again, which brings the reviewed tab to 11
        // rows.
        pullUpAfterAFailure(reviewed, page.findViewById(RefreshLayoutIndexPded), "corr/teaccedlist");
        waitFor(() -> rows(reviewed).getCount() == 11);
        click(page, rbRecommendComp);
        ListView recommended = list(fragment(page, UnpdIndexFragment.class), lvIndexunPd);
        waitFor(() -> rows(recommended).getCount() == 10);
        pullUpAfterAFailure(recommended, page.findViewById(RefreshLayoutIndexunPd), "recomm/list");
        waitFor(() -> rows(recommended).getCount() == 11);
    }

    @Test
    public void aPersonsPageShowsTheProfileAvatarReviewedEssaysRecommendationsAndIntroduction() throws Exception {
        JSONObject student = register("13800000001", "001011");
        JSONObject teacher = register("13800000002", "001010");
        // The student gets an avatar, a name and a remark; the teacher gets a name and a remark
        // without an upload.
        multipart("user/update", "Files", "user_id", id(student), "real_name", enc("李明"), "remark", enc("我爱写作"));
        post("user/update", "user_id", id(teacher), "real_name", enc("王老师"), "remark", enc("语文老师"));
        String compId = essay(student, "春天", "花开了");
        review(teacher, compId, "好");
        recommend(teacher, compId);
        // The unreviewed essay must not reach the student's reviewed list, and the other student's
        // essay is reviewed but never recommended.
        essay(student, "未批改", "还没有点评");
        review(teacher, essay(register("13800000004", "001011"), "秋天", "叶落了"), "好");
        signIn("13800000003", "001011");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView library = widget(library(main)).getSwipeListView();
        waitFor(() -> rows(library).getCount() == 1);

        CountDownLatch profile = new CountDownLatch(1);
        // Holding the profile request lets the person screen open before its profile arrives.
        hold("user/info", profile);
        tap(row(library, 0), ivCompLibAuthorPic);
        FragmentActivity person = (FragmentActivity) next(main);
        profile.countDown();
        waitFor(() -> text(person, tvIndexName).equals("李明"));
        ImageView avatar = (ImageView) person.findViewById(ivIndexPhoto);
        waitFor(() -> avatar.getDrawable() != null && drawable(avatar) != R.drawable.user_icon_error);
        ListView essays = list(fragment(person, StudentIndexFragment.class), lvIndexPded);
        waitFor(() -> rows(essays).getCount() == 1);
        // Only the reviewed 春天 is listed, and the remark becomes the introduction.
        assertEquals("春天", text(row(essays, 0), tvPersonIndexList));
        click(person, rbIntroduce);
        assertEquals("我爱写作", text(fragment(person, IntroduceFragment.class).getView(), tvIndexIntroduce));

        tap(row(library, 0), ivCompLibTeacPic);
        FragmentActivity page = (FragmentActivity) next(main);
        waitFor(() -> text(page, tvIndexName).equals("王老师"));
        ListView reviewed = list(fragment(page, StudentIndexFragment.class), lvIndexPded);
        // The teacher reviewed two essays; 秋天 is newer and so row 0.
        waitFor(() -> rows(reviewed).getCount() == 2);
        assertEquals("秋天", text(row(reviewed, 0), tvPersonIndexList));
        click(page, rbRecommendComp);
        ListView recommended = list(fragment(page, UnpdIndexFragment.class), lvIndexunPd);
        // Only 春天 is recommended, and tapping it opens that essay by its id.
        waitFor(() -> rows(recommended).getCount() == 1);
        tap(row(recommended, 0), tvPersonIndexList);
        assertEquals(Integer.parseInt(compId), shadowOf(page).getNextStartedActivity().getIntExtra("comp_id", 0));
        click(page, rbIntroduce);
        assertEquals("语文老师", text(fragment(page, IntroduceFragment.class).getView(), tvIndexIntroduce));
    }
}
