package hu.cylevik.mfportable;

import androidx.appcompat.app.AppCompatActivity;
import java.util.Arrays;

/**
 * Mech editor activity. Each handler returns at once while isEventBlocked(), calls SaveData,
 * applies rule adjustments to mech, and then calls RefreshViews.
 */
public class MFMechEditor extends AppCompatActivity {


    MechCommon mc;
    MechDetail mech;
    boolean removecomparmor = false;
    MechEditorBattletechFragment battletechfragment;
    MechEditorFragment detailfragment;



    /**
     * The walking value is read before SaveData so that an increase can be detected. Only an
     * increase clears the heat sink location.
     */
    public void OnWalkingChange(int num_walking){
        if(isEventBlocked()){
            return;
        }
        int walking = mech.getNum_walking();
        SaveData();
        if(mech.getNum_walking() > walking){
            mech.set_heatsink_location("");
        }
        RefreshViews();
        battletechfragment.ChangeHeatsinks(true);
    }

    public void OnJumpingChange(int num_jumping){
        if(isEventBlocked()){
            return;
        }
        SaveData();

        if((num_jumping == 0)&&(mech.get_config().contains("Land"))){
            MFCommon.ShowDialog("Land Air Mechs should mount at least 1 jump jet","Error",this);
            mech.setNum_jumping(mech.getNum_jumping());
            mech.set_jumping(mech.get_jumping());
        }

        // Any change in jumping clears the ammo location of weapons with these ids, whatever the
        // new count is.
        for(int i = 0;i<mech.get_Mech_weapons().size();i++){
            if((mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==608)||(mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==614)||(mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==1402)||(mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==83)||(mech.get_Mech_weapons().get(i).get_mechtech_wpn_id()==412)){
                mech.get_Mech_weapons().get(i).set_weaponammo_loc("");
            }
        }

        detailfragment.JumpingChange();
        RefreshViews();
    }

    public void OnJumpJetTypeChange(String jumpjets){
        if(isEventBlocked()){
            return;
        }

        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
    }

