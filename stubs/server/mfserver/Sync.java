package mfserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server stand-in (not the real community server): server storage of a user's custom units,
 * weapons, rosters, their fluff, VRS battles, Alpha Strike cards and stars, and the unit generator.
 * Stores live under sync/USERID/..., vrs/UID.properties, ascards/cards.txt, stars/USERID_TYPE.txt.
 */
class Sync {

    static final String RECORD = "XDRX";
    static final String FIELD = "XRX";
    static final String SECTION = "XMCMX";
    /** Designs made on a phone carry ids from here on until a sync gives them the server's. */
    static final int LOCAL_ID = 10000000;

    final Data data;
    final Accounts accounts;
    private final Random random = new Random();

    Sync(Data data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
    }

    void register(MFServer s) {
        for (String kind : new String[]{"custommech", "customvehicle", "customaero", "customsupport", "custominfantry",
                "customweapon", "rosters", "custommechfluff", "customvehiclefluff", "customaerofluff", "customsupportfluff",
                "custominfantryfluff"}) {
            s.route("ws/" + kind, r -> store(r, kind));
        }
        s.route("ws/rosterlist", this::rosterList);
        s.route("ws/vrs", this::vrs);
        s.route("ws/ascards", this::asCards);
        s.route("ws/ascardsgetcnt", r -> asCardsGet(r, true));
        s.route("ws/ascardsget", r -> asCardsGet(r, false));
        s.route("ws/stars", this::stars);
        s.route("ws/unitgen", this::unitGen);
    }

    private static MFServer.Reply text(String s) {
        return MFServer.Reply.text(s);
    }

    // ---- custom units, weapons, rosters and their fluff ----

