package hu.cylevik.mfportable;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor page for the Battletech properties of a support vehicle. All state lives in mf.support;
 * this fragment only mirrors it into widgets and sends changes to the MFSupportEditor activity.
 */
public class SupportEditorBattletechFragment extends Fragment implements Serializable {
	MFSupportEditor	 mf;
	View myrootview;
	/**
	 * Cargo capacity editor mode. It starts false (see the end of onCreateView), and row type 0
	 * bays force it back to false.
	 */
	public boolean cargocap_editorstyle=true;

	List<String> fuel_type;
	List<String> walks;
	List<String> jumps;
	List<String> fuelmass;
	public List<String> enginetypes;
	public List<String> cockpittypes;
	public List<String> armortypes;
	public List<String> armor_tons;
	public List<String> supportcrewaccomodations;
	public List<String> supportcrewtypes;
	public List<SupportCommon.SupportComponent> cargobays;

	public List<String> turrettypes;
	public List<String> turret_multihexes;
	SupportCargoBayListAdapter cargobayadapter;
	public List<String> weapon_multihexes;

	public List<String> lrmfcstypes;
	public List<String> mrmfcstypes;

	public List<String> locations;
	public List<String> ammocounts;
	List<Mechtech_wpn> weapontypes;
	/**
	 * Weapon filter tab: 0 all, 1 energy, 2 ballistic, 3 missile, 4 AP, 5 misc, 6 naval. The tab
	 * number does not follow button order.
	 */
	int weaponselect_tab;
	/**
	 * List position of the weapon being modified; the modify OK button passes it to AddWeapon in
	 * place of -1.
	 */
	int modifyweapon_pos;
	SupportWeaponListAdapter sa2;
	List<Mechtech_ammo> ammotypes;
	SupportAmmoListAdapter sa3;

	LinearLayout summaries;

	/**
	 * Shared formatter, so values written here match the strings the spinners are compared
	 * against.
	 */
	final DecimalFormat dc = MFCommon.dc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated before any lookups; every findViewById below goes through
		// myrootview.
		myrootview =	inflater.inflate(R.layout.supporteditorbattletechfragment, container, false);
		mf = (MFSupportEditor)getActivity();

		try {
			// The menu is tied to the view lifecycle and is shown only while RESUMED, so it goes
			// away with the view and does not pile up on re-creation.
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
					CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					OptionsItemSelected(menuItem);
					// Returning false leaves the item unconsumed, so other providers and the
					// activity still see it.
					return false;
				}

