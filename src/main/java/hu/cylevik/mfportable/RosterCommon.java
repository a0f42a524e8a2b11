/*
 * Holds the roster rules data and the pickers that let a user choose from it. Static methods build
 * fresh catalog lists of ranks, occupations, skills, traits and logos. They also filter the weapon
 * map by equipment class tab, and the ammo list by the codes a weapon uses. The instance methods
 * open dialogs whose choice goes back through the matching response interface, and only on a pick
 * or OK. Salary suggestions combine an occupation's base salary, the SKILL_SALARY_MULTI entry for
 * a skill position and the rank's multiplier.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import hu.cylevik.mfportable.Roster.Skill;
import hu.cylevik.mfportable.Roster.Trait;

/**
 * Roster rules of the roster editor: staff ranks and occupations with their suggested salaries,
 * the skill and trait catalog, selector dialogs, the weapon and ammo lists of the assets page
 * and the logos offered for a roster.
 */
public class RosterCommon {

    /** Rank types by code: enlisted, NCO, warrant officer, junior officer, senior officer. */
    public static final String[] RANK_TYPE_CODES = {"E", "N", "W", "J", "S"};
    /**
     * Full names in the same order as RANK_TYPE_CODES, so the code at index i has the name at
     * index i.
     */
    public static final String[] RANK_TYPE = {"Enlisted", "Non-commissioned officer", "Warrant officer", "Junior officer", "Senior officer"};

    /** Occupation fields by code. */
    public static final String[] OC_FIELD_CODES = {"C", "T", "M", "A", "V"};
    /**
     * Parallel to OC_FIELD_CODES by index.
     */
    public static final String[] OC_FIELDS = {"Combat", "Technical", "Medical", "Administration", "Vessel crew"};

    /** Mercenary Review and Bonding Commission ratings. */
    public static final String[] MRBC_RATINGS = {"A*", "A", "B", "C", "D", "F"};

    /** Salary multiplier by the position in Roster.STAFF_SKILLS (assistant .. legend). */
    static final double[] SKILL_SALARY_MULTI = {0.5, 0.6, 1.0, 1.6, 3.2, 4.0, 5.0};

    /** Equipment class type ids (WeaponCommon.EQCLASSTYPES) of each weapon tab of the assets page. */
    static final String[][] WEAPON_TABS = {{}, {"2"}, {"3"}, {"4"}, {"5"}, {"9"}, {"8"}, {"1", "7", "11"}, {"6"}};
    /** The same for the ammo tabs: all, energy, ballistic, missile, naval, AP, misc; tab 7 lists all ammo. */
    static final String[][] AMMO_TABS = {{}, {"2"}, {"3"}, {"4"}, {"9"}, {"8"}, {"1", "7", "11"}, {}};

    /**
     * Only the dialog methods need an instance; everything else is static.
     */
    public RosterCommon() {
    }

    // ---------------------------------------------------------------------------------------
    // Nested types
    // ---------------------------------------------------------------------------------------

    public static class Rank implements Serializable {
        private static final long serialVersionUID = 1L;
        String rankname;
        /**
         * One of the RANK_TYPE_CODES.
         */
        String type;
        /**
         * Name of the rank list this rank belongs to; GetRankList groups ranks by it and matches
         * it against a faction's ranklist.
         */
        String faction;
        /** 1..9 other ranks (OR-n), 10 officer designate, 11.. officers (OF-n). */
        int level;

        public Rank(String rankname, String type, String faction, int level) {
            this.rankname = rankname;
            this.type = type;
            this.faction = faction;
            this.level = level;
        }

        /** 1.0 for the lowest rank, +5% per other rank, 1.5 for officer designate, +20% per officer rank. */
        public double getRankSalaryMultiplier() {
            // Rounded to two decimals. Level 5 gives 1.0 + 0.05 × 4 = 1.2. A level of 0 or below
            // is raised to 1 and gives 1.0.
            if (level < 10) return Math.round((1.0 + 0.05 * (Math.max(level, 1) - 1)) * 100) / 100.0;
            // Level 10 gives 1.5, level 12 gives 1.5 + 0.4 = 1.9, and the level 18 Khan gives 2.7.
            return Math.round((1.5 + 0.2 * (level - 10)) * 100) / 100.0;
        }

