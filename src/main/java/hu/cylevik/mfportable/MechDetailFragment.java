/*
 * Shows one mech's full detail screen inside the host MFMain activity and connects the screen's
 * buttons and action-bar menu to that activity. refreshDetail receives a MechDetail and an id. It
 * stores them and the root view in fields, fills every text field and table from the mech, then
 * loads the picture and the descriptive text, either from the mech itself or in the background.
 * Click handlers, menu actions and the download task all read those shared fields, so
 * refreshDetail has to run before any of them act on a mech. When the fragment is recreated, the
 * mech, id and type come back from the saved bundle and the screen is drawn again.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Is both a Fragment and Serializable, and the serialVersionUID below fixes the serialized form.
 */
public class MechDetailFragment extends Fragment implements Serializable {
    /**
     * Main mech detail Fragment.
     * Renders all the mech details, controls buttons and all the dynamic stuff on Detail screen.
     */

    public static final String ARG_SECTION_NUMBER = "section_number";
    private static final long serialVersionUID = 1L;
    /**
     * Stays -1 until refreshDetail sets it. The share, info and record-sheet buttons use this id
     * rather than mech.get_id().
     */
    int currentid = -1;
    /**
     * Record-sheet type that refreshDetail derives from the configuration: 0 by default, 1 for
     * Power Armor, 2 for ProtoMech. The pdf button passes it to ShowMechRecSheet.
     */
    int currenttype = 0;
    /**
     * Mech currently shown. It is null until refreshDetail or the saved-state restore sets it, and
     * onPrepareOptionsMenu hides every action while it is null.
     */
    MechDetail mech;
    /**
     * Host activity, cast from getActivity in onCreateView. Nearly every method reaches
     * preferences, the database and navigation through it, so it must be set before refreshDetail
     * runs.
     */
    MFMain mf;
    /**
     * onCreateView looks up these views once. refreshDetail, LoadImage and the download task reuse
     * them to toggle the download buttons and progress bars.
     */
    LinearLayout downloadimagebutton;
    LinearLayout downloadfluffbutton;
    ImageView mechimg;
    ProgressBar downloadimageprogressbar;
    ProgressBar downloadfluffprogressbar;
    LinearLayout flufftext;
    /**
     * Menu item references, refreshed on every onPrepareOptionsMenu call.
     */
    MenuItem editbutton;
    MenuItem simbutton;
    MenuItem rosterbutton;
    MenuItem printbutton;
    MenuItem sharebutton;
    MenuItem textbutton;
    /**
     * Root view last passed to refreshDetail. setField, setFieldc, hiderow, showrow and the arrow
     * handlers all look up views through it, so they throw NullPointerException before
     * refreshDetail has run; ResetPictureSwitcher instead returns early.
     */
    View storedrootview;
    /**
     * Picture file names split from mech.get_picfiles() on "XRNX". It is null until
     * ResetPictureSwitcher finds a list, and the arrow handlers index it with currentpic.
     */
    String[] picarray = null;
    // picture
    int currentpic = 0;

    /**
     * Detail scroll container. The download buttons scroll it so the loading picture or text comes
     * into view.
     */
    ScrollView myscrollview;

    /**
     * Charset named in both the MIME type and the encoding argument when setWebField loads HTML
     * into a WebView.
     */
    public static final String RULESENCODING = "utf-8";
    public static String DBRULESENCODING = "windows-1250";

