package hu.cylevik.mfportable;

import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Battle armor editor: change events for targeting computer, blue shield, turrets, physical
// weapons and FCS, adding, looking up and deleting weapons, and the edit status report.
public class MFBAEditor extends AppCompatActivity {
    MechDetail mech;
    BACommon mc;

    BAEditorBattletechFragment battletechfragment;
    BAEditorFragment detailfragment;

    final DecimalFormat dc = MFCommon.dc;

    boolean removecomparmor = false;

    public void OnTarcompChange() {
        if (isEventBlocked()) return;
        SaveData();

        boolean tarcomp=true;

        if (mech.isVoidsignaturedevice()) tarcomp=false;
        if (mech.isNullsignaturedevice()) tarcomp=false;

        // This only warns. The checkbox is cleared by the else branch below, because tarcomp is
        // false there.
        if ((! tarcomp) && (mech.getTarcomp())) {
            MFCommon.ShowDialog("Targeting Computer is not enabled for units with Void Signature System or Null Signature System", "Warning", this);
        }

        // An industrial unit without an FC cockpit always loses the targeting computer, whatever
        // the signature devices are.
        if ((mech.get_config().contains("Industr")) && (! mech.get_cockpits().contains("FC"))) {
            MFCommon.ShowDialog("Targeting Computer cannon be mounted in Industrimechs without Advanced Fire Control", "Warning", this);
            mech.setTarcomp(false);
        }
        else {
            if ((tarcomp) && (mech.getTarcomp())) {
                mech.setTarcomp(true);
            }
            else mech.setTarcomp(false);
        }


        RefreshViews();
    }

    public void OnBlueShieldChange() {
        if (isEventBlocked()) return;
        SaveData();

        if (mech.get_config().contains("Land")) {
            mech.setBlueshield(false);
            MFCommon.ShowDialog("Blue Shield System cannot be mounted on LAMs.", "Warning", this);
        }


        // This runs after the LAM check, so a LAM always ends with zero blue shield slots and
        // mass. The shield costs a fixed 7 slots and a mass of 3.
        if (mech.isBlueshield()) {
            mech.set_blueshield_crits(7);
            mech.set_blueshield_mass(3);
        }
        else {
            mech.set_blueshield_crits(0);
            mech.set_blueshield_mass(0);
        }


        removecomparmor = true;

        RefreshViews();
    }

    public void OnCaseChange() {
        if (isEventBlocked()) return;
        SaveData();

        RefreshViews();
    }


    public void OnTurretChange() {
        if (isEventBlocked()) return;
        SaveData();

        if ((! mech.get_cockpits().contains("Torso")) && (mech.isTurret_head())) {
            MFCommon.ShowDialog("Head Turret is available only with Torso Mounted Cockpit", "Warning", this);
            mech.setTurret_head(false);
        }

        if ((mech.get_config().contains("Quad")) && ((mech.isTurret_lt()) || (mech.isTurret_rt()))) {
            mech.setTurret_quad(true);

            // With both sides selected, both are cleared rather than one kept, so the user has to
            // choose again.
            if ((mech.isTurret_lt()) && (mech.isTurret_rt())) {
                MFCommon.ShowDialog("Only one Quad Turret is enabled", "Warning", this);
                mech.setTurret_rt(false);
                mech.setTurret_lt(false);
            }
        }
        else {
            mech.setTurret_quad(false);
        }

        // Move weapons off turrets that are no longer available
        for (int a=0;a< mech.get_Mech_weapons().size();a++) {
            if  (((!mech.isTurret_lt()) && (mech.get_Mech_weapons().get(a).get_weaponloc().contains("LT(T"))) ||
                 ((!mech.isTurret_rt()) && (mech.get_Mech_weapons().get(a).get_weaponloc().contains("RT(T"))) ||
                 ((!mech.isTurret_head()) && (mech.get_Mech_weapons().get(a).get_weaponloc().contains("HD(T")))) {
                mech.get_Mech_weapons().get(a).set_weaponloc(mech.get_Mech_weapons().get(a).get_weaponloc().replace("(T)",""));
            }
        }

        removecomparmor = true;

        RefreshViews();
    }



