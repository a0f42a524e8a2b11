package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Datatype for the aerospace-unit related data
 *  Stores the Engine and Jumpsail types, cockpits, crew types and cargo bays.
 */
public class AeroCommon extends MechCommon implements Serializable {
    /**
     * Equipment ids that are always mounted in Body.
     */
    public static final Integer[] BODY_ONLY_PARTS;
    /**
     * Item ids that may go in Body even though they are not body-only.
     */
    public static final Integer[] BODY_AND_LOCATION_PARTS;




    public static class AeroCrewType implements  Serializable{
        private static final long serialVersionUID = 1L;
        public String crewname;
        public int mechtech_wpn_id;
        public boolean count_in_crew;
        public boolean manualadd;
        public AeroCrewType(String crewname,
                     int mechtech_wpn_id,
                     boolean count_in_crew,
                     boolean manualadd){
            this.crewname = crewname;
            this.mechtech_wpn_id = mechtech_wpn_id;
            this.count_in_crew = count_in_crew;
            this.manualadd = manualadd;
        }
    }
    public static class AeroCrewAccomodation implements  Serializable{
        private static final long serialVersionUID = 1L;
        public String accomodation;
        public double tons;
        public int mechtech_wpn_id;
        public String crewname;//foreign key

        public AeroCrewAccomodation (String accomodation,
                              double tons,
                              int mechtech_wpn_id,
                              String crewname) {

            this.accomodation = accomodation;
            this.tons = tons;
            this.mechtech_wpn_id = mechtech_wpn_id ;
            this.crewname = crewname;

        }

    }
    public static class AeroStat implements Serializable {
        private static final long serialVersionUID = 1L;
        public int    heat;/* numeric */
        public double mass;/* double */
        public int    crit;/* numeric */
        public String damage;
        public String eq_cost;
        public String eq_ammo_cost;
        public double ammo_kg_per_shot;
        public int    crit_ba;/*int*/
        public int    crit_p;
        public Double[] avs;   //arc values
        String rangebracket;
        public AeroStat(int heat,
                        double mass ,
                        int crit,
                        String damage,
                        String eq_cost,
                        String eq_ammo_cost,
                        double ammo_kg_per_shot,
                        int crit_ba,
                        int crit_p,
                        Double[] avs,
                        String rangebracket
        ){
            this.heat              = heat;
            this.mass              = mass;
            this.crit              = crit;
            this.damage            = damage;
            this.eq_cost           = eq_cost;
            this.eq_ammo_cost      = eq_ammo_cost;
            this.ammo_kg_per_shot  = ammo_kg_per_shot;
            this.crit_ba           = crit_ba;
            this.crit_p            = crit_p;
            this.avs               = avs;
            this.rangebracket      = rangebracket;

        }
    }
    public final List<AeroComponent> enginetypes;
    public final List<AeroComponent> jumpsailtypes;

    public final List<AeroComponent> cockpits;

    public final List<AeroCrewType> aerocrewtypes;
    public final List<AeroCrewAccomodation> aerocrewaccomodations;

    public final List<AeroComponent> cargobays;

    /**
     * Input is trimmed and the first code match wins. Returns "" when none matches;
     * getJumpSailtype returns null instead.
     */
    public String JumpSailtypeToName(String code){
        code = code.trim();
        for (AeroComponent jumpsailtype : this.jumpsailtypes) {
            if (jumpsailtype.code.equals(code)) return jumpsailtype.name;
        }
        return "";
    }

    public AeroComponent getJumpSailtype(String code) {
        code = code.trim();
        for (AeroComponent jumpsailtype : this.jumpsailtypes) {
            if (jumpsailtype.code.equals(code)) return jumpsailtype;
        }
        return null;
    }

    /**
     * An item is kept when its techbase equals the requested one or either side is 2, and its
     * ruleslevel does not exceed the requested one.
     */
    public List<String> getLrmfcstypes(int techbase, int ruleslevel) {
        List<String> ret = new ArrayList<String>();
        for (MechComponent lrmfcstype1 : this.lrmfcstype) {
            if ((!(lrmfcstype1.techbase == techbase || lrmfcstype1.techbase == 2 || techbase == 2))
                    || !(lrmfcstype1.ruleslevel <= ruleslevel))
                continue ;

            ret.add(lrmfcstype1.name);
        }
        return ret;
    }

