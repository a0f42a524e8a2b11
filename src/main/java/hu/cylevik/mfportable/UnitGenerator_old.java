/*
 * Runs a dialog that gathers unit-generation filters, sends them to a remote generator service,
 * and shows the returned units for import. GetUnitGenerator builds the dialog and fills it from
 * preferences saved per unit type. It also wires long-press number pickers, the Generate action
 * and the Import button. Generate runs CheckErrors and then GenerateUnit, whose reply is parsed by
 * LoadGeneratedRoster into gen_rosterunit and drawn by RefreshUnitlist. Every other method reads
 * controls through dialoglayout, so GetUnitGenerator must run first; Import calls SavePrefs and
 * then hands gen_rosterunit to the caller's UnitGenerator_Response.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the whole dialog session in fields: each GetUnitGenerator call overwrites the layout,
 * lists and callback. gen_rosterunit is not overwritten, so it carries over between calls on the
 * same instance.
 */
public class UnitGenerator_old implements Serializable {

	private static final long serialVersionUID = 1L;

	MFCommon mfc;
	DatabaseHandler db;
	Activity act;
	AlertDialog this_dialog;
	/**
	 * The dialog's "Import Unit" button. It is disabled right after the dialog is shown and
	 * enabled by RefreshUnitlist once there are units to import.
	 */
	Button pozbutton;
	
	/**
	 * Parallel to gentypes: position i of the consists spinner maps to gencodes.get(i) when
	 * GenerateUnit builds the request.
	 */
	List<Integer> gencodes;
	/**
	 * Backs the faction spinner; GenerateUnit indexes this list by the spinner's selected
	 * position, so the two must stay in the same order.
	 */
	List<IdValuePair> factions;
	/**
	 * Backs the era spinner in the same position-for-position way as factions.
	 */
	List<IdValuePair> eras;
	List<String> gentypes;
	private ProgressDialog2 progressDialog;
	/**
	 * Units parsed from the last successful generation; null until one succeeds. Import only
	 * forwards it when it is non-empty.
	 */
	List<MyRoster_Units> gen_rosterunit;
	UnitGenerator_Response response_function;
	
	String title;
	
	boolean customs_enabled;
	
	/**
	 * Prefix of every preference key and the lookup key into gentypes_options, for example "M"
	 * gives keys such as "M_unitgen_genbv".
	 */
	String unittype;
	int utype;
	String where_extra;
	boolean superheavies_enabled;
	
	/**
	 * Callback that receives the generated units when the user presses Import Unit.
	 */
	interface UnitGenerator_Response {
		void HandleResponse(List<MyRoster_Units> gen_unit);
	}
	/**
	 * Root of the inflated dialog; every findViewById in this class goes through it, so it must be
	 * set by GetUnitGenerator before any other method runs.
	 */
	LinearLayout dialoglayout;
	
	/**
	 * Table that RefreshUnitlist clears and rebuilds on every refresh.
	 */
	TableLayout generated_roster;
	
	/**
	 * Maps a unit type letter to one or more "<code> <label>" entries offered in the consists
	 * spinner.
	 */
	HashMap<String, String[]>  gentypes_options;
	
	
	
	/**
	 * Applies one stored preference string to a control, chosen by the control kind name. A
	 * CheckBox is ticked only for exactly "1". Any exception is swallowed, such as a null value, a
	 * view of another class or an option missing from a spinner. One bad stored value therefore
	 * leaves that control untouched without stopping the rest.
	 */
	public void SetDefaultValue (String _value, String _valuetype, View _input){
		try {
			// Kind names other than the three cases fall through and change nothing.
			switch (_valuetype){
			case "Spinner" : {
				mfc.SetCustomSpinner((Spinner)_input, _value);
			} break;
			case "EditText" : {
				mfc.SetTextField((EditText)_input, _value);
			} break;
			case "CheckBox" : {
				mfc.SetCheckbox((CheckBox)_input,  _value.equals("1"));
			} break;
			}
			
		} catch (Exception e) {
		}
	}

	
	/**
	 * Stores the collaborators and builds the type-to-consist table; no views exist until
	 * GetUnitGenerator runs.
	 */
	public UnitGenerator_old (Activity _activity, DatabaseHandler _db, MFCommon _mfc) {
		act = _activity;
		db = _db;
		mfc = _mfc;
		
		gentypes_options = new HashMap<>();
		
		// Each single-digit code is followed by a space, so the first two characters trim to the
		// code.
		gentypes_options.put("M", new String[]{"0 Mechs"});
		gentypes_options.put("V", new String[]{"1 Combat Vehicles"});
		gentypes_options.put("B", new String[]{"2 Battle Armors"});
		gentypes_options.put("P", new String[]{"3 Protomechs"});
		// Only "A" offers more than one consist, so its spinner has three entries with codes 4, 7
		// and 8.
		gentypes_options.put("A", new String[]{"4 Aerospace Fighters","7 Dropships","8 Capital ships"});
		gentypes_options.put("S", new String[]{"5 Support Vehicles"});
		gentypes_options.put("I", new String[]{"6 Infantry"});
		
	}
	
	
	
