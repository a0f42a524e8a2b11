/*
 * Edits the weapons, equipment and external payload of the aerospace unit held by the hosting
 * MFAeroEditor activity in editor.aero. A picker filtered by category tab and by the four fire
 * control selections feeds an add handler, which validates the choice and then asks the editor to
 * add the weapon to the selected arc or weapon bay. The weapons are shown in one table per
 * location, each with a header that sums attack values, heat, slots and mass. Rows are linked to
 * weapons through generated view ids stored in AeroWeapon.viewID, and handlers map a tapped row
 * back to its list index with getAeroWeaponByViewID. SetBasicSetup must run on a fresh root view
 * before any refresh, because it creates the lists, maps and adapters that the other methods use.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment whose selection state (selectedloc, selectedweaponbay, selectedviewID) is shared
 * between the location tables, which set it, and the add handler, which reads it to decide where a
 * new weapon goes.
 */
public class AeroEditorWeaponsFragment extends Fragment implements Serializable {

	private static final long serialVersionUID = 1L;

    /**
     * Each inner array lists the weapon classes that belong to one picker tab, by index 0 to 4.
     * onCreateView inverts it into class_to_tab, so SelectWeapon can open the tab of a tapped
     * weapon; for example "PPC" maps to 1 and "SRM" maps to 3.
     */
    public static String[][] tab_to_class= {{"Point Defense"},{"Laser","Plasma","PPC","Pulse Laser"},{"AC","Artillery","LB-X AC"},{"ATM","LRM","MML","MRM","Rocket","SRM"},{"Capital AC","Capital Gauss","Capital Laser","Capital Missile","Capital PPC"}};
    /**
     * Built in onCreateView and null before that; SelectWeapon falls back to tab 0 for a class
     * that has no entry here.
     */
    public HashMap<String, Integer> class_to_tab;
	public final static String ARG_SECTION_NUMBER="section_number";
	/**
	 * Unit types below this value get no bay number (wpnbay is forced to -1), no naval tab, and an
	 * external payload section. At or above it, tapping a row selects its weapon bay and the
	 * picker leaves out cargo and infantry bays.
	 */
	public final static int WEAPON_GROUP_UTYPE=20;

	/**
	 * The three missile spinners for LRM, MML and SRM all show this one list. ChangeSpinners
	 * clears and refills it in place and then notifies the spinner adapters.
	 */
	public List<String> lrmfcstypes;
	public List<String> mrmfcstypes;
    /**
     * The location codes for the current unit type and tab, taken from getDistroLocations.
     * CreateNewWeaponTable builds one header per entry, and RefreshDetail walks it to refresh
     * those headers.
     */
    public List<String> locations;
    /**
     * Backs the addweapon_ammo spinner. RefreshAmmo refills it in place each time a different
     * weapon is picked.
     */
    public List<String> ammocounts;

    /**
     * The picker's list, where an index equals the addweapon_type spinner position.
     * ChangeWeaponSelectTab clears and refills it, and the add and rules handlers index into it
     * with the selected position.
     */
    List<Mechtech_wpn> weapontypes;
    List<Mechtech_ammo> ammotypes;

	AeroWeaponListAdapter weaponAdapter;
	AeroAmmoListAdapter ammoAdapter;

    boolean portraitorientation;

	/**
	 * Maps a location code to the resource id of the LinearLayout table that shows it. Several
	 * codes share one table (for example "FL/R" and "LW" both go to weapontable_fs), so one table
	 * can hold several headers. LOCATIONHEADER_IDS maps each code to its header's generated view
	 * id.
	 */
	HashMap<String,Integer> LOCATIONTABLE_IDS;
	HashMap<String,Integer> LOCATIONHEADER_IDS;
	
	/**
	 * Index of the active picker tab, 0 to 5, matching the weaponselect_* buttons.
	 */
	int weaponselect_tab;
	/**
	 * View id of the header or row that made the current selection. When a bay is selected,
	 * AddWeapon inserts the new row right after this view, and the bay class check reads the
	 * weapon behind it.
	 */
	int selectedviewID;
	/**
	 * Operation chosen in the cloning dialog: 1 duplicate, 2 move, 3 empty or delete.
	 * selectedclonebayview is the option view currently highlighted, so the next tap can reset its
	 * colour.
	 */
	int selectedclonebaytab=0;
	int selectedclonebayview=-1;

	/**
	 * An empty string means no location is selected, and selectedweaponbay is -1 when no bay is
	 * selected. SetSelectedLocation keeps the two consistent.
	 */
	String selectedloc;
	String selectedwpn_name;
	String selectedweaponbayclass;
	
	int selectedweaponbay;
	int modifyweapon_pos;

	/**
	 * ARGB colours for the picker tab buttons and the cloning dialog options: selected or
	 * inactive.
	 */
	public final static int INACTIVECOLOR=0xb0d0d0d0;
	public final static int INACTIVECLONEBAYCOLOR=0xffe8e8e8;
	public final static int SELECTEDCOLOR=0xb0c0c0ff;

	/**
	 * Highlight colours. SELECTEDBAYCOLOR is applied to each row of a selected bay, and
	 * SELECTEDBAYHEADERCOLOR to a selected location header.
	 */
	public static int BAYHEADERCOLOR=0x20000000;
	public static int SELECTEDBAYCOLOR=0x2000ff00;
	public static int SELECTEDBAYHEADERCOLOR=0x3080ff80;

	MFAeroEditor editor;
	MenuItem savebutton;
	MenuItem cancelbutton;

	View myrootview;
	FrameLayout frameLayout;
	LinearLayout WEAPONROOT,summaries;

	boolean aftenabled=false;

	/**
	 * Shared formatter used for every mass value shown in rows, headers and summaries.
	 */
	final DecimalFormat numberFormat=MFCommon.dc;
	