				@Override
				public void onPrepareMenu(@NonNull Menu menu) {
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no support unit there is nothing to bind. The bare view is returned after the
		// dialog, and no listeners are attached.
		if (mf.support==null){
			mf.mfc.ShowDialog("FATAL Error SE-C3: Please contact support if this error persists","error");
			return myrootview;
		}
		//BACKGROUND-banner
		if (!mf.mfc.get_Preference("pref_graphicbanner")){
			myrootview.findViewById(R.id.supportdetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.supportdetailbanner).setBackgroundColor(0xBB000000);
		}else myrootview.findViewById(R.id.supportdetailbanner).setBackgroundResource(R.drawable.supportdetailbackground);

		// An empty listener makes the overlay clickable, so taps on it are consumed instead of
		// reaching the controls underneath.
		myrootview.findViewById(R.id.inactive).setOnClickListener(new OnClickListener() {@Override
			public void onClick(View view) {}});

		if (mf.mfc.get_Preference("pref_balance_armor")){
			((CheckBox)myrootview.findViewById(R.id.balancearmor)).setChecked(true);
		}else {
			((CheckBox)myrootview.findViewById(R.id.balancearmor)).setChecked(false);
		}

		//WALKING
		walks = new ArrayList<String>();
		// Walking MP starts at 1, so a zero value is never offered. If get_walking_max() is below
		// 1, the list is empty.
		for (int i=1;i<=mf.support.get_walking_max();i++) walks.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.walking), mf.dc.format(mf.support.getNum_walking()), walks);
		((Spinner)myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Every spinner and checkbox listener compares the model value with the widget
				// first. Programmatic re-selection during a refresh then does not fire the change
				// handler again and start a loop.
				if (!mf.dc.format(mf.support.getNum_walking()).equals(arg0.getSelectedItem().toString())) mf.OnWalkingChange();
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//RUNNING
		mf.SetTextField(myrootview.findViewById(R.id.running), mf.dc.format(mf.support.getNum_running()));
		//JUMPING
		jumps = new ArrayList<String>();
		// Jumping starts at 0, because no jump jets is a valid choice.
		for (int i=0;i<=mf.support.get_jumping_max();i++) jumps.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumping), mf.dc.format(mf.support.getNum_jumping()), jumps);
		((Spinner)myrootview.findViewById(R.id.jumping)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Jump changes go through the same OnWalkingChange handler as walking.
				if (!mf.dc.format(mf.support.getNum_jumping()).equals(arg0.getSelectedItem().toString())) mf.OnWalkingChange();
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//ENGINES
		enginetypes = mf.sc.getEnginetypes(mf.support.supportconfig, mf.support.equipment_rating.tech_level, mf.support.chassismods);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.enginetype), mf.sc.EnginetypeToName(mf.support.get_enginetype()), enginetypes);
		((Spinner)myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The spinner was seeded with EnginetypeToName(...). The guard compares the
				// selected text with get_enginetype() directly.
				if (!mf.support.get_enginetype().equals(arg0.getSelectedItem().toString())) mf.OnEngineChange(arg0.getSelectedItem().toString());
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//rating
		mf.SetTextField(myrootview.findViewById(R.id.movement_factor), mf.dc.format(mf.support.movement_factor));
		//component
		mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger), !mf.support.get_enginespec().equals("N/A"));
		((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isSupercharger()!=arg1) mf.OnEngineComponentChange();
			}});
		//FUELS
		fuelmass = new ArrayList<String>();
		// Fuel mass runs in 0.5 t steps up to the vehicle mass; mass 3 gives 0.5, 1, …, 3 (6
		// entries). 0.5 is exact in binary, so the running sum does not drift.
		for (double i=0.5;i<=mf.support.get_mass();i+=0.5) fuelmass.add(mf.dc.format(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fuelmass),
				mf.dc.format(mf.support.get_fuelmass()), fuelmass);
		((Spinner)myrootview.findViewById(R.id.fuelmass)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Any "t" or "kg" suffix is stripped so the text parses as a plain number.
				if (!mf.dc.format(mf.support.get_fuelmass()).equals(arg0.getSelectedItem().toString()))
					mf.OnFuelmassChange(Double.parseDouble(arg0.getSelectedItem().toString().replace("t", "").replace("kg", "").trim()));
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.fuelmass)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			// Default dialog: 5 digits with one decimal, stepping the decimal by 0 or 5, i.e. half
			// tons.
			String[] steps = new String[] {"0", "5"};
			int fieldlength=5;
			int decimal=1;
			// Small size class: 4 whole digits and free decimal steps.
			if(mf.support.supportconfig.sizeclass.equals("Small")){
				fieldlength=4;
				decimal=0;
				steps = new String[0];
			}
			MFCommon.OpenNumberEditDialog(getActivity(), "Fuel Mass", "Use spinners to set fuel mass in tons", fieldlength, decimal,
					mf.support.get_fuelmass(), steps, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
				// A value is accepted only if it is strictly below the total mass and differs from
				// the current fuel mass. Anything else is dropped silently.
				if (value<mf.support.get_mass() && value!=mf.support.get_fuelmass()){
					mf.OnFuelmassChange(value);
				}}});
			return true; }});
		((EditText)myrootview.findViewById(R.id.fuelmass_edit)).setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_NEXT)
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					// Shift+Enter returns false, so the default editor handling applies.
					if ((event == null) || !event.isShiftPressed()) {
						String num = v.getText().toString();
						// Empty text and an unchanged value are skipped. Only a new number reaches
						// OnFuelmassChange.
						if (num != null && num.length()>0 && !num.equals(mf.dc.format(mf.support.get_fuelmass()))){
							mf.OnFuelmassChange(Double.parseDouble(num));
						}
						// Focus is cleared and the keyboard hidden, so the field stops editing
						// after the action.
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.fuelmass_edit).getWindowToken(), 0);
						return true; } } return false; } });
		((EditText)myrootview.findViewById(R.id.fuelmass_edit)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			String[] steps = new String[] {"0", "5"};
			int fieldlength=5;
			int decimal=1;
			String which = "in tons";
			double value = mf.support.get_fuelmass();
			if(mf.support.supportconfig.sizeclass.equals("Small")){
				fieldlength=4;
				decimal=0;
				which="in kg";
				steps = new String[0];
				// Small vehicles are edited in kilograms: 0.25 t is shown as 250.
				value = mf.support.get_fuelmass()*1000; }
			MFCommon.OpenNumberEditDialog(getActivity(), "Fuel Mass", "Use spinners to set fuel mass "+which, fieldlength, decimal,
					value, steps, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
						// The dialog result is converted back to tons: 250 kg becomes 0.25 t
						// before the mass check.
						if(mf.support.supportconfig.sizeclass.equals("Small")){ value = value*0.001; }
						if (value<mf.support.get_mass() && value!=mf.support.get_fuelmass()){
							// The text field is updated before the change handler, in the unit
							// getMassUnit chooses.
							mf.SetTextField(myrootview.findViewById(R.id.fuelmass_edit), getMassUnit(value, false));
							mf.OnFuelmassChange(value);
					}}});
			return true; }});
		//FUEL TYPE
		fuel_type = new ArrayList<String>();
		// Fuel choices come from the engine's fueltype list, so only that engine's fuels are
		// offered.
		for (String s : mf.support.supportengine.fueltype) fuel_type.add(s);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fuel_type),
		mf.support.fuel_type, fuel_type);
		((Spinner)myrootview.findViewById(R.id.fuel_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.fuel_type.equals(arg0.getSelectedItem().toString())) {
					// A fuel type change is passed on through the fuel mass handler with the
					// unchanged fuel mass.
					mf.OnFuelmassChange(mf.support._fuelmass); } 	} 	@Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//HEATSINKS
		mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.support.get_heatsink_capacity()));
		//CHASSIS MODS
		myrootview.findViewById(R.id.chassismods_add).setOnClickListener(new OnClickListener() { @Override public void onClick(View paramAnonymousView) {
			mf.AddChassisMod();	}});


        //COCKPITS
		cockpittypes = mf.sc.getCockpits(mf.support.getTechbase(), mf.support.getRuleslevel(), mf.support.supportconfig);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.cockpit), mf.support.getCockpittype(), cockpittypes);
		((Spinner)myrootview.findViewById(R.id.cockpit)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.getCockpittype().equals(((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString()))
					mf.OnCockpitTypeChanged(((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString());} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), mf.dc.format(mf.support.get_cockpitmass()));
		mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management), mf.mfc.get_Preference("support_automatic_crew_management"));
		((CheckBox)myrootview.findViewById(R.id.automatic_crew_management)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				// The preference is stored before OnCrewChange runs, so the recalculation sees the
				// new setting.
				if (mf.mfc.get_Preference("support_automatic_crew_management")!=arg1) {
					mf.mfc.set_Preference("support_automatic_crew_management",arg1);
					mf.OnCrewChange();
				}
			}});
		// Each minimum-crew label doubles as a button that adds that crew category with its
		// default settings.
		mf.SetTextField(myrootview.findViewById(R.id.minbasecrew), Integer.toString(mf.support.mincrew)+" crew");
		myrootview.findViewById(R.id.minbasecrew).setOnClickListener(new OnClickListener() {@Override public void onClick(View view) {
			mf.AddDefaultCrew("Crew", true);	}});

		mf.SetTextField(myrootview.findViewById(R.id.mingunners), Integer.toString(mf.support.gunners)+" gunners");
		myrootview.findViewById(R.id.mingunners).setOnClickListener(new OnClickListener() {@Override public void onClick(View view) {
			mf.AddDefaultCrew("Gunners", true);	}});

		mf.SetTextField(myrootview.findViewById(R.id.minofficers), Integer.toString(mf.support.officers)+" officers");
		myrootview.findViewById(R.id.minofficers).setOnClickListener(new OnClickListener() {@Override public void onClick(View view) {
			mf.AddDefaultCrew("Officers", true);	}});

		mf.SetTextField(myrootview.findViewById(R.id.mineqcrew), Integer.toString(mf.support.mineq_crew)+" specialist");
		myrootview.findViewById(R.id.mineqcrew).setOnClickListener(new OnClickListener() {@Override public void onClick(View view) {
			mf.AddDefaultCrew("Specialists", true);	}});

		mf.SetTextField(myrootview.findViewById(R.id.minrobots), Integer.toString(mf.support.minrobot_crew)+" Automation and Maintenance");
		myrootview.findViewById(R.id.minrobots).setOnClickListener(new OnClickListener() {@Override public void onClick(View view) {
			mf.AddDefaultCrew("Automation and Maintenance", true);	}});

		//ADD
		List<String> supportcrewoptions = new ArrayList<String>();
		// Crew counts 1 to 5000; zero is not offered.
		for (int i=1;i<=5000;i++) supportcrewoptions.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcrew_cnt), "1", supportcrewoptions);

		supportcrewtypes = mf.sc.getSupportCrewTypes();
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addcrew_name), "", supportcrewtypes);
		((Spinner)myrootview.findViewById(R.id.addcrew_name)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The selected position indexes mf.sc.supportcrewtypes. The spinner list from
				// getSupportCrewTypes() must keep the same order.
				SupportCommon.SupportCrewType ct = mf.sc.supportcrewtypes.get(((Spinner)myrootview.findViewById(R.id.addcrew_name)).getSelectedItemPosition());
				// The accommodation for this crew type at the vehicle's mass is preselected.
				SupportCommon.SupportCrewAccomodation ca = mf.sc.getSupportAccomodation(ct.mechtech_wpn_id, mf.support._mass);
				mf.SetCustomSpinner(myrootview.findViewById(R.id.addcrew_accomodation), ca.accomodation);} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		supportcrewaccomodations = mf.sc.getSupportCrewAccomodations();
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addcrew_accomodation), "", supportcrewaccomodations);
		myrootview.findViewById(R.id.addcrew).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			SupportCommon.SupportCrewType ct = mf.sc.getSupportCrewType(((Spinner)myrootview.findViewById(R.id.addcrew_name)).getSelectedItem().toString());
			SupportCommon.SupportCrewAccomodation ca = mf.sc.getSupportAccomodation(((Spinner)myrootview.findViewById(R.id.addcrew_accomodation)).getSelectedItem().toString());
			int cnt=1;
			// A count that fails to parse falls back to 1.
			try{cnt=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addcrew_cnt)).getSelectedItem().toString());}catch (Exception ignored){}
			mf.AddCrew(ct.crewname, cnt, ca.mechtech_wpn_id); }});







		//ARMOR
		armortypes = mf.sc.getArmortypes(mf.support.techbase_armor, mf.support.rating_internal,
				((SupportDetail)mf.support).ruleslevel, mf.support.rating_armor, mf.support._chassis_modifications);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type), NormalizeMixed(mf.support.get_armor_type()), armortypes);
		((Spinner)myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.get_armor_type().equals(arg0.getSelectedItem().toString()))
					mf.OnArmorTypeChange(arg0.getSelectedItem().toString());} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		armor_tons = new ArrayList<String>();
		// Armor tonnage spinner: 0 to 19.5 in 0.5 t steps (40 entries). Larger values can only be
		// set through the long-click dialog.
		for (double i=0;i<20f;i+=0.5) armor_tons.add(mf.dc.format(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_tonnage),
				mf.dc.format(mf.support.get_armor_tonnage()), armor_tons);

		((Spinner)myrootview.findViewById(R.id.armor_tonnage)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!arg0.getSelectedItem().toString().equals(mf.dc.format(mf.support.get_armor_tonnage())))
					mf.OnArmorMassChange(Double.parseDouble(arg0.getSelectedItem().toString()));	} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.armor_tonnage)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {
				// Errors while opening the dialog are swallowed, so a long click never ends in a
				// crash.
				MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR WEIGHT","Use spinners to set armor weight (max " +dc.format(mf.support.get_maxarmor_tons())+ "tons)",
						(int) Math.ceil(Math.log10 (mf.support.get_maxarmor_tons()))+1, 1,
						mf.support.get_armor_tonnage(), new String[] {"0","5"}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
					if (value!=mf.support.get_armor_tonnage()){
						// The spinner is set to the new value before OnArmorMassChange runs.
						mf.SetCustomSpinner(v, dc.format(value));
						mf.OnArmorMassChange(value);
					}}});
			} catch (Exception ignored) { }
			return true; }});

		mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.support.get_armor_points()));
		mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.support.get_armor_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.support.getArmor_points_remaining()));
		mf.SetCheckbox(myrootview.findViewById(R.id.armored_motive_system), mf.support.isArmored_motive_system());
		((CheckBox)myrootview.findViewById(R.id.armored_motive_system)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isArmored_motive_system()!=arg1) mf.OnComponentChange();
			}});
		//INTERNALS
		mf.SetTextField(myrootview.findViewById(R.id.ifront), Integer.toString(mf.support.get_ifront()));
		mf.SetTextField(myrootview.findViewById(R.id.ileft), Integer.toString(mf.support.get_ileft()));
		mf.SetTextField(myrootview.findViewById(R.id.iright), Integer.toString(mf.support.get_iright()));
		mf.SetTextField(myrootview.findViewById(R.id.irleft), Integer.toString(mf.support.get_irear()));
		mf.SetTextField(myrootview.findViewById(R.id.irright), Integer.toString(mf.support.get_iright()));
		mf.SetTextField(myrootview.findViewById(R.id.irear), Integer.toString(mf.support.get_irear()));
		mf.SetTextField(myrootview.findViewById(R.id.irotor), Integer.toString(mf.support.get_irotor()));
		// Fills the per-location armor spinners before their listeners are attached below.
		SetArmorSpinners();
		((Spinner)myrootview.findViewById(R.id.afront)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_afront()).equals(arg0.getSelectedItem().toString()))
					mf.OnArmorPointsChange("afront");} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.afront)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {
				MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR POINTS","Use spinners to set armor points (max "
							+dc.format(mf.support.get_afront()+mf.support.get_maxarmor()-mf.support.get_armor_points())+")",
						(int) Math.ceil(Math.log10 (mf.support.get_maxarmor())), 0,
						mf.support.get_afront(), new String[] {}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
					if (value!=mf.support.get_afront()){
						// The spinner is set first. The change handler gets only the location
						// name, not the value.
						mf.SetCustomSpinner(v, dc.format(value));
						mf.OnArmorPointsChange("afront");
					}}});
			} catch (Exception ignored) { }
			return true; }});

		((Spinner)myrootview.findViewById(R.id.aleft)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_aleft()).equals(arg0.getSelectedItem().toString())){
					// With balance armor on, the same position is selected on the opposite side.
					// This copies the position, not the text, so both side spinners must list the
					// same values in the same order.
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) ((Spinner)myrootview.findViewById(R.id.aright)).setSelection(arg2,false);
					mf.OnArmorPointsChange("aleft");
				} } @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.aleft)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR POINTS","Use spinners to set armor points (max "+
				dc.format(mf.support.get_aleft()+(mf.support.get_maxarmor()-mf.support.get_armor_points())/2)+")",
					(int) Math.ceil(Math.log10 (mf.support.get_maxarmor())), 0,
					mf.support.get_aleft(), new String[] {}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
				if (value!=mf.support.get_aleft()){
					mf.SetCustomSpinner(v, dc.format(value));
					// The point count is used as a spinner position. This holds only while the
					// list runs 0, 1, 2, … from position 0.
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) ((Spinner)myrootview.findViewById(R.id.aright)).setSelection((int)value,false);
					mf.OnArmorPointsChange("aleft");
				}}});
			} catch (Exception ignored) { }
			return true; }});

		((Spinner)myrootview.findViewById(R.id.aright)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_aright()).equals(arg0.getSelectedItem().toString())){
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) ((Spinner)myrootview.findViewById(R.id.aleft)).setSelection(arg2,false);
					mf.OnArmorPointsChange("aright");
				} } @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.aright)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR POINTS","Use spinners to set armor points (max "+
				dc.format(mf.support.get_aright()+(mf.support.get_maxarmor()-mf.support.get_armor_points())/2)+")",
					(int) Math.ceil(Math.log10 (mf.support.get_maxarmor())), 0,
					mf.support.get_aright(), new String[] {}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
				if (value!=mf.support.get_aright()){
					mf.SetCustomSpinner(v, dc.format(value));
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) ((Spinner)myrootview.findViewById(R.id.aleft)).setSelection((int)value,false);
					mf.OnArmorPointsChange("aright");
				}}});
			} catch (Exception ignored) { }
			return true; }});

		((Spinner)myrootview.findViewById(R.id.arleft)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_arleft()).equals(arg0.getSelectedItem().toString())){
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) ((Spinner)myrootview.findViewById(R.id.arright)).setSelection(arg2,false);
					mf.OnArmorPointsChange("arleft");
				} } @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.arleft)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR POINTS","Use spinners to set armor points (max "+
				dc.format(mf.support.get_arleft()+(mf.support.get_maxarmor()-mf.support.get_armor_points())/2)+")",
					(int) Math.ceil(Math.log10 (mf.support.get_maxarmor())), 0,
					mf.support.get_arleft(), new String[] {}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
				if (value!=mf.support.get_arleft()){
					mf.SetCustomSpinner(v, dc.format(value));
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) ((Spinner)myrootview.findViewById(R.id.arright)).setSelection((int)value,false);
					mf.OnArmorPointsChange("arleft");
				}}});
			} catch (Exception ignored) { }
			return true; }});

		((Spinner)myrootview.findViewById(R.id.arright)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_arright()).equals(arg0.getSelectedItem().toString())){
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) ((Spinner)myrootview.findViewById(R.id.arleft)).setSelection(arg2,false);
					mf.OnArmorPointsChange("arright");
				} } @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.arright)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR POINTS","Use spinners to set armor points (max "+
				dc.format(mf.support.get_arright()+(mf.support.get_maxarmor()-mf.support.get_armor_points())/2)+")",
					(int) Math.ceil(Math.log10 (mf.support.get_maxarmor())), 0,
					mf.support.get_arright(), new String[] {}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
				if (value!=mf.support.get_arright()){
					mf.SetCustomSpinner(v, dc.format(value));
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) ((Spinner)myrootview.findViewById(R.id.arleft)).setSelection((int)value,false);
					mf.OnArmorPointsChange("arright");
				}}});
			} catch (Exception ignored) { }
			return true; }});

		((Spinner)myrootview.findViewById(R.id.arear)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_arear()).equals(arg0.getSelectedItem().toString()))
					mf.OnArmorPointsChange("arear");} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.arear)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR POINTS","Use spinners to set armor points (max "+
				dc.format(mf.support.get_arear()+(mf.support.get_maxarmor()-mf.support.get_armor_points()))+")",
					(int) Math.ceil(Math.log10 (mf.support.get_maxarmor())), 0,
					mf.support.get_arear(), new String[] {}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
				if (value!=mf.support.get_arear()){
					mf.SetCustomSpinner(v, dc.format(value));
					mf.OnArmorPointsChange("arear");
				}}});
			} catch (Exception ignored) { }
			return true; }});

		((Spinner)myrootview.findViewById(R.id.arotor)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_arotor()).equals(arg0.getSelectedItem().toString()))
					mf.OnArmorPointsChange("arotor");	} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});

		//TURRET
		turrettypes = mf.sc.getSupportTurrets(mf.support.supportconfig, ((SupportDetail)mf.support).ruleslevel, mf.support.turrets, mf.support.max_turret_count);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addturret_type), "", turrettypes);
		myrootview.findViewById(R.id.addturret).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			SupportCommon.SupportTurretType t = mf.sc.getSupportTurretType(((Spinner)myrootview.findViewById(R.id.addturret_type)).getSelectedItem().toString());
			String multiHex = "";
			// A multi-hex location is read only when its cell is shown; otherwise it stays "".
			if (myrootview.findViewById(R.id.addturret_multihex_cell).getVisibility()==View.VISIBLE)
				multiHex = ((Spinner)myrootview.findViewById(R.id.addturret_multihex_location)).getSelectedItem().toString();
			int armor=0;
			// Armor that fails to parse falls back to 0.
			try { armor=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addturret_armor)).getSelectedItem().toString());}catch (Exception ignored){}
			mf.AddTurret(t, armor, multiHex); }});
		//multi-hex
		turret_multihexes = new ArrayList<String>();
		// Multi-hex turret locations T1 to T9.
		for (int i=1;i<=9;i++) turret_multihexes.add("T"+Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addturret_multihex_location), "T1", turret_multihexes);

        //CARGO BAYS
		cargobays = mf.sc.getCargoBays(mf.support.getTechbase(), mf.support.getRuleslevel(), mf.support.supportconfig, mf.support._mass);
        cargobayadapter = new SupportCargoBayListAdapter(getActivity(), R.layout.weaponlist_item, cargobays,
				mf.support.getTechbase(), mf.support.getTechbase_internal());
        ((Spinner)myrootview.findViewById(R.id.addcargobay_type)).setAdapter(cargobayadapter);
		((Spinner)myrootview.findViewById(R.id.addcargobay_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row type 0 uses the fixed capacity spinner and forces tonnage mode. Row type 1
				// uses the free edit field and offers the mode toggle. Other row types leave the
				// widgets as they are.
				switch(SupportCommon.getCargoBayRowtype(cargobays.get(arg0.getSelectedItemPosition()).name)){
					case 0:
						myrootview.findViewById(R.id.addcargobay_capacity_spinner).setVisibility(View.VISIBLE);
						myrootview.findViewById(R.id.addcargobay_capacity_edit).setVisibility(View.GONE);
						myrootview.findViewById(R.id.cargocap_editorstyle).setVisibility(View.GONE);
						cargocap_editorstyle = false;
						ChangeCargoCapEditors(cargocap_editorstyle);
						break; case 1:
						myrootview.findViewById(R.id.addcargobay_capacity_spinner).setVisibility(View.GONE);
						myrootview.findViewById(R.id.addcargobay_capacity_edit).setVisibility(View.VISIBLE);
						myrootview.findViewById(R.id.cargocap_editorstyle).setVisibility(View.VISIBLE);
						ChangeCargoCapEditors(cargocap_editorstyle);
						// A standard cargo bay is prefilled with all free tonnage. Small vehicles
						// get kilograms, so 0.4 free tons shows as 400.
						if (cargobays.get(arg0.getSelectedItemPosition()).name.contains("Cargo Bay (Standard)")){
							mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit),
									dc.format(mf.support.getFreetons()*(mf.support.isSmallsize()?1000:1))); }}
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});

		List<String> capacities = new ArrayList<String>();
		// Fixed bay capacities 1 to 999 in steps of 1.
		for (double i=1;i<1000;i+=1.0) capacities.add(mf.dc.format(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcargobay_capacity_spinner), "1", capacities);
		((Spinner)myrootview.findViewById(R.id.addcargobay_capacity_spinner)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			MFCommon.OpenNumberEditDialog(getActivity(), "CAPACITY","Use spinners to set bay capacity", 4, 0,
				Double.parseDouble(((Spinner)myrootview.findViewById(R.id.addcargobay_capacity_spinner)).getSelectedItem().toString().replace("t","")), new String[] {},
				new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
					mf.SetCustomSpinner(myrootview.findViewById(R.id.addcargobay_capacity_spinner), mf.dc.format(value)); } });
			return true; }});
		mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), "1.0");
		((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_NEXT)
						|| ((event != null)
						&& (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if ((event == null) || !event.isShiftPressed()) {
						double value = 0;
						// Unparseable text counts as 0. The result is then clamped to 0…vehicle
						// mass, so 35 on a 20 t vehicle becomes 20.
						try {	value = Double.parseDouble(((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString()); } catch (Exception ignored){}
						if (value<0) value=0;
						if (value>mf.support.get_mass()) value=mf.support.get_mass();
						mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), dc.format(value));
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.addcargobay_capacity_edit).getWindowToken(), 0);
						return true; } } return false; } });
		((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			// Seven digits with one decimal. The field is always reformatted by dc, so its text
			// parses.
			MFCommon.OpenNumberEditDialog(getActivity(), "BAY CAPACITY","Use spinners to set bay capacity", 7, 1,
					Double.parseDouble(((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString()), new String[] {},
					new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
						// Only the upper bound is enforced here; the dialog supplies the lower
						// one.
						if (value>mf.support.get_mass()) value=mf.support.get_mass();
						mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), dc.format(value)); } });
			return true; }});

		myrootview.findViewById(R.id.addcargobay).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			AddCargoBay(0); }});
		myrootview.findViewById(R.id.cargocap_editorstyle).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			// The mode flips first, then the detail refreshes so the shown values use the new
			// mode.
			ChangeCargoCapEditors(!cargocap_editorstyle);
			RefreshDetail(true, false); }});
		myrootview.findViewById(R.id.cargocap_editor_tons).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { ChangeCargoCapEditors(!cargocap_editorstyle); RefreshDetail(true, false); }});
		myrootview.findViewById(R.id.cargocap_editor_cap).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { ChangeCargoCapEditors(!cargocap_editorstyle); RefreshDetail(true, false); }});
		// Tonnage mode is the starting state, whatever the field was initialised to.
		ChangeCargoCapEditors(false);

        //ADVANCED FCS
        String[] fcst = {"None", "Basic Fire Control", "Advanced Fire Control"};
        // These fixed names must match the stored fire_control_computer strings, or the spinner
        // will not preselect.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fire_control_computer), mf.support.fire_control_computer, Arrays.asList(fcst));
		((Spinner)myrootview.findViewById(R.id.fire_control_computer)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.fire_control_computer.equals(arg0.getSelectedItem().toString())) mf.OnComponentChange();
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp), mf.support.isTarcomp());
        mf.SetTextField(myrootview.findViewById(R.id.tarcomp_crits), Integer.toString(mf.support.get_tarcomp_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.tarcomp_mass), mf.dc.format(mf.support.get_tarcomp_mass()));
		((CheckBox)myrootview.findViewById(R.id.tarcomp)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isTarcomp()!=arg1) mf.OnTarcompChange();
			}});
		//BLUESHIELD
		mf.SetCheckbox(myrootview.findViewById(R.id.blueshield), mf.support.isBlueshield());
		mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits), Integer.toString(mf.support.get_blueshield_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass), mf.dc.format(mf.support.get_blueshield_mass()));
		((CheckBox)myrootview.findViewById(R.id.blueshield)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isBlueshield()!=arg1) mf.OnBlueShieldChange();
			}});
		//MAST
		mf.SetCheckbox(myrootview.findViewById(R.id.mast_eq), mf.support.isMast_eq());
		mf.SetTextField(myrootview.findViewById(R.id.mast_eq_crits), Integer.toString(mf.support.get_mast_eq_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.mast_eq_mass), mf.dc.format(mf.support.get_mast_eq_mass()));
		((CheckBox)myrootview.findViewById(R.id.mast_eq)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isMast_eq()!=arg1) mf.OnMastChange();
			}});
		//SPONSON TURRET
		mf.SetCheckbox(myrootview.findViewById(R.id.sponsonturret), mf.support.isSponsonturret());
		mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_crits), Integer.toString(mf.support.getSponsonturret_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_mass), mf.dc.format(mf.support.getSponsonturret_mass()));
		((CheckBox)myrootview.findViewById(R.id.sponsonturret)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isSponsonturret()!=arg1) mf.OnSponsonTurretChange();
			}});
		//PINTLE MOUNT
		mf.SetCheckbox(myrootview.findViewById(R.id.pintlemount), mf.support.isPintle_mount());
		mf.SetTextField(myrootview.findViewById(R.id.pintlemount_mass), mf.dc.format(mf.support.getPintle_mount_mass()));
		((CheckBox)myrootview.findViewById(R.id.pintlemount)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isPintle_mount()!=arg1) mf.OnPintleMountChange();
			}});
		//LOCK TURRETS
		mf.SetCheckbox(myrootview.findViewById(R.id.lock_turrets), mf.support.lockedturret);
		((CheckBox)myrootview.findViewById(R.id.lock_turrets)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isLockedturret()!=arg1) mf.OnTurretLock();
			}});
		// Turret locking applies only to omni vehicles that have at least one turret or a sponson
		// turret.
		if ((mf.support.isOmni() && (mf.support.isTurret1() || mf.support.isTurret2() || mf.support.isSponsonturret()))){
			myrootview.findViewById(R.id.turretlock_row).setVisibility(View.VISIBLE);
		}else{
			myrootview.findViewById(R.id.turretlock_row).setVisibility(View.GONE);
		}

        //CASE
        mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits), Integer.toString(mf.support.get_case_eq_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.case_eq_mass), mf.dc.format(mf.support.get_case_eq_mass()));
		mf.SetCheckbox(myrootview.findViewById(R.id.case_eq), mf.support.isCase_eq());
		((CheckBox)myrootview.findViewById(R.id.case_eq)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.support.isCase_eq()!=arg1) mf.OnCaseChange();
			}});

		//LRM FCS TYPE
		lrmfcstypes = mf.sc.getLrmfcstypes(mf.support.getTechbase_targeting(), mf.support.getRuleslevel(), mf.support.get_config());
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcslrm), mf.support.getLrmfcstype(), lrmfcstypes);
		((Spinner)myrootview.findViewById(R.id.fcslrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.getLrmfcstype().equals(arg0.getSelectedItem().toString())) {
					// Available weapons depend on the FCS type, so the current tab is reloaded
					// after the change.
					mf.OnFCSChange("LRM"); ChangeWeaponSelectTab(weaponselect_tab); } 	} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//MML FCS TYPE
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcsmml), mf.support.getMmlfcstype(), lrmfcstypes);
		((Spinner)myrootview.findViewById(R.id.fcsmml)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.getMmlfcstype().equals(arg0.getSelectedItem().toString())) {
					mf.OnFCSChange("MML"); ChangeWeaponSelectTab(weaponselect_tab); } 	} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//SRM FCS TYPE
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcssrm), mf.support.getSrmfcstype(), lrmfcstypes);
		((Spinner)myrootview.findViewById(R.id.fcssrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.getSrmfcstype().equals(arg0.getSelectedItem().toString())) {
					mf.OnFCSChange("SRM"); ChangeWeaponSelectTab(weaponselect_tab); } 	} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//MRM FCS TYPE
		mrmfcstypes = mf.sc.getMrmfcstypes(mf.support.getTechbase_targeting(), mf.support.getRuleslevel(), mf.support.get_config());
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcsmrm), mf.support.getMrmfcstype(), mrmfcstypes);
		((Spinner)myrootview.findViewById(R.id.fcsmrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.getMrmfcstype().equals(arg0.getSelectedItem().toString())) {
					mf.OnFCSChange("MRM"); ChangeWeaponSelectTab(weaponselect_tab); } 	} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});

		myrootview.findViewById(R.id.weaponselect_all).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			// Each tab button reloads only when switching to a different tab.
			if (weaponselect_tab != 0) ChangeWeaponSelectTab(0); } });
		myrootview.findViewById(R.id.weaponselect_energy).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			if (weaponselect_tab != 1) ChangeWeaponSelectTab(1); } });
		myrootview.findViewById(R.id.weaponselect_ballistic).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			if (weaponselect_tab != 2) ChangeWeaponSelectTab(2); } });
		myrootview.findViewById(R.id.weaponselect_missile).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			if (weaponselect_tab != 3) ChangeWeaponSelectTab(3); } });
		myrootview.findViewById(R.id.weaponselect_ap).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			if (weaponselect_tab != 4) ChangeWeaponSelectTab(4); } });
		myrootview.findViewById(R.id.weaponselect_naval).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			if (weaponselect_tab != 6) ChangeWeaponSelectTab(6); } });
		myrootview.findViewById(R.id.weaponselect_misc).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			if (weaponselect_tab != 5) ChangeWeaponSelectTab(5); } });

		List<String> weaponcnts = new ArrayList<String>();
		// Weapon counts 0 to 500.
		for (int i=0;i<=500;i++) weaponcnts.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt), "1", weaponcnts);
		((Button)myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			int id = weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
			mf.mfc.ShowRules(id); } });
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			int id = weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
			mf.mfc.ShowRules(id);
			return true; } });

		// Locations are built for weaponselect_tab as it stands now. Turret, sponson, pintle, mast
		// and VTOL options come from the current configuration.
		locations = mf.sc.getLocations(mf.support.supportconfig, mf.support.turrets.size(),
				mf.support.isSponsonturret(), mf.support.isPintle_mount(), mf.support.isMast_eq(),
				mf.support.get_config().contains("VTOL"), weaponselect_tab);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_location), "Body", locations);
		((Spinner)myrootview.findViewById(R.id.addweapon_location)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String loc = arg0.getSelectedItem().toString();
				// Rear mounting is offered only for side and wing locations on Wing or Airship
				// configurations.
				if ((mf.support.supportconfig.name.contains("Wing") || mf.support.supportconfig.name.contains("Airship")) &&
						(loc.contains("Left") || loc.contains("Right") || loc.contains("LW") || loc.contains("RW"))){
					myrootview.findViewById(R.id.addweapon_rear).setVisibility(View.VISIBLE);
				}else{
					myrootview.findViewById(R.id.addweapon_rear).setVisibility(View.GONE);
				}
				//MULTIHEX LOCATION TEST
				if (loc.contains("Turret") && mf.support.hexes>1){
					for (SupportDetail.SupportTurret t : mf.support.getTurrets()) if (t.loc_code.equals(loc)) {
						mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_multihex_location), t.hex); } }
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});

		weapon_multihexes = new ArrayList<String>();
		// "-" means no hex; the add and modify handlers turn it into "".
		weapon_multihexes.add("-");
		for (int i=1;i<=9;i++) weapon_multihexes.add("T"+Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_multihex_location), "T1", weapon_multihexes);

		ammocounts = new ArrayList<String>();
		// Starts empty with its cell hidden. RefreshAmmo fills it per weapon.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo), "1", ammocounts);
		myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);

		weapontypes = MFSupportEditor.db.getSupportWeapons(0, mf.support.getRuleslevel(), mf.support.getTechbase(),
				mf.support.get_config(), mf.support.isSmallsize());
		sa2 = new SupportWeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes,
				mf.support.getTechbase(), mf.support.getTechbase_internal());
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setAdapter(sa2);
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				RefreshAmmo(arg2);
				int id = weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
				// Equipment listed in ONLY_ONE_EQUIPMENT is fixed at count 1: the spinner is
				// hidden, set to "1", and a static label is shown instead.
				if (Arrays.asList(SupportCommon.ONLY_ONE_EQUIPMENT).contains(id)){
					myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.GONE);
					mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt),"1");
					myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.VISIBLE);
				}else{
					myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.VISIBLE);
					myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.GONE);
				}
			}
			@Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});

		((ImageButton)myrootview.findViewById(R.id.addweapon)).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			int wcnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
			int ammocnt = 0;
			// Ammo is read only when the ammo cell is shown; otherwise 0 is passed.
			if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility()==View.VISIBLE)
				ammocnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
			int pos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
			String location = ((Spinner)myrootview.findViewById(R.id.addweapon_location)).getSelectedItem().toString();
			int id = weapontypes.get(pos).get_id();
			// Rear-mounted weapons are marked by appending "(R)" to the location.
			if (((CheckBox)myrootview.findViewById(R.id.addweapon_rear)).isChecked()) location+="(R)";
			String multiHex="";
			if (mf.support.hexes>1 && myrootview.findViewById(R.id.addweapon_multihex_cell).getVisibility()==View.VISIBLE){
				multiHex = ((Spinner)myrootview.findViewById(R.id.addweapon_multihex_location)).getSelectedItem().toString();
				if (multiHex.equals("-")) multiHex="";
				//a turret weapon takes the hex of its turret
				if (location.contains("Turret")){
					for (SupportDetail.SupportTurret t : mf.support.getTurrets()) if (t.loc_code.equals(location)) {
						multiHex = t.hex; } }
			}
			// -1 adds a new entry. The modify handler passes modifyweapon_pos to replace an
			// existing one.
			AddWeapon( wcnt, location, multiHex, id, pos, ammocnt, -1); }});
		((ImageButton)myrootview.findViewById(R.id.modifyweapon_okbutton)).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			int wcnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
			String location = ((Spinner)myrootview.findViewById(R.id.addweapon_location)).getSelectedItem().toString();
			int ammocnt = 0;
			if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility()==View.VISIBLE)
				try {ammocnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());} catch (Exception ignored){}
			int pos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
			int id = weapontypes.get(pos).get_id();
			if (((CheckBox)myrootview.findViewById(R.id.addweapon_rear)).isChecked()) location+="(R)";
			String multiHex="";
			if (mf.support.hexes>1 && myrootview.findViewById(R.id.addweapon_multihex_cell).getVisibility()==View.VISIBLE){
				multiHex = ((Spinner)myrootview.findViewById(R.id.addweapon_multihex_location)).getSelectedItem().toString();
				if (multiHex.equals("-")) multiHex="";
				//a turret weapon takes the hex of its turret
				if (location.contains("Turret")){
					for (SupportDetail.SupportTurret t : mf.support.getTurrets()) if (t.loc_code.equals(location)) {
						multiHex = t.hex; } }
			}
			AddWeapon(wcnt, location, multiHex, id, pos, ammocnt, modifyweapon_pos); }});
		((ImageButton)myrootview.findViewById(R.id.modifyweapon_cancelbutton)).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			// Cancel only swaps the buttons back to add mode. The selections already made stay in
			// place.
			myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
			myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE); }});

		((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
		summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield,null);
		((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
		summaries.findViewById(R.id.summary_status).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			mf.OpenProblemList(); } });

		RefreshWeaponTable();

		// The add-ammo counts use this local list; the ammocounts field keeps its own list.
		List<String> ammocounts = new ArrayList<String>();
		for (int i=1;i<=20;i++) ammocounts.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addammo_cnt), "1", ammocounts);
		((Button)myrootview.findViewById(R.id.addammo_rules)).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			int id = ammotypes.get(((Spinner)myrootview.findViewById(R.id.addammo_type)).getSelectedItemPosition())._id;
			mf.mfc.ShowAmmoRules(id); } });
		((Spinner)myrootview.findViewById(R.id.addammo_type)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			int id = ammotypes.get(((Spinner)myrootview.findViewById(R.id.addammo_type)).getSelectedItemPosition())._id;
			mf.mfc.ShowAmmoRules(id);
			return true; } });
        // The listeners above read ammotypes only when they fire, so assigning it here after them
        // is fine.
        ammotypes = MFSupportEditor.db.getAeroExternalPayload(mf.support.getRuleslevel(), mf.support.getTechbase_targeting());
        sa3 = new SupportAmmoListAdapter(getActivity(), R.layout.weaponlist_item, ammotypes,
				mf.support.getTechbase(), mf.support.getTechbase_internal());
        ((Spinner)myrootview.findViewById(R.id.addammo_type)).setAdapter(sa3);
        ((ImageButton)myrootview.findViewById(R.id.addammo)).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			int ammocoint=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addammo_cnt)).getSelectedItem().toString());
			int pos = ((Spinner)myrootview.findViewById(R.id.addammo_type)).getSelectedItemPosition();
			// The payload table is refreshed only when the payload was actually added (non-null
			// result).
			if (mf.AddExternalPayload(ammocoint, ammotypes.get(pos), -1)!=null) RefreshExternalPayloadTable();
		}});

		// A selectedid of -1 means nothing is selected, so the editor stays inactive.
		if (mf.selectedid!=-1) ActivateEditor();
		SetName(mf.support.get_name(), mf.support.get_varnt());

		SetColorCodes();
		// weaponselect_tab starts at 0, so clicking misc always switches to tab 5 and builds the
		// weapon list once.
		myrootview.findViewById(R.id.weaponselect_misc).performClick();
		// Set last, once every widget and listener is in place.
		mf.battletechfragment_active=true;
		return myrootview;}



}
