/*
 * Binds values and lists into Android editor widgets (spinners, autocomplete fields, checkboxes,
 * text views) and builds equipment rows that are inflated from layouts and appended to a
 * LinearLayout. Instance methods use the stored Context and forward to static overloads that take
 * an explicit Context. Lists come either from the caller or from
 * DatabaseHandler.getGeneralAdapter, keyed by a source string. Each Add*Row method returns the
 * row's view id, which the matching get/set methods pass to findViewById, so those calls need an
 * id returned for the same layout. Listeners forward user edits to small callback interfaces, and
 * spinner rows keep their last value in the spinner tag to filter out repeat selections.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class MFEditorHelper {
	
	/**
	 * Used by instance methods to build adapters and inflate rows; the static overloads take their
	 * own Context instead.
	 */
	Context ctx;
	
	public MFEditorHelper(Context ctx){
		this.ctx = ctx;
	}
	
	/**
	 * Passes a null custom list, so the items are loaded from DatabaseHandler for SrcName.
	 */
	public void SetCustomSpinner_w_Datasource(String SrcName, View thespinner, String val){
		SetCustomSpinner_w_Datasource(SrcName, thespinner, val, null, ctx);
	}

	public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String val, List<String> items){
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, items, R.layout.mecheditor_spinner_item, ctx);
	}

	public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View thespinner, String val, List<String> items){
		// Same as the marquee variant except for the row layout resource given to the adapter.
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, items, R.layout.mecheditor_spinner_item_nomarquee, ctx);
	}


	public void SetCustomSpinner_w_Datasource(String SrcName, View thespinner, String val, List<IdValuePair> customList){
		SetCustomSpinner_w_Datasource(SrcName, thespinner, val, customList, ctx);
	}

	public static void SetCustomSpinner_w_Datasource(String SrcName, View thespinner, String val, Context ctx) {
		SetCustomSpinner_w_Datasource(SrcName, thespinner, val, null, ctx);
		
	}
	
	/**
	 * Loads the items from DatabaseHandler for the given source, then lets the caller choose the
	 * row layout, unlike the customList overload, whose layout is fixed.
	 */
	public static void SetCustomSpinner_w_Datasource(String SqlorBook, View thespinner, String val, int SpinnerRowLayoutID, Context ctx) {
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, DatabaseHandler.getGeneralAdapter(SqlorBook), SpinnerRowLayoutID, ctx);
	}

	public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String val, List<String> items, int SpinnerRowLayoutID){
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, items, SpinnerRowLayoutID, ctx);
	}

	public static void SetCustomSpinner_w_SimpleDatasource(View thespinner, String val, List<String> items, Context ctx){
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, items, R.layout.mecheditor_spinner_item, ctx);
	}

	/**
	 * Replaces the spinner's adapter and then selects the item equal to val, passing false so the
	 * change is not animated. The loop does not break, so with duplicates the last match wins:
	 * items ["1","2","2"] and val "2" select index 2. An empty val, or no match, leaves the
	 * spinner on the adapter's default position. A null val throws inside the try and is
	 * swallowed, so nothing is selected. The Spinner cast sits outside the try, so a view of
	 * another type throws to the caller.
	 */
	public static void SetCustomSpinner_w_SimpleDatasource(View thespinner, String val, List<String> items, int SpinnerRowLayoutID, Context ctx){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, SpinnerRowLayoutID, items);
		((Spinner) thespinner).setAdapter(adapter);
		try{
			if (val.length() > 0){
				for (int i=0; i<items.size(); i++){
					if(items.get(i).equals(val)){((Spinner) thespinner).setSelection(i, false);}
				}
			}
		}catch(Exception ex){}
	}
	/**
	 * When customList is given, only each pair's value text is shown, so spinner positions follow
	 * customList order and the ids are not kept in the adapter. Selection by val follows the same
	 * rules as the simple overload.
	 */
	public static void SetCustomSpinner_w_Datasource(String SqlorBook, View thespinner, String val, List<IdValuePair> customList, Context ctx) {
		// Replaced with the DatabaseHandler result when customList is null.
		List<String> items = new ArrayList();
		ArrayAdapter<String> datalist = null;
		
		if(customList==null){
			items = DatabaseHandler.getGeneralAdapter(SqlorBook);
			datalist = new ArrayAdapter<String>(ctx, R.layout.mecheditor_spinner_item, items);			
		}else{
			for (IdValuePair pair : customList) {
				items.add(pair.getValue());
			}
			datalist = new ArrayAdapter<String>(ctx, R.layout.mecheditor_spinner_item, items);
		}
		
		((Spinner) thespinner).setAdapter(datalist);		
		
		try{
			if (val.length() > 0){
				for (int i=0; i<items.size(); i++){
					if(items.get(i).equals(val)){
						((Spinner) thespinner).setSelection(i, false);
					}
				}
			}
		}catch(Exception ex){}
	}
	
	public void SetCustomAcField_w_Datasource(String SrcName, View thespinner, String val, List<String> simpleList) {
		SetCustomAcField_w_Datasource(SrcName, thespinner, val, simpleList, ctx);
	}


	/**
	 * Configures an AutoCompleteTextView that opens its full suggestion list on touch and on
	 * gaining focus, and filters after one typed character.
	 */
	public static void SetCustomAcField_w_Datasource(String SrcName, final View thespinner, String val, List<String> simpleList, Context ctx) {
		ArrayAdapter<String> datalist = null;
		
		// A null simpleList means the suggestions come from DatabaseHandler for SrcName; otherwise
		// SrcName is not read.
		if(simpleList==null){
			List<String> items = DatabaseHandler.getGeneralAdapter(SrcName);
			datalist = new ArrayAdapter<String>(ctx, R.layout.mecheditor_spinner_item, items);			
		}else{
			datalist = new ArrayAdapter<String>(ctx, R.layout.mecheditor_spinner_item, simpleList);
		}
		
		AutoCompleteTextView thefield = (AutoCompleteTextView) thespinner;
		thefield.setAdapter(datalist);
		// The initial text is set directly and does not have to be one of the suggestions.
		thefield.setText(val);
		thespinner.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
				try {
		            ((AutoCompleteTextView) thespinner).showDropDown();
		            thespinner.requestFocus();
				} catch (Exception e) { }
	            // Returning false lets the field still handle the touch itself, for example
	            // placing the cursor.
	            return false;
	        }
	    });
		thefield.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
    				try {
			            ((AutoCompleteTextView) v).showDropDown();
					} catch (Exception e) { }
                } 
            }
        });
		// With a threshold of 1, filtering starts after the first typed character.
		thefield.setThreshold(1);
	}

	public void SetCustomAcField_w_SimpleDatasource(View thespinner, String val, List<String> simpleList) {
		// The empty source name is never read, because a non-null simpleList takes precedence; if
		// simpleList is null, the empty string is passed to DatabaseHandler.
		SetCustomAcField_w_Datasource("", thespinner, val, simpleList, ctx);
	}

	public static void SetCustomAcField_w_SimpleDatasource(View thespinner, String val, List<String> simpleList, Context ctx) {		
		SetCustomAcField_w_Datasource("", thespinner, val, simpleList, ctx);
	}

	public static void SetField(View thefield, String val){
		((EditText) thefield).setText(val);
	}
	public static void SetTextField(View thefield, String val){
		((TextView) thefield).setText(val);
	}
	/**
	 * Sets the checkbox label, not its checked state; SetCheckbox does that.
	 */
	public static void SetField_Checkbox(View thefield, String val){
		((CheckBox) thefield).setText(val);
	}
	public static void SetCheckbox(View thefield, boolean val){
		((CheckBox) thefield).setChecked(val);
	}
	
	/**
	 * Matches val against the toString of each item in whatever adapter is already set, so it must
	 * follow one of the SetCustomSpinner_w_* calls. With no match, the current selection stays. A
	 * spinner without an adapter throws inside the try and is left unchanged.
	 */
	public static void SetCustomSpinner(View thespinner, String val){
			SpinnerAdapter g = ((Spinner) thespinner).getAdapter();
		try{
			for (int i=0; i<g.getCount();i++){
				if(g.getItem(i).toString().equals(val)){
					((Spinner) thespinner).setSelection(i, false);
				}
			}
		}catch(Exception ex){}
	}
	public static void SetCustomAcField(View thespinner, String val){
			((AutoCompleteTextView) thespinner).setText(val);
	}
	/**
	 * Scans the entries linearly and returns the first key whose value equals value, or null if
	 * there is none. For maps without a defined order, such as HashMap, which key is returned for
	 * a duplicated value is unspecified. A null value throws, because equals is called on it.
	 */
	public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
	    for (Map.Entry<T, E> entry : map.entrySet()) {
	        if (value.equals(entry.getValue())) {
	            return entry.getKey();
	        }
	    }
	    return null;
	}

	///getter and setter definitions  
	public static boolean getSimpleEquipmentChecked(LinearLayout layout, int equipmentrowID){ 
		// A row that is not VISIBLE counts as unchecked, whatever its checkbox holds.
		return (layout.findViewById(equipmentrowID).getVisibility() == View.VISIBLE &&
				((CheckBox)layout.findViewById(equipmentrowID).findViewById(R.id.eq_name)).isChecked()); 
	}
	
	/**
	 * Rows that are INVISIBLE or GONE are left untouched. A null or empty crits hides the crits
	 * cell with INVISIBLE, so the cell keeps its space in the row.
	 */
	public void setSimpleEquipment(LinearLayout layout, int equipmentrowID, boolean value, String crits, String mass){ 
		if (layout.findViewById(equipmentrowID).getVisibility() == View.VISIBLE){ 
			SetCheckbox(layout.findViewById(equipmentrowID).findViewById(R.id.eq_name), value);
			
			if(crits!=null && crits.length()>0){
				layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits_cell).setVisibility(View.VISIBLE);
				SetTextField(layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits), crits);
			}else{
				layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits_cell).setVisibility(View.INVISIBLE);
			}
			
			SetTextField(layout.findViewById(equipmentrowID).findViewById(R.id.eq_mass), mass);
		} 
	}
	
	/**
	 * GONE takes the row out of the layout. The getters then report it as unchecked, as 0, or as
	 * "N/A".
	 */
	public void setSimpleEquipmentVisible(LinearLayout layout, int equipmentrowID, boolean value){
		layout.findViewById(equipmentrowID).setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	public boolean getSimpleEquipmentVisibility(LinearLayout layout, int equipmentrowID){
		return layout.findViewById(equipmentrowID).getVisibility() == View.VISIBLE;
	}
	
	public void setSimpleEquipmentEnabled(LinearLayout layout, int equipmentrowID, boolean value){
		layout.findViewById(equipmentrowID).findViewById(R.id.eq_name).setEnabled(value);
	}
	
	/**
	 * Receives the new checked state whenever the row's checkbox is toggled.
	 */
	interface OnChange_Response{
		void HandleResponse(boolean value_sel);
	}
	/**
	 * The checked state is set before the listener is attached, so the initial value does not
	 * reach the callback.
	 */
	public int AddSimpleEquipmentRow(LinearLayout layout, int id, String tag, String name, String crits, String mass, boolean value, boolean autoresize, final OnChange_Response callback){
		final LinearLayout eqrow = (LinearLayout) View.inflate(ctx, R.layout.aero_equipmentrow, null);
		
        ((CheckBox)eqrow.findViewById(R.id.eq_name)).setText(name);
		SetCheckbox(eqrow.findViewById(R.id.eq_name), value);

		// Here only null hides the crits cell; an empty string shows an empty cell.
		if(crits==null){
			eqrow.findViewById(R.id.eq_crits_cell).setVisibility(View.INVISIBLE);
		}else{
			eqrow.findViewById(R.id.eq_crits_cell).setVisibility(View.VISIBLE);
			SetTextField(eqrow.findViewById(R.id.eq_crits), crits);
		}
		
		SetTextField(eqrow.findViewById(R.id.eq_mass), mass);
        
        ((CheckBox)eqrow.findViewById(R.id.eq_name)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				callback.HandleResponse(isChecked);
			}
		});
     
        // -1 asks for a generated id; any other value is used as given and should be unique within
        // the layout for later lookups.
        if(id==-1){id = ViewCompat.generateViewId();}
        eqrow.setId(id);
    	eqrow.setTag(tag);
    	layout.addView(eqrow);
    	return id;		
	}
	
	///getter and setter definitions
	public int getNumberedEquipmentValue(LinearLayout layout, int equipmentrowID){
		// A visible row returns the selected number, or -1 if nothing is selected or the text is
		// not an integer. A hidden row returns 0, so callers can tell hidden from unreadable.
		if (layout.findViewById(equipmentrowID).getVisibility() == View.VISIBLE){
			int pickednumber = -1;
			try{
					pickednumber = Integer.parseInt(((Spinner) layout.findViewById(equipmentrowID).findViewById(R.id.eq_number)).getSelectedItem().toString());
			}catch(Exception ex){}
			
			return pickednumber;
		}else{
			return 0;
		}
	}
	
	/**
	 * The number is matched as its decimal text. A value outside the row's min..max range leaves
	 * the selection as it was.
	 */
	public void setNumberedEquipment(LinearLayout layout, int equipmentrowID, int value, String crits, String mass){
		if (layout.findViewById(equipmentrowID).getVisibility() == View.VISIBLE){ 
			SetCustomSpinner(layout.findViewById(equipmentrowID).findViewById(R.id.eq_number), Integer.toString(value));

			if(crits!=null){
				layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits_cell).setVisibility(View.VISIBLE);
				SetTextField(layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits), crits);
			}else{
				layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits_cell).setVisibility(View.INVISIBLE);
			}

			SetTextField(layout.findViewById(equipmentrowID).findViewById(R.id.eq_mass), mass);
		}
	}
	/**
	 * Receives the newly selected number, only when it differs from the previous one.
	 */
	interface OnNumber_Response{
		void HandleResponse(int number_sel);
	}
	/**
	 * The number spinner offers every integer from minnumber to maxnumber inclusive: 0..4 gives
	 * "0" to "4", and minnumber greater than maxnumber gives an empty list. desc must not be null,
	 * because its length is read.
	 */
	public int AddNumberedEquipmentRow(LinearLayout layout, int id, String tag, String label, String desc, String crits, String mass, int minnumber, int maxnumber, int defaultnumber, boolean autoresize, final OnNumber_Response callback){
		final LinearLayout eqrow = (LinearLayout) View.inflate(ctx, R.layout.aero_equipmentrow_numbered, null);
		
		if(desc.length()>0){eqrow.findViewById(R.id.eq_desc_row).setVisibility(View.VISIBLE);SetTextField(eqrow.findViewById(R.id.eq_desc), desc);}else{eqrow.findViewById(R.id.eq_desc_row).setVisibility(View.GONE);}
        
		SetTextField(eqrow.findViewById(R.id.eq_label), label);

		List<String> items = new ArrayList<String>();
		for(int i=minnumber; i<=maxnumber; i++){items.add(Integer.toString(i));}

		// The default is selected only if it falls inside the range.
		SetCustomSpinner_w_SimpleDatasource(eqrow.findViewById(R.id.eq_number), Integer.toString(defaultnumber), items);
		
		if(crits==null){
			eqrow.findViewById(R.id.eq_crits_cell).setVisibility(View.INVISIBLE);
		}else{
			eqrow.findViewById(R.id.eq_crits_cell).setVisibility(View.VISIBLE);
			SetTextField(eqrow.findViewById(R.id.eq_crits), crits);
		}

		SetTextField(eqrow.findViewById(R.id.eq_mass), mass);
		
        ((Spinner)eqrow.findViewById(R.id.eq_number)).setTag(Integer.toString(defaultnumber));
        
        ((Spinner)eqrow.findViewById(R.id.eq_number)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// The tag holds the last value seen, and it is preset to the default so that the
            	// spinner's first selection event does not call back. The callback fires only when
            	// the selected text differs from the tag, and the tag is updated afterwards. For
            	// example, with tag "2", picking "3" calls back with 3 and stores "3"; selecting
            	// "3" again does nothing. Selection changes made through setNumberedEquipment pass
            	// through the same check.
            	try{
            		if(parent.getTag()!=null && !parent.getTag().toString().equals(parent.getSelectedItem().toString())){
            			callback.HandleResponse(Integer.parseInt(parent.getSelectedItem().toString()));
            		}
            		parent.setTag(parent.getSelectedItem().toString());
            	}catch(Exception ex){}
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });
     

        // -2 also hides the separator view, and any negative id is then replaced by a generated
        // one; with -1 the separator stays.
        if(id==-2){eqrow.findViewById(R.id.hr).setVisibility(View.GONE);}
        if(id<0){id = ViewCompat.generateViewId();}
        eqrow.setId(id);
    	eqrow.setTag(tag);
    	layout.addView(eqrow);
    	return id;
	}

	///////////////////////////////////
	//// options
	///////////////////////////////////
	public String getOptionEquipmentValue(LinearLayout layout, int equipmentrowID){
		if (layout.findViewById(equipmentrowID).getVisibility() == View.VISIBLE){
			// "N/A" is also returned when reading the selection throws, for example when nothing
			// is selected.
			String pickedoption = "N/A";
			try{
					pickedoption = ((Spinner) layout.findViewById(equipmentrowID).findViewById(R.id.eq_number)).getSelectedItem().toString();
			}catch(Exception ex){}
			
			return pickedoption;
		}else{
			return "N/A";
		}
	}
	
	/**
	 * The checkbox state drives whether the option spinner is enabled. Unchecking disables the
	 * spinner but keeps its selection.
	 */
	public void setOptionEquipment(LinearLayout layout, int equipmentrowID, boolean value, String option, String crits, String mass){
		if (layout.findViewById(equipmentrowID).getVisibility() == View.VISIBLE){ 
			SetCheckbox(layout.findViewById(equipmentrowID).findViewById(R.id.eq_name), value);
			SetCustomSpinner(layout.findViewById(equipmentrowID).findViewById(R.id.eq_number), option);

			if(crits!=null){
				layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits_cell).setVisibility(View.VISIBLE);
				SetTextField(layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits), crits);
			}else{
				layout.findViewById(equipmentrowID).findViewById(R.id.eq_crits_cell).setVisibility(View.INVISIBLE);
			}

			SetTextField(layout.findViewById(equipmentrowID).findViewById(R.id.eq_mass), mass);

			if(value){
				layout.findViewById(equipmentrowID).findViewById(R.id.eq_number).setEnabled(true);
			}else{
				layout.findViewById(equipmentrowID).findViewById(R.id.eq_number).setEnabled(false);
			}
		}
	}
	/**
	 * Receives the selected option text, or an empty string when the row's checkbox changes.
	 */
	interface OnOption_Response{
		void HandleResponse(String option_sel);
	}
	/**
	 * Reuses the numbered row layout: the description row is shown but its text is hidden, and the
	 * checkbox eq_name is shown. options must not be null, since it is wrapped with Arrays.asList.
	 */
	public int AddOptionEquipmentRow(LinearLayout layout, int id, String tag, String label, String name, String crits, String mass, String[] options, String defaultoption, boolean value, boolean autoresize, final OnOption_Response callback){
		final LinearLayout eqrow = (LinearLayout) View.inflate(ctx, R.layout.aero_equipmentrow_numbered, null);
		
		eqrow.findViewById(R.id.eq_desc_row).setVisibility(View.VISIBLE);
		eqrow.findViewById(R.id.eq_desc).setVisibility(View.GONE);
		eqrow.findViewById(R.id.eq_name).setVisibility(View.VISIBLE);
		((CheckBox)eqrow.findViewById(R.id.eq_name)).setText(name);
        
		SetTextField(eqrow.findViewById(R.id.eq_label), label);

		SetCustomSpinner_w_SimpleDatasource(eqrow.findViewById(R.id.eq_number), defaultoption, Arrays.asList(options));
		
		if(crits==null){
			eqrow.findViewById(R.id.eq_crits_cell).setVisibility(View.INVISIBLE);
		}else{
			eqrow.findViewById(R.id.eq_crits_cell).setVisibility(View.VISIBLE);
			SetTextField(eqrow.findViewById(R.id.eq_crits), crits);
		}

		SetTextField(eqrow.findViewById(R.id.eq_mass), mass);

		// Set before the listener is attached, so the initial checked state does not call back.
		SetCheckbox(eqrow.findViewById(R.id.eq_name), value);

        ((CheckBox)eqrow.findViewById(R.id.eq_name)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The empty string carries no checked state, so the receiver has to read the
				// checkbox, for example through getSimpleEquipmentChecked.
				callback.HandleResponse("");
			}
		});
		
        ((Spinner)eqrow.findViewById(R.id.eq_number)).setTag(defaultoption);
        
        ((Spinner)eqrow.findViewById(R.id.eq_number)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	try{
            		// Same tag filter as the numbered row, starting from defaultoption, so only a
            		// real change of option calls back.
            		if(parent.getTag()!=null && !parent.getTag().toString().equals(parent.getSelectedItem().toString())){
            			callback.HandleResponse(parent.getSelectedItem().toString());
            		}
            		parent.setTag(parent.getSelectedItem().toString());
            	}catch(Exception ex){}
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });
     

        // As in the numbered row, -2 hides the separator, and any negative id gets a generated
        // one.
        if(id==-2){eqrow.findViewById(R.id.hr).setVisibility(View.GONE);}
        if(id<0){id = ViewCompat.generateViewId();}
        eqrow.setId(id);
    	eqrow.setTag(tag);
    	layout.addView(eqrow);
    	return id;
	}
}
