/*
 * Drives the app's account screens and sync calls under Robolectric against an MFServer that each
 * test starts anew in its own temporary folder. startServer points both the saved server
 * preference and MFCommon's static server URL at that server, and stopServer clears the static URL
 * again. Each test builds activities, fills views, clicks, and then polls with waitFor, which
 * advances the main looper until the screens' background work has answered. The helpers register,
 * userId and send post encrypted requests straight to the server to set up state quickly.
 * registerOnScreen, loginOnStart and openMessages go through the screens instead, while setLogin
 * fakes a logged-in user through preferences.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mfserver.MFServer;

/**
 * The account jobs from the app's own screens against the server stand-in on a free loopback port:
 * register (MFRegister) and log in (MFStart), a wrong password refused, a password recovered
 * (MFLostPass; none for an account with no question), the newer-build warning (MFStart), a profile edited with an avatar and deactivated
 * (MFProfile), the server's news paged and commented (MFNewsView), the forum
 * logged in (MFForum), the geolocator's message link (MFGeolocator), a message sent and read by the other user (MFu2u),
 * replied to, forwarded and deleted, a custom unit, a roster and a VRS battle uploaded and fetched
 * back, an Alpha Strike card posted (MFSync).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new folder tree for each test and deletes it afterwards, and startServer hands
     * the server a subfolder of it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created in startServer and stopped in stopServer, so each test talks to its own running
     * server.
     */
    MFServer server;
    Application app;

    /**
     * The order here matters: the spinner property must be set before any activity is built, and
     * the URL can only be stored after the server has started and reported it.
     */
    @Before
    public void startServer() throws Exception {
        // a spinner tells its listener of a selection at its next layout, as on a device
        // (Robolectric's own default tells it at once, before MFu2u has made its list's adapter)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Port 0 lets the server pick its port, so the URL is never fixed and is always read back
        // through getBaseUrl.
        server = MFServer.start(0, tmp.newFolder("server"));
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens' network and notification permission checks pass without
        // any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        // The URL is stored both as a preference and in MFCommon's static field, because screens
        // and the direct posts below may read either one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MFCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
        MFCommon.SetServerURL(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the static URL so the next test, which gets a server on another port, does not
        // inherit this one.
        MFCommon.SetServerURL(null);
    }

    /** Runs the main looper until the background work of the screens has answered. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds, each advancing the main looper's clock by 100 ms and sleeping
        // 20 ms of real time so background threads can answer. A condition that never holds
        // therefore costs about 10 s of wall time and 50 s of looper time before failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that turns true during the last sleep
        // still passes, and one that never turns true fails here.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only sets the text and moves no focus, so listeners that react to leaving a field do not
     * fire; the recovery test handles focus by hand for that reason.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads through MFCommon, the same way the screens read their settings.
     */
    String pref(String key) {
        return MFCommon.get_PreferenceString(key, app);
    }

    /**
     * Writes the login name, password and logged-in flag directly, so screens that need a user
     * start logged in without passing through MFStart.
     */
    void setLogin(String user, String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_mfloginname", user)
                .putString("pref_mfpassword", password).putBoolean("pref_mflogin", true).commit();
    }

    /** MFRegister filled in and submitted as a user does; answers when the screen closed on success. */
    void registerOnScreen(String user, String password, String name) throws Exception {
        // Defaults to question position 1 with the answer "Atlas", which
        // passwordIsRecoveredBySecretQuestion relies on when it expects the spinner at 1 and gives
        // that answer.
        registerOnScreen(user, password, name, 1, "Atlas");
    }

    void registerOnScreen(String user, String password, String name, int question, String answer) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be filled.
        MFRegister reg = Robolectric.buildActivity(MFRegister.class).setup().get();
        type(reg, R.id.mfregister_username, user);
        type(reg, R.id.mfregister_password, password);
        type(reg, R.id.mfregister_password2, password);
        // The real name is always the display name plus " Real", matching what register posts, so
        // tests can wait for that text on the profile.
        type(reg, R.id.mfregister_realname, name + " Real");
        type(reg, R.id.mfregister_displayname, name);
        type(reg, R.id.mfregister_location, "Budapest");
        ((android.widget.Spinner) reg.findViewById(R.id.mfregister_secretq)).setSelection(question);
        type(reg, R.id.mfregister_secreta, answer);
        type(reg, R.id.mfregister_email, user + "@example.org");
        ((CheckBox) reg.findViewById(R.id.mfregister_acceptgdpr)).setChecked(true);
        reg.findViewById(R.id.mfregister_submit).performClick();
        // Success shows only as the screen finishing; a refused registration leaves it open, and
        // waitFor then fails after its rounds.
        waitFor(reg::isFinishing);
    }

    /** MFStart after its splash: the login panel filled in and "login" tapped. */
    MFStart loginOnStart(String user, String password) throws Exception {
        // A fresh MFStart is built for each call, so its started-activity queue holds only what
        // this login causes.
        MFStart start = Robolectric.buildActivity(MFStart.class).setup().get();
        // Advances the looper by 3 s so the splash's delayed steps run before the login fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        type(start, R.id.login_username, user);
        type(start, R.id.login_password, password);
        // Returns right after the click, and callers wait for the outcome themselves.
        start.findViewById(R.id.login_login).performClick();
        return start;
    }

    @Test
    public void registeredUserLogsInAndReachesTheLauncher() throws Exception {
        registerOnScreen("pilot1", "secret123", "Pilot One");
        // The screen registration stored the new login name in preferences.
        assertEquals("pilot1", pref("pref_mfloginname"));

        MFStart start = loginOnStart("pilot1", "secret123");
        // peek leaves the intent queued so the next line can take it with getNextStartedActivity.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MFLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(MFCommon.get_Preference("pref_mflogin", app));
        // Checks that the login saved the server's user id, with the expected range given by the
        // test.
        assertTrue(Integer.parseInt(pref("pref_userid")) > 1000);
    }

    @Test
    public void aNewerBuildOnTheServerShowsTheVersionWarning() throws Exception {
        registerOnScreen("pilot3", "secret123", "Pilot Three");
        // Set before MFStart is built so the login compares the server's build against this value.
        // The finally clause clears it, so later tests in the same JVM do not see it.
        System.setProperty("mfportable.appbuild", "99999");
        try {
            MFStart start = loginOnStart("pilot3", "secret123");
            // Waits for the details view as well as a dialog, since the latest dialog alone could
            // be some other alert.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_details) != null);
            String details = ((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_details)).getText().toString();
            assertTrue(details, details.startsWith("Build 99999"));
            // With the warning shown, the launcher was not started.
            assertEquals(null, shadowOf(start).getNextStartedActivity());
        } finally {
            System.clearProperty("mfportable.appbuild");
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        registerOnScreen("pilot2", "secret123", "Pilot Two");

        MFStart start = loginOnStart("pilot2", "secret124");
        // Compares the toast text exactly, so a change to that message also fails this test.
        waitFor(() -> "Loginname/Password invalid".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the logged-in flag false.
        assertFalse(MFCommon.get_Preference("pref_mflogin", app));
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void passwordIsRecoveredBySecretQuestion() throws Exception {
        registerOnScreen("lostie1", "secret123", "Lost One");
        MFLostPass lost = Robolectric.buildActivity(MFLostPass.class).setup().get();
        // Switches the screen to password recovery before its fields are used.
        lost.findViewById(R.id.rec_password).performClick();
        EditText name = lost.findViewById(R.id.mfregister_username);
        // Focus is set on the name, the text is typed, and focus then moves away. type alone would
        // change no focus and the question would never be asked for.
        name.requestFocus();
        name.setText("lostie1");
        lost.findViewById(R.id.mfregister_password).requestFocus();   // leaving the name asks for its question
        // Position 1 is the question registerOnScreen chose by default, so reaching it shows the
        // server answered with this account's question.
        waitFor(() -> ((android.widget.Spinner) lost.findViewById(R.id.mfregister_secretq)).getSelectedItemPosition() == 1);
        type(lost, R.id.mfregister_password, "newpass12");
        type(lost, R.id.mfregister_password2, "newpass12");
        type(lost, R.id.mfregister_secreta, "Atlas");
        // The screen finishes only when the server took the new password.
        lost.findViewById(R.id.mfregister_submit).performClick();
        waitFor(lost::isFinishing);

        // The new password now logs in and reaches the launcher.
        MFStart start = loginOnStart("lostie1", "newpass12");
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(MFLauncher.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountWithNoQuestionIsNotRecoveredWithAnEmptyAnswer() throws Exception {
        // Registers with question position 0 and an empty answer, the case this test checks.
        registerOnScreen("lostie2", "secret123", "Lost Two", 0, "");
        MFLostPass lost = Robolectric.buildActivity(MFLostPass.class).setup().get();
        lost.findViewById(R.id.rec_password).performClick();
        type(lost, R.id.mfregister_username, "lostie2");
        type(lost, R.id.mfregister_password, "newpass12");
        type(lost, R.id.mfregister_password2, "newpass12");
        // Submits without ever asking for the question and with no answer typed.
        lost.findViewById(R.id.mfregister_submit).performClick();
        // The error marker beside the user name turning visible is the sign of refusal.
        waitFor(() -> lost.findViewById(R.id.mfregister_username_x).getVisibility() == android.view.View.VISIBLE);
        assertFalse(lost.isFinishing());
        // The stored password is still the one registered, so the refusal changed nothing locally.
        assertEquals("secret123", pref("pref_mfpassword"));
    }

    @Test
    public void deactivatedProfileCannotLogIn() throws Exception {
        // Made through the direct post, since the register screen is covered by its own tests.
        register("profil1", "secret123", "Profile One");
        setLogin("profil1", "secret123");
        MFProfile profile = Robolectric.buildActivity(MFProfile.class).setup().get();
        // The real name appearing shows the profile has loaded from the server before the menu is
        // used.
        waitFor(() -> ((EditText) profile.findViewById(R.id.mfprofile_realname)).getText().toString().equals("Profile One Real"));
        shadowOf(profile).clickMenuItem(R.id.action_eraseprofile);
        // The erase menu item asks for confirmation, and its positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(profile::isFinishing);

        MFStart start = loginOnStart("profil1", "secret123");
        // After deactivation the login fails with the same toast as a wrong password.
        waitFor(() -> "Loginname/Password invalid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileEditIsStoredOnTheServer() throws Exception {
        register("profil2", "secret123", "Profile Two");
        setLogin("profil2", "secret123");
        MFProfile profile = Robolectric.buildActivity(MFProfile.class).setup().get();
        // Edits wait until the server's values are shown, or they would be overwritten by the
        // load.
        waitFor(() -> ((EditText) profile.findViewById(R.id.mfprofile_realname)).getText().toString().equals("Profile Two Real"));
        type(profile, R.id.mfprofile_realname, "Renamed Pilot");
        // the privacy acceptance given at registration stands: saving asks for it no more
        assertTrue(((CheckBox) profile.findViewById(R.id.mfprofile_acceptgdpr)).isChecked());
        // gallery picture 5 (second row, third column) keeps its number once the server sent it; a missing one is tagged 0
        waitFor(() -> profile.mfprofile_avatarpictures.getChildCount() > 1);
        android.widget.ImageView five = profile.mfprofile_avatarpictures.getChildAt(1).findViewById(R.id.avataricon_3);
        // The loop ends once the placeholder image has been replaced, or at once if the tag is not
        // 5, in which case the next assertion fails without the full wait.
        waitFor(() -> shadowOf(five.getDrawable()).getCreatedFromResId() != android.R.drawable.ic_menu_slideshow
                || !Integer.valueOf(5).equals(five.getTag()));
        assertEquals(5, five.getTag());
        // Tapping the picture picks it as the avatar before the form is saved.
        five.performClick();
        profile.findViewById(R.id.mfprofile_submit).performClick();
        waitFor(profile::isFinishing);

        // A second screen reloads from the server, so what it shows comes from the stored profile
        // and not from the first screen.
        MFProfile again = Robolectric.buildActivity(MFProfile.class).setup().get();
        waitFor(() -> ((EditText) again.findViewById(R.id.mfprofile_realname)).getText().toString().equals("Renamed Pilot"));
        // The avatar number saved is the tag of the tapped picture.
        assertEquals(5, again.mfprofile_avatar);
    }

    @Test
    public void newsOpenOnTheNewestPageToTheOlderAndTakeAComment() throws Exception {
        register("reader1", "secret123", "Reader One");
        setLogin("reader1", "secret123");
        MFLauncher launcher = Robolectric.buildActivity(MFLauncher.class).setup().get();
        // The launcher's News button only starts an activity, whose intent is taken next.
        RunApp.withText(launcher.getWindow().getDecorView(), "News").performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Built with the launcher's own intent, so the news screen gets whatever extras the
        // launcher put in it.
        MFNewsView news = Robolectric.buildActivity(MFNewsView.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        android.webkit.WebView page = news.findViewById(R.id.commontextdialogtext);
        // the server's own news items, newest first
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Planet details"));
        // The next button moves to an older page, after which the previous button appears.
        news.findViewById(R.id.news_next).performClick();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Unit descriptions"));
        assertEquals(android.view.View.VISIBLE, news.findViewById(R.id.news_prev).getVisibility());

        android.widget.LinearLayout comments = news.findViewById(R.id.mfcomments);
        waitFor(() -> comments.getChildCount() > 0);
        ((EditText) comments.getChildAt(comments.getChildCount() - 2)).setText("Good to know");
        comments.getChildAt(comments.getChildCount() - 1).performClick();
        // The posted comment must come back as the first child, above the field and button, which
        // is why more than two children are expected.
        waitFor(() -> comments.getChildCount() > 2 && ((android.widget.TextView) comments.getChildAt(0)).getText().toString().contains("Good to know"));
    }

    @Test
    public void forumOpensWithTheUserLoggedIn() throws Exception {
        register("poster1", "secret123", "Poster One");
        setLogin("poster1", "secret123");
        MFForum forum = Robolectric.buildActivity(MFForum.class).setup().get();
        // The web view's shadow only records the URL, so the test fetches the page itself to read
        // what the server rendered.
        String url = shadowOf((android.webkit.WebView) forum.findViewById(R.id.forum)).getLastLoadedUrl();
        String html = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // The page shows the display name, which proves the session carried the stored login.
        assertTrue(html, html.contains("Logged in as Poster One"));
    }

    @Test
    public void geolocatorMessageLinkOpensTheComposeFormForThatUser() throws Exception {
        register("seeker1", "secret123", "Seeker One");
        register("found1", "secret123", "Found One");
        setLogin("seeker1", "secret123");
        MFGeolocator geo = Robolectric.buildActivity(MFGeolocator.class).setup().get();
        android.webkit.WebView web = geo.findViewById(R.id.geolocator);
        String url = shadowOf(web).getLastLoadedUrl();
        String html = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Captures the relative compose link whose query ends in the second user's login name.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(mf_u2u\\.php\\?to=[^\"]*found1)\"").matcher(html);
        assertTrue(html, link.find());

        // the page's link tapped: the web view hands it to the app
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.substring(0, url.lastIndexOf('/') + 1) + link.group(1));
        // The web view client started MFu2u, and that intent is taken here and built.
        MFu2u u2u = Robolectric.buildActivity(MFu2u.class, shadowOf(geo).getNextStartedActivity()).setup().get();
        int found = Integer.parseInt(userId("found1"));
        // The compose form selects the linked user by the id the server gave it.
        waitFor(() -> u2u.selecteduserid == found);
        assertEquals(3, u2u.formmode);
        assertEquals("Found One (found1)", text(u2u, R.id.write_recipient));
    }

    /** The other user's inbox as MFu2u loads it. */
    MFu2u openMessages(String user, String password) throws Exception {
        setLogin(user, password);
        MFu2u u2u = Robolectric.buildActivity(MFu2u.class, new Intent(app, MFu2u.class)).setup().get();
        // The progress bar going to GONE marks that the message list has loaded.
        waitFor(() -> u2u.findViewById(R.id.loadingprogressbar).getVisibility() == android.view.View.GONE);
        return u2u;
    }

    @Test
    public void messageIsSentAndReadByTheOtherUser() throws Exception {
        register("sender1", "secret123", "Sender One");
        register("reader1", "secret456", "Reader One");

        MFu2u u2u = openMessages("sender1", "secret123");
        // Opens the compose form before its fields are filled.
        shadowOf(u2u).clickMenuItem(R.id.action_new);
        // A short prefix makes the screen fetch matching users, and the full entry is typed once
        // it is in the list.
        type(u2u, R.id.write_recipient, "re");
        waitFor(() -> u2u.users.contains("Reader One (reader1)"));
        type(u2u, R.id.write_recipient, "Reader One (reader1)");
        // Called directly with the field so the full name is checked against the fetched list
        // before sending.
        u2u.CheckRecipient(u2u.findViewById(R.id.write_recipient));
        type(u2u, R.id.write_subject, "Contact");
        type(u2u, R.id.write_message, "Enemy lance sighted");
        shadowOf(u2u).clickMenuItem(R.id.action_send);
        // After sending, the form returns to mode 0 and this user's list holds one message.
        waitFor(() -> u2u.formmode == 0 && u2u.u2u_messages.size() == 1);

        MFu2u other = openMessages("reader1", "secret456");
        // The second user's inbox holds exactly the message just sent.
        waitFor(() -> other.sa2.getCount() == 1);
        U2U msg = other.sa2.getItem(0);
        assertEquals("Contact", msg.get_subject());
        assertEquals("Enemy lance sighted", msg.get_message());
        // It arrives unread, and opening it in the list marks it read.
        assertEquals(0, msg.get_readit());
        ListView list = other.findViewById(R.id.u2ulist);
        // Clicking row 0 opens the message the same way a tap would.
        list.performItemClick(null, 0, 0);
        waitFor(() -> other.sa2.getItem(0).get_readit() == 1);

        // read on the server too: a fresh load shows it read
        MFu2u again = openMessages("reader1", "secret456");
        waitFor(() -> again.sa2.getCount() == 1);
        assertEquals(1, again.sa2.getItem(0).get_readit());
    }

    /** A message posted to the server as MFu2u's send posts it (the compose form has its own test). */
    static void send(String from, String to, String subject, String msg) throws Exception {
        // The login token is "MFU2U_,_", the user and the MD5 of "secret123", encrypted and then
        // hex-encoded. It only works for accounts registered with that password.
        MCrypt m = new MCrypt();
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("mylogin", MCrypt.bytesToHex(m.encrypt("MFU2U_,_" + from + "_,_" + m.md5("secret123")))));
        pairs.add(new BasicNameValuePair("mode", "S"));
        // The recipient is given by server id, looked up with userId.
        pairs.add(new BasicNameValuePair("recid", userId(to)));
        pairs.add(new BasicNameValuePair("subject", subject));
        pairs.add(new BasicNameValuePair("msg", msg));
        // The server answers with text beginning "OK" when it stores the message.
        assertTrue(MFCommon.postData(MFCommon.U2UACTION_WS_PATH, pairs).startsWith("OK"));
    }

    /** The user's only received message, tapped in the list (shown and marked read). */
    MFu2u readTheMessage(String user) throws Exception {
        // Uses the fixed password "secret123", as every test calling this registers with it.
        MFu2u u2u = openMessages(user, "secret123");
        // Waits for exactly one message, since the helper opens row 0 as the only one.
        waitFor(() -> u2u.sa2.getCount() == 1);
        ((ListView) u2u.findViewById(R.id.u2ulist)).performItemClick(null, 0, 0);
        waitFor(() -> u2u.sa2.getItem(0).get_readit() == 1);
        return u2u;
    }

    /**
     * Reads an EditText's current text, used to check the compose form's prefilled fields.
     */
    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void replyReachesTheSenderAndStandsInTheSentBox() throws Exception {
        register("sender2", "secret123", "Sender Two");
        register("reader2", "secret123", "Reader Two");
        // Posted straight to the server so only the receiving side goes through the screen.
        send("sender2", "reader2", "Contact", "Enemy lance sighted");

        MFu2u u2u = readTheMessage("reader2");
        shadowOf(u2u).clickMenuItem(R.id.action_reply);
        // Reply prefills the subject with "Re:" before the original one.
        assertEquals("Re:Contact", text(u2u, R.id.write_subject));
        shadowOf(u2u).clickMenuItem(R.id.action_send);
        // With the reply sent, this user's list counts two messages.
        waitFor(() -> u2u.formmode == 0 && u2u.u2u_messages.size() == 2);
        ((android.widget.Spinner) u2u.findViewById(R.id.u2u_box)).setSelection(1);   // the Sent box
        // Once the Sent box is selected the list reloads to the reply only.
        waitFor(() -> u2u.sa2.getCount() == 1 && u2u.sa2.getItem(0).get_subject().equals("Re:Contact"));

        MFu2u sender = openMessages("sender2", "secret123");
        waitFor(() -> sender.sa2.getCount() == 1);
        assertEquals("Re:Contact", sender.sa2.getItem(0).get_subject());
        // The reply's body carries the original text wrapped in quote tags.
        assertTrue(sender.sa2.getItem(0).get_message().contains("[quote]Enemy lance sighted[/quote]"));
    }

    @Test
    public void forwardReachesAThirdUser() throws Exception {
        register("sender3", "secret123", "Sender Three");
        register("reader3", "secret123", "Reader Three");
        register("third3", "secret123", "Third Three");
        send("sender3", "reader3", "Contact", "Enemy lance sighted");

        MFu2u u2u = readTheMessage("reader3");
        shadowOf(u2u).clickMenuItem(R.id.action_forward);
        // Forward prefills "Fwd:" before the original subject and leaves the recipient to be
        // chosen.
        assertEquals("Fwd:Contact", text(u2u, R.id.write_subject));
        type(u2u, R.id.write_recipient, "th");
        waitFor(() -> u2u.users.contains("Third Three (third3)"));
        // The full entry is typed only after the prefix lookup has listed the third user.
        type(u2u, R.id.write_recipient, "Third Three (third3)");
        u2u.CheckRecipient(u2u.findViewById(R.id.write_recipient));
        shadowOf(u2u).clickMenuItem(R.id.action_send);
        waitFor(() -> u2u.formmode == 0 && u2u.u2u_messages.size() == 2);

        MFu2u third = openMessages("third3", "secret123");
        waitFor(() -> third.sa2.getCount() == 1);
        assertEquals("Fwd:Contact", third.sa2.getItem(0).get_subject());
        // The forwarded body keeps the original text.
        assertTrue(third.sa2.getItem(0).get_message().contains("Enemy lance sighted"));
    }

    @Test
    public void readMessageIsDeleted() throws Exception {
        register("sender4", "secret123", "Sender Four");
        register("reader4", "secret123", "Reader Four");
        send("sender4", "reader4", "Contact", "Enemy lance sighted");

        MFu2u u2u = readTheMessage("reader4");
        shadowOf(u2u).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation, and the positive button deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> u2u.formmode == 0 && u2u.u2u_messages.isEmpty());
        // The list's adapter empties after the message list itself does.
        waitFor(() -> u2u.sa2.getCount() == 0);

        MFu2u again = openMessages("reader4", "secret123");
        // openMessages has already waited for the load, so an empty list here means the server
        // deleted it too.
        assertEquals(0, again.u2u_messages.size());
    }

    @Test
    public void customUnitIsUploadedAndFetchedBack() throws Exception {
        register("builder1", "secret123", "Builder One");
        setLogin("builder1", "secret123");
        // Looked up from the server so the local row's owner matches the account.
        String owner = userId("builder1");
        // Stored so the local owner id equals the server's id for this user.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_userid", owner).commit();

        MFAdmin admin = Robolectric.buildActivity(MFAdmin.class).setup().get();
        // Inserted with active 3, the state the "Sync Ready" button gives a unit (see the next
        // test).
        DatabaseHandler.ExecuteSQL("INSERT INTO mechs_custom (id, owner_id, active, utype, name, varnt, mass) VALUES (700001, "
                + owner + ", 3, 0, 'Hunchback', 'HBK-X', 50);");
        List<Integer> codes = new ArrayList<>();
        // The callback only records the answer codes; the test waits until one arrives.
        admin.sync.RefreshCustomMechs(false, (code, result) -> codes.add(code));
        waitFor(() -> !codes.isEmpty());
        // With a local unit to send, the first answer code is 2.
        assertEquals(2, (int) codes.get(0));

        // another phone: no custom units, so the sync asks the server for them
        DatabaseHandler.ExecuteSQL("DELETE FROM mechs_custom;");
        codes.clear();
        admin.sync.RefreshCustomMechs(false, (code, result) -> codes.add(code));
        waitFor(() -> !codes.isEmpty());
        // Now the answer code is 1, and the unit is back in the local table.
        assertEquals(1, (int) codes.get(0));
        assertEquals("Hunchback", DatabaseHandler.ExecuteSQLforResult("select name from mechs_custom where varnt='HBK-X';").get(0));
    }

    @Test
    public void adminMechButtonsCheckAndMakeSyncReadyAsLabelled() throws Exception {
        // No account is made here, since the test checks only the local rows the buttons touch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_userid", "12").commit();
        MFAdmin admin = Robolectric.buildActivity(MFAdmin.class).setup().get();
        DatabaseHandler.ExecuteSQL("INSERT INTO mechs_custom (id, owner_id, active, utype, name, varnt, mass) VALUES (700002, 12, 1, 0, 'Hunchback', 'HBK-Y', 50);");
        // the BV2 check only reads: the user's custom mechs keep their state
        RunApp.withText(admin.getWindow().getDecorView(), "Mech BV2 Check").performClick();
        // Checked right after the click, while the check may still run, to show it has not changed
        // the row.
        assertEquals("1", DatabaseHandler.ExecuteSQLforResult("select active from mechs_custom where id=700002;").get(0));
        waitFor(() -> admin.findViewById(R.id.progresspanel).getVisibility() == android.view.View.GONE);
        RunApp.withText(admin.getWindow().getDecorView(), "Make Custom Mechs and BA Sync Ready").performClick();
        // The row's active value went from 1 to 3.
        assertEquals("3", DatabaseHandler.ExecuteSQLforResult("select active from mechs_custom where id=700002;").get(0));
    }

    /** A registered user logged in on MFAdmin, whose sync (MFSync) the tests below drive. */
    MFAdmin syncingUser(String user) throws Exception {
        // The display name is the user name, so the real name is that plus " Real".
        register(user, "secret123", user);
        setLogin(user, "secret123");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_userid", userId(user)).commit();
        return Robolectric.buildActivity(MFAdmin.class).setup().get();
    }

    /** The answers (code, result) of one sync run. */
    static List<Object[]> sync(java.util.function.Consumer<MFSync.AsyncResponse> run) throws Exception {
        List<Object[]> answers = new ArrayList<>();
        run.accept((code, result) -> answers.add(new Object[]{code, result}));
        waitFor(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void rosterIsUploadedAndFetchedBack() throws Exception {
        MFAdmin admin = syncingUser("rosterer1");
        Roster roster = new Roster(Integer.parseInt(pref("pref_userid")));
        roster._rostername = "Sync Lance";
        roster.roster_units = new ArrayList<>();
        // The unit refers to the first active mech in the local database, and its -1 ids are those
        // of a unit not yet saved.
        roster.roster_units.add(new Roster_Unit(-1, -1, "M", Integer.parseInt(DatabaseHandler.ExecuteSQLforResult("select id from mechs where active=1 limit 1;").get(0)), 4, 5, "Pilot"));
        assertTrue(admin.db.SaveRoster(roster) > 0);   // as the roster editor saves it
        // Uploading the local roster answers with code 2.
        assertEquals(2, sync(cb -> admin.sync.RefreshRosters(false, cb)).get(0)[0]);

        // another phone: no rosters, so the sync asks the server for them
        DatabaseHandler.ExecuteSQL("DELETE FROM rosters_units;");
        DatabaseHandler.ExecuteSQL("DELETE FROM rosters;");
        Object[] answer = sync(cb -> admin.sync.RefreshRosters(false, cb)).get(0);
        // Fetching from the server answers code 1 with "OK" and restores both the roster and its
        // one unit.
        assertEquals(1, answer[0]);
        assertEquals("OK", answer[1]);
        assertEquals("Sync Lance", DatabaseHandler.ExecuteSQLforResult("select rostername from rosters;").get(0));
        assertEquals(1, DatabaseHandler.ExecuteSQLforResult("select id from rosters_units;").size());
    }

    @Test
    public void vrsBattleIsUploadedAndFetchedBack() throws Exception {
        MFAdmin admin = syncingUser("vrsuser1");
        long now = System.currentTimeMillis();
        // The battle is named "Sync Battle" and owned by the server's id for this user.
        VRS_Battle battle = new VRS_Battle(0, now, now, 0, "", "", new ArrayList<>(), "", 0, "Sync Battle", 1, now, "",
                Integer.parseInt(pref("pref_userid")), "", "");
        // The returned local id is what deletes it later.
        int id = admin.db.SaveVRS_Battle(battle, true);
        Object[] answer = sync(cb -> admin.sync.RefreshVRS(false, cb, "L")).get(0);
        assertEquals("XNXOK", answer[1]);   // the server asked for the battle and took it

        // another phone without the battle
        DatabaseHandler.Delete_VRS_Battle(id);
        // A different mode string is passed on this run, and the answer now names the battle's
        // unique id before the trailing text.
        answer = sync(cb -> admin.sync.RefreshVRS(false, cb, "FL")).get(0);
        assertEquals("OK:" + battle.getUniqueid() + "XNXOK", answer[1]);
        // The battle is found again by its unique id, which survived the round trip.
        assertEquals("Sync Battle", DatabaseHandler.ExecuteSQLforResult("select battle_name from vrs_battles where uniqueid='" + battle.getUniqueid() + "';").get(0));
    }

    @Test
    public void alphaStrikeCardIsPostedAndReachesAnotherPhone() throws Exception {
        MFAdmin admin = syncingUser("carder1");
        // synced 0 marks the card as pending, which the post button sends.
        DatabaseHandler.ExecuteSQL("INSERT INTO ascards (id, name, varnt, pv, synced) VALUES ('M900001', 'Atlas', 'AS7-D', '52', 0);");
        android.view.View post = RunApp.withText(admin.getWindow().getDecorView(), "Post Pending Alpha Strike Records to Server");
        post.performClick();
        // Posting is done once no unsynced card remains.
        waitFor(() -> DatabaseHandler.ExecuteSQLforResult("select id from ascards where synced=0;").isEmpty());

        // another phone, with a card of its own to post: the answer brings the first phone's card
        DatabaseHandler.ExecuteSQL("DELETE FROM ascards;");
        // A new pending card is needed so the button has something to post, and the server's
        // answer carries the first card back.
        DatabaseHandler.ExecuteSQL("INSERT INTO ascards (id, name, varnt, pv, synced) VALUES ('M900002', 'Locust', 'LCT-1V', '18', 0);");
        post.performClick();
        // The first phone's card returns under its original id.
        waitFor(() -> !DatabaseHandler.ExecuteSQLforResult("select name from ascards where id='M900001';").isEmpty());
        assertEquals("Atlas", DatabaseHandler.ExecuteSQLforResult("select name from ascards where id='M900001';").get(0));
    }

    /** An account made on the server as MFRegister makes it (the register screen has its own test). */
    static void register(String user, String password, String name) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        // Fields are joined with "_,_" in the order the register screen fills them: user,
        // password, real name, display name, location, question, answer and email.
        pairs.add(new BasicNameValuePair("myreg", MCrypt.bytesToHex(new MCrypt().encrypt("MFDroid_,_" + user + "_,_" + password
                + "_,_" + name + " Real_,_" + name + "_,_Budapest_,_Q_,_A_,_" + user + "@example.org"))));
        // Registration succeeded when the answer begins with "OK".
        assertTrue(MFCommon.postData(MFCommon.REGISTER_WS, pairs).startsWith("OK"));
    }

    /** The id the server gave the user, as MFu2u's user list shows it. */
    static String userId(String user) throws Exception {
        MCrypt m = new MCrypt();
        List<NameValuePair> pairs = new ArrayList<>();
        // Logs in with "secret123", so only accounts made with that password can be looked up.
        pairs.add(new BasicNameValuePair("mylogin", MCrypt.bytesToHex(m.encrypt("MFU2U_,_" + user + "_,_" + m.md5("secret123")))));
        pairs.add(new BasicNameValuePair("qry", user));
        // Drops the first three characters of the answer and keeps the part before the first "XBX"
        // as the user's id.
        return MFCommon.postData(MFCommon.U2UUSERLIST_WS_PATH, pairs).substring(3).split("XBX")[0];
    }
}
