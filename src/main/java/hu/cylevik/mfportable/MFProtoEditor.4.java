package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Prototype editor screen. RefreshViews recomputes every derived stat of the shared mech in a
 * fixed order, and later steps read values that earlier steps stored.
 */
public class MFProtoEditor extends AppCompatActivity {
    public static DatabaseHandler db;

    ProtoCommon mc;

    MechDetail mech;

    int user_ttl;

    ProtoEditorFragment detailfragment;
    ProtoEditorBattletechFragment battletechfragment;

    boolean loadcomplete = false;

    String costcalctxt;

    /***************** DEBUG INFO **********************************/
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
    /***************** DEBUG INFO **********************************/


    public void CalculateMovement() {
        // walking bonus
        int num_running = (int) Math.ceil(mech.getNum_walking() * 1.5) + GetRunningModifiers();
        if (mech.isGlider())
            num_running = 1;
        mech.setNum_running(num_running);

        String strWalk = Integer.toString(mech.getNum_walking());
        String strRun = Integer.toString(mech.getNum_running());
        String strJump = Integer.toString(mech.getNum_jumping());

        // triplestrength
        mech.set_triplestrength_crits(0);
        mech.set_triplestrength_mass(0);

        int _walking = mech.getNum_walking();
        int _running = mech.getNum_running();
        int _jumping = mech.getNum_jumping();
        int _bonusmp_wlk = 0;
        int _bonusmp_run = 0;
        int _bonusmp_jmp = 0;

        // super cooled myomer
        if (mech.getMyomertype().contains("Super-Cooled")) {
            mech.set_triplestrength_crits(1);
            mech.set_triplestrength_mass(0);
        }
        // triple strength myomer, the prototype version gives no MP bonus
        if (mech.getMyomertype().contains("Triple")) {
            if (! mech.getMyomertype().contains("Prototype")) {
                _walking = _walking + 1;
                // The bonus walk feeds every later running calculation. For example, walk 5
                // becomes 6 and run becomes 9.
                _running = (int) Math.ceil(_walking * 1.5);
                _bonusmp_wlk = 1;
                _bonusmp_run = 1;
            }
            mech.set_triplestrength_crits(1);
            mech.set_triplestrength_mass(0);
        }

        boolean ismasc = false;
        // masc for stuff extra to the triplestrength
        mech.set_masc_crits(0);
        mech.set_masc_tonnage(0);

        ismasc = (mech.getMyomertype().contains("Booster") ||  mech.getMyomertype().contains("PMB"));
        if (ismasc) {
            // 2.5% of the mass, so 8 tons gives 0.2.
            mech.set_masc_tonnage(mech._mass * 0.025);
            mech.set_masc_crits(0);
        }

        // boosters and superchargers raise the running MP
        if (ismasc || mech.isSupercharger()){
            _bonusmp_run = 1;
            if (ismasc && mech.isSupercharger())
                _running = (int) Math.ceil(_walking * 2.5);
            else
                _running = (int) Math.ceil(_walking * 2.0);
        }
        // winged
        boolean iswing = false;
        if (mech.isPartialwing()) {
            _bonusmp_jmp = 1;
            _jumping = mech.getNum_jumping() + 2;
            iswing = true;
            // Wing mass is 20% of the mech mass, so 5 tons gives 1.0.
            mech.set_partialwing_mass(mech._mass * 0.2);
            mech.set_partialwing_crits(1);
        } else {
            mech.set_partialwing_crits(0);
            mech.set_partialwing_mass(0);
        }

        // Bonus values show in brackets, such as "5 [6]". A stored bonus of -1 means none.
        if (_bonusmp_wlk == 1){
            strWalk = strWalk + " [" + Integer.toString(_walking) + "]";
            mech.setWalkingbonus(_walking);
        } else {
            mech.setWalkingbonus(-1);

        }

        if (_bonusmp_run == 1){
            // Running modifiers are added here only for the bonus figure; the base figure already
            // got them.
            _running = _running + GetRunningModifiers();
            strRun = strRun + " [" + Integer.toString(_running) + "]";
            mech.setRunningbonus(_running);
        } else {
            mech.setRunningbonus(-1);
        }

        // A jump bonus is shown only with a partial wing and at least one jump MP.
        if (mech.getNum_jumping() > 0 && _bonusmp_jmp == 1 && iswing){
            strJump = strJump + " [" + Integer.toString(_jumping) + "]";
            mech.setJumpingbonus(_jumping);
        } else {
            mech.setJumpingbonus(-1);
        }

        mech.set_walking(strWalk);
        mech.set_running(strRun);
        mech.set_jumping(strJump);

        // jump jet mass depends on the weight class, doubled for reference 817
        double jumpmass = 0;
        if (mech.getNum_jumping() > 0) {
            ProtoCommon.ProtoComponent jetquipment = mc.getJumpjetType(mech.jumpjettype);
            if (!mech.glider) {
                // Per jump MP: up to 5 tons costs 0.05, over 5 up to 9 costs 0.1, above 9 costs
                // 0.15. For example, 7 tons with 3 MP gives 0.3. Gliders carry no jet mass.
                if (mech._mass <= 5)
                    jumpmass = mech.getNum_jumping() * 0.05;
                if (mech._mass > 5 && mech._mass <= 9)
                    jumpmass = mech.getNum_jumping() * 0.1;
                if (mech._mass > 9)
                    jumpmass = mech.getNum_jumping() * 0.15;
                if (jetquipment.referenceid == 817)
                    jumpmass = jumpmass * 2;
            }
        }
        mech.set_jumping_crits(0);
        mech.set_jumping_mass(jumpmass);
    }

