/*
 * Shows one infantry unit's rule sheet inside a Fragment, hosted either by MFInfantry (standalone
 * 0) or by MFRoster (standalone 1). onCreateView picks the host from the arguments, takes the
 * database, the InfantryCommon and MFCommon helpers from that host, and wires the button bar, the
 * menu and the scroll listener. onResume finds the unit: in roster mode it loads it from the
 * roster database by currentid, and in MFInfantry mode it hands a pending request back to the
 * host. refreshDetail rebuilds every data block from an InfantryDetail, updates the Alpha Strike
 * card, the buttons and the picture. The fields infantry, currentid and standalone are shared
 * across these steps and are saved and restored through the instance-state bundle.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the shown unit, references to the host activity and helpers, and view handles as fields.
 * Most behaviour branches on standalone, so the host-specific calls through mf or mfr are only
 * reached in the matching mode.
 */
public class InfantryBattletechFragment2 extends Fragment implements Serializable {

    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final int ARG_ID = -1;
    public static final String RULESENCODING = "utf-8";
    static public String DBRULESENCODING = "windows-1250";

    private static final long serialVersionUID = 1L;
    /**
     * LoadImage appends "0" to this prefix and passes "I0" as the third argument of the picture
     * download task.
     */
    private static final String UNIT_TYPE_PREFIX = "I";
    private static String MASS_LABEL = "Weight";
    private static String CRIT_LABEL = "Slots";
    /**
     * Passed as the last argument of MFCommon.getMassUnit wherever a weight is formatted on this
     * sheet.
     */
    private static boolean SHOWUNITS = true;

    /**
     * Stays null until refreshDetail runs or the saved state is restored. PrepareOptionsMenu hides
     * every action while it is null.
     */
    InfantryDetail infantry;
    View myrootview;
    LinearLayout cardcontainer, cardroot;

    /**
     * In roster mode these defaults of 4, 5 and "" are replaced by the launch arguments or by the
     * saved state. Only gunnery is used later, as the Alpha Strike card skill.
     */
    int gunnery = 4;
    int piloting = 5;
    String crew = "";

    private static final int ALPHA_ANIMATIONS_DURATION = 250;
    /**
     * Records whether the header is still on screen, so the toolbar fade runs once per crossing
     * instead of on every scroll event.
     */
    private boolean mIsTheTitleContainerVisible = true;

    AlphaStrikeCommon ascard;
    DatabaseHandler dbx;
    private Toolbar mToolbar;

    /**
     * Placeholder drawable for the background and the unit picture, used until a download replaces
     * it or when the unit has no picture.
     */
    private static final int EMPTY_IMAGE_RESOURCE = R.drawable.mfportable_infantry_bg;

    NestedScrollView myscrollview;

    ImageButton action_unitedit, action_unitshare, action_unitexport, action_unitalpha, action_unitpdf, action_unitroster;
    ImageView unitimage;
    LinearLayout downloadimageprogressbar;

    MenuItem editbutton, simbutton, printbutton, sharebutton, textbutton, rosterbutton;

    MFInfantry mf = null;
    MFRoster mfr = null;
    InfantryCommon ic = null;
    MFCommon mfc = null;

    /**
     * -1 means no unit yet. refreshDetail sets it to the shown unit's id, and onResume compares
     * the two to decide whether to rebuild.
     */
    int currentid = -1;
    int currenttype = 0;

