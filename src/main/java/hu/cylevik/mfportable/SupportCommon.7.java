package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SupportCommon extends MechCommon implements Serializable {

    public static final String[] GROUND_AND_NAVAL_BASED_CONFIGS;
    public static final Integer[] GROUND_AND_NAVAL_ONLY_EQUIPMENT;
    public static final String[] GROUND_BASED_CONFIGS;
    public static final Integer[] GROUND_ONLY_EQUIPMENT;
    public static final String[] AIRBORNE_BASED_CONFIGS;
    public static final Integer[] AIRBORNE_ONLY_EQUIPMENT;

    public class SupportConfig implements Serializable {

        private static final long serialVersionUID = 1L;
        final String name;
        final String sizeclass;
        final double tonsmin;
        final double tonsmax;
        final String mintechrating;
        final double basechassisvalue;
        final double baseenginevalue;
        final int numcode;
        final int introdate;
        final boolean advanced;
        final boolean aerospace;

        public SupportConfig(final String name, final String sizeclass, final double tonsmin, final double tonsmax, final String mintechrating, final double basechassisvalue, final double baseenginevalue, final int numcode, final int introdate, final boolean advanced, final boolean aerospace) {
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

    public class SupportEngines implements Serializable {

        private static final long serialVersionUID = 1L;
        final String name;
        final Double[] weightmulti;
        final double fuel;
        final double costmulti;
        final List<Integer> notavailable;
        final String availability;
        final String techrating;
        final int introdate;
        final String[] fueltype;

        public SupportEngines(final String name, final Double[] weightmulti, final double fuel, final double costmulti, final String techrating, final String availability, final List<Integer> ExceptionList, final int introdate, final String[] fueltype) {
            this.name = name;
            this.weightmulti = weightmulti;
            this.fuel = fuel;
            this.costmulti = costmulti;
            this.notavailable = ExceptionList;
            this.availability = availability;
            this.techrating = techrating;
            this.introdate = introdate;
            this.fueltype = fueltype;
        }

        public double getWeightMultiplier(final String sizeCode) {
            // Size codes map by letter, 'A' to 0, 'B' to 1, and so on. An empty code or a letter
            // past the array length throws.
            final int index = sizeCode.charAt(0) - 'A';
            return weightmulti[index];
        }
    }

    public static class SupportCrewType implements Serializable {

        private static final long serialVersionUID = 1L;
        public String crewname;
        public int mechtech_wpn_id;
        public boolean count_in_crew;
        public boolean manualadd;
        public Integer weight;

        public SupportCrewType(final String crewname, final int mechtech_wpn_id, final boolean count_in_crew, final boolean manualadd, final int weight) {
            this.crewname = crewname;
            this.mechtech_wpn_id = mechtech_wpn_id;
            this.count_in_crew = count_in_crew;
            this.manualadd = manualadd;
            this.weight = weight;
        }
    }

    public static class SupportCrewAccomodation implements Serializable {

        private static final long serialVersionUID = 1L;
        public String accomodation;
        public double tons;
        public int mechtech_wpn_id;
        public String crewname;
        public double crits;

        public SupportCrewAccomodation(final String accomodation, final double tons, final int mechtech_wpn_id, final String crewname, final double crits) {
            this.accomodation = accomodation;
            this.tons = tons;
            this.mechtech_wpn_id = mechtech_wpn_id;
            this.crewname = crewname;
            this.crits = crits;
        }
    }

    public static class SupportArmorLimits implements Serializable {

        private static final long serialVersionUID = 1L;
        public int maxarmorpoints;
        public String[] facings;
        public boolean turret_enabled;

        public SupportArmorLimits(final int maxarmorpoints, final String[] facings, final boolean turret_enabled) {
            this.maxarmorpoints = maxarmorpoints;
            this.facings = facings;
            this.turret_enabled = turret_enabled;
        }
    }

    public final List<SupportCrewType> supportcrewtypes;

    public final List<SupportCrewAccomodation> supportcrewaccomodations;

    public final List<SupportComponent> cargobays;

    public static int getBaseCrewMin(final SupportConfig selectedSupportconfig, final double tons, final boolean isNotavailible, final SupportEngines i_selectedSupportengine) {
        // Zero is returned for an N/A engine only when the caller also passes the flag; an N/A
        // engine alone falls through to the size rules.
        if (i_selectedSupportengine.name.contains("N/A") && isNotavailible) {
            return 0;//N/A
        } else if (selectedSupportconfig.name.contains("Satellite")) {
            return 0;
        } else if (selectedSupportconfig.sizeclass.equals("Small")) {
            return 1;
        } else if (selectedSupportconfig.name.contains("Naval Vessel") || selectedSupportconfig.name.contains("Airship")) {
            if (selectedSupportconfig.sizeclass.equals("Medium")) {
                return 4;
            } else {
                // Airships add one crew per started 500 tons and naval vessels one per started
                // 5000 tons, e.g. 1200 tons of airship gives 3 + 3 = 6, and 12000 tons of naval
                // vessel also gives 3 + 3 = 6.
                final double calculated_extra_crew_val = selectedSupportconfig.name.contains("Airship") ? Math.ceil(tons / 500d) : Math.ceil(tons / 5000d);
                return (int) (3 + calculated_extra_crew_val);
            }
        } else if (selectedSupportconfig.sizeclass.equals("Large")) {
            return 3;
        } else if (selectedSupportconfig.sizeclass.equals("Medium")) {
            return 2;
        } else {
            return 0;
        }
    }

    public static int getTransportBayPersonnel(final int referenceId, final int techbase, final String name) {
        switch (referenceId) {
            case 347:
                // Reference 347 needs 1 person when its name says "1 trooper" and 6 otherwise.
                if (name.contains("1 trooper")) {
                    return 1;
                } else {
                    return 6;
                }
            case 348:
            case 349:
                return 2;
            case 350:
                return 6;
            case 351:
            case 352:
                return 5;
            case 353:
                return 8;
            case 354:
                return 15;
            case 209:
            case 210:
                // Techbase 1 uses the lower personnel figures for these bays; any other techbase
                // uses the higher ones.
                if (techbase == 1) {
                    return 25;
                } else {
                    return 28;
                }
            case 211:
                if (techbase == 1) {
                    return 20;
                } else {
                    return 21;
                }
            case 212:
                if (techbase == 1) {
                    return 5;
                } else {
                    return 7;
                }
        }
        // Reference ids not listed need no bay personnel.
        return 0;
    }

    public SupportCommon.SupportCrewType getSupportCrewType(final String crewtype, final int wpn_id) {
        int mcs = 0, currentMax = 0;
        for (int i = 0; i < supportcrewtypes.size(); i++) {
            if (crewtype.equalsIgnoreCase(supportcrewtypes.get(i).crewname)) {
                return supportcrewtypes.get(i);
            }
            int currentMatchScore = 0;
            // An exact case-insensitive name returns at once; otherwise a substring match scores
            // 10 and a matching wpn_id scores 5. The strict > keeps the earliest entry on ties,
            // and when nothing scores, entry 0 is returned. An empty list makes the final get
            // throw.
            if (supportcrewtypes.get(i).crewname.toLowerCase().contains(crewtype.toLowerCase())) {
                currentMatchScore += 10;
            }
            if (supportcrewtypes.get(i).mechtech_wpn_id == wpn_id) {
                currentMatchScore += 5;
            }
            if (currentMatchScore > currentMax) {
                mcs = i;
                currentMax = currentMatchScore;
            }
        }
        return supportcrewtypes.get(mcs);
    }

    public List<String> getSupportCrewTypes() {
        final List<String> crewtypes = new ArrayList<>();
        for (final SupportCrewType supportcrewtype : supportcrewtypes) {
            // Only crew types marked for manual adding are offered.
            if (supportcrewtype.manualadd) {
                crewtypes.add(supportcrewtype.crewname);
            }
        }
        return crewtypes;
    }

    public List<String> getSupportCrewAccomodations() {
        final List<String> accomodations = new ArrayList<>();
        for (final SupportCrewAccomodation supportcrewaccomodation : supportcrewaccomodations) {
            accomodations.add(supportcrewaccomodation.accomodation);
        }
        return accomodations;
    }

    public SupportCrewType getSupportCrewType(final String crewtype) {
        for (int i = 0; i < supportcrewtypes.size(); i++) {
            if (supportcrewtypes.get(i).crewname.equals(crewtype)) {
                return supportcrewtypes.get(i);
            }
        }
        return null;
    }

    public SupportCrewAccomodation getSupportAccomodation(final int wpn_id, final double tons) {
        for (int i = 0; i < supportcrewaccomodations.size(); i++) {
            if (supportcrewaccomodations.get(i).mechtech_wpn_id == wpn_id) {
                return supportcrewaccomodations.get(i);
            }
        }
        return null;
    }

    public SupportCrewAccomodation getSupportAccomodation(final String accomodation) {
        for (int i = 0; i < supportcrewaccomodations.size(); i++) {
            if (supportcrewaccomodations.get(i).accomodation == accomodation) {
                return supportcrewaccomodations.get(i);
            }
        }
        return null;
    }

    public List<String> getFueltype(final SupportEngines i_selectedSupportengine, final boolean ICE_FLAG) {
        final List<String> fueltypes = new ArrayList<>();
        for (final String element : i_selectedSupportengine.fueltype) {
            // Only an "i.c.e." engine with ICE_FLAG set is filtered, down to the petrochem fuels;
            // every other engine returns all its fuel types.
            if (!ICE_FLAG || !i_selectedSupportengine.name.equals("i.c.e.") || element.contains("petrochem")) {
                fueltypes.add(element);
            }
        }
        return fueltypes;
    }

    public static SupportArmorLimits getSupportArmorMaxPoints(final SupportConfig selectedSupportconfig, final double tons) {
        // Satellite, Fixed Wing and VTOL are matched by name before the size class is looked at,
        // so they keep these limits at every size.
        if (selectedSupportconfig.name.contains("Satellite")) {
            // Points are floor(tons * factor + base), e.g. 10 tons tracked gives floor(20 + 4) =
            // 24, 100 tons small naval gives floor(33.4 + 4) = 37, and 20000 tons large naval
            // gives floor(1000 + 89) = 1089.
            return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Nose", "Left", "Right", "Aft", "", ""}, false);
        } else if (selectedSupportconfig.name.contains("Fixed Wing")) {
            return new SupportArmorLimits((int) Math.floor(tons * 1 + 4), new String[]{"Nose", "Left Wing", "Right Wing", "Aft", "", ""}, false);
        } else if (selectedSupportconfig.name.contains("VTOL")) {
            return new SupportArmorLimits((int) Math.floor(tons * 1 + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
        } else if (selectedSupportconfig.sizeclass.contains("Large")) {
            if (selectedSupportconfig.name.contains("WiGE")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Front", "Front Left", "Front Right", "Rear", "Rear Left", "Rear Right"}, true);
            } else if (selectedSupportconfig.name.contains("Hover")) {
                return new SupportArmorLimits((int) Math.floor(tons * 1 + 4), new String[]{"Front", "Front Left", "Front Right", "Rear", "Rear Left", "Rear Right"}, true);
            } else if (selectedSupportconfig.name.contains("Tracked") || selectedSupportconfig.name.contains("Wheeled")) {
                return new SupportArmorLimits((int) Math.floor(tons * 2 + 4), new String[]{"Front", "Front Left", "Front Right", "Rear", "Rear Left", "Rear Right"}, true);
            } else if (selectedSupportconfig.name.contains("Naval")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.05d + 89), new String[]{"Front", "Front Left", "Front Right", "Rear", "Rear Left", "Rear Right"}, true);
            } else if (selectedSupportconfig.name.contains("Airship")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.05d + 89), new String[]{"Nose", "Left", "Right", "Aft", "", ""}, false);
            } else if (selectedSupportconfig.name.contains("Rail")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Nose", "Fore-Left", "Fore-Right", "Aft", "Aft-Left", "Aft-Right"}, true);
            }
        } else {
            if (selectedSupportconfig.name.contains("WiGE")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
            } else if (selectedSupportconfig.name.contains("Hover")) {
                return new SupportArmorLimits((int) Math.floor(tons * 1 + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
            } else if (selectedSupportconfig.name.contains("Tracked") || selectedSupportconfig.name.contains("Wheeled")) {
                return new SupportArmorLimits((int) Math.floor(tons * 2 + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
            } else if (selectedSupportconfig.name.contains("Naval")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.334d + 4), new String[]{"Front", "Left", "Right", "Rear", "", ""}, true);
            } else if (selectedSupportconfig.name.contains("Airship")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.334d + 4), new String[]{"Nose", "Left", "Right", "Aft", "", ""}, false);
            } else if (selectedSupportconfig.name.contains("Rail")) {
                return new SupportArmorLimits((int) Math.floor(tons * 0.5d + 4), new String[]{"Nose", "Left", "Right", "Aft", "", ""}, true);
            }
        }
        // A chassis that matches no branch gets zero points, no facings and no turret.
        return new SupportArmorLimits(0, new String[]{}, false);
    }

    public List<SupportComponent> getCargoBays(final int techbase, final int ruleslevel, final SupportConfig i_selectedSupportconfig, final double tons) {
        final List<SupportComponent> cargobays_list = new ArrayList<>();
        for (final SupportComponent element : cargobays) {
            // Techbase 2 on either side acts as a wildcard, so a bay matches any requested
            // techbase when one of the two is 2.
            if (!(element.techbase == techbase || element.techbase == 2 || techbase == 2)) {
                continue;
            }
            // Bays above the requested rules level are skipped.
            if (!(element.ruleslevel <= ruleslevel)) {
                continue;
            }
            // The && binds tighter than the ||, so any bay without "Compartment" in its name
            // passes, and compartments are rejected only on an Airship or a Naval Vessel above 300
            // tons.
            final boolean is_valid_compartments = !element.name.contains("Compartment")
                    || (!(i_selectedSupportconfig.name.contains("Airship") && tons > 300))
                    && (!(i_selectedSupportconfig.name.contains("Naval Vessel") && tons > 300));
            boolean unavailable = java.util.Arrays.asList(element.not_available_to).contains(i_selectedSupportconfig.numcode)
                    || !is_valid_compartments;
            // these bays are only offered on large naval vessels
            if ((element.referenceid == 443 || element.referenceid == 444)
                    && !(i_selectedSupportconfig.sizeclass.equals("Large") && i_selectedSupportconfig.name.contains("Naval"))) {
                unavailable = true;
            }
            if (unavailable) {
                continue;
            }
            cargobays_list.add(element);
        }
        return cargobays_list;
    }

    public String CargoBayToName(final String code) {
        // The code is trimmed and must match exactly; an empty string means no bay has that code.
        final String search_code = code.trim();
        for (final SupportComponent cargobay : cargobays) {
            if (cargobay.code.equals(search_code)) {
                return cargobay.name;
            }
        }
        return "";
    }

    public String CargoBayToCode(final String name) {
        // The name is trimmed and must match exactly; an empty string means no bay has that name.
        final String search_name = name.trim();
        for (final SupportComponent cargobay : cargobays) {
            if (cargobay.name.equals(search_name)) {
                return cargobay.code;
            }
        }
        return "";
    }

    public int getCargoBay(final String name) {
        int idb = 0;
        for (int i = 0; i < cargobays.size(); i++) {
            // The last bay whose code appears in the name wins, and 0 is returned when none does,
            // which cannot be told apart from a match on the first bay.
            if (name.contains(cargobays.get(i).code)) {
                idb = i;
            }
        }
        return idb;
    }

    public SupportComponent getCargoBayComponent(final String selectedSupportcargobay_name) {
        for (final SupportComponent supportcomponent : cargobays) {
            if (selectedSupportcargobay_name.equals(supportcomponent.name)) {
                return supportcomponent;
            }
        }
        return null;
    }

    public SupportComponent getCargoBayComponent(final int referenceid, final int techbase, final double tons, final double numberof) {
        // A numberof of zero gives an infinite or NaN per-unit mass, so the first loop cannot
        // match and the fallback loop decides.
        double tonspernumbersof = (double) tons / numberof;
        for (final SupportComponent supportcomponent : cargobays) {
            if (supportcomponent.referenceid == referenceid && (techbase == supportcomponent.techbase || techbase == 2 || supportcomponent.techbase == 2)) {
                // The first pass needs an exact mass per unit; the second pass falls back to the
                // first bay with the same reference id and a compatible techbase.
                if (supportcomponent.mass == tonspernumbersof) {
                    return supportcomponent;
                }
            }
        }
        for (final SupportComponent supportcomponent : cargobays) {
            if (supportcomponent.referenceid == referenceid && (techbase == supportcomponent.techbase || techbase == 2 || supportcomponent.techbase == 2)) {
                return supportcomponent;
            }
        }
        return null;
    }

    public static int getCargoBayRowtype(String cargobayname) {
        int tons_or_numberof = 0; //tons
        // Cargo bays that are not containers, and repair bays, are counted by number (1); all
        // others by tons (0).
        if ((cargobayname.contains("Cargo") && !cargobayname.contains("Container")) || cargobayname.contains("Repair")) {
            tons_or_numberof = 1; //numberof
        }

        return tons_or_numberof;
    }

    public static double getCargoBayMass(SupportComponent supportcomponent, double number, boolean deterministic, boolean ismekx2) {
        if (supportcomponent != null) {
            if (supportcomponent.referenceid == 320) {
                // Reference 320 costs 3.5 tons for the first unit and 1 ton for each further one,
                // e.g. 3 units give 3.5 + 2 = 5.5.
                return 3.5 + 1.0 * (number - 1);
            } else {
                double mass = supportcomponent.mass;
                // Listed cargo bay types and reference 303 keep the exact mass * number. All
                // others go through the half-ton or kilo rounding.
                if (Arrays.asList(CARGO_BAYS_TYPES).contains(supportcomponent.referenceid) || supportcomponent.referenceid == 303) {
                    return mass * number;
                } else {
                    return RoundToHalfUp(mass * number, deterministic, ismekx2);
                }
            }
        } else {
            // With no component, the number is taken as the mass itself.
            return number;
        }
    }

    public static double getCargoBayCapacity(SupportComponent supportcomponent, double tonnage) {
        if (supportcomponent != null) {
            // Capacity is tonnage divided by the unit mass, rounded to the kilo. A zero unit mass
            // gives an infinite result.
            return RoundToKilo(tonnage / supportcomponent.mass);
        } else {
            return tonnage;
        }
    }

    public static double RoundToHalfUp(double number, boolean deterministic, boolean ismekx2) {
        // Deterministic mode rounds to the kilo instead of the MechCommon half-ton rules. The
        // tenth-up variant below also falls back to kilo rounding.
        if (deterministic) {
            return RoundToKiloUp(number);
        } else {
            return MechCommon.RoundToHalfUp(number, ismekx2);
        }
    }

    public static double RoundToHalf(double number, boolean deterministic, boolean ismekx2) {
        if (deterministic) {
            return RoundToKilo(number);
        } else {
            return MechCommon.RoundToHalf(number, ismekx2);
        }
    }

    public static double RoundToTenthUp(double number, boolean deterministic, boolean ismekx2) {
        if (deterministic) {
            return RoundToKiloUp(number);
        } else {
            return MechCommon.RoundToTenthUp(number, ismekx2);
        }
    }

    // returns true when the equipment may be mounted on the given configuration
    public static boolean IsConfigSpecificWeapon(Mechtech_wpn test, SupportConfig basesupportchassis, double tons, boolean isnaval) {
        boolean exception = false;
        // Only this first assignment can leave the flag false. Every later rule only sets it to
        // true or keeps it, so the rules can be reordered without changing the result.
        exception = test._id == 316 && !basesupportchassis.name.contains("Airship");
        exception = Arrays.asList(GROUND_AND_NAVAL_ONLY_EQUIPMENT).contains(test._id) && !Arrays.asList(GROUND_AND_NAVAL_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;
        exception = Arrays.asList(GROUND_ONLY_EQUIPMENT).contains(test._id) && !Arrays.asList(GROUND_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;
        exception = Arrays.asList(AIRBORNE_ONLY_EQUIPMENT).contains(test._id) && !Arrays.asList(AIRBORNE_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;

        exception = test._id == 288 && !basesupportchassis.name.contains("Tracked") && !basesupportchassis.name.contains("Wheeled") ? true : exception;
        exception = test._id == 312 && basesupportchassis.name.contains("Wing") ? true : exception;
        exception = (test._id == 542 || test._id == 542) && Arrays.asList(GROUND_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;
        exception = test._id == 300 && !Arrays.asList(AIRBORNE_BASED_CONFIGS).contains(basesupportchassis.name) ? true : exception;
        exception = test._id == 303 && !basesupportchassis.name.contains("Wing") ? true : exception;
        exception = (Arrays.asList(APODS).contains(test._id) || Arrays.asList(BPODS).contains(test._id)) && !Arrays.asList(GROUND_BASED_CONFIGS).contains(basesupportchassis.name) && !basesupportchassis.name.contains("VTOL") ? true : exception;
        exception = test._id == 435 && !(basesupportchassis.name.contains("Naval") && basesupportchassis.sizeclass.equals("Large")) ? true : exception;
        exception = test._id == 476 && !basesupportchassis.name.contains("Satellite") ? true : exception;
        exception = test._id == 490 && basesupportchassis.name.contains("Satellite") ? true : exception;
        exception = test._id == 491 && !basesupportchassis.name.contains("Satellite") ? true : exception;


        return !exception;
    }

    public BVResult calcBV2(DatabaseHandler dbHandler, SupportDetail test) {
        if (test.isAerospace_unit()) {
            // The unit type is set from the config numcode before the aero calculation runs, so
            // that path sees it; vehicles skip this step.
            test.set_utype(test.supportconfig.numcode);
            return calcBV2_aero(dbHandler, test);
        } else {
            return calcBV2_vehicle(dbHandler, test);
        }
    }

    public BVResult calcBV1(DatabaseHandler dbHandler, SupportDetail test) {
        if (test.isAerospace_unit()) {
            test.set_utype(test.supportconfig.numcode);
            return calcBV1_aero(dbHandler, test);
        } else {
            return calcBV1_vehicle(dbHandler, test);
        }
    }

}
