package hu.cylevik.mfportable;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that edits a vehicle design; CalculateWeapons rebuilds the vehicle's weapon list and
 * the mass, heat and slot totals that depend on it.
 */
public class MFVehicleEditor extends AppCompatActivity {

    VehicleCommon vc;
    boolean editorrules = false;
    boolean removecomparmor = false;
    boolean havearmorcomps = false;

    VehicleDetail vehicle = null;

    /**
     * Non-weapon rows are dropped and regenerated from the vehicle's flags on every call, so
     * repeated calls add no duplicate equipment rows.
     */
    public void CalculateWeapons(){
        List<VehicleWeapon> newveh_weapons = new ArrayList<>();
        HashMap<Integer,String> weapremarks = new HashMap<>();
        havearmorcomps = false;
        double SponsonMass = 0;
        double Turret2Mass = 0;
        double ErgWpnMass = 0;
        int ErgWpnHeat = 0;
        double ErgTotalMass = 0;
        double PintleMass = 0;
        double TurretMass = 0;
        int ERWC = 0;
        double WPNTONS = 0;
        boolean ecmflag = false;
        int mechtech_wpn_337_cnt=0;
        // Rows are checked in list order, so which ID 337 row counts as the first one depends on
        // that order.
        for (VehicleWeapon row : vehicle.get_Vehicle_weapons()) {
            if (!(vc.IsNonWeapon(row.get_mechtech_wpn_id())))
            {
                // Stays true unless the row sits in a mount location whose mount is switched off
                // on the vehicle. Rows in a switched-off mount are dropped from the rebuilt list.
                boolean turret = true;
                if (row.get_weaponloc().equals("Turret")) {
                    if (!vehicle.isTurret1()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("Turret2")) {
                    if (!vehicle.isTurret2()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("Lf_Spon") || row.get_weaponloc().equals("Rt_Spon")) {
                    if (!vehicle.isSponsonturret()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("Lf_Pint") || row.get_weaponloc().equals("Rt_Pint")) {
                    if (!vehicle.isPintle_mount()) {
                        turret = false;
                    }
                }
                // A chin turret is kept only while Turret2 is enabled.
                if (row.get_weaponloc().equals("ChinTur")) {
                    if (!vehicle.isTurret2()) {
                        turret = false;
                    }
                }
                if (row.get_weaponloc().equals("Mast")) {
                    if (!vehicle.isMast_eq()) {
                        turret = false;
                    }
                }
                if (turret) {
                    newveh_weapons.add(row);
                    if (Arrays.asList(vc.ECM).contains(row.get_mechtech_wpn_id())) {
                        ecmflag = true;
                    }
                    // ID 415 weighs a tenth of vehicle mass and is forced into Body. A 40-ton
                    // vehicle gives 4.0 tons; under 5 tons it rounds up to the kilo, so 3 tons
                    // gives 0.3.
                    if (row.get_mechtech_wpn_id() == 415) {
                        if (vehicle.get_mass() < 5f) {
                            row._weaponmass = MechCommon.RoundToKiloUp((vehicle._mass * 0.1));
                        } else {
                            row._weaponmass = MechCommon.RoundToHalfUp((vehicle._mass * 0.1), vehicle.isFractionalaccounting());
                        }
                        row._weaponloc = "Body";
                    }
                    // This check runs before the counter below is set, so the first ID 337 row is
                    // not also counted here in full.
                    if (row.get_mechtech_wpn_id() != 337) {
                        ERWC += row.get_weaponcrits();
                        WPNTONS += row.get_weaponmass();
                    } else {
                        if (row.get_mechtech_wpn_id() == 337 && mechtech_wpn_337_cnt > 0) {
                            ERWC += row.get_weaponcrits();
                            WPNTONS += row.get_weaponmass();
                        }
                    }
                    // While the counter is zero, an ID 337 row adds one slot and half a ton less
                    // than listed. A row with 2 slots and 1.5 tons adds 1 slot and 1.0 ton.
                    if (mechtech_wpn_337_cnt == 0 && row.get_mechtech_wpn_id() == 337) {
                        mechtech_wpn_337_cnt += row.get_weaponcnt();
                        ERWC += row.get_weaponcrits()-1;
                        WPNTONS += row.get_weaponmass()-0.5;
                    }
                    if (row.get_mechtech_wpn_id() == 296) {
                        // The last element is the row just added, so this changes the row itself.
                        newveh_weapons.get(newveh_weapons.size() - 1)._weaponloc = "Rear";
                    }
                    // Mount masses use base mass times count, not the row's listed mass.
                    if (row.get_weaponloc().contains("Pint") || row.get_weaponloc().contains("pint")){
                        PintleMass += row.basemass * row._weaponcnt;
                    }
                    // "Turret2" also contains "Turret", so it is tested first to keep it out of
                    // TurretMass. "ChinTur" matches neither test.
                    if (row.get_weaponloc().equals("Turret2")){
                        Turret2Mass += row.basemass * row._weaponcnt;
                    }else{
                        if (row.get_weaponloc().contains("Turret")){
                            TurretMass += row.basemass * row._weaponcnt;
                        }
                    }
                    if (row.get_weaponloc().contains("Spon") || row.get_weaponloc().contains("spon")){
                        SponsonMass += row.basemass * row._weaponcnt;
                    }
                    // ErgTotalMass includes NHT weapons because it sizes the power amplifiers. The
                    // mass and heat totals below leave them out.
                    if (Arrays.asList(vc.ERGWPNS).contains(row.get_mechtech_wpn_id()) || Arrays.asList(vc.ERGWPN_EQ_IDS).contains(row.mechtech_eq_id)) {
                        if (!Arrays.asList(vc.ERGWPNS_EXCEPTIONS).contains(row.get_mechtech_wpn_id())) {
                            if (!Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS_EQS).contains(row.mechtech_eq_id)) {
                                ErgTotalMass += row.get_weaponmass();
                                // weapons marked NHT produce no heat for the energy totals
                                if (!row.wpnfeatures.contains("NHT")) {
                                    ErgWpnMass += row.get_weaponmass();
                                    ErgWpnHeat += row.get_weaponheat();
                                }
                            }
                        }
                    }
                }
            }
            else{
                if (row.getRemark() != null && row.getRemark().length() > 0) {
                    // The key is location times 10000 plus ID, so regenerated equipment rows can
                    // get their remark back.
                    weapremarks.put(VehicleDetail.GetLoc(row._weaponloc) * 10000 + row._mechtech_wpn_id, row.getRemark());
                }
            }
        }
        // Stealth armor adds a fixed 10 to the energy heat total.
        if (vehicle._armor_type.contains("Stealth")){
            ErgWpnHeat += 10;
        }
        vehicle.setTurretwpnmass(TurretMass);
        vehicle.setTurret2wpnmass(Turret2Mass);
        vehicle.setSponsonwpnmass(SponsonMass);
        vehicle.setPintlewpnmass(PintleMass);
        vehicle.setErgwpnmass(ErgWpnMass);
        vehicle.setErgwpnheat(ErgWpnHeat);
        // Redistribution runs after the mount masses are taken and before the generated equipment
        // rows are appended. Those rows are never redistributed and are left out of the slot and
        // ton totals.
        newveh_weapons = vehicle.RedistWeaponsByLocation(newveh_weapons);
        vehicle.setWeaponcrits(ERWC);
        vehicle.setWeapontons(WPNTONS);
        vehicle.getTechbase();
        if (vehicle.isMast_eq()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"VTOL Mast Mount","Rotor",0,0,vehicle.get_mast_eq_crits(),vehicle.get_mast_eq_mass(),577,"","","N","",true,0,"0","50000","0","",373,""));
        }
        if (vehicle.isBlueshield()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Blue Shield PFD","Body",0,0,vehicle.get_blueshield_crits(),vehicle.get_blueshield_mass(),414,"","","N","",true,0,"0","1000000","0","",259,""));
        }
        if (vehicle.isMso_limited_amphibious()){
            // Mass is vehicle mass / 25, rounded to the half ton; cost is that mass times 10000. A
            // 50-ton vehicle gives 2.0 tons and a cost of "20000.0".
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Limited Amphibious","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()/25.0),vehicle.isFractionalaccounting()),429,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf((vehicle.get_mass()/25.0),vehicle.isFractionalaccounting())*10000),"0","",273,""));
        }
        if (vehicle.isMso_fully_amphibious()){
            // A 50-ton vehicle gives 5.0 tons and a cost of "50000.0".
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Fully Amphibious","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()/10.0),vehicle.isFractionalaccounting()),430,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf((vehicle.get_mass()/10.0),vehicle.isFractionalaccounting())*10000),"0","",274,""));
        }
        if (vehicle.isMso_dune_buggy()){
            // No mass; cost is ten times the rounded vehicle mass.
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Dune Buggy","Body",0,0,0,0.0,431,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf(vehicle.get_mass(),vehicle.isFractionalaccounting())*10),"0","",275,""));
        }
        if (vehicle.isMso_flotation_hull()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Flotation Hull","Body",0,0,0,0.0,428,"","","N","",true,0,"0","0.0","0","",272,""));
        }
        if (vehicle.isMso_environmental_sealing()){
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Environmental Sealing","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()/10.0),vehicle.isFractionalaccounting()),298,"","","N","",true,0,"0","0.0","0","",46,""));
        }
        if (vehicle.isTrailer_hitch_front()) {
            newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Trailer Hitch", "Front", 0, 0, 1, 0, 643, "", "", "N", "", true, 0, "0", "0.0", "0", "", 1000, ""));
        }
        if (vehicle.isTrailer_hitch_rear()) {
            newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Trailer Hitch", "Rear", 0, 0, 1, 0, 643, "", "", "N", "", true, 0, "0", "0.0", "0", "", 1000, ""));
        }
        if (vehicle.isArmored_motive_system()){
            // Armor tech base 0 gives 15 percent of vehicle mass, otherwise 10 percent. On 40 tons
            // that is 6.0 or 4.0 tons, and cost is that mass times 100000.
            if (vehicle.getTechbase_armor() == 0){
                newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Armored Motive System","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()*0.15),vehicle.isFractionalaccounting()),373,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf((vehicle.get_mass()*0.15),vehicle.isFractionalaccounting())*100000),"0","",232,""));
            }
            else{
                newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),1,"Armored Motive System","Body",0,0,0,MechCommon.RoundToHalf((vehicle.get_mass()*0.10),vehicle.isFractionalaccounting()),374,"","","N","",true,0,"0",Double.toString(MechCommon.RoundToHalf((vehicle.get_mass()*0.10),vehicle.isFractionalaccounting())*100000),"0","",232,""));
            }
        }
        if (vehicle.isCase_eq()){
            String casename ="CASE Equipment";
            // The IS or Clan suffix is added only on mixed-tech vehicles, chosen by the internal
            // structure tech base.
            if (vehicle.get_tech().contains("Mixed")){
                if (vehicle.getTechbase_internal() == 0){
                    casename += " (IS)";
                }
                else{
                    casename += " (C)";
                }
            }
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),0,casename,"Body",0,0,vehicle.get_case_eq_crits(),vehicle.get_case_eq_mass(),245,"","","N","",true,0,"-",Double.toString(50000),"0","",29,""));
        }
        if (vehicle.getTarcomp()) {
            String adddesc = "";
            // Tech base 2 gets a suffix; the targeting tech base picks the suffix and also
            // equipment ID 254 or 278.
            if (vehicle.getTechbase() == 2) {
                if (vehicle.getTechbase_targeting() == 0) {
                    adddesc = " (IS)";
                } else {
                    adddesc = " (C)";
                }
            }
            if (vehicle.getTechbase_targeting() == 0) {
                newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Targeting Computer" + adddesc, "Body", 0, 0, vehicle.get_tarcomp_crits(), vehicle.get_tarcomp_mass(), 254, "", "", "N", "",0,0,0,0.0,0.0,"",0,"-", Double.toString(vehicle.get_tarcomp_mass()*10000), "0", 119, ""));
                String remark = weapremarks.get(VehicleDetail.GetLoc("Body") * 10000 + 254);
                if(remark != null){
                    newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
                }
            } else {
                newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Targeting Computer" + adddesc, "Body", 0, 0, vehicle.get_tarcomp_crits(), vehicle.get_tarcomp_mass(), 278, "", "", "N", "",0,0,0,0.0,0.0,"",0,"-", Double.toString(vehicle.get_tarcomp_mass()*10000), "0", 119, ""));
                String remark = weapremarks.get(VehicleDetail.GetLoc("Body") * 10000 + 278);
                if(remark != null){
                    newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
                }
            }
        }
        // Amplifier mass is a tenth of all energy weapon mass, so 12 tons gives 1.2 before
        // rounding up to the tenth or the half ton.
        if (ErgTotalMass > 0 && vehicle.isPoweramplifier()) {
            vehicle.set_poweramplifier("Power Amplifiers:");
            if (editorrules) {
                vehicle.set_poweramplifiermass(MechCommon.RoundToTenthUp((ErgTotalMass / 10),vehicle.isFractionalaccounting()));
            } else {
                vehicle.set_poweramplifiermass(MechCommon.RoundToHalfUp((ErgTotalMass / 10),vehicle.isFractionalaccounting()));
            }
            vehicle.set_poweramplifiercrits(0);
        }
        else{
            vehicle.set_poweramplifier("N/A");
            vehicle.set_poweramplifiercrits(0);
            vehicle.set_poweramplifiermass(0);
        }
        if (vehicle.num_jumping > 0){
            String jumpid = "";
            String jumptype = "";
            // UMU takes precedence over the jump jet type.
            if (vehicle.isUmu()){
                jumptype = "UMU System:";
                jumpid = "412";
            }
            else{
                jumptype = vc.JumpjettypeToCode(vehicle.getJumpjettype());
                if (vehicle.getJumpjettype().contains("Improved")){
                    jumpid = "614";
                }
                else {
                    jumpid = "608";
                }
            }
            newveh_weapons.add(new VehicleWeapon(-99,vehicle.get_id(),vehicle.num_jumping,jumptype,"Body",0,0,vehicle.get_jumping_crits(),vehicle.get_jumping_mass(),Integer.parseInt(jumpid),"","","N","",0,0,0,0.0,0.0,"",0,"-", "0", "0", 370, ""));
            String remark = weapremarks.get(Integer.parseInt(jumpid)-10000);
            if(remark != null){
                newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
            }
        }
        // Stealth armor adds an ECM row only if no ECM was among the kept weapons.
        if (vehicle.get_armor_type().contains("Stealth") && ecmflag == false) {
            if (vehicle.techbase_targeting == 0) {
                newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "Guardian ECM Suite", "Body", 0, 0, 2, 1.5, 249, "", "", "N", "", 0, 61, 61, 0, 0, "", 0, "-", "200000", "0", 38, ""));
                String remark = weapremarks.get(VehicleDetail.GetLoc(GetLocation(249)) * 10000 + 249);
                if(remark != null){
                    newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
                }
            } else {
                newveh_weapons.add(new VehicleWeapon(-99, vehicle.get_id(), 1, "ECM Suite", "Body", 0, 0, 1, 1, 273, "", "", "N", "", 0, 61, 61, 0, 0, "", 0, "-", "200000", "0", 38, ""));
                String remark = weapremarks.get(VehicleDetail.GetLoc(GetLocation(273)) * 10000 + 273);
                if(remark != null){
                    newveh_weapons.get(newveh_weapons.size()-1).remark = remark;
                }
            }
        }
        // Replaces the stored list. Rows dropped above, including those in disabled mounts, are
        // gone after this.
        vehicle.set_Vehicle_weapons(newveh_weapons);
        removecomparmor = false;
    }



}
