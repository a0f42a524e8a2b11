package hu.cylevik.mfportable;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Arrays;

/**
 * Prototype editor screen. Every change handler returns at once while events are blocked;
 * otherwise it stores the form into the mech and then redraws.
 */
public class MFProtoEditor extends AppCompatActivity{

    ProtoCommon mc;
    MechDetail mech;
    ProtoEditorFragment detailfragment;
    ProtoEditorBattletechFragment battletechfragment;

    boolean loadcomplete=false;

    public void OnTechChange(int internaltechsource, boolean changeinternals){
        if(isEventBlocked()) {return;}
        SaveData();
        // Data is saved even during loading, but the spinners and weapons are touched only once
        // loading is complete.
        if(loadcomplete) {
            if (changeinternals) DeleteAllWeapons();
            battletechfragment.ChangeSpinners();
            RefreshViews();
        }
    }

    public void OnConfigChange(String config){
        if(isEventBlocked()) {return;}
        // Read before SaveData, which stores the new config; the fragments still need the previous
        // one.
        String oldconfig=mech.get_config();
        ProtoCommon.ProtoConfig sp1;
        sp1=mc.getProtoConfig(config);
        // Spinner positions are rule levels offset by 2. If the new config needs a higher level,
        // the rules spinner is raised before saving.
        if(sp1.ruleslevel > mech.ruleslevel)
        {
            ((Spinner) detailfragment.myrootview.findViewById(R.id.rules)).setSelection(sp1.ruleslevel-2);
        }
        SaveData();
        // Weapons are cleared only after loading finishes, so filling the form on open keeps the
        // loaded weapons.
        if(loadcomplete) {
            DeleteAllWeapons();
        }
        RefreshViews();
        detailfragment.ConfigChange();
        battletechfragment.ChangeConfig(oldconfig);
    }

    public void OnRulesChange(int pos){
        if(isEventBlocked()) {return;}
        int oldpos=mech.getRuleslevel();

        // Going below the config's minimum puts the spinner back to its old level and returns
        // without saving anything.
        if(mech.protoconfig.ruleslevel > pos)
        {
            ((Spinner) detailfragment.myrootview.findViewById(R.id.rules)).setSelection(oldpos-2);
            MFCommon.NotifyUser("Configuration minimum rule level is " + Integer.toString(mech.protoconfig.ruleslevel), MFProtoEditor.this);
            return;
        }
        SaveData();
        // Weapons are dropped only when the rules level went down, not when it went up.
        if(mech.getRuleslevel() < oldpos) if(loadcomplete) {DeleteAllWeapons();  } //rules level lowered: drop the weapons
        RefreshViews();
    }

