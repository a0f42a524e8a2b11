/*
 * Builds and shows a dialog for choosing units from the database, then hands the choice to a
 * UnitSelector_Response callback. The constructor only stores the activity, database and MFCommon
 * helper. GetUnitSelector inflates the layout, sets up the search, ordering, count and skill
 * controls, shows the dialog and loads the first list. RefreshMechlist refills the shared allmechs
 * list that the UnitSelectorAdapter displays. With maxselected of 1 a tap on a row returns at
 * once; above 1 the rows get checkboxes and a Select button collects the checked records. The
 * search keyword and skills are saved per unit type and restored on the next open.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnitSelector implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Receives the chosen unit ids, the unit count (1 when counting is off) and the gunnery and
	 * piloting skills (4 and 5 when skills are off); it is called only when a selection completes,
	 * never on Cancel.
	 */
	interface UnitSelector_Response 
    { void HandleResponse(List<Integer> unit_ids, int unitnum, int gskill, int pskill); } 
	
    AutoCompleteTextView searchbox;
    ListView mechlist;
    RelativeLayout loadingprogressbar;
    ImageView clearsearch, dosearch, orderby_forward;
    Spinner browse_orderby, unitcount, gunnery, piloting;
    TextView selection_counter;
    AlertDialog this_dialog;
    /**
     * The same list object is handed to the adapter, so RefreshMechlist clears and refills it in
     * place rather than replacing it, which keeps the adapter pointing at current data.
     */
    List<MechRecord> allmechs;
    String unittype, orderbystr, title, where_extra;
    UnitSelectorAdapter usa;
    List<String> mechnames, favs;
    DatabaseHandler db;
    UnitSelector_Response response_function;
    Activity act;
    MFCommon mfc;
    /**
     * Decides the selection mode: 1 means tap-to-pick and close, anything above 1 means checkboxes
     * with a cap of this many, confirmed by the Select button.
     */
    int maxselected = 1;
    boolean dontshowinvalid, customs_enabled, superheavies_enabled, 
    	count_enabled, tripods_enabled, skills_enabled;
    /**
     * Sort direction passed to getUnits; true shows the down arrow, and since the field lives on
     * the instance it keeps its value across dialogs opened from the same selector.
     */
    boolean orderbyfrw = true;
    int utype;
    
    /**
     * Views are only created in GetUnitSelector, so RefreshMechlist must not be called before it
     * (searchbox would still be null).
     */
    public UnitSelector(Activity activity, DatabaseHandler database, MFCommon mfCommon)
    {
    	act = activity;
    	db = database;
    	mfc = mfCommon;
    	orderbystr = "";
    }
    
    // Unit types that have no piloting skill
    public static String NO_P_SKILL_UNITTYPES[] = {"I", "B", "P"};
    
    /**
     * utype, customs_enabled, where_extra, superheavies_enabled and tripods_enabled are only
     * stored and passed unchanged to the database queries, so their meaning is decided by
     * DatabaseHandler.
     */
    public void GetUnitSelector(String newtitle, String newunittype, int utype, 
    		boolean customs_enabled, int maxselected, String where_extra, 
    		boolean superheavies_enabled, boolean tripods_enabled, boolean count_enabled, boolean skills_enabled, 
    		List<String> favs, UnitSelector_Response callback_function) {
    	
    	this.unittype = newunittype;
    	this.utype = utype;
    	
    	this.customs_enabled = customs_enabled;
        
    	this.where_extra = where_extra;
    	
        response_function = callback_function;
        
        this.maxselected = maxselected;
        
        // Read once per opening; both the autocomplete names and every later refresh use this same
        // value.
        dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
        
        this.superheavies_enabled = superheavies_enabled;
        
        this.tripods_enabled = tripods_enabled;
        
        this.count_enabled = count_enabled;    
        
        this.skills_enabled = skills_enabled;
        
        this.favs = favs;
        
        LinearLayout ll = (LinearLayout) 
    			act.getLayoutInflater().inflate(
    			R.layout.unitselector, null);
        
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle(newtitle);
        
        // Falls back to a fresh handler when none was supplied, so the queries below always have a
        // database.
        if (db == null)
                db = new DatabaseHandler(act);
        searchbox = (AutoCompleteTextView) ll.findViewById(R.id.searchbox);
        clearsearch = (ImageView) ll.findViewById(R.id.clearsearch);
        dosearch = (ImageView) ll.findViewById(R.id.dosearch);
        mechlist = (ListView) ll.findViewById(R.id.mechlist);
        loadingprogressbar = (RelativeLayout) ll.findViewById(R.id.loadingprogressbar);
        
        browse_orderby = (Spinner) ll.findViewById(R.id.browse_orderby);
        orderby_forward = (ImageView) ll.findViewById(R.id.orderby_forward);
        
        unitcount = (Spinner) ll.findViewById(R.id.unitcount);
        gunnery = (Spinner) ll.findViewById(R.id.gunnery);
        piloting = (Spinner) ll.findViewById(R.id.piloting);
        
        selection_counter = (TextView) ll.findViewById(R.id.selection_counter);
        selection_counter.setVisibility(View.GONE);
        
        if (count_enabled)
        {
        	ll.findViewById(R.id.unitcount_cell).setVisibility(View.VISIBLE);
        	
        	// Holds "1" to "5"; the count is recovered as 1 plus the selected position, e.g. "3"
        	// sits at position 2 and gives untn 3.
        	List<String> nums = new ArrayList<String>();
        	for (int x=1;x<6;x++)
        		nums.add(Integer.toString(x));
            mfc.SetCustomSpinner_w_SimpleDatasource_nomarquee(
    		        unitcount, "1", nums);
        }
        else
        	ll.findViewById(R.id.unitcount_cell).setVisibility(View.GONE);
        
        if (skills_enabled)
        {
        	ll.findViewById(R.id.g_cell).setVisibility(View.VISIBLE);
        	
        	List<String> skills = new ArrayList<String>();
        	// Holds "0" to "7", so a spinner position equals its skill value, which is why the
        	// click handlers use getSelectedItemPosition directly as the skill.
        	for (int x=0;x<8;x++)
            	skills.add(Integer.toString(x));
        	
        	// Restores the last skill saved under a key such as unittype + "_gskill", falling back
        	// to 4 for gunnery and 5 for piloting when nothing was stored.
        	String gskill = this.mfc.get_PreferenceString(this.unittype + "_gskill");
        	if (gskill.length() < 1) gskill = "4";
        	
        	String pskill = this.mfc.get_PreferenceString(this.unittype + "_pskill");
        	if (pskill.length() < 1) pskill = "5";
        	
            mfc.SetCustomSpinner_w_SimpleDatasource_nomarquee(
        		        gunnery, gskill, skills);
            
            if (!Arrays.asList(NO_P_SKILL_UNITTYPES).contains(newunittype))
            {
            	ll.findViewById(R.id.p_cell).setVisibility(View.VISIBLE);
            	
                skills = new ArrayList<String>();
            	for (int x=0;x<8;x++)
                	skills.add(Integer.toString(x));
	            mfc.SetCustomSpinner_w_SimpleDatasource_nomarquee(
	    		        piloting, pskill, skills);
            }
            else
            	ll.findViewById(R.id.p_cell).setVisibility(View.GONE);
        }
        else
        {	
        	ll.findViewById(R.id.g_cell).setVisibility(View.GONE);
        	ll.findViewById(R.id.p_cell).setVisibility(View.GONE);
        }
        
        // Starts from the first ordering string; once the user picks an entry, the listener
        // replaces it with unitselector_orderbystrs at the chosen position, so that array must
        // line up with unitselector_ordernames.
        this.orderbystr = DatabaseHandler.orderbystrs[0];
        mfc.SetCustomSpinner_w_SimpleDatasource_nomarquee(
		        browse_orderby, this.orderbystr, 
		        Arrays.asList(DatabaseHandler.unitselector_ordernames));
        
        browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) 
            {
            	orderbystr = DatabaseHandler.unitselector_orderbystrs[position];
                RefreshMechlist();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // Each tap flips the direction, swaps the arrow to match and reloads the list.
        orderby_forward.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				orderbyfrw = !orderbyfrw;
				orderby_forward.setImageResource(orderbyfrw ? R.drawable.arrow_down : R.drawable.arrow_up);
				RefreshMechlist();
			}});
        
        // Sets the arrow for the current direction, which may already be reversed from an earlier
        // opening.
        orderby_forward.setImageResource(orderbyfrw ? R.drawable.arrow_down : R.drawable.arrow_up);
    	
    	allmechs = new ArrayList<MechRecord>();
    	allmechs.clear();
        usa = new UnitSelectorAdapter(act, R.layout.unitlist_item,
                allmechs, maxselected);
        mechlist.setAdapter(usa);
        // In single mode a tap on a row is the whole selection; in multi mode no row listener is
        // set and the checkboxes drive selection instead.
        if (maxselected == 1)
    	mechlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(
                AdapterView<?> arg0, View arg1, int pos,
                long id) 
            {
            	List<Integer> SelectedUnits = new ArrayList<Integer>();
            	
            	SelectedUnits.add(allmechs.get(pos)._id);
            	
            	int untn = 1;
            	if (count_enabled)
            		untn = 1 + unitcount.getSelectedItemPosition();
            	
            	int gskill = 4; // default
            	int pskill = 5; // default;
            	if (skills_enabled)
            	{
            		gskill = gunnery.getSelectedItemPosition();
            		if (!Arrays.asList(NO_P_SKILL_UNITTYPES).contains(unittype))
            			pskill = piloting.getSelectedItemPosition();
            		
            		// Stores the numeric positions; when the piloting spinner is hidden the
            		// default 5 is written as the piloting skill.
            		mfc.set_PreferenceString(
            				unittype+"_gskill",Integer.toString(gskill));
            		
            		mfc.set_PreferenceString(
            				unittype+"_pskill",Integer.toString(pskill));
            	}
            	
            	
            	// Writes the skills again from the spinner texts and saves the search keyword.
            	SavePrefs();
            	
                // toArray with a one-element array fills that array and wraps it, so the callback
                // always gets exactly one id here.
                response_function.HandleResponse(Arrays.asList(SelectedUnits.toArray(new Integer[1])), 
                		untn, gskill, pskill);
                
                // Dismissed only after the callback returns, using the dialog stored from
                // builder.show().
                this_dialog.dismiss();
            }
        });
    	
    	// populate the mechnames
        mechnames = db.getUnitNames(newunittype, utype, customs_enabled, where_extra, 
        		dontshowinvalid, superheavies_enabled, tripods_enabled);
        // create adapter for that
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(act,
                android.R.layout.simple_list_item_1, mechnames);
        // set adapter on the textview - autocomplete
        searchbox.setAdapter(adapter);
        // Suggestions start after a single typed character.
        searchbox.setThreshold(1);
        
        // Restores the keyword saved for this unit type; an empty value leaves the box blank.
        String keyword = mfc.get_PreferenceString(newunittype+"_keyword");
        if (keyword.length() > 0)
        mfc.SetCustomAcField(searchbox, keyword);
        
        // Only Enter key-down runs a search and is consumed; returning false for other keys lets
        // normal typing go through.
        searchbox.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    RefreshMechlist();    
                	return true;
                }
                return false;
        } } );
        
        searchbox.setError(null);
        // Closing the suggestion dropdown, including after picking a name, reruns the search with
        // the current text.
        searchbox.setOnDismissListener(new AutoCompleteTextView.OnDismissListener(){ 
        	@Override 
        	public void onDismiss() { RefreshMechlist(); }
        	});
    	searchbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        	{
    	        
    	        // The keyboard's send action also triggers a search; other editor actions fall
    	        // through unhandled.
    	        if (actionId == EditorInfo.IME_ACTION_SEND)
    	        {
    	        	RefreshMechlist();
    	        	return true;
    	        }
    	        
    	        return false;
        	}
    	    }
    	);
        
        dosearch.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		RefreshMechlist();
        }});
        
        clearsearch.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Emptying the box and reloading brings back the full unfiltered list.
        		searchbox.setText("");
        		RefreshMechlist();
        }});
        
        builder.setView(ll);
        
        // The Select button exists only in multi mode; it reads the selected flag the adapter sets
        // on each record in allmechs.
        if (maxselected > 1)
	        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	try {
                	List<Integer> SelectedUnits = new ArrayList<Integer>();
                	
                	for (MechRecord entry : allmechs)
                		if (entry.selected)
                    		SelectedUnits.add(entry._id);
                	
                	int untn = 1;
                	if (count_enabled)
                		untn = 1 + unitcount.getSelectedItemPosition();
                	
                	int gskill = 4; // default
                	int pskill = 5; // default;
                	if (skills_enabled)
                	{
                		gskill = gunnery.getSelectedItemPosition();
                		if (!Arrays.asList(NO_P_SKILL_UNITTYPES).contains(unittype))
                			pskill = piloting.getSelectedItemPosition();
                		
                		mfc.set_PreferenceString(
                				unittype+"_gskill",Integer.toString(gskill));
                		
                		mfc.set_PreferenceString(
                				unittype+"_pskill",Integer.toString(pskill));
                	}
                	
                	SavePrefs();
                	
                    response_function.HandleResponse(SelectedUnits, 
                    		untn, gskill, pskill);
                	
                	} catch (Exception ex) { ex.printStackTrace(); }
                }
            });
        
        // Cancel neither calls back nor saves preferences.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
    	
        this_dialog = builder.show();
        
        // get initial contents
        RefreshMechlist();
    }
    
    /**
     * The keyword is read first, then the query and list rebuild run through runOnUiThread, which
     * executes immediately when already on the UI thread, so the progress bar and hidden list
     * cover the time the query takes.
     */
    public void RefreshMechlist()
    {
    	loadingprogressbar.setVisibility(View.VISIBLE);
    	final String keywords = searchbox.getText().toString();
    	act.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
			try {
				mechlist.setVisibility(View.GONE);
                
    	  		// Refilling the shared list in place and notifying keeps the adapter in step with
    	  		// each added record.
    	  		allmechs.clear();
    	  		for (MechRecord mr : 
    	  			db.getUnits(unittype, utype, customs_enabled, keywords, where_extra, orderbystr, 
    	  					orderbyfrw, dontshowinvalid, superheavies_enabled, 
    	  					tripods_enabled, favs))
    	  		{
    	  			allmechs.add(mr);
    	  			usa.notifyDataSetChanged();
    	  		}
    	  		
    	  		int num = allmechs.size();
    	  	          	
                		loadingprogressbar.setVisibility(View.GONE);
                		mechlist.setVisibility(View.VISIBLE);
				} catch (Exception ex){
					loadingprogressbar.setVisibility(View.GONE);
					mechlist.setVisibility(View.VISIBLE);
					}
			}
    	});
    	
    }
    
    /**
     * Every exception is swallowed, so calling this when views or spinner selections are missing
     * just saves nothing further.
     */
    public void SavePrefs()
    {
		try {
	  		if (skills_enabled)
	  		{
	  			// Because the items are "0" to "7", the selected text matches the position value
	  			// stored by the click handlers.
	  			mfc.set_PreferenceString(this.unittype + "_gskill",this.gunnery.getSelectedItem().toString());
	  			// the piloting spinner is left empty for unit types without piloting skill
	  			if (this.piloting.getSelectedItem() != null)
	  				mfc.set_PreferenceString(this.unittype + "_pskill",this.piloting.getSelectedItem().toString());
	  		}
	  		
	  		// Saved even when empty; an empty keyword is skipped on the next opening.
	  		mfc.set_PreferenceString(this.unittype + "_keyword", this.searchbox.getText().toString());
  		} catch (Exception ex) { }
    }
}
