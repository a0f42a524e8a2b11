/*
 * Shows the full detail sheet of one vehicle record, in one of two modes chosen in onCreateView.
 * Normal mode is hosted by MFVehicle and is used when the arguments carry no positive "unit_i"
 * (standalone 0). Roster mode is hosted by MFRoster and gets its id and pilot values from the
 * arguments (standalone 1). onCreateView takes the host's database handler and its shared vc and
 * mfc helpers, builds the AS card helper and wires the menu, button bar and scroll fade. onResume
 * either loads the vehicle by id or leaves loading to MFVehicle.ShowVehicle, and refreshDetail
 * rebuilds every block of the sheet from a VehicleDetail. The menu and button actions all read the
 * vehicle field, so refreshDetail or restored state must have set it first.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps its state in package-private fields that the lifecycle callbacks, refreshDetail and the
 * button actions share; most branches depend on the standalone flag.
 */
public class VehicleBattletechFragment2  extends Fragment implements Serializable {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    private static final long serialVersionUID = 1L;
    /**
     * Sentinel meaning "no unit". currentid starts at it, onResume loads from the roster database
     * only when currentid is greater than it, and CloseBT passes it to MFRoster.CloseUnit.
     */
    public static final int ARG_ID = -1;
    /**
     * Length in milliseconds of the toolbar fade started by handleScrollOnTitle.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 250;
    public static final String RULESENCODING = "utf-8";
    public static String DBRULESENCODING = "windows-1250";
    /**
     * Drawable used both as the page background and as the placeholder that ResetUnitImage puts
     * back when a vehicle has no picture.
     */
    private static final int EMPTY_IMAGE_RESOURCE = R.drawable.mfportable_vehicle_bg;
    LinearLayout cardcontainer;
    LinearLayout cardroot;
    AlphaStrikeCommon ascard;
    /**
     * Prefix of the third argument given to the picture download task, so LoadImage passes "V0".
     */
    private static final String UNIT_TYPE_PREFIX = "V";
    VehicleDetail vehicle;
    DatabaseHandler dbx;
    View myrootview;
    NestedScrollView myscrollview;
    ImageView unitimage;
    /**
     * Default pilot values. In roster mode they are overwritten from the arguments, or from saved
     * state when there are no arguments. Only gunnery is used for display, as the AS card skill in
     * roster mode.
     */
    int gunnery = 4;
    int piloting = 5;
    String crew = "";
    private Toolbar mToolbar;
    /**
     * Lets handleScrollOnTitle animate only when the scroll position crosses the header height,
     * not on every scroll event. True matches the toolbar being faded out.
     */
    private boolean mIsTheTitleContainerVisible = true;
    /**
     * Exactly one of mf and mfr is set, depending on the mode. The other stays null, and the
     * actions that need a particular host check for it.
     */
    MFVehicle mf = null;
    MFRoster mfr = null;
    /**
     * Copied from whichever host is present. refreshDetail refuses to render while either of vc
     * and mfc is null.
     */
    VehicleCommon vc = null;
    MFCommon mfc = null;
    /**
     * Id of the vehicle shown. onResume compares it with the loaded vehicle's id to decide whether
     * the sheet must be rebuilt.
     */
    int currentid = ARG_ID;
    int currenttype = 0;
    /**
     * Menu items captured by PrepareOptionsMenu each time the host prepares the menu.
     */
    MenuItem editbutton, simbutton, printbutton, sharebutton, textbutton, rosterbutton;
    /**
     * 0 for normal mode under MFVehicle, 1 for roster mode under MFRoster.
     */
    int standalone = 0;
    /**
     * Passed to the picture download task in LoadImage as its progress view.
     */
    LinearLayout downloadimageprogressbar;
    /**
     * SHOWUNITS is passed to every MFCommon.getMassUnit call. The two labels head the crit and
     * mass columns of the equipment rows.
     */
    private static boolean SHOWUNITS = false;
    private static String MASS_LABEL = "Tons";
    private static String CRIT_LABEL = "Space";
    /**
     * Button bar buttons. HandleButtonBar gives each one a listener that mirrors a menu action.
     */
    ImageButton action_unitedit, action_unitshare, action_unitexport, action_unitroster, action_unitalpha, action_unitpdf;

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create the
     * fragment.
     */
    public VehicleBattletechFragment2() {
    }

