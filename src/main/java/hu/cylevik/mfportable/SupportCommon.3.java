package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SupportCommon extends MechCommon implements Serializable{

    /**
     * Immutable config row. tonsmin and tonsmax bound the tonnage that getSupportConfig accepts.
     */
    public class SupportConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        final String name;        //			Name of the configuration type
        final String sizeclass;    //			Size class of the structure
        final double tonsmin;        //			Minimum tonnage of the body config
        final double tonsmax;        //			Maximum tonnage of the body config
        final String mintechrating;    //			Min. techrating the technology requires
        final double basechassisvalue;    //	Constant for base chassis cost calculation
        final double baseenginevalue;    //	    Constant for engine weight calculation
        final int numcode;        //			Number code of configuration type
        final int introdate;    //				Introduction date
        final boolean advanced;        //		Using Advanced Weight Rules
        final boolean aerospace;        //    Supports conversion to aero stats

        public SupportConfig(String name, String sizeclass, double tonsmin,
                             double tonsmax, String mintechrating, double basechassisvalue,
                             double baseenginevalue, int numcode, int introdate,
                             boolean advanced, boolean aerospace)
        {
            this.name = name;
            this.sizeclass = sizeclass;
            this.tonsmin = tonsmin;
            this.tonsmax = tonsmax;
            this.mintechrating = mintechrating;
            this.basechassisvalue = basechassisvalue;
            this.baseenginevalue = baseenginevalue;
            this.numcode = numcode;
            this.introdate = introdate;
            this.advanced = advanced;
            this.aerospace = aerospace;

        }
    }

    public class SupportEngines implements Serializable
    {
        private static final long serialVersionUID = 1L;
        final String name;            //			Name of the engine
        final Double[] weightmulti;                //	Weight multipliers, indexed by configuration code letter
        final double fuel;            //			Fuel type multiplier
        final double costmulti;        //		Cost multipler
        final List<Integer> notavailable;        //	Not available configuration types
        final String  availability;    //			Availability matrix
        final String techrating;    //			Tech rating of engine
        final int introdate;        //			Introduction date
        final String[] fueltype;            //	Type of fuel

        public SupportEngines(String name, Double[] weightmulti, double fuel,
                              double costmulti, String techrating, String availibility,
                              List<Integer> notavailable,
                              int introdate, String[] fueltype)
        {
            this.name = name;
            this.weightmulti = weightmulti;
            this.fuel = fuel;
            this.costmulti = costmulti;
            this.notavailable = notavailable;
            this.availability = availibility;
            this.techrating = techrating;
            this.introdate = introdate;
            this.fueltype = fueltype;
        }

        public double getWeightMultiplier (String configcode) {
            // Takes the first character as a letter offset from 'A': "A" reads index 0 and "C"
            // reads index 2. The code must start with an upper-case letter within the array's
            // length, and an empty string throws.
            int index = configcode.charAt(0)-65;
            return weightmulti[index];
        }
    }



    public static class SupportTurretType implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int mechtech_wpn_id;
        public String name;
        public int ruleslevel;
        public Integer[] notavailable;

        public SupportTurretType(int n, String n2, int r, Integer[] na)
        {
            mechtech_wpn_id = n;
            name = n2;
            ruleslevel = r;
            notavailable = na;

        }
    }

    private static HashMap<String, String> createTechRating() {
        HashMap<String, String> myMap = new HashMap<String, String>();
        myMap.put("A", "Primitive (19th to early 20th centuries)");
        myMap.put("B", "Low-Tech (late 20th century)");
        myMap.put("C", "Common Tech (21st to 22nd centuries)");
        myMap.put("D", "High-Tech (Age of War and Succession Wars)");
        myMap.put("E", "Advanced (Star League/Post-3050 Inner Sphere)");
        myMap.put("F", "Hyper-Advanced (Clan/Post-3065 Inner Sphere)");
        return myMap;
    }
    private static HashMap<String, Double> createRatingCost() {
        HashMap<String, Double> myMap = new HashMap<String, Double>();
        myMap.put("A", 0.5);
        myMap.put("B", 0.75);
        myMap.put("C", 1.0);
        myMap.put("D", 1.25);
        myMap.put("E", 1.5);
        myMap.put("F", 2.0);
        return myMap;
    }
    private static HashMap<String, Double> createRatingMulti() {
        HashMap<String, Double> myMap = new HashMap<String, Double>();
        myMap.put("A", 1.6);
        myMap.put("B", 1.3);
        myMap.put("C", 1.15);
        myMap.put("D", 1.0);
        myMap.put("E", 0.85);
        myMap.put("F",0.66);
        return myMap;
    }

    public final List<SupportConfig> supportconfigs = new ArrayList<>();
    public final List<ChassisMods> chassismods;
    public final List<SupportEngines> supportengines;
    public final List<SupportArmorTypes> supportarmortypes;
    public final List<SupportComponent> supportcockpits;
    public final List<SupportTurretType> supportturrettypes;
    public final List<Integer> NONEQUIPMENT_PARTS;

    public String getChassisModificationString (List<ChassisMods> chassis_mods) {
        Iterator i = chassis_mods.iterator();
        String ret = "";
        while (i.hasNext()) {
            ChassisMods m = (ChassisMods) i.next();
            ret += "," + m.name;
        }
        // Each name is prefixed with a comma, so the first character is dropped: ",A,B" becomes
        // "A,B". An empty list returns "".
        return ret.length() > 1?ret.substring(1):ret; 
    }

    public boolean IsNonEquipment (int ci) {

        for (Integer i : NONEQUIPMENT_PARTS) {
            // Comparing int with Integer unboxes, so the match is numeric.
            if (ci == i) return true;
        }

        return false;
    }

    @Override
    public boolean IsNonWeapon (int _partid) {
        return NONWEAPON_PARTS.contains(_partid);
    }

    public List<String> getLocations (SupportConfig conf, int _turrets, boolean _hassponsons, 
            boolean _pintlemount, boolean _mast, boolean _chinturret, int _configuration_id)
    {
        List<String> _ret = new ArrayList<String>();
        for (String p : locations) {
            boolean p_usable = true;

            if ((p.equals("Lf_Spon") || p.equals("Rt_Spon")) && !_hassponsons) {
                p_usable = false;
            }

            if (p.equals("ChinTur") && !(_chinturret && _turrets >= 1)) {
                p_usable = false;
            }

            if (p.equals("Mast") && !_mast) {
                p_usable = false;
            }

            if ((p.equals("Lf_Pint") || p.equals("Rt_Pint")) && !_pintlemount) {
                p_usable = false;
            }

            // Corner locations are kept only for Large size classes whose name holds one of these
            // movement types.
            if ((p.contains("Front Right") || p.contains("Front Left") 
                    || p.contains("Rear Left") || p.contains("Rear Right"))
                    && !(conf.sizeclass.contains("Large") 
                            && (conf.name.contains("Naval") || conf.name.contains("Hover")
                                    || conf.name.contains("Track") || conf.name.contains("Wheel")
                                    || conf.name.contains("WiGE") || conf.name.contains("Airship")
                                    || conf.name.contains("Rail") ) ) ) 
            {
                p_usable = false;
            }

            // The same configs lose the plain Left and Right sides, so corners and sides never
            // appear together.
            if ((p.equals("Right") || p.equals("Left"))
                    && (conf.sizeclass.contains("Large") 
                            && (conf.name.contains("Naval") || conf.name.contains("Hover")
                                    || conf.name.contains("Track") || conf.name.contains("Wheel")
                                    || conf.name.contains("WiGE") || conf.name.contains("Airship")
                                    || conf.name.contains("Rail") ) ) ) 
            {
                p_usable = false;
            }



            // "Turret" counts as turret 1, and "TurretN" is turret N. An unparsable suffix stays
            // 1.
            if (p.startsWith("Turret")) {
                int curturret = 1;

                if (!p.equals("Turret")) {
                    try {
                        curturret = Integer.parseInt(p.substring(6));
                    } catch (Exception e) {}
                }

                if (curturret > _turrets) {
                    p_usable = false;
                }
            }

            // Body is dropped only for configuration ids 1 to 4.
            if (p.equals("Body") && _configuration_id < 5 && _configuration_id > 0) {
                p_usable = false;
            }

            if (!p_usable)
                continue;

            _ret.add(p);
        }

        // Aero renaming happens after filtering, so every check above matches the ground location
        // names.
        if (conf.aerospace) {
            boolean hasTailBoom = conf.name.contains("Wing");
            _ret = TranslateToAeroLocations (_ret, hasTailBoom);
        }

        return _ret;
    }

    /**
     * Names missing from the table pass through, so "Front Left" and "Front Right" keep their
     * ground names. Left and Right become wings only when a tail boom is present.
     */
    public List<String> TranslateToAeroLocations (List<String> _ret, boolean hasTailBoom) {
        List<String> _ret2 = new ArrayList<String>();
        HashMap<String, String> _transloctable = new HashMap<String, String>();
        _transloctable.put("Front", "Nose");
        _transloctable.put("Rear", "Aft");
        _transloctable.put("Rear Left", "Aft Left");
        _transloctable.put("Rear Right", "Aft Right");

        if (hasTailBoom) {
            _transloctable.put("Left", "LW");
            _transloctable.put("Right", "RW");
        }

        Iterator i = _ret.iterator();

        while (i.hasNext()) {
            String p = (String) i.next();
            if (_transloctable.get(p) != null) {
                _ret2.add(_transloctable.get(p));
            } else {
                _ret2.add(p);
            }
        }

        return _ret2;        
    }
    
    public static String TranslateLoc (String loc) {
        // Every "-" anywhere in the text becomes "Body", not only a lone dash.
        return loc.replace("Lf_spon", "Lf_Spon").replace("Rt_spon", "Rt_Spon").replace("-", "Body").replace("Pintle", "Pint");
    }

    /**
     * Builds stats from the weapon's text fields. A field that fails to parse becomes 0 rather
     * than throwing.
     */
    public static MechStat GetStats (Mechtech_wpn weap, double myTonnage, String itype,
            boolean upcrit, boolean hasFullAPCT) {
        MechStat mstat = new MechStat(-1, 0, -1, weap.get_damage(), weap._eq_cost, weap._ammo_cost, 0, 0, 0);

        String critstring = weap.get_crit_sv().replace("*", "").trim();    //	Value for criticals
        String massstring = weap.get_mass().replace("*", "").replace(",",".").trim();    //Value for mass
        String heatstring = weap.get_heat().replace("*", "").trim();    //	Value for heat production
        //		Note! No cost calculation here

        // Need to check for TT values and calculate it before we exit!
        try {
            mstat.crit = Integer.parseInt(critstring);
        } catch (Exception e) {
            mstat.crit = 0;
        }

        // A TT crit formula is evaluated after this, so it overrides the forced value of 1.
        if (weap.apwpn) {
            mstat.crit = 1;
        }

        // Handle that TT value!
        if (critstring.contains("TT")) {
            try {
                mstat.crit = (int) Math.ceil(CalcValue(critstring, myTonnage));
            } catch (Exception e) {
                mstat.crit = 0;
            }
        }

        try {
            mstat.mass = NormalizeMass(Double.parseDouble(massstring));
        } catch (Exception e) {
            mstat.mass = 0;
        }

        // A TT mass string always fails parseDouble above and falls to 0, so this recomputes it
        // from tonnage.
        if (massstring.contains("TT")) {
            try {
                mstat.mass = RoundToHalfUp(CalcValue(massstring, myTonnage), upcrit, hasFullAPCT);
            } catch (Exception e) {
                mstat.mass = 0;
            }
        }

//      Strip the X/Y/Z format
        if (heatstring.indexOf("/") > -1) {
            heatstring = heatstring.substring(0, heatstring.indexOf("/"));
        }


//      Calculate any additional modifiers
        int bonusheat = 0;
        if (heatstring.indexOf("+") > -1) {
            String bonusstring = heatstring.substring(heatstring.indexOf("+") + 1).toLowerCase();
            heatstring = heatstring.substring(0, heatstring.indexOf("+"));
			
//          Calculate the X+NdY format
            if (bonusstring.indexOf("d") > -1) {
                String firststring = bonusstring.substring(0, bonusstring.indexOf("d"));
                String lastnumstring = bonusstring.substring(bonusstring.indexOf("d") + 1);

                try {
                    Integer[] firstint = new Integer[]{Integer.parseInt(lastnumstring), Integer.parseInt(firststring)};
                    bonusheat = firstint[0] * firstint[1];
                } catch (Exception e) {
                    bonusheat = 0;
                }
            }
        }


        // Keeps digits and dots only. A decimal heat such as "2.5" then fails parseInt and gives
        // 0.
        heatstring = heatstring.replaceAll("[^\\d.]", "");

        try {
            mstat.heat = Integer.parseInt(heatstring) + bonusheat;
            // The multiplier applies to the sum, dice bonus included.
            if (weap.getAux3() > 0)
                mstat.heat *= weap.getAux3();
        } catch (Exception e) {
            mstat.heat = 0;
        }

        if (weap.getAmmo_kg_per_shot() != null) {
            double ammo_tons_per_shot = 0.0;

            // An unparsable value still sets the field, to 0.0.
            try {
                ammo_tons_per_shot = Double.parseDouble(weap.getAmmo_kg_per_shot());
            } catch (Exception e) {
            }
            mstat.ammo_kg_per_shot = ammo_tons_per_shot;
        }

        // Special cases
        if (weap.get_id() == 811) {
            mstat.crit = 1;
            mstat.mass = RoundToHalfUp(0.1 * myTonnage, upcrit, hasFullAPCT) + 0.5;
        }

        return mstat;
    }

    public List<String> getSupportConfigs() {
        List<String> _ret = new ArrayList<String>();
        for (SupportConfig p : supportconfigs) {
            _ret.add(p.name + " (" + p.sizeclass + ")");
        }

        return _ret;
    }


    /**
     * The name compare ignores case, and null is returned when none matches.
     */
    public ChassisMods getChassisMod (String nametext) {
        for (ChassisMods x : chassismods) {
            if (x.name.toLowerCase().equals(nametext.toLowerCase())) {
                return x;
            }
        }

        return null;
    }

    public SupportEngines getSupportEngine (String nametext) {
        nametext = nametext.toLowerCase();
        for (SupportEngines x : supportengines) {
            if (x.name.toLowerCase().equals(nametext)) {
                return x;
            }
        }

        return null;
    }

    /**
     * Returns {0.1, 100000.0} when no config has exactly this bare name. Otherwise the first match
     * wins.
     */
    public Double[] getMaxSupportTonnageToConfig (String nametext) {
        Double[] _values = new Double[] {0.1,100000.0};

        for (SupportConfig p : supportconfigs) {
            if (nametext.equals(p.name)) {
                _values = new Double[] {p.tonsmin, p.tonsmax};
                break;
            }
        }

        return _values;
    }

    /**
     * The tonnage range is inclusive at both ends. The first config in list order wins, and null
     * is returned when none fits.
     */
    public SupportConfig getSupportConfig (String nametext, double specifytons) {

        nametext = nametext.trim();

        for (SupportConfig p : supportconfigs) {
            if (p.name.equals(nametext) && (p.tonsmin <= specifytons) && p.tonsmax >= specifytons) {
                return p;
            }
        }

        return null;
    }

    /**
     * Expects the "name (sizeclass)" form built by getSupportConfigs, after trimming.
     */
    public SupportConfig getSupportConfig (String nametext) {

        nametext = nametext.trim();

        for (SupportConfig p : supportconfigs) {
            if (nametext.equals(p.name + " (" + p.sizeclass +")")) {
                return p;
            }
        }

        return null;
    }

    /**
     * Returns {value, space, hassinks as 1 or 0}. Techbase 1 needs half the extra space of other
     * techbases for XL and XXL.
     */
    public static Integer[] getEngineSinksandSpace (String code, int techbase) {
        boolean hassinks = !code.contains("N/A");
        int largesinks = 10;
        int sinkweight = hassinks?10:0;
        int value = 0;
        int space;

        // "XXL" also contains "XL", so it is excluded here and handled only by the XXL branch.
        // "XL" with techbase 1 gives space 1, and "XXL" with techbase 0 gives space 4.
        if (code.contains("XL") && !code.contains("XXL")) {
            sinkweight = 10;
            if (techbase == 1) {
                space = 1;
            } else {
                space = 2;
            }
        } else {
            space = 0;
        }

        if (code.contains("XXL")) {
            if (techbase == 1) {
                space += 2;
            } else {
                space += 4;
            }
            sinkweight = 10;
        }

        if (code.contains("Light")) {
            space++;
            sinkweight = 10;
        }
        // Space can go negative: a plain "Compact" code gives -1.
        if (code.contains("Compact")) {
            space--;
        }


        // A Large code keeps value 10 even when the code has "N/A". Other codes take sinkweight,
        // which is 0 for "N/A" unless XL, XXL or Light forced it to 10.
        if (code.contains("Large")) {
            space++;
        } else {
            largesinks = sinkweight;
        }

        // Later checks override this: Fission gives 5, Fuel Cell gives 1, and I.C.E gives 0. I.C.E
        // is checked last, so it wins.
        value = code.contains("Fission")?5:largesinks;

        if (code.contains("Fuel Cell")) {
            value = 1;
            hassinks = false;
        }

        if (code.contains("I.C.E")) {
            value = 0;
            hassinks = false;
        }


        return new Integer[] {value, space, hassinks?1:0};
    }

    @Override
    public boolean IsValidConfig (MechComponent p, String conf) {

        // Any component flagged support is valid whatever conf says.
        if (p.support) return true;

        return false;
    }


    public List<String> getCockpits (int techDiscipline, int advlevelnum, 
            SupportConfig myConfig)
    {
        List<String> _ret = new ArrayList<String> ();

        // Techbase 2 matches every discipline. A cockpit is left out when the config's numcode is
        // in not_available_to.
        for (SupportComponent p : supportcockpits) {
            if (p.ruleslevel <= advlevelnum 
                    && (p.techbase == techDiscipline || p.techbase == 2)
                    && !Arrays.asList(p.not_available_to).contains(myConfig.numcode)) {
                _ret.add(p.name);
            }
        }



        return _ret;
    }

    /**
     * Ids 567 and 569 may be chosen once each. Id 355 may repeat only when cockpiturret is 3 or
     * more. Id 567 also needs 355 already chosen and cockpiturret of 2 or less.
     */
    public List<String> getSupportTurrets (SupportConfig myConfig, int level, List<SupportDetail.SupportTurret> choosenturrets, int cockpiturret)
    {
        List<String> _ret = new ArrayList<String>();

        List<Integer> selectedturrets = new ArrayList<Integer>();

        for (SupportDetail.SupportTurret t : choosenturrets) {
            selectedturrets.add(t.mechtech_wpn_id);
        }


        for (SupportTurretType t : supportturrettypes) {
            boolean canbeadded = true;

            if (t.mechtech_wpn_id == 355 && selectedturrets.contains(355) && cockpiturret <3) {
                canbeadded = false;
            }
            if (t.mechtech_wpn_id == 567 && selectedturrets.contains(567)) {
                canbeadded = false;
            }
            if (t.mechtech_wpn_id == 569 && selectedturrets.contains(569)) {
                canbeadded = false;
            }
            if (cockpiturret > 2 && (t.mechtech_wpn_id==567)) {
                canbeadded = false;
            }


            if (t.mechtech_wpn_id == 567 && !selectedturrets.contains(355)) {
                canbeadded = false;
            }

            if (!canbeadded) continue;

            if (t.ruleslevel <= level 
                    && (!Arrays.asList(t.notavailable).contains(myConfig.numcode))) {
                _ret.add(t.name);
            }
        }


        return _ret;
    }

    public SupportTurretType getSupportTurretType (String nametext) {
        for (SupportTurretType x : supportturrettypes) {
            if (x.name.toLowerCase().equals(nametext.toLowerCase())) {
                return x;
            }
        }

        return null;
    }

    /**
     * This is a substring match, so the first armor whose name appears in the text wins. List
     * order matters when one armor name contains another.
     */
    public SupportArmorTypes getArmorType (String nametext) {

        nametext = nametext.toLowerCase();

        for (SupportArmorTypes x : supportarmortypes) {
            if (nametext.contains(x.name.toLowerCase())) {
                return x;
            }
        }

        return null;
    }

    public SupportComponent getCockpitComponent (String nametext) {
        // This compare is exact and case-sensitive, unlike the other lookups.
        for (SupportComponent x : supportcockpits) {
            if (nametext.equals(x.name)) {
                return x;
            }
        }

        return null;
    }

    /**
     * Ratings are compared by first letter, so an engine rated "C" is offered for ratings C
     * through F.
     */
    public List<String> getEnginetypes (SupportConfig configcode, String techrating, List<ChassisMods> chassischoice) {
        List<String> _ret = new ArrayList<String>();

        boolean hastrailerchassis = false;
        boolean haspowerpickup = false;
        boolean isconvertible = false;

        Iterator i = chassischoice.iterator();
        while (i.hasNext()) {
            ChassisMods p = (ChassisMods) i.next();

            if (p.name.contains("Trailer")) {
                hastrailerchassis = true;
            }

            if (p.name.contains("External Power Pickup")) {
                haspowerpickup = true;
            }

            if (p.name.contains("Prop")) {
                isconvertible = true;
            }
        }

        for (SupportEngines p : supportengines) {
            if (!p.notavailable.contains(configcode.numcode)) {
                // Names with "external" need an External Power Pickup mod, and names with "N/A"
                // need a Trailer mod. "electric" is barred on Fixed Wing unless a Prop mod is
                // chosen.
                if ((techrating.charAt(0) >= p.techrating.charAt(0))
                        &&
                        (!(p.name.contains("external")) || haspowerpickup)
                        &&
                        (!(p.name.contains("N/A")) || hastrailerchassis)
                        &&
                        (!(p.name.contains("electric") && !isconvertible && configcode.name.contains("Fixed Wing")))
                        )
                {
                    _ret.add(p.name);
                }
            }
        }

        return _ret;
    }

    public List<String> getArmortypes (int myTechDiscipline, String advRatingManuf, 
            int adv_rules_level, String sizeclass, String sizename)
    {
        List<String> _ret = new ArrayList<String> ();
        for (SupportArmorTypes p : supportarmortypes) {
            // && binds tighter than ||, so the test reads: "*" weight with an Armored size name,
            // or a weight that is neither "NA" nor "*". Rules level 4 and up also needs
            // manufacturing rating D or better.
            if (p.ruleslevel <= adv_rules_level 
                    && (p.techbase == myTechDiscipline || p.techbase == 2)
                    && (p.getSupportArmorWeight(sizeclass).contains("*") && sizename.contains("Armored") ||
                            (!p.getSupportArmorWeight(sizeclass).contains("NA") 
                                    && !p.getSupportArmorWeight(sizeclass).contains("*")))
                    && (!(p.ruleslevel >= 4 && advRatingManuf.charAt(0) < 'D'))
                    ) {

                _ret.add(p.name);
            }
        }

        return _ret;
    }

    /**
     * Returns the allowed armor with the lowest rules level; on a tie the later entry wins because
     * of <=. It falls back to the first entry, and an empty list throws.
     */
    public String getBestPossibleArmor (int myTechDiscipline, int adv_rules_level, String sizeclass, boolean isarmoredconfig)
    {
        String _ret = supportarmortypes.get(0).name;
        int _ruleslevel = 10;

        for (SupportArmorTypes p : supportarmortypes) {
            if (p.ruleslevel <= adv_rules_level
                    && (p.techbase == myTechDiscipline || p.techbase == 2)
                    && (p.getSupportArmorWeight(sizeclass).contains("*") && isarmoredconfig ||
                            (!p.getSupportArmorWeight(sizeclass).contains("NA") 
                                    && !p.getSupportArmorWeight(sizeclass).contains("*"))
                    )) {
                if (p.ruleslevel <= _ruleslevel) {
                    _ret = p.name;
                    _ruleslevel = p.ruleslevel;
                }
            }
        }

        return _ret;
    }

    @Override
    public List<String> getLrmfcstypes (int techDiscipline, int level, String mastname)
    {
        List<String> _ret = new ArrayList<String>();
        // A discipline of 2 accepts every techbase. Validity here depends only on the support
        // flag.
        for (MechComponent p : lrmfcstype)	{
            if ((p.techbase == techDiscipline || p.techbase == 2 || techDiscipline == 2)
                    && p.ruleslevel <= level && IsValidConfig(p, mastname))
            {
                _ret.add(p.name);
            }
        }
        return _ret;
    }

    @Override
    public List<String> getMrmfcstypes (int techDiscipline, int level, String mastname)
    {
        List<String> _ret = new ArrayList<String>();
        for (MechComponent p : mrmfcstype)	{
            if ((p.techbase == techDiscipline || p.techbase == 2 || techDiscipline == 2)
                    && p.ruleslevel <= level && IsValidConfig(p, mastname))
            {
                _ret.add(p.name);
            }
        }
        return _ret;
    }



}
