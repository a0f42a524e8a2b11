package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/******
 * 
 * \class editor activity for AeroSpace units with fragments
 * 
 *
 */

public class MFAeroEditor extends AppCompatActivity {

	public static DatabaseHandler db;
	MFCommon mfc;
	AeroCommon ac;
	public MFFavourites mff;
	 final NumberFormat nf = NumberFormat.getNumberInstance();
	 List<MechRecord> tempaeros;
	 List<String> editstatus;
	 List<String> warnings;
	 int user_ttl;
	 private ProgressDialog2 progressDialog;
	 
	 boolean syncinprogress=false;
	 
	 int selectedid=-1;
	 boolean dontshowinvalid=false;	 
	 AeroDetail aero=null;	 


	 int pagecnt;
	 String bvcalctxt="";	 
	 String costcalctxt="";
	 boolean calcinprogress=false;	 	 
	 
	AeroEditorBrowseFragment browsefragment;
	AeroEditorFragment detailfragment;
	AeroEditorBattletechFragment battletechfragment;
	AeroEditorWeaponsFragment weaponsfragment;	
	
	 public void ImportAero(){
	    	if(selectedid!=-1){
	    		//dialog box
	    		AlertDialog.Builder adb = mfc.getDialogBuilder();
	    		adb.setTitle("Discard");
	    		adb.setMessage("What should we do with the currently open aero?");
	    		adb.setPositiveButton("Save", new DialogInterface.OnClickListener(){
	    			  public void onClick(DialogInterface dialog, int which){
	    				  SaveAero();
	    				  CancelEdit();
	    				  //open import file
	    				  GetAeroImport();
	    			  }	    			
	    			});
	    		adb.setNeutralButton("Discard", new DialogInterface.OnClickListener(){
	    			  public void onClick(DialogInterface dialog, int which){
	    				  CancelEdit();
	    				  //open import file
	    				  GetAeroImport();
	    			  }	    			
	    			});	    		
	    		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
	    			  public void onClick(DialogInterface dialog, int which){
	    				  
	    			  }	    			
	    			});
	    		adb.show();
	    	}else{
	    		GetAeroImport();
	    	}
	    }
	 public void GetAeroImport(){
			File startPath = MFCommon.getStoragePath("/Mech Factory/aeros/export/");
		   	if(startPath==null)MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);
	    	FileDialog fileDialog = new FileDialog(this, startPath,".json");
	    	fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
	    			public void fileSelected(File file) {
	    				Log.d(getClass().getName(), "selected file " + file.toString());
	    			JSONObject json = MFCommon.ReadJSONFile(file);
	    			if(json!=null){
					    ProcessJSONImport(json);
				    }else{
					    MFCommon.NotifyUser("JSON Import failed",MFAeroEditor.this);
				    }
	    		}
	    	});
	    fileDialog.showDialog();
	    }
	 public void ProcessJSONImport(JSONObject json){
		    if(json!=null){
	    		MCrypt m = new MCrypt();
	    		String checkmagic="";
	    		try {
					checkmagic = new String(m.decrypt(json.getString("magicnumber")));
				} catch (Exception e1) {
					// leave checkmagic empty
				}
				try{
		    		if(!checkmagic.substring(0, 8).contains("aeros")){	    		
		    			MFCommon.NotifyUser("Input file invalid", this);
		    			return;
		    		}
		    		//remove magicnumber so it won't show in the importer
		    		json.remove("magicnumber");
		    	}catch(Exception e){ 
		    		//in case there is no magic number, get the hell out
		    		MFCommon.NotifyUser("No magic in this file", this);
		    		return; 
		    	}									    
		    	try {
		    		AeroDetail aero2 = DatabaseHandler.ImportCustomAeroFromJSON(json,"aeros_custom");
		    		if(aero2!=null){
		    			OpenNewAero(-2,999,aero2);
		    		}else{
						MFCommon.NotifyUser("Invalid File",MFAeroEditor.this);
		    		}				
				} catch (Exception e) {

				}  
			}
	    }	 

	 //state of the edited unit: status message, error codes and warnings
	 class ErrorObject{
		 final String message;
		 final List<String> errcodes;
		 final List<String> warnings;		 
		 public ErrorObject(final String message,List<String>errcodes,List<String>warnings){
			 this.message=message;
			 this.errcodes=errcodes;
			 this.warnings=warnings;
		 }
	 }
	 public void OpenProblemList(){
		if(!GetAeroEditStatus().message.contains("OK")){
		View layout = LayoutInflater.from(this).inflate(R.layout.notice, null);
		TextView t = (TextView) layout.findViewById(R.id.notice_text);
		String mesg = "";
		
		if(editstatus.size()>0){
			mesg += "<u><b>Errors</b></u>";
			for(String s1:editstatus){
				mesg += "<br/><br/>"+s1;
			}
			mesg += "<br/><br/>";
		}
		if(warnings.size()>0){
			mesg += "<u><b>Warnings</b></u>";
			for(String w:warnings){
				mesg += "<br/><br/>"+w;
			}
		}

		t.setText(MFCommon.fromHtml(mesg));
		Linkify.addLinks(t, Linkify.ALL);
		//now create dialog
		AlertDialog.Builder adb = mfc.getDialogBuilder();
		adb.setView(layout);
		adb.setTitle("Design Status");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
		  public void onClick(DialogInterface dialog, int which){
			  dialog.dismiss();
		  }
		});
		adb.show();
		}		
	 }
	 public void CheckDesignValidity(){
		 
		ErrorObject ec = GetAeroEditStatus();
		boolean showdialog = false;
		
		//if there is an error present, show dialog
		if(!ec.message.equals("OK")){
			String txt = "";
			//show the tweaks and things that make this unit illegal
			if(ec.errcodes.contains("armor")){
			showdialog=true;
			txt+="<br/><h4>Armor</h4>";
			txt+="Older design's armor, calculated by the old rules might be 1 armor points off, " +
					"because old design rules rounded armor differently. You can switch to old " +
					"rules in Settings or enabled fractional accouting to make this unit valid.";
			}
			if(ec.errcodes.contains("crew")){
			showdialog=true;
			txt+="<br/><h4>Crew</h4>";
			txt+="Crew is sometimes incorrectly set on older designs. " +
					"Standard rules does not handle crew count and old level3 rules enabled " +
					"lower crew count than necessary. Also it might be, that the unit has " +
					"equipments that needs crew by the currect rules (like communication gears).";
			}
			if(ec.errcodes.contains("turretmass")){
			showdialog=true;
			txt+="<br/><h4>Turret tonnage</h4>";
			txt+="Turret tonnage is off. It might be a miscalculation or error causes by " +
					"incorrect fractional accounting or rounding.";
			}
			if(ec.errcodes.contains("turret2mass")){
			showdialog=true;
			txt+="<br/><h4>Turret 2 tonnage</h4>";
			txt+="Secondary turret tonnage is wrong. " +
					"Some older designs, that used fractional accounting might experience this error.";
			}
			if(ec.errcodes.contains("sponsonmass")){
			showdialog=true;
			txt+="<br/><h4>Sponson tonnage</h4>";
			txt+="Sponson turrets mass is incorrectly calculated. " +
			"A common error on older designs. :( ";
			}
			if(ec.errcodes.contains("pintlemass")){
				showdialog=true;
				txt+="<br/><h4>Sponson tonnage</h4>";
				txt+="Pintle mount mass is incorrectly calculated. " +
				"A common error on older designs. :( ";
			}
			
			if(ec.errcodes.contains("sponsonbalance")){
			showdialog=true;
			txt+="<br/><h4>Sponson balance</h4>";
			txt+="Sponson turrets should be mounted in pars and balanced. This error might be caused by database error.";
			}
			if(ec.errcodes.contains("overweight")){
			showdialog=true;
			txt+="<br/><h4>Overweight</h4>";
			txt+="Older designs, created with old creating rules might be overweight or overarmored, " +
					"because rounding rules were different before Tech Manual. Or this design is simply broken.";
			}
			if(ec.errcodes.contains("weapons")){
			showdialog=true;
			txt+="<br/><h4>Invalid weapons</h4>";
			txt+="Weapons placement or available amount is invalid or contains prohibited equipment. " +
					"Remove excess amount or rearrange weapons.";
			}						

			
			//if there is an other warning,
			if(ec.warnings.size()>0){
			}
			
			if(txt.length()>0){
				txt += "<br/><br/><i>Examine this design and see if the values are correct according to Tech Manual or other " +
						"valid rulebooks. " +
						"If you still think that the original design is valid, report this problem immediatily in our forum.</i>";
			}
			
			//show dialog
			if(showdialog){
				String mesg = "Unit validation detected error(s) on this design.<br/>";
				  mesg += "<br/>";				
				  mesg += txt;
	
				View layout = LayoutInflater.from(this).inflate(R.layout.notice, null);
				TextView t = (TextView) layout.findViewById(R.id.notice_text);
				
				t.setText(MFCommon.fromHtml(mesg));
				Linkify.addLinks(t, Linkify.ALL);
				//now create dialog
				AlertDialog.Builder adb = mfc.getDialogBuilder();
				adb.setView(layout);
				adb.setTitle("Design Validation");
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				  public void onClick(DialogInterface dialog, int which){
					  dialog.dismiss();
				  }	    			
				});
				adb.show();
			}
		}
	}
	public void PrintSummaries(LinearLayout layout){
			ErrorObject ec = GetAeroEditStatus();
			String mystatus = ec.message;

			SetTextField(layout.findViewById(R.id.summary_status),mystatus);
			//check status
			if(!mystatus.equals("OK")){
				//yellow if only warning
				if(ec.errcodes.size()>0)
					((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.RED);
				else
					((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.YELLOW);
			}else{
				((TextView)layout.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
			}
			//get status
			if(aero._utype<30){
			SetTextField(layout.findViewById(R.id.summary_bv1),Integer.toString(aero.get_bv()));
			SetTextField(layout.findViewById(R.id.summary_bv2),Integer.toString(aero.get_bv2()));			
			}
			SetTextField(layout.findViewById(R.id.summary_tons),nf.format(aero.getFreetons())+"t");		
	}	
	public void SetOptimizedArmor(int engine,int ss,double armor){
		SaveData();
		//walking and running must be set
		aero.setNum_walking(engine);
		aero.setNum_running((int)Math.ceil(aero.getNum_walking()*1.5));
		  
		try{
		  aero.set_structuralintegrity(ss);
		  aero.set_armor_tonnage(armor);
		}catch(Exception e){
		}

		CalculateArmor();
		AutoDistributeArmor();

		//refresh
		RefreshViews();			
	}	

	/**
	 * Start downloading PDF in ad hoc mode
	 */
	public void PrintAeroAdhoc(){
		boolean dl = mfc.CheckAdHocPDFRights("A");
		
		if(dl){						
			String exportdata = AeroCommon.GetJSONExport(aero).toString();
			String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
			String file = aero._name.replace(" ", "_")+"_"+aero._varnt.replace(" ", "_")+timestamp;		    
			 mfc.DownloadAdHocPDF(0, MFCommon.GetUnitNumFromType("A"), file,-1000,-1000,"",-1,exportdata);
			mfc.DontShowSampleWarning();

		}else{
			//show a message
			MFCommon.ShowDialog(
					"On the fly RecSheet download is available to user who have purchased higher storage plans or have higher ranks","warning",MFAeroEditor.this);
		}			
	}		
	
	public void CloseUnit(int currentunit){
	}		
	
	/******
	 * 
	 * BV and cost calculator
	 *
	 */
	public class StartBVCostCalcTask extends AsyncTask2 {
			Context ctx;
			public StartBVCostCalcTask(Context ctx){
				this.ctx=ctx;
			}
			@Override
			protected String doInBackground(String... sUrl) {
				bvcalctxt="";
				MechCommon.BVResult bv2result = ac.calcBV2(db, aero);
				aero.set_bv2(bv2result.bv);
				aero.set_bv2_hm(bv2result.bv);
				aero.set_bv2_mf(bv2result.bv);
				bvcalctxt += bv2result.txt+"<hr/>";
				MechCommon.BVResult bv1result = ac.calcBV1(db, aero);
				aero.set_bv(bv1result.bv);
				aero.set_bv1_w_c3(bv1result.bv_c3);
				aero.set_bv1_hm(bv1result.bv);
				aero.set_bv1_mf(bv1result.bv);
				bvcalctxt += bv1result.txt;
				costcalctxt="";
				if(!AeroCommon.COSTCALCINPROGRESS){
					try{
						AeroCommon.CostResult costresult = ac.CalculateCost(aero, ctx);
						aero.set_cost(costresult.cost.doubleValue());
						aero.setAvailable_from(Integer.parseInt(costresult.introduction));
						costcalctxt += costresult.txt;
					}catch(Exception e){
						costcalctxt += "Cost calculation unavailable";
					}
				}else{
					//only one cost calculation may run at a time
					costcalctxt="An other instance of cost calc is running in background.";
					AeroCommon.COSTCALCMANUALSTARTS++;
				}
				return bvcalctxt;
			} // doInBackground
			@Override
			protected void onPreExecute() {
				calcinprogress=true;
			}
			@Override
			protected void onPostExecute(String result) {
				if(isFinishing())return;
				detailfragment.RefreshRating();
				detailfragment.PrintSummaries();
				detailfragment.EnableBVReCalc();
				battletechfragment.PrintSummaries();
				weaponsfragment.PrintSummaries();
				calcinprogress=false;
			}
			@Override
			protected void onProgressUpdate(Integer... progress) {
			 
			}
	}

	/******
	 * 
	 * Custome Aero Fluff refresher
	 *
	 */

	private class CustomAeroFluffRefreshTask extends AsyncTask2 {
			@Override
			protected String doInBackground(String... sUrl) {
			String resp;
			//get account data into JSON sync list
			try{		    
				MCrypt mcrypt = new MCrypt();			
				  String encdata = "MFMCU" + "_,_" + 
									mfc.get_PreferenceString("pref_mfloginname") + "_,_" +
									mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"));
				  String iv = MCrypt.bytesToHex( mcrypt.encrypt( encdata ));
				List<NameValuePair> params = new ArrayList<NameValuePair>(2);
				params.add(new BasicNameValuePair("mylogin", iv));
				params.add(new BasicNameValuePair("mode", "R"));
				//perform request
				resp = MFCommon.postData(MFCommon.CUSTOM_AERO_FLUFF_WS, params);
				if(user_ttl==99){ 
				  MFCommon.writeLog("MFAeroEditor.CustomAeroFluffRefreshTask", "Payload posted");
				}
				db.HandleCustomAeroFluffSyncResult(resp);
				if(user_ttl==99){
			 	  MFCommon.writeLog("MFAeroEditor.CustomAeroFluffRefreshTask", "Sync Result Handled");
				}
				resp="OK";
			}catch(Exception e){
				  if(user_ttl==99){
				   MFCommon.writeLog("MFAeroEditor.CustomAeroFluffRefreshTask", "Sync exception "+e.toString());
				  }
				resp="err";
			}
			return resp;
			} // doInBackground
			@Override
			protected void onPreExecute() {
			  try{
				progressDialog = ProgressDialog2.show(MFAeroEditor.this, "", "Getting data from server...");
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);				  
			  }catch(Exception e){e.printStackTrace();}		
			}
			@Override
			protected void onPostExecute(String result) {
			 if(isFinishing())return;
			  if(mfc.user_ttl==99){ 
				MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask3", "Sync Result:"+result);
			  }
			  //re-list from database
				browsefragment.allaeros.clear();
				tempaeros = db.getAeros("custom",mff.getFavourites(),browsefragment.orderbystr,true,true,false,dontshowinvalid);	    
			    browsefragment.allaeros.addAll(tempaeros);
			    browsefragment.sa2.notifyDataSetChanged();
			  if(mfc.user_ttl==99){ 	    
				MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask3", "Browser refreshed");
			  }
			  progressDialog.dismiss();
			  if(result.contains("err")){
				  try{
				  //notify user
				  MFCommon.NotifyUser("Custom AeroSpace Syncronizaton Failed", MFAeroEditor.this);
				  }catch(Exception e){};
			  }
			  syncinprogress = false;
			  //if last state was waiting for custom to be downloaded in search results, refresh and show requested build
			  if(selectedid>0){
				  OpenAero(selectedid, -1);
			  }
			  browsefragment.SetMessageBar();
			  if(detailfragment!=null){
				  detailfragment.RefreshPictures();
			  }
			}
	}	
	 /******
	  * Adapter to help keep the four fragments in the viewpager
	  * 
	  *
	  */
	 public class SectionsPagerAdapter extends FragmentStateAdapter {
		 final FragmentManager fm;		 
		 final FragmentActivity fa;
		 
		 public SectionsPagerAdapter(FragmentActivity fragmentActivity) {
			 super(fragmentActivity);
			fa=fragmentActivity;	
		    fm = getSupportFragmentManager();
		 }
		 public void ActivateDetailPages(){
			pagecnt=4; 
		 }
		 	      
	    @Override
	    public Fragment createFragment(int position) {
	      Bundle args;
		  
	      switch(position) {
	      	case 0:
              if (browsefragment == null) {
            	  browsefragment = new AeroEditorBrowseFragment();
          	    args = new Bundle();
              }else{
         		 browsefragment = (AeroEditorBrowseFragment)fm.findFragmentByTag("aerobrowse");            	
                }
            	return browsefragment;
	      	case 1:
                if (detailfragment == null) {
                    detailfragment = new AeroEditorFragment();
                    
                }else{
                	detailfragment = (AeroEditorFragment)fm.findFragmentByTag("aeroeditordetail");
               }
                return detailfragment;
	      	case 2:
                if (battletechfragment == null) {
                	battletechfragment = new AeroEditorBattletechFragment();
                }else{
                	battletechfragment = (AeroEditorBattletechFragment)fm.findFragmentByTag("aeroeditorbattletech");
               }
                return battletechfragment;	      		      		
	        case 3:
                if (weaponsfragment == null) {                	
                	weaponsfragment = new AeroEditorWeaponsFragment();
                }else{
                	weaponsfragment = (AeroEditorWeaponsFragment)fm.findFragmentByTag("aeroeditorweapons");
               }
	             return weaponsfragment;
	      default:
	        return null;
	      }
	    }
	    @Override
	    public int getItemCount() {
	      return pagecnt;
	    }
	    public CharSequence getPageTitle(int position) {
		      switch (position) {
		      	case 0:
		      		return "MY AEROS";
		      	case 1:
		      		return "OVERVIEW";
		      	case 2:
		      		return "DETAILS";		      		
		        case 3:
		      		return "ARMAMENT";
		      }
		      return null;
		    }			    
	  }  //end of adapter	
	 
				 
} // MAIN activity class