        /** The rank of that name (ignoring case), or null. */
        public static Rank getRankByName(List<Rank> ranks, String name) {
            // The name is trimmed before the case-insensitive compare. When several ranks share a
            // name, the first in list order wins.
            if (ranks == null || name == null) return null;
            for (Rank r : ranks)
                if (r.rankname.equalsIgnoreCase(name.trim())) return r;
            return null;
        }
    }

    public static class Occupation_field implements Serializable {
        private static final long serialVersionUID = 1L;
        String fieldname;
        String type;
        /** Monthly base salary in C-Bills. */
        double salary;

        public Occupation_field(String fieldname, String type, double salary) {
            this.fieldname = fieldname;
            this.type = type;
            this.salary = salary;
        }

        /** Base salary times the skill multiplier (Roster.STAFF_SKILLS position) and the rank multiplier. */
        public long getSuggestedSalary(int skillposition, Rank rank) {
            // A skill position outside the table counts as 1.0, as does a null rank.
            double multi = (skillposition >= 0 && skillposition < SKILL_SALARY_MULTI.length) ? SKILL_SALARY_MULTI[skillposition] : 1.0;
            double rankmulti = rank == null ? 1.0 : rank.getRankSalaryMultiplier();
            // Example: MechWarrior at 1500, position 2 (1.0) and Sergeant at level 5 (1.2) gives
            // 1800.
            return Math.round(salary * multi * rankmulti);
        }

        /**
         * Same lookup rules as getRankByName: trimmed, case-insensitive, first match, null for
         * null input.
         */
        public static Occupation_field getOccupationByName(List<Occupation_field> list, String name) {
            if (list == null || name == null) return null;
            for (Occupation_field o : list)
                if (o.fieldname.equalsIgnoreCase(name.trim())) return o;
            return null;
        }
    }

    /** A selectable roster picture: a logo of another roster ("R") or a built-in logo ("A"). */
    public static class PictureEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String filename;
        String unitname;
        String type;

        public PictureEntry(int id, String filename, String unitname, String type) {
            this.id = id;
            this.filename = filename;
            this.unitname = unitname;
            this.type = type;
        }