    public List<String> getMrmfcstypes(int techbase, int ruleslevel) {
        List<String> ret = new ArrayList<String>();

         for (MechComponent mechComponent : this.mrmfcstype) {
            if ((mechComponent.techbase != techbase && mechComponent.techbase != 2 && techbase != 2)
                    || mechComponent.ruleslevel > ruleslevel)
                continue ;

            ret.add(mechComponent.name);
        }
        return ret;
    }
    /**
     * Same techbase and ruleslevel rule as the fire-control lists, and the component must also be
     * available in year.
     */
    public List<String>getEnginetypes(int techbase, int ruleslevel,int year ) {
            List<String> ret = new ArrayList<String>();
            for (AeroComponent enginetype : this.enginetypes) {
                if ((!(enginetype.techbase == techbase || enginetype.techbase == 2 || techbase == 2))
                        || !(enginetype.ruleslevel <= ruleslevel)
                        || !(enginetype.getComponentAvailable(year)))
                    continue ;

                ret.add(enginetype.name);
            }
            return ret;
        }

        @Override
        public String EnginetypeToCode(String name){
            name = name.trim();
            for (AeroComponent enginetype : this.enginetypes) {
                if (enginetype.name.equals(name)) return enginetype.code;
            }
            return "";
        }
        @Override
        public String EnginetypeToName(String name){
            name = name.trim();
            for (AeroComponent enginetype : this.enginetypes) {
                if (enginetype.code.equals(name)) return enginetype.name;
            }
            return "";
        }
        public AeroComponent getEngineComponent(String name) {
        name = name.trim();
        for (AeroComponent enginetype : this.enginetypes) {
            if (enginetype.code.equals(name)) return enginetype;
        }
        return null;
    }

    /**
     * Returns {heat, space, sink flag 1/0}. Checks run in order and later ones overwrite heat, so
     * Fission (5), Fuel Cell (1) and I.C.E (0) beat the 10 set by XL, XXL, Light or Large. For
     * example, "XL Fusion" with techbase 1 gives {10,1,1} and any other techbase gives {10,2,1}.
     */
    public static Integer[] getEngineSinksandSpace(final  String name,
                                                   int techbase) {
        boolean no_engine = name.contains("No Engine");
        boolean have_sink = !no_engine;
        int heat = no_engine
                    ? 0
                    : 10;
        int space = 0;
        // "XXL" also contains "XL", so it is excluded here to keep the two space costs from
        // stacking.
        if(name.contains("XL") && !name.contains("XXL"))
        {
            heat = 10;
            if(techbase == 1){
                space += 1;
            }else{
                space += 2;
            }
        }if(name.contains("XXL"))
        {
            if(techbase ==1){
                space += 2;
            }else{
                space += 4;
            }
            heat = 10;
        }
        if(name.contains("Light")){
            space += 1;
            heat = 10;
        }
        // Compact lowers space by one and can make it negative. It leaves heat as set by the
        // engine kind.
        if(name.contains("Compact")){
            space -= 1;
        }

        if(name.contains("Large")){
            space += 1;
            heat = 10;
        }
        if(name.contains("Fission")){
            heat = 5;
        }
        if(name.contains("Fuel Cell")){
            have_sink = false;
            heat = 1;
        }
        if(name.contains("I.C.E")){
            have_sink = false;
            heat = 0;
        }


        return new Integer[] {heat,space,(have_sink)? 1 : 0};
    }
    public List<String> getCockpits(int techbase, int ruleslevel ,int year)
    {
        List<String> ret = new ArrayList<String>();
        for (AeroComponent cockpit : this.cockpits) {
            if ((!(cockpit.techbase == techbase || cockpit.techbase == 2 || techbase == 2))
                    || !(cockpit.ruleslevel <= ruleslevel)
                    || !(cockpit.getComponentAvailable(year)))
                continue;

            ret.add(cockpit.name);
        }
        return ret;
    }

    @Override
    public String CockpitToName(String name) {
        name = name.trim();
        for (AeroComponent cockpit : this.cockpits) {
            if (cockpit.code.equals(name)) return cockpit.name;
        }
        return "";
    }

