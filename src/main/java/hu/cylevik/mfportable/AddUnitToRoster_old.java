/*
 * The same add-unit dialog, built on MyRoster and the _old DatabaseHandler methods, over all
 * rosters with no user filter or slot limit, plus a delete-roster button. SwitchMode toggles
 * roster picking (mode 0) and new-name entry (mode 1). rosterlist backs the spinner adapter and is
 * refilled in place after a new roster is saved. A successful add reloads the roster's units,
 * regenerates the roster from them, saves it with ModifyRoster_old and closes the dialog.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddUnitToRoster_old extends Dialog 
{    
	/**
	 * Backing list of rosterAdapter; it is cleared and refilled or edited in place, so the adapter
	 * sees changes after notifyDataSetChanged.
	 */
	List<MyRoster> rosterlist;
	Spinner rosters;
	RosterListAdapter_old rosterAdapter;
	
	final int unittype;
	final int unitid;
	
	TextView errmsg;
	
    MFCommon mfc;
    DatabaseHandler db;
    
    public AddUnitToRoster_old(Context con, int type, int unit_id) 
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
        // There is no roster-count check here, so new-name mode is always reachable.
        addroster.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SwitchMode(1); //New mode
            }
        });
        
        ImageButton delroster = (ImageButton)findViewById(R.id.delroster); 
        delroster.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		//Getting index of selected roster
            	final int pos = rosters.getSelectedItemPosition();
        		// Nothing selected (-1) means there is nothing to delete. The position is captured
        		// when delete is pressed, so the confirmation acts on that row even if the spinner
        		// selection changes.
        		if (pos == -1) return;
        		
        		AlertDialog.Builder bld = mfc.getDialogBuilder();
        		bld.setTitle("Delete Roster");
        		bld.setMessage("Roster and all units within will be deleted");
        		bld.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        		{
        			@Override
        			public void onClick(DialogInterface dialog, int which) 
        			{
        				if (pos != -1)
        				{
        					// The id is read before the row is removed, since removal shifts the
        					// later rows; then the roster is deleted from the database and the
        					// spinner is refreshed.
        					int searchedid = rosterlist.get(pos).get_id();
        					
        					rosterlist.remove(pos);
        					db.DeleteRoster_old(searchedid);
        					
        					rosterAdapter.notifyDataSetChanged();
        				}
        			}
        		});
        		// Cancel only closes the confirmation.
        		bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
        		{
        			@Override
        			public void onClick(DialogInterface dialog, int which) 
        			{
        				// Do nothing
        			}
        		});
        		bld.show();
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
        
        // The options are "1" to "9"; spinner position p adds p + 1 units, and an unselected
        // spinner (-1) is raised to 1.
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
            	if (numunits<1) numunits = 1;
            	// With no roster selected, the click does nothing.
            	if (id2edit == -1) return;
            	int rosterid = rosterlist.get(id2edit).get_id();
            	
            	boolean OK = true;
            	
            	int gunnery = 4;
				int piloting = 5;
				int cntperunit = 1;
					
            	// Unit types 1 and 2 get cntperunit 5; every other type gets 1.
            	if (unittype == 1 || unittype == 2)
            	{
            		// Types 1 and 2 store a count of 5 per entry; every entry starts at gunnery 4
            		// and piloting 5.
            		cntperunit = 5;
            	}
            		
            	
				// The raw numeric unittype is stored. The loop stops at the first failed insert,
				// leaving earlier inserts in place and the dialog open.
				for(int i=0; i<numunits && OK; i++)	
					OK = db.AddUnitToRoster_old(rosterid, unitid, unittype, gunnery, piloting, "", cntperunit);
            	
            	if (OK)
            	{
            		// Units are reloaded with the pref_dontshowinvalid filter and handed to
            		// RegenerateRoster, then ModifyRoster_old saves the result.
            		List<MyRoster_Units> rosterUnits_old = db.getRosterUnits_old(rosterid,mfc.get_Preference("pref_dontshowinvalid"));
            		rosterlist.get(id2edit).RegenerateRoster(rosterUnits_old);
            	
            		db.ModifyRoster_old(rosterlist.get(id2edit));
            		
            		SwitchMode(0); //Normal mode
            		dismiss();
            	}
            }
        });
        
        // Loads all rosters, not filtered by user.
        rosterlist = db.getRosters_old();

        rosterAdapter = new RosterListAdapter_old(getContext(), R.layout.rosterlist_item, rosterlist, 1);
        rosterAdapter.setDropDownViewResource(R.layout.rosterlist_item);
        rosters.setAdapter(rosterAdapter);
    }
    
    /**
     * Only modes 0 and 1 change anything; mode 0 hides errmsg, clearing a previous error.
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
     * Apostrophes become backticks; the name needs more than two characters (e.g. "abc") and must
     * pass CheckRosterUnique_old. Returns true after NewRoster_old stores it and the list is
     * reloaded, so the caller returns to mode 0; otherwise errmsg explains the problem and the
     * dialog stays in name mode.
     */
    public boolean AddNewRoster()
    {
    	String name = ((TextView)findViewById(R.id.newrostername)).getText().toString().replace("'", "`");

    	if(name.length()>2)
    	{
    		//Check name uniqueness
    		if(db.CheckRosterUnique_old(name))
    		{
    			db.NewRoster_old(name);
    			
    			if (rosterlist!=null) rosterlist.clear();
    			List<MyRoster> myRosters_old = db.getRosters_old();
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
