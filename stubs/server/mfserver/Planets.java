package mfserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Server stand-in (not the real community server): planet details, worked out from the planets it
 * holds. planets/ID.properties (ID as in the app's planet list): planet, x, y (light years from
 * Terra), description, factions (YEAR:AFFILIATIONID:NAME joined by ',', each ruling from that year
 * on), industry (TYPE:UNITID:MANUFACTURER:UNIT joined by ',', TYPE M/V/A as the app's unit lists),
 * related (CONTENTUID:TITLE joined by ','); planets/eras.txt lists the eras (NAME~FROM~TO) in the
 * app's map era order. GET ws/fluff/planet?id=HEX answers, fields joined by XNX: name, position,
 * factions by era (ERAPOSXCXERAXCXLOGOXCXAFFILIATIONXCXAFFID joined by XBX), description, the
 * nearest planets (IDXCXNAMEXCXDISTANCE), industry (TYPEXCXMANUFACTURERXCXUNITIDXCXUNIT) and
 * related pages (UIDXCXTITLE). A detail posted as fluff/planet/ID.txt is answered as it is.
 */
class Planets {

    /** How many of the nearest planets a planet's detail lists. */
    static final int NEARBY = 5;

    final Data data;

    Planets(Data data) {
        this.data = data;
    }

    void register(MFServer s) {
        s.route("ws/fluff/planet", this::planet);
    }

    private List<Properties> all() {
        List<Properties> l = new ArrayList<>();
        for (Properties p : data.loadAll("planets")) {
            if (p.getProperty("id") != null) l.add(p);
        }
        return l;
    }

    private static double dist(Properties a, Properties b) {
        double dx = num(a, "x") - num(b, "x"), dy = num(a, "y") - num(b, "y");
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static double num(Properties p, String key) {
        return Double.parseDouble(p.getProperty(key, "0"));
    }

    private static List<String[]> list(Properties p, String key, int parts) {
        List<String[]> l = new ArrayList<>();
        for (String item : p.getProperty(key, "").split(",")) {
            String[] f = item.trim().split(":", parts);
            if (f.length == parts) l.add(f);
        }
        return l;
    }

    private MFServer.Reply planet(MFServer.Req r) {
        String id = Data.decrypt(r.get("id"));
        if (id == null || !id.matches("[0-9]+")) return MFServer.Reply.text("err:noid");
        String posted = data.read(data.file("fluff/planet", id + ".txt"));
        if (posted != null) return MFServer.Reply.text(posted);
        Properties planet = null;
        List<Properties> all = all();
        for (Properties p : all) {
            if (p.getProperty("id").equals(id)) planet = p;
        }
        if (planet == null) return MFServer.Reply.text("err:nofluff");
        Properties terra = new Properties();
        String info = String.format(Locale.US, "X %.2f, Y %.2f: %.1f ly from Terra", num(planet, "x"), num(planet, "y"), dist(planet, terra));

        // Factions: every ruler whose rule overlaps an era, per era.
        List<String> factions = new ArrayList<>();
        String eras = data.read(data.file("planets", "eras.txt"));
        List<String[]> rulers = list(planet, "factions", 3);
        int pos = 0;
        for (String line : eras == null ? new String[0] : eras.split("\n")) {
            String[] e = line.trim().split("~");
            if (e.length < 3 || line.startsWith("#")) continue;
            int from = Integer.parseInt(e[1]), to = Integer.parseInt(e[2]);
            for (int i = 0; i < rulers.size(); i++) {
                int start = Integer.parseInt(rulers.get(i)[0]);
                int end = i + 1 < rulers.size() ? Integer.parseInt(rulers.get(i + 1)[0]) - 1 : Integer.MAX_VALUE;
                if (start <= to && end >= from) {
                    factions.add(String.join("XCX", Integer.toString(pos), e[0] + " (" + from + "-" + to + ")", "",
                            rulers.get(i)[2], rulers.get(i)[1]));
                }
            }
            pos++;
        }

        List<Properties> near = new ArrayList<>(all);
        near.remove(planet);
        final Properties here = planet;
        near.sort((a, b) -> Double.compare(dist(here, a), dist(here, b)));
        List<String> nearby = new ArrayList<>();
        for (Properties p : near.subList(0, Math.min(NEARBY, near.size()))) {
            nearby.add(String.join("XCX", p.getProperty("id"), p.getProperty("planet"), String.format(Locale.US, "%.1f", dist(here, p))));
        }

        List<String> industry = new ArrayList<>();
        for (String[] f : list(planet, "industry", 4)) industry.add(String.join("XCX", f[0], f[2], f[1], f[3]));
        List<String> related = new ArrayList<>();
        for (String[] f : list(planet, "related", 2)) related.add(String.join("XCX", f[0], f[1]));

        return MFServer.Reply.text(String.join("XNX", planet.getProperty("planet"), info, String.join("XBX", factions),
                planet.getProperty("description", ""), String.join("XBX", nearby), String.join("XBX", industry),
                String.join("XBX", related)));
    }
}
