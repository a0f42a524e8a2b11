package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Editor screen for an aero unit. Weapon, payload and equipment edits change the lists held by
 * aero, then recalculate and refresh the views.
 */
public class MFAeroEditor extends AppCompatActivity {

    MFCommon mfc;
    AeroCommon ac;

    AeroDetail aero = null;
    AeroEditorWeaponsFragment weaponsfragment;


    /**
     * Shows one spinner per ammo type the weapon can use, prefilled from the current split. OK
     * writes the chosen split back through AddWeapon.
     */
    public void AddSpecAmmoEquipments(final int cnt, final String loc, final Mechtech_wpn threshold_value, final int ammo, final int modifyweaponpos, final String weapons_loc, final int selectedbay, final boolean rear) {

        final View dialoglayout = getLayoutInflater().inflate(R.layout.specammo_dialog, null);

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle("Select Ammunition");

        List<String> selected_specammo_codes = new ArrayList<String>();
        List<Integer> selected_specammo_rounds = new ArrayList<Integer>();
        // weapons_loc holds entries like "(2 CODE, 3 CODE)", a count and an ammo code per entry.
        // The parentheses are dropped before splitting on commas.
        String tmp = weapons_loc.replace("(", "").replace(")", "");
        if (tmp.length() > 0) {
            String[] arr2 = tmp.split(",");
            for (String specrow : arr2) {
                int tmprounds = 1;
                specrow = specrow.trim();
                String tmpspec = "";
                // Only an entry with a space gets a code. A count that fails to parse stays at 1.
                if (specrow.contains(" ")) {
                    String[] specrow_arr = specrow.split(" ");
                    try {
                        tmprounds = Integer.parseInt(specrow_arr[0]);
                    } catch (Exception e) {
                    }
                    tmpspec = specrow_arr[1].trim().toUpperCase();
                }

                MechCommon.AmmoSpec specx = ac.getAmmospecToCode(tmpspec);
                if (specx != null) {
                    // With a whole rounds-per-ton value the stored count is tons, turned into
                    // rounds for display. For example, 2 tons at 10 rounds per ton gives 20.
                    if (specx.rounds_per_ton == Math.floor(specx.rounds_per_ton)) {
                        tmprounds = (int) Math.floor((double) tmprounds * (double) specx.rounds_per_ton);
                    }
                    // Repeated codes are summed into one entry, so each ammo type has one stored
                    // total.
                    int index = selected_specammo_codes.indexOf(specx.code);
                    if (index > -1) {
                        selected_specammo_rounds.set(index, ((int) selected_specammo_rounds.get(index)) + tmprounds);
                    } else {
                        selected_specammo_codes.add(tmpspec);
                        selected_specammo_rounds.add(tmprounds);
                    }
                }
            }
        }


        final List<MechCommon.AmmoSpec> og_ammospecs = ac.getAmmospecsToMechtech_wpn_id(threshold_value.get_id());
        // When ammo per ton is fractional, or the weapon is an AR10 launcher, counts are used as
        // they are. Otherwise ammo is converted to tons.
        boolean dontusedecimal = (threshold_value.get_ammo() != Math.floor(threshold_value.get_ammo()) || Arrays.asList(AeroCommon.AR10_LAUNCHERS).contains(threshold_value.get_id()));

        int tmpammo = 0;
        if (!dontusedecimal) {
            // Whole tons, rounded down. For example, 45 rounds at 10 per ton gives 4.
            tmpammo = (int) Math.floor((double) ammo / (double) threshold_value.get_ammo());
        } else {
            tmpammo = ammo;
        }

        // integer division, as the ammo is shared evenly between the specs
        int split_amount = (int) Math.floor(tmpammo / og_ammospecs.size());

        int loo = 0;
        for (final MechCommon.AmmoSpec specx : og_ammospecs) {
            LinearLayout ll2 = (LinearLayout) View.inflate(this, R.layout.specammo_dialog_row, null);
            ((TextView) (ll2.findViewById(R.id.specammo_name))).setText(specx.longname);

            List<String> specListDataSource = new ArrayList<String>();
            // A spinner's position is the amount in tons, or the plain count when decimals are
            // off. The label only shows the rounds for that position. Positions run from 0 to 499.
            for (int rounds = 0; rounds < 1000 / 2; rounds++) {
                if (dontusedecimal) {
                    specListDataSource.add(Integer.toString(rounds));
                } else {
                    specListDataSource.add(Integer.toString((int) Math.floor((double) rounds * (double) specx.rounds_per_ton)));
                }
            }

            int location_index = selected_specammo_codes.indexOf(specx.code);
            // The default row value is the even share, turned into rounds so it matches the
            // labels. A stored amount for this ammo type replaces it.
            int tmp_split_amount = dontusedecimal ? split_amount : (int) Math.floor(split_amount * (double) specx.rounds_per_ton);
            if (location_index > -1) {
                tmp_split_amount = selected_specammo_rounds.get(location_index);
            }
            // The last row takes whatever the earlier shares left. For example, 5 tons over 2
            // types gives rows of 2 and 3.
            if (loo == og_ammospecs.size() - 1) {
                tmp_split_amount = dontusedecimal ? tmpammo : (int) Math.floor(tmpammo * (double) specx.rounds_per_ton);
            }
            // The share is subtracted even when a stored amount was shown, so the remainder
            // follows the even split.
            tmpammo -= split_amount;

            SetCustomSpinner_w_SimpleDatasource(((Spinner) ll2.findViewById(R.id.specammo_rounds)), Integer.toString(tmp_split_amount), specListDataSource);
            ((Spinner) ll2.findViewById(R.id.specammo_rounds)).setTag("AMC" + Integer.toString(loo));

            loo++;
            ((LinearLayout) (dialoglayout.findViewById(R.id.specammo_dialog))).addView(ll2);
        }


        builder.setView(dialoglayout);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                int new_ammo = 0;
                String hweapons_loc = "";
                for (int loo = 0; loo < og_ammospecs.size(); loo++) {
                    Spinner tmpinput = ((Spinner) dialoglayout.findViewWithTag("AMC" + Integer.toString(loo)));
                    if (tmpinput != null) {
                        // Total ammo is ammo per ton times the selected position. For example,
                        // position 3 at 10 per ton gives 30. The cast truncates a fractional
                        // product.
                        new_ammo += (int) ((double) threshold_value.get_ammo() * tmpinput.getSelectedItemPosition());
                        // Rows left at zero are not written into the ammo list.
                        if (tmpinput.getSelectedItemPosition() > 0) {
                            hweapons_loc += "," + tmpinput.getSelectedItemPosition() + " " + og_ammospecs.get(loo).code;
                        }
                    }
                }
                if (hweapons_loc.length() > 0) {
                    // Drops the leading comma, giving "3 CODE,2 CODE".
                    hweapons_loc = hweapons_loc.substring(1);
                }
                AeroWeapon rc = AddWeapon(cnt, loc, threshold_value, new_ammo, modifyweaponpos, hweapons_loc, selectedbay, rear, -1.0);
                if (rc != null) {
                    weaponsfragment.AddWeapon(rc, loc);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void DeleteWeapon(final int pos, final String loc) {
        // The confirmation body warns that deleting may remove the whole bay.
        MFCommon.ConfirmationDialog(this, "Delete Weapon?", "If more weapons are attached to this bay, everything will be deleted.", new MFCommon.ConfirmDialog_Response() {
            @Override
            public void OnConfirm() {
                final int viewid = aero.get_Aero_weapons().get(pos).viewID;
                final int viewid_bay = aero.get_Aero_weapons().get(pos)._weaponbay;
                final UUID internalUUID = aero.get_Aero_weapons().get(pos).InternalUUID;
                final List<AeroWeapon> new_weapons = new ArrayList<AeroWeapon>();
                final List<Integer> remove_viewids = new ArrayList<Integer>();

                int eq_viewid_parentviewid = aero.getAeros_weapons().get(pos).parentviewID;
                // A weapon with no parent heads its bay, so every weapon in that bay goes. A child
                // weapon removes only itself.
                if (aero.getAeros_weapons().get(pos).ParentInternalUUID == null) {
                    for (AeroWeapon a : aero.aeros_weapons) {
                        if (a._weaponbay != viewid_bay) {
                            new_weapons.add(a);
                        } else {
                            remove_viewids.add(a.viewID);
                        }
                    }
                } else {
                    for (AeroWeapon a : aero.aeros_weapons) {
                        if (a.InternalUUID.equals(internalUUID)) {
                            remove_viewids.add(a.viewID);
                        } else {
                            new_weapons.add(a);
                        }
                    }
                }
                aero.setAeros_weapons(new_weapons);
                // Damage values are recalculated before the views refresh, so they show the
                // reduced list.
                aero.ReCalculateDamageValues();
                RefreshViews();
                weaponsfragment.RemoveRow(remove_viewids, loc, eq_viewid_parentviewid);
            }
        });
    }

    public void ModifyWeapon(int pos, int new_cnt, int ammo, boolean rear) {
        boolean can_modify = true;
        // Unit types below 20 have a slot limit per arc. The check adds only the change in slots.
        // For example, with 10 used and 3 slots each, going from 2 to 4 weapons checks 10 + 6.
        if (aero.get_utype() < 20) {
            String lll = aero.aeros_weapons.get(pos)._weaponloc.trim();
            int space_used = 0;
            try {
                // If the crit value does not parse, space_used stays 0 and the space check passes.
                space_used = Integer.parseInt(AeroCommon.getCrit(aero.aeros_weapons.get(pos), aero._utype));
            } catch (Exception e) {
            }
            if (aero.wpncntperarc.get(lll) + ((new_cnt * space_used) - (aero.aeros_weapons.get(pos)._weaponcnt * space_used)) > AeroCommon.getLocationSpace(aero._utype)) {
                can_modify = false;
                MFCommon.ShowDialog("Not enough space. Only " + Integer.toString(AeroCommon.getLocationSpace(aero._utype)) + " slots are enabled in this location.", "warning", this);
            }
        }

        int sumof = 0;
        // Sums the first damage value times count for the other weapons in the same bay.
        for (AeroWeapon a : aero.getAeros_weapons()) {
            if (a._weaponbay == aero.getAeros_weapons().get(pos)._weaponbay && !a.InternalUUID.equals(aero.getAeros_weapons().get(pos).InternalUUID)) {
                sumof += a._weaponcnt * a.aerostat.avs[0];
            }
        }

        // Mass drivers are exempt from the bay damage cap. Hitting the cap returns before anything
        // is changed.
        if (!Arrays.asList(AeroCommon.MASS_DRIVERS).contains(aero.aeros_weapons.get(pos)._mechtech_wpn_id) && (sumof + (int) Math.round((double) aero.getAeros_weapons().get(pos).aerostat.avs[0] * (double) new_cnt)) > 700) {
            MFCommon.ShowDialog("Weapon bay sum damage cannot exceed 700 standard or 70 capital", "error", this);
            return;
        }

        if (can_modify) {
            double weaponbay = (double) (new_cnt * aero.aeros_weapons.get(pos).basemass);

            if (aero.aeros_weapons.get(pos)._weaponloc.contains("/")) {
            }

            // Ammo mass stays as it is unless a new ammo amount is given for a weapon that uses
            // ammo.
            double ammocost = aero.aeros_weapons.get(pos).ammomass;
            if (ammo >= 0 && aero.aeros_weapons.get(pos)._baseammo > 0) {
                int multiplier = 1;
                // On unit types 20 and above, a location containing "/" counts ammo tonnage twice.
                if (aero.getAeros_weapons().get(pos)._weaponloc.contains("/") && aero.get_utype() >= 20) {
                    multiplier = 2;
                }
                // Below type 30 tonnage is rounded half up, otherwise it is rounded up. Both take
                // the fractional accounting setting.
                if (aero._utype < 30) {
                    ammocost = multiplier * AeroCommon.RoundToHalfUp(((double) ammo / (double) aero.aeros_weapons.get(pos)._baseammo), aero.isFractionalaccounting());
                } else {
                    ammocost = multiplier * AeroCommon.ceil(((double) ammo / (double) aero.aeros_weapons.get(pos)._baseammo), aero.isFractionalaccounting());
                }
                aero.aeros_weapons.get(pos)._weaponammo = ammo;
            }

            int heat = new_cnt * aero.aeros_weapons.get(pos).baseheat;
            aero.aeros_weapons.get(pos)._weaponcnt = new_cnt;
            // Mass is count times base mass plus ammo tonnage.
            aero.aeros_weapons.get(pos)._weaponmass = weaponbay + ammocost;
            aero.aeros_weapons.get(pos)._weaponheat = heat;
            aero.aeros_weapons.get(pos).ReCalcStats();
            aero.ReCalculateDamageValues();
            RefreshViews();
        }
    }

    /**
     * opid 1 copies, 2 moves and 3 removes the weapons at loc, either one bay or, with no row
     * selected, the whole location. With hasTarget, weapons already at target are dropped first.
     */
    public void BayOperation(String loc, String target ,final int selected_wpnrow, final int opid, boolean hasTarget) {
        List<AeroWeapon> tmp_weapons = new ArrayList<AeroWeapon>();
        int targetbay = -1;
        if (selected_wpnrow > -1) {
            targetbay = aero.aeros_weapons.get(selected_wpnrow)._weaponbay;
        }
        int max_weaponbay = 0;
        // max_weaponbay covers every weapon, including dropped ones, so new bay numbers never
        // clash with existing ones.
        for (AeroWeapon a : aero.aeros_weapons) {
            if (hasTarget && a._weaponloc.equals(target)){
                continue;
            } else {
                if (opid != 3 || !loc.equals(a._weaponloc) || (targetbay != -1 && targetbay != a._weaponbay)) {
                    tmp_weapons.add(a);
                }

            }
            if (max_weaponbay < a._weaponbay) {
                max_weaponbay = a._weaponbay;
            }
        }

        if (opid == 1) {  // COPY
            HashMap<Integer, Integer> old_new = new HashMap<Integer, Integer>();
            for (final AeroWeapon a : aero.aeros_weapons) {
                if (loc.equals(a._weaponloc) && (targetbay == -1 || targetbay == a._weaponbay)) {
                    AeroWeapon clon = null;
                    try {
                        clon = (AeroWeapon) a.clone();
                    } catch (CloneNotSupportedException e) {
                    }
                    if (clon != null) {
                        int newbay = 0;
                        // Each source bay maps to one new bay, so weapons sharing a bay stay
                        // together in the copy.
                        if (old_new.get(a._weaponbay) == null) {
                            newbay = ++max_weaponbay;
                            old_new.put(a._weaponbay, newbay);
                        } else {
                            newbay = old_new.get(a._weaponbay);
                        }
                        clon._weaponbay = newbay;
                        clon._weaponloc = target;
                        double mod = 1.0;
                        // Going from a "/" location to a single one halves mass and heat, and the
                        // reverse doubles them. Heat rounds down, so 5 halved gives 2.
                        if (a._weaponloc.contains("/") && !target.contains("/")) {
                            mod = 0.5;
                        }
                        if (!a._weaponloc.contains("/") && target.contains("/")) {
                            mod = 2.0;
                        }
                        clon._weaponmass = a._weaponmass * mod;
                        clon.basemass = a.basemass * mod;
                        clon.ammomass = a.ammomass * mod;
                        clon._weaponheat = (int) Math.floor((double) a._weaponheat * mod);
                        tmp_weapons.add(clon);
                    }
                }
            }
        }

        if (opid == 2) {  // MOVE
            // Move edits the same objects in place, since tmp_weapons holds references from the
            // current list.
            for (AeroWeapon a : tmp_weapons) {
                if (loc.equals(a._weaponloc) && (targetbay == -1 || targetbay == a._weaponbay)) {
                    double mod = 1.0;
                    if (a._weaponloc.contains("/") && !target.contains("/")) {
                        mod = 0.5;
                    }
                    if (!a._weaponloc.contains("/") && target.contains("/")) {
                        mod = 2.0;
                    }
                    a._weaponloc = target;
                    a._weaponmass = a._weaponmass * mod;
                    a.basemass = a.basemass * mod;
                    a.ammomass = a.ammomass * mod;
                    a._weaponheat = (int) Math.floor((double) a._weaponheat * mod);
                }
            }
        }
        aero.setAeros_weapons(tmp_weapons);
        RefreshViews();
        weaponsfragment.RefreshWeaponTable();
    }

    public void DeleteEquipment(int row_pos) {
        // Expects a valid index. Out of range throws.
        aero.getAeros_equipments().remove(row_pos);
        RefreshViews();
    }

    public void DeleteCrew(int row_pos) {
        aero.getAeros_crews().remove(row_pos);
        OnCrewChange();
    }

    public void DeleteGravdeck(int row_pos) {
        aero.getAeros_gravdecks().remove(row_pos);
        RefreshViews();
    }

    /**
     * The refreshviews flag lets batched clears refresh only once.
     */
    public void DeleteAllWeapons(boolean refreshviews) {
        aero.get_Aero_weapons().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }

    public void DeleteAllEquipments(boolean refreshviews) {
        aero.getAeros_equipments().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }

    public void DeleteAllCargobays(boolean refreshviews) {
        aero.getAeros_cargobays().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }

    public void DeleteAllCrews(boolean refreshviews) {
        aero.getAeros_crews().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }

    public void DeleteAllGravdecks(boolean refreshviews) {
        aero.getAeros_gravdecks().clear();
        if (refreshviews) {
            RefreshViews();
        }
    }


    public AeroWeapon AddExternalPayload(final int cnt, Mechtech_ammo threshold_value, int modifyweaponpos) {
        // Saves the current data before the weapon list changes.
        SaveData();
        int highest_bay = 0;
        int pos = 0;
        int ammo_cnt2 = cnt;
        for (AeroWeapon a : aero.aeros_weapons) {
            if (a._weaponbay > highest_bay) {
                highest_bay = a._weaponbay;
            }
            // An existing payload of the same ammo is replaced, and its count is added to the new
            // one. If several match, the last one wins.
            if (a._mechtech_wpn_id == threshold_value._id) {
                // an existing payload of the same ammo is replaced in place
                modifyweaponpos = pos;
                ammo_cnt2 += a._weaponcnt;
            }
            pos++;
        }
        // A new payload always gets its own bay, one past the highest.
        highest_bay += 1;

        String abc = "";
        // For tech base 2, the name gets an IS or C suffix from _usedby.
        if (aero.getTechbase() == 2) {
            if (threshold_value._usedby == 0) {
                abc = " (IS)";
            }
            if (threshold_value._usedby == 1) {
                abc = " (C)";
            }
        }

        int bayused2 = threshold_value.crit * ammo_cnt2;
        // Only the added count is checked against free points, since the existing payload is
        // already in externals. The stored crits use the merged count.
        int bayused3 = threshold_value.crit * cnt;
        if (aero.externals + bayused3 > aero.maxexternals) {
            MFCommon.ShowDialog("Not enough space for that much ordenance", "error", this);
            // Not enough space
            return null;
        }
        AeroCommon.AeroStat tmpstat = new AeroCommon.AeroStat(0, threshold_value.crit, threshold_value.crit, threshold_value._damage_aero, threshold_value._ammo_cost, "0", 0.0, 0, 0, new Double[]{0.0, 0.0, 0.0, 0.0}, "Short");
        AeroWeapon tmpaw = new AeroWeapon(-99, aero.get_id(), ammo_cnt2, threshold_value.get_ammo_name(), "Ext", "--", "--", "--", "--", 0, bayused2, "", 0, bayused2, threshold_value.get_id(), highest_bay, "", "", "", 0, 0, 0.0, threshold_value.get_rangetxt(), threshold_value.get_tohit(), "N", threshold_value.get_damage(), 0.0, threshold_value.get_bv1(), threshold_value.get_bv(), 0.0, 0.0, "0", threshold_value.get_ammo_cost(), "0", "0", threshold_value.get_mechtech_eq_id(), threshold_value.get_tech_rating(), threshold_value.get_latest_intro(), "NA", "NA", "NA", "NA", "NA", "NA", 0, threshold_value.get_range_s(), threshold_value.get_range_m(), threshold_value.get_range_l(), threshold_value.get_range_x(), threshold_value.get_wpn_scale(), threshold_value._damage_aero, "", "0", Integer.toString(threshold_value.getCrit()), aero.get_utype(), 0, 0, 0, "", threshold_value._rules_level);
        if (abc.length() > 0) {
            tmpaw._weaponname = tmpaw._weaponname + abc;
        }
        tmpaw.aerostat = tmpstat;
        // No parent makes the payload head its own bay, so deleting it removes that bay. _aux1
        // holds its own UUID.
        tmpaw.ParentInternalUUID = null;
        tmpaw._aux1 = tmpaw.InternalUUID.toString();
        tmpaw.parentviewID = -1;
        tmpaw.ReCalcStats();
        if (modifyweaponpos == -1) {
            aero.get_Aero_weapons().add(tmpaw);
        } else {
            aero.get_Aero_weapons().set(modifyweaponpos, tmpaw);
        }

        CalculateWeapons();
        RefreshViews();
        return tmpaw;
    }

    public void ModifyExternalPayload(int pos, int new_cnt, int unused, boolean rear) {
        boolean can_modify = true;

        double used = aero.maxexternals;
        // Free space is figured without this entry's current points. For example, max 20, used 12
        // and this 4 leaves 16 for the new count.
        double sum = aero.externals - aero.aeros_weapons.get(pos)._weaponcrits;
        double usedspace = (double) new_cnt * aero.aeros_weapons.get(pos).basemass;
        if (used < sum + usedspace) {
            can_modify = false;
            MFCommon.ShowDialog("Not enough space. Only " + Integer.toString(aero.maxexternals) + " bomb points are enabled.", "warning", this);
        }
        if (can_modify) {
            double weaponbay = (double) (new_cnt * aero.aeros_weapons.get(pos).basemass);
            aero.aeros_weapons.get(pos)._weaponcnt = new_cnt;
            // Payload mass is count times base mass, with no separate ammo tonnage.
            aero.aeros_weapons.get(pos)._weaponmass = weaponbay;
            aero.aeros_weapons.get(pos).ReCalcStats();
            RefreshViews();
        }
    }

    public void DeleteExternalPayload(final int pos, final String loc) {
        MFCommon.ConfirmationDialog(this, "Delete Ordenance?", "", new MFCommon.ConfirmDialog_Response() {
            @Override
            public void OnConfirm() {
                final int viewid = aero.get_Aero_weapons().get(pos).viewID;
                final int viewid_bay = aero.get_Aero_weapons().get(pos)._weaponbay;
                final UUID internalUUID = aero.get_Aero_weapons().get(pos).InternalUUID;
                final List<AeroWeapon> new_weapons = new ArrayList<AeroWeapon>();
                final List<Integer> remove_viewids = new ArrayList<Integer>();

                int eq_viewid_parentviewid = aero.getAeros_weapons().get(pos).parentviewID;
                // Same bay rule as DeleteWeapon, but the external payload table is refreshed
                // instead of removing rows.
                if (aero.getAeros_weapons().get(pos).ParentInternalUUID == null) {
                    for (AeroWeapon a : aero.aeros_weapons) {
                        if (a._weaponbay != viewid_bay) {
                            new_weapons.add(a);
                        } else {
                            remove_viewids.add(a.viewID);
                        }
                    }
                } else {
                    for (AeroWeapon a : aero.aeros_weapons) {
                        if (a.InternalUUID.equals(internalUUID)) {
                            remove_viewids.add(a.viewID);
                        } else {
                            new_weapons.add(a);
                        }
                    }
                }
                aero.setAeros_weapons(new_weapons);
                aero.ReCalculateDamageValues();
                RefreshViews();
                weaponsfragment.RefreshExternalPayloadTable();
            }
        });
    }


}