    public void CalculateHeatSinks() {
        // Used when the type lookup finds nothing.
        double hs_mass = 0.25;
        ProtoCommon.ProtoComponent hstype = mc.getHeatsinkType(mech.getHstype());

        if (hstype != null)
            hs_mass = hstype.mass;

        double hstypefactor = 1;
        if (mech.getHstype().contains("Double") || mech.getHstype().contains("Laser")) {
            if (mech.getTechbase_heatsink() == 0)
                hstypefactor = 2;
            else
                hstypefactor = 2;
        }
        // Rounds up. Weapon heat 7 with factor 2 gives 4 sinks, labelled with a dissipation of 8.
        int hsCount = (int) Math.ceil(mech.ergwpnheat / hstypefactor);

        mech.set_heatsink_capacity(hsCount);

        mech.set_heatsink_mass(hsCount * hs_mass);

        mech.set_heatsink_crits(0);

        if (mech.get_heatsink_crits() < 0)
            mech.set_heatsink_crits(0);
        if (mech.get_heatsink_mass() < 0)
            mech.set_heatsink_mass(0);
        String add = "";
        // The tech-base tag is added only for techbase 2.
        if (mech.getTechbase() == 2){
            if (mech.getTechbase_heatsink() == 0)
                add = " (IS)";
            else
                add =" (C)";
        }
        if (hstypefactor > 1)
            mech.set_heatsink_type(mech.getHstype() + add + " [" + (int) Math.floor(mech.get_heatsink_capacity() * hstypefactor) + "]");
        else
            mech.set_heatsink_type(mech.getHstype() + add);

        // Sinks never take crits here, so the location always reads "N/A".
        if (mech.get_heatsink_crits() == 0)
            mech.set_heatsink_location("N/A");

        // coolantpod
        mech.set_coolantpod(-1);
        mech.set_coolantpodcrits(0);
        mech.set_coolantpodlocation("");
        mech.set_coolantpodmass(0);

    }

