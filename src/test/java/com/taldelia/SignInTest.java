/*
 * Robolectric tests of the login screen. typeAndSignIn builds a fresh LoginActivity, fills the
 * username and password fields and clicks sign in. The tests then check what follows: on success,
 * the stored preferences, the filled Cache and the removal of a previous user's media; the error
 * dialog and link for an account the server answers with an error; refusal of a wrong password;
 * the local checks for an empty field and for no network; and both forgot screens with a known and
 * an unknown email.
 */
package com.taldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.taldelia.activity.ForgotUsernamePasswordActivity;
import com.taldelia.activity.InitialActivity;
import com.taldelia.activity.LoginActivity;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

    /**
     * setup() drives the activity through create, start and resume, so each call gets a new screen
     * with empty fields; the screen is returned for tests that keep using it.
     */
    private LoginActivity typeAndSignIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signin).performClick();
        return login;
    }

    @Test
    public void signInKeepsTheUserAndOpensHome() throws Exception {
        // A media file and a user file for a different credential are planted first, so that
        // signing in as the student is a change of user.
        File otherUsersVideo = new File(LocalStoreManager.getMediaFolder(), "old.mp4");
        otherUsersVideo.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so this also proves the file
        // was made by this test.
        assertTrue(otherUsersVideo.createNewFile());
        LocalStoreManager.createUserFile("cred-someone-else");

        typeAndSignIn(STUDENT, STUDENT_PASSWORD);
        startNext(InitialActivity.class);

        SharedPreferences prefs = app.getSharedPreferences(
                app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        assertEquals(STUDENT, prefs.getString("userName", null));
        assertEquals("cred-student-1", prefs.getString("credentialId", null));
        assertEquals("class-a", prefs.getString(app.getString(R.string.classId), null));
        // A positive serverTime shows that the server's clock was fetched and stored during sign
        // in.
        assertTrue(prefs.getLong("serverTime", 0) > 0);
        assertEquals(3, Cache.modules.size());
        // Progress is loaded at sign in as well; its first entry belongs to the content
        // "c-video-1".
        assertEquals("c-video-1", Cache.progressUpdate.get(0).getContentId());
        // Because the recorded user was "cred-someone-else", signing in as another credential must
        // delete the media left in the folder.
        assertFalse("the other user's media is wiped", otherUsersVideo.exists());
        // After sign in the student's credential is the one recorded as the previous user.
        assertTrue(LocalStoreManager.isPreviousUser("cred-student-1", null));
    }

    @Test
    public void serverErrorShowsItsMessageThenOpensItsLink() {
        typeAndSignIn("moved@taldelia.test", "moved123");
        // The dialog shows the server's own message; only after it is confirmed is the link
        // opened.
        ok(dialog("Your class has moved to the new course app."));

        // The link is opened as an ACTION_VIEW intent on the given address rather than inside the
        // app.
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("https://example.com/new-course-app", redirect.getDataString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        typeAndSignIn(STUDENT, "not-the-password");
        // The refusal dialog is expected but not dismissed, and no activity may have been started.
        dialog("Either username or password is incorrect");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyFieldAndOfflineAreCaughtBeforeTheServer() {
        // An empty password is refused by a dialog before anything is sent.
        LoginActivity login = typeAndSignIn(STUDENT, "");
        ok(dialog("Please enter your password"));

        // The username's clear control empties the field and then hides itself, since there is
        // nothing left to clear.
        login.findViewById(R.id.cancelUserName).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.cancelUserName).getVisibility());

        // With no network, sign in must stop at the connection message even though the credentials
        // are right.
        setNetwork(false, false);
        typeAndSignIn(STUDENT, STUDENT_PASSWORD);
        dialog("You must be connected to the Internet to sign in");
    }

    @Test
    public void forgotUsernameAndPasswordAskTheServer() {
        // One login screen serves both links; the title on the forgot screen shows which of the
        // two requests it will make.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotUserName).performClick();
        ForgotUsernamePasswordActivity forgot = startNext(ForgotUsernamePasswordActivity.class);
        assertEquals("Forgot Username", text(forgot, R.id.testLinkTitle));
        ((EditText) forgot.findViewById(R.id.username)).setText(STUDENT);
        forgot.findViewById(R.id.button).performClick();
        // A known email gets the confirmation naming that address.
        dialog("An email has been sent to " + STUDENT);

        login.findViewById(R.id.forgotPassword).performClick();
        forgot = startNext(ForgotUsernamePasswordActivity.class);
        assertEquals("Forgot Password", text(forgot, R.id.testLinkTitle));
        ((EditText) forgot.findViewById(R.id.username)).setText("nobody@taldelia.test");
        forgot.findViewById(R.id.button).performClick();
        // An email with no account gets the not-found message instead.
        dialog("No account was found for nobody@taldelia.test");
    }
}
