package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SupportCommon extends MechCommon implements Serializable {
	
    /**
     * The order must match the armorlocs array built for patchwork armor. The entries double as
     * lowercase keys into the patchwork factor map.
     */
    public static final String [] armorlocations = {
        "afront","aleft","aright","arleft","arright","arear","arotor","aturret","aturret2"
    };
    
    public BVResult calcBV1_vehicle(DatabaseHandler handler, SupportDetail sd) {
        // armor_type_modifier1 serves as the sign that the BV constant tables have been loaded.
        // They are loaded only on the first call.
        if (armor_type_modifier1 == null) SetBVConstants(handler);
        String breakdown_txt = "<br/><h3>BATTLE VALUE 1 CALCULATION FOR " + sd._name + " " + sd._varnt + "</h3><br/><hr/>";
        HashMap<String, Double> patchwork_factor = new HashMap<>();
        
        boolean patchwork = sd.get_armor_type().contains("Patchwork");
        breakdown_txt += "<br/>Configuration:" + sd.get_config();

        boolean voidsig = sd.isVoidsignaturedevice();
        boolean nullsig = sd.isNullsignaturedevice();
        boolean lps = sd.isLPS();
        sd.isTarcomp();
        boolean drone = false; // has drone operation system?
        // Drone status also comes from "Drone (Remote" equipment in the weapon list below.
        if (sd.get_cockpits().contains("Drone")) drone = true;
        sd.get_cockpits().contains("SRCS");

        // *********************************************
        // DEFENSIVE BV CALCULATION
        // *********************************************
        // raw armor + raw internal * 0.5
   
        int harjel2 = 0;
        int harjel3 = 0;
        int armoredcomp = 0;
        int modular = 0;
        boolean c3 = false;
        
        double defensive_bv = 0;
        
        //weapon&ammo hashmap
        HashMap defbvhash = new HashMap();
        HashMap weaponnamehash = new HashMap();
        HashMap ammohash = new HashMap();
        
        boolean hasmachinegun = false;
        double machinegunbv = 0;
        
        HashMap num_weapons = new HashMap();
        
        // Drone comp
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            if (sw._weaponname.contains("Drone (Remote")) { 
                drone = true;
            }
            if (sw._weaponname.contains("C3")) {
                c3 = true;
            }
            
            sw._weaponname.contains("Heavy Gau");
            if (sw._mechtech_wpn_id == 464 || sw._mechtech_wpn_id == 465 || sw._mechtech_wpn_id == 466) {
                int pos = SupportDetail.GetLoc(sw._weaponloc.replace("(R)", "").trim().toLowerCase());
                if (num_weapons.get(pos) == null) {
                    num_weapons.put(pos, 0);
                }
                num_weapons.put(pos, (Integer) num_weapons.get(pos) + 1);
            }
            if (sw._weaponname.contains("Armored Comp")) {
                // Each armored component counts twice its mass, one less for a cockpit. For
                // example, a mass of 2 gives 4, or 3 for a cockpit, which later scores x5.
                armoredcomp += sw._weaponmass * 2;
                if (sw.remark.contains("cockpit")) {
                    armoredcomp--;
                }
            }
        }

        // first need to calculate defensive BV
        // raw armor + structure to determine max bv AND heat to sum it up
        // armor and internal structure components with defensive BV
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            int wpnid = sw._mechtech_wpn_id;

            if (sw._weaponname.contains("Machine Gun")) {
                double hitmultiplier = sw._weaponcnt;
                machinegunbv += hitmultiplier * ResolveWeaponBV(handler, sd, sw, "bv1");
            }
            
            if (sw._weaponname.contains("Machine Gun Array") || sw._weaponname.contains("MG Array")) {
                hasmachinegun = true;
            }
            
            if (sw._mechtech_wpn_id == 368) modular += sw._weaponcnt;
            
            if (defensive_equipments_bv1.contains(sw._mechtech_wpn_id)) {
                breakdown_txt += "<br/>Defensive Equipment:" + sw._weaponcnt + " " + sw._weaponname + " = " + ((double) sw._weaponcnt * ResolveWeaponBV(handler, sd, sw, "bv1"));
                double def_bv = ((double) sw._weaponcnt * ResolveWeaponBV(handler, sd, sw, "bv1"));
                defensive_bv += def_bv;
                // The first occurrence of an id seeds its ammo total with 0, so the ammo add below
                // always finds an entry.
                if (defbvhash.get(sw._mechtech_wpn_id) == null) {
                    defbvhash.put(sw._mechtech_wpn_id, def_bv);
                    weaponnamehash.put(sw._mechtech_wpn_id, sw._weaponname);
                    ammohash.put(sw._mechtech_wpn_id, (double) 0);
                } else {
                    defbvhash.put(sw._mechtech_wpn_id, ((Double) defbvhash.get(sw._mechtech_wpn_id)) + def_bv);
                }
                if (sw._weaponammo > 0) {
                    double mybv = mechtech_wpn_hash.get(sw._mechtech_wpn_id)._ammo_bv1;
                    double ammo_bv = getAmmoBV(mybv, sw._weaponammo, mechtech_wpn_hash.get(sw._mechtech_wpn_id)._ammo);
                    ammohash.put(sw._mechtech_wpn_id, ((Double) ammohash.get(sw._mechtech_wpn_id)) + ammo_bv);
                }
            }
            // This test also matches "Harjel III", so the inner check is what tells the two apart.
            // Each grade is recorded only as present or absent, whatever the count.
            if (sw._weaponname.contains("Harjel II")) {
                int hitlocation = sw._weaponcrits;
                if (sw._weaponname.contains("Harjel III")) {
                    harjel3 = 1;
                } else {
                    harjel2 = 1;
                }
            }
        }

        double arsenal_coral = getSupportChassisModifier(sd, "bv1");

        // defensive equipment ammo counts up to the bv of the equipment itself
        for (Map.Entry pairs : (Set<Map.Entry>) defbvhash.entrySet()) {
            int key = ((Integer) pairs.getKey());
            double defben = (Double) pairs.getValue();
            double compared = (Double) ammohash.get(key);
            if (defben >= compared) {
                defensive_bv += compared;
                breakdown_txt += "<br/>" + compared + " for " + (String) weaponnamehash.get(key) + " ammo";
            } else {
                defensive_bv += defben;
                breakdown_txt += "<br/>" + defben + " for " + (String) weaponnamehash.get(key) + " ammo (reduced due excessive amount)";
            }
        }

        double multiplier = 0;
        // The tech-base suffix is stripped so the name matches the modifier table. An unlisted
        // type counts as x1.
        String d = sd.get_armor_type().replace("(C)", "").replace("(IS)", "").trim();
        if (armor_type_modifier1.get(d) != null) {
            multiplier = armor_type_modifier1.get(d).doubleValue();
        } else {
            multiplier = 1;
        }
        if (patchwork) {
            String notes = sd.get_notes();
            patchwork_factor = GetPatchworkArmors(notes, multiplier, breakdown_txt, "bv1");
        }

        if (harjel2 != 0) {
            breakdown_txt += "<br/>Armor x1.1 for HarJel II";
            multiplier = multiplier * 1.1;
        }
        if (harjel3 != 0) {
            breakdown_txt += "<br/>Armor x 1.2 for HarJel III";
            multiplier = multiplier * 1.2;
        }
        double temp;

        int armorpoints = sd.get_armor_points();
        breakdown_txt += "<br/>Armor points:" + dc.format(armorpoints);
        // The patchwork bv is calculated per location
        if (patchwork) {
            Integer[] armorlocs = {
                sd.get_afront(), sd.get_aleft(), sd.get_aright(), sd.get_arleft(), sd.get_arright(), sd.get_arear(),
                sd.get_arotor(), sd.get_aturret(), sd.get_aturret2()
            };
            breakdown_txt += "<br/>Armor type:" + sd.get_armor_type() + " = x " + multiplier;
            breakdown_txt += "<br/>Location armor points with factor: ";

            double pwbv = 0;
            double locarmor = 0;

            armorpoints = 0;
            for (int n = 0; n < 9; n++) {
                if (patchwork) {
                    if (patchwork_factor.get(armorlocations[n].toLowerCase()) != null) {
                        pwbv = ((Double) patchwork_factor.get(armorlocations[n].toLowerCase()));
                        // A location's own patchwork factor does not include HarJel, so it is
                        // applied here again. Locations without a factor use multiplier, which
                        // already carries it.
                        if (harjel2 != 0) {
                            pwbv = pwbv * 1.1;
                        }
                        if (harjel3 != 0) {
                            pwbv = pwbv * 1.2;
                        }
                    } else {
                        pwbv = multiplier;
                    }
                } else {
                    pwbv = multiplier;
                }
                 
                locarmor = (double) armorlocs[n] * pwbv;
                breakdown_txt += armorlocations[n] + ":" + dc.format(locarmor);
                if (n < 11) breakdown_txt += ", ";
                // armorpoints is an int, so each compound add truncates that location's product.
                // For example, 15 points at x1.1 gives 16.5 but adds only 16.
                armorpoints += locarmor;
            }
            if (sd.turrets.size() > 2) {
                int count = 0;
                for (SupportDetail.SupportTurret st : sd.turrets) {
                    count++;
                    // This is reached only with more than two turrets. Only turrets from the
                    // fourth onward may take their own "turretN" patchwork factor, and the rest
                    // use the general multiplier.
                    if (patchwork && (count > 3) && (patchwork_factor.get("turret" + Integer.toString(count)) != null)) {
                        pwbv = ((Double) patchwork_factor.get("turret" + Integer.toString(count)));
                        if (harjel2 != 0) {
                            pwbv = pwbv * 1.1;
                        }
                        if (harjel3 != 0) {
                            pwbv = pwbv * 1.2;
                        }
                    } else {
                        pwbv = multiplier;
                    }
                    locarmor = (double) st.armor * pwbv;
                    breakdown_txt += "turret" + Integer.toString(count) + ":" + dc.format(locarmor) + ", ";
                    armorpoints += locarmor;
                }
            }
            // Every location has already been weighted, so the total must not be multiplied by the
            // armor factor a second time.
            multiplier = 1;
            breakdown_txt = breakdown_txt.substring(0, breakdown_txt.length() - 1);
        }

        if (modular > 0) {
            breakdown_txt += "<br/>Adding +" + Integer.toString(modular*10) + " armor points for modular armor";
            // Each modular unit adds 10 points after the patchwork pass. With patchwork they are
            // weighted x1, otherwise by the armor multiplier.
            armorpoints += modular*10;
        }
    
        double multi = multiplier;

        double tempsum1 = 0.0; tempsum1 += (armorpoints * multi);
        breakdown_txt += "<br/>Total Armor Factor:" + armorpoints + " x " + multi + " = " + tempsum1;
        
        multi = 1.0;
        // Composite (non-Endo) structure counts half and Reinforced counts double. For example, 40
        // Reinforced points give 40 x 0.5 x 2 = 40.
        if (sd.get_internaltype().contains("Composite") && !sd.get_internaltype().contains("Endo")) {
            multi = 0.5;
        }
        if (sd.get_internaltype().contains("Reinforced")) {
            multi = multi * 2.0;
        }
        tempsum1 += (((double) sd.get_internalpoints()) * 0.5 * multi);
        breakdown_txt += "<br/>Total Internal Structure: " + sd.get_internalpoints() + " x " + "0.5 x " + multi + " = " + (((double) sd.get_internalpoints()) * 0.5 * multi);

        // armor and structure components with bv

        if (armoredcomp > 0) {
            tempsum1 += armoredcomp * 5;
            breakdown_txt += "<br/>Armored Components: " + armoredcomp + " x 5 =" + armoredcomp * 5;
        }

        breakdown_txt += "<br/>Total Defensive Equipment:" + defensive_bv;
        defensive_bv += tempsum1;

        breakdown_txt += "<br/><b>Defensive BV:" + defensive_bv + "</b>"; // armor + structure + defensive equipment

        // *********************************************

        // *********************************************
        // MODIFIER CALCULATION
        // *********************************************
        multiplier = getSupportTypeModifier(sd.get_config().replace(" Omni", "").trim(), "bv1");
        breakdown_txt += "<br/>vfactor:" + multiplier;
        // An unknown configuration comes back as 0 and falls back to 0.8.
        if (multiplier == 0) {
            multiplier = 0.8;
        }
        // A chassis modifier is added to the type factor only when it is positive.
        if(arsenal_coral>0) { multiplier+=arsenal_coral; breakdown_txt+="<br/>Chassis Modification: +"+arsenal_coral; }
        
        temp = defensive_bv;
        double sumbv = (temp * multiplier);
        breakdown_txt += "<br/>Support type modifier for " + sd.get_config() + "= " + "x" + multiplier + " = " + sumbv;
        
        HashMap loc_bv = new HashMap();
        HashMap loc_ammo = new HashMap();
        
        // apply Drone OS offensive penalty
        double dronemulti = 1;
        if (drone) {
            dronemulti = 0.8;
            breakdown_txt += "<br/>Apply Drone OS factor 0.8";
        }
        int count = -1;
        // front and rear bv first, for the arc multipliers
        double aerolbv = 0, aerohbv = 0;
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            count++;
            int wpnid = sw._mechtech_wpn_id;
            // Defensive equipment is excluded because it was already counted on the defensive
            // side.
            if (!defensive_equipments_bv1.contains(wpnid)) {
                if (loc_bv.get(wpnid) == null) {
                    loc_bv.put(wpnid, (double) 0);
                    loc_ammo.put(wpnid, (double) 0);
                }
                // The results are stored on the detail's own weapon objects. The arc pass below
                // scales these stored values, and the offensive loop reads them, so these three
                // passes must run in this order.
                sd.getSupport_weapons().get(count).bv1 = ResolveWeaponBV(handler, sd, sw, "bv1") * dronemulti;
                sd.getSupport_weapons().get(count).basebv1 = ResolveBaseWeaponBV(handler, sw._mechtech_wpn_id, "bv1", sw._weaponloc);
                loc_bv.put(wpnid, ((Double) loc_bv.get(wpnid)) + (sw._weaponcnt * sd.getSupport_weapons().get(count).basebv1));
                if (sw._weaponloc.contains("Rear")) {
                    aerohbv += (sw._weaponcnt * sd.getSupport_weapons().get(count).bv1);
                } else {
                    aerolbv += (sw._weaponcnt * sd.getSupport_weapons().get(count).bv1);
                }
                if (sw._weaponammo>0) {
                    sd.getSupport_weapons().get(count).ammo_bv1 = getAmmoBV(mechtech_wpn_hash.get(sw._mechtech_wpn_id)._ammo_bv1, sw._weaponammo, sw._baseammo);
                    loc_ammo.put(wpnid, ((Double) loc_ammo.get(wpnid)) + sd.getSupport_weapons().get(count).ammo_bv1);
                }
            } //endif
        }
        // determine high/low arc multiplier
        double l_arc = 1, r_arc = 1;

        // Whichever of front (non-Rear) or rear firepower is larger keeps full value, and the
        // other side is halved. A tie favours the front.
        if (aerolbv >= aerohbv) {
            l_arc = 1; r_arc = 0.5;
        } else {
            l_arc = 0.5; r_arc = 1;
        }
        count = -1;
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            count++;
            if (sw._weaponloc.contains("Rear")) {
                sd.getSupport_weapons().get(count).bv1 *= r_arc;
            } else {
                sd.getSupport_weapons().get(count).bv1 *= l_arc;
            }
        }
        
        boolean iswige = false;
        double num_mp = getHighestMoveofOptions(sd.get_running(), iswige);
        breakdown_txt += "<br/>Highest flank:" + Integer.toString((int) num_mp);
        int tmm = GetDefenseforMovement((int) num_mp);
        // Ground movement is capped at 4 and jumping at 5. Jumping replaces the value only when it
        // is at least as high. The WiGE and VTOL bonuses come after the caps, so tmm can reach 6,
        // and defensive_factor must hold a key for it.
        tmm = (tmm > 4) ? 4 : tmm;
        double num_jumping = 0;
        int jumptmm = 0;
        if (sd.getNum_jumping() > 0) {
            num_jumping = getHighestMoveofOptions(sd.get_jumping(), iswige);
            breakdown_txt += "<br/>Highest jump:" + Integer.toString((int) num_jumping);
            jumptmm = (GetDefenseforMovement((int) num_jumping)+1);
            jumptmm = (jumptmm > 5) ? 5 : jumptmm; // maxed to 5
            
            if (jumptmm>=tmm) tmm = jumptmm;
        }
        if (sd.get_config().contains("WiGE")) { tmm++; breakdown_txt+="<br/>WiGE get +1 defense"; }
        if (sd.get_config().contains("V.T.O.L") || sd.get_config().contains("VTOL")) { tmm++; breakdown_txt+="<br/>VTOL get +1 defense"; }
        double DMovement = ((defensive_factor.get(tmm)));
        
        
        if (nullsig) {
            DMovement += 0.5;
        }
        if (voidsig) {
            DMovement += 0.75;
        }
        if (lps) {
            DMovement += 0.5;
        }
        if (sd.get_armor_type().contains("Stealth")) {
            DMovement += 0.2;
        }
        
        // The jump distance is shown only when jumping set the final modifier.
        breakdown_txt += "<br/>On full run(jump) of "+((num_jumping>0 && jumptmm == tmm)?(int)num_jumping:(int)num_mp)+" movement modifier: " + tmm + " / " + ((Double)DMovement);
        
        temp = sumbv;
        sumbv = (temp * DMovement);
        breakdown_txt += "<br/>Total Defense Movement Factor:" + temp;

        breakdown_txt += "<br/><b>Total Defensive BV:" + sumbv + "</b>";

        // *********************************************
           
            // *********************************************
        // OFFENSE BV CALCULATION
        // *********************************************

        // weapon bv used for the C3 addition
        double everythingelse = 0;
        double weapon_bv = 0;
        breakdown_txt += "<br/><br/>Offensive BV Calculation";

        breakdown_txt += "<br/><br/>Weapons BV";
        
        if (hasmachinegun) {
            // This adds 0.67 of every "Machine Gun" weapon's BV, times its count, on top of their
            // normal weapon entries, but only when an array is fitted.
            weapon_bv += 0.67 * machinegunbv;
            everythingelse += 0.67 * machinegunbv;
            breakdown_txt += "<br/> - Machine Gun Arrays " + 0.67 * machinegunbv;
        }

        for (SupportWeapon sw : sd.getSupport_weapons()) {
            
            int tmpmechtech_id = sw.get_mechtech_wpn_id();
            if (!defensive_equipments_bv1.contains(tmpmechtech_id)) {
                // The stored per-unit BV is added once per mounted unit, while ammo is added once
                // per entry. Ammo stays out of everythingelse, so the C3 bonus ignores it.
                for (int z = 0; z < sw._weaponcnt; z++) {
                    breakdown_txt += "<br/> - " + sw._weaponname + " (" + sw._mechtech_wpn_id +")";
                    double amount = sw.bv1;
                    weapon_bv += amount;

                    everythingelse += amount;
                    breakdown_txt += " base BV:" + sw.bv1 + "  Corrected BV:" + amount;
                }
                if (sw._weaponammo > 0) {
                    weapon_bv += sw.ammo_bv1;
                    breakdown_txt += "<br/> - Added for " + sw._weaponammo + " ammo:" + sw.ammo_bv1;
                }
            }
        }
        breakdown_txt += "<br/>Base weapon bv:" + weapon_bv;

        if (sd.isMast_eq()) { breakdown_txt+="<br/>Mast Mount : +10"; weapon_bv+=10; }

        breakdown_txt += "<br/>Total weapon bv:" + weapon_bv;
        temp = weapon_bv;
        weapon_bv = 0.0;
        weapon_bv += (temp);
        breakdown_txt += "<br/>Offensive BV:" + weapon_bv;

        temp = weapon_bv;
        double _maxmp = num_mp;
        // Movement is the whole running MP plus the whole jumping MP. VTOLs count running MP
        // twice, and rail vehicles use walking MP alone.
        int move = (int) Math.floor(_maxmp) + (int) Math.floor(num_jumping);
        
        if (sd.get_config().contains("V.T.O.L") || sd.get_config().contains("VTOL")) {
            move += (int) Math.floor(_maxmp);
        }
        if (sd.get_config().contains("Rail")) {
            move = (int) Math.ceil(Math.floor(getHighestMoveofOptions(sd.get_walking(), iswige)));
        }
        // The table covers up to 25 MP, and above that the formula applies. For example, 30 gives
        // 3.5^1.2, about 4.50.
        multiplier = (move <= 25) ? ((Double) (speed_factor.get(move))) : (Math.pow(1 + ((move - 5) / 10.0), 1.2));

        breakdown_txt += "<br/>move:" + move + " / sFactor:"+multiplier;
        tempsum1 = 0;
        tempsum1 += (temp * multiplier);
        breakdown_txt += "<br/><b>Total Offensive BV:" + tempsum1 + "</b>";
        double totalbv = tempsum1 + sumbv;
        double tolartott;
        
        if (sd.get_armor_type().contains("Hardened")) {
            // Hardened armor takes 5% off the combined total before the cockpit modifiers.
            totalbv -= (totalbv*0.05);
        }
            
        CModResult tmpmod = getCockpitModifiers(sd.get_cockpits(),totalbv,drone,false);
        breakdown_txt += tmpmod.txt;
            
        tolartott = Math.round(tmpmod.bv);
        breakdown_txt += "<br/><br/><b>Total BV1 : " + tolartott + "</b>";
        
        int c3_val = 0;
        if (c3) {
            // C3 adds 35% of weapon BV, without ammo or the mast mount, to the rounded total. For
            // example, 400 and 1000 give 1140.
            c3_val = (int) Math.round(everythingelse * 0.35 + tolartott);
            breakdown_txt += "<br/><br/><b>Total BV1 with C3:" + c3_val + "</b>";
        }
        
        return new BVResult(breakdown_txt+"<br/>", (int) tolartott, c3_val);
    }
    

    
    /**
     * Returns the heat of one weapon unit. Weapons whose location contains "Ext" always give 0.
     */
    public double ResolveWeaponHeatSupport(SupportWeapon sw,String bv) {
        double normal = 0;
        if(!sw._weaponloc.contains("Ext")) {
            Long start = (long)0; Long elapsed = (long)0; Long newend = (long)0; Long all = (long)0;
            start = System.currentTimeMillis();
            // The type is lowercased so that "BV1" or "Bv2" match the checks below.
            bv = bv.toLowerCase();
            
            Mechtech_wpn mw = mechtech_wpn_hash.get(sw._mechtech_wpn_id);
            // A weapon missing from the table is read as heat "0".
            String igeniusrule = (mw!=null?mw._aero_heat:"0");
            
            elapsed = System.currentTimeMillis() - start; all+=elapsed;
            
            start = System.currentTimeMillis();
            
            // Decimal points survive this filter, so a value such as "1.5" fails parseInt, and the
            // catch leaves heat at 0.
            igeniusrule = igeniusrule.replaceAll("[^\\d.]", "");
            
            try { int valdika = Integer.parseInt(igeniusrule); normal += (double)valdika; } catch (Exception ez) {
            }
            elapsed = System.currentTimeMillis() - start; all+=elapsed;
            newend = System.currentTimeMillis();
            
            if(sw._weaponname.contains("Streak")) normal = (0.5*normal);
            if(sw._weaponname.contains("OS") && (bv.equals("bv2"))) normal = (0.25*normal);
            if(sw._weaponname.contains("OS") && (bv.equals("bv1"))) normal = 0;
            
            // fall back to the weapon's own heat, per weapon
            if(normal==0 && sw._weaponheat>0) normal = Math.floor((double)sw._weaponheat / (double)Math.floor(sw._weaponcnt));
            elapsed = System.currentTimeMillis() - newend; all += elapsed;
        }
        
        return normal;
    }
    

}
