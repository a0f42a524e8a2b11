package mfserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Server stand-in (not the real community server): the combat simulator page the app's simulator
 * posts to (simulation/run) and shows in a web view. mylogin (hex of encrypt(MFSim_,_user_,_md5))
 * and for each side N (0 red, 1 green): idN, gN (gunnery), pN (piloting), affN, profN (profile
 * index of MFSim.SIM_PROFILES), nameN. The units' combat values are simulation/units.txt, one unit
 * a line: id~name~walk~armor~structure~heatsinks~weapons, weapons joined by ',' each
 * name:damage:heat:short:medium:long (ranges in hexes); without that file, the file named by the
 * system property mfportable.simunits (default stubs/server/simulation/units.txt, the seeded mechs).
 * The answer is an HTML page with the result and the turn-by-turn log; each run is kept as
 * simulation/runs/N.html.
 */
class Simulation {

    static final int MAX_TURNS = 30;
    /** Preferred distance of each profile: Balanced, Aggressive, Defensive, Long Range, Close Combat (-1: longest weapon). */
    static final int[] PROFILE_DISTANCE = {6, 3, 9, -1, 1};

    final Data data;
    final Accounts accounts;
    final Random random = new Random();

    Simulation(Data data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
    }

    void register(MFServer s) {
        s.route("simulation/run", this::run);
    }

    static class Weapon {
        String name;
        int damage, heat, shortRange, mediumRange, longRange;
    }

    static class Unit {
        String name;
        int walk, armor, structure, heatsinks, gunnery, piloting, profile, heat;
        final List<Weapon> weapons = new ArrayList<>();

        int longest() {
            int l = 1;
            for (Weapon w : weapons) l = Math.max(l, w.longRange);
            return l;
        }

        boolean destroyed() {
            return structure <= 0;
        }
    }

    private Unit unit(MFServer.Req r, int side) {
        String id = r.get("id" + side).trim();
        String pool = data.read(data.file("simulation", "units.txt"));
        if (pool == null) pool = data.read(new File(System.getProperty("mfportable.simunits", "stubs/server/simulation/units.txt")));
        if (pool == null || id.isEmpty()) return null;
        for (String line : pool.split("\n")) {
            String[] f = line.trim().split("~");
            if (line.startsWith("#") || f.length < 7 || !f[0].equals(id)) continue;
            Unit u = new Unit();
            u.name = r.get("name" + side).isEmpty() ? f[1] : r.get("name" + side);
            u.walk = parseInt(f[2], 4);
            u.armor = parseInt(f[3], 0);
            u.structure = parseInt(f[4], 1);
            u.heatsinks = parseInt(f[5], 10);
            for (String wf : f[6].split(",")) {
                String[] v = wf.split(":");
                if (v.length < 6) continue;
                Weapon w = new Weapon();
                w.name = v[0];
                w.damage = parseInt(v[1], 0);
                w.heat = parseInt(v[2], 0);
                w.shortRange = parseInt(v[3], 1);
                w.mediumRange = parseInt(v[4], 1);
                w.longRange = parseInt(v[5], 1);
                u.weapons.add(w);
            }
            u.gunnery = parseInt(r.get("g" + side), 4);
            u.piloting = parseInt(r.get("p" + side), 5);
            u.profile = parseInt(r.get("prof" + side), 0);
            if (u.profile < 0 || u.profile >= PROFILE_DISTANCE.length) u.profile = 0;
            return u;
        }
        return null;
    }

