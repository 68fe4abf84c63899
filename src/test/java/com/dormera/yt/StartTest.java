/*
 * Walks the app's launch path. On a fresh install the splash screen leads to the guide, the guide
 * to the main screen, and the main screen opens the role choice. The chosen role decides the label
 * of the upload tab and which fragment fills the tab container. A second launch then skips the
 * guide and goes straight to the main screen.
 */
package com.dormera.yt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.dormera.yt.comment.fragment.CommentContainerFragment;
import com.dormera.yt.start.activity.GuidedActivity;
import com.dormera.yt.start.activity.MainActivity;
import com.dormera.yt.start.activity.SplashActivity;
import com.dormera.yt.start.activity.StatusSelectActivity;
import com.dormera.yt.upload.fragment.UploadFragment;

import org.junit.Test;

import java.time.Duration;

/**
 * The start path: splash, guide on a new version, main screen, role choice and the tabs of the
 * role chosen.
 */
public class StartTest extends AppTest {
    /**
     * Advances the main looper by 3 seconds of simulated time, so the splash screen's delayed
     * start runs. It then starts whatever activity the splash started.
     */
    private static Activity afterSplash() throws Exception {
        Activity splash = start(SplashActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash);
    }

    /**
     * Returns the first fragment in the tab container that is added and not hidden, or null if
     * there is none.
     */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getId() == R.id.fragment_container) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void freshInstallGoesThroughGuideToRoleChoiceAndTheRoleSetsTheTabs() throws Exception {
        Activity guide = afterSplash();
        assertTrue(guide instanceof GuidedActivity);
        ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2, false);
        click(guide, R.id.btnEnterMainAct);
        MainActivity main = (MainActivity) next(guide);
        // The main screen of a fresh install opens the role choice by itself.
        Activity choice = next(main);
        assertTrue(choice instanceof StatusSelectActivity);

        click(choice, R.id.StatusTea);
        click(choice, R.id.btnStatusSubmit);
        // The main screen started the role choice for a result, so the test hands it the started
        // intent with result code 109, the code that the choice screen sets on submit.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 109, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("评点", ((Button) main.findViewById(R.id.btnMainTabUpload)).getText().toString());
        assertTrue(shownTab(main) instanceof CommentContainerFragment);

        // Starts a separate role choice that is not tied to main and delivers no result to main.
        // Main's tabs are still expected to switch to the student layout.
        choice = start(StatusSelectActivity.class, new Intent());
        click(choice, R.id.StatusStu);
        click(choice, R.id.btnStatusSubmit);
        assertEquals("上传", ((Button) main.findViewById(R.id.btnMainTabUpload)).getText().toString());
        assertTrue(shownTab(main) instanceof UploadFragment);

        // A second launch leads from the splash straight to the main screen, so the guide is shown
        // once only.
        assertTrue(afterSplash() instanceof MainActivity);
    }
}
