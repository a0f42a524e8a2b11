/*
 * Runs each account and sync request against a local MFServer, started fresh for every test in its
 * own temporary folder, so no user or stored unit carries over between tests. Requests go through
 * MFCommon.postData with form pairs built by post. Payloads the server decrypts are encrypted and
 * hex-encoded by enc, and login builds the credential the same way. Each test registers its users
 * first, because every later call needs the account to exist. It then checks the raw answer
 * strings, which separate their parts with XRX, XNX, XBX and XMCMX.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mfserver.MFServer;

/**
 * The account and sync jobs against the server stand-in on a free loopback port, through the app's
 * own endpoint setting, postData and MCrypt, with the requests built and the answers read as the app's callers do.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * A new folder for each test holds the server's data, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MFServer server;

    @Before
    public void startServer() throws Exception {
        // The endpoint is read from the started server, so SetServerURL has to come after start;
        // passing port 0 leaves the choice of port to start.
        server = MFServer.start(0, tmp.newFolder("server"));
        MFCommon.SetServerURL(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that no later code reaches the stopped server through a leftover URL.
        MFCommon.SetServerURL(null);
    }

    static String post(String url, String... kv) {
        List<NameValuePair> pairs = new ArrayList<>();
        // kv alternates names and values, so post(url, "mode", "R") sends the single pair mode=R;
        // an odd count makes kv[i + 1] run past the array and throw.
        for (int i = 0; i < kv.length; i += 2) pairs.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return MFCommon.postData(url, pairs);
    }

    static String enc(String s) throws Exception {
        // Encrypts with a new MCrypt and turns the bytes into hex text, so the result can travel
        // as a form value.
        return MCrypt.bytesToHex(new MCrypt().encrypt(s));
    }

    static String login(String client, String user, String password) throws Exception {
        MCrypt mcrypt = new MCrypt();
        // The credential joins client, user name and the MD5 of the password with "_,_", so at
        // login the password travels only as its MD5; the client name differs per module (MFDroid,
        // MFU2U, MFMCU).
        return enc(client + "_,_" + user + "_,_" + mcrypt.md5(password));
    }

    /** MFRegister's request. */
    String register(String user, String password, String name) throws Exception {
        // Nine "_,_"-separated fields with the password as given; the real name and the shown name
        // are both derived from name, and the shown name is what the user list later displays as
        // "<name> Shown (<user>)".
        return post(MFCommon.REGISTER_WS, "myreg", enc("MFDroid_,_" + user + "_,_" + password + "_,_" + name
                + " Real_,_" + name + " Shown_,_Budapest_,_Favourite mech?_,_Atlas_,_" + user + "@example.org"));
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        assertTrue(register("pilot1", "secret123", "Pilot One").contains("OK"));
        String outcome = post(MFCommon.LOGIN_WS, "mylogin", login("MFDroid", "pilot1", "secret123"));
        assertTrue(outcome.contains("OK"));
        // read as MFStart's CheckMFLogin does
        String[] params = outcome.split("XRX");
        // The first field opens with a three-character status prefix, which substring(3) drops
        // before the number is parsed; for example "OK:60" gives 60, and the test only accepts 1
        // to 179.
        int ttl = Integer.parseInt(params[0].substring(3).trim());
        assertTrue(ttl > 0 && ttl < 180);
        assertTrue(Integer.parseInt(params[1].trim()) > 0);
        // Field 6 carries the login name back.
        assertEquals("pilot1", params[6].trim());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("pilot2", "secret123", "Pilot Two");
        // Registering the same name a second time is refused, even with another password and
        // another name.
        assertTrue(register("pilot2", "other456", "Pilot Again").contains("err:alreadyexists"));
        // The password differs from the registered one only in its last character, so its MD5 does
        // not match.
        String outcome = post(MFCommon.LOGIN_WS, "mylogin", login("MFDroid", "pilot2", "secret124"));
        assertTrue(outcome.contains("err:invaliduser"));
        assertTrue(!outcome.contains("OK"));
    }

    @Test
    public void messageIsReadByTheOtherUser() throws Exception {
        register("sender1", "secret123", "Sender One");
        register("reader1", "secret456", "Reader One");
        String me = login("MFU2U", "sender1", "secret123");
        // MFu2u: the recipient is picked from the user list
        String users = post(MFCommon.U2UUSERLIST_WS_PATH, "mylogin", me, "qry", "read");
        // Records are split on XNX and their fields on XBX; only the first record is read, and the
        // assertion below requires it to be the reader, with its id in field 0 and its label in
        // field 1.
        String[] user = users.substring(3).split("XNX")[0].split("XBX");
        assertEquals("Reader One Shown (reader1)", user[1]);
        // Mode S sends a message to the id taken from field 0 of that user record.
        assertTrue(post(MFCommon.U2UACTION_WS_PATH, "mylogin", me, "mode", "S", "recid", user[0],
                "subject", "Contact", "msg", "Enemy lance sighted").contains("OK"));

        String other = login("MFU2U", "reader1", "secret456");
        String[] msg = post(MFCommon.U2ULIST_WS_PATH, "mylogin", other).substring(3).split("XNX")[0].split("XBX");
        assertEquals("Contact", msg[5]);
        assertEquals("Enemy lance sighted", msg[6]);
        // Field 7 is the read mark: 0 here, and 1 after the mode R call below marks message msg[0]
        // as read.
        assertEquals("0", msg[7]);
        assertEquals("0", msg[8]);
        assertEquals("sender1", msg[9]);
        assertTrue(post(MFCommon.U2UACTION_WS_PATH, "mylogin", other, "mode", "R", "id", msg[0]).contains("OK"));
        msg = post(MFCommon.U2ULIST_WS_PATH, "mylogin", other).substring(3).split("XNX")[0].split("XBX");
        assertEquals("1", msg[7]);
    }

    @Test
    public void customUnitIsFetchedBack() throws Exception {
        register("builder1", "secret123", "Builder One");
        String me = login("MFMCU", "builder1", "secret123");
        // Payload rows are an id followed by fields, joined by XRX; 700001 lies below the phone
        // range that starts at 10000000, so the server keeps it, as the echo below shows.
        String unit = "700001XRXHunchback HBK-XRXXRX50";
        String weapons = "700001XRXAC/20XRXRT";
        assertTrue(post(MFCommon.CUSTOM_MECH_WS, "mylogin", me, "mode", "S",
                "mechs_payload", unit, "mechs_weapons_payload", weapons).contains("OK"));
        // MFSync's R mode on another phone: an empty local store asks for everything
        String result = post(MFCommon.CUSTOM_MECH_WS, "mylogin", me, "mode", "R");
        // Mode R answers with the unit rows, then XMCMX, then the weapon rows, exactly as they
        // were stored.
        assertEquals("OK:" + unit + "XMCMX" + weapons, result);
        // A wrong password fails the mode R read in the same way as it fails a login.
        assertTrue(post(MFCommon.CUSTOM_MECH_WS, "mylogin", login("MFMCU", "builder1", "wrong"), "mode", "R")
                .contains("err:invaliduser"));
    }

    /** mode S: a design made on the phone (id from 10000000) gets the next server id, its child rows with it;
     *  a design sent again has its child rows replaced. */
    @Test
    public void newCustomUnitGetsAServerId() throws Exception {
        register("builder2", "secret123", "Builder Two");
        String me = login("MFMCU", "builder2", "secret123");
        // Sent under the phone id 10000000, the unit comes back as 100000, and its weapon row 7
        // has vehicles_id rewritten from 10000000 to 100000; unit holds the row text that follows
        // the id.
        String unit = "XRX{\"id\":100000,\"name\":\"Striker\"}";
        assertEquals("OK:100000" + unit + "XMCMX7XRX{\"id\":7,\"vehicles_id\":100000}",
                post(MFCommon.CUSTOM_VEHICLE_WS, "mylogin", me, "mode", "S",
                        "vehicles_payload", "10000000XRX{\"id\":10000000,\"name\":\"Striker\"}",
                        "vehicles_weapons_payload", "7XRX{\"id\":7,\"vehicles_id\":10000000}"));
        // Sent again under 100000 with weapon row 8: the id stays the same, and row 8 replaces row
        // 7 in the answer.
        assertEquals("OK:100000" + unit + "XMCMX8XRX{\"id\":8,\"vehicles_id\":100000}",
                post(MFCommon.CUSTOM_VEHICLE_WS, "mylogin", me, "mode", "S", "vehicles_payload", "100000" + unit,
                        "vehicles_weapons_payload", "8XRX{\"id\":8,\"vehicles_id\":100000}"));
    }

    /** Favourites removed and the app closed before another save: the next start's sync keeps them removed on the server. */
    @Test
    public void removedFavouritesStayRemovedAfterARestart() throws Exception {
        register("starrer1", "secret123", "Starrer One");
        // The credentials are put into the application's preferences before the first MFFavourites
        // is built.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        MFCommon.set_PreferenceString("pref_mfloginname", "starrer1", app);
        MFCommon.set_PreferenceString("pref_mfpassword", "secret123", app);
        MFFavourites mff = new MFFavourites(app);
        // One favourite of each of the five kinds, synced once so that the server holds all five.
        mff.AddFav(1); mff.AddVFav(1); mff.AddAFav(1); mff.AddSFav(1); mff.AddIFav(1);
        assertEquals("OK", mff.SyncFavsToMF(""));
        List<String> restored = new ArrayList<>();
        // Each pass removes one kind, rebuilds MFFavourites from the saved preferences and syncs
        // again; a kind whose list is not empty afterwards came back from the server and is
        // recorded.
        for (String type : new String[] {"M", "V", "A", "S", "I"}) {
            switch (type) {
                case "M": mff.RemoveFav(1); break;
                case "V": mff.RemoveVFav(1); break;
                case "A": mff.RemoveAFav(1); break;
                case "S": mff.RemoveSFav(1); break;
                default: mff.RemoveIFav(1);
            }
            mff = new MFFavourites(app);   // the app closed and started anew from its saved preferences
            assertEquals("OK", mff.SyncFavsToMF(""));
            if (!mff.getFavourites_to_Unitcode(type).isEmpty()) restored.add(type);
        }
        // An empty list means that no removed kind came back.
        assertEquals(List.of(), restored);
    }
}
