/*
 * Displays one BattleTech unit's record sheet (a mech, battle armor or protomech held in a
 * MechDetail) inside a Fragment that runs under either the MFMain or the MFRoster activity.
 * onCreateView picks the host mode from the arguments, borrows the host's database and helper
 * objects, and wires the options menu, the action buttons and the toolbar fade. Then onResume, or
 * the host directly, calls refreshDetail. That method stores the unit in the shared mech and
 * currentid fields and rebuilds every data block, the weapon table, the Alpha Strike card and the
 * picture. The edit, print, share, export, roster and simulation actions all read that stored
 * mech, so they act on the unit last passed to refreshDetail.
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

public class MechBattletechFragment2 extends Fragment  implements Serializable {
    public static String DBRULESENCODING="windows-1250";
    public static final String RULESENCODING = "utf-8";
    private static final String UNIT_TYPE_PREFIX="M";
    /**
     * MASS_LABEL and CRIT_LABEL are static, so every instance shares them. refreshDetail
     * overwrites them for unit types 0, 1 and 2; any other type keeps whatever the previous
     * refresh left.
     */
    private static String MASS_LABEL="Tons";
    private static String CRIT_LABEL="Crit";
    private static final long serialVersionUID = 1L;

    public static final int ARG_ID = -1;

    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Fade time in milliseconds for the toolbar title animation started by handleScrollOnTitle.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 250;
    private static final int EMPTY_IMAGE_RESOURCE=R.drawable.mfportable_mech_bg;

    DatabaseHandler dbx;
    private Toolbar mToolbar;
    private boolean mIsTheTitleContainerVisible = true;

    /**
     * Passed as the last flag to every MFCommon.getMassUnit call in this class, and false
     * throughout the shown code.
     */
    private static boolean SHOWUNITS=false;
    /**
     * Default gunnery 4 and piloting 5 stay unless the arguments carry a roster unit or a saved
     * state restores them. In roster mode gunnery also becomes the Alpha Strike card skill.
     */
    int gunnery=4;
    int piloting=5;
    String crew="";

    ImageButton action_unitedit;
    ImageButton action_unitshare;
    ImageButton action_unitexport;
    ImageButton action_unitalpha;
    ImageButton action_unitpdf;
    ImageButton action_unitroster;

    LinearLayout cardcontainer;
    LinearLayout cardroot;
    NestedScrollView myscrollview;

    LinearLayout downloadimageprogressbar;

    /**
     * Helpers borrowed from the host in onCreateView. bc is consulted only for battle armor (type
     * 1). mc serves the other types and also classifies non-weapons for every type.
     */
    MechCommon mc=null;
    BACommon bc=null;
    MFCommon mfc=null;
    MFMain mf=null;
    MFRoster mfr=null;
    ImageView unitimage;

    AlphaStrikeCommon ascard;

    /**
     * -1 means no unit yet. refreshDetail sets it from the unit, and onResume compares it with the
     * stored unit's id to decide whether the sheet must be rebuilt.
     */
    int currentid=-1;
    int currenttype=0;

    /**
     * The unit on screen. It is set by refreshDetail, by the saved-state restore in onCreateView,
     * or by onResume's roster load, and every action method reads it.
     */
    MechDetail mech;

    /**
     * Cached by PrepareOptionsMenu each time the menu is prepared, so they point at the items of
     * the current menu.
     */
    MenuItem editbutton;
    MenuItem printbutton;
    MenuItem simbutton;
    MenuItem sharebutton;
    MenuItem rosterbutton;
    MenuItem textbutton;

    /**
     * 0 means the fragment lives in MFMain, with edit and roster actions. It becomes 1 when the
     * arguments carry a positive unit id and the host is MFRoster, which shows the close button
     * and hides edit and roster actions.
     */
    int standalone=0;

    View myrootview;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the MenuProvider registered in onCreateView rather than from the Fragment's own
     * menu callbacks.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.unitdetailfragment, menu);
    }

    /**
     * Sets item visibility from the current mech; with no mech every action is hidden. Tripods and
     * units over 100 tons lose simulate, edit, print and roster. Any unit type other than 0 loses
     * simulate, and roster mode loses edit and roster. Example: a 120-ton mech in MFMain shows
     * only share and text format.
     */
    public void PrepareOptionsMenu(Menu menu){
        editbutton=menu.findItem(R.id.action_edit);
        simbutton=menu.findItem(R.id.action_sim);
        printbutton=menu.findItem(R.id.action_print);
        sharebutton=menu.findItem(R.id.action_share);
        textbutton=menu.findItem(R.id.action_textformat);
        rosterbutton=menu.findItem(R.id.action_addtoroster);

        if(mech!=null){

            if(mech.get_config().contains("Tripod") || mech.get_mass()>100){
                simbutton.setVisible(false);
                editbutton.setVisible(false);
            }else{
                simbutton.setVisible(true);
                if(standalone==0){
                    editbutton.setVisible(true);
                }else{
                    editbutton.setVisible(false);
                }
            }

            // Runs after the branch above, so battle armor or a protomech hides simulate even when
            // that branch made it visible.
            if(mech.get_utype()!=0){
                simbutton.setVisible(false);
            }
            if(mech.get_config().contains("Tripod") || mech.get_mass()>100){
                printbutton.setVisible(false);
                rosterbutton.setVisible(false);
            }else{
                printbutton.setVisible(true);
                rosterbutton.setVisible(true);
            }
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
        // Applied last, so roster mode hides the roster item whatever the branches above decided.
        if(standalone!=0){
            rosterbutton.setVisible(false);
        }

    }
    /**
     * Maps a menu item to its action. Every action returns true and an unknown id returns false.
     * In roster mode the add-to-roster item runs SimUnit instead, though PrepareOptionsMenu hides
     * that item there.
     */
    public boolean OptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_edit: {
                return EditUnit();
            }

            case R.id.action_share:{
                return ShareUnit();
            }

            case R.id.action_textformat: {
                return ExportUnit();
            }

            case R.id.action_print:{
                return PrintUnit();
            }

            case R.id.action_addtoroster:{
                if(standalone==0){
                    return AddUnitToRoster();
                }
                return SimUnit();
            }

            case R.id.action_sim:{
                return SimUnit();
            }

            default: {
                return false;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        myrootview = inflater.inflate(R.layout.unitbattletech, container, false);

        final Bundle b= getArguments();

        // getInt returns 0 for a missing key, so only a positive unit_i switches to roster mode.
        // The skills and crew then come from the same arguments.
        if(b!=null){
            if(b.getInt("unit_i")>0){
                standalone=1;
                currentid = b.getInt("unit_i");
                gunnery=b.getInt("unitgunnery");
                piloting=b.getInt("unitpiloting");
                crew=b.getString("unitcrew");
            }
        }

        // Saved state is read only when there are no arguments at all, so in roster mode the
        // argument values win and mech stays null until onResume loads it. If a read or the cast
        // fails, mech is cleared but fields already read keep their values.
        if (b == null && savedInstanceState != null) {
            try {
                currentid = savedInstanceState.getInt("currentid");
                gunnery=savedInstanceState.getInt("gunnery");
                piloting=savedInstanceState.getInt("piloting");
                crew=savedInstanceState.getString("crew");

                mech = (MechDetail) savedInstanceState.getSerializable("mech");
            } catch (Exception e) {
                mech = null;
            }
        }


        // The host activity is cast according to the mode. Main mode takes the database from the
        // MFMain instance, roster mode from MFRoster's static db.
        if(standalone==0){
            mf=((MFMain)getActivity());
            dbx=mf.db;
            myrootview.findViewById(R.id.unitclosebutton).setVisibility(View.GONE);
        }else{
            mfr=((MFRoster) getActivity());
            dbx=MFRoster.db;
            myrootview.findViewById(R.id.unitclosebutton).setVisibility(View.VISIBLE);
        }


        try {

            // Registered against the view lifecycle owner with RESUMED, so the items are added
            // while the view is resumed and removed when the view is destroyed. onMenuItemSelected
            // runs the action but returns false, telling the menu host the item was not consumed.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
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

        }catch (Exception e){e.printStackTrace();}

        // mc, bc and mfc come from whichever host was set. With neither host they stay null, and
        // refreshDetail then refuses to build the sheet.
        if (mf != null) {
            mc = mf.mc;
            bc = mf.bc;
        } else {
            if (mfr != null) {
                mc = mfr.mc;
                bc = mfr.bc;
            } else {
                mc = null;
                bc = null;
            }
        }

        if (mf != null) {
            mfc = mf.mfc;
        } else {
            if (mfr != null) {
                mfc = mfr.mfc;
            } else {
                mfc = null;
            }
        }

        cardroot=(LinearLayout) myrootview.findViewById(R.id.ascardroot);
        cardcontainer=(LinearLayout) myrootview.findViewById(R.id.unitascard);

        // The Alpha Strike card renders into cardroot. Its initial visibility follows the
        // pref_ascard preference, which SetAlpha toggles and saves.
        ascard=new AlphaStrikeCommon(getActivity(),dbx,cardroot,mfc,false,myrootview.findViewById(R.id.showascard),false);

        if(MFCommon.get_Preference("pref_ascard",getActivity())){
            cardcontainer.setVisibility(View.VISIBLE);
            cardroot.setVisibility(View.VISIBLE);
        }else{
            cardcontainer.setVisibility(View.GONE);
            cardroot.setVisibility(View.GONE);
        }

        myscrollview=(NestedScrollView) myrootview.findViewById(R.id.unitbtscroll);
        unitimage = (ImageView) myrootview.findViewById(R.id.unitimage);
        action_unitedit = (ImageButton) myrootview.findViewById(R.id.action_unitedit);
        action_unitshare=(ImageButton) myrootview.findViewById(R.id.action_unitshare);
        action_unitexport=(ImageButton) myrootview.findViewById(R.id.action_unitexport);
        action_unitalpha=(ImageButton) myrootview.findViewById(R.id.action_unitalpha);
        action_unitpdf=(ImageButton) myrootview.findViewById(R.id.action_unitpdf);
        action_unitroster=(ImageButton) myrootview.findViewById(R.id.action_unitroster);

        // The share cell starts hidden and the Alpha Strike and PDF cells shown.
        // SetButtorBarButtonVisibility re-applies the per-mode cells once a unit is displayed.
        myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);

        myrootview.findViewById(R.id.action_unitalphacell).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);

        if(standalone==0){
            action_unitroster.setVisibility(View.VISIBLE);
        }else{
            action_unitroster.setVisibility(View.GONE);
        }

        ((ImageView)myrootview.findViewById(R.id.backgroundimage)).setImageResource(R.drawable.mfportable_mech_bg);
        ((ImageView) myrootview.findViewById(R.id.unitimage)).setImageResource(R.drawable.mfportable_mech_bg);

        // Every scroll event reads the scroll view's current offset and lets handleScrollOnTitle
        // fade the toolbar in or out.
        myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = myrootview.findViewById(R.id.unitbtscroll).getScrollY();
                handleScrollOnTitle(scrollY);
            }
        });


        // The close button is visible only in roster mode, and CloseBT does nothing in main mode.
        myrootview.findViewById(R.id.unitclosebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseBT();
            }
        });


        // Runs after every action_unit field has been looked up, since HandleButtonBar
        // dereferences them directly.
        HandleButtonBar(myrootview);
        return (myrootview);
    }

    /**
     * Gives each bar button a tap animation, then runs the same action the options menu uses for
     * it; the alpha button toggles the Alpha Strike card instead.
     */
    public void HandleButtonBar(View v){
        action_unitedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(
                        getActivity(),R.anim.buttonanim);
                v.startAnimation(animation);

                EditUnit();

            }
        });

        action_unitexport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(
                        getActivity(),R.anim.buttonanim);
                v.startAnimation(animation);

                ExportUnit();
            }
        });

        action_unitshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(
                        getActivity(),R.anim.buttonanim);
                v.startAnimation(animation);

                ShareUnit();
            }
        });

        action_unitroster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(
                        getActivity(),R.anim.buttonanim);
                v.startAnimation(animation);

                AddUnitToRoster();
            }
        });

        action_unitalpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(
                        getActivity(),R.anim.buttonanim);
                v.startAnimation(animation);

                SetAlpha();
            }
        });

        action_unitpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(
                        getActivity(),R.anim.buttonanim);
                v.startAnimation(animation);

                PrintUnit();

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        boolean setimage=false;
        boolean forcerefresh=false;
        // Roster mode loads the unit from MFRoster's database when no mech was restored.
        // forcerefresh makes the rebuild below run even though currentid already equals the loaded
        // id. A failed load clears the flag, so no rebuild is attempted.
        if(standalone==1){
            if (mech == null && currentid > -1 && mfr!=null) {
                forcerefresh=true;
                ArrayList<String> mytags=new ArrayList<String>();
                try{
                    mech = MFRoster.db.getMech(currentid,mytags);
                }catch(Exception e){e.printStackTrace(); forcerefresh=false;}
            }
        }else{
            // In main mode a pending request (requestid above -1 with constraint 2) is handed to
            // MFMain's ShowMech. setimage then blocks the local rebuild below, so the stored mech
            // is not rendered here.
            if(mf.requestid>-1 && mf.constraint==2){
                setimage=true;
                forcerefresh=false;
                mf.ShowMech(mf.requestid,0);
                mf.searched=true;
            }else{
                setimage=false;
                forcerefresh=false;
            }
        }

        // if completely parented, detail can be loaded from here
        if(myrootview !=null && mech!=null && !setimage){
            // The unitdetail_weight row exists only after refreshDetail has built the general
            // block, so its absence means no sheet was ever built. Otherwise the sheet is rebuilt
            // only when the stored unit's id differs from currentid or a reload forced it.
            if(myrootview.findViewById(R.id.unitdetail_weight)==null || ((currentid != mech.get_id()) || forcerefresh)) {
                refreshDetail(mech);
            }
        }

        // Same probe: without a built sheet, the placeholder layout is shown and the refresh
        // spinner hidden.
        if(myrootview.findViewById(R.id.unitdetail_weight)==null){
            ((FrameLayout) myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        // Main mode repeats the pending-request check here, so with requestid set and constraint
        // 2, both this method and onResume call ShowMech.
        if(standalone!=1){
            if(mf.requestid>-1 && mf.constraint==2){
                mf.ShowMech(mf.requestid,0);
                mf.searched=true;
            }
        }
    }


    /**
     * The edit cell needs a unit and main mode. Roster mode swaps the roster cell for the share
     * cell, main mode the reverse, and the PDF cell is always shown.
     */
    public void SetButtorBarButtonVisibility(){
        if (mech!=null && standalone==0) {
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.VISIBLE);
        }else{
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.GONE);
        }
        myrootview.findViewById(R.id.action_unitpdfcell).setVisibility(View.VISIBLE);

        if(standalone==0){
            myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.action_unitrostercell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.action_unitsharecell).setVisibility(View.VISIBLE);
        }
    }


    /**
     * The unit is stored as a Serializable along with the id, skills and crew. onCreateView reads
     * them back only when the fragment has no arguments. A failure is logged and the remaining
     * keys are skipped.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putSerializable("mech", mech);
            savedInstanceState.putInt("currentid", currentid);
            savedInstanceState.putInt("gunnery",gunnery);
            savedInstanceState.putInt("piloting",piloting);
            savedInstanceState.putString("crew",crew);
        }catch(Exception e){
            Log.e("detail:saveoninstance",e.getMessage());
        }

    }


    /**
     * Stores refreshmech as the current unit and rebuilds the sheet, returning the unit. If mc or
     * mfc is missing it returns null after a notice, though mech, currentid and currenttype are
     * set even then. Blocks are appended in order: general, movement, structure, heat (not for
     * battle armor), armor, equipment with the weapon table, and summary. Derived values are
     * written back into the unit before display.
     */
    public MechDetail refreshDetail(final MechDetail refreshmech) {
        String myunitname;

        mech = refreshmech;
        currentid = refreshmech.get_id();
        currenttype = refreshmech.get_utype();
        // showunits starts as the unit type. For types 0, 1 and 2 it becomes the unit-system code
        // passed to getMassUnit: 1 for battle armor, 2 for mechs and protomechs.
        int showunits=refreshmech.get_utype();

        if (mc == null || mfc == null) {
            MFCommon.NotifyUser("Couldn't find parent environment",getActivity());
            return null;
        } else {
            // ++++++++++   FETCH BASICS   +++++++++++++++++
            switch (mech.get_utype()) {
                case 1:
                    showunits=1;
                    MASS_LABEL="Weight";
                    CRIT_LABEL="Slot";
                    break;
                case 2:
                    showunits=2;
                    MASS_LABEL="Tons";
                    CRIT_LABEL="";
                    break;
                case 0:
                    showunits=2;
                    CRIT_LABEL="Critical";
                    MASS_LABEL="Tons";
                    break;
            }

            // The variant drops its (Invalid) marker when the current host's dontshowinvalid flag
            // is set.
            String myvarname = mech.get_varnt();
            if(standalone==1){
                if (mfr.dontshowinvalid == true) {
                    myvarname = myvarname.replace("(Invalid)", "");
                }
            }else{
                if (mf.dontshowinvalid == true) {
                    myvarname = myvarname.replace("(Invalid)", "");
                }
            }

            // Example: name Foo_Bar and variant X-1 give FOO BAR X-1. The &acute; and &uml;
            // entities both become a backtick before upper-casing.
            myunitname = mech.get_name() + " " + myvarname;
            myunitname = myunitname.replace("&acute;", "`");
            myunitname = myunitname.replace("&uml;", "`");
            myunitname = myunitname.replace("_", " ");
            myunitname=myunitname.toUpperCase();
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname),myunitname);

            // Keeps the tech text after the first slash. Without a slash, indexOf gives -1, so the
            // whole string is kept. Example: A / B becomes B.
            String myfulltype = mech.get_tech().substring(mech.get_tech().indexOf("/") + 1).trim();
            String myweightclass = "";
            // Integer division buckets the tonnage: 35 t gives 1 (Light), 55 t gives 2 (Medium),
            // 65 t gives 3 (Heavy), and 80 or 100 t give 4 or 5 (Assault). The checks below
            // override the class for battle armor, protomechs and anything over 100 t.
            int myclassnum = mech.get_mass() / 20;
            switch (myclassnum) {
                case 0:
                case 1:
                    myweightclass = "Light";
                    break;
                case 2:
                    myweightclass = "Medium";
                    break;
                case 3:
                    myweightclass = "Heavy";
                    break;
                case 4:
                case 5:
                    myweightclass = "Assault";
                    break;
                default:
                    myweightclass = "";
            }

            if (mech.get_utype() == 1)
                myweightclass = "Battle Armor";
            if (mech.get_utype() == 2)
                myweightclass = "Protomech";
            if (mech.get_mass() > 100)
                myweightclass = "Superheavy";

            // Any tech text containing Clan counts as Clan, everything else as Inner Sphere. The
            // summary block reuses this to choose the battle armor BV multipliers.
            String myfactionname = "Inner Sphere";
            if (mech.get_tech().contains("Clan")) {
                myfactionname = "Clan";
            }
            myfulltype = myfulltype + " " + myfactionname;

            String myconfig=((mech.get_config().contains("Quad"))? "Quad " : "");

            // Example: a 55-ton Inner Sphere quad whose tech text ends in B reads B Inner Sphere
            // Quad Medium. The same text fills the header and the toolbar subtitle.
            myfulltype = myfulltype + " " + myconfig + myweightclass;


            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig),myfulltype);

            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name),myunitname);
            MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle),myfulltype);

            // ++++++++++++++++++   DETAILS   ++++++++++++++
            myrootview.findViewById(R.id.unitbtscroll).scrollTo(0, 0);

            LinearLayout datablock = (LinearLayout)myrootview.findViewById(R.id.unit_datablock);
            // The scroll view is reset to the top and the container emptied, so each refresh
            // replaces the previous unit's blocks instead of appending to them.
            datablock.removeAllViews();

            LinearLayout block4 = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_generalblock,getActivity(),datablock,"");
            // The MF ID row is added only in main mode when mfc.user_ttl exceeds 399.
            if(standalone==0 && mfc.user_ttl>399){MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_mfid, getActivity(), block4, "MF ID", Integer.toString(mech.get_id()), "", "", "", "", true, false);}
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_tech,getActivity(),block4,"Tech",mech.get_tech(),"","","","",true,false);
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_config,getActivity(),block4,"Config",mech.get_config(),"","","","",true,false);

            // Battle armor shows its weight in kilograms plus its equipment rating; other types
            // show tonnage. This row's id is the one onResume probes to tell whether a sheet
            // exists.
            if(refreshmech.get_utype()==1){
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_weight, getActivity(), block4, "Weight", MFCommon.dc.format(mech.getMass_in_kg()) + " kg", "", "", "", "", true, false);
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_equipmentrating, getActivity(), block4, "Equipment Rating", mech.getBa_equipment_rating(), "", "", "", "", true, false);
            }else{
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitdetail_weight, getActivity(), block4, "Tonnage", MFCommon.dc.format(mech.get_mass()) + " tons", "", "", "", "", true, false);
            }

            // Battle armor gets a movement-only block; every other type also lists engine,
            // upgrades and myomer.
            LinearLayout block6 = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_movementblock, getActivity(), datablock, (mech.get_utype()!=1)?"Movement and Engine":"Movement");
            if(mech.get_utype()!=1){
                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_walking, R.id.unitbattletech_running}, getActivity(), block6, new String[]{"Walking", "Running"}, new String[]{mech.get_walking(), mech.get_running()}, "", "", "", "", true, true);

                // A jump row appears when the jump count is positive or the jump text is anything
                // other than 0. isUmu relabels it as alternative movement.
                if(mech.getNum_jumping()>0 || !mech.get_jumping().equals("0")){
                    final String JUMPANDALT=(mech.isUmu()) ? "Alt movement" : "Jumping";
                    final String JUMPTYPEANDALTTYPE=(mech.isUmu()) ? "Alt movement type" : "Jump jet type";
                    MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_jumping, R.id.unitbattletech_jumpjettype}, getActivity(), block6, new String[]{JUMPANDALT, JUMPTYPEANDALTTYPE}, new String[]{mech.get_jumping(), mech.getJumpjettype()}, CRIT_LABEL, mech.get_jumping_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_jumping_mass(), showunits, SHOWUNITS), true, true);
                }

                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_enginerating, R.id.unitbattletech_enginetype}, getActivity(), block6, new String[]{"Engine rating", "Engine type"}, new String[]{Integer.toString(mech.get_enginerating()), mech.get_enginetype()}, CRIT_LABEL, mech.get_enginecrits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_enginemass(), showunits, SHOWUNITS), true, true);

                if(mech.isPartialwing() || mech.isLegaes()){
                    String partialwing=(mech.isPartialwing()) ? " ,Partial Wing" : "";
                    String legaes=(mech.isLegaes()) ? " ,AES (Leg)" : "";
                    String pw_legaes=partialwing+legaes;
                    // Each part starts with a space and a comma, so the first two characters are
                    // cut. Example: both upgrades give " ,Partial Wing ,AES (Leg)", which becomes
                    // "Partial Wing ,AES (Leg)".
                    pw_legaes=(pw_legaes.length()>1)? pw_legaes.substring(2) : pw_legaes;
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_movement_upgrade, getActivity(), block6, "Movement Upgrade", pw_legaes, CRIT_LABEL, (mech.get_partialwing_crits()+mech.get_legaes_crits()), MASS_LABEL, MFCommon.getMassUnit((mech.get_partialwing_mass()+mech.get_legaes_mass()),showunits,SHOWUNITS), true, true);
                }
                // The engine upgrade row shows only when the text is neither N/A nor empty, and it
                // reuses the engine's crit count.
                if(!mech.get_enginespec().equals("N/A") && mech.get_enginespec().length()>0){
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_enginespec, getActivity(), block6, "Engine Upgrade", mech.get_enginespec(), CRIT_LABEL, mech.get_enginecrits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_enginespecmass(),showunits,SHOWUNITS), true, true);
                }

                if(mech.get_config().contains("QuadVee")){
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_quadvee_motive, getActivity(), block6,"QuadVee Motive System",mech.getQuadvee_motive_system(),"","","","",true,true);
                }
                // The myomer row totals the triple-strength and MASC crits and their masses.
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_myomer, getActivity(), block6, "Myomer", mech.getMyomertype(), CRIT_LABEL, (mech.get_triplestrength_crits()+mech.get_masc_crits()), MASS_LABEL, MFCommon.getMassUnit((mech.get_masc_tonnage()+mech.get_triplestrength_mass()),showunits,SHOWUNITS), true, true);
            }else{
                // Battle armor shows a single Ground MP column filled from the walking value.
                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_walking, R.id.unitbattletech_running}, getActivity(), block6, new String[]{"Ground MP"}, new String[]{mech.get_walking()}, "", "", "", "", false, true);
                if(mech.getNum_jumping()>0 || !mech.get_jumping().equals("0")) {
                    MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_jumping, R.id.unitbattletech_jumpjettype}, getActivity(), block6, new String[]{"Non-Ground MP", "Non-Ground Motive System"}, new String[]{mech.get_jumping(), mech.getJumpjettype()}, CRIT_LABEL, mech.get_jumping_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_jumping_mass(), showunits, SHOWUNITS), true, true);
                }
                // These battle armor upgrade rows need both a non-null object and a positive id.
                if(mech.getSpecial_physical_enhancement()!=null && mech.getSpecial_physical_enhancement_id()>0) {
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_specialphysicalenhancement, getActivity(), block6, "Special Physical Enhancement", mech.getSpecial_physical_enhancement().name, "", "", "", "", true, true);
                }
                if(mech.getMotive_system_extension()!=null && mech.getMotive_system_extension_id()>0) {
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_motivesystemupgrade, getActivity(), block6, "Motive System Upgrade", mech.getMotive_system_extension().name, "", "", "", "", true, true);
                }
            }

            LinearLayout block8 = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_internalblock, getActivity(), datablock, "Structure");
            if(mech.get_utype()!=1){
                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_internal, R.id.unitbattletech_internalpoints}, getActivity(), block8, new String[]{"Internal type", "Points"}, new String[]{mech.get_internaltype(), Integer.toString(mech.get_internalpoints())}, CRIT_LABEL, mech.get_internalcrits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_internalmass(), showunits, SHOWUNITS), true, true);

                // Cockpit, gyro, LAM, arm actuator and leg actuator rows apply only to type 0.
                if (mech.get_utype() == 0) {
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cockpit, getActivity(), block8, "Cockpit", mech.getCockpittype(), CRIT_LABEL, mech.get_cockpitcrits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_cockpitmass(), showunits, SHOWUNITS), true, false);

                    // In main mode the gyro text loses its (IS) or (C) tag and mc maps it to a
                    // display name. Roster mode shows the raw text.
                    String mygyrotype = mech.get_gyrotype();
                    if (standalone == 0) {
                        if (mc != null) {
                            mygyrotype = mc.GyrotypeToName(mech.get_gyrotype().replace("(IS)", "").replace("(C)", "").trim());
                        }
                    }
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_gyro, getActivity(), block8, "Stabilization", mygyrotype, CRIT_LABEL, mech.get_gyrocrits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_gyromass(), showunits, SHOWUNITS), true, false);
                    if (mech.isLAM()) {
                        MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_lamconversion, getActivity(), block8, "", "LAM Conversion Equipment", CRIT_LABEL, mech.get_lam_equipment_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_lam_equipment_mass(), showunits, SHOWUNITS), true, false);
                    }
                    if (!mech.isQuad()) {
                        // Parsing skips the first three characters and splits on R:, dropping one
                        // more character after it. Example: L: A R: B yields A and B. If R: is
                        // missing or sits before index 3, substring throws.
                        String la = mech.get_actuators().substring(3, mech.get_actuators().indexOf("R:")).trim();
                        String ra = mech.get_actuators().substring(mech.get_actuators().indexOf("R:") + 3).trim();
                        int la_index = mc.getActuators(la);
                        int ra_index = mc.getActuators(ra);

                        // The arm actuator crits are recomputed from mc's actuator table and
                        // stored back into the unit, so the row below can add the AES crits to
                        // them.
                        mech.set_actuator_crits(mc.armactuators.get(la_index).crits + mc.armactuators.get(ra_index).crits);

                        // The mass column gets the plain sum of the two arm AES masses rather than
                        // a getMassUnit string.
                        MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_leftactuators, R.id.unitbattletech_rightactuators}, getActivity(), block8, new String[]{"Left arm actuators", "Right arm actuators"}, new String[]{mech.getLeftarmactuators() + ((mech.isLa_aes()) ? " (AES)" : ""), mech.getRightarmactuators() + ((mech.isRa_aes()) ? " (AES)" : "")}, CRIT_LABEL, (mech.get_actuator_crits() + mech.get_la_aes_crits() + mech.get_ra_aes_crits()), MASS_LABEL, (mech.get_la_aes_mass() + mech.get_ra_aes_mass()), true, true);
                    }

                    // Missing, empty or N/A leg actuator text falls back to Hip+UL+LL+FT, and the
                    // mass is shown as 0.0.
                    String mylegact = (mech.get_legactuators() != null && !mech.get_legactuators().equals("N/A") && mech.get_legactuators().length() > 0) ? mech.get_legactuators() : "Hip+UL+LL+FT";
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_legactuators, getActivity(), block8, "Leg actuators", mylegact + ((!mech.isLegaes()) ? "" : " (AES)"), CRIT_LABEL, mech.get_legactuator_crits(), MASS_LABEL, 0.0, true, false);
                } // standard mech
            }else{
                // Battle armor structure shows the chassis type and the internal row without a
                // crit label.
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_chassistype, getActivity(), block8, "Chassis Type", mech.get_chassistype(), "", "", "", "", true, false);


                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_internal, R.id.unitbattletech_internalpoints}, getActivity(), block8, new String[]{"Internal type", "Points"}, new String[]{mech.get_internaltype(), Integer.toString(mech.get_internalpoints())}, "", mech.get_internalcrits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_internalmass(), showunits, SHOWUNITS), true, true);

                if(!mech.isQuad()){
                    // Sums both manipulator masses plus 10 for each modular equipment adaptor,
                    // then scales the total by 0.001 before storing it. Example: 15 and 0 with one
                    // adaptor give 25, stored as 0.025.
                    double manipulator_mass=mech.getBa_left_manipulator().mass+mech.getBa_right_manipulator().mass+(mech.isBa_left_mea()? 10:0)+(mech.isBa_right_mea()? 10:0);
                    mech.setBa_manipulator_mass(manipulator_mass*0.001);
                    MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_leftactuators,R.id.unitbattletech_rightactuators},getActivity(),block8,new String[]{"Left arm","Right arm"},new String[]{mech.getBa_left_manipulator().name+(mech.isBa_left_mea()? "\nModular Eq.Ad." : ""),mech.getBa_right_manipulator().name+(mech.isBa_right_mea()? "\nModular Eq.Ad." : "")},CRIT_LABEL,Integer.toString(mech.getBa_structurecrits_la())+" / "+Integer.toString(mech.getBa_structurecrits_ra()),MASS_LABEL,MFCommon.getMassUnit(mech.getBa_manipulator_mass(),showunits,SHOWUNITS),true,true);
                }
            }// BA

            // Battle armor has no heat block.
            if(mech.get_utype()!=1) {
                LinearLayout block10 = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_heatblock, getActivity(), datablock, "Heat management");
                // The Sinks column shows the heat sink capacity.
                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_heatsink_type, R.id.unitbattletech_heatsinks, R.id.unitbattletech_heatsinks_in_engine}, getActivity(), block10, new String[]{"Heat sink type", "Sinks"}, new String[]{mech.get_heatsink_type(), Integer.toString(mech.get_heatsink_capacity())}, CRIT_LABEL, mech.get_heatsink_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_heatsink_mass(), showunits, SHOWUNITS), true, true);
                // Coolant pods and the radical heat sink system each add a row only when present.
                if (mech.get_coolantpod() > 0) {
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_coolantpod, getActivity(), block10, "Coolant pods", Integer.toString(mech.get_coolantpod()), CRIT_LABEL, mech.get_coolantpodcrits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_coolantpodmass(), showunits, SHOWUNITS), true, true);
                }
                if(mech.isRadicalheatsinksystem()){
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_radicalhs,getActivity(), block10,"Upgrades","Radical Heat Sinks System", CRIT_LABEL, mech.get_radicalheatsinksystem_crits(),MASS_LABEL,MFCommon.getMassUnit(mech.get_radicalheatsinksystem_mass(),showunits, SHOWUNITS),true,true);
                }
            }

            // The armor block has both a row container and a table, so the location grid follows
            // the summary rows.
            LinearLayout blockarmorarr = MFDatabaseHelper.AddBattletechBlock_w_Table(R.id.unitbattletech_armorblock, getActivity(), datablock, "Armor");

            String bt_armorpoints = Integer.toString(mech.get_armor_points());

            // Battle armor points add one for the trooper. Example: 5 becomes 5 + 1 (Trooper).
            if(mech.get_utype()==1){
                bt_armorpoints=Integer.toString(mech.get_armor_points()) + " + 1 (Trooper)";
            }
            MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_armortype, R.id.unitbattletech_armorpoints}, getActivity(), MFDatabaseHelper.getBattletechContentContainer(blockarmorarr), new String[]{"Armor type", "Points"}, new String[]{mech.get_armor_type(), bt_armorpoints}, CRIT_LABEL, mech.get_armor_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_armor_tonnage(), showunits, SHOWUNITS), true, true);
            // Armored components show their mass with 0 crits and no crit label.
            if (mech.armored_components_mass > 0) {
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_armored_comps, getActivity(), MFDatabaseHelper.getBattletechContentContainer(blockarmorarr), "", "Armored Components", "", 0, MASS_LABEL, MFCommon.getMassUnit(mech.getArmored_components_mass(), showunits, SHOWUNITS), true, true);
            }
            if (mech._armored_cowl_mass > 0) {
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_armored_cowl, getActivity(), MFDatabaseHelper.getBattletechContentContainer(blockarmorarr), "", "Armored Cowl", CRIT_LABEL, mech.get_armored_cowl_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_armored_cowl_mass(), showunits, SHOWUNITS), true, true);
            }
            if(mech.get_utype()==1){
                // The special ability is looked up in bc by the armor name with its (IS) or (C)
                // tag removed.
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_ba_armorspecial,getActivity(),MFDatabaseHelper.getBattletechContentContainer(blockarmorarr),"Special Ability",bc.getArmortypeByName(NormalizeMixed(mech.get_armor_type())).special_abilities,"","","","",true,true);
            }

            // Each armor row holds three locations as internal and armor pairs. Quads rename the
            // arms to forward legs and the legs to rear legs, and only tripods label the centre
            // column of the leg row. The back row passes 0 internal for the rear torso armor.
            if (mech.get_utype() == 0) {
                String laname = "Left Arm";
                String raname = "Right Arm";
                String llname = "Left Leg";
                String rlname = "Right Leg";
                String clname = "";
                if (mech.isQuad()) {
                    laname = "Left Forward Leg";
                    raname = "Right Forward Leg";
                    llname = "Left Rear Leg";
                    rlname = "Right Rear Leg";
                }
                if (mech.get_config().toLowerCase().contains("tripod")) {
                    clname = "Center Leg";
                }

                MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(blockarmorarr), laname, mech.get_ila(), mech.get_ala(), "Head", mech.get_ihead(), mech.get_ahead(), raname, mech.get_ira(), mech.get_ara());
                MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(blockarmorarr), "Left Torso", mech.get_ilt(), mech.get_alt(), "Center Torso", mech.get_ict(), mech.get_act(), "Right Torso", mech.get_irt(), mech.get_art());
                MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(blockarmorarr), llname, mech.get_ill(), mech.get_alleg(), clname, mech.get_icl(), mech.get_acl(), rlname, mech.get_irl(), mech.get_arl());
                MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(blockarmorarr), "LT Back", 0, mech.get_altb(), "CT Back", 0, mech.get_actb(), "RT Back", 0, mech.get_artb());
            }
            // Protomechs reuse the mech getters: the left torso pair feeds the main gun, the
            // centre torso the torso, and the left leg the legs. Quads blank the arm labels, and
            // the main-gun label is empty without a main gun.
            if (mech.get_utype() == 2) {
                String laname = "Left Arm";
                String raname = "Right Arm";
                if (mech.isQuad()) {
                    laname = "";
                    raname = "";
                }
                MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(blockarmorarr), ((mech.isMaingun()) ? "Main Gun" : ""), mech.get_ilt(), mech.get_alt(), "Head", mech.get_ihead(), mech.get_ahead(), "", 0, 0);
                MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(blockarmorarr), laname, mech.get_ila(), mech.get_ala(), "Torso", mech.get_ict(), mech.get_act(), raname, mech.get_ira(), mech.get_ara());
                MFDatabaseHelper.AddArmorTableRow(-1, getActivity(), MFDatabaseHelper.getBattletechTableContainer(blockarmorarr), "", 0, 0, "Legs", mech.get_ill(), mech.get_alleg(), "", 0, 0);
            }

            LinearLayout block12 = MFDatabaseHelper.AddBattletechBlock_w_Table(R.id.unitbattletech_equipmentblock, getActivity(), datablock, "Equipment and Weapons");
            // Battle armor lists four yes/no capability flags. CalculateModularMounts must run
            // next, because it fills the mount names, crits and mass read below.
            if(mech.get_utype()==1){
                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_ba_swarm,R.id.unitbattletech_ba_leg,R.id.unitbattletech_ba_mechanized,R.id.unitbattletech_ba_ap},getActivity(),MFDatabaseHelper.getBattletechContentContainer(block12),new String[]{"Swarm","Leg","Mechanized","AP"},new String[]{(mech.isBa_swarm_attack())? "Yes" : "No",(mech.isBa_leg_attack())? "Yes" : "No",(mech.isBa_mechanized())? "Yes" : "No",(mech.isBa_ap())? "Yes" : "No"},"","","","",true,true);

                MFBAEditor.CalculateModularMounts(mech);

                // Non-quad armor shows the arm mounts and two body mounts; quads show only the
                // first body mount, labelled Quad Mount.
                if(!mech.isQuad()){
                    MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_ba_left_mount,R.id.unitbattletech_ba_right_mount},getActivity(),MFDatabaseHelper.getBattletechContentContainer(block12),new String[]{"Left Mount","Right Mount"},new String[]{mech.getBa_la_modularmount().name,mech.getBa_ra_modularmount().name},CRIT_LABEL,Integer.toString(mech.getBa_modularmountcrits()),MASS_LABEL,MFCommon.getMassUnit(mech.getBa_modularmountmass(),showunits,SHOWUNITS),false,false);
                    MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_ba_body1_mount,R.id.unitbattletech_ba_body2_mount},getActivity(),MFDatabaseHelper.getBattletechContentContainer(block12),new String[]{"Body/1 Mount","Body/2 Mount"},new String[]{mech.getBa_ct_modularmount1().name,mech.getBa_ct_modularmount2().name},"","","","",false,true);
                }else{
                    MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_ba_body1_mount},getActivity(),MFDatabaseHelper.getBattletechContentContainer(block12),new String[]{"Quad Mount"},new String[]{mech.getBa_ct_modularmount1().name},CRIT_LABEL,Integer.toString(mech.getBa_modularmountcrits()),MASS_LABEL,MFCommon.getMassUnit(mech.getBa_modularmountmass(),showunits,SHOWUNITS),true,true);
                }
            }

            // Each optional system below adds a row only when the unit has it.
            if (mech.isNullsignaturedevice()) {
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_nullsig, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "", "Null Signature Device", CRIT_LABEL, mech.get_nullsignaturedevice_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_nullsignaturedevice_mass(), showunits, SHOWUNITS), true, true);
            }
            if (mech.isVoidsignaturedevice()) {
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_voidsig, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "", "Void Signature Device", CRIT_LABEL, mech.get_voidsignaturedevice_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_voidsignaturedevice_mass(), showunits, SHOWUNITS), true, true);
            }
            if (mech.isLPS()) {
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_lps, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "", "Chameleon Light Polarization System", CRIT_LABEL, mech.get_LPS_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_LPS_mass(), showunits, SHOWUNITS), true, true);
            }
            if (mech.isBlueshield()) {
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_blueshield, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "", "Blue Shield Particle Field Damper", CRIT_LABEL, mech.get_blueshield_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_blueshield_mass(), showunits, SHOWUNITS), true, true);
            }
            if (mech.getTarcomp()) {
                // Tech base 0 labels the targeting computer IS, and any other value labels it
                // Clan.
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_tarcomp, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "", "Targeting Computer (" + ((mech.getTechbase_targeting() == 0) ? "IS" : "Clan") + ")", CRIT_LABEL, mech.get_tarcomp_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_tarcomp_mass(), showunits, SHOWUNITS), true, true);
            }
            if (mech.isPoweramplifier()) {
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_enginepoweramplifier, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "", "Power Amplifier", "", "", MASS_LABEL, MFCommon.getMassUnit(mech.get_poweramplifier_mass(), showunits, SHOWUNITS), true, true);
            }
            // Physical weapons with positive mass get a row whose damage comes from
            // MechCommon.GetStats, using the weapon, tonnage, config and fractional accounting. A
            // long press opens the weapon's rules through mfc, and any error is only printed.
            if (mech.get_la_phys_mass() > 0) {
                MechCommon.MechStat lastats = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getLeftarmphysical_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_la_phys, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "Left Arm Physical", mech.getLeftarmphysical() + " (Dmg:" + lastats.damage + ")", CRIT_LABEL, mech.get_la_phys_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_la_phys_mass(), showunits, SHOWUNITS), true, true).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            mfc.ShowRules(refreshmech.getLeftarmphysical_wpnid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }
            if (mech.get_ra_phys_mass() > 0) {
                MechCommon.MechStat rastats = MechCommon.GetStats(DatabaseHandler.getWeaponById(mech.getRightarmphysical_wpnid()), mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

                MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_ra_phys, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "Right Arm Physical", mech.getRightarmphysical() + " (Dmg:" + rastats.damage + ")", CRIT_LABEL, mech.get_ra_phys_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_ra_phys_mass(), showunits, SHOWUNITS), true, true).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            mfc.ShowRules(refreshmech.getRightarmphysical_wpnid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
            }
            // CASE, turret and fire-control rows exist only for type 0.
            if (mech.get_utype() == 0) {
                // Locations are joined with leading commas, then the first comma is cut. Example:
                // CT and RT give CT,RT.
                if (mech.isCase_ct() || mech.isCase_rt() || mech.isCase_lt()) {
                    String partstring = "";
                    if (mech.isCase_ct()) {
                        partstring += ",CT";
                    }
                    if (mech.isCase_lt()) {
                        partstring += ",LT";
                    }
                    if (mech.isCase_rt()) {
                        partstring += ",RT";
                    }
                    if(partstring.length()>0){
                        partstring=partstring.substring(1);
                    }
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_case, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "CASE", partstring, CRIT_LABEL, mech.get_case_eq_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_case_eq_mass(), showunits, SHOWUNITS), true, true);
                }
                // Turret locations use the same join, with QUAD added by the quad turret flag.
                if (mech.isTurret_head() || mech.isTurret_lt() || mech.isTurret_rt() || mech.isTurret_quad()) {
                    String partstring = "";
                    if (mech.isTurret_head()) {
                        partstring += ",Head";
                    }
                    if (mech.isTurret_lt()) {
                        partstring += ",LT";
                    }
                    if (mech.isTurret_rt()) {
                        partstring += ",RT";
                    }
                    if (mech.isTurret_quad()) {
                        partstring += ",QUAD";
                    }
                    if(partstring.length()>0){
                        partstring=partstring.substring(1);
                    }
                    MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_turret, getActivity(), MFDatabaseHelper.getBattletechContentContainer(block12), "Turret", partstring, CRIT_LABEL, mech.get_turret_crits(), MASS_LABEL, MFCommon.getMassUnit(mech.get_turret_mass(), showunits, SHOWUNITS), true, true);
                }

                // The four fire-control system columns are shown for every type 0 unit.
                MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_lrmfcstype,R.id.unitbattletech_mmlfcstype,R.id.unitbattletech_srmfcstype,R.id.unitbattletech_mmlfcstype},getActivity(),MFDatabaseHelper.getBattletechContentContainer(block12),new String[]{"LRM FCS","MML FCS","SRM FCS","MRM FCS"},new String[]{mech.getLrmfcstype(),mech.getMmlfcstype(),mech.getSrmfcstype(),mech.getMrmfcstype()},"","","","",true,true);
            }

            // The weapon table goes into the equipment block's table, below the rows added above.
            RefreshWeaponTable(block12,showunits);


            LinearLayout block14 = MFDatabaseHelper.AddBattletechBlock(R.id.unitbattletech_summaryblock, getActivity(), datablock, "Summary");
            String BV1="Battle Value1 (BV1)", BV2="Battle Value2 (BV2)";

            String bttl_bv1="", bttl_bv2="";
            bttl_bv1=Integer.toString(mech.get_bv());
            bttl_bv2=Integer.toString(mech.get_bv2());

            // Battle armor BV covers one trooper, so group totals are added. Clan units multiply
            // by 5, others by 4 and 6, rounded. Example: a BV of 40 gives 200 for Clan, or 160 and
            // 240 otherwise.
            if(mech.get_utype()==1){
                if(myfactionname.equals("Clan")){
                    bttl_bv1=bttl_bv1+"\n"+MFCommon.dc.format(Math.round(mech.get_bv()*5.0))+" for a clan point(5)";
                    bttl_bv2=bttl_bv2+"\n"+MFCommon.dc.format(Math.round(mech.get_bv2()*5.0))+" for a clan point(5)";
                }else{
                    bttl_bv1=bttl_bv1+"\n"+MFCommon.dc.format(Math.round(mech.get_bv()*4.0))+" for IS squads(4) or "+MFCommon.dc.format(Math.round(mech.get_bv()*6.0))+" for CS/WoB units(6)";
                    bttl_bv2=bttl_bv2+"\n "+MFCommon.dc.format(Math.round(mech.get_bv2()*4.0))+" for IS squads(4) or "+MFCommon.dc.format(Math.round(mech.get_bv2()*6.0))+" for CS/WoB units(6)";
                }
            }

            // The C3 column is labelled only when the C3 value is positive, but its value is
            // formatted and passed either way.
            MFDatabaseHelper.AddMultipeBattletechRow(new Integer[]{R.id.unitbattletech_bv1,R.id.unitbattletech_bv1_w_c3},getActivity(),block14,new String[]{BV1,(mech.get_bv1_w_c3()>0)? "with C3":""},new String[]{bttl_bv1,MFCommon.dc.format(mech.get_bv1_w_c3())},"","","","",false,true);
            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_bv2, getActivity(), block14, BV2, bttl_bv2, "", "", "", "", true, false);

            String bttl_cost = "N/A";
            // Cost shows N/A unless it is positive.
            if(mech.get_cost()>0) {
                bttl_cost = MFCommon.FormatMoney(mech.get_cost()) + " C-Bill";
            }

            MFDatabaseHelper.AddSingleBattletechRow(R.id.unitbattletech_cost, getActivity(), block14, "Cost", bttl_cost, "", "", "", "", true, false);
            // In roster mode the card's skill is the pilot's gunnery.
            if(standalone==1){
                ascard.skill=Integer.toString(gunnery);
            }
            // When RefreshAsData returns true in main mode, MFMain's sync refreshes the Alpha
            // Strike cards with an empty callback.
            if(ascard.RefreshAsData(mech) && standalone==0){
                if(mf!=null){
                    mf.sync.RefreshASCards(true, new MFSync.AsyncResponse(){
                        @Override
                        public void processFinish(int code, String result){
                        }
                    });
                }
            }
            // The cost and BV rows open MFMain's calculators on tap; roster mode gets no click
            // handlers.
            if(standalone==0){
                block14.findViewById(R.id.unitbattletech_cost).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(standalone==0){
                            mf.OpenCostCalc();
                        }
                    }
                });

                block14.findViewById(R.id.unitbattletech_bv2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(standalone==0){
                            mf.OpenBVCalc();
                        }
                    }
                });

                block14.findViewById(R.id.unitbattletech_bv1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(standalone==0){
                            mf.OpenBVCalc();
                        }
                    }
                });
            }

            // Once a sheet is built, the placeholder is hidden and the unit layout shown, each
            // changed only when needed.
            FrameLayout nodetaillayout=(FrameLayout)myrootview.findViewById(R.id.nodetaillayout);
            if(nodetaillayout.getVisibility()!=View.GONE){
                nodetaillayout.setVisibility(View.GONE);
            }

            LinearLayout unitbtlayout=(LinearLayout)myrootview.findViewById(R.id.unitbtlayout);
            if(unitbtlayout.getVisibility()!=View.VISIBLE){
                unitbtlayout.setVisibility(View.VISIBLE);
            }

            // The button cells and picture are set last, after the unit is fully laid out.
            SetButtorBarButtonVisibility();
            LoadImage();
            return mech;
        }
    }

    /**
     * Starts PictureCache's download task for the picture and second picture into unitimage. It
     * passes the type tag M plus the unit type (for example M0) and the pref_storepictures choice.
     * A null or empty picture name resets the default background, and completion is ignored.
     */
    public void LoadImage(){

        if(mech.get_picturefile()!=null){
            String address=mech.get_picturefile();
            String secondpic=mech.get_secondpic();
            if(mech.get_picturefile().length()>0){
                PictureCache.DownloadImageTask imagecachetask=new PictureCache.DownloadImageTask(getActivity(),mfc,true,mfc.get_Preference("pref_storepictures"),unitimage,null,downloadimageprogressbar,
                        new PictureCache.DownloadImageTask_AsyncResponse(){
                            @Override
                            public void processFinish(List<Integer> ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume){
                            }}
                );
                imagecachetask.execute(address,secondpic,UNIT_TYPE_PREFIX+Integer.toString(mech.get_utype()));
            }else{
                ResetUnitImage();
            }
        }else{
            ResetUnitImage();
        }
    }

    public void ResetUnitImage(){
        unitimage.setImageResource(R.drawable.mfportable_mech_bg);
    }

    /**
     * Fades the toolbar in once the scroll passes the header's measured height, and out again
     * above it. The flag is true while the header rather than the toolbar is showing, so each fade
     * starts once per crossing. Example: with a 300 px header, a scroll of 320 fades in and a
     * scroll back to 100 fades out.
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
     * Animates only alpha, from 0 to 1 for VISIBLE and from 1 to 0 otherwise. The view's
     * visibility property is not changed, and fill-after keeps the final alpha after the animation
     * ends.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Only main mode edits. A pref_userid equal to 9999 shows the login dialog; otherwise MFMain
     * opens the editor, with the last flag true for superheavy or tripod units. Always reports the
     * item as handled.
     */
    public boolean EditUnit(){
        if(standalone==0){
            if (MFCommon.get_PreferenceString("pref_userid",getActivity()).equals("9999")) {
                MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Mech Editor", "Error", getActivity());
            } else {
                if(mf!=null){
                    mf.EditMech("Default", mech.get_id(), mech.get_utype(),(mech.superheavy) ? true : (mech.tripod)?true:false);
                }
            }
        }
        return true;
    }

    /**
     * Requests the PDF with the unit id, currenttype, and a file name built from currentid and the
     * type. The ids match once refreshDetail has run.
     */
    public boolean PrintUnit(){
        mfc.DownloadPDF(mech.get_id(),currenttype,DatabaseHandler.getFileName(currentid,mech.get_utype()));
        return true;
    }

    /**
     * Returns true even in roster mode, where nothing is added.
     */
    public boolean AddUnitToRoster(){
        if(standalone==0){
            if(mf!=null){
                mf.AddToRoster(mech);
            }
        }
        return true;
    }

    /**
     * Checks run in order: superheavy or tripod, then non-mech types, then local ids above
     * LOCAL_ID_START, each ending in an error dialog. Otherwise MFSim starts with CLEAR_TOP,
     * constraint 0, the id as text, and the name built like the header.
     */
    public boolean SimUnit(){

        if ((mech.get_mass() > 100) || (mech.get_config().contains("Tripod"))) {
            MFCommon.ShowDialog("Superheavy and Tripod Mechs cannot be used in simulations", "Error", getActivity());
        } else {
            if (mech.get_utype() != 0) {
                MFCommon.ShowDialog("Battle armors and Protomechs are not allowed in simulations", "Error", getActivity());
            } else {
                if (mech.get_id() > DatabaseHandler.LOCAL_ID_START) {
                    MFCommon.ShowDialog("Unsynced Custom Mechs cannot be used in simulations", "Error", getActivity());
                } else {
                    Intent simscreen = new Intent(getActivity(), MFSim.class);

                    simscreen.putExtra("hu.cylevik.mfportable.constraint", "0");
                    simscreen.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(mech.get_id()));

                    String myvarname = mech.get_varnt();
                    if(standalone==0){
                        if (mf.dontshowinvalid == true) {
                            myvarname = myvarname.replace("(Invalid)", "");
                        }
                    }else{
                        if (mfr.dontshowinvalid == true) {
                            myvarname = myvarname.replace("(Invalid)", "");
                        }
                    }
                    simscreen.putExtra("hu.cylevik.mfportable.selectedmechname", mech.get_name() + " " + myvarname);
                    simscreen.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(mech.get_id()));
                    simscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(simscreen);
                }
            }
        }
        return true;
    }

    /**
     * Only ids below LOCAL_ID_START are shared, as SHARE_MECH followed by the id, through the
     * system chooser. Higher ids, and an id exactly at LOCAL_ID_START, get the sync warning
     * instead.
     */
    public boolean ShareUnit(){
        if (mech.get_id() < DatabaseHandler.LOCAL_ID_START) {
            String share_mech_id = MFCommon.SHARE_MECH + mech.get_id();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, share_mech_id);
            sendIntent.setType("text/plain");

            Intent intentshare = Intent.createChooser(sendIntent, "Share Mech");
            startActivity(intentshare);

        } else {
            MFCommon.ShowDialog("You have to sync your custom designs to enable sharing","Warning",getActivity());
        }
        return true;
    }

    /**
     * Hands the stored unit and its type to mfc's export view.
     */
    public boolean ExportUnit(){
        mfc.ShowExport(mech,mech.get_utype());
        return true;
    }

    /**
     * Delegates unit selection to MFMain in main mode; roster mode does nothing but still returns
     * true.
     */
    public boolean SelectUnit(){
        if(standalone==0){
            mf.SelectMech();
        }
        return true;
    }

    /**
     * Toggles the Alpha Strike card and saves the choice in pref_ascard at once. Hiding plays
     * cardanim_back and sets the views to GONE only when it ends, so the animation stays visible.
     * Showing makes the views visible as cardanim starts, and the button is dimmed to half alpha
     * while the card is shown.
     */
    public boolean SetAlpha(){

        if(cardroot.getVisibility()==View.VISIBLE){

            Animation anim;
            anim = AnimationUtils.loadAnimation(getActivity(),R.anim.cardanim_back);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    cardcontainer.setVisibility(View.GONE);
                    cardroot.setVisibility(View.GONE);
                    action_unitalpha.setAlpha(1f);
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }

            });
            cardcontainer.startAnimation(anim);
            MFCommon.set_Preference("pref_ascard",false,getActivity());

        }else{

            Animation anim;
            anim = AnimationUtils.loadAnimation(getActivity(),R.anim.cardanim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    action_unitalpha.setAlpha(.5f);
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {
                    cardcontainer.setVisibility(View.VISIBLE);
                    cardroot.setVisibility(View.VISIBLE);
                }

            });
            cardcontainer.startAnimation(anim);
            MFCommon.set_Preference("pref_ascard",true,getActivity());

        }
        return true;

    }

    /**
     * Only roster mode asks MFRoster to close the unit, passing -1.
     */
    public void CloseBT(){
        if(standalone!=0){
            mfr.CloseUnit(-1);
        }
    }

    /**
     * Removes (IS) and (C) anywhere in the text and trims. Example: Ferro (C) becomes Ferro.
     */
    public String NormalizeMixed(String weapon){
        String rewrite=weapon;
        rewrite=rewrite.replace("(IS)","");
        rewrite=rewrite.replace("(C)","");
        rewrite=rewrite.trim();
        return rewrite;
    }

    /**
     * Loads the equipment lookup at most once: bc for battle armor, mc otherwise, and only if that
     * helper exists and its map is still null.
     */
    public void LoadWpnHash(){
        if (mech.get_utype() == 1) {
            if (bc != null) {
                if (bc.mechtech_wpn_hash == null) {
                    bc.LoadWpnHash();
                }
            }
        } else {
            if (mc != null) {
                if (mc.mechtech_wpn_hash == null) {
                    mc.LoadWpnHash();
                }
            }
        }
    }

    /**
     * Looks up the equipment record by the weapon's mechtech id in the helper LoadWpnHash filled.
     * A missing map, a missing helper or any exception yields null.
     */
    public Mechtech_wpn GetMechtech_wpn(MechWeapon mw){
        Mechtech_wpn mymechtech_wpn=null;
        try {
            if (mech.get_utype() == 1) {
                if (bc.mechtech_wpn_hash != null) {
                    mymechtech_wpn = bc.mechtech_wpn_hash.get(mw._mechtech_wpn_id);
                }
            } else {
                if (mc.mechtech_wpn_hash != null) {
                    mymechtech_wpn = mc.mechtech_wpn_hash.get(mw._mechtech_wpn_id);
                }
            }
        }catch(Exception e){}
        return mymechtech_wpn;
    }

    /**
     * Appends a header, one row per shown entry, then a spacer and a totals footer, or a NO
     * WEAPONS row. Nothing is cleared here; refreshDetail empties the container before building a
     * new block.
     */
    public void RefreshWeaponTable(LinearLayout block4, int showunits){

        LoadWpnHash();
        TableLayout tableContainer = MFDatabaseHelper.getBattletechTableContainer(block4);
        View spacerrow;
        TableRow wpnheadrow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_row_header, null);
        tableContainer.addView(wpnheadrow);

        double totaltons = 0;
        int totalcrits = 0;
        int totalheat = 0;
        // row number, counts hidden non-weapons as well
        int rownum = 0;
        int totalweapons = 0;
        // rownum counts every entry, hidden ones included, and serves as the row
        // number. The totals add up only the rows that are shown.
        for (MechWeapon mw : mech.get_Mech_weapons()) {
            rownum++;
            boolean showweapon = true;
            boolean nonweapon_new = false;
            // Non-weapons are classified through mc for every unit type. They are shown, flagged
            // for the row builder, only when pref_db_shownonweapons is on.
            boolean isnonweapon = mc.IsNonWeapon(mw._mechtech_wpn_id);

            if (isnonweapon == true) {
                if (MFCommon.get_Preference("pref_db_shownonweapons", getActivity()) == true) {
                    nonweapon_new = true;
                } else {
                    showweapon = false;
                }
            }

            if (showweapon) {
                String wpnammo;
                // Weapons in SPECAMMO_WEAPONS take their ammo text from mc. Others show the count
                // plus the locations with the Ammo Locations: prefix stripped, or just the count
                // when the location is N/A. Example: 2 with Ammo Locations: LT gives 2 LT.
                if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(mw._mechtech_wpn_id)) {
                    wpnammo = mc.getSpecAmmo(mw);
                } else {
                    String ammoloc = "";
                    if (!mw.get_weaponammo_loc().equals("N/A")) {
                        ammoloc = " " + mw.get_weaponammo_loc().replace("Ammo Locations:", "").trim();
                    }
                    wpnammo = Integer.toString(mw.get_weaponammo()) + ammoloc;
                }

                // Totals use each row's own crits, mass and count, so a row holding several
                // weapons adds its whole count. Heat is added inside a try, so a failing getter
                // skips only the heat.
                totalcrits = totalcrits + mw.get_weaponcrits();
                totaltons = totaltons + mw.get_weaponmass();
                totalweapons = totalweapons + mw.get_weaponcnt();
                try {
                    totalheat = totalheat + mw.get_weaponheat();
                } catch (Exception e) {
                }

                Mechtech_wpn mechtech_wpn = GetMechtech_wpn(mw);
                String weaponname = mw.get_weaponname();

                MFDatabaseHelper.AddWeaponTableRow(-1, getActivity(), mfc, tableContainer, rownum, mw.get_weaponcnt(), weaponname, mw.get_mechtech_wpn_id(), Integer.toString(mw.get_weaponheat()), mw.get_weaponloc(), mw.get_weaponammo(), wpnammo, mw.get_weaponcrits(), mw.get_weaponmass(), mechtech_wpn, showunits, SHOWUNITS, nonweapon_new);
            }
        }
        // Because rownum also counts hidden entries, a list of only hidden non-weapons still gets
        // the footer with zero totals. The NO WEAPONS row appears only for an empty list.
        if (rownum > 0) {

            spacerrow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_emptyrow, null);
            tableContainer.addView(spacerrow);

            // The footer reuses a header layout and overwrites its cells with the totals.
            TableRow wpnfootrow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable_row_header, null);

            TextView  weaponcnt = (TextView) wpnfootrow.findViewById(R.id.bt_weaponcnt);
            weaponcnt.setText(Integer.toString(totalweapons));
            TextView  weaponname = (TextView) wpnfootrow.findViewById(R.id.bt_weaponname);
            weaponname.setText("Total");
            TextView  weaponloc = (TextView) wpnfootrow.findViewById(R.id.bt_weaponloc);
            weaponloc.setText("");
            TextView  weaponheat = (TextView) wpnfootrow.findViewById(R.id.bt_weaponheat);
            weaponheat.setText(Integer.toString(totalheat));
            TextView  weaponcrits = (TextView) wpnfootrow.findViewById(R.id.bt_weaponcrits);
            weaponcrits.setText(Integer.toString(totalcrits));
            TextView  weaponmass = (TextView) wpnfootrow.findViewById(R.id.bt_weaponmass);
            weaponmass.setText(MFCommon.getMassUnit(totaltons, showunits, SHOWUNITS));
            tableContainer.addView(wpnfootrow);

        } else {
            TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.database_weapontable2_na, null);
            MFDatabaseHelper.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), ":: NO WEAPONS ::");
            tableContainer.addView(emptyrow);
        }
    }
}