    /**
     * Only defers to super. The options menu is registered through a MenuProvider in onCreateView
     * instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Called from the MenuProvider's onCreateMenu and inflates the unitdetailfragment menu.
     */
    public void CreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.unitdetailfragment, menu);
    }

    /**
     * Called from onPrepareMenu. With a vehicle loaded, every item except sim is shown, and edit
     * is shown only in normal mode. Without a vehicle, every item is hidden. The roster item is
     * forced hidden in roster mode at the end.
     */
    public void PrepareOptionsMenu(@NonNull Menu menu) {
        editbutton = menu.findItem(R.id.action_edit);
        simbutton = menu.findItem(R.id.action_sim);
        printbutton = menu.findItem(R.id.action_print);
        sharebutton = menu.findItem(R.id.action_share);
        textbutton = menu.findItem(R.id.action_textformat);
        rosterbutton = menu.findItem(R.id.action_addtoroster);
        if (vehicle != null) {
            simbutton.setVisible(false);
            if (standalone == 0) {
                editbutton.setVisible(true);
            } else {
                editbutton.setVisible(false);
            }
            printbutton.setVisible(true);
            rosterbutton.setVisible(true);
            sharebutton.setVisible(true);
            textbutton.setVisible(true);
        } else {
            editbutton.setVisible(false);
            simbutton.setVisible(false);
            printbutton.setVisible(false);
            sharebutton.setVisible(false);
            textbutton.setVisible(false);
            rosterbutton.setVisible(false);
        }
        // Runs after the vehicle branch, which may have shown the roster item, so roster mode
        // never offers adding to the roster.
        if (standalone != 0) {
            rosterbutton.setVisible(false);
        }
    }


    /**
     * Dispatches menu clicks to the same actions the button bar uses. It returns true for the six
     * known ids so the host stops dispatching, and false for anything else.
     */
    public boolean OptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                EditUnit();
                return true;
            case R.id.action_print:
                PrintUnit();
                return true;
            case R.id.action_share:
                ShareUnit();
                return true;
            case R.id.action_textformat:
                ExportUnit();
                return true;
            case R.id.action_sim:
                SimUnit();
                return true;
            case R.id.action_addtoroster:
                // In roster mode the click is still consumed, but nothing happens.
                if (standalone == 0) {
                    AddUnitToRoster();
                }
                return true;
        }
        return false;
    }

    /**
     * Builds the view, picks the mode and host, and wires every listener. It loads no unit data
     * itself; onResume and refreshDetail do that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        myrootview = inflater.inflate(R.layout.unitbattletech, container, false);
        Bundle myarguments = getArguments();
        // getInt returns 0 for a missing key, so only a positive "unit_i" switches to roster mode.
        // For example, unit_i 42 gives standalone 1 and currentid 42, plus the pilot values from
        // the same bundle.
        if (myarguments != null && myarguments.getInt("unit_i") > 0) {
            standalone = 1;
            currentid = myarguments.getInt("unit_i");
            gunnery = myarguments.getInt("unitgunnery");
            piloting = myarguments.getInt("unitpiloting");
            crew = myarguments.getString("unitcrew");
        }
        // Saved state is read only when there are no arguments. Roster mode therefore keeps its
        // arguments, and onResume reloads the vehicle by id.
        if (myarguments == null && savedInstanceState != null) {
            vehicle = (VehicleDetail) savedInstanceState.getSerializable("vehicle");
            currentid = savedInstanceState.getInt("currentid");
            gunnery = savedInstanceState.getInt("gunnery");
            piloting = savedInstanceState.getInt("piloting");
            crew = savedInstanceState.getString("crew");
        }
        //Link to the parent activity
        if (standalone == 0) {
            mf = (MFVehicle) getActivity();
            dbx = mf.db;
            myrootview.findViewById(R.id.unitclosebutton).setVisibility(View.GONE);

        } else {
            mfr = (MFRoster) getActivity();
            // Roster mode uses the static database handler of MFRoster instead of an instance
            // field.
            dbx = MFRoster.db;
            myrootview.findViewById(R.id.unitclosebutton).setVisibility(View.VISIBLE);
        }
        // The provider is tied to the view lifecycle and active only while RESUMED, so the menu
        // goes away with the view. A failure to register is printed and the fragment works without
        // a menu.
        try {
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public void onPrepareMenu(@NonNull Menu menu) {
                    PrepareOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem item) {
                    return OptionsItemSelected(item);
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //DATA CONTROLS
        if (mf != null) {
            vc = mf.vc;
        } else if (mfr != null) {
            vc = mfr.vc;
        } else
            vc = null;

        if (mf != null) {
            mfc = mf.mfc;
        } else if (mfr != null) {
            mfc = mfr.mfc;
        } else
            mfc = null;
        //AS card
        cardroot = myrootview.findViewById(R.id.ascardroot);
        cardcontainer = myrootview.findViewById(R.id.unitascard);
        ascard = new AlphaStrikeCommon(getActivity(), dbx, cardroot, mfc, false, myrootview.findViewById(R.id.showascard), false);
        if (MFCommon.get_Preference("pref_ascard", getActivity())) {
            cardcontainer.setVisibility(View.VISIBLE);
            cardroot.setVisibility(View.VISIBLE);
        } else {
            cardcontainer.setVisibility(View.GONE);
            cardroot.setVisibility(View.GONE);
        }
        //Set the vars
        myscrollview = myrootview.findViewById(R.id.unitbtscroll);
        unitimage = myrootview.findViewById(R.id.unitimage);
        action_unitedit = myrootview.findViewById(R.id.action_unitedit);
        action_unitshare = myrootview.findViewById(R.id.action_unitshare);
        action_unitexport = myrootview.findViewById(R.id.action_unitexport);
        action_unitalpha = myrootview.findViewById(R.id.action_unitalpha);
        action_unitpdf = myrootview.findViewById(R.id.action_unitpdf);
        action_unitroster = myrootview.findViewById(R.id.action_unitroster);
        //Hide the share button, show the AS card and PDF buttons
        myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_unitalphacell).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);
        //Show or hide add to roster as per standalone/normal mode
        if (standalone == 0) {
            action_unitroster.setVisibility(View.VISIBLE);
        } else {
            action_unitroster.setVisibility(View.GONE);
        }
        //SET BACKGROUND
        ImageView mybackground;
        mybackground = myrootview.findViewById(R.id.backgroundimage);
        mybackground.setImageResource(R.drawable.mfportable_vehicle_bg);
        ((ImageView) myrootview.findViewById(R.id.unitimage)).setImageResource(R.drawable.mfportable_vehicle_bg);
        //SCROLL VIEW CONTROLS
        //Fade the toolbar title in and out while scrolling
        myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = myrootview.findViewById(R.id.unitbtscroll).getScrollY();
                handleScrollOnTitle(scrollY);
            }
        });
        (myrootview.findViewById(R.id.unitclosebutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseBT();
            }
        });
        //BUTTONBAR CONTROL
        HandleButtonBar(myrootview);
        return myrootview;
    }

    /**
     * In normal mode with a pending request (requestid above -1 and constraint 2), asks the host
     * to show that vehicle and marks the search as done. onResume applies the same test.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Testing standalone first short-circuits, so mf, which is null in roster mode, is not
        // dereferenced there.
        if (standalone != 1 && mf.requestid > -1 && mf.constraint == 2) {
            mf.ShowVehicle(mf.requestid, 0);
            mf.searched = true;
        }
    }

    /**
     * Decides where the vehicle comes from, rebuilds the sheet when needed, and falls back to the
     * empty placeholder.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean searchmech = false;
        boolean refreshtable = false;
        if (standalone == 1) {
            //ROSTER
            if (vehicle == null && currentid > ARG_ID && mfr != null) {
                ArrayList<String> favourites = new ArrayList<String>();
                try {
                    vehicle = MFRoster.db.getVehicle(currentid, favourites);
                    refreshtable = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshtable = false;
                }
            }
        } else {
            //VEHICLE FROM 'searchmechs'
            if (mf.requestid > ARG_ID && mf.constraint == 2) {
                //first time opening of the unit OR selecting another unit => load from id
                mf.ShowVehicle(mf.requestid, 0);
                mf.searched = true;
                searchmech = true;
            }
        }
        //Refresh only if the unit has been changed and it isn't being loaded by ShowVehicle()
        if (myrootview != null && vehicle != null && searchmech == false) {
            if ((myrootview.findViewById(R.id.unitdetail_weight) == null) || (currentid != vehicle.get_id()) || refreshtable == true) {
                refreshDetail(vehicle);
            }
        }
        // The unitdetail_weight row exists only after refreshDetail has built the general block,
        // so its absence means there is nothing to show.
        if (myrootview.findViewById(R.id.unitdetail_weight) == null) {
            //No detail loaded: show the empty placeholder
            ((FrameLayout) myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
            (myrootview.findViewById(R.id.refreshprogressbar)).setVisibility(View.GONE);
        }
    }

    /**
     * Each button plays buttonanim on itself and then calls the same action method as the matching
     * menu item.
     */
    public void HandleButtonBar(View view) {
        action_unitedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation btnLoad = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(btnLoad);
                EditUnit();
            }
        });
        action_unitexport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation btnLoad = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(btnLoad);
                ExportUnit();
            }
        });
        action_unitshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation btnLoad = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(btnLoad);
                ShareUnit();
            }
        });
        // The roster button is hidden in roster mode, and AddUnitToRoster acts only when mf is
        // set.
        action_unitroster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation btnLoad = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(btnLoad);
                AddUnitToRoster();
            }
        });
        action_unitalpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation btnLoad = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(btnLoad);
                SetAlpha();
            }
        });
        action_unitpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation btnLoad = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
                v.startAnimation(btnLoad);
                PrintUnit();
            }
        });
    }

    //Hides/shows buttons on the button bar
    public void SetButtorBarButtonVisibility() {
        if (vehicle != null && standalone == 0) {
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.GONE);
        }
        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);
        if (standalone == 0) {
            myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the vehicle and pilot values under the keys that onCreateView reads back when there
     * are no arguments. A failure is logged instead of rethrown.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putSerializable("vehicle", vehicle);
            outState.putInt("currentid", currentid);
            outState.putInt("gunnery", gunnery);
            outState.putInt("piloting", piloting);
            outState.putString("crew", crew);
        } catch (Exception e) {
            Log.e("detail:saveoninstance", e.getMessage());
        }
    }

    /**
     * Rebuilds the whole sheet from myvehicle and returns it, or returns null when vc or mfc is
     * missing. The vehicle field is assigned before that check, so the actions see the new vehicle
     * even if rendering is refused.
     */
    public VehicleDetail refreshDetail(VehicleDetail myvehicle) {
        //sanity check
        vehicle = myvehicle;
        if (vc == null || mfc == null) {
            MFCommon.NotifyUser("Couldn't find parent environment", getActivity());
            return null;
        }

        //set the current vals
        currentid = myvehicle.get_id();
        currenttype = MFVehicle.UNIT_TYPE_CODE;
        //The dontshowinvalid part
        String myvariant = myvehicle.get_varnt();
        // The host's dontshowinvalid flag decides whether the "(Invalid)" tag is removed from the
        // variant. Which host is asked depends on the mode.
        if (standalone == 1) {
            if (mfr.dontshowinvalid) {
                myvariant = myvariant.replace("(Invalid)", "");
            }
        } else {
            if (mf.dontshowinvalid) {
                myvariant = myvariant.replace("(Invalid)", "");
            }
        }

        // Example: name "Foo_Bar" and variant "A(Invalid)" with the flag set give variant "A",
        // then "Foo_Bar A", "Foo Bar A" and finally "FOO BAR A". The "&acute;" and "&uml;"
        // entities both become a backtick.
        String myunitname = myvehicle.get_name() + " " + myvariant;
        myunitname = myunitname.replace("&acute;", "`");
        myunitname = myunitname.replace("&uml;", "`");
        myunitname = myunitname.replace("_", " ");
        myunitname = myunitname.toUpperCase();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname), myunitname);

        // Keeps the tech text after the first "/", trimmed. With no slash, indexOf gives -1, so
        // the whole string is kept. For example, tech "Clan / Standard" with config "Tracked"
        // gives "Standard Clan Tracked".
        String myvtchname = myvehicle.get_tech().substring(myvehicle.get_tech().indexOf("/") + 1).trim();
        int myclassnum = myvehicle.get_mass() / 20;
        String myfullconfig = myvtchname + " " + (myvehicle.get_tech().contains("Clan") ? "Clan" : "Inner Sphere") + " " + myvehicle.get_config();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig), myfullconfig);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name), myunitname);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle), myfullconfig);
        // Returns to the top so a newly selected unit starts at its header.
        myrootview.findViewById(R.id.unitbtscroll).scrollTo(0, 0);

        LinearLayout mainblock = ((LinearLayout) myrootview.findViewById(R.id.unit_datablock));
        // Clears the previous unit's blocks, so rebuilding never appends duplicate rows.
        mainblock.removeAllViews();
        //GENERAL BLOCK
        LinearLayout myblock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_generalblock, getActivity(), mainblock, "");
        // The MF ID row appears only in normal mode and only when mfc.user_ttl is above 399.
        if (standalone == 0 && mfc.user_ttl > 399) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_mfid, getActivity(), myblock, "MF ID", Integer.toString(myvehicle.get_id()), "", "", "", "", true, false);
        }
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_tech, getActivity(), myblock, "Tech", myvehicle.get_tech(), "", "", "", "", true, false);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_config, getActivity(), myblock, "Config", myvehicle.get_config(), "", "", "", "", true, false);
        // This row's id is the marker that onResume looks for to tell whether a sheet has been
        // built.
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_weight, getActivity(), myblock, "Tonnage", MFCommon.dc.format(myvehicle.get_mass()) + " tons", "", "", "", "", true, false);

        //MOVEMENT AND ENGINE BLOCK
        myblock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_movementblock, getActivity(), mainblock, "Movement and Engine");
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_walking, R.id.unitbattletech_running}, getActivity(), myblock, new String[]{"Cruise MP", "Flank MP"}, new String[]{myvehicle.get_walking(), myvehicle.get_running()}, "", "", "", "", true, true);

        //JUMPING
        if (myvehicle.getNum_jumping() > 0 && !myvehicle.get_jumping().equals("0")) {
            //JumpMP - Alt movement type&label
            String jumplabel = "Jump MP";
            String jumplabel2 = "Jump jet type";
            if (myvehicle.isUmu()) {
                jumplabel = "Alt movement";
                jumplabel2 = "Alt movement type";
            }
            MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_jumping, R.id.unitbattletech_jumpjettype}, getActivity(), myblock, new String[]{jumplabel, jumplabel2}, new String[]{myvehicle.get_jumping(), myvehicle.getJumpjettype()}, CRIT_LABEL, myvehicle.get_jumping_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_jumping_mass(), 0, SHOWUNITS), true, true);
        }
        //Engine and suspension factor
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_enginerating, R.id.unitbattletech_enginetype, R.id.unitbattletech_suspensionfactor}, getActivity(), myblock, new String[]{"Engine rating", "Engine type", myvehicle.getSuspensionfactor() > 0 ? "Suspension factor" : ""}, new String[]{Integer.toString(myvehicle.get_enginerating()), myvehicle.get_enginetype(), Integer.toString(myvehicle.getSuspensionfactor())}, CRIT_LABEL, myvehicle.get_enginecrits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_enginemass(), 0, SHOWUNITS), true, true);
        // The engine upgrade and power amplifier rows are skipped when their text is "N/A" or
        // empty.
        if (!myvehicle.get_enginespec().equals("N/A") && myvehicle.get_enginespec().length() > 0) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_enginespec, getActivity(), myblock, "Engine upgrade", myvehicle.get_enginespec(), CRIT_LABEL, myvehicle.get_enginecrits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_enginespecmass(), 0, SHOWUNITS), true, true);
        }
        if (!myvehicle.get_poweramplifier().equals("N/A") && myvehicle.get_poweramplifier().length() > 0) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_enginepoweramplifier, getActivity(), myblock, "", myvehicle.get_poweramplifier(), CRIT_LABEL, myvehicle.get_poweramplifiercrits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_poweramplifiermass(), 0, SHOWUNITS), true, true);
        }
        //liftdive
        if (myvehicle.getLiftdiveequipment_mass() > 0) {
            String rotorclass = "";
            String rotortype = "";
            if (myvehicle.get_config().contains("V.T.O.L") || myvehicle.get_irotor() > 0) {
                rotorclass = "Rotor type";
                rotortype = myvehicle.getRotortype();
            }
            MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_liftequipment, R.id.unitbattletech_rotortype}, getActivity(), myblock, new String[]{"Lift Equipment", rotorclass}, new String[]{myvehicle.getLiftdiveequipment_name(), rotortype}, "", "", MASS_LABEL, MFCommon.dc.format(myvehicle.getLiftdiveequipment_mass()), true, true);
        }

        //Trailer hitch
        if (myvehicle.isTrailer_hitch_front() || myvehicle.isTrailer_hitch_rear() || myvehicle.isMso_dune_buggy() || myvehicle.isMso_flotation_hull() || myvehicle.isMso_environmental_sealing() || myvehicle.isMso_fully_amphibious() || myvehicle.isMso_limited_amphibious()) {
            String myoptions = "";
            myoptions += myvehicle.isTrailer_hitch_front() == true ? ",Trailer Hitch (Front)" : "";
            myoptions += myvehicle.isTrailer_hitch_rear() == true ? ",Trailer Hitch (Rear)" : "";
            myoptions += myvehicle.isMso_dune_buggy() == true ? ",Dune Buggy" : "";
            myoptions += myvehicle.isMso_flotation_hull() == true ? ",Flotation Hull" : "";
            myoptions += myvehicle.isMso_environmental_sealing() == true ? ",Environmental Sealing" : "";
            myoptions += myvehicle.isMso_limited_amphibious() == true ? ",Limited Amphibious" : "";
            myoptions += myvehicle.isMso_fully_amphibious() == true ? ",Fully Amphibios" : "";
            // setMsomass is called before getMso_mass is read for the row below.
            myvehicle.setMsomass();
            myoptions = myoptions.length() > 0 ? myoptions.substring(1) : myoptions;
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_movementoptions, getActivity(), myblock, "Chassis options", myoptions, CRIT_LABEL, myvehicle.getMso_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.getMso_mass(), 0, SHOWUNITS), true, true);
        }
        //STRUCTURE and EQUIPMENT BLOCK
        myblock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_internalblock, getActivity(), mainblock, "Structure");
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_internal, R.id.unitbattletech_internalpoints}, getActivity(), myblock, new String[]{"Internal type", "Points"}, new String[]{myvehicle.get_internaltype(), Integer.toString(myvehicle.get_internalpoints())}, CRIT_LABEL, myvehicle.get_internalcrits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_internalmass(), 0, SHOWUNITS), true, true);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cockpit, getActivity(), myblock, "Control Equipment", myvehicle.getCockpittype(), CRIT_LABEL, myvehicle.get_cockpitcrits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_cockpitmass(), 0, SHOWUNITS), true, false);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_crew, getActivity(), myblock, "Crew", myvehicle.get_crew(), CRIT_LABEL, myvehicle.get_crewcrits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_crewmass(), 0, SHOWUNITS), true, false);

        //ENGINE&EQUIPMENT
        if (!myvehicle.get_shielding().equals("N/A") && myvehicle.get_shielding().length() > 0) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_engineshielding, getActivity(), myblock, "", myvehicle.get_shielding().replace(":", ""), CRIT_LABEL, myvehicle.get_shieldingcrits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_shieldingmass(), 0, SHOWUNITS), true, true);
        }
        //turrets
        if (myvehicle.isTurret1()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_turret, getActivity(), myblock, "", "Turret", "", "", MASS_LABEL, MFCommon.getMassUnit(myvehicle.getTurretmass(), 0, SHOWUNITS), true, true);
        }
        if (myvehicle.isTurret2()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_turret, getActivity(), myblock, "", "Secondary Turret", "", "", MASS_LABEL, MFCommon.getMassUnit(myvehicle.getTurret2mass(), 0, SHOWUNITS), true, true);
        }
        //Equipment
        for (VehicleEquipment e : myvehicle.getVehicle_equipments()) {
            //skip the non-equipment parts
            if (!MFCommon.constainsAny(e.get_equipment(), vc.NONEQUIPMENT_PARTS)) {
                MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), myblock, "", e.get_equipment().replace("&,", "&").replace(":", ""), CRIT_LABEL, e.get_equipmentcrits(), MASS_LABEL, e.get_equipmentmass(), true, true);
            }
        }
        //HEAT MANAGEMENT BLOCK
        myblock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_heatblock, getActivity(), mainblock, "Heat management");
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_heatsink_type, R.id.unitbattletech_heatsinks, R.id.unitbattletech_heatsinks_in_engine}, getActivity(), myblock, new String[]{"Heat sink type", "Sinks"}, new String[]{myvehicle.get_heatsink_type(), Integer.toString(myvehicle.get_heatsink_capacity())}, CRIT_LABEL, myvehicle.get_heatsink_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_heatsink_mass(), 0, SHOWUNITS), true, true);
        if (myvehicle.isRadicalheatsinksystem()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_radicalhs, getActivity(), myblock, "Upgrades", "Radical Heat Sinks System", CRIT_LABEL, myvehicle.get_radicalheatsinksystem_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_radicalheatsinksystem_mass(), 0, SHOWUNITS), true, true);
        }

        //ARMOR BLOCK
        myblock = MFDatabaseHelper.AddBattletechBlock_w_Table(R.id.unitbattletech_armorblock, getActivity(), mainblock, "Armor");
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_armortype, R.id.unitbattletech_armorpoints}, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), new String[]{"Armor type", "Points"}, new String[]{myvehicle.get_armor_type(), Integer.toString(myvehicle.get_armor_points())}, CRIT_LABEL, myvehicle.get_armor_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_armor_tonnage(), 0, SHOWUNITS), true, true);
        if (myvehicle.armored_components_mass > 0) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_armored_comps, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), "", "Armored Components", "", 0, MASS_LABEL, MFCommon.getMassUnit(myvehicle.getArmored_components_mass(), 0, SHOWUNITS), true, true);
        }
        if (myvehicle.isArmored_motive_system()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_armored_comps, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), "", "Armored Motive System", CRIT_LABEL, myvehicle.getArmored_motive_system_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.getArmored_motive_system_mass(), 0, SHOWUNITS), true, true);
        }
        if (myvehicle.isSponsonturret()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_sponsonturret, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), "", "Sponson turret", CRIT_LABEL, myvehicle.getSponsonturret_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.getSponsonturret_mass(), 0, SHOWUNITS), true, true);
        }
        if (myvehicle.isPintle_mount()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_pintlemount, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), "", "Pintle mount", "", "", MASS_LABEL, MFCommon.getMassUnit(myvehicle.getPintle_mount_mass(), 0, SHOWUNITS), true, true);
        }

        // When rear-left armor exists, the sides are relabelled as forward sides and an extra
        // rear-sides row is added below. Otherwise plain left and right sides are shown.
        String leftl = "Left Side";
        String rightl = "Right Side";
        if (myvehicle.get_arleft() > 0) {
            leftl = "Left Forward";
            rightl = "Right Forward";
        }
        // The label "Chin Turret" is used only when second-turret internals exist and the config
        // contains "V.T.O.L". It names the primary turret row further down.
        String turretname = "Turret";
        if (myvehicle.get_iturret2() > 0 && myvehicle.get_config().contains("V.T.O.L")) {
            turretname = "Chin Turret";
        }
        // Each armor row takes three label/internal/armor triples for the left, centre and right
        // columns. An empty label with zeros leaves that cell empty, so Front sits alone in the
        // centre.
        MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(myblock), "", 0, 0, "Front", myvehicle.get_ifront(), myvehicle.get_afront(), "", 0, 0);
        MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(myblock), leftl, myvehicle.get_ileft(), myvehicle.get_aleft(), "", 0, 0, rightl, myvehicle.get_iright(), myvehicle.get_aright());
        // The centre of the rear-sides row holds the rotor only when rotor internals are positive.
        if (myvehicle.get_arleft() > 0) {
            MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(myblock), "Left Rear", myvehicle.get_irleft(), myvehicle.get_arleft(), myvehicle.get_irotor() > 0 ? "Rotor" : "", myvehicle.get_irotor(), myvehicle.get_arotor(), "Right Rear", myvehicle.get_irright(), myvehicle.get_arright());
        }
        MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(myblock), "", 0, 0, "Rear", myvehicle.get_irear(), myvehicle.get_arear(), "", 0, 0);
        // The second turret is listed as "Rear Turret". The primary turret uses the turretname
        // chosen above.
        if (myvehicle.get_iturret2() > 0) {
            MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(myblock), "", 0, 0, "Rear Turret", myvehicle.get_iturret2(), myvehicle.get_aturret2(), "", 0, 0);
        }
        if (myvehicle.get_iturret() > 0) {
            MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(myblock), "", 0, 0, turretname, myvehicle.get_iturret(), myvehicle.get_aturret(), "", 0, 0);
        }
        //EQUIPMENT BLOCK
        myblock = MFDatabaseHelper.AddBattletechBlock_w_Table(R.id.unitbattletech_equipmentblock, getActivity(), mainblock, "Equipment and Weapons");
        if (myvehicle.isCase_eq()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_case, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), "", "CASE Equipment", CRIT_LABEL, myvehicle.get_case_eq_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_case_eq_mass(), 0, SHOWUNITS), true, true);
        }
        if (myvehicle.isTarcomp()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_tarcomp, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), "", "Targeting computer", CRIT_LABEL, myvehicle.get_tarcomp_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_tarcomp_mass(), 0, SHOWUNITS), true, true);
        }
        if (myvehicle.isMast_eq()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_tarcomp, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), "", "Mast Equipment", CRIT_LABEL, myvehicle.get_mast_eq_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_mast_eq_mass(), 0, SHOWUNITS), true, true);
        }
        if (myvehicle.isBlueshield()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_blueshield, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), "", "Blue Shield Particle Field Damper", CRIT_LABEL, myvehicle.get_blueshield_crits(), MASS_LABEL, MFCommon.getMassUnit(myvehicle.get_blueshield_mass(), 0, SHOWUNITS), true, true);
        }
        //FCS
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_lrmfcstype, R.id.unitbattletech_mmlfcstype, R.id.unitbattletech_srmfcstype, R.id.unitbattletech_mmlfcstype}, getActivity(), MFDatabaseHelper.getBattletechContentContainer(myblock), new String[]{"LRM FCS", "MML FCS", "SRM FCS", "MRM FCS"}, new String[]{myvehicle.getLrmfcstype(), myvehicle.getMmlfcstype(), myvehicle.getSrmfcstype(), myvehicle.getMrmfcstype()}, "", "", "", "", true, true);
        //WEAPONS
        RefreshWeaponTable(myblock, 0);
        // The summary block shows BV1 with an optional C3 value, BV2 and cost. The C3 heading is
        // blank when that value is 0 or less.
        myblock = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_summaryblock, getActivity(), mainblock, "Summary");
        String mybv = Integer.toString(myvehicle.get_bv());
        String mybv2 = Integer.toString(myvehicle.get_bv2());
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_bv1, R.id.unitbattletech_bv1_w_c3}, getActivity(), myblock, new String[]{"Battle Value1 (BV1)", myvehicle.get_bv1_w_c3() > 0 ? "with C3" : ""}, new String[]{mybv, MFCommon.dc.format(myvehicle.get_bv1_w_c3())}, "", "", "", "", false, true);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_bv2, getActivity(), myblock, "Battle Value2 (BV2)", mybv2, "", "", "", "", true, false);
        // A cost of 0 or less is shown as "N/A" instead of a formatted amount.
        String mycost = myvehicle.get_cost() > 0 ? MFCommon.FormatMoney(myvehicle.get_cost()) + " C-Bill" : "N/A";
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cost, getActivity(), myblock, "Cost", mycost, "", "", "", "", true, false);
        //OK, setup the card
        if (standalone == 1) {
            ascard.skill = Integer.toString(gunnery);
        }
        // When RefreshAsData returns true and the host is MFVehicle, a card refresh is started
        // through the host's sync object. Its response is ignored.
        if (ascard.RefreshAsData(myvehicle)) {
            //If the card dirty, resync it with the server
            if (standalone == 0 && mf != null) {
                mf.sync.RefreshASCards(true, new MFSync.AsyncResponse() {
                    @Override
                    public void processFinish(int code, String result) {

                    }
                });
            }
        }
        //CUSTOM UNIT EVENT HANDLING
        if (standalone == 0) {
            (myblock.findViewById(R.id.unitbattletech_cost)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (standalone == 0) {
                        VehicleBattletechFragment2.this.mf.OpenCostCalc();
                    }
                }
            });
            (myblock.findViewById(R.id.unitbattletech_bv2)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (standalone == 0) {
                        VehicleBattletechFragment2.this.mf.OpenBVCalc();
                    }
                }
            });

            (myblock.findViewById(R.id.unitbattletech_bv1)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (standalone == 0) {
                        VehicleBattletechFragment2.this.mf.OpenBVCalc();
                    }
                }
            });
        }
        //EVENTHANDLING END

        FrameLayout ndl = (FrameLayout) myrootview.findViewById(R.id.nodetaillayout);
        if (ndl.getVisibility() != View.GONE) {
            ndl.setVisibility(View.GONE);
        }
        //Show the unit layout
        LinearLayout btl = (LinearLayout) myrootview.findViewById(R.id.unitbtlayout);
        if (btl.getVisibility() != View.VISIBLE) {
            btl.setVisibility(View.VISIBLE);
        }
        // Runs last because the button visibility and the picture both depend on the vehicle field
        // assigned at the top.
        SetButtorBarButtonVisibility();
        LoadImage();

        return myvehicle;
    }

    /**
     * With a non-empty picture file, starts a download task for the picture and its second image
     * into unitimage. The "pref_storepictures" preference is passed on, and the completion
     * callback does nothing. A null or empty file name shows the placeholder instead.
     */
    public void LoadImage() {
        if (vehicle.get_picturefile() != null) {
            String mypictr = vehicle.get_picturefile();
            String mythumb = vehicle.get_secondpic();
            if (vehicle.get_picturefile().length() > 0) {
                new PictureCache.DownloadImageTask(getActivity(), mfc, true, mfc.get_Preference("pref_storepictures"), unitimage, null, downloadimageprogressbar, new PictureCache.DownloadImageTask_AsyncResponse() {
                    @Override
                    public void processFinish(List<Integer> ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
                        // Do nothing, just download the relevant picture
                    }
                }).execute(mypictr, mythumb, UNIT_TYPE_PREFIX + 0);
            } else {
                ResetUnitImage();
            }
        } else {
            ResetUnitImage();
        }
    }

    /**
     * Puts back the placeholder drawable when the vehicle has no picture.
     */
    public void ResetUnitImage() {
        unitimage.setImageResource(EMPTY_IMAGE_RESOURCE);
    }

    /**
     * The threshold is the measured height of the header container. For example, with a 300 px
     * header, scrolling to 320 fades the toolbar in once, and scrolling back to 100 fades it out
     * once; the flag stops repeated animations between crossings.
     */
    private void handleScrollOnTitle(int scrollY) {
        mToolbar = (Toolbar) myrootview.findViewById(R.id.unittoolbar);
        if (scrollY >= myrootview.findViewById(R.id.unitheadercontainer).getMeasuredHeight()) {
            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = false;
            }
        } else {
            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Fades from 0 to 1 for VISIBLE and from 1 to 0 for anything else. setFillAfter keeps the
     * final alpha after the animation ends, while the view's visibility property is left
     * unchanged.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    //BUTTON FUNCTIONS
    //EDIT
    public boolean EditUnit() {
        if (mfc.get_PreferenceString("pref_userid").equals("9999")) {
            MFCommon.ShowDialog("You need a valid Vehicle Factory username and at least one login to use the Vehicle Editor", "Error", getActivity());
        } else {
            if (mf != null) {
                mf.EditVehicle("Default", vehicle.get_id());
            }
        }
        return true;
    }

    //PRINT PDF
    public boolean PrintUnit() {
        //download
        mfc.DownloadPDF(vehicle.get_id(), MFVehicle.UNIT_TYPE_CODE, DatabaseHandler.getFileName(currentid, MFVehicle.UNIT_TYPE_CODE));
        return true;
    }

    //ADD TO ROSTER
    public boolean AddUnitToRoster() {
        if (mf != null) {
            mf.AddToRoster(vehicle);
        }
        return true;
    }

    //SHARE
    public boolean ShareUnit() {
        if (vehicle.get_id() >= DatabaseHandler.LOCAL_ID_START) {
            MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
            return true;
        }
        String myurl = MFCommon.SHARE_VEHICLE + vehicle.get_id();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, myurl);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share Vehicle"));
        return true;
    }

    //EXPORT
    public boolean ExportUnit() {
        mfc.ShowExport(vehicle, MFVehicle.UNIT_TYPE_CODE);
        return true;
    }

    //SELECT UNIT, DISMISS THE FORM
    public boolean SelectUnit() {
        mf.SelectVehicle();
        return true;
    }

    //SIMULATE, NOT AVAILABLE FOR UNITS YET
    public boolean SimUnit() {
        return true;
    }

    /**
     * Toggles the AS card and stores the new state in "pref_ascard" straight away, so the next
     * onCreateView starts with it. Hiding plays cardanim_back and sets GONE only at the end so the
     * slide-out stays visible. Showing sets VISIBLE at the start so cardanim has something to
     * draw. The button is dimmed to half alpha while the card is shown.
     */
    public boolean SetAlpha() {
        if (cardroot.getVisibility() == View.VISIBLE) {
            Animation inanim = AnimationUtils.loadAnimation(getActivity(), R.anim.cardanim_back);
            inanim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardcontainer.setVisibility(View.GONE);
                    cardroot.setVisibility(View.GONE);
                    action_unitalpha.setAlpha(1.0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cardcontainer.startAnimation(inanim);
            MFCommon.set_Preference("pref_ascard", false, getActivity());
        } else {
            Animation inanim = AnimationUtils.loadAnimation(getActivity(), R.anim.cardanim);
            inanim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cardcontainer.setVisibility(View.VISIBLE);
                    cardroot.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    action_unitalpha.setAlpha(0.5f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cardcontainer.startAnimation(inanim);
            MFCommon.set_Preference("pref_ascard", true, getActivity());
        }
        return true;
    }

    //Close the unit card in roster mode
    public void CloseBT() {
        if (standalone != 0) {
            mfr.CloseUnit(ARG_ID);
        }
    }

    /**
     * Removes the "(IS)" and "(C)" tags and trims. For example, "Laser (IS)" becomes "Laser".
     */
    public String NormalizeMixed(String text) {
        text = text.replace("(IS)", "");
        text = text.replace("(C)", "");
        return text.trim();
    }

    /**
     * Loads the weapon lookup table into vc once, only if vc exists and the table is still null.
     */
    public void LoadWpnHash() {
        if (vc != null && vc.mechtech_wpn_hash == null) {
            vc.LoadWpnHash();
        }
    }

    /**
     * Looks up the weapon's _mechtech_wpn_id in vc's table. It returns null when the table is not
     * loaded, the id is absent, or the lookup throws, since the exception is swallowed.
     */
    public Mechtech_wpn GetMechtech_wpn(VehicleWeapon w) {
        Mechtech_wpn mechtech_wpn = null;
        try {
            if (vc.mechtech_wpn_hash != null) {
                mechtech_wpn = vc.mechtech_wpn_hash.get(w._mechtech_wpn_id);
            }
        } catch (Exception e) {

        }
        return mechtech_wpn;
    }

    /**
     * Appends a header row, one row per shown weapon, and then either a totals row or a "NO
     * WEAPONS" row to the table of mainblock. LoadWpnHash runs first so GetMechtech_wpn can find
     * entries.
     */
    public void RefreshWeaponTable(LinearLayout mainblock, int mode) {
        LoadWpnHash();
        TableLayout wpntable = MFDatabaseHelper.getBattletechTableContainer(mainblock);
        wpntable.addView((TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_row_header, null));
        double totalwp = 0;
        int i = 0;
        int weaponcnt = 0;
        int weaponheat = 0;
        int weaponcrit = 0;
        // i counts every weapon, hidden ones included, and is passed as the row number. Hiding the
        // second of three weapons therefore numbers the shown rows 1 and 3.
        for (VehicleWeapon w : vehicle.get_Vehicle_weapons()) {
            i++;
            boolean hidenw = false;
            boolean hide = false;
            // For non-weapons, the "pref_db_shownonweapons" preference decides the handling. When
            // it is set, the row is kept and passed hidenw; otherwise it is skipped entirely and
            // left out of the totals.
            if (vc.IsNonWeapon(w._mechtech_wpn_id)) {
                if (MFCommon.get_Preference("pref_db_shownonweapons", getActivity())) {
                    hidenw = true;
                } else {
                    hide = true;
                }
            }
            if (!hide) {
                // The ammo column shows vc.getSpecAmmo text for ids listed in SPECAMMO_WEAPONS,
                // and the plain ammo count for everything else.
                String mechtech_wpnshortname = Arrays.asList(VehicleCommon.SPECAMMO_WEAPONS).contains(w._mechtech_wpn_id) == true ? vc.getSpecAmmo(w) : Integer.toString(w.get_weaponammo());
                // Totals gather only shown rows. The heat sum is guarded so a failing heat getter
                // leaves it unchanged.
                weaponcrit += w.get_weaponcrits();
                totalwp += w.get_weaponmass();
                weaponcnt += w.get_weaponcnt();
                try {
                    weaponheat += w.get_weaponheat();
                } catch (Exception e) {
                }
                Mechtech_wpn mechtech_wpn = GetMechtech_wpn(w);
                String mywname = w.get_weaponname();

                MFDatabaseHelper.AddWeaponTableRow(-1, getActivity(), mfc, wpntable, i, w.get_weaponcnt(), mywname, w.get_mechtech_wpn_id(), Integer.toString(w.get_weaponheat()), w.get_weaponloc(), w.get_weaponammo(), mechtech_wpnshortname, w.get_weaponcrits(), w.get_weaponmass(), mechtech_wpn, mode, SHOWUNITS, hidenw);
            }
        }
        // i is greater than 0 whenever the list has any entry, even if every entry was hidden. In
        // that case the totals row shows zeros rather than the "NO WEAPONS" row.
        if (i > 0) {
            TableRow tablerow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_emptyrow, null);
            wpntable.addView(tablerow);
            // The totals row reuses the header layout and overwrites its cells with the sums. The
            // mass is formatted in the same mode as the rows.
            tablerow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable_row_header, null);
            ((TextView) tablerow.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(weaponcnt));
            ((TextView) tablerow.findViewById(R.id.bt_weaponname)).setText("Total");
            ((TextView) tablerow.findViewById(R.id.bt_weaponloc)).setText("");
            ((TextView) tablerow.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(weaponheat));
            ((TextView) tablerow.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(weaponcrit));
            ((TextView) tablerow.findViewById(R.id.bt_weaponmass)).setText(MFCommon.getMassUnit(totalwp, mode, SHOWUNITS));
            wpntable.addView(tablerow);
        } else {
            // Shown only when the vehicle has no weapon entries at all.
            TableRow tablerow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_na, null);
            MFDatabaseHelper.SetTextField(tablerow.findViewById(R.id.emptyrow_message), ":: NO WEAPONS ::");
            wpntable.addView(tablerow);
        }
    }


}