    @Override
    public String CockpitToCode(String name) {
        name = name.trim();
        for (AeroComponent cockpit  : this.cockpits) {
            if (cockpit.name.equals(name)) return cockpit.code;
        }
        return "";
    }

    /**
     * Matches when the stored code is a substring of the argument. The last matching index wins,
     * and 0 is returned when nothing matches, so index 0 cannot be told apart from no match.
     */
    @Override
    public int getCockpit(String cockpit) {
        int ret =0;
        for (int i = 0; i < this.cockpits.size(); i++) {
            if (cockpit.contains(this.cockpits.get(i).code)) {
                ret = i;
            }
        }
        return ret;
    }

    /**
     * Unlike the other lookups, the input is not trimmed here.
     */
    public AeroComponent getCockpitComponent(String name) {
        for (AeroComponent cockpitType : this.cockpits) {
            if (name.equals(cockpitType.code)) return cockpitType;
        }
        return null;
    }
    public AeroComponent getCockpitComponentByWpnId(int wpnid) {
        for (AeroComponent cockpitType : this.cockpits) {
            if (wpnid == cockpitType.referenceid) return  cockpitType;
        }
        return null;
    }

    /**
     * Exact name match wins at once. Otherwise each entry scores 10 if its name contains crewname
     * and 5 if its id equals mechtech_wpn_id, and the first highest score is kept. With no score
     * at all, index 0 is returned, so this never returns null but throws on an empty list.
     */
    public AeroCrewType getAeroCrewType(String crewname, int mechtech_wpn_id) {
        int ret = 0;int score,best = 0;
        for (int i = 0; i < this.aerocrewtypes.size(); i++) {
            if (crewname.equals(this.aerocrewtypes.get(i).crewname)) {
                return this.aerocrewtypes.get(i);
            }
            score = (this.aerocrewtypes.get(i).crewname.contains(crewname) ? 10:0)+((this.aerocrewtypes.get(i).mechtech_wpn_id == mechtech_wpn_id) ? 5 : 0);
            if (score > best) {
                best = score;
                ret = i;
            }
        }
        return this.aerocrewtypes.get(ret);
    }
    /**
     * Only crew types flagged manualadd are listed.
     */
    public List<String> getAeroCrewTypes() {
        List<String> ret = new ArrayList<String>();
        for (AeroCrewType crewtype : this.aerocrewtypes) {
            if (crewtype.manualadd) {
                ret.add(crewtype.crewname);
            }
        }
        return ret;
    }
    public List<String> getAeroCrewAccomodations() {
        List<String> ret = new ArrayList<String>();
        for (AeroCrewAccomodation accomodation : this.aerocrewaccomodations) {
            ret.add(accomodation.accomodation);
        }
        return ret;
    }

    public AeroCrewType getAeroCrewType(String crewname) {
        for (AeroCrewType ct : this.aerocrewtypes) {
            if (ct.crewname.equals(crewname)) return ct;
        }
        return null;
    }
    public AeroCrewAccomodation getAeroAccomodation(int mechtech_wpn_id) {
        for (AeroCrewAccomodation ctype : this.aerocrewaccomodations) {
            if (ctype.mechtech_wpn_id == mechtech_wpn_id) {
                return ctype;
            }
        }
        return null;
    }

    /**
     * Compares with == first so that a null name finds an entry whose accomodation is null without
     * calling equals on null.
     */
    public AeroCrewAccomodation getAeroAccomodation(String accomodation_name){
        for (AeroCrewAccomodation aerocrewaccomodation : this.aerocrewaccomodations) {
            if (aerocrewaccomodation.accomodation == accomodation_name
                    || (accomodation_name != null && accomodation_name.equals(aerocrewaccomodation.accomodation))) {
                return aerocrewaccomodation;
            }
        }
        return null;
    }

