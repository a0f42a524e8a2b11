package hu.cylevik.mfportable;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the Battletech cargo bay part of the support editor. It reads and writes bays through
 * mf.support and reports changes through mf.
 */
public class SupportEditorBattletechFragment extends Fragment implements Serializable {
    View myrootview;
    final DecimalFormat dc = MFCommon.dc;
    /**
     * These are the alternating row backgrounds used by RefreshCargoBayTable, indexed by row
     * parity.
     */
    public static int[] BAYBACKGROUNDCOLORS = new int[]{0, 0};
    public boolean cargocap_editorstyle = true;
    MFSupportEditor mf;

    /**
     * Rebuilds the cargo bay table from scratch. Every existing row is removed and one row per bay
     * is added with its listeners. Call it after any change to the bay list so the row tags match
     * list positions again.
     */
    public void RefreshCargoBayTable() {
        final TableLayout cargobaytable = (TableLayout) myrootview.findViewById(R.id.cargobaytable);

        cargobaytable.removeAllViews();
        int rowcounter = 0;
        int sectionpos = -1;
        double sectionmass = 0;

        List<String> spinnernumbers = new ArrayList<String>();
        // These are the spinner choices for quantity bays, from 1 to 1000. Zero is not offered.
        for (int n = 1; n <= 1000; n++) {
            spinnernumbers.add(Integer.toString(n));
        }

        for (SupportDetail.SupportCargoBay bay : mf.support.getSupports_cargobays()) {
            final TableRow row = (TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_row, null);
            // The tag "rowN" is the only link from a row's controls back to its bay. Listeners
            // strip "row" and use N as the index into supports_cargobays, so rows must be added in
            // list order, one per bay.
            row.setTag("row" + Integer.toString(rowcounter));
            // Rows alternate between the two colors by index, so the array needs at least two
            // entries. The default 0 is transparent.
            row.setBackgroundColor(BAYBACKGROUNDCOLORS[rowcounter % 2]);
            // Row type 0 gets the quantity spinner and row type 1 gets the capacity text editor.
            // Any other type gets neither set up.
            int cargoBayRowtype = SupportCommon.getCargoBayRowtype(bay._cargo);

            mf.SetTextField(row.findViewById(R.id.bt_cargobayname), bay.supportcomponent.name);

            // Marked bays show the door warning and hide the door count and the add-doors control.
            if (bay.marked == true) {
                ((TextView) row.findViewById(R.id.bt_cargobayname)).setTextColor(Color.rgb(0xa0, 0, 0));
                row.findViewById(R.id.bt_doorwarning_cell).setVisibility(View.VISIBLE);
                row.findViewById(R.id.bt_cargobaydoors).setVisibility(View.GONE);
                row.findViewById(R.id.bt_adddoors).setVisibility(View.GONE);
            } else {
                row.findViewById(R.id.bt_doorwarning_cell).setVisibility(View.GONE);
                row.findViewById(R.id.bt_cargobaydoors).setVisibility(View.VISIBLE);
                row.findViewById(R.id.bt_adddoors).setVisibility(View.VISIBLE);
            }

            String desc = "";

            if (bay.supportcomponent != null) {
                if (bay._mechtech_wpn_id != 320) {
                    desc = dc.format(bay.supportcomponent.mass) + "tons/capacity, ";
                } else {
                    desc = dc.format(bay.supportcomponent.mass) + "ton + 1tons/theater, ";
                }
            }

            ((TextView) row.findViewById(R.id.bt_cargobaydesc)).setText(desc + SupportCommon.getTransportBayPersonnel(bay._mechtech_wpn_id, mf.support.techbase_internal, bay._cargo) + " Bay Personnel");

            //DOORS
            if (bay._mechtech_wpn_id == 303) { //bay type without doors
                mf.SetTextField(row.findViewById(R.id.bt_cargobaydoors_label), "");
                mf.SetTextField(row.findViewById(R.id.bt_cargobaydoors), "");
                row.findViewById(R.id.bt_adddoors).setVisibility(View.GONE);
            } else if (bay._cargodoors != null && bay.cargodoors.size() >= 1) {
                mf.SetTextField(row.findViewById(R.id.bt_cargobaydoors), bay._cargodoors);
            } else {
                mf.SetTextField(row.findViewById(R.id.bt_cargobaydoors), "None");
            }

            //MASS
            mf.SetTextField(row.findViewById(R.id.bt_cargobaymass), getMassUnit(bay._cargomass, true));

            //CAPACITY
            if (cargoBayRowtype == 0) { //Quantity bay
                row.findViewById(R.id.bt_cargobaycapacity_spinner).setVisibility(View.VISIBLE);
                row.findViewById(R.id.bt_cargobaycapacity_edit).setVisibility(View.GONE);
                mf.SetTextField(row.findViewById(R.id.bt_cargobaycapacity_label), "Quantity");
                mf.SetCustomSpinner_w_SimpleDatasource(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(bay._cargocapacity), spinnernumbers);

                ((Spinner) row.findViewById(R.id.bt_cargobaycapacity_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The spinner sits two levels below its TableRow, so the row tag is
                            // read from the grandparent. Changing the row layout's nesting breaks
                            // this lookup.
                            final int idx = Integer.parseInt(((TableRow) parent.getParent().getParent()).getTag().toString().replace("row", ""));
                            String selectedItem = ((Spinner) parent).getSelectedItem().toString();
                            int value = Integer.parseInt(selectedItem);
                            // The listener also fires when the spinner is first filled. Comparing
                            // with the stored capacity keeps a refresh from writing the same value
                            // back and calling OnCargoBayChange again.
                            if (mf.support.supports_cargobays.get(idx)._cargocapacity != (double) value) {
                                SupportDetail.SupportCargoBay selected_bay = mf.support.supports_cargobays.get(idx);
                                boolean selectionallowed = true;
                                // A maxnumber of zero or less means no limit, so neither the count
                                // check nor the 303 mass check runs.
                                if (selected_bay.supportcomponent.maxnumber > 0) {
                                    // sum the capacity of the other bays of the same type
                                    double cargocount = 0;
                                    int cnt = 0;
                                    for (SupportDetail.SupportCargoBay bayi : mf.support.supports_cargobays) {
                                        // The other bays of the same type are summed, skipping
                                        // this row by position. The new value replaces this row's
                                        // capacity rather than adding to it. Example: maxnumber 4,
                                        // other bays hold 3, new value 2 gives 5 > 4, which is
                                        // rejected.
                                        if ((bayi._mechtech_wpn_id == selected_bay.supportcomponent.referenceid) && cnt != idx) {
                                            cargocount += bayi._cargocapacity;
                                        }
                                        cnt += 1;
                                    }
                                    cargocount = cargocount + (double) value;
                                    if (cargocount <= (double) selected_bay.supportcomponent.maxnumber) {
                                        selectionallowed = true;
                                    } else {
                                        // Type 304 is only warned about when over the limit. It
                                        // falls through and the value is still stored.
                                        if (selected_bay.supportcomponent.referenceid != 304) {
                                            MFCommon.ShowDialog("Maximum " + Integer.toString(selected_bay.supportcomponent.maxnumber) + " " + selected_bay.supportcomponent.name + " enabled", "warning", getActivity());
                                            // This puts the spinner back on the stored capacity so
                                            // it doesn't show the rejected number. The return then
                                            // leaves the model untouched.
                                            mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(mf.support.supports_cargobays.get(idx)._cargocapacity));

                                            selectionallowed = false;
                                            return;
                                        } else {
                                            MFCommon.NotifyUser("Maximum " + Integer.toString(selected_bay.supportcomponent.maxnumber) + " " + selected_bay.supportcomponent.name + "s are enabled by the rules", getActivity());
                                        }
                                    }

                                    // bay type 303 is limited to a tenth of the unit's mass
                                    if (selected_bay.supportcomponent.referenceid == 303) {
                                        // The count including the new value may not exceed a tenth
                                        // of the unit mass, rounded down. Example: _mass 95 allows
                                        // at most 9.
                                        if (cargocount > Math.floor(mf.support._mass / 10.0)) {
                                            MFCommon.ShowDialog("Maximum " + dc.format(Math.floor(mf.support._mass / 10.0)) + " " + selected_bay.supportcomponent.name + " enabled", "warning", getActivity());
                                            mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(mf.support.supports_cargobays.get(idx)._cargocapacity));
                                            selectionallowed = false;
                                            return;
                                        }
                                    }
                                }

                                //No errors, lets go!
                                if (selectionallowed) {
                                    // Only reached when no limit rejected the value.
                                    mf.support.supports_cargobays.get(idx)._cargocapacity = (double) value;
                                    // Mass is derived from the new capacity, the component,
                                    // small-size and fractional-accounting flags. Capacity is
                                    // stored first, and both must change together before
                                    // OnCargoBayChange.
                                    mf.support.supports_cargobays.get(idx)._cargomass = SupportCommon.getCargoBayMass(selected_bay.supportcomponent, (double) value, mf.support.isSmallsize(), mf.support.isFractionalaccounting());
                                    mf.OnCargoBayChange();
                                    SetControlVisibility();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                ((Spinner) row.findViewById(R.id.bt_cargobaycapacity_spinner)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View view) {
                        try {
                            final int idx = Integer.parseInt(((View) view.getParent().getParent()).getTag().toString().replace("row", ""));
                            MFCommon.OpenNumberEditDialog(getActivity(), "SET CAPACITY", "Use spinners to set capacity", 4, 0, mf.support.getSupports_cargobays().get(idx)._cargocapacity, new String[]{}, new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double value) {
                                    // This uses the same limit rules as the spinner listener,
                                    // applied to the number typed in the dialog. Keep both copies
                                    // in step.
                                    SupportDetail.SupportCargoBay selected_bay = mf.support.supports_cargobays.get(idx);
                                    boolean selectionallowed = true;
                                    if (selected_bay.supportcomponent.maxnumber > 0) {
                                        // sum the capacity of the other bays of the same type
                                        double cargocount = 0;
                                        int cnt = 0;
                                        for (SupportDetail.SupportCargoBay bayi : mf.support.supports_cargobays) {
                                            if ((bayi._mechtech_wpn_id == selected_bay.supportcomponent.referenceid) && cnt != idx) {
                                                cargocount += bayi._cargocapacity;
                                            }
                                            cnt += 1;
                                        }
                                        cargocount = cargocount + value;
                                        if (cargocount <= (double) selected_bay.supportcomponent.maxnumber) {
                                            selectionallowed = true;
                                        } else {
                                            if (selected_bay.supportcomponent.referenceid != 304) {
                                                MFCommon.ShowDialog("Maximum " + Integer.toString(selected_bay.supportcomponent.maxnumber) + " " + selected_bay.supportcomponent.name + " enabled", "warning", getActivity());
                                                mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(mf.support.supports_cargobays.get(idx)._cargocapacity));
                                                selectionallowed = false;
                                                return;
                                            } else {
                                                MFCommon.NotifyUser("Maximum " + Integer.toString(selected_bay.supportcomponent.maxnumber) + " " + selected_bay.supportcomponent.name + "s are enabled by the rules", getActivity());
                                            }
                                        }

                                        // bay type 303 is limited to a tenth of the unit's mass
                                        if (selected_bay.supportcomponent.referenceid == 303) {
                                            if (cargocount > Math.floor(mf.support._mass / 10.0)) {
                                                MFCommon.ShowDialog("Maximum " + dc.format(Math.floor(mf.support._mass / 10.0)) + " " + selected_bay.supportcomponent.name + " enabled", "warning", getActivity());
                                                mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(mf.support.supports_cargobays.get(idx)._cargocapacity));
                                                selectionallowed = false;
                                                return;
                                            }
                                        }
                                    }

                                    //No errors, lets go!
                                    if (selectionallowed) {
                                        mf.support.supports_cargobays.get(idx)._cargocapacity = value;
                                        mf.support.supports_cargobays.get(idx)._cargomass = SupportCommon.getCargoBayMass(selected_bay.supportcomponent, (double) value, mf.support.isSmallsize(), mf.support.isFractionalaccounting());
                                        mf.OnCargoBayChange();
                                        SetControlVisibility();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });

                mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(bay._cargocapacity) + "t");
            } else if (cargoBayRowtype == 1) { //Weight bay
                row.findViewById(R.id.bt_cargobaycapacity_spinner).setVisibility(View.GONE);
                row.findViewById(R.id.bt_cargobaycapacity_edit).setVisibility(View.VISIBLE);
                mf.SetTextField(row.findViewById(R.id.bt_cargobaycapacity_label), "Capacity");

                ((EditText) row.findViewById(R.id.bt_cargobaycapacity_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE ||
                                actionId == EditorInfo.IME_ACTION_NEXT ||
                                (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            // Shift+Enter is left to the default handling and stores nothing.
                            if (event != null && event.isShiftPressed()) {
                                return false;
                            } else {
                                try {
                                    String tag = ((TableRow) v.getParent().getParent()).getTag().toString().replace("row", "");
                                    int idx = Integer.parseInt(tag);
                                    double value = Double.parseDouble(v.getText().toString());
                                    SupportDetail.SupportCargoBay bay = mf.support.supports_cargobays.get(idx);
                                    // Weight bays keep their size only as mass. The typed value is
                                    // a capacity converted to mass, and capacity is reset to zero.
                                    mf.support.supports_cargobays.get(idx)._cargocapacity = 0; //cargocapacity set to 0 when using mass!
                                    mf.support.supports_cargobays.get(idx)._cargomass = SupportCommon.getCargoBayMass(bay.supportcomponent, value, mf.support.isSmallsize(), mf.support.isFractionalaccounting());
                                    mf.OnCargoBayChange();
                                    SetControlVisibility();

                                } catch (Exception ex) {

                                }
                            }
                            // Focus is cleared and the keyboard hidden even when parsing fails.
                            // Any view in the same window yields the same token, so looking up the
                            // first capacity editor is enough.
                            v.clearFocus();
                            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(myrootview.findViewById(R.id.bt_cargobaycapacity_edit).getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });

                ((EditText) row.findViewById(R.id.bt_cargobaycapacity_edit)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            String tag = ((TableRow) view.getParent().getParent()).getTag().toString().replace("row", "");
                            final int idx = Integer.parseInt(tag);
                            // The dialog starts from the capacity recomputed from the stored mass,
                            // since weight bays store no capacity.
                            double fixsize = SupportCommon.getCargoBayCapacity(mf.support.getSupports_cargobays().get(idx).supportcomponent, mf.support.getSupports_cargobays().get(idx)._cargomass);
                            MFCommon.OpenNumberEditDialog(getActivity(), "SET CAPACITY", "Use spinners to set capacity", 6, 1, fixsize, new String[]{}, new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double value) {
                                    mf.support.supports_cargobays.get(idx)._cargocapacity = 0; //cargocapacity set to 0 when using mass!
                                    mf.support.supports_cargobays.get(idx)._cargomass = SupportCommon.getCargoBayMass(mf.support.supports_cargobays.get(idx).supportcomponent, value, mf.support.isSmallsize(), mf.support.isFractionalaccounting());
                                    mf.OnCargoBayChange();
                                    SetControlVisibility();
                                }
                            });
                        } catch (Exception ex) {
                        }
                        return true;
                    }
                });

                if (bay.supportcomponent != null) {
                    // The capacity is shown back-calculated from mass when the component is known.
                    // Otherwise the raw capacity field is shown.
                    mf.SetTextField(row.findViewById(R.id.bt_cargobaycapacity_edit), dc.format(SupportCommon.getCargoBayCapacity(bay.supportcomponent, bay._cargomass)));
                } else {
                    mf.SetTextField(row.findViewById(R.id.bt_cargobaycapacity_edit), dc.format(bay._cargocapacity));
                }
            }

