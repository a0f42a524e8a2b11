package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the mech editor screen. Each handler saves the UI through SaveData, adjusts the mech,
 * then calls RefreshViews.
 */
public class MFMechEditor extends AppCompatActivity {

    public void OnTurretChange() {
        if (isEventBlocked())
            return;
        SaveData();
        // SaveData runs first, so these checks see the values currently shown.
        if ((!mech.get_cockpits().contains("Torso")) && mech.isTurret_head())
        {
            MFCommon.ShowDialog("Head Turret is available only with Torso Mounted Cockpit","Warning",this);
            mech.setTurret_head(false);
        }
        // When both side turrets are requested, both are cleared.
        if (mech.get_config().contains("Quad") && (mech.isTurret_lt() || mech.isTurret_rt())) {
            mech.setTurret_quad(true);
            if (mech.isTurret_lt() && mech.isTurret_rt()) {
                MFCommon.ShowDialog("Only one Quad Turret is enabled", "Warning", this);
                mech.setTurret_rt(false);
                mech.setTurret_lt(false);
            }
        }
        else
            mech.setTurret_quad(false);

        // Weapons in a turret that is now off lose the "(T)" mark, e.g. "LT(T)" becomes "LT".
        for (int i = 0; i < mech.get_Mech_weapons().size(); i++) {
            if ((((!mech.isTurret_lt()) && mech.get_Mech_weapons().get(i).get_weaponloc().contains("LT(T"))|| ((!mech.isTurret_rt()) && mech.get_Mech_weapons().get(i).get_weaponloc().contains("RT(T")) || ((!mech.isTurret_head()) && mech.get_Mech_weapons().get(i).get_weaponloc().contains("HD(T"))))
                mech.get_Mech_weapons().get(i).set_weaponloc(mech.get_Mech_weapons().get(i).get_weaponloc().replace("(T)",""));
        }
        removecomparmor = true;
        RefreshViews();

    }

    public void OnPhysicalWeaponChange(String location) {
        if (isEventBlocked())
            return;
        SaveData();
        MechCommon.MechStat stat;

        // A slot set to None zeroes its crits and mass, so the totals below drop it.
        if (!mech.getLeftarmphysical().contains("None")) {
            stat = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getLeftarmphysical_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
            stat.crit = (int) MFCommon.safeceil(stat.crit * mech.SHV);
            mech.set_la_phys_crits(stat.crit);
            mech.set_la_phys_mass(stat.mass);
            mech.set_la_phys_damage(stat.damage);
        } else {
            mech.set_la_phys_crits(0);
            mech.set_la_phys_mass(0);
            mech.set_la_phys_damage("");
        }
        if (!mech.getRightarmphysical().contains("None")) {
            stat = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getRightarmphysical_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
            stat.crit = (int) MFCommon.safeceil(stat.crit * mech.SHV);
            mech.set_ra_phys_crits(stat.crit);
            mech.set_ra_phys_mass(stat.mass);
            mech.set_ra_phys_damage(stat.damage);
        } else {
            mech.set_ra_phys_crits(0);
            mech.set_ra_phys_mass(0);
            mech.set_ra_phys_damage("");
        }
        if (!mech.getLeftarmphysical2().contains("None")) {
            stat = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getLeftarmphysical2_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
            stat.crit = (int) MFCommon.safeceil(stat.crit * mech.SHV);
            mech.set_la_phys2_crits(stat.crit);
            mech.set_la_phys2_mass(stat.mass);
            mech.set_la_phys2_damage(stat.damage);
        } else
            {
            mech.set_la_phys2_crits(0);
            mech.set_la_phys2_mass(0);
            mech.set_la_phys2_damage("");
            }
        if (!mech.getRightarmphysical2().contains("None")) {
            stat = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getRightarmphysical2_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
            stat.crit = (int) MFCommon.safeceil(stat.crit * mech.SHV);
            mech.set_ra_phys2_crits(stat.crit);
            mech.set_ra_phys2_mass(stat.mass);
            mech.set_ra_phys2_damage(stat.damage);
        } else
            {
            mech.set_ra_phys2_crits(0);
            mech.set_ra_phys2_mass(0);
            mech.set_ra_phys2_damage("");
            }
        // The totals are rebuilt from all four slots on every change, so the order of the slot
        // updates does not matter.
        mech.set_physical_crits(mech.get_la_phys_crits() + mech.get_ra_phys_crits() + mech.get_la_phys2_crits() + mech.get_ra_phys2_crits());
        mech.set_physical_mass(mech.get_la_phys_mass() + mech.get_ra_phys_mass() + mech.get_la_phys2_mass() + mech.get_ra_phys2_mass());
        CalculateHandActuators();
        RefreshViews();
    }

