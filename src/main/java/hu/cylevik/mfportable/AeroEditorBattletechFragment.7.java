package hu.cylevik.mfportable;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
 * Editor page for an aero unit's movement, armor tonnage, food, crew and grav decks. mf and
 * myrootview must be set before any method runs. walks and armor_tons are refilled in place, so
 * the spinners built over them only need a notify.
 */
public class AeroEditorBattletechFragment extends Fragment implements Serializable {
    final DecimalFormat dc = MFCommon.dc;
    List<String> walks;
    public List<String> armor_tons;
    View myrootview;
    List<String> crew;
    MFAeroEditor mf;


    /**
     * Rebuilds the walking choices from min to max and clamps the current walking value into that
     * range, keeping running at ceil(walking * 1.5).
     */
    public void ChangeMovement(){
        walks.clear();
        int loop=mf.aero._walking_min;
        // With a maximum of 0 the minimum is ignored, so the only choice is "0" and neither clamp
        // below can fire.
        if(mf.aero.get_walking_max()==0){
            loop=0;
        }
        for (int i = loop; i<= mf.aero.get_walking_max(); i++){
            walks.add(Integer.toString(i));
        }
        Spinner view= (Spinner) myrootview.findViewById(R.id.walking);
        BaseAdapter arrayAdapter =(BaseAdapter) view.getAdapter();
        arrayAdapter.notifyDataSetChanged();
        // Clamp down to the new maximum. Running is recomputed from it, e.g. walking 5 gives
        // ceil(7.5) = 8.
        if (mf.aero.getNum_walking()>mf.aero.get_walking_max()){
            mf.aero.setNum_walking(mf.aero.get_walking_max());
            mf.aero.set_walking(Integer.toString(mf.aero.get_walking_max()));
            mf.aero.setNum_running((int)Math.ceil(mf.aero.getNum_walking() * 1.5));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.aero.get_running());
        }
        // Clamp up to the first choice in the list. For example, walking 3 gives ceil(4.5) = 5
        // running.
        if (mf.aero.getNum_walking()<loop){
            mf.aero.setNum_walking(loop);
            mf.aero.set_walking(Integer.toString(loop));
            mf.aero.setNum_running((int)Math.ceil(mf.aero.getNum_walking() * 1.5));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.aero.get_running());
        }
    }

    public void ChangeKFDrive(){
        // Any drive type whose name contains "Primitive" gets the editable jump distance. All
        // others show the fixed one.
        if (mf.aero.getKf_drive_type().contains("Primitive")){
            myrootview.findViewById(R.id.kfdrive_jumpdistance).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.kfdrive_jumpdistance_fixed).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.kfdrive_jumpdistance).setVisibility(View.GONE);
            myrootview.findViewById(R.id.kfdrive_jumpdistance_fixed).setVisibility(View.VISIBLE);

        }
    }

    public void ChangeArmorMass(){
        // Written as !(x > 0) so that zero, negative and NaN maximums all return early. The old
        // list and spinner are then left as they were.
        if(!(mf.aero.get_maxarmor_tons() > 0.0)) return;

        armor_tons.clear();
        // Steps of 0.5 tons, including both ends. A maximum of 2.0 gives "0.0", "0.5", "1.0",
        // "1.5" and "2.0". Since 0.5 is exact in binary, the sum does not drift.
        for (double i = 0; i<=mf.aero.get_maxarmor_tons(); i+=0.5) {
            armor_tons.add(Double.toString(i));
        }

        ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.armor_tonnage)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * When use_days is true the food is sized from the days field, otherwise from the tons field.
     * The result fills both fields and the unit, with index 0 as mass and index 1 as days.
     */
    public void SetFoodParams(boolean use_days){
        double amount=0;
        int amount2=0;

        // Both fields are parsed in one try. If the days field is not a number, the tons field is
        // never read and both stay 0.
        try{
            amount2=Integer.parseInt(((EditText)myrootview.findViewById(R.id.fooddays)).getText().toString());
            amount=Double.parseDouble(((EditText)myrootview.findViewById(R.id.foodtons)).getText().toString());
        }catch (Exception ignored){
        }

        Double[] foodsupplys=null;
        if(use_days){
            foodsupplys= AeroCommon.getFoodSupply(mf.aero.crew_in_standard_quarters,mf.aero.crew_in_transport_bays,mf.aero.crew_in_cargo_bays,0,amount2);
        }else{
            foodsupplys=AeroCommon.getFoodSupply(mf.aero.crew_in_standard_quarters,mf.aero.crew_in_transport_bays,mf.aero.crew_in_cargo_bays,amount,0);
        }

        ((EditText)myrootview.findViewById(R.id.foodtons)).setText(dc.format(foodsupplys[0]));
        ((EditText)myrootview.findViewById(R.id.fooddays)).setText(Integer.toString((int)Math.round(foodsupplys[1])));

        mf.aero.setFoodsupply((int)Math.round(foodsupplys[1]));
        mf.aero.setFoodmass(foodsupplys[0]);
    }

    /**
     * Rebuilds the whole crew table. Each row's tag is its index in getAeros_crews(), and every
     * listener finds its crew through that tag. The table must therefore be rebuilt whenever the
     * list changes order or length.
     */
    public void RefreshCrewTable() {
        TableLayout tlmainTable;
        tlmainTable = (TableLayout)myrootview.findViewById(R.id.crewtable);
        tlmainTable.removeAllViews();
        // Header and divider rows are added only when there is at least one crew entry. They carry
        // no index tag.
        if(mf.aero.getAeros_crews().size()>0) {
            TableRow rowheadersdiv = (TableRow) View.inflate(getActivity(), R.layout.editor_crewtable_header_divider, null);
            tlmainTable.addView(rowheadersdiv);
            TableRow rowheaders = (TableRow) View.inflate(getActivity(), R.layout.editor_crewtable_header, null);
            ((TextView)rowheaders.findViewById(R.id.bt_crewcnt)).setText("Qty");
            ((TextView)rowheaders.findViewById(R.id.bt_crewname)).setText("Name");
            ((TextView)rowheaders.findViewById(R.id.bt_crewmass)).setText("Mass");
            ((TextView)rowheaders.findViewById(R.id.bt_deletecrew)).setText("");
            tlmainTable.addView(rowheaders);
            TableRow rowheadersdiv2 = (TableRow) View.inflate(getActivity(), R.layout.editor_crewtable_header_divider, null);
            tlmainTable.addView(rowheadersdiv2);
        }

        List<String> list = new ArrayList<>();
        // The spinner offers 1 to 1000. Larger counts get a free-text field instead, because the
        // spinner could not show them.
        for (int i = 1; i <= 1000; i++) {
            list.add( Integer.toString(i));
        }

        Integer i = 0;
        for (AeroCrew cr : mf.aero.getAeros_crews()) {
            TableRow rowcrew = (TableRow) View.inflate(getActivity(), R.layout.editor_crewtable_row, null);
            rowcrew.setTag(i);
            // Crew entries that were not added by hand have their count locked and their delete
            // icon hidden.
            if (!cr.aeroCrewType.manualadd){
                rowcrew.findViewById(R.id.bt_crewcnt_edit).setEnabled(false);
                rowcrew.findViewById(R.id.bt_crewcnt).setEnabled(false);
            }else{
                rowcrew.findViewById(R.id.bt_crewcnt_edit).setEnabled(true);
                rowcrew.findViewById(R.id.bt_crewcnt).setEnabled(true);
            }
            if (cr._crewcnt>1000){
                rowcrew.findViewById(R.id.bt_crewcnt).setVisibility(View.GONE);
                rowcrew.findViewById(R.id.bt_crewcnt_edit).setVisibility(View.VISIBLE);
                ((EditText)rowcrew.findViewById(R.id.bt_crewcnt_edit)).setText(Integer.toString(cr._crewcnt));

                final EditText et= ((EditText)rowcrew.findViewById(R.id.bt_crewcnt_edit));
                et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        // Done, Next and a plain Enter key-down all commit the value. Shift+Enter
                        // is not consumed.
                        if (actionId == EditorInfo.IME_ACTION_DONE ||
                                actionId==EditorInfo.IME_ACTION_NEXT ||
                                (event != null &&
                                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                            if(event==null || !event.isShiftPressed()){
                                int idx;
                                int crewcnt;
                                try{
                                    // Assumes the field is a direct child of the tagged row. A
                                    // value that is not a number leaves the crew unchanged, but
                                    // the keyboard is still hidden.
                                    idx=Integer.parseInt(((TableRow)view.getParent()).getTag().toString());
                                    crewcnt=Integer.parseInt(view.getText().toString());

                                    mf.aero.aeros_crews.get(idx)._crewcnt=crewcnt;
                                    AeroCommon.AeroCrewAccomodation am = mf.aero.aeros_crews.get(idx).aeroCrewAccomodation;
                                    // Mass is recomputed as the per-person tons of the
                                    // accommodation times the count.
                                    mf.aero.aeros_crews.get(idx)._crewmass = am.tons * crewcnt;


                                    mf.OnCrewChange();
                                }catch (Exception ignored){}

                                view.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Any view in the same window supplies a valid token for hiding
                                // the keyboard.
                                imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.heatsink_capacity_edit).getWindowToken(), 0);
                                return true;  // consume.
                            }
                        }
                        return false; // pass on to other listeners.
                    }
                });

                ((EditText)rowcrew.findViewById(R.id.bt_crewcnt_edit)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            int idx = Integer.parseInt(((View) view.getParent()).getTag().toString());
                            MFCommon.OpenNumberEditDialog(getActivity(), "SET PEOPLE", "Use spinners to set people", 6,0,mf.aero.getAeros_crews().get(idx)._crewcnt, new String[0], new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double input) {
                                    int newvalue=(int)input;
                                    mf.aero.aeros_crews.get(idx)._crewcnt=newvalue;
                                    AeroCommon.AeroCrewAccomodation am = mf.aero.aeros_crews.get(idx).aeroCrewAccomodation;
                                    mf.aero.aeros_crews.get(idx)._crewmass = am.tons * input;
                                    mf.OnCrewChange();
                                }
                            });
                        }catch (Exception e){}
                        return true;
                    }
                });
            }else {
                rowcrew.findViewById(R.id.bt_crewcnt).setVisibility(View.VISIBLE);
                rowcrew.findViewById(R.id.bt_crewcnt_edit).setVisibility(View.GONE);
                mf.SetCustomSpinner_w_SimpleDatasource(rowcrew.findViewById(R.id.bt_crewcnt), Integer.toString(cr._crewcnt), list);
                Spinner sp = (Spinner) rowcrew.findViewById(R.id.bt_crewcnt);
                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int idx =1;
                        int crewcnt=0;
                        try {
                            idx = Integer.parseInt(((TableRow) parent.getParent()).getTag().toString());
                            Spinner sp=(Spinner)parent;
                            crewcnt=Integer.parseInt(sp.getSelectedItem().toString());
                            // The spinner also reports its initial selection. Writing only on a
                            // real change keeps each table rebuild from calling OnCrewChange
                            // again.
                            if(mf.aero.aeros_crews.get(idx)._crewcnt!=crewcnt) {
                                mf.aero.aeros_crews.get(idx)._crewcnt=crewcnt;

                                AeroCommon.AeroCrewAccomodation am = mf.aero.aeros_crews.get(idx).aeroCrewAccomodation;

                                mf.aero.aeros_crews.get(idx)._crewmass = am.tons * crewcnt;
                                mf.OnCrewChange();
                            }
                        }catch (Exception e){}
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
                sp.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try{
                            // The long-press opens a number dialog as an alternative to the
                            // spinner. It sets count and mass the same way.
                            int idx=Integer.parseInt(((View)view.getParent()).getTag().toString());
                            MFCommon.OpenNumberEditDialog(getActivity(),"SET PEOPLE","Use spinners to set people",
                                    6,0,mf.aero.getAeros_crews().get(idx)._crewcnt,new String[0],new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double input) {
                                    int newvalue=(int)input;
                                    mf.aero.aeros_crews.get(idx)._crewcnt=newvalue;
                                    AeroCommon.AeroCrewAccomodation am = mf.aero.aeros_crews.get(idx).aeroCrewAccomodation;
                                    mf.aero.aeros_crews.get(idx)._crewmass = am.tons * newvalue;

                                    mf.OnCrewChange();
                                }
                            });
                        }catch (Exception e){}
                        return true;
                    }
                });
            }

            ((TextView)rowcrew.findViewById(R.id.bt_crewname)).setText(cr.get_crewname());
            ((TextView)rowcrew.findViewById(R.id.bt_crewmass)).setText(mf.nf.format(cr.get_crewmass()));
            ((TextView)rowcrew.findViewById(R.id.bt_crewdesc)).setText(cr.aeroCrewAccomodation.accomodation);

            if(cr.aeroCrewType.manualadd){
                ((ImageView)rowcrew.findViewById(R.id.bt_deletecrew)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mf.DeleteCrew(Integer.parseInt(((TableRow)view.getParent()).getTag().toString()));
                    }
                });
            }else{
                View deleter=rowcrew.findViewById(R.id.bt_deletecrew);
                // INVISIBLE rather than GONE, so the delete column keeps its width and the rows
                // stay aligned.
                deleter.setVisibility(View.INVISIBLE);
            }

            tlmainTable.addView(rowcrew);

            cr.get_crewmass();
            cr.get_crewcnt();

            i++;
        }

        // Shows a single placeholder row when there is no crew.
        if(mf.aero.getAeros_crews()==null || mf.aero.getAeros_crews().size() ==0) {
            TableRow rowcrew = (TableRow) View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(rowcrew.findViewById(R.id.emptyrow_message), ":: NO CREW ::");
            tlmainTable.addView(rowcrew);
        }
    }

    /**
     * Same tag-as-index scheme as the crew table. Grav deck counts are limited to 1 to 100 in the
     * spinner, with no free-text fallback.
     */
    public void RefreshGravDeckTable() {
        TableLayout tlmainTable;
        tlmainTable = (TableLayout)myrootview.findViewById(R.id.gravdecktable);

        tlmainTable.removeAllViews();
        if(mf.aero.getAeros_gravdecks().size()>0) {
            TableRow rowheaders = (TableRow) View.inflate(getActivity(), R.layout.editor_gravdecktable_header, null);
            ((TextView)rowheaders.findViewById(R.id.bt_gravdeckcnt)).setText("Qty");
            ((TextView)rowheaders.findViewById(R.id.bt_gravdeckname)).setText("Type");
            ((TextView)rowheaders.findViewById(R.id.bt_gravdeckmass)).setText("Mass");
            ((TextView)rowheaders.findViewById(R.id.bt_deletegravdeck)).setText("");
            tlmainTable.addView(rowheaders);
        }

        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            list.add( Integer.toString(i));
        }

        Integer i = 0;
        for (AeroGravdeck cr : mf.aero.getAeros_gravdecks()) {
            TableRow rowcrew = (TableRow) View.inflate(getActivity(), R.layout.editor_gravdecktable_row, null);
            rowcrew.setTag(i);
            rowcrew.findViewById(R.id.bt_gravdeckcnt).setEnabled(true);
            rowcrew.findViewById(R.id.bt_gravdeckcnt).setVisibility(View.VISIBLE);
            mf.SetCustomSpinner_w_SimpleDatasource(rowcrew.findViewById(R.id.bt_gravdeckcnt), Integer.toString(cr._gravdeck_cnt), list);
            Spinner sp = (Spinner) rowcrew.findViewById(R.id.bt_gravdeckcnt);
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int idx =1;
                    int gravdeckcnt=0;
                    try {
                        idx = Integer.parseInt(((TableRow) parent.getParent()).getTag().toString());
                        Spinner sp = (Spinner)parent;
                        gravdeckcnt=Integer.parseInt(sp.getSelectedItem().toString());
                        // Mass is looked up from the deck's diameter and the new count. Index 1 of
                        // the returned array is used as the stored mass.
                        if(!(mf.aero.aeros_gravdecks.get(idx)._gravdeck_cnt==gravdeckcnt)) {
                            Integer[] gravdeckmass=AeroCommon.getGravDeckMass(mf.aero.getAeros_gravdecks().get(idx)._gravdeck_diameter,gravdeckcnt);
                            mf.aero.aeros_gravdecks.get(idx)._gravdeck_cnt = gravdeckcnt;
                            mf.aero.aeros_gravdecks.get(idx)._gravdeckmass = gravdeckmass[1];
                            mf.OnGravdeckChange();
                        }
                    }catch (Exception e){}
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            sp.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View view) {
                    try{
                        int idx=Integer.parseInt(((View)view.getParent()).getTag().toString());
                        MFCommon.OpenNumberEditDialog(getActivity(),"SET GRAVDECK QUANTITY","Use spinners to set gravdecks",
                                2,0,mf.aero.getAeros_gravdecks().get(idx)._gravdeck_cnt,new String[0],new MFCommon.NumberSelector_Response() {
                            @Override
                            public void HandleResponse(double input) {
                                int newgravdeckcount=(int)input;
                                int diameter=mf.aero.getAeros_gravdecks().get(idx)._gravdeck_diameter;
                                Integer[] gravdeckmass=AeroCommon.getGravDeckMass(diameter,newgravdeckcount);
                                mf.aero.aeros_gravdecks.get(idx)._gravdeck_cnt=newgravdeckcount;
                                mf.aero.aeros_gravdecks.get(idx)._gravdeckmass=gravdeckmass[1];

                                mf.OnGravdeckChange();
                            }
                        });
                    }catch (Exception e){}
                    return true;
                }
            });
            ((TextView)rowcrew.findViewById(R.id.bt_gravdeckname)).setText(cr.get_gravdeck() + " Grav Deck");
            ((TextView)rowcrew.findViewById(R.id.bt_gravdeckmass)).setText(mf.nf.format(cr.get_gravdeckmass()));

            ((ImageView)rowcrew.findViewById(R.id.bt_deletegravdeck)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete is offered for every grav deck, unlike crew.
                    mf.DeleteGravDeck(Integer.parseInt(((TableRow)view.getParent()).getTag().toString()));
                }
            });
            tlmainTable.addView(rowcrew);

            i++;
        }

        if(mf.aero.getAeros_gravdecks()==null || mf.aero.getAeros_gravdecks().size() ==0) {
            TableRow rowcrew = (TableRow) View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(rowcrew.findViewById(R.id.emptyrow_message), ":: NO GRAV DECKS ::");
            tlmainTable.addView(rowcrew);
        }

    }

    /**
     * Colors one cargo bay. The section header tagged "sectionheader" plus the bay number gets
     * color. Every row tagged "row" plus its list index whose _cargobay matches gets color2. Views
     * that are not found are skipped.
     */
    public void SetCargoBayColor(int cargobay,int color,int color2){
        TableLayout mainTable=(TableLayout)myrootview.findViewById(R.id.cargobaytable);
        View header=null;
        header=mainTable.findViewWithTag("sectionheader"+Integer.toString(cargobay));
        if(header!=null){
            header.setBackgroundColor(color);
        }
        for (int i=0;i<mf.aero.getAeros_cargobays().size();i++){
            if(mf.aero.getAeros_cargobays().get(i)._cargobay==cargobay){
                View row=null;
                row=mainTable.findViewWithTag("row"+Integer.toString(i));
                if(row!=null){
                    row.setBackgroundColor(color2);
                }
            }
        }
    }
}
