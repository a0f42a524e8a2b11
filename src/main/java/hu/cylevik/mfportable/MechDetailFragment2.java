/*
 * Displays the full record of one unit inside a fragment: the header, a table of base parameters
 * with tappable drill-down rows, speeds, weapons, variants, faction availability, background text
 * and a picture gallery. The host activity hands over a unit through refreshDetail, which stores
 * it in mech, currentid and currenttype, rebuilds every section and starts the image and text
 * downloads. The menu, the button bar and the inline buttons all read that shared mech and route
 * to the same EditUnit, PrintUnit, ShareUnit, ExportUnit, SimUnit and AddUnitToRoster methods.
 * onCreateView must run first, because every other method looks up views through myrootview and
 * calls into the host through mf.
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

public class MechDetailFragment2 extends Fragment implements Serializable {
    /**
     * Unit currently shown; null until refreshDetail runs or a saved instance state supplies one,
     * and most handlers below assume it is set.
     */
    MechDetail mech;
    View myrootview;
    /**
     * Gallery file names split from the unit's picture list by ResetPictureSwitcher; the arrow
     * handlers index it with currentpic.
     */
    String[] picarray = null;
    int currentpic = 0;
    public static final String RULESENCODING = "utf-8";
    public static String DBRULESENCODING = "windows-1250";
    boolean fluffdownloadinprogress;
    boolean imagedownloadinprogress;
    /**
     * Id of the unit last built by refreshDetail; onResume compares it with mech's id to decide
     * whether the view must be rebuilt, and -1 matches no unit before the first build.
     */
    int currentid = -1;
    /**
     * Unit type copied from the shown unit and passed to the PDF download in PrintUnit.
     */
    int currenttype = 0;
    MFMain mf;
    LinearLayout overview_container;
    LinearLayout capabilities_container;
    LinearLayout variantsbutton;
    LinearLayout deployment_container;
    LinearLayout battlehistory_container;
    LinearLayout notable_container;
    ImageButton action_unitedit;
    ImageButton action_unitexport;
    ImageButton action_unitshare;
    ImageButton action_unitroster;
    MenuItem sharebutton;
    MenuItem printbutton;
    MenuItem textbutton;
    MenuItem rosterbutton;
    MenuItem simbutton;
    MenuItem editbutton;
    LinearLayout flufftext;
    ImageView unitimage;
    LinearLayout downloadfluffbutton;
    LinearLayout downloadimageprogressbar;
    LinearLayout downloadfluffprogressbar;
    LinearLayout downloadimagebutton;
    NestedScrollView myscrollview;
    private static final long serialVersionUID = 1L;
    public static final String ARG_SECTION_NUMBER = "section_number";
    private static final int EMPTY_IMAGE_RESOURCE = R.drawable.mfportable_mech_bg;
    private Toolbar mToolbar;
    /**
     * True while the scrolled header is on screen and the collapsed toolbar is faded out;
     * handleScrollOnTitle flips it so each fade runs once per crossing instead of on every scroll
     * event.
     */
    private boolean mIsTheTitleContainerVisible = true;
    private static final int ALPHA_ANIMATIONS_DURATION              = 250;
    /**
     * Type key passed with downloads, comments, reports and stored text; image downloads append
     * the numeric unit type to it, giving "M0" for unit type 0.
     */
    private static final String UNIT_TYPE_PREFIX = "M";

    public MechDetailFragment2() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the detail menu; called from the MenuProvider registered in onCreateView.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.unitdetailfragment, menu);

    }

    /**
     * Caches the menu items and shows or hides them for the current unit, so it runs each time the
     * menu is prepared. With no unit every action is hidden; a unit whose config contains "Tripod"
     * or whose mass is over 100 loses sim, edit, print and roster; any unit type other than 0 also
     * loses sim, even when the first rule left it visible.
     */
    public void PrepareOptionsMenu(Menu menu) {
        this.editbutton = menu.findItem(R.id.action_edit);
        this.simbutton = menu.findItem(R.id.action_sim);

        this.printbutton = menu.findItem(R.id.action_print);
        this.sharebutton = menu.findItem(R.id.action_share);
        this.textbutton = menu.findItem(R.id.action_textformat);
        this.rosterbutton = menu.findItem(R.id.action_addtoroster);
        if (mech != null) {

            if (mech.get_config().contains("Tripod") || mech.get_mass() > 100) {
                simbutton.setVisible(false);
                editbutton.setVisible(false);
            } else {
                simbutton.setVisible(true);
                editbutton.setVisible(true);
            }
            // Runs after the tripod and mass check so that it can only hide the sim item, never
            // show it again.
            if (mech.get_utype() != 0) {
                simbutton.setVisible(false);
            }
            if (mech.get_config().contains("Tripod") || mech.get_mass() > 100) {
                printbutton.setVisible(false);
                rosterbutton.setVisible(false);
            } else {
                printbutton.setVisible(true);
                rosterbutton.setVisible(true);
            }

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
    }

    /**
     * Maps a menu item id to the matching action; unknown ids fall through and return false.
     */
    public boolean OptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_print:
                return PrintUnit();
            case R.id.action_sim:
                return SimUnit();
            case R.id.action_edit:
                return EditUnit();
            case R.id.action_share:
                return ShareUnit();
            case R.id.action_textformat:
                return ExportUnit();
            case R.id.action_addtoroster:
                return AddUnitToRoster();
            default:




        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before anything else, as every field and handler below reads
        // views from myrootview.
        myrootview = inflater.inflate(R.layout.unitdetail, container, false);


        // The host must be an MFMain; its preferences, database and navigation helpers are used
        // throughout through mf.
        mf = (MFMain) getActivity();


            try {
                // The provider is tied to the view lifecycle at RESUMED, so the menu entries are
                // added while the view is resumed and removed with the view, not with the
                // fragment.
                requireActivity().addMenuProvider(new MenuProvider() {
                    @Override
                    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                        CreateOptionsMenu(menu, menuInflater  );
                    }

                    @Override
                    public void onPrepareMenu(Menu menu) {
                        PrepareOptionsMenu(menu  );
                    }

                    @Override
                    public boolean onMenuItemSelected(MenuItem menuItem) {
                        // The action's own return value is dropped; returning false lets the menu
                        // event continue to other handlers.
                        OptionsItemSelected(menuItem  );
                        return false;
                    }
                }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
            } catch (Exception e) {
                e.printStackTrace();
            }

        this.myscrollview = (NestedScrollView) myrootview.findViewById(R.id.unitdetailscroll);

        this.downloadimagebutton = (LinearLayout) myrootview.findViewById(R.id.downloadimagebutton);
        this.downloadfluffbutton = (LinearLayout) myrootview.findViewById(R.id.downloadfluffbutton);
        this.variantsbutton = (LinearLayout) myrootview.findViewById(R.id.detail_variants);
        this.downloadimageprogressbar = (LinearLayout) myrootview.findViewById((R.id.downloadimageprogressbar));
        this.downloadfluffprogressbar = (LinearLayout) myrootview.findViewById(R.id.downloadfluffprogressbar);
        this.unitimage = (ImageView) myrootview.findViewById(R.id.unitimage);
        this.flufftext = (LinearLayout) myrootview.findViewById(R.id.unit_fluffblock);
        this.action_unitedit = (ImageButton)myrootview.findViewById(R.id.action_unitedit);
        this.action_unitshare = (ImageButton)myrootview.findViewById(R.id.action_unitshare);
        this.action_unitexport = (ImageButton)myrootview.findViewById(R.id.action_unitexport);
        this.action_unitroster = (ImageButton)myrootview.findViewById(R.id.action_unitroster);



        ((ImageView) myrootview.findViewById(R.id.backgroundimage)).setImageResource(EMPTY_IMAGE_RESOURCE);
        ((ImageView) myrootview.findViewById(R.id.unitimage)).setImageResource(EMPTY_IMAGE_RESOURCE);

        // Restores the unit saved in onSaveInstanceState; a failed cast or read leaves mech null,
        // and onResume then shows the empty placeholder.
        if (savedInstanceState != null) {

            try {
                mech = (MechDetail) savedInstanceState.getSerializable("mech");

            } catch (Exception e) {
                mech = null;
            }
        }

        // Every scroll of the detail view feeds its vertical offset to handleScrollOnTitle, which
        // fades the toolbar title in or out.
        myscrollview.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        int scrollY = myrootview.findViewById(R.id.unitdetailscroll).getScrollY();
                        handleScrollOnTitle(scrollY);
                    }
                });


        // Listeners are attached before any unit is shown; they read mech only when clicked, so
        // they pick up whichever unit refreshDetail set last.
        HandleActionBar();
        HandleButtonBar(myrootview);

        HandleSelectorMode();

        // Also hides or shows the gallery arrows for a unit restored from saved state.
        HandlePictureSwitcher();


        return myrootview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no unit the placeholder layout is shown and the refresh spinner hidden.
        if (myrootview == null || mech == null) {
            ((FrameLayout) myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
        } else {
            // The weight row exists only after refreshDetail has built the parameter table in this
            // view, so its absence means a fresh view that must be filled even when the id has not
            // changed.
            if (myrootview.findViewById(R.id.unitdetail_weight) == null) {
                refreshDetail(mech);
            } else {
                if (this.currentid != mech.get_id()) {
                    refreshDetail(mech);
                }
            }
        }

    }

    /**
     * Hides the select button and, in selector mode, wires it to SelectUnit and hides the edit
     * button; refreshDetail later shows the select button again when selector mode is on.
     */
    public void HandleSelectorMode() {
        View mybutton = myrootview.findViewById(R.id.unitselectbutton);

        mybutton.setVisibility(View.GONE);
        if (mf.selectormode) {
            mybutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                    SelectUnit();
                }
            });
            myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);

        } else {

            if (mech != null) {
                myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);

            }
        }


    }

    /**
     * Wires the gallery arrows. Both start invisible and ResetPictureSwitcher only reveals them
     * when the unit has more than one picture, so the handlers run with picarray filled. Each
     * click moves currentpic with wrap-around, downloads that picture into unitimage, and hides
     * the arrow at the end it reached.
     */
    public void HandlePictureSwitcher() {
        //Left arrow for pic gallery
        myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
        myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
        myrootview.findViewById(R.id.unitimage_prev).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stepping back from index 0 wraps to the last picture; with three pictures, 0
                // becomes 2.
                currentpic--;
                if (currentpic < 0) {
                    currentpic = picarray.length - 1;
                }
                // Only the first argument names a picture here; the second is left empty, unlike
                // LoadImage which also passes the second picture.
                new PictureCache.DownloadImageTask(mf, mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar).execute(picarray[currentpic], "", "M" + Integer.toString(mech.get_utype()));
                myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
                if (currentpic == 0) {
                    myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
                } else {
                    myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
                }
            }
        });
        //Right arrow for pic gallery
        myrootview.findViewById(R.id.unitimage_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stepping past the last picture wraps to 0; with three pictures, 2 becomes 0.
                currentpic++;
                if (currentpic >= picarray.length) {
                    currentpic = 0;
                }
                new PictureCache.DownloadImageTask(mf, mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar).execute(picarray[currentpic], "", UNIT_TYPE_PREFIX + Integer.toString(mech.get_utype()));

                myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
                if (currentpic == picarray.length - 1) {
                    myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
                } else {
                    myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
                }

            }
        });
        ResetPictureSwitcher();
    }

    /**
     * Gives each button in the button bar a press animation and routes it to the same action the
     * matching menu item uses.
     */
    public void HandleButtonBar(View detailview) {
        this.action_unitedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                EditUnit();
            }
        });

        this.action_unitexport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ExportUnit();
            }
        });
        this.action_unitshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                ShareUnit();
            }
        });
        this.action_unitroster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                AddUnitToRoster();
            }
        });


    }

    /**
     * The edit cell is shown only when a unit is loaded and the host is not in selector mode.
     */
    public void SetButtorBarButtonVisibility(){

        if(mech != null && !mf.selectormode){
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.VISIBLE);
        }else {
            myrootview.findViewById(R.id.action_uniteditcell).setVisibility(View.GONE);
        }
    }


    /**
     * Wires the favourite star, the image and text download buttons, the variants button and the
     * PDF button. Clicks read mech at click time, so the handlers must not fire before a unit is
     * shown.
     */
    public void HandleActionBar() {
        ToggleButton starbutton = (ToggleButton) myrootview.findViewById(R.id.favbutton);
        starbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                // Toggles the favourite flag between 1 and 0 and mirrors the change in the
                // favourites store and in the host's star.
                if (mech.get_Fav() == 1) {
                    mech.set_Fav(0);
                    mf.mff.RemoveFav(mech.get_id());
                    mf.SetStarOnMech(0);
                } else {
                    mech.set_Fav(1);
                    mf.mff.AddFav(mech.get_id());
                    mf.SetStarOnMech(1);
                }
            }
        });
        this.downloadimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                try {
                    // The scroll is posted to the message queue so it runs after the current click
                    // is handled, reading the image's position at that moment.
                    new Handler().post(new Runnable() {
                        public void run() {
                            int y = (int) myrootview.findViewById(R.id.unitimage).getY();
                            myscrollview.smoothScrollTo(0, y);
                        }
                    });
                } catch (Exception e) {
                }
                LoadImage();
            }
        });
        this.downloadfluffbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Background text is fetched only when the device is online and the login
                // preference is on; otherwise the user is told they are not logged in.
                if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
                    try {
                        new Handler().post(new Runnable() {
                            public void run() {
                                int y = (int) myrootview.findViewById(R.id.unit_fluffblock).getY();
                                myscrollview.smoothScrollTo(0, y);
                            }
                        });
                    } catch (Exception e) {
                    }
                    LoadFluff();
                } else {
                    mf.mfc.NotifyUser(getString(R.string.notloggedin));
                }


            }
        });
        this.variantsbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new Handler().post(new Runnable() {
                        public void run() {
                            int y = (int) myrootview.findViewById(R.id.unit_variants_card).getY();
                            myscrollview.smoothScrollTo(0, y);
                        }
                    });
                } catch (Exception e) {
                }
                LoadImage();
            }
        });
        LinearLayout printbutton = (LinearLayout) myrootview.findViewById(R.id.detail_pdf);

        printbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                PrintUnit();
            }
        });

        // The PDF row is shown here only when a unit is already loaded; refreshDetail shows it on
        // every later load.
        if (mech != null) {
            printbutton.setVisibility(View.VISIBLE);
        }




    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Stores the whole unit so onCreateView can restore it; a failure is only logged.
            outState.putSerializable("mech", mech);
        } catch (Exception e) {
            Log.e("detail:saveoninstance", e.getMessage());
        }
    }


    /**
     * Rebuilds every section of the view for the given unit and returns it. The order matters: the
     * unit and ids are stored first, then the gallery is reset, the title and subtitle set, the
     * image and the parameter table built, and finally the variants, factions, background text,
     * comments and visibility of the layouts handled.
     */
    public MechDetail refreshDetail(final MechDetail mech) {
        // The detail help is shown once: the first run shows it and sets the preference, so later
        // calls skip it.
        if (!MFCommon.get_Preference("firstrun_mechdetail", getActivity())) {
            mf.ShowHelp_Detail();
            MFCommon.set_Preference("firstrun_mechdetail", true, getActivity());

        }

        String variants = "";

        this.mech = mech;
        this.currentid = mech.get_id();
        this.currenttype = mech.get_utype();

        // The picture list is cleared before ResetPictureSwitcher so the previous unit's pictures
        // are never paged; the reset refills it from the new unit.
        this.currentpic = 0;
        this.picarray = null;
        ResetPictureSwitcher();

        ToggleButton starbutton = (ToggleButton) myrootview.findViewById(R.id.favbutton);
        if (mech.get_Fav() == 1) { //Conversion from number to boolean
            starbutton.setChecked(true);
        } else {
            starbutton.setChecked(false);
        }
        // The favourite star is hidden for units whose active value is above 1.
        if (mech.get_active() > 1) {
            starbutton.setVisibility(View.GONE);
        } else {
            starbutton.setVisibility(View.VISIBLE);
        }

        myrootview.findViewById(R.id.detail_pdf).setVisibility(View.VISIBLE);


        variants = mech.get_varnt();
        if (mf.dontshowinvalid) {
            variants = variants.replace("(Invalid)", "");
        }

        // Builds the upper-case title: "&acute;" and "&uml;" both become a backtick and
        // underscores become spaces, so name "Atlas" with variant "AS7_D" gives "ATLAS AS7 D".
        String completename = (mech.get_name() + " " + variants).replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase();

        //Standard name title
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname), completename);

        String itemp = mech.get_tech();
        // Keeps the text after the first "/", trimmed; with tech "A / B" this gives "B", and with
        // no "/" indexOf returns -1 so the whole string is kept.
        itemp = itemp.substring(itemp.indexOf("/") + 1).trim();

        String weightclass = "";
        // Integer division by 20 picks the class: mass 55 gives 2 and Medium, mass 100 gives 5 and
        // Assault. Case 0 covers masses below 20 and is renamed by unit type, 1 to Battle Armor
        // and 2 to Protomech; masses of 120 or more match no case and stay empty until the check
        // below.
        switch (mech.get_mass() / 20) {
            case 0:
                weightclass = "Light";
                if(mech.get_utype() == 1) weightclass = "Battle Armor";
                if(mech.get_utype() == 2) weightclass = "Protomech";
                break;
            case 1:
                weightclass = "Light";
                break;
            case 2:
                weightclass = "Medium";
                break;
            case 3:
                weightclass = "Heavy";
                break;
            case 4:
            case 5:
                weightclass = "Assault";
                break;
        }

        // Any mass over 100 becomes Superheavy, overriding the Assault result that masses from 101
        // to 119 got above.
        if (mech.get_mass() > 100) {
            weightclass = "Superheavy";
        }
        itemp += (mech.get_tech().contains("Clan") ? " Clan" : " Inner Sphere");
        // Subtitle example: tech "X / Clan", config "Quad", mass 55 gives "Clan Clan Quad Medium",
        // since the tail of the tech string and the Clan or Inner Sphere word are both appended.
        itemp += " " + (mech.get_config().contains("Quad") ? "Quad " : "") + weightclass;


        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig), itemp);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name), completename);
        MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle), itemp);

        myrootview.findViewById(R.id.unitdetailscroll).scrollTo(0,0);


        this.unitimage.setVisibility(View.GONE);
        this.downloadimageprogressbar.setVisibility(View.GONE);

        LoadImage();

        LinearLayout baseoverviewcontainer = (LinearLayout) myrootview.findViewById(R.id.unit_basicparams);
        LinearLayout c = (LinearLayout) myrootview.findViewById(R.id.unit_basicparams);
        // The parameter table is cleared first so a new unit never appends to the previous unit's
        // rows.
        c.removeAllViews();
        String source = "";
        int mul_id = 0;
        String introduction = "";
        String era_name = "";
        String rules = mech.get_rules();

        source = mech.get_source();
        // A non-null subtro is appended to the source as "source / subtro".
        if(mech.get_subtro()!=null) source+= " / " + mech.get_subtro();
        FactionInfo factions = mf.db.getFactionInfo(mech.get_id(),mech.getMf_type(),mech.get_utype());
        if (factions != null) {
            mul_id = factions.getMul_id();
            introduction = factions.getIntroduction();
            try {
                // An introduction that parses to 0 is shown as "N/A"; a value that does not parse
                // as an integer is kept as it is.
                if(Integer.parseInt(factions.getIntroduction()) == 0) introduction="N/A";
            }catch(Exception e){

            }

            // Non-empty rules from the faction data replace the unit's own rules; the extra Rules
            // row below is added only when they differ.
            if(factions.rules != null && factions.rules.length()> 0) rules = factions.rules;
            era_name = factions.getEra_name();
            if(factions.getSources() != null && factions.getSources().size() > 0){
                String sources = "";
                for(SourceInfo s : factions.getSources()){
                    sources+="\n" + s.getSource_desc();
                }

                // Sources are collected with a leading newline each, so substring(1) drops the
                // first one; sources "A" and "B" give "A\nB".
                if(sources.length() > 0) source = sources.substring(1);
            }
        }


        Integer[] bpfieldid = {R.id.unitdetail_mfid, R.id.unitdetail_mulid};
        // The row with the two ids is added only when user_ttl is above 399.
        if(mf.mfc.user_ttl > 399) {
            MFDatabaseHelper.AddMultipeDetailRow(bpfieldid, getActivity(), c, new String[]{"Mech Factory ID", "Master Unit List ID"}, new String[]{Integer.toString(mech.get_id()), Integer.toString(mul_id)}, true, true);
        }

        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_source, getActivity(), c, "Source", source, true, false);
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_introduction, getActivity(), c, "Introduction", introduction, true,true);
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_era, getActivity(), c, "Era", era_name, true,true);
        if(!rules.equals(mech.get_rules())) {
            MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_mulrules, getActivity(), c, "Rules", rules, true, false);
        }
        // Each drill-down row runs a search on its field when tapped. Text values go through
        // escapeSqlString and a LIKE match, so a value containing a quote keeps the query well
        // formed; numeric values are inserted directly.
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_tech, getActivity(), c, "Tech", mech.get_tech(), true, false, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(tech like '%" + escapeSqlString(mech.get_tech()) + "%')");
            }
        });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_rules, getActivity(), c, "Design level", mech.get_rules(), true, false, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(rules like '%" + escapeSqlString(mech.get_rules()) + "%')");
            }
        });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_config, getActivity(), c, "Config", mech.get_config(), true, false, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(config like '%" + escapeSqlString(mech.get_config()) + "%')");
            }
        });
        
        // Unit type 1 shows its weight in kilograms and searches on mass_in_kg; every other type
        // shows tons and searches on mass.
        if(mech.get_utype()==1){
            MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_weight, getActivity(), c, "Weight", MFCommon.dc.format(mech.getMass_in_kg()) + " kg", true, false, new MFDatabaseHelper.OnClick() {
                @Override
                public void onClick() {
                    mf.DrillDownQuery("(mass_in_kg =" + mech.getMass_in_kg() + ")");
                }
            });
        }else {
            MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_weight, getActivity(), c, "Tonnage", MFCommon.dc.format(mech.get_mass()) + " tons", true, false, new MFDatabaseHelper.OnClick() {
                @Override
                public void onClick() {
                    mf.DrillDownQuery("(mass =" + mech.get_mass() + ")");
                }
            });
        }
       
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_chassis, getActivity(), c, "Chassis", mech.get_chassistype(), true, false, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                // The search collapses a doubled "Endo Steel Endo Steel" to one "Endo Steel"
                // before matching, while the row still shows the text as stored.
                String extra = mech.get_chassistype().replace("Endo Steel Endo Steel","Endo Steel");
                mf.DrillDownQuery("(chassistype like '%" + escapeSqlString(extra) + "%')");
            }
        });

        // Unit type 1 gets no engine row. For the others the name has a doubled "XL XL" collapsed
        // and every occurrence of the rating's digits removed, and the rating is put in front
        // instead; the tap searches by rating only.
        if(mech.get_utype()!=1) {
            String engineType = mech.get_enginename();
            engineType = engineType.replace("XL XL", "XL");
            engineType = engineType.replace(Integer.toString(mech.get_enginerating()),"");

            MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_engine, getActivity(), c, "Engine", Integer.toString(mech.get_enginerating()) + " " + engineType, true, false, new MFDatabaseHelper.OnClick() {
                @Override
                public void onClick() {
                    mf.DrillDownQuery("(enginerating=" + mech.get_enginerating() + ")");
                }
            });
        }
        //Speed handling, changes for BA
        Double walk = (double)mech.getNum_walking();
        Double run = (double)mech.getNum_running();
        try {
            // Walking text may carry a bracketed second value; only the part before "[" is parsed,
            // so "4[6]" gives 4. A value that does not parse keeps the numeric default.
            if (!mech.get_walking().contains("[")) {
                walk = Double.parseDouble(mech.get_walking());
            } else {
                walk = Double.parseDouble(mech.get_walking().substring(0, mech.get_walking().indexOf("[")));
            }
        }catch(Exception e){

        }


        String running;
        // Speeds are converted by multiplying by 10.8 into km/h. A plain running value uses the
        // numeric field, so 8 gives "86.4"; a bracketed value such as "8[10]" gives "86.4
        // [108.0]". If either part fails to parse, the numeric default or the unbracketed result
        // is kept.
        if (!mech.get_running().contains("[")) {
            run = (double)mech.getNum_running();
            running = String.format("%.1f",run * 10.8);
        } else {
            try {
                running = String.format("%.1f", Double.parseDouble(mech.get_running().substring(0, mech.get_running().indexOf("["))) * 10.8);
            } catch (Exception e) { running = String.format("%.1f", run * 10.8); }
            try {
                running += " [" + String.format("%.1f", (Double.parseDouble(mech.get_running().substring(mech.get_running().indexOf("[") + 1, mech.get_running().indexOf("]"))) * 10.8)) + "]" ;
            }catch(Exception e){

            }
        }


        Integer[] speedfields = {R.id.unitdetail_walking,R.id.unitdetail_running};
        // Unit type 1 shows only a walking row, searchable by its exact walking text; other types
        // show walking and running side by side with no search.
        if(mech.get_utype()!=1) {
            MFDatabaseHelper.AddMultipeDetailRow(speedfields, getActivity(), c, new String[]{"Walking Speed", "Running Speed"}, new String[]{String.format("%.1f",walk * 10.8) + " km/h", running + " km/h"}, true, true);
        }else{
            MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_walking, getActivity(), c, "Walking Speed", String.format("%.1f",walk * 10.8) + " km/h", true, false, new MFDatabaseHelper.OnClick() {
                @Override
                public void onClick() {
                    mf.DrillDownQuery("(walking='" + escapeSqlString(mech.get_walking()) + "')");
                }
            });
        }

        boolean hasjj = false;
        try{
            // Only the first character of the jumping text is tested: "5" counts as having jump
            // jets, "0" does not, and a non-digit or empty value throws and counts as none.
            if(Integer.parseInt(mech.get_jumping().substring(0,1)) != 0) hasjj = true;
        }catch(Exception e){
        }

        if(hasjj) {
            String jump = mech.get_jumping();
            // The jump jet maker is appended only when it is not empty; the search still matches
            // on the jumping text alone.
            if (mech.get_jumpjetmanufacturer().length() > 0)
                jump += " " + mech.get_jumpjetmanufacturer();

            MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_jump, getActivity(), c, "Jump Jets", jump, true, false, new MFDatabaseHelper.OnClick() {
                @Override
                public void onClick() {
                    mf.DrillDownQuery("(jumping='" + escapeSqlString(mech.get_jumping()) + "')");
                }
            });
        }else{
            MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_jump, getActivity(), c, "Jump Jets", "None", true, false, new MFDatabaseHelper.OnClick() {
                @Override
                public void onClick() {
                    mf.DrillDownQuery("(jumping='0')");
                }
            });
        }
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_armortype, getActivity(), c, "Armor Type", mech.get_armor_manufacturer(), true, false, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(armor_manufacturer like '%" + escapeSqlString(mech.get_armor_manufacturer()) + "%')");
            }
        });

        String weaponconfig = "";

        // Each weapon becomes a tab-indented line "count name [location]" with its name passed
        // through NormalizeWeaponName; lines are joined by newlines with none before the first.
        for (MechWeapon weapon : mech.get_Mech_weapons()) {
                if (weaponconfig.length() != 0) {
                    weaponconfig += "\n";
                }

                weaponconfig += "\t" + weapon.get_weaponcnt() + " " + MechCommon.NormalizeWeaponName(weapon.get_weaponname()) + " [" + weapon.get_weaponloc() + "]";
        }

        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_armament, getActivity(), c, "Armament", weaponconfig, true, false);
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_manufacturer, getActivity(), c, "Manufacturer", mech.get_manufacturer(), true, true, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(manufacturer like '%" + escapeSqlString(mech.get_manufacturer()) + "%')");
            }
        });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_location, getActivity(), c, "Factory Location(s)", mech.get_location(), true, true, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(location like '%" + escapeSqlString(mech.get_location()) + "%')");
            }
        });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_communicationsystem, getActivity(), c, "Communication System", mech.get_communicationsystem(), true, true, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(communicationsystem like '%" + escapeSqlString(mech.get_communicationsystem()) + "%')");
            }
        });
        MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_targetingsystem, getActivity(), c, "Targeting System", mech.get_targetingsystem(), true, true, new MFDatabaseHelper.OnClick() {
            @Override
            public void onClick() {
                mf.DrillDownQuery("(targetingsystem like '%" + escapeSqlString(mech.get_targetingsystem()) + "%')");
            }
        });
        MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_design_notes, getActivity(), c, "Design Notes", mech.get_notes(), true,true);

        // The quirk row is added only when the unit has at least one quirk.
        if(mech.design_quirks != null && mech.design_quirks.size() > 0){
            MFDatabaseHelper.AddSingleDetailContentRow(R.id.unitdetail_design_quirks, getActivity(), c, "Design Quirks", MFCommon.RefreshQuirks(mech.design_quirks,getActivity()), false, false);
        }

        SetVariantTable(mech);
        // The faction card is shown only when faction data was found; otherwise it is hidden so no
        // previous unit's table stays visible.
        if( factions != null ){
            myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.VISIBLE);
            SetFactionTable((LinearLayout) myrootview.findViewById(R.id.factioninfo),factions);
        }else{
            myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.GONE);
        }

        this.downloadfluffprogressbar.setVisibility(View.GONE);
        // Stored text is shown directly when the unit has some and it needs no update, or when its
        // id is above 99999. Otherwise, if online, logged in and downloads are allowed, it is
        // fetched; failing that, an overview longer than five characters is still shown; with
        // none, the download button appears only while online.
        if (mech.HasAnyFluff() == true && ((!MFCommon.isFluffUpdateNeeded(mech.getLastfluffupd())) || mech.get_id()>99999)) {
            DisplayFluff();
        } else {
            if (MFCommon.isOnline(getActivity()) && MFCommon.get_Preference("pref_mflogin", getActivity()) && MFCommon.get_Preference("pref_downloadfluff", getActivity())) {
                LoadFluff();
            }else if (mech.get_overview() != null && mech.get_overview().length()>5){
                DisplayFluff();

            } else {
                if (MFCommon.isOnline(getActivity())) {
                    this.downloadfluffbutton.setVisibility(View.VISIBLE);
                } else {
                    this.downloadfluffbutton.setVisibility(View.GONE);
                }
            }
        }

        // Comments and reports are attached only for ids below LOCAL_ID_START; the share and sim
        // dialogs treat ids at or above it as custom designs not yet synced.
        if(mech.get_id() < DatabaseHandler.LOCAL_ID_START) {
            this.mf.mfc.AddComment((LinearLayout) myrootview.findViewById(R.id.mfcomments), UNIT_TYPE_PREFIX, this.currentid);
            this.mf.mfc.AddReport((LinearLayout) myrootview.findViewById(R.id.mfreports), UNIT_TYPE_PREFIX, this.currentid, "Report this unit");
        }

        myrootview.findViewById(R.id.unitdetail_actionbar).setVisibility(View.VISIBLE);

        FrameLayout maindetaillayout = (FrameLayout) myrootview.findViewById(R.id.nodetaillayout);
        // The placeholder is hidden and the detail layout shown, each only when its visibility
        // would change.
        if (maindetaillayout.getVisibility() != View.GONE) {
            maindetaillayout.setVisibility(View.GONE);
        }
        LinearLayout maindetaillayout2 = (LinearLayout) myrootview.findViewById(R.id.unitdetaillayout);
        if (maindetaillayout2.getVisibility() != View.VISIBLE) {
            maindetaillayout2.setVisibility(View.VISIBLE);
        }

        SetButtorBarButtonVisibility();
        View selectbutton = myrootview.findViewById(R.id.unitselectbutton);
        selectbutton.setVisibility(mf.selectormode ? View.VISIBLE : View.GONE);

        return mech;
    }

    /**
     * Rebuilds the five text sections into the text block, keeping each row in its field, and
     * fills the variants text table. It reads everything from mech, so it must run after the text
     * has been stored on the unit.
     */
    public void DisplayFluff(){

        LinearLayout c = flufftext;
        c.removeAllViews();

        overview_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_overview, getActivity(), c, "Overview", mech.get_overview(), true);
        capabilities_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_capabilities, getActivity(), c, "Capabilities", mech.get_capabilities(), true);
        deployment_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_deployment, getActivity(), c, "Deployment", mech.get_deployment(), true);
        battlehistory_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_battlehistory, getActivity(), c, "Battle History", mech.get_battlehistory(), true);
        notable_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_notable, getActivity(), c, "Notable warriors", mech.get_notable(), true);

        MFDatabaseHelper.SetVariantTable(getActivity(), (LinearLayout) myrootview.findViewById(R.id.unit_variants), "Variants", mech.get_variants(), true);

    }

    /**
     * Fetches the unit's background text when logged in and online. The request address is the
     * text service path plus the hex form of the encrypted unit id; an exception while building it
     * is reported as a failed download.
     */
    public void LoadFluff(){
        if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline()) {
            String address = MFCommon.FLUFFWS_PATH_MECH;
            String hash = Integer.toString(mech.get_id());
            try {
                address += MCrypt.bytesToHex(new MCrypt().encrypt(hash));
                new UnitDetail.DownloadFluffTask(getActivity(), mech, UNIT_TYPE_PREFIX,  flufftext, downloadfluffprogressbar, downloadfluffbutton, new UnitDetail.OnDownloadFluffFinished() {
                    @Override
                    public void onDownloadFinished() {
                        // The download may bring a new picture list, so the gallery is reset
                        // before the text is displayed.
                        ResetPictureSwitcher();
                        DisplayFluff();
                    }
                }).execute(address);
            } catch (Exception e) {
                mf.mfc.NotifyUser(getString(R.string.downloadfailed));

            }
        } else {
            mf.mfc.NotifyUser(getString(R.string.notloggedin));

        }

    }

    /**
     * Downloads the main picture, with the second picture name passed alongside, into unitimage,
     * and resets the gallery when it finishes; a null or empty picture name shows the placeholder
     * image instead.
     */
    public void LoadImage() {
        if (mech.get_picturefile() != null) {
            String url = mech.get_picturefile();
            String url2 = mech.get_secondpic();
            if (mech.get_picturefile().length() > 0) {
                new PictureCache.DownloadImageTask(getActivity(), mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar, new PictureCache.DownloadImageTask_AsyncResponse() {
                    @Override
                    public void processFinish(List<Integer> ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
                        ResetPictureSwitcher();
                    }
                }).execute(url, url2, UNIT_TYPE_PREFIX + Integer.toString(mech.get_utype()));
            } else {
                ResetUnitImage();
            }
        } else {
            ResetUnitImage();
        }

    }

    /**
     * Makes the image visible again with the placeholder, as refreshDetail hides it before
     * loading.
     */
    public void ResetUnitImage() {
        this.unitimage.setVisibility(View.VISIBLE);
        this.unitimage.setImageResource(EMPTY_IMAGE_RESOURCE);
    }


    /**
     * Splits the unit's picture list into picarray on the "XRNX" separator and resets to the first
     * picture. Both arrows stay hidden for zero or one picture; with two or more only the next
     * arrow shows. Nothing happens while there is no unit or no view.
     */
    public void ResetPictureSwitcher() {
        if (mech != null) {
            if (myrootview != null) {
                if (mech.get_picfiles() != null) {
                    picarray = mech.get_picfiles().split("XRNX");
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
    }
    private void handleScrollOnTitle(int scrollY) {
        mToolbar = myrootview.findViewById(R.id.unittoolbar);

        // Once the scroll offset reaches the header's measured height the collapsed toolbar fades
        // in; scrolling back above it fades it out. For a header 300 pixels tall, an offset of 300
        // or more shows it.
        if (scrollY >= (myrootview.findViewById(R.id.unitheadercontainer)).getMeasuredHeight()){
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
     * Fades the view from transparent to opaque for VISIBLE, the reverse for any other value.
     * fillAfter keeps the final alpha once the animation ends; the view's visibility property
     * itself is not changed.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    public boolean EditUnit() {
        // A stored user id of "9999" gets an error dialog instead of the editor; otherwise the
        // editor opens with a flag set when the unit is superheavy or a tripod.
        if (mf.mfc.get_PreferenceString("pref_userid").equals("9999")) {
            MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Mech Editor", "Error", getActivity());
        } else {
            mf.EditMech("Default",mech.get_id(),mech.get_utype(),(mech.superheavy || mech.tripod) );
        }
        return true;
    }

    public boolean PrintUnit() {
        // The PDF is requested by unit id and the stored type, with the file name looked up from
        // the database.
        mf.mfc.DownloadPDF(mech.get_id(), this.currenttype, mf.db.getFileName(this.currentid, mech.get_utype()));
        return true;
    }

    public boolean  AddUnitToRoster(){
        mf.AddToRoster(mech);
        return true;
    }

    /**
     * Superheavy or tripod units, then unit types other than 0, then ids at or above
     * LOCAL_ID_START are each turned away with a dialog; only a unit passing all three checks
     * starts the simulator.
     */
    public boolean SimUnit() {
        if (mech.get_mass() > 100 || mech.get_config().contains("Tripod")) {
            MFCommon.ShowDialog("Superheavy and Tripod Mechs cannot be used in simulations", "Error", getActivity());
        } else {
            if(mech.get_utype()!=0){
                MFCommon.ShowDialog("Battle armors and Protomechs are not allowed in simulations", "Error", getActivity());
                return true;
            }

            if(mech.get_id() < DatabaseHandler.LOCAL_ID_START) {
                Intent SimIntent = new Intent(getActivity(), MFSim.class);
                SimIntent.putExtra("hu.cylevik.mfportable.constraint", "0");
                SimIntent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(mech.get_id()));
                String variants = mech.get_varnt();
                // The simulator receives the same "(Invalid)" stripping as the title when the host
                // hides invalid designs.
                if (mf.dontshowinvalid) {
                    variants = variants.replace("(Invalid)", "");
                }
                SimIntent.putExtra("hu.cylevik.mfportable.selectedmechname", mech.get_name() + " " + variants);
                SimIntent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(mech.get_id()));
                // CLEAR_TOP removes any activities above an existing simulator instance in the
                // task so it is brought back to the top.
                SimIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(SimIntent);
            }
            else{
                MFCommon.ShowDialog("Unsynced Custom Mechs cannot be used in simulations", "Error", getActivity());
            }

        }
        return true;
    }

    public boolean ShareUnit() {
        // Only units with ids below LOCAL_ID_START can be shared; the text sent is the share
        // prefix followed by the unit id.
        if(mech.get_id() < DatabaseHandler.LOCAL_ID_START) {
            Intent sendIntent = new Intent();
            String msg = MFCommon.SHARE_MECH + mech.get_id();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Mech"));
        }else{
            MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
        }
        return true;
    }

    public boolean ExportUnit() {
        mf.mfc.ShowExport(mech,mech.get_utype());
        return true;
    }

    public boolean SelectUnit() {
        mf.SelectMech();
        return true;
    }

    /**
     * Lists every variant of the unit's name from the database as a row followed by a divider.
     * Each entry is split on "XBX" and must yield at least six parts, used as name, id and four
     * descriptions. The row for the shown unit is highlighted and gets no click handler; the
     * others open their unit by the id stored in the row's tag.
     */
    public void SetVariantTable(MechDetail mech) {
        List<String> variants = mf.db.getMechVariants(mech.get_name(), mf.dontshowinvalid);

        LinearLayout c = (LinearLayout) myrootview.findViewById(R.id.unit_variantstable);
        c.removeAllViews();

        for (String v : variants) {
            LinearLayout layout2 = (LinearLayout) View.inflate(getActivity(), R.layout.database_detail_varianttablerow2, null);

            String[] vars = v.split("XBX");
            String myname = vars[0];
            TextView tvn = (TextView) layout2.findViewById(R.id.varianttable_name);
            String myid = "";
            // The id is added under the name only when user_ttl is above 499.
            if(mf.mfc.user_ttl > 499){
                myid = "\nID: " + vars[1];
            }

            layout2.setTag(vars[1]);
            tvn.setText(MFDatabaseHelper.CleanField(myname) + myid);

            ((TextView) layout2.findViewById(R.id.varianttable_desc1)).setText(MFCommon.fromHtml(vars[2]).toString());
            ((TextView) layout2.findViewById(R.id.varianttable_desc2)).setText(MFCommon.fromHtml(vars[3]).toString());
            ((TextView) layout2.findViewById(R.id.varianttable_desc3)).setText(MFCommon.fromHtml(vars[4]).toString());
            ((TextView) layout2.findViewById(R.id.varianttable_desc4)).setText(MFCommon.fromHtml(vars[5]).toString());
            if (vars[1].equals(Integer.toString(mech.get_id()))) {
                layout2.setBackgroundColor(0xFFD0F0D0);
            } else {
                layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                            // The id is read back from the tag set above; a tag that does not
                            // parse is ignored and nothing opens.
                            int id = Integer.parseInt(view.getTag().toString());
                            mf.ShowMech(id, 0);
                        } catch (Exception e) {
                        }
                    }

                });
            }
            c.addView(layout2);
            c.addView((LinearLayout) View.inflate(getActivity(), R.layout.database_divider, null));


        }
    }
    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; "it's" becomes
     * "it''s". String.valueOf turns a null into the text "null" rather than throwing.
     */
    private static String escapeSqlString(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Clears the container and adds the generated faction table when one is produced; the table is
     * generated once for the null test and again for the view that is added.
     */
    public void SetFactionTable(LinearLayout container, FactionInfo factions){
        container.removeAllViews();
        if (factions.GenerateFactionInfoTable(getActivity()) != null) {
            container.addView(factions.GenerateFactionInfoTable(getActivity()));
        }

    }


    /**
     * Background task that downloads the unit's background text from a URL, stores the parts on
     * the shown unit, optionally saves them and redraws the text block.
     */
    private class DownloadFluffTask extends AsyncTask2 {

        UnitDetail unit;
        final LinearLayout fluff;
        LinearLayout downloadfluffbutton;
        LinearLayout downloadfluffprogressbar;
        String[] fluffarray;


        public DownloadFluffTask(UnitDetail unit, LinearLayout _fluff, LinearLayout downloadfluffprogressbar, LinearLayout downloadfluffbutton) {

            this.unit = unit;
            this.fluff = _fluff;
            this.downloadfluffprogressbar = downloadfluffprogressbar;
            this.downloadfluffbutton = downloadfluffbutton;

        }


        @Override
        protected void onPreExecute() {

            // The button is disabled and the spinner shown before the request, so the same
            // download cannot be started twice from the button.
            downloadfluffbutton.setEnabled(false);
            downloadfluffprogressbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            String url_to_has = params[0];
            try {
                URL url = new URL(url_to_has);

                URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
                conn.setReadTimeout(30000);

                String fetchUrlString = "";
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream())
                );
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        fetchUrlString += line;
                    }
                } finally {
                    reader.close();
                }
                fluffarray = fetchUrlString.split("XNX");
                return fetchUrlString;
            } catch (Exception e) {
                return "err:downloadfailed";
            }

        }

        @Override
        protected void onPostExecute(String result) {

            // Results are dropped when the activity is finishing, since the views and dialogs
            // below belong to it.
            if ((getActivity() != null) && (getActivity().isFinishing())) {
                return;
            }
            try {

                if (result == null || result.contains("err:downloadfailed")) {
                    mf.mfc.NotifyUser(getString(R.string.downloadfailed));
                } else {
                    if (fluffarray != null) {
                        // At least six parts are needed; they map in order to overview,
                        // capabilities, deployment, variants, battle history and notable warriors,
                        // each cleaned of markup. A shorter response changes nothing.
                        if (fluffarray.length > 5) {
                            MechDetail mech = MechDetailFragment2.this.mech;
                            mech.set_overview(MFDatabaseHelper.CleanField_Html(fluffarray[0]));
                            mech.set_capabilities(MFDatabaseHelper.CleanField_Html(fluffarray[1]));
                            mech.set_deployment(MFDatabaseHelper.CleanField_Html(fluffarray[2]));
                            mech.set_variants(MFDatabaseHelper.CleanField_Html(fluffarray[3]));
                            mech.set_battlehistory(MFDatabaseHelper.CleanField_Html(fluffarray[4]));
                            mech.set_notable(MFDatabaseHelper.CleanField_Html(fluffarray[5]));

                            // A seventh part, when present, replaces the picture list and
                            // refreshes the gallery arrows.
                            if (fluffarray.length > 6 ) {
                                try {
                                    mech.set_picfiles(fluffarray[6]);
                                    ResetPictureSwitcher();
                                }catch(Exception e){

                                }
                            }

                            // The text is saved to the database only when the store-content
                            // preference is on.
                            if (mf.mfc.get_Preference("pref_storecontent")) {
                                mf.db.StoreFluffData(mech, UNIT_TYPE_PREFIX);
                            }

                            DisplayFluff();

                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            try {

                // Runs after success and failure alike, so the spinner is hidden and the button
                // enabled again even when parsing threw.
                downloadfluffprogressbar.setVisibility(View.GONE);
                downloadfluffbutton.setEnabled(true);
            }catch(Exception e){
                e.printStackTrace();
            }


        }
    }


}
