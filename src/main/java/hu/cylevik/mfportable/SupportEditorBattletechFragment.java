/*
 * Builds and runs the Battletech page of the support vehicle editor. onCreateView inflates the
 * layout, fills every spinner, checkbox and text field from mf.support, and wires listeners that
 * pass user changes to MFSupportEditor handlers such as OnWalkingChange, OnArmorPointsChange,
 * AddCrew or AddCargoBay. The unit model owns all data: RefreshDetail reads it back into the
 * widgets, and WriteBack pushes widget values into it once mf.loadcomplete is set. The Change*
 * methods refill the option lists behind the spinners, while the Refresh* methods throw away and
 * rebuild the crew, turret, cargo bay, weapon, chassis mod and payload tables, tagging each row
 * with its index in the matching model list. SetControlVisibility hides rows the rules level or
 * configuration rules out, then clears the model values of whatever is hidden.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import java.util.ArrayList;
import java.util.Arrays;
import android.util.Log;
import android.widget.BaseAdapter;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import java.util.Collections;
import java.util.Comparator;
import android.graphics.Color;

/**
 * Editor page for the Battletech properties of a support vehicle. All state lives in mf.support;
 * this fragment only mirrors it into widgets and sends changes to the MFSupportEditor activity.
 * Editor fragment that fills the support unit's fields from mf.support and sends every menu action
 * to mf. mf must be assigned before the view is created.
 * Editor page for a support unit. The list fields are filled in place by the Change* methods,
 * which then notify the matching spinner's adapter; every method reads state through mf.support.
 * Editor tab for support vehicle chassis mods, crews and turrets. Every Refresh method throws away
 * its rows and rebuilds them from mf.support.
 * This is the Battletech cargo bay part of the support editor. It reads and writes bays through
 * mf.support and reports changes through mf.
 * Battletech support-vehicle editor screen: cargo bays, bay doors, equipment adding and the
 * external payload list. All state is read from and written to mf.support.
 */
public class SupportEditorBattletechFragment extends Fragment implements Serializable
{
	/**
	 * Keeps the serialized form's version fixed, since the fragment declares itself Serializable.
	 */
	private static final long serialVersionUID = 1L;
	//fragment args
	public final static String ARG_SECTION_NUMBER = "section_number";

    /**
     * Upper bound, exclusive, for the walking and jumping lists that ChangeMovement builds. A very
     * large movement maximum still gives at most the entries below 100. It is public static and
     * not final, so other code can change it.
     */
    public static int PRACTICAL_MOVEMENT_MAX = 100;
    
    /**
     * Cargo bay types offered by the addcargobay_type spinner. Its adapter is built on this list,
     * ChangeCargobays clears and refills the same object, and the type listener and AddCargoBay
     * index it by spinner position.
     */
    public List<SupportCommon.SupportComponent> cargobays;
    /**
     * Entry mode for new weight-type bays: true means the number typed is the bay weight, false
     * means it is a capacity. ChangeCargoCapEditors writes it, AddCargoBay passes it on to
     * mf.AddCargoBay, and choosing a quantity-type bay forces it to false.
     */
    public boolean cargocap_editorstyle = true;
    public static int BAYHEADERCOLOR = 0x20000000;
    public static int SELECTEDBAYHEADERCOLOR = 0x2080FF80;
    public static int SELECTEDBAYCOLOR = 0x2000FF00;

    /**
     * Background of a weapon filter tab that is not selected. ChangeWeaponSelectTab paints the
     * tabs with the same literal values as these two constants.
     */
    public static final int INACTIVECOLOR = 0xB0D0D0D0;  
    public static final int SELECTEDCOLOR = 0xB0C0C0FF;  
    
    /**
     * Cargo bay section the page treats as current. AddCargoBay resets it to -1 when it is called
     * with index 0, which the add button always does.
     */
    public int selectedbay;

    /**
     * Adapter of the external payload spinner, built on ammotypes together with the unit's tech
     * bases.
     */
    SupportAmmoListAdapter sa3;
    /**
     * Adapter of the addcargobay_type spinner, built on cargobays. ChangeCargobays notifies it
     * after refilling that list.
     */
    SupportCargoBayListAdapter cargobayadapter;
    /**
     * Adapter of the addweapon_type spinner, built on weapontypes. ChangeWeaponSelectTab gives it
     * the current tech bases and notifies it after each refill.
     */
    SupportWeaponListAdapter sa2;
	/**
	 * Weapon filter tab: 0 all, 1 energy, 2 ballistic, 3 missile, 4 AP, 5 misc, 6 naval. The tab
	 * number does not follow button order.
     * Index of the selected category tab, 0 to 6.
	 */
    int weaponselect_tab;
	/**
	 * List position of the weapon being modified; the modify OK button passes it to AddWeapon in
	 * place of -1.
     * Index into the support weapon list of the weapon being modified.
	 */
    int modifyweapon_pos;

    /**
     * Summary panel inflated into the summaryfield container. PrintSummaries passes it to
     * mf.PrintSummaries to fill.
     */
    LinearLayout summaries;
    
    /**
     * Owning editor activity, cast from getActivity in onCreateView. Every read and write of the
     * unit goes through mf.support, so none of the other methods work before onCreateView has set
     * it.
     */
    MFSupportEditor mf;
    /**
     * Inflated page root. Every widget lookup goes through it, so any method that touches widgets
     * needs onCreateView to have run first; SetName checks it for null.
     */
    View myrootview;    
    
    public static int[] BAYBACKGROUNDCOLORS = new int[]{0,0};
    
    /**
     * This refers to the same formatter object as MFCommon.dc, so settings changed on either are
     * shared.
	 * Shared formatter, so values written here match the strings the spinners are compared
	 * against.
     */
    final DecimalFormat dc = MFCommon.dc;
    
    /**
     * Menu items kept by CreateOptionsMenu. They stay null until the options menu has been built.
     */
    MenuItem savebutton;
    MenuItem cancelbutton;  	
	
	List<String> crew;
	/**
	 * Option lists behind the door dialog, fuel and movement spinners. The Change* methods and
	 * SetDoorCountsAndLocation clear and refill these same objects, then notify the spinners built
	 * on them.
	 */
	List<String> doorcounts,doorlocations,sinks,walks,jumps,bsinks,fuel_type,fuelmass;
	public List<String> armactuators;
	/**
	 * Option lists behind spinners set up in onCreateView. Each is later cleared and refilled in
	 * place by its Change method, so the adapters built on them keep showing current options.
	 */
	public List<String> lrmfcstypes,mrmfcstypes,gyrotypes,cockpittypes,enginetypes,supportcrewtypes,turrettypes,jumpjettypes,internaltypes,myomertypes,supportcrewaccomodations,locations,armortypes,eqcnts,ammocounts,armor_tons,doors,turret_multihexes,weapon_multihexes; 
	/**
	 * External payload types listed by the addammo_type spinner. The spinner position is used
	 * directly as an index into this list.
	 */
	List<Mechtech_ammo> ammotypes;
	/**
	 * Weapon types for the addweapon_type spinner, after ChangeWeaponSelectTab's filtering and
	 * Artemis substitution. Spinner positions index it directly. AddWeapon may overwrite the mass
	 * and slots of an entry for equipment whose size is asked for separately.
	 */
	List<Mechtech_wpn> weapontypes;

    /**
     * Removes the mixed-tech markers so the model's armor name matches the spinner entries. For
     * example "Standard (IS)" becomes "Standard " and then, after trim, "Standard". Every
     * occurrence of either marker is removed, not only a suffix.
     */
    public String NormalizeMixed(String s) {
        return s.replace("(IS)", "").replace("(C)", "").trim();
    }

