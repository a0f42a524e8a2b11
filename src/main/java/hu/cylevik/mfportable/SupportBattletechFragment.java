/*
 * Shows one support vehicle's record sheet: identification, chassis, engine, armor, equipment,
 * weapons, cost and battle values, plus an Alpha Strike card. It runs in one of two modes, held in
 * standalone: opened by an MFSupport activity (0), or opened from an MFRoster activity with a unit
 * id and pilot skills in its arguments (1). onCreateView picks the mode, wires the buttons and, in
 * mode 0, restores a saved record. onActivityCreated then loads data: mode 1 reads the record by
 * id, and mode 0 hands any pending request id to the activity. refreshDetail stores the record and
 * root view in fields that setField and the CheckToHide helpers read, so it must run before them.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A fragment showing the Battletech details of a support vehicle.
 */
public class SupportBattletechFragment extends Fragment implements Serializable{



	private static final long serialVersionUID = 1L;
	public static final int ARG_ID=-1;
    public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Container for the Alpha Strike card; onCreateView picks the top or bottom container from the
	 * "pref_ascard_position" preference.
	 */
	LinearLayout cardroot;
	/**
	 * Hosting activity cast to MFSupport; assigned only when standalone is 0, so roster-mode paths
	 * go through mfr instead.
	 */
	MFSupport mf;
	/**
	 * Set to MFRoster.db only in roster mode.
	 */
	DatabaseHandler dbx;
	AlphaStrikeCommon ascard;



	/**
	 * Record on screen; null until refreshDetail runs, which hides every menu action, and saved as
	 * a Serializable across reorientation.
	 */
	SupportDetail msupport;
	/**
	 * Root view handed to the last refreshDetail call; setField, CheckToHide, CheckToHide_field
	 * and setFluffField all find their views through it.
	 */
	View storedrootview;

	/**
	 * Id of the shown record: from the "unit_i" argument in roster mode, otherwise from
	 * refreshDetail; used to look up the PDF file name.
	 */
	int currentid=-1;
	/**
	 * Defaults 4 and 5 hold in mode 0; roster arguments replace them, and they go into the roster
	 * PDF download, with gunnery also used as the card skill.
	 */
	int gunnery=4,piloting=5;
	String crew="";

	//options menu items
	MenuItem editbutton;
	MenuItem simbutton;
	MenuItem printbutton;
	MenuItem sharebutton;
	MenuItem textbutton;
	MenuItem rosterbutton;

	/**
	 * Hosting roster activity; assigned only when standalone is 1.
	 */
	hu.cylevik.mfportable.MFRoster mfr = null;