    int standalone = 0; // 0 - opened from MFInfantry, 1 - opened from the roster

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the MenuProvider's onCreateMenu and inflates the shared unit-detail menu.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.unitdetailfragment, menu);
    }

    /**
     * Looks the items up again on every prepare call. With a unit, the sim item is always hidden
     * and edit shows only under the MFInfantry host, while print, roster, share and text show.
     * Without a unit all six items are hidden. The last line hides the roster item in roster mode
     * whatever the branches above did.
     */
    public void PrepareOptionsMenu(Menu menu) {
        editbutton = menu.findItem(R.id.action_edit); simbutton = menu.findItem(R.id.action_sim);
        printbutton = menu.findItem(R.id.action_print); sharebutton = menu.findItem(R.id.action_share);
        textbutton = menu.findItem(R.id.action_textformat);  rosterbutton = menu.findItem(R.id.action_addtoroster);
        if (infantry != null) {
            simbutton.setVisible(false);
            if (standalone == 0) editbutton.setVisible(true); else editbutton.setVisible(false);
            printbutton.setVisible(true); rosterbutton.setVisible(true);
            sharebutton.setVisible(true); textbutton.setVisible(true);
        }
        else {editbutton.setVisible(false); simbutton.setVisible(false); printbutton.setVisible(false);
            sharebutton.setVisible(false); textbutton.setVisible(false); rosterbutton.setVisible(false); }
        if (standalone != 0) rosterbutton.setVisible(false);
    }

    /**
     * Returns the action's own result. In roster mode, add-to-roster reaches the break and returns
     * true without doing anything, and ids not listed return false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addtoroster:
                if (standalone == 0) return AddUnitToRoster();
                break;
            case R.id.action_sim:
                return SimUnit();
            case R.id.action_edit:
                return EditUnit();
            case R.id.action_print:
                return PrintUnit();
            case R.id.action_share:
                return ShareUnit();
            case R.id.action_textformat:
                return ExportUnit();
            default:
                return false;
        }
        return true;
    }

    /**
     * Inflates the sheet and decides the hosting mode. It binds the helpers from that host, sets
     * up the Alpha Strike card and button bar, and installs the menu and scroll listeners. No unit
     * data is drawn here; that waits for onResume or the host.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myrootview = inflater.inflate(R.layout.unitbattletech, container, false);
        Bundle extras = getArguments();

        // A positive "unit_i" argument marks a roster launch. Bundle.getInt returns 0 for a
        // missing key, so a fragment without that argument stays in MFInfantry mode (standalone
        // 0).
        if (extras != null && extras.getInt("unit_i") > 0) {
            standalone = 1;
            currentid = extras.getInt("unit_i");
            gunnery = extras.getInt("unitgunnery"); piloting = extras.getInt("unitpiloting"); crew = extras.getString("unitcrew");
        }

        // Saved state is read only when there are no arguments. A roster launch with arguments
        // keeps its argument values, and onResume reloads the unit from the database by currentid.
        if (extras == null && savedInstanceState != null) {
            infantry = (InfantryDetail) savedInstanceState.getSerializable("infantry");
            currentid = savedInstanceState.getInt("currentid"); gunnery = savedInstanceState.getInt("gunnery");
            piloting = savedInstanceState.getInt("piloting"); crew = savedInstanceState.getString("crew");
        }

        // The activity is cast to MFInfantry in mode 0 and to MFRoster otherwise. The database
        // comes from the MFInfantry instance field or from MFRoster's static field. The close
        // button is shown only for the roster.
        if (standalone == 0) { mf = (MFInfantry) getActivity(); dbx = mf.db; myrootview.findViewById(R.id.unitclosebutton).setVisibility(View.GONE);}
        else { mfr = (MFRoster) getActivity(); dbx = MFRoster.db; myrootview.findViewById(R.id.unitclosebutton).setVisibility(View.VISIBLE);}

        try {
            // The provider is bound to the view lifecycle at RESUMED, so the menu items follow
            // this view and are removed when it stops. A failure while registering is printed and
            // the fragment continues without menu items.
            requireActivity().addMenuProvider(new MenuProvider() {
                        @Override
                        public void onCreateMenu(Menu menu, MenuInflater inflater) {
                            CreateOptionsMenu(menu, inflater);
                        }

                        public void onPrepareMenu(Menu menu) {
                            PrepareOptionsMenu(menu);
                        }

                        // OptionsItemSelected's result is not used here and false is returned for
                        // every item, which tells the menu host the selection was not consumed.
                        public boolean onMenuItemSelected(MenuItem menuItem) {
                            OptionsItemSelected(menuItem);
                            return false;
                        }
                    },
                    getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception ex) { ex.printStackTrace(); }

        // ic and mfc come from whichever host was set above, and both stay null if neither was.
        // refreshDetail then refuses to draw and shows a notice.
        if (this.mf != null) ic = this.mf.ic;
        else if (this.mfr != null) ic = this.mfr.ic;
        else ic = null;

        if (this.mf != null) mfc = this.mf.mfc;
        else if (this.mfr != null) mfc = this.mfr.mfc;
        else mfc = null;

        cardroot = myrootview.findViewById(R.id.ascardroot); cardcontainer = myrootview.findViewById(R.id.unitascard);
        // The Alpha Strike card is drawn into cardroot. Its container's visibility follows the
        // "pref_ascard" preference that SetAlpha toggles, so the last choice carries over to new
        // views.
        ascard = new AlphaStrikeCommon(getActivity(),dbx, cardroot, mfc , false, myrootview.findViewById(R.id.showascard),false);
        if (MFCommon.get_Preference("pref_ascard", getActivity())) { cardcontainer.setVisibility(View.VISIBLE); cardroot.setVisibility(View.VISIBLE); }
        else { cardcontainer.setVisibility(View.GONE); cardroot.setVisibility(View.GONE); }

        myscrollview = myrootview.findViewById(R.id.unitbtscroll);

        unitimage = myrootview.findViewById(R.id.unitimage);
        action_unitedit = myrootview.findViewById(R.id.action_unitedit); action_unitshare = myrootview.findViewById(R.id.action_unitshare);
        action_unitexport = myrootview.findViewById(R.id.action_unitexport); action_unitalpha = myrootview.findViewById(R.id.action_unitalpha);
        action_unitpdf = myrootview.findViewById(R.id.action_unitpdf); action_unitroster = myrootview.findViewById(R.id.action_unitroster);
        // Starting layout of the button bar: share is hidden, Alpha and PDF are shown, and the
        // roster button shows only under MFInfantry. SetButtorBarButtonVisibility recomputes these
        // cells after each refresh.
        myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_unitalphacell).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);
        if (standalone == 0) action_unitroster.setVisibility(View.VISIBLE); else action_unitroster.setVisibility(View.GONE);

        ((ImageView)myrootview.findViewById(R.id.backgroundimage)).setImageResource(EMPTY_IMAGE_RESOURCE);
        ((ImageView)myrootview.findViewById(R.id.unitimage)).setImageResource(EMPTY_IMAGE_RESOURCE);

        myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
                // On every scroll change it reads the current vertical offset and hands it to
                // handleScrollOnTitle, which decides whether the toolbar should fade.
                int scrollY = myrootview.findViewById(R.id.unitbtscroll).getScrollY(); handleScrollOnTitle(scrollY);
            }
        });

        // -5- Set listener for the CLOSE title buttons

        myrootview.findViewById(R.id.unitclosebutton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // CloseBT does nothing under the MFInfantry host, where this button is hidden
                // anyway.
                CloseBT();
            }
        });

        // -7- HANDLE BUTTONBUTTON BAR

        HandleButtonBar(myrootview);

        return myrootview;
    }

    /**
     * Decides whether to draw the unit now, leave the drawing to the host, or show the empty
     * placeholder.
     */
    @Override
    public void onResume() {
        super.onResume();

        // refresh asks for a local rebuild. refreshdb means the host was asked to load the unit,
        // so this method must not rebuild with old data.
        boolean refresh = true; boolean refreshdb = false;

        if (standalone == 1) {
            // Only the first resume in roster mode with a valid id loads the unit from the roster
            // database, passing an empty favourites list. On later resumes the loaded unit is kept
            // and no forced rebuild is requested.
            if (infantry == null && currentid > -1 && mfr != null) {
                ArrayList<String> favourites = new ArrayList<String>();
                try {
                    infantry = MFRoster.db.getInfantry(currentid, favourites);
                } catch (Exception e) { e.printStackTrace(); refresh = false; }
            } else refresh = false;
        } else {
            // Under MFInfantry, a pending host request (requestid above -1 with constraint 2) is
            // handed back to the host's ShowInfantry, and searched is set. Otherwise nothing is
            // loaded here.
            if (mf.requestid > -1 && mf.constraint == 2) { refreshdb = true; refresh = false; mf.ShowInfantry(mf.requestid, 0); mf.searched = true; }
            else refresh = false;
        }
        if (myrootview != null && infantry != null && refreshdb == false) {
            // The weight row's id marks a finished sheet. A recreated view lacks it, so the sheet
            // is rebuilt even with refresh false. A unit whose id differs from currentid is also
            // redrawn.
            if (myrootview.findViewById(R.id.unitdetail_weight) == null || currentid != infantry.get_id()) refresh = true;
            if (refresh) refreshDetail(infantry);
        }

        // If the sheet is still not built, the "no detail" placeholder is shown and the progress
        // bar hidden. This assumes onCreateView already set myrootview.
        if (myrootview.findViewById(R.id.unitdetail_weight) == null) {
            ((FrameLayout) myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
        }
    }

    // -7-

    public void HandleButtonBar(View v) {

        // Each bar button plays the shared press animation and then calls the same action method
        // the matching menu item uses.
        action_unitedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                EditUnit();
            }
        });

        action_unitexport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ExportUnit();
            }
        });

        action_unitshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ShareUnit();
            }
        });

        action_unitroster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                AddUnitToRoster();
            }
        });


        action_unitalpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                SetAlpha();
            }
        });

        action_unitpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                PrintUnit();
            }
        });

    }

    /**
     * The edit cell needs a loaded unit and the MFInfantry host. The roster and share cells swap
     * by mode: MFInfantry shows roster and hides share, while the roster host shows share and
     * hides roster.
     */
    public void SetButtorBarButtonVisibility() {

        if (infantry != null && standalone == 0) myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.VISIBLE); else myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.GONE);

        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);

        if (standalone == 0) { myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.VISIBLE); myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE); }
        else { myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.GONE); myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.VISIBLE); }

    }

    // -0- MANAGE ONSAVE INSTANCE DATA

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            // The keys must match the ones read in onCreateView. InfantryDetail is stored through
            // putSerializable, so it travels whole in the bundle.
            savedInstanceState.putSerializable("infantry", infantry);
            savedInstanceState.putInt("currentid", currentid);
            savedInstanceState.putInt("gunnery", gunnery); savedInstanceState.putInt("piloting", piloting);
            savedInstanceState.putString("crew", crew);
        }
        catch (Exception e) {
            // Any failure while filling the bundle is logged and the rest of the state is skipped.
            Log.e("detail:saveoninstance", e.getMessage());
        }
    }

    // -1- REFRESHDETAIL

    public InfantryDetail refreshDetail(InfantryDetail id)
    {

        // The unit is stored before the environment check, so infantry stays set even when null is
        // returned because the host helpers are missing.
        infantry = id;
        if (ic == null || mfc == null) {
            MFCommon.NotifyUser("Couldn't find parent environment", getActivity());
            return null;
        }

        // Sets the identity the rest of the fragment uses: onResume compares currentid, and
        // PrintUnit names the PDF file with it.
        currentid = id.get_id();
        currenttype = MFInfantry.UNIT_TYPE_CODE;

        String temp, temp2; String variant = id.get_varnt();

        // When the active host's dontshowinvalid flag is set, the "(Invalid)" marker is removed
        // from the variant before the title is built.
        if (standalone == 1) { if (mfr.dontshowinvalid == true) variant = variant.replace("(Invalid)", ""); }
        else { if (mf.dontshowinvalid == true) variant = variant.replace("(Invalid)", ""); }

        temp = id.get_name() + " " + variant;
        // Builds the title from name and variant, maps the two HTML accent entities to a backtick,
        // turns underscores into spaces, then upper-cases it. For example, "Foot_Platoon" with
        // variant "(Rifle)" gives "FOOT PLATOON (RIFLE)".
        temp = temp.replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase();

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname), temp);
        String techpart = id.get_tech().substring(id.get_tech().indexOf("/") + 1).trim();
        boolean isclan = id.get_tech().contains("Clan");
        String subhead = "";
        // The platoon type is the subtitle in both the header and the collapsed toolbar.
        subhead = id.get_platoon_type();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig), subhead);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name), temp);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle), subhead);

        // Each refresh starts at the top of the sheet.
        myrootview.findViewById(R.id.unitbtscroll).scrollTo(0, 0);
        LinearLayout blockroot, table;
        LinearLayout blockrow;

        // *********************************************** BLOCK CREATION ***************************************************************************************************************************************

        // blockroot: where the blocks and the table needs to be attached
        // table: the empty table that needs to be placed in the block's row
        // blockrow: the block itself with title and empty table

        blockroot = (LinearLayout) myrootview.findViewById(R.id.unit_datablock); blockroot.removeAllViews();
        // Start data block creation
        blockrow = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_generalblock, getActivity(), blockroot, "");

        // The MF ID row appears only under the MFInfantry host when user_ttl is 400 or more.
        if (standalone == 0 && mfc.user_ttl > 399) MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_mfid, getActivity(), blockrow, "MF ID", Integer.toString(id.get_id()), "", "", "", "", true, false);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_tech, getActivity(), blockrow, "Tech", id.get_tech(), "", "", "", "", true, false);
        // For example, squad size 7, platoon size 4 and 28 troopers gives "7 x 4 [28]".
        String squadconfig = Integer.toString(id.get_squad_size()) + " x " + Integer.toString(id.get_platoon_size()) + " [" + Integer.toString(id.get_troopers()) + "]";
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_platoontype, getActivity(), blockrow, "Composition (Squads x Platoons) [Troopers]", squadconfig, "", "", "", "", true, false);
        // This row's id, R.id.unitdetail_weight, is the marker onResume checks to know the sheet
        // is built, so it must keep this id.
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_weight, getActivity(), blockrow, "Transport weight", MFCommon.dc.format(id.get_mass()) + " tons", "",  "", "", "", true, false);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_equipmentrating, getActivity(), blockrow, "Equipment Rating", id.get_equipment_rating(), "", "", "", "", true, false);

        // The general block is kept in a variable so the motive row can be added to it after the
        // movement block is created.
        LinearLayout generalblock = blockrow;
        blockrow = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_movementblock, getActivity(), blockroot, "Movement");
        // the motive type row goes to the general block
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_config, getActivity(), generalblock, "Motive type", id.getMotive_type(), "", "", "", "", true, false);
        // Reads the _jumping field directly. Jump MP is added only when it is not "0", so walking
        // "1" and jumping "3" show as "1 / 3".
        temp=id.get_walking(); if (id._jumping.equals("0")==false) temp = temp + " / " + id.get_jumping();
        // Shows motive type, movement and weight per trooper side by side. The weight comes from
        // the motive type record, formatted to one place by getMassUnit.
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitdetail_config, R.id.unitbattletech_walking, R.id.unitbattletech_weightpertrooper },  getActivity(), blockrow, new String[]{"Motive type", "Movement", "Trooper weight"}, new String[]{id.getMotive_type(), temp, MFCommon.getMassUnit(id.getInfantryMotiveType().weight_per_trooper, 1, SHOWUNITS)}, "", "", "", "", true, true);

        // The encumbrance row is added only when a cause text exists. Rows with id -1 are never
        // looked up again.
        if (id.encumberance_cause.length() > 0) MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), blockrow, "Encumberance cause", id.encumberance_cause, "", "", "", "", true, true);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_prohibitedterrain, getActivity(), blockrow, "Prohibited Terrain", id.getInfantryMotiveType().prohibited_terrain, "", "", "", "", true, true);

        // The next line picks these labels. A beast mount (motive id 9) with a creature that is
        // not "Large" is counted per creature; every other unit uses squad and platoon wording.
        // The same labels are reused in the Organization block.
        String a1 = "";
        String a2 = "";
        // motive type 9: beast mounted
        if (id.getInfantryMotiveType().id == 9 && id.getBeastMount() != null && id.getBeastMount().creature_size.equals("Large") == false) { a1 = "Troopers on creature"; a2 = "Creatures in platoon"; } else { a1 = "Troopers in squad"; a2 = "Squads in platoon"; }
        // Creature rows need both the beast motive type and a mount record. Without the record the
        // motive type alone produces no creature rows.
        if (id.getInfantryMotiveType().id == 9 && id.getBeastMount() != null) {
            MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1, -1, -1}, getActivity(), blockrow, new String[]{"Creature type", "Size", "MP (Type)", "Weight per creature"}, new String[]{id.getBeast_mount(), id.getBeastMount().creature_size, id.getBeastMount().mp + " (" + id.getBeastMount().mp_type + ")", MFCommon.getMassUnit(id.getBeastMount().weight, 1, SHOWUNITS)}, "", "", "", "", true, true);
            MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1}, getActivity(), blockrow, new String[]{"Number of creatures", "Terrain restrictions"}, new String[]{Integer.toString(id.getBeast_mount_number()), id.getBeastMount().terrain_restrictions}, "", "", "", "", true, true);
            // The last two cells reuse the a1/a2 labels, so their headings match how the troopers
            // and creatures are counted.
            MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1, -1, -1}, getActivity(), blockrow, new String[]{"Bonus damage", "Attacker to hit", a1, a2}, new String[]{id.getBeastMount().bonus_damage, id.getBeastMount().attacker_to_hit, Integer.toString(id.getBeastMount().troops_per_creature), Integer.toString(id.getBeastMount().creates_per_platoon) }, "", "", "", "", true, true);
            MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), blockrow, "Additional rules", id.getBeastMount().addition_rules, "", "", "", "", true, true);
        }

        blockrow = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_internalblock, getActivity(), blockroot, "Organization");

        temp2 = Integer.toString(id.get_troopers());
        // Oversized units show troopers per platoon times sub-platoons. For example, 30 per
        // platoon in 2 sub-platoons shows "30 x 2" instead of "60".
        if (id.isOversized()) temp2 = Integer.toString(id.getOne_platoon_troopers()) + " x " + Integer.toString(id.getSub_platoons());

        // The fourth cell shows the motive type's maximum_breakdown_level under the heading
        // "Min.breakdown".
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_squad_size, R.id.unitbattletech_platoon_size, R.id.unitbattletech_troopers, R.id.unitbattletech_min_breakdown}, getActivity(), blockrow, new String[]{a1, a2, "Troopers",  "Min.breakdown"}, new String[]{Integer.toString(id.get_squad_size()), Integer.toString(id.get_platoon_size()),  temp2, Integer.toString(id.getInfantryMotiveType().maximum_breakdown_level)}, "", "", "", "", true, true);

        blockrow = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_armorblock, getActivity(), blockroot, "Armor");
        // The armour name comes from the first that applies: infantry_armor when infantry_armor_id
        // is positive, then _armor when it is non-empty, otherwise "None".
        if (id.infantry_armor_id > 0) temp = id.infantry_armor; else if (id._armor != null && id._armor.length() > 0) temp = id._armor; else temp = "None";
        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_armortype, R.id.unitbattletech_armorpoints }, getActivity(), blockrow, new String[]{"Armor type", "Damage divisor"}, new String[]{temp, id._damage_divisor}, "", "", "", "", true, true);

        if (id.getInfantryArmor() != null) {
            // The stealth details are drawn only when the armour's id is one of
            // InfantryCommon.STEALTH_ARMORS.
            if ( Arrays.asList(InfantryCommon.STEALTH_ARMORS).contains(id.getInfantryArmor().id) == true) {

                // Each name is added with a leading ", " and the first two characters are cut off.
                // For example, systems A and B build ", A, B", which becomes "A, B". With no
                // systems, no row is added.
                temp = ""; for (InfantryCommon.StealthArmorType sat : id.stealth_systems) { temp = temp + ", " + sat.name; } if (temp.length()>0) { temp = temp.substring(2); MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), blockrow, "Stealth systems", temp, "", "", "", "", true, true); }

                // Each of the three cells is blank when its data is missing. Camo and IR modifiers
                // are joined with "/", and the ECM cell appears only when ecm_effect is set.
                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{-1, -1, -1}, getActivity(), blockrow, new String[]{(id.camo_mods != null ? "Camo To-Hit:" : ""), (id.ir_mods != null ? "IR To-Hit" : ""), (id.ecm_effect ? "ECM Effect" : "")}, new String[]{(id.camo_mods != null ? MFCommon.str_join_integers("/", Arrays.asList(id.camo_mods)) : ""), (id.ir_mods != null ? MFCommon.str_join_integers("/", Arrays.asList(id.ir_mods)) : ""), (id.ecm_effect ? "Invisible to Probes" : "")}, "", "", "", "", true, true);

            }
        }

        blockrow = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_equipmentblock, getActivity(), blockroot, "Equipment, Specialization");
        // The anti-Mech row appears only when the kit weight is positive, with the weight in the
        // second label/value pair.
        if (id.swarmattack_tons > 0) MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_ba_swarm, getActivity(), blockrow, "", "Anti-Mech Trained", "", "", "Anti-Mech kit weight", MFCommon.getMassUnit(id.swarmattack_tons, 1, SHOWUNITS), true, true);
        // The three helpers each add their row only when their list is non-empty, so the block can
        // stay empty apart from its title.
        RefreshSpecialization(blockrow);
        RefreshXCT(blockrow);
        RefreshAugmentation(blockrow);

        // Loads the weapon lookup table once, before the field gun lookup below needs it.
        LoadWpnHash();
        blockrow = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_weaponblock, getActivity(), blockroot, "Weapons");
        if (id.get_weapon1_count() > 0)  {
            LinearLayout dw1 = MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_weapon1_cnt, R.id.unitbattletech_weapon1_name}, getActivity(), blockrow, new String[]{"Qty", "Primary Weapon/Equipment"}, new String[]{Integer.toString(id.get_weapon1_count()), id.get_weapon1()}, "", "", "", "", true, true); 
            // A long press opens the rules for the weapon's database id and always consumes the
            // event. Any error from the rules dialog is dropped.
            dw1.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) { try { ShowRules(id._mechtech_wpn_id); } catch (Exception e) { }; return true; } });
        }
        if (id.get_weapon2_count() > 0)  {
            // The secondary weapon row also shows how many are carried per squad.
            LinearLayout dw2 = MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_weapon2_cnt, R.id.unitbattletech_weapon2_per_squad, R.id.unitbattletech_weapon2_name}, getActivity(), blockrow, new String[]{"Qty", "per Squad", "Secondary Weapon/Equipment"}, new String[]{Integer.toString(id.get_weapon2_count()), Integer.toString(id.weapon2_per_squad) , id.get_weapon2()}, "", "", "", "", true, true); 
            dw2.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) { try { ShowRules(id._mechtech_wpn_id_support); } catch (Exception e) { }; return true; } });
        }

        if (id.primary_special_features != null && id.primary_special_features.size() > 0) {
            temp = "";
            // Only features flagged true that also have a display name in
            // ic.weapon_special_features are collected. For example, two of them build ",X,Y" and
            // the leading comma is removed to give "X,Y". The row is still added when nothing
            // qualifies.
            for (String feature : id.primary_special_features.keySet()) {
                if (id.primary_special_features.get(feature) == true && ic.weapon_special_features.get(feature) != null) temp = temp + "," + ic.weapon_special_features.get(feature);
            }
            if (temp.length() > 0) temp = temp.substring(1);
            MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), blockrow, "Special features", temp, "", "", "", "", true, true);
        }

        // Primary damage needs only a non-null list, while zero-hex damage below also needs at
        // least one entry. Damage strips use one background for every cell; range strips use a
        // second one for the cell that starts at range 0.
        if (id.final_primary_damage != null) {
            table = MFDatabaseHelper.AddHorizontalScrollRow(R.id.unitbattletech_standarddamages, getActivity(), blockrow, "Standard damage by trooper", true);
            RefreshDamageCells(table, id.final_primary_damage, R.drawable.squarebg_red, R.drawable.squarebg_red);
        }

        if (id.final_zero_hex_damage != null && id.final_zero_hex_damage.size() > 0) {
            table = MFDatabaseHelper.AddHorizontalScrollRow(R.id.unitbattletech_zerohexdamages, getActivity(), blockrow, "Zero hex damage by trooper", true);
            RefreshDamageCells(table, id.final_zero_hex_damage, R.drawable.squarebg_purple2, R.drawable.squarebg_purple2);
        }

        if (id.final_primary_ranges != null) {
            table = MFDatabaseHelper.AddHorizontalScrollRow(R.id.unitbattletech_ranges, getActivity(), blockrow, "Standard to-hit modifiers by range", true);
            RefreshDamageCells(table, id.final_primary_ranges, R.drawable.squarebg_green, R.drawable.squarebg_green2);
        }

        // The disposable weapon's damage and range strips appear only when the unit carries at
        // least one disposable weapon.
        if (id.getDisposable_weapon_count() > 0)  {
            LinearLayout dwd = MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_disposableweapon_cnt, R.id.unitbattletech_disposableweapon_name}, getActivity(), blockrow, new String[]{"Qty", "Disposable Weapon/Equipment"}, new String[]{Integer.toString(id.getDisposable_weapon_count()), id.getDisposable_weapon()}, "", "", "", "", true, true);
            dwd.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) { try { ShowRules(id.disposable_weapon_mechtech_wpn_id); } catch (Exception e) { }; return true; } });
            if (id.final_disposable_damage != null) {
                table = MFDatabaseHelper.AddHorizontalScrollRow(R.id.unitbattletech_disposabledamages, getActivity(), blockrow, "Disposable weapon damage by trooper", true);
                RefreshDamageCells(table, id.final_disposable_damage, R.drawable.squarebg_red, R.drawable.squarebg_red);
            }
            if (id.final_disposable_ranges != null) {
                table = MFDatabaseHelper.AddHorizontalScrollRow(R.id.unitbattletech_disposableranges, getActivity(), blockrow, "Disposable weapon to-hit modifiers by range", true);
                RefreshDamageCells(table, id.final_disposable_ranges, R.drawable.squarebg_green, R.drawable.squarebg_green2);
            }
        }

        if (id.getField_gun_count() > 0)  {
            // The stats row needs a hit in the weapon table and is skipped otherwise. The value
            // shown as Crew is the record's _mass field.
            Mechtech_wpn mfg = GetMechtech_wpn(id.field_gun_mechtech_wpn_id);
            LinearLayout dwfg = MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{ R.id.unitbattletech_fieldgun_cnt, R.id.unitbattletech_fieldgun_name , R.id.unitbattletech_fieldgun_ammo }, getActivity(), blockrow, new String[]{"Qty", "Field Gun", "Ammo"}, new String[]{Integer.toString(id.getField_gun_count()), id.getField_gun(), Integer.toString(id.getField_gun_ammo())}, "", "", "", "", true, true);
            if (mfg != null) MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), blockrow, "Field gun stats (per gun)", "Range:" + mfg._rangetxt + ", Damage:" + mfg._damage + ", Crew:" + mfg._mass, "", "", "", "", true, true);
            dwfg.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) { try { ShowRules(id.field_gun_mechtech_wpn_id); } catch (Exception e) { }; return true; } });
        }

        blockrow = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_summaryblock, getActivity(), blockroot, "Summary");
        // BV 2 - 0
        temp2 = Integer.toString(id.get_bv()); String temp3 = Integer.toString(id.get_bv2());
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_bv2, getActivity(), blockrow, "Battle Value2 (BV2)", temp3, "", "", "", "", true, false);
        // Costs of zero or less show "N/A"; positive ones are formatted by MFCommon.FormatMoney
        // and followed by "C-Bill".
        temp2 = (id.get_cost() > 0) ? MFCommon.FormatMoney(id.get_cost()) + " C-Bill" : "N/A";
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cost, getActivity(), blockrow, "Cost", temp2, "", "", "", "", true, false);

        // In roster mode the pilot's gunnery becomes the card's skill before the card data is
        // recalculated.
        if (standalone == 1) ascard.skill = Integer.toString(gunnery);
        boolean refreshed = ascard.RefreshAsData(id);
        // When the card data changed under the MFInfantry host, the host's sync refreshes its
        // Alpha Strike cards. Its callback is empty.
        if (refreshed == true && standalone == 0 && mf != null) {
            mf.sync.RefreshASCards(true, new MFSync.AsyncResponse() {
                public void processFinish(int code, String result) {
                }
            });
        }

        // OPEN COST AND BV CALCS
        if (standalone == 0) {
            // The cost and BV2 rows open the host's calculators, so they are made tappable only
            // under MFInfantry. The check inside the listener repeats the outer one.
            blockrow.findViewById(R.id.unitbattletech_cost).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (standalone == 0) mf.OpenCostCalc();
                }
            });

            blockrow.findViewById(R.id.unitbattletech_bv2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (standalone == 0) mf.OpenBVCalc();
                }
            });

        }

        // -----------------------------------------------------------DETAIL COMPONENT IS FILLED, HIDE NODETAIL COMP AND SHOW DETAIL -----------------------------------------------

        FrameLayout nodetaillayout = myrootview.findViewById(R.id.nodetaillayout);
        // Swaps the placeholder for the filled sheet, changing visibility only when it differs.
        if (nodetaillayout.getVisibility() != View.GONE) nodetaillayout.setVisibility(View.GONE);
        LinearLayout unitmaindetail = myrootview.findViewById(R.id.unitbtlayout);
        if (unitmaindetail.getVisibility() != View.VISIBLE) unitmaindetail.setVisibility(View.VISIBLE);

        // --------------- ADJUST ACTION BAR BUTTONS ------- //

        SetButtorBarButtonVisibility();

        // The picture loads last, after infantry has been set to this unit.
        LoadImage();

        return infantry;
    }

    /**
     * Without a picture file, or with an empty one, the placeholder is shown. Otherwise an async
     * download gets both picture names plus "I0" and puts the result into unitimage. Whether the
     * file is stored depends on the "pref_storepictures" preference, and the completion callback
     * does nothing.
     */
    public void LoadImage() {
        if (infantry.get_picturefile() == null) ResetUnitImage();
        else {
            String s = infantry.get_picturefile(); String s2 = infantry.get_secondpic();
            if (infantry.get_picturefile().length() > 0) {
                PictureCache.DownloadImageTask task = new PictureCache.DownloadImageTask(getActivity(), mfc, true, mfc.get_Preference("pref_storepictures"), unitimage, null, downloadimageprogressbar, new PictureCache.DownloadImageTask_AsyncResponse() {
                    @Override
                    public void processFinish(List<Integer> ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
                    }
                });
                task.execute(s, s2, UNIT_TYPE_PREFIX + "0");
            } else ResetUnitImage();
        }
    }

    /**
     * Puts the placeholder drawable back into the unit picture.
     */
    public void ResetUnitImage() {
        unitimage.setImageResource(EMPTY_IMAGE_RESOURCE);
    }

    // GUI FUNCTIONS

    // -5-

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

    // -6-

    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = ((visibility == View.VISIBLE)) ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    // ----------------- MENU AND BUTTON BAR FUNCTIONS


    //-0-

    public boolean EditUnit() {
        if (mfc.get_PreferenceString("pref_userid").equals("9999")) MFCommon.ShowDialog("You need a valid Infantry Factory username and at least one login to use the Infantry Editor", "Error", getActivity());
        else { if (mf != null) mf.EditInfantry("Default", this.infantry.get_id()); }
        return true;
    }

    //-1-

    public boolean PrintUnit() {
        mfc.DownloadPDF(this.infantry.get_id(), MFInfantry.UNIT_TYPE_CODE, DatabaseHandler.getFileName(currentid, MFInfantry.UNIT_TYPE_CODE));

        return true;
    }

    //-2-

    public boolean AddUnitToRoster() {
        if (mf != null) mf.AddToRoster(this.infantry);
        return true;
    }

    //-3-

    public boolean ShareUnit() {
        String temp;
        if (this.infantry.get_id() >= DatabaseHandler.LOCAL_ID_START) { MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity()); return true; }
        temp = MFCommon.DISPLAY_WEB_INFANTRY + this.infantry.get_id();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, temp);
        startActivity(Intent.createChooser(sharingIntent, "Share Infantry"));
        return true;
    }

    //-4-

    public boolean ExportUnit() {
        mfc.ShowExport(this.infantry, MFInfantry.UNIT_TYPE_CODE);
        return true;
    }

    //-5-

    public boolean SelectUnit() {
        mf.SelectInfantry();
        return true;
    }

    //-6-

    public boolean SimUnit() {
        return true;
    }

    // -7-

    public boolean SetAlpha() {
        if (cardroot.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cardanim_back);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    cardcontainer.setVisibility(View.GONE);
                    cardroot.setVisibility(View.GONE);
                    action_unitalpha.setAlpha(1f);
                }
            });
            cardcontainer.startAnimation(anim);
            MFCommon.set_Preference("pref_ascard", false, getActivity());
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cardanim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cardcontainer.setVisibility(View.VISIBLE);
                    cardroot.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    action_unitalpha.setAlpha(0.5f);
                }
            });
            cardcontainer.startAnimation(anim);
            MFCommon.set_Preference("pref_ascard", true, getActivity());
        }
        return true;
    }

    //-8-

    public void CloseBT() { if (standalone != 0) mfr.CloseUnit(-1); }

    /**
     * Removes "(IS)" and "(C)" wherever they occur, then trims. For example, "Laser (IS)" gives
     * "Laser".
     */
    public String NormalizeMixed(String mixed) {
        String retval;
        retval = mixed.replace("(IS)", "");
        retval = retval.replace("(C)", "");
        retval = retval.trim();
        return retval;
    }

    /**
     * Loads the weapon table only once, and only when ic is present.
     */
    public void LoadWpnHash() {
        if (ic != null && ic.mechtech_wpn_hash == null) ic.LoadWpnHash();
    }

    /**
     * Returns null when the table is not loaded, when the id is absent, or on any exception,
     * including a null ic.
     */
    public Mechtech_wpn GetMechtech_wpn(int id) {
        Mechtech_wpn mw = null;
        try { if (ic.mechtech_wpn_hash != null) mw = ic.mechtech_wpn_hash.get(id); } catch (Exception e) { }
        return mw;
    }

    /**
     * Each label's index matches its list position, so the long-press callback can look up the
     * specialization and show its dialog.
     */
    public void RefreshSpecialization(LinearLayout parent) {
        int i = 0; LinearLayout row;
        if (infantry.specializedInfantry != null && infantry.specializedInfantry.size() > 0) {
            row = MFDatabaseHelper.AddContainerRow(R.id.unitbattletech_specialization, getActivity(), parent, "Specialization", true); row.removeAllViews();
            for (InfantryCommon.SpecializedInfantry sa : infantry.specializedInfantry) {
                MFDatabaseHelper.AddLabel(-1, getActivity(), row, sa.name, i, R.drawable.squarebg_blue, new MFDatabaseHelper.OnLongClick() {@Override public void onLongClick(int quirkid) {ShowSpecialization(infantry.specializedInfantry.get(quirkid)); } });
                i++;
            }
        }
    }

    /**
     * These labels have no long-press action.
     */
    public void RefreshXCT(LinearLayout parent) {
        int i = 0; LinearLayout row;
        if (infantry.xctTroop != null && infantry.xctTroop.size() > 0) {
            row = MFDatabaseHelper.AddContainerRow(R.id.unitbattletech_xct, getActivity(), parent, "Xenoplanetary condition training", true); row.removeAllViews();
            for (InfantryCommon.XCTTroop xct : infantry.xctTroop) {
                MFDatabaseHelper.AddLabel(-1, getActivity(), row, xct.name, i, R.drawable.squarebg_red, new MFDatabaseHelper.OnLongClick() {@Override public void onLongClick(int quirkid) {} });
                i++;
            }
        }
    }

    /**
     * As for specializations, the label index picks the augmentation shown on long press.
     */
    public void RefreshAugmentation(LinearLayout parent) {
        int i = 0; LinearLayout row;
        if (infantry.augs != null && infantry.augs.size() > 0) {
            row = MFDatabaseHelper.AddContainerRow(R.id.unitbattletech_augmentation, getActivity(), parent, "Augmentation", true); row.removeAllViews();
            for (Mechtech_Aug aug : infantry.augs) {
                MFDatabaseHelper.AddLabel(-1, getActivity(), row, aug.augmentation, i, R.drawable.squarebg_gray, new MFDatabaseHelper.OnLongClick() {@Override public void onLongClick(int augid) {ShowAugmentation(infantry.augs.get(augid)); } });
                i++;
            }
        }
    }

    /**
     * Clears the strip, then adds one cell per entry. A range shows as "min-max" or a single
     * number when both ends match: 1 and 3 give "1-3", and 0 and 0 give "0". Cells starting at
     * range 0 get the second background.
     */
    public void RefreshDamageCells(LinearLayout parent, List<InfantryCommon.InfantryDamage> list, int bgimageid, int bgimageid2) {
        LinearLayout damage;
        parent.removeAllViews();
        if (list != null) {
            for (InfantryCommon.InfantryDamage ir : list) {
                damage = (LinearLayout) View.inflate(getActivity(), R.layout.infantry_damagecell, null);
                if (ir.minrange == 0) ((LinearLayout)damage.findViewById(R.id.inf_cell)).setBackgroundResource(bgimageid2); else ((LinearLayout)damage.findViewById(R.id.inf_cell)).setBackgroundResource(bgimageid);
                MFDatabaseHelper.SetTextField(damage.findViewById(R.id.inf_range), Integer.toString(ir.minrange) + (ir.minrange != ir.maxrange ? "-" + Integer.toString(ir.maxrange) : ""));
                MFDatabaseHelper.SetTextField(damage.findViewById(R.id.inf_damage), Integer.toString(ir.damage) );
                parent.addView(damage);
            }
        }
    }

    /**
     * Builds HTML text, then keeps only its plain characters through Html.fromHtml(...).toString()
     * before setting the dialog text.
     */
    public void ShowSpecialization(InfantryCommon.SpecializedInfantry qn) {
        
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View view = layoutInflaterAndroid.inflate(R.layout.quirkdialog, null);
        MFDatabaseHelper.SetTextField(view.findViewById(R.id.quirk_name), qn.name);

        // Per-squad maximum counts only when positive. The other limits count from 0 upward, and
        // -1 falls back to the platoon or motive wording.
        String temp = "<b>Max Trooper per squad:</b> " + (qn.max_squad > 0 ? Integer.toString(qn.max_squad) : "As platoon chosen") ;
        temp = temp + "<br/><b>Max Troopers:</b> " + (qn.max_platoon > -1 ? Integer.toString(qn.max_platoon) : "As platoon");
        temp = temp + "<br/><b>Max Squads</b>"  + (qn.max_squads > -1 ? Integer.toString(qn.max_squads) : "As platoon");
        temp = temp + "<br/><b>Max Secondary Weapons:</b> " + (qn.max_secondary_weapons > -1 ? Integer.toString(qn.max_secondary_weapons) : "as platoon") ;
        temp = temp + "<br/><b>MP (Type):</b> " + (qn.mp > -1 ? (Integer.toString(qn.mp) + " (" + qn.mp_type + ")") : "as motive type");
        temp = temp + "<br/><b>Added Tons per Trooper:</b> " + MFCommon.dc.format(qn.added_tons_per_trooper);
        temp = temp + "<br/><b>Tech Ratings:</b> " + qn.tech_rating + "/" + qn.availability;
        temp = temp + "<br/><b>Prohibited terrain:</b> " + (qn.prohibited_terrain.length() > 0 ? qn.prohibited_terrain : "None");

        temp = temp + "<br/><br/><b>Game Rules:</b> " + qn.desc;
        MFDatabaseHelper.SetTextField(view.findViewById(R.id.quirk_description), Html.fromHtml(temp).toString());

        AlertDialog.Builder alertDialogBuilderUserInput = MFCommon.getDialogBuilder(getActivity());
        alertDialogBuilderUserInput.setView(view);
        alertDialogBuilderUserInput.setTitle("Description");
        alertDialogBuilderUserInput.setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {} });
        alertDialogBuilderUserInput.show();
    }

    /**
     * Builds an HTML description of the augmentation, converts it to plain text, and shows it in
     * the same dialog layout as specializations.
     */
    public void ShowAugmentation(Mechtech_Aug aug) {
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View view = layoutInflaterAndroid.inflate(R.layout.quirkdialog, null);

        MFDatabaseHelper.SetTextField(view.findViewById(R.id.quirk_name), aug.augmentation); String temp;

        temp = "<b>Introduction:</b> " + aug.latest_intro ;
        temp = temp + "<br/><b>Tech Ratings:</b> " + aug.tech_rating;
        temp = temp + "<br/><b>Effect:</b> " + aug.effect;
        temp = temp + "<br/><b>Unit Types:</b> " + aug.available_unit_types;
        // Cost is grouped with the device's default number format.
        temp = temp + "<br/><b>Cost:</b> " + NumberFormat.getNumberInstance().format(aug.cost) + " C-Bill";
        temp = temp + "<br/><br/><b>Rules:</b> " + aug.rules;

        MFDatabaseHelper.SetTextField(view.findViewById(R.id.quirk_description), Html.fromHtml(temp).toString());

        AlertDialog.Builder alertDialogBuilderUserInput = MFCommon.getDialogBuilder(getActivity());
        alertDialogBuilderUserInput.setView(view);
        alertDialogBuilderUserInput.setTitle("Description");
        alertDialogBuilderUserInput.setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {} });
        alertDialogBuilderUserInput.show();
    }

    /**
     * Passes the weapon's database id to MFCommon.ShowRules.
     */
    public void ShowRules(int id) {
        mfc.ShowRules(id);
    }

     public void onViewCreated(View view, Bundle savedInstanceState) {
        // The same pending-request check also runs in onResume. Only the MFInfantry host is asked
        // here.
        if (standalone != 1 && mf.requestid > -1 && mf.constraint == 2) { mf.ShowInfantry(mf.requestid, 0); mf.searched = true; }
    }
}
