package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The first six entries of armorlocations line up with the facing array built for patchwork armor.
 * Their lower-case names are the keys looked up in the patchwork factors.
 */
public class SupportCommon extends MechCommon implements Serializable {
    public static final String[] armorlocations = new String[]{"afront", "aleft", "aright", "arleft", "arright", "arear", "arotor", "aturret", "aturret2"};

    /**
     * Builds an HTML log of every step and returns it with the rounded BV2. The third value is
     * always 0.
     */
    public MechCommon.BVResult calcBV2_aero(DatabaseHandler db, SupportDetail supportdetail) {
        // _utype is forced to 10 before any branch reads it, so the checks on _utype below (under
        // 30, at most 10, the 50–69 and 70 ranges) all see 10 unless a called method changes it.
        supportdetail._utype = 10;
        // The BV constant tables are loaded once, on first use, before armor_type_modifier and
        // speed_factor are read below.
        if (armor_type_modifier == null) {
            SetBVConstants(db);
        }
        String log = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR " + supportdetail._name + " " + supportdetail._varnt + "</h3><br/><hr/>";
        HashMap<String, Double> armor_mods = new HashMap<>();
        boolean isPatchwork = supportdetail.get_armor_type().contains("Patchwork");
        List<SupportWeapon> support_weapons = supportdetail.getSupport_weapons();
        supportdetail.getTechbase_internal();
        log = log + "<br/>Vesseltype:" + supportdetail.get_config();
        boolean blueShield = supportdetail.isBlueshield();
        supportdetail.isTarcomp();
        boolean isRadicalHeatSinks = supportdetail.isRadicalheatsinksystem();
        boolean isDroneOS = supportdetail.isDroneos();
        supportdetail.get_cockpits().contains("SRCS");
        boolean case_eq = supportdetail.isCase_eq();
        HashMap<Integer, Double> defEquipByEquip = new HashMap<>();
        HashMap<Integer, String> defEquipNameById = new HashMap<>();
        HashMap<Integer, Double> defEquipMbAmmo = new HashMap<>();
        // timing measurements of the calculation sections
        long baseTime = 0L;
        long heatTime = 0L;
        long explosiveTime = 0L;
        long startegg = System.currentTimeMillis();
        List<String> explosive_equipments = new ArrayList<>();
        log = log + "<br/><br/><u>Equipment:</u>";
        int harjelrepairslts = 0;
        int has_harjel_2 = 0;
        int has_harjel_3 = 0;
        boolean hasSRCS = false;
        for (SupportEquipment supportequipment : supportdetail.getSupport_equipments()) {
            // A match by name or by id sets the same flag, and any match skips the explosive
            // subtraction later.
            if (supportequipment._equipment.toUpperCase().contains("CASE") || supportequipment._equipment.toUpperCase().contains("C.A.S.E") || supportequipment._mechtech_wpn_id == 245 || supportequipment._mechtech_wpn_id == 420 || supportequipment._mechtech_wpn_id == 421) {
                case_eq = true;
            }
            if (supportequipment._mechtech_wpn_id == 811) {
                isDroneOS = true;
            }
            if (supportequipment._mechtech_wpn_id == 1019 || supportequipment._mechtech_wpn_id == 1404) {
                hasSRCS = true;
            }
            if (supportequipment._equipment.contains("Blue Shield") || supportequipment._mechtech_wpn_id == 414) {
                blueShield = true;
            }
            Arrays.asList(C3_COMPUTERS).contains(supportequipment._mechtech_wpn_id);
            // "Harjel II" also matches "Harjel III", so the inner test is what tells the two
            // apart. The crit slots of all HarJel entries are summed and later subtracted one BV
            // per slot.
            if (supportequipment._equipment.contains("Harjel II") || supportequipment._mechtech_wpn_id == 806 || supportequipment._mechtech_wpn_id == 807) {
                harjelrepairslts += supportequipment._equipmentcrits;
                if (supportequipment._equipment.contains("Harjel III") || supportequipment._mechtech_wpn_id == 807) {
                    has_harjel_3 = 1;
                } else {
                    has_harjel_2 = 1;
                }
            }
            log = log + "<br/>" + Integer.toString(supportequipment._equipmentcnt) + " " + supportequipment._equipment + " (" + supportequipment._mechtech_wpn_id + "), " + dc.format(supportequipment._equipmentmass) + " t";
        }
        double extStoresBV = 0.0d;
        double defensivebv = 0.0d;
        double HMGbv = 0.0d;
        double heatbv = 0.0d;
        int modular_armor_count = 0;
        int hasHMGarray = 0;
        int explosive_equipment_ammo = 0;
        for (SupportWeapon support_weapon : support_weapons) {
            long sectionStart = System.currentTimeMillis();
            if (support_weapon._weaponname.toUpperCase().contains("CASE")) {
                case_eq = true;
            }
            if (support_weapon._mechtech_wpn_id == 811) {
                isDroneOS = true;
            }
            if (support_weapon._mechtech_wpn_id == 1019 || support_weapon._mechtech_wpn_id == 1404) {
                hasSRCS = true;
            }
            if (support_weapon._weaponname.contains("Blue Shield")) {
                blueShield = true;
            }
            support_weapon._weaponname.contains("C3");
            if (support_weapon._weaponname.contains("Machine Gun")) {
                // HMGbv sums every machine gun. It only affects the result when an MG array is
                // present, adding 0.67 of it, for example 30 BV becomes 20.1. The guns still count
                // individually as well.
                HMGbv += support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2");
            }
            if (support_weapon._weaponname.contains("Machine Gun Array") || support_weapon._weaponname.contains("MG Array")) {
                hasHMGarray = 1;
            }
            if (support_weapon._mechtech_wpn_id == 368) {
                modular_armor_count += support_weapon._weaponcnt;
            }
            // External stores are kept out of the weapon arcs and the explosive count. They are
            // added at full BV after the speed factor.
            if (support_weapon._weaponloc.contains("Ext")) {
                extStoresBV += support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2");
            }
            if (defensive_equipments.contains(support_weapon._mechtech_wpn_id)) {
                log = log + "<br/>Defensive Equipment:" + support_weapon._weaponcnt + " " + support_weapon._weaponname + " = " + support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2");
                double baseweaponbv2 = support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2");
                defensivebv += baseweaponbv2;
                // Defensive equipment is grouped by weapon id, so ammo from several entries of one
                // id is capped against their combined BV.
                if (defEquipByEquip.get(support_weapon._mechtech_wpn_id) == null) {
                    defEquipByEquip.put(support_weapon._mechtech_wpn_id, baseweaponbv2);
                    defEquipNameById.put(support_weapon._mechtech_wpn_id, support_weapon._weaponname);
                    defEquipMbAmmo.put(support_weapon._mechtech_wpn_id, 0.0d);
                } else {
                    defEquipByEquip.put(support_weapon._mechtech_wpn_id, defEquipByEquip.get(support_weapon._mechtech_wpn_id) + baseweaponbv2);
                }
                if (support_weapon._weaponammo > 0) {
                    // A defensive item with ammo must have an entry in mechtech_wpn_hash, or this
                    // lookup fails.
                    double ammoBV = getAmmoBV(mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo_bv, support_weapon._weaponammo, mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo);
                    defEquipMbAmmo.put(support_weapon._mechtech_wpn_id, defEquipMbAmmo.get(support_weapon._mechtech_wpn_id) + ammoBV);
                }
            }
            if (support_weapon._weaponname.contains("Harjel II")) {
                harjelrepairslts += support_weapon._weaponcrits;
                if (support_weapon._weaponname.contains("Harjel III")) {
                    has_harjel_3 = 1;
                } else {
                    has_harjel_2 = 1;
                }
            }
            baseTime += System.currentTimeMillis() - sectionStart;
            sectionStart = System.currentTimeMillis();
            // Heat counts every weapon outside nonheatgenerating, including defensive and external
            // ones.
            if (!Arrays.asList(nonheatgenerating).contains(support_weapon._mechtech_wpn_id)) {
                double weaponheat = ResolveWeaponHeatSupport(support_weapon, "bv2");
                heatbv += support_weapon._weaponcnt * weaponheat;
                log = log + "<br/>" + Math.floor(support_weapon._weaponcnt) + " " + support_weapon._weaponname + ":" + support_weapon._weaponcnt * weaponheat + " heat = " + dc.format(support_weapon._weaponmass) + "t";
            }
            heatTime += System.currentTimeMillis() - sectionStart;
            sectionStart = System.currentTimeMillis();
            String support_weapon_name = support_weapon._weaponname;
            if (supportdetail.get_utype() < 30 && !support_weapon._weaponloc.contains("Ext")) {
                // ammo of one weapon type counts only once
                if ((support_weapon._weaponammo > 0 || support_weapon_name.contains("Bomb") || support_weapon_name.contains("Fuel")) && !support_weapon_name.contains("Gauss") && !support_weapon_name.contains("Improved Heavy") && !support_weapon_name.contains("Taser") && !support_weapon_name.contains("Plasma") && !support_weapon_name.contains("Magshot") && !support_weapon_name.contains("HAG") && !support_weapon_name.contains("Fluid") && !explosive_equipments.contains(support_weapon_name)) {
                    explosive_equipment_ammo += 15;
                    log = log + "<br/>Explosive ammo (" + support_weapon_name + ") : -15";
                    explosive_equipments.add(support_weapon_name);
                }
                // These count one point per unit and are not de-duplicated. Example: two Gauss
                // rifles subtract 2.
                if (support_weapon_name.contains("HAG") || support_weapon_name.contains("Magshot") || support_weapon_name.contains("Gauss") || support_weapon_name.contains("Improved Heavy") || support_weapon_name.contains("I-Heavy") || support_weapon_name.contains("TSEMP") || support_weapon_name.contains("Taser") || support_weapon_name.contains("Blue Shield") || support_weapon_name.contains("A-Pod") || support_weapon_name.contains("B-Pod") || support_weapon_name.contains("M-Pod") || support_weapon_name.contains("Capacitor")) {
                    explosive_equipment_ammo += support_weapon._weaponcnt;
                    log = log + "<br/>Explosive weapon (" + support_weapon_name + ") : " + support_weapon._weaponcnt;
                }
            }
            explosiveTime += System.currentTimeMillis() - sectionStart;
        }
        // With no weapons these divisions are 0/0, which gives NaN rather than throwing.
        double avgBaseTime = (double) baseTime / (double) support_weapons.size();
        double avgHeatTime = (double) heatTime / (double) support_weapons.size();
        double avgExplosiveTime = (double) explosiveTime / (double) support_weapons.size();
        long weaponLoopTime = System.currentTimeMillis() - startegg;
        long defensiveStart = System.currentTimeMillis();
        // Techbase_internal 1 counts as having CASE, so no explosive subtraction is made.
        if (supportdetail.getTechbase_internal() == 1) {
            case_eq = true;
        }
        String maxengineversion = supportdetail.get_enginetype();
        // XL engines with engine techbase 1 are tagged "(Clan)". Later checks look only for "XXL"
        // and "Prototype XL".
        if (maxengineversion.contains("XL") && supportdetail.getTechbase_engine() == 1) {
            maxengineversion = maxengineversion + "(Clan)";
        }
        // ammo BV of defensive equipment is limited to the equipment's own BV
        for (Map.Entry<Integer, Double> entry : defEquipByEquip.entrySet()) {
            Integer key = entry.getKey();
            Double value = entry.getValue();
            Double ammoValue = defEquipMbAmmo.get(key);
            if (value >= ammoValue) {
                defensivebv += ammoValue;
                log = log + "<br/>" + ammoValue + " for " + defEquipNameById.get(key) + " ammo";
            } else {
                defensivebv += value;
                log = log + "<br/>" + value + " for " + defEquipNameById.get(key) + " ammo (reduced due excessive amount)";
            }
        }
        log = log + "<br/>";
        // Clan and IS variants share one modifier after stripping the tag. Unknown types use 1.0.
        String armortype = supportdetail.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
        double arm_multi;
        if (armor_type_modifier.get(armortype) != null) {
            arm_multi = armor_type_modifier.get(armortype).doubleValue();
        } else {
            arm_multi = 1.0d;
        }
        if (isPatchwork) {
            armor_mods = GetPatchworkArmors(supportdetail.get_notes(), arm_multi, log, "bv2");
        }
        double siarmormod_total;
        // Blue Shield adds 0.2 before the HarJel factors multiply. Example: 1.0 becomes 1.2, then
        // 1.32 with HarJel II. Structure gets a flat factor of 1.2.
        if (blueShield) {
            arm_multi += 0.2d;
            log = log + "<br/>Blue Shield SI bonus: x1.2";
            log = log + "<br/>Blue Shield Armor bonus: +0.2";
            siarmormod_total = 1.2d;
        } else {
            siarmormod_total = 1.0d;
        }
        if (has_harjel_2 != 0) {
            log = log + "<br/>Armor x1.1 for HarJel II";
            arm_multi *= 1.1d;
        }
        if (has_harjel_3 != 0) {
            log = log + "<br/>Armor x 1.2 for HarJel III";
            arm_multi *= 1.2d;
        }
        double armorsum = supportdetail._armor_points;
        log = log + "<br/>Armor points:" + dc.format(armorsum);
        // Each of the six facings is weighted by its own patchwork factor, or by the general
        // multiplier when none is given. arm_multi is then reset to 1 so the factor is not applied
        // a second time at the armor factor step.
        if (isPatchwork) {
            // patchwork armor: every location is weighted with its own armor factor
            Integer[] armorlocs = new Integer[]{supportdetail.get_afront(), supportdetail.get_aleft(), supportdetail.get_aright(), supportdetail.get_arleft(), supportdetail.get_arright(), supportdetail.get_arear()};
            log = log + "<br/>Armor type:" + supportdetail.get_armor_type() + " = x " + arm_multi;
            log = log + "<br/>Location armor points with factor: ";
            armorsum = 0.0d;
            for (int i = 0; i < 6; i++) {
                double location_multi;
                if (isPatchwork) {
                    Double custom_factor = armor_mods.get(armorlocations[i].toLowerCase());
                    if (custom_factor != null) {
                        location_multi = custom_factor.doubleValue();
                        // Per-location factors receive the same Blue Shield and HarJel
                        // adjustments, in the same order, as the general multiplier.
                        if (blueShield) {
                            location_multi += 0.2d;
                        }
                        if (has_harjel_2 != 0) {
                            location_multi *= 1.1d;
                        }
                        if (has_harjel_3 != 0) {
                            location_multi *= 1.2d;
                        }
                    } else {
                        location_multi = arm_multi;
                    }
                } else {
                    location_multi = arm_multi;
                }
                double location_armor = armorlocs[i].intValue() * location_multi;
                log = log + armorlocations[i] + ":" + dc.format(location_armor);
                if (i < 11) {
                    log = log + ", ";
                }
                armorsum += location_armor;
            }
            arm_multi = 1.0d;
        }
        if (modular_armor_count > 0) {
            // Each modular armor unit adds 10 points before the armor factor is computed. Example:
            // 2 units add 20 points.
            int ModArmorSum = modular_armor_count * 10;
            armorsum += ModArmorSum;
            log = log + "<br/>Adding +" + Integer.toString(ModArmorSum) + " armor points for modular armor";
        }
        log = log + "<br/>Armor type modifier:" + supportdetail._armor_type + " = x " + dc.format(arm_multi);
        // Example: 100 points at a multiplier of 1.2 give 2.5 × 100 × 1.2 = 300.
        double armorFactor = 2.5d * armorsum * arm_multi;
        log = log + "<br/>Total Armor Factor = " + armorsum + " x 2.5 x " + arm_multi + " = " + dc.format(armorFactor);
        log = log + "<br/>Structural Integrity Factor: " + dc.format(siarmormod_total);
        log = log + "<br/>Structure Integrity x 2.0 x " + siarmormod_total + " = " + supportdetail._internalpoints * 2.0d * siarmormod_total;
        // Defensive BV is the armor factor plus structure × 2 × SI factor plus defensive equipment
        // and its ammo.
        double defensive_bv = armorFactor + supportdetail._internalpoints * 2.0d * siarmormod_total + defensivebv;
        log = log + "<br/>Defensive Equipments:" + defensivebv;
        if (supportdetail._utype < 30) {
            if (harjelrepairslts > 0) {
                defensive_bv -= harjelrepairslts;
                log = log + "<br/>Subtraction for HarJel Repair System Slots:" + harjelrepairslts;
            }
            if (!case_eq) {
                log = log + "<br/>Substract for explosive equipment:" + explosive_equipment_ammo;
                defensive_bv -= explosive_equipment_ammo;
                // The floor of 1 applies only on the branch without CASE, after the explosive
                // subtraction. The HarJel subtraction alone is not floored.
                if (defensive_bv < 1.0d) {
                    defensive_bv = 1.0d;
                }
            } else {
                log = log + "<br/>Unit has CASE, no subtract from explosive equipment";
            }
            log = log + "<br/>Defensive BV:" + defensive_bv;
        }
        double bv_multi = getSupportTypeModifier(supportdetail._config, "bv2");
        double total_defensive_bv = defensive_bv * bv_multi;
        log = log + "<br/>Vehicle type modifier: x" + dc.format(bv_multi);
        log = log + "<br/><b>Total Defensive BV:" + total_defensive_bv + "</b>";
        long defensiveTime = System.currentTimeMillis() - defensiveStart;
        long offensiveStart = System.currentTimeMillis();
        double topspeed = getHighestMoveofOptions_double(supportdetail.get_running());
        log = log + "<br/>Highest max thrust:" + dc.format(topspeed);
        log = log + "<br/><br/><b>Offensive BV Calculation</b>";
        if (maxengineversion.contains("XXL")) {
            log = log + "<br/>XXL engine";
        }
        if (maxengineversion.contains("Prototype XL")) {
            heatbv += 1.0d;
            log = log + "<br/>Prototype XL Engine : +1 heat";
        }
        // "Double" or "Laser" sinks dissipate 2 each and others dissipate 1. A positive value in
        // brackets replaces the computed capacity. Radical heat sinks then add 40% rounded up.
        // Example: 10 double sinks give 20, then 28 with radical sinks. 15 single sinks with
        // radical sinks give 21.
        int heat_sink_type_multiplier = !supportdetail.get_heatsink_type().contains("Double") && !supportdetail.get_heatsink_type().contains("Laser") ? 1 : 2;
        int maxheatsinkcapacity = supportdetail.get_heatsink_capacity() * heat_sink_type_multiplier;
        if (supportdetail.get_heatsink_type().contains("[")) {
            int bracketCapacity = getHighestValueInBrackets(supportdetail.get_heatsink_type());
            if (bracketCapacity > 0) {
                maxheatsinkcapacity = bracketCapacity;
            }
        }
        if (isRadicalHeatSinks) {
            maxheatsinkcapacity = (int) MFCommon.safeceil(1.4d * maxheatsinkcapacity);
            log = log + "<br/>x1.4 HS capacity for Radical Heat Sinks";
        }
        // For _utype of at most 10, the heat sink capacity is replaced by the floor of the total
        // weapon heat. Example: 23.5 heat gives a capacity of 23, or 29 after the efficiency of 6
        // is added.
        if (supportdetail._utype <= 10) {
            maxheatsinkcapacity = (int) Math.floor(heatbv);
        }
        double heatefficiency;
        boolean Arcmode;
        if (supportdetail._utype < 30) {
            heatefficiency = 6.0d;
            Arcmode = false;
        } else {
            heatefficiency = 0.0d;
            Arcmode = true;
        }
        double heatcapacity = maxheatsinkcapacity + heatefficiency;
        log = log + "<br/>Heat Sink Capacity:" + maxheatsinkcapacity;
        log = log + "<br/>Heat efficiency: (" + dc.format(heatefficiency) + "+ heat sink capacity)=" + dc.format(heatcapacity);
        log = log + "<br/>Full weapon heat:" + dc.format(heatbv);
        double droneFactor;
        // The 0.8 factor scales rated weapon BV only. The base BV used for ammo caps stays
        // unscaled.
        if (isDroneOS) {
            log = log + "<br/>Apply Drone OS factor 0.8";
            droneFactor = 0.8d;
        } else {
            droneFactor = 1.0d;
        }
        long offensivePrepTime = System.currentTimeMillis() - offensiveStart;
        long weaponStart = System.currentTimeMillis();
        double rearArcFactor = 0.5d;
        double bav;
        if (!Arcmode) {
            HashMap<Integer, Double> Arc_BV = new HashMap<>();
            HashMap<Integer, Double> Ammo_BV = new HashMap<>();
            double BV_fwd = 0.0d;
            double BV_aft = 0.0d;
            int index = -1;
            for (SupportWeapon support_weapon : support_weapons) {
                index++;
                int wpn_id = support_weapon._mechtech_wpn_id;
                if (!defensive_equipments.contains(wpn_id) && !support_weapon._weaponloc.contains("Ext")) {
                    if (Arc_BV.get(wpn_id) == null) {
                        Arc_BV.put(wpn_id, 0.0d);
                        Ammo_BV.put(wpn_id, 0.0d);
                    }
                    // In this mode bv2 is per unit and the weapon count is applied when summing.
                    support_weapons.get(index).bv2 = ResolveWeaponBV(db, supportdetail, support_weapon, "bv2") * droneFactor;
                    support_weapons.get(index).basebv2 = ResolveBaseWeaponBV(db, support_weapon._mechtech_wpn_id, "bv2", support_weapon.get_weaponloc());
                    Arc_BV.put(wpn_id, Arc_BV.get(wpn_id) + support_weapon._weaponcnt * support_weapons.get(index).basebv2);
                    support_weapon._weaponloc.replace("(A)", "").trim().toLowerCase();
                    // A location counts as forward unless it has "(A)" or contains "Aft" without
                    // "Left" or "Right". For example, "Left Aft" without "(A)" is forward.
                    if (!support_weapon._weaponloc.contains("(A)") && (!support_weapon._weaponloc.contains("Aft") || support_weapon._weaponloc.contains("Left") || support_weapon._weaponloc.contains("Right"))) {
                        BV_fwd += support_weapon._weaponcnt * support_weapons.get(index).bv2;
                    } else {
                        BV_aft += support_weapon._weaponcnt * support_weapons.get(index).bv2;
                    }
                    if (support_weapon._weaponammo > 0) {
                        support_weapons.get(index).ammo_bv2 = getAmmoBV(mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo_bv, support_weapon._weaponammo, support_weapon._baseammo);
                        Ammo_BV.put(wpn_id, Ammo_BV.get(wpn_id) + support_weapons.get(index).ammo_bv2);
                    }
                }
            }
            // the stronger of the forward and aft facing weapon groups counts in full, the other at half
            double fwd_multiplier;
            double aft_multiplier;
            if (BV_fwd >= BV_aft) {
                fwd_multiplier = 1.0d;
                aft_multiplier = 0.5d;
            } else {
                aft_multiplier = 1.0d;
                fwd_multiplier = 0.5d;
            }
            index = -1;
            for (SupportWeapon support_weapon : support_weapons) {
                index++;
                support_weapon._weaponloc.replace("(A)", "").trim().toLowerCase();
                // This must use the same forward test as the first loop, so every weapon gets the
                // multiplier of the group it was summed into.
                if (!support_weapon._weaponloc.contains("(A)") && (!support_weapon._weaponloc.contains("Aft") || support_weapon._weaponloc.contains("Left") || support_weapon._weaponloc.contains("Right"))) {
                    support_weapons.get(index).bv2 *= fwd_multiplier;
                    continue;
                }
                support_weapons.get(index).bv2 *= aft_multiplier;
            }
            List<SupportWeapon> sort_bv_wp = new ArrayList<>();
            sort_bv_wp.addAll(support_weapons);
            // highest BV first, equal BV by lower heat first
            Collections.sort(sort_bv_wp, new Comparator<SupportWeapon>() {
                @Override
                public int compare(SupportWeapon o1, SupportWeapon o2) {
                    if (o1.bv2 != o2.bv2) {
                        return o2.bv2 > o1.bv2 ? 1 : -1;
                    }
                    return o1._weaponheat - o2._weaponheat;
                }
            });
            // The MG array bonus comes on top of the individual machine gun BV, not in place of
            // it.
            if (hasHMGarray != 0) {
                double mgArrayBV = 0.67d * HMGbv;
                bav = 0.0d + mgArrayBV;
                log = log + "<br/> - Machine Gun Arrays " + mgArrayBV;
            } else {
                bav = 0.0d;
            }
            HashMap<Integer, Double> ammo_bv_spent_total = new HashMap<>();
            double heat_multiplier = 1.0d;
            double heat_sum = 0.0d;
            for (SupportWeapon support_weapon : sort_bv_wp) {
                int wpn_id = support_weapon._mechtech_wpn_id;
                if (!defensive_equipments.contains(wpn_id) && !support_weapon._weaponloc.contains("Ext")) {
                    if (ammo_bv_spent_total.get(wpn_id) == null) {
                        ammo_bv_spent_total.put(wpn_id, 0.0d);
                    }
                    // Each unit is rated on its own, and the half rate is switched on only after a
                    // unit's heat has been added. The unit that crosses the capacity still counts
                    // in full. Example: with capacity 16 and heats 10, 8 and 4, the first two
                    // count full (sum 18) and the 4-heat unit counts half. Zero-heat units always
                    // count full.
                    for (int i = 0; i < support_weapon._weaponcnt; i++) {
                        String interim_log = log + "<br/> - " + support_weapon._weaponname + " (" + support_weapon._mechtech_wpn_id + ") [" + support_weapon._weaponloc + "] ";
                        double weaponbv = support_weapon.bv2;
                        double weaponheat = ResolveWeaponHeatSupport(support_weapon, "bv2");
                        heat_sum += weaponheat;
                        interim_log = interim_log + " heat:" + dc.format(weaponheat);
                        double weapon_multiplier;
                        if (weaponheat == 0.0d) {
                            weapon_multiplier = 1.0d;
                        } else {
                            weapon_multiplier = heat_multiplier;
                        }
                        double weaponbv_final = weapon_multiplier * weaponbv;
                        bav += weaponbv_final;
                        log = interim_log + ", base BV:" + dc.format(weaponbv) + " x " + dc.format(weapon_multiplier) + " = " + dc.format(weaponbv_final);
                        // weapons beyond the heat capacity count at half BV
                        if (heat_sum >= heatcapacity) {
                            heat_multiplier = 0.5d;
                        }
                    }
                    if (support_weapon._weaponammo > 0) {
                        double additional_ammo_bv = support_weapon.ammo_bv2;
                        String ammo_log = log + "<br/> - Adding ammo BV (" + dc.format(additional_ammo_bv) + ")";
                        // ammo BV may not exceed the base BV of the weapons using it
                        if (ammo_bv_spent_total.get(wpn_id) + additional_ammo_bv > Arc_BV.get(wpn_id)) {
                            additional_ammo_bv = Arc_BV.get(wpn_id) - ammo_bv_spent_total.get(wpn_id);
                            if (additional_ammo_bv < 0.0d) {
                                additional_ammo_bv = 0.0d;
                            }
                        }
                        ammo_bv_spent_total.put(wpn_id, ammo_bv_spent_total.get(wpn_id) + additional_ammo_bv);
                        bav += additional_ammo_bv;
                        log = ammo_log + " = " + additional_ammo_bv;
                    }
                }
            }
        } else {
            bav = 0.0d;
        }
        if (Arcmode) {
            HashMap<String, Double> Arc_BV = new HashMap<>();
            HashMap<String, Double> Arc_heat = new HashMap<>();
            HashMap<String, Double> Arc_ammo_BV = new HashMap<>();
            HashMap<Integer, Double> base_BV_by_id = new HashMap<>();
            HashMap<Integer, Double> ammo_BV_by_id = new HashMap<>();
            // Arcs are seeded at zero so that arcs without weapons still appear in the factor
            // table and the totals.
            for (String arc : getLocations(supportdetail.supportconfig, supportdetail.turrets.size(), supportdetail.isSponsonturret(), supportdetail.isPintle_mount(), supportdetail.isMast_eq(), supportdetail.get_config().contains("VTOL"), 0)) {
                Arc_BV.put(arc, 0.0d);
                Arc_heat.put(arc, 0.0d);
                Arc_ammo_BV.put(arc, 0.0d);
            }
            String interim_log = log + "<br/><b>Arc BV and heat calculation:</b><br/>";
            int index = -1;
            for (SupportWeapon support_weapon : support_weapons) {
                index++;
                int wpn_id = support_weapon._mechtech_wpn_id;
                if (!defensive_equipments.contains(wpn_id)) {
                    if (base_BV_by_id.get(wpn_id) == null) {
                        base_BV_by_id.put(wpn_id, 0.0d);
                        ammo_BV_by_id.put(wpn_id, 0.0d);
                    }
                    // In arc mode bv2, basebv2 and wpnheat already include the weapon count. Heat
                    // is floored per unit before multiplying.
                    support_weapons.get(index).bv2 = support_weapon._weaponcnt * ResolveWeaponBV(db, supportdetail, support_weapon, "bv2") * droneFactor;
                    support_weapons.get(index).basebv2 = support_weapon._weaponcnt * ResolveBaseWeaponBV(db, support_weapon._mechtech_wpn_id, "bv2", support_weapon.get_weaponloc());
                    support_weapons.get(index).wpnheat = support_weapon._weaponcnt * Math.floor(ResolveWeaponHeatSupport(support_weapon, "bv2"));
                    base_BV_by_id.put(wpn_id, base_BV_by_id.get(wpn_id) + support_weapon._weaponcnt * support_weapons.get(index).basebv2);
                    String weapon_arc = support_weapon._weaponloc;
                    if (Arc_BV.get(weapon_arc) == null) {
                        Arc_BV.put(weapon_arc, 0.0d);
                    }
                    if (Arc_heat.get(weapon_arc) == null) {
                        Arc_heat.put(weapon_arc, 0.0d);
                    }
                    if (Arc_ammo_BV.get(weapon_arc) == null) {
                        Arc_ammo_BV.put(weapon_arc, 0.0d);
                    }
                    Arc_BV.put(weapon_arc, Arc_BV.get(weapon_arc) + support_weapons.get(index).bv2);
                    Arc_heat.put(weapon_arc, Arc_heat.get(weapon_arc) + support_weapons.get(index).wpnheat);
                    String weapon_log = interim_log + "<br/>" + support_weapon._weaponloc + " " + Integer.toString(support_weapon._weaponcnt) + " " + support_weapon._weaponname + " | " + dc.format(support_weapons.get(index).wpnheat) + "heat | " + dc.format(support_weapons.get(index).bv2) + "BV";
                    double ammo_bv2;
                    if (support_weapon._weaponammo > 0) {
                        double ammomass;
                        // The _ammo value of the weapon entry decides whether ammomass or the ammo
                        // count is multiplied by the ammo BV.
                        if (mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo >= 1.0d) {
                            ammomass = support_weapon.ammomass;
                        } else {
                            ammomass = support_weapon._weaponammo;
                        }
                        support_weapons.get(index).ammo_bv2 = mechtech_wpn_hash.get(support_weapon._mechtech_wpn_id)._ammo_bv * ammomass;
                        // ammo BV is limited to the weapon's base BV
                        boolean ammoCapped;
                        if (support_weapon.ammo_bv2 > support_weapon.basebv2) {
                            support_weapon.ammo_bv2 = support_weapon.basebv2;
                            ammoCapped = true;
                        } else {
                            ammoCapped = false;
                        }
                        ammo_BV_by_id.put(wpn_id, ammo_BV_by_id.get(wpn_id) + support_weapons.get(index).ammo_bv2);
                        ammo_bv2 = support_weapon.ammo_bv2;
                        weapon_log = weapon_log + "+ " + dc.format(ammomass) + "tons ammo:" + support_weapon.ammo_bv2 + (ammoCapped ? "*" : "");
                        Arc_ammo_BV.put(weapon_arc, Arc_ammo_BV.get(weapon_arc) + ammo_bv2);
                    } else {
                        ammo_bv2 = 0.0d;
                    }
                    // AR-10 ammo comes from the remark as comma-separated "count type" entries. A
                    // missing or unknown type uses id 257, and a count that does not parse counts
                    // as 1. Example: "2 KW,1 B" adds twice the BV of 255 plus once the BV of 257.
                    // The total is capped at the weapon's base BV.
                    if (support_weapon._weaponname.contains("AR-10")) {
                        // AR-10 ammo is listed in the remark as "count type" entries
                        HashMap<String, Integer> ammo_type_ids = new HashMap<>();
                        ammo_type_ids.put("KW", 255);
                        ammo_type_ids.put("WS", 256);
                        ammo_type_ids.put("B", 257);
                        String[] ammo_entries = support_weapon.remark.replace("(", "").trim().split(",");
                        String ammo_log = weapon_log + " +";
                        ammo_bv2 = 0.0d;
                        for (String ammo_entry : ammo_entries) {
                            int space_index = ammo_entry.trim().indexOf(" ");
                            String ammo_type = "B";
                            int ammo_count;
                            if (space_index > -1) {
                                ammo_type = ammo_entry.substring(space_index + 1).trim();
                            }
                            try {
                                if (space_index > -1) {
                                    ammo_count = Integer.parseInt(ammo_entry.trim().substring(0, space_index));
                                } else {
                                    ammo_count = Integer.parseInt(ammo_entry);
                                }
                            } catch (Exception e) {
                                ammo_count = 1;
                            }
                            Integer ammo_id = ammo_type_ids.get(ammo_type);
                            double ammo_bv_to_add;
                            if (ammo_id != null) {
                                ammo_bv_to_add = (double) mechtech_wpn_hash.get(ammo_id)._ammo_bv * ammo_count;
                            } else {
                                ammo_bv_to_add = (double) mechtech_wpn_hash.get(257)._ammo_bv * ammo_count;
                            }
                            ammo_bv2 += ammo_bv_to_add;
                            ammo_log = ammo_log + " " + Integer.toString(ammo_count) + "x" + ammo_type + "=" + dc.format(ammo_bv_to_add);
                        }
                        boolean ammoCapped;
                        if (ammo_bv2 > support_weapon.basebv2) {
                            ammo_bv2 = support_weapon.basebv2;
                            ammoCapped = true;
                        } else {
                            ammoCapped = false;
                        }
                        Arc_ammo_BV.put(weapon_arc, Arc_ammo_BV.get(weapon_arc) + ammo_bv2);
                        weapon_log = ammo_log + "=" + dc.format(ammo_bv2) + (ammoCapped ? "*" : "");
                    }
                    interim_log = weapon_log + " = " + dc.format(support_weapon.bv2 + ammo_bv2);
                }
            }
            String interim_log_arc = interim_log + "<br/><b>Weapon arcs total (wo ammo)</b>";
            String weapon_arc_most = "Nose";
            double arc_bv_most = 0.0d;
            // The comparison is strict, so the first arc found keeps a tie. If every arc is 0,
            // Nose stays the main arc.
            for (String arc_tmp : Arc_BV.keySet()) {
                interim_log_arc = interim_log_arc + "<br/>" + arc_tmp + "  HEAT:" + dc.format(Arc_heat.get(arc_tmp)) + "  |  BV:" + Arc_BV.get(arc_tmp);
                if (Arc_BV.get(arc_tmp) > arc_bv_most) {
                    arc_bv_most = Arc_BV.get(arc_tmp);
                    weapon_arc_most = arc_tmp;
                }
            }
            interim_log_arc = interim_log_arc + "<br/>utype:" + supportdetail._utype;
            // arcs in order around the unit, going left, going right and starting from the opposite arc
            String[] arc_order_left = new String[0];
            String[] arc_order_right = new String[0];
            String[] arc_order_opposite = new String[0];
            // 50–69 uses eight arcs with broadsides, 70 and up or 31–49 uses six, and 30 or less
            // uses wing arcs.
            if (supportdetail._utype >= 50 && supportdetail._utype < 70) {
                arc_order_left = new String[]{"Nose", "FL", "LBS", "AL", "Aft", "AR", "RBS", "FR", "Nose"};
                arc_order_right = new String[]{"Nose", "FR", "RBS", "AR", "Aft", "AL", "LBS", "FL", "Nose"};
                arc_order_opposite = new String[]{"Aft", "FR", "RBS", "AR", "Nose", "AL", "LBS", "FL", "Aft"};
            }
            if (supportdetail._utype >= 70 || (supportdetail._utype < 50 && supportdetail._utype > 30)) {
                arc_order_left = new String[]{"Nose", "FL", "AL", "Aft", "AR", "FR", "Nose"};
                arc_order_right = new String[]{"Nose", "FR", "AR", "Aft", "AL", "FL", "Nose"};
                arc_order_opposite = new String[]{"Aft", "FR", "AR", "Nose", "AL", "FL", "Aft"};
            }
            if (supportdetail._utype <= 30) {
                arc_order_left = new String[]{"Nose", "LW", "LW(A)", "Aft", "RW(A)", "RW", "Nose"};
                arc_order_right = new String[]{"Nose", "RW", "RW(A)", "Aft", "LW(A)", "LW", "Nose"};
                arc_order_opposite = new String[]{"Aft", "RW", "RW(A)", "Nose", "LW(A)", "LW", "Aft"};
            }
            int fwdarc_index_left = Arrays.asList(arc_order_left).indexOf(weapon_arc_most);
            int fwdarc_index_right = Arrays.asList(arc_order_right).indexOf(weapon_arc_most);
            String weapon_arc_left;
            String weapon_arc_right;
            if (fwdarc_index_left > -1 && fwdarc_index_right > -1) {
                weapon_arc_left = arc_order_left[fwdarc_index_left + 1];
                weapon_arc_right = arc_order_right[fwdarc_index_right + 1];
                // Both neighbours must be keys of Arc_BV, seeded by getLocations or by a weapon
                // mounted there, or unboxing the missing value throws NullPointerException. The
                // neighbour with more BV is treated as the left arc.
                if (Arc_BV.get(weapon_arc_left) < Arc_BV.get(weapon_arc_right)) {
                    String weapon_arc_tmp = weapon_arc_right;
                    weapon_arc_right = weapon_arc_left;
                    weapon_arc_left = weapon_arc_tmp;
                }
            } else {
                interim_log_arc = interim_log_arc + "<br/>ERROR: COULD NOT FIND FRONT ARC CODE";
                weapon_arc_left = "";
                weapon_arc_right = "";
            }
            String weapon_arc_rear;
            // The opposite arc is read at the same index the main arc has in the left ring, so the
            // two arrays must stay aligned entry for entry.
            if (fwdarc_index_left > -1) {
                weapon_arc_rear = arc_order_opposite[fwdarc_index_left];
            } else {
                weapon_arc_rear = "";
            }
            interim_log_arc = interim_log_arc + "<br/><b>" + weapon_arc_most + "</b> is generating the most BV";
            interim_log_arc = interim_log_arc + " <b>" + weapon_arc_left + "</b> is left arc, <b>" + weapon_arc_right + "</b> is right arc";
            if (supportdetail._utype >= 50 && supportdetail._utype < 70) {
                interim_log_arc = interim_log_arc + " <b>" + weapon_arc_rear + "</b> is opposite arc";
            }
            // Every arc starts at a quarter. The main arc is full, and its neighbours are reduced
            // when the heat already counted goes past the capacity. Example: with capacity 20, a
            // main arc heat of 12 and a left arc heat of 10 give 22 > 20, so the left arc gets
            // 0.5.
            HashMap<String, Double> Arc_Factor = new HashMap<>();
            for (String arc : Arc_BV.keySet()) {
                Arc_Factor.put(arc, 0.25d);
                if (Arc_heat.get(arc) == null) {
                    Arc_heat.put(arc, 0.0d);
                }
            }
            Arc_Factor.put(weapon_arc_most, 1.0d);
            double heat_most = Arc_heat.get(weapon_arc_most);
            // Only the 50–69 range rates the opposite arc, using the cumulative heat of the main,
            // left and opposite arcs. Other ranges rate the right arc using the heat of the main
            // and left arcs.
            if (supportdetail._utype >= 50 && supportdetail._utype < 70) {
                double heat_left = heat_most + Arc_heat.get(weapon_arc_left);
                Arc_Factor.put(weapon_arc_left, heat_left > heatcapacity ? 0.5d : 1.0d);
                Arc_Factor.put(weapon_arc_rear, heat_left + Arc_heat.get(weapon_arc_rear).doubleValue() > heatcapacity ? 0.25d : rearArcFactor);
            } else {
                Arc_Factor.put(weapon_arc_left, heat_most > heatcapacity ? 0.5d : 1.0d);
                Arc_Factor.put(weapon_arc_right, heat_most + Arc_heat.get(weapon_arc_left).doubleValue() > heatcapacity ? 0.25d : rearArcFactor);
            }
            if (hasHMGarray != 0) {
                double mgArrayBV = 0.67d * HMGbv;
                bav = mgArrayBV + 0.0d;
                interim_log_arc = interim_log_arc + "<br/> - Machine Gun Arrays " + dc.format(mgArrayBV);
            } else {
                bav = 0.0d;
            }
            log = interim_log_arc + "<br/><br/>Adding up weapon arcs";
            for (String arc : Arc_BV.keySet()) {
                // Arc totals include ammo BV before the arc factor is applied.
                double Arc_bv_all = (Arc_BV.get(arc) + Arc_ammo_BV.get(arc)) * Arc_Factor.get(arc);
                log = log + "<br/>" + arc + ",Heat: " + dc.format(Arc_heat.get(arc)) + ", Base BV:" + dc.format(Arc_BV.get(arc)) + " , Ammo BV:" + dc.format(Arc_ammo_BV.get(arc));
                log = log + "<br/> --- Total: " + dc.format(Arc_BV.get(arc).doubleValue() + Arc_ammo_BV.get(arc).doubleValue()) + " x " + dc.format(Arc_Factor.get(arc)) + " = " + dc.format(Arc_bv_all);
                bav += Arc_bv_all;
            }
        }
        long weaponTime = System.currentTimeMillis() - weaponStart;
        long totalsStart = System.currentTimeMillis();
        log = log + "<br/>Total Weapon BV:" + bav;
        double offensive_bv = 0.0d + bav;
        log = log + "<br/>Offensive BV Subtotal:" + offensive_bv;
        // Move is the floored top speed. _utype 70 rates as 0 and 40 rates as 1.
        int move = (int) Math.floor(topspeed);
        if (supportdetail._utype == 70) {
            move = 0;
        }
        if (supportdetail._utype == 40) {
            move = 1;
        }
        if (supportdetail._utype == 40) {
            move = 1;
        }
        double speedFactor;
        // Moves up to 25 come from the table and faster ones from the formula. Example: move 30
        // gives (25 / 10 + 1)^1.2 = 3.5^1.2 ≈ 4.50.
        if (move <= 25) {
            speedFactor = speed_factor.get(move).doubleValue();
        } else {
            speedFactor = Math.pow((move - 5) / 10.0d + 1.0d, 1.2d);
        }
        log = log + "<br/>Move:" + move + " / sFactor:" + speedFactor;
        double total_offensive_bv = offensive_bv * speedFactor;
        log = log + "<br/><b>Total Offensive BV:" + total_offensive_bv + "</b>";
        // Defensive and offensive totals are added first, then external stores. Cockpit modifiers
        // apply to that sum before rounding.
        double total_bv = total_defensive_bv + total_offensive_bv;
        if (extStoresBV > 0.0d) {
            total_bv += extStoresBV;
            log = log + "<br/><b>Adding " + dc.format(extStoresBV) + " BV for External Stores</b>";
        }
        MechCommon.CModResult c = getCockpitModifiers(supportdetail.get_cockpits(), total_bv, isDroneOS, hasSRCS);
        log = log + c.txt;
        // Math.round returns a whole number, so the cast to int keeps the value exactly within int
        // range.
        double BV2 = Math.round(c.bv);
        log = log + "<br/><br/><b><u>Total BV2 : " + BV2 + "</u></b>";
        long totalsTime = System.currentTimeMillis() - totalsStart;
        log = log + "<br/>";
        return new MechCommon.BVResult(log, (int) BV2, 0);
    }
}