    public void OnFCSChange(String swstring)
    {
        if (isEventBlocked())
            return;
        // The old types are read before SaveData writes the UI values, so SwapWeaponsToArtemis can
        // compare old and new.
        String lrmfcstype = mech.getLrmfcstype();
        String mmlfcstype = mech.getMmlfcstype();
        String srmfcstype = mech.getSrmfcstype();
        String mrmfcstype = mech.getMrmfcstype();
        SaveData();
        // Unless editorrules is set, SRM, LRM and MML are forced to the type just changed. MRM
        // always stays independent.
        if (!editorrules)
        switch (swstring)
        {
            case "SRM":
                mech.setLrmfcstype(mech.getSrmfcstype());
                mech.setMmlfcstype(mech.getSrmfcstype());
                break;
            case "LRM":
                mech.setSrmfcstype(mech.getLrmfcstype());
                mech.setMmlfcstype(mech.getLrmfcstype());
                break;
            case "MML":
                mech.setSrmfcstype(mech.getMmlfcstype());
                mech.setLrmfcstype(mech.getMmlfcstype());
                break;
        }
        // Industrial configs without an FC cockpit lose every missile FCS and the targeting
        // computer, and no weapons are swapped.
        if (mech.get_config().contains("Industr") && !mech.get_cockpits().contains("FC") && (!mech.getLrmfcstype().contains("None") || !mech.getMrmfcstype().contains("None") || !mech.getSrmfcstype().contains("None") || !mech.getMmlfcstype().contains("None")))
        {
            MFCommon.ShowDialog("Advanced Missile FC cannon be mounted onto Industrimechs without Advanced Fire Control","Warning",this);
            mech.setLrmfcstype("None");
            mech.setSrmfcstype("None");
            mech.setMrmfcstype("None");
            mech.setMmlfcstype("None");
            mech.setTarcomp(false);
        }
        else {
            SwapWeaponsToArtemis(lrmfcstype,mmlfcstype,srmfcstype,mrmfcstype);
        }
        RefreshViews();
    }

    public void SaveData() {
        if (isEventBlocked())
            return;
        // Both fragments must write back before CalculateFactors reads the mech.
        detailfragment.WriteBack();

        battletechfragment.WriteBack();

        mech.CalculateFactors();
    }

    public void CalculateWeaponStats() {
        int crits = 0;
        double tons = 0.0;
        for (MechWeapon wpn : mech.get_Mech_weapons()) {
            // Entries that mc reports as non-weapons count toward neither total.
            if (!mc.IsNonWeapon(wpn.get_mechtech_wpn_id())) {
                crits += wpn.get_weaponcrits();
                tons += wpn.get_weaponmass();
            }
        }
        mech.setWeaponcrits(crits);
        mech.setWeapontons(tons);
    }

