package mfserver;

import java.io.File;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * Server stand-in (not the real community server): accounts. A plain sign-in stand-in that
 * accepts the accounts registered on it and answers as an unpaid user (rank value TTL below).
 * Accounts are users/NAME.properties; a password is kept as its md5, as the app sends it.
 */
class Accounts {

    /** The rank value sent to a logged-in user: a registered user with no paid rank. */
    static final String TTL = "100";

    final Data data;
    private final SecureRandom random = new SecureRandom();

    Accounts(Data data) {
        this.data = data;
    }

    void register(MFServer s) {
        s.route("ws/login", this::login);
        s.route("ws/usercheck", this::userCheck);
        s.route("ws/register", this::registerUser);
        s.route("ws/secquestion", this::secQuestion);
        s.route("ws/passwordrecovery", this::passRecovery);
        s.route("ws/usernamerecovery", this::userRecovery);
        s.route("ws/profileprovider", this::profileProvider);
        s.route("ws/profile", this::profile);
        s.route("privacy.html", r -> MFServer.Reply.html(PRIVACY));
    }

    /** The privacy policy page MFRegister opens: what this stand-in keeps of a user. */
    static final String PRIVACY = "<html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
            + "<h2>Privacy policy</h2><p>This server stand-in keeps what the app posts to it (account details, password md5,"
            + " messages, forum posts, synced designs, rosters and battles) as files in its data folder on this machine."
            + " Nothing is sent anywhere else. Erasing the profile deactivates the account.</p></body></html>";

    // ---- users ----

    File userFile(String username) {
        return data.file("users", username.toLowerCase().replaceAll("[^a-z0-9]", "_") + ".properties");
    }

    Properties byName(String username) {
        if (username == null || username.isEmpty()) return null;
        File f = userFile(username);
        return f.exists() ? data.load(f) : null;
    }

    Properties byId(String id) {
        for (Properties p : data.loadAll("users")) {
            if (p.getProperty("id").equals(id)) return p;
        }
        return null;
    }

    Properties byEmail(String email) {
        for (Properties p : data.loadAll("users")) {
            if (p.getProperty("email", "").equalsIgnoreCase(email)) return p;
        }
        return null;
    }

    void save(Properties u) {
        data.save(userFile(u.getProperty("username")), u);
    }

    boolean active(Properties u) {
        return u != null && "1".equals(u.getProperty("active"));
    }

    /** The user of a login token: hex of encrypt(CLIENT_,_username_,_md5(password)); null if not valid. */
    Properties auth(String token) {
        String plain = Data.decrypt(token == null ? "" : token);
        if (plain == null) return null;
        String[] f = plain.split("_,_");
        if (f.length < 3) return null;
        Properties u = byName(f[1].trim());
        if (!active(u) || !u.getProperty("md5").equalsIgnoreCase(f[2].trim())) return null;
        return u;
    }

    /** The user of the web pages' ln (user name) and pw (hex of the encrypted password) parameters. */
    Properties authWeb(String ln, String pwhex) {
        String pw = Data.decrypt(pwhex == null ? "" : pwhex);
        Properties u = byName(ln);
        if (pw == null || !active(u) || !u.getProperty("md5").equals(Data.md5(pw))) return null;
        return u;
    }

    String display(Properties u) {
        return u.getProperty("displayname", u.getProperty("username"));
    }

    // ---- services ----

