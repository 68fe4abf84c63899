/*
 * Runs the text-essay upload flow under Robolectric, from the upload tab through the preview to
 * the invite screen, and checks what the test server then holds in its store. The helpers must run
 * in order: editor opens the editor, pickGrade feeds a grade result back into that editor, and
 * complete acts on whatever the editor holds at that moment. complete plays the web page's part by
 * calling the app's JavaScript bridge directly. The other two tests check the toasts for rejected
 * input and the preview's behaviour when the upload request fails.
 */
package com.dormera.yt.textupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dormera.yt.AppTest;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.start.activity.MainActivity;
import com.dormera.yt.upload.activity.DialogActivity;
import com.dormera.yt.upload.activity.EditTextCompActivity;
import com.dormera.yt.upload.activity.InviteTeacherActivity;
import com.dormera.yt.upload.activity.ShowTextCompActivity;
import com.dormera.yt.upload.model.UploadMeta;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/**
 * Uploading a text essay: title, grade and the editor's text, the preview, the upload and the
 * invite step.
 */
public class TextUploadTest extends AppTest {

    /** The editor opened from the upload tab of a signed-in student. */
    private static EditTextCompActivity editor() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.llytUploadText);
        // The cast makes the test fail at once if the tap on the upload-text entry opened any
        // other activity.
        return (EditTextCompActivity) next(main);
    }

    /** Picks a grade in the grade dialog that the grade line opens, and hands the pick back. */
    private static void pickGrade(EditTextCompActivity edit, int button) {
        click(edit, R.id.tvCompGrade);
        // Robolectric does not run a started activity itself, so the dialog is built from the
        // intent the editor sent, and its result is passed back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        DialogActivity dialog = start(DialogActivity.class, request.intent);
        click(dialog, button);
        assertTrue(dialog.isFinishing());
        shadowOf(edit).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Clearing the queue means a later check that nothing was started does not see this dialog
        // request.
        shadowOf(edit).clearNextStartedActivities();
    }

    /**
     * Presses "complete": the app asks the editor page for its text, and the page hands it to the
     * app's bridge "contact" (the WebView runs no script here, so the test does the page's part).
     */
    private static void complete(EditTextCompActivity edit, String html) throws Exception {
        click(edit, R.id.tv_title_right);
        WebView webView = (WebView) edit.findViewById(R.id.wvCompContent);
        // This URL shows that "complete" only asks the page for its text; the answer arrives later
        // through the bridge.
        assertEquals("javascript:getComposion()", shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("contact");
        Method call = bridge.getClass().getMethod("call", String.class);
        // getMethod finds only public methods, but setAccessible is still needed because the
        // bridge's class may not be accessible from this package.
        call.setAccessible(true);
        call.invoke(bridge, html);
    }

    @Test
    public void studentUploadsTextEssayAndTheInviteStepOpens() throws Exception {
        JSONObject student = signIn("13800000001", "001011");
        final EditTextCompActivity edit = editor();
        WebView webView = (WebView) edit.findViewById(R.id.wvCompContent);
        // The editor starts by loading the server's editor page into its WebView.
        assertEquals(ApiUrls.composionContentUrl, shadowOf(webView).getLastLoadedUrl());

        type(edit, R.id.etCompTitle, "春天来了");
        pickGrade(edit, R.id.highLevelTwo);
        assertEquals("高二", text(edit, R.id.tvCompGrade));
        complete(edit, "春风吹绿了江南岸。<br>燕子飞回来了。");

        final ShowTextCompActivity show = (ShowTextCompActivity) next(edit);
        assertEquals("春天来了", text(show, R.id.tvShowTitle));
        // A <br> in the page's text becomes a newline in the preview, while the server keeps the
        // <br> (see the content check below).
        assertEquals("春风吹绿了江南岸。\n燕子飞回来了。", text(show, R.id.tvShowContent));
        click(show, R.id.btnUploadTextComp);
        // The editor is already finishing right after the click, but the preview finishes only
        // when the upload answer arrives, so it is awaited.
        assertTrue(edit.isFinishing());
        waitFor(() -> show.isFinishing());

        InviteTeacherActivity invite = (InviteTeacherActivity) next(show);
        // The invite screen is given the new essay's id as "comp_id", and that id keys the stored
        // essay.
        JSONObject essay = server.store.get("essays", invite.getIntent().getStringExtra("comp_id"));
        assertEquals(student.getInt("user_Id"), essay.getInt("author_id"));
        // The stored grade is the code sent by the grade button, not the "高二" that is displayed.
        assertEquals("027022", essay.getString("grade"));
        assertEquals("春天来了", essay.getString("title"));
        assertEquals("春风吹绿了江南岸。<br>燕子飞回来了。", essay.getString("content"));
    }

    @Test
    public void eachMissingFieldShowsItsOwnMessageInOrderAndNothingIsPosted() throws Exception {
        signIn("13800000001", "001011");
        EditTextCompActivity edit = editor();
        // With nothing filled in, only the grade message shows, so grade is checked before content
        // and content before title.
        complete(edit, "");
        assertEquals(edit.getString(R.string.selectGradeValue), lastToast());
        pickGrade(edit, R.id.primaryLevelThree);
        assertEquals("小学 三年级", text(edit, R.id.tvCompGrade));
        complete(edit, "");
        assertEquals(edit.getString(R.string.inputCompContent), lastToast());
        // With grade and content given, only the missing title is left to report.
        complete(edit, "正文");
        assertEquals(edit.getString(R.string.inputCompTitle), lastToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
        // None of the three rejected attempts reached the server's essays table.
        assertTrue(server.store.table("essays").isEmpty());
    }

    @Test
    public void failedUploadHidesTheLoadingViewAndSaysSo() throws Exception {
        signIn("13800000001", "001011");
        UploadMeta essay = new UploadMeta();
        essay.setKey("春天");
        essay.setRemark("正文");
        essay.setStatus("027021");
        // The preview is started directly with an UploadMeta under "textcomp", skipping the
        // editor.
        final ShowTextCompActivity show = start(ShowTextCompActivity.class, new Intent().putExtra("textcomp", essay));
        // A server error, then an answer with another code.
        server.on("comp/subtext", r -> {
            // A handler that throws makes the server fail the request, and the app reports this
            // with the requestError toast.
            throw new Exception("down");
        });
        click(show, R.id.btnUploadTextComp);
        // The loading dialog hiding marks the end of the request; the toast is checked only after
        // that.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(show.getString(R.string.requestError), lastToast());
        server.on("comp/subtext", r -> new JSONObject().put("code", 500));
        click(show, R.id.btnUploadTextComp);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // An answer whose code is 500 does not count as success, so the preview stays open.
        assertFalse(show.isFinishing());
    }
}
