package hu.cylevik.mfportable;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Recalculates mass, crit and armor fields of support in place. CalculateWeapons reads the tarcomp
 * and armored motive system values stored by CalculateTarcomp and CalculateArmor without
 * recomputing them, so those should run first.
 */
public class MFSupportEditor extends AppCompatActivity {
    SupportCommon sc;
    boolean editorrules = false;
    boolean removecomparmor = false;
    boolean havearmorcomps = false;
    SupportDetail support = null;

    /**
     * With a locked turret the stored masses stay fixed and only the shortfall, required minus
     * current, is recorded. Otherwise the masses are recomputed and every excess is zeroed. 7 t of
     * weapons in a turret needs 0.7 t before rounding.
     */
    public void CalculateTurrets() {
        if(support.isLockedturret()){
            for (SupportDetail.SupportTurret turret : support.turrets) {
                if(support.turretwpnmass.get(turret.loc_code) != null){
                    //turret mass = 10% of the turret's weapon mass
                    turret.turretmass_excess= SupportCommon.RoundToHalfUp(support.turretwpnmass.get(turret.loc_code) * 0.1,support.smallsize,support.isFractionalaccounting()) - turret.turretmass;
                } else {
                    turret.turretmass_excess = 0.0;
                }
            }
            support.setSponsonturretmass_excess(SupportCommon.RoundToHalfUp(support.getSponsonwpnmass() * 0.1,support.smallsize,support.isFractionalaccounting()) - support.getSponsonturret_mass());
            support.setPintlemount_excess(SupportCommon.RoundToKiloUp(support.getPintlewpnmass() * 0.05) - support.getPintle_mount_mass());
        }else{
            for (SupportDetail.SupportTurret turret : support.turrets) {
                if(support.turretwpnmass.get(turret.loc_code) != null){
                    //turret mass = 10% of the turret's weapon mass
                    turret.turretmass = SupportCommon.RoundToHalfUp(support.turretwpnmass.get(turret.loc_code) * 0.1,support.smallsize,support.isFractionalaccounting());
                } else {
                    turret.turretmass = 0.0;
                }
            }
            //Sponson mass rounds up to 0.5
            support.setSponsonturret_mass(SupportCommon.RoundToHalfUp(support.getSponsonwpnmass() * 0.1,support.smallsize,support.isFractionalaccounting()));
            //Pintle mass = 5% of weapon mass rounds up to 1kg
            support.setPintle_mount_mass(SupportCommon.RoundToKiloUp(support.lf_pintlewpnmass * 0.05)+ SupportCommon.RoundToKiloUp(support.rt_pintlewpnmass * 0.05));
            support.setTurret1mass_excess(0.0);
            support.setTurret2mass_excess(0.0);
            support.setSponsonturretmass_excess(0.0);
            support.setPintlemount_excess(0.0);
        }
    }

