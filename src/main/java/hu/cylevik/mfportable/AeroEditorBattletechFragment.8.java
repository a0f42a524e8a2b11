package hu.cylevik.mfportable;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
 * Editor fragment for transport bays, listing them as a table grouped by bay number, with a header
 * row for each bay.
 */
public class AeroEditorBattletechFragment extends Fragment implements Serializable {


    View myrootview;
    MFAeroEditor mf;

    /**
     * -1 means no bay is selected.
     */
    public int selectedbay;
    public List<String> doors;


    public static int BAYHEADERCOLOR = 0x20000000;
    public static int SELECTEDBAYCOLOR = 0x2000FF00;
    public static int SELECTEDBAYHEADERCOLOR = 0x2080FF80;
    /**
     * Both entries are 0, so unselected rows get no tint.
     */
    public static int BAYBACKGROUNDCOLORS[] = new int[]{0,0};
    public boolean cargocap_editorstyle = true;

    final DecimalFormat dc = MFCommon.dc;

    public void AddCargoBay(int bay) {
        String cargobay_utype = cargobays.get(((Spinner) myrootview.findViewById(R.id.addcargobay_type)).getSelectedItemPosition()).name;
        double cargocapacity;
        int doors;
        try{
            // Capacity is read from whichever capacity widget is visible: the spinner or the text
            // field.
            if(myrootview.findViewById(R.id.addcargobay_capacity_spinner).getVisibility()==View.VISIBLE) {
                cargocapacity = Double.parseDouble(((Spinner) myrootview.findViewById(R.id.addcargobay_capacity_spinner)).getSelectedItem().toString());
            } else {
                cargocapacity = Double.parseDouble(((EditText) myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString());
            }
            doors = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.addcargobay_doors))).getSelectedItem().toString());
        } catch(Exception e) {
            return;
        }
        // Bay 0 always adds a new bay by passing -1, whatever bay is selected; otherwise the cargo
        // goes into the selected bay.
        if(bay==0) selectedbay = -1;
        mf.AddCargoBay(cargobay_utype,cargocapacity,cargocap_editorstyle,doors,selectedbay);
    }
    public void RefreshCargoBayTable() {
        TableRow cargobaytablerow;
        int lastrowtype;
        int oldbay=-1;
        int row=0;
        int cargobay=-1;
        double cargomass=0;
        List<String> numbers;
        TableLayout cargobaytable = ((TableLayout) myrootview.findViewById(R.id.cargobaytable));
        numbers=new ArrayList<>();
        // Quantity choices run from "1" to "1000".
        for(int i=1;i<=1000;i++) numbers.add(Integer.toString(i));
        cargobaytable.removeAllViews();

        for(AeroCargoBay aeroCargoBay:mf.aero.getAeros_cargobays()) {
            if(aeroCargoBay._cargobay!=oldbay) {
                cargobaytable.addView((TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_bayheader_divider, null));
                cargobaytablerow = (TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_bayheader, null);
                mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobayheader), "#"+Integer.toString(aeroCargoBay._cargobay)+" BAY");
                // The header tag carries the bay number, not a row index. The click handler and
                // findViewWithTag both rely on this format.
                cargobaytablerow.setTag("sectionheader"+Integer.toString(aeroCargoBay._cargobay));
                cargobaytablerow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            int bay = Integer.parseInt(view.getTag().toString().replace("sectionheader",""));
                            SelectBay(bay) ;
                    }
                });

                mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobayheader_doors),Integer.toString(aeroCargoBay.cargodoors)+" Door"+(aeroCargoBay.cargodoors>1?"s":""));

                // Launch rate is two per door per turn, so 3 doors gives "6/turn"; bays with
                // weapon id 982 always show the fixed "1/55min" text instead.
                String launchrate = Integer.toString(aeroCargoBay.cargodoors*2)+"/turn";
                if(aeroCargoBay._mechtech_wpn_id==982) launchrate="1/"+Integer.toString(55)+"min";
                mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobayheader_doorslaunchrate),"Launchrate:"+launchrate);
                // The doors tag holds the list index of the bay's first row, so a long click edits
                // that element's cargodoors.
                cargobaytablerow.findViewById(R.id.bt_cargobayheader_doors).setTag("doors"+Integer.toString(row));
                cargobaytablerow.findViewById(R.id.bt_cargobayheader_doors).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try{
                            final int i = Integer.parseInt(view.getTag().toString().replace("doors",""));
                            MFCommon.OpenNumberEditDialog(getActivity(), "SET DOORS", "Use spinners to set doors", 2, 0, mf.aero.getAeros_cargobays().get(i).cargodoors, new String[0], new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double value) {
                                    // This is the most doors this bay may hold, given the doors
                                    // the other bays already use. For example, with max 10, total
                                    // 7 and this bay at 2, the limit is 10-7+2 = 5. A negative
                                    // limit is clamped to 0.
                                    double maxallowed = mf.aero.getMaxdoors()-mf.aero.getDoors()+mf.aero.aeros_cargobays.get(i).cargodoors;
                                    if (value > maxallowed) value = maxallowed < 0 ? 0 : maxallowed;
                                    // The aero-wide door total is adjusted by the difference, so
                                    // it stays equal to the sum over all bays.
                                    mf.aero.doors = (mf.aero.doors - mf.aero.aeros_cargobays.get(i).cargodoors) + (int)value;
                                    mf.aero.aeros_cargobays.get(i).cargodoors = (int)value;
                                    mf.aero.aeros_cargobays.get(i)._cargodoors = Integer.toString((int)value);
                                    mf.OnCargoBayChange();
                                }
                            });
                        } catch(Exception e){}

                        return true;
                    }
                });
                // A bay's header mass is only known once its rows are summed. It is written when
                // the next bay starts, and after the loop for the last bay. This needs all rows of
                // one bay to be contiguous in the list, or the bay gets a second header with the
                // same tag.
                if(oldbay>-1) {
                    try{
                        mf.SetTextField(cargobaytable.findViewWithTag("sectionheader"+Integer.toString(oldbay)).findViewById(R.id.bt_cargobayheader_mass),mf.nf.format(cargomass)+"t");
                    } catch(Exception e){}
                }
                if(aeroCargoBay._cargobay==selectedbay) {
                    cargobaytablerow.setBackgroundColor(SELECTEDBAYHEADERCOLOR);
                }
                cargobaytable.addView(cargobaytablerow);
                cargobaytable.addView((TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_bayheader_divider, null));
                oldbay=aeroCargoBay._cargobay;
                cargomass=0;
            }
            cargobaytablerow = (TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_row, null);
            // The row tag is the element's index in getAeros_cargobays(). Every handler below
            // parses it back, so it is valid only until the list changes and the table is rebuilt.
            cargobaytablerow.setTag("row"+Integer.toString(row));
            if(aeroCargoBay._cargobay==selectedbay) {
                cargobaytablerow.setBackgroundColor(SELECTEDBAYCOLOR);
            } else {
                // Unselected rows alternate colors by bay parity. _cargobay must be non-negative
                // to index the two-entry array.
                cargobaytablerow.setBackgroundColor(BAYBACKGROUNDCOLORS[(aeroCargoBay._cargobay%2)]);
            }
            lastrowtype = AeroCommon.getCargoBayRowtype(aeroCargoBay._cargo);
            mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobayname), aeroCargoBay._cargo);
            if(aeroCargoBay.isMarked()) {
                ((TextView)cargobaytablerow.findViewById(R.id.bt_cargobayname)).setTextColor(0xffa00000);
                cargobaytablerow.findViewById(R.id.bt_doorwarning_cell).setVisibility(View.VISIBLE);
            }
            String cargobaydesc= "";
            if(aeroCargoBay.aerocomponent!=null) {
                switch(aeroCargoBay._mechtech_wpn_id) {
                    case 320:
                        cargobaydesc=dc.format(aeroCargoBay.aerocomponent.mass) + "ton + 1tons/theater, ";
                        break;
                    case 982:
                        cargobaydesc=dc.format(aeroCargoBay.aerocomponent.mass) + "tons/capacity(2 dropshuttle) + 2 docking hardpoints, ";
                        break;
                    default:
                        cargobaydesc= dc.format(aeroCargoBay.aerocomponent.mass) + "tons/capacity, ";
                        break;

                }
            }
            ((TextView)cargobaytablerow.findViewById(R.id.bt_cargobaydesc)).setText(cargobaydesc+ AeroCommon.getTransportBayPersonnel(aeroCargoBay._mechtech_wpn_id,mf.aero.techbase_internal)+" Bay Personnel");
            mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaymass),mf.nf.format(aeroCargoBay.get_cargomass()));
            mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaydoors_label),"");
            mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaydoors),"");
            cargobaytablerow.findViewById(R.id.bt_adddoors).setVisibility(View.GONE);
            cargobaytablerow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int cargobayid = Integer.parseInt(view.getTag().toString().replace("row",""));
                    cargobayid = mf.aero.getAeros_cargobays().get(cargobayid)._cargobay;
                    SelectBay(cargobayid) ;
                }
            });

            // Row type 0 edits an integer quantity with a spinner; type 1 edits a free capacity
            // with a text field.
            switch(lastrowtype) {
                case 0:
                    cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner).setVisibility(View.VISIBLE);
                    cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit).setVisibility(View.GONE);
                    mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_label),"Quantity");
                    mf.SetCustomSpinner_w_SimpleDatasource(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner), Integer.toString(aeroCargoBay._cargocapacity), numbers);
                    ((Spinner)cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try{
                                int cargobayid = Integer.parseInt(((TableRow)(adapterView.getParent().getParent())).getTag().toString().replace("row",""));
                                int value= Integer.parseInt(((Spinner)adapterView).getSelectedItem().toString());
                                // Picking the value the row already has does nothing, so a spinner
                                // reporting its current item does not re-run the mass and
                                // dropshuttle accounting.
                                if(mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity==value) {return;}
                                if(mf.aero.aeros_cargobays.get(cargobayid)._mechtech_wpn_id==982) {
                                    // The dropshuttle bay limit is ceil(_mass/100000), capped at
                                    // the number of armor locations. For example, a _mass of
                                    // 250000 gives 3, and with 4 locations the limit stays 3.
                                    int maxcapacity = (int)Math.ceil((double)mf.aero._mass/100000);
                                    maxcapacity=Math.min(mf.ac.getArmorLocations(mf.aero._utype).size(),maxcapacity);
                                    // The check uses the aero-wide dropshuttle_bays total minus
                                    // this row's old quantity plus the new one, so the total never
                                    // passes the limit.
                                    if((mf.aero.dropshuttle_bays-mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity)+value<=maxcapacity) {
                                        mf.aero.dropshuttle_bays=(mf.aero.dropshuttle_bays-mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity)+value;
                                    } else {
                                        MFCommon.ShowDialog("Cannot mount more dropshuttle bays than "+Integer.toString(maxcapacity),"error",getActivity());
                                        ((Spinner)adapterView).setSelection(mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity-1);
                                        return;
                                    }
                                }

                                // The quantity is stored first, then the mass is recomputed from
                                // it under the current fractional-accounting setting.
                                mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity=value;
                                AeroCargoBay aeroCargoBay = mf.aero.aeros_cargobays.get(cargobayid);
                                mf.aero.aeros_cargobays.get(cargobayid)._cargomass = AeroCommon.getCargoBayMass(aeroCargoBay.aerocomponent,value,mf.aero.isFractionalaccounting());
                                mf.OnCargoBayChange();
                                // The docking hardpoints are updated after OnCargoBayChange, and
                                // only for rows with weapon id 982.
                                if(mf.aero.aeros_cargobays.get(cargobayid)._mechtech_wpn_id==982) {
                                    ChangeDockingHardpoints();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    ((Spinner)cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner)).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try{
                                int i = Integer.parseInt(((View)(view.getParent().getParent())).getTag().toString().replace("row",""));
                                final int c = i;
                                MFCommon.OpenNumberEditDialog(getActivity(), "SET QUANTITY", "Use spinners to set quantity", 4, 0, mf.aero.getAeros_cargobays().get(i)._cargocapacity, new String[0], new MFCommon.NumberSelector_Response() {
                                    @Override
                                    public void HandleResponse(double value) {
                                        AeroCargoBay aeroCargoBay = mf.aero.aeros_cargobays.get(c);
                                        mf.aero.aeros_cargobays.get(c)._cargocapacity=(int)value;
                                        mf.aero.aeros_cargobays.get(c)._cargomass=AeroCommon.getCargoBayMass(aeroCargoBay.aerocomponent,value,mf.aero.isFractionalaccounting());
                                        mf.OnCargoBayChange();
                                    }
                                });
                            } catch(Exception e){}

                            return true;
                        }
                    });

                    mf.SetCustomSpinner(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner), Integer.toString(aeroCargoBay._cargocapacity));
                    break;
                case 1:
                    cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner).setVisibility(View.GONE);
                    cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit).setVisibility(View.VISIBLE);
                    mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_label),"Capacity");
                    ((EditText)cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT ||
                                    (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                            keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                // Shift+Enter is not treated as finishing the entry.
                                if (keyEvent == null || !keyEvent.isShiftPressed()) {
                                        // the user is done typing.
                                    try{
                                        int cargobayid = Integer.parseInt(((TableRow)(textView.getParent().getParent())).getTag().toString().replace("row",""));
                                        // A number that fails to parse, or a missing row, leaves
                                        // the bay unchanged, but the field still loses focus.
                                        double value= Double.parseDouble(textView.getText().toString());
                                        AeroCargoBay aeroCargoBay = mf.aero.aeros_cargobays.get(cargobayid);
                                        // Edit-style rows keep capacity 0 and store only the mass
                                        // derived from the typed capacity.
                                        mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity=0;
                                        mf.aero.aeros_cargobays.get(cargobayid)._cargomass=AeroCommon.getCargoBayMass(aeroCargoBay.aerocomponent,value,mf.aero.isFractionalaccounting());
                                        mf.OnCargoBayChange();
                                    } catch (Exception e) {
                                    }

                                    textView.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.heatsink_capacity_edit).getWindowToken(), 0);

                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    ((EditText)cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit)).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try{
                                int i = Integer.parseInt(((TableRow)(view.getParent().getParent())).getTag().toString().replace("row",""));
                                final int c = i;


                                MFCommon.OpenNumberEditDialog(getActivity(), "SET CAPACITY", "Use spinners to set capacity", 6, 1, AeroCommon.getCargoBayCapacity(mf.aero.getAeros_cargobays().get(i).aerocomponent,mf.aero.getAeros_cargobays().get(i)._cargomass), new String[0], new MFCommon.NumberSelector_Response() {
                                    @Override
                                    public void HandleResponse(double value) {
                                        mf.aero.aeros_cargobays.get(c)._cargocapacity = 0;
                                        AeroCargoBay aeroCargoBay = mf.aero.aeros_cargobays.get(c);
                                        mf.aero.aeros_cargobays.get(c)._cargomass=AeroCommon.getCargoBayMass(aeroCargoBay.aerocomponent,value,mf.aero.isFractionalaccounting());
                                        mf.OnCargoBayChange();
                                    }
                                });
                            } catch(Exception e){}

                            return true;
                        }
                    });

                    // Without a component, the raw capacity is shown instead of the capacity
                    // derived from mass.
                    if(aeroCargoBay.aerocomponent!=null) {
                        mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit), dc.format(AeroCommon.getCargoBayCapacity(aeroCargoBay.aerocomponent,aeroCargoBay._cargomass)));
                    } else {
                        mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit), dc.format(aeroCargoBay._cargocapacity));
                    }
                    break;
            }

            ((ImageView)cargobaytablerow.findViewById(R.id.bt_deletecargobay)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mf.DeleteCargobay(Integer.parseInt(((TableRow)view.getParent()).getTag().toString().replace("row","")));
                    // After a delete the selection always ends at -1, whether a bay was selected
                    // or not.
                    SelectBay(-1);
                }
            });

            cargobaytable.addView(cargobaytablerow);
            // Mass is summed per bay and reset at each new header.
            cargomass+=aeroCargoBay._cargomass;
            cargobay=aeroCargoBay._cargobay;
            row++;
        }
        if(cargobay>-1) {
            try{
                mf.SetTextField(cargobaytable.findViewWithTag("sectionheader"+Integer.toString(cargobay)).findViewById(R.id.bt_cargobayheader_mass),mf.nf.format(cargomass)+"t");
            } catch(Exception e){}
        }

        // The placeholder row appears only when there are no bays.
        if(mf.aero.getAeros_cargobays()==null || mf.aero.getAeros_cargobays().size()==0) {
            TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), ":: NO TRANSPORT BAYS ::");
            cargobaytable.addView(emptyrow);
        }
    }
    /**
     * Selection toggles: picking the selected bay again clears it. The old bay's colors are always
     * restored first.
     */
    public void SelectBay(int cargobay) {
        int oldbay = selectedbay;
        if (oldbay>-1)  SetCargoBayColor(oldbay, BAYHEADERCOLOR, BAYBACKGROUNDCOLORS[oldbay%2]);
        if (cargobay != selectedbay){
            selectedbay=cargobay;
            SetCargoBayColor(selectedbay, SELECTEDBAYHEADERCOLOR, SELECTEDBAYCOLOR);
        } else {
            selectedbay=-1;
        }

        // With no bay selected, the panel for adding a new bay with doors is shown; otherwise the
        // panel for adding to the selected bay is shown.
        if (selectedbay==-1) {
            myrootview.findViewById(R.id.addcargobay_tobay).setVisibility(View.GONE);
            myrootview.findViewById(R.id.addcargobay).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.addcargobay_doors_cell).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.addcargobay_tobay).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.addcargobay).setVisibility(View.GONE);
            myrootview.findViewById(R.id.addcargobay_doors_cell).setVisibility(View.GONE);
        }

    }

    /**
     * All three tables are rebuilt because their masses depend on the accounting mode.
     */
    public void OnFractionalAccountingChange() {
        RefreshCrewTable();
        RefreshGravDeckTable();
        RefreshCargoBayTable();
    }
    public List<AeroCommon.AeroComponent> cargobays;
    public void GetAutomaticFoodManagement() {
        // When checked, the food supply is overwritten with the recommended value for the unit
        // type.
        if(((CheckBox)myrootview.findViewById(R.id.automatic_food_management)).isChecked()) {
            mf.aero.setFoodsupply(AeroCommon.getRecommendedFoodSupply(mf.aero.get_utype()));
            mf.SetTextField(myrootview.findViewById(R.id.fooddays), dc.format(mf.aero.getFoodsupply()));
            SetFoodParams(true);
        } else {
            SetFoodParams(false);
        }
    }
}
