package hu.cylevik.mfportable;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// This file is an excerpt of a larger class. It holds the fields and methods that update the
// vehicle editor screen: showing or hiding rows by configuration, refreshing the spinner lists
// for movement, armour, weapons, ammunition and equipment, and tabbing between weapon groups.
// Members used here but declared elsewhere in the class:
//   public void ChangeSpinners()
//   public void WriteBack()
public class VehicleEditorBattletechFragment extends Fragment implements Serializable {

    final DecimalFormat dc = MFCommon.dc;
    MFVehicleEditor mf;

    View myrootview;
    /**
     * Backing lists for the editor spinners; the methods below clear and refill them in place.
     */
    public List<String> ammocounts;
    public List<String> eqcnts;
    public List<String> armor_tons;
    List<Mechtech_wpn> weapontypes;

    public List<String> locations;

    List<String> walks;
    List<String> jumps;
    /**
     * Weapon group tab: 0 all, 1 energy, 2 ballistic, 3 missile, 4 misc.
     */
    int weaponselect_tab;

    public void SetConfig() {
        if (mf.vehicle == null) {
            return;
        }
        // Configuration checks are substring matches, so "Hover" also matches "Hovercraft".
        if (mf.vehicle.get_config().contains("V.T.O.L")) {
            myrootview.findViewById(R.id.rotor_row).setVisibility(LinearLayout.VISIBLE);
            myrootview.findViewById(R.id.turret1_row).setVisibility(LinearLayout.GONE);
            // VTOLs cannot keep turret 1, so the flag is cleared along with hiding its row.
            mf.vehicle.setTurret1(false);

            // Above rules level 3 the second turret checkbox serves as a chin turret on VTOLs and
            // as a rear turret otherwise.
            if (mf.vehicle.getRuleslevel() > 3) {
                ((CheckBox) myrootview.findViewById(R.id.turret2)).setText("Chin Turret");
                myrootview.findViewById(R.id.turret2_row).setVisibility(LinearLayout.VISIBLE);
                myrootview.findViewById(R.id.mast_row_divider).setVisibility(LinearLayout.VISIBLE);
                myrootview.findViewById(R.id.mast_row).setVisibility(LinearLayout.VISIBLE);
                myrootview.findViewById(R.id.turret2).setEnabled(true);
            } else {
                myrootview.findViewById(R.id.turret2_row).setVisibility(LinearLayout.GONE);
                myrootview.findViewById(R.id.mast_row_divider).setVisibility(LinearLayout.GONE);
                myrootview.findViewById(R.id.mast_row).setVisibility(LinearLayout.GONE);
            }
        } else // non-VTOL
        {
            myrootview.findViewById(R.id.rotor_row).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.mast_row_divider).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.mast_row).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.turret1_row).setVisibility(LinearLayout.VISIBLE);
            if (mf.vehicle.getRuleslevel() > 3) {
                myrootview.findViewById(R.id.turret2_row).setVisibility(LinearLayout.VISIBLE);
                ((CheckBox) myrootview.findViewById(R.id.turret2)).setText("Rear Turret");
            } else {
                myrootview.findViewById(R.id.turret2_row).setVisibility(LinearLayout.GONE);
            }
        }
        // Superheavy non-VTOLs split their sides, so the side labels become "Fore" and an extra
        // armour row is shown.
        if (mf.vehicle.isSuperheavy() && !mf.vehicle.get_config().contains("V.T.O.L")) {
            ((TextView) myrootview.findViewById(R.id.ileft_label)).setText("Fore Left");
            ((TextView) myrootview.findViewById(R.id.iright_label)).setText("Fore Right");
            myrootview.findViewById(R.id.superheavy_armor_row).setVisibility(LinearLayout.VISIBLE);
        } else {
            ((TextView) myrootview.findViewById(R.id.ileft_label)).setText("Left");
            ((TextView) myrootview.findViewById(R.id.iright_label)).setText("Right");
            myrootview.findViewById(R.id.superheavy_armor_row).setVisibility(LinearLayout.GONE);
        }

        if (mf.vehicle.get_config().contains("Hovercraft") ||
                mf.vehicle.get_config().contains("V.T.O.L") ||
                mf.vehicle.get_config().contains("Submarine") ||
                mf.vehicle.get_config().contains("Surface") ||
                mf.vehicle.get_config().contains("WiGE") ||
                mf.vehicle.get_config().contains("Hydrofoil")) {
            myrootview.findViewById(R.id.trailer_hitch_row_divider).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.trailer_hitch_row).setVisibility(LinearLayout.GONE);
            // Both hitch flags are cleared so that no hitch stays set behind a hidden row.
            mf.vehicle.setTrailer_hitch_front(false);
            mf.vehicle.setTrailer_hitch_rear(false);
        } else {
            myrootview.findViewById(R.id.trailer_hitch_row_divider).setVisibility(LinearLayout.VISIBLE);
            myrootview.findViewById(R.id.trailer_hitch_row).setVisibility(LinearLayout.VISIBLE);
            // A tractor always gets a rear hitch and a trailer a front hitch.
            if (mf.vehicle.get_config().contains("Tractor")) {
                mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_rear), true);
            }
            if (mf.vehicle.get_config().contains("Trailer")) {
                mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_front), true);
            }
        }

        if (mf.vehicle.getRuleslevel() < 3) {
            myrootview.findViewById(R.id.motive_system_options_row_divider).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.motive_system_options_row).setVisibility(LinearLayout.GONE);
        } else {
            myrootview.findViewById(R.id.motive_system_options_row_divider).setVisibility(LinearLayout.VISIBLE);
            myrootview.findViewById(R.id.motive_system_options_row).setVisibility(LinearLayout.VISIBLE);
            // Amphibious options apply only to wheeled and tracked vehicles.
            if (!mf.vehicle.get_config().contains("Wheel") && !mf.vehicle.get_config().contains("Track")) {
                myrootview.findViewById(R.id.mso_fully_amphibious).setVisibility(LinearLayout.GONE);
                myrootview.findViewById(R.id.mso_limited_amphibious).setVisibility(LinearLayout.GONE);
            } else {
                myrootview.findViewById(R.id.mso_fully_amphibious).setVisibility(LinearLayout.VISIBLE);
                myrootview.findViewById(R.id.mso_limited_amphibious).setVisibility(LinearLayout.VISIBLE);
            }
            if (mf.vehicle.get_config().contains("Wheel")) {
                myrootview.findViewById(R.id.mso_dune_buggy).setVisibility(LinearLayout.VISIBLE);
            } else {
                myrootview.findViewById(R.id.mso_dune_buggy).setVisibility(LinearLayout.GONE);
            }
            if (mf.vehicle.get_config().contains("Hover") || mf.vehicle.get_config().contains("V.T.O.L") || mf.vehicle.get_config().contains("WiGE")) {
                myrootview.findViewById(R.id.mso_flotation_hull).setVisibility(LinearLayout.VISIBLE);
            } else {
                myrootview.findViewById(R.id.mso_flotation_hull).setVisibility(LinearLayout.GONE);
            }
            if (mf.vehicle.get_config().contains("Submarine")) {
                myrootview.findViewById(R.id.mso_environmental_sealing).setVisibility(LinearLayout.GONE);
            } else {
                myrootview.findViewById(R.id.mso_environmental_sealing).setVisibility(LinearLayout.VISIBLE);
            }

        }
    }


    public void ChangeConfig(String oldvalue) {
        // Crew defaults to ceil(mass / 15) as a double string; e.g. mass 50 gives "4.0". Trailers
        // then override it to "0".
        mf.vehicle.set_crew(Double.toString(Math.ceil(mf.vehicle.get_mass() / 15.0)));
        if (mf.vehicle.get_config().contains("Trailer")) {
            mf.vehicle.set_crew("0");
            mf.vehicle.set_enginetype("No Engine");
            mf.vehicle.set_walking_max(0);
            mf.vehicle.set_jumping_max(0);
        }
        // Leaving the Trailer configuration restores an engine, since a trailer was set to "No
        // Engine".
        if (oldvalue.contains("Trailer") && !mf.vehicle.get_config().contains("Trailer")) {
            mf.vehicle.set_enginetype("Fusion");
        }
        // Vehicle fields are set first so that CalculateFactors, SetConfig and ChangeSpinners all
        // work from the new configuration.
        mf.vehicle.CalculateFactors();
        SetConfig();
        ChangeSpinners();
        // Set after ChangeSpinners so that the selection applies to the refreshed spinner.
        if (mf.vehicle.get_config().contains("Trailer")) {
            ((Spinner) myrootview.findViewById(R.id.enginetype)).setSelection(0);
        }
        // Hitches are cleared only when the row is visible; hitch-less configurations already had
        // both flags cleared in SetConfig.
        if (oldvalue.contains("Trailer") && !mf.vehicle.get_config().contains("Trailer") && !mf.vehicle.get_config().contains("Tractor") && myrootview.findViewById(R.id.trailer_hitch_row).getVisibility() == LinearLayout.VISIBLE) {
            mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_front), false);
            mf.SetCheckbox(myrootview.findViewById(R.id.trailer_hitch_rear), false);
        }
        // WriteBack runs before ChangeArmorMass, so the armour list is built after the vehicle has
        // been updated.
        WriteBack();
        ChangeArmorMass();
    }

    public void ChangeMovement() {
        walks.clear();
        int min = 1;
        // The minimum is 0 for trailers and when the maximum is 0, so the list is never empty;
        // otherwise it starts at 1.
        if (mf.vehicle.get_config().contains("Trailer")) min = 0;
        if (mf.vehicle.get_walking_max() == 0) min = 0;
        for (int w = min; w <= mf.vehicle.get_walking_max(); w++) {
            walks.add(Integer.toString(w));
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();
        // Jump values are offered only above rules level 2 for these motive types; all others get
        // a single "0".
        if (mf.vehicle.getRuleslevel() > 2 && (mf.vehicle.get_config().contains("Tracked") || mf.vehicle.get_config().contains("Hovercraft") || mf.vehicle.get_config().contains("Wheel") || mf.vehicle.get_config().contains("WiGE"))) {
            jumps.clear();
            for (int w = 0; w <= mf.vehicle.get_jumping_max(); w++) {
                jumps.add(Integer.toString(w));
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
        } else {
            jumps.clear();
            jumps.add("0");
        }
    }

    public void ChangeArmorMass() {
        // With a maximum of 0 or below the previous list is left unchanged.
        if (mf.vehicle.get_maxarmor_tons() > 0) {
            armor_tons.clear();
            // Half-ton steps up to the maximum; e.g. a maximum of 3.2 gives "0.0" to "3.0", 7
            // entries.
            for (double a = 0; a <= mf.vehicle.get_maxarmor_tons(); a += 0.5) {
                armor_tons.add(Double.toString(a));
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getAdapter()).notifyDataSetChanged();
        }
    }

    public void ChangeWeaponSelectTab(int iweaponselect_tab) {
        weaponselect_tab = iweaponselect_tab;
        // The selected tab gets the highlight colour and every other tab the plain one.
        if (weaponselect_tab == 0) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(0xb0c0c0ff);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(0xb0d0d0d0);

        if (weaponselect_tab == 1) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(0xb0c0c0ff);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(0xb0d0d0d0);

        if (weaponselect_tab == 2) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(0xb0c0c0ff);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(0xb0d0d0d0);

        if (weaponselect_tab == 3) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(0xb0c0c0ff);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(0xb0d0d0d0);

        if (weaponselect_tab == 4) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(0xb0c0c0ff);
        } else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(0xb0d0d0d0);

        // WEAPON LOCATIONS:
        locations.clear();
        // The location list depends on which mounts the vehicle has, on VTOL status and on the
        // selected tab.
        List<String> tmp = mf.vc.getLocations(mf.vehicle.isTurret1(), mf.vehicle.isTurret2(), mf.vehicle.isSponsonturret(),
                mf.vehicle.isPintle_mount(), mf.vehicle.isMast_eq(), mf.vehicle.get_config().contains("V.T.O.L"), weaponselect_tab);
        locations.addAll(tmp);

        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getAdapter()).notifyDataSetChanged();

        // WEAPON TYPES
        weapontypes.clear();
        for (Mechtech_wpn w : MFVehicleEditor.db.getVehicleWeapons(weaponselect_tab, mf.vehicle.getRuleslevel(), mf.vehicle.getTechbase(), mf.vehicle.get_config())) {
            // Non-weapons, excluded parts and, when customs are hidden, ids of 99999 and up are
            // left out.
            if (!mf.vc.IsNonWeapon(w.get_id()) && !Arrays.asList(VehicleCommon.EXCLUDED_PARTS).contains(w.get_id()) && (!mf.hidecustoms || w.get_id() < 99999)) {
                Mechtech_wpn tmpw = w;
                // With a fire control system fitted, LRMs and LR torpedoes are swapped for the
                // matching variant, except names in NON_ARTEMIS_MISSILES.
                if (!mf.vehicle.lrmfcstype.equals("None") && (tmpw._wpn_name.contains("LRM") || tmpw._wpn_name.contains("LR Torpedo"))) {
                    if (!MFCommon.stringContainsItemFromList(tmpw._wpn_name, VehicleCommon.NON_ARTEMIS_MISSILES)) {
                        tmpw = VehicleCommon.GetArtemisVariant(mf.vehicle.lrmfcstype, tmpw);
                    }
                }
                // These checks run on the possibly substituted tmpw, so each one sees the result
                // of the one before.
                if (!mf.vehicle.srmfcstype.equals("None") && (tmpw._wpn_name.contains("SRM") || tmpw._wpn_name.contains("SR Torpedo"))) {
                    if (!MFCommon.stringContainsItemFromList(tmpw._wpn_name, VehicleCommon.NON_ARTEMIS_MISSILES)) {
                        tmpw = VehicleCommon.GetArtemisVariant(mf.vehicle.srmfcstype, tmpw);
                    }
                }
                // MMLs and MRMs take their variant with no exclusion list.
                if (!mf.vehicle.mmlfcstype.equals("None") && (tmpw._wpn_name.contains("MML"))) {
                    tmpw = VehicleCommon.GetArtemisVariant(mf.vehicle.mmlfcstype, tmpw);
                }
                if (!mf.vehicle.mrmfcstype.equals("None") && (tmpw._wpn_name.contains("MRM"))) {
                    tmpw = VehicleCommon.GetArtemisVariant(mf.vehicle.mrmfcstype, tmpw);
                }
                weapontypes.add(tmpw);
            }
        }
        ((VehicleWeaponListAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(mf.vehicle.getTechbase(), mf.vehicle.getTechbase_internal());
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();
        // With no weapons in the group the add controls are hidden.
        if (weapontypes.size() < 1) {
            myrootview.findViewById(R.id.addweapon).setVisibility(LinearLayout.GONE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(LinearLayout.GONE);
        } else {
            myrootview.findViewById(R.id.addweapon).setVisibility(LinearLayout.VISIBLE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(LinearLayout.VISIBLE);

        }
        // Changing tabs always leaves modify mode by hiding its confirm and cancel buttons.
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(LinearLayout.GONE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(LinearLayout.GONE);
    }


    public List<String> getAmmoCounts(int wid) {
        // A new list each call, shadowing the field; callers copy it into the field themselves.
        List<String> ammocounts = new ArrayList<>();
        // An id of 0 or below yields an empty list.
        if (wid > 0) {
            Mechtech_wpn wpn = mf.vc.mechtech_wpn_hash.get(wid);
            // halftons:
            if (!mf.vehicle.isFractionalaccounting()) {
                // Half-ton ammo weapons step by half the per-ton shot count, rounded down; e.g.
                // _ammo 15 gives steps of 7, so the list runs 0, 7, 14 … 350. Other weapons step
                // by the whole _ammo.
                int onespace = (int) (Arrays.asList(AeroCommon.HALFTONAMMO_WEAPONS).contains(wpn._id) ? Math.floor((double) wpn._ammo / 2) : Math.floor((double) wpn._ammo));
                // Scale-1 weapons and a non-integer _ammo fall back to steps of 1, so a fractional
                // shot count never produces a fractional entry.
                if (wpn._wpn_scale == 1 || wpn._ammo != Math.floor(wpn._ammo)) onespace = 1;
                // Always 51 entries, 0 to 50 steps.
                for (int i = 0; i <= 50; i++) {
                    ammocounts.add(Integer.toString(i * onespace));
                }
            } else {
                // With fractional accounting the count is free: 0 to 200 shots in steps of 1.
                for (int i = 0; i <= 200; i++) {
                    ammocounts.add(Integer.toString(i));
                }
            }
        }
        return ammocounts;
    }

    public void RefreshAmmo(int index) {
        if (weapontypes.get(index).get_ammo() > 0) {
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(LinearLayout.VISIBLE);
            // Refilled in place rather than reassigned, so an adapter built on this list instance
            // sees the new entries.
            ammocounts.clear();
            ammocounts.addAll(getAmmoCounts(weapontypes.get(index)._id));
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
        } else {
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(LinearLayout.GONE);
            // A weapon without ammo still leaves one "0" entry, so the hidden spinner keeps a
            // value to select.
            ammocounts.clear();
            ammocounts.add("0");
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
        }
    }

    public void RefreshEquipments() {
        eqcnts.clear();
        if (mf.vehicle.isFractionalaccounting()) {
            // Counting whole numbers and dividing by 100 avoids the drift that repeatedly adding
            // 0.01 would cause; this gives 0.01 to 50.00, 5000 entries.
            for (double a = 1; a <= 5000; a++) {
                eqcnts.add(dc.format(a / 100.0));
            }
        } else {
            // 0.5 is exact in binary, so the steps do not drift: 0.5 to 50.0, 100 entries, with no
            // zero entry.
            for (double a = 0.5; a <= 50; a += 0.5) {
                eqcnts.add(dc.format(a));
            }
        }
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addeq_mass)).getAdapter()).notifyDataSetChanged();
    }

}
