/*
 * Shows one planet's details inside the hosting MFPlanet activity, with optional downloaded
 * background ("fluff") text and a star map image. refreshDetail fills the header, empties the four
 * detail tables and decides whether to fetch fluff and whether to show the map. LoadFluff starts
 * DownloadFluffTask, whose text HandleInput parses into the Planet's lists and DisplayFluff turns
 * into table rows that open maps, planets, units or content. LoadMapView starts DownloadImageTask
 * on the ismap_map view; when the image arrives, MoveMapToPlanet centres it on the planet, and the
 * zoom buttons and seekbar rescale that same view. The fields planet, currentid, storedrootview
 * and hasmap are shared by all these paths, so refreshDetail must run before any fluff or map
 * call.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.List;

public class PlanetDetailFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 1L;



    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Hosting activity, cast from getActivity() in onCreateView; every handler reaches
     * preferences, notifications, the database and navigation through it.
     */
    MFPlanet mf;
    /**
     * Set true only by MoveMapToPlanet, once a map has been centred; refreshDetail uses it to keep
     * the map open for the next planet, and the image button uses it to choose between loading and
     * hiding.
     */
    boolean hasmap;
    LinearLayout downloadimagebutton;
    LinearLayout downloadfluffbutton;
    ProgressBar downloadfluffprogressbar;
    ImageButton zoomin;
    ImageButton zoomout;
    ImageButton zoomnormal;
    /**
     * currentid stays -1 until refreshDetail runs; the era spinner checks it before reloading a
     * map, and it supplies the id for sharing, the web page, comments and map loads.
     */
    Planet planet; int currentid = -1;
    /**
     * Root view given to the last refreshDetail call; every helper looks its widgets up here, so
     * they cannot work before refreshDetail has stored it.
     */
    View storedrootview;
    ScrollView myscrollview;
    LinearLayout flufftext;
    /**
     * Only saved to and restored from the instance state bundle in the shown code.
     */
    int currenttype=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Reset on each new view; when a saved bundle exists it is overwritten again further down,
        // before refreshDetail reads it.
        hasmap = false;

        View newview = inflater.inflate(R.layout.planetdetail, container,
                false);
        // The host must be an MFPlanet, otherwise this cast throws and the fragment cannot build
        // its view.
        mf = (MFPlanet) getActivity();
        mf.mfc.setBG(newview);
        zoomin = newview.findViewById(R.id.map_zoomin);
        zoomout = newview.findViewById(R.id.map_zoomout);
        zoomnormal = newview.findViewById(R.id.map_zoomnormal);
        // With the graphic banner preference off, the drawable is removed and replaced by a
        // translucent black colour (alpha 0xbb).
        if (!mf.get_Preference("pref_graphicbanner"))
        {
            newview.findViewById(R.id.planetdetailbanner).setBackgroundResource(0);
            newview.findViewById(R.id.planetdetailbanner).setBackgroundColor(0xbb000000);

        }
        else
        {
            newview.findViewById(R.id.planetdetailbanner).setBackgroundResource(R.drawable.planetdetailbackground);

        }
        myscrollview = newview.findViewById(R.id.planetdetailscroll);
        ToggleButton favbutton = newview.findViewById(R.id.favbutton);
        downloadimagebutton = newview.findViewById(R.id.downloadimagebutton);
        downloadfluffbutton = newview.findViewById(R.id.downloadfluffbutton);
        downloadfluffprogressbar = newview.findViewById(R.id.downloadfluffprogressbar);
        flufftext = newview.findViewById(R.id.fluffblock);
        // Toggles the map: with no map loaded it loads era position 5, otherwise it hides the map
        // and its heading and clears hasmap. In both cases it then scrolls to the map heading. Any
        // exception, such as planet still being null before refreshDetail, becomes a single "Error
        // loading Starmap" notice.
        downloadimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
                    try {

                        // Only planets whose get_val() is above -1 get a map; for the others the
                        // click still scrolls.
                        if (planet.get_val() > -1) {
                            if (!hasmap)
                            {
                                LoadMapView(currentid, 5);
                            }
                            else {
                                storedrootview.findViewById(R.id.ismap_container).setVisibility(View.GONE);
                                storedrootview.findViewById(R.id.textView15).setVisibility(View.GONE);
                                hasmap=false;
                                //this hides the selected map
                            }
                        }
                        myscrollview.scrollTo(0, (int) storedrootview.findViewById(R.id.textView15).getY());
                    } catch (Exception e) {
                        mf.NotifyUser("Error loading Starmap");
                    }
                } else{
                    mf.NotifyUser(getString(R.string.notloggedin));
                }
            }
        });
        // Scrolls to the fluff block first and ignores failures there, so the download still
        // starts even if the block cannot be measured. LoadFluff checks login again by itself.
        downloadfluffbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
                    try {
                        myscrollview.scrollTo(0, (int) storedrootview.findViewById(R.id.fluffblock).getY());
                    }catch (Exception e)
                    {}
                    LoadFluff();
                } else
                    mf.NotifyUser(getString(R.string.notloggedin));
            }
        });
        LinearLayout detail_share = newview.findViewById(R.id.detail_share);

        detail_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // Shared text is the SHARE_PLANET prefix followed by the id, for example prefix
                // plus "42" for planet 42.
                String ref = MFCommon.SHARE_PLANET + Integer.toString(currentid);
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, ref);

                // Launch sharing dialog
                startActivity(Intent.createChooser(share, "Share Planet/"));

            }
        });
        LinearLayout detail_info = newview.findViewById(R.id.detail_info);

        detail_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                mf.ShowPlanetOnWeb(currentid);

            }
        });

        // Restores the last planet after recreation. refreshDetail is given newview directly
        // because getView() returns null until onCreateView has returned. hasmap is restored
        // before refreshDetail so that a map that was open is shown again.
        if (savedInstanceState != null) {
            currentid=savedInstanceState.getInt("currentid");
            currenttype=savedInstanceState.getInt("currenttype");
            Planet extra = (Planet)savedInstanceState.getSerializable("planet");
            hasmap=savedInstanceState.getBoolean("hasmap");
            if (newview != null && extra != null) {
                refreshDetail(extra,currentid,newview);
            }
        }
        // Recentres the map on the planet at scale 1.0 (see MoveMapToPlanet).
        newview.findViewById(R.id.map_zoomnormal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim2));
                MoveMapToPlanet();
            }
        });
        // After each step the seekbar is set to the image's rounded scale progress, so the slider
        // follows the buttons.
        newview.findViewById(R.id.map_zoomin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim2));
                ((MyImageView)storedrootview.findViewById(R.id.ismap_map)).ScaleUp();
                ((SeekBar)storedrootview.findViewById(R.id.map_zoomseekbar)).setProgress(Math.round(((MyImageView)storedrootview.findViewById(R.id.ismap_map)).getScaleProgress()));

            }
        });
        newview.findViewById(R.id.map_zoomout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim2));
                ((MyImageView)storedrootview.findViewById(R.id.ismap_map)).ScaleDown();
                ((SeekBar)storedrootview.findViewById(R.id.map_zoomseekbar)).setProgress(Math.round(((MyImageView)storedrootview.findViewById(R.id.ismap_map)).getScaleProgress()));

            }
        });