    private MFServer.Reply run(MFServer.Req r) {
        if (accounts.auth(r.get("mylogin")) == null) return page("Simulation refused", "<p>Invalid user: log in to run the simulator.</p>");
        Unit[] units = {unit(r, 0), unit(r, 1)};
        for (int side = 0; side < 2; side++) {
            if (units[side] == null) {
                return page("Simulation refused", "<p>Unit #" + esc(r.get("id" + side)) + " is not in the simulator's database.</p>");
            }
        }
        StringBuilder log = new StringBuilder();
        int distance = 17;
        int turn;
        for (turn = 1; turn <= MAX_TURNS && !units[0].destroyed() && !units[1].destroyed(); turn++) {
            log.append("<li><b>Turn ").append(turn).append("</b>");
            distance = move(units[0], units[1], distance, log);
            // both sides fire at the same time: damage is applied after both attacks
            int d0 = fire(units[0], units[1], distance, log);
            int d1 = fire(units[1], units[0], distance, log);
            damage(units[1], d0, log);
            damage(units[0], d1, log);
            for (Unit u : units) u.heat = Math.max(0, u.heat - u.heatsinks);
            log.append("</li>");
        }
        String result;
        if (units[0].destroyed() && units[1].destroyed()) result = "Both units were destroyed";
        else if (units[1].destroyed()) result = "Winner: " + esc(units[0].name) + " (red)";
        else if (units[0].destroyed()) result = "Winner: " + esc(units[1].name) + " (green)";
        else result = "Draw: both units stand after " + MAX_TURNS + " turns";
        StringBuilder body = new StringBuilder();
        body.append("<h2>Result</h2><p>").append(result).append("</p><table>");
        String[] color = {"red", "green"};
        for (int side = 0; side < 2; side++) {
            Unit u = units[side];
            body.append("<tr><td>").append(color[side]).append("</td><td>").append(esc(u.name)).append("</td><td>armor ")
                    .append(Math.max(0, u.armor)).append("</td><td>structure ").append(Math.max(0, u.structure)).append("</td></tr>");
        }
        body.append("</table><h2>Log</h2><ol>").append(log).append("</ol>");
        String html = page("Simulation", body.toString()).text;
        data.write(data.file("simulation/runs", data.nextId("simulation", 1) + ".html"), html);
        return MFServer.Reply.html(html);
    }

    /** Both units move toward their profile's distance; the faster (by walk, then piloting) gets its way. */
    private int move(Unit red, Unit green, int distance, StringBuilder log) {
        Unit first = red.walk > green.walk || (red.walk == green.walk && red.piloting <= green.piloting) ? red : green;
        Unit second = first == red ? green : red;
        for (Unit u : new Unit[]{second, first}) {
            int want = PROFILE_DISTANCE[u.profile] < 0 ? u.longest() : PROFILE_DISTANCE[u.profile];
            int step = Math.min(u.walk, Math.abs(distance - want));
            distance += distance > want ? -step : step;
        }
        distance = Math.max(1, distance);
        log.append(", distance ").append(distance);
        return distance;
    }

    /** Each weapon in range fires on 2d6 >= gunnery + range modifier + heat modifier; answers the damage done. */
    private int fire(Unit attacker, Unit target, int distance, StringBuilder log) {
        int total = 0;
        int heatmod = attacker.heat >= 15 ? 3 : attacker.heat >= 8 ? 1 : 0;
        for (Weapon w : attacker.weapons) {
            if (distance > w.longRange) continue;
            int rangemod = distance <= w.shortRange ? 0 : distance <= w.mediumRange ? 2 : 4;
            int target_number = attacker.gunnery + rangemod + heatmod + (target.walk > 4 ? 1 : 0);
            int roll = 1 + random.nextInt(6) + 1 + random.nextInt(6);
            attacker.heat += w.heat;
            boolean hit = roll >= target_number;
            log.append("<br/>").append(esc(attacker.name)).append(" fires ").append(esc(w.name)).append(": needs ")
                    .append(target_number).append(", rolls ").append(roll).append(hit ? ", hit for " + w.damage : ", miss");
            if (hit) total += w.damage;
        }
        return total;
    }

    private void damage(Unit u, int amount, StringBuilder log) {
        if (amount <= 0) return;
        int onArmor = Math.min(Math.max(0, u.armor), amount);
        u.armor -= onArmor;
        u.structure -= amount - onArmor;
        log.append("<br/>").append(esc(u.name)).append(" takes ").append(amount).append(" damage");
        if (u.destroyed()) log.append(" and is destroyed");
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Page page(String title, String body) {
        return new Page("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    static class Page extends MFServer.Reply {
        final String text;

        Page(String text) {
            super(200, "text/html; charset=UTF-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            this.text = text;
        }
    }
}
