/*
 * Builds and runs the roster editing screen, working on the roster held by the hosting
 * MFRosterEditor activity (mf). onCreateView inflates the layout, binds the views and wires the
 * inputs, date selectors and buttons; edits reach mf.roster either at once through field callbacks
 * or through WriteBack. Each Process* method checks one entry form, adds or updates an event,
 * organization unit, transaction or contract, then resets the form and redraws. RefreshDetail
 * copies the roster back into the views and rebuilds every table; each row carries its list
 * position or record id as a tag, which its click handlers read back. Each list has a selected*
 * index that is -1 while adding and a list position while editing; a long press sets it and the
 * matching Reset* method clears it.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment holding the roster editor UI; it keeps no roster data itself and reads and writes
 * mf.roster, so any roster swap in the activity must be followed by RefreshDetail.
 */
public class RosterEditorFragment  extends Fragment implements Serializable  {
    private static final long serialVersionUID = 1L;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Drawable shown where no roster picture has been loaded.
     */
    public static final int EMPTY_IMAGE_RESOURCE=R.drawable.mrbc_bg;

    /**
     * True while the header container is on screen and the toolbar is faded out;
     * handleScrollOnTitle flips it so each fade runs once per crossing of the header edge.
     */
    private boolean mIsTheTitleContainerVisible    = true;




    /**
     * Hosting activity, cast from getActivity in onCreateView; nearly every method reaches the
     * roster, staff list, factions and dialogs through it.
     */
    MFRosterEditor mf;

    MenuItem cancelbutton;
    MenuItem savebutton;


    LinearLayout downloadimageprogressbar;
    NestedScrollView myscrollview;
    LinearLayout overviewbutton;
    LinearLayout financialsbutton;
    LinearLayout historybutton;
    LinearLayout structurebutton;
    LinearLayout contractsbutton;


    ImageView rosterimage;
    GraphAdapter ga;


    ImageButton action_unitshare;
    ImageButton action_unitexport;
    ImageButton action_unitpdf;
    ImageButton action_publicated;


    View myrootview;

    Date newevent_fromdate;
    Date newevent_todate;

    Date autocalc_from;
    Date autocalc_to;

    List<String> planets;




    /**
     * Position in mf.roster.events being edited, or -1 while the event form is in add mode.
     */
    int selectedevent=-1;


    /**
     * Backing array for the transaction spark graph; onCreateView hands its first instance to
     * GraphAdapter, and later rebuilds copy values into that instance.
     */
    float[] sparkdata=new float[0];


    //Roster Organization
    public HashMap<String,Integer> ORGUNIT_COUNT_HOLDERS;

    /**
     * Position in mf.roster.org_units being edited, or -1 while the form adds a new unit.
     */
    int selectedorgunit=-1;
    /**
     * Color for the organization unit being added or edited; a fresh random color is picked
     * whenever the form resets.
     */
    int selectedcolor;
    /**
     * Id (not position) of the unit picked as parent for a new unit, or -1 for a top-level unit.
     */
    int newsubunit_parent_id=-1;
    /**
     * Row view currently highlighted as the chosen parent, kept so its highlight can be cleared
     * when another row is chosen.
     */
    View newsubunit_parentview=null;

    Date maxd;


    //Roster Financials
    int selectedtransaction=-1;
    Date newtransaction_date;


    //Roster Contracts
    Date newcontract_fromdate;
    Date newcontract_todate;
    int selectedcontract=-1;


    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate Layout
        myrootview = inflater.inflate(
                R.layout.rostereditorfragment, container, false);
        // The cast assumes the fragment is only hosted by MFRosterEditor; every later step relies
        // on mf.
        mf=(MFRosterEditor) getActivity();



