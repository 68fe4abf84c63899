/*
 * Drives the photo essay through Robolectric, from shooting or picking pictures, through cropping
 * and filtering them in ScanActivity, reordering and deleting them in PhotoListActivity, to
 * posting them from UploadImageActivity. Before each test, setUpDevice registers
 * MediaStoreProvider under the media store authority, so the activities' gallery reads and writes
 * land in cache files. The tests pass results between activities by hand with receiveResult, and
 * idle the main looper so queued work runs before they check anything. They check pictures by
 * pixel: picture builds 60 x 80 images of four coloured quarters, stored saves them as JPEG, and
 * assertColour allows for JPEG drift.
 */
package com.dormera.yt.photoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dormera.yt.AppTest;
import com.dormera.yt.R;
import com.dormera.yt.base.view.camera.CameraContainer;
import com.dormera.yt.start.activity.MainActivity;
import com.dormera.yt.upload.activity.DialogActivity;
import com.dormera.yt.upload.activity.InviteTeacherActivity;
import com.dormera.yt.upload.activity.PhotoListActivity;
import com.dormera.yt.upload.activity.UploadImageActivity;
import com.scanlibrary.PolygonView;
import com.scanlibrary.ScanActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo essay: pictures shot or picked, cropped and filtered in the scanner (its native
 * library is the stand-in in stubs/native, working on the pixels of Robolectric's legacy
 * bitmaps), reordered and deleted in the list, previewed and posted.
 */
public class PhotoUploadTest extends AppTest {
    /**
     * Two colours far apart in every channel, so a pixel shows which quarter of a picture it came
     * from even after JPEG compression and cropping.
     */
    private static final int WARM = Color.rgb(200, 120, 40);
    private static final int COOL = Color.rgb(40, 80, 160);
    /**
     * Made again for each test by setUpDevice; tests reach its files map and unreadable flag
     * directly.
     */
    private MediaStoreProvider media;

    @Before
    public void setUpDevice() {
        // Registering under MediaStore.AUTHORITY sends the app's content resolver calls for
        // gallery URIs to this provider instead of finding no provider.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Data that isn't a picture gives null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void studentShootsAndPicksPicturesScansReordersAndPostsThem() throws Exception {
        // The post at the end needs a signed-in user, since the server stores the essay.
        signIn("13800000001", "001011");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.ivUploadPhoto);
        // Clicking the upload icon starts the list, which next() takes from the main activity's
        // started intents.
        PhotoListActivity list = (PhotoListActivity) next(main);