    public MechDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called, so its action-bar items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.mechdetailfragment, menu);
    }

    /**
     * Runs each time the menu is about to be shown, so item visibility follows whichever mech is
     * current. A ProtoMech hides simulate and edit but keeps print and roster. A Tripod hides
     * simulate, edit, print and roster.
     */
    public void onPrepareOptionsMenu(Menu menu) {

        editbutton = (MenuItem) menu.findItem(R.id.action_edit);
        simbutton = (MenuItem) menu.findItem(R.id.action_sim);
        printbutton = (MenuItem) menu.findItem(R.id.action_print);
        sharebutton = (MenuItem) menu.findItem(R.id.action_share);
        textbutton = (MenuItem) menu.findItem(R.id.action_textformat);
        rosterbutton = (MenuItem) menu.findItem(R.id.action_addtoroster);

        if (mech != null) {
            if (mech.get_config().contains("Tripod") || mech.get_config().contains("ProtoMech")) {
                simbutton.setVisible(false);
                editbutton.setVisible(false);
            } else {
                simbutton.setVisible(true);
                editbutton.setVisible(true);
            }

            // Any unit type other than 0 also hides simulate, even when the configuration check
            // above made it visible.
            if (mech.get_utype() != 0) {
                simbutton.setVisible(false);
            }

            if (mech.get_config().contains("Tripod")) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Format code shared by print and text export. Power Armor gives 1 and ProtoMech gives 2;
        // ProtoMech wins when both appear because it is checked second.
        int reportformat = 0;// 0-pdf, 1-bspdf, 2-pmpdf

        switch (id) {
            case R.id.action_edit:
                // Editor
                if (mech.get_mass() > 100 || mech.get_config().contains("Tripod")) {
                    MFCommon.ShowDialog("Superheavy and Tripod 'Mechs are incompatible with Editor",
                            "Error", getActivity());
                } else {
                    // Opens the editor with the fixed name "Default", the mech id and the unit
                    // type. Only mechs of 100 tons or less that are not Tripods get here.
                    mf.EditMech("Default", mech.get_id(), mech.get_utype());
                }
                return true;
            case R.id.action_addtoroster:
                mf.AddToRoster(mech);
                return true;
            case R.id.action_sim:
                // Run simulation
                if (mech.get_mass() > 100 || mech.get_config().contains("Tripod")) {
                    MFCommon.ShowDialog("Superheavy and Tripod Mechs cannot be used in simulations",
                            "Error",
                            getActivity());
                } else {
                    // Simulation needs unit type 0 and an id no higher than
                    // DatabaseHandler.LOCAL_ID_START. An id of LOCAL_ID_START + 1 or above gets
                    // the unsynced error instead.
                    if (mech.get_utype() == 0) {
                        if (mech.get_id() > DatabaseHandler.LOCAL_ID_START) {
                            MFCommon.ShowDialog(
                                    "Unsynced Custom Mechs cannot be used in simulations",
                                    "Error",
                                    getActivity());
                        } else {
                            // All extras are passed as strings. The constraint is fixed at "0",
                            // and the selected id also serves as the request id.
                            Intent intent = new Intent(getActivity(), MFSim.class);

                            intent.putExtra("hu.cylevik.mfportable.constraint", "0");
                            intent.putExtra("hu.cylevik.mfportable.selectedid",
                                    Integer.toString(mech.get_id()));
                            String mechvariant = mech.get_varnt();
                            // When the host's dontshowinvalid flag is set, the "(Invalid)" marker
                            // is stripped from the variant before it goes into the name passed to
                            // the simulator.
                            if (mf.dontshowinvalid)
                                mechvariant = mechvariant.replace("(Invalid)", "");
                            intent.putExtra("hu.cylevik.mfportable.selectedmechname",
                                    mech.get_name() + " " + mechvariant);
                            intent.putExtra("hu.cylevik.mfportable.requestid",
                                    Integer.toString(mech.get_id()));
                            // With FLAG_ACTIVITY_CLEAR_TOP, if a simulation activity is already in
                            // the back stack, the activities above it are finished and that
                            // instance receives the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                        }
                    } else
                        MFCommon.ShowDialog(
                                "Battle armors and Protomechs are not allowed in simulations",
                                "Error", getActivity());
                }
                return true;
            case R.id.action_share:
                // Share or copy URL
                if (mech.get_id() < DatabaseHandler.LOCAL_ID_START) {
                    // Only ids below LOCAL_ID_START get a link. The id is appended to a fixed
                    // query URL and handed to the system share chooser as plain text.
                    String urltocopy = "https://mechfactory.example/index.php?call=displaymech&id="
                            + mech.get_id();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, urltocopy);
                    startActivity(Intent.createChooser(sendIntent, "Share Mech"));
                } else
                    MFCommon.ShowDialog(
                            "You have to sync your custom designs to enable sharing",
                            "Warning", getActivity());
                return true;
            case R.id.action_print:
                // Print record sheet
                // 0-pdf, 1-bspdf, 2-pmpdf
                if ((mech.get_config().contains("Power Armor")))
                    reportformat = 1;
                if ((mech.get_config().contains("ProtoMech")))
                    reportformat = 2;

                // A superheavy unit (over 100 tons) is rejected first, then a Tripod. Only the
                // remaining units reach DownloadPDF, which gets the file name mf.db.getFileName
                // returns for currentid and the chosen format.
                if (mech.get_mass() > 100) {
                    MFCommon.ShowDialog(
                            "No record sheets available for superheavy 'Mechs",
                            "Error", getActivity());
                } else {
                    if (mech.get_config().contains("Tripod")) {
                        MFCommon.ShowDialog(
                                "No record sheets available for Tripod 'Mechs", "Error",
                                getActivity());
                    } else {
                        mf.mfc.DownloadPDF(mech.get_id(), reportformat,
                                mf.db.getFileName(currentid, reportformat));
                    }
                }
                return true;
            // Text export uses the same format-code rule as printing but has no superheavy or
            // Tripod restriction.
            case R.id.action_textformat:
                // Text menu
                if ((mech.get_config().contains("Power Armor")))
                    reportformat = 1;
                if ((mech.get_config().contains("ProtoMech")))
                    reportformat = 2;
                // 0-pdf, 1-bspdf, 2-pmpdf

                mf.mfc.ShowExport(mech, reportformat);
                return true;
            default:
                // Returning false lets the activity or other fragments handle items this fragment
                // does not own.
                return false;
        }
    }

    /**
     * Inflates the detail layout and attaches every click handler. The data fields are filled
     * later by refreshDetail, or here when a saved mech is restored. While mech is still null, the
     * mech-dependent visibility checks below are skipped.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mechdetail, container, false);

        // Every later call through mf depends on this cast; a host that is not an MFMain throws
        // ClassCastException.
        mf = (MFMain) getActivity();

        mf.mfc.setBG(rootView);

        // Both picture arrows start hidden. ResetPictureSwitcher shows the next arrow only when
        // the mech has more than one picture.
        rootView.findViewById(R.id.mechimage_next).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.mechimage_prev).setVisibility(View.INVISIBLE);

        // When the graphic banner preference is off, the drawable is cleared and a flat colour is
        // set instead.
        if (!mf.get_Preference("pref_graphicbanner")) {
            rootView.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
            rootView.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xBB000000);
        } else
            rootView.findViewById(R.id.mechdetailbanner).setBackgroundResource(
                    R.drawable.detailbackground);

        myscrollview = ((ScrollView) rootView.findViewById(R.id.mechdetailscroll));

        final ToggleButton favbutton = (ToggleButton) rootView.findViewById(R.id.favbutton);
        downloadimagebutton = (LinearLayout) rootView.findViewById(R.id.downloadimagebutton);
        downloadfluffbutton = (LinearLayout) rootView.findViewById(R.id.downloadfluffbutton);
        downloadimageprogressbar = (ProgressBar) rootView
                .findViewById(R.id.downloadimageprogressbar);
        downloadfluffprogressbar = (ProgressBar) rootView.findViewById(R.id.downloadfluffprogressbar);
        mechimg = (ImageView) rootView.findViewById(R.id.mechimage);

        flufftext = (LinearLayout) rootView.findViewById(R.id.fluffblock);

        // Flips the favourite flag between 0 and 1 on the in-memory mech. It then updates the
        // favourites through mf.mff and the star through SetStarOnMech with the same value.
        favbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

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

        downloadimagebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                // The scroll is posted to a Handler so it runs after this click handler returns.
                // In landscape it targets the picture panel instead of the image itself.
                try {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            int myy = (int) storedrootview.findViewById(R.id.mechimage).getY();
                            if (mf.screenorientation.contains("land"))
                                myy = (int) storedrootview.findViewById(R.id.picturepanel).getY();
                            myscrollview.smoothScrollTo(0, myy);
                        }
                    });
                } catch (Exception e) {

                }

                // The scroll request and the image download start together. LoadImage returns
                // silently when the mech has no picture file.
                MechDetailFragment.this.LoadImage();
            }
        });

        downloadfluffbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                // Fluff is fetched only when the device is online and the login preference is set;
                // otherwise the user gets the not-logged-in notice.
                if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
                    try {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Scrolls to the top of the fluff block so the progress bar and
                                // the text that follows are in view.
                                int myy = (int) storedrootview.findViewById(R.id.fluffblock).getY();
                                myscrollview.smoothScrollTo(0, myy);
                            }
                        });
                    } catch (Exception e) {

                    }
                    MechDetailFragment.this.LoadFluff();
                } else {
                    mf.NotifyUser(getString(R.string.notloggedin));
                }
            }
        });

        LinearLayout sharebutton = (LinearLayout) rootView.findViewById(R.id.detail_share);

        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                // Same share rule as the menu action, but based on currentid instead of
                // mech.get_id(); refreshDetail sets both from the same call.
                if (currentid < DatabaseHandler.LOCAL_ID_START) {
                    String urltocopy = "https://mechfactory.example/index.php?call=displaymech&id="
                            + currentid;

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, urltocopy);
                    startActivity(Intent.createChooser(sendIntent, "Share Mech"));

                } else {
                    MFCommon.ShowDialog(
                            "You have to sync your custom designs to enable sharing. "
                                    + "Go into your Editor and use the circular arrow button on taskbar to sync.",
                            "Warning", getActivity());
                }

            }
        });

        LinearLayout infobutton = (LinearLayout) rootView.findViewById(R.id.detail_info);

        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                mf.ShowMechOnWeb(currentid);
            }
        });

        LinearLayout pdfbutton = (LinearLayout) rootView.findViewById(R.id.detail_pdf);

        pdfbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                // Passes the id and the type code (0, 1 or 2) that refreshDetail computed.
                mf.ShowMechRecSheet(currentid, currenttype);
            }
        });

        // Only applies when a mech is already set. refreshDetail applies the same pdf-button rule
        // on every load.
        if (mech != null) {
            if (mech.get_mass() > 100 || mech.get_config().contains("Tripod")) {
                pdfbutton.setVisibility(View.GONE);
            } else {
                pdfbutton.setVisibility(View.VISIBLE);
            }
        }

        // Restores the screen after recreation. This has to come after the view lookups above,
        // because refreshDetail uses mechimg, the progress bars and the download buttons. A null
        // saved mech leaves the screen unfilled.
        if (savedInstanceState != null) {
            currentid = savedInstanceState.getInt("currentid");
            currenttype = savedInstanceState.getInt("currenttype");
            MechDetail savedmech = (MechDetail) savedInstanceState.getSerializable("mech");

            if (rootView != null && savedmech != null)
                refreshDetail(savedmech, currentid, rootView);
        }

        // In selector mode a select button appears that calls mf.SelectMech, and the edit button
        // is removed.
        if (mf.selectormode) // Selector mode
        {
            ImageButton smallbutton = (ImageButton) rootView
                    .findViewById(R.id.mechselectbutton);
            smallbutton.setVisibility(View.VISIBLE);
            smallbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.buttonanim));

                    mf.SelectMech();
                }
            });
            rootView.findViewById(R.id.editmechbutton).setVisibility(View.GONE);
        } else {
            if (mech != null) {
                // Edit is offered only for configurations without "Armor", "Power" or "Proto" and
                // a mass of 100 or less. refreshDetail later overwrites this using only the mass
                // and "Proto" checks.
                if (!mech.get_config().contains("Armor") && mech.get_mass() <= 100
                        && !mech.get_config().contains("Power")
                        && !mech.get_config().contains("Proto"))
                    rootView.findViewById(R.id.editmechbutton).setVisibility(View.VISIBLE);
                else
                    rootView.findViewById(R.id.editmechbutton).setVisibility(View.GONE);
            }
        }

        rootView.findViewById(R.id.editmechbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A stored user id equal to "9999" blocks the editor before any mech check.
                if (mf.mfc.get_PreferenceString("pref_userid").equals("9999")) {
                    MFCommon.ShowDialog(
                            "You need a valid Mech Factory username and at least one login to use the Mech Editor",
                            "Error", getActivity());
                } else {

                    if (mech.get_mass() > 100 || mech.get_config().contains("Tripod")) {
                        MFCommon.ShowDialog(
                                "Superheavy and Tripod 'Mechs are incompatible with Editor", "Error",
                                getActivity());
                    } else {
                        // Uses mf.selectedid, not currentid, as the id to edit.
                        mf.EditMech("Default", mf.selectedid, mech.get_utype());
                    }
                }
            }
        });

        // Steps back one picture, wrapping from index 0 to the last. It passes an empty alternate
        // name and "M" plus the unit type to the download task.
        rootView.findViewById(R.id.mechimage_prev).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currentpic--;

                if (currentpic < 0)
                    currentpic = picarray.length - 1;

                new PictureCache.DownloadImageTask(mf, mf.mfc, true,
                        mf.mfc.get_Preference("pref_storepictures"), mechimg, downloadimagebutton,
                        downloadimageprogressbar)
                        .execute(picarray[currentpic], "", "M" + Integer.toString(mech.get_utype()));

                // After a step back, next is always shown; prev hides only when the index is 0.
                storedrootview.findViewById(R.id.mechimage_next).setVisibility(View.VISIBLE);
                if (currentpic == 0)
                    storedrootview.findViewById(R.id.mechimage_prev).setVisibility(View.INVISIBLE);
                else
                    storedrootview.findViewById(R.id.mechimage_prev).setVisibility(View.VISIBLE);

            }
        });
        // Steps forward one picture and shows prev. next hides when the index reaches the last
        // element of picarray.
        rootView.findViewById(R.id.mechimage_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currentpic++;

                if (currentpic > picarray.length)
                    currentpic = 0;

                new PictureCache.DownloadImageTask(mf, mf.mfc, true,
                        mf.mfc.get_Preference("pref_storepictures"), mechimg, downloadimagebutton,
                        downloadimageprogressbar)
                        .execute(picarray[currentpic], "", "M" + Integer.toString(mech.get_utype()));

                storedrootview.findViewById(R.id.mechimage_prev).setVisibility(View.VISIBLE);
                if (currentpic == picarray.length - 1)
                    storedrootview.findViewById(R.id.mechimage_next).setVisibility(View.INVISIBLE);
                else
                    storedrootview.findViewById(R.id.mechimage_next).setVisibility(View.VISIBLE);
            }
        });

        // On first creation this returns at once because mech and storedrootview are still null.
        // After a restore it reapplies the arrow state for the restored mech.
        ResetPictureSwitcher();

        return rootView;
    }

    /**
     * Writes the bundle that onCreateView reads back: the whole mech through Java serialization,
     * so MechDetail must be Serializable, plus the id and type.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            // Saving enough so we can redraw UI later.

            bundle.putSerializable("mech", mech);
            bundle.putInt("currentid", currentid);
            bundle.putInt("currenttype", currenttype);
        } catch (Exception ex) {
            Log.e("detail:saveoninstance", ex.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Uses the fragment's current view, so it has to be called after onCreateView has returned
     * one; getView() is null before that.
     */
    public MechDetail refreshDetail(MechDetail mech, int id) {
        return refreshDetail(mech, id, getView());
    }

    /**
     * Loads one mech into the screen. Every later step writes through storedrootview, so the three
     * field assignments come first. Returns the same mech it was given.
     */
    public MechDetail refreshDetail(MechDetail mech, int id, View rootView) {
        // The detail help is shown only once: the first call sets the preference, so later calls
        // skip it.
        if (!mf.mfc.get_Preference("firstrun_mechdetail")) {
            mf.ShowHelp_Detail();
            mf.mfc.set_Preference("firstrun_mechdetail", true);
        }

        this.mech = mech;
        this.currentid = id;
        storedrootview = rootView;

        // Picture state is cleared before ResetPictureSwitcher, which rebuilds picarray from the
        // new mech and may show the next arrow.
        currentpic = 0;
        picarray = null;
        ResetPictureSwitcher();

        // Scrolls back to the top so a new mech does not open at the previous mech's scroll
        // position.
        storedrootview.findViewById(R.id.mechdetailscroll).scrollTo(0, 0);

        if (mech.get_mass() > 100 || mech.get_config().contains("Tripod"))
            storedrootview.findViewById(R.id.detail_pdf).setVisibility(View.GONE);
        else
            storedrootview.findViewById(R.id.detail_pdf).setVisibility(View.VISIBLE);

        final ToggleButton favbutton = (ToggleButton) storedrootview.findViewById(R.id.favbutton);

        if (mech.get_Fav() == 1) {
            favbutton.setChecked(true);
        } else {
            favbutton.setChecked(false);
        }

        // The favourite toggle is hidden when get_active() is above 1.
        if (mech.get_active() > 1) {
            favbutton.setVisibility(View.GONE);
        } else {
            favbutton.setVisibility(View.VISIBLE);
        }

        String mechvariant = mech.get_varnt();
        if (mf.dontshowinvalid)
            mechvariant = mechvariant.replace("(Invalid)", "");

        // Joins name and variant, replaces the accent codes and underscores, then upper-cases the
        // text. setField's own replacements then run on the already converted string.
        setField(R.id.fullname,
                (mech.get_name() + " " + mechvariant).replace("&acute;", "`").replace("&uml;", "`")
                        .replace("_", " ").toUpperCase());

        // Keeps the text after the first "/". With no "/", indexOf gives -1 and +1 makes it 0, so
        // the whole string is kept. Example: "A / B" becomes "B".
        String techstring = mech.get_tech()
                .substring(mech.get_tech().indexOf("/") + 1)
                .trim();
        String weightclass = "";
        // Weight class in 20-ton bands. 55 gives band 2, Medium; 20 gives 1, Light; 80 and 100
        // give 4 and 5, both Assault. Masses 0 to 19 are Light unless the configuration marks
        // Battle Armor or Protomech.
        int chid = mech.get_mass() / 20;
        switch (chid) {
            case 0:
                weightclass = "Light";
                if (mech.get_config().contains("Armor"))
                    weightclass = "Battle Armor";
                if (mech.get_config().contains("ProtoMech"))
                    weightclass = "Protomech";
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
                weightclass = "Assault";
                break;
            case 5:
                weightclass = "Assault";
                break;
        }
        // Applied after the switch, so any mass over 100 becomes Superheavy whatever band it falls
        // in.
        if (mech.get_mass() > 100)
            weightclass = "Superheavy";
        // Example: tech "Clan / Z", config "Quad" and mass 55 give "Z Clan Quad Medium".
        techstring = techstring + " " + (mech.get_tech().contains("Clan") ? "Clan" : "IS") + " "
                + (mech.get_config().contains("Quad") ? "Quad " : "") + weightclass;

        setField(R.id.fullconfig, techstring);

        // The type letter and currenttype go together: M/0 by default, B/1 for Power Armor, P/2
        // for ProtoMech. B switches tonnage to kilograms and hides the engine and running rows.
        String configtype = "M";
        currenttype = 0;
        if ((mech.get_config().contains("Power Armor"))) {
            configtype = "B";
            currenttype = 1;
        }
        if ((mech.get_config().contains("ProtoMech"))) {
            configtype = "P";
            currenttype = 2;
        }
        String sourcestring = mech.get_source();
        if (mech.get_subtro() != null)
            sourcestring = sourcestring + " / " + mech.get_subtro();
        // setFieldc gets a SQL-like filter fragment to use as its drill-down query. escapeLiteral
        // doubles single quotes so a value containing ' stays inside its quoted literal.
        setFieldc(R.id.tech, mech.get_tech(),
                "(tech like '%" + escapeLiteral(mech.get_tech()) + "%')");
        setFieldc(R.id.config, mech.get_config(),
                "(config like '%" + escapeLiteral(mech.get_config()) + "%')");
        if (!configtype.equals("B")) {

            // Battle armor shows mass_in_kg with a kg suffix and a matching filter; other units
            // show tons.
            setFieldc(R.id.tonnage, Integer.toString(mech.get_mass()) + "t",
                    "(mass =" + mech.get_mass() + ")");
        } else
            setFieldc(R.id.tonnage, Integer.toString(mech.getMass_in_kg()) + "kg",
                    "(mass_in_kg =" + mech.getMass_in_kg() + ")");
        // A doubled "Endo Steel Endo Steel" is collapsed in both the label and the filter, so the
        // filter matches the shown text.
        setFieldc(R.id.chassis,
                mech.get_chassistype().replace("Endo Steel Endo Steel", "Endo Steel"),
                "(chassistype like '%"
                        + escapeLiteral(mech.get_chassistype().replace("Endo Steel Endo Steel", "Endo Steel")) + "%')");
        if (!configtype.equals("B")) {
            // The rating is removed from the engine name because it is printed in front. Name "XL
            // 300" with rating 300 becomes "XL ", shown as "300 XL ".
            String enginetype = mech.get_enginename().replace("XL XL", "XL");

            String enginesize = Integer.toString(mech.get_enginerating());
            enginetype = enginetype.replace(enginesize, "");
            setFieldc(R.id.powerplant,
                    Integer.toString(mech.get_enginerating()) + " "
                            + enginetype, "(enginerating="
                            + mech.get_enginerating() + ")");
            showrow(R.id.tableRow05);
        } else {
            hiderow(R.id.tableRow05);
        }
        // Walking text may carry a bracketed part; only the number before "[" is used. Example:
        // "5[6]" parses as 5 and shows 54.0 km/h.
        double walkingspeed = 0;
        if (!mech.get_walking().contains("["))
            walkingspeed = Double.parseDouble(mech.get_walking());
        else
            walkingspeed = Double.parseDouble(mech.get_walking().substring(0, mech.get_walking().indexOf("[")));

        String runningspeed = "";
        // Running speed keeps both numbers: "8[10]" becomes "86.4 [108.0]". If the part before "["
        // does not parse, getNum_running() is used instead. String.format uses the default locale,
        // so the decimal separator follows the device.
        if (!mech.get_running().contains("["))
            runningspeed = String.format("%.1f", Double.parseDouble(mech.get_running()) * 10.8);
        else {
            try {
                runningspeed = String.format("%.1f", Double.parseDouble(mech.get_running().substring(0, mech.get_running().indexOf("["))) * 10.8);
            } catch (Exception e) { runningspeed = String.format("%.1f", mech.getNum_running() * 10.8); }
            runningspeed = runningspeed + " ["
                    + String.format("%.1f", Double.parseDouble(mech.get_running().substring(mech.get_running().indexOf("[") + 1, mech.get_running().indexOf("]"))) * 10.8) + "]";
        }

        setFieldc(R.id.walkingspeed, String.format("%.1f", (walkingspeed * 10.8)) + " km/h",
                "(walking='" + escapeLiteral(mech.get_walking()) + "')");

        if (!configtype.equals("B")) {
            setFieldc(R.id.runningspeed, runningspeed + " km/h", "(running='"
                    + escapeLiteral(mech.get_running()) + "')");
            showrow(R.id.tableRow07);
        } else {
            hiderow(R.id.tableRow07);
        }

        // Only the first character is parsed. An empty or non-digit jumping value leaves 0 and
        // shows "none"; "4" shows the value with any manufacturer appended.
        int jumpnum = 0;
        try {
            jumpnum = Integer.parseInt(mech.get_jumping().substring(0, 1));
        } catch (Exception ex) {
        }

        if (jumpnum == 0) {
            setFieldc(R.id.jumpjets, "none", "(jumping='"
                    + escapeLiteral(mech.get_jumping()) + "')");
        } else {
            String jumpjets = mech.get_jumping();
            if (mech.get_jumpjetmanufacturer().length() > 0)
                jumpjets = jumpjets + " "
                        + mech.get_jumpjetmanufacturer();

            setFieldc(R.id.jumpjets, jumpjets, "(jumping='"
                    + escapeLiteral(mech.get_jumping()) + "')");
        }

        setFieldc(R.id.armortype, mech.get_armor_manufacturer(), "(armor_manufacturer like '%"
                + escapeLiteral(mech.get_armor_manufacturer()) + "%')");
        // One line per weapon: count, normalized name and location in brackets, with lines joined
        // by newlines. Count 2 and location "RA" give "2 <name> [RA]".
        String weapons = "";
        for (MechWeapon mw : mech.get_Mech_weapons()) {
            if (weapons.length() != 0)
                weapons = weapons + "\n";
            weapons += mw.get_weaponcnt() + " "
                    + MechCommon.NormalizeWeaponName(mw.get_weaponname()) + " [" + mw.get_weaponloc() + "]";
        }
        setField(R.id.armament, weapons);
        setFieldc(R.id.manufacturer, mech.get_manufacturer(), "(manufacturer like '%"
                + escapeLiteral(mech.get_manufacturer()) + "%')");
        setFieldc(R.id.location, mech.get_location(),
                "(location like '%" + escapeLiteral(mech.get_location()) + "%')");
        setFieldc(R.id.commsystem, mech.get_communicationsystem(), "(communicationsystem like '%"
                + escapeLiteral(mech.get_communicationsystem()) + "%')");
        setFieldc(R.id.targsystem, mech.get_targetingsystem(), "(targetingsystem like '%"
                + escapeLiteral(mech.get_targetingsystem()) + "%')");

        // Each returned string is one variant with its fields joined by "XBX": index 0 is the
        // name, 1 the id, 2 to 5 the descriptions. A string with fewer than six parts throws
        // ArrayIndexOutOfBoundsException.
        List<String> detailstrings = mf.db.getMechVariants(mech.get_name(), mf.dontshowinvalid);

        TableLayout varianttable = (TableLayout) storedrootview.findViewById(R.id.varianttable);
        // Cleared first so rows from the previously shown mech do not remain.
        varianttable.removeAllViews();
        int cnt = 0;

        for (String variantstring : detailstrings) {
            final TableRow tr = (TableRow) View.inflate(getActivity(), R.layout.varianttablerow, null);
            tr.setTag(cnt);

            final String[] vari = variantstring.split("XBX");

            String idstring = "";
            // The id line is added only when mf.mfc.user_ttl exceeds 499.
            if (mf.mfc.user_ttl > 499)
                idstring = "\n" + "ID: " + vari[1];

            String varianttext = vari[0];
            ((TextView) tr.findViewById(R.id.varianttable_name)).setText(CleanField(varianttext)
                    + idstring);
            ((TextView) tr.findViewById(R.id.varianttable_desc1)).setText(MFCommon.fromHtml(
                    vari[2]).toString());
            ((TextView) tr.findViewById(R.id.varianttable_desc2)).setText(MFCommon.fromHtml(
                    vari[3]).toString());
            ((TextView) tr.findViewById(R.id.varianttable_desc3)).setText(MFCommon.fromHtml(
                    vari[4]).toString());
            ((TextView) tr.findViewById(R.id.varianttable_desc4)).setText(MFCommon.fromHtml(
                    vari[5]).toString());

            // Other variants open their mech through ShowMech with 0 as the second argument; a
            // non-numeric id is swallowed by the catch.
            if (!vari[1].equals(Integer.toString(mech.get_id()))) // the current mech gets no click handler
                tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.buttonanim));

                            mf.ShowMech(Integer.parseInt(vari[1]), 0);
                        } catch (Exception ex) {

                        }

                    }
                });
            else
                tr.setBackgroundColor(0xFFD0F0D0);

            // Each variant row is followed by a border row, so the table holds two children per
            // variant.
            varianttable.addView(tr);
            varianttable.addView(
                    (TableRow) View.inflate(getActivity(), R.layout.varianttablerow_border, null));
            cnt++;
        }

        setFieldc(R.id.design_level, mech.get_rules(), "(rules like '%" + escapeLiteral(mech.get_rules()) + "%')");

        // Faction info decides whether the introduction, rules, era and faction rows are shown;
        // null hides them all.
        FactionInfo factioninfo = mf.db.getFactionInfo(
                mech.get_id(), mech.getMf_type(), mech.get_utype());

        if (factioninfo != null) {
            storedrootview.findViewById(R.id.introduction_row)
                    .setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.rules_row)
                    .setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.era_row)
                    .setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.era_row)
                    .setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.textView_factioninfo)
                    .setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.factioninfo)
                    .setVisibility(View.VISIBLE);

            setField(R.id.mul_id, Integer.toString(factioninfo.getMul_id()));

            String introducedstring = factioninfo.getIntroduction();
            // An introduction of "0" shows as "N/A". A non-numeric introduction keeps -1 from the
            // failed parse and is shown as it is.
            int introducedint = -1;
            try {
                introducedint = Integer.parseInt(factioninfo.getIntroduction());
            } catch (Exception ex) {
            }

            setFieldc(R.id.introduction, introducedint == 0 ? "N/A" : introducedstring,
                    "(fi.intro='" + escapeLiteral(factioninfo.getIntroduction()) + "')");

            setFieldc(R.id.rules, factioninfo.getRules(),
                    "(fi.rules = '" + escapeLiteral(factioninfo.getRules()) + "')");
            setField(R.id.era, factioninfo.getEra_name());

            ((LinearLayout) storedrootview.findViewById(R.id.factioninfo))
                    .removeAllViews();

            // The generated table is added only when it is non-null.
            if (factioninfo.GenerateFactionInfoTable(getActivity()) != null)
                ((LinearLayout) storedrootview.findViewById(R.id.factioninfo)).addView(
                        factioninfo.GenerateFactionInfoTable(getActivity()));
        } else {
            storedrootview.findViewById(R.id.introduction_row)
                    .setVisibility(View.GONE);
            storedrootview.findViewById(R.id.rules_row)
                    .setVisibility(View.GONE);
            storedrootview.findViewById(R.id.era_row)
                    .setVisibility(View.GONE);
            storedrootview.findViewById(R.id.era_row)
                    .setVisibility(View.GONE);
            storedrootview.findViewById(R.id.textView_factioninfo)
                    .setVisibility(View.GONE);

            ((LinearLayout) storedrootview.findViewById(R.id.factioninfo))
                    .removeAllViews();

            storedrootview.findViewById(R.id.factioninfo)
                    .setVisibility(View.GONE);
        }

        // Sources come from the faction info when it lists any. Otherwise one row shows the mech's
        // own source, followed by " / " and get_subtro() when that is non-null.
        boolean needsimplesource = true;

        ((LinearLayout) storedrootview.findViewById(R.id.source)).removeAllViews();

        if (factioninfo != null && factioninfo.getSources() != null
                && factioninfo.getSources().size() > 0) {
            needsimplesource = false;

            for (SourceInfo si : factioninfo.getSources()) {
                LinearLayout tr = (LinearLayout) View.inflate(getActivity(), R.layout.sourcetablerow, null);
                ((TextView) tr.findViewById(R.id.sourcename)).setText(si.getSource_desc());
                ((LinearLayout) storedrootview.findViewById(R.id.source)).addView(tr);
            }
        }

        if (needsimplesource) {
            LinearLayout tr = (LinearLayout) View.inflate(getActivity(), R.layout.sourcetablerow, null);
            ((TextView) tr.findViewById(R.id.sourcename)).setText(sourcestring);
            ((LinearLayout) storedrootview.findViewById(R.id.source)).addView(tr);
        }

        // The id rows appear only when user_ttl exceeds 399. The MUL id field was filled above
        // whenever faction info exists.
        if (mf.mfc.user_ttl > 399) {
            setField(R.id.mf_id, Integer.toString(mech.get_id()));
            storedrootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.VISIBLE);
        } else {
            storedrootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.GONE);
            storedrootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.GONE);
        }

        // The picture and its progress bar are hidden before deciding. With a picture file name,
        // the download starts at once if the download preference is on; otherwise the download
        // button is shown.
        mechimg.setVisibility(View.GONE);

        downloadimageprogressbar.setVisibility(View.GONE);

        if (mech.get_picturefile() != null && mech.get_picturefile().length() > 0) {
            if (mf.mfc.get_Preference("pref_downloadimage"))
                LoadImage();
            else
                downloadimagebutton.setVisibility(View.VISIBLE);
        } else
            downloadimagebutton.setVisibility(View.GONE);

        flufftext.setVisibility(View.GONE);

        downloadfluffprogressbar.setVisibility(View.GONE);

        // Fluff already on the mech (an overview longer than 5 characters) is shown without a
        // download. Otherwise it is fetched automatically only when online, logged in and the
        // auto-download preference is on; failing that, the manual button appears whenever the
        // device is online.
        if (mech.get_overview() != null && mech.get_overview().length() > 5)
            DisplayFluff();
        else {
            if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")
                    && mf.mfc.get_Preference("pref_downloadfluff"))
                LoadFluff();
            else {
                if (mf.mfc.isOnline())
                    downloadfluffbutton.setVisibility(View.VISIBLE);
                else
                    downloadfluffbutton.setVisibility(View.GONE);
            }
        }

        if (mech.get_id() < DatabaseHandler.LOCAL_ID_START) // comments and reports only for synced designs
        {
            // Passes type "M" and currentid to the shared comment and report builders.
            mf.mfc.AddComment(
                    (LinearLayout) storedrootview.findViewById(R.id.mfcomments),
                    "M", currentid);
            mf.mfc.AddReport(
                    (LinearLayout) storedrootview.findViewById(R.id.mfreports),
                    "M", currentid, "Report this mech");
        }

        // Switches from the placeholder layout to the detail layout; the checks skip setting a
        // visibility that is already in place.
        storedrootview.findViewById(R.id.mechdetail_actionbar).setVisibility(View.VISIBLE);

        LinearLayout nodetail = (LinearLayout) storedrootview
                .findViewById(R.id.nodetaillayout);

        if (nodetail.getVisibility() != View.GONE) {
            nodetail.setVisibility(View.GONE);
        }

        LinearLayout detail = (LinearLayout) storedrootview
                .findViewById(R.id.mechdetaillayout);
        if (detail.getVisibility() != View.VISIBLE) {
            detail.setVisibility(View.VISIBLE);
        }

        // Final edit-button rule, overriding the one from onCreateView: hidden in selector mode,
        // over 100 tons, or for "Proto" configurations.
        if (mech != null && !mf.selectormode) {
            if (mech.get_mass() > 100 || mech.get_config().contains("Proto"))
                storedrootview.findViewById(R.id.editmechbutton).setVisibility(
                        View.GONE);
            else
                storedrootview.findViewById(R.id.editmechbutton).setVisibility(
                        View.VISIBLE);
        } else
            storedrootview.findViewById(R.id.editmechbutton).setVisibility(
                    View.GONE);

        return mech;
    }

    /**
     * Doubles each single quote, so it's becomes it''s. String.valueOf turns a null value into the
     * text "null".
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Both row helpers look up the id through storedrootview and cast it to TableRow, so the id
     * must name a TableRow.
     */
    public void hiderow(int id) {
        TableRow tr = (TableRow) storedrootview.findViewById(id);
        tr.setVisibility(View.GONE);
    }

    public void showrow(int id) {
        TableRow tr = (TableRow) storedrootview.findViewById(id);
        tr.setVisibility(View.VISIBLE);
    }

    /**
     * Decodes "&amp;" first, then the accent codes, and turns underscores into spaces. A null
     * value throws NullPointerException.
     */
    public void setField(int fieldid, String value) {
        TextView outputtext = (TextView) storedrootview.findViewById(fieldid);
        String outputstring = value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`")
                .replace("_", " ");
        outputtext.setText(outputstring);
    }

    /**
     * Cleans the text the same way as setField. When the drill-down preference is on, tapping the
     * text runs mf.DrillDownQuery with i_where.
     */
    public void setFieldc(int fieldid, String value, final String i_where) {
        TextView outputtext = (TextView) storedrootview.findViewById(fieldid);
        String outputstring = value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`")
                .replace("_", " ");
        outputtext.setText(outputstring);
        if (mf.get_Preference("pref_drilldown"))
            outputtext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mf.DrillDownQuery(i_where);
                }
            });
    }

    /**
     * Shows a fluff paragraph and its header only when the text is longer than 10 characters and
     * does not contain "n/a". HTML becomes plain text, backticks become apostrophes and U+FFFD
     * replacement characters are dropped. "N/A" or a 10-character string hides both views.
     */
    public void setFluffField(int fluffid, int textviewid, String value) {
        TextView outputtext = (TextView) storedrootview.findViewById(fluffid);
        TextView fluffheader = (TextView) storedrootview.findViewById(textviewid);
        if (value.length() > 10 && !value.toLowerCase().contains("n/a")) {
            outputtext.setTextSize(mf.mfc.preferedfontsize);
            outputtext.setText(MFCommon.fromHtml(value)
                    .toString().replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`")
                    .replace("_", " ").replace("`", "'").replace("\uFFFD", ""));
            fluffheader.setVisibility(View.VISIBLE);
            outputtext.setVisibility(View.VISIBLE);
        } else {
            fluffheader.setVisibility(View.GONE);
            outputtext.setVisibility(View.GONE);

        }
    }

    /**
     * Renders value as HTML in a WebView with a null base URL and the fixed encoding, after the
     * same entity and underscore replacements.
     */
    public void setWebField(int fluffid, String value) {
        WebView outputtext = (WebView) storedrootview.findViewById(fluffid);
        outputtext.setVerticalScrollBarEnabled(false);
        String outputstring = value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`")
                .replace("_", " ").replace("\uFFFD", "");
        outputtext.loadDataWithBaseURL(null, outputstring, "text/html; charset=" + RULESENCODING,
                RULESENCODING, null);
    }

    /**
     * Fetches a URL through the Firebase Performance wrapper and decodes it into a Drawable. Any
     * failure, including a bad URL or content that is not a stream, returns null. The stream is
     * closed in finally whether or not decoding succeeds.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) FirebasePerfUrlConnection.getContent(new URL(url));
            try {
                return Drawable.createFromStream(is, "src name");
            } finally {
                is.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the six fluff sections from the mech, each hiding itself when too short. The variants
     * header is then forced visible even when its text was hidden.
     */
    public void DisplayFluff() {
        setFluffField(R.id.mechoverview, R.id.textView16, mech.get_overview());
        setFluffField(R.id.mechcapabilities, R.id.textView17, mech.get_capabilities());
        setFluffField(R.id.mechdeployment, R.id.textView18, mech.get_deployment());
        setFluffField(R.id.mechvariants, R.id.textView19, mech.get_variants());
        setFluffField(R.id.mechbattlehistory, R.id.textView20, mech.get_battlehistory());
        setFluffField(R.id.mechnotable, R.id.textView21, mech.get_notable());
        storedrootview.findViewById(R.id.textView19).setVisibility(View.VISIBLE);
        flufftext.setVisibility(View.VISIBLE);

        // For power armor with deployment text, tries to read a weight and a cost out of that
        // text.
        if (mech.get_deployment().length() > 5 && mech.get_config().contains("Power")) {
            String extractstring = mech.get_deployment();
            int startpoint = -1;
            int costpoint = -1;
            int endpoint = -1;

            double costofarmor = -1;
            int weightofarmor = -1;

            // Both markers are searched in lower case, so their case in the text does not matter.
            startpoint = extractstring.toLowerCase().indexOf("maximum weight");
            costpoint = extractstring.toLowerCase().indexOf("cost:");

            if (startpoint > -1) {
                endpoint = extractstring.toLowerCase().indexOf("kg", startpoint);
                if (endpoint > -1) {
                    try {
                        // Skips 15 characters from the start of "maximum weight" (the phrase plus
                        // one more) and keeps only letters and digits. "Maximum Weight: 450 kg"
                        // yields 450.
                        weightofarmor = Integer.parseInt(extractstring.substring(startpoint + 15, endpoint)
                                .replaceAll("[^A-Za-z0-9]", "").trim());
                    } catch (Exception ex) {

                    }
                }
            }

            if (weightofarmor > -1) {
                if (mf.battletechfragment != null) {
                    // the parsed weight is not displayed
                }
            }

            if (costpoint > -1) {
                endpoint = extractstring.toLowerCase().indexOf("c-bill", costpoint);
                if (endpoint > -1) {
                    try {
                        // Skips the 5 characters of "cost:" and strips everything but letters and
                        // digits. "Cost: 1,234,000 C-Bills" yields 1234000, shown as "1,234,000
                        // C-Bill".
                        costofarmor = Double.parseDouble(extractstring.substring(costpoint + 5, endpoint)
                                .replaceAll("[^A-Za-z0-9]", "").trim());
                    } catch (Exception ex) {

                    }
                }
            }

            // The cost goes to the host's battletechfragment only when it exists; any error there
            // is ignored.
            if (costofarmor > -1 && mf.battletechfragment != null) {
                try {
                    mf.battletechfragment.setField(R.id.bt_cost,
                            String.format("%1$,.0f", costofarmor) + " C-Bill");
                } catch (Exception ex) {

                }
            }

        }
    }

    /**
     * Converts HTML to plain text, trims it, then turns "XBX" markers into <br/> tags.
     */
    public String ClearText(String tobecleared) {
        return MFCommon.fromHtml(tobecleared).toString().trim().replace("XBX", "<br/>");
    }

    /**
     * Starts the background fluff download. The URL carries the mech id after MCrypt.encrypt and
     * MCrypt.bytesToHex. Any exception while building it shows the download-failed notice.
     */
    public void LoadFluff() {

        if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline())
        {
            DownloadFluffTask df;
            String WebFetchDetail;
            String id = Integer.toString(mech.get_id());

            try {
                MCrypt mcrypt = new MCrypt();

                String bytesEncoded = MCrypt.bytesToHex(mcrypt.encrypt(id));

                WebFetchDetail = "https://mechfactory.example/dynmech/ws/mechfluff_ws.php?mechid="
                        + bytesEncoded;

                df = new DownloadFluffTask(flufftext);
                df.execute(WebFetchDetail);
            } catch (Exception ex) {

                mf.NotifyUser(getString(R.string.downloadfailed));
            }
        } else
            mf.NotifyUser(getString(R.string.notloggedin));
    }

    /**
     * Starts the picture download with the main and second picture names and the key "M" plus the
     * unit type. A null file name returns silently; an empty one shows the no-picture notice.
     */
    public void LoadImage() {
        if (mech.get_picturefile() == null)
            return;
        String image_filename = mech.get_picturefile();
        String image_alternate = mech.get_secondpic();
        if (mech.get_picturefile().length() > 0) {
            new PictureCache.DownloadImageTask(getActivity(), mf.mfc, true,
                    mf.mfc.get_Preference("pref_storepictures"), mechimg, downloadimagebutton,
                    downloadimageprogressbar).execute(image_filename, image_alternate, "M"
                    + Integer.toString(mech.get_utype()));
        } else
            mf.NotifyUser(getString(R.string.nopicture));
    }

    /**
     * Hides a row when the value is empty, "0" or contains "n/a". A null value throws inside the
     * try and also hides the row.
     */
    public void CheckToHide(int rowid, String value) {
        TableRow tr = (TableRow) storedrootview.findViewById(rowid);

        try {
            if (value.length() == 0 || value.equals("0") || value.toLowerCase().contains("n/a"))
                tr.setVisibility(View.GONE);
            else
                tr.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            tr.setVisibility(View.GONE);
        }
    }

    /**
     * "&amp;" is decoded before the other entities, so "&amp;acute;" ends up as a backtick.
     */
    public String CleanField(String input) {
        // Also turns <br/> and <br> into newlines and &nbsp; into a space.
        return input.replace("<br/>", "\n").replace("<br>", "\n")
                .replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " ")
                .replace("&nbsp;", " ");
    }

    /**
     * Downloads fluff text on a background thread and writes it into the current mech on the UI
     * thread.
     */
    private class DownloadFluffTask extends AsyncTask<String, Void, String> {

        final LinearLayout image;
        /**
         * Filled by doInBackground and read by onPostExecute; it stays null when the download
         * fails.
         */
        String[] fluffarray;

        public DownloadFluffTask(LinearLayout fluff) {
            this.image = fluff;
        }

        /**
         * Runs on the UI thread before the download: hides the button and shows the progress bar.
         */
        protected void onPreExecute() {
            downloadfluffbutton.setVisibility(View.GONE);
            downloadfluffprogressbar.setVisibility(View.VISIBLE);
        }

        /**
         * Reads the whole response with a 10-second connect timeout and a 15-second read timeout,
         * joining lines with no separator, then splits it on "XNX". Any exception returns the
         * "err:downloadfailed" marker instead.
         */
        protected String doInBackground(String... urls) {
            String weboutput = "";

            String url = urls[0];

            try {
                URL ourl = new URL(url);

                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(ourl.openConnection());
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(15000);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                try {
                    String inputLine;

                    while ((inputLine = in.readLine()) != null)
                        weboutput = weboutput + inputLine;
                } finally {
                    in.close();
                }

                fluffarray = weboutput.split("XNX");

            } catch (Exception ex) {
                weboutput = "err:downloadfailed";
            }
            return weboutput;
        }

        protected void onPostExecute(String weboutput) {
            // Does nothing if the activity is finishing, and the progress bar is left as it was.
            if (getActivity() != null && getActivity().isFinishing())
                return;

            try {
                if (weboutput != null && !weboutput.contains("err:downloadfailed")) {
                    // At least six parts are needed, in this order: overview, capabilities,
                    // deployment, variants, battle history and notable. Fewer parts leave the mech
                    // unchanged with no notice.
                    if (fluffarray != null && fluffarray.length > 5) {

                        mech.set_overview(ClearText(fluffarray[0]));
                        mech.set_capabilities(ClearText(fluffarray[1]));
                        mech.set_deployment(ClearText(fluffarray[2]));
                        mech.set_variants(ClearText(fluffarray[3]));
                        mech.set_battlehistory(ClearText(fluffarray[4]));
                        mech.set_notable(ClearText(fluffarray[5]));

                        // A seventh part holds the picture list, which ResetPictureSwitcher splits
                        // on "XRNX" to turn on the arrows.
                        if (fluffarray.length > 6)
                            try {
                                mech.set_picfiles(fluffarray[6]);
                                ResetPictureSwitcher();
                            } catch (Exception ex) {

                            }

                        // The downloaded text is stored through mf.db only when the storecontent
                        // preference is on.
                        if (mf.get_Preference("pref_storecontent"))
                            mf.db.StoreFluffData(mech);

                        DisplayFluff();
                    }
                } else
                    mf.NotifyUser(getString(R.string.downloadfailed));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs after success and failure alike, so the download button reappears once the task
            // ends.
            try {
                downloadfluffprogressbar.setVisibility(View.GONE);
                downloadfluffbutton.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds picarray from get_picfiles() and shows the next arrow only when there is more than
     * one picture; with one or none, both arrows hide. It returns early while no mech or root view
     * is set. "aXRNXb" gives two entries, index 0, with next shown.
     */
    public void ResetPictureSwitcher() {

        if (mech == null || storedrootview == null)
            return;

        if (mech.get_picfiles() != null) {
            picarray = mech.get_picfiles().split("XRNX");

            if (picarray.length > 1) {
                currentpic = 0;
                storedrootview.findViewById(R.id.mechimage_next).setVisibility(View.VISIBLE);
                storedrootview.findViewById(R.id.mechimage_prev).setVisibility(View.INVISIBLE);
            } else {
                storedrootview.findViewById(R.id.mechimage_next).setVisibility(View.INVISIBLE);
                storedrootview.findViewById(R.id.mechimage_prev).setVisibility(View.INVISIBLE);
            }
        } else {
            storedrootview.findViewById(R.id.mechimage_next).setVisibility(View.INVISIBLE);
            storedrootview.findViewById(R.id.mechimage_prev).setVisibility(View.INVISIBLE);
        }

    }
}