            try {
                // The menu provider is tied to the view lifecycle and only active from RESUMED, so
                // the menu is added and removed with this view; any failure here is printed and
                // ignored.
                requireActivity().addMenuProvider(new MenuProvider() {
                    @Override
                    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                        CreateOptionsMenu(menu, menuInflater);
                    }

                    @Override
                    public void onPrepareMenu(@NonNull Menu menu) {

                    }

                    @Override
                    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                        OptionsItemSelected(menuItem);
                        // Returns false whatever OptionsItemSelected reports, so the selection is
                        // not reported as consumed.
                        return false;
                    }
                }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

            }catch (Exception e){e.printStackTrace();}




        // Without a roster nothing below can be wired, so the bare layout is returned after an
        // error dialog and none of the listeners are set.
        if(mf.roster==null){
            mf.mfc.ShowDialog("FATAL Error RE-C2: Please contact support if this error persists","error");
            return myrootview;
        }


        myscrollview=(NestedScrollView) myrootview.findViewById(R.id.rosterdetailscroll);


        overviewbutton=(LinearLayout) myrootview.findViewById(R.id.overviewbutton);
        financialsbutton=(LinearLayout) myrootview.findViewById(R.id.financialsbutton);
        historybutton=(LinearLayout) myrootview.findViewById(R.id.historybutton);
        structurebutton=(LinearLayout) myrootview.findViewById(R.id.structurebutton);
        contractsbutton=(LinearLayout) myrootview.findViewById(R.id.contractbutton);

        downloadimageprogressbar=(LinearLayout) myrootview.findViewById(R.id.downloadimageprogressbar);



        rosterimage=(ImageView) myrootview.findViewById(R.id.rosterimage);


        action_unitshare=(ImageButton) myrootview.findViewById(R.id.action_unitshare);
        action_unitexport=(ImageButton) myrootview.findViewById(R.id.action_unitexport);
        action_unitpdf=(ImageButton) myrootview.findViewById(R.id.action_unitpdf);
        action_publicated=(ImageButton) myrootview.findViewById(R.id.action_publicated);



        ((ImageView) myrootview.findViewById(R.id.backgroundimage)).setImageResource(R.drawable.mrbc_bg);
        ((ImageView) myrootview.findViewById(R.id.rosterimage)).setImageResource(R.drawable.mrbc_bg);


        // Each scroll change re-reads the scroll offset and lets handleScrollOnTitle decide
        // whether the toolbar should fade in or out.
        myscrollview.getViewTreeObserver().addOnScrollChangedListener( new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY =myrootview.findViewById(R.id.rosterdetailscroll).getScrollY();
                handleScrollOnTitle(scrollY);
            }
        });

        // Both bars use the views bound just above, so these calls must stay after the
        // findViewById block.
        HandleActionBar();
        HandleButtonBar();


        //Roster Organization

        ORGUNIT_COUNT_HOLDERS=new HashMap<String,Integer>();
        // Keys match the count keys of each organization unit; RefreshSubUnitsTable looks a key up
        // here to find the text view that shows that count.
        ORGUNIT_COUNT_HOLDERS.put("M",R.id.orgunit_countM);
        ORGUNIT_COUNT_HOLDERS.put("V",R.id.orgunit_countV);
        ORGUNIT_COUNT_HOLDERS.put("S",R.id.orgunit_countS);
        ORGUNIT_COUNT_HOLDERS.put("A",R.id.orgunit_countA);
        ORGUNIT_COUNT_HOLDERS.put("P",R.id.orgunit_countP);
        ORGUNIT_COUNT_HOLDERS.put("B",R.id.orgunit_countB);
        ORGUNIT_COUNT_HOLDERS.put("I",R.id.orgunit_countI);

        try {

            maxd=Roster.WHEN_FORMAT.parse("3999-12-31");
        } catch (Exception e) {e.printStackTrace();}


        // The status calculation range starts from the roster's last change and current date; the
        // two selectors below overwrite these when the user picks new dates.
        autocalc_from=mf.roster.lastchange;
        autocalc_to=mf.roster.currentdate;


        // Date picker for the start of the calculation range; mf.GetLastPossibleDate bounds the
        // choices and the exit callback stores the chosen Date.
        MFDatabaseHelper.AddDateSelector(getActivity(),myrootview.findViewById(R.id.baseselector_dateselector_from), (EditText) myrootview.findViewById(R.id.baseselector_date_from),null, new MFDatabaseHelper.GetLastPossibleDateFunction() {
            @Override
            public Date GetLastPossibleDateFN(String existing) {
                return mf.GetLastPossibleDate(existing);
            }
        }, new MFDatabaseHelper.OnExitField() {
            @Override
            public void Callback(Object val) {
                autocalc_from=(Date)val;
            }
        });



        MFDatabaseHelper.AddDateSelector(getActivity(),myrootview.findViewById(R.id.baseselector_dateselector_to), (EditText) myrootview.findViewById(R.id.baseselector_date_to),null, new MFDatabaseHelper.GetLastPossibleDateFunction() {
            @Override
            public Date GetLastPossibleDateFN(String existing) {
                return mf.GetLastPossibleDate(existing);
            }
        }, new MFDatabaseHelper.OnExitField() {
            @Override
            public void Callback(Object val) {
                // Unlike the start date, the end date is also written straight into
                // mf.roster.currentdate.
                autocalc_to=(Date)val;
                mf.roster.currentdate=(Date)val;
            }
        });


        // Runs the activity's status calculation; it reads the range, not this button.
        myrootview.findViewById(R.id.baseselector_calculate).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mf.CalculateStatusToDate();
            }
        });



        //Read-only fields
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.inactive_text),"Nothing selected");


        //Image loading
        myrootview.findViewById(R.id.rosterimage).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                //RECYCLE BITMAP
                if(mf.bitmap!=null){
                    // The old bitmap is freed and dropped before a new picture is chosen, so it is
                    // not held while another image loads.
                    mf.bitmap.recycle();
                    mf.bitmap=null;
                }

                // Logging only runs when mf.user_ttl equals 99.
                if(mf.user_ttl==99){MFCommon.writeLog("MechEditorFragment","bitmap recycled");}

                // Saves the roster and opens the picture chooser dialog.
                SelectPicture();


                if(mf.user_ttl==99){MFCommon.writeLog("MechEditorFragment","download image started");}

            }
        });



        //Name generator


        myrootview.findViewById(R.id.generate_unitname).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The generator is reconfigured on each click with the roster's current
                // affiliation, commander and place, so the names follow whatever is set at that
                // moment.
                mf.nameGenerator.SetValues(getActivity(),MFRosterEditor.db,mf.mfc
                        ,mf.GetLastPossibleDate(""),mf.roster._affiliations_id,mf.roster._command,mf.roster.est_place);
                mf.nameGenerator.GetNameGenerator("Generate Unitname",new Integer[]{9},mf.GetBaseDate(), new NameGenerator.NameGenerator_Response(){
                            @Override
                            public void HandleResponse(List<NameGenerator.NameResult> results) {
                                // A null result list or null first entry leaves the name field as
                                // it was; only the first result is used.
                                if(results==null || results.get(0)==null){return;}
                                else{
                                    MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostername), results.get(0).name);
                                }

                            }
                        });


            }
        });







        //Faction spinner handlers


        ((Spinner) myrootview.findViewById(R.id.affiliation)).setAdapter(new FactionAdapter(getActivity(),  R.layout.factionlist_item,  mf.factions));

        ((Spinner) myrootview.findViewById(R.id.affiliation)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Spinner positions line up with mf.factions, since the adapter is built from that
                // list.
                Faction fact=mf.factions.get(position);

                // Write-back only runs when the faction really changes, so setting the spinner to
                // the roster's own faction during RefreshDetail does not trigger it.
                if (fact.getId()!=mf.roster._affiliations_id) {
                    WriteBack();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The exit callback receives the value as a long; 0 clears the established year.
        AddEditFieldHandlers((EditText) myrootview.findViewById(R.id.established), "ESTABLISHED", "Use spinners to set date", 4, -1, new RosterEditorBattletechFragment.OnExitField() {
            @Override
            public void Callback(Object val) {
                long numb=(long) val;
                if (numb == 0) {
                    mf.roster.setEstablished("");
                } else {
                    // A year outside 1980 to 3200 only raises a notice; it is stored anyway. For
                    // example 1950 warns and is still saved as "1950".
                    if( numb < 1980 || numb > 3200 ){
                        mf.mfc.NotifyUser("This date is highly unprobable.");
                    }
                    mf.roster.setEstablished(Long.toString(numb));
                }
            }


        });


        // Planet names feed the place autocomplete here and the event place field further down.
        planets = DatabaseHandler.getGeneralAdapter("SELECT planet FROM ismap_planetdata");

        MFDatabaseHelper.SetCustomAcField_w_SimpleDatasource(myrootview.findViewById(R.id.est_place), "", planets, getActivity());

        myrootview.findViewById(R.id.generate_place).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mf.nameGenerator.SetValues(getActivity(),MFRosterEditor.db,mf.mfc
                        ,mf.GetLastPossibleDate(""),mf.roster._affiliations_id,mf.roster._command,mf.roster.est_place);
                mf.nameGenerator.GetNameGenerator("Generate Planet Name",new Integer[]{8},mf.GetBaseDate(), new NameGenerator.NameGenerator_Response(){
                            @Override
                            public void HandleResponse(List<NameGenerator.NameResult> results) {
                                if(results==null || results.get(0)==null){return;}
                                else{MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.est_place), results.get(0).name);}
                            }
                        });

            }
        });



        // Same rules as the established year: 0 clears, out-of-range years warn but are kept.
        AddEditFieldHandlers((EditText) myrootview.findViewById(R.id.disbanded),"DISBANDED","Use spinners to set date",4, -1, new RosterEditorBattletechFragment.OnExitField() {
            @Override
            public void Callback(Object val) {
                long numb=(long) val;

                if ( numb == 0) {
                    mf.roster.setDisbanded("");
                } else {
                    if( numb < 1980 || numb > 3200 ){
                        mf.mfc.NotifyUser("This date is highly unprobable.");
                    }
                    mf.roster.setDisbanded(Long.toString(numb));
                }
            }
        });





        //Commander spinner handlers


            ((Spinner) myrootview.findViewById(R.id.commanding_officer)).setAdapter(new RosterStaffAdapter(getActivity(),  R.layout.roster_stafflist_item,  mf.staff_source,false));




        //MRBC Rating


        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.mrbc_rating),mf.roster.merc_rating, Arrays.asList(RosterCommon.MRBC_RATINGS),R.layout.rostereditor_spinner_item,getActivity());






        //New Event fields

        MFDatabaseHelper.SetCustomAcField_w_SimpleDatasource(myrootview.findViewById(R.id.newevent_place), "", planets, getActivity());

        // Starts the event form in add mode with empty fields before its buttons are wired.
        ResetNewEventFields();

        myrootview.findViewById(R.id.newevent_emptyfields).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ResetNewEventFields();
            }
        });



        MFDatabaseHelper.AddDateSelector(getActivity(),myrootview.findViewById(R.id.newevent_dateselector_from), (EditText) myrootview.findViewById(R.id.newevent_from),null, new MFDatabaseHelper.GetLastPossibleDateFunction() {
            @Override
            public Date GetLastPossibleDateFN(String existing) {
                return mf.GetLastPossibleDate(existing);
            }
        }, new MFDatabaseHelper.OnExitField() {
            @Override
            public void Callback(Object val) {
                newevent_fromdate=(Date)val;
            }
        });



        // The end date selector also gets the start field, passed as an extra argument to the date
        // selector.
        MFDatabaseHelper.AddDateSelector(getActivity(),myrootview.findViewById(R.id.newevent_dateselector_to), (EditText) myrootview.findViewById(R.id.newevent_to),(EditText) myrootview.findViewById(R.id.newevent_from), new MFDatabaseHelper.GetLastPossibleDateFunction() {
            @Override
            public Date GetLastPossibleDateFN(String existing) {
                return mf.GetLastPossibleDate(existing);
            }
        }, new MFDatabaseHelper.OnExitField() {
            @Override
            public void Callback(Object val) {
                newevent_todate=(Date)val;
            }
        });





        //New event fields handler
        myrootview.findViewById(R.id.action_newevent).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ProcessNewEvent(-1);
            }
        });

        //Event editor buttons
        selectedevent=-1;

        myrootview.findViewById(R.id.action_editevent_ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // OK only acts while an event is being edited; in add mode the button cell is
                // hidden anyway.
                if(selectedevent>-1){
                    ProcessNewEvent(selectedevent);
                }
            }
        });

        myrootview.findViewById(R.id.action_editevent_cancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if(selectedevent>-1){
                    ResetNewEventFields();
                }
            }
        });




        //New Subunit Fields


        ((Spinner) myrootview.findViewById(R.id.newsubunit_leader)).setAdapter(new RosterStaffAdapter(getActivity(),  R.layout.roster_stafflist_item,  mf.staff_source,true));


        selectedorgunit=-1;
        // A random color is picked up front so a new unit has a color even if the picker is never
        // opened.
        selectedcolor=MFColors.getRandomColor();

        ((LinearLayout) myrootview.findViewById(R.id.newsubunit_colorcode)).setBackgroundColor(selectedcolor);

        myrootview.findViewById(R.id.newsubunit_colorcode).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The picker opens on a random color, not the current one; only the OK button
                // stores the chosen color and repaints the swatch.
                ColorPickerDialogBuilder
                        .with(getActivity())
                        .setTitle("Select Color")
                        .initialColor(MFColors.getRandomColor())
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {

                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("OK", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                // Stored for the next ProcessNewSubUnit call; it does not change
                                // any existing unit by itself.
                                selectedcolor=selectedColor;

                                ((LinearLayout) myrootview.findViewById(R.id.newsubunit_colorcode)).setBackgroundColor(selectedcolor);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .showColorEdit(true)
                        .setColorEditTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_bright))
                        .build()
                        .show();
            }
        });



        // Add mode passes -1, so ProcessNewSubUnit appends rather than updating a row.
        myrootview.findViewById(R.id.action_newsubunit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ProcessNewSubUnit(-1);
            }
        });

        //Organization unit editor buttons
        selectedorgunit=-1;

        myrootview.findViewById(R.id.action_editsubunit_ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Applies the form to the unit picked by long press.
                if(selectedorgunit>-1){
                    ProcessNewSubUnit(selectedorgunit);
                }
            }
        });

        myrootview.findViewById(R.id.action_editsubunit_cancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if(selectedorgunit>-1){
                    ResetNewSubunitFields();
                }
            }
        });




        //New Transaction Fields


        sparkdata=new float[MFRosterEditor.SPARKGRAPH_TRANSACTIONS];


        // All slots start at zero so the graph has a flat line before RefreshTransactionsTable
        // fills real balances.
        for(int i=0;i<MFRosterEditor.SPARKGRAPH_TRANSACTIONS;i++){sparkdata[i]=0;}

        // The adapter keeps this exact array; GraphAdapter.setData later copies new values into
        // it.
        ga = new GraphAdapter(sparkdata);


        ((SparkView) myrootview.findViewById(R.id.transactions_sparkgraph)).setAdapter(ga);

        ((SparkView) myrootview.findViewById(R.id.transactions_sparkgraph)).setScrubListener(new SparkView.OnScrubListener(){

            @Override
            public void onScrubbed(Object value) {
                // Scrubbing off the graph passes null and clears the readout; otherwise the
                // touched balance is shown formatted.
                if(value==null){MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.sparkscrub_info_textview),"");}
                else{MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.sparkscrub_info_textview), MFCommon.nf.format(value));}
            }
        });



        selectedtransaction=-1;


        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.newtransaction_type),"",Arrays.asList(Roster.TRANSACTION_TYPES),R.layout.rostereditor_spinner_item,getActivity());


        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_when),"");

        // Leaving the balance field writes all header fields back and redraws, so the new balance
        // also shows in the tables and graph.
        AddEditFieldHandlers((EditText) myrootview.findViewById(R.id.current_balance), "BALANCE", "Use spinners to set balance", 9, 0, new RosterEditorBattletechFragment.OnExitField() {
            @Override
            public void Callback(Object val) {
                WriteBack();
                RefreshDetail();
            }
        });




        myrootview.findViewById(R.id.newtransaction_emptyfields).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ResetNewTransactionFields();
            }
        });


        // The exit callback does nothing; the amount is read from the field when the transaction
        // is processed.
        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newtransaction_amount), "AMOUNT", "Use spinners to set amount", 9, 0, new RosterEditorBattletechFragment.OnExitField() {
            @Override
            public void Callback(Object val) {

            }
        });


        MFDatabaseHelper.AddDateSelector(getActivity(),myrootview.findViewById(R.id.newtransaction_dateselector), (EditText)myrootview.findViewById(R.id.newtransaction_when), null, new MFDatabaseHelper.GetLastPossibleDateFunction() {
            @Override
            public Date GetLastPossibleDateFN(String existing) {
                return mf.GetLastPossibleDate(existing);
            }
        }, new MFDatabaseHelper.OnExitField() {
            @Override
            public void Callback(Object val) {
                newtransaction_date=(Date)val;
            }
        });





        //Action
        myrootview.findViewById(R.id.action_newtransaction).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ProcessNewTransaction(-1);
            }
        });




        //Transaction editor buttons
        myrootview.findViewById(R.id.action_edittransaction_ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if(selectedtransaction>-1){
                    ProcessNewTransaction(selectedtransaction);
                }
            }
        });

        myrootview.findViewById(R.id.action_edittransaction_cancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if(selectedtransaction>-1){
                    ResetNewTransactionFields();
                }
            }
        });



        //Copy total to New Transaction Fields

        myrootview.findViewById(R.id.cost_total).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Tapping the total works like tapping its copy icon.
                myrootview.findViewById(R.id.icon_cost_total_copy).performClick();


            }
        });


        myrootview.findViewById(R.id.icon_cost_total_copy).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Prefills the transaction form with the monthly balance and a fixed reason; the
                // user still has to set type and date and confirm.
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_amount),Long.toString(mf.roster.monthly_balance));
                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_reason),"Monthly costs and incomes");
            }
        });




        //New Contract Fields

        selectedcontract=-1;


        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.newcontract_type),"",Arrays.asList(Roster.CONTRACT_TYPES),R.layout.rostereditor_spinner_item,getActivity());


        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_from),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_to),"");




        myrootview.findViewById(R.id.newcontract_emptyfields).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ResetNewContractFields();
            }
        });


        AddEditFieldHandlers((EditText)myrootview.findViewById(R.id.newcontract_pay_amount), "CONTRACT MONEY", "Use spinners to set monthly income or expense", 9, 0, new RosterEditorBattletechFragment.OnExitField() {
            @Override
            public void Callback(Object val) {

            }
        });


        MFDatabaseHelper.AddDateSelector(getActivity(),myrootview.findViewById(R.id.newcontract_dateselector_from), (EditText)myrootview.findViewById(R.id.newcontract_from), null, new MFDatabaseHelper.GetLastPossibleDateFunction() {
            @Override
            public Date GetLastPossibleDateFN(String existing) {
                return mf.GetLastPossibleDate(existing);
            }
        }, new MFDatabaseHelper.OnExitField() {
            @Override
            public void Callback(Object val) {
                newcontract_fromdate=(Date) val;
            }
        });



        MFDatabaseHelper.AddDateSelector(getActivity(),myrootview.findViewById(R.id.newcontract_dateselector_to), (EditText)myrootview.findViewById(R.id.newcontract_to),(EditText)myrootview.findViewById(R.id.newcontract_from), new MFDatabaseHelper.GetLastPossibleDateFunction() {
            @Override
            public Date GetLastPossibleDateFN(String existing) {
                return mf.GetLastPossibleDate(existing);
            }
        }, new MFDatabaseHelper.OnExitField() {
            @Override
            public void Callback(Object val) {
                newcontract_todate=(Date)val;
            }
        });



        //Action
        myrootview.findViewById(R.id.action_newcontract).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ProcessNewContract(-1);
            }
        });

        //Contract editor buttons
        myrootview.findViewById(R.id.action_editcontract_ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if(selectedcontract>-1){
                    ProcessNewContract(selectedcontract);
                }
            }
        });

        myrootview.findViewById(R.id.action_editcontract_cancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if(selectedcontract>-1){
                    ResetNewContractFields();
                }
            }
        });



        // The editor panes are only shown when the activity has a selected roster id.
        if(mf.selectedid!=-1){ActivateEditor();}


        return myrootview;
    }

    /**
     * Thin wrapper that passes this fragment's activity and root view to the shared
     * MFDatabaseHelper handler setup.
     */
    public void AddEditFieldHandlers(EditText ef, String title, String hint, int inputtype, int defaultVal, RosterEditorBattletechFragment.OnExitField execut){
        MFDatabaseHelper.AddEditFieldHandlers( getActivity(),  myrootview,  ef,  title,  hint,  inputtype,  defaultVal, execut);
    }

    /**
     * Reads the event form and either appends a new event (index below 0) or overwrites the event
     * at that position. It returns false with a notice on bad dates, a title under 3 characters or
     * text over MFRosterEditor.PRACTICAL_TEXT_LIMIT, and true after a write. Dates are parsed with
     * the activity's local format and stored in Roster.WHEN_FORMAT.
     */
    public boolean ProcessNewEvent(int index){


        Date fromdate=new Date();
        String fromdate_str="";
        String fromdatef=((EditText)myrootview.findViewById(R.id.newevent_from)).getText().toString().trim();
        // A field of one character or less counts as empty. Its string stays empty, and its Date
        // is then neither compared nor stored.
        if(fromdatef.length()>1){
            try {
                // A string the local format cannot parse stops the whole save here, before any
                // field is written.
                fromdate= mf.LOCAL_DATE_FORMAT.parse(fromdatef);
            } catch (Exception e1) {
                mf.mfc.NotifyUser("Start date invalid. Use date picker.");
                return false;
            }
            fromdate_str= Roster.WHEN_FORMAT.format( fromdate );
        }

        Date todate=new Date();
        String todate_str="";
        String todatef=((EditText)myrootview.findViewById(R.id.newevent_to)).getText().toString().trim();
        // Same one-character rule as the start date: "" or "x" leaves the end date open.
        if(todatef.length()>1){
            try {
                todate= mf.LOCAL_DATE_FORMAT.parse(todatef);
            } catch (Exception e) {
                mf.mfc.NotifyUser("End date invalid. Use date picker.");
                return false;
            }
            todate_str= Roster.WHEN_FORMAT.format( todate );
        }




        // Event dates are compared only when both are filled. Either one may be left open.
        if(fromdate_str.length()>0 && todate_str.length()>0 && fromdate.getTime()>todate.getTime()){
            mf.mfc.NotifyUser("Invalid dates");
            return false;
        }



        //LOCATION
        String place=((EditText)myrootview.findViewById(R.id.newevent_place)).getText().toString().trim();
        //TITLE
        String title=((EditText)myrootview.findViewById(R.id.newevent_title)).getText().toString().trim();
        //TEXT
        String text=((EditText)myrootview.findViewById(R.id.newevent_text)).getText().toString().trim();


        // The title is checked after trimming, so "  ab " counts as two characters and is
        // rejected.
        if(title.length()<3){
            mf.mfc.NotifyUser("Event title is too short");
            return false;
        }
        if(text.length()>MFRosterEditor.PRACTICAL_TEXT_LIMIT){
            mf.mfc.NotifyUser("Event description is too long");
            return false;
        }


        try {
            // New events are appended at the end of the list; their order can be changed later
            // with the row arrows.
            if(index<0){
                mf.roster.events.add(new Roster.Unit_Events(fromdate_str,todate_str,place,text,title));
            }else{
                // Open dates are stored as null Dates, matching the null checks used when the
                // event table is drawn.
                mf.roster.events.get(index).fromdate_str=fromdate_str;
                mf.roster.events.get(index).todate_str=todate_str;
                mf.roster.events.get(index).fromdate=fromdate_str.length()>0?fromdate:null;
                mf.roster.events.get(index).todate=todate_str.length()>0?todate:null;
                mf.roster.events.get(index).place=place;
                mf.roster.events.get(index).event=text;
                mf.roster.events.get(index).title=title;
            }


            // Resetting first puts the form back in add mode and clears the row highlight; then
            // the table is rebuilt from the changed list.
            ResetNewEventFields();

            RefreshEventTable();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * Returns the event form to add mode: fields emptied, header reset, and the OK and Cancel
     * cells swapped for the Add cell.
     */
    public void ResetNewEventFields(){
        // Must run before selectedevent is set to -1, as it finds the highlighted row through that
        // index.
        RemoveEventsHightlight();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_from),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_to),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_place),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_title),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_text),"");
        selectedevent=-1;
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newevents_sectionheader),"ADD NEW EVENT");
        myrootview.findViewById(R.id.action_editevent_ok_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_editevent_cancel_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_newevent_cell).setVisibility(View.VISIBLE);

    }

    /**
     * Reads the organization unit form and appends a new unit (index below 0) or updates name,
     * leader and color of the unit at that position; an edit never moves a unit to another parent.
     * Returns false only when the name is under 3 characters.
     */
    public boolean ProcessNewSubUnit(int index){
        String name=((EditText)myrootview.findViewById(R.id.newsubunit_name)).getText().toString().trim();

        if(name.length()<3){
            mf.mfc.NotifyUser("Organization Unit name too short");
            return false;
        }

        String leader="";
        int leader_id=-1;
        // The leader comes from the position in mf.staff_source; a null entry leaves no leader and
        // a leader id of -1.
        Roster.Staff leaderstaff=mf.staff_source.get(((Spinner)myrootview.findViewById(R.id.newsubunit_leader)).getSelectedItemPosition());
        if (leaderstaff!=null){
            leader=leaderstaff.fullname;
            leader_id=leaderstaff.id;
        }

        // A top-level order code is the list size plus one, padded, followed by four zeros; with
        // two units already it is 3, giving "030000" if the padding yields "03".
        int lastrootid=mf.roster.org_units.size()+1;
        String pcode=MFCommon.PadStringwithZero(Integer.toString(lastrootid), 2)+"0000";
        int level=1;
        int parent=newsubunit_parent_id;
        // The new id is taken from Roster.SubUnit.getRandomID over the existing units.
        int newid=Roster.SubUnit.getRandomID(mf.roster.org_units);

        // When a parent is chosen, the new unit sits one level below it and its order code extends
        // the parent's prefix.
        if(newsubunit_parent_id!=-1){
            Roster.SubUnit orgunit=Roster.SubUnit.getSubUnit(mf.roster.org_units, newsubunit_parent_id);
            if(orgunit!=null){
                parent=orgunit.id;
                level=orgunit.level+1;
                // Parent prefix, then the child number padded to two digits, then zeros, cut to
                // six characters. Example: parent "030000" at level 1 with one child already gives
                // "03" + "02" + "000000", cut to "030200".
                pcode=(orgunit.ordercode.substring(0,orgunit.level*2)+MFCommon.PadStringwithZero(Integer.toString(orgunit.children.size()+1), 2)+"000000").substring(0,6);
                // Only a new unit is added to the parent's children list; an edit leaves the list
                // unchanged.
                if(index<0){orgunit.children.add(newid);}
            }
        }


        try {
            if(index<0){
                // setFullname is called with the list before the new unit is added to it.
                Roster.SubUnit su=new Roster.SubUnit(newid,name,leader,parent,pcode,level,selectedcolor,leader_id);
                su.setFullname(mf.roster.org_units);
                mf.roster.org_units.add(su);
            }else{
                mf.roster.org_units.get(index).name=name;
                mf.roster.org_units.get(index).leader=leader;
                mf.roster.org_units.get(index).leader_id=leader_id;
                mf.roster.org_units.get(index).colorcode=selectedcolor;
            }


            ResetNewSubunitFields();

            RefreshDetail();

        } catch (Exception e) {
            e.printStackTrace();
        }




        return true;
    }

    /**
     * Returns the unit form to add mode: fields cleared, leader spinner at its first entry, parent
     * set to none and a new random color picked.
     */
    public void ResetNewSubunitFields(){
        RemoveSubunitsHightlight();

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newsubunit_name),"");
        ((Spinner)myrootview.findViewById(R.id.newsubunit_leader)).setSelection(0);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newsubunit_parent),"None");

        // A fresh random color is chosen on every reset, so consecutive new units differ in color
        // unless the picker is used.
        selectedcolor=MFColors.getRandomColor();
        ((LinearLayout)myrootview.findViewById(R.id.newsubunit_colorcode)).setBackgroundColor(selectedcolor);
        newsubunit_parent_id=-1;

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_new_subunit_sectionheader),"ADD NEW ORGANIZATION UNIT");
        myrootview.findViewById(R.id.action_editsubunit_ok_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_editsubunit_cancel_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_newsubunit_cell).setVisibility(View.VISIBLE);

    }



    /**
     * Reads the transaction form and appends a new transaction (index below 0) or replaces the one
     * at that position, keeping mf.roster.currentbalance in step. Returns false on a short reason,
     * an unparsable date or a non-numeric amount. A date before the establishment year only raises
     * a notice and is still saved.
     */
    public boolean ProcessNewTransaction(int index){

        String reason=((EditText)myrootview.findViewById(R.id.newtransaction_reason)).getText().toString().trim();
        if(reason.length()<3){
            mf.mfc.NotifyUser("Provide label for this transaction");
            return false;
        }


        String whenstr=((EditText)myrootview.findViewById(R.id.newtransaction_when)).getText().toString().trim();
        Date when=new Date();

        try {
            // The date field is parsed unconditionally, so an empty field counts as an invalid
            // date and stops the save.
            when= mf.LOCAL_DATE_FORMAT.parse(whenstr);
        } catch (Exception e1) {
            mf.mfc.NotifyUser("Date invalid. Use date picker.");
            return false;
        }

        // The establishment year is read as 1 January of that year; for "3025" a transaction dated
        // in 3024 triggers the notice. Parse failures are ignored.
        if(mf.roster.established.length()>0){
            try {
                Date rdate=Roster.WHEN_FORMAT.parse(mf.roster.established+"-01-01");
                if(rdate.getTime()>when.getTime()){
                    mf.mfc.NotifyUser("Transaction date conflicts with unit establishment date");
                }
            }catch (Exception e){}

        }

        String datestr= Roster.WHEN_FORMAT.format( when );


        // The type is the spinner position in Roster.TRANSACTION_TYPES; position 0 counts as
        // income.
        int transtype=((Spinner)myrootview.findViewById(R.id.newtransaction_type)).getSelectedItemPosition();
        String amount=((EditText)myrootview.findViewById(R.id.newtransaction_amount)).getText().toString().trim();

        long mymoney=0;

        try {
            // Long.parseLong takes an optional sign, so "-500" is accepted, while "1,000" or "" is
            // rejected.
            mymoney=Long.parseLong(amount);
        } catch (Exception e1) {
            mf.mfc.NotifyUser("Amount invalid. Use numbers only.");
            return false;
        }


        // Type 0 is income, any other type is an expense
        try {
            // Adding applies the amount once: an income of 500 raises the balance by 500, an
            // expense of 500 lowers it by 500.
            if(index<0){
                mf.roster.transactions.add(new Roster.Transaction(Roster.Transaction.GetNewID(mf.roster.transactions),mymoney,datestr,transtype,reason));
                mf.roster.currentbalance+=(mymoney*( transtype==0?1:-1 ));
                // When the list grows past Roster.TRANSACTIONLIST_MAX_SIZE, the entry at position
                // 0 is dropped; the balance keeps its effect.
                if(mf.roster.transactions.size()>Roster.TRANSACTIONLIST_MAX_SIZE){
                    mf.roster.transactions.remove(0);
                }

            }else{
                // An edit first undoes the old entry, then applies the new one. Example: balance
                // 1000 with an old income of 500 becomes 500, and a new expense of 200 leaves 300.
                mf.roster.currentbalance-=(mf.roster.transactions.get(index).amount*( mf.roster.transactions.get(index).transaction_type==0?1:-1 ));
                mf.roster.currentbalance+=((transtype==0?1:-1)*mymoney);
                mf.roster.transactions.get(index).amount=mymoney;
                mf.roster.transactions.get(index).when=datestr;
                mf.roster.transactions.get(index).whendate=when;
                mf.roster.transactions.get(index).transaction_type=transtype;
                mf.roster.transactions.get(index).reason=reason;
            }


            ResetNewTransactionFields();

            RefreshDetail();

        } catch (Exception e) {
            e.printStackTrace();
        }




        return true;
    }

    /**
     * Returns the transaction form to add mode and empties date, amount and reason; the type
     * spinner keeps its last choice.
     */
    public void ResetNewTransactionFields(){
        RemoveTransactionHightlight();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_when),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_amount),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_reason),"");
        selectedtransaction=-1;
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newtransaction_sectionheader),"ADD NEW TRANSACTION");
        myrootview.findViewById(R.id.action_edittransaction_ok_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_edittransaction_cancel_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_newtransaction_cell).setVisibility(View.VISIBLE);

    }


    /**
     * Reads the contract form and appends a new contract (index below 0) or overwrites the one at
     * that position, then has the roster recompute its costs. Returns false on a short subject,
     * bad dates, reversed dates or a non-numeric amount; a start before the establishment year
     * only raises a notice.
     */
    public boolean ProcessNewContract(int index){

        String subject=((EditText)myrootview.findViewById(R.id.newcontract_subject)).getText().toString().trim();
        if(subject.length()<3){
            mf.mfc.NotifyUser("Provide title for this contract");
            return false;
        }

        String conditions=((EditText)myrootview.findViewById(R.id.newcontract_conditions)).getText().toString().trim();
        String partner=((EditText)myrootview.findViewById(R.id.newcontract_partner)).getText().toString().trim();


        // With an empty start field fromdate stays at the current time; the establishment check
        // below then compares against now.
        Date fromdate=new Date();
        String fromdate_str="";
        String fromdatef=((EditText)myrootview.findViewById(R.id.newcontract_from)).getText().toString().trim();
        if(fromdatef.length()>1){
            try {
                fromdate= mf.LOCAL_DATE_FORMAT.parse(fromdatef);
            } catch (Exception e1) {
                mf.mfc.NotifyUser("Start date invalid. Use date picker.");
                return false;
            }
            fromdate_str= Roster.WHEN_FORMAT.format( fromdate );
        }

        Date todate=new Date();
        String todate_str="";
        String todatef=((EditText)myrootview.findViewById(R.id.newcontract_to)).getText().toString().trim();
        if(todatef.length()>1){
            try {
                todate= mf.LOCAL_DATE_FORMAT.parse(todatef);
            } catch (Exception e) {
                mf.mfc.NotifyUser("Closure date invalid. Use date picker.");
                return false;
            }
            todate_str= Roster.WHEN_FORMAT.format( todate );
        }


        // Dates are only compared when both are given, so an open start or end is always allowed.
        if(fromdate_str.length()>0 && todate_str.length()>0){
            if(fromdate.getTime()>todate.getTime()){
                mf.mfc.NotifyUser("Invalid dates");
                return false;
            }
        }



        // Same rule as for transactions: established year read as 1 January, warning only, parse
        // errors ignored.
        if(mf.roster.established.length()>0){
            try {
                Date rdate=Roster.WHEN_FORMAT.parse(mf.roster.established+"-01-01");
                if(rdate.getTime()>fromdate.getTime()){
                    mf.mfc.NotifyUser("Date conflicts with unit establishment date");
                }
            }catch (Exception e){}
        }


        int contracttype=((Spinner)myrootview.findViewById(R.id.newcontract_type)).getSelectedItemPosition();
        String amount=((EditText)myrootview.findViewById(R.id.newcontract_pay_amount)).getText().toString().trim();

        long mymoney=0;

        try {
            mymoney=Long.parseLong(amount);
        } catch (Exception e1) {
            mf.mfc.NotifyUser("Amount invalid. Use numbers only.");
            return false;
        }

        // The active checkbox is stored as 1 or 0; inactive contracts are drawn faded in the
        // contracts table.
        int active=(((CheckBox)myrootview.findViewById(R.id.newcontract_active)).isChecked()?1:0);


        try {
            if(index<0){
                // The new contract's id comes from Roster.Contract.GetNewID over the existing
                // contracts.
                mf.roster.contracts.add(new Roster.Contract(Roster.Contract.GetNewID(mf.roster.contracts),mymoney,contracttype,fromdate_str,todate_str,subject,conditions,partner,active));
            }else{
                mf.roster.contracts.get(index).pay_amount=mymoney;
                mf.roster.contracts.get(index).fromdate_str=fromdate_str;
                mf.roster.contracts.get(index).todate_str=todate_str;
                mf.roster.contracts.get(index).fromdate=fromdate_str.length()>0?fromdate:null;
                mf.roster.contracts.get(index).todate=todate_str.length()>0?todate:null;
                mf.roster.contracts.get(index).contract_type=contracttype;
                mf.roster.contracts.get(index).subject=subject;
                mf.roster.contracts.get(index).conditions=conditions;
                mf.roster.contracts.get(index).partner=partner;
                mf.roster.contracts.get(index).active=active;
            }


            ResetNewContractFields();
            // Costs are recomputed before RefreshDetail so the cost fields it writes reflect the
            // changed contract.
            mf.roster.CalculateCosts();
            RefreshDetail();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns the contract form to add mode; the highlight is cleared first, while
     * selectedcontract still points at the row.
     */
    public void ResetNewContractFields(){
        RemoveContractsHightlight();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_from),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_to),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_pay_amount),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_subject),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_conditions),"");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_partner),"");
        // A new contract starts as active.
        MFDatabaseHelper.SetCheckbox(myrootview.findViewById(R.id.newcontract_active),true);


        selectedcontract=-1;
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newcontract_sectionheader),"ADD NEW CONTRACT");
        myrootview.findViewById(R.id.action_editcontract_ok_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_editcontract_cancel_cell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_newcontract_cell).setVisibility(View.VISIBLE);

    }



    /**
     * Inflates the fragment menu and keeps the save and cancel items.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater menuinflater){
        menuinflater.inflate(R.menu.rostereditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Sends each known menu item to the matching activity action and returns true; unknown items
     * return false.
     */
    public boolean OptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_save:
                mf.SaveRoster();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;


            case R.id.action_textformat:
                mf.ShowExport(getActivity(),mf.roster);
                return true;
            case R.id.action_printall:
                mf.BatchPrint(getActivity(),mf.roster,null);
                return true;
            case R.id.action_printallascards:
                mf.PrintAllASCards(getActivity(),mf.roster);
                return true;

            default:
                return false;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();


        // RefreshDetail is only called when both the view and the roster exist; otherwise the
        // no-detail panel is shown and the progress bar hidden.
        if(myrootview!=null && mf.roster!=null){
            RefreshDetail();
        }else{
            ((FrameLayout)myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
            (myrootview.findViewById(R.id.refreshprogressbar)).setVisibility(View.GONE);
        }

        PrintSummaries();

    }

    @Override
    public void onPause() {
        super.onPause();



    }

    /**
     * Copies the roster into the form, then rebuilds the event, composition, organization,
     * contract and transaction tables. It returns at once when the activity or roster is missing.
     * The affiliation spinner is set without animation, and its listener only writes back on a
     * real faction change.
     */
    public void RefreshDetail() {

        if(mf==null || mf.roster==null){return;}




        SetControlVisibility();


        // The staff list is refreshed before the commander spinner below looks up a position in
        // mf.staff_source.
        ChangeSpinners();


        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostername),mf.roster._rostername);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.subtitle),mf.roster.subtitle);

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostertoolbar_name),mf.roster._rostername);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostertoolbar_subtitle),mf.roster.subtitle);


        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.established),mf.roster.established);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.est_place),mf.roster.est_place);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.disbanded),mf.roster.disbanded);


        ((Spinner)myrootview.findViewById(R.id.affiliation)).setSelection(Faction.getFactionPosition(mf.factions,mf.roster._affiliations_id),false);
        // A commander id of -1 or below selects position 0, which WriteBack treats as no
        // commander.
        if(mf.roster.commanding_officer_id>-1){
            ((Spinner)myrootview.findViewById(R.id.commanding_officer)).setSelection(Roster.Staff.GetStaffIndexById(mf.staff_source,mf.roster.commanding_officer_id));
        } else {((Spinner)myrootview.findViewById(R.id.commanding_officer)).setSelection(0);}

        MFDatabaseHelper.SetCustomSpinner(myrootview.findViewById(R.id.mrbc_rating),mf.roster.merc_rating);

        // Summary values are only formatted here; they are computed elsewhere.
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.sumcost),MFCommon.dc.format(mf.roster._sumcost));
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.sumtons),MFCommon.shortdc.format(mf.roster._sumtons)+"t");
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.sumbv),MFCommon.nf.format(mf.roster._sumbv));
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.sumbv2),MFCommon.nf.format(mf.roster._sumbv2));
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.avgrating),mf.roster._avgrating);

        // Each range date is only shown when set, so a null date leaves the field's previous text.
        if(mf.roster.lastchange!=null){
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.baseselector_date_from),mf.LOCAL_DATE_FORMAT.format(mf.roster.lastchange));
        }
        if(mf.roster.currentdate!=null){
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.baseselector_date_to),mf.LOCAL_DATE_FORMAT.format(mf.roster.currentdate));
        }

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fluff_history),mf.roster.fluff_history);


        //Financials
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.current_balance),Long.toString(mf.roster.currentbalance));
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.current_assets_value),MFCommon.nf.format(mf.roster.current_assets_value));

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.cost_wages),MFCommon.nf.format(mf.roster.cost_wages));
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.cost_maintenance),MFCommon.nf.format(mf.roster.cost_maintenance));
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.cost_contracts),MFCommon.nf.format(mf.roster.cost_contracts));



        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.cost_total),MFCommon.nf.format(mf.roster.monthly_balance));




        // The transaction table comes last, and it also refreshes the spark graph.
        RefreshEventTable();

        RefreshComposition();

        RefreshSubUnitsTable();

        RefreshContractsTable();

        RefreshTransactionsTable();





    }


    /**
     * Copies the header fields into mf.roster; nothing is written until mf.loadcomplete is true.
     * Name and subtitle go through MFCommon.CleanHTML_Fluff.
     */
    public void WriteBack() {

        if(mf.loadcomplete) {

            mf.roster.set_rostername(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.rostername)).getText().toString().trim(),false,false));
            mf.roster.setSubtitle(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.subtitle)).getText().toString().trim(),false,false));


            mf.roster.setEstablished(((EditText)myrootview.findViewById(R.id.established)).getText().toString().trim());
            mf.roster.setEst_place(((EditText)myrootview.findViewById(R.id.est_place)).getText().toString().trim());
            mf.roster.setDisbanded(((EditText)myrootview.findViewById(R.id.disbanded)).getText().toString().trim());

            // The faction is the list entry at the spinner position; its id, name and icon are
            // copied into the roster together.
            mf.roster.faction=mf.factions.get(((Spinner)myrootview.findViewById(R.id.affiliation)).getSelectedItemPosition());
            mf.roster.set_affiliations_id(mf.roster.faction.mf_faction_id);
            mf.roster.setAffiliation_text(mf.roster.faction.faction);
            mf.roster.setAfflogo(mf.roster.faction.icon);


            int pos=((Spinner)myrootview.findViewById(R.id.commanding_officer)).getSelectedItemPosition();
            // Position 0 of the commander spinner means none: the id becomes -1 and the command
            // name is cleared.
            if (pos>0){
                mf.roster.commanding_officer_id=mf.staff_source.get(pos).id;
                mf.roster.set_command(mf.staff_source.get(pos).fullname);
            }else{
                mf.roster.commanding_officer_id=-1;
                mf.roster.set_command("");
            }



            mf.roster.setMerc_rating(((Spinner)myrootview.findViewById(R.id.mrbc_rating)).getSelectedItem().toString());



            mf.roster.setFluff_history(((EditText)myrootview.findViewById(R.id.fluff_history)).getText().toString().trim());



            //financials
            try {
                // A balance field that does not parse as a long is reported to the log and the old
                // balance is kept.
                mf.roster.setCurrentbalance(Long.parseLong(((EditText)myrootview.findViewById(R.id.current_balance)).getText().toString().trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }



        }



    }

    /**
     * Shows the roster detail and its action bar, hides the no-detail panel, and hides the refresh
     * progress bar.
     */
    public void ActivateEditor() {

        FrameLayout et=(FrameLayout) myrootview.findViewById(R.id.nodetaillayout);
        if(et.getVisibility()!=View.GONE){et.setVisibility(View.GONE);}

        LinearLayout det=(LinearLayout) myrootview.findViewById(R.id.rosterdetaillayout);
        if(det.getVisibility()!=View.VISIBLE){det.setVisibility(View.VISIBLE);}
        myrootview.findViewById(R.id.detail_actionbar).setVisibility(View.VISIBLE);


        (myrootview.findViewById(R.id.refreshprogressbar)).setVisibility(View.GONE);
    }

    /**
     * Reverse of ActivateEditor: shows the no-detail panel and hides the detail and its action
     * bar.
     */
    public void DeactivateEditor() {
        FrameLayout et=(FrameLayout) myrootview.findViewById(R.id.nodetaillayout);
        if(et.getVisibility()!=View.VISIBLE){et.setVisibility(View.VISIBLE);}

        LinearLayout det=(LinearLayout) myrootview.findViewById(R.id.rosterdetaillayout);
        if(det.getVisibility()!=View.GONE){det.setVisibility(View.GONE);}
        myrootview.findViewById(R.id.detail_actionbar).setVisibility(View.GONE);


        (myrootview.findViewById(R.id.refreshprogressbar)).setVisibility(View.GONE);
    }

    /**
     * Reloads staff data in the activity so the staff spinners can pick up changes.
     */
    public void ChangeSpinners() {

        mf.RefreshStaff();


    }
    /**
     * Orange when the roster's publicated flag is 0, green for any other value.
     */
    public void SetPublicatedButton(){
        final ImageButton action_publicated_aux=(ImageButton)  myrootview.findViewById(R.id.action_publicated);
        if(mf.roster.get_publicated()==0) {
            action_publicated_aux.setBackgroundResource(R.drawable.circlebutton_orange);
        }else{
            action_publicated_aux.setBackgroundResource(R.drawable.circlebutton_green);
        }
    }

    /**
     * Reloads staff data after the roster changes.
     */
    public void ChangeRoster(){


        ChangeSpinners();


    }

    /**
     * Fades the toolbar in once the scroll offset reaches the header's measured height and fades
     * it out when scrolling back above. Example: with a 600 px header, scrolling to 650 fades it
     * in once; back at 300 it fades out once.
     */
    private void handleScrollOnTitle(int scrollY) {

        mToolbar=(Toolbar) myrootview.findViewById(R.id.rostertoolbar);

        // The measured height is read on each call, so a header that changes size moves the
        // threshold.
        int maxScroll = myrootview.findViewById(R.id.rosterheadercontainer).getMeasuredHeight();




        if (scrollY >= maxScroll) {

            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(mToolbar, MFRosterEditor.ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mToolbar, MFRosterEditor.ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Fades a view to fully shown or hidden without changing its visibility property.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // Fill-after keeps the final alpha once the animation ends; without it the view would
        // return to its earlier look.
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }


    /**
     * Each section button scrolls the page to the top of its card; only the overview button plays
     * the press animation.
     */
    public void HandleActionBar(){
        overviewbutton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                try {
                    Handler handler = new Handler();
                    // The scroll is posted through a Handler on the current thread's looper, so it
                    // runs after the click returns; getY is the card's offset within its parent.
                    handler.post(new Runnable() {
                        public void run() {
                            int to=(int)myrootview.findViewById(R.id.rosterimage).getY();
                            myscrollview.smoothScrollTo(0, to);
                        }
                    });
                }catch (Exception e){}
            }
        });
        historybutton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                try {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            int to=(int)myrootview.findViewById(R.id.roster_history_card).getY();
                            myscrollview.smoothScrollTo(0, to);
                        }
                    });
                }catch (Exception e){}
            }
        });
        financialsbutton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                try {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            int to=(int)myrootview.findViewById(R.id.roster_financials_card).getY();
                            myscrollview.smoothScrollTo(0, to);
                        }
                    });
                }catch (Exception e){}
            }
        });
        structurebutton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                try {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            int to=(int)myrootview.findViewById(R.id.roster_organization_card).getY();
                            myscrollview.smoothScrollTo(0, to);
                        }
                    });
                }catch (Exception e){}
            }
        });
        contractsbutton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                try {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            int to=(int)myrootview.findViewById(R.id.roster_contracts_card).getY();
                            myscrollview.smoothScrollTo(0, to);
                        }
                    });
                }catch (Exception e){}
            }
        });


    }

    /**
     * Wires the share, export, PDF and publish buttons to activity actions on the current roster.
     */
    public void HandleButtonBar(){

        action_unitpdf.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                mf.BatchPrint(getActivity(),mf.roster,null);
            }
        });


        action_unitexport.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                mf.ShowExport(getActivity(),mf.roster);
            }
        });

        action_unitshare.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                mf.ShareRoster(getActivity(),mf.roster);
            }
        });

        action_publicated.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view){
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // 1 minus the flag turns 0 into 1 and 1 into 0, then the button color is updated.
                mf.roster.set_publicated(1-mf.roster.get_publicated());
                SetPublicatedButton();
            }
        });


    }


    /**
     * Saves the roster, then offers existing roster logos plus bundled logos in a dialog, falling
     * back to the gallery when there is nothing to offer. Any failure shows a notice instead of
     * the dialog.
     */
    public void SelectPicture(){

        try{
            // The roster is saved before the logo list is queried.
            mf.SaveRoster();

            List<Roster> rstrs=MFRosterEditor.db.getRosters("","r.unitlogo",true,true,"r.unitlogo");

            // An empty query result goes straight to the gallery, even though bundled logos exist.
            if(rstrs.size()<1){mf.GetPictureFromGallery();return;}

            List<RosterCommon.PictureEntry> pes=new ArrayList<>();
            for(Roster r:rstrs){
                // Rosters whose logo is an empty string are skipped.
                if(r.get_unitlogo().length()>0){pes.add(new RosterCommon.PictureEntry( r._id,r._unitlogo,r._rostername,"R"));}
            }


            //add options from assets
            pes.addAll(RosterCommon.getRosterLogos());



            // Bundled logos were added above, so this fallback only applies when they contribute
            // none.
            if(pes.size()<1){mf.GetPictureFromGallery();return;}


            //PREPARE DIALOG
            View pictureselectview = LayoutInflater.from(getActivity()).inflate(R.layout.pictureselector,null);
            AlertDialog.Builder pictureselectdialog_builder = MFCommon.getDialogBuilder(getActivity());
            ListView picturelist=((ListView)pictureselectview.findViewById(R.id.picturelist));

            picturelist.setAdapter(new RosterPictureAdapter(getActivity(), R.layout.rosterlist_item, pes));


            pictureselectdialog_builder.setView(pictureselectview);

            pictureselectdialog_builder.setTitle("Select picture");

            pictureselectdialog_builder.setPositiveButton("Upload New", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mf.GetPictureFromGallery();
                    dialog.dismiss();
                }
            });

            pictureselectdialog_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog pictureselectionDialog = pictureselectdialog_builder.create();
            pictureselectionDialog.show();

            // The item listener is set after show, and each click stores the picked file name as
            // the roster logo, reloads the picture and closes the dialog.
            picturelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RosterCommon.PictureEntry pe=pes.get(position);
                    mf.roster.set_unitlogo(pe.filename);
                    RefreshRosterpicture();
                    pictureselectionDialog.dismiss();
                }
            });





        }catch (Exception e){
            MFCommon.NotifyUser("Could not open dialog",getActivity());
            e.printStackTrace();
        }


    }


    /**
     * Loads the roster picture from the picture service URL into the header image through
     * mf.mfc.DownloadImage.
     */
    public void RefreshRosterpicture() {

        String unitlogo=mf.roster.get_unitlogo();
        // Both "" and "-" count as no logo and fall back to "0000.png".
        if(unitlogo.equals("") || unitlogo.equals("-")){
            unitlogo="0000.png";
        }



        // The URL is the roster picture base plus img and size query parameters, with size from
        // mf.mfc.picsize.
        String UrlToLoad= MFCommon.PICSELECTOR_ROSTERS + "img=" + unitlogo + "&size=" + mf.mfc.picsize;
        if(mf.user_ttl==99){MFCommon.writeLog("RosterEditorFragment","picfile:"+UrlToLoad);}

        mf.mfc.DownloadImage((ImageView)myrootview.findViewById(R.id.rosterimage), UrlToLoad);
    }

    /**
     * Maps the affiliation logo file name to a drawable resource. A null logo shows the
     * independent faction icon; a name with no matching drawable leaves the image unchanged.
     */
    public void RefreshFactionIcon(){
        int resourceId;
        if(mf.roster.afflogo!=null){
            String logoname=mf.roster.afflogo;
            // Extensions are stripped and the rest lowercased, as drawable names require;
            // "Davion.png" is looked up as "davion".
            logoname=logoname.replace(".jpg","");
            logoname=logoname.replace(".png","");
            logoname=logoname.replace(".gif","");
            logoname=logoname.toLowerCase();

            resourceId=getActivity().getResources().getIdentifier(logoname, "drawable", getActivity().getPackageName());

            // getIdentifier returns 0 when no drawable has that name, so only positive ids are
            // applied.
            if(resourceId>0){((ImageView)myrootview.findViewById(R.id.affiliation_logo)).setImageResource(resourceId);}

        } else {resourceId=R.drawable.faction_independent;((ImageView)myrootview.findViewById(R.id.affiliation_logo)).setImageResource(resourceId);}
    }


    /**
     * One row per unit type key in mf.roster.unitcount, with count, type name and tonnage, BV2 and
     * PV for that key; a roster with no keys gets a single "No combat equipment" row.
     */
    public void RefreshComposition(){
        LinearLayout table=  (LinearLayout) myrootview.findViewById(R.id.unit_composition);
        table.removeAllViews();
        for(String k:mf.roster.unitcount.keySet()){

            LinearLayout tr=(LinearLayout) View.inflate(getActivity(),  R.layout.unit_composition_row, null);
            int count=mf.roster.unitcount.get(k);

            MFDatabaseHelper.SetTextField(tr.findViewById(R.id.unit_count),Integer.toString( count));
            // The plural "s" is added only for counts above 1, so a count of 1 reads e.g. "Mech"
            // and 2 reads "Mechs".
            MFDatabaseHelper.SetTextField(tr.findViewById(R.id.unit_type),MFCommon.UNIT_TYPES.get(k) + ((count>1)?"s":""));



            MFDatabaseHelper.SetTextField(tr.findViewById(R.id.unit_stats),
                    MFCommon.nf.format(mf.roster.unittons.get(k)) + "tons, "
                    +MFCommon.nf.format(mf.roster.unitbv2.get(k)) + " BV2, "
                    +MFCommon.nf.format(mf.roster.unitpv.get(k)) + " PV");


            table.addView(tr);

        }

        // Placeholder row for an empty map, so the section never renders blank.
        if( mf.roster.unitcount.keySet().size()==0){
            LinearLayout tr=(LinearLayout) View.inflate(getActivity(),  R.layout.unit_composition_row, null);

            MFDatabaseHelper.SetTextField(tr.findViewById(R.id.unit_count),"");
            MFDatabaseHelper.SetTextField(tr.findViewById(R.id.unit_type),"No combat equipment");
            MFDatabaseHelper.SetTextField(tr.findViewById(R.id.unit_stats),"");

            table.addView(tr);
        }

    }



    /**
     * Rebuilds the event list in list order. Each row is tagged with its position, which the
     * remove, reorder and long-press handlers read back, so the table must be rebuilt after any
     * change to the list.
     */
    public void RefreshEventTable(){
        LinearLayout table=  (LinearLayout) myrootview.findViewById(R.id.roster_eventtable);
        table.removeAllViews();

        if (mf.roster.events.size() > 0) {

            int counter=0;
            for(Roster.Unit_Events evt:mf.roster.events){

                LinearLayout row=(LinearLayout)View.inflate(getActivity(),  R.layout.roster_eventrow, null);

                String evst="";
                // "from - to" when both are set, just "from" when only the start is set, and " -
                // to" when only the end is set.
                if (evt.fromdate!=null){evst=evst+mf.LOCAL_DATE_FORMAT.format(evt.fromdate);}
                if (evt.todate!=null){evst=evst+" - "+mf.LOCAL_DATE_FORMAT.format(evt.todate);}

                MFDatabaseHelper.SetTextField(row.findViewById(R.id.event_date),evst);
                MFDatabaseHelper.SetTextField(row.findViewById(R.id.event_place),evt.place);
                MFDatabaseHelper.SetTextField(row.findViewById(R.id.event_title),evt.title);
                MFDatabaseHelper.SetTextField(row.findViewById(R.id.event_text),MFCommon.fromHtml(evt.event).toString());

                // The remove button and the row carry the same position tag;
                // RemoveEventsHightlight finds the row through it.
                row.findViewById(R.id.remove_event).setTag(counter);
                row.setTag(counter);



                row.findViewById(R.id.remove_event).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try {
                            // The position is checked against the current list size before the
                            // confirmation dialog opens.
                            int eventpos=Integer.parseInt(v.getTag().toString());
                            if(eventpos>=0 && eventpos<mf.roster.events.size()){

                                MFCommon.ConfirmationDialog(getActivity(),"", "Do you want to delete this event?",
                                        new MFCommon.ConfirmDialog_Response() {
                                            @Override
                                            public void OnConfirm() {
                                                // Removing by position shifts later events down; the
                                                // reset and redraw that follow rebuild the tags and
                                                // drop any edit in progress.
                                                mf.roster.events.remove(eventpos);
                                                ResetNewEventFields();
                                                RefreshEventTable();

                                            }
                                        });

                            }
                        }catch (Exception e){}

                    }
                });


                // The first row has no up arrow, so pos-1 in the swap is never below 0.
                if (counter>0){
                    row.findViewById(R.id.order_event_up).setTag(counter);
                    row.findViewById(R.id.order_event_up).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            try {
                                int pos=Integer.parseInt(v.getTag().toString());
                                if(pos>=0 && pos<mf.roster.events.size() ){
                                    // Swaps with the previous event, then redraws so every tag
                                    // reflects the new order.
                                    Collections.swap(mf.roster.events,pos,pos-1);
                                    RefreshEventTable();
                                }

                            }catch (Exception e){}

                        }
                    });
                }else{
                    row.findViewById(R.id.order_event_up).setVisibility(View.INVISIBLE);
                }


                // The last row hides its down arrow and its separator line, so pos+1 stays within
                // the list.
                if (counter<mf.roster.events.size()-1){
                    row.findViewById(R.id.order_event_down).setTag(counter);
                    row.findViewById(R.id.order_event_down).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            try {
                                int pos=Integer.parseInt(v.getTag().toString());
                                if(pos>=0 && pos<mf.roster.events.size() ){
                                    Collections.swap(mf.roster.events,pos,pos+1);
                                    RefreshEventTable();
                                }

                            }catch (Exception e){}

                        }
                    });
                }else{
                    row.findViewById(R.id.order_event_down).setVisibility(View.INVISIBLE);
                    row.findViewById(R.id.roster_eventrow_line).setVisibility(View.GONE);
                }




                // A long press switches the form into edit mode for this event: highlight, copy
                // the fields, swap the buttons, remember the position and scroll to the form.
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));

                        // The old highlight is cleared before selectedevent is replaced, while it
                        // still names the old row.
                        RemoveEventsHightlight();

                        int eventpos=Integer.parseInt(v.getTag().toString());

                        if(eventpos>=0 && eventpos<mf.roster.events.size()){

                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newevents_sectionheader),"EDIT EVENT");
                            v.setBackgroundResource(R.drawable.black_yellow_pattern_bordered);

                            String evst_from="";
                            String evst_to="";
                            if (mf.roster.events.get(eventpos).fromdate!=null){evst_from=mf.LOCAL_DATE_FORMAT.format(mf.roster.events.get(eventpos).fromdate);}
                            if (mf.roster.events.get(eventpos).todate!=null){evst_to=mf.LOCAL_DATE_FORMAT.format(mf.roster.events.get(eventpos).todate);}

                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_from),evst_from);
                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_to),evst_to);
                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_place),mf.roster.events.get(eventpos).place);
                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_title),mf.roster.events.get(eventpos).title);
                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newevent_text),mf.roster.events.get(eventpos).event);
                            myrootview.findViewById(R.id.action_editevent_ok_cell).setVisibility(View.VISIBLE);
                            myrootview.findViewById(R.id.action_editevent_cancel_cell).setVisibility(View.VISIBLE);
                            myrootview.findViewById(R.id.action_newevent_cell).setVisibility(View.GONE);

                            // Stored before scrolling; the OK button reads it to overwrite this
                            // event.
                            selectedevent=eventpos;
                            ScrollToView(R.id.newevent_from);

                        }

                        return true;
                    }
                });

                table.addView(row);
                counter++;
            }
        } else {
            // With no events a single empty-row layout is added instead.
            table.addView((LinearLayout) View.inflate(getActivity(),  R.layout.roster_eventrow_empty, null));
        }
    }

    /**
     * Finds the highlighted event row by its position tag and clears its background; it does
     * nothing while no event is selected.
     */
    public void RemoveEventsHightlight(){
        if(selectedevent>-1){
            View v=myrootview.findViewById(R.id.roster_eventtable).findViewWithTag(selectedevent);
            if(v!=null){v.setBackgroundColor(Color.TRANSPARENT);}
        }
    }


    //Roster Units
    public void RefreshSubUnitsTable(){
        // Sorts the units by order code, groups staff by unit, then draws one row per unit with
        // its combat units, staff, counts, level indent and handlers. Sorting as strings puts each
        // child right after its parent, e.g. "030000", "030100", "030200", "040000".
        LinearLayout table=  (LinearLayout) myrootview.findViewById(R.id.roster_structuretable);
        table.removeAllViews();

        //Order by hierarchical order code
        Collections.sort(mf.roster.org_units, new Comparator<Roster.SubUnit>() {
            @Override
            public int compare(Roster.SubUnit su1, Roster.SubUnit su2)
            {
                return su1.ordercode.compareTo(su2.ordercode);
            }
        });


        // Staff are grouped by orgunit_id once, so each row can look up its members without
        // scanning the whole staff list.
        HashMap<Integer,List<Roster.Staff>> members=new HashMap<>();
        for(Roster.Staff staffmember:mf.roster.staffroster){
            if(members.get(staffmember.orgunit_id)==null){members.put(staffmember.orgunit_id,new ArrayList<Roster.Staff>());}
            members.get(staffmember.orgunit_id).add(staffmember);
        }



        if (mf.roster.org_units.size() > 0) {

            int counter=0;
            for(Roster.SubUnit su:mf.roster.org_units){
                LinearLayout row=(LinearLayout)View.inflate(getActivity(),  R.layout.roster_orgunitrow, null);
                // The unit's counts are recomputed from the roster's combat units before they are
                // shown.
                su.Recount(mf.roster.roster_units);

                boolean hasmembers=false;


                ((LinearLayout) row.findViewById(R.id.orgunit_fullmembers)).removeAllViews();
                // Only combat units whose org_unit_id equals this unit's id are listed under it.
                for(Roster_Unit unit:mf.roster.roster_units){
                    if (unit.org_unit_id != su.id) continue;

                    LinearLayout tr=(LinearLayout) View.inflate(getActivity(),  R.layout.roster_orgunitrow_member, null);
                    tr.findViewById(R.id.orgunit_member).setVisibility(View.GONE);
                    MFDatabaseHelper.SetTextField(tr.findViewById(R.id.orgunit_combatant_unitname),unit._unitname);
                    MFDatabaseHelper.SetTextField(tr.findViewById(R.id.orgunit_combatant_pilotname),unit._pilot);

                    ((LinearLayout) row.findViewById(R.id.orgunit_fullmembers)).addView(tr);
                    hasmembers=true;
                }


                // The member count is shown only when at least one staff member belongs to this
                // unit.
                if(members.get(su.id)!=null){
                    row.findViewById(R.id.orgunit_membercount).setVisibility(View.VISIBLE);
                    MFDatabaseHelper.SetTextField(row.findViewById(R.id.orgunit_membercount),Integer.toString(members.get(su.id).size())+ " members");

                    for(Roster.Staff staffmember:members.get(su.id)){
                        LinearLayout tr=(LinearLayout) View.inflate(getActivity(),  R.layout.roster_orgunitrow_member, null);
                        tr.findViewById(R.id.orgunit_combatant).setVisibility(View.GONE);
                        MFDatabaseHelper.SetTextField(tr.findViewById(R.id.orgunit_member),staffmember.fullname);
                        // The unit leader is marked with a light blue background.
                        if(su.leader_id==staffmember.id){
                            tr.findViewById(R.id.orgunit_member).setBackgroundResource(R.drawable.rounded_rectangle_background_lightblue_small);
                        }
                        // Staff with a status other than 0 are drawn at half opacity.
                        if (staffmember.status!=0){tr.setAlpha(0.5f);}
                        ((LinearLayout) row.findViewById(R.id.orgunit_fullmembers)).addView(tr);
                    }
                    hasmembers=true;
                }else{
                    row.findViewById(R.id.orgunit_membercount).setVisibility(View.GONE);
                }



                // The arrow toggles the member list and turns to 180 degrees while it is open.
                row.findViewById(R.id.orgunit_memberlist_expand).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        row.findViewById(R.id.orgunit_fullmembers).setVisibility(row.findViewById(R.id.orgunit_fullmembers).getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                        row.findViewById(R.id.orgunit_memberlist_expand).setRotation(row.findViewById(R.id.orgunit_fullmembers).getVisibility()==View.VISIBLE?180:0);
                    }
                });
                // Sets the arrow's starting angle from the layout's initial visibility.
                row.findViewById(R.id.orgunit_memberlist_expand).setRotation(row.findViewById(R.id.orgunit_fullmembers).getVisibility()==View.VISIBLE?180:0);


                // A unit color of 0 counts as unset, and such a unit gets a new random header
                // color on every redraw.
                if(su.colorcode!=0){
                    ((LinearLayout) row.findViewById(R.id.orgunit_colorheader)).setBackgroundColor(su.colorcode);
                }else {
                    ((LinearLayout) row.findViewById(R.id.orgunit_colorheader)).setBackgroundColor(MFColors.getRandomColor());
                }


                // Only counts above zero are shown, each in the text view mapped for its key in
                // ORGUNIT_COUNT_HOLDERS.
                for(String k:su.counts.keySet()){
                    if (su.counts.get(k)>0){
                        int resid=ORGUNIT_COUNT_HOLDERS.get(k);
                        row.findViewById(resid).setVisibility(View.VISIBLE);
                        MFDatabaseHelper.SetTextField(row.findViewById(resid),Integer.toString(su.counts.get(k))+" "+MFCommon.UNIT_TYPES.get(k));
                    };
                }


                // The expand arrow only appears when the row holds combat units or staff.
                row.findViewById(R.id.orgunit_memberlist_expand).setVisibility(hasmembers?View.VISIBLE:View.GONE);

                MFDatabaseHelper.SetTextField(row.findViewById(R.id.orgunit_name),su.name);
                String leader=su.leader;
                if (leader.length()<1){leader="No commanding officer assigned";}
                MFDatabaseHelper.SetTextField(row.findViewById(R.id.orgunit_leader),leader);

                // Indent spacers: level 2 shows one and level 3 shows both.
                if(su.level>1){row.findViewById(R.id.orgunit_spacer1).setVisibility(View.VISIBLE);}
                if(su.level>2){row.findViewById(R.id.orgunit_spacer2).setVisibility(View.VISIBLE);}

                // Rows are tagged with their position in the freshly sorted list, so these tags
                // are only valid until the list is sorted or changed again.
                row.findViewById(R.id.remove_orgunit).setTag(counter);
                row.setTag(counter);





                // Restores the parent highlight after a redraw and re-points newsubunit_parentview
                // at the new row.
                if(su.id==newsubunit_parent_id){
                    row.findViewById(R.id.orgunit_block).setBackgroundColor(MFRosterEditor.SELECTEDCOLOR);
                    newsubunit_parentview=row;
                }


                // A tap picks or clears this row as parent for the next new unit.
                row.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        int orgunitpos=Integer.parseInt(v.getTag().toString());
                        if(orgunitpos>=0 && orgunitpos<mf.roster.org_units.size()){

                            // Clicking the current parent clears it, otherwise it becomes the new parent
                            if(mf.roster.org_units.get(orgunitpos).id==newsubunit_parent_id){
                                newsubunit_parent_id=-1;
                                // INACTIVECOLOR, 0xD0D0D0, carries alpha 0 in ARGB, so this color draws nothing.
                                // SELECTEDCOLOR, 0x80C0FFC0, is a half-transparent green.
                                v.findViewById(R.id.orgunit_block).setBackgroundColor(MFRosterEditor.INACTIVECOLOR);
                                newsubunit_parentview=null;
                            } else{
                                // Only units at level 1 or 2 can become parents, so a new unit is
                                // at most level 3.
                                if(mf.roster.org_units.get(orgunitpos).level<3){
                                    if(newsubunit_parentview!=null){newsubunit_parentview.findViewById(R.id.orgunit_block).setBackgroundColor(MFRosterEditor.INACTIVECOLOR);}
                                    v.findViewById(R.id.orgunit_block).setBackgroundColor(MFRosterEditor.SELECTEDCOLOR);
                                    newsubunit_parentview=v;
                                    newsubunit_parent_id=mf.roster.org_units.get(orgunitpos).id;
                                }else{
                                    mf.mfc.NotifyUser("Only 3 levels enabled");
                                }
                            }

                            // After clearing, the parent display reads "None"; after picking, it
                            // shows the tapped unit's name.
                            if (newsubunit_parent_id>-1){
                                //set parent display
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newsubunit_parent),mf.roster.org_units.get(orgunitpos).name);
                            } else {
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newsubunit_parent),"None");
                            }


                        }
                    }
                });




                // Removing a unit after confirmation also removes every unit below it; the table
                // and form are then rebuilt.
                row.findViewById(R.id.remove_orgunit).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try {
                            int orgunitpos=Integer.parseInt(v.getTag().toString());
                            if(orgunitpos>=0 && orgunitpos<mf.roster.org_units.size()){

                                MFCommon.ConfirmationDialog(getActivity(),"", "Remove this organization?",
                                        new MFCommon.ConfirmDialog_Response() {
                                            @Override
                                            public void OnConfirm() {
                                                // The position was read before the dialog opened, so
                                                // it relies on the list staying unchanged until
                                                // confirmation.
                                                RemoveSubUnit(mf.roster.org_units.get(orgunitpos));

                                                RefreshSubUnitsTable();

                                                ResetNewSubunitFields();
                                            }
                                        });

                            }
                        }catch (Exception e){}

                    }
                });


                // A long press loads this unit into the form for editing; parent and level are not
                // part of the edit.
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));
                        RemoveSubunitsHightlight();

                        int orgunitpos=Integer.parseInt(v.getTag().toString());

                        if(orgunitpos>=0 && orgunitpos<mf.roster.org_units.size()){

                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_new_subunit_sectionheader),"EDIT ORGANIZATION UNIT");
                            v.setBackgroundResource(R.drawable.black_yellow_pattern_bordered);

                            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newsubunit_name),mf.roster.org_units.get(orgunitpos).name);
                            if(mf.roster.org_units.get(orgunitpos).leader_id>-1){
                                ((Spinner)myrootview.findViewById(R.id.newsubunit_leader)).setSelection(Roster.Staff.GetStaffIndexById(mf.staff_source,mf.roster.org_units.get(orgunitpos).leader_id));
                            }else{
                                ((Spinner)myrootview.findViewById(R.id.newsubunit_leader)).setSelection(0);
                            }

                            // The form takes over the unit's stored color, so OK without using the
                            // picker keeps it.
                            selectedcolor=mf.roster.org_units.get(orgunitpos).colorcode;
                            ((LinearLayout)myrootview.findViewById(R.id.newsubunit_colorcode)).setBackgroundColor(selectedcolor);
                            myrootview.findViewById(R.id.action_editsubunit_ok_cell).setVisibility(View.VISIBLE);
                            myrootview.findViewById(R.id.action_editsubunit_cancel_cell).setVisibility(View.VISIBLE);
                            myrootview.findViewById(R.id.action_newsubunit_cell).setVisibility(View.GONE);

                            selectedorgunit=orgunitpos;
                            ScrollToView(R.id.newsubunit_name);

                        }

                        return true;
                    }
                });


                table.addView(row);
                counter++;
            }
        } else {
            LinearLayout row=(LinearLayout)View.inflate(getActivity(),  R.layout.roster_eventrow_empty, null);
            MFDatabaseHelper.SetTextField(row.findViewById(R.id.emptyrow_message),"No organization units");
            table.addView(row);
        }
    }


    /**
     * Clears the highlighted organization row, found by its position tag.
     */
    public void RemoveSubunitsHightlight(){
        if(selectedorgunit>-1){
            View v=myrootview.findViewById(R.id.roster_structuretable).findViewWithTag(selectedorgunit);
            if(v!=null){v.setBackgroundColor(Color.TRANSPARENT);}
        }
    }

    /**
     * Drops the unit and all its descendants, then rebuilds children lists and order codes for the
     * rest with Roster.SubUnit.GenerateChildren and Renumerate. The roster gets a new list object.
     */
    public void RemoveSubUnit(Roster.SubUnit su){
        List<Integer> removals=new ArrayList<>();
        removals.addAll(GetRemoves(su));


        List<Roster.SubUnit> remaining=new ArrayList<Roster.SubUnit>();
        for (Roster.SubUnit suu:mf.roster.org_units){
            if (removals.contains(suu.id)==false){
                remaining.add(suu);
            }
        }



        // Rebuilding runs on the remaining list only, so removed ids are not seen again.
        Roster.SubUnit.GenerateChildren(remaining);
        Roster.SubUnit.Renumerate(remaining);
        mf.roster.org_units=remaining;

    }


    /**
     * Returns the unit's id followed by the ids of its descendants, found by walking the children
     * lists recursively. Example: unit 5 with child 8, which has child 12, yields [5, 8, 12].
     */
    public List<Integer> GetRemoves(Roster.SubUnit su){
        List<Integer> removals=new ArrayList<>();
        removals.add(su.id);

        for(Roster.SubUnit suu:mf.roster.org_units){
            // Children are matched by id against the whole unit list.
            if (su.children.contains(suu.id)==true){
                removals.addAll(GetRemoves(suu));
            }
        }

        return removals;

    }


    /**
     * Rebuilds the transaction list newest first, up to MFRosterEditor.DISPLAYED_TRANSACTIONS
     * rows, and refills the spark graph by walking the current balance back in time. Rows are
     * tagged with transaction ids, not positions.
     */
    public void RefreshTransactionsTable(){
        TableLayout table=  (TableLayout) myrootview.findViewById(R.id.roster_transactiontable);
        table.removeAllViews();


        // A new array is built on each refresh; it only reaches the graph through
        // GraphAdapter.setData copying it.
        sparkdata=new float[MFRosterEditor.SPARKGRAPH_TRANSACTIONS];
        long a=mf.roster.currentbalance;
        // The newest graph point, at index 29, is the current balance.
        sparkdata[29]=(float)a;


        //turn to array and order by date, newest first
        List<Roster.Transaction> transactionsordered = new ArrayList<>();
        for (Roster.Transaction t: mf.roster.transactions) {
            transactionsordered.add(t);
        }
        // Sorting a copy keeps the stored order of mf.roster.transactions unchanged.
        Collections.sort(transactionsordered,new Comparator<Roster.Transaction>(){
            @Override
            public int compare(Roster.Transaction trans1, Roster.Transaction trans2)
            {

                return trans2.whendate.compareTo(trans1.whendate);
            }
        });



        // Counter advances only inside the display branch, so it both counts the rows shown and
        // picks the graph slot.
        int counter=0;


        if (mf.roster.transactions.size() > 0) {
            for(Roster.Transaction trns:transactionsordered){


                // Walk the balance back in time: undo income (type 0), re-add expenses
                if(counter<(sparkdata.length-1)){
                    if(trns.transaction_type==0){
                        a=a-trns.amount;
                    }else{
                        a=a+trns.amount;
                    }
                    // Each step writes the balance before that transaction. Example: balance 1000,
                    // newest an income of 300, writes 700 to the slot below the newest; an older
                    // expense of 100 then writes 800 one slot lower.
                    sparkdata[(sparkdata.length-2)-counter]=(float)a;
                }

                // The sign and icons use type 1 for expense and type 0 for income.
                if (counter<MFRosterEditor.DISPLAYED_TRANSACTIONS){

                    TableRow tr=(TableRow)View.inflate(getActivity(),  R.layout.roster_transactionrow, null);

                    MFDatabaseHelper.SetTextField(tr.findViewById(R.id.transaction_date),mf.LOCAL_DATE_FORMAT.format(trns.whendate));
                    MFDatabaseHelper.SetTextField(tr.findViewById(R.id.transaction_reason),trns.reason);

                    ( tr.findViewById(R.id.transaction_icon_expense)).setVisibility(trns.transaction_type==1?View.VISIBLE:View.GONE);
                    ( tr.findViewById(R.id.transaction_icon_income)).setVisibility(trns.transaction_type==0?View.VISIBLE:View.GONE);

                    String sign=trns.transaction_type==1?"- ":"+";


                    MFDatabaseHelper.SetTextField(tr.findViewById(R.id.transaction_amount),sign+MFCommon.nf.format(trns.amount));



                    // The transaction id, not its position, is the tag, since display order
                    // differs from list order.
                    tr.findViewById(R.id.remove_transaction).setTag(trns.id);
                    tr.setTag(trns.id);



                    tr.findViewById(R.id.remove_transaction).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            try {
                                int traid=Integer.parseInt(v.getTag().toString());
                                if(traid>=0){
                                    // The id is mapped back to a list position; the position is
                                    // only used if it lies inside the list.
                                    final int transactionpos=Roster.Transaction.GetTransactionIndexById(mf.roster.transactions,traid);

                                    if(transactionpos>=0 && transactionpos<mf.roster.transactions.size()){

                                        MFCommon.ConfirmationDialog(getActivity(),"", "Delete transaction?",
                                                new MFCommon.ConfirmDialog_Response() {
                                                    @Override
                                                    public void OnConfirm() {
                                                        //adjust balance set

                                                        mf.roster.currentbalance-=(mf.roster.transactions.get(transactionpos).amount*( mf.roster.transactions.get(transactionpos).transaction_type==0?1:-1 ));

                                                        // The balance is adjusted first, since it reads the
                                                        // amount and type from the entry at this position.
                                                        // Example: deleting an expense of 200 raises the
                                                        // balance by 200.
                                                        mf.roster.transactions.remove(transactionpos);

                                                        RefreshDetail();
                                                        ResetNewTransactionFields();

                                                    }
                                                });
                                    }
                                }

                            }catch (Exception e){}

                        }
                    });


                    tr.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));


                            // The tag holds the transaction id; the list position is found from it
                            // below.
                            int traid=Integer.parseInt(v.getTag().toString());
                            RemoveTransactionHightlight();

                            if(traid>=0){

                                int transactionpos=Roster.Transaction.GetTransactionIndexById(mf.roster.transactions,traid);



                                if(transactionpos>=0 && transactionpos<mf.roster.transactions.size()){

                                    MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newtransaction_sectionheader),"EDIT TRANSACTION");
                                    v.setBackgroundResource(R.drawable.black_yellow_pattern_bordered);

                                    MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_when), mf.LOCAL_DATE_FORMAT.format(mf.roster.transactions.get(transactionpos).whendate));
                                    MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_amount),Long.toString(mf.roster.transactions.get(transactionpos).amount));
                                    MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newtransaction_reason),mf.roster.transactions.get(transactionpos).reason);

                                    // The type spinner is set by the type's label, looked up in
                                    // Roster.TRANSACTION_TYPES with the stored type as index.
                                    MFDatabaseHelper.SetCustomSpinner(myrootview.findViewById(R.id.newtransaction_type),Roster.TRANSACTION_TYPES[mf.roster.transactions.get(transactionpos).transaction_type]);

                                    myrootview.findViewById(R.id.action_edittransaction_ok_cell).setVisibility(View.VISIBLE);
                                    myrootview.findViewById(R.id.action_edittransaction_cancel_cell).setVisibility(View.VISIBLE);
                                    myrootview.findViewById(R.id.action_newtransaction_cell).setVisibility(View.GONE);

                                    selectedtransaction=transactionpos;
                                    ScrollToView(R.id.newtransaction_when);

                                }

                            }

                            return true;
                        }
                    });



                    table.addView(tr);
                    counter++;



                    // A divider goes after each drawn row except when the count drawn equals the
                    // full list size.
                    if(counter!=mf.roster.transactions.size()){
                        TableRow dividerrow=(TableRow)View.inflate(getActivity(),  R.layout.roster_dividerrow, null);
                        table.addView(dividerrow);
                    }

                }

            }
        } else {
            counter=0;
            TableRow tr=(TableRow)View.inflate(getActivity(),  R.layout.roster_emptyrow, null);
            MFDatabaseHelper.SetTextField(tr.findViewById(R.id.emptyrow_message),"No transaction recorded");
            table.addView(tr);
        }



            // Leading graph slots with no transaction are filled with the oldest balance reached,
            // so the line starts flat instead of at zero.
            if (counter<29){
                for(int i=0;i<29-counter;i++){
                    sparkdata[i]=(float)a;
                }
            }


        // Copies the values into the adapter's array and notifies the graph.
        ga.setData(sparkdata);

    }



    /**
     * Looks up the selected transaction's id by list position, then clears the row carrying that
     * id as tag.
     */
    public void RemoveTransactionHightlight(){
        if(selectedtransaction>-1 && selectedtransaction<mf.roster.transactions.size()){
            View v=myrootview.findViewById(R.id.roster_transactiontable).findViewWithTag(mf.roster.transactions.get(selectedtransaction).id);
            if(v!=null){v.setBackgroundColor(Color.TRANSPARENT);}
        }
    }


    /**
     * Rebuilds the contract list in stored order; inactive contracts are faded, and rows are
     * tagged with contract ids.
     */
    public void RefreshContractsTable(){
        TableLayout table=  (TableLayout) myrootview.findViewById(R.id.roster_contractstable);
        table.removeAllViews();

        int counter=0;
        if (mf.roster.contracts.size() > 0) {
            for(Roster.Contract trns:mf.roster.contracts){

                TableRow tr=(TableRow)View.inflate(getActivity(),  R.layout.roster_contractrow, null);
                // Contracts with active 0 are drawn at half opacity.
                if(trns.active==0){tr.setAlpha(0.5f);}



                String evst_from="";
                String evst_to="";
                if (trns.fromdate!=null){evst_from=mf.LOCAL_DATE_FORMAT.format(trns.fromdate);}
                if (trns.todate!=null){evst_to=mf.LOCAL_DATE_FORMAT.format(trns.todate);}

                MFDatabaseHelper.SetTextField(tr.findViewById(R.id.contract_date),evst_from+" - "+evst_to);
                MFDatabaseHelper.SetTextField(tr.findViewById(R.id.contract_subject),trns.subject);
                MFDatabaseHelper.SetTextField(tr.findViewById(R.id.contract_partner),trns.partner);
                String contr=trns.conditions;
                // Conditions longer than 200 characters are cut to their first 200 in the row; the
                // full text stays on the contract.
                if(contr.length()>200){contr=contr.substring(0,200);}
                MFDatabaseHelper.SetTextField(tr.findViewById(R.id.contract_conditions),contr);

                ( tr.findViewById(R.id.contract_icon_expense)).setVisibility(trns.contract_type==1?View.VISIBLE:View.GONE);
                ( tr.findViewById(R.id.contract_icon_income)).setVisibility(trns.contract_type==0?View.VISIBLE:View.GONE);

                // Type 1 gets a minus sign, any other type a plus.
                String sign=trns.contract_type==1?"- ":"+";

                MFDatabaseHelper.SetTextField(tr.findViewById(R.id.contract_pay_amount),sign+MFCommon.nf.format(trns.pay_amount));


                // Ids, not positions, are the tags here, so the handlers map them back with
                // GetContractIndexById.
                tr.findViewById(R.id.remove_contract).setTag(trns.id);
                tr.setTag(trns.id);

                tr.findViewById(R.id.remove_contract).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try {
                            int contract_id=Integer.parseInt(v.getTag().toString());
                            if(contract_id>=0){
                                // An id that no longer maps to a position inside the list leaves
                                // the dialog closed.
                                final int contractpos=Roster.Contract.GetContractIndexById(mf.roster.contracts,contract_id);

                                if(contractpos>=0 && contractpos<mf.roster.contracts.size()){

                                    MFCommon.ConfirmationDialog(getActivity(),"", "Remove contract? You can deactivate old contracts to keep record.",
                                            new MFCommon.ConfirmDialog_Response() {
                                                @Override
                                                public void OnConfirm() {
                                                    // Costs are recomputed after removal so
                                                    // RefreshDetail shows the new totals.
                                                    mf.roster.contracts.remove(contractpos);
                                                    mf.roster.CalculateCosts();
                                                    RefreshDetail();
                                                    ResetNewContractFields();


                                                }
                                            });
                                }
                            }

                        }catch (Exception e){}

                    }
                });


                tr.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.longpressanim));

                        // The tag holds the contract id; the position is found from it below.
                        int traid=Integer.parseInt(v.getTag().toString());

                        RemoveContractsHightlight();

                        if(traid>=0){
                            int contractpos=Roster.Contract.GetContractIndexById(mf.roster.contracts,traid);

                            if(contractpos>=0 && contractpos<mf.roster.contracts.size()){

                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.roster_newcontract_sectionheader),"EDIT CONTRACT DETAILS");
                                v.setBackgroundResource(R.drawable.black_yellow_pattern_bordered);

                                String fromd="";
                                if(mf.roster.contracts.get(contractpos).fromdate!=null){fromd=mf.LOCAL_DATE_FORMAT.format(mf.roster.contracts.get(contractpos).fromdate);}
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_from),fromd);
                                String tod="";
                                if(mf.roster.contracts.get(contractpos).todate!=null){tod=mf.LOCAL_DATE_FORMAT.format(mf.roster.contracts.get(contractpos).todate);}
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_to),tod);


                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_pay_amount),Long.toString(mf.roster.contracts.get(contractpos).pay_amount));
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_subject),mf.roster.contracts.get(contractpos).subject);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_partner),mf.roster.contracts.get(contractpos).partner);
                                MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.newcontract_conditions),mf.roster.contracts.get(contractpos).conditions);

                                // The type spinner is set by label from Roster.CONTRACT_TYPES,
                                // indexed by the stored type.
                                MFDatabaseHelper.SetCustomSpinner(myrootview.findViewById(R.id.newcontract_type),Roster.CONTRACT_TYPES[mf.roster.contracts.get(contractpos).contract_type]);
                                MFDatabaseHelper.SetCheckbox(myrootview.findViewById(R.id.newcontract_active),mf.roster.contracts.get(contractpos).active==1);


                                myrootview.findViewById(R.id.action_editcontract_ok_cell).setVisibility(View.VISIBLE);
                                myrootview.findViewById(R.id.action_editcontract_cancel_cell).setVisibility(View.VISIBLE);
                                myrootview.findViewById(R.id.action_newcontract_cell).setVisibility(View.GONE);

                                selectedcontract=contractpos;
                                ScrollToView(R.id.newcontract_subject);

                            }

                        }

                        return true;
                    }
                });


                table.addView(tr);
                counter++;


                // Dividers go between rows, not after the last one.
                if(counter!=mf.roster.contracts.size()){
                    TableRow dividerrow=(TableRow)View.inflate(getActivity(),  R.layout.roster_dividerrow, null);
                    table.addView(dividerrow);
                }

            }
        } else {
            counter=0;
            TableRow tr=(TableRow)View.inflate(getActivity(),  R.layout.roster_emptyrow, null);
            MFDatabaseHelper.SetTextField(tr.findViewById(R.id.emptyrow_message),"No contracts yet...");
            table.addView(tr);
        }
    }


    /**
     * Clears the highlighted contract row, found through the id of the contract at the selected
     * position.
     */
    public void RemoveContractsHightlight(){
        if(selectedcontract>-1 && selectedcontract<mf.roster.contracts.size()){
            View v=myrootview.findViewById(R.id.roster_contractstable).findViewWithTag(mf.roster.contracts.get(selectedcontract).id);
            if(v!=null){v.setBackgroundColor(Color.TRANSPARENT);}
        }
    }

    public void PrintSummaries() {


    }

    public void SetControlVisibility() {


    }

    /**
     * Spark graph adapter over a fixed-length float array; every index is a point and its value is
     * both item and Y.
     */
    public class GraphAdapter extends SparkAdapter {
        private float[] yData;

        /**
         * Keeps the given array itself; later updates write into it.
         */
        public GraphAdapter(float[] s) {
            yData = s;
        }

        /**
         * Copies as many values as the held array has, then notifies the graph. The incoming array
         * must be at least that long.
         */
        public void setData(float[] yData) {

            int len=this.yData.length;
            for(int i=0;i<len;i++) {
                this.yData[i] = yData[i];
            }
            notifyDataSetChanged();
        }

        @Override public int getCount() {
            return yData.length;
        }

        @Override public Object getItem(int index) {
            return yData[index];
        }

        @Override public float getY(int index) {
            return yData[index];
        }
    }

    /**
     * Scrolls the page so the given view's top is at the top of the scroll view. Example: a field
     * 40 px into a card whose top is at 1200 px gives 1240.
     */
    public void ScrollToView(int visualviewId){
        // The view's offsets are summed up to the scroll view, as the form fields sit inside their cards.
        int to = 0;
        for (View v = myrootview.findViewById(visualviewId); v != null && v != myscrollview; v = (View) v.getParent()) to += v.getTop();
        myscrollview.smoothScrollTo(0, to);
    }
}