    /**
     * One store per user and kind. mode S: every posted parameter named *payload is a section of
     * records joined by XDRX, fields joined by XRX; a record replaces the stored record with the same
     * first field (its key), others are added. The first section holds the designs, the others their
     * child rows, linked by the first section's name + _id (mechs_payload: mechs_id); an uploaded
     * design's child rows replace the stored ones. A custom unit made on the phone (id from 10000000)
     * gets the next server id of its kind (from 100000), in its key, "id" and its child rows' link
     * (a custom weapon's Alpha Strike row: mechtech_wpn_id). mode R and the answer to S: OK: + the
     * stored sections joined by XMCMX, in the order their parameters were first posted.
     */
    private MFServer.Reply store(MFServer.Req r, String kind) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return text("err:invaliduser");
        File dir = new File(data.dir("sync/" + me.getProperty("id")), kind);
        File order = new File(dir, "sections.txt");
        List<String> sections = new ArrayList<>();
        String stored = data.read(order);
        if (stored != null && !stored.isEmpty()) sections.addAll(Arrays.asList(stored.split("\n")));
        if (r.get("mode").equals("S")) {
            Map<String, String> renum = new HashMap<>();
            Set<String> uploaded = null;
            String link = null;
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().endsWith("payload")) continue;
                String name = e.getKey().replaceAll("[^A-Za-z0-9_]", "");
                if (!sections.contains(name)) sections.add(name);
                File f = new File(dir, name + ".txt");
                Map<String, String> records = records(data.read(f));
                Map<String, String> posted = records(e.getValue());
                if (uploaded == null) {
                    uploaded = posted.keySet();
                    link = name.replace("_payload", "_id");
                    for (String id : uploaded)
                        if (kind.startsWith("custom") && parseLong(id) >= LOCAL_ID) renum.put(id, Integer.toString(data.nextId(kind, 100000)));
                } else {
                    final String fk = link;
                    final Set<String> parents = uploaded;
                    records.values().removeIf(rec -> parents.contains(number(rec, fk)));
                }
                records.putAll(records(renumber(e.getValue(), link, renum)));
                data.write(f, String.join(RECORD, records.values()));
            }
            data.write(order, String.join("\n", sections));
        } else if (!r.get("mode").equals("R")) {
            return text("err:invalidmode");
        }
        List<String> out = new ArrayList<>();
        for (String name : sections) {
            String s = data.read(new File(dir, name + ".txt"));
            out.add(s == null ? "" : s);
        }
        return text("OK:" + String.join(SECTION, out));
    }

    /** A section with the ids renum gives new numbers changed in each record's key, "id" and link field (its design's id). */
    private static String renumber(String section, String link, Map<String, String> renum) {
        if (section == null || renum.isEmpty()) return section;
        List<String> out = new ArrayList<>();
        for (String rec : section.split(RECORD)) {
            int i = rec.indexOf(FIELD);
            if (i > 0 && renum.containsKey(rec.substring(0, i))) rec = renum.get(rec.substring(0, i)) + rec.substring(i);
            for (String field : new String[]{"id", link}) {
                Matcher m = Pattern.compile("\"" + field + "\":(\\d+)").matcher(rec);
                if (m.find() && renum.containsKey(m.group(1))) rec = rec.substring(0, m.start(1)) + renum.get(m.group(1)) + rec.substring(m.end(1));
            }
            out.add(rec);
        }
        return String.join(RECORD, out);
    }

    /** The number a record's JSON holds in field, or null. */
    private static String number(String rec, String field) {
        Matcher m = Pattern.compile("\"" + field + "\":(\\d+)").matcher(rec);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> records(String section) {
        Map<String, String> m = new LinkedHashMap<>();
        if (section == null) return m;
        for (String rec : section.split(RECORD)) {
            if (rec.trim().isEmpty()) continue;
            int i = rec.indexOf(FIELD);
            m.put(i < 0 ? rec : rec.substring(0, i), rec);
        }
        return m;
    }

    // ---- roster list (older roster sync) ----

    /**
     * mylogin, myrosters (rosters joined by XERDRX, each header fields XNX ... XUDX units), mode:
     * ForceLocal stores the phone's rosters (OK); ForceMF answers OK:MFR + the stored rosters;
     * Merge / StrictMerge add the phone's rosters not stored yet (same header), store and answer
     * OK:MFR + the result.
     */
    private MFServer.Reply rosterList(MFServer.Req r) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return text("err:invaliduser");
        File f = data.file("sync/" + me.getProperty("id"), "rosterlist.txt");
        String stored = data.read(f);
        String mode = r.get("mode");
        if (mode.equals("ForceLocal")) {
            data.write(f, r.get("myrosters"));
            return text("OK");
        }
        if (mode.equals("Merge") || mode.equals("StrictMerge")) {
            Map<String, String> all = new LinkedHashMap<>();
            for (String src : new String[]{stored, r.get("myrosters")}) {
                if (src == null) continue;
                for (String roster : src.split("XERDRX")) {
                    int h = roster.indexOf("XUDX");
                    if (h > 0 && !all.containsKey(roster.substring(0, h))) all.put(roster.substring(0, h), roster);
                }
            }
            stored = String.join("XERDRX", all.values());
            data.write(f, stored);
        }
        if (mode.equals("ForceMF") || mode.equals("Merge") || mode.equals("StrictMerge"))
            return text("OK:MFR" + (stored == null ? "" : stored));
        return text("err:invalidmode");
    }

    // ---- VRS battles ----

    /**
     * mylogin, mode, payload: records joined by XXVRSXX, each STATUSXNRXuidXNRXownerXNRXsharemode
     * XNRXsharedwithXNRXdataXNRXtimestampXNRXversion. Status D deletes the battle; a record with data
     * (VRSBATTLE...) is stored, answer OK. A list of records without data is answered with OK: + items
     * joined by XXVRSXX: REQXBRXuid (send me yours), UPDXBRXrecord (the server's is newer) and
     * INSXBRXrecord for each battle of the user (or shared with the user) the list did not name.
     */
    private MFServer.Reply vrs(MFServer.Req r) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return text("err:invaliduser");
        String myid = me.getProperty("id");
        Set<String> named = new LinkedHashSet<>();
        List<String> answer = new ArrayList<>();
        boolean uploads = false;
        for (String rec : r.get("payload").split("XXVRSXX")) {
            String[] f = rec.split("XNRX", -1);
            if (f.length < 8) continue;
            String uid = f[1].trim();
            File bf = battleFile(uid);
            named.add(uid);
            if (f[0].trim().equals("D")) {
                Properties b = data.load(bf);
                if (b.isEmpty() || b.getProperty("owner").equals(myid)) bf.delete();
            } else if (f[5].startsWith("VRSBATTLE") && f[5].length() > 9) {
                uploads = true;
                Properties b = new Properties();
                b.setProperty("owner", f[2].trim());
                b.setProperty("sharedwith", f[4].trim());
                b.setProperty("timestamp", f[6].trim());
                b.setProperty("record", rec);
                data.save(bf, b);
            } else {
                Properties b = data.load(bf);
                long mine = parseLong(f[6]);
                if (b.isEmpty() || mine > parseLong(b.getProperty("timestamp"))) answer.add("REQXBRX" + uid);
                else if (mine < parseLong(b.getProperty("timestamp"))) answer.add("UPDXBRX" + b.getProperty("record"));
            }
        }
        if (uploads) return text("OK");
        File[] all = data.dir("vrs").listFiles((d, n) -> n.endsWith(".properties"));
        if (all != null) {
            for (File bf : all) {
                Properties b = data.load(bf);
                String uid = bf.getName().replace(".properties", "");
                boolean visible = b.getProperty("owner").equals(myid)
                        || Arrays.asList(b.getProperty("sharedwith").split("ZD")).contains(myid);
                if (visible && !named.contains(uid)) answer.add("INSXBRX" + b.getProperty("record"));
            }
        }
        return text("OK:" + String.join("XXVRSXX", answer));
    }

    private File battleFile(String uid) {
        return data.file("vrs", uid.replaceAll("[^A-Za-z0-9_-]", "_") + ".properties");
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- Alpha Strike cards ----

    /**
     * mylogin, ascards (records joined by XDRX, key = first XRX field), build, dbversion: the cards are
     * stored with the time of upload; answer OK: + the stored cards, each ended by XDRX.
     */
    private MFServer.Reply asCards(MFServer.Req r) {
        if (accounts.auth(r.get("mylogin")) == null) return text("err:invaliduser");
        Map<String, String> cards = records(data.read(data.file("ascards", "cards.txt")));
        Properties times = data.load(data.file("ascards", "times.properties"));
        String now = Data.now("yyyy-MM-dd HH:mm:ss");
        for (Map.Entry<String, String> e : records(r.get("ascards")).entrySet()) {
            cards.put(e.getKey(), e.getValue());
            times.setProperty(e.getKey(), now);
        }
        data.write(data.file("ascards", "cards.txt"), String.join(RECORD, cards.values()));
        data.save(data.file("ascards", "times.properties"), times);
        StringBuilder sb = new StringBuilder("OK:");
        for (String c : cards.values()) sb.append(c).append(RECORD);
        return text(sb.toString());
    }

    /** mylogin, updated_at: count -> OK:N, else OK: + the cards stored after updated_at, each ended by XDRX. */
    private MFServer.Reply asCardsGet(MFServer.Req r, boolean count) {
        if (accounts.auth(r.get("mylogin")) == null) return text("err:invaliduser");
        Map<String, String> cards = records(data.read(data.file("ascards", "cards.txt")));
        Properties times = data.load(data.file("ascards", "times.properties"));
        String since = Data.stampKey(r.get("updated_at"));
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Map.Entry<String, String> e : cards.entrySet()) {
            if (Data.stampKey(times.getProperty(e.getKey())).compareTo(since) > 0) {
                n++;
                sb.append(e.getValue()).append(RECORD);
            }
        }
        return text("OK:" + (count ? Integer.toString(n) : sb.toString()));
    }

    // ---- stars (favourites) ----

    /**
     * mylogin, mystars (ids joined by ','), mychanges (',A;id' / ',D;id' since the last sync), mode,
     * type (m, v, a, s, i): the stored list (the phone's list the first time) with the changes
     * applied is stored and answered as OK, + ids joined by ','.
     */
    private MFServer.Reply stars(MFServer.Req r) {
        Properties me = accounts.auth(r.get("mylogin"));
        if (me == null) return text("err:invaliduser");
        File f = data.file("stars", me.getProperty("id") + "_" + r.get("type").replaceAll("[^a-z]", "") + ".txt");
        String stored = data.read(f);
        Set<String> ids = new LinkedHashSet<>();
        for (String s : (stored != null ? stored : r.get("mystars")).split(",")) {
            if (!s.trim().isEmpty()) ids.add(s.trim());
        }
        for (String c : r.get("mychanges").split(",")) {
            String[] p = c.split(";");
            if (p.length < 2) continue;
            if (p[0].equals("A")) ids.add(p[1].trim());
            if (p[0].equals("D")) ids.remove(p[1].trim());
        }
        String list = String.join(",", ids);
        data.write(f, list);
        return text("OK," + list);
    }

    // ---- unit generator ----

    /**
     * mylogin and the generator's filters. The unit pool is unitgen/units.txt (the data folder's, else the
     * shipped pool of the seeded units), one unit a line:
     * id~type~name~bv~mass~faction~era (type as in rosters: m, v, a, s, i, b, p). genconsists is the
     * kind of units (UnitGenerator's codes, KINDS), gentype the formation (its size, FORMATIONS).
     * Answer OK:MFR + roster header (0XNXGXNXnameXNXtimeXNX0XNX0) + XUDX: + count XNX units joined
     * by XNX, each id~type~name~gunnery~piloting~genpoint; err:noroster when no unit fits.
     */
    /** Roster unit type of UnitGenerator's unit kind codes 0 Mechs ... 6 Infantry (the pool holds no DropShips or capital ships). */
    static final String KINDS = "mvbpasi";
    static final Map<String, Integer> FORMATIONS = Map.of("Lance", 4, "Star", 5, "Level II", 6, "Company", 12,
            "Binary", 10, "Trinary", 15);

    private MFServer.Reply unitGen(MFServer.Req r) {
        int kind = parseInt(r.get("genconsists"), 0);
        if (accounts.auth(r.get("mylogin")) == null) return text("err:invaliduser");
        String pool = data.read(data.file("unitgen", "units.txt"));
        List<String[]> fits = new ArrayList<>();
        if (pool != null) {
            for (String line : pool.split("\n")) {
                String[] u = line.trim().split("~");
                if (u.length < 5 || line.startsWith("#")) continue;
                if (kind < 0 || kind >= KINDS.length() || !u[1].equals(KINDS.substring(kind, kind + 1))) continue;
                if (r.get("genbv_enabled").equals("1") && !near(u[3], r.get("genbv"), r.get("genbvdiff"))) continue;
                if (r.get("genmass_enabled").equals("1") && !near(u[4], r.get("genmass"), r.get("genmassdiff"))) continue;
                if (r.get("genfaction_enabled").equals("1") && u.length > 5 && !u[5].isEmpty()
                        && !u[5].equals(Integer.toString(parseInt(r.get("genfaction"), 0) - 10000))) continue;
                fits.add(u);
            }
        }
        if (fits.isEmpty()) return text("err:noroster");
        int count = FORMATIONS.getOrDefault(r.get("gentype"), 4);
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String[] u = fits.get(random.nextInt(fits.size()));
            units.append(String.join("~", u[0], u[1], u[2], skill(r.get("genmingun"), r.get("genmaxgun")),
                    skill(r.get("genminpil"), r.get("genmaxpil")), Integer.toString(parseInt(r.get("genpoint"), 1)))).append("XNX");
        }
        return text("OK:MFR0XNXGXNXGenerated unitXNX" + System.currentTimeMillis() + "XNX0XNX0XUDX:" + count + "XNX" + units);
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean near(String value, String target, String percent) {
        double v = parseInt(value, 0), t = parseInt(target, 0), p = parseInt(percent, 10);
        return Math.abs(v - t) <= t * p / 100.0;
    }

    private String skill(String min, String max) {
        int a = parseInt(min, 4), b = parseInt(max, a);
        if (b < a) b = a;
        return Integer.toString(a + random.nextInt(b - a + 1));
    }
}
