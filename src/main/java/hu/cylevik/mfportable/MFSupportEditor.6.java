package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MFSupportEditor extends AppCompatActivity {

    SupportEditorFragment detailfragment;
    SupportEditorBattletechFragment battletechfragment;

    boolean editorrules = false;
    boolean removecomparmor = false;
    SupportCommon sc;

    SupportDetail support = null;

    public void AutoDistributeArmor() {
        int a_front = 0, a_left = 0, a_right = 0, a_rear = 0, a_larm = 0, a_rarm = 0, a_rotor = 0, a_remaining = 0, a_curr = 0, a_turret = 0;
        int availablepoints = this.support.getArmor_points_available();

        // Distribution never starts from more than the maximum armor.
        if (availablepoints > this.support.get_maxarmor())
            availablepoints = this.support.get_maxarmor();


        if (this.support.get_config().contains("VTOL")) {
            // The rotor takes the first 2 points, or all of them when there are 2 or fewer; the
            // rest is split 25/25/35/15, which sums to 100%.
            a_rotor = 2;

            if (availablepoints <= 2) a_rotor = availablepoints;

            a_left = (int) Math.floor(0.25 * (availablepoints - a_rotor));
            a_right = (int) Math.floor(0.25 * (availablepoints - a_rotor));
            a_front = (int) Math.floor(0.35 * (availablepoints - a_rotor));
            a_rear = (int) Math.floor(0.15 * (availablepoints - a_rotor));
            a_larm = 0;
            a_rarm = 0;
        } else {
            if (this.support.turrets.size() > 0) {
                // Turrets share 20% of the available points
                a_curr = (int) Math.floor(availablepoints * 0.2 / (double) this.support.turrets.size());
                for (int i=0; i<this.support.turrets.size(); i++) {
                    this.support.turrets.get(i).armor = a_curr;
                    availablepoints -= a_curr;
                    a_turret += a_curr;
                }
            }

            // A non-empty fifth armor location gets its own two 15% shares; 30+10+15+15+15+15 also
            // sums to 100%.
            if (this.support.armor_locations[4].length() > 0) {
                a_front = (int) Math.floor(0.30 * availablepoints);
                a_rear = (int) Math.floor(0.10 * availablepoints);
                a_left = (int) Math.floor(0.15 * availablepoints);
                a_right = (int) Math.floor(0.15 * availablepoints);
                a_larm = (int) Math.floor(0.15 * availablepoints);
                a_rarm = (int) Math.floor(0.15 * availablepoints);
            } else {
                a_left = (int) Math.floor(0.25 * availablepoints);
                a_right = (int) Math.floor(0.25 * availablepoints);
                a_front = (int) Math.floor(0.35 * availablepoints);
                a_rear = (int) Math.floor(0.15 * availablepoints);
                a_larm = 0;
                a_rarm = 0;
            }
        }
        // The remainder is taken from the stored available points, not from the capped and
        // turret-reduced local copy, and whatever the floors lost goes to the front. Example: 41
        // points with no turrets or arms gives 10+10+14+6 = 40, so the front gets 15.
        a_remaining = this.support.getArmor_points_available() - a_left - a_right - a_front - a_rear - a_rotor - a_larm - a_rarm - a_turret;

        if (a_remaining > 0)
            a_front += a_remaining;

        this.support.set_aleft(a_left);
        this.support.set_aright(a_right);
        this.support.set_afront(a_front);
        this.support.set_arear(a_rear);
        this.support.set_arotor(a_rotor);
        this.support.set_arleft(a_larm);
        this.support.set_arright(a_rarm);

        a_curr = this.support.get_afront() + this.support.get_aleft() + this.support.get_aright() + this.support.get_arear() + this.support.get_arotor();

        for (SupportDetail.SupportTurret curr : this.support.turrets) {
            a_curr += curr.armor;
        }

        // Tonnage is re-rounded only when at least half a ton of points is left over; at 0.05 tons
        // per point that is 10 points. Available points then become the floor of the rounded
        // tonnage over the multiplier, and the remainder is recomputed from them.
        if (a_remaining >= 0.5 / this.support.get_armor_multi()) {
            double a_tonnage = SupportCommon.RoundToHalfUp(a_curr * this.support.get_armor_multi(), this.support.smallsize, this.support.isFractionalaccounting());
            availablepoints = (int) Math.floor(a_tonnage / this.support.get_armor_multi());
            this.support.set_armor_tonnage(a_tonnage);
            this.support.setArmor_points_available(availablepoints);
            a_remaining = this.support.getArmor_points_available() - a_curr;
        }
        this.support.setArmor_points_remaining(a_remaining);
        this.support.set_armor_points(a_curr);
    }

    public void OnArmorMassChange(double mass) {
        if (isEventBlocked()) return;

        SaveData();

        if (!this.support.isSmallsize()) {
            this.support.isFractionalaccounting();
        }

        // Armor is recalculated before distribution so the split starts from the new available
        // points.
        CalculateArmor();
        AutoDistributeArmor();

        RefreshViews();
    }

    public void OnArmorPointsChange(String v) {
        if (isEventBlocked()) return;

        int global_res;

        // The snapshot is taken before SaveData, which writes the edited values back into the
        // support; it is restored when the new distribution exceeds the maximum.
        int old_afront = this.support._afront;
        int old_aleft = this.support._aleft;
        int old_aright = this.support._aright;
        int old_arleft = this.support._arleft;
        int old_arright = this.support._arright;
        int old_arear = this.support._arear;
        int old_arotor = this.support._arotor;
        int old_aturret = this.support._aturret;
        int old_aturret2 = this.support._aturret2;


        List<SupportDetail.SupportTurret> old_turrets = new ArrayList<SupportDetail.SupportTurret>();

        try {
            // Turrets are cloned rather than referenced so the snapshot keeps its own copies. On a
            // clone failure the copies made so far are kept.
            for (SupportDetail.SupportTurret curr : this.support.turrets) {
                old_turrets.add((SupportDetail.SupportTurret)curr.clone());
            }
        } catch (Exception ex) {

        }

        SaveData();

        CalculateArmor();

        global_res = this.support.getDistributedArmorPoints();

        // Restore the previous distribution when the new one exceeds the maximum
        if (global_res > this.support.get_maxarmor()) {
            this.support.set_afront(old_afront);
            this.support.set_aleft(old_aleft);
            this.support.set_aright(old_aright);
            this.support.set_arleft(old_arleft);
            this.support.set_arright(old_arright);
            this.support.set_arear(old_arear);
            this.support.set_aturret(old_aturret);
            this.support.set_aturret2(old_aturret2);
            this.support.set_arotor(old_arotor);
            this.support.turrets.clear();
            this.support.turrets.addAll(old_turrets);

            global_res = this.support.getDistributedArmorPoints();
        }

        // Points are turned into tonnage, rounded, and turned back into whole points, so available
        // points can exceed those distributed. Example: 21 points at 0.05 is 1.05 tons; if that
        // rounds to 1.5, available becomes 30 and 9 remain.
        double res_tonnage = global_res * this.support.get_armor_multi();

        res_tonnage = SupportCommon.RoundToHalfUp(res_tonnage, this.support.smallsize, this.support.isFractionalaccounting());
        int res_points = (int) Math.floor(res_tonnage / this.support.get_armor_multi());

        // Available points are capped at the maximum even when the rounded tonnage would allow
        // more.
        if (res_points > this.support.get_maxarmor())
            res_points = this.support.get_maxarmor();

        this.support.set_armor_tonnage(res_tonnage);
        this.support.setArmor_points_available(res_points);
        int res_remaining = this.support.getArmor_points_available() - global_res;
        this.support.setArmor_points_remaining(res_remaining);
        this.support.set_armor_points(global_res);

        RefreshViews();
    }

    public void OnNullSigChange() {
        if (isEventBlocked()) return;

        SaveData();

        boolean result = true;

        // Any C3 weapon, a targeting computer, a void signature system or armor type 2 rules the
        // device out; the warning shows only when the device is being switched on.
        for (SupportWeapon curr : this.support.getSupport_weapons()) {
            if (Arrays.asList(SupportCommon.C3).contains(curr.get_mechtech_wpn_id())) result = false;
        }
        if (this.support.isTarcomp()) result = false;
        if (this.support.isVoidsignaturedevice()) result = false;
        if (this.sc.getArmortype(this.support.get_armor_type()) == 2) result =false;

        if (!result && this.support.isNullsignaturedevice())
            MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems or Stealth Armor.", "Warning", this);

        // On a "Land" configuration the device is always removed, whatever the other checks found.
        if (this.support.get_config().contains("Land")) {
            MFCommon.ShowDialog("Null Signature System cannot be mounted on LAMs.", "Warning", this);
            this.support.setNullsignaturedevice(false);
            this.support.set_nullsignaturedevice_crits(0);
            this.support.set_nullsignaturedevice_mass(0);
        } else {
            if (result && this.support.isNullsignaturedevice()) {
                this.support.setNullsignaturedevice(true);
                this.support.set_nullsignaturedevice_crits(7);
                this.support.set_nullsignaturedevice_mass(0);
            } else {
                this.support.setNullsignaturedevice(false);
                this.support.set_nullsignaturedevice_crits(0);
                this.support.set_nullsignaturedevice_mass(0);
            }
        }

        removecomparmor = true;

        RefreshViews();
    }

    public void OnLPSChange() {
        if (isEventBlocked()) return;

        SaveData();

        boolean result = true;
        if (this.support.isVoidsignaturedevice()) result = false;
        if (this.sc.getArmortype(this.support.get_armor_type()) == 2) result = false;

        if (!result && this.support.isLPS())
            MFCommon.ShowDialog("Chameloen LPS cannot be mounted withVoid Signature System or Stealth Armor.", "Warning", this);

        if (this.support.get_config().contains("Land")) {
            MFCommon.ShowDialog("Chameleon LPS cannot be mounted on LAMs.", "Warning", this);
            this.support.setLPS(false);
            this.support.set_LPS_crits(0);
            this.support.set_LPS_mass(0);
        } else {
            if (result && this.support.isLPS()) {
                this.support.setLPS(true);
                this.support.set_LPS_crits(6);
                this.support.set_LPS_mass(0);
            }else {
                this.support.setLPS(false);
                this.support.set_LPS_crits(0);
                this.support.set_LPS_mass(0);
            }
        }

        removecomparmor = true;

        RefreshViews();
    }

    public void OnVoidSigChange() {
        if (isEventBlocked()) return;

        SaveData();

        boolean result = true;

        for (SupportWeapon curr : this.support.getSupport_weapons()) {
            if (Arrays.asList(SupportCommon.C3).contains(curr.get_mechtech_wpn_id()))
                result = false;
        }

        // The void system also excludes Chameleon LPS and the null signature system, so the two
        // signature systems cannot both stay on.
        if (this.support.isTarcomp()) result = false;
        if (this.support.isLPS()) result = false;
        if (this.support.isNullsignaturedevice()) result = false;
        if (this.sc.getArmortype(this.support.get_armor_type()) == 2) result = false;

        if (!result&& this.support.isVoidsignaturedevice())
            MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems,Chameleon LPS or Stealth Armor.", "Warning", this);

        if (this.support.get_config().contains("Land")) {
            MFCommon.ShowDialog("Void Signature System cannot be mounted on LAMs.", "Warning", this);

            this.support.setVoidsignaturedevice(false);
            this.support.set_voidsignaturedevice_crits(0);
            this.support.set_voidsignaturedevice_mass(0);
        } else {
            if (result && this.support.isVoidsignaturedevice()) {
                this.support.setVoidsignaturedevice(true);
                this.support.set_voidsignaturedevice_crits(7);
                this.support.set_voidsignaturedevice_mass(0);
            } else {
                this.support.setVoidsignaturedevice(false);
                this.support.set_voidsignaturedevice_crits(0);
                this.support.set_voidsignaturedevice_mass(0);
            }
        }

        removecomparmor = true;

        RefreshViews();
    }

    public void OnTarcompChange() {
        if (isEventBlocked()) return;

        SaveData();

        boolean result = true;
        if (this.support.isVoidsignaturedevice()) result = false;
        if (this.support.isNullsignaturedevice()) result = false;

        if (!result&& this.support.isTarcomp())
            MFCommon.ShowDialog("Targeting Computer is not enabled for units with Void Signature System or Null Signature System", "Warning", this);

        // The fire-control check runs regardless of the conflict result and takes precedence over
        // it.
        if (!this.support.getFire_control_computer().contains("Advanced") && this.support.isTarcomp()) {
            MFCommon.ShowDialog("Targeting Computer cannon be mounted in Industrisupports without Advanced Fire Control", "Warning", this);
            this.support.setTarcomp(false);
        } else {
            if (result && this.support.isTarcomp()) {
                this.support.setTarcomp(true);
            } else {
                this.support.setTarcomp(false);
            }
        }

        RefreshViews();
    }

    public void OnBlueShieldChange() {
        if (isEventBlocked()) return;

        SaveData();

        // Forcing the shield off before the check below leaves a LAM with no crits and no mass.
        if (this.support.get_config().contains("Land")) {
            this.support.setBlueshield(false);
            MFCommon.ShowDialog("Blue Shield System cannot be mounted on LAMs.", "Warning", this);
        }

        if (this.support.isBlueshield()) {
            this.support.set_blueshield_crits(7);
            this.support.set_blueshield_mass(3);
        } else {
            this.support.set_blueshield_crits(0);
            this.support.set_blueshield_mass(0);
        }

        RefreshViews();
    }


    public void OnSponsonTurretChange() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    public void OnPintleMountChange() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    public void OnMastChange() {
        if (isEventBlocked()) return;

        SaveData();

        this.support.set_mast_eq_crits(0);
        this.support.set_mast_eq_mass(0.5);

        RefreshViews();
    }

    public void OnCaseChange() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    public void OnOmniChange() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    public void OnTurretLock() {
        if (isEventBlocked()) return;

        SaveData();

        RefreshViews();
    }

    public void OnFCSChange(String eq) {
        if (isEventBlocked()) return;

        // The old types are read before SaveData overwrites them, so SwapWeaponsToArtemis can
        // compare old and new.
        String old_lrmfcstype = this.support.getLrmfcstype();
        String old_mmlfcstype = this.support.getMmlfcstype();
        String old_srmfcstype = this.support.getSrmfcstype();
        String old_mrmfcstype = this.support.getMrmfcstype();

        SaveData();

        // Without editor rules LRM, SRM and MML share one fire-control type: the changed one is
        // copied to the other two, and MRM stays independent.
        if (!editorrules) {
            switch (eq) {
                case "LRM": this.support.setSrmfcstype(this.support.getLrmfcstype());this.support.setMmlfcstype(this.support.getLrmfcstype());break;
                case "SRM": this.support.setLrmfcstype(this.support.getSrmfcstype());this.support.setMmlfcstype(this.support.getSrmfcstype());break;
                case "MML": this.support.setSrmfcstype(this.support.getMmlfcstype());this.support.setLrmfcstype(this.support.getMmlfcstype());break;
            }
        }

        // Without Advanced fire control, any type other than None resets all four to None and
        // turns off the targeting computer; no weapons are swapped in that case.
        if (!this.support.getFire_control_computer().contains("Advanced") && (!this.support.getLrmfcstype().contains("None") || !this.support.getMrmfcstype().contains("None") || !this.support.getSrmfcstype().contains("None") || !this.support.getMmlfcstype().contains("None"))) {
            MFCommon.ShowDialog("Advanced Missile FC cannon be mounted without Advanced Fire Control", "Warning", this);
            this.support.setLrmfcstype("None");
            this.support.setSrmfcstype("None");
            this.support.setMrmfcstype("None");
            this.support.setMmlfcstype("None");
            this.support.setTarcomp(false);
        } else {
            SwapWeaponsToArtemis(old_lrmfcstype, old_mmlfcstype, old_srmfcstype, old_mrmfcstype);
        }
        RefreshViews();
    }

    public void SaveData() {
        if (isEventBlocked()) return;

        // Both fragments write back before CalculateFactors so the factors see the latest edits; a
        // blocked event skips all three.
        detailfragment.WriteBack();
        battletechfragment.WriteBack();

        this.support.CalculateFactors();
    }


    public void AddWeapon(int param_cnt, String param_location, String param_turret, Mechtech_wpn param_wpn, int param_ammopoints, int editindex, String multiwpnauxdata, boolean innercall) {

        Mechtech_wpn new_mechtech_wpn;
        MechCommon.MechStat new_stat;
        boolean apmwresult;
        SupportWeapon newwpn;
        String oppositedir;


        int ammopoints_e;
        double ammotonnage;

        SaveData();

        String techindicator = "";

        // Only tech base 2 gets a suffix, chosen by _usedby 0 or 1; any other value gets none.
        if (this.support.getTechbase() == 2) {
            if (param_wpn._usedby == 0) techindicator = " (IS)";
            if (param_wpn._usedby == 1) techindicator = " (C)";
        }

        new_mechtech_wpn = param_wpn;

        // The fire-control swaps chain, with each later check testing the result of the earlier
        // one. Streak, MML and ELRM names are excluded from the LRM swap, and Streak and MML names
        // from the SRM swap.
        if (!this.support.getLrmfcstype().contains("None") && (param_wpn.get_wpn_hmpname().contains("LRM") || param_wpn.get_wpn_hmpname().contains("LR Torpedo") || param_wpn.get_wpn_hmpname().contains("LRT")) && !param_wpn.get_wpn_hmpname().contains("ELRM") && !param_wpn.get_wpn_hmpname().contains("Streak") && !param_wpn.get_wpn_hmpname().contains("MML"))
            new_mechtech_wpn = GetWeaponwithArtemis(param_wpn, this.support.getLrmfcstype());

        if (!this.support.getSrmfcstype().contains("None") && (new_mechtech_wpn.get_wpn_hmpname().contains("SRM") || new_mechtech_wpn.get_wpn_hmpname().contains("SR Torpedo") || new_mechtech_wpn.get_wpn_hmpname().contains("SRT")) && !new_mechtech_wpn.get_wpn_hmpname().contains("Streak") && !new_mechtech_wpn.get_wpn_hmpname().contains("MML"))
            new_mechtech_wpn = GetWeaponwithArtemis(new_mechtech_wpn, this.support.getSrmfcstype());

        if (!this.support.getMmlfcstype().contains("None") && new_mechtech_wpn.get_wpn_hmpname().contains("MML"))
            new_mechtech_wpn = GetWeaponwithArtemis(new_mechtech_wpn, this.support.getMmlfcstype());

        if (!this.support.getMrmfcstype().contains("None") && new_mechtech_wpn.get_wpn_hmpname().contains("MRM"))
            new_mechtech_wpn = GetWeaponwithArtemis(new_mechtech_wpn, this.support.getMrmfcstype());

        new_stat = SupportCommon.GetStats(new_mechtech_wpn, this.support.get_mass(), this.support.get_config(), this.support.isSmallsize(), this.support.isFractionalaccounting());

        ammopoints_e = param_ammopoints;

        if (param_ammopoints > 0) {
            // Example: 24 points with 12 per ton gives 2 tons.
            ammotonnage = param_ammopoints / new_mechtech_wpn.get_ammo();
        } else ammotonnage = 0;

        // For AP weapons the ammo factor is scaled by kilograms per shot and converted to tons,
        // rounded up to the kilogram; the ammo points become the per-weapon ammo times the count
        // plus the extra points.
        if (param_wpn.apwpn) {
            ammotonnage = new_stat.ammo_kg_per_shot * ammotonnage;
            ammotonnage *= 0.001;
            ammotonnage = MechCommon.RoundToKiloUp(ammotonnage);

            ammopoints_e = ((int)Math.floor(param_wpn.get_ammo())) * param_cnt;
            ammopoints_e += param_ammopoints;
        }

        int wpnheat_e = param_cnt * new_stat.heat;
        int wpncrit_e = param_cnt * new_stat.crit;
        double wpnmass_e = SupportCommon.RoundToKiloUp(new_stat.mass * param_cnt + ammotonnage);

        if (!param_wpn.apwpn) {
            // Merging into an existing entry moves this weapon's ammo there, so this entry keeps
            // only the weapon mass, no ammo points and no ammo crit.
            apmwresult = CollateWeapons(editindex, new_mechtech_wpn, param_ammopoints, ammotonnage, multiwpnauxdata);

            if (apmwresult) {
                wpncrit_e = param_cnt * new_stat.crit;
                wpnmass_e = new_stat.mass * param_cnt;

                ammopoints_e = 0;
                param_ammopoints = 0;
                multiwpnauxdata = "";
            }
        }

        // A non-AP entry carrying its own ammo takes one extra crit.
        wpncrit_e = param_wpn.apwpn ? wpncrit_e : wpncrit_e + (param_ammopoints > 0 ? 1 : 0);

        // Airships and wings mirror side-mounted weapons; drop the old mirrored copy when editing
        if (editindex > -1 && !innercall && (this.support.supportconfig.name.contains("Airship") || this.support.supportconfig.name.contains("Wing")) && (this.support.getSupport_weapons().get(editindex)._weaponloc.contains("Left") || this.support.getSupport_weapons().get(editindex)._weaponloc.contains("Right") || this.support.getSupport_weapons().get(editindex)._weaponloc.contains("LW") || this.support.getSupport_weapons().get(editindex)._weaponloc.contains("RW"))) {
            SupportWeapon curr = this.support.getSupport_weapons().get(editindex);

            oppositedir = getOppositeDirection(curr._weaponloc);

            for (int i = 0; i < this.support.getSupport_weapons().size(); i++) {
                if (editindex != i && (this.support.getSupport_weapons().get(i)._mechtech_wpn_id == curr._mechtech_wpn_id && this.support.getSupport_weapons().get(i)._weaponloc.equals(oppositedir) && this.support.getSupport_weapons().get(i)._weaponcnt == curr._weaponcnt)) {
                    this.support.getSupport_weapons().remove(i);
                    break;
                }
            }
        }

        newwpn = new SupportWeapon(-99, this.support.get_id(),
                param_cnt,
                new_mechtech_wpn.get_wpn_hmpname(),
                param_location,
                wpnheat_e,
                ammopoints_e,
                wpncrit_e,
                wpnmass_e,
                new_mechtech_wpn.get_id(),
                new_mechtech_wpn.get_rangetxt(),
                new_mechtech_wpn.get_tohit(),
                new_mechtech_wpn.get_tc(),
                new_mechtech_wpn.get_damage(),
                false,
                (int) Math.floor(new_mechtech_wpn.get_ammo()),
                new_mechtech_wpn.get_heat(),
                new_mechtech_wpn._eq_cost,
                new_mechtech_wpn._ammo_cost,
                multiwpnauxdata,
                new_mechtech_wpn.get_mechtech_eq_id(),
                new_mechtech_wpn.get_wpn_type(),
                new_mechtech_wpn.get_mass(),
                param_turret,
                new_mechtech_wpn.getAux1());

        if (techindicator.length() > 0) newwpn._weaponname = newwpn._weaponname + techindicator;

        if (editindex == -1) {
            this.support.getSupport_weapons().add(newwpn);
        } else {
            this.support.getSupport_weapons().set(editindex, newwpn);
        }

        if (!innercall && (this.support.supportconfig.name.contains("Airship") || this.support.supportconfig.name.contains("Wing"))) {
            if (newwpn._weaponloc.contains("Left") || newwpn._weaponloc.contains("Right") || newwpn._weaponloc.contains("LW") || newwpn._weaponloc.contains("RW")) {
                oppositedir = getOppositeDirection(newwpn._weaponloc);

                // The mirror is added by a recursive call as a new entry with no extra ammo, and
                // innercall is set so it does not mirror back; that inner call runs
                // CalculateWeapons and RefreshViews for both entries. It receives param_wpn, so
                // the fire-control swaps are applied again inside.
                this.AddWeapon(param_cnt, oppositedir, param_turret, param_wpn, 0, -1, multiwpnauxdata, true);
            } else {
                CalculateWeapons();

                RefreshViews();
            }
        } else {
            CalculateWeapons();

            RefreshViews();
        }
    }

    public static String getOppositeDirection(String param_loc) {

        String oppositedir = param_loc;

        boolean alreadyswaped = false;

        // Only the first token found is swapped, checked in the order Left, Right, LW, RW, and
        // replace swaps every occurrence of that token. Example: "Left Side" becomes "Right Side".
        // A location containing none of them is returned unchanged.
        if (oppositedir.contains("Left")) {
            oppositedir = oppositedir.replace("Left", "Right");
            alreadyswaped = true;
        }

        if (!alreadyswaped && oppositedir.contains("Right")) {
            oppositedir = oppositedir.replace("Right", "Left");
            alreadyswaped = true;
        }

        if (!alreadyswaped && oppositedir.contains("LW")) {
            oppositedir = oppositedir.replace("LW", "RW");
            alreadyswaped = true;
        }

        if (!alreadyswaped && oppositedir.contains("RW")) {
            oppositedir = oppositedir.replace("RW","LW");
        }

        return oppositedir;
    }


    public boolean CollateWeapons(int editindex, Mechtech_wpn param_wpn, int param_ammo_points, double param_ammo_tons, String mwdata) {
        boolean result = false;

        // Ammo merges into the first other entry with the same weapon id that already carries
        // ammo; the edited entry is skipped so it never merges into itself.
        for (int i = 0; i < this.support.getSupport_weapons().size(); i++) {
            if (i != editindex && this.support.getSupport_weapons().get(i).get_mechtech_wpn_id() == param_wpn.get_id() &&
                    this.support.getSupport_weapons().get(i).get_weaponammo() > 0 ) {

                result = true;

                this.support.support_weapons.get(i)._weaponammo += param_ammo_points;
                this.support.support_weapons.get(i)._weaponmass += param_ammo_tons;


                // For these weapons the ammo count comes from CollateSpecAmmo and replaces the sum
                // just added.
                if (Arrays.asList(SupportCommon.SPECAMMO_WEAPONS).contains(param_wpn.get_id())) {
                    int curr = CollateSpecAmmo(i, mwdata);

                    this.support.support_weapons.get(i)._weaponammo = curr;
                }
                break;
            }
        }
        return result;
    }

}
