/*
 * Runs the account screens against the server and checks the outcome both in the server's store
 * and in SharedPrefsManager. Codes from the SMS service are read back from the "SMSSDK" log by
 * smsCode. Tests that start logged out first create the account with signIn or register, then
 * clear "xml_login_had". Requests are awaited with waitFor on a toast or on the screen finishing,
 * while checks done on the device are asserted at once after the click.
 */
package com.dormera.yt.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.dormera.yt.AppTest;
import com.dormera.yt.R;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.mine.activity.ChangePwdActivity;
import com.dormera.yt.mine.activity.UserInfoActivity;
import com.dormera.yt.mine.fragment.MineFragment;
import com.dormera.yt.start.activity.FindPassword1Activity;
import com.dormera.yt.start.activity.FindPassword2Activity;
import com.dormera.yt.start.activity.LoginActivity;
import com.dormera.yt.start.activity.MainActivity;
import com.dormera.yt.start.activity.RegistActivity;
import com.dormera.yt.start.activity.StatusSelectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The account jobs through their screens: role choice, registration with an SMS code, login,
 * finding and changing the password, logout.
 */
public class AccountsTest extends AppTest {
    /**
     * The one phone number used by every test. It is also the account name on the server.
     */
    private static final String PHONE = "13800138000";

    private static SharedPrefsManager prefs() {
        return SharedPrefsManager.getInstance();
    }

    /** The code that the SMS stand-in last "sent", as its log shows it. */
    private static String smsCode() {
        // Takes the code as the text after the last space of the newest "SMSSDK" log line. For
        // example a line ending " 1234" yields "1234". It throws if nothing has been logged yet.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String line = logs.get(logs.size() - 1).msg;
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    private JSONObject user(String phone) {
        // Returns null when the server holds no user with that account, which the refusal tests
        // assert.
        return server.store.find("users", "account", phone);
    }

    /** The main screen of a fresh install, with the role choice that it opens put aside. */
    private static MainActivity main() {
        // A fresh install opens the role choice at once. Reading that intent here consumes it, so
        // a later next(main) sees the activity started afterwards.
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(StatusSelectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    /** The login screen, opened from the head of the Mine tab as a user who isn't logged in does. */
    private static LoginActivity loginFromMineTab(MainActivity main) throws Exception {
        // Switches to the Mine tab, then taps its head area. For a user who is not logged in, that
        // tap opens the login screen.
        click(main, R.id.btnMainTabMine);
        click(main, R.id.rl_head_container);
        return (LoginActivity) next(main);
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.act_login_linearlayout_phone_et, phone);
        type(login, R.id.act_login_linearlayout_password_et, password);
        click(login, R.id.act_login_btn);
    }

    private static void fillRegistration(Activity regist, String phone, String code, String password) {
        type(regist, R.id.act_regist_linearlayout_phonenumber_et, phone);
        // Tapping the timer text requests a code. A null code then types the one just logged, and
        // any other value is typed as given.
        click(regist, R.id.act_regist_linearlayout_sms_tvtime);
        type(regist, R.id.act_regist_linearlayout_sms_codeet, code == null ? smsCode() : code);
        type(regist, R.id.act_regist_linearlayout_firstpassword_et, password);
        type(regist, R.id.act_regist_linearlayout_secondtpasseord_et, password);
    }

    /** Clicks the view that shows the text, for buttons that the code reaches by android:onClick. */
    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view in the window whose text contains the given text and clicks the
        // first one. It throws if no view matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void roleChoiceIsStoredAndNeedsAChoice() throws Exception {
        StatusSelectActivity choice = start(StatusSelectActivity.class, new Intent());
        // Submitting before any role is chosen leaves the screen open.
        click(choice, R.id.btnStatusSubmit);
        assertFalse(choice.isFinishing());
        click(choice, R.id.StatusTea);
        // The later tap wins, so the stored role is student, "001011", and the screen finishes
        // with result code 109.
        click(choice, R.id.StatusStu);
        click(choice, R.id.btnStatusSubmit);
        assertEquals("001011", prefs().getString("xml_usr_role"));
        assertEquals(109, shadowOf(choice).getResultCode());
        assertTrue(choice.isFinishing());
    }

    @Test
    public void registerWithTheSmsCodeCreatesTheAccountAndOpensTheMainScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.act_login_tv_jumptoregist);
        final Activity regist = next(login);
        fillRegistration(regist, PHONE, null, "abc123");
        click(regist, R.id.act_regist_rb_teacher);
        click(regist, R.id.act_regist_btn);
        // Registration waits on the server, so the test polls until the screen finishes instead of
        // asserting right after the click.
        waitFor(regist::isFinishing);

