/*
 * Runs the critical-slot editor for the mech held by the host activity. It inflates a wide or
 * short layout, draws each location's slots from the mech's crit tables and lists the equipment
 * that is not yet placed. The user places equipment by tapping an item and then a highlighted
 * location. Most edits follow one order: change a DistroEq in mf.mech.distroeqs, call
 * RepackDistroEqs, then RefreshDetail to rebuild the sheet and its views, then EndDistro to update
 * the other fragments. Selection state is held in distro_eq_selected with selectionmode and
 * distro_reloc_mode; CheckDropTargets turns it into the droptarget array that ClickOnDropTarget
 * reads. A separate armored-component mode toggles armor on slots and recomputes their mass until
 * Apply or Cancel.
 */
package hu.cylevik.mfportable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The view, activity and selection fields are rebuilt by onCreateView and onConfigurationChanged,
 * not restored from a bundle; onSaveInstanceState adds nothing of its own.
 */
public class MechEditorCriticalFragment extends Fragment implements Serializable {

    //////////////INITIALIZER//////////////////
    private static final long serialVersionUID = 1L;
    /**
     * Longest gap in milliseconds between two taps on a placed item for the second tap to count as
     * a double tap, which removes the item from its location.
     */
    public final static int DBLCLICKTIME = 500;
    /**
     * Root view inflated from the wide or short layout. It is replaced on every orientation
     * change, so every listener on it has to be attached again through CreateDroptargets.
     */
    View myrootview;
    MFMechEditor mf;
    /**
     * The container returned to the fragment system. On rotation only its child is swapped, so the
     * fragment's own view object stays the same.
     */
    FrameLayout frameLayout;
    /**
     * Short layout only: maps each location's slot container to whether it is open. Every entry
     * starts true. It stays null in wide layout, where no drawer buttons are wired.
     */
    public HashMap<View,Boolean> drawers;
    /**
     * Pixel sizes of one slot box. These starting values are overwritten with the measured height
     * of a sample box once layout runs in onCreateView; after that all six fields hold the same
     * number.
     */
    public float
            CRITBOX_HEIGHT = 21,
            CRITBOX_HEIGHT_SHORT = 28,
            CRITBOX_DISTRO_WIDTH = 15,
            CRITBOX_DISTRO_HEIGHT = 21,
            CRITBOX_DISTRO_WIDTH_SHORT = 15,
            CRITBOX_DISTRO_HEIGHT_SHORT = 21;

    //////////////////CRITICAL TABS/////////////////
    final boolean standalone = false;
    /**
     * Indexed by location as wired in CreateDroptargets (0 head, 1 LT, 2 RT, 3 CT, 4 RA, 5 LA, 6
     * LL, 7 RL, 8 CL). True where the item in hand may be dropped.
     */
    boolean[]droptarget = null;
    /**
     * Slot containers for the same nine indices. Their background colour shows whether that
     * location accepts a drop, and their tag holds the index.
     */
    LinearLayout[]droptarget_layouts = null;
    /**
     * Index into mf.mech.distroeqs of the item being placed or moved, or -1 when nothing is in
     * hand.
     */
    int distro_eq_selected = -1;
    /**
     * selectionmode is set by tapping an unplaced item in the list. distro_reloc_mode is set by
     * long-pressing a placed item. autodistromode is true only while StartAutoDistribute calls
     * CheckDropTargets, so that targets are computed without a selection and without repainting.
     */
    boolean selectionmode = false,autodistromode = false,distro_reloc_mode = false;
    /**
     * Sheet box of the item being moved. It is kept so that its orange, animated label can be set
     * back to white when the move ends.
     */
    View distro_view = null;
    /**
     * While true, taps on sheet boxes toggle armor instead of starting a placement.
     */
    boolean armorcomponent_mode = false;
    /** Armored component mass when armored-component mode started; Cancel puts it back. */
    double armorcomponent_mass_before = 0;
    /**
     * Decides whether unplaced items in AddDistroItem are stretched in width (portrait) or in
     * height (landscape).
     */
    boolean portraitorientation = true;
    /**
     * True when the wide layout was inflated. It selects the critbox layouts, the size fields and
     * whether drawers are wired.
     */
    boolean widelayoutmode = false;
    /**
     * Time of the previous tap on a placed item, used for double-tap detection. It is static, so
     * every instance of the fragment shares it.
     */
    static long prevTime = 0;
    public View drawer = null;
    /**
     * Location abbreviations built by ReloadLocations. extlocstr holds the same list plus three
     * rear torso entries.
     */
    List<String> locstr;
    List<String>extlocstr;
    static final int MIN_DISTANCE = 150;
    /**
     * Formats the tonnage shown in placed weapon boxes.
     */
    final DecimalFormat dc = MFCommon.dc;

    //////////////INITIALIZER/////////////
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Empty public constructor, which the fragment system needs to recreate the fragment.
     */
    public MechEditorCriticalFragment() {
    }

    /**
     * Menu items captured in CreateOptionsMenu.
     */
    MenuItem savebutton;
    MenuItem cancelbutton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the activity's current Configuration orientation constant, such as
     * ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public int getScreenOrientation() { return getActivity().getResources().getConfiguration().orientation; }

