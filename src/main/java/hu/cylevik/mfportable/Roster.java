/*
 * Holds one roster: summary numbers about its combat units plus six text sections (history,
 * financials, staff, org units, assets, ammo), each stored as a marker letter followed by JSON
 * text. UnpackFields parses those sections into the nested Unit_Events, Transaction, Contract,
 * Staff (with Skill and Trait), SubUnit, Asset and Ammo lists and then calls CalculateCosts, while
 * PackFields writes the lists back into the same strings. RegenerateRoster recomputes per-type
 * totals and the average rating from roster_units. CalculateCosts derives wages, contract income,
 * balance, asset value, cost and tonnage from the unpacked lists, so those lists must be non-null
 * before it runs. The nested types also carry static helpers that find an entry by id and choose a
 * new id.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * clone is shallow, so a cloned roster shares every list and map with the original.
 */
public class Roster implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared pattern for every date string here: constructors parse with it and PackFields formats
     * lastchange and currentdate with it. A string that fails to parse leaves the matching Date
     * null while the raw string is kept.
     */
    public static final SimpleDateFormat WHEN_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final String[] TRANSACTION_TYPES = {"Income", "Expense"};
    /**
     * CalculateCosts treats contract_type 0 as income (added) and any other value as expense
     * (subtracted), which matches the order of these two labels.
     */
    public static final String[] CONTRACT_TYPES = {"Delivery (income) ", "Service or Subcontractor (expense)"};
    public static final String[] STAFF_STATUS = {"Active", "Inactive", "Injured", "Medical tretament", "On leave", "MIA", "KIA", "Left"};
    /**
     * Indexed by Staff.status in CalculateCosts: positions 0, 2, 3 and 4 (Active, Injured, Medical
     * tretament, On leave) pay full salary, and the other status positions pay nothing.
     */
    public static final Double[] STAFF_STATUS_SALARY_MULTI = {1.0, 0.0, 1.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0};
    /**
     * One drawable per status position, read in the same order as STAFF_STATUS.
     */
    public static final Integer[] STAFF_STATUS_ICONS = {R.drawable.roster_status_ok, R.drawable.roster_status_inactive, R.drawable.roster_status_injured, R.drawable.roster_status_medical, R.drawable.roster_status_leave, R.drawable.roster_status_mia, R.drawable.roster_status_kia, R.drawable.roster_status_left, R.drawable.faction_empty};
    public static final String[] STAFF_SKILLS = {"Assistant/Able-body", "Green", "Regular", "Veteran", "Elite", "Ace", "Legend"};
    public static final String[] SUPPORT_STAFF_TECHNICAL_SKILLS = {"7+", "9+", "7+", "6+", "5+",};
    public static final String[] SUPPORT_STAFF_MEDICAL_SKILLS = {"8+", "10+","8+", "7+", "6+",};
    public static final String[] SUPPORT_STAFF_GUNNERY_SKILLS = {"8", "8","8", "7", "7",};
    public static final String[] SUPPORT_STAFF_ANTI_MECH_SKILLS = {"7", "8","7", "6", "5",};
    public static final String[] TECH_RATING = {"A","B","C","D","E","F",};
    /**
     * Parallel to TECH_RATING by index: rating "C" maps to 0, "A" to -4 and "F" to +3.
     */
    public static final Integer[] TECH_RATING_MODIFIER = {-4,-2,0,1,2,3};
    public static final String[] UNIT_QUALITY_RATING = {"A","B","C","D","E","F",};
    /**
     * Parallel to UNIT_QUALITY_RATING by index: "A" gives +3, "D" gives 0 and "F" gives -2.
     */
    public static final Integer[] UNIT_QUALITY_RATING_MODIFIER = {+3,+2,+1,0,-1,-2};
    public static final String[] ASSET_CONDITION = {"New","Used","Damaged","Salvage","Destroyed",};
    /**
     * One color value per ASSET_CONDITION entry, in the same order.
     */
    public static final Integer[] ASSET_CONDITION_COLORCODES = {40960, 160, 8388608, 10526720, 8421504,};
    public static final String[] EQUIPMENT_RATING = {"A (Salvage)","B (Poor)","C (Fair)","D (Average)","E (Good)","F (Excellent)"};
    public static final String[] QUALITY_RATING = {"A (Salvage)","B (Poor)","C (Fair)","D (Average)","E (Good)","F (Excellent)"};
    /**
     * Cost factor per QUALITY_RATING position: "D (Average)" keeps the price at 1.0, while "F
     * (Excellent)" raises it by 30% and "A (Salvage)" lowers it by 20%.
     */
    public static final Double[] QUALITY_RATING_COST_MODIFIER = {0.8,0.9,0.95,1.0,1.1,1.3};
    public static final Integer TRANSACTIONLIST_MAX_SIZE = 25;
    public static String CUSTOM_SKILLRECORD_SEPARATOR = ",";
    public static String CUSTOM_SKILLENTRY_SEPARATOR = "XBRKX";

    /**
     * Per unit-type totals keyed by the abbreviation from Roster_Unit.get_unitABR.
     * RegenerateRoster clears and refills all five maps, and unittons holds whole-number tonnage.
     */
    HashMap<String, Integer> unitcount;
    HashMap<String, Long> unitbv;
    HashMap<String, Long> unitbv2;
    HashMap<String, Long> unittons;
    HashMap<String, Long> unitpv;

    public static class Unit_Events implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        /**
         * The raw date strings are what PackFields writes back; the Date fields below are parsed
         * from them only in the constructor and are not refreshed if the strings change later.
         */
        String fromdate_str;
        String todate_str;
        String place;
        String event;
        String title;

        Date fromdate;
        Date todate;

        /**
         * Stores the texts as given and parses both dates. A parse failure, including a null
         * string, is swallowed, so one bad date never stops the history section from loading.
         */
        public Unit_Events(String fd, String td, String pl, String ev, String ti)
        {
            fromdate_str = fd;
            todate_str = td;
            place = pl;
            event = ev;
            title = ti;
            try {
                fromdate = WHEN_FORMAT.parse(fromdate_str);
            } catch (Exception ignored) { fromdate=null;}
            try {
                todate = WHEN_FORMAT.parse(todate_str);
            } catch (Exception ignored) { todate=null;}
        }

        /**
         * Shallow copy: the Date objects are shared with the original.
         */
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * One ledger entry. amount is a whole number, and the date text in when is kept verbatim for
     * PackFields and parsed once into whendate.
     */
    public static class Transaction implements  Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        int id;
        long amount;
        String when;
        int transaction_type;
        String reason;

        Date whendate;

        public Transaction (int i, long a, String w, int tt, String r)
        {
            id=i;
            amount = a;
            when = w;
            transaction_type = tt;
            reason = r;
            // A null or unparsable when leaves whendate null instead of failing, so UnpackFields
            // can still load the rest of the financials.
            try {
                whendate = WHEN_FORMAT.parse(when);
            } catch (Exception e) { whendate = null; };
        }

        @Override
        protected Transaction clone() throws CloneNotSupportedException {
            return (Transaction) super.clone();
        }

        /**
         * Linear scan returning the list position, not the id, of the first entry with the given
         * id, or -1 when none matches.
         */
        public static int GetTransactionIndexById(List<Transaction> l,int id) {
            int c= 0;
            for (Transaction q: l) {
                if (q.id == id)
                    return c;
                c++;
            }
            return -1;
        }

        /**
         * Next id is one above the current maximum: ids 3 and 7 give 8, and an empty list gives 1.
         * Ids at or below zero never raise the maximum, and gaps left by removed entries are not
         * reused.
         */
        public static int GetNewID(List<Transaction> l) {
            int max =0;
            for (Transaction q:l)
                if (q.id>max)
                    max=q.id;
            max++;
            return max;
        }
    }

    /**
     * CalculateCosts counts a contract only when active equals 1, and then adds pay_amount for
     * contract_type 0 and subtracts it for any other type.
     */
    public static class Contract implements  Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        int id;
        long pay_amount;
        int contract_type;
        String fromdate_str;
        String todate_str;
        String subject;
        String conditions;
        String partner;
        int active;

        Date fromdate;
        Date todate;

        public Contract(int i, long a, int ct, String f, String t, String s, String c, String p, int ac)
        {
            id=i;
            pay_amount = a;
            contract_type = ct;
            fromdate_str = f;
            todate_str = t;
            subject = s;
            conditions = c;
            partner = p;
            active = ac;
            // A failed parse leaves the Date null. The raw strings are still stored, and they are
            // what PackFields writes.
            try {
                fromdate = WHEN_FORMAT.parse(fromdate_str);
            } catch (Exception e) {
                fromdate = null;
            }
            try {
                todate = WHEN_FORMAT.parse(todate_str);
            } catch (Exception e) {
                todate = null;
            }
        }

        @Override
        protected Contract clone() throws CloneNotSupportedException {
            return (Contract) super.clone();
        }

        /**
         * Position lookup with the same rules as the transaction version: first match wins, -1
         * when absent.
         */
        public static int GetContractIndexById(List<Contract> l, int id) {
            int c = 0;
            for (Contract q: l) {
                if (q.id == id)
                    return c;
                c++;
            }
            return -1;
        }

        /**
         * One above the highest id present; an empty list gives 1.
         */
        public static int GetNewID(List<Contract> l) {
            int max =0;
            for (Contract q:l)
                if (q.id>max)
                    max=q.id;
            max++;
            return max;
        }

        /**
         * Draws values from 0 to 99999 with a fresh Random until one matches no contract id,
         * rescanning the whole list after each draw. 0 is a possible result, unlike GetNewID which
         * starts at 1.
         */
        public static int getRandomID(List<Contract> l) {
            Random rn = new Random();
            boolean unique=false;
            int rnv=0;
            while (!unique)
            {
                rnv = rn.nextInt(100000);
                unique = true;
                for (Contract q: l)
                    if (q.id==rnv)
                        unique = false;
            }
            return rnv;
        }
    }

    /**
     * A named skill value attached to a Staff entry; id, name and value round-trip through the
     * staff section under the keys id, name and val.
     */
    public static class Skill implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        int id;
        String name;
        int value;

        public Skill(int i, String nm, int vl)
        {
            id = i;
            name = nm;
            value = vl;
        }

        @Override
        protected Skill clone() throws CloneNotSupportedException {
            return (Skill) super.clone();
        }

        /**
         * Linear scan for the position of the first Skill whose id matches.
         */
        public static int getIndexById(List<Skill> l, int id) {
            int c=0;
            for (Skill s: l) {
                if (s.id == id)
                    return c;
                c++;
            }
            return 0;
        }
    }

    /**
     * A named trait with a value and an upper bound; rangemax is stored as maxval in the staff
     * section.
     */
    public static class Trait implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        int id;
        String name;
        int value;
        int rangemax;

        public Trait(int i, String nm, int vl, int mx)
        {
            id = i;
            name = nm;
            value = vl;
            rangemax = mx;
        }

        /**
         * Two-value form: rangemax starts equal to value, so Trait(1, "X", 3) has value 3 and
         * rangemax 3.
         */
        public Trait(int i,String nm, int vl)
        {
            this(i,nm,vl,vl);
        }

        @Override
        protected Trait clone() throws CloneNotSupportedException {
            return (Trait) super.clone();
        }

        /**
         * Linear scan for the position of the first Trait whose id matches.
         */
        public static int getIndexById(List<Trait> l, int id) {
            int c=0;
            for (Trait s: l) {
                if (s.id == id)
                    return c;
                c++;
            }
            return 0;
        }
    }

    /**
     * One staff entry. id is stored with the entry, as the commanding officer and the org unit
     * leaders refer to it. count multiplies the salary in CalculateCosts.
     */
    public static class Staff implements Serializable,Cloneable {
        private static final long serialVersionUID = 1L;
        int id;
        String rank;
        String name;
        String role;
        String fromdate;
        String todate;
        int status;
        long salary;
        int orgunit_id;
        int skilllevel;
        String notes;
        String born;
        String injuries;
        int healtime;
        String injured_at_str;
        /**
         * Plain strings kept alongside skill_list and trait_list; the lists are what UnpackFields
         * fills.
         */
        String specskills;
        String spectraits;
        /**
         * Parsed once from injured_at_str; null when that string is missing or not in WHEN_FORMAT.
         */
        Date injured_at;
        int count;

        /**
         * Derived by setFullname from rank and name; nothing else updates it, so it must be
         * refreshed after either changes.
         */
        String fullname;
        List<Skill> skill_list;
        List<Trait> trait_list;

        /**
         * The argument order differs from the field order. no becomes notes, inj becomes
         * injuries, and myu becomes orgunit_id.
         */
        public Staff(int id,String r,String n,String ro,String f,String e,int s,long sal, int myu,int lvl,String no,String bo,String inj,int ht,String iatst,
                     List<Skill> sll,List<Trait> stl, int c)
        {
            this.id = id;
            rank = r;
            name = n;
            role = ro;
            fromdate = f;
            todate = e;
            status = s;
            salary = sal;
            orgunit_id = myu;
            skilllevel = lvl;
            notes = no;
            born = bo;

            healtime = ht;
            injuries = inj;
            injured_at_str = iatst;

            // A missing or malformed injury date is tolerated, so the rest of the staff entry
            // still loads.
            try {
                injured_at = WHEN_FORMAT.parse(injured_at_str);
            } catch (Exception ignored) { injured_at=null; }

            // rank must be non-null here, because setFullname calls rank.length().
            setFullname();
            skill_list = sll;
            trait_list = stl;
            count = c;
        }

        /**
         * Shallow: skill_list and trait_list are shared between the copy and the original.
         */
        @Override
        protected Staff clone() throws CloneNotSupportedException {
            return (Staff) super.clone();
        }

        /**
         * Joins rank and name with one space only when rank is non-empty: "Lt" and "Alpha" give
         * "Lt Alpha", while an empty rank gives just "Alpha".
         */
        public void setFullname()
        {
            fullname = rank+(rank.length()>0 ? " ":"")+name;
        }

        /**
         * Returns the matching id, not the list position, or -1 when nothing matches. The compared
         * text is always rank, a space and name, built here rather than read from fullname; nm
         * must be non-null.
         */
        public static int GetStaffIDByName(List<Staff> l, String nm) {
            for (Staff s : l)
                if (nm.equals(s.rank + " " + s.name))
                    return s.id;
            return -1;
        }

        /**
         * Position of the first entry with this id, or -1 when absent.
         */
        public static int GetStaffIndexById(List<Staff> l, int id) {
            int c=0;
            for (Staff s: l) {
                if (s.id == id)
                    return c;
                c++;
            }
            return -1;
        }

        /**
         * One above the highest id in the list, so it never repeats an id already present; an
         * empty list gives 1.
         */
        public static int GetNewID(List<Staff> l) {
            int max =0;
            for (Staff q:l)
                if (q.id>max)
                    max=q.id;
            max++;
            return max;
        }
    }

    /**
     * A node in the organisational tree. parent_id -1 marks a top-level unit; children, counts and
     * fullname are derived at runtime and are not written by PackFields.
     */
    public static class SubUnit implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        int id;
        String name;
        String leader;
        int parent_id;
        String ordercode;
        int level;
        int colorcode;
        int leader_id;
        List<Integer> children;
        HashMap<String, Integer> counts;
        String fullname;

        /**
         * children starts empty until GenerateChildren runs, and fullname starts as the bare name
         * until setFullname is called.
         */
        public SubUnit(int i, String n, String l, int p, String o, int lv, int c, int lid)
        {
            id = i;
            name = n;
            leader = l;
            parent_id = p;
            ordercode = o;
            level = lv;
            colorcode = c;
            leader_id = lid;
            children = new ArrayList<Integer>();
            counts = new HashMap<String, Integer>();
            fullname = name;
        }

        /**
         * Shallow: the children list and counts map are shared with the copy.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Rebuilds every children list from parent_id. The first pass clears all lists and indexes
         * units by id, so the second pass can attach a child whatever its position relative to its
         * parent; without the clear, repeated calls would add the same child id again.
         */
        public static void GenerateChildren(List<SubUnit> lsu)
        {
            Map<Integer,SubUnit> um = new HashMap<Integer,SubUnit>();
            for (SubUnit q : lsu) {
                q.children.clear();
                um.put(q.id, q);
            }
            for (SubUnit q : lsu) {
                // Roots carry -1 and are attached to no parent.
                if (q.parent_id>-1) {
                    SubUnit qp = um.get(q.parent_id);
                    qp.children.add(q.id);
                }
            }
        }

        public void Recount(List<Roster_Unit> ru)
        {
            if (counts==null)
                counts = new HashMap<String,Integer>();
            else
                counts.clear();

            counts.put("M", 0);
            counts.put("B", 0);
            counts.put("P", 0);
            counts.put("V", 0);
            counts.put("S", 0);
            counts.put("A", 0);
            counts.put("I", 0);

            for (Roster_Unit q: ru)
                if (q.org_unit_id == id)
                    counts.put(q._unittype,counts.get(q._unittype)+q._cntperunit);
        }

        /**
         * Assigns ordercode and level for up to three levels, walking roots in list order. Each
         * code is three segments from the per-level counters, each passed through
         * MFCommon.PadStringwithZero with width 2. c advances per root, c2 restarts for each root
         * and c3 for each level-2 unit. It reads children, so GenerateChildren must run after the
         * last parent_id change.
         */
        public static void Renumerate(List<SubUnit> lsu)
        {
            int c = 0;
            for (SubUnit lvl1: lsu)
                if (lvl1.parent_id == -1) {
                    // Top-level code: the root counter segment followed by the literal "0000",
                    // with level 1.
                    lvl1.ordercode = MFCommon.PadStringwithZero(Integer.toString(c),2)+"0000";
                    lvl1.level = 1;
                    int c2 = 0;
                    for (SubUnit lvl2: lsu)
                        if (lvl1.children.contains(lvl2.id)) {
                            // Level-2 code: root counter, then this child's counter, then the
                            // literal "00".
                            lvl2.ordercode = MFCommon.PadStringwithZero(Integer.toString(c),2) + MFCommon.PadStringwithZero(Integer.toString(c2),2) +"00";
                            lvl2.level = 2;
                            int c3=0;
                            for (SubUnit lvl3: lsu)
                                if (lvl2.children.contains(lvl3.id)) {
                                    lvl3.ordercode = MFCommon.PadStringwithZero(Integer.toString(c),2) + MFCommon.PadStringwithZero(Integer.toString(c2),2)  + MFCommon.PadStringwithZero(Integer.toString(c3),2);
                                    lvl3.level = 3;
                                    c3++;
                                }
                            c2++;
                        }
                    c++;
                }
        }

        /**
         * Linear lookup returning the unit object itself, or null when no id matches.
         */
        public static SubUnit getSubUnit(List<SubUnit> sul, int uid) {
            for (SubUnit q: sul)
                if (uid == q.id)
                    return q;

            return null;
        }

        /**
         * Position of the first unit with this id, or -1 when absent.
         */
        public static int GetSubUnitIndexById(List<SubUnit> l, int id) {
            int c=0;
            for (SubUnit s: l) {
                if (s.id == id)
                    return c;
                c++;
            }
            return -1;
        }

        /**
         * Same draw-until-unused scheme as Contract.getRandomID, checked against sub-unit ids; 0
         * is a possible result.
         */
        public static int getRandomID(List<SubUnit> l) {
            Random rn = new Random();
            boolean unique=false;
            int rnv=0;
            while (!unique)
            {
                rnv = rn.nextInt(100000);
                unique = true;
                for (SubUnit q: l)
                    if (q.id==rnv)
                        unique = false;
            }
            return rnv;
        }

        /**
         * Builds a path of at most three names joined by " > ", oldest ancestor first: for Gamma
         * under Beta under Alpha it gives "Alpha > Beta > Gamma". Ancestors are followed only
         * while parent_id is above 0, so a top-level unit with parent_id -1 yields just its own
         * name, and ancestors above the grandparent are not shown.
         */
        public String getFullOrgUnit(List<SubUnit> slu) {
            String ou = name;

            if (parent_id>0) {
                SubUnit parent = getSubUnit(slu, parent_id);
                ou = parent.name + " > " + ou;
                if (parent.parent_id>0) {
                    SubUnit parent2 = getSubUnit(slu, parent.parent_id);
                    if (parent2 != null)
                        ou = parent2.name + " > " + ou;
                }
            }

            return ou;
        }

        /**
         * Parents are looked up in slu, so call this only after every unit is in the list;
         * UnpackFields does it in a separate loop for that reason.
         */
        public void setFullname(List<SubUnit> slu) {
            fullname = getFullOrgUnit(slu);
        }
    }

    /**
     * CalculateCosts adds total_value only while condition is below 4 (position 4 of
     * ASSET_CONDITION is "Destroyed"), and adds weight for every condition.
     */
    public static class Asset implements Serializable,Cloneable {
        private static final long serialVersionUID = 1L;
        int id;
        String asset_name;
        long amount;
        double weight;
        double price_per_unit;
        /**
         * Stored as given; nothing in this class computes it from amount and price_per_unit.
         */
        long total_value;
        int condition;
        int quality;
        String notes;
        int equipment_id;

        public Asset(int i, String a,long lngan,double gra, double gru, long lng, int c,int q, String n,int ei)
        {
            id = i;
            asset_name = a;
            amount = lngan;
            weight = gra;
            price_per_unit = gru;
            total_value= lng;
            condition = c;
            quality = q;
            notes = n;
            equipment_id = ei;
        }

        @Override
        protected Asset clone() throws CloneNotSupportedException {
            return (Asset) super.clone();
        }

        /**
         * Position of the first asset with this id, or -1 when absent.
         */
        public static int GetAssetIndexById(List<Asset> l, int id) {
            int c=0;
            for (Asset s: l) {
                if (s.id == id)
                    return c;
                c++;
            }
            return -1;
        }

        /**
         * One above the highest id; an empty list gives 1.
         */
        public static int GetNewID(List<Asset> l) {
            int max =0;
            for (Asset q:l)
                if (q.id>max)
                    max=q.id;
            max++;
            return max;
        }

        /**
         * Same draw-until-unused scheme as Contract.getRandomID, checked against asset ids.
         */
        public static int getRandomID(List<Asset> l) {
            Random rn = new Random();
            boolean unique=false;
            int rnv=0;
            while (!unique)
            {
                rnv = rn.nextInt(100000);
                unique = true;
                for (Asset q: l)
                    if (q.id==rnv)
                        unique = false;
            }
            return rnv;
        }
    }

    /**
     * Stored in the ammo section with equipment_id as eq_id and mechtech_ammo_id as ammo_id.
     * CalculateCosts counts every entry's total_value and weight, whatever its quality.
     */
    public static class Ammo implements Serializable,Cloneable {
        private static final long serialVersionUID = 1L;
        int id;
        String ammo_type;
        String for_weapon;
        int equipment_id;
        int mechtech_ammo_id;
        long amount;
        double weight;
        double price_per_unit;
        long total_value;
        int quality;
        String notes;

        public Ammo(int i, String a, String fw,int eid,int mata, long amn, double gr, double gb, long lng, int q, String no)
        {
            id = i;
            ammo_type = a;
            for_weapon = fw;
            equipment_id = eid;
            mechtech_ammo_id = mata;
            amount = amn;
            weight = gr;
            price_per_unit = gb;
            total_value = lng;
            quality = q;
            notes = no;
        }

        @Override
        protected Ammo clone() throws CloneNotSupportedException {
            return (Ammo) super.clone();
        }

        /**
         * Position of the first ammo entry with this id, or -1 when absent.
         */
        public static int GetAmmoIndexById(List<Ammo> l, int id) {
            int c=0;
            for (Ammo s: l) {
                if (s.id == id)
                    return c;
                c++;
            }
            return -1;
        }

        /**
         * One above the highest id; an empty list gives 1.
         */
        public static int GetNewID(List<Ammo> l) {
            int max =0;
            for (Ammo q:l)
                if (q.id>max)
                    max=q.id;
            max++;
            return max;
        }

        /**
         * Same draw-until-unused scheme as Contract.getRandomID, checked against ammo ids.
         */
        public static int getRandomID(List<Ammo> l) {
            Random rn = new Random();
            boolean unique=false;
            int rnv=0;
            while (!unique)
            {
                rnv = rn.nextInt(100000);
                unique = true;
                for (Ammo q: l)
                    if (q.id==rnv)
                        unique = false;
            }
            return rnv;
        }
    }

    /**
     * _history, _financials, _staff, _subunits, _assets and _ammo below each hold a marker letter
     * plus JSON text, exchanged with the lists by UnpackFields and PackFields.
     */
    int _id;
    int _owner_id;
    int _active;
    String _rostername;
    /**
     * _sumunits, _sumbv, _sumbv2, _sumpv, _avgrating and _utypes are rewritten by
     * RegenerateRoster, and _sumtons and _sumcost by CalculateCosts.
     */
    int _sumunits;
    long _sumbv;
    long _sumbv2;
    double _sumtons;
    long _sumcost;
    String _avgrating;
    /**
     * _utypes holds one letter per unit type present; _tps is the readable list that RebuildTps
     * derives from it.
     */
    String _utypes;
    String _tps;
    String _description;
    String _history;
    int _affiliations_id;
    long _sumpv;
    String _command;
    String _inventory;
    String _staff;
    int _publicated;
    String _updated_at;
    String _rosterdesc;
    /**
     * Starts empty in the constructor; RegenerateRoster, Recount and CalculateCosts all read it.
     */
    List<Roster_Unit> roster_units;

    String affiliation_text;
    String afflogo;
    String _unitlogo;
    String _financials;
    String _aux1,_aux2;
    int _aux3,_aux4;
    double _aux5;
    String _subunits;
    String _assets;
    String _ammo;

    Faction faction;        //not written into the packed fields
    /**
     * Unpacked from _history. est_place, merc_rating and subtitle keep their current value when
     * the stored JSON lacks them.
     */
    String established,disbanded,est_place,merc_rating,fluff_history,subtitle;
    /**
     * currentbalance comes from the financials section; the other five are outputs of
     * CalculateCosts and are overwritten on each call.
     */
    long currentbalance,cost_wages,cost_contracts,cost_maintenance,monthly_balance,current_assets_value;
    /**
     * Parsed from the financials section; null when absent or unparsable.
     */
    Date lastchange,currentdate;
    /**
     * Read from co_id in the staff section; if that key is missing, no staff entries load.
     */
    int commanding_officer_id;
    /**
     * These lists stay null until UnpackFields or the setters assign them, and CalculateCosts and
     * PackFields iterate them without null checks.
     */
    List<Contract> contracts;
    List<Transaction> transactions;
    List<Asset> assets;
    List<Ammo> ammos;

    List<Unit_Events> events;
    List<SubUnit> org_units;
    List<Staff> staffroster;

    /**
     * Defaults for a new roster: id -2, owner myid, active 2, name "New Roster", zero totals and
     * empty strings.
     */
    public Roster(int myid)
    {
        this(-2,myid,2, "New Roster",0,0L,0L,0.0,0L,"","",0,0L,0);
    }

    /**
     * Short form: every text and packed section is passed as an empty string, so UnpackFields
     * finds each too short and produces empty lists.
     */
    public Roster(int id, int owner, int active, String name, int sumu, long sumb, long sumb2, double sumt, long sumc, String avgr, String types,  int affiliation_id, long sumpv,  int publ)
    {
        this(id,owner,active,name,sumu,sumb,sumb2,sumt,sumc,avgr,types,"","",affiliation_id,sumpv,"","","",publ,"","","","","","","","",0,0,0.0,"","");
    }

    /**
     * Copies arguments into fields and creates empty roster_units and per-type maps, while the
     * unpacked lists stay null until UnpackFields runs. desc goes to _description and fluff to
     * _history; _rosterdesc is not set here.
     */
    public Roster(int id, int owner, int active, String name, int sumu, long sumb, long sumb2, double sumt, long sumc, String avgr, String types, String desc, String fluff, int affiliation_id, long sumpv, String command, String inventory, String staff, int publ, String updated_at, String affiliation_text,String afflogo,String unitlogo,String financials,String subunits,String aux1,String aux2,int aux3,int aux4,double aux5,String ammo,String assets)
    {
        _id =  id;
        _owner_id =  owner;
        _active = active;
        _rostername =  name;
        _sumunits = sumu;
        _sumbv =  sumb;
        _sumbv2 =  sumb2;
        _sumtons =  sumt;
        _sumcost =  sumc;
        _avgrating =  avgr;
        _utypes =  types;

        _description = desc;
        _history = fluff;
        _affiliations_id = affiliation_id;
        _sumpv = sumpv;
        _command = command;
        _inventory = inventory;
        _staff = staff;

        _publicated = publ;
        _updated_at = updated_at;

        roster_units = new ArrayList<Roster_Unit>();

        this.affiliation_text = affiliation_text;
        this.afflogo = afflogo;
        this._unitlogo = unitlogo;
        _financials = financials;
        _subunits=subunits;
        _assets=assets;
        _ammo=ammo;
        _aux1=aux1;
        _aux2=aux2;
        _aux3=aux3;
        _aux4=aux4;
        _aux5=aux5;

        unitcount=new HashMap<String,Integer>();
        unitbv=new HashMap<String,Long>();
        unitbv2=new HashMap<String,Long>();
        unittons=new HashMap<String,Long>();
        unitpv=new HashMap<String,Long>();
        // Derives _tps from the _utypes argument, so the readable list is valid straight after
        // construction.
        RebuildTps();
    }

    /**
     * Turns _utypes letters into a comma-separated list in the fixed order M, V, S, B, P, I, A,
     * whatever order the letters come in: "VM" gives "Mechs,Vehicles". Each name is appended with
     * a leading comma that is then cut off. No matching letter leaves "", and a null _utypes
     * becomes "" as well.
     */
    public void RebuildTps() {
        _tps = "";
        if (_utypes != null) {
            if (_utypes.contains("M"))
                _tps += ",Mechs";
            if (_utypes.contains("V"))
                _tps += ",Vehicles";
            if (_utypes.contains("S"))
                _tps += ",Support Vehicles";
            if (_utypes.contains("B"))
                _tps += ",Battle Armors";
            if (_utypes.contains("P"))
                _tps += ",Protomechs";
            if (_utypes.contains("I"))
                _tps += ",Infantries";
            if (_utypes.contains("A"))
                _tps += ",AeroSpaces";

            if (_tps.length() > 1)
                _tps = _tps.substring(1);
        } else
            _utypes="";
    }

    /**
     * Recomputes the per-type maps and the roster totals from roster_units, then lets RebuildTps
     * refresh _tps. Tonnage and cost totals are left to CalculateCosts.
     */
    public void RegenerateRoster()
    {
        unitcount.clear();
        unitbv.clear();
        unitbv2.clear();
        unittons.clear();
        unitpv.clear();

        MFCommonRoster cr = new MFCommonRoster();

        String newTypes = "";

        if (_utypes == null)
            _utypes = "";

        // bvsum and bv2sum are int sums, widened into the long fields at the end.
        int bvsum=0;
        int bv2sum=0;
        float ggsum=0;
        float gbsum=0;
        long pvsum=0;

        for (Roster_Unit ru: roster_units)
        {
            String abr = ru.get_unitABR();
            if (unitcount.get(abr) == null)
            {
                unitcount.put(abr,0);
                unitbv.put(abr,0L);
                unitbv2.put(abr,0L);
                unitpv.put(abr,0L);
                unittons.put(abr, 0L);
            }
            unitcount.put(abr, unitcount.get(abr) + ru.get_cntperunit());
            unitbv.put(abr,unitbv.get(abr)+ru.get_unitActualBV1());
            unitbv2.put(abr, unitbv2.get(abr) + ru.get_unitActualBV2());
            // Per-type tonnage is count times tonnage, rounded per unit: 2 units of 37.5 t add 75.
            unittons.put(abr,unittons.get(abr)+ Math.round(ru.get_cntperunit()*ru.get_unittonnage()));
            unitpv.put(abr,unitpv.get(abr)+ru.get_pv());

            bvsum += ru.get_unitActualBV1();
            bv2sum += ru.get_unitActualBV2();
            double unitcost = ru.get_cntperunit()*ru.get_unittonnage()*ru.get_cntperunit()*ru.get_unitcost();

            ggsum += ru.get_gunnery();
            gbsum += ru.get_piloting();
            // Each type letter is added only once, in first-seen order: units typed M, V, M yield
            // "MV".
            if (ru.get_unitABR()!=null)
                if (!newTypes.contains(ru.get_unitABR()))
                    newTypes += ru.get_unitABR();
            pvsum += ru.get_pv();
        }

        // The rounded average gunnery and piloting feed MFCommonRoster.getRating. With an empty
        // roster_units both divisions are 0/0, giving NaN, which Math.round turns into 0.
        _avgrating = cr.getRating(Math.round(ggsum / (float) roster_units.size()), Math.round(gbsum / (float) roster_units.size()));
        _sumbv = bvsum;
        _sumbv2 = bv2sum;
        _utypes = newTypes;

        _sumunits = roster_units.size();
        _sumpv = pvsum;

        RebuildTps();
    }

    /**
     * Rebuilds all six lists from the packed strings. Each list is replaced with a new empty one
     * first, so a null section or one of 3 characters or fewer yields an empty list. Sections fail
     * independently: an exception stops only that section, keeps any entries it already added and
     * clears its flag. CalculateCosts then runs on the result.
     */
    public boolean UnpackFields() {
        boolean ret = true;
        events = new ArrayList<Unit_Events>();
        established = "";
        disbanded = "";
        fluff_history = "";
        if (_history!=null)
        if (_history.length()>3) {
            try {
                // the first character is the field's marker letter
                String ct = processInput(_history.substring(1));
                JSONObject jo = new JSONObject(ct);
                established = jo.getString("established");
                disbanded = jo.getString("disbanded");
                // Optional keys: a missing est_place, merc_rating or title keeps the field's
                // current value, whereas a missing established, disbanded, fluff or events fails
                // the history section.
                est_place = jo.optString("est_place", est_place);
                merc_rating = jo.optString("merc_rating", merc_rating);
                fluff_history = jo.getString("fluff");
                subtitle = jo.optString("title", subtitle);

                JSONArray ev = jo.getJSONArray("events");
                int b;
                for (b = 0; b < ev.length(); b++) {
                    JSONObject l = ev.getJSONObject(b);
                    events.add(new Unit_Events(l.getString("from"),l.getString("to"),l.getString("place"),l.getString("event"),l.getString("title")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }

        transactions = new ArrayList<Transaction>();
        contracts = new ArrayList<Contract>();
        currentbalance = 0L;

        boolean finret=true;
        String ct = "";
        if (_financials!=null)
            if (_financials.length()>3)
                try {
                    ct = processInput(_financials.substring(1));
                    JSONObject jo = new JSONObject(ct);
                    // A failure here resets only the balance to 0, so the transactions and
                    // contracts still load.
                    try {
                        currentbalance = Long.parseLong(jo.getString("balance"));
                    } catch (Exception e) { e.printStackTrace(); currentbalance = 0; }

                    JSONArray ev = jo.getJSONArray("events");
                    for (int b = 0; b < ev.length(); b++) {
                        JSONObject l = ev.getJSONObject(b);
                        transactions.add(new Transaction(l.getInt("id"),l.getLong("amount"),l.getString("when"),l.getInt("type"),l.getString("reason")));
                    }

                    // Missing or unparsable dates become null without failing the section.
                    try {
                        lastchange = WHEN_FORMAT.parse(jo.getString("lastchange"));
                    } catch (Exception e) { lastchange = null; }

                    try {
                        currentdate = WHEN_FORMAT.parse(jo.getString("currentdate"));
                    } catch (Exception e) { currentdate = null; }


                    // Contracts are read after transactions and dates, so a failure earlier in
                    // this section leaves contracts empty.
                    ev = jo.getJSONArray("contracts");
                    for (int b = 0; b < ev.length(); b++) {
                        JSONObject l = ev.getJSONObject(b);
                        contracts.add(new Contract(l.getInt("id"),l.getLong("pay"),l.getInt("type"),l.getString("from"),l.getString("to"),l.getString("subject"),l.getString("conditions"),l.getString("partner"),l.getInt("active")));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    finret=false;
                }

        boolean staffret=true;
        staffroster = new ArrayList<Staff>();
        if (_staff!=null)
            if (_staff.length()>3)
                try {
                    ct = processInput(_staff.substring(1));
                    JSONObject jo = new JSONObject(ct);
                    // co_id is required; without it the exception skips the whole roster array.
                    commanding_officer_id= jo.getInt("co_id");

                    JSONArray ev = jo.getJSONArray("roster");
                    for (int b = 0; b < ev.length(); b++) {
                        JSONObject l = ev.getJSONObject(b);

                        List<Skill> skills = new ArrayList<Skill>();
                        JSONArray skv = l.getJSONArray("skills");
                        for (int n=0;n<skv.length();n++) {
                            JSONObject ls = skv.getJSONObject(n);
                            skills.add(new Skill(ls.getInt("id"),ls.getString("name"),ls.getInt("val")));
                        }

                        List<Trait> traits = new ArrayList<Trait>();
                        skv = l.getJSONArray("traits");
                        for (int n=0;n<skv.length();n++) {
                            JSONObject lt = skv.getJSONObject(n);
                            traits.add(new Trait(lt.getInt("id"), lt.getString("name"), lt.getInt("val"), lt.getInt("maxval")));
                        }

                        // The stored id is kept, since co_id and the leader ids refer to it. An
                        // entry saved without one takes its position.
                        staffroster.add(new Staff(l.optInt("id",b), l.getString("rank"), l.getString("name"), l.getString("role"), l.getString("from"), l.getString("to"), l.getInt("status"), l.getLong("salary"), l.getInt("orgunit_id"),
                                l.getInt("skill"), l.getString("notes"), l.getString("born"), l.getString("injuries"), l.getInt("healtime"), l.getString("injurydate"),
                                skills,traits,l.getInt("cnt")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    staffret=false;
                }

        boolean subunitsret=true;
        org_units = new ArrayList<SubUnit>();
        if (_subunits!=null)
        if (_subunits.length()>3)
            try {
                ct = processInput(_subunits.substring(1));
                JSONObject jo = new JSONObject(ct);
                JSONArray ev = jo.getJSONArray("orgunits");

                for (int q=0;q<ev.length();q++) {
                    JSONObject an = ev.getJSONObject(q);
                    org_units.add(new SubUnit(an.getInt("id"),an.getString("name"),an.getString("leader"),an.getInt("parent_id"),an.getString("ordercode"),
                            an.getInt("level"),an.getInt("colorcode"),an.getInt("leader_id")));
                }

                // Children are rebuilt and full names derived only after all units are in the
                // list, because a parent may appear later in the array than its child.
                SubUnit.GenerateChildren(org_units);
                for (SubUnit su: org_units)
                    su.setFullname(org_units);
            } catch (Exception e) {
                e.printStackTrace();
                subunitsret=false;
            }

        boolean asssetret=true;
        assets = new ArrayList<Asset>();
        if (_assets!=null)
        if (_assets.length()>3)
            try {
                ct = processInput(_assets.substring(1));
                JSONObject jo = new JSONObject(ct);
                JSONArray ev = jo.getJSONArray("assets");

                for (int q=0;q<ev.length();q++) {
                    JSONObject an = ev.getJSONObject(q);
                    // The asset id is the position in the stored array.
                    assets.add(new Asset(q,an.getString("name"),an.getLong("amount"),an.getDouble("weight"),an.getDouble("price_per_unit"),an.getLong("total_value"),
                            an.getInt("condition"),an.getInt("quality"),an.getString("notes"),an.getInt("eq_id")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                asssetret=false;
            }

        boolean ammoret=true;
        ammos = new ArrayList<Ammo>();
        if (_ammo!=null)
        if (_ammo.length()>3)
            try {
                ct = processInput(_ammo.substring(1));
                JSONObject jo = new JSONObject(ct);
                JSONArray ev = jo.getJSONArray("ammo");

                for (int q=0;q<ev.length();q++) {
                    // PackFields writes no id for ammo or assets, so these ids are reassigned from
                    // 0 on every load.
                    JSONObject an = ev.getJSONObject(q);
                    ammos.add(new Ammo(q,an.getString("name"),an.getString("weapon"),an.getInt("eq_id"),an.getInt("ammo_id"),an.getLong("amount"),
                            an.getDouble("weight"),an.getDouble("price_per_unit"),an.getLong("total_value"),
                            an.getInt("quality"),an.getString("notes")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ammoret=false;
            }

        // Runs even when sections failed, using whatever was loaded; all four lists it reads were
        // assigned above, so none is null here.
        CalculateCosts();
        // Non-short-circuit & combines the six flags; any false makes the result false.
        return (ret&finret&staffret&subunitsret&ammoret&asssetret);
    }

    /**
     * Serializes each list back into its packed string, with its marker letter (H, F, S, T, A or
     * O) before the processOutput text. Sections are independent: a failure blanks only that
     * string, which the next UnpackFields reads as empty. Children, full names, parsed Dates and
     * asset and ammo ids are not written; UnpackFields rebuilds them. All lists must be non-null.
     */
    public boolean PackFields() {
        boolean ret = true;

        try {
            JSONObject jo = new JSONObject();
            jo.put("established", established);
            jo.put("disbanded", disbanded);
            jo.put("est_place", est_place);
            jo.put("merc_rating", merc_rating);
            jo.put("fluff", fluff_history);
            jo.put("title", subtitle);
            JSONArray ev = new JSONArray();
            JSONObject l;
            for (Unit_Events e: events) {
                l=new JSONObject();
                l.put("from",e.fromdate_str);
                l.put("to",e.todate_str);
                l.put("place",e.place);
                l.put("title",e.title);
                l.put("event",e.event);
                ev.put(l);
            }
            jo.put("events", ev);
            // The marker letter is what UnpackFields drops with substring(1).
            _history = "H"+processOutput(jo.toString());

        }
        catch (Exception e)
        {
            ret=false;
            e.printStackTrace();
            _history = "";
        }

        try {
            JSONObject jo = new JSONObject();
            jo.put("balance", currentbalance);

            JSONArray ev = new JSONArray();
            JSONObject l;
            for (Transaction e: transactions) {
                l=new JSONObject();
                l.put("id",e.id);
                l.put("amount",e.amount);
                l.put("when",e.when);
                l.put("type",e.transaction_type);
                l.put("reason",e.reason);
                ev.put(l);
            }
            jo.put("events", ev);

            ev = new JSONArray();
            for (Contract e: contracts) {
                l=new JSONObject();
                l.put("id",e.id);
                l.put("pay",e.pay_amount);
                l.put("type",e.contract_type);
                l.put("from",e.fromdate_str);
                l.put("to",e.todate_str);
                l.put("subject",e.subject);
                l.put("conditions",e.conditions);
                l.put("partner",e.partner);
                l.put("active",e.active);
                ev.put(l);
            }
            jo.put("contracts",ev);

            String st;
            try {
                // A null lastchange makes format throw, and the catch turns that into an empty
                // string; currentdate gets an explicit null check instead.
                st = WHEN_FORMAT.format(lastchange);
            } catch (Exception ex) { st = ""; }
            jo.put("lastchange",st);

            try {
                if (currentdate!=null)
                    st = WHEN_FORMAT.format(currentdate);
                else
                    st="";
            } catch (Exception ex) { st = ""; }
            jo.put("currentdate",st);

            _financials = "F"+processOutput(jo.toString());
        }
        catch (Exception e)
        {
            ret=false;
            e.printStackTrace();
            _financials = "";
        }

        try {
            JSONObject jo = new JSONObject();

            JSONArray ev = new JSONArray();
            JSONObject l;
            for (Staff e: staffroster) {
                l=new JSONObject();
                l.put("id",e.id);
                l.put("rank",e.rank);
                l.put("name",e.name);
                l.put("role",e.role);
                l.put("from",e.fromdate);
                l.put("to",e.todate);
                l.put("status",e.status);
                l.put("salary",e.salary);
                l.put("orgunit_id",e.orgunit_id);
                l.put("skill",e.skilllevel);
                l.put("notes",e.notes);
                l.put("born", e.born);
                l.put("injuries", e.injuries);
                l.put("healtime",e.healtime);
                l.put("injurydate", e.injured_at_str);
                l.put("specs", e.specskills);
                l.put("traits", e.spectraits);
                l.put("cnt", e.count);

                JSONArray ev2 = new JSONArray();
                JSONObject l2;
                for (Skill q:e.skill_list)
                {
                    l2 = new JSONObject();
                    l2.put("id",q.id);
                    l2.put("name",q.name);
                    l2.put("val",q.value);
                    ev2.put(l2);
                }
                l.put("skills",ev2);

                ev2 = new JSONArray();
                for (Trait q:e.trait_list)
                {
                    l2 = new JSONObject();
                    l2.put("id",q.id);
                    l2.put("name",q.name);
                    l2.put("val",q.value);
                    l2.put("maxval",q.rangemax);
                    ev2.put(l2);
                }
                l.put("traits", ev2);


                ev.put(l);
            }
            jo.put("roster", ev);



            // Key order does not matter, because UnpackFields looks each key up by name.
            jo.put("co_id", commanding_officer_id);

            _staff = "S"+processOutput(jo.toString());
        }
        catch (Exception e)
        {
            ret=false;
            e.printStackTrace();
            _staff = "";
        }

        try {
            JSONObject jo = new JSONObject();

            JSONArray ev = new JSONArray();
            JSONObject l;
            // No id is written; the array position becomes the id on the next UnpackFields.
            for (Asset e: assets) {
                l=new JSONObject();
                l.put("name",e.asset_name);
                l.put("amount",e.amount);
                l.put("weight",e.weight);
                l.put("price_per_unit",e.price_per_unit);
                l.put("total_value",e.total_value);
                l.put("condition",e.condition);
                l.put("quality", e.quality);
                l.put("notes", e.notes);
                l.put("eq_id", e.equipment_id);
                ev.put(l);
            }
            jo.put("assets", ev);

            _assets = "T"+processOutput(jo.toString());
        }
        catch (Exception e)
        {
            ret=false;
            e.printStackTrace();
            _assets = "";
        }

        try {
            JSONObject jo = new JSONObject();

            JSONArray ev = new JSONArray();
            JSONObject l;
            for (Ammo e: ammos) {
                l=new JSONObject();
                l.put("name",e.ammo_type);
                l.put("weapon",e.for_weapon);
                l.put("eq_id",e.equipment_id);
                l.put("ammo_id",e.mechtech_ammo_id);
                l.put("amount",e.amount);
                l.put("weight",e.weight);
                l.put("price_per_unit",e.price_per_unit);
                l.put("total_value",e.total_value);
                l.put("quality", e.quality);
                l.put("notes", e.notes);
                ev.put(l);
            }
            jo.put("ammo", ev);

            _ammo = "A"+processOutput(jo.toString());
        }
        catch (Exception e)
        {
            ret=false;
            e.printStackTrace();
            _ammo = "";
        }

        try {
            JSONObject jo = new JSONObject();
            JSONArray ev = new JSONArray();
            JSONObject l;
            // Only the stored fields are written; children, counts and fullname are rebuilt on
            // load.
            for (SubUnit u : org_units) {
                l = new JSONObject();
                l.put("id", u.id);
                l.put("name", u.name);
                l.put("leader", u.leader);
                l.put("parent_id", u.parent_id);
                l.put("ordercode", u.ordercode);
                l.put("level", u.level);
                l.put("colorcode", u.colorcode);
                l.put("leader_id", u.leader_id);
                ev.put(l);
            }
            jo.put("orgunits", ev);
            _subunits = "O"+processOutput(jo.toString());
        }
        catch (Exception e)
        {
            ret=false;
            e.printStackTrace();
            _subunits = "";
        }

        return ret;
    }

    /**
     * Recomputes the money and weight totals from the unpacked lists. cost_maintenance is reset to
     * 0 and nothing here raises it, so a value from setCost_maintenance does not survive the next
     * call. Needs staffroster, contracts, assets, ammos and roster_units non-null.
     */
    public void CalculateCosts()
    {
        cost_wages=0;
        cost_contracts=0;
        cost_maintenance=0;
        monthly_balance=0;
        _sumcost = 0;
        _sumtons = 0;

        List<String> ss = Arrays.asList(STAFF_SKILLS);

        for (Staff s: staffroster)
            cost_wages += s.count*s.salary*STAFF_STATUS_SALARY_MULTI[s.status];

        for (Contract c: contracts)
            cost_contracts += c.pay_amount*(c.contract_type==0 ? 1 : -1)*(c.active==1 ? 1 : 0);

        // Depends only on wages, contracts and maintenance, so it is computed before the asset
        // loops.
        monthly_balance = cost_contracts-cost_wages-cost_maintenance;
        current_assets_value = 0;
        for (Asset a:assets) {
            // Condition 4 and above is left out of value and cost but still weighs: an asset of
            // condition 4 with weight 5 adds 5 to _sumtons and nothing to value.
            if (a.condition<4) {
                current_assets_value += a.total_value;
                _sumcost += a.total_value;
            }
            _sumtons+=a.weight;
        }
        for (Ammo a:ammos)
        {
            current_assets_value+=a.total_value;
            _sumcost += a.total_value;
            _sumtons+=a.weight;
        }

        // Roster units add their cost to current_assets_value only, not to _sumcost, and their raw
        // _unittonnage to _sumtons.
        for (Roster_Unit a:roster_units)
        {
            current_assets_value+=a._unitcost;
            _sumtons+=a._unittonnage;
        }
    }

    /**
     * Shallow copy via Object.clone: lists and maps are shared, so changes to them show in both
     * rosters.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAffiliation_text() {return affiliation_text; }

    public String getAfflogo() { return afflogo; }

    public List<Ammo> getAmmos() { return ammos; }

    public List<Asset> getAssets() {
        return assets;
    }

    public int getCommanding_officer_id() {
        return commanding_officer_id;
    }

    public List<Contract> getContracts() {
        return contracts;
    }

    public long getCost_contracts() {
        return cost_contracts;
    }

    public long getCost_maintenance() {
        return cost_maintenance;
    }

    public long getCost_wages() {
        return cost_wages;
    }

    public long getCurrent_assets_value() { return current_assets_value; }

    public long getCurrentbalance() {
        return currentbalance;
    }

    public String getDisbanded() {
        return disbanded;
    }

    public String getEst_place() {
        return est_place;
    }

    public String getEstablished() {
        return established;
    }

    public List<Unit_Events> getEvents() {
        return events;
    }

    /**
     * Same list as getTransactions.
     */
    public List<Transaction> getExpenses() {
        return transactions;
    }

    public Faction getFaction() {
        return faction;
    }

    public String getFluff_history() {
        return fluff_history;
    }

    public String getMerc_rating() {
        return merc_rating;
    }

    public long getMonthly_balance() {
        return monthly_balance;
    }

    public List<SubUnit> getOrg_units() { return org_units; }

    public List<Roster_Unit> getRoster_units() {
        return roster_units;
    }

    public List<Staff> getStaffroster() {
        return staffroster;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    /**
     * Returns the live map, which each RegenerateRoster clears and refills.
     */
    public HashMap<String, Long> getUnitbv() {
        return unitbv;
    }

    public HashMap<String, Long> getUnitbv2() {
        return unitbv2;
    }

    public HashMap<String, Integer> getUnitcount() {
        return unitcount;
    }

    public HashMap<String, Long> getUnitpv() {
        return unitpv;
    }

    public HashMap<String, Long> getUnittons() {
        return unittons;
    }

    public int get_active() {
        return _active;
    }

    public int get_affiliations_id() {
        return _affiliations_id;
    }

    public String get_ammo() { return _ammo; }

    public String get_assets() { return _assets; }

    public String get_aux1() {
        return _aux1;
    }

    public String get_aux2() {
        return _aux2;
    }

    public int get_aux3() {
        return _aux3;
    }

    public int get_aux4() {
        return _aux4;
    }

    public double get_aux5() {
        return _aux5;
    }

    public String get_avgrating() {
        return _avgrating;
    }

    public String get_command() {
        return _command;
    }

    public String get_description() { return _description; }

    public String get_financials() { return _financials; }

    public String get_history() {
        return _history;
    }

    public int get_id() {
        return _id;
    }

    public String get_inventory() {
        return _inventory;
    }

    public int get_owner_id() {
        return _owner_id;
    }

    public int get_publicated() {
        return _publicated;
    }

    /**
     * Never returns null: an unset description reads as an empty string.
     */
    public String get_rosterdesc() {
        return (_rosterdesc==null ? "" : _rosterdesc);
    }

    public String get_rostername() {
        return _rostername;
    }

    public String get_staff() { return _staff; }

    public String get_subunits() { return _subunits; }

    public long get_sumbv() {
        return _sumbv;
    }

    public long get_sumbv2() {
        return _sumbv2;
    }

    public long get_sumcost() {
        return _sumcost;
    }

    public long get_sumpv() {
        return _sumpv;
    }

    public double get_sumtons() {
        return _sumtons;
    }

    public int get_sumunits() {
        return _sumunits;
    }

    public String get_tps() {
        return _tps;
    }

    public String get_unitlogo() {
        return _unitlogo;
    }

    public String get_updated_at() {
        return _updated_at;
    }

    public String get_utypes() {
        return _utypes;
    }

    /**
     * Returns the text unchanged. UnpackFields passes every section through it after dropping the
     * marker letter, and PackFields passes every section through processOutput before adding the
     * letter, so the two must stay inverse if either is changed.
     */
    public String processInput(String f) {
        return f;
    }

    public String processOutput(String f) {
        return f;
    }

    public void setAffiliation_text(String affiliation_text) {
        this.affiliation_text = affiliation_text;
    }

    public void setAfflogo(String afflogo) {
        this.afflogo = afflogo;
    }

    /**
     * Stores the caller's list itself; later changes made through either reference show in both.
     */
    public void setAmmos(List<Ammo> ammos) {
        this.ammos = ammos;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public void setCommanding_officer_id(int commanding_officer_id) {
        this.commanding_officer_id = commanding_officer_id;
    }

    public void setContracts(List<Contract> contracts) {
        this.contracts = contracts;
    }

    /**
     * Overwritten by the next CalculateCosts, as are the other cost and balance setters below.
     */
    public void setCost_contracts(long cost_contracts) {
        this.cost_contracts = cost_contracts;
    }

    public void setCost_maintenance(long cost_maintenance) {
        this.cost_maintenance = cost_maintenance;
    }

    public void setCost_wages(long cost_wages) {
        this.cost_wages = cost_wages;
    }

    public void setCurrent_assets_value(long current_assets_value) {
        this.current_assets_value = current_assets_value;
    }

    public void setCurrentbalance(long currentbalance) {
        this.currentbalance = currentbalance;
    }

    public void setDisbanded(String disbanded) {
        this.disbanded = disbanded;
    }

    public void setEst_place(String est_place) {
        this.est_place = est_place;
    }

    public void setEstablished(String established) {
        this.established = established;
    }

    public void setEvents(List<Unit_Events> events) {
        this.events = events;
    }

    /**
     * Sets the same field as setTransactions.
     */
    public void setExpenses(List<Transaction> expenses) {
        this.transactions = expenses;
    }

    public void setFaction(Faction faction) {
        this.faction = faction;
    }

    public void setFluff_history(String fluff_history) {
        this.fluff_history = fluff_history;
    }

    public void setMerc_rating(String merc_rating) {
        this.merc_rating = merc_rating;
    }

    public void setMonthly_balance(long monthly_balance) {
        this.monthly_balance = monthly_balance;
    }

    public void setOrg_units(List<SubUnit> org_units) {
        this.org_units = org_units;
    }

    public void setRoster_units(List<Roster_Unit> roster_units) {
        this.roster_units = roster_units;
    }

    public void setStaffroster(List<Staff> staffroster) {
        this.staffroster = staffroster;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    public void setUnitbv(HashMap<String, Long> unitbv) {
        this.unitbv = unitbv;
    }

    public void setUnitbv2(HashMap<String, Long> unitbv2) {
        this.unitbv2 = unitbv2;
    }

    public void setUnitcount(HashMap<String, Integer> unitcount) {
        this.unitcount = unitcount;
    }

    public void setUnitpv(HashMap<String, Long> unitpv) {
        this.unitpv = unitpv;
    }

    public void setUnittons(HashMap<String, Long> unittons) {
        this.unittons = unittons;
    }

    public void set_active(int _active) {
        this._active = _active;
    }

    public void set_affiliations_id(int _affiliations_id) {
        this._affiliations_id = _affiliations_id;
    }

    public void set_ammo(String _ammo) { this._ammo = _ammo; }

    public void set_assets(String _assets) { this._assets = _assets; }

    public void set_aux1(String _aux1) {
        this._aux1 = _aux1;
    }

    public void set_aux2(String _aux2) {
        this._aux2 = _aux2;
    }

    public void set_aux3(int _aux3) {
        this._aux3 = _aux3;
    }

    public void set_aux4(int _aux4) {
        this._aux4 = _aux4;
    }

    public void set_aux5(double _aux5) {
        this._aux5 = _aux5;
    }

    public void set_avgrating(String _avgrating) {
        this._avgrating = _avgrating;
    }

    public void set_command(String _command) {
        this._command = _command;
    }

    public void set_description(String description) { this._description = description;}

    public void set_financials(String _financials) {
        this._financials = _financials;
    }

    public void set_history(String _history) {
        this._history = _history;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_inventory(String _inventory) {
        this._inventory = _inventory;
    }

    public void set_owner_id(int _owner_id) {
        this._owner_id = _owner_id;
    }

    public void set_publicated(int _publicated) {
        this._publicated = _publicated;
    }

    public void set_rosterdesc(String rosterdesc) {
        this._rosterdesc = rosterdesc;
    }

    public void set_rostername(String _rostername) {
        this._rostername = _rostername;
    }

    public void set_staff(String _staff) { this._staff = _staff; }

    public void set_subunits(String _units) { this._subunits = _units; }

    public void set_sumbv(long _sumbv) {
        this._sumbv = _sumbv;
    }

    public void set_sumbv2(long _sumbv2) {
        this._sumbv2 = _sumbv2;
    }

    public void set_sumcost(long _sumcost) {
        this._sumcost = _sumcost;
    }

    public void set_sumpv(long _sumpv) {
        this._sumpv = _sumpv;
    }

    public void set_sumtons(double _sumtons) {
        this._sumtons = _sumtons;
    }

    public void set_sumunits(int _sumunits) {
        this._sumunits = _sumunits;
    }

    public void set_tps(String _tps) {
        this._tps = _tps;
    }

    public void set_unitlogo(String unitlogo) {
        this._unitlogo = unitlogo;
    }

    public void set_updated_at(String _updated_at) {
        this._updated_at = _updated_at;
    }

    /**
     * Does not refresh _tps; call RebuildTps afterwards to keep the readable list in step.
     */
    public void set_utypes(String _utypes) {
        this._utypes = _utypes;
    }
}
