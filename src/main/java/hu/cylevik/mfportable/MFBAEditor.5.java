package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MFBAEditor extends AppCompatActivity{

    /**
     * These lists start null and must be assigned before CalculateWeapons runs.
     */
    List<Integer> MISSILE_WPN = null;
    List<Integer> AP_WPN = null;
    List<Integer> AM_WPN = null;

    /**
     * Rebuilds the weapon list and its tonnage, crits, slot limits and flags from mech's weapons.
     * It may rewrite a weapon's location or mass in place. mech, mc and the three id lists must be
     * set before calling.
     */
    public void CalculateWeapons() {
        double weight = 0;
        MechWeapon _specialwpn = null;

        List<MechWeapon> weapons = new ArrayList<>();
        HashMap<String, Double> modularMountsMass = new HashMap<>();
        HashMap<String, Integer> modularMountsIds = new HashMap<>();
        HashMap<String, Integer> modularMountsCrits = new HashMap<>();
        HashMap<String, BACommon.BAModularMount> modularMounts = new HashMap<>();
        // The loop only ever sets these flags to true, so they are cleared first.
        mech.setDMP(false);
        mech.setDWP(false);
        mech.setBa_hasmagneticclamps(false);

        //Add mount mass
        if (mech.getBa_la_modularmount_id() > 0){
            modularMounts.put("LA(M)", mech.getBa_la_modularmount());
            modularMountsIds.put("LA(M)", mech.getBa_la_modularmount_id());
            modularMountsCrits.put("LA(M)", 0);
            modularMountsMass.put("LA(M)", 0.0);
        }
        if (mech.getBa_ra_modularmount_id() > 0){
            modularMounts.put("RA(M)", mech.getBa_ra_modularmount());
            modularMountsIds.put("RA(M)", mech.getBa_ra_modularmount_id());
            modularMountsCrits.put("RA(M)", 0);
            modularMountsMass.put("RA(M)", 0.0);
        }
        if (mech.getBa_ct_modularmount_id1() > 0){
            modularMounts.put("CT(M)", mech.getBa_ct_modularmount1());
            modularMountsIds.put("CT(M)", mech.getBa_ct_modularmount_id1());
            modularMountsCrits.put("CT(M)", 0);
            modularMountsMass.put("CT(M)", 0.0);
        }
        if (mech.getBa_ct_modularmount_id2() > 0){
            modularMounts.put("CT(M2)", mech.getBa_ct_modularmount2());
            modularMountsIds.put("CT(M2)", mech.getBa_ct_modularmount_id2());
            modularMountsCrits.put("CT(M2)", 0);
            modularMountsMass.put("CT(M2)", 0.0);
        }
        int weaponcrits_am_ct = 0;
        int weaponcrits_am_ra = 0;
        int weaponcrits_am_la = 0;
        int weaponcrits_ap_ra = 0;
        int weaponcrits_ap_la = 0;
        int weaponcrits_ap_ct = 0;
        int totalcrits = 0;

        for(MechWeapon w : mech.get_Mech_weapons()){

            if (!mc.IsNonWeapon(w.get_mechtech_wpn_id())){
                int crits =  w.get_weaponcrits();
                double wMass = w.get_weaponmass();
                boolean is_turret = false;
                if(w.get_weaponloc().contains("(M")){
                    //Weapons on a matching mount count toward the mount; otherwise the mount marker is dropped from the location
                    if(modularMounts.get(w.get_weaponloc()) != null){
                        boolean apEquipment = Arrays.asList(BACommon.AP_EQUIPMENT_IDS).contains(w.getMechtech_eq_id());
                        // If the weapon's AP flag differs from the mount's, or the mount's name
                        // contains "None", the mount marker is stripped. The weapon then counts as
                        // an ordinary weapon at its base location.
                        if ((modularMounts.get(w.get_weaponloc()).ap != apEquipment)
                                || (modularMounts.get(w.get_weaponloc()).name.contains("None"))) {

                            w.set_weaponloc(w.get_weaponloc().replace("(M)","").replace("(M2)",""));
                        } else {

                            modularMountsMass.put(w.get_weaponloc(), modularMountsMass.get(w.get_weaponloc()) + w.get_weaponmass());
                            modularMountsCrits.put(w.get_weaponloc(), modularMountsCrits.get(w.get_weaponloc()) + w.get_weaponcrits());
                            is_turret = Arrays.asList(BACommon.TURRET_MOUNTS).contains(modularMountsIds.get(w.get_weaponloc()));
                            // The mount's running mass and crits already include this weapon,
                            // because they were added before this point. Zeroing the locals keeps
                            // the weapon from being counted a second time in the totals.
                            if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(modularMountsIds.get(w.get_weaponloc()))) {
                                w.remark = "1 trooper/squad";
                                crits = 0;
                                wMass = 0;
                            }
                        }
                    } else{
                        w.set_weaponloc(w.get_weaponloc().replace("(M)","").replace("(M2)",""));
                    }
                }

                if(w.get_weaponloc().contains("LA")){
                    w.get_weaponcrits();
                }
                if(w.get_weaponloc().contains("RA")){
                    w.get_weaponcrits();
                }
                if(w.get_weaponloc().contains("LA")){
                    w.get_weaponcrits();
                }
                if(w.get_weaponloc().contains("CT")){
                    w.get_weaponcrits();
                }

                if(AP_WPN.contains(w.get_mechtech_wpn_id())){
                    if(w.get_weaponloc().contains("LA")){
                        weaponcrits_ap_la += w.get_weaponcnt();
                    }
                    if(w.get_weaponloc().contains("RA")){
                        weaponcrits_ap_ra += w.get_weaponcnt();
                    }
                    if(w.get_weaponloc().contains("CT")){
                        weaponcrits_ap_ct += w.get_weaponcnt();
                    }
                    w._weaponmass = 0;
                }
                if(AM_WPN.contains(w.get_mechtech_wpn_id())){
                    if(w.get_weaponloc().contains("LA")){
                        weaponcrits_am_la += w.get_weaponcnt();
                    }
                    if(w.get_weaponloc().contains("RA")){
                        weaponcrits_am_ra += w.get_weaponcnt();
                    }
                    if(w.get_weaponloc().contains("CT")){
                        weaponcrits_am_ct += w.get_weaponcnt();
                    }
                }
                if(w.get_mechtech_wpn_id() == 819 || w.get_mechtech_wpn_id() == 627){
                    mech.setBa_hasmagneticclamps(true);
                }
                boolean skip = false;
                if(w.get_mechtech_wpn_id() == 637 || w.get_mechtech_wpn_id() == 1138){
                    skip = true;
                    if(mech.getNon_ground_motive_system_id() == 608 || mech.getNon_ground_motive_system_id() == 1156){
                        skip = false;
                    }
                   // This check runs last, so with fewer than one jumping MP the item is skipped
                   // even on motive system 608 or 1156.
                   if(mech.getNum_jumping() < 1){
                       skip = true;
                   }
                }

                // An AP weapon in an arm is kept only when that arm's manipulator is 616. A CT AP
                // weapon is never kept. Skipped weapons add nothing to the weight, crits or list.
                if(AP_WPN.contains(w.get_mechtech_wpn_id())){
                    if(w.get_weaponloc().equals("LA") && mech.getBa_left_manipulator().mechtech_wpn_id != 616){
                        skip = true;
                    }
                    if(w.get_weaponloc().equals("RA") && mech.getBa_right_manipulator().mechtech_wpn_id != 616){
                        skip = true;
                    }
                    if(w.get_weaponloc().equals("CT")){
                        skip = true;
                    }
                }
                if(w.get_mechtech_wpn_id() == 624){
                    skip = true;
                    _specialwpn = w;
                }
                if (!skip){
                    // A turret-mounted weapon still adds its mass but not its crits. The turret
                    // record built by getModularMount supplies the crits.
                    if(!is_turret)
                        totalcrits += crits;
                    weight += wMass;
                    weapons.add(w);
                }

                // dmp and dwp column
                if(w.getAux4() == 1) {
                    // dmp
                    if(MISSILE_WPN.contains(w.get_mechtech_wpn_id())) {
                        mech.setDMP(true);
                    }
                    else {
                        mech.setDWP(true);
                    }
                }
            }
        }

        //Add modularmounts
        int modularcrits = 0;
        double modularmass = 0;
        boolean bSpecialModularMount = false;
        for(String key : modularMountsMass.keySet()){
            MechWeapon w = getModularMount(key, modularMounts.get(key), modularMountsIds.get(key), modularMountsCrits.get(key), modularMountsMass.get(key));
            modularcrits += w.get_weaponcrits();
            modularmass += w.get_weaponmass();
            if(w.get_mechtech_wpn_id() == 1143 || w.get_mechtech_wpn_id() == 1091){
                bSpecialModularMount = true;
            }
            if(w != null)
                weapons.add(w);

        }
        mech.setBa_modularmountcrits(modularcrits);
        mech.setBa_modularmountmass(modularmass);

        //Add manipulators
        if (mech.getBa_left_manipulator_id() > 0){
            BACommon.BAComponent comp = mech.getBa_left_manipulator();
            // Component mass is scaled by 0.001, so 15 becomes 0.015. The manipulator record's id
            // is always -99.
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1, comp.name ,"LA",0,0, comp.crits, comp.mass*0.001,"N/A", comp.mechtech_wpn_id,"","","N","", true, 0, "0", Double.toString(comp.cost),"0","",0,"","",0,0,0f,183, false);
            weapons.add(w);
        }
        if (mech.getBa_right_manipulator_id() > 0){
            BACommon.BAComponent comp = mech.getBa_right_manipulator();
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1, comp.name ,"RA",0,0, comp.crits, comp.mass*0.001,"N/A", comp.mechtech_wpn_id,"","","N","", true, 0, "0", Double.toString(comp.cost),"0","",0,"","",0,0,0f,183, false);
            weapons.add(w);
        }

        //Add MEA
        if (mech.isBa_left_mea()){
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1, "Modular Equipment Adaptor" ,"LA",0,0,2, 0.01,"N/A", 1157,"","","N","", true, 0, "0", "10000","0","",0,"","",0,0,0f,183, false);
            weapons.add(w);
        }
        if (mech.isBa_right_mea()){
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1, "Modular Equipment Adaptor" ,"RA",0,0,2, 0.01,"N/A", 1157,"","","N","", true, 0, "0", "10000","0","",0,"","",0,0,0f,183, false);
            weapons.add(w);
        }

        //Add non-ground motive system and physical enhancement
        if(mech.getNum_jumping() > 0 && mech.getNon_ground_motive_system_id() > 0){
            BACommon.BAComponent comp = mech.getNon_ground_motive_system();
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1,comp.name , "CT",0,0,comp.crits,mech.non_ground_motive_mass*0.001,"N/A", mech.getNon_ground_motive_system_id(),"","","N","", true, 0, "0", Double.toString(comp.cost),"0","",0,"","",0,0,0f,73, false);
            weapons.add(w);
            if(mech.getSpecial_physical_enhancement_id() > 0 && mech.getNon_ground_motive_system_id() == 608){
                BACommon.BAComponent comp2 = mech.getSpecial_physical_enhancement();
                MechWeapon w2 = new MechWeapon(-99,mech.get_id(),1,comp2.name , "CT",0,0,comp2.crits,comp2.mass*0.001,"N/A", mech.getSpecial_physical_enhancement_id(),"","","N","", true, 0, "0", Double.toString(comp2.cost),"0","",0,"","",0,0,0f,73, false);
                weapons.add(w2);
            }
        }

        //Add motive system extension
        if(mech.getMotive_system_extension_id() > 0){
            BACommon.BAComponent comp = mech.getMotive_system_extension();
            double mass = MechCommon.RoundToKiloUp(comp.mass * 0.001);
            if(mech.getMotive_system_extension_id() == 1377){
                // Extension 1377 weighs twice the class jump jet weight, not its table mass. A
                // weight of 25 gives 0.05.
                mass = MechCommon.RoundToKiloUp(mech.baclass.jump_jet_weight * 2 * 0.001);
            }
            MechWeapon w = new MechWeapon(-99,mech.get_id(),1,comp.name , "CT",0,0,comp.crits,mass,"N/A", mech.getMotive_system_extension_id(),"","","N","", true, 0, "0", Double.toString(comp.cost),"0","",0,"","",0,0,0f,242, false);
            weapons.add(w);
        }

        mech.setBa_weapons_la_am(weaponcrits_am_la);
        mech.setBa_weapons_la_ap(weaponcrits_ap_la);
        mech.setBa_weapons_ra_am(weaponcrits_am_ra);
        mech.setBa_weapons_ra_ap(weaponcrits_ap_ra);
        mech.setBa_weapons_ct_am(weaponcrits_am_ct);
        mech.setBa_weapons_ct_ap(weaponcrits_ap_ct);

        // These counters add get_weaponcnt, so they hold numbers of weapons, not crit slots.
        int total_ap_wpn = weaponcrits_ap_ra + weaponcrits_ap_la + weaponcrits_ap_ct;
        boolean has_ap = false;

        // AP capability comes from a 616 manipulator on either arm, a 1143 or 1091 mount, or any
        // AP weapon counted in an arm or the CT.
        if(mech.getBa_left_manipulator().mechtech_wpn_id == 616 || mech.getBa_right_manipulator().mechtech_wpn_id == 616 || bSpecialModularMount || total_ap_wpn > 0){
            has_ap = true;
        }
        mech.setBa_ap(has_ap);

        mech.set_Mech_weapons(weapons);
        mech.setWeaponcrits(totalcrits);
        mech.setWeapontons(weight);

        // The id 624 item is held back until every other weapon's tonnage is set.
        // BACalculateUsedTons then yields the remaining free tons, the item takes all of them, and
        // freetons drops to 0. Adding it earlier would make it count against its own capacity.
        if(_specialwpn != null){
            mech.BACalculateUsedTons();
            _specialwpn._weaponmass = mech.freetons;
            weapons.add(_specialwpn);
            mech.setWeapontons(mech.getWeapontons() + mech.freetons);
            mech.freetons = 0;
        }

        // A quad has only the CT slot limits computed, and the arm limit fields keep their
        // previous values. Each list holds am_left, ap_left, am_max and ap_max in that order.
        if(mech.isQuad()){
            List<Integer> slots3 = mc.getEnabledWeaponSlots(mech.getBa_weapons_ct_ap(), mech.getBa_weapons_ct_am(), false, mech.isQuad());
            mech.setBa_weapon_ct_am_left(slots3.get(0));
            mech.setBa_weapon_ct_ap_left(slots3.get(1));
            mech.setBa_weapon_ct_am_max(slots3.get(2));
            mech.setBa_weapon_ct_ap_max(slots3.get(3));
        } else {
            //Enable / disable slots
            List<Integer> slots = mc.getEnabledWeaponSlots(mech.getBa_weapons_la_ap(), mech.getBa_weapons_la_am(), true, mech.isQuad());
            List<Integer> slots2 = mc.getEnabledWeaponSlots(mech.getBa_weapons_ra_ap(), mech.getBa_weapons_ra_am(), true, mech.isQuad());
            List<Integer> slots3 = mc.getEnabledWeaponSlots(mech.getBa_weapons_ct_ap(), mech.getBa_weapons_ct_am(), false, mech.isQuad());
            mech.setBa_weapon_la_am_left(slots.get(0));
            mech.setBa_weapon_la_ap_left(slots.get(1));
            mech.setBa_weapon_la_am_max(slots.get(2));
            mech.setBa_weapon_la_ap_max(slots.get(3));

            mech.setBa_weapon_ra_am_left(slots2.get(0));
            mech.setBa_weapon_ra_ap_left(slots2.get(1));
            mech.setBa_weapon_ra_am_max(slots2.get(2));
            mech.setBa_weapon_ra_ap_max(slots2.get(3));

            mech.setBa_weapon_ct_am_left(slots3.get(0));
            mech.setBa_weapon_ct_ap_left(slots3.get(1));
            mech.setBa_weapon_ct_am_max(slots3.get(2));
            mech.setBa_weapon_ct_ap_max(slots3.get(3));
        }

        //recalculating weapon crits per location
        mech.setBa_weaponcrits_ct(0);
        mech.setBa_weaponcrits_la(0);
        mech.setBa_weaponcrits_ra(0);
        // The per-location crits are rebuilt from the final list, which includes the id 624 item.
        // Mount markers are stripped so that mounted weapons count toward the base location.
        for(MechWeapon w : weapons){
            if (!mc.IsNonWeapon(w.get_mechtech_wpn_id())) {
                switch (w.get_weaponloc().replace("(M)", "").replace("(M2)", "")){
                    case "LA":
                        mech.setBa_weaponcrits_la(mech.getBa_weaponcrits_la() + w.get_weaponcrits());
                        break;
                    case "RA":
                        mech.setBa_weaponcrits_ra(mech.getBa_weaponcrits_ra() + w.get_weaponcrits());
                        break;
                    case "CT":
                        mech.setBa_weaponcrits_ct(mech.getBa_weaponcrits_ct() + w.get_weaponcrits());
                        break;
                }
            }
        }

    }

    BACommon mc;
    MechDetail mech;

    /**
     * Builds the record for one modular mount. slots and mass are the crits and mass of the
     * weapons placed on the mount, as summed in CalculateWeapons.
     */
    public MechWeapon getModularMount(String location, BACommon.BAModularMount mount, int mountId, int slots, double mass){
        String name = "";
        int capacity = 0;
        int crits = mount.slots;
        double weight = mount.mass*0.001;
        double cost = mount.cost;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mountId)) {
            // Squad mount weight comes from the mass of the weapons on it: half when
            // techbase_internal is 0, otherwise 0.4, rounded up by RoundToKiloUp. For example, 0.3
            // t of weapons weighs 0.15 t at techbase 0. Its crits equal the crits of those
            // weapons.
            weight = MechCommon.RoundToKiloUp(mass * (mech.techbase_internal == 0 ? 0.5 : 0.4));
            crits = slots;
        }
        if (Arrays.asList(BACommon.TURRET_MOUNTS).contains(mountId)) {
            // "CT(M2)" does not contain "(M)", so only the other mount keys enter this branch. The
            // stored capacity is only ever raised to fit the slots in use and is never lowered.
            if (location.contains("(M)")){
                capacity = mech.getBa_ct_modularmount1_capacity();
                if (capacity < slots) {
                    capacity = slots;
                    mech.setBa_ct_modularmount1_capacity(capacity);
                }
            } else {
                capacity = slots;
            }
            if (location.contains("(M2)")){
                capacity = mech.getBa_ct_modularmount2_capacity();
                if (capacity < slots) {
                    capacity = slots;
                    mech.setBa_ct_modularmount2_capacity(capacity);
                }
            }
            name += " (" + Integer.toString(capacity) + "slot" + (capacity > 1 ? "s" : "") + ")";
            crits = 1;
            // Turret weight is 0.03 plus 0.01 per slot, and cost is 2500 per slot. Two slots give
            // 0.05 t and 5000. Mounts 1094 and 1146 add 0.02 t, 2500 and one crit, so the same
            // turret becomes 0.07 t, 7500 and 2 crits.
            weight = 0.03 + 0.01 * capacity;
            cost = capacity * 2500;
            if (mountId == 1094 || mountId == 1146) {
                weight += 0.02;
                cost += 2500;
                crits++;
            }
            weight = MechCommon.RoundToKiloUp(weight);
            // The slots argument is reused as the record's slot field, so turrets carry their
            // capacity and every other mount carries 0.
            slots = capacity;
        } else {
            slots = 0;
        }

        MechWeapon m = new MechWeapon(-99,mech.get_id(),1, mount.name + name,location,0,0,crits, weight,"N/A", mount.mechtech_wpn_id,"","","N","", true, 0, "0", Double.toString(cost),"0","",0,"","",slots,0,0f,189, false);

        return m;
    }
}