    public List<AeroComponent> getCargoBays(int techbase, int ruleslevel ,int year) {
        List<AeroComponent> ret = new ArrayList<AeroComponent>();
        for (AeroComponent cargobay : this.cargobays) {
            if ((!(cargobay.techbase == techbase || cargobay.techbase == 2 || techbase == 2))
                    || !(cargobay.ruleslevel <= ruleslevel)
                    || !(cargobay.getComponentAvailable(year)))
                continue;

            ret.add(cargobay);
        }
        return ret;
    }
    public String CargoBayToName(String name) {
        name = name.trim();
        for (AeroComponent cargobay : this.cargobays) {
            if (cargobay.code.equals(name)) return cargobay.name;
        }
        return "";
    }

    public String CargoBayToCode(String name) {
        name = name.trim();
        for (AeroComponent cargobay  : this.cargobays) {
            if (cargobay.name.equals(name)) return cargobay.code;
        }
        return "";
    }
    /**
     * Same substring rule as getCockpit: last match wins and 0 is returned for none.
     */
    public int getCargoBay(String cargobay) {
        int ret = 0;
        for (int i = 0; i < this.cargobays.size(); i++) {
            if (cargobay.contains(this.cargobays.get(i).code)) {
                ret = i;
            }
        }
        return ret;
    }
    /**
     * Matches on name, not code.
     */
    public AeroComponent getCargoBayComponent(String string){
        for (AeroComponent cockpit : this.cargobays) {
            if (string.equals(cockpit.name)) return cockpit;
        }
        return null;
    }
    /**
     * Returns the first bay with this reference id whose techbase matches, where 2 on either side
     * matches any.
     */
    public AeroComponent getCargoBayComponent(int referenceid,int techbase){
        for (AeroComponent cargobay : this.cargobays) {
            if((cargobay.referenceid == referenceid)
                && (techbase==cargobay.techbase
                || techbase == 2
                || cargobay.techbase == 2)
            ) return cargobay;
        }
        return null;
    }

    /**
     * Row type is 1 for cargo bays (but not containers), repair, factory and processing bays, and
     * 0 otherwise.
     */
    public static int getCargoBayRowtype(String name) {
        return (((name.contains("Cargo")) && !name.contains("Container"))
                || (name.contains("Repair"))
                || (name.contains("Factory"))
                || (name.contains("Processing"))
            ? 1
            : 0);
    }

    /**
     * Returns result, "Body", or a string starting "error:". BODY_ONLY_PARTS is checked against
     * the equipment id, while BODY_AND_LOCATION_PARTS is checked against the item id.
     */
    public String CheckEquipmentLocation(Mechtech_wpn mechtech_wpn,
                                         AeroStat aeroStat,
                                         String result,
                                         AeroDetail aero) {
        String id = "";
        if (!Arrays.asList(BODY_ONLY_PARTS).contains(mechtech_wpn.get_mechtech_eq_id())) {
            if (result.equals("Body") && !Arrays.asList(BODY_AND_LOCATION_PARTS).contains(mechtech_wpn.get_id())) {
                return "error:This equipment needs it's own location, body-mounting is not allowed.";
            }
        } else {
            id = "Body";
        }
        // Runs after the body check, so for this id its error replaces a forced "Body".
        if (mechtech_wpn.get_id() == 318) {
            if (!result.contains("Nose")) id = "error:Look-Down Radar(TechManual) must be placed in the unit's Nose location.";
        }
        return (!id.isEmpty() ? id : result);
    }

    public List<String> getLrmfcstypes(int techbase, int ruleslevel,int year) {
        List<String> ret = new ArrayList<String>();
        for (MechComponent lrm : this.lrmfcstype) {
            if ((!(lrm.techbase == techbase || lrm.techbase == 2 || techbase == 2))
                    || !(lrm.ruleslevel <= ruleslevel))
                continue ;

            ret.add(lrm.name);
        }
        return ret;
    }

    public List<String> getMrmfcstypes(int techbase, int ruleslevel,int year) {
        List<String> ret = new ArrayList<String>();

        for (MechComponent mechComponent : this.mrmfcstype) {
            if ((!(mechComponent.techbase == techbase || mechComponent.techbase == 2 || techbase == 2))
                    || !(mechComponent.ruleslevel <= ruleslevel))
                continue ;

            ret.add(mechComponent.name);
        }
        return ret;
    }

