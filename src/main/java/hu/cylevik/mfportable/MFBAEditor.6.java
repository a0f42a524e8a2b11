package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Arrays;

/**
 * Activity for editing one MechDetail through a Battletech fragment and a detail fragment. Each
 * On...Change handler follows the same pattern: return if events are blocked, call SaveData,
 * adjust dependent fields, then call RefreshViews.
 */
public class MFBAEditor extends AppCompatActivity {

    public static DatabaseHandler db;
    BAEditorBattletechFragment battletechfragment;
    BAEditorFragment detailfragment;
    BACommon mc;
    int user_ttl;
    /**
     * Gates the fragment phases of RefreshViews and the DeleteAllWeapons calls in the handlers.
     * RefreshViews clears it while those phases run and sets it back to true afterwards.
     */
    boolean loadcomplete = false;
    /**
     * Set to true by the Null Sig, LPS and Void Sig handlers. Nothing in this class clears it.
     */
    boolean removecomparmor = false;
    MechDetail mech;
    String bvcalctxt;
    String costcalctxt;
    /**
     * When false, ReCalcBV only runs if force is true. RefreshViews passes false, so BV and cost
     * stay unchanged during a refresh.
     */
    boolean recalcbvonthefly;

    // Timings of the single steps of RefreshViews() in milliseconds
    Long ts_changespinners;
    Long ts_battletechwriteback;
    Long ts_changemovement;
    Long ts_setcontrolvisibility;
    Long ts_calculateinternalstats;
    Long ts_calculateenginestats;
    Long ts_calculatemovement;
    Long ts_calculateheatsinks;
    Long ts_calculatearmor;
    Long ts_calculatestructure;
    Long ts_calculatetarcomp;
    Long ts_calculateweapons;
    Long ts_calculatefactors1;
    Long ts_calculatefactors2;
    Long ts_calculateusedtons;
    Long ts_criticalrefreshdetail;
    Long ts_criticalcheckdroptargets;
    Long ts_battletechchangearmormass;
    Long ts_battletechrefreshdetail;
    Long ts_printsummaries;
    Long ts_recalcbv;
    Long ts_all;
    Long ts_ascard;

    /**
     * Recomputes every derived stat and then redraws both fragments. Every ts_ field is zeroed
     * first, so a skipped step reads 0 rather than the value from the previous refresh.
     */
    public void RefreshViews() {

        Long start = System.currentTimeMillis();
        Long zero = 0L;
        ts_changespinners = zero;
        ts_battletechwriteback = zero;
        ts_changemovement = zero;
        ts_setcontrolvisibility = zero;
        ts_calculateinternalstats = zero;
        ts_calculateenginestats = zero;
        ts_calculatemovement = zero;
        ts_calculateheatsinks = zero;
        ts_calculatearmor = zero;
        ts_calculatestructure = zero;
        ts_calculatetarcomp = zero;
        ts_calculateweapons = zero;
        ts_calculatefactors1 = zero;
        ts_calculatefactors2 = zero;
        ts_calculateusedtons = zero;
        ts_criticalrefreshdetail = zero;
        ts_criticalcheckdroptargets = zero;
        ts_battletechchangearmormass = zero;
        ts_battletechrefreshdetail = zero;
        ts_printsummaries = zero;
        ts_recalcbv = zero;
        ts_ascard = zero;
        ts_all = zero;

        // user_ttl 99 enables verbose logging
        if (user_ttl == 99)
            MFCommon.writeLog("MFBAEditor.RefreshViews", "Full refresh started");

        Long refreshstart = System.currentTimeMillis();

        // This is the first of two factor calculations. The second runs after all the Calculate*
        // steps below.
        mech.BACalculateFactors();
        ts_calculatefactors1 = System.currentTimeMillis() - start;

        Long stepstart = System.currentTimeMillis();
        if (user_ttl == 99)
            MFCommon.writeLog("MFBAEditor.RefreshViews", "Factors Calculated");

        // loadcomplete is cleared while refreshing so that fragment callbacks do not re-enter
        if (loadcomplete == true) {
            loadcomplete = false;
            BAEditorBattletechFragment btfragment = this.battletechfragment;
            if (btfragment != null) {
                btfragment.ChangeSpinners();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "battletechfragment Spinner changed");
                ts_changespinners = System.currentTimeMillis() - stepstart;

                stepstart = System.currentTimeMillis();
                this.battletechfragment.WriteBack();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "battletechfragment writeback ok");
                ts_battletechwriteback = System.currentTimeMillis() - stepstart;

                stepstart = System.currentTimeMillis();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "battletechfragment changemovement ok");
                ts_changemovement = System.currentTimeMillis() - stepstart;

