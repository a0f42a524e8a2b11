package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MechDetail extends UnitDetail implements Serializable {
    /**
     * Indexed by location number. AutoDistribute reads only the first LOC_COUNT entries.
     */
    public static final int[] locationmax = {6, 12, 12, 12, 12, 12, 6, 6, 6};

    // location / capability maximums
    int _acl_max;
    int _act_max;
    int _ahead_max;
    int _ala_max;
    int _alleg_max;
    int _alt_max;
    int _ara_max;
    int _arl_max;
    int _art_max;
    int _jumping_max;
    int _maxarmor;
    int _maxenginerating;
    int _walking_max;

    List<DistroEq> distroeqs;

    // crit and tonnage summaries
    int freecrits;
    double freetons;
    int fullcrits;
    int heatcrits;
    double heattons;
    int[] last;
    int movementcrits;
    double movementtons;
    int structurecrits;
    double structuretons;
    int targetingcrits;
    double targetingtons;
    int usedcrits;
    double usedtons;
    int weaponcrits;
    double weapontons;

    /**
     * Must not exceed the length of last or of locationmax, since AutoDistribute indexes both up
     * to this count.
     */
    int LOC_COUNT = 8;
    int auto_distribute_mechtech_wpn_id = 0;
    boolean[] droptargets = null;

    // component masses and crits
    int _mass;
    int _internalcrits;
    double _internalmass;
    int _enginespeccrits;
    double _enginespecmass;
    int _enginecrits;
    double _enginemass;
    int _coolantpodcrits;
    double _coolantpodmass;
    double _heatsink_mass;
    int _heatsink_crits;
    double _gyromass;
    int _gyrocrits;
    int _cockpitcrits;
    double _cockpitmass;
    int _legactuator_crits;
    int _actuator_crits;
    double _armor_tonnage;
    String _armor_type;
    int _armor_crits;
    int _armor_points;
    int mass_in_kg;
    List<MechWeapon> mech_weapons;
    boolean fractionalaccounting;
    int _jumping_crits;
    double _jumping_mass;
    int _nullsignaturedevice_crits;
    double _nullsignaturedevice_mass;
    double _poweramplifier_mass;
    int _radicalheatsinksystem_crits;
    double _radicalheatsinksystem_mass;
    int _enviro_sealing_crits;
    double _enviro_sealing_mass;
    int _tarcomp_crits;
    double _tarcomp_mass;
    int _partialwing_crits;
    double _partialwing_mass;
    int _LPS_crits;
    double _LPS_mass;
    int _blueshield_crits;
    double _blueshield_mass;
    int _physical_crits;
    double _physical_mass;

    public class LocList implements Serializable {
        private static final long serialVersionUID = 1;

        final int cnt;
        final String loc;
        final int numloc;
        final boolean half;

        public LocList(int c, String l, int n, boolean h) {
            cnt = c;
            // Asterisks are stripped so loc compares equal to the two-character location codes
            // used in ammo text.
            loc = l.replace("*", "");
            numloc = n;
            half = h;
        }
    }

    public boolean isDistributed() {
        for (DistroEq eq : distroeqs) {
            // -1 marks an unplaced entry. An empty list counts as distributed.
            if (eq.loc == -1) {
                return false;
            }
        }
        return true;
    }

    public List<MechWeapon> BARedistWeaponsByLocation(List<MechWeapon> weps0) {
        List<MechWeapon> r = new ArrayList<MechWeapon>();
        // Sorts the caller's list in place, by location only. Collections.sort is stable, so
        // weapons with the same id merge only when they are adjacent within a location.
        Collections.sort(weps0, new Comparator<MechWeapon>() {
            @Override
            public int compare(MechWeapon o1, MechWeapon o2) {
                return o1.get_weaponloc().compareTo(o2.get_weaponloc());
            }
        });

        // Sentinel values make the first weapon start a new row. Merged totals are added into the
        // first weapon object of each run, which is also the object returned.
        String lastloc = "NONE";
        int lastwepid = -1;
        for (MechWeapon w : weps0) {
            if (lastloc.equals(w.get_weaponloc()) && lastwepid == w._mechtech_wpn_id) {
                // Adds crits, count, ammo, heat, mass and ammo crits/mass into the row head.
                // Unlike RedistWeaponsByLocation, the ammo location text is left as it was.
                r.get(r.size() - 1)._weaponcrits += w._weaponcrits;
                r.get(r.size() - 1)._weaponcnt += w._weaponcnt;
                r.get(r.size() - 1)._weaponammo += w._weaponammo;
                r.get(r.size() - 1)._weaponheat += w._weaponheat;
                r.get(r.size() - 1)._weaponmass += w._weaponmass;
                r.get(r.size() - 1).ammocrits += w.ammocrits;
                r.get(r.size() - 1).ammomass += w.ammomass;
            } else {
                r.add(w);
            }
            lastloc = w._weaponloc;
            lastwepid = w._mechtech_wpn_id;
        }
        return r;
    }

    public List<MechWeapon> RedistWeaponsByLocation(List<MechWeapon> weps0) {
        List<MechWeapon> r = new ArrayList<MechWeapon>();
        Collections.sort(weps0, new Comparator<MechWeapon>() {
            @Override
            public int compare(MechWeapon o1, MechWeapon o2) {
                return o1.get_weaponloc().compareTo(o2.get_weaponloc());
            }
        });

        String lastloc = "NONE";
        int lastwepid = -1;
        for (MechWeapon w : weps0) {
            // Merges only neighbours with the same location and weapon id. It never merges listed
            // no-collate equipment, entries that have aux2 text, or anything while fractional
            // accounting is on, so each of those stays its own row.
            if (lastloc.equals(w.get_weaponloc()) && lastwepid == w._mechtech_wpn_id && !Arrays.asList(MechCommon.NO_COLLATE_EQUIPMENT).contains(w._mechtech_wpn_id) && !fractionalaccounting && w.getAux2().length() <= 0) {
                r.get(r.size() - 1)._weaponcnt += w._weaponcnt;
                r.get(r.size() - 1)._weaponammo += w._weaponammo;
                r.get(r.size() - 1)._weaponcrits += w._weaponcrits;
                r.get(r.size() - 1)._weaponheat += w._weaponheat;
                r.get(r.size() - 1)._weaponmass += w._weaponmass;
                r.get(r.size() - 1).ammocrits += w.ammocrits;
                r.get(r.size() - 1).ammomass += w.ammomass;
                // Once the merged row's ammo text contains "Ammo", later texts are appended. Its
                // closing ")" is dropped and the text after the next entry's first ':' is added
                // after a comma. Otherwise the row takes the next entry's ammo text.
                if (r.get(r.size() - 1)._weaponammo_loc.contains("Ammo")) {
                    if (w._weaponammo_loc.length() > 0 && !w._weaponloc.contains("N/A")) {
                        r.get(r.size() - 1)._weaponammo_loc = r.get(r.size() - 1)._weaponammo_loc.replace(")", "") + "," + w._weaponammo_loc.substring(w._weaponammo_loc.indexOf(":") + 1);
                    }
                } else {
                    if (w._weaponammo_loc.length() > 0 && !w._weaponloc.contains("N/A")) {
                        r.get(r.size() - 1)._weaponammo_loc = w._weaponammo_loc;
                    }
                }
            } else {
                r.add(w);
            }
            lastloc = w._weaponloc;
            lastwepid = w._mechtech_wpn_id;
        }
        return r;
    }

    public boolean DetermineFractionalAccounting() {
        // True when any listed mass is not on a half ton. Heat, targeting and non-internal
        // structure masses are not checked.
        return !MechCommon.IsHalftonRounded(_internalmass) || !MechCommon.IsHalftonRounded(_poweramplifier_mass) || !MechCommon.IsHalftonRounded(_gyromass) || !MechCommon.IsHalftonRounded(_enginemass) || !MechCommon.IsHalftonRounded(_cockpitmass) || !MechCommon.IsHalftonRounded(movementtons) || !MechCommon.IsHalftonRounded(_armor_tonnage) || !MechCommon.IsHalftonRounded(weapontons);
    }

    public int CalculateRunningMP() {
        // For example, walking 5 gives ceil(7.5) = 8, or 7 with armour whose type name contains
        // "hardened" (case-insensitive).
        int r = (int)Math.ceil(num_walking * 1.5);
        if (_armor_type.toLowerCase().contains("hardened")) {
            r--;
        }
        return r;
    }

    /**
     * Places every unplaced (loc -1) entry whose weapon id equals auto_distribute_mechtech_wpn_id,
     * then clears that id, so each request runs once. Does nothing while the id is 0.
     */
    public void AutoDistribute() {
        if (auto_distribute_mechtech_wpn_id == 0) return;

        int i, j, k;
        int m = distroeqs.size();
        int weptocrit = 1;
        List<Integer> tofill = new ArrayList<Integer>();
        for (i = 0; i < m; i++) {
            if (distroeqs.get(i).mechtech_wpn_id == auto_distribute_mechtech_wpn_id && distroeqs.get(i).loc == -1) {
                tofill.add(i);
                // When several entries match, the crit size of the last one is used for all of
                // them.
                weptocrit = distroeqs.get(i).crit;
            }
        }

        // Starts from the crits already in use per location (copied from last) and adds the crits
        // of entries already placed in locations 0..7. last must hold at least LOC_COUNT values.
        int[] data = new int[LOC_COUNT];
        System.arraycopy(last, 0, data, 0, LOC_COUNT);

        for (DistroEq eq : distroeqs) {
            if (eq.loc >= 0 && eq.loc < 8) {
                data[eq.loc] += eq.crit;
            }
        }

        int c = tofill.size();
        i = 0;
        // Fills locations in index order, skipping any that droptargets marks false (a null array
        // allows all). For example, with locationmax 12, 8 crits used and weptocrit 2, k takes 0
        // and 2, so two entries go there and the location reaches 12.
        for (j = 0; j < LOC_COUNT; j++) {
            if (c <= 0) break;
            if (droptargets == null || droptargets[j]) {
                if (data[j] + weptocrit <= locationmax[j]) {
                    // A location is tried only if at least one whole item fits. Filling stops as
                    // soon as every entry is placed.
                    for (k = 0; k < locationmax[j] - data[j]; k += weptocrit) {
                        if (c <= 0) break;
                        distroeqs.get(tofill.get(i)).loc = j;
                        distroeqs.get(tofill.get(i)).locstr = GetLocStr(j, quad);
                        c--;
                        i++;
                    }
                }
            }
        }

        auto_distribute_mechtech_wpn_id = 0;
    }

    public void UndistributeAll(int mechtech_wpn_id) {
        int m = distroeqs.size();
        for (int i = 0; i < m; i++) {
            if (distroeqs.get(i).mechtech_wpn_id == mechtech_wpn_id) {
                distroeqs.get(i).loc = -1;
                distroeqs.get(i).locstr = "";
            }
        }
        // Clears the location of every entry with this id before repacking.
        RepackDistroEqs();
    }

    public MechCommon.AmmoSpec getAmmoSpec(LocList l, int ammo_type, String weaponammo_loc, MechCommon mechcommon, String basemodel, int source) {
        if (weaponammo_loc != null && weaponammo_loc.length() > 0) {
            // Entries are comma-separated. The first two characters are a location code matched
            // against l.loc, and the rest is an ammo type code. Entries of 5 characters or fewer
            // are ignored. If nothing matches, the default spec for the model is returned.
            for (String s : weaponammo_loc.split(",")) {
                if (s.length() > 5) {
                    Pair hh = MechCommon.getAmmoTypeCode(s.substring(2));
                    if (s.substring(0, 2).equals(l.loc) && (Integer)hh.first == ammo_type) {
                        return mechcommon.getAmmospecToCode((String)hh.second);
                    }
                }
            }
        }
        return mechcommon.getDefaultAmmospec(basemodel, source);
    }

    public boolean isCustom() {
        // Ids of 99999 and above count as custom.
        return _id >= 99999;
    }

    /* BA Specific Code */
    public BACommon.BAClass baclass;

    public int ba_right_manipulator_id;
    public int ba_left_manipulator_id;

    public BACommon.BAComponent ba_left_manipulator;
    public BACommon.BAComponent ba_right_manipulator;
    public int ba_modularmountcrits;
    public double ba_modularmountmass;
    public int non_ground_motive_system_id;
    public BACommon.BAComponent non_ground_motive_system;
    public BACommon.BAComponent special_physical_enhancement;
    public boolean ba_swarm_attack;
    public boolean ba_leg_attack;
    public boolean ba_mechanized;
    public double ba_manipulator_mass;
    public int ba_maxcrits_ct; // ennyi critje lehet maximum a CT-nek a gunoknak
    public int ba_maxcrits_la; // ennyi critje lehet maximum a LA-nek a gunoknak
    public int ba_maxcrits_ra; // ennyi critje lehet maximum a RA-nak a gunoknak
    public int ba_structurecrits_la;
    public int ba_structurecrits_ra;
    public boolean ba_hasmagneticclamps;
    String ba_equipment_rating;
    public Equipment_Rating ba_suggested_rating;

    public void BACalculateUsedTons() {

        // Quads get body slots only. Humanoids get body slots plus two arms' slots.
        if (quad) {
            fullcrits = baclass.weapon_slots_quad_body;
        } else {
            fullcrits = baclass.weapon_slots_humanoid_body + (baclass.weapon_slots_humanoid_arms * 2);
        }

        movementcrits = _jumping_crits;
        movementtons = _enginemass + _enginespecmass + _jumping_mass;

        heatcrits = 0;
        heattons = 0;

        structurecrits = _internalcrits + ba_structurecrits_la + ba_structurecrits_ra;
        structuretons = _internalmass + ba_manipulator_mass;

        targetingcrits = 0;
        targetingtons = 0;

        usedcrits = movementcrits + structurecrits + _armor_crits + weaponcrits + ba_modularmountcrits;
        // Used mass is rounded up to whole kilograms. Heat and targeting are zeroed and do not
        // count for battle armour.
        usedtons = MechCommon.RoundToKiloUp(movementtons + structuretons + _armor_tonnage + weapontons + ba_modularmountmass);

        freecrits = fullcrits - usedcrits;
        // Suit mass is in kg. For example, 750 kg gives 0.75 t before used tons are subtracted.
        freetons = MechCommon.RoundToKiloUp((double)mass_in_kg / 1000.0) - usedtons;
    }

    public void BACalculateFactors() {
        _ahead_max = 1;
        _act_max = _armor_points;
        _alt_max = 1;
        _art_max = 1;
        _ala_max = 1;
        _ara_max = 1;
        _alleg_max = 1;
        _arl_max = 1;
        _acl_max = 0;
        _maxarmor = _armor_points;
        _maxenginerating = 400;
        // For quads the motive id is forced to 0, so none of the id checks below apply and jump MP
        // stays 0.
        if (quad) {
            _walking_max = baclass.max_ground_mp_quad;
            ba_maxcrits_ct = baclass.weapon_slots_quad_body;
            ba_maxcrits_la = 0;
            ba_maxcrits_ra = 0;
            _jumping_max = 0;
            non_ground_motive_system_id = 0;
        } else {
            _walking_max = baclass.max_ground_mp;
            ba_maxcrits_ct = baclass.weapon_slots_humanoid_body;
            ba_maxcrits_ra = baclass.weapon_slots_humanoid_arms;
            ba_maxcrits_la = baclass.weapon_slots_humanoid_arms;
            _jumping_max = 0;
        }
        // _jumping_max holds the jump, VTOL or UMU cap, depending on the motive system id.
        if (non_ground_motive_system_id == 608) {
            _jumping_max = baclass.max_jump_mp;
        }
        if (non_ground_motive_system_id == 1156) {
            _jumping_max = baclass.max_vtol_mp;
        }
        if (non_ground_motive_system_id == 1155) {
            _jumping_max = baclass.max_umu_mp;
        }
        // Must run after the motive id is final, because CalcCapabilities reads it.
        CalcCapabilities();
    }

    public void CalcCapabilities() {
        ba_swarm_attack = false;
        ba_leg_attack = false;
        ba_mechanized = false;
        boolean basechosen = false;

        // BAR <=750
        if (baclass.weightmin <= 750) {
            // Up to 750 kg: a pair of basic manipulators, two of manipulator 616, or a claw on
            // either arm grants swarm, leg and mechanized. A single basic manipulator grants
            // mechanized only.
            if (( Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) && Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) ||
                (616 == ba_left_manipulator_id && 616 == ba_right_manipulator_id) ||
                (Arrays.asList(BACommon.BA_CLAWS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_CLAWS).contains(ba_right_manipulator_id)) ) {
                ba_swarm_attack = true;
                ba_leg_attack = true;
                ba_mechanized = true;
                basechosen = true;
            }
            if (Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) {
                ba_mechanized = true;
                basechosen = true;
            }
        }

        // BAR 751-1000
        if (baclass.weightmin > 750 && baclass.weightmin <= 1000) {
            if ((Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) && Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) ||
                    (Arrays.asList(BACommon.BA_CLAWS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_CLAWS).contains(ba_right_manipulator_id)) ) {
                ba_swarm_attack = true;
                ba_leg_attack = true;
                ba_mechanized = true;
                basechosen = true;
            }
            if (Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) {
                ba_mechanized = true;
                basechosen = true;
            }
        }

        // BAR 1001-1500
        if (baclass.weightmin > 1000 && baclass.weightmin <= 1500) {
            // 1001-1500 kg: any basic manipulator or claw grants mechanized only.
            if ((Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) ||
                    (Arrays.asList(BACommon.BA_CLAWS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_CLAWS).contains(ba_right_manipulator_id)) ) {
                ba_swarm_attack = false;
                ba_leg_attack = false;
                ba_mechanized = true;
                basechosen = true;
            }
        }

        // BAR 1500-
        if (baclass.weightmin > 1500) {
            ba_swarm_attack = false;
            ba_leg_attack = false;
            ba_mechanized = false;
            basechosen = true;
        }

        if (non_ground_motive_system_id == 1155) {
            if (basechosen) ba_leg_attack = true;
        }

        // override for magnetic clamps (BAR does not matter)
        if (ba_hasmagneticclamps) {
            ba_mechanized = true;
        }
    }

    public void BACalcEquipment_Rating(BACommon bac, DatabaseHandler dh) {
        ba_suggested_rating = new Equipment_Rating("A/A-A-A");
        ba_suggested_rating.ModifyRating(baclass.techrating + "/" + baclass.availability);
        ba_suggested_rating.ModifyRating("C/D-D-D");

        // Motive 608 overwrites the shared component's ratings by suit mass. Up to 400 kg gives
        // "E-F-E", otherwise "X-X-E". Up to 1500 kg gives tech D, otherwise E.
        if (non_ground_motive_system_id == 608) {
            non_ground_motive_system.availability = mass_in_kg <= 400 ? "E-F-E" : "X-X-E";
            non_ground_motive_system.tech_rating = mass_in_kg <= 1500 ? "D" : "E";
        }

        ba_suggested_rating.ModifyRating(non_ground_motive_system.tech_rating + "/" + non_ground_motive_system.availability);
        ba_suggested_rating.ModifyRating(special_physical_enhancement.tech_rating + "/" + special_physical_enhancement.availability);
        ba_suggested_rating.ModifyRating(ba_left_manipulator.tech_rating + "/" + ba_left_manipulator.availability);
        ba_suggested_rating.ModifyRating(ba_right_manipulator.tech_rating + "/" + ba_right_manipulator.availability);

        // armor_rating
        BACommon.BAArmorType broad = bac.getArmortypeByName(_armor_type);
        ba_suggested_rating.ModifyRating(broad.tech_rating + "/" + broad.availability);

        // weapon ratings
        List<Integer> weaponids = new ArrayList<>();
        // Each weapon id is rated once, and ids that IsNonWeapon reports are skipped.
        for (MechWeapon mw : mech_weapons) {
            if (!bac.IsNonWeapon(mw.get_mechtech_wpn_id()) && !weaponids.contains(mw.get_mechtech_wpn_id())) {
                weaponids.add(mw.get_mechtech_wpn_id());
            }
        }
        for (String ch : DatabaseHandler.getWeaponRatings(weaponids)) {
            ba_suggested_rating.ModifyRating(ch);
        }

        // Later eras force the first and second availability codes to X.
        if (tech_era > 2800) ba_suggested_rating.avail_rating1 = "X";
        if (tech_era > 3050) ba_suggested_rating.avail_rating2 = "X";
    }

    public void BAGetSuggestedValuesFromRating() {
        // Rating strings of 4 characters or fewer are ignored. For example, "C/D-D-D" (7
        // characters) is accepted.
        if (ba_equipment_rating != null && ba_equipment_rating.length() > 4) {
            setBa_suggested_rating(new Equipment_Rating(ba_equipment_rating));
        }
    }
    /* BA Specific Code */


    /* PROTO Specific Code */

    // mass related
    double _triplestrength_mass;
    double _masc_tonnage;
    double _legaes_mass;
    double _la_aes_mass;
    double _ra_aes_mass;
    double _lam_equipment_mass;
    int num_walking;

    // crit related
    int _triplestrength_crits;
    int _masc_crits;
    int _legaes_crits;
    int _la_aes_crits;
    int _ra_aes_crits;
    int _lam_equipment_crits;
    int _voidsignaturedevice_crits;
    double _voidsignaturedevice_mass;
    int _case_eq_crits;
    double _case_eq_mass;
    int _turret_crits;
    double _turret_mass;

    // flag
    boolean quad;
    public int tech_era;

    double armored_components_mass;

    /* PROTO Specific */
    public void ProtoCalculateUsedTons() {
        movementcrits = _triplestrength_crits + _masc_crits + _enginecrits + _enginespeccrits + _jumping_crits + _partialwing_crits + _legaes_crits;
        movementtons = _triplestrength_mass + _masc_tonnage + _enginemass + _enginespecmass + _jumping_mass + _partialwing_mass + _legaes_mass;
        heatcrits = _heatsink_crits + _coolantpodcrits + _radicalheatsinksystem_crits;
        heattons = _heatsink_mass + _coolantpodmass + _radicalheatsinksystem_mass;
        structurecrits = _internalcrits + _cockpitcrits + _gyrocrits + _actuator_crits + _legactuator_crits + _la_aes_crits + _ra_aes_crits + _enviro_sealing_crits + _lam_equipment_crits;
        structuretons = _internalmass + _cockpitmass + _gyromass + _la_aes_mass + _ra_aes_mass + _enviro_sealing_mass + _lam_equipment_mass;
        targetingcrits = _nullsignaturedevice_crits + _tarcomp_crits + _voidsignaturedevice_crits + _LPS_crits + _blueshield_crits + _physical_crits + _case_eq_crits + _turret_crits;
        targetingtons = _nullsignaturedevice_mass + _tarcomp_mass + _voidsignaturedevice_mass + _LPS_mass + _blueshield_mass + _physical_mass + _case_eq_mass + _turret_mass;
        usedcrits = movementcrits + heatcrits + structurecrits + _armor_crits + weaponcrits + targetingcrits;
        // Armoured component mass counts toward tons but adds no crits.
        usedtons = movementtons + heattons + structuretons + _armor_tonnage + weapontons + targetingtons + armored_components_mass;
        freecrits = fullcrits - usedcrits;
        // Unlike the battle armour path, free tons are not rounded.
        freetons = _mass - usedtons;
    }
    /* PROTO Specific Code */
}
