/*
 * Robolectric tests of LH_Mgr's login, each with a fresh activity and manager whose callbacks go
 * to a Recorder. A test starts sign-in from the login dialog or through LoginWithType. It then
 * answers the screen that was started by passing an intent to mgr.onActivityResult, built with the
 * extras that the sign-in callbacks read. Whether a login was saved is checked through showLogin.
 * It answers at once without a new dialog when a login is remembered, and opens the dialog
 * otherwise.
 */
package org.cocos2dx.lua.lhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.facebook.AccessToken;
import com.wg.android.MOM.R;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity activity;
    private LH_Mgr mgr;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the writable folder at this activity's files directory instead of the empty
        // default, before the manager is created.
        Cocos2dxHelper.init(activity);
        mgr = new LH_Mgr();
        mgr.init(activity, "client-id");
        // The same recorder takes both the login and the pay callbacks.
        mgr.setCallBall(recorder, recorder);
    }

    private Dialog showDialog() {
        // Counting the shown dialogs before and after ensures exactly one new dialog opened,
        // whatever earlier calls showed.
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(mgr.showLogin());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Clicks a button of the login dialog and answers the request code of the screen that it opens. */
    private int click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        // A sign-in button dismisses the dialog before it starts its screen.
        assertFalse(dialog.isShowing());
        // getNextStartedActivityForResult consumes the started intent, so each call reads the
        // screen that the latest action opened.
        return shadowOf(activity).getNextStartedActivityForResult().requestCode;
    }

    /**
     * Starts sign-in without the dialog; the test without saving shows needSave decides whether
     * the login is remembered.
     */
    private int loginWithType(String type, boolean needSave) {
        mgr.LoginWithType(type, needSave);
        return shadowOf(activity).getNextStartedActivityForResult().requestCode;
    }

    /** The remembered login, answered by showLogin() without a dialog. */
    private JSONObject remembered() {
        int shown = ShadowDialog.getShownDialogs().size();
        // Cleared first so that a value left by the earlier login cannot pass as the remembered
        // one.
        recorder.login = null;
        assertTrue(mgr.showLogin());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        return recorder.login;
    }

    /**
     * Builds the success answer of the Facebook login screen, with the extras "user_id" and
     * "token" that its callback reads.
     */
    private static Intent facebookAnswer(String userId, String token) {
        return new Intent().putExtra("user_id", userId).putExtra("token", token);
    }

    /**
     * Builds the Google sign-in answer; an answer without "id" makes the sign-in task fail.
     */
    private static Intent googleAnswer(String id, String name, String idToken) {
        return new Intent().putExtra("id", id).putExtra("display_name", name).putExtra("id_token", idToken);
    }

    @Test
    public void guestFromDialogSignsInWithUniqueIdAndIsRemembered() throws Exception {
        Dialog dialog = showDialog();
        for (Object[] button : Arrays.asList(new Object[]{R.id.btn_fb, "Facebook"},
                new Object[]{R.id.btn_gg, "Google"}, new Object[]{R.id.btn_guest, "Guest"}))
            assertEquals(button[1], ((Button) dialog.findViewById((Integer) button[0])).getText().toString());

        dialog.findViewById(R.id.btn_guest).performClick();

        assertFalse(dialog.isShowing());
        // A guest login uses the device's unique id both as uid and as token, with logintype 0.
        String uniqueId = UniqueIdUtil.getUniqueId(activity);
        assertEquals(Collections.singletonList("login ok"), recorder.events);
        assertEquals(uniqueId, recorder.login.getString("uid"));
        assertEquals(uniqueId, recorder.login.getString("token"));
        assertEquals(0, recorder.login.getInt("logintype"));
        JSONObject saved = remembered();
        assertEquals(uniqueId, saved.getString("uid"));
        assertEquals(0, saved.getInt("logintype"));
    }

    @Test
    public void facebookFromDialogSignsInAndIsRemembered() throws Exception {
        int requestCode = click(showDialog(), R.id.btn_fb);

        mgr.onActivityResult(requestCode, Activity.RESULT_OK, facebookAnswer("fb-user", "fb-token"));

        assertEquals(Collections.singletonList("login ok"), recorder.events);
        assertEquals("fb-user", recorder.login.getString("uid"));
        assertEquals("fb-token", recorder.login.getString("token"));
        assertEquals(LH_Mgr.LT_FACEBOOK, recorder.login.getInt("logintype"));
        JSONObject saved = remembered();
        assertEquals("fb-user", saved.getString("uid"));
        assertEquals(LH_Mgr.LT_FACEBOOK, saved.getInt("logintype"));
    }

    @Test
    public void facebookCancelAndError() throws Exception {
        int requestCode = loginWithType("facebook", true);

        // Traced: the first cancel with no current token fails with code 1, and the OK answer
        // succeeds. The second cancel reports success again, since a Facebook token is now
        // current. RESULT_FIRST_USER is an error and fails with code 2.
        mgr.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        mgr.onActivityResult(requestCode, Activity.RESULT_OK, facebookAnswer("fb-user", "fb-token"));
        mgr.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        mgr.onActivityResult(requestCode, Activity.RESULT_FIRST_USER, null);

        assertEquals(Arrays.asList("login fail 1", "login ok", "login ok", "login fail 2"), recorder.events);
        assertEquals("fb-user", recorder.login.getString("uid"));
        assertEquals("fb-token", recorder.login.getString("token"));
    }

    @Test
    public void googleFromDialogSignsInAndIsRemembered() throws Exception {
        int requestCode = click(showDialog(), R.id.btn_gg);
        // The test pins the request code under which the Google screen is started.
        assertEquals(6688, requestCode);

        mgr.onActivityResult(requestCode, Activity.RESULT_OK, googleAnswer("g-id", "Player", "g-token"));

        assertEquals(Collections.singletonList("login ok"), recorder.events);
        assertEquals("g-id", recorder.login.getString("uid"));
        assertEquals("Player", recorder.login.getString("username"));
        assertEquals("g-token", recorder.login.getString("token"));
        assertEquals(LH_Mgr.LT_GOOGLE, recorder.login.getInt("logintype"));
        JSONObject saved = remembered();
        assertEquals("g-id", saved.getString("uid"));
        assertEquals("Player", saved.getString("username"));
    }

    @Test
    public void googleFailedAnswerFails() {
        int requestCode = loginWithType("google", true);
        assertEquals(6688, requestCode);

        mgr.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        // An OK answer without "id" fails the same way as a cancel, with code 1.
        mgr.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("display_name", "Player"));

        assertEquals(Arrays.asList("login fail 1", "login fail 1"), recorder.events);
    }

    @Test
    public void loginWithTypeWithoutSaveIsNotRemembered() throws Exception {
        int requestCode = loginWithType("google", false);
        mgr.onActivityResult(requestCode, Activity.RESULT_OK, googleAnswer("g-id", "Player", "g-token"));
        assertEquals("g-id", recorder.login.getString("uid"));

        // showDialog asserts that a new dialog opens, which shows that nothing was remembered.
        showDialog();
    }

    @Test
    public void logoutForgetsTheLogin() throws Exception {
        int requestCode = loginWithType("facebook", true);
        mgr.onActivityResult(requestCode, Activity.RESULT_OK, facebookAnswer("fb-user", "fb-token"));
        assertEquals("fb-user", remembered().getString("uid"));

        // Logout clears both the current Facebook token and the saved login, so the dialog opens
        // again.
        mgr.logout();

        assertNull(AccessToken.getCurrentAccessToken());
        showDialog();
    }
}