    // Shows the section colour markers with their colours, or hides them, as the editor's colorcodes setting says
    public void SetColorCodes() {
        // Both branches set color first and visibility second for the same eight markers, so a new
        // section marker needs a line in each of the four groups.
        if (mf.colorcodes) {
            myrootview.findViewById(R.id.supporteditor_movementsection_colorcode).setBackgroundColor(-6763267);
            myrootview.findViewById(R.id.supporteditor_structuresection_colorcode).setBackgroundColor(-3998273);
            myrootview.findViewById(R.id.supporteditor_heatsection_colorcode).setBackgroundColor(-160114);
            myrootview.findViewById(R.id.supporteditor_crewsection_colorcode).setBackgroundColor(-5702176);
            myrootview.findViewById(R.id.supporteditor_armorsection_colorcode).setBackgroundColor(-6250243);
            myrootview.findViewById(R.id.supporteditor_othereqsection_colorcode).setBackgroundColor(-173992);
            myrootview.findViewById(R.id.supporteditor_cargobaysection_colorcode).setBackgroundColor(-4129393);
            myrootview.findViewById(R.id.supporteditor_weaponsection_colorcode).setBackgroundColor(-4129393);
            // The negative colour values above are ARGB ints whose full alpha
            // byte sets the sign bit, so they are opaque.
            myrootview.findViewById(R.id.supporteditor_movementsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.supporteditor_structuresection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.supporteditor_heatsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.supporteditor_crewsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.supporteditor_armorsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.supporteditor_othereqsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.supporteditor_cargobaysection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.supporteditor_weaponsection_colorcode).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.supporteditor_movementsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
            myrootview.findViewById(R.id.supporteditor_structuresection_colorcode).setBackgroundColor(Color.TRANSPARENT);
            myrootview.findViewById(R.id.supporteditor_heatsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
            myrootview.findViewById(R.id.supporteditor_crewsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
            myrootview.findViewById(R.id.supporteditor_armorsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
            myrootview.findViewById(R.id.supporteditor_othereqsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
            myrootview.findViewById(R.id.supporteditor_cargobaysection_colorcode).setBackgroundColor(Color.TRANSPARENT);
            myrootview.findViewById(R.id.supporteditor_weaponsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
            // Hidden markers take up no layout space with GONE, unlike INVISIBLE.
            myrootview.findViewById(R.id.supporteditor_movementsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.supporteditor_structuresection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.supporteditor_heatsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.supporteditor_crewsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.supporteditor_armorsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.supporteditor_othereqsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.supporteditor_cargobaysection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.supporteditor_weaponsection_colorcode).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

	/**
	 * Inflates the page, takes mf from the activity and wires every widget. If mf.support is null
	 * it returns the layout with no listeners at all. Most spinner and checkbox listeners compare
	 * the model value with the widget before calling mf, because setting a widget from code, as
	 * RefreshDetail does, also fires them and would otherwise loop back into the model. The
	 * closing tap on the misc tab fills the weapon list for the first time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		myrootview =	inflater.inflate(R.layout.supporteditorbattletechfragment, container, false);
		mf = (MFSupportEditor)getActivity();

		try {
			// The menu provider is bound to the view lifecycle at RESUMED, so the menu appears
			// only while this page is resumed and goes away with the view. Both callbacks hand the
			// work to CreateOptionsMenu and OptionsItemSelected.
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
					CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					OptionsItemSelected(menuItem);
					return false;
				}

				@Override
				public void onPrepareMenu(@NonNull Menu menu) {
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a unit there is nothing to fill, so the page is returned bare after the error
		// dialog. RefreshDetail and PrintSummaries check mf.support themselves.
		if (mf.support==null){
			mf.mfc.ShowDialog("FATAL Error SE-C3: Please contact support if this error persists","error");
			return myrootview;
		}
		//BACKGROUND-banner
		if (!mf.mfc.get_Preference("pref_graphicbanner")){
			// When the graphic banner preference is off, the drawable is cleared first and a plain
			// dark color is used instead.
			myrootview.findViewById(R.id.supportdetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.supportdetailbanner).setBackgroundColor(0xBB000000);
		}else myrootview.findViewById(R.id.supportdetailbanner).setBackgroundResource(R.drawable.supportdetailbackground);

		// An empty click listener makes the overlay clickable, so it takes the taps that would
		// otherwise reach the widgets underneath while the editor is inactive.
		myrootview.findViewById(R.id.inactive).setOnClickListener(new OnClickListener() {@Override
			public void onClick(View view) {}});

		// balancearmor starts from the saved preference. While it is checked, changing the left or
		// right armor, or the rear-left or rear-right armor, copies the same value to its partner.
		if (mf.mfc.get_Preference("pref_balance_armor")){
			((CheckBox)myrootview.findViewById(R.id.balancearmor)).setChecked(true);
		}else {
			((CheckBox)myrootview.findViewById(R.id.balancearmor)).setChecked(false);
		}

		//WALKING
		walks = new ArrayList<String>();
		// Walking choices start at 1 here. ChangeMovement later rebuilds this list with the
		// configuration's real minimum and step, for example quarter steps for airships.
		for (int i=1;i<=mf.support.get_walking_max();i++) walks.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.walking), mf.dc.format(mf.support.getNum_walking()), walks);
		((Spinner)myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.dc.format(mf.support.getNum_walking()).equals(arg0.getSelectedItem().toString())) mf.OnWalkingChange();
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//RUNNING
		mf.SetTextField(myrootview.findViewById(R.id.running), mf.dc.format(mf.support.getNum_running()));
		//JUMPING
		jumps = new ArrayList<String>();
		// Jumping starts at 0 so a unit can have no jump movement. ChangeMovement refills this
		// list only while jump_cell is visible.
		for (int i=0;i<=mf.support.get_jumping_max();i++) jumps.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumping), mf.dc.format(mf.support.getNum_jumping()), jumps);
		((Spinner)myrootview.findViewById(R.id.jumping)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A jumping change goes through the same handler as a walking change.
				if (!mf.dc.format(mf.support.getNum_jumping()).equals(arg0.getSelectedItem().toString())) mf.OnWalkingChange();
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//ENGINES
		enginetypes = mf.sc.getEnginetypes(mf.support.supportconfig, mf.support.equipment_rating.tech_level, mf.support.chassismods);
		// The engine list depends on the configuration, the tech level and the chassis mods, so
		// ChangeEngine rebuilds it in place whenever those may have changed.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.enginetype), mf.sc.EnginetypeToName(mf.support.get_enginetype()), enginetypes);
		((Spinner)myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.get_enginetype().equals(arg0.getSelectedItem().toString())) mf.OnEngineChange(arg0.getSelectedItem().toString());
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//rating
		mf.SetTextField(myrootview.findViewById(R.id.movement_factor), mf.dc.format(mf.support.movement_factor));
		//component
		mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger), !mf.support.get_enginespec().equals("N/A"));
		((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				// The box starts checked whenever the engine spec is anything other than "N/A".
				// The listener compares with isSupercharger, so only a real toggle calls
				// OnEngineComponentChange.
				if (mf.support.isSupercharger()!=arg1) mf.OnEngineComponentChange();
			}});
		//FUELS
		fuelmass = new ArrayList<String>();
		// Half-ton steps from 0.5 up to the unit mass: a 3-ton unit gets 0.5, 1, 1.5, 2, 2.5 and
		// 3. ChangeFuel later replaces this with 0 up to 90% of the mass.
		for (double i=0.5;i<=mf.support.get_mass();i+=0.5) fuelmass.add(mf.dc.format(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fuelmass),
				mf.dc.format(mf.support.get_fuelmass()), fuelmass);
		((Spinner)myrootview.findViewById(R.id.fuelmass)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Spinner entries may end in "t" or "kg", so both suffixes are stripped before the
				// text is compared with the formatted model value and before it is parsed.
				if (!mf.dc.format(mf.support.get_fuelmass()).equals(arg0.getSelectedItem().toString().replace("t", "").replace("kg", "").trim()))
					mf.OnFuelmassChange(Double.parseDouble(arg0.getSelectedItem().toString().replace("t", "").replace("kg", "").trim()));
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.fuelmass)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			// Small units get a four-digit whole-number dialog with no step presets. Other units
			// get five digits with one decimal and the "0" and "5" presets. A reply counts only if
			// it is below the unit mass and differs from the current fuel mass.
			String[] steps = new String[] {"0", "5"};
			int fieldlength=5;
			int decimal=1;
			if(mf.support.supportconfig.sizeclass.equals("Small")){
				fieldlength=4;
				decimal=0;
				steps = new String[0];
			}
			MFCommon.OpenNumberEditDialog(getActivity(), "Fuel Mass", "Use spinners to set fuel mass in tons", fieldlength, decimal,
					mf.support.get_fuelmass(), steps, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
				if (value<mf.support.get_mass() && value!=mf.support.get_fuelmass()){
					mf.OnFuelmassChange(value);
				}}});
			return true; }});
		((EditText)myrootview.findViewById(R.id.fuelmass_edit)).setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// DONE, NEXT or a hardware Enter key commits the entry. Shift+Enter is left
				// unhandled so it falls through to the default behavior.
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_NEXT)
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if ((event == null) || !event.isShiftPressed()) {
						String num = v.getText().toString();
						// An entry equal to the current value, formatted without its unit, is
						// skipped, so pressing Done without editing starts no recalculation.
						if (num != null && num.length()>0 && !num.equals(getMassUnit(mf.support.get_fuelmass(), false))){
							double fm = Double.parseDouble(num);
							// Light vehicles show the field in kilograms; the model keeps tons.
							if (mf.support.supportconfig.tonsmax <= 5) fm = fm*0.001;
							mf.OnFuelmassChange(fm);
						}
						// Focus is cleared and the soft keyboard closed whether or not a new value
						// was applied.
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.fuelmass_edit).getWindowToken(), 0);
						return true; } } return false; } });
		((EditText)myrootview.findViewById(R.id.fuelmass_edit)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			// Unlike the spinner dialog, this one shows and accepts kilograms for Small units. 0.4
			// t is offered as 400, and a reply of 250 becomes 0.25 t before the below-mass check.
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
				value = mf.support.get_fuelmass()*1000; }
			MFCommon.OpenNumberEditDialog(getActivity(), "Fuel Mass", "Use spinners to set fuel mass "+which, fieldlength, decimal,
					value, steps, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
						if(mf.support.supportconfig.sizeclass.equals("Small")){ value = value*0.001; }
						if (value<mf.support.get_mass() && value!=mf.support.get_fuelmass()){
							// The field is rewritten with the accepted value in its own display
							// unit before the change handler runs, because the dialog does not
							// update the field itself.
							mf.SetTextField(myrootview.findViewById(R.id.fuelmass_edit), getMassUnit(value, false));
							mf.OnFuelmassChange(value);
					}}});
			return true; }});
		//FUEL TYPE
		fuel_type = new ArrayList<String>();
		// Fuel choices come straight from the current engine's fueltype array. ChangeFuel later
		// fills this list from mf.sc.getFueltype, which also takes the aerospace flag.
		for (String s : mf.support.supportengine.fueltype) fuel_type.add(s);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fuel_type),
		mf.support.fuel_type, fuel_type);
		((Spinner)myrootview.findViewById(R.id.fuel_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.fuel_type.equals(arg0.getSelectedItem().toString())) {
					// A new fuel type is applied by sending the unchanged _fuelmass to
					// OnFuelmassChange, since that handler takes no type argument.
					mf.OnFuelmassChange(mf.support._fuelmass); } 	} 	@Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		//HEATSINKS
		mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.support.get_heatsink_capacity()));
		//CHASSIS MODS
		myrootview.findViewById(R.id.chassismods_add).setOnClickListener(new OnClickListener() { @Override public void onClick(View paramAnonymousView) {
			// Adding a chassis mod is left entirely to mf. RefreshDetail's RefreshChassisMods
			// shows the result.
			mf.AddChassisMod();	}});


        //COCKPITS
		cockpittypes = mf.sc.getCockpits(mf.support.getTechbase(), mf.support.getRuleslevel(), mf.support.supportconfig);
		// ChangeCockpits later refills this same list in place and notifies the spinner.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.cockpit), mf.support.getCockpittype(), cockpittypes);
		((Spinner)myrootview.findViewById(R.id.cockpit)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.getCockpittype().equals(((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString()))
					mf.OnCockpitTypeChanged(((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString());} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), mf.dc.format(mf.support.get_cockpitmass()));
		// The checkbox mirrors a stored preference rather than a unit field. Toggling it writes
		// the preference and asks mf to recompute the crews, and GetAutomaticCrewManagement reads
		// the box on every refresh.
		mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management), mf.mfc.get_Preference("support_automatic_crew_management"));
		((CheckBox)myrootview.findViewById(R.id.automatic_crew_management)).setOnCheckedChangeListener(new OnCheckedChangeListener() {@Override
			public void onCheckedChanged(CompoundButton view, boolean arg1) {
				if (mf.mfc.get_Preference("support_automatic_crew_management")!=arg1) {
					mf.mfc.set_Preference("support_automatic_crew_management",arg1);
					mf.OnCrewChange();
				}
			}});
		// These texts double as buttons: a tap adds the default crew of that kind. RefreshDetail
		// rewrites each one with the required minimum and hides it unless the minimum exceeds what
		// is on board.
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
		// Counts from 1 to 5000 for the add-crew row; the spinner starts on "1".
		for (int i=1;i<=5000;i++) supportcrewoptions.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcrew_cnt), "1", supportcrewoptions);

		supportcrewtypes = mf.sc.getSupportCrewTypes();
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addcrew_name), "", supportcrewtypes);
		((Spinner)myrootview.findViewById(R.id.addcrew_name)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The crew type is taken by position from mf.sc.supportcrewtypes, so that list
				// must share the order of the names getSupportCrewTypes returned. The default
				// accommodation for that type at the unit's mass is then preselected.
				SupportCommon.SupportCrewType ct = mf.sc.supportcrewtypes.get(((Spinner)myrootview.findViewById(R.id.addcrew_name)).getSelectedItemPosition());
				SupportCommon.SupportCrewAccomodation ca = mf.sc.getSupportAccomodation(ct.mechtech_wpn_id, mf.support._mass);
				mf.SetCustomSpinner(myrootview.findViewById(R.id.addcrew_accomodation), ca.accomodation);} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		supportcrewaccomodations = mf.sc.getSupportCrewAccomodations();
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addcrew_accomodation), "", supportcrewaccomodations);
		myrootview.findViewById(R.id.addcrew).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			// Type and accommodation are looked up by their displayed names. A count that cannot
			// be parsed falls back to 1.
			SupportCommon.SupportCrewType ct = mf.sc.getSupportCrewType(((Spinner)myrootview.findViewById(R.id.addcrew_name)).getSelectedItem().toString());
			SupportCommon.SupportCrewAccomodation ca = mf.sc.getSupportAccomodation(((Spinner)myrootview.findViewById(R.id.addcrew_accomodation)).getSelectedItem().toString());
			int cnt=1;
			try{cnt=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addcrew_cnt)).getSelectedItem().toString());}catch (Exception ignored){}
			mf.AddCrew(ct.crewname, cnt, ca.mechtech_wpn_id); }});







		//ARMOR
		armortypes = mf.sc.getArmortypes(mf.support.techbase_armor, mf.support.rating_internal,
				mf.support.ruleslevel, mf.support.rating_armor, mf.support._chassis_modifications);
		// The spinner holds normalized names, so the model's armor type is normalized both for the
		// initial selection and for the change check in the listener.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type), NormalizeMixed(mf.support.get_armor_type()), armortypes);
		((Spinner)myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!NormalizeMixed(mf.support.get_armor_type()).equals(arg0.getSelectedItem().toString()))
					mf.OnArmorTypeChange(arg0.getSelectedItem().toString());} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		armor_tons = new ArrayList<String>();
		// Initial armor tonnage choices run from 0 to 19.5 in half-ton steps, 40 entries.
		// ChangeArmorMass replaces them with 0 up to the unit's real maximum.
		for (double i=0;i<20f;i+=0.5) armor_tons.add(mf.dc.format(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_tonnage),
				mf.dc.format(mf.support.get_armor_tonnage()), armor_tons);

		((Spinner)myrootview.findViewById(R.id.armor_tonnage)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!arg0.getSelectedItem().toString().equals(mf.dc.format(mf.support.get_armor_tonnage())))
					mf.OnArmorMassChange(Double.parseDouble(arg0.getSelectedItem().toString()));	} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.armor_tonnage)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {
				// The dialog field has one digit more than the maximum tonnage's digit count, to
				// hold the decimal: a 12-ton maximum gives ceil(log10 12)+1 = 3. Any exception
				// while opening the dialog is swallowed so a long press cannot stop the page.
				MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR WEIGHT","Use spinners to set armor weight (max " +dc.format(mf.support.get_maxarmor_tons())+ "tons)",
						(int) Math.ceil(Math.log10 (mf.support.get_maxarmor_tons()))+1, 1,
						mf.support.get_armor_tonnage(), new String[] {"0","5"}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
					if (value!=mf.support.get_armor_tonnage()){
						// The spinner is moved to the chosen value as well, since
						// OnArmorMassChange receives only the number.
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
		mf.SetTextField(myrootview.findViewById(R.id.irleft), Integer.toString(mf.support.get_irleft()));
		mf.SetTextField(myrootview.findViewById(R.id.irright), Integer.toString(mf.support.get_irright()));
		mf.SetTextField(myrootview.findViewById(R.id.irear), Integer.toString(mf.support.get_irear()));
		mf.SetTextField(myrootview.findViewById(R.id.irotor), Integer.toString(mf.support.get_irotor()));
		// Builds every location spinner's list, 0 up to the armor maximum. Each entry equals its
		// position, so other code can select an armor value by index.
		SetArmorSpinners();
		((Spinner)myrootview.findViewById(R.id.afront)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_afront()).equals(arg0.getSelectedItem().toString()))
					mf.OnArmorPointsChange("afront");} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		((Spinner)myrootview.findViewById(R.id.afront)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			try {
				// The limit shown is the front's current points plus all unassigned points: front
				// 20, maximum 120 and 70 points used give 70. The field length is ceil(log10
				// maximum), 3 digits for 120.
				MFCommon.OpenNumberEditDialog(getActivity(), "SET ARMOR POINTS","Use spinners to set armor points (max "
							+dc.format(mf.support.get_afront()+mf.support.get_maxarmor()-mf.support.get_armor_points())+")",
						(int) Math.ceil(Math.log10 (mf.support.get_maxarmor())), 0,
						mf.support.get_afront(), new String[] {}, new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
					if (value!=mf.support.get_afront()){
						mf.SetCustomSpinner(v, dc.format(value));
						mf.OnArmorPointsChange("afront");
					}}});
			} catch (Exception ignored) { }
			return true; }});

		((Spinner)myrootview.findViewById(R.id.aleft)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!Integer.toString(mf.support.get_aleft()).equals(arg0.getSelectedItem().toString())){
					// setSelection(arg2,false) puts the right side on the same position. Because
					// positions equal values, both sides get the same points.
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
					// The partner is set by position (int)value, which works because the entries
					// run 0, 1, 2 and so on from position 0.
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
					// Rear-left and rear-right mirror each other the same way the front sides do
					// when balancing is on.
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
				// Rotor armor has no long-press dialog; SetArmorSpinners limits its list to 0, 1
				// and 2.
				if (!Integer.toString(mf.support.get_arotor()).equals(arg0.getSelectedItem().toString()))
					mf.OnArmorPointsChange("arotor");	} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});

		//TURRET
		turrettypes = mf.sc.getSupportTurrets(mf.support.supportconfig, mf.support.ruleslevel, mf.support.turrets, mf.support.max_turret_count);
		// Turret choices depend on the turrets already fitted and on the maximum count, so
		// ChangeTurrets rebuilds them after every turret change.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addturret_type), "", turrettypes);
		myrootview.findViewById(R.id.addturret).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			SupportCommon.SupportTurretType t = mf.sc.getSupportTurretType(((Spinner)myrootview.findViewById(R.id.addturret_type)).getSelectedItem().toString());
			// The hex is sent only while the multi-hex cell is visible; otherwise the new turret
			// gets an empty hex.
			String multiHex = "";
			if (myrootview.findViewById(R.id.addturret_multihex_cell).getVisibility()==View.VISIBLE)
				multiHex = ((Spinner)myrootview.findViewById(R.id.addturret_multihex_location)).getSelectedItem().toString();
			int armor=0;
			// Armor falls back to 0 if the armor spinner has no parsable selection.
			try { armor=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addturret_armor)).getSelectedItem().toString());}catch (Exception ignored){}
			mf.AddTurret(t, armor, multiHex); }});
		//multi-hex
		turret_multihexes = new ArrayList<String>();
		// T1 to T9 at first. ChangeTurrets cuts this to the template's hex count, or hides the
		// cell when there is no template.
		for (int i=1;i<=9;i++) turret_multihexes.add("T"+Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addturret_multihex_location), "T1", turret_multihexes);

        //CARGO BAYS
		cargobays = mf.sc.getCargoBays(mf.support.getTechbase(), mf.support.getRuleslevel(), mf.support.supportconfig, mf.support._mass);
        cargobayadapter = new SupportCargoBayListAdapter(getActivity(), R.layout.weaponlist_item, cargobays,
				mf.support.getTechbase(), mf.support.getTechbase_internal());
        ((Spinner)myrootview.findViewById(R.id.addcargobay_type)).setAdapter(cargobayadapter);
		((Spinner)myrootview.findViewById(R.id.addcargobay_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Quantity bays (row type 0) are entered as whole counts through the spinner and
				// always use capacity mode. Weight bays (row type 1) take a free number in the
				// text field, keep the current weight or capacity mode, and are the only ones that
				// show the mode toggle.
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
						// A standard cargo bay is prefilled with the unit's free tonnage, in
						// kilograms for small units: 1.25 free tons shows as 1250.
						if (cargobays.get(arg0.getSelectedItemPosition()).name.contains("Cargo Bay (Standard)")){
							mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit),
									dc.format(mf.support.getFreetons()*(mf.support.isSmallsize()?1000:1))); }}
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});

		List<String> capacities = new ArrayList<String>();
		// Capacity choices from 1 to 999 in whole steps.
		for (double i=1;i<1000;i+=1.0) capacities.add(mf.dc.format(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcargobay_capacity_spinner), "1", capacities);
		((Spinner)myrootview.findViewById(R.id.addcargobay_capacity_spinner)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			// The current spinner text may end in "t", so the suffix is stripped before the text
			// becomes the dialog's starting value.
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
						// Text that cannot be parsed becomes 0. The value is then clamped to 0
						// through the unit mass, in kilograms for small units, so a 2.5-ton small
						// unit caps at 2500.
						try {	value = Double.parseDouble(((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString()); } catch (Exception ignored){}
						if (value<0) value=0;
						double maxvalue = mf.support.get_mass()*(mf.support.isSmallsize()?1000:1);
						if (value>maxvalue) value=maxvalue;
						mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), dc.format(value));
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.addcargobay_capacity_edit).getWindowToken(), 0);
						return true; } } return false; } });
		((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			// Seven digits with one decimal. The reply is capped at the unit mass in the field's
			// own unit and written back formatted.
			MFCommon.OpenNumberEditDialog(getActivity(), "BAY CAPACITY","Use spinners to set bay capacity", 7, 1,
					Double.parseDouble(((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString()), new String[] {},
					new MFCommon.NumberSelector_Response() { @Override public void HandleResponse(double value) {
						double maxvalue = mf.support.get_mass()*(mf.support.isSmallsize()?1000:1);
						if (value>maxvalue) value=maxvalue;
						mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_edit), dc.format(value)); } });
			return true; }});

		myrootview.findViewById(R.id.addcargobay).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			// The add button always passes index 0, so AddCargoBay also clears selectedbay.
			AddCargoBay(0); }});
		myrootview.findViewById(R.id.cargocap_editorstyle).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			// All three views flip the same mode and refresh, so together they act as one switch.
			ChangeCargoCapEditors(!cargocap_editorstyle);
			RefreshDetail(true, false); }});
		myrootview.findViewById(R.id.cargocap_editor_tons).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { ChangeCargoCapEditors(!cargocap_editorstyle); RefreshDetail(true, false); }});
		myrootview.findViewById(R.id.cargocap_editor_cap).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { ChangeCargoCapEditors(!cargocap_editorstyle); RefreshDetail(true, false); }});
		// The page starts in capacity mode; choosing a weight bay type keeps whatever mode is
		// current.
		ChangeCargoCapEditors(false);

        //ADVANCED FCS
        String[] fcst = {"None", "Basic Fire Control", "Advanced Fire Control"};
        // The fire control computer choices are a fixed list of three names, preset from the
        // model's current string.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fire_control_computer), mf.support.fire_control_computer, Arrays.asList(fcst));
		((Spinner)myrootview.findViewById(R.id.fire_control_computer)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!mf.support.fire_control_computer.equals(arg0.getSelectedItem().toString())) mf.OnComponentChange();
			} @Override public void onNothingSelected(AdapterView<?> arg0) {	} 	});
		// Each equipment block below sets its checkbox and slot and mass texts from the model,
		// then attaches a listener that calls mf only when the box differs from the model flag.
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
		// The lock row shows only for omni units with a turret or a sponson turret.
		// SetControlVisibility later decides the same row from the size of the turret list.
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
					// After an FCS change the weapon list is rebuilt, because
					// ChangeWeaponSelectTab swaps launchers for the variant that matches each FCS
					// setting.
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

		// A tab reloads only when it is not already active. Tab numbers follow weaponselect_tab,
		// so naval is 6 and misc is 5 even though misc is wired last.
		myrootview.findViewById(R.id.weaponselect_all).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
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
		// Counts from 0 to 500, so position 1 holds "1"; AddWeapon uses that to reset the count
		// after an add.
		for (int i=0;i<=500;i++) weaponcnts.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt), "1", weaponcnts);
		((Button)myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
			// The rules lookup uses the spinner position as an index into weapontypes, so it shows
			// the type on screen even after a refilter.
			int id = weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
			mf.mfc.ShowRules(id); } });
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnLongClickListener(new OnLongClickListener() { @Override public boolean onLongClick(View v) {
			int id = weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
			mf.mfc.ShowRules(id);
			return true; } });

		// Mount locations depend on turrets, sponson, pintle, mast, VTOL and the current tab, so
		// ChangeLocations and ChangeWeaponSelectTab rebuild them with the same arguments.
		locations = mf.sc.getLocations(mf.support.supportconfig, mf.support.turrets.size(),
				mf.support.isSponsonturret(), mf.support.isPintle_mount(), mf.support.isMast_eq(),
				mf.support.get_config().contains("VTOL"), weaponselect_tab);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_location), "Body", locations);
		((Spinner)myrootview.findViewById(R.id.addweapon_location)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String loc = arg0.getSelectedItem().toString();
				// The rear-facing box is offered only on Wing and Airship configurations, and only
				// for left, right or wing locations.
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
		// "-" comes first and stands for no hex; both add handlers turn it into an empty string.
		weapon_multihexes.add("-");
		for (int i=1;i<=9;i++) weapon_multihexes.add("T"+Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_multihex_location), "T1", weapon_multihexes);

		ammocounts = new ArrayList<String>();
		// Ammo counts start empty with the ammo cell hidden; RefreshAmmo fills them once a weapon
		// is selected.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo), "1", ammocounts);
		myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);

		// The first load is for tab 0 and unfiltered. The tap on the misc tab at the end of
		// onCreateView replaces it with the filtered tab 5 list.
		weapontypes = MFSupportEditor.db.getSupportWeapons(0, mf.support.getRuleslevel(), mf.support.getTechbase(),
				mf.support.get_config(), mf.support.isSmallsize());
		sa2 = new SupportWeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes,
				mf.support.getTechbase(), mf.support.getTechbase_internal());
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setAdapter(sa2);
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Selecting a weapon refreshes its ammo options. Equipment that may be fitted only
				// once hides the count spinner, forces "1" and shows the fixed label instead.
				RefreshAmmo(arg2);
				int id = weapontypes.get(((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition())._id;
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
			// Collects the count, the ammo (only while the ammo cell is shown), the location with
			// "(R)" added for rear mounts, and the hex. It then calls AddWeapon with -1, meaning a
			// new entry.
			int wcnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
			int ammocnt = 0;
			if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility()==View.VISIBLE)
				ammocnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
			int pos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
			String location = ((Spinner)myrootview.findViewById(R.id.addweapon_location)).getSelectedItem().toString();
			int id = weapontypes.get(pos).get_id();
			if (((CheckBox)myrootview.findViewById(R.id.addweapon_rear)).isChecked()) location+="(R)";
			String multiHex="";
			// The hex is read only for multi-hex units with the hex cell shown. A turret location
			// overrides it with the hex of the turret whose loc_code matches.
			if (mf.support.hexes>1 && myrootview.findViewById(R.id.addweapon_multihex_cell).getVisibility()==View.VISIBLE){
				multiHex = ((Spinner)myrootview.findViewById(R.id.addweapon_multihex_location)).getSelectedItem().toString();
				if (multiHex.equals("-")) multiHex="";
				//a turret weapon takes the hex of its turret
				if (location.contains("Turret")){
					for (SupportDetail.SupportTurret t : mf.support.getTurrets()) if (t.loc_code.equals(location)) {
						multiHex = t.hex; } }
			}
			AddWeapon( wcnt, location, multiHex, id, pos, ammocnt, -1); }});
		((ImageButton)myrootview.findViewById(R.id.modifyweapon_okbutton)).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			// Same collection as the add handler, but the ammo parse is guarded and AddWeapon
			// receives modifyweapon_pos, so it acts on the entry that EditWeapon loaded.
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
			// Cancel only swaps the buttons back; the add row keeps the values EditWeapon loaded
			// into it.
			myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
			myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE); }});

		((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
		summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield,null);
		((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);
		summaries.findViewById(R.id.summary_status).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			mf.OpenProblemList(); } });

		RefreshWeaponTable();

		// A local list for the payload count spinner, 1 to 20. It hides the ammocounts field,
		// which stays bound to the weapon ammo spinner.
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
        // External payload types depend on the rules level and the targeting tech base.
        ammotypes = MFSupportEditor.db.getAeroExternalPayload(mf.support.getRuleslevel(), mf.support.getTechbase_targeting());
        sa3 = new SupportAmmoListAdapter(getActivity(), R.layout.weaponlist_item, ammotypes,
				mf.support.getTechbase(), mf.support.getTechbase_internal());
        ((Spinner)myrootview.findViewById(R.id.addammo_type)).setAdapter(sa3);
        ((ImageButton)myrootview.findViewById(R.id.addammo)).setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
			int ammocoint=Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addammo_cnt)).getSelectedItem().toString());
			int pos = ((Spinner)myrootview.findViewById(R.id.addammo_type)).getSelectedItemPosition();
			// The payload table is rebuilt only when mf.AddExternalPayload returns an entry.
			if (mf.AddExternalPayload(ammocoint, ammotypes.get(pos), -1)!=null) RefreshExternalPayloadTable();
		}});

		// The page stays behind the inactive overlay unless the editor already has a unit
		// selected.
		if (mf.selectedid!=-1) ActivateEditor();
		SetName(mf.support.get_name(), mf.support.get_varnt());

		SetColorCodes();
		// weaponselect_tab starts at 0, so this simulated tap runs ChangeWeaponSelectTab(5), which
		// filters and fills the weapon and location lists for the first time.
		myrootview.findViewById(R.id.weaponselect_misc).performClick();
		mf.battletechfragment_active=true;
		return myrootview;}

    /**
     * Inflates the editor menu and keeps the save and cancel items; the menu provider calls it
     * each time the menu is built.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.supporteditorfragment, menu);
        savebutton = menu.findItem(R.id.action_save);
        cancelbutton = menu.findItem(R.id.action_cancel);
    }

    /**
     * Maps each menu item to an editor action on mf and returns true for them. Unknown ids return
     * false so other menu owners can handle them.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_save:
                mf.SaveSupport();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_downloadrecsheet:
                mf.PrintSupportAdhoc();
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_textformat:
                mf.ShowExport(mf.support);
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opens a pending unit request once the view exists. A requestid above -1, or exactly -2,
        // counts as pending, and mf.constraint goes with it.
        if (mf.requestid > -1 || mf.requestid == -2) {
            mf.OpenSupport(mf.requestid, mf.constraint);
        }

    }

    @Override
    public void onResume() {
        // Each resume re-reads the whole unit with a base configuration reload, so changes made
        // elsewhere show up.
        super.onResume();
        RefreshDetail(true, true);
        PrintSummaries();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rewrites every widget from mf.support section by section and rebuilds the tables; it does
     * nothing without mf or a unit. reloadbaseconfig also rebuilds the movement lists first and
     * reruns SetConfig before the armor section, which reads row visibility that SetConfig
     * decides. It ends with this page's and the detail fragment's summaries and a rebuilt weapon
     * table.
     */
    public void RefreshDetail(boolean reloadbaseconfig, boolean refreshsummaries) {
        if (mf != null && mf.support != null) {

            mf.SetTextField(myrootview.findViewById(R.id.name), mf.support.get_name().toUpperCase());
            mf.SetTextField(myrootview.findViewById(R.id.varnt), mf.support.get_varnt().toUpperCase());

            if (reloadbaseconfig) {
                ChangeMovement();
            }

            if (mf.support.isAerospace_unit()) {
                // Aerospace units label movement as thrust; all other units use cruise and flank.
                mf.SetTextField(myrootview.findViewById(R.id.walking_label), "Safe Thrust");
                mf.SetTextField(myrootview.findViewById(R.id.running_label), "Max Thrust");
            } else {
                mf.SetTextField(myrootview.findViewById(R.id.walking_label), "Cruise MP");
                mf.SetTextField(myrootview.findViewById(R.id.running_label), "Flank MP");
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.walking), mf.dc.format(mf.support.getNum_walking()));
            // Text from the first "[" on in the walking string is shown next to the spinner as an
            // extra ability; the jumping string gets the same treatment below.
            String extraabil = "";
            if (mf.support.get_walking().contains("["))
                extraabil = mf.support.get_walking().substring(mf.support.get_walking().indexOf("["));
            mf.SetTextField(myrootview.findViewById(R.id.walking_extra), extraabil);
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.support.get_running());
            // Jumping is refreshed only while its cell is shown, matching ChangeMovement, which
            // leaves the jump list empty otherwise.
            if (myrootview.findViewById(R.id.jump_cell).getVisibility() == View.VISIBLE) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.jumping), mf.dc.format(mf.support.getNum_jumping()));
                extraabil = "";
                if (mf.support.get_jumping().contains("["))
                    extraabil = mf.support.get_jumping().substring(mf.support.get_jumping().indexOf("["));
                mf.SetTextField(myrootview.findViewById(R.id.jumping_extra), extraabil);
            }

            String enginetype = mf.support.get_enginetype();
            mf.SetCustomSpinner(myrootview.findViewById(R.id.enginetype), enginetype);
            // Shows the engine factors as base value x movement factor x the engine's weight
            // multiplier at the engine rating.
            mf.SetTextField(myrootview.findViewById(R.id.movement_factor), mf.dc.format(mf.support.supportconfig.baseenginevalue) + " x " + mf.dc.format(mf.support.movement_factor)+" x "+mf.dc.format(mf.support.supportengine.getWeightMultiplier(mf.support.rating_engine)));
            mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger), mf.support.isSupercharger());
            mf.SetTextField(myrootview.findViewById(R.id.engine_mass), getMassUnit(mf.support._enginemass + mf.support._enginespecmass, true));

            // The fuel row shows for engines that have fuel types and for every aerospace unit.
            // When prop is set and the engine name contains solar, fission or fusion, only the
            // mass cell is hidden.
            if (mf.support.supportengine.fueltype.length > 0 || mf.support.isAerospace_unit()) {
                myrootview.findViewById(R.id.fuelrow).setVisibility(View.VISIBLE);
                if (mf.support.prop && (
                        mf.support.supportengine.name.contains("solar") ||
                                mf.support.supportengine.name.contains("fission") ||
                        mf.support.supportengine.name.contains("fusion")
                        )
                ) {
                    myrootview.findViewById(R.id.fuel_weigth_cell).setVisibility(View.GONE);

                }else{
                    myrootview.findViewById(R.id.fuel_weigth_cell).setVisibility(View.VISIBLE);
                    // Fractional accounting, small units and configurations over 1000 tons enter
                    // fuel in the free text field; all others use the half-ton spinner.
                    if (mf.support.isFractionalaccounting() || mf.support.isSmallsize() || mf.support.supportconfig.tonsmax > 1000) {
                        myrootview.findViewById(R.id.fuelmass).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.fuelmass_edit).setVisibility(View.VISIBLE);
                        mf.SetTextField(myrootview.findViewById(R.id.fuelmass_edit), getMassUnit(mf.support.get_fuelmass(), false));
                    } else {
                        myrootview.findViewById(R.id.fuelmass_edit).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.fuelmass).setVisibility(View.VISIBLE);
                        mf.SetCustomSpinner(myrootview.findViewById(R.id.fuelmass), getMassUnit(mf.support.get_fuelmass(), true));
                    }
                }

                // The fuel type cell shows only when the current list has entries, and WriteBack
                // stores an empty type otherwise.
                if (fuel_type.size() > 0) {
                    myrootview.findViewById(R.id.fuel_type_cell).setVisibility(View.VISIBLE);
                    mf.SetCustomSpinner(myrootview.findViewById(R.id.fuel_type), mf.support.fuel_type);

                }else{
                    myrootview.findViewById(R.id.fuel_type_cell).setVisibility(View.GONE);
                }

                // The range label depends on the unit: Fuel Points for Airship and Fixed Wing
                // aerospace, Burn days for other aerospace, and Range (km) for the rest.
                if (mf.support.isAerospace_unit()){
                    if (mf.support.supportconfig.name.contains("Airship") || mf.support.supportconfig.name.contains("Fixed Wing")){
                        mf.SetTextField(myrootview.findViewById(R.id.fuel_range_label), "Fuel Points");
                    }else
                        mf.SetTextField(myrootview.findViewById(R.id.fuel_range_label), "Burn days");
                }else
                    mf.SetTextField(myrootview.findViewById(R.id.fuel_range_label), "Range (km)");

                // Anything from the first "(" on is dropped from the fuel text. A negative
                // fuel_range shows "inf." instead.
                String fuel = mf.support._fuel;

                if (fuel.contains("(")){
                    fuel = fuel.substring(0,fuel.indexOf("(")).trim();
                }

                if (mf.support.fuel_range <0){
                    fuel ="inf.";
                }

                mf.SetTextField(myrootview.findViewById(R.id.fuel_range), fuel);
            } else {
                myrootview.findViewById(R.id.fuelrow).setVisibility(View.GONE);
            }