                stepstart = System.currentTimeMillis();
            }
            // Restored even when battletechfragment is null, so only a value of true on entry is
            // preserved.
            loadcomplete = true;
        }

        // This call runs outside both loadcomplete blocks and needs battletechfragment to be set.
        this.battletechfragment.SetControlVisibility();
        ts_setcontrolvisibility = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateInternalStats();
        ts_calculateinternalstats = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateEngineStats();
        ts_calculateenginestats = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateMovement();
        ts_calculatemovement = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateHeatSinks();
        ts_calculateheatsinks = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateStructure();
        ts_calculatestructure = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateArmor();
        ts_calculatearmor = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateModularMounts();
        // This ts_ field holds the CalculateModularMounts timing.
        ts_calculatetarcomp = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        CalculateWeapons();
        ts_calculateweapons = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        mech.BACalculateFactors();
        ts_calculatefactors2 = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        mech.BACalculateUsedTons();
        ts_calculateusedtons = System.currentTimeMillis() - stepstart;

        stepstart = System.currentTimeMillis();
        if (user_ttl == 99)
            MFCommon.writeLog("MFBAEditor.RefreshViews", "all stats and factors calculated");

        // The second gated phase: BV, detail refresh, summaries and the AS card only run once
        // loading has completed.
        if (loadcomplete == true) {
            loadcomplete = false;

            if (this.battletechfragment != null) {
                // Passes false, so BV and cost are only recomputed when recalcbvonthefly is true.
                ReCalcBV(false);
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "bv calculation done");
                ts_recalcbv = System.currentTimeMillis() - stepstart;
                stepstart = System.currentTimeMillis();
            }

            if (this.battletechfragment != null) {
                ts_battletechchangearmormass = System.currentTimeMillis() - stepstart;
                this.battletechfragment.RefreshDetail(true, true);
                ts_battletechrefreshdetail = System.currentTimeMillis() - stepstart;
                stepstart = System.currentTimeMillis();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "battletechfragment refreshdetail");
            }

            detailfragment.PrintSummaries();
            this.battletechfragment.PrintSummaries();
            ts_printsummaries = System.currentTimeMillis() - stepstart;

            // Set back before RefreshASCard runs, so the AS card refresh sees loadcomplete as
            // true.
            loadcomplete = true;
            if (user_ttl == 99)
                MFCommon.writeLog("MFBAEditor.RefreshViews", "Summaries printed");

            if (detailfragment != null) {
                // Timed from its own start instead of stepstart. ts_all still includes this time.
                Long ascardstart = System.currentTimeMillis();
                detailfragment.RefreshASCard();
                if (user_ttl == 99)
                    MFCommon.writeLog("MFBAEditor.RefreshViews", "AS Card refreshed");
                ts_ascard = System.currentTimeMillis() - ascardstart;
            }
        }

        // Measured from refreshstart, so it excludes the zeroing and includes every step after it.
        ts_all = System.currentTimeMillis() - refreshstart;
    }

    /**
     * Rebuilds bvcalctxt and costcalctxt from empty and stores BV2, BV1 and cost on mech. When
     * skipped, both texts keep their previous contents.
     */
    public void ReCalcBV(boolean force) {
        if (recalcbvonthefly == true || force == true) {

            bvcalctxt = "";

            // BV2 is calculated before BV1, so the text holds the BV2 breakdown, then an HTML
            // rule, then the BV1 breakdown.
            MechCommon.BVResult result1 = mc.calcBV2(db, mech);
            mech.set_bv2(result1.bv);
            mech.set_bv2_hm(result1.bv);
            mech.set_bv2_mf(result1.bv);

            // Fill BV breakdown text
            bvcalctxt += result1.txt;
            bvcalctxt += "<br/><hr/><br/>";

            MechCommon.BVResult result2 = mc.calcBV1(db, mech);
            mech.set_bv(result2.bv);
            mech.set_bv1_w_c3(result2.bv_c3);
            mech.set_bv1_hm(result2.bv);
            mech.set_bv1_mf(result2.bv);

            // Fill BV breakdown text
            bvcalctxt += result2.txt;

            costcalctxt = "";
            MechCommon.CostResult costresult = mc.CalculateCost(db, mech, this);
            mech.set_cost(costresult.cost);

            // Fill Cost breakdown text
            costcalctxt += costresult.txt;

        }
    }

    /**
     * True until both fragments exist and both have their root views. Every handler returns at
     * once while this is true, so such changes are neither saved nor recalculated.
     */
    public boolean isEventBlocked(){
        if (detailfragment == null || battletechfragment == null || detailfragment.myrootview == null || battletechfragment.myrootview == null)
            return true;
        return false;
    }

    //--------------------------------------------------------------------
    // Battletech fragment events
    //--------------------------------------------------------------------

    public void OnTechChange(int intech_level_id, boolean techchange) {

        if (isEventBlocked())
            return;

        SaveData();

        // Runs after SaveData, so these resets overwrite whatever SaveData read back. Each id and
        // its object are set together to the id 0 entry.
        mech.setMotive_system_extension_id(0);
        mech.setMotive_system_extension(mc.getMotiveExtensionByMechtech_wpn_id(0));
        mech.non_ground_motive_system_id = 0;
        mech.non_ground_motive_system = mc.getJumpjettypeByMechtech_wpn_id(0);
        mech.setSpecial_physical_enhancement_id(0);
        mech.setSpecial_physical_enhancement(mc.getSpecial_physical_enhancementByMechtech_wpn_id(0));

        if (loadcomplete == true) {

            // Weapons are deleted only when techchange is true and loading has completed.
            if (techchange == true) DeleteAllWeapons();

            // change spinners
            battletechfragment.ChangeSpinners();

            // Unlike most handlers, there is no refresh here before loading completes.
            RefreshViews();
        }
    }

    public void OnWeightClassChange(String oldWeightClass, int index) {

        if (isEventBlocked())
            return;

        // The class is looked up from the passed name. Mass is then set to that class's weightmax
        // and the tech era to its startdate.
        mech.setBaclass(mc.getBAWeightClass(oldWeightClass));

        mech.setMass_in_kg(mech.getBaclass().weightmax);
        mech.setTech_era(mech.baclass.startdate);

        detailfragment.WeightClassChange();

        SaveData();

        battletechfragment.WeightClassChange();

        RefreshViews();
    }

    public void OnConfigChange(String oldConfig, int index) {

        if (isEventBlocked())
            return;

        // Read before SaveData, so this holds the previous config that is handed to ChangeConfig
        // at the end.
        String oldconfig = mech.get_config();

        SaveData();

        // The check ignores case, so "Quad" and "QUAD" both reset the non-ground motive system to
        // the id 0 entry.
        if(oldConfig.toLowerCase().contains("quad")){
            mech.non_ground_motive_system_id = 0;
            mech.non_ground_motive_system = mc.getJumpjettypeByMechtech_wpn_id(0);
        }

        if (loadcomplete == true) DeleteAllWeapons();
        RefreshViews();

        // These fragment updates run after RefreshViews, so they see the recalculated stats.
        detailfragment.ConfigChange();

        battletechfragment.ChangeConfig(oldconfig);
    }

    public void OnRulesChange(int index) {

        if (isEventBlocked())
            return;

        // Read before SaveData. A drop such as 3 to 2 deletes weapons, while a rise such as 2 to 3
        // keeps them.
        int oldlawslevel = mech.getRuleslevel();

        SaveData();

        // Delete weapons when the rules level was lowered
        if (mech.getRuleslevel() < oldlawslevel) {
            if (loadcomplete == true) DeleteAllWeapons();
        }

        RefreshViews();

    }

    public void OnMassChange(int index) {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnWalkingChange(int index) {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnJumpingChange(int index) {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();

    }

    public void OnJumpJetTypeChange(String oldJJTypeName) {
        if (isEventBlocked())
            return;
        // Id and object are stored together from the looked-up type before SaveData runs.
        BACommon.BAComponent old_jjtype = mc.getJumpjettypeByName(oldJJTypeName);
        mech.non_ground_motive_system_id = old_jjtype.mechtech_wpn_id;
        mech.setNon_ground_motive_system(old_jjtype);

        SaveData();

        battletechfragment.JumpJetTypeChange();

        RefreshViews();
    }

    public void OnMovementComponentChange(){

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnQuadveeMotiveChange(){

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnEngineChange(String enginetype) {

        if (isEventBlocked())
            return;

        SaveData();

        // Both of these also run again inside RefreshViews.
        CalculateEngineStats();
        CalculateHeatSinks();

        RefreshViews();
    }

    public void OnEngineComponentChange() {

        if (isEventBlocked())
            return;

        SaveData();

        // Configs containing "Land" lose partial wings and UMU after SaveData, so the stored
        // choice is overwritten before the refresh.
        if(mech.isPartialwing() && mech.get_config().contains("Land")) {
            mech.setPartialwing(false);
            MFCommon.ShowDialog("Partial Wings are prohibited on LAMs", "Warning", this);
        }

        if(mech.isUmu() && mech.get_config().contains("Land")) {
            mech.setUmu(false);
            MFCommon.ShowDialog("UMU System is prohibited on LAMs", "Warning", this);
        }

        RefreshViews();
    }

    public void OnComponentChange() {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnHeatSinkTypeChange(String oldHSType){
        if (isEventBlocked())
            return;
        // Read before SaveData so the comparison sees the previous type.
        String old_heatsink_type = mech.get_heatsink_type();
        SaveData();

        // reset the heat sink locations when the type has changed
        if (!mech.get_heatsink_type().equals(old_heatsink_type))
            mech.set_heatsink_location("");

        RefreshViews();
    }

    public void OnHeatComponentChange(boolean oldheatcheck) {

        if (isEventBlocked())
            return;

        // Taken before SaveData. Example: capacity 12 with 10 built in leaves 2 placed sinks;
        // dropping to 11 leaves 1, so the locations reset to "N/A".
        int old_heatsink_capacity = mech.get_heatsink_capacity();
        int old_builtinheatsinks = mech.getBuiltinheatsinks();

        SaveData();

        // The coolant pod location is cleared on every heat component change.
        mech.set_coolantpodlocation("");
        // Fewer non built-in heat sinks than before
        if (mech.get_heatsink_capacity() - mech.getBuiltinheatsinks() < old_heatsink_capacity - old_builtinheatsinks) {
            mech.set_heatsink_location("N/A");
        }

        RefreshViews();

    }

    public void OnInternalTypeChange(String oldIntType){

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnCockpitTypeChanged(String oldCockpitType){

        if (isEventBlocked())
            return;

        SaveData();

        // Configs containing "Industr" whose cockpit string lacks "FC" lose all four FCS types and
        // the targeting computer.
        if (mech.get_config().contains("Industr") && !mech.get_cockpits().contains("FC")){
            mech.setLrmfcstype("None");
            mech.setMrmfcstype("None");
            mech.setSrmfcstype("None");
            mech.setMmlfcstype("None");
            mech.setTarcomp(false);
        }

        RefreshViews();
    }

    public void OnGyroTypeChanged(String oldGyroType){

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnMeaChange() {

        if (isEventBlocked())
            return;

        SaveData();

        RefreshViews();
    }

    public void OnManipulatorChange(String oldManiName, String str) {

        if (isEventBlocked())
            return;

        oldManiName.contains("Cargo");

        SaveData();

        if (
                (str.equals("LA") && mech.getBa_left_manipulator().mount_in_pairs) ||
                        (str.equals("LA") && mech.getBa_right_manipulator().mount_in_pairs)
        ) {
            mech.setBa_right_manipulator(mech.getBa_left_manipulator());
            mech.setBa_right_manipulator_id(mech.getBa_left_manipulator_id());
        }

        if (
                (str.equals("RA") && mech.getBa_right_manipulator().mount_in_pairs) ||
                        (str.equals("LA") && mech.getBa_left_manipulator().mount_in_pairs)
        ) {
            mech.setBa_left_manipulator(mech.getBa_right_manipulator());
            mech.setBa_left_manipulator_id(mech.getBa_right_manipulator_id());
        }

        // Runs after any copy between arms, so actuators reflect both manipulators.
        CalculateHandActuators();


        RefreshViews();
    }

    public void OnArmorTypeChange(String oldArmorType) {
        if (isEventBlocked())
            return;
        SaveData();
        battletechfragment.ArmorTypeChange();
        RefreshViews();
    }

    public void OnModularMountChange(String location, String mountname) {

        if (isEventBlocked())
            return;

        battletechfragment.setMountCapacitySelector(location, mountname);

        // Captured before SaveData so that all four slots can be restored.
        BACommon.BAModularMount old_leftmount = mech.getBa_la_modularmount();
        BACommon.BAModularMount old_rightmount = mech.getBa_ra_modularmount();
        BACommon.BAModularMount old_ctmount1 = mech.getBa_ct_modularmount1();
        BACommon.BAModularMount old_ctmount2 = mech.getBa_ct_modularmount2();

        SaveData();

        // Counts the four slots whose id is in SQUAD_MOUNTS. For example, LA plus CT1 gives 2,
        // which rolls every slot back to its pre-SaveData mount.
        int squadmountcount = 0;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mech.getBa_la_modularmount_id())) squadmountcount++;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mech.getBa_ra_modularmount_id())) squadmountcount++;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mech.getBa_ct_modularmount_id1())) squadmountcount++;
        if (Arrays.asList(BACommon.SQUAD_MOUNTS).contains(mech.getBa_ct_modularmount_id2())) squadmountcount++;

        if (squadmountcount > 1){
            mech.setBa_la_modularmount(old_leftmount);
            mech.setBa_ra_modularmount(old_rightmount);
            mech.setBa_ct_modularmount1(old_ctmount1);
            mech.setBa_ct_modularmount2(old_ctmount2);
            // Ids are restored from the old mount objects so each id stays paired with its object.
            mech.setBa_la_modularmount_id(old_leftmount.mechtech_wpn_id);
            mech.setBa_ra_modularmount_id(old_rightmount.mechtech_wpn_id);
            mech.setBa_ct_modularmount_id1(old_ctmount1.mechtech_wpn_id);
            mech.setBa_ct_modularmount_id2(old_ctmount2.mechtech_wpn_id);
            MFCommon.ShowDialog("Only one Squad Weapon Mount enabled","warning",this);
        }

        battletechfragment.ModularMountChange();

        RefreshViews();
    }

    public void OnArmorPointsChange(){

        if (isEventBlocked())
            return;

        SaveData();
        RefreshViews();
    }

    public void OnNullSigChange(){
        if (isEventBlocked())
            return;

        SaveData();

        // NullSig incompatibilities:
        // Void Sig
        // TC
        // C3
        // Stealth Armor

        boolean nullsig_ok = true;
        // c3 systems prevent
        for(MechWeapon aweapon :mech.get_Mech_weapons()){
            // Any weapon whose id is in MechCommon.C3 blocks the device.
            if (Arrays.asList(MechCommon.C3).contains(aweapon.get_mechtech_wpn_id())) nullsig_ok = false;
        }
        if(mech.getTarcomp())nullsig_ok = false;

        if(mech.isVoidsignaturedevice()) nullsig_ok = false;

        if (mc.getArmortype(mech.get_armor_type()) == 2 /*"Stealth"*/) nullsig_ok = false;

        // The warning only appears when the device is requested and blocked. The device is cleared
        // below in either case.
        if (nullsig_ok == false && mech.isNullsignaturedevice())
            MFCommon.ShowDialog("Null Signature System cannot be mounted with " +
                    "Targeting Computer,Void Signature System,C3 Systems or Stealth Armor.","Warning",this);

        // The "Land" check overrides everything else: it clears the device even when all other
        // checks pass.
        if (mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Null Signature System cannot be mounted on LAMs.","Warning",this);
            mech.setNullsignaturedevice(false);
            mech.set_nullsignaturedevice_crits(0);
            mech.set_nullsignaturedevice_mass(0.0);
        } else
        if(nullsig_ok && mech.isNullsignaturedevice()){
            mech.setNullsignaturedevice(true);
            // A mounted device takes 7 crits and no mass; a cleared one takes 0 crits.
            mech.set_nullsignaturedevice_crits(7);
            mech.set_nullsignaturedevice_mass(0.0);
        }else{
            mech.setNullsignaturedevice(false);
            mech.set_nullsignaturedevice_crits(0);
            mech.set_nullsignaturedevice_mass(0.0);
        }

        removecomparmor = true;

        RefreshViews();

    }

    public void OnLPSChange(){

        if (isEventBlocked())
            return;

        SaveData();

        // Void Sig incompatible
        // Stealth Armor incompatible
        boolean lps_ok = true;
        if (mech.isVoidsignaturedevice()) lps_ok = false;
        if (mc.getArmortype(mech.get_armor_type()) == 2 /*"Stealth"*/) lps_ok = false;

        if (lps_ok == false && mech.isLPS())
            MFCommon.ShowDialog("Chameloen LPS cannot be mounted with" +
                    "Void Signature System or Stealth Armor.","Warning",this);

        if (mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Chameleon LPS cannot be mounted on LAMs.","Warning",this);
            mech.setLPS(false);
            mech.set_LPS_crits(0);
            mech.set_LPS_mass(0.0);
        } else
        if(lps_ok && mech.isLPS()){
            mech.setLPS(true);
            // A mounted LPS takes 6 crits and no mass.
            mech.set_LPS_crits(6);
            mech.set_LPS_mass(0.0);
        }else{
            mech.setLPS(false);
            mech.set_LPS_crits(0);
            mech.set_LPS_mass(0.0);
        }

        removecomparmor = true;

        RefreshViews();

    }

    public void OnVoidSigChange(){

        if (isEventBlocked())
            return;

        SaveData();

        // VoidSig incompatibilities:
        // Null Sig
        // Chameleon LPS
        // TC
        // C3
        // Stealth Armor

        boolean voidsig_ok = true;
        // c3 systems prevent
        for(MechWeapon aweapon :mech.get_Mech_weapons()){
            if (Arrays.asList(MechCommon.C3).contains(aweapon.get_mechtech_wpn_id())) voidsig_ok = false;
        }
        if(mech.getTarcomp())voidsig_ok = false;

        if(mech.isLPS()) voidsig_ok = false;

        if(mech.isNullsignaturedevice()) voidsig_ok = false;

        if (mc.getArmortype(mech.get_armor_type()) == 2 /*"Stealth"*/) voidsig_ok = false;

        if (voidsig_ok == false && mech.isVoidsignaturedevice())
            MFCommon.ShowDialog("Null Signature System cannot be mounted with " +
                    "Targeting Computer,Void Signature System,C3 Systems,Chameleon LPS or Stealth Armor.","Warning",this);

        if (mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Void Signature System cannot be mounted on LAMs.","Warning",this);
            mech.setVoidsignaturedevice(false);
            mech.set_voidsignaturedevice_crits(0);
            mech.set_voidsignaturedevice_mass(0.0);
        } else
        if(voidsig_ok && mech.isVoidsignaturedevice()){
            mech.setVoidsignaturedevice(true);
            // A mounted Void Sig takes 7 crits and no mass.
            mech.set_voidsignaturedevice_crits(7);
            mech.set_voidsignaturedevice_mass(0.0);
        }else{
            mech.setVoidsignaturedevice(false);
            mech.set_voidsignaturedevice_crits(0);
            mech.set_voidsignaturedevice_mass(0.0);
        }

        removecomparmor = true;

        RefreshViews();

    }

}
