package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportCommon extends MechCommon implements Serializable {
    public static final String[] armorlocations = new String[]{"afront", "aleft", "aright",  "arleft", "arright", "arear", "arotor", "aturret", "aturret2"};

    public BVResult calcBV1_aero(DatabaseHandler h, SupportDetail mechdetail) {
        // The constant tables are loaded once, on first use.
        if (armor_type_modifier1 == null) SetBVConstants(h);
        String explanationHTML = "";
        // _utype is forced to 10 here, so every later branch testing below 20 or below 30 runs,
        // and the branches testing 20 or more never do.
        mechdetail._utype = 10;
        explanationHTML += "<br/><h3>BATTLE VALUE 1 CALCULATION FOR " + mechdetail._name + " " + mechdetail._varnt + "</h3><br/><hr/>";

        List<SupportWeapon> weapons = mechdetail.support_weapons;

        HashMap<String, Double> patchworkArmors = new HashMap<String, Double>();
        boolean patchwork = mechdetail.get_armor_type().contains("Patchwork");
        mechdetail.getTechbase_internal();
        explanationHTML += "<br/>Vesseltype:" + mechdetail.get_config();

        boolean blueshield = mechdetail.isBlueshield();
        mechdetail.isTarcomp();
        boolean radicalheatsinksystem = mechdetail.isRadicalheatsinksystem();
        boolean droneos = mechdetail.isDroneos();
        mechdetail.get_cockpits().contains("SRCS");
        boolean CASE_eq = mechdetail.isCase_eq();

        //check weapons hash.
        HashMap<Integer, Double> defensiveBVs = new HashMap<Integer, Double>();
        HashMap<Integer, String> defensiveNames = new HashMap<Integer, String>();
        HashMap<Integer, Double> defensiveAmmos = new HashMap<Integer, Double>();
        HashMap<Integer, Integer> ammobombslotlocations = new HashMap<Integer, Integer>();

        explanationHTML+="<br/><u>Equipment:</u><br/>";
        int compononefreeslots = 0;
        boolean harjeled = false;
        boolean harjeled3 = false;
        boolean SRCS = false;
        boolean c3 = false;

        //normal equipment processing
        for (SupportEquipment eq : mechdetail.getSupport_equipments()) {
            if (eq._equipment.toUpperCase().contains("CASE") || eq._equipment.toUpperCase().contains("C.A.S.E") || eq._mechtech_wpn_id == 245 || eq._mechtech_wpn_id == 420 || eq._mechtech_wpn_id == 421 ) CASE_eq = true;
            if (eq._mechtech_wpn_id == 811) droneos=true;
            if (eq._mechtech_wpn_id == 1019 || eq._mechtech_wpn_id == 1404) SRCS=true;
            if (eq._equipment.contains("Blue Shield") || eq._mechtech_wpn_id==414) blueshield=true;
            if (Arrays.asList(C3_COMPUTERS).contains(eq._mechtech_wpn_id)) c3=true;
            if (eq._equipment.contains("Harjel II") || eq._mechtech_wpn_id == 806 || eq._mechtech_wpn_id == 807) {
                compononefreeslots += eq._equipmentcrits;
                if (!eq._equipment.contains("Harjel III") && eq._mechtech_wpn_id != 807) harjeled = true;
                else harjeled3 = true;
            }

            explanationHTML += "<br/>";
            explanationHTML += "" + Integer.toString(eq._equipmentcnt) + " " + (eq._equipment) + " (" + (eq._mechtech_wpn_id)+")" + ", " + (dc.format(eq._equipmentmass)) + " t";
        }

        double defensiveEq_BV=0;
        double machinegun_BV=0;
        double fullblockHS = 0;
        int modularArmorPoints =0;
        boolean machinegunarray = false;
        double externalstoreBV=0;
        int explosiveammoamount = 0;

        //normal weapon processing.
        for (SupportWeapon wpn : weapons) {
            if (wpn._weaponname.toUpperCase().contains("CASE")) { CASE_eq = true; }
            if (wpn._mechtech_wpn_id == 811) droneos=true;
            if (wpn._mechtech_wpn_id == 1019 || wpn._mechtech_wpn_id == 1404) SRCS=true;
            wpn._weaponname.contains("Heavy Gau");
            if (wpn._mechtech_wpn_id == 464 || wpn._mechtech_wpn_id == 465 || wpn._mechtech_wpn_id == 466 ) {
                //determine location
                int loc = MechDetail.GetLoc(wpn._weaponloc.replace("(R)", "").trim().toLowerCase());
                // Counts these ids per location, with the "(R)" marker removed before the location
                // lookup.
                if (ammobombslotlocations.get(loc) == null) ammobombslotlocations.put(loc, 0);
                ammobombslotlocations.put(loc, ammobombslotlocations.get(loc) + 1);
            }

            if (wpn._weaponname.contains("Blue Shield")) {
                blueshield = true;
            }

            if (wpn._weaponname.contains("C3"))  c3 = true;
            if (wpn._weaponname.contains("Machine Gun")) machinegun_BV+=(wpn._weaponcnt * ResolveWeaponBV(h,mechdetail,wpn, "bv1"));
            if (wpn._weaponname.contains("Machine Gun Array") || wpn._weaponname.contains("MG Array") ) machinegunarray = true;

            if (wpn._mechtech_wpn_id == 368 ) modularArmorPoints += wpn._weaponcnt;

            if (wpn._weaponloc.contains("Ext")) {
                externalstoreBV += (wpn._weaponcnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1"));
            }

            // for defensive equipments.
            if ((defensive_equipments_bv1.contains(wpn._mechtech_wpn_id))) {
                int DEwpncnt = wpn._weaponcnt;
                explanationHTML+= "<br/>" + "Defensive Equipment:" + DEwpncnt + " " + wpn._weaponname + " = " + (DEwpncnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1"));
                defensiveEq_BV += (DEwpncnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1"));
                //handling ammo
                if (defensiveBVs.get(wpn._mechtech_wpn_id) == null) {
                    defensiveBVs.put(wpn._mechtech_wpn_id, (wpn._weaponcnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1")));
                    defensiveNames.put(wpn._mechtech_wpn_id, wpn._weaponname);
                    defensiveAmmos.put(wpn._mechtech_wpn_id, (double) 0);
                }
                else defensiveBVs.put(wpn._mechtech_wpn_id, (defensiveBVs.get(wpn._mechtech_wpn_id)+(wpn._weaponcnt*ResolveWeaponBV(h,mechdetail,wpn, "bv1"))));

                if (wpn._weaponammo > 0) {
                    double ammocount = getAmmoBV(mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo_bv1, wpn._weaponammo, mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo);
                    defensiveAmmos.put(wpn._mechtech_wpn_id, (defensiveAmmos.get(wpn._mechtech_wpn_id) + ammocount));
                }
            }

            //PARSING
            if (wpn._weaponname.contains("Harjel II")) {
                compononefreeslots+=wpn._weaponcrits;
                if (wpn._weaponname.contains("Harjel III")) harjeled3 = true;
                else harjeled = true;
            }

            // heat of heat generating, non rear mounted weapons
            if (!Arrays.asList(nonheatgenerating_bv1).contains(wpn._mechtech_wpn_id) && !wpn._weaponloc.contains("(R)")) {
                // Rear-mounted weapons and the listed non-heat-generating entries add no heat.
                double currheat = ResolveWeaponHeatSupport(wpn, "bv1");
                fullblockHS += wpn._weaponcnt * currheat;
                explanationHTML+= "<br/>" + Math.floor(wpn._weaponcnt) + " " + wpn._weaponname + ":" + (wpn._weaponcnt * currheat) + " heat";
            }

            //explosivechecking
            String weaponname = wpn._weaponname;

            // External-store items are left out of the explosive deduction. Their BV is added
            // separately at the end.
            if (!wpn._weaponloc.contains("Ext")) {
                // Ammo users, bombs and fuel count as explosive unless the name matches one of the
                // listed weapon families.
                if ((wpn._weaponammo > 0  || weaponname.contains("Bomb") || weaponname.contains("Fuel")) && !(
                    weaponname.contains("Gauss") || weaponname.contains("Improved Heavy") || weaponname.contains("Taser") || weaponname.contains("Plasma")
                        || weaponname.contains("Magshot") || weaponname.contains("HAG")|| weaponname.contains("Fluid"))) {

                    double ammoamount = wpn._weaponammo;
                    if (mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo > 0) ammoamount = ((double)wpn._weaponammo / mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo);
                    // Tons are the shot count divided by the entry's _ammo when that is positive,
                    // e.g. 40 over 20 gives 2.0 tons and 40 points. The compound assignment
                    // truncates each addition to int.
                    explosiveammoamount += (ammoamount * 20);

                    explanationHTML+= "<br/>Explosive ammo: " + wpn._weaponammo + " " + weaponname + " = " +dc.format(ammoamount) + "tons";
                }
            }
        }

        // Internal techbase 1 is treated as having CASE, which halves the explosive deduction.
        if (mechdetail.getTechbase_internal() == 1)  CASE_eq = true;

        if (mechdetail.get_enginetype().contains("XL") ) mechdetail.getTechbase_engine();

        // defensive equipment ammo is limited to the BV of its equipment
        for (Map.Entry<Integer, Double> entry : defensiveBVs.entrySet()) {
            Integer key = entry.getKey();
            Double val = entry.getValue();
            // Defensive ammo BV never exceeds the BV of the equipment using it, e.g. equipment 20
            // with ammo 35 adds 20.
            if (val >= defensiveAmmos.get(key)) {
                defensiveEq_BV += defensiveAmmos.get(key);
                explanationHTML+= "<br/>" + defensiveAmmos.get(key) + " for " + defensiveNames.get(key) +" ammo";
            }
            else {
                defensiveEq_BV += val;
                explanationHTML+= "<br/>" + val + " for " + defensiveNames.get(key) +" ammo (reduced due excessive amount)";
            }
        }
        explanationHTML+= "<br/>";

        double structurefactor = 1;
        if (blueshield) {
            explanationHTML+= "<br/>Blue Shield SI bonus: x1.2";
            structurefactor = 1.2;
        }

        double armorfactor = 1;
        // Techbase tags are stripped so both versions share one modifier. An armor type missing
        // from the table keeps factor 1.
        String compstr = mechdetail.get_armor_type().replace("(C)","").replace("(IS)","").trim();
        if (armor_type_modifier1.get(compstr) != null)  armorfactor = armor_type_modifier1.get(compstr);
        if (patchwork)  {
            patchworkArmors = GetPatchworkArmors(mechdetail.get_notes(), armorfactor, explanationHTML, "bv1");
        }

        if (harjeled) explanationHTML+= "<br/>Armor x1.1 for HarJel II";
        if (harjeled) armorfactor *= 1.1;
        if (harjeled3) explanationHTML+= "<br/>Armor x 1.2 for HarJel III";
        if (harjeled3) armorfactor *=1.2;
        double armorpoints = (mechdetail._armor_points);
        explanationHTML+= "<br/>Armor points:" + dc.format(armorpoints);

        if (patchwork)  {
            Integer locations[] = {mechdetail.get_afront(),mechdetail.get_aleft(),mechdetail.get_aright(),mechdetail.get_arleft(),mechdetail.get_arright(),mechdetail.get_arear()};
            explanationHTML+= "<br/>Armor type:" + mechdetail.get_armor_type() + " = x " + armorfactor;
            explanationHTML+= "<br/>Location armor points with factor: ";
            armorpoints = 0;
            double locationarmorpoints=0;
            for (int i =0;i<6;i++) {
                double locationfactor = armorfactor;
                if (patchwork) {
                    if (patchworkArmors.get(armorlocations[i].toLowerCase()) != null) {
                        locationfactor = patchworkArmors.get(armorlocations[i].toLowerCase());
                        // Blue Shield adds 0.2 to a patchwork location's factor instead of
                        // multiplying it.
                        if (blueshield) locationfactor+=0.2;
                        if (harjeled) locationfactor *=1.1;
                        if (harjeled3) locationfactor *=1.2;
                    }
                }
                locationarmorpoints = (locations[i] *locationfactor);
                explanationHTML+= "" + armorlocations[i]+":" + dc.format(locationarmorpoints);
                if (i <11) explanationHTML+= ", ";
                armorpoints += locationarmorpoints;
            }
            // The per-location factors are already folded into armorpoints, so the overall factor
            // is reset to 1 before the HarJel multipliers below are applied to it again.
            armorfactor = 1;
        }
        if (modularArmorPoints > 0) {
            int modulararmorboni = (modularArmorPoints*10);
            armorpoints += modulararmorboni;
            explanationHTML+= "<br/>Adding +" + Integer.toString(modulararmorboni) +" armor points for modular armor";
        }

        if (harjeled) explanationHTML+= "<br/>Armor x1.1 for HarJel II";
        if (harjeled) armorfactor *= 1.1;
        if (harjeled3) explanationHTML+= "<br/>Armor x 1.2 for HarJel III";
        if (harjeled3) armorfactor *=1.2;
        explanationHTML+= "<br/>Armor type:" + mechdetail._armor_type + " = x " + dc.format(armorfactor);
        // For example, 100 points at factor 1.0 give 200.
        double armorBV = armorpoints*2.0*armorfactor;
        explanationHTML+= "<br/>Total Armor Factor = " + armorpoints + " x 2.0 x " + armorfactor +  " = " + dc.format(armorBV);
        explanationHTML+= "<br/>Structural Integrity Factor: " + dc.format(structurefactor);
        // For example, 40 structure points with Blue Shield give 40 x 1.5 x 1.2 = 72.
        double structurebv = mechdetail._internalpoints*1.5*structurefactor;
        explanationHTML+= "<br/>Structure Integrity x 1.5 x "+ structurefactor + " = " + (mechdetail._internalpoints*1.5*structurefactor);

        double bvsofar = armorBV + structurebv + defensiveEq_BV;
        explanationHTML+= "<br/>Defensive Equipments:" + (defensiveEq_BV);

        double fuelcnt = 0;
        boolean VSTOL = false;
        for (SupportEquipment eq : mechdetail.getSupport_equipments()) {
            if (eq._equipment.contains("Fuel")) {
                if (eq._equipment.contains("Pump")) {
                    // A fuel pump counts whole tons of mass divided by 1.02, e.g. 3.0 t gives 2.
                    fuelcnt = (double) Math.ceil((double) Math.floor(eq._equipmentmass / 1.02) * 2 / 2);
                    if (fuelcnt != Math.floor(fuelcnt)) fuelcnt = (double) Math.floor(eq._equipmentmass / 1.02);
                }
                else fuelcnt = eq._equipmentmass;
            }
            if (eq._equipment.contains("VSTOL")) VSTOL = true;
        }
        // Each fuel equipment overwrites fuelcnt, so the last one wins. With none, the unit's fuel
        // mass is used. Each ton adds 1 BV.
        if (fuelcnt == 0) fuelcnt = mechdetail.get_fuelmass();
        bvsofar+=fuelcnt;

        explanationHTML+= "<br/>Total tons of fuel:" + dc.format(fuelcnt);
        explanationHTML+= "<br/>Defensive BV so far:" + dc.format(bvsofar);
        if (mechdetail._utype < 30) {
            if (compononefreeslots>0) {
                // Each HarJel slot subtracts 1 BV.
                bvsofar -= compononefreeslots;
                explanationHTML += "<br/>Subtraction for HarJel Repair System Slots:" + Integer.toString(compononefreeslots);
            }
        }
        if (mechdetail._utype < 20) {
            if (CASE_eq) explanationHTML += "<br/>Substract for explosive equipment (CASEd):" + (double)(explosiveammoamount*0.5);
            else explanationHTML += "<br/>Substract for explosive equipment:" + dc.format(explosiveammoamount);
            // With CASE the deduction is halved, e.g. 40 points become 20.
            bvsofar-=(CASE_eq) ? (explosiveammoamount*0.5) : explosiveammoamount  ;
            // Defensive BV never drops below 1.
            if (bvsofar < 1) bvsofar = 1;
        }

        int heatratio = 1;
        //DOUBLE HEATSINK ROW
        if (mechdetail._heatsink_type.contains("Double") || mechdetail._heatsink_type.contains("Laser")) {
            heatratio = 2;
        }
        //DOUBLE HEATSINK ROW END

        int heatsinkcapacity  = (mechdetail._heatsink_capacity * heatratio);

        if (mechdetail.get_heatsink_type().contains("[")) {
            // A positive value in brackets replaces the computed capacity.
            int maxinbracket = getHighestValueInBrackets(mechdetail.get_heatsink_type());
            if (maxinbracket > 0) heatsinkcapacity = maxinbracket;
        }

        if (radicalheatsinksystem) {
            heatsinkcapacity = (int) ((double) heatsinkcapacity * MFCommon.safeceil(1.4* (double)heatsinkcapacity));
            explanationHTML+= "<br/>x1.4 HS capacity for Radical Heat Sinks";
        }

        // For _utype 10 the capacity becomes the floored total weapon heat, so the heat correction
        // below can only cut BV by a fractional heat remainder, e.g. heat 10.5 against capacity
        // 10.
        if (mechdetail._utype == 10) heatsinkcapacity = (int) Math.floor(fullblockHS);
        explanationHTML+= "<br/>Heat Sink Capacity:" + dc.format(heatsinkcapacity);
        explanationHTML+= "<br/>Full weapon heat:" + dc.format(fullblockHS);
        explanationHTML+= "<br/>Defensive BV so far:" + dc.format(bvsofar);
        explanationHTML+= "<br/>Unit type multiplier: x " + dc.format(getSupportTypeModifier(mechdetail._config, "bv1"));
        bvsofar = bvsofar* getSupportTypeModifier(mechdetail._config, "bv1");
        if (VSTOL) { bvsofar*=1.15; explanationHTML+= "<br/>VSTOL Equipment, multiply Defensive BV by 1.15"; }
        explanationHTML+= "<br/><b>Total Defensive BV:" + bvsofar + "</b>";

        //-----------------Weapon offensive processing---------------------------
        double weaponbv = 0;
        double c3weaponbv = 0;
        int index=-1;
        int runmove = getHighestMoveofOptions(mechdetail._running, false);
        int walkingmove = getHighestMoveofOptions(mechdetail._walking, false);

        // Two thirds of all machine gun BV is added when any array is present. The machine guns
        // themselves are still counted in the weapon loop.
        double machinegunarrayBV = (double)machinegun_BV*(double).67;
        explanationHTML+= "<br/><br/>Offensive BV Calculation";
        double dosmodifier = 1;
        if (droneos) {
            explanationHTML += "<br/>Apply Drone OS factor 0.8";
            // The drone factor scales per-weapon BV only, not ammo.
            dosmodifier = 0.80;
        }
        if (machinegunarray) {
            explanationHTML += "<br/> - Machine Gun Arrays " + machinegunarrayBV;
            weaponbv+=machinegunarrayBV;
            c3weaponbv = weaponbv;
        }

        HashMap<Integer, Double> realWBVs = new HashMap<Integer, Double>();
        HashMap<Integer, Double> realAmmoBVs = new HashMap<Integer, Double>(); //ammobvs for truly processed
        for (SupportWeapon wpn : weapons) {
            index++;
            int wpn_id = wpn._mechtech_wpn_id;

            // Defensive equipment was already counted in the defensive BV and external stores are
            // added whole at the end, so both are skipped here to avoid double counting.
            if (defensive_equipments_bv1.contains((wpn_id))) continue;
            if (wpn._weaponloc.contains("Ext")) continue; //external weapons

            if (realWBVs.get(wpn_id) == null) { realWBVs.put(wpn_id, (double) 0); realAmmoBVs.put(wpn_id,(double) 0);}

            String firedstr = "";
            firedstr+= "<br/>" + wpn._weaponcnt + " " + wpn._weaponname + " (" + wpn._mechtech_wpn_id + ") [" + wpn._weaponloc + "] : ";
            wpn._weaponloc.replace("(A)", "").trim().toLowerCase();
            // index is bumped before the skips above, so it stays aligned with the weapons list
            // and bv1, basebv1 and ammo_bv1 are written back onto the matching element.
            weapons.get(index).bv1 = ResolveWeaponBV(h,mechdetail,wpn, "bv1")*dosmodifier;
            weapons.get(index).basebv1 = ResolveBaseWeaponBV(h, wpn_id, "bv1", wpn.get_weaponloc());
            double bvperweapon2 = wpn.bv1;
            double baseweaponbv1 = wpn.basebv1;

            double currheat = ResolveWeaponHeatSupport(wpn, "bv1");
            firedstr+= "" + dc.format(currheat)+ "heat | ";
            firedstr += dc.format(bvperweapon2) + "base BV ";
            double bvwithammo = bvperweapon2  * (double) wpn._weaponcnt;
            double baseweaponbvwithammo = baseweaponbv1  * (double) wpn._weaponcnt;
            firedstr+= " x " + Integer.toString(wpn._weaponcnt) + " = " + dc.format(bvwithammo);

            //normal 1 weapon
            c3weaponbv+=bvwithammo;
            weaponbv+=bvwithammo;
            Integer wpn_id_int = wpn_id;
            realWBVs.put(wpn_id_int, (realWBVs.get(wpn_id_int) +  ((double) wpn._weaponcnt * weapons.get(index).basebv1)));

            //ammo BV, limited to the base BV of the weapons
            double currwpnammobv = 0;
            if (wpn._weaponammo > 0) {
                // An entry whose _ammo is at least 1 is priced by ammomass, otherwise by the raw
                // _weaponammo count.
                double ammoamount = (mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo >=1) ? wpn.ammomass : wpn._weaponammo;
                weapons.get(index).ammo_bv1 = mechtech_wpn_hash.get(wpn._mechtech_wpn_id)._ammo_bv1 * ammoamount;
                currwpnammobv = weapons.get(index).ammo_bv1;
                boolean asterisk=false;
                // Ammo BV is capped at the base BV of all mounted copies, and the capped value is
                // also what realAmmoBVs records.
                if (currwpnammobv > baseweaponbvwithammo) {
                    weapons.get(index).ammo_bv1 = baseweaponbvwithammo;
                    currwpnammobv = baseweaponbvwithammo;
                    asterisk=true;
                }
                realAmmoBVs.put(wpn_id,  (realAmmoBVs.get(wpn_id) + weapons.get(index).ammo_bv1));
                firedstr+= "<br/> - Adding ammo " + dc.format(ammoamount) + "tons," + currwpnammobv + ((asterisk) ? "*" : "");
                weaponbv +=currwpnammobv;
            }

            //AR-10 ammo, given in the remark
            if (wpn._weaponname.contains("AR-10")) {
                HashMap<String, Integer> ARhm = new HashMap<String, Integer>();
                ARhm.put("KW", 255); ARhm.put("WS", 256); ARhm.put("B", 257);
                String[] type = wpn.remark.replace("(", "").trim().split(",");
                firedstr+=  "<br/> - Adding ammo for AR-10:";
                double finalAutoloaderBV=0;
                for (String s : type) {
                    String ammoname = "B";
                    int numupped = 1;
                    int indexul = s.trim().indexOf(" ");
                    if (indexul > -1) {
                        ammoname = s.substring(indexul+1).trim();
                        try {
                            s = s.trim();
                            numupped = Integer.parseInt(s.substring(0, indexul).trim());
                        } catch (Exception e){numupped=1;}
                    }
                    else {
                        try {numupped= Integer.parseInt(s);} catch (Exception e){numupped=1;}
                    }

                    Integer mechtechwpn = ARhm.get(ammoname);
                    double addingbv = 0;
                    if (mechtechwpn != null) {
                        addingbv = (double) mechtech_wpn_hash.get(mechtechwpn)._ammo_bv1 * (double) numupped;
                    }
                    else addingbv = (double) mechtech_wpn_hash.get(257)._ammo_bv1 * (double) numupped;
                    finalAutoloaderBV += addingbv;

                    firedstr += " " + Integer.toString(numupped) + "x" + ammoname + "=" + (dc.format(addingbv));
                }
                // Autoloader ammo BV is capped at the weapons' base BV, like regular ammo above.
                if (finalAutoloaderBV > baseweaponbvwithammo) {finalAutoloaderBV = baseweaponbvwithammo; firedstr+= "* (" + dc.format(baseweaponbvwithammo) + ")";}
                else baseweaponbvwithammo = finalAutoloaderBV;
                weaponbv = weaponbv + finalAutoloaderBV;
                currwpnammobv = finalAutoloaderBV;
            }

            firedstr += (" Total:" + dc.format((bvwithammo+currwpnammobv))) ;

            explanationHTML+= firedstr;
        }

        explanationHTML +=  "<br/>Total Weapon Battle Value:" + "<b>" + dc.format(weaponbv) + "</b>" + " ";
        // weapon heat above the heat sink capacity reduces the weapon BV
        if (fullblockHS - heatsinkcapacity > 0) {
            double x = ((double) heatsinkcapacity / fullblockHS) * weaponbv;
            double y;
            if (mechdetail._utype < 20) {
                y = (weaponbv - x) * 0.5;
            }
            else {
                y = (weaponbv - x) * 0.1;
            }
            weaponbv = x + y;
            explanationHTML +=  " Need heat correction." + "<br/>Factors (X: " + dc.format(x) + " Y:" + dc.format(y) + ")" + "<br/>Corrected Total Weapon BV:" + "<b>" + dc.format(weaponbv) + "</b>";
        }
        if (mechdetail._utype < 20) {
            // Unit mass is added as bombing BV, e.g. 50 t adds 50.
            weaponbv += mechdetail._mass;
            explanationHTML += "<br/>Bombing Battle Value: " + dc.format(mechdetail._mass);
        }
        explanationHTML +=  "<br/>Offensive subtotal:" + dc.format(weaponbv);

        //weapon offensive bv end, now speedfactor

        if (mechdetail._utype < 20) {
            // These unit types use running move for the speed factor.
            walkingmove = runmove;
        }

        double tmmfactor = 0;
        // speed_factor covers moves up to 25. Beyond that the formula is used, e.g. move 30 gives
        // 3.5^1.2, about 4.50.
        if (walkingmove <= 25)  tmmfactor = (double) speed_factor.get(walkingmove);
        else tmmfactor = Math.pow((1 + ((double) (walkingmove - 5) / 10)), (1.2));

        explanationHTML += "<br/>Move:" + Integer.toString(walkingmove) + " / sFactor:" + dc.format(tmmfactor);

        double finalofflinebv = ((double) weaponbv)  * ((double) tmmfactor);

        explanationHTML +=  "<br/><b>Total Offensive BV:" + dc.format(finalofflinebv) + "</b>";

        double BV1final = (bvsofar + finalofflinebv );

        if (externalstoreBV > 0) {
            BV1final+=(externalstoreBV);
            explanationHTML+= "<br/><b>Adding " + dc.format(externalstoreBV) +" BV for External Stores</b>";
        }

        //deductions and additions
        if (mechdetail.get_armor_type().contains("Hardened")) {
            // For example, 1000 becomes 950.
            BV1final = (double) BV1final - (0.05 * (double) BV1final);
            explanationHTML+=  "<br/>Deduct 5% for +1 PS due to Hardened Armor";
        }
        CModResult cockpitcalc = getCockpitModifiers(mechdetail.get_cockpits(), BV1final, droneos, SRCS);

        String cockpitmode = cockpitcalc.txt;
        BV1final = cockpitcalc.bv;
        explanationHTML+= cockpitmode;

        if (mechdetail._utype >= 20) {
            // For example, BV 500000 gives divider 1.5 and a result of about 333333.
            double x = (double)1.0 + (double) BV1final / (double) 1000000.0;
            BV1final = BV1final / x;
            explanationHTML+= "<br/>Large vessel divider: " + dc.format(x);
        }
        double finalbv = Math.round(BV1final);
        explanationHTML += "<br/><br/><b>Total BV1 : " + finalbv + "</b>";

        int finalbvc3 = 0;
        if (c3) {
            // C3 adds 35% of weapon BV without ammo or heat correction, including the array share,
            // e.g. 200 adds 70.
            finalbvc3 = (int) Math.round(finalbv + c3weaponbv*0.35);
            explanationHTML+= "<br/><br/><b><u>Total BV1 with C3:" + finalbvc3 + "</u></b>";
        }

        explanationHTML += "<br/>";
        BVResult SVB = new BVResult(explanationHTML, (int) finalbv, finalbvc3);
        return SVB;
    }
}
