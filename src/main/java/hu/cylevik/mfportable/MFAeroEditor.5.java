package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;

public class MFAeroEditor extends AppCompatActivity {
    AeroCommon ac;
    boolean editorrules = false;

    AeroDetail aero = null;

    /**
     * Rebuilds the equipment list from scratch on every call. Each optional item sets its mass and
     * crits when enabled and zeroes them when disabled, so values from an earlier configuration
     * never linger.
     */
    public void CalculateEquipments() {
        List<AeroEquipment> ers = new ArrayList<>();

        // The generic "Cockpit" component is the fallback for an unknown cockpit type, and it must
        // exist because cc.referenceid is read unconditionally below.
        AeroCommon.AeroComponent cc = ac.getCockpitComponent(aero.getCockpittype());
        if (cc == null)
            cc = ac.getCockpitComponent("Cockpit");

        // The cockpit label depends on _utype: 10 has one label, 11 to 14 share another, and all
        // other types get the full label.
        switch (aero._utype) {
            case 10:
                {
                    ers.add(new AeroEquipment(-2, aero._id, aero.cockpittype + " & Attitude Thrusters", aero._cockpitmass, aero._cockpitcrits, 1, cc.referenceid, 0, ""));
                }
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                {
                    ers.add(new AeroEquipment(-2, aero._id, aero.cockpittype + ", Avionics & Attitude Thrusters", aero._cockpitmass, aero._cockpitcrits, 1, cc.referenceid, 0, ""));
                }
                break;
            default:
                {
                    ers.add(new AeroEquipment(-2, aero._id, aero.cockpittype + ", Controls, Radar, Computer & Attitude Thrusters", aero._cockpitmass, aero._cockpitcrits, 1, cc.referenceid, 0, ""));
                }
                break;
        }

        if (aero.isBlueshield()) {
            // Crits are a fixed 4 at 3.0 mass, with one crit placed in each of Nose, L/RW and Aft.
            aero.blueshield_crits = 4;
            aero._blueshield_crits.clear();
            aero._blueshield_crits.put ("Nose",1);
            aero._blueshield_crits.put("L/RW" ,1);
            aero._blueshield_crits.put("Aft",1);
            aero._blueshield_mass = 3.0;
            ers.add (new AeroEquipment (-2,aero._id,"Blue Shield PFD", aero._blueshield_mass,aero.blueshield_crits,1,414,0,""));
        }
        else {
            aero._blueshield_crits.clear();
            aero.blueshield_crits = 0;
            aero._blueshield_mass = 0.0;
        }

        if (aero.isCase_eq()) {
            aero._case_eq_crits = 0;
            // Mass is 0.5 only when techbase_internal is 0, and only then is an entry listed.
            aero._case_eq_mass = aero.techbase_internal == 0 ? 0.5 : 0.0;
            if (aero.techbase_internal == 0)
                ers.add (new AeroEquipment (-2,aero._id,"C.A.S.E.", aero._case_eq_mass,aero._case_eq_crits,1,245,0,""));
        }
        else
            aero._case_eq_mass = 0.0;

        if (aero.isCase_eq2()) {
            aero._case_eq2_crits = 0;
            aero._case_eq2_mass = aero.techbase_internal == 0 ? 1.0 : 0.5;
            if (aero.techbase_internal == 0)
                ers.add (new AeroEquipment (-2,aero._id,"CASE II", aero._case_eq2_mass,aero._case_eq2_crits,1,aero.techbase_internal == 0 ? 420 : 421,0,""));
        }
        else
            aero._case_eq2_mass = 0.0;

        if (aero.isTarcomp()) {
            aero._tarcomp_crits = 0;
            double totaltcs = 0.0;
            // The multiplier is 0.25 when techbase_targeting is 0 and 0.2 otherwise.
            double mult = aero.getTechbase_targeting() == 0 ? 0.25 : 0.2;

            // sum the mass of the weapons linked to the targeting computer
            for (AeroWeapon w: aero.get_Aero_weapons()) {
                // Only weapons whose tc flag contains "Y" count, weighted by their count. For
                // example, two 5.0 weapons at the 0.25 multiplier give 2.5 before rounding.
                if (w.get_tc().contains("Y"))
                    totaltcs += w._weaponcnt * w.basemass;
            }

            if (editorrules)
                aero.set_tarcomp_mass (AeroCommon.ceil (totaltcs * mult,aero.isFractionalaccounting()));
            else
                aero.set_tarcomp_mass (AeroCommon.ceil(totaltcs * mult,aero.isFractionalaccounting()));

            String pwupgrade = "";
            // The suffix appears only when the techbase is 2, and it tells which targeting tech is
            // used.
            if (aero.getTechbase() == 2)
                pwupgrade = aero.getTechbase_targeting() == 0 ? " (IS)" : " (C)";

            ers.add(new AeroEquipment(-2, aero._id,"Targeting Computer" + pwupgrade, aero._tarcomp_mass,aero._tarcomp_crits,1, aero.techbase_targeting == 0 ? 254 : 278,0,""));
        }
        else {
            aero.set_tarcomp_crits(0);
            aero.set_tarcomp_mass(0.0);
        }

        if (aero.isDroneos()) {
            aero.droneos_crits = 0;
            // Example: mass 1000 gives 100 after rounding, plus 0.5, so 100.5.
            aero.droneos_mass = AeroCommon.RoundToHalfUp((double) aero._mass * 0.1, aero.isFractionalaccounting()) + 0.5;

            ers.add (new AeroEquipment (-2, aero._id,"Drone OS", aero.droneos_mass, aero.droneos_crits,1,811,0,""));

        }
        else
            aero.droneos_mass = 0.0;

        if (aero.isLAM()) {
            // Bimodal conversion takes 15% of the mass and any other type takes 10%. For example,
            // mass 50 gives 7.5 versus 5.
            if (aero._lam_type.contains("Bimodal")) {
                aero._lam_equipment_mass = AeroCommon.ceil((double)aero._mass * 0.15, aero.isFractionalaccounting());
                ers.add (new AeroEquipment (-2,aero._id,"LAM Conversion Equipment (Bimodal)",aero._lam_equipment_mass,0                                           ,1,1405,0,""));
            }
            else {
                aero._lam_equipment_mass = AeroCommon.ceil((double)aero._mass * 0.1, aero.isFractionalaccounting());
                ers.add (new AeroEquipment (-2,aero._id,"LAM Conversion Equipment",aero._lam_equipment_mass, 0,1,612,0,""));
            }

        }
        else
            aero._lam_equipment_mass = 0.0;

        if (aero.isRadicalheatsinksystem()) {
            aero._radicalheatsinksystem_crits = 1;
            aero._radicalheatsinksystem_mass = 4.0;
            ers.add (new AeroEquipment (-2,aero._id,"Radical Heat Sink",aero._radicalheatsinksystem_mass,aero._radicalheatsinksystem_crits,1,808,0,""));
        }
        else {
            aero._radicalheatsinksystem_crits = 0;
            aero._radicalheatsinksystem_mass = 0.0;
        }

        if (aero.isEnergycollectingsail()) {
            // Example: mass 750000 gives 750000 / 7500 + 30 = 130, then 130 + 30 = 160. Integrity
            // is ceil(160 / 20) + 1 = 9.
            aero.energycollectingsail_mass = AeroCommon.ceil((double)aero._mass / 7500.0 + 30.0,aero.isFractionalaccounting()) + 30.0;
            aero.energycolletingsail_integrity = (int) Math.ceil (aero.energycollectingsail_mass / 20.0) + 1;
            ers.add (new AeroEquipment (-2,aero._id,"Energy Collecting Sail",aero.energycollectingsail_mass,0                                     ,1,1396,aero.energycolletingsail_integrity,"Integrity"));
        }
        else {
            aero.energycollectingsail_mass = 0.0;
            aero.energycolletingsail_integrity = 0;
        }

        if (aero.getEnergystoragebatteries_cnt() > 0) {
            // Each battery adds 100000. The count is also passed as the entry's quantity.
            aero.energystoragebatteries_mass = (double) aero.energystoragebatteries_cnt * 100000.0;
            ers.add (new AeroEquipment (-2,aero._id,"Energy Storage Batteries", aero.energystoragebatteries_mass, 0, aero.energystoragebatteries_cnt,437, 0, ""));
        }
        else
            aero.energystoragebatteries_mass = 0.0;

        if (aero.firecontrolcomputermass > 0) {
            ers.add (new AeroEquipment (-2,aero._id,"Fire Control Computers", aero.firecontrolcomputermass,                                    0, 1,310, 0, ""));
        }

        if (aero.foodmass > 0)
            ers.add (new AeroEquipment(-2,aero._id,"Food & Water",aero.foodmass, 0,1,-1,aero.foodsupply,"days supply"));

        if (aero.spare_parts_mass > 0) {
            ers.add (new AeroEquipment(-2,aero._id,"Spare Parts",aero.spare_parts_mass, 0,1,-1,aero.spare_parts_percent,"percent"));
        }

        // Types below 20 list fuel alone. All others fold the pump mass into a single fuel entry.
        if (aero._utype < 20)
            ers.add (new AeroEquipment(-2,aero._id,"Fuel", aero.fuel_mass, 0, 1,-1,aero.fuel_points,"Points"));
        else
            ers.add (new AeroEquipment(-2,aero._id,"Fuel & Fuel Pumps",aero.fuel_mass + aero.fuel_pump_mass, 0,1,-1,aero.fuel_points,"Points"));

        // Types 40 to 59 carry a jump sail. Any "Standard" sail type is listed as plain "Jump
        // Sail".
        if (aero._utype >= 40 && aero._utype < 60) {
            String jumpsailname = aero.jump_sail_type;
            if (jumpsailname.contains("Standard"))
                jumpsailname = "Jump Sail";
            ers.add (new AeroEquipment (-2,aero._id,jumpsailname,aero.jump_sail_mass, 0, 1,1396,aero.jump_sail_integrity,"Integrity"));
        }

        if (aero._utype >= 40 && aero._utype < 60) {
            String kfdname = aero.kf_drive_type;
            AeroCommon.AeroComponent ccc = ac.getKFDrivetype(aero.kf_drive_type);

            // An unknown drive type gets reference -1, the same value used for entries with no
            // component reference.
            int refid = ccc != null ? ccc.referenceid : -1;

            ers.add (new AeroEquipment (-2,aero._id,kfdname,aero.kf_drive_weight, 0, 1,refid,aero.kf_drive_integrity,"Integrity"));
        }

        if (aero.isLithiumfusionbattery()) {
            aero.lithiumfusionbattery_mass = AeroCommon.ceil((double)aero._mass * 0.01,aero.isFractionalaccounting());
            ers.add (new AeroEquipment(-2, aero._id, "Lithium Fusion Battery",aero.lithiumfusionbattery_mass,                          0, 1,477, 0.0, ""));
        }
        else
            aero.lithiumfusionbattery_mass = 0.0;

        if (aero.isTowing_adapter()) {
            // Example: mass 200000 gives 20000 + 100 = 20100.
            aero.towing_adapter_mass = AeroCommon.ceil((double)aero._mass * 0.1,aero.isFractionalaccounting()) + 100.0;
            ers.add (new AeroEquipment(-2, aero._id, "Towing Adapter",aero.towing_adapter_mass,                          0, 1,-1, 0.0, ""));
        }
        else
            aero.towing_adapter_mass = 0.0;

        if (aero.isVstol())
            ers.add (new AeroEquipment (-2,aero._id,"VSTOL Equipment",aero.vstol_mass, 0, 1,-1,0,""));

        // dropship capacity mass is derived from the capacity
        aero._dropshipmass = (double) aero._dropshipcapacity * 1000.0;

        aero._lifeboatsmass = 0.0;
        // A lifeboat count that doesn't parse is stored back as "0", so the text field and the
        // mass agree. For example, "3" gives 21.0.
        try {
            aero._lifeboatsmass = (double) Integer.parseInt(aero._lifeboats) * 7.0;
        }
        catch (Exception e) {
            aero._lifeboatsmass = 0.0;
            aero._lifeboats = "0";
        }

        aero._escapepodsmass = 0.0;
        try {
            // Same rule as lifeboats: an unparsable count is reset to "0" with zero mass.
            aero._escapepodsmass = (double) Integer.parseInt(aero._escapepods) * 7.0;
        }
        catch (Exception e) {
            aero._escapepodsmass = 0.0;
            aero._escapepods = "0";
        }

        if (aero.isNavalc3()) {
            aero.navalc3_mass = AeroCommon.RoundToHalfUp((double)aero._mass * 0.01, aero.isFractionalaccounting());
            ers.add (new AeroEquipment (-2, aero._id,"Naval C3 System",aero.navalc3_mass,0,1,515,0,""));
        }
        else
            aero.navalc3_mass = 0.0;

        // ncss

        if (aero.isNcss()) {
            // Any ncss_type containing "Small" gives the 100 suite. Everything else gives the 500
            // suite.
            if (aero.ncss_type.contains("Small")) {
                aero.ncss_mass = 100.0;
                ers.add (new AeroEquipment (-2,aero._id,"Small Naval Comm-Scanner Suite",aero.ncss_mass,0,1,516,0, ""));
            }
            else {
                aero.ncss_mass = 500.0;
                ers.add (new AeroEquipment (-2,aero._id,"Large Naval Comm-Scanner Suite",aero.ncss_mass,0,1,517,0, ""));
            }
        }
        else
            aero.ncss_mass = 0.0;

        // pcmt

        if (aero.getPcmt() > 0) {
            // Each unit adds 10. The count is passed both as quantity and as the "x5 buildings"
            // value.
            aero.setPcmt_mass(aero.getPcmt() * 10);
            ers.add (new AeroEquipment(-2, aero._id, "Power Collector And Microware Transmitter", aero.pcmt_mass, 0, aero.getPcmt(), 532, aero.getPcmt(),"x5 buildings"));
        }
        else
            aero.pcmt_mass = 0.0;

        // The adapter is listed with zero mass and only for units of mass 100000 or less.
        if (aero.isSpace_station_kf_adapter() && aero._mass <= 100000)
            ers.add (new AeroEquipment(-2, aero._id, "Space Station K-F Adapter", 0.0, 0, 1, 983, 0.0, ""));

        // This is listed only when a lithium fusion battery is also fitted.
        if (aero.isWob_super_jump_drive() && aero.isLithiumfusionbattery())
            ers.add (new AeroEquipment(-2, aero._id, "WoB Super Jump Drive", 0.0, 0, 1, 1002, 0.0, ""));


        // atac
        
        if (aero.getAtac() > 0) {
            // Example: mass 50000 with 2 drones gives 1000 + 300 = 1300 before rounding.
            aero.atac_mass = AeroCommon.RoundToHalfUp((double)aero._mass * 0.02 + (double) (aero.atac * 150), aero.isFractionalaccounting());
            ers.add(new AeroEquipment(-2, aero._id, "Autonomous Tactical Analysis Computer (ATAC)", aero.atac_mass, 0, 1, 1020, aero.atac, "SDS drones"));
        }
        else
            aero.atac_mass = 0.0;

        // dtacs

        if (aero.getDtacs() > 0) {
            // Example: mass 50000 with 2 drones gives 1500 + 300 = 1800 before rounding.
            aero.dtacs_mass = AeroCommon.RoundToHalfUp ((double)aero._mass * 0.03 + (double) (aero.dtacs * 150), aero.isFractionalaccounting());
            ers.add(new AeroEquipment(-2, aero._id, "Direct Tactical Analysis Control System (DTACS)", aero.dtacs_mass, 0, 1, 1021, aero.dtacs,"Caspar II drones"));
        }
        else
            aero.dtacs_mass = 0.0;

        // sds self destruct system
        if (aero.isSds_self_destruct()) {
            aero.sds_self_destruct_mass = AeroCommon.ceil((double) aero._mass * 0.10, aero.isFractionalaccounting());
            // The mass is capped at 10000. For example, mass 150000 gives 15000, which is cut to
            // 10000.
            if (aero.sds_self_destruct_mass > 10000.0)
                aero.sds_self_destruct_mass = 10000.0;
            ers.add(new AeroEquipment(-2, aero._id, "SDS Self Destruct System", aero.sds_self_destruct_mass, 0, 1, 1022, 0.0, ""));
        }
        else
            aero.sds_self_destruct_mass = 0.0;

        // sds jammer system
        if (aero.isSds_jammer()) {
            aero.sds_jammer_mass = 30000.0; // fixed mass
            ers.add (new AeroEquipment(-2, aero._id, "SDS Jammer", aero.sds_jammer_mass, 0, 1, 1023, 0.0, ""));
        }
        else
            aero.sds_jammer_mass = 0.0;

        // set equipmentlist with updated masses and crits
        aero.setAeros_equipments(ers);

    } // CalculateEquipments

    public void CalculateGravDecks() {

        aero.CalculateGravDeckSpecs();

    } // CalculateGravDecks

    public void CalculateCargoBays() {

        aero.CalculateCargoBaySpecs(ac);

    } // CalculateCargoBays

    public void RefreshViews() { RefreshViews(false); }
}