	/**
	 * Removes the "(IS)" and "(C)" markers and trims the result, so "Laser (IS)" becomes "Laser".
	 */
	public String NormalizeMixed(String weaponname) {
    	return weaponname.replace("(IS)","").replace("(C)","").trim();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		System.gc();
		// The old root is removed first, so the frame holds only the new layout that every later
		// findViewById searches.
		frameLayout.removeAllViews();

		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (editor.scrollinglayout) myrootview=inflater.inflate(R.layout.aeroeditorweaponsfragment_fixed, null);
		else myrootview=inflater.inflate(R.layout.aeroeditorweaponsfragment, null);
		frameLayout.addView(myrootview);
		editor=(MFAeroEditor)getActivity();
		// Rebuilding happens in this order: controls and listeners, then field values, then the
		// configuration-dependent lists and tables. A failure is logged only when user_ttl is 99,
		// and the editor is still switched on or off below.
		try {
			SetBasicSetup();
			RefreshDetail(false,false);
			ChangeConfig();
		} catch (Exception e) {
			if (editor.mfc.user_ttl==99) MFCommon.writeLog("Error", "AeroEditorWeaponsFragment:onConfigurationChanged, SetBasicSetup failed");
		}
		// A selectedid above -1, or exactly -2, counts as an open unit. Any other value shows the
		// inactive overlay.
		if (editor.selectedid>-1 || editor.selectedid==-2) ActivateEditor();
		else DeactivateEditor();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		editor=(MFAeroEditor)getActivity();

		try {
			// The menu provider is bound to the view lifecycle at RESUMED, so the menu items exist
			// only while the view is resumed. onMenuItemSelected returns false whatever
			// OptionsItemSelected did, so the event is reported as not consumed.
			requireActivity().addMenuProvider(new MenuProvider() {
				public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
					CreateOptionsMenu(menu,menuInflater);
				}
				public void onPrepareMenu(Menu menu) {

				}
				public boolean onMenuItemSelected(MenuItem menuItem) {
					OptionsItemSelected(menuItem);
					return false;
				}

			}, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a loaded unit the method shows a fatal dialog and returns before building the
		// frame, the maps or the adapters.
		if (editor.aero==null) {
			editor.mfc.ShowDialog("FATAL Error AE-C4: Please contact support if this error persists","error");
			return myrootview;
		}

        frameLayout=new FrameLayout(getActivity());
		View rootView;
        if (editor.scrollinglayout) rootView=inflater.inflate(R.layout.aeroeditorweaponsfragment_fixed, container, false);
		else rootView=inflater.inflate(R.layout.aeroeditorweaponsfragment, container, false);
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
        portraitorientation=getResources().getConfiguration().orientation==1;
        myrootview=rootView;
        frameLayout.addView(rootView);

        // Inverts tab_to_class into class-to-tab lookups; for example "LB-X AC" gets tab 2.
        class_to_tab=new HashMap<String, Integer>();
        int i=0;
        for (String[] cl:tab_to_class) {
        	for (String clx:cl) class_to_tab.put(clx, i);
        	i++;
        }
        SetBasicSetup();
		// Tells the activity that this fragment's views now exist.
		editor.weaponfragment_active=true;
		return frameLayout;
	}
	
	/**
	 * Wires every control of the layout to listeners and builds the lists, adapters and maps. The
	 * steps run in a fixed order: weapontypes and weaponAdapter exist before
	 * ChangeWeaponSelectTab(0) casts the spinner adapter, and the location maps exist before
	 * RefreshWeaponTable fills them. It ends by rebuilding the tables and the summary field.
	 */
	public void SetBasicSetup() {
		if (!editor.mfc.get_Preference("pref_graphicbanner")) {
			myrootview.findViewById(R.id.aerodetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.aerodetailbanner).setBackgroundColor(0xbb000000);
		}else myrootview.findViewById(R.id.aerodetailbanner).setBackgroundResource(R.drawable.aerodetailbackground);
				
		// The inactive overlay gets an empty click listener so that it consumes taps, which keeps
		// the controls beneath it unusable while no unit is open.
		myrootview.findViewById(R.id.inactive).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				//do nothing
			}
		});
		
		// The LRM option list is also used for the MML and SRM spinners below. Only MRM has its
		// own list.
		lrmfcstypes=editor.ac.getLrmfcstypes(editor.aero.getTechbase_targeting(),editor.aero.getRuleslevel());
		editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcslrm), editor.aero.getLrmfcstype(), lrmfcstypes);
		((Spinner)myrootview.findViewById(R.id.fcslrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The handler acts only when the selection differs from the stored value, so
				// setting the spinner to the current value (as RefreshDetail does) triggers
				// nothing. On a real change the picker is rebuilt, because ChangeWeaponSelectTab
				// swaps launchers for their fire control variants.
				if (!editor.aero.getLrmfcstype().equals(parent.getSelectedItem().toString())) {
					editor.OnFCSChange("LRM");
					ChangeWeaponSelectTab(weaponselect_tab);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcsmml), editor.aero.getMmlfcstype(), lrmfcstypes);
		((Spinner)myrootview.findViewById(R.id.fcsmml)).setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!editor.aero.getMmlfcstype().equals(parent.getSelectedItem().toString())) {
					editor.OnFCSChange("MML");
					ChangeWeaponSelectTab(weaponselect_tab);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcssrm), editor.aero.getSrmfcstype(), lrmfcstypes);		
		((Spinner)myrootview.findViewById(R.id.fcssrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!editor.aero.getSrmfcstype().equals(parent.getSelectedItem().toString())) {
					editor.OnFCSChange("SRM");	
					ChangeWeaponSelectTab(weaponselect_tab);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});	
		
		mrmfcstypes=editor.ac.getMrmfcstypes(editor.aero.getTechbase_targeting(),editor.aero.getRuleslevel());
		editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcsmrm), editor.aero.getMrmfcstype(), mrmfcstypes);
		((Spinner)myrootview.findViewById(R.id.fcsmrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!editor.aero.getMrmfcstype().equals(parent.getSelectedItem().toString())) {
					editor.OnFCSChange("MRM");
					ChangeWeaponSelectTab(weaponselect_tab);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});	
		
        // Each tab button switches only when it is not already the active tab, which avoids an
        // extra picker rebuild.
        myrootview.findViewById(R.id.weaponselect_all).setOnClickListener(new OnClickListener() {
    		public void onClick(View myrootview) {
    	        if (weaponselect_tab!=0) ChangeWeaponSelectTab(0);
    		}
    	});

        myrootview.findViewById(R.id.weaponselect_energy).setOnClickListener(new OnClickListener() {
    		public void onClick(View myrootview) {
    	        if (weaponselect_tab!=1) ChangeWeaponSelectTab(1);
    		}
    	});

        myrootview.findViewById(R.id.weaponselect_ballistic).setOnClickListener(new OnClickListener() {
    		public void onClick(View myrootview) {
    	        if (weaponselect_tab!=2) ChangeWeaponSelectTab(2);
    		}
    	});

        myrootview.findViewById(R.id.weaponselect_missile).setOnClickListener(new OnClickListener() {
    		public void onClick(View myrootview) {
    	        if (weaponselect_tab!=3) ChangeWeaponSelectTab(3);	
    		}
    	});

        myrootview.findViewById(R.id.weaponselect_naval).setOnClickListener(new OnClickListener() {
    		public void onClick(View myrootview) {
    	        if (weaponselect_tab!=4) ChangeWeaponSelectTab(4);	
    		}
    	});

        myrootview.findViewById(R.id.weaponselect_misc).setOnClickListener(new OnClickListener() {
    		public void onClick(View myrootview) {
    	        if (weaponselect_tab!=5) ChangeWeaponSelectTab(5);	
    		}
    	});

        // The add count spinner offers 1 to 200, and the add handler parses the chosen text back
        // into an int.
        List<String> cntlist=new ArrayList<String>();
		for (int i=1;i<=200;i++) cntlist.add(Integer.toString(i));
		editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt),"1", cntlist);

		((Button)myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
    	        // The weapon id is looked up by the picker's selected position, which works
    	        // because weapontypes and the spinner use the same indices.
    	        int wpnid=weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
    	        editor.mfc.ShowRules(wpnid);
				}
		});
		
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
    	        int wpnid=weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
    	        editor.mfc.ShowRules(wpnid);
				return true;
			}
		});

        // The initial locations are those of tab 0, which weaponselect_tab holds by default.
        locations=AeroCommon.getDistroLocations(editor.aero.get_utype(),weaponselect_tab);
        ammocounts=new ArrayList<String>();
        // The ammo spinner starts bound to an empty list and its cell is hidden. RefreshAmmo fills
        // the list and shows the cell when the picked weapon uses ammo.
        editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo),"1",ammocounts);
		myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
		
        // The first load for tab 0 only backs the new adapter. ChangeWeaponSelectTab(0) below
        // reloads it with the filters and variant swaps applied.
        weapontypes=MFAeroEditor.db.getAeroWeapons(0, editor.aero.getRuleslevel(), editor.aero.getTechbase(), editor.aero.get_utype(),editor.aero.getConfigcode());				
        weaponAdapter=new AeroWeaponListAdapter(getActivity(),R.layout.weaponlist_item, weapontypes,editor.aero.getTechbase(),editor.aero.getTechbase_internal());
        ((Spinner)myrootview.findViewById(R.id.addweapon_type)).setAdapter(weaponAdapter);		
        ((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
        	// Selecting a weapon refreshes its ammo choices. For ONLY_ONE_EQUIPMENT ids the count
        	// spinner is hidden, forced to "1" and replaced by the fixed "1" label, so the add
        	// handler still reads a count of 1.
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		RefreshAmmo(position);
        		final int wpnid=weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
        		if (Arrays.asList(AeroCommon.ONLY_ONE_EQUIPMENT).contains(wpnid)) {
        			myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.GONE);
        			editor.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), "1");
        			myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.VISIBLE);
        		} else {
        			myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.VISIBLE);
        			myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.GONE);
        		}
        	}
        	public void onNothingSelected(AdapterView<?> parent) {
        	}
        });
		// Every notifyDataSetChanged on the weapon adapter runs CheckSelectedWpn. This is how
		// tapping a table row ends with that weapon selected in the freshly rebuilt picker.
		weaponAdapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				CheckSelectedWpn();
			}
		});
        ChangeWeaponSelectTab(0);

		((ImageButton)myrootview.findViewById(R.id.addweapon)).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (selectedloc=="") {
					MFCommon.ShowDialog("Please select a location", "warning",getActivity());
					return;
				}
				// The ammo amount is read only while the ammo cell is visible. For weapons without
				// ammo it stays 0.
				final int wpncnt=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString()); 
		    	int ammocnt=0;
		    	if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility()==View.VISIBLE) ammocnt=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
				int wpnidx=((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
				int wpnid=weapontypes.get(wpnidx).get_id();
				final String wpnloc=selectedloc;
				boolean aftfacing=((CheckBox)myrootview.findViewById(R.id.addweapon_rearfacing)).isChecked();
				// Unit types below WEAPON_GROUP_UTYPE never mount into a bay, even if a bay number
				// is still stored.
				int wpnbay=selectedweaponbay;
				if (editor.aero.get_utype()<WEAPON_GROUP_UTYPE) wpnbay=-1;
				
				// With a bay selected, the new weapon's aerospace_class must equal the weaponclass
				// of the weapon whose row made the selection. For example, adding an "AC" weapon
				// to a "Laser" bay is refused.
				if (selectedweaponbay>-1) {
					int locidx=editor.aero.getAeroWeaponByViewID(selectedviewID);
					if (!weapontypes.get(wpnidx).aerospace_class.equals(editor.aero.getAeros_weapons().get(locidx).weaponclass)) {
				    	MFCommon.ShowDialog("Weapon class should be the same as the bay","error",getActivity());
						return;
					}
				}
				// ONLY_ONE_EQUIPMENT ids are refused as soon as any entry with the same id is
				// already mounted.
				if (Arrays.asList(AeroCommon.ONLY_ONE_EQUIPMENT).contains(wpnid)) for (AeroWeapon wpn:editor.aero.aeros_weapons) if (wpn._mechtech_wpn_id==wpnid) {
			    	MFCommon.ShowDialog("Only one of this equipment can be mounted.","warning",getActivity());
					return;
				}
				// Mass drivers must be a standalone bay, one per add, one per unit for unit types
				// below 70, and one per location from 70 up. Ids 478, 479 and 480 also need at
				// least the unit mass given in their messages.
				if (Arrays.asList(AeroCommon.MASS_DRIVERS).contains(wpnid)) {
					if (selectedweaponbay>-1) {
				    	MFCommon.ShowDialog("Mass Driver should be mounted as a single weapon bay.","warning",getActivity());
						return;
					}
					if (wpncnt>1) {
				    	MFCommon.ShowDialog("Only one Mass Driver"+(editor.aero.get_utype()>=70?" per location":"")+" enabled.","warning",getActivity());
						return;
					}
					for (AeroWeapon wpn:editor.aero.aeros_weapons) if (Arrays.asList(AeroCommon.MASS_DRIVERS).contains(wpn.get_mechtech_wpn_id())) {
						if (editor.aero.get_utype()<70) {
					    	MFCommon.ShowDialog("You can mount only one Mass Driver.","warning",getActivity());
							return;
						}
						if (wpn.get_weaponloc().equals(wpnloc)) {
					    	MFCommon.ShowDialog("You can mount only one Mass Driver per location.","warning",getActivity());
							return;
						}
					}
					if (wpnid==478 && editor.aero.get_mass()<750000) {
				    	MFCommon.ShowDialog("Light Mass Driver needs a 750,000 tons vessel minimum.","warning",getActivity());
						return;
					} else if (wpnid==479 && editor.aero.get_mass()<1500000) {
				    	MFCommon.ShowDialog("Medium Mass Driver needs a 1,500,000 tons vessel minimum.","warning",getActivity());
						return;
					} else if (wpnid==480 && editor.aero.get_mass()<2000000) {
				    	MFCommon.ShowDialog("Heavy Mass Driver needs a 2,000,000 tons vessel minimum.","warning",getActivity());
						return;
					}
				}
				// For id 1014, the total count over all existing entries plus the new count may
				// not exceed 20. For example, with 15 mounted, adding 6 gives 21 and is refused.
				if (wpnid==1014) {
					if (wpncnt>20) {
				    	MFCommon.ShowDialog("Maximum 20 Bomb Bays are available for LAMs.","error",getActivity());
				    	return;
					} else {
						int cntsum=0;
						for (AeroWeapon wpn:editor.aero.aeros_weapons) if (wpn._mechtech_wpn_id==wpnid) cntsum+=wpn._weaponcnt;
						if (cntsum+wpncnt>20) {
					    	MFCommon.ShowDialog("Maximum 20 Bomb Bays are available for LAMs.","error",getActivity());
					    	return;
						}
					}
				}
				// CheckEquipmentLocation returns either a string containing "error", whose first
				// six characters are dropped before it is shown, or the location code under which
				// the weapon is actually added.
				AeroCommon.AeroStat stat=AeroCommon.GetAeroStats(weapontypes.get(wpnidx), editor.aero.get_mass(),editor.aero.get_utype(),editor.aero.fractionalaccounting);
				String wpnlocnative=editor.ac.CheckEquipmentLocation(weapontypes.get(wpnidx), stat, wpnloc, editor.aero);
				if (wpnlocnative.contains("error")) {
			    	MFCommon.ShowDialog(wpnlocnative.substring(6),"warning",getActivity());
					return;
				}
				// For the sized equipment ids below, the weapon type's mass (and for some its
				// crit) is set to 1.0 or "1" on the shared weapontypes entry, and
				// GetNumberofEquipments is opened with a size range. Setting manual keeps the
				// plain AddWeapon call at the end from running.
				boolean manual=false;
				if (wpnid==291) {
					weapontypes.get(wpnidx).set_mass("1.0");
					editor.GetNumberofEquipments("Size of equipment", wpncnt, wpnlocnative, weapontypes.get(wpnidx), ammocnt, -1, 1, 0, 100, "", -1, false);
					manual=true;
				}
				if (wpnid==436) {
					weapontypes.get(wpnidx).set_mass("1.0");
					weapontypes.get(wpnidx).set_crit("1");
					editor.GetNumberofEquipments("Size of equipment", wpncnt, wpnlocnative, weapontypes.get(wpnidx), ammocnt, -1, 0.5, 2.0, 100, "", -1, false);
					manual=true;
				}
				if (Arrays.asList(VehicleCommon.CARGO_BAYS_TYPES).contains(wpnid)) {
					weapontypes.get(wpnidx).set_mass("1.0");
					weapontypes.get(wpnidx).set_crit("1");
					editor.GetNumberofEquipments("Size of bay", wpncnt, wpnlocnative, weapontypes.get(wpnidx), ammocnt, -1, 0.5, 0, 100, "", -1, false);
					manual=true;
				}
				if (Arrays.asList(VehicleCommon.INFANTRY_TRANSPORT_BAYS).contains(wpnid)) {
					weapontypes.get(wpnidx).set_mass("1.0");
					weapontypes.get(wpnidx).set_crit("1");
					editor.GetNumberofEquipments("Size of bay", wpncnt, wpnlocnative, weapontypes.get(wpnidx), ammocnt, -1, 0.5, 0, 100, "", -1, false);
					manual=true;
				}
				if (wpnid==629) {
					weapontypes.get(wpnidx).set_mass("1.0");
					editor.GetNumberofEquipments("Rack size", wpncnt, wpnlocnative, weapontypes.get(wpnidx), ammocnt, -1, 1.0, 0, 20, "", -1, false);
					manual=true;
				}
				if (wpnid==302) {
					weapontypes.get(wpnidx).set_mass("1.0");
					editor.GetNumberofEquipments("Tank size", wpncnt, wpnlocnative, weapontypes.get(wpnidx), ammocnt, -1, 1.0, 0, 20, "", -1, false);
					manual=true;
				}
				// An engine type that contains neither "Fusion" nor "Fission" shows a warning for
				// these weapons. Setting manual keeps the plain add below from running.
				if (!editor.aero.get_enginetype().contains("Fusion") && !editor.aero.get_enginetype().contains("Fission") && Arrays.asList(AeroCommon.FUSION_FISSION_ONLY_WEAPONS).contains(wpnid))  {
				    MFCommon.ShowDialog("This weapon can be mounted only with Fusion or Fission engine","Warning",getActivity());
					manual=true;	
				}
				if (!editor.aero.get_enginetype().contains("Fusion") && Arrays.asList(AeroCommon.FUSION_ONLY_WEAPONS).contains(wpnid))  {
				    MFCommon.ShowDialog("This weapon can be mounted only with Fusion engine","Warning",getActivity());
					manual=true;	
				}
				// Weapons with special ammo go through AddSpecAmmoEquipments. Otherwise
				// editor.AddWeapon returns the new entry, and only a non-null result gets a table
				// row, placed under the native location code.
				if (Arrays.asList(AeroCommon.SPECAMMO_WEAPONS).contains(wpnid)) editor.AddSpecAmmoEquipments(wpncnt, wpnlocnative, weapontypes.get(wpnidx), ammocnt,-1, "", wpnbay, aftfacing);
		    	else {
		    		if (!manual) {
		    			final AeroWeapon wpn=editor.AddWeapon(wpncnt,wpnlocnative,weapontypes.get(wpnidx),ammocnt,-1,"",wpnbay,aftfacing,-1);
		    			if (wpn!=null) AddWeapon(wpn,wpnlocnative);
		    		}
		    	}	
			}
		});
		
		// External payload counts run from 1 to 20.
		List<String> ammocntlist=new ArrayList<String>();
		for (int i=1;i<=20;i++) ammocntlist.add(Integer.toString(i));
		editor.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addammo_cnt),"1",ammocntlist);

		((Button)myrootview.findViewById(R.id.addammo_rules)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
    	        int wpnid=ammotypes.get(((Spinner)myrootview.findViewById(R.id.addammo_type)).getSelectedItemPosition())._id;
    	        editor.mfc.ShowAmmoRules(wpnid);
				}
		});
		
		((Spinner)myrootview.findViewById(R.id.addammo_type)).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
    	        int wpnid=ammotypes.get(((Spinner)myrootview.findViewById(R.id.addammo_type)).getSelectedItemPosition())._id;
    	        editor.mfc.ShowAmmoRules(wpnid);
				return true;
			}
		});
		
		// The payload types are loaded for the rules level and targeting techbase, and the adapter
		// is built on this same list.
		ammotypes=MFAeroEditor.db.getAeroExternalPayload(editor.aero.getRuleslevel(),editor.aero.getTechbase_targeting());
        ammoAdapter=new AeroAmmoListAdapter(getActivity(),R.layout.weaponlist_item, ammotypes,editor.aero.getTechbase(),editor.aero.getTechbase_internal());
        ((Spinner)myrootview.findViewById(R.id.addammo_type)).setAdapter(ammoAdapter);	
        
		((ImageButton)myrootview.findViewById(R.id.addammo)).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				final int wpncnt=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addammo_cnt)).getSelectedItem().toString());
				int ammoidx=((Spinner)myrootview.findViewById(R.id.addammo_type)).getSelectedItemPosition();
		    	// When the returned entry's count differs from the requested count, a single
		    	// appended row would not match the list, so the whole payload table is rebuilt
		    	// from the weapon list instead.
		    	final AeroWeapon wpn=editor.AddExternalPayload(wpncnt,ammotypes.get(ammoidx),-1);
		    	if (wpn!=null) {
		    		if (wpn._weaponcnt!=wpncnt) RefreshExternalPayloadTable();
		    		else AddExternalPayload(wpn,"Ext");
		    	}
			}
		});
		
		// The maps are created before RefreshWeaponTable, which fills them through
		// CreateNewWeaponTable, and the selection starts empty.
		LOCATIONTABLE_IDS=new HashMap<String,Integer>();
		LOCATIONHEADER_IDS=new HashMap<String,Integer>();
		WEAPONROOT=(LinearLayout) myrootview.findViewById(R.id.weapontables);
		selectedloc="";
		selectedweaponbay=-1;
		RefreshWeaponTable();

		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).removeAllViews();
		// The summary block is inflated fresh on every setup. Tapping its status cell opens the
		// editor's problem list.
		summaries=(LinearLayout)View.inflate(getActivity(), R.layout.editor_aerosummaryfield, null);			
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        
		summaries.findViewById(R.id.summary_status).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				editor.OpenProblemList();
			}
		});
		
		// Here any selectedid other than -1 enables the editor. Name and variant are then shown in
		// upper case.
		if (editor.selectedid!=-1) ActivateEditor();
		SetName(editor.aero.get_name(),editor.aero.get_varnt());
	}
	
	/**
	 * Keeps the save and cancel items so that other code can reach them after the menu is built.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.aeroeditorfragment, menu);
        savebutton=menu.findItem(R.id.action_save);
        cancelbutton=menu.findItem(R.id.action_cancel);
	}
	
	/**
	 * Forwards each known menu id to the matching editor action and returns true. Unknown ids
	 * return false.
	 */
	public boolean OptionsItemSelected(android.view.MenuItem item){
		switch (item.getItemId()) {
		case R.id.action_save:
			editor.SaveAero();
			return true;
		case R.id.action_cancel:
			editor.CancelEditDialog();
			return true;
		case R.id.action_downloadrecsheet:
			editor.PrintAeroAdhoc();
			return true;
		case R.id.action_bvcalc:
			editor.OpenBVCalc();
			return true;
		case R.id.action_costcalc:
			editor.OpenCostCalc();
			return true;
		case R.id.action_textformat:
			editor.ShowExport(editor.aero);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * A pending request id above -1, or exactly -2, opens that unit once the view exists, with the
	 * stored constraint.
	 */
	@Override
	public void onViewCreated(View ui, Bundle savedInstanceState) {
		super.onViewCreated(ui, savedInstanceState);
		if (editor.requestid>-1 || editor.requestid==-2) editor.OpenAero(editor.requestid,editor.constraint);	
	}
	
	/**
	 * Summaries are reprinted on every resume, since other editor pages can change the unit's
	 * totals.
	 */
	@Override
	public void onResume() {
		super.onResume();
		PrintSummaries();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Does nothing until both the editor and a unit exist. It shows the name and variant in upper
	 * case, moves the four fire control spinners to the unit's stored values, and refreshes
	 * headers and summaries.
	 */
	public void RefreshDetail(boolean fromconfigchange,boolean startthread) {
		if (editor==null || editor.aero==null) return;
		editor.SetTextField(myrootview.findViewById(R.id.name),editor.aero.get_name().toUpperCase());
		editor.SetTextField(myrootview.findViewById(R.id.varnt),editor.aero.get_varnt().toUpperCase());
		editor.SetCustomSpinner(myrootview.findViewById(R.id.fcslrm), editor.aero.getLrmfcstype());
		editor.SetCustomSpinner(myrootview.findViewById(R.id.fcsmml), editor.aero.getMmlfcstype());
		editor.SetCustomSpinner(myrootview.findViewById(R.id.fcssrm), editor.aero.getSrmfcstype());
		editor.SetCustomSpinner(myrootview.findViewById(R.id.fcsmrm), editor.aero.getMrmfcstype());

		// Only locations that already have a header are refreshed, because SetHeader looks up the
		// header id without a null check.
		for (String location:locations) if (LOCATIONHEADER_IDS.get(location)!=null) SetHeader(location);
        
		PrintSummaries();
	}
	
	/**
	 * Hides the inactive overlay and shows the summary and detail scroll areas. DeactivateEditor
	 * does the reverse.
	 */
	public void ActivateEditor() {
		myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.aerodetailscroll).setVisibility(View.VISIBLE);
	}
	
	public void DeactivateEditor() {
		myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
		myrootview.findViewById(R.id.aerodetailscroll).setVisibility(View.GONE);
	}
	
	
	/**
	 * Refills both fire control lists for the current targeting techbase, rules level and unit
	 * type, and notifies each spinner. It then rebuilds the picker on the same tab and reloads the
	 * payload types with their adapter settings.
	 */
	public void ChangeSpinners() {
		lrmfcstypes.clear();
		List<String> tmp=editor.ac.getLrmfcstypes(editor.aero.getTechbase_targeting(),editor.aero.getRuleslevel(),editor.aero.get_utype());
		lrmfcstypes.addAll(tmp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcslrm)).getAdapter()).notifyDataSetChanged();
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcsmml)).getAdapter()).notifyDataSetChanged();
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcssrm)).getAdapter()).notifyDataSetChanged();
		
		mrmfcstypes.clear();
		tmp=editor.ac.getMrmfcstypes(editor.aero.getTechbase_targeting(),editor.aero.getRuleslevel(),editor.aero.get_utype());
		mrmfcstypes.addAll(tmp);
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.fcsmrm)).getAdapter()).notifyDataSetChanged();
		
		ChangeWeaponSelectTab(weaponselect_tab);
		
		ammotypes.clear();
		ammotypes.addAll(MFAeroEditor.db.getAeroExternalPayload(editor.aero.getRuleslevel(),editor.aero.getTechbase()));
		ammoAdapter.setTechbase(editor.aero.getTechbase(), editor.aero.getTechbase_internal());
		ammoAdapter.setUtype(editor.aero.get_utype());
		ammoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * When the fire control row is hidden, all four fire control types are set to "None", so
	 * ChangeWeaponSelectTab swaps in no variants.
	 */
	public void SetControlVisibility() {
		if (myrootview.findViewById(R.id.fcsrow).getVisibility()==View.GONE) {
			editor.aero.setLrmfcstype("None");
			editor.aero.setSrmfcstype("None");
			editor.aero.setMrmfcstype("None");
			editor.aero.setMmlfcstype("None");
		}
	}
	
	/**
	 * Does nothing before the root view exists, so the editor can call it at any time.
	 */
	public void SetName(String name, String variant) {
		if (myrootview!=null) {
			((TextView)myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
			((TextView)myrootview.findViewById(R.id.varnt)).setText(variant.toUpperCase());
		}
	}
	
	/**
	 * Runs only once the editor reports loadcomplete. Rules levels below 2 clear all four fire
	 * control types to "None", and higher levels copy the spinner selections. Any exception is
	 * only logged.
	 */
	public void WriteBack() {
		if (editor.loadcomplete) {
			try {
				if (editor.aero.getRuleslevel() < 2) {
					editor.aero.setLrmfcstype("None");
					editor.aero.setSrmfcstype("None");
					editor.aero.setMrmfcstype("None");
					editor.aero.setMmlfcstype("None");
				} else {
					editor.aero.setLrmfcstype(((Spinner)myrootview.findViewById(R.id.fcslrm)).getSelectedItem().toString());
					editor.aero.setSrmfcstype(((Spinner)myrootview.findViewById(R.id.fcssrm)).getSelectedItem().toString());
					editor.aero.setMrmfcstype(((Spinner)myrootview.findViewById(R.id.fcsmrm)).getSelectedItem().toString());
					editor.aero.setMmlfcstype(((Spinner)myrootview.findViewById(R.id.fcsmml)).getSelectedItem().toString());
				}
			} catch (Exception ex) {
				Log.d("FCS save exception",ex.getMessage());
			}
		}
	}
	
	/**
	 * Writes targeting slots and mass, weapon tons, and the payload count out of its maximum, then
	 * delegates the shared summary block to the editor.
	 */
	public void PrintSummaries() {
		if (editor==null || editor.aero==null) return;
		editor.SetTextField(myrootview.findViewById(R.id.targeting_summary_crits),Integer.toString(editor.aero.getTargetingcrits())+" slot");
		editor.SetTextField(myrootview.findViewById(R.id.targeting_summary_mass),numberFormat.format(editor.aero.getTargetingmass())+"t");
		editor.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass),numberFormat.format(editor.aero.getWeapontons())+"t");
		// The payload line is written only while the payload section is visible, which SetConfig
		// decides from the unit type.
		if (myrootview.findViewById(R.id.payload_section).getVisibility()==View.VISIBLE) editor.SetTextField(myrootview.findViewById(R.id.payload_summary_mass),Integer.toString(editor.aero.externals)+" / "+Integer.toString(editor.aero.maxexternals));
		editor.PrintSummaries(summaries);
	}
	
	/**
	 * Reapplies everything that depends on unit type: locations, the battle value cells (shown
	 * below 30), the naval tab, the rear-facing option and the tables. The payload section is
	 * shown below WEAPON_GROUP_UTYPE except for unit type 13.
	 */
	public void SetConfig() {
        locations.clear();
        locations.addAll(AeroCommon.getDistroLocations(editor.aero._utype, weaponselect_tab));
        
		if (editor.aero.get_utype()<30) {
			summaries.findViewById(R.id.summary_bv2_cell).setVisibility(View.VISIBLE);
			summaries.findViewById(R.id.summary_bv1_cell).setVisibility(View.VISIBLE);
		} else {
			summaries.findViewById(R.id.summary_bv2_cell).setVisibility(View.GONE);
			summaries.findViewById(R.id.summary_bv1_cell).setVisibility(View.GONE);
		}
		
		if (editor.aero.get_utype()<WEAPON_GROUP_UTYPE) myrootview.findViewById(R.id.weaponselect_naval).setVisibility(View.GONE);
		else myrootview.findViewById(R.id.weaponselect_naval).setVisibility(View.VISIBLE);
		
		// Rear-facing mounting is hidden and unchecked on every configuration change, and
		// SetSelectedLocation hides it again on each selection.
		myrootview.findViewById(R.id.addweapon_rearfacing_cell).setVisibility(View.GONE);
		editor.SetCheckbox(myrootview.findViewById(R.id.addweapon_rearfacing),false);
		
		RefreshWeaponTable();
		
		if (editor.aero.get_utype()<WEAPON_GROUP_UTYPE && editor.aero.get_utype()!=13) {
			myrootview.findViewById(R.id.payload_section).setVisibility(View.VISIBLE);
			RefreshExternalPayloadTable();
		} else {
			myrootview.findViewById(R.id.payload_section).setVisibility(View.GONE);
		}
	}
	
	/**
	 * The order is needed: SetConfig rebuilds locations and tables, ChangeSpinners reloads lists
	 * for the new type, CalculateFactors recomputes the unit, and WriteBack finally copies the
	 * spinner selections into the unit.
	 */
	public void ChangeConfig() {
		SetConfig();
        ChangeSpinners();

        editor.aero.CalculateFactors();
        WriteBack();
	}

	public void ChangeWeaponSelectTab(int newtab) {
		ChangeWeaponSelectTab(newtab,"");
	}

	/**
	 * Highlights the tab, reloads the locations for it, and rebuilds weapontypes from the database
	 * with exclusions and fire control variants applied. It then notifies the picker adapter,
	 * which through the observer selects selectwpn when that name is not empty.
	 */
	public void ChangeWeaponSelectTab(int newtab,String selectwpn){
		weaponselect_tab=newtab;
		if (weaponselect_tab==0) ((LinearLayout)myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(SELECTEDCOLOR);
	    else ((LinearLayout)myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab==1) ((LinearLayout)myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(SELECTEDCOLOR);
	    else ((LinearLayout)myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab==2) ((LinearLayout)myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(SELECTEDCOLOR);
	    else ((LinearLayout)myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab==3) ((LinearLayout)myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(SELECTEDCOLOR);
	    else ((LinearLayout)myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab==4) ((LinearLayout)myrootview.findViewById(R.id.weaponselect_naval)).setBackgroundColor(SELECTEDCOLOR);
	    else ((LinearLayout)myrootview.findViewById(R.id.weaponselect_naval)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab==5) ((LinearLayout)myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(SELECTEDCOLOR);
	    else ((LinearLayout)myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(INACTIVECOLOR);

		// Locations depend on the tab as well as on the unit type, so they are reloaded on each
		// tab switch.
		locations.clear();
        locations.addAll(AeroCommon.getDistroLocations(editor.aero._utype, weaponselect_tab));

		List<Integer> cargobays=Arrays.asList(AeroCommon.CARGO_BAYS_TYPES);
		List<Integer> infantrybays=Arrays.asList(AeroCommon.INFANTRY_TRANSPORT_BAYS);
		boolean include=true;

		// selectedwpn_name is set before the adapter is notified, because CheckSelectedWpn reads
		// it during that notification.
		selectedwpn_name=selectwpn;
        weapontypes.clear();
		for (Mechtech_wpn wpn:MFAeroEditor.db.getAeroWeapons(weaponselect_tab, editor.aero.getRuleslevel(), editor.aero.getTechbase(),editor.aero.get_utype(),editor.aero.getConfigcode())) {
			// Non-weapon ids, EXCLUDED_PARTS ids, and custom ids of 99999 and up (when hidecustoms
			// is set) never reach the picker.
			if (editor.ac.IsNonWeapon(wpn.get_id())) continue;
			if (Arrays.asList(AeroCommon.EXCLUDED_PARTS).contains(wpn.get_id())) continue;
			if (editor.hidecustoms && wpn.get_id()>=99999) continue;

			// When a fire control type is not "None", matching launchers are swapped for
			// GetArtemisVariant. LRM and LR Torpedo names, or SRM and SR Torpedo names, are
			// swapped unless listed in NON_ARTEMIS_MISSILES; every MML and MRM name is swapped.
			// The include checks below then test the swapped entry.
			if (!editor.aero.lrmfcstype.equals("None") && (wpn._wpn_name.contains("LRM") || wpn._wpn_name.contains("LR Torpedo")) && !MFCommon.stringContainsItemFromList(wpn._wpn_name, AeroCommon.NON_ARTEMIS_MISSILES)) wpn=AeroCommon.GetArtemisVariant(editor.aero.lrmfcstype, wpn);
			if (!editor.aero.srmfcstype.equals("None") && (wpn._wpn_name.contains("SRM") || wpn._wpn_name.contains("SR Torpedo")) && !MFCommon.stringContainsItemFromList(wpn._wpn_name, AeroCommon.NON_ARTEMIS_MISSILES)) wpn=AeroCommon.GetArtemisVariant(editor.aero.srmfcstype, wpn);
			if (!editor.aero.mmlfcstype.equals("None") && wpn._wpn_name.contains("MML")) wpn=AeroCommon.GetArtemisVariant(editor.aero.mmlfcstype, wpn);
			if (!editor.aero.mrmfcstype.equals("None") && wpn._wpn_name.contains("MRM")) wpn=AeroCommon.GetArtemisVariant(editor.aero.mrmfcstype, wpn);

			include=true;
			// Cargo and infantry bays are left out from WEAPON_GROUP_UTYPE up, and anything named
			// "Torpedo" is left out from unit type 40 up.
			if (editor.aero.get_utype()>=WEAPON_GROUP_UTYPE && (cargobays.contains(wpn.get_id()) || infantrybays.contains(wpn.get_id()) )) include=false;
			if (editor.aero.get_utype()>=40 && wpn.get_wpn_name().contains("Torpedo")) include=false;
				
			if (include) weapontypes.add(wpn);
		}

        ((AeroWeaponListAdapter)((Spinner)myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(editor.aero.getTechbase(), editor.aero.getTechbase_internal());
        ((AeroWeaponListAdapter)((Spinner)myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setUtype(editor.aero.get_utype());
        ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();
        // An empty tab hides the add button and the add row, so the add handler never indexes an
        // empty list.
        if (weapontypes.size()<1) {
        	myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.GONE);
        } else {
        	myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.VISIBLE);
        }
        
        // Any open modify buttons are hidden whenever the tab changes.
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
	}
	
	/**
	 * Builds the ammo amount choices for a weapon id; ids of 0 or below give an empty list.
	 * Without fractional accounting, choices are multiples of the per-ton shots, halved and
	 * floored for HALFTONAMMO_WEAPONS. For example, 24 shots per ton gives "0", "24", "48" and so
	 * on up to 200 multiples. Capital-scale weapons or those under 1 shot per ton step by 1 up to
	 * 500. With fractional accounting the choices run 0 to 200 by 1.
	 */
	public List<String> getAmmoCounts(int wpnid){
    	List<String> rv=new ArrayList<String>();
    	if (wpnid> 0) {
    		Mechtech_wpn wpn=editor.ac.mechtech_wpn_hash.get(wpnid);
    		if (!editor.aero.isFractionalaccounting()){
    			int base=(int)(Arrays.asList(AeroCommon.HALFTONAMMO_WEAPONS).contains(wpn._id)?Math.floor(wpn._ammo/2.0):Math.floor(wpn._ammo));
    			int max=200;
    			if (wpn._wpn_scale==1 || wpn._ammo<1.0) {
    				max=500;
    				base=1;
    			}
    			// From WEAPON_GROUP_UTYPE up, amounts below this cutoff are dropped: 10 by
    			// default, 20 for "Ultra" names, and 60 for "Rotary" names (Ultra is checked
    			// first). With 24 shots per ton and an Ultra weapon, the list starts at 24.
    			final int lowammocutoff=10*(wpn.get_wpn_name().contains("Ultra")? 2 : (wpn.get_wpn_name().contains("Rotary")? 6 : 1));
    			for (int i=0;i<=max;i++) {
    				if (editor.aero.get_utype()<WEAPON_GROUP_UTYPE || i*base>=lowammocutoff) rv.add(Integer.toString(i*base));
    			}
    		} else for (int i=0;i<=200;i++) rv.add(Integer.toString(i));
    	}
    	return rv;
    }

	/**
	 * A weapon with ammo shows the ammo cell with its amount choices. Otherwise the cell is hidden
	 * and the list holds only "0", so the spinner still has an item.
	 */
	public void RefreshAmmo(int wpnpos){
		if (weapontypes.get(wpnpos).get_ammo() > 0) {
			myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.VISIBLE);
			ammocounts.clear();
			ammocounts.addAll(getAmmoCounts(weapontypes.get(wpnpos)._id));
			((BaseAdapter)((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
		} else {
			myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
			ammocounts.clear();
			ammocounts.add("0");
			((BaseAdapter)((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears both maps and the six fixed tables, then adds one header per location to the table
	 * chosen by the switch. Codes not listed in the switch fall to the body table. Only tables
	 * that receive a header are made visible.
	 */
	public void CreateNewWeaponTable() {
		LOCATIONHEADER_IDS.clear();
		LOCATIONTABLE_IDS.clear();
		
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_nose)).setVisibility(View.GONE);
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_nose)).removeAllViews();
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_fs)).setVisibility(View.GONE);
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_fs)).removeAllViews();
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_brs)).setVisibility(View.GONE);
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_brs)).removeAllViews();
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_as)).setVisibility(View.GONE);
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_as)).removeAllViews();
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_aft)).setVisibility(View.GONE);
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_aft)).removeAllViews();
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_body)).setVisibility(View.GONE);
		((LinearLayout)WEAPONROOT.findViewById(R.id.weapontable_body)).removeAllViews();

		int table_id;
		for (final String location:locations) {
			switch (location) {
			case "Nose":
				table_id=R.id.weapontable_nose;
				break;
			case "FL/R":
			case "LW":
				table_id=R.id.weapontable_fs;
				break;
			case "L/RBS":
			case "L/RW":
			case "RW":
				table_id=R.id.weapontable_brs;
				break;
			case "AL/R":
			case "L/RW(A)":
				table_id=R.id.weapontable_as;
				break;
			case "Aft":
				table_id=R.id.weapontable_aft;
				break;
			default:
				table_id=R.id.weapontable_body;
				break;
			}

			((LinearLayout)WEAPONROOT.findViewById(table_id)).setVisibility(View.VISIBLE);
			final LinearLayout headerrow=(LinearLayout)View.inflate(getActivity(), R.layout.editor_aeroweapontable_header, null);
			
			editor.SetTextField(headerrow.findViewById(R.id.bt_location_name), AeroCommon.getLocationName(location));
			// The generated id is set both as the view id and as a tag. Clicking the header
			// selects the location with no bay, and a long click opens the arc operations dialog.
			final int viewid=ViewCompat.generateViewId();
			headerrow.setTag(R.id.editorrow_location,location);
			headerrow.setId(viewid);
			headerrow.setTag(R.id.editorrow_viewid, viewid);
			headerrow.setTag(R.id.editorrow_rowtype, "hdr");
			headerrow.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					final String loc=v.getTag(R.id.editorrow_location).toString();
					SetSelectedLocation(loc,-1,v.getId());
				}
			});

			headerrow.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					final String loc=v.getTag(R.id.editorrow_location).toString();
					GetCloningDialog(loc,-1,(LinearLayout)v);
					return true;
				}
			});

			((LinearLayout)WEAPONROOT.findViewById(table_id)).addView(headerrow);
			LOCATIONTABLE_IDS.put(location, table_id);
			LOCATIONHEADER_IDS.put(location, viewid);
		}
	}
	
	/**
	 * Works as a toggle. It first clears the previous header and bay highlights. A new bay
	 * highlights every row in that bay, while tapping the selected bay again clears the selection.
	 * Without a bay, a different non-empty location (or any tap while a bay is selected)
	 * highlights the header, and a repeat tap clears it. For example, tapping the Nose header
	 * twice selects it and then shows "SELECT LOCATION".
	 */
	public void SetSelectedLocation(String loc,int wpnbay,int viewid) {
		if (selectedloc.length()>0) {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(selectedloc)).setBackgroundColor(Color.TRANSPARENT);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(selectedloc)).setBackgroundResource(0);
		}
		
		if (selectedweaponbay>-1) {
			List<AeroWeapon> wpnlist=editor.aero.getAeroWeaponsInWeaponbay(selectedweaponbay);
			for (AeroWeapon wpn:wpnlist) {
				WEAPONROOT.findViewById(wpn.viewID).setBackgroundColor(Color.TRANSPARENT);		
				WEAPONROOT.findViewById(wpn.viewID).setBackgroundResource(0);
			}
		}
		
		String newloccls="";
		if (wpnbay>-1) {
			if (wpnbay!=selectedweaponbay) {
				List<AeroWeapon> wpnlist=editor.aero.getAeroWeaponsInWeaponbay(wpnbay);
				for (AeroWeapon wpn:wpnlist) {
					WEAPONROOT.findViewById(wpn.viewID).setBackgroundColor(SELECTEDBAYCOLOR);		
					WEAPONROOT.findViewById(wpn.viewID).setBackgroundResource(R.drawable.aeroeditor_selectedlocation);		
					// The bay class ends up as the class of the last weapon listed in the bay. The
					// add handler compares a new weapon's class with the weapon behind the
					// selected row.
					newloccls=wpn.weaponclass;
				}

				selectedweaponbay=wpnbay;
				selectedviewID=viewid;
				selectedloc=loc;				
				selectedweaponbayclass=newloccls;
				// A bay without a class is labelled N/A.
				String locclass=selectedweaponbayclass!=null?selectedweaponbayclass.toUpperCase():"N/A";
				editor.SetTextField(myrootview.findViewById(R.id.addtolocationtext), "ADD TO "+locclass+" CLASS BAY (#"+Integer.toString(selectedweaponbay)+")");				
				myrootview.findViewById(R.id.addweapon_rearfacing_cell).setVisibility(View.GONE);
			} else {
				selectedweaponbay=-1;
				selectedweaponbayclass="";
				selectedloc="";
			}
		} else {
			// && binds tighter than ||, so this reads: the location differs and is not empty, or a
			// bay is currently selected.
			if (!loc.equals(selectedloc) && !loc.equals("")|| selectedweaponbay>-1) {
				WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(loc)).setBackgroundColor(SELECTEDBAYHEADERCOLOR);
				WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(loc)).setBackgroundResource(R.drawable.aeroeditor_selectedlocation);
				selectedloc=loc;	
				selectedweaponbay=-1;		
				selectedweaponbayclass="";
				selectedviewID=viewid;
				editor.SetTextField(myrootview.findViewById(R.id.addtolocationtext), "ADD TO "+AeroCommon.getLocationName(selectedloc).toUpperCase());
				myrootview.findViewById(R.id.addweapon_rearfacing_cell).setVisibility(View.GONE);
				editor.SetCheckbox(myrootview.findViewById(R.id.addweapon_rearfacing),false);
			} else {		
				selectedloc="";
				selectedweaponbay=-1;
				selectedweaponbayclass="";
			}
		}
		if (selectedloc.length()<1 && selectedweaponbay<0) {
			editor.SetTextField(myrootview.findViewById(R.id.addtolocationtext), "SELECT LOCATION");
			myrootview.findViewById(R.id.addweapon_rearfacing_cell).setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Fills one location header from the unit's per-arc maps. Each map and entry is null-checked,
	 * and missing values show as zeros, except the fire control entry, which is hidden instead.
	 */
	public void SetHeader(final String location) {
		boolean av_shown=false;

		// The standard attack values appear only when the first value (short range) is above zero.
		// The capital group below follows the same rule.
		if (editor.aero.wpnstdavperarc!=null && editor.aero.wpnstdavperarc.get(location)!=null && editor.aero.wpnstdavperarc.get(location)[0]>0) {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_av).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponsrv).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponmrv).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponlrv).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponerv).setVisibility(View.VISIBLE);
			
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponsrv), Integer.toString(editor.aero.wpnstdavperarc.get(location)[0]));
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponmrv), Integer.toString(editor.aero.wpnstdavperarc.get(location)[1]));
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponlrv), Integer.toString(editor.aero.wpnstdavperarc.get(location)[2]));
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponerv), Integer.toString(editor.aero.wpnstdavperarc.get(location)[3]));
			// av_shown records that the standard group is shown, so that bt_av stays visible
			// even when the capital group below is hidden.
			av_shown=true;
		} else {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_av).setVisibility(View.GONE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponsrv).setVisibility(View.GONE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponmrv).setVisibility(View.GONE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponlrv).setVisibility(View.GONE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponerv).setVisibility(View.GONE);
		}

		if (editor.aero.wpncapavperarc!=null && editor.aero.wpncapavperarc.get(location)!=null && editor.aero.wpncapavperarc.get(location)[0]>0) {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_capav).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponsrv_cap).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponmrv_cap).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponlrv_cap).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponerv_cap).setVisibility(View.VISIBLE);
			// Capital values are shown divided by 10 and rounded, so a stored 47 shows as 5 and 44
			// shows as 4.
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponsrv_cap), Integer.toString((int) Math.round((double)editor.aero.wpncapavperarc.get(location)[0]/10.0)));
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponmrv_cap), Integer.toString((int) Math.round((double)editor.aero.wpncapavperarc.get(location)[1]/10.0)));
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponlrv_cap), Integer.toString((int) Math.round((double)editor.aero.wpncapavperarc.get(location)[2]/10.0)));
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponerv_cap), Integer.toString((int) Math.round((double)editor.aero.wpncapavperarc.get(location)[3]/10.0)));
			av_shown=true;
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_av).setVisibility(View.VISIBLE);
		} else {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_capav).setVisibility(View.GONE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponsrv_cap).setVisibility(View.GONE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponmrv_cap).setVisibility(View.GONE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponlrv_cap).setVisibility(View.GONE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_weaponerv_cap).setVisibility(View.GONE);
			if (!av_shown) WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_av).setVisibility(View.GONE);
			else WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_av).setVisibility(View.VISIBLE);
		}
		
		// Heat is always shown, as "Heat: 0" when the arc has no entry.
		if (editor.aero.wpnheatperarc!=null && editor.aero.wpnheatperarc.get(location)!=null) {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_heat).setVisibility(View.VISIBLE);
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_heat),"Heat: "+Integer.toString(editor.aero.wpnheatperarc.get(location)));
		} else {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_heat).setVisibility(View.VISIBLE);
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_heat),"Heat: 0");		
		}
		
		// Body gets no slot counter. Other arcs show used slots out of the space that
		// getLocationSpace gives for the unit type, for example "3/12 slot".
		if (location.equals("Body")) WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_locations_crits).setVisibility(View.GONE);
		else {
			if (editor.aero.wpncntperarc!=null && editor.aero.wpncntperarc.get(location)!=null) {
				WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_locations_crits).setVisibility(View.VISIBLE);
				editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_locations_crits),Integer.toString(editor.aero.wpncntperarc.get(location))+"/"+AeroCommon.getLocationSpace(editor.aero.get_utype())+" slot");
			}else {
				WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_locations_crits).setVisibility(View.VISIBLE);
				editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_locations_crits),Integer.toString(0)+"/"+AeroCommon.getLocationSpace(editor.aero.get_utype())+" slot");		
			}
		}
		
		if (editor.aero.wpnmassperarc!=null && editor.aero.wpnmassperarc.get(location)!=null) {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_mass).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_totalmass).setVisibility(View.VISIBLE);
			// Mass shows weapon tons plus ammo tons, then their sum in the total cell.
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_mass),numberFormat.format(editor.aero.wpnmassperarc.get(location))+"+"+numberFormat.format(editor.aero.wpnammomassperarc.get(location))+"t");
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_totalmass),numberFormat.format(editor.aero.wpnmassperarc.get(location)+editor.aero.wpnammomassperarc.get(location))+"t");
		} else {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_mass).setVisibility(View.VISIBLE);
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_totalmass).setVisibility(View.VISIBLE);
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_mass),numberFormat.format((Double)0.0)+"+"+numberFormat.format((Double)0.0)+"t");
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_totalmass),numberFormat.format((Double)0.0)+"t");
		}

		if (editor.aero.firecontrolperarc!=null && editor.aero.firecontrolperarc.get(location)!=null) {
			WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_firecontrol).setVisibility(View.VISIBLE);
			Double arcfcs=editor.aero.firecontrolperarc.get(location);
			editor.SetTextField(WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_firecontrol),"Fire Control: "+numberFormat.format((arcfcs!=null?arcfcs:0))+"t");
		}
		else WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_location_firecontrol).setVisibility(View.GONE);
		
		// Codes that contain "/" are double arcs and get the marker.
		WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.bt_doublearc_marker).setVisibility(location.contains("/")?View.VISIBLE:View.GONE);
		// The placeholder shows while the arc has no quantity or a quantity of zero.
		if (editor.aero.wpnqtyperarc!=null && editor.aero.wpnqtyperarc.get(location)!=null && editor.aero.wpnqtyperarc.get(location)>0) WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.placeholder).setVisibility(View.GONE);
		else WEAPONROOT.findViewById(LOCATIONHEADER_IDS.get(location)).findViewById(R.id.placeholder).setVisibility(View.VISIBLE);

		WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location)).invalidate();
	}

	/**
	 * Switches a weapon row between display and edit mode. In edit mode the count spinner replaces
	 * the count text, except for ONLY_ONE_EQUIPMENT, and the attack value columns are hidden. In
	 * display mode the standard columns show for scale other than 1 and the capital columns for
	 * scale other than 0.
	 */
	public void SetRowEditor(boolean is_editor,LinearLayout row,int idx,String location) {
		row.findViewById(R.id.bt_weaponcnt).setVisibility((is_editor && !Arrays.asList(AeroCommon.ONLY_ONE_EQUIPMENT).contains(editor.aero.getAeros_weapons().get(idx)._mechtech_wpn_id)?View.GONE:View.VISIBLE));
		row.findViewById(R.id.bt_weaponcnt_spinner).setVisibility((is_editor && !Arrays.asList(AeroCommon.ONLY_ONE_EQUIPMENT).contains(editor.aero.getAeros_weapons().get(idx)._mechtech_wpn_id)?View.VISIBLE:View.GONE));
		row.findViewById(R.id.bt_weaponsrv).setVisibility((!is_editor && editor.aero.getAeros_weapons().get(idx).wpn_scale!=1?View.VISIBLE:View.GONE));
		row.findViewById(R.id.bt_weaponmrv).setVisibility((!is_editor && editor.aero.getAeros_weapons().get(idx).wpn_scale!=1?View.VISIBLE:View.GONE));
		row.findViewById(R.id.bt_weaponlrv).setVisibility((!is_editor && editor.aero.getAeros_weapons().get(idx).wpn_scale!=1?View.VISIBLE:View.GONE));
		row.findViewById(R.id.bt_weaponerv).setVisibility((!is_editor && editor.aero.getAeros_weapons().get(idx).wpn_scale!=1?View.VISIBLE:View.GONE));
		row.findViewById(R.id.bt_weaponsrv_cap).setVisibility((!is_editor && editor.aero.getAeros_weapons().get(idx).wpn_scale!=0?View.VISIBLE:View.GONE));
		row.findViewById(R.id.bt_weaponmrv_cap).setVisibility((!is_editor && editor.aero.getAeros_weapons().get(idx).wpn_scale!=0?View.VISIBLE:View.GONE));
		row.findViewById(R.id.bt_weaponlrv_cap).setVisibility((!is_editor && editor.aero.getAeros_weapons().get(idx).wpn_scale!=0?View.VISIBLE:View.GONE));
		row.findViewById(R.id.bt_weaponerv_cap).setVisibility((!is_editor && editor.aero.getAeros_weapons().get(idx).wpn_scale!=0?View.VISIBLE:View.GONE));
		
		row.findViewById(R.id.bt_weaponavlabel).setVisibility((is_editor?View.GONE:View.VISIBLE));
		row.findViewById(R.id.weaponaft_cell).setVisibility(View.GONE);
		
		// The ammo spinner is offered only for weapons with positive base ammo and no special
		// ammo. The aft cell is hidden in both modes.
		boolean enable=true;
		if (editor.aero.get_Aero_weapons().get(idx)._baseammo<=0) enable=false;
		if (Arrays.asList(AeroCommon.SPECAMMO_WEAPONS).contains(editor.aero.getAeros_weapons().get(idx)._mechtech_wpn_id)) enable=false;
		
		if (enable) {
			row.findViewById(R.id.bt_weaponammo).setVisibility(is_editor?View.GONE:View.VISIBLE);
			row.findViewById(R.id.bt_ammolabel).setVisibility(is_editor?View.GONE:View.VISIBLE);
			row.findViewById(R.id.bt_weaponammo_spinner).setVisibility(is_editor?View.VISIBLE:View.GONE);
		} else row.findViewById(R.id.bt_weaponammo_spinner).setVisibility(View.GONE);
		
		row.findViewById(R.id.bt_modifyweapon_ok).setVisibility(is_editor?View.VISIBLE:View.GONE);
		row.findViewById(R.id.bt_modifyweapon_cancel).setVisibility(is_editor?View.VISIBLE:View.GONE);
		row.findViewById(R.id.bt_modifyweapon).setVisibility(is_editor?View.GONE:View.VISIBLE);
		row.findViewById(R.id.bt_deleteweapon).setVisibility(is_editor?View.GONE:View.VISIBLE);
	}

	/**
	 * Recomputes mass and heat from the row's spinners as a preview, without changing the unit. If
	 * a spinner cannot be read, the stored count or ammo is used. Heat is count times base heat,
	 * for example 2 × 10 = 20.
	 */
	public void RefreshRow(LinearLayout row,int idx) {
		int cnt=0,ammo=0;
		try {
			cnt=Integer.parseInt(((Spinner)row.findViewById(R.id.bt_weaponcnt_spinner)).getSelectedItem().toString());
		} catch (Exception ex) {
			cnt=editor.aero.get_Aero_weapons().get(idx)._weaponcnt;
		}
		if (row.findViewById(R.id.weaponammo_cell).getVisibility()==View.VISIBLE) 
		try {
			ammo=Integer.parseInt(((Spinner)row.findViewById(R.id.bt_weaponammo_spinner)).getSelectedItem().toString());
		} catch (Exception ex) {
			ammo=editor.aero.get_Aero_weapons().get(idx)._weaponammo;
		}
		
		final double basemass=(double)cnt*editor.aero.aeros_weapons.get(idx).basemass;
		final int baseheat=cnt*editor.aero.aeros_weapons.get(idx).baseheat;
		double ammomass=0.0;
		if (editor.aero.aeros_weapons.get(idx)._baseammo>0) {
			// Ammo mass is shots divided by shots per ton (48 / 24 = 2 before rounding). It is
			// doubled for a "/" double arc from WEAPON_GROUP_UTYPE up. Below that type it uses
			// RoundToHalfUp, above it AeroCommon.ceil.
			double arcfact= editor.aero.getAeros_weapons().get(idx)._weaponloc.contains("/") && editor.aero.get_utype()>=WEAPON_GROUP_UTYPE ? 2 : 1;
			if (editor.aero.get_utype()<WEAPON_GROUP_UTYPE) ammomass=arcfact*AeroCommon.RoundToHalfUp((double)ammo/editor.aero.aeros_weapons.get(idx)._baseammo,editor.aero.isFractionalaccounting());		
			else ammomass=arcfact* AeroCommon.ceil((double)ammo/editor.aero.aeros_weapons.get(idx)._baseammo,editor.aero.isFractionalaccounting());
		}
		final double sumweaponmass=AeroCommon.RoundToHalfUp(basemass+ammomass,editor.aero.isFractionalaccounting());
		editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(sumweaponmass));
		editor.SetTextField(row.findViewById(R.id.bt_weaponheat),Integer.toString(baseheat));
	}

	/**
	 * Shows the unit's stored attack values, heat and mass for the row, after a bay member was
	 * added or removed.
	 */
	public void RefreshRowValues(LinearLayout row) {
		int idx=editor.aero.getAeroWeaponByViewID(row.getId());
		if (idx>-1) {
			SetAV(row,editor.aero.getAeros_weapons().get(idx).getNumsrv(),editor.aero.getAeros_weapons().get(idx).getNummrv(),editor.aero.getAeros_weapons().get(idx).getNumlrv(),editor.aero.getAeros_weapons().get(idx).getNumerv(),editor.aero.getAeros_weapons().get(idx).wpn_scale);
			editor.SetTextField(row.findViewById(R.id.bt_weaponheat),Integer.toString(editor.aero.getAeros_weapons().get(idx).get_weaponheat()));
			editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(editor.aero.getAeros_weapons().get(idx).get_weaponmass()));
		} else MFCommon.NotifyUser("Something went wrong with ID selection...",getActivity());
	}

	/**
	 * Scale 0 shows the standard columns with raw values. Any other scale shows the capital
	 * columns divided by 10 and rounded, for example 25 becomes 3.
	 */
	public void SetAV(LinearLayout row,int srv,int mrv,int lrv,int erv,int wpn_scale) {
		if (wpn_scale==0) {
			row.findViewById(R.id.bt_weaponsrv).setVisibility(View.VISIBLE); 
			row.findViewById(R.id.bt_weaponmrv).setVisibility(View.VISIBLE);
			row.findViewById(R.id.bt_weaponlrv).setVisibility(View.VISIBLE);
			row.findViewById(R.id.bt_weaponerv).setVisibility(View.VISIBLE); 
			row.findViewById(R.id.bt_weaponsrv_cap).setVisibility(View.GONE);
			row.findViewById(R.id.bt_weaponmrv_cap).setVisibility(View.GONE);
			row.findViewById(R.id.bt_weaponlrv_cap).setVisibility(View.GONE);
			row.findViewById(R.id.bt_weaponerv_cap).setVisibility(View.GONE);
			editor.SetTextField(row.findViewById(R.id.bt_weaponsrv),Integer.toString(srv));
			editor.SetTextField(row.findViewById(R.id.bt_weaponmrv),Integer.toString(mrv));
			editor.SetTextField(row.findViewById(R.id.bt_weaponlrv),Integer.toString(lrv));
			editor.SetTextField(row.findViewById(R.id.bt_weaponerv),Integer.toString(erv));		
		} else {
			row.findViewById(R.id.bt_weaponsrv).setVisibility(View.GONE); 
			row.findViewById(R.id.bt_weaponmrv).setVisibility(View.GONE);
			row.findViewById(R.id.bt_weaponlrv).setVisibility(View.GONE);
			row.findViewById(R.id.bt_weaponerv).setVisibility(View.GONE); 
			row.findViewById(R.id.bt_weaponsrv_cap).setVisibility(View.VISIBLE);
			row.findViewById(R.id.bt_weaponmrv_cap).setVisibility(View.VISIBLE);
			row.findViewById(R.id.bt_weaponlrv_cap).setVisibility(View.VISIBLE);
			row.findViewById(R.id.bt_weaponerv_cap).setVisibility(View.VISIBLE);
			editor.SetTextField(row.findViewById(R.id.bt_weaponsrv_cap), Integer.toString((int)Math.round((double)srv/10.0)));
			editor.SetTextField(row.findViewById(R.id.bt_weaponmrv_cap), Integer.toString((int)Math.round((double)mrv/10.0)));
			editor.SetTextField(row.findViewById(R.id.bt_weaponlrv_cap), Integer.toString((int)Math.round((double)lrv/10.0)));
			editor.SetTextField(row.findViewById(R.id.bt_weaponerv_cap), Integer.toString((int)Math.round((double)erv/10.0)));
		}

	}
	
	/**
	 * Removes rows by view id, redraws the row at curviewid when it is greater than -1, reapplies
	 * the selection when it lies in this location, and refreshes the header.
	 */
	public void RemoveRow(List<Integer> uuids,String location,int curviewid){
		for (int uuid:uuids) {
			final LinearLayout row=(LinearLayout)WEAPONROOT.findViewById(uuid);
			ViewGroup vg1=(ViewGroup) row.getParent();  
			vg1.removeView(row);
		}
		if (curviewid>-1) {
			final LinearLayout parentrow=(LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location)).findViewById(curviewid);
			if (parentrow!=null) RefreshRowValues(parentrow);
		}

		ReSetSelectedLocation(location);
		SetHeader(location);
	}

	/**
	 * Builds one weapon row. The generated view id is written back into wpn.viewID, which is how
	 * every handler on the row finds its weapon again. The idx parameter is not read; handlers
	 * look up the index at the time of use.
	 */
	public LinearLayout SetRow(final AeroWeapon wpn,final String location,final int idx,boolean wpnbaymarker,boolean duptable) {
		final LinearLayout row=(LinearLayout)View.inflate(getActivity(), R.layout.editor_aeroweapontable_row, null);
		row.setTag(R.id.editorrow_location,location);
		row.setTag(R.id.editorrow_rowtype, "wpn");
		final int viewid=ViewCompat.generateViewId();
		row.setId(viewid);
		wpn.viewID=viewid;
		row.setTag(R.id.editorrow_viewid, viewid);
		
		// Mass driver rows get no select or clone handlers and can only have a count of 1.
		boolean no_select_edit=Arrays.asList(AeroCommon.MASS_DRIVERS).contains(wpn._mechtech_wpn_id);
		
		if (!no_select_edit) {
			row.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					final String loc=v.getTag(R.id.editorrow_location).toString();
					int pos=editor.aero.getAeroWeaponByViewID(v.getId());
					if (pos>-1) {
						// From WEAPON_GROUP_UTYPE up, tapping a row selects its bay. In every case
						// the picker jumps to the weapon's tab and entry.
						if (editor.aero.get_utype()>=WEAPON_GROUP_UTYPE) SetSelectedLocation(loc,editor.aero.getAeros_weapons().get(pos)._weaponbay,v.getId());
						SelectWeapon(editor.aero.getAeros_weapons().get(pos));
					} else MFCommon.NotifyUser("Something went wrong with ID selection",getActivity());
				}
			});

			row.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					final String loc=v.getTag(R.id.editorrow_location).toString();
					int pos=editor.aero.getAeroWeaponByViewID(v.getId());
					GetCloningDialog(loc,pos,(LinearLayout)v);
					return true;
				}
			});
		}

		// The divider is shown only when the row is not the first in its location, which the
		// caller signals through duptable. The bay marker shows when the row shares the bay of the
		// previous row.
		if (!duptable) row.findViewById(R.id.divider).setVisibility(View.GONE); 
		if (wpnbaymarker) row.findViewById(R.id.weaponbaymarker_cell).setVisibility(View.VISIBLE);
		
		if (wpn.get_weaponcnt()>0) {
			editor.SetTextField(row.findViewById(R.id.bt_weaponcnt),Integer.toString(wpn.get_weaponcnt()));
			final List<String> cnts=new ArrayList<String>();
			// Count choices are 1 to 99, or only "1" for mass drivers.
			for (int i=1;i<(no_select_edit?2:100);i++) cnts.add(Integer.toString(i));
			editor.SetCustomSpinner_w_SimpleDatasource(row.findViewById(R.id.bt_weaponcnt_spinner), Integer.toString(wpn.get_weaponcnt()), cnts);
			((Spinner)row.findViewById(R.id.bt_weaponcnt_spinner)).setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The row is found three parents above the spinner, so this depends on the
					// nesting in editor_aeroweapontable_row. A layout change there breaks the
					// lookup.
					LinearLayout row=(LinearLayout) parent.getParent().getParent().getParent();
					int idx=editor.aero.getAeroWeaponByViewID(row.getId());
					if (idx>-1) RefreshRow(row,idx);
					else MFCommon.NotifyUser("Something went wrong with ID selection",getActivity());
				}
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else editor.SetTextField(row.findViewById(R.id.bt_weaponcnt),"");
		editor.SetTextField(row.findViewById(R.id.bt_weaponname),wpn.get_weaponname());
		editor.SetTextField(row.findViewById(R.id.bt_weaponclass),wpn.getWeaponclass());
		boolean capitalscale= wpn.wpn_scale>0;
		SetAV(row,wpn.getNumsrv(),wpn.getNummrv(),wpn.getNumlrv(),wpn.getNumerv(),wpn.wpn_scale);
		if (editor.showruleslevel) editor.SetTextField(row.findViewById(R.id.bt_weaponrules),wpn.getWpn_rules_level());
		editor.SetTextField(row.findViewById(R.id.bt_weaponheat),Integer.toString(wpn.get_weaponheat()));
		editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(wpn.get_weaponmass()));
		// The ammo part is shown for weapons with base ammo or AR10 launchers. Weapons with
		// special ammo show getSpecAmmo text instead of a number.
		if (wpn._baseammo > 0 || Arrays.asList(AeroCommon.AR10_LAUNCHERS).contains(wpn._mechtech_wpn_id)) {
    		final String ammotext=Arrays.asList(AeroCommon.SPECAMMO_WEAPONS).contains(wpn.get_mechtech_wpn_id())?editor.ac.getSpecAmmo(wpn):Integer.toString(wpn.get_weaponammo());
    		editor.SetTextField(row.findViewById(R.id.bt_weaponammo),ammotext);
			final List<String> ammocounts=new ArrayList<String>();
			ammocounts.addAll(getAmmoCounts(wpn._mechtech_wpn_id));
			editor.SetCustomSpinner_w_SimpleDatasource(row.findViewById(R.id.bt_weaponammo_spinner), Integer.toString(wpn.get_weaponammo()), ammocounts);
			((Spinner)row.findViewById(R.id.bt_weaponammo_spinner)).setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					LinearLayout row=(LinearLayout) parent.getParent().getParent().getParent();
					int idx=editor.aero.getAeroWeaponByViewID(row.getId());
					if (idx>-1) RefreshRow(row,idx);
					else MFCommon.NotifyUser("Something went wrong with ID selection...",getActivity());
				}
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else row.findViewById(R.id.weaponammo_cell).setVisibility(View.INVISIBLE);
		((ImageView)row.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			   	// The delete and modify icons sit two levels below the row, so their row is
			   	// v.getParent().getParent().
			   	LinearLayout row=(LinearLayout) v.getParent().getParent();
				int idx=editor.aero.getAeroWeaponByViewID(row.getId());
				String loc=row.getTag(R.id.editorrow_location).toString();
				if (idx>-1) editor.DeleteWeapon(idx,loc);
				else MFCommon.NotifyUser("Somethings went wrong with ID selection...",getActivity());
			}
		});	
		
		if (wpn._weaponcnt>0) {
			((ImageView)row.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					LinearLayout row=(LinearLayout) v.getParent().getParent();
					int idx=editor.aero.getAeroWeaponByViewID(row.getId());
					String loc=row.getTag(R.id.editorrow_location).toString();
					if (idx>-1) {
						SetRowEditor(true,row,idx,loc);
					} else MFCommon.NotifyUser("Something went wrong with ID selection...",getActivity());
				}
			});	
		} else row.findViewById(R.id.bt_modifyweapon).setVisibility(View.GONE);
		
		((ImageView)row.findViewById(R.id.bt_modifyweapon_ok)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LinearLayout row=(LinearLayout) v.getParent().getParent();
				int idx=editor.aero.getAeroWeaponByViewID(row.getId());
				String loc=row.getTag(R.id.editorrow_location).toString();
				if (idx>-1) {
					int cnt=0,ammo=-1;
					try {
						cnt=Integer.parseInt(((Spinner)row.findViewById(R.id.bt_weaponcnt_spinner)).getSelectedItem().toString());
					} catch (Exception ex) {
						cnt=editor.aero.get_Aero_weapons().get(idx)._weaponcnt;
					}
					if (editor.aero.getAeros_weapons().get(idx)._mechtech_wpn_id==1014 && cnt>20) {
				    	MFCommon.ShowDialog("Maximum 20 bomb bays","error",getActivity());
				    	return;
					}
					if (row.findViewById(R.id.weaponammo_cell).getVisibility()==View.VISIBLE && !Arrays.asList(AeroCommon.SPECAMMO_WEAPONS).contains(editor.aero.getAeros_weapons().get(idx)._mechtech_wpn_id)) try {
						ammo=Integer.parseInt(((Spinner)row.findViewById(R.id.bt_weaponammo_spinner)).getSelectedItem().toString());
					}  catch (Exception ex) {
						ammo=editor.aero.get_Aero_weapons().get(idx)._weaponammo;
					}			
					// The aft flag is read from whether the aft cell's alpha is exactly 1.0.
					boolean mod_aft=(row.findViewById(R.id.weaponaft_cell).getAlpha()==1.0f);
					editor.ModifyWeapon(idx, cnt, ammo, mod_aft);
					editor.SetTextField(row.findViewById(R.id.bt_weaponcnt),Integer.toString(editor.aero.getAeros_weapons().get(idx)._weaponcnt));
					final String ammotext=Arrays.asList(AeroCommon.SPECAMMO_WEAPONS).contains(editor.aero.getAeros_weapons().get(idx).get_mechtech_wpn_id())?editor.ac.getSpecAmmo(editor.aero.getAeros_weapons().get(idx)):Integer.toString(editor.aero.getAeros_weapons().get(idx).get_weaponammo());
					editor.SetTextField(row.findViewById(R.id.bt_weaponammo),ammotext);
					editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(editor.aero.getAeros_weapons().get(idx)._weaponmass));
					editor.SetTextField(row.findViewById(R.id.bt_weaponheat),Integer.toString(editor.aero.getAeros_weapons().get(idx)._weaponheat));
					SetAV(row,editor.aero.getAeros_weapons().get(idx).getNumsrv(),editor.aero.getAeros_weapons().get(idx).getNummrv(),editor.aero.getAeros_weapons().get(idx).getNumlrv(),editor.aero.getAeros_weapons().get(idx).getNumerv(),editor.aero.getAeros_weapons().get(idx).wpn_scale);
					if (editor.aero.getAeros_weapons().get(idx).parentviewID>0) {
						final LinearLayout parentrow=(LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(loc)).findViewById(editor.aero.getAeros_weapons().get(idx).parentviewID);
						int par_idx=editor.aero.getAeroWeaponByUUID(editor.aero.getAeros_weapons().get(idx).ParentInternalUUID);
						SetAV(parentrow,editor.aero.getAeros_weapons().get(par_idx).getNumsrv(),editor.aero.getAeros_weapons().get(par_idx).getNummrv(),editor.aero.getAeros_weapons().get(par_idx).getNumlrv(),editor.aero.getAeros_weapons().get(par_idx).getNumerv(),editor.aero.getAeros_weapons().get(par_idx).wpn_scale);
					}
					SetHeader(loc);
					SetRowEditor(false,row,idx,loc);
				} else MFCommon.NotifyUser("Something went wrong with ID selection...",getActivity());
			}
		});

		((ImageView)row.findViewById(R.id.bt_modifyweapon_cancel)).setOnClickListener(new OnClickListener() {
			// Discards the edit by restoring text and spinner positions from the stored entry,
			// then returns to display mode.
			public void onClick(View v) {
				final LinearLayout row=(LinearLayout) v.getParent().getParent();
				final int idx=editor.aero.getAeroWeaponByViewID(row.getId());
				if (idx>-1) {
					String loc=row.getTag(R.id.editorrow_location).toString();
					editor.SetTextField(row.findViewById(R.id.bt_weaponheat),Integer.toString(editor.aero.getAeros_weapons().get(idx)._weaponheat));
					editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(editor.aero.getAeros_weapons().get(idx)._weaponmass));
					editor.SetCustomSpinner(row.findViewById(R.id.bt_weaponcnt_spinner),Integer.toString(editor.aero.getAeros_weapons().get(idx)._weaponcnt));
					if (editor.aero.getAeros_weapons().get(idx)._weaponammo>0) editor.SetCustomSpinner(row.findViewById(R.id.bt_weaponammo_spinner),Integer.toString(editor.aero.getAeros_weapons().get(idx)._weaponammo));
					SetRowEditor(false,row,idx,loc);		
				} else MFCommon.NotifyUser("Something when wrong with ID selection...",getActivity());
			}
		});
		return row;
	}

	/**
	 * Adds a row for a weapon the editor has just appended, so the last list index is passed. With
	 * a bay selected, the row goes right after the selected row and the parent row's totals are
	 * refreshed; otherwise it is appended to the table. The divider shows when the arc quantity is
	 * above 1.
	 */
	public void AddWeapon(final AeroWeapon wpn,final String location) {
	   	if (wpn!=null) {
	   		boolean duptable=editor.aero.wpnqtyperarc!=null && editor.aero.wpnqtyperarc.get(location)!=null && editor.aero.wpnqtyperarc.get(location)>1;
	   		LinearLayout row=SetRow(wpn,location,editor.aero.getAeros_weapons().size()-1,selectedweaponbay>-1,duptable);		
	   		if (selectedweaponbay>-1) {
	   			LinearLayout curwpn = (LinearLayout)((LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location))).findViewById(selectedviewID);
	    		int idx=((ViewGroup)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location))).indexOfChild(curwpn);
	    		((LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location))).addView(row,idx+1);
	    	
	    		LinearLayout parentrow=(LinearLayout)((LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location))).findViewById(wpn.parentviewID);
	    		if (parentrow!=null) RefreshRowValues(parentrow);
	    	} else ((LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location))).addView(row);  
	    	
	    	// The new row is not highlighted yet, so the current selection is applied again before
	    	// the header is updated.
	    	ReSetSelectedLocation(location);
	    	SetHeader(location);
	    	// The add count returns to "1" after each add unless dontresetcount is set.
	    	if (!editor.dontresetcount) ((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).setSelection(0);
	   	}
	}

    /**
     * Removes the "wpn"-tagged rows from this location's table while keeping the headers. It then
     * appends a row for each entry of this location in list order, marking rows that follow a row
     * of the same bay, and counts non-weapons too.
     */
    public void RefreshWeaponTablePart(String location) {
    	for (View v:MFCommon.getViewsByTag((ViewGroup)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location)), R.id.editorrow_rowtype, "wpn")) ((LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location))).removeView(v);
    	//display
    	int last_bay=-1;
		int wpnedits=0;
		for (final AeroWeapon wpn:editor.aero.getAeros_weapons()) {
			if (!wpn._weaponloc.equals(location)) continue;
			LinearLayout row=null;
			if (!editor.ac.IsNonWeapon(wpn.get_mechtech_wpn_id()) || editor.shownonweapons) {
				row=SetRow(wpn,location,wpnedits,(last_bay==wpn._weaponbay),false);
				((LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location))).addView(row);
			}
			last_bay=wpn._weaponbay;
			wpnedits++;
		}
		// The header is refreshed even when the location no longer holds any entry.
		SetHeader(location);
    	ReSetSelectedLocation(location);
    }
    
    /**
     * Applies the current selection again after rows change. selectedloc and selectedweaponbay are
     * cleared first because SetSelectedLocation treats a repeat of the current selection as a
     * deselect.
     */
    public void ReSetSelectedLocation(String location){
    	if (selectedloc.equals(location)) {
			int wpnbay=selectedweaponbay;
			selectedloc="";
			selectedweaponbay=-1;
			SetSelectedLocation(location,wpnbay,selectedviewID);
    	}
    }
           
	/**
	 * Rebuilds every location table from the unit's weapon list, skipping "Ext" entries and
	 * treating an empty location as "Body". A header is refreshed each time the location changes
	 * and once more at the end. The selection is cleared afterwards, since all row and header ids
	 * are new.
	 */
	public void RefreshWeaponTable() {	
		CreateNewWeaponTable();
		HashMap<String, Boolean> duplocs=new HashMap<String, Boolean>();
		int wpnedits=0;
		int last_bay=-1;
		boolean duplicatetable=false;
		String last_location="";
		for (AeroWeapon wpn:editor.aero.getAeros_weapons()) {
			String location=wpn.get_weaponloc().trim();
			if (location.contains("Ext")) continue;
			if (location.length()<1) location="Body";
			if (!location.equals(last_location) && wpnedits>0) SetHeader(last_location);
			
			int missilrv=wpn.numsrv;
			int shortrv=wpn.nummrv;
			int medrv=wpn.numlrv;
			int longrv=wpn.numerv;
			int wpnheat=wpn._weaponheat;
			double weaponmass=wpn._weaponmass;
			int wpncnt=wpn._weaponcnt;

			LinearLayout row=null;
			if (!editor.ac.IsNonWeapon(wpn.get_mechtech_wpn_id()) || editor.shownonweapons) {
				// duplocs records which locations already have a row, so the first row of each
				// location has no divider.
				duplicatetable=duplocs.get(location)!=null;
				duplocs.put(location, true);
				row=SetRow(wpn,location,wpnedits,(last_bay==wpn._weaponbay),duplicatetable);
		
				// A location without a mapped table makes the lookup fail; the exception is
				// printed and the row is dropped.
				try {((LinearLayout)WEAPONROOT.findViewById(LOCATIONTABLE_IDS.get(location))).addView(row);} catch (Exception ex) { ex.printStackTrace();}
			}
			
			last_bay=wpn._weaponbay;
			wpnedits++;
			last_location=location;
		}
		if (wpnedits>0) SetHeader(last_location);
		selectedloc="";
		selectedweaponbay=-1;
	}

	/**
	 * Previews an external payload row's mass as count times base mass, rounded by RoundToHalfUp.
	 * Payload carries no ammo mass.
	 */
	public void RefreshExternalRow(LinearLayout row,int idx) {
		int cnt=0;
		try {
			cnt=Integer.parseInt(((Spinner)row.findViewById(R.id.bt_weaponcnt_spinner)).getSelectedItem().toString());
		} catch (Exception ex) {
			cnt=editor.aero.get_Aero_weapons().get(idx)._weaponcnt;
		}
		final double basemass=(double)cnt*editor.aero.aeros_weapons.get(idx).basemass;
		double ammomass=0.0;		
		final double sumweaponmass=AeroCommon.RoundToHalfUp(basemass+ammomass,editor.aero.isFractionalaccounting());
		editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(sumweaponmass));
	}

	/**
	 * Builds a payload row on the same layout as weapon rows, with attack values, heat and ammo
	 * hidden. The class cell shows damage and tech rating instead, and delete and modify go
	 * through the editor's external payload calls.
	 */
	public LinearLayout SetExternalRow(final AeroWeapon wpn,final String location,final int idx,boolean wpnbaymarker,boolean duptable) {
		final LinearLayout row=(LinearLayout)View.inflate(getActivity(), R.layout.editor_aeroweapontable_row, null);
		row.setTag(R.id.editorrow_location,location);
		row.setTag(R.id.editorrow_rowtype, "wpn");
		final int viewid=ViewCompat.generateViewId();
		row.setId(viewid);
		wpn.viewID=viewid;
		row.setTag(R.id.editorrow_viewid, viewid);

		if (!duptable) row.findViewById(R.id.divider).setVisibility(View.GONE); 
		
		if (wpn.get_weaponcnt()>0) {
			editor.SetTextField(row.findViewById(R.id.bt_weaponcnt),Integer.toString(wpn.get_weaponcnt()));
			final List<String> cnts=new ArrayList<String>();
			for (int i=1;i<100;i++) cnts.add(Integer.toString(i));
			editor.SetCustomSpinner_w_SimpleDatasource(row.findViewById(R.id.bt_weaponcnt_spinner), Integer.toString(wpn.get_weaponcnt()), cnts);
			((Spinner)row.findViewById(R.id.bt_weaponcnt_spinner)).setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					LinearLayout row=(LinearLayout) parent.getParent().getParent().getParent();
					int idx=editor.aero.getAeroWeaponByViewID(row.getId());
					if (idx>-1) RefreshExternalRow(row,idx);
					else MFCommon.NotifyUser("Something went wrong with ID selection",getActivity());
				}
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else editor.SetTextField(row.findViewById(R.id.bt_weaponcnt),"");
		editor.SetTextField(row.findViewById(R.id.bt_weaponname),wpn.get_weaponname());
		editor.SetTextField(row.findViewById(R.id.bt_weaponclass),"Damage: "+wpn._aerodamage+" | Tech Rating: "+wpn.availability);

		row.findViewById(R.id.bt_weaponsrv).setVisibility(View.GONE); 
		row.findViewById(R.id.bt_weaponmrv).setVisibility(View.GONE);
		row.findViewById(R.id.bt_weaponlrv).setVisibility(View.GONE);
		row.findViewById(R.id.bt_weaponerv).setVisibility(View.GONE); 
		row.findViewById(R.id.bt_weaponsrv_cap).setVisibility(View.GONE);
		row.findViewById(R.id.bt_weaponmrv_cap).setVisibility(View.GONE);
		row.findViewById(R.id.bt_weaponlrv_cap).setVisibility(View.GONE);
		row.findViewById(R.id.bt_weaponerv_cap).setVisibility(View.GONE);
		row.findViewById(R.id.bt_weaponavlabel).setVisibility(View.GONE);
		row.findViewById(R.id.weaponheat_cell).setVisibility(View.GONE);

		editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(wpn.get_weaponmass()));

		row.findViewById(R.id.weaponammo_cell).setVisibility(View.INVISIBLE);
		
		((ImageView)row.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			   	LinearLayout row=(LinearLayout) v.getParent().getParent();
				int idx=editor.aero.getAeroWeaponByViewID(row.getId());
				String loc=row.getTag(R.id.editorrow_location).toString();
				if (idx>-1) editor.DeleteExternalPayload(idx,loc);
				else MFCommon.NotifyUser("Somethings went wrong with ID selection...",getActivity());
			}
		});	
		
		if (wpn._weaponcnt>0) {
			((ImageView)row.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					LinearLayout row=(LinearLayout) v.getParent().getParent();
					int idx=editor.aero.getAeroWeaponByViewID(row.getId());
					String loc=row.getTag(R.id.editorrow_location).toString();
					if (idx>-1) {
						SetExternalRowEditor(true,row,idx,loc);
					} else MFCommon.NotifyUser("Something went wrong with ID selection...",getActivity());
				}
			});	
		} else row.findViewById(R.id.bt_modifyweapon).setVisibility(View.GONE);
		
		((ImageView)row.findViewById(R.id.bt_modifyweapon_ok)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LinearLayout row=(LinearLayout) v.getParent().getParent();
				int idx=editor.aero.getAeroWeaponByViewID(row.getId());
				String loc=row.getTag(R.id.editorrow_location).toString();
				if (idx>-1) {
					int cnt;
					try {
						cnt=Integer.parseInt(((Spinner)row.findViewById(R.id.bt_weaponcnt_spinner)).getSelectedItem().toString());
					} catch (Exception ex) {
						cnt=editor.aero.get_Aero_weapons().get(idx)._weaponcnt;
					}
					// ModifyExternalPayload gets -1 for ammo and false for aft, since payload has
					// neither.
					editor.ModifyExternalPayload(idx, cnt, -1, false);
					editor.SetTextField(row.findViewById(R.id.bt_weaponcnt),Integer.toString(editor.aero.getAeros_weapons().get(idx)._weaponcnt));
					editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(editor.aero.getAeros_weapons().get(idx)._weaponmass));
					SetExternalRowEditor(false,row,idx,loc);
				} else MFCommon.NotifyUser("Something went wrong with ID selection...",getActivity());
			}
		});

		((ImageView)row.findViewById(R.id.bt_modifyweapon_cancel)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final LinearLayout row=(LinearLayout) v.getParent().getParent();
				final int idx=editor.aero.getAeroWeaponByViewID(row.getId());
				if (idx>-1) {
					String loc=row.getTag(R.id.editorrow_location).toString();
					editor.SetTextField(row.findViewById(R.id.bt_weaponmass),numberFormat.format(editor.aero.getAeros_weapons().get(idx)._weaponmass));
					editor.SetCustomSpinner(row.findViewById(R.id.bt_weaponcnt_spinner),Integer.toString(editor.aero.getAeros_weapons().get(idx)._weaponcnt));
					SetExternalRowEditor(false,row,idx,loc);		
				} else MFCommon.NotifyUser("Something when wrong with ID selection...",getActivity());
			}
		});
		return row;
    }
	
	/**
	 * Rebuilds the payload table from every entry whose location contains "Ext", with a divider on
	 * each row after the first.
	 */
	public void RefreshExternalPayloadTable() {
		((LinearLayout)myrootview.findViewById(R.id.payloadtable)).removeAllViews();
    	int wpnedits=0;
		int idx=0;
		for (final AeroWeapon wpn:editor.aero.getAeros_weapons()){
			LinearLayout row=null;
			if (wpn._weaponloc.contains("Ext")) {
				row=SetExternalRow(wpn,"Ext",idx,false,wpnedits>0);
				((LinearLayout)myrootview.findViewById(R.id.payloadtable)).addView(row);
				wpnedits++;
			}
			idx++;
		}
    }	

	/**
	 * The divider is shown when the unit's total externals exceed this entry's count, meaning
	 * other payload is already listed.
	 */
	public void AddExternalPayload(final AeroWeapon wpn,final String location) {
	   	if (wpn!=null) {
	   		boolean duptable=editor.aero.externals>wpn._weaponcnt;
	   		LinearLayout row=SetExternalRow(wpn,location,editor.aero.getAeros_weapons().size()-1,selectedweaponbay>-1,duptable);		
	   		((LinearLayout)myrootview.findViewById(R.id.payloadtable)).addView(row);  
	   		if (!editor.dontresetcount) ((Spinner)myrootview.findViewById(R.id.addammo_cnt)).setSelection(0);
	   	}
	}

	/**
	 * Same mode switch as SetRowEditor, but only for the count and the edit and delete buttons,
	 * since payload rows have no ammo or attack values.
	 */
	public void SetExternalRowEditor(boolean is_editor,LinearLayout row,int idx,String location) {
		row.findViewById(R.id.bt_weaponcnt).setVisibility((is_editor && !Arrays.asList(AeroCommon.ONLY_ONE_EQUIPMENT).contains(editor.aero.getAeros_weapons().get(idx)._mechtech_wpn_id)?View.GONE:View.VISIBLE));
		row.findViewById(R.id.bt_weaponcnt_spinner).setVisibility((is_editor && !Arrays.asList(AeroCommon.ONLY_ONE_EQUIPMENT).contains(editor.aero.getAeros_weapons().get(idx)._mechtech_wpn_id)?View.VISIBLE:View.GONE));

		row.findViewById(R.id.bt_modifyweapon_ok).setVisibility(is_editor?View.VISIBLE:View.GONE);
		row.findViewById(R.id.bt_modifyweapon_cancel).setVisibility(is_editor?View.VISIBLE:View.GONE);

		row.findViewById(R.id.bt_modifyweapon).setVisibility(is_editor?View.GONE:View.VISIBLE);
		row.findViewById(R.id.bt_deleteweapon).setVisibility(!is_editor?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Opens the tab of the weapon's class (0 when the class is empty or unknown) and passes the
	 * name for CheckSelectedWpn. That method matches it against get_wpn_hmpname of the picker
	 * entries.
	 */
	public void SelectWeapon(final AeroWeapon wpn) {
		int tab=wpn.weaponclass==null || wpn.weaponclass.length()<1 || class_to_tab.get(wpn.weaponclass)==null?0:class_to_tab.get(wpn.weaponclass);
		ChangeWeaponSelectTab(tab,wpn._weaponname);
	}
	
	/**
	 * Selects every picker entry whose name matches, so with duplicates the last one wins.
	 * setSelection(i,false) selects without animation, and exceptions are ignored.
	 */
	public void CheckSelectedWpn() {
		if (selectedwpn_name.length()>0){
			try {
				for (int i=0;i<weaponAdapter.getCount();i++) 
					if (weaponAdapter.getItem(i).get_wpn_hmpname().equals(selectedwpn_name)) ((Spinner)myrootview.findViewById(R.id.addweapon_type)).setSelection(i,false);
			} catch (Exception ex) {};
		}
	}

	/**
	 * Ammo choices and masses depend on fractional accounting, so both the tables and the picker
	 * are rebuilt.
	 */
	public void OnFractionalAccountingChange() {
		RefreshWeaponTable();
		ChangeWeaponSelectTab(weaponselect_tab);
	}

	/**
	 * Opens the bay dialog when pos is above -1, otherwise the arc dialog. It lists the affected
	 * entries, and the target spinner offers every location name except Body. Duplicate is
	 * selected first, and OK passes source, target, pos, operation and the remove-source flag to
	 * BayOperation.
	 */
	public void GetCloningDialog(final String loc,final int pos,LinearLayout row) {
		final LinearLayout dialoglayout=(LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.aeroweaponbaydialog,null);		
		AlertDialog.Builder dialog = MFCommon.getDialogBuilder(getActivity());
		int wpnbay=-1;
		int last_bay=-1;
		if (pos>-1) dialog.setTitle("Bay Operations");
		else dialog.setTitle("Arc Operations");

		List<String> loctarget=new ArrayList<String>();
		// Target names come from the tab 0 locations and are turned back into codes with
		// getLocationCode when OK is pressed.
		for (String lc:AeroCommon.getDistroLocations(editor.aero._utype,0)) if (!lc.equals("Body")) loctarget.add(AeroCommon.getLocationName(lc));
		editor.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.clonebay_targetlocation), AeroCommon.getLocationName(loc), loctarget);
		selectedclonebaytab=1;
		selectedclonebayview=R.id.clonebay_duplicatebay;
		dialoglayout.findViewById(R.id.clonebay_duplicatebay).setBackgroundColor(SELECTEDCOLOR);
		if (pos>-1) {
			editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_duplicatebay_label), "Duplicate Bay");
			editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_movebay_label), "Move Bay");
			editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_empty_label), "Delete Bay");
			editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_operation_label), "DUPLICATE WEAPON BAY TO");
			dialoglayout.findViewById(R.id.clonebay_targetlocation_erase).setVisibility(View.GONE);
			editor.SetCheckbox(dialoglayout.findViewById(R.id.clonebay_targetlocation_erase),false);
			} else {
			editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_duplicatebay_label), "Clone Arc");
			editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_movebay_label), "Move Arc");
			editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_empty_label), "Empty Arc");
			editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_operation_label), "DUPLICATE "+loc+" ARC TO");
			dialoglayout.findViewById(R.id.clonebay_targetlocation_erase).setVisibility(View.VISIBLE);
			editor.SetCheckbox(dialoglayout.findViewById(R.id.clonebay_targetlocation_erase),false);
		}
		
		// Each option resets the previously highlighted option through selectedclonebayview,
		// records its operation number and shows or hides the target controls. Empty hides the
		// target, because that operation works on the source itself.
		dialoglayout.findViewById(R.id.clonebay_duplicatebay).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				((LinearLayout)v.getParent()).findViewById(selectedclonebayview).setBackgroundColor(INACTIVECLONEBAYCOLOR);
				selectedclonebaytab=1;
				selectedclonebayview=v.getId();
				v.setBackgroundColor(SELECTEDCOLOR);
				((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_targetlocation).setVisibility(View.VISIBLE);
				((CheckBox)dialoglayout.findViewById(R.id.clonebay_targetlocation_erase)).setVisibility(View.VISIBLE);
				if (pos>-1) editor.SetTextField(((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_operation_label), "DUPLICATE WEAPON BAY TO");
				else editor.SetTextField(((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_operation_label), "DUPLICATE "+loc+" ARC TO");
			}
		});
		dialoglayout.findViewById(R.id.clonebay_movebay).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				((LinearLayout)v.getParent()).findViewById(selectedclonebayview).setBackgroundColor(INACTIVECLONEBAYCOLOR);
				selectedclonebaytab=2;
				selectedclonebayview=v.getId();
				v.setBackgroundColor(SELECTEDCOLOR);
				((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_targetlocation).setVisibility(View.VISIBLE);
				((CheckBox)dialoglayout.findViewById(R.id.clonebay_targetlocation_erase)).setVisibility(View.VISIBLE);
				if (pos>-1) editor.SetTextField(((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_operation_label), "MOVE WEAPON BAY TO");
				else editor.SetTextField(((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_operation_label), "MOVE ALL EQUIPMENT FROM "+loc+" ARC TO");
			}
		});
		dialoglayout.findViewById(R.id.clonebay_empty).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				((LinearLayout)v.getParent()).findViewById(selectedclonebayview).setBackgroundColor(INACTIVECLONEBAYCOLOR);
				selectedclonebaytab=3;
				selectedclonebayview=v.getId();
				v.setBackgroundColor(SELECTEDCOLOR);
				((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_targetlocation).setVisibility(View.GONE);
				((CheckBox)dialoglayout.findViewById(R.id.clonebay_targetlocation_erase)).setVisibility(View.GONE);
				if (pos>-1) editor.SetTextField(((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_operation_label), "DELETE WEAPON BAY");
				else editor.SetTextField(((LinearLayout)v.getParent().getParent()).findViewById(R.id.clonebay_operation_label), "EMPTY "+loc+" ARC");
			}
		});

		String sibytext="SELECTED LOCATION ";
		sibytext+=loc;
		if (pos>-1) {
			// In bay mode only the tapped weapon's bay is listed, and its number appears in the
			// title text.
			wpnbay=editor.aero.getAeros_weapons().get(pos)._weaponbay;
			sibytext+=" - WEAPON BAY #"+Integer.toString(wpnbay);
		}
		editor.SetTextField(dialoglayout.findViewById(R.id.clonebay_selected_location), sibytext);
		
		for (AeroWeapon wpn:editor.aero.get_Aero_weapons()) {
			if (!wpn._weaponloc.equals(loc)) continue;
			if (pos>-1 && wpnbay!=wpn._weaponbay) continue;
			LinearLayout subrow=(LinearLayout)View.inflate(getActivity(), R.layout.aeroweaponbaydialog_row, null);
			// The bay marker shows when an entry shares the bay of the entry above it in the list.
			if (last_bay==wpn._weaponbay) subrow.findViewById(R.id.weaponbaymarker_cell).setVisibility(View.VISIBLE);
			
			if (wpn.get_weaponcnt()>0) editor.SetTextField(subrow.findViewById(R.id.bt_weaponcnt),Integer.toString(wpn.get_weaponcnt()));
			else editor.SetTextField(subrow.findViewById(R.id.bt_weaponcnt),"");
			editor.SetTextField(subrow.findViewById(R.id.bt_weaponname),wpn.get_weaponname());
			if (wpn._baseammo > 0 || Arrays.asList(AeroCommon.AR10_LAUNCHERS).contains(wpn._mechtech_wpn_id)) {
				final String ammotext=Arrays.asList(AeroCommon.SPECAMMO_WEAPONS).contains(wpn.get_mechtech_wpn_id())?editor.ac.getSpecAmmo(wpn):Integer.toString(wpn.get_weaponammo());
				editor.SetTextField(subrow.findViewById(R.id.bt_weaponammo),ammotext);
			} else subrow.findViewById(R.id.weaponammo_cell).setVisibility(View.INVISIBLE);
			editor.SetTextField(subrow.findViewById(R.id.bt_weaponmass),numberFormat.format(wpn.get_weaponmass()));
			SetAV(subrow,wpn.getNumsrv(),wpn.getNummrv(),wpn.getNumlrv(),wpn.getNumerv(),wpn.wpn_scale);			
			editor.SetTextField(subrow.findViewById(R.id.bt_weaponheat),Integer.toString(wpn.get_weaponheat()));								

			last_bay=wpn._weaponbay;
			((LinearLayout)dialoglayout.findViewById(R.id.clonebay_selected_weaponbay_details)).addView(subrow);
		}
		
		dialog.setView(dialoglayout);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Empty (operation 3) targets the source location and always removes the
					// source. Otherwise the target comes from the spinner and removal from the
					// checkbox. Any exception is ignored.
					String targetloc=selectedclonebaytab==3?loc:AeroCommon.getLocationCode(((Spinner)dialoglayout.findViewById(R.id.clonebay_targetlocation)).getSelectedItem().toString());
					boolean removesource=selectedclonebaytab==3?true:((CheckBox)dialoglayout.findViewById(R.id.clonebay_targetlocation_erase)).isChecked();
					editor.BayOperation(loc,targetloc,pos,selectedclonebaytab,removesource);		
				} catch (Exception x) {};
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.show();
	}

}
