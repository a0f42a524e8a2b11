/*
 * Shows the full record of one support vehicle as a data sheet, either inside the MFSupport
 * activity or inside MFRoster (standalone mode, chosen when the arguments carry a positive
 * "unit_i"). onCreateView works out which host it is in, takes the database, SupportCommon and
 * MFCommon helpers from that host, registers the menu provider and wires the button bar. onResume
 * then loads the record or forwards a pending request to the host. refreshDetail rebuilds every
 * block of rows, the Alpha Strike card and the picture. The fields support, currentid, gunnery,
 * piloting and crew are shared by these steps and go through the instance-state bundle across
 * recreation.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SupportBattletechFragment2 extends Fragment  implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Not read anywhere in this class; the selected record is tracked in currentid instead.
     */
    public static final int ARG_ID = -1;
    /**
     * Length of the toolbar fade in milliseconds, as given to AlphaAnimation.setDuration by
     * startAlphaAnimation.
     */
    private static final int ALPHA_ANIMATIONS_DURATION              = 250;

    public static final String RULESENCODING= "utf-8";
    public static String DBRULESENCODING= "windows-1250";
    private static final int EMPTY_IMAGE_RESOURCE = R.drawable.mfportable_support_bg;
    /**
     * The two label texts below go beside the crit and mass values of nearly every row that
     * refreshDetail builds. SHOWUNITS is passed on to MFCommon.getMassUnit and to the weapon table
     * rows.
     */
    private static String MASS_LABEL = "Weight";
    private static String CRIT_LABEL = "Space";
    private static boolean SHOWUNITS = true;

    /**
     * Joined with "0" to form the third argument of the picture download task in LoadImage.
     */
    private static final String UNIT_TYPE_PREFIX = "S";
    public static final String ARG_SECTION_NUMBER = "section_number";
    LinearLayout cardroot;
    LinearLayout cardcontainer;
    ImageButton action_unitalpha;
    ImageButton action_unitedit;
    ImageButton action_unitexport;
    ImageButton action_unitshare;
    SupportDetail support;
    View myrootview;
    NestedScrollView myscrollview;
    ImageView unitimage;
    LinearLayout downloadimageprogressbar;
    AlphaStrikeCommon ascard;
    MenuItem editbutton;
    MenuItem simbutton;
    MenuItem sharebutton;
    MenuItem printbutton;
    MenuItem rosterbutton;
    ImageButton action_unitroster;
    MenuItem textbutton;

    /**
     * Pilot skills default to 4 and 5. In roster mode the arguments overwrite them, and saved
     * state restores them. Only gunnery is used here, as the Alpha Strike card skill.
     */
    int gunnery=4;
    int piloting=5;
    String crew="";
    private Toolbar mToolbar;
    /**
     * Starts true so that the first scroll past the header fades the toolbar in.
     * handleScrollOnTitle flips it so each fade runs once per crossing of the threshold.
     */
    private boolean mIsTheTitleContainerVisible = true;
    /**
     * -1 means no record is loaded yet. onResume loads from the roster database only when this is
     * above -1. refreshDetail sets it to the shown record's id.
     */
    int currentid=-1;
    int currenttype=0;
    MFSupport mf=null;
    MFRoster mfr=null;
    SupportCommon sc=null;
    MFCommon mfc=null;
    DatabaseHandler dbx;
    int standalone=0;//0-part of full app, 1-standalone


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Called from the MenuProvider registered in onCreateView; adds the shared unit-detail menu to
     * the host toolbar.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        menuInflater.inflate(R.menu.unitdetailfragment, menu);
    }
    /**
     * Caches the menu items and sets their visibility each time the menu is prepared. With no
     * record loaded, every item is hidden. Simulation is always hidden. Edit appears only inside
     * the full app. The roster item is hidden in standalone mode whatever the record state.
     */
    public void PrepareOptionsMenu(Menu menu){

        editbutton=menu.findItem(R.id.action_edit);
        simbutton=menu.findItem(R.id.action_sim);
        printbutton=menu.findItem(R.id.action_print);
        sharebutton=menu.findItem(R.id.action_share);
        textbutton=menu.findItem(R.id.action_textformat);
        rosterbutton=menu.findItem(R.id.action_addtoroster);
        if (support!=null){
            simbutton.setVisible(false);
            if (standalone==0){
                editbutton.setVisible(true);
            }else{
                editbutton.setVisible(false);
            }//hide if not part of app
            printbutton.setVisible(true);
            rosterbutton.setVisible(true);
            sharebutton.setVisible(true);
            textbutton.setVisible(true);
        }else{
            editbutton.setVisible(false);
            simbutton.setVisible(false);
            printbutton.setVisible(false);
            sharebutton.setVisible(false);
            textbutton.setVisible(false);
            rosterbutton.setVisible(false);
        }
        if (standalone!=0){
            rosterbutton.setVisible(false);
        }
    }
    /**
     * Routes a menu choice to the matching action. In standalone mode the add-to-roster id goes to
     * SimUnit, which only returns true. Ids not listed return false so other handlers may take
     * them.
     */
    public boolean OptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_addtoroster:
                if (standalone==0){
                    return AddUnitToRoster();
                }
                return SimUnit();
            case R.id.action_edit:
                return EditUnit();
            case R.id.action_print:
                return PrintUnit();
            case R.id.action_share:
                return ShareUnit();
            case R.id.action_sim:
                return SimUnit();
            case R.id.action_textformat:
                return ExportUnit();
        }
        return false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the other unit detail screens; this fragment only fills its
        // support-specific parts.
        View rootView = inflater.inflate(R.layout.unitbattletech, container, false);
        myrootview=rootView;
        Bundle args = getArguments();
        if (args!=null) {
            // A positive "unit_i" switches the fragment into standalone (roster) mode and carries
            // the record id and crew skills. A value of 0 or a missing key leaves it in app mode.
            if (args.getInt("unit_i") > 0) {
                standalone = 1;
                currentid = args.getInt("unit_i");
                gunnery=args.getInt("unitgunnery");
                piloting=args.getInt("unitpiloting");
                crew=args.getString("unitcrew");
            }
        }

        // Saved state is read only when no arguments were supplied; with arguments, the values
        // above take precedence.
        if (args==null && savedInstanceState!=null){
            support =(SupportDetail) savedInstanceState.getSerializable("support");
            currentid=savedInstanceState.getInt("currentid");
            gunnery=savedInstanceState.getInt("gunnery");
            piloting=savedInstanceState.getInt("piloting");
            crew=savedInstanceState.getString("crew");
        }
        if (standalone==0){
            // The cast throws ClassCastException if the fragment is hosted by another activity, so
            // app mode requires an MFSupport host.
            mf=((MFSupport) getActivity());
            dbx=mf.db;
            myrootview.findViewById(R.id.unitclosebutton).setVisibility(View.GONE);
        }else{
            mfr=((MFRoster) getActivity());
            // In roster mode the database comes from a static field on MFRoster rather than from
            // the activity instance.
            dbx=MFRoster.db;
            myrootview.findViewById(R.id.unitclosebutton).setVisibility(View.VISIBLE);
        }
        try {
            // Registered against the view lifecycle with RESUMED, so the menu entries exist only
            // while this view is resumed and are removed when it is destroyed.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu,menuInflater);
                }
                @Override
                public void onPrepareMenu(Menu menu) {
                    PrepareOptionsMenu(menu);
                }
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }catch (Exception e){
            e.printStackTrace();
        }
        // sc and mfc come from whichever host was found. If both hosts are null they stay null,
        // and refreshDetail then refuses to build the sheet.
        if (mf!=null) {
            sc=mf.supportCalc;
        }else if (mfr!=null) {
            sc=mfr.sc;
        }else{
            sc=null;
        }
        if (mf!=null) {
            mfc=mf.mfc;
        }else if (mfr!=null) {
            mfc=mfr.mfc;
        }else{
            mfc=null;
        }
        cardroot=(LinearLayout)myrootview.findViewById(R.id.ascardroot);
        cardcontainer=(LinearLayout)myrootview.findViewById(R.id.unitascard);
        // The Alpha Strike card is built once per view. Its panel starts shown or hidden according
        // to the saved "pref_ascard" choice, which SetAlpha updates.
        ascard=new AlphaStrikeCommon(getActivity(),dbx,cardroot,mfc,false, myrootview.findViewById(R.id.showascard),false);
        if (MFCommon.get_Preference("pref_ascard",getActivity())){
            cardcontainer.setVisibility(View.VISIBLE);
            cardroot.setVisibility((View.VISIBLE));
        }else{
            cardcontainer.setVisibility(View.GONE);
            cardroot.setVisibility((View.GONE));
        }

        myscrollview=(NestedScrollView)myrootview.findViewById(R.id.unitbtscroll);
        unitimage=(ImageView)myrootview.findViewById(R.id.unitimage);
        action_unitedit = myrootview.findViewById(R.id.action_unitedit);
        action_unitshare = myrootview.findViewById(R.id.action_unitshare);
        action_unitexport = myrootview.findViewById(R.id.action_unitexport);
        action_unitalpha = myrootview.findViewById(R.id.action_unitalpha);
        action_unitpdf = myrootview.findViewById(R.id.action_unitpdf);
        action_unitroster=myrootview.findViewById(R.id.action_unitroster);

        // Starting state of the button bar: share hidden, Alpha Strike and PDF shown.
        // SetButtorBarButtonVisibility adjusts these again once a record is shown.
        myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);
        myrootview.findViewById(R.id.action_unitalphacell).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);
        if (standalone==0){
            action_unitroster.setVisibility(View.VISIBLE);
        }else{
            action_unitroster.setVisibility(View.GONE);
        }

        // Both the background and the unit image start with the support placeholder drawable until
        // LoadImage replaces the unit image.
        ImageView bgimage=(ImageView) myrootview.findViewById(R.id.backgroundimage);
        bgimage.setImageResource(R.drawable.mfportable_support_bg);
        bgimage=(ImageView) myrootview.findViewById(R.id.unitimage);
        bgimage.setImageResource(R.drawable.mfportable_support_bg);

        // Every scroll of the detail view reports its vertical offset to handleScrollOnTitle,
        // which fades the compact toolbar in or out.
        myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY=myrootview.findViewById(R.id.unitbtscroll).getScrollY();
                handleScrollOnTitle(scrollY);
            }
        });
        View btclosesvg=myrootview.findViewById(R.id.unitclosebutton);
        // The close button is visible only in roster mode, and CloseBT also does nothing outside
        // it.
        btclosesvg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseBT();
            }
        });
        // Must run after the button fields above are assigned, because it attaches listeners to
        // each of them.
        HandleButtonBar(rootView);
        return rootView;
    }
    @Override
    public void onResume(){
        super.onResume();

        // refreshrequired forces a rebuild after a fresh database load. skiprefresh stops the
        // local rebuild when the host has been asked to show a record itself.
        boolean refreshrequired=false;
        boolean skiprefresh=false;
        if (standalone==1){
            // Roster mode loads the record only when none is held, for example not restored from
            // saved state. A failed load leaves support null, so the placeholder panel is shown
            // below.
            if (support==null) {
                if (currentid > -1 && mfr != null) {
                    refreshrequired = true;
                    ArrayList<String> favourites = new ArrayList<String>();
                    try {
                        support = MFRoster.db.getSupport(currentid, favourites);
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshrequired = false;
                    }
                }
            }
        }else{
            // In app mode a pending host request (requestid set and constraint 2) is handed back
            // to the host, which is expected to drive the display, so no local refresh follows.
            if (mf.requestid > -1 && mf.constraint == 2) {
                mf.ShowSupport(mf.requestid, 0);
                mf.searched = true;
                skiprefresh=true;
            }
        }

        if (myrootview != null && support!=null) {
            if (!skiprefresh) {
                // The weight row acts as a marker that the sheet has been built. A rebuild happens
                // when that row is missing (for example a new view after rotation), the held
                // record differs from currentid, or it was just loaded.
                if (myrootview.findViewById(R.id.unitdetail_weight) == null || currentid!=support.get_id() || refreshrequired) {
                    refreshDetail(support);
                }
            }
        }
        //if not refreshed, white panels
        if (myrootview.findViewById(R.id.unitdetail_weight) == null) {
            // With no sheet built, the empty-detail panel is shown and the refresh spinner is
            // hidden.
            FrameLayout detailpanel=((FrameLayout) myrootview.findViewById(R.id.nodetaillayout));
            detailpanel.setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);

        }

    }
    /**
     * Wires each button-bar icon to play the shared press animation and then run the same action
     * as the matching menu item.
     */
    public void HandleButtonBar(View rootView){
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
     * Edit is offered only with a record loaded and inside the full app. Roster and share swap
     * with the mode: roster in app mode, share in standalone mode. PDF is always shown.
     */
    public void SetButtorBarButtonVisibility(){
        if (support!=null && standalone==0) {
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.VISIBLE);
        }else{
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.GONE);
        }
        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);
        if (standalone==0) {
            myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The same keys are read back in onCreateView. SupportDetail must be Serializable for
        // putSerializable to accept it.
        super.onSaveInstanceState(savedInstanceState);
        try{savedInstanceState.putSerializable("support",support);
        savedInstanceState.putInt("currentid",currentid);
        savedInstanceState.putInt("gunnery",gunnery);
        savedInstanceState.putInt("piloting",piloting);
        savedInstanceState.putString("crew",crew);
        }catch (Exception e){
            Log.e("detail:saveoninstance",e.getMessage());
        }
    }

    /**
     * Rebuilds the whole sheet for msup and returns it, or returns null when the host helpers are
     * missing. The record is stored in the field before that check, so a later onResume or save
     * still sees it.
     */
    public SupportDetail refreshDetail(SupportDetail msup){
        final SupportDetail support=msup;
        this.support =support;
        if (sc==null || mfc==null){
            MFCommon.NotifyUser("Couldn't find parent environment", getActivity());
            return null;
        }
        // Every row block below is rebuilt from scratch, so the method may be called again for
        // another record in the same view.
        currentid =support.get_id();
        currenttype= MFSupport.UNIT_TYPE_CODE;
        // Mode flag passed to every getMassUnit call and to the weapon rows. Vehicles with tonsmax
        // up to 5 use 1, larger ones use 2: tonsmax 5 gives 1, tonsmax 6 gives 2.
        int tonnage=1;
        if (support.supportconfig.tonsmax<=5){
            tonnage=1;
        }else{
            tonnage=2;
        }
        //a.	Always show full name
        String variant=support.get_varnt();
        // The "(Invalid)" marker is removed from the variant only when the active host's
        // dontshowinvalid flag is set.
        if (standalone==1) {
            if (mfr.dontshowinvalid) {
                variant=variant.replace("(Invalid)","");
            }
        }else{
            if (mf.dontshowinvalid) {
                variant=variant.replace("(Invalid)","");
            }
        }//if dont
        // Example: name "Hover_Truck" and variant "Mk II" become "HOVER TRUCK MK II". Both entity
        // strings become a backtick before upper-casing.
        String fullname=(support.get_name()+" "+variant)
                .replace("&acute;","`")
                .replace("&uml;","`")
                .replace("_"," ")
                .toUpperCase()
        ;

        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname),fullname);

        //Tech
        String fullconfig= support.get_tech().substring(support.get_tech().indexOf("/")+1).trim()
            +" "
            + (
                (!support.get_tech().contains("Clan"))?"Inner Sphere":"Clan"
            )
            + " "
            +     support.get_config();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig),fullconfig);

        // The same two strings feed the compact toolbar that fades in while scrolling.
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name),fullname);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle),fullconfig);