    public void OnMassChange(int mass){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnWalkingChange(int mass){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnJumpingChange(int mass){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }
    public void OnJumpJetTypeChange(String type){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnMovementComponentChange(){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnEngineChange(String type){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnEngineComponentChange(){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnArmActuatorChange(){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnComponentChange(){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnHeatSinkTypeChange(String sinktype){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnHeatComponentChange(boolean clanmachine){
        if(isEventBlocked()) {return;}
        RefreshViews();
    }

    public void OnInternalTypeChange(String type) {
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnCockpitTypeChanged(String type){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnArmorTypeChange(String type){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void AutoDistributeArmor(){
        int maxarmor=(mech.isMaingun()?mech.protoweightparam.armor_factor_with_main_gun:mech.protoweightparam.armor_factor_without_main_gun);

        // Each location's maximum is scaled by this share and rounded down. For example, 20 points
        // of a 40 maximum gives 0.5, so an arm maximum of 7 becomes 3.
        double multiplier = (double) mech._armor_points /(double) maxarmor;

        int risk_ara = (int)Math.floor((double)mech._ara_max * multiplier);
        if(risk_ara > mech.get_ara_max()) {risk_ara = mech.get_ara_max();}

        int risk_ala = (int)Math.floor((double)mech._ala_max * multiplier);
        if(risk_ala > mech.get_ala_max()) {risk_ala = mech.get_ala_max();}

        int risk_a_leg = (int)Math.floor((double)mech._alleg_max * multiplier);
        if(risk_a_leg > mech.get_alleg_max()) {risk_a_leg = mech.get_alleg_max();}

        int risk_a_head = (int)Math.floor(mech.get_ahead_max() * multiplier);
        if(risk_a_head > mech.get_ahead_max()) {risk_a_head = mech.get_ahead_max();}

        int risk_a_ct = (int)Math.floor((double)mech.get_act_max() * multiplier);
        if(risk_a_ct > mech.get_act_max()) {risk_a_ct = mech.get_act_max();}

        int risk_a_rt=0;

        // Torso armor is used only with a main gun; otherwise it stays 0.
        if(mech.isMaingun()) {
            risk_a_rt = (int)Math.floor(mech.get_alt_max() * multiplier);
            if (risk_a_rt > mech.get_alt_max()) {
                risk_a_rt = mech.get_alt_max();
            }
        }

        mech.set_ala(risk_ala);
        mech.set_ara(risk_ara);
        mech.set_alt(risk_a_rt);
        mech.set_act(risk_a_ct);
        mech.set_alleg(risk_a_leg);
        // Rear and other locations are zeroed.
        mech.set_art(0);
        mech.set_arl(0);
        mech.set_actb(0);
        mech.set_altb(0);
        mech.set_artb(0);

        // Because of rounding down, the sum can be below the requested points, so the stored total
        // is replaced by what was actually placed.
        int aFinal = mech.get_ahead() + mech.get_act() + mech.get_alt() + mech.get_ala() + mech.get_ara() + mech.get_alleg();
        mech.set_armor_points(aFinal);
    }

    public void OnArmorPointsChange(String armorpoints){
        if(isEventBlocked()) {return;}
        SaveData();
        RefreshViews();
    }

    public void OnFCSChange(){
        if(isEventBlocked()) {return;}
        // Old fire control types are captured before SaveData overwrites them, so weapons can be
        // swapped from old to new.
        String a=mech.getLrmfcstype();
        String b=mech.getMmlfcstype();
        String c=mech.getSrmfcstype();
        String d=mech.getMrmfcstype();
        SaveData();
        // Industrial configs without an FC cockpit get every missile fire control reset to None
        // and the targeting computer switched off.
        if(mech.get_config().contains("Industr") && !mech.get_cockpits().contains("FC") && (!mech.getLrmfcstype().contains("None") || !mech.getMrmfcstype().contains("None") || !mech.getSrmfcstype().contains("None") || !mech.getMmlfcstype().contains("None"))){
            MFCommon.ShowDialog("Advanced Missile FC cannon be mounted onto Industrimechs without Advanced Fire Control","Warning",MFProtoEditor.this);
            mech.setLrmfcstype("None");
            mech.setSrmfcstype("None");
            mech.setMrmfcstype("None");
            mech.setMmlfcstype("None");
            mech.setTarcomp(false);
        }
        else {
            SwapWeaponsToArtemis(a,b,c,d);
        }
        RefreshViews();
    }

    /**
     * The order matters: stats are reset before both fragments write back, and factors are
     * recalculated only after both have written.
     */
    public void SaveData(){
        if(isEventBlocked()) {return;}
        ResetStats();
        detailfragment.WriteBack();
        battletechfragment.WriteBack();
        mech.ProtoCalculateFactors();
    }

    public void CalculateWeaponStats(){
        int weapon_cnt=0;
        double weapon_tons=0;
        for(MechWeapon w : mech.get_Mech_weapons()){
            if(!mc.IsNonWeapon(w.get_mechtech_wpn_id())){
                weapon_cnt+=w.get_weaponcrits();
                weapon_tons+=w.get_weaponmass();
            }
        }
        mech.setWeaponcrits(weapon_cnt);
        mech.setWeapontons(weapon_tons);
    }

    public boolean AddWeapon(int weaponcount, String tag, Mechtech_wpn wpn, int rounds, int editmech_weaponindex, String troop_type)//only 1 weapon_id/add / edit
    {
        // Saved first, so the per-location counts and tons used below are current.
        SaveData();
        //mixed tech: tag the weapon with its tech base
        String clantag="";
        if(mech.getTechbase()==2){
            clantag=wpn._usedby==0?" (IS)":"";
            clantag=wpn._usedby==1?" (C)":clantag;
        }

        MechCommon.MechStat ms = ProtoCommon.GetStats(wpn,mech.get_mass(),mech.get_config(), true);

        // Ammo tons are rounds times kg per shot divided by 1000, rounded up. For example, 10
        // rounds at 50 kg gives 0.5.
        double ammoweight = (rounds > 0?MechCommon.RoundToKiloUp((double)rounds*((double)ms.ammo_kg_per_shot*0.001)):0);
        double total_weight = ((double)weaponcount*(double)ms.mass)+ammoweight;

        int total_crit = weaponcount*ms.crit_p;
        int weaponheat = ms.heat*weaponcount;

        if(Arrays.asList(ProtoCommon.ERGWPNS).contains(wpn._id) || Arrays.asList(ProtoCommon.ERGWPN_EQ_IDS).contains(wpn._mechtech_eq_id))
        {
            if(!Arrays.asList(ProtoCommon.ERGWPNS_EXCEPTIONS).contains(wpn._id) && !Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS_EQS).contains(wpn._mechtech_eq_id) && !wpn.getAux1().contains("NHT")) weaponheat=ms.heat*weaponcount;
        }

        //equipment 819: fixed weight by mass, always mounted in the torso
        if(wpn.get_id()==819){
            if(mech.get_mass() < 6) total_weight=0.25; if(mech.get_mass() >= 6 && mech.get_mass() <= 9) total_weight=0.5; if(mech.get_mass() > 9) total_weight=1;
            tag="T";
        }

        //checking weapon_id slots for main gun/torso/arms
        int currenttagweapon_crit=0; //main gun, torso, left arm, right arm
        double currenttagweapon_mass=0; //main gun, torso, left arm, right arm
        int maxslot=0; //main gun, torso, left arm, right arm
        double maxtons=0;
        // The "(R)" marker is removed before lookup. A tag not listed here keeps both limits at 0,
        // so the add is rejected.
        switch(tag.replace("(R)", "")){
            case "M": //Main gun
                currenttagweapon_crit=mech.maingunweaponcnt;
                currenttagweapon_mass=mech.maingunweapontons;
                maxslot=mech.protoconfig.main_gun_limit;
                maxtons=mech.protoconfig.main_gun_limit_tons;
                break;
            case "T":
                currenttagweapon_crit=mech.torsoweaponcnt;
                currenttagweapon_mass=mech.torsoweapontons;
                maxslot=mech.protoconfig.torso_limit;
                maxtons=mech.protoconfig.torso_limit_tons;
                break;
            case "LA":
                currenttagweapon_crit=mech.leftarmweaponcnt;
                currenttagweapon_mass=mech.leftarmweapontons;
                maxslot=mech.protoconfig.arms_limit;
                maxtons=mech.protoconfig.arms_limit_tons;
                break;
            case "RA":
                currenttagweapon_crit=mech.rightarmweaponcnt;
                currenttagweapon_mass=mech.rightarmweapontons;
                maxslot=mech.protoconfig.arms_limit;
                maxtons=mech.protoconfig.arms_limit_tons;
                break;
        }

        // When editing, the entry being replaced is taken off the location totals so it does not
        // count against itself.
        if(editmech_weaponindex>-1) {
            currenttagweapon_crit -= mech.mech_weapons.get(editmech_weaponindex)._weaponcnt;
            currenttagweapon_mass -= mech.mech_weapons.get(editmech_weaponindex)._weaponmass;
        }

        if((currenttagweapon_crit+weaponcount)>maxslot) {
            MFCommon.ShowDialog("Equipment cannot be mounted to this location (no more slots)","warning",MFProtoEditor.this);
            return false;
        }

        // The tonnage limit leaves out ammo weight.
        if((currenttagweapon_mass+(total_weight-ammoweight))>maxtons) {
            MFCommon.ShowDialog("Equipment cannot be mounted to this location (no more free tons)","warning",MFProtoEditor.this);
            return false;
        }

        MechWeapon wpn_new=new MechWeapon(-99, mech.get_id(),weaponcount,wpn.get_wpn_hmpname(),tag,weaponheat,rounds,total_crit,MechCommon.RoundToKilo(total_weight),"",wpn.get_id(),wpn.get_rangetxt(),wpn.get_tohit(),wpn.get_tc(),wpn.get_damage(),false,(int)Math.floor(wpn.get_ammo()),wpn.get_heat(),wpn._eq_cost,wpn._ammo_cost,"",0,"","",0,0,0,wpn.get_mechtech_eq_id(),wpn._weapontype,wpn._explode_with_damage,wpn._on_roll_two,wpn.aux3,wpn.aux4,wpn.aux1,false);
        if(clantag.length()>0) wpn_new._weaponname+=clantag;

        // An index of -1 appends; any other value replaces that entry.
        if(editmech_weaponindex == -1) {
            mech.get_Mech_weapons().add(wpn_new);
        } else {
            mech.get_Mech_weapons().set(editmech_weaponindex, wpn_new);
        }

        CalculateWeapons();
        RefreshViews();
        return true;
    }

    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn wpn,String fire_control_type){
        String norm_ms = wpn.get_wpn_hmpname();

        int edb = mech.getTechbase_internal();
        int mwb = mech.getTechbase();

        if(mwb==2){
            // On a mixed-tech mech, a "(C" or "(IS" in the name overrides the internal tech base
            // (1 or 0).
            edb = norm_ms.contains("(C")?1:edb;
            edb = norm_ms.contains("(IS")?0:edb;
        }

        norm_ms = !norm_ms.contains("MML")?MechCommon.NormalizeWeaponName(norm_ms):norm_ms;
        // Any existing fire control suffix is removed so it is not added twice. MML names skip
        // normalizing.
        norm_ms = norm_ms.replace("w/ Artemis IV","").replace("w/ Artemis V","").replace("w/ Apollo","").replace("w/Apollo","").replace("+Art.IV","").replace("+Art.V","").trim();

        int crit = 0;
        double mass = 0;
        String ams = "";

        // If none of the three types matches, the suffix stays empty and the plain weapon is
        // looked up.
        if (fire_control_type.contains("Artemis IV")) {
            ams = " w/ Artemis IV";
            mass = 1;
            crit = 1;
        }
        if (fire_control_type.contains("Artemis V")) {
            ams = " w/ Artemis V";
            mass = 1.5;
            crit = 2;
        }
        if (fire_control_type.contains("Apollo")) {
            ams = " w/Apollo";
            crit = 1;
            mass = 1;
        }

        Mechtech_wpn returner = DatabaseHandler.getWeaponByName(norm_ms+ams, edb);

        //no catalog weapon with this fire control: rename the given one and add the fire control's mass and crits
        if (returner == null) {
            // This changes the given object in place. A comma decimal is accepted. If either parse
            // fails, both base values stay 0, so only the fire control's own mass and crits
            // remain.
            wpn.set_wpn_name(norm_ms + ams);
            wpn.set_wpn_shortname(norm_ms + ams);
            wpn.set_wpn_hmpname(norm_ms + ams);
            double c = 0;
            int i = 0;
            try {
                double parsed = Double.parseDouble(wpn.get_mass().replace(",", ".") );
                i = Integer.parseInt(wpn.get_crit());
                c = parsed;
            } catch (Exception x) {
            }
            c += mass;
            wpn.set_mass(Double.toString( c ));
            i += crit;
            wpn.set_crit(Integer.toString(i));
            return wpn;
        }

        // The catalog entry's mass and crits are replaced with the given weapon's values plus the
        // fire control's. If parsing fails, the catalog values are kept.
        try {
            double c = Double.parseDouble(wpn.get_mass().replace(",", ".").trim());
            c += mass;
            returner.set_mass(Double.toString( c ));
            int i = Integer.parseInt(wpn.get_crit());
            i += crit;
            returner.set_crit(Integer.toString(i));
        } catch (Exception x) {
        }

        return returner;
    }

    public void DeleteWeapon(int i){
        mech.get_Mech_weapons().remove(i);
        CalculateWeapons();
        RefreshViews();
    }

    public void DeleteAllWeapons(){
        mech.get_Mech_weapons().clear();
        RefreshViews();
    }
}
