/*
 * Shows the technical readout of one aerospace unit in a fragment, either hosted by MFAero for
 * browsing or by MFRoster in a standalone roster mode chosen when the arguments carry a positive
 * "unit_i". onCreateView fixes the mode, casts the host activity, builds the Alpha Strike card
 * helper and wires the buttons; onActivityCreated then loads the unit, from MFRoster.db in roster
 * mode or by asking MFAero to show a pending request. refreshDetail stores the unit and root view
 * in fields that setField, CheckToHide and setFluffField read, so it must run before those
 * helpers. Menu item visibility depends on whether a unit is loaded and on the mode, and menu
 * actions go to the active host's helpers.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class AeroBattletechFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String ARG_SECTION_NUMBER = "section_number";

    public static final int ARG_ID = -1;
    /**
     * Id of the shown unit, -1 until one is loaded; set from the "unit_i" argument in roster mode
     * and from each unit passed to refreshDetail.
     */
    int currentid = -1;
    /**
     * Pilot skills and crew start at these defaults and are replaced from the arguments in roster
     * mode or from saved state in browsing mode; only the roster-mode print action passes them on.
     */
    int gunnery = 4;
    int piloting = 5;
    String crew = "";
    /**
     * 0 means browsing mode, where only mf is set; 1 means roster mode, where only mfr is set, so
     * every host call first checks this flag.
     */
    int standalone = 0;
    MFAero mf;
    MFRoster mfr = null;
    /**
     * Null until refreshDetail runs; onPrepareOptionsMenu uses it to decide whether the unit
     * actions are offered.
     */
    AeroDetail maero;
    /**
     * Root view that setField, CheckToHide and setFluffField search; assigned in refreshDetail.
     */
    View storedrootview;
    AlphaStrikeCommon ascard;
    /**
     * Holds either the top or the bottom card container, picked from the pref_ascard_position
     * preference in onCreateView.
     */
    LinearLayout cardroot;
    MenuItem editbutton;
    MenuItem simbutton;
    MenuItem textbutton;
    MenuItem printbutton;
    MenuItem rosterbutton;
    MenuItem sharebutton;

    /**
     * Assigned MFRoster.db in roster mode and left null in browsing mode.
     */
    DatabaseHandler dbx = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu callbacks below are never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mechdetailfragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items are looked up again each time the menu is prepared and cached in the fields.
        editbutton = menu.findItem(R.id.action_edit);
        simbutton = menu.findItem(R.id.action_sim);
        printbutton = menu.findItem(R.id.action_print);
        sharebutton = menu.findItem(R.id.action_share);
        textbutton = menu.findItem(R.id.action_textformat);
        rosterbutton = menu.findItem(R.id.action_addtoroster);

        // Edit and sim are hidden in both branches; print, share, text export and roster appear
        // only when a unit is loaded.
        if (maero != null) {
            simbutton.setVisible(false);
            editbutton.setVisible(false);
            printbutton.setVisible(true);
            sharebutton.setVisible(true);
            textbutton.setVisible(true);
            rosterbutton.setVisible(true);
        } else {
            editbutton.setVisible(false);
            simbutton.setVisible(false);
            printbutton.setVisible(false);
            sharebutton.setVisible(false);
            textbutton.setVisible(false);
            rosterbutton.setVisible(false);
        }

        // This check runs last, so in roster mode the roster item stays hidden even with a unit
        // loaded.
        if (standalone == 0) {
            rosterbutton.setVisible(maero != null);// Roster allowed
        } else {
            rosterbutton.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit: {
                return true;
            }
            case R.id.action_share: {
                // The share item is shown only with a unit loaded, so maero is set here; ids at or
                // above LOCAL_ID_START are local custom designs, which get a warning instead of a
                // share link.
                if (maero.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                    MFCommon.ShowDialog("You have to sync your custom designs to enable sharing",
                            "Warning", getActivity());
                } else {
                    String webrequest = "https://battletech.example/index.php?call=displayaero&id="
                            + maero.get_id();
                    // The link is sent as plain text through the system chooser so the user picks
                    // the target app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, webrequest);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share Aero"));
                }
                return true;
            }
            case R.id.action_sim: {
                return true;
            }
            case R.id.action_print: {
                if (standalone == 0) {
                    // Browsing mode takes the file name from mf.db; roster mode uses MFRoster.db
                    // and also passes gunnery, piloting and crew.
                    mf.mfc.DownloadPDF(maero.get_id(), 4, mf.db.getFileName(currentid, 4));
                }
                if (standalone == 1) {
                    mfr.mfc.DownloadPDF(maero.get_id(), 4, MFRoster.db.getFileName(currentid, 4), gunnery,
                            piloting, crew);
                }
                return true;
            }
            case R.id.action_textformat: {
                try {
                    // The export call goes to the helper of whichever host is active.
                    if (standalone == 0) {
                        mf.mfc.ShowExport(maero, 3);
                    }
                    if (standalone == 1) {
                        mfr.mfc.ShowExport(maero, 3);
                    }
                } catch (Exception e) {
                }
                return true;
            }
            case R.id.action_addtoroster: {
                if (standalone == 0) {
                    // Adding to the roster only happens in browsing mode; the item is hidden in
                    // roster mode anyway.
                    mf.AddToRoster(maero);
                }
                return true;
            }
            default:
                // Returning false lets the activity or other fragments handle items this fragment
                // does not know.
                return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle extraz = getArguments();
        // a unit id in the arguments means standalone (roster) mode
        if ((extraz != null) && (extraz.getInt("unit_i") > 0)) {
            // Bundle.getInt returns 0 for a missing key, so only a positive unit id switches into
            // roster mode; getString may return null for crew.
            standalone = 1;
            currentid = extraz.getInt("unit_i");
            gunnery = extraz.getInt("unitgunnery");
            piloting = extraz.getInt("unitpiloting");
            crew = extraz.getString("unitcrew");

        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View RootView = inflater.inflate(R.layout.aerobattletechdetail, container, false);
        final boolean gbanner;
        if (standalone == 0) {
            // The host must be an MFAero here, otherwise the cast throws; roster mode expects an
            // MFRoster instead.
            mf = (MFAero) getActivity();
            mf.mfc.setBG(RootView);
            gbanner = mf.mfc.get_Preference("pref_graphicbanner");
        } else { // standalone
            mfr = (MFRoster) getActivity();
            dbx = MFRoster.db;
            // Roster mode always uses the plain banner regardless of the preference.
            gbanner = false;
        }

        cardroot = (LinearLayout) RootView.findViewById(R.id.ascardroot);
        String apos = MFCommon.get_PreferenceString("pref_ascard_position", getActivity());
        // Only the value "bottom" moves the card to the second container; any other value keeps
        // the top one.
        if (apos.equals("bottom")) {
            cardroot = (LinearLayout)  RootView.findViewById(R.id.ascardroot_bottom);
        }
        if (standalone == 0) {
            // The card helper gets the database of the active mode, the chosen container, the
            // common helper and the toggle button.
            ascard = new AlphaStrikeCommon(getActivity(), mf.db, cardroot, mf.mfc, false, RootView
                    .findViewById(R.id.showascard), false);
        } else {
            ascard = new AlphaStrikeCommon(getActivity(), MFRoster.db, cardroot, mfr.mfc, false, RootView
                    .findViewById(R.id.showascard), false);

        }

        // check pref and remove fancy background
        if (gbanner == false) {
            // Clearing the drawable with resource 0 first lets the flat colour replace the banner
            // image.
            RootView.findViewById(R.id.btdetailbanner).setBackgroundResource(0);
            RootView.findViewById(R.id.btdetailbanner).setBackgroundColor(0xBB000000);
        } else {
            RootView.findViewById(R.id.btdetailbanner).setBackgroundResource(R.drawable.btbackground);
        }

        // Roster button
        if (standalone == 0) {

            ((ImageButton) RootView.findViewById(R.id.addtoroster))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // In browsing mode this button adds the shown unit to the roster, the
                            // same as the menu item.
                            mf.AddToRoster(maero);

                        }
                    });
        } else {
            // In roster mode the same button is turned into a close button that asks MFRoster to
            // close the unit.
            ImageButton btclose;
            btclose = (ImageButton) RootView.findViewById(R.id.addtoroster);
            btclose.setImageResource(R.drawable.ic_action_close);

            btclose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CloseBT();
                }
            });
        }


        // Only browsing mode restores saved state; roster mode reloads the unit from the database
        // in onActivityCreated. RootView is passed explicitly because getView() still returns null
        // while onCreateView runs.
        if ((standalone == 0) && (savedInstanceState != null)) {
            currentid = savedInstanceState.getInt("currentid");
            gunnery = savedInstanceState.getInt("gunnery");
            piloting = savedInstanceState.getInt("piloting");
            crew = savedInstanceState.getString("crew");
            maero = (AeroDetail) savedInstanceState.getSerializable("aero");
            if ((RootView != null) && (maero != null)) {
                this.refreshDetail(maero, RootView);
            }
        }


        // Initial card visibility follows pref_ascard; the toggle below flips it and stores the
        // new choice, so the next fragment opens the same way. The toggle button is dimmed to half
        // opacity while the card is shown and fully opaque while it is hidden.
        if (MFCommon.get_Preference("pref_ascard",getActivity())) {
            cardroot.setVisibility(View.VISIBLE);
        } else {
            cardroot.setVisibility(View.GONE);
        }

        // toggle the Alpha Strike card
        RootView.findViewById(R.id.showascard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                if (cardroot.getVisibility() == View.VISIBLE) { // actually hide
                    cardroot.setVisibility(View.GONE);
                    ((ImageButton) getView().findViewById(R.id.showascard)).setAlpha(1f);
                    MFCommon.set_Preference("pref_ascard", false, getActivity());
                } else {
                    cardroot.setVisibility(View.VISIBLE);
                    ((ImageButton) getView().findViewById(R.id.showascard)).setAlpha(.5f);
                    MFCommon.set_Preference("pref_ascard", true, getActivity());
                }
            }
        });

        // The cost and both BV buttons act only in browsing mode; bt_bv and bt_bv2 both open the
        // same BV calculator.
        RootView.findViewById(R.id.bt_cost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (standalone == 0) {
                    mf.OpenCostCalc();
                }
            }
        });

        RootView.findViewById(R.id.bt_bv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (standalone == 0) {
                    mf.OpenBVCalc();
                }
            }
        });
        RootView.findViewById(R.id.bt_bv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (standalone == 0) {
                    mf.OpenBVCalc();

                }
            }
        });

        return RootView;

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The unit is saved as a Serializable, so AeroDetail must be serializable for the restore
        // in onCreateView to work; any failure is logged instead of thrown.
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putSerializable("aero", maero);
            savedInstanceState.putInt("currentid", currentid);
            savedInstanceState.putInt("gunnery", gunnery);
            savedInstanceState.putInt("piloting", piloting);
            savedInstanceState.putString("crew", crew);
        } catch (Exception ex) {
            Log.e("BT:saveoninstancestate", ex.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Roster mode loads the unit by the id from the arguments; the favourites list is passed
        // in empty.
        if (standalone == 1) {
            ArrayList<String> favourites = new ArrayList<String>();
            try {
                refreshDetail(MFRoster.db.getAero(currentid, favourites));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // In browsing mode a requestid above -1 means the activity is waiting to show a unit,
            // so it is shown now and the activity is marked as searched.
            if (mf.requestid > -1) {
                mf.ShowAero(mf.requestid,0);
                mf.searched=true;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses getView(), so it only works after onCreateView has returned.
     */
    public void refreshDetail(AeroDetail almd ) {
        refreshDetail(almd, getView());
    }
    public void refreshDetail(AeroDetail almd, View rootView) {
        // The id, unit and root view are stored first; every setField and CheckToHide call below
        // depends on storedrootview.
        currentid = almd.get_id();
        maero = almd;
        storedrootview = rootView;
        String varntname = almd.get_varnt();
        // The "(Invalid)" marker is stripped only when the active host has dontshowinvalid set.
        // For example name "Foo_Bar" with variant "A&acute;" ends up as "FOO BAR A'".
        if (standalone == 1) {
            if (mfr.dontshowinvalid) {
                varntname = varntname.replace("(Invalid)", "");
            }
        } else {
            if (mf.dontshowinvalid) {
                varntname = varntname.replace("(Invalid)", "");
            }
        }
        // The backtick replacement runs after the entity replacements, so "&acute;" and "&uml;"
        // both end up as an apostrophe. Underscores become spaces, and the whole name is
        // upper-cased.
        setField(R.id.btfullname,
                (almd.get_name() + " " + varntname)
                        .replace("&acute;", "`").replace("&uml;", "`")
                        .replace("_", " ").replace("`", "'").toUpperCase());

        String clean;
        // Keeps the text after the first "/" (indexOf gives -1 when there is none, so the whole
        // string stays); for example "Clan / 3060" gives "3060" and the config line "3060 Clan "
        // plus the vessel type.
        clean = almd.get_tech().substring(almd.get_tech().indexOf("/") + 1).trim();
        int mass = almd.get_mass();
        if (mass <= 100) {
            int tns = mass / 20;
        }


        setField(R.id.btfullconfig, clean
                + " "
                + (almd.get_tech().contains("Clan") ? "Clan" : "IS")
                + " "
                + almd.get_vesseltype());


        // clean the table
        setField(R.id.bt_mass, Integer.toString(almd.get_mass()));
        // Each CheckToHide call hides its table row when the value is zero or less;
        // Double.toString always yields a "." such as "0.0", so mass values take the float branch,
        // while Integer.toString values take the int branch.
        setField(R.id.bt_enginetype, Integer.toString(almd.get_enginerating())+" "+almd.get_enginetype());
        setField(R.id.bt_enginemass, Double.toString(almd.get_enginemass()));
        CheckToHide(R.id.btTableRow04, Double.toString(almd.get_enginemass()));
        setField(R.id.bt_powerplant, almd.get_powerplant());
        setField(R.id.bt_powerplantmass, Double.toString(almd.get_powerplantmass()));
        CheckToHide(R.id.btTableRow04b, Double.toString(almd.get_powerplantmass()));
        setField(R.id.bt_enginespec, almd.get_enginespec());
        setField(R.id.bt_enginespecmass, Double.toString(almd.get_enginespecmass()));
        CheckToHide(R.id.btTableRow05, Double.toString(almd.get_enginespecmass()));
        setField(R.id.bt_structuralintegrity, Integer.toString(almd.get_structuralintegrity()));
        setField(R.id.bt_structuralintegritymass, Double.toString(almd.get_structuralintegritymass()));
        setField(R.id.bt_walking, almd.get_walking());
        setField(R.id.bt_running, almd.get_running());
        setField(R.id.bt_heatsink_capacity, Integer.toString(almd.get_heatsink_capacity()) + " " + almd.get_heatsink_type());
        setField(R.id.bt_heatsink_mass, Double.toString(almd.get_heatsink_mass()));
        setField(R.id.bt_dropshipcapacity, Integer.toString(almd.get_dropshipcapacity()));
        setField(R.id.bt_dropshipmass, Double.toString(almd.get_dropshipmass()));
        // This row is hidden by the dropship capacity, not by its mass.
        CheckToHide(R.id.btTableRow11, Integer.toString(almd.get_dropshipcapacity()));
        setField(R.id.bt_lifeboats, almd.get_lifeboats());
        setField(R.id.bt_lifeboatspmass, Double.toString(almd.get_lifeboatsmass()));
        CheckToHide(R.id.btTableRow12, Double.toString(almd.get_lifeboatsmass()));
        setField(R.id.bt_escapepods, almd.get_escapepods());
        setField(R.id.bt_escapepodsmass, Double.toString(almd.get_escapepodsmass()));
        CheckToHide(R.id.btTableRow13, Double.toString(almd.get_escapepodsmass()));
        setField(R.id.bt_armor_type, Integer.toString(almd.get_armor_points()) + " pts " + almd.get_armor_type());
        setField(R.id.bt_armor_tonnage, Double.toString(almd.get_armor_tonnage()));
        setField(R.id.btarmorscale, almd.get_armor_scale()+" Scale Armor");
        setField(R.id.bt_afront, Integer.toString(almd.get_afront()));
        // Side armor is shown as left/right, for example 30 and 30 as "30/30"; the aft row below
        // hides only on the left aft value.
        setField(R.id.bt_aleft, Integer.toString(almd.get_afleft())+"/"+Integer.toString(almd.get_afright()));
        setField(R.id.bt_arleft, Integer.toString(almd.get_aaleft())+"/"+Integer.toString(almd.get_aaright()));
        CheckToHide(R.id.btTableRow23,  Integer.toString(almd.get_aaleft()));
        setField(R.id.bt_arear, Integer.toString(almd.get_arear()));

        // Equipments
        TableLayout table = (TableLayout) rootView.findViewById(R.id.bt_equipmenttable);
        // Tables are emptied first so calling refreshDetail again does not duplicate rows.
        table.removeAllViews();
        TableRow tblrow;
        int i = 1;
        for (AeroEquipment eq : almd.getAeros_equipments()) {
            tblrow = (TableRow) View.inflate(getActivity(), R.layout.aero_equipmenttable_row2, null);
            tblrow.setTag(i);
            String fullname = CleanField(eq.get_equipment());
            // Supply is appended without a space, for example "Fuel" with 5.0 "tons" shows
            // "Fuel(5.0 tons)".
            if (eq.get_equipmentsupply() > 0) {
                fullname = fullname + "(" + Double.toString(eq.get_equipmentsupply()) + " " + eq.get_equipmentsupply_metric() + ")";
            }
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_name)).setText(fullname);

            ((TextView) tblrow.findViewById(R.id.bt_eqtable_mass)).setText(CleanField(Double.toString(eq.get_equipmentmass())));
            table.addView(tblrow);
            i++;
        }


        // cargobays
        table = (TableLayout) rootView.findViewById(R.id.bt_cargotable);
        table.removeAllViews();
        int cname = 1;
        // Tracks the previous entry's bay number so consecutive entries of the same bay show an
        // empty label. The label number counts entries, not bays: bays 1, 1, 2 give "Bay1:", ""
        // and "Bay3:".
        int lastbayname = -1;
        for (AeroCargoBay cb : almd.getAeros_cargobays()) {
            tblrow = (TableRow) View.inflate(getActivity(), R.layout.aero_equipmenttable_row, null);
            tblrow.setTag(cname);
            String ename = "Bay" + cname + ":";
            if (cb.get_cargobay() == lastbayname) {
                ename = "";
            }
            String emass = CleanField(Double.toString(cb.get_cargomass()));
            // A zero cargo mass shows an empty mass cell.
            if (cb.get_cargomass() == 0) {
                emass = "";
            }
            String evalue = CleanField(cb.get_cargo());

            // Doors are appended as " with N doors" only when the door text is non-empty.
            if (cb.get_cargodoors().length() > 0) {
                evalue = evalue+" with "+cb.get_cargodoors()+" doors";
            }

            ((TextView) tblrow.findViewById(R.id.bt_eqtable_name)).setText(ename);
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_value)).setText(evalue);
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_mass)).setText(emass);

            table.addView(tblrow);
            cname++;
            lastbayname = cb.get_cargobay();
        }
        // cname still being 1 means the loop added nothing, so the section header is hidden; the
        // grav deck and crew tables below use the same rule.
        if (cname ==1) {
            rootView.findViewById(R.id.bt_cargoheader).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bt_cargoheader).setVisibility(View.VISIBLE);
        }

        // grav deck
        table = (TableLayout) rootView.findViewById(R.id.bt_gravdecktable);
        table.removeAllViews();
        cname = 1;
        for (AeroGravdeck ag : almd.getAeros_gravdecks()) {
            tblrow = (TableRow) View.inflate(getActivity(), R.layout.aero_equipmenttable_row, null);
            tblrow.setTag(cname);
            String evalue = CleanField(ag.get_gravdeck());
            // The deck count is shown only when more than one deck of that kind exists.
            if (ag._gravdeck_cnt >1) evalue = evalue+" ("+Integer.toString(ag._gravdeck_cnt)+")";
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_name)).setText("Grav Deck #" + cname + ":");
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_value)).setText(evalue);
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_mass)).setText(CleanField(Double.toString(ag.get_gravdeckmass())));
            table.addView(tblrow);
            cname++;
        }
        if (cname ==1) {
            rootView.findViewById(R.id.bt_gravdeckheader).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bt_gravdeckheader).setVisibility(View.VISIBLE);
        }

        // crews
        table = (TableLayout) rootView.findViewById(R.id.bt_crewtable);
        table.removeAllViews();
        cname = 1;
        for (AeroCrew ac : almd.getAeros_crews()) {
            tblrow = (TableRow) View.inflate(getActivity(), R.layout.aero_crewtable_row, null);
            tblrow.setTag(cname);
            String evalue = CleanField(ac.get_crewname());
            // The minimum crew is appended only when it is neither empty nor "0".
            if ((ac.get_crewmin().length() >0) && (!ac.get_crewmin().equals("0"))) {
                evalue = evalue+" ("+ac.get_crewmin()+" minimum)";
            }
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_crewcnt)).setText(Integer.toString(ac.get_crewcnt()));
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_crewtype)).setText(evalue);
            ((TextView) tblrow.findViewById(R.id.bt_eqtable_mass)).setText(CleanField(Double.toString(ac.get_crewmass())));
            table.addView(tblrow);
            cname++;
        }
        if (cname ==1) {
            rootView.findViewById(R.id.bt_crewheader).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.bt_crewheader).setVisibility(View.VISIBLE);
        }


        // add heading row to weapontable

        table = (TableLayout) rootView.findViewById(R.id.bt_weapontable);
        table.removeAllViews();

        tblrow = (TableRow) View.inflate(getActivity(), R.layout.aeroweapontable_row_header, null);
        // The header row has tag 0 and weapon rows are tagged from 1, which is why the long-click
        // handler subtracts 1 to index the weapon list.
        tblrow.setTag(0);
        ((TextView) tblrow.findViewById(R.id.bt_weaponcnt)).setText("");
        ((TextView) tblrow.findViewById(R.id.bt_weaponname)).setText("Name");
        ((TextView) tblrow.findViewById(R.id.bt_weaponloc)).setText("Loc");
        ((TextView) tblrow.findViewById(R.id.bt_weaponsrv)).setText("SRV");
        ((TextView) tblrow.findViewById(R.id.bt_weaponmrv)).setText("MRV");
        ((TextView) tblrow.findViewById(R.id.bt_weaponlrv)).setText("LRV");
        ((TextView) tblrow.findViewById(R.id.bt_weaponerv)).setText("ERV");
        ((TextView) tblrow.findViewById(R.id.bt_weaponheat)).setText("Heat");
        ((TextView) tblrow.findViewById(R.id.bt_weaponmass)).setText("Mass");
        table.addView(tblrow);

        i = 1;
        lastbayname = -1;
        for (AeroWeapon aw : almd.get_Aero_weapons()) {
            tblrow = (TableRow) View.inflate(getActivity(), R.layout.aeroweapontable_row, null);
            tblrow.setTag(i);
            String ename = CleanField(AeroCommon.NormalizeWeaponName(aw.get_weaponname()));
            String wcount;
            // A count of 0 shows an empty count cell.
            if (aw.get_weaponcnt() == 0) {
                wcount = "";
            } else {
                wcount = Integer.toString(aw.get_weaponcnt());
            }
            // merge if same in bay
            if (lastbayname == aw.get_weaponbay()) {
                // A weapon in the same bay as the one before has its count moved into the name,
                // for example count 3 and "Laser" show "3 Laser" with an empty count cell.
                ename = wcount + " " + ename;
                wcount = "";
            }

            // Spare parts show their remark in parentheses and never a count, even after the bay
            // merge above.
            if (aw.get_weaponname().contains("Spare Part")) {
                ename = ename+" ("+aw.getRemark()+")";
                wcount = "";
            }

            ((TextView) tblrow.findViewById(R.id.bt_weaponcnt)).setText(wcount);
            ((TextView) tblrow.findViewById(R.id.bt_weaponname)).setText(ename);
            ((TextView) tblrow.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {
                        // pass mechref id to showrules
                        TableRow par = (TableRow) v.getParent();
                        // The row tag is read from the parent row at click time, so the rules
                        // shown match the weapon of the pressed row.
                        int row = (Integer) par.getTag() - 1;
                        if (standalone == 1) mfr.mfc.ShowRules(maero.get_Aero_weapons().get(row)._mechtech_wpn_id);
                        else mf.mfc.ShowRules(maero.get_Aero_weapons().get(row)._mechtech_wpn_id);
                    } catch (Exception ex) {
                    }

                    return true;
                }
            });
            ((TextView) tblrow.findViewById(R.id.bt_weaponloc)).setText(aw.get_weaponloc());
            ((TextView) tblrow.findViewById(R.id.bt_weaponsrv)).setText(aw.get_weaponsrv());
            ((TextView) tblrow.findViewById(R.id.bt_weaponmrv)).setText(aw.get_weaponmrv());
            ((TextView) tblrow.findViewById(R.id.bt_weaponlrv)).setText(aw.get_weaponlrv());
            ((TextView) tblrow.findViewById(R.id.bt_weaponerv)).setText(aw.get_weaponerv());


            ((TextView) tblrow.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(aw.get_weaponheat()));
            ((TextView) tblrow.findViewById(R.id.bt_weaponmass)).setText(Double.toString(aw.get_weaponmass()));
            table.addView(tblrow);

            // An ammo row follows the weapon when it has ammo, reading "Ammo:" and the count;
            // weapons listed in MechCommon.SPECAMMO_WEAPONS with a non-empty remark show the
            // special ammo text of the active host instead.
            if (aw.get_weaponammo() > 0) {
                LayoutInflater li2 = LayoutInflater.from(getActivity());
                View ammoloc = li2.inflate(R.layout.weapontable_ammoloc_row, null);
                // if weapon needs spec ammo, show actual ammo
                String ammodesc = "Ammo:" + Integer.toString(aw.get_weaponammo());
                if ((aw.getRemark() != null) && (aw.getRemark().length() > 0)
                        && (aw.get_mechtech_wpn_id() > 0) &&
                        (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(aw.get_mechtech_wpn_id()))) {
                    ammodesc= ((standalone == 0) ? mf.ac : mfr.ac).getSpecAmmo(aw);

                }
                ((TextView) ammoloc.findViewById(R.id.bt_weaponammoloc)).setText(ammodesc);
                table.addView(ammoloc);
            }
            i++;
            lastbayname = aw.get_weaponbay();
        }

        // Cost uses grouping and no decimals, for example 1234567.0 becomes "1,234,567 C-Bill"
        // (separator depends on the default locale); zero or less shows "N/A".
        if (almd.get_cost() > 0) {
            setField(R.id.bt_cost,
                    String.format("%1$,.0f", almd.get_cost())
                            + " C-Bill");
        } else {
            setField(R.id.bt_cost, "N/A");
        }
        setField(R.id.bt_bv,
                Integer.toString(almd.get_bv()));
        String bv2 = Integer.toString(almd.get_bv2());
        setField(R.id.bt_bv2,
                bv2);
        // The BV2 row is hidden when the value is zero or less.
        CheckToHide(R.id.btTableRow37, bv2);
        setField(R.id.bt_weaponvalue, almd.get_weaponvalue());
        setField(R.id.bt_damagefactor, almd.get_damagefactor());
        setField(R.id.bt_maintenance, almd.get_maintenance());
        setField(R.id.bt_battleforce2, almd.get_battleforce2());

        // The placeholder layout is swapped for the detail layout only after all fields are
        // filled.
        rootView.findViewById(R.id.btnodetaillayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.btdetaillayout).setVisibility(View.VISIBLE);

    }

    /**
     * Converts the site markup before display: "<br>" to a line break, "&amp;" to "&", both accent
     * entities to a backtick, underscores and "&nbsp;" to spaces. A null string makes replace
     * throw, which the catch turns into an empty text.
     */
    public void setField(int viewid, String str) {
            TextView tv = (TextView) storedrootview.findViewById(viewid);
            try {
                tv.setText(str.replace("<br>", "\n").replace("&amp;", "&").replace("&acute;", "`")
                        .replace("&uml;", "`").replace("_", " ").replace("&nbsp;", " "));
            } catch (Exception exx) {
                tv.setText("");
            }
    }

    /**
     * Like setField's conversion but also handles "<br/>" and returns the text; it has no catch,
     * so a null string throws to the caller.
     */
    public String CleanField(String str) {
        return (str.replace("<br/>", "\n").replace("<br>", "\n").replace("&amp;", "&")
                .replace("&acute;", "`").replace("&uml;", "`")
                .replace("_", " ").replace("&nbsp;", " "));
    }

    /**
     * Shows the row only for a positive number: text with "." is parsed as a double, other text as
     * an int. For example "0.0" and "" hide, "12.5" and "7" show, and non-numeric text such as
     * "N/A" fails to parse and is hidden by the catch.
     */
    public void CheckToHide(int tableviewid, String text) {
        TableRow tv = (TableRow) storedrootview.findViewById(tableviewid);

        try {
            // empty object, hide
            if (text == null) {
                tv.setVisibility(View.GONE);
                return;
            }

            if (text.contains(".")) { // float
                double fvalue = Double.parseDouble(text);
                if ((fvalue <= 0) || (text.toLowerCase().contains("n/a"))) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                }
            } else { // int
                if ((text.length() == 0) || (Integer.parseInt(text) <= 0) || (text.toLowerCase().contains("n/a"))) {
                    tv.setVisibility(View.GONE);

                } else {
                    tv.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header and text together only when the string is longer than one character and
     * lacks "N/A"; otherwise both are hidden. Relies on storedrootview set by refreshDetail.
     */
    public void setFluffField(int textviewid, int headerviewid, String str) {
        TextView tv = (TextView) storedrootview.findViewById(textviewid);
        TextView th = (TextView) storedrootview.findViewById(headerviewid);

        if ((str.length() > 1) && (!str.contains("N/A"))) {
            tv.setText(str.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`")
                    .replace("_", " "));
            th.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        } else { // no fluff, hide
            th.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }

    }


    /**
     * Only browsing mode has an MFAero to add the unit to.
     */
    public void AddToRoster() {
        if (standalone == 0) {
            mf.AddToRoster(maero);
        }
    }

    /**
     * Used in roster mode, where mfr is set, to ask MFRoster to close the shown unit with -1.
     */
    public void CloseBT() {
        mfr.CloseUnit(-1);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
