package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class VRS_MechFragment extends Fragment implements Serializable {

    MFVRS mf;
    int m_id;

    /**
     * Opens the editor for ammo bin pos (zero-based, shown to the user as pos + 1) of mech m_id.
     * Edits write straight into mf.vrs_mechs, so each one takes effect and is logged at once; OK
     * only redraws the tables.
     */
    public void OpenAmmoDialog(final int pos, View view)
    {
        AlertDialog.Builder dialogBuilder_ammo = null;
        final View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.vrs_ammodialog, null);

        TableLayout tableLayout = (TableLayout) dialoglayout.findViewById(R.id.ammotable);
        // Clears the table so the header and the selected bin's row are its only rows.
        tableLayout.removeAllViews();
        TableRow row_header;

        //Refresh ammotable
        row_header = (TableRow)View.inflate(getActivity(), R.layout.vrs_ammotable_header, null);
        ((TextView)row_header.findViewById(R.id.bt_ammobin)).setText("#");
        ((TextView)row_header.findViewById(R.id.bt_ammotype)).setText("Ammo Type");
        ((TextView)row_header.findViewById(R.id.bt_ammoloc)).setText("Loc");
        ((TextView)row_header.findViewById(R.id.bt_ammocapacity)).setText("");
        ((TextView)row_header.findViewById(R.id.bt_ammospec)).setText("");
        tableLayout.addView(row_header);

        TableRow row_ammo;

        //Row of the selected ammo bin
        row_ammo = (TableRow)View.inflate(getActivity(), R.layout.vrs_ammotable_row, null);

        // Read once to fill the dialog. The listeners below look the bin up again by index so they
        // always see the latest values.
        VRS_Mech_Ammo actual_ammo = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos);

        //Fill up ammobin object
        ((TextView)row_ammo.findViewById(R.id.bt_ammobin)).  setText("#" + Integer.toString(pos + 1));
        ((TextView)row_ammo.findViewById(R.id.bt_ammoloc)).setText(MechCommon.TranslateLoc(actual_ammo.getLocation(), mf.vrs_mechs.get(m_id).getMech().isQuad()));
        ((TextView)row_ammo.findViewById(R.id.bt_ammotype)).setText(actual_ammo.getAmmo_type().toUpperCase());
        ((TextView)row_ammo.findViewById(R.id.bt_ammocapacity)).setText("");
        ((TextView)row_ammo.findViewById(R.id.bt_ammospec)).setVisibility(View.VISIBLE);
        ((Spinner)row_ammo.findViewById(R.id.bt_ammospec_edit)).setVisibility(View.GONE);
        ((TextView)row_ammo.findViewById(R.id.bt_ammocapacity)).setVisibility(View.INVISIBLE);
        ((TextView)row_ammo.findViewById(R.id.bt_ammospec)).setText("");
        ((TextView)row_ammo.findViewById(R.id.bt_ammospec)).setVisibility(View.INVISIBLE);

        SetAmmoRowColor(row_ammo, pos);
        tableLayout.addView(row_ammo);

        // A destroyed bin gets the destroyed pattern behind its parameters, but it can still be
        // edited.
        if(actual_ammo.isDestroyed())
        {
            LinearLayout line_ammoparams = (LinearLayout) dialoglayout.findViewById(R.id.vrs_ammoparams);
            line_ammoparams.setBackgroundResource(R.drawable.vrs_critbox_destroyedpattern);
        }

        //Do colouring by default color
        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin), actual_ammo.getBasecapacity(), actual_ammo.getCapacity());
        ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(actual_ammo.getCapacity()));

        dialoglayout.findViewById(R.id.vrs_ammobin)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // Outside battle mode 0 the user only gets a warning; the edit
                                // still goes through.
                                if(mf.vrs_battle.getBattlemode() != 0)
                                {
                                    MFCommon.NotifyUser("Be careful! Setting ammo amount directy might cause errors.", getActivity());
                                }

                                //Build the list of selectable amounts
                                int max_ammo_bin_count = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getBasecapacity();
                                // One entry per possible amount from 0 to basecapacity, so the
                                // clicked index equals the new amount. A base capacity of 6 gives
                                // "0" to "6", seven entries.
                                String[] ammo_bin_count_data = new String[max_ammo_bin_count + 1];
                                for (int i = 0; i <= max_ammo_bin_count; i++) {
                                    ammo_bin_count_data[i] = Integer.toString(i);
                                }

                                final AlertDialog.Builder dialogBuilder_ammobin = MFCommon.getDialogBuilder(getActivity());
                                dialogBuilder_ammobin.setTitle("Set Ammo Amount");
                                dialogBuilder_ammobin.setItems(ammo_bin_count_data, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {

                                        //Set selection
                                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setCapacity(item);

                                        // Keep the suggested capacity in step with the amount
                                        // chosen by hand.
                                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setSuggestedcapacity(item);

                                        //Get ammobin details for log
                                        String bin_type = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
                                        String bin_loc = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
                                        AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + bin_type + "(" + bin_loc + ")'s capacity set to " + item, 17);

                                        //Redraw bins
                                        RefreshWeaponBins();
                                        RefreshAmmoTable(false);

                                        //Redraw capacity
                                        ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity()));
                                        //Do colouring by default color
                                        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin),mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity, mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity);

                                        dialog.dismiss();
                                    }

                                });
                                dialogBuilder_ammobin.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }

                                });

                                // Cancel just closes the list and leaves the amount unchanged.
                                dialogBuilder_ammobin.create().show();
                            }
                        }
                );

        //Check available spec ammos
        final List<String> chosen_specs = VRSCommon.GetSpecAmmo(actual_ammo,mf.vrs_mechs.get(m_id).getMech(),mf.ALL_AMMO, mf.weaponlist);
        //Display spec ammo box if available
        if(chosen_specs.size() > 0)
        {
            dialoglayout.findViewById(R.id.vrs_specammo_box).setVisibility(View.VISIBLE);
            // The spinner starts on the bin's current spec.
            mf.SetCustomSpinner_w_SimpleDatasource((Spinner) dialoglayout.findViewById(R.id.vrs_ammospec_edit), actual_ammo.getAmmo_spec(), chosen_specs);
            ((Spinner)dialoglayout.findViewById(R.id.vrs_ammospec_edit)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos_sp, long id) {

                    // A warning only; the spec change is applied in any battle mode.
                    if(mf.vrs_battle.getBattlemode() != 0)
                    {
                        MFCommon.NotifyUser("Setting special ammo after Preparation Phase is considered illegal except error corrections", getActivity());
                    }
                    //Set spinner value to ammo spec
                    String selected_spec = adapterView.getSelectedItem().toString();
                    mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setAmmo_spec(selected_spec);

                    //Changing basecapacity by special ammos
                    Integer mechtech_wpn_id = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).mechtech_wpn_id;
                    Integer vrs_w_i = mf.vrs_mechs.get(m_id).GetVRSWeapon_i_by_ID(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).vrs_mechs_weapons_id);
                    // The base is recomputed from the linked weapon's ammo value (floored), not
                    // from the bin's current base. Switching away from caseless therefore returns
                    // to the original, e.g. 6.0 gives 6, and caseless gives 12.
                    Integer original_ammo = (int) Math.floor(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(vrs_w_i).wpn.get_ammo());
                    Integer modified_ammo = original_ammo;

                    //If caseless, catch that here
                    if (selected_spec.toLowerCase().contains("caseless")) {
                        // Only caseless specs change the base. Any other spec restores the
                        // weapon's original value.
                        modified_ammo *= 2;
                    }

                    mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity = modified_ammo;

                    //Cap current capacity at the new base capacity
                    if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity > mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity)
                    {
                        // Only lowers the amount, never refills. A caseless bin holding 12 drops
                        // to 6 when switched back to a normal spec.
                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity;
                    }

                    //Get ammobin details for log
                    String bin_type = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
                    String bin_loc = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
                    AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + bin_type + "(" + bin_loc + ")'s ammo speciality changed to " + selected_spec, 17);

                    Integer mechtech_wpn_i = VRSCommon.GetMechtech_wpn_for_SpecAmmo(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos), mf.vrs_mechs.get(m_id).getMech(), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_spec(), mf.ALL_AMMO, mf.weaponlist);
                    // -1 means no rules entry exists for this spec, so the rules, label and
                    // progress bar are hidden.
                    if (mechtech_wpn_i > -1)
                    {
                        dialoglayout.findViewById(R.id.ammorules).setVisibility(View.VISIBLE);
                        dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.VISIBLE);
                        dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.VISIBLE);

                        // Shows the progress bar and loads the rules text for the newly chosen
                        // spec into the dialog's web view.
                        LoadFluff(MFCommon.AMMOFLUFFWS_PATH, mechtech_wpn_i, (WebView) dialoglayout.findViewById(R.id.ammorules), (TextView) dialoglayout.findViewById(R.id.ammorules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 1, pos);

                        RefreshWeaponBins();
                        RefreshAmmoTable(false);
                        ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity()));
                        //Do colouring by default color
                        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity, mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity);
                    } else {
                        dialoglayout.findViewById(R.id.ammorules).setVisibility(View.GONE);
                        dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.GONE);
                        dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);

                        //Redraw bins
                        RefreshWeaponBins();
                        RefreshAmmoTable(false);

                        //Redraw capacity
                        ((TextView) dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity()));
                        //Do colouring by default color
                        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin), mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity, mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } else {
            // No special ammo fits this bin, so the spec box stays hidden and no spinner listener
            // is attached.
            dialoglayout.findViewById(R.id.vrs_specammo_box).setVisibility(View.GONE);
        }

        //MML bins can switch between SRM and LRM ammo, which also changes base capacity
        if(Arrays.asList(VRSCommon.MML).contains(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).mechtech_wpn_id))
        {
            dialoglayout.findViewById(R.id.vrs_ammotype_box).setVisibility(View.VISIBLE);

            ((TextView)dialoglayout.findViewById(R.id.vrs_ammotype)).setText(actual_ammo.getAmmo_type().toUpperCase());

            //Set unique color
            GradientDrawable bg = (GradientDrawable) dialoglayout.findViewById(R.id.vrs_ammotype).getBackground();
            if (bg != null) {
                // The stroke is the fill colour darkened by a factor of 0.6.
                bg.setColor(-2039584);
                bg.setStroke(1, MechCommon.darker(-2039584, 0.6f));
            }

            ((TextView)dialoglayout.findViewById(R.id.vrs_ammotype)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View tv) {

                    if(mf.vrs_battle.getBattlemode() != 0)
                    {
                        MFCommon.NotifyUser("Setting special ammo after Preparation Phase is considered illegal except error corrections", getActivity());
                    }

                    Integer mechtech_wpn_id = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).mechtech_wpn_id;
                    if(Arrays.asList(VRSCommon.MML).contains(mechtech_wpn_id))
                    {
                        String curr_ammo_type = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type;
                        String checked_ammo_type = curr_ammo_type;
                        // Swaps SRM and LRM in the type name. If the name holds neither, it is
                        // kept and the lookup runs with the unchanged name.
                        if(curr_ammo_type.toUpperCase().contains("SRM"))
                        {
                            checked_ammo_type = checked_ammo_type.replace("SRM","LRM");
                        } else if(curr_ammo_type.toUpperCase().contains("LRM")) {
                            checked_ammo_type = checked_ammo_type.replace("LRM","SRM");
                        }

                        //Get new ammo obj
                        Mechtech_wpn new_mechtech_wpn_ammo = mf.db.getWeaponByWPNName(checked_ammo_type,0);
                        //Apply on ammo_wpn
                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type = new_mechtech_wpn_ammo.get_wpn_name();

                        //Modify ammo base capacity
                        Integer basecapacity = (int) Math.floor(new_mechtech_wpn_ammo.get_ammo());

                        //Halve for half-ton slots
                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).halftonslot)
                        {
                            // Integer division rounds down, so a full-ton base of 7 becomes 3 for
                            // a half-ton slot.
                            basecapacity = basecapacity / 2;
                        }

                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity = basecapacity;

                        //Refill current capacity to the new base capacity
                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity;

                        //Clear ammo spec
                        mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_spec = "";

                        //Modify table views
                        ((TextView)tv).setText(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).ammo_type);
                        ((TextView)row_ammo.findViewById(R.id.bt_ammotype)).setText(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type().toUpperCase());
                        //Redraw capacity
                        ((TextView)dialoglayout.findViewById(R.id.vrs_ammobin)).setText(Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity()));
                        //Do colouring by default color
                        SetAmmoCapacityColor(dialoglayout.findViewById(R.id.vrs_ammobin),mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).basecapacity, mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).capacity);

                        //Get ammobin details for log
                        String bin_loc = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
                        // curr_ammo_type still holds the name from before the switch, so the log
                        // shows both old and new types.
                        AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + curr_ammo_type + "(" + bin_loc + ")'s ammo type changed to " + mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type().toUpperCase(), 17);
                    }
                }
            });
        } else {
            dialoglayout.findViewById(R.id.vrs_ammotype_box).setVisibility(View.GONE);
        }

        // Looks up the rules entry for the bin's current spec. -1 hides the rules area.
        Integer spec_ammo_i = VRSCommon.GetMechtech_wpn_for_SpecAmmo(actual_ammo, mf.vrs_mechs.get(m_id).getMech(), actual_ammo.getAmmo_spec(), mf.ALL_AMMO, mf.weaponlist);
        if (spec_ammo_i > -1)
        {
            dialoglayout.findViewById(R.id.ammorules).setVisibility(View.VISIBLE);
            dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.VISIBLE);

            //Read fluff description
            String spec_ammo_cache = "eq" + Integer.toString(spec_ammo_i);
            // The cache key is "eq" followed by the index, e.g. 42 gives "eq42".
            Boolean spec_ammo_chache_isExpired = mf.mfc.CheckRefreshCache(spec_ammo_cache);
            String spec_ammo_fluff = "";
            if (!spec_ammo_chache_isExpired) {
                spec_ammo_fluff = MFCommon.ReadCacheFile(spec_ammo_cache);
            }
            // Fetches again when the cache has expired or when the cached text starts with "err".
            // The file is only read when it is not expired, and the short-circuit on expiry means
            // the empty default is never substringed.
            if (spec_ammo_chache_isExpired || spec_ammo_fluff.substring(0, "err".length()).equals("err")) {
                dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.VISIBLE);

                LoadFluff(MFCommon.AMMOFLUFFWS_PATH, spec_ammo_i, (WebView) dialoglayout.findViewById(R.id.ammorules), (TextView) dialoglayout.findViewById(R.id.ammorules_label), (ProgressBar) dialoglayout.findViewById(R.id.downloadfluffprogressbar), 1, pos);
            } else {
                dialoglayout.findViewById(R.id.ammorules).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);

                // The cached rules text is shown directly, with no network load.
                mf.mfc.setWebField((WebView) dialoglayout.findViewById(R.id.ammorules), spec_ammo_fluff, "utf-8");
            }
        } else {
            dialoglayout.findViewById(R.id.ammorules).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.ammorules_label).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);
        }

        dialogBuilder_ammo = MFCommon.getDialogBuilder(getActivity());
        dialogBuilder_ammo.setView(dialoglayout);
        dialogBuilder_ammo.setTitle("Set Ammo Parameters");
        dialogBuilder_ammo.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                RefreshAmmoTable(false);
                                RefreshWeaponTable(false);
                            }
                        }
                );
        dialogBuilder_ammo.setNeutralButton("Dump", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dumping is allowed only in battle mode 6, on a mech that is not shut down and is
                // conscious, and from a bin that still holds ammo and is not destroyed. Any other
                // case only shows the notice below.
                if (mf.vrs_battle.getBattlemode() == 6 && !mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious() && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getCapacity() > 0 && !mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).isDestroyed()) {
                    AlertDialog.Builder dialogBuilder_dump = MFCommon.getDialogBuilder(getActivity());

                    dialogBuilder_dump.setTitle("Dump Ammo");
                    dialogBuilder_dump.setMessage("Are you sure to dump bin #" + (pos + 1));
                    dialogBuilder_dump.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    //Set dumping on
                                    mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).setDumping(true);
                                    //Nullify weapons for that bin
                                    for (int i_cw = 0; i_cw < mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().size(); i_cw++) {
                                        // Every weapon fed from this bin loses its link (-1), so
                                        // no weapon keeps drawing from a bin that is being dumped.
                                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(i_cw).vrs_ammo_i == pos) {
                                            mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(i_cw).vrs_ammo_i = -1;
                                        }
                                    }
                                    //Get ammobin details for log
                                    String bin_type = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getAmmo_type();
                                    String bin_loc = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(pos).getLocation();
                                    AppendBattlelog("Ammo bin #" + (pos + 1) + "/" + bin_type + "(" + bin_loc + ") is set to dumping", 17);

                                    // Redraws both tables so the dumping state and the unlinked
                                    // weapons appear at once.
                                    RefreshAmmoTable(false);
                                    RefreshWeaponTable(false);
                                }
                            }
                    );
                    dialogBuilder_dump.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

                    dialogBuilder_dump.show();
                } else {
                    MFCommon.NotifyUser("Ammo dump can be set only in the End Phase", getActivity());
                }
            }
        });
        dialogBuilder_ammo.show();
    }

}
