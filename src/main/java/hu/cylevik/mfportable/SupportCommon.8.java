package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.HashMap;

public class SupportCommon extends MechCommon implements Serializable {


    /**
     * This order must match aparray. The names are lowercased when used as patchwork keys.
     */
    public static final String[] armorlocations = {"afront", "aleft", "aright", "arleft", "arright", "arear", "arotor", "aturret", "aturret2"};

    /**
     * Returns the HTML breakdown with the rounded BV2. As a side effect it overwrites bv2, basebv2
     * and ammo_bv2 on each support weapon.
     */
    public BVResult calcBV2_vehicle(final DatabaseHandler myDB, SupportDetail md)
    {
        // A null armor_type_modifier triggers loading the BV tables. internal_type_modifier,
        // defensive_factor and speed_factor are read below without their own check.
        if (armor_type_modifier == null)
            SetBVConstants(myDB);

        String breakdown = "<br/><h3>BATTLE VALUE 2 CALCULATION FOR " + md._name + " " + md._varnt + "</h3><br/><hr/>";
        HashMap<String, Double> patchworkarmor = new HashMap<String, Double>();
        boolean pw = md.get_armor_type().contains("Patchwork");

        breakdown += "<br/>Configuration:" + md.get_config();
        boolean vsd = md.isVoidsignaturedevice();
        boolean nsd = md.isNullsignaturedevice();
        boolean lps = md.isLPS();
        boolean blueshield = md.isBlueshield();
        boolean drone = md.get_cockpits().contains("Drone");
        boolean srcs = md.get_cockpits().contains("SRCS");

        double defbv = 0.0;

        double dAmmo = 0;
        HashMap<Integer, Double> DefBV = new HashMap<Integer, Double>();
        HashMap<Integer, String> DefName = new HashMap<Integer, String>();
        HashMap<Integer, Double> dbvams = new HashMap<Integer, Double>();

        int mgarray = 0;
        double mgbv = 0.0;
        int armoredcomps = 0;
        int hrseq = 0;
        boolean harjel2 = false;
        boolean harjel3 = false;
        int modularam1 = 0;
        for (SupportWeapon pwr :  md.getSupport_weapons()) {

            if (pwr._weaponname.contains("Drone (Remote")) drone = true;
            if (pwr._weaponname.contains("Armored Comp")) {
                // Each armored component counts twice its mass, less one when its remark contains
                // "cockpit". It is later worth 5 BV per point.
                armoredcomps += pwr._weaponmass * 2;
                if (pwr.remark.contains("cockpit"))
                    armoredcomps--;
            }
            int wid = pwr._mechtech_wpn_id;
            if (pwr._weaponname.contains("Machine Gun")) {
                mgbv += (pwr._weaponcnt * ResolveWeaponBV(myDB, md, pwr, "bv2"));
            }
            if (pwr._weaponname.contains("Machine Gun Array") || pwr._weaponname.contains("MG Array"))
                mgarray = 1;

            if (pwr._mechtech_wpn_id == 368)
                modularam1 += pwr._weaponcnt;

            // Defensive equipment is skipped in the offensive loops. It is totalled per id here so
            // its ammo can be capped at the equipment's BV.
            if (defensive_equipments.contains(pwr._mechtech_wpn_id)) {
                int amount = pwr._weaponcnt;
                String name = pwr._weaponname;
                breakdown += "<br/>Defensive Equipment:" + amount + " " + name + " = " + (pwr._weaponcnt * ResolveWeaponBV(myDB, md, pwr, "bv2")) + "";
                double actdef = pwr._weaponcnt * ResolveWeaponBV(myDB, md, pwr, "bv2");
                defbv += actdef;
                if (DefBV.get(pwr._mechtech_wpn_id) == null) {
                    DefBV.put(pwr._mechtech_wpn_id, actdef);
                    DefName.put(pwr._mechtech_wpn_id, pwr._weaponname);
                    dbvams.put(pwr._mechtech_wpn_id, 0.0);
                } else
                    DefBV.put(pwr._mechtech_wpn_id, DefBV.get(pwr._mechtech_wpn_id) + actdef);
                if (pwr._weaponammo > 0) {

                    dAmmo = getAmmoBV(mechtech_wpn_hash.get(pwr._mechtech_wpn_id)._ammo_bv, pwr._weaponammo, mechtech_wpn_hash.get(pwr._mechtech_wpn_id)._ammo);
                    dbvams.put(pwr._mechtech_wpn_id, dbvams.get(pwr._mechtech_wpn_id) + dAmmo);
                }
            }
            // "Harjel II" also matches "Harjel III", so the inner check tells them apart. Slots
            // from both are summed and later subtracted one BV each.
            if (pwr._weaponname.contains("Harjel II")) {
                hrseq += pwr._weaponcrits;
                if (pwr._weaponname.contains("Harjel III"))
                    harjel3 = true;
                else harjel2 = true;
            }

        }

        // CALCULATE ARMOR AND STRUCTURE

        boolean isdrone = drone;

        double chassis_mod = getSupportChassisModifier(md, "bv2");

        if (chassis_mod > 0)
            breakdown += "<br/>Chassis mod: " + chassis_mod;

        // defensive ammo counts at most as much as its equipment
        for (java.util.Map.Entry<Integer, Double> entry : DefBV.entrySet()) {
            Integer key = entry.getKey();
            Double value = entry.getValue();
            // Defensive ammo adds at most the BV of its own equipment. For example, with equipment
            // at 32 and ammo at 40, only 32 is added.
            if (value >= dbvams.get(key)) {
                defbv += dbvams.get(key);
                breakdown += "<br/>" + dbvams.get(key) + " for " + DefName.get(key) + " ammo";
            } else {
                defbv += value;
                breakdown += "<br/>" + value + " for " + DefName.get(key) + " ammo (reduced due excessive amount)";
            }
        }

        double imod = 1.0;
        // Dropping "(C)" and "(IS)" lets both tech bases share one table key; a type that isn't
        // listed keeps the factor at 1.0.
        if (internal_type_modifier.get(md.get_internaltype().replace("(C)", "").replace("(IS)", "").trim()) != null)
            imod = internal_type_modifier.get(md.get_internaltype().replace("(C)","").replace("(IS)","").trim());

        double amod = 1.0;
        String atype = md.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
        if (armor_type_modifier.get(atype) != null)
            amod = armor_type_modifier.get(atype);

        if (pw) {
            patchworkarmor = GetPatchworkArmors(md.get_notes(), amod, breakdown, "bv2");
        }

        if (blueshield) {
            imod += 0.2;
            amod += 0.2;
            breakdown += "<br/>Blue Shield Internal bonus: x1.2";
            breakdown += "<br/>Blue Shield Armor bonus: +0.2";
        }

        // The HarJel factors multiply after Blue Shield has been added, so the order matters. From
        // 1.0 this gives (1.0 + 0.2) x 1.1 = 1.32, not 1.3.
        if (harjel2) {
            breakdown += "<br/>Armor x1.1 for HarJel II";
            amod *= 1.1;
        }
        if (harjel3) {
            breakdown += "<br/>Armor x 1.2 for HarJel III";
            amod *= 1.2;
        }

        int astotal = md.get_armor_points();

        breakdown += "<br/>Armor points:" + dc.format(md.get_armor_points());

        if(pw) {

            // patchwork armor is summed location by location with each location's own factor
            Integer[] aparray = {md.get_afront(), md.get_aleft(), md.get_aright(), md.get_arleft(), md.get_arright(), md.get_arear(), md.get_arotor(), md.get_aturret(), md.get_aturret2()};
            breakdown += "<br/>Armor type:" + md.get_armor_type() + " = x " + amod;
            breakdown += "<br/>Location armor points with factor: ";
            double thisfactor = amod;
            astotal = 0;
            // lid pairs aparray with armorlocations, so both lists must keep the same order of 9
            // locations.
            for (int lid = 0; lid < 9; lid++) {
                if (pw) {
                    String afield = armorlocations[lid].toLowerCase();
                    // A location with no patchwork entry falls back to amod, which already
                    // includes the Blue Shield and HarJel adjustments.
                    if (patchworkarmor.get(afield) != null) {
                        thisfactor = patchworkarmor.get(afield);
                        if (blueshield)
                            thisfactor += 0.2;
                        if (harjel2)
                            thisfactor *= 1.1;
                        if (harjel3)
                            thisfactor *= 1.2;
                    } else
                        thisfactor = amod;
                } else thisfactor = amod;

                double ap = aparray[lid] * thisfactor;
                breakdown += "" + armorlocations[lid] + ":" + dc.format(ap);
                // astotal is an int, so each compound add truncates the running sum. For example,
                // 7 points x 1.1 adds 7.
                astotal += aparray[lid] * thisfactor;
            }
            // Turret entries are only added when there are more than two turrets. Only the fourth
            // and later turrets use their own patchwork factor; the rest use amod.
            if (md.turrets.size() > 2) {
                int turnum = 0;
                for (SupportDetail.SupportTurret st : md.turrets)
                {
                    turnum++;
                    String turname = "turret" + Integer.toString(turnum);
                    double otfm = 1.0;
                    if (pw)
                    {
                        // own patchwork factor only from the fourth turret on
                        if (turnum > 3) {
                            if (patchworkarmor.get(turname) != null) {
                                otfm = patchworkarmor.get(turname);
                                if (blueshield)
                                    otfm += 0.2;
                                if (harjel2)
                                    otfm *= 1.1;
                                if (harjel3)
                                    otfm *= 1.2;
                            }
                            else {
                                otfm = amod;
                            }

                        } else otfm = amod;
                    } else otfm = amod;

                    thisfactor = otfm;
                    double apt = st.armor * otfm;
                    breakdown += turname + ":" + dc.format(apt) + ", ";
                    astotal += st.armor * thisfactor;
                }
            }
            breakdown = breakdown.substring(0,breakdown.length()-1);
            // the factors are already in the summed armor points
            amod = 1.0;
        }

        if (modularam1 > 0)
        {
            // Each modular armor unit adds 10 points. They are added after the patchwork sum, so
            // no location factor applies to them; for example, 2 units add 20.
            double ooo = (modularam1 * 10);
            astotal += ooo;
            breakdown += "<br/>Adding +" + Integer.toString((int)ooo) + " armor points for modular armor";
        }

        breakdown += "<br/>Armor type:" + md.get_armor_type() + " = x " + amod;
        breakdown += "<br/>Total Armor Factor = " + astotal + " x 2.5 x " + amod +  " = " + (astotal * 2.5 * amod );
        breakdown += "<br/>Internal type: " + md.get_internaltype() + " = x " + imod;
        breakdown += "<br/>Total Internal Structure Points x 1.5 = " + md.get_internalpoints() + " x 1.5 x " + imod +  " = " + ((md.get_internalpoints() * 1.5 * imod));

        double defbattle = 0.0;
        // Armor counts 2.5 per point and structure 1.5 per point. For example, 100 armor at 1.0
        // gives 250 and 50 structure at 1.0 gives 75.
        defbattle += (astotal) * 2.5 * amod;
        defbattle += md.get_internalpoints() * 1.5 * imod;
        defbattle += defbv;

        breakdown += "<br/>Defensive Equipment:" + defbv;
        if(hrseq > 0)
        {
            defbattle -= hrseq;
            breakdown += "<br/>Subtraction for HarJel Repair System Slots:"+hrseq;

        }

        if(armoredcomps > 0)
        {
            defbattle += armoredcomps * 5;
            breakdown += "<br/>Armored Components: "+armoredcomps+" x 5 =" + (armoredcomps*5);

        }

        double support_factor = getSupportTypeModifier(md.get_config().replace(" Omni","").trim(), "bv2");
        // A lookup result of 0 falls back to 0.9.
        if (support_factor == 0) support_factor = 0.9;
        // Chassis modifier formula
        if (chassis_mod > 0)
        {
            // The chassis modifier is added, not multiplied. For example, 0.9 + 0.1 gives 1.0.
            support_factor += chassis_mod;
            breakdown += "<br/>Chassis Modification: +" + chassis_mod;
        }


        breakdown += "<br/>Support type modifier:" + support_factor;
        // The support factor scales armor, structure, defensive equipment and the armored
        // component and HarJel adjustments together.
        defbattle = defbattle * support_factor;

        int mf_run = getHighestMoveofOptions(md.get_running(), false);
        breakdown += "<br/>Highest flank:" + Integer.toString(mf_run);
        int running_def = GetDefenseforMovement(mf_run);

        int mf_jump = 0;
        if (md.getNum_jumping() > 0) {
            mf_jump = getHighestMoveofOptions(md.get_jumping(), false);
            breakdown += "<br/>Highest jump:" + Integer.toString(mf_jump);
            // Jumping gets one extra point, and the higher of the running and jumping modifiers is
            // kept.
            int jump_def = GetDefenseforMovement(mf_jump) + 1;
            if (jump_def >= running_def)
                running_def = jump_def;
        }

        if(md.get_armor_type().contains("Stealth")) running_def += 2;

        if(vsd) running_def += 3;


        if(nsd) running_def += 2;


        if(lps) running_def += 2;


        if (md.get_config().contains("WiGE")) {
            running_def += 1;
            breakdown += "<br/>WiGE get +1 defense";
        }

        if (md.get_config().contains("V.T.O.L") || md.get_config().contains("VTOL")) {
            running_def += 1;
            breakdown += "<br/>VTOL get +1 defense";
        }

        // This comes after every bonus above and sets the modifier to 0, which discards stealth,
        // signature and WiGE/VTOL bonuses.
        if (md.get_config().contains("Airship") || md.get_config().contains("Fixed-Wing")) {
            breakdown += "<br/>Airships and Fixed-Wings do not get movement modifier";
            running_def = 0;
        }

        breakdown += "<br/>At full flank/jump of "+mf_run+"/"+mf_jump+" target modifier:" + running_def;

        // running_def must be a key in defensive_factor; if it isn't, unboxing the null throws a
        // NullPointerException.
        double def_factor = defensive_factor.get(running_def);
        double totaldef = (defbattle * def_factor);

        breakdown += "<br/>Defensive factor:" + def_factor;
        breakdown += "<br/><b>Total Defensive BV:" + totaldef+"</b>";

        //OFFENSE

        breakdown += "<br/><br/>Offensive BV Calculation";

        double ooff = 0.0;
        double ovdodfactor = 1.0;
        // The drone factor scales weapon BV only, not ammo BV.
        if(isdrone) {
            ovdodfactor = 0.8;
            breakdown += "<br/>Apply Drone OS factor 0.8";
        }


        double frontweaponbv = 0.0;
        double rearweaponbv = 0.0;
        int weapon_index=-1;
        HashMap<Integer, Double> unittypedbv = new HashMap<Integer, Double>();
        HashMap<Integer, Double> unittypedbvammobv = new HashMap<Integer, Double>();
        int myloc = -1;
        for (SupportWeapon wpn : md.getSupport_weapons()) {
            myloc++;
            int wid = wpn._mechtech_wpn_id;

            if (defensive_equipments.contains(wid))
                continue;

            if (unittypedbv.get(wid) == null) {
                unittypedbv.put(wid, 0.0);
                unittypedbvammobv.put(wid, 0.0);
            }

            // The first pass stores bv2, basebv2 and ammo_bv2 on each weapon, and the later loops
            // read them back; myloc counts along with the loop, so get(myloc) is the same object
            // as wpn.
            md.getSupport_weapons().get(myloc).bv2 = (ResolveWeaponBV(myDB, md, wpn, "bv2") * ovdodfactor);
            md.getSupport_weapons().get(myloc).basebv2 = ResolveBaseWeaponBV(myDB, wpn._mechtech_wpn_id, "bv2", wpn._weaponloc);
            // Each id's ammo budget is its weapon count times the base BV. It is based on basebv2,
            // not bv2, so the drone and arc factors don't shrink it.
            unittypedbv.put(wid, unittypedbv.get(wid) + (wpn._weaponcnt * md.getSupport_weapons().get(myloc).basebv2));

            if (wpn._weaponloc.contains("Rear"))
                rearweaponbv += (wpn._weaponcnt * md.getSupport_weapons().get(myloc).bv2);
            else
                frontweaponbv += (wpn._weaponcnt * md.getSupport_weapons().get(myloc).bv2);
            if (wpn._weaponammo > 0) {

                // ammo_bv2 is only refreshed when ammo is above 0, and it is only read under the
                // same condition.
                md.getSupport_weapons().get(myloc).ammo_bv2 = getAmmoBV(mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo_bv, wpn._weaponammo, wpn._baseammo);
                unittypedbvammobv.put(wid, unittypedbvammobv.get(wid) + (md.getSupport_weapons().get(myloc).ammo_bv2));
            }

        }

        // the arc with less weapon BV counts at half
        double frontfactor;
        double rearfactor;
        // On a tie the front arc counts in full. For example, with front at 100 and rear at 40,
        // rear weapons count at half.
        if (frontweaponbv >= rearweaponbv) {
            frontfactor = 1.0;
            rearfactor = 0.5;
        } else {
            rearfactor = 1.0;
            frontfactor = 0.5;
        }
        weapon_index=-1;

        for (SupportWeapon wpn : md.getSupport_weapons()) {

            weapon_index++;
            String btloc = wpn._weaponloc.replace("(R)", "").trim().toLowerCase();
            if (wpn._weaponloc.contains("Rear")) {
                // This scales the bv2 assigned in the first pass of this same call, so the two
                // loops must stay in this order; running it twice would halve a weapon again.
                md.getSupport_weapons().get(weapon_index).bv2 *= rearfactor;
            } else
                md.getSupport_weapons().get(weapon_index).bv2 *= frontfactor;
        }


        // mgbv sums every machine gun, so an array adds 0.67 of all machine gun BV on top of their
        // own weapon BV.
        if (mgarray > 0) {
            double oc = (0.67 * mgbv);
            ooff += oc;
            breakdown += "<br/> - Machine Gun Arrays " + (oc) + "";
        }


        HashMap<Integer, Double> usedunittypedbv = new HashMap<Integer, Double>();
        // ammo BV per weapon type is capped at the base BV of those weapons
        for (SupportWeapon pwr : md.getSupport_weapons())
        {
            int wid = pwr._mechtech_wpn_id;

            if (defensive_equipments.contains(wid))
                continue;

            if (usedunittypedbv.get(wid) == null)
                usedunittypedbv.put(wid, 0.0);

            // A weapon's bv2 is added once for each unit of its count.
            for (int k = 0; k < pwr._weaponcnt; k++) {
                breakdown += "<br/> - " + pwr._weaponname + " (" + pwr._mechtech_wpn_id + ")" + " BV:" + (pwr.bv2) + "";
                ooff += pwr.bv2;
            }

            if (pwr._weaponammo > 0)
            {
                double act_bv = pwr.ammo_bv2;
                breakdown += "<br/> - Adding ammo BV (" + act_bv + ")";


                //over budget
                if (usedunittypedbv.get(wid) + act_bv > unittypedbv.get(wid)) {
                    act_bv = unittypedbv.get(wid) - usedunittypedbv.get(wid);
                    if (act_bv < 0)
                        act_bv = 0.0;
                }

                usedunittypedbv.put(wid, usedunittypedbv.get(wid) + act_bv);
                ooff += act_bv;
                breakdown += " = " + act_bv + "";
            }
        }

        if(md.isMast_eq())
        {
            breakdown += "<br/>Mast Mount : +10";
            ooff +=  10;
        }


        breakdown += "<br/>Total Weapon BV:" + ooff;
        double mheat = md.get_mass();
        // Mass adds half a BV per ton.
        double meatadd = mheat * 0.5;
        ooff += meatadd;
        breakdown += "<br/>Total Mass Factor: " + mheat + " / 2 = " + meatadd;

        breakdown += "<br/>Offensive BV:"+ooff;

        // Flank plus half of jump, rounded up. For example, 6 and 3 give 7.5, which becomes 8.
        int moved = (int)(1 * Math.ceil(Math.floor(mf_run) + Math.floor(mf_jump) * 0.5));

        // Rail configurations use walking movement, and jumping is ignored.
        if(md.get_config().contains("Rail")) moved = (int)Math.ceil(Math.floor(getHighestMoveofOptions(md.get_walking(), false)));

        // SPEED FACTOR

        double sfactor = 0.0;
        // speed_factor is only read up to 25. Above that the factor is (1 + (m - 5) / 10)^1.2; for
        // example, 30 gives 3.5^1.2 ≈ 4.50.
        if (moved <= 25)
        {
            sfactor = speed_factor.get(moved);
        }
        else
        {
            double pow = moved - 5;
            pow /= 10;
            pow = 1 + pow;
            pow = Math.pow(pow, 1.2);
            sfactor = pow;
        }

        breakdown += "<br/>" + "Move:" + moved + " / sFactor:" + sfactor;

        ooff = ooff * sfactor;

        breakdown += "<br/><b>Total Offensive BV:" + ooff + "</b>";

        // FINAL TOTAL CALCULATION

        CModResult cmodifiers = getCockpitModifiers(md.get_cockpits(), totaldef+ooff, isdrone, false);
        breakdown += cmodifiers.txt;
        // Cockpit modifiers apply to the combined defensive and offensive BV before rounding to
        // the nearest whole number.
        double total = Math.round(cmodifiers.bv);
        breakdown += "<br/><br/><b>Total BV2 : " + total+"</b>";

        breakdown +="<br/>";

        return new BVResult(breakdown, (int)total,0);
    }

}
