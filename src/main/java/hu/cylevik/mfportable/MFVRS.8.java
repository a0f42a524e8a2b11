package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MFVRS extends AppCompatActivity  {
	ArrayAdapter sa_users;
	boolean VRSProOption = false;
	VRSRosterFragment vrsroster;
		
	List<VRS_Mech> vrs_mechs_stored = null;
	int stored_phase = 0;
	List<VRS_Mech> vrs_mechs;
	List<VRS_Battle> allbattles;
	
	public DatabaseHandler db;
	int vrs_battle_id_counter = 0;
    int vrs_battle_maps_id_counter = 0;
	int vrs_mech_id_counter = 0;
	int vrs_mech_ammo_id_counter = 0;
    int vrs_mech_weapon_id_counter = 0;
	boolean battletimer = false;
	boolean oldbattletimer = false;
	String guid = "";
	boolean syncinprogress = false;
	long oldtimerlastupdated;
			
	List<List<VRS_Mech>> vrsmech_undo = null;
    List<List<VRS_Mech>> vrsmech_redo = null;

	TabsAdapter2 mTabsAdapter; 
	MFCommon mfc;
	VRS_Battle vrs_battle;
		
	MyVRSBattleAdapter battleadapter;
	
	MFSync sync;
	AlertDialog syncmethodchooser;
			
	int mfuserid;
	
    View sharingview;
	List<String> sharedwith;
	List<String> sharedwith_name;
	List<String> sharemode;
	List<Integer> userids;
	List<String> users;
	Integer selecteduserid = -1;
    String lastchar = " ";
    int selectedbattle = -1;

	
	public void ShowPurgeBattlesDialog() {
		if (!isFinishing()){
	    	AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
			alertDialogBuilder.setTitle("Erase All Battles");
			alertDialogBuilder.setMessage("Are you sure to delete all your battles?");
			alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
			    	db.PurgeVRS_Records();
			    	CreateNewBattle();
					vrsroster.CheckMenuItems();
					vrsroster.RebuildRoster();
				}
	        });
			alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {}
			});
			alertDialogBuilder.show();
		}
	}
	
	
	
	public void mechlistDeleteOnClick(View view) {
		
	    final int f = (Integer) view.getTag();
	    int id = -1;
	    try {
	    	id =  allbattles.get(f).getId();
	    }catch (Exception e){
	    	
	    }
		if (id >-1) {
			
			for (int i=0;i<vrs_mechs.size();i++){

		    	if (mTabsAdapter.GetTabToLabel("#" +Integer.toString(i+1) +"/"+vrs_mechs.get(i).getMech().get_name() + " " + vrs_mechs.get(i).getMech().get_varnt())!=-1){
					MFCommon.NotifyUser("Close all mech before erasing a battle", this);
					return;
		    	}
		    }
			
			
			if (!isFinishing()){
				
		    	final int idd = id;
		    	AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder_Material();
				alertDialogBuilder.setTitle("Erase Battle");
				alertDialogBuilder.setMessage("Are you sure to delete this battle?");
				alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
				    	db.Update_VRS_Battle(idd, 999);
				    	allbattles.remove(f);
				    	
				    	
						if (vrs_battle.getId() == idd){
							if (allbattles.size()>0){
								LoadVRSBattle(allbattles.get(0).id);
							}else{
								CreateNewBattle();
							}
							vrsroster.CheckMenuItems();
							vrsroster.RebuildRoster();
						}
				    	allbattles.clear();
						allbattles.addAll (db.getVRS_Battles(true,mfuserid));
						battleadapter.notifyDataSetChanged();
					}
		        });
				alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {}
				});
				alertDialogBuilder.show();
			}
			
		}
	}

    public void OpenBattle(int f){
    	try {
	    	for (int i=0;i<vrs_mechs.size();i++){

		    	if (mTabsAdapter.GetTabToLabel("#" +Integer.toString(i+1) +"/"+vrs_mechs.get(i).getMech().get_name() + " " + vrs_mechs.get(i).getMech().get_varnt())!=-1){
					MFCommon.NotifyUser("Close all mech before selecting a new battle", this);
					return;
		    	}
		    }
    	
			LoadVRSBattle(allbattles.get(f).getId());
			vrsroster.CheckMenuItems();
			vrsroster.RebuildRoster();
    	}catch (Exception e){
    		MFCommon.NotifyUser("Could not open battle", this);
    	}

    }

	public void LoadVRSBattle(int id){
		vrs_battle_id_counter = DatabaseHandler.getVRS_Battle_id();
	    vrs_battle_maps_id_counter = DatabaseHandler.getVRS_Battle_maps_id();
		vrs_mech_id_counter = DatabaseHandler.getVRS_Mech_id();
	   	vrs_mech_ammo_id_counter = DatabaseHandler.getVRS_mechs_ammos_id();
	    vrs_mech_weapon_id_counter = DatabaseHandler.getVRS_mechs_weapons_id();
	    vrs_battle = db.getVRS_Battle(id);
	    vrs_mechs.clear();
	    vrs_mechs = db.getVRS_Mechs(vrs_battle.getId(),1);
	    vrsmech_undo.clear();
	    vrsmech_redo.clear();
	    vrs_mechs_stored = new ArrayList<VRS_Mech>();
	    
	    for (int i=0;i<vrs_mechs.size();i++){
	    	vrsmech_undo.add(new ArrayList<VRS_Mech>());
	    	vrsmech_redo.add(new ArrayList<VRS_Mech>());
	    	vrs_mechs_stored.add(CloneVRSMech(i,vrs_mechs.get(i)));
	    }
	    stored_phase = vrs_battle.getBattlemode();
	}
	public void CreateNewBattle(){
	    vrs_battle_id_counter = DatabaseHandler.getVRS_Battle_id();
	    vrs_battle_maps_id_counter = DatabaseHandler.getVRS_Battle_maps_id();
	    vrs_mech_id_counter = DatabaseHandler.getVRS_Mech_id();
	    vrs_mech_ammo_id_counter = DatabaseHandler.getVRS_mechs_ammos_id();
	    vrs_mech_weapon_id_counter = DatabaseHandler.getVRS_mechs_weapons_id();
	    vrs_battle = new VRS_Battle(vrs_battle_id_counter,0L,0L,0,"","",new ArrayList<>(),"",2,"",2,0L,"",mfuserid,"","");
	    vrs_battle_id_counter++;
	    if (vrs_mechs == null){
	    	vrs_mechs = new ArrayList<VRS_Mech>();
		}else{
			vrs_mechs.clear();
		}
		if (vrs_mechs_stored == null){
			vrs_mechs_stored = new ArrayList<VRS_Mech>();
		}else{
			vrs_mechs_stored.clear();
		}
		if (vrsmech_undo == null){
			vrsmech_undo = new ArrayList<List<VRS_Mech>>();
		}else{
			vrsmech_undo.clear();
		}
		if (vrsmech_redo == null){
			vrsmech_redo = new ArrayList<List<VRS_Mech>>();
		}else{
			vrsmech_redo.clear();
		}
		stored_phase=0;
    }
	
	
	//SYNC
	public static  String GetPayload(VRS_Battle b,String targetuser,boolean inc_data){
		String payload = "";
		if (inc_data){
			//battle
			payload = DatabaseHandler.VRSSyncPayload(b.getId());
		
			if (payload.length()>0){
				try {
					payload = Base64.encode(MFCommon.compress(payload));
				} catch (Exception e) {
					payload = "";
				} 
			}
			payload = "VRSBATTLE"+payload;
		}
		
		payload = "XNRX" + targetuser + "XNRX" +  b.getUniqueid() + "XNRX" +  Integer.toString(b.getOwner_id()) +   "XNRX" +  b.getSharemode() +  "XNRX" + b.getSharedwith()+    "XNRX" + payload +  "XNRX" + Long.toString(b.getTimestamp()) +  "XNRX" + Integer.toString(1);
		if (payload.length() > 0){
			payload = payload.substring(4);
		}
		return payload;
	}
	public static String HandleVRS_Record(String payload){
		if (payload == null){
			return "err:invalidobject";
		}
		if (payload.length()<1){
			return "err:invalidobject";
		}
		
		String [] pr = payload.split("XNRX");
		if (pr.length>7){
			
			//ELLENORZES
			if (Integer.parseInt(pr[7])!=1){
				return "err:objectversion:" + pr[1];
			}

			if (pr[5].length()>9){
				if (!pr[5].substring(0,9).equals("VRSBATTLE"))  {
        			return "err:invalidobject";
        		}else{
        			pr[5] = pr[5].substring(9);
        		}
			}
			try {
				DatabaseHandler.HandleVRSSyncPayload(MFCommon.decompress(Base64.decode(pr[5].getBytes("UTF-8"))),pr[1]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "err:decodeerror";
			} catch (Base64DecoderException e) {
				e.printStackTrace();
				return "err:decodeerror";
			} catch (IOException e) {
				return "err:decompresserror";
			} 
			return "OK:"+pr[1];
        }
		return "err:invalidobject";
	}
	
	public void SyncBattlesFromServer(boolean auto){
		if (!VRSProOption){
			ShowUpgrade();
			return;
		}else{
			if (!mfc.get_Preference("pref_mflogin")){
				MFCommon.ShowDialog("To use server storage you have to login first", "Error", this);
				return;
			}
		}
	
		if (!mfc.isOnline()){
			MFCommon.ShowDialog("Server sync needs online connection", "Error", this);
			return;
		}
		
		for (int i=0;i<vrs_mechs.size();i++){
	    	if (mTabsAdapter.GetTabToLabel("#" +Integer.toString(i+1) +"/"+vrs_mechs.get(i).getMech().get_name() + " " + vrs_mechs.get(i).getMech().get_varnt())!=-1){
	    		MFCommon.ShowDialog("Close all units before syncronize", "Error", this);
				return;
	    	}
	    }
				
		if (syncinprogress){
			MFCommon.NotifyUser("Syncronization in progress", this);
			return;
		}
						
		vrsroster.SaveAllInfo(false);
		db.SaveVRS_Battle(vrs_battle,true);
		db.SaveVRS_Mechs(vrs_mechs,1,vrs_battle.id);
		
		guid = vrs_battle.getUniqueid();
				
		chooseSyncMethod(auto);		
	}

	public void SettleConflict(int choice){
		switch (choice){
		case 0:
				db.PurgeVRS_Records();
				
				SyncStopTimer();
				sync.RefreshVRS(true, new MFSync.AsyncResponse() {
					public void processFinish(int responseid,String result){
						if (!isFinishing()){
							HandleSyncResult(result);
						}
					}
				},"FL");
				break;
		case 1:
				
				String reviewdata = "";
    			List<VRS_Battle> l = db.getVRS_Battles(false,mfuserid);
    			for (VRS_Battle b:l){
    				reviewdata += "OK:"+"XXVRSXXREQXBRX" + b.getUniqueid() + "XBRX" + "NOREC";
    			}
				SyncStopTimer();
				sync.RefreshVRS2(true, new MFSync.AsyncResponse() {
					public void processFinish(int responseid,String result){
						if (!isFinishing()){
							HandleSyncResult(result);
						}
					}
				},reviewdata,"L");
						
		case 2:
			if (choice==2) {
				SyncStopTimer();
				sync.RefreshVRS(true, new MFSync.AsyncResponse() {
					public void processFinish(int responseid,String result){
						if (!isFinishing()){
							HandleSyncResult(result);
						}
					}
				},"L");
			}
		default: 
			break;
		}
	}
	public void SyncStopTimer(){
		if (battletimer){
			oldtimerlastupdated = vrs_battle.getTimerlastupdated();
			oldbattletimer = battletimer;
			battletimer = false;
		}else{
			oldbattletimer = false;
		}
	}
	public void HandleSyncResult(String result){
		if (result.contains("err:invalidobject")){
		}
		if (result.contains("err:objectversion")){
		}

		//OK:
		if ((result.contains("OK")) && (result.length()>0)){
			String[] r = result.substring(3).split("XXVRSXX");
			String messg = "";
			for (String rr: r){
				String[] rrr = rr.split("XBRX");
				if (rrr.length>1){
					messg += "\n "+rrr[1]+" "+(rrr[0].equals("INS")?"inserted":"updated")+" to server";
				}
			}
			if (messg.length()>2){
				MFCommon.NotifyUser(messg.substring(2).trim(),this);
			}
		}
		syncinprogress = false;
		int id = DatabaseHandler.Get_VRS_Battle_ID_to_UniqueID(guid);
		if (id>-1){
			LoadVRSBattle(id);
		}else{
			allbattles = db.getVRS_Battles(true,mfuserid);
			if (allbattles.size()>0){
				LoadVRSBattle(allbattles.get(0).id);
			}else{
				CreateNewBattle();
			}
		}
		if (oldbattletimer){
			battletimer = oldbattletimer;
			vrs_battle.setTimerlastupdated(oldtimerlastupdated);
		}
		vrs_battle.setTimerlastupdated(oldtimerlastupdated);
		vrsroster.CheckMenuItems();
		vrsroster.RebuildRoster();
		return;
	}
	
	public void chooseSyncMethod(boolean auto){
		
		if (!mfc.get_Preference("pref_automaticsync") || auto){
			syncmethodchooser.show();
		}else{
			int choice=2;
			try {
				choice = Integer.parseInt(mfc.get_PreferenceString("pref_syncdirection"));
			}catch (Exception e){
				
			}
			SettleConflict(choice);
		}
		
		
	}
	

	
	public void mechlistOptionClick(View view){
		OpenBattleSharing((Integer) view.getTag());
	}
	
	public void OpenBattleSharing(final int battletfid) {
		
		
		VRS_Battle b = null;
		try {
			b = allbattles.get(battletfid);
		} catch (Exception e){
			e.printStackTrace();
			MFCommon.NotifyUser("Could not open sharing dialog", this); 
			return;
		}
		
		if (!(b.getOwner_id() == mfuserid)){ 
			MFCommon.NotifyUser("Only the owner can change sharing", this); 
			return;
		}else{
			List<VRS_Mech> vrs_mechs = db.getVRS_Mechs(b.getId(),1);
			for (VRS_Mech m : vrs_mechs){
				if (m.getMech().get_id()>100000){
					MFCommon.NotifyUser("Battles with custom mech(s) cannot be shared", this);
					return;
				}
			}
		}
    	
		
		selectedbattle = battletfid;
		sharedwith = new ArrayList<String>();
    	sharemode = new ArrayList<String>();
		if (allbattles.get(selectedbattle).getSharedwith().length()>0){
			sharedwith.addAll(Arrays.asList(allbattles.get(selectedbattle).getSharedwith().trim().split("ZD")));
			sharemode.addAll(Arrays.asList(allbattles.get(selectedbattle).getSharemode().trim().split("ZD")));
			
		}
		
		sharedwith_name =  new ArrayList<String>();
		if (sharedwith.size()>0){
			int i = 0;
			for (String u : sharedwith){ 
				sharedwith_name.add("");
				if (u.length()>0){
					new GetSharedUsersTask().execute(u,Integer.toString(i));
				}
				i++;
			}
		}
		
    	if (!VRSProOption){
			ShowUpgrade();
			return;
		}
    	
		if (!isFinishing()){
			LayoutInflater li = LayoutInflater.from(this);
	    	
	    	sharingview = li.inflate(R.layout.vrs_sharing, null);
			RefreshSharingView();

    		AlertDialog.Builder adb = mfc.getDialogBuilder();

	        users = new ArrayList<String>();
	        userids = new ArrayList<Integer>();
		    AutoCompleteTextView cet = (AutoCompleteTextView) sharingview.findViewById(R.id.write_recipient);
	        cet.setAdapter(sa_users = new ArrayAdapter(this,android.R.layout.simple_list_item_1, users));
	        cet.setThreshold(2);
	        
	        cet.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
		        	String ls = s.toString().trim().toLowerCase();
		        	if (ls.length() == 2){
		        		if (!lastchar.equals(ls)){
		        			new U2UUserlistTask().execute(ls);
		        			lastchar = ls;
		        		}
		        	}
		        	sharingview.findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
					selecteduserid = -1; 
				}
				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		     });
	        
	        cet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus){
						CheckRecipient(v);
					}
				}
	        });
	        
	        sharingview.findViewById(R.id.add_sharing).setOnClickListener(new View.OnClickListener() {
	        	 @Override
	             public void onClick(View v) {
	        		 AddShare(sharingview.findViewById(R.id.write_recipient),((TextView)sharingview.findViewById(R.id.write_recipient)).getText().toString(),((Spinner)sharingview.findViewById(R.id.share_mode)).getSelectedItemPosition()==0?"R":"W");
	             }
			});
	        
	        
	        
			adb.setView(sharingview);
			
			adb.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					String share = "";
					String mode = "";
					for(int i=0;i<sharedwith.size();i++){
						share += "ZD" + sharedwith.get(i); 
						mode += "ZD" + sharemode.get(i); 
					}
					if (share.length()>1){
						share = share.substring(2);
					}
					if (mode.length()>1){
						mode = mode.substring(2);
					}
					db.Update_VRS_Battle_Share(allbattles.get(selectedbattle).getId(),share,mode);
					allbattles.get(selectedbattle).sharedwith = share;
					allbattles.get(selectedbattle).sharemode = mode;
					if (vrs_battle.getId() == allbattles.get(selectedbattle).getId()){
						vrs_battle.sharedwith = share;
						vrs_battle.sharemode = mode;
					}
					dialog.dismiss();
				}
	        });
			
			AlertDialog alert = adb.create();
			alert.show();
		}
		
		
		
	}
	
	public String U2UUserlist(String qry){ //LOGIN,no clear passw
		try{
			MCrypt mcrypt = new MCrypt();
		    String s = "MFU2U_,_"+mfc.get_PreferenceString("pref_mfloginname")+"_,_"+mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));
		    String enc = MCrypt.bytesToHex( mcrypt.encrypt(s) ); 	  
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("mylogin",enc));
	        nameValuePairs.add(new BasicNameValuePair("qry",qry));
	        String res = MFCommon.postData(MFCommon.U2UUSERLIST_WS_PATH,nameValuePairs);
	        return res;		
		} catch (InterruptedException e) {
			return "err:syncfailed";
		} catch (Exception e) {
			return "err:unknown";
		}
	}
	

    public void CheckRecipient(View view){
    	String user = ((TextView) view) .getText().toString().toLowerCase();
    	if ((users == null) || (userids ==null) || (users.size()==0)){
			MFCommon.NotifyUser("Invalid User", getApplicationContext()); 
			sharingview.findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
    		return;
    	}
    	int ind = -1;
    	for (int i=0;i<users.size();i++){
    		if (users.get(i).toLowerCase().equals(user)){
    			ind = i;
    			break;
    		}
    	}
    	
    	
		
		if (ind == -1){
			MFCommon.NotifyUser("Invalid User", getApplicationContext());
			selecteduserid = -1;
			sharingview.findViewById(R.id.write_recipient_ok).setVisibility(View.GONE);
		}else{
			sharingview.findViewById(R.id.write_recipient_ok).setVisibility(View.VISIBLE);
			selecteduserid = userids.get(ind);
		}
    	
    }
	
	
}
