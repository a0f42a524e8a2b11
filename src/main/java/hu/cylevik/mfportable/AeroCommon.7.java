package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AeroCommon extends MechCommon implements Serializable {
    /**
     * This order must match location_armors in the patchwork loop. The names also serve as lookup
     * keys in the patchwork map.
     */
    public static final String[] armorlocations = {"afront","afleft","afright","aaleft","aaright","arear"};
    /**
     * Computes Battle Value 2 for an aerospace unit. The result holds an HTML breakdown and the
     * rounded total. Units with utype below 30 rate weapons one by one against heat, and the rest
     * rate them by firing arc.
     */
    public MechCommon.BVResult calcBV2(DatabaseHandler db, AeroDetail vessel) {
        // A null armor_type_modifier means the BV constants are not yet loaded, so they are loaded
        // on first use.
        if (armor_type_modifier == null) SetBVConstants(db);
        String debugtxt;
        debugtxt = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR "+vessel._name+" "+vessel._varnt+"</h3><br/><hr/>";
        List<AeroWeapon> exp_weapons = ExplodeWeaponArcs(vessel.aeros_weapons, vessel.get_utype());
        HashMap<String, Double> patchwork_armors = new HashMap<String, Double>();
        int number_of_bap = 0;
        boolean isPatchworkArmor = vessel.get_armor_type().contains("Patchwork");
        boolean isClanTech = (vessel.getTechbase_internal() == 1);
        debugtxt += "<br/>Vesseltype:"+vessel.get_vesseltype();
        boolean Has_Blueshield = vessel.isBlueshield();
        int coll_pod_number = vessel.get_coolantpod();
        boolean tarcomp = vessel.isTarcomp();
        boolean rhs = vessel.isRadicalheatsinksystem();
        boolean droneos = vessel.isDroneos();
        boolean srcs_cockpit = vessel.get_cockpits().contains("SRCS");
        boolean case_eq = false;
        if (vessel.isCase_eq() == true || vessel.isCase_eq2()) {
            case_eq = true;
        }
        HashMap<Integer,Double> full_eq_bvs = new HashMap<Integer,Double> ();
        HashMap<Integer,String> full_eq_names = new HashMap<Integer,String> ();
        HashMap<Integer,Double> full_eq_ammo_bvs = new HashMap<Integer,Double> ();
        Long time_200420 = 0L;
        Long time_BV200419 = 0L;
        Long time_heat = 0L;
        Long time_explode = 0L;
        Long time_BV = 0L;
        Long starttime = System.currentTimeMillis();
        List<String> all_explosive_ammo = new ArrayList<>();

        // Loop for special electronic equipments
        debugtxt += "<br/><br/><u>Equipment:</u>";
        int repair_system_slots = 0, harjel2 = 0, harjel3 = 0;
        boolean BH_101 = false, forwardwarning = false;
        boolean protoXL = false;
        for (AeroEquipment eq: vessel.aeros_equipments) {
            if (eq._equipment.toUpperCase().contains("CASE") || eq._equipment.toUpperCase().contains("C.A.S.E") || eq._mechtech_wpn_id==245 || eq._mechtech_wpn_id == 420 || eq._mechtech_wpn_id==421) case_eq = true;
            if (eq._mechtech_wpn_id == 811) droneos = true;
            if (eq._mechtech_wpn_id == 1019 || eq._mechtech_wpn_id == 1404) protoXL = true;
            if (eq._equipment.contains("Blue Shield") || eq._mechtech_wpn_id == 414) Has_Blueshield=true;
            if (Arrays.asList(C3_COMPUTERS).contains(eq._mechtech_wpn_id)) BH_101 = true;
            if (eq._equipment.contains("Harjel II") || eq._mechtech_wpn_id==806 || eq._mechtech_wpn_id==807) {
                repair_system_slots += eq._equipmentcrits;
                if (eq._equipment.contains("Harjel III") || eq._mechtech_wpn_id==807) {
                    harjel3=1;
                } else harjel2 = 1;
            }
            debugtxt += "<br/>"+Integer.toString(eq._equipmentcnt)+" "+eq._equipment+" ("+eq._mechtech_wpn_id+"), "+dc.format(eq._equipmentmass)+" t";
        }
        double defensive_equipment_bv = 0;
        double total_heat = 0;
        double pod_space_bv = 0;
        double machinegunbv = 0;
        int total_explode_ammo_bv = 0;

        /*
         * LOOP THROUGH WEAPONS
         */
        for (AeroWeapon w: exp_weapons) {
            time_200420 = System.currentTimeMillis();
            if (w._weaponname.toUpperCase().contains("CASE")) {
                case_eq=true;
            }
            if (w._mechtech_wpn_id == 811) {
                droneos=true;
            }
            if (w._mechtech_wpn_id == 1019 || w._mechtech_wpn_id == 1404) {
                protoXL=true;
            }
            if (w._weaponname.contains("Blue Shield")) Has_Blueshield=true;
            if (w._weaponname.contains("Machine Gun")) {
                // All machine gun BV is gathered here, but it is added (x0.67) only when an MG
                // array is present.
                machinegunbv += w._weaponcnt * ResolveWeaponBV(db, vessel, w, "bv2");
            }
            if (w._weaponname.contains("Machine Gun Array") || w._weaponname.contains("MG Array")) {
                forwardwarning=true;
            }
            // modular armor
            if (w._mechtech_wpn_id == 368) number_of_bap += w._weaponcnt;
            // External stores are kept apart and added after the speed factor, so speed does not
            // scale them.
            if (w._weaponloc.contains("Ext")) {
                //external stores are added to the total BV at the end
                pod_space_bv += w._weaponcnt * ResolveWeaponBV(db, vessel, w, "bv2");
            }
            // The BV of each defensive item is computed once here. The offensive loops skip these
            // ids.
            if (defensive_equipments.contains(w._mechtech_wpn_id)) {
                debugtxt += "<br/>Defensive Equipment:"+w._weaponcnt+" "+w._weaponname+" = "+w._weaponcnt*ResolveWeaponBV(db, vessel, w, "bv2");
                double eq_bv = w._weaponcnt*ResolveWeaponBV(db, vessel, w, "bv2");
                defensive_equipment_bv += eq_bv;
                // The first entry for an id also sets its ammo total to 0.0, so the later get()
                // calls never unbox null.
                if (full_eq_bvs.get(w._mechtech_wpn_id) == null) {
                    full_eq_bvs.put(w._mechtech_wpn_id, eq_bv);
                    full_eq_names.put(w._mechtech_wpn_id, w._weaponname);
                    full_eq_ammo_bvs.put(w._mechtech_wpn_id, 0.0);
                } else {
                    full_eq_bvs.put(w._mechtech_wpn_id, full_eq_bvs.get(w._mechtech_wpn_id) + eq_bv);
                }
                if (w._weaponammo>0) {
                    double amum = this.getAmmoBV(mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv, w._weaponammo, mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo);
                    full_eq_ammo_bvs.put(w._mechtech_wpn_id, full_eq_ammo_bvs.get(w._mechtech_wpn_id) + amum);
                }
            }
            if (w._weaponname.contains("Harjel II")) {
                repair_system_slots += w._weaponcrits;
                if (w._weaponname.contains("Harjel III")) { harjel3=1; } else {
                    harjel2=1;
                }
            }
            time_BV200419 += System.currentTimeMillis() - time_200420;
            time_200420 = System.currentTimeMillis();
            //Weapon heat
            if (!Arrays.asList(nonheatgenerating).contains(w._mechtech_wpn_id)) {
                double weaponheat = ResolveWeaponHeatAero(w, "bv2");
                total_heat+=w._weaponcnt*weaponheat;
                //info text
                debugtxt += "<br/>"+Math.floor(w._weaponcnt)+" "+w._weaponname+":"+w._weaponcnt*weaponheat+" heat | "+dc.format(w.weapon_system_mass)+"t + "+dc.format(w.weapon_ammo_mass)+" = "+dc.format(w._weaponmass)+"t";
            }

            time_heat += System.currentTimeMillis() - time_200420;
            time_200420 = System.currentTimeMillis();
            //Explosive ammo
            String w_name = w._weaponname;
            // Explosive penalties apply only to utype below 30 and never to external stores.
            if (vessel.get_utype() < 30 && !w._weaponloc.contains("Ext")) {
                boolean waux4 = (w.waux4 > 0) ? true : false;
                boolean eabw = (w.explode_with_damage!=0) ? true : false;
                // The -15 for explosive ammo is taken once per weapon name, because
                // all_explosive_ammo remembers names already counted. When waux4 is set, the
                // ammo_explodes flag replaces the name-based exclusions.
                if ((w._weaponammo>0 || (w_name.contains("Bomb") && !w_name.contains("Bombast")) || w_name.contains("Fuel")) && (waux4==false && !w_name.contains("Gauss") && !w_name.contains("Improved Heavy") && !w_name.contains("Plasma") && !w_name.contains("Magshot") && !w_name.contains("HAG") && !w_name.contains("Fluid")
                        || (waux4==true && w.ammo_explodes)) && !all_explosive_ammo.contains(w_name)) {
                    debugtxt += "<br/>Explosive ammo ("+w_name+") : -15";
                    all_explosive_ammo.add(w_name);
                    total_explode_ammo_bv += 15;
                }
                // Explosive weapons subtract 1 per unit. When explode_with_damage is nonzero, the
                // weapon_explodes flag decides instead of the name list.
                if (eabw==false && (w_name.contains("HAG") || w_name.contains("Magshot") || w_name.contains("Gauss") || w_name.contains("Improved Heavy") || w_name.contains("I-Heavy") || w_name.contains("TSEMP") || w_name.contains("Taser") || (w_name.contains("Blue Shield") || w_name.contains("B-Pod") || w_name.contains("M-Pod") || w_name.contains("Capacitor")))
                        || (eabw==true && w.weapon_explodes)) {
                    total_explode_ammo_bv += w._weaponcnt;
                    debugtxt += "<br/>Explosive weapon ("+w_name+") : -"+w._weaponcnt;
                }
            }
            time_explode += System.currentTimeMillis() - time_200420;
        }


        // With an empty weapon list these double divisions give NaN, not an exception.
        Double time_BV200419_avg = time_BV200419.doubleValue() / exp_weapons.size();
        Double time_heat_avg = time_heat.doubleValue() / exp_weapons.size();
        Double time_explode_avg = time_explode.doubleValue() / exp_weapons.size();
        time_BV = System.currentTimeMillis() - starttime;


        /*
         * DEFENSIVE ARMOR BV
         */

        starttime = System.currentTimeMillis();
        int coollant_number = vessel.get_coolantpod();
        double defbv = 0;
        if (vessel.get_armor_type().contains("Stealth")) {
            total_heat+=10;
            debugtxt+="<br/>+10 heat for Stealth Armor";
        }
        // Tech base 1 always counts as having CASE.
        if (vessel.getTechbase_internal()==1) {
            case_eq = true;
        }
        String engine_type = vessel.get_enginetype();
        // A Clan XL is tagged so later name checks can tell it apart.
        if (engine_type.contains("XL") && vessel.getTechbase_engine()==1) {
            engine_type += "(Clan)";
        }
        // defensive equipment ammo counts up to the BV of the equipment itself
        for (Map.Entry<Integer, Double> entry : full_eq_bvs.entrySet()) {
            double value2 = entry.getValue();
            double value3 = full_eq_ammo_bvs.get(entry.getKey());
            if (value2 >= value3) {
                defensive_equipment_bv += value3;
                debugtxt += "<br/>"+value3+" for "+full_eq_names.get(entry.getKey())+" ammo";
            } else {
                defensive_equipment_bv += value2;
                debugtxt += "<br/>"+value2+" for "+full_eq_names.get(entry.getKey())+" ammo (reduced due excessive amount)";
            }
        }


        /*
         * Defensive part 1 - armor
         */
        debugtxt += "<br/>";

        // "(C)" and "(IS)" are stripped so both tech bases find one modifier. An unknown type
        // keeps factor 1.
        String clean_arm = vessel.get_armor_type().replace("(C)","").replace("(IS)","").trim();
        double arm = 1;

        if (armor_type_modifier.get(clean_arm) != null) { arm = armor_type_modifier.get(clean_arm); }

        double blue_shield_si_modifier = 1;

        if (isPatchworkArmor) {
            patchwork_armors = GetPatchworkArmors(vessel.get_notes(), arm,debugtxt, "bv2");
        }

        // The Blue Shield +0.2 is added before the HarJel multipliers. Example: 1.0 becomes 1.2,
        // and with HarJel II 1.32.
        if (Has_Blueshield) {
            arm = arm + 0.2 ;
            debugtxt += "<br/>Blue Shield SI bonus: x1.2";
            blue_shield_si_modifier = 1.2;
            debugtxt += "<br/>Blue Shield Armor bonus: +0.2";
        }

        if (harjel2 != 0) {
            debugtxt += "<br/>Armor x1.1 for HarJel II";
            arm *= 1.1;
        }
        if (harjel3 != 0) {
            debugtxt += "<br/>Armor x 1.2 for HarJel III";
            arm *= 1.2;
        }

        double armor_points = vessel._afront + vessel._afleft + vessel._afright + vessel._aaleft + vessel._aaright + vessel._arear;
        debugtxt += "<br/>Armor points:"+dc.format(armor_points);


        //patchwork armors BV calculation

        if (isPatchworkArmor) {
            Integer[] location_armors = {vessel.get_afront(), vessel.get_afleft(), vessel.get_afright(), vessel.get_aaleft(), vessel.get_aaright(), vessel.get_arear()};
            double all_armor = 0;
            double this_location_armor = arm;
            double this_loc_armor_points = 0;
            debugtxt += "<br/>Armor type:" + vessel.get_armor_type() + " = x " + arm;
            debugtxt += "<br/>Location armor points with factor: ";
            for (int i = 0; i < 6; i++) {
                if (isPatchworkArmor) {
                    if (patchwork_armors.get(armorlocations[i].toLowerCase()) != null) {
                        this_location_armor = patchwork_armors.get(armorlocations[i].toLowerCase());
                        if (Has_Blueshield) {
                            this_location_armor += 0.2;
                        }
                        if (harjel2 != 0) {
                            this_location_armor *= 1.1;
                        }
                        if (harjel3 != 0) {
                            this_location_armor *= 1.2;
                        }
                    } else {
                        this_location_armor = arm;
                    }
                } else {
                    this_location_armor = arm;
                }
                this_loc_armor_points = (double) location_armors[i] * this_location_armor;
                debugtxt += armorlocations[i] + ":" + dc.format(this_loc_armor_points);
                if (i < 11) debugtxt += ", ";
                all_armor += this_loc_armor_points;
            }
            // arm is reset to 1 because the factors are now inside armor_points, and armor_factor
            // must not apply them twice.
            arm = 1;
            armor_points = all_armor;
        }


        //adding modular armor to armor points
        if (number_of_bap > 0) {
            int modular_a = number_of_bap*10;
            debugtxt += "<br/>Adding +"+Integer.toString(modular_a)+" armor points for modular armor";
            armor_points += modular_a;
        }

        //Assign correct values depending on armor scale
        double structure_bv_multiplier = 2;
        double armor_bv_multiplier = 2.5;
        // Capital scale raises both multipliers tenfold.
        if (vessel._armor_scale.equals("Capital")) {
            armor_bv_multiplier = 25;
            structure_bv_multiplier = 20;
        }
        //Calculating armor factor
        double armor_factor = (armor_points * armor_bv_multiplier * arm);
        debugtxt += "<br/>Armor type modifier:"+vessel._armor_type+" = x "+dc.format(arm);
        debugtxt += "<br/>Total Armor Factor = "+armor_points+" x "+armor_bv_multiplier+" x "+arm+" = "+dc.format(armor_factor);


        //Calculating structure factor
        double structure_factor = vessel._structuralintegrity * structure_bv_multiplier * blue_shield_si_modifier;
        debugtxt += "<br/>Structural Integrity Factor: "+dc.format(blue_shield_si_modifier);
        debugtxt += "<br/>Structure Integrity x "+structure_bv_multiplier+" x "+blue_shield_si_modifier+" = "+(vessel._structuralintegrity * structure_bv_multiplier * blue_shield_si_modifier);
        //defence subtotal accumulator
        defbv = 0;
        defbv += armor_factor;
        defbv += structure_factor;
        defbv += defensive_equipment_bv;
        debugtxt += "<br/>Defensive Equipments:"+defensive_equipment_bv;



        // HarJel slot and explosive deductions apply only when utype is below 30.
        if (vessel._utype < 30) {
            //if the unit has repair slots, subtract the slots
            if (repair_system_slots > 0) {
                defbv -= repair_system_slots;
                debugtxt += "<br/>Subtraction for HarJel Repair System Slots:"+repair_system_slots;
            }

            //if the unit has explosive ammo, remove the calculated explosive ammo bv
            if (!case_eq) {
                debugtxt += "<br/>Substract for explosive equipment:"+total_explode_ammo_bv;

                // Each coolant pod adds 1 to the explosive deduction.
                if (coollant_number > 0) {
                    total_explode_ammo_bv += coollant_number;
                    debugtxt += "<br/>Subtracting coolant pods:"+coollant_number;
                }

                defbv -= total_explode_ammo_bv;

                //set minimum to one
                if ((defbv) < 1) {
                    defbv = 1;
                }

            } else {
                debugtxt += "<br/>Unit has CASE, no subtract from explosive equipment";
            }
            debugtxt += "<br/>Defensive BV:"+defbv;
        }
        //multiply defensive bv by the modifier of vessel type
        double vehicle_type_modifier = getVehicleTypeModifier(vessel._vesseltype, "bv2");
        // The extra 0.3 for stealth applies only when utype is below 20.
        if (vessel._utype < 20 && vessel.get_armor_type().contains("Stealth")) {
            debugtxt += "<br/>0.3 vehicle type modifier for Stealth Armor";
            vehicle_type_modifier += 0.3;
        }
        defbv = defbv * vehicle_type_modifier;
        debugtxt += "<br/>Vehicle type modifier: x"+dc.format(vehicle_type_modifier);
        debugtxt += "<br/><b>Total Defensive BV:"+defbv+"</b>";
        Long time_200417 = System.currentTimeMillis() - starttime;


        /*
         * OFFENSIVE BV
         */
        starttime = System.currentTimeMillis();
        //get highest speed
        int highest_move = getHighestMoveofOptions(vessel.get_running(),false);
        debugtxt += "<br/>Highest flank speed:"+Integer.toString(highest_move);

        debugtxt += "<br/><br/><b>Offensive BV Calculation</b>";

        //engine tonnage type modifier
        if (engine_type.contains("XXL")) { debugtxt += "<br/>XXL engine"; }
        if (engine_type.contains("Prototype XL")) {
            debugtxt += "<br/>Prototype XL Engine : +1 heat";
            total_heat += 1;
        }

        int heatsink_capacity = 0;
        //doubleheatsink yes or no?
        boolean doubleheat = (vessel.get_heatsink_type().contains("Double") || vessel.get_heatsink_type().contains("Laser")) ? true : false;
        heatsink_capacity = vessel.get_heatsink_capacity() * ((doubleheat) ? 2 : 1);
        // A positive value in brackets in the heat sink type replaces the computed capacity.
        if (vessel.get_heatsink_type().contains("[")) {
            int tmp = getHighestValueInBrackets(vessel.get_heatsink_type());
            if (tmp>0) heatsink_capacity = tmp;
        }

        if (rhs) {
            // Radical heat sinks give x1.4, rounded up. Example: 10 becomes 14.
            heatsink_capacity = (int) MFCommon.safeceil((double)heatsink_capacity * (double)1.4);
            debugtxt += "<br/>x1.4 HS capacity for Radical Heat Sinks";
        }

        // For utype 10 the capacity comes from the floored total weapon heat, not from the heat
        // sinks.
        if (vessel._utype == 10) heatsink_capacity = (int) Math.floor(total_heat);

        //Heat Sink Capacity with coolant pods
        if (coollant_number > 0) {
            // Coolant pods add ceil(raw sink capacity x pods / 5), limited to twice the raw
            // capacity. Example: 10 sinks and 3 pods add 6.
            int add = (int)Math.ceil(((double)vessel._heatsink_capacity * ((double)coollant_number / 5)));
            if (add > vessel._heatsink_capacity*2) add = vessel._heatsink_capacity*2;
            debugtxt += "<br/>Add (heatsink carried x (coolant pods/5)) (rounded up) to heatsink capacity: +"+Integer.toString(add);
            heatsink_capacity += add;
        }

        // The 6 free heat points apply only to units with utype below 30.
        double heat_without_penalty = (vessel._utype < 30) ? 6.0 : 0.0;
        double max_heat_gen = heat_without_penalty + (double)heatsink_capacity;

        debugtxt += "<br/>Heat Sink Capacity:"+heatsink_capacity;
        debugtxt += "<br/>Heat efficiency: ("+dc.format(heat_without_penalty)+"+ heat sink capacity)="+dc.format(max_heat_gen);
        debugtxt += "<br/>Full weapon heat:"+dc.format(total_heat);

        double offensive_bv = 0;

        //Apply Drone OS multiplier
        double droneos_mult = 1;
        // Drone OS scales each weapon's BV by 0.8 before arc or heat handling.
        if (droneos) {
            droneos_mult = 0.8;
            debugtxt += "<br/>Apply Drone OS factor "+Double.toString(droneos_mult);
        }

        double offweapbv = 0;
        if (vessel._utype < 30) {
            double heat_this_fire = 0;
            //Collect weapons based on BV into a hashtable
            HashMap<Integer,Double> separated_weapons = new HashMap<> ();
            HashMap<Integer,Double> separated_weapons_ammobv = new HashMap<> ();
            int num = -1;
            double aft_bv = 0, strategic_bv = 0;
            for (AeroWeapon w: exp_weapons) {
                num++;
                int wpnid = w._mechtech_wpn_id;

                if (defensive_equipments.contains(wpnid)) { continue; }
                if (w._weaponloc.contains("Ext")) {
                    continue;
                }
                if (separated_weapons.get(wpnid) == null) {
                    separated_weapons.put(wpnid, 0.0);
                    separated_weapons_ammobv.put(wpnid, 0.0);
                }

                // bv2 and basebv2 are written onto the list entries. The halving and sorting below
                // read these stored values.
                exp_weapons.get(num).bv2 = ResolveWeaponBV(db, vessel, w, "bv2") * droneos_mult;
                exp_weapons.get(num).basebv2 = ResolveBaseWeaponBV(db, w._mechtech_wpn_id, "bv2", w.get_weaponloc());

                // separated_weapons keeps the total base BV per weapon id and serves as the ammo
                // cap in the weapons loop.
                separated_weapons.put(wpnid, separated_weapons.get(wpnid) + (w._weaponcnt*exp_weapons.get(num).basebv2));

                //split BV between aft and forward facing weapons
                if (w._weaponloc.contains("(A)") || (w._weaponloc.contains("Aft") && !(w._weaponloc.contains("Left") || w._weaponloc.contains("Right")))) {
                    aft_bv += w._weaponcnt * exp_weapons.get(num).bv2;
                } else {
                    strategic_bv += w._weaponcnt * exp_weapons.get(num).bv2;
                }
                //calculate ammo bv
                if (w._weaponammo>0) {
                    exp_weapons.get(num).ammo_bv2 = getAmmoBV(mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv, w._weaponammo, w._baseammo);
                    separated_weapons_ammobv.put(wpnid, separated_weapons_ammobv.get(wpnid) + exp_weapons.get(num).ammo_bv2);
                }
            }
            // Stealth heat is preloaded into heat_this_fire, so it already uses up part of the
            // capacity before any weapon fires.
            if (vessel.get_armor_type().contains("Stealth")) {
                heat_this_fire+=10;
                debugtxt+="<br/>+10 heat for Stealth Armor";
            }
            //Determine forward and aft arcs
            double front_mult = 1, back_mult = 1;
            // On a tie the aft weapons are the ones halved.
            if (strategic_bv >= aft_bv) {
                back_mult = 0.5;
            } else {
                front_mult = 0.5;
            }
            //the weaker side counts for half
            num = -1;
            for (AeroWeapon w: exp_weapons) {
                num++;
                if (w._weaponloc.contains("(A)") || (w._weaponloc.contains("Aft") && !(w._weaponloc.contains("Left") || w._weaponloc.contains("Right")))){
                    exp_weapons.get(num).bv2 = exp_weapons.get(num).bv2 * back_mult;
                } else {
                    exp_weapons.get(num).bv2 = exp_weapons.get(num).bv2 * front_mult;
                }

            }
            //sort highest bv weapons first, then by heat
            List<AeroWeapon> exp_weapons_sorted = new ArrayList<>();
            exp_weapons_sorted.addAll(exp_weapons);

            // Sorting puts higher bv2 first; on equal bv2 the lower _weaponheat comes first. This
            // order decides which weapons fall past the heat cap.
            Collections.sort(exp_weapons_sorted, new Comparator<AeroWeapon>()
            {
                public int compare(AeroWeapon o1, AeroWeapon o2)
                {
                    if (o1.bv2 != o2.bv2) {
                        if (o2.bv2 > o1.bv2) return 1;
                        else return -1;
                    } else return o1._weaponheat - o2._weaponheat;
                }

            });

            //Add MG arrays
            if (forwardwarning) {
                double mgarraybv = machinegunbv * (double)0.67;
                offensive_bv += mgarraybv;
                debugtxt += "<br/> - Machine Gun Arrays "+mgarraybv;
            }

            /*
             * Weapons loop
             */
            HashMap<Integer,Double> sub_separated_weapons_ammobv = new HashMap<> ();
            double heatmultiplier = 1.0;
            for (AeroWeapon w: exp_weapons_sorted) {
                int wpnid = w._mechtech_wpn_id;

                if (defensive_equipments.contains(wpnid)) { continue; }
                if (w._weaponloc.contains("Ext")) continue;
                if (sub_separated_weapons_ammobv.get(wpnid) == null) {
                    sub_separated_weapons_ammobv.put(wpnid, 0.0);
                }
                // Each unit is counted separately. The multiplier drops to 0.5 only after the unit
                // that reaches the cap, so that unit still counts fully, and zero-heat weapons
                // always count fully. Example: capacity 16 with two 10-heat weapons gives both
                // full BV, and any later weapon gets half.
                for (int L = 0; L < w._weaponcnt; L++) {
                    debugtxt += "<br/> - "+w._weaponname+" ("+w._mechtech_wpn_id+") ["+w._weaponloc+"] ";
                    double local_bv = w.bv2;
                    double weaponheat = ResolveWeaponHeatAero(w, "bv2");
                    heat_this_fire += weaponheat;
                    debugtxt += " heat:"+dc.format(weaponheat);
                    //weapons fired after the heat capacity is reached count for half
                    local_bv = local_bv * ((weaponheat == 0) ? 1 : heatmultiplier);
                    offensive_bv += local_bv;
                    debugtxt += ", base BV:"+dc.format(w.bv2)+" x "+dc.format((weaponheat == 0) ? 1 : heatmultiplier)+" = "+dc.format(local_bv);
                    if (heat_this_fire >= max_heat_gen) heatmultiplier = 0.5;
                }

                //ammo BV is limited to the BV of the weapons using it
                if (w._weaponammo>0) {
                    double ammobv = w.ammo_bv2;
                    debugtxt += "<br/> - Adding ammo BV ("+dc.format(ammobv)+")";
                    // Ammo BV per weapon id is capped at that id's total base weapon BV across all
                    // entries. Example: base 100, 80 already counted, 50 more ammo adds only 20.
                    if (sub_separated_weapons_ammobv.get(wpnid)+ammobv > separated_weapons.get(wpnid)) {
                        ammobv = separated_weapons.get(wpnid) - sub_separated_weapons_ammobv.get(wpnid);
                        if (ammobv < 0) ammobv = 0;
                    }
                    sub_separated_weapons_ammobv.put(wpnid,sub_separated_weapons_ammobv.get(wpnid) + ammobv);
                    offensive_bv += ammobv;
                    debugtxt += " = "+ammobv;
                }
            }
        } else {
            /*
             * Arc based weapon BV
             */
            HashMap<String,Double> all_weapon_sum_bv = new HashMap<> ();
            HashMap<String,Double> all_weapon_sum_bv_heat = new HashMap<> ();
            HashMap<String,Double> all_weapon_ammo_bv = new HashMap<> ();
            HashMap<Integer,Double> tmp_wpnid_bv = new HashMap<> ();
            HashMap<Integer,Double> tmp_wpnid_ammo_bv = new HashMap<> ();
            List<String> folres = getLocations(vessel._utype);
            for (String l: folres) {
                all_weapon_sum_bv.put(l,0.0);
                all_weapon_sum_bv_heat.put(l,0.0);
                all_weapon_ammo_bv.put(l,0.0);
            }
            String front_arc = "Nose";
            String left_arc = "";
            String right_arc = "";
            String debugtxt_feladat = debugtxt + "<br/><b>Arc BV and heat calculation:</b><br/>";
            int wpindex = -1;
            for (AeroWeapon w: exp_weapons) {
                wpindex++;
                int wpnid = w._mechtech_wpn_id;
                if (defensive_equipments.contains(wpnid)) continue;
                if (tmp_wpnid_bv.get(wpnid) == null) {
                    tmp_wpnid_bv.put(wpnid,0.0);
                    tmp_wpnid_ammo_bv.put(wpnid,0.0);
                }
                // In this branch bv2, basebv2 and wpnheat already include _weaponcnt, so they hold
                // totals for the entry, not per-unit values. Heat is floored per unit before
                // multiplying.
                exp_weapons.get(wpindex).bv2 = w._weaponcnt * ResolveWeaponBV(db, vessel, w, "bv2") * droneos_mult;
                exp_weapons.get(wpindex).basebv2 = w._weaponcnt * ResolveBaseWeaponBV(db, w._mechtech_wpn_id, "bv2", w.get_weaponloc());
                exp_weapons.get(wpindex).wpnheat = w._weaponcnt * Math.floor(ResolveWeaponHeatAero(w, "bv2"));
                tmp_wpnid_bv.put(wpnid,tmp_wpnid_bv.get(wpnid) + w._weaponcnt*exp_weapons.get(wpindex).basebv2);
                String loca = w._weaponloc;
                // Locations outside getLocations get their totals created here on first use.
                if (all_weapon_sum_bv.get(loca) == null) all_weapon_sum_bv.put(loca, 0.0);
                if (all_weapon_sum_bv_heat.get(loca) == null) all_weapon_sum_bv_heat.put(loca, 0.0);
                if (all_weapon_ammo_bv.get(loca) == null) all_weapon_ammo_bv.put(loca, 0.0);
                all_weapon_sum_bv.put(loca, all_weapon_sum_bv.get(loca) + exp_weapons.get(wpindex).bv2);
                all_weapon_sum_bv_heat.put(loca, all_weapon_sum_bv_heat.get(loca) + exp_weapons.get(wpindex).wpnheat);
                debugtxt_feladat += "<br/>"+w._weaponloc + " " + Integer.toString(w._weaponcnt) + " " + w._weaponname + " | "+ dc.format(exp_weapons.get(wpindex).wpnheat) + "heat | "+dc.format(exp_weapons.get(wpindex).bv2)+"BV";
                double ammoval = 0;
                if (w._weaponammo>0) {

                    //calculate ammo weight
                    double ammo_mass = 0;
                    // When the catalogue _ammo value is below 1, the _weaponammo value itself is
                    // used as the ammo mass.
                    if (mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo < 1 ) {
                        ammo_mass = w._weaponammo;
                    } else {
                        ammo_mass = w.weapon_ammo_mass;
                    }
                    double ammo_bv = ammo_mass * mechtech_wpn_hash.get(w._mechtech_wpn_id)._ammo_bv;
                    //ammo BV is limited to the weapon's base BV
                    boolean min = false;
                    // Ammo BV is capped at the entry's base BV, and a star marks capped values in
                    // the text.
                    if (ammo_bv > exp_weapons.get(wpindex).basebv2) {
                        min = true;
                        ammo_bv = exp_weapons.get(wpindex).basebv2;
                    }
                    exp_weapons.get(wpindex).ammo_bv2 = ammo_bv;
                    tmp_wpnid_ammo_bv.put(wpnid, tmp_wpnid_ammo_bv.get(wpnid) + exp_weapons.get(wpindex).ammo_bv2);
                    debugtxt_feladat = debugtxt_feladat + "+ "+dc.format(ammo_mass)+"tons ammo:"+exp_weapons.get(wpindex).ammo_bv2+((min) ? "*" : "");

                    ammoval = exp_weapons.get(wpindex).ammo_bv2;

                    all_weapon_ammo_bv.put(loca, all_weapon_ammo_bv.get(loca) + ammoval);
                }

                //Warship AR-10 ammo is listed in the remark
                if (w._weaponname.contains("AR-10")) {
                    debugtxt_feladat += " +";
                    double ar10ammosum = 0.0;
                    HashMap<String,Integer> ammos_ca = new HashMap<> ();
                    ammos_ca.put("KW",255);
                    ammos_ca.put("WS",256);
                    ammos_ca.put("B",257);

                    // The remark holds comma-separated entries of "<count> <type>" or just
                    // "<count>". Types not in ammos_ca use the rate for id 257, and a count that
                    // fails to parse becomes 1. Example: "2 KW,4" gives 2 KW rounds plus 4 B
                    // rounds.
                    for (String addition: w.remark.replace("(","").trim().split(",")) {
                        //entries are "<count> <type>" or just "<count>"
                        int dex = addition.trim().indexOf(" ");
                        int count_a = 1;
                        String amat = "B";
                        try {
                            if (dex>-1) {
                                amat = addition.substring(dex+1).trim();
                                count_a = Integer.parseInt(addition.trim().substring(0, dex));
                            } else {
                                count_a = Integer.parseInt(addition);
                            }
                        } catch (Exception e) {
                            count_a = 1;
                        }
                        Integer abv_id = ammos_ca.get(amat);
                        double asum_a = 0;
                        if (abv_id!=null) {
                            asum_a += (double)count_a * mechtech_wpn_hash.get(abv_id)._ammo_bv;
                        } else {
                            asum_a += (double)count_a * mechtech_wpn_hash.get(257)._ammo_bv;
                        }
                        ar10ammosum += asum_a;
                        debugtxt_feladat += " "+Integer.toString(count_a)+"x"+amat+"="+dc.format(asum_a);
                    }

                    boolean min = false;
                    // AR-10 ammo is capped at the launcher's base BV, and a star marks the cap in
                    // the text.
                    if (ar10ammosum > exp_weapons.get(wpindex).basebv2) {
                        min = true;
                        ar10ammosum = exp_weapons.get(wpindex).basebv2;
                    }
                    all_weapon_ammo_bv.put(loca, all_weapon_ammo_bv.get(loca) + ar10ammosum);
                    debugtxt_feladat += "="+dc.format(ar10ammosum)+((min) ? "*" : "");
                    ammoval = ar10ammosum;
                }
                debugtxt_feladat += " = "+dc.format(exp_weapons.get(wpindex).bv2 + ammoval);
            }
            List<String> rec_arcs = new ArrayList<>();
            for (String exawpacs: folres) {
                rec_arcs.add(exawpacs);
            }

            List<String> restricted_arcs = new ArrayList<>();
            //these arcs can not be the front arc of warships
            if (vessel._utype >= 50 && vessel._utype < 70) {
                restricted_arcs.add("FL");
                restricted_arcs.add("FR");
                restricted_arcs.add("AL");
                restricted_arcs.add("AR");
            }
            debugtxt = debugtxt_feladat + "<br/><b>Weapon arcs total (wo ammo)</b>";
            List<String> sortedliststring = new ArrayList<>();
            for (String aat : all_weapon_sum_bv.keySet()) {
                sortedliststring.add(aat);
            }
            // Arcs are ordered as getLocations returns them. Because the check below uses a strict
            // greater-than, the first arc in that order wins a tie. If no arc has positive BV,
            // front_arc stays "Nose".
            Collections.sort(sortedliststring,new Comparator<String>() {
                public int compare(String a, String b) {
                    return rec_arcs.indexOf(a) - rec_arcs.indexOf(b);
                }
            });
            //the arc with the most BV is the front arc
            double mostbvval = 0;
            for (String aat : sortedliststring) {
                debugtxt += "<br/>"+aat+"  HEAT:"+dc.format(all_weapon_sum_bv_heat.get(aat))+"  |  BV:"+all_weapon_sum_bv.get(aat);
                if (restricted_arcs.contains(aat)) {
                    debugtxt += " - Not counted for warships";
                } else if (all_weapon_sum_bv.get(aat) > mostbvval) {
                    mostbvval = all_weapon_sum_bv.get(aat);
                    front_arc = aat;
                }
            }
            debugtxt = debugtxt + "<br/>utype:"+vessel._utype;

            //find left and right arc, and the opposite arc
            String[] arclorder = {}, arcrorder = {}, arcoppositeorder = {};
            // Each ring lists the arcs going round one way and repeats its first entry at the end,
            // so index+1 stays in range even when the front is at the first position.
            if (vessel._utype >= 50 && vessel._utype < 70) {
                arclorder = new String[] {"Nose", "FL", "LBS", "AL", "Aft", "AR", "RBS", "FR", "Nose"};
                arcrorder = new String[] {"Nose", "FR", "RBS", "AR", "Aft", "AL", "LBS", "FL", "Nose"};
                arcoppositeorder = new String[] {"Aft", "FR", "RBS", "AR", "Nose", "AL", "LBS", "FL", "Aft"};
            }
            if (vessel._utype >= 70 || (vessel._utype < 50 && vessel._utype > 30)) {
                arclorder = new String[] {"Nose", "FL", "AL", "Aft", "AR", "FR", "Nose"};
                arcrorder = new String[] {"Nose", "FR", "AR", "Aft", "AL", "FL", "Nose"};
                arcoppositeorder = new String[] {"Aft", "FR", "AR", "Nose", "AL", "FL", "Aft"};
            }
            if (vessel._utype <= 30) {
                arclorder = new String[] {"Nose", "LW", "LW(A)", "Aft", "RW(A)", "RW", "Nose"};
                arcrorder = new String[] {"Nose", "RW", "RW(A)", "Aft", "LW(A)", "LW", "Nose"};
                arcoppositeorder = new String[] {"Aft", "RW", "RW(A)", "Nose", "LW(A)", "LW", "Aft"};
            }

            int ListedIndex_Rec = Arrays.asList(arclorder).indexOf(front_arc);
            int ListedIndex_Res = Arrays.asList(arcrorder).indexOf(front_arc);
            if (ListedIndex_Rec > -1 && ListedIndex_Res > -1) {
                left_arc = arclorder[ListedIndex_Rec + 1];
                right_arc = arcrorder[ListedIndex_Res + 1];
                // After this swap right_arc always names the side neighbour with the higher or
                // equal weapon BV, and left_arc the weaker one. Both arcs must have entries in
                // all_weapon_sum_bv, because unboxing a missing value throws a
                // NullPointerException.
                if (!(all_weapon_sum_bv.get(left_arc) < all_weapon_sum_bv.get(right_arc))) {
                    String tmrx = right_arc;
                    right_arc = left_arc;
                    left_arc = tmrx;
                }
            } else {
                debugtxt += "<br/>ERROR: COULD NOT FIND FRONT ARC CODE";
            }

            String opposite_arc = "";
            if (ListedIndex_Rec > -1) {
                opposite_arc = arcoppositeorder[ListedIndex_Rec];
            }

            //arc selection finished
            debugtxt += "<br/><b>"+front_arc+"</b> is generating the most BV";
            debugtxt += " <b>"+right_arc+"</b> is left arc, <b>"+left_arc+"</b> is right arc";
            if (vessel._utype >= 50 && vessel._utype < 70) {
                debugtxt += " <b>"+opposite_arc+"</b> is opposite arc";
            }

            //the front arc counts fully, the others are reduced depending on the accumulated heat
            HashMap<String,Double> armc = new HashMap<> ();
            for (String k: all_weapon_sum_bv.keySet()) {
                armc.put(k, (double)0.25);
                if (all_weapon_sum_bv_heat.get(k) == null) all_weapon_sum_bv_heat.put(k, 0.0);
            }
            armc.put(front_arc, (double)1);
            double ress = all_weapon_sum_bv_heat.get(front_arc);
            if (vessel._utype >= 50 && vessel._utype < 70) {
                // A missing arc makes the unboxing throw. The exception is printed and caught, and
                // ress keeps its previous value.
                try {
                    ress += all_weapon_sum_bv_heat.get(right_arc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                armc.put(right_arc, (ress > max_heat_gen) ? (double)0.5 : (double)1);
                try {
                    ress += all_weapon_sum_bv_heat.get(opposite_arc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                armc.put(opposite_arc, (ress > max_heat_gen) ? (double)0.25 : (double)0.5);
            } else {
                // For other arc units the stronger side is judged on front heat alone, and the
                // weaker side only after the stronger side's heat is added.
                armc.put(right_arc, (ress > max_heat_gen) ? (double)0.5 : (double)1);
                try {
                    ress += all_weapon_sum_bv_heat.get(right_arc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                armc.put(left_arc, (ress > max_heat_gen) ? (double)0.25 : (double)0.5);
            }

            //Machine gun arrays
            if (forwardwarning) {
                double mgarraybv = machinegunbv * (double)0.67;
                offensive_bv += mgarraybv;
                debugtxt += "<br/> - Machine Gun Arrays "+dc.format(mgarraybv);
            }

            //Adding up the BV of the arcs
            debugtxt += "<br/><br/>Adding up weapon arcs";
            for (String k: all_weapon_sum_bv.keySet()) {
                double ks = (all_weapon_sum_bv.get(k) + all_weapon_ammo_bv.get(k)) * armc.get(k);
                debugtxt_feladat = debugtxt + "<br/>"+k+",Heat: "+dc.format(all_weapon_sum_bv_heat.get(k))+", Base BV:"+dc.format(all_weapon_sum_bv.get(k))+" , Ammo BV:"+dc.format(all_weapon_ammo_bv.get(k));
                debugtxt = debugtxt_feladat + "<br/> --- Total: "+dc.format(all_weapon_sum_bv.get(k)+all_weapon_ammo_bv.get(k))+" x "+dc.format(armc.get(k))+" = "+dc.format(ks);
                offensive_bv += ks;
            }
        }


        Long time_200419 = System.currentTimeMillis() - starttime;


        /*
         * Finalize BV
         */
        starttime = System.currentTimeMillis();
        debugtxt += "<br/>Total Weapon BV:"+offensive_bv;
        offensive_bv += offweapbv;
        debugtxt += "<br/>Offensive BV Subtotal:"+offensive_bv;


        int move = (int) Math.ceil(highest_move);
        // Type 70 is rated at move 0 and type 40 at move 1, whatever its flank speed.
        if (vessel._utype == 70) move = 0;
        if (vessel._utype == 40) move = 1;

        double sf_mult = 0;
        // Up to move 25 the table is used, and above it the formula. Example: move 30 gives
        // 3.5^1.2 ≈ 4.50.
        if (move <= 25) {
            sf_mult = speed_factor.get(move);
        } else {
            sf_mult = Math.pow((1 + ((double) (move - 5) / 10)), 1.2);
        }
        debugtxt = debugtxt + "<br/>Move:"+move+" / sFactor:"+sf_mult;

        offensive_bv = offensive_bv * sf_mult;

        debugtxt = debugtxt + "<br/><b>Total Offensive BV:"+offensive_bv+"</b>";

        double total_bv = offensive_bv + defbv;
        if (pod_space_bv > 0) {
            total_bv += pod_space_bv;
            debugtxt = debugtxt + "<br/><b>Adding "+dc.format(pod_space_bv)+" BV for External Stores</b>";
        }

        //Apply cockpit effects to total bv
        double bvontotal = 0;
        // Cockpit effects apply to the total, including the external stores.
        MechCommon.CModResult cmb = getCockpitModifiers(vessel.get_cockpits(), total_bv, droneos, protoXL);
        debugtxt += cmb.txt; bvontotal = cmb.bv;

        // Rounded half up to the nearest whole BV before the int cast.
        bvontotal = Math.round(bvontotal);

        debugtxt += "<br/><br/><b><u>Total BV2 : "+bvontotal+"</u></b>";
        time_200417 = System.currentTimeMillis() - starttime;
        debugtxt += "<br/>";
        return new MechCommon.BVResult(debugtxt, (int)bvontotal,0);
    }

}