//scroll to the top of the content
        myrootview.findViewById(R.id.unitbtscroll).scrollTo(0,0);

        LinearLayout datablock = (LinearLayout) myrootview.findViewById(R.id.unit_datablock);
        // Cleared first so that rebuilding for another record does not stack a second copy of
        // every block.
        datablock.removeAllViews();
        LinearLayout block;
        block = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_generalblock,
                getActivity(),datablock,"");
        // The internal MF ID row is shown only in app mode and only when user_ttl is above 399.
        if (standalone==0 && (mfc.user_ttl>399)){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_mfid,getActivity(),block
                    ,"MF ID",Integer.toString(support.get_id()),"","","",""
                    ,true,false);
        }

        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_tech,getActivity(),block
                ,"Tech",support.get_tech(),"","","",""
                ,true,false);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_config,getActivity(),block
                ,"Chassis type",support.get_chassistype(),"","","",""
                ,true,false);
        // This row's id is the marker onResume checks to decide whether the sheet already exists.
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_weight,getActivity(),block
                ,"Weight",MFCommon.dc.format(support.get_mass()) + " tons","","","",""
                ,true,false);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_equipmentrating,getActivity(),block
                ,"Equipment Rating",support.get_equipment_rating(),"","","",""
                ,true,false);

        //MOVEMENTBLOCK
        //=================================================================================================
        block = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_movementblock,
                getActivity(),datablock,"Movement and Engine");
        // Aerospace units label their two speeds as thrust values; others use cruise and flank MP.
        MFDatabaseHelper.AddMultipeBattletechRow(
                new Integer[]{R.id.unitbattletech_walking,
                        R.id.unitbattletech_running},
                getActivity(),block,
                new String[]{support.isAerospace_unit()?"Safe Thrust":"Cruise MP", support.isAerospace_unit()?"Maximum Thrust":"Flank MP"},
                new String[]{support.get_walking(),support.get_running()},
                "", "", "", "",
                true,true);
        // A jump row needs both a positive jump count and a jump text other than "0". UMU units
        // reuse the row for their alternative movement.
        if (support.getNum_jumping()>0 && !support.get_jumping().equals("0")) {
            String label1="Jump MP";
            String label2="Jump jet type";
            if (support.isUmu()){
                label1="Alt movement";
                label2="Alt movement type";
            }
            MFDatabaseHelper.AddMultipeBattletechRow(
                    new Integer[]{R.id.unitbattletech_jumping,
                            R.id.unitbattletech_jumpjettype},
                    getActivity(), block,
                    new String[]{label1,label2},
                    new String[]{support.get_jumping(),support.getJumpjettype()},
                    CRIT_LABEL, support.get_jumping_crits(), MASS_LABEL, MFCommon.getMassUnit(support.get_jumping_mass(),tonnage,SHOWUNITS),
                    true,true);
        }
        MFDatabaseHelper.AddMultipeBattletechRow(
                new Integer[]{R.id.unitbattletech_enginetype},
                getActivity(),block,
                new String[]{"Engine type"},
                new String[]{support.get_enginetype()},
                CRIT_LABEL, support.get_enginecrits(), MASS_LABEL, MFCommon.getMassUnit(support.get_enginemass(),tonnage,SHOWUNITS),
                true,true);
        // Skipped when the spec is "N/A" or empty. The row shows the engine crit count together
        // with the upgrade's own mass.
        if (!support.get_enginespec().equals("N/A") && support.get_enginespec().length()>0){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_enginespec,getActivity(),block
                    ,"Engine upgrade",support.get_enginespec(),CRIT_LABEL, support.get_enginecrits(), MASS_LABEL, MFCommon.getMassUnit(support.get_enginespecmass(),tonnage,SHOWUNITS)
                    ,true,true);
        }
        if (!support.get_poweramplifier().equals("N/A") && support.get_poweramplifier().length()>0){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_enginepoweramplifier,getActivity(),block
                    ,"",support.get_poweramplifier(),CRIT_LABEL, support.get_poweramplifiercrits(), MASS_LABEL, MFCommon.getMassUnit(support.get_poweramplifiermass(), tonnage, SHOWUNITS)
                    ,true,true);
        }
        // Shown only when fuel has mass. Ground units label the value as range in km. Aerospace
        // units whose config name contains "Airship" or "Fixed Wing" show fuel points, and the
        // rest show burn days.
        if (support.get_fuelmass()>0){
            String label1="Range (km)";
            if (support.isAerospace_unit()) {
                if (support.supportconfig.name.contains("Airship") || support.supportconfig.name.contains("Fixed Wing")) {
                    label1="Fuel Points";
                } else {
                    label1 = "Burn days";
                }
            }
            MFDatabaseHelper.AddMultipeBattletechRow(
                new Integer[]{R.id.unitbattletech_fuelpoints},
                getActivity(),block,
                new String[]{label1},
                new String[]{support.get_fuel()},
                "", "", MASS_LABEL, MFCommon.getMassUnit(support.get_fuelmass(),tonnage,SHOWUNITS),
                true,true);
        }
        block = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_internalblock,
                getActivity(),datablock,"Structure");
        // Kept so that the turret summary, built later while the armor block is current, can be
        // added back under Structure.
        LinearLayout structureblock=block;
        MFDatabaseHelper.AddMultipeBattletechRow(
                new Integer[]{R.id.unitbattletech_internal,
                        R.id.unitbattletech_internalpoints},
                getActivity(),block,
                new String[]{"Internal type", support.isAerospace_unit()?"SI":"Points"},
                new String[]{support.get_internaltype(),Integer.toString(support.get_internalpoints())},
                CRIT_LABEL, support.get_internalcrits(), MASS_LABEL, MFCommon.getMassUnit(support.get_internalmass(),tonnage,SHOWUNITS),
                true,true);
        if (support.get_chassis_modifications()!=null && support.get_chassis_modifications().length()>0){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_chassismods,getActivity(),block
                    ,"Chassis modifications",support.get_chassis_modifications(),"","","",""
                    ,true,true);
        }

        block = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_heatblock,
                getActivity(),datablock,"Heat management");
        // One row for the heat sink type and capacity, with the crit and mass of all sinks
        // together.
        MFDatabaseHelper.AddMultipeBattletechRow(
                new Integer[]{R.id.unitbattletech_heatsink_type,
                        R.id.unitbattletech_heatsinks,
                        R.id.unitbattletech_heatsinks_in_engine},
                getActivity(), block,
                new String[]{"Heat sink type", "Sinks"},
                new String[]{support.get_heatsink_type(), Integer.toString(support.get_heatsink_capacity())},
                CRIT_LABEL, support.get_heatsink_crits(), MASS_LABEL, MFCommon.getMassUnit(support.get_heatsink_mass(), tonnage, SHOWUNITS),
                true, true);
        if (support.isRadicalheatsinksystem()){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_radicalhs,getActivity(),block
                    ,"Upgrades","Radical Heat Sinks System",CRIT_LABEL, support.get_radicalheatsinksystem_crits(), MASS_LABEL, MFCommon.getMassUnit(support.get_radicalheatsinksystem_mass(),tonnage,SHOWUNITS)
                    ,true,true);
        }

        block = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_controlblock,
                getActivity(),datablock,"Crew and Control");
        // A cockpit text containing "N/A" is replaced by the generic label "Cockpit & Controls".
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cockpit,getActivity(),block
                ,"",!support.get_cockpits().contains("N/A")?support.get_cockpits():"Cockpit & Controls",CRIT_LABEL, support.get_cockpitcrits(), MASS_LABEL, MFCommon.getMassUnit(support.get_cockpitmass(),tonnage,SHOWUNITS)
                ,true,false);
        // The crew spec is appended in parentheses only when non-empty: crew "2" with spec
        // "Gunner" gives "2 (Gunner)".
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_crew,getActivity(),block
                ,"Crew", support.get_crew()+((support.get_crewspec().length()>0)?" ("+support.get_crewspec()+")":"")
                ,CRIT_LABEL, support.get_crewcrits(), MASS_LABEL, MFCommon.getMassUnit(support.get_crewmass(),tonnage,SHOWUNITS)
                ,true,false);
        // This block has both a row container and a table container. Plain rows go through
        // getBattletechContentContainer, and the per-location armor rows go through
        // getBattletechTableContainer.
        block = MFDatabaseHelper.AddBattletechBlock_w_Table(R.id.unitbattletech_armorblock,
                getActivity(),datablock,"Armor");

        String pointsvalue=Integer.toString(support.get_armor_points());
        MFDatabaseHelper.AddMultipeBattletechRow(
                new Integer[]{R.id.unitbattletech_armortype,
                        R.id.unitbattletech_armorpoints},
                getActivity(), MFDatabaseHelper.getBattletechContentContainer(block),
                new String[]{"Armor type", "Points"},
                new String[]{support.get_armor_type(),pointsvalue},
                CRIT_LABEL, support.get_armor_crits(), MASS_LABEL, MFCommon.getMassUnit(support.get_armor_tonnage(),tonnage,SHOWUNITS),
                true,true);
        // Armored components have no crit count, so 0 is passed with an empty crit label.
        if (support.armored_components_mass > 0) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_armored_comps, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                    , "", "Armored Components", "", 0, MASS_LABEL, MFCommon.getMassUnit(support.getArmored_components_mass(),tonnage,SHOWUNITS), true, true);
        }
        if (support.isArmored_motive_system()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_armored_comps, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                    , "", "Armored Motive System", CRIT_LABEL, support.getArmored_motive_system_crits(), MASS_LABEL, MFCommon.getMassUnit(support.getArmored_motive_system_mass(),tonnage,SHOWUNITS), true, true);
        }
        //adddamagetable
        String leftlabel="Left Side";
        String rightlabel="Right Side";
        if (support.get_arleft()>0){
            leftlabel="Left Forward";
            rightlabel="Right Forward";
        }
        // aerospace units show their structural integrity in every location
        MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(block),
                "",0,0,
                "Front",support.isAerospace_unit()?support.get_internalpoints():support.get_ifront(),support.get_afront(),
                "",0,0);
        MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(block),
                leftlabel,support.isAerospace_unit()?support.get_internalpoints():support.get_ileft(),support.get_aleft(),
                "",0,0,
                rightlabel,support.isAerospace_unit()?support.get_internalpoints():support.get_iright(),support.get_aright());
        if (support.get_arleft()>0){
            String rotorvalue="";
            // The rotor label is shown only when the rotor has internal points; otherwise the
            // middle cell stays blank.
            if (support.get_irotor()>0){
                rotorvalue="Rotor";
            }
            MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(block),
                    "Left Rear",support.isAerospace_unit()?support.get_internalpoints():support.get_irleft(),support.get_arleft(),
                    rotorvalue,support.get_irotor(),support.get_arotor(),
                    "Right Rear",support.isAerospace_unit()?support.get_internalpoints():support.get_irright(),support.get_arright());
        }
        MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(block),
                "",0,0,
                "Rear",support.isAerospace_unit()?support.get_internalpoints():support.get_irear(),support.get_arear(),
                "",0,0);

        //TURRETS
        if (support.getTurrets()!=null) {
            // Each turret adds an armor row that uses the front internal value, and its mass goes
            // into the total. Locations are collected as ", [code]" and the leading ", " is then
            // cut: codes T1 and T2 give "[T1], [T2]". On multi-hex units a hex text longer than
            // one character is appended in parentheses.
            double turrett=0;
            String locs = "";
            for (SupportDetail.SupportTurret supportturret : support.getTurrets()) {
                MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(block),
                        "", 0, 0, supportturret.name.replace(":", "").replace("Equipment", "").trim(), support.get_ifront(), supportturret.armor, "", 0, 0);
                turrett+=supportturret.turretmass;
                locs+=", ["+supportturret.loc_code+"]";
                if (support.hexes>1 && supportturret.hex!=null && supportturret.hex.length()>1){
                    locs+="("+supportturret.hex+")";
                }
            }
            if (locs.length()>0){
                locs=locs.substring(2);
            }
            // The turret summary lands in the Structure block even though the armor block is
            // current.
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_turret, getActivity(), structureblock, "Turrets", locs, "", ""
                    , MASS_LABEL, MFCommon.getMassUnit(turrett, tonnage, SHOWUNITS), true, true);
        }
        if (support.isSponsonturret()){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_sponsonturret, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                    , "", "Sponson turret", CRIT_LABEL, support.getSponsonturret_crits(), MASS_LABEL, MFCommon.getMassUnit(support.getSponsonturret_mass(),tonnage,SHOWUNITS), true, true);
        }
        if (support.isPintle_mount()){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_pintlemount, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                    , "", "Pintle mount", "", "", MASS_LABEL, MFCommon.getMassUnit(support.getPintle_mount_mass(),tonnage,SHOWUNITS), true, true);
        }

        block = MFDatabaseHelper.AddBattletechBlock_w_Table(R.id.unitbattletech_equipmentblock,
                getActivity(),datablock,"Equipment and Weapons");
        // The fixed equipment items below come before the generic equipment list and are shown
        // only when their flag or mass says they are fitted.
        if (support.isCase_eq()) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_case, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                    , "", "CASE Equipment", CRIT_LABEL, support.get_case_eq_crits(), MASS_LABEL, MFCommon.getMassUnit(support.get_case_eq_mass(), tonnage, SHOWUNITS), true, true);
        }
        if (support.fire_control_computer_mass>0) {
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_firecontrol, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                    , "Fire Control Computer", support.fire_control_computer, CRIT_LABEL, support.getFire_control_computer_crits(), MASS_LABEL, MFCommon.getMassUnit(support.getFire_control_computer_mass(), tonnage, SHOWUNITS), true, true);
        }
        if (support.isTarcomp()){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_tarcomp, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                    , "", "Targeting computer", CRIT_LABEL, support.get_tarcomp_crits(), MASS_LABEL, MFCommon.getMassUnit(support.get_tarcomp_mass(), tonnage, SHOWUNITS), true, true);
        }
        if (support.isMast_eq()){
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_tarcomp, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                    , "", "Mast Equipment", CRIT_LABEL, support.get_mast_eq_crits(), MASS_LABEL, MFCommon.getMassUnit(support.get_mast_eq_mass(), tonnage, SHOWUNITS), true, true);
        }
        for (SupportEquipment supequip:support.getSupport_equipments()){
            if (!sc.NONEQUIPMENT_PARTS.contains(supequip._mechtech_wpn_id)) {//non-equipment parts are not listed
                // Each equipment row reads "count name", with "&," shortened to "&", colons
                // removed and any door text appended.
                String doors="";
                if (supequip._equipmentdoors!=null && supequip._equipmentdoors.length()>0){
                    doors=" (Door(s):"+supequip._equipmentdoors+")";
                }
                MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                        , "", Integer.toString(supequip.get_equipmentcnt()) + " " + supequip.get_equipment()
                                .replace("&,", "&")
                                .replace(":", "")
                                + doors
                        , "", 0, MASS_LABEL, supequip.get_equipmentmass(), true, true);
            }
        }
        // Cargo bays show their capacity in brackets, formatted with MFCommon.dc, and any door
        // text after it.
        if (support.getSupports_cargobays()!=null) {
            for (SupportDetail.SupportCargoBay supportcargobay : support.getSupports_cargobays()) {
                String doors = "";
                if (supportcargobay._cargodoors!=null && supportcargobay._cargodoors.length()>0){
                    doors=" ("+supportcargobay._cargodoors+")";
                }
                MFDatabaseHelper.AddSingleBattletechRow(-1, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block)
                        , "", supportcargobay._cargo
                                .replace("&,","&")
                                .replace(":","")
                                + " ["+ MFCommon.dc.format(supportcargobay._cargocapacity)+"]"
                                + doors, "", 0, MASS_LABEL, supportcargobay._cargomass, true, true);
            }
        }
        // A single row listing the four missile fire-control types side by side.
        MFDatabaseHelper.AddMultipeBattletechRow(
                new Integer[]{R.id.unitbattletech_lrmfcstype,
                        R.id.unitbattletech_mmlfcstype,
                        R.id.unitbattletech_srmfcstype,
                        R.id.unitbattletech_mmlfcstype},
                getActivity(), MFDatabaseHelper.getBattletechContentContainer(block),
                new String[]{"LRM FCS", "MML FCS", "SRM FCS", "MRM FCS"},
                new String[]{support.getLrmfcstype(),support.getMmlfcstype(),support.getSrmfcstype(), support.getMrmfcstype()},
                "", "", "", "",
                true,true);


        // The weapon table goes into the table container of the equipment block, below the
        // equipment rows.
        RefreshWeaponTable(block,tonnage);

        block = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_summaryblock,
                getActivity(),datablock,"Summary");

        String bv1text=Integer.toString(support.get_bv());
        String bv2text=Integer.toString(support.get_bv2());
        // The C3 label is empty when the C3-adjusted BV1 is not positive; its formatted value is
        // still passed.
        MFDatabaseHelper.AddMultipeBattletechRow(
                new Integer[]{R.id.unitbattletech_bv1,
                        R.id.unitbattletech_bv1_w_c3
                },
                getActivity(), block,
                new String[]{"Battle Value1 (BV1)",support.get_bv1_w_c3()>0?"with C3":""},
                new String[]{bv1text,MFCommon.dc.format(support.get_bv1_w_c3())},
                "", "", "", "",
                false, true);
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_bv2,getActivity(),block
                ,"Battle Value2 (BV2)",bv2text,"","","","",true,false);

        // A cost that is not positive shows "N/A" instead of a C-Bill amount.
        String cost=support.get_cost()>0?MFCommon.FormatMoney(support.get_cost())+" C-Bill":"N/A";
        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cost,getActivity(),block
                ,"Cost",cost,"","","","",true,false);

        // In roster mode the crew's gunnery becomes the card skill before the card data is
        // refreshed.
        if (standalone==1){
            ascard.skill=Integer.toString(gunnery);
        }
        // When the card data had to be regenerated, the app-mode host syncs all Alpha Strike
        // cards; the completion callback does nothing.
        boolean regenasdata=ascard.RefreshAsData(support);
        if (regenasdata && standalone==0) {
            if (mf!=null) {
                mf.sync.RefreshASCards(true, new MFSync.AsyncResponse() {
                    @Override
                    public void processFinish(int code, String result) {

                    }
                });
            }
        }
        // The cost and BV rows open the host's calculators only in app mode. They are looked up in
        // the summary block, so the rows must be added above before the listeners are set.
        if (standalone==0){
            block.findViewById(R.id.unitbattletech_cost).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (standalone == 0) {
                        mf.OpenCostCalc();
                    }
                }
            });
            block.findViewById(R.id.unitbattletech_bv2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (standalone == 0) {
                        mf.OpenBVCalc();
                    }
                }
            });
            block.findViewById(R.id.unitbattletech_bv1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (standalone == 0) {
                        mf.OpenBVCalc();
                    }
                }
            });
        }




