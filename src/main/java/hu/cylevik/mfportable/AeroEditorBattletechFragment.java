/*
 * Runs one editor page for the unit in mf.aero. onCreateView fills each section from the model and
 * attaches listeners that call the host's On*Change methods. RefreshDetail pushes the model back
 * into the widgets, SetConfig shows or hides rows by type code and rules level, and WriteBack
 * copies widget values into the model. ChangeConfig chains SetConfig, the list refills, WriteBack
 * and ChangeArmorMass; its WriteBack step reads row visibility that SetConfig has just set. The
 * spinner lists, the *_ROW ids, editorstyle, cargocap_editorstyle and selectedbay are shared by
 * these methods and mostly get their working values in onCreateView, so that method must run
 * first.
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
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import java.util.ArrayList;
import android.widget.BaseAdapter;
import android.util.Log;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Detail editor for an aero unit held by the MFAeroEditor host. Widgets are filled from mf.aero,
 * and every user change is routed back through mf's change handlers rather than written here. Most
 * numeric fields have a spinner or text editor plus a long-press number dialog.
 * Fragment that copies the unit in mf.aero into its views. The *_ROW fields are row identifiers
 * passed with OTHEREQUIPMENTS to mf.meh.
 * Rows are shown and hidden by unit type code and rules level. The int row fields are positions
 * inside OTHEREQUIPMENTS and are passed with it to setSimpleEquipmentVisible.
 * Editor page for an aero unit's movement, armor tonnage, food, crew and grav decks. mf and
 * myrootview must be set before any method runs. walks and armor_tons are refilled in place, so
 * the spinners built over them only need a notify.
 * Editor fragment for transport bays, listing them as a table grouped by bay number, with a header
 * row for each bay.
 */
