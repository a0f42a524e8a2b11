/*
 * Shows one vehicle's details in an Android fragment: a header with name and subtitle, an image
 * with prev/next paging, parameter rows that open drill-down queries, a variants table, a faction
 * availability card and descriptive text sections that are downloaded or read from storage. The
 * host activity is cast to MFVehicle and kept in mf, and database access, preferences, favourites,
 * roster, editing and queries all go through it. refreshDetail binds a VehicleDetail, records
 * currentid, resets the picture state and rebuilds every section; onResume calls it again when the
 * table is missing or the bound id changed. The options menu and the on-screen buttons lead to the
 * same action methods, and the bound vehicle survives recreation through the saved-instance Bundle
 * under the key "vehicle".
 */
package hu.cylevik.mfportable;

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

public class VehicleDetailFragment2 extends Fragment implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The vehicle on display. While it is null the menu items and the edit button stay hidden, but
	 * several click handlers and actions read it without a null check, so they rely on
	 * refreshDetail having run first.
	 */
	VehicleDetail vehicle;


    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Image target handed to every PictureCache.DownloadImageTask, both from LoadImage and from
     * the prev/next handlers.
     */
    ImageView unitimage;
    public static String DBRULESENCODING="windows-1250";

    private Toolbar mToolbar;
    /**
     * Remembers which side of the header threshold the scroll was on last time, so
     * handleScrollOnTitle starts a fade only when the threshold is crossed and not on every scroll
     * event.
     */
    private boolean mIsTheTitleContainerVisible = true;

    /**
     * References to the menu items, looked up again each time PrepareOptionsMenu runs.
     */
    MenuItem editbutton;
    MenuItem simbutton;
    MenuItem printbutton;
    MenuItem sharebutton;
    MenuItem textbutton;
    MenuItem rosterbutton;

    public static final String RULESENCODING="utf-8";


    /**
     * Fade duration in milliseconds, the unit AlphaAnimation.setDuration expects.
     */
    private static final int ALPHA_ANIMATIONS_DURATION              = 250;
	ImageButton action_unitedit;
	ImageButton action_unitexport;
	ImageButton action_unitshare;
	ImageButton action_unitroster;
	
	NestedScrollView myscrollview;
	
    boolean imagedownloadinprogress;
    boolean fluffdownloadinprogress;
    LinearLayout downloadimagebutton;
    LinearLayout downloadfluffbutton;
    LinearLayout variantsbutton;
    
    /**
     * Progress indicators handed to the download tasks, which show them while a download runs and
     * hide them when it ends.
     */
    LinearLayout downloadimageprogressbar;
    LinearLayout downloadfluffprogressbar;
    View myrootview;
    /**
     * Host activity, assigned in onCreateView. Every delegation goes through it, so any method
     * that uses mf must run after the view is created.
     */
    MFVehicle mf;
    
    /**
     * Section containers returned by MFDatabaseHelper.AddFluffDetailRow; DisplayFluff replaces all
     * of them on each call.
     */
    LinearLayout overview_container;
    LinearLayout capabilities_container;
    LinearLayout deployment_container;
    LinearLayout battlehistory_container;
    LinearLayout notable_container;
    LinearLayout flufftext;
    
    
    
    
    
    /**
     * Placeholder drawable shown by ResetUnitImage when there is no picture file to load.
     */
    private static final int EMPTY_IMAGE_RESOURCE=R.drawable.mfportable_vehicle_bg;
    /**
     * Prefix passed to the image task as "V0" and to DatabaseHandler.StoreFluffData when
     * downloaded text is stored.
     */
    private static final String UNIT_TYPE_PREFIX="V";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the MenuProvider registered in onCreateView; it only inflates the menu, and
     * visibility is handled in PrepareOptionsMenu.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.unitdetailfragment, menu);
    }

    /**
     * Runs on every menu preparation and shows all six items when a vehicle is bound, hiding them
     * all otherwise. findItem returns null for an id that is not in the menu, and the setVisible
     * calls would then throw, so the ids here must match R.menu.unitdetailfragment.
     */
    public void PrepareOptionsMenu(Menu menu) {
        editbutton = menu.findItem(R.id.action_edit);
        simbutton=menu.findItem(R.id.action_sim);
        printbutton=menu.findItem(R.id.action_print);
        sharebutton=menu.findItem(R.id.action_share);
        textbutton=menu.findItem(R.id.action_textformat);
        rosterbutton=menu.findItem(R.id.action_addtoroster);

        if(vehicle!=null) {
            editbutton.setVisible(true);
            simbutton.setVisible(true);
            printbutton.setVisible(true);
            rosterbutton.setVisible(true);
            sharebutton.setVisible(true);
            textbutton.setVisible(true);
        }
        else{
            editbutton.setVisible(false);
            simbutton.setVisible(false);
            printbutton.setVisible(false);
            sharebutton.setVisible(false);
            textbutton.setVisible(false);
            rosterbutton.setVisible(false);
        }

    }

    /**
     * Maps menu ids to the same action methods the on-screen buttons call. Each action returns
     * true, marking the event handled; any other id returns false so that other menu providers can
     * handle it.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addtoroster:
                return AddUnitToRoster();

            case R.id.action_edit:
                return EditUnit();

            case R.id.action_print:  //print
                return PrintUnit();

            case R.id.action_share:
                return ShareUnit();

            case R.id.action_sim:
                return SimUnit();

            case R.id.action_textformat:
                return ExportUnit();

            default:
                break;
        }

        return false;
    }
    
    /**
     * Inflates the layout, registers the menu, caches view references, restores the vehicle from
     * the Bundle and then wires every handler. The handler setup reads the cached fields, so the
     * lookups must come first.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
        myrootview = inflater.inflate(R.layout.unitdetail, container,false);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MFVehicle.
        mf=(MFVehicle)getActivity();
        // The provider is tied to the view lifecycle and to RESUMED, so the menu is added when the
        // view reaches RESUMED and removed when it drops below it. The try keeps a registration
        // failure from aborting view creation.
        try {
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
                    return OptionsItemSelected(menuItem);
                }


            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // These references are stored in fields because HandleActionBar, HandleButtonBar, the
        // download tasks and refreshDetail all use them later.
        myscrollview=myrootview.findViewById(R.id.unitdetailscroll);
        downloadimagebutton=myrootview.findViewById(R.id.downloadimagebutton);
        downloadfluffbutton=myrootview.findViewById(R.id.downloadfluffbutton);
        variantsbutton=myrootview.findViewById(R.id.detail_variants);
        downloadimageprogressbar=myrootview.findViewById(R.id.downloadimageprogressbar);
        downloadfluffprogressbar=myrootview.findViewById(R.id.downloadfluffprogressbar);
        unitimage=myrootview.findViewById(R.id.unitimage);
        flufftext=myrootview.findViewById(R.id.unit_fluffblock);
        action_unitedit=myrootview.findViewById(R.id.action_unitedit);
        action_unitshare=myrootview.findViewById(R.id.action_unitshare);
        action_unitexport=myrootview.findViewById(R.id.action_unitexport);
        action_unitroster=myrootview.findViewById(R.id.action_unitroster);


        ((ImageView)myrootview.findViewById(R.id.backgroundimage)).setImageResource(R.drawable.mfportable_vehicle_bg);
        ((ImageView)myrootview.findViewById(R.id.unitimage)).setImageResource(R.drawable.mfportable_vehicle_bg);


        // On recreation the vehicle is read back from the Bundle. A missing key or a failed cast
        // leaves it null, so onResume shows the empty layout.
        if(savedInstanceState!=null) {
            try {
                vehicle = (VehicleDetail) savedInstanceState.getSerializable("vehicle");
            } catch (Exception e) {
                vehicle = null;
            }
        }


        // Passes the current vertical scroll offset to handleScrollOnTitle each time the view tree
        // reports a scroll.
        myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = myrootview.findViewById(R.id.unitdetailscroll).getScrollY(); //for verticalScrollView


                handleScrollOnTitle(scrollY);


            }
        });

        // The order matters: handlers are attached after the field lookups, and
        // HandlePictureSwitcher ends with ResetPictureSwitcher, which reads vehicle restored from
        // the Bundle a few lines above.
        HandleActionBar();
        HandleButtonBar(myrootview);
        HandleSelectorMode();
        HandlePictureSwitcher();
        
        return myrootview;
    }

    /**
     * Rebuilds the detail only when needed. After recreation currentid is still -1 and the weight
     * row has not been built, so a restored vehicle with id 5 fails the check and
     * refreshDetail(vehicle) rebuilds everything.
     */
    @Override public void onResume(){
        super.onResume();
        if(myrootview!=null && vehicle!=null) {
            boolean needrefresh = false;
            // The weight row exists only after refreshDetail has built the parameter table, so its
            // presence together with a matching currentid means the screen already shows this
            // vehicle.
            if (myrootview.findViewById(R.id.unitdetail_weight) != null && currentid == vehicle.get_id()) {
                needrefresh = false;
            } else {
                needrefresh = true;
            }
            if (needrefresh) {
                refreshDetail(vehicle);
            }
        }
        else{
            ((FrameLayout)myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);

        }
    }

    /**
     * Hides the select button at first. In selector mode it gets a click handler that calls
     * SelectUnit, and the edit button is hidden; refreshDetail makes the select button visible
     * later, but only in selector mode.
     */
    public void HandleSelectorMode()
    {
        View selectbutton = myrootview.findViewById(R.id.unitselectbutton);
        selectbutton.setVisibility(View.GONE);

        if (mf.selectormode) {
            selectbutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                	SelectUnit();
                }
            });
            myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);
        }
        else if(vehicle!=null){
            myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);
        }
    }
	/**
	 * Id of the vehicle last bound by refreshDetail, -1 until then; onResume compares it with
	 * vehicle.get_id().
	 */
	int currentid=-1;
	int currenttype=0;
	/**
	 * Picture names split from get_picfiles() by ResetPictureSwitcher, with currentpic as the
	 * index into them.
	 */
	String[] picarray=null;
	int currentpic=0;
    /**
     * Wires the prev/next arrows and starts with both hidden; ResetPictureSwitcher then shows next
     * only when more than one picture exists.
     */
    public void HandlePictureSwitcher()
    {
        myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
        myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);

        myrootview.findViewById(R.id.unitimage_prev).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stepping back from index 0 wraps to the last entry. With 3 pictures, 0 becomes
                // 2; the prev arrow then stays visible because the index is not 0.
                currentpic-=1;
                if(currentpic<0){currentpic=picarray.length-1;}
                // Each step starts a fresh download for that single name. The second argument is
                // empty, so no alternate picture is supplied, and the type code is "V0".
                PictureCache.DownloadImageTask dit=new PictureCache.DownloadImageTask(mf,mf.mfc,true, mf.mfc.get_Preference("pref_storepictures"),unitimage,downloadimagebutton,downloadimageprogressbar);
                dit.execute(picarray[currentpic],"",UNIT_TYPE_PREFIX+"0");

                myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
                if(currentpic==0){myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE); }
                else{myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);}
            }

        });
        myrootview.findViewById(R.id.unitimage_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stepping forward past the last index wraps to 0. With 3 pictures, going from 1
                // to 2 hides the next arrow because 2 is the last index.
                currentpic+=1;
                if(currentpic>=picarray.length){currentpic=0;}
                PictureCache.DownloadImageTask dit=new PictureCache.DownloadImageTask(mf,mf.mfc,true, mf.mfc.get_Preference("pref_storepictures"),unitimage,downloadimagebutton,downloadimageprogressbar);
                dit.execute(picarray[currentpic],"",UNIT_TYPE_PREFIX+"0");

                myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
                if(currentpic==picarray.length-1){myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);}
                else{	myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);}
            }

        });
        ResetPictureSwitcher();
    }
    
    /**
     * The parameter shadows the field of the same name but is not read; the handlers use the
     * button fields found in onCreateView.
     */
    public void HandleButtonBar(View myrootview)
    {
        action_unitedit.setOnClickListener(new View.OnClickListener(){
        	
            public void onClick(View v) {
            	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

            	EditUnit();
            }
        });
        action_unitexport.setOnClickListener(new View.OnClickListener(){
        	
            public void onClick(View v) {
            	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

            	ExportUnit();
            }
        });

        action_unitshare.setOnClickListener(new View.OnClickListener(){
        	
            public void onClick(View v) {
            	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

            	ShareUnit();
            }
        });
        action_unitroster.setOnClickListener(new View.OnClickListener(){
        	
            public void onClick(View v) {
            	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                AddUnitToRoster();
            }
        });
    }
    
    /**
     * The edit button is visible only when a vehicle is bound and the activity is not in selector
     * mode; every other case uses GONE, so it takes no space.
     */
    public void SetButtorBarButtonVisibility()
    {
        if(vehicle!=null && !mf.selectormode) {
            myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);
        }
        else{
            myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);

        }
    }
    
    /**
     * Wires the favourite toggle, the image and text download buttons, the variants button and the
     * PDF row. The handlers read vehicle when clicked, so they depend on a bound vehicle.
     */
    public void HandleActionBar()
    {
        ToggleButton favbutton=((ToggleButton)myrootview.findViewById(R.id.favbutton));
        favbutton.setOnClickListener(new View.OnClickListener(){
        	
            public void onClick(View v) {
            	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

            	// Flips the vehicle's favourite flag between 0 and 1, updates the favourite store
            	// through mf.mff and the star shown by the activity. The ToggleButton changes its
            	// own checked state on click.
            	if(vehicle.get_Fav()==1){
                    vehicle.set_Fav(0);
                    mf.mff.RemoveVFav(vehicle.get_id());
                    mf.SetStarOnVehicle(0);}
                else{
                    vehicle.set_Fav(1);
                    mf.mff.AddVFav(vehicle.get_id());
                    mf.SetStarOnVehicle(1);}

            }
        });

        downloadimagebutton.setOnClickListener(new View.OnClickListener(){
        	
            public void onClick(View v) {
            	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                try {
                    // A Handler created here uses the main looper, so the posted scroll runs after
                    // this click handler returns, which is after LoadImage has started the
                    // download.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            int y=(int)myrootview.findViewById(R.id.unitimage).getY();
                            myscrollview.smoothScrollTo(0, y);

                        }
                    });
                }
                catch (Exception e){}

                LoadImage();


            }
        });
        downloadfluffbutton.setOnClickListener(new View.OnClickListener(){
        	
            public void onClick(View v) {
            	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

            	// The text download needs both a connection and the login preference; otherwise
            	// the user only gets the not-logged-in notice and nothing scrolls.
            	if(mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin"))
                {
                    try {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                int y=(int)myrootview.findViewById(R.id.unit_fluffblock).getY();
                                myscrollview.smoothScrollTo(0, y);

                            }
                        });
                    }
                    catch (Exception e){}
                    LoadFluff();
                }
                else {MFCommon.NotifyUser(getString(R.string.notloggedin)) ;} }
        });

        variantsbutton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                try {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            int y=(int)myrootview.findViewById(R.id.unit_variants_card).getY();
                            myscrollview.smoothScrollTo(0, y);

                        }
                    });
                }
                catch (Exception e){}

                LoadImage();


            }
        });
        
        // The PDF row is shown here only if a vehicle is already bound; refreshDetail also makes
        // it visible for each vehicle it binds.
        LinearLayout action_unitpdf=((LinearLayout)myrootview.findViewById(R.id.detail_pdf));
        action_unitpdf.setOnClickListener(new View.OnClickListener(){
        	
            public void onClick(View v) {
            	v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

            	PrintUnit();
            }
        });

        if(vehicle!=null){
            action_unitpdf.setVisibility(View.VISIBLE);
        }

        
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        try{savedInstanceState.putSerializable("vehicle", vehicle);}
        catch (Exception e){
            Log.e("detail:saveoninstance",e.getMessage());
        }
    }
    
    /**
     * Binds a vehicle and rebuilds the whole screen: header and toolbar titles, image, parameter
     * rows, variants, faction card, descriptive text, comments and reports, and finally the swap
     * from the empty layout to the detail layout. It returns the bound vehicle.
     */
    public VehicleDetail refreshDetail(VehicleDetail detail)
    {
        // The first-run help is shown once; the preference is set right after, so later refreshes
        // skip it.
        if(!MFCommon.get_Preference("firstrun_vehicledetail", this.getActivity()))
        {
            mf.ShowHelp_Detail();
            MFCommon.set_Preference("firstrun_vehicledetail", true, this.getActivity());
        }

        // Picture state is cleared before ResetPictureSwitcher so that names from the previous
        // vehicle do not carry over when the new one has no picture list.
        vehicle=detail;
        currentid=detail.get_id();
        currenttype=MFVehicle.UNIT_TYPE_CODE;
        currentpic=0;
        picarray=null;
        ResetPictureSwitcher();
        ToggleButton favbutton=((ToggleButton)myrootview.findViewById(R.id.favbutton));
            favbutton.setChecked(detail.get_Fav()==1);

            // The favourite toggle is shown only when get_active() is below 2.
            favbutton.setVisibility((detail.get_active()<2) ? View.VISIBLE : View.GONE);

        
        ( myrootview.findViewById(R.id.detail_pdf)).setVisibility(View.VISIBLE);

        String varnt=detail.get_varnt();

        // When the activity hides invalid marks, "(Invalid)" is removed from the variant before
        // the titles are built.
        if(mf.dontshowinvalid){varnt=varnt.replace("(Invalid)","");}
        // The title joins name and variant, turns "&acute;" and "&uml;" into a backtick, turns
        // underscores into spaces and upper-cases the result. For example, name "abc" with variant
        // "x_y" gives "ABC X Y".
        String name=(detail.get_name()+" "+varnt).replace("&acute;","`").replace("&uml;","`").replace("_"," ").toUpperCase();
        // Same text as name; it is used for the collapsed toolbar title, while name goes to the
        // large header.
        String toolbarname=(detail.get_name()+" "+varnt).replace("&acute;","`").replace("&uml;","`").replace("_"," ").toUpperCase();
        MFDatabaseHelper.SetTextField( myrootview.findViewById(R.id.fullname),name);

        // Keeps the text after the first "/", trimmed; with no "/" indexOf gives -1, so
        // substring(0) keeps the whole string. For example "A / B" gives "B".
        String tech=detail.get_tech().substring(detail.get_tech().indexOf("/")+1).trim();

        String tonnage=Integer.toString(detail.get_mass()/20);
        tonnage+="y / "+Integer.toString(detail.get_mass());


        // The subtitle prefix is "Clan" only when the tech string contains "Clan", and "Inner
        // Sphere" otherwise.
        String techprefix="Inner Sphere";
        if(detail.get_tech().contains("Clan")){techprefix="Clan";}

        String config=detail.get_config();

        // The subtitle joins the trimmed tech text, the prefix and the config, separated by
        // spaces, and is used both in the header and in the toolbar.
        String toolbarsubtitle=tech+" "+techprefix+" "+config;
        String namesub=toolbarsubtitle;
        MFDatabaseHelper.SetTextField( myrootview.findViewById(R.id.fullconfig),namesub);

        MFDatabaseHelper.SetTextField( myrootview.findViewById(R.id.unittoolbar_name),toolbarname);
        MFDatabaseHelper.SetTextField( myrootview.findViewById(R.id.unittoolbar_subtitle),toolbarsubtitle);

        // A newly bound vehicle starts scrolled to the top.
        myrootview.findViewById(R.id.unitdetailscroll).scrollTo(0,0);


            // The image and its progress bar are hidden before LoadImage, which either starts a
            // download task with these views or shows the placeholder.
            unitimage.setVisibility(View.GONE);
            downloadimageprogressbar.setVisibility(View.GONE);
            LoadImage();

       
        
        // The parameter rows are rebuilt from scratch on every refresh, so removeAllViews keeps
        // rows from the previous vehicle from piling up.
        LinearLayout tmpcontainer=((LinearLayout)myrootview.findViewById(R.id.unit_basicparams));
        ((LinearLayout)myrootview.findViewById(R.id.unit_basicparams)).removeAllViews();
        String source=detail.get_source();
        // A non-null subtro is appended, giving "source / subtro".
        if(detail.get_subtro()!=null){source+=" / "+detail.get_subtro();}


        // Faction info may be null; then the MUL id stays 0, introduction and era stay empty, and
        // the availability card is hidden further down.
        FactionInfo fi = mf.db.getFactionInfo(detail.get_id(), detail.getMf_type(), detail.get_utype());

        int mulid=0;
        String introduction ="";
        String era="";

        String rules=detail.get_rules();

        if (fi != null) {
            mulid = fi.getMul_id();

            introduction = fi.getIntroduction();
            try {
                // An introduction that parses to 0 is shown as "N/A"; text that is not a number
                // throws, is caught and kept as it is.
                if (Integer.parseInt(fi.getIntroduction()) == 0) {
                    introduction = "N/A";
                }
            } catch (Exception e) {}

            // Non-empty faction rules replace the detail's rules, and an extra "Rules" row is
            // added below only when the two differ.
            if(fi.rules!=null && fi.rules.length()>0){rules=fi.rules;}
            era = fi.getEra_name();

            // A non-empty source list replaces the source text with one description per line.
            // Sources "A" and "B" build "\nA\nB", and dropping the leading newline leaves "A\nB".
            if(fi.getSources()!=null) {
                if (fi.getSources().size() > 0) {
                    String src = "";
                    for (SourceInfo s : fi.getSources()) {
                        src += "\n" + s.getSource_desc();
                    }
                    if (src.length() > 0) {
                        src = src.substring(1);
                    }
                    source = src;
                }
            }
        }


        // The two-column ID row is added only when user_ttl is above 399.
        if(mf.mfc.user_ttl>399) {
            String[] labels = {"Vehicle Factory ID", "Master Unit List ID"};
            String[] ids = {Integer.toString(detail.get_id()),Integer.toString(mulid)};
            Integer[] ids_int = new Integer[]{R.id.unitdetail_mfid, R.id.unitdetail_mulid};

            MFDatabaseHelper.AddMultipeDetailRow(ids_int, getActivity(), tmpcontainer, labels, ids, true, true);
        }

        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_source,getActivity(),tmpcontainer,"Source",source,true,false);
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_introduction,getActivity(),tmpcontainer,"Introduction",introduction,true,true);
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_era,getActivity(),tmpcontainer,"Era",era,true,true);

        if(!rules.equals(detail.get_rules())){
            MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_mulrules,getActivity(),tmpcontainer,"Rules",rules,true,false);}


        // single quotes in the values are doubled to keep the drilldown query literals intact
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_tech,getActivity(),tmpcontainer,"Tech",detail.get_tech(),true,false,new MFDatabaseHelper.OnClick() {
            public void onClick() {mf.DrillDownQuery("(tech like '%"+detail.get_tech().replace("'","''")+"%')"); }});
        
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_rules,getActivity(),tmpcontainer,"Design level",detail.get_rules(),true,false,new MFDatabaseHelper.OnClick() {
            public void onClick() {mf.DrillDownQuery( "(rules like '%"+detail.get_rules().replace("'","''")+"%')"); }});
 
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_config,getActivity(),tmpcontainer,"Config",detail.get_config(),true,false,new MFDatabaseHelper.OnClick() {
            public void onClick() {mf.DrillDownQuery("(config like '%"+detail.get_config().replace("'","''")+"%')"); }});

       
        // The tonnage row shows the mass formatted with MFCommon.dc plus " tons", and its
        // drill-down matches the exact mass.
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_weight,getActivity(),tmpcontainer,"Tonnage",MFCommon.dc.format(detail.get_mass())+" tons",true,false,new MFDatabaseHelper.OnClick() {
            public void onClick() { mf.DrillDownQuery("(mass ="+detail.get_mass()+")"); }});

      

        // A doubled "Endo Steel" is collapsed both in the shown text and in the drill-down query,
        // so the two stay the same.
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_chassis,getActivity(),tmpcontainer,"Chassis",detail.get_internaltype().replace("Endo Steel Endo Steel","Endo Steel"),true,false,new MFDatabaseHelper.OnClick() {
            public void onClick() {
                mf.DrillDownQuery("(chassistype like '%"+detail.get_internaltype().replace("Endo Steel Endo Steel","Endo Steel").replace("'","''")+"%')"); }});


        // Removes a doubled "XL" and the rating digits because the rating is put in front of the
        // row. With rating 200 and name "200 XL XL", the name becomes " XL" and the row reads "200
        // XL".
        String engine=detail.get_enginename().replace("XL XL","XL").replace(Integer.toString(detail.get_enginerating()),"");

        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_engine,getActivity(),tmpcontainer,"Engine",Integer.toString(detail.get_enginerating())+" "+engine,true,false,new MFDatabaseHelper.OnClick() {
            public void onClick() {
                mf.DrillDownQuery("(enginerating=" + detail.get_enginerating() + ")"); }});
        
        
        // Starts from the numeric walking value and replaces it with the text value, up to any "["
        // if present. A parse failure keeps the numeric value.
        double speed=detail.getNum_walking();
        try {
            if (!detail.get_walking().contains("[")) {
                speed = Double.parseDouble(detail.get_walking());
            } else {
                speed = Double.parseDouble(detail.get_walking().substring(0, detail.get_walking().indexOf("[")));
            }
        }
        catch (Exception e){}

        // Running speed is multiplied by 10.8 and formatted to one decimal. A bracketed text such
        // as "6[8]" gives "64.8 [86.4]", and if the part before "[" does not parse, the numeric
        // running value is used for the first figure.
        String runspeedreal="";
        if (!detail.get_running().contains("[")) {
            runspeedreal=String.format("%.1f",detail.getNum_running()*10.8)+"";
        } else {
            try {
                runspeedreal = String.format("%.1f",Double.parseDouble(detail.get_running().substring(0, detail.get_running().indexOf("[")))*10.8);
            }
            catch (Exception e){ runspeedreal=String.format("%.1f",detail.getNum_running()*10.8); }
            try {
                runspeedreal+=" ["+String.format("%.1f",Double.valueOf(Double.parseDouble(detail.get_running().substring(detail.get_running().indexOf("[") + 1, detail.get_running().indexOf("]"))))*10.8)+"]";}
            catch (Exception e){}
        }
        
        // Walking 4 gives "43.2 km/h". String.format uses the default locale, so the decimal
        // separator may be a comma.
        String td = String.format("%.1f",speed*10.8) + " km/h";
        String perf = "";
        String jumping = "";
        
        perf =  runspeedreal + " km/h";

        MFDatabaseHelper.AddMultipeDetailRow(new Integer[]{R.id.unitdetail_walking,R.id.unitdetail_running},getActivity(),tmpcontainer,new String[]{"Cruising Speed","Flanking Speed"},new String[]{td,perf},true,true);
        
        // an unparsable jump value is shown as no jump jets
        boolean nojump=true;
        try {
            // Only the first character is parsed: "3" or "10" counts as having jump jets, while
            // "0" counts as none.
            if(Integer.parseInt(detail.get_jumping().substring(0, 1))!=0){nojump=false;}
        }
        catch (Exception e) {}

        // With no jump jets the row reads "None" and drills down on jumping='0'.
        if(nojump) //jp0
        {jumping="None";
            MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_jump,getActivity(),tmpcontainer,"Jump Jets",jumping,true,false,new MFDatabaseHelper.OnClick() {
                public void onClick() {
                    mf.DrillDownQuery("(jumping='" + "0" + "')"); }});
        }
        else
        {jumping=detail.get_jumping();
            // A non-empty jump jet manufacturer is appended after the jump value; the drill-down
            // still uses only the raw jump value.
            if(detail.get_jumpjetmanufacturer().length()>0){jumping+=" "+detail.get_jumpjetmanufacturer();}
            MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_jump,getActivity(),tmpcontainer,"Jump Jets",jumping,true,false,new MFDatabaseHelper.OnClick() {
                public void onClick() {
                    mf.DrillDownQuery("(jumping='" + detail.get_jumping().replace("'","''") + "')"); }});
        }
 
        
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_armortype,getActivity(),tmpcontainer,"Armor Type",detail.get_armor_manufacturer(),true,false,new MFDatabaseHelper.OnClick() {
            public void onClick() {
                mf.DrillDownQuery( "(armor_manufacturer like '%"+detail.get_armor_manufacturer().replace("'","''")+"%')"); }});
        
        String armament="";
        // Builds one tab-indented line per weapon as "count name [location]", with newlines only
        // between entries; no weapons gives an empty row.
        for(VehicleWeapon w:detail.get_Vehicle_weapons())
        {
        	if(armament.length()!=0){armament+="\n";}
        	armament+="\t"+w.get_weaponcnt()+" "+VehicleCommon.NormalizeWeaponName(w.get_weaponname())+" ["+w.get_weaponloc()+"]";
        	
        }
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_armament,getActivity(),tmpcontainer,"Armament",armament,true,false);

        
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_manufacturer,getActivity(),tmpcontainer,"Manufacturer",detail.get_manufacturer(),true,true,new MFDatabaseHelper.OnClick() {
            public void onClick() {
                mf.DrillDownQuery( "(manufacturer like '%"+detail.get_manufacturer().replace("'","''")+"%')"); }});

        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_location,getActivity(),tmpcontainer,"Factory Location(s)",detail.get_location(),true,true,new MFDatabaseHelper.OnClick() {
            public void onClick() {mf.DrillDownQuery("(location like '%"+detail.get_location().replace("'","''")+"%')"); }});

        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_communicationsystem,getActivity(),tmpcontainer,"Communication System",detail.get_communicationsystem(),true,true,new MFDatabaseHelper.OnClick() {
            public void onClick() {mf.DrillDownQuery( "(communicationsystem like '%"+detail.get_communicationsystem().replace("'","''")+"%')"); }});

         
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_targetingsystem,getActivity(),tmpcontainer,"Targeting System",detail.get_targetingsystem(),true,true,new MFDatabaseHelper.OnClick() {
            public void onClick() { mf.DrillDownQuery( "(targetingsystem like '%"+detail.get_targetingsystem().replace("'","''")+"%')"); }});

        
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_design_notes, getActivity(), tmpcontainer, "Design Notes", detail.get_notes(), true,true);

        // The quirks row is added only when the list is non-null and non-empty.
        if(detail.design_quirks!=null && detail.design_quirks.size()>0) {
            MFDatabaseHelper.AddSingleDetailContentRow(R.id.unitdetail_design_quirks, getActivity(), tmpcontainer, "Design Quirks", MFCommon.RefreshQuirks(detail.design_quirks,getActivity()), false,false);
        }
        
        SetVariantTable(detail);

        // The availability card is shown only when faction info exists and is hidden otherwise, so
        // a previous vehicle's card does not stay visible.
        if(fi!=null) {
            myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.VISIBLE);
            SetFactionTable((LinearLayout) myrootview.findViewById(R.id.factioninfo), fi);
        }
        else{ myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.GONE);}


        // Stored text is shown when present and either no update is due or the id is above 99999.
        // Otherwise it is downloaded when online, logged in and auto-download is enabled; failing
        // that, an overview longer than 5 characters is shown; otherwise the download button
        // appears only when online.
        downloadfluffprogressbar.setVisibility(View.GONE);
        if (detail.HasAnyFluff() && (!MFCommon.isFluffUpdateNeeded(detail.getLastfluffupd()) || detail.get_id()>99999))
        {
            DisplayFluff();
        }
        else {

            if (MFCommon.isOnline(getActivity()) && MFCommon.get_Preference("pref_mflogin", getActivity()) && MFCommon.get_Preference("pref_downloadfluff", getActivity())) {
                LoadFluff();
            } else {

                if (detail.get_overview() != null && detail.get_overview().length() > 5) {
                    DisplayFluff();
                } else {
                    if (MFCommon.isOnline(getActivity())) {
                        ((LinearLayout) myrootview.findViewById(R.id.downloadfluffbutton)).setVisibility(View.VISIBLE);
                    } else {
                        ((LinearLayout) myrootview.findViewById(R.id.downloadfluffbutton)).setVisibility(View.GONE);
                    }
                }
            }
        }
        // Comment and report blocks are added only for ids below DatabaseHandler.LOCAL_ID_START,
        // the same limit that SimUnit and ShareUnit check.
        if(currentid<DatabaseHandler.LOCAL_ID_START){
        	mf.mfc.AddComment((LinearLayout) myrootview.findViewById(R.id.mfcomments), "V", currentid);
            mf.mfc.AddReport((LinearLayout) myrootview.findViewById(R.id.mfreports), "V", currentid,"Report this unit");
        }
        // Switches from the empty layout to the detail layout; the visibility checks set each
        // layout only when it is not already in the wanted state.
        myrootview.findViewById(R.id.unitdetail_actionbar).setVisibility(View.VISIBLE);
        FrameLayout nodetaillayout=(FrameLayout)myrootview.findViewById(R.id.nodetaillayout);
        if(nodetaillayout.getVisibility()!=View.GONE) {nodetaillayout.setVisibility(View.GONE);}
        LinearLayout unitdetaillayout=(LinearLayout)myrootview.findViewById(R.id.unitdetaillayout);
        if(unitdetaillayout.getVisibility()!=View.VISIBLE) {unitdetaillayout.setVisibility(View.VISIBLE);}


         SetButtorBarButtonVisibility();

        // The select button is visible only in selector mode, matching the click handler attached
        // in HandleSelectorMode.
        myrootview.findViewById(R.id.unitselectbutton).setVisibility((mf.selectormode) ? View.VISIBLE: View.GONE);

        
        // Returns the same object that was passed in, now stored in vehicle.
        return vehicle;
    }

    /**
     * Rebuilds the five text sections from the vehicle's current fields and fills the variants
     * block from get_variants(). It is called both for stored text and after a download finishes.
     */
    public void DisplayFluff()
    {        
        
        LinearLayout tmpcontainer2=flufftext;

        tmpcontainer2.removeAllViews();
        
        overview_container=MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_overview,getActivity(),tmpcontainer2,"Overview",vehicle.get_overview(),true);
		capabilities_container=MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_capabilities,getActivity(),tmpcontainer2,"Capabilities",vehicle.get_capabilities(),true);
		deployment_container=MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_deployment,getActivity(),tmpcontainer2,"Deployment",vehicle.get_deployment(),true);
		battlehistory_container=MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_battlehistory,getActivity(),tmpcontainer2,"Battle History",vehicle.get_battlehistory(),true);
		notable_container=MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_notable,getActivity(),tmpcontainer2,"Notable warriors",vehicle.get_notable(),true);


        MFDatabaseHelper.SetVariantTable(getActivity(),(LinearLayout) myrootview.findViewById(R.id.unit_variants),"Variants",vehicle.get_variants(),true);
    }

    /**
     * Builds the request URL from FLUFFWS_PATH_VEHICLE followed by the id encrypted with MCrypt
     * and hex-encoded, then runs UnitDetail.DownloadFluffTask. When the download finishes, the
     * picture switcher is reset because the picture list may have changed, and the text is
     * redisplayed.
     */
    public void LoadFluff()
    {
        
        if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline())
        {
            String s = MFCommon.FLUFFWS_PATH_VEHICLE;
            String unitid=Integer.toString(vehicle.get_id());
            try {
                
                String idenc = MCrypt.bytesToHex(new MCrypt().encrypt(unitid));

                s+=idenc;

                UnitDetail.DownloadFluffTask dft= new UnitDetail.DownloadFluffTask(getActivity(),vehicle,"V",flufftext,downloadfluffprogressbar, downloadfluffbutton,new UnitDetail.OnDownloadFluffFinished() {
                    @Override
                    public void onDownloadFinished() {
                        ResetPictureSwitcher();
                        DisplayFluff();
                    }
                });
                dft.execute(s);
            }
            catch (Exception e){
                // A failure while encrypting the id or starting the task only shows the
                // download-failed notice.
                MFCommon.NotifyUser(getString(R.string.downloadfailed));
             }
            
        }
        else {MFCommon.NotifyUser(getString(R.string.notloggedin)) ;}

    }




    /**
     * A null or empty picture file shows the placeholder. Otherwise the primary and second picture
     * names go to a download task with type code "V0", and the picture switcher is reset once it
     * finishes.
     */
    public void LoadImage(){
        if(vehicle.get_picturefile()!=null)
        {
            String pf=vehicle.get_picturefile();
            String pf2=vehicle.get_secondpic();
            PictureCache.DownloadImageTask dit;
            if(vehicle.get_picturefile().length()>0 ) {
                dit = new PictureCache.DownloadImageTask(getActivity(), mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar, new PictureCache.DownloadImageTask_AsyncResponse() {
                    public void processFinish(List<Integer>ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
                        ResetPictureSwitcher();
                    }
                    });
                dit.execute(pf,pf2,UNIT_TYPE_PREFIX+"0");
            }else {
                ResetUnitImage();
            }
        }
        else {
            ResetUnitImage();
        }

    }
    public void ResetUnitImage()
    {
        unitimage.setVisibility(View.VISIBLE);
        unitimage.setImageResource(EMPTY_IMAGE_RESOURCE);
    }
	/**
	 * Splits the picture list on the literal "XRNX" and shows the next arrow only when there are
	 * at least two names, with the index back at 0. With no list, picarray keeps its previous
	 * value, which refreshDetail has already set to null.
	 */
	public void ResetPictureSwitcher()
	{
		if(vehicle!=null && myrootview!=null) {
			if (vehicle.get_picfiles() != null) {
				picarray = vehicle.get_picfiles().split("XRNX");
				if (picarray.length > 1) {
					currentpic = 0;
					myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
					myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
				} else {
					myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
					myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
				}
			} else {
				myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
				myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
			}
		}
	}
    

	/**
	 * Fades the toolbar in once the scroll reaches the header container's measured height and out
	 * again when it drops below. With a 300 px header, scrollY 310 starts the fade-in; the flag
	 * keeps later events on the same side from restarting it.
	 */
	private void handleScrollOnTitle(final int scrollY) {
        mToolbar=((Toolbar) myrootview.findViewById(R.id.unittoolbar));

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
     * Fades between full and zero opacity. setFillAfter keeps the final alpha after the animation
     * ends, and the view's visibility property itself is not changed.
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
     * Downloads a vehicle's text in the background, splits it into sections and writes them into
     * the fragment's vehicle. It then stores them if content storage is enabled and redisplays the
     * text.
     */
    private class DownloadFluffTask extends AsyncTask2<String, String, String> {
        final LinearLayout fluff;
        String[] fluffarray;
        UnitDetail unit;
        LinearLayout downloadfluffprogressbar;
        LinearLayout downloadfluffbutton;

        public DownloadFluffTask(UnitDetail u, LinearLayout fluffview,LinearLayout p,LinearLayout b)  {
            super();
            unit=u;fluff=fluffview;

            downloadfluffprogressbar=p;
            downloadfluffbutton=b;
        }

        /**
         * Disables the button to block repeat requests and shows progress until onPostExecute
         * runs.
         */
        protected void onPreExecute(){
            downloadfluffbutton.setEnabled(false);
            downloadfluffprogressbar.setVisibility(View.VISIBLE);

        }

        /**
         * Reads the whole response with lines joined without separators and splits it on "XNX"
         * into fluffarray. Any exception returns the "err:downloadfailed" marker instead of
         * throwing.
         */
        protected String doInBackground(String... sURL) {

            String sURL2=sURL[0];

            String res="";

            try {

                // Using URl
                URL url = new URL(sURL2);


                // Wraps the connection with Firebase Performance instrumentation; the read timeout
                // is 30 seconds.
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                // Setting timeout 15secs
                urlConnection.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(30 * 1000);

                // Using BufferedReader to
                // receive a data from server
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while((line=reader.readLine())!=null)
                {
                    res+=line;
                }
                reader.close();

                // fluffarray is filled on the background thread and read in onPostExecute on the
                // main thread.
                fluffarray=res.split("XNX");
                return res;
            }

            // connection error
            catch (Exception e) {
                return "err:downloadfailed";
            }
        }

        // onPostExecute displays the results of the doInBackground Method
        @Override
        protected void onPostExecute(String result) {

            // Nothing is updated when the activity is finishing; this early return also skips
            // hiding the progress bar.
            if(getActivity()!=null &&  getActivity().isFinishing()){
                return;
            }
            try {
                if (result!=null && !result.contains("err:downloadfailed"))
                {
                    // At least six parts are needed, mapped in order to overview, capabilities,
                    // deployment, variants, battle history and notable; a shorter reply changes
                    // nothing and shows no message. An optional seventh part replaces the picture
                    // list.
                    if (fluffarray != null && fluffarray.length > 5)
                    {
                        vehicle.set_overview(MFDatabaseHelper.CleanField_Html(fluffarray[0]));
                        vehicle.set_capabilities(MFDatabaseHelper.CleanField_Html(fluffarray[1]));
                        vehicle.set_deployment(MFDatabaseHelper.CleanField_Html(fluffarray[2]));
                        vehicle.set_variants(MFDatabaseHelper.CleanField_Html(fluffarray [3]));
                        vehicle.set_battlehistory(MFDatabaseHelper.CleanField_Html(fluffarray[4]));
                        vehicle.set_notable(MFDatabaseHelper.CleanField_Html(fluffarray[5]));
                        if(fluffarray.length>6) {
                            try {
                                vehicle.set_picfiles(fluffarray[6]);
                                ResetPictureSwitcher();
                            }
                            catch (Exception e){
                            }
                        }

                        // The downloaded text is persisted only when the content-storage
                        // preference is set; it is shown either way.
                        if (mf.mfc.get_Preference("pref_storecontent")) {
                            DatabaseHandler.StoreFluffData(vehicle, UNIT_TYPE_PREFIX); }
                        DisplayFluff();
                        }
                    }
                else{ MFCommon.NotifyUser(getString(R.string.downloadfailed)); }
                }
            catch (Exception e) { e.printStackTrace();}
            // Progress is hidden and the button re-enabled after both success and failure, in a
            // separate try so an error above cannot leave the button disabled.
            try {

                downloadfluffprogressbar.setVisibility(View.GONE);
                downloadfluffbutton.setEnabled(true);
            }
            catch(Exception e){ e.printStackTrace();}

        }




    }


	/**
	 * Opens the editor for the vehicle's id; when the stored user id is "9999", an error dialog is
	 * shown instead. Returns true in both cases.
	 */
	public boolean EditUnit()
    {
        {
            if(!mf.mfc.get_PreferenceString("pref_userid").equals("9999")) {
                mf.EditVehicle("Default", vehicle.get_id());
            }
            else{MFCommon.ShowDialog("You need a valid Vehicle Factory username and at least one login to use the Vehicle Editor","Error",this.getActivity());}
        }
        return true;
    }

    /**
     * Requests the PDF for the vehicle id. The file name is built from currentid, which matches
     * the vehicle id once refreshDetail has run.
     */
    public boolean PrintUnit()
    {
    	
        mf.mfc.DownloadPDF(vehicle.get_id(), MFVehicle.UNIT_TYPE_CODE, DatabaseHandler.getFileName(currentid, MFVehicle.UNIT_TYPE_CODE));
        
        return true;
    }
    
    /**
     * Delegates to the activity's roster handling; like every menu action it returns true to mark
     * the event handled.
     */
    public boolean AddUnitToRoster()
    {
    	mf.AddToRoster(vehicle);

        return true;
    }
    /**
     * Starts MFSim with the id as a string under both selectedid and requestid, with the
     * constraint "0" and the display name. FLAG_ACTIVITY_CLEAR_TOP reuses an MFSim already in the
     * task instead of stacking another copy.
     */
    public boolean SimUnit()
    {
    	// Ids of 10000000 and above get the dialog instead of the simulator, as for sharing.
    	if(vehicle.get_id()<DatabaseHandler.LOCAL_ID_START){
    	Intent createIntent = new Intent(getActivity(), MFSim.class);
        createIntent.putExtra("hu.cylevik.mfportable.constraint", "0");
        createIntent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(vehicle.get_id()));
        String n=vehicle.get_varnt();
        if(mf.dontshowinvalid){n=n.replace("(Invalid)","");}
        // The name passed to the simulator drops "(Invalid)" under the same setting used for the
        // header.
        createIntent.putExtra("hu.cylevik.mfportable.selectedvehiclename", vehicle.get_name()+" "+n);
        createIntent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(vehicle.get_id()));
        createIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(createIntent);}
    	else{MFCommon.ShowDialog("Unsynced Custom Vehicles cannot be used in simulations","Error",this.getActivity());}
        return true;
    }
    public boolean ShareUnit()
    {

        // The shared text is MFCommon.SHARE_VEHICLE followed by the id, sent as plain text through
        // the system chooser.
        if(vehicle.get_id()<DatabaseHandler.LOCAL_ID_START){
        String shareBody ="";
        shareBody=MFCommon.SHARE_VEHICLE+vehicle.get_id();

              Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
              sharingIntent.setType("text/plain");
              sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
              startActivity(Intent.createChooser(sharingIntent, "Share Vehicle"));}
            else{
            MFCommon.ShowDialog("You have to sync your custom designs to enable sharing","Warning",this.getActivity());
        }


        return true;
    }
    public boolean ExportUnit()
    {
    	// Opens the activity's export view for this vehicle with the vehicle type code.
    	mf.mfc.ShowExport(vehicle, MFVehicle.UNIT_TYPE_CODE);
        return true;
    }

    
    public boolean SelectUnit()
    {
        // Hands the choice back to the activity; used only from the select button shown in
        // selector mode.
        mf.SelectVehicle();
        return true;
    }

	/**
	 * Fills the variants table from the rows getVehicleVariants returns for the vehicle's name.
	 * Each row is split on "XBX" into a name, an id and four description columns, so a row with
	 * fewer than six parts throws.
	 */
	public void SetVariantTable(VehicleDetail unit)
	{
		
		List<String> l=mf.db.getVehicleVariants(unit.get_name(),mf.dontshowinvalid);
		
		LinearLayout ll = (LinearLayout)myrootview.findViewById(R.id.unit_variantstable);
		
		ll.removeAllViews();

		for( String s:l)
		{
            LinearLayout stub = (LinearLayout) View.inflate(getActivity(), R.layout.database_detail_varianttablerow2, null);

            String[] cols=s.split("XBX");

			String n=cols[0];
			TextView tv=((TextView)stub.findViewById(R.id.varianttable_name));

            String mulidfield="";
            // The id is shown under the variant name only when user_ttl is above 499.
            if(mf.mfc.user_ttl>499){mulidfield="\n"+"ID: "+cols[1];}

            // The tag holds the id text read by the click handler; an id that does not parse is
            // caught and the click does nothing.
            stub.setTag(cols[1]);

            tv.setText(MFDatabaseHelper.CleanField(n)+mulidfield);
			((TextView)stub.findViewById(R.id.varianttable_desc1)).setText(MFCommon.fromHtml(cols[2]).toString());
			((TextView)stub.findViewById(R.id.varianttable_desc2)).setText(MFCommon.fromHtml(cols[3]).toString());
            ((TextView)stub.findViewById(R.id.varianttable_desc3)).setText(MFCommon.fromHtml(cols[4]).toString());
            ((TextView)stub.findViewById(R.id.varianttable_desc4)).setText(MFCommon.fromHtml(cols[5]).toString());

            // Rows for other variants open that vehicle through mf.ShowVehicle, and the row for
            // the current vehicle gets a highlight colour and no click handler.
            if(!cols[1].equals(Integer.toString(unit.get_id())))
            {
                stub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                            int gotoid = Integer.parseInt(v.getTag().toString());
                            mf.ShowVehicle(gotoid, 0);
                        } catch (Exception e) {

                        }
                    }
                });
			}
			else{stub.setBackgroundColor(0xFFd0f0d0);}
			
			ll.addView(stub);

            // A divider follows every row, including the last one.
            LinearLayout divider= (LinearLayout)View.inflate(getActivity(), R.layout.database_divider, null);
            ll.addView(divider);
		}
	}
    /**
     * Clears the container and adds the generated faction table only when GenerateFactionInfoTable
     * returns a view.
     */
    public void SetFactionTable(LinearLayout l,FactionInfo fi)
    {
        l.removeAllViews();
        if( fi.GenerateFactionInfoTable(getActivity())!=null) {
            l.addView(fi.GenerateFactionInfoTable(getActivity()));
        }
    }
}