    /**
     * Returns three factors by year tier for the given engine type, and zeros for any unlisted
     * type. The tier bounds mix <= and <. For type 30, for example, 2300 falls in the <= 2350 tier
     * and 2150 in the first.
     */
    public static Double[] getEngineFactors(int year, int enginetype) {
        switch (enginetype) {
            case 20:
            case 21:
                return ((year <= 2150)
                        ? new Double[] { 0.143, 2.2, 0.01575 }
                        : (year <= 2200)
                        ? new Double[] { 0.1235, 1.9, 0.01425 }
                        : (year <= 2250)
                            ? new Double[] { 0.1105, 1.7, 0.01275 }
                            : (year < 2300)
                                ? new Double[] { 0.0975, 1.5, 0.01125 }
                                : (year < 2400)
                                    ? new Double[] { 0.091, 1.5, 0.00975 }
                                    : (year < 2500)
                                        ? new Double[] { 0.078, 1.2, 0.00825 }
                                        : new Double[] { 0.065, 1.0, 0.0075 });
            case 30:
            case 31:
                return ((year <= 2150)
                        ? new Double[]{0.13, 2.0, 0.015}
                        : (year <= 2200)
                                ? new Double[]{0.117, 1.8, 0.0135}
                                : (year <= 2250)
                            ? new Double[]{0.104, 1.6, 0.012}
                            : (year < 2300)
                                    ? new Double[]{0.091, 1.4, 0.0105}
                                    : (year <= 2350)
                                        ? new Double[]{0.0845, 1.3, 0.00975}
                                        : (year < 2500)
                                        ? new Double[]{0.0715, 1.1, 0.009}
                                        : new Double[]{0.065, 1.0, 0.0075}
                    );
            case 40:
            case 42:
            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
            case 70:
                return ((year <= 2150)
                        ? new Double[]{0.012, 2.0, 0.00625}
                        : (year <= 2200)
                                ? new Double[]{0.102, 1.7, 0.005}
                                : (year <= 2250)
                                    ? new Double[]{0.084, 1.4, 0.0035}
                                    : (year < 2300)
                                        ? new Double[]{0.066, 1.1, 0.00275}
                                        : new Double[]{0.06, 1.0, 0.0025}
                );
        }
        return new Double[]{0.0, 0.0, 0.0};
    }