// The listener ignores fromUser, so the setProgress calls made by the zoom buttons and
// MoveMapToPlanet also pass their value to ScaleToPercent. A failure while attaching it is only
// logged.
try {
    ((SeekBar) newview.findViewById(R.id.map_zoomseekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ((MyImageView) storedrootview.findViewById(R.id.ismap_map)).ScaleToPercent(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
}
catch (Exception e) {Log.e("planetdetailfragment","Seekbar addition failed");}
        // Tapping the map heading shows or hides the map container without changing hasmap, so
        // refreshDetail still treats the map as open.
        newview.findViewById( R.id.textView15 ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (storedrootview.findViewById(R.id.ismap_container).getVisibility() == View.VISIBLE) {
                    storedrootview.findViewById(R.id.ismap_container).setVisibility(View.GONE);
                } else {
                    storedrootview.findViewById(R.id.ismap_container).setVisibility(View.VISIBLE);
                }
            }
        });
        Spinner eraspinner = newview.findViewById(R.id.map_era);
        // Spinner positions are used directly as era indexes: LoadMapView passes the position to
        // getMapforEra and selects the same position again.
        ArrayAdapter mad= new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,mf.db.getPlanetEras());
        mad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eraspinner.setAdapter( mad );
        eraspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads only when a planet is shown and the map is visible; choosing an era
                // while the map is hidden changes the selection but loads nothing.
                position = parent.getSelectedItemPosition();
                if (currentid>-1 && storedrootview.findViewById(R.id.ismap_container).getVisibility() == View.VISIBLE) {

                    LoadMapView(currentid, position);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return newview;
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the shown planet (which must be Serializable for putSerializable), its id, type
        // and map flag for onCreateView to restore. Failures are only logged.
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        try {
            savedInstanceState.putSerializable("planet", planet);
            savedInstanceState.putInt("currentid", currentid);
            savedInstanceState.putInt("currenttype", currenttype);
            savedInstanceState.putBoolean("hasmap",hasmap);
        }catch (Exception e){Log.e("detail:saveoninstance",e.getMessage());}

    }
    /**
     * Convenience overload that uses getView(), so it only works once the fragment's view exists.
     */
    public Planet refreshDetail(Planet testplanet, int tid) {
        return refreshDetail(testplanet,tid,getView());
    }

    /**
     * Stores the planet, id and root view, writes the name, clears the config field and the four
     * tables, and hides fluff until DisplayFluff runs. It then decides on the fluff download and
     * the map, swaps the placeholder for the detail layout, and returns the planet it was given.
     */
    public Planet refreshDetail(Planet testplanet, int pid, View rootview) {
        // Records that the detail screen has been shown; the flag is only ever set to true here.
        if (!mf.mfc.get_Preference("firstrun_planetdetail")) {
            mf.mfc.set_Preference("firstrun_planetdetail", true);
        }
        planet=testplanet;
        currentid=pid;
        storedrootview=rootview;
        rootview.findViewById(R.id.planetdetailscroll).scrollTo(0,0);

        // Name cleanup: both entities become a backtick, underscores become spaces, then
        // uppercase, for example "New_Avalon" becomes "NEW AVALON".
        setField( R.id.fullname, planet.get_planet().replace("&acute;","`").replace("&uml;", "`").replace( "_", " " ).toUpperCase() );

        setField( R.id.fullconfig,"");

        ((TableLayout)storedrootview.findViewById(R.id.planetaffiliations)).removeAllViews();
        ((TableLayout)storedrootview.findViewById(R.id.planetindustry)).removeAllViews();
        ((TableLayout)storedrootview.findViewById(R.id.planetnearby)).removeAllViews();
        ((TableLayout)storedrootview.findViewById(R.id.planetrelated)).removeAllViews();
        flufftext.setVisibility(View.GONE);

        // Then fluff downloads at once when online, logged in and pref_downloadfluff is on.
        // Otherwise the download button appears only when online and is hidden offline.
        downloadfluffprogressbar.setVisibility(View.GONE);

        //check if auto download is on
        if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin") && mf.mfc.get_Preference("pref_downloadfluff"))
            LoadFluff();
        else if (mf.mfc.isOnline())
            downloadfluffbutton.setVisibility(View.VISIBLE);
        else
            downloadfluffbutton.setVisibility(View.GONE);

// hasmap carries over from the previous planet, so an open map is recentred on the new planet
// using the image already loaded, without a new download. Out of bounds, for example x = 1500, the
// map is hidden and hasmap cleared.
if (!hasmap)
{
    storedrootview.findViewById(R.id.textView15).setVisibility(View.GONE);
    storedrootview.findViewById(R.id.ismap_container).setVisibility(View.GONE);

}else

{
    //the map only covers the Inner Sphere, hide it for worlds outside
    if (Math.abs(planet.get_x()) > 1230 || Math.abs(planet.get_y()) > 1100) {
        mf.NotifyUser("No Map available for worlds outside the Inner Sphere");
        storedrootview.findViewById(R.id.textView15).setVisibility(View.GONE);
        storedrootview.findViewById(R.id.ismap_container).setVisibility(View.GONE);

        hasmap=false;
    }
    else {
        storedrootview.findViewById(R.id.textView15).setVisibility(View.VISIBLE);
        storedrootview.findViewById(R.id.ismap_container).setVisibility(View.VISIBLE);
        MoveMapToPlanet();
    }
}
        // The visibility checks avoid setting a state the views already have.
        rootview.findViewById(R.id.planetdetail_actionbar).setVisibility(View.VISIBLE);
        RelativeLayout nodetaillayout=(RelativeLayout)rootview.findViewById(R.id.nodetaillayout);
        if (nodetaillayout.getVisibility()!=View.GONE)
            nodetaillayout.setVisibility(View.GONE);
        LinearLayout dt=(LinearLayout)rootview.findViewById(R.id.planetdetaillayout);
        if (dt.getVisibility()!=View.VISIBLE)
            dt.setVisibility(View.VISIBLE);
        return testplanet;
    }

    public void hiderow(int tableid) //this hides an entire row of the table by row ID
    {
        TableRow row= (TableRow)storedrootview.findViewById(tableid);
        row.setVisibility(View.GONE);
    }
    public void showrow(int tableid) //this shows an entire row of the table by row ID
    {
        TableRow row= (TableRow)storedrootview.findViewById(tableid);
        row.setVisibility(View.VISIBLE);

    }
    /**
     * Decodes &amp;, both accent entities and underscores, for example "A_&amp;_B" becomes "A &
     * B". The id must name a TextView in storedrootview.
     */
    public void setField(int tv, String vals)	//this will quickly clean up and put into a textfield a string
    {
        TextView btn1=(TextView)storedrootview.findViewById(tv);
        btn1.setText(vals.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " "));
    }
    public void setFieldc(int tv, String vals, String tag)	//this will quickly clean up and put into a textfield a string
    {
        TextView btn1=(TextView)storedrootview.findViewById(tv);
        btn1.setText(vals.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));
        if (mf.get_Preference("pref_drilldown"))
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Shows the text and its heading (tv2) only when the text is longer than 10 characters and has
     * no "n/a" in any case. Otherwise both are hidden, so "N/A" or "short" (5 characters) hides
     * the section. HTML goes through MFCommon.fromHtml before the entity cleanup.
     */
    public void setFluffField(int tv, int tv2, String vals)    //this will interpret and put into a textfield a string
    {
        View newview = storedrootview;
        TextView btn1 = (TextView) newview.findViewById(tv);
        TextView btn2 = (TextView) newview.findViewById(tv2);
        if (vals.length() > 10 && !vals.toLowerCase().contains("n/a")) {
            btn1.setTextSize(mf.mfc.preferedfontsize);
            String newString = MFCommon.fromHtml(vals).toString();
            btn1.setText(newString.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));
            btn2.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
        } else {
            btn2.setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cleaned string as UTF-8 HTML with no base URL, with the vertical scrollbar turned
     * off.
     */
    public void setWebField(int tv, String vals)    //this will quickly clean up and put into a textfield a string
    {
        WebView btn1=(WebView)storedrootview.findViewById(tv);
        btn1.setVerticalScrollBarEnabled(false);
        btn1.loadDataWithBaseURL(null,vals.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " "), "text/html", "utf-8", null);
    }

    /**
     * Returns null on any failure, including content that is not an InputStream (the cast throws
     * inside the try). The stream is closed by try-with-resources.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try (InputStream is = (InputStream) FirebasePerfUrlConnection.getContent(new URL(url))) {
            return Drawable.createFromStream(is, "src name");
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Needs HandleInput to have filled planet. It writes the info and overview, then rebuilds the
     * affiliation, nearby, industry and related tables from scratch. Each table and its heading
     * (textView17 to textView20) is shown only when its list has entries. It then adds the
     * comments block and finally reveals the fluff block.
     */
    public void DisplayFluff(){
//break out the flufftext
        setField(R.id.ismap_position_info,planet.get_planetinfo());
        setFluffField(R.id.planetoverview, R.id.textView16, planet.get_description());

        TableLayout ltl;
        ltl = (TableLayout)storedrootview.findViewById(R.id.planetaffiliations);
        ltl.removeAllViews();
        if (planet.get_affs().size()>0) {
            TableRow newrow;
            for (PlanetAff curraff : planet.get_affs()) {
                newrow=(TableRow)View.inflate(getActivity(),R.layout.ismap_afftablerow,null);
                // The era id is kept in the tag and parsed back on click to load the map for that
                // era.
                newrow.setTag(curraff.get_era_id());
                ((TextView)newrow.findViewById(R.id.afftable_aff)).setText(CleanField(curraff.get_affiliation()));
                ((TextView)newrow.findViewById(R.id.afftable_era)).setText(CleanField(curraff.get_era()));
//place image in box
                if (curraff.get_afflogo().length()>5)
                    new DownloadImageTask((ImageView)newrow.findViewById(R.id.afftable_icon)).execute(curraff.get_afflogo());

                 newrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                       LoadMapView(currentid,Integer.parseInt(view.getTag().toString()));

                    }
                });
                ltl.addView(newrow);
            }
            ltl.setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.textView17).setVisibility(View.VISIBLE);}
        else {
            storedrootview.findViewById(R.id.textView17).setVisibility(View.GONE);
            ltl.setVisibility(View.GONE);

        }

        ltl = (TableLayout)storedrootview.findViewById(R.id.planetnearby);
        ltl.removeAllViews();
        if (planet.get_nearby().size()>0) {
            TableRow newrow;
            for (PlanetNearby curnearby : planet.get_nearby()) {
                newrow=(TableRow)View.inflate(getActivity(),R.layout.ismap_nearbytablerow,null);
                // The planet id in the tag is passed to ShowPlanet with 0 as the second argument
                // when the row is clicked.
                newrow.setTag(curnearby.get_id());

                ((TextView)newrow.findViewById(R.id.neartable_planet)).setText(CleanField(curnearby.get_planet()));
                ((TextView)newrow.findViewById(R.id.neartable_dist)).setText(CleanField(curnearby.get_dist())+" ly");


                newrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                        mf.ShowPlanet(Integer.parseInt(view.getTag().toString()),0);

                    }
                });
                ltl.addView(newrow);
            }
            ltl.setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.textView18).setVisibility(View.VISIBLE);}
        else {
            ltl.setVisibility(View.GONE);
            storedrootview.findViewById(R.id.textView18).setVisibility(View.GONE);
        }


        // Headers depend on list order: a category row is added whenever the type differs from the
        // previous item, and a manufacturer row whenever the manufacturer differs. Types V, M, V
        // in that order therefore produce three category headers. "V" is shown as combat vehicle,
        // "A" as aerospace, and any other type as `MECH.
        ltl = (TableLayout)storedrootview.findViewById(R.id.planetindustry);
        ltl.removeAllViews();
        if (planet.get_industry().size()>0) {
            TableRow newrow;
            String lastmft="";
            String manfactcat="";
            for (PlanetIndustry curmf : planet.get_industry()) {

                //if a new category of mech, print it out on it's own line
                if (!lastmft.equals(curmf.get_type())) {
                    newrow = (TableRow) View.inflate(getActivity(), R.layout.ismap_industrytablerow, null);
                    newrow.setPadding(0, 3, 0, 2);
                    String category="`MECH";
                    if (curmf.get_type().equals("V"))
                        category="COMBAT VEHICLE";
                    if (curmf.get_type().equals("A"))
                        category="AEROSPACE";
                    ((TextView) newrow.findViewById(R.id.indtable_name)).setText(category.concat(" MANUFACTURERS"));
                    ((TextView) newrow.findViewById(R.id.indtable_name)).setTypeface(null, Typeface.BOLD);
                    ltl.addView(newrow);
                    lastmft=curmf.get_type();
                }
                if (!manfactcat.equals(curmf.get_manufacturer())) {
                    newrow = (TableRow) View.inflate(getActivity(), R.layout.ismap_industrytablerow, null);
                    newrow.setPadding(20, 1, 0, 2);
                    ((TextView) newrow.findViewById(R.id.indtable_name)).setText(MFCommon.fromHtml(curmf.get_manufacturer()));
                    ((TextView) newrow.findViewById(R.id.indtable_name)).setTypeface(null, Typeface.BOLD);
                    ltl.addView(newrow);
                    manfactcat=curmf.get_manufacturer();
                }
                newrow = (TableRow) View.inflate(getActivity(), R.layout.ismap_industrytablerow, null);
                newrow.setTag(0);
                newrow.setPadding(40, 0, 0, 0);

                ((TextView) newrow.findViewById(R.id.indtable_name)).setText(CleanField(curmf.get_name()));
                // This tag replaces the 0 set above: type plus id, for example "V" and 17 give
                // "V17". The click splits off the first character and parses the rest, calling
                // LoadMech("V", 17), so types are expected to be one character long.
                newrow.setTag(curmf.get_type()+curmf.get_id());
                newrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                        String type = view.getTag().toString().substring(0, 1);
                        int mechid = Integer.parseInt(view.getTag().toString().substring(1));
                        mf.LoadMech(type, mechid);
                    }
                });
                ltl.addView(newrow);
            }
            ltl.setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.textView19).setVisibility(View.VISIBLE);}
        else {
            ltl.setVisibility(View.GONE);
            storedrootview.findViewById(R.id.textView19).setVisibility(View.GONE);
        }

        ltl = (TableLayout)storedrootview.findViewById(R.id.planetrelated);
        ltl.removeAllViews();
        if (planet.get_relateddocs().size()>0) {
            TableRow newrow;
            for (PlanetRelated curpage : planet.get_relateddocs()) {
                newrow = (TableRow)View.inflate(getActivity(), R.layout.content_relpages, null);
                // The content id in the tag is parsed back and passed to LoadContent when the row
                // is clicked.
                newrow.setTag(curpage.get_content_id());
                ((TextView)newrow.findViewById(R.id.relpage)).setText(MFCommon.fromHtml(curpage.get_title()).toString());
                newrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                        mf.LoadContent(Integer.parseInt(view.getTag().toString()));
                    }
                });
                ltl.addView(newrow);
            }
            ltl.setVisibility(View.VISIBLE);
            storedrootview.findViewById(R.id.textView20).setVisibility(View.VISIBLE);}
        else {
            ltl.setVisibility(View.GONE);
            storedrootview.findViewById(R.id.textView20).setVisibility(View.GONE);

        }

        // Adds the comments block with "P" and the current planet id.
        mf.mfc.AddComment((LinearLayout)storedrootview.findViewById(R.id.mfcomments),"P",currentid);

        flufftext.setVisibility(View.VISIBLE);
    }

    /**
     * Converts HTML to plain text and trims it, then turns each "XBX" marker, the entry separator
     * used by HandleInput, into a <br/> tag.
     */
    public String ClearText(String input)
    {
        return MFCommon.fromHtml(input).toString().trim().replace("XBX","<br/>");
    }
    /**
     * Builds the request URL from FLUFFWS_PATH_PLANET followed by the hex form of MCrypt's
     * encryption of the planet id as a decimal string. It uses planet.get_id(), not currentid. An
     * exception while encrypting or starting the task is shown as a download failure.
     */
    public void LoadFluff() {
        if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline()) {
            String url = MFCommon.FLUFFWS_PATH_PLANET;
            String id = Integer.toString(planet.get_id());
            try {
                MCrypt mcrypt = new MCrypt();
                String newurl = url + MCrypt.bytesToHex(mcrypt.encrypt(id));
                new DownloadFluffTask().execute(newurl);
            } catch (Exception e) {
                mf.NotifyUser(getString(R.string.downloadfailed));
            }
        } else
            mf.NotifyUser(getString(R.string.notloggedin));

    }


    /**
     * Hides the row when the input is empty, not an integer (parseInt throws, so the catch hides
     * it) or at most zero. For example "0" and "abc" hide the row, while "12" shows it.
     */
    public void CheckToHide(int id, String input)
    {
        TableRow curtr = (TableRow)storedrootview.findViewById(id);
        try {
            if (input.length() == 0)
                curtr.setVisibility(View.GONE);
            else
                if (Integer.parseInt(input) <= 0 || input.toLowerCase().contains("n/a"))
                    curtr.setVisibility(View.GONE);
                else
                    curtr.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            curtr.setVisibility(View.GONE);
        }
    }

    public String CleanField(String input)
    {
        // Line-break tags become newlines so TextViews show them, then the same entities as
        // setField are decoded, plus &nbsp;.
        String output= input.replace("<br/>","\n").replace("<br>","\n");
        output=output.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " ").replace("&nbsp;", " ");
        return output;
    }

    /**
     * The reply splits on "XNX" into name (0), info (1), affiliations (2), description (3), nearby
     * (4), industry (5) and related pages (6). List fields split entries on "XBX" and sub-fields
     * on "XCX", and entries with too few sub-fields are skipped. For example the nearby entry
     * "12XCXAlphaXCX30.5" becomes PlanetNearby(12, "Alpha", "30.5"). A non-numeric id throws
     * NumberFormatException, which reaches the catch in onPostExecute. Each list is always
     * replaced, and is left empty when its field is missing.
     */
    public void HandleInput(String newinput) {

        String[] spliteddata = newinput.split("XNX");

        planet.set_planet(spliteddata[0]);
        planet.set_planetinfo(spliteddata[1]);
        planet.set_description(spliteddata[3]);

        List<PlanetAff> planetaffiliations = new ArrayList<PlanetAff>();
        // String.split drops trailing empty strings, so a reply ending in empty fields yields a
        // shorter array; these length checks decide which lists get filled.
        if (spliteddata.length >= 4) {
            String internaldata[] = spliteddata[2].split("XBX");

            for (String newaff : internaldata) {
                String newdata[] = newaff.split("XCX");
                if (newdata.length >= 5)
                    planetaffiliations.add(new PlanetAff(Integer.parseInt(newdata[0]),  Integer.parseInt(newdata[4]),newdata[1], newdata[3],newdata[2]));
            }
        }
        planet.set_affs(planetaffiliations);
        List<PlanetNearby> nearbyplanets = new ArrayList<PlanetNearby>();
        if (spliteddata.length >= 5) {
            String internaldata[] = spliteddata[4].split("XBX");

            for (String newnearby : internaldata) {
                String newdata[] = newnearby.split("XCX");
                if (newdata.length >= 3)
                    nearbyplanets.add(new PlanetNearby(Integer.parseInt(newdata[0]), newdata[1],newdata[2]));
            }

        }
        planet.set_nearby(nearbyplanets);

        List<PlanetIndustry> industry = new ArrayList<PlanetIndustry>();
        if (spliteddata.length >= 6) {
            String internaldata[] = spliteddata[5].split("XBX");

            for (String newindustry : internaldata) {
                String newdata[] = newindustry.split("XCX");
                if (newdata.length >= 4)
                    industry.add(new PlanetIndustry(newdata[0], newdata[1], Integer.parseInt(newdata[2]), newdata[3]));
            }
        }
        planet.set_industry(industry);
        List<PlanetRelated> related = new ArrayList<PlanetRelated>();
        if (spliteddata.length >= 7) {
            String internaldata[] = spliteddata[6].split("XBX");

            for (String newrelated : internaldata) {
                String newdata[] = newrelated.split("XCX");
                if (newdata.length >= 2)
                    related.add(new PlanetRelated(Integer.parseInt(newdata[0]), newdata[1]));
            }
        }
        planet.set_relateddocs(related);
    }

    /**
     * Outside the mapped bounds it only notifies the user. Otherwise it downloads the image named
     * by the first element of getMapforEra(erapos), appended to MAPIMAGE_PATH, into ismap_map,
     * shows the map views and selects the era in the spinner. Centring happens later, when the
     * download finishes and calls SetZoomButtons.
     */
    public void LoadMapView(int curid, int erapos) {
if (Math.abs(planet.get_x())>1230||Math.abs(planet.get_y())>1100)
    mf.NotifyUser("No Map available for worlds outside the Inner Sphere");
    else {
    DownloadImageTask dit = new DownloadImageTask((MyImageView) storedrootview.findViewById(R.id.ismap_map));
    String curmap[] = mf.db.getMapforEra(erapos);
    dit.execute(MFCommon.MAPIMAGE_PATH + curmap[0]);
    storedrootview.findViewById(R.id.ismap_container).setVisibility(View.VISIBLE);
    storedrootview.findViewById(R.id.ismap_map).setVisibility(View.VISIBLE);
    storedrootview.findViewById(R.id.textView15).setVisibility(View.VISIBLE);
    ((Spinner)storedrootview.findViewById(R.id.map_era)).setSelection(erapos);
}

    }

    /**
     * Loads the map as a JavaScript web page in ismap_map instead of as a bitmap. The progress bar
     * is shown and the page hidden until onPageFinished or onReceivedError. The URL is
     * PLANETS_MAPVIEW followed by the era and "&id=" plus the id, for example era 5 and id 42 give
     * "...5&id=42".
     */
    public void LoadMapView_javascript(int curid, int erapos) {

        System.gc();
        final WebView webview = (WebView) storedrootview.findViewById(R.id.ismap_map);
        webview.getSettings().setJavaScriptEnabled(true);
        storedrootview.findViewById(R.id.ismap_container).setVisibility(View.VISIBLE);
        storedrootview.findViewById(R.id.downloadmapprogressbar).setVisibility(View.VISIBLE);
        storedrootview.findViewById(R.id.downloadimagebutton).setVisibility(View.GONE);
        webview.setVisibility(View.GONE);

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webview, int newProgress) {

            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mf.NotifyUser(errorCode + ":" + description);
                storedrootview.findViewById(R.id.downloadmapprogressbar).setVisibility(View.GONE);
                storedrootview.findViewById(R.id.downloadimagebutton).setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                storedrootview.findViewById(R.id.downloadmapprogressbar).setVisibility(View.GONE);
                storedrootview.findViewById(R.id.downloadimagebutton).setVisibility(View.VISIBLE);
                webview.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links outside MAINSITE, and null URLs, are sent to an external ACTION_VIEW
                // activity; returning false leaves links on the main site inside the WebView.
                String main = MFCommon.MAINSITE;
                if (url == null || !url.startsWith(main)) {
                    // open web browser to handle the URL
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                }
                // else, leave the webview to handle the url
                return false;
            }

        });
        webview.getSettings().setBuiltInZoomControls(false);
        String url2 = MFCommon.PLANETS_MAPVIEW + erapos + "&id=" + Integer.toString(curid);
        webview.loadUrl(url2);
    }
    public void SetZoomButtons()
    {
        MoveMapToPlanet();
    }
    /**
     * Resets the scale to 1.0 and converts the planet's coordinates to image pixels: MAP_ORIGIN_X
     * + x/MAP_UNIT across, and MAP_ORIGIN_Y - y/MAP_UNIT down, because screen y grows downward.
     * The offset is half the view size minus that pixel position, which puts the planet at the
     * centre. For an 800-wide view and pixel x 1000, the offset is 400 - 1000 = -600. The halves
     * use integer division (801 gives 400) and are 0 before layout. Finally it syncs the seekbar
     * and sets hasmap.
     */
    public void MoveMapToPlanet() {
        MyImageView mapctlimage = ((MyImageView) storedrootview.findViewById(R.id.ismap_map));
        mapctlimage.setMFPlanet(mf);
        mapctlimage.setmScaleFactor(1.0);
        double xposmapplanet = -(MyImageView.MAP_ORIGIN_X + planet.get_x() / MyImageView.MAP_UNIT);
        double yposmapplanet = -(MyImageView.MAP_ORIGIN_Y - planet.get_y() / MyImageView.MAP_UNIT);
        double mapximg = mapctlimage.getMeasuredWidth()/2;
        double mapyimg = mapctlimage.getMeasuredHeight()/2;
        mapctlimage.MoveTo(mapximg+xposmapplanet,mapyimg+yposmapplanet,MyImageView.MAP_ORIGIN_X+planet.get_x()/MyImageView.MAP_UNIT,MyImageView.MAP_ORIGIN_Y-planet.get_y()/MyImageView.MAP_UNIT);
        ((SeekBar)storedrootview.findViewById(R.id.map_zoomseekbar)).setProgress(Math.round(mapctlimage.getScaleProgress()));
        hasmap=true;

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A pending request id from the activity is shown as soon as the view exists, and the
        // activity's searched flag is set.
        if (mf.requestid>-1)
            {
                mf.ShowPlanet(mf.requestid,0);
                mf.searched=true;
            }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Works like the map button but never hides the map: era 5 is loaded only when no map is
     * present yet, and the view scrolls to the map heading either way.
     */
    public void LoadMap() {
        if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
            try {
                if (planet.get_val() > -1 && !hasmap)
                    LoadMapView(currentid, 5);
                myscrollview.scrollTo(0, (int) storedrootview.findViewById(R.id.textView15).getY());
            } catch (Exception e) {
                mf.NotifyUser("Error loading Starmap");
            }
        }
    }

    /**
     * Downloads one bitmap into the given ImageView. When that view is ismap_map it also drives
     * the map progress bar and recentres the map after the image arrives.
     */
    private class DownloadImageTask extends AsyncTask2_bitmap {
        final ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // Any failure is logged and null is returned; the stream is closed in finally once it
            // has been opened.
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new java.net.URL(urldisplay));
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }
        @Override
        protected void onPreExecute() {
            // This compares object identity, so the progress bar is shown only for the map view
            // and never for affiliation icons.
            if (bmImage==(ImageView)storedrootview.findViewById(R.id.ismap_map))
                storedrootview.findViewById(R.id.downloadmapprogressbar).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Skips the update while the activity is finishing. A null result still reaches
            // setImageBitmap, which clears the image.
            if (getActivity() != null && getActivity().isFinishing())
                return ;
            try {
                if (bmImage != null) {
                    bmImage.setImageBitmap(result);
                    if (bmImage==(ImageView)storedrootview.findViewById(R.id.ismap_map))
                    {
                        storedrootview.findViewById(R.id.downloadmapprogressbar).setVisibility(View.GONE);
                        SetZoomButtons();


                    }
                }
            }
            catch (Exception e)
            {
                Log.e("Error",e.toString());
            }

        }
    }




    /**
     * Downloads the fluff text: the button is swapped for a progress bar before the request, and
     * restored in onPostExecute whatever the outcome.
     */
    private class DownloadFluffTask extends AsyncTask2 {
        @Override
        protected void onPreExecute() {
            downloadfluffbutton.setVisibility(View.GONE);
            downloadfluffprogressbar.setVisibility(View.VISIBLE);
        }

        // downloads the fluff data in the background
        @Override
        protected String doInBackground(String... params) {
            String urldisplay = params[0];
            BufferedReader reader = null;
            String result = null;
            StringBuilder sb = null;
            try {

                URL url = new URL(urldisplay);
                // The connect timeout comes from MFCommon and the read timeout is 30000 ms (30
                // seconds).
                URLConnection con = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                con.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
                con.setReadTimeout(30000);

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                // Initialize a new StringBuilder instance
                sb = new StringBuilder();

                // Read server response line by line
                String line = null;
                // Lines are joined without separators, so the reply format cannot depend on line
                // breaks; HandleInput splits only on the marker strings.
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();

            } catch (Exception e) {
                // Any failure returns this marker text instead of a partial body, and
                // onPostExecute checks for it.
                result = "err:downloadfailed";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        Log.e("planetdetail", "reader close failed");
                    }
                }
            }

            //now that the BG work is done, return the data and schedule OnPostExecute to be run after this has finished
            if (result == null)
                return sb.toString();
            else
                return result;
        }

        // onPostExecute displays the results of the doInBackground() and hides the progress bar.
        @Override
        protected void onPostExecute(String result) {
            if (getActivity() != null && getActivity().isFinishing())
                return ;
            try {
                // HandleInput runs before DisplayFluff, and DisplayFluff is skipped while
                // mf.shutdown_in_progress is set. A parse or display exception is only logged, and
                // the progress bar is reset afterwards in every case.
                if (result == null || result.contains("err:downloadfailed")) {
                    mf.NotifyUser(getString(R.string.downloadfailed));
                } else {
                    HandleInput(result);
                    if (!mf.shutdown_in_progress)   DisplayFluff();

                }
            }
            catch (Exception e)
            {   Log.e("planetdetail",e.getMessage()); }
            try {
                downloadfluffprogressbar.setVisibility(View.GONE);
                downloadfluffbutton.setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                Log.e("planetdetail",e.getMessage());
            }
        }
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