    public void CalculateStructure(){
        // gyro
        mech.set_gyrotype("N/A");
        mech.set_gyromass(0);
        mech.set_gyrocrits(0);

        // cockpit
        ProtoCommon.ProtoComponent cockpittype = mc.getCockpitType(mech.get_cockpits());
        // Stores the code back from the looked-up type, so the field matches the table entry.
        mech.set_cockpits(cockpittype.code);
        mech.set_cockpitcrits(cockpittype.crits);
        mech.set_cockpitmass(cockpittype.mass);

        // armless
        mech.set_armless_crits(0);
        mech.set_armless_mass(0);

        mech.set_legactuator_crits(0);
        mech.set_actuator_crits(0);

        mech.set_la_aes_crits(0);
        mech.set_la_aes_mass(0);
        mech.set_ra_aes_crits(0);
        mech.set_ra_aes_mass(0);

        mech.set_enviro_sealing_crits(0);
        mech.set_enviro_sealing_mass(0);

        if (mech.isLa_aes()){
            mech.set_la_aes_crits(0);
            // The mass is divided by 35 and then rounded by RoundToHalfUp, honouring fractional
            // accounting. For example, 7 tons gives 0.2 before rounding.
            mech.set_la_aes_mass(MechCommon.RoundToHalfUp(mech.get_mass() / 35.0, mech.isFractionalaccounting()));
        } else {
            mech.set_la_aes_crits(0);
            mech.set_la_aes_mass(0);
        }

        if (mech.isRa_aes()){
            mech.set_ra_aes_crits(0);
            mech.set_ra_aes_mass(MechCommon.RoundToHalfUp(mech.get_mass() / 35.0, mech.isFractionalaccounting()));
        } else {
            mech.set_ra_aes_crits(0);
            mech.set_ra_aes_mass(0);
        }

        // internal structure per location
        mech._ihead = mech.protoweightparam.ihead;
        // The left torso slot carries the main gun's structure, or none without a main gun. Arms
        // get none on a quad.
        if (mech.isMaingun())
            mech._ilt = mech.protoweightparam.imaingun;
        else
            mech._ilt = 0;
        mech._irt = 0;
        mech._ict = mech.protoweightparam.ict;
        mech._ila = mech.isQuad() ? 0 : mech.protoweightparam.iarm;
        mech._ira = mech.isQuad() ? 0 : mech.protoweightparam.iarm;

        if (mech.isQuad())
            mech._ill = mech.protoweightparam.iquadleg;
        else
            mech._ill = mech.protoweightparam.ileg;
        mech._irl = 0;
    }

    public void CalculateArmor(){
        int mcrit = 0;

        mech.set_art(0);
        mech.set_arl(0);
        mech.set_actb(0);
        mech.set_altb(0);
        mech.set_artb(0);
        // Left torso armor is kept only when there is a main gun. The other unused slots are
        // always zeroed.
        if (!mech.isMaingun())
            mech.set_alt(0);

        double armormass = 0.05; // 0.05 tonnank felel meg 1 pont,
        ProtoCommon.ProtoComponent armortype = mc.getArmorType(mech.get_armor_type());
        if (armortype != null) {
            armormass = armortype.mass;
            mcrit = armortype.crits;
        }
        mech.set_armor_crits(mcrit);

        if (mcrit > 0)
            mech.set_armor_location("1 CT");

        int ap = mech.get_ahead() + mech.get_act() + mech.get_alt() + mech.get_ala() + mech.get_ara() + mech.get_alleg();

        mech.set_armor_points(ap);

        // For example, 20 points at the default 0.05 gives 1.0 ton.
        mech.set_armor_tonnage(ap * armormass);
    }


    /**
     * When several weapons share the id, the last match wins. Returns "-" when there is no match.
     */
    public String GetLocation(int id){
        String ret = "-";
        for (MechWeapon w : mech.get_Mech_weapons()){
            if (id == w.get_mechtech_wpn_id())
                ret = w.get_weaponloc();
        }
        return ret;
    }

    /**
     * Returns an empty string when no weapon has the id.
     */
    public String GetAmmoLocation(int id){
        String ret = "";
        for (MechWeapon w : mech.get_Mech_weapons()){
            if (id == w.get_mechtech_wpn_id())
                ret = w.get_weaponammo_loc();
        }
        return ret;
    }


