package hu.cylevik.mfportable;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class MechEditorBattletechFragment extends Fragment implements
        java.io.Serializable {
    View myrootview;
    MFMechEditor mf;
    final DecimalFormat dc = MFCommon.dc;
    List<Mechtech_wpn> weapontypes;
    int modifyweapon_pos;

    /**
     * Rebuilds the weapon table as a header, one row per listed item, and a totals footer.
     * Non-weapons are included only when shownonweapons is set.
     */
    public void RefreshWeaponTable() {
        TableLayout tl =(TableLayout) myrootview.findViewById(R.id.weapontable);
        // Clear first so that repeated refreshes do not stack duplicate rows.
        tl.removeAllViews();

        // Quad layouts change how locations are translated for display.
        boolean quad = mf.mech.get_config().contains("Quad");
        //Header
        TableRow wtrheader = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row_header, null);
        ((TextView)wtrheader.findViewById(R.id.bt_weaponcnt)).setText("#");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponname)).setText("Name");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponloc)).setText("Loc");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponheat)).setText("Heat");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponammo)).setText("Ammo");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponcrits)).setText("Crit");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponmass)).setText("Mass");
        ((TextView)wtrheader.findViewById(R.id.bt_modifyweapon)).setText("");
        ((TextView)wtrheader.findViewById(R.id.bt_deleteweapon)).setText("");
        tl.addView(wtrheader);

        double summass = 0;
        int sumcrit = 0;
        int sumcnt = 0;
        int sumheat = 0;
        int i = 0;
        for (MechWeapon w : mf.mech.get_Mech_weapons()) {
            if (mf.mc.IsNonWeapon(w.get_mechtech_wpn_id()) && !mf.shownonweapons) {
                //skip non weapons
                i++;
                continue;
            }
            TableRow wtr = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row, null);
            // The tag is the index into the full get_Mech_weapons() list, not the visible row
            // number. Skipped non-weapons still advance i, so click handlers can look the weapon
            // up directly.
            wtr.setTag(i);
            if(w.get_weaponcnt() > 0) {
                ((TextView)wtr.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(w.get_weaponcnt()));
            }
            else {
                ((TextView)wtr.findViewById(R.id.bt_weaponcnt)).setText("");
            }
            ((TextView)wtr.findViewById(R.id.bt_weaponname)).setText(w.get_weaponname());
            ((TextView)wtr.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Any lookup failure is ignored, but the long click is still reported as
                    // consumed.
                    try {
                        // The name view sits one layout level below the row, so the row is two
                        // parents up. The modify and delete buttons are direct children of the
                        // row.
                        TableRow parent = (TableRow) v.getParent().getParent();
                        int pos = (Integer) parent.getTag();
                        mf.mfc.ShowRules(mf.mech.get_Mech_weapons().get(pos)._mechtech_wpn_id);
                    }
                    catch(Exception ex) {
                    }
                    return true;
                }
            });
            ((TextView)wtr.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(w.get_weaponloc(), quad));
            ((TextView)wtr.findViewById(R.id.bt_weaponheat)).setText(w.getHeat());
            String weaponammovalue = "";
            if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(w.get_mechtech_wpn_id())) {
                weaponammovalue = mf.mc.getSpecAmmo(w, i, mf.mech.distroeqs);
            } else {
                weaponammovalue = Integer.toString(w.get_weaponammo());
            }
            ((TextView)wtr.findViewById(R.id.bt_weaponammo)).setText(weaponammovalue);
            ((TextView)wtr.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(w.get_weaponcrits()));
            ((TextView)wtr.findViewById(R.id.bt_weaponmass)).setText(dc.format(w.get_weaponmass()));
            ((TextView)wtr.findViewById(R.id.bt_wpndesc)).setText("Dmg:" + w.get_damage() + ", Rng:" + w.get_rangetxt() + ", TC:" + w.get_tc());
            if (w.get_weaponammo() > 0) {
                ((TextView) wtr.findViewById(R.id.bt_weaponammoloc)).setText(w.get_weaponammo_loc());
                ((TextView) wtr.findViewById(R.id.bt_weaponammoloc)).setVisibility(View.VISIBLE);
            }
            if (!mf.mc.IsNonWeapon(w.get_mechtech_wpn_id())) {
                // modifie Invisible for Infantry Bay, Cargo Bay, Mech Bay...
                if(Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(w.get_mechtech_wpn_id())||
                        Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(w.get_mechtech_wpn_id())||
                        (w.get_mechtech_wpn_id()==291)||
                        (w.get_mechtech_wpn_id()==343)||
                        (w.get_mechtech_wpn_id()==629)) {
                    (wtr.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) wtr.findViewById(R.id.bt_weaponname)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            TableRow tr = (TableRow) view.getParent().getParent();
                            String idx = tr.getTag().toString();
                            EditWeapon(idx);
                        }
                    });
                    // modifie if cnty > 0
                    if(w._weaponcnt > 0) {
                        ((ImageView) wtr.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                TableRow tr = (TableRow) view.getParent();
                                String idx = tr.getTag().toString();
                                EditWeapon(idx);
                            }
                        });
                    }
                }
                ((ImageView)wtr.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        TableRow tr = (TableRow) view.getParent();
                        mf.DeleteWeapon(Integer.parseInt(tr.getTag().toString()));
                    }
                });
            }
            else {
                // Hide the buttons for non weapons
                ((ImageView)wtr.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                ((ImageView)wtr.findViewById(R.id.bt_deleteweapon)).setVisibility(View.INVISIBLE);
            }
            tl.addView(wtr);

            sumcnt += w.get_weaponcnt();
            sumcrit += w.get_weaponcrits();
            summass += w.get_weaponmass();
            // If get_weaponheat throws, that row is left out of the heat total and the rest of the
            // table is still built.
            try {
                sumheat += w.get_weaponheat();
            }
            catch (Exception ex) {
            }
            i++;
        }

        // The footer reuses the header layout. Its totals cover only the rows actually shown.
        TableRow wtr = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row_header, null);
        ((TextView)wtr.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(sumcnt));
        ((TextView)wtr.findViewById(R.id.bt_weaponname)).setText("Total");
        ((TextView)wtr.findViewById(R.id.bt_weaponloc)).setText("");
        ((TextView)wtr.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(sumheat));
        ((TextView)wtr.findViewById(R.id.bt_weaponammo)).setText("");
        ((TextView)wtr.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(sumcrit));
        ((TextView)wtr.findViewById(R.id.bt_weaponmass)).setText(dc.format(summass));
        ((TextView)wtr.findViewById(R.id.bt_modifyweapon)).setText("");
        ((TextView)wtr.findViewById(R.id.bt_deleteweapon)).setText("");
        tl.addView(wtr);
    }

    /**
     * Loads the weapon at list index idx into the add-weapon spinners and shows the modify OK and
     * Cancel buttons in place of Add.
     */
    public void EditWeapon(String idx) {
        // The form switches to modify mode before the lookup. If no weapon type matches wpnid, no
        // spinner is set and modifyweapon_pos keeps its previous value.
        ChangeWeaponSelectTab(0);
        myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.VISIBLE);

        int pos = Integer.parseInt(idx);
        int wpnid = mf.GetNormalWeapon(mf.mech.get_Mech_weapons().get(pos));

        for (int j = 0; j < weapontypes.size(); j++) {
            if (weapontypes.get(j).get_id() == wpnid) {
                modifyweapon_pos = pos;
                ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setSelection(j);

                // Count spinner position 0 means a count of 1. A count of 0 or less also maps to
                // position 0, and large counts are capped at position 49.
                int val = mf.mech.get_Mech_weapons().get(pos).get_weaponcnt() - 1;
                if (val < 0)
                    val = 0;
                if (val > 50) {
                    val = 49;
                }
                ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(val);

                // The ammo spinner is only set for types that carry ammo. Otherwise it keeps its
                // current selection.
                if (weapontypes.get(j).get_ammo() > 0) {
                    int scale = 1;
                    if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mf.mech.get_Mech_weapons().get(pos).get_mechtech_wpn_id())) {
                        scale = 2;
                    }
                    if (!mf.mech.isFractionalaccounting()) {
                        // Stored ammo is converted to whole tons, then to half-ton steps for
                        // half-ton weapons. For example, 40 rounds at 20 per ton gives position 2,
                        // or 4 with scale 2.
                        int val2 = scale * (mf.mech.get_Mech_weapons().get(pos).get_weaponammo() / (int) Math
                                .floor(weapontypes.get(j).get_ammo()));
                        if (val2 > 50) {
                            val2 = 49;
                        }
                        ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(val2);
                    } else {
                        // With fractional accounting the stored ammo value is used directly, still
                        // multiplied by the half-ton scale.
                        int val2 = scale * mf.mech.get_Mech_weapons().get(pos).get_weaponammo();
                        if (val2 > 50) {
                            val2 = 49;
                        }
                        ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(val2);
                    }
                }
                break;
            }
        }
    }

    /**
     * The mass text is updated in both cases. The row and divider are visible only for a positive
     * mass.
     */
    public void SetArmoredComponents() {
        if (mf.mech.getArmored_components_mass() > 0) {
            mf.SetTextField(myrootview.findViewById(R.id.armoredcomp_mass),Double.toString(mf.mech.getArmored_components_mass()));
            myrootview.findViewById(R.id.armoredcomp_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.armoredcomp_divider).setVisibility(View.VISIBLE);
        } else {
            mf.SetTextField(myrootview.findViewById(R.id.armoredcomp_mass),Double.toString(mf.mech.getArmored_components_mass()));
            myrootview.findViewById(R.id.armoredcomp_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armoredcomp_divider).setVisibility(View.GONE);
        }
    }
    /**
     * Ammo units depend on the accounting mode, so ammo is recomputed for the currently selected
     * weapon type.
     */
    public void OnFractionalAccountingChange() {
        int idx = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
        RefreshAmmo(idx);

    }
}