    public void CalculateArmor() {
        double amt = 0;
        SupportCommon.SupportArmorTypes supportArmorTypes = sc.getArmorType(support.get_armor_type());
        if (supportArmorTypes == null) {
            // An unknown armor type is replaced by the best one allowed for the armor tech base,
            // rules level, rating and the "Armored" chassis mod.
            support.set_armor_type(sc.getBestPossibleArmor(support.techbase_armor, support.ruleslevel, support.rating_armor, support.chassismods.contains("Armored") ));
            supportArmorTypes = sc.getArmorType(support.get_armor_type());
        }
        String temp = supportArmorTypes.getSupportArmorWeight(support.rating_armor);
        if (!temp.equals("NA")) {
            try {
                // The value is scaled by 0.001, so "40*" becomes 0.04 per point. "NA" or an
                // unparsable value leaves amt at 0.
                amt = Double.parseDouble(temp.replace("*", ""))* 0.001 ;
            } catch (Exception ignored) {
            }
        }
        support.set_armor_crits(supportArmorTypes.crits);
        support.set_maxarmor_tons(SupportCommon.RoundToHalfUp(support.get_maxarmor() * amt,support.smallsize,support.isFractionalaccounting()));
        support.set_armor_multi(amt);
        if(!support.isFractionalaccounting() && !support.isSmallsize()){
            // 2.0 t of armor at 0.04 per point gives 50 points. With amt 0 the division gives
            // Infinity, which casts to Integer.MAX_VALUE and is then capped. At zero tonnage it
            // gives NaN, which casts to 0.
            int armor_available = (int) Math.floor(support.get_armor_tonnage()/amt);
            //Armor available is capped at the maximum armor
            if(armor_available > support.get_maxarmor()){
                armor_available = support.get_maxarmor() ;
            }
            support.setArmor_points_available(armor_available);
            int armor_used = support.getDistributedArmorPoints() ;
            // Goes negative when more points are distributed than the tonnage buys.
            int armor_remaining = support.getArmor_points_available() - armor_used ;
            support.setArmor_points_remaining(armor_remaining);
            support.set_armor_points(armor_used);
        }else {
            int armor_used = support.getDistributedArmorPoints() ;
            support.setArmor_points_remaining(0);
            support.set_armor_points(armor_used);
        }

        //Now allocate armor
        support.set_iturret(0);
        support.set_iturret2(0);
        support.set_aturret(0);
        support.set_aturret2(0);
        support.set_damagefactor("");

        if(support.turrets.size() == 1 ){
            support.set_iturret(support.get_ifront());
            support.set_aturret(support.turrets.get(0).armor);
            support.set_iturret2(0);
            support.set_aturret2(0);
        }
        // Here the turrets are matched by name; a missing "Turret" or "Turret2" leaves its slot at
        // 0.
        if(support.turrets.size() == 2 && support.max_turret_count < 3) {
            int turret = support.getSupportTurret("Turret2");
            if (turret > -1) {
                support.set_iturret2(support.get_ifront());
                support.set_aturret2(support.turrets.get(turret).armor);
            }
            turret = support.getSupportTurret("Turret");
            if (turret > -1) {
                support.set_iturret(support.get_ifront());
                support.set_aturret(support.turrets.get(turret).armor);
            }
        }
        //Vehicles allowing more than two turrets: first two turrets take the turret armor slots
        if(support.turrets.size() > 0 && support.max_turret_count > 2){
            int i =0;
            for(SupportDetail.SupportTurret turret_item : support.turrets){
                if(i == 0){
                    support.set_iturret(support.get_ifront());
                    support.set_aturret(turret_item.armor);
                }
                if(i == 1){
                    support.set_iturret2(support.get_ifront());
                    support.set_aturret2(turret_item.armor);
                }
                i++;
            }
        }

        // A 20 t vehicle gets 3.0 t at 15% or 2.0 t at 10% before rounding. CalculateWeapons
        // repeats these factors, so both places must change together.
        if(support.isArmored_motive_system()){
            if(support.getTechbase_armor() == 0) {
                //15% of vehicle mass rounded to the nearest 0.5 tons
                support.setArmored_motive_system_crits(0);
                support.setArmored_motive_system_mass(SupportCommon.RoundToHalf(support.get_mass() * 0.15,support.smallsize,support.isFractionalaccounting()));
            }else{
                //10% of vehicle mass rounded to the nearest 0.5 tons
                support.setArmored_motive_system_crits(0);
                support.setArmored_motive_system_mass(SupportCommon.RoundToHalf(support.get_mass() * 0.1,support.smallsize,support.isFractionalaccounting()));
            }
        }
    }

    public void CalculateTarcomp() {
        double weaponmass = 0;
        double amt = 0.2;

        // Any fire control computer other than an advanced one switches the targeting computer
        // off.
        if(support.fire_control_computer != null && !support.fire_control_computer.contains("Advanced")){
            support.setTarcomp(false);
        }

        // 8 t of linked weapons gives 2.0 t at 25% or 1.6 t at 20%. The linked mass uses basemass
        // times count.
        if(support.isTarcomp()) {
            //mass is 25% of linked weapon mass for IS, 20% otherwise
            if (support.getTechbase_targeting() == 0) amt = 0.25;
            for (SupportWeapon item : support.getSupport_weapons()) {
                if (item.get_tc().contains("Y")) {
                    weaponmass = weaponmass + (item._weaponcnt * item.basemass);
                }
            }
            // Mass is the same either way and only crits differ: 2.5 t gives 2 crits here and 3
            // below.
            if (this.editorrules) {
                support.set_tarcomp_mass(MechCommon.ceil(weaponmass * amt, support.isFractionalaccounting()));
                support.set_tarcomp_crits((int) Math.floor(support.get_tarcomp_mass()));
            }else{
                support.set_tarcomp_mass(MechCommon.ceil(weaponmass * amt, support.isFractionalaccounting()));
                support.set_tarcomp_crits((int) Math.ceil(support.get_tarcomp_mass()));
            }
        }else{
            support.set_tarcomp_crits(0);
            support.set_tarcomp_mass(0);
        }
    }

