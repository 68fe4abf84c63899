/*
 * Drives the base layer's shared views through real screens under Robolectric, advancing the main
 * looper's clock instead of waiting in real time. Each test starts a screen with the inherited
 * start helper, feeds it clicks or synthetic touches, and then runs the tasks those inputs posted
 * before it asserts. touchFirst aims every event at the centre of the grid's first visible cell.
 * idleFor moves the clock so that long-press timers fire. windows counts the views the window
 * manager holds, so a drag's floating snapshot shows up as one extra window. The refusal test
 * shares the process-wide LocalBroadcastManager, which it rebuilds first.
 */
package com.dormera.yt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormera.yt.AppTest;
import com.dormera.yt.R;
import com.dormera.yt.base.view.DialogUtil;
import com.dormera.yt.base.view.DragGridView;
import com.dormera.yt.base.view.RefreshLayout;
import com.dormera.yt.base.view.UserLoadDialog;
import com.dormera.yt.comment.activity.CompDetailsActivity;
import com.dormera.yt.start.activity.StatusSelectActivity;
import com.dormera.yt.upload.activity.PhotoListActivity;
import com.dormera.yt.upload.model.UploadImage;
import com.scanlibrary.ScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The shared views and the base layer's helpers, on screens that use them: title and dialogs, the
 * load footer of a refresh list, the refuse box of the review screen, the drag grid of the photo
 * list and of the camera.
 */