        // The list opens the camera at once. ShadowCamera's shutter gives empty data (no picture);
        // the device's picture then comes through the same callback.
        IntentForResult forCamera = shadowOf(list).getNextStartedActivityForResult();
        // The camera is started with the list's own request intent, so its result can go back to
        // the list through the same intent.
        ScanActivity camera = start(ScanActivity.class, forCamera.intent);
        click(camera, R.id.btn_shutter_camera);
        ((CameraContainer) camera.findViewById(R.id.camera_container)).onPictureTaken(jpeg(picture(WARM, COOL, WARM, COOL)), Camera.open());
        scan(camera, R.id.grayMode);
        // The scanner's result code and intent go back to the list as if the system delivered
        // them.
        shadowOf(list).receiveResult(forCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // The scan button picks from the gallery.
        click(list, R.id.iv_title_right);
        // The scanner for gallery pictures opens a pick request straight away, which the test
        // answers with a stored picture's URI.
        IntentForResult forScan = shadowOf(list).getNextStartedActivityForResult();
        ScanActivity scanner = start(ScanActivity.class, forScan.intent);
        IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(stored(picture(WARM, COOL, WARM, COOL))));
        scan(scanner, R.id.magicColor);
        shadowOf(list).receiveResult(forScan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Lets the list finish adding both pictures before their paths are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shotFirst = list.getPhotoPaths();
        drag((ViewGroup) list.findViewById(R.id.dragGridView), 0, 1);
        // Dragging the first picture onto the second swaps the two paths, so the gallery pick now
        // comes first.
        assertEquals(Arrays.asList(shotFirst.get(1), shotFirst.get(0)), list.getPhotoPaths());

        click(list, R.id.ivPreviewPhoto);
        UploadImageActivity preview = (UploadImageActivity) next(list);
        // One preview page and one dot for each of the two pictures.
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.vpUploadImage)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) preview.findViewById(R.id.llytDots)).getChildCount());
        click(preview, R.id.btnUploadComp);
        // Posting is refused first for the missing title, then for the missing grade, each with
        // its own toast.
        assertEquals("请输入作文标题", lastToast());
        type(preview, R.id.ETUploadTitle, "我的 作文");
        click(preview, R.id.btnUploadComp);
        assertEquals("请先选择年级", lastToast());
        click(preview, R.id.tvUploadGrade);
        IntentForResult forGrade = shadowOf(preview).getNextStartedActivityForResult();
        Activity grade = start(DialogActivity.class, forGrade.intent);
        click(grade, R.id.primaryLevelFive);
        shadowOf(preview).receiveResult(forGrade.intent, shadowOf(grade).getResultCode(), shadowOf(grade).getResultIntent());
        click(preview, R.id.btnUploadComp);
        // The preview finishes only after the post succeeds; waitFor polls until then.
        waitFor(preview::isFinishing);

        Activity invite = next(preview);
        assertTrue(invite instanceof InviteTeacherActivity);
        assertTrue(list.isFinishing());
        // The invite screen gets the new essay's id as comp_id, which keys the essay in the
        // server's store.
        JSONObject essay = server.store.get("essays", invite.getIntent().getStringExtra("comp_id"));
        assertEquals("我的 作文", essay.getString("title"));
        assertEquals("027005", essay.getString("grade"));
        JSONArray pics = essay.getJSONArray("pics");
        assertEquals(2, pics.length());
        // First the picked picture in magic colour, then the shot in grey, whole as cropped.
        Bitmap magic = served(pics.getJSONObject(0).getString("comp_pic"));
        Bitmap grey = served(pics.getJSONObject(1).getString("comp_pic"));
        // The grey shot keeps all 60 x 80 pixels because it was scanned without moving a corner.
        assertEquals(60, grey.getWidth());
        assertEquals(80, grey.getHeight());
        assertColour(Color.rgb(255, 148, 0), magic.getPixel(10, 20));
        // The expected greys match the weighted sum 0.299 R + 0.587 G + 0.114 B: WARM gives 59.8 +
        // 70.4 + 4.6, about 135, and COOL gives 12.0 + 47.0 + 18.2, about 77.
        assertColour(Color.rgb(135, 135, 135), grey.getPixel(10, 20));
        assertColour(Color.rgb(77, 77, 77), grey.getPixel(50, 60));
    }

    @Test
    public void listHoldsAtMostFourPicturesInTheOrderDraggedAndDeletes() throws Exception {
        PhotoListActivity list = start(PhotoListActivity.class, new Intent());
        IntentForResult forCamera = shadowOf(list).getNextStartedActivityForResult();
        // Cancelling the first camera request closes the list, since it has no pictures to show.
        shadowOf(list).receiveResult(forCamera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());

        list = start(PhotoListActivity.class, new Intent());
        forCamera = shadowOf(list).getNextStartedActivityForResult();
        for (int colour : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}) {
            // Each result carries a stored picture under scannedResult, as a scanner would return
            // it, so four single-colour pictures fill the list.
            shadowOf(list).receiveResult(forCamera.intent, Activity.RESULT_OK,
                    new Intent().putExtra("scannedResult", stored(picture(colour, colour, colour, colour))));
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> added = list.getPhotoPaths();
        click(list, R.id.ivCameraPhoto);
        click(list, R.id.iv_title_right);
        // At four pictures neither the camera nor the scan button starts anything; the scan
        // button's toast is checked and no request is pending.
        assertEquals("最多只能上传4张照片", lastToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        ViewGroup grid = (ViewGroup) list.findViewById(R.id.dragGridView);
        // Dragging the last picture onto the first moves it to the front and shifts the other
        // three back by one.
        drag(grid, 3, 0);
        assertEquals(Arrays.asList(added.get(3), added.get(0), added.get(1), added.get(2)), list.getPhotoPaths());
        // A long press shows the delete buttons; the one pressed deletes the picture held.
        drag(grid, 1, 1);
        // Child 1 now holds added.get(0), so that is the path removed.
        grid.getChildAt(1).findViewById(R.id.grid_item_delte).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(added.get(3), added.get(1), added.get(2)), list.getPhotoPaths());
        click(list, R.id.ivCameraPhoto);
        // With three pictures left, the camera can be opened again; the request carries
        // selectContent 4, the value the camera test also starts the scanner with.
        assertEquals(4, shadowOf(list).getNextStartedActivityForResult().intent.getIntExtra("selectContent", 0));
    }

    @Test
    public void scannerCropsByTheCornersAsDraggedAndFiltersThePixels() throws Exception {
        // Quarters: top-left WARM, top-right COOL, bottom-left grey 100, bottom-right grey 250.
        Uri photo = stored(picture(WARM, COOL, Color.rgb(100, 100, 100), Color.rgb(250, 250, 250)));
        // The scanner is opened on one stored picture with selectContent 6, as scanIntent does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra("selectContent", 6).putExtra("photoUriExtra", photo.toString());
        ScanActivity scan = start(ScanActivity.class, intent);
        // Idling lets the scanner load the picture and place the polygon's corners.
        shadowOf(Looper.getMainLooper()).idle();
        PolygonView polygon = (PolygonView) scan.findViewById(R.id.polygonView);
        Map<Integer, PointF> corners = polygon.getPoints();
        // Corner 3 sits at the bottom-right of the shown picture, so its coordinates give the
        // shown width and height, and corner 0 sits at x 0.
        float width = corners.get(3).x;
        float height = corners.get(3).y;
        assertEquals(0f, corners.get(0).x, 0f);
        // The shown picture keeps the 60 x 80 ratio, so height is width times 4/3 to within a
        // pixel of rounding.
        assertEquals(width * 4 / 3, height, 1f);

        // The top-left corner is dragged into the top-right quarter, to (45, 10) of the picture:
        // the left side grows to 83.
        float pad = scan.getResources().getDimension(R.dimen.scanPadding);
        touch(polygon, MotionEvent.ACTION_DOWN, pad, pad);
        // Three quarters across and one eighth down is (45, 10) in the 60 x 80 picture; the left
        // side then runs from there to (0, 80), and sqrt(45 squared + 70 squared) is about 83.2,
        // hence a height of 83.
        touch(polygon, MotionEvent.ACTION_MOVE, width * 3 / 4 + pad, height / 8 + pad);
        touch(polygon, MotionEvent.ACTION_UP, width * 3 / 4 + pad, height / 8 + pad);
        click(scan, R.id.scanButton);
        // The crop runs in the background; the done button appears only once it has finished.
        waitFor(() -> scan.findViewById(R.id.doneButton) != null);
        Bitmap cropped = shown(scan);
        // The width stays 60, the length of the unchanged bottom side.
        assertEquals(60, cropped.getWidth());
        assertEquals(83, cropped.getHeight());
        // The top-left corner now lies in the COOL quarter, so both top corners of the crop are
        // COOL while the bottom keeps the two greys.
        assertColour(COOL, cropped.getPixel(3, 3));
        assertColour(COOL, cropped.getPixel(56, 3));
        assertColour(Color.rgb(100, 100, 100), cropped.getPixel(3, 79));
        assertColour(Color.rgb(250, 250, 250), cropped.getPixel(56, 79));

        click(scan, R.id.magicColor);
        assertColour(Color.rgb(0, 72, 224), shown(scan).getPixel(3, 3));
        assertColour(Color.rgb(110, 110, 110), shown(scan).getPixel(3, 79));
        click(scan, R.id.grayMode);
        assertColour(Color.rgb(77, 77, 77), shown(scan).getPixel(3, 3));
        click(scan, R.id.BWMode);
        // Black and white turns the dark COOL pixel black and the 250 grey white.
        assertEquals(Color.BLACK, shown(scan).getPixel(3, 3));
        assertEquals(Color.WHITE, shown(scan).getPixel(56, 79));
        click(scan, R.id.doneButton);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Uri result = shadowOf(scan).getResultIntent().getParcelableExtra("scannedResult");
        // The result URI's id finds the file the scanner wrote through the provider; decoding it
        // shows the black-and-white result was saved, not the original.
        assertColour(Color.BLACK, BitmapFactory.decodeFile(media.files.get(ContentUris.parseId(result)).getPath()).getPixel(3, 3));
    }

    @Test
    public void cameraShootsAgainAfterAFailedShotAndLeavesAPathlessPickUncropped() throws Exception {
        ScanActivity camera = start(ScanActivity.class, new Intent().putExtra("selectContent", 4));
        // ShadowCamera's shutter gives no picture: the shot fails.
        click(camera, R.id.btn_shutter_camera);
        // Two seconds of looper time let the failed shot's handling run, after which the shutter
        // is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(camera.findViewById(R.id.btn_shutter_camera).isEnabled());

        // A picture that the gallery gives without a file path is scanned, but its grid item has
        // no file to crop into.
        click(camera, R.id.btn_other_setting);
        IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        // Id 99 was never inserted, so the provider's row answers null for DATA and opening the
        // picture fails.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99)));
        ((AdapterView<?>) camera.findViewById(R.id.dragGridView)).performItemClick(null, ScanActivity.photos.size() - 1, 0);
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
    }

    @Test
    public void scanThatCannotBeReadBackReturnsToTheCropScreen() throws Exception {
        ScanActivity scan = start(ScanActivity.class, scanIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Set after the picture loaded, so only the crop's read of the picture fails.
        media.unreadable = true;
        click(scan, R.id.scanButton);
        waitFor(() -> "无法裁剪该图片".equals(lastToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // With the crop failed, the done button never appears and the crop screen stays.
        assertNull(scan.findViewById(R.id.doneButton));

        media.unreadable = false;
        // Once reading works again, the same scanner crops and finishes normally.
        scan(scan, R.id.grayMode);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }

    @Test
    public void scannerRecreatedWhileADialogShowsShowsItAgain() throws Exception {
        // The crop waits in the background until the test runs it, which it doesn't.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        scanAndRecreate();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // After recreation the latest dialog is the progress dialog shown again, not the one from
        // before.
        assertEquals("正在扫描…", shadowOf(progress).getMessage());

        // A picture that can't be read has no corners to crop by.
        media.unreadable = true;
        scanAndRecreate();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("无法裁剪该图片", shadowOf(error).getMessage());
    }

    @Test
    public void failedPostHidesTheLoadingViewAndSaysSo() throws Exception {
        signIn("13800000001", "001011");
        // The preview is given a file path directly, so no scanner or list is needed.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "essay.jpg");
        Files.write(file.toPath(), jpeg(picture(WARM, COOL, WARM, COOL)));
        UploadImageActivity preview = start(UploadImageActivity.class,
                new Intent().putStringArrayListExtra("image_file", new ArrayList<>(Arrays.asList(file.getPath()))));
        type(preview, R.id.ETUploadTitle, "我的作文");
        click(preview, R.id.tvUploadGrade);
        IntentForResult forGrade = shadowOf(preview).getNextStartedActivityForResult();
        Activity grade = start(DialogActivity.class, forGrade.intent);
        click(grade, R.id.primaryLevelFive);
        shadowOf(preview).receiveResult(forGrade.intent, shadowOf(grade).getResultCode(), shadowOf(grade).getResultIntent());

        // An answer with another code, then one that isn't JSON.
        server.on("comp/subpic", r -> new JSONObject().put("code", 500));
        click(preview, R.id.btnUploadComp);
        // The loading dialog is hidden before the toast is checked, in both cases.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("数据错误", lastToast());
        server.page("comp/subpic", r -> "<html></html>");
        // Clearing the toasts makes sure the second assertion sees a toast from the second post.
        ShadowToast.reset();
        click(preview, R.id.btnUploadComp);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("数据错误", lastToast());
        // A failed post leaves the preview open so the user can try again.
        assertFalse(preview.isFinishing());
    }

    /** Taps scan in a scanner opened on a stored picture, then has the system recreate it. */
    private void scanAndRecreate() throws Exception {
        // setup() takes the scanner through create, start and resume, so it is shown before the
        // scan button is tapped.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scanIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(controller.get(), R.id.scanButton);
        // Recreating while the scan's dialog shows checks that the dialog is restored.
        controller.recreate();
    }

    /** The scanner opened on a stored picture, as the list opens it for a picture tapped. */
    private Intent scanIntent() throws Exception {
        // A new picture is stored on each call, so each scanner gets its own file id.
        return new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("selectContent", 6)
                .putExtra("photoUriExtra", stored(picture(WARM, COOL, WARM, COOL)).toString());
    }

    @Test
    public void polygonOrdersCornersByQuarterAndTakesOnlyFour() {
        PolygonView polygon = new PolygonView(RuntimeEnvironment.getApplication());
        // The four corners are given out of order; getOrderedPoints numbers them by quarter.
        Map<Integer, PointF> ordered = polygon.getOrderedPoints(Arrays.asList(new PointF(90, 110),
                new PointF(10, 100), new PointF(95, 5), new PointF(0, 0)));
        assertTrue(polygon.isValidShape(ordered));
        assertEquals(new PointF(0, 0), ordered.get(0));
        assertEquals(new PointF(95, 5), ordered.get(1));
        assertEquals(new PointF(10, 100), ordered.get(2));
        assertEquals(new PointF(90, 110), ordered.get(3));
        // Two corners in one quarter, or one on the centre line, leave the shape short of four.
        assertFalse(polygon.isValidShape(polygon.getOrderedPoints(Arrays.asList(new PointF(0, 0),
                new PointF(10, 10), new PointF(100, 0), new PointF(100, 100)))));
        // Each of these points lies on x 50 or y 50, the middle of the points' extent.
        assertFalse(polygon.isValidShape(polygon.getOrderedPoints(Arrays.asList(new PointF(50, 0),
                new PointF(100, 50), new PointF(50, 100), new PointF(0, 50)))));
    }

    /** Scans the picture that the scanner shows as it is, applies the filter and finishes. */
    private static void scan(ScanActivity scanner, int filter) throws Exception {
        // Idles first so the scanner has loaded its picture before the scan button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(scanner, R.id.scanButton);
        waitFor(() -> scanner.findViewById(R.id.doneButton) != null);
        click(scanner, filter);
        click(scanner, R.id.doneButton);
        // Tapping done sets the result and finishes; callers then read the result code and intent.
        assertTrue(scanner.isFinishing());
    }

    /** Long-presses a picture of the grid and drags it onto another one. */
    private static void drag(ViewGroup grid, int from, int to) {
        View start = grid.getChildAt(from);
        View end = grid.getChildAt(to);
        long time = SystemClock.uptimeMillis();
        // The press starts at the centre of the first item.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
                start.getX() + start.getWidth() / 2, start.getY() + start.getHeight() / 2, 0));
        // Holding for 1100 ms of looper time lets the press count as a long press before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Move and up both land on the centre of the target item, with event times after the
            // hold.
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1200, action,
                    end.getX() + end.getWidth() / 2, end.getY() + end.getHeight() / 2, 0));
            // Each step is followed by 400 ms of looper time so the grid's animations and
            // reordering finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down and event time are the same; the polygon only uses the position.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private static Bitmap shown(Activity scanner) {
        // The scanner shows its result as a BitmapDrawable in the scannedImage view.
        return ((BitmapDrawable) ((ImageView) scanner.findViewById(R.id.scannedImage)).getDrawable()).getBitmap();
    }

    /**
     * Compares red, green and blue only, allowing 10 per channel for JPEG drift; alpha is ignored.
     * For example, 0x878787 against an actual 0x8a8a8a differs by 3 in each channel and passes.
     */
    private static void assertColour(int expected, int actual) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            int difference = Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff));
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), difference <= 10);
        }
    }

    /** A 60 x 80 picture of four quarters. */
    private static Bitmap picture(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                // Rows 0 to 39 form the top half and columns 0 to 29 the left half.
                bitmap.setPixel(x, y, y < 40 ? (x < 30 ? topLeft : topRight) : (x < 30 ? bottomLeft : bottomRight));
            }
        }
        return bitmap;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps colours within assertColour's tolerance.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The picture saved as a file in the device's gallery. */
    private Uri stored(Bitmap bitmap) throws Exception {
        // Insert only reserves an id and a cache file path; the file exists only once the JPEG is
        // written into it.
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        Files.write(media.files.get(ContentUris.parseId(uri)).toPath(), jpeg(bitmap));
        return uri;
    }

    private static Bitmap served(String address) throws Exception {
        // Reads a picture the server serves back after the post; the stream is closed after
        // decoding.
        try (InputStream in = new URL(address).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The device's media store, which Robolectric doesn't have: each picture is a file, and its row
     * answers the file's path under DATA (null for a picture that isn't a file here). While
     * unreadable, no picture can be opened for reading.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Keyed by the id at the end of each content URI; tests read it to find the file behind a
         * URI.
         */
        final Map<Long, File> files = new HashMap<>();
        /**
         * Pre-incremented in insert, so the first picture gets id 1.
         */
        private long lastId;
        /**
         * Blocks opening in mode "r" only, so writes still succeed while it is set.
         */
        boolean unreadable;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // ContentValues are ignored; every insert is a JPEG path named by its id.
            files.put(++lastId, new File(getContext().getCacheDir(), "media" + lastId + ".jpg"));
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastId);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            File file = files.get(ContentUris.parseId(uri));
            // A single row is always returned, so an unknown id gives a row whose DATA is null
            // rather than an empty cursor.
            cursor.addRow(new Object[]{file == null ? null : file.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get(ContentUris.parseId(uri));
            // An unknown id fails in any mode; a known one fails only for reading while unreadable
            // is set.
            if (file == null || unreadable && mode.equals("r")) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes the entry even when the file was never written, in which case 0 is returned.
            File file = files.remove(ContentUris.parseId(uri));
            return file != null && file.delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is stored from the values; the count only says whether the id is known.
            return files.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every row is answered as a JPEG, whatever the URI.
            return "image/jpeg";
        }
    }
}
