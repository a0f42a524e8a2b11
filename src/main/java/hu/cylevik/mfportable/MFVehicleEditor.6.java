package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;

public class MFVehicleEditor extends AppCompatActivity {

    public static DatabaseHandler db;
    VehicleEditorFragment detailfragment;
    VehicleEditorBattletechFragment battletechfragment;
    VehicleDetail vehicle;
    VehicleCommon vc;
    String bvcalctxt = "";
    String costcalctxt = "";
    boolean recalcbvonthefly = true;
    boolean loadcomplete = false;

    Long ts_changespinners, ts_battletechwriteback, ts_changemovement, ts_setcontrolvisibility, ts_calculateinternalstats,
            ts_calculateenginestats, ts_calculatemovement, ts_calculateheatsinks, ts_calculatearmor,
            ts_calculatestructure, ts_calculatetarcomp, ts_calculateweapons, ts_calculatefactors1,
            ts_calculatefactors2, ts_calculateusedtons, ts_criticalrefreshdetail, ts_criticalcheckdroptargets,
            ts_battletechchangearmormass, ts_battletechrefreshdetail, ts_printsummaries, ts_recalcbv,
            ts_all, ts_ascard;

    /**
     * Rebuilds the equipment list from scratch: real equipment is kept and the generated system
     * entries are re-added, so calling this again never duplicates them.
     */
    public void CalculateEquipments() {
        List<VehicleEquipment> ves = new ArrayList<VehicleEquipment>();
        // keep the real equipments, the generated system entries are rebuilt below
        for (VehicleEquipment ve:vehicle.getVehicle_equipments()) {
            if (!vc.IsNonEquipment(ve.get_equipment())) {
                ves.add(ve);
            }
        }
        if (vehicle.get_config().contains("V.T.O.L")) {
            // Generated entries use id -99. Rotor, lift and dive equipment each weigh a tenth of
            // the vehicle mass, so a 30-ton hovercraft gets 3.0 tons of lift equipment.
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Rotor Equipment: " + vehicle.getRotortype(),0,(double)vehicle.get_mass()/10));
        }
        if ((vehicle.get_config().contains("Hovercraft")) || (vehicle.get_config().contains("WiGE")) || (vehicle.get_config().contains("Hydrofoil"))) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Lift Equipment:",0,(double)vehicle.get_mass()/10));
        }
        if (vehicle.get_config().contains("Submarine")) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Dive Equipment:",0,(double)vehicle.get_mass()/10));
        }
        String lt = "";
        // The locked suffix goes on every turret entry and on the pintle mount, not only on the
        // main turret.
        if (vehicle.isLockedturret()) lt = " (Locked)";
        if (vehicle.isTurret1()) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Turret Equipment"+lt,0,(double)vehicle.getTurretmass()));
        }
        if (vehicle.isTurret2()) {
            // The second turret is a chin turret on a V.T.O.L and a rear turret on any other
            // config.
            if (!vehicle.get_config().contains("V.T.O.L")) {
                ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Rear Turret Equipment"+lt,0,(double)vehicle.getTurret2mass()));
            } else {
                ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Chin Turret Equipment"+lt,0,(double)vehicle.getTurret2mass()));
            }
        }
        if (vehicle.isSponsonturret()) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Sponson Turret Equipment"+lt,0,(double)vehicle.getSponsonturret_mass()));
        }
        if (vehicle.isPintle_mount()) {
            ves.add(new VehicleEquipment(-99,vehicle.get_id(),"Pintle Mount"+lt,0,(double)vehicle.getPintle_mount_mass()));
        }
        vehicle.setVehicle_equipments(ves);
    }

    public void RefreshViews() {
        // Every timer is reset to zero, so a step skipped on this pass reports 0 rather than an
        // old value.
        ts_changespinners = ts_battletechwriteback = ts_changemovement = ts_setcontrolvisibility = ts_calculateinternalstats =
                ts_calculateenginestats = ts_calculatemovement = ts_calculateheatsinks = ts_calculatearmor = ts_calculatestructure =
                        ts_calculatetarcomp = ts_calculateweapons = ts_calculatefactors1 = ts_calculatefactors2 = ts_calculateusedtons =
                                ts_criticalrefreshdetail = ts_criticalcheckdroptargets = ts_battletechchangearmormass = ts_battletechrefreshdetail =
                                        ts_printsummaries = ts_recalcbv = ts_all = ts_ascard = 0L;
        Long ts_all_s = System.currentTimeMillis();
        Long ts = System.currentTimeMillis();
        vehicle.CalculateFactors();
        ts_calculatefactors1 = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        if (loadcomplete) {
            // loadcomplete is false while the fragment calls run, so any handler they reach skips
            // its loadcomplete-guarded work, then it is set back to true.
            loadcomplete = false;
            if (battletechfragment != null) {
                ts = System.currentTimeMillis();
                battletechfragment.ChangeSpinners();
                ts_changespinners = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
                battletechfragment.WriteBack();
                ts_battletechwriteback = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
                battletechfragment.ChangeMovement();
                ts_changemovement = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
            }
            loadcomplete = true;
        }
        battletechfragment.SetControlVisibility();
        ts_setcontrolvisibility = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateInternalStats();
        ts_calculateinternalstats = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateEngineStats();
        ts_calculateenginestats = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateMovement();
        ts_calculatemovement = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateHeatSinks();
        ts_calculateheatsinks = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateStructure();
        ts_calculatestructure = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateArmor();
        ts_calculatearmor = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateTarcomp();
        ts_calculatetarcomp = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        CalculateWeapons();
        CalculateTurrets();
        // Runs after weapons and turrets so the generated turret entries use this pass's values.
        CalculateEquipments();
        ts_calculateweapons = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        // Factors are computed a second time so they reflect the rebuilt weapon, turret and
        // equipment lists.
        vehicle.CalculateFactors();
        ts_calculatefactors2 = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        vehicle.CalculateUsedTons();
        ts_calculateusedtons = System.currentTimeMillis() - ts;
        ts = System.currentTimeMillis();
        if (loadcomplete) {
            loadcomplete = false;
            if (battletechfragment != null) {
                battletechfragment.ChangeArmorMass();
                ts_battletechchangearmormass = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
                ReCalcBV(false);
                ts_recalcbv = System.currentTimeMillis() - ts;
                battletechfragment.RefreshDetail(true,true);
                ts_battletechrefreshdetail = System.currentTimeMillis() - ts;
                ts = System.currentTimeMillis();
            }
            detailfragment.PrintSummaries();
            battletechfragment.PrintSummaries();
            ts_printsummaries = System.currentTimeMillis() - ts;
            loadcomplete = true;
            if (detailfragment != null) {
                ts = System.currentTimeMillis();
                detailfragment.RefreshASCard();
                ts_ascard = System.currentTimeMillis() - ts;
            }
        }
        ts_all = System.currentTimeMillis() - ts_all_s;
    }

    public void ReCalcBV(boolean backgroundrecalc) {
        // Skipped unless on-the-fly recalculation is on or a background recalculation asks for it.
        if (recalcbvonthefly || backgroundrecalc) {
            bvcalctxt = "";
            MechCommon.BVResult tmpresult2 = vc.calcBV2(db,vehicle);
            // The same BV2 value is stored in the plain, hm and mf fields.
            vehicle.set_bv2(tmpresult2.bv);
            vehicle.set_bv2_hm(tmpresult2.bv);
            vehicle.set_bv2_mf(tmpresult2.bv);
            // The report lists BV2 first, then BV1, separated by a horizontal rule.
            bvcalctxt += tmpresult2.txt + "<hr/>";
            MechCommon.BVResult tmpresult1 = vc.calcBV1(db,vehicle);
            vehicle.set_bv(tmpresult1.bv);
            vehicle.set_bv1_w_c3(tmpresult1.bv_c3);
            vehicle.set_bv1_hm(tmpresult1.bv);
            vehicle.set_bv1_mf(tmpresult1.bv);
            bvcalctxt += tmpresult1.txt;

            costcalctxt = "";
            MechCommon.CostResult tmpotcalc = vc.CalculateCost(db,vehicle,this);
            vehicle.set_cost(tmpotcalc.cost);
            costcalctxt += tmpotcalc.txt;
        }
    }

    /**
     * Handlers do nothing until both fragments and their root views exist.
     */
    public boolean isEventBlocked() {
        if (detailfragment == null) return true;
        if (battletechfragment == null) return true;
        if (detailfragment.myrootview == null) return true;
        if (battletechfragment.myrootview == null) return true;
        return false;
    }

    public void OnTechChange(int ti) {
        if (isEventBlocked()) return;
        SaveData();
        // A tech value of 1 also turns case_eq on.
        if (ti==1) vehicle.setCase_eq(true);
        if (loadcomplete) {
            DeleteAllWeapons();
            battletechfragment.ChangeSpinners();
            OnArmorTypeChange(vehicle.get_armor_type());
            RefreshViews();
        }
    }
    public void OnConfigChange(String cs, int ci) {
        if (isEventBlocked()) return;
        // The old config and mass are read before SaveData so ChangeConfig gets the previous
        // config, and a mass change caused by the new config still reaches OnMassChange.
        String oc = vehicle.get_config();
        int om = vehicle.get_mass();
        SaveData();
        // A mass above the first tonnage limit for the config marks the vehicle as superheavy.
        if (vehicle.get_mass() > vc.getMaxTonnageToConfig(vehicle.get_config())[0].intValue()) vehicle.superheavy = true; else vehicle.superheavy = false;
        detailfragment.ConfigChange();
        battletechfragment.ChangeConfig(oc);
        OnArmorTypeChange(vehicle.get_armor_type());
        RefreshViews();
        if (vehicle.get_mass() != om) OnMassChange(vehicle.get_mass());
    }
    public void OnRulesChange(int rl) {
        if (isEventBlocked()) return;
        // The rules level is compared before it is stored. Weapons are cleared only when the level
        // goes down after loading has finished.
        if ((rl < vehicle.getRuleslevel()) && (loadcomplete)) DeleteAllWeapons();
        vehicle.setRuleslevel(rl);
        battletechfragment.ChangeConfig(vehicle.get_config());
        battletechfragment.SetControlVisibility();
        SaveData();
        detailfragment.ConfigChange();
        RefreshViews();
        battletechfragment.ChangeWeaponSelectTab(battletechfragment.weaponselect_tab);
    }

    public void OnFractionalAccountingChange() {
        if (isEventBlocked()) return;
        // Taken before SaveData so the old tonnage is still available when fractional accounting
        // is turned off.
        double tmparm = vehicle.get_armor_tonnage();
        SaveData();
        if (vehicle.isFractionalaccounting()) {
            // armor tonnage follows from the armor points
            tmparm = VehicleCommon.RoundToHalfUp((double)vehicle.get_armor_points()/(vehicle.get_armor_multi()*16.0),vehicle.isFractionalaccounting());
            vehicle.set_armor_tonnage(tmparm);
        } else {
            vehicle.set_armor_tonnage(MechCommon.RoundToHalfUp(tmparm,false));
        }
        DeleteAllWeapons();
        detailfragment.ConfigChange();
        battletechfragment.OnFractionalAccountingChange();
        RefreshViews();
    }
    public void OnMassChange(int mass) {
        if (isEventBlocked()) return;
        SaveData();
        if (vehicle.get_mass() > vc.getMaxTonnageToConfig(vehicle.get_config())[0].intValue()) vehicle.superheavy = true; else vehicle.superheavy = false;
        RefreshViews();
    }
    public void OnWalkingChange(int walking) {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
        battletechfragment.ChangeHeatsinks();
    }
    public void OnJumpingChange( int jumping) {
        if (isEventBlocked()) return;
        SaveData();
        // Any jumping change turns the sponson turret off.
        vehicle.setSponsonturret(false);
        detailfragment.JumpingChange();
        RefreshViews();
    }
    public void OnJumpJetTypeChange( String jetyp) {
        if (isEventBlocked()) return;
        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
    }
    public void OnMovementComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
    }
    public void OnEngineChange(String engine) {
        if (isEventBlocked()) return;
        SaveData();
        battletechfragment.ChangeMovement();
        CalculateEngineStats();
        battletechfragment.ChangeHeatsinks();
        RefreshViews();
    }
    public void OnEngineComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnHeatSinkTypeChange(String hst) {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnHeatComponentChange() {
        if (isEventBlocked()) return;
        SaveData();
        battletechfragment.ChangeHeatsinks();
        RefreshViews();
    }
    public void OnCockpitTypeChanged(String cockpittype) {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnCrewChange(String crew) {
        if (isEventBlocked()) return;
        SaveData();
        try {
            // Each crew member above the standard crew adds one crit and half a ton: a crew of 6
            // against a standard of 4 gives 2 crits and 1.0 ton.
            int difcrew = Integer.parseInt(vehicle.get_crew());
            if (difcrew > vehicle.getStandard_crew()) {
                vehicle.set_crewcrits(difcrew - vehicle.getStandard_crew());
                vehicle.set_crewmass((double)(difcrew - vehicle.getStandard_crew())*0.5);
            }
        } catch (Exception e) {
            vehicle.set_crewcrits(0);
            vehicle.set_crewmass(0.0);
        }
        RefreshViews();
    }
    public void OnEnviroSealingChange() {
        if (isEventBlocked()) return;
        SaveData();
        RefreshViews();
    }
    public void OnArmorTypeChange(String at) {
        if (isEventBlocked()) return;
        // Heat is adjusted only when the type really changes, so repeat calls with the same type
        // never stack the +10 or -10.
        if (!at.equals(vehicle.get_armor_type())) {
            if (at.contains("Stealth")) vehicle.ergwpnheat += 10;
            else if (vehicle.get_armor_type().contains("Stealth")) vehicle.ergwpnheat -= 10;
        }
        // With fractional accounting, armor is recomputed from the points. Without it, armor is
        // recomputed from the mass.
        if (vehicle.isFractionalaccounting()) OnArmorPointsChange("afront"); else OnArmorMassChange(0.0);
    }
}