    public void AddWeapon(int amount, Mechtech_wpn wpn, int ammo, int pos, int halftons) {
        Mechtech_wpn wpnbase = wpn;
        SaveData();
        String ueaddendum = "";
        // The (IS) or (C) suffix is added only when getTechbase() is 2 and _usedby is 0 or 1.
        if (mech.getTechbase() == 2) {
            if (wpnbase._usedby == 0)
                ueaddendum = " (IS)";
            if (wpnbase._usedby == 1)
                ueaddendum = " (C)";
        }
        // wpnbase is reassigned, so later checks see the renamed weapon. ELRM, Streak and MML are
        // excluded because their names also contain LRM or SRM.
        if ((!mech.getLrmfcstype().contains("None")) && (wpnbase.get_wpn_hmpname().contains("LRM") || wpnbase.get_wpn_hmpname().contains("LR Torpedo") || wpnbase.get_wpn_hmpname().contains("LRT")) && !wpnbase.get_wpn_hmpname().contains("ELRM") && !wpnbase.get_wpn_hmpname().contains("Streak") && !wpnbase.get_wpn_hmpname().contains("MML")) {
            wpnbase = GetWeaponwithArtemis(wpnbase, mech.getLrmfcstype());
        }
        if ((!mech.getSrmfcstype().contains("None")) && (wpnbase.get_wpn_hmpname().contains("SRM") || wpnbase.get_wpn_hmpname().contains("SR Torpedo") || wpnbase.get_wpn_hmpname().contains("SRT")) && !wpnbase.get_wpn_hmpname().contains("Streak") && !wpnbase.get_wpn_hmpname().contains("MML")) {
            wpnbase = GetWeaponwithArtemis(wpnbase, mech.getSrmfcstype());
        }
        if ((!mech.getMmlfcstype().contains("None")) && (wpnbase.get_wpn_hmpname().contains("MML")))
            wpnbase = GetWeaponwithArtemis(wpnbase, mech.getMmlfcstype());
        if ((!mech.getMrmfcstype().contains("None")) && (wpnbase.get_wpn_hmpname().contains("MRM")))
            wpnbase = GetWeaponwithArtemis(wpnbase, mech.getMrmfcstype());

        // Apollo overrides Artemis, and Artemis V slots scale with SHV. If both artemisV and
        // apollo are set, the result is 1.
        int fcscrits = (wpnbase.artemisIV ? 1 : 0);
        if (wpnbase.artemisV)
            fcscrits = (int) Math.ceil(mech.SHV * 2);
        fcscrits = (wpnbase.apollo ? 1 : fcscrits);

        if (Arrays.asList(MechCommon.C3).contains(wpnbase.get_id()) && mech.get_config().contains("Industr") && !mech.get_cockpits().contains("FC") && Arrays.asList(MechCommon.C3).contains(wpnbase.get_id()))
        {
            MFCommon.ShowDialog("C3 System cannon be mounted onto Industrimechs without Advanced Fire Control","Warning",this);
            // This returns before anything is added, though SaveData has already run.
            return;
        }
        MechCommon.MechStat stat = MechCommon.GetStats(wpnbase, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
        double ammomass = 0;
        double ammocrit = 0;
        if (ammo > 0) {
            ammocrit = Math.ceil((mech.SHV * (ammo / wpnbase.get_ammo())));
            ammomass = (ammo / wpnbase.get_ammo());
        }
        double totalmass = amount * stat.mass + ammomass;
        // Each unit's crits are scaled by SHV and rounded up before multiplying by amount.
        // Fire-control slots are added per unit.
        int totalcrit = (amount * ((int) MFCommon.safeceil(stat.crit * mech.SHV))) + (amount * fcscrits) + (int) ammocrit;
        if (halftons > 0) {
            int halftoncrit = (int) MFCommon.safeceil(ammocrit);
            try {

                // Slots are single bins plus the double bins that hold the rest, rounded up. With
                // get_ammo 10, SHV_M 2, ammo 50 and 1 single bin: ceil((50 - 1*10*0.5*2) / 20) + 1
                // = ceil(40/20) + 1 = 3. On an exception the ammocrit value set above is kept.
                halftoncrit = ((int) MFCommon.safeceil((((double) ammo) - ((double) halftons) * wpnbase.get_ammo() * 0.5 * mech.SHV_M) / (wpnbase.get_ammo() * mech.SHV_M))) + halftons;
            } catch (Exception e) {
            }
            // This replaces the ammo part of totalcrit from above with halftoncrit. Weapon and
            // fire-control slots are still counted per unit.
            totalcrit = amount * (int) MFCommon.safeceil(MFCommon.safeceil(stat.crit * mech.SHV)) + (amount * fcscrits) + halftoncrit;

        }
        MechWeapon wpn1 = new MechWeapon(-99, mech.get_id(), amount, wpnbase.get_wpn_hmpname(), "", amount * stat.heat, ammo, totalcrit, totalmass, "", wpnbase.get_id(), wpnbase.get_rangetxt(), wpnbase.get_tohit(), wpnbase.get_tc(), wpnbase.get_damage(), false, (int) Math.floor(wpnbase.get_ammo()), wpnbase.get_heat(), wpnbase._eq_cost, wpnbase._ammo_cost, "", 0, "", "", halftons, 0, 0.0, wpnbase.get_mechtech_eq_id(), wpnbase._weapontype, wpnbase._explode_with_damage, wpnbase._on_roll_two, wpnbase.aux3, wpnbase.aux4, wpnbase.aux1,mech.superheavy);
        if (ueaddendum.length() > 0)
            wpn1._weaponname += ueaddendum;
        // A pos of -1 appends. Any other value replaces the entry at pos.
        if (pos == -1)
            mech.get_Mech_weapons().add(wpn1);
        else
            mech.get_Mech_weapons().set(pos, wpn1);
        RefreshViews();
    }

    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn wpn, String fcstype) {
        String mmlweaponname = wpn.get_wpn_hmpname();
        int techbase = mech.getTechbase_internal();
        // When getTechbase() is 2, the weapon's _usedby decides the lookup. Values above 1 fall
        // back to the "(C" or "(IS" tag in the name.
        if (mech.getTechbase() == 2) {
            techbase = wpn._usedby;
            if (techbase > 1) {
                if (mmlweaponname.contains("(C"))
                    techbase = 1;
                if (mmlweaponname.contains("(IS"))
                    techbase = 0;
            }
        }
        double plusmass = 0;
        int pluscrit = 0;
        // MML names skip normalization and are used as they stand.
        if (!mmlweaponname.contains("MML"))
            mmlweaponname = MechCommon.NormalizeWeaponName(mmlweaponname);
        // An existing fire-control suffix is stripped first, so re-applying or switching type
        // never stacks two suffixes.
        mmlweaponname = mmlweaponname.replace("w/ Artemis IV", "");
        mmlweaponname = mmlweaponname.replace("w/ Artemis V", "");
        mmlweaponname = mmlweaponname.replace("w/ Apollo", "");
        mmlweaponname = mmlweaponname.replace("w/Apollo", "");
        mmlweaponname = mmlweaponname.replace("+Art.IV", "");
        mmlweaponname = mmlweaponname.replace("+Art.V", "");
        mmlweaponname = mmlweaponname.trim();
        String weaponname = "";
        if (fcstype.contains("Artemis IV")) {
            weaponname = " w/ Artemis IV";
            plusmass = 1;
        }
        if (fcstype.contains("Artemis V")) {
            weaponname = " w/ Artemis V";
            plusmass = 1.5;
        }
        // This is checked last, so Apollo wins if fcstype matches more than one type.
        if (fcstype.contains("Apollo")) {
            weaponname = " w/Apollo";
            plusmass = 1;
        }
        Mechtech_wpn artemiswpn = DatabaseHandler.getWeaponByName(mmlweaponname + weaponname, techbase);
        if (artemiswpn != null) {
            try {
                // The mass is the base weapon's mass, comma decimals accepted, plus the
                // fire-control mass. Crits are copied from the base weapon. If parsing fails, the
                // entry may keep its database mass or crits.
                plusmass += Double.parseDouble(wpn.get_mass().replace(",", ".").trim());
                artemiswpn.set_mass(Double.toString(plusmass));
                artemiswpn.set_crit(Integer.toString(Integer.parseInt(wpn.get_crit())));
            } catch (Exception e) {
            }
            return artemiswpn;
        } else {
            // No database entry with the fire control: rename the original and add the fire control mass
            wpn.set_wpn_name(mmlweaponname + weaponname);
            wpn.set_wpn_shortname(mmlweaponname + weaponname);
            wpn.set_wpn_hmpname(mmlweaponname + weaponname);
            try {
                double basemass = Double.parseDouble(wpn.get_mass().replace(",", "."));
                pluscrit = Integer.parseInt(wpn.get_crit());
                plusmass += basemass;
            } catch (Exception e) {
            }
            wpn.set_mass(Double.toString(plusmass));
            wpn.set_crit(Integer.toString(pluscrit));
            return wpn;
        }
    }