            //Add listener for doors
            if (bay._mechtech_wpn_id != 303) { //bay type 303 has no doors
                row.findViewById(R.id.bt_cargobaydoors_cell).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The doors cell and the delete button are direct children of the row,
                            // so one getParent reaches the tagged row.
                            String tag = ((TableRow) view.getParent()).getTag().toString().replace("row", "");
                            final int idx = Integer.parseInt(tag);
                            ModifyDoors(idx);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            //DELETE CARGO BAY BUTTON
            ((ImageView) row.findViewById(R.id.bt_deletecargobay)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = ((TableRow) view.getParent()).getTag().toString().replace("row", "");
                    int idx = Integer.parseInt(tag);
                    mf.DeleteCargobay(idx);
                    SetControlVisibility();
                }
            });

            cargobaytable.addView(row);
            // sectionmass is never reset, so it adds up the mass of every bay shown. sectionpos
            // holds the last bay's _cargobay.
            sectionpos = bay._cargobay;
            sectionmass += bay._cargomass;
            rowcounter += 1;
        }

        //latest section header
        if (sectionpos > -1) {
            try {
                // Any failure finding or filling the header is ignored and leaves the table as
                // built.
                View sectionheader = cargobaytable.findViewWithTag("sectionheader" + Integer.toString(sectionpos));
                mf.SetTextField(sectionheader.findViewById(R.id.bt_cargobayheader_mass), getMassUnit(sectionmass, true));

            } catch (Exception ex) {
            }
        }

        // The placeholder row is shown only when there are no bays, so the table is never left
        // blank.
        if (mf.support.getSupports_cargobays() == null || mf.support.getSupports_cargobays().size() == 0) {
            TableRow row = (TableRow) View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(row.findViewById(R.id.emptyrow_message), ":: NO TRANSPORT BAYS ::");
            cargobaytable.addView(row);
        }
    }


    /**
     * true selects the weight editor and false the capacity editor. Switching uses alpha rather
     * than visibility, so both editors keep their layout space and the swap does not shift the
     * layout.
     */
    public void ChangeCargoCapEditors(boolean editorstyle) {
        cargocap_editorstyle = editorstyle;
        if (editorstyle) { //editorstyle - weight
            mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_label), "Bay Weight");
            myrootview.findViewById(R.id.cargocap_editor_tons).setAlpha(1);
            myrootview.findViewById(R.id.cargocap_editor_cap).setAlpha(0);
        } else { //capacity
            mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_label), "Capacity");
            myrootview.findViewById(R.id.cargocap_editor_tons).setAlpha(0);
            myrootview.findViewById(R.id.cargocap_editor_cap).setAlpha(1);
        }
    }
}