	/**
	 * Builds and shows the generator dialog for one unit type and remembers the options and
	 * callback in fields. When _unittype is not a key of gentypes_options, the layout is inflated
	 * but no dialog is shown and nothing is wired.
	 */
	public void GetUnitGenerator(String _title, String _unittype, int _utype, boolean _enablecustoms, String _where, boolean _superheavies, UnitGenerator_Response _responsehandler) {
		unittype = _unittype;
		utype = _utype;
		customs_enabled = _enablecustoms;
		where_extra = _where;
		response_function = _responsehandler;		
		superheavies_enabled = _superheavies;
		
		dialoglayout = (LinearLayout) act.getLayoutInflater().inflate(R.layout.unitgenerator, null);
		
		generated_roster = (TableLayout) dialoglayout.findViewById(R.id.generated_roster);
		// The result header stays hidden until RefreshUnitlist has units to show.
		dialoglayout.findViewById(R.id.genunit_title).setVisibility(View.GONE);
		
		
		AlertDialog.Builder buybuilder = mfc.getDialogBuilder();
		buybuilder.setTitle(_title);
		
		
		// A handler is created from the activity only when the constructor was given none.
		if (db == null) db = new DatabaseHandler(act);
		
		// Everything below, including showing the dialog, happens only for known unit type
		// letters.
		if (gentypes_options.get(_unittype)!=null){
		
			// Both lists are rebuilt on each call so that consists spinner positions line up with
			// gencodes for the current unit type.
			gentypes = new ArrayList<>();
			gencodes = new ArrayList<>();
			
			// Each option is "<code> <label>": the first two characters hold the numeric code
			for (String _in : gentypes_options.get(_unittype)){
				// Example: "4 Aerospace Fighters" gives the label "Aerospace Fighters" and, from
				// its first two characters trimmed, the code 4; "0 Mechs" gives "Mechs" and 0.
				gentypes.add(_in.substring(2));
				gencodes.add(Integer.parseInt(_in.substring(0,2).trim()));
			}
			
			mfc.SetCustomSpinner_w_SimpleDatasource((Spinner)dialoglayout.findViewById(R.id.unitgen_genconsists),"",gentypes,R.layout.unitgen_spinner_item);
			
			// Faction ids and names sorted by name, with id 34 left out; the list then backs the
			// faction spinner.
			factions = DatabaseHandler.getGeneralAdapter_with_ID("SELECT id,faction FROM factions "+" WHERE (id NOT IN (34))"+" ORDER BY faction",true,"Any");
			mfc.SetCustomSpinner_w_Adapter((Spinner)dialoglayout.findViewById(R.id.unitgen_genfaction),R.layout.unitgen_spinner_item,"",factions);
			
			// Eras are ordered by their start date, with three ids excluded, and the spinner is
			// preset to "Any".
			eras = DatabaseHandler.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era FROM mul_eras WHERE mul_era_id not IN (251,12,16)"+" ORDER BY date_from",true,"Any");
			mfc.SetCustomSpinner_w_Adapter((Spinner)dialoglayout.findViewById(R.id.unitgen_genera),R.layout.unitgen_spinner_item,"Any",eras);
			// Preselects the consists entry by label; it must follow the data-source call above so
			// the spinner already holds the labels.
			mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genconsists), MFCommon.getExportType(_unittype));
			
			
			// The saved gentype value acts as the marker for the whole set, because SavePrefs
			// writes every key together. If it is present, all controls are restored from their
			// keys; otherwise fixed defaults apply.
			if (mfc.get_PreferenceString(unittype+"_unitgen_gentype")!=null && mfc.get_PreferenceString(unittype+"_unitgen_gentype").length()>0){

				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_gentype"),"Spinner",dialoglayout.findViewById(R.id.unitgen_gentype));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genowner"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genowner));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genpoint"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genpoint));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genrepeat"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genrepeat));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genbv_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genbv_enabled));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genbv"),"EditText",dialoglayout.findViewById(R.id.unitgen_genbv));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genbvfield"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genbvfield));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genbvdiff"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genbvdiff));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genbvdiff2"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genbvdiff2));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmass_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genmass_enabled));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmass"),"EditText",dialoglayout.findViewById(R.id.unitgen_genmass));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmassdiff"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmassdiff));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmassdiff2"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmassdiff2));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genfaction_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genfaction_enabled));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genfaction"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genfaction));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genfaction_addconnected"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genfaction_addconnected));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genera"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genera));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_gendate_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_gendate_enabled));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmindate"),"EditText",dialoglayout.findViewById(R.id.unitgen_genmindate));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmaxdate"),"EditText",dialoglayout.findViewById(R.id.unitgen_genmaxdate));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genrating_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genrating_enabled));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genrating"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genrating));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmingun"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmingun));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmaxgun"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmaxgun));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genminpil"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genminpil));
				SetDefaultValue (mfc.get_PreferenceString(unittype+"_unitgen_genmaxpil"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmaxpil));
				
			} else {
				// First-use defaults: gunnery 2 to 5, piloting 2 to 6, BV2 as the BV field, 20% on
				// every tolerance spinner, rating "Regular" and era "Any".
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genmingun),"2");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxgun),"5");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genminpil),"2");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxpil),"6");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvfield),"BV2");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff),"20%");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff2),"20%");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff),"20%");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff2),"20%");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genrating),"Regular");
				mfc.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.unitgen_genera),"Any");
			}
			
			
			
			
			// Long-pressing the BV field opens a number picker seeded with the current value. It
			// falls back to 6000 when the text does not parse. A pick writes the value back and
			// ticks the BV checkbox so the filter takes effect.
			final EditText bvtoedit = (EditText)dialoglayout.findViewById(R.id.unitgen_genbv);
			bvtoedit.setOnLongClickListener(new View.OnLongClickListener() {
	  			
	  			@Override
	  			public boolean onLongClick(View arg0) {
	  				
	  				String[] _disabledvalues = new String [0];
	  				
	  				double _defaultvalue = 6000 ;
	  				
	  				try {
	  					// A parse failure keeps the fallback value rather than aborting the
	  					// picker.
	  					_defaultvalue = Double.parseDouble(((EditText)arg0).getText().toString());
	  				} catch(Exception _ex) {}
	  				
	  				MFCommon.OpenNumberEditDialog(act, "Target BV", "Use spinners to set target BV", 6, 0, _defaultvalue, _disabledvalues, new MFCommon.NumberSelector_Response() {
	    				
						@Override
	    				public void HandleResponse(double _val1) {
    						((EditText)arg0).setText(MFCommon.dc.format(_val1));
    						
    						// Picking a value enables the BV filter; without this the value would
    						// be saved and sent but flagged as disabled.
    						mfc.SetCheckbox((CheckBox)dialoglayout.findViewById(R.id.unitgen_genbv_enabled), true);
	    					
	    				}
	    			});
	  				
	  				
	  				
	  			 	
	  				// Returning true consumes the long click, so no further long-click handling
	  				// happens on the field.
	  				return true;
	  			}
	  		});
			
			
			// Same picker pattern for tonnage, falling back to 200 and ticking the tonnage
			// checkbox.
			final EditText masstoedit = (EditText)dialoglayout.findViewById(R.id.unitgen_genmass);
			masstoedit.setOnLongClickListener(new View.OnLongClickListener() {
	  			
	  			@Override
	  			public boolean onLongClick(View arg0) {
	  				
	  				String[] _disabledvalues = new String [0];
	  				
	  				double _defaultvalue = 200 ;
	  				
	  				try {
	  					_defaultvalue = Double.parseDouble(((EditText)arg0).getText().toString());
	  				} catch(Exception _ex) {}
	  				
	  				MFCommon.OpenNumberEditDialog(act, "Target Tonnage", "Use spinners to set target Tonnage", 7, 0, _defaultvalue, _disabledvalues, new MFCommon.NumberSelector_Response() {
	    				
	  					@Override
	    				public void HandleResponse(double _val1) {
    						((EditText)arg0).setText(MFCommon.dc.format(_val1));
    						
    						mfc.SetCheckbox((CheckBox)dialoglayout.findViewById(R.id.unitgen_genmass_enabled), true);
	    					
	    				}
	    			});
	  				
	  				
	  				
	  			 	
	  				return true;
	  			}
	  		});
			
			// Same picker pattern for the earliest date, falling back to 2100.
			final EditText fromtoedit = (EditText)dialoglayout.findViewById(R.id.unitgen_genmindate);
			fromtoedit.setOnLongClickListener(new View.OnLongClickListener() {
	  			
	  			@Override
	  			public boolean onLongClick(View arg0) {
	  				
	  				String[] _disabledvalues = new String [0];
	  				
	  				double _defaultvalue = 2100 ;
	  				
	  				try {
	  					_defaultvalue = Double.parseDouble(((EditText)arg0).getText().toString());
	  				} catch(Exception _ex) {}
	  				
	  				MFCommon.OpenNumberEditDialog(act, "From Date", "Use spinners to set first introduction", 4, 0, _defaultvalue, _disabledvalues, new MFCommon.NumberSelector_Response() {
	    				
	    				@Override
	    				public void HandleResponse(double _val1) {
    						((EditText)arg0).setText(MFCommon.dc.format(_val1));
    						
    						// Both date pickers tick the single date checkbox, so setting either
    						// bound enables both bounds in CheckErrors and in the request.
    						mfc.SetCheckbox((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled), true);
	    					
	    				}
	    			});
	  				
	  				
	  				
	  			 	
	  				return true;
	  			}
	  		});
			
			
			// Same picker pattern for the latest date, falling back to 3150.
			final EditText tilltoedit = (EditText)dialoglayout.findViewById(R.id.unitgen_genmaxdate);
			tilltoedit.setOnLongClickListener(new View.OnLongClickListener() {
	  			
	  			@Override
	  			public boolean onLongClick(View arg0) {
	  				
	  				String[] _disabledvalues = new String [0];
	  				
	  				double _defaultvalue = 3150 ;
	  				
	  				try {
	  					_defaultvalue = Double.parseDouble(((EditText)arg0).getText().toString());
	  				} catch(Exception _ex) {}
	  				
	  				MFCommon.OpenNumberEditDialog(act, "To Date", "Use spinners to set last introduction", 4, 0, _defaultvalue, _disabledvalues, new MFCommon.NumberSelector_Response() {
	    				
	    				@Override
	    				public void HandleResponse(double _val1) {
    						((EditText)arg0).setText(MFCommon.dc.format(_val1));
    						
    						mfc.SetCheckbox((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled), true);
	    					
	    				}
	    			});
	  				
	  				
	  				
	  			 	
	  				return true;
	  			}
	  		});
			
			
			
			
			
			
			
			
			
			
			((LinearLayout)dialoglayout.findViewById(R.id.unitgen_generate)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (CheckErrors()){				// Checking if the user set it valid
						// The argument string is never read by doInBackground; every input comes
						// from the dialog's controls.
						new GenerateUnit().execute("");
					}
				
				}
			});
			
			((TextView)dialoglayout.findViewById(R.id.unitgen_help)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

		        	// The click animation starts before the help dialog opens.
		        	v.startAnimation(AnimationUtils.loadAnimation(act, R.anim.buttonanim));
		        	OpenUnitGenHelp();
		        	
				}
			});
			
			
			
			
			buybuilder.setView(dialoglayout);
			
			
			// Import saves the current filters and passes the units on only when a generation
			// produced some; otherwise it shows a notice. An exception from SavePrefs or the
			// callback is swallowed, and in that case the callback does not run.
			buybuilder.setPositiveButton("Import Unit", new DialogInterface.OnClickListener() {
	 			
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	 				try {
		 				if (gen_rosterunit!=null && gen_rosterunit.size()>0) {
		 					
		 					SavePrefs ();
		 					response_function.HandleResponse(gen_rosterunit);
		 				} else {
		 					mfc.NotifyUser("No units to add", act);
		 				}
	 				} catch (Exception ex) {
	 				}
	 				
		 		}
	 		});
			
			
			
			// Cancel closes the dialog without saving preferences or calling the callback.
			buybuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
			
			
			
			
			// The positive button exists only after show(), which is why it is fetched and
			// disabled here rather than on the builder.
			this_dialog = buybuilder.show();
			pozbutton = this_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (pozbutton!=null) pozbutton.setEnabled(false);
			
			
			
			
			
			
			// On a fresh instance gen_rosterunit is null, so this draws the "no generated unit"
			// row. On a reused instance it redraws the previous units and re-enables Import.
			RefreshUnitlist(gen_rosterunit);
		}
	}
	
	
	
	
	/**
	 * Writes every control under unittype-prefixed keys that match the ones read back in
	 * GetUnitGenerator. Checkboxes are stored as "1" or "0", spinners as the selected item's text
	 * and text fields as entered. Spinners are restored by text through SetCustomSpinner, so
	 * renaming spinner entries makes old saved values fail to match.
	 */
	public void SavePrefs (){
		mfc.set_PreferenceString(unittype+"_unitgen_gentype",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_gentype)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genowner",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genowner)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genpoint",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genpoint)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genrepeat",
				((CheckBox)dialoglayout.findViewById(R.id.unitgen_genrepeat)).isChecked()?"1":"0");
		mfc.set_PreferenceString(unittype+"_unitgen_genbv_enabled",
				((CheckBox)dialoglayout.findViewById(R.id.unitgen_genbv_enabled)).isChecked()?"1":"0");
		mfc.set_PreferenceString(unittype+"_unitgen_genbv",
				((EditText)dialoglayout.findViewById(R.id.unitgen_genbv)).getText().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genbvfield",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvfield)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genbvdiff",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genbvdiff2",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff2)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genmass_enabled",
				((CheckBox)dialoglayout.findViewById(R.id.unitgen_genmass_enabled)).isChecked()?"1":"0");
		mfc.set_PreferenceString(unittype+"_unitgen_genmass",
				((EditText)dialoglayout.findViewById(R.id.unitgen_genmass)).getText().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genmassdiff",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genmassdiff2",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff2)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genfaction_enabled",
				((CheckBox)dialoglayout.findViewById(R.id.unitgen_genfaction_enabled)).isChecked()?"1":"0");
		mfc.set_PreferenceString(unittype+"_unitgen_genfaction",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genfaction)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genfaction_addconnected",
				((CheckBox)dialoglayout.findViewById(R.id.unitgen_genfaction_addconnected)).isChecked()?"1":"0");
		mfc.set_PreferenceString(unittype+"_unitgen_genera",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genera)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_gendate_enabled",
				((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled)).isChecked()?"1":"0");
		mfc.set_PreferenceString(unittype+"_unitgen_genmindate",
				((EditText)dialoglayout.findViewById(R.id.unitgen_genmindate)).getText().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genmaxdate",
				((EditText)dialoglayout.findViewById(R.id.unitgen_genmaxdate)).getText().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genrating_enabled",
				((CheckBox)dialoglayout.findViewById(R.id.unitgen_genrating_enabled)).isChecked()?"1":"0");
		mfc.set_PreferenceString(unittype+"_unitgen_genrating",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genrating)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genmingun",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genmingun)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genmaxgun",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxgun)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genminpil",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genminpil)).getSelectedItem().toString());
		mfc.set_PreferenceString(unittype+"_unitgen_genmaxpil",
				((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxpil)).getSelectedItem().toString());
	}
	
	
	
	
	/**
	 * Validates only the enabled numeric filters and shows or hides the matching error views on
	 * every call, so a corrected field clears its old message. It returns false when any enabled
	 * check fails. Disabled filters always pass.
	 */
	public boolean CheckErrors (){
		int _bv = 0; boolean _errbv = false;
		int _mass = 0; boolean _errmass = false;
		int _fromdate = 0; boolean _errfromdate = false;
		int _todate = 0; boolean _errtodate = false;
		
		boolean _valid = true;
		
		//Checking BV
		if (((CheckBox)dialoglayout.findViewById(R.id.unitgen_genbv_enabled)).isChecked()){
			try {
				// Only whole numbers parse; text such as "6000.5" or an empty field sets the error
				// flag.
				_bv = Integer.parseInt(((TextView)dialoglayout.findViewById(R.id.unitgen_genbv)).getText().toString());
			} catch (Exception _e) {
				_errbv = true;
			}
			if (_bv<0 || _errbv){
				dialoglayout.findViewById(R.id.unitgen_error_bv).setVisibility(View.VISIBLE);
				dialoglayout.findViewById(R.id.unitgen_error_bv_text).setVisibility(View.VISIBLE);
				((TextView)dialoglayout.findViewById(R.id.unitgen_error_bv_text)).setText("Battle Value must be a number, larger than 0");
				_valid = false;
			} else {
				dialoglayout.findViewById(R.id.unitgen_error_bv).setVisibility(View.GONE);
				dialoglayout.findViewById(R.id.unitgen_error_bv_text).setVisibility(View.GONE);
			}
				
		} else {
			dialoglayout.findViewById(R.id.unitgen_error_bv).setVisibility(View.GONE);
			dialoglayout.findViewById(R.id.unitgen_error_bv_text).setVisibility(View.GONE);
		}
		
		
		//Checking Tonnage
		if (((CheckBox)dialoglayout.findViewById(R.id.unitgen_genmass_enabled)).isChecked()){
			try {
				_mass = Integer.parseInt(((TextView)dialoglayout.findViewById(R.id.unitgen_genmass)).getText().toString());
			} catch (Exception _e) {
				_errmass = true;
			}
			if (_mass<0 || _errmass){
				dialoglayout.findViewById(R.id.unitgen_error_mass).setVisibility(View.VISIBLE);
				dialoglayout.findViewById(R.id.unitgen_error_mass_text).setVisibility(View.VISIBLE);
				((TextView)dialoglayout.findViewById(R.id.unitgen_error_mass_text)).setText("Tonnage must be a number, larger than 0");
				_valid = false;
			} else {
				dialoglayout.findViewById(R.id.unitgen_error_mass).setVisibility(View.GONE);
				dialoglayout.findViewById(R.id.unitgen_error_mass_text).setVisibility(View.GONE);
			}
				
		} else {
			dialoglayout.findViewById(R.id.unitgen_error_mass).setVisibility(View.GONE);
			dialoglayout.findViewById(R.id.unitgen_error_mass_text).setVisibility(View.GONE);
		}
		
		
		//Checking Dates
		if (((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled)).isChecked()){
			try {
				_fromdate = Integer.parseInt(((TextView)dialoglayout.findViewById(R.id.unitgen_genmindate)).getText().toString());
			} catch (Exception _e) {
				_errfromdate = true;
			}
			// A year that parses but is below 2000, such as 1999, counts as an error.
			if (_fromdate < 2000) _errfromdate = true;
				
		} else {
			// With dates disabled both values stay 0, so the from-after-to test below cannot fire.
			_errfromdate = false;
		}
		
		if (((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled)).isChecked()){
			try {
				_todate = Integer.parseInt(((TextView)dialoglayout.findViewById(R.id.unitgen_genmaxdate)).getText().toString());
			} catch (Exception _e) {
				_errtodate = true;
			}
			if (_todate < 2000) _errtodate = true;
				
		} else {
			_errtodate = false;
		}
		
		if (_errfromdate){
			dialoglayout.findViewById(R.id.unitgen_error_fromyear).setVisibility(View.VISIBLE);
			_valid = false;
		} else {
			dialoglayout.findViewById(R.id.unitgen_error_fromyear).setVisibility(View.GONE);
		}
		
		if (_errtodate){
			dialoglayout.findViewById(R.id.unitgen_error_toyear).setVisibility(View.VISIBLE);
			_valid = false;
		} else {
			dialoglayout.findViewById(R.id.unitgen_error_toyear).setVisibility(View.GONE);
		}
		
		// The range test runs only when both years are individually valid. Example: 3050 to 3025
		// passes the number checks and then gets "Invalid date settings".
		if (_errfromdate || _errtodate){
			dialoglayout.findViewById(R.id.unitgen_error_date_text).setVisibility(View.VISIBLE);
			((TextView)dialoglayout.findViewById(R.id.unitgen_error_date_text)).setText("Availability date must be a number larger than 2000");
		} else if (_fromdate > _todate){
			dialoglayout.findViewById(R.id.unitgen_error_date_text).setVisibility(View.VISIBLE);
			((TextView)dialoglayout.findViewById(R.id.unitgen_error_date_text)).setText("Invalid date settings");
			// Returns at once, but this is the last check, so every error view has already been
			// updated.
			return false;
		} else {
			dialoglayout.findViewById(R.id.unitgen_error_date_text).setVisibility(View.GONE);
		}
		
		return _valid;
		
	}
	
	
	
	
	/**
	 * Parses the service's reply into units. The header ends at "XUDX", followed by the unit count
	 * and "XNX". Records follow, separated by "XNX", with fields separated by "~". Field 1 is the
	 * type abbreviation and field 2 the HTML-encoded name. Fields 0, 3 and 4 are parsed as
	 * integers and passed positionally to the MyRoster_Units constructor, and field 5 is the count
	 * per unit. Errors are reported with a notice, but the units parsed so far are still returned.
	 */
	public List<MyRoster_Units> LoadGeneratedRoster (String _xeXport){
		
		String _status = "OK";
		String[] _rosterheader;
		MFCommonRoster mfcroster = new MFCommonRoster ();
		
		List<MyRoster_Units> units = new ArrayList<MyRoster_Units>();
		
		int _nrofunits;
		
		int _indexloc=0;
		int counter = 0 ;
		
		
		// The marker must appear after position 0; if it is absent or at the very start, an empty
		// list is returned with no error notice.
		_indexloc = _xeXport.indexOf("XUDX");							//Locate the start of unitdata
		if (_indexloc>0) {
			_rosterheader = _xeXport.substring(0, _indexloc).split("XNX");
			// Drops the header, the marker and the one character after it, so the string begins
			// with the unit count.
			_xeXport = _xeXport.substring(_indexloc+5);					//Then set output so it starts with unit number
			
			try {
				// A missing or non-numeric count sets the error status and skips all records.
				_nrofunits = Integer.parseInt( _xeXport.substring(0,_xeXport.indexOf("XNX")) );	//Load the number of units
			} catch (Exception _ex){
				_nrofunits = 0;
				_status = "err:invalidroster3";
			}
			// A count of zero yields an empty list without an error.
			if (_nrofunits > 0 && !_status.contains("err")){
				_xeXport = _xeXport.substring(_xeXport.indexOf("XNX")+3);	//Then set output so it also starts with first actual unit
				String[] _lines = _xeXport.split("XNX");						//Then break it on the record separators
				
				
				
				// The count only decides whether parsing starts; records are taken as they appear.
				// Fragments of five characters or fewer are skipped, and after the first failing
				// record every later record is skipped too.
				for (String l : _lines){
					if (l.length()>5 && !_status.contains("err")) {
						try	{
							
							
							//This loads unit itself
							
							String[] _unitexport = l.split("~");
							
							// The name is HTML-decoded first and then passed through
							// RosterFragment.CleanName.
							String _unitname = MFCommon.fromHtml(_unitexport[2]).toString();
							_unitname = RosterFragment.CleanName(_unitname);
							
							int _cntperunit = 1; 
							
							// When field 5 is missing or non-numeric, the count defaults to 1, or
							// to 5 if the abbreviation contains "p" or "b". Example: abbreviation
							// "b" with an empty field 5 gives 5.
							try {
								_cntperunit = Integer.parseInt(_unitexport[5]);
							} catch (Exception _ex) {
								if (_unitexport[1].contains("p") || _unitexport[1].contains("b")) {
									_cntperunit = 5;
								}
							}
							
							
								
							// The pre-increment numbers units from 1 in reply order; the second
							// argument is always -1.
							units.add(new MyRoster_Units(
								  ++counter
								, -1
								, MFCommonRoster.getUnitCodeFromABR(_unitexport[1])
								, Integer.parseInt(_unitexport[0])
								, Integer.parseInt(_unitexport[3])
								, Integer.parseInt(_unitexport[4])
								, _unitname
								, _cntperunit
								));
								
								
							
						} catch (Exception e) {
							// Any failure in a record, such as too few fields or a non-numeric
							// number, flags the roster as invalid; units added before it stay in
							// the list.
							_status = "err:invalidroster2";
						}
					}
				}
			}
		}
		
		// The notice appears even though the partial list is still returned and later shown.
		if (_status.contains("err")) mfc.NotifyUser("Generated roster is invalid", act);
		return units;
	}
	
	

	/**
	 * Rebuilds the result table from scratch. Each unit gets a read-only row plus a spacer row,
	 * and the running totals go into a summary row. A null or empty list hides the header and
	 * shows a single placeholder row. Each unit is loaded through setValues(db, mfc), so this call
	 * also changes the unit objects passed in.
	 */
	public void RefreshUnitlist(List<MyRoster_Units> units) {
		int _total_units = 0;
		double _total_tonnage = 0;
		double _total_bv = 0;
		double _total_bv2 = 0;
		int _total_pv = 0;
		
		if (generated_roster.getChildCount()>0) generated_roster.removeAllViews();
		
		
		
		if (units!=null && units.size()>0) {
			
			dialoglayout.findViewById(R.id.genunit_title).setVisibility(View.VISIBLE);
			// Import becomes available once there are units to show.
			if (pozbutton!=null) pozbutton.setEnabled(true);
			
			for (MyRoster_Units s: units) {
				
				// The abbreviation is derived from the numeric type before setValues runs, and it
				// later decides whether the piloting input is shown.
				s.set_unitABR(MFCommon.GetUnitTypeFromNum(s._unittype));
				s.setValues(db, mfc);
				
				// Units whose abbreviation is still null are left out of both the table and the
				// totals.
				if (s!=null && s.get_unitABR()!=null){
					
					_total_tonnage += s._unittonnage;
					_total_bv += (double)s._unitBV1;
					_total_bv2 += (double)s._unitBV2;
					_total_pv += s._pv;
					
					TableRow row = (TableRow) View.inflate(act, R.layout.rosterunit_row, null);
					// The tag is the zero-based row index and the visible number is one-based: the
					// first row gets tag 0 and shows "1".
					row.setTag(_total_units++);
					((TextView)row.findViewById(R.id.rosterunit_nr)).setText(Integer.toString(_total_units));
					
					// Reordering and removal controls are hidden because the generated list is
					// only previewed here.
					row.findViewById(R.id.orderbuttons).setVisibility(View.GONE);
					row.findViewById(R.id.rosterunit_up).setVisibility(View.GONE);
					row.findViewById(R.id.rosterunit_down).setVisibility(View.GONE);
							
					// The "&acute;" and "&uml;" entities become backticks, underscores become
					// spaces and the result is upper-cased, for example "Atlas_AS7-D" becomes
					// "ATLAS AS7-D".
					if (s.get_unitname()!=null) ((TextView)row.findViewById(R.id.rosterunit_name)).setText(s.get_unitname().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase());
					else ((TextView)row.findViewById(R.id.rosterunit_name)).setText("");
					
					// Tonnage is always listed; the cost part ", <amount> CB" is appended only
					// when the cost is positive.
					String _unitparams = MFCommon.dc.format(s.get_unittonnage())+"tons";
					if (s.get_unitcost()>0) _unitparams += ", "+MFCommon.FormatMoney(s.get_unitcost())+" CB";
					((TextView)row.findViewById(R.id.rosterunit_params)).setText(_unitparams);
					
					if (s.get_pilot() != null)	((EditText)row.findViewById(R.id.rosterunit_pilotname)).setText(s.get_pilot());
					else ((EditText)row.findViewById(R.id.rosterunit_pilotname)).setText("");
					((EditText)row.findViewById(R.id.rosterunit_pilotname)).setEnabled(false);
					
					
					// Only gunnery values 0 to 7 select a spinner entry; others leave the spinner
					// at its initial entry.
					if (s.get_gunnery() < 8 && s.get_gunnery() >= 0) ((Spinner)row.findViewById(R.id.rosterunit_gunnery)).setSelection(s.get_gunnery());
					
					if (!s.get_unitABR().equals("B") && !s.get_unitABR().equals("P") && !s.get_unitABR().equals("I")) {
						if (s.get_piloting() < 8 && s.get_piloting() >= 0) ((Spinner)row.findViewById(R.id.rosterunit_piloting)).setSelection(s.get_piloting());
					} else {
						row.findViewById(R.id.rosterunit_pinput).setVisibility(View.INVISIBLE);
					}
					
					// A trooper count of 1 to 6 maps to spinner positions 0 to 5.
					if (s.get_cntperunit() >= 1 && s.get_cntperunit() <= 6) ((Spinner)row.findViewById(R.id.rosterunit_troopers)).setSelection(s.get_cntperunit()-1);
					
					((Spinner)row.findViewById(R.id.rosterunit_gunnery)).setEnabled(false);
					((Spinner)row.findViewById(R.id.rosterunit_piloting)).setEnabled(false);
					((Spinner)row.findViewById(R.id.rosterunit_troopers)).setEnabled(false);
					
					
					// BV1, BV2 and PV each show "N/A" when zero or negative.
					if (s.get_unitActualBV1()>0) ((TextView)row.findViewById(R.id.rosterunit_bv1)).setText(Integer.toString(s.get_unitActualBV1()));
					else ((TextView)row.findViewById(R.id.rosterunit_bv1)).setText("N/A");
					
					if (s.get_unitActualBV2()>0) ((TextView)row.findViewById(R.id.rosterunit_bv2)).setText(Integer.toString(s.get_unitActualBV2()));
					else ((TextView)row.findViewById(R.id.rosterunit_bv2)).setText("N/A");
					
					if (s.get_pv()>0) ((TextView)row.findViewById(R.id.rosterunit_pv)).setText(Integer.toString(s.get_pv()));
					else ((TextView)row.findViewById(R.id.rosterunit_pv)).setText("N/A");
					
					((ImageButton)row.findViewById(R.id.rosterunit_remove)).setVisibility(View.GONE);
					
					generated_roster.addView(row);
					
					// A spacer row follows each unit row, with its own order and remove controls
					// hidden.
					TableRow pm = (TableRow) View.inflate(act, R.layout.rosterunit_emptyrow, null);
					pm.findViewById(R.id.orderbuttons).setVisibility(View.GONE);
					pm.findViewById(R.id.rosterunit_remove).setVisibility(View.GONE);
					generated_roster.addView(pm);
				}
				
				
			}
			
			
			TableRow row2 = (TableRow) View.inflate(act, R.layout.rosterunit_summaryrow, null);
			
			// The plural "s" is added only for more than one unit: three units read "Total of 3
			// <type>s".
			mfc.SetTextField(row2.findViewById(R.id.rosterunit_summaryblock),"Total of "+Integer.toString(_total_units)+" "+MFCommon.getExportType(unittype)+((_total_units>1)?"s":""));
			mfc.SetTextField(row2.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(_total_tonnage)+" tons");
			mfc.SetTextField(row2.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(_total_bv));
			mfc.SetTextField(row2.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(_total_bv2));
			mfc.SetTextField(row2.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(_total_pv));
			generated_roster.addView(row2);
			
			
		} else {
			
			// Reached when the list is null or empty, which includes a parse that produced no
			// units.
			dialoglayout.findViewById(R.id.genunit_title).setVisibility(View.GONE);

			
			TableRow row = (TableRow) View.inflate(act, R.layout.rosterunit_nounitrow, null);
			
			mfc.SetTextField(row.findViewById(R.id.emptyrow_message),":: NO GENERATED UNIT ::");
			
			generated_roster.addView(row);
		}
		
		return;
		
		
	}
	
	
	
	
	
	
	
	/**
	 * Reads the current dialog settings, posts them to the generator service and reduces the reply
	 * to either an error code or the raw roster text. onPreExecute shows the progress dialog, and
	 * onPostExecute reports errors or parses and draws the units. The progressDialog field links
	 * these steps and is dismissed at the end.
	 */
	private class GenerateUnit extends AsyncTask2<String, Void, String> {
    	@Override
    	protected String doInBackground(String... unusedparams) {
    		
    		// This default is what an interrupted request returns.
    		String RETURN_MSG="err:unitgen_failed";
    		String rosterxml="";
    		
    		
    		// Spinner positions index parallel resource value arrays, so each values array must
    		// list entries in the same order as the spinner's display entries.
    		String _gentype = act.getResources().getStringArray(R.array.unitgen_types_values)
    							 [((Spinner)dialoglayout.findViewById(R.id.unitgen_gentype)).getSelectedItemPosition()];
    		
    		// The consists code comes from gencodes, filled in GetUnitGenerator for the same unit
    		// type.
    		String _genconsists = Integer.toString( gencodes.get( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genconsists)).getSelectedItemPosition()));
    		
    		String _genowner = act.getResources().getStringArray(R.array.unitgen_madeby_values)
    						 [((Spinner)dialoglayout.findViewById(R.id.unitgen_genowner)).getSelectedItemPosition()];
    		
    		String _genpoint = act.getResources().getStringArray(R.array.unitgen_point_values)
    						 [((Spinner)dialoglayout.findViewById(R.id.unitgen_genpoint)).getSelectedItemPosition()];
    		
    		String _genbv_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genbv_enabled)).isChecked()?"1":"0";
    		
    		String _genbv = ((TextView)dialoglayout.findViewById(R.id.unitgen_genbv)).getText().toString();
    		
    		String _genbvfield = act.getResources().getStringArray(R.array.unitgen_bv1_bv2_values)
    						 [((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvfield)).getSelectedItemPosition()];
    		
    		String _genbvdiff = act.getResources().getStringArray(R.array.unitgen_percents_values)
    						 [((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff)).getSelectedItemPosition()];
    		
    		String _genbvdiff2 = act.getResources().getStringArray(R.array.unitgen_percents_values)
    				 [((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff2)).getSelectedItemPosition()];
    		
    		String _genmass_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genmass_enabled)).isChecked()?"1":"0";
    		
    		String _genmass = ((TextView)dialoglayout.findViewById(R.id.unitgen_genmass)).getText().toString();

    		String _genmassdiff = act.getResources().getStringArray(R.array.unitgen_percents_values)
    				 [((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff)).getSelectedItemPosition()];
    		
    		String _genmassdiff2 = act.getResources().getStringArray(R.array.unitgen_percents_values)
    				 [((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff2)).getSelectedItemPosition()];
    		
    		String _genfaction_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genfaction_enabled)).isChecked()?"1":"0";
    		
    		// Faction and era ids come from the lists behind the spinners, selected by position.
    		int _localfaction = factions.get ( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genfaction)).getSelectedItemPosition() ).getId();
    		int _localera = eras.get ( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genera)).getSelectedItemPosition() ).getId();
    		
    		// Both ids are sent offset by 10000, so id 5 is sent as "10005".
    		String _genfaction = Integer.toString(_localfaction+10000);
    		String _genera = Integer.toString(_localera+10000);
    		
    		String _genfaction_addconnected = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genfaction_addconnected)).isChecked()?"1":"0";
    		
    		String _gendate_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled)).isChecked()?"1":"0";
    		String _genmindate = ((TextView)dialoglayout.findViewById(R.id.unitgen_genmindate)).getText().toString();
    		String _genmaxdate = ((TextView)dialoglayout.findViewById(R.id.unitgen_genmaxdate)).getText().toString();
    		
    		
    		String _genrating_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genrating_enabled)).isChecked()?"1":"0";
    		String _genrating = act.getResources().getStringArray(R.array.unitgen_ratings_values)
    				[((Spinner)dialoglayout.findViewById(R.id.unitgen_genrating)).getSelectedItemPosition()];
    		
    		// Gunnery and piloting bounds are sent as the selected item id rather than a value
    		// from a resource array.
    		String _genmingun = Long.toString( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmingun)).getSelectedItemId() );
    		String _genmaxgun = Long.toString( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxgun)).getSelectedItemId() );
    		String _genminpil = Long.toString( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genminpil)).getSelectedItemId() );
    		String _genmaxpil = Long.toString( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxpil)).getSelectedItemId() );
    		
    		String _genrepeat = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genrepeat)).isChecked()?"1":"0";
    		///////////////////////////
    		
    		
    		
    		
    		try {
    			
    			MCrypt mcrypt = new MCrypt();
    			// The login value joins the stored login name and the md5 of the stored password
    			// into one string. That string is encrypted with MCrypt, hex-encoded and sent as
    			// "mylogin".
    			String ps = "MFUnitGen_,"+"_"+
   						 mfc.get_PreferenceString("pref_mfloginname")+
   						"_,"+"_"+mcrypt.md5(
   								 mfc.get_PreferenceString("pref_mfpassword")
   								 );
   				String _plainstr = MCrypt.bytesToHex(mcrypt.encrypt(ps));
   				
   				
   				List<NameValuePair> nam = new ArrayList<NameValuePair>(24);
   				nam.add(new BasicNameValuePair("mylogin",_plainstr));
   				
   				
   				nam.add(new BasicNameValuePair("gentype",_gentype));
   				nam.add(new BasicNameValuePair("genconsists",_genconsists));
   				nam.add(new BasicNameValuePair("genowner",_genowner));
   				nam.add(new BasicNameValuePair("genpoint",_genpoint));
   				nam.add(new BasicNameValuePair("genrepeat",_genrepeat));
   				
   				nam.add(new BasicNameValuePair("genbv_enabled",_genbv_enabled));
   				nam.add(new BasicNameValuePair("genbv",_genbv));
   				nam.add(new BasicNameValuePair("genbvfield",_genbvfield));
   				nam.add(new BasicNameValuePair("genbvdiff",_genbvdiff));
   				nam.add(new BasicNameValuePair("genbvdiff2",_genbvdiff2));
   				
   				nam.add(new BasicNameValuePair("genmass_enabled",_genmass_enabled));
   				nam.add(new BasicNameValuePair("genmass",_genmass));
   				nam.add(new BasicNameValuePair("genmassdiff",_genmassdiff));
   				nam.add(new BasicNameValuePair("genmassdiff2",_genmassdiff2));
   				
   				nam.add(new BasicNameValuePair("genfaction_enabled",_genfaction_enabled));
   				nam.add(new BasicNameValuePair("genfaction",_genfaction));
   				nam.add(new BasicNameValuePair("genera",_genera));
   				
   				nam.add(new BasicNameValuePair("gendate_enabled",_gendate_enabled));
   				nam.add(new BasicNameValuePair("genmindate",_genmindate));
   				nam.add(new BasicNameValuePair("genmaxdate",_genmaxdate));
   				
   				nam.add(new BasicNameValuePair("genrating_enabled",_genrating_enabled));
   				nam.add(new BasicNameValuePair("genrating",_genrating));
   				nam.add(new BasicNameValuePair("genmingun",_genmingun));
   				nam.add(new BasicNameValuePair("genmaxgun",_genmaxgun));
   				nam.add(new BasicNameValuePair("genminpil",_genminpil));
   				nam.add(new BasicNameValuePair("genmaxpil",_genmaxpil));
   				
   				// The add-connected checkbox is sent under the key "addconnected", unlike the
   				// gen-prefixed keys above.
   				nam.add(new BasicNameValuePair("addconnected",_genfaction_addconnected));
				
   				
   		        
   		        rosterxml=MFCommon.postData(MFCommon.UNITGEN_WS, nam);
   		     
   		        
   		        
   		        // Later checks override earlier ones. A reply containing "OK" always ends up
   		        // returned whole, even if it also contains an error code. An invalid-user reply
   		        // also invalidates the stored login before returning.
   		        RETURN_MSG=(rosterxml.contains("OK:MFR")?"OK":"err:invalidroster");	
   		        if (rosterxml.contains("err:noroster")) RETURN_MSG = "err:noroster";
   		        if (rosterxml.contains("err:invaliduser")) {
   		        	mfc.InvalidateLoginToMF();		RETURN_MSG = "err:invaliduser";
   		        }
   		        if (rosterxml.contains("OK")) RETURN_MSG = rosterxml;
   		        
    		} catch (InterruptedException e) {
    			return RETURN_MSG;
            } catch (Exception ex2){
            	// Any other failure, including one while reading the controls, is reported as
            	// "err:unknown".
            	return "err:unknown";
            }
    		
    		
    		return RETURN_MSG;
    	}
    	
    	
    	// onPostExecute displays the results of the AsyncTask.
      @Override
      protected void onPostExecute(String result) {
    	  
    	  // When the activity is finishing, only the progress dialog is closed, and only if the
    	  // activity is not yet destroyed; no views are updated.
    	  if (act != null){
	  		  if (act.isFinishing()){
	  			  if (!act.isDestroyed()) progressDialog.dismiss();
	  			  return;
	  		  }
	  	  }
    	  
    	  try {
  	    	
    		  // Each check is independent, so a reply containing several codes produces several
    		  // notices.
    		  if (result.contains("err:invaliduser")) mfc.NotifyUser("Invalid Username or password", act);
    		  
    		  if (result.contains("err:unitgen_failed")) mfc.NotifyUser("Unit generation failed", act);
    		  if (result.contains("err:invalidroster")) mfc.NotifyUser("Generated roster is invalid", act);
    		  if (result.contains("err:unknown")) mfc.NotifyUser("Fatal Error", act);
    		  if (result.contains("err:noroster")) mfc.NotifyUser("No roster can be generated with these parameters. Try to loosen up your restrictions.", act);
    		  
    		  if (result.contains("OK")) {
    			  // The first six characters of the reply are dropped before parsing; the redraw
    			  // then enables Import when units were found.
    			  gen_rosterunit = LoadGeneratedRoster(result.substring(6));
    			  RefreshUnitlist(gen_rosterunit);
    		  }
    		  
    	} catch (Exception e) {
			Log.e("rosterfragment", e.getMessage());
    	} finally {
	      // The progress dialog is dismissed on every path that gets past the finishing check,
	      // including failed parsing.
	      progressDialog.dismiss();
	 	}
      
      }
    	
      
      @Override
    	protected void onPreExecute() {
      	// NOTE: You can call UI Element here.
      	progressDialog = ProgressDialog2.show(act, "", "Generating Unit...");
          // The progress dialog cannot be dismissed by the user, so it stays until onPostExecute
          // closes it.
          progressDialog.setCancelable(false);
          progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      }
    }
	
	
	
	
	/**
	 * Shows the help text from a raw HTML resource in its own dialog; any failure while loading or
	 * showing it produces a short notice instead.
	 */
	public void OpenUnitGenHelp (){
		
		try {
			View layout = LayoutInflater.from(act).inflate(R.layout.unitgen_help, null);
			TextView _output = ((TextView)layout.findViewById(R.id.help_text));
			_output.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.unitgen_help)));
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the help text into clickable links.
			Linkify.addLinks(_output, Linkify.ALL);
			
			
			AlertDialog.Builder help_builder = mfc.getDialogBuilder();
	    	help_builder.setTitle("Unit Generator Help");
	    	help_builder.setView(layout);
	    	help_builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
	 			
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	 				dialog.dismiss();
		 		}
	 		});
	    	help_builder.show();
		} catch (Exception _ex) {
			mfc.NotifyUser_Short("FATAL: Cannot show help", act);
			
		}
	}
	
	
}
