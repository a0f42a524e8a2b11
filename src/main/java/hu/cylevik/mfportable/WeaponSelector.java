/*
 * Shows a searchable, sortable, category-filtered weapon picker inside an AlertDialog and reports
 * the chosen record ids through a WeaponSelector_Response callback. GetWeaponSelector must run
 * first: it stores the query options in fields, finds the views, wires the controls to
 * RefreshWeaponlist and then shows the dialog. RefreshWeaponlist rereads the search text and the
 * current order and category fields, queries DatabaseHandler, and refills allweapons, the same
 * list the WeaponSelectorAdapter was built on. With maxselected of 1 a row tap returns one id at
 * once; above 1 the Select button returns the ids of every record whose selected flag is set.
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

public class WeaponSelector implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Receives the chosen ids; both pick paths pass the fixed codes 1, 4 and 5 as type, callercode
	 * and subcode.
	 */
	interface WeaponSelector_Response {
		public void HandleResponse(List<Integer> resp_index, int type, int callercode, int subcode);
	}
	
	Activity act;
	DatabaseHandler db;
	MFCommon mfc; 
	/**
	 * 1 means single pick by row tap; larger values turn on row checkboxes and the Select button
	 * and cap how many rows can be ticked.
	 */
	int maxselected = 1;
	
	public WeaponSelector(Activity act, DatabaseHandler db, MFCommon mfc){
		super();
		this.act = act;
		this.db = db;
		this.mfc = mfc;
	}

	//UI Elements
	AutoCompleteTextView searchbox;
	ImageView clearsearch;
	ImageView dosearch;
	ListView weaponlist;
	RelativeLayout loadingprogressbar;
	TextView selection_counter;
	
	Spinner browse_orderby, filter_category;
	ImageView orderby_forward;

	//Lists
	List<String> weaponnames;
	List<WeaponRecord> allweapons;
	
	//Vars
	String weapontype;
	boolean customs_enabled;
	String orderbystr = "";
	/**
	 * True sorts forward and shows the down arrow, false reverses; passed straight to
	 * getWeapons_Selector.
	 */
	boolean orderbyfrw = true;
	String filterstr = "";
	/**
	 * Empty means no category filter; otherwise it holds the decimal id of the chosen equipment
	 * class.
	 */
	String eq_cats = "";

	String where_extra;
	boolean count_enabled;
	
	boolean dontshowinvalid;
	
	AlertDialog this_dialog;
	WeaponSelectorAdapter usa;
	WeaponSelector_Response response_function;
	
	boolean skills_enabled;
	
	List<Mechtech_Eq_Class> eq_classes;
	List<WeaponCommon.WeaponCategory> mechtech_eqs;

	
	String title;
	/**
	 * Must be called before RefreshWeaponlist, since that method reads searchbox,
	 * loadingprogressbar, allweapons and usa, all created here.
	 */
	public void GetWeaponSelector(String title, String weapontype, boolean customs_enabled, int maxselected, String where_extra, boolean count_enabled, boolean skills_enabled, WeaponSelector_Response response_function){
		this.weapontype = weapontype;
		this.customs_enabled = customs_enabled; 
		this.where_extra = where_extra;
		this.response_function = response_function;
		this.maxselected = maxselected;
		this.dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
		this.count_enabled = count_enabled;
		this.skills_enabled = skills_enabled;
		this.mechtech_eqs = DatabaseHandler.getMechtech_Eqs();
		
		LinearLayout ws = (LinearLayout)act.getLayoutInflater().inflate(R.layout.weaponselector, null);
		AlertDialog.Builder builder =  mfc.getDialogBuilder();
		
		builder.setTitle(title);

		// Falls back to a handler built from the activity when none was passed in, before the name
		// and weapon queries below need it.
		if (db==null)
			db = new DatabaseHandler(act);
		
		//GUI INIT
		searchbox = (AutoCompleteTextView)ws.findViewById(R.id.searchbox);
		clearsearch = (ImageView)ws.findViewById(R.id.clearsearch);
		dosearch = (ImageView)ws.findViewById(R.id.dosearch);
		weaponlist = (ListView)ws.findViewById(R.id.weaponlist);
		loadingprogressbar = (RelativeLayout)ws.findViewById(R.id.loadingprogressbar);
		
		browse_orderby = (Spinner)ws.findViewById(R.id.browse_orderby);
		filter_category = (Spinner)ws.findViewById(R.id.filter_category);
		orderby_forward = (ImageView)ws.findViewById(R.id.orderby_forward);
		
		

		selection_counter = (TextView)ws.findViewById(R.id.selection_counter);
		selection_counter.setVisibility(View.GONE);
		
		//browse_orderby
		orderbystr = DatabaseHandler.weaponselector_orderbystrs[0];
		// Each call starts on the first sort option, whatever was picked in an earlier dialog.
		mfc.SetCustomSpinner_w_SimpleDatasource_nomarquee(browse_orderby, orderbystr, Arrays.asList(DatabaseHandler.weaponselector_ordernames));
		browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				orderbystr = DatabaseHandler.weaponselector_orderbystrs[position]; 
				RefreshWeaponlist();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		orderby_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderbyfrw = !orderbyfrw;
				orderby_forward.setImageResource(orderbyfrw?R.drawable.arrow_down:R.drawable.arrow_up);
				RefreshWeaponlist();
			}	
		});
		// Sets the initial arrow from orderbyfrw, which keeps its value from any earlier call on
		// this instance.
		orderby_forward.setImageResource(orderbyfrw?R.drawable.arrow_down:R.drawable.arrow_up);
		//filter_category
		eq_classes = new ArrayList<Mechtech_Eq_Class>();
		// Position 0 is a synthetic "All" entry with id -1, so spinner positions line up with
		// eq_classes indexes and the real classes start at 1.
		eq_classes.add(new Mechtech_Eq_Class(-1, "All", -1, ""));
		eq_classes.addAll(WeaponCommon.WeaponCategory.getEq_all_classes(mechtech_eqs));
		
		EquipmentClassEditorAdapter adapter = new EquipmentClassEditorAdapter(act, R.layout.equipment_classeditorlist_item, eq_classes);
        filter_category.setAdapter(adapter);
        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 clears the filter; any other position filters by that class's id, so
				// a class with _id 7 gives "7".
				if (position>0)
					eq_cats = Integer.toString(eq_classes.get(position)._id);
				else
					eq_cats = "";
				RefreshWeaponlist();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		
		//LIST INIT
		allweapons = new ArrayList<WeaponRecord>();
		allweapons.clear();
		usa = new WeaponSelectorAdapter(act, R.layout.weaponlist_item, allweapons, maxselected);
		weaponlist.setAdapter(usa);
		
		// Single pick: a tap returns the tapped record's id and closes the dialog; this_dialog is
		// assigned by builder.show() further down, before any tap can arrive.
		if (maxselected==1)
			weaponlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
					Integer[] resp_index = new Integer[1];
	            	resp_index[0] = allweapons.get(index)._id;
	            	
					SavePrefs();
					response_function.HandleResponse(Arrays.asList(resp_index), 1, 4, 5);
					this_dialog.dismiss();
				}
			});
	
		//Candidates
		weaponnames = db.getWeaponNames_Selector(customs_enabled, where_extra, dontshowinvalid);
		
		ArrayAdapter<String> contentAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, weaponnames);
		searchbox.setAdapter(contentAdapter);
		// Suggestions from the weapon names appear after one typed character.
		searchbox.setThreshold(1);
		
		//LISTENERS INIT
		String keyw = mfc.get_PreferenceString(weapontype+"_keyword");
		// Prefills the search with a keyword stored under weapontype plus "_keyword", so the first
		// refresh is already narrowed by it.
		if (keyw.length()>0){
			mfc.SetCustomAcField(searchbox, keyw);
		}
		searchbox.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers, so one press refreshes once.
				if(event.getAction()== KeyEvent.ACTION_DOWN &&
		                (keyCode == KeyEvent.KEYCODE_ENTER)){
					RefreshWeaponlist();
					return true;
				}
				return false;
			}
		});
		searchbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
	            	RefreshWeaponlist();
	            	return true;
	            }
	            return false;
			}
		});
	
		dosearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RefreshWeaponlist();
			}
		});
	
		clearsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchbox.setText("");
				RefreshWeaponlist();
			}
		});

		builder.setView(ws);

		// Multi pick: collects, in list order, the ids of records ticked through the adapter's
		// checkboxes; an empty list is still delivered when nothing is ticked. Exceptions thrown
		// while collecting or in the callback are printed and swallowed.
		if (maxselected>1)
			builder.setPositiveButton("Select", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface oxdialog, int which) {
					try{
						
						List<Integer> resp_index = new ArrayList<Integer>(); 
		            	for (WeaponRecord wr:allweapons){
		            		if (wr.selected)
		            			resp_index.add(wr._id);
		            	}
		            	
						SavePrefs();
		            	response_function.HandleResponse(resp_index, 1, 4, 5);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}

			});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		// show() returns the dialog that the single-pick listener dismisses.
		this_dialog = builder.show();			
		
		// Loads the initial results once the dialog is shown and all listeners are wired.
		RefreshWeaponlist();
	}
	
	/**
	 * Reads the search text on the caller's thread and posts the rest to the UI thread, so the
	 * database query itself runs there. The list is hidden while it is cleared and refilled, and
	 * both views are restored even if the query throws, keeping whatever rows were added before
	 * the failure.
	 */
	public void RefreshWeaponlist(){
		
		loadingprogressbar.setVisibility(View.VISIBLE);
	
		final String keywords = searchbox.getText().toString();
		act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try{
            		weaponlist.setVisibility(View.GONE);
            		allweapons.clear();
        			for (WeaponRecord i:
        				db.getWeapons_Selector(customs_enabled, keywords, where_extra, orderbystr, orderbyfrw, dontshowinvalid, eq_cats)){
        				allweapons.add(i);
        				// Notifies after each added row; the adapter reads this same list, so each
        				// row reaches it as soon as it is added.
        				usa.notifyDataSetChanged();
        			}
        			
        			loadingprogressbar.setVisibility(View.GONE);
        			weaponlist.setVisibility(View.VISIBLE);
            	}catch(Exception ex){
        			loadingprogressbar.setVisibility(View.GONE);
            		weaponlist.setVisibility(View.VISIBLE);
            	}
            }});
	}
	
	/**
	 * Runs just before the response is delivered in both pick paths; its body is empty.
	 */
	public void SavePrefs(){}

	
}
