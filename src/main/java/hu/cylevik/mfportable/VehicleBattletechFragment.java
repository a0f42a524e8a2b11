/*
 * Shows the detail sheet for one combat vehicle inside either of two host activities: a vehicle
 * browser (MFVehicle) or a roster (MFRoster), which opens it with unit arguments. onCreateView
 * picks the mode from those arguments, inflates the layout, wires the buttons and, in browser
 * mode, restores saved state. onActivityCreated then loads the vehicle from the roster database,
 * or replays a pending browser request. refreshDetail copies every value of a VehicleDetail into
 * the views and stores the root view, which setField and CheckToHide use afterwards. Menu actions
 * stay hidden until a vehicle has been loaded.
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
 * The same class serves both hosts; the standalone flag decides whether mf or mfr is used, and
 * only the one matching the mode is ever assigned.
 */
public class VehicleBattletechFragment extends Fragment implements Serializable {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	public static final int ARG_ID=-1;
	private static final long serialVersionUID = 1L;
	/**
	 * Null until refreshDetail runs; onPrepareOptionsMenu uses it to decide whether any action is
	 * offered.
	 */
	VehicleDetail mvehicle;
	LinearLayout cardroot;
	AlphaStrikeCommon ascard;
	/**
	 * Set by refreshDetail before any setField or CheckToHide call; those helpers look views up
	 * here, so they must not be called before a vehicle has been shown.
	 */
	View storedrootview;
	MFVehicle mf;
	MenuItem editbutton;
	MenuItem simbutton;
	MenuItem printbutton;
	MenuItem sharebutton;
	MenuItem textbutton;
	MenuItem rosterbutton;
	/**
	 * Id of the displayed vehicle; -1 means none yet. In roster mode it comes from the "unit_i"
	 * argument and is used to load the vehicle.
	 */
	int currentid=-1;
	DatabaseHandler dbx;
	/**
	 * Default skill values, replaced by the roster's unit arguments in standalone mode and passed
	 * on to PDF export and the Alpha Strike card.
	 */
	int gunnery=4;
	int piloting=5;
	String crew="";
	MFRoster mfr=null; 
	/**
	 * 0 means hosted by MFVehicle, 1 means opened from MFRoster with a unit id; set only in
	 * onCreateView from the fragment arguments.
	 */
	int standalone=0;
	public VehicleBattletechFragment() {
	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mechdetailfragment, menu); 
	}

	@Override public void onPrepareOptionsMenu(Menu menu) {
		editbutton=menu.findItem(R.id.action_edit);
		simbutton=menu.findItem(R.id.action_sim);
		printbutton=menu.findItem(R.id.action_print);
		sharebutton=menu.findItem(R.id.action_share);
		textbutton=menu.findItem(R.id.action_textformat);
		rosterbutton=menu.findItem(R.id.action_addtoroster);

		// Edit and sim are hidden in both branches; the other actions appear only once a vehicle
		// is loaded.
		if(mvehicle!=null){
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

		// Adding to a roster makes sense only in the browser, so in roster mode the item is hidden
		// even with a vehicle loaded.
		if(standalone==0){
			rosterbutton.setVisible(mvehicle!=null);
		} else {
			rosterbutton.setVisible(false);			
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_edit: {
			return true;
		}
		case R.id.action_sim: { return true; }
		case R.id.action_addtoroster: {
			mf.AddToRoster(mvehicle);
			return true;
		}
		case R.id.action_print: {
			// Both branches pass the id and the same file name lookup; only the roster host also
			// passes the pilot's gunnery, piloting and crew.
			if(standalone==0)mf.mfc.DownloadPDF(mvehicle.get_id(), 3, mf.db.getFileName(currentid,3));
			if(standalone==1)mfr.mfc.DownloadPDF(mvehicle.get_id(), 3, MFRoster.db.getFileName(currentid,3), gunnery, piloting, crew);
			return true;
		}
		case R.id.action_share: {
			// Ids from LOCAL_ID_START upward are designs not yet synced, so there is no public
			// page to link; the user gets a warning and no share sheet.
			if(mvehicle.get_id()>=DatabaseHandler.LOCAL_ID_START){
				MFCommon.ShowDialog("You have to sync your custom designs to enable sharing. Go into your Editor and use the circular arrow button on taskbar to sync.", "Warning", getActivity());
				return true;
			}
			String myuri="https://units.example/index.php?call=displayvehicle&id="+mvehicle.get_id();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, myuri);
			startActivity(Intent.createChooser(intent, "Share Vehicle"));
			return true;
		}
		case R.id.action_textformat: {
			if(standalone==0)mf.mfc.ShowExport(mvehicle,3);
			if(standalone==1)mfr.mfc.ShowExport(mvehicle,3);
			return true;
		}
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Bundle args=getArguments();
		// A positive "unit_i" argument switches to roster mode; a missing bundle or a value of 0
		// keeps browser mode. The mode is re-read on every view creation, so it survives
		// recreation without saved state.
		if(args!=null && args.getInt("unit_i")>0){
			standalone=1;
			currentid=args.getInt("unit_i");
			gunnery=args.getInt("unitgunnery");
			piloting=args.getInt("unitpiloting");					
			crew=args.getString("unitcrew");
		}

		View rootView = inflater.inflate(R.layout.vehiclebattletechdetail, container, false);
		// The cast assumes the host matches the mode; a roster-mode fragment hosted by MFVehicle
		// would throw ClassCastException here.
		if(standalone==0){
			mf=(MFVehicle)getActivity();
			mf.mfc.setBG(rootView);
		} else {
			mfr=(MFRoster)getActivity();			
			dbx=MFRoster.db;
		}

		boolean graphicbanner=false;
		if(standalone==0)	
			graphicbanner=((MFVehicle)getActivity()).mfc.get_Preference("pref_graphicbanner");
		

		cardroot=(LinearLayout) rootView.findViewById(R.id.ascardroot);
		// The bottom container must be chosen before AlphaStrikeCommon is built below, because the
		// card is drawn into whichever container cardroot holds at construction.
		if(MFCommon.get_PreferenceString("pref_ascard_position",getActivity()).equals("bottom")){
			cardroot=(LinearLayout) rootView.findViewById(R.id.ascardroot_bottom);
		}
		if(standalone==0)
			ascard=new AlphaStrikeCommon(getActivity(),((MFVehicle)getActivity()).db,cardroot,((MFVehicle)getActivity()).mfc,false, rootView.findViewById(R.id.showascard),false);
		else
			ascard=new AlphaStrikeCommon(getActivity(),MFRoster.db,cardroot,mfr.mfc,false, rootView.findViewById(R.id.showascard),false);

		// Without the graphic banner the drawable is removed and replaced by a partly transparent
		// black (ARGB 0xBB000000). Roster mode never reads the preference, so it always takes this
		// branch.
		if(graphicbanner==false){
			rootView.findViewById(R.id.btdetailbanner).setBackgroundResource(0);
			rootView.findViewById(R.id.btdetailbanner).setBackgroundColor(0xBB000000);
		}else {
			rootView.findViewById(R.id.btdetailbanner).setBackgroundResource(R.drawable.btbackground);
		}

		// In browser mode the button adds the shown vehicle to a roster; in roster mode the same
		// button gets a close icon and closes the unit view instead.
		if(standalone==0){
			ImageButton addtoroster= (ImageButton)rootView.findViewById(R.id.addtoroster);
			addtoroster.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Animation mnow=AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim);
					v.startAnimation(mnow);
					mf.AddToRoster(mvehicle);
				}
			});
		} else {
			ImageButton addtoroster= (ImageButton)rootView.findViewById(R.id.addtoroster);
			addtoroster.setImageResource(R.drawable.ic_action_close);
			addtoroster.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CloseBT();
				}
			});			
		}
			


		// Only browser mode restores from the bundle; roster mode reloads the vehicle from the
		// database in onActivityCreated using the id taken from the arguments.
		if(standalone==0 && savedInstanceState!=null){
			currentid=savedInstanceState.getInt("currentid");			
			gunnery= savedInstanceState.getInt("gunnery");
			piloting=savedInstanceState.getInt("piloting");
			crew=savedInstanceState.getString("crew");
			mvehicle=(VehicleDetail)savedInstanceState.getSerializable("vehicle");
			if(rootView!=null){
				if(mvehicle!=null)refreshDetail(mvehicle,rootView);
			}
		}

		// The cost and BV fields open calculators only in browser mode; in roster mode the clicks
		// do nothing.
		rootView.findViewById(R.id.bt_cost).setOnClickListener(new View.OnClickListener() { //auto calculate
			@Override
			public void onClick(View v) {
				if(standalone==0)mf.OpenCostCalc();		
			}
		});

		rootView.findViewById(R.id.bt_bv2).setOnClickListener(new View.OnClickListener() { //auto calculate
			@Override
			public void onClick(View v) {
				if(standalone==0)mf.OpenBVCalc();
			}
		});
		rootView.findViewById(R.id.bt_bv).setOnClickListener(new View.OnClickListener() { //auto calculate
			@Override
			public void onClick(View v) {
				if(standalone==0)mf.OpenBVCalc();
			}
		});


		//AS Data		
		if(MFCommon.get_Preference("pref_ascard", getActivity())==true){
			// Initial card visibility follows the stored preference, which the toggle button below
			// rewrites, so the choice carries over to the next vehicle shown.
			cardroot.setVisibility(View.VISIBLE);
		}else{
			cardroot.setVisibility(View.GONE);
		}
		ImageButton imageButton=(ImageButton) rootView.findViewById(R.id.showascard);	
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation mnow=AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim);
				v.startAnimation(mnow);							
				// Each tap flips visibility and saves it; the button is dimmed to half opacity
				// while the card is shown and restored to full opacity when it is hidden.
				if(cardroot.getVisibility()==View.VISIBLE){
					cardroot.setVisibility(View.GONE);
					((ImageButton)getView().findViewById(R.id.showascard)).setAlpha(1f);
					MFCommon.set_Preference("pref_ascard", false, getActivity());
				}else{
					cardroot.setVisibility(View.VISIBLE);
					((ImageButton)getView().findViewById(R.id.showascard)).setAlpha(0.5f);
					MFCommon.set_Preference("pref_ascard", true, getActivity());
				}
			}
		});

		return rootView;
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Any failure while saving is only logged, so a save problem loses the restored sheet
		// instead of crashing.
		try{
			savedInstanceState.putSerializable("vehicle", mvehicle);
			savedInstanceState.putInt("currentid", currentid);
			savedInstanceState.putInt("gunnery", gunnery);
			savedInstanceState.putInt("piloting", piloting);
			savedInstanceState.putString("crew", crew);
		}catch(Exception ex){
			Log.e("saveoninstancestate",ex.getMessage() );
		}
	}


	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Roster mode loads the vehicle by currentid; the favourites list is only handed to
		// getVehicle, and any exception leaves the sheet showing its empty layout.
		if(standalone==1){
			ArrayList<String> favourites=new ArrayList<String>();
			try {
				refreshDetail(MFRoster.db.getVehicle(currentid, favourites));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(mf.requestid>0 ){//requested
			mf.ShowVehicle(mf.requestid,0);//request
			mf.searched=true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void refreshDetail(VehicleDetail mvehicle) {
		refreshDetail(mvehicle,getView());
	}
	
	public void refreshDetail(VehicleDetail vehicle,View rootview) {

		// Fields are stored before any setField call because the helpers read storedrootview, and
		// menu actions read mvehicle and currentid.
		this.currentid=vehicle.get_id();
		this.mvehicle=vehicle;
		this.storedrootview=rootview;


		// Name and variant are joined, HTML-like accent entities become a backquote, underscores
		// become spaces, and the result is upper-cased.
		setField(R.id.btfullname,(vehicle.get_name() +" "+vehicle.get_varnt()).replace("&acute;","`").replace("&uml;", "`").replace("_", " ").toUpperCase());
		// Keeps the text after the first slash; with no slash indexOf gives -1, so substring(0)
		// keeps the whole string. Example: "A/B" gives "B".
		String techs=vehicle.get_tech().substring(vehicle.get_tech().indexOf("/")+1).trim();		
		// Optional rows are reset to visible for each vehicle; the CheckToHide calls further down
		// then hide each one whose value is zero or unreadable.
		rootview.findViewById(R.id.btTableRow05).setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.btTableRow06).setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.btTableRow06b).setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.btTableRow23).setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.btTableRow25).setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.btTableRow26).setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.btTableRow27).setVisibility(View.VISIBLE);
		int tonnage=vehicle.get_mass()/20;
			String txt=vehicle.get_config();
			// Any tech string containing "Clan" is labelled Clan; everything else is labelled IS.
			setField(R.id.btfullconfig,techs+" "+((!vehicle.get_tech().contains("Clan"))?"IS":"Clan")+" "+txt);
		setField(R.id.bt_mass,Integer.toString(vehicle.get_mass()));
		setField(R.id.bt_internaltype,Integer.toString(vehicle.get_internalpoints())+" pts "+vehicle.get_internaltype());
		setField(R.id.bt_internalcrits,Integer.toString(vehicle.get_internalcrits()));
		setField(R.id.bt_internalmass,Double.toString(vehicle.get_internalmass()));
		setField(R.id.bt_enginetype,Integer.toString(vehicle.get_enginerating())+" "+vehicle.get_enginetype() );
		setField(R.id.bt_enginecrits,Integer.toString(vehicle.get_enginecrits()));
		setField(R.id.bt_enginemass,Double.toString(vehicle.get_enginemass()));
		setField(R.id.bt_enginespec,vehicle.get_enginespec());
		setField(R.id.bt_enginespeccrits,Integer.toString(vehicle.get_enginespeccrits()));			
		setField(R.id.bt_enginespecmass,Double.toString(vehicle.get_enginespecmass()));			
		// Example: a mass of 0.0 prints as "0.0", which contains a dot, parses to 0 and hides the
		// row; 1.5 keeps it visible.
		CheckToHide(R.id.btTableRow05,Double.toString(vehicle.get_enginespecmass()));		
		setField(R.id.bt_shielding,vehicle.get_shielding());
		setField(R.id.bt_shieldingcrits,Integer.toString(vehicle.get_shieldingcrits()));			
		setField(R.id.bt_shieldingmass,Double.toString(vehicle.get_shieldingmass()));			
		CheckToHide(R.id.btTableRow06,Double.toString(vehicle.get_shieldingmass()));
		setField(R.id.bt_poweramplifier,vehicle.get_poweramplifier());
		setField(R.id.bt_poweramplifiercrits,Integer.toString(vehicle.get_poweramplifiercrits()));			
		setField(R.id.bt_poweramplifiermass,Double.toString(vehicle.get_poweramplifiermass()));			
		CheckToHide(R.id.btTableRow06b,Double.toString(vehicle.get_poweramplifiermass()));
		setField(R.id.bt_walking,vehicle.get_walking());
		setField(R.id.bt_running,vehicle.get_running());
		setField(R.id.bt_jumping,vehicle.get_jumping());
		setField(R.id.bt_heatsink_capacity,Integer.toString(vehicle.get_heatsink_capacity())+" "+vehicle.get_heatsink_type());
		setField(R.id.bt_heatsink_crits,Integer.toString(vehicle.get_heatsink_crits()));
		setField(R.id.bt_heatsink_mass,Double.toString(vehicle.get_heatsink_mass()));
		setField(R.id.bt_cockpits,vehicle.get_cockpits());
		setField(R.id.bt_cockpitcrits,Integer.toString(vehicle.get_cockpitcrits()));
		setField(R.id.bt_cockpitmass,Double.toString(vehicle.get_cockpitmass()));
		setField(R.id.bt_crew,"Crew: "+vehicle.get_crew());
		setField(R.id.bt_crewcrits,Integer.toString(vehicle.get_crewcrits()));
		setField(R.id.bt_crewmass,Double.toString(vehicle.get_crewmass()));
		setField(R.id.bt_armor_type,Integer.toString(vehicle.get_armor_points())+" pts "+vehicle.get_armor_type());
		setField(R.id.bt_armor_crits,Integer.toString(vehicle.get_armor_crits()));
		setField(R.id.bt_armor_tonnage,Double.toString(vehicle.get_armor_tonnage()));
		TableLayout table = (TableLayout) rootview.findViewById( R.id.bt_equipmenttable );
		// Tables are cleared first so that showing another vehicle replaces rows rather than
		// appending to them.
		table.removeAllViews();
		int i=1;
		for (VehicleEquipment s : vehicle.getVehicle_equipments() ){	
			TableRow row = (TableRow) View.inflate( getActivity(), R.layout.aero_equipmenttable_row2, null );
			row.setTag(i);
			((TextView) row.findViewById( R.id.bt_eqtable_name )).setText(CleanField(s.get_equipment()) );			
			((TextView) row.findViewById( R.id.bt_eqtable_mass )).setText(CleanField(Double.toString(s.get_equipmentmass()) ));
			table.addView(row);
			i++;
		}
		setField(R.id.bt_ifront,Integer.toString(vehicle.get_ifront()));
		setField(R.id.bt_afront,Integer.toString(vehicle.get_afront()));
		setField(R.id.bt_ileft,Integer.toString(vehicle.get_ileft())+"/"+Integer.toString(vehicle.get_iright()));
		setField(R.id.bt_aleft,Integer.toString(vehicle.get_aleft())+"/"+Integer.toString(vehicle.get_aright()));
		setField(R.id.bt_irleft,Integer.toString(vehicle.get_irleft())+"/"+Integer.toString(vehicle.get_irright()));
		setField(R.id.bt_arleft,Integer.toString(vehicle.get_arleft())+"/"+Integer.toString(vehicle.get_arright()));
		// The side row stays visible only when the rear-left internal value is positive; rotor and
		// turret rows below follow the same rule on their internal points.
		CheckToHide(R.id.btTableRow23,Integer.toString(vehicle.get_irleft()));
		setField(R.id.bt_irear,Integer.toString(vehicle.get_irear()));
		setField(R.id.bt_arear,Integer.toString(vehicle.get_arear()));
		setField(R.id.bt_irotor,Integer.toString(vehicle.get_irotor()));
		setField(R.id.bt_arotor,Integer.toString(vehicle.get_arotor()));
		CheckToHide(R.id.btTableRow25,Integer.toString(vehicle.get_irotor()));
		setField(R.id.bt_iturret,Integer.toString(vehicle.get_iturret()));
		setField(R.id.bt_aturret,Integer.toString(vehicle.get_aturret()));
		CheckToHide(R.id.btTableRow26,Integer.toString(vehicle.get_iturret()));
		setField(R.id.bt_iturret2,Integer.toString(vehicle.get_iturret2()));
		setField(R.id.bt_aturret2,Integer.toString(vehicle.get_aturret2()));
		CheckToHide(R.id.btTableRow27,Integer.toString(vehicle.get_iturret2()));
		TableLayout table2 = (TableLayout) rootview.findViewById( R.id.bt_weapontable );
		// The header row has tag 0; weapon rows are tagged from 1 upward, which the long-click
		// handler relies on to find its weapon.
		table2.removeAllViews();
		//header
		TableRow rowx = (TableRow) View.inflate( getActivity(), R.layout.weapontable_row_header, null );
		rowx.setTag(0);
		((TextView) rowx.findViewById( R.id.bt_weaponcnt )).setText("");
		((TextView) rowx.findViewById( R.id.bt_weaponname )).setText("Name");			
		((TextView) rowx.findViewById( R.id.bt_weaponloc )).setText("Loc");
		((TextView) rowx.findViewById( R.id.bt_weaponheat )).setText("Heat");
		((TextView) rowx.findViewById( R.id.bt_weaponammo )).setText("Ammo");			
		((TextView) rowx.findViewById( R.id.bt_weaponcrits )).setText("Crit");
		((TextView) rowx.findViewById( R.id.bt_weaponmass )).setText("Mass");			
		table2.addView(rowx);
		
		
		i=1;
		// Each weapon adds a stat row and a description row sharing the same tag, plus a third row
		// when the weapon has a remark.
		for (VehicleWeapon w : vehicle.get_Vehicle_weapons() ){					

			TableRow row=null;		

			row = (TableRow) View.inflate( getActivity(), R.layout.weapontable_row, null );
										
			row.setTag(i);
			((TextView) row.findViewById( R.id.bt_weaponcnt )).setText(Integer.toString(w.get_weaponcnt()));
			((TextView) row.findViewById( R.id.bt_weaponname ) ).setText(VehicleCommon.NormalizeWeaponName( w.get_weaponname()) );
			((TextView) row.findViewById( R.id.bt_weaponname ) ).setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					try{
						// Tag i starts at 1 for the first weapon, so subtracting 1 gives its
						// position in the weapon list. Any failure, such as a bad index, is
						// ignored and the long-click still counts as handled.
						int index =  ((Integer) ((TableRow) v.getParent()). getTag()) -1 ; //because first row is header, -1 first index, 0 is first
						int mechtechwpnid  =mvehicle.get_Vehicle_weapons().get(index)._mechtech_wpn_id   ;
						if(standalone==1)mfr.mfc.ShowRules(mechtechwpnid);
						else mf.mfc.ShowRules(mechtechwpnid);
					}catch(Exception ex){
					}
					return true;
				}
			});
			((TextView) row.findViewById( R.id.bt_weaponloc )).setText(w.get_weaponloc());
			((TextView) row.findViewById( R.id.bt_weaponheat )).setText(w.getHeat());
			((TextView) row.findViewById( R.id.bt_weaponammo )).setText(Integer.toString(w.get_weaponammo()));
			((TextView) row.findViewById( R.id.bt_weaponcrits )).setText(Integer.toString(w.get_weaponcrits()));			
			((TextView) row.findViewById( R.id.bt_weaponmass )).setText(Double.toString(w.get_weaponmass()));
			table2.addView(row);
			
			// The description row shows damage, range, TC and to-hit as one line under the stat
			// row.
			TableRow row2 = (TableRow) View.inflate( getActivity(), R.layout.weapontable_wpnrow, null );
            row2.setTag(i);
            ((TextView) row2.findViewById( R.id.bt_wpndesc )).setText("Damage:"+w.get_damage()+", Range:"+w.get_rangetxt()+", TC:"+w.get_tc()+", ToHit:"+w.get_tohit());
            table2.addView(row2);															
			
			// A null or empty remark adds no extra row; otherwise the ammo column of the stat row
			// is overwritten below.
			if(w.getRemark()!=null && w.getRemark().length()>0){ //has the extra line
				TableRow crow = (TableRow) LayoutInflater.from(this.getActivity()).inflate(  R.layout.weapontable_ammoloc_row, null );
				String ammotxt="Missing";
				// Weapons whose mechtech id is listed in SPECAMMO_WEAPONS get their ammo text from
				// the host's vc helper, and the extra row's location field keeps its layout
				// default.
				if(Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(w.get_mechtech_wpn_id())){//special ammo weapon
					
					if(standalone==1){
						ammotxt=mfr.vc.getSpecAmmo(w);
					}else{
						ammotxt=mf.vc.getSpecAmmo(w);
					}
				}else{	//regular ammo
					// Regular weapons show the plain ammo count, and the remark goes into the
					// extra row's ammo-location field.
					ammotxt =Integer.toString( w.get_weaponammo());
					((TextView) crow.findViewById(R.id.bt_weaponammoloc)).setText(w.getRemark());
				}
				((TextView) row.findViewById( R.id.bt_weaponammo )).setText(ammotxt);
				table2.addView(crow);
			}	
			
			i++;
		}		

		// Costs of zero or less show "N/A". Otherwise the value is printed with grouping and no
		// decimals, so 1234567.4 becomes "1,234,567 C-Bill" in an English locale.
		setField(R.id.bt_cost,(vehicle.get_cost()>0)?String.format("%1$,.0f", vehicle.get_cost())+" C-Bill":"N/A");
		setField(R.id.bt_bv,Integer.toString(vehicle.get_bv()));
		TableRow rowbvc3 = (TableRow) rootview.findViewById(R.id.btTableRow38);		
		// The C3 BV row appears only for a positive value; it is hidden otherwise, so no stale
		// number from a previous vehicle stays visible.
		if(vehicle.get_bv1_w_c3()>0){
			setField(R.id.bt_bvc3,Integer.toString(vehicle.get_bv1_w_c3()));
			rowbvc3.setVisibility(View.VISIBLE);
		}else{
			rowbvc3.setVisibility(View.GONE);
		}		
		setField(R.id.bt_bv2,Integer.toString(vehicle.get_bv2()));		
		setField(R.id.bt_weaponvalue,vehicle.get_weaponvalue());
		setField(R.id.bt_damagefactor,vehicle.get_damagefactor());		
		setField(R.id.bt_battleforce2,vehicle.get_battleforce2());
		// Swaps the placeholder layout for the filled detail layout once all fields are set.
		rootview.findViewById( R.id.btnodetaillayout).setVisibility(View.GONE);
		rootview.findViewById( R.id.btdetaillayout).setVisibility(View.VISIBLE);
		
		// Roster mode passes the pilot's gunnery to the card before it refreshes; browser mode
		// leaves the card's skill as it is.
		if(standalone==1){//fill missing gunnery
			ascard.skill=Integer.toString( gunnery);		
		}
		ascard.RefreshAsData(mvehicle);
	}

	public void setField(int id,String field){
		// Applies the same entity and underscore clean-up as the name line; a null value throws
		// inside the try and leaves the field empty.
		TextView tv = (TextView) storedrootview.findViewById(id);			
		try{	
			tv.setText(field.replace("<br>", "\n").replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));			
		}catch(Exception ex){
			tv.setText("");
		}
	}
	
	public void CheckToHide(int id,String field){
		TableRow tv = (TableRow) storedrootview.findViewById(id);			
		try{	
			// A null value hides the row outright, because the checks below would otherwise throw.
			if(field==null){
				tv.setVisibility(View.GONE);
				return;
			}
			// Values with a dot are read as doubles and those without as integers, so "0.0", "0",
			// "" and any non-numeric text all hide the row, the last through the exception
			// handler.
			if(field.contains(".")){
				if(Double.parseDouble( field) <=0 || field.toLowerCase().contains("n/a")){
					tv.setVisibility(View.GONE);
					return;
				}
			}else{
				if(field.length()==0 || Integer.parseInt(field)<=0 || field.toLowerCase().contains("n/a")){
					tv.setVisibility(View.GONE);
					return;
				}
					
			}	
			tv.setVisibility(View.VISIBLE);			
		}catch(Exception ex){
			tv.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows a text view and its paired view together, or hides both, depending on whether the
	 * field holds more than one character and no "N/A".
	 */
	public void setFluffField(int textid,int layoutid,String field){
		View rootview=storedrootview;
		TextView tv = (TextView) rootview.findViewById(textid);	
		TextView to = (TextView) rootview.findViewById(layoutid);	
		// A single-character value such as "-" counts as empty, and a null field would throw here.
		if(field.length()>1 && field.contains("N/A")==false){
			tv.setText(field.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));
			to.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
		}
		else{
			to.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}		
	}
	
	
	public void AddToRoster() {
		if(standalone==0) mf.AddToRoster(mvehicle);
	}

	/**
	 * mfr is set only in roster mode, which is also the only mode that wires this method to the
	 * close button.
	 */
	public void CloseBT(){
		mfr.CloseUnit(-1);
	}
	
	
	
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}


	/**
	 * Same clean-up as setField, plus "<br/>" and "&nbsp;". A null argument throws.
	 */
	public String CleanField(String resstring) {
		// "&amp;" is replaced before the other entities, so "&amp;nbsp;" first becomes "&nbsp;"
		// and then a single space.
		return resstring.replace("<br/>", "\n").replace("<br>", "\n").
				replace("&amp;", "&").replace("&acute;", "`").
				replace("&uml;", "`").replace("_", " ").replace("&nbsp;", " ");
	}
}