    public void CalculateWeapons(){
        // The weapon list is rebuilt from scratch each pass. Entries dropped below are removed
        // from the mech, not just left out of the totals.
        List<MechWeapon> mWeapons = new ArrayList<>();
        double killotonnage = 0;
        int killcrits = 0;
        int ergwpnheat = 0;


        for (MechWeapon w : mech.get_Mech_weapons()) {

            if (! mc.IsNonWeapon(w.get_mechtech_wpn_id())) {

                // Only listed weapon or equipment ids count toward heat, minus the exception lists
                // and anything flagged "NHT".
                if ((Arrays.asList(VehicleCommon.ERGWPNS).contains(w.get_mechtech_wpn_id()) || Arrays.asList(VehicleCommon.ERGWPN_EQ_IDS).contains(w.mechtech_eq_id))
                        && (!Arrays.asList(VehicleCommon.ERGWPNS_EXCEPTIONS).contains(w.get_mechtech_wpn_id()) && !Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS_EQS).contains(w.mechtech_eq_id))
                        && !w.wpnfeatures.contains("NHT")) {
                    ergwpnheat = ergwpnheat + w.get_weaponheat();
                }

                if (w.get_mechtech_wpn_id() == 415) {
                    // Mass is 10% of the mech rounded up to the kilo, always placed in the torso.
                    // For example, 6 tons gives 0.6.
                    w._weaponmass = MechCommon.RoundToKiloUp(mech._mass * .1);
                    w._weaponloc = "T";
                }

                boolean addweapon = true;
                // Main gun weapons are dropped when the mech has no main gun, and arm weapons are
                // dropped on a quad.
                if ((w.get_weaponloc().contains("M") && ! mech.maingun))
                    addweapon = false;
                if ( (w.get_weaponloc().contains("A") && mech.quad)
                )
                    addweapon = false;

                if (addweapon){
                    mWeapons.add(w);
                    killotonnage = killotonnage + w._weaponmass;
                    killcrits = killcrits + w._weaponcrits;
                }
            }
        }
        if (mech.getNum_jumping() > 0){
            ProtoCommon.ProtoComponent jumpjet = mc.getJumpjetType(mech.jumpjettype);
            // Cost is jet cost x mass x MP squared. For example, 5 tons with 3 MP gives 45 times
            // the jet cost. Its mass does not count toward the weapon tonnage.
            mWeapons.add(new MechWeapon(-99, mech.get_id(), 1, jumpjet.code, "T", 0, 0, mech.get_jumping_crits(), mech.get_jumping_mass(), "N/A", jumpjet.referenceid, "",
                    "", "N", "", true, 0, "0", Double.toString(jumpjet.cost * mech._mass * mech.num_jumping * mech.num_jumping), "0", "", 0, "", "", 0, 0, 0, 74, false));

        }
        if (mech.isPartialwing()){
            mWeapons.add(new MechWeapon(-99, mech.get_id(), 1, "Partial Wing", "T", 0, 0, mech.get_partialwing_crits(), mech.get_partialwing_mass(), "N/A", 411, "",
                    "", "N", "", true, 0, "0", Double.toString(50000 * mech._partialwing_mass), "0", "", 0, "", "", 0, 0, 0, 256, false));
        }

