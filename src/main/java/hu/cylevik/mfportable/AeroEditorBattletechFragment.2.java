package hu.cylevik.mfportable;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail editor for an aero unit held by the MFAeroEditor host. Widgets are filled from mf.aero,
 * and every user change is routed back through mf's change handlers rather than written here. Most
 * numeric fields have a spinner or text editor plus a long-press number dialog.
 */
public class AeroEditorBattletechFragment extends Fragment implements Serializable {
    MFAeroEditor mf;
    MenuItem savebutton, cancelbutton;
    View myrootview;
    boolean editorstyle;
    public boolean cargocap_editorstyle = true;
    /**
     * Shared formatter. List entries, initial selections and change comparisons formatted with it
     * must all use this same instance, or the string matches fail.
     */
    final DecimalFormat dc = MFCommon.dc;
    List<String> walks, sinks;
    public List<String> kfdrivetypes, cockpittypes, jumpsailtypes,
	    structuralintegritys, docking_hardpoints, heatsinktypes,
	    enginetypes, fueltons, armortypes, armor_tons,
	    aerocrewtypes, aerocrewaccomodations, doors;
    public List<AeroCommon.AeroComponent> cargobays;
    AeroCargoBayListAdapter cargobayadapter;
    public int selectedbay;
    LinearLayout summaries;
	LinearLayout OTHEREQUIPMENTS;
	int POWERAMPLIFIER_ROW;
	int FIRECONTROLCOMPUTER_ROW;
	int TARCOMP_ROW;
	int CASE_EQ_ROW;
	int CASE2_EQ_ROW;
	int DRONEOS_ROW;
	int BLUESHIELD_ROW;
	int LAM_EQ_ROW;
	int LITHIUM_FUSION_BATTERY_ROW;
	int TOWING_ADAPTER_ROW;
	int NAVAL_C3_ROW;
	int NCSS_ROW;
    int ENERGY_STORAGE_BATTERY_ROW;
    int ENERGY_COLLECTING_SAIL_ROW;
	int PCMT_ROW;
	int SPACE_STATION_KF_ADAPTER_ROW;
	int WOB_SUPER_JUMP_ROW;
	int ATAC_ROW;
	int DTACS_ROW;
	int SDS_SELF_DESTRUCT_ROW;
	int SDS_JAMMER_ROW;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)	{
		myrootview = inflater.inflate(R.layout.aeroeditorbattletechfragment, container, false);
		// The host activity must be an MFAeroEditor. Every model access in this class goes through
		// mf.
		mf = (MFAeroEditor) getActivity();
		try {
			// The provider is tied to the view lifecycle at RESUMED. Menu items exist only while
			// the view is resumed and are removed when the view is destroyed.
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
					AeroEditorBattletechFragment.this.CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public boolean onMenuItemSelected(MenuItem menuItem) {
					AeroEditorBattletechFragment.this.OptionsItemSelected(menuItem);
					// The result of OptionsItemSelected is not passed on; this always returns
					// false.
					return false;
				}

				@Override
				public void onPrepareMenu(Menu menu) {}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		}
		catch (Exception e)	{
			e.printStackTrace();
		}

		// Without a loaded unit, only the error dialog is shown. The bare layout is returned with
		// no listeners wired, and battletechfragment_active is left untouched.
		if (mf.aero != null) {
			if (! mf.mfc.get_Preference("pref_graphicbanner"))	{
				myrootview.findViewById(R.id.aerodetailbanner).setBackgroundResource(0);
				// ARGB colour: black with alpha 0xBB, used when the graphic banner preference is
				// off.
				myrootview.findViewById(R.id.aerodetailbanner).setBackgroundColor(0xBB000000);
			}
			else myrootview.findViewById(R.id.aerodetailbanner).setBackgroundResource(R.drawable.aerodetailbackground);
		}
		else	{
			mf.mfc.ShowDialog("FATAL Error AE-C3: Please contact support if this error persists", "error");
			return myrootview;
		}

		// An empty listener still makes the overlay clickable, so taps on it are consumed and do
		// not reach the controls beneath.
		myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {}
		});

		if (mf.mfc.get_Preference("pref_balance_armor"))	((CheckBox)myrootview.findViewById(R.id.balancearmor)).setChecked(true);
		else ((CheckBox)myrootview.findViewById(R.id.balancearmor)).setChecked(false);

		//MOVEMENT MODE
		// WALKING
		walks = new ArrayList<String>();
		// Walking choices run from 1 to get_walking_max. The list is empty when the maximum is
		// below 1.
		for (int i = 1; i <= mf.aero.get_walking_max(); i++) walks.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.walking), mf.aero.get_walking(), walks);
		((Spinner)myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Android spinners fire onItemSelected once on their own after the adapter and
				// initial selection are set. Each listener here first compares the model's current
				// value with the selected text, so that first call, and any selection set from
				// code to the model's value, does not re-enter the change handler.
				if (! Integer.toString(mf.aero.getNum_walking()).equals(adapterView.getSelectedItem().toString()))
					mf.OnWalkingChange(Integer.parseInt(adapterView.getSelectedItem().toString()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		// RUNNING
		mf.SetTextField(myrootview.findViewById(R.id.running), mf.aero.get_running());

		// Vstol
		mf.SetCheckbox(myrootview.findViewById(R.id.vstol), mf.aero.isVstol());
		((CheckBox)myrootview.findViewById(R.id.vstol)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()	{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)	{
				if (mf.aero.isVstol() != b)	mf.OnMovementComponentChange();
			}
		});

		//ENGINE
		//ENGINE_TYPE
		enginetypes = mf.ac.getEnginetypes(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.enginetype),
				mf.ac.EnginetypeToName(mf.aero.get_enginetype()), enginetypes);
		((Spinner)myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! mf.aero.get_enginetype().equals(mf.ac.EnginetypeToCode(adapterView.getSelectedItem().toString())))
					mf.OnEngineChange(adapterView.getSelectedItem().toString());
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		// ENGINERATING
		mf.SetTextField(myrootview.findViewById(R.id.enginerating), Integer.toString(mf.aero.get_enginerating()));

        // Kearny - Fuchida - Type
        kfdrivetypes = mf.ac.getKFDrivetypes(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.kfdrive),
                mf.ac.KFDrivetypeToName(mf.aero.getKf_drive_type()), kfdrivetypes);
        ((Spinner)myrootview.findViewById(R.id.kfdrive)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (! mf.aero.getKf_drive_type().equals(mf.ac.KFDrivetypeToCode(adapterView.getSelectedItem().toString())))
                    mf.OnEngineChange(adapterView.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // Kearny - Fuchida - distance
        List<String> kf_jumpdistance = new ArrayList<String>();
        // Jump distance choices are a fixed 1..30.
        for(int i=1; i<=30; i++){
            kf_jumpdistance.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.kfdrive_jumpdistance),
                mf.ac.KFDrivetypeToName(mf.aero.getKf_drive_type()), kf_jumpdistance);
        ((Spinner)myrootview.findViewById(R.id.kfdrive_jumpdistance)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (! Integer.toString(mf.aero.getKf_drive_jumpdistance()).equals(adapterView.getSelectedItem().toString()))
                    mf.OnEngineChange(adapterView.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Kearny - Fuchida - Jumpsail - type
        jumpsailtypes = mf.ac.getJumpSailtypes(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.jump_sail_type),
                mf.ac.JumpSailtypeToName(mf.aero.getKf_drive_type()), jumpsailtypes);
        ((Spinner)myrootview.findViewById(R.id.jump_sail_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (! mf.aero.getJump_sail_type().equals(mf.ac.JumpSailtypeToCode(adapterView.getSelectedItem().toString())))
                    mf.OnEngineChange(adapterView.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

		// STRUCTURALINTEGRITY
		structuralintegritys  = new ArrayList<String>();
		// si_min is inclusive and si_max exclusive. Example: si_min 1 and si_max 4 give "1", "2",
		// "3".
		for (int i = mf.aero.si_min; i < mf.aero.si_max; i++)
			structuralintegritys.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.structuralintegrity),
				Integer.toString(mf.aero.get_structuralintegrity()), structuralintegritys);
		((Spinner)myrootview.findViewById(R.id.structuralintegrity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! Integer.toString(mf.aero.get_structuralintegrity()).equals(adapterView.getSelectedItem().toString()))
					mf.OnSIChange(Integer.parseInt(adapterView.getSelectedItem().toString()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		// Heat SINK Capacity
		sinks  = new ArrayList<String>();
		// Capacity choices start at the fixed bonus heat sinks and stop at 99. A capacity below
		// the fixed sinks cannot be picked, and the list is empty when the bonus is 100 or more.
		for (int i = mf.aero.getBonusheatsinks(); i < 100; i++) {
			sinks.add(Integer.toString(i));
		}

        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.heatsink_capacity),
                Integer.toString(mf.aero.get_heatsink_capacity()), sinks);
        ((Spinner)myrootview.findViewById(R.id.heatsink_capacity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (! Integer.toString(mf.aero.get_heatsink_capacity()).equals(adapterView.getSelectedItem().toString()))
                    mf.OnHeatComponentChange();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)	{}
        });

		mf.SetTextField(myrootview.findViewById(R.id.heatsink_fixed), Integer.toString(mf.aero.getBonusheatsinks()));
		mf.SetField(myrootview.findViewById(R.id.heatsink_capacity_edit), Integer.toString(mf.aero.get_heatsink_capacity()));
		((EditText)myrootview.findViewById(R.id.heatsink_capacity_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An edit is committed on Done, on Next, or on an Enter key-down. IME actions
				// arrive with a null event. Shift+Enter is not consumed, so the field keeps
				// handling it.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
					// Shift+Enter is handed back to the field unconsumed.
					if ((event == null) || !event.isShiftPressed())	{	// the user is done typing.
						mf.OnHeatComponentChange();
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.heatsink_capacity_edit).getWindowToken(), 0);
						return true; // consume.
					}
				}
				return false;
			}
		});
        ((EditText)myrootview.findViewById(R.id.heatsink_capacity_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "HEAT SINK CAPACITY", "Use spinners to select heat sinks capacity", 6, 0,
						mf.aero.get_heatsink_capacity(), new String[]{}, new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								// The dialog result is clamped up to the fixed bonus heat sinks
								// and floored to an integer before it is stored.
								if (response < mf.aero.getBonusheatsinks())	response =  mf.aero.getBonusheatsinks();
								mf.aero.set_heatsink_capacity((int) Math.floor(response));

								((EditText)myrootview.findViewById(R.id.heatsink_capacity_edit)).setText(
										Integer.toString(mf.aero.get_heatsink_capacity()));
								mf.OnHeatComponentChange();
							}
						});
				return true;
			}
		});

		// HEAT SINK TYPE
		heatsinktypes = mf.ac.getHeatsinktypes(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.heatsink_type),
				mf.ac.HeatsinktypeToName(NormalizeMixed(mf.aero.getHstype())), heatsinktypes);
		((Spinner)myrootview.findViewById(R.id.heatsink_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! mf.aero.getHstype().equals(mf.ac.HeatsinktypeToCode(adapterView.getSelectedItem().toString())))
					mf.OnHeatSinkTypeChange(adapterView.getSelectedItem().toString());
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		myrootview.findViewById(R.id.heatsink_wizard).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view)	{
				int recommended_hs = AeroCommon.getRecommendedHeatsinkCapacity(mf.aero.getFullweaponheat(), mf.aero.get_utype(),
						mf.aero.getHstype(), mf.aero.get_mass());
				recommended_hs = recommended_hs < mf.aero.getBonusheatsinks() ? mf.aero.getBonusheatsinks() : recommended_hs;

				mf.aero.set_heatsink_capacity(recommended_hs);
				// Unit types below 30 show capacity in the spinner, all others in the text field.
				// Only the visible control is refreshed.
				if (mf.aero.get_utype() < 30)	mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_capacity),
						Integer.toString(mf.aero.get_heatsink_capacity()));
				else	mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity_edit),
						Integer.toString(mf.aero.get_heatsink_capacity()));
				mf.OnHeatComponentChange();
			}
		});

        // Radical Heat Sinks
        mf.SetCheckbox(myrootview.findViewById(R.id.radicalheatsinksystem), mf.aero.isRadicalheatsinksystem());
        ((CheckBox)myrootview.findViewById(R.id.radicalheatsinksystem)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()	{
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)	{
                if (mf.aero.isRadicalheatsinksystem() != b)	mf.OnComponentChange();
            }
        });

		// FUEL

		fueltons = new ArrayList<String>();
	    // Fuel choices run from 0 up to, but not including, the unit mass in 0.5-ton steps.
	    // Example: 100 tons gives 0, 0.5 ... 99.5, which is 200 entries. Entries are formatted
	    // with dc, so the selection and the comparison below must also use dc.
	    for(double i=0;i<mf.aero.get_mass();i+=0.5) {
	    	fueltons.add(dc.format(i));
	    }
	    mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.fueltons),
		    	dc.format(mf.aero.getFuel_mass()), fueltons);
		((Spinner)myrootview.findViewById(R.id.fueltons)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! dc.format(mf.aero.getFuel_mass()).equals(adapterView.getSelectedItem().toString()))
					mf.OnFuelChange();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		((EditText)myrootview.findViewById(R.id.fueltons_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							mf.OnFuelChange();
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.fueltons_edit).getWindowToken(), 0);
							return true; // consume.
						}
					}
				return false;
				}
		});
        ((EditText)myrootview.findViewById(R.id.fueltons_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "FUEL CAPACITY", "Use spinners to select fuel capacity", 5, 1,
						mf.aero.getFuel_mass(), new String[]{"0", "5"}, new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								mf.aero.setFuel_mass(response);

								((EditText)myrootview.findViewById(R.id.fueltons_edit)).setText(dc.format(response));
								mf.OnFuelChange();
							}
						});
				return true; }
		});

		// Automatic fuel management is stored as an app preference, not on the unit, so the
		// setting carries across every unit edited.
		mf.SetCheckbox(myrootview.findViewById(R.id.automatic_fuel_management), mf.mfc.get_Preference("aero_automatic_fuel_management"));
		((CheckBox)myrootview.findViewById(R.id.automatic_fuel_management)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()	{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)	{
				mf.mfc.set_Preference("aero_automatic_fuel_management", b);
				mf.OnFuelChange();
			}
		});

		// COCKPIT
		cockpittypes = mf.ac.getCockpits(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.cockpit),
				mf.ac.CockpitToName(mf.aero.getCockpittype()), cockpittypes);
		((Spinner)myrootview.findViewById(R.id.cockpit)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! mf.aero.getCockpittype().equals(adapterView.getSelectedItem().toString()))
					mf.OnCockpitTypeChanged(adapterView.getSelectedItem().toString());
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), Double.toString(mf.aero.get_cockpitmass()));

		// CREW TAB
		mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management), mf.mfc.get_Preference("aero_automatic_crew_management"));
		((CheckBox)myrootview.findViewById(R.id.automatic_crew_management)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()	{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)	{
				mf.mfc.set_Preference("aero_automatic_crew_management", b);
				mf.OnCrewChange();
			}
		});

		mf.SetCheckbox(myrootview.findViewById(R.id.automatic_food_management), mf.mfc.get_Preference("aero_automatic_food_management"));
		((CheckBox)myrootview.findViewById(R.id.automatic_food_management)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()	{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)	{
				mf.mfc.set_Preference("aero_automatic_food_management", b);
				mf.OnCrewChange();
			}
		});

		((EditText)myrootview.findViewById(R.id.fooddays)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							// SetFoodParams gets true from the days field and false from the tons
							// field, and it runs before OnFoodChange.
							SetFoodParams(true);
							mf.OnFoodChange();
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.fooddays).getWindowToken(), 0);
							return true; // consume.
						}
					}
				return false; }
		});
        ((EditText)myrootview.findViewById(R.id.fooddays)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "FOOD AND WATER SUPPLY", "Use spinners to set food and water supply duration in days", 5, 0,
						mf.aero.getFoodsupply(), new String[]{}, new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								((EditText)myrootview.findViewById(R.id.fooddays)).setText(Integer.toString((int) Math.round(response)));
								SetFoodParams(true);
								mf.OnFoodChange();
							}
						});
				return true; }
		});

		((EditText)myrootview.findViewById(R.id.foodtons)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							SetFoodParams(false);
							mf.OnFoodChange();
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.foodtons).getWindowToken(), 0);
							return true; // consume.
						}
					}
				return false; }
		});
        ((EditText)myrootview.findViewById(R.id.foodtons)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "FOOD AND WATER SUPPLY", "Use spinners to set food and water supply weight in tons", 6, 1,
						mf.aero.getFoodmass(), new String[]{}, new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								((EditText)myrootview.findViewById(R.id.foodtons)).setText(dc.format(response));
								SetFoodParams(false);
								mf.OnFoodChange();
							}
						});
				return true; }
		});

		mf.SetTextField(myrootview.findViewById(R.id.minbasecrew), Integer.toString(mf.aero.mincrew) + " crew");
		myrootview.findViewById(R.id.minbasecrew).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view) {
				mf.AddDefaultCrew("Crew", true);
			}
		});

		mf.SetTextField(myrootview.findViewById(R.id.mingunners), Integer.toString(mf.aero.gunners) + " gunners");
		myrootview.findViewById(R.id.mingunners).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view) {
				mf.AddDefaultCrew("Gunners", true);
			}
		});

		mf.SetTextField(myrootview.findViewById(R.id.minofficers), Integer.toString(mf.aero.officers) + " officers");
		myrootview.findViewById(R.id.minofficers).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view) {
				mf.AddDefaultCrew("Officers", true);
			}
		});

		mf.SetTextField(myrootview.findViewById(R.id.mineqcrew), Integer.toString(mf.aero.mineq_crew) + " specialist");
		myrootview.findViewById(R.id.mineqcrew).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view) {
				mf.AddDefaultCrew("Specialists", true);
			}
		});

		mf.SetTextField(myrootview.findViewById(R.id.minrobots), Integer.toString(mf.aero.minrobot_crew) + " Automation and Maintenance");
		myrootview.findViewById(R.id.minrobots).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view) {
				mf.AddDefaultCrew("Automation and Maintenance", true);
			}
		});

		List<String> crewnumbers = new ArrayList<String>();
		// Crew counts offered are 1..9999. Larger counts cannot be chosen through this spinner.
		for (int i = 1; i <= 9999; i++) crewnumbers.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcrew_cnt), "1", crewnumbers);
		((Spinner)myrootview.findViewById(R.id.addcrew_cnt)).setOnLongClickListener(new View.OnLongClickListener()	{
			@Override
			public boolean onLongClick(View view)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "CREW COUNT", "Use spinners to set crew", 4, 0, Double.parseDouble(
								((Spinner)myrootview.findViewById(R.id.addcrew_cnt)).getSelectedItem().toString()), new String[]{},
						new MFCommon.NumberSelector_Response(){
							@Override
							public void HandleResponse(double response)	{
								mf.SetCustomSpinner(myrootview.findViewById(R.id.addcrew_cnt), dc.format(response));
							}
						});
				return true;
			}
		});

		aerocrewtypes = mf.ac.getAeroCrewTypes();
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addcrew_name), "", aerocrewtypes);
		((Spinner)myrootview.findViewById(R.id.addcrew_name)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The selected position indexes straight into mf.ac.aerocrewtypes. This requires
				// that list to be in the same order as the names returned by getAeroCrewTypes that
				// fill this spinner.
				AeroCommon.AeroCrewType act = mf.ac.aerocrewtypes.get(
						((Spinner)myrootview.findViewById(R.id.addcrew_name)).getSelectedItemPosition());
				AeroCommon.AeroCrewAccomodation aca = mf.ac.getAeroAccomodation(act.mechtech_wpn_id);
				mf.SetCustomSpinner(myrootview.findViewById(R.id.addcrew_accomodation), aca.accomodation);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		aerocrewaccomodations = mf.ac.getAeroCrewAccomodations();
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addcrew_accomodation), "", aerocrewaccomodations);

		myrootview.findViewById(R.id.addcrew).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view) {
				AeroCommon.AeroCrewType act = mf.ac.getAeroCrewType(
						((Spinner)myrootview.findViewById(R.id.addcrew_name)).getSelectedItem().toString());
				AeroCommon.AeroCrewAccomodation aca = mf.ac.getAeroAccomodation(
						((Spinner)myrootview.findViewById(R.id.addcrew_accomodation)).getSelectedItem().toString());
				// If the count cannot be parsed, one crew member is added.
				int crew_cnt = 1;
				try { crew_cnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addcrew_cnt)).getSelectedItem().toString()); }
				catch (Exception e)	{}
				mf.AddCrew(act.crewname, crew_cnt, aca.mechtech_wpn_id);
			}
		});

		//ARMOR
		((ImageView)myrootview.findViewById(R.id.armor_editor_spinner)).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View arg0)	{
				// The image toggles, the label and the style button all flip between the spinner
				// editors and the text-field editors, then refresh the detail view.
				ChangeArmorEditors(!editorstyle);
				RefreshDetail(true, false);
			} });
		((ImageView)myrootview.findViewById(R.id.armor_editor_edit)).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View arg0)	{
				ChangeArmorEditors(!editorstyle);
				RefreshDetail(true, false);
			} });
		myrootview.findViewById(R.id.armortext).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				ChangeArmorEditors(!editorstyle);
				RefreshDetail(true, false);
			} });
		myrootview.findViewById(R.id.armor_editorstyle).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				ChangeArmorEditors(!editorstyle);
				RefreshDetail(true, false);
			} });

		// Armor editing starts in spinner style. editorstyle true selects the spinner path used by
		// the maximize button.
		ChangeArmorEditors(true);
		editorstyle = true;

		// ARMOR TYPE
		armortypes = mf.ac.getArmortypes(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type),
				mf.ac.ArmortypeToName(NormalizeMixed(mf.aero.get_armor_type())), armortypes);
		((Spinner)myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! mf.aero.get_armor_type().equals(mf.ac.ArmortypeToCode(adapterView.getSelectedItem().toString())))
					mf.OnArmorTypeChange(adapterView.getSelectedItem().toString());
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		// ARMOR TONNAGE
		armor_tons = new ArrayList<String>();
		// Entries run from 0.0 to 129.5 in half-ton steps, formatted with Double.toString. The
		// initial selection and the comparison at the listener use Double.toString as well. A
		// stored tonnage off the half-ton grid, or at 130 or more, matches no entry.
		for(double i=0; i<130; i+=0.5) {
			armor_tons.add(Double.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.armor_tonnage),
				Double.toString(mf.aero.get_armor_tonnage()), armor_tons);
		((Spinner)myrootview.findViewById(R.id.armor_tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! adapterView.getSelectedItem().toString().equals(Double.toString(mf.aero.get_armor_tonnage())))
					mf.OnArmorMassChange(Double.parseDouble(adapterView.getSelectedItem().toString()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_edit), dc.format(mf.aero.get_armor_tonnage()));
		((EditText)myrootview.findViewById(R.id.armor_tonnage_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							// Unparseable input counts as 0. Values above the maximum armor
							// tonnage are clamped, and the field is rewritten so it shows the
							// clamped number. There is no lower clamp here.
							double value = 0.0;
							try { value = Double.parseDouble(((EditText)myrootview.findViewById(R.id.armor_tonnage_edit)).getText().toString());	}
							catch (Exception e)	{}
							if (value > mf.aero.get_maxarmor_tons())	{
								value = mf.aero.get_maxarmor_tons();
								mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_edit), dc.format(value));
							}
							mf.OnArmorMassChange(value);
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.armor_tonnage_edit).getWindowToken(), 0);
							return true; // consume.
						}
					}
				return false;
				}
		});
        ((EditText)myrootview.findViewById(R.id.armor_tonnage_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				// Both branches clamp the response to the maximum armor tonnage. Only the
				// non-fractional branch passes the {"0", "5"} choice list to the number dialog.
				if (mf.aero.isFractionalaccounting())	{
					MFCommon.OpenNumberEditDialog(getActivity(), "ARMOR TONNAGE", "Use spinners to set armor weight", 6, 1,
							mf.aero.get_armor_tonnage(), new String[]{}, new MFCommon.NumberSelector_Response()	{
								@Override
								public void HandleResponse(double response)	{
									double tons = response;
									if (response > mf.aero.get_maxarmor_tons())	{
										tons = mf.aero.get_maxarmor_tons();
									}
									mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_edit), dc.format(tons));
									mf.OnArmorMassChange(tons);
								}
							});
				}
				else	{
					MFCommon.OpenNumberEditDialog(getActivity(), "ARMOR TONNAGE", "Use spinners to set armor weight", 6, 1,
							mf.aero.get_armor_tonnage(), new String[]{"0", "5"}, new MFCommon.NumberSelector_Response()	{
										@Override
										public void HandleResponse(double response)	{
											double tons = response;
											if (response > mf.aero.get_maxarmor_tons())	{
												tons = mf.aero.get_maxarmor_tons();
											}
											mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_edit), dc.format(tons));
											mf.OnArmorMassChange(tons);
										}
									});
				}
				return true; }
		});

		// ARMOR POINTS
		mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.aero.get_armor_points()));
		mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.aero.getArmor_points_remaining()));
		mf.SetTextField(myrootview.findViewById(R.id.armor_crits), mf.aero.getArmorcritsstr());
		if (mf.aero.getArmor_crits() == 0)	myrootview.findViewById(R.id.armor_crits_cell).setVisibility(View.GONE);
		else	myrootview.findViewById(R.id.armor_crits_cell).setVisibility(View.VISIBLE);

		SetArmorSpinners();

		((Spinner)myrootview.findViewById(R.id.afront)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! Integer.toString(mf.aero.get_afront()).equals(adapterView.getSelectedItem().toString()))
					mf.OnArmorPointsChange("afront");
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		((EditText)myrootview.findViewById(R.id.afront_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							mf.OnArmorPointsChange("afront");
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.afront_edit).getWindowToken(), 0);
							return true; // consume.
						}
					}
				return false;
				}
		});
        ((EditText)myrootview.findViewById(R.id.afront_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "FRONT ARMOR", "Use spinners to set armor points", 4, 0,
						mf.aero.get_afront(), new String[]{}, new MFCommon.NumberSelector_Response() {
							@Override
							public void HandleResponse(double response)	{
								// Dialog results are floored to whole armor points before being
								// written and applied.
								mf.SetTextField(myrootview.findViewById(R.id.afront_edit), Integer.toString((int) Math.floor(response)));
								mf.OnArmorPointsChange("afront");
							}
						});
				return true; }
		});

		((Spinner)myrootview.findViewById(R.id.aleft)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! Integer.toString(mf.aero.get_afleft()).equals(adapterView.getSelectedItem().toString()))	{
					// With armor balancing on, the right spinner is moved to the same index as the
					// left one. This only mirrors the value if both spinners hold identical item
					// lists. setSelection on the right side then fires that spinner's own
					// listener, which sets the left spinner to the index it already has, so the
					// mirroring stops there.
					if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())
						((Spinner)myrootview.findViewById(R.id.aright)).setSelection(i, false);
					mf.OnArmorPointsChange("afleft");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		((EditText)myrootview.findViewById(R.id.aleft_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
					if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
						if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
							// With balancing on, an unparseable entry mirrors 0 to the opposite
							// side. The edited side keeps its raw text.
							int value = 0;
							try { value = Integer.parseInt(((EditText)myrootview.findViewById(R.id.aleft_edit)).getText().toString());	}
							catch (Exception e)	{}
							mf.SetTextField(myrootview.findViewById(R.id.aright_edit), Integer.toString(value));
						}

						mf.OnArmorPointsChange("afleft");
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.aleft_edit).getWindowToken(), 0);
						return true; // consume.
					}
				}
				return false;
				}
		});
        ((EditText)myrootview.findViewById(R.id.aleft_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "LEFT ARMOR", "Use spinners to set armor points", 4, 0,
						mf.aero.get_afleft(), new String[]{}, new MFCommon.NumberSelector_Response() {
							@Override
							public void HandleResponse(double response)	{
								mf.SetTextField(myrootview.findViewById(R.id.aleft_edit), Integer.toString((int) Math.floor(response)));
								if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
									mf.SetTextField(myrootview.findViewById(R.id.aright_edit), Integer.toString((int) Math.floor(response)));
								}
								mf.OnArmorPointsChange("afleft");
							}
						});
				return true; }
		});

		((Spinner)myrootview.findViewById(R.id.aright)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! Integer.toString(mf.aero.get_afright()).equals(adapterView.getSelectedItem().toString()))	{
					if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())
						((Spinner)myrootview.findViewById(R.id.aleft)).setSelection(i, false);
					mf.OnArmorPointsChange("afright");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		((EditText)myrootview.findViewById(R.id.aright_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
					if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
						if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
							int value = 0;
							try { value = Integer.parseInt(((EditText)myrootview.findViewById(R.id.aright_edit)).getText().toString());	}
							catch (Exception e)	{}
							mf.SetTextField(myrootview.findViewById(R.id.aleft_edit), Integer.toString(value));
						}

						mf.OnArmorPointsChange("afright");
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.aright_edit).getWindowToken(), 0);
						return true; // consume.
					}
				}
				return false;
				}
		});
        ((EditText)myrootview.findViewById(R.id.aright_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "RIGHT ARMOR", "Use spinners to set armor points", 4, 0,
						mf.aero.get_afright(), new String[]{}, new MFCommon.NumberSelector_Response() {
							@Override
							public void HandleResponse(double response)	{
								mf.SetTextField(myrootview.findViewById(R.id.aright_edit), Integer.toString((int) Math.floor(response)));
								if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
									mf.SetTextField(myrootview.findViewById(R.id.aleft_edit), Integer.toString((int) Math.floor(response)));
								}
								mf.OnArmorPointsChange("afright");
							}
						});
				return true; }
		});

		((Spinner)myrootview.findViewById(R.id.arleft)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! Integer.toString(mf.aero.get_aaleft()).equals(adapterView.getSelectedItem().toString()))	{
					// The aft side spinners only act while heavy_armor_row is visible. Selections
					// on a hidden row change neither the model nor the opposite side.
					if(myrootview.findViewById(R.id.heavy_armor_row).getVisibility() == View.VISIBLE)	{
						if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())
							((Spinner)myrootview.findViewById(R.id.arright)).setSelection(i, false);
						mf.OnArmorPointsChange("aaleft");
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		((EditText)myrootview.findViewById(R.id.arleft_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
					if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
						if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
							int value = 0;
							try { value = Integer.parseInt(((EditText)myrootview.findViewById(R.id.arleft_edit)).getText().toString());	}
							catch (Exception e)	{}
							mf.SetTextField(myrootview.findViewById(R.id.arright_edit), Integer.toString(value));
						}

						mf.OnArmorPointsChange("aaleft");
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.arleft_edit).getWindowToken(), 0);
						return true; // consume.
					}
				}
				return false;
				}
		});
        ((EditText)myrootview.findViewById(R.id.arleft_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "LEFT AFT ARMOR", "Use spinners to set armor points", 4, 0,
						mf.aero.get_aaleft(), new String[]{}, new MFCommon.NumberSelector_Response() {
							@Override
							public void HandleResponse(double response)	{
								mf.SetTextField(myrootview.findViewById(R.id.arleft_edit), Integer.toString((int) Math.floor(response)));
								if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
									mf.SetTextField(myrootview.findViewById(R.id.arright_edit), Integer.toString((int) Math.floor(response)));
								}
								mf.OnArmorPointsChange("aaleft");
							}
						});
				return true; }
		});

		((Spinner)myrootview.findViewById(R.id.arright)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! Integer.toString(mf.aero.get_aaright()).equals(adapterView.getSelectedItem().toString()))	{
					if(myrootview.findViewById(R.id.heavy_armor_row).getVisibility() == View.VISIBLE)	{
						if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())
							((Spinner)myrootview.findViewById(R.id.arleft)).setSelection(i, false);
						mf.OnArmorPointsChange("aaright");
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		((EditText)myrootview.findViewById(R.id.arright_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
					if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
						if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
							int value = 0;
							try { value = Integer.parseInt(((EditText)myrootview.findViewById(R.id.arright_edit)).getText().toString());	}
							catch (Exception e)	{}
							mf.SetTextField(myrootview.findViewById(R.id.arleft_edit), Integer.toString(value));
						}

						mf.OnArmorPointsChange("aaright");
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.arright_edit).getWindowToken(), 0);
						return true; // consume.
					}
				}
				return false;
				}
		});
        ((EditText)myrootview.findViewById(R.id.arright_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "RIGHT AFT ARMOR", "Use spinners to set armor points", 4, 0,
						mf.aero.get_aaright(), new String[]{}, new MFCommon.NumberSelector_Response() {
							@Override
							public void HandleResponse(double response)	{
								mf.SetTextField(myrootview.findViewById(R.id.arright_edit), Integer.toString((int) Math.floor(response)));
								if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
									mf.SetTextField(myrootview.findViewById(R.id.arleft_edit), Integer.toString((int) Math.floor(response)));
								}
								mf.OnArmorPointsChange("aaright");
							}
						});
				return true; }
		});

		((Spinner)myrootview.findViewById(R.id.arear)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! Integer.toString(mf.aero.get_arear()).equals(adapterView.getSelectedItem().toString()))	{
					mf.OnArmorPointsChange("arear");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		((EditText)myrootview.findViewById(R.id.arear_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
					if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
						mf.OnArmorPointsChange("arear");
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.arear_edit).getWindowToken(), 0);
						return true; // consume.
					}
				}
				return false;
				}
		});
        ((EditText)myrootview.findViewById(R.id.arear_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "AFT ARMOR", "Use spinners to set armor points", 4, 0,
						mf.aero.get_arear(), new String[]{}, new MFCommon.NumberSelector_Response() {
							@Override
							public void HandleResponse(double response)	{
								mf.SetTextField(myrootview.findViewById(R.id.arear_edit), Integer.toString((int) Math.floor(response)));
								mf.OnArmorPointsChange("arear");
							}
						});
				return true; }
		});

		myrootview.findViewById(R.id.armor_maximize).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				// Maximize gives armor the smaller of the maximum armor tonnage and the current
				// armor plus free tonnage, never below 0. Example: free 3.2, current armor 10,
				// maximum 20 gives 13.2, which is then passed through RoundToHalf.
				double newtons = mf.aero._maxarmor_tons;
				if (mf.aero.getFreetons() + mf.aero._armor_tonnage < mf.aero._maxarmor_tons)
					newtons = mf.aero.getFreetons() + mf.aero._armor_tonnage;
				else newtons = mf.aero._maxarmor_tons;

				if (newtons < 0) newtons = 0;
				// The spinner path always rounds with the fractional flag off, since spinner
				// entries lie on the half-ton grid. The text path and the model update use the
				// unit's fractional-accounting flag.
				if (editorstyle)	{
					mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_tonnage),
						Double.toString(AeroCommon.RoundToHalf(newtons, false))); }
				else	{
					mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_edit),
						dc.format(AeroCommon.RoundToHalf(newtons, mf.aero.isFractionalaccounting())));}
				mf.OnArmorMassChange(AeroCommon.RoundToHalf(newtons, mf.aero.isFractionalaccounting()));
				}
		});

		myrootview.findViewById(R.id.armor_optimize).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{ OpenArmorOptimizeDialog(); }
		});

		// EQUIPMENT
		docking_hardpoints = new ArrayList<String>();
		// Docking hardpoint choices run from 0 to one below getMaxdropshipcapacity.
		for (int i = 0; i < mf.aero.getMaxdropshipcapacity(); i++) docking_hardpoints.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.dropshipcapacity),
				Integer.toString(mf.aero.get_dropshipcapacity()), docking_hardpoints);
		((Spinner)myrootview.findViewById(R.id.dropshipcapacity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! adapterView.getSelectedItem().toString().equals(Integer.toString(mf.aero.get_dropshipcapacity())))
					mf.OnEquipmentChange();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		List<String> numbers = new ArrayList<String>();
		// One 0..9999 list is shared by the lifeboat and escape pod spinners. Their model values
		// are compared as strings.
		for (int i = 0; i <= 9999; i++) numbers.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.lifeboats), mf.aero.get_lifeboats(), numbers);
		((Spinner)myrootview.findViewById(R.id.lifeboats)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! adapterView.getSelectedItem().toString().equals(mf.aero.get_lifeboats()))
					mf.OnEquipmentChange();
				}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
        ((Spinner)myrootview.findViewById(R.id.lifeboats)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "LIFEBOATS", "Use spinners to set lifeboats", 4, 0, Double.parseDouble(
								((Spinner)myrootview.findViewById(R.id.lifeboats)).getSelectedItem().toString()),
						new String[]{},
						new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								mf.SetCustomSpinner(myrootview.findViewById(R.id.lifeboats), dc.format(response));
							}
						});
				return true; }
		});

		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.escapepods), mf.aero.get_escapepods(), numbers);
		((Spinner)myrootview.findViewById(R.id.escapepods)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (! adapterView.getSelectedItem().toString().equals(mf.aero.get_escapepods()))
					mf.OnEquipmentChange();
				}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
        ((Spinner)myrootview.findViewById(R.id.escapepods)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "ESCAPE PODS", "Use spinners to set escape pods", 4, 0, Double.parseDouble(
								((Spinner)myrootview.findViewById(R.id.escapepods)).getSelectedItem().toString()),
						new String[]{},
						new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								mf.SetCustomSpinner(myrootview.findViewById(R.id.escapepods), dc.format(response));
							}
						});
				return true; }
		});

		((EditText)myrootview.findViewById(R.id.spareparts_percent)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							double value = 0.0;
							try { value = Double.parseDouble(((EditText)myrootview.findViewById(R.id.spareparts_percent)).getText().toString()); }
							catch (Exception e)	{}
							// Percent is clamped to 0..99. Mass is derived as RoundToKiloUp(0.01 *
							// percent * unit mass). Example: 2% of 1000 tons gives 20 tons.
							if (value < 0) value = 0;
							if (value > 99) value = 99;
							mf.SetTextField(myrootview.findViewById(R.id.spareparts_mass), dc.format(AeroCommon.RoundToKiloUp(0.01* value * mf.aero.get_mass())));
							mf.OnEquipmentChange();
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.spareparts_percent).getWindowToken(), 0);
							return true; // consume.
						}
					}
				return false; }
		});
        ((EditText)myrootview.findViewById(R.id.spareparts_percent)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "SPARE PARTS PERCENT", "Use spinners to set spare parts' amount in percentage to full vessel mass", 4, 2,
						mf.aero.getSpare_parts_percent(), new String[]{}, new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								mf.SetTextField(myrootview.findViewById(R.id.spareparts_percent), dc.format(response));
								mf.SetTextField(myrootview.findViewById(R.id.spareparts_mass), dc.format(AeroCommon.RoundToKiloUp(0.01* response * mf.aero.get_mass())));
								mf.OnEquipmentChange();
							}
						});
				return true; }
		});

		((EditText)myrootview.findViewById(R.id.spareparts_mass)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							double value = 0.0;
							try { value = Double.parseDouble(((EditText)myrootview.findViewById(R.id.spareparts_mass)).getText().toString());	}
							catch (Exception e)	{}
							// Mass is capped at the unit's own mass. The percent is then derived
							// back from it, so the two fields stay consistent. Example: 20 tons on
							// 1000 tons shows 2.
							if (value > mf.aero.get_mass()) value = mf.aero.get_mass();
							mf.SetTextField(myrootview.findViewById(R.id.spareparts_percent), dc.format(AeroCommon.RoundToKiloUp(value * 100.0 / mf.aero.get_mass())));
							mf.OnEquipmentChange();
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.spareparts_mass).getWindowToken(), 0);
							return true; // consume.
						}
					}
				return false; }
		});
        ((EditText)myrootview.findViewById(R.id.spareparts_mass)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "SPARE PARTS MASS", "Use spinners to set spare parts' amount in tons", 8, 2,
						mf.aero.getSpare_parts_mass(), new String[]{}, new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								double tons = response;
								if (response > mf.aero.get_mass()) tons = mf.aero.get_mass();
								mf.SetTextField(myrootview.findViewById(R.id.spareparts_mass), dc.format(tons));
								mf.SetTextField(myrootview.findViewById(R.id.spareparts_percent),
										dc.format(AeroCommon.RoundToKiloUp(tons * 100.0 / mf.aero.get_mass())));
								mf.OnEquipmentChange();
							}
						});
				return true; }
		});

		OTHEREQUIPMENTS = (LinearLayout) myrootview.findViewById(R.id.otherequipments);
		POWERAMPLIFIER_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "poweramplifier", "Power Amplifier", null,
			dc.format(mf.aero.getPoweramplifier_mass()), mf.aero.isPoweramplifier(), false, new MFEditorHelper.OnChange_Response()	{
				@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		FIRECONTROLCOMPUTER_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "firecontrolcomputer", "Fire Control Computers", null,
			dc.format(mf.aero.getFirecontrolcomputermass()), (mf.aero.firecontrolcomputermass > 0), false, new MFEditorHelper.OnChange_Response()	{
				@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		TARCOMP_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "tarcomp", "Targeting Computer", null,
			dc.format(mf.aero.get_tarcomp_mass()), mf.aero.isTarcomp(), true, new MFEditorHelper.OnChange_Response()	{
				@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		CASE_EQ_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "case_eq", "C.A.S.E. Equipment", null,
			dc.format(mf.aero.get_case_eq_mass()), mf.aero.isCase_eq(), true, new MFEditorHelper.OnChange_Response()	{
				@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		CASE2_EQ_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "case_eq2", "CASE II Equipment", null,
			dc.format(mf.aero.get_case_eq2_mass()), mf.aero.isCase_eq2(), true, new MFEditorHelper.OnChange_Response()	{
				@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		DRONEOS_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "droneos", "Drone Operating System", null,
			dc.format(mf.aero.getDroneos_mass()), mf.aero.isDroneos(), true, new MFEditorHelper.OnChange_Response()	{
				@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});

		BLUESHIELD_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "blueshield", "Blue Shield Particle Field Damper",
				mf.aero.getCritsfromMap(mf.aero._blueshield_crits)[0],
				dc.format(mf.aero.get_blueshield_mass()), mf.aero.isBlueshield(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});

        LAM_EQ_ROW = mf.meh.AddOptionEquipmentRow(OTHEREQUIPMENTS, -1, "lam_eq", "LAM Type", "LAM Conversion Equipment", null,
            dc.format(mf.aero.get_lam_equipment_mass()), new String[]{"Standard", "Bimodal"},
            mf.aero.get_lam_type(), mf.aero.isLAM(), true, new MFEditorHelper.OnOption_Response()	{
                @Override public void HandleResponse(String response) { mf.OnEquipmentChange(); }
            });
		LITHIUM_FUSION_BATTERY_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "lithium_fusion_battery", "Lithium Fusion Battery", null,
				dc.format(mf.aero.getLithiumfusionbattery_mass()), mf.aero.isLithiumfusionbattery(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});

		TOWING_ADAPTER_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "towing_adapter", "Naval Tug Adaptor", null,
				dc.format(mf.aero.getTowing_adapter_mass()), mf.aero.isTowing_adapter(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		NAVAL_C3_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "navalc3", "Naval C3 System", null,
				dc.format(mf.aero.getNavalc3_mass()), mf.aero.isNavalc3(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		NCSS_ROW = mf.meh.AddOptionEquipmentRow(OTHEREQUIPMENTS, -1, "ncss", "Type", "Naval Comm-Scanner Suite", null,
				dc.format(mf.aero.getNcss_mass()), new String[]{"Small NCSS", "Large NCSS"},
				mf.aero.getNcss_type(), mf.aero.isNcss(), true, new MFEditorHelper.OnOption_Response()	{
					@Override public void HandleResponse(String response) { mf.OnEquipmentChange(); }
				});
		ENERGY_STORAGE_BATTERY_ROW = mf.meh.AddNumberedEquipmentRow(OTHEREQUIPMENTS, -1, "energystoragebattery",
				"Number of batteries", "Energy Storage Battery", null,
				dc.format(mf.aero.getEnergystoragebatteries_mass()), 0, 50, mf.aero.getEnergystoragebatteries_cnt(),
				true, new MFEditorHelper.OnNumber_Response()	{
					@Override public void HandleResponse(int response) { mf.OnEquipmentChange(); }});
		ENERGY_COLLECTING_SAIL_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "energycollectingsail", "Energy Collecting Sail", null,
				dc.format(mf.aero.getEnergycollectingsail_mass()), mf.aero.isEnergycollectingsail(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		PCMT_ROW = mf.meh.AddNumberedEquipmentRow(OTHEREQUIPMENTS, -1, "pcmt", "Units",
				"Power Collector and Microware Transmitter", null,
				dc.format(mf.aero.getPcmt_mass()), 0, 50, mf.aero.getPcmt(),
				true, new MFEditorHelper.OnNumber_Response()	{
					@Override public void HandleResponse(int response) { mf.OnEquipmentChange(); }});
		SPACE_STATION_KF_ADAPTER_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "space_station_kf_adapter", "Space Station K-F Adapter", null,
				"0.0", mf.aero.isSpace_station_kf_adapter(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		WOB_SUPER_JUMP_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "wob_super_jump", "WoB Super Jump Drive", null,
				"0.0", mf.aero.isWob_super_jump_drive(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		ATAC_ROW = mf.meh.AddNumberedEquipmentRow(OTHEREQUIPMENTS, -1, "atac", "Controlled SDS Drones", "Autonomous Tactical Analysis Computer", null,
				dc.format(mf.aero.getAtac_mass()), 0, 500, mf.aero.getAtac(), true, new MFEditorHelper.OnNumber_Response()	{
					@Override public void HandleResponse(int response) { mf.OnEquipmentChange(); }});
		DTACS_ROW = mf.meh.AddNumberedEquipmentRow(OTHEREQUIPMENTS, -1, "dtacs", "Controlled Caspar II Drones", "Direct Tactical Analysis Control System", null,
				dc.format(mf.aero.getDtacs_mass()), 0, 500, mf.aero.getDtacs(), true, new MFEditorHelper.OnNumber_Response()	{
					@Override public void HandleResponse(int response) { mf.OnEquipmentChange(); }});
		SDS_SELF_DESTRUCT_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "sds_self_destruct", "SDS Self Destruct System", null,
				dc.format(mf.aero.getSds_self_destruct_mass()), mf.aero.isSds_self_destruct(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		SDS_JAMMER_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "sds_jammer", "SDS Jammer", null,
				dc.format(mf.aero.getSds_jammer_mass()), mf.aero.isSds_jammer(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});

		//EQUIPMENT WIZARDS
		myrootview.findViewById(R.id.spareparts_wizard).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				// SPARE PARTS
				double newtons = 0.01 * mf.aero.get_mass();
				// The spare parts wizard targets 1% of unit mass, capped by free tonnage plus the
				// spare parts already fitted, and never below 0. Example: 5000 tons gives 50, but
				// 30 free plus 10 fitted caps it at 40.
				if (newtons > mf.aero.freetons + mf.aero.spare_parts_mass) newtons = mf.aero.freetons + mf.aero.spare_parts_mass;
				if (newtons < 0) newtons = 0;

				mf.SetTextField(myrootview.findViewById(R.id.spareparts_mass), dc.format(newtons));
				mf.SetTextField(myrootview.findViewById(R.id.spareparts_percent),
						dc.format(AeroCommon.RoundToKiloUp(newtons * 100.0 / mf.aero.get_mass())));
				mf.OnEquipmentChange();
			}});

		myrootview.findViewById(R.id.lifeboats_wizard).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				int lifeboat_crew = mf.aero.getLifeboatmin();
				// Each lifeboat is counted as 7 tons of free space. Example: 20 free tons allows
				// floor(20 / 7) = 2 lifeboats. The count never goes below 0, and escape pods are
				// reset to 0.
				if (lifeboat_crew * 7 > mf.aero.freetons) lifeboat_crew = (int) Math.floor(mf.aero.freetons / 7.0);
				if (lifeboat_crew < 0) lifeboat_crew = 0;

				mf.SetCustomSpinner(myrootview.findViewById(R.id.lifeboats), Integer.toString(lifeboat_crew));
				mf.SetCustomSpinner(myrootview.findViewById(R.id.escapepods), "0");
			}});

		List<String> gravdeck_numbers = new ArrayList<String>();
		for (int i = 1; i < 100; i++) { gravdeck_numbers.add(Integer.toString(i)); }
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addgravdeck_cnt), "1", gravdeck_numbers);
		myrootview.findViewById(R.id.gravdeckdiameter_wizard).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				// default diameter depends on the unit type and mass
				int defaultvalue = 100;
				// Example: unit type 40 at 300000 tons gives 0.0003 * 300000 = 90, rounded by
				// RoundTo5 and clamped to 50..200. Type 70 uses 0.0002 * mass with only a lower
				// bound of 75. Type 52 is fixed at 50. Types not listed keep 100.
				switch (mf.aero.get_utype())	{
					case 40:
					case 42:
					case 51:
						defaultvalue = (int) AeroCommon.RoundTo5(0.0003*mf.aero.get_mass(), false);
						if (defaultvalue < 50) defaultvalue = 50;
						if (defaultvalue > 200) defaultvalue = 200;
						break;
					case 70:
						defaultvalue = (int) AeroCommon.RoundTo5(0.0002*mf.aero.get_mass(), false);
						if (defaultvalue < 75) defaultvalue = 75;
						break;
					case 50:
					case 60:
					case 61:
					case 62:
						defaultvalue = (int) AeroCommon.RoundTo5(0.0003*mf.aero.get_mass(), false);
						if (defaultvalue < 75) defaultvalue = 75;
						if (defaultvalue > 200) defaultvalue = 200;
						break;
					case 52:
						defaultvalue = 50;
						break;
				}
				mf.SetTextField(myrootview.findViewById(R.id.addgravdeck_diameter), dc.format(defaultvalue));
			}});
        ((EditText)myrootview.findViewById(R.id.addgravdeck_diameter)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
                    if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
						try { Integer.parseInt(((EditText)myrootview.findViewById(R.id.addgravdeck_diameter)).getText().toString());	}
						catch (Exception e)	{}

						v.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.spareparts_percent).getWindowToken(), 0);
                        return true; // consume.
                    }
                }
                return false;
            }
        });
        ((EditText)myrootview.findViewById(R.id.addgravdeck_diameter)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "GRAV DECK DIAMETER", "Use spinners to set the grav deck's diameter", 4, 0,
						Double.parseDouble(((EditText)myrootview.findViewById(R.id.addgravdeck_diameter)).getText().toString()),
						new String[]{}, new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								mf.SetTextField(myrootview.findViewById(R.id.addgravdeck_diameter), dc.format(response));
							}
						});
				return true; }
		});

		myrootview.findViewById(R.id.addgravdeck).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				// If parsing fails, a quantity of 1 and a diameter of 100 are used.
				int qty = 1;
				try { qty = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addgravdeck_cnt)).getSelectedItem().toString());	}
				catch (Exception e)	{}
				int diameter = 100;
				try { diameter = Integer.parseInt(((EditText)myrootview.findViewById(R.id.addgravdeck_diameter)).getText().toString());	}
				catch (Exception e)	{}
				mf.AddGravDeck(qty, diameter);
			}});

		// CARGOBAYS
		cargobays = mf.ac.getCargoBays(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());

        cargobayadapter = new AeroCargoBayListAdapter(getActivity(), R.layout.weaponlist_item,
            cargobays, mf.aero.getTechbase(), mf.aero.getTechbase_internal());

        ((Spinner)myrootview.findViewById(R.id.addcargobay_type)).setAdapter(cargobayadapter);

		((Spinner)myrootview.findViewById(R.id.addcargobay_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Row type 0 bays use the integer capacity spinner and force the cargo editor
				// style to false. Row type 1 bays use the tonnage text field and keep the user's
				// current style. A "Cargo Bay (Standard)" selection prefills the field with the
				// unit's free tonnage.
				switch (AeroCommon.getCargoBayRowtype(cargobays.get(adapterView.getSelectedItemPosition()).name))	{
					case 0:
						myrootview.findViewById(R.id.addcargobay_capacity_spinner).setVisibility(View.VISIBLE);
						myrootview.findViewById(R.id.addcargobay_capacity_edit).setVisibility(View.GONE);
						myrootview.findViewById(R.id.cargocap_editorstyle).setVisibility(View.GONE);
						cargocap_editorstyle = false;
						ChangeCargoCapEditors(cargocap_editorstyle);
						break;
					case 1:
						myrootview.findViewById(R.id.addcargobay_capacity_spinner).setVisibility(View.GONE);
						myrootview.findViewById(R.id.addcargobay_capacity_edit).setVisibility(View.VISIBLE);
						myrootview.findViewById(R.id.cargocap_editorstyle).setVisibility(View.VISIBLE);
						ChangeCargoCapEditors(cargocap_editorstyle);
						if (cargobays.get(adapterView.getSelectedItemPosition()).name.contains("Cargo Bay (Standard)"))
							mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), dc.format(mf.aero.getFreetons()));
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		List<String> capacity_numbers = new ArrayList<String>();
		// Integer capacities offered are 1..999.
		for (int i = 1; i < 1000; i++) capacity_numbers.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcargobay_capacity_spinner), "1", capacity_numbers);
		((Spinner)myrootview.findViewById(R.id.addcargobay_capacity_spinner)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "CAPACITY", "Use spinners to set bay capacity", 3, 0, Double.parseDouble(
								((Spinner)myrootview.findViewById(R.id.addcargobay_capacity_spinner)).getSelectedItem().toString()),
						new String[]{},
						new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								mf.SetCustomSpinner(myrootview.findViewById(R.id.addcargobay_capacity_spinner), dc.format(response));
							}
						});
				return true; }
		});

		mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), "1.0");
		((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							double value = 0.0;
							try { value = Double.parseDouble(((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString());	}
							catch (Exception e)	{}
							// Bay capacity in tons is clamped to 0..unit mass, and the field is
							// rewritten with the clamped value.
							if (value < 0) value = 0;
							if (value > mf.aero.get_mass()) value = mf.aero.get_mass();
							mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), dc.format(value));
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.addcargobay_capacity_edit).getWindowToken(), 0);
							return true; // consume.
						}
					}
				return false; }
		});
        ((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).setOnLongClickListener(new View.OnLongClickListener()	{
            @Override
            public boolean onLongClick(View v)	{
				MFCommon.OpenNumberEditDialog(getActivity(), "BAY CAPACITY", "Use spinners to set bay capacity", 7, 1, Double.parseDouble(
						((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString()),
						new String[]{}, new MFCommon.NumberSelector_Response()	{
							@Override
							public void HandleResponse(double response)	{
								double tons = response;
								if (response > mf.aero.get_mass()) tons = mf.aero.get_mass();
								mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), dc.format(tons));
							}
						});
				return true; }
		});

		doors = new ArrayList<String>();
		// Door choices run from 0 to one below getMaxdoors. The list is empty when the maximum is
		// 0.
		for (int i = 0; i < mf.aero.getMaxdoors(); i++) doors.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcargobay_doors), "0", doors);
		myrootview.findViewById(R.id.addcargobay).setOnClickListener(new View.OnClickListener()	{
			// The two add buttons differ only in the argument passed to AddCargoBay.
			@Override public void onClick(View v) { AddCargoBay(0);	} });
		myrootview.findViewById(R.id.addcargobay_tobay).setOnClickListener(new View.OnClickListener()	{
			@Override public void onClick(View v)	{ AddCargoBay(1);	} });
		// -1 means no cargo bay is selected.
		selectedbay = -1;

		myrootview.findViewById(R.id.cargocap_editorstyle).setOnClickListener(new View.OnClickListener()	{
			@Override public void onClick(View v)	{
				ChangeCargoCapEditors(!cargocap_editorstyle);
				RefreshDetail(true, false);
			} });
		myrootview.findViewById(R.id.cargocap_editor_tons).setOnClickListener(new View.OnClickListener()	{
			@Override public void onClick(View v)	{
				ChangeCargoCapEditors(!cargocap_editorstyle);
				RefreshDetail(true, false);
			} });
		myrootview.findViewById(R.id.cargocap_editor_cap).setOnClickListener(new View.OnClickListener()	{
			@Override public void onClick(View v)	{
				ChangeCargoCapEditors(!cargocap_editorstyle);
				RefreshDetail(true, false);
			} });
		// Cargo capacity editing starts with the style flag off.
		ChangeCargoCapEditors(false);

		//SUMMARY
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).removeAllViews();
		summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_aerosummaryfield, null);
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View arg0)	{ mf.OpenProblemList(); } });

		// The editor is only activated when the activity has a selected entry; -1 means none.
		if (mf.selectedid != -1)	{
			ActivateEditor();
		}

		SetName(mf.aero.get_name(), mf.aero.get_varnt());
		SetColorCodes();
		// The flag is set only after every widget has been bound.
		mf.battletechfragment_active = true;

		return myrootview;
	}

	public void CreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
		menuinflater.inflate(R.menu.aeroeditorfragment, menu);
		savebutton = menu.findItem(R.id.action_save);
		cancelbutton = menu.findItem(R.id.action_cancel);
	}

	/**
	 * Returns true for the six handled menu ids and false for anything else.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				mf.SaveAero();
				return true;
			case R.id.action_cancel:
				mf.CancelEditDialog();
				return true;
			case R.id.action_downloadrecsheet:
				mf.PrintAeroAdhoc();
				return true;
			case R.id.action_textformat:
				mf.ShowExport(mf.aero);
				return true;
			case R.id.action_bvcalc:
				mf.OpenBVCalc();
				return true;
			case R.id.action_costcalc:
				mf.OpenCostCalc();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)	{
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Summaries are rebuilt on every resume, so they reflect changes made while the fragment
		// was paused.
		PrintSummaries();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