    /**
     * Weights under 10 give six zeros. Unlisted engine types at 10 or more get {0.05, 0.05, 0, 0,
     * 0, 0}.
     */
    public static Double[] getSRCSMassFactor(int enginetype, double imperial_weight) {
        Double[] ret = new Double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
        if (!(imperial_weight < 10)) {
            ret = new Double[] { 0.05, 0.05, 0.0, 0.0, 0.0, 0.0 };
            switch (enginetype) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    ret = new Double[] { 0.05, 0.0, 0.0, 0.02, 0.0, 0.0 };
                    break;
                case 20:
                case 21:
                    ret = new Double[] { 0.05, 0.05, 0.06, 0.02, 0.02, 0.02 };
                    break;
                case 30:
                case 31:
                    ret = new Double[] { 0.07, 0.04, 0.08, 0.02, 0.04, 0.04 };
                    break;
                case 40:
                case 42:
                    ret = new Double[] { 0.1, 0.0, 0.0, 0.02, 0.0, 0.0 };
                    break;
                case 50:
                case 51:
                case 52:
                case 60:
                case 61:
                case 62:
                    ret = new Double[] { 0.0, 0.06, 0.12, 0.02, 0.04, 0.04 };
                    break;
                case 70:
                    ret = new Double[] { 0.07, 0.08, 0.1, 0.02, 0.04, 0.04 };
                    break;
            }
        }return ret;
    }

    /**
     * Crew count grows with weight in steps. For example, type 30, not techvariant, at 12000 gives
     * 4 + ceil(2.4) = 7. Unlisted types give 1.
     */
    public static int getBaseCrewMin(int _enginetype,
                                     boolean techvariant,
                                     double imperial_weight) {
        switch (_enginetype) {
            case 20:
            case 21:
                return 3;
            case 30:
            case 31:
                return (techvariant)
                        ? 3 + (int) Math.ceil(imperial_weight / 5000.0)
                        : 4 + (int) Math.ceil(imperial_weight / 5000.0);
            case 40:
            case 42:
                return 6 + (int) Math.ceil(imperial_weight / 20000.0);

            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
            case 70:
                return 45 + (int) Math.ceil(imperial_weight / 5000.0);

            default:
                return 1;
        }
    }

    /**
     * Returns {days, drop}. Daily use is 0.005 per cockpit crew, 0.05 per non-crew and 0.1 per
     * troop. With Days > 0, days round up to a quarter and drop = days / use. For example, 2 crew
     * and Days 1.1 give 1.25 days and a drop of 125. The three counts must not all be zero on this
     * path, or the divisor is zero.
     */
    public static Double[] getFoodSupply(int cockpit_crew_count,
                                         int non_crew,
                                         int Troops_count,
                                         double Days,
                                         double drop) {
        double ret_drop = 0.0;
        double ret_days = 0.0;
        if (Days > 0) {
            double days = Math.ceil(Days * 4) / 4;
            double xx = days
                    / (cockpit_crew_count * 0.005
                    + non_crew * 0.05
                    + Troops_count * 0.1);
            ret_drop = Math.round(xx);
            ret_days = Math.ceil(days * 4) / 4;
        } else {
            ret_drop = Math.round(drop);
            ret_days = Math.ceil(ret_drop * (cockpit_crew_count * 0.005
                    + (non_crew * 0.05)
                    + (Troops_count * 0.1)) * 4) / 4;
        }
        return new Double[] { ret_days, ret_drop };
    }

    /**
     * rflen is the default of 5% of weight. It is the floor for types 20 to 31 and the result for
     * unlisted types. Types 10 to 14 replace it with year * weight / 100, never below 3.
     */
    public static double getRecommendedFuel(final int _eng_type, final double imperial_weight, int year,
            boolean round_to_closest_half) {
        double rflen = RoundToHalfUp(0.05 * imperial_weight, round_to_closest_half);

        switch (_eng_type) {
            case 50:
            case 52:
            case 60:
            case 61:
            case 62:
                return RoundToHalfUp(0.01 * imperial_weight * (double) year, round_to_closest_half);
            case 20:
            case 21:
            case 30:
            case 31:
                double fuel = RoundToHalfUp(0.01 * imperial_weight * (double) year, round_to_closest_half);
                return (fuel < rflen) ? rflen : fuel;
            case 40:
            case 42:
            case 51:
            case 70:
                return RoundToHalfUp(0.01 * imperial_weight, round_to_closest_half);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                rflen = RoundToHalfUp((double) year * (imperial_weight / 100.0), round_to_closest_half);
                return (rflen < 3) ? 3.0 : rflen;
        }
        return rflen;
    }


    /**
     * A "Double" or "Laser" name halves the capacity needed. Types 20/21 and 11 to 14 are capped
     * at 30% of usablecapacity; for example, internal 100 with Double gives 50, capped at 30 when
     * usable is 100. Unlisted types give 0.
     */
    public static int getRecommendedHeatsinkCapacity(final int imperial_internal,
                                                     final int engine_type,
                                                     final String name,
                                                     final double usablecapacity)
    {
        boolean doubleheatsink = (name.contains("Double") || name.contains("Laser")),
                heat_capacitybug = false;

        double heat_efficiency =(doubleheatsink ? 2.0 : 1.0);
        // heat_efficiency is a double, so the division below is not integer division.
        if((engine_type == 20) || (engine_type == 21)){
            int ret = (int) ceil(imperial_internal / heat_efficiency, heat_capacitybug);
            double ret2 = usablecapacity * 0.3D;

            return (ret > ret2) ? (int) ceil(ret2,heat_capacitybug) : ret;
        }
        switch(engine_type){
            case 30:
            case 31:
            case 40:
            case 42:
            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
            case 70:
                return (int) ceil(imperial_internal / heat_efficiency, heat_capacitybug);
            case 10:
                return (int) ceil(imperial_internal / heat_efficiency, heat_capacitybug);
            case 11:
            case 12:
            case 13:
            case 14:
                int ret = (int) ceil(imperial_internal / heat_efficiency, heat_capacitybug);
                double ret2 = usablecapacity * 0.3D;
                return (ret > ret2) ? (int) ceil(ret2,heat_capacitybug): ret;

            default:
        }
        return 0;
    }
}