	/**
	 * 0 when hosted by MFSupport, 1 when the arguments carry a positive "unit_i"; set only in
	 * onCreateView and read by nearly every handler to choose between mf and mfr.
	 */
	int standalone = 0;
	/**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SupportBattletechFragment() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
		// invoked.
		setHasOptionsMenu(true);
	}
	//options menu

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.mechdetailfragment, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Items are looked up again on each prepare and kept in fields, as the menu passed in may
		// be a new instance.
		editbutton = menu.findItem(R.id.action_edit);
		simbutton = menu.findItem(R.id.action_sim);
		printbutton = menu.findItem(R.id.action_print);
		sharebutton = menu.findItem(R.id.action_share);
		textbutton = menu.findItem(R.id.action_textformat);
		rosterbutton = menu.findItem(R.id.action_addtoroster);


		// With no record, all six actions are hidden; once loaded, simulation and edit stay hidden
		// while print, share and text format show.
		if(msupport==null) {
			editbutton.setVisible(false);
			simbutton.setVisible(false);
			printbutton.setVisible(false);
			sharebutton.setVisible(false);
			textbutton.setVisible(false);
			rosterbutton.setVisible(false);
		} else {
			simbutton.setVisible(false);
			editbutton.setVisible(false);
			printbutton.setVisible(true);
			sharebutton.setVisible(true);
			textbutton.setVisible(true);
			rosterbutton.setVisible(true);

		}

		//no Add to Roster when opened from the roster
		if(standalone==0) {
			// In roster mode the roster item is always hidden.
			rosterbutton.setVisible(msupport != null);
		} else {
			rosterbutton.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch(id){
		case R.id.action_sim: 
			//simulation
			return true;
			
		case R.id.action_edit: 
			//edit mech
			return true;
			
		case R.id.action_addtoroster: 
			//add to roster
			if(standalone==0) {
				// Adding to the roster works only in mode 0, since mf is null in roster mode.
				mf.AddToRoster(msupport);
			}
			return true;
			
		case R.id.action_textformat: 
			//show text format
			if(standalone==0) {
				// Both modes export with the same type code 6 that the PDF calls below use; only
				// the activity supplying mfc differs.
				mf.mfc.ShowExport(msupport,6);
			}
            if(standalone==1) {
                mfr.mfc.ShowExport(msupport,6);
            }
			return true;
			
		case R.id.action_print: 
			//PDF
			if(standalone==0) {
				// Mode 0 downloads with the file name from mf.db; roster mode also passes the
				// unit's gunnery, piloting and crew.
				mf.mfc.DownloadPDF(msupport.get_id(), 6, mf.db.getFileName(currentid,6));
			}
			if(standalone==1) {
				mfr.mfc.DownloadPDF(msupport.get_id(), 6, MFRoster.db.getFileName(currentid,6), gunnery, piloting, crew);
			}
			return true;
			
		case R.id.action_share: 
			//share the url of the design
			if(msupport.get_id()>=DatabaseHandler.LOCAL_ID_START) {
				//user-made .. not shareable
				MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
				return true;
			}
			// The shared text is a fixed display address with the record's numeric id appended at
			// the end.
			String loc="https://units.example/index.php?call=displaysupport&id="+msupport.get_id();
			// A plain-text ACTION_SEND wrapped in a chooser lets the user pick the receiving app.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			
			i.putExtra(Intent.EXTRA_TEXT, loc);
			startActivity(Intent.createChooser(i, "Share Support"));
			return true;

			
		}
		
		
		// Returning false leaves other menu items to the activity or other handlers.
		return false;
	}
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


    	//see if opened from the roster with a unit id
		Bundle f_arguments = getArguments();
		
		
		// Bundle.getInt yields 0 for a missing key, so arguments without "unit_i" keep mode 0;
		// getString yields null for a missing "unitcrew".
		if (f_arguments != null) {
			if (f_arguments.getInt("unit_i") > 0) {
				standalone=1;

				currentid=f_arguments.getInt("unit_i");
				
				gunnery = f_arguments.getInt("unitgunnery");
				piloting = f_arguments.getInt("unitpiloting");
				crew = f_arguments.getString("unitcrew");

			}
		}
		

    	View rootView;
    	

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(hu.cylevik.mfportable.R.layout.supportbattletechdetail, container, false);
		boolean bgflag = false;

		// Only mode 0 sets the background and reads the banner preference; in roster mode bgflag
		// stays false, so the banner gets the plain dark colour.
		if(standalone==0) {
			mf = (MFSupport) getActivity();
			mf.mfc.setBG(rootView);
			bgflag = mf.get_Preference("pref_graphicbanner");
		} else {
			mfr = (MFRoster) getActivity();
			dbx = MFRoster.db;
		}

		cardroot = (LinearLayout)rootView.findViewById(R.id.ascardroot);
		// A "bottom" position swaps in the second container before the card helper is built, so
		// the card is drawn there.
		if(MFCommon.get_PreferenceString("pref_ascard_position",getActivity()).equals("bottom")) {
			cardroot = (LinearLayout)rootView.findViewById(R.id.ascardroot_bottom);
		}

		if(standalone==0) {
			// Both branches build the card helper the same way except for the database and mfc
			// source, which follow the mode.
			ascard = new AlphaStrikeCommon(getActivity(),mf.db,cardroot,mf.mfc,false, rootView.findViewById(R.id.showascard),false);
		} else {
			ascard = new AlphaStrikeCommon(getActivity(),MFRoster.db,cardroot,mfr.mfc,false, rootView.findViewById(R.id.showascard),false);
		}

		if(!bgflag) {
			// Clearing the drawable first leaves only the colour 0xBB000000, black with alpha 0xBB
			// in ARGB.
			rootView.findViewById(R.id.btdetailbanner).setBackgroundResource(0);
			rootView.findViewById(R.id.btdetailbanner).setBackgroundColor(0xBB000000);
		} else {
			rootView.findViewById(R.id.btdetailbanner).setBackgroundResource(R.drawable.btbackground);
		}
		if(standalone==0) {
			// In mode 0 this button animates and adds the record to the roster; in roster mode the
			// same button becomes a close icon.
			ImageButton mdaddtoroster = (ImageButton)rootView.findViewById(R.id.addtoroster);
			mdaddtoroster.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
			    	view.startAnimation(myAnim);
	    			mf.AddToRoster(msupport);
			    }
			});
		} else {
			//show close icon instead
			ImageButton mdaddtoroster = (ImageButton)rootView.findViewById(R.id.addtoroster);
			mdaddtoroster.setImageResource(R.drawable.ic_action_close);
			mdaddtoroster.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
	    			CloseBT();
			    }
			});
			
		}
		//retrieve previous data if reorientation
		if(savedInstanceState!=null && standalone==0) {
			// Restores state only in mode 0; roster mode reloads from its arguments in
			// onActivityCreated instead. The view is passed directly because getView() is still
			// null inside onCreateView.
			currentid=savedInstanceState.getInt("currentid");
			
			gunnery=savedInstanceState.getInt("gunnery");
			piloting=savedInstanceState.getInt("piloting");
			crew=savedInstanceState.getString("crew");
			
			msupport=(SupportDetail)savedInstanceState.getSerializable("support");
			if(rootView!=null && msupport!=null) refreshDetail(msupport,rootView);						
		}
		
		// The cost and both BV fields open calculators only in mode 0; bt_bv and bt_bv2 open the
		// same BV calculator.
		rootView.findViewById(R.id.bt_cost).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(standalone==0) {
					mf.OpenCostCalc();
				}
			}
		});
		rootView.findViewById(R.id.bt_bv2).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if(standalone==0) {
					mf.OpenBVCalc();
				}
			}
		});
		rootView.findViewById(R.id.bt_bv).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if(standalone==0) {
					mf.OpenBVCalc();
				}
			}
		});

		// Initial card visibility comes from "pref_ascard", which the toggle below writes back.
		if(MFCommon.get_Preference("pref_ascard",getActivity())) {
			cardroot.setVisibility(View.VISIBLE);
		} else {
			cardroot.setVisibility(View.GONE);
		}

		ImageButton showcard = (ImageButton)rootView.findViewById(R.id.showascard);
		showcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
				view.startAnimation(myAnim);

				// Each tap flips the card's visibility, dims the button to half alpha while the
				// card shows, and saves the choice so the next opened unit starts the same way.
				if(cardroot.getVisibility()==View.VISIBLE) {
					cardroot.setVisibility(View.GONE);
					((ImageButton)getView().findViewById(R.id.showascard)).setAlpha(1.0F);

					MFCommon.set_Preference("pref_ascard",false,getActivity());
				} else {
					cardroot.setVisibility(View.VISIBLE);
					((ImageButton)getView().findViewById(R.id.showascard)).setAlpha(0.5F);

					MFCommon.set_Preference("pref_ascard",true,getActivity());
				}

			}
		});

    	return rootView;
    }

    

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	
	    try {
	    	// msupport may still be null here; any exception while storing is logged and the rest
	    	// of the state is skipped.
	    	outState.putSerializable("support", msupport);
	    	outState.putInt("currentid",(int)(currentid));
	    	
	    	outState.putInt("gunnery", gunnery);
	    	outState.putInt("piloting", piloting);
	    	outState.putString("crew",crew);
	    	
	    }
	    catch(Exception e) {
	    	Log.e("saveoninstancestate", e.getMessage());
	    }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);    	

    	//get data from database and draw
    	
    	if(standalone==1) {
    		ArrayList<String> favourites = new ArrayList<String>();
        	try {
        		// Roster mode loads the record by the argument id with an empty favourites list; a
        		// failing load is only printed, so refreshDetail does not run and msupport stays
        		// null.
        		refreshDetail(MFRoster.db.getSupport(currentid, favourites));
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    		
    	} else {
    		// In mode 0 a positive requestid on the activity is passed back to it to show that
    		// record, and the activity's searched flag is set.
    		if(mf.requestid>0) {
    			mf.ShowSupport(mf.requestid, 0);
    			mf.searched=true;
    		}
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    public void refreshDetail(SupportDetail support) {
    	// Uses getView(), so it is only usable after onCreateView has returned a view.
    	refreshDetail(support,this.getView());
    }
    
    public void refreshDetail(SupportDetail support, View rootView) {
    	

    	// Id, record and root view are stored first because setField and the CheckToHide helpers
    	// below read storedrootview.
    	currentid=support.get_id();
    	
    	msupport=support;
    	storedrootview=rootView;

		// Name and variant are joined, entities and underscores replaced and the result
		// upper-cased; setField applies its own replacements on top.
		setField(R.id.btfullname,(support.get_name()+" "+support.get_varnt()).replace("&acute;", "`").replace("&uml;", "`").replace("_"," ").toUpperCase());			
		
		//identification
		
		
		String techxtech=support.get_tech().substring(support.get_tech().indexOf("/")+1);
		// Keeps the text after the first "/" of the tech string; with no "/", indexOf gives -1 and
		// the whole string is kept, e.g. "X / Y" becomes "Y" and "Z" stays "Z".
		techxtech=techxtech.trim();

		// These rows are made visible here, and CheckToHide calls further down set each of them
		// visible or gone from its value.
		rootView.findViewById(R.id.btTableRow05).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btTableRow06).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btTableRow06b).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btTableRow23).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btTableRow25).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btTableRow26).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btTableRow27).setVisibility(View.VISIBLE);
		
		
		// Writes the tech tail, then "IS" unless the tech string contains "Clan", then the
		// configuration.
		setField(R.id.btfullconfig,techxtech+" "+(support.get_tech().contains("Clan")==false?"IS":"Clan")+" "+support.get_config());
		setField(R.id.bt_mass,MFCommon.dc.format(support.get_mass()));
		String chassistype=support.get_chassistype();
		setField(R.id.bt_chassistype,chassistype);
		setField(R.id.bt_equipment_rating,support.get_equipment_rating());

		//structure
		int maxstructure = support.get_internalpoints();
		
		// Wing, Airship and Satellite configurations label the value "Structural Integrity" and
		// show only the number; others show "N pts" with the internal type.
		if(support.get_config().contains("Wing") || support.get_config().contains("Airship") || support.get_config().contains("Satellite")) {
			setField(R.id.bt_internallabel,"Structural Integrity");
			setField(R.id.bt_internaltype,Integer.toString(support.get_internalpoints()));
		} else {
			setField(R.id.bt_internallabel,"Internal");
			setField(R.id.bt_internaltype,Integer.toString(maxstructure)+" pts "+support.get_internaltype());
		}
		
		setField(R.id.bt_internalcrits,Integer.toString(support.get_internalcrits()));
		setField(R.id.bt_internalmass,Double.toString(support.get_internalmass()));
		// A crit cell is hidden when its count is 0; the same pattern repeats for engine, heat
		// sinks and armor.
		CheckToHide_field(R.id.bt_internalcrits,support.get_internalcrits()>0);
		
		setField(R.id.bt_chassis_modification,support.get_chassis_modifications());
		setField(R.id.bt_chassis_modification_mass,"");
		// The modification row shows only for a non-null, non-empty modifications string.
		CheckToHide_field(R.id.btTableRow02_2,support.get_chassis_modifications()!=null && support.get_chassis_modifications().length()>0);				

		//engine
		setField(R.id.bt_enginetype,support.get_enginetype().toUpperCase());
		setField(R.id.bt_enginecrits,Integer.toString(support.get_enginecrits()));
		setField(R.id.bt_enginemass,Double.toString(support.get_enginemass()));
		CheckToHide_field(R.id.bt_enginecrits,support.get_enginecrits()>0);

		//engine specifications
		setField(R.id.bt_enginespec,support.get_enginespec());
		setField(R.id.bt_enginespeccrits,Integer.toString(support.get_enginespeccrits()));
		setField(R.id.bt_enginespecmass, Double.toString(support.get_enginespecmass()));
		// Double.toString output has a "." in finite cases, so CheckToHide parses it as a double:
		// 0.0 hides the row, 1.5 shows it.
		CheckToHide(R.id.btTableRow05,Double.toString(support.get_enginespecmass()));
		CheckToHide_field(R.id.bt_enginespeccrits,support.get_enginespeccrits()>0);
		
		//shielding
		setField(R.id.bt_shielding,support.get_shielding());
		setField(R.id.bt_shieldingcrits,Integer.toString(support.get_shieldingcrits()));
		setField(R.id.bt_shieldingmass,Double.toString(support.get_shieldingmass()));
		CheckToHide(R.id.btTableRow06,Double.toString(support.get_shieldingmass()));
		CheckToHide_field(R.id.bt_shieldingcrits,support.get_shieldingcrits()>0);
		
		
		//power amplifier
		setField(R.id.bt_poweramplifier,support.get_poweramplifier());
		setField(R.id.bt_poweramplifiercrits,Integer.toString(support.get_poweramplifiercrits()));
		setField(R.id.bt_poweramplifiermass,Double.toString(support.get_poweramplifiermass()));
		CheckToHide(R.id.btTableRow06b,Double.toString(support.get_poweramplifiermass()));
		CheckToHide_field(R.id.bt_poweramplifiercrits,support.get_poweramplifiercrits()>0);
		
		//walking,running,jumping distance
		setField(R.id.bt_walking,support.get_walking());
		setField(R.id.bt_running,support.get_running());
		setField(R.id.bt_jumping,support.get_jumping());
		
		//heat sinks
		setField(R.id.bt_heatsink_capacity,Integer.toString(support.get_heatsink_capacity())+" "+support.get_heatsink_type());
		setField(R.id.bt_heatsink_crits,Integer.toString(support.get_heatsink_crits()));
		setField(R.id.bt_heatsink_mass,Double.toString(support.get_heatsink_mass()));
		CheckToHide_field(R.id.bt_heatsink_crits,support.get_heatsink_crits()>0);				
				
		setField(R.id.bt_fuel,support.get_fuel());
		setField(R.id.bt_fuel_crits,"");
		setField(R.id.bt_fuel_mass,MFCommon.dc.format(support.get_fuelmass()));
		// The fuel row follows the formatted mass; text without a "." is parsed as an integer in
		// CheckToHide, and text that fails to parse hides the row.
		CheckToHide(R.id.btTableRow10_2,MFCommon.dc.format(support.get_fuelmass()));

		// Row 12 is hidden for every support record.
		rootView.findViewById(R.id.btTableRow12).setVisibility(View.GONE);		
		
		// The crew spec is added in parentheses only when non-empty, e.g. crew 3 with spec "X"
		// gives "Crew: 3 (X)".
		setField(R.id.bt_crew,"Crew: "+support.get_crew()+(support.get_crewspec()!=null && support.get_crewspec().length()>0?" ("+support.get_crewspec()+")":""));
		setField(R.id.bt_crewcrits,"");
		setField(R.id.bt_crewmass,"");
		

		//armor type
		setField(R.id.bt_armor_type,Integer.toString(support.get_armor_points())+" pts "+support.get_armor_type());
		setField(R.id.bt_armor_crits,Integer.toString(support.get_armor_crits()));
		setField(R.id.bt_armor_tonnage,Double.toString(support.get_armor_tonnage()));
		CheckToHide_field(R.id.bt_armor_crits,support.get_armor_crits()>0);
		


		
		//equipment
		
		TableLayout etable = (TableLayout)rootView.findViewById(R.id.bt_equipmenttable);
		// Clearing first keeps repeated refreshes from stacking rows from earlier records.
		etable.removeAllViews();
		
		int equipidx=1;
		
		for(SupportEquipment se : support.getSupport_equipments()) {
			String crits = "";
			crits = "";
			if(se.get_equipmentcrits()>0) {
				// Door text is added only for a positive count and takes an "s" above 1, e.g. 2
				// with doors "A" gives "2 Doors (A)"; the name gets a count prefix only when the
				// count is above 1.
				crits = "         "+Integer.toString(se.get_equipmentcrits())+" Door"+(se.get_equipmentcrits()>1?"s":"")+" ("+se.get_equipmentdoors()+")";
			}
			
			
			TableRow row_content = (TableRow) View.inflate(getActivity(), R.layout.aero_equipmenttable_row2, null);
			// Rows are tagged with a 1-based index, the same scheme the weapon rows use.
			row_content.setTag(equipidx);
			
			

			((TextView)row_content.findViewById(R.id.bt_eqtable_name)).setText((se.get_equipmentcnt()>1?Integer.toString(se.get_equipmentcnt())+" ":"")+CleanField(se.get_equipment())+" "+crits);
			((TextView)row_content.findViewById(R.id.bt_eqtable_mass)).setText(CleanField(Double.toString(se.get_equipmentmass())));
			
			etable.addView(row_content);
			
			equipidx++;
		}
		
		
		String front;
		String rear;
		String side;

		// Airship and Fixed Wing use Nose/Aft/Wing, others Front/Rear/Side; Naval or Submarine
		// then changes only the rear label, so "Naval" gives Front/Aft/Side.
		if(support.get_config().contains("Airship") || support.get_config().contains("Fixed Wing")) {
			front="Nose";
			rear="Aft";
			side="Wing";
		} else {
			front="Front";
			rear="Rear";
			side="Side";
		}

		if(support.get_config().contains("Naval") || support.get_config().contains("Submarine")) {
			rear="Aft";
		} 
		

		// For Fixed Wing, Satellite and Airship the internal column is blanked, leaving only armor
		// values per location.
		boolean printinternal = (support.get_config().contains("Fixed Wing")==false && support.get_config().contains("Satellite")==false && support.get_config().contains("Airship")==false);
		
		setField(R.id.bt_frontlabel,front);
		// The rear label is written into the field named bt_armorltname, and the side labels
		// follow as "Left/Right Side" and "Left/Right Side Rear".
		setField(R.id.bt_armorltname,rear);
		
		String side2 = "Left/Right "+side;
		String side2rear = "Left/Right "+side+" "+rear;			
		
		setField(R.id.bt_armorctname,side2);
		setField(R.id.bt_side2label,side2rear);

		//Locations
		setField(R.id.bt_internal_points_label,printinternal?"Internal":"");
		setField(R.id.bt_ifront,printinternal?Integer.toString(support.get_ifront()):"");
		setField(R.id.bt_afront,Integer.toString(support.get_afront()));
		
		setField(R.id.bt_ileft,printinternal?Integer.toString(support.get_ileft())+"/"+Integer.toString(support.get_iright()):"");
		setField(R.id.bt_aleft,Integer.toString(support.get_aleft())+"/"+Integer.toString(support.get_aright()));
		
		setField(R.id.bt_irleft,printinternal?Integer.toString(support.get_irleft())+"/"+Integer.toString(support.get_irright()):"");
		setField(R.id.bt_arleft,Integer.toString(support.get_arleft())+"/"+Integer.toString(support.get_arright()));
		// Row 23 visibility depends only on the left rear internal points.
		CheckToHide(R.id.btTableRow23,Integer.toString(support.get_irleft()));
		
		setField(R.id.bt_irear,printinternal?Integer.toString(support.get_irear()):"");
		setField(R.id.bt_arear,Integer.toString(support.get_arear()));
		
		setField(R.id.bt_irotor,Integer.toString(support.get_irotor()));
		setField(R.id.bt_arotor,Integer.toString(support.get_arotor()));
		// Rotor and both turret rows show only when their internal points, not their armor, are
		// positive.
		CheckToHide(R.id.btTableRow25,Integer.toString(support.get_irotor()));
		
		setField(R.id.bt_iturret,Integer.toString(support.get_iturret()));
		setField(R.id.bt_aturret,Integer.toString(support.get_aturret()));
		CheckToHide(R.id.btTableRow26,Integer.toString(support.get_iturret()));
		
		setField(R.id.bt_iturret2,Integer.toString(support.get_iturret2()));
		setField(R.id.bt_aturret2,Integer.toString(support.get_aturret2()));
		CheckToHide(R.id.btTableRow27,Integer.toString(support.get_iturret2()));
		
		
		//weapon table
		
		int weaponidx=1;
		
		TableLayout wtable = (TableLayout)rootView.findViewById(R.id.bt_weapontable);
		wtable.removeAllViews();
		View row_content;
		
		
		// The header row gets tag 0 so weapon rows start at 1, matching the minus one in the
		// long-click handler.
		row_content = (TableRow) View.inflate(getActivity(), R.layout.weapontable_row_header, null);
		row_content.setTag(0);
		((TextView)row_content.findViewById(R.id.bt_weaponcnt)).setText("");
		((TextView)row_content.findViewById(R.id.bt_weaponname)).setText("Name");
		((TextView)row_content.findViewById(R.id.bt_weaponloc)).setText("Loc");
		((TextView)row_content.findViewById(R.id.bt_weaponheat)).setText("Heat");
		((TextView)row_content.findViewById(R.id.bt_weaponammo)).setText("Ammo");
		((TextView)row_content.findViewById(R.id.bt_weaponcrits)).setText("Crit");
		((TextView)row_content.findViewById(R.id.bt_weaponmass)).setText("Mass");
		
		wtable.addView(row_content);
		
		// Each weapon adds a main row, a damage and range row, and a remark row when the weapon
		// has a remark.
		for(SupportWeapon w : support.get_Support_weapons()) {
		
			row_content = (TableRow) View.inflate(getActivity(), R.layout.weapontable_row, null);
			row_content.setTag(weaponidx);
						
			
			((TextView)row_content.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(w.get_weaponcnt()));
			((TextView)row_content.findViewById(R.id.bt_weaponname)).setText(SupportCommon.NormalizeWeaponName(w.get_weaponname()));
			((TextView)row_content.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {					
			        @Override
			        public boolean onLongClick(View v) {
						try {
				        // The parent row's tag minus one indexes msupport's weapon list, so tag 3
				        // shows rules for the third weapon; any exception in the lookup is
				        // swallowed.
				        TableRow tv = ((TableRow)v.getParent());
			    		int idx = ((Integer)tv.getTag())-1;
			    		
				        	if(standalone==1) {
				        		mfr.mfc.ShowRules(msupport.get_Support_weapons().get(idx)._mechtech_wpn_id);
				        	} else {
				        		mf.mfc.ShowRules(msupport.get_Support_weapons().get(idx)._mechtech_wpn_id);
				        	}
						} catch (Exception e) {
						}
			          return true;
			        }
				});
			((TextView)row_content.findViewById(R.id.bt_weaponloc)).setText(w.get_weaponloc());
			((TextView)row_content.findViewById(R.id.bt_weaponheat)).setText(w.getHeat());
			((TextView)row_content.findViewById(R.id.bt_weaponammo)).setText(Integer.toString(w.get_weaponammo()));
			((TextView)row_content.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(w.get_weaponcrits()));
			((TextView)row_content.findViewById(R.id.bt_weaponmass)).setText(Double.toString(w.get_weaponmass()));
			
			
			wtable.addView(row_content);
			
			
			//Weapon Row 2
			
			TableRow row_content2 = (TableRow) View.inflate(getActivity(), R.layout.weapontable_wpnrow, null);
			row_content2.setTag(weaponidx);
			
			// Builds one line such as "Damage:5, Range:..., TC:..., ToHit:..." from the weapon's
			// fields.
			String cds = "Damage:"+w.get_damage()+", "+"Range:"+w.get_rangetxt()+", "+"TC:"+w.get_tc()+", "+"ToHit:"+w.get_tohit();
			
			((TextView)row_content2.findViewById(R.id.bt_wpndesc)).setText(cds);
			
			wtable.addView(row_content2);
			
			//extra remark
			if(w.getRemark()!=null && w.getRemark().length()>0) {
				// A remark row is added only when the remark is non-empty.
				TableRow row_content3 = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.weapontable_ammoloc_row, null);
				
				String ammoamount=null;
				// Special-ammo weapons show getSpecAmmo (from the roster's sc in roster mode) in the
				// ammo column instead of the plain count, and their remark row stays empty.
				if(Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(w.get_mechtech_wpn_id())) {
					ammoamount=(standalone==1) ? mfr.sc.getSpecAmmo(w) : mf.vc.getSpecAmmo(w);
				} else {
					ammoamount=Integer.toString(w.get_weaponammo());
					((TextView)row_content3.findViewById(R.id.bt_weaponammoloc)).setText(w.getRemark());
				}
				((TextView)row_content.findViewById(R.id.bt_weaponammo)).setText(ammoamount);
					
				
				// The remark row goes right after the weapon's description row.
				wtable.addView(row_content3);
			}
			
			weaponidx++;
		}
		
		
		//cost
		
		if(support.get_cost()>0) {
			// "%1$,.0f" groups thousands and drops decimals, e.g. 1234567.4 gives "1,234,567
			// C-Bill" with the default locale's separator; zero or negative cost shows "N/A".
			setField(R.id.bt_cost,String.format("%1$,.0f",support.get_cost())+" C-Bill");
		} else {
			setField(R.id.bt_cost,"N/A");
		}
		
		String bv,bv2;
		if(support.get_bv()>0) {
			bv=Integer.toString(support.get_bv());
		} else {
			bv="N/A";
		}
		
		// The extra value is appended only when positive and different from both bv and bv2, e.g.
		// bv 500, bv2 600 and 550 give "500 (550)".
		if(support.get_bv1_hm()>0 && support.get_bv()!=support.get_bv1_hm()&& support.get_bv2()!=support.get_bv1_hm()) {
			bv+=" ("+Integer.toString(support.get_bv1_hm())+")";
		}

		setField(R.id.bt_bv,bv);
		
		
		
		TableRow bvrow;
		bvrow = (TableRow) rootView.findViewById(R.id.btTableRow38);
		
		
		// The C3 row shows only with a positive C3 value.
		if(support.get_bv1_w_c3()>0) {
			setField(R.id.bt_bvc3,Integer.toString(support.get_bv1_w_c3()));
			bvrow.setVisibility(View.VISIBLE);
		} else {
			bvrow.setVisibility(View.GONE);
		}
		
		if(support.get_bv2()>0) {
			bv2=Integer.toString(support.get_bv2());			
		} else {
			bv2="N/A";
		}
		
		// A positive value different from bv2 is appended in parentheses, e.g. 600 and 640 give
		// "600 (640)".
		if(support.get_bv2()!=support.get_bv2_hm() && support.get_bv2_hm()>0) {
			bv2+=" ("+Integer.toString(support.get_bv2_hm())+")";
		}
		
		setField(R.id.bt_bv2,bv2);
		setField(R.id.bt_weaponvalue,support.get_weaponvalue());
		setField(R.id.bt_damagefactor,support.get_damagefactor());
		setField(R.id.bt_battleforce2,support.get_battleforce2());
		// These three rows go through CheckToHide's numeric rules on the raw strings.
		CheckToHide(R.id.btTableRow34,support.get_weaponvalue());
		CheckToHide(R.id.btTableRow35,support.get_damagefactor());
		CheckToHide(R.id.btTableRow36,support.get_battleforce2());
		
		
		// Swaps the placeholder layout for the filled detail layout.
		rootView.findViewById(R.id.btnodetaillayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.btdetaillayout).setVisibility(View.VISIBLE);
		
		
		if(standalone==1) {
			// In roster mode the unit's gunnery is set as the card skill before the card is
			// redrawn.
			ascard.skill=Integer.toString(gunnery);
		}
		
		//update ascard
		ascard.RefreshAsData(support);

    }
    
    public void setField(int id, String value) {
    	// Looks up the TextView under the stored root; if the replacements throw, for example on a
    	// null value, the field is cleared, and "A_B<br>C" becomes "A B" and "C" on two lines.
    	TextView v = (TextView)storedrootview.findViewById(id);
    	
    	try {
    		v.setText(value.replace("<br>","\n").replace("&amp;","&").replace("&acute;","`").replace("&uml;", "`").replace("_", " "));
    	} catch(Exception e) {
    		v.setText("");
    	}
    }
    
    public void CheckToHide_field(int id, boolean show) {
		// true shows the view; false removes it from layout with GONE.
		storedrootview.findViewById(id).setVisibility(show==true?View.VISIBLE:View.GONE);
    }
    
    //shows the row only if the value is a positive number
    public void CheckToHide(int id, String value) {
    	// null and empty values hide the row; a value with "." is parsed as double, others as int,
    	// and any parse failure hides the row, so "0.0" and "N/A" hide while "2.5" and "3" show.
    	TableRow row = (TableRow)storedrootview.findViewById(id);
    	
    	try {
    		if(value==null) {
    			//hide TableRow
    			row.setVisibility(View.GONE);
    			return;
    		}
	    	if(value.contains(".")) {
	    		if(Double.parseDouble(value)>0) {
	    			if(!value.toLowerCase().contains("n/a")) {
		    			row.setVisibility(View.VISIBLE);
		    			return;
	    			}
	    		}
	    		//else hide
	    		row.setVisibility(View.GONE);
	    		return;
	    	}
    		if(value.length()!=0) {
    			if(Integer.parseInt(value)>0) {
    				if(!value.toLowerCase().contains("n/a")) {
		    			row.setVisibility(View.VISIBLE);
		    			return;
    				}
    			}
    		}
    		//else hide
    		row.setVisibility(View.GONE);
	    		
    	} catch (Exception e) {
    		row.setVisibility(View.GONE);
    	}
    }
    
    
    public void setFluffField(int referencetv, int fluffcaption, String field) {
    	
    	View rootView = storedrootview;
    	
		TextView textview=(TextView)rootView.findViewById(referencetv);
		TextView labelfluff=(TextView)rootView.findViewById(fluffcaption);
		    	
	    	// Text longer than one character and without "N/A" shows both the text and its
	    	// caption; anything else, such as "-", hides both.
	    	if (field.length() > 1 && field.contains("N/A")==false) {
	    		textview.setText(field.replace("&amp;","&").replace("&acute;","`").replace("&uml;", "`").replace("_", " "));
	    		labelfluff.setVisibility(View.VISIBLE);
	    		textview.setVisibility(View.VISIBLE);
	    	} else {
	    		labelfluff.setVisibility(View.GONE);
	    		textview.setVisibility(View.GONE);
	    	}
    }


	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	public void AddToRoster() {
		// Acts only in mode 0.
		if(standalone==0) {
			mf.AddToRoster(msupport);
		}
	}

	public void CloseBT() {
		// Called by the close button in roster mode; passes -1 to the roster activity.
		mfr.CloseUnit(-1);
	}
	
	public String CleanField(String field) {
		// "<br/>" is replaced before "<br>" so neither leaves fragments, and "&amp;" runs before
		// "&nbsp;", so "&amp;nbsp;" also ends as a space, e.g. "2_x&nbsp;y" gives "2 x y".
		return field.replace("<br/>", "\n").replace("<br>", "\n").replace("&amp;", "&").replace("&acute;","`").replace("&uml;", "`").replace("_", " ").replace("&nbsp;", " ");
	}
}
