/*
 * Shows the detail page for one equipment record. refreshDetail sets the name banner, then
 * inflates one block per attached weapon and one per attached ammo entry into a shared container;
 * when neither list has entries it shows a "no mountables" panel instead. The host activity, cast
 * to MFTech, supplies the database, the preferences and the navigation calls that block buttons
 * and suggestion rows invoke. The shown record's id is kept in currentid, saved with the instance
 * state, and used on recreation to reload the record. The root view from the last refresh is
 * stored, so the row, field and web-view helpers work only after a refresh.
 */
package hu.cylevik.mfportable;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

public class WpnDetailFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Record shown last; GetSuggestions queries with it, so refreshDetail has to have run first.
     */
    Mechtech_Eq wpns=null;
    ScrollView myscrollview;
    /**
     * -1 until a record is shown; written to the saved-state bundle and read back in onCreateView.
     */
    int currentid = -1;
    /**
     * Container for the weapon and ammo blocks, looked up in onCreateView; refreshDetail makes it
     * visible at the start of each refresh.
     */
    LinearLayout eqflufftext;
    MFTech mf;
    /**
     * Root view from the latest refreshDetail call. hiderow, showrow, setFieldc, setFluffField and
     * setWebField look up their views inside it, so before the first refresh they would
     * dereference null.
     */
    View storedrootview;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.wpndetail, container, false);
        // The host activity has to be an MFTech; any other host fails this cast.
        mf = ((MFTech)getActivity());
        mf.mfc.setBG(v);
        // With the graphic banner preference off, the banner drawable is cleared and replaced by a
        // translucent black fill with alpha 0xBB.
        if (!mf.mfc.get_Preference("pref_graphicbanner"))
        {
            v.findViewById(R.id.eqdetailbanner).setBackgroundResource(0);
            v.findViewById(R.id.eqdetailbanner).setBackgroundColor(0xBB000000);
        }
        else v.findViewById(R.id.eqdetailbanner).setBackgroundResource(R.drawable.techdetailbackground);
        // Offline, the detail action bar is hidden; if the layout lacks that view, the exception
        // from the null lookup is swallowed.
        if (!mf.mfc.isOnline())
        {
            try{v.findViewById(R.id.eqdetail_actionbar).setVisibility(View.GONE);}catch(Exception er){}
        }
    	
    	// These lookups have to come before the restore below, because refreshDetail uses
    	// eqflufftext.
    	myscrollview = (ScrollView)v.findViewById(R.id.eqdetailscroll);
    	eqflufftext = (LinearLayout)v.findViewById(R.id.wpnfluffblock);    	
    	
        if (savedInstanceState != null ){
        	currentid = savedInstanceState.getInt("currentid");
        	// After recreation the record is fetched again by id, e.g. a saved id 42 gives the
        	// clause " (e.id=42) ". If no row matches, nothing is drawn and the layout keeps its
        	// initial state.
        	List<Mechtech_Eq> eqlist = mf.db.getEq(" (e.id="+Integer.toString(currentid)+") ");
        	Mechtech_Eq thiseq = eqlist.isEmpty() ? null : eqlist.get(0);

        	if(v!=null && thiseq!=null)refreshDetail(thiseq, currentid, v);
        }
        
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A failure while saving is logged rather than propagated.
        try{
        	bundle.putInt("currentid", currentid);
        }catch(Exception er)
        {
        	Log.e("saveoninstancestate", er.getMessage());
        }
    }    

    
   
    
    /**
     * Draws into the fragment's current root view; getView() is null until onCreateView has
     * returned, so calling this earlier passes null.
     */
    public void refreshDetail(Mechtech_Eq wpns, int thisid)
    {
    	refreshDetail(wpns, thisid, this.getView());
    }
    
    /**
     * Records the record, id and root view for the later helpers, and sets the banner texts. It
     * then rebuilds the block container from scratch, switches from the no-detail layout to the
     * detail layout, and chooses between the block list and the empty panel.
     */
    public void refreshDetail(Mechtech_Eq wpns, int thisid, View v)
    {
    	this.wpns = wpns;
    	this.currentid = thisid;
    	this.storedrootview = v;
    
    	// The &acute; and &uml; entities both become a backtick, underscores become spaces, and
    	// the result is upper-cased. For example "Gauss_Rifle" becomes "GAUSS RIFLE".
    	setField(v,R.id.eqfullname, wpns.get_eq_name().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase());
        // The class line gets the same cleanup as the name plus a " CLASS" suffix.
        setField(v,R.id.eqfullconfig, wpns.get_eq_class_name().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase() +" CLASS");
        
        // Made visible before rebuilding; the empty case at the end may hide it again.
        eqflufftext.setVisibility(View.VISIBLE);
        // Looked up in v so the blocks go into the view being refreshed; on the restore path this
        // is the same view as eqflufftext.
        LinearLayout eqfluff = (LinearLayout)v.findViewById(R.id.wpnfluffblock);
        
        
        // Clearing first keeps repeated refreshes from stacking blocks of earlier records.
        eqfluff.removeAllViews();
        
        // These carry the last block's values across both loops, so the first ammo entry is
        // compared with the last weapon entry.
        int previoususedby = -1;
        String previousname = "";
        //weapons
        for (final Mechtech_wpn wpn : wpns._wpn)
        {
        	String differentiator = "";
        	// Each weapon gets a freshly inflated block, which joins the container only at addView
        	// below.
        	FrameLayout wblock = (FrameLayout) View.inflate(getActivity(), R.layout.weaponblock, null);
        	setField(wblock, R.id.wpn_name, wpn._wpn_name);
        	String subname = wpn._wpn_shortname;
        	// The alternate-name line is the short name, plus the HMP name after a comma when that
        	// differs from the full name; short "LRM5" with HMP "LRM-5" gives "LRM5,LRM-5".
        	if (!wpn._wpn_hmpname.equals(wpn._wpn_name))subname+=","+wpn._wpn_hmpname;
        	setField(wblock, R.id.wpn_altname, subname);
        	// consecutive entries with the same name get a differentiating note
        	if (previousname.equals(wpn._wpn_name))
        	{
        		// Only a weapon whose ordinary crit value is "NA" gets a unit-type note. The three
        		// checks run in order and a later match overwrites an earlier one, so a weapon
        		// with both ProtoMech and Support Vehicle crits reads "for Support Vehicles". A
        		// used-by label is appended when the used-by value differs from the previous entry
        		// and is below 2, and the note is then wrapped in parentheses.
        		String crits = "";
        		if (wpn._crit.equals("NA") && null!=wpn.get_crit_ba() && !wpn.get_crit_ba().equals("NA"))crits = "for Battle Armors";
        		if (wpn._crit.equals("NA") && null!=wpn.get_crit_p() && !wpn.get_crit_p().equals("NA"))crits= "for ProtoMechs";
        		if (wpn._crit.equals("NA") && null!=wpn.get_crit_sv() && !wpn.get_crit_sv().equals("NA"))crits= "for Support Vehicles";
        		if (previoususedby != wpn._usedby && wpn._usedby<2) crits+=" "+MFCommon.get_UsedBy(wpn._usedby)+" variant";
        		if (crits.length()>0) crits = "("+crits+")";
        		differentiator+=crits; 
        	}
        	
        	setField(wblock, R.id.wpn_differentiator, differentiator);
        	setField(wblock, R.id.wpn_scale, MFCommon.get_Scale(wpn._eq_scale));
        	setField(wblock, R.id.wpn_usedby, MFCommon.get_UsedBy(wpn._usedby));
        	setField(wblock, R.id.wpn_rules_level, wpn._rules_level);
        	setField(wblock, R.id.wpn_tech_rating, wpn._tech_rating);
        	setField(wblock, R.id.wpn_latest_intro, wpn._latest_intro);
        	// Heat and damage show the ground value, with the aerospace value in parentheses.
        	setField(wblock, R.id.wpn_heat,wpn._heat+" ("+wpn._aero_heat+")");
        	// Mass is parsed as tons. Text that does not parse leaves 0 and is shown as stored.
        	// Positive values under 0.5 are converted, so "0.25" becomes "250.0kg".
        	double masstons=0;
        	try{masstons = Double.parseDouble(wpn._mass);}catch(Exception r){}
        	String mass = wpn._mass;
        	// masses below half a ton are shown in kilograms
        	if (masstons>0&&masstons<0.5) mass = Double.toString(masstons*1000)+"kg";
        	setField(wblock, R.id.wpn_mass, mass);
        	setField(wblock, R.id.wpn_rangetxt,wpn._rangetxt);
        	setField(wblock, R.id.wpn_damage ,  wpn._damage+ " ("+wpn._damage_aero+")");
        	setField(wblock, R.id.wpn_tohit, wpn._tohit);
        	setField(wblock, R.id.wpn_tc, wpn._tc);
        	setField(wblock, R.id.wpn_crit, wpn._crit);
        	setField(wblock, R.id.wpn_crit_p, wpn._crit_p);
        	setField(wblock, R.id.wpn_crit_ba, wpn.crit_ba);
        	setField(wblock, R.id.wpn_crit_cv, wpn._crit_cv);
        	setField(wblock, R.id.wpn_crit_sv, wpn._crit_sv);
        	setField(wblock, R.id.wpn_crit_cv, wpn._crit_cv);
        	setField(wblock, R.id.wpn_crit_f, wpn._crit_f);
        	setField(wblock, R.id.wpn_crit_sc, wpn._crit_sc);
        	setField(wblock, R.id.wpn_crit_ds, wpn._crit_ds);
        	setField(wblock, R.id.wpn_crit_js, wpn._crit_js);
        	setField(wblock, R.id.wpn_crit_ws, wpn._crit_ws);
        	setField(wblock, R.id.wpn_crit_ss, wpn._crit_ss);
        	setField(wblock, R.id.wpn_crit_ms, wpn._crit_ms);
        	// Only the value 1 shows Y; any other value shows N.
        	setField(wblock, R.id.wpn_defensive, wpn._defensive==1?"Y":"N");
        	setField(wblock, R.id.wpn_ammo,MFCommon.dc.format(wpn._ammo));
        	setField(wblock, R.id.wpn_bv, MFCommon.dc.format(wpn._bv));
        	setField(wblock, R.id.wpn_ammo_bv, MFCommon.dc.format(wpn._ammo_bv));
        	setField(wblock, R.id.wpn_bv1, MFCommon.dc.format(wpn._bv1));
        	setField(wblock, R.id.wpn_ammo_bv1, MFCommon.dc.format(wpn._ammo_bv1));
        	setField(wblock, R.id.wpn_eq_cost, wpn._eq_cost);
        	setField(wblock, R.id.wpn_ammo_cost, wpn._ammo_cost);
        	
        	wblock.setTag(new Integer(wpn._id));
        	
        	eqfluff.addView(wblock);
        	// Remembered after adding, so the next entry, weapon or ammo, can compare itself with
        	// this one.
        	previousname = wpn._wpn_name;
        	previoususedby = wpn._usedby;
        	
        	(wblock.findViewById(R.id.action_unitedit)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				
    				// Each button plays the shared press animation before navigating; edit uses
    				// the captured weapon id directly.
    				v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.buttonanim));
                mf.EditTech(wpn._id);
    			}
    		});
        	// The export and usage buttons carry the weapon id as their tag and parse it back on
        	// click; a parse or navigation exception is swallowed.
        	wblock.findViewById(R.id.action_unitexport).setTag(wpn._id);
        	wblock.findViewById(R.id.action_unitexport).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				
    				v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.buttonanim));
    				try{mf.ShowExport(Integer.parseInt(v.getTag().toString()));}catch(Exception er){}
    			}
    		});
        	wblock.findViewById(R.id.action_unitusage).setTag(wpn._id);
        	wblock.findViewById(R.id.action_unitusage).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				
    				v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.buttonanim));
    				try{mf.ShowUsage(Integer.parseInt(v.getTag().toString()));}catch(Exception er){}
    			}
    		});

        }
        //ammo
        for (final Mechtech_ammo ammo : wpns._ammo)
        {
        	String differentiator = "";
        	FrameLayout ammoblock = (FrameLayout) View.inflate(getActivity(), R.layout.ammoblock, null);
        	setField(ammoblock, R.id.wpn_name, ammo._ammo_name);
        	String subname = ammo._ammo_shortname;
        	setField(ammoblock, R.id.wpn_altname, subname);
        	// A same-name ammo entry gets only the used-by variant note, with no unit-type crit
        	// check.
        	if (previousname.equals(ammo._ammo_name))
        	{
        		String crits = "";
        		
        		if (previoususedby != ammo._usedby && ammo._usedby<2) crits+=" "+MFCommon.get_UsedBy(ammo._usedby)+" variant";
        		if (crits.length()>0) crits = "("+crits+")";
        		differentiator+=crits; 
        	}
        	
        	setField(ammoblock, R.id.wpn_differentiator, differentiator);
        	setField(ammoblock, R.id.wpn_scale, MFCommon.get_Scale(ammo._eq_scale));
        	setField(ammoblock, R.id.wpn_usedby, MFCommon.get_UsedBy(ammo._usedby));
        	setField(ammoblock, R.id.wpn_rules_level, ammo._rules_level);
        	setField(ammoblock, R.id.wpn_tech_rating, ammo._tech_rating);
        	setField(ammoblock, R.id.wpn_latest_intro, ammo._latest_intro);
        	
        	setField(ammoblock, R.id.wpn_used_by, ammo._wpn_used_by);
        	setField(ammoblock, R.id.wpn_mass, ammo._mass);
        	setField(ammoblock, R.id.wpn_rangetxt, ammo._rangetxt);
        	setField(ammoblock, R.id.wpn_damage, ammo._damage + " ("+ammo._damage_aero+")");
        	setField(ammoblock, R.id.wpn_tohit, ammo._tohit);
        	setField(ammoblock, R.id.wpn_ammo, ammo._ammo);
        	setField(ammoblock, R.id.wpn_damage_type, ammo._damage_type);
        	String bv = MFCommon.dc.format(ammo._bv);
        	// A BV of 0 is shown as "no change" instead of a number.
        	if (ammo._bv==0) bv = "no change";
        	setField(ammoblock, R.id.wpn_bv, bv);
        	String bvmod = MFCommon.dc.format(ammo._bv_modifier);
        	// A BV modifier above 100 is shown as "see rules" instead of its value.
        	if (ammo._bv_modifier>100) bvmod="see rules";
        	setField(ammoblock, R.id.wpn_bv_modifier, bvmod);
        	setField(ammoblock, R.id.wpn_bv1, MFCommon.dc.format(ammo._bv1));
        	setField(ammoblock, R.id.wpn_ammo_cost, ammo._ammo_cost);
        	
        	ammoblock.setTag(new Integer(ammo._id));
        	
        	eqfluff.addView(ammoblock);
        	previousname = ammo._ammo_name;
        	previoususedby = ammo._usedby;
        	
        	
        }
       
        
        (((RelativeLayout) v.findViewById(R.id.eqnodetaillayout))).setVisibility(View.GONE);
        (((LinearLayout) v.findViewById(R.id.eqdetaillayout))).setVisibility(View.VISIBLE);
        
        //weapons/ammo:
        if ((wpns._wpn!=null && wpns._wpn.size()!=0) ||(wpns._ammo!=null && wpns._ammo.size()!=0))
        {
        	//hide "none attached" / just show weapon block
        	v.findViewById(R.id.noweaponattached).setVisibility(View.GONE);
        	// The block list is shown when either list has at least one entry.
        	eqfluff.setVisibility(View.VISIBLE);
        	
        	
        	
        }else
        {
        	//show the none attached block, with explanation and suggestions
        	
        	v.findViewById(R.id.noweaponattached).setVisibility(View.VISIBLE);
        	
        	((TextView)v.findViewById(R.id.noweapontext)).setText("No mountables attached to this equipment");
        	// The empty panel's explanation comes from a raw text resource; the suggestion table
        	// is made visible here, and GetSuggestions fills its rows.
        	String eqfluff2 = MFCommon.readRawTextFile(R.raw.noweapon);
        	((TextView)v.findViewById(R.id.noweapontext_explanation)).setText(eqfluff2);
        	eqfluff.setVisibility(View.GONE);
        	
        	v.findViewById(R.id.suggestionblock).setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Fills the suggestion table in v with equipment the database proposes for the record last
     * passed to refreshDetail. Each suggestion adds a data row and a border row, so three
     * suggestions give six table rows.
     */
    public void GetSuggestions(View v)
    {
    	List<Mechtech_Eq> suggestions = mf.db.getEqSuggestions(wpns);
    	
    	TableLayout eqt = ((TableLayout)v.findViewById(R.id.suggestionblock));
    	eqt.removeAllViews();
        int rownum = 0;
        for (final Mechtech_Eq eq : suggestions){
        		TableRow vtr = (TableRow) View.inflate(getActivity(), R.layout.eqtablerow, null);
				// Each data row is tagged with its position among the suggestions, counting from
				// 0.
				vtr.setTag(new Integer(rownum));
				TextView vname = (TextView) vtr.findViewById(R.id.varianttable_name);
				ImageView vicon = (ImageView) vtr.findViewById(R.id.varianttable_icon);
				String idsuffix ="";
				// When user_ttl exceeds 499, the record id is shown on a second line.
				if (mf.mfc.user_ttl>499) idsuffix = "\nID: "+eq.get_id();
				
				vname.setText(eq.get_eq_name()+idsuffix);
				TextView vdesc1txt = (TextView) vtr.findViewById(R.id.varianttable_desc1);
				String rules = eq.get_eq_shortname();
				
				vdesc1txt.setText(rules);
				TextView vdesc2txt = (TextView) vtr.findViewById(R.id.varianttable_desc2);
				vdesc2txt.setText(MFCommon.get_Scale(eq.get_eq_scale()));
				// The icon array is indexed by class type minus one, so class type 1 picks the
				// first icon.
				vicon.setImageDrawable(getActivity().getResources().getDrawable(MyTechAdapter.techicons[eq.get_eq_class_type()-1]));
				vtr.setOnClickListener(new View.OnClickListener() {
		             @Override
		             public void onClick(View view) {
		            	try{
		            		
		            		view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
		                            R.anim.buttonanim));
		            		 
		            		// A tap opens that equipment; any exception on the way is swallowed.
		            		mf.ShowEq(eq._id);
		            		Integer s = (Integer)view.getTag();
		             
		            		
		            	}catch(Exception e){}
		             }
		        });
		        
			      	
			      	eqt.addView(vtr);
		    	TableRow vtr2 = (TableRow) View.inflate(getActivity(), R.layout.varianttablerow_border, null);
			      	eqt.addView(vtr2);
			      	
			      	rownum++;
		       
		   }
        
        
    	
    	
    }
    
    /**
     * hiderow and showrow toggle a TableRow found by id in the stored root view.
     */
    public void hiderow(int id)
    {
    	(((TableRow)storedrootview.findViewById(id))).setVisibility(View.GONE);
    }
    
    public void showrow(int id)
    {
    	(((TableRow)storedrootview.findViewById(id))).setVisibility(View.VISIBLE);
    }
    
    /**
     * Underscores become spaces and one fixed three-character sequence becomes an apostrophe. A
     * null value leaves the view's existing text in place.
     */
    public void setField(View v, int id, String contents)
    {
    	TextView t = ((TextView) v.findViewById(id));
    	
    	if (contents!=null)t.setText(contents.replace("\u00e2\u20ac\u2122", "\'").replace("_", " "));
    	
    }
    
    /**
     * Like setField, but it works on the stored root view and also decodes &amp;, &acute; and
     * &uml;. With the drill-down preference on, a tap passes cat to DrillDownQuery; with it off,
     * no listener is set, and one from an earlier call stays attached.
     */
    public void setFieldc(int id, String contents, String cat)
    {
    	TextView t = ((TextView) storedrootview.findViewById(id));
    	t.setText(contents.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;","`").replace("_", " "));
    	
    	// Copied to a final local so the click listener can capture it.
    	final String whr = cat;
    	if (mf.mfc.get_Preference("pref_drilldown"))
    	{
    		t.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				
    				
    				mf.DrillDownQuery(whr);
    			}
    		});
    	}
    }
    
    /**
     * Text and title are shown only when the content is longer than 10 characters and contains no
     * "n/a" in any case; "N/A" or any text of 10 characters or fewer hides both.
     */
    public void setFluffField(int txtid, int titleid, String contents)
    {
    	View v = storedrootview;
    	TextView t = ((TextView) v.findViewById(txtid));
    	TextView tt = ((TextView) v.findViewById(titleid));
    	
    	if (contents.length()>10 && !contents.toLowerCase().contains("n/a"))
        	{
        		t.setText(contents.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;","`").replace("_", " "));
        		tt.setVisibility(View.VISIBLE);
            	t.setVisibility(View.VISIBLE);
        	}else
        	{ 
        		tt.setVisibility(View.GONE);
            	t.setVisibility(View.GONE);
        	}
    	
    }
    
    /**
     * Content is shown only when it is longer than 10 characters and its first four characters do
     * not contain "N/A"; this check is case-sensitive, unlike setFluffField. Otherwise the
     * existing web view and its title are hidden.
     */
    public void setWebField(int webviewid, int titleid, String contents)
    {
    	View v = storedrootview;
        WebView w = ((WebView) v.findViewById(webviewid));
    	
        w.setVerticalScrollBarEnabled(false);
    	TextView tt = ((TextView) v.findViewById(titleid));
    	if (contents.length()>10 && !contents.substring(0,4).contains("N/A"))
        	{
    		
    		
    			System.gc();
    			
    			// replace the existing webview with a freshly inflated one under the same id
    			int id = w.getId();
    		  	LinearLayout parent = (LinearLayout) w.getParent();
    			// This drops every child of the parent, so the old web view and any siblings are
    			// removed before the new view is added.
    			parent.removeAllViews();
    			WebView v1 = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.contentwebview, null);
    			v1.setId(id);
    			parent.addView(v1);
                
                
                // The new view runs no JavaScript, opens no windows and ignores clicks; its font
                // size and pinch zoom follow the app preferences.
                v1.getSettings().setJavaScriptEnabled(false);
    		  	v1.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    		  	v1.setClickable(false);
    		  	v1.getSettings().setDefaultFontSize((int)mf.mfc.getWebview_fontsize());
    		  	if (mf.mfc.get_Preference("pref_fingerzoom"))v1.getSettings().setBuiltInZoomControls(true);
                v1.setVisibility(View.VISIBLE);
                
                v1.getSettings().setDefaultTextEncodingName("utf-8");
                
                
                
                
                v1.loadUrl("about:blank");
              
                String mycontent = MakeHTML(contents);
                
                
                
                // The wrapped page is loaded as UTF-8 HTML with a null base URL.
                v1.loadDataWithBaseURL(null, mycontent, "text/html; charset=UTF-8", "utf-8", null);
                
        	}else
        	{ 
        		w.setVisibility(View.GONE);
            	tt.setVisibility(View.GONE);
        	}
    }
    
    /**
     * Converts HTML to plain text, trims it, then turns each "XBX" marker into a line-break tag.
     */
    public String ClearText(String input)
    {
    	return MFCommon.fromHtml(input).toString().trim().replace("XBX", "<br/>");
    }
    
    /**
     * Wraps the text in a UTF-8 XHTML page. A fl, fi or ff ligature glyph followed by a space is
     * written out without the space, so "\uFB02 ow" becomes "flow", the space after Fl and Fi is
     * removed, and a right single quote becomes a backtick.
     */
    public String MakeHTML(String header)
    {
    	String content = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head>"
    							+ "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
    							+ "</head><body>";
    	

    	header = header.replace("\uFB02 ", "fl").replace("Fl ", "Fl").replace("\uFB01 ", "fi").replace("Fi ", "Fi").replace("\uFB00 ", "ff").replace("\u2019", "`").trim();
    	content+=header+"</body></html>";
    	
    	return content;
    }

    
    /**
     * If the activity holds a pending request id, that record is shown: type "e" passes the id as
     * ShowTech's second argument, any other type as the first, and searched is set to true.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        if(mf.requestid>-1)
        {
        	if (mf.requesttype.equals("e"))mf.ShowTech(-1, mf.requestid, 0);
        	else mf.ShowTech(mf.requestid, 0,0);
        	mf.searched = true;
        }

    }  
    
    @Override
    public void onResume(){
        super.onResume();
     
    }
    
    
    /**
     * Callback type a host can implement to receive a URI from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