    public void AddSHVAmmoWeapon(int amount, Mechtech_wpn wpn, int ammo, int pos) {
        View view = getLayoutInflater().inflate(R.layout.halftonammo_dialog, null);
        SetTextField(view.findViewById(R.id.half_ton_label),"Single bin slots");
        SetTextField(view.findViewById(R.id.full_ton_label),"Double bin slots");
        AlertDialog.Builder dialog = mfc.getDialogBuilder();
        dialog.setTitle("Ammo slot distribution");

        // Single bin counts start at 0 when the ammo fills double bins exactly, otherwise at 1
        int divisible = (ammo % (wpn.get_ammo() * mech.SHV_M) == 0) ? 1 : 0;
        int full = (int) Math.floor(ammo / wpn.get_ammo());
        int start = 1 - divisible;

        List<String> dataSource = new ArrayList<String>();
        // The step of 2 keeps every option the same parity as start, so a spinner index maps back
        // as position*2+start. With start 1 and full 5, the options are 1, 3, 5 and index 1 means
        // 3.
        for (int i = start; i <= full; i = i + 2)
            dataSource.add(Integer.toString(i));
        // When editing an existing entry, the spinner starts at that entry's stored aux3 value. A
        // new weapon starts at 0.
        int preset = (pos > -1) ? ((MechWeapon)mech.get_Mech_weapons().get(pos)).getAux3() : 0;
        SetCustomSpinner_w_SimpleDatasource(view.findViewById(R.id.halfammo_slots), Integer.toString(preset), dataSource);
        int half = (int) Math.floor(((ammo - (preset * wpn.get_ammo())) / (wpn.get_ammo() * mech.SHV_M)));
        ((TextView) view.findViewById(R.id.fullammo_slots)).setText(Integer.toString(half));

        ((Spinner) view.findViewById(R.id.halfammo_slots)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // Double bins are the ammo left after the chosen single bins, divided by what one
                // double bin holds. With get_ammo 10, SHV_M 2, ammo 50 and index 0: (50 - 1*10) /
                // 20 = 2.
                int half = (int) Math.floor(((ammo - ((position * 2 + start) * wpn.get_ammo())) / (wpn.get_ammo() * mech.SHV_M)));
                ((TextView) view.findViewById(R.id.fullammo_slots)).setText(Integer.toString(half));
            }
            @Override public void onNothingSelected(AdapterView<?> arg0){}
        });

        dialog.setView(view);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The chosen single-bin count reaches AddWeapon as halftons. Cancel adds nothing.
                AddWeapon(amount, wpn, ammo, pos, ((Spinner) view.findViewById(R.id.halfammo_slots)).getSelectedItemPosition() * 2 + start);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }

    MFCommon mfc;

    MechEditorFragment detailfragment;
    MechEditorBattletechFragment battletechfragment;
    MechDetail mech;
    MechCommon mc;

    boolean editorrules = false;
    boolean removecomparmor = false;
}