    public void OnPhysicalWeaponChange(String selectedItem) {
        if (isEventBlocked()) return;
        SaveData();

        // A "None" selection zeroes that arm and empties its damage text. The totals below are
        // always the sum of both arms.
        if (!mech.getLeftarmphysical().contains("None")) {
            MechCommon.MechStat stat = BACommon.GetStats(DatabaseHandler.getWeaponById(mech.getLeftarmphysical_wpnid()),mech.get_mass(),mech.get_config(),mech.isFractionalaccounting());
            mech.set_la_phys_crits(stat.crit);
            mech.set_la_phys_mass(stat.mass);
            mech.set_la_phys_damage(stat.damage );
        }
        else {
            mech.set_la_phys_crits(0);
            mech.set_la_phys_mass(0);
            mech.set_la_phys_damage("");
        }

        if (!mech.getRightarmphysical().contains("None")) {
            MechCommon.MechStat stat = BACommon.GetStats(DatabaseHandler.getWeaponById(mech.getRightarmphysical_wpnid()),mech.get_mass(),mech.get_config(),mech.isFractionalaccounting());
            mech.set_ra_phys_crits(stat.crit);
            mech.set_ra_phys_mass(stat.mass);
            mech.set_ra_phys_damage(stat.damage );
        }
        else {
            mech.set_ra_phys_crits(0);
            mech.set_ra_phys_mass(0);
            mech.set_ra_phys_damage("");
        }

        mech.set_physical_crits(mech.get_la_phys_crits()+mech.get_ra_phys_crits());
        mech.set_physical_mass(mech.get_la_phys_mass()+mech.get_ra_phys_mass());

        CalculateHandActuators();

        RefreshViews();
    }


    public void OnFCSChange() {
        if (isEventBlocked()) return;

        // The four old missile FCS types are read before SaveData, because SaveData writes the
        // fragment selections back into the unit and would overwrite them. SwapWeaponsToArtemis
        // needs both the old and the new types.
        String lrm_fcs_old = mech.getLrmfcstype();
        String mml_fcs_old = mech.getMmlfcstype();
        String srm_fcs_old = mech.getSrmfcstype();
        String mrm_fcs_old = mech.getMrmfcstype();


        SaveData();

        boolean addfcs=true;
        if (mech.get_config().contains("Industr")) {
            if (!mech.get_cockpits().contains("FC")) {
                // An industrial unit without an FC cockpit cannot take any missile FCS. All four
                // are reset to None and the targeting computer is cleared. The weapon swap is then
                // skipped, so existing weapon names stay as they are.
                if ((!mech.getLrmfcstype().contains("None")) || (!mech.getMrmfcstype().contains("None")) || (!mech.getSrmfcstype().contains("None")) || (!mech.getMmlfcstype().contains("None"))) {
                    addfcs = false;

                    MFCommon.ShowDialog("Advanced Missile FC cannon be mounted onto Industrimechs without Advanced Fire Control", "Warning", this);
                    mech.setLrmfcstype("None");mech.setSrmfcstype("None");mech.setMrmfcstype("None");mech.setMmlfcstype("None");mech.setTarcomp(false);
                }
            }
        }


        if (addfcs) {
            SwapWeaponsToArtemis(lrm_fcs_old, mml_fcs_old, srm_fcs_old, mrm_fcs_old);
        }

        RefreshViews();
    }


    public void OnAvailabilityRatingChange() {
        if (isEventBlocked()) return;
        SaveData();

        RefreshViews();
    }

    /**
     * The order matters. Stats are reset, both fragments write back, and only then are the factors
     * recalculated from the written values. This also returns early while events are blocked, so
     * it can be called from any handler.
     */
    public void SaveData() {
        if (isEventBlocked()) return;
        ResetStats();
        detailfragment.WriteBack();
        battletechfragment.WriteBack();

        mech.BACalculateFactors();
    }

