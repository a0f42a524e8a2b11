/*
 * Shows the detail page for one aero unit inside the MFAero activity. refreshDetail fills the
 * header, a table of parameters, a variants list, faction availability, fluff text and the unit
 * image with a picture switcher. Many table rows are drilldowns that send a filtered query back
 * through the activity. The host activity (mf) supplies the database, preferences, networking and
 * navigation, while the current AeroDetail lives in aero, which is saved in the instance state and
 * redisplayed from onResume. Menu items and the on-screen button bar lead to the same Edit, Print,
 * Share, Export and Roster methods, and image and fluff downloads call back into
 * ResetPictureSwitcher and DisplayFluff when they finish.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class AeroDetailFragment2 extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String ARG_SECTION_NUMBER = "section_number";

    public static String DBRULESENCODING = "windows-1250";
    public static final String RULESENCODING = "utf-8";
    /**
     * Id of the unit last drawn by refreshDetail, or -1 before any unit is shown. onResume
     * compares it with aero's id to decide whether to redraw, so a recreated fragment that
     * restored aero from saved state redraws because this starts at -1 again.
     */
    int currentid = -1;
    /**
     * Set to MFAero.UNIT_TYPE_CODE by refreshDetail and not read in this class.
     */
    int currenttype = 0;
    /**
     * Picture names split out of aero.get_picfiles() by ResetPictureSwitcher, and null until then.
     * The prev/next handlers index it with currentpic. They can only be clicked while visible, and
     * ResetPictureSwitcher makes them visible only after filling this with more than one entry.
     */
    String[] picarray = null;
    /**
     * Index into picarray of the picture on screen. refreshDetail and ResetPictureSwitcher reset
     * it to 0.
     */
    int currentpic = 0;
    /**
     * Joined with "0" into the third argument of every image download task started here.
     */
    private static final String UNIT_TYPE_PREFIX = "A";

    View myrootview;
    ImageView unitimage;
    LinearLayout flufftext;
    LinearLayout overview_container;
    LinearLayout capabilities_container;
    LinearLayout deployment_container;
    LinearLayout battlehistory_container;
    LinearLayout notable_container;
    LinearLayout variantsbutton;

    LinearLayout downloadimagebutton;
    LinearLayout downloadfluffbutton;
    boolean imagedownloadinprogress;
    boolean fluffdownloadinprogress;
    LinearLayout downloadimageprogressbar;
    LinearLayout downloadfluffprogressbar;
    ImageButton action_unitedit;
    ImageButton action_unitexport;
    ImageButton action_unitshare;
    ImageButton action_unitroster;

    private static final int ALPHA_ANIMATIONS_DURATION= 250;
    /**
     * True while the header is on screen. handleScrollOnTitle flips it on each crossing of the
     * header height, so the toolbar fade runs once per crossing and not on every scroll event.
     */
    private boolean mIsTheTitleContainerVisible = true;
    NestedScrollView myscrollview;
    private Toolbar mToolbar;

    /**
     * Placeholder drawn into both the background and the unit image in onCreateView, before any
     * unit is loaded.
     */
    private static final int EMPTY_IMAGE_RESOURCE = R.drawable.mfportable_aero_bg;

    /**
     * The unit on screen. It is null until refreshDetail runs or onCreateView restores it from the
     * saved state. The button and menu handlers dereference it, which is why PrepareOptionsMenu
     * hides the actions while it is null.
     */
    AeroDetail aero;
    /**
     * Host activity, cast in onCreateView. Every action, database lookup and preference read here
     * goes through it, so the fragment has to be attached to an MFAero.
     */
    MFAero mf;

    /**
     * Filled by PrepareOptionsMenu each time the menu is prepared, so they refer to the current
     * menu instance.
     */
    MenuItem editbutton;
    MenuItem simbutton;
    MenuItem printbutton;
    MenuItem rosterbutton;
    MenuItem sharebutton;
    MenuItem squadbutton;
    MenuItem textbutton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the MenuProvider's onCreateMenu and adds the unit detail menu resource to the
     * host menu.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.unitdetailfragment, menu);
    }

    /**
     * Runs each time the menu is prepared. It looks the items up first and then sets visibility.
     * With a unit loaded, every action except simulation is shown. With no unit, all of them are
     * hidden, because their handlers need aero.
     */
    public void PrepareOptionsMenu(Menu menu) {
        editbutton = menu.findItem(R.id.action_edit);
        simbutton = menu.findItem(R.id.action_sim);
        printbutton = menu.findItem(R.id.action_print);
        sharebutton = menu.findItem(R.id.action_share);
        textbutton = menu.findItem(R.id.action_textformat);
        rosterbutton = menu.findItem(R.id.action_addtoroster);
        squadbutton = menu.findItem(R.id.action_printsquadron);

        if (aero != null) {
            simbutton.setVisible(false);
            editbutton.setVisible(true);
            printbutton.setVisible(true);
            sharebutton.setVisible(true);
            textbutton.setVisible(true);
            rosterbutton.setVisible(true);
            // The squadron record sheet entry appears only when the activity's constraint equals
            // 1.
            if(mf.constraint==1) squadbutton.setVisible(true); else squadbutton.setVisible(false);
        } else {
            editbutton.setVisible(false);
            simbutton.setVisible(false);
            printbutton.setVisible(false);
            sharebutton.setVisible(false);
            textbutton.setVisible(false);
            rosterbutton.setVisible(false);
            squadbutton.setVisible(false);
        }
    }

    /**
     * Maps a menu id to its action method and returns that method's result. Each action here
     * returns true. Unknown ids return false.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addtoroster:
                return AddUnitToRoster();
            case R.id.action_edit:
                return EditUnit();
            case R.id.action_print:
                return PrintUnit();
            case R.id.action_printsquadron:
                // Opens the squadron size chooser for the unit last drawn (currentid) rather than
                // reading aero directly.
                ShowRecordSheetOptions(currentid, MFAero.UNIT_TYPE_CODE);
                return true;
            case R.id.action_share:
                return ShareUnit();
            case R.id.action_sim:
                return SimUnit();
            case R.id.action_textformat:
                return ExportUnit();
            default:
                return false;
        }
    }

    /**
     * Inflates the layout and looks up the views used later, then restores aero from the saved
     * state. Wiring happens here, but drawing does not: refreshDetail, called directly or through
     * onResume, puts the unit on screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Initialize the rootview
        myrootview = inflater.inflate(R.layout.unitdetail, container, false);

        mf = (MFAero)getActivity();
        try {
            // The provider is bound to the view lifecycle owner and the RESUMED state, so its
            // items are added while the fragment view is resumed and removed when it leaves that
            // state. A failure here is printed and the view is still built.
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
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        myscrollview = myrootview.findViewById(R.id.unitdetailscroll);

        downloadimagebutton = myrootview.findViewById(R.id.downloadimagebutton);
        downloadfluffbutton = myrootview.findViewById(R.id.downloadfluffbutton);
        variantsbutton = myrootview.findViewById(R.id.detail_variants);

        downloadimageprogressbar = myrootview.findViewById(R.id.downloadimageprogressbar);
        downloadfluffprogressbar = myrootview.findViewById(R.id.downloadfluffprogressbar);

        unitimage = myrootview.findViewById(R.id.unitimage);
        flufftext = myrootview.findViewById(R.id.unit_fluffblock);

        action_unitedit = myrootview.findViewById(R.id.action_unitedit);
        action_unitshare = myrootview.findViewById(R.id.action_unitshare);
        action_unitexport = myrootview.findViewById(R.id.action_unitexport);
        action_unitroster = myrootview.findViewById(R.id.action_unitroster);

        ((ImageView)myrootview.findViewById(R.id.backgroundimage)).setImageResource(EMPTY_IMAGE_RESOURCE);
        ((ImageView)myrootview.findViewById(R.id.unitimage)).setImageResource(EMPTY_IMAGE_RESOURCE);

        // Restores the unit saved under "aero" in onSaveInstanceState. Nothing is drawn yet;
        // onResume sees currentid still at -1 and calls refreshDetail.
        if (savedInstanceState != null)
        {
            aero = (AeroDetail)savedInstanceState.getSerializable("aero");
        }

        // The listener reads the scroll position again on every change and hands it to
        // handleScrollOnTitle, which fades the compact toolbar title.
        myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int mScrollY = myrootview.findViewById(R.id.unitdetailscroll).getScrollY();
                handleScrollOnTitle(mScrollY);
            }
        });

        // These run after every findViewById above, because they attach listeners to those fields.
        // HandleSelectorMode and HandlePictureSwitcher only adjust visibility for a unit that was
        // already restored, since ResetPictureSwitcher returns early while aero is null.
        HandleActionBar();
        HandleButtonBar(myrootview);
        HandleSelectorMode();
        HandlePictureSwitcher();

        return myrootview;
    }

    /**
     * Redraws only when needed. If a unit is set and the weight row is missing, or the unit
     * differs from the one last drawn, refreshDetail runs. Otherwise the existing page is kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(myrootview!=null && aero!=null)
        {
            if(myrootview.findViewById(R.id.unitdetail_weight)==null || currentid!=aero.get_id())//detail view is completely destroyed, need to redisplay
            {
                refreshDetail(aero);
            }
        }
        else
        {
            // No unit is loaded, so the "no detail" placeholder is shown and the refresh spinner
            // is hidden.
            FrameLayout mylayout = myrootview.findViewById(R.id.nodetaillayout);
            mylayout.setVisibility(View.VISIBLE);

            myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
        }
    }

    /**
     * The select button starts hidden, and refreshDetail shows it later in selector mode. In
     * selector mode, clicking it picks this unit through the activity, and editing is hidden
     * because the page is being used as a chooser.
     */
    public void HandleSelectorMode(){
        View selectorbutton = myrootview.findViewById(R.id.unitselectbutton);
        selectorbutton.setVisibility(View.GONE);
        if(mf.selectormode){
            selectorbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                    SelectUnit();
                }
            });
            myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);
        }
        else
        {
            // Outside selector mode, edit is shown here only for a unit restored from saved state.
            // For newly loaded units, SetButtorBarButtonVisibility shows it.
            if(aero!=null) myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up stepping through the unit's pictures. Both arrows start invisible, and each click
     * starts a fresh download of the chosen picture into unitimage with no fallback picture.
     */
    public void HandlePictureSwitcher()
    {
        myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
        myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);

        myrootview.findViewById(R.id.unitimage_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentpic--;
                // Wraps below zero to the last index. With 3 pictures, a step back from 0 gives
                // -1, which becomes 2. In practice the arrow is hidden at index 0.
                if(currentpic<0) currentpic=picarray.length-1;
                // Whether the downloaded picture is kept on the device is decided by the
                // pref_storepictures preference at click time.
                PictureCache.DownloadImageTask task = new PictureCache.DownloadImageTask(mf, mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar);
                task.execute(picarray[currentpic],"",UNIT_TYPE_PREFIX+"0");
                // After a step back, a later picture always exists, so next is shown. Prev is
                // hidden once the first picture is reached.
                myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
                if(currentpic==0) myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
                else myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
            }
        });
        myrootview.findViewById(R.id.unitimage_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentpic++;
                // Wraps past the end to 0. With 3 pictures, a step forward from 2 gives 3, which
                // becomes 0.
                if(currentpic>=picarray.length) currentpic=0;
                PictureCache.DownloadImageTask task = new PictureCache.DownloadImageTask(mf, mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar);
                task.execute(picarray[currentpic],"",UNIT_TYPE_PREFIX+"0");

                myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
                // Next is hidden on the last picture, so the user cannot step past the end.
                if(currentpic==picarray.length-1) myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
                else myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
            }
        });
        // Applies the arrow visibility for a unit that is already loaded. It does nothing while
        // aero is null.
        ResetPictureSwitcher();
    }

    /**
     * Each of the four bar buttons plays the shared button animation and then calls the same
     * action method as the matching menu item.
     */
    public void HandleButtonBar(View myView){
        action_unitedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                EditUnit();
            }
        });
        action_unitexport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ExportUnit();
            }
        });
        action_unitshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ShareUnit();
            }
        });
        action_unitroster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                AddUnitToRoster();
            }
        });
    }

    /**
     * Edit is shown only with a unit loaded and outside selector mode. Otherwise it is removed
     * from the layout with GONE.
     */
    public void SetButtorBarButtonVisibility(){
        if(aero!=null && !mf.selectormode) myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);
        else myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);
    }

    /**
     * Wires the favourite toggle, the image and fluff download buttons, the jump to variants and
     * the PDF row. Each handler uses the current aero at click time.
     */
    public void HandleActionBar(){
        //create actionbuttons
        ToggleButton favbutton = myrootview.findViewById(R.id.favbutton);
        favbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Flips the favourite flag between 1 and 0 and updates the activity's favourites
                // list and star to match, so all three agree. A value other than 1 counts as not
                // favourite and is set to 1.
                if(aero.get_Fav()==1)
                {
                    aero.set_Fav(0);
                    mf.mff.RemoveAFav(aero.get_id());
                    mf.SetStarOnAero(0);
                }
                else
                {
                    aero.set_Fav(1);
                    mf.mff.AddAFav(aero.get_id());
                    mf.SetStarOnAero(1);
                }
            }
        });
        downloadimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                try {
                    // The scroll is posted to run after the current UI pass, so getY reflects the
                    // finished layout. Any failure is ignored, and the download below still
                    // starts.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            int y = (int) myrootview.findViewById(R.id.unitimage).getY();
                            myscrollview.smoothScrollTo(0, y);
                        }
                    });
                } catch(Exception ex){}

                    // Starts the image download whether or not the scroll ran.
                    LoadImage();
            }
        });
        downloadfluffbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Fluff can only be downloaded online and with pref_mflogin set. Otherwise the
                // user is told they are not logged in and nothing scrolls.
                if(!mf.mfc.isOnline() || !mf.mfc.get_Preference("pref_mflogin")) mf.mfc.NotifyUser(getString(R.string.notloggedin));
                else {
                    try {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                int y = (int) myrootview.findViewById(R.id.unit_fluffblock).getY();
                                myscrollview.smoothScrollTo(0, y);
                            }
                        });
                    } catch(Exception ex){}
                    LoadFluff();
                }

            }
        });
        // Only scrolls to the variants card, which refreshDetail has already filled.
        variantsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            int y = (int) myrootview.findViewById(R.id.unit_variants_card).getY();
                            myscrollview.smoothScrollTo(0, y);
                        }
                    });
                } catch(Exception ex){}
            }
        });
        LinearLayout togglepdf = myrootview.findViewById(R.id.detail_pdf);
        togglepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                PrintUnit();
            }
        });
        // The PDF row appears here only for a restored unit. For a newly loaded one, refreshDetail
        // shows it.
        if(aero!=null) togglepdf.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the unit under the key "aero", the same key onCreateView reads back. A failure is
     * logged and the rest of the saved state is kept.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current unit
        super.onSaveInstanceState(savedInstanceState);
        try
        {
            savedInstanceState.putSerializable("aero",aero);
        }
        catch(Exception ex){
            Log.e("detail:saveoninstance", ex.getMessage());
        }
    }

    /**
     * Puts a unit on screen and remembers it. It resets the picture state, fills the titles,
     * rebuilds the parameter table, variants and faction card, chooses how to get the fluff, adds
     * comments, and finally swaps the placeholder for the detail layout. It returns the same
     * object it was given.
     */
    public AeroDetail refreshDetail(final AeroDetail inaero){

        // The detail help is shown once. The preference is set right after, so later calls skip
        // it.
        if(!MFCommon.get_Preference("firstrun_aerodetail", getActivity())){
            mf.ShowHelp_Detail();
            MFCommon.set_Preference("firstrun_aerodetail", true, getActivity());
        }

        // The fields are set before ResetPictureSwitcher runs because it reads aero. Clearing
        // picarray stops the previous unit's pictures from being used.
        aero=inaero;
        currentid=aero.get_id();
        currenttype=MFAero.UNIT_TYPE_CODE;
        currentpic=0;
        picarray=null;

        ResetPictureSwitcher();
        ToggleButton favbutton = myrootview.findViewById(R.id.favbutton);

        boolean mychecked=false;
        if(aero.get_Fav()==1) mychecked=true;
        favbutton.setChecked(mychecked);
        // The favourite toggle is hidden for units whose active value is above 1.
        favbutton.setVisibility(aero.get_active()>1 ? View.GONE : View.VISIBLE);

        myrootview.findViewById(R.id.detail_pdf).setVisibility(View.VISIBLE);

        String myvarnt = aero.get_varnt();
        // With dontshowinvalid set, the "(Invalid)" marker is removed from the variant before it
        // goes into the title.
        if(mf.dontshowinvalid) myvarnt=  myvarnt.replace("(Invalid)","");

        //title slide text
        String myaeroname = aero.get_name()+" "+myvarnt;
        // "&acute;" and "&uml;" become a backtick and underscores become spaces before the title
        // is uppercased.
        myaeroname = myaeroname.replace("&acute;","`").replace("&uml;","`").replace("_", " ").toUpperCase();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname), myaeroname);
        // Keeps the text after the first "/" in the tech string. With no slash, indexOf gives -1,
        // so the whole string is kept. Tech "Clan / Standard" with vessel type "WarShip" gives
        // "Standard Clan WarShip".
        String subtext = aero.get_tech().substring(aero.get_tech().indexOf("/") + 1).trim();
        int myclassnum = aero.get_mass() / 20;
        int mymass = aero.get_mass();

        subtext += " " + (aero.get_tech().contains("Clan") ? "Clan" : "Inner Sphere");
        subtext += " " + aero.get_vesseltype();
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig), subtext);

        // The compact toolbar gets the same texts. handleScrollOnTitle fades it in once the header
        // scrolls away.
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name), myaeroname);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle), subtext);

        // Scroll detail to beginning
        myrootview.findViewById(R.id.unitdetailscroll).scrollTo(0, 0);

        // The image and its spinner are hidden before LoadImage starts the new download, so the
        // previous unit's picture is not left showing.
        unitimage.setVisibility(View.GONE);
        downloadimageprogressbar.setVisibility(View.GONE);

        //Load unit image
        LoadImage();

        // The table is emptied first, so repeated refreshes replace rows instead of stacking them.
        LinearLayout DetailTable = myrootview.findViewById(R.id.unit_basicparams);
        ((LinearLayout)myrootview.findViewById(R.id.unit_basicparams)).removeAllViews();

        // The default source is the unit's source, with subtro appended after " / " when present.
        // Faction sources below replace it entirely.
        String mysource = aero.get_source();
        if(aero.get_subtro()!=null) mysource+=" / "+aero.get_subtro();
        String introducedby = "";
        String myrules = aero.get_rules();
        int mymulid = 0;
        String era_name = "";
        // Looked up by id, type and utype. When this is null, the introduction and era rows stay
        // empty and the faction card is hidden.
        FactionInfo myfactioninfo = mf.db.getFactionInfo(aero.get_id(), aero.getMf_type(), aero.get_utype());

        if(myfactioninfo!=null)
        {
            if(myfactioninfo.getMul_id()!=0) mymulid = myfactioninfo.getMul_id();
            String introducedbydate=myfactioninfo.getIntroduction();
            // An introduction of "0" is shown as "N/A". Text that is not a number throws in
            // parseInt, which is ignored, so the text is kept as it is.
            try { if(Integer.parseInt(myfactioninfo.getIntroduction())==0) introducedbydate="N/A"; } catch(Exception ex){}
            introducedby=introducedbydate;
            era_name=myfactioninfo.getEra_name();
            // Faction rules override the unit's rules only when they are non-empty. The extra
            // Rules row below appears only when the two differ.
            if(myfactioninfo.rules!=null && myfactioninfo.rules.length()>0) myrules=myfactioninfo.rules;
            // Each source description is prefixed with a newline, and the first one is then cut
            // off. Sources "A" and "B" give "\nA\nB", which becomes "A\nB".
            if(myfactioninfo.getSources()!=null && myfactioninfo.getSources().size()>0)
            {
                mysource="";
                for(SourceInfo source : myfactioninfo.getSources())
                {
                    mysource=mysource+"\n"+source.getSource_desc();
                }
                if(mysource.length()>0) mysource=mysource.substring(1);
            }
        }

        //HEAD section - info of the mul
        if(mf.mfc.user_ttl>399)
        {
            MFDatabaseHelper.AddMultipeDetailRow(new Integer[]{R.id.unitdetail_mfid, R.id.unitdetail_mulid}, getActivity(), DetailTable, new String[]{"Aero Factory ID", "Master Unit List ID"}, new String[]{Integer.toString(aero.get_id()), Integer.toString(mymulid)}, true, true);
        }
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_source, getActivity(), DetailTable, "Source", mysource, true, false);
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_introduction, getActivity(), DetailTable, "Introduction", introducedby, true, true);
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_era, getActivity(), DetailTable, "Era", era_name, true, true);
        if(!myrules.equals(aero.get_rules()))
        {
            MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_mulrules, getActivity(), DetailTable, "Rules", myrules, true, false);
        }

        // Clicking a drilldown row runs a "like '%value%'" filter through mf.DrillDownQuery.
        // sqlLiteral doubles single quotes, so a value of "It's" is sent as "It''s" and stays
        // inside the quoted literal.
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_tech, getActivity(), DetailTable, "Tech", aero.get_tech(), true, false, new MFDatabaseHelper.OnClick() { @Override public void onClick() {mf.DrillDownQuery("(tech like '%"+sqlLiteral(aero.get_tech())+"%')"); } });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_rules, getActivity(), DetailTable, "Design level", aero.get_rules(), true, false, new MFDatabaseHelper.OnClick() { @Override public void onClick() { mf.DrillDownQuery("(rules like '%"+sqlLiteral(aero.get_rules())+"%')"); } });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_config, getActivity(), DetailTable, "Vessel type", aero.get_vesseltype(), true, false, new MFDatabaseHelper.OnClick() { @Override public void onClick() { mf.DrillDownQuery("(vesseltype like '%"+sqlLiteral(aero.get_vesseltype())+"%')"); } });
        // Tonnage filters on exact mass, not on a partial text match.
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_weight, getActivity(), DetailTable, "Tonnage", MFCommon.dc.format(aero.get_mass()) +" tons", true, false, new MFDatabaseHelper.OnClick() { @Override public void onClick() {mf.DrillDownQuery("(mass ="+aero.get_mass()+")"); } });

        // Each known length, width and height adds ", Name: value". Empty and "N/A" values are
        // skipped.
        String mydimension = "";
        if(aero.design_length.length()>0 && !aero.design_length.equals("N/A")) mydimension+=", Length: "+aero.design_length;
        if(aero.design_width.length()>0 && !aero.design_width.equals("N/A")) mydimension+=", Width: "+aero.design_width;
        if(aero.design_height.length()>0 && !aero.design_height.equals("N/A")) mydimension+=", Height: "+aero.design_height;

        // The leading ", " is cut off and the unit appended. Length 100 and height 20 give
        // "Length: 100, Height: 20 (meters)". If none are known, get_length() is shown instead.
        if(mydimension.length()>0) mydimension=mydimension.substring(2)+" (meters)"; else mydimension=aero.get_length();
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_dimensions, getActivity(), DetailTable, "Dimensions", mydimension, true, true);

        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_saildiameter, getActivity(), DetailTable, "Sail Diameter", aero.get_saildiameter(), true, true);
        // A doubled "Endo Steel" is collapsed both in the shown text and in the query, so the
        // filter matches what the user sees.
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_chassis, getActivity(), DetailTable, "Frame", aero.get_frame().replace("Endo Steel Endo Steel", "Endo Steel"), true, false, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(frame like '%" + sqlLiteral(aero.get_frame().replace("Endo Steel Endo Steel", "Endo Steel")) + "%')");
            }
        });

        // The rating comes first, then the name with "XL XL" collapsed and the rating digits
        // removed. Rating 300 with the name "300 XL" gives "300 " + " " + " XL".
        String engine=(aero.get_enginerating() > 0 ? Integer.toString(aero.get_enginerating()) + " " : "") + " " + aero.get_enginename().replace("XL XL","XL").replace(Integer.toString(aero.get_enginerating()),"");
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_engine, getActivity(), DetailTable, "Power Plant", engine, true, false, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                // The engine drilldown filters on the numeric engine type, not on the shown text.
                mf.DrillDownQuery("(enginetype="+aero.get_enginetype()+")");
            }
        });

        // Safe and maximum thrust share one row with two cells.
        MFDatabaseHelper.AddMultipeDetailRow(new Integer[]{R.id.unitdetail_walking, R.id.unitdetail_running}, getActivity(), DetailTable, new String[]{ "Safe Thrust", "Overthrust"}, new String[]{ aero.get_walking(),  aero.get_running()}, true, true);
        String armorvalue = MFCommon.dc.format(aero.get_armor_tonnage()) + "t " + aero.get_armor_type();
        // The armor maker is appended in parentheses only when it is longer than 4 characters.
        // Null and shorter values are left out.
        armorvalue += (aero.get_armor_manufacturer()==null || aero.get_armor_manufacturer().length()<=4 ? "" : " (" + aero.get_armor_manufacturer() + ")");
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_armortype, getActivity(), DetailTable, "Armor", armorvalue, true, false, new MFDatabaseHelper.OnClick() { @Override public void onClick() { mf.DrillDownQuery("(armor_type like '%" + sqlLiteral(aero.get_armor_type()) + "%')"); } });
        //misc - armament
        String armamenttxt = "";
        // Builds one "count name" line per weapon, joined by newlines without a trailing newline.
        // No weapons give an empty text.
        List<AeroAllWeapon> allweapons = aero.getAllWeapons();
        for (AeroAllWeapon allweapon : allweapons) {
            if (armamenttxt.length() != 0) armamenttxt += "\n";
            armamenttxt += allweapon.get_allweaponcnt() + " " + allweapon.get_allweaponname();
        }
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_armament, getActivity(), DetailTable, "Armament", armamenttxt, true, false);

        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_manufacturer, getActivity(), DetailTable, "Manufacturer", aero.get_manufacturer(), true, true, new MFDatabaseHelper.OnClick() { @Override public void onClick() { mf.DrillDownQuery("(manufacturer like '%"+sqlLiteral(aero.get_manufacturer())+"%')"); } });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_location, getActivity(), DetailTable, "Factory Location(s)", aero.get_location(), true, true, new MFDatabaseHelper.OnClick() { @Override public void onClick() { mf.DrillDownQuery("(location like '%"+sqlLiteral(aero.get_location())+"%')"); } });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_kfdrivemanufacturer, getActivity(), DetailTable, "K-F Drive Type/Manufacturer", aero.get_kfdrivemanufacturer(), true, true, new MFDatabaseHelper.OnClick() { @Override public void onClick() { mf.DrillDownQuery("(kfdrivemanufacturer like '%"+sqlLiteral(aero.get_kfdrivemanufacturer())+"%')"); } });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_communicationsystem, getActivity(), DetailTable, "Communication System", aero.get_communicationsystem(), true, true, new MFDatabaseHelper.OnClick() { @Override public void onClick() { mf.DrillDownQuery("(communicationsystem like '%"+sqlLiteral(aero.get_communicationsystem())+"%')"); } });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_targetingsystem, getActivity(), DetailTable, "Targeting System", aero.get_targetingsystem(), true, true, new MFDatabaseHelper.OnClick() { @Override public void onClick() { mf.DrillDownQuery("(targetingsystem like '%"+sqlLiteral(aero.get_targetingsystem())+"%')"); } });
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_design_notes, getActivity(), DetailTable, "Design Notes", aero.get_notes(), true, true);

        // The quirks row is added only when the unit has at least one quirk.
        if(aero.design_quirks!=null && aero.design_quirks.size()>0) { MFDatabaseHelper.AddSingleDetailContentRow(R.id.unitdetail_design_quirks, getActivity(), DetailTable, "Design Quirks", MFCommon.RefreshQuirks(aero.design_quirks, getActivity()), false, false); }

        //get all variants
        SetVariantTable(aero);

        // The faction card is shown only when faction info was found, and is hidden otherwise so
        // data from an earlier unit does not remain.
        if(myfactioninfo!=null) {
            myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.VISIBLE);
            SetFactionTable((LinearLayout)myrootview.findViewById(R.id.factioninfo),myfactioninfo);
        }
        else{
            myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.GONE);
        }
        downloadfluffprogressbar.setVisibility(View.GONE);

        // Stored fluff is shown when it needs no update, or for ids above 99999. Otherwise it is
        // downloaded if the user is online, logged in and pref_downloadfluff is set. Failing that,
        // a stored overview longer than 5 characters is shown. As a last resort, the download
        // button is offered, but only while online.
        if(aero.HasAnyFluff())
        {
            if(!MFCommon.isFluffUpdateNeeded(aero.getLastfluffupd()) || aero.get_id()>99999){
                DisplayFluff();
            } else
            if(MFCommon.isOnline(getActivity()) && MFCommon.get_Preference("pref_mflogin", getActivity()) && MFCommon.get_Preference("pref_downloadfluff", getActivity()))
            {
                LoadFluff();
            } else
            {
                if(aero.get_overview()!=null && aero.get_overview().length()>5) {
                    DisplayFluff();
                }
                else if(MFCommon.isOnline(getActivity())) {
                    downloadfluffbutton.setVisibility(View.VISIBLE);
                } else {
                    downloadfluffbutton.setVisibility(View.GONE);
                }
            }
        }
        else if(MFCommon.isOnline(getActivity()) && MFCommon.get_Preference("pref_mflogin", getActivity()) && MFCommon.get_Preference("pref_downloadfluff", getActivity()))
        {
            LoadFluff();
        }
        else if(aero.get_overview()!=null && aero.get_overview().length()>5)
        {
            DisplayFluff();
        } else if(MFCommon.isOnline(getActivity()))
            downloadfluffbutton.setVisibility(View.VISIBLE); else downloadfluffbutton.setVisibility(View.GONE);

        // Comments and reports are added only for ids below LOCAL_ID_START, under type code "A".
        if(aero.get_id()<DatabaseHandler.LOCAL_ID_START){
            mf.mfc.AddComment((LinearLayout) myrootview.findViewById(R.id.mfcomments), "A", currentid);
            mf.mfc.AddReport((LinearLayout) myrootview.findViewById(R.id.mfreports), "A", currentid, "Report this unit");
        }

        // The placeholder is swapped for the detail layout last, after every section is filled.
        // Visibility is set only when it changes.
        myrootview.findViewById(R.id.unitdetail_actionbar).setVisibility(View.VISIBLE);
        FrameLayout mylayout = myrootview.findViewById(R.id.nodetaillayout);
        if(mylayout.getVisibility()!=View.GONE) mylayout.setVisibility(View.GONE);
        LinearLayout mylayoutdetail = myrootview.findViewById(R.id.unitdetaillayout);
        if(mylayoutdetail.getVisibility()!=View.VISIBLE) mylayoutdetail.setVisibility(View.VISIBLE);
        SetButtorBarButtonVisibility();
        // The select button appears only in selector mode, matching the listener set in
        // HandleSelectorMode.
        myrootview.findViewById(R.id.unitselectbutton).setVisibility(mf.selectormode ? View.VISIBLE : View.GONE);

        return inaero;
    }

    /**
     * Empties the fluff block and rebuilds its five sections from the fields on aero, keeping the
     * returned containers. The variants fluff goes into its own block. The download task calls
     * this again after it updates those fields.
     */
    public void DisplayFluff() {
        LinearLayout mytable = flufftext;
        mytable.removeAllViews();
        overview_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_overview, getActivity(), mytable, "Overview", aero.get_overview(), true);
        capabilities_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_capabilities, getActivity(), mytable, "Capabilities", aero.get_capabilities(), true);
        deployment_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_deployment, getActivity(), mytable, "Deployment", aero.get_deployment(), true);

        battlehistory_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_battlehistory, getActivity(), mytable, "Battle History", aero.get_battlehistory(), true);
        notable_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_notable, getActivity(), mytable, "Notable warriors", aero.get_notable(), true);

        MFDatabaseHelper.SetVariantTable(getActivity(), (LinearLayout) myrootview.findViewById(R.id.unit_variants), "Variants", aero.get_variants(), true);
    }

    /**
     * Starts the fluff download only when logged in and online. Otherwise the user is told they
     * are not logged in.
     */
    public void LoadFluff()
    {
        if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline()) {
            String fluffurl= MFCommon.FLUFFWS_PATH_AERO+Integer.toString(aero.get_id());
            try {
                // The id is encrypted and hex-encoded into the URL. If this throws, the user is
                // told the download failed and no task starts.
                fluffurl= MFCommon.FLUFFWS_PATH_AERO + MCrypt.bytesToHex(new MCrypt().encrypt(Integer.toString(aero.get_id())));
                UnitDetail.DownloadFluffTask mytask = new UnitDetail.DownloadFluffTask(getActivity(), aero, "A", flufftext, downloadfluffprogressbar, downloadfluffbutton, new UnitDetail.OnDownloadFluffFinished() {
                    @Override
                    public void onDownloadFinished() {
                        // The download may change aero's picture list, so the arrows are reset
                        // before the new fluff is shown.
                        ResetPictureSwitcher();
                        DisplayFluff();
                    }
                });
                mytask.execute(fluffurl);
            } catch (Exception ex) {
                mf.mfc.NotifyUser(getString(R.string.downloadfailed));
            }
        }
        else
        {
            mf.mfc.NotifyUser(getString(R.string.notloggedin));
        }
    }

    /**
     * Downloads the main picture, with the second picture as fallback. A null or empty picture
     * name shows the small placeholder instead. When the task finishes, the arrows are reset.
     */
    public void LoadImage()
    {
        if(aero.get_picturefile()!=null)
        {
            String picturefile= aero.get_picturefile();
            String picfallback = aero.get_secondpic();
            if(aero.get_picturefile().length()>0) {
                PictureCache.DownloadImageTask imagetask = new PictureCache.DownloadImageTask(getActivity(), mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar, new PictureCache.DownloadImageTask_AsyncResponse() {
                    @Override
                    public void processFinish(List<Integer> ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
                        ResetPictureSwitcher();
                    }
                });
                imagetask.execute(picturefile, picfallback, UNIT_TYPE_PREFIX + "0");
            } else ResetUnitImage();
        } else ResetUnitImage();
    }

    public void ResetUnitImage()
    {
        // Shows the small placeholder image.
        unitimage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mfportable_bg_small));
    }

    /**
     * Does nothing until both a unit and the view exist. The picture list is split on "XRNX", so
     * "a.jpgXRNXb.jpg" gives 2 entries. Next is shown only when there is more than one picture,
     * and the position goes back to the first.
     */
    public void ResetPictureSwitcher()
    {
        if(aero==null || myrootview==null) return;
        if(aero.get_picfiles()!=null)
        {
            picarray=aero.get_picfiles().split("XRNX");
            if(picarray.length>1)
            {
                currentpic=0;
                myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
            }
            else
            {
                myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
                myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
            myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares the scroll offset with the header's measured height. With a 400 px header,
     * scrolling to 420 fades the toolbar in once, and going back below 400 fades it out once.
     */
    private void handleScrollOnTitle(int mScrollY) {
        mToolbar = myrootview.findViewById(R.id.unittoolbar);
        if (mScrollY >= myrootview.findViewById(R.id.unitheadercontainer).getMeasuredHeight())
        {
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
     * Fades from fully transparent to opaque, or the reverse. setFillAfter keeps the final alpha
     * after the animation ends, so the view stays faded. Only the drawing changes; the view's
     * visibility property is not set.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) {

        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    public boolean EditUnit()
    {
        // A user id of "9999" is refused with a dialog. Any other id opens the editor on the
        // "Default" set for this unit.
        if(mf.mfc.get_PreferenceString("pref_userid").equals("9999")) MFCommon.ShowDialog("You need a valid Aero Factory username and at least one login to use the Aero Editor", "Error", getActivity());
        else mf.EditAero("Default",aero.get_id());
        return true;
    }

    public boolean PrintUnit()
    {
        // The file name is built from currentid, which refreshDetail keeps equal to aero's id.
        mf.mfc.DownloadPDF(aero.get_id(), MFAero.UNIT_TYPE_CODE,DatabaseHandler.getFileName(currentid, MFAero.UNIT_TYPE_CODE));
        return true;
    }
    public boolean AddUnitToRoster()
    {
        mf.AddToRoster(aero);
        return true;
    }
    public boolean SimUnit()
    {
        // Ids at or above 10000000 get an error dialog instead of a simulation. All extras are passed as
        // strings.
        if(aero.get_id()>=DatabaseHandler.LOCAL_ID_START) MFCommon.ShowDialog("Unsynced Custom Aeros cannot be used in simulations","Error", getActivity());
        else
        {
            Intent simactivity = new Intent(getActivity(),MFSim.class);
            simactivity.putExtra("hu.cylevik.mfportable.constraint", "0");
            simactivity.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(aero.get_id()));
            String myvarnt = aero.get_varnt();
            if(mf.dontshowinvalid) myvarnt = myvarnt.replace("(Invalid)", "");
            simactivity.putExtra("hu.cylevik.mfportable.selectedaeroname", aero.get_name() + " " + myvarnt);
            simactivity.putExtra("hu.cylevik.mfportable.requestid",Integer.toString(aero.get_id()));
            // With FLAG_ACTIVITY_CLEAR_TOP, if MFSim is already in the task, the activities above
            // it are closed instead of a second copy being stacked on top.
            simactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(simactivity);
        }
        return true;
    }
    public boolean ShareUnit()
    {
        // Only units below LOCAL_ID_START are shared, as SHARE_AERO followed by the id, through
        // the system chooser. Other units get a warning dialog.
        if (aero.get_id() < DatabaseHandler.LOCAL_ID_START) {
            String sharelink = MFCommon.SHARE_AERO + aero.get_id();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, sharelink);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Aero"));
        } else {
            MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
        }
        return true;
    }
    public boolean ExportUnit()
    {
        // Hands the unit and its type code to the activity's export view.
        mf.mfc.ShowExport(aero, MFAero.UNIT_TYPE_CODE);
        return true;
    }

    public boolean SelectUnit()
    {
        mf.SelectAero();

        return true;
    }

    /**
     * Fills the variants card from the database list for this unit's name. Each entry is split on
     * "XBX" into name, id and four description fields. The id becomes the row's tag, and an ID
     * line is added when user_ttl is above 499.
     */
    public void SetVariantTable(AeroDetail aero) {
        List<String> allvariants = mf.db.getAeroVariants(aero.get_name(), mf.dontshowinvalid);

        LinearLayout MyTable = myrootview.findViewById(R.id.unit_variantstable);
        MyTable.removeAllViews();

        //add row for each
        for (String myaero : allvariants) {
            LinearLayout VarTableRow = (LinearLayout) View.inflate(getActivity(), R.layout.database_detail_varianttablerow2, null);
            String[] mytmpstr = myaero.split("XBX");
            String rowdata = mytmpstr[0];
            TextView rowtext = VarTableRow.findViewById(R.id.varianttable_name);
            String modifier = "";
            if (mf.mfc.user_ttl > 499) {
                modifier += "\nID: " + mytmpstr[1];
            }
            VarTableRow.setTag(mytmpstr[1]);
            rowtext.setText(MFDatabaseHelper.CleanField(rowdata) + modifier);

            //for the aeros
            TextView rowdesc1 = VarTableRow.findViewById(R.id.varianttable_desc1);
            TextView rowdesc2 = VarTableRow.findViewById(R.id.varianttable_desc2);
            TextView rowdesc3 = VarTableRow.findViewById(R.id.varianttable_desc3);
            TextView rowdesc4 = VarTableRow.findViewById(R.id.varianttable_desc4);

            rowdesc1.setText(MFCommon.fromHtml(mytmpstr[2]).toString());
            rowdesc2.setText(MFCommon.fromHtml(mytmpstr[3]).toString());
            rowdesc3.setText(MFCommon.fromHtml(mytmpstr[4]).toString());
            rowdesc4.setText(MFCommon.fromHtml(mytmpstr[5]).toString());

            // The row for the unit on screen is tinted and left without a click listener, so it
            // cannot reopen itself.
            if (mytmpstr[1].equals(Integer.toString(aero.get_id()))) {
                //still add, but dont use a drilldown listener
                VarTableRow.setBackgroundColor(0xFFD0F0D0);
            } else {
                VarTableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                            // Opens the variant whose id was stored in the tag. A tag that does
                            // not parse is ignored, and nothing opens.
                            int myid = Integer.parseInt(v.getTag().toString());
                            mf.ShowAero(myid, 0);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
            MyTable.addView(VarTableRow);
            // A divider follows every row, including the last.
            MyTable.addView((LinearLayout) View.inflate(getActivity(), R.layout.database_divider, null));
        }
    }

    /**
     * Empties the container and adds a faction table. The table is generated once to test for null
     * and then again to produce the view that is added.
     */
    public void SetFactionTable(LinearLayout parent, FactionInfo fi)
    {
        parent.removeAllViews();
        if (fi.GenerateFactionInfoTable(getActivity()) != null) {
            parent.addView(fi.GenerateFactionInfoTable(getActivity()));
        }
    }

    /**
     * Doubles every single quote so a value stays inside a quoted SQL literal. Null comes back as
     * null.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private class DownloadFluffTask extends AsyncTask2 {
        UnitDetail unit;
        final LinearLayout fluff;
        LinearLayout downloadfluffprogressbar;
        LinearLayout downloadfluffbutton;

        String[] fluffarray;

        public DownloadFluffTask(UnitDetail myunit,LinearLayout myfluff,LinearLayout newdownloadfluffprogressbar,LinearLayout newdownloadfluffbutton) {
            unit=myunit;
            fluff=myfluff;
            downloadfluffprogressbar=newdownloadfluffprogressbar;
            downloadfluffbutton=newdownloadfluffbutton;
        }

        @Override
        protected void onPreExecute() {
            downloadfluffbutton.setEnabled(false);
            downloadfluffprogressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            String u= urls[0];
            String result="";

            try {
                URL url = new URL(u);
                URLConnection conn = (URLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
                conn.setReadTimeout(30000 /* milliseconds */);
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while((line = br.readLine())!=null){
                    result+=line;
                }
                br.close();

                fluffarray = result.split("XNX");
            }
            catch (Exception ex) {
                result = "err:downloadfailed";
            }
            return result;
        }

        // Once data has been received from the server show the results to the user
        @Override
        protected void onPostExecute(String result) {
            try {
                if(getActivity()!=null && getActivity().isFinishing()) {
                    return;
                }
            }
            catch(Exception ex) {
            }

            try {
                if (result == null || result.contains("err:downloadfailed")) {// Download failed
                    mf.mfc.NotifyUser(getString(R.string.downloadfailed));
                } else if (fluffarray!=null && fluffarray.length>5) {
                    try {
                        aero.set_overview(MFDatabaseHelper.CleanField_Html(fluffarray[0]));
                        aero.set_capabilities(MFDatabaseHelper.CleanField_Html(fluffarray[1]));
                        aero.set_deployment(MFDatabaseHelper.CleanField_Html(fluffarray[2]));
                        aero.set_variants(MFDatabaseHelper.CleanField_Html(fluffarray[3]));
                        aero.set_battlehistory(MFDatabaseHelper.CleanField_Html(fluffarray[4]));
                        aero.set_notable(MFDatabaseHelper.CleanField_Html(fluffarray[5]));
                        if (fluffarray.length > 6) {
                            try {
                                aero.set_picfiles(fluffarray[6]);
                                ResetPictureSwitcher();
                            } catch (Exception ex) {
                            }
                        }
                        if (mf.mfc.get_Preference("pref_storecontent")) {
                            DatabaseHandler.StoreFluffData(aero, "V");
                        }
                        DisplayFluff();
                    } catch (Exception myfinalex) {
                        myfinalex.printStackTrace();
                    }
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            try {
                downloadfluffprogressbar.setVisibility(View.GONE);
                downloadfluffbutton.setEnabled(true);
            }
            catch(Exception ex){
                ex.printStackTrace();}
        }
    }

    /**
     * Shows a list of ten squadron layouts. The index of the choice selects the unit count from
     * allowedchoice, which is ordered to match the labels. Cancel only closes the dialog.
     */
    public void ShowRecordSheetOptions(final int aeroid, final int utype) {
        //Create a list dialog to choose the squadron type
        MFCommon mfc= mf.mfc;
        AlertDialog.Builder builder = mfc.getDialogBuilder_Material(getActivity());
        builder.setTitle("Choose Squadron type");
        builder.setItems(new String[]{"IS Flight / Clan Aerospace point(2)","Free Rasalhague Flight(4)","Clan Steel Viper Aerostar(5)", "IS Fighter Squadron / Comstar-WOB level II(6)", "Clan Full Aerostar(10)", "IS Reinforced Squadron(12)", "Capellen Flight(3)", "Taurian Concordat/Calderon Protectorate(4)", "Clan Aerosquadron(5)","Free Worlds League(6)"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int chosen) {
                // The 'chosen' argument contains the index position
                // of the selected item

                Integer[] allowedchoice = new Integer[10];
                allowedchoice[0] = 2;
                allowedchoice[1] = 4;
                allowedchoice[2] = 5;
                allowedchoice[3] = 6;
                allowedchoice[4] = 10;
                allowedchoice[5] = 12;
                allowedchoice[6] = 3;
                allowedchoice[7] = 4;
                allowedchoice[8] = 5;
                allowedchoice[9] = 6;

                // Index 4, "Clan Full Aerostar(10)", gives 10 units, and the squadron record sheet
                // opens for aeroid with that count.
                mf.ShowAeroSquadronRecSheet(aeroid, MFAero.UNIT_TYPE_CODE_SQUADRON, (int) allowedchoice[chosen]);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
