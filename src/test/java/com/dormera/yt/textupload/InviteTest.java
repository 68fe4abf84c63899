/*
 * Drives the student's invite screen against the replacement server. Tests register teachers with
 * names and schools, post essays, then invite through the teacher list or the random-teacher
 * popup. Each teacher's review list is then read back from the server. Other tests cover paging,
 * search, and the state left after a failed page or refresh, with failures staged by a server.on
 * handler. Popups are read as the latest PopupWindow Robolectric recorded, so each check must
 * follow the click that opened it.
 */
package com.dormera.yt.textupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dormera.yt.AppTest;
import com.dormera.yt.R;
import com.dormera.yt.base.view.Swipe.SwipeLayout;
import com.dormera.yt.base.view.Swipe.SwipeListView;
import com.dormera.yt.base.view.Swipe.SwipeWidget;
import com.dormera.yt.upload.activity.InviteTeacherActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Inviting a teacher to review an uploaded essay: from the teacher list (search, pages) or from
 * the random teacher that the popup offers.
 */
public class InviteTest extends AppTest {

    /** A student's text essay, posted as the upload screen sends it; answers its id. */
    private String essay(JSONObject student, String title) throws Exception {
        // The title is URL-encoded with UTF-8 before it is posted.
        return post("comp/subtext", "user_id", student.getString("user_Id"), "grade", "027021",
                "title", URLEncoder.encode(title, "UTF-8"), "text", "text").getString("comp_id");
    }

    /** A registered teacher with a name and a school. */
    private JSONObject teacher(String phone, String name, String school) throws Exception {
        // Registers with the teacher type, then sets name and school, both URL-encoded, so the
        // invite list has them to show.
        JSONObject teacher = register(phone, "001010");
        post("user/update", "user_id", teacher.getString("user_Id"), "real_name", URLEncoder.encode(name, "UTF-8"),
                "school", URLEncoder.encode(school, "UTF-8"));
        return teacher;
    }