@SuppressWarnings("SpellCheckingInspection")
public class AeroEditorBattletechFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Exclusive upper bound for the armor tonnage spinner list built in onCreateView. Half-ton
	 * steps from 0 give 260 entries, the last being 129.5. ChangeArmorMass later replaces those
	 * entries with a list that runs up to the unit's own get_maxarmor_tons() instead.
	 */
	public static final int MAXARMOR_TONS = 130;
    public static final int MAXARMOR_POINTS = 500;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	public static final int SELECTEDCOLOR = 0xffc0c0ff;
	public static final int INACTIVECOLOR = 0xffd0d0d0;
	/**
	 * These are static and not final, so a change here affects every instance of this fragment.
     * Both entries are 0, so unselected rows get no tint.
	 */
	public static int BAYBACKGROUNDCOLORS[] = { 0x00000000, 0x00000000 };
	/**
	 * ARGB colors for the transport bay table. SelectBay paints a bay it deselects with
	 * BAYHEADERCOLOR on the header and the parity color from BAYBACKGROUNDCOLORS on its rows. It
	 * paints a newly selected bay with the two SELECTED colors. RefreshCargoBayTable applies the
	 * selected pair again whenever it rebuilds the table.
	 */
	public static int BAYHEADERCOLOR = 0x20000000;
	public static int SELECTEDBAYCOLOR = 0x2000ff00;
	public static int SELECTEDBAYHEADERCOLOR = 0x2080ff80;

	/**
	 * Set once in onCreateView and used by nearly every method to find widgets, so those methods
	 * must not run before it. SetName is the one shown method that checks it for null first.
	 */
	View myrootview;
	/**
	 * True while the armor section shows spinners, false while it shows text fields.
	 * ChangeArmorEditors sets it, and onCreateView also assigns it once. SetArmorSpinners builds
	 * the location lists only while it is true. The armor_maximize button writes to the spinner or
	 * to the text field according to it.
	 */
	boolean editorstyle;
	/**
	 * Decides how the capacity entered for a new transport bay is read: true labels the field Bay
	 * Weight, false labels it Capacity. AddCargoBay passes it to the host unchanged. Choosing a
	 * bay type whose row type is 0 forces it to false, and onCreateView sets it to false before
	 * the page is shown, so this initial true does not survive.
	 */
	public boolean cargocap_editorstyle=true;
	/**
	 * Bay number of the transport bay picked in the table, or -1 for none. SelectBay toggles it.
	 * AddCargoBay(0) resets it to -1 before handing it to the host. RefreshCargoBayTable reads it
	 * to tint the picked bay's header and rows.
	 */
	public int selectedbay;
    /**
     * Owning editor and this fragment's root view.
     */
	MFAeroEditor mf;
	/**
	 * Adapter for the addcargobay_type spinner, built over the cargobays list. ChangeSpinners
	 * refills that same list object and then notifies this spinner's adapter.
	 */
	AeroCargoBayListAdapter cargobayadapter;
	
	
	public int hscapacity_on_update;
	
		MenuItem savebutton;
		MenuItem cancelbutton;
		
		/**
		 * These lists are handed to spinners in onCreateView. ChangeSpinners relies on these
		 * fields still referring to the same list objects: it clears and refills them in place and
		 * then only calls notifyDataSetChanged on each spinner's adapter.
		 */
		public List<String> armortypes;
		public List<String> heatsinktypes;
		public List<String> armor_tons;
		public List<String> enginetypes;
		public List<String> doors;
		public List<String> docking_hardpoints;
		public List<String> cockpittypes;
		public List<String> aerocrewtypes;
		public List<String> aerocrewaccomodations;
    //Lists backing the component spinners
		public List<String> jumpsailtypes;
		public List<String> kfdrivetypes;
		public List<String> structuralintegritys;
		public List<String> fueltons;
		/**
		 * Transport bay components offered by the addcargobay_type spinner, in spinner order. The
		 * type listener and AddCargoBay both index this list with the spinner's selected position,
		 * so its order must match the adapter's.
		 */
		public List<AeroCommon.AeroComponent> cargobays;
		
		/**
		 * Heat sink capacity choices from getBonusheatsinks() up to 99 inclusive, shown by the
		 * heatsink_capacity spinner; ChangeHeatsinks rebuilds it in place. With 10 bonus heat
		 * sinks it holds 90 entries, "10" to "99".
		 */
		List<String> sinks;
		/**
		 * Thrust choices for the walking spinner. onCreateView fills 1 to get_walking_max().
		 * ChangeSpinners and ChangeMovement later refill it from _walking_min, or from 0 when the
		 * maximum is 0.
		 */
		List<String> walks;
		List<String> jumps;
		List<String> crew;
		List<String> bsinks;
		
		int weaponselect_tab;

		/**
		 * Removes every occurrence of the "(IS)" and "(C)" markers and trims the ends, so a stored
		 * type code can be turned into a display name; for example "Double (IS)" becomes "Double".
		 * It is applied to armor and heat sink types, both in onCreateView and in RefreshDetail.
		 */
		public static String NormalizeMixed(String value) {
			return value.replace("(IS)", "").replace("(C)", "").trim();
		}
		
		/**
		 * This is the same DecimalFormat object as MFCommon.dc, and DecimalFormat is not
		 * synchronized, so format with it from one thread only.
     * Shared formatter. List entries, initial selections and change comparisons formatted with it
     * must all use this same instance, or the string matches fail.
     * This points to the shared MFCommon instance. DecimalFormat is not synchronized, so calls
     * must stay on one thread.
     * Decimalformat.
		 */
		final DecimalFormat dc = MFCommon.dc;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		/**
		 * Row ids returned by the mf.meh Add*EquipmentRow calls in onCreateView. They hold 0 until
		 * those calls run, so RefreshDetail, SetConfig and WriteBack, which pass them back with
		 * OTHEREQUIPMENTS, depend on onCreateView having finished.
		 */
		int CASE2_EQ_ROW;
		int LAM_EQ_ROW;
		int CASE_EQ_ROW;
		int FIRECONTROLCOMPUTER_ROW;
		int BLUESHIELD_ROW;
		int NCSS_ROW;
		int WOB_SUPER_JUMP_ROW;
		int ATAC_ROW;
		int DTACS_ROW;
		int NAVAL_C3_ROW;
		int PCMT_ROW;
		int POWERAMPLIFIER_ROW;
		int TARCOMP_ROW;
		int ENERGY_COLLECTING_SAIL_ROW;
		int LITHIUM_FUSION_BATTERY_ROW;
		int ENERGY_STORAGE_BATTERY_ROW;
		int SDS_JAMMER_ROW;
		int SDS_SELF_DESTRUCT_ROW;
		int SPACE_STATION_KF_ADAPTER_ROW;
		int TOWING_ADAPTER_ROW;
		int DRONEOS_ROW;
	/**
	 * Summary panel inflated in onCreateView and added to summaryfield. PrintSummaries hands it to
	 * mf.PrintSummaries, and SetConfig toggles its BV cells, so SetConfig must not run before the
	 * panel exists.
	 */
	LinearLayout summaries;
	/*==============================================================================================*/
	/* Bővítmények                                                                                  */
	/*==============================================================================================*/
	LinearLayout OTHEREQUIPMENTS;

		/**
		 * Shows or hides the colored strips of the nine editor sections according to the host's
		 * colorcodes flag. When the flag is on, each strip gets its own fixed opaque color and
		 * becomes VISIBLE. When it is off, each strip is made transparent and set to GONE, so it
		 * leaves no empty space. onCreateView calls this near its end, after the root view exists.
		 */
		public void SetColorCodes() {
	    	if(mf.colorcodes) {
	        	myrootview.findViewById(R.id.aeroeditor_movementsection_colorcode).setBackgroundColor(0xff98ccfd);
	        	myrootview.findViewById(R.id.aeroeditor_structuresection_colorcode).setBackgroundColor(0xffc2fdbf);
	        	myrootview.findViewById(R.id.aeroeditor_heatsection_colorcode).setBackgroundColor(0xfffd8e8e);
	        	myrootview.findViewById(R.id.aeroeditor_crewsection_colorcode).setBackgroundColor(0xffa8fde0);
	        	myrootview.findViewById(R.id.aeroeditor_armorsection_colorcode).setBackgroundColor(0xffa0a0fd);
	        	myrootview.findViewById(R.id.aeroeditor_othereqsection_colorcode).setBackgroundColor(0xfffd5858);
	        	myrootview.findViewById(R.id.aeroeditor_cargobaysection_colorcode).setBackgroundColor(0xffc0fd8f);
	        	myrootview.findViewById(R.id.aeroeditor_fuelsection_colorcode).setBackgroundColor(0xffe67bfd);
	        	myrootview.findViewById(R.id.aeroeditor_gravdecksection_colorcode).setBackgroundColor(0xfff2fda9);

	        	myrootview.findViewById(R.id.aeroeditor_movementsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_structuresection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_heatsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_fuelsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_crewsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_armorsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_othereqsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_gravdecksection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_cargobaysection_colorcode).setVisibility(View.VISIBLE);
	    		
	    	}
	    	else {
	        	myrootview.findViewById(R.id.aeroeditor_movementsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_structuresection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_heatsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_fuelsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_crewsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_armorsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_othereqsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_gravdecksection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_cargobaysection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_movementsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_structuresection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_heatsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_fuelsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_crewsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_armorsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_othereqsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_gravdecksection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_cargobaysection_colorcode).setVisibility(View.GONE);
	    		
	    	}

	    }

	/**
	 * Wires up the whole page in one pass: the menu provider, the banner, then each section from
	 * movement to transport bays, then the summary panel. Spinners are filled and preselected from
	 * mf.aero before their listeners are attached. Most spinner listeners compare the widget with
	 * the model before calling a host handler, because Android spinners report a selection at
	 * first layout and whenever RefreshDetail selects the model's value; without the check, each
	 * refresh would count as a user change. The view is returned even when the unit is missing,
	 * but the page is then left unwired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		myrootview = inflater.inflate(R.layout.aeroeditorbattletechfragment, container, false);
		// The host activity must be an MFAeroEditor; any other host makes this cast throw
		// ClassCastException before anything is built.
		mf = (MFAeroEditor) getActivity();
		// The provider is tied to the view's lifecycle, so its menu items are present only while
		// the view is at least RESUMED and are removed when the view is destroyed. An exception
		// while registering is printed, and the page is still built, just without this menu.
		try {
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
					AeroEditorBattletechFragment.this.CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public boolean onMenuItemSelected(MenuItem menuItem) {
					AeroEditorBattletechFragment.this.OptionsItemSelected(menuItem);
					return false;
				}

				@Override
				public void onPrepareMenu(Menu menu) {}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		}
		catch (Exception e)	{
			e.printStackTrace();
		}

		// The banner shows the drawable only when the pref_graphicbanner preference is set.
		// Otherwise the drawable is removed and a translucent dark fill is used instead.
		if (mf.aero != null) {
			if (! mf.mfc.get_Preference("pref_graphicbanner"))	{
				myrootview.findViewById(R.id.aerodetailbanner).setBackgroundResource(0);
				myrootview.findViewById(R.id.aerodetailbanner).setBackgroundColor(0xBB000000);
			}
			else myrootview.findViewById(R.id.aerodetailbanner).setBackgroundResource(R.drawable.aerodetailbackground);
		}
		else	{
			// Without a unit nothing below can be filled, so an error dialog is shown and the bare
			// layout is returned. In that case no listeners are attached, the row ids stay 0 and
			// battletechfragment_active is not set.
			mf.mfc.ShowDialog("FATAL Error AE-C3: Please contact support if this error persists", "error");
			return myrootview;
		}

		// An empty click listener makes the inactive overlay clickable, so taps that land on it
		// are consumed there while DeactivateEditor shows it.
		myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {}
		});

		// The balancearmor box starts from the pref_balance_armor preference. The left, right and
		// aft side armor listeners read it on each change to decide whether to mirror the value to
		// the opposite side.
		if (mf.mfc.get_Preference("pref_balance_armor"))	((CheckBox)myrootview.findViewById(R.id.balancearmor)).setChecked(true);
		else ((CheckBox)myrootview.findViewById(R.id.balancearmor)).setChecked(false);

		//MOVEMENT MODE
		// WALKING
		walks = new ArrayList<String>();
		// One entry per thrust value from 1 up to get_walking_max() inclusive, so a maximum of 8
		// gives "1" to "8" and a maximum of 0 gives an empty list.
		for (int i = 1; i <= mf.aero.get_walking_max(); i++) walks.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.walking), mf.aero.get_walking(), walks);
		((Spinner)myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The model is compared with the selection first, so selections that only echo the
				// model, such as the one at first layout or the one RefreshDetail makes, do not
				// call OnWalkingChange again.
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
				// Only a real change of state reaches the host. Setting the box to the model's own
				// value in RefreshDetail passes straight through.
				if (mf.aero.isVstol() != b)	mf.OnMovementComponentChange();
			}
		});

		//ENGINE
		//ENGINE_TYPE
		enginetypes = mf.ac.getEnginetypes(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
		// The spinner holds display names while the model holds codes, so the model's code is
		// turned into a name for the preselection.
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.enginetype),
				mf.ac.EnginetypeToName(mf.aero.get_enginetype()), enginetypes);
		((Spinner)myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The selected name is turned back into a code before the comparison, because the
				// model stores codes. Comparing the name with the code directly would report a
				// change on every selection.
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
        // Uses the same name and code scheme as the engine type. A change here is sent to
        // OnEngineChange, the handler the engine type spinner uses, together with the selected
        // name.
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
        // Jump distance choices 1 to 30. WriteBack stores the selected position + 1, which equals
        // the chosen number because the list starts at 1 and has no gaps.
        for(int i=1; i<=30; i++){
            kf_jumpdistance.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.kfdrive_jumpdistance),
                Integer.toString(mf.aero.getKf_drive_jumpdistance()), kf_jumpdistance);
        ((Spinner)myrootview.findViewById(R.id.kfdrive_jumpdistance)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Compared as strings: the model's int is formatted with Integer.toString, the
                // same way the list entries were built.
                if (! Integer.toString(mf.aero.getKf_drive_jumpdistance()).equals(adapterView.getSelectedItem().toString()))
                    mf.OnEngineChange(adapterView.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Kearny - Fuchida - Jumpsail - type
        jumpsailtypes = mf.ac.getJumpSailtypes(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
        // Jump sail types use the same name and code scheme and also report through
        // OnEngineChange.
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.jump_sail_type),
                mf.ac.JumpSailtypeToName(mf.aero.getJump_sail_type()), jumpsailtypes);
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
		// si_min and si_max are both inclusive. Example: si_min 1 and si_max 4 give "1", "2",
		// "3", "4".
		for (int i = mf.aero.si_min; i <= mf.aero.si_max; i++)
			structuralintegritys.add(Integer.toString(i));
		// Preselects the model's structural integrity as an Integer.toString string, the same form
		// the si_min..si_max entries were built in, so the string match can succeed.
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.structuralintegrity),
				Integer.toString(mf.aero.get_structuralintegrity()), structuralintegritys);
		((Spinner)myrootview.findViewById(R.id.structuralintegrity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// OnSIChange receives the parsed integer. The string comparison first filters out
				// selections that equal the model's value.
				if (! Integer.toString(mf.aero.get_structuralintegrity()).equals(adapterView.getSelectedItem().toString()))
					mf.OnSIChange(Integer.parseInt(adapterView.getSelectedItem().toString()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		// Heat SINK Capacity
		sinks  = new ArrayList<String>();
		// Capacity choices start at the unit's bonus heat sinks, so the spinner cannot go below
		// them. The list ends at 99, or is empty if the bonus is above 99.
		for (int i = mf.aero.getBonusheatsinks(); i < 100; i++) {
			sinks.add(Integer.toString(i));
		}

        // This spinner is used for type codes below 30. From 30 up, SetConfig shows the text
        // editor instead.
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.heatsink_capacity),
                Integer.toString(mf.aero.get_heatsink_capacity()), sinks);
        ((Spinner)myrootview.findViewById(R.id.heatsink_capacity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // OnHeatComponentChange takes no value; the comparison only decides whether to
                // call it.
                if (! Integer.toString(mf.aero.get_heatsink_capacity()).equals(adapterView.getSelectedItem().toString()))
                    mf.OnHeatComponentChange();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)	{}
        });

		// heatsink_fixed shows the bonus heat sinks, which are also the floor of the capacity
		// list.
		mf.SetTextField(myrootview.findViewById(R.id.heatsink_fixed), Integer.toString(mf.aero.getBonusheatsinks()));
		// Text editor for the capacity, which SetConfig shows for type codes 30 and up.
		mf.SetField(myrootview.findViewById(R.id.heatsink_capacity_edit), Integer.toString(mf.aero.get_heatsink_capacity()));
		((EditText)myrootview.findViewById(R.id.heatsink_capacity_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Commits on the keyboard's Done or Next action, or on an Enter key-down from a
				// hardware key. IME actions arrive with a null event, which the inner test lets
				// through. Shift+Enter is excluded and left to the field.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
					// On commit the code notifies the host, drops focus, hides the keyboard and
					// returns true so the key is consumed; returning false lets other handlers see
					// it. The other edit fields on this page follow the same sequence.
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
								// The dialog value is raised to the bonus heat sinks and then
								// floored: with 10 bonus sinks, 7.6 becomes 10 and 14.7 becomes
								// 14. Unlike the typed path, this writes the model directly and
								// refills the field before notifying the host.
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
		// The stored heat sink code has its tech base markers stripped before the name lookup. The
		// change check below compares the raw stored code instead.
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
		// Fills in the recommended capacity, computed from the unit's full weapon heat, type code,
		// heat sink type and mass, and raised to at least the bonus heat sinks. It writes the
		// value to the model and shows it in whichever widget SetConfig uses for this type code,
		// then notifies the host. With 12 bonus sinks and a recommendation of 9, the capacity
		// becomes 12.
		myrootview.findViewById(R.id.heatsink_wizard).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view)	{
				int recommended_hs = AeroCommon.getRecommendedHeatsinkCapacity(mf.aero.getFullweaponheat(), mf.aero.get_utype(),
						mf.aero.getHstype(), mf.aero.get_mass());
				recommended_hs = recommended_hs < mf.aero.getBonusheatsinks() ? mf.aero.getBonusheatsinks() : recommended_hs;

				mf.aero.set_heatsink_capacity(recommended_hs);
				// Below type code 30 the spinner holds the value, otherwise the text editor does,
				// matching SetConfig and WriteBack.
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
                // Forwarded only when the box state differs from the model's flag.
                if (mf.aero.isRadicalheatsinksystem() != b)	mf.OnComponentChange();
            }
        });

		// FUEL

		fueltons = new ArrayList<String>();
	    // Fuel choices in half-ton steps from 0 up to, but not including, the unit's mass, each
	    // formatted with dc; a 50-ton unit gets 100 entries. Adding 0.5 to a double is exact, so
	    // the loop does not drift. The preselection and the listener use the same dc formatting,
	    // so their strings match the entries.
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
				// Same commit rule as the heat sink capacity editor. OnFuelChange takes no
				// argument.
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
				// Passes the same {"0", "5"} array that the armor tonnage dialog uses when
				// fractional accounting is off. The chosen value goes straight into the model,
				// then into the field through dc, and then OnFuelChange is called.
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

		// The box mirrors the aero_automatic_fuel_management preference, so its state carries over
		// to later editors. While it is checked, RefreshDetail disables both fuel widgets and
		// WriteBack replaces the fuel mass with the recommended amount.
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
				if (! mf.aero.getCockpittype().equals(mf.ac.CockpitToCode(adapterView.getSelectedItem().toString())))
					mf.OnCockpitTypeChanged(adapterView.getSelectedItem().toString());
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		// The first fill uses Double.toString; RefreshDetail later rewrites this field with mf.nf.
		mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), Double.toString(mf.aero.get_cockpitmass()));

		// CREW TAB
		mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management), mf.mfc.get_Preference("aero_automatic_crew_management"));
		((CheckBox)myrootview.findViewById(R.id.automatic_crew_management)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()	{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)	{
				// Stores the choice in aero_automatic_crew_management before OnCrewChange. For
				// type codes 20 and up, RefreshDetail then calls GetAutomaticCrewManagement, which
				// syncs the default crews only while this box is checked.
				mf.mfc.set_Preference("aero_automatic_crew_management", b);
				mf.OnCrewChange();
			}
		});

		mf.SetCheckbox(myrootview.findViewById(R.id.automatic_food_management), mf.mfc.get_Preference("aero_automatic_food_management"));
		((CheckBox)myrootview.findViewById(R.id.automatic_food_management)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()	{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)	{
				// Same pattern for food. GetAutomaticFoodManagement fills in recommended days only
				// while this box is checked, and RefreshDetail disables both food fields while it
				// is.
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
							// Days were typed, so SetFoodParams(true) derives the tonnage from
							// them and writes both values to the model before the host is told.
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
				// The chosen days are rounded to a whole number, written to the field and then
				// committed exactly like typed days.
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
							// Tonnage was typed, so SetFoodParams(false) derives the days from it.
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
								// Handled like a typed tonnage: the field already holds the
								// dc-formatted value that SetFoodParams parses.
								SetFoodParams(false);
								mf.OnFoodChange();
							}
						});
				return true; }
		});

		// Initial texts of the minimum-crew shortcuts. RefreshDetail rewrites them and hides each
		// one unless its minimum exceeds the current count. A tap adds the default crew of that
		// kind with true as the second argument, whereas GetAutomaticCrewManagement passes false
		// for the same kinds.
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

		// Crew counts 1 to 9999 for the add-crew spinner, preselected to "1".
		List<String> crewnumbers = new ArrayList<String>();
		for (int i = 1; i <= 9999; i++) crewnumbers.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcrew_cnt), "1", crewnumbers);
		((Spinner)myrootview.findViewById(R.id.addcrew_cnt)).setOnLongClickListener(new View.OnLongClickListener()	{
			@Override
			public boolean onLongClick(View view)	{
				// The dialog starts from the spinner's current value. The answer is formatted with
				// dc and selected by string, so it has to match one of the crewnumbers entries.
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
		// Crew type names for the add row, with no preselection.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addcrew_name), "", aerocrewtypes);
		((Spinner)myrootview.findViewById(R.id.addcrew_name)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The selected position indexes mf.ac.aerocrewtypes directly, so the spinner list
				// and that list must be in the same order. The type's mechtech_wpn_id picks its
				// default accommodation, which is then preselected; the user can still change it.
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

		// Resolves the type and the accommodation by their displayed names. The count falls back
		// to 1 when the selection does not parse. The host receives the accommodation's
		// mechtech_wpn_id rather than its name.
		myrootview.findViewById(R.id.addcrew).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View view) {
				AeroCommon.AeroCrewType act = mf.ac.getAeroCrewType(
						((Spinner)myrootview.findViewById(R.id.addcrew_name)).getSelectedItem().toString());
				AeroCommon.AeroCrewAccomodation aca = mf.ac.getAeroAccomodation(
						((Spinner)myrootview.findViewById(R.id.addcrew_accomodation)).getSelectedItem().toString());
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
				// Each of the four armor style controls flips between spinners and text fields and
				// then calls RefreshDetail(true, false). That call rebuilds the armor spinners if
				// they are now shown and loads the model's values into whichever widgets are
				// visible.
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

		// Spinner style is chosen before SetArmorSpinners runs further down, because
		// SetArmorSpinners builds the location lists only while editorstyle is true.
		ChangeArmorEditors(true);
		editorstyle = true;

		// ARMOR TYPE
		armortypes = mf.ac.getArmortypes(mf.aero.getTechbase(), mf.aero.getRuleslevel(), mf.aero.get_utype());
		// Armor type names depend on the unit's tech base, rules level and type code. The stored
		// code has its tech base markers stripped before the lookup.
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
		// Armor tonnage choices in half-ton steps from 0.0 to 129.5. Entries are Double.toString
		// strings such as "12.0" and "12.5". The preselection, the listener and RefreshDetail also
		// format the model's tonnage with Double.toString, so the strings line up.
		for(double i=0; i<MAXARMOR_TONS; i+=0.5) {
			armor_tons.add(Double.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.armor_tonnage),
				Double.toString(mf.aero.get_armor_tonnage()), armor_tons);
		((Spinner)myrootview.findViewById(R.id.armor_tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// OnArmorMassChange receives the parsed tonnage only when it differs from the
				// model's.
				if (! adapterView.getSelectedItem().toString().equals(Double.toString(mf.aero.get_armor_tonnage())))
					mf.OnArmorMassChange(Double.parseDouble(adapterView.getSelectedItem().toString()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		// The text editor uses dc formatting, unlike the spinner.
		mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_edit), dc.format(mf.aero.get_armor_tonnage()));
		((EditText)myrootview.findViewById(R.id.armor_tonnage_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener()	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
					|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) )	{
						if ((event == null) || !event.isShiftPressed()) {	// the user is done typing.
							// Text that does not parse counts as 0. A value above
							// get_maxarmor_tons() is cut to that limit and the field is rewritten:
							// with a 40-ton cap, typing 55 sends 40. No lower bound is applied
							// here.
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
				// With fractional accounting the dialog gets an empty array, otherwise {"0", "5"}.
				// Both branches cut the answer to get_maxarmor_tons() and update the field before
				// notifying the host.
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
		// Remaining points and armor crits. The crits cell is hidden while the unit has no armor
		// crits.
		mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.aero.getArmor_points_remaining()));
		mf.SetTextField(myrootview.findViewById(R.id.armor_crits), mf.aero.getArmorcritsstr());
		if (mf.aero.getArmor_crits() == 0)	myrootview.findViewById(R.id.armor_crits_cell).setVisibility(View.GONE);
		else	myrootview.findViewById(R.id.armor_crits_cell).setVisibility(View.VISIBLE);

		// Builds the six location spinners now, before their listeners are attached below. This
		// needs the editorstyle set above.
		SetArmorSpinners();

		((Spinner)myrootview.findViewById(R.id.afront)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Each location reports its own key to OnArmorPointsChange: afront, afleft,
				// afright, aaleft, aaright or arear.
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
				// The dialog answer is floored to whole points, written to the text field and then
				// committed the same way as typing.
				MFCommon.OpenNumberEditDialog(getActivity(), "FRONT ARMOR", "Use spinners to set armor points", 4, 0,
						mf.aero.get_afront(), new String[]{}, new MFCommon.NumberSelector_Response() {
							@Override
							public void HandleResponse(double response)	{
								mf.SetTextField(myrootview.findViewById(R.id.afront_edit), Integer.toString((int) Math.floor(response)));
								mf.OnArmorPointsChange("afront");
							}
						});
				return true; }
		});

		((Spinner)myrootview.findViewById(R.id.aleft)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// With balancearmor checked, the right spinner is moved to the same position. This
				// works because SetArmorSpinners gives all six spinners the same range.
				// setSelection(i, false) skips the change animation.
				if (! Integer.toString(mf.aero.get_afleft()).equals(adapterView.getSelectedItem().toString()))	{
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
						// With balancearmor checked, the typed left value is copied to the right
						// field first; text that does not parse is copied as 0.
						if(((CheckBox) myrootview.findViewById(R.id.balancearmor)).isChecked())	{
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
								// Dialog answers are mirrored in the same way.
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
				// Mirror of the left side: with balancearmor checked, the left spinner follows.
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
					// The aft side spinners report only while heavy_armor_row is shown, which
					// SetConfig does for type codes 40 and up. Selections on hidden spinners are
					// ignored.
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
						// Aft left and aft right mirror each other under balancearmor, like the
						// front sides.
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
				// Rear armor has no partner, so balancearmor does not affect it.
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

		// Raises armor to the most the unit can carry: current armor plus free tonnage, capped at
		// _maxarmor_tons and never below 0. With 3.2 free tons, 10 tons of armor and a 40-ton cap,
		// the target is 13.2 before RoundToHalf.
		myrootview.findViewById(R.id.armor_maximize).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				double newtons = mf.aero._maxarmor_tons;
				if (mf.aero.getFreetons() + mf.aero._armor_tonnage < mf.aero._maxarmor_tons)
					newtons = mf.aero.getFreetons() + mf.aero._armor_tonnage;
				else newtons = mf.aero._maxarmor_tons;

				if (newtons < 0) newtons = 0;
				// The spinner lists only half-ton steps, so its value is rounded with fractional
				// accounting off. The text field and the model use the unit's own setting.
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
		// Docking hardpoint choices run from 0 to getMaxdropshipcapacity.
		for (int i = 0; i <= mf.aero.getMaxdropshipcapacity(); i++) docking_hardpoints.add(Integer.toString(i));
		// Docking hardpoint choices are strings of ints. ChangeDockingHardpoints later rebuilds
		// them starting from get_dropshipcapacity_min().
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

		// One list of 0 to 9999 backs both the lifeboat and the escape pod spinners; neither list
		// is refilled later.
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i <= 9999; i++) numbers.add(Integer.toString(i));
		// get_lifeboats() returns the value as text, which is used directly as the preselection
		// and in the comparison below.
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
								// The dialog answer is formatted with dc and selected by string.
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
							// Text that does not parse counts as 0, and the percent is held to
							// 0..99 before the matching mass is derived. For example, 2 percent of
							// a 5000-ton unit gives 0.01 × 2 × 5000 = 100 before RoundToKiloUp.
							// Both fields are rewritten and then OnEquipmentChange is called.
							if (value < 0) value = 0;
							if (value > 99) value = 99;
							mf.SetTextField(myrootview.findViewById(R.id.spareparts_percent), dc.format(value));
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
							// The mass is capped at the unit's mass and the percent is recomputed
							// from it: 150 tons on a 3000-ton unit gives 150 × 100 / 3000 = 5
							// before RoundToKiloUp.
							if (value > mf.aero.get_mass()) value = mf.aero.get_mass();
							mf.SetTextField(myrootview.findViewById(R.id.spareparts_mass), dc.format(value));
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

		// Rows are added to OTHEREQUIPMENTS in the order of the calls below, and each call's
		// return value is kept in its *_ROW field. Every row's callback only calls
		// OnEquipmentChange; the checked states, options and counts are read back later in
		// WriteBack.
		OTHEREQUIPMENTS = (LinearLayout) myrootview.findViewById(R.id.otherequipments);
		POWERAMPLIFIER_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "poweramplifier", "Power Amplifier", null,
			dc.format(mf.aero.getPoweramplifier_mass()), mf.aero.isPoweramplifier(), false, new MFEditorHelper.OnChange_Response()	{
				@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});
		// Fire control computers have no boolean getter here, so the row starts checked when their
		// mass is above 0.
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

		// Blue Shield is the one row given a crit text, the first entry of getCritsfromMap for its
		// crits; the other rows pass null.
		BLUESHIELD_ROW = mf.meh.AddSimpleEquipmentRow(OTHEREQUIPMENTS, -1, "blueshield", "Blue Shield Particle Field Damper",
				mf.aero.getCritsfromMap(mf.aero._blueshield_crits)[0],
				dc.format(mf.aero.get_blueshield_mass()), mf.aero.isBlueshield(), true, new MFEditorHelper.OnChange_Response()	{
					@Override public void HandleResponse(boolean response) { mf.OnEquipmentChange(); }});

        // Option rows add a choice between fixed labels. The LAM row offers Standard and Bimodal
        // and starts on get_lam_type().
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
		// Numbered rows carry a range: 0 to 50 here and for PCMT, 0 to 500 for ATAC and DTACS.
		// Each starts on the model's current count.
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
		// The K-F adapter and the super jump drive show a fixed mass text of "0.0", which
		// RefreshDetail also uses for them.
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
				// Suggests spare parts of 1 percent of the unit mass, limited to free tonnage plus
				// the current spare parts mass and never below 0. A 2000-ton unit with 5 free tons
				// and 3 tons of spare parts gets min(20, 8) = 8.
				if (newtons > mf.aero.freetons + mf.aero.spare_parts_mass) newtons = mf.aero.freetons + mf.aero.spare_parts_mass;
				if (newtons < 0) newtons = 0;

				// The mass field shows the value unrounded, while the percent goes through
				// RoundToKiloUp; then the host is notified.
				mf.SetTextField(myrootview.findViewById(R.id.spareparts_mass), dc.format(newtons));
				mf.SetTextField(myrootview.findViewById(R.id.spareparts_percent),
						dc.format(AeroCommon.RoundToKiloUp(newtons * 100.0 / mf.aero.get_mass())));
				mf.OnEquipmentChange();
			}});

		myrootview.findViewById(R.id.lifeboats_wizard).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				// Suggests getLifeboatmin() lifeboats, reduced to floor(freetons / 7) when 7 times
				// the count exceeds the free tons, and clears escape pods. With a minimum of 5 and
				// 20 free tons, 35 > 20, so the count becomes floor(2.86) = 2. Only the spinners
				// are set here; their listeners compare the values with the model.
				int lifeboat_crew = mf.aero.getLifeboatmin();
				if (lifeboat_crew * 7 > mf.aero.freetons) lifeboat_crew = (int) Math.floor(mf.aero.freetons / 7.0);
				if (lifeboat_crew < 0) lifeboat_crew = 0;

				mf.SetCustomSpinner(myrootview.findViewById(R.id.lifeboats), Integer.toString(lifeboat_crew));
				mf.SetCustomSpinner(myrootview.findViewById(R.id.escapepods), "0");
			}});

		// Grav deck counts 1 to 99 for the add row, preselected to "1".
		List<String> gravdeck_numbers = new ArrayList<String>();
		for (int i = 1; i < 100; i++) { gravdeck_numbers.add(Integer.toString(i)); }
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addgravdeck_cnt), "1", gravdeck_numbers);
		// Suggests a grav deck diameter from the type code and mass. Codes 40, 42 and 51 use
		// 0.0003 × mass held to 50..200. Code 70 uses 0.0002 × mass with only a lower limit of 75.
		// Codes 50 and 60 to 62 use 0.0003 × mass held to 75..200, code 52 gets 50, and any other
		// code keeps 100. A code 40 unit of 500000 tons gives 150 before RoundTo5 and the limits.
		myrootview.findViewById(R.id.gravdeckdiameter_wizard).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
				// default diameter depends on the unit type and mass
				int defaultvalue = 100;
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
				// The suggestion only fills the text field; nothing is added until the add button
				// is pressed.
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

		// Adds grav decks from the add row. A count or diameter that does not parse falls back to
		// 1 or 100.
		myrootview.findViewById(R.id.addgravdeck).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v)	{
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

        // The adapter receives the unit tech base and its internal tech base along with the bay
        // list.
        cargobayadapter = new AeroCargoBayListAdapter(getActivity(), R.layout.weaponlist_item,
            cargobays, mf.aero.getTechbase(), mf.aero.getTechbase_internal());

        ((Spinner)myrootview.findViewById(R.id.addcargobay_type)).setAdapter(cargobayadapter);

		((Spinner)myrootview.findViewById(R.id.addcargobay_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Bays of row type 0 are counted with the capacity spinner, so the style toggle is
				// hidden and capacity mode is forced. Bays of row type 1 use the text field and
				// keep the current style. Picking the standard cargo bay pre-fills the field with
				// the unit's free tonnage.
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

		// Capacity counts 1 to 999 for row type 0 bays.
		List<String> capacity_numbers = new ArrayList<String>();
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

		// The field starts at "1.0". Committed text is held to 0..unit mass and reformatted below,
		// but only AddCargoBay reads it.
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

		// Door choices for a new bay start as 0 to getMaxdoors() - 1, so a maximum of 4 gives "0"
		// to "3". ChangeSpinners later rebuilds them as 0 up to the number of doors still free.
		doors = new ArrayList<String>();
		for (int i = 0; i < mf.aero.getMaxdoors(); i++) doors.add(Integer.toString(i));
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addcargobay_doors), "0", doors);
		myrootview.findViewById(R.id.addcargobay).setOnClickListener(new View.OnClickListener()	{
			// The add button creates a new bay, since AddCargoBay(0) clears selectedbay first. The
			// to-bay button, shown by SelectBay while a bay is picked, passes the picked bay
			// number to the host.
			@Override public void onClick(View v) { AddCargoBay(0);	} });
		myrootview.findViewById(R.id.addcargobay_tobay).setOnClickListener(new View.OnClickListener()	{
			@Override public void onClick(View v)	{ AddCargoBay(1);	} });
		selectedbay = -1;

		// All three controls flip between bay weight entry and capacity entry and then refresh the
		// page.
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
		// Starts in capacity mode, so the field initializer's true does not survive.
		ChangeCargoCapEditors(false);

		//SUMMARY
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).removeAllViews();
		// summaryfield is cleared before the new panel is added, so building the view again does
		// not stack panels.
		summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_aerosummaryfield, null);
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).addView(summaries);
        summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View arg0)	{ mf.OpenProblemList(); } });

		// The page is made active only when the host has a selected unit id; otherwise the
		// inactive overlay stays as laid out.
		if (mf.selectedid != -1)	{
			ActivateEditor();
		}

		// The title shows the name and variant in upper case.
		SetName(mf.aero.get_name(), mf.aero.get_varnt());
		SetColorCodes();
		// Tells the host that the page is built, once every widget and the summary panel exist.
		mf.battletechfragment_active = true;

		return myrootview;
	}

	/**
	 * Menu items are looked up after inflation and kept in savebutton and cancelbutton.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
		menuinflater.inflate(R.menu.aeroeditorfragment, menu);
		savebutton = menu.findItem(R.id.action_save);
		cancelbutton = menu.findItem(R.id.action_cancel);
	}

	/**
	 * Each known item calls one host action and returns true; the menu provider in onCreateView
	 * discards this result.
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

	/**
	 * Summaries are reprinted each time the page resumes. PrintSummaries does nothing when there
	 * is no unit, which covers a failed build.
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
     * Copies the whole model into the widgets section by section, rebuilds the crew, grav deck and
     * transport bay tables, runs SetConfig when doSetConfig is true and prints the summaries last.
     * Visibility checks inside it see the visibility left by the previous SetConfig, because
     * SetConfig runs near the end.
     */
    public void RefreshDetail(boolean doSetConfig, boolean advanced){
        if (mf==null||mf.aero==null) return;
        mf.SetTextField(myrootview.findViewById(R.id.name),mf.aero.get_name().toUpperCase());
        mf.SetTextField(myrootview.findViewById(R.id.varnt),mf.aero.get_varnt().toUpperCase());

        mf.SetCustomSpinner(myrootview.findViewById(R.id.walking),Integer.toString(mf.aero.getNum_walking()));
        mf.SetTextField(myrootview.findViewById(R.id.running),mf.aero.get_running());
        mf.SetCheckbox(myrootview.findViewById(R.id.vstol),mf.aero.isVstol());
        // The acceleration shown is half the thrust in g, or 0.1 g for zero thrust: walking 6
        // gives 3g. Max acceleration uses running the same way, with 0.15 g for zero: running 9
        // gives 4.5g.
        mf.SetTextField(myrootview.findViewById(R.id.safeaccel),"" +dc.format(mf.aero.getNum_walking()>0?(mf.aero.getNum_walking()*0.5):0.1)+"g");
        mf.SetTextField(myrootview.findViewById(R.id.maxaccel),"" +dc.format(mf.aero.getNum_running()>0?(mf.aero.getNum_running()*0.5):0.15)+"g");


        String enginetype=mf.ac.EnginetypeToName(mf.aero.get_enginetype());

        mf.SetCustomSpinner(myrootview.findViewById(R.id.enginetype),enginetype);
        mf.SetTextField(myrootview.findViewById(R.id.enginerating),Integer.toString(mf.aero.get_enginerating()));
        mf.SetTextField(myrootview.findViewById(R.id.enginemass),mf.nf.format(mf.aero.get_enginemass()));

        // K-F drive and jump sail fields are refreshed only for type codes 40 to 59, the range
        // SetConfig shows them for. A zero sail integrity is shown as "-".
        if (mf.aero.get_utype()>=40&&mf.aero.get_utype()<60) {

            String kfdrivetype=mf.ac.KFDrivetypeToName(mf.aero.getKf_drive_type());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.kfdrive),kfdrivetype);

            String jump_sail_type=mf.ac.JumpSailtypeToName(mf.aero.getJump_sail_type());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jump_sail_type),jump_sail_type);
            mf.SetCustomSpinner(myrootview.findViewById(R.id.kfdrive_jumpdistance),Integer.toString(mf.aero.getKf_drive_jumpdistance()));
            mf.SetTextField(myrootview.findViewById(R.id.kfdrive_integrity),Integer.toString(mf.aero.getKf_drive_integrity()));
            mf.SetTextField(myrootview.findViewById(R.id.kfdrive_mass),mf.nf.format(mf.aero.getKf_drive_weight()));
            mf.SetTextField(myrootview.findViewById(R.id.jump_sail_integrity),mf.aero.getJump_sail_integrity()>0?Integer.toString(mf.aero.getJump_sail_integrity()):"-");
            mf.SetTextField(myrootview.findViewById(R.id.jump_sail_mass),mf.nf.format(mf.aero.getJump_sail_mass()));
        }

        mf.SetCustomSpinner(myrootview.findViewById(R.id.structuralintegrity),Integer.toString(mf.aero.get_structuralintegrity()));
        mf.SetTextField(myrootview.findViewById(R.id.structuralintegritymass),mf.nf.format(mf.aero.get_structuralintegritymass()));
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass),mf.nf.format(mf.aero.get_structuralintegritymass()));

        // Type code 10 shows the capacity as plain text in heatsink_cf. Below 30 the spinner holds
        // it, from 30 the text editor does.
        if (mf.aero.get_utype()==10) {
            mf.SetTextField(myrootview.findViewById(R.id.heatsink_cf),Integer.toString(mf.aero.get_heatsink_capacity()));
        } else {
            if (mf.aero.get_utype()<30)
                mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_capacity),Integer.toString(mf.aero.get_heatsink_capacity()));
            else
                mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity_edit),Integer.toString(mf.aero.get_heatsink_capacity()));
        }
        mf.SetTextField(myrootview.findViewById(R.id.heatsink_fixed),Integer.toString(mf.aero.getBonusheatsinks()));


        mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_type),mf.ac.HeatsinktypeToName(NormalizeMixed(mf.aero.getHstype())));
        // The radical heat sink box is refreshed only where SetConfig shows it: type codes below
        // 20 with rules level above 3.
        if (mf.aero.get_utype()<20&&mf.aero.getRuleslevel()>3) mf.SetCheckbox(myrootview.findViewById(R.id.radicalheatsinksystem), mf.aero.isRadicalheatsinksystem());
        mf.SetTextField(myrootview.findViewById(R.id.weapontotalheat),Integer.toString(mf.aero.getFullweaponheat()));

        // Fuel goes to the spinner below type code 30 and to the text editor from 30, in dc format
        // either way.
        if (mf.aero.get_utype()<30) mf.SetCustomSpinner(myrootview.findViewById(R.id.fueltons),dc.format(mf.aero.getFuel_mass()));
        else mf.SetTextField(myrootview.findViewById(R.id.fueltons_edit),dc.format(mf.aero.getFuel_mass()));

        mf.SetTextField(myrootview.findViewById(R.id.fuelpoints),Integer.toString(mf.aero.getFuel_points()));
        // Under automatic fuel management both fuel widgets are disabled, so the recommended
        // amount from WriteBack cannot be typed over.
        if (((CheckBox)myrootview.findViewById(R.id.automatic_fuel_management)).isChecked()){
            myrootview.findViewById(R.id.fueltons).setEnabled(false);
            myrootview.findViewById(R.id.fueltons_edit).setEnabled(false);
        } else {
            myrootview.findViewById(R.id.fueltons).setEnabled(true);
            myrootview.findViewById(R.id.fueltons_edit).setEnabled(true);
        }
        // Turns of fuel are fuel points divided by walking or running thrust and floored: 120
        // points at walking 6 and running 9 give 20 and 13. The walking check avoids division by
        // zero; N/A is shown otherwise.
        if (mf.aero.getNum_walking()>0){
           mf.SetTextField(myrootview.findViewById(R.id.turnsatsafe),Integer.toString((int)Math.floor(mf.aero.getFuel_points()/mf.aero.getNum_walking())));
           mf.SetTextField(myrootview.findViewById(R.id.turnsatmax),Integer.toString((int)Math.floor(mf.aero.getFuel_points()/mf.aero.getNum_running())));
        } else{
            mf.SetTextField(myrootview.findViewById(R.id.turnsatsafe),"N/A");
            mf.SetTextField(myrootview.findViewById(R.id.turnsatmax),"N/A");
        }

        if (mf.aero.get_utype()>=20){
            mf.SetTextField(myrootview.findViewById(R.id.fueluse),dc.format(mf.aero.getBurndays()));
            double bdsafe=0.0;
            double bdmax=0.0;
            // Burn figures are computed only for type codes 20 and up, and only when getBurndays()
            // is positive. bdsafe is fuel mass over burn days. bdmax works out to bdsafe /
            // running, because dividing by 0.5 × running and then multiplying by 0.5 cancel out.
            // 100 tons at 2 burn days with running 9 gives 50 and about 5.56 before
            // AeroCommon.round.
            if (mf.aero.getBurndays()>0) {
                bdsafe=mf.aero.getFuel_mass()/mf.aero.getBurndays();
                bdmax=bdsafe/(0.5*(double)(mf.aero.getNum_running()))*0.5;
            }
            mf.SetTextField(myrootview.findViewById(R.id.burndays),dc.format(AeroCommon.round(bdsafe,true)));
            mf.SetTextField(myrootview.findViewById(R.id.maxburndays),dc.format(AeroCommon.round(bdmax,true)));
        }



        mf.SetCustomSpinner(myrootview.findViewById(R.id.cockpit),mf.ac.CockpitToName(mf.aero.getCockpittype()));
        mf.SetTextField(myrootview.findViewById(R.id.cockpitmass),mf.nf.format(mf.aero.get_cockpitmass()));
        // Automatic crew and food are applied before the food fields are written below, so those
        // fields show the updated figures.
        if (mf.aero.get_utype()>=20){
            GetAutomaticCrewManagement();
            GetAutomaticFoodManagement();
        }

        mf.SetTextField(myrootview.findViewById(R.id.fooddesc), "for "+Integer.toString(mf.aero.getFullpeople())+" people");
        mf.SetTextField(myrootview.findViewById(R.id.foodtons),dc.format(mf.aero.getFoodmass()));
        mf.SetTextField(myrootview.findViewById(R.id.fooddays),dc.format(mf.aero.getFoodsupply()));
        if (((CheckBox)myrootview.findViewById(R.id.automatic_food_management)).isChecked()){
            myrootview.findViewById(R.id.fooddays).setEnabled(false);
            myrootview.findViewById(R.id.foodtons).setEnabled(false);
        } else {
            myrootview.findViewById(R.id.fooddays).setEnabled(true);
            myrootview.findViewById(R.id.foodtons).setEnabled(true);
        }

        // The minimum-crew row is shown when any minimum exceeds its current count. The robot
        // branch sets the row's visibility directly. The other four checks only set crew_visible,
        // which the robot branch's else part reads, so the robot check must stay last.
        boolean crew_visible=false;
        if (mf.aero.mincrew>mf.aero.basecrew){
            myrootview.findViewById(R.id.minbasecrew).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.minbasecrew),Integer.toString(mf.aero.mincrew)+" crew");
            crew_visible=true;
        } else myrootview.findViewById(R.id.minbasecrew).setVisibility(View.GONE);

        if (mf.aero.mingunners>mf.aero.gunners){
            myrootview.findViewById(R.id.mingunners).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.mingunners),Integer.toString(mf.aero.mingunners)+" gunners");
            crew_visible=true;
        } else myrootview.findViewById(R.id.mingunners).setVisibility(View.GONE);

        if (mf.aero.minofficers>mf.aero.officers){
            myrootview.findViewById(R.id.minofficers).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.minofficers),Integer.toString(mf.aero.minofficers)+" officers");
            crew_visible=true;
        } else myrootview.findViewById(R.id.minofficers).setVisibility(View.GONE);

        if (mf.aero.mineq_crew>mf.aero.eq_crew){
            myrootview.findViewById(R.id.mineqcrew).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.mineqcrew),Integer.toString(mf.aero.mineq_crew)+" specialist");
            crew_visible=true;
        } else myrootview.findViewById(R.id.mineqcrew).setVisibility(View.GONE);

        if (mf.aero.minrobot_crew>mf.aero.robot_crew){
            myrootview.findViewById(R.id.minrobots).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.minrobots),Integer.toString(mf.aero.minrobot_crew)+" Automation and Maintenance");
            myrootview.findViewById(R.id.crewminrow).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.minrobots).setVisibility(View.GONE);
            if (!crew_visible) myrootview.findViewById(R.id.crewminrow).setVisibility(View.GONE);
            else myrootview.findViewById(R.id.crewminrow).setVisibility(View.VISIBLE);
        }

        // The crew table is rebuilt from the model after the minimum labels are set.
        RefreshCrewTable();



        mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type),mf.ac.ArmortypeToName(NormalizeMixed(mf.aero.get_armor_type())));

        //tonnage fractional
        if (mf.aero.isFractionalaccounting()){
            // With fractional accounting the tonnage is shown as read-only text through
            // Double.toString and the standard cell is hidden. Otherwise the value goes to
            // whichever of the spinner or the text field is currently visible.
            myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.GONE);
            mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_fractional),Double.toString(mf.aero.get_armor_tonnage()));

        } else {
            myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.VISIBLE);
            if (myrootview.findViewById(R.id.armor_tonnage).getVisibility()==View.VISIBLE)
                mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_tonnage),Double.toString(mf.aero.get_armor_tonnage()));
            else
                mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_edit),dc.format(mf.aero.get_armor_tonnage()));

        }
        // The displayed points include the free armor on top of the assigned points.
        mf.SetTextField(myrootview.findViewById(R.id.armor_points),Integer.toString(mf.aero.get_armor_points()+mf.aero.freearmor));
        //Armor_scale
        mf.SetTextField(myrootview.findViewById(R.id.armor_scale),mf.aero._utype<40?"Standard":"Capital");
        // Armor crits are shown only for type codes below 20 with a non-zero crit count.
        if (mf.aero.getArmor_crits()==0||mf.aero.get_utype()>=20) {
            myrootview.findViewById(R.id.armor_crits_cell).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.armor_crits_cell).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.armor_crits),mf.aero.getArmorcritsstr());
        }
        // INVISIBLE rather than GONE keeps the cell's space under fractional accounting, so the
        // layout does not shift.
        if (mf.aero.isFractionalaccounting()) myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.INVISIBLE);
        else {
            myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining),Integer.toString(mf.aero.getArmor_points_remaining()));
        }
        // The spinner lists are rebuilt first so that the model values selected next are in range.
        // The visibility of afront tells which editor style is active.
        SetArmorSpinners();
        if (myrootview.findViewById(R.id.afront).getVisibility()==View.VISIBLE) {
            mf.SetCustomSpinner(myrootview.findViewById(R.id.afront),Integer.toString(mf.aero.get_afront()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft),Integer.toString(mf.aero.get_afleft()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aright),Integer.toString(mf.aero.get_afright()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arleft),Integer.toString(mf.aero.get_aaleft()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arright),Integer.toString(mf.aero.get_aaright()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arear),Integer.toString(mf.aero.get_arear()));
        } else {
            mf.SetTextField(myrootview.findViewById(R.id.afront_edit),Integer.toString(mf.aero.get_afront()));
            mf.SetTextField(myrootview.findViewById(R.id.aleft_edit),Integer.toString(mf.aero.get_afleft()));
            mf.SetTextField(myrootview.findViewById(R.id.aright_edit),Integer.toString(mf.aero.get_afright()));
            mf.SetTextField(myrootview.findViewById(R.id.arleft_edit),Integer.toString(mf.aero.get_aaleft()));
            mf.SetTextField(myrootview.findViewById(R.id.arright_edit),Integer.toString(mf.aero.get_aaright()));
            mf.SetTextField(myrootview.findViewById(R.id.arear_edit),Integer.toString(mf.aero.get_arear()));
        }

        // When free armor per location is positive, each location shows it in brackets, for
        // example "(4) "; otherwise the six labels are hidden.
        if (mf.aero.freearmor_per_location>0) {
            myrootview.findViewById(R.id.ifront).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.ileft).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.iright).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.irleft).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.irright).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.irear).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.ifront),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.ileft),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.iright),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.irleft),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.irright),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.irear),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
        } else {
            myrootview.findViewById(R.id.ifront).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ileft).setVisibility(View.GONE);
            myrootview.findViewById(R.id.iright).setVisibility(View.GONE);
            myrootview.findViewById(R.id.irleft).setVisibility(View.GONE);
            myrootview.findViewById(R.id.irright).setVisibility(View.GONE);
            myrootview.findViewById(R.id.irear).setVisibility(View.GONE);
        }


        // These three rows are refreshed only if the last SetConfig left them visible.
        if (myrootview.findViewById(R.id.dropshipcapacity_row).getVisibility()==View.VISIBLE){
            mf.SetCustomSpinner(myrootview.findViewById(R.id.dropshipcapacity),Integer.toString(mf.aero.get_dropshipcapacity()));
            mf.SetTextField(myrootview.findViewById(R.id.dropshipcapacity_mass),mf.nf.format(mf.aero.get_dropshipmass()));
        }

        if (myrootview.findViewById(R.id.lifeboat_row).getVisibility()==View.VISIBLE){
            mf.SetCustomSpinner(myrootview.findViewById(R.id.lifeboats),mf.aero.get_lifeboats());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.escapepods),mf.aero.get_escapepods());
            mf.SetTextField(myrootview.findViewById(R.id.lifeboatmin),Integer.toString(mf.aero.getLifeboatmin()));
            // Lifeboat and escape pod mass is divided by 7 and floored. The minimum label turns
            // red when that falls below getLifeboatmin(), and the capacity shown is six people per
            // unit of the result. 30 tons gives floor(4.29) = 4, so the capacity reads "24
            // people".
            if (Math.floor((mf.aero.get_lifeboatsmass()+mf.aero.get_escapepodsmass())/7.0)>=mf.aero.getLifeboatmin()) ((TextView)myrootview.findViewById(R.id.lifeboatmin)).setTextColor(0xDE000000);
            else ((TextView)myrootview.findViewById(R.id.lifeboatmin)).setTextColor(0xFFA00000);
            mf.SetTextField(myrootview.findViewById(R.id.lifeboatcapacity),Integer.toString((int)Math.floor((mf.aero.get_lifeboatsmass()+mf.aero.get_escapepodsmass())/7.0)*6)+" people");
            mf.SetTextField(myrootview.findViewById(R.id.lifeboat_mass),mf.nf.format(mf.aero.get_lifeboatsmass()+mf.aero.get_escapepodsmass()));
        }

        if (myrootview.findViewById(R.id.spareparts_row).getVisibility()==View.VISIBLE){
            mf.SetTextField(myrootview.findViewById(R.id.spareparts_percent),dc.format(mf.aero.getSpare_parts_percent()));
            mf.SetTextField(myrootview.findViewById(R.id.spareparts_mass),dc.format(mf.aero.getSpare_parts_mass()));
        }



        // Each equipment row gets its checked state or count, plus a mass text formatted with
        // mf.nf. The power amplifier shows as checked only if its mass is also above 0.
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,POWERAMPLIFIER_ROW,mf.aero.isPoweramplifier()&&mf.aero.poweramplifier_mass>0,null,mf.nf.format(mf.aero.getPoweramplifier_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,FIRECONTROLCOMPUTER_ROW,mf.aero.getFirecontrolcomputermass()>0,null,mf.nf.format(mf.aero.getFirecontrolcomputermass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,TARCOMP_ROW,mf.aero.isTarcomp(),null,mf.nf.format(mf.aero.get_tarcomp_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,CASE_EQ_ROW,mf.aero.isCase_eq(),null,mf.nf.format(mf.aero.get_case_eq_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,CASE2_EQ_ROW,mf.aero.isCase_eq2(),null,mf.nf.format(mf.aero.get_case_eq2_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,DRONEOS_ROW,mf.aero.isDroneos(),null,mf.nf.format(mf.aero.getDroneos_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,BLUESHIELD_ROW,mf.aero.isBlueshield(),mf.aero.getCritsfromMap(mf.aero._blueshield_crits)[0],mf.nf.format(mf.aero.get_blueshield_mass()));

        mf.meh.setOptionEquipment(OTHEREQUIPMENTS,LAM_EQ_ROW,mf.aero.isLAM(),mf.aero.get_lam_type(),null,mf.nf.format(mf.aero.get_lam_equipment_mass()));

        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,LITHIUM_FUSION_BATTERY_ROW,mf.aero.isLithiumfusionbattery(),null,mf.nf.format(mf.aero.getLithiumfusionbattery_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,TOWING_ADAPTER_ROW,mf.aero.isTowing_adapter(),null,mf.nf.format(mf.aero.getTowing_adapter_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,NAVAL_C3_ROW,mf.aero.isNavalc3(),null,mf.nf.format(mf.aero.getNavalc3_mass()));
        mf.meh.setOptionEquipment(OTHEREQUIPMENTS,NCSS_ROW,mf.aero.isNcss(),mf.aero.getNcss_type(),null,mf.nf.format(mf.aero.getNcss_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,ENERGY_COLLECTING_SAIL_ROW,mf.aero.isEnergycollectingsail(),null,mf.nf.format(mf.aero.getEnergycollectingsail_mass()));
        mf.meh.setNumberedEquipment(OTHEREQUIPMENTS,ENERGY_STORAGE_BATTERY_ROW,mf.aero.getEnergystoragebatteries_cnt(),null,mf.nf.format(mf.aero.getEnergystoragebatteries_mass()));
        mf.meh.setNumberedEquipment(OTHEREQUIPMENTS,PCMT_ROW,mf.aero.getPcmt(),null,mf.nf.format(mf.aero.getPcmt_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,SPACE_STATION_KF_ADAPTER_ROW,mf.aero.isSpace_station_kf_adapter(),null,"0.0");
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,WOB_SUPER_JUMP_ROW,mf.aero.isWob_super_jump_drive(),null,"0.0");
        mf.meh.setNumberedEquipment(OTHEREQUIPMENTS,ATAC_ROW,mf.aero.getAtac(),null,mf.nf.format(mf.aero.getAtac_mass()));
        mf.meh.setNumberedEquipment(OTHEREQUIPMENTS,DTACS_ROW,mf.aero.getDtacs(),null,mf.nf.format(mf.aero.getDtacs_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,SDS_SELF_DESTRUCT_ROW,mf.aero.isSds_self_destruct(),null,mf.nf.format(mf.aero.getSds_self_destruct_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,SDS_JAMMER_ROW,mf.aero.isSds_jammer(),null,mf.nf.format(mf.aero.getSds_jammer_mass()));

        // With internal tech base 1 the CASE row is disabled. WriteBack then stores CASE as fitted
        // whenever the row is visible, whatever the box shows.
        if (mf.aero.techbase_internal==1){
            mf.meh.setSimpleEquipmentEnabled(OTHEREQUIPMENTS,CASE_EQ_ROW,false);
        } else {
            mf.meh.setSimpleEquipmentEnabled(OTHEREQUIPMENTS,CASE_EQ_ROW,true);
        }

        RefreshGravDeckTable();
        RefreshCargoBayTable();
        // Visibility is recomputed only when doSetConfig is true; the armor and cargo style
        // toggles pass true.
        if (doSetConfig) {
            SetConfig();
        }
        PrintSummaries();
    }

    /**
     * Hides the inactive overlay and shows the summary and scroll areas; DeactivateEditor reverses
     * exactly these three views.
     */
    public void ActivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.aerodetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.aerodetailscroll).setVisibility(View.GONE);
    }

    /**
     * Rebuilds each choice list in place from the model's current limits, rules level and type
     * code, notifies each spinner's adapter, and pulls walking back into the new range. Each list
     * uses its own tech base getter: engine for engines, drives and sails, heat sink for heat
     * sinks, internal for cockpits, armor for armor, and the unit tech base for cargo bays.
     */
    public void ChangeSpinners()
    {
        int max, min;

        //Walking speeds
        walks.clear();
        min = mf.aero._walking_min;
        // With no thrust allowed the list is just "0", whatever _walking_min is.
        if (mf.aero.get_walking_max() == 0) min=0;
        max = mf.aero.get_walking_max();
        for (int f=min; f<=max;f++)
        {
            walks.add(Integer.toString(f));
        }

        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();

        // Thrust above the new maximum is lowered to it, and running is recomputed as ceil(1.5 ×
        // walking): walking 5 gives running 8. Thrust under the minimum is handled the same way
        // below.
        if (mf.aero.getNum_walking() > mf.aero.get_walking_max())
        {
            mf.aero.setNum_walking(mf.aero.get_walking_max());
            mf.aero.set_walking(Integer.toString(mf.aero.get_walking_max()));
            mf.aero.setNum_running((int) Math.ceil(((double)mf.aero.getNum_walking())*1.5d));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.aero.get_running());
        }

        if (mf.aero.getNum_walking() < min)
        {
            mf.aero.setNum_walking(min);
            mf.aero.set_walking(Integer.toString(min));
            mf.aero.setNum_running((int) Math.ceil(((double)mf.aero.getNum_walking())*1.5d));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.aero.get_running());
        }


        //Engine Types
        enginetypes.clear();
        List<String> _engintypes = mf.ac.getEnginetypes(mf.aero.getTechbase_engine(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        enginetypes.addAll(_engintypes);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.enginetype)).getAdapter()).notifyDataSetChanged();


        if ((mf.aero.get_utype() >= 40) && (mf.aero.get_utype() < 60)){

            //KF-Drive Types
            kfdrivetypes.clear();
            // Type code 52 is limited to a single drive name; other codes in 40..59 get the full
            // list.
            if (mf.aero.get_utype() == 52){
                kfdrivetypes.add("Sub-Compact");
            }
            else {
                List<String> _kfdrivetypes = mf.ac.getKFDrivetypes(mf.aero.getTechbase_engine(), mf.aero.getRuleslevel(), mf.aero.get_utype());
                kfdrivetypes.addAll(_kfdrivetypes);
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.kfdrive)).getAdapter()).notifyDataSetChanged();

            //Jump sail types
            jumpsailtypes.clear();
            List<String> _jumpsailtypes = mf.ac.getJumpSailtypes(mf.aero.getTechbase_engine(), mf.aero.getRuleslevel(), mf.aero.get_utype());
            jumpsailtypes.addAll(_jumpsailtypes);
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jump_sail_type)).getAdapter()).notifyDataSetChanged();
        }




        //Structural Integrity
        structuralintegritys.clear();
        // The integrity range is inclusive at both ends, so si_min 3 and si_max 5 give three
        // entries.
        min = mf.aero.si_min;
        max = mf.aero.si_max;
        for (int f=min; f<=max; f++)
        {
            structuralintegritys.add(Integer.toString(f));
        }
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.structuralintegrity)).getAdapter()).notifyDataSetChanged();

        //Heatsinks
        heatsinktypes.clear();
        List<String> _heatsinks = mf.ac.getHeatsinktypes(mf.aero.getTechbase_heatsink(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        heatsinktypes.addAll(_heatsinks);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.heatsink_type)).getAdapter()).notifyDataSetChanged();

        //cockpits
        cockpittypes.clear();
        List<String> _cockpits = mf.ac.getCockpits(mf.aero.getTechbase_internal(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        cockpittypes.addAll(_cockpits);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.cockpit)).getAdapter()).notifyDataSetChanged();

        //Armor types
        armortypes.clear();
        List<String> _armortypes = mf.ac.getArmortypes(mf.aero.getTechbase_armor(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        armortypes.addAll(_armortypes);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();

        //Docking hardpoints
        ChangeDockingHardpoints();

        //Cargo bay types
        cargobays.clear();
        List<AeroCommon.AeroComponent> _cargobays = mf.ac.getCargoBays(mf.aero.getTechbase(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        cargobays.addAll(_cargobays);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.addcargobay_type)).getAdapter()).notifyDataSetChanged();


    //Doors still available for a new cargo bay
        doors.clear();
        // Doors still free for a new bay, from 0 to getMaxdoors() - getDoors() inclusive: 10
        // allowed with 7 used gives "0" to "3".
        for (int f=0; f<=mf.aero.getMaxdoors()-mf.aero.getDoors(); f++)
        {
            doors.add(Integer.toString(f));
        }
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.addcargobay_doors)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Rebuilds the docking hardpoint choices from get_dropshipcapacity_min() to
     * getMaxdropshipcapacity() inclusive. It is also called after a change to a bay with id 982,
     * which updates dropshuttle_bays.
     */
    public void ChangeDockingHardpoints()
    {
        docking_hardpoints.clear();
        for (int f=mf.aero.get_dropshipcapacity_min(); f<=mf.aero.getMaxdropshipcapacity(); f++)
        {
            docking_hardpoints.add(Integer.toString(f));
        }
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.dropshipcapacity)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Writes the name and variant in upper case, using the default locale.
     */
    public void SetName(String name, String varnt)
    {
        // Skipped until the root view exists. name and varnt must be non-null.
        if (myrootview != null) {
            ((TextView) myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
            ((TextView) myrootview.findViewById(R.id.varnt)).setText(varnt.toUpperCase());
        }
    }

	/**
	 * Reads each section's widgets back into mf.aero, but only once the host reports loadcomplete.
	 * Each section has its own try/catch that logs and moves on, so an unparsable field skips only
	 * the rest of its own section. Rows that SetConfig hid are written as cleared values rather
	 * than read.
	 */
	public void WriteBack(){
		if(mf.loadcomplete==true){
			/*==============================================================================================*/
			/* Mozgás                                                                                       */
			/*==============================================================================================*/
			try {
				String walking=((Spinner)myrootview.findViewById(R.id.walking)).getSelectedItem().toString();
				mf.aero.setNum_walking(Integer.parseInt(walking));
				// Running thrust is stored as ceil(1.5 × walking): walking 5 stores running 8.
				mf.aero.setNum_running((int)Math.ceil(1.5*mf.aero.getNum_walking()));
				
				// The vstol flag is kept only for type codes up to 20.
				if(mf.aero.get_utype()<=20){
					mf.aero.setVstol(((CheckBox)myrootview.findViewById(R.id.vstol)).isChecked());
				} else {
					mf.aero.setVstol(false);
				}
				mf.aero.set_enginetype(mf.ac.EnginetypeToCode(
					((Spinner)myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString()
						));
				// Type codes below 20 get "N/A" as the power plant label; the rest get a fixed
				// heading.
				if(mf.aero.get_utype()<20)
					mf.aero.set_powerplant("N/A");
				else
					mf.aero.set_powerplant("Power Plant, Drive & Control:");
				
				if(mf.aero.get_utype()>=40&&mf.aero.get_utype()<60){
					mf.aero.setKf_drive_type(mf.ac.KFDrivetypeToCode(((Spinner)myrootview.findViewById(R.id.kfdrive)).getSelectedItem().toString()));
					mf.aero.setJump_sail_type(mf.ac.JumpSailtypeToCode(((Spinner)myrootview.findViewById(R.id.jump_sail_type)).getSelectedItem().toString()));
					// A Primitive drive keeps the chosen distance, spinner position + 1, so
					// position 4 stores 5; any other drive stores 30.
					if(mf.aero.getKf_drive_type().contains("Primitive"))
						mf.aero.setKf_drive_jumpdistance(((Spinner)myrootview.findViewById(R.id.kfdrive_jumpdistance)).getSelectedItemPosition()+1);
					else
						mf.aero.setKf_drive_jumpdistance(30);
				} else {
					// Outside codes 40..59, every jump drive and sail value is reset.
					mf.aero.setKf_drive_type("");
					mf.aero.setKf_drive_integrity(0);
					mf.aero.setKf_drive_weight(0);
					mf.aero.setJump_sail_type("");
					mf.aero.setJump_sail_integrity(0);
					mf.aero.setJump_sail_mass(0);
				}
			} catch(Exception e){
				Log.d("Movement save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Struktúra                                                                                    */
			/*==============================================================================================*/
			try {
				String struktura=((Spinner)myrootview.findViewById(R.id.structuralintegrity)).getSelectedItem().toString();
				mf.aero.set_structuralintegrity(Integer.parseInt(struktura));
			} catch(Exception e){
				Log.d("Structure exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Hűtőbordák                                                                                   */
			/*==============================================================================================*/
			try {
				mf.aero.setHstype(mf.ac.HeatsinktypeToCode(((Spinner)myrootview.findViewById(R.id.heatsink_type)).getSelectedItem().toString()));
				
				// The capacity comes from the spinner below type code 30 and from the text editor
				// otherwise.
				if(mf.aero.get_utype()<30)
					mf.aero.set_heatsink_capacity(Integer.parseInt(((Spinner)
						myrootview.findViewById(R.id.heatsink_capacity)).getSelectedItem().toString()));
				else 
					mf.aero.set_heatsink_capacity(Integer.parseInt(((EditText)
							myrootview.findViewById(R.id.heatsink_capacity_edit)).getText().toString()));

				
				// Radical heat sinks are kept only for rules level above 3 and type codes below
				// 20, the same test SetConfig uses to show the box.
				if(mf.aero.getRuleslevel()>3 && mf.aero.get_utype()<20)
					mf.aero.setRadicalheatsinksystem(((CheckBox)myrootview.findViewById(R.id.radicalheatsinksystem)).isChecked());
				else {
					mf.aero.setRadicalheatsinksystem(false);
				}
			} catch(Exception e){
				Log.d("Heat save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Üzemanyag                                                                                                       */
			/*==============================================================================================*/
			try {
				if(((CheckBox)myrootview.findViewById(R.id.automatic_fuel_management)).isChecked()){
					mf.aero.setFuel_mass(AeroCommon.getRecommendedFuel(mf.aero.get_utype(),mf.aero.get_mass(),mf.aero.getNum_walking(),mf.aero.isFractionalaccounting()));
				} else {
					if(mf.aero.get_utype()<30)
						mf.aero.setFuel_mass(Double.parseDouble(((Spinner)myrootview.findViewById(R.id.fueltons)).getSelectedItem().toString()));
					else {
						Double d=Double.parseDouble(((EditText)myrootview.findViewById(R.id.fueltons_edit)).getText().toString());
						// without fractional accounting, fuel is rounded to the nearest half ton
						if(!mf.aero.isFractionalaccounting() && d*2!=Math.floor(d*2))
							d=Math.round(d*2)*0.5;
						// For example, 12.3 becomes Math.round(24.6) × 0.5 = 12.5, and 12.25 also
						// gives 12.5 because Math.round(24.5) is 25.
						mf.aero.setFuel_mass(d);
					}
				}
			} catch(Exception e){
				Log.d("Fuel save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Legénység                                                                                    */
			/*==============================================================================================*/
			try {
				mf.aero.setCockpittype(mf.ac.CockpitToCode(((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString()));
				
				// Below type code 20 the food and crew figures are zeroed. From 20 up the food
				// fields are parsed, and a days text that is not an integer ends this section.
				if(mf.aero.get_utype()<20){
					mf.aero.setFoodmass(0);
					mf.aero.setFoodsupply(0);
					mf.aero.setCrewmass(0);
					mf.aero.setCrewcrits(0);
				} else {
					mf.aero.setFoodsupply(Integer.parseInt(((EditText)myrootview.findViewById(R.id.fooddays)).getText().toString()));
					mf.aero.setFoodmass(Double.parseDouble(((EditText)myrootview.findViewById(R.id.foodtons)).getText().toString()));
				}
			} catch(Exception e){
				Log.d("Crew save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Páncél                                                                                  */
			/*==============================================================================================*/
			try {
				// The armor scale follows the type code: Standard below 40, Capital from 40.
				mf.aero.set_armor_type(mf.ac.ArmortypeToCode(((Spinner)myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString()));
				mf.aero.set_armor_scale(mf.aero._utype<40?"Standard":"Capital");
				// Tonnage is read back only without fractional accounting; with it, the model's
				// value stays. The text-field path calls RoundToHalf with
				// isFractionalaccounting(), which is false in this branch.
				if(!mf.aero.isFractionalaccounting()){
					if(myrootview.findViewById(R.id.armor_tonnage).getVisibility()==View.VISIBLE){
						mf.aero.set_armor_tonnage(Double.parseDouble(((Spinner)myrootview.findViewById(R.id.armor_tonnage)).getSelectedItem().toString()));
					} else {
						double t=AeroCommon.RoundToHalf(
							Double.parseDouble(((EditText)myrootview.findViewById(R.id.armor_tonnage_edit)).getText().toString())
							,mf.aero.isFractionalaccounting());
						mf.aero.set_armor_tonnage(t);
					}
				}
				// The spinner values already start at freearmor_per_location, while typed values
				// are raised to it instead: with 3 free per location, typing 1 stores 3. The aft
				// sides are zeroed while heavy_armor_row is hidden.
				if(myrootview.findViewById(R.id.afront).getVisibility()==View.VISIBLE){
					mf.aero.set_afront(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.afront)).getSelectedItem().toString()));
					mf.aero.set_afleft(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aleft)).getSelectedItem().toString()));
					mf.aero.set_afright(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aright)).getSelectedItem().toString()));
					mf.aero.set_arear(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arear)).getSelectedItem().toString()));
					if(myrootview.findViewById(R.id.heavy_armor_row).getVisibility()==View.VISIBLE){
						mf.aero.set_aaleft(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arleft)).getSelectedItem().toString()));
						mf.aero.set_aaright(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arright)).getSelectedItem().toString()));
					} else {
						mf.aero.set_aaleft(0);
						mf.aero.set_aaright(0);
					}
				} else {
					int t;
					
					t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.afront_edit)).getText().toString());
					mf.aero.set_afront(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					
					t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.aleft_edit)).getText().toString());
					mf.aero.set_afleft(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					
					t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.aright_edit)).getText().toString());
					mf.aero.set_afright(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					
					if(myrootview.findViewById(R.id.heavy_armor_row).getVisibility()==View.VISIBLE){
						t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.arleft_edit)).getText().toString());
						mf.aero.set_aaleft(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
						
						t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.arright_edit)).getText().toString());
						mf.aero.set_aaright(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					} else {
						mf.aero.set_aaleft(0);
						mf.aero.set_aaright(0);
					}

					t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.arear_edit)).getText().toString());
					mf.aero.set_arear(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					}
			} catch(Exception e){
				Log.d("Armor save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Bővítmények (egyéb)                                                                          */
			/*==============================================================================================*/
			try {
				// Hidden rows store 0 or "0", so values the current type code does not show are
				// cleared.
				if(myrootview.findViewById(R.id.dropshipcapacity_row).getVisibility()==View.VISIBLE){
					mf.aero.set_dropshipcapacity(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.dropshipcapacity)).getSelectedItem().toString()));
				} else {
					mf.aero.set_dropshipcapacity(0);
				}
				if(myrootview.findViewById(R.id.lifeboat_row).getVisibility()==View.VISIBLE){
					mf.aero.set_lifeboats(((Spinner)myrootview.findViewById(R.id.lifeboats)).getSelectedItem().toString());
					mf.aero.set_escapepods(((Spinner)myrootview.findViewById(R.id.escapepods)).getSelectedItem().toString());
				} else {
					mf.aero.set_lifeboats("0");
					mf.aero.set_escapepods("0");
				}
				if(myrootview.findViewById(R.id.spareparts_row).getVisibility()==View.VISIBLE){
					mf.aero.setSpare_parts_percent(Double.parseDouble(((EditText)myrootview.findViewById(R.id.spareparts_percent)).getText().toString()));
					mf.aero.setSpare_parts_mass(Double.parseDouble(((EditText)myrootview.findViewById(R.id.spareparts_mass)).getText().toString()));
				} else {
					mf.aero.setSpare_parts_percent(0);
					mf.aero.setSpare_parts_mass(0);
				}
				
				mf.aero.setBlueshield(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,BLUESHIELD_ROW));
				
				// LAM is set purely by type code 13, and its type is read from the option row only
				// in that case.
				if(mf.aero.get_utype()==13)
					mf.aero.setLAM(true);
				else
					mf.aero.setLAM(false);
				if(mf.aero.isLAM())
					mf.aero.set_lam_type(mf.meh.getOptionEquipmentValue(OTHEREQUIPMENTS,LAM_EQ_ROW));
				else
					mf.aero.set_lam_type("");
				
				mf.aero.setDroneos(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,DRONEOS_ROW));
				mf.aero.setTarcomp(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,TARCOMP_ROW));
				// A hidden CASE row stores false. A visible row follows its box for internal tech
				// base 0 and is forced on otherwise, matching the disabled box that RefreshDetail
				// sets.
				if(mf.meh.getSimpleEquipmentVisibility(OTHEREQUIPMENTS,CASE_EQ_ROW)) {
					if(mf.aero.techbase_internal==0)
						mf.aero.setCase_eq(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,CASE_EQ_ROW));
					else
						mf.aero.setCase_eq(true);
				} else
					mf.aero.setCase_eq(false);
				mf.aero.setCase_eq2(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,CASE2_EQ_ROW));
				mf.aero.setLithiumfusionbattery(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,LITHIUM_FUSION_BATTERY_ROW));
				mf.aero.setTowing_adapter(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,TOWING_ADAPTER_ROW));
				mf.aero.setEnergycollectingsail(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,ENERGY_COLLECTING_SAIL_ROW));
				
				// The battery flag follows the count: any count above 0 turns it on.
				mf.aero.setEnergystoragebatteries_cnt(mf.meh.getNumberedEquipmentValue(OTHEREQUIPMENTS,ENERGY_STORAGE_BATTERY_ROW));
				mf.aero.setEnergystoragebatteries(mf.aero.getEnergystoragebatteries_cnt()>0);
				mf.aero.setNavalc3(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,NAVAL_C3_ROW));
				mf.aero.setNcss(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,NCSS_ROW));
				
				if(mf.aero.isNcss())
					mf.aero.setNcss_type(mf.meh.getOptionEquipmentValue(OTHEREQUIPMENTS,NCSS_ROW));
				else
					mf.aero.setNcss_type("");
				
				mf.aero.setPcmt(mf.meh.getNumberedEquipmentValue(OTHEREQUIPMENTS,PCMT_ROW));
				// The K-F adapter is dropped for units above 100000 tons, the same limit SetConfig
				// uses to show its row.
				mf.aero.setSpace_station_kf_adapter(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,SPACE_STATION_KF_ADAPTER_ROW) && mf.aero.get_mass()<=100000);
				mf.aero.setWob_super_jump_drive(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,WOB_SUPER_JUMP_ROW));
				mf.aero.setAtac(mf.meh.getNumberedEquipmentValue(OTHEREQUIPMENTS,ATAC_ROW));
				// The DTACS count is forced to 0 while the crew is robotic, matching SetConfig
				// hiding that row.
				mf.aero.setDtacs(mf.aero.roboticcrew==false?mf.meh.getNumberedEquipmentValue(OTHEREQUIPMENTS,DTACS_ROW):0);
				mf.aero.setSds_self_destruct(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,SDS_SELF_DESTRUCT_ROW));
				mf.aero.setSds_jammer(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,SDS_JAMMER_ROW));
			} catch(Exception e){
				Log.d("equipmentsave exception",e.getMessage());
			}
		}
	}

	/**
	 * Writes each section's crit and mass summary line, with mass through mf.nf plus "t", and then
	 * lets the host fill the shared summary panel. It is skipped when there is no host or no unit.
	 */
	public void PrintSummaries(){
		if(mf!=null&&mf.aero!=null){
			mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits),Integer.toString(mf.aero.getMovementcrits())+" slot");
			mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass),mf.nf.format(mf.aero.getMovementtons())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits),Integer.toString(mf.aero.getStructurecrits())+" slot");
			mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass), mf.nf.format(mf.aero.getStructuretons())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.heat_summary_crits),Integer.toString(mf.aero.getHeatcrits())+" slot");
			mf.SetTextField(myrootview.findViewById(R.id.heat_summary_mass),mf.nf.format(mf.aero.getHeattons())+"t");
	
			mf.SetTextField(myrootview.findViewById(R.id.fuel_summary_crits), Integer.toString(mf.aero.getFuelsystemcrits()));
			mf.SetTextField(myrootview.findViewById(R.id.fuel_summary_mass), mf.nf.format(mf.aero.getFuelsystemmass())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.crew_summary_crits), Integer.toString(mf.aero.getCrewandcontrolcrits()));
			mf.SetTextField(myrootview.findViewById(R.id.crew_summary_mass), mf.nf.format(mf.aero.getCrewandcontrolcritsmass())+"t");
	
			mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits), Integer.toString(mf.aero.getArmor_crits())+" slots");
			mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass),mf.nf.format(mf.aero.get_armor_tonnage())+"t");
						
			
			mf.SetTextField(myrootview.findViewById(R.id.otherequipment_summary_crits), Integer.toString(mf.aero.getOtherequipmentcrits()));
			mf.SetTextField(myrootview.findViewById(R.id.otherequipment_summary_mass), mf.nf.format(mf.aero.getOtherequipmenttons())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.gravdeck_summary_crits), Integer.toString(mf.aero.getGravdeckcrits()));
			mf.SetTextField(myrootview.findViewById(R.id.gravdeck_summary_mass), mf.nf.format(mf.aero.getGravdecktons())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.cargobays_summary_crits), Integer.toString(mf.aero.doors)+"/"+Integer.toString(mf.aero.getMaxdoors())+" doors");
			mf.SetTextField(myrootview.findViewById(R.id.cargobays_summary_mass), mf.nf.format(mf.aero.getCargobaytons())+"t");
	
			mf.PrintSummaries(summaries);
		}
	}

    /**
     * Updates the model's derived factors first, because the range depends on
     * freearmor_per_location and _maxarmor_points. In spinner style only, each of the six location
     * spinners gets its own list from the free points per location to the maximum, inclusive, with
     * the model's value preselected. Free 2 and maximum 10 give "2" to "10", nine entries.
     */
    public void SetArmorSpinners()
    {
        mf.aero.CalculateFactors();
        if(editorstyle) {
            List<String> afront_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                afront_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.afront), Integer.toString(mf.aero.get_afront()), afront_data);
            List<String> aleft_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                aleft_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aleft), Integer.toString(mf.aero.get_afleft()), aleft_data);
            List<String> aright_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                aright_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aright), Integer.toString(mf.aero.get_afright()), aright_data);
            List<String> arleft_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                arleft_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arleft), Integer.toString(mf.aero.get_aaleft()), arleft_data);
            List<String> arright_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                arright_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arright), Integer.toString(mf.aero.get_aaright()), arright_data);
            List<String> arear_data = new ArrayList<String>();
            for (int i = mf.aero.freearmor_per_location; i <= mf.aero._maxarmor_points; i++)
                arear_data.add(Integer.toString(i));
            mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arear), Integer.toString(mf.aero.get_arear()), arear_data);
        }
    }

    /**
     * Rebuilds the capacity choices from the current bonus heat sinks to 99 in the same list
     * object and notifies the spinner.
     */
    public void ChangeHeatsinks()
    {
        sinks.clear();
        for(int i=mf.aero.getBonusheatsinks();i<100;i++)
            sinks.add(Integer.toString(i));
        Spinner heatsink_capacity = myrootview.findViewById(R.id.heatsink_capacity);
        ((BaseAdapter)heatsink_capacity.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Shows and hides rows according to the unit's type code and rules level. RefreshDetail and
     * WriteBack use the same type code tests to decide which widgets to fill or read. It also
     * reapplies the armor and cargo editor styles, updates the K-F distance widget and toggles the
     * BV summary cells.
     */
    public void SetConfig()
    {
        if(mf.aero.get_utype()<=20) myrootview.findViewById(R.id.vstol_cell).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.vstol_cell).setVisibility(View.GONE);

        if(mf.aero.get_utype()<20) myrootview.findViewById(R.id.enginerating_cell).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.enginerating_cell).setVisibility(View.GONE);

        // K-F drive and jump sail rows exist for type codes 40..59.
        if(mf.aero.get_utype()>=40&&mf.aero.get_utype()<60)
        {
            myrootview.findViewById(R.id.kfdriverow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.jumpsailrow).setVisibility(View.VISIBLE);
        }
        else {
            myrootview.findViewById(R.id.kfdriverow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.jumpsailrow).setVisibility(View.GONE);
        }

        // For type code 10 the capacity is shown as text only and fuel uses the spinner. Other
        // codes below 30 use spinners, and codes from 30 use text editors.
        if(mf.aero.get_utype()==10)
        {
            myrootview.findViewById(R.id.heatsink_capacity).setVisibility(View.GONE);
            myrootview.findViewById(R.id.heatsink_capacity_editor).setVisibility(View.GONE);
            myrootview.findViewById(R.id.heatsink_cf).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.heatsink_inengine_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.fueltons).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.fueltons_editor).setVisibility(View.GONE);
        }
        else
        {
            if(mf.aero.get_utype()<30)
            {
                myrootview.findViewById(R.id.heatsink_capacity).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.heatsink_capacity_editor).setVisibility(View.GONE);
                myrootview.findViewById(R.id.fueltons).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.fueltons_editor).setVisibility(View.GONE);
            } else {
                myrootview.findViewById(R.id.heatsink_capacity).setVisibility(View.GONE);
                myrootview.findViewById(R.id.heatsink_capacity_editor).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.fueltons).setVisibility(View.GONE);
                myrootview.findViewById(R.id.fueltons_editor).setVisibility(View.VISIBLE);
            }


            myrootview.findViewById(R.id.heatsink_cf).setVisibility(View.GONE);
            myrootview.findViewById(R.id.heatsink_inengine_cell).setVisibility(View.VISIBLE);
        }


        if(mf.aero.get_utype()<20&&mf.aero.getRuleslevel()>3)
        {
            myrootview.findViewById(R.id.radicalheatsinksystem).setVisibility(View.VISIBLE);
        }
        else
            myrootview.findViewById(R.id.radicalheatsinksystem).setVisibility(View.GONE);

        // Burn day cells are shown only from type code 20.
        if(mf.aero.get_utype()<20)
        {
            myrootview.findViewById(R.id.burndays_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.maxburndays_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.fueluse_cell).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.fueluse_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.burndays_cell).setVisibility(View.VISIBLE);
            // Type codes 40 and 70 label burn days as stationary days and hide the max burn
            // figure.
            if(mf.aero.get_utype()==40||mf.aero.get_utype()==70)
            {
                mf.SetTextField(myrootview.findViewById(R.id.burndays_label), "Stationary days");
                myrootview.findViewById(R.id.maxburndays_cell).setVisibility(View.GONE);
            }
            else
            {
                mf.SetTextField(myrootview.findViewById(R.id.burndays_label), "1g burn days");
                myrootview.findViewById(R.id.maxburndays_cell).setVisibility(View.VISIBLE);
            }
        }




        // Below code 20 the food, crew and add-crew rows are hidden and both automatic boxes are
        // cleared.
        if(mf.aero.get_utype()<20)
        {
            myrootview.findViewById(R.id.foodrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.crewtable).setVisibility(View.GONE);
            myrootview.findViewById(R.id.crewminrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.addcrew_addrow).setVisibility(View.GONE);
            myrootview.findViewById(R.id.automatic_crew_management_row).setVisibility(View.GONE);
            mf.SetCheckbox(myrootview.findViewById(R.id.automatic_food_management),false);
            mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management),false);

        }
        else
        {
            myrootview.findViewById(R.id.foodrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.crewtable).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.addcrew_addrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.automatic_crew_management_row).setVisibility(View.VISIBLE);


        }

        {
            // Location names are taken by index: 1 and 2 for the side labels and, from type code
            // 40, also 3 and 4 for the aft sides, which are then shown.
            String[] armorlocnames= AeroCommon.getLocationNames(mf.aero.get_utype());
            if(mf.aero.get_utype()<40)
            {
                myrootview.findViewById(R.id.heavy_armor_row).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.ileft_label), armorlocnames[1]);
                mf.SetTextField(myrootview.findViewById(R.id.iright_label), armorlocnames[2]);
            }
            else
            {
                myrootview.findViewById(R.id.heavy_armor_row).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.ileft_label), armorlocnames[1]);
                mf.SetTextField(myrootview.findViewById(R.id.iright_label), armorlocnames[2]);
                mf.SetTextField(myrootview.findViewById(R.id.irleft_label), armorlocnames[3]);
                mf.SetTextField(myrootview.findViewById(R.id.irright_label), armorlocnames[4]);
            }
        }

        // Reapplied because which aft armor widgets are shown depends on the type code.
        ChangeArmorEditors(editorstyle);

        // The optimizer button is shown for type codes 20..39 and 50..69.
        if((mf.aero.get_utype()>=20&&mf.aero.get_utype()<40)||(mf.aero.get_utype()>=50&&mf.aero.get_utype()<70))
        {
            myrootview.findViewById(R.id.armor_optimize_cell).setVisibility(View.VISIBLE);
        }
        else
            myrootview.findViewById(R.id.armor_optimize_cell).setVisibility(View.GONE);


        // Docking hardpoints are shown for type codes 40 and up, except 52.
        myrootview.findViewById(R.id.dropshipcapacity_row).setVisibility(mf.aero.get_utype()>=40&&mf.aero.get_utype()!=52?View.VISIBLE:View.GONE);

        if(mf.aero.get_utype()>=20) myrootview.findViewById(R.id.lifeboat_row).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.lifeboat_row).setVisibility(View.GONE);

        if(mf.aero.get_utype()>=20) myrootview.findViewById(R.id.spareparts_row).setVisibility(View.VISIBLE);
        else
            myrootview.findViewById(R.id.spareparts_row).setVisibility(View.GONE);


        // Equipment row visibility. Each test combines type code ranges with a minimum rules
        // level. WOB super jump also needs the lithium fusion battery already stored in the model,
        // so ticking that battery shows the row only after WriteBack and another SetConfig, for
        // example through ChangeConfig.
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, POWERAMPLIFIER_ROW,mf.aero.get_utype()==10);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, FIRECONTROLCOMPUTER_ROW,mf.aero.get_utype()>=20);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, TARCOMP_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>1);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, CASE_EQ_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>1);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, CASE2_EQ_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>3);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, DRONEOS_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, BLUESHIELD_ROW,mf.aero.get_utype()<20&&mf.aero.ruleslevel>3&&mf.aero.get_utype()!=13);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, LAM_EQ_ROW,mf.aero.get_utype()==13);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, LITHIUM_FUSION_BATTERY_ROW,mf.aero.get_utype()>=40&&mf.aero.get_utype()<60 && mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, TOWING_ADAPTER_ROW,((mf.aero.get_utype() >= 20&&mf.aero.get_utype() < 40) || (mf.aero.get_utype() >= 50&&mf.aero.get_utype() < 70)) && mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, ENERGY_COLLECTING_SAIL_ROW,mf.aero.get_utype()>=70 && mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, ENERGY_STORAGE_BATTERY_ROW,mf.aero.get_utype()>=70 && mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, PCMT_ROW,mf.aero.ruleslevel > 2 && mf.aero.get_utype()>=70);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, SPACE_STATION_KF_ADAPTER_ROW,mf.aero.ruleslevel > 2 && mf.aero.get_utype()>=70&&mf.aero._mass<=100000);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, NAVAL_C3_ROW,mf.aero.get_utype()>=20&&mf.aero.ruleslevel > 3);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, NCSS_ROW,mf.aero.get_utype()>=20&&mf.aero.ruleslevel > 2);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, WOB_SUPER_JUMP_ROW,mf.aero.get_utype()>=40&&mf.aero.get_utype()<60&&mf.aero.isLithiumfusionbattery()&&mf.aero.ruleslevel > 3);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, ATAC_ROW,mf.aero.ruleslevel > 3 && ((mf.aero.get_utype() >= 50&&mf.aero.get_utype() < 70)||(mf.aero.get_utype()>=30&&mf.aero.get_utype()<40)||(mf.aero.get_utype()>=70)));
        // DTACS needs a non-robotic crew, the flag that GetAutomaticCrewManagement sets from the
        // cockpit type.
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, DTACS_ROW,mf.aero.ruleslevel > 3 && mf.aero.get_utype() >= 30&&!mf.aero.roboticcrew);
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, SDS_SELF_DESTRUCT_ROW,mf.aero.ruleslevel > 3 && ((mf.aero.get_utype() >= 20&&mf.aero.get_utype() < 40)|| (mf.aero.get_utype() >= 50)));
        mf.meh.setSimpleEquipmentVisible(OTHEREQUIPMENTS, SDS_JAMMER_ROW,mf.aero.ruleslevel > 3 && mf.aero.get_utype() >= 50&&mf.aero.get_utype() < 70);


        // Grav decks are shown from type code 40 and transport bays from 20. Each has a section
        // and a colorcode strip that are toggled together.
        myrootview.findViewById(R.id.gravdeck_section).setVisibility(mf.aero.get_utype()>=40?View.VISIBLE:View.GONE);
        myrootview.findViewById(R.id.aeroeditor_gravdecksection).setVisibility(mf.aero.get_utype()>=40?View.VISIBLE:View.GONE);

        myrootview.findViewById(R.id.cargobays_section).setVisibility(mf.aero.get_utype()>=20?View.VISIBLE:View.GONE);
        myrootview.findViewById(R.id.aeroeditor_cargobaysection).setVisibility(mf.aero.get_utype()>=20?View.VISIBLE:View.GONE);
        ChangeCargoCapEditors(cargocap_editorstyle);

        ChangeKFDrive();


        // The BV cells appear in the summary panel only below type code 30.
        if(mf.aero.get_utype()<30)
        {
            summaries.findViewById(R.id.summary_bv2_cell).setVisibility(View.VISIBLE);
            summaries.findViewById(R.id.summary_bv1_cell).setVisibility(View.VISIBLE);
        }
        else
        {
            summaries.findViewById(R.id.summary_bv2_cell).setVisibility(View.GONE);
            summaries.findViewById(R.id.summary_bv1_cell).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the style and swaps the spinners for text fields or back. Aft left and right widgets
     * appear only from type code 40, in either style. The two style icons are switched by alpha,
     * so both stay in the layout.
     */
    public void ChangeArmorEditors(boolean b)
    {
        editorstyle=b;
        if(editorstyle)
        {
            myrootview.findViewById(R.id.armor_tonnage).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.afront).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aleft).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aright).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.arear).setVisibility(View.VISIBLE);

            myrootview.findViewById(R.id.armor_tonnage_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.afront_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aleft_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aright_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.arear_edit).setVisibility(View.GONE);

            if(mf.aero.get_utype()>=40) {
                myrootview.findViewById(R.id.arright).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.arleft).setVisibility(View.VISIBLE);
            }
            else
            {
                myrootview.findViewById(R.id.arright).setVisibility(View.GONE);
                myrootview.findViewById(R.id.arleft).setVisibility(View.GONE);
            }
            myrootview.findViewById(R.id.arright_edit).setVisibility(View.GONE);
            myrootview.findViewById(R.id.arleft_edit).setVisibility(View.GONE);

            myrootview.findViewById(R.id.armor_editor_spinner).setAlpha(1.0f);
            myrootview.findViewById(R.id.armor_editor_edit).setAlpha(0.0f);
        }
        else {
            myrootview.findViewById(R.id.armor_tonnage).setVisibility(View.GONE);
            myrootview.findViewById(R.id.afront).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aleft).setVisibility(View.GONE);
            myrootview.findViewById(R.id.aright).setVisibility(View.GONE);
            myrootview.findViewById(R.id.arear).setVisibility(View.GONE);

            myrootview.findViewById(R.id.armor_tonnage_edit).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.afront_edit).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aleft_edit).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.aright_edit).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.arear_edit).setVisibility(View.VISIBLE);


            myrootview.findViewById(R.id.arright).setVisibility(View.GONE);
            myrootview.findViewById(R.id.arleft).setVisibility(View.GONE);
            if(mf.aero.get_utype()>=40) {
                myrootview.findViewById(R.id.arright_edit).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.arleft_edit).setVisibility(View.VISIBLE);
            }
            else
            {
                myrootview.findViewById(R.id.arright_edit).setVisibility(View.GONE);
                myrootview.findViewById(R.id.arleft_edit).setVisibility(View.GONE);
            }
            myrootview.findViewById(R.id.armor_editor_spinner).setAlpha(0.0f);
            myrootview.findViewById(R.id.armor_editor_edit).setAlpha(1.0f);
        }
    }

    /**
     * Stores the cargo capacity style, renames the field's label and shows the matching icon by
     * alpha.
     */
    public void ChangeCargoCapEditors(boolean b)
    {
        cargocap_editorstyle=b;
        if(cargocap_editorstyle)
        {
            mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_label), "Bay Weight");
            myrootview.findViewById(R.id.cargocap_editor_tons).setAlpha(1.0f);
            myrootview.findViewById(R.id.cargocap_editor_cap).setAlpha(0.0f);
        }
        else {
            mf.SetTextField(myrootview.findViewById(R.id.addcargobay_capacity_label), "Capacity");
            myrootview.findViewById(R.id.cargocap_editor_tons).setAlpha(0.0f);
            myrootview.findViewById(R.id.cargocap_editor_cap).setAlpha(1.0f);
        }
    }

    /**
     * Order matters. SetConfig sets the row visibility that WriteBack later reads, and the lists
     * are refilled before WriteBack reads their selections. CalculateFactors updates the armor
     * limits, and ChangeArmorMass needs get_maxarmor_tons() after that.
     */
    public void ChangeConfig()
    {
        SetConfig();
        ChangeSpinners();
        ChangeHeatsinks();
        mf.aero.CalculateFactors();
        ChangeKFDrive();
        WriteBack();
        ChangeArmorMass();
    }

    /**
     * Same walking refill and clamp as the start of ChangeSpinners, but it can be called on its
     * own.
     */
    public void ChangeMovement(){
        walks.clear();
        int loop=mf.aero._walking_min;
        if(mf.aero.get_walking_max()==0){
            loop=0;
        }
        for (int i = loop; i<= mf.aero.get_walking_max(); i++){
            walks.add(Integer.toString(i));
        }
        Spinner view= (Spinner) myrootview.findViewById(R.id.walking);
        BaseAdapter arrayAdapter =(BaseAdapter) view.getAdapter();
        arrayAdapter.notifyDataSetChanged();
        if (mf.aero.getNum_walking()>mf.aero.get_walking_max()){
            mf.aero.setNum_walking(mf.aero.get_walking_max());
            mf.aero.set_walking(Integer.toString(mf.aero.get_walking_max()));
            mf.aero.setNum_running((int)Math.ceil(mf.aero.getNum_walking() * 1.5));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.aero.get_running());
        }
        if (mf.aero.getNum_walking()<loop){
            mf.aero.setNum_walking(loop);
            mf.aero.set_walking(Integer.toString(loop));
            mf.aero.setNum_running((int)Math.ceil(mf.aero.getNum_walking() * 1.5));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.aero.get_running());
        }
    }

    /**
     * Shows the jump distance spinner for drive codes containing "Primitive" and the fixed
     * distance otherwise. It reads the model, so the model's drive code must already be current.
     */
    public void ChangeKFDrive(){
        if (mf.aero.getKf_drive_type().contains("Primitive")){
            myrootview.findViewById(R.id.kfdrive_jumpdistance).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.kfdrive_jumpdistance_fixed).setVisibility(View.GONE);
        }else{
            myrootview.findViewById(R.id.kfdrive_jumpdistance).setVisibility(View.GONE);
            myrootview.findViewById(R.id.kfdrive_jumpdistance_fixed).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Rebuilds the armor tonnage choices in half tons from 0.0 to get_maxarmor_tons() inclusive,
     * as Double.toString strings. The !(x > 0) test also returns early for NaN and leaves the old
     * list in place. A 12.3-ton limit gives "0.0" to "12.0", 25 entries.
     */
    public void ChangeArmorMass(){
        if(!(mf.aero.get_maxarmor_tons() > 0.0)) return;

        armor_tons.clear();
        for (double i = 0; i<=mf.aero.get_maxarmor_tons(); i+=0.5) {
            armor_tons.add(Double.toString(i));
        }

        ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.armor_tonnage)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Keeps days and tons consistent. With use_days, the days text drives getFoodSupply and the
     * tons are recomputed; otherwise the tons drive the days. The result's first entry is tons and
     * its second is days. Both fields and the model are updated, with days rounded to a whole
     * number. Crew counts for standard quarters, transport bays and cargo bays come from the
     * model.
     */
    public void SetFoodParams(boolean use_days){
        double amount=0;
        int amount2=0;

        // Each field is parsed on its own. A field that is not a number leaves its value at 0.
        try{
            amount2=Integer.parseInt(((EditText)myrootview.findViewById(R.id.fooddays)).getText().toString());
        }catch (Exception ignored){
        }
        try{
            amount=Double.parseDouble(((EditText)myrootview.findViewById(R.id.foodtons)).getText().toString());
        }catch (Exception ignored){
        }

        Double[] foodsupplys=null;
        if(use_days){
            foodsupplys= AeroCommon.getFoodSupply(mf.aero.crew_in_standard_quarters,mf.aero.crew_in_transport_bays,mf.aero.crew_in_cargo_bays,0,amount2);
        }else{
            foodsupplys=AeroCommon.getFoodSupply(mf.aero.crew_in_standard_quarters,mf.aero.crew_in_transport_bays,mf.aero.crew_in_cargo_bays,amount,0);
        }

        ((EditText)myrootview.findViewById(R.id.foodtons)).setText(dc.format(foodsupplys[0]));
        ((EditText)myrootview.findViewById(R.id.fooddays)).setText(Integer.toString((int)Math.round(foodsupplys[1])));

        mf.aero.setFoodsupply((int)Math.round(foodsupplys[1]));
        mf.aero.setFoodmass(foodsupplys[0]);
    }

    /**
     * Rebuilds the crew table from aeros_crews. Each row's tag is its index in that list, and the
     * listeners read it back through the parent view to find the crew entry. Counts up to 1000 use
     * a spinner over 1..1000; larger counts use a text field. Each count change recomputes mass as
     * the accommodation's tons times the count and calls OnCrewChange: 12 people at 5 tons is 60.
     */
    public void RefreshCrewTable() {
        TableLayout tlmainTable;
        tlmainTable = (TableLayout)myrootview.findViewById(R.id.crewtable);
        tlmainTable.removeAllViews();
        if(mf.aero.getAeros_crews().size()>0) {
            TableRow rowheadersdiv = (TableRow) View.inflate(getActivity(), R.layout.editor_crewtable_header_divider, null);
            tlmainTable.addView(rowheadersdiv);
            TableRow rowheaders = (TableRow) View.inflate(getActivity(), R.layout.editor_crewtable_header, null);
            ((TextView)rowheaders.findViewById(R.id.bt_crewcnt)).setText("Qty");
            ((TextView)rowheaders.findViewById(R.id.bt_crewname)).setText("Name");
            ((TextView)rowheaders.findViewById(R.id.bt_crewmass)).setText("Mass");
            ((TextView)rowheaders.findViewById(R.id.bt_deletecrew)).setText("");
            tlmainTable.addView(rowheaders);
            TableRow rowheadersdiv2 = (TableRow) View.inflate(getActivity(), R.layout.editor_crewtable_header_divider, null);
            tlmainTable.addView(rowheadersdiv2);
        }

        List<String> list = new ArrayList<>();
        // One 1..1000 list is shared by every row spinner built in this pass.
        for (int i = 1; i <= 1000; i++) {
            list.add( Integer.toString(i));
        }

        Integer i = 0;
        for (AeroCrew cr : mf.aero.getAeros_crews()) {
            TableRow rowcrew = (TableRow) View.inflate(getActivity(), R.layout.editor_crewtable_row, null);
            rowcrew.setTag(i);
            // Only manually added crews can be edited or deleted. Automatic ones keep their count
            // fields disabled and hide the delete icon.
            if (!cr.aeroCrewType.manualadd){
                rowcrew.findViewById(R.id.bt_crewcnt_edit).setEnabled(false);
                rowcrew.findViewById(R.id.bt_crewcnt).setEnabled(false);
            }else{
                rowcrew.findViewById(R.id.bt_crewcnt_edit).setEnabled(true);
                rowcrew.findViewById(R.id.bt_crewcnt).setEnabled(true);
            }
            if (cr._crewcnt>1000){
                rowcrew.findViewById(R.id.bt_crewcnt).setVisibility(View.GONE);
                rowcrew.findViewById(R.id.bt_crewcnt_edit).setVisibility(View.VISIBLE);
                ((EditText)rowcrew.findViewById(R.id.bt_crewcnt_edit)).setText(Integer.toString(cr._crewcnt));

                final EditText et= ((EditText)rowcrew.findViewById(R.id.bt_crewcnt_edit));
                et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE ||
                                actionId==EditorInfo.IME_ACTION_NEXT ||
                                (event != null &&
                                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                            if(event==null || !event.isShiftPressed()){
                                int idx;
                                int crewcnt;
                                try{
                                    // The edit field's parent is the row. Parse errors leave the
                                    // model untouched.
                                    idx=Integer.parseInt(((TableRow)view.getParent()).getTag().toString());
                                    crewcnt=Integer.parseInt(view.getText().toString());

                                    mf.aero.aeros_crews.get(idx)._crewcnt=crewcnt;
                                    AeroCommon.AeroCrewAccomodation am = mf.aero.aeros_crews.get(idx).aeroCrewAccomodation;
                                    mf.aero.aeros_crews.get(idx)._crewmass = am.tons * crewcnt;


                                    mf.OnCrewChange();
                                }catch (Exception ignored){}

                                view.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.heatsink_capacity_edit).getWindowToken(), 0);
                                return true;  // consume.
                            }
                        }
                        return false; // pass on to other listeners.
                    }
                });

                ((EditText)rowcrew.findViewById(R.id.bt_crewcnt_edit)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            int idx = Integer.parseInt(((View) view.getParent()).getTag().toString());
                            MFCommon.OpenNumberEditDialog(getActivity(), "SET PEOPLE", "Use spinners to set people", 6,0,mf.aero.getAeros_crews().get(idx)._crewcnt, new String[0], new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double input) {
                                    int newvalue=(int)input;
                                    mf.aero.aeros_crews.get(idx)._crewcnt=newvalue;
                                    AeroCommon.AeroCrewAccomodation am = mf.aero.aeros_crews.get(idx).aeroCrewAccomodation;
                                    mf.aero.aeros_crews.get(idx)._crewmass = am.tons * input;
                                    mf.OnCrewChange();
                                }
                            });
                        }catch (Exception e){}
                        return true;
                    }
                });
            }else {
                rowcrew.findViewById(R.id.bt_crewcnt).setVisibility(View.VISIBLE);
                rowcrew.findViewById(R.id.bt_crewcnt_edit).setVisibility(View.GONE);
                mf.SetCustomSpinner_w_SimpleDatasource(rowcrew.findViewById(R.id.bt_crewcnt), Integer.toString(cr._crewcnt), list);
                Spinner sp = (Spinner) rowcrew.findViewById(R.id.bt_crewcnt);
                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int idx =1;
                        int crewcnt=0;
                        try {
                            idx = Integer.parseInt(((TableRow) parent.getParent()).getTag().toString());
                            Spinner sp=(Spinner)parent;
                            crewcnt=Integer.parseInt(sp.getSelectedItem().toString());
                            // Skips the change when the spinner only reports the count already
                            // stored, such as at first layout.
                            if(mf.aero.aeros_crews.get(idx)._crewcnt!=crewcnt) {
                                mf.aero.aeros_crews.get(idx)._crewcnt=crewcnt;

                                AeroCommon.AeroCrewAccomodation am = mf.aero.aeros_crews.get(idx).aeroCrewAccomodation;

                                mf.aero.aeros_crews.get(idx)._crewmass = am.tons * crewcnt;
                                mf.OnCrewChange();
                            }
                        }catch (Exception e){}
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
                sp.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try{
                            int idx=Integer.parseInt(((View)view.getParent()).getTag().toString());
                            MFCommon.OpenNumberEditDialog(getActivity(),"SET PEOPLE","Use spinners to set people",
                                    6,0,mf.aero.getAeros_crews().get(idx)._crewcnt,new String[0],new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double input) {
                                    int newvalue=(int)input;
                                    mf.aero.aeros_crews.get(idx)._crewcnt=newvalue;
                                    AeroCommon.AeroCrewAccomodation am = mf.aero.aeros_crews.get(idx).aeroCrewAccomodation;
                                    mf.aero.aeros_crews.get(idx)._crewmass = am.tons * newvalue;

                                    mf.OnCrewChange();
                                }
                            });
                        }catch (Exception e){}
                        return true;
                    }
                });
            }

            ((TextView)rowcrew.findViewById(R.id.bt_crewname)).setText(cr.get_crewname());
            ((TextView)rowcrew.findViewById(R.id.bt_crewmass)).setText(mf.nf.format(cr.get_crewmass()));
            ((TextView)rowcrew.findViewById(R.id.bt_crewdesc)).setText(cr.aeroCrewAccomodation.accomodation);

            // The delete icon is wired only for manually added crews; for the others it is made
            // INVISIBLE so the column keeps its width.
            if(cr.aeroCrewType.manualadd){
                ((ImageView)rowcrew.findViewById(R.id.bt_deletecrew)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mf.DeleteCrew(Integer.parseInt(((TableRow)view.getParent()).getTag().toString()));
                    }
                });
            }else{
                View deleter=rowcrew.findViewById(R.id.bt_deletecrew);
                deleter.setVisibility(View.INVISIBLE);
            }

            tlmainTable.addView(rowcrew);

            cr.get_crewmass();
            cr.get_crewcnt();

            i++;
        }

        if(mf.aero.getAeros_crews()==null || mf.aero.getAeros_crews().size() ==0) {
            TableRow rowcrew = (TableRow) View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(rowcrew.findViewById(R.id.emptyrow_message), ":: NO CREW ::");
            tlmainTable.addView(rowcrew);
        }
    }

    /**
     * Rebuilds the grav deck table the same way as the crew table. Count changes recompute mass
     * through getGravDeckMass(diameter, count), store its second entry and call OnGravdeckChange.
     */
    public void RefreshGravDeckTable() {
        TableLayout tlmainTable;
        tlmainTable = (TableLayout)myrootview.findViewById(R.id.gravdecktable);

        tlmainTable.removeAllViews();
        if(mf.aero.getAeros_gravdecks().size()>0) {
            TableRow rowheaders = (TableRow) View.inflate(getActivity(), R.layout.editor_gravdecktable_header, null);
            ((TextView)rowheaders.findViewById(R.id.bt_gravdeckcnt)).setText("Qty");
            ((TextView)rowheaders.findViewById(R.id.bt_gravdeckname)).setText("Type");
            ((TextView)rowheaders.findViewById(R.id.bt_gravdeckmass)).setText("Mass");
            ((TextView)rowheaders.findViewById(R.id.bt_deletegravdeck)).setText("");
            tlmainTable.addView(rowheaders);
        }

        List<String> list = new ArrayList<>();
        // Count choices 1 to 100 for every row in this pass.
        for (int i = 1; i <= 100; i++) {
            list.add( Integer.toString(i));
        }

        Integer i = 0;
        for (AeroGravdeck cr : mf.aero.getAeros_gravdecks()) {
            TableRow rowcrew = (TableRow) View.inflate(getActivity(), R.layout.editor_gravdecktable_row, null);
            rowcrew.setTag(i);
            rowcrew.findViewById(R.id.bt_gravdeckcnt).setEnabled(true);
            rowcrew.findViewById(R.id.bt_gravdeckcnt).setVisibility(View.VISIBLE);
            mf.SetCustomSpinner_w_SimpleDatasource(rowcrew.findViewById(R.id.bt_gravdeckcnt), Integer.toString(cr._gravdeck_cnt), list);
            Spinner sp = (Spinner) rowcrew.findViewById(R.id.bt_gravdeckcnt);
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int idx =1;
                    int gravdeckcnt=0;
                    try {
                        idx = Integer.parseInt(((TableRow) parent.getParent()).getTag().toString());
                        Spinner sp = (Spinner)parent;
                        gravdeckcnt=Integer.parseInt(sp.getSelectedItem().toString());
                        if(!(mf.aero.aeros_gravdecks.get(idx)._gravdeck_cnt==gravdeckcnt)) {
                            Integer[] gravdeckmass=AeroCommon.getGravDeckMass(mf.aero.getAeros_gravdecks().get(idx)._gravdeck_diameter,gravdeckcnt);
                            mf.aero.aeros_gravdecks.get(idx)._gravdeck_cnt = gravdeckcnt;
                            mf.aero.aeros_gravdecks.get(idx)._gravdeckmass = gravdeckmass[1];
                            mf.OnGravdeckChange();
                        }
                    }catch (Exception e){}
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            sp.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View view) {
                    try{
                        int idx=Integer.parseInt(((View)view.getParent()).getTag().toString());
                        MFCommon.OpenNumberEditDialog(getActivity(),"SET GRAVDECK QUANTITY","Use spinners to set gravdecks",
                                2,0,mf.aero.getAeros_gravdecks().get(idx)._gravdeck_cnt,new String[0],new MFCommon.NumberSelector_Response() {
                            @Override
                            public void HandleResponse(double input) {
                                int newgravdeckcount=(int)input;
                                int diameter=mf.aero.getAeros_gravdecks().get(idx)._gravdeck_diameter;
                                Integer[] gravdeckmass=AeroCommon.getGravDeckMass(diameter,newgravdeckcount);
                                mf.aero.aeros_gravdecks.get(idx)._gravdeck_cnt=newgravdeckcount;
                                mf.aero.aeros_gravdecks.get(idx)._gravdeckmass=gravdeckmass[1];

                                mf.OnGravdeckChange();
                            }
                        });
                    }catch (Exception e){}
                    return true;
                }
            });
            ((TextView)rowcrew.findViewById(R.id.bt_gravdeckname)).setText(cr.get_gravdeck() + " Grav Deck");
            ((TextView)rowcrew.findViewById(R.id.bt_gravdeckmass)).setText(mf.nf.format(cr.get_gravdeckmass()));

            ((ImageView)rowcrew.findViewById(R.id.bt_deletegravdeck)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mf.DeleteGravDeck(Integer.parseInt(((TableRow)view.getParent()).getTag().toString()));
                }
            });
            tlmainTable.addView(rowcrew);

            i++;
        }

        if(mf.aero.getAeros_gravdecks()==null || mf.aero.getAeros_gravdecks().size() ==0) {
            TableRow rowcrew = (TableRow) View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(rowcrew.findViewById(R.id.emptyrow_message), ":: NO GRAV DECKS ::");
            tlmainTable.addView(rowcrew);
        }

    }

    /**
     * Colors one bay: its header, tagged "sectionheader" plus the bay number, and each row whose
     * entry belongs to the bay, tagged "row" plus its index in aeros_cargobays. Views that cannot
     * be found are skipped.
     */
    public void SetCargoBayColor(int cargobay,int color,int color2){
        TableLayout mainTable=(TableLayout)myrootview.findViewById(R.id.cargobaytable);
        View header=null;
        header=mainTable.findViewWithTag("sectionheader"+Integer.toString(cargobay));
        if(header!=null){
            header.setBackgroundColor(color);
        }
        for (int i=0;i<mf.aero.getAeros_cargobays().size();i++){
            if(mf.aero.getAeros_cargobays().get(i)._cargobay==cargobay){
                View row=null;
                row=mainTable.findViewWithTag("row"+Integer.toString(i));
                if(row!=null){
                    row.setBackgroundColor(color2);
                }
            }
        }
    }

    /**
     * Reads the bay type by spinner position, the capacity from whichever capacity widget is
     * visible and the doors from the doors spinner, and returns without adding anything when a
     * value does not parse. bay 0 clears selectedbay first, so the host receives -1.
     */
    public void AddCargoBay(int bay) {
        String cargobay_utype = cargobays.get(((Spinner) myrootview.findViewById(R.id.addcargobay_type)).getSelectedItemPosition()).name;
        double cargocapacity;
        int doors;
        try{
            if(myrootview.findViewById(R.id.addcargobay_capacity_spinner).getVisibility()==View.VISIBLE) {
                cargocapacity = Double.parseDouble(((Spinner) myrootview.findViewById(R.id.addcargobay_capacity_spinner)).getSelectedItem().toString());
            } else {
                cargocapacity = Double.parseDouble(((EditText) myrootview.findViewById(R.id.addcargobay_capacity_edit)).getText().toString());
            }
            doors = Integer.parseInt(((Spinner) (myrootview.findViewById(R.id.addcargobay_doors))).getSelectedItem().toString());
        } catch(Exception e) {
            return;
        }
        if(bay==0) selectedbay = -1;
        mf.AddCargoBay(cargobay_utype,cargocapacity,cargocap_editorstyle,doors,selectedbay);
    }

    /**
     * Rebuilds the transport bay table from aeros_cargobays, starting a bay header each time the
     * bay number differs from the previous entry's. A header's total mass is filled in when the
     * next header starts, and the last header's after the loop. For entries in bays 1, 1, 2 the
     * result is header #1, row0, row1, header #2 (which fills #1's mass), row2, and then #2's
     * mass.
     */
    public void RefreshCargoBayTable() {
        TableRow cargobaytablerow;
        int lastrowtype;
        int oldbay=-1;
        int row=0;
        int cargobay=-1;
        double cargomass=0;
        List<String> numbers;
        TableLayout cargobaytable = ((TableLayout) myrootview.findViewById(R.id.cargobaytable));
        numbers=new ArrayList<>();
        for(int i=1;i<=1000;i++) numbers.add(Integer.toString(i));
        cargobaytable.removeAllViews();

        for(AeroCargoBay aeroCargoBay:mf.aero.getAeros_cargobays()) {
            if(aeroCargoBay._cargobay!=oldbay) {
                cargobaytable.addView((TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_bayheader_divider, null));
                cargobaytablerow = (TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_bayheader, null);
                mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobayheader), "#"+Integer.toString(aeroCargoBay._cargobay)+" BAY");
                cargobaytablerow.setTag("sectionheader"+Integer.toString(aeroCargoBay._cargobay));
                cargobaytablerow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            int bay = Integer.parseInt(view.getTag().toString().replace("sectionheader",""));
                            SelectBay(bay) ;
                    }
                });

                mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobayheader_doors),Integer.toString(aeroCargoBay.cargodoors)+" Door"+(aeroCargoBay.cargodoors>1?"s":""));

                // The launch rate is two per door per turn, so 3 doors show "6/turn"; a bay with
                // id 982 shows a fixed rate instead.
                String launchrate = Integer.toString(aeroCargoBay.cargodoors*2)+"/turn";
                if(aeroCargoBay._mechtech_wpn_id==982) launchrate="1/"+Integer.toString(55)+"min";
                mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobayheader_doorslaunchrate),"Launchrate:"+launchrate);
                // The doors label is tagged with the index of the bay's first entry, because row
                // counts entries, so a long press edits that entry's doors.
                cargobaytablerow.findViewById(R.id.bt_cargobayheader_doors).setTag("doors"+Integer.toString(row));
                cargobaytablerow.findViewById(R.id.bt_cargobayheader_doors).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try{
                            final int i = Integer.parseInt(view.getTag().toString().replace("doors",""));
                            MFCommon.OpenNumberEditDialog(getActivity(), "SET DOORS", "Use spinners to set doors", 2, 0, mf.aero.getAeros_cargobays().get(i).cargodoors, new String[0], new MFCommon.NumberSelector_Response() {
                                @Override
                                public void HandleResponse(double value) {
                                    // The allowed doors are the unit's free doors plus this
                                    // entry's own: with 8 allowed, 6 used and 2 here, the limit is
                                    // 4. A larger value is cut to that limit, or to 0 if the limit
                                    // is negative. The doors field changes by the difference, so
                                    // going from 2 to 3 doors makes 7.
                                    double maxallowed = mf.aero.getMaxdoors()-mf.aero.getDoors()+mf.aero.aeros_cargobays.get(i).cargodoors;
                                    if (value > maxallowed) value = maxallowed < 0 ? 0 : maxallowed;
                                    mf.aero.doors = (mf.aero.doors - mf.aero.aeros_cargobays.get(i).cargodoors) + (int)value;
                                    mf.aero.aeros_cargobays.get(i).cargodoors = (int)value;
                                    mf.aero.aeros_cargobays.get(i)._cargodoors = Integer.toString((int)value);
                                    mf.OnCargoBayChange();
                                }
                            });
                        } catch(Exception e){}

                        return true;
                    }
                });
                if(oldbay>-1) {
                    try{
                        mf.SetTextField(cargobaytable.findViewWithTag("sectionheader"+Integer.toString(oldbay)).findViewById(R.id.bt_cargobayheader_mass),mf.nf.format(cargomass)+"t");
                    } catch(Exception e){}
                }
                // The selected bay's header is tinted; other headers keep the layout's own
                // background.
                if(aeroCargoBay._cargobay==selectedbay) {
                    cargobaytablerow.setBackgroundColor(SELECTEDBAYHEADERCOLOR);
                }
                cargobaytable.addView(cargobaytablerow);
                cargobaytable.addView((TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_bayheader_divider, null));
                oldbay=aeroCargoBay._cargobay;
                cargomass=0;
            }
            cargobaytablerow = (TableRow) View.inflate(getActivity(), R.layout.editor_cargobaytable_row, null);
            cargobaytablerow.setTag("row"+Integer.toString(row));
            if(aeroCargoBay._cargobay==selectedbay) {
                cargobaytablerow.setBackgroundColor(SELECTEDBAYCOLOR);
            } else {
                // Unselected rows alternate between the BAYBACKGROUNDCOLORS entries by bay number
                // parity.
                cargobaytablerow.setBackgroundColor(BAYBACKGROUNDCOLORS[(aeroCargoBay._cargobay%2)]);
            }
            lastrowtype = AeroCommon.getCargoBayRowtype(aeroCargoBay._cargo);
            mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobayname), aeroCargoBay._cargo);
            // Marked entries get a red name and show the door warning cell.
            if(aeroCargoBay.isMarked()) {
                ((TextView)cargobaytablerow.findViewById(R.id.bt_cargobayname)).setTextColor(0xffa00000);
                cargobaytablerow.findViewById(R.id.bt_doorwarning_cell).setVisibility(View.VISIBLE);
            }
            String cargobaydesc= "";
            if(aeroCargoBay.aerocomponent!=null) {
                // The mass text depends on the entry's id: 320 adds a per-theater note, 982 a drop
                // shuttle and hardpoint note, and all others show per-capacity tons.
                switch(aeroCargoBay._mechtech_wpn_id) {
                    case 320:
                        cargobaydesc=dc.format(aeroCargoBay.aerocomponent.mass) + "ton + 1tons/theater, ";
                        break;
                    case 982:
                        cargobaydesc=dc.format(aeroCargoBay.aerocomponent.mass) + "tons/capacity(2 dropshuttle) + 2 docking hardpoints, ";
                        break;
                    default:
                        cargobaydesc= dc.format(aeroCargoBay.aerocomponent.mass) + "tons/capacity, ";
                        break;

                }
            }
            ((TextView)cargobaytablerow.findViewById(R.id.bt_cargobaydesc)).setText(cargobaydesc+ AeroCommon.getTransportBayPersonnel(aeroCargoBay._mechtech_wpn_id,mf.aero.techbase_internal)+" Bay Personnel");
            mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaymass),mf.nf.format(aeroCargoBay.get_cargomass()));
            mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaydoors_label),"");
            mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaydoors),"");
            cargobaytablerow.findViewById(R.id.bt_adddoors).setVisibility(View.GONE);
            cargobaytablerow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row selects the bay that its entry belongs to.
                    int cargobayid = Integer.parseInt(view.getTag().toString().replace("row",""));
                    cargobayid = mf.aero.getAeros_cargobays().get(cargobayid)._cargobay;
                    SelectBay(cargobayid) ;
                }
            });

            switch(lastrowtype) {
                case 0:
                    cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner).setVisibility(View.VISIBLE);
                    cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit).setVisibility(View.GONE);
                    mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_label),"Quantity");
                    mf.SetCustomSpinner_w_SimpleDatasource(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner), Integer.toString(aeroCargoBay._cargocapacity), numbers);
                    ((Spinner)cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try{
                                // The spinner sits two levels below the row, so the tag is read
                                // from the parent's parent.
                                int cargobayid = Integer.parseInt(((TableRow)(adapterView.getParent().getParent())).getTag().toString().replace("row",""));
                                int value= Integer.parseInt(((Spinner)adapterView).getSelectedItem().toString());
                                // An unchanged value returns early, which covers the selection
                                // made when the row is built.
                                if(mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity==value) {return;}
                                // Entries with id 982 count into dropshuttle_bays, which may not
                                // exceed min(armor locations, ceil(mass / 100000)); a 250000-ton
                                // unit with 6 locations allows 3. Over the limit, an error is
                                // shown and the spinner is put back to the stored count. The
                                // position is count - 1 because the list starts at 1.
                                if(mf.aero.aeros_cargobays.get(cargobayid)._mechtech_wpn_id==982) {
                                    int maxcapacity = (int)Math.ceil((double)mf.aero._mass/100000);
                                    maxcapacity=Math.min(mf.ac.getArmorLocations(mf.aero._utype).size(),maxcapacity);
                                    if((mf.aero.dropshuttle_bays-mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity)+value<=maxcapacity) {
                                        mf.aero.dropshuttle_bays=(mf.aero.dropshuttle_bays-mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity)+value;
                                    } else {
                                        MFCommon.ShowDialog("Cannot mount more dropshuttle bays than "+Integer.toString(maxcapacity),"error",getActivity());
                                        ((Spinner)adapterView).setSelection(mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity-1);
                                        return;
                                    }
                                }

                                // The mass is recomputed from the component and the new count
                                // using the unit's fractional accounting, then the host is told.
                                // Docking hardpoints are rebuilt after a change to a 982 entry.
                                mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity=value;
                                AeroCargoBay aeroCargoBay = mf.aero.aeros_cargobays.get(cargobayid);
                                mf.aero.aeros_cargobays.get(cargobayid)._cargomass = AeroCommon.getCargoBayMass(aeroCargoBay.aerocomponent,value,mf.aero.isFractionalaccounting());
                                mf.OnCargoBayChange();
                                if(mf.aero.aeros_cargobays.get(cargobayid)._mechtech_wpn_id==982) {
                                    ChangeDockingHardpoints();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    ((Spinner)cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner)).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try{
                                int i = Integer.parseInt(((View)(view.getParent().getParent())).getTag().toString().replace("row",""));
                                final int c = i;
                                // The dialog path applies the same limit but needs no revert,
                                // because nothing has been selected yet.
                                MFCommon.OpenNumberEditDialog(getActivity(), "SET QUANTITY", "Use spinners to set quantity", 4, 0, mf.aero.getAeros_cargobays().get(i)._cargocapacity, new String[0], new MFCommon.NumberSelector_Response() {
                                    @Override
                                    public void HandleResponse(double value) {
                                        AeroCargoBay aeroCargoBay = mf.aero.aeros_cargobays.get(c);
                                        if(aeroCargoBay._mechtech_wpn_id==982) {
                                            int maxcapacity = (int)Math.ceil((double)mf.aero._mass/100000);
                                            maxcapacity=Math.min(mf.ac.getArmorLocations(mf.aero._utype).size(),maxcapacity);
                                            if((mf.aero.dropshuttle_bays-aeroCargoBay._cargocapacity)+(int)value>maxcapacity) {
                                                MFCommon.ShowDialog("Cannot mount more dropshuttle bays than "+Integer.toString(maxcapacity),"error",getActivity());
                                                return;
                                            }
                                            mf.aero.dropshuttle_bays=(mf.aero.dropshuttle_bays-aeroCargoBay._cargocapacity)+(int)value;
                                        }
                                        mf.aero.aeros_cargobays.get(c)._cargocapacity=(int)value;
                                        mf.aero.aeros_cargobays.get(c)._cargomass=AeroCommon.getCargoBayMass(aeroCargoBay.aerocomponent,value,mf.aero.isFractionalaccounting());
                                        mf.OnCargoBayChange();
                                        if(aeroCargoBay._mechtech_wpn_id==982) {
                                            ChangeDockingHardpoints();
                                        }
                                    }
                                });
                            } catch(Exception e){}

                            return true;
                        }
                    });

                    // Selected after the listener is attached; the equality check in the listener
                    // keeps this from counting as a change.
                    mf.SetCustomSpinner(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner), Integer.toString(aeroCargoBay._cargocapacity));
                    break;
                case 1:
                    cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_spinner).setVisibility(View.GONE);
                    cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit).setVisibility(View.VISIBLE);
                    mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_label),"Capacity");
                    ((EditText)cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT ||
                                    (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                            keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                if (keyEvent == null || !keyEvent.isShiftPressed()) {
                                        // the user is done typing.
                                    try{
                                        // Row type 1 entries store capacity 0 and keep their size
                                        // only as mass, computed from the typed capacity.
                                        int cargobayid = Integer.parseInt(((TableRow)(textView.getParent().getParent())).getTag().toString().replace("row",""));
                                        double value= Double.parseDouble(textView.getText().toString());
                                        AeroCargoBay aeroCargoBay = mf.aero.aeros_cargobays.get(cargobayid);
                                        mf.aero.aeros_cargobays.get(cargobayid)._cargocapacity=0;
                                        mf.aero.aeros_cargobays.get(cargobayid)._cargomass=AeroCommon.getCargoBayMass(aeroCargoBay.aerocomponent,value,mf.aero.isFractionalaccounting());
                                        mf.OnCargoBayChange();
                                    } catch (Exception e) {
                                    }

                                    textView.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.heatsink_capacity_edit).getWindowToken(), 0);

                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    ((EditText)cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit)).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try{
                                int i = Integer.parseInt(((TableRow)(view.getParent().getParent())).getTag().toString().replace("row",""));
                                final int c = i;


                                // The dialog starts from the capacity derived back from the stored
                                // mass.
                                MFCommon.OpenNumberEditDialog(getActivity(), "SET CAPACITY", "Use spinners to set capacity", 6, 1, AeroCommon.getCargoBayCapacity(mf.aero.getAeros_cargobays().get(i).aerocomponent,mf.aero.getAeros_cargobays().get(i)._cargomass), new String[0], new MFCommon.NumberSelector_Response() {
                                    @Override
                                    public void HandleResponse(double value) {
                                        mf.aero.aeros_cargobays.get(c)._cargocapacity = 0;
                                        AeroCargoBay aeroCargoBay = mf.aero.aeros_cargobays.get(c);
                                        mf.aero.aeros_cargobays.get(c)._cargomass=AeroCommon.getCargoBayMass(aeroCargoBay.aerocomponent,value,mf.aero.isFractionalaccounting());
                                        mf.OnCargoBayChange();
                                    }
                                });
                            } catch(Exception e){}

                            return true;
                        }
                    });

                    // Shows the capacity derived from mass when the component is known, and the
                    // stored capacity otherwise.
                    if(aeroCargoBay.aerocomponent!=null) {
                        mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit), dc.format(AeroCommon.getCargoBayCapacity(aeroCargoBay.aerocomponent,aeroCargoBay._cargomass)));
                    } else {
                        mf.SetTextField(cargobaytablerow.findViewById(R.id.bt_cargobaycapacity_edit), dc.format(aeroCargoBay._cargocapacity));
                    }
                    break;
            }

            ((ImageView)cargobaytablerow.findViewById(R.id.bt_deletecargobay)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After deleting, SelectBay(-1) ends with no bay selected. If a bay was
                    // selected, it is recolored and -1 is stored; if none was, the equal branch
                    // stores -1 again. The add row then shows the plain add button.
                    mf.DeleteCargobay(Integer.parseInt(((TableRow)view.getParent()).getTag().toString().replace("row","")));
                    SelectBay(-1);
                }
            });

            cargobaytable.addView(cargobaytablerow);
            // Running mass and last bay number, used for the header totals.
            cargomass+=aeroCargoBay._cargomass;
            cargobay=aeroCargoBay._cargobay;
            row++;
        }
        if(cargobay>-1) {
            try{
                mf.SetTextField(cargobaytable.findViewWithTag("sectionheader"+Integer.toString(cargobay)).findViewById(R.id.bt_cargobayheader_mass),mf.nf.format(cargomass)+"t");
            } catch(Exception e){}
        }

        // An empty list gets a placeholder row instead of headers.
        if(mf.aero.getAeros_cargobays()==null || mf.aero.getAeros_cargobays().size()==0) {
            TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), ":: NO TRANSPORT BAYS ::");
            cargobaytable.addView(emptyrow);
        }
    }

    /**
     * Toggles the bay selection. The previous bay is repainted in unselected colors, a different
     * bay becomes selected and is painted, and tapping the selected bay again clears the
     * selection. With bay 2 selected, SelectBay(2) leaves -1 and SelectBay(3) leaves 3. The add
     * row then shows either the new-bay button with doors or the add-to-bay button without them.
     */
    public void SelectBay(int cargobay) {
        int oldbay = selectedbay;
        if (oldbay>-1)  SetCargoBayColor(oldbay, BAYHEADERCOLOR, BAYBACKGROUNDCOLORS[oldbay%2]);
        if (cargobay != selectedbay){
            selectedbay=cargobay;
            SetCargoBayColor(selectedbay, SELECTEDBAYHEADERCOLOR, SELECTEDBAYCOLOR);
        } else {
            selectedbay=-1;
        }

        if (selectedbay==-1) {
            myrootview.findViewById(R.id.addcargobay_tobay).setVisibility(View.GONE);
            myrootview.findViewById(R.id.addcargobay).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.addcargobay_doors_cell).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.addcargobay_tobay).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.addcargobay).setVisibility(View.GONE);
            myrootview.findViewById(R.id.addcargobay_doors_cell).setVisibility(View.GONE);
        }

    }

    /**
     * Fractional accounting changes masses shown in all three tables, so each table is rebuilt.
     */
    public void OnFractionalAccountingChange() {
        RefreshCrewTable();
        RefreshGravDeckTable();
        RefreshCargoBayTable();
    }

    /**
     * With automatic food on, the recommended days for the type code are written to the field and
     * the tons are derived from them. Otherwise the days are derived from the tons already in the
     * field.
     */
    public void GetAutomaticFoodManagement() {
        if(((CheckBox)myrootview.findViewById(R.id.automatic_food_management)).isChecked()) {
            mf.aero.setFoodsupply(AeroCommon.getRecommendedFoodSupply(mf.aero.get_utype()));
            mf.SetTextField(myrootview.findViewById(R.id.fooddays), dc.format(mf.aero.getFoodsupply()));
            SetFoodParams(true);
        } else {
            SetFoodParams(false);
        }
    }

    /**
     * From type code 20, a cockpit code containing Caspar, SRCS or SDS makes the crew robotic and
     * adds the automation crew; otherwise that crew is removed. With automatic crew on, minimums
     * are recomputed and the default crews synced: Crew and Officers are added, Gunners and
     * Specialists are added or removed by their minimums, and then the crew specs are
     * recalculated.
     */
    public void GetAutomaticCrewManagement() {
        if (mf.aero.get_utype()>=20 &&
                (mf.aero.getCockpittype().contains("Caspar")||
                        mf.aero.getCockpittype().contains("SRCS")||
                        mf.aero.getCockpittype().contains("SDS"))
        ) {
            mf.aero.roboticcrew = true;
            mf.AddDefaultCrew("Automation and Maintenance", false);
        } else {
            mf.aero.roboticcrew = false;
            mf.DeleteDefaultCrew("Automation and Maintenance");
        }
        if (((CheckBox) myrootview.findViewById(R.id.automatic_crew_management)).isChecked()) {
            mf.aero.SetMinCrews();
            mf.AddDefaultCrew("Crew", false);
            if (mf.aero.mingunners>0) { mf.AddDefaultCrew("Gunners", false); } else { mf.DeleteDefaultCrew("Gunners"); }
            if (mf.aero.mineq_crew >0) { mf.AddDefaultCrew("Specialists", false); } else { mf.DeleteDefaultCrew("Specialists"); }
            mf.AddDefaultCrew("Officers", false);
            mf.aero.CalculateCrewsSpecs(mf.ac);
        }
    }

    /**
     * Sets all three automatic management boxes to the same state.
     */
    public void SetAutomaticCheckboxes(boolean toggle) {
        mf.SetCheckbox(myrootview.findViewById(R.id.automatic_fuel_management), toggle);
        mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management), toggle);
        mf.SetCheckbox(myrootview.findViewById(R.id.automatic_food_management), toggle);
    }

    /**
     * Builds the armor optimizer's table of thrust options. For each thrust from 1 to
     * get_walking_max(), every structural integrity from ceil(1.5 × thrust) to 30 times that value
     * is tried, and the one giving the most armor is kept. The armor for a given SI is the smaller
     * of the maximum allowed for it and the tonnage left after fixed mass, SI mass and engine
     * mass. The best row is marked Maximum in green and the current one in blue; OK passes the
     * selected row's SI and armor to SetOptimizedArmor.
     */
    public void OpenArmorOptimizeDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout lilview = (LinearLayout) inflater.inflate(R.layout.armoroptimizedialog, null);
        AlertDialog.Builder adb = MFCommon.getDialogBuilder(getActivity());
        adb.setTitle("Armor Optimalization");
        TextView tw = (TextView)lilview.findViewById(R.id.remark);
        tw.setText("Set desired combination of Thrust, Structural Integrity and Armor.");
        final TableLayout tl = (TableLayout)lilview.findViewById(R.id.opttable);

        // Single-element arrays let the click handlers change these values, since anonymous
        // classes can only capture effectively final locals.
        final int[] bestwalking = new int[]{0};
        double maxarmor = 0;
        TableRow row = (TableRow)View.inflate(getActivity(), R.layout.armoroptimize_row, null);
        mf.SetTextField( row.findViewById(R.id.thrust), "Thrust");
        mf.SetTextField(row.findViewById(R.id.si), "SI");
        mf.SetTextField(row.findViewById(R.id.maxarmor), "Armor tons");
        tl.addView(row);

        final int[] selectedwalking = new int[]{mf.aero.getNum_walking()};
        for (int i=1; i<=mf.aero.get_walking_max(); i++){
            int walking = i;
            // Thrust 4 tries SI values from 6 to 180.
            int thrustsi = (int)Math.ceil(walking*1.5);
            int maxsi = thrustsi*30;
            int maxsi_thrust=0;
            double maxsi_armor=0d;
            //Calculate max armor for all structural points
            double enginemass = AeroCommon.getEngineMass(mf.aero.get_utype(), mf.aero.get_enginetype(), mf.aero.getTech_era(), mf.aero.getTechbase_engine(), mf.aero.get_mass(), walking, mf.aero.isFractionalaccounting());
            // Tonnage not spent on SI, armor or engine: a 100-ton unit using 95 tons, of which SI
            // takes 10, armor 20 and the engine 30, gives 100 - 35 = 65.
            double fixedtons = mf.aero._mass-(mf.aero.usedtons-mf.aero.get_structuralintegritymass()-mf.aero.get_armor_tonnage()-mf.aero.get_enginemass());
            for (int si=thrustsi; si<=maxsi; si++){
                double si_mass = AeroCommon.getStructuralIntegrityMass(mf.aero.get_utype(), si, mf.aero.get_mass(), mf.aero.isFractionalaccounting());
                double maxarmor_si = AeroCommon.getMaximumArmor(mf.aero.get_utype(), mf.aero.get_mass(), si, mf.aero.get_armor_type(), si_mass, mf.aero.isFractionalaccounting())[1];
                // Armor is limited to the tonnage left; the !(a > b) form takes the remainder when
                // it is not larger than the cap.
                double tempmaxarmor = fixedtons-si_mass-enginemass;
                if (!(tempmaxarmor>maxarmor_si)) {
                    maxarmor_si = tempmaxarmor;
                }
                // Only a strictly larger value replaces the kept one, so the lowest SI reaching
                // the peak is kept. If no SI yields positive armor, the row shows SI 0 and 0 tons.
                if (maxarmor_si>maxsi_armor) {
                    maxsi_thrust = si;
                    maxsi_armor = maxarmor_si;
                }
            }
            // Ties keep the lower thrust as the best.
            if (maxarmor<maxsi_armor) { maxarmor = maxsi_armor; bestwalking[0] = walking; }
            row = (TableRow)View.inflate(getActivity(), R.layout.armoroptimize_row, null);
            row.setTag(walking);
            if (mf.aero.getNum_walking()==walking) {
                mf.SetTextField( row.findViewById(R.id.currentmarker), "Current");
                row.setBackgroundColor(0x300000FF);
            }
            mf.SetTextField(row.findViewById(R.id.thrust), Integer.toString(walking)+" / "+Integer.toString(thrustsi));
            mf.SetTextField(row.findViewById(R.id.si), Integer.toString(maxsi_thrust));
            mf.SetTextField(row.findViewById(R.id.maxarmor), dc.format(maxsi_armor));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the red highlight moves, the previous row is restored: green if it is
                    // the best, blue if it is the current thrust, otherwise transparent.
                    if (tl.findViewWithTag(selectedwalking[0])!=null) {
                        if (bestwalking[0] == selectedwalking[0]) {
                            tl.findViewWithTag(selectedwalking[0]).setBackgroundColor(0x3000FF00);
                        } else {
                            if (mf.aero.getNum_walking() == selectedwalking[0]) {
                                tl.findViewWithTag(selectedwalking[0]).setBackgroundColor(0x300000FF);
                            } else {
                                tl.findViewWithTag(selectedwalking[0]).setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                        selectedwalking[0] = (int)v.getTag();
                        tl.findViewWithTag(selectedwalking[0]).setBackgroundColor(0x30FF0000);
                    }
                }
            });
            tl.addView(row);
        }
        row = (TableRow)tl.findViewWithTag(bestwalking[0]);
        if (row!=null) {
            mf.SetTextField( row.findViewById(R.id.maximummarker), "Maximum");
            row.setBackgroundColor(0x3000FF00);
        }
        adb.setView(lilview);
        adb.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // OK reads the SI and armor back from the row's texts, so the armor goes
                    // through dc formatting first. Any parse error leaves the unit unchanged.
                    TableRow row = (TableRow)tl.findViewWithTag(selectedwalking[0]);
                    int si = Integer.parseInt(((TextView) row.findViewById(R.id.si)).getText().toString());
                    double maxarmor = Double.parseDouble(((TextView) row.findViewById(R.id.maxarmor)).getText().toString());
                    mf.SetOptimizedArmor(selectedwalking[0], si, maxarmor);
                } catch(Exception e) {};
            }
        });
        adb.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        adb.show();
    }

    public void SetControlVisibility() {}

}