    /**
     * mylogin=token, build (the app's) -> OK:ttlXRXuseridXRXgdprXRXtitleXRXemailconfXRXcreatedXRX
     * loginnameXRXappbuildXRXreleased: the newest app build and its release date (yyyy-MM-dd_HH:mm,
     * UTC) are the system properties mfportable.appbuild (default: the build the app sent, so no
     * newer build) and mfportable.appreleased (default: a day before the answer).
     */
    private MFServer.Reply login(MFServer.Req r) {
        Properties u = auth(r.get("mylogin"));
        if (u == null) return MFServer.Reply.text("err:invaliduser");
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd_HH:mm");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String released = day.format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        return MFServer.Reply.text("OK:" + TTL + "XRX" + u.getProperty("id") + "XRX" + u.getProperty("gdpr", "0")
                + "XRX" + u.getProperty("title", "User") + "XRX" + u.getProperty("emailconf", "0")
                + "XRX" + u.getProperty("created") + "XRX" + u.getProperty("username")
                + "XRX" + System.getProperty("mfportable.appbuild", r.get("build"))
                + "XRX" + System.getProperty("mfportable.appreleased", released));
    }

    /** myreg = MFDroid_,_username -> OK when the name is taken, err:notexists otherwise. */
    private MFServer.Reply userCheck(MFServer.Req r) {
        String plain = Data.decrypt(r.get("myreg"));
        String[] f = plain == null ? new String[0] : plain.split("_,_");
        return MFServer.Reply.text(f.length > 1 && byName(f[1].trim()) != null ? "OK" : "err:notexists");
    }

    /**
     * myreg = MFDroid_,_user_,_password_,_realname_,_displayname_,_location_,_question_,_answer_,_email.
     * The app sends a registration only once its privacy acceptance is ticked (MFRegister), so the
     * account keeps that acceptance (gdpr 1).
     */
    private MFServer.Reply registerUser(MFServer.Req r) {
        String plain = Data.decrypt(r.get("myreg"));
        String[] f = plain == null ? new String[0] : plain.split("_,_", -1);
        if (f.length < 9 || f[1].trim().isEmpty() || f[2].isEmpty()) return MFServer.Reply.text("err:noinsert");
        String username = f[1].trim();
        if (byName(username) != null) return MFServer.Reply.text("err:alreadyexists");
        if (!f[8].trim().isEmpty() && byEmail(f[8].trim()) != null) return MFServer.Reply.text("err:emailexists");
        Properties u = new Properties();
        u.setProperty("id", Integer.toString(data.nextId("user", 1001)));
        u.setProperty("username", username);
        u.setProperty("md5", Data.md5(f[2]));
        u.setProperty("realname", f[3]);
        u.setProperty("displayname", f[4]);
        u.setProperty("location", f[5]);
        u.setProperty("secretq", f[6]);
        u.setProperty("secreta", f[7]);
        u.setProperty("email", f[8].trim().toLowerCase());
        u.setProperty("avatar", "0");
        u.setProperty("gdpr", "1");
        u.setProperty("emailconf", "0");
        u.setProperty("title", "User");
        u.setProperty("created", Data.now("yyyy.MM.dd.HH:mm"));
        u.setProperty("active", "1");
        sendConfirmation(u);
        save(u);
        return MFServer.Reply.text("OK");
    }

    private void sendConfirmation(Properties u) {
        String code = String.format("%06d", random.nextInt(1000000));
        u.setProperty("confirmcode", code);
        data.mail(u.getProperty("email"), "Confirm your email", "Your confirmation code: " + code);
    }

    /** skey=hex(encrypt(username)) -> OK:question or err:notmatch. */
    private MFServer.Reply secQuestion(MFServer.Req r) {
        String name = Data.decrypt(r.get("skey"));
        Properties u = byName(name);
        if (!active(u)) return MFServer.Reply.text("err:notmatch");
        return MFServer.Reply.text("OK:" + u.getProperty("secretq"));
    }

    /**
     * myreg = MFDroid_,_user -> OK:question; myreg = MFDroid_,_user_,_newpassword_,_question_,_answer
     * -> OK when question and answer match (the password is changed), err:notmatch otherwise (and for an
     * account with no answer: no question to recover it by).
     */
    private MFServer.Reply passRecovery(MFServer.Req r) {
        String plain = Data.decrypt(r.get("myreg"));
        String[] f = plain == null ? new String[0] : plain.split("_,_", -1);
        if (f.length < 2) return MFServer.Reply.text("err:notmatch");
        Properties u = byName(f[1].trim());
        if (!active(u)) return MFServer.Reply.text("err:notmatch");
        if (f.length < 5) return MFServer.Reply.text("OK:" + u.getProperty("secretq"));
        if (u.getProperty("secreta").trim().isEmpty() || !u.getProperty("secretq").trim().equalsIgnoreCase(f[3].trim())
                || !u.getProperty("secreta").trim().equalsIgnoreCase(f[4].trim())) return MFServer.Reply.text("err:notmatch");
        if (f[2].isEmpty()) return MFServer.Reply.text("err:noupdate");
        u.setProperty("md5", Data.md5(f[2]));
        save(u);
        return MFServer.Reply.text("OK");
    }

    /** myreg = MFDroid_,_email, passreset 1/0 -> the user name (and a new password) mailed, OK. */
    private MFServer.Reply userRecovery(MFServer.Req r) {
        String plain = Data.decrypt(r.get("myreg"));
        String[] f = plain == null ? new String[0] : plain.split("_,_", -1);
        if (f.length < 2 || !f[1].contains("@")) return MFServer.Reply.text("err:invalidemail");
        Properties u = byEmail(f[1].trim());
        if (!active(u)) return MFServer.Reply.text("err:noemail");
        String body = "Your user name: " + u.getProperty("username");
        if ("1".equals(r.get("passreset"))) {
            String pw = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
            u.setProperty("md5", Data.md5(pw));
            save(u);
            body += "\nYour new password: " + pw;
        }
        data.mail(u.getProperty("email"), "Account recovery", body);
        return MFServer.Reply.text("OK");
    }

    /**
     * mylogin token with client MFPROFILE -> OK + realnameXNXdisplaynameXNXlocationXNXquestionXNX
     * answerXNXemailXNXavatarXNXgdprXNXemailconf; client DELPROFILE -> the account is deactivated, OK.
     */
    private MFServer.Reply profileProvider(MFServer.Req r) {
        Properties u = auth(r.get("mylogin"));
        if (u == null) return MFServer.Reply.text("err:usernotfound");
        if (Data.decrypt(r.get("mylogin")).startsWith("DELPROFILE")) {
            u.setProperty("active", "0");
            save(u);
            return MFServer.Reply.text("OK");
        }
        return MFServer.Reply.text("OK" + String.join("XNX", u.getProperty("realname"), u.getProperty("displayname"),
                u.getProperty("location"), u.getProperty("secretq"), u.getProperty("secreta"), u.getProperty("email"),
                u.getProperty("avatar", "0"), u.getProperty("gdpr", "0"), u.getProperty("emailconf", "0")));
    }

    /**
     * myreg = MFDroidXBXuserXBXpasswordXBXrealnameXBXdisplaynameXBXlocationXBXquestionXBXanswerXBX
     * emailXBXavatarXBXgdpr (profile saved) | MFResendXBXuserXBXdigits (new confirmation code mailed)
     * | MFDigitsXBXuserXBXdigits (email confirmed when the code matches).
     */
    private MFServer.Reply profile(MFServer.Req r) {
        String plain = Data.decrypt(r.get("myreg"));
        String[] f = plain == null ? new String[0] : plain.split("XBX", -1);
        if (f.length < 2) return MFServer.Reply.text("err:noupdate");
        Properties u = byName(f[1].trim());
        if (!active(u)) return MFServer.Reply.text("err:notexists");
        switch (f[0]) {
            case "MFDroid":
                if (f.length < 11) return MFServer.Reply.text("err:noupdate");
                Properties other = byEmail(f[8].trim());
                if (other != null && !other.getProperty("id").equals(u.getProperty("id"))) return MFServer.Reply.text("err:emailexists");
                if (!f[2].isEmpty()) u.setProperty("md5", Data.md5(f[2]));
                u.setProperty("realname", f[3]);
                u.setProperty("displayname", f[4]);
                u.setProperty("location", f[5]);
                u.setProperty("secretq", f[6]);
                u.setProperty("secreta", f[7]);
                if (!u.getProperty("email").equalsIgnoreCase(f[8].trim())) {
                    u.setProperty("email", f[8].trim().toLowerCase());
                    u.setProperty("emailconf", "0");
                }
                u.setProperty("avatar", f[9].trim());
                u.setProperty("gdpr", f[10].trim());
                save(u);
                return MFServer.Reply.text("OK");
            case "MFResend":
                sendConfirmation(u);
                save(u);
                return MFServer.Reply.text("OK");
            case "MFDigits":
                String digits = f.length > 2 ? f[2].trim() : "";
                if (digits.length() != 6) return MFServer.Reply.text("err:digitsize");
                if (!digits.equals(u.getProperty("confirmcode"))) return MFServer.Reply.text("err:digiterror");
                u.setProperty("emailconf", "1");
                save(u);
                return MFServer.Reply.text("OK");
            default:
                return MFServer.Reply.text("err:noupdate");
        }
    }
}