    public void OnMovementComponentChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
        battletechfragment.ChangeHeatsinks(true);
    }

    public void OnQuadveeMotiveChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        battletechfragment.ChangeMovement();
        RefreshViews();
    }

    public void OnEngineChange(String engine){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        battletechfragment.ChangeMovement();
        CalculateEngineStats();
        CalculateHeatSinks();
        battletechfragment.ChangeHeatsinks(true);
        RefreshViews();
    }

    public void OnEngineComponentChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        // Partial wings and UMU are cleared on any config containing "Land", with one dialog each.
        if(mech.isPartialwing() && mech.get_config().contains("Land")){
            mech.setPartialwing(false);
            MFCommon.ShowDialog("Partial Wings are prohibited on LAMs","Warning",this);
        }
        if(mech.isUmu() && mech.get_config().contains("Land")){
            mech.setUmu(false);
            MFCommon.ShowDialog("UMU System is prohibited on LAMs","Warning",this);
        }
        battletechfragment.ChangeMovement();
        RefreshViews();
    }
    public void OnComponentChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        RefreshViews();
    }

    public void OnHeatSinkTypeChange(String heatsink){
        if(isEventBlocked()){
            return;
        }
        // The type is captured before SaveData. Only an actual change of type resets the heat sink
        // location to "N/A".
        String heat = mech.get_heatsink_type();
        SaveData();
        if(!mech.get_heatsink_type().equals(heat)){
            mech.set_heatsink_location("N/A");
        }
        RefreshViews();
    }

    public void OnHeatSinkCapacityChange(){
        if(isEventBlocked()){
            return;
        }
        int capacity = mech.get_heatsink_capacity();
        SaveData();
        // Only a capacity decrease resets the location. An increase keeps the existing placement.
        if(capacity>mech.get_heatsink_capacity()){
            mech.set_heatsink_location("N/A");
        }
        RefreshViews();
        battletechfragment.ChangeHeatsinks(true);
    }

    /**
     * Compares capacity minus built-in sinks before and after SaveData. Example: capacity 12 with
     * 10 built in gives 2 external sinks, and dropping to 1 resets the location. The coolant pod
     * location is always cleared.
     */
    public void OnHeatComponentChange(boolean move){
        if(isEventBlocked()){
            return;
        }
        int capacity = mech.get_heatsink_capacity();
        int builtin = mech.getBuiltinheatsinks();
        SaveData();
        mech.set_coolantpodlocation("");
        if((mech.get_heatsink_capacity()- mech.getBuiltinheatsinks())<(capacity-builtin)){
            mech.set_heatsink_location("N/A");
        }
        battletechfragment.ChangeHeatsinks(move);
        RefreshViews();
    }

    public void OnInternalTypeChange(String internaltype){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        battletechfragment.ChangeInternalType();
        RefreshViews();
    }

    public void OnCockpitTypeChanged(String CockpitType) {
        if(isEventBlocked()){
            return;
        }
        SaveData();
        // Industrial configs whose cockpits string lacks "FC" lose every FCS type and the
        // targeting computer, whichever cockpit was picked.
        if((mech.get_config().contains("Industr"))&&(mech.get_cockpits().contains("FC")==false)){
            mech.setLrmfcstype("None");
            mech.setMrmfcstype("None");
            mech.setSrmfcstype("None");
            mech.setMmlfcstype("None");
            mech.setTarcomp(false);
        }
        RefreshViews();
    }

    public void OnGyroTypeChanged(String Gyrotype) {
        if(isEventBlocked()){
            return;
        }
        SaveData();
        RefreshViews();
    }

    public void OnEnviroSealingChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        RefreshViews();
    }

    public void OnArmActuatorChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        CalculateHandActuators();
        RefreshViews();
    }

    /**
     * Resets the armor location, then with fractional accounting rederives tonnage from the placed
     * points, and otherwise redistributes points from the current tonnage.
     */
    public void OnArmorTypeChange(String armortype){
        if(isEventBlocked()){
            return;
        }
        mech.set_armor_location("N/A");
        if(mech.isFractionalaccounting()){
            OnArmorPointsChange("ahead");
        }else{
            OnArmorMassChange(0);
        }
    }

    /**
     * Spreads the available armor points over the locations in proportion to each location's
     * maximum. The head is filled first, and the remaining locations share one ratio of points
     * left to capacity left. Front torsos get 80% of their share and side rear torsos 20%. The
     * center rear takes whatever is then left, up to its free capacity. Leftover points are then
     * pushed into center, left and right front torso, in that order.
     */
    public void AutoDistributeArmor(){
        int armor_points_left = mech.getArmor_points_available();
        if (armor_points_left > mech.get_maxarmor()) {
            armor_points_left = mech.get_maxarmor();
        }
        int ahead = 0;
        if (armor_points_left > mech.get_ahead_max()) {
            ahead = mech.get_ahead_max();
            mech.set_ahead(ahead);
            armor_points_left = armor_points_left - mech.get_ahead_max();
        } else {
            ahead = armor_points_left;
            mech.set_ahead(armor_points_left);
            armor_points_left = 0;
        }
        // Example: 100 available, get_maxarmor 200, head max 9. The head takes 9, and the ratio is
        // 91/191 ≈ 0.476, so an arm with max 20 gets floor(9.53) = 9.
        double ratio = ((double) armor_points_left / ((double) mech.get_maxarmor() - (double) mech.get_ahead_max()));
        int ara = (int) Math.floor(((double) mech.get_ara_max() * ratio));
        if (ara > mech.get_ara_max()) {
            ara = mech.get_ara_max();
        }
        int ala = (int) Math.floor(((double) mech.get_ala_max() * ratio));
        if (ala > mech.get_ala_max()) {
            ala = mech.get_ala_max();
        }
        int alleg = (int) Math.floor(((double) mech.get_alleg_max() * ratio));
        if (alleg > mech.get_alleg_max()) {
            alleg = mech.get_alleg_max();
        }
        int acl = 0;
        if(mech.tripod) {
            acl = (int) Math.floor(((double) mech.get_acl_max() * ratio));
            if (acl > mech.get_acl_max()) {
                acl = mech.get_acl_max();
            }
        }
        int arl = (int) Math.floor(((double) mech.get_arl_max() * ratio));
        if (arl > mech.get_arl_max()) {
            arl = mech.get_arl_max();
        }
        int act = (int) Math.floor(((double) mech.get_act_max() * 0.8 * ratio));
        if (act > mech.get_act_max()) {
            act = mech.get_act_max();
        }
        // The center front is subtracted here, before the side fronts are computed, so that actb
        // below sees only what the fronts did not take.
        armor_points_left = armor_points_left - ara - ala - act - alleg - arl - acl;
        int alt = (int) Math.floor(((double) mech.get_alt_max() * 0.8 * ratio));
        if (alt > mech.get_alt_max()) {
            alt = mech.get_alt_max();
        }
        int art = (int) Math.floor(((double) mech.get_art_max() * 0.8 * ratio));
        if (art > mech.get_art_max()) {
            art = mech.get_art_max();
        }
        armor_points_left = armor_points_left - alt - art;
        int altb = (int) Math.floor(((double) mech.get_alt_max() * 0.2 * ratio));
        int artb = (int) Math.floor(((double) mech.get_art_max() * 0.2 * ratio));
        // actb is the remainder after all fronts and the side rears, capped so that act + actb
        // never exceeds get_act_max().
        int actb = armor_points_left - altb - artb;
        if(actb > mech.get_act_max()-act) {
            actb = (mech.get_act_max()-act);
        }
        // Flooring in every location leaves points over. Each pass below recomputes the remainder
        // from the full available total, not from a running balance.
        armor_points_left = mech.getArmor_points_available() - mech.get_ahead() - ara - ala - alt - art - act - alleg - acl - arl - actb - altb - artb;
        if ((armor_points_left > 0) && ((act + actb) < mech.get_act_max())) {
            act = act + armor_points_left;
            // Caps each front so that front plus rear stays within that torso's maximum.
            if ((act + actb) > mech.get_act_max()) {
                act = (mech.get_act_max() - actb);
            }
            armor_points_left = mech.getArmor_points_available() - mech.get_ahead() - ara - ala - alt - art - act - alleg - acl - arl - actb - altb - artb;
        }
        if ((armor_points_left > 0) && ((alt + altb) < mech.get_alt_max())) {
            alt = alt + armor_points_left;
            if ((alt + altb) > mech.get_alt_max()) {
                alt = (mech.get_alt_max() - altb);
            }
            armor_points_left = mech.getArmor_points_available() - mech.get_ahead() - ara - ala - alt - art - act - alleg - acl - arl - actb - altb - artb;
        }
        if ((armor_points_left > 0) && ((art + artb) < mech.get_art_max())) {
            art = art + armor_points_left;
            if ((art + artb) > mech.get_art_max()) {
                art = (mech.get_art_max() - artb);
            }
            armor_points_left = mech.getArmor_points_available() - mech.get_ahead() - ara - ala - alt - art - act - alleg - acl - arl - actb - altb - artb;
        }
        mech.set_ala(ala);
        mech.set_ara(ara);
        mech.set_alt(alt);
        mech.set_art(art);
        mech.set_act(act);
        mech.set_alleg(alleg);
        mech.set_acl(acl);
        mech.set_arl(arl);
        mech.set_actb(actb);
        mech.set_altb(altb);
        mech.set_artb(artb);
        // From here on, ahead holds the total of points placed in all locations, not just the
        // head.
        ahead = mech.get_ahead() + mech.get_act() + mech.get_alt() + mech.get_art() + mech.get_ala() + mech.get_ara() + mech.get_alleg() + mech.get_acl() + mech.get_arl() + mech.get_actb() + mech.get_altb() + mech.get_artb();
        // Points per ton are 16 * get_armor_multi(), so 8 * multi is half a ton of points. When at
        // least that much is unplaced, the tonnage is rederived from the placed total. For
        // example, with multi 1, 90 points gives 90/16 = 5.625 tons before RoundToHalfUp.
        if(armor_points_left>=mech.get_armor_multi()*8) {
            double armorPoints = (double) ahead;
            double possibletons = MechCommon.RoundToHalfUp(armorPoints/(mech.get_armor_multi()*16),mech.isFractionalaccounting());
            int possiblepoints = (int) Math.floor(possibletons*16*mech.get_armor_multi());
            mech.set_armor_tonnage(possibletons);
            mech.setArmor_points_available(possiblepoints);
            armor_points_left = mech.getArmor_points_available() - ahead;
        }
        mech.setArmor_points_remaining(armor_points_left);
        mech.set_armor_points(ahead);

    }

    public void OnArmorMassChange(double armortype){
        if(isEventBlocked()){
            return;
        }

        SaveData();
        CalculateArmor();
        AutoDistributeArmor();
        RefreshViews();
    }

    /**
     * Location values are captured before SaveData so that the whole edit can be rolled back if
     * the new total exceeds get_maxarmor().
     */
    public void OnArmorPointsChange(String location){
        if(isEventBlocked()){
            return;
        }
        int oldahead = mech.get_ahead();
        int oldact = mech.get_act();
        int oldactb = mech.get_actb();
        int oldala = mech.get_ala();
        int oldara = mech.get_ara();
        int oldalt = mech.get_alt();
        int oldaltb = mech.get_altb();
        int oldart = mech.get_art();
        int oldartb = mech.get_artb();
        int oldalleg = mech.get_alleg();
        int oldarl = mech.get_arl();
        int oldacl = mech.get_acl();

        SaveData();

        CalculateArmor();

        double armorPoints = (double) (mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb());
        if((mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb()) > mech.get_maxarmor()){
            mech.set_ahead(oldahead);
            mech.set_act(oldact);
            mech.set_actb(oldactb);
            mech.set_ala(oldala);
            mech.set_ara(oldara);
            mech.set_alt(oldalt);
            mech.set_altb(oldaltb);
            mech.set_art(oldart);
            mech.set_artb(oldartb);
            mech.set_alleg(oldalleg);
            mech.set_acl(oldacl);
            mech.set_arl(oldarl);
            armorPoints = (double) (mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb());
        }
        // Tonnage always follows the placed points here. Example: multi 1 and 100 points gives
        // 6.25 tons before rounding, and points available become floor(tons * 16).
        double possibletons = MechCommon.RoundToHalfUp(armorPoints/(mech.get_armor_multi()*16),mech.isFractionalaccounting());
        int possiblepoints = (int) Math.floor(possibletons*16*mech.get_armor_multi());
        mech.set_armor_tonnage(possibletons);
        mech.setArmor_points_available(possiblepoints);
        int pointsleft = mech.getArmor_points_available() - (mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb());
        mech.setArmor_points_remaining(pointsleft);
        mech.set_armor_points((mech.get_ahead()+mech.get_act()+mech.get_alt()+mech.get_art()+mech.get_ala()+mech.get_ara()+mech.get_alleg()+mech.get_acl()+mech.get_arl()+mech.get_actb()+mech.get_altb()+mech.get_artb()));

        RefreshViews();
    }

    public void OnNullSigChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        // Null signature is disallowed alongside any weapon id in MechCommon.C3, a targeting
        // computer, a void signature device, or armor type code 2.
        boolean possible = true;
        for(MechWeapon wpn:mech.get_Mech_weapons()){
            if(Arrays.asList(MechCommon.C3).contains(wpn.get_mechtech_wpn_id())){
                possible = false;
            }
        }
        if(mech.getTarcomp()){
            possible = false;
        }
        if(mech.isVoidsignaturedevice()){
            possible = false;
        }
        if(mc.getArmortype(mech.get_armor_type())==2){
            possible = false;
        }
        if((possible==false)&&(mech.isNullsignaturedevice())){
            MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems or Stealth Armor.","Warning",this);
        }
        // The LAM rule is checked after the compatibility warning, so both dialogs can appear. The
        // device is always cleared on LAMs.
        if(mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Null Signature System cannot be mounted on LAMs.","Warning",this);
            mech.setNullsignaturedevice(false);
            mech.set_nullsignaturedevice_crits(0);
            mech.set_nullsignaturedevice_mass(0);
        }else if((possible)&&(mech.isNullsignaturedevice())){
            mech.setNullsignaturedevice(true);
            // 7 crits, plus 1 more on tripods.
            mech.set_nullsignaturedevice_crits((mech.tripod?1:0)+7);
            mech.set_nullsignaturedevice_mass(0);
        }else{
            mech.setNullsignaturedevice(false);
            mech.set_nullsignaturedevice_crits(0);
            mech.set_nullsignaturedevice_mass(0);
        }
        // Set whether or not the device ended up mounted.
        removecomparmor = true;
        RefreshViews();
    }


    public void OnLPSChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();

        // Only void signature and armor type code 2 block the LPS. C3 and a targeting computer do
        // not.
        boolean possible = true;
        if(mech.isVoidsignaturedevice()){
            possible = false;
        }
        if(mc.getArmortype(mech.get_armor_type())==2){
            possible = false;
        }
        if((possible==false)&&(mech.isLPS())){
            MFCommon.ShowDialog("Chameloen LPS cannot be mounted withVoid Signature System or Stealth Armor.","Warning",this);
        }
        if(mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Chameleon LPS cannot be mounted on LAMs.","Warning",this);
            mech.setLPS(false);
            mech.set_LPS_crits(0);
            mech.set_LPS_mass(0);
        }else if((possible)&&(mech.isLPS())){
            mech.setLPS(true);
            // 6 crits, plus 1 on tripods.
            mech.set_LPS_crits((mech.tripod?1:0)+6);
            mech.set_LPS_mass(0);
        }else{
            mech.setLPS(false);
            mech.set_LPS_crits(0);
            mech.set_LPS_mass(0);
        }
        removecomparmor = true;
        RefreshViews();
    }

    public void OnVoidSigChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        // Void signature checks the same conflicts as null signature, plus the LPS and null
        // signature itself.
        boolean possible = true;
        for(MechWeapon wpn:mech.get_Mech_weapons()){
            if(Arrays.asList(MechCommon.C3).contains(wpn.get_mechtech_wpn_id())){
                possible = false;
            }
        }
        if(mech.getTarcomp()){
            possible = false;
        }
        if(mech.isLPS()){
            possible = false;
        }
        if(mech.isNullsignaturedevice()){
            possible = false;
        }
        if(mc.getArmortype(mech.get_armor_type())==2){
            possible = false;
        }
        if((possible==false)&&(mech.isVoidsignaturedevice())){
            MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems,Chameleon LPS or Stealth Armor.","Warning",this);
        }
        if(mech.get_config().contains("Land")){
            MFCommon.ShowDialog("Void Signature System cannot be mounted on LAMs.","Warning",this);
            mech.setVoidsignaturedevice(false);
            mech.set_voidsignaturedevice_crits(0);
            mech.set_voidsignaturedevice_mass(0);
        }else if((possible)&&(mech.isVoidsignaturedevice())){
            mech.setVoidsignaturedevice(true);
            mech.set_voidsignaturedevice_crits((mech.tripod?1:0)+7);
            mech.set_voidsignaturedevice_mass(0);
        }else{
            mech.setVoidsignaturedevice(false);
            mech.set_voidsignaturedevice_crits(0);
            mech.set_voidsignaturedevice_mass(0);
        }
        removecomparmor = true;
        RefreshViews();
    }

    public void OnTarcompChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        // The targeting computer is blocked by void or null signature. The industrial rule below
        // overrides both and always clears it.
        boolean possible = true;
        if(mech.isVoidsignaturedevice()){
            possible=false;
        }
        if(mech.isNullsignaturedevice()){
            possible=false;
        }
        if((possible==false)&&(mech.getTarcomp())){
            MFCommon.ShowDialog("Targeting Computer is not enabled for units with Void Signature System or Null Signature System","Warning",this);
        }
        if((mech.get_config().contains("Industr"))&&(mech.get_cockpits().contains("FC")==false)){
            MFCommon.ShowDialog("Targeting Computer cannon be mounted in Industrimechs without Advanced Fire Control","Warning",this);
            mech.setTarcomp(false);
        }else if((possible)&&(mech.getTarcomp())){
            mech.setTarcomp(true);
        }else{
            mech.setTarcomp(false);
        }

        RefreshViews();
    }

    public void OnBlueShieldChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        // The LAM reset happens before the crit and mass step, so a LAM always ends with 0 crits
        // and 0 mass.
        if(mech.get_config().contains("Land")){
            mech.setBlueshield(false);
            MFCommon.ShowDialog("Blue Shield System cannot be mounted on LAMs.","Warning",this);
        }
        if(mech.isBlueshield()){
            // 7 crits (8 on tripods) and mass 3 whenever mounted.
            mech.set_blueshield_crits((mech.tripod?1:0)+7);
            mech.set_blueshield_mass(3);
        }else{
            mech.set_blueshield_crits(0);
            mech.set_blueshield_mass(0);
        }
        removecomparmor = true;
        RefreshViews();
    }
    public void OnCaseChange(){
        if(isEventBlocked()){
            return;
        }
        SaveData();
        RefreshViews();
    }


}