public class SharedViewsTest extends AppTest {
    /** A touch at the middle of the grid's first cell shown. */
    private static void touchFirst(DragGridView grid, int action) {
        // The grid must already be laid out with at least one cell; otherwise getChildAt returns
        // null and the next lines throw.
        View item = grid.getChildAt(0);
        long time = SystemClock.uptimeMillis();
        // The event lands at the cell's centre: a cell at x 0 that is 200 px wide gets x 100. Down
        // time and event time are both now, so no time has passed since the press began.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
                item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2, 0));
    }

    private static void idleFor(long millis) {
        // Runs every main-thread task due within the given time and moves the clock forward, so a
        // delay the grid posts elapses without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The windows open over the screen; a drag adds the snapshot's. */
    private static int windows(Activity activity) {
        // The shadow keeps every view added to the window manager, so the count rises when a drag
        // adds its snapshot and falls when the snapshot is removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size();
    }

    @Test
    public void titleLoadingAndConfirmDialogsOfTheBaseLayer() {
        // The role choice has its own layout, without a title bar.
        StatusSelectActivity screen = start(StatusSelectActivity.class, new Intent());
        screen.uiLayer.setTitle("选择身份");
        UserLoadDialog loading = new UserLoadDialog(screen).setLoadingMessage("加载中");
        loading.show();
        assertTrue(loading.isShowing());
        // The listener is null because the test only checks that the dialog shows.
        AlertDialog confirm = DialogUtil.showConfirmDialog(screen, "删除评论", "您确定要删除吗", null);
        assertTrue(confirm.isShowing());
    }

    @Test
    public void aLoadShowsTheFooterOnceAndItsEndRemovesIt() {
        Activity screen = start(StatusSelectActivity.class, new Intent());
        RefreshLayout layout = new RefreshLayout(screen);
        ListView list = new ListView(screen);
        layout.addView(list);
        list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, new String[]{"甲", "乙"}));
        // The list gets its adapter and is added as a child before loading is switched, and the
        // test expects exactly one footer after true and none after false.
        layout.setLoading(true);
        assertEquals(1, list.getFooterViewsCount());
        layout.setLoading(false);
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void aRefusalAnsweredAfterTheReviewScreenClosedStillTellsTheList() throws Exception {
        // The essay belongs to the registered student, while the session is the second account's;
        // comp_id is read as an int to match the broadcast's int extra.
        String student = register("13900000001", "001011").getString("user_Id");
        signIn("13900000002", "001010");
        int compId = post("comp/subtext", "user_id", student, "grade", "027003", "title", "春天", "text", "花开了").getInt("comp_id");
        // The local broadcasts outlive a test: start them empty.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Clearing the static singleton makes the next getInstance build a new manager, so
        // receivers from earlier tests in the same JVM cannot add entries to told.
        instance.setAccessible(true);
        instance.set(null, null);
        final List<Integer> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without comp_id would add 0 here and fail the final equality.
                told.add(intent.getIntExtra("comp_id", 0));
            }
        }, new IntentFilter("com.dormera.action.refuse"));
        // The server answers the refusal only once the teacher has left the screen.
        final CountDownLatch left = new CountDownLatch(1);
        server.on("corr/refusecorrect", request -> {
            // The handler blocks the server thread on the latch, so the refusal stays unanswered
            // while the screen is torn down.
            left.await();
            return new JSONObject().put("code", 200);
        });

        ActivityController<CompDetailsActivity> details = Robolectric.buildActivity(CompDetailsActivity.class,
                new Intent().putExtra("comp_id", compId).putExtra("format", 1)).setup();
        // This lets the screen's own loading requests finish before the refuse button is clicked.
        waitAnswered();
        click(details.get(), R.id.ivCommentBaseRefuse);
        // The screen is destroyed while the refusal is still pending on the server.
        details.pause().stop().destroy();
        left.countDown();
        // Once released, the reply reaches the app, and told must hold this essay's id exactly
        // once, although its screen is gone.
        waitAnswered();
        assertEquals(Collections.singletonList(compId), told);
    }

    @Test
    public void aLongPressDragsAfterTheTimeSetAndACancelledGestureLeavesNoDrag() {
        PhotoListActivity list = start(PhotoListActivity.class, new Intent());
        // On start, the photo list opens the camera for a result; each result below hands back one
        // scanned file Uri under "scannedResult".
        Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            shadowOf(list).receiveResult(camera, Activity.RESULT_OK,
                    new Intent().putExtra("scannedResult", Uri.fromFile(new File(name))));
        }
        // Runs the tasks the two results posted so the grid binds its two cells before it is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        DragGridView grid = (DragGridView) list.findViewById(R.id.dragGridView);
        int shown = windows(list);
        touchFirst(grid, MotionEvent.ACTION_DOWN);
        touchFirst(grid, MotionEvent.ACTION_CANCEL);
        // 1100 ms is well past the 300 ms set below, so a long press left pending by the down
        // would have fired by now; the unchanged count shows that the cancel dropped it.
        idleFor(1100);
        assertEquals(shown, windows(list));

        grid.setDragResponseMS(300);
        touchFirst(grid, MotionEvent.ACTION_DOWN);
        // At 400 ms the 300 ms delay has passed, so the snapshot window must have been added.
        idleFor(400);
        assertEquals(shown + 1, windows(list));
        touchFirst(grid, MotionEvent.ACTION_CANCEL);
        // A cancel during the drag must take the snapshot away again within 100 ms.
        idleFor(100);
        assertEquals(shown, windows(list));
    }

    @Test
    public void theDeleteButtonOfTheCameraStripDeletesThePictureHeld() {
        // The camera permission is granted up front so the camera screen does not stop on a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // photos is static and outlives a test, so it is emptied before the three bitmaps are
        // added.
        ScanActivity.photos.clear();
        ScanActivity camera = start(ScanActivity.class, new Intent().putExtra("selectContent", 4));
        for (int i = 0; i < 3; i++) {
            camera.addPhoto(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), null);
        }
        // Lets the strip bind the three added photos before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        DragGridView strip = (DragGridView) camera.findViewById(R.id.dragGridView);
        // A long press of 1100 ms followed by a release on the first cell; the delete button of
        // that same cell is clicked next.
        touchFirst(strip, MotionEvent.ACTION_DOWN);
        idleFor(1100);
        touchFirst(strip, MotionEvent.ACTION_UP);
        idleFor(100);
        strip.getChildAt(0).findViewById(R.id.grid_item_delte).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (UploadImage photo : ScanActivity.photos) {
            ids.add(photo.getId());
        }
        // After the delete only the first cell's picture is gone, and the other two keep their ids
        // in their order.
        assertEquals(Arrays.asList("1", "2"), ids);
    }
}