    /**
     * Returns the location of the last weapon with that id, or "-" when none matches.
     */
    public String GetLocation(int id)
    {
        String loc = "-" ;
        for(SupportWeapon item : support.getSupport_weapons()){
            if(id == item.get_mechtech_wpn_id()) loc = item.get_weaponloc();
        }
        return loc;
    }

    /**
     * Rebuilds the weapon list from scratch. Weapons are kept only if their mount still exists,
     * and non-weapon entries are dropped. The generated equipment rows are then appended again
     * from the current flags, and remarks on dropped rows survive only through the cmt map.
     */
    public void CalculateWeapons() {
        int ton337 = 0 ;
        int hasecm = 0 ;
        List<SupportWeapon> dupWeapons = new ArrayList<SupportWeapon>();
        HashMap<Integer, String> cmt = new HashMap<Integer, String>();
        havearmorcomps = false;
        boolean bAddToList = false ;

        int cargotons = 0 ;
        boolean ie_count = false;
        //Sum external cargo capacity; external weapons are dropped if it is too small
        if(support.externals > 0){
            for(SupportDetail.SupportCargoBay item:support.supports_cargobays){
                if(item._mechtech_wpn_id == 303 ){
                    cargotons = (int)(cargotons + item._cargocapacity);
                }
            }
            support.maxexternals = cargotons;
            if(cargotons < support.externals) ie_count = true;
        }

        int nonweaponcrits = 0;
        double nonweaponmass = 0;
        double nonweaponmass_multicnt34 = 0;
        double ergbasemass = 0;
        for(SupportWeapon item: support.getSupport_weapons()){
            if(!sc.IsNonWeapon(item.get_mechtech_wpn_id())){
                bAddToList = false ;
                // isrear is true for any location containing "Ext". Such weapons add no crits or
                // mass and are left out of the fire control base.
                boolean isrear = item.get_weaponloc().contains("Ext");
                if (item.get_weaponloc().startsWith("Turret")) {
                    //See if we have a turret on the vehicle
                    for (SupportDetail.SupportTurret turret : support.turrets) {
                        if(turret.loc_code.equals(item.get_weaponloc())) {
                            bAddToList = true;
                        }
                    }
                    int intloc = 0;
                    if(!(item.get_weaponloc().equals("Turret"))) {
                        try {
                            intloc = Integer.parseInt(item.get_weaponloc().substring(6));
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    bAddToList = true;
                }
                // A weapon on a disabled sponson, pintle, chin turret or mast is removed from the
                // list, not just left uncounted.
                if((item.get_weaponloc().equals("Lf_Spon") || item.get_weaponloc().equals("Rt_Spon")) && !support.isSponsonturret()) bAddToList = false ;
                if((item.get_weaponloc().equals("Lf_Pint") || item.get_weaponloc().equals("Rt_Pint")) && !support.isPintle_mount()) bAddToList = false ;
                if(item.get_weaponloc().equals("ChinTur") && !support.isTurret2()) bAddToList = false ;
                if(item.get_weaponloc().equals("Mast") && !support.isMast_eq())  bAddToList = false ;
                if(isrear && ie_count) bAddToList = false ;
                if(bAddToList){
                    dupWeapons.add(item);
                    if(!isrear) {
                        // The fire control base counts only weapons whose damage is not "NA" and
                        // whose type does not start with "S,".
                        if(!item._damage.contains("NA") && !item.wpn_type.startsWith("S,")) {
                            nonweaponmass_multicnt34 = nonweaponmass_multicnt34 + (item._weaponcnt * item.basemass) ;
                        }
                    }
                    if(Arrays.asList(SupportCommon.ECM).contains(item.get_mechtech_wpn_id())){
                        hasecm = 1 ;
                    }

                    // The mass is set before the sums below, so the new value is what gets
                    // counted. A 3 t vehicle gives 0.3 t rounded up to the kilogram; from 5 t on,
                    // 12 t gives 1.2 t before half-ton rounding.
                    if (item.get_mechtech_wpn_id() == 415) {
                        //Mass 1/10th of Support Vehicle
                        if(support.get_mass() < 5){
                            item._weaponmass = SupportCommon.RoundToKiloUp(support._mass * 0.1) ;
                        }else{
                            item._weaponmass = SupportCommon.RoundToHalfUp(support._mass * 0.1,support.smallsize,support.isFractionalaccounting());
                        }
                        item._weaponloc = "Body";
                    }
                    if (item.get_mechtech_wpn_id() == 476){
                        //Mass 1/10th of Support Vehicle
                        if(support.get_mass() < 5){
                            item._weaponmass = SupportCommon.RoundToKiloUp(support._mass * 0.1) ;
                        }else{
                            item._weaponmass = SupportCommon.ceil(support._mass * 0.1,support.isFractionalaccounting());
                        }
                        item._weaponloc = "Rear";
                    }
                    if (!isrear && (item.get_mechtech_wpn_id() != 337 || (item.get_mechtech_wpn_id() == 337  && ton337 > 0))) {
                        nonweaponcrits = nonweaponcrits + item.get_weaponcrits();
                        nonweaponmass = nonweaponmass + item.get_weaponmass();
                    }
                    // The block above skips item 337 while ton337 is 0, so the first such item is
                    // counted only here, one crit and 0.5 t light, and later ones are counted in
                    // full. A count of 0 leaves ton337 at 0, so the next 337 item is also reduced.
                    if (ton337 == 0 && item.get_mechtech_wpn_id() == 337) {
                        //first item 337 counts one crit and half a ton less
                        ton337 = ton337 + item.get_weaponcnt();
                        nonweaponcrits = nonweaponcrits + (item.get_weaponcrits() -1 );
                        nonweaponmass = nonweaponmass  + (item.get_weaponmass() -.5 );
                    }
                    if (item.get_mechtech_wpn_id() == 296){
                        dupWeapons.get(dupWeapons.size() - 1)._weaponloc = "Rear";
                    }
                    // Listed ids count unless they are also in an exception list. The sum feeds
                    // the power amplifier mass.
                    if((Arrays.asList(SupportCommon.ERGWPNS).contains(item.get_mechtech_wpn_id())
                            || Arrays.asList(SupportCommon.ERGWPN_EQ_IDS).contains(item.mechtech_eq_id))
                            && !Arrays.asList(SupportCommon.ERGWPNS_EXCEPTIONS).contains(item.get_mechtech_wpn_id())
                            && !Arrays.asList(SupportCommon.ERGWPNS_EXCEPTIONS_EQS).contains(item.mechtech_eq_id)){
                        ergbasemass += item.get_weaponmass();
                    }
                }
            }else{
                //keep remarks of non-weapon equipment, keyed by location and id
                if(item.getRemark() != null && item.getRemark().length() > 0) {
                    // The key is the location code times 10000 plus the equipment id, so location
                    // code 3 with id 254 gives 30254. Generated rows look up their old remark with
                    // the same formula.
                    cmt.put((SupportDetail.GetLoc(item._weaponloc) * 10000) + item._mechtech_wpn_id, item.getRemark());
                }
            }
        }
        // Generated rows are appended after redistribution, so the remark lookups below attach to
        // the row just added.
        dupWeapons = support.RedistWeaponsByLocation(dupWeapons);
        support.setWeaponcrits(nonweaponcrits);
        support.setWeapontons(nonweaponmass);
        /* Fire Control Computer */
        if(support.fire_control_computer != null && support.fire_control_computer.contains("Basic Fire Control")){
            support.fire_control_computer_crits = 0 ;
            support.fire_control_computer_mass  = SupportCommon.RoundToHalfUp(nonweaponmass_multicnt34 * 0.05,support.smallsize,support.isFractionalaccounting());
            dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Basic Fire Control","Body",0,0, support.fire_control_computer_crits, support.fire_control_computer_mass,308,"","","N","",true,0,"0","0","0","",50,"",Double.toString(support.fire_control_computer_mass),"",""));
        }
        if(support.fire_control_computer != null && support.fire_control_computer.contains("Advanced Fire Control")){
            support.fire_control_computer_crits = 0 ;
            //Mass = 10% of weapon mass, rounded up to the nearest 1/2 ton
            support.fire_control_computer_mass  = SupportCommon.RoundToHalfUp(nonweaponmass_multicnt34 * 0.1,support.smallsize,support.isFractionalaccounting());
            dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Advanced Fire Control","Body",0,0, support.fire_control_computer_crits, support.fire_control_computer_mass,310,"","","N","",true,0,"0","0","0","",51,"",Double.toString(support.fire_control_computer_mass),"",""));
        }
        /* Blue Shield */
        if(support.isBlueshield()){
            dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Blue Shield PFD","Body",0,0,support.get_blueshield_crits(), support.get_blueshield_mass(),414,"","","N","",true,0,"0","1000000","0","",259,"PD, X",Double.toString(support.get_blueshield_mass()),"",""));
        }
        /* ARMORED MOTIVE SYSTEM */
        if(support.isArmored_motive_system()){
            if(support.getTechbase_armor() == 0) {
                // Uses the mass stored by CalculateArmor, so that must run first.
                dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Armored Motive System","Body",0,0,support.getArmored_motive_system_crits(), support.getArmored_motive_system_mass(),373,"","","N","",true,0,"0",Double.toString(SupportCommon.RoundToHalf(support.get_mass() * 0.15,support.smallsize,support.isFractionalaccounting())*100000),"0","",232,"",Double.toString(support.armored_motive_system_mass),"",""));
            }else{
                dupWeapons.add(new SupportWeapon(-99,support.get_id(),1,"Armored Motive System","Body",0,0,support.getArmored_motive_system_crits(), support.getArmored_motive_system_mass(),374,"","","N","",true,0,"0",Double.toString(SupportCommon.RoundToHalf(support.get_mass() * 0.1,support.smallsize,support.isFractionalaccounting())*100000),"0","",232,"",Double.toString(support.armored_motive_system_mass),"",""));
            }
        }

        /* Case Equip */
        if(support.isCase_eq()) {
            String name = "CASE Equipment" ;
            // Mixed designs name CASE by the internal structure tech base.
            if(support.get_tech().contains("Mixed")){
                if(support.getTechbase_internal() == 0){
                    name = "CASE Equipment (IS)" ;
                }else{
                    name = "CASE Equipment (C)" ;
                }
            }
            dupWeapons.add(new SupportWeapon(-99, support.get_id(), 0, name, "Body", 0, 0
                    , support.get_case_eq_crits(), support.get_case_eq_mass()
                    , 245, "", "", "N", "", true, 0
                    , "-", Double.toString(50000), "0", "", 29, "", Double.toString(support.get_case_eq_mass()), "", ""));
        }
        /* Targeting Computer */
        if(support.isTarcomp()){
            String tc_mt_id = "";
            // Only tech base 2 gets an (IS) or (C) suffix.
            if(support.getTechbase() == 2){
                if(support.getTechbase_targeting() ==0){
                    tc_mt_id = " (IS)" ;
                }else{
                    tc_mt_id = " (C)" ;
                }
            }
            if(support.getTechbase_targeting() ==0) {
                dupWeapons.add(new SupportWeapon(-99, support.get_id(), 1, "Targeting Computer" + tc_mt_id, "Body", 0, 0
                        , support.get_tarcomp_crits(), support.get_tarcomp_mass()
                        , 254, "", "", "N", "", true, 0
                        , "-", Double.toString(support.get_tarcomp_mass() * 10000), "0", "", 119, "", Double.toString(support.get_tarcomp_mass()), "", ""));
                String ping = (String) cmt.get((SupportDetail.GetLoc("Body") * 10000) + 254);
                if (ping != null) {
                    dupWeapons.get(dupWeapons.size() - 1).remark = ping;
                }
            }else{
                dupWeapons.add(new SupportWeapon(-99, support.get_id(), 1, "Targeting Computer" + tc_mt_id, "Body", 0, 0
                        , support.get_tarcomp_crits(), support.get_tarcomp_mass()
                        , 278, "", "", "N", "", true, 0
                        , "-", Double.toString(support.get_tarcomp_mass() * 10000), "0", "", 119, "", Double.toString(support.get_tarcomp_mass()), "", ""));
                String ping = (String) cmt.get((SupportDetail.GetLoc("Body") * 10000) + 278);
                if (ping != null) {
                    dupWeapons.get(dupWeapons.size() - 1).remark = ping;
                }
            }
        }
        /* Power Amplifier Display */
        if(ergbasemass > 0 && support.isPoweramplifier()){
            //Power amplifiers
            support.set_poweramplifier("Power Amplifiers:");
            // 7 t of qualifying weapons gives 0.7 t, rounded to a tenth under editor rules and up
            // to a half ton otherwise.
            if(editorrules){
                support.set_poweramplifiermass(SupportCommon.RoundToTenthUp(ergbasemass * 0.1,support.smallsize,support.isFractionalaccounting()));
            }else {
                support.set_poweramplifiermass(SupportCommon.RoundToHalfUp(ergbasemass * 0.1,support.smallsize,support.isFractionalaccounting()));
            }
            support.set_poweramplifiercrits(0);
            support.setPoweramplifier(true);
        }else{
            // The power amplifier flag is switched off whenever no qualifying weapon mass is
            // present, so it does not survive a rebuild without such weapons.
            support.set_poweramplifier("N/A");
            support.set_poweramplifiercrits(0);
            support.set_poweramplifiermass(0);
            support.setPoweramplifier(false);
        }
        /* Vehicular Jump Jets */
        if(support.num_jumping > 0){
            dupWeapons.add(new SupportWeapon(-99,support.get_id(),(int)support.num_jumping,"Vehicular Jump Jets","Body",0,0, support.get_jumping_crits(), support.get_jumping_mass(),574,"","","N","",true,0,"-","0","0","",370,"","1","",""));
            String ping = (String) cmt.get(-9426);
            if (ping != null) {
                dupWeapons.get(dupWeapons.size() - 1).remark = ping;
            }
        }
        /* Stealth armor needs an ECM suite */
        if(support.get_armor_type().contains("Stealth") && hasecm == 0){
            // hasecm only sees weapons kept above. The suite added follows the targeting tech
            // base, not the armor's.
            if(support.techbase_targeting ==0) {
                dupWeapons.add(new SupportWeapon(-99, support.get_id(), 1, "Guardian ECM Suite", "Body", 0, 0, 2, 1.5, 249, "", "", "N", "", true, 0, "-", "200000", "0", "", 38, "", "1.5", "", ""));
                // GetLocation still reads the old list here, because the new one is stored only at
                // the end of the method.
                String ping = (String) cmt.get((SupportDetail.GetLoc(GetLocation(249)) * 10000) + 249);
                if (ping != null) {
                    dupWeapons.get(dupWeapons.size() - 1).remark = ping;
                }
            }else{
                dupWeapons.add(new SupportWeapon(-99, support.get_id(), 1, "ECM Suite", "Body", 0, 0, 1, 1.0, 273, "", "", "N", "", true, 0, "-", "200000", "0", "", 38, "", "1.0", "", ""));
                String ping = (String) cmt.get((SupportDetail.GetLoc(GetLocation(273)) * 10000) + 273);
                if (ping != null) {
                    dupWeapons.get(dupWeapons.size() - 1).remark = ping;
                }
            }
        }
        // Anything not added to dupWeapons above is gone after this, including weapons whose mount
        // was switched off.
        support.setSupport_weapons(dupWeapons);
        removecomparmor = false;
    }
}
