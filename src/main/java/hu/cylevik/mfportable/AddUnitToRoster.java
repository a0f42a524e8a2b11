/*
 * Lets the user add one to nine copies of a given unit to one of their rosters, or create a new
 * roster without leaving the dialog. SwitchMode toggles between the roster-picking controls (mode
 * 0) and the new-name controls (mode 1). Rosters for mfc.user_id are loaded into rosterlist, which
 * also backs the spinner adapter, so AddNewRoster refills that same list and notifies the adapter.
 * After a successful add, the roster's units are reloaded and regenerated, its stats are saved and
 * the dialog closes.
 */
package hu.cylevik.mfportable;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddUnitToRoster extends Dialog
{    
	/**
	 * This is the adapter's backing list; it is cleared and refilled, never replaced, so the
	 * adapter keeps seeing the current rosters.
	 */
	List<Roster> rosterlist;
	Spinner rosters;
	RosterListAdapter rosterAdapter;
	
	/**
	 * Numeric unit type; it is converted with MFCommon.GetUnitTypeFromNum when stored and decides
	 * the count per entry.
	 */
	final int unittype;
	final int unitid;
	
	TextView errmsg;
	
    MFCommon mfc;
    DatabaseHandler db;
    
    public AddUnitToRoster(Context con, int type, int unit_id) 
    {
		super(con);
		unitid = unit_id;
		unittype = type;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addunittoroster);
        setTitle("Add Unit To Roster");
        setCancelable(true);
        
        mfc = new MFCommon(getContext());
        db = new DatabaseHandler(getContext());
        
        rosters = ((Spinner)findViewById(R.id.rosters));
        errmsg = ((TextView)findViewById(R.id.errmsg));
        ImageButton addroster = (ImageButton)findViewById(R.id.addroster); 
        
        // The add-roster button is hidden when CheckRosterCount reports no free slot; the click
        // handler checks again because a roster can be created after the dialog opens.
        if (!db.CheckRosterCount())
        	addroster.setVisibility(View.GONE);
        
        addroster.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (!db.CheckRosterCount())
            		MFCommon.NotifyUser("No more unit save slots. Open Roster Editor to check options.");
            	else
            		SwitchMode(1); //New mode
            }
        });
        
        ImageButton okbutton = (ImageButton)findViewById(R.id.okbutton); 
        okbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (AddNewRoster()) SwitchMode(0); //Normal mode
            }
        });
        
        ImageButton cancelbutton = (ImageButton)findViewById(R.id.cancelbutton); 
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SwitchMode(0); //Normal mode
            }
        });
        
        // The options are "1" to "9", so spinner position p means p + 1 units; position 2 adds 3.
        final List<String> numuscstm = new ArrayList<String>();
		for(int i=1; i<10; i++)
			numuscstm.add(Integer.toString(i)); 
		mfc.SetCustomSpinner_w_SimpleDatasource(findViewById(R.id.numunits), "1", numuscstm);
        
        findViewById(R.id.addtorosterbutton).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	//Getting index of selected roster
            	int id2edit = rosters.getSelectedItemPosition();
            	int numunits = ((Spinner)findViewById(R.id.numunits)).getSelectedItemPosition() + 1;
            	// With nothing selected, the position is -1, which gives 0 here and is raised to
            	// 1.
            	if (numunits<1) numunits = 1;
            	if (id2edit == -1) return;
            	int rosterid = rosterlist.get(id2edit).get_id();
            	
            	boolean OK = true;
            	
            	// Every added entry starts with gunnery 4, piloting 5 and an empty string field.
            	int gunnery = 4;
				int piloting = 5;
				int cntperunit = 1;
					
            	// Unit types 1 and 2 get cntperunit 5; every other type gets 1.
            	if (unittype == 1 || unittype == 2)
            	{
            		cntperunit = 5;
            	}
            		
            	
				// The loop stops at the first failed insert; entries already added are not removed
				// here, and the dialog stays open.
				for(int i=0; i<numunits && OK; i++)	
					OK = db.AddUnitToRoster(rosterid, unitid, MFCommon.GetUnitTypeFromNum(unittype), gunnery, piloting, "", cntperunit);
            	
            	if (OK)
            	{
            		// Reloads the units with the pref_dontshowinvalid filter so RegenerateRoster
            		// works on what was just stored.
            		rosterlist.get(id2edit).setRoster_units(db.getRosterUnits(rosterid,mfc.get_Preference("pref_dontshowinvalid")));
            		rosterlist.get(id2edit).RegenerateRoster();
            		// An active value of 1 becomes 3; any other value is saved unchanged by
            		// ModifyRoster_Stats.
            		if (rosterlist.get(id2edit).get_active() == 1)
            			rosterlist.get(id2edit).set_active(3);
            		db.ModifyRoster_Stats(rosterlist.get(id2edit));
            		
            		SwitchMode(0); //Normal mode
            		dismiss();
            	}
            }
        });
        
        // rosterlist stays null until here; the handlers above read it only when clicked, after
        // onCreate has finished.
        rosterlist = db.getRosters(mfc.user_id);

        rosterAdapter = new RosterListAdapter(getContext(), R.layout.rosterlist_item, rosterlist, 1);
        rosterAdapter.setDropDownViewResource(R.layout.rosterlist_item);
        rosters.setAdapter(rosterAdapter);
    }
    
    /**
     * Only modes 0 and 1 change anything, and mode 0 also hides errmsg, clearing an earlier error.
     */
    public void SwitchMode(int mode)
    {
    	switch(mode)
    	{
    	case 0: //Normal
    		findViewById(R.id.okbutton).setVisibility(View.GONE);
    		findViewById(R.id.cancelbutton).setVisibility(View.GONE);
    		findViewById(R.id.addroster).setVisibility(View.VISIBLE);
    		findViewById(R.id.addtorosterbutton).setVisibility(View.VISIBLE);
    		findViewById(R.id.newrostername).setVisibility(View.GONE);
    		findViewById(R.id.errmsg).setVisibility(View.GONE);
    		((TextView)findViewById(R.id.txt_selectroster)).setText("Select Roster");
    		rosters.setVisibility(View.VISIBLE);
    		break;
    	case 1: //New Roster Name
    		findViewById(R.id.okbutton).setVisibility(View.VISIBLE);
    		findViewById(R.id.cancelbutton).setVisibility(View.VISIBLE);
    		findViewById(R.id.addroster).setVisibility(View.GONE);
    		findViewById(R.id.addtorosterbutton).setVisibility(View.GONE);
    		findViewById(R.id.newrostername).setVisibility(View.VISIBLE);
    		((TextView)findViewById(R.id.txt_selectroster)).setText("New Roster Name");
    		rosters.setVisibility(View.GONE);
    		break;
    	}
    }
    
    /**
     * Replaces apostrophes with backticks, then requires more than two characters ("ab" fails,
     * "abc" passes) and a name that CheckRosterUnique accepts. On success, the roster is saved
     * with id -1 and zeroed figures, the list is reloaded, and true sends the caller back to mode
     * 0. On failure, errmsg says why and the dialog stays in name mode.
     */
    public boolean AddNewRoster()
    {
    	String name = ((TextView)findViewById(R.id.newrostername)).getText().toString().replace("'", "`");

    	if(name.length()>2)
    	{
    		//Check name uniqueness
    		if(db.CheckRosterUnique(name))
    		{
    			Roster modi = new Roster(-1, mfc.user_id, 2, name, 0, 0L, 0L, 0.0, 0L, "Regular", "", 0, 0L, 0);
    			db.SaveRoster(modi);
    			
    			if (rosterlist!=null) rosterlist.clear();
    			List<Roster> myRosters_old = db.getRosters(mfc.user_id);
    			rosterlist.addAll(myRosters_old);
    			rosterAdapter.notifyDataSetChanged();
    			return true;
    		}
    		else
    		{
    			errmsg.setVisibility(View.VISIBLE);
    			errmsg.setText("Roster name already Exists");
    			return false;
    		}	
    	}
    	else
    	{
    		errmsg.setVisibility(View.VISIBLE);
			errmsg.setText("Roster name too short");
			return false;
    	}
    }
}
