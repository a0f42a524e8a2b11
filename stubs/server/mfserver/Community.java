package mfserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Server stand-in (not the real community server): messages between users (u2u), news, comments
 * and reports of items, the forum and the geolocator web pages. Messages are u2u/ID.properties,
 * news news/ID.properties, comments comments/TYPE_ID/N.properties (reports likewise under
 * reports/), forum posts forum/ID.properties.
 */
class Community {

    final Data data;
    final Accounts accounts;

    Community(Data data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
    }

    void register(MFServer s) {
        s.route("ws/u2ulist", this::u2uList);
        s.route("ws/u2uaction", this::u2uAction);
        s.route("ws/u2uuserlist", this::u2uUserList);
        s.route("ws/news", this::news);
        s.route("ws/comments", r -> itemTexts(r, "comments"));
        s.route("ws/report", r -> itemTexts(r, "reports"));
        s.route("forum/index.php", this::forum);
        s.route("geolocator/index.php", this::geolocator);
        s.route("geolocator/mf_geolocator_settings_android.php", this::geolocatorSettings);
    }

    private static MFServer.Reply text(String s) {
        return MFServer.Reply.text(s);
    }

    private static int num(Properties p, String key) {
        return Integer.parseInt(p.getProperty(key, "0"));
    }

    private List<Properties> sorted(String dir) {
        List<Properties> l = data.loadAll(dir);
        l.sort(Comparator.comparingInt(p -> num(p, "id")));
        return l;
    }

    // ---- u2u ----

