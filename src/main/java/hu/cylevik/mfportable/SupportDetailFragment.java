/*
 * Shows the full record of one support unit inside an MFSupport host activity and lets the user
 * act on it. refreshDetail is the central entry point: it stores the SupportDetail, the id and the
 * root view in fields, fills every table row, and rebuilds the variant, faction and source lists.
 * It then either loads the picture and text at once or shows download buttons, depending on
 * preferences. The helper setters, the picture switcher and both download paths all reach views
 * through storedrootview and read support, so they only work after refreshDetail has run. Text
 * sections come from a background download that is split into parts, optionally stored through
 * mf.db, and shown by DisplayFluff.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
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
 * A simple {@link Fragment} subclass.
 */
public class SupportDetailFragment extends Fragment implements Serializable {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    public final static String ARG_SECTION_NUMBER = "section_number";
    public static String DBRULESENCODING = "windows-1250";
    public final static String RULESENCODING = "utf-8";
    private static final long serialVersionUID = 1L;
    //states
    int currentid = -1;
    /**
     * Starts at 6, but refreshDetail resets it to 0, so the record-sheet button normally passes 0
     * once a support is shown.
     */
    int currenttype = 6;
    //controls
    MFSupport mf;
    LinearLayout downloadimagebutton;
    LinearLayout downloadfluffbutton;
    ProgressBar downloadimageprogressbar;
    ProgressBar downloadfluffprogressbar;
    LinearLayout flufftext;
    ScrollView myscrollview;
    ImageView supportimg;
    MenuItem editbutton, simbutton, printbutton, sharebutton, textbutton, rosterbutton;
    /**
     * Filled by ResetPictureSwitcher from support.get_picfiles() split on "XRNX"; null until then.
     * The prev/next handlers index into it with currentpic.
     */
    String[] picarray = null;
    int currentpic = 0;
    /**
     * The root view passed to the most recent refreshDetail; setField, setFieldc, showrow, hiderow
     * and the picture switcher all look views up through it.
     */
    View storedrootview;
    /**
     * Null until refreshDetail or a restore supplies it; onPrepareOptionsMenu uses this null state
     * to decide which menu items are visible.
     */
    SupportDetail support;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would never call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present
        inflater.inflate(hu.cylevik.mfportable.R.menu.mechdetailfragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Items are looked up again on every prepare. Edit and sim stay hidden in both branches,
        // while print, share, text export and roster become visible only once a support is loaded.
        editbutton = menu.findItem(R.id.action_edit);
        simbutton = menu.findItem(R.id.action_sim);
        printbutton = menu.findItem(R.id.action_print);
        sharebutton = menu.findItem(R.id.action_share);
        textbutton = menu.findItem(R.id.action_textformat);
        rosterbutton = menu.findItem(R.id.action_addtoroster);
        if (support != null) {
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled id returns true to consume the event; any other id falls through to false
        // so the host can handle it. These cases use support without a null check, relying on
        // their items being visible only when support is set.
        switch (item.getItemId()) {
            case R.id.action_addtoroster:
                mf.AddToRoster(support);
                return true;

            case R.id.action_edit:
                mf.EditSupport("Default", support.get_id());
                return true;

            case R.id.action_print:
                // Requests the PDF for this support as type 6, with the file name looked up in the
                // database for currentid and type 6.
                mf.mfc.DownloadPDF(support.get_id(), 6, mf.db.getFileName(currentid, 6));
                return true;

            case R.id.action_share:
                // Ids at or above LOCAL_ID_START get a warning dialog instead of a link; any lower
                // id is shared as a plain-text link through the system chooser.
                if (support.get_id() >= DatabaseHandler.LOCAL_ID_START) {
                    MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
                } else {
                    String shareBody = "https://mfsite.example/index.php?call=displaysupport&id=" + support.get_id();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share Support"));
                }
                return true;

            case R.id.action_textformat:
                mf.mfc.ShowExport(support, 6);
                return true;

            // Consumed without doing anything; onPrepareOptionsMenu also keeps this item hidden.
            case R.id.action_sim:
                return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.supportdetail, container, false);
        mf = (MFSupport) getActivity();
        mf.mfc.setBG(rootView);
        // Both picture arrows start hidden; ResetPictureSwitcher shows "next" later if the support
        // has more than one picture.
        rootView.findViewById(R.id.supportimage_next).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.supportimage_prev).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.supportimage_next).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.supportimage_prev).setVisibility(View.INVISIBLE);
        // With the graphic banner preference off, the drawable is removed and a black background
        // with alpha 0xBB (187 of 255) is used instead.
        if (mf.get_Preference("pref_graphicbanner") == false) {
            View detailview = rootView.findViewById(R.id.supportdetailbanner);
            detailview.setBackgroundResource(0);
            detailview.setBackgroundColor(0xBB000000);
        } else {
            rootView.findViewById(R.id.supportdetailbanner).setBackgroundResource(R.drawable.supportdetailbackground);
        }

        myscrollview = (ScrollView) rootView.findViewById(R.id.supportdetailscroll);
        ToggleButton favtoggle = (ToggleButton) rootView.findViewById(R.id.favbutton);
        downloadimagebutton = (LinearLayout) rootView.findViewById(R.id.downloadimagebutton);
        downloadfluffbutton = (LinearLayout) rootView.findViewById(R.id.downloadfluffbutton);
        downloadimageprogressbar = (ProgressBar) rootView.findViewById(R.id.downloadimageprogressbar);
        downloadfluffprogressbar = (ProgressBar) rootView.findViewById(R.id.downloadfluffprogressbar);
        supportimg = (ImageView) rootView.findViewById(R.id.supportimage);
        flufftext = (LinearLayout) rootView.findViewById(R.id.fluffblock);


        // Flips the favourite flag between 1 and 0 on the loaded support, mirrors the change in
        // mf.mff, and updates the star in the activity. It needs support to be set already.
        favtoggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animFadein = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.buttonanim);
                // Start animation
                v.startAnimation(animFadein);
                if (support.get_Fav() == 1) {
                    support.set_Fav(0);
                    mf.mff.RemoveSFav(support.get_id());
                    mf.SetStarOnSupport(0);
                } else {
                    support.set_Fav(1);
                    mf.mff.AddSFav(support.get_id());
                    mf.SetStarOnSupport(1);
                }
            }
        });
        downloadimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Animation animFadein = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.buttonanim);

                // Start animation
                arg0.startAnimation(animFadein);

                // When offline, only a notification is shown and no download starts.
                if (mf.mfc.isOnline()) {

                    try {
                        //Scroll down on our scrollview after downloading the image
                        Handler handler = new Handler();
                        // Posting to a Handler defers the scroll until after the current click
                        // handling finishes. It scrolls to the image's top, or in landscape to the
                        // whole picture panel. Any exception thrown while posting is ignored.
                        handler.post(new Runnable() {
                            public void run() {
                                int offset = (int) storedrootview.findViewById(R.id.supportimage).getY();
                                if (mf.screenorientation.contains("land")) {
                                    //force the scroll to at least show up the whole image picturepanel
                                    offset = (int) storedrootview.findViewById(R.id.picturepanel).getY();
                                }
                                myscrollview.smoothScrollTo(0, offset);
                            }
                        });
                    } catch (Exception e) {
                    }
                    // The image load starts whether or not the scroll was queued.
                    LoadImage();
                } else {
                    mf.NotifyUser(getString(R.string.offline));
                }
            }
        });
        downloadfluffbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Animation animFadein = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.buttonanim);

                // Start animation
                arg0.startAnimation(animFadein);

                // Both the online check and the login preference must pass; if either fails, the
                // same not-logged-in message is shown.
                if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {

                    try {
                        //Scroll down on our scrollview after download (show downloading)
                        int offset = (int) storedrootview.findViewById(R.id.fluffblock).getY();
                        myscrollview.scrollTo(0, offset);
                    } catch (Exception e) {
                    }
                    LoadFluff();
                } else {
                    mf.NotifyUser(getString(R.string.notloggedin));
                }

            }
        });

        //Wire up actionbar buttons !
        LinearLayout b = (LinearLayout) rootView.findViewById(R.id.detail_share);
        // Same rule as the menu share action, but it reads currentid instead of support's id.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animFadein = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.buttonanim);

                // Start animation
                view.startAnimation(animFadein);
                if (currentid >= DatabaseHandler.LOCAL_ID_START) {
                    MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
                } else {
                    String shareBody = "https://mfsite.example/index.php?call=displaysupport&id=" + currentid;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share Support"));
                }
            }
        });
        b = (LinearLayout) rootView.findViewById(R.id.detail_info);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animFadein = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.buttonanim);

                // Start animation
                view.startAnimation(animFadein);
                // Opens the web page for the id currently shown.
                mf.ShowSupportOnWeb(currentid);
            }
        });
        b = (LinearLayout) rootView.findViewById(R.id.detail_pdf);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animFadein = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.buttonanim);

                // Start animation
                view.startAnimation(animFadein);
                // Passes currenttype, which is 0 after any refreshDetail and 6 only before one.
                mf.ShowSupportRecSheet(currentid, currenttype);
            }
        });

        // Restores the values written by onSaveInstanceState and re-renders onto the freshly
        // inflated view. This happens only if a support was saved; refreshDetail then resets
        // currenttype to 0 again.
        if (savedInstanceState != null) {
            currentid = savedInstanceState.getInt("currentid");
            currenttype = savedInstanceState.getInt("currenttype");
            SupportDetail m = (SupportDetail) savedInstanceState.getSerializable("support");
            //Restore the fully loaded instance data.
            if (rootView != null) {
                if (m != null) {
                    refreshDetail(m, currentid, rootView);
                }
            }
        }
        // Hidden here and again at the end of every refreshDetail.
        rootView.findViewById(R.id.editsupportbutton).setVisibility(View.GONE);
        rootView.findViewById(R.id.editsupportbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the stored user id preference equals "9999", the editor is refused with an
                // error dialog; otherwise the activity's selected id is opened for editing.
                if (mf.mfc.get_PreferenceString("pref_userid").equals("9999")) {
                    MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Support Editor", "Error", getActivity());
                } else {
                    mf.EditSupport("Default", mf.selectedid);
                }
            }
        });

        // Steps back one picture and wraps from index 0 to the last index, then loads that picture
        // with the type tag "S" plus the unit type. "Next" becomes visible, and "prev" hides again
        // at index 0. For example, with three pictures at index 1, a click moves to index 0 and
        // hides "prev".
        rootView.findViewById(R.id.supportimage_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentpic--;
                if (currentpic < 0) {
                    currentpic = picarray.length - 1;
                }
                PictureCache.DownloadImageTask m = new PictureCache.DownloadImageTask(mf, mf.mfc, true,
                        mf.mfc.get_Preference("pref_storepictures"), supportimg, downloadimagebutton, downloadimageprogressbar);
                m.execute(picarray[currentpic], "", "S" + Integer.toString(support.get_utype()));
                storedrootview.findViewById(R.id.supportimage_next).setVisibility(View.VISIBLE);
                if (currentpic == 0) {
                    storedrootview.findViewById(R.id.supportimage_prev).setVisibility(View.INVISIBLE);
                } else {
                    storedrootview.findViewById(R.id.supportimage_prev).setVisibility(View.VISIBLE);
                }
            }
        });
        // Steps forward one picture and loads it the same way as "prev". "Prev" becomes visible,
        // and "next" hides once currentpic reaches picarray.length - 1. For example, with three
        // pictures a click from 1 to 2 hides "next".
        rootView.findViewById(R.id.supportimage_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentpic++;
                if (currentpic > picarray.length) {
                    currentpic = 0;
                }
                PictureCache.DownloadImageTask m = new PictureCache.DownloadImageTask(mf, mf.mfc, true,
                        mf.mfc.get_Preference("pref_storepictures"), supportimg, downloadimagebutton, downloadimageprogressbar);
                m.execute(picarray[currentpic], "", "S" + Integer.toString(support.get_utype()));
                storedrootview.findViewById(R.id.supportimage_prev).setVisibility(View.VISIBLE);
                if (currentpic == picarray.length - 1) {
                    storedrootview.findViewById(R.id.supportimage_next).setVisibility(View.INVISIBLE);
                } else {
                    storedrootview.findViewById(R.id.supportimage_next).setVisibility(View.VISIBLE);
                }

            }
        });

        // Does nothing unless support and storedrootview were already set, which here happens only
        // through the restore above.
        ResetPictureSwitcher();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the loaded support and both ids so onCreateView can rebuild the screen; any
        // exception is only logged.
        super.onSaveInstanceState(outState);
        try {
            outState.putSerializable("support", support);
            outState.putInt("currentid", currentid);
            outState.putInt("currenttype", currenttype);
        } catch (Exception e) {
            Log.e("saveoninstancestate", e.getMessage());
        }
    }

    /**
     * Uses the fragment's current view, so it can only be called after onCreateView has returned a
     * view.
     */
    public SupportDetail refreshDetail(final SupportDetail m, final int currentid) {
        return refreshDetail(m, currentid, getView());
    }


    /**
     * Replaces all display state with m and redraws every block of rootview in a fixed order. It
     * returns m unchanged. The first-run help is shown once, because the preference is set to true
     * right after it is shown.
     */
    public SupportDetail refreshDetail(final SupportDetail m, final int currentid, final View rootview) {

        if (mf.mfc.get_Preference("firstrun_mechdetail") == false) {
            mf.ShowHelp_Detail();
            mf.mfc.set_Preference("firstrun_mechdetail", true);
        }
        support = m;
        this.currentid = currentid;
        // Reset to 0 on every refresh, overriding the initial 6.
        currenttype = 0;
        storedrootview = rootview;
        currentpic = 0;
        // Clearing picarray before ResetPictureSwitcher keeps a previous support's pictures from
        // surviving when the new one has no picture list.
        picarray = null;
        ResetPictureSwitcher();
        //make sure to scroll to the top
        storedrootview.findViewById(R.id.supportdetailscroll).scrollTo(0, 0);

        //set up stars
        ToggleButton favtoggle = (ToggleButton) rootview.findViewById(R.id.favbutton);
        if (m.get_Fav() == 1) {
            favtoggle.setChecked(true);
        } else {
            favtoggle.setChecked(false);
        }
        // Joins name and variant with a space, turns entity markers and underscores into readable
        // text, and upper-cases the result. For example, name "Foo_Bar" with variant "A" becomes
        // "FOO BAR A".
        setField(R.id.fullname, (m.get_name() + " " + m.get_varnt())
                .replace("&acute;", "`")
                .replace("&uml;", "`").replace("_", " ").toUpperCase());
        // When the tech string has no "/", indexOf returns -1 and the whole string is kept; the
        // side is "IS" unless tech contains "Clan".
        setField(R.id.fullconfig, m.get_tech().substring(m.get_tech().indexOf("/") + 1).trim() + " " + (!m.get_tech().contains("Clan") ? "IS" : "Clan") + " " + m.get_config());


        // Fallback source text, for example "S1 / S2" when a subtro is present. It is shown only
        // if the faction info supplies no source rows.
        String sources = m.get_source();
        if (m.get_subtro() != null) {
            sources = sources + " / " + m.get_subtro();
        }

        // Each setFieldc call pairs the shown value with a where clause for drill-down. For
        // example, tech "O'X" yields "(tech like '%O''X%')".
        setFieldc(R.id.tech, m.get_tech(), "(tech like '%" + sqlText(m.get_tech()) + "%')");
        setFieldc(R.id.config, m.get_config(), "(config like '%" + sqlText(m.get_config()) + "%')");
        // The displayed tonnage is formatted with MFCommon.dc, while the where clause uses the raw
        // mass value.
        setFieldc(R.id.tonnage, MFCommon.dc.format(m.get_mass()), "(mass =" + m.get_mass() + ")");
        setFieldc(R.id.chassis, m.get_chassistype() + " / " + Integer.toString(m.get_internalpoints()) + " pts", "(chassistype like '%" + sqlText(m.get_chassistype()) + "%')");
        setFieldc(R.id.powerplant, m.get_enginetype(), "(enginetype='" + sqlText(m.get_enginetype()) + "')");

        // Walking and running values may carry a bracketed second figure, for example "5[6]". Only
        // the text before "[" is parsed as the base speed.
        double walkspeed = 0, runspeed = 0;
        String runspeedstring = "";
        if (m.get_walking().contains("[") == false) {
            walkspeed = Double.parseDouble(m.get_walking());
        } else {
            walkspeed = Double.parseDouble(m.get_walking().substring(0, m.get_walking().indexOf("[")));
        }
        if (m.get_running().contains("[") == false) {
            //just convert to final speed
            runspeed = Double.parseDouble(m.get_running());
            // The value is multiplied by 10.8 and formatted to one decimal, so running "8" becomes
            // "86.4". String.format uses the default locale, so the decimal separator can differ.
            runspeedstring = String.format("%.1f", runspeed * 10.8);
        } else {
            runspeed = Double.parseDouble(m.get_running().substring(0, m.get_running().indexOf("[")));
            //convert both the base speed and the bracketed speed
            String bracketspeed = String.format("%.1f", runspeed * 10.8);
            // Both figures are converted, so "8[10]" becomes "86.4 [108.0]". The bracketed text
            // must end with "]" for the substring to work.
            bracketspeed = bracketspeed + " [" + String.format("%.1f", Double.valueOf(m.get_running().substring(m.get_running().indexOf("[") + 1, m.get_running().indexOf("]"))) * 10.8) + "]";
            runspeedstring = bracketspeed;

        }

        setFieldc(R.id.walkingspeed, String.format("%.1f", walkspeed * 10.8) + " km/h", "(curise='" + sqlText(m.get_walking()) + "')");
        setFieldc(R.id.runningspeed, runspeedstring + " km/h", "(running='" + sqlText(m.get_running()) + "')");

        // The jump row is always shown, even when its value is "none".
        showrow(R.id.tableRow07);
        // Shows "none" when jumping is null, empty, or its first character parses to 0, for
        // example "0" or "03".
        if (m.get_jumping() == null || m.get_jumping().length() < 1 || Integer.parseInt(m.get_jumping().substring(0, 1)) == 0) {
            setFieldc(R.id.jumpjets, "none", "(jumping='" + sqlText(m.get_jumping()) + "')");
        } else {
            String js = m.get_jumping();
            // A non-empty jump-jet manufacturer is appended after a space.
            if (m.get_jumpjetmanufacturer().length() > 0) {
                js = js + " " + m.get_jumpjetmanufacturer();
            }
            setFieldc(R.id.jumpjets, js, "(jumping='" + sqlText(m.get_jumping()) + "')");
        }
        // The armor row appears only when the manufacturer text is longer than four characters.
        if (m.get_armor_manufacturer() == null || m.get_armor_manufacturer().length() <= 4) {
            rootview.findViewById(R.id.tableRow09).setVisibility(View.GONE);
        } else {
            rootview.findViewById(R.id.tableRow09).setVisibility(View.VISIBLE);
            setFieldc(R.id.armortype, m.get_armor_manufacturer(), "(armor_manufacturer like '%" + sqlText(m.get_armor_manufacturer()) + "%')");
        }

        String temp = "";
        // Builds one line per weapon as count, normalized name and location, for example "2 Laser
        // [RT]", joined with newlines. An empty list leaves the field blank.
        for (SupportWeapon weapon : m.get_Support_weapons()) {
            if (temp.length() != 0) {
                temp = temp + "\n";
            }
            temp = temp + weapon.get_weaponcnt() + " " + SupportCommon.NormalizeWeaponName(weapon.get_weaponname()) + " [" + weapon.get_weaponloc() + "]";
        }
        setField(R.id.armament, temp);
        setFieldc(R.id.manufacturer, m.get_manufacturer(), "(manufacturer like '%" + sqlText(m.get_manufacturer()) + "%')");
        setFieldc(R.id.location, m.get_location(), "(location like '%" + sqlText(m.get_location()) + "%')");

        //show more sensor detail if possible
        if (m.get_communicationsystem().length() > 3) {
            // The communications row appears only when the text is longer than three characters;
            // the targeting row below uses the same rule.
            rootview.findViewById(R.id.tableRow13).setVisibility(View.VISIBLE);
            setFieldc(R.id.commsystem, m.get_communicationsystem(), "(communicationsystem like '%" + sqlText(m.get_communicationsystem()) + "%')");
        } else {
            rootview.findViewById(R.id.tableRow13).setVisibility(View.GONE);
        }

        if (m.get_targetingsystem().length() > 3) {
            rootview.findViewById(R.id.tableRow14).setVisibility(View.VISIBLE);
            setFieldc(R.id.targsystem, m.get_targetingsystem(), "(targetingsystem like '%" + sqlText(m.get_targetingsystem()) + "%')");
        } else {
            rootview.findViewById(R.id.tableRow14).setVisibility(View.GONE);
        }

        // Existing rows are removed first so repeated refreshes do not stack variant entries.
        List<String> variants = mf.db.getSupportVariants(m.get_name());
        TableLayout varilayout = (TableLayout) rootview.findViewById(R.id.varianttable);
        varilayout.removeAllViews();

        int i = 0;
        for (String vari : variants) {
            TableRow tr = (TableRow) View.inflate(getActivity(), R.layout.varianttablerow, null);
            // Tag the rows with the index Id!
            tr.setTag(i);
            // Each variant string is split on "XBX": segment 0 is the name, segment 1 the id, and
            // segments 2 to 5 are HTML descriptions. So at least six segments are expected.
            String[] seg = vari.split("XBX");

            String idstring = "";
            // When user_ttl is above 499, the variant's id is appended on its own line under the
            // name.
            if (mf.mfc.user_ttl > 499) {
                idstring = "\nID: " + seg[1];
            }
            ((TextView) tr.findViewById(R.id.varianttable_name)).setText(
                    CleanField(seg[0]) + idstring);
            ((TextView) tr.findViewById(R.id.varianttable_desc1)).setText(MFCommon.fromHtml(seg[2]).toString());
            ((TextView) tr.findViewById(R.id.varianttable_desc2)).setText(MFCommon.fromHtml(seg[3]).toString());
            ((TextView) tr.findViewById(R.id.varianttable_desc3)).setText(MFCommon.fromHtml(seg[4]).toString());
            ((TextView) tr.findViewById(R.id.varianttable_desc4)).setText(MFCommon.fromHtml(seg[5]).toString());
            // The variant whose id matches the shown support is tinted light green and gets no
            // click handler. Every other row opens its own id through ShowSupport.
            if (seg[1].equals(Integer.toString(m.get_id()))) {
                tr.setBackgroundColor(0xFFD0F0D0);
            } else {
                tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animFadein = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.buttonanim);

                        // Start animation
                        v.startAnimation(animFadein);
                        mf.ShowSupport(Integer.parseInt(seg[1]), 0);
                    }
                });
            }
            varilayout.addView(tr);
            // A separate border row follows every variant row.
            TableRow tr2 = (TableRow) View.inflate(getActivity(), R.layout.varianttablerow_border, null);
            varilayout.addView(tr2);
            // The index is used only as the row's tag.
            i++;
        }


        // Stays true until at least one faction source row is added, and then controls whether the
        // plain source text is shown.
        boolean fallbacksource = true;
        setFieldc(R.id.design_level, m.get_rules(), "(rules like '%" + sqlText(m.get_rules()) + "%')");

        //Check if we have factioninfo to display (the whole table should go away!)
        FactionInfo fi = mf.db.getFactionInfo(m.get_id(), m.getMf_type(), m.get_utype());


        //fifth display block, FACTIONINFO + EXTRASOURCE
        if (fi != null) {
            // With faction info present, the introduction, rules, era and faction-table views are
            // shown and filled.
            rootview.findViewById(R.id.introduction_row).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.rules_row).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.era_row).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.era_row).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.textView_factioninfo).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.factioninfo).setVisibility(View.VISIBLE);
            setField(R.id.mul_id, Integer.toString(fi.getMul_id()));
            String introduction = fi.getIntroduction();
            // When the introduction parses to exactly 0 it is shown as "N/A". Non-numeric text
            // keeps intint at -1 and is shown as is.
            int intint = -1;
            try {
                intint = Integer.parseInt(fi.getIntroduction());
            } catch (Exception e) {
            }
            setFieldc(R.id.introduction, (intint == 0 ? "N/A" : introduction), "(fi.intro='" + sqlText(fi.getIntroduction()) + "')");
            setFieldc(R.id.rules, fi.getRules(), "(fi.rules = '" + sqlText(fi.getRules()) + "')");
            setField(R.id.era, fi.getEra_name());

            //create a Loyalty Table
            ((LinearLayout) rootview.findViewById(R.id.factioninfo)).removeAllViews();
            // The loyalty table is added only when generation returns non-null; it is generated a
            // second time for the view that is actually added.
            if (fi.GenerateFactionInfoTable(getActivity()) != null) {
                ((LinearLayout) rootview.findViewById(R.id.factioninfo)).addView(fi.GenerateFactionInfoTable(getActivity()));
            }

        } else {
            // Without faction info, the same rows are hidden and the faction container is emptied.
            rootview.findViewById(R.id.introduction_row).setVisibility(View.GONE);
            rootview.findViewById(R.id.rules_row).setVisibility(View.GONE);
            rootview.findViewById(R.id.era_row).setVisibility(View.GONE);
            rootview.findViewById(R.id.era_row).setVisibility(View.GONE);
            rootview.findViewById(R.id.textView_factioninfo).setVisibility(View.GONE);
            ((LinearLayout) rootview.findViewById(R.id.factioninfo)).removeAllViews();
            rootview.findViewById(R.id.factioninfo).setVisibility(View.GONE);
        }


        ((LinearLayout) rootview.findViewById(R.id.source)).removeAllViews();
        // One row is inflated per faction source, and each one clears fallbacksource.
        if (fi != null) {
            if (fi.getSources() != null && fi.getSources().size() > 0) {

                for (SourceInfo si : fi.getSources()) {
                    LinearLayout sourcerow = (LinearLayout) View.inflate(getActivity(), R.layout.sourcetablerow, null);
                    ((TextView) sourcerow.findViewById(R.id.sourcename)).setText(si.getSource_desc());
                    ((LinearLayout) rootview.findViewById(R.id.source)).addView(sourcerow);
                    fallbacksource = false;
                }
            }
        }

        // Used when fi is null or its source list is null or empty.
        if (fallbacksource) {
            LinearLayout sourcerow = (LinearLayout) View.inflate(getActivity(), R.layout.sourcetablerow, null);
            ((TextView) sourcerow.findViewById(R.id.sourcename)).setText(sources);
            ((LinearLayout) rootview.findViewById(R.id.source)).addView(sourcerow);
        }

        //last display block, MFIDs
        if (mf.mfc.user_ttl > 399) {
            // When user_ttl is above 399, the internal id row and the neighbouring row become
            // visible.
            setField(R.id.mf_id, Integer.toString(m.get_id()));
            rootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.VISIBLE);
        } else {
            rootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.GONE);
            rootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.GONE);
        }

        // The image and its progress bar start hidden on each refresh; the branch below decides
        // between auto-loading and showing the download button.
        supportimg.setVisibility(View.GONE);
        downloadimageprogressbar.setVisibility(View.GONE);

        if (m.get_picturefile() != null && m.get_picturefile().length() > 0) {
            //if desired automatically download
            if (mf.mfc.get_Preference("pref_downloadimage")) {
                LoadImage();
            } else {
                downloadimagebutton.setVisibility(View.VISIBLE);
            }
        } else {
            downloadimagebutton.setVisibility(View.GONE);
        }

        // Stored text longer than five characters is shown directly. Otherwise it downloads
        // automatically when online, logged in and auto-download is enabled. If not, the download
        // button appears only while online.
        flufftext.setVisibility(View.GONE);
        downloadfluffprogressbar.setVisibility(View.GONE);
        if (m.get_overview() != null && m.get_overview().length() > 5) {
            //we have stored text
            DisplayFluff();
        } else {
            if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin") &&
                    mf.mfc.get_Preference("pref_downloadfluff")) {
                LoadFluff();
            } else {
                if (mf.mfc.isOnline()) {
                    downloadfluffbutton.setVisibility(View.VISIBLE);
                } else {
                    downloadfluffbutton.setVisibility(View.GONE);
                }

            }
        }

        //Add comments and reports
        if (m.get_id() < DatabaseHandler.LOCAL_ID_START) {
            // Comment and report panels are added, with tag "S", only for ids below
            // LOCAL_ID_START.
            mf.mfc.AddComment((LinearLayout) this.storedrootview.findViewById(R.id.mfcomments), "S", this.currentid);
            mf.mfc.AddReport((LinearLayout) this.storedrootview.findViewById(R.id.mfreports), "S", this.currentid, "Report this support");
        }

        // force the screen to show the correct views and hide others, just for sure
        rootview.findViewById(R.id.supportdetail_actionbar).setVisibility(View.VISIBLE);
        // Switches from the empty placeholder layout to the detail layout, changing visibility
        // only when it differs.
        LinearLayout l = (LinearLayout) rootview.findViewById(R.id.nodetaillayout);
        if (l.getVisibility() != View.GONE) {
            l.setVisibility(View.GONE);
        }
        l = (LinearLayout) rootview.findViewById(R.id.supportdetaillayout);
        if (l.getVisibility() != View.VISIBLE) {

            l.setVisibility(View.VISIBLE);
        }

        rootview.findViewById(R.id.editsupportbutton).setVisibility(View.GONE);
        return m;

    }


    /**
     * Needs storedrootview, and rowid must refer to a TableRow, or the cast fails.
     */
    public void hiderow(int rowid) {
        TableRow t = (TableRow) storedrootview.findViewById(rowid);
        t.setVisibility(View.GONE);
    }

    public void showrow(int rowid) {
        TableRow t = (TableRow) storedrootview.findViewById(rowid);
        t.setVisibility(View.VISIBLE);
    }

    /**
     * "&amp;" is replaced first, so "&amp;acute;" ends as "`"; underscores become spaces.
     */
    public void setField(int id, String value) {
        TextView t = (TextView) storedrootview.findViewById(id);
        // value must be non-null because replace is called on it directly.
        t.setText(value.replace("&amp;", "&")
                .replace("&acute;", "`")
                .replace("&uml;", "`").replace("_", " "));
    }

    /**
     * Applies the same text cleanup as setField. When the drill-down preference is on, tapping the
     * field runs DrillDownQuery with the given where clause.
     */
    public void setFieldc(int id, String value, final String where) {
        TextView t = (TextView) storedrootview.findViewById(id);
        t.setText(value.replace("&amp;", "&")
                .replace("&acute;", "`")
                .replace("&uml;", "`").replace("_", " "));
        if (mf.get_Preference("pref_drilldown")) {
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mf.DrillDownQuery(where);
                }
            });
        }
    }

    /**
     * The section and its label are shown only when the value is longer than ten characters and
     * contains no "n/a" in any case. Backticks are turned into apostrophes after the entity
     * replacements, so "&acute;" ends up as "'". U+FFFD characters are removed.
     */
    public void setFluffField(int id, int idlab, String value) {
        TextView t = (TextView) storedrootview.findViewById(id);
        TextView l = (TextView) storedrootview.findViewById(idlab);
        if (value.length() > 10 && !value.toLowerCase().contains("n/a")) {
            t.setTextSize(mf.mfc.preferedfontsize);
            t.setText(MFCommon.fromHtml(value).toString().replace("&amp;", "&")
                    .replace("&acute;", "`")
                    .replace("&uml;", "`")
                    .replace("_", " ")
                    .replace("`", "'")
                    .replace("\ufffd", ""));
            l.setVisibility(View.VISIBLE);
            t.setVisibility(View.VISIBLE);

        } else {
            l.setVisibility(View.GONE);
            t.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cleaned text as UTF-8 HTML with no base URL and the vertical scrollbar turned off.
     */
    public void setWebField(int id, String value) {
        WebView t = (WebView) storedrootview.findViewById(id);
        t.setVerticalScrollBarEnabled(false);
        final String encoding = "utf-8";
        final String mimeType = "text/html; charset=" + encoding;
        String contents = value.replace("&amp;", "&")
                .replace("&acute;", "`")
                .replace("&uml;", "`").replace("_", " ")
                .replace("\ufffd", "");
        t.loadDataWithBaseURL(null, contents, mimeType, encoding, null);
    }


    /**
     * Returns null on any failure, including a bad URL or a read error. The stream is closed by
     * try-with-resources. It blocks on the network, so it must not run on the main thread.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try (InputStream is = (InputStream) FirebasePerfUrlConnection.getContent(new URL(url))) {
            return Drawable.createFromStream(is, "src name");
        } catch (Exception e) {
            return null;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each of the six sections is shown or hidden by setFluffField's length rule. The variants
     * label is then forced visible again, and the whole block is shown.
     */
    public void DisplayFluff() {
        //Display all the stored text in the flufftext
        setFluffField(R.id.supportoverview, R.id.textView16, support.get_overview());
        setFluffField(R.id.supportcapabilities, R.id.textView17, support.get_capabilities());
        setFluffField(R.id.supportdeployment, R.id.textView18, support.get_deployment());
        setFluffField(R.id.supportvariants, R.id.textView19, support.get_variants());
        setFluffField(R.id.supportbattlehistory, R.id.textView20, support.get_battlehistory());
        setFluffField(R.id.supportnotable, R.id.textView21, support.get_notable());
        storedrootview.findViewById(R.id.textView19).setVisibility(View.VISIBLE);
        flufftext.setVisibility(View.VISIBLE);
    }

    /**
     * Converts HTML to plain text and trims it, then turns the "XBX" separators into "<br/>".
     */
    public String ClearText(String s) {
        //form in format to store in local database (html clean up )
        return MFCommon.fromHtml(s).toString().trim().replace("XBX", "<br/>");
    }

    /**
     * Checks login and connectivity again because it is also called directly. The support id is
     * passed through MCrypt.encrypt and hex-encoded into the query. Any exception while building
     * or starting the task produces a download-failed notice.
     */
    public void LoadFluff() {
        if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline()) {

            String supportid = Integer.toString(support.get_id());
            try {
                MCrypt mcrypt = new MCrypt();
                String resURL = "https://mfsite.example/dynmech/ws/supportfluff_ws2.php?supportid=" + MCrypt.bytesToHex(mcrypt.encrypt(supportid));
                DownloadFluffTask df = new DownloadFluffTask(flufftext);
                df.execute(resURL);

            } catch (Exception e) {
                mf.NotifyUser(getString(R.string.downloadfailed));
            }

        } else {
            mf.NotifyUser(getString(R.string.notloggedin));
        }
    }

    /**
     * Does nothing when the picture file is null and only notifies when it is empty. Otherwise it
     * loads the main and second picture with the type tag "S" plus the unit type.
     */
    public void LoadImage() {

        if (support.get_picturefile() != null) {
            String l = support.get_picturefile();
            String a = support.get_secondpic();

            if (support.get_picturefile().length() > 0) {
                PictureCache.DownloadImageTask m = new PictureCache.DownloadImageTask(mf, mf.mfc, true,
                        mf.mfc.get_Preference("pref_storepictures"), supportimg, downloadimagebutton, downloadimageprogressbar);
                m.execute(l, a, "S" + Integer.toString(support.get_utype()));
            } else {
                mf.NotifyUser(getString(R.string.nopicture));
            }
        }

    }

    /**
     * Downloads the text sections on a background thread. doInBackground fills fluffarray, and
     * onPostExecute reads it on the main thread.
     */
    private class DownloadFluffTask extends AsyncTask<String, Void, String> {
        String[] fluffarray;
        final LinearLayout fluff;

        public DownloadFluffTask(LinearLayout f) {
            fluff = f; //from the calling class
        }


        @Override
        protected void onPreExecute() {
            PreExecute();
        }

        /**
         * Called from onPreExecute on the main thread, so the progress bar replaces the button
         * before the download begins.
         */
        protected void PreExecute() {
            downloadfluffbutton.setVisibility(View.GONE);
            downloadfluffprogressbar.setVisibility(View.VISIBLE);
        }

        /**
         * Reads every line and joins them with no separator between them, then splits the result
         * on "XNX". Any exception replaces the result with the "err:downloadfailed" marker checked
         * in onPostExecute.
         */
        protected String doInBackground(String... urls) {
            String url = urls[0];
            String result = "";
            String line = "";

            try {
                URL fluffurl = new URL(url);
                URLConnection urlc = (URLConnection) FirebasePerfUrlConnection.instrument(fluffurl.openConnection());
                // The connect timeout is 10 seconds and the read timeout is 15 seconds.
                urlc.setConnectTimeout(10000);
                urlc.setReadTimeout(15000);
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                try {
                    while ((line = rd.readLine()) != null) {
                        result += line;
                    }
                } finally {
                    rd.close();
                }
                fluffarray = result.split("XNX");

            } catch (Exception e) {
                result = "err:downloadfailed";
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // Skips all UI work while the activity is finishing.
            if ((getActivity() != null) && getActivity().isFinishing()) {
                // The activity is either being finished or/and destroyed so don't do this
            } else {
                try {
                    if (result == null || result.contains("err:downloadfailed")) {
                        mf.NotifyUser(getString(R.string.downloadfailed));
                    } else {
                        // At least six parts are needed to fill the six sections, in order. A
                        // seventh part holds the picture list, which re-runs the picture switcher.
                        // With fewer than six parts nothing changes and no message is shown.
                        if (fluffarray != null && fluffarray.length > 5) {
                            //ok, weve got good data
                            support.set_overview(ClearText(fluffarray[0]));
                            support.set_capabilities(ClearText(fluffarray[1]));
                            support.set_deployment(ClearText(fluffarray[2]));
                            support.set_variants(ClearText(fluffarray[3]));
                            support.set_battlehistory(ClearText(fluffarray[4]));
                            support.set_notable(ClearText(fluffarray[5]));
                            if (fluffarray.length > 6) {
                                support.set_picfiles(fluffarray[6]);
                                ResetPictureSwitcher();
                            }
                            // The downloaded text is written to the database only when the
                            // store-content preference is on.
                            if (mf.get_Preference("pref_storecontent")) {
                                mf.db.StoreSupportFluffData(support);
                            }

                            DisplayFluff();
                        }
                    }
                } catch (Exception e) {
                    Log.e("supportdetail", e.getMessage());
                }
                // The progress bar is swapped back for the button after every result, success or
                // not.
                try {
                    downloadfluffprogressbar.setVisibility(View.GONE);
                    downloadfluffbutton.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    Log.e("supportdetail", e.getMessage());
                }
            }
        }
    }


    /**
     * Builds the picture URL from the primary name, alternate name and the configured size, then
     * decodes the response into a Bitmap. On any failure it returns null after notifying the user.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        final ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected void PreExecute() {
            downloadimagebutton.setVisibility(View.GONE);
            downloadimageprogressbar.setVisibility(View.VISIBLE);
        }

        protected Bitmap doInBackground(String... urls) {
            //Get primary and secondary
            String imgquery = urls[0];
            String urldisplay = "https://mfsite.example/dynmech/minipic_droid2.php?img=" + imgquery + "&alt=" + urls[1] + "&size=" + mf.mfc.picsize;
            Bitmap mIcon11 = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(
                        urldisplay));
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                mf.NotifyUser_Short("Image download failed");
            }
            return mIcon11;
        }

        /**
         * A null bitmap clears the image; the image view is still made visible and the button
         * restored.
         */
        protected void onPostExecute(Bitmap result) {

            try {
                if ((getActivity() != null) && getActivity().isFinishing()) {
                    // The activity is either being finished or/and destroyed so don't do this
                } else {
                    bmImage.setImageBitmap(result);
                    downloadimageprogressbar.setVisibility(View.GONE);
                    downloadimagebutton.setVisibility(View.VISIBLE);
                    bmImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Hides the row when the field is empty, contains "n/a" in any case, or equals "0". A null
     * field throws inside the try block and also hides the row.
     */
    public void CheckToHide(int k, String field) {
        TableRow t = (TableRow) storedrootview.findViewById(k);
        try {
            if (field.length() == 0 || field.toLowerCase().contains("n/a") || field.equals("0")) {
                t.setVisibility(View.GONE);
            } else {
                t.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            t.setVisibility(View.GONE);
        }
    }

    /**
     * Null passes through unchanged, and concatenation then puts "null" into the clause. For
     * example, "O'Neil" becomes "O''Neil".
     */
    private static String sqlText(String value) {
        //double single quotes for use inside an SQL string literal
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Turns both break forms into newlines and "&nbsp;" into a space, besides the usual entity and
     * underscore replacements.
     */
    public String CleanField(String field) {
        return field.replace("<br/>", "\n").replace("<br>", "\n").replace("&amp;", "&")
                .replace("&acute;", "`")
                .replace("&uml;", "`").replace("_", " ").replace("&nbsp;", " ");
    }

    /**
     * Only acts when a support and a root view exist. The picture list is split on "XRNX". With
     * more than one entry the index resets to 0 and only "next" is shown; with one entry or no
     * list both arrows are hidden.
     */
    public void ResetPictureSwitcher() {
        if (support != null && storedrootview != null) {
            if (support.get_picfiles() != null) {
                //check if the card has backside
                picarray = support.get_picfiles().split("XRNX");

                if (picarray.length > 1) {
                    currentpic = 0;
                    //upside
                    storedrootview.findViewById(R.id.supportimage_next).setVisibility(View.VISIBLE);
                    storedrootview.findViewById(R.id.supportimage_prev).setVisibility(View.INVISIBLE);
                } else {
                    //upside
                    storedrootview.findViewById(R.id.supportimage_next).setVisibility(View.INVISIBLE);
                    storedrootview.findViewById(R.id.supportimage_prev).setVisibility(View.INVISIBLE);
                }
            } else {
                //upside
                storedrootview.findViewById(R.id.supportimage_next).setVisibility(View.INVISIBLE);
                storedrootview.findViewById(R.id.supportimage_prev).setVisibility(View.INVISIBLE);
            }
        }
    }


}
