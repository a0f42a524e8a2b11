/*
 * Shows the details of one vehicle record inside the hosting MFVehicle activity and keeps that
 * screen in sync as the user acts on it. refreshDetail is the central step: it stores the vehicle,
 * its id and the root view, fills every text row, variant row and faction row, then starts loading
 * the picture and the descriptive text. The helpers and button handlers look up views through
 * storedrootview and read vehicle, so they depend on refreshDetail having run first.
 * DownloadFluffTask fetches the descriptive text off the main thread and writes it back into the
 * same vehicle object, which can also replace the picture list that the prev/next arrows walk
 * through. The vehicle, id and type go into the saved-state bundle and are replayed through
 * refreshDetail when the view is recreated.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
 * Declared Serializable; the vehicle itself is saved under the "vehicle" key in
 * onSaveInstanceState and read back with getSerializable.
 */
public class VehicleDetailFragment extends Fragment implements Serializable{

	private static final long serialVersionUID = 1;
	/**
	 * Used by setWebField both as the charset in the MIME type and as the encoding argument to
	 * loadDataWithBaseURL.
	 */
	public static final String RULESENCODING = "utf-8";
	public static String DBRULESENCODING = "windows-1250";
	/**
	 * Stays -1 until refreshDetail or a restored bundle sets it; the share, info and record-sheet
	 * buttons read it instead of vehicle.get_id().
	 */
	int currentid=-1;
	/**
	 * Reset to 0 by every refreshDetail call and passed unchanged to ShowVehicleRecSheet.
	 */
	int currenttype=0;
	/**
	 * Filled by ResetPictureSwitcher from the vehicle's picfiles split on "XRNX"; the prev/next
	 * handlers index into it with currentpic.
	 */
	String[] picarray=null;
	int currentpic=0;