    public void CalculateWeaponStats() {
        int weaponcrits=0;
        double weapontons=0;

        for (MechWeapon wpn: mech.get_Mech_weapons()) {
            // Non-weapon equipment is excluded from weapon slots and tons.
            if (!mc.IsNonWeapon(wpn.get_mechtech_wpn_id())) {
                weaponcrits += wpn.get_weaponcrits();
                weapontons += wpn.get_weaponmass();
            }
        }

        mech.setWeaponcrits(weaponcrits);
        mech.setWeapontons(weapontons);
    }


    public void AddWeapon(int location_id, String location, Mechtech_wpn wpn, int ammo_count, int replace_weapon_id,String pre_dwpcrits, boolean addtodwp) {
        SaveData();

        String aux="";
        // Only a mixed tech base (2) tags names with (IS) or (C), based on _usedby.
        if (mech.getTechbase()==2) {
            if (wpn._usedby==0) aux=" (IS)";
            if (wpn._usedby==1) aux=" (C)";
        }

        MechCommon.MechStat stamech = BACommon.GetStats(wpn, mech.get_mass(),mech.get_config(),true);

        double totalmass = 0;
        // Ammo mass comes from a per-shot weight in kg, e.g. 10 shots at 50 kg give 0.5 t, rounded
        // up to the kilogram. location_id then multiplies the per-unit mass and slots, e.g. mass
        // 0.15 with location_id 2 adds 0.3.
        if (ammo_count>0) totalmass = MechCommon.RoundToKiloUp(((double) ammo_count) * (stamech.ammo_kg_per_shot*0.001)  );
        totalmass += (stamech.mass*location_id);

        int totalcrit = stamech.crit_ba*location_id;

        // AP equipment takes no slots, but the missile branch below can still add ammo slots.
        if (Arrays.asList(BACommon.AP_EQUIPMENT_IDS).contains(wpn.get_mechtech_eq_id())) totalcrit=0;

        // Handle missile FCS differently
        if (Arrays.asList(BACommon.MISSILE_EQUIPMENT_IDS).contains(wpn.get_mechtech_eq_id())) {
            // Missile ammo takes one slot per 4 shots, rounded up, e.g. 5 shots take 2 slots. A
            // DWP mount adds 10 kg here.
            totalcrit += (int) (Math.ceil(ammo_count/4.0));
            if (addtodwp) totalmass += 0.01;
        }
        else {
            // ammo_count grows by floor(location_id * ammo), e.g. 2 * 1.5 gives 3. A DWP mount
            // takes 75% of the mass rounded up to 5 kg, e.g. 0.4 t becomes 0.3 t. It also forces
            // exactly 1 slot and sets the DWP flag.
            ammo_count += (int) Math.floor(location_id*wpn.get_ammo());

            if (addtodwp) {
                totalmass = MechCommon.RoundTo5KiloUp(totalmass*0.75);
                mech.setDWP(true);
                totalcrit = 1;
            }
        }

        // Weapon id 624 always ends with zero mass. This overrides every adjustment above.
        if (wpn.get_id()==624) totalmass = 0;


        // A new record gets the id -99. The DWP flag is stored as 1 or 0.
        MechWeapon weapon = new MechWeapon(-99, mech.get_id(), location_id, wpn.get_wpn_hmpname(), location, 0, ammo_count, totalcrit, totalmass, "", wpn.get_id(), wpn.get_rangetxt(), wpn.get_tohit(), wpn.get_tc(), wpn.get_damage(), false, (int) Math.floor(wpn.get_ammo()), wpn.get_heat(), wpn._eq_cost, wpn._ammo_cost,"",0,"","",0,(addtodwp) ? 1 : 0,0,wpn.get_mechtech_eq_id(),wpn._weapontype,wpn._explode_with_damage,wpn._on_roll_two,wpn.aux3,wpn.aux4,wpn.aux1,false);

        if (aux.length()>0) weapon._weaponname+=aux;

        // -1 original ID means new weapon
        if (replace_weapon_id == -1) {
            mech.get_Mech_weapons().add(weapon);
        }
        // Replace operation
        else {
            mech.get_Mech_weapons().set(replace_weapon_id, weapon);
        }

        CalculateWeapons();

        RefreshViews();

    }