    /**
     * Builds the view tree and hooks up the menu. The sheet is first drawn from the global-layout
     * callback below, once a slot's real height is known.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        ////////////////CREATE VIEW/////////////////////

        frameLayout = new FrameLayout(getActivity());
        // The layout preference chooses both the XML that is inflated and widelayoutmode, which
        // later decides the critbox layouts and whether drawers are wired.
        if (MFCommon.get_Preference("pref_usewidelayout", getActivity())) {
            myrootview = layoutInflater.inflate(R.layout.mecheditorcriticalfragment, container,false);
            widelayoutmode = true;
        } else {
            myrootview = layoutInflater.inflate(R.layout.mecheditorcriticalfragment_short, container,false);
            widelayoutmode = false;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            portraitorientation = true;
        else
            portraitorientation = false;

        // The inflated root goes inside frameLayout so that onConfigurationChanged can swap it
        // without replacing the fragment's view.
        frameLayout.addView(myrootview);


        // mf must be set here, before any step below reads mf.mech or mf.mfc.
        mf = (MFMechEditor) getActivity();
        try {
            // Menu callbacks are forwarded to CreateOptionsMenu and OptionsItemSelected, tied to
            // the view lifecycle at RESUMED. onMenuItemSelected always returns false, whatever
            // OptionsItemSelected decides, so the selection is reported as not consumed.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu,menuInflater);
                }
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }
                @Override
                public void onPrepareMenu(Menu menu) {

                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
        catch(Exception ex)
        {ex.printStackTrace();}

        // When the activity holds no mech, a new one is created from the stored user id. parseInt
        // throws if that preference is not a number.
        if (mf.mech==null)
            mf.mech = new MechDetail(Integer.parseInt(MFCommon.get_PreferenceString("pref_userid",getActivity())));


        // Trace lines are written only when user_ttl equals 99.
        if (mf.user_ttl==99) MFCommon.writeLog("MechEditorCriticalFragment","onCreateView started");


        // Stores true for the wide-layout preference the first time round; the layout for this
        // view has already been chosen above, so this only affects later inflations.
        if (!mf.mfc.check_Preference("pref_usewidelayout")) {
            mf.mfc.set_Preference("pref_usewidelayout",true);
        }


        // The banner shows either a flat translucent colour or the drawable, depending on the
        // graphic-banner preference.
        if (!mf.mfc.get_Preference("pref_graphicbanner")) {
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
            myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
        } else myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.techdetailbackground);



        // A selected mech (selectedid not -1) hides the inactive overlay and shows the summary and
        // sheet areas.
        if (mf.selectedid!=-1) ActivateEditor();

        // Must run before anything calls CheckDropTargets or PrintSummaries, since
        // droptarget_layouts and summaries are created there.
        CreateDroptargets();

        if (mf.user_ttl==99)
            MFCommon.writeLog("MechEditorCriticalFragment","Drop targets created");



        //////////////////////CRITBOX HEIGHT///////////////
        mitem = (LinearLayout)View.inflate(getActivity(), R.layout.editor_critbox, null);
        ((TextView)mitem.findViewById(R.id.critbox_label)).setText("AAAA");
        ((TextView)mitem.findViewById(R.id.critbox_desc)).setText("1.0t, 1 crit");

        ((LinearLayout)myrootview.findViewById(R.id.mechdetaillayout)).addView(mitem);
        // A sample slot box with placeholder text is added to measure how tall one slot really is
        // on this device. When layout has run, its height becomes the unit for every slot size,
        // the sheet is drawn with it and the sample is removed.
        mitem.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Example: a measured height of 42 px sets every size field to 42, so a
                        // three-slot run later gets a box of 3*42+2 = 128 px.
                        CRITBOX_HEIGHT = mitem.getMeasuredHeight();
                        CRITBOX_HEIGHT_SHORT = CRITBOX_HEIGHT;


                        CRITBOX_DISTRO_WIDTH = CRITBOX_HEIGHT;
                        CRITBOX_DISTRO_WIDTH_SHORT = CRITBOX_DISTRO_WIDTH;
                        CRITBOX_DISTRO_HEIGHT = CRITBOX_HEIGHT;
                        CRITBOX_DISTRO_HEIGHT_SHORT = CRITBOX_DISTRO_HEIGHT;

                        // The first full draw happens here, so boxes are sized with the measured
                        // unit and not the starting values.
                        RefreshDetail();
                        // The listener is removed after its first call so that later layout passes
                        // do not measure again and redraw.
                        mitem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mitem.setVisibility(View.GONE);
                        ((LinearLayout) myrootview.findViewById(R.id.mechdetaillayout)).removeView(mitem);
                    }
                });
        if (mf.user_ttl==99)
            MFCommon.writeLog("MechEditorCriticalFragment","onCreateView finished");

        // Tells the activity that this fragment's view now exists.
        mf.criticalfragment_active = true;
        return frameLayout;
    }

    /**
     * Drops the item in hand into location i if that location is highlighted and has room. Room is
     * free slots (locationmax minus last) of at least the item's crit count; a split-critical
     * weapon needs only one free slot, except on configs containing "Land", where the full count
     * must fit. Example: locationmax 12 and last 9 leave 3 free, so a 4-slot normal item is
     * refused, while a 4-slot split-critical weapon opens the split dialog.
     */
    public void ClickOnDropTarget(int i)
    {
        if (droptarget[i])
        {
            if ((selectionmode || distro_reloc_mode) && distro_eq_selected>-1)
            {
                int lastcrit = mf.mech.last[i];
                // Special-ammo weapons get their default ammo spec here. This happens before the
                // room check, so the spec is set even when the drop is then refused.
                if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(mf.mech.distroeqs.get(distro_eq_selected).mechtech_wpn_id))
                {
                    mf.mech.distroeqs.get(distro_eq_selected).ammospec = mf.mc.getDefaultAmmospec(mf.mech.distroeqs.get(distro_eq_selected).label, mf.mech.distroeqs.get(distro_eq_selected).mechtech_wpn_id);
                }
                if ((!mf.mech.get_config().contains("Land") && (((MechDetail.locationmax[i]-lastcrit)>=mf.mech.distroeqs.get(distro_eq_selected).crit && !MechCommon.SPLIT_CRITICAL_WEAPONS.contains(mf.mech.distroeqs.get(distro_eq_selected).mechtech_wpn_id)) || ((MechDetail.locationmax[i]-lastcrit)>=1 && MechCommon.SPLIT_CRITICAL_WEAPONS.contains(mf.mech.distroeqs.get(distro_eq_selected).mechtech_wpn_id))))
                || (mf.mech.get_config().contains("Land") && (MechDetail.locationmax[i]-lastcrit)>=mf.mech.distroeqs.get(distro_eq_selected).crit))
                {
                    // Split-critical weapons, but not their ammo, go through the split dialog,
                    // which ends in ExecuteDropOnTarget. Everything else is placed at once.
                    if (MechCommon.SPLIT_CRITICAL_WEAPONS.contains(mf.mech.distroeqs.get(distro_eq_selected).mechtech_wpn_id)
                            && !mf.mech.distroeqs.get(distro_eq_selected).label.contains("Ammo")
                    )
                    {
                        OpenSplitWeaponDistribution(distro_eq_selected,i);
                    } else
                    {  ExecuteDropOnTarget(i); }
                }
            }
        }
    }

    /**
     * Commits the item in hand to target_location. It sets the location index and name, resets
     * facing to front, repacks and leaves both placement modes. It returns at once when distroeqs
     * is null or distro_eq_selected is out of range.
     */
    public void ExecuteDropOnTarget(int target_location)
    {
        if (mf.mech.distroeqs==null || distro_eq_selected>=mf.mech.distroeqs.size() || distro_eq_selected<0) return;
        mf.mech.distroeqs.get(distro_eq_selected).loc = target_location;
        mf.mech.distroeqs.get(distro_eq_selected).locstr = MechDetail.locations[target_location];
        mf.mech.distroeqs.get(distro_eq_selected).rear = false;
        mf.mech.distroeqs.get(distro_eq_selected).turret = false;
        mf.mech.RepackDistroEqs();
        selectionmode = false;
        distro_reloc_mode = false;
        // With both modes now off, the general rule in CheckDropTargets marks no location, which
        // removes the highlights left from the selection.
        CheckDropTargets(mf.mech.distroeqs.get(distro_eq_selected));
        SetArmorCompButton(true);
        // Cleared before RefreshDetail so that nothing reads a stale index; RefreshDetail clears
        // it as well.
        distro_eq_selected = -1;
        RefreshDetail();
        EndDistro();
    }

    /**
     * Lists the locations a split-critical weapon may continue into from selected_location, as
     * abbreviations that MechDetail.GetLoc turns back into indices. CT (3) gives LT and RT. A side
     * torso gives CT and, unless the weapon is torso-only, its arm; on quads it gives the
     * translated arm and leg names, but only when splitstolegsonquads is set. RA gives RT, LA
     * gives LT and the head gives CT; other indices give an empty list.
     */
    public List<String>NeighbourLocations(int selected_location, int aMountedWpnId)
    {
        boolean istorsoweapon = Arrays.asList(MechCommon.TORSO_ONLY_WEAPONS).contains(aMountedWpnId);
        List<String>ret = new ArrayList<String>();
        if (selected_location==3) {
            ret.add("LT");ret.add("RT"); }
        if (selected_location==1)
        {
            if (istorsoweapon) {ret.add("CT");}
            else {
                ret.add("CT");
                if (mf.mech.isQuad()) {
                    if (mf.splitstolegsonquads) {ret.add(MechCommon.TranslateLoc("LA",mf.mech.isQuad()));ret.add(MechCommon.TranslateLoc("LL",mf.mech.isQuad()));}
                }
                else
                    ret.add("LA"); }}
        if (selected_location==2)
        {
            if (istorsoweapon) {ret.add("CT");}
            else {
                ret.add("CT");
                if (mf.mech.isQuad()) {

                    if (mf.splitstolegsonquads) {
                        ret.add(MechCommon.TranslateLoc("RA",mf.mech.isQuad()));ret.add(MechCommon.TranslateLoc("RL",mf.mech.isQuad()));
                    } }
                else
                    ret.add("RA");
            } }
        if (selected_location==4)
        { ret.add("RT"); }
        if (selected_location==5)
        { ret.add("LT"); }
        if (selected_location==0)
        { ret.add("CT"); }

        return ret;
    }

    /**
     * Asks how many slots of a split-critical weapon go into a neighbouring location before
     * dropping it on ctag. The seek bar counts the extra slots beyond those that cannot fit in
     * ctag. Example: a 7-slot weapon with 5 free slots gives missing_slots 2, so the bar runs
     * 0..4; the second location gets 2 to 6 slots while ctag keeps 5 down to 1.
     */
    public void OpenSplitWeaponDistribution(int _distro_eq_selected,int ctag)
    {

        try {
            // No dialog is built on an activity that is closing.
            if (getActivity().isFinishing()) return;

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.splitweapondistribution, null);

            int freeslots = MechDetail.locationmax[ctag]-mf.mech.last[ctag];

            int missing_slots = 0;
            // Slots of the weapon that ctag cannot hold; they must go to the second location, so
            // they are the floor of its share.
            if (mf.mech.distroeqs.get(_distro_eq_selected).crit>freeslots) {
                missing_slots = mf.mech.distroeqs.get(_distro_eq_selected).crit - freeslots;
            }

            // The -1 leaves at least one slot in ctag at the top of the bar.
            int max_split_in_loc = mf.mech.distroeqs.get(_distro_eq_selected).crit - missing_slots - 1;
            int min_split_in_loc = missing_slots;
            List<String>neighbourlocations = NeighbourLocations(ctag, mf.mech.distroeqs.get(_distro_eq_selected).mechtech_wpn_id);
            TextView slots_in_loc = layout.findViewById(R.id.loc1);
            TextView slots_in_loc2 = layout.findViewById(R.id.slots_in_loc);
            TextView loc2_slots_in_loc = layout.findViewById(R.id.slots_in_loc2);
            Spinner loc2 = layout.findViewById(R.id.loc2);
            SeekBar split = layout.findViewById(R.id.split);

            split.setMax(max_split_in_loc);
            split.setProgress(0);
            slots_in_loc.setText(MechDetail.locations[ctag]);
            // Initial labels for progress 0: the second location shows the minimum and ctag shows
            // the rest, so the two always add up to crit.
            loc2_slots_in_loc.setText(Integer.toString(min_split_in_loc+split.getProgress()));
            slots_in_loc2.setText(Integer.toString(mf.mech.distroeqs.get(_distro_eq_selected).crit-split.getProgress()-min_split_in_loc));

            // The spinner is filled with the neighbour names. Its listener does nothing, and the
            // chosen position is read only when OK is pressed.
            mf.SetCustomSpinner_w_SimpleDatasource(loc2, "", neighbourlocations);
            loc2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Only progress changes matter; both labels are recomputed from the same formulas as
            // the OK handler so what is shown matches what is stored.
            split.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    loc2_slots_in_loc.setText(Integer.toString(min_split_in_loc+split.getProgress()));
                    slots_in_loc2.setText(Integer.toString(mf.mech.distroeqs.get(_distro_eq_selected).crit-split.getProgress()-min_split_in_loc));
                }
            });

            AlertDialog.Builder alertbox = MFCommon.getDialogBuilder(getActivity());
            alertbox.setView(layout);
            alertbox.setPositiveButton("OK",new DialogInterface.OnClickListener()	{
                public void onClick(DialogInterface dialog, int which) {
                    //only split when some slots go to the second location
                    if (split.getProgress() + min_split_in_loc>0) {
                        // ctag keeps crit minus the second share, and the second location gets
                        // progress plus the minimum.
                        mf.mech.distroeqs.get(_distro_eq_selected).slots_in_loc = mf.mech.distroeqs.get(_distro_eq_selected).crit - split.getProgress() - min_split_in_loc;
                        mf.mech.distroeqs.get(_distro_eq_selected).slots_in_loc2 = split.getProgress() + min_split_in_loc;
                        // The spinner position indexes the same list the spinner was filled from,
                        // and GetLoc turns the chosen name into a location index.
                        mf.mech.distroeqs.get(_distro_eq_selected).loc2 = MechDetail.GetLoc(neighbourlocations.get(loc2.getSelectedItemPosition()));
                    } else {
                        // loc2 -1 with both shares 0 stands for a weapon that is not split.
                        mf.mech.distroeqs.get(_distro_eq_selected).loc2 = -1;
                        mf.mech.distroeqs.get(_distro_eq_selected).slots_in_loc = 0;
                        mf.mech.distroeqs.get(_distro_eq_selected).slots_in_loc2 = 0;
                    }


                    // Placement then runs as for any other drop, keeping the split fields set just
                    // above.
                    ExecuteDropOnTarget(ctag);
                    dialog.dismiss();
                    return;
                }

            });

            // Cancel only closes the dialog; the item stays selected and unplaced, and its
            // highlights stay on.
            alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            alertbox.show();
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }


    /**
     * Attaches every listener on the current root view and builds the summary panel. It is called
     * from onCreateView and after each orientation swap, because a new root view has no listeners.
     * The droptarget arrays are created once and kept, but their layout entries are looked up
     * again in the new view.
     */
    public void CreateDroptargets()
    {
        // An empty click listener makes the inactive overlay clickable, so taps on it do not reach
        // the views beneath.
        myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (droptarget==null)
            droptarget = new boolean[9];
        if (droptarget_layouts==null)
            droptarget_layouts = new LinearLayout[9];
        droptarget_layouts[0] = (LinearLayout)myrootview.findViewById(R.id.critsheet_hd);
        droptarget_layouts[1] = (LinearLayout)myrootview.findViewById(R.id.critsheet_lt);
        droptarget_layouts[2] = (LinearLayout)myrootview.findViewById(R.id.critsheet_rt);
        droptarget_layouts[3] = (LinearLayout)myrootview.findViewById(R.id.critsheet_ct);
        droptarget_layouts[4] = (LinearLayout)myrootview.findViewById(R.id.critsheet_ra);
        droptarget_layouts[5] = (LinearLayout)myrootview.findViewById(R.id.critsheet_la);
        droptarget_layouts[6] = (LinearLayout)myrootview.findViewById(R.id.critsheet_ll);
        droptarget_layouts[7] = (LinearLayout)myrootview.findViewById(R.id.critsheet_rl);
        droptarget_layouts[8] = (LinearLayout)myrootview.findViewById(R.id.critsheet_cl);

        // Each container's tag holds its index, so one listener shape routes any location to
        // ClickOnDropTarget; tapping critsheet_ct reads tag 3.
        for (int i=0;i<9;i++)
        {
            droptarget_layouts[i].setTag(i);
            droptarget_layouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int i = Integer.parseInt(arg0.getTag().toString());
                    ClickOnDropTarget(i);

                }


            });
        }
        // Acts only while a placed item is being moved. The item goes back to the unplaced list:
        // location -1, empty name, front facing and no ammo spec. The double-tap handler also
        // reaches this code by setting reloc state and calling performClick.
        myrootview.findViewById(R.id.undistribute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distro_reloc_mode) {
                    // distro_view may be null when the move started from a double tap without a
                    // long press before it, so its label is reset only if present.
                    if (distro_view!=null) {
                        ((TextView) distro_view.findViewById(R.id.critbox_label)).setTextColor(Color.WHITE);
                        ((TextView) distro_view.findViewById(R.id.critbox_label)).clearAnimation();
                        ((TextView) distro_view.findViewById(R.id.critbox_label)).clearAnimation();
                    }
                    mf.mech.distroeqs.get(distro_eq_selected).loc = -1;
                    mf.mech.distroeqs.get(distro_eq_selected).locstr = "";
                    mf.mech.distroeqs.get(distro_eq_selected).rear = false;
                    mf.mech.distroeqs.get(distro_eq_selected).turret = false;
                    mf.mech.distroeqs.get(distro_eq_selected).ammospec = null;
                    distro_view = null;
                    distro_reloc_mode = false;
                    mf.mech.RepackDistroEqs();
                    // Both modes are off here, so the general rule marks no location and the
                    // highlights clear.
                    CheckDropTargets(mf.mech.distroeqs.get(distro_eq_selected));
                    SetArmorCompButton(true);
                    distro_eq_selected = -1;
                    RefreshDetail();
                    EndDistro();
                }
            }
        });


        ((Button)myrootview.findViewById(R.id.armorcomponent_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Armored-component mode can start only when nothing is being placed or moved. The
                // current mass is saved so that Cancel can put it back.
                if (!distro_reloc_mode && !selectionmode)
                {
                    armorcomponent_mode = true;
                    armorcomponent_mass_before = mf.mech.getArmored_components_mass();
                    MFCommon.NotifyUser("After you have finished setting armored components, do NOT forget to click Apply.",getActivity());
                    SwitchArmorCompMode();
                }
            }
        });

        ((Button)myrootview.findViewById(R.id.armorcomponent_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Apply: the mode is switched off first so the buttons flip back, then
                // EndArmorComponentMode repacks and refreshes.
                armorcomponent_mode = false;
                SwitchArmorCompMode();
                EndArmorComponentMode(true);
            }
        });
        ((Button)myrootview.findViewById(R.id.armorcomponent_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel: same button switch, then EndArmorComponentMode restores the saved mass
                // before the refresh.
                armorcomponent_mode = false;
                SwitchArmorCompMode();
                EndArmorComponentMode(false);
            }
        });

        // Tapping the unplaced list while moving a placed item does the same as pressing
        // undistribute.
        myrootview.findViewById(R.id.undistributed_eqs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (distro_reloc_mode)
                    myrootview.findViewById(R.id.undistribute).performClick();
            }
        });

        // -10: internal structure, -11: armor, -12: structure slots
        myrootview.findViewById(R.id.auto_distribute_internal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three auto buttons differ only in the id stored before
                // GenerateCriticalSheet. Each then repacks, redraws the sheet and prints
                // summaries.
                mf.mech.auto_distribute_mechtech_wpn_id = -10;
                mf.mech.GenerateCriticalSheet();
                mf.mech.RepackDistroEqs();
                RefreshDetail();
                PrintSummaries();
            }
        });

        myrootview.findViewById(R.id.undistribute_internal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The undistribute buttons pass the same ids to UndistributeAll and then rebuild
                // in the same order as the auto buttons.
                mf.mech.UndistributeAll(-10);
                mf.mech.GenerateCriticalSheet();
                mf.mech.RepackDistroEqs();
                RefreshDetail();
                PrintSummaries();
            }
        });

        myrootview.findViewById(R.id.auto_distribute_armor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.mech.auto_distribute_mechtech_wpn_id = -11;
                mf.mech.GenerateCriticalSheet();
                mf.mech.RepackDistroEqs();
                RefreshDetail();
                PrintSummaries();
            }
        });

        myrootview.findViewById(R.id.undistribute_armor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.mech.UndistributeAll(-11);
                mf.mech.GenerateCriticalSheet();
                mf.mech.RepackDistroEqs();
                RefreshDetail();
                PrintSummaries();
            }
        });

        myrootview.findViewById(R.id.auto_distribute_structure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.mech.auto_distribute_mechtech_wpn_id = -12;
                mf.mech.GenerateCriticalSheet();
                mf.mech.RepackDistroEqs();
                RefreshDetail();
                PrintSummaries();
            }
        });

        myrootview.findViewById(R.id.undistribute_structure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.mech.UndistributeAll(-12);
                mf.mech.GenerateCriticalSheet();
                mf.mech.RepackDistroEqs();
                RefreshDetail();
                PrintSummaries();
            }
        });

        ((LinearLayout)myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // The summary panel is created again for each root view; summaries must be set here before
        // PrintSummaries runs.
        summaries = (LinearLayout)View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout)myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        // Tapping the status line of the summary opens the activity's problem list.
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.OpenProblemList();
            }
        });

        // Short layout only: each location has a header button that fades its slot container in or
        // out. All are recorded as open at the start.
        if (!widelayoutmode)
        {
            drawers = new HashMap<View,Boolean>();

            // If a button is missing, the exception is logged and the remaining drawers are left
            // unwired.
            try {
                myrootview.findViewById(R.id.critsheet_ll_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCloseDrawers(myrootview.findViewById(R.id.critsheet_ll));
                    }
                });
                drawers.put(myrootview.findViewById(R.id.critsheet_ll),true);
                myrootview.findViewById(R.id.critsheet_rl_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCloseDrawers(myrootview.findViewById(R.id.critsheet_rl));
                    }
                });
                drawers.put(myrootview.findViewById(R.id.critsheet_rl),true);
                myrootview.findViewById(R.id.critsheet_hd_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCloseDrawers(myrootview.findViewById(R.id.critsheet_hd));
                    }
                });
                drawers.put(myrootview.findViewById(R.id.critsheet_hd),true);
                myrootview.findViewById(R.id.critsheet_ra_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCloseDrawers(myrootview.findViewById(R.id.critsheet_ra));
                    }
                });
                drawers.put(myrootview.findViewById(R.id.critsheet_ra),true);
                myrootview.findViewById(R.id.critsheet_la_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCloseDrawers(myrootview.findViewById(R.id.critsheet_la));
                    }
                });
                drawers.put(myrootview.findViewById(R.id.critsheet_la),true);
                myrootview.findViewById(R.id.critsheet_lt_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCloseDrawers(myrootview.findViewById(R.id.critsheet_lt));
                    }
                });
                drawers.put(myrootview.findViewById(R.id.critsheet_lt),true);
                myrootview.findViewById(R.id.critsheet_rt_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCloseDrawers(myrootview.findViewById(R.id.critsheet_rt));
                    }
                });
                drawers.put(myrootview.findViewById(R.id.critsheet_rt),true);
                myrootview.findViewById(R.id.critsheet_ct_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenCloseDrawers(myrootview.findViewById(R.id.critsheet_ct));
                    }
                });
                drawers.put(myrootview.findViewById(R.id.critsheet_ct),true);
            }
            catch(Exception ex)
            {
                Log.e("CreateDropTargetsError",ex.getMessage());
            }
        }

    }

    /**
     * Flips the stored open state. The view must be one registered in drawers; for any other view,
     * or in wide layout where drawers is null, the Boolean lookup fails.
     */
    public void OpenCloseDrawers(View what)
    {
        if (drawers.get(what)) {CloseDrawer(what); drawers.put(what,false);}
        else {OpenDrawer(what); drawers.put(what,true); }
    }

    /**
     * Fades from transparent to opaque over 150 ms. The view is made visible before the fade so it
     * can be seen while it animates.
     */
    public void OpenDrawer(View what)
    {
        what.setAlpha(0f);
        what.setVisibility(View.VISIBLE);
        what.animate()
                .setDuration(150)
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        what.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fades out over 150 ms and sets GONE only at the end, so the container keeps its space until
     * the fade finishes.
     */
    public void CloseDrawer(View what)
    {
        what.animate()
                .setDuration(150)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        what.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Summary panel filled by mf.PrintSummaries; created in CreateDroptargets.
     */
    LinearLayout summaries;

    /**
     * Apply repacks the list before both paths refresh the sheet and the other fragments. Cancel
     * puts back the armored component mass that the taps wrote into the weapon list; the refresh
     * then rebuilds the armored flags and acomps from that list.
     */
    public void EndArmorComponentMode(boolean apply)
    {
        // Apply keeps the toggled flags and the mass CalcArmorCompMass last wrote; only Cancel
        // touches the weapon list here.
        if (apply) mf.mech.RepackDistroEqs();
        else for (int _idx=0;_idx<mf.mech.mech_weapons.size();_idx++)
            if (mf.mech.mech_weapons.get(_idx)._mechtech_wpn_id==372) mf.mech.mech_weapons.get(_idx)._weaponmass = armorcomponent_mass_before;

        RefreshDetail();
        EndDistro();
    }

    /**
     * Shows the armored-component controls only when enabled is true and the rules level is 4;
     * otherwise all three buttons are hidden. When shown, SwitchArmorCompMode picks the entry
     * button or the Apply/Cancel pair.
     */
    public void SetArmorCompButton(boolean enabled)
    {
        if (enabled && mf.mech.getRuleslevel()==4)
        {
            SwitchArmorCompMode();
        }
        else
        {
            myrootview.findViewById(R.id.armorcomponent_button).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armorcomponent_ok).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armorcomponent_cancel).setVisibility(View.GONE);
        }
    }

    /**
     * Shows either the entry button or the Apply/Cancel pair, following armorcomponent_mode. It
     * does not check the rules level itself; SetArmorCompButton does that.
     */
    public void SwitchArmorCompMode()
    {
        if (armorcomponent_mode)
        {
            myrootview.findViewById(R.id.armorcomponent_button).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armorcomponent_ok).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.armorcomponent_cancel).setVisibility(View.VISIBLE);
        }
        else
        {
            myrootview.findViewById(R.id.armorcomponent_button).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.armorcomponent_ok).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armorcomponent_cancel).setVisibility(View.GONE);
        }
    }



    ////////////////ONCREATEOPTIONSMENU///////////////////
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Menu Inflater
        inflater.inflate(R.menu.mecheditorfragment,menu);
        // Kept so that other code can reach the save and cancel items.
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }
    ///////////////OPTIONSITEMSELECTED///////////////////
    public boolean OptionsItemSelected(MenuItem item) {
        //Handle item selection
        switch (item.getItemId()) {

            // Each handled item calls the matching activity action and returns true; the menu
            // provider ignores this result.
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_save:
                mf.SaveMech();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.mech);
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
        }

        // Items not listed here return false.
        return false;

    }

    /**
     * Only the default state is saved; the mech itself lives on the activity.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A pending request (requestid above -1, or equal to -2) opens a mech with mf.constraint
        // once the view exists.
        if (mf.requestid>-1 || mf.requestid==-2) mf.OpenMech(mf.requestid,mf.constraint);
    }

    boolean savedInst = false;




    @Override
    public void onResume() {
        super.onResume();
        // Summaries are printed on every resume, which also recomputes used tonnage.
        PrintSummaries();
        if (mf.user_ttl==99)
            MFCommon.writeLog("MechEditorCriticalFragment","onResume finished");
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    /**
     * Rebuilds the view itself on rotation. The old root is dropped from frameLayout, the layout
     * chosen by preference is inflated again and all listeners are wired again. When a mech is
     * selected, the sheet is redrawn and any placement or move in progress is abandoned.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.gc();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            frameLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (MFCommon.get_Preference("pref_usewidelayout", getActivity())) {
                myrootview = inflater.inflate(R.layout.mecheditorcriticalfragment, null);
                widelayoutmode = true;
            } else {
                myrootview = inflater.inflate(R.layout.mecheditorcriticalfragment_short, null);
                widelayoutmode = false;
            }
            frameLayout.addView(myrootview);
            mf = (MFMechEditor) getActivity();
            if (!mf.mfc.get_Preference("pref_graphicbanner")) {
                myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
                myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
            } else
                myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.techdetailbackground);
            // Set before RefreshDetail so that unplaced items are sized by height in landscape.
            portraitorientation = false;


            CreateDroptargets();

            if (mf.selectedid != -1) {
                ActivateEditor();
                RefreshDetail();
                PrintSummaries();
                // No item is being moved after the rebuild, so undistribute is hidden and the
                // selection fields are cleared again.
                myrootview.findViewById(R.id.undistribute).setVisibility(View.GONE);
                distro_eq_selected = -1;
                selectionmode = false;
                distro_reloc_mode = false;
                // Shows the armored-component controls again at rules level 4, using
                // armorcomponent_mode, which survives the rotation.
                SetArmorCompButton(true);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Same rebuild as the landscape branch; the only difference is that
            // portraitorientation is true.
            frameLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (MFCommon.get_Preference("pref_usewidelayout", getActivity())) {
                myrootview = inflater.inflate(R.layout.mecheditorcriticalfragment, null);
                widelayoutmode = true;
            } else {
                myrootview = inflater.inflate(R.layout.mecheditorcriticalfragment_short, null);
                widelayoutmode = false;
            }
            frameLayout.addView(myrootview);
            mf = (MFMechEditor) getActivity();
            if (!mf.mfc.get_Preference("pref_graphicbanner")) {
                myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
                myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
            } else
                myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.techdetailbackground);
            portraitorientation = true;

            CreateDroptargets();

            if (mf.selectedid != -1) {
                ActivateEditor();
                RefreshDetail();
                PrintSummaries();
                myrootview.findViewById(R.id.undistribute).setVisibility(View.GONE);
                distro_eq_selected = -1;
                selectionmode = false;

                distro_reloc_mode = false;
                SetArmorCompButton(true);

            }
        }

    }

    /**
     * Adds one box for a run of draggingslotcount identical slots that ends at slot index crit of
     * location in_loc. A crit_equipment value above -1 is an index into distroeqs and gets a
     * description, markers and handlers. A value of -1 with a name is a fixed sheet entry tagged
     * by slot; values below -1 get no tap handler. The name "-" is an empty slot.
     */
    public void AddItem(int in_loc,LinearLayout added_layout,int crit, int draggingslotcount)
    {
        LinearLayout mitem;

        if (widelayoutmode)
            mitem = (LinearLayout)View.inflate(getActivity(), R.layout.editor_critbox, null);
        else
            mitem = (LinearLayout)View.inflate(getActivity(), R.layout.editor_critbox_short, null);
        String add_crit_string;
        // Colons are removed from the slot name before it is displayed or compared.
        add_crit_string = mf.mech.crit[in_loc][crit].replace(":", "");
        String crit_desc;
        // The box background must be a GradientDrawable in both critbox layouts; its fill and
        // stroke are set near the end.
        GradientDrawable theirdrawable =(GradientDrawable) mitem.getBackground();


        int fillcolor;
        int strokecolor;


        // Base colours: fixed entries are grey, lighter when crit_equipment is below -1 and darker
        // otherwise; movable entries get the default colour. The checks that follow overwrite
        // these in order, so the last rule that matches wins.
        if (mf.mech.fixed[in_loc][crit]) {
            if (mf.mech.crit_equipment[in_loc][crit]<-1) {

                fillcolor = 0xF8B0B0B0;
                strokecolor = 0xFF808080;
            }
            else {
                fillcolor = 0xF87F7F7F;
                strokecolor = 0xFF1E1E1E;
            }
        }
        else {

            fillcolor = 0xF8007ED2;
            strokecolor = 0xFF004F84;
        }


        // Empty slots override every other colour and get dark text and the label EMPTY SLOT.
        if (mf.mech.crit[in_loc][crit].equals("-"))
        {
            ((TextView)mitem.findViewById(R.id.critbox_label)).setTextColor(0xFF000000);
            add_crit_string = "EMPTY SLOT";
            fillcolor = 0xF8EEEEEE;
            strokecolor = 0xFF808080;
        }




        // Only slots linked to a distroeq reach this branch, so every distroeqs.get below uses a
        // valid index.
        if (mf.mech.crit_equipment[in_loc][crit]>-1)
        { if (mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mech_weapons_i>-1 && !mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).label.contains("Ammo"))
        {
            crit_desc = dc.format(mf.mech.mech_weapons.get(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mech_weapons_i).basemass)+"t, "+(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).crit)+ " crit";
        }
        else {
            crit_desc = ""+(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).crit)+ " crit";
        }

            // R marks rear facing and T marks turret. If both flags were set, T would show,
            // because it is applied second.
            if (mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).rear) {mitem.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE); ((TextView)mitem.findViewById(R.id.critbox_extra_label)).setText("R"); }
            if (mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).turret) {mitem.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE); ((TextView)mitem.findViewById(R.id.critbox_extra_label)).setText("T"); }


            // Category colours are applied in this order: energy, ballistic, missile, then the
            // phweapons set, then ECM.
            if (mf.ENERGY_WPN.contains(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mechtech_wpn_id))
            { fillcolor = 0xF8C2B017;
                strokecolor = 0xFF72670E;
            }
            if (mf.BALLISTIC_WPN.contains(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mechtech_wpn_id))
            { fillcolor = 0xF87E1AFF;
                strokecolor = 0xFF3F0D80;
            }
            if (mf.MISSILE_WPN_ALL.contains(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mechtech_wpn_id))
            { fillcolor = 0xF800AF96;
                strokecolor = 0xFF006355;
            }
            if (mf.mc.phweapons.contains(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mechtech_wpn_id))
            { fillcolor = 0xF8A20505;
                strokecolor = 0xFF580404;
            }

            if (Arrays.asList(MechCommon.ECM).contains(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mechtech_wpn_id))
            {
                fillcolor = 0xF8F97100;
                strokecolor = 0xFF984500;
            }
            if (Arrays.asList(MechCommon.ECM).contains(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mechtech_wpn_id))
            {
                fillcolor = 0xF895D133;
                strokecolor = 0xFF52731C;
            }

            // Ammo slots take their category colours through MechCommon.lighter with 0.3.
            if (add_crit_string.toLowerCase().contains("ammo"))
            {
                fillcolor = MechCommon.lighter(fillcolor,0.3f);
                strokecolor = MechCommon.lighter(strokecolor,0.3f);
            }
            // Structural components get grey last, after the ammo step, so they are never
            // lightened.
            if (Arrays.asList(MechCommon.STRUCTURAL_COMPONENTS).contains(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mechtech_wpn_id))
            {
                fillcolor = 0xF8A0A0A0;
                strokecolor = 0xFF707070;
            }

            // Ammo bins of special-ammo weapons show a chooser button tagged with the distroeq
            // index. It opens OpenAmmoChooser; a bin without a spec shows an empty name.
            if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).mechtech_wpn_id)
                    && add_crit_string.toLowerCase().contains("ammo"))
            {
                mitem.findViewById(R.id.critbox_specammo).setVisibility(View.VISIBLE);
                mitem.findViewById(R.id.critbox_specammo).setTag(Integer.toString(mf.mech.crit_equipment[in_loc][crit]));
                String ammotxt = "";
                if (mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).ammospec != null)
                    ammotxt = mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).ammospec.name;
                ((TextView) mitem.findViewById(R.id.critbox_specammo_name)).setText(ammotxt);
                mitem.findViewById(R.id.critbox_specammo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int ctag = Integer.parseInt(v.getTag().toString());
                        OpenAmmoChooser(ctag, v);
                    }
                });
            }
            else
                mitem.findViewById(R.id.critbox_specammo).setVisibility(View.GONE);

            if (mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit])!=null) { mitem.findViewById(R.id.critbox_label_halfslot).setVisibility(mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).halfton ? View.VISIBLE : View.GONE); }


            // The tag is the distroeq index as a String. The tap and long-press handlers parse it,
            // and SetNonWeaponEquipmentArmor finds this box with findViewWithTag.
            mitem.setTag( Integer.toString(mf.mech.crit_equipment[in_loc][crit]));

            // A long press starts or cancels the move of a placed item, and fixed entries ignore
            // it. Any list selection is dropped. Long-pressing the item already being moved
            // cancels the move; otherwise this item becomes the moved one, its label turns orange
            // and animates, and drop targets are computed for it.
            mitem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());
                    if (mf.mech.distroeqs.get(i).fixed) return true;
                    if (distro_eq_selected>-1 && selectionmode)
                    {
                        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.editor_distroeq_close_anim));
                        selectionmode = false;
                        distro_eq_selected = -1;
                    }

                    if (distro_reloc_mode)
                    {
                        if (distro_view!=null)
                        {
                            ((TextView) distro_view.findViewById(R.id.critbox_label)).setTextColor(Color.WHITE);
                            ((TextView) distro_view.findViewById(R.id.critbox_label)).clearAnimation();
                        }
                        if (distro_eq_selected==i)
                        {
                            distro_eq_selected = -1;
                            distro_view = null;
                            distro_reloc_mode = false;
                            CheckDropTargets(mf.mech.distroeqs.get(i));
                            myrootview.findViewById(R.id.undistribute).setVisibility(View.GONE);
                            SetArmorCompButton(true);
                            return true;                      }

                    }

                    distro_eq_selected = i;
                    distro_reloc_mode = true;
                    distro_view = v;


                    myrootview.findViewById(R.id.undistribute).setVisibility(View.VISIBLE);
                    ((TextView)v.findViewById(R.id.critbox_label)).setTextColor(0xFFFF8000);
                    ((TextView)v.findViewById(R.id.critbox_label)).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.editor_reloc_eq));
                    // Targets are computed after reloc mode is set, so the general rule in
                    // CheckDropTargets can mark locations.
                    CheckDropTargets(mf.mech.distroeqs.get(i));
                    // Armored-component controls are hidden and the mode is switched off while an
                    // item is being moved.
                    SetArmorCompButton(false);
                    armorcomponent_mode = false;
                    return true;
                }});

            // The normalised name is used below for the label, the picture lookup and the acomps
            // marker checks.
            add_crit_string = MechCommon.NormalizeWeaponName(add_crit_string);

            // A short tap on a placed item. The checks run in order. Fixed items pass only in
            // armored-component mode, where the tap toggles armor. A second tap within
            // DBLCLICKTIME removes the item. With nothing being placed, eligible items cycle their
            // facing. While placing, the tap counts as a tap on the item's own location.
            mitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());

                    if (mf.mech.distroeqs.get(i).fixed && !armorcomponent_mode) return;

                    if (!selectionmode && !distro_reloc_mode)
                    {
                        // Ammo, CASE and ids of -10 or below are never armored. Heat sinks,
                        // superchargers, coolant pods, jump jets and UMUs toggle as a group
                        // through SetNonWeaponEquipmentArmor; other items toggle only themselves.
                        if (armorcomponent_mode && !mf.mech.distroeqs.get(i).label.contains("Ammo") &&
                                !mf.mech.distroeqs.get(i).label.contains("CASE") && mf.mech.distroeqs.get(i).mechtech_wpn_id>-10)
                        {
                            if (mf.mech.distroeqs.get(i).label.contains("Supercharger") ||
                                    mf.mech.distroeqs.get(i).label.contains("Heat Sink") ||
                                    mf.mech.distroeqs.get(i).label.contains("Coolant") ||
                                    mf.mech.distroeqs.get(i).label.contains("Jump Jet") ||
                                    mf.mech.distroeqs.get(i).label.contains("UMU")) {
                                SetNonWeaponEquipmentArmor(i);

                            } else {
                                mf.mech.distroeqs.get(i).armored = !mf.mech.distroeqs.get(i).armored;
                                if (mf.mech.distroeqs.get(i).armored)
                                    v.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                                else
                                    v.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                            }

                            // Mass is recomputed on every toggle, and all summaries are printed
                            // again.
                            CalcArmorCompMass(true);
                            return;
                        }
                        // Example: taps at 10,000 ms and 10,400 ms are 400 ms apart, which is
                        // within 500, so the second tap removes the item.
                        boolean doubletap = false;
                        long time = Calendar.getInstance().getTimeInMillis();
                        if (prevTime<time && !distro_reloc_mode && !selectionmode)
                        {
                            doubletap = (time - prevTime) <= DBLCLICKTIME;
                        }
                        if (doubletap)
                        {
                            // Reloc state is set only so that the undistribute handler, which acts
                            // only in reloc mode, removes this item.
                            distro_eq_selected = i;
                            distro_reloc_mode = true;
                            distro_view = v;
                            myrootview.findViewById(R.id.undistribute).performClick();
                            prevTime = time;
                            return;
                        }
                        prevTime = time;
                        if (distro_reloc_mode)
                        {
                            if (distro_view!=null)
                            {
                                ((TextView)distro_view.findViewById(R.id.critbox_label)).setTextColor(Color.WHITE);
                                ((TextView)distro_view.findViewById(R.id.critbox_label)).clearAnimation();
                            }
                            distro_eq_selected = -1;
                            distro_view = null;
                            distro_reloc_mode = false;
                            myrootview.findViewById(R.id.undistribute).setVisibility(View.GONE);
                            SetArmorCompButton(true);
                            CheckDropTargets(mf.mech.distroeqs.get(i));
                            return;
                        }
                        // cycle front -> rear -> (turret) -> front
                        if (((mf.mech.distroeqs.get(i).loc<4) || (mf.mech.distroeqs.get(i).loc>5)) && !mf.mech.distroeqs.get(i).label.contains("Ammo") && (mf.ALL_WPN.contains(mf.mech.distroeqs.get(i).mechtech_wpn_id) || mf.REAR_EQS.contains(mf.mech.distroeqs.get(i).mechtech_wpn_id))) {
                            int extloc = 0;

                            if (mf.mech.distroeqs.get(i).rear && !mf.mech.distroeqs.get(i).turret) extloc = 1;

                            if (!mf.mech.distroeqs.get(i).rear && mf.mech.distroeqs.get(i).turret) extloc = 2;

                            // Turret is a step in the cycle only for LT, RT or head, and only when
                            // the mech has a turret there. Elsewhere rear goes straight back to
                            // front.
                            boolean is_turrettable_location = false;
                            if ((mf.mech.distroeqs.get(i).loc==1 && mf.mech.isTurret_lt()) || (mf.mech.distroeqs.get(i).loc==2 && mf.mech.isTurret_rt()) || (mf.mech.distroeqs.get(i).loc==0 && mf.mech.isTurret_head())) is_turrettable_location = true;

                            // The three branches test extloc, which none of them changes, so
                            // exactly one runs per tap. Example: LT with a turret goes front,
                            // rear, turret, front; CT goes front, rear, front.
                            if (extloc==0)
                            {
                                mf.mech.distroeqs.get(i).rear = true;
                                mf.mech.distroeqs.get(i).turret = false;
                                v.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE);
                                ((TextView) v.findViewById(R.id.critbox_extra_label)).setText("R");
                                mf.mech.RepackDistroEqs();
                                // Facing changes call CalculateWeapons, then refresh the sheet and
                                // the other fragments.
                                mf.CalculateWeapons();
                                RefreshDetail();
                                EndDistro();
                            }
                            if ((extloc==1 && !is_turrettable_location) || (extloc==2))
                            {
                                mf.mech.distroeqs.get(i).rear = false;
                                mf.mech.distroeqs.get(i).turret = false;
                                v.findViewById(R.id.critbox_extra).setVisibility(View.GONE);
                                ((TextView) v.findViewById(R.id.critbox_extra_label)).setText("");
                                mf.mech.RepackDistroEqs();
                                mf.CalculateWeapons();
                                RefreshDetail();
                                EndDistro();
                            }
                            if ((is_turrettable_location) && (extloc==1))
                            {
                                mf.mech.distroeqs.get(i).rear = false;
                                mf.mech.distroeqs.get(i).turret = true;
                                v.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE);
                                ((TextView) v.findViewById(R.id.critbox_extra_label)).setText("T");
                                mf.mech.RepackDistroEqs();
                                mf.CalculateWeapons();
                                RefreshDetail();
                                EndDistro();
                            }
                        }
                        return;
                    }

                    // While an item is being placed, tapping a placed item counts as a tap on that
                    // item's location, so the item in hand drops there if it fits.
                    int ownloc = mf.mech.distroeqs.get(i).loc;
                    ClickOnDropTarget(ownloc);
                }
            });

        } else
        {
            // Named sheet entries without a distroeq are tagged with the lower-case location name
            // plus the 1-based slot; if the name were "CT", the fifth slot would be "ct5". Cockpit
            // and command console share the tag "cockpit". Since crit is the last slot of a merged
            // run, the tag names that slot. The same tags are the keys stored in acomps.
            if (mf.mech.crit_equipment[in_loc][crit]==-1 && !mf.mech.crit[in_loc][crit].equals("-"))
            {
                if (!add_crit_string.toLowerCase().contains("cockpit") && !add_crit_string.toLowerCase().contains("command console"))
                    mitem.setTag((MechDetail.locations[in_loc]+(crit+1)).toLowerCase());
                else
                    mitem.setTag("cockpit");
                mitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside placement, taps on these entries do something only in
                        // armored-component mode, where they toggle armor on every slot with the
                        // same name.
                        if (!selectionmode && !distro_reloc_mode)
                        {
                            if (armorcomponent_mode)
                            {
                                SetArmoredComponentForAll(v);
                                CalcArmorCompMass(true);
                            }
                            return;
                        }
                        String tag = v.getTag().toString();
                        int ownloc = 0;
                        // The first two tag characters are read back as a location. The cockpit
                        // tag maps to location 0, and -1 from GetLoc is ignored.
                        if (!tag.contains("cockpit")) ownloc = MechDetail.GetLoc(tag.substring(0,2));
                        if (ownloc>-1) ClickOnDropTarget(ownloc);
                    }
                });
            }

            // A cockpit entry in acomps marks cockpit and command console boxes. Other entries
            // mark a box when their first two characters name this location and the rest equals
            // the 1-based slot number.
            for (String a: mf.mech.acomps) {
                if (a.toLowerCase().contains("cockpit") && add_crit_string.toLowerCase().contains("cockpit"))
                    mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                else if (a.toLowerCase().contains("cockpit") && add_crit_string.toLowerCase().contains("command console"))
                    mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                else if (in_loc==MechDetail.GetLoc(a.substring(0,2)) && Integer.toString(crit+1).equals(a.substring(2)))
                    mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
            }

            // Group keys in acomps mark every fixed entry whose name belongs to that group.
            if (mf.mech.acomps.contains("heatsinks") && add_crit_string.contains("Heat Sink")) mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
            else if (mf.mech.acomps.contains("supercharger") && add_crit_string.contains("Supercharger")) mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
            else if (mf.mech.acomps.contains("jumpjets") && (add_crit_string.contains("Jump Jet")||add_crit_string.contains("UMU"))) mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
            else if (mf.mech.acomps.contains("coolantpods") && (add_crit_string.contains("Coolant"))) mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);

            // Fixed entries and empty slots carry no description.
            crit_desc = "";
        }


        // Linked items show the armor marker when their own flag is set, or when their group key
        // is in acomps.
        if (mf.mech.crit_equipment[in_loc][crit]>-1) {
            if (mf.mech.distroeqs.get(mf.mech.crit_equipment[in_loc][crit]).armored)
                mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);

            else if (mf.mech.acomps.contains("coolantpods") && add_crit_string.contains("Coolant")) {
                mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
            } else if (mf.mech.acomps.contains("supercharger") && add_crit_string.contains("Supercharger"))
                mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
            else if (mf.mech.acomps.contains("heatsinks") && add_crit_string.contains("Heat Sink"))
                mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
            else if (mf.mech.acomps.contains("jumpjets") && (add_crit_string.contains("Jump Jet") || add_crit_string.contains("UMU")))
                mitem.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
        }

        // height of the merged box: one row per slot plus the 1px gaps between them
        float boxheight;
        // Example: three slots at 42 px give 3*42+2 = 128 px.
        if (widelayoutmode)
            boxheight = draggingslotcount*CRITBOX_HEIGHT+(draggingslotcount-1);
        else
            boxheight = draggingslotcount*CRITBOX_HEIGHT_SHORT+(draggingslotcount-1);

        theirdrawable.setColor(fillcolor);
        theirdrawable.setStroke(1, strokecolor);

        ((TextView) mitem.findViewById(R.id.critbox_label)).setText(add_crit_string.replace("(IS)","").replace("(C)","").trim().toUpperCase());

        if (crit_desc.length()>0)
            ((TextView)mitem.findViewById(R.id.critbox_desc)).setText(crit_desc);

        // COMPLEX_UNIT_PX returns the value unchanged, so the minimum height is the pixel sum cut
        // to an int.
        mitem.setMinimumHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, boxheight, getResources().getDisplayMetrics()));

        // Pictures are shown only when enabled and for runs longer than two slots, sized to two
        // slot heights; GetMechComponentPic returning -1 means none.
        if (mf.pref_showeqpictures && draggingslotcount>2)
        {  int pic = MechComponentImage.GetMechComponentPic(add_crit_string.toLowerCase());
            if (pic>-1)
            {
                float wd;
                if (widelayoutmode) wd = CRITBOX_HEIGHT*2;
                else wd = CRITBOX_HEIGHT_SHORT*2;
                wd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, wd, getResources().getDisplayMetrics());
                ((ImageView)mitem.findViewById(R.id.componentimage)).setMinimumHeight((int)wd);

                ((ImageView)mitem.findViewById(R.id.componentimage)).setImageResource(pic);
                mitem.findViewById(R.id.componentimage).setVisibility(View.VISIBLE);
            }

        }

        added_layout.addView(mitem);
    }



    /**
     * Sample box used only to measure slot height in onCreateView. AddItem's local variable of the
     * same name hides it inside that method.
     */
    private ViewGroup mitem;

    /**
     * Toggles armor on every sheet slot whose normalised name equals the tapped box's label. The
     * new state is the opposite of whether the tapped box's own tag is in acomps. Each matching
     * slot's tag is then added to or removed from acomps, and its marker changes if its box is
     * found.
     */
    public void SetArmoredComponentForAll(View selected_view)
    {
        String add_crit_string = selected_view.getTag().toString();
        String lookfor = ((TextView)selected_view.findViewById(R.id.critbox_label)).getText().toString();
        boolean ontoff = (mf.mech.acomps.contains(add_crit_string));

        for (int l=0;l<9;l++)
            for (int y=0;y<MechDetail.locationmax[l];y++)
            {
                String lookat = MechCommon.NormalizeWeaponName(mf.mech.crit[l][y].replace(":",""));
                if (lookat.toUpperCase().equals(lookfor.replace(":","").toUpperCase()))
                {
                    String lookfortag = "cockpit";
                    // Every matching slot index gets its own tag, but a merged box carries only
                    // its last slot's tag, so findViewWithTag can return null for the earlier
                    // slots; the null checks below cover that.
                    if (!add_crit_string.equals("cockpit")) lookfortag = MechDetail.locations[l].toLowerCase()+(y+1);
                    LinearLayout theirlayout = ((LinearLayout)((ViewGroup)myrootview.findViewById(R.id.fullcritsheet)).findViewWithTag(lookfortag));
                    if (ontoff)
                    {
                        mf.mech.acomps.remove(lookfortag);
                        if (theirlayout!=null) theirlayout.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                    }
                    else
                    {
                        if (!mf.mech.acomps.contains(lookfortag)) mf.mech.acomps.add(lookfortag);
                        if (theirlayout!=null) theirlayout.findViewById(R.id.critbox_armor).findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                    }
                }
            }}

    /**
     * Toggles armor for a whole group of non-weapon equipment. The label picks a group key in
     * acomps (heatsinks, supercharger, coolantpods or jumpjets, which also covers UMU). The key's
     * presence means the group is armored, so the toggle removes or adds it and sets the armored
     * flag on every distroeq with the same label.
     */
    public void SetNonWeaponEquipmentArmor(int selected_eq)
    {
        String compname = mf.mech.distroeqs.get(selected_eq).label;
        int distroeqlth = mf.mech.distroeqs.size();

        String groupkey = "";
        if (compname.contains("Heat Sink")) groupkey = "heatsinks";
        if (compname.contains("Supercharger")) groupkey = "supercharger";
        if (compname.contains("Coolant")) groupkey = "coolantpods";
        if (compname.contains("Jump Jet") || compname.contains("UMU")) groupkey = "jumpjets";

        // true means the group is currently not armored and is switched on.
        boolean ontoff = !mf.mech.acomps.contains(groupkey);

        if (groupkey.length()>0)
        {
            if (!ontoff) { mf.mech.acomps.remove(groupkey); }
            else {if (!mf.mech.acomps.contains(groupkey)) mf.mech.acomps.add(groupkey); }
        }

        // Only distroeqs whose label matches, ignoring colons, change. Their boxes are found
        // through the index tag that AddItem set.
        for (int i=0;i<distroeqlth;i++)
        {
            if (mf.mech.distroeqs.get(i).label.replace(":","").equals(compname.replace(":","")))
            {
                LinearLayout theirlayout = ((LinearLayout)((ViewGroup)myrootview.findViewById(R.id.fullcritsheet)).findViewWithTag(Integer.toString(i)));
                if (ontoff)
                {
                    if (theirlayout!=null) theirlayout.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                    mf.mech.distroeqs.get(i).armored = true;
                }
                else
                {
                    if (theirlayout!=null) theirlayout.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                    mf.mech.distroeqs.get(i).armored = false;
                }
            }
        }

    }





    /**
     * Recomputes the armored component mass. Each armored distroeq adds half a ton per crit. Each
     * cockpit entry in acomps adds 1.0, the four group keys add nothing because their items
     * already count through the armored flag, and any other slot tag adds 0.5. Example: an armored
     * 3-crit item, two slot tags and the cockpit give 1.5+1.0+1.0 = 3.5.
     */
    public void CalcArmorCompMass(boolean auto_print_summaries)
    {
        int distroeqlth = mf.mech.distroeqs.size();
        double msum = 0;
        for (MechDetail.DistroEq wpn:mf.mech.distroeqs) if (wpn.armored) msum += 0.5*(double)wpn.crit;
        for (String component:mf.mech.acomps)
        {
            if (component.contains("supercharger") || component.contains("heatsinks") || component.contains("coolantpods") || component.contains("jumpjets") || component.contains("cockpit"))
            {
                if (component.contains("cockpit"))
                {
                    int cockpit_crits= mf.mech.get_cockpitcrits();
                    msum += 1.0;
                }
            }
            else msum += 0.5;
        }
        // The sum is stored on the mech and in the matching weapon-list entry, then used tonnage
        // is recomputed.
        mf.mech.setArmored_components_mass(msum);

        // 372: armored components entry in the weapon list
        for (int _idx=0;_idx<mf.mech.mech_weapons.size();_idx++)
            if (mf.mech.mech_weapons.get(_idx)._mechtech_wpn_id==372) mf.mech.mech_weapons.get(_idx)._weaponmass = msum;
        mf.mech.CalculateUsedTons();
        if (auto_print_summaries)
        {
            PrintSummaries();
            // When requested, the other fragments reapply armored components and print their
            // summaries too.
            mf.battletechfragment.SetArmoredComponents();
            mf.battletechfragment.PrintSummaries();
            mf.detailfragment.PrintSummaries();
        }

    }

    /**
     * Does nothing until the view exists.
     */
    public void SetName(String name,String varnt)
    {
        if (myrootview!=null) {
            ((TextView)myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
            ((TextView)myrootview.findViewById(R.id.varnt)).setText(varnt.toUpperCase());
        }
    }

    /**
     * Used tonnage is recomputed before printing so the panel is current. Nothing happens while
     * there is no mech.
     */
    public void PrintSummaries()
    {
        if (mf.mech!=null)
        {
            mf.mech.CalculateUsedTons();
            mf.PrintSummaries(summaries);
        }
    }

    /**
     * A long press on an unplaced item asks whether to place every remaining item with the same
     * mechtech_wpn_id. On OK, drop targets are computed for that item and handed to the mech as
     * droptargets for GenerateCriticalSheet, then set back to null.
     */
    public void StartAutoDistribute(final int multicount)
    {
        try {
            if (getActivity().isFinishing()) return;

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.message, null);
            TextView msg = layout.findViewById(R.id.msg_text);
            ImageView iconview = layout.findViewById(R.id.msg_icon);
            msg.setText("Auto-distribute all remaining "+mf.mech.distroeqs.get(multicount).label+"?");
            iconview.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_alert));

            // The id is read before the dialog opens, since the list index could point elsewhere
            // once the sheet changes.
            final int autodist_mechtech_wpn_id = mf.mech.distroeqs.get(multicount).mechtech_wpn_id;

            AlertDialog.Builder alertbox = MFCommon.getDialogBuilder(getActivity());
            alertbox.setView(layout);
            alertbox.setPositiveButton("OK",new DialogInterface.OnClickListener()	{
                public void onClick(DialogInterface dialog, int which) {

                    // autodistromode has to be true during CheckDropTargets; with no placement
                    // active the general rule would otherwise mark every location false. It also
                    // stops the highlights from being painted.
                    autodistromode = true;CheckDropTargets(mf.mech.distroeqs.get(multicount));autodistromode = false;
                    mf.mech.auto_distribute_mechtech_wpn_id = autodist_mechtech_wpn_id;
                    mf.mech.droptargets = droptarget;
                    mf.mech.GenerateCriticalSheet();
                    mf.mech.RepackDistroEqs();
                    // The field is set back to null so that later sheet builds are not handed
                    // these targets.
                    mf.mech.droptargets = null;
                    RefreshDetail();
                    PrintSummaries();
                    dialog.dismiss();

                    return;
                }

            });
            alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            alertbox.show();

        }
        catch (Exception ex)
        {
        }

    }

    /**
     * Lists the ammo specs for the bin's weapon id by long name. Picking one sets the spec,
     * recomputes the bin's round count and refreshes both the sheet and the weapon table.
     */
    public void OpenAmmoChooser(final int ctag, final View v)
    {
        List<MechCommon.AmmoSpec> ammospecs = mf.mc.getAmmospecsToMechtech_wpn_id(mf.mech.distroeqs.get(ctag).mechtech_wpn_id);

        String[] items = new String[ammospecs.size()];
        int i = 0;
        for (MechCommon.AmmoSpec ammospec:ammospecs)
        {
            items[i] = ammospec.longname;
            i++;
        }


        AlertDialog.Builder alertbox = MFCommon.getDialogBuilder(getActivity());
        alertbox.setTitle("Choose Ammo Type");
        alertbox.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The change is applied only while the chooser button still has a parent view.
                if (((View) v.getParent()) != null) {
                    // Bin tonnage before the change: 1 when there is no spec yet, otherwise rounds
                    // divided by rounds_per_ton.
                    double current_tons = 1;
                    if (mf.mech.distroeqs.get(ctag).ammospec != null)
                        current_tons = (double) mf.mech.distroeqs.get(ctag).ammo / mf.mech.distroeqs.get(ctag).ammospec.rounds_per_ton;
                    mf.mech.distroeqs.get(ctag).ammospec = ammospecs.get(which);
                    // Without fractional accounting, rounds = floor(rounds_per_ton*SHV_M), halved
                    // for half-ton bins; 20 per ton, SHV_M 1 and a half-ton bin give 10. With
                    // fractional accounting the old tonnage is kept: 0.5 t changed to a 12-per-ton
                    // spec gives floor(0.5*12) = 6.
                    if (!mf.mech.isFractionalaccounting())
                    {
                        mf.mech.distroeqs.get(ctag).ammo  = (int)Math.floor(mf.mech.distroeqs.get(ctag).ammospec.rounds_per_ton*mf.mech.SHV_M*(mf.mech.distroeqs.get(ctag).halfton?0.5d:1));
                    }
                    else
                    {
                        mf.mech.distroeqs.get(ctag).ammo = (int)Math.floor(current_tons*mf.mech.distroeqs.get(ctag).ammospec.rounds_per_ton);
                    }
                    mf.mech.RepackDistroEqs();
                    RefreshDetail();
                    mf.battletechfragment.RefreshWeaponTable();
                }
                dialog.dismiss();

            }
        });

        alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        alertbox.create().show();
    }

    /**
     * Passes a placement change on to the other fragments and calls ReCalcBV. All of it, including
     * this fragment's own summary, runs only when battletechfragment exists.
     */
    public void EndDistro()
    {
        if (mf.battletechfragment!=null)
        {
            mf.battletechfragment.RefreshDetail(true,false);
            mf.ReCalcBV(false);
            mf.battletechfragment.PrintSummaries();
            mf.detailfragment.PrintSummaries();
            PrintSummaries();
        }
    }

    /**
     * Recomputes droptarget for all nine locations for mdistroeq. A general rule comes first, then
     * restrictions by id, label and config. Unless autodistromode is set, the containers are
     * painted to match. droptarget_layouts must already be filled.
     */
    public void CheckDropTargets(MechDetail.DistroEq mdistroeq)
    {
        if (droptarget==null) return;

        if (mdistroeq==null)
        { //no equipment: clear all targets

            for (int i=0;i<9;i++)
            {
                droptarget[i] = false;
                droptarget_layouts[i].setBackgroundColor(0xe0e0e0);
            }
            return;
        }
        for (int i=0;i<9;i++)
        {
            int lastcrit = mf.mech.last[i];
            // A location passes when the item fits in the free slots, or it is split-critical and
            // at least one slot is free. Split-critical non-ammo items are barred from indices
            // 6..8. On configs containing "Land" the full count must fit. Id 415 is limited by
            // engine crits: above 6 it may go to 1..3, otherwise only to 3. A placement mode must
            // be active. Example: locationmax 12 and last 10 leave 2 free, so a 3-slot normal item
            // fails.
            droptarget[i] =  ((((MechDetail.locationmax[i]-lastcrit)>=mdistroeq.crit) || MechCommon.SPLIT_CRITICAL_WEAPONS.contains(mdistroeq.mechtech_wpn_id)) && ((MechDetail.locationmax[i]-lastcrit)>=1 || !MechCommon.SPLIT_CRITICAL_WEAPONS.contains(mdistroeq.mechtech_wpn_id)) && (!((i>5) && MechCommon.SPLIT_CRITICAL_WEAPONS.contains(mdistroeq.mechtech_wpn_id)) || mdistroeq.label.contains("Ammo"))&& !(mf.mech.get_config().contains("Land") && ((MechDetail.locationmax[i]-lastcrit)<mdistroeq.crit)) && !(mdistroeq.mechtech_wpn_id==415 && ((mf.mech.get_enginecrits()>6 && (i<1 || i>3)) || (mf.mech.get_enginecrits()<=6 && i!=3))) && (selectionmode || distro_reloc_mode || autodistromode));
        }
        // The restrictions below only clear entries, except id 296, which can set CT, and ids
        // 1529-1531, which also set the item's rear flag. Ids 608, 83, 614 and 412 are barred from
        // the head, and from both arms unless the config contains Quad.
        if (mdistroeq.mechtech_wpn_id==608 || mdistroeq.mechtech_wpn_id==83 || mdistroeq.mechtech_wpn_id==614 || mdistroeq.mechtech_wpn_id==412)
        {
            droptarget[0] = false;
            if (!mf.mech.get_config().contains("Quad")) {droptarget[4] = false; droptarget[5] = false;}
        }

        // Ids 558, 312 and 451 may only go to the torsos (1..3) or CL.
        if (mdistroeq.mechtech_wpn_id==558)
        { droptarget[0] = false;
            droptarget[4] = false;
            droptarget[5] = false;
            droptarget[6] = false;
            droptarget[7] = false; }
        if (mdistroeq.mechtech_wpn_id==312)
        { droptarget[0] = false;
            droptarget[4] = false;
            droptarget[5] = false;
            droptarget[6] = false;
            droptarget[7] = false; }

        if (mdistroeq.mechtech_wpn_id==451)
        { droptarget[0] = false;
            droptarget[4] = false;
            droptarget[5] = false;
            droptarget[6] = false;
            droptarget[7] = false; }

        // Items in the phweapons set may go only to 1, 2 and 8 on quads, and only to 4, 5 and 8
        // otherwise.
        if (mf.mc.phweapons.contains(mdistroeq.mechtech_wpn_id))
        {  if (mf.mech.isQuad()) {
            droptarget[0] = false;
            droptarget[4] = false;
            droptarget[5] = false;
            droptarget[3] = false;
            droptarget[6] = false;
            droptarget[7] = false;
        }
        else {
            droptarget[0] = false;
            droptarget[1] = false;
            droptarget[2] = false;
            droptarget[3] = false;
            droptarget[6] = false;
            droptarget[7] = false;}
        }
        // Id 361 may go only to an arm (or CL), and an arm that already holds a 361 is barred; the
        // scan covers getArmcritsize slots of each arm.
        if (mdistroeq.mechtech_wpn_id==361)
        { droptarget[0] = false;
            droptarget[1] = false;
            droptarget[2] = false;
            droptarget[3] = false;
            droptarget[6] = false;
            droptarget[7] = false;
            for (int i=0;i<mf.mech.getArmcritsize();i++)
            {

                if (mf.mech.crit_equipment[4][i]>-1 && mf.mech.distroeqs.get(mf.mech.crit_equipment[4][i]).mechtech_wpn_id==361) { droptarget[4] = false; }

                if (mf.mech.crit_equipment[5][i]>-1 && mf.mech.distroeqs.get(mf.mech.crit_equipment[5][i]).mechtech_wpn_id==361) { droptarget[5] = false; }
            }

        }
        // Id 362 may go only to LL, RL or CL, and a leg whose first six slots already hold a 362
        // is barred.
        if (mdistroeq.mechtech_wpn_id==362)
        { droptarget[0] = false;
            droptarget[1] = false;
            droptarget[2] = false;
            droptarget[3] = false;
            droptarget[4] = false;
            droptarget[5] = false;
            for (int i=0;i<6;i++)
            {
                if (mf.mech.crit_equipment[6][i]>-1 && mf.mech.distroeqs.get(mf.mech.crit_equipment[6][i]).mechtech_wpn_id==362) { droptarget[6] = false; }

                if (mf.mech.crit_equipment[7][i]>-1 && mf.mech.distroeqs.get(mf.mech.crit_equipment[7][i]).mechtech_wpn_id==362) { droptarget[7] = false; }
            }

        }
        // Ids 420 and 421 exclude each other per location: any location already holding either is
        // barred. Setting i to the last index ends that location's scan early.
        if (mdistroeq.mechtech_wpn_id==420 || mdistroeq.mechtech_wpn_id==421)
        {
            for (int loc=0;loc<9;loc++)
                for (int i=0;i<MechDetail.locationmax[loc];i++)
                {   if (mf.mech.crit_equipment[loc][i]>-1 && (mf.mech.distroeqs.get(mf.mech.crit_equipment[loc][i]).mechtech_wpn_id == 421 || mf.mech.distroeqs.get(mf.mech.crit_equipment[loc][i]).mechtech_wpn_id == 420))
                { droptarget[loc] = false; i=MechDetail.locationmax[loc]-1;}
                }
        }
        //only the head, or the CT with a torso cockpit
        if (mdistroeq.mechtech_wpn_id==296)
        {
            // Every index but the head is cleared, so the head keeps whatever the general rule
            // gave it. With a torso cockpit, CT is set true whatever the general rule said, and
            // the head is cleared.
            for (int i=1;i<9;i++) droptarget[i] = false;
            if (mf.mech.getCockpittype().contains("Torso"))
            { droptarget[3] = true;
                droptarget[0] = false;}

        }

        // Ids 400, 401 and 402 may only go to the arms or CL.
        if (mdistroeq.mechtech_wpn_id==400 || mdistroeq.mechtech_wpn_id==401 || mdistroeq.mechtech_wpn_id==402)
        { droptarget[0] = false;
            droptarget[1] = false;
            droptarget[2] = false;
            droptarget[3] = false;
            droptarget[6] = false;
            droptarget[7] = false; }

        // Id 1014 may only go to LT, RT or CL.
        if (mdistroeq.mechtech_wpn_id==1014)
        { droptarget[0] = false;
            droptarget[3] = false;
            droptarget[4] = false;
            droptarget[5] = false;
            droptarget[6] = false;
            droptarget[7] = false; }

        // Ids 1529, 1530 and 1531 may only go to the torsos or CL, and the item is marked
        // rear-facing as a side effect of this check.
        if (mdistroeq.mechtech_wpn_id==1529 || mdistroeq.mechtech_wpn_id==1530 || mdistroeq.mechtech_wpn_id==1531)
        { droptarget[0] = false;
            droptarget[4] = false;
            droptarget[5] = false;
            droptarget[6] = false;
            droptarget[7] = false;
            mdistroeq.rear = true;}

        // Unless omni mounting is allowed, on Omni configs non-ammo items whose label matches
        // these gun names may not go into an arm with actuators other than "None"; this line
        // covers the right arm and the next the left.
        if (!mf.pref_allowomnimount && (mdistroeq.label.contains("PPC") || mdistroeq.label.contains("Gauss") || mdistroeq.label.contains("HAG") || mdistroeq.label.contains("Autocannon") ||mdistroeq.label.contains("AC/") || mdistroeq.label.contains("LB ") || mdistroeq.label.contains(" AC")) && !mdistroeq.label.contains("Ammo") && mf.mech.get_config().contains("Omni") && !mf.mech.getRightarmactuators().equals("None")) droptarget[4] = false;
        if (!mf.pref_allowomnimount && (mdistroeq.label.contains("PPC") || mdistroeq.label.contains("Gauss") || mdistroeq.label.contains("HAG") || mdistroeq.label.contains("Autocannon") ||mdistroeq.label.contains("AC/") || mdistroeq.label.contains("LB ") || mdistroeq.label.contains(" AC")) && !mdistroeq.label.contains("Ammo") && mf.mech.get_config().contains("Omni") && !mf.mech.getLeftarmactuators().equals("None")) droptarget[5] = false;

        // Non-ammo torso-only weapons are barred from the head, arms and legs unless the mech is
        // superheavy.
        if (Arrays.asList(MechCommon.TORSO_ONLY_WEAPONS).contains(mdistroeq.mechtech_wpn_id) && !mdistroeq.label.contains("Ammo") && !mf.mech.superheavy)
        {droptarget[0] = false; droptarget[4] = false; droptarget[5] = false; droptarget[6] = false; droptarget[7] = false;}

        // During auto-distribution nothing is repainted, so the sheet keeps its current look.
        if (!autodistromode)
            for (int i=0;i<9;i++)
            {
                if (droptarget[i]) droptarget_layouts[i].setBackgroundColor(0xFF8080FF);
                else	droptarget_layouts[i].setBackgroundColor(0xe0e0e0);
            }
    }

    /**
     * For each of -10, -11 and -12, shows the auto-distribute button while any entry with that id
     * is unplaced. Otherwise it shows the matching undistribute button if the mech has such crits;
     * for armor, stealth types are left out.
     */
    public void CheckDistroButtons()
    { boolean internal_visible = false,structure_visible = false,armor_visible = false;
        for (MechDetail.DistroEq equipment:mf.mech.distroeqs)
        {
            if (equipment.mechtech_wpn_id==-10 && equipment.loc==-1) internal_visible = true;
            if (equipment.mechtech_wpn_id==-11 && equipment.loc==-1) armor_visible = true;
            if (equipment.mechtech_wpn_id==-12 && equipment.loc==-1) structure_visible = true;
        }

        myrootview.findViewById(R.id.auto_distribute_internal).setVisibility((internal_visible ? View.VISIBLE : View.GONE));
        myrootview.findViewById(R.id.undistribute_internal).setVisibility((!internal_visible && mf.mech._internalcrits>0 ? View.VISIBLE : View.GONE));
        myrootview.findViewById(R.id.auto_distribute_armor).setVisibility((armor_visible ? View.VISIBLE : View.GONE));
        myrootview.findViewById(R.id.undistribute_armor).setVisibility((!armor_visible && mf.mech._armor_crits>0 && !mf.mech._armor_type.toLowerCase().contains("stealth") ? View.VISIBLE : View.GONE));
        myrootview.findViewById(R.id.auto_distribute_structure).setVisibility((structure_visible ? View.VISIBLE : View.GONE));
        myrootview.findViewById(R.id.undistribute_structure).setVisibility((!structure_visible && mf.mech._triplestrength_crits>0 ? View.VISIBLE : View.GONE));


    }

    /**
     * Merges consecutive slots with the same name and crit_id into one box. Empty "-" slots get
     * one box each. critspan_i counts the run, and AddItem gets the run's last index. Example:
     * slots A, A, B, -, - give boxes A(2), B(1), -(1) and -(1).
     */
    public void FillLocation(int loc,LinearLayout container,int max)
    {
        container.removeAllViews();

        int critspan_i = 0;
        for (int i=0;i<max;i++)
        { critspan_i++;
            if (i<(max-1) && (mf.mech.crit[loc][i+1].equals(mf.mech.crit[loc][i])) && mf.mech.crit_id[loc][i+1] == (mf.mech.crit_id[loc][i]) && !mf.mech.crit[loc][i].equals("-"))
            {}
            else
            {
                AddItem(loc,container,i,critspan_i);
                critspan_i = 0;}
        }
    }

    /**
     * Full redraw. It regenerates the sheet from the mech, clears any selection and relabels the
     * limbs for quads. It refills every location (head and legs 6 slots, torsos 12, arms
     * getArmcritsize, CL only for tripods), lists every unplaced distroeq and updates the buttons.
     * The time of each stage is stored on mf.
     */
    public void RefreshDetail() //Full refresh
    {
        if (mf==null) return;
        if (mf.mech==null) return;
        if (mf.mech==null) return;
        SetName(mf.mech.get_name(),mf.mech.get_varnt());
        Long starttime = System.currentTimeMillis();

        // The sheet is regenerated before any location is drawn, because FillLocation reads crit,
        // crit_id and crit_equipment from it.
        mf.mech.GenerateCriticalSheet();

        mf.ts_critsheet = System.currentTimeMillis()-starttime;
        //CRITICAL SHEET
        distro_eq_selected = -1;selectionmode = false; distro_reloc_mode = false;
        if (mf.mech.get_config().contains("Quad"))
        {
            ((TextView)myrootview.findViewById(R.id.critsheet_la_label)).setText("LEFT FORWARD LEG");
            ((TextView)myrootview.findViewById(R.id.critsheet_ll_label)).setText("LEFT REAR LEG");
            ((TextView)myrootview.findViewById(R.id.critsheet_ra_label)).setText("RIGHT FORWARD LEG");
            ((TextView)myrootview.findViewById(R.id.critsheet_rl_label)).setText("RIGHT REAR LEG");
        }
        else
        {
            ((TextView)myrootview.findViewById(R.id.critsheet_la_label)).setText("LEFT ARM");
            ((TextView)myrootview.findViewById(R.id.critsheet_ll_label)).setText("LEFT LEG");
            ((TextView)myrootview.findViewById(R.id.critsheet_ra_label)).setText("RIGHT ARM");
            ((TextView)myrootview.findViewById(R.id.critsheet_rl_label)).setText("RIGHT LEG");
        }

        if (mf.mech.tripod)
            myrootview.findViewById(R.id.critsheet_cl_cells).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.critsheet_cl_cells).setVisibility(View.GONE);


        Long starttime2 = System.currentTimeMillis();
        FillLocation(0,(LinearLayout)myrootview.findViewById(R.id.critsheet_hd),6);
        FillLocation(1,(LinearLayout)myrootview.findViewById(R.id.critsheet_lt),12);
        FillLocation(2,(LinearLayout)myrootview.findViewById(R.id.critsheet_rt),12);
        FillLocation(3,(LinearLayout)myrootview.findViewById(R.id.critsheet_ct),12);
        FillLocation(4,(LinearLayout)myrootview.findViewById(R.id.critsheet_ra),mf.mech.getArmcritsize());
        FillLocation(5,(LinearLayout)myrootview.findViewById(R.id.critsheet_la),mf.mech.getArmcritsize());
        FillLocation(6,(LinearLayout)myrootview.findViewById(R.id.critsheet_ll),6);
        FillLocation(7,(LinearLayout)myrootview.findViewById(R.id.critsheet_rl),6);

        if (mf.mech.tripod)
            FillLocation(8,(LinearLayout)myrootview.findViewById(R.id.critsheet_cl),6);

        mf.ts_filllocation = System.currentTimeMillis()-starttime2;

        //UNDISTRIBUTED EQUIPMENTS
        Long starttime3 = System.currentTimeMillis();
        LinearLayout ls = (LinearLayout)myrootview.findViewById(R.id.distroeqs);
        ls.removeAllViews();
        // dragdata counts every entry, so each list box's tag is its index in distroeqs; dragcount
        // counts only unplaced ones. Example: entry 0 placed and entry 1 unplaced give one box
        // tagged 1.
        int dragcount=0,dragdata = 0;
        for(MechDetail.DistroEq item:mf.mech.distroeqs)
        {
            if (item.loc==-1)
            {
                AddDistroItem(ls, item, dragdata);
                dragcount++;
            }
            dragdata++;

        }


        // The unplaced area is hidden when nothing is left to place.
        if (dragcount==0) myrootview.findViewById(R.id.undistributed_eqs).setVisibility(View.GONE);
        else myrootview.findViewById(R.id.undistributed_eqs).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.undistribute).setVisibility(View.GONE);
        // The selection was cleared above, so the armored-component controls are shown again here,
        // subject to the rules level.
        if (!distro_reloc_mode && !selectionmode) SetArmorCompButton(true);


        mf.ts_distro = System.currentTimeMillis()-starttime3;
        CheckDistroButtons();
    }

    /**
     * Rebuilds the location choice lists: a blank entry, head, torsos, limbs named for quads or
     * bipeds, then any turret entries the mech has. extlocstr is the same list plus the three rear
     * torso entries.
     */
    public void ReloadLocations()
    {
        if (locstr==null)
        {
            locstr = new ArrayList<String>();extlocstr = new ArrayList<String>();
        }
        else {
            locstr.clear();
            extlocstr.clear();
        }
        locstr.add("");
        locstr.add("HD");
        locstr.add("CT");
        locstr.add("LT");
        locstr.add("RT");
        if (mf.mech.get_config().contains("Quad"))
        {   locstr.add("LFL");  locstr.add("RFL"); locstr.add("LRL");locstr.add("RRL"); }
        else {
            locstr.add("LA");locstr.add("RA");locstr.add("LL");locstr.add("RL"); }
        if (mf.mech.isTurret_head()) locstr.add("H(T)");
        if (mf.mech.isTurret_lt()) locstr.add("LT(T)");
        if (mf.mech.isTurret_rt()) locstr.add("RT(T)");
        extlocstr.addAll(locstr);
        extlocstr.add("CT(B)");
        extlocstr.add("LT(B)");
        extlocstr.add("RT(B)");
    }

    /**
     * Hides the inactive overlay and shows the summary and sheet areas.
     */
    public void ActivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetaillayout).setVisibility(View.VISIBLE);

    }

    /**
     * Shows the inactive overlay, which swallows taps, and hides the summary and sheet areas.
     */
    public void DeactivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.mechdetaillayout).setVisibility(View.GONE);
    }

    /**
     * Adds one unplaced item to the list; drag_i is its index in distroeqs. Colours follow the
     * same order as in AddItem. Box length grows with crits: width in portrait, height in
     * landscape. A tap selects or deselects the item for placement, and a long press offers
     * auto-distribution.
     */
    public void AddDistroItem(LinearLayout container, MechDetail.DistroEq distroeq,final int drag_i)
    {
        final LinearLayout mitem;

        if (widelayoutmode)
            mitem = (LinearLayout)View.inflate(getActivity(), R.layout.editor_critbox_distro, null);
        else
            mitem = (LinearLayout)View.inflate(getActivity(), R.layout.editor_critbox_distro_short, null);

        String add_crit_string = distroeq.label;

        GradientDrawable theirdrawable =(GradientDrawable) ((FrameLayout)mitem.findViewById(R.id.critbox_bg)).getBackground();

        int fillcolor;
        int strokecolor;


        // Energy weapons start with their own colour and everything else with the default; the
        // checks after this overwrite it.
        if (mf.ENERGY_WPN.contains(distroeq.mechtech_wpn_id))
        { fillcolor = 0xF8C2B017;
            strokecolor = 0xFF72670E;
        }
        else
        { fillcolor = 0xF8007ED2;
            strokecolor = 0xFF004F84;
        }

        if (mf.BALLISTIC_WPN.contains(distroeq.mechtech_wpn_id))
        { fillcolor = 0xF87E1AFF;
            strokecolor = 0xFF3F0D80;
        }
        if (mf.MISSILE_WPN_ALL.contains(distroeq.mechtech_wpn_id))
        { fillcolor = 0xF800AF96;
            strokecolor = 0xFF006355;
        }
        if (mf.mc.phweapons.contains(distroeq.mechtech_wpn_id))
        { fillcolor = 0xF8A20505;
            strokecolor = 0xFF580404;
        }
        if (Arrays.asList(MechCommon.ECM).contains(distroeq.mechtech_wpn_id))
        {
            fillcolor = 0xF8F97100;
            strokecolor = 0xFF984500;
        }
        if (Arrays.asList(MechCommon.ECM).contains(distroeq.mechtech_wpn_id))
        {
            fillcolor = 0xF895D133;
            strokecolor = 0xFF52731C;
        }

        if (add_crit_string.toLowerCase().contains("ammo"))
        {
            fillcolor = MechCommon.lighter(fillcolor,0.3f);
            strokecolor = MechCommon.lighter(strokecolor,0.3f);
        }
        if (Arrays.asList(MechCommon.STRUCTURAL_COMPONENTS).contains(distroeq.mechtech_wpn_id))
        {
            fillcolor = 0xF8A0A0A0;
            strokecolor = 0xFF707070;
        }

        theirdrawable.setColor(fillcolor);
        theirdrawable.setStroke(1, strokecolor);

        ((TextView) mitem.findViewById(R.id.critbox_label)).setText(add_crit_string.toUpperCase());
        ((TextView) mitem.findViewById(R.id.critbox_label_crits)).setText(Integer.toString(distroeq.crit));
        mitem.findViewById(R.id.critbox_label_halfslot).setVisibility(distroeq.halfton ? View.VISIBLE : View.GONE);

        // Example: 3 crits with a measured unit of 42 px give a minimum of 126 px in the chosen
        // direction.
        if (portraitorientation)
        {
            float res;
            if (widelayoutmode) res = distroeq.crit*CRITBOX_DISTRO_WIDTH; else res = distroeq.crit*CRITBOX_DISTRO_WIDTH_SHORT;
            res = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, res, getResources().getDisplayMetrics());
            ((FrameLayout)mitem.findViewById(R.id.critbox_bg)).setMinimumWidth (
                    (int)res);
        }
        else
        {
            float res;
            if (widelayoutmode) res = distroeq.crit*CRITBOX_DISTRO_HEIGHT; else res = distroeq.crit*CRITBOX_DISTRO_HEIGHT_SHORT;
            res = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, res, getResources().getDisplayMetrics());
            ((FrameLayout)mitem.findViewById(R.id.critbox_bg)).setMinimumHeight (
                    (int)res);
        }


        ((FrameLayout)mitem.findViewById(R.id.critbox_bg)).setTag(drag_i);



        ((FrameLayout)mitem.findViewById(R.id.critbox_bg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is an Integer here, unlike the String tags on sheet boxes, so it is read
                // back through toString.
                int i = Integer.parseInt(v.getTag().toString());

                // Tapping the list while a placed item is being moved cancels the move first.
                if (distro_reloc_mode)
                {
                    if (distro_view!=null)
                    {
                        ((TextView) distro_view.findViewById(R.id.critbox_label)).setTextColor(Color.WHITE);
                        ((TextView) distro_view.findViewById(R.id.critbox_label)).clearAnimation();
                        distro_eq_selected = -1;
                        distro_reloc_mode = false;
                    }
                    myrootview.findViewById(R.id.undistribute).setVisibility(View.GONE);
                    SetArmorCompButton(false);
                    armorcomponent_mode = false;
                }

                // Selecting a different item plays the close animation on the previous list box,
                // found by its Integer tag, and makes this item the one in hand. Tapping the same
                // item again deselects it.
                if (i!=distro_eq_selected)
                {
                    v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.editor_distroeq_open_anim));
                    if (distro_eq_selected>-1)
                        ((ViewGroup) myrootview.findViewById(R.id.distroeqs)).findViewWithTag(distro_eq_selected).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.editor_distroeq_close_anim));
                    distro_eq_selected = i;
                    selectionmode = true;
                    SetArmorCompButton(false);
                    armorcomponent_mode = false;
                }
                else
                {   v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.editor_distroeq_close_anim));
                    selectionmode = false;
                    SetArmorCompButton(true);
                    distro_eq_selected = -1;
                }

                // Runs after the mode flags are set, so a deselect leaves no location marked by
                // the general rule, while a select marks where the item fits.
                CheckDropTargets(mf.mech.distroeqs.get(i));
            }
        });
        ((FrameLayout)mitem.findViewById(R.id.critbox_bg)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press hands this list index to StartAutoDistribute.
                int i = Integer.parseInt(v.getTag().toString());

                StartAutoDistribute(i);
                return true;
            }
        });

        container.addView(mitem);
    }

    public void WriteBack() {
    }

}