        /**
         * Any type other than "R" or "A" gives an empty label.
         */
        public String getTypeName() {
            if ("R".equals(type)) return "Roster logo";
            if ("A".equals(type)) return "Built-in logo";
            return "";
        }
    }

    /**
     * Called once with the tapped rank; Cancel dismisses without calling it.
     */
    public interface RankList_Response {
        void HandleResponse(Rank selection);
    }

    public interface Occupation_List_Response {
        void HandleResponse(Occupation_field selection);
    }

    /**
     * Receives a new Skill built from the chosen catalog skill and the chosen level, only on OK.
     */
    public interface SkillSelector_Response {
        void HandleResponse(Skill newskill);
    }

    /**
     * Receives a new Trait with the chosen value, only on OK.
     */
    public interface TraitSelector_Response {
        void HandleResponse(Trait newtrait);
    }

    // ---------------------------------------------------------------------------------------
    // Catalogs
    // ---------------------------------------------------------------------------------------

    public static List<Rank> getRanks() {
        // A new list on every call, so callers may change it freely.
        List<Rank> r = new ArrayList<>();
        // Generic ranks use levels 1 to 16 in order.
        String g = "Generic";
        r.add(new Rank("Recruit", "E", g, 1));
        r.add(new Rank("Private", "E", g, 2));
        r.add(new Rank("Private First Class", "E", g, 3));
        r.add(new Rank("Corporal", "E", g, 4));
        r.add(new Rank("Sergeant", "N", g, 5));
        r.add(new Rank("Staff Sergeant", "N", g, 6));
        r.add(new Rank("Sergeant Major", "N", g, 7));
        r.add(new Rank("Warrant Officer", "W", g, 8));
        r.add(new Rank("Chief Warrant Officer", "W", g, 9));
        r.add(new Rank("Officer Cadet", "J", g, 10));
        r.add(new Rank("Lieutenant", "J", g, 11));
        r.add(new Rank("Captain", "J", g, 12));
        r.add(new Rank("Major", "S", g, 13));
        r.add(new Rank("Lieutenant Colonel", "S", g, 14));
        r.add(new Rank("Colonel", "S", g, 15));
        r.add(new Rank("General", "S", g, 16));
        String c = "Clan";
        // Clan ranks reuse the level of the comparable generic rank, so the salary multiplier
        // lines up; Khan at 18 sits above General.
        r.add(new Rank("Warrior", "E", c, 2));
        r.add(new Rank("Point Commander", "N", c, 5));
        r.add(new Rank("Star Commander", "J", c, 11));
        r.add(new Rank("Star Captain", "J", c, 12));
        r.add(new Rank("Star Colonel", "S", c, 14));
        r.add(new Rank("Galaxy Commander", "S", c, 16));
        r.add(new Rank("Khan", "S", c, 18));
        return r;
    }

    public static List<String> getRanksTxt(List<Rank> ranks) {
        List<String> res = new ArrayList<>();
        // Drops repeated names and keeps the first occurrence's order.
        for (Rank r : ranks) if (!res.contains(r.rankname)) res.add(r.rankname);
        return res;
    }

    public static List<Occupation_field> getOccupations() {
        List<Occupation_field> o = new ArrayList<>();
        // Base monthly salaries; the suggested pay scales these by skill and rank.
        o.add(new Occupation_field("MechWarrior", "C", 1500));
        o.add(new Occupation_field("Aerospace Pilot", "C", 1500));
        o.add(new Occupation_field("Vehicle Crew", "C", 900));
        o.add(new Occupation_field("Conventional Aircraft Pilot", "C", 900));
        o.add(new Occupation_field("Battle Armor Infantry", "C", 960));
        o.add(new Occupation_field("Infantry", "C", 750));
        o.add(new Occupation_field("Tech", "T", 800));
        o.add(new Occupation_field("Astech", "T", 400));
        o.add(new Occupation_field("Doctor", "M", 1500));
        o.add(new Occupation_field("Medic", "M", 400));
        o.add(new Occupation_field("Administrator", "A", 500));
        o.add(new Occupation_field("DropShip Crew", "V", 1000));
        o.add(new Occupation_field("JumpShip Crew", "V", 1000));
        return o;
    }

    public static List<String> getOccupationsTxt(List<Occupation_field> occupations) {
        List<String> res = new ArrayList<>();
        // Unlike getRanksTxt this keeps duplicates, so text positions stay aligned with list
        // positions.
        for (Occupation_field o : occupations) res.add(o.fieldname);
        return res;
    }

    /** Skill catalog; value is the default skill level. */
    public static List<Skill> getSkills() {
        // Ids come from the position in this array. Inserting a name in the middle shifts the ids
        // of all later skills, and the selectors match skills by id.
        String[] names = {"Gunnery/'Mech", "Piloting/'Mech", "Gunnery/Aerospace", "Piloting/Aerospace",
                "Gunnery/Vehicle", "Driving", "Gunnery/Battlesuit", "Anti-'Mech", "Small Arms", "Tactics",
                "Strategy", "Leadership", "Medicine", "Tech/'Mech", "Tech/Aero", "Tech/Mechanic",
                "Tech/Battle Armor", "Administration", "Negotiation"};
        List<Skill> res = new ArrayList<>();
        // Every skill starts at level 4.
        for (int i = 0; i < names.length; i++) res.add(new Skill(i + 1, names[i], 4));
        return res;
    }

    /** Trait catalog; value to rangemax is the range a trait may take. */
    public static List<Trait> getTraits() {
        List<Trait> t = new ArrayList<>();
        // Ids are given explicitly, so reordering these lines keeps each trait's id.
        t.add(new Trait(1, "Fast Learner", 1));
        t.add(new Trait(2, "Toughness", 1));
        t.add(new Trait(3, "Pain Resistance", 1));
        t.add(new Trait(4, "Combat Sense", 1));
        t.add(new Trait(5, "Natural Aptitude", 1, 2));
        t.add(new Trait(6, "Sixth Sense", 1));
        t.add(new Trait(7, "Connections", 1, 5));
        // A range can cross zero; Wealth allows -3 to 3, seven values in the picker.
        t.add(new Trait(8, "Wealth", -3, 3));
        t.add(new Trait(9, "Reputation", -3, 3));
        t.add(new Trait(10, "Glass Jaw", -1));
        t.add(new Trait(11, "Slow Learner", -1));
        // Drawback ranges are negative; Unlucky runs from -3 to -1.
        t.add(new Trait(12, "Unlucky", -3, -1));
        return t;
    }

    /** Logos offered besides the ones of other rosters (server pictures). */
    public static List<PictureEntry> getRosterLogos() {
        List<PictureEntry> res = new ArrayList<>();
        // Id 0 with type "A" marks the one built-in choice.
        res.add(new PictureEntry(0, "0000.png", "Default logo", "A"));
        return res;
    }

    // ---------------------------------------------------------------------------------------
    // Weapons and ammo of the assets page
    // ---------------------------------------------------------------------------------------

    static List<Mechtech_wpn> WeaponsOfClasses(String[] classes, boolean ammoonly) {
        List<Mechtech_wpn> res = new ArrayList<>();
        // Without a database handle or weapon map the result is empty rather than an error.
        if (MFRosterEditor.db == null) return res;
        HashMap<Integer, Mechtech_wpn> all = MFRosterEditor.db.getAllWeapons_Map();
        if (all == null) return res;
        for (Mechtech_wpn w : all.values()) {
            // Weapons without a name are skipped, so the name sort below never meets a null.
            if (w == null || w._wpn_name == null) continue;
            // For ammo tabs, only weapons with a non-empty ammo type are kept.
            if (ammoonly && (w._ammo_type == null || w._ammo_type.length() < 1)) continue;
            // An empty class array, as in tab 0, means no class filter. Otherwise the weapon's
            // class id must equal one of the strings, and a null class id never matches.
            if (classes.length > 0) {
                boolean match = false;
                for (String c : classes) if (c.equals(w._eq_class_type_id)) match = true;
                if (!match) continue;
            }
            res.add(w);
        }
        // The map gives no defined order, so the list is sorted by name, ignoring case.
        Collections.sort(res, new Comparator<Mechtech_wpn>() {
            public int compare(Mechtech_wpn a, Mechtech_wpn b) {
                return a._wpn_name.compareToIgnoreCase(b._wpn_name);
            }
        });
        return res;
    }

    /** Weapons of a tab: all, energy, ballistic, missile, melee, naval, AP, misc, construction. */
    public static List<Mechtech_wpn> getWeapons_for_Roster(int tab) {
        // An out-of-range tab falls back to tab 0, all weapons. For example, tab 7 selects classes
        // 1, 7 and 11.
        if (tab < 0 || tab >= WEAPON_TABS.length) tab = 0;
        return WeaponsOfClasses(WEAPON_TABS[tab], false);
    }

    /** Ammo-using weapons of an ammo tab; tab 7 (all ammo without a weapon) gives none. */
    public static List<Mechtech_wpn> getAmmoWeapons_for_Roster(int tab) {
        // This check must come before the table lookup, because AMMO_TABS[7] is empty and would
        // otherwise mean every ammo weapon.
        if (tab == 7) return new ArrayList<>();
        if (tab < 0 || tab >= AMMO_TABS.length) tab = 0;
        return WeaponsOfClasses(AMMO_TABS[tab], true);
    }

    /** Ammo types the weapon can load (by its ammo type codes); every ammo type for null. */
    public static List<Mechtech_ammo> getAmmo_for_Roster(Mechtech_wpn weapon) {
        List<Mechtech_ammo> res = new ArrayList<>();
        List<Mechtech_ammo> all = DatabaseHandler.getAllAmmos();
        if (all == null) return res;
        for (Mechtech_ammo a : all) {
            // A null weapon means no filter: every ammo type is returned.
            if (weapon == null) {
                res.add(a);
                continue;
            }
            // A weapon with no codes, or an ammo with no user list, gives no match.
            if (weapon.ammo_type_codes == null || a.wpn_used_by == null) continue;
            for (String code : weapon.ammo_type_codes) {
                // The break adds each ammo at most once, even when several of the weapon's codes
                // match it.
                if (a.wpn_used_by.contains(code.trim())) {
                    res.add(a);
                    break;
                }
            }
        }
        return res;
    }

    // ---------------------------------------------------------------------------------------
    // Selector dialogs
    // ---------------------------------------------------------------------------------------

    /**
     * Rank picker: a spinner of the rank lists (the roster's faction list first selected when it
     * has ranks) over the ranks of the chosen list.
     */
    public void GetRankList(final Context context, String title, List<Faction> factions, final List<Rank> ranks, int factionindex, final RankList_Response response) {
        // Distinct rank list names in first-seen order; these fill the spinner.
        final List<String> lists = new ArrayList<>();
        for (Rank r : ranks) if (!lists.contains(r.faction)) lists.add(r.faction);
        int selected = 0;
        // Starts on the faction's rank list only when the index is valid and that list exists
        // among the ranks; otherwise it starts on the first list.
        if (factions != null && factionindex >= 0 && factionindex < factions.size() && factions.get(factionindex).ranklist != null) {
            int idx = lists.indexOf(factions.get(factionindex).ranklist);
            if (idx > -1) selected = idx;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Spinner listspinner = new Spinner(context);
        ArrayAdapter<String> la = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, lists);
        la.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listspinner.setAdapter(la);
        // Set before the listener is attached; the rows for this starting list are filled by hand
        // below.
        listspinner.setSelection(selected);
        layout.addView(listspinner);
        final ListView listview = new ListView(context);
        // Shared by the adapter, the spinner listener and the click listener, so it is cleared and
        // refilled in place, never replaced.
        final List<Rank> shown = new ArrayList<>();
        final RosterEditor_RankAdapter adapter = new RosterEditor_RankAdapter(context, R.layout.rostereditor_ranklist_item, shown);
        listview.setAdapter(adapter);
        layout.addView(listview);

        AlertDialog.Builder builder = MFCommon.getDialogBuilder(context);
        builder.setTitle(title);
        builder.setView(layout);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Created before the click listener so the listener can dismiss it after a pick.
        final AlertDialog dialog = builder.create();

        listspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing first means a selection callback that arrives after the dialog appears
                // refills the rows without duplicating them.
                shown.clear();
                for (Rank r : ranks) if (r.faction.equals(lists.get(position))) shown.add(r);
                adapter.notifyDataSetChanged();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no ranks, lists is empty and nothing is added, leaving an empty rank list.
        for (Rank r : ranks) if (!lists.isEmpty() && r.faction.equals(lists.get(selected))) shown.add(r);
        adapter.notifyDataSetChanged();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same shown list the adapter displays.
                response.HandleResponse(shown.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void GetOccupationList(Context context, String title, final List<Occupation_field> occupations, final Occupation_List_Response response) {
        ListView listview = new ListView(context);
        listview.setAdapter(new RosterEditor_OccupationAdapter(context, R.layout.rostereditor_ranklist_item, occupations));
        AlertDialog.Builder builder = MFCommon.getDialogBuilder(context);
        builder.setTitle(title);
        builder.setView(listview);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // A tap returns the occupation at that position and closes the dialog; there is no OK
        // button.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                response.HandleResponse(occupations.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Skill picker: a skill spinner and a level spinner (0..10). A new skill (edit false) can be
     * none the person already has; editing offers the edited skill too and starts on its values.
     */
    public void GetSkillSelector(Context context, String title, List<Skill> skills, boolean edit, Skill existing, List<Skill> current, final SkillSelector_Response response) {
        final List<Skill> offered = new ArrayList<>();
        for (Skill s : skills) {
            boolean have = false;
            if (current != null)
                for (Skill c : current) if (c.id == s.id && !(edit && existing != null && existing.id == s.id)) have = true;
            if (!have) offered.add(s);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Spinner skillspinner = new Spinner(context);
        skillspinner.setAdapter(new RosterSkillAdapter(context, R.layout.roster_skilllist_item, offered, false));
        layout.addView(skillspinner);
        final Spinner valuespinner = new Spinner(context);
        List<String> values = new ArrayList<>();
        // Levels 0 to 10 in order, so a spinner position equals its level, which OK relies on.
        for (int i = 0; i <= 10; i++) values.add(Integer.toString(i));
        ArrayAdapter<String> va = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, values);
        va.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valuespinner.setAdapter(va);
        layout.addView(valuespinner);

        // A new skill starts at the first offered skill's default level; editing starts at the
        // edited skill's level.
        int startvalue = offered.isEmpty() ? 0 : offered.get(0).value;
        if (edit && existing != null) {
            for (int i = 0; i < offered.size(); i++)
                if (offered.get(i).id == existing.id) skillspinner.setSelection(i);
            startvalue = existing.value;
        }
        // Clamped so the selection stays within the 11 entries.
        valuespinner.setSelection(Math.max(0, Math.min(10, startvalue)));
        skillspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean first = true;

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call only reports the starting selection and keeps the starting level.
                if (first) { first = false; return; }
                // Later picks load that skill's default level.
                valuespinner.setSelection(Math.max(0, Math.min(10, offered.get(position).value)));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        AlertDialog.Builder builder = MFCommon.getDialogBuilder(context);
        // An empty title gets a default based on add or edit.
        builder.setTitle(title.length() > 0 ? title : (edit ? "Edit skill" : "Add skill"));
        builder.setView(layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int pos = skillspinner.getSelectedItemPosition();
                // With nothing offered, OK sends no callback and just closes.
                if (pos >= 0 && pos < offered.size()) {
                    Skill s = offered.get(pos);
                    // The level is the value spinner's position, because position and level are
                    // equal.
                    response.HandleResponse(new Skill(s.id, s.name, valuespinner.getSelectedItemPosition()));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Trait picker: a trait spinner and a value spinner over the trait's range (value to
     * rangemax). A new trait can be none the person already has.
     */
    public void GetTraitSelector(final Context context, String title, List<Trait> traits, boolean edit, Trait existing, List<Trait> current, final TraitSelector_Response response) {
        final List<Trait> offered = new ArrayList<>();
        for (Trait t : traits) {
            boolean have = false;
            if (current != null)
                for (Trait c : current) if (c.id == t.id && !(edit && existing != null && existing.id == t.id)) have = true;
            if (!have) offered.add(t);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Spinner traitspinner = new Spinner(context);
        traitspinner.setAdapter(new RosterTraitAdapter(context, R.layout.roster_skilllist_item, offered, false));
        layout.addView(traitspinner);
        final Spinner valuespinner = new Spinner(context);
        final List<String> values = new ArrayList<>();
        final ArrayAdapter<String> va = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, values);
        va.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valuespinner.setAdapter(va);
        layout.addView(valuespinner);

        // Starts on the edited trait when editing, otherwise on the first offered trait.
        int startpos = 0;
        if (edit && existing != null)
            for (int i = 0; i < offered.size(); i++)
                if (offered.get(i).id == existing.id) startpos = i;
        if (!offered.isEmpty()) {
            // The values are filled before the value is selected, so indexOf below can find it.
            FillTraitValues(offered.get(startpos), values);
            va.notifyDataSetChanged();
            traitspinner.setSelection(startpos);
            if (edit && existing != null) {
                int vi = values.indexOf(Integer.toString(existing.value));
                // A stored value outside the trait's range leaves the value spinner at its first
                // entry.
                if (vi > -1) valuespinner.setSelection(vi);
            }
        }
        traitspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean first = true;

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skipping the first report keeps the edited trait's stored value instead of
                // resetting it.
                if (first) { first = false; return; }
                FillTraitValues(offered.get(position), values);
                va.notifyDataSetChanged();
                // A new trait choice starts at the lowest value of its range.
                valuespinner.setSelection(0);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        AlertDialog.Builder builder = MFCommon.getDialogBuilder(context);
        builder.setTitle(title.length() > 0 ? title : (edit ? "Edit trait" : "Add trait"));
        builder.setView(layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int pos = traitspinner.getSelectedItemPosition();
                if (pos >= 0 && pos < offered.size()) {
                    Trait t = offered.get(pos);
                    int value = t.value;
                    try {
                        // If nothing is selected, the lookup throws and the catalog value is used
                        // instead.
                        value = Integer.parseInt(values.get(valuespinner.getSelectedItemPosition()));
                    } catch (Exception e) {
                        value = t.value;
                    }
                    // The range end is carried over so a later edit can rebuild the same value
                    // list.
                    response.HandleResponse(new Trait(t.id, t.name, value, t.rangemax));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fills values in place so the adapter holding the same list sees the change after
     * notifyDataSetChanged.
     */
    static void FillTraitValues(Trait t, List<String> values) {
        values.clear();
        // Taking min and max makes the order of value and rangemax irrelevant. Unlucky (-3, -1)
        // gives "-3", "-2", "-1".
        int from = Math.min(t.value, t.rangemax);
        int to = Math.max(t.value, t.rangemax);
        for (int v = from; v <= to; v++) values.add(Integer.toString(v));
    }
}