            mf.SetTextField(myrootview.findViewById(R.id.internal_crits), Integer.toString(mf.support.get_internalcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.internal_mass), getMassUnit(mf.support.get_internalmass(), true));

            RefreshChassisMods();

            mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.support.get_heatsink_capacity()));
            mf.SetTextField(myrootview.findViewById(R.id.heatsink_type), mf.support.getHstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.cockpit), mf.support.getCockpittype());
            mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), getMassUnit(mf.support.get_cockpitmass(), true));

            // Crews are reconciled before the crew texts are written, so the slot and mass figures
            // below already include automatic crew changes.
            GetAutomaticCrewManagement();
            mf.SetTextField(myrootview.findViewById(R.id.crew_summary_crits), Integer.toString(mf.support.crewandcontrolcrits) + " slot");
            mf.SetTextField(myrootview.findViewById(R.id.crew_summary_mass), getMassUnit(mf.support.crewandcontroltons, true));

            // Each minimum button is shown only when the required minimum exceeds the crew on
            // board, and hasmincrew records whether any one was shown.
            boolean hasmincrew = false;
            if (mf.support.mincrew > mf.support.basecrew) {
                hasmincrew = true;
                myrootview.findViewById(R.id.minbasecrew).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.minbasecrew), Integer.toString(mf.support.mincrew) + " crew");
            } else {
                myrootview.findViewById(R.id.minbasecrew).setVisibility(View.GONE);
            }

            if (mf.support.mingunners > mf.support.gunners) {
                hasmincrew = true;
                myrootview.findViewById(R.id.mingunners).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.mingunners), Integer.toString(mf.support.mingunners) + " gunners");
            } else {
                myrootview.findViewById(R.id.mingunners).setVisibility(View.GONE);
            }

            if (mf.support.minofficers > mf.support.officers) {
                hasmincrew = true;
                myrootview.findViewById(R.id.minofficers).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.minofficers), Integer.toString(mf.support.minofficers) + " officers");
            } else {
                myrootview.findViewById(R.id.minofficers).setVisibility(View.GONE);
            }
            if (mf.support.mineq_crew > mf.support.eq_crew) {
                hasmincrew = true;
                myrootview.findViewById(R.id.mineqcrew).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.mineqcrew), Integer.toString(mf.support.mineq_crew) + " specialist");
            } else {
                myrootview.findViewById(R.id.mineqcrew).setVisibility(View.GONE);
            }

            // The robot check also decides the whole row. Missing robots always show it; otherwise
            // it shows only when an earlier check set hasmincrew.
            if (mf.support.minrobot_crew > mf.support.robot_crew) {
                myrootview.findViewById(R.id.minrobots).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.minrobots), Integer.toString(mf.support.minrobot_crew) + " Automation and Maintenance");
                myrootview.findViewById(R.id.crewminrow).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.minrobots).setVisibility(View.GONE);
                if (!hasmincrew) {
                    myrootview.findViewById(R.id.crewminrow).setVisibility(View.GONE);
                } else
                    myrootview.findViewById(R.id.crewminrow).setVisibility(View.VISIBLE);
            }

            RefreshCrewTable();

            if (reloadbaseconfig) {
                SetConfig();
            }

            mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type), NormalizeMixed(mf.support.get_armor_type()));
            // Fractional and small units show armor tonnage as read-only text; others use the
            // half-ton spinner, given without its unit so it matches the entries.
            if (mf.support.isFractionalaccounting() || mf.support.isSmallsize()) {
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_fractional), getMassUnit(mf.support.get_armor_tonnage(), true));
            } else {
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.VISIBLE);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_tonnage), getMassUnit(mf.support.get_armor_tonnage(), false));
            }
            mf.SetTextField(myrootview.findViewById(R.id.armor_point_maximum), Integer.toString(mf.support.get_maxarmor()));
            mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.support.get_armor_points()));
            mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.support.get_armor_crits()));
            // INVISIBLE rather than GONE keeps the cell's space, so the row layout does not shift.
            if (mf.support.isFractionalaccounting() || mf.support.isSmallsize()) {
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.INVISIBLE);
            } else {
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.support.getArmor_points_remaining()));
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.armored_motive_system), mf.support.isArmored_motive_system());

            mf.SetTextField(myrootview.findViewById(R.id.armored_motive_system_crits), Integer.toString(mf.support.getArmored_motive_system_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.armored_motive_system_mass), getMassUnit(mf.support.getArmored_motive_system_mass(), true));


            // Aerospace units show one structure value on every side.
            mf.SetTextField(myrootview.findViewById(R.id.ifront), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_ifront()));
            mf.SetTextField(myrootview.findViewById(R.id.ileft), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_ileft()));
            mf.SetTextField(myrootview.findViewById(R.id.iright), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_iright()));
            mf.SetTextField(myrootview.findViewById(R.id.irear), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_irear()));

            // The armor spinners are rebuilt because the maximum may have changed, then set to the
            // model values.
            SetArmorSpinners();
            mf.SetCustomSpinner(myrootview.findViewById(R.id.afront), Integer.toString(mf.support.get_afront()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft), Integer.toString(mf.support.get_aleft()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aright), Integer.toString(mf.support.get_aright()));


            // Rear-side structure and armor are refreshed only when SetConfig has shown the
            // superheavy row.
            if (myrootview.findViewById(R.id.superheavy_armor_row).getVisibility() == View.VISIBLE) {
                mf.SetTextField(myrootview.findViewById(R.id.irright), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_irright()));
                mf.SetTextField(myrootview.findViewById(R.id.irleft), Integer.toString(mf.support.isAerospace_unit() ? mf.support.get_internalpoints() : mf.support.get_irleft()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft), Integer.toString(mf.support.get_aleft()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.aright), Integer.toString(mf.support.get_aright()));
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arear), Integer.toString(mf.support.get_arear()));

            if (myrootview.findViewById(R.id.rotor_row).getVisibility() == View.VISIBLE) {
                mf.SetTextField(myrootview.findViewById(R.id.irotor), Integer.toString(mf.support.get_irotor()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.arotor), Integer.toString(mf.support.get_arotor()));
            }

            // Rebuilding the turret table also sorts mf.support.turrets by location code.
            RefreshTurretTable();

            if (myrootview.findViewById(R.id.turretlock_row).getVisibility() == View.VISIBLE) {
                mf.SetCheckbox(myrootview.findViewById(R.id.lock_turrets), mf.support.lockedturret);
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.sponsonturret), mf.support.isSponsonturret());
            mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_crits), Integer.toString(mf.support.getSponsonturret_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.sponsonturret_mass), getMassUnit(mf.support.getSponsonturret_mass(), true));

            mf.SetCheckbox(myrootview.findViewById(R.id.pintlemount), mf.support.isPintle_mount());
            mf.SetTextField(myrootview.findViewById(R.id.pintlemount_mass), getMassUnit(mf.support.getPintle_mount_mass(), true));

            // The lock box is set again here whether or not its row is visible.
            mf.SetCheckbox(myrootview.findViewById(R.id.lock_turrets), mf.support.isLockedturret());

            RefreshCargoBayTable();

            mf.SetCheckbox(myrootview.findViewById(R.id.blueshield), mf.support.isBlueshield());
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits), Integer.toString(mf.support.get_blueshield_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass), getMassUnit(mf.support.get_blueshield_mass(), true));

            mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits), Integer.toString(mf.support.get_case_eq_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.case_eq_mass), getMassUnit(mf.support.get_case_eq_mass(), true));
            mf.SetCheckbox(myrootview.findViewById(R.id.case_eq), mf.support.isCase_eq());

            mf.SetCustomSpinner(myrootview.findViewById(R.id.fire_control_computer), mf.support.fire_control_computer);
            mf.SetTextField(myrootview.findViewById(R.id.fire_control_computer_crits), Integer.toString(mf.support.fire_control_computer_crits));
            mf.SetTextField(myrootview.findViewById(R.id.fire_control_computer_mass), getMassUnit(mf.support.fire_control_computer_mass, true));


            mf.SetCheckbox(myrootview.findViewById(R.id.mast_eq), mf.support.isMast_eq());
            mf.SetTextField(myrootview.findViewById(R.id.mast_eq_crits), Integer.toString(mf.support.get_mast_eq_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.mast_eq_mass), getMassUnit(mf.support.get_mast_eq_mass(), true));

            mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp), mf.support.isTarcomp());
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_crits), Integer.toString(mf.support.get_tarcomp_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_mass), getMassUnit(mf.support.get_tarcomp_mass(), true));

            // The power amplifier row appears only when the unit has one; it has no listener on
            // this page.
            if (mf.support.isPoweramplifier()) {
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
            }
            mf.SetCheckbox(myrootview.findViewById(R.id.poweramplifier), mf.support.isPoweramplifier());
            mf.SetTextField(myrootview.findViewById(R.id.poweramplifier_mass), getMassUnit(mf.support.get_poweramplifiermass(), true));

            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcslrm),mf.support.getLrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmml),mf.support.getMmlfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcssrm),mf.support.getSrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmrm),mf.support.getMrmfcstype());

            PrintSummaries();
            // The detail fragment's summaries are refreshed too, so both pages show the same
            // totals.
            mf.detailfragment.PrintSummaries();
            RefreshWeaponTable();
        }
    }

    /**
     * Hides the blocking overlay and shows the summary and scroll content.
     */
    public void ActivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.supportdetailscroll).setVisibility(View.VISIBLE);
    }

    /**
     * Puts the overlay back and hides the summary and the scroll content.
     */
    public void DeactivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.supportdetailscroll).setVisibility(View.GONE);
    }

    /**
     * Refills every option list that depends on configuration, tech or rules level. The weapon tab
     * runs before ChangeLocations, and both rebuild the location list with the same arguments.
     */
    public void ChangeSpinners(){
        ChangeMovement();
        ChangeEngine();
        ChangeFuel();
        ChangeCockpits();
        ChangeArmorTypes();
        ChangeArmorMass();
        ChangeTurrets();
        ChangeCargobays();
        ChangeWeaponSelectTab(weaponselect_tab);
        ChangeLocations();
    }

    /**
     * Shows or hides rows by rules level, configuration and size class, then clears the model
     * values of hidden equipment: a hidden tarcomp row sets tarcomp off with 0 slots and 0 mass.
     * The clearing reads the visibility decided just above, so the two halves must stay in this
     * order.
     */
    public void SetControlVisibility(){
        if (mf.support.getRuleslevel() < 2){
            myrootview.findViewById(R.id.tarcomp_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.case_eq_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.case_eq_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.tarcomp_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.case_eq_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.case_eq_row).setVisibility(View.VISIBLE);
        }

        // Jumping is offered only at rules level 4 or above, and only for Tracked, Hover, Wheel or
        // WiGE configurations.
        if (mf.support.getRuleslevel() < 4 ||
                !(mf.support.get_config().contains("Tracked")
                        || mf.support.get_config().contains("Hover")
                        || mf.support.get_config().contains("Wheel")
                        || mf.support.get_config().contains("WiGE"))
        ){
            myrootview.findViewById(R.id.jump_cell).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.jump_cell).setVisibility(View.VISIBLE);
        }

        // The blue shield needs rules level 4 or above and a targeting tech base other than 1.
        if (mf.support.getRuleslevel() < 4 || mf.support.getTechbase_targeting() == 1){
            myrootview.findViewById(R.id.blueshield_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.blueshield_row).setVisibility(View.VISIBLE);
        }

        // Pintle mounts are offered only to Small units whose configuration is not in
        // NO_PINTLE_MOUNT_CONFIGS.
        if (!mf.support.supportconfig.sizeclass.equals("Small") ||
                Arrays.asList(SupportCommon.NO_PINTLE_MOUNT_CONFIGS).contains(mf.support.supportconfig.name)
        ){
            myrootview.findViewById(R.id.pintlemount_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.pintlemount_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.pintlemount_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.pintlemount_row).setVisibility(View.VISIBLE);
        }

        if (mf.support.getRuleslevel() < 4){
            myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armored_motive_system_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.sponsonturret_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.GONE);
        }else{
            // The supercharger box is shown for engines outside NO_SUPERCHARGER_ENGINES and is
            // labeled Jet Booster on VTOLs, matching the spec name WriteBack stores.
            if (!Arrays.asList(SupportCommon.NO_SUPERCHARGER_ENGINES).contains(mf.support.get_enginetype())){
                myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.VISIBLE);
                if (mf.support.get_config().contains("VTOL")){
                    ((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setText("Jet Booster");
                }else{
                    ((CheckBox)myrootview.findViewById(R.id.engine_supercharger)).setText("Supercharger");
                }
            }else{
                myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.GONE);
            }
            if (Arrays.asList(SupportCommon.ARMORED_MOTIVE_SYSTEM_ENABLED_CONFIGS).contains(mf.support.supportconfig.name)){
                myrootview.findViewById(R.id.armored_motive_system_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.VISIBLE);
            }else{
                myrootview.findViewById(R.id.armored_motive_system_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.armored_motive_system_row).setVisibility(View.GONE);
            }
            if (!Arrays.asList(SupportCommon.NO_SPONSON_TURRET_CONFIGS).contains(mf.support.supportconfig.name)){
                myrootview.findViewById(R.id.sponsonturret_divider).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.VISIBLE);
            }else{
                myrootview.findViewById(R.id.sponsonturret_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.sponsonturret_row).setVisibility(View.GONE);
            }
        }

        if (mf.support.getRuleslevel() < 2){
            myrootview.findViewById(R.id.fcsrow).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.fcsrow).setVisibility(View.VISIBLE);
        }

        // Without turret capacity the whole turret section hides. Otherwise the add row hides once
        // the turret count reaches max_turret_count.
        if (mf.support.max_turret_count == 0) {
            myrootview.findViewById(R.id.turret_structure_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.turret_structure_row).setVisibility(View.VISIBLE);
            if (mf.support.turrets.size() < mf.support.max_turret_count){
                myrootview.findViewById(R.id.addturret_addrow).setVisibility(View.VISIBLE);
            }else{
                myrootview.findViewById(R.id.addturret_addrow).setVisibility(View.GONE);
            }
        }

        // The lock row needs an omni unit with at least one turret or a sponson turret.
        if (!mf.support.isOmni() || (mf.support.turrets.size() <= 0 && !mf.support.isSponsonturret())){
            myrootview.findViewById(R.id.turretlock_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.turretlock_row).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.turretlock_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.turretlock_row).setVisibility(View.VISIBLE);
        }

        if (mf.support.isPoweramplifier()){
            myrootview.findViewById(R.id.poweramplifier_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
        }else{
            myrootview.findViewById(R.id.poweramplifier_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
        }

        if (myrootview.findViewById(R.id.tarcomp_row).getVisibility() == View.GONE){
            mf.support.setTarcomp(false);
            mf.support.set_tarcomp_crits(0);
            mf.support.set_tarcomp_mass(0.0);
        }

        if (myrootview.findViewById(R.id.blueshield_row).getVisibility() == View.GONE){
            mf.support.setBlueshield(false);
            mf.support.set_blueshield_crits(0);
            mf.support.set_blueshield_mass(0.0);
        }

        // A hidden supercharger also resets the engine spec to "N/A" with zero slots and mass, so
        // no engine extra stays on the unit.
        if (myrootview.findViewById(R.id.engine_supercharger).getVisibility() == View.GONE){
            mf.support.setSupercharger(false);
            mf.support.set_supercharger_crits(0);
            mf.support.set_supercharger_mass(0.0);
            mf.support.set_enginespec("N/A");
            mf.support.set_enginespeccrits(0);
            mf.support.set_enginespecmass(0.0);
        }

        if (myrootview.findViewById(R.id.armored_motive_system_row).getVisibility() == View.GONE){
            mf.support.setArmored_motive_system(false);
            mf.support.setArmored_motive_system_crits(0);
            mf.support.setArmored_motive_system_mass(0.0);
        }

        if (myrootview.findViewById(R.id.sponsonturret_row).getVisibility() == View.GONE){
            mf.support.setSponsonturret(false);
            mf.support.setSponsonturret_crits(0);
            mf.support.setSponsonturret_mass(0.0);
        }

        if (myrootview.findViewById(R.id.pintlemount_row).getVisibility() == View.GONE){
            mf.support.setPintle_mount(false);
            mf.support.setPintle_mount_mass(0.0);
        }

        // A hidden FCS row resets all four missile FCS types to "None", which also stops the
        // Artemis substitution in ChangeWeaponSelectTab.
        if (myrootview.findViewById(R.id.fcsrow).getVisibility() == View.GONE){
            mf.support.setLrmfcstype("None");
            mf.support.setSrmfcstype("None");
            mf.support.setMrmfcstype("None");
            mf.support.setMmlfcstype("None");
        }

        // Small units get the AP tab in place of the energy, missile and ballistic tabs; larger
        // units get the reverse.
        if (mf.support.supportconfig.sizeclass.equals("Small")){
            myrootview.findViewById(R.id.weaponselect_ap).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_all).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_energy).setVisibility(View.GONE);
            myrootview.findViewById(R.id.weaponselect_missile).setVisibility(View.GONE);
            myrootview.findViewById(R.id.weaponselect_ballistic).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.weaponselect_all).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_energy).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_missile).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_ballistic).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.weaponselect_ap).setVisibility(View.GONE);
        }

        // The naval tab appears only for Satellite configurations above rules level 2.
        if (!mf.support.supportconfig.name.contains("Satellite") || mf.support.getRuleslevel() <= 2) {
            myrootview.findViewById(R.id.weaponselect_naval).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.weaponselect_naval).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the name and variant in upper case. The null check lets the editor call it before
     * this page's view exists.
     */
    public void SetName(String name, String variant){
        if (myrootview != null) {
            ((TextView) myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
            ((TextView) myrootview.findViewById(R.id.varnt)).setText(variant.toUpperCase());
        }
    }

    /**
     * True only when the row is visible and the box is checked, so hidden equipment always reads
     * as off. For the supercharger the same id is passed twice, so the box's own visibility
     * counts.
     */
    public boolean getEquipmentChecked(int rowid, int checkboxid){
        return (myrootview.findViewById(rowid).getVisibility() == View.VISIBLE &&
                ((CheckBox)myrootview.findViewById(checkboxid)).isChecked());
    }

    /**
     * Copies widget values into mf.support. Each section has its own try, so a failure in one
     * leaves the earlier sections written and still runs the later ones. Nothing happens until
     * mf.loadcomplete is set.
     */
    public void WriteBack(){
        if (mf.loadcomplete) {
            //Movement
            try {
                String value;
                value = ((Spinner) myrootview.findViewById(R.id.walking)).getSelectedItem().toString();
                mf.support.setNum_walking(Double.parseDouble(value));
                // Running is 1.5 times walking, rounded up to a whole number: walking 5 gives 7.5,
                // stored as 8. Airships round up to the next quarter instead.
                if (mf.support.supportconfig.name.contains("Airship")){
                    mf.support.setNum_running(SupportCommon.RoundToQuarterUp(mf.support.getNum_walking() * 1.5,false));
                }else{
                    mf.support.setNum_running((int)Math.ceil(mf.support.getNum_walking() * 1.5));
                }

                if (myrootview.findViewById(R.id.jump_cell).getVisibility() == View.VISIBLE) {
                    value = ((Spinner) myrootview.findViewById(R.id.jumping)).getSelectedItem().toString();
                    mf.support.setNum_jumping(Double.parseDouble(value));
                    // Jumping can never exceed walking: a jump of 6 on walking 4 is stored as 4.
                    if (mf.support.getNum_jumping() > mf.support.getNum_walking()) {
                        mf.support.setNum_jumping(mf.support.getNum_walking());
                    }
                } else {
                    mf.support.setNum_jumping(0.0);
                }

                mf.dc.format(mf.support.getNum_running());

                mf.support.set_enginetype(((Spinner) myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString());
                // The engine object is looked up again from its name, so the fuel checks below use
                // the newly selected engine.
                mf.support.supportengine = mf.sc.getSupportEngine(mf.support.get_enginetype());
                mf.support.setSupercharger(getEquipmentChecked(R.id.engine_supercharger, R.id.engine_supercharger));
                // The engine spec follows the supercharger box: "N/A" when off, "Jet Booster" on
                // VTOLs, "Engine Supercharger" otherwise.
                if (!mf.support.isSupercharger()){
                    mf.support.set_enginespec("N/A");
                }else if (mf.support.get_config().contains("VTOL")){
                    mf.support.set_enginespec("Jet Booster");
                }else{
                    mf.support.set_enginespec("Engine Supercharger");
                }

                if (mf.support.supportengine.fueltype.length > 0 || mf.support.isAerospace_unit()) {
                    if (fuel_type.size() > 0) {
                        mf.support.setFuel_type(((Spinner) myrootview.findViewById(R.id.fuel_type)).getSelectedItem().toString());
                    }else{
                        mf.support.setFuel_type("");
                    }
                    double tempfuelmass;
                    // The fuel number comes from whichever of spinner or text field is visible,
                    // with unit suffixes removed.
                    if (myrootview.findViewById(R.id.fuelmass).getVisibility() == View.VISIBLE) {
                        tempfuelmass = Double.parseDouble(((Spinner) myrootview.findViewById(R.id.fuelmass)).getSelectedItem().toString().replace("t", "").replace("kg", ""));
                    } else {
                        tempfuelmass = Double.parseDouble(((EditText) myrootview.findViewById(R.id.fuelmass_edit)).getText().toString().replace("t", "").replace("kg", ""));
                    }
                    // Small vehicles give the fuel mass in kg
                    if (mf.support.supportconfig.tonsmax <= 5){
                        tempfuelmass = tempfuelmass *0.001;
                    }
                    mf.support.set_fuelmass(tempfuelmass);
                }else{
                    mf.support.setFuel_type("");
                    mf.support.set_fuelmass(0.0);
                }

            }catch (Exception ex){
                Log.d("Movement save exception", ex.getMessage());
            }

            //Heat Sinks
            try {
                // Heat sink type is always written as Single; no widget on this page chooses it.
                mf.support.setHstype("Single");
            }catch (Exception ex){
                Log.d("Heat save exception", ex.getMessage());
            }

            //Cockpit and structure
            try {
                mf.support.setCockpittype(((Spinner) myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString());
                mf.support.set_cockpits(mf.support.getCockpittype());
            }catch (Exception ex){
                Log.d("Structure save",ex.getMessage());
            }
            //Armor
            try {
                mf.support.set_armor_type(((Spinner) myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString());
                // Fractional and small units show armor tonnage as text only, so their model
                // tonnage is left as it is.
                if (mf.support.isFractionalaccounting() || mf.support.isSmallsize()){
                }else {
                    mf.support.set_armor_tonnage(Double.parseDouble(((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getSelectedItem().toString()));
                }

                if (myrootview.findViewById(R.id.armored_motive_system_row).getVisibility() == View.VISIBLE){
                    mf.support.setArmored_motive_system(((CheckBox) myrootview.findViewById(R.id.armored_motive_system)).isChecked());
                }else{
                    mf.support.setArmored_motive_system(false);
                    mf.support.setArmored_motive_system_crits(0);
                    mf.support.setArmored_motive_system_mass(0.0);
                }

                // All four main armor values are parsed from their spinners; a parse failure skips
                // the rest of the armor section.
                mf.support.set_afront(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.afront)).getSelectedItem().toString()));
                mf.support.set_aleft(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.aleft)).getSelectedItem().toString()));
                mf.support.set_aright(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.aright)).getSelectedItem().toString()));
                mf.support.set_arear(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.arear)).getSelectedItem().toString()));

                // A hidden rotor row zeroes both rotor armor and rotor structure.
                if (myrootview.findViewById(R.id.rotor_row).getVisibility() == View.VISIBLE) {
                    mf.support.set_arotor(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.arotor)).getSelectedItem().toString()));
                }else{
                    mf.support.set_arotor(0);
                    mf.support.set_irotor(0);
                }

                // Without the superheavy row, rear-side armor and structure are zeroed.
                if (myrootview.findViewById(R.id.superheavy_armor_row).getVisibility() == View.VISIBLE) {
                    mf.support.set_arleft(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.arleft)).getSelectedItem().toString()));
                    mf.support.set_arright(Integer.parseInt(((Spinner) myrootview.findViewById(R.id.arright)).getSelectedItem().toString()));
                }else{
                    mf.support.set_arleft(0);
                    mf.support.set_arright(0);
                    mf.support.set_irleft(0);
                    mf.support.set_irright(0);
                }
                // The first three children of the turret table are not turret rows
                if (((LinearLayout) myrootview.findViewById(R.id.turrettable)).getChildCount() > 3) {
                    // Each row's tag is its index in mf.support.turrets as sorted by
                    // RefreshTurretTable, so each value reaches the turret its row shows.
                    for (int i = 3; i < ((LinearLayout) myrootview.findViewById(R.id.turrettable)).getChildCount(); i++) {
                        View row = ((LinearLayout) myrootview.findViewById(R.id.turrettable)).getChildAt(i);
                        Spinner spinner = (Spinner) row.findViewById(R.id.bt_turretarmor);
                        if (spinner != null) {
                            int armor = Integer.parseInt(spinner.getSelectedItem().toString());
                            int index = Integer.parseInt(row.getTag().toString());
                            mf.support.turrets.get(index).armor = armor;
                        }
                    }
                }

                // The lock is stored only while its row is visible; otherwise it is cleared.
                if (myrootview.findViewById(R.id.turretlock_row).getVisibility() == View.VISIBLE){
                    mf.support.setLockedturret(((CheckBox) myrootview.findViewById(R.id.lock_turrets)).isChecked());
                }else{
                    mf.support.setLockedturret(false);
                }

            }catch (Exception ex){
                Log.d("Armor save exception",ex.getMessage());
            }

            //Fire Control Computer
            try {
                mf.support.fire_control_computer = ((Spinner) myrootview.findViewById(R.id.fire_control_computer)).getSelectedItem().toString();
            }catch (Exception ex){
                Log.d("Heat save exception", ex.getMessage());
            }

            //Targeting Computer
            try {
                //Targeting computer
                mf.support.setTarcomp(getEquipmentChecked(R.id.tarcomp_row, R.id.tarcomp));
                //Blue Shield
                mf.support.setBlueshield(getEquipmentChecked(R.id.blueshield_row, R.id.blueshield));

                mf.support.setSponsonturret(getEquipmentChecked(R.id.sponsonturret_row, R.id.sponsonturret));
                mf.support.setPintle_mount(getEquipmentChecked(R.id.pintlemount_row, R.id.pintlemount));
                mf.support.setMast_eq(getEquipmentChecked(R.id.mast_row, R.id.mast_eq));

                // A unit with jumping movement gets no sponson turret, even if the box was
                // checked.
                if (mf.support.getNum_jumping() > 0){
                    mf.support.setSponsonturret(false);
                }

                // Units whose internal tech base is 1 always get CASE at no cost. Otherwise a
                // checked CASE takes one slot per hex of the support template, or 1 without a
                // template, and half a ton each: 3 hexes give 3 slots and 1.5 tons.
                if (mf.support.getTechbase_internal() == 1){
                    mf.support.setCase_eq(true);
                    mf.support.set_case_eq_crits(0);
                    mf.support.set_case_eq_mass(0.0);
                }else{
                    if (!getEquipmentChecked(R.id.case_eq_row, R.id.case_eq)){
                        mf.support.setCase_eq(false);
                        mf.support.set_case_eq_crits(0);
                        mf.support.set_case_eq_mass(0.0);
                    }else{
                        mf.support.setCase_eq(true);
                        int crits = 1;
                        if (mf.sc.getSupportTemplate(mf.support.get_mass(), mf.support.supportconfig.name) != null) {
                            crits = mf.sc.getSupportTemplate(mf.support.get_mass(), mf.support.supportconfig.name).hexes;
                        }
                        mf.support.set_case_eq_crits(crits);
                        mf.support.set_case_eq_mass(crits * 0.5);
                    }
                }

                //Fire Control Systems
                try{
                    // Below rules level 2 all four FCS types are forced to "None"; otherwise each
                    // is read from its spinner.
                    if (mf.support.getRuleslevel() < 2)
                    {
                        mf.support.setLrmfcstype("None");
                        mf.support.setSrmfcstype("None");
                        mf.support.setMrmfcstype("None");
                        mf.support.setMmlfcstype("None");
                    }else {
                        mf.support.setLrmfcstype(((Spinner) myrootview.findViewById(R.id.fcslrm)).getSelectedItem().toString());
                        mf.support.setSrmfcstype(((Spinner) myrootview.findViewById(R.id.fcssrm)).getSelectedItem().toString());
                        mf.support.setMrmfcstype(((Spinner) myrootview.findViewById(R.id.fcsmrm)).getSelectedItem().toString());
                        mf.support.setMmlfcstype(((Spinner) myrootview.findViewById(R.id.fcsmml)).getSelectedItem().toString());
                    }
                }catch (Exception ex){
                    Log.d("FCS save exception", ex.getMessage());
                }
            }catch (Exception ex){
                Log.d("Targeting save", ex.getMessage());
            }

        }
    }

    /**
     * Writes the slot and mass totals of each section, then lets mf fill the shared summary panel.
     * Returns early without a unit.
     */
    public void PrintSummaries() {

        if (mf == null || mf.support == null) return;

        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits), Integer.toString(mf.support.getMovementcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass), getMassUnit(mf.support.getMovementtons(), true));
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_crits), Integer.toString(mf.support.getHeatcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_mass), getMassUnit(mf.support.getHeattons(), true));
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits), Integer.toString(mf.support.getStructurecrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass), getMassUnit(mf.support.getStructuretons(), true));
        // The armor slot total also counts the armored motive system and the sponson turret.
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits), Integer.toString(mf.support.get_armor_crits()+
                mf.support.armored_motive_system_crits + mf.support.sponsonturret_crits )+ " slot");
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass), getMassUnit(mf.support.armortons, true));
        mf.SetTextField(myrootview.findViewById(R.id.equipment_summary_crits), Integer.toString(mf.support.getOtherequipment_crits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.equipment_summary_mass), getMassUnit(mf.support.getOtherequipment_mass(), true));
        mf.SetTextField(myrootview.findViewById(R.id.othereq_summary_crits), Integer.toString(mf.support.getTargetingcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.othereq_summary_mass), getMassUnit(mf.support.getTargetingtons(), true));
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_crits), Integer.toString(mf.support.getWeaponcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass), getMassUnit(mf.support.getWeapontons(), true));

        if(myrootview.findViewById(R.id.payload_section).getVisibility() ==View.VISIBLE) {
            // The payload line shows fitted against allowed externals, and only while SetConfig
            // has shown the payload section.
            mf.SetTextField(myrootview.findViewById(R.id.payload_summary_mass), Integer.toString(mf.support.externals) + " / " + Integer.toString(mf.support.maxexternals));
        }

        mf.PrintSummaries(summaries);
    }

    /**
     * Recalculates factors first, because get_maxarmor depends on them, then gives each armor
     * spinner its own list from 0 to the maximum, preset to the model value.
     */
    public void SetArmorSpinners() {

        mf.support.CalculateFactors();

        List<String> armor_values0 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values0.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.afront),Integer.toString(mf.support.get_afront()),armor_values0);

        List<String> armor_values1 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values1.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aleft),Integer.toString(mf.support.get_aleft()),armor_values1);

        List<String> armor_values2 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values2.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aright),Integer.toString(mf.support.get_aright()),armor_values2);

        List<String> armor_values3 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values3.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arleft),Integer.toString(mf.support.get_arleft()),armor_values3);

        List<String> armor_values4 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values4.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arright),Integer.toString(mf.support.get_arright()),armor_values4);

        List<String> armor_values5 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values5.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arear),Integer.toString(mf.support.get_arear()),armor_values5);

        List<String> armor_values6 = new ArrayList<>();
        // Rotor armor is limited to 0, 1 or 2 whatever the armor maximum is.
        for (int i = 0; i <= 2; i++) {
            armor_values6.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arotor),Integer.toString(mf.support.get_arotor()),armor_values6);

        List<String> armor_values7 = new ArrayList<>();
        for(int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values7.add(Integer.toString(i));
        }
        // The turret add row's armor spinner uses the same range and starts on "1".
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addturret_armor),"1",armor_values7);

    }

    /**
     * Applies the configuration's layout: rotor and mast rows for VTOLs, the armor location
     * labels, the superheavy rear row and the payload section.
     */
    public void SetConfig() {

        if(mf.support.get_config().contains("VTOL")) {
            myrootview.findViewById(R.id.rotor_row).setVisibility(View.VISIBLE);
            // The mast row needs a VTOL above rules level 3.
            if (mf.support.getRuleslevel() > 3)
                myrootview.findViewById(R.id.mast_row).setVisibility(View.VISIBLE);
            else
                myrootview.findViewById(R.id.mast_row).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.rotor_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mast_row).setVisibility(View.GONE);
        }

        // armor_locations holds the location names in display order: front, left, right, rear,
        // then two optional rear sides.
        mf.SetTextField(myrootview.findViewById(R.id.ifront_label), mf.support.armor_locations[0]);
        mf.SetTextField(myrootview.findViewById(R.id.ileft_label), mf.support.armor_locations[1]);
        mf.SetTextField(myrootview.findViewById(R.id.iright_label), mf.support.armor_locations[2]);
        mf.SetTextField(myrootview.findViewById(R.id.irear_label), mf.support.armor_locations[3]);
        // A non-empty fifth name marks a configuration with rear-side locations, so the superheavy
        // row is shown with names five and six.
        if(mf.support.armor_locations[4].length() >0) {
            myrootview.findViewById(R.id.superheavy_armor_row).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.irleft_label), mf.support.armor_locations[4]);
            mf.SetTextField(myrootview.findViewById(R.id.irright_label), mf.support.armor_locations[5]);
        }
        else
            myrootview.findViewById(R.id.superheavy_armor_row).setVisibility(View.GONE);

        // The payload section exists only for units allowed external payload, and its table is
        // rebuilt when shown.
        if(mf.support.maxexternals > 0) {
            myrootview.findViewById(R.id.payload_section).setVisibility(View.VISIBLE);
            RefreshExternalPayloadTable();
        } else
            myrootview.findViewById(R.id.payload_section).setVisibility(View.GONE);

    }

    /**
     * Runs the steps in a fixed order: recalculate factors, apply the configuration's layout,
     * refill the option lists, write the widget values back into the model, and refresh the armor
     * tonnage choices.
     */
    public void ChangeConfig(String newconfigname) {

        mf.support.CalculateFactors();
        SetConfig();
        ChangeSpinners();
        WriteBack();
        ChangeArmorMass();

    }

    /**
     * Rebuilds the walking and jumping lists and pulls walking back into the new range,
     * recomputing running whenever walking had to change.
     */
    public void ChangeMovement() {

        walks.clear();
        // The lowest walking value is normally 1. Trailers, Satellites and units with no walking
        // allowance start at 0, and Airships start at 0.25 in quarter steps.
        double minimum = 1.0;
        if(mf.support.isTrailer()) minimum = 0.0;
        if(mf.support.supportconfig.name.contains("Satellite")) minimum = 0.0;
        if(mf.support.get_walking_max() == 0.0) minimum = 0.0;

        double step = 1.0;
        if(mf.support.supportconfig.name.contains("Airship")) {
            minimum = 0.25;
            step = 0.25;
        }

        // An Airship with walking maximum 1 gets 0.25, 0.5, 0.75 and 1. Other units get whole
        // steps up to the maximum, below PRACTICAL_MOVEMENT_MAX.
        for(double i = minimum; i <= mf.support.get_walking_max() && i < PRACTICAL_MOVEMENT_MAX; ) {
            walks.add(mf.dc.format(i));
            i+= step;
        }
        Spinner s = myrootview.findViewById(R.id.walking);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        // Walking above the new maximum is set to the maximum, running is recomputed as in
        // WriteBack, and the running text is updated.
        if(mf.support.getNum_walking() > mf.support.get_walking_max()) {
            mf.support.setNum_walking(mf.support.get_walking_max());
            mf.support.set_walking(dc.format(mf.support.get_walking_max()));
            if(mf.support.supportconfig.name.contains("Airship"))
                mf.support.setNum_running(SupportCommon.RoundToQuarterUp(mf.support.getNum_walking() * 1.5, false));
            else
                mf.support.setNum_running((int)Math.ceil(mf.support.getNum_walking() * 1.5));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.support.get_running());
        }

        // Walking below the minimum, such as 0 on a unit whose minimum is 1, is raised the same
        // way.
        if(mf.support.getNum_walking() < minimum) {
            mf.support.setNum_walking(minimum);
            mf.support.set_walking(dc.format(minimum));
            if(mf.support.supportconfig.name.contains("Airship"))
                mf.support.setNum_running(SupportCommon.RoundToQuarterUp(mf.support.getNum_walking() * 1.5, false));
            else
                mf.support.setNum_running((int)Math.ceil(mf.support.getNum_walking() * 1.5));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.support.get_running());
        }

        // The jump list is emptied first and refilled only while the jump cell is visible, with
        // whole steps from 0.
        jumps.clear();
        if(myrootview.findViewById(R.id.jump_cell).getVisibility() == View.VISIBLE) {
            for (int i = 0; i <= mf.support.get_jumping_max() && i < PRACTICAL_MOVEMENT_MAX;) {
                jumps.add(mf.dc.format(i));
                i++;
            }
            s = myrootview.findViewById(R.id.jumping);
            ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Replaces the engine choices with those allowed by the current configuration, tech level and
     * chassis mods, keeping the same list object for the spinner.
     */
    public void ChangeEngine() {

        enginetypes.clear();
        List<String> newenginetypes = mf.sc.getEnginetypes(mf.support.supportconfig, mf.support.equipment_rating.tech_level, mf.support.chassismods);
        enginetypes.addAll(newenginetypes);
        Spinner s = myrootview.findViewById(R.id.enginetype);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Refills the fuel types for the current engine. The fuel mass spinner list is rebuilt only
     * for units that use the spinner, from 0 to 90% of the mass in half tons: a 10-ton unit gets 0
     * to 9.
     */
    public void ChangeFuel() {

        fuel_type.clear();
        fuel_type.addAll(mf.sc.getFueltype(mf.support.supportengine, mf.support.isAerospace_unit()));
        Spinner s = myrootview.findViewById(R.id.fuel_type);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        if(!mf.support.isFractionalaccounting() && !mf.support.isSmallsize() && mf.support.supportconfig.tonsmax <= 1000) {

            fuelmass.clear();
            if(mf.support.isFractionalaccounting() || mf.support.isSmallsize())
                for(double i = 0.0; i <= mf.support.get_mass()*0.9 * 1000.0;) {
                    fuelmass.add(mf.dc.format(i)+"kg");
                    i += 1.0;
                }
            else
                for(double i = 0.0; i <= mf.support.get_mass()*0.9;) {
                    fuelmass.add(mf.dc.format(i)+"t");
                    i += 0.5;
                }
            s = myrootview.findViewById(R.id.fuelmass);
            ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        }

    }

    /**
     * Replaces the cockpit choices using the internal tech base, the rules level and the
     * configuration.
     */
    public void ChangeCockpits() {

        cockpittypes.clear();
        List<String> newcockpittypes = mf.sc.getCockpits(mf.support.getTechbase_internal(), mf.support.getRuleslevel(), mf.support.supportconfig);
        cockpittypes.addAll(newcockpittypes);
        Spinner s = myrootview.findViewById(R.id.cockpit);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Refills the turret choices, sets the turret hex options from the support template, T1 to Tn,
     * or hides them without a template, then rebuilds the turret table.
     */
    public void ChangeTurrets() {

        turrettypes.clear();
        List<String> newturrettypes = mf.sc.getSupportTurrets(mf.support.supportconfig, mf.support.ruleslevel,mf.support.turrets, mf.support.max_turret_count);
        turrettypes.addAll(newturrettypes);
        Spinner s = myrootview.findViewById(R.id.addturret_type);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        SupportCommon.SupportTemplate template = mf.sc.getSupportTemplate(mf.support.get_mass(),mf.support.supportconfig.name);
        if(template !=null) {
            myrootview.findViewById(R.id.addturret_multihex_cell).setVisibility(View.VISIBLE);
            turret_multihexes.clear();
            for(int i = 1; i <= template.hexes; i++) {
                turret_multihexes.add("T"+Integer.toString(i));
            }
            s = myrootview.findViewById(R.id.addturret_multihex_location);
            ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();
        } else {
            myrootview.findViewById(R.id.addturret_multihex_cell).setVisibility(View.GONE);
        }

        RefreshTurretTable();

    }

    /**
     * Replaces the bay types using the same arguments as the initial load in onCreateView.
     */
    public void ChangeCargobays() {

        cargobays.clear();
        List<SupportCommon.SupportComponent> newbays = mf.sc.getCargoBays(mf.support.getTechbase(), mf.support.getRuleslevel(), mf.support.supportconfig, mf.support._mass);
        cargobays.addAll(newbays);
        Spinner s = myrootview.findViewById(R.id.addcargobay_type);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Replaces the armor types allowed by armor tech base, structure rating, rules level, armor
     * rating and chassis modifications.
     */
    public void ChangeArmorTypes() {

        armortypes.clear();
        List<String> newarmortypes = mf.sc.getArmortypes(mf.support.techbase_armor, mf.support.rating_internal, mf.support.ruleslevel,
                mf.support.rating_armor, mf.support._chassis_modifications);
        armortypes.addAll(newarmortypes);
        Spinner s = myrootview.findViewById(R.id.armor_type);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Rebuilds tonnage choices from 0 to the maximum in half tons: a 2.2-ton maximum gives 0, 0.5,
     * 1, 1.5 and 2. A maximum of 0 or less keeps the old list.
     */
    public void ChangeArmorMass() {

        if(mf.support.get_maxarmor_tons() > 0) {

            armor_tons.clear();
            for (double i = 0.0; i <= mf.support.get_maxarmor_tons(); ) {
                armor_tons.add(mf.dc.format(i));
                i += 0.5;
            }
            Spinner s = myrootview.findViewById(R.id.armor_tonnage);
            ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        }

    }

    /**
     * Refills the shared LRM/MML/SRM list and the MRM list, notifying all four spinners.
     */
    public void ChangeMissileFireControl() {

        lrmfcstypes.clear();
        List<String> newlrmfcstypes = mf.sc.getLrmfcstypes(mf.support.getTechbase_targeting(), mf.support.getRuleslevel(), mf.support.get_config());
        lrmfcstypes.addAll(newlrmfcstypes);
        Spinner s = myrootview.findViewById(R.id.fcslrm);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();
        s = myrootview.findViewById(R.id.fcsmml);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();
        s = myrootview.findViewById(R.id.fcssrm);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        mrmfcstypes.clear();
        List<String> newmrmfcstypes = mf.sc.getMrmfcstypes(mf.support.getTechbase_targeting(), mf.support.getRuleslevel(), mf.support.get_config());
        mrmfcstypes.addAll(newmrmfcstypes);
        s = myrootview.findViewById(R.id.fcsmrm);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Replaces the mount locations using the current equipment and the active weapon tab.
     */
    public void ChangeLocations() {

        locations.clear();
        List<String> newLocations = mf.sc.getLocations(mf.support.supportconfig, mf.support.turrets.size(),
                mf.support.isSponsonturret(), mf.support.isPintle_mount(), mf.support.isMast_eq(),  mf.support.get_config().contains("VTOL"),
                weaponselect_tab);
        locations.addAll(newLocations);
        Spinner s = myrootview.findViewById(R.id.addweapon_location);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    /**
     * Switches the weapon filter tab. It paints the tabs, rebuilds the locations, hex choices and
     * filtered weapon list, and always ends any modify session by hiding its buttons. EditWeapon
     * therefore calls it before showing those buttons.
     */
    public void ChangeWeaponSelectTab(int seltab) {
        weaponselect_tab = seltab;

        if (weaponselect_tab == 0) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 1) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 2) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 3) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(0xB0D0D0D0);
        // The AP tab also shows the fixed-ammo label and renames the ammo field Extra Ammo.
        if (weaponselect_tab == 4) {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ap)).setBackgroundColor(0xB0C0C0FF);
            myrootview.findViewById(R.id.addweapon_ammo_fix).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.addammo_label), "Extra Ammo");
        }
        else {
            ((LinearLayout) myrootview.findViewById(R.id.weaponselect_ap)).setBackgroundColor(0xB0D0D0D0);
            myrootview.findViewById(R.id.addweapon_ammo_fix).setVisibility(View.GONE);
            mf.SetTextField(myrootview.findViewById(R.id.addammo_label), "Ammo");
        }
        if (weaponselect_tab == 5) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(0xB0D0D0D0);
        if (weaponselect_tab == 6) ((LinearLayout) myrootview.findViewById(R.id.weaponselect_naval)).setBackgroundColor(0xB0C0C0FF);
        else ((LinearLayout) myrootview.findViewById(R.id.weaponselect_naval)).setBackgroundColor(0xB0D0D0D0);

        locations.clear();
        List<String> newlocs = mf.sc.getLocations(mf.support.supportconfig, mf.support.turrets.size(), mf.support.isSponsonturret(), mf.support.isPintle_mount(), mf.support.isMast_eq(), mf.support.get_config().contains("VTOL"), weaponselect_tab);
        locations.addAll(newlocs);

        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_location)).getAdapter()).notifyDataSetChanged();


        // A support template for this mass and configuration means a multi-hex unit: the hex list
        // becomes "-" then T1 to Tn, for example "-", T1, T2 for 2 hexes.
        SupportCommon.SupportTemplate supportTemplate = mf.sc.getSupportTemplate(mf.support.get_mass(), mf.support.supportconfig.name);
        if (supportTemplate != null) {
            myrootview.findViewById(R.id.addweapon_multihex_cell).setVisibility(View.VISIBLE);

            weapon_multihexes.clear();
            weapon_multihexes.add("-");
            for (int v = 1; v <= supportTemplate.hexes; v++) {
                weapon_multihexes.add( "T" + Integer.toString(v));
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_multihex_location)).getAdapter()).notifyDataSetChanged();
        }
        else myrootview.findViewById(R.id.addweapon_multihex_cell).setVisibility(View.GONE);



        weapontypes.clear();
        List<Mechtech_wpn> newmechtechweps = MFSupportEditor.db.getSupportWeapons(weaponselect_tab, mf.support.getRuleslevel(), mf.support.getTechbase(), mf.support.get_config(), mf.support.isSmallsize());

        //filter the weapons usable by this unit
        for(Mechtech_wpn mtw : newmechtechweps) {

            // Weapons are skipped when they are non-weapons, excluded parts, not allowed for this
            // configuration, mass and aerospace state, or custom ids of 99999 and up while customs
            // are hidden.
            if (mf.sc.IsNonWeapon(mtw.get_id())) continue;
            else if (Arrays.asList(SupportCommon.EXCLUDED_PARTS).contains(mtw.get_id())) continue;
            else if (!SupportCommon.IsConfigSpecificWeapon(mtw,mf.support.supportconfig,mf.support.get_mass(),mf.support.isAerospace_unit())) continue;
			else if (mf.hidecustoms&&mtw.get_id()>=99999) continue; 

            //override normal weapon with artemis variant if set to use artemis missiles
            if(!mf.support.lrmfcstype.equals("None")&&(mtw._wpn_name.contains("LRM")||mtw._wpn_name.contains("LR Torpedo"))&&!MFCommon.stringContainsItemFromList(mtw._wpn_name, SupportCommon.NON_ARTEMIS_MISSILES)) mtw=SupportCommon.GetArtemisVariant(mf.support.lrmfcstype,mtw);
            // SRM and SR Torpedo entries take the SRM FCS variant unless NON_ARTEMIS_MISSILES
            // lists them. MML and MRM take their own FCS variants with no exclusion list.
            if(!mf.support.srmfcstype.equals("None")&&(mtw._wpn_name.contains("SRM")||mtw._wpn_name.contains("SR Torpedo"))&&!MFCommon.stringContainsItemFromList(mtw._wpn_name, SupportCommon.NON_ARTEMIS_MISSILES)) mtw=SupportCommon.GetArtemisVariant(mf.support.srmfcstype,mtw);
            if(!mf.support.mmlfcstype.equals("None")&&mtw._wpn_name.contains("MML")) mtw=SupportCommon.GetArtemisVariant(mf.support.mmlfcstype,mtw);
            if(!mf.support.mrmfcstype.equals("None")&&mtw._wpn_name.contains("MRM")) mtw=SupportCommon.GetArtemisVariant(mf.support.mrmfcstype,mtw);

            weapontypes.add(mtw);
        }

        ((SupportWeaponListAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(mf.support.getTechbase(),mf.support.getTechbase_internal());
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();

        // With nothing to add in this tab, the add button and the whole add row are hidden.
        if (weapontypes.size()<1) {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.GONE);

        }
        else {
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.VISIBLE);
        }


        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
    }

    /**
     * Lists the ammo choices for a weapon id; an id of 0 or less gives an empty list. In classic
     * accounting each entry is a whole number of bins, and in fractional accounting it is a plain
     * count from 0 to 200.
     */
    public List<String> getAmmoCounts(int mechtech_wpn_id){
        List<String> newammocounts=new ArrayList<>();
        if (mechtech_wpn_id>0) {

            Mechtech_wpn weapontype = mf.sc.mechtech_wpn_hash.get(mechtech_wpn_id);

            if (mf.support.isFractionalaccounting()==false){
                //classic unit (fixed amount of ammo, variation is bin size)

                int bin;

                //allowed capacity for some weapons is halved and rounded down
                if (Arrays.asList(SupportCommon.HALFTONAMMO_WEAPONS).contains(weapontype._id)){
                    bin = (int) Math.floor(weapontype._ammo / 2.0);
                }
                else {
                    bin = (int) Math.floor(weapontype._ammo);
                }
                //small scale weapons and non-integer ammo per ton count single rounds
                if (weapontype._wpn_scale==1||weapontype._ammo!=Math.floor(weapontype._ammo)) bin=1;

                // 501 entries, position v holding v times bin: a bin of 10 gives 0, 10, 20 and so
                // on up to 5000. EditWeapon reads position 1 to recover the bin.
                for (int v = 0; v <= 500; v++) {
                    newammocounts.add(Integer.toString(v * bin));
                }
            }
            else{
                //fractional ammo accounting

                for (int v = 0; v <= 200; v++) {
                    newammocounts.add(Integer.toString(v));
                }
            }

        }
        return newammocounts;
    }

    /**
     * Shows the ammo cell only for weapons that use ammo and fills it with getAmmoCounts. Weapons
     * without ammo get a hidden cell and the single choice "0".
     */
    public void RefreshAmmo(int weaponpos){

        if (weapontypes.get(weaponpos).get_ammo()>0){
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.VISIBLE);

            ammocounts.clear();
            ammocounts.addAll(getAmmoCounts(weapontypes.get(weaponpos)._id));

            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();

            //AP weapons carry one fixed clip per weapon
            if (weapontypes.get(weaponpos).apwpn){
                // An AP weapon with 10 ammo shows "+10 (1 clip)/weapon"; EditWeapon subtracts
                // these clips when loading such a weapon.
                int fixammo= (int) Math.floor(weapontypes.get(weaponpos).get_ammo());
                myrootview.findViewById(R.id.addweapon_ammo_fix).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.addweapon_ammo_fix),"+" + Integer.toString(fixammo) + " (1 clip)/weapon");
            }
            else myrootview.findViewById(R.id.addweapon_ammo_fix).setVisibility(View.GONE);
        }
        else{
            myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
            ammocounts.clear();
            ammocounts.add("0");

            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds the weapon table from mf.support's weapon list. A header row appears when any
     * weapon exists; a totals row or a NO WEAPONS message ends the table.
     */
    public void RefreshWeaponTable() {

        int totalweapons = 0;
        int totalcritnum = 0;
        double totalweaponmass = 0;
        int totalheatsum = 0;

        TableLayout weaponTable = (TableLayout) myrootview.findViewById(R.id.weapontable);
        weaponTable.removeAllViews();

        if (mf.support.getSupport_weapons().size()>0) {

            TableRow headingrow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);
            ((TextView) headingrow.findViewById(R.id.bt_weaponcnt)).setText("#");
            ((TextView) headingrow.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) headingrow.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) headingrow.findViewById(R.id.bt_weaponheat)).setText("Heat");
            ((TextView) headingrow.findViewById(R.id.bt_weaponcrits)).setText("Space");
            ((TextView) headingrow.findViewById(R.id.bt_weaponmass)).setText("Mass");
            ((TextView) headingrow.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) headingrow.findViewById(R.id.bt_deleteweapon)).setText("");

            weaponTable.addView(headingrow);

        }

        // weaponnum rises for every weapon, shown or not, so each row's tag stays an index into
        // the full model list.
        int weaponnum = -1;
        int wpreallisted=0; //0-n displayed weapons
        for (SupportWeapon wpn : mf.support.getSupport_weapons()) {
            weaponnum++;

            // External payload is listed in the payload table instead, and non-weapons are listed
            // only while shownonweapons is set.
            if (wpn.get_weaponloc().contains("Ext")) continue;
            if (mf.sc.IsNonWeapon(wpn.get_mechtech_wpn_id())&&!mf.shownonweapons) continue;

            wpreallisted++; //how many real weapons are displayed

            TableRow trsep2 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null);
            weaponTable.addView(trsep2);

            TableRow tr1 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row, null);
            tr1.setTag(weaponnum);

            if (wpn.get_weaponcnt() > 0) ((TextView) tr1.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(wpn.get_weaponcnt()));
            else ((TextView) tr1.findViewById(R.id.bt_weaponcnt)).setText("");


            ((TextView) tr1.findViewById(R.id.bt_weaponname)).setText(wpn.get_weaponname());
            ((TextView) tr1.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The name view is nested one level deeper than the row's buttons, so its
                        // handlers climb two parents to reach the row tag.
                        TableRow descrow = (TableRow) v.getParent().getParent();
                        int weaponpos = (Integer) descrow.getTag();
                        SupportWeapon sw = mf.support.getSupport_weapons().get(weaponpos);
                        mf.mfc.ShowRules(sw._mechtech_wpn_id);
                    } catch (Exception e) {
                    }
                    return true;
                }
            });

            String wpnloc = SupportCommon.TranslateLoc(wpn.get_weaponloc());
            //display the hex of multihex units
            if (mf.support.hexes>1&&wpn.get_aux1()!=null&&wpn.get_aux1().length()>0){
                wpnloc+="\n"+wpn.get_aux1();
            }

            ((TextView) tr1.findViewById(R.id.bt_weaponloc)).setText(wpnloc);

            ((TextView) tr1.findViewById(R.id.bt_weaponheat)).setText(wpn.getHeat());


            String weaponammo_text = "";
            // Weapons with special ammo show mf.sc.getSpecAmmo's text instead of a plain count,
            // and the ammo line appears only when the count is above 0.
            if(Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(wpn.get_mechtech_wpn_id()))
                weaponammo_text = mf.sc.getSpecAmmo(wpn);
            else
                weaponammo_text = Integer.toString(wpn.get_weaponammo());
            ((TextView) tr1.findViewById(R.id.bt_weaponammo)).setText(Html.fromHtml(wpn.get_weaponammo() > 0 ? "<b>Ammo:</b> " + weaponammo_text : ""));



            ((TextView) tr1.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(wpn.get_weaponcrits()));
            ((TextView) tr1.findViewById(R.id.bt_weaponmass)).setText(getMassUnit(wpn.get_weaponmass(), true));
            ((TextView) tr1.findViewById(R.id.bt_wpndesc)).setText("Dmg:" + wpn.get_damage() + ", Rng:" + wpn.get_rangetxt() + ", TC:" + wpn.get_tc());


            // Non-weapons listed through shownonweapons keep their buttons invisible, so they can
            // be neither modified nor deleted here.
            if (mf.sc.IsNonWeapon(wpn.get_mechtech_wpn_id())) {
                ((ImageView) tr1.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                ((ImageView) tr1.findViewById(R.id.bt_deleteweapon)).setVisibility(View.INVISIBLE);


            }
            else {
                // Bays and the ids 291, 343 and 629 can be deleted but not modified; all other
                // rows open EditWeapon from the name or the modify button.
                if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_mechtech_wpn_id())||
                        Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.get_mechtech_wpn_id())||
                        wpn.get_mechtech_wpn_id()==291 || wpn.get_mechtech_wpn_id()==343||wpn.get_mechtech_wpn_id()==629
                ) { //bays and these parts cannot be modified

                    ((ImageView) tr1.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) tr1.findViewById(R.id.bt_weaponname)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow descrow = (TableRow) v.getParent().getParent();
                            String weaponpos = descrow.getTag().toString();
                            //MODIFY WEAPON
                            EditWeapon(weaponpos);
                        }
                    });
                    // The modify button gets a handler only when the count is 0 or more.
                    if (wpn._weaponcnt>=0)
                    ((ImageView) tr1.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow mainrow = (TableRow) v.getParent();
                            String weaponpos = mainrow.getTag().toString();
                            //MODIFY WEAPON
                            EditWeapon(weaponpos);
                        }
                    });
                }

                ((ImageView) tr1.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TableRow mainrow = (TableRow) v.getParent();
                        String weaponpos = mainrow.getTag().toString();
                        // Deletion uses the row tag, the weapon's index in the full model list.
                        mf.DeleteWeapon(Integer.parseInt(weaponpos));
                    }
                });

            }

            weaponTable.addView(tr1);

            // Totals add up only the displayed rows. A heat value that throws is left out of the
            // heat sum.
            totalcritnum += wpn.get_weaponcrits();
            totalweaponmass += wpn.get_weaponmass();
            totalweapons += wpn.get_weaponcnt();
            try {
                totalheatsum += wpn.get_weaponheat();
            }
            catch (Exception ex) {
            }

        }
        if (wpreallisted>0) {


            TableRow trsep3 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_emptyrow, null);
            weaponTable.addView(trsep3);


            TableRow headingrow = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_row_header, null);
            ((TextView) headingrow.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(totalweapons));

            ((TextView) headingrow.findViewById(R.id.bt_weaponname)).setText("Total");
            ((TextView) headingrow.findViewById(R.id.bt_weaponloc)).setText("");

            ((TextView) headingrow.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(totalheatsum));
            ((TextView) headingrow.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(totalcritnum));
            ((TextView) headingrow.findViewById(R.id.bt_weaponmass)).setText(getMassUnit(totalweaponmass, true));
            ((TextView) headingrow.findViewById(R.id.bt_modifyweapon)).setText("");
            ((TextView) headingrow.findViewById(R.id.bt_deleteweapon)).setText("");

            weaponTable.addView(headingrow);

        }
        else {

            TableRow tr2 = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable2_na, null);
            mf.SetTextField(tr2.findViewById(R.id.emptyrow_message),":: NO WEAPONS ::");
            weaponTable.addView(tr2);

        }

    }

    /**
     * Loads a fitted weapon into the add row and switches to modify mode. The weapon type is
     * matched by the id mf.GetNormalWeapon returns, and the count, location, rear flag, hex and
     * ammo are copied into the add widgets.
     */
    public void EditWeapon(String weaponpos){
        ChangeWeaponSelectTab(0);
        myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.VISIBLE);
        int i = Integer.parseInt(weaponpos);

        //find proper weapon type
        int realweaponlistid = mf.GetNormalWeapon(mf.support.getSupport_weapons().get(i));
        // Tab 0 has just been loaded, so the search runs over the unfiltered list;
        // modifyweapon_pos is set only when a type matches.
        for (int v = 0; v < weapontypes.size(); v++) {

            if (weapontypes.get(v).get_id() == realweaponlistid) {
                modifyweapon_pos = i;

                ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setSelection(v);
                int numberofweapon = mf.support.getSupport_weapons().get(modifyweapon_pos).get_weaponcnt();
                boolean representsrear = false;
                String editplace = mf.support.getSupport_weapons().get(modifyweapon_pos).get_weaponloc();
                if (editplace.contains("(R)")) {
                    editplace = editplace.replace("(R)", "");
                    representsrear = true;
                }
                ((CheckBox) myrootview.findViewById(R.id.addweapon_rear)).setChecked(representsrear);

                //multihex units
                if (mf.support.hexes>1){
                    String editplace2 = mf.support.getSupport_weapons().get(modifyweapon_pos).get_aux1();
                    if (editplace2==null||editplace2.length()<1) editplace2="-";
                    mf.SetCustomSpinner((Spinner) myrootview.findViewById(R.id.addweapon_multihex_location), editplace2);
                }

                // Counts are clamped so a negative count shows 0 and a count over 500 shows 499,
                // inside the 0 to 500 count list.
                if (numberofweapon<0) numberofweapon=0;
                else if(numberofweapon>500) numberofweapon=499;
                mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), Integer.toString(numberofweapon));

                // The location spinner is matched by exact text after "(R)" has been removed.
                for (int w = 0; w < locations.size(); w++) {
                    if (editplace.equals(locations.get(w))) ((Spinner) myrootview.findViewById(R.id.addweapon_location)).setSelection(w);
                }

                if (weapontypes.get(v).get_ammo()>0) {

                    // Classic ammo stores a total count, so the spinner position is that count
                    // divided by the bin size.
                    if (mf.support.isFractionalaccounting()==false&&weapontypes.get(v).get_ammo()==Math.floor(weapontypes.get(v).get_ammo())) { //fixed amount of ammo (classic mode), not fractional ammo values

                        int ammotonsact = numberofweapon;
                        int ammocntact = mf.support.getSupport_weapons().get(modifyweapon_pos).get_weaponammo();
                        // With a bin of 10, 40 rounds select position 4. Math.max keeps the
                        // divisor at least 1 when the bin list starts with 0 and 0.
                        int ammodiv = Math.max(1, Integer.parseInt(getAmmoCounts(weapontypes.get(v)._id).get(1)));
                        int ammodiff = ammocntact / ammodiv;
                        if (weapontypes.get(v).apwpn)
                            ammodiff = ammodiff - (ammotonsact + 1); //awpn ammo exception
                        if (ammodiff > 500) ammodiff = 499; //hiba kezeles

                        ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(ammodiff);
                    }
                    else{
                        // Fractional or non-integer ammo is a plain count, so it selects its own
                        // position, capped at 499.
                        int ammousedact = mf.support.getSupport_weapons().get(modifyweapon_pos).get_weaponammo();
                        if (ammousedact>500) ammousedact = 499; //hiba kezeles
                        ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(ammousedact);
                    }
                }
                break;
            }
        }

    }

    /**
     * Reloads the ammo choices for the selected weapon, since the list differs between classic and
     * fractional accounting.
     */
    public void OnFractionalAccountingChange()
    {
        Spinner s=(Spinner)myrootview.findViewById(R.id.addweapon_type);
        int ix= s.getSelectedItemPosition();
        RefreshAmmo(ix);
    }

    /**
     * Rebuilds the chassis mod list, with one "None" row when there are no mods. Each row's tag is
     * its index in chassismods, used by its remove and long-press handlers.
     */
    public void RefreshChassisMods(){
        LinearLayout cmodLayout=(LinearLayout)myrootview.findViewById(R.id.chassismods);
        cmodLayout.removeAllViews();

        if (mf.support.chassismods.size()==0) {
            LinearLayout lv_cmod = (LinearLayout) View.inflate(getActivity(), R.layout.editor_chassismod, null);
            lv_cmod.findViewById(R.id.quirk).setBackgroundResource(0);
            mf.SetTextField(lv_cmod.findViewById(R.id.quirklabel), "None");
            lv_cmod.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
            ((LinearLayout) myrootview.findViewById(R.id.chassismods)).addView(lv_cmod);
        }
        else {
            int ix=0;
            for (SupportCommon.ChassisMods q : mf.support.chassismods) {
                LinearLayout lv_cmod = (LinearLayout) View.inflate(getActivity(), R.layout.editor_chassismod, null);
                // Each label shows the mod's name, minimum tech rating, availability and cost
                // multiplier.
                mf.SetTextField(lv_cmod.findViewById(R.id.quirklabel), q.name+" ("+q.mintechrating+"/"+q.availability+", x"+mf.dc.format(q.multiplier)+")");
                lv_cmod.setTag(ix);

                lv_cmod.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The remove button sits two levels inside the row. After removal the
                            // modification string is rebuilt from the remaining mods before mf is
                            // told.
                            int selectedQuirkIx=(Integer) ((LinearLayout)view.getParent().getParent()).getTag();
                            mf.support.chassismods.remove(selectedQuirkIx);
                            mf.support._chassis_modifications=mf.sc.getChassisModificationString(mf.support.chassismods);
                            mf.OnChassisModChange();
                        }
                        catch (Exception e) { }
                    }
                });


                // A long press on a row opens that mod's description dialog.
                lv_cmod.setOnLongClickListener(new View.OnLongClickListener() {
                                                   @Override
                                                   public boolean onLongClick(View view) {
                                                       try{
                                                           int selectedQuirkIx=(Integer) view.getTag();
                                                           ShowChassisMod(mf.support.chassismods.get(selectedQuirkIx));
                                                       }
                                                       catch (Exception e)
                                                       {

                                                       }
                                                       return true;
                                                   }
                                               });
                ((LinearLayout) myrootview.findViewById(R.id.chassismods)).addView(lv_cmod);
                ix++;
            }
        }
    }

    /**
     * Shows the mod's name and description in a dialog whose OK button only closes it.
     */
    public void ShowChassisMod(SupportCommon.ChassisMods selectedCmod)
    {
        LayoutInflater li = getActivity().getLayoutInflater();
        View qv=li.inflate(R.layout.quirkdialog, null);

        mf.mfc.SetTextField(qv.findViewById(R.id.quirk_name), selectedCmod.name);
        mf.mfc.SetTextField(qv.findViewById(R.id.quirk_description), selectedCmod.desc);

        AlertDialog.Builder dialogBuilder = MFCommon.getDialogBuilder(getActivity());
        dialogBuilder.setView(qv);
        dialogBuilder.setTitle("Description");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * Rebuilds the crew table from mf.support's crews. Rows are tagged with their crew index, and
     * count edits recompute that crew's mass as count times the accommodation's tons before
     * calling mf.OnCrewChange.
     */
    public void RefreshCrewTable()
    {
        TableLayout crewTableLayout=(TableLayout)myrootview.findViewById(R.id.crewtable);
        crewTableLayout.removeAllViews();

        if (mf.support.getSupport_crews().size()>0) {
            TableRow crewDivider = (TableRow)View.inflate(getActivity(), R.layout.editor_crewtable_header_divider, null);
            crewTableLayout.addView(crewDivider);

            TableRow crewheader = (TableRow)View.inflate(getActivity(),R.layout.editor_crewtable_header, null);
            ((TextView) crewheader.findViewById(R.id.bt_crewcnt)).setText("Qty");
            ((TextView) crewheader.findViewById(R.id.bt_crewname)).setText("Name");
            ((TextView) crewheader.findViewById(R.id.bt_crewmass)).setText("Mass");
            ((TextView) crewheader.findViewById(R.id.bt_deletecrew)).setText("");
            crewTableLayout.addView(crewheader);

            crewDivider = (TableRow)View.inflate(getActivity(), R.layout.editor_crewtable_header_divider, null);
            crewTableLayout.addView(crewDivider);
        }

        int i=0;

        List<String> spinnerq = new ArrayList<String>();
        // The row spinners offer 1 to 1000; larger crews use a text field instead.
        for (int k=1;k<=1000;k++) spinnerq.add(Integer.toString(k));

        for (final SupportDetail.SupportCrew crew : mf.support.getSupport_crews())
        {
            TableRow crewrow=(TableRow)View.inflate(getActivity(),R.layout.editor_crewtable_row, null);
            crewrow.setTag(i);
            // Crews that were not added by hand have their count widgets disabled and no delete
            // button.
            if (!crew.supportCrewType.manualadd) {
                crewrow.findViewById(R.id.bt_crewcnt_edit).setEnabled(false);
                crewrow.findViewById(R.id.bt_crewcnt).setEnabled(false);
            }
            else
            {
                crewrow.findViewById(R.id.bt_crewcnt_edit).setEnabled(true);
                crewrow.findViewById(R.id.bt_crewcnt).setEnabled(true);
            }
            // A count above 1000 cannot be shown by the spinner, so the row switches to the text
            // field.
            if (crew._crewcnt>1000) // more than the spinner offers -- use manual edit
            {
                crewrow.findViewById(R.id.bt_crewcnt).setVisibility(View.GONE);
                crewrow.findViewById(R.id.bt_crewcnt_edit).setVisibility(View.VISIBLE);
                ((EditText) crewrow.findViewById(R.id.bt_crewcnt_edit)).setText(Integer.toString(crew._crewcnt));
                ((EditText) crewrow.findViewById(R.id.bt_crewcnt_edit)).setOnEditorActionListener(
                        new EditText.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // 6 and 5 are the IME_ACTION_DONE and IME_ACTION_NEXT values.
                                if (actionId == 6
                                        || actionId == 5
                                        || (event != null
                                        && event.getAction() == KeyEvent.ACTION_DOWN
                                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {


                                    if (event == null || !event.isShiftPressed()) {

                                        int rowIdx = 0;
                                        int crewcount=0;
                                        try {
                                            rowIdx = Integer.parseInt(((TableRow) v.getParent()).getTag().toString());
                                            crewcount=Integer.parseInt(v.getText().toString());
                                            // The new count also sets the mass: 1200 people at
                                            // 0.05 t each give 60 t.
                                            mf.support.support_crews.get(rowIdx)._crewcnt = crewcount;

                                            double crewunittons=mf.support.support_crews.get(rowIdx).supportCrewAccomodation.tons;
                                            double totalmass=crewcount*crewunittons;
                                            try {
                                                mf.support.support_crews.get(rowIdx)._crewmass = totalmass;
                                                mf.OnCrewChange();
                                            }
                                            catch (Exception e) { };
                                        }
                                        catch (Exception e)
                                        { }

                                        v.clearFocus();
                                        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        mgr.hideSoftInputFromWindow(myrootview.findViewById(R.id.bt_crewcnt_edit).getWindowToken(), 0);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                ((EditText) crewrow.findViewById(R.id.bt_crewcnt_edit)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try{
                            // The long-press dialog accepts up to six digits with no decimals and
                            // updates count and mass the same way.
                            final int idx=Integer.parseInt(((View)v.getParent()).getTag().toString());
                            MFCommon.OpenNumberEditDialog(
                                    getActivity(),
                                    "SET PEOPLE",
                                    "Use spinners to set people",
                                    6,
                                    0,
                                    mf.support.getSupport_crews().get(idx)._crewcnt,
                                    new String[] {},
                                    new MFCommon.NumberSelector_Response() {
                                        @Override
                                        public void HandleResponse(double newpeople) {
                                            mf.support.support_crews.get(idx)._crewcnt=(int)newpeople;

                                            double crewunittons=mf.support.support_crews.get(idx).supportCrewAccomodation.tons;
                                            double totalmass=newpeople*crewunittons;
                                            mf.support.support_crews.get(idx)._crewmass = totalmass;

                                            mf.OnCrewChange();
                                        }
                                    }
                            );
                        }
                        catch (Exception e) {

                        }
                        return true;
                    }
                });

            }
            else
            {
                crewrow.findViewById(R.id.bt_crewcnt).setVisibility(View.VISIBLE);
                crewrow.findViewById(R.id.bt_crewcnt_edit).setVisibility(View.GONE);
                mf.SetCustomSpinner_w_SimpleDatasource(crewrow.findViewById(R.id.bt_crewcnt), Integer.toString(crew._crewcnt), spinnerq);
                ((Spinner) crewrow.findViewById(R.id.bt_crewcnt)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            int rowIdx = Integer.parseInt(((TableRow) adapterView.getParent()).getTag().toString());
                            int newCrewCount = Integer.parseInt(((Spinner) adapterView).getSelectedItem().toString());
                            // The spinner also fires when the table is built, so only a count that
                            // differs from the model is applied.
                            if (mf.support.support_crews.get(rowIdx)._crewcnt != newCrewCount) {
                                mf.support.support_crews.get(rowIdx)._crewcnt=newCrewCount;

                                double crewunittons=mf.support.support_crews.get(rowIdx).supportCrewAccomodation.tons;
                                double totalmass=newCrewCount*crewunittons;
                                try {
                                    mf.support.support_crews.get(rowIdx)._crewmass = totalmass;
                                    mf.OnCrewChange();
                                }
                                catch (Exception e) { };
                            }
                        }
                        catch (Exception e) {

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                ((Spinner) crewrow.findViewById(R.id.bt_crewcnt)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try
                        {
                            // The long-press dialog sets the count and mass through the same steps
                            // as the spinner.
                            final int idx=Integer.parseInt(((View)v.getParent()).getTag().toString());
                            MFCommon.OpenNumberEditDialog(
                                    getActivity(),
                                    "SET PEOPLE",
                                    "Use spinners to set people",
                                    6,
                                    0,
                                    mf.support.getSupport_crews().get(idx)._crewcnt,
                                    new String[] {},
                                    new MFCommon.NumberSelector_Response() {
                                        @Override
                                        public void HandleResponse(double newpeople) {
                                            mf.support.support_crews.get(idx)._crewcnt=(int)newpeople;

                                            double crewunittons=mf.support.support_crews.get(idx).supportCrewAccomodation.tons;
                                            double totalmass=((int)newpeople)*crewunittons;
                                            mf.support.support_crews.get(idx)._crewmass = totalmass;;

                                            mf.OnCrewChange();
                                        }
                                    }
                            );
                        }
                        catch(Exception e)
                        {

                        }
                        return true;
                    }
                });
            }

            ((TextView)crewrow.findViewById(R.id.bt_crewname)).setText(crew._crewname);
            ((TextView)crewrow.findViewById(R.id.bt_crewmass)).setText(getMassUnit(crew._crewmass, true));
            ((TextView)crewrow.findViewById(R.id.bt_crewdesc)).setText(crew.supportCrewAccomodation.accomodation);

            // Only hand-added crews get a working delete button; the others keep it invisible so
            // the columns stay aligned.
            if (crew.supportCrewType.manualadd) {
                ((ImageView) crewrow.findViewById(R.id.bt_deletecrew)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mf.DeleteCrew(Integer.parseInt(((TableRow) view.getParent()).getTag().toString()));
                    }
                });
            }
            else
            {
                crewrow.findViewById(R.id.bt_deletecrew).setVisibility(View.INVISIBLE);
            }

            crewTableLayout.addView(crewrow);


            double crewunittons=crew._crewmass;
            int crewcnt=crew._crewcnt;

            i++;
        }



        // An empty crew list is shown as a NO CREW row.
        if (mf.support.getSupport_crews()==null || mf.support.getSupport_crews().size()==0) {
            TableRow emptyruler_row=(TableRow)View.inflate(getActivity(),R.layout.editor_emptyrow, null);
            mf.SetTextField(emptyruler_row.findViewById(R.id.emptyrow_message),":: NO CREW ::");

            crewTableLayout.addView(emptyruler_row);
        }
    }

    /**
     * Reconciles default crews with the cockpit and the automatic crew box. Cockpit names
     * containing Caspar, SRCS or SDS set roboticcrew and add automation crew; any other cockpit
     * removes it.
     */
    public void GetAutomaticCrewManagement()
    {
        if (mf.support.getCockpittype().contains("Caspar") || mf.support.getCockpittype().contains("SRCS") || mf.support.getCockpittype().contains("SDS"))// Robotic Control
        {
            mf.support.roboticcrew=true;
            mf.AddDefaultCrew("Automation and Maintenance", false);
        }
        else {
            mf.support.roboticcrew=false;
            mf.DeleteDefaultCrew("Automation and Maintenance");
        }

        // With automatic management on, the minimums are recalculated and default crews are added
        // or removed to match, then the crew figures are recomputed.
        if (((CheckBox)myrootview.findViewById(R.id.automatic_crew_management)).isChecked()) {

            mf.support.SetMinCrews();
            mf.AddDefaultCrew("Crew", false);

            if (mf.support.mingunners>0) mf.AddDefaultCrew("Gunners", false);
            else mf.DeleteDefaultCrew("Gunners");

            if (mf.support.mineq_crew>0) mf.AddDefaultCrew("Specialists", false);
            else mf.DeleteDefaultCrew("Specialists");

            if (mf.support.minofficers>0) mf.AddDefaultCrew("Officers", false);

            mf.support.CalculateCrewsSpecs();
        }

    }

    /**
     * Sets the automatic crew box from code.
     */
    public void SetAutomaticCheckboxes(boolean _on)
    {
        mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management),_on);
    }

    /**
     * Rebuilds the turret table: a divider, header and divider, then one row per turret. WriteBack
     * skips those three leading rows when it reads armor back.
     */
    public void RefreshTurretTable()
    {
        TableLayout turretTableLayout=(TableLayout)myrootview.findViewById(R.id.turrettable);
        turretTableLayout.removeAllViews();

        if (mf.support.getTurrets().size()>0) { // add header

            TableRow turretdivider = (TableRow)View.inflate(getActivity(), R.layout.editor_turrettable_header_divider, null);
            turretTableLayout.addView(turretdivider);

            TableRow turretheader = (TableRow)View.inflate(getActivity(), R.layout.editor_turrettable_header, null);
            ((TextView) turretheader.findViewById(R.id.bt_turretname)).setText("Name");
            ((TextView) turretheader.findViewById(R.id.bt_turretarmor)).setText("Armor");
            ((TextView) turretheader.findViewById(R.id.bt_turretmass)).setText("Str.Mass");
            ((TextView) turretheader.findViewById(R.id.bt_deleteturret)).setText("");
            turretTableLayout.addView(turretheader);

            turretdivider = (TableRow)View.inflate(getActivity(), R.layout.editor_turrettable_header_divider, null);
            turretTableLayout.addView(turretdivider);
        }

        int i=0;

        List<String> listA = new ArrayList<String>();
        // Armor choices 0 to the armor maximum; each entry equals its position.
        for (int k=0;k<=mf.support.get_maxarmor();k++) listA.add(Integer.toString(k));

        // Sorting the model list itself by location code makes row indexes and mf.support.turrets
        // indexes agree for every handler and for WriteBack.
        Collections.sort(mf.support.turrets, new Comparator<SupportDetail.SupportTurret>() {
            @Override
            public int compare(SupportDetail.SupportTurret lhs, SupportDetail.SupportTurret rhs){
                return lhs.loc_code.compareTo(rhs.loc_code);
            }
        });

        for (final SupportDetail.SupportTurret turret : mf.support.getTurrets())
        {
            TableRow turretrow=(TableRow)View.inflate(getActivity(), R.layout.editor_turrettable_row, null);
            turretrow.setTag(i);

            mf.SetCustomSpinner_w_SimpleDatasource(turretrow.findViewById(R.id.bt_turretarmor),Integer.toString(turret.armor),listA);
            ((Spinner) turretrow.findViewById(R.id.bt_turretarmor)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The spinner sits two levels inside the row. Only a change that differs
                        // from the turret's armor is passed on, by the turret's location code.
                        int selectedRowIx = Integer.parseInt(((TableRow) adapterView.getParent().getParent()).getTag().toString());
                        int selectedARMpoints= Integer.parseInt(((Spinner) adapterView).getSelectedItem().toString());

                        if (mf.support.turrets.get(selectedRowIx).armor != selectedARMpoints) {
                            mf.OnArmorPointsChange(mf.support.turrets.get(selectedRowIx).loc_code);
                        }
                    }
                    catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            ((Spinner) turretrow.findViewById(R.id.bt_turretarmor)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    int turretrowIx=0;
                    try{
                        turretrowIx=Integer.parseInt(((View)v.getParent().getParent()).getTag().toString());

                        final int finalTurretrowIx = turretrowIx;
                        MFCommon.OpenNumberEditDialog(
                                getActivity(),
                                "SET ARMOR",
                                "Use spinners to set armor",
                                3,
                                0,
                                mf.support.getTurrets().get(finalTurretrowIx).armor,
                                new String[] {},
                                new MFCommon.NumberSelector_Response() {
                                    @Override
                                    public void HandleResponse(double armorval) {
                                        // The dialog result is put into the spinner before
                                        // OnArmorPointsChange runs, since the handler gets only
                                        // the location code.
                                        mf.SetCustomSpinner(v,dc.format(armorval));
                                        mf.OnArmorPointsChange(mf.support.turrets.get(finalTurretrowIx).loc_code);
                                    }
                                }
                        );
                    }
                    catch (Exception e) {

                    }
                    return true;
                }
            });

            ((TextView)turretrow.findViewById(R.id.bt_turretname)).setText(turret.name + ((turret.name.equals(turret.loc_code)?"":" ["+turret.loc_code+"]")) + (mf.support.hexes>1?"("+turret.hex+")":""));
            ((TextView)turretrow.findViewById(R.id.bt_turretinternal)).setText(Integer.toString(mf.support.get_ifront()));
            ((TextView)turretrow.findViewById(R.id.bt_turretmass)).setText(getMassUnit(turret.turretmass,true));
            ((TextView)turretrow.findViewById(R.id.bt_turretdesc)).setText(TextUtils.join(",", mf.support.getWeaponsInLoc(turret.loc_code)));

            // Only the last turret row gets a working delete button, so turrets are removed from
            // the end of the sorted list.
            if (i==mf.support.turrets.size()-1) {
                ((ImageView) turretrow.findViewById(R.id.bt_deleteturret)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mf.DeleteTurret(Integer.parseInt(((TableRow) view.getParent()).getTag().toString()));
                    }
                });
            }
            else
            {
                ((ImageView) turretrow.findViewById(R.id.bt_deleteturret)).setVisibility(View.INVISIBLE);
            }

            turretTableLayout.addView(turretrow);


            double turretstrmass=turret.turretmass;


            i++;
        }

        // With no turrets the table holds only a NO TURRET row.
        if (mf.support.getTurrets()==null || mf.support.getTurrets().size()==0) {
            TableRow emptyruler_row=(TableRow)View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(emptyruler_row.findViewById(R.id.emptyrow_message),":: NO TURRET ::");

            turretTableLayout.addView(emptyruler_row);
        }

    }

    /**
     * Rebuilds the cargo bay table from mf.support's bays. Each row is tagged "row" plus its
     * index, which the capacity, door and delete handlers strip back off. Quantity bays edit a
     * count through a spinner, weight bays edit a capacity through a text field.
     */
    public void RefreshCargoBayTable() {
        final TableLayout cargobaytable = (TableLayout) myrootview.findViewById(R.id.cargobaytable);

        cargobaytable.removeAllViews();
        int rowcounter = 0;
        int sectionpos = -1;
        double sectionmass = 0;

        List<String> spinnernumbers = new ArrayList<String>();
        // Shared count choices 1 to 1000 for every quantity bay row.
        for (int n = 1; n <= 1000; n++) {
            spinnernumbers.add(Integer.toString(n));
        }

        for (SupportDetail.SupportCargoBay bay : mf.support.getSupports_cargobays()) {
            final TableRow row = (TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_row, null);
            row.setTag("row" + Integer.toString(rowcounter));
            // Rows alternate between the two BAYBACKGROUNDCOLORS entries by index.
            row.setBackgroundColor(BAYBACKGROUNDCOLORS[rowcounter % 2]);
            int cargoBayRowtype = SupportCommon.getCargoBayRowtype(bay._cargo);

            mf.SetTextField(row.findViewById(R.id.bt_cargobayname), bay.supportcomponent.name);

            // A marked bay shows its name in red and a door warning in place of its door controls.
            if (bay.marked == true) {
                ((TextView) row.findViewById(R.id.bt_cargobayname)).setTextColor(Color.rgb(0xa0, 0, 0));
                row.findViewById(R.id.bt_doorwarning_cell).setVisibility(View.VISIBLE);
                row.findViewById(R.id.bt_cargobaydoors).setVisibility(View.GONE);
                row.findViewById(R.id.bt_adddoors).setVisibility(View.GONE);
            } else {
                row.findViewById(R.id.bt_doorwarning_cell).setVisibility(View.GONE);
                row.findViewById(R.id.bt_cargobaydoors).setVisibility(View.VISIBLE);
                row.findViewById(R.id.bt_adddoors).setVisibility(View.VISIBLE);
            }

            String desc = "";

            // Bay 320 is described as a fixed mass plus one ton per theater; all other bays as
            // mass per capacity.
            if (bay.supportcomponent != null) {
                if (bay._mechtech_wpn_id != 320) {
                    desc = dc.format(bay.supportcomponent.mass) + "tons/capacity, ";
                } else {
                    desc = dc.format(bay.supportcomponent.mass) + "ton + 1tons/theater, ";
                }
            }

            ((TextView) row.findViewById(R.id.bt_cargobaydesc)).setText(desc + SupportCommon.getTransportBayPersonnel(bay._mechtech_wpn_id, mf.support.techbase_internal, bay._cargo) + " Bay Personnel");

            //DOORS
            if (bay._mechtech_wpn_id == 303) { //bay type without doors
                mf.SetTextField(row.findViewById(R.id.bt_cargobaydoors_label), "");
                mf.SetTextField(row.findViewById(R.id.bt_cargobaydoors), "");
                row.findViewById(R.id.bt_adddoors).setVisibility(View.GONE);
            } else if (bay._cargodoors != null && bay.cargodoors.size() >= 1) {
                // The door text is shown only when the bay's door list has at least one entry;
                // otherwise it reads None.
                mf.SetTextField(row.findViewById(R.id.bt_cargobaydoors), bay._cargodoors);
            } else {
                mf.SetTextField(row.findViewById(R.id.bt_cargobaydoors), "None");
            }

            //MASS
            mf.SetTextField(row.findViewById(R.id.bt_cargobaymass), getMassUnit(bay._cargomass, true));

            //CAPACITY
            if (cargoBayRowtype == 0) { //Quantity bay
                // Quantity bays use the shared count spinner, set first from the plain capacity
                // and again at the end with a "t" suffix.
                row.findViewById(R.id.bt_cargobaycapacity_spinner).setVisibility(View.VISIBLE);
                row.findViewById(R.id.bt_cargobaycapacity_edit).setVisibility(View.GONE);
                mf.SetTextField(row.findViewById(R.id.bt_cargobaycapacity_label), "Quantity");
                mf.SetCustomSpinner_w_SimpleDatasource(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(bay._cargocapacity), spinnernumbers);

                ((Spinner) row.findViewById(R.id.bt_cargobaycapacity_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The spinner sits two levels inside the row, so its tag is found on
                            // the grandparent.
                            final int idx = Integer.parseInt(((TableRow) parent.getParent().getParent()).getTag().toString().replace("row", ""));
                            String selectedItem = ((Spinner) parent).getSelectedItem().toString();
                            int value = Integer.parseInt(selectedItem);
                            if (mf.support.supports_cargobays.get(idx)._cargocapacity != (double) value) {
                                SupportDetail.SupportCargoBay selected_bay = mf.support.supports_cargobays.get(idx);
                                boolean selectionallowed = true;
                                // A maxnumber above 0 caps the total of bays of that type. The
                                // other bays' capacity plus the new value must stay within it: 3
                                // elsewhere plus a new 2 against a maximum of 4 is refused.
                                if (selected_bay.supportcomponent.maxnumber > 0) {
                                    // sum the capacity of the other bays of the same type
                                    double cargocount = 0;
                                    int cnt = 0;
                                    for (SupportDetail.SupportCargoBay bayi : mf.support.supports_cargobays) {
                                        if ((bayi._mechtech_wpn_id == selected_bay.supportcomponent.referenceid) && cnt != idx) {
                                            cargocount += bayi._cargocapacity;
                                        }
                                        cnt += 1;
                                    }
                                    cargocount = cargocount + (double) value;
                                    if (cargocount <= (double) selected_bay.supportcomponent.maxnumber) {
                                        selectionallowed = true;
                                    } else {
                                        // Bay 304 is allowed past the maximum with only a notice;
                                        // every other type is refused, and its spinner is put back
                                        // to the stored capacity.
                                        if (selected_bay.supportcomponent.referenceid != 304) {
                                            MFCommon.ShowDialog("Maximum " + Integer.toString(selected_bay.supportcomponent.maxnumber) + " " + selected_bay.supportcomponent.name + " enabled", "warning", getActivity());
                                            mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(mf.support.supports_cargobays.get(idx)._cargocapacity));

                                            selectionallowed = false;
                                            return;
                                        } else {
                                            MFCommon.NotifyUser("Maximum " + Integer.toString(selected_bay.supportcomponent.maxnumber) + " " + selected_bay.supportcomponent.name + "s are enabled by the rules", getActivity());
                                        }
                                    }

                                    // bay type 303 is limited to a tenth of the unit's mass
                                    if (selected_bay.supportcomponent.referenceid == 303) {
                                        // Bay 303 is further limited to a tenth of the unit mass,
                                        // rounded down: a 55-ton unit allows 5.
                                        if (cargocount > Math.floor(mf.support._mass / 10.0)) {
                                            MFCommon.ShowDialog("Maximum " + dc.format(Math.floor(mf.support._mass / 10.0)) + " " + selected_bay.supportcomponent.name + " enabled", "warning", getActivity());
                                            mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(mf.support.supports_cargobays.get(idx)._cargocapacity));
                                            selectionallowed = false;
                                            return;
                                        }
                                    }
                                }

                                //No errors, lets go!
                                if (selectionallowed) {
                                    // An accepted value sets the capacity and recomputes the bay
                                    // mass for the unit's size and accounting mode before mf and
                                    // the row visibility are updated.
                                    mf.support.supports_cargobays.get(idx)._cargocapacity = (double) value;
                                    mf.support.supports_cargobays.get(idx)._cargomass = SupportCommon.getCargoBayMass(selected_bay.supportcomponent, (double) value, mf.support.isSmallsize(), mf.support.isFractionalaccounting());
                                    mf.OnCargoBayChange();
                                    SetControlVisibility();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                ((Spinner) row.findViewById(R.id.bt_cargobaycapacity_spinner)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View view) {
                        try {
                            final int idx = Integer.parseInt(((View) view.getParent().getParent()).getTag().toString().replace("row", ""));
                            // The long-press dialog applies the same limits to a typed value of up
                            // to four digits.
                            MFCommon.OpenNumberEditDialog(getActivity(), "SET CAPACITY", "Use spinners to set capacity", 4, 0, mf.support.getSupports_cargobays().get(idx)._cargocapacity, new String[]{}, new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double value) {
                                    SupportDetail.SupportCargoBay selected_bay = mf.support.supports_cargobays.get(idx);
                                    boolean selectionallowed = true;
                                    if (selected_bay.supportcomponent.maxnumber > 0) {
                                        // sum the capacity of the other bays of the same type
                                        double cargocount = 0;
                                        int cnt = 0;
                                        for (SupportDetail.SupportCargoBay bayi : mf.support.supports_cargobays) {
                                            if ((bayi._mechtech_wpn_id == selected_bay.supportcomponent.referenceid) && cnt != idx) {
                                                cargocount += bayi._cargocapacity;
                                            }
                                            cnt += 1;
                                        }
                                        cargocount = cargocount + value;
                                        if (cargocount <= (double) selected_bay.supportcomponent.maxnumber) {
                                            selectionallowed = true;
                                        } else {
                                            if (selected_bay.supportcomponent.referenceid != 304) {
                                                MFCommon.ShowDialog("Maximum " + Integer.toString(selected_bay.supportcomponent.maxnumber) + " " + selected_bay.supportcomponent.name + " enabled", "warning", getActivity());
                                                mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(mf.support.supports_cargobays.get(idx)._cargocapacity));
                                                selectionallowed = false;
                                                return;
                                            } else {
                                                MFCommon.NotifyUser("Maximum " + Integer.toString(selected_bay.supportcomponent.maxnumber) + " " + selected_bay.supportcomponent.name + "s are enabled by the rules", getActivity());
                                            }
                                        }

                                        // bay type 303 is limited to a tenth of the unit's mass
                                        if (selected_bay.supportcomponent.referenceid == 303) {
                                            if (cargocount > Math.floor(mf.support._mass / 10.0)) {
                                                MFCommon.ShowDialog("Maximum " + dc.format(Math.floor(mf.support._mass / 10.0)) + " " + selected_bay.supportcomponent.name + " enabled", "warning", getActivity());
                                                mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(mf.support.supports_cargobays.get(idx)._cargocapacity));
                                                selectionallowed = false;
                                                return;
                                            }
                                        }
                                    }

                                    //No errors, lets go!
                                    if (selectionallowed) {
                                        mf.support.supports_cargobays.get(idx)._cargocapacity = value;
                                        mf.support.supports_cargobays.get(idx)._cargomass = SupportCommon.getCargoBayMass(selected_bay.supportcomponent, value, mf.support.isSmallsize(), mf.support.isFractionalaccounting());
                                        mf.OnCargoBayChange();
                                        SetControlVisibility();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });

                // Weight bays are handled in the next branch; this final set shows the count with
                // a "t" suffix.
                mf.SetCustomSpinner(row.findViewById(R.id.bt_cargobaycapacity_spinner), mf.dc.format(bay._cargocapacity) + "t");
            } else if (cargoBayRowtype == 1) { //Weight bay
                // Weight bays take a free capacity in the text field.
                row.findViewById(R.id.bt_cargobaycapacity_spinner).setVisibility(View.GONE);
                row.findViewById(R.id.bt_cargobaycapacity_edit).setVisibility(View.VISIBLE);
                mf.SetTextField(row.findViewById(R.id.bt_cargobaycapacity_label), "Capacity");

                ((EditText) row.findViewById(R.id.bt_cargobaycapacity_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE ||
                                actionId == EditorInfo.IME_ACTION_NEXT ||
                                (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            if (event != null && event.isShiftPressed()) {
                                return false;
                            } else {
                                try {
                                    String tag = ((TableRow) v.getParent().getParent()).getTag().toString().replace("row", "");
                                    int idx = Integer.parseInt(tag);
                                    // The typed number is treated as capacity and turned into bay
                                    // mass through getCargoBayMass.
                                    double value = Double.parseDouble(v.getText().toString());
                                    SupportDetail.SupportCargoBay bay = mf.support.supports_cargobays.get(idx);
                                    mf.support.supports_cargobays.get(idx)._cargocapacity = 0; //cargocapacity set to 0 when using mass!
                                    mf.support.supports_cargobays.get(idx)._cargomass = SupportCommon.getCargoBayMass(bay.supportcomponent, value, mf.support.isSmallsize(), mf.support.isFractionalaccounting());
                                    mf.OnCargoBayChange();
                                    SetControlVisibility();

                                } catch (Exception ex) {

                                }
                            }
                            v.clearFocus();
                            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(myrootview.findViewById(R.id.bt_cargobaycapacity_edit).getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });

                ((EditText) row.findViewById(R.id.bt_cargobaycapacity_edit)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            String tag = ((TableRow) view.getParent().getParent()).getTag().toString().replace("row", "");
                            final int idx = Integer.parseInt(tag);
                            // The dialog starts from the capacity worked back from the current bay
                            // mass.
                            double fixsize = SupportCommon.getCargoBayCapacity(mf.support.getSupports_cargobays().get(idx).supportcomponent, mf.support.getSupports_cargobays().get(idx)._cargomass);
                            MFCommon.OpenNumberEditDialog(getActivity(), "SET CAPACITY", "Use spinners to set capacity", 6, 1, fixsize, new String[]{}, new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double value) {
                                    mf.support.supports_cargobays.get(idx)._cargocapacity = 0; //cargocapacity set to 0 when using mass!
                                    mf.support.supports_cargobays.get(idx)._cargomass = SupportCommon.getCargoBayMass(mf.support.supports_cargobays.get(idx).supportcomponent, value, mf.support.isSmallsize(), mf.support.isFractionalaccounting());
                                    mf.OnCargoBayChange();
                                    SetControlVisibility();
                                }
                            });
                        } catch (Exception ex) {
                        }
                        return true;
                    }
                });

                if (bay.supportcomponent != null) {
                    // The shown capacity is worked back from the stored mass when the bay has a
                    // component, since weight bays store capacity as 0.
                    mf.SetTextField(row.findViewById(R.id.bt_cargobaycapacity_edit), dc.format(SupportCommon.getCargoBayCapacity(bay.supportcomponent, bay._cargomass)));
                } else {
                    mf.SetTextField(row.findViewById(R.id.bt_cargobaycapacity_edit), dc.format(bay._cargocapacity));
                }
            }

            //Add listener for doors
            if (bay._mechtech_wpn_id != 303) { //bay type 303 has no doors
                // Tapping the door cell opens the door dialog for that bay index; bay 303 gets no
                // door handler.
                row.findViewById(R.id.bt_cargobaydoors_cell).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String tag = ((TableRow) view.getParent()).getTag().toString().replace("row", "");
                            final int idx = Integer.parseInt(tag);
                            ModifyDoors(idx);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            //DELETE CARGO BAY BUTTON
            ((ImageView) row.findViewById(R.id.bt_deletecargobay)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete button sits directly in the row, so one parent gives the tag.
                    String tag = ((TableRow) view.getParent()).getTag().toString().replace("row", "");
                    int idx = Integer.parseInt(tag);
                    mf.DeleteCargobay(idx);
                    SetControlVisibility();
                }
            });

            cargobaytable.addView(row);
            // sectionpos and sectionmass track the bays' section numbers and total mass for the
            // header update below.
            sectionpos = bay._cargobay;
            sectionmass += bay._cargomass;
            rowcounter += 1;
        }

        //latest section header
        if (sectionpos > -1) {
            // A section header is looked up by tag and given the summed mass. If no view carries
            // that tag, the exception is swallowed.
            try {
                View sectionheader = cargobaytable.findViewWithTag("sectionheader" + Integer.toString(sectionpos));
                mf.SetTextField(sectionheader.findViewById(R.id.bt_cargobayheader_mass), getMassUnit(sectionmass, true));

            } catch (Exception ex) {
            }
        }

        // With no bays the table holds only a NO TRANSPORT BAYS row.
        if (mf.support.getSupports_cargobays() == null || mf.support.getSupports_cargobays().size() == 0) {
            TableRow row = (TableRow) View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(row.findViewById(R.id.emptyrow_message), ":: NO TRANSPORT BAYS ::");
            cargobaytable.addView(row);
        }
    }

    /**
     * Stores the mode, then relabels the capacity field and shows only the matching mode icon
     * through its alpha.
     */
    public void ChangeCargoCapEditors(boolean editorstyle) {
        cargocap_editorstyle = editorstyle;
        if (editorstyle) { //editorstyle - weight
            mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_label), "Bay Weight");
            myrootview.findViewById(R.id.cargocap_editor_tons).setAlpha(1);
            myrootview.findViewById(R.id.cargocap_editor_cap).setAlpha(0);
        } else { //capacity
            mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_label), "Capacity");
            myrootview.findViewById(R.id.cargocap_editor_tons).setAlpha(0);
            myrootview.findViewById(R.id.cargocap_editor_cap).setAlpha(1);
        }
    }

    /**
     * Reads the chosen bay type and number and asks mf to add the bay. The number comes from the
     * spinner (quantity bays) or the text field, which holds kilograms for small units and is
     * converted to tons. A number that cannot be parsed adds nothing.
     */
    public void AddCargoBay(int cargobay_index) {
        String cargobay_tech = cargobays.get(((Spinner)myrootview.findViewById(R.id.addcargobay_type)).getSelectedItemPosition()).name;
        double cargobay_tonnage;
        try {
            if (myrootview.findViewById(R.id.addcargobay_capacity_spinner).getVisibility() == View.VISIBLE) {
                cargobay_tonnage = Double.parseDouble(((Spinner)myrootview.findViewById(R.id.addcargobay_capacity_spinner)).getSelectedItem().toString().replace("t", ""));
            } else {
                cargobay_tonnage = Double.parseDouble(((EditText)myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString());
                if (mf.support.isSmallsize())
                    cargobay_tonnage *= 0.001;
            }
        } catch (Exception ex) {
            return;
        }

        // Index 0, which the add button always passes, clears selectedbay.
        if (cargobay_index == 0)
            selectedbay = -1;

        mf.AddCargoBay(cargobay_tech, cargobay_tonnage, cargocap_editorstyle, 0);

        SetControlVisibility();
    }

    /**
     * Tints one section: its header, found by "sectionheader" tag, and every row whose bay belongs
     * to that section, found by the same "row" plus index tags RefreshCargoBayTable assigns.
     */
    public void SetCargoBayColor(int cargobay_index, int headercolor, int itemscolor){
        TableLayout cargobaytable = ((TableLayout)myrootview.findViewById(R.id.cargobaytable));
        View tr = cargobaytable.findViewWithTag("sectionheader" + Integer.toString(cargobay_index));
        if (tr != null)
            tr.setBackgroundColor(headercolor);

        for (int i = 0; i< mf.support.getSupports_cargobays().size();i++) {
            if (mf.support.getSupports_cargobays().get(i)._cargobay == cargobay_index) {
                tr = cargobaytable.findViewWithTag("row" + Integer.toString(i));
                if (tr != null)
                    tr.setBackgroundColor(itemscolor);
            }
        }
    }

    /**
     * Rebuilds the door list inside the dialog view v. The door counts and door locations of a bay
     * are parallel lists, so row i shows cargodoors[i] at cargodoor_location[i].
     */
    public void RefreshDoorTable(int cargobay, LinearLayout v) {
        ((LinearLayout) v.findViewById(R.id.doorlocations)).removeAllViews();

        int i = 0;
        for (String s : mf.support.supports_cargobays.get(cargobay).cargodoor_location) {
            LinearLayout rl = (LinearLayout) View.inflate(getActivity(), R.layout.editor_supportdoorlocations_row, null);
            rl.setTag(Integer.toString(i));

            mf.SetTextField(rl.findViewById(R.id.doorcount), Integer.toString(mf.support.supports_cargobays.get(cargobay).cargodoors.get(i)));
            mf.SetTextField(rl.findViewById(R.id.doorlocation), s);

            final LinearLayout vf = v;
            final int cb = cargobay;
            ((ImageView) rl.findViewById(R.id.deletedoor)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The same index is removed from both lists so they stay aligned, then the bay
                    // fields and bay totals are recomputed and the dialog is redrawn.
                    int tag = Integer.parseInt(((LinearLayout) arg0.getParent()).getTag().toString());
                    mf.support.supports_cargobays.get(cb).cargodoors.remove(tag);
                    mf.support.supports_cargobays.get(cb).cargodoor_location.remove(tag);
                    mf.support.supports_cargobays.get(cb).SetFields();
                    mf.support.CalculateCargoBaySpecs();
                    RefreshDoorEditor(cb, vf);
                    RefreshDoorTable(cb, vf);
                }
            });

            ((LinearLayout) v.findViewById(R.id.doorlocations)).addView(rl);
            i++;
        }

        // A bay with no door locations shows a NO DOORS row.
        if (mf.support.supports_cargobays.get(cargobay).cargodoor_location.size() == 0) {
            LinearLayout el = (LinearLayout) View.inflate(getActivity(), R.layout.editor_supportdoorlocations_emptyrow, null);
            mf.SetTextField(el.findViewById(R.id.emptyrow_message), ":: NO DOORS ::");
            ((LinearLayout) v.findViewById(R.id.doorlocations)).addView(el);
        }
    }

    /**
     * Refills the door choices and notifies the dialog spinners, hiding the add row when either
     * list is empty.
     */
    public void RefreshDoorEditor(int cargobay, LinearLayout v) {
        SetDoorCountsAndLocation(cargobay);

        ((BaseAdapter)((Spinner)v.findViewById(R.id.add_doorcount)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter)((Spinner)v.findViewById(R.id.add_doorlocation)).getAdapter()).notifyDataSetChanged();

        if (doorcounts.size() > 0 && doorlocations.size() > 0)
            v.findViewById(R.id.adddoor_row).setVisibility(View.VISIBLE);
        else
            v.findViewById(R.id.adddoor_row).setVisibility(View.GONE);
    }

    /**
     * Fills doorcounts with 1 up to the doors still available: 4 allowed and 1 used gives 1, 2, 3.
     * doorlocations receives every non-empty armor location this bay has no door at yet.
     */
    public void SetDoorCountsAndLocation(int cargobay) {
        if (doorcounts == null)
            doorcounts = new ArrayList<>();
        else
            doorcounts.clear();

        for (int i = 1; i <= (mf.support.maxdoors - mf.support.doors); i++) {
            doorcounts.add(Integer.toString(i));
        }

        if (doorlocations == null)
            doorlocations = new ArrayList<>();
        else
            doorlocations.clear();

        for (String s : mf.support.armor_locations) {
            if (!mf.support.supports_cargobays.get(cargobay).cargodoor_location.contains(s) && s.length() > 0)
                doorlocations.add(s);
        }
    }

    /**
     * Opens the door dialog for one bay. Adding or deleting a door changes the model at once. OK
     * recomputes the bay's fields and rebuilds the cargo table; Cancel only closes the dialog and
     * leaves those changes in place.
     */
    public void ModifyDoors(int cargobay) {
        final View dialoglayout = getLayoutInflater().inflate(R.layout.supportdoors_dialog, null);
        AlertDialog.Builder builder = MFCommon.getDialogBuilder(getActivity());
        builder.setTitle("Set Accesss to Bay #" + Integer.toString(cargobay + 1));

        // Units whose size class is not Large see the default-door warning.
        if (!mf.support.supportconfig.sizeclass.equals("Large"))
            dialoglayout.findViewById(R.id.defaultdoorwarning).setVisibility(View.VISIBLE);
        else
            dialoglayout.findViewById(R.id.defaultdoorwarning).setVisibility(View.GONE);

        final int cb = cargobay;

        SetDoorCountsAndLocation(cargobay);

        mf.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.add_doorcount), "1", doorcounts);
        mf.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.add_doorlocation), "", doorlocations);

        if (doorcounts.size() > 0 && doorlocations.size() > 0)
            dialoglayout.findViewById(R.id.adddoor_row).setVisibility(View.VISIBLE);
        else
            dialoglayout.findViewById(R.id.adddoor_row).setVisibility(View.GONE);

        RefreshDoorTable(cargobay, (LinearLayout) dialoglayout);

        dialoglayout.findViewById(R.id.add_door).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count that cannot be parsed adds the door with 0; the lists are then refreshed
                // so the used location is no longer offered.
                String s = ((Spinner)dialoglayout.findViewById(R.id.add_doorlocation)).getSelectedItem().toString();
                int a = 0;
                try {
                    a = Integer.parseInt(((Spinner) dialoglayout.findViewById(R.id.add_doorcount)).getSelectedItem().toString());
                } catch (Exception ex) { }
                mf.support.supports_cargobays.get(cb).cargodoor_location.add(s);
                mf.support.supports_cargobays.get(cb).cargodoors.add(a);

                mf.support.supports_cargobays.get(cb).SetFields();
                mf.support.CalculateCargoBaySpecs();
                SetDoorCountsAndLocation(cb);
                RefreshDoorTable(cb, (LinearLayout) dialoglayout);
                LinearLayout rl = (LinearLayout) dialoglayout;
                RefreshDoorEditor(cb, rl);
            }
        });

        builder.setView(dialoglayout);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mf.support.supports_cargobays.get(cb).SetFields();
                RefreshCargoBayTable();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        builder.show();
    }

    /**
     * Formats a mass in tons for units above 5 tons and in kilograms otherwise: 0.25 shows as 250
     * with "kg" appended when addmassunit is set.
     */
    public String getMassUnit(double tonnage, boolean addmassunit) {
        if (mf.support.supportconfig.tonsmax > 5)
            return mf.dc.format(tonnage) + (addmassunit ? "t" : "");
        else
            return mf.dc.format(tonnage * 1000) + (addmassunit ? "kg" : "");
    }

    /**
     * Validates and adds a weapon or piece of equipment. The callers pass the hex label as
     * weapontype, the weapon list position as selected_wpn, the ammo count as selected_loc, and -1
     * or the entry being modified as weaponindex. Sized equipment is routed through
     * mf.GetNumberofEquipments, and the rest goes to mf.AddWeapon or mf.AddSpecAmmoEquipments.
     */
    public void AddWeapon(int selected_q, String weaponlocation, String weapontype, int selected_id, int selected_wpn, int selected_loc, int weaponindex) {
        Mechtech_wpn selected_w = weapontypes.get(selected_wpn);

        MechCommon.MechStat addmechstat = SupportCommon.GetStats(selected_w, mf.support.get_mass(), mf.support.get_config(),mf.support.fractionalaccounting);
        String addloc = mf.sc.CheckEquipmentLocation(selected_w, addmechstat, weaponlocation, mf.support, selected_q, selected_loc);
        // CheckEquipmentLocation's text carries a keyword and one separator character:
        // substring(6) drops "error" and the next character, substring(8) drops "warning" and the
        // next one. Errors stop the add; warnings only notify and keep the requested location.
        if (addloc.contains("error")) {
            MFCommon.ShowDialog(addloc.substring(6), "warning", getActivity());
            return;//add is not possible
        } else if (addloc.contains("warning")) {
            MFCommon.NotifyUser(addloc.substring(8), getActivity());
            addloc = weaponlocation;
        }

        if (Arrays.asList(MechCommon.ONLY_ONE_EQUIPMENT).contains(selected_id)) { //only one is allowed!
            int xi = 0;
            for (SupportWeapon x : mf.support.support_weapons) {
                // A duplicate is refused unless it is the entry being modified and the quantity is at most 1.
                if (x._mechtech_wpn_id == selected_id && (!(xi == weaponindex && selected_q <= 1))) {
                    MFCommon.ShowDialog("Only one of this equipment can be mounted.", "warning", getActivity());
                    return;
                }
                xi++;
            }
        }

        // Id 438 is always placed at Rear.
        if (selected_id == 438)
            addloc = "Rear";

        boolean specialequipment = false;

        // Sized equipment gets a base mass of 1 ton, and for some types 1 slot, written into the
        // shared weapontypes entry. mf then asks for the size with the type-specific numbers
        // passed last, and specialequipment stops the plain add below.
        if (selected_id == 291)  {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Size of equipment", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 1, 0, 100);
        }

        if (Arrays.asList(SupportCommon.CARGO_BAYS_TYPES).contains(selected_id)) {//Cargo Bays
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            weapontypes.get(selected_wpn).set_crit("1"); //set crit to 1
            mf.GetNumberofEquipments("Size of bay", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.5, 0, 100);
        }

        if (Arrays.asList(SupportCommon.INFANTRY_TRANSPORT_BAYS).contains(selected_id)) {//Infantry Bays
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            weapontypes.get(selected_wpn).set_crit("1"); //set crit to 1
            mf.GetNumberofEquipments("Size of bay", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.5, 0, 100);
        }

        if (selected_id == 436) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            weapontypes.get(selected_wpn).set_crit("1"); //set crit to 1
            mf.GetNumberofEquipments("Size of equipment", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.5, 2,100);
        }

        if (selected_id == 629) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Rack size", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 1,0, 100);
        }
        if (selected_id == 302) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Tank size", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 1,0, 100);
        }
        if (selected_id == 312) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Ladder size", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.05,0, 100);
        }
        if (selected_id == 294) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("Dumper size", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.05,0, 100);
        }
        if (selected_id == 532) {
            specialequipment = true;
            weapontypes.get(selected_wpn).set_mass("1.0"); //set mass to 1t
            mf.GetNumberofEquipments("PCMT tonnage", selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, 0.5,0, 100);
        }

        // A Mast location accepts only MAST_MOUNTABLE_PARTS; anything else shows a warning and is
        // not added.
        if (addloc.equals("Mast")) {
            if (!mf.sc.MAST_MOUNTABLE_PARTS.contains(selected_id)) {
                MFCommon.ShowDialog("The equipment is incompatible with VTOL mast mount.", "Warning", getActivity()); specialequipment = true;
            }
        }

        // Engine-bound weapons show a warning and are not added when the engine name lacks Fusion,
        // or Fission where that is also allowed.
        if (!(mf.support.get_enginetype().contains("Fusion") || mf.support.get_enginetype().contains("Fission")) && Arrays.asList(SupportCommon.FUSION_FISSION_ONLY_WEAPONS).contains(selected_id)) {
            MFCommon.ShowDialog("This weapon can be mounted only with Fusion or Fission engine","Warning",getActivity()); specialequipment = true;
        }

        if (!mf.support.get_enginetype().contains("Fusion") && Arrays.asList(SupportCommon.FUSION_ONLY_WEAPONS).contains(selected_id)) {
            MFCommon.ShowDialog("This weapon can be mounted only with Fusion engine","Warning",getActivity()); specialequipment = true;
        }

        // Weapons with special ammo go to AddSpecAmmoEquipments, even when specialequipment was
        // set above.
        if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(selected_id))
            mf.AddSpecAmmoEquipments(selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, "");
        else if (!specialequipment) {
            mf.AddWeapon(selected_q, addloc, weapontype, weapontypes.get(selected_wpn), selected_loc, weaponindex, "", false);
        }

        // After a new add the count goes back to position 1, which holds "1", unless
        // mf.dontresetcount is set. Modify mode instead swaps the buttons back.
        if (!mf.dontresetcount && weaponindex == -1)
            ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(1);
        if (weaponindex > -1) { //reset the ADD line when Modification screen is used
            myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
            myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the external payload list from weapons whose location contains "Ext". Each row is
     * tagged with the weapon's index in the full list and shows the count, name, damage, tech
     * rating and points. The range, heat and ammo parts of the shared row layout are hidden.
     */
    public void RefreshExternalPayloadTable() {
        LinearLayout grouplayout = ((LinearLayout) myrootview.findViewById(R.id.payloadtable));
        grouplayout.removeAllViews();

        int emptyrows = 0;

        LinearLayout tr;
        int wpntag = 0;
        for (SupportWeapon w : mf.support.getSupport_weapons()) {
            if (w.get_weaponloc().contains("Ext")) {
                tr = (LinearLayout) View.inflate(getActivity(), R.layout.editor_aeroweapontable_row, null);
                tr.setTag(R.id.editorrow_location, "Ext");
                tr.setTag(R.id.editorrow_rowtype, "payload");
                // wpntag advances for every weapon, so the tag is an index into mf.support's full
                // weapon list, which the delete and rules handlers use.
                tr.setTag(Integer.toString(wpntag));

                tr.findViewById(R.id.divider).setVisibility(View.GONE);

                if (w.get_weaponcnt() > 0)
                    mf.SetTextField(tr.findViewById(R.id.bt_weaponcnt), Integer.toString(w.get_weaponcnt()));
                else
                    mf.SetTextField(tr.findViewById(R.id.bt_weaponcnt), "");
                mf.SetTextField(tr.findViewById(R.id.bt_weaponname), w.get_weaponname());
                mf.SetTextField(tr.findViewById(R.id.bt_weaponclass), "Damage: " + w.get_damage() + " | Tech Rating: " + w.availability);

                tr.findViewById(R.id.bt_weaponsrv).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponmrv).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponlrv).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponerv).setVisibility(View.GONE);

                tr.findViewById(R.id.bt_weaponsrv_cap).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponmrv_cap).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponlrv_cap).setVisibility(View.GONE);
                tr.findViewById(R.id.bt_weaponerv_cap).setVisibility(View.GONE);

                tr.findViewById(R.id.bt_weaponavlabel).setVisibility(View.GONE);

                tr.findViewById(R.id.weaponheat_cell).setVisibility(View.GONE);

                mf.SetTextField(tr.findViewById(R.id.bt_weaponmass_label), "Point(s)");
                mf.SetTextField(tr.findViewById(R.id.bt_weaponmass), dc.format(w.get_weaponmass()));
                tr.findViewById(R.id.weaponammo_cell).setVisibility(View.INVISIBLE);

                ((ImageView)tr.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The button sits two levels inside the row layout; a negative tag is
                        // reported instead of deleted.
                        int tag = Integer.parseInt(((LinearLayout)arg0.getParent().getParent()).getTag().toString());
                        if (tag > -1)
                            mf.DeleteWeapon(tag);
                        else
                            MFCommon.NotifyUser("Couldn't delete this payload", getActivity());
                    }
                });
                tr.findViewById(R.id.bt_modifyweapon).setVisibility(View.GONE);

                ((TextView)tr.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        try {
                            int tag = Integer.parseInt(((LinearLayout)arg0.getParent().getParent()).getTag().toString());
                            mf.mfc.ShowAmmoRules(mf.support.getSupport_weapons().get(tag)._mechtech_wpn_id);
                        } catch (Exception ex) { }
                        return true;//consume event
                    }
                });

                grouplayout.addView(tr);
                emptyrows++;
            }

            wpntag++;
        }

        // emptyrows counts the payload rows added; when none were added, a NO EXTERNAL PAYLOAD row
        // is shown with its divider hidden.
        if (emptyrows == 0){
            tr = (LinearLayout) View.inflate(getActivity(), R.layout.editor_empty_row, null);
            mf.SetTextField(tr.findViewById(R.id.emptyrow_message), ":: NO EXTERNAL PAYLOAD :: ");
            tr.findViewById(R.id.emptyrow_divider).setVisibility(View.GONE);
            grouplayout.addView(tr);
        }
    }
}
