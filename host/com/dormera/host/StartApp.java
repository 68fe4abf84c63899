/*
 * The start command's host part (see README): starts the replacement server, then the app under
 * Robolectric from its manifest's launcher, as a device would, and follows each screen that the
 * app opens, saving a picture of each in target/screens/. On the guide it turns the pages and
 * presses the enter button, as a person would.
 */
package com.dormera.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dormera.stub.StubServer;
import com.dormera.yt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Relative to the working directory, so the pictures land in target/screens under wherever the
     * command runs.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts every picture saved, pager pages included; it numbers the files and caps the loop, so
     * the cap is twelve pictures, not twelve screens.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startDefault();
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, in which case no screen is opened.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null && shots < 12) {
            // setup() takes the activity through create, start and resume and makes it visible, as
            // a launch would.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Settling before the picture lets server answers and posted work reach the views
            // first.
            settle();
            save(screen);
            View enter = screen.findViewById(R.id.btnEnterMainAct);
            ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
            if (pager != null && pager.getAdapter() != null) {
                // Page 0 was saved above, so a pager of four pages adds three more pictures.
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    settle();
                    save(screen);
                }
                // Looked up again after the last page, since the pager builds page views only near
                // the current one and the button may sit on a late page.
                enter = screen.findViewById(R.id.btnEnterMainAct);
            }
            if (enter != null) {
                enter.performClick();
            }
            // Takes the next intent the screen started and removes it from the list; null ends the
            // loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        server.stop();
    }

    /** Lets the app's animations, timers and server answers run for three seconds. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 100 ms give three seconds of main-looper time; the short real sleep lets
        // background threads, such as those fetching network answers, finish in the meantime.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private void save(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // shots is raised before formatting, so the first file starts with 01 and the third with
        // 03, each followed by the activity's simple name.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + file);
    }
}
