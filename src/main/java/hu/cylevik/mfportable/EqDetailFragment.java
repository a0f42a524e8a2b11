/*
 * Shows the detail view of one selected equipment item: upper-cased name and class headings, an
 * optional picture, and two description and rules texts rendered in WebViews, plus share and
 * web-info buttons. The host activity, cast to MFTech, supplies preferences, connectivity checks,
 * notifications and the database through mf and mf.mfc. refreshDetail is the entry point: it
 * stores the item, id and root view that setField, setWebField and the row helpers later look
 * views up in, so it must run before any of them. Texts the item lacks are fetched by LoadFluff
 * through DownloadFluffTask, which writes them back into the item and then calls DisplayFluff,
 * while pictures go through LoadImage and PictureCache. The selection survives fragment recreation
 * through the saved instance state.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

public class EqDetailFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Host activity, set in onCreateView; every preference, online check and user notification in
     * this class goes through it.
     */
    MFTech mf;
    /**
     * Null until refreshDetail runs; the share and info buttons return early while it is null.
     */
    Mechtech_Eq eq = null;
    int currentid = -1;

    ScrollView myscrollview;
    /**
     * Root view passed to the last refreshDetail; setField, setWebField, hiderow and showrow all
     * search it, so calling them before refreshDetail dereferences null.
     */
    View storedrootview;
    LinearLayout eqdownloadimagebutton, eqdownloadfluffbutton;
    ProgressBar eqdownloadimageprogressbar, eqdownloadfluffprogressbar;
    LinearLayout eqflufftext;
    ImageView eqimg;

    WebView eq_desc,eq_rules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.eqdetail, container, false);
        // Requires the host activity to be an MFTech; any other activity fails this cast.
        mf = (MFTech) getActivity();
        mf.mfc.setBG(rootView);


        // Check graphic settings.

        if (mf.mfc.get_Preference("pref_graphicbanner")) {
            rootView.findViewById(R.id.eqdetailbanner).setBackgroundResource(R.drawable.techdetailbackground);
        } else {
            // Plain background instead of the banner image.
            rootView.findViewById(R.id.eqdetailbanner).setBackgroundResource(0);
            // Alpha 0xBB makes the plain background about 73% opaque black.
            rootView.findViewById(R.id.eqdetailbanner).setBackgroundColor(0xBB000000);
        }

        // Hidden only at creation; refreshDetail makes the action bar visible again regardless of
        // connectivity.
        if(!mf.mfc.isOnline()) rootView.findViewById(R.id.eqdetail_actionbar).setVisibility(View.GONE);
        myscrollview=(ScrollView)rootView.findViewById(R.id.eqdetailscroll);
        eqdownloadimagebutton = (LinearLayout) rootView.findViewById(R.id.eqdownloadimagebutton);
        eqdownloadfluffbutton = (LinearLayout) rootView.findViewById(R.id.eqdownloadfluffbutton);
        eqdownloadimageprogressbar = (ProgressBar) rootView.findViewById(R.id.eqdownloadimageprogressbar);
        eqdownloadfluffprogressbar = (ProgressBar) rootView.findViewById(R.id.eqdownloadfluffprogressbar);

        eqimg=(ImageView) rootView.findViewById(R.id.eqimage);
        eqflufftext=(LinearLayout)rootView.findViewById(R.id.eqfluffblock);
        eq_desc = (WebView) rootView.findViewById(R.id.eq_desc);
        eq_rules = (WebView) rootView.findViewById(R.id.eq_rules);
        eqdownloadimagebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                if(mf.mfc.isOnline()) {
                    try {
                        // Before refreshDetail has run, storedrootview is null, so the exception
                        // is swallowed and the download still starts.
                        myscrollview.scrollTo(0, (int) storedrootview.findViewById(R.id.eqimage).getY());
                    } catch (Exception e) {
                    }
                    LoadImage();
                } else mf.NotifyUser(getString(R.string.offline));


            }

        });

        eqdownloadfluffbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                // Both being online and the login preference are required; either one missing
                // shows the not-logged-in message.
                if(mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
                    try {
                        myscrollview.scrollTo(0, (int) storedrootview.findViewById(R.id.eqfluffblock).getY());
                    } catch (Exception e) {
                    }
                    LoadFluff();
                }
                else mf.NotifyUser(getString(R.string.notloggedin));

            }

        });

        ((LinearLayout) rootView.findViewById(R.id.eqdetail_share)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                // Build a link url to share
                if (eq == null) return;
                // The shared link is the fixed share address with the item's class type and the id
                // passed to refreshDetail appended as query parameters.
                String linkurl = MFCommon.SHARE_EQUIPMENT + "&selected_type=" + eq.get_eq_class_type() + "&selected_eqid=" + currentid;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, linkurl);
                startActivity(Intent.createChooser(sharingIntent, "Share Equipment"));

            }

        });


        ((LinearLayout) rootView.findViewById(R.id.eqdetail_info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                if (eq != null) mf.ShowTechOnWeb(currentid, eq.get_eq_class_type());
            }
        });


        // getView() is not yet set during onCreateView, so the restored item is shown through the
        // overload that takes the freshly inflated rootView.
        if (savedInstanceState != null) {
            currentid = savedInstanceState.getInt("currentid");
            Mechtech_Eq techitem = (Mechtech_Eq) savedInstanceState.getSerializable("eq");
            // A null eq was saved when nothing had been selected, and then the placeholder layout
            // is left in place.
            if (rootView != null && techitem != null) {
                refreshDetail(techitem, currentid, rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            // Save the current equipment selection in case we need to recreate the fragment
            savedInstanceState.putSerializable("eq", eq);
            savedInstanceState.putInt("currentid", currentid);
        } catch (Exception e) {
            Log.e("saveoninstancestate", e.getMessage());
        }
    }

    /**
     * Uses getView(), so it only works after onCreateView has returned a view.
     */
    public Mechtech_Eq refreshDetail(Mechtech_Eq techitem, int currentid) {
        return refreshDetail(techitem, currentid, getView());
    }

    /**
     * The fields are assigned first because setField and the loaders below read storedrootview and
     * eq.
     */
    public Mechtech_Eq refreshDetail(Mechtech_Eq techitem, int currentid, View rootview) {
        eq = techitem;
        this.currentid = currentid;
        storedrootview = rootview;
        // "&acute;" and "&uml;" become a backtick and underscores become spaces before
        // uppercasing, so "Large_Laser" gives "LARGE LASER".
        setField(R.id.eqfullname, (techitem.get_eq_name().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase()));
        // Builds the class heading the same way and appends " CLASS", so "Energy_Weapon" gives
        // "ENERGY WEAPON CLASS".
        setField(R.id.eqfullconfig, (techitem.get_eq_class_name().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase()) + " CLASS");
        rootview.findViewById(R.id.eqdetail_actionbar).setVisibility(View.VISIBLE);
        // The image and its spinner are reset first so a previous item's picture is not left
        // showing while the new one is decided.
        eqimg.setVisibility(View.GONE);
        eqdownloadimageprogressbar.setVisibility(View.GONE);
        // Display the image or download.
        if (techitem.get_eq_picture() != null && techitem.get_eq_picture().length() > 0) {

        if (mf.mfc.get_Preference("pref_downloadimage")) {
                LoadImage();
            } else eqdownloadimagebutton.setVisibility(View.VISIBLE);

        } else eqdownloadimagebutton.setVisibility(View.GONE);
        // Load the fluff.
        eqflufftext.setVisibility(View.GONE);
        eqdownloadfluffprogressbar.setVisibility(View.GONE);
        // A text counts as present only when longer than 5 characters, so "N/A" (3 characters)
        // sends the item down the download branches again.
        if ((techitem.get_eq_desc() != null && techitem.get_eq_desc().length() > 5) || (techitem.get_eq_rules() != null && techitem.get_eq_rules().length() > 5)) {
            eqdownloadfluffbutton.setVisibility(View.GONE);
            DisplayFluff();
        } else if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin") && mf.mfc.get_Preference("pref_downloadfluff")) {
            LoadFluff();
        } else if (mf.mfc.isOnline()) eqdownloadfluffbutton.setVisibility(View.VISIBLE);
        else eqdownloadfluffbutton.setVisibility(View.GONE);


        // Switch to details
        RelativeLayout na = (RelativeLayout) rootview.findViewById(R.id.eqnodetaillayout);
        // Swaps the "nothing selected" placeholder for the detail layout.
        if (na.getVisibility() != View.GONE) na.setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) rootview.findViewById(R.id.eqdetaillayout);
        if (layout.getVisibility() != View.VISIBLE) layout.setVisibility(View.VISIBLE);
        return techitem;
    }

    public void hiderow(int id) {
        ((TableRow) storedrootview.findViewById(id)).setVisibility(View.GONE);

    }

    public void showrow(int id) {
        ((TableRow) storedrootview.findViewById(id)).setVisibility(View.VISIBLE);
    }

    /**
     * Decodes the entities this data uses before display, so "A&amp;B_C" is shown as "A&B C".
     */
    public void setField(int fieldid, String value) {
        ((TextView) storedrootview.findViewById(fieldid)).setText(value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));
    }

    public void setFieldc(int fieldid, String value, final String whr) {
        TextView tv = ((TextView) storedrootview.findViewById(fieldid));
        tv.setText(value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));

        // The drill-down listener is attached only while the preference is on; whr is handed
        // unchanged to DrillDownQuery.
        if(mf.mfc.get_Preference("pref_drilldown")) {
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mf.DrillDownQuery(whr);
                }
            });
        }
    }

    /*
     * Helper method to show or hide a text field.
     * @param fieldid Field's resource id
     * @param labelid Label's resource id
     * @param value The text value of the field
     */
    public void setFluffField(int fieldid, int labelid, String value) {
        final View rootview = storedrootview;
        TextView valuefield = (TextView) rootview.findViewById(fieldid);
        TextView labelfield = (TextView) rootview.findViewById(labelid);

        // Shows the field only if it is longer than 10 characters and has no "n/a" in any case;
        // "N/A" hides both label and value, and a null value throws.
        if (value.length() > 10 && !value.toLowerCase().contains("n/a")) {
            valuefield.setText(value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));
            labelfield.setVisibility(View.VISIBLE);
            valuefield.setVisibility(View.VISIBLE);
        } else {
            labelfield.setVisibility(View.GONE);
            valuefield.setVisibility(View.GONE);
        }
    }

    public void setWebField(int fieldid, int labelid, String value) {
        final WebView valuefield = (WebView) storedrootview.findViewById(fieldid);
        TextView labelfield = (TextView) storedrootview.findViewById(labelid);

        valuefield.setVerticalScrollBarEnabled(false);

        // substring(0,4) cannot go out of range because length is above 10; only the first four
        // characters are checked, case-sensitively, so "N/A - none given" is hidden.
        if (value.length() > 10 && !(value.substring(0,4).contains("N/A"))) {
            System.gc();
            // Replace the old WebView with a freshly inflated one under the same id.
            WebView newview,oldview;
            oldview = valuefield;
            int old_id = oldview.getId();
            LinearLayout parent = (LinearLayout) oldview.getParent();
            // Clears every child of the parent, so the WebView must be its parent's only child.
            parent.removeAllViews();   // remove all child views
            newview = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.contentwebview, null);
            // Reusing the old id lets the next findViewById(fieldid) return this new WebView.
            newview.setId(old_id);
            parent.addView(newview);
            newview.getSettings().setJavaScriptEnabled(false);
            newview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            newview.setClickable(false);
            newview.getSettings().setDefaultFontSize((int) mf.mfc.getWebview_fontsize());
            if(mf.mfc.get_Preference("pref_fingerzoom")) {
                newview.getSettings().setBuiltInZoomControls(true);
            }
            newview.setVisibility(View.VISIBLE);
            labelfield.setVisibility(View.VISIBLE);

            newview.getSettings().setDefaultTextEncodingName("utf-8");

            // Loads a blank page before the content is set with loadDataWithBaseURL.
            newview.loadUrl("about:blank");

            // A null base URL means the HTML has no origin from which relative links could
            // resolve.
            newview.loadDataWithBaseURL(null, MakeHTML(value), "text/html; charset=UTF-8", "utf-8", null);
        } else {
            valuefield.setVisibility(View.GONE);
            labelfield.setVisibility(View.GONE);
        }

    }

    /*
    * Download the fluff texts from the server
    */
    public void LoadFluff() {
        // Connect to the necessary URL for retrieving data.
        if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline()) {
            //Download the data.
            String url = MFCommon.EQFLUFFWS_PATH;
            // The item's numeric id is encrypted with MCrypt and appended as hex to the fluff
            // service path.
            String EqIDtobyteencrypt = Integer.toString(eq.get_id());
            try {
                url += MCrypt.bytesToHex(new MCrypt().encrypt(EqIDtobyteencrypt));
                new DownloadFluffTask(eqflufftext).execute(url);
            } catch (Exception e) {
                mf.NotifyUser(getString(R.string.downloadfailed));
            }
        } else mf.NotifyUser(getString(R.string.notloggedin));

    }

    /**
     * Downloads the fluff for the item that was current when the task was created; item is
     * captured at construction, so a later selection does not redirect the result.
     */
    private class DownloadFluffTask extends AsyncTask2 {

        String[] fluffarray;

        final Mechtech_Eq item = eq;

        public DownloadFluffTask(LinearLayout fluff) {
            this.fluff = fluff;
        }

        final LinearLayout fluff;

        @Override
        protected void onPreExecute() {
            eqdownloadfluffprogressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            String errorResult = "err:downloadfailed";
            // Defaults to ["N/A", "N/A"], so a failed read still leaves two entries.
            fluffarray = "N/AXNXN/A".split("XNX");
            BufferedReader in = null;
            // Read the response from the server.
            try {
                URL url = new URL(urls[0]);
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
                // Read timeout of 30000 ms, that is 30 seconds.
                urlConnection.setReadTimeout(30000);
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String result = "";
                String inputLine;
                // readLine drops line breaks, so the lines are concatenated with nothing between
                // them.
                while ((inputLine = in.readLine()) != null)
                    result += inputLine;

                in.close();
                // The description and rules come back in one body separated by "XNX"; index 0 is
                // the description and 1 the rules.
                fluffarray = result.split("XNX");
                return result;
            } catch (Exception e) {
                return errorResult;
            } finally {
                try {
                    if (in != null) in.close();
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (getActivity() != null && getActivity().isFinishing()) {
                    // The activity is about to be destroyed.
                    return;
                } else {
                    // doInBackground returns this marker on any exception, which triggers the
                    // failure message.
                    if (result == null || result.contains("err:downloadfailed")) {
                        mf.NotifyUser(getString(R.string.downloadfailed));
                    } else {

                        try {
                            // A body shorter than 15 characters or without a separator marks both
                            // texts "N/A" and is neither stored nor displayed.
                            if (result.length() < 15 || fluffarray == null || fluffarray.length < 2) {
                                item.set_eq_desc("N/A");
                                item.set_eq_rules("N/A");
                            } else {
                                try {
                                    item.set_eq_desc(fluffarray[0]);
                                } catch (Exception e) {
                                    item.set_eq_desc("N/A");
                                }
                                try {
                                    item.set_eq_rules(fluffarray[1]);
                                } catch (Exception e) {
                                    item.set_eq_rules("N/A");
                                }

                                // Only successfully parsed fluff is written to the database, and
                                // only when the store-content preference is on.
                                if (mf.mfc.get_Preference("pref_storecontent")) {
                                    // Store the fluff data.
                                    mf.db.StoreEqFluffData(item);
                                }

                                // The item is updated either way, but it is rendered only if it is
                                // still the item on screen.
                                if (item == eq) DisplayFluff();
                            }

                        } catch (Exception e) {
                            mf.NotifyUser(getString(R.string.downloadfailed));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("eqdetail", e.getMessage());
            }
            try {
                // Runs after every branch except the early return for a finishing activity.
                eqdownloadfluffprogressbar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("eqdetail", e.getMessage());
            }
        }

    }

    /**
     * Renders both texts through setWebField, which hides each one (with its label) when the text
     * is short or starts with "N/A", then shows the block.
     */
    public void DisplayFluff() {
        setWebField(R.id.eq_desc,R.id.eqtextView11, eq.get_eq_desc());
        setWebField(R.id.eq_rules, R.id.eqtextView12, eq.get_eq_rules());
        eqflufftext.setVisibility(View.VISIBLE);
    }

    public String ClearText(String s) {
        // Converts HTML to plain text, trims it, and only then turns each "XBX" into a line-break
        // tag.
        return MFCommon.fromHtml(s).toString().trim().replace("XBX", "<br/>");
    }

    public String MakeHTML(String s) {

        // Wraps the text in a minimal page declaring UTF-8, matching the encoding given to
        // loadDataWithBaseURL.
        String text = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>";
        // Writes a fl, fi or ff ligature glyph followed by a space out without the space, so
        // "\uFB02 ow" becomes "flow", removes the space after "Fl" and "Fi", and turns U+2019 into
        // a backtick.
        text += s.replace("\uFB02 ","fl").replace("Fl ","Fl").replace("\uFB01 ","fi").replace("Fi ","Fi").replace("\uFB00 ","ff").replace("\u2019","`").trim();
        text += "</body></html>";

        return text;
    }

    public void LoadImage() {
        if(eq.get_eq_picture()!=null) {
            // Load the image as a bitmap.
            try {
                final String url = MFCommon.TECHIMAGE_PATH;

               eq.get_eq_picture();

                // Hides the download button and shows the spinner before starting; both views are
                // passed to the task together with the image view.
                if (eq.get_eq_picture().length() > 0) {
                    eqdownloadimagebutton.setVisibility(View.GONE);
                    eqdownloadimageprogressbar.setVisibility(View.VISIBLE);
                    // The store-pictures preference decides whether the downloaded picture is kept
                    // by PictureCache.
                    new PictureCache.DownloadImageTask(mf, mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), eqimg, eqdownloadimagebutton, eqdownloadimageprogressbar).execute(eq.get_eq_picture(), "", "EQ0");
                } else mf.NotifyUser(getString(R.string.nopictureeq));
            } catch (Exception e) {
                mf.NotifyUser(getString(R.string.downloadfailed));
            }
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