    /** The essays in a teacher's review list. */
    private String reviewList(JSONObject teacher) throws Exception {
        // Joins each entry's comp_id with spaces; no entries give the empty string, which the
        // tests compare against.
        JSONArray info = post("corr/invitelist", "teac_id", teacher.getString("user_Id")).getJSONArray("info");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < info.length(); i++) {
            ids.append(info.getJSONObject(i).getInt("comp_id")).append(' ');
        }
        return ids.toString().trim();
    }

    private InviteTeacherActivity inviteScreen(String compId) {
        // comp_id goes in as a String extra; tests that never invite pass 1.
        return start(InviteTeacherActivity.class, new Intent().putExtra("comp_id", compId));
    }

    private static ListView list(InviteTeacherActivity invite) {
        return ((SwipeWidget) invite.findViewById(R.id.commSwipeWidget)).getListView();
    }

    private static PopupWindow popup() {
        // Null until some popup has been shown; inviteFinished checks for that.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The shown popup is in its invite-finished state. */
    private static boolean inviteFinished() {
        PopupWindow popup = popup();
        return popup != null && popup.isShowing()
                && popup.getContentView().findViewById(R.id.llytInviteOver).getVisibility() == View.VISIBLE;
    }

    private static void search(InviteTeacherActivity invite, String key) {
        // The search bar is clicked first to bring up the input; an empty key searches everything.
        click(invite, R.id.llytSearchBar);
        type(invite, R.id.etSearchContent, key);
        click(invite, R.id.btnSearch);
    }

    @Test
    public void studentInvitesTeacherChosenFromTheList() throws Exception {
        JSONObject student = signIn("13800000001", "001011");
        String compId = essay(student, "春天");
        JSONObject wang = teacher("13900000001", "王老师", "实验中学");
        JSONObject li = teacher("13900000002", "李老师", "第一中学");
        // Only 李老师 gets a review, so his row can show a count of 1 while 王老师 has none.
        post("corr/submit", "teac_id", li.getString("user_Id"), "comp_id", essay(student, "夏天"),
                "commContent", "good", "score_id", "010002");

        final InviteTeacherActivity invite = inviteScreen(compId);
        final ListView list = list(invite);
        waitFor(() -> rows(list).getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("李老师", text(row, R.id.tvInviteName));
        assertEquals("第一中学", text(row, R.id.tvInviteSchool));
        assertEquals("1", text(row, R.id.tvInviteCommentCount));

        // Confirming before choosing only toasts; choosing row 0 (王老师) and confirming sends the
        // invite.
        click(invite, R.id.tv_title_right);
        assertEquals(invite.getString(R.string.pleaseTeacher), lastToast());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(invite, R.id.tv_title_right);
        assertEquals(invite.getString(R.string.inviteComp), lastToast());
        waitFor(InviteTest::inviteFinished);
        // Only the chosen teacher receives the essay.
        assertEquals(compId, reviewList(wang));
        assertEquals("", reviewList(li));

        // The screen is finishing once five seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(invite.isFinishing());
    }

    @Test
    public void popupOffersRandomTeachersAndInvitesTheOneShown() throws Exception {
        JSONObject student = signIn("13800000001", "001011");
        String compId = essay(student, "春天");
        JSONObject wang = teacher("13900000001", "王老师", "实验中学");
        JSONObject li = teacher("13900000002", "李老师", "第一中学");

        InviteTeacherActivity invite = inviteScreen(compId);
        click(invite, R.id.tv_title_left);
        // With only two teachers, a change must show the other one, and the toast says the change
        // allowed for the day is used up.
        final View offer = popup().getContentView();
        waitFor(() -> !text(offer, R.id.tvUserName).isEmpty());
        String first = text(offer, R.id.tvUserName);
        offer.findViewById(R.id.ivUserChange).performClick();
        String shown = text(offer, R.id.tvUserName);
        assertTrue(!shown.equals(first) && (shown + first).matches("王老师李老师|李老师王老师"));
        assertEquals("今天的换一换的机会已经用光了", lastToast());

        offer.findViewById(R.id.btnUserConfirm).performClick();
        waitFor(InviteTest::inviteFinished);
        // The teacher shown at confirmation is the one invited, and the other gets nothing.
        assertEquals(compId, reviewList(shown.equals("王老师") ? wang : li));
        assertEquals("", reviewList(shown.equals("王老师") ? li : wang));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(invite.isFinishing());
    }

    @Test
    public void popupWithNoTeacherToOfferInvitesNobody() throws Exception {
        signIn("13800000001", "001011");
        // No teacher is registered, so confirming leaves the popup open and not in its finished
        // state.
        InviteTeacherActivity invite = inviteScreen("1");
        click(invite, R.id.tv_title_left);
        waitAnswered();
        popup().getContentView().findViewById(R.id.btnUserConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup().isShowing());
        assertFalse(inviteFinished());
    }

    @Test
    public void teacherListPagesAndSearchesFromTheFirstPage() throws Exception {
        signIn("13800000001", "001011");
        // Phones run from 13900000011 to 13900000021 (i = 1 gives 10 + 1 = 11); with 张老师 that
        // makes 12 teachers, so page 1 holds 10 and reaching row 9 loads the last 2.
        for (int i = 1; i <= 11; i++) {
            teacher("139000000" + (10 + i), "王老师" + i, "实验中学");
        }
        teacher("13900000030", "张老师", "第一中学");
        final InviteTeacherActivity invite = inviteScreen("1");
        final ListView list = list(invite);
        waitFor(() -> rows(list).getCount() == 10);
        list.setSelection(9);
        waitFor(() -> rows(list).getCount() == 12);

        // A search starts again from its first page and shows the key in the search label.
        search(invite, "张");
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("张老师", text(list.getAdapter().getView(0, null, list), R.id.tvInviteName));
        assertEquals("张", text(invite.getWindow().getDecorView(), R.id.tvSearchKey));

        search(invite, "赵");
        waitFor(() -> rows(list).getCount() == 0);
        assertEquals("这里还没有数据呦", text(invite.getWindow().getDecorView(), R.id.ivEmptyText));

        // An empty key brings back the first page of 10, and the label says everything is
        // searched.
        search(invite, "");
        waitFor(() -> rows(list).getCount() == 10);
        assertEquals("搜索全部", text(invite.getWindow().getDecorView(), R.id.tvSearchKey));
    }

    @Test
    public void failedPageOrRefreshStopsLoadingAndSaysSo() throws Exception {
        signIn("13800000001", "001011");
        for (int i = 1; i <= 11; i++) {
            teacher("139000000" + (10 + i), "王老师" + i, "实验中学");
        }
        final InviteTeacherActivity invite = inviteScreen("1");
        final SwipeListView list = (SwipeListView) list(invite);
        waitFor(() -> rows(list).getCount() == 10);
        // Records the page each request asks for before failing it; the copy-on-write list lets
        // the handler add while the test reads.
        final List<String> asked = new CopyOnWriteArrayList<>();
        server.on("invite/teachers", r -> {
            asked.add(r.get("pageNow"));
            throw new Exception("down");
        });
        // Reaching row 9 asks for page 2, which fails: the busy toast shows and loading-more is
        // cleared.
        list.setSelection(9);
        waitFor(() -> !asked.isEmpty());
        waitAnswered();
        assertEquals(invite.getString(R.string.systemBusy), lastToast());
        assertFalse(list.isLoadingMore());

        SwipeLayout pull = ((SwipeWidget) invite.findViewById(R.id.commSwipeWidget)).getSwipeLayout();
        // A refresh started by hand asks for page 1, and its failure must also stop the refreshing
        // state.
        pull.setRefreshing(true);
        invite.onRefresh();
        waitAnswered();
        assertFalse(pull.isRefreshing());
        assertEquals(Arrays.asList("2", "1"), asked);
    }
}