        mech.set_Mech_weapons(mWeapons);
        mech.setWeaponcrits(killcrits);
        mech.setWeapontons(killotonnage);
        mech.setErgwpnheat(ergwpnheat);
    }


    public void RefreshViews(){
        Long ts_full_start = System.currentTimeMillis();

        ts_changespinners = 0L;
        ts_battletechwriteback = 0L;
        ts_changemovement= 0L;
        ts_setcontrolvisibility = 0L;
        ts_calculateinternalstats = 0L;
        ts_calculateenginestats = 0L;
        ts_calculatemovement = 0L;
        ts_calculateheatsinks = 0L;
        ts_calculatearmor = 0L;
        ts_calculatestructure = 0L;
        ts_calculatetarcomp = 0L;
        ts_calculateweapons = 0L;
        ts_calculatefactors1 = 0L;
        ts_calculatefactors2 = 0L;
        ts_calculateusedtons = 0L;
        ts_criticalrefreshdetail = 0L;
        ts_criticalcheckdroptargets = 0L;
        ts_battletechchangearmormass = 0L;
        ts_battletechrefreshdetail = 0L;
        ts_printsummaries = 0L;
        ts_recalcbv = 0L;
        ts_ascard = 0L;
        ts_all = 0L;

        if (user_ttl == 99)
            MFCommon.writeLog("MFProtoEditor.RefreshViews", "Full refresh started");

        Long ts_calc_start = System.currentTimeMillis();
        mech.ProtoCalculateFactors();
        // Measured from the start of the whole refresh.
        ts_calculatefactors1 = System.currentTimeMillis() - ts_full_start;

        Long ts_tmp = System.currentTimeMillis();

        if (user_ttl == 99)
            MFCommon.writeLog("MFProtoEditor.RefreshViews", "Factors Calculated");

        if (loadcomplete) {

            // Cleared while the fragment is updated and set again afterwards. If RefreshViews is
            // entered again from these calls, it skips this block instead of repeating it.
            loadcomplete = false;

            if (battletechfragment != null){
                battletechfragment.ChangeSpinners();

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "battletechfragment Spinner changed");

                ts_changespinners = System.currentTimeMillis() - ts_tmp;
                ts_tmp = System.currentTimeMillis();

                battletechfragment.WriteBack();

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "battletechfragment writeback ok");

                ts_battletechwriteback = System.currentTimeMillis() - ts_tmp;
                ts_tmp = System.currentTimeMillis();
            }

            loadcomplete = true;
        }

        battletechfragment.SetControlVisibility();
        ts_setcontrolvisibility = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateInternalStats();
        ts_calculateinternalstats = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateEngineStats();
        ts_calculateenginestats = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateMovement();
        ts_calculatemovement = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();


        CalculateStructure();
        ts_calculatestructure = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateArmor();
        ts_calculatearmor = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateModularMounts();
        ts_calculatetarcomp = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        // Runs after CalculateMovement because the jump jet and partial wing entries added here
        // take their crits and mass from it. Runs before CalculateHeatSinks because the weapon
        // heat summed here sets the sink count.
        CalculateWeapons();
        ts_calculateweapons = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        CalculateHeatSinks();
        ts_calculateheatsinks = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        // Runs again so the factors see the values just recalculated above.
        mech.ProtoCalculateFactors();
        ts_calculatefactors2 = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();

        mech.ProtoCalculateUsedTons();
        ts_calculateusedtons = System.currentTimeMillis() - ts_tmp;
        ts_tmp = System.currentTimeMillis();


        if (user_ttl == 99)
            MFCommon.writeLog("MFProtoEditor.RefreshViews", "all stats and factors calculated");

        if (loadcomplete) {
            // Same guard as above, held across the BV, detail and summary refresh.
            loadcomplete = false;
            if (battletechfragment != null){
                ReCalcBV(false);

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "bv calculation done");

                ts_recalcbv = System.currentTimeMillis() - ts_tmp;
                ts_tmp = System.currentTimeMillis();
            }
            if (battletechfragment != null){
                ts_battletechchangearmormass = System.currentTimeMillis() - ts_tmp;

                battletechfragment.RefreshDetail(true, true);
                ts_battletechrefreshdetail = System.currentTimeMillis() - ts_tmp;
                ts_tmp = System.currentTimeMillis();

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "battletechfragment refreshdetail");
            }


            detailfragment.PrintSummaries();
            battletechfragment.PrintSummaries();

            ts_printsummaries = System.currentTimeMillis() - ts_tmp;

            loadcomplete = true;

            if (user_ttl == 99)
                MFCommon.writeLog("MFProtoEditor.RefreshViews", "Summaries printed");

            if (detailfragment != null){
                ts_tmp = System.currentTimeMillis();

                detailfragment.RefreshASCard();

                if (user_ttl == 99)
                    MFCommon.writeLog("MFProtoEditor.RefreshViews", "AS Card refreshed");

                ts_ascard = System.currentTimeMillis() - ts_tmp;
            }
        }

        ts_all = System.currentTimeMillis() - ts_calc_start;

    }


    String bvcalctxt;
    boolean recalcbvonthefly;

    public void ReCalcBV(boolean force){

        // Skipped unless on-the-fly recalculation is on or the caller forces it.
        if (recalcbvonthefly || force) {

            bvcalctxt = "";
            MechCommon.BVResult calcresult = mc.calcBV2(db, mech);
            // The same BV is written to all three BV2 fields, and likewise for BV1 below.
            mech.set_bv2(calcresult.bv);
            mech.set_bv2_hm(calcresult.bv);
            mech.set_bv2_mf(calcresult.bv);
            // BV2 and BV1 texts are joined with a rule between them.
            bvcalctxt = bvcalctxt + calcresult.txt + "<br/><hr/><br/>";

            calcresult  = mc.calcBV1(db, mech);
            mech.set_bv(calcresult.bv);
            mech.set_bv1_w_c3(calcresult.bv_c3);
            mech.set_bv1_hm(calcresult.bv);
            mech.set_bv1_mf(calcresult.bv);
            bvcalctxt = bvcalctxt + calcresult.txt;

            costcalctxt = "";
            MechCommon.CostResult costresult = mc.CalculateCost(db, mech, this);
            mech.set_cost(costresult.cost);
            costcalctxt = costcalctxt + costresult.txt;

        }
    }

    public boolean isEventBlocked(){
        // Events stay blocked until both fragments and their root views exist.
        return detailfragment == null || battletechfragment == null || detailfragment.myrootview == null  || battletechfragment.myrootview == null;
    }





}
