/*
 * Shows one equipment class: a banner with its name and type, a table of its units with the
 * selected one highlighted, description and rules text in two WebViews, and comment and report
 * blocks. refreshDetail is the entry point. It records tech, currentid and the root view in
 * fields, and the setField, setWebField, hiderow and showrow helpers then find their views through
 * that stored root. When the class has no text yet, DownloadFluffTask fetches it, writes it into
 * tech, may store it through mf.db, and calls DisplayFluff. tech and currentid are saved in the
 * bundle and replayed through refreshDetail when the view is recreated.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

public class TechDetailFragment extends Fragment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Null until refreshDetail runs, so the banner, share and info listeners check it before use.
	 */
	Mechtech_Eq_Class tech = null;
	MFTech mf;
	/**
	 * Id of the highlighted unit, -1 until refreshDetail sets it; it is saved and restored
	 * together with tech.
	 */
	int currentid = -1;
	WebView eq_class_rules, eq_class_desc;
	LinearLayout techdownloadfluffbutton, techdownloadimagebutton, techflufftext;
	ProgressBar techdownloadfluffprogressbar, techdownloadimageprogressbar;
	ImageView techimg;
	ScrollView myscrollview;
	/**
	 * Root view from the last refreshDetail call; every field helper looks up its views here, so
	 * none of them can run before refreshDetail.
	 */
	View storedrootview;
	/**
	 * Tag, which is the row index, of the highlighted unit row, so that the next click can clear
	 * its colour.
	 */
	Integer oldselected = -1;

	public TechDetailFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View myrootview = inflater.inflate(R.layout.techdetail, container, false);
		// The host activity must be an MFTech; mf gives access to its mfc settings, the database
		// and navigation calls.
		mf = ((MFTech)getActivity());

		mf.mfc.setBG(myrootview);

		// With the graphic banner preference off, the drawable is cleared and a translucent black
		// colour is used instead.
		if (!mf.mfc.get_Preference("pref_graphicbanner")) {
			myrootview.findViewById(R.id.techdetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.techdetailbanner).setBackgroundColor(0xBB000000);
		} else {
			myrootview.findViewById(R.id.techdetailbanner).setBackgroundResource(R.drawable.techdetailbackground);
		}

		// Offline, the share and info bar is hidden; refreshDetail sets it visible again on every
		// call.
		if (!mf.mfc.isOnline()) {
			myrootview.findViewById(R.id.techdetail_actionbar).setVisibility(View.GONE);
		}

		myscrollview = (ScrollView)myrootview.findViewById(R.id.techdetailscroll);
		techdownloadfluffbutton = (LinearLayout)myrootview.findViewById(R.id.techdownloadfluffbutton);
		techdownloadfluffprogressbar = (ProgressBar)myrootview.findViewById(R.id.techdownloadfluffprogressbar);
		techflufftext = (LinearLayout)myrootview.findViewById(R.id.techfluffblock);
		eq_class_desc = (WebView)myrootview.findViewById(R.id.eq_class_desc);
		eq_class_rules = (WebView)myrootview.findViewById(R.id.eq_class_rules);

		// Handle Clieck of banner to reload info
		LinearLayout techbanner = (LinearLayout) myrootview.findViewById(R.id.techdetailbanner);
		// Tapping the banner redraws the current tech through getView(); any exception is
		// swallowed.
		techbanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (tech!=null) {
						refreshDetail(tech, currentid);
					}
				} catch (Exception e) {
				}
			}
		});

		// Needs both the online check and the login preference; the scroll uses storedrootview,
		// which is null before refreshDetail, so it sits in its own try and LoadFluff still runs.
		techdownloadfluffbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
					try {
						View scrollto = storedrootview.findViewById(R.id.techfluffblock);
						myscrollview.scrollTo(0, (int) scrollto.getY());						
					} catch (Exception e) {
					}
					LoadFluff();
				} else {
					mf.NotifyUser(getString(R.string.notloggedin));
				}
			}
		});

		LinearLayout EqShareButton = (LinearLayout) myrootview.findViewById(R.id.techdetail_share);
		EqShareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				// The share text is SHARE_TECH, then the class type, then the selected id. Until
				// refreshDetail has set tech, it does nothing, as does the info button.
				if (tech == null) return;
				String sShareBody = MFCommon.SHARE_TECH + tech.get_eq_class_type() + "&selected_eqid=" + currentid;
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, sShareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share Equipment"));
			}
		});

		LinearLayout EqInfoButton = (LinearLayout) myrootview .findViewById(R.id.techdetail_info);
		EqInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				// Opens the current unit on the web, keyed by its id and class type.
				if (tech != null) mf.ShowTechOnWeb(currentid, tech.get_eq_class_type());
			}
		});

		// getView() is still null inside onCreateView, so the restored tech is drawn into the
		// freshly inflated root instead; with no saved tech nothing is drawn.
		if (savedInstanceState != null) {
			currentid = savedInstanceState.getInt("currentid");
			Mechtech_Eq_Class newvl = (Mechtech_Eq_Class) savedInstanceState.getSerializable("tech");
			if (myrootview != null && newvl != null)
				refreshDetail(newvl, currentid, myrootview);
		}
		return myrootview;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			// A null tech is stored as null, and the restore path then skips refreshDetail.
			savedInstanceState.putSerializable( "tech", tech);
			savedInstanceState.putInt("currentid", currentid);
		} catch (Exception e) {
			Log.e("saveoninstancestate", e.getMessage());
		}
	}
	
	/**
	 * Only usable once the view exists, because it passes getView() as the root.
	 */
	public Mechtech_Eq_Class refreshDetail(Mechtech_Eq_Class newtech, int eid) {
		return refreshDetail(newtech, eid, getView());
	}

	public Mechtech_Eq_Class refreshDetail(Mechtech_Eq_Class newtech, int eid, View myrootview) {

		// The detail help shows only on the first call ever, and the preference is set so that it
		// never shows again.
		if (!mf.mfc.get_Preference("firstrun_techdetail")) {
			mf.ShowHelp_Detail();
			mf.mfc.set_Preference("firstrun_techdetail", true);
		}

		// These fields must be set before setField, which reads storedrootview.
		tech = newtech;
		currentid = eid;
		storedrootview = myrootview;
		String techfullname;

		// Entities become backticks, underscores spaces, then upper case: "small_laser" gives
		// "SMALL LASER".
		techfullname = tech.get_eq_class_name().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase();
		setField(R.id.techfullname, techfullname);
		setField(R.id.techfullconfig, MFCommon.get_EqType(tech.get_eq_class_type()));
		myrootview.findViewById(R.id.techdetail_actionbar).setVisibility(View.VISIBLE);

		TableLayout tl = (TableLayout)myrootview.findViewById(R.id.techweaponsblock);
		// Clearing first keeps repeated calls from stacking rows.
		tl.removeAllViews();
		int index=0;
		// Each unit adds a data row tagged with its index (0, 1, 2 and so on) plus an untagged
		// border row, so tags count units, not table children.
		for (final Mechtech_Eq eq: tech.units) {
			TableRow tr = (TableRow) View.inflate(getActivity(), R.layout.eqtablerow, null);
			tr.setTag(index);
			final TextView name = (TextView) tr.findViewById(R.id.varianttable_name);
			final ImageView icon = (ImageView) tr.findViewById(R.id.varianttable_icon);

			String sDebugID = "";
			// When user_ttl is above 499, the unit id is shown on a second line under the name.
			if (mf.mfc.user_ttl > 499)
				sDebugID = "\nID: " + eq.get_id();
			
			name.setText(eq.get_eq_name() + sDebugID);
			final TextView description = (TextView) tr.findViewById(R.id.varianttable_desc1);
			description.setText(eq.get_eq_shortname());
			final TextView scale = (TextView) tr.findViewById(R.id.varianttable_desc2);
			scale.setText(MFCommon.get_Scale(eq.get_eq_scale()));
			// Class types start at 1, so type 1 uses techicons[0].
			icon.setImageDrawable(getActivity().getResources().getDrawable(MyTechAdapter.techicons[eq.get_eq_class_type()-1]));

			// The selected unit's row is tinted and gets no listener; every other row gets one
			// that opens its unit.
			if (eq.get_id()==eid) {
				tr.setBackgroundColor(0xFFD0F0D0);
				oldselected = index;
			} else {
				// The click opens the unit, then moves the tint by tag: the old row is painted
				// white and the clicked row green, with findViewWithTag matching the boxed Integer
				// tags by equals.
				tr.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
							mf.ShowEq(eq._id);
							Integer selected = (Integer) v.getTag();
							LinearLayout ll = (LinearLayout) myrootview.findViewById(R.id.techweaponsblock);
							ll.findViewWithTag(oldselected).setBackgroundColor(0xFFFFFFFF);
							ll.findViewWithTag(selected).setBackgroundColor(0xFFD0F0D0);
							oldselected = selected;
						} catch (Exception e) {

						}
					}
				});
			}
			tl.addView(tr);
			TableRow tr1 = (TableRow) View.inflate(getActivity(), R.layout.varianttablerow_border, null);
			tl.addView(tr1);
			
			index = index +1;
		}

		// The text block and spinner are reset, then one of three paths is chosen.
		techflufftext.setVisibility(View.GONE);
		techdownloadfluffprogressbar.setVisibility(View.GONE);
		// Text longer than 5 characters in either field counts as present and is shown at once.
		// Otherwise, online with login and auto-download enabled, it is fetched. Otherwise the
		// download button appears only when online.
		if ((tech.get_Eq_class_desc() != null && tech.get_Eq_class_desc().length() > 5) || 
				(tech.get_Eq_class_rules() !=null && tech.get_Eq_class_rules().length() > 5)) {
			DisplayFluff();
		} else {
			if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin") && mf.mfc.get_Preference("pref_downloadfluff")) {
				LoadFluff();
			} else {
				if (mf.mfc.isOnline()) {
					techdownloadfluffbutton.setVisibility(View.VISIBLE);
				} else {
					techdownloadfluffbutton.setVisibility(View.GONE);
				}
			}
		}

		// Comments and reports are attached with kind "T" and the current unit id.
		LinearLayout techcomments = (LinearLayout) storedrootview.findViewById(R.id.mfcomments);
		mf.mfc.AddComment(techcomments, "T", currentid);

		LinearLayout techreports = (LinearLayout) storedrootview.findViewById(R.id.mfreports);
		mf.mfc.AddReport(techreports, "T", currentid, "Report this equipment");

		// Hides the placeholder layout and shows the detail layout, touching each only if it is
		// not already in that state.
		RelativeLayout mynodetailprogress = (RelativeLayout) myrootview.findViewById(R.id.technodetaillayout);
		if (mynodetailprogress.getVisibility()!=View.GONE) {
			mynodetailprogress.setVisibility(View.GONE);
		}
		LinearLayout mydetail = (LinearLayout) myrootview.findViewById(R.id.techdetaillayout);
		if (mydetail.getVisibility()!=View.VISIBLE) {
			mydetail.setVisibility(View.VISIBLE);
		}

		return tech;

	}

	/**
	 * Both row helpers find the row by id under storedrootview.
	 */
	public void hiderow(int row_id) {
		TableRow myTableRow = (TableRow) storedrootview.findViewById(row_id);
		myTableRow.setVisibility(View.GONE);
	}
	public void showrow(int row_id) {
		TableRow myTableRow = (TableRow) storedrootview.findViewById(row_id);
		myTableRow.setVisibility(View.VISIBLE);
	}
	/**
	 * Decodes "&amp;" to "&", acute and uml entities to a backtick, and underscores to spaces:
	 * "A_&amp;_B" shows as "A & B".
	 */
	public void setField(int field_id, String value) {
		TextView field = (TextView) storedrootview.findViewById(field_id);
		value = value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "); 
		field.setText(value);
	}
	/**
	 * Same decoding as setField; with the drilldown preference on, a tap passes whr unchanged to
	 * DrillDownQuery.
	 */
	public void setFieldc(int field_id, String value, final String whr) {
		TextView field = (TextView) storedrootview.findViewById(field_id);
		value = value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " ");
		field.setText(value);
		if (mf.mfc.get_Preference("pref_drilldown")) {
			field.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mf.DrillDownQuery(whr);
				}
			});
		}

	}
	/**
	 * Shows the value and its label only for text longer than 10 characters that holds no "n/a" in
	 * any case; "N/A" alone, with 3 characters, hides both.
	 */
	public void setFluffField(int field_id, int field_tag_id, String value) {
		View myrootview = storedrootview;
		TextView field = (TextView) myrootview.findViewById(field_id);
		TextView field_tag = (TextView) myrootview.findViewById(field_tag_id);
		if (value.length()>10 && !value.toLowerCase().contains("n/a")) {
			value = value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "); 
			field.setText(value);
			field_tag.setVisibility(View.VISIBLE);
			field.setVisibility(View.VISIBLE);
		} else {
			field_tag.setVisibility(View.GONE);
			field.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows text longer than 10 characters whose first four characters hold no "N/A", so "N/A -
	 * none given" is hidden; otherwise the WebView and its label are hidden.
	 */
	public void setWebField(int field_id, int field_tag_id, String value) {
		View myrootview = storedrootview;
		WebView field = (WebView) myrootview.findViewById(field_id);
		TextView field_tag = (TextView) myrootview.findViewById(field_tag_id);

		field.setVerticalScrollBarEnabled(false);
		if (value.length()>10 && !value.substring(0, 4).contains("N/A")) {

			System.gc();

			// Replace the existing WebView with a freshly inflated one carrying the same id
			int id = field.getId();
			LinearLayout myll = (LinearLayout) field.getParent();
			// Every child of the parent layout is removed, and the new WebView takes the old id so
			// later lookups by that id find it.
			myll.removeAllViews();

			field = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.contentwebview, null);
			field.setId(id);
			myll.addView(field);

			field.getSettings().setJavaScriptEnabled(false);
			field.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			field.setClickable(false);
			// Font size comes from the shared settings; pinch zoom is added only when its
			// preference is on.
			field.getSettings().setDefaultFontSize((int)mf.mfc.getWebview_fontsize());
			if (mf.mfc.get_Preference("pref_fingerzoom")) {
				field.getSettings().setBuiltInZoomControls(true);
			}
			field.setVisibility(View.VISIBLE);

			field.getSettings().setDefaultTextEncodingName("utf-8");
			// The blank page is loaded first, then the wrapped HTML with a null base URL.
			field.loadUrl("about:blank");
			String bla = MakeHTML(value);
			field.loadDataWithBaseURL(null, bla, "text/html; charset=UTF-8", "utf-8", null);
		} else {
			field.setVisibility(View.GONE);
			field_tag.setVisibility(View.GONE);
		}
	}

	/**
	 * The class id is encrypted with MCrypt, hex-encoded and appended to FLUFFWS_PATH_TECH; any
	 * failure while encrypting or starting the task becomes a download-failed notice.
	 */
	public void LoadFluff() {
		// Techdata - FLUFF
		if ((mf.mfc.get_Preference("pref_mflogin")) && mf.mfc.isOnline()) {
			String address = MFCommon.FLUFFWS_PATH_TECH;
			MCrypt mcrypt;
			DownloadFluffTask myDownloadFluff;
			String mypars = Integer.toString(tech.get_id());
			try {
				mcrypt = new MCrypt();
				mypars = MCrypt.bytesToHex( mcrypt.encrypt(mypars) );
				myDownloadFluff = new DownloadFluffTask(techflufftext);
				myDownloadFluff.execute(address+mypars);
			} catch (Exception e) {
				mf.NotifyUser(getString(R.string.downloadfailed));
			}
		} else {
			mf.NotifyUser(getString(R.string.notloggedin));
		}

	}

	/**
	 * Fetches the text off the UI thread and writes it into tech in onPostExecute, which runs on
	 * the UI thread.
	 */
	private class DownloadFluffTask extends AsyncTask2<String, Void, String> {
		String[] fluffarray;
		LinearLayout fluff;
		public DownloadFluffTask(LinearLayout fluffid) {
			fluff = fluffid;
		}
		@Override
		protected void onPreExecute(){
			// Start it
			techdownloadfluffprogressbar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... urls) {
			try {
				URL url = new URL(urls[0]);
				URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				urlConnection.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
				// Connect timeout comes from MFCommon; reading may take up to 30000 ms.
				urlConnection.setReadTimeout(30000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuilder json = new StringBuilder();
				String line = null;
				try {
					// readLine drops line breaks, so lines are joined with nothing between them.
					while ((line = reader.readLine()) != null) {
						json.append(line);
					}
				} finally {
					reader.close();
				}
				// "descXNXrules" splits into ["desc", "rules"]; a reply without "XNX" gives one
				// part, and onPostExecute then sets rules to "N/A".
				fluffarray = json.toString().split("XNX");
				return json.toString();

			} catch (Exception e) {
				// Every failure returns this marker, which onPostExecute checks before touching
				// tech.
				return "err:downloadfailed";
			}
		}
		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work when the host activity is gone or finishing.
			if (TechDetailFragment.this.getActivity() == null || TechDetailFragment.this.getActivity().isFinishing()) return;
			try {
				if (result != null && !result.contains("err:downloadfailed")) {
					try {
						tech.set_Eq_class_desc(fluffarray[0]);
					} catch (Exception e) {
						tech.set_Eq_class_desc("N/A");
					}
					try {
						tech.set_Eq_class_rules(fluffarray[1]);
					} catch (Exception e) {
						tech.set_Eq_class_rules("N/A");
					}

					// The downloaded text is kept in the database only when the store-content
					// preference is on.
					if (mf.mfc.get_Preference("pref_storecontent")) {
						mf.db.StoreTechFluffData(tech);
					}

					DisplayFluff();
				} else {
					mf.NotifyUser(getString(R.string.downloadfailed));
				}
			} catch (Exception e1) {
				Log.e("techdetail", e1.getMessage());
			}
			// The spinner is hidden after both success and failure.
			try {
				techdownloadfluffprogressbar.setVisibility(View.GONE);
			} catch (Exception e) {
				Log.e("techdetail", e.getMessage());
			}

		}

	}

	/**
	 * Description and rules each go to their WebView with a label; setWebField decides each
	 * field's visibility, and the block is then shown.
	 */
	public void DisplayFluff() {
		String myfluffstring = tech.get_Eq_class_desc();
		setWebField(R.id.eq_class_desc, R.id.techtextView11, myfluffstring);
		myfluffstring = tech.get_Eq_class_rules();
		setWebField(R.id.eq_class_rules, R.id.techtextView12, myfluffstring);
		techflufftext.setVisibility(View.VISIBLE);

	}

	/**
	 * Turns HTML into trimmed plain text through MFCommon.fromHtml, then turns "XBX" markers into
	 * "<br/>".
	 */
	public String ClearText(String html) {
		String myfreetext = "";
		myfreetext = MFCommon.fromHtml(html).toString().trim();
		myfreetext = myfreetext.replace("XBX", "<br/>");
		return myfreetext;
	}

	/**
	 * Wraps the text in an XML declaration, then html, a head with a UTF-8 meta tag, and body.
	 */
	public String MakeHTML(String myinputtext) {
		String myhtml = "";
		String dquote = "\u2019";
		myhtml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		myhtml = myhtml + "<html>";
		myhtml = myhtml + "<head>";
		myhtml = myhtml + "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />";
		myhtml = myhtml + "</head>";
		myhtml = myhtml + "<body>";
		// A fl, fi or ff ligature glyph followed by a space is written out without the space, so
		// "\uFB02 ow" becomes "flow", and the space after "Fl" and "Fi" is removed. U+2019 becomes
		// a backtick.
		myhtml = myhtml + myinputtext.replace("\uFB02 ", "fl").replace("Fl ", "Fl").replace("\uFB01 ", "fi").replace("Fi ", "Fi").replace("\uFB00 ", "ff").replace(dquote, "`").trim();
		myhtml = myhtml + "</body>";
		myhtml = myhtml + "</html>";
		return myhtml;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}


}