    /**
     * Any existing Artemis or Apollo suffix is stripped, the one for fcs is appended, and the
     * result is looked up by name. An fcs with none of the three names gives an empty suffix and
     * no extra mass or slots, which yields the bare weapon.
     */
    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn wpn, String fcs) {

        String lookup = wpn.get_wpn_hmpname();

        int usedby = mech.getTechbase_internal();

        // On a mixed tech base, the (C) or (IS) tag in the name decides which side the lookup
        // uses.
        if (mech.getTechbase()==2) {
            if (lookup.contains("(C")) usedby = 1;
            if (lookup.contains("(IS")) usedby = 0;
        }

        // MML names bypass normalization.
        if (! lookup.contains("MML")) {
            lookup = MechCommon.NormalizeWeaponName(lookup);
        }

        String sufix="";

        lookup = lookup.replace("w/ Artemis IV","").replace("w/ Artemis V","").replace("w/ Apollo","");
        lookup = lookup.replace("w/Apollo","");
        lookup = lookup.replace("+Art.IV","").replace("+Art.V","");
        lookup = lookup.trim();

        double addmass = 0;
        int addcrit = 0;

        if (fcs.contains("Artemis IV")) {
            sufix=" w/ Artemis IV";
            addmass = 1; addcrit = 1;
        }

        if (fcs.contains("Artemis V")) {
            sufix=" w/ Artemis V";
            addmass = 1.5; addcrit = 2;
        }

        if (fcs.contains("Apollo")) {
            sufix=" w/Apollo";
            addmass = 1; addcrit = 1;
        }

        Mechtech_wpn ret = DatabaseHandler.getWeaponByName(lookup+sufix,usedby);
        if (ret != null) {
            try {
                // Mass and slots are the base weapon's plus the FCS extra. A comma decimal
                // separator is accepted. If parsing fails, the database values are kept.
                ret.set_mass(Double.toString(Double.parseDouble(wpn.get_mass().replace(",",".").trim()) + addmass));
                ret.set_crit(Integer.toString(Integer.parseInt(wpn.get_crit()) + addcrit));
            }
            catch(Exception ex) {
            }
        }
        else {
            // When nothing is found, the passed weapon is renamed and changed in place, then
            // returned.
            wpn.set_wpn_name(lookup+sufix);
            wpn.set_wpn_shortname(lookup+sufix);
            wpn.set_wpn_hmpname(lookup+sufix);

            double mass = 0;
            int crit = 0;
            try {
                // The mass is kept only when both values parse. Otherwise the extra is added to
                // zero.
                double parsedmass = Double.parseDouble(wpn.get_mass().replace(",","."));
                crit = Integer.parseInt(wpn.get_crit());
                mass = parsedmass;
            }
            catch(Exception ex) {
            }

            wpn.set_mass(Double.toString(mass + addmass));
            wpn.set_crit(Integer.toString(crit + addcrit));

            ret = wpn;
        }

        return ret;
    }


    public void DeleteWeapon(int position) {
        mech.get_Mech_weapons().remove(position);
        CalculateWeapons();

        RefreshViews();
    }

    public void DeleteAllWeapons() {
        mech.get_Mech_weapons().clear();

        RefreshViews();
    }


    class ErrorObject {
        final String message;
        final List<String> errcodes;

        public ErrorObject(String msg,List<String> codes) {
            message = msg;
            errcodes = codes;
        }
    }

    List<String> editstatus;

    /**
     * Each problem adds an HTML entry to editstatus, a " / " part to the summary, and a code to
     * the list. Codes can repeat, e.g. "slotlimit" once per location. With no problems the summary
     * is "OK".
     */
    public ErrorObject GetMechEditStatus() {
        String ret="";
        editstatus=new ArrayList();
        List<String> userr= new ArrayList();

        if (mech.getFreetons()<0) {
            // Free tons is negative here and is shown in kg, e.g. -0.25 is shown as 250.
            editstatus.add("<i>Overweight</i><br/>Component tonnage exceeds design weight. Equipment needs "+dc.format((Math.abs(mech.getFreetons())*1000))+" kgs more.");
            ret += " / Overweight"; userr.add("overweight");
        }
        if (mech.getFreecrits()<0) {
            editstatus.add("<i>Not enough slots</i><br/>Not enough free space left. " +  Integer.toString(Math.abs(mech.getFreecrits())) + " slots missing");
            ret += " / Not enough slots"; userr.add("crits");
        }

        if (mech.getBa_weapon_ct_am_left()<0) {
            editstatus.add("<i>Body AM Weapon limit exceeded</i><br/>Not enought free slots left in Body for AM weapons. " +  Integer.toString(Math.abs(mech.getBa_weapon_ct_am_left())) + " slots missing");
            ret += " / Weapon count exceed limit"; userr.add("hardlimit");
        }
        if (mech.getBa_weapon_la_am_left()<0) {
            editstatus.add("<i>Left Arm AM Weapon limit exceeded</i><br/>Not enought free slots left in left arm for AM weapons. " +  Integer.toString(Math.abs(mech.getBa_weapon_la_am_left())) + " slots missing");
            ret += " / Weapon count exceed limit"; userr.add("hardlimit");
        }
        if (mech.getBa_weapon_ra_am_left()<0) {
            editstatus.add("<i>Right Arm AM Weapon limit exceeded</i><br/>Not enought free slots right in right arm for AM weapons. " +  Integer.toString(Math.abs(mech.getBa_weapon_ra_am_left())) + " slots missing");
            userr.add("hardlimit");
        }


        if (mech.getBa_weaponcrits_ct() > mech.getBa_maxcrits_ct()) {
            editstatus.add("<i>Body weapon slot limit exceeded</i><br/>Not enought free weapon slots in body. Go to different armor class or lower weapon slot count.");
            ret += " / Not enough weapon slots"; userr.add("slotlimit");
        }

        if (mech.getBa_weaponcrits_la() > mech.getBa_maxcrits_la()) {
            editstatus.add("<i>Left arm weapon slot limit exceeded</i><br/>Not enought free weapon slots in left arm. Go to different armor class or lower weapon slot count.");
            ret += " / Not enough weapon slots"; userr.add("slotlimit");
        }

        if (mech.getBa_weaponcrits_ra() > mech.getBa_maxcrits_ra()) {
            editstatus.add("<i>Right arm weapon slot limit exceeded</i><br/>Not enought free weapon slots in right arm. Go to different armor class or lower weapon slot count.");
            ret += " / Not enough weapon slots"; userr.add("slotlimit");
        }


        if ((mech.getTech_era()>2800) && (! mech.getBa_suggested_rating().avail_rating1.equals("X"))) {
            editstatus.add("<i>Age of War/Star League availability is invalid</i><br/>Introduction date is later than 2800 but era availability is not set to X");
            ret += " / Availaibility problem"; userr.add("availability");
        }
        if ((mech.getTech_era()>3050) && (! mech.getBa_suggested_rating().avail_rating2.equals("X"))) {
            editstatus.add("<i>Succession War availability is invalid</i><br/>Introduction date is later than 3050 but era availability is not set to X");
            ret += " / Availaibility problem"; userr.add("availability");
        }

        // Letter ratings are compared by their first character only, e.g. 'C' below 'D' is
        // flagged.
        if ((mech.ba_suggested_rating.tech_level.charAt(0)  < mech.baclass.techrating.charAt(0))) {
            editstatus.add("<i>Tech Rating is invalid</i><br/>Tech Level should be at least "+mech.baclass.techrating+" for this weight category");
            ret += " / Tech level problem"; userr.add("tech_level");
        }

        if ((mech.getMotive_system_extension_id()==813) && (mech.get_armor_type().contains("Stealth") || (mech.get_armor_type().contains("Mimetic")))) {
            editstatus.add("<i>Armor type conflict</i><br/>Battlesuits equipped with Myomer Boosters may not mount Stealth or Mimetic Armor");
            ret += " / Design conflict"; userr.add("armor_type");
        }

        if ( (mech.isDWP()) && (mech.getWalkingbonus2()<0)) {
            editstatus.add("<i>Detachable Weapon Pack movement loss</i><br/>Detachable Weapon Pack reduced walking MP below zero (when DWP mounted)");
            ret += " / DWP movement"; userr.add("movement");
        }


        // Weapon counts are summed per location string. Each "(M)" mount may hold at most 1
        // weapon. Both body mounts are exempt when modular mount 1 is a turret.
        HashMap<String,Integer> loc_sums = new HashMap<String,Integer>();

        for (MechWeapon wpn: mech.get_Mech_weapons()) {
            if (! mc.IsNonWeapon(wpn.get_mechtech_wpn_id())) {
                int newsum = wpn.get_weaponcnt();
                if (loc_sums.get(wpn.get_weaponloc()) != null)
                    newsum += loc_sums.get(wpn.get_weaponloc());

                loc_sums.put(wpn.get_weaponloc(), newsum);

                // Tech tags are stripped before the check. A result containing "error" is shown
                // without its first six characters.
                String check = CheckWeaponValidity(wpn.get_mechtech_wpn_id(), wpn.get_weaponname().replace("(D)","").replace("(C)","").replace("(IS)",""), wpn.get_weaponloc(), wpn.getMechtech_eq_id(), 0);

                if (check.contains("error")) {
                    editstatus.add("<i>" + wpn.get_weaponname() + " on " + wpn.get_weaponloc() + "</i><br/>" + check.substring(6));
                    ret += " / Weapon conflict";
                    userr.add("weapon");
                }
            }
        }

        if ((loc_sums.get("LA(M)")!=null) && (loc_sums.get("LA(M)")>1)) {
            editstatus.add("<i>Left Arm Weapon Mount has more than 1 weapon</i><br/>Remove weapons from Left Weapon Mount.");
            ret += " / Weapon mount conflict";
            userr.add("mount");
        }

        if ((loc_sums.get("RA(M)")!=null) && (loc_sums.get("RA(M)") > 1)) {
            editstatus.add("<i>Right Arm Weapon Mount has more than 1 weapon</i><br/>Remove weapons from Right Weapon Mount.");
            ret += " / Weapon mount conflict";
            userr.add("mount");
        }

        if ((loc_sums.get("CT(M)") != null)) {

            if ( (!mech.getBa_ct_modularmount1().name.toLowerCase().contains("turret")) && (loc_sums.get("CT(M)") > 1)) {
                editstatus.add("<i>Body Standard Weapon Mount (mount1) has more than 1 weapon</i><br/>Remove weapons from Body Weapon Mount.");
                ret += " / Weapon mount conflict";
                userr.add("mount");
            }
        }

        if ((loc_sums.get("CT(M2)") != null)) {

            if ( (!mech.getBa_ct_modularmount1().name.toLowerCase().contains("turret")) && (loc_sums.get("CT(M2)") > 1)) {
                editstatus.add("<i>Body Standard Weapon Mount (mount2) has more than 1 weapon</i><br/>Remove weapons from Body Weapon Mount.");
                ret += " / Weapon mount conflict";
                userr.add("mount");
            }
        }





        if (ret.length()>0) ret = ret.substring(2);
        else ret = "OK";



        ErrorObject ret_obj = new ErrorObject(ret,userr);

        return ret_obj;
    }


    /**
     * Checks that the given date is not earlier than the start date of the battle armor class.
     * Unparsable or non-positive dates are accepted.
     * @param damage the date as text
     * @return true if the date is acceptable
     */
    public boolean CheckAvailability(String damage) {

        boolean ret = false;

        // Unparsable text leaves date at 0, which counts as acceptable.
        int date = 0;
        try {
            date = Integer.parseInt(damage);
        }
        catch(Exception e) {
        }

        if (date <= 0) ret = true;
        else {
            if (date < mech.baclass.startdate) {
                ret=false;
            }
            else ret=true;
        }


        return ret;
    }


}
