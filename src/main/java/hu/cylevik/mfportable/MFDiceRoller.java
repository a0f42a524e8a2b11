/*
 * Runs a dice-rolling dialog: the user picks a die count and a die type, rolls, and sees each die
 * plus a history of past rolls. Both picks and the open-ended flag persist as preferences through
 * MFCommon. The history persists as one preference string, which RebuildRollStr rewrites after
 * every change to rolllist. RollDice builds its result text with GetDiceRolls, then splits that
 * text back into a history row and one view per die. onCreate must run before the other methods,
 * since it creates mfc, dicetypes and rolllist.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class MFDiceRoller extends Dialog implements Serializable {
	private static final long serialVersionUID = 1L;
    private static final int HELP_ID = Menu.FIRST+1;
    /**
     * numsides is an index into dicetypes, not a side count: the default 4 selects six-sided dice,
     * and its preference stores the index too.
     */
    int numdices=2, numsides=4;
    List<Integer> dicetypes;
    NameListAdapter rollAdapter;
    List<NameList> rolllist;
    MFCommon mfc;
	    
    public MFDiceRoller(Context con) {
    	super(con);
    } 
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.diceroller);
	        this.setTitle("Dice Roller");

	        mfc = new MFCommon(getContext());
	        
            dicetypes=new ArrayList<Integer>();
            dicetypes.clear();
            dicetypes.add(2); dicetypes.add(3); dicetypes.add(4); dicetypes.add(5);
            dicetypes.add(6); dicetypes.add(8); dicetypes.add(10); dicetypes.add(12);
            dicetypes.add(20); dicetypes.add(100); 
            
            // Empty or unparsable values fall back to 2 dice and index 4.
            String nd = mfc.get_PreferenceString("rolldice_numdices");
            String ns = mfc.get_PreferenceString("rolldice_numsides");
            boolean opd = mfc.get_Preference("rolldice_openended");
            if(!nd.equals("")) {
            	try { numdices = Integer.parseInt(nd); } catch (Exception e) { numdices=2; };
            } else numdices=2;
            if(!ns.equals("")) {
            	try { numsides = Integer.parseInt(ns); } catch (Exception e) { numsides=4; };
            }            
            
            // The die count stays within 1 to 20 and the die-type index within 0 to 9, the bounds
            // of dicetypes. Each change is written back to preferences at once.
            ImageButton nd_p = (ImageButton) findViewById(R.id.numdices_plus);
            nd_p.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v2) { if(numdices<20) {numdices++; UpdDices(); }; } });
            ImageButton nd_m = (ImageButton) findViewById(R.id.numdices_minus);
            nd_m.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v2) { if(numdices>1) {numdices--; UpdDices(); }; } });
            
            ImageButton ns_p = (ImageButton) findViewById(R.id.numsides_plus);
            ns_p.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v2) {  if(numsides<dicetypes.size()-1) {
                	numsides++; 
            		((TextView)findViewById(R.id.numsides)).setText(Integer.toString(dicetypes.get(numsides)));
                    mfc.set_PreferenceString("rolldice_numsides",Integer.toString(numsides));
                	}; } });
            ImageButton ns_m = (ImageButton) findViewById(R.id.numsides_minus);
            ns_m.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v2) { if(numsides>0) {
                	numsides--; 
            		((TextView)findViewById(R.id.numsides)).setText(Integer.toString(dicetypes.get(numsides)));
                    mfc.set_PreferenceString("rolldice_numsides",Integer.toString(numsides));
                	}; } });
            
            ImageButton rollbtn = (ImageButton) findViewById(R.id.rolldice);
            rollbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v2) { RollDice(); } });
            
        	UpdDices();
        	((TextView)findViewById(R.id.numsides)).setText(Integer.toString(dicetypes.get(numsides)));
        	((CheckBox)findViewById(R.id.openended)).setChecked(opd);
            
        	
        	
	        // Set up the rolls list.
	        String rollstr = mfc.get_PreferenceString("rolls");
	        rolllist=new ArrayList<NameList>();
	        rolllist.clear();
	        // Records are separated by XXX and hold name;subtitle1;subtitle2;subtitle3 as
	        // RebuildRollStr writes them, carrying the total, the die values, the dice notation
	        // and a timestamp from RollDice.
	        String testrs[]=rollstr.split("XXX");
	        int testnum=testrs.length;
	        int i;
	        
	        // Only the last 50 records are loaded. Since RebuildRollStr saves just rolllist, the
	        // first change after opening drops any older records from the preference.
	        i=testnum-50; if(i<0) i=0;
	        for(;i<testnum;i++) {
	        	if(testrs[i].length()>0) {
	        		String str[]=testrs[i].split(";");
	        		// An empty preference splits into one empty string and is skipped. Records
	        		// with fewer than four fields are skipped, and extra fields are ignored.
	        		if(str!=null && str.length>3) {
	        			rolllist.add( new NameList( str[0],str[1],str[2],str[3] ) );
	        		}
	        	}
	        }
	        
	        
	       ListView lv = (ListView)this.findViewById(R.id.rolls);
	        rollAdapter = new NameListAdapter(this.getContext(), R.layout.namelist_item, rolllist);
	        lv.setAdapter(rollAdapter);
	        lv.setTextFilterEnabled(true);
	        lv.setItemsCanFocus(false);
	        lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);        
	        
	        
            View err = findViewById(R.id.erase_rolls);
            err.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
    	            AlertDialog.Builder alert = MFCommon.getDialogBuilder_Adaptive(getContext());
    	            alert.setTitle("Erase All Rolls");
    	            alert.setMessage("All rolls will be deleted");
    	            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	              public void onClick(DialogInterface dialog, int whichButton) {
    	          	    // Clearing and rebuilding writes an empty string, which the next load
    	          	    // splits into no rows.
    	          	    rolllist.clear();
    	          	    RebuildRollStr();
    	          		rollAdapter.notifyDataSetChanged();
    	              }
    	            });
    	            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	              public void onClick(DialogInterface dialog, int whichButton) {
    	                  // Canceled.
    	              }
    	            });
    	            alert.show();
    	            
                } });
	        
            
            
            // Swipe list callback
            SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener(
                    lv,new SwipeListViewTouchListener.OnSwipeCallback() {
                // Both swipe directions delete the same way: only the first reported position is
                // removed. Any exception, such as from a stale position, is swallowed.
                @Override
                public void onSwipeLeft(ListView listView, int[] reverseSortedPositions) {
                	try {
                		rolllist.remove(reverseSortedPositions[0]);
                		RebuildRollStr();
                		rollAdapter.notifyDataSetChanged();
                	} catch (Exception err) {}
                }

                @Override
                public void onSwipeRight(ListView listView, int[] reverseSortedPositions) {
                	try {
                		rolllist.remove(reverseSortedPositions[0]);
                		RebuildRollStr();
                		rollAdapter.notifyDataSetChanged();
                	} catch (Exception err) {}
                }
            }, true, false);
            lv.setOnTouchListener(touchListener);
            lv.setOnScrollListener(touchListener.makeScrollListener());
            
        	
            
            LinearLayout clbar = (LinearLayout) findViewById(R.id.closebar);
            clbar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                dismiss();
                }
            });

	} 

	/**
	 * Joins the rows in list order, with fields separated by semicolons and rows by XXX, none
	 * after the last, then overwrites the rolls preference. For two rows the result is
	 * a;b;c;dXXXe;f;g;h.
	 */
	public void RebuildRollStr() {
		String rs="";
		Iterator<NameList> i = rolllist.iterator();
	    while(i.hasNext()) {
	        NameList rl=i.next();
	        rs+=rl.getName()+";"+rl.getSubtitle1()+";"+rl.getSubtitle2()+";"+rl.getSubtitle3();
	        if(i.hasNext()) rs+="XXX";
	    }
	    mfc.set_PreferenceString("rolls", rs);
	}
	
	
	public void RollDice() {
		
		// Converts the selected index to a side count; index 4 gives 6.
		int ns=dicetypes.get(numsides);
		int nd=numdices; 
		
		String res2;
		int opdInt = ((CheckBox)findViewById(R.id.openended)).isChecked() ? 1:0;
		res2=GetDiceRolls(nd,ns,opdInt,false);
		
        // With 2 six-sided open-ended dice rolling 6, 5, 3, the text is 14 (6(+),5,3). The first
        // bracket is at 3, so res3 is 6(+),5,3, and res4 is 14 once the space is dropped.
        int ind=res2.indexOf("(");
        String res3,res4,res5;
        res3=res2.substring(ind+1,res2.length()-1);
        res4=res2.substring(0,ind-1).trim();        
        // The notation uses the chosen count, so the example row reads 2d6 even though three dice
        // were rolled.
        res5=Integer.toString(nd) + "d" + Integer.toString(ns);
        Date sysDate = new Date();
        res2=DateFormat.getDateTimeInstance().format(sysDate);
        NameList n = new NameList(res4,res3,res5,res2);
        rolllist.add(n);
        
        RebuildRollStr();
        rollAdapter.notifyDataSetChanged();
        
        // The open-ended checkbox is saved only when a roll is made, not when it is toggled.
        mfc.set_Preference("rolldice_openended",((CheckBox)findViewById(R.id.openended)).isChecked());
        
        LinearLayout dl = (LinearLayout) findViewById(R.id.dices);
        dl.removeAllViews();
        
        // The (+) markers are stripped so each die view shows only its value: 6, 5 and 3 in the
        // example.
        res3=res3.replace("(+)", "");
		String res[]=res3.split(",");
		int num=res.length;
		for(int i=0;i<num;i++) {
			LinearLayout dv = (LinearLayout) View.inflate(this.getContext(),R.layout.diceroll_adice,null);
			TextView cb = (TextView) dv.findViewById(R.id.dicenum);
			cb.setText(res[i]);
			dl.addView(dv);
		}
	}

	public void UpdDices() {
		((TextView)findViewById(R.id.numdices)).setText(Integer.toString(numdices));
        mfc.set_PreferenceString("rolldice_numdices",Integer.toString(numdices));
	}
	
	
	/**
	 * Rolls nd dice of ns sides and returns the total, a space, and the comma-separated values in
	 * brackets. When os is 1, each maximum roll is marked (+) and adds one die, so bonus dice can
	 * chain. When supermfos is set, only the first maximum adds a die. The comma is written after
	 * checking the grown count, so a bonus die still gets its separator.
	 */
	public String GetDiceRolls(int nd, int ns, int os, boolean supermfos) {
		int res_k=0;
		Random r = new Random();
		int res_i=0;
		boolean spmfosroll=true;
		String res_s="";
		while(res_i<nd) {
			int h=r.nextInt(ns)+1;
			res_k+=h;
			res_s+=Integer.toString(h);
			if(os==1 && h==ns && spmfosroll) {
				if(supermfos) spmfosroll=false;
				nd++;
				res_s+="(+)";
			}
			res_i++;
			if(res_i<nd) res_s+=",";
		}
		return res_k+" ("+res_s+")";
	}
	
	/**
	 * Uses the same rolling rule as GetDiceRolls without the supermfos limit, and returns only the
	 * total.
	 */
	public int RollD(int nd, int ns, int os) {
		int res_k=0;
		Random r = new Random();
		int res_i=0;
		while(res_i<nd) {
			int h=r.nextInt(ns)+1;
			res_k+=h;
			if(os==1 && h==ns) {
				nd++;
			}
			res_i++;
		}
		return res_k;
	}
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  boolean result = super.onCreateOptionsMenu(menu);
	  menu.add(0, HELP_ID, 0, "DiceRoller Help").setIcon(R.drawable.ic_diceroller);
	  return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	  switch (item.getItemId()) {
	    case HELP_ID:{
	    	// Opens a HelpDialog built from the help_diceroller drawable; any other item goes to
	    	// the base handler.
	    	HelpDialog t = new HelpDialog(this.getContext(),ContextCompat.getDrawable(getContext(), R.drawable.help_diceroller) );
	        t.setTitle("Quick Help");
	        t.show();
	      return true;
	    }
	  }
	  return super.onMenuItemSelected(featureId, item);
	}


	
}
