/*
 * Shows a dialog that lists the units using one weapon, filtered by unit category, search keywords
 * and sort order, and reports the tapped unit's id and category through a callback.
 * GetUnitSelector stores the query inputs, inflates the layout, wires the listeners and shows the
 * dialog. Nearly every control then calls RefreshMechlist, which reloads the shared allmechs list
 * from the database and redraws the list through its adapter. SetCatSelected switches the active
 * category and depends on the padding fields captured after the dialog is shown.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class WeaponUsage implements Serializable{
	private static final long serialVersionUID = 1L;
	
	AutoCompleteTextView 	searchbox;
	ImageView 				clearsearch;
	ImageView 				dosearch;
	ListView				mechlist;
	ImageView				orderby_forward;
	RelativeLayout			loadingprogressbar;
	FrameLayout				noelementinlist;
	
	List<MechRecord> 		allmechs;
	UnitSelectorAdapter 	usa;
	MFFavourites			mff;
	AlertDialog 			this_dialog;
	
	List<String>			mechnames;
	
	int						mechtech_wpn_id;
	String					unittype;
	int						utype;
	/**
	 * Passed to the list adapter as its selection limit and not changed anywhere in this class.
	 */
	int						maxselected = 1;
	/**
	 * Stays empty until GetUnitSelector fills it from DatabaseHandler.orderbystrs[0]; the sort
	 * spinner later replaces it.
	 */
	String					orderbystr = "";
	boolean					dontshowinvalid;
	/**
	 * True shows the down arrow; the arrow button flips it and reloads the list.
	 */
	boolean					orderbyfrw = true;
	boolean					customs_enabled;
	boolean					superheavies_enabled;
	
	WeaponUsage_Response					response_function;
	String					title;
	
	DatabaseHandler db;
	MFCommon mfc;
	Activity act;
	Spinner browse_orderby;
	
	/**
	 * Extra filter text passed unchanged to both database queries.
	 */
	String					where_extra;
	
	public WeaponUsage(Activity _act, DatabaseHandler _db, MFCommon _mfc ){
		act = _act;
		db = _db;
		mfc = _mfc;
	}
	
	/**
	 * Must run before RefreshMechlist or SetCatSelected, because it creates the views, mff and the
	 * adapter they use. The utype parameter shadows the field, hence this.utype.
	 */
	public void GetUnitSelector(int _mechtech_wpn_id, String _title, String _unttype, int utype, boolean _customs_enabled, String _where_extra, boolean _superheavies_enabled, boolean _showonlyautovalidate, WeaponUsage_Response _response_function ){
		mechtech_wpn_id = _mechtech_wpn_id;
		unittype =  _unttype.length() > 0 ? _unttype : "M";
		this.utype = utype;
		customs_enabled = _customs_enabled;
		where_extra = _where_extra;
		response_function = _response_function;
		// Read on every call, so a changed preference applies the next time the dialog opens.
		dontshowinvalid = mfc.get_Preference("pref_dontshowinvalid");
		superheavies_enabled = _superheavies_enabled;
		mff = new MFFavourites(act);
		
		LayoutInflater inflater = act.getLayoutInflater();
		LinearLayout dialoglayout = (LinearLayout)inflater.inflate(R.layout.weaponusage, null);
		
		AlertDialog.Builder builder = mfc.getDialogBuilder(); 
		builder.setTitle(_title);
		
		if( db == null )
			db = new DatabaseHandler(act);
		
		searchbox = (AutoCompleteTextView) dialoglayout.findViewById(R.id.searchbox);
		clearsearch = (ImageView) dialoglayout.findViewById(R.id.clearsearch);
		dosearch = (ImageView) dialoglayout.findViewById(R.id.dosearch);
		mechlist = (ListView) dialoglayout.findViewById(R.id.mechlist);
		loadingprogressbar = (RelativeLayout) dialoglayout.findViewById(R.id.loadingprogressbar);
		browse_orderby = (Spinner) dialoglayout.findViewById(R.id.browse_orderby);
		orderby_forward = (ImageView) dialoglayout.findViewById(R.id.orderby_forward);
		noelementinlist = (FrameLayout) dialoglayout.findViewById(R.id.noelementinlist);
		
		orderbystr = DatabaseHandler.orderbystrs[0];
		mfc.SetCustomSpinner_w_SimpleDatasource_nomarquee(browse_orderby, orderbystr, Arrays.asList(DatabaseHandler.weaponusage_ordernames));
		
		browse_orderby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	        {
	        	// The spinner shows weaponusage_ordernames, so each position must match the same
	        	// index in weaponusage_orderbystrs.
	        	orderbystr = DatabaseHandler.weaponusage_orderbystrs[pos];
	        	RefreshMechlist();
	        }

	        @Override
			public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
		
		orderby_forward.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  orderbyfrw = !orderbyfrw;
					  orderby_forward.setImageResource(orderbyfrw ? R.drawable.arrow_down : R.drawable.arrow_up);
					  RefreshMechlist();
				  }
			  });
		// Sets the starting arrow to match orderbyfrw before the user toggles it.
		orderby_forward.setImageResource(orderbyfrw ? R.drawable.arrow_down : R.drawable.arrow_up);

		// The adapter is bound to this list object, so RefreshMechlist clears and refills it in
		// place and never replaces it.
		allmechs = new ArrayList<MechRecord>();
		allmechs.clear();
		usa = new UnitSelectorAdapter(act, R.layout.unitlist_item, allmechs, maxselected);
		mechlist.setAdapter(usa);
		
		mechlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
			public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
		    	   response_function.HandleResponse(allmechs.get(position)._id, unittype);
		    	   this_dialog.dismiss();
		    	}
		    });
		    
		// Suggestions are built once from the starting category and do not change when another
		// category tile is chosen.
		mechnames =  db.getUnitNames(unittype, utype, customs_enabled, _where_extra, dontshowinvalid, _superheavies_enabled, _showonlyautovalidate);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, mechnames);
        searchbox.setAdapter(adapter);
        // Suggestions appear after the first typed character.
        searchbox.setThreshold(1);
        // The saved keyword is stored per category, for example under the key "M_keyword".
        String keywurd = mfc.get_PreferenceString(unittype+"_keyword");
        if( keywurd.length() > 0)
        	mfc.SetCustomAcField(searchbox, keywurd );
        
        searchbox.setOnKeyListener( new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only the key-down of Enter is consumed, so the reload runs once per press. All
		        // other keys return false and reach the text field.
		        if (event.getAction() == KeyEvent.ACTION_DOWN) {
		            switch (keyCode) {
		            case KeyEvent.KEYCODE_ENTER:
		            	RefreshMechlist();
		                return true;
		            default:
		                break;
		            }
		        }
			return false;
		    }
		});
        
        searchbox.setOnEditorActionListener(
        	    new EditText.OnEditorActionListener() {
        	        @Override
        	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	            boolean handled = false;
        	            // Handles the keyboard's send action the same way as the search button.
        	            if (actionId == EditorInfo.IME_ACTION_SEND) 
        	            {
        	            	RefreshMechlist();
        	                handled = true;
        	            }
        	            return handled;
        	        }
        	    });
        
        dosearch.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				  RefreshMechlist();
			  }
		  });
        
        clearsearch.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View v) {
				  // Empties the field first so the reload reads an empty keyword string.
				  searchbox.setText("");
				  RefreshMechlist();
			  }
		  });
        
        
        // Each category tile passes its own one-letter code to SetCatSelected, which also
        // highlights the tile and reloads the list.
        dialoglayout.findViewById(R.id.unittype_m).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) 
			  {
					  SetCatSelected((LinearLayout)v,"M");
			  }
		  });

        dialoglayout.findViewById(R.id.unittype_ba).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) 
			  {
					  SetCatSelected((LinearLayout)v,"B");
			  }
		  });
        
        dialoglayout.findViewById(R.id.unittype_p).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) 
			  {
					  SetCatSelected((LinearLayout)v,"P");
			  }
		  });
        
        dialoglayout.findViewById(R.id.unittype_cv).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) 
			  {
					  SetCatSelected((LinearLayout)v,"V");
			  }
		  });
        
        dialoglayout.findViewById(R.id.unittype_sv).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) 
			  {
					  SetCatSelected((LinearLayout)v,"S");
			  }
		  });
        
        dialoglayout.findViewById(R.id.unittype_ci).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) 
			  {
					  SetCatSelected((LinearLayout)v,"I");
			  }
		  });
        
        dialoglayout.findViewById(R.id.unittype_a).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) 
			  {
					  SetCatSelected((LinearLayout)v,"A");
			  }
		  });
        
        builder.setView(dialoglayout);
        
        
        // The listener is empty; the button click alone closes the dialog.
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() 
 		{
 		     public void onClick(DialogInterface dialog, int whichButton) 
 		     {
 		     }
 		 });
        
        // The returned dialog is kept so a list tap can dismiss it.
        this_dialog = builder.show();
        
        // The padding is copied from one tile and reapplied to every tile after each background
        // change, because changing the background can replace a view's padding.
        paddingleft = dialoglayout.findViewById(R.id.unittype_m).getPaddingLeft();
        paddingtop = dialoglayout.findViewById(R.id.unittype_m).getPaddingTop();
        paddingright = dialoglayout.findViewById(R.id.unittype_m).getPaddingRight();
        paddingbottom = dialoglayout.findViewById(R.id.unittype_m).getPaddingBottom();
        
        SetCatIcon((LinearLayout)dialoglayout.findViewById(R.id.unittype_m));
        SetCatIcon((LinearLayout)dialoglayout.findViewById(R.id.unittype_ba));
        SetCatIcon((LinearLayout)dialoglayout.findViewById(R.id.unittype_p));
        SetCatIcon((LinearLayout)dialoglayout.findViewById(R.id.unittype_cv));
        SetCatIcon((LinearLayout)dialoglayout.findViewById(R.id.unittype_sv));
        SetCatIcon((LinearLayout)dialoglayout.findViewById(R.id.unittype_ci));
        SetCatIcon((LinearLayout)dialoglayout.findViewById(R.id.unittype_a));
        
        SetCatSelected((LinearLayout)dialoglayout.findViewById(R.id.unittype_m),"M" );
        
	    RefreshMechlist();
	}

    /**
     * These stay 0 until GetUnitSelector reads them, so any tile styled before then would get zero
     * padding.
     */
    public int paddingleft=0;
    public int paddingtop=0;
    public int paddingright=0;
    public int paddingbottom=0;
    
    /**
     * Remembers the highlighted tile so that selecting another one returns it to the plain style,
     * leaving one green tile at a time.
     */
    LinearLayout 					oldselected = null;
    
    /**
     * Resets the previous tile, highlights the new one, stores its code as the category and
     * reloads the list for that category.
     */
    public void SetCatSelected(LinearLayout layout_unittype, String utype){
    	if( oldselected != null ) {
	    	 oldselected.setBackgroundResource(R.drawable.rounded_rectangle_background_lightblue_small);
	    	 oldselected.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);  
    	}
    	
    	layout_unittype.setBackgroundResource(R.drawable.rounded_rectangle_background_green_small);
    	layout_unittype.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
    	oldselected = layout_unittype;
 		unittype = utype;
    	RefreshMechlist();
    }
    /**
     * Gives a tile the unselected background while keeping the shared padding.
     */
    public void SetCatIcon(LinearLayout layout_unittype){
    	layout_unittype.setBackgroundResource(R.drawable.rounded_rectangle_background_lightblue_small);
    	layout_unittype.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);        
    }
    
	/**
	 * Shows the progress bar and takes the keywords before posting. Called from the UI thread,
	 * runOnUiThread runs the block at once, so the query runs on that thread.
	 */
	public void RefreshMechlist(){
		loadingprogressbar.setVisibility(View.VISIBLE);
		final String keywords = searchbox.getText().toString();
		act.runOnUiThread(new Runnable() { 
			public void run(){
			try{
				mechlist.setVisibility(View.GONE);
				allmechs.clear();
				// The category's favourites go into the query together with the weapon id,
				// filters, sort and keywords.
				List<String> fav = mff.getFavourites_to_Unitcode(unittype);
				for( MechRecord o : db.getWeaponUsage(mechtech_wpn_id, unittype, customs_enabled, where_extra, orderbystr, orderbyfrw, dontshowinvalid, fav, keywords )) {
				   allmechs.add(o);
				   // The adapter is told about the change after each added record.
				   usa.notifyDataSetChanged();
				}
				// The count decides between showing the list and showing the empty-result panel.
				int cnt = allmechs.size();
				loadingprogressbar.setVisibility(View.GONE);
				if(cnt>0){
					mechlist.setVisibility(View.VISIBLE);
					noelementinlist.setVisibility(View.GONE);
				} else {
					mechlist.setVisibility(View.GONE);
					noelementinlist.setVisibility(View.VISIBLE);
				}
				
			}catch(Exception e){
				// On any exception the list is emptied and the progress bar, list and empty panel
				// are all hidden, so only the short message remains.
				allmechs.clear();
				usa.notifyDataSetChanged();
				loadingprogressbar.setVisibility(View.GONE);
				mechlist.setVisibility(View.GONE);
				noelementinlist.setVisibility(View.GONE);
				MFCommon.NotifyUser_Short("Could not load the unit list.", act);
			} 
			}
		});
	}
	

	/**
	 * Callback given the chosen record's _id and the category code that was active when it was
	 * tapped.
	 */
	interface WeaponUsage_Response{
		void HandleResponse(int mech_id, String unittype);
	}

}