        JSONObject user = user(PHONE);
        assertEquals(md5("abc123"), user.getString("password"));
        assertEquals("001010", user.getString("user_type"));
        // The stored user id is the server's numeric id turned into a string.
        assertEquals(String.valueOf(user.getInt("id")), prefs().getString("xml_usr_id"));
        assertEquals("001010", prefs().getString("xml_usr_role"));
        assertTrue(prefs().getBoolean("xml_login_had"));
        MainActivity main = (MainActivity) next(regist);
        assertEquals("评点", ((Button) main.findViewById(R.id.btnMainTabUpload)).getText().toString());
    }

    @Test
    public void registerRefusesAWrongCodeAndAPhoneAlreadyRegistered() throws Exception {
        final Activity regist = start(RegistActivity.class, new Intent());
        // The wrong code "0000" is refused on the device. The toast is there right after the
        // click, and no account exists on the server.
        fillRegistration(regist, PHONE, "0000", "abc123");
        click(regist, R.id.act_regist_btn);
        assertEquals("验证码错误", lastToast());
        assertNull(user(PHONE));

        // Creates the account on the server and then clears the login flag, so the next attempt
        // passes the code check and is refused by the server as a duplicate. The password stays
        // the one register set.
        signIn(PHONE, "001011");
        prefs().putBoolean("xml_login_had", false);
        fillRegistration(regist, PHONE, null, "abc123");
        click(regist, R.id.act_regist_btn);
        waitFor(() -> "该手机号已注册".equals(lastToast()));
        assertFalse(regist.isFinishing());
        assertFalse(prefs().getBoolean("xml_login_had"));
        assertEquals(md5("secret"), user(PHONE).getString("password"));
    }

    @Test
    public void loginStoresTheAccountAndSwitchesTheTabsToTheRole() throws Exception {
        // register only creates the account on the server. The device holds no login, so the Mine
        // tab leads to the login screen.
        JSONObject user = register(PHONE, "001010");
        MainActivity main = main();
        final LoginActivity login = loginFromMineTab(main);
        logIn(login, PHONE, "secret");
        waitFor(login::isFinishing);

        assertEquals("登录成功", lastToast());
        // A successful login finishes with result code 102.
        assertEquals(102, shadowOf(login).getResultCode());
        assertTrue(prefs().getBoolean("xml_login_had"));
        assertEquals(user.getString("user_Id"), prefs().getString("xml_usr_id"));
        assertEquals(PHONE, prefs().getString("xml_phone"));
        assertEquals("001010", prefs().getString("xml_usr_role"));
        // The session id kept on the device matches the one the server recorded for the user.
        assertEquals(user(PHONE).getString("sessionId"), prefs().getString("sessionId"));
        assertEquals("评点", ((Button) main.findViewById(R.id.btnMainTabUpload)).getText().toString());
        // The Mine tab, where the login started, stays in front.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            assertEquals(tab instanceof MineFragment, !tab.isHidden());
        }
    }

    @Test
    public void loginRefusesAnEmptyPhoneAndAWrongPassword() throws Exception {
        signIn(PHONE, "001011");
        prefs().putBoolean("xml_login_had", false);
        final LoginActivity login = start(LoginActivity.class, new Intent());
        // An empty phone is refused before any request is sent, so the toast is checked at once.
        logIn(login, "", "secret");
        assertEquals("请输入正确的手机号", lastToast());

        logIn(login, PHONE, "secret1");
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        // After the wrong password the screen stays open and the login flag stays false.
        assertFalse(prefs().getBoolean("xml_login_had"));
    }

    @Test
    public void findPasswordSetsTheNewPasswordThatThenLogsIn() throws Exception {
        signIn(PHONE, "001011");
        prefs().putBoolean("xml_login_had", false);
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.act_login_tv_jumptofindpassword1);
        Activity find1 = next(login);
        type(find1, R.id.act_find_password1_phone_et, PHONE);
        click(find1, R.id.act_find_password1_btn);
        final Activity find2 = next(find1);
        assertTrue(find2 instanceof FindPassword2Activity);

        // The code logged when the first step's button was clicked is typed together with a
        // matching new password twice.
        type(find2, R.id.act_find_password2_linearlayout_sms_codeet, smsCode());
        type(find2, R.id.act_find_password2_linearlayout_firstpassword_et, "new123");
        type(find2, R.id.act_find_password2_linearlayout_secondtpasseord_et, "new123");
        click(find2, R.id.act_find_password2_btn);
        waitFor(find2::isFinishing);
        assertEquals(md5("new123"), user(PHONE).getString("password"));

        // Finishing the second step starts the login screen. There the old password is refused and
        // the new one logs in.
        final LoginActivity again = (LoginActivity) next(find2);
        logIn(again, PHONE, "secret");
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        logIn(again, PHONE, "new123");
        waitFor(again::isFinishing);
        assertTrue(prefs().getBoolean("xml_login_had"));
    }

    @Test
    public void findPasswordRefusesAWrongCodeAndAnInvalidPhone() throws Exception {
        // Here the login flag stays set. This test only checks that an invalid phone and a wrong
        // code are refused.
        signIn(PHONE, "001011");
        Activity find1 = start(FindPassword1Activity.class, new Intent());
        type(find1, R.id.act_find_password1_phone_et, "");
        click(find1, R.id.act_find_password1_btn);
        assertEquals("请输入正确的手机号", lastToast());
        // An empty phone opens no second step.
        assertNull(shadowOf(find1).getNextStartedActivity());

        type(find1, R.id.act_find_password1_phone_et, PHONE);
        click(find1, R.id.act_find_password1_btn);
        Activity find2 = next(find1);
        type(find2, R.id.act_find_password2_linearlayout_sms_codeet, "0000");
        type(find2, R.id.act_find_password2_linearlayout_firstpassword_et, "new123");
        type(find2, R.id.act_find_password2_linearlayout_secondtpasseord_et, "new123");
        click(find2, R.id.act_find_password2_btn);
        // The wrong code is refused on the device, so the server password is still the hash of
        // "secret".
        assertEquals("验证码错误", lastToast());
        assertFalse(find2.isFinishing());
        assertEquals(md5("secret"), user(PHONE).getString("password"));
    }

    @Test
    public void changePasswordFromTheProfileNeedsTheOldOne() throws Exception {
        signIn(PHONE, "001011");
        UserInfoActivity profile = start(UserInfoActivity.class, new Intent());
        click(profile, R.id.PsonDataChangePwd);
        final ChangePwdActivity change = (ChangePwdActivity) next(profile);

        type(change, R.id.ChangePwdOldPwdEt, "wrong1");
        type(change, R.id.ChangePwdNewPwdEt1, "new123");
        type(change, R.id.ChangePwdNewPwdEt2, "new123");
        // The confirm button is reached through android:onClick and has no id used here, so it is
        // found by its text.
        clickText(change, "确定");
        // A wrong old password is refused by the server after a round trip, which is why the test
        // waits for the toast.
        waitFor(() -> "原密码错误".equals(lastToast()));
        assertEquals(md5("secret"), user(PHONE).getString("password"));

        // Only the old password is corrected. The new password fields keep "new123" from the first
        // attempt.
        type(change, R.id.ChangePwdOldPwdEt, "secret");
        clickText(change, "确定");
        waitFor(change::isFinishing);
        assertEquals("修改成功", lastToast());
        assertEquals(md5("new123"), user(PHONE).getString("password"));
    }

    @Test
    public void logoutFromTheSettingsClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        // Starts logged in. Logout from the settings screen clears the login flag, closes settings
        // and opens the login screen.
        signIn(PHONE, "001011");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.btnMainTabMine);
        click(main, R.id.Set);
        Activity settings = next(main);
        click(settings, R.id.BtnExitLogin);
        assertFalse(prefs().getBoolean("xml_login_had"));
        assertTrue(settings.isFinishing());
        assertTrue(next(settings) instanceof LoginActivity);
    }
}