//HIDE the empty detail panel
        FrameLayout dcontrol = (FrameLayout) myrootview.findViewById(R.id.nodetaillayout);
        // Hides the placeholder panel that onResume shows when no sheet exists.
        if (dcontrol.getVisibility() != View.GONE) {
            dcontrol.setVisibility(View.GONE);
        }

        LinearLayout buttonBar = (LinearLayout) myrootview.findViewById(R.id.unitbtlayout);
        if (buttonBar.getVisibility() != View.VISIBLE) {
            buttonBar.setVisibility(View.VISIBLE);
        }
        // The button bar is updated only now, because edit depends on a record being present.
        SetButtorBarButtonVisibility();

        // The picture loads last and asynchronously, after the sheet is complete.
        LoadImage();

        return support;
    }
    /**
     * Starts a background download of the record's picture, passing the primary and secondary file
     * names. A null or empty primary name falls back to the placeholder image. The completion
     * callback does nothing, so the task alone updates unitimage.
     */
    public void LoadImage(){
        if (support.get_picturefile()!=null) {
            String primary = support.get_picturefile();
            String alt=  support.get_secondpic();
            if (support.get_picturefile().length()>0) {
                new PictureCache.DownloadImageTask(
                        getActivity(),
                        mfc,
                        true,
                        mfc.get_Preference("pref_storepictures"),
        unitimage,
                        null,
                        downloadimageprogressbar,
                        new PictureCache.DownloadImageTask_AsyncResponse() {
                            @Override
                            public void processFinish(List<Integer> ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
                            }
                        }).execute(primary,alt,UNIT_TYPE_PREFIX+"0");
            }else{
                ResetUnitImage();
            }
        }else{
            ResetUnitImage();
        }
    }
    public void ResetUnitImage(){
        unitimage.setImageResource(R.drawable.mfportable_support_bg);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // In app mode a pending host request is forwarded as soon as the view exists; onResume
        // checks the same condition again.
        if (standalone != 1) {
            if (mf.requestid > -1 && mf.constraint == 2) {
                mf.ShowSupport(mf.requestid, 0);
                mf.searched = true;
            }
        }
    }
    ImageButton action_unitpdf;

    private void handleScrollOnTitle(int scrollY) {
        // The toolbar fades in once the scroll passes the header's measured height and fades out
        // when back above it. With a 300 px header, scrolling to 320 shows the toolbar and
        // returning to 100 hides it. The flag keeps each fade from restarting on every scroll
        // event.
        mToolbar = (Toolbar) myrootview.findViewById(R.id.unittoolbar);
        if(scrollY >= myrootview.findViewById(R.id.unitheadercontainer).getMeasuredHeight()) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = false;
            }
        } else {
            if(!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }

    }
    /**
     * Fades v from 0 to 1 for VISIBLE and from 1 to 0 otherwise. setFillAfter keeps the final
     * alpha after the animation, and the View's visibility property itself is not changed.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility){
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    public boolean EditUnit(){
        // A user id of "9999" is treated as having no usable login, so a dialog explains this.
        // Otherwise the app-mode host opens the editor for the current record. It returns true in
        // every case.
        if (mfc.get_PreferenceString("pref_userid").equals("9999")){
            MFCommon.ShowDialog("You need a valid Support Factory username and at least one login to use the Support Editor","Error",getActivity());
        }else {
            if (mf != null) {
                mf.EditSupport("Default", support.get_id());
            }
        }
        return true;
    }

    public boolean PrintUnit(){
        // The server request uses the record id, while the local file name is derived from
        // currentid; both are set together in refreshDetail.
        mfc.DownloadPDF(support.get_id(), MFSupport.UNIT_TYPE_CODE,DatabaseHandler.getFileName(currentid,MFSupport.UNIT_TYPE_CODE));
        return true;
    }

    /**
     * Adding to a roster is possible only in app mode, since only MFSupport provides AddToRoster.
     */
    public boolean AddUnitToRoster(){
        if (mf!=null){
            mf.AddToRoster(support);
        }
        return true;
    }

    public boolean ShareUnit(){
       // Ids at or above LOCAL_ID_START are local designs that the server does not know, so
       // sharing is refused with a warning. Other records share a text made of the SHARE_SUPPORT
       // prefix and the id.
       if (support.get_id()>=DatabaseHandler.LOCAL_ID_START){
           MFCommon.ShowDialog("You have to sync your custom designs to enable sharing","Warning",getActivity());
       }else {
           String msgtosend = MFCommon.SHARE_SUPPORT + support.get_id();
           Intent sendIntent = new Intent();
           sendIntent.setAction(Intent.ACTION_SEND);
           sendIntent.setType("text/plain");
           sendIntent.putExtra(Intent.EXTRA_TEXT, msgtosend);
           startActivity(Intent.createChooser(sendIntent, "Share Support"));
       }
        return true;
    }
    public boolean ExportUnit() {
        mfc.ShowExport(support, MFSupport.UNIT_TYPE_CODE);
        return true;
    }
    /**
     * Only marks the menu selection as handled; nothing else happens.
     */
    public boolean SimUnit(){
        return true;
    }
    public boolean SelectUnit(){
        // Requires an MFSupport host; it reads mf without a null check.
        mf.SelectSupport();
        return true;
    }
    //toggle the alpha strike card
    public boolean SetAlpha(){
        if (cardroot.getVisibility()== View.VISIBLE){
            Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.cardanim_back);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    cardcontainer.setVisibility(View.GONE);
                    cardroot.setVisibility((View.GONE));
                    action_unitalpha.setAlpha(1f);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            cardcontainer.startAnimation(slide);
            MFCommon.set_Preference("pref_ascard", false,getActivity());
        }else{
            Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.cardanim);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cardcontainer.setVisibility(View.VISIBLE);
                    cardroot.setVisibility((View.VISIBLE));
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    action_unitalpha.setAlpha(0.5f);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            cardcontainer.startAnimation(slide);
            MFCommon.set_Preference("pref_ascard",true,getActivity());
        }
        return true;
    }
    public void CloseBT() {
        // Only the roster host can close the unit; inside the full app the close button is hidden.
        if (standalone != 0) {
            mfr.CloseUnit(-1);
        }
    }

    /**
     * Removes the "(IS)" and "(C)" markers and trims: "Laser (IS)" becomes "Laser".
     */
    public String NormalizeMixed(String txt){
        return txt.replace("(IS)","").replace("(C)","").trim();
    }

    /**
     * The weapon hash lives on the shared SupportCommon and is loaded only once, when it is still
     * null.
     */
    public void LoadWpnHash() {
        if (sc!=null && sc.mechtech_wpn_hash==null) {
            sc.LoadWpnHash();
        }
    }
    /**
     * Returns null when the hash is not loaded or the lookup throws, and callers pass that null on
     * to the row builder.
     */
    public Mechtech_wpn GetMechtech_wpn(SupportWeapon mw){
        Mechtech_wpn mws=null;
        try {
            if (sc.mechtech_wpn_hash!=null) {
                mws=sc.mechtech_wpn_hash.get(mw._mechtech_wpn_id);
            }
        }catch (Exception e){
        }
        return mws;
    }
    /**
     * Builds the weapon table under a header row, and then a total row or a "no weapons" row.
     * Non-weapons are listed only with the "pref_db_shownonweapons" preference and are flagged as
     * such. Totals add up only the rows shown.
     */
    public void RefreshWeaponTable(LinearLayout block, int tonnage){
        LoadWpnHash();
        TableRow smallrow;
        double totalmass=0;
        int totalcrits=0;
        int totalcnt=0;
        int totalheat=0;
        TableLayout tcontainer = MFDatabaseHelper.getBattletechTableContainer(block);
        smallrow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_row_header, null);
        tcontainer.addView(smallrow);
        int wpncount=0;
        // The row number counts every weapon, including hidden non-weapons. With weapons 1 and 3
        // shown and 2 hidden, the rows are numbered 1 and 3.
        for (SupportWeapon supweapon : support.getSupport_weapons()) {
            wpncount++;
            boolean nonweapon=false;
            boolean showit=false;
            if (sc.IsNonWeapon(supweapon.get_mechtech_wpn_id())) {
                if (MFCommon.get_Preference("pref_db_shownonweapons", getActivity())) {
                    showit=true;
                    nonweapon=true;
                }
            }else{
                showit=true;
            }
            if (showit) {
                String ammoqty = Integer.toString(supweapon.get_weaponammo());
                // Weapons in SPECAMMO_WEAPONS show the text from getSpecAmmo instead of a plain
                // ammo count.
                if (Arrays.asList(SupportCommon.SPECAMMO_WEAPONS).contains(supweapon._mechtech_wpn_id)) {
                    ammoqty = sc.getSpecAmmo(supweapon);
                }
                totalcrits+=supweapon.get_weaponcrits();
                totalmass+=supweapon.get_weaponmass();
                totalcnt+=supweapon.get_weaponcnt();
                try {
                    totalheat+=supweapon.get_weaponheat();
                }catch (Exception e){
                }
                Mechtech_wpn mws=GetMechtech_wpn(supweapon);
                String weaponlocationvalue=supweapon.get_weaponloc();
                // On multi-hex units the aux1 text is placed on a second line under the location.
                if (support.hexes>1){
                    if (supweapon.get_aux1()!=null) {
                        weaponlocationvalue += "\n"+supweapon.get_aux1();
                    }
                }
                MFDatabaseHelper.AddWeaponTableRow(-1, getActivity ()
                        , mfc
                        , tcontainer
                        , wpncount
                        , supweapon.get_weaponcnt()
                        , supweapon.get_weaponname()
                        , supweapon.get_mechtech_wpn_id()
                        , Integer.toString(supweapon.get_weaponheat())
                        , weaponlocationvalue
                        , supweapon.get_weaponammo()
                        , ammoqty
                        , supweapon.get_weaponcrits()
                        , supweapon.get_weaponmass()
                        , mws
                        , tonnage
                        , SHOWUNITS
                        , nonweapon
                );
            }
        }
        // The total row appears whenever the record has any weapons, even if all of them were
        // hidden; it reuses the header layout with the summed values.
        if (wpncount>0) {
            smallrow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_emptyrow, null);
            tcontainer.addView(smallrow);

            smallrow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable_row_header, null);
            ((TextView) smallrow.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(totalcnt));
            ((TextView) smallrow.findViewById(R.id.bt_weaponname)).setText("Total");
            ((TextView) smallrow.findViewById(R.id.bt_weaponloc)).setText("");
            ((TextView) smallrow.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(totalheat));
            ((TextView) smallrow.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(totalcrits));
            ((TextView) smallrow.findViewById(R.id.bt_weaponmass)).setText(MFCommon.getMassUnit(totalmass,tonnage,SHOWUNITS));
            tcontainer.addView(smallrow);
        }else{
            // Shown only when the record has no weapon entries at all.
            smallrow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_na, null);
            MFDatabaseHelper.SetTextField(smallrow.findViewById(R.id.emptyrow_message),":: NO WEAPONS ::");
            tcontainer.addView(smallrow);
        }
    }

}