    /**
     * mylogin -> OK: + messages joined by XNX, each idXBXsender displaynameXBXsender idXBXavatar url
     * XBXdate(yyyy.MM.dd.HH:mm)XBXsubjectXBXmessageXBXread(0/1)XBXbox(0 received, 1 sent: MFu2u's box
     * spinner position, its first box the received messages)XBX
     * sender usernameXBXrecipient usernameXBXrecipient displayname.
     */
    private MFServer.Reply u2uList(MFServer.Req r) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return text("err:invaliduser");
        String id = me.getProperty("id");
        StringBuilder sb = new StringBuilder("OK:");
        for (Properties m : sorted("u2u")) {
            boolean inbox = m.getProperty("to").equals(id) && !"1".equals(m.getProperty("delto"));
            boolean sent = m.getProperty("from").equals(id) && !"1".equals(m.getProperty("delfrom"));
            if (inbox) sb.append(u2uRecord(r, m, 0)).append("XNX");
            if (sent) sb.append(u2uRecord(r, m, 1)).append("XNX");
        }
        return text(sb.toString());
    }

    private String u2uRecord(MFServer.Req r, Properties m, int box) {
        Properties from = accounts.byId(m.getProperty("from"));
        Properties to = accounts.byId(m.getProperty("to"));
        return String.join("XBX", m.getProperty("id"), accounts.display(from), from.getProperty("id"),
                r.base + "images/avatars/" + from.getProperty("avatar", "0") + ".jpg", m.getProperty("date"),
                m.getProperty("subject"), m.getProperty("msg"), box == 0 ? m.getProperty("read", "0") : "1",
                Integer.toString(box), from.getProperty("username"), to.getProperty("username"), accounts.display(to));
    }

    /** mylogin, mode S (recid, subject, msg) / R, D (id) / RA, DA -> OK. */
    private MFServer.Reply u2uAction(MFServer.Req r) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return text("err:invaliduser");
        String id = me.getProperty("id");
        String mode = r.get("mode");
        if (mode.equals("S")) {
            Properties to = accounts.byId(r.get("recid"));
            if (!accounts.active(to)) return text("err:norecipient");
            Properties m = new Properties();
            m.setProperty("id", Integer.toString(data.nextId("u2u", 1)));
            m.setProperty("from", id);
            m.setProperty("to", to.getProperty("id"));
            m.setProperty("subject", r.get("subject"));
            m.setProperty("msg", r.get("msg"));
            m.setProperty("date", Data.now("yyyy.MM.dd.HH:mm"));
            m.setProperty("read", "0");
            data.save(data.file("u2u", m.getProperty("id") + ".properties"), m);
            return text("OK");
        }
        boolean found = false;
        for (Properties m : data.loadAll("u2u")) {
            boolean mine = mode.equals("RA") || mode.equals("DA") || m.getProperty("id").equals(r.get("id"));
            if (!mine) continue;
            boolean changed = false;
            if (mode.startsWith("R") && m.getProperty("to").equals(id)) {
                m.setProperty("read", "1");
                changed = true;
            }
            if (mode.startsWith("D") && m.getProperty("to").equals(id)) {
                m.setProperty("delto", "1");
                changed = true;
            }
            if (mode.startsWith("D") && m.getProperty("from").equals(id)) {
                m.setProperty("delfrom", "1");
                changed = true;
            }
            if (changed) {
                found = true;
                File f = data.file("u2u", m.getProperty("id") + ".properties");
                if ("1".equals(m.getProperty("delto")) && "1".equals(m.getProperty("delfrom"))) f.delete();
                else data.save(f, m);
            }
        }
        return text(found || mode.endsWith("A") ? "OK" : "err:notfound");
    }

    /**
     * mylogin, qry (start of a user name or display name) -> OK: + idXBXdisplayname (username) joined
     * by XNX (the recipient text MFu2u checks against, as it writes it for a requested user);
     * mylogin, userid -> OK:usernameXDRXdisplayname.
     */
    private MFServer.Reply u2uUserList(MFServer.Req r) {
        if (accounts.auth(r.get("mylogin")) == null) return text("err:invaliduser");
        if (r.params.containsKey("userid")) {
            Properties u = accounts.byId(r.get("userid").trim());
            return text(accounts.active(u) ? "OK:" + u.getProperty("username") + "XDRX" + accounts.display(u) : "err:usernotfound");
        }
        String q = r.get("qry").trim().toLowerCase();
        StringBuilder sb = new StringBuilder("OK:");
        for (Properties u : data.loadAll("users")) {
            if (!accounts.active(u)) continue;
            if (u.getProperty("username").toLowerCase().startsWith(q) || accounts.display(u).toLowerCase().startsWith(q))
                sb.append(u.getProperty("id")).append("XBX").append(accounts.display(u)).append(" (")
                        .append(u.getProperty("username")).append(")XNX");
        }
        return text(sb.toString());
    }

    // ---- news and comments ----

    /**
     * mode L (or none) -> OK: + news, newest first, joined by XNRX, each idXBXdateXBXtitleXBXhtml;
     * mode A with mylogin, title, text -> stored, OK:id.
     */
    private MFServer.Reply news(MFServer.Req r) {
        if (r.get("mode").equals("A")) {
            Properties me = accounts.auth(r.get("mylogin"));
            if (me == null) return text("err:invaliduser");
            Properties n = new Properties();
            n.setProperty("id", Integer.toString(data.nextId("news", 1)));
            n.setProperty("date", Data.now("yyyy.MM.dd.HH:mm"));
            n.setProperty("title", r.get("title"));
            n.setProperty("text", r.get("text"));
            n.setProperty("author", me.getProperty("id"));
            data.save(data.file("news", n.getProperty("id") + ".properties"), n);
            return text("OK:" + n.getProperty("id"));
        }
        List<Properties> all = sorted("news");
        List<String> items = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Properties n = all.get(i);
            items.add(String.join("XBX", n.getProperty("id"), n.getProperty("date"), n.getProperty("title"), n.getProperty("text")));
        }
        return text("OK:" + String.join("XNRX", items));
    }

    /**
     * Comments (and reports) of an item: mylogin, type (item letter), id; mode R -> OK: + the texts,
     * oldest first, each "display name (date): text", joined by XRX; mode W with text -> stored, OK.
     */
    private MFServer.Reply itemTexts(MFServer.Req r, String kind) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return text("err:invaliduser");
        String dir = kind + "/" + r.get("type").replaceAll("[^A-Za-z0-9]", "") + "_" + r.get("id").replaceAll("[^0-9-]", "");
        if (r.get("mode").equals("W")) {
            if (r.get("text").trim().isEmpty()) return text("err:empty");
            Properties c = new Properties();
            c.setProperty("id", Integer.toString(data.nextId(kind, 1)));
            c.setProperty("user", accounts.display(me));
            c.setProperty("date", Data.now("yyyy.MM.dd.HH:mm"));
            c.setProperty("text", r.get("text"));
            data.save(data.file(dir, c.getProperty("id") + ".properties"), c);
            return text("OK");
        }
        List<String> texts = new ArrayList<>();
        for (Properties c : sorted(dir)) {
            texts.add(esc(c.getProperty("user")) + " (" + c.getProperty("date") + "): " + esc(c.getProperty("text")));
        }
        return text("OK:" + String.join("XRX", texts));
    }

    // ---- web pages ----

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title)
                + "</h2>" + body + "</body></html>";
    }

    /**
     * The forum page: GET with ln and pw (the app's login) lists the threads, t=ID shows one thread;
     * POST with ln, pw, t (0 for a new thread), subject and text adds a post.
     */
    private MFServer.Reply forum(MFServer.Req r) {
        Properties me = accounts.authWeb(r.get("ln"), r.get("pw"));
        String t = r.get("t").isEmpty() ? "0" : r.get("t");
        StringBuilder note = new StringBuilder();
        if ("POST".equals(r.method) && !r.get("text").trim().isEmpty()) {
            if (me == null) {
                note.append("<p>Log in to post.</p>");
            } else {
                Properties p = new Properties();
                p.setProperty("id", Integer.toString(data.nextId("forum", 1)));
                p.setProperty("thread", t.equals("0") ? p.getProperty("id") : t);
                p.setProperty("subject", r.get("subject"));
                p.setProperty("text", r.get("text"));
                p.setProperty("user", accounts.display(me));
                p.setProperty("date", Data.now("yyyy.MM.dd.HH:mm"));
                data.save(data.file("forum", p.getProperty("id") + ".properties"), p);
                t = p.getProperty("thread");
            }
        }
        String hidden = "<input type=\"hidden\" name=\"ln\" value=\"" + esc(r.get("ln")) + "\"><input type=\"hidden\" name=\"pw\" value=\""
                + esc(r.get("pw")) + "\">";
        String self = "index.php?ln=" + esc(r.get("ln")) + "&amp;pw=" + esc(r.get("pw"));
        StringBuilder b = new StringBuilder(note);
        b.append(me != null ? "<p>Logged in as " + esc(accounts.display(me)) + "</p>" : "<p>Not logged in.</p>");
        List<Properties> posts = sorted("forum");
        if (t.equals("0")) {
            b.append("<ul>");
            for (Properties p : posts) {
                if (p.getProperty("id").equals(p.getProperty("thread"))) {
                    b.append("<li><a href=\"").append(self).append("&amp;t=").append(p.getProperty("id")).append("\">")
                            .append(esc(p.getProperty("subject"))).append("</a> (").append(esc(p.getProperty("user"))).append(")</li>");
                }
            }
            b.append("</ul>");
        } else {
            b.append("<p><a href=\"").append(self).append("\">All threads</a></p>");
            for (Properties p : posts) {
                if (p.getProperty("thread").equals(t)) {
                    b.append("<div><b>").append(esc(p.getProperty("subject"))).append("</b> ").append(esc(p.getProperty("user")))
                            .append(", ").append(esc(p.getProperty("date"))).append("<p>").append(esc(p.getProperty("text"))).append("</p></div><hr>");
                }
            }
        }
        if (me != null) {
            b.append("<form method=\"post\" action=\"index.php\">").append(hidden)
                    .append("<input type=\"hidden\" name=\"t\" value=\"").append(esc(t)).append("\">")
                    .append("<input name=\"subject\" placeholder=\"Subject\"><br><textarea name=\"text\"></textarea><br>")
                    .append("<input type=\"submit\" value=\"").append(t.equals("0") ? "New thread" : "Reply").append("\"></form>");
        }
        return MFServer.Reply.html(page("Forum", b.toString()));
    }

    /**
     * The geolocator page (ln, pw): every user with a location who has not hidden it, each linked to
     * mf_u2u.php?to=DISPLAYNAMEXBXUSERNAME (spaces as XNX; MFGeolocator hands them on as full name
     * and user name), plus a link to the settings page.
     */
    private MFServer.Reply geolocator(MFServer.Req r) {
        Properties me = accounts.authWeb(r.get("ln"), r.get("pw"));
        if (me == null) return MFServer.Reply.html(page("Geolocator", "<p>Login failed.</p>"));
        StringBuilder b = new StringBuilder("<p><a href=\"mf_geolocator_settings_android.php\">Settings</a></p><ul>");
        for (Properties u : data.loadAll("users")) {
            String loc = location(u);
            if (!accounts.active(u) || loc.isEmpty() || "0".equals(u.getProperty("geovisible"))) continue;
            String to = (accounts.display(u) + "XBX" + u.getProperty("username")).replace(" ", "XNX");
            b.append("<li>").append(esc(accounts.display(u))).append(" - ").append(esc(loc))
                    .append(" <a href=\"mf_u2u.php?to=").append(esc(to)).append("\">message</a></li>");
        }
        return MFServer.Reply.html(page("Geolocator", b.append("</ul>").toString()));
    }

    private static String location(Properties u) {
        return u.getProperty("geolocation", u.getProperty("location", "")).trim();
    }

    /**
     * The geolocator settings page MFGeolocator_settings opens (ln, pw as the geolocator page): a form
     * with the location shown on the geolocator and whether the user is shown; posting it (with ln,
     * pw) stores both.
     */
    private MFServer.Reply geolocatorSettings(MFServer.Req r) {
        Properties me = accounts.authWeb(r.get("ln"), r.get("pw"));
        if (me == null) return MFServer.Reply.html(page("Geolocator settings", "<p>Login failed.</p>"));
        String note = "";
        if ("POST".equals(r.method)) {
            me.setProperty("geolocation", r.get("location").trim());
            me.setProperty("geovisible", r.get("visible").equals("1") ? "1" : "0");
            accounts.save(me);
            note = "<p>Settings saved.</p>";
        }
        String b = note + "<form method=\"post\" action=\"mf_geolocator_settings_android.php\">"
                + "<input type=\"hidden\" name=\"ln\" value=\"" + esc(r.get("ln")) + "\">"
                + "<input type=\"hidden\" name=\"pw\" value=\"" + esc(r.get("pw")) + "\">"
                + "<p>Location <input name=\"location\" value=\"" + esc(location(me)) + "\"></p>"
                + "<p><label><input type=\"checkbox\" name=\"visible\" value=\"1\""
                + ("0".equals(me.getProperty("geovisible")) ? "" : " checked") + "> Show me on the geolocator</label></p>"
                + "<input type=\"submit\" value=\"Save\"></form>";
        return MFServer.Reply.html(page("Geolocator settings", b));
    }
}
