/*
 * Shows one content entry inside the MFContent activity. refreshDetail fills the title, tags,
 * comment panel and report panel from a Content object, then either renders the locally stored
 * text or fetches it from the server. Stored text passes through MakeHTML, which inserts chapter
 * and page anchors, and is loaded into a freshly inflated WebView whose script calls back into
 * IJavascriptHandler to scroll the outer ScrollView. DownloadFluffTask posts the encrypted
 * credentials and content id, splits the reply into text and related pages, optionally stores
 * them, and calls DisplayFluff. The helper setters all read storedrootview, so refreshDetail must
 * run before them; content and currentid survive recreation through the saved instance state.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A fragment representing a single Content detail screen.
 */
public class ContentDetailFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    ScrollView myscrollview;
    LinearLayout contentdownloadfluffbutton;
    LinearLayout contentdownloadimagebutton;
    LinearLayout scrolltorelpages;
    TextView relpagesbanner;
    ProgressBar contentdownloadimageprogressbar;
    ProgressBar contentdownloadfluffprogressbar;
    ImageView contentimg;
    LinearLayout contentflufftext;
    WebView eq_class_desc;
    WebView eq_class_rules;
    /**
     * The entry shown now. It is set by refreshDetail, saved whole in onSaveInstanceState, and
     * updated in place by DownloadFluffTask before DisplayFluff reads it.
     */
    Content content = null;
    /**
     * Id of the shown entry, -1 until refreshDetail runs. Its range picks the comment and report
     * kind, and the info button passes it on unchanged.
     */
    int currentid = -1;
    /**
     * Root view captured by refreshDetail; every setter and several click handlers look their
     * views up through it. It is null until the first refreshDetail, which is why the scroll
     * handlers wrap their lookups in try blocks.
     */
    View storedrootview;
    /**
     * Deepest and shallowest heading levels (1 to 4) found by the last GetDocumentStructure, which
     * resets them to 0 and 9 first; minlevel is handed to the chapter tree dialog.
     */
    int maxlevel = 0;
    int minlevel = 9;

    /**
     * Chapter outline from the last GetDocumentStructure, one record per heading as number BRX
     * name BRX level XBX. A value shorter than 2 characters hides the tree button.
     */
    String fullbone = "";
    /**
     * Host activity, cast in onCreateView; the fragment relies on it for preferences, the
     * database, notifications and navigation to other entries.
     */
    MFContent mf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contentdetail, container, false);
        // The cast throws if the fragment is attached to any other activity type.
        mf = (MFContent) getActivity();
        mf.mfc.setBG(rootView);
        // With the graphic banner preference off, the drawable is removed and a translucent black
        // fill is used instead.
        if (!mf.get_Preference("pref_graphicbanner")) {
            rootView.findViewById(R.id.contentdetailbanner).setBackgroundResource(0);
            rootView.findViewById(R.id.contentdetailbanner).setBackgroundColor(0xbb000000);
        } else {
            rootView.findViewById(R.id.contentdetailbanner).setBackgroundResource(R.drawable.contentdetailbackground);
        }
        // Hidden when offline, but refreshDetail later makes it visible again regardless of
        // connectivity.
        if (!mf.isOnline())
            rootView.findViewById(R.id.contentdetail_actionbar).setVisibility(View.GONE);
        contentdownloadfluffbutton = (LinearLayout) rootView.findViewById(R.id.contentdownloadfluffbutton);
        contentdownloadfluffprogressbar = (ProgressBar) rootView.findViewById(R.id.contentdownloadfluffprogressbar);
        contentflufftext = (LinearLayout) rootView.findViewById(R.id.contentfluffblock);

        contentdownloadfluffbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), R.anim.buttonanim));
                // Downloading needs both a connection and the login preference. The scroll to the
                // text block comes first, and its exception is ignored because storedrootview is
                // null until an entry has been shown.
                if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
                    try {
                        myscrollview.scrollTo(0, (int) storedrootview.findViewById(R.id.contentfluffblock).getY());
                    } catch (Exception e) {

                    }
                    LoadFluff();
                } else {
                    mf.NotifyUser(getString(R.string.notloggedin));
                }
            }
        });
        WebView contenttext_wv = (WebView) rootView.findViewById(R.id.contenttext);
        // Tapping the text view only forces a redraw.
        contenttext_wv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.invalidate();
            }
        });

        // Tapping the banner redraws the text view and rebuilds the whole detail from the current
        // entry, which re-runs the local-or-download choice; nothing happens before an entry is
        // set.
        LinearLayout refresh = (LinearLayout) rootView.findViewById(R.id.contentdetailbanner);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (content != null) {
                        storedrootview.findViewById(R.id.contenttext).setVisibility(View.VISIBLE);
                        storedrootview.findViewById(R.id.contenttext).invalidate();
                        refreshDetail(content);
                    }
                } catch (Exception e) {

                }
            }
        });

        LinearLayout share = (LinearLayout) rootView.findViewById(R.id.contentdetail_share);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), R.anim.buttonanim));
                // The shared text is a portal address carrying the current content id.
                String shareBody = "http://portal.example/index.php?call=mf_content&id="
                        + content.get_id();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share Equipment"));
            }
        });

         // Opens the chapter outline built by the last GetDocumentStructure.
         LinearLayout showtree = (LinearLayout) rootView.findViewById(R.id.contenttreebutton);
         showtree.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
         v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
         R.anim.buttonanim));
         ShowContentTree();
         }
         });
        LinearLayout showinfo = (LinearLayout) rootView.findViewById(R.id.contentdetail_info);
        showinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), R.anim.buttonanim));
                // Uses currentid, which is still -1 if no entry has been shown.
                mf.ShowContentOnWeb(currentid);
            }
        });

        
        scrolltorelpages = (LinearLayout) rootView.findViewById(R.id.contentdetail_relpageslink);
        myscrollview = (ScrollView) rootView.findViewById(R.id.contentscroll);
        relpagesbanner = (TextView) rootView.findViewById(R.id.content_relpages_banner);
        // Scrolls to the related-pages block; a missing root view is ignored.
        scrolltorelpages.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), R.anim.buttonanim));
                try {
                    myscrollview.scrollTo(0,
                            (int) storedrootview.findViewById(R.id.content_relpages_block).getY());
                } catch (Exception e) {
                }

            }
        });
        
        // After recreation the saved entry is drawn straight into the new rootView. The
        // three-argument refreshDetail is needed here because getView() returns null until
        // onCreateView returns.
        if (savedInstanceState != null) {
			currentid = savedInstanceState.getInt("currentid");
			Content mycontent = (Content) savedInstanceState
					.getSerializable("content");
			if (rootView != null && mycontent != null) {
				refreshDetail(mycontent, currentid, rootView);
			}
           }
        

        return rootView;
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The entry is serialized whole, so restoring it needs no database lookup; a failure is
		// only logged.
		try {
			outState.putSerializable("content", content);
			outState.putInt("currentid", currentid);
		} catch (Exception e) {
			Log.e("saveoninstancestate", e.getMessage());
		}

	}
    

    /**
     * Overload for a view that already exists: it uses getView() and the entry's own id, so it
     * must not be called before onCreateView has returned.
     */
    public Content refreshDetail(Content mycontent) {
        View rootView = this.getView();
        return refreshDetail(mycontent,mycontent.get_id(),rootView);
    }
    
    
    /**
     * Binds the fragment to an entry and a root view, then hides the fluff block, progress bar and
     * related-pages area before deciding how to fill them. Text longer than 5 characters is shown
     * from the local copy. Otherwise the text is downloaded automatically when online, logged in
     * and auto-download is on; failing that, the download button is offered only when online.
     * Returns the entry it was given.
     */
    public Content refreshDetail(Content mycontent, int i, View mrootView) {
        this.content = mycontent;
        this.currentid = i;
        this.storedrootview = mrootView;
        storedrootview.findViewById(R.id.contenttext).setVisibility(View.VISIBLE);
        // In the title, entity escapes become backticks and underscores become spaces before
        // upper-casing; setField applies the same replacements again.
        setField(R.id.contentname,
                mycontent.get_title().replace("&acute;", "`")
                        .replace("&uml;", "`").replace("_", " ")
                        .toUpperCase());
        // For ids above 200000 the extra tags are put first, joined to the normal tags by a comma.
        if (mycontent.get_id()>200000) {
            setField(R.id.contenttags,(mycontent.get_ext_tags()+","+mycontent.get_tags()).replace("&acute;", "`")
                        .replace("&uml;", "`").replace("_", " ").toLowerCase());
        } else {
            setField(R.id.contenttags,mycontent.get_tags().replace("&acute;", "`")
                    .replace("&uml;", "`").replace("_", " ").toLowerCase());
        }
        storedrootview.findViewById(R.id.contentdetail_actionbar).setVisibility(View.VISIBLE);
        contentflufftext.setVisibility(View.GONE);
        contentdownloadfluffprogressbar.setVisibility(View.GONE);
        scrolltorelpages.setVisibility(View.GONE);
        storedrootview.findViewById(R.id.content_relpages_block).setVisibility(View.GONE);

        // displaying everything that is  in local DB
        if (mycontent.get_content() != null && mycontent.get_content().length() > 5) {
            DisplayFluff();
        } else {
            // displaying little that is in local db and asking user if he wants to download more from the server
            if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin") && mf.mfc.get_Preference("pref_downloadfluff")) {
                // downloading everything
                LoadFluff();
            } else {
                if (mf.mfc.isOnline())
                    contentdownloadfluffbutton.setVisibility(View.VISIBLE);
                else
                    contentdownloadfluffbutton.setVisibility(View.GONE);
            }
        }
        // DISPLAY COMMENTS, REPORTS
        if (currentid > 200000 && currentid < 300000) {
            mf.mfc.AddComment(
                    (LinearLayout) storedrootview.findViewById(R.id.mfcomments),
                    "U", currentid - 200000);
            mf.mfc.AddReport(
                    (LinearLayout) storedrootview.findViewById(R.id.mfreports),
                    "U", currentid - 200000, "Report this unit");
            
        } else if (currentid > 100000 && currentid < 200000) {
            mf.mfc.AddComment(
                    (LinearLayout) storedrootview.findViewById(R.id.mfcomments),
                    "Z", currentid - 100000);
            mf.mfc.AddReport(
                    (LinearLayout) storedrootview.findViewById(R.id.mfreports),
                    "Z", currentid - 100000, "Report this bio");
        } else {
            mf.mfc.AddComment(
                    (LinearLayout) storedrootview.findViewById(R.id.mfcomments),
                    "Y", currentid);
            mf.mfc.AddReport(
                    (LinearLayout) storedrootview.findViewById(R.id.mfreports),
                    "Y", currentid, "Report this content");
        }
        // Swaps the placeholder layout for the detail layout; the visibility checks avoid
        // redundant calls.
        RelativeLayout content_nodetail = (RelativeLayout) mrootView
                .findViewById(R.id.contentnodetaillayout);
        if (content_nodetail.getVisibility() != View.GONE) {
            content_nodetail.setVisibility(View.GONE);
        }
        LinearLayout content_detail = (LinearLayout) mrootView
                .findViewById(R.id.contentdetaillayout);
        if (content_detail.getVisibility() != View.VISIBLE) {
            content_detail.setVisibility(View.VISIBLE);
        }
        return mycontent;
    }

    /**
     * Both row helpers cast the looked-up view to TableRow and need storedrootview to be set.
     */
    public void hiderow(int rowid) {
        TableRow row = (TableRow) storedrootview.findViewById(rowid);
        row.setVisibility(View.GONE);
    }

    public void showrow(int rowid) {
        TableRow row = (TableRow) storedrootview.findViewById(rowid);
        row.setVisibility(View.VISIBLE);
    }

    /**
     * &amp; is decoded first, so "&amp;acute;" ends as a backtick. "Heavy_Armor &amp; Shield" is
     * shown as "Heavy Armor & Shield".
     */
    public void setField(int fieldid, String message) {
        TextView liveText = (TextView) storedrootview.findViewById(fieldid);
        liveText.setText(message
                .replace("&amp;", "&")
                .replace("&acute;", "`").replace("&uml;", "`")
                .replace("_", " "));
    }

    /**
     * The label and text are shown only when the text is longer than 10 characters and contains no
     * n/a in any letter case. Otherwise both are hidden, so short placeholders leave no empty
     * heading.
     */
    public void setFluffField(int viewid, int tvid, String myfield) {
        TextView fluffpane = (TextView) storedrootview.findViewById(viewid);
        TextView fluffpane_tv = (TextView) storedrootview.findViewById(tvid);
        if (myfield.length() > 10 && !myfield.toLowerCase().contains("n/a")) {
            fluffpane.setText(myfield
                    .replace("&amp;", "&")
                    .replace("&acute;", "`").replace("&uml;", "`")
                    .replace("_", " "));
            fluffpane_tv.setVisibility(View.VISIBLE);
            fluffpane.setVisibility(View.VISIBLE);
        } else {
            fluffpane_tv.setVisibility(View.GONE);
            fluffpane.setVisibility(View.GONE);
        }
    }

	/**
	 * Renders HTML into a TextView. Only an N/A within the first four characters suppresses it.
	 * Paragraphs become justified divs, relative image paths are pointed at
	 * MFCommon.CONTENT_IMAGES, and images are fetched through URLImageParser.
	 */
	public void setWebTextField(int viewid, String myfield) {
        TextView fluffpane = (TextView) storedrootview.findViewById(viewid);

        if (myfield.length() > 10 && !myfield.substring(0, 4).contains("N/A")) {

            String clearHtml = myfield.replace("<p align=\"justify\"", "<div align=\"justify\"").replace("<p align=justify", "<div align=\"justify\"").replace("<p","<div align=\"justify\"").replace("</p>", "</div>").replace("../images/",MFCommon.CONTENT_IMAGES);
            int endImgPos, imgPos = clearHtml.indexOf("<img");
            String cleanedTextWithImagePlaceholders = "";
            int htmlStartPos = 0;
            // The height is collapsed while the text is rebuilt and set back to wrap content at
            // the end.
            fluffpane.setHeight(1);
            // put every image on its own centered line
            while (imgPos > -1) {
                endImgPos = clearHtml.indexOf(">", imgPos);
                if (endImgPos > 0) {
                    cleanedTextWithImagePlaceholders += clearHtml.substring(htmlStartPos, imgPos);
                    cleanedTextWithImagePlaceholders += "<br/><div align=\"center\">" + clearHtml.substring(imgPos, endImgPos + 1) + "</div><br/>";
                    htmlStartPos = endImgPos + 1;
                }
                // The next search starts from the closing bracket just found.
                imgPos = clearHtml.indexOf("<img", endImgPos);
            }
            // add the rest to the end
            cleanedTextWithImagePlaceholders += clearHtml.substring(htmlStartPos, clearHtml.length());

            Spanned spanned = MFCommon.fromHtml(cleanedTextWithImagePlaceholders,
                    new URLImageParser(fluffpane, getActivity()), null);
            
            fluffpane.setTextSize(mf.mfc.preferedfontsize);
            fluffpane.setText(spanned);
            fluffpane.setVisibility(View.VISIBLE);
            fluffpane.setText(fluffpane.getText());
            fluffpane.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            fluffpane.requestLayout();
        } else {
            fluffpane.setVisibility(View.GONE);
        }
    }
    

    /**
     * Bridge exposed to page script as cpjs in setWebField; the page's jump function calls it.
     */
    final class IJavascriptHandler {
        /** Scroll to a relative position (0..1) of the web page, called from its script */
        @JavascriptInterface
        public void JumpToPos(double pos) {
        	// Converts the page fraction to a position in the outer scroll view. With the text
        	// view at top 200 and 3000 pixels tall, a value of 0.5 scrolls to 1700.
        	int contenttexttop = storedrootview.findViewById(R.id.contenttext).getTop();
        	int contenttextheight = storedrootview.findViewById(R.id.contenttext).getBottom()-contenttexttop;
        	pos=pos*contenttextheight;
        	int jumptopos=(int) Math.round(pos)+contenttexttop;
        	storedrootview.findViewById(R.id.contentscroll).scrollTo(0, jumptopos);
       }
    }

    /**
     * Replaces the WebView with a newly inflated one carrying the same id, so later lookups such
     * as JumpToChapter find the new view. removeAllViews clears every child of that parent, not
     * only the old WebView.
     */
    public void setWebField(int viewid, String myfield, String basehref) {
        WebView fluffpane = (WebView) storedrootview.findViewById(viewid);
        fluffpane.setVerticalScrollBarEnabled(false);
        if (myfield.length() > 10) {
            if (!myfield.substring(0, 4).contains("N/A")) {
            	
            	System.gc();
            	
                int tempId = fluffpane.getId();
                LinearLayout fluffGrandParent = (LinearLayout) fluffpane.getParent();
                fluffGrandParent.removeAllViews();
                fluffpane = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.contentwebview, null);
                fluffpane.setId(tempId);
                fluffGrandParent.addView(fluffpane);
                
                // Script and the cpjs interface are what the chapter jump in the generated page
                // uses.
                fluffpane.getSettings().setJavaScriptEnabled(true);
                fluffpane.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                fluffpane.addJavascriptInterface(new IJavascriptHandler(),"cpjs");
                fluffpane.getSettings().setDefaultFontSize((int) mf.mfc.getWebview_fontsize());
                if (mf.mfc.get_Preference("pref_fingerzoom"))
                    fluffpane.getSettings().setBuiltInZoomControls(true);
                fluffpane.setVisibility(View.VISIBLE);
                fluffpane.getSettings().setDefaultTextEncodingName("UTF-8");
                // Loads a blank page first, then the generated HTML with no base URL.
                fluffpane.loadUrl("about:blank");
                fluffpane.loadDataWithBaseURL(null, MakeHTML(myfield),
                        "text/html; charset=UTF-8", "utf-8", null);
                // This runs after MakeHTML has rebuilt fullbone for this text. A document with no
                // h1 to h4 headings leaves the outline empty, which hides the tree button.
                if (fullbone.length()<2) storedrootview.findViewById(R.id.contenttreebutton).setVisibility(View.GONE);
                	else storedrootview.findViewById(R.id.contenttreebutton).setVisibility(View.VISIBLE);
            } else {
                fluffpane.setVisibility(View.GONE);
            }
        } else {
            fluffpane.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one tappable row per related page. Records are separated by XGX and fields by XBX, in
     * the order id, level, title; records without XBX are skipped. The font size is 1.2 times the
     * preferred size minus 1.25 per level, so a preferred size of 14 with level 2 gives 16.8 - 2.5
     * = 14.3.
     */
    public void setRelpages(int viewid, String myfield) {
        TableLayout fluffpane = (TableLayout) storedrootview.findViewById(viewid);
        fluffpane.removeAllViews();
        float fontsize = mf.mfc.preferedfontsize*1.2F;
        // An N/A anywhere, or fewer than 5 characters, hides the table.
        if (myfield.contains("N/A") || myfield == null || myfield.length() < 5) {
            fluffpane.setVisibility(View.GONE);
        } else {
            fluffpane.setVisibility(View.VISIBLE);
            // A bad id or level, or a record with fewer than three fields, ends the loop with a
            // notice. Rows added before it stay in the table, and the block keeps the hidden state
            // refreshDetail gave it.
            try {
                String relpages[] = myfield.split("XGX");
                for (String page : relpages) {
                    if (page.contains("XBX")) {
                        final String[] pg = page.split("XBX");
                        TableRow pagerow = (TableRow) View.inflate(getActivity(), R.layout.content_relpages, null);
                        ((TextView) pagerow.findViewById(R.id.relpage)).setTextSize(fontsize - Integer.parseInt(pg[1]) * 1.25F);
                        ((TextView) pagerow.findViewById(R.id.relpage)).setText(pg[2]);
                        pagerow.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                                // pg is final so the listener can parse the linked id when the row
                                // is tapped.
                                mf.ShowLinkedContent(Integer.parseInt(pg[0]));
                            }
                        });

                        fluffpane.addView(pagerow);
                    }
                }
                storedrootview.findViewById(R.id.content_relpages_block).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                mf.NotifyUser("Cannot set related pages");
            }
        }
    }

    // fluff functions
    public void LoadFluff() {
        // Checked again here because refreshDetail and the download button reach this by different
        // routes. The request uses content's id, so content must be set.
        if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline()) {
            try {
                new DownloadFluffTask(contentflufftext)
                        .execute(Integer.toString((content.get_id())));
            } catch (Exception e) {
                mf.NotifyUser(getString(R.string.downloadfailed));
            }
        } else {
            mf.NotifyUser(getString(R.string.notloggedin));
        }
    }

    /**
     * Shows whatever text and related pages content holds at this point, from the database or just
     * downloaded, then scrolls back to the top.
     */
    public void DisplayFluff() {
        setWebField(R.id.contenttext, content.get_content(), "");

        storedrootview.findViewById(R.id.contenttext_tv).setVisibility(View.GONE);
        
        setRelpages(R.id.content_relpages_table,
                content.get_relatedpages());
        // A forbidden marker in the related pages also hides the comments panel.
        if (content.get_relatedpages().contains("err:forbidden"))
            storedrootview.findViewById(R.id.mfcomments).setVisibility(View.GONE);
        else
            storedrootview.findViewById(R.id.mfcomments).setVisibility(View.VISIBLE);
        contentflufftext.setVisibility(View.VISIBLE);
        scrolltorelpages.setVisibility(View.VISIBLE);

        storedrootview.findViewById(R.id.contentscroll).scrollTo(0, 0);
    }

    /**
     * Follows the AsyncTask2 pattern: onPreExecute shows the progress bar, doInBackground makes
     * the network post, and onPostExecute parses and displays the result.
     */
    private class DownloadFluffTask extends AsyncTask2 {
        /*
         * This class downloads the fluff from the server
         * mylogin=encrypted "MFContent_,_" + login name + "_,_" + md5 of user's password
         * contentid=encrypted content id
         */

        final LinearLayout fluff;
        /**
         * Reply parts split by XNX: index 0 is the text and index 1 the related pages. It stays
         * null when the post throws.
         */
        String fluffarray[];


        public DownloadFluffTask(LinearLayout fluff) {
            this.fluff = fluff;
        }

        @Override
        protected void onPreExecute() {
            contentdownloadfluffprogressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... parms) {
            String fluffid = parms[0];
            String res;

            try {
                MCrypt mcrypt = new MCrypt();
                String encryptedParam = MCrypt.bytesToHex(mcrypt.encrypt(fluffid));
                String payload = "MFContent_,_"
                        + mf.mfc.get_PreferenceString("pref_mfloginname") + "_,_"
                        + mcrypt.md5(mf.mfc.get_PreferenceString("pref_mfpassword"));
                String encryptedPayload = MCrypt.bytesToHex(mcrypt.encrypt(payload));

                // The two form fields carry the credentials and the content id, each hex encoded.
                List<NameValuePair> nvpairs = new ArrayList<NameValuePair>(2);
                nvpairs.add(new BasicNameValuePair("mylogin", encryptedPayload));
                nvpairs.add(new BasicNameValuePair("contentid", encryptedParam));
                res = MFCommon.postData(MFCommon.FLUFFWS_PATH2_CONTENT, nvpairs);
                fluffarray = res.split("XNX");
            } catch (Exception e) {
                // Any failure, including one in encryption, becomes the marker that onPostExecute
                // checks.
                res = "err:downloadfailed";
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
        	
            // Nothing is updated while the activity is finishing.
            if (getActivity() != null && getActivity().isFinishing()) {
                return;
            }
            if (result != null) {
                try {
                    // Either marker only produces a notice; the entry is left unchanged.
                    if (result.contains("err:downloadfailed")
                            || result.contains("err:timeout")) {
                        mf.NotifyUser(getString(R.string.downloadfailed));
                    } else {
                        // A reply without XNX still fills index 0. A missing part falls back to
                        // N/A for the text or an empty string for related pages, and DisplayFluff
                        // then hides each of them.
                        try {
                            content.set_content(fluffarray[0]);
                        } catch (Exception e) {
                            content.set_content("N/A");
                        }
                        try {
                            content.set_relatedpages(fluffarray[1].replace(
                                    "’", "`"));
                        } catch (Exception e) {
                            content.set_relatedpages("");
                        }
                        // The downloaded entry is stored in the database only when the store
                        // preference is on.
                        if (mf.get_Preference("pref_storecontent"))
                            mf.db.StoreContent(content);
                        
                        DisplayFluff();
                    }
                } catch (Exception e) {
                    Log.e("contentdetail", e.getMessage());
                }
            }
            // The progress bar is hidden on every path except the early return for a finishing
            // activity.
            try {
                contentdownloadfluffprogressbar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips markup via MFCommon.fromHtml, trims the result and turns XBX separators into HTML
     * line breaks.
     */
    public String ClearText(String myfield) {
    	String clear=MFCommon.fromHtml(myfield).toString();
        return clear.trim().replace("XBX", "<br/>");
        	
    }

    /**
     * Builds the page for setWebField: a head with the UTF-8 meta tag and the scripts, then a body
     * from GetDocumentStructure followed by BreakContentToPages with 10000-character pages.
     * jump(id) passes the anchor's offsetTop divided by the document height to cpjs.JumpToPos, so
     * an anchor halfway down sends 0.5.
     */
    public String MakeHTML(String originaltext) {
        String javascript="<script>function scrollAnchor(id) {window.location.hash = id;}" +
        		"function jump(id) {var top = 1.0*document.getElementById(id).offsetTop;var body = document.body;var html = document.documentElement;var height = 1.0*Math.max( body.scrollHeight, body.offsetHeight, html.clientHeight, html.scrollHeight, html.offsetHeight );window.cpjs.JumpToPos(top/height);}" +
        		"</script>";
        // clear beginning of text, add paragraphs; a ligature glyph (fl, fi, ff, ffi, ffl) followed by a space is written out without the space, and the space after "Fl" and "Fi" is removed
        String returnstring = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"+javascript+"</head><body>"+BreakContentToPages(
                                       GetDocumentStructure(originaltext
                                        .replace("\uFB02 ", "fl")
                                        .replace("Fl ", "Fl")
                                        .replace("\uFB01 ", "fi")
                                        .replace("Fi ", "Fi")
                                        .replace("\uFB00 ", "ff")
                                        .replace("\uFB03 ", "ffi")
                                        .replace("\uFB04 ", "ffl")
                                        .replace("’", "`")),(long)10000).trim();
        	    
		returnstring=returnstring+"</body></html>";
        return returnstring;
    }

	/**
	 * Walks every '<h' in the text, matching case-insensitively. It puts a chapterN anchor just
	 * before each h1 to h4 tag and records the number, plain name and level in the outline. Tags
	 * such as <hr> or <html> fail the digit parse and get no anchor, while h5 and h6 parse but are
	 * skipped. The result starts with a chapter-1 anchor and ends with one numbered one past the
	 * last chapter.
	 */
	public String GetDocumentStructure(String content) {
		int structPos, lastpos, levelstop, level, chaptnum;
		String chapname;
		// This local outline shadows the field and is copied to it only at the end.
		String fullbone = "";
		boolean chapterfound;
		int lastendpos=0;
		chaptnum=0;
		maxlevel = 0;
		minlevel = 9;
		String leftover="<a id=\"chapter-1\" name=\"chapter-1\"></a>";
		
		structPos=content.toLowerCase().indexOf("<h", 0);
		
		while (structPos > -1){
			chapterfound = false;
			lastpos=structPos;
			levelstop=content.toLowerCase().indexOf(">",structPos);
			if (levelstop > -1){
				try {
					// Takes the digit after '<h': '<h2 class=x>' gives 2.
					level = Integer.parseInt(content.toLowerCase().substring(structPos, levelstop+1).substring(2, 3));
					// The name runs up to the next '</h'. If none follows, substring throws and
					// the tag counts as no heading.
					chapname = content.substring(levelstop+1, content.toLowerCase().indexOf("</h", levelstop));
					chapname = stripHtml(chapname);	
					if (level < 5 && level>0) {
						chaptnum=chaptnum+1;
						// For '<h2>Armor</h2>' as the third chapter, this appends
						// '3BRXArmorBRX2XBX'.
						fullbone=fullbone+chaptnum+"BRX"+chapname+"BRX"+level+"XBX";
						if (level > maxlevel) maxlevel = level;
						if (level < minlevel) minlevel = level;
						chapterfound=true;
					}
				} catch (Exception e) {
					// not a heading tag
					chapterfound = false;
				}
			}
			String chapterplaceholder="";
			if (chapterfound) chapterplaceholder="<a id=\"chapter" + chaptnum +"\" name=\"chapter" + chaptnum +"\"></a>";
			// Copies the text from the previous tag start up to this tag, then the anchor, so each
			// anchor lands right before its heading tag.
			leftover=leftover+ content.substring(lastendpos,structPos)+ chapterplaceholder;
			structPos = content.toLowerCase().indexOf("<h", structPos+1);
			lastendpos=lastpos;
		}
		
		leftover+=content.substring(lastendpos);
		chaptnum++;
		leftover+="<a id=\"chapter" + chaptnum +"\" name=\"chapter" + chaptnum +"\"></a>";
				
		
		this.fullbone = fullbone;
		
		return leftover;
	}

	/**
	 * Splits at '</p>', puts the closing tag back on every piece including the last, and groups
	 * pieces into pages of at most pagesize characters where possible. Each finished page is
	 * preceded by a contpageN anchor, and the final page gets none. With pieces of 6000, 5000 and
	 * 3000 characters, the first page holds 6000 after contpage0 and the last holds 8000 with no
	 * anchor.
	 */
	public String BreakContentToPages(String content,long pagesize) {
		String[] paragraphs=content.split("</p>");

		for (int i=0;i<paragraphs.length;i++){
			paragraphs[i]=paragraphs[i]+"</p>";
		}
		
		int sizeontag=0;
		int pagenum=0;
		String text_onpage="";
		String newtext="";
		for (int i = 0; i < paragraphs.length; i++) {
			// A first piece longer than pagesize emits contpage0 with an empty page before it.
			if (sizeontag + paragraphs[i].length() > pagesize){
				// new tag
				newtext=newtext+"<a name=\"contpage" + pagenum +"\" id=\"contpage" + pagenum +"\"></a>"+text_onpage;
					
				pagenum++;
				sizeontag=0;
				text_onpage="";
				
			}
			sizeontag+=paragraphs[i].length();
			text_onpage+=paragraphs[i];
		}
		newtext=newtext+text_onpage;
		return newtext;
	}

   
    /**
     * Plain text of an HTML fragment, used for chapter names.
     */
    public String stripHtml(String html) {
         return MFCommon.fromHtml(html).toString();
    }

    /**
     * Opens the outline dialog with fullbone and minlevel; the chosen chapter number comes back
     * through the result callback.
     */
    public void ShowContentTree() {
          MFContentTree treedialog=new MFContentTree(getActivity(),fullbone,minlevel);
    	  
          treedialog.setDialogResult(new MFContentTree.OnMyDialogResult(){
              public void finish(int result){
                  JumpToChapter(result);
              }
        });
    	  
    	  
    	  treedialog.show();
       
    }

    /**
     * Runs the page's jump function for anchor chapterN. The lookup finds the WebView that
     * setWebField inflated because it carries the same id.
     */
    public void JumpToChapter(int chapter) {
    	((WebView) storedrootview.findViewById(R.id.contenttext)).loadUrl("javascript:jump('chapter"+chapter+"');void(0)");
    }
    
    @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	  super.onViewCreated(view, savedInstanceState);
		 // If the activity holds a request id, that entry is shown as soon as the view exists and
		 // the search flag is set.
		 if (mf.requestid > -1) {
		     mf.ShowContent(mf.requestid, 0);
		     mf.searched=true;
		 }
	}

    @Override
    public void onResume() {
        super.onResume();

    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