	/**
	 * The hosting activity, cast in onCreateView; almost every action goes through it.
	 */
	MFVehicle mf;
	/**
	 * Null until refreshDetail runs; onPrepareOptionsMenu uses that null check to decide whether
	 * the vehicle menu items appear.
	 */
	VehicleDetail vehicle;
	ScrollView myscrollview;
	LinearLayout downloadimagebutton,downloadfluffbutton, flufftext;
	ProgressBar downloadimageprogressbar,downloadfluffprogressbar;
	ImageView vehicleimg;
	/**
	 * The view passed to the last refreshDetail call; setField, showrow, setFluffField and the
	 * rest search only inside it.
	 */
	View storedrootview;
	/**
	 * Looked up again on every onPrepareOptionsMenu call, so they reflect the menu currently being
	 * shown.
	 */
	MenuItem editbutton,sharebutton,printbutton,simbutton,textbutton,rosterbutton;
	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Without this flag the options-menu callbacks below are never invoked for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		inflater.inflate(R.menu.mechdetailfragment, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		// The six items must exist in R.menu.mechdetailfragment; findItem returning null would
		// fail at the setVisible calls.
		editbutton=menu.findItem(R.id.action_edit);
		simbutton=menu.findItem(R.id.action_sim);
		printbutton=menu.findItem(R.id.action_print);
		sharebutton=menu.findItem(R.id.action_share);
		textbutton=menu.findItem(R.id.action_textformat);
		rosterbutton=menu.findItem(R.id.action_addtoroster);
		// The vehicle actions appear only once a vehicle is loaded; the sim item stays hidden in
		// both branches.
		if(vehicle!=null){
			simbutton.setVisible(false);
			editbutton.setVisible(true);
			printbutton.setVisible(true);
			sharebutton.setVisible(true);
			textbutton.setVisible(true);
			rosterbutton.setVisible(true);
		}else{
			editbutton.setVisible(false);
			simbutton.setVisible(false);
			printbutton.setVisible(false);
			sharebutton.setVisible(false);
			textbutton.setVisible(false);
			rosterbutton.setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Edit, print, share and roster return true directly; text format and sim break out to the
		// final return true; unknown ids return false so other handlers can try them.
		switch(item.getItemId()){
			case R.id.action_edit:
				mf.EditVehicle("Default",vehicle.get_id());
				return true;
			case R.id.action_textformat:
				mf.mfc.ShowExport(vehicle, 3);
				break;
			case R.id.action_sim:
				break;
			case R.id.action_print:
				mf.mfc.DownloadPDF(vehicle.get_id(), 3, mf.db.getFileName(currentid, 3));
				return true;
			case R.id.action_share:
				// Ids at or above LOCAL_ID_START are locally created designs with no server page,
				// so sharing is refused with a dialog instead.
				if(vehicle.get_id()>=DatabaseHandler.LOCAL_ID_START){
					MFCommon.ShowDialog("You have to sync your custom designs to enable sharing. Go into your Editor and use the circular arrow button on taskbar to sync.","Warning",getActivity());
					return true;
				}
				// The shared text is the record's web address with the numeric id appended,
				// offered through the system chooser.
				String shareurl =
						"https://unitdb.example/index.php?call=displayvehicle&id="+
								vehicle.get_id();
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareurl);
				startActivity(Intent.createChooser(sharingIntent, "Share Vehicle"));
				return true;
			case R.id.action_addtoroster:
				mf.AddToRoster(vehicle);
				return true;
			default:
				return false;
		}
		return true;
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vehicledetail, container, false);
        // The host must be an MFVehicle; any other activity makes this cast throw
        // ClassCastException.
        mf = (MFVehicle) getActivity();
		mf.mfc.setBG(rootView);
		// Both picture arrows start hidden; ResetPictureSwitcher at the end of this method shows
		// them again when several pictures exist.
		rootView.findViewById(R.id.vehicleimage_next).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.vehicleimage_prev).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.vehicleimage_next).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.vehicleimage_prev).setVisibility(View.INVISIBLE);
		// With the graphic banner preference off, the drawable is cleared and a translucent black
		// fill is used instead.
		if(mf.get_Preference("pref_graphicbanner")==false){
			rootView.findViewById(R.id.vehicledetailbanner).setBackgroundResource(0);
			rootView.findViewById(R.id.vehicledetailbanner).setBackgroundColor(0xbb000000);
		} else {
			rootView.findViewById(R.id.vehicledetailbanner).setBackgroundResource(R.drawable.vehicledetailbackground);
		}
    	myscrollview=(ScrollView) rootView.findViewById(R.id.vehicledetailscroll);
    	ToggleButton favbutton=(ToggleButton) rootView.findViewById(R.id.favbutton);
		downloadimagebutton=(LinearLayout) rootView.findViewById(R.id.downloadimagebutton);
		downloadfluffbutton=(LinearLayout) rootView.findViewById(R.id.downloadfluffbutton);
		downloadimageprogressbar=(ProgressBar) rootView.findViewById(R.id.downloadimageprogressbar);
		downloadfluffprogressbar=(ProgressBar) rootView.findViewById(R.id.downloadfluffprogressbar);
		vehicleimg=(ImageView) rootView.findViewById(R.id.vehicleimage);
		flufftext=(LinearLayout) rootView.findViewById(R.id.fluffblock);

		favbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
				v.startAnimation(anim);
				// Toggles between 1 and 0 on the in-memory vehicle and mirrors the change through
				// mf.mff and the star indicator; vehicle must already be set when this is clicked.
				if(vehicle.get_Fav()==1){
					vehicle.set_Fav(0);
					mf.mff.RemoveVFav(vehicle.get_id());
					mf.SetStarOnVehicle(0);
				}else{
					vehicle.set_Fav(1);
					mf.mff.AddVFav(vehicle.get_id());
					mf.SetStarOnVehicle(1);
				}}}
		);
		downloadimagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
				v.startAnimation(anim);
				if(mf.mfc.isOnline()==true){
					try{
					// The scroll is posted so it runs after the current click is handled; in
					// landscape it targets the picture panel instead of the image. A failure here
					// is swallowed, so LoadImage still runs.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							int ypos=(int) storedrootview.findViewById(R.id.vehicleimage).getY();
							if(mf.screenorientation.contains("land")){
								ypos=(int) storedrootview.findViewById(R.id.picturepanel).getY();
							}
							myscrollview.smoothScrollTo(0, ypos);
			    		}					
			    });}
				catch(Exception ex){
					
				}
					LoadImage();
				}
				else mf.NotifyUser(getString(R.string.offline));
			}
		});
		downloadfluffbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
				v.startAnimation(anim);
				// Fluff needs both a connection and the pref_mflogin preference; if either is
				// missing the user sees the not-logged-in message.
				if(mf.mfc.isOnline()==true && mf.mfc.get_Preference("pref_mflogin"))
				{try{
					myscrollview.scrollTo(0,(int) storedrootview.findViewById(R.id.fluffblock).getY());
					}
				catch(Exception ex){

				}
					LoadFluff();}
				else
					mf.NotifyUser(getString(R.string.notloggedin));
			}
		});
		// SHARE BUTTON click
		((LinearLayout) rootView.findViewById(R.id.detail_share)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
				v.startAnimation(anim);
				// Same local-id rule as the menu share action, but checked against currentid.
				if(currentid>=DatabaseHandler.LOCAL_ID_START){
					MFCommon.ShowDialog("You have to sync your custom designs to enable sharing. Go into your Editor and use the circular arrow button on taskbar to sync.","Warning",getActivity());
					return;
				}
				String shareurl =
						"https://unitdb.example/index.php?call=displayvehicle&id="+
								currentid;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareurl);
				startActivity(Intent.createChooser(sharingIntent, "Share Vehicle"));

			}
		});
		// INFORMATION button click
		((LinearLayout) rootView.findViewById(R.id.detail_info)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
				v.startAnimation(anim);
				mf.ShowVehicleOnWeb(currentid);
			}
		});
		// REC SHEET button click
		((LinearLayout) rootView.findViewById(R.id.detail_pdf)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
				v.startAnimation(anim);
				mf.ShowVehicleRecSheet(currentid,currenttype);
			}
		});		
        
		// On recreation the saved id and type are restored first; the vehicle is replayed through
		// refreshDetail, which resets currenttype to 0 again.
		if(savedInstanceState!=null){
			currentid=savedInstanceState.getInt("currentid");
			currenttype=savedInstanceState.getInt("currenttype");
    		VehicleDetail vehdetail=(VehicleDetail) savedInstanceState.getSerializable("vehicle");
    		if(rootView!=null && vehdetail!=null)
    			refreshDetail(vehdetail,currentid, rootView);
		}
		
		// In selector mode a select button replaces the edit button; otherwise the edit button
		// appears only if a vehicle is already loaded.
		if(mf.selectormode==true){
			ImageButton selectbtn=(ImageButton) rootView.findViewById(R.id.vehicleselectbutton);
			selectbtn.setVisibility(View.VISIBLE);
			selectbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
					v.startAnimation(anim);
					mf.SelectVehicle();
				}
			});
			rootView.findViewById(R.id.editvehiclebutton).setVisibility(View.GONE);
		}else if(vehicle!=null)rootView.findViewById(R.id.editvehiclebutton).setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.editvehiclebutton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored user id of "9999" blocks the editor with an error dialog.
				if(mf.mfc.get_PreferenceString("pref_userid").equals("9999")){
					MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Vehicle Editor","Error",getActivity());
					return;
				}
				// Edits mf.selectedid, not this fragment's currentid.
				mf.EditVehicle("Default",mf.selectedid);
			}
		});

		rootView.findViewById(R.id.vehicleimage_prev).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping back from index 0 wraps to the last picture in picarray.
				currentpic--;
				if(currentpic<0)currentpic=picarray.length-1;
				// Arguments are the picture name, an empty alternate and "V" plus the unit type,
				// e.g. utype 2 gives "V2".
				new PictureCache.DownloadImageTask(mf,mf.mfc,true,mf.mfc.get_Preference("pref_storepictures"),vehicleimg,downloadimagebutton,downloadimageprogressbar).execute(picarray[currentpic],"","V"+Integer.toString(vehicle.get_utype()));
	        	storedrootview.findViewById(R.id.vehicleimage_next).setVisibility(View.VISIBLE);
	        	if(currentpic==0)storedrootview.findViewById(R.id.vehicleimage_prev).setVisibility(View.INVISIBLE);else storedrootview.findViewById(R.id.vehicleimage_prev).setVisibility(View.VISIBLE);
			}
		});
		rootView.findViewById(R.id.vehicleimage_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentpic++;
				if(currentpic>picarray.length)currentpic=0;
				new PictureCache.DownloadImageTask(mf,mf.mfc,true,mf.mfc.get_Preference("pref_storepictures"),vehicleimg,downloadimagebutton,downloadimageprogressbar).execute(picarray[currentpic],"","V"+Integer.toString(vehicle.get_utype()));
			storedrootview.findViewById(R.id.vehicleimage_prev).setVisibility(View.VISIBLE);
			// The next arrow hides when currentpic reaches the last index, and the prev arrow is
			// always shown after stepping forward.
			if(currentpic==(picarray.length-1))storedrootview.findViewById(R.id.vehicleimage_next).setVisibility(View.INVISIBLE);else storedrootview.findViewById(R.id.vehicleimage_next).setVisibility(View.VISIBLE);
			}
		});
		// Returns early on first creation because vehicle or storedrootview is still null.
		ResetPictureSwitcher();
        return rootView;
    }
    
    public interface OnFragmentInteractionListener{
    	public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
        	outState.putSerializable("vehicle",vehicle);
        	outState.putInt("currentid",currentid);
        	outState.putInt("currenttype", currenttype);
		} catch (Exception e) {
			Log.e("saveoninstancestate",e.getMessage());
		}
	}
    
    /**
     * Relies on getView(), so this overload only works after onCreateView has returned a view.
     */
    public VehicleDetail refreshDetail(VehicleDetail veh, int id){
    	return refreshDetail(veh,id,getView());
    }
    
	/**
	 * Order matters: the state fields and storedrootview are set before any helper runs, because
	 * every helper below reads them.
	 */
	public VehicleDetail refreshDetail(VehicleDetail veh, int id, View rootview){
		// The detail help is shown once, then the firstrun_mechdetail preference is set so later
		// calls skip it.
		if(mf.mfc.get_Preference("firstrun_mechdetail")==false){mf.ShowHelp_Detail();mf.mfc.set_Preference("firstrun_mechdetail", true);}
		vehicle=veh;
		currentid=id;
		currenttype=0;
		storedrootview=rootview;
		currentpic=0;
    	picarray=null;		
    	ResetPictureSwitcher();
		((ScrollView) storedrootview.findViewById(R.id.vehicledetailscroll)).scrollTo(0, 0);
    	ToggleButton favbutton=(ToggleButton) storedrootview.findViewById(R.id.favbutton);
		if(vehicle.get_Fav()==1) favbutton.setChecked(true);
		else favbutton.setChecked(false);
		String rest;
		// TITLE, etc... SETTING
		String txt=(vehicle.get_name() + " " + vehicle.get_varnt()).replace("&acute;","`").replace("&uml;","`").replace("_", " ").toUpperCase();
		
    	setField(R.id.fullname,txt);
		    	
    	// Keeps the text after the first "/", e.g. "Clan / Advanced" gives "Advanced"; with no "/"
    	// indexOf is -1, so the whole string is kept.
    	rest=vehicle.get_tech().substring(vehicle.get_tech().indexOf("/")+1).trim();
    	int mweight=vehicle.get_mass()/20; 
		// "Clan" or "IS" is chosen from the tech text.
		setField(R.id.fullconfig, rest+ " " + (vehicle.get_tech().contains("Clan")?"Clan":"IS")+" " + vehicle.get_config());
		String sourcetext=vehicle.get_source();
		// When a second source is present it is appended after " / ", and this text is used later
		// only if no source list comes from faction info.
		if(vehicle.get_subtro()!=null) sourcetext=sourcetext+" / " + vehicle.get_subtro();

    	// Each setFieldc call pairs the shown text with a where-clause fragment used for
    	// drill-down; sqlLiteral doubles single quotes in the embedded value.
    	setFieldc(R.id.tech, vehicle.get_tech(),"(tech like '%"+sqlLiteral(vehicle.get_tech())+"%')");
		setFieldc(R.id.config, vehicle.get_config(),"(config like '%"+sqlLiteral(vehicle.get_config())+"%')");
    	setFieldc(R.id.tonnage, Integer.toString(vehicle.get_mass()),"(mass ="+vehicle.get_mass()+")");
		setFieldc(R.id.chassis, vehicle.get_internaltype().replace("Endo Steel Endo Steel","Endo Steel"),"(chassistype like '%"+sqlLiteral(vehicle.get_internaltype().replace("Endo Steel Endo Steel","Endo Steel"))+"%')");
    	setFieldc(R.id.powerplant, Integer.toString(vehicle.get_enginerating())+" "+vehicle.get_enginename(),"(enginerating="+vehicle.get_enginerating()+")");
		double walkspeed;
		// Only the part before "[" is parsed, e.g. "5[6]" gives 5, shown as 5 × 10.8 = "54.0 km/h"
		// using the default locale's number format.
		if(!vehicle.get_walking().contains("[")) walkspeed=Double.parseDouble(vehicle.get_walking()); else walkspeed=Double.parseDouble(vehicle.get_walking().substring(0,vehicle.get_walking().indexOf("[")));
		String runningspeed;
		// A bracketed running value is scaled on both sides, e.g. "8[9]" gives "86.4 [97.2]"; the
		// closing "]" must be present for the substring.
		if(!vehicle.get_running().contains("[")) runningspeed=String.format("%.1f",Double.parseDouble(vehicle.get_running())*10.8);
		else runningspeed=String.format("%.1f",Double.valueOf(vehicle.get_running().substring(0,vehicle.get_running().indexOf("[")))*10.8)+" [" + String.format("%.1f",Double.valueOf(vehicle.get_running().substring(vehicle.get_running().indexOf("[")+1,vehicle.get_running().indexOf("]")))*10.8)+ "]";
		setFieldc(R.id.walkingspeed, String.format("%.1f",walkspeed*10.8)+" km/h","(curise='"+sqlLiteral(vehicle.get_walking())+"')");
		setFieldc(R.id.runningspeed, runningspeed + " km/h","(running='"+sqlLiteral(vehicle.get_running())+"')");
		showrow(R.id.tableRow07);
		// Only the first character is parsed, so it must be a digit; a leading 0, an empty value
		// or null shows "none", otherwise the value is shown with the jump jet manufacturer
		// appended if there is one.
		if(vehicle.get_jumping()!=null && vehicle.get_jumping().length()>=1) {
      		  if(Integer.parseInt(vehicle.get_jumping().substring(0,1))==0) setFieldc(R.id.jumpjets, "none","(jumping='"+sqlLiteral(vehicle.get_jumping())+"')");
      		  else setFieldc(R.id.jumpjets, vehicle.get_jumping() + (vehicle.get_jumpjetmanufacturer().length()>0?" " + vehicle.get_jumpjetmanufacturer():""),"(jumping='"+sqlLiteral(vehicle.get_jumping())+"')");
			} else 	setFieldc(R.id.jumpjets, "none","(jumping='"+sqlLiteral(vehicle.get_jumping())+"')");
		
    	setFieldc(R.id.armortype, vehicle.get_armor_manufacturer(),"(armor_manufacturer like '%"+sqlLiteral(vehicle.get_armor_manufacturer())+"%')");
    	
    	
		// ARMAMENT/EQUIPMENT SETTING
		rest="";
		// One line per weapon, e.g. count 2, name X, location Front gives "2 X [Front]", joined
		// with newlines.
		for (VehicleWeapon weap : vehicle.get_Vehicle_weapons()) {
			if(rest.length()!=0)rest+="\n";
				rest+= weap.get_weaponcnt() + " " + VehicleCommon.NormalizeWeaponName(weap.get_weaponname())+ " [" +weap.get_weaponloc() + "]";
		}
    	setField(R.id.armament, rest);
		
		
		// ADDITIONAL STATS SETTING  
		setFieldc(R.id.manufacturer, vehicle.get_manufacturer(),"(manufacturer like '%"+sqlLiteral(vehicle.get_manufacturer())+"%')");
		setFieldc(R.id.location, vehicle.get_location(),"(location like '%"+sqlLiteral(vehicle.get_location())+"%')");
		setFieldc(R.id.commsystem, vehicle.get_communicationsystem(),"(communicationsystem like '%"+sqlLiteral(vehicle.get_communicationsystem())+"%')");
		setFieldc(R.id.targsystem,vehicle.get_targetingsystem(),"(targetingsystem like '%"+sqlLiteral(vehicle.get_targetingsystem())+"%')");
		
    	// VARIANT TABLE SETTING

		List<String> vars=mf.db.getVehicleVariants(vehicle.get_name());
		TableLayout table=(TableLayout) storedrootview.findViewById(R.id.varianttable);
		// Cleared first so repeated refreshes do not stack rows from the previous vehicle.
		table.removeAllViews();
		int cnt=0;
		for(String var: vars){
			TableRow tablerow=(TableRow) View.inflate(getActivity(), R.layout.varianttablerow, null);
			tablerow.setTag(cnt);

			final String[] vari=var.split("XBX");
    		((TextView) tablerow.findViewById(R.id.varianttable_name)).setText(CleanField(vari[0]) + ((mf.mfc.user_ttl>499?"\nID: "+vari[1]:"")));
    		((TextView) tablerow.findViewById(R.id.varianttable_desc1)).setText(MFCommon.fromHtml(vari[2]).toString());
			((TextView) tablerow.findViewById(R.id.varianttable_desc2)).setText(MFCommon.fromHtml(vari[3]).toString());
			((TextView) tablerow.findViewById(R.id.varianttable_desc3)).setText(MFCommon.fromHtml(vari[4]).toString());
			((TextView) tablerow.findViewById(R.id.varianttable_desc4)).setText(MFCommon.fromHtml(vari[5]).toString());
			
			// The row for the vehicle being shown is tinted and gets no click handler; every other
			// row opens its variant through ShowVehicle.
			if(vari[1].equals(Integer.toString(vehicle.get_id()))) tablerow.setBackgroundColor(0xffd0f0d0);
			else
				tablerow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim);
						v.startAnimation(anim);
						mf.ShowVehicle(Integer.parseInt(vari[1]),0);
					}
				});
			
			table.addView(tablerow);
			// A separate border row follows each variant row.
			tablerow=(TableRow) View.inflate(getActivity(), R.layout.varianttablerow_border, null);
    		table.addView(tablerow);
    		cnt++;
			}
    	// FACTION INFO AND SOURCE SETTING
    	setFieldc(R.id.design_level,vehicle.get_rules(),"(rules like '%"+sqlLiteral(vehicle.get_rules())+"%')");
		// A null result hides the introduction, rules, era and faction sections and leaves only
		// the fallback source line.
		FactionInfo fi=mf.db.getFactionInfo(vehicle.get_id(), vehicle.getMf_type(), vehicle.get_utype());
		boolean sourceonly=true;

		if(fi!=null){
			storedrootview.findViewById(R.id.introduction_row).setVisibility(View.VISIBLE);
			storedrootview.findViewById(R.id.rules_row).setVisibility(View.VISIBLE);
			storedrootview.findViewById(R.id.era_row).setVisibility(View.VISIBLE);
			storedrootview.findViewById(R.id.era_row).setVisibility(View.VISIBLE);
			storedrootview.findViewById(R.id.textView_factioninfo).setVisibility(View.VISIBLE);
			storedrootview.findViewById(R.id.factioninfo).setVisibility(View.VISIBLE);
			setField(R.id.mul_id, Integer.toString(fi.getMul_id()));
			String introduction=fi.getIntroduction();
			int tmpi=-1;
			// The introduction is shown as "N/A" only when it parses to the number 0; non-numeric
			// text leaves tmpi at -1 and is shown as is.
			try{ tmpi=Integer.parseInt(fi.getIntroduction());}
			catch(Exception e){
				
			}
			setFieldc(R.id.introduction, tmpi==0?"N/A":introduction,"(fi.intro='"+sqlLiteral(fi.getIntroduction())+"')");
			setFieldc(R.id.rules, fi.getRules(),"(fi.rules = '"+sqlLiteral(fi.getRules())+"')");
			setField(R.id.era, fi.getEra_name());
			((LinearLayout) storedrootview.findViewById(R.id.factioninfo)).removeAllViews();
			// The faction block is emptied before the generated table is added, so refreshes do
			// not duplicate it.
			if(fi.GenerateFactionInfoTable(getActivity())!=null)((LinearLayout) storedrootview.findViewById(R.id.factioninfo)).addView(fi.GenerateFactionInfoTable(getActivity()));
		}else{
			storedrootview.findViewById(R.id.introduction_row).setVisibility(View.GONE);
			storedrootview.findViewById(R.id.rules_row).setVisibility(View.GONE);
			storedrootview.findViewById(R.id.era_row).setVisibility(View.GONE);
			storedrootview.findViewById(R.id.era_row).setVisibility(View.GONE);
			storedrootview.findViewById(R.id.textView_factioninfo).setVisibility(View.GONE);
			((LinearLayout) storedrootview.findViewById(R.id.factioninfo)).removeAllViews();
			storedrootview.findViewById(R.id.factioninfo).setVisibility(View.GONE);
		}
		
		((LinearLayout) storedrootview.findViewById(R.id.source)).removeAllViews();
		
		if(fi!=null){
			if(fi.getSources()!=null && fi.getSources().size()>0){
				for(SourceInfo si:fi.getSources()){
	            		LinearLayout tablerow=(LinearLayout) View.inflate(getActivity(), R.layout.sourcetablerow, null);
	            		((TextView) tablerow.findViewById(R.id.sourcename)).setText(si.getSource_desc());
	            		((LinearLayout) storedrootview.findViewById(R.id.source)).addView(tablerow);		
	            	}
				sourceonly=false;
				}
			}
		
			// Still true when there is no faction info or its source list is null or empty, so
			// exactly one fallback row built from sourcetext is added.
			if(sourceonly){
				LinearLayout tablerow=(LinearLayout) View.inflate(getActivity(), R.layout.sourcetablerow, null);
				((TextView) tablerow.findViewById(R.id.sourcename)).setText(sourcetext);
				((LinearLayout) storedrootview.findViewById(R.id.source)).addView(tablerow);
			}

		//show/hide mfadmin related stuff
		if(mf.mfc.user_ttl>399) {
			setField(R.id.mf_id, Integer.toString(vehicle.get_id()));
			storedrootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.VISIBLE);
			storedrootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.VISIBLE);
		} 
		else {
			storedrootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.GONE);
			storedrootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.GONE);
		}
    	
		//IMAGE LOADER
    	vehicleimg.setVisibility(View.GONE);
    	downloadimageprogressbar.setVisibility(View.GONE);
    	if(vehicle.get_picturefile()!=null && vehicle.get_picturefile().length()>0){
    		if(mf.mfc.get_Preference("pref_downloadimage")==true) LoadImage();
    		else downloadimagebutton.setVisibility(View.VISIBLE);
    	}else downloadimagebutton.setVisibility(View.GONE);
    	flufftext.setVisibility(View.GONE);
    	downloadfluffprogressbar.setVisibility(View.GONE);
    	// An overview longer than five characters counts as already present and is shown without a
    	// download.
    	if(vehicle.get_overview()!=null && vehicle.get_overview().length()>5){
    		DisplayFluff();
    	} else {
	        // Automatic fluff download needs a connection and both login and download preferences;
	        // otherwise the button appears only when online.
	        if(mf.mfc.isOnline()==true && mf.mfc.get_Preference("pref_mflogin")==true && mf.mfc.get_Preference("pref_downloadfluff")==true) LoadFluff();
	        else if(mf.mfc.isOnline()==true)downloadfluffbutton.setVisibility(View.VISIBLE); else downloadfluffbutton.setVisibility(View.GONE);
    	}

		//COMMENT AND REPORT BUTTONS
		if(vehicle.get_id()<DatabaseHandler.LOCAL_ID_START) {
			mf.mfc.AddComment((LinearLayout) storedrootview.findViewById(R.id.mfcomments),"V",currentid);
			mf.mfc.AddReport((LinearLayout) storedrootview.findViewById(R.id.mfreports),"V",currentid,"Report this vehicle");
		}
	    	
		//SHOW VEHICLETABS
		storedrootview.findViewById(R.id.vehicledetail_actionbar).setVisibility(View.VISIBLE);
		LinearLayout nodetaillayout = (LinearLayout) storedrootview.findViewById(R.id.nodetaillayout);
		// The empty-state layout is replaced by the detail layout once a vehicle is shown.
		if(nodetaillayout.getVisibility()!=View.GONE) nodetaillayout.setVisibility(View.GONE);
		LinearLayout vehicledetaillayout = (LinearLayout) storedrootview.findViewById(R.id.vehicledetaillayout);
		if(vehicledetaillayout.getVisibility()!=View.VISIBLE) vehicledetaillayout.setVisibility(View.VISIBLE);
		// The edit button is visible outside selector mode and hidden inside it.
		if(vehicle !=null && mf.selectormode==false ) storedrootview.findViewById(R.id.editvehiclebutton).setVisibility(View.VISIBLE);
		else storedrootview.findViewById(R.id.editvehiclebutton).setVisibility(View.GONE);
    	return vehicle;
	}
	
	// HELPER setter functions
	public void hiderow(int id){
		((TableRow) storedrootview.findViewById(id)).setVisibility(View.GONE);
	}
	public void showrow(int id){
		((TableRow) storedrootview.findViewById(id)).setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Example: "A_B &amp; C" becomes "A B & C"; s must not be null.
	 */
	public void setField(int id, String s){
		TextView tv=(TextView) storedrootview.findViewById(id);
		tv.setText(s.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " "));
	}
	
	/**
	 * Doubles each single quote for embedding in a quoted literal, e.g. "O'Neil" gives "O''Neil";
	 * a null value becomes the text "null" through String.valueOf.
	 */
	private static String sqlLiteral(String value){
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The drill-down listener is attached only while pref_drilldown is on; clicking passes the
	 * prepared where-clause to DrillDownQuery.
	 */
	public void setFieldc(int id, String s, final String whr){
		TextView tv=(TextView) storedrootview.findViewById(id);
		tv.setText(s.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " "));
		if(mf.get_Preference("pref_drilldown")){
			tv.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					mf.DrillDownQuery(whr);
				}
			});
		}
	}
	
	/**
	 * Applies the same entity replacements as setField, also strips U+FFFD replacement characters,
	 * and loads the result as HTML with no base URL.
	 */
	public void setWebField(int id, String s){
    	WebView wv=(WebView) storedrootview.findViewById(id);
    	wv.setVerticalScrollBarEnabled(false);
    	wv.loadDataWithBaseURL(null, s.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " ").replace("\ufffd", ""), "text/html; charset=" + RULESENCODING, RULESENCODING,null);
    }
	

	
	/**
	 * Any failure, including a bad URL or an unreadable stream, returns null; try-with-resources
	 * closes the stream on both paths.
	 */
	public static Drawable LoadImageFromWebOperations(String url) {
	    try (InputStream is = (InputStream) FirebasePerfUrlConnection.getContent(new URL(url))) {
	        return Drawable.createFromStream(is, "src name");
	    } catch (Exception e) {
	    	return null;
	    }
	}
	
	/**
	 * Downloads one bitmap into the given ImageView; the background step builds the request from
	 * the first two arguments plus the configured picture size.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    final ImageView bmImage;
	 
	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	    protected void PreExecute(){
	    	downloadimagebutton.setVisibility(View.GONE);
	    	downloadimageprogressbar.setVisibility(View.VISIBLE);
	    }

	    @Override
	    protected Bitmap doInBackground(String... imageurw) {
	    	String imageurl="https://unitdb.example/dynmech/minipic_droid2.php?img="+imageurw[0]+"&alt="+imageurw[1]+"&size="+mf.mfc.picsize;
	    	Bitmap mIcon=null;
	        try {
	            // A failed download leaves mIcon null, so onPostExecute sets a null bitmap.
	            InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageurl));
	            mIcon = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	        	mf.NotifyUser_Short("Image download failed");
	        }
	        return mIcon;
	    }
	 
	    protected void onPostExecute(Bitmap result) {
	    	try{
	    	// Nothing is touched if the activity is finishing; any exception while updating the
	    	// views is swallowed.
	    	if (getActivity() != null && getActivity().isFinishing()) return;

	        bmImage.setImageBitmap(result);
	        downloadimageprogressbar.setVisibility(View.GONE);
	        downloadimagebutton.setVisibility(View.VISIBLE);
	        bmImage.setVisibility(View.VISIBLE);
	    	}
	    	catch(Exception ex){

			}
	    }
	}
	
	/**
	 * Downloads the descriptive text for the vehicle; doInBackground splits the body into
	 * fluffarray, which onPostExecute reads on the main thread.
	 */
	private class DownloadFluffTask extends AsyncTask<String, Void, String> {
	    final LinearLayout fluff;
	    String[] fluffarray;
	    
	 
	    public DownloadFluffTask(LinearLayout flufftext) {
	        this.fluff = flufftext;
	    }
	    @Override
	    protected void onPreExecute(){
	    	PreExecute();
	    }
	    protected void PreExecute(){
	    	downloadfluffbutton.setVisibility(View.GONE);
	    	downloadfluffprogressbar.setVisibility(View.VISIBLE);

	    }
	    @Override
	    protected String doInBackground(String... urls) {
	    	StringBuilder response=new StringBuilder();
	        try {
	            String inputLine;
	        		URL url = new URL(urls[0]);
	            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
	            // Connect and read timeouts of 10 and 15 seconds keep the task from hanging
	            // without limit.
	            connection.setConnectTimeout( 10000 );
	            connection.setReadTimeout( 15000 );
	            BufferedReader in = new BufferedReader(
	                                        new InputStreamReader(
	                                        connection.getInputStream()));
	            try {
	            	// readLine drops line breaks, so the lines are joined with no separator before
	            	// the "XNX" split.
	            	while ((inputLine = in.readLine()) != null){
	            		response.append(inputLine);
	            	}
	            } finally {
	            	in.close();
	            }
	            fluffarray=response.toString().split("XNX");
	        } catch (Exception e) {
	            // The fixed marker is checked in onPostExecute to report a download failure.
	            return "err:downloadfailed";
	        }
	        return response.toString();
	    }
	 
	    protected void onPostExecute(String result) {
	    	try
	    	{
	    		if(getActivity()!=null && getActivity().isFinishing()) {return;}
	    		if(result==null || result.contains("err:downloadfailed")) mf.NotifyUser(getString(R.string.downloadfailed));
	    		else {
	    			// At least six parts are needed; a shorter response changes nothing and shows
	    			// no message.
	    			if(fluffarray!=null && fluffarray.length>5) {
	    				vehicle.set_overview(ClearText(fluffarray[0]));
	    				vehicle.set_capabilities(ClearText(fluffarray[1]));
	    				vehicle.set_deployment(ClearText(fluffarray[2]));
	    				vehicle.set_variants(ClearText(fluffarray[3]));
	    				vehicle.set_battlehistory(ClearText(fluffarray[4]));
	    				vehicle.set_notable(ClearText(fluffarray[5]));
	    				// A seventh part replaces the picture list, so the arrows are recomputed
	    				// from it.
	    				if(fluffarray.length>6){
	    					vehicle.set_picfiles(fluffarray[6]);
	    					ResetPictureSwitcher();
	    				}
	    				// With pref_storecontent on, the filled-in vehicle is written back so the
	    				// text need not be downloaded again.
	    				if(mf.get_Preference("pref_storecontent")==true){
	    					mf.db.StoreVehicleFluffData(vehicle);
	    				}
	    				DisplayFluff();
	    			}
	    		}
	    	}catch(Exception ex){
	    		Log.e("vehicledetail",ex.getMessage());
	    	}
	    	// Runs whatever the outcome, so the spinner always gives way to the download button.
	    	try{
	    		downloadfluffprogressbar.setVisibility(View.GONE);
	    		downloadfluffbutton.setVisibility(View.VISIBLE);
	    	}catch(Exception ex){
	    		Log.e("vehicledetail",ex.getMessage());
	    	}
	    }
	}

	/**
	 * Each of the six sections is shown or hidden with its caption by setFluffField, then the
	 * fluff block is made visible.
	 */
	public void DisplayFluff() {
		setFluffField(R.id.vehicleoverview,R.id.textView16,vehicle.get_overview());
		setFluffField(R.id.vehiclecapabilities,R.id.textView17,vehicle.get_capabilities());
		setFluffField(R.id.vehicledeployment,R.id.textView18,vehicle.get_deployment());
		setFluffField(R.id.vehiclevariants,R.id.textView19,vehicle.get_variants());
		setFluffField(R.id.vehiclebattlehistory,R.id.textView20,vehicle.get_battlehistory());
		setFluffField(R.id.vehiclenotable,R.id.textView21,vehicle.get_notable());

		storedrootview.findViewById(R.id.textView19).setVisibility(View.VISIBLE);
    	flufftext.setVisibility(View.VISIBLE);
	}

	/**
	 * Content is shown only when it is longer than ten characters and contains no "n/a" in any
	 * case; content must not be null.
	 */
	public void setFluffField(int textfield, int textview, String content){
		TextView desc=(TextView) storedrootview.findViewById(textfield);
		TextView descp=(TextView) storedrootview.findViewById(textview);	
		if(content.length()>10 && content.toLowerCase().contains("n/a")==false){;
			desc.setTextSize(mf.mfc.preferedfontsize);
			desc.setText(MFCommon.fromHtml(content).toString().replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " ").replace("`","'").replace("\ufffd", ""));
			desc.setVisibility(View.VISIBLE);
			descp.setVisibility(View.VISIBLE);
		}
		else{
			desc.setVisibility(View.GONE);
			descp.setVisibility(View.GONE);
		}
	}

	/**
	 * "XBX" becomes "<br/>" after the HTML has been turned into plain text; setFluffField later
	 * passes this text through MFCommon.fromHtml again.
	 */
	public String ClearText(String content) {
		String tmpclearstring=MFCommon.fromHtml(content).toString().trim();
		tmpclearstring=tmpclearstring.replace("XBX","<br/>");
		return tmpclearstring;
	}
	
	/**
	 * The login and online checks are repeated here because refreshDetail and the button handler
	 * both call this; the id goes through MCrypt's encrypt and bytesToHex before being appended,
	 * and any exception there is reported as a failed download.
	 */
	public void LoadFluff(){
		if(mf.mfc.get_Preference("pref_mflogin")==true  && mf.mfc.isOnline()==true){
			String vehiclefluff="https://unitdb.example/dynmech/ws/vehiclefluff_ws.php?";
			String tmp=Integer.toString(vehicle.get_id());
			try {
				MCrypt mcrypt = new MCrypt();
				vehiclefluff+="vehicleid="+MCrypt.bytesToHex( mcrypt.encrypt(tmp));
				new DownloadFluffTask(flufftext).execute(vehiclefluff);
			} catch (Exception e) {
				mf.NotifyUser(getString(R.string.downloadfailed));
			}
		} else mf.NotifyUser(getString(R.string.notloggedin));
	}
	
	/**
	 * A null picture file does nothing; an empty one shows the no-picture message; otherwise the
	 * main and second pictures are requested together.
	 */
	public void LoadImage(){
		if(vehicle.get_picturefile()!=null){
			String mainpic=vehicle.get_picturefile();
    		String alt=vehicle.get_secondpic();
    		if(vehicle.get_picturefile().length()>0) {
    			new PictureCache.DownloadImageTask(mf,mf.mfc,true,mf.mfc.get_Preference("pref_storepictures"),vehicleimg,downloadimagebutton,downloadimageprogressbar).execute(mainpic,alt,"V"+Integer.toString(vehicle.get_utype()));
    		}else mf.NotifyUser(getString(R.string.nopicture));
    	}
	}
	
	/**
	 * Hides the row for an empty value, any "n/a" or exactly "0"; an exception, such as from a
	 * null field, also hides it.
	 */
	public void CheckToHide(int id, String field){
		TableRow row = (TableRow) storedrootview.findViewById(id);
		try{
		if(field.length()==0 || field.toLowerCase().contains("n/a") || field.equals("0")) row.setVisibility(View.GONE);
		else row.setVisibility(View.VISIBLE);
		}catch(Exception e){row.setVisibility(View.GONE);}
	}
	
	/**
	 * Example: "A<br>B&nbsp;C" becomes "A" and "B C" on separate lines.
	 */
	public String CleanField(String field){
		return field.replace("<br/>","\n").replace("<br>", "\n").replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " ").replace("&nbsp;", " ");
	}

	/**
	 * With more than one "XRNX"-separated picture the switcher starts at index 0 with only the
	 * next arrow visible; with one picture or no list both arrows are hidden.
	 */
	public void ResetPictureSwitcher(){
		if(vehicle==null) return;
		if(storedrootview==null) return;
    	if(vehicle.get_picfiles()!=null){
			picarray=vehicle.get_picfiles().split("XRNX");
			if(picarray.length>1){
				currentpic=0;
				storedrootview.findViewById(R.id.vehicleimage_next).setVisibility(View.VISIBLE);
				storedrootview.findViewById(R.id.vehicleimage_prev).setVisibility(View.INVISIBLE);
			}else{
				storedrootview.findViewById(R.id.vehicleimage_next).setVisibility(View.INVISIBLE);
				storedrootview.findViewById(R.id.vehicleimage_prev).setVisibility(View.INVISIBLE);
			}
		} else{
			storedrootview.findViewById(R.id.vehicleimage_next).setVisibility(View.INVISIBLE);
			storedrootview.findViewById(R.id.vehicleimage_prev).setVisibility(View.INVISIBLE);
		}
	}

}
